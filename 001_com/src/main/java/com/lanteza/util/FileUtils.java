package com.lanteza.util;

import java.io.Closeable;
import java.io.File;

public class FileUtils
{
	private static final String INVALIDFILENAMECHARS = "\\/:*?\"<>|";

	public static void closeQuietly(Closeable closeable)
	{
		try
		{
			if (closeable != null)
				closeable.close();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Deletes the directory with all it holds. Returns whether it is gone.
	 */
	public static boolean deleteDirectory(File dir)
	{
		File[] children = dir.listFiles();
		// listFiles gives null when dir is not a directory or cannot be read. Then only dir itself
		// is deleted.
		if (children != null)
		{
			for (File child : children)
			{
				if (child.isDirectory())
					deleteDirectory(child);
				else
					child.delete();
			}
		}
		// A directory that did not exist to begin with also counts as deleted.
		return dir.delete() || !dir.exists();
	}

	public static boolean deleteFolder(File folder)
	{
		return deleteDirectory(folder);
	}

	/**
	 * Moves an existing file aside to name_N.ext, N being the first number not taken, so that a
	 * new file can take its name.
	 */
	public static File versionFile(File file)
	{
		if (file == null || !file.exists())
			return null;
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		// dot > 0 means a name that starts with its only dot has no extension. For example,
		// .config moves to .config_0.
		String base = dot > 0 ? name.substring(0, dot) : name;
		String ext = dot > 0 ? name.substring(dot) : "";
		File versioned = null;
		// Numbers start at 0. a.txt moves to a_0.txt, or to a_1.txt when a_0.txt is taken.
		for (int version = 0; versioned == null || versioned.exists(); version++)
			versioned = new File(file.getParentFile(), base + "_" + version + ext);
		// Returns null when the rename fails, and the file then keeps its name.
		return file.renameTo(versioned) ? versioned : null;
	}

	/**
	 * Calls the processor for every file and directory below dir, depth first.
	 */
	public static void traverseDirectory(File dir, IFileProcess processor)
	{
		File[] children = dir.listFiles();
		if (children == null)
			return;
		for (File child : children)
		{
			if (child.isDirectory())
				traverseDirectory(child, processor);
			// A directory's contents are handed on before the directory itself.
			processor.onFile(child);
		}
	}

	/**
	 * The name with each character that a file name may not hold replaced by '_'.
	 */
	public static String toValidFilename(String name)
	{
		if (name == null)
			return null;
		StringBuilder sb = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++)
		{
			char c = name.charAt(i);
			// Control characters below 0x20 are replaced as well. For example, "a:b" becomes
			// "a_b".
			sb.append(c < 0x20 || INVALIDFILENAMECHARS.indexOf(c) >= 0 ? '_' : c);
		}
		return sb.toString();
	}

	public static String streamNameToValidFilename(String streamName)
	{
		return toValidFilename(streamName);
	}
}
