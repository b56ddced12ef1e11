package com.swtdesigner;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Stands in for the SWT Designer generated helper class com.swtdesigner.ResourceManager: only the plug-in image
 * look-ups the UI calls (and the colours inherited from SWTResourceManager). Images are read from the named
 * bundle through JFace and kept for the life of the program.
 */
public class ResourceManager extends SWTResourceManager {

	private static final Map<String, ImageDescriptor> descriptors = new HashMap<String, ImageDescriptor>();

	private static final Map<String, Image> images = new HashMap<String, Image>();

	/** The image file at path inside the bundle symbolicName; null if it is not there. */
	public static ImageDescriptor getPluginImageDescriptor(String symbolicName, String path) {
		String key = symbolicName + '/' + path;
		if (!descriptors.containsKey(key))
			descriptors.put(key, AbstractUIPlugin.imageDescriptorFromPlugin(symbolicName, path));
		return descriptors.get(key);
	}

	public static Image getPluginImage(String symbolicName, String path) {
		String key = symbolicName + '/' + path;
		Image image = images.get(key);
		if (image == null) {
			ImageDescriptor descriptor = getPluginImageDescriptor(symbolicName, path);
			if (descriptor == null)
				return null;
			image = descriptor.createImage();
			images.put(key, image);
		}
		return image;
	}
}
