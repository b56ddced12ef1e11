/*
 * Stand-in for org.eclipse.swt.internal.win32.RECT, the Win32 RECT structure of SWT's Windows
 * fragment: a rectangle in pixels that OS.SendMessage fills.
 */
package org.eclipse.swt.internal.win32;

public class RECT {
	public int left;
	public int top;
	public int right;
	public int bottom;
}
