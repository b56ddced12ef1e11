/*
 * Shows the users of the plugin's user model in a list bound through JFace data binding, next to
 * buttons that add, edit, delete, back up and restore one user or all users. The login user's
 * admin flag, treated as true when there is no login user, decides which buttons are enabled and
 * which users the list filter lets through. Backup and restore each run on a new thread behind a
 * BusyIndicatorDialog, then hand completion or failure back to the UI thread through
 * Display.asyncExec. The changed flag records deletions or restores that touch the login user, or
 * any full restore, and is exposed through getChanged. The dialog's initial size is read from its
 * own section of the workbench dialog settings.
 */
package com.zentetor.ui.internal.rcp.dialogs;

import com.zentetor.core.internal.User;
import com.zentetor.ui.ZentetorPlugin;
import com.zentetor.ui.internal.models.UserModel;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.BeansObservables;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.WorkbenchPlugin;

/** 
 * User management dialog.
 * 
 */
public final class UsersManagerDialog extends Dialog {
	// Identifier constants for the dialog
	private static final String DIALOG_SETTING_SECTION_NAME = "UsersManagerDialog"; //$NON-NLS-1$
	/**
	 * Keys read by getInitialSize; the font key holds the dialog font the stored size was measured
	 * with.
	 */
	private static final String DIALOG_FONT_DATA = "DIALOG_FONT_NAME"; //$NON-NLS-1$
	private static final String DIALOG_WIDTH = "DIALOG_WIDTH"; //$NON-NLS-1$
	private static final String DIALOG_HEIGHT = "DIALOG_HEIGHT"; //$NON-NLS-1$
	
	/**
	 * Created and returned by initDataBindings; the shown code does not otherwise use it.
	 */
	private DataBindingContext bindingContext;
	private ListViewer usersListViewer;
	/**
	 * The SWT list behind the viewer; backupUsersPressed counts its items, which are only the rows
	 * left after filtering.
	 */
	private List usersList;
	/**
	 * Observes the "users" property of userModel and serves as the viewer's input.
	 */
	private IObservableList usersObsList;
	
	private UserModel userModel;
	/**
	 * Mirrors the viewer's first selected element, or null when nothing is selected; every
	 * single-user action checks it first.
	 */
	private User curUser;
	/**
	 * May be null, in which case the dialog behaves as if an admin were logged in.
	 */
	private User loginUser;
	/**
	 * Set when the login user is deleted, when the login user is restored alone, or after any
	 * successful full restore.
	 */
	private boolean changed = false;

