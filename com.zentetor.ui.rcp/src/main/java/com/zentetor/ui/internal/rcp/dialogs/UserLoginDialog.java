/*
 * A login dialog: the user picks an account from a read-only combo that mirrors the UserModel's
 * "users" list, enters a password, and OK checks the pair with the named JPA query
 * "UserValidQuery". Picking a user fills the password from the preference store when that user's
 * autoLogin is set, and the checkbox is two-way bound to that same autoLogin flag. After a
 * successful check the password may be stored, the user becomes the plugin's current user, and a
 * first-login update dialog may follow. Dialog width and height are kept in a workbench
 * dialog-settings section.
 */
package com.zentetor.ui.internal.rcp.dialogs;

import com.zentetor.core.internal.User;
import com.zentetor.entity.EntityPlugin;
import com.zentetor.ui.ZentetorPlugin;
import com.zentetor.ui.internal.models.UserModel;
import com.zentetor.ui.internal.rcp.RcpWorkbenchPlugin;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.NoResultException;
import javax.persistence.Query;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.BeansObservables;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.viewers.ViewersObservables;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.internal.WorkbenchPlugin;

public final class UserLoginDialog extends TitleAreaDialog {

	private static final String DIALOG_SETTING_SECTION_NAME = "UserLoginDialog"; //$NON-NLS-1$

	private static final String DIALOG_FONT_DATA = "DIALOG_FONT_NAME"; //$NON-NLS-1$

	private static final String DIALOG_WIDTH = "DIALOG_WIDTH"; //$NON-NLS-1$

	private static final String DIALOG_HEIGHT = "DIALOG_HEIGHT"; //$NON-NLS-1$
	
	/**
	 * Fetched once when the class loads; each okPressed call opens its own EntityManager from it
	 * and closes it in the finally block.
	 */
	private static EntityManagerFactory emf = EntityPlugin.getDefault().getEntityManagerFactory();
	
	private DataBindingContext bindingContext;
	
	private ComboViewer usersComboViewer;

	private Combo usersCombo;

	private Text passwordText;
	
	private Button pwSaveButton;
	
	private IObservableList usersObsList;
	
	private UserModel userModel;
	
	/**
	 * Set only by the combo selection listener, so it stays null until a user is selected;
	 * okPressed then fails on it and the caught exception is shown as the error message.
	 */
	private User curUser;
	
	public UserLoginDialog(Shell parentShell) {
		super(parentShell);

		setShellStyle(SWT.CLOSE | SWT.RESIZE);

		setHelpAvailable(false);

		// Kept because initDataBindings observes its "users" property and okPressed saves it after
		// a first-login update.
		userModel = ZentetorPlugin.getDefault().getUserModel();
		
	}

