package com.zentetor.utils;

import java.io.File;
import java.net.URI;

public class ResourceUtils
{
	/**
	 * The program's install folder (holding dlls/ and resource/), without a trailing separator: the
	 * launcher's install area (osgi.install.area, a file: URL), else user.dir.
	 */
	public static String getBaseDir()
	{
		String area = System.getProperty("osgi.install.area");
		if (area == null) {
			return new File(System.getProperty("user.dir")).getAbsolutePath();
		}
		return new File(URI.create(area.replace(" ", "%20"))).getAbsolutePath();
	}

	/**
	 * The install folder as a URL ending in "/".
	 */
	public static String getBaseURL()
	{
		return new File(getBaseDir()).toURI().toString();
	}

	public static String getUserHome()
	{
		return System.getProperty("user.home");
	}

	/**
	 * The extension without the dot, "" when there is none.
	 */
	public static String getFileExtension(String path)
	{
		String name = getFileFullName(path);
		int i = name.lastIndexOf('.');
		return i == -1 ? "" : name.substring(i + 1);
	}

	/**
	 * The path less its extension: "/m/a.avi" gives "/m/a".
	 */
	public static String getFilePathAndName(String path)
	{
		String ext = getFileExtension(path);
		return ext.length() == 0 ? path : path.substring(0, path.length() - ext.length() - 1);
	}

	/**
	 * The file's name with its extension: "/m/a.avi" gives "a.avi".
	 */
	public static String getFileFullName(String path)
	{
		return new File(path).getName();
	}

	public static String getFileDirectory(String path)
	{
		return new File(path).getParent();
	}

	/**
	 * Deletes dir and everything in it.
	 */
	public static void delDir(File dir)
	{
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				delDir(f);
			}
		}
		dir.delete();
	}
}
