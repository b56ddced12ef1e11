/*
 * Collects a registration code: the machine id from Register.getPcId appears in a read-only field,
 * with a button that copies it to the clipboard, above an input field for the code. OK checks the
 * code with Register.validateRegCode. A bad code keeps the dialog open with an error; a good one
 * is saved to the plug-in preference store under LICENSE_CODE before the dialog closes with OK.
 * The extra evaluate button closes with the same OK code without checking or saving anything. The
 * initial size is 520 by 310 unless a size stored in the dialog's settings section applies.
 */
package com.zentetor.ui.internal.rcp.dialogs;

import com.zentetor.register.Register;
import com.zentetor.ui.internal.rcp.RcpWorkbenchPlugin;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.internal.WorkbenchPlugin;

/**
 * 用户注册录入对话框
 */

public final class LicenseInputDialog extends TitleAreaDialog
{
	/** 将对话框设置数据放在 IDE 的缺省设置文件中所用的名字. */
	private static final String DIALOG_SETTING_SECTION_NAME = "LicenseInputDialog";

	/** 存放对话框字体的键名 */
	private static final String DIALOG_FONT_DATA = "DIALOG_FONT_NAME";

	/** 存放对话框宽度的键名 */
	private static final String DIALOG_WIDTH = "DIALOG_WIDTH";

	/** 存放对话框高度的键名 */
	private static final String DIALOG_HEIGHT = "DIALOG_HEIGHT";

	/**
	 * okPressed reads it both to validate and to store, so the saved code is the one that passed
	 * the check.
	 */
	private Text licenseCodeText;
	/**
	 * Holds the machine id and is what the copy button reads.
	 */
	private Text idCodeText;

	/**
	 * 创建对话的框的一个新实例.
	 */
	public LicenseInputDialog(Shell parentShell)
	{
		super(parentShell);
		setShellStyle(SWT.CLOSE | SWT.RESIZE);
		setHelpAvailable(false);
	}

	/** {@inheritDoc} */
	protected Control createDialogArea(Composite parent)
	{
		setMessage(Messages.LicenseInputDialog_Message);

		Composite area = (Composite) super.createDialogArea(parent);

		Composite container = new Composite(area, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		// Three columns: id label, id field and copy button; the license row fills its last two
		// cells with one wide field.
		gridLayout.numColumns = 3;
		container.setLayout(gridLayout);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		// PC 标识码
		Label idCodeLabel = new Label(container, SWT.NONE);
		idCodeLabel.setText(Messages.LicenseInputDialog_IdCodeLabel_Text);

		// Read once, while the area is built.
		String pcId = Register.getPcId();

		idCodeText = new Text(container, SWT.BORDER);
		idCodeText.setEditable(false);
		idCodeText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		idCodeText.setText(pcId);

		Button idCopyButton = new Button(container, SWT.NONE);
		idCopyButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// A clipboard made for this one copy and disposed right after setContents to
				// release it.
				Clipboard clipboard = new Clipboard(null);

				String plainText = idCodeText.getText();
				TextTransfer textTransfer = TextTransfer.getInstance();
				// The data and transfer arrays pair by index, so the id text goes on the clipboard
				// as plain text.
				clipboard.setContents(new String[] { plainText }, new Transfer[] { textTransfer });

				clipboard.dispose();
			}
		});
		idCopyButton.setText(Messages.LicenseInputDialog_IdCopyButton_Text);

		// 注册码
		Label licenseCodeLabel = new Label(container, SWT.NONE);
		licenseCodeLabel.setText(Messages.LicenseInputDialog_LicenseCodeLable_Text);

		licenseCodeText = new Text(container, SWT.BORDER);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// Spans the id field and copy button columns, so the code field lines up with the id field
		// and runs to the right edge.
		gridData.horizontalSpan = 2;
		licenseCodeText.setLayoutData(gridData);

		setTitle(Messages.LicenseInputDialog_Title);

		return area;
	}

	/** {@inheritDoc} */
	protected void createButtonsForButtonBar(Composite parent)
	{
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		// CLIENT_ID + 1 is the evaluate button's id, outside the standard ids, so buttonPressed
		// must handle it before the default dispatch.
		createButton(parent, IDialogConstants.CLIENT_ID + 1, Messages.LicenseInputDialog_EvaluateButton_Label, false);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	/** {@inheritDoc} */
	protected void buttonPressed(int buttonId)
	{
		// 试用按钮: 不校验注册码直接关闭
		if (IDialogConstants.CLIENT_ID + 1 == buttonId)
		{
			// Same OK return code as a validated code, so a caller reading only the return code
			// cannot tell the evaluate path from a registration; nothing is stored.
			this.setReturnCode(IDialogConstants.OK_ID);
			this.close();
		}
		else
		{
			// Standard dispatch: OK_ID reaches okPressed and CANCEL_ID reaches cancelPressed.
			super.buttonPressed(buttonId);
		}
	}

	/** {@inheritDoc} */
	protected void okPressed()
	{
		// 校验注册码
		boolean valid = Register.validateRegCode(licenseCodeText.getText());
		// For an invalid code the error shows in the title area and the method returns without
		// closing, so the user can correct the code.
		if (!valid)
		{
			setErrorMessage(Messages.LicenseInputDialog_ErrorMessage);
			return;
		}

		// 注册码记录到首选项
		IPreferenceStore store = RcpWorkbenchPlugin.getDefault().getPreferenceStore();
		// Stored before the dialog closes, so the code is in the preferences by the time open
		// returns OK.
		store.setValue("LICENSE_CODE", licenseCodeText.getText());
		// Writes the plug-in preferences out now, after the new value is set.
		RcpWorkbenchPlugin.getDefault().savePluginPreferences();

		super.okPressed();
	}

	/** {@inheritDoc} */
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(Messages.LicenseInputDialog_ShellText);
	}

	/** {@inheritDoc} */
	protected Point getInitialSize()
	{
		Point result = new Point(520, 310);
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
						int width = settings.getInt(DIALOG_WIDTH);
						// -1 means no stored size for that dimension: stored 600 and -1 give 600
						// by 310.
						if (width != -1)
							result.x = width;
						int height = settings.getInt(DIALOG_HEIGHT);
						if (height != -1)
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
		// Section named LicenseInputDialog in the workbench dialog settings, added if missing;
		// getDialogBoundsSettings returns this same section.
		IDialogSettings workbenchSettings = WorkbenchPlugin.getDefault().getDialogSettings();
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
