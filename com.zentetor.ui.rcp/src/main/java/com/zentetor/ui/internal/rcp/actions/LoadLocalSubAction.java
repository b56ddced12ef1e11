/*
 * Lets the user attach a subtitle file to the media held by the current director. run(IAction)
 * hands over to run(), which first needs a current director from ZentetorPlugin. It then asks for
 * a file in an SWT open dialog, picks an SRT or LRC reader by extension, and gives the parsed text
 * model to that director. The window from init supplies the dialog's parent shell and is cleared
 * in dispose.
 */
package com.zentetor.ui.internal.rcp.actions;

import com.zentetor.director.IDirector;
import com.zentetor.text.ITextModel;
import com.zentetor.text.ITextReader;
import com.zentetor.text.lrc.LrcReader;
import com.zentetor.text.srt.SrtReader;
import com.zentetor.ui.ZentetorPlugin;
import com.zentetor.utils.ResourceUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class LoadLocalSubAction 
	extends Action
	implements
	IWorkbenchWindowActionDelegate {
	private IWorkbenchWindow window;
	
	public LoadLocalSubAction(){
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
		//得到当前音视频控制者
		IDirector curDirector = ZentetorPlugin.getDefault()
			.getCurAvDirector();
		// With no current director there is nothing to attach subtitles to, so the user sees a
		// hint and no dialog opens.
		if(null == curDirector){
			MessageDialog.openInformation(
					Display.getDefault().getActiveShell(),
					Messages.LoadLocalSubAction_HintMsgDlg_Title, 
					Messages.LoadLocalSubAction_HintMsgDlg_Message);
			return;
		}
		FileDialog subDlg = new FileDialog(window.getShell(), SWT.OPEN);
		
		subDlg.setText(Messages.LoadLocalSubAction_SubFileDialog_Text);
		// Extensions and the names set below pair up by position, so the combined first filter
		// must stay matched with the AllSupported label.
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
		String subFileName = subDlg.open();
		if(null != subFileName){
			//字幕读取器
			ITextReader textReader = null;
			String ext = ResourceUtils.getFileExtension(subFileName);
			// These are separate ifs, but each compares the whole extension, so at most one
			// matches; srt and lrc pass 1 and srt2 and lrc2 pass 2.
			if(ext.equalsIgnoreCase("srt")){ //$NON-NLS-1$
				textReader = new SrtReader(1);
			}if(ext.equalsIgnoreCase("srt2")){ //$NON-NLS-1$
				textReader = new SrtReader(2);
			}if(ext.equalsIgnoreCase("lrc")){ //$NON-NLS-1$
				textReader = new LrcReader(1);
			}if(ext.equalsIgnoreCase("lrc2")){ //$NON-NLS-1$
				textReader = new LrcReader(2);
			}
			//不支持的扩展名
			if(null == textReader){
				// Any other extension returns without a message.
				return;
			}
			textReader.setInput(subFileName);
			//成功读取
			ITextModel textModel = textReader.getTextModel();
			// A null model is reported as a format problem, and the director keeps whatever text
			// model it had.
			if(null == textModel){
				MessageDialog.openInformation(
						Display.getDefault().getActiveShell(),
						Messages.LoadLocalSubAction_SubFormatMsgDlg_Title, 
						Messages.LoadLocalSubAction_SubFormatMsgDlg_Message);
				return;
			}
			
			if(null != textModel){
				//这时再装入到当前的音视频控制者类中去
				curDirector.setTextModel(textModel);
			}
		}
	}
}
