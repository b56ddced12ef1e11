/*
 * Shows an application-modal wait window, with a label and an indeterminate progress bar, while
 * other work runs. Blocking is turned off, so open returns at once. There is no button bar, and
 * okPressed and cancelPressed do nothing, so code closes the window by calling complete(). The
 * volatile complete flag is a separate marker that other code can set and read; setting it does
 * not close the window. The initial size is 480 by 120 unless a size stored in the dialog's own
 * settings section applies.
 */
package com.zentetor.ui.internal.rcp.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.WorkbenchPlugin;

/**
 * 等待对话框
 */

public final class BusyIndicatorDialog extends Dialog
{
	/** 将对话框设置数据放在 IDE 的缺省设置文件中所用的名字. */
	private static final String DIALOG_SETTING_SECTION_NAME = "BusyIndicatorDialog";

	/** 存放对话框字体的键名 */
	private static final String DIALOG_FONT_DATA = "DIALOG_FONT_NAME";

	/** 存放对话框宽度的键名 */
	private static final String DIALOG_WIDTH = "DIALOG_WIDTH";

	/** 存放对话框高度的键名 */
	private static final String DIALOG_HEIGHT = "DIALOG_HEIGHT";

	/** 完成标志 */
	private volatile boolean complete;

	/**
	 * 创建对话的框的一个新实例.
	 */
	public BusyIndicatorDialog(Shell parentShell)
	{
		super(parentShell);
		// APPLICATION_MODAL blocks input to the application's other windows while this one is
		// shown; SWT.CLOSE is not requested.
		setShellStyle(SWT.RESIZE | SWT.APPLICATION_MODAL);
		// open() returns at once instead of running its own event loop, so the caller keeps
		// control and must later call complete().
		setBlockOnOpen(false);
	}

	/** {@inheritDoc} */
	protected Control createDialogArea(Composite parent)
	{
		Composite container = (Composite) super.createDialogArea(parent);

		Label waitLabel = new Label(container, SWT.NONE);
		waitLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		waitLabel.setText(Messages.BusyIndicatorDialog_WaitLabel_Text);

		// INDETERMINATE animates without a known amount of work, so no progress values are set.
		ProgressBar progressBar = new ProgressBar(container, SWT.INDETERMINATE);
		progressBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		return container;
	}

	/** {@inheritDoc} */
	protected Control createButtonBar(Composite parent)
	{
		// Null in place of a button bar, so no OK or Cancel buttons are built.
		return null;
	}

	/** {@inheritDoc} */
	protected void createButtonsForButtonBar(Composite parent)
	{
	}

	/** {@inheritDoc} */
	protected void cancelPressed()
	{
	}

	/** {@inheritDoc} */
	protected void okPressed()
	{
	}

	/**
	 * 设置完成标志
	 * @param complete 完成标志
	 */
	public void setComplete(boolean complete)
	{
		// The field is volatile, so a value set on one thread is seen by a reader on another, such
		// as the UI thread calling getComplete.
		this.complete = complete;
	}

	/**
	 * 查询完成标志
	 * @return 完成标志
	 */
	public boolean getComplete()
	{
		return complete;
	}

	/**
	 * 关闭对话框
	 */
	public void complete()
	{
		// Calls Dialog.okPressed directly, past the empty override; this sets the OK return code
		// and closes the window, and like any SWT widget call it must run on the UI thread.
		super.okPressed();
	}

	/** {@inheritDoc} */
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(Messages.BusyIndicatorDialog_ShellText);
	}

	/** {@inheritDoc} */
	protected Point getInitialSize()
	{
		Point result = new Point(480, 120);
		// Same stored-size rules as the other two dialogs: stored width and height replace 480 by
		// 120 only if size persistence is on and the stored dialog font, when present, matches the
		// current one.
		if ((getDialogBoundsStrategy() & DIALOG_PERSISTSIZE) != 0)
		{
			IDialogSettings settings = getDialogBoundsSettings();
			if (settings != null)
			{
				boolean useStoredBounds = true;

				String previousDialogFontData = settings.get(DIALOG_FONT_DATA);
				if ((previousDialogFontData != null) && (previousDialogFontData.length() > 0))
				{
					FontData[] fontDatas = JFaceResources.getDialogFont().getFontData();
					if (fontDatas.length > 0)
					{
						String currentDialogFontData = fontDatas[0].toString();
						useStoredBounds = currentDialogFontData.equalsIgnoreCase(previousDialogFontData);
					}
				}

				if (useStoredBounds)
				{
					try
					{
						// A missing or bad stored value throws NumberFormatException, leaving the
						// default for that dimension and for any dimension read after it.
						int width = settings.getInt(DIALOG_WIDTH);
						if (width != DIALOG_DEFAULT_BOUNDS)
							result.x = width;
						int height = settings.getInt(DIALOG_HEIGHT);
						if (height != DIALOG_DEFAULT_BOUNDS)
							result.y = height;
					}
					catch (NumberFormatException e)
					{
					}
				}
			}
		}

		return result;
	}

	/** {@inheritDoc} */
	protected IDialogSettings getDialogSettings()
	{
		IDialogSettings workbenchSettings = WorkbenchPlugin.getDefault().getDialogSettings();
		// Section named BusyIndicatorDialog, created on first use.
		IDialogSettings section = workbenchSettings.getSection(DIALOG_SETTING_SECTION_NAME);
		if (section == null)
			section = workbenchSettings.addNewSection(DIALOG_SETTING_SECTION_NAME);
		return section;
	}

	/** {@inheritDoc} */
	protected IDialogSettings getDialogBoundsSettings()
	{
		return getDialogSettings();
	}
}
