/*
 * Stand-in for org.eclipse.swt.internal.win32.RECT, the Win32 RECT structure of SWT's Windows
 * fragment, cut down to the left and right edges (in pixels) that OS.SendMessage fills and
 * PlayerView reads.
 */
package org.eclipse.swt.internal.win32;

public class RECT {
	public int left;
	public int right;
}
