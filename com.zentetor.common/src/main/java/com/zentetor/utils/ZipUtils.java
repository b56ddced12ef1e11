/*
 * Extracts a zip archive into a folder and packs a folder tree into a zip. zipDir starts the
 * recursive add with an empty prefix, and each level of add appends its folder name and "/", so
 * entry names are paths relative to the root folder.
 */
package com.zentetor.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils
{
	/**
	 * Extracts zip into dir; returns false when it fails.
	 */
	public static boolean unzip(File zip, File dir)
	{
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File f = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					f.mkdirs();
					continue;
				}
				// A file entry can come before any entry for its folder, so the parent folders are
				// made first.
				f.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(f)) {
					in.transferTo(out);
				}
			}
			return true;
		} catch (IOException e) {
			// Any read or write error ends extraction with false; files already written stay in
			// place.
			return false;
		}
	}

	/**
	 * Writes the files under dir into zip (replacing it), named relative to dir: "0/usertable.jtb".
	 */
	public static void zipDir(File zip, File dir) throws IOException
	{
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			add(out, dir, "");
		}
	}

	private static void add(ZipOutputStream out, File dir, String prefix) throws IOException
	{
		for (File f : dir.listFiles()) {
			String name = prefix + f.getName();
			if (f.isDirectory()) {
				// Folders get no entry of their own, so an empty folder does not appear in the
				// zip.
				add(out, f, name + "/");
			} else {
				out.putNextEntry(new ZipEntry(name));
				try (InputStream in = new FileInputStream(f)) {
					in.transferTo(out);
				}
				out.closeEntry();
			}
		}
	}
}