	/**
	 * SWT.CLOSE | SWT.RESIZE replaces the default shell style, so the dialog can be resized; the
	 * user model comes from the plugin singleton.
	 */
	public UsersManagerDialog(Shell parentShell, User user) {
		super(parentShell);
		setShellStyle(SWT.CLOSE | SWT.RESIZE);
		loginUser = user;
		userModel = ZentetorPlugin.getDefault().getUserModel();
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		// The cast relies on the superclass giving the dialog area a GridLayout; two columns put
		// the list on the left and the button column on the right.
		Composite containerComposite = (Composite) super.createDialogArea(parent);
		GridLayout containerGridLayout = (GridLayout) containerComposite.getLayout();
		containerGridLayout.numColumns = 2;
		
		usersListViewer = new ListViewer(containerComposite, SWT.BORDER);
		usersList = usersListViewer.getList();
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		// Preferred list width; the list still grabs the extra space in both directions.
		gridData.widthHint = 159;
		usersList.setLayoutData(gridData);
					
		Composite buttonsComposite = new Composite(containerComposite, SWT.NONE);
		buttonsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		GridLayout buttonsGridLayout = new GridLayout();
		buttonsComposite.setLayout(buttonsGridLayout);
		
		// Admin status enables New, Delete, Backup All and Restore All; Update, Backup and Restore
		// stay enabled because a non-admin's filtered list shows only their own user.
		boolean admin = true;
		if(loginUser != null) {
			admin = loginUser.getAdmin();
		}
		
		Button newUserButton = new Button(buttonsComposite, SWT.NONE);
		newUserButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				newPressed();	
			}
		});
        newUserButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        newUserButton.setText(Messages.UsersManagerDialog_NewUserButton_Text);
        newUserButton.setEnabled(admin);
                
        Button updateUserButton = new Button(buttonsComposite, SWT.NONE);
        updateUserButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updatePressed();	
			}
		});
        updateUserButton.setText(Messages.UsersManagerDialog_UpdateUserButton_Text);
        updateUserButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        
        Button delUserButton = new Button(buttonsComposite, SWT.NONE);
        delUserButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				 delPressed();
			}
		});
        delUserButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        delUserButton.setText(Messages.UsersManagerDialog_DeleteUserButton_Text);
        delUserButton.setEnabled(admin);
        
        Button backupUserButton = new Button(buttonsComposite, SWT.NONE);
        backupUserButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				backupUserPressed();
			}
		});        
        backupUserButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        backupUserButton.setText(Messages.UsersManagerDialog_BackupUserButton_Text);
        
        Button restoreUserButton = new Button(buttonsComposite, SWT.NONE);
        restoreUserButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				restoreUserPressed();
			}
		});
        restoreUserButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        restoreUserButton.setText(Messages.UsersManagerDialog_RestoreUserButton_Text);
        
        Button backupAllButton = new Button(buttonsComposite, SWT.NONE);
        backupAllButton.addSelectionListener(new SelectionAdapter() {
        	@Override
			public void widgetSelected(SelectionEvent e) {
        		backupUsersPressed();
			}
        });
        backupAllButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        backupAllButton.setText(Messages.UsersManagerDialog_BackupAllButton_Text);
        backupAllButton.setEnabled(admin);
        
        Button restoreAllButton = new Button(buttonsComposite, SWT.NONE);
        restoreAllButton.addSelectionListener(new SelectionAdapter() {
        	@Override
			public void widgetSelected(SelectionEvent e) {
        		restoreUsersPressed();
			}
        });
        restoreAllButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        restoreAllButton.setText(Messages.UsersManagerDialog_RestoreAllButton_Text);
        restoreAllButton.setEnabled(admin);
          
		// Must run after the viewer exists, because it sets the viewer's content provider, filter,
		// input and selection.
		initDataBindings();
		
		return containerComposite;
	}
	
	/**
	 * Caps the model at six users, counted from the model rather than the filtered list: with six
	 * users only the limit message appears and no dialog opens.
	 */
	protected void newPressed() {
		int count = userModel.getUsers().size();	
		if(count >= 6) {		
			MessageDialog.openInformation(Display.getDefault().getActiveShell(), Messages.UsersManagerDialog_MaxUserMsgDlg_Title,
					Messages.UsersManagerDialog_MaxUserMsgDlg_Message);
		} else {
			NewUserDialog newUserDlg = new NewUserDialog(Display.getDefault().getActiveShell());
			newUserDlg.open();
			usersListViewer.refresh();
		}
	}
	
	protected void updatePressed() {
		if(curUser == null) { // user is not selected
			MessageDialog.openInformation(Display.getDefault().getActiveShell(), Messages.UsersManagerDialog_UsersMsgDlg_Title,
					Messages.UsersManagerDialog_CurUserMsgDlg_Message);
		} else { // user is selected
			// The model is saved after open returns whatever button closed the update dialog; the
			// refresh then redraws any changed labels.
			UpdateUserDialog updateUserDlg = new UpdateUserDialog(Display.getDefault().getActiveShell(), curUser);
			updateUserDlg.open();
			userModel.save();
			usersListViewer.refresh();
		}
	}
	
	protected void delPressed() {
		if(curUser == null) { // user is not selected
			MessageDialog.openInformation(Display.getDefault().getActiveShell(),
					Messages.UsersManagerDialog_UsersMsgDlg_Title, Messages.UsersManagerDialog_CurUserMsgDlg_Message);
		} else { // user is selected
			// Admin users can never be deleted here. For others the user confirms, the model
			// deletes, and changed is set only when the deleted object is the login user itself,
			// compared by reference.
			boolean admin = curUser.getAdmin();
			if(admin) { // selected user is admin
				MessageDialog.openInformation(Display.getDefault().getActiveShell(), Messages.UsersManagerDialog_AdminDelMsgDlg_Title,
						Messages.UsersManagerDialog_AdminDelMsgDlg_Message);
			} else {
				boolean confirm = MessageDialog.openConfirm(Display.getDefault().getActiveShell(),
						Messages.UsersManagerDialog_DelConfirmMsgDlg_Title, Messages.UsersManagerDialog_DelConfirmMsgDlg_Message);
				if(confirm) {			
					userModel.deleteUser(curUser);
					if(curUser == loginUser) {
						changed = true;
					}
					usersListViewer.refresh();
				}
			}
		}
	}
	
	protected void backupUserPressed() {
		if(curUser == null) { // user is not selected
			MessageDialog.openInformation(Display.getDefault().getActiveShell(), Messages.UsersManagerDialog_UsersMsgDlg_Title,
					Messages.UsersManagerDialog_CurUserMsgDlg_Message);
		} else {
			// Save dialog limited to *.jbu files that asks before overwriting; a null result means
			// the user cancelled, so nothing is written.
			FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
			dialog.setText(Messages.UsersManagerDialog_BackupUserFileDialog_Text);
			dialog.setFilterExtensions(new String[]{"*.jbu"}); //$NON-NLS-1$
			dialog.setFilterNames(new String[]{Messages.UsersManagerDialog_UserBackupFileDialog_FilterNames});
			dialog.setOverwrite(true);
			
			String fileName = dialog.open();
			if(fileName != null) {
				backupUser(curUser.getUserId(), fileName);
			}
		}
	}
	
	protected void backupUsersPressed() {
		// Counts visible list items, so an empty filtered list shows the no-users message instead
		// of a file dialog.
		if(usersList.getItems().length < 1) {
			MessageDialog.openInformation(Display.getDefault().getActiveShell(), Messages.UsersManagerDialog_UsersMsgDlg_Title,
					Messages.UsersManagerDialog_NoUserMsgDlg_Message);
		} else {
			FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
			dialog.setText(Messages.UsersManagerDialog_BackupUsersFileDialog_Text);
			dialog.setFilterExtensions(new String[]{"*.jba"}); //$NON-NLS-1$
			dialog.setFilterNames(new String[]{Messages.UsersManagerDialog_AllBackupFileDialog_FilterNames});
			dialog.setOverwrite(true);
			
			String fileName = dialog.open();
			if(fileName != null) {
				backupUsers(fileName);
			}
		}
	}
	
	/**
	 * Only the user id and path go to the worker. The busy dialog is created and opened on the UI
	 * thread before the thread starts; exceptions from the model go to failed, and the outer catch
	 * discards errors raised while setting up.
	 */
	private void backupUser(final int id, final String file) {
		try {
			final BusyIndicatorDialog busyDlg = new BusyIndicatorDialog(Display.getDefault().getActiveShell());
			Runnable runnable = new Runnable() {
				public void run() {
					try {
						userModel.backupUser(id, file);
						// Completion is posted to the UI thread because SWT widgets may only be
						// touched there.
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								try {
									busyDlg.complete();
								} catch (Exception e) {
								}
							}
						});
					} catch (Exception e) {
						failed(busyDlg, e);
					}
				}
			};
			busyDlg.open();
			new Thread(runnable).start();
		} catch (Exception e1) {
		}	
	}
	
	/**
	 * Same worker pattern as backupUser, but writes every user through userModel.backupUsers.
	 */
	private void backupUsers(final String file) {
		try {
			final BusyIndicatorDialog busyDlg = new BusyIndicatorDialog(Display.getDefault().getActiveShell());
			Runnable runnable = new Runnable() {
				public void run() {
					try {
						userModel.backupUsers(file);
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								try {
									busyDlg.complete();
								} catch (Exception e) {
								}
							}
						});
					} catch (Exception e) {
						failed(busyDlg, e);
					}
				}
			};
			busyDlg.open();
			new Thread(runnable).start();
		} catch (Exception e1) {
		}
	}
	
	/**
	 * Asks for confirmation before the file dialog, so a refusal returns without opening any file
	 * dialog; the open dialog offers *.jbu files only.
	 */
	protected void restoreUserPressed() {
		if(curUser == null) { // user is not selected
			MessageDialog.openInformation(Display.getDefault().getActiveShell(), Messages.UsersManagerDialog_UsersMsgDlg_Title,
					Messages.UsersManagerDialog_CurUserMsgDlg_Message);
		} else {
			boolean confirm = MessageDialog.openConfirm(Display.getDefault().getActiveShell(),
					Messages.UsersManagerDialog_RestoreUserConfirmMsgDlg_Title,
					Messages.UsersManagerDialog_RestoreUserConfirmMsgDlg_Message);
			if(!confirm) {
				return;
			}
			
			FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
			dialog.setText(Messages.UsersManagerDialog_RestoreUserFileDialog_Text);
			dialog.setFilterExtensions(new String[]{"*.jbu"});	 //$NON-NLS-1$
			dialog.setFilterNames(new String[]{Messages.UsersManagerDialog_UserBackupFileDialog_FilterNames});
			
			String fileName = dialog.open();
			if(fileName != null) {
				restoreUser(curUser.getUserId(), fileName);
			}
		}
	}
		
	/**
	 * Needs no selection; it is reachable only through the Restore All button, which is enabled
	 * for admins only.
	 */
	protected void restoreUsersPressed() {
		boolean confirm = MessageDialog.openConfirm(Display.getDefault().getActiveShell(),
				Messages.UsersManagerDialog_RestoreUsersConfirmMsgDlg_Title,
				Messages.UsersManagerDialog_RestoreUsersConfirmMsgDlg_Message);
		if(!confirm) {
			return;
		}
		
		FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
		dialog.setText(Messages.UsersManagerDialog_RestoreUsersFileDialog_Text);
		dialog.setFilterExtensions(new String[]{"*.jba"}); //$NON-NLS-1$
		dialog.setFilterNames(new String[]{Messages.UsersManagerDialog_AllBackupFileDialog_FilterNames});
		
		String fileName = dialog.open();
		if(fileName != null) {
			restoreUsers(fileName);
		}
	}
	
	private void restoreUser(final int id, final String file) {
		try {
			final BusyIndicatorDialog busyDlg = new BusyIndicatorDialog(Display.getDefault().getActiveShell());
			Runnable runnable = new Runnable() {
				public void run() {
					try {
						userModel.restoreUser(id, file);
						// Set on the worker thread, and only after restoreUser returns without
						// throwing.
						if(loginUser != null && loginUser.getUserId() == id) {
							changed = true;
						}
						// After a successful restore the UI thread closes the busy indicator,
						// reloads the model and refreshes the viewer so the restored data shows.
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								try {
									busyDlg.complete();
									userModel.refresh();
									usersListViewer.refresh();
								} catch (Exception e) {
								}
							}
						});
					} catch (Exception e) {
						failed(busyDlg, e);
					}
				}
			};
			busyDlg.open();
			new Thread(runnable).start();
		} catch (Exception e1) {
		}
	}
	
	private void restoreUsers(final String file) {
		try {
			final BusyIndicatorDialog busyDlg = new BusyIndicatorDialog(Display.getDefault().getActiveShell());
			Runnable runnable = new Runnable() {
				public void run() {
					try {
						userModel.restoreUsers(file);
						// Any full restore may replace the login user, so it always marks the
						// dialog changed.
						changed = true;
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								try {
									busyDlg.complete();
									userModel.refresh();
									usersListViewer.refresh();
								} catch (Exception e) {
								}
							}
						});
					} catch (Exception e) {
						failed(busyDlg, e);
					}
				}
			};
			busyDlg.open();
			new Thread(runnable).start();
		} catch (Exception e1) {
		}
	}
	
	/**
	 * Called on a worker thread whose backup or restore threw: the busy dialog is completed, the
	 * list reloaded and the failure shown on the UI thread.
	 */
	private void failed(final BusyIndicatorDialog busyDlg, final Exception e) {
		// The exception is bound into the message text through NLS.bind; the model is reloaded
		// even on failure so the list matches whatever state the model now holds.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				busyDlg.complete();
				userModel.refresh();
				usersListViewer.refresh();
				MessageDialog.openError(getShell(), Messages.UsersManagerDialog_UsersMsgDlg_Title,
						NLS.bind(Messages.UsersManagerDialog_FailedMsgDlg_Message, e));
			}
		});
	}
	
	protected DataBindingContext initDataBindings() {
		// Bindings use the realm of the default display, the thread on which the viewer is
		// updated.
		bindingContext = new DataBindingContext(SWTObservables.getRealm(Display.getDefault()));
		
		usersObsList = BeansObservables.observeList(userModel, "users"); //$NON-NLS-1$
		usersListViewer.setContentProvider(new ObservableListContentProvider());
		// Admins see every user; a non-admin sees only the element that is the same object as
		// loginUser, since the match is by reference, not by user id.
		usersListViewer.addFilter(new ViewerFilter() {
			public boolean select(Viewer viewer, Object parentElement,
					Object element) {
				User u = (User) element;
				boolean admin = true;
				if(loginUser != null) {
					admin = loginUser.getAdmin();
				}
				
				if(admin) {
					return true;
				} else {
					if(loginUser == u) {
						return true;
					} else {
						return false;
					}
				}
			}
		});
		
		usersListViewer.setInput(usersObsList);
		// Keeps curUser in step with the viewer; an empty selection clears it to null.
		usersListViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				StructuredSelection sel = (StructuredSelection) event.getSelection();
				if(sel.getFirstElement() != null) {
					curUser = (User) sel.getFirstElement();
				} else {
					curUser = null;
				}
			}
		});
		
		// Selects the first element after filtering and reveals it; the listener above is already
		// registered, so curUser is set before the user clicks anything.
		if(usersListViewer.getElementAt(0) != null) {
			usersListViewer.setSelection(new StructuredSelection(usersListViewer.getElementAt(0)), true);
		}
			
		return bindingContext;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Only an OK button is created; there is no cancel, because every action already takes
		// effect on the model as it runs.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
			true);
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.UsersManagerDialog_ShellText);
	}
	
	/**
	 * Reports whether a deletion or restore affected the login user, or whether a full restore
	 * ran.
	 */
	public boolean getChanged() {
		return changed;
	}
	
	@Override
	protected Point getInitialSize() {
		// Starts from 400 by 450. If the bounds strategy persists size and the stored font
		// matches, stored width and height replace the defaults unless they equal
		// DIALOG_DEFAULT_BOUNDS. Example: stored width 520 and no stored height give 520 by 450,
		// because getInt fails only on the height.
		Point result = new Point(400, 450);
		if ((getDialogBoundsStrategy() & DIALOG_PERSISTSIZE) != 0) {
			IDialogSettings settings = getDialogBoundsSettings();
			if (settings != null) {
				boolean useStoredBounds = true;
				String previousDialogFontData = settings.get(DIALOG_FONT_DATA);
				// A missing or empty stored font keeps useStoredBounds true. Otherwise the first
				// FontData string of the current dialog font must match it, ignoring case.
				if(previousDialogFontData != null && previousDialogFontData.length() > 0) {
					FontData[] fontDatas = JFaceResources.getDialogFont().getFontData();
					if(fontDatas.length > 0) {
						String currentDialogFontData = fontDatas[0].toString();
						useStoredBounds = currentDialogFontData.equalsIgnoreCase(previousDialogFontData);
					}
				}
								
				if(useStoredBounds) {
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

	/**
	 * Reads the dialog's section of the workbench plugin's settings, creating it on first use so
	 * later reads and writes always have a section.
	 */
	protected IDialogSettings getDialogSettings() {
		IDialogSettings workbenchSettings = WorkbenchPlugin.getDefault().getDialogSettings();
		IDialogSettings section = workbenchSettings.getSection(DIALOG_SETTING_SECTION_NAME);
		if (section == null) {
			section = workbenchSettings.addNewSection(DIALOG_SETTING_SECTION_NAME);
		}
		
		return section;
	}

	/**
	 * Bounds share the dialog's settings section, the same one getInitialSize reads.
	 */
	protected IDialogSettings getDialogBoundsSettings() {
		return getDialogSettings();
	}
}
