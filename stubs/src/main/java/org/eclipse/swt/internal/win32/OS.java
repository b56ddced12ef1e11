/*
 * Stand-in for org.eclipse.swt.internal.win32.OS, the Win32 binding that SWT ships only in its
 * Windows fragment. It holds just the members the views call and does their work with SWT on GTK,
 * where a handle is the GTK handle of an SWT widget: PostMessage of arrow and page keys to a List
 * (DictView's hints), SendMessage for a Scale's channel and thumb rectangles (PlayerView's seek bar)
 * and SetParent of a Shell into a Composite (PlayerView's subtitle mask over the video area).
 */
package org.eclipse.swt.internal.win32;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Widget;

public class OS {
	public static final int WM_KEYDOWN = 0x100;
	public static final int WM_KEYUP = 0x101;
	public static final int VK_PRIOR = 0x21;
	public static final int VK_NEXT = 0x22;
	public static final int VK_UP = 0x26;
	public static final int VK_DOWN = 0x28;
	static final int TBM_GETTHUMBRECT = 0x400 + 25;
	static final int TBM_GETCHANNELRECT = 0x400 + 26;
	/**
	 * GTK's scale runs its slider centre from about 12 pixels in from one end of the bar to 12
	 * pixels in from the other, whatever the bar's height: a 25-pixel thumb on a channel as wide
	 * as the bar.
	 */
	static final int THUMB_WIDTH = 25;

	static Display display() {
		Display display = Display.getCurrent();
		return display != null ? display : Display.getDefault();
	}

	/**
	 * A key down posted to a List moves its selection by one item, or by a page of visible items,
	 * after the caller returns, and notifies Selection as a user's move does. With no selection the
	 * first item is taken. A key up does nothing.
	 */
	public static boolean PostMessage(long hWnd, int Msg, final long wParam, long lParam) {
		Display display = display();
		final Widget widget = display.findWidget(hWnd);
		if (Msg != WM_KEYDOWN || !(widget instanceof List)) return widget != null;
		display.asyncExec(new Runnable() {
			public void run() {
				List list = (List) widget;
				if (list.isDisposed() || list.getItemCount() == 0) return;
				int page = Math.max(1, list.getClientArea().height / list.getItemHeight());
				int step = wParam == VK_UP ? -1 : wParam == VK_DOWN ? 1 : wParam == VK_PRIOR ? -page : wParam == VK_NEXT ? page : 0;
				int old = list.getSelectionIndex();
				int index = old < 0 ? 0 : Math.max(0, Math.min(list.getItemCount() - 1, old + step));
				if (index == old) return;
				list.setSelection(index);
				list.showSelection();
				list.notifyListeners(SWT.Selection, new Event());
			}
		});
		return true;
	}

	/**
	 * Fills rect's left and right with a Scale's channel (the whole bar) or its thumb (THUMB_WIDTH
	 * wide, at the current value), in pixels within the Scale.
	 */
	public static long SendMessage(long hWnd, int Msg, long wParam, RECT lParam) {
		Scale scale = (Scale) display().findWidget(hWnd);
		Point size = scale.getSize();
		if (Msg == TBM_GETCHANNELRECT) {
			lParam.left = 0;
			lParam.right = size.x;
		}
		if (Msg == TBM_GETTHUMBRECT) {
			int range = scale.getMaximum() - scale.getMinimum();
			lParam.left = (size.x - THUMB_WIDTH) * (scale.getSelection() - scale.getMinimum()) / range;
			lParam.right = lParam.left + THUMB_WIDTH;
		}
		return 0;
	}

	/**
	 * Makes the child a child of the new parent. A Shell cannot be re-parented on GTK, so it stays a
	 * top-level window kept where the child window would be: a location set on it is taken in the
	 * parent's coordinates, as on Windows, and it follows when the parent or a window around it
	 * moves, while its getBounds stays in display coordinates, as a Windows child's window
	 * rectangle is. Returns the old parent's handle.
	 */
	public static long SetParent(long hWndChild, long hWndNewParent) {
		Display display = display();
		final Control child = (Control) display.findWidget(hWndChild);
		final Composite parent = (Composite) display.findWidget(hWndNewParent);
		Composite old = child.getParent();
		if (!child.setParent(parent)) {
			Listener keep = new Listener() {
				Point at = new Point(0, 0);
				Point shown;

				public void handleEvent(Event event) {
					if (event.type == SWT.Dispose) {
						for (Control c = parent; c != null && !c.isDisposed(); c = c.getParent()) c.removeListener(SWT.Move, this);
						return;
					}
					if (event.widget == child) {
						Point location = child.getLocation();
						if (location.equals(shown)) return;
						at = location;
					}
					shown = parent.toDisplay(at);
					child.setLocation(shown);
				}
			};
			child.addListener(SWT.Move, keep);
			child.addListener(SWT.Dispose, keep);
			for (Control c = parent; c != null; c = c.getParent()) c.addListener(SWT.Move, keep);
		}
		return old == null ? 0 : old.handle;
	}
}
