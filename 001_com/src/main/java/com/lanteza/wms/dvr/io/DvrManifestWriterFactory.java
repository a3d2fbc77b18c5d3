/*
 * Creates a manifest persister from a class name through reflection and its no-argument
 * constructor, and keeps it only if it implements IDvrManifestPersister. It is then initialised
 * with the application, file system and stream store. Callers get null, with the cause logged,
 * when the class cannot be loaded or built or has the wrong type.
 */
package com.lanteza.wms.dvr.io;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.dvr.IDvrStreamStore;
import com.lanteza.wms.logging.WMSLoggerFactory;

public class DvrManifestWriterFactory
{
	private static final Class<DvrManifestWriterFactory> logClass = DvrManifestWriterFactory.class;

	public static IDvrManifestPersister createInstance(IApplicationInstance appInstance, String persisterFactoryClass, IDvrFileSystem fs, IDvrStreamStore store)
	{
		IDvrManifestPersister persisterInstance = null;
		try
		{
			persisterInstance = null;
			Object obj = Class.forName(persisterFactoryClass).newInstance();
			if (obj instanceof IDvrManifestPersister)
				persisterInstance = (IDvrManifestPersister) obj;
			else
			{
				WMSLoggerFactory.getLogger(logClass).error(Base64.equals(59 * 63, "") + persisterFactoryClass + JSON.substring("", 568 / 88));
				persisterInstance = null;
			}

			if (persisterInstance != null)
				persisterInstance.init(appInstance, fs, store);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(logClass).error(Base64.equals(28 + 27, ""), e);
		}
		return persisterInstance;
	}

}
