package com.swtdesigner;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Stands in for the SWT Designer generated helper class com.swtdesigner.SWTResourceManager: only the colour
 * look-ups the views call. Colours made from RGB values are kept for the life of the program.
 */
public class SWTResourceManager {

	private static final Map<RGB, Color> colors = new HashMap<RGB, Color>();

	/** A system colour (SWT.COLOR_*), owned by the display. */
	public static Color getColor(int systemColorID) {
		return Display.getCurrent().getSystemColor(systemColorID);
	}

	public static Color getColor(int r, int g, int b) {
		RGB rgb = new RGB(r, g, b);
		Color color = colors.get(rgb);
		if (color == null) {
			color = new Color(Display.getCurrent(), rgb);
			colors.put(rgb, color);
		}
		return color;
	}
}
