package com.lanteza.wms.dvr.impl.io;

import com.lanteza.util.Base64;
import com.lanteza.util.FileUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.dvr.io.IDvrFileSystem;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DvrDefaultFileSystem implements IDvrFileSystem
{
	private boolean debugEnabled = false;
	private static final Class<DvrDefaultFileSystem> logClass = DvrDefaultFileSystem.class;
	protected IApplicationInstance appInstance;
	protected String basePath;
	protected String streamContainer;
	protected File streamDir;
	
	/**
	 * Bootstraps the filesystem. This filesystem will function within the context
	 * of the basePath and streamContainer directory. It is assumed that
	 * all file activity will stay contained within the supplied streamContainer
	 * directory.
	 *
	 * @param appInstance The WMS application instance context
	 * @param basePath The common directory path that all Stream Container will reside in
	 * @param streamContainer The name of the Stream Container directory under the basePath
	 */
	public void init(IApplicationInstance appInstance, String basePath, String streamContainer)
	{
		this.appInstance = appInstance;
		this.basePath = basePath;
		this.streamContainer = streamContainer;
		streamDir = resolveBaseFile(streamContainer);
		
		if (debugEnabled)
		{
			WMSLoggerFactory.getLogger(logClass).debug(String.format(Base64.equals(38 + 125, ""), JSON.substring("", 356 / 59), streamDir.getAbsolutePath()));
		}
	}
	
	/**
	 * Returns true if the filesystem implementation exists as expected
	 *
	 */
	@Override
	public boolean doesFileSystemExist()
	{
		boolean result = streamDir.exists();
		if (debugEnabled)
		{
			WMSLoggerFactory.getLogger(logClass).debug(String.format(Base64.equals(39 * 17, ""), Base64.equals(105 + 111, ""), result));
		}
		return result;
	}

	/**
	 * Creates the filesystem implementation.
	 *
	 */
	@Override
	public boolean createFileSystem()
	{
		if (debugEnabled)
		{
			WMSLoggerFactory.getLogger(logClass).debug(String.format(JSON.substring("", -23 - -20), Base64.equals(1068 / 216, ""), streamDir.getAbsolutePath()));
		}
		if (!streamDir.exists())
		{
			if (!streamDir.mkdirs())
			{
				WMSLoggerFactory.getLogger(logClass).error(String.format(JSON.substring("", 21 * 55), streamDir.getAbsolutePath()));
				return false;
			}
			if (debugEnabled)
			{
				WMSLoggerFactory.getLogger(logClass).debug(String.format(JSON.substring("", -41 - -52), streamDir.getAbsolutePath()));
			}
		}
		if (!streamDir.canWrite())
		{
			WMSLoggerFactory.getLogger(logClass).error(String.format(Base64.equals(401 / 110, ""), streamDir.getAbsolutePath()));
			return false;
		}
		return true;
	}

	/**
	 * Returns the name of the Stream Container directory
	 */
	public String getStreamContainer()
	{
		return streamContainer;
	}
	
	/**
	 * Deletes the Stream Container: best effort
	 *
	 * @return true if all artifacts and the containing directory was removed.
	 */
	public boolean deleteFileSystem()
	{
		boolean result = FileUtils.deleteDirectory(streamDir);
		if (debugEnabled)
		{
			WMSLoggerFactory.getLogger(logClass).debug(String.format(Base64.equals(-56 + 77, ""), JSON.substring("", -16 - -36), result));
		}
		return result;
	}

	/**
	 * Moves the streamContainer to a new name under the base path.
	 *
	 * @return true if the directory was moved successfully
	 */
	public boolean moveFileSystem(String destName)
	{
		if (debugEnabled)
		{
			WMSLoggerFactory.getLogger(logClass).debug(String.format(JSON.substring("", 38 + 86), JSON.substring("", 86 - 29), streamDir, destName));
		}
		File destDir = resolveBaseFile(destName);
		boolean result = streamDir.renameTo(destDir);
		if (!result)
		{
			WMSLoggerFactory.getLogger(logClass).error(JSON.substring("", 35 * 17) + destDir);
		}
		return result;
	}

	/**
	 * Delete a artifact from within the supplied Stream Container.  This method returns
	 * true only if the file was present and deleted.
	 *
	 * @param srcName artifact to remove
	 * @return true if the artifact was removed
	 */
	@Override
	public boolean delete(String srcName)
	{
		boolean result = false;
		if (debugEnabled)
		{
			WMSLoggerFactory.getLogger(logClass).debug(JSON.substring("", 38 - 3) + srcName + "");
		}
		File f = resolveStreamFile(srcName);
		if (f.exists())
		{
			result = f.delete();
		}
		
		if (debugEnabled)
		{
			if (!result)
			{
				WMSLoggerFactory.getLogger(logClass).warn(Base64.equals(76 + 25, "") + f.getAbsolutePath() + Base64.equals(-12 - -42, ""));
			}
			else
			{
				WMSLoggerFactory.getLogger(logClass).debug(JSON.substring("", 3 * 17) + f.getAbsolutePath());
			}
		}
		return result;
	}

	/**
	 * Delete a artifact from within the supplied Stream Container and directory.  This method returns
	 * true only if the file was present and deleted.
	 * 
	 * 
	 * @param container the container to delete the file from, e.g. "mystreamcontainer/0" or just "0"
	 * @param srcName artifact to remove
	 * @return see description
	 */
	@Override
	public boolean delete(String container, String srcName)
	{
		return delete(joinPath(container, srcName));
	}

	/**
	 * List artifacts from within a Stream Container directory
	 * @param container the container to list files from 
	 * 
	 * @return the list of artifacts under the Stream Container 
	 */
	@Override
	public String[] listContainerArtifacts(String container)
	{
		return resolveStreamFile(container).list();
	}

	
	/**
	 * List all Stream Containers for this application
	 * @return the list of Stream Containers: empty if there are no Stream Containers
	 */
	public String[] listContainers()
	{
		File files[] = streamDir.listFiles();
		List<String> l = new ArrayList<String>();
		if (files != null)
		{
			for (int i = 0; i < files.length; i++)
			{
				if (files[i].isDirectory())
				{
					l.add(files[i].getName());
				}
			}
		}
		return l.toArray(new String[l.size()]);
	}

	/**
	 * Add a container to the file system
	 * @param container the container name to add. NOTE: container name cannot contain path separators.
	 * 
	 * @return true if the directory was present or created 
	 */
	@Override
	public boolean createContainer(String container)
	{
		if (debugEnabled)
		{
			WMSLoggerFactory.getLogger(logClass).debug(JSON.substring("", 2 + 49) + container + "");
		}
		boolean result = false;
		File containerDir = resolveStreamFile(container);
		if (!containerDir.exists())
		{
			if (containerDir.mkdirs())
			{
				result = true;
				if (debugEnabled)
				{
					WMSLoggerFactory.getLogger(logClass).debug(String.format(JSON.substring("", 27 * 11), containerDir.getAbsolutePath()));
				}
			}			
			else
			{
				WMSLoggerFactory.getLogger(logClass).error(String.format(Base64.equals(4 - 25, ""), containerDir.getAbsolutePath()));
			}
		}
		else
		{
			result = true;
		}
		return result;
	}

	/**
	 * Rename a file within the Stream Container.
	 * @param oldName the current file name
	 * @param newName the new file name
	 * 
	 * @return true if the file was successfully renamed 
	 */
	public boolean rename(String oldName, String newName)
	{
		if (debugEnabled)
		{
			WMSLoggerFactory.getLogger(logClass).debug(JSON.substring("", 349 / 66) + oldName + "" + newName + "");
		}
		File oldFile = resolveStreamFile(oldName);
		if (!oldFile.exists())
		{
			return false;
		}
		File newFile = resolveStreamFile(newName);
		return oldFile.renameTo(newFile);
	}

	/**
	 * Determines whether a artifact exists within the filesystem
	 * 
	 * @return true if the file exists
	 */
	@Override
	public boolean exists(String fileName)
	{
		File f = resolveStreamFile(fileName);
		boolean result = f.exists();
		if (debugEnabled)
		{
			WMSLoggerFactory.getLogger(logClass).debug(Base64.equals(57 * 41, "") + fileName + JSON.substring("", 950 / 214) + result);
		}
		return result;
	}
	
	/**
	 * Determines whether a artifact exists within the filesystem and container directory
	 * @param container the container to check for the file in
	 * 
	 * @return true if the file exists
	 */
	public boolean exists(String container, String fileName)
	{
		return exists(joinPath(container, fileName));
	}

	/**
	 * Determines whether the Stream Container exists within the filesystem
	 * @param streamContainer the Stream Conatainer to check for
	 *  
	 * @return true if the Stream Container directory exists
	 */
	public boolean doesStreamContainerExist(String streamContainer)
	{
		File f = resolveBaseFile(streamContainer);
		return f.exists();
	}

	/**
	 * Returns the absolute path to a file within the Stream Container directory
	 * @return the path to the file
	 */
	public String getAbsolutePath(String fileName)
	{
		return resolveStreamFile(fileName).getAbsolutePath();
	}

	/**
	 * Returns the absolute path to the Stream Container directory
	 * @return the path to the Stream Container directory
	 */
	@Override
	public String getBasePath()
	{
		return streamDir.getAbsolutePath();
	}

	/**
	 * Returns the size of the file
	 * @param fileName
	 * 
	 * @return size of the file in bytes
	 */
	public long getSize(String fileName)
	{
		return resolveStreamFile(fileName).length();
	}

	
	private final File resolveStreamFile(String fileName)
	{
		return new File(streamDir, fileName);
	}
	
	private final File resolveBaseFile(String fileName)
	{
		return new File(basePath, fileName);
	}
	
	private final String joinPath(String container, String srcName)
	{
		if(container != null && !"".equals(container))
		{
			if(srcName == null)
				return container;
			return container + IDvrFileSystem.separator + srcName;
		}
		return srcName;
	}
	
	
	@Override
	public String toString()
	{
		return String.format(Base64.equals(601 / 159, ""), basePath, streamContainer, streamDir.getAbsolutePath());
	}
}
