/*
 * Contract for the storage behind DVR stores: a base path that holds named stream containers, each
 * listing its artifacts. It offers existence checks, creation, deletion, moves and renames, each
 * reporting success as a boolean.
 */
package com.lanteza.wms.dvr.io;

import com.lanteza.wms.application.IApplicationInstance;

public interface IDvrFileSystem
{
	public static final String separator = "/";

	public void init(IApplicationInstance appInstance, String basePath, String streamContainer);
	public boolean doesFileSystemExist();
	public boolean createFileSystem();
	public boolean deleteFileSystem();
	public boolean moveFileSystem(String destName);
	public String getStreamContainer();
	public boolean doesStreamContainerExist(String streamContainer);
	public String[] listContainers();
	public String[] listContainerArtifacts(String container);
	public boolean createContainer(String container);
	public boolean delete(String srcName);
	public boolean delete(String container, String srcName);
	public boolean rename(String oldName, String newName);
	public boolean exists(String fileName);
	public boolean exists(String container, String fileName);
	/**
	 * The default chunk and text readers and writers open files only through the path this
	 * returns.
	 */
	public String getAbsolutePath(String fileName);
	public String getBasePath();
	public long getSize(String fileName);
}
