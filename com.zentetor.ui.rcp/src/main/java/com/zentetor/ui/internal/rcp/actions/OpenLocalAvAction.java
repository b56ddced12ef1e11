/*
 * Opens a local audio or video file and starts playing it in the Player view. run() asks for a
 * file and tears down any current director. It then shows the Player view, creates a player that
 * draws into that view's video window, and makes a new director the plug-in's current one. Next it
 * looks for a subtitle file beside the media, or asks the user for one, and attaches a parsed text
 * model if one loads. Finally it sets the shell title to the file name and starts playback.
 */
package com.zentetor.ui.internal.rcp.actions;

import com.zentetor.director.IDirector;
import com.zentetor.player.IPlayer;
import com.zentetor.text.ITextModel;
import com.zentetor.text.ITextReader;
import com.zentetor.text.lrc.LrcReader;
import com.zentetor.text.srt.SrtReader;
import com.zentetor.ui.ZentetorPlugin;
import com.zentetor.ui.views.player.PlayerView;
import com.zentetor.utils.ResourceUtils;

import java.io.File;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;

public class OpenLocalAvAction 
	extends Action 
	implements IWorkbenchWindowActionDelegate{
	
	private IWorkbenchWindow window;
	
	public OpenLocalAvAction(){
		setEnabled(true);
	}
	
	public void dispose() {
		window = null;
	}

	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	public void run(IAction action) {
		run();
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void run(){
		FileDialog dialog = new FileDialog(window.getShell(), SWT.OPEN);
		dialog.setText(Messages.OpenLocalAvAction_AvFileDialog_Text);
		// Four filters pair by position with the four names below: common audio and video, video
		// only, audio only, and every file.
		dialog.setFilterExtensions(new String[]{
				"*.avi;*.mp4;*.wmv;*.mkv;*.flv;*.3gp;*.mpg;*.mpeg;*.vob;*.dat;*.rm;*.rmvb;*.mov;*.asf;*.mp3;*.wav;*.wma;*.aac;*.ra;*.ogg;*.m4a;*.mka;*.ac3;*.flac", //$NON-NLS-1$
				"*.avi;*.mp4;*.wmv;*.mkv;*.flv;*.3gp;*.mpg;*.mpeg;*.vob;*.dat;*.rm;*.rmvb;*.mov;*.asf", //$NON-NLS-1$
				"*.mp3;*.wav;*.wma;*.aac;*.ra;*.ogg;*.m4a;*.mka;*.ac3;*.flac", //$NON-NLS-1$
				"*.*" //$NON-NLS-1$
		});
		dialog.setFilterNames(new String []{
				Messages.OpenLocalAvAction_CommonAVFormats, 
				Messages.OpenLocalAvAction_CommonVideoFormats,
				Messages.OpenLocalAvAction_CommonAudioFormats,
				Messages.OpenLocalAvAction_AllFormats
		});
		
		String fileName = dialog.open();
		//用户按取消
		if(null == fileName)
			return;
		
		// An empty name skips all work, just as a cancel does.
		if(!fileName.equals("")){ //$NON-NLS-1$
			IDirector curDirector = ZentetorPlugin.getDefault()
				.getCurAvDirector();
			//销毁原来音视频播放器
			if(null != curDirector){
				// The old director is closed and removed before the new player exists, so if a
				// later step fails there is no current director at all.
				curDirector.close();
				ZentetorPlugin.getDefault().getDirectorManager()
					.destroyDirector(curDirector.getId());
				// A failed title reset is ignored so that the current director is still cleared.
				try{
					window.getShell().setText(
							Messages.OpenLocalAvAction_Window_Title);
				}catch(Exception e){
					
				}
				
				ZentetorPlugin.getDefault().setCurAvDirector(null);
			}
			
			PlayerView playerView = null;
			Composite videoWindow = null;			
			
			try{
				// showView opens or activates the view with this id and the result is cast to
				// PlayerView; on PartInitException the action stops without a message.
				playerView = (PlayerView) window.getActivePage().showView(
						"com.zentetor.ui.views.Player"); //$NON-NLS-1$
				videoWindow = playerView.getVideoWindow();
			}catch(PartInitException e){
				//非正常性错误
				return;
			}
			// The native handle of the view's video window is passed so the player can draw into
			// that window.
			IPlayer player = 
				ZentetorPlugin.getDefault().getPlayerManager()
					.createPlayer("LocalAvPlayer", "FILE://", fileName, //$NON-NLS-1$ //$NON-NLS-2$
							"", videoWindow.handle); //$NON-NLS-1$
			// A null player is reported as an unsupported format, and no director is created.
			if(null == player){
				MessageDialog.openInformation(
						Display.getDefault().getActiveShell(),
						Messages.OpenLocalAvAction_AvFormatMsgDlg_Title, 
						Messages.OpenLocalAvAction_AvFormatMsgDlg_Message);
				return;
			}
			
			if(null != player){
				IDirector director = 
					ZentetorPlugin.getDefault().getDirectorManager()
						.createDirector("LocalAvDirector"); //$NON-NLS-1$
	
				//首先设置为当前director
				ZentetorPlugin.getDefault().setCurAvDirector(
						director);
				
				//设置播放者
				director.setPlayer(player);
					
				//查找同名字幕文件，找不到则由用户选择
				String subFileName = null;
				String tempExt = null;
				String tempName = ResourceUtils.getFilePathAndName(fileName);
				// The loop runs once so that break can stop at the first file found, in the order
				// srt2, lrc2, srt, lrc; if tempName is d/film and both d/film.srt2 and d/film.srt
				// exist, srt2 is used.
				for(int i = 0; i < 1; i++){
					String tempFullPathSrt2 = 
						tempName + "." + "srt2"; //$NON-NLS-1$ //$NON-NLS-2$
					File tempFileSrt2 = new File(tempFullPathSrt2);
					if(tempFileSrt2.exists()){
						tempExt = "srt2"; //$NON-NLS-1$
						break;
					}
					String tempFullPathLrc2 = 
						tempName + "." + "lrc2"; //$NON-NLS-1$ //$NON-NLS-2$
					File tempFileLrc2 = new File(tempFullPathLrc2);
					if(tempFileLrc2.exists()){
						tempExt = "lrc2"; //$NON-NLS-1$
						break;
					}
					String tempFullPathSrt = 
						tempName + "." + "srt"; //$NON-NLS-1$ //$NON-NLS-2$
					File tempFileSrt = new File(tempFullPathSrt);
					if(tempFileSrt.exists()){
						tempExt = "srt"; //$NON-NLS-1$
						break;
					}
					String tempFullPathLrc = 
						tempName + "." + "lrc"; //$NON-NLS-1$ //$NON-NLS-2$
					File tempFileLrc = new File(tempFullPathLrc);
					if(tempFileLrc.exists()){
						tempExt = "lrc"; //$NON-NLS-1$
						break;
					}
				}
				if(null != tempExt){
					subFileName = tempName + "." + tempExt; //$NON-NLS-1$
				}				
				
				// The user is asked only when no subtitle file sits beside the media; cancelling
				// leaves subFileName null and playback goes on without subtitles.
				if(null == subFileName){
					FileDialog subDlg = new FileDialog(window.getShell(), SWT.OPEN);
					
					subDlg.setText(Messages.LoadLocalSubAction_SubFileDialog_Text);
					subDlg.setFilterExtensions(new String[]{
							"*.srt;*.lrc;*.srt2;*.lrc2", //$NON-NLS-1$
							"*.srt", //$NON-NLS-1$
							"*.lrc", //$NON-NLS-1$
							"*.srt2", //$NON-NLS-1$
							"*.lrc2", //$NON-NLS-1$
					});
					subDlg.setFilterNames(new String[]{
							Messages.LoadLocalSubAction_AllSupported, 
							Messages.LoadLocalSubAction_Srt,
							Messages.LoadLocalSubAction_Lrc,
							Messages.LoadLocalSubAction_Srt2,
							Messages.LoadLocalSubAction_Lrc2
					});
					//判断用户操作
					subFileName = subDlg.open();
				}
				
				if(null != subFileName){
					//字幕读取器
					ITextReader textReader = null;
					
					String ext = ResourceUtils.getFileExtension(subFileName);
					// The extension maps to a reader the same way as in LoadLocalSubAction; an
					// unknown extension means no subtitles.
					if(ext.equalsIgnoreCase("srt")){ //$NON-NLS-1$
						textReader = new SrtReader(1);
					}if(ext.equalsIgnoreCase("srt2")){ //$NON-NLS-1$
						textReader = new SrtReader(2);
					}if(ext.equalsIgnoreCase("lrc")){ //$NON-NLS-1$
						textReader = new LrcReader(1);
					}if(ext.equalsIgnoreCase("lrc2")){ //$NON-NLS-1$
						textReader = new LrcReader(2);
					}
					if(null != textReader){
						textReader.setInput(subFileName);
						
						//成功读取
						ITextModel textModel = textReader.getTextModel();
						// A subtitle file that fails to parse is reported, but playback still
						// starts.
						if(null == textModel){
							MessageDialog.openInformation(
									Display.getDefault().getActiveShell(),
									Messages.LoadLocalSubAction_SubFormatMsgDlg_Title, 
									Messages.LoadLocalSubAction_SubFormatMsgDlg_Message);
						}
						
						if(null != textModel){
							//设置字幕
							director.setTextModel(textModel);
						}
					}
				}
	
				String titleName = ResourceUtils.getFileFullName(fileName);
				window.getShell().setText(titleName);
				
				// The view is given the director and moveVideoAndBackground is called before
				// director.start().
				playerView.setDirector(director);
				playerView.moveVideoAndBackground();
	
				//开始播放
				director.start();
			}
		}
	}
}
