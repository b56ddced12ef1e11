/*
 * Opens the user management dialog for the plug-in's current user and restarts the workbench when
 * the dialog reports a change. Any current director is paused first. The changed flag is read
 * after open() returns.
 */
package com.zentetor.ui.internal.rcp.actions;

import com.zentetor.core.internal.User;
import com.zentetor.director.IDirector;
import com.zentetor.ui.ZentetorPlugin;
import com.zentetor.ui.internal.rcp.dialogs.UsersManagerDialog;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

public class UsersAdminAction
	extends Action
	implements IWorkbenchWindowActionDelegate{
	
	public UsersAdminAction(){
		setEnabled(true);
	}
	
	public void dispose() {
	}

	public void init(IWorkbenchWindow window) {
	}

	public void run(IAction action) {
		run();
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void run(){
		//得到当前音视频控制者
		IDirector curDirector = ZentetorPlugin.getDefault()
			.getCurAvDirector();
		// Playback is paused and auto pause is set before the dialog appears; with no current
		// director this step is skipped.
		if(null != curDirector){
			//暂停播放
			curDirector.pause(IDirector.PAUSE_NORMAL);
			curDirector.setAutoPause(true);
		}
		User user = ZentetorPlugin.getDefault().getUser();
		//显示用户对话框
		UsersManagerDialog usersManagerDlg = new UsersManagerDialog(
				Display.getDefault().getActiveShell(), user);
		usersManagerDlg.open();
		//如果发生用户系统改变则自动重启
		boolean changed = usersManagerDlg.getChanged();
		if(changed){
			MessageDialog.openInformation(
				Display.getDefault().getActiveShell(),
				Messages.UsersAdminAction_RestartMsgDlg_Title, 
				Messages.UsersAdminAction_RestartMsgDlg_Message);
			// The information dialog runs first, so the restart follows the user's
			// acknowledgement; with no change the workbench keeps running.
			PlatformUI.getWorkbench().restart();
		}
	}
}