	/**
	 * Create dialog
	 */
	protected Control createDialogArea(Composite parentComposite) {
		
		Composite areaComposite = (Composite) super.createDialogArea(parentComposite);

		Composite containerComposite = new Composite(areaComposite, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		containerComposite.setLayout(gridLayout);
		containerComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// --- username text
		Label userNameLabel = new Label(containerComposite, SWT.NONE);
		userNameLabel.setText(Messages.UserLoginDialog_UserNameLabel_Text); 
		usersComboViewer = new ComboViewer(containerComposite, SWT.READ_ONLY);
		usersCombo = usersComboViewer.getCombo(); 
		usersCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		// --- password text 
		Label passwordLabel = new Label(containerComposite, SWT.NONE);
		passwordLabel.setText(Messages.UserLoginDialog_PasswordLabel_Text); 
		passwordText = new Text(containerComposite, SWT.BORDER);
		// The echo char only masks what is shown; getText still returns the plain text used by the
		// query and the preference store.
		passwordText.setEchoChar('*');
		passwordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		passwordText.setFocus();
		
		Composite buttonsComposite = new Composite(areaComposite, SWT.NONE);
		buttonsComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		gridLayout = new GridLayout();
		// The spacer label below grabs the spare width, which pushes the checkbox to the right of
		// the admin button.
		gridLayout.numColumns = 4;
		
		buttonsComposite.setLayout(gridLayout);
		
		Button usersManagerButton = new Button(buttonsComposite,SWT.NONE);
		usersManagerButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				AdminDialog adminDlg = new AdminDialog(Display.getDefault().getActiveShell());
				adminDlg.open();
				// Refresh so the combo shows users added or removed in the admin dialog.
				usersComboViewer.refresh();
			}
		});
		usersManagerButton.setText(Messages.UserLoginDialog_UsersManagerButton_Text);
		
		Label sepLabel = new Label(buttonsComposite,SWT.NONE);
		sepLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		
		pwSaveButton = new Button(buttonsComposite,SWT.CHECK);
		// Only an initial value; the binding made in initDataBindings replaces it with the
		// selected user's autoLogin.
		pwSaveButton.setSelection(true);
		pwSaveButton.setText(Messages.UserLoginDialog_SavePasswordButton_Text);
	
		setTitle(Messages.UserLoginDialog_Title);
		
		// Must run after the combo and checkbox exist, because the bindings attach to both
		// widgets.
		bindingContext = initDataBindings();
		return areaComposite;

	}
	
    protected DataBindingContext initDataBindings() {

        // The display realm makes the observables update on the UI thread.
        bindingContext = new DataBindingContext(SWTObservables.getRealm(Display.getDefault()));

        usersObsList = BeansObservables.observeList(userModel, "users");
        usersComboViewer.setContentProvider(new ObservableListContentProvider());
		usersComboViewer.setInput(usersObsList);
		usersComboViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				StructuredSelection select = (StructuredSelection)event.getSelection();
				// An empty selection is ignored, so curUser keeps the last chosen user.
				if(select.getFirstElement() != null){
					curUser = (User)select.getFirstElement();
					if(curUser.getAutoLogin()){
						// The preference key is the user id as text, so user 7 is stored under
						// "7"; a missing key gives the store's default string.
						String pw = getPrefPassword(String.valueOf(curUser.getUserId()));
						passwordText.setText(pw);
					}else{
						passwordText.setText("");
					}
					
				}
			}		
		});
		
		IObservableValue selection = ViewersObservables.observeSingleSelection(usersComboViewer);
		IObservableValue detailAutoLoginObservable = BeansObservables.observeDetailValue(selection, "autoLogin",Boolean.class);
		IObservableValue pwSaveButtonObservable = SWTObservables.observeSelection(pwSaveButton);
		// Two-way: ticking the box writes autoLogin on the selected User bean, and selecting
		// another user moves that user's value into the box; okPressed reads the flag back through
		// curUser.
		bindingContext.bindValue(pwSaveButtonObservable, detailAutoLoginObservable);
		
		// Preselecting the first user fires the listener above, so curUser and the password are
		// filled before the dialog is shown.
		if(usersComboViewer.getElementAt(0) != null)
			usersComboViewer.setSelection(new StructuredSelection(usersComboViewer.getElementAt(0)), true);
		
        return bindingContext;
    }
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID,IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID,IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void okPressed() {
		EntityManager em = emf.createEntityManager();
		try{
			int id = curUser.getUserId();
			Query validQuery = em.createNamedQuery("UserValidQuery");
			validQuery.setParameter("id", id).setParameter("password",passwordText.getText());
			// -1 stands for "no match": when the query finds no row, NoResultException leaves it
			// at -1, the error is shown and the dialog stays open because super.okPressed is not
			// reached.
			Integer valid = -1;
			try{
				valid = (Integer)validQuery.getSingleResult();
			}catch(NoResultException ex){
				
			}
			if(valid < 0){
				setErrorMessage(Messages.UserLoginDialog_ErrorMessage_InvalidPassword); 
				return;
			}
			// The password is stored only after it has passed the check; with autoLogin off, any
			// stored value is left as it is.
			if(curUser.getAutoLogin())
				savePrefPassword(String.valueOf(id));
			ZentetorPlugin.getDefault().setUser(curUser);
			// An iniFlag of 0 marks a user who has not finished setup; only OK in the update
			// dialog sets it to 1 and saves, and after a cancel login still goes ahead and the
			// dialog appears again next time.
			if(curUser.getIniFlag() == 0){
				UpdateUserDialog updateUserDlg = new UpdateUserDialog(Display.getDefault().getActiveShell(), curUser);
				int result = updateUserDlg.open();
				if(result == IDialogConstants.OK_ID){
					curUser.setIniFlag(1);
					userModel.save();
				}
			}
			// Closes the dialog with the OK return code; reached only after the password check
			// succeeds.
			super.okPressed();			
		}catch(Exception e){
			// Any failure, including a null curUser, is shown in the title area and the dialog
			// stays open.
			setErrorMessage(e.toString());
		}finally{
			em.close();
		}

		
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.UserLoginDialog_ShellText); 
	}
	
	private String getPrefPassword(String id){
		IPreferenceStore store = RcpWorkbenchPlugin.getDefault().getPreferenceStore();
		return store.getString(id);
	}
	
	private void savePrefPassword(String id){
		IPreferenceStore store = RcpWorkbenchPlugin.getDefault().getPreferenceStore();
		store.setValue(id, passwordText.getText());
		RcpWorkbenchPlugin.getDefault().savePluginPreferences();
	}
	
    protected Point getInitialSize() {
		// The defaults apply when nothing is stored, when the font changed, or per axis when that
		// axis holds DIALOG_DEFAULT_BOUNDS.
		Point result = new Point(500, 350);
		if ((getDialogBoundsStrategy() & DIALOG_PERSISTSIZE) != 0) {
			IDialogSettings settings = getDialogBoundsSettings();
			if (settings != null) {
				boolean useStoredBounds = true;
				// Stored sizes are dropped when the dialog font differs from the one saved with
				// them, since they were measured with that other font.
				String previousDialogFontData = settings.get(DIALOG_FONT_DATA);
				if (previousDialogFontData != null
						&& previousDialogFontData.length() > 0) {
					FontData[] fontDatas = JFaceResources.getDialogFont()
							.getFontData();
					if (fontDatas.length > 0) {
						// we only check against the first item in the list as
						// this is what we store
						String currentDialogFontData = fontDatas[0].toString();
						useStoredBounds = currentDialogFontData
								.equalsIgnoreCase(previousDialogFontData);
					}
				}
				if (useStoredBounds) {
					// getInt throws NumberFormatException for a missing or non-numeric value; the
					// catch keeps whatever has been set so far, e.g. a stored width with the
					// default height 350.
					try {
						int width = settings.getInt(DIALOG_WIDTH);
						if (width != DIALOG_DEFAULT_BOUNDS) {
							result.x = width;
						}
						int height = settings.getInt(DIALOG_HEIGHT);
						if (height != DIALOG_DEFAULT_BOUNDS) {
							result.y = height;
						}
					} catch (NumberFormatException e) {
					}
				}
			}
		}
		return result;
	}

	protected IDialogSettings getDialogSettings() {
		IDialogSettings workbenchSettings = WorkbenchPlugin.getDefault()
				.getDialogSettings();
		IDialogSettings section = workbenchSettings
		.getSection(DIALOG_SETTING_SECTION_NAME);
		// Created on first use so the base dialog has a section to write the bounds into.
		if (section == null) {
			section = workbenchSettings
			.addNewSection(DIALOG_SETTING_SECTION_NAME);
		}
		return section;
	}

	/**
	 * Bounds share the section returned by getDialogSettings, so the size read by getInitialSize
	 * is kept across sessions.
	 */
	protected IDialogSettings getDialogBoundsSettings() {
		return getDialogSettings();
	}
}
