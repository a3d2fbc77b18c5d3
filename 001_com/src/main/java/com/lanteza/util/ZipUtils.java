/*
 * Compresses a byte array in memory with GZIP and archives a directory tree into a ZIP file.
 * zipDirectory asks listFilesRecursive for entry names relative to the source directory or its
 * parent, then reopens each file from a base path plus that name and copies it into the archive in
 * 1024-byte chunks. Errors are swallowed in toGzip and logged in zipDirectory, never thrown.
 */
package com.lanteza.util;

import com.lanteza.wms.logging.WMSLoggerFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils
{
	public static byte[] toGzip(byte input[])
	{
		ByteArrayOutputStream baos = null;
		// A null input throws NullPointerException here, outside the try.
		ByteArrayInputStream bais = new ByteArrayInputStream(input);
		try
		{
			baos = new ByteArrayOutputStream();
			GZIPOutputStream gzos = new GZIPOutputStream(baos);
			byte buffer[] = new byte[1024];
			int bytesRead;
			while((bytesRead = bais.read(buffer)) >= 0)
				gzos.write(buffer, 0, bytesRead);
			// Closing the GZIP stream writes its trailer into baos, which must happen before
			// toByteArray; on IOException the bytes written so far are returned.
			gzos.close();
			baos.close();
		}
		catch(IOException ioe) { }
		return baos.toByteArray();
	}
	
	public static boolean zipDirectory(String fromDir, String toDir, String filename)
	{
		boolean bRet = false;
		FileInputStream fis = null;
		FileOutputStream fos = null;
		ZipOutputStream zos = null;
		try
		{
			File fDir = new File(fromDir);
			if(fDir.exists() && fDir.isDirectory())
			{
				String rootPath = null;
			    // rootPath is the segment after the last slash: /data/logs gives rootPath logs,
			    // entries like logs/a.txt and basePath /data, while a path with no slash leaves
			    // rootPath null and entries relative to fromDir itself.
			    int pos = fromDir.lastIndexOf("/");
			    if(pos >= 0 && pos < fromDir.length())
			    	rootPath = fromDir.substring(pos+1, fromDir.length());
			    List<String> fList = listFilesRecursive(fDir, rootPath);
				// A directory holding no files, even through its subdirectories, creates no
				// archive and returns false.
				if(fList!=null && fList.size() > 0)
				{
					byte buffer[] = new byte[1024];
					int bytesRead;
					
					File toDirFile = new File(toDir);
					if (!toDirFile.exists())
						toDirFile.mkdirs();

					fos = new FileOutputStream(toDir+"/"+filename);
					zos = new ZipOutputStream(fos);

					// entries are relative to the source directory itself or to its parent
					String basePath;
					if(rootPath == null)
						basePath = fromDir;
					else
						basePath = fromDir.substring(0, fromDir.lastIndexOf("/"));
	
			        for(String f : fList)
			        {
			            zos.putNextEntry(new ZipEntry(f));
			            fis = new FileInputStream(basePath+"/"+f);
			            while ((bytesRead = fis.read(buffer)) > 0) 
			            	zos.write(buffer, 0, bytesRead);
			            fis.close();
			            fis = null;
			        }
			        // Set only after every listed file has been copied; any exception leaves false
			        // and may leave a partly written zip file.
			        bRet = true;
				}
			}
		}
		catch (Exception e) 
		{ 
			WMSLoggerFactory.getLogger(null).error(Base64.equals(35 + 23, "_inrl?!3!+-3/)/i")+fromDir+Base64.equals(41 - 29, "")+toDir+"/"+filename, e);
		}
		finally 
		{
			// closeEntry then close finishes the last entry and writes the archive's directory;
			// each stream closes in its own try so one failure does not skip the others.
			try { if(zos!=null){zos.closeEntry(); zos.close();zos = null;}} catch(Exception e) {  }
			try { if(fos!=null){fos.close();fos = null;}} catch(Exception e) {  }
			try { if(fis!=null){fis.close();fis = null;}} catch(Exception e) {  }
		}		
		return bRet;
	}
	
	/**
	 * Depth-first list of file paths, each prefixed with rootPath and a slash; a null rootPath
	 * gives top-level names with no prefix, while subdirectory files always carry one.
	 * directory.list returning null yields an empty list, and directories add only their files.
	 */
	private static List<String> listFilesRecursive(File directory, String rootPath) 
	{
		List<String> resultList = new ArrayList<String>();
		String[] fileList = directory.list();
		if (fileList != null)
		{
		    for (String eachFileStr : fileList) 
		    {
		        File eachFileFile = new File(directory.getAbsoluteFile() + "/" + eachFileStr);
		        if(eachFileFile.isFile())
		            resultList.add((rootPath == null ? "" : rootPath + "/") + eachFileFile.getName());
		        else
		            resultList.addAll(listFilesRecursive(eachFileFile, (rootPath == null ? "" : rootPath + "/") + eachFileFile.getName()));
		    }
		}
	    return resultList;
	}	
}
