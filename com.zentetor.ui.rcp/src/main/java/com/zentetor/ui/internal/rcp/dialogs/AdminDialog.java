/*
 * Asks for the administrator password and, if the database accepts it, opens the users management
 * dialog. okPressed runs the named query "AdminValidQuery" through a new EntityManager from the
 * shared static factory. It then either shows an error in the title area and leaves the dialog
 * open, or closes with OK and opens UsersManagerDialog. getInitialSize starts at 380 by 240 and
 * uses a stored width and height from the section returned by getDialogSettings, unless the stored
 * dialog font differs from the current one.
 */
package com.zentetor.ui.internal.rcp.dialogs;

import com.zentetor.entity.EntityPlugin;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Query;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.internal.WorkbenchPlugin;

/**
 * 管理员对话框
 */

public final class AdminDialog extends TitleAreaDialog
{
	/** 将对话框设置数据放在 IDE 的缺省设置文件中所用的名字. */
	private static final String DIALOG_SETTING_SECTION_NAME = "AdminDialog";

	/** 存放对话框字体的键名 */
	private static final String DIALOG_FONT_DATA = "DIALOG_FONT_NAME";

	/** 存放对话框宽度的键名 */
	private static final String DIALOG_WIDTH = "DIALOG_WIDTH";

	/** 存放对话框高度的键名 */
	private static final String DIALOG_HEIGHT = "DIALOG_HEIGHT";

	/** EntityManagerFactory 实例 */
	private static EntityManagerFactory emf = EntityPlugin.getDefault().getEntityManagerFactory();

	/**
	 * Filled in createDialogArea and read in okPressed; its echo char masks the typed password on
	 * screen.
	 */
	private Text passwordText;

	/**
	 * 创建对话的框的一个新实例.
	 */
	public AdminDialog(Shell parentShell)
	{
		super(parentShell);
		// Requests a close box and resizing; setHelpAvailable(false) keeps the help button off the
		// button bar.
		setShellStyle(SWT.CLOSE | SWT.RESIZE);
		setHelpAvailable(false);
	}

	/** {@inheritDoc} */
	protected Control createDialogArea(Composite parentComposite)
	{
		setTitle(Messages.AdminDialog_Title);

		Composite areaComposite = (Composite) super.createDialogArea(parentComposite);

		Composite containerComposite = new Composite(areaComposite, SWT.NONE);
		GridLayout containerGridLayout = new GridLayout();
		// Two columns: the password label, then the field, which takes the extra width.
		containerGridLayout.numColumns = 2;
		containerComposite.setLayout(containerGridLayout);
		containerComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label passwordLabel = new Label(containerComposite, SWT.NONE);
		// GridLayout places this composite's children when it lays out, so these absolute bounds
		// give way to the grid positions.
		passwordLabel.setBounds(10, 10, 54, 12);
		passwordLabel.setText(Messages.AdminDialog_PasswordLabel_Text);

		passwordText = new Text(containerComposite, SWT.BORDER);
		passwordText.setEchoChar('*');
		passwordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		passwordText.setBounds(70, 4, 70, 18);

		return areaComposite;
	}

	/** {@inheritDoc} */
	protected void createButtonsForButtonBar(Composite parent)
	{
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	/** {@inheritDoc} */
	protected void okPressed()
	{
		// A new EntityManager is made on every press; the finally block closes it on every path,
		// including a rejected password or an error.
		EntityManager em = emf.createEntityManager();

		try
		{
			// 校验管理员密码
			Query adminQuery = em.createNamedQuery("AdminValidQuery");
			adminQuery.setParameter("password", passwordText.getText());
			// Starts at 0, so a query that throws, such as one that returns no single result,
			// counts the password as invalid instead of reaching the outer error dialog.
			Long valid = new Long(0);
			try
			{
				valid = (Long) adminQuery.getSingleResult();
			}
			catch (Exception ex)
			{
			}

			// A count below 1 means no match: the error shows in the title area and the dialog
			// stays open for another try.
			if (valid < 1)
			{
				setErrorMessage(Messages.AdminDialog_ErrorMessage);
			}
			else
			{
				// This dialog closes with the OK code first, so the users dialog opens afterwards,
				// parented to whatever shell is active at that moment.
				super.okPressed();

				// 打开用户管理对话框
				UsersManagerDialog usersManagerDlg = new UsersManagerDialog(Display.getDefault().getActiveShell(), null);
				usersManagerDlg.open();
			}
		}
		catch (Exception ex)
		{
			// Failures outside the inner try, such as creating the query, are reported with the
			// exception text in a message box.
			MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.AdminDialog_ShellText, ex.toString());
		}
		finally
		{
			em.close();
		}
	}

	/** {@inheritDoc} */
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(Messages.AdminDialog_ShellText);
	}

	/** {@inheritDoc} */
	protected Point getInitialSize()
	{
		Point result = new Point(380, 240);
		// Stored bounds are read only when the bounds strategy includes size persistence;
		// otherwise the fixed default is used.
		if ((getDialogBoundsStrategy() & DIALOG_PERSISTSIZE) != 0)
		{
			IDialogSettings settings = getDialogBoundsSettings();
			if (settings != null)
			{
				boolean useStoredBounds = true;

				String previousDialogFontData = settings.get(DIALOG_FONT_DATA);
				// Stored sizes were measured with some dialog font. If a non-empty stored font
				// string differs, ignoring case, from the first FontData of the current dialog
				// font, the default size is kept.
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
						// getInt throws NumberFormatException for a missing or non-numeric value,
						// and the catch keeps what was set so far: a stored width of 500 with no
						// height gives 500 by 240.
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
		// Each dialog name has its own section in the workbench dialog settings; the section is
		// added the first time it is missing.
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
