/*
 * Creates a DVR file system from a class name through reflection, using its no-argument
 * constructor, and keeps it only if it implements IDvrFileSystem. The kept instance is initialised
 * with the application, resource and parameter string before it is returned; a wrong type or a
 * failed lookup is logged and gives null.
 */
package com.lanteza.wms.dvr.io;

import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.logging.WMSLoggerFactory;

public class DvrFileSystemFactory
{
	private static final Class<DvrFileSystemFactory> logClass = DvrFileSystemFactory.class;

	public static IDvrFileSystem createInstance(IApplicationInstance appInstance, String fsFactoryClass, String resource, String fsParams)
	{
		IDvrFileSystem fileSysInstance = null;
		try
		{
			fileSysInstance = null;
			Object obj = Class.forName(fsFactoryClass).newInstance();
			if (obj instanceof IDvrFileSystem)
				fileSysInstance = (IDvrFileSystem)obj;
			else
			{
				WMSLoggerFactory.getLogger(logClass).error(JSON.substring("", 37 - -18) + fsFactoryClass + JSON.substring("", 43 * 39));
				fileSysInstance = null;
			}

			if (fileSysInstance != null)
				fileSysInstance.init(appInstance, resource, fsParams);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(logClass).error(JSON.substring("", 722 / 117), e);
		}
		return fileSysInstance;
	}

}
