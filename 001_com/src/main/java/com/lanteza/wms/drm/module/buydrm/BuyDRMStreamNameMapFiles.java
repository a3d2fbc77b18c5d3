package com.lanteza.wms.drm.module.buydrm;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The stream name map files in use, one BuyDRMStreamNameMapFile a path, and the delimiter between a name and its
 * alias in their lines.
 */
public class BuyDRMStreamNameMapFiles
{
	/**
	 * One shared instance holds every map file in use.
	 */
	private static BuyDRMStreamNameMapFiles instance = new BuyDRMStreamNameMapFiles();
	private static String nameDelimeter = "=";

	private Map<String, BuyDRMStreamNameMapFile> mapFiles = new HashMap<String, BuyDRMStreamNameMapFile>();

	public static BuyDRMStreamNameMapFiles getInstance()
	{
		return instance;
	}

	public static synchronized String getNameDelimeter()
	{
		return nameDelimeter;
	}

	/**
	 * A null or empty delimiter is ignored, so the current one ("=" by default) is kept.
	 */
	public static synchronized void setNameDelimeter(String delimeter)
	{
		if (delimeter != null && delimeter.length() > 0)
			nameDelimeter = delimeter;
	}

	public synchronized BuyDRMStreamNameMapFile getMapFile(File file)
	{
		// Keyed by absolute path, so different relative paths to one file share an entry. The
		// method is synchronized, so two callers never create two entries.
		String path = file.getAbsolutePath();
		BuyDRMStreamNameMapFile mapFile = mapFiles.get(path);
		if (mapFile == null)
		{
			mapFile = new BuyDRMStreamNameMapFile(file);
			mapFiles.put(path, mapFile);
		}
		return mapFile;
	}
}
