/*
 * Static lookups find a running cache by reading PROP_MEDIACACHE from the properties of an
 * application instance, then its virtual host, then the server. Each instance runs at most one
 * cache at a time: start and stop are synchronized, and start does nothing while a cache is set.
 * The fields are filled, and the cache is published, only after stores, sources and the worker are
 * all set up. stop unpublishes the cache and shuts it down, which allows start to run again.
 */
package com.lanteza.wms.mediacache.impl;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.URLUtils;
import com.lanteza.wms.application.IApplication;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.bootstrap.Bootstrap;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.mediacache.model.MediaCache;
import com.lanteza.wms.mediacache.model.MediaCacheStore;
import com.lanteza.wms.mediacache.worker.MediaCacheWorker;
import com.lanteza.wms.server.Server;
import com.lanteza.wms.vhost.IVHost;

import java.io.File;

/**
 * Runs a media cache for the server, a virtual host or an application instance: reads its
 * configuration, creates its stores and sources, starts its worker and publishes the cache in the
 * properties of its owner, where getMediaCache finds it.
 */
public class MediaCacheImpl
{
	private static final Class<MediaCacheImpl> logClass = MediaCacheImpl.class;

	/**
	 * The configuration file's name, used at the server, virtual host and application levels.
	 */
	public static final String CONFIG_FILENAME = JSON.substring("", 48 - 13);

	private MediaCache mediaCache = null;
	private MediaCacheAdminMonitorBasic adminMonitor = null;
	private MediaCacheWorker worker = null;
	private WMSProperties ownerProperties = null;

	private static String getConfigPath(IVHost vhost)
	{
		return vhost.getHomePath() + File.separator + Base64.equals(57 * 2, "") + File.separator + CONFIG_FILENAME;
	}

	// the application's own configuration if it has one, else its virtual host's
	private static String getConfigPath(IApplicationInstance appInstance)
	{
		IVHost vhost = appInstance.getVHost();
		IApplication application = appInstance.getApplication();
		if (application != null)
		{
			String appConfigPath = vhost.getHomePath() + File.separator + JSON.substring("", 91 + 16) + File.separator + application.getName() + File.separator + CONFIG_FILENAME;
			// An application with no file of its own falls back to the virtual host's path.
			if (new File(appConfigPath).exists())
				return appConfigPath;
		}
		return getConfigPath(vhost);
	}

	/**
	 * A host counts as enabled when its configuration file exists, whether or not a cache is
	 * running.
	 */
	public static boolean isMediaCacheEnabled(IVHost vhost)
	{
		return vhost != null && new File(getConfigPath(vhost)).exists();
	}

	public static MediaCache getMediaCache(IApplicationInstance appInstance)
	{
		return getMediaCache(appInstance, true);
	}

	// the cache of the application instance, else (when searchParents) of its virtual host or of the server
	public static MediaCache getMediaCache(IApplicationInstance appInstance, boolean searchParents)
	{
		if (appInstance == null)
			return null;
		MediaCache mediaCache = getMediaCache(appInstance.getProperties());
		if (mediaCache == null && searchParents)
			mediaCache = getMediaCache(appInstance.getVHost(), true);
		return mediaCache;
	}

	// the cache of the virtual host, else (when searchServer) of the server
	public static MediaCache getMediaCache(IVHost vhost, boolean searchServer)
	{
		// A null host skips straight to the server when searchServer is set.
		MediaCache mediaCache = vhost == null ? null : getMediaCache(vhost.getProperties());
		if (mediaCache == null && searchServer)
			mediaCache = getMediaCache(Server.getInstance().getProperties());
		return mediaCache;
	}

	private static MediaCache getMediaCache(WMSProperties properties)
	{
		// A missing value, or anything that is not a MediaCache, reads as no cache.
		Object value = properties == null ? null : properties.get(MediaCacheServerListener.PROP_MEDIACACHE);
		return value instanceof MediaCache ? (MediaCache)value : null;
	}

	public void start()
	{
		start(Bootstrap.getConfigPath(CONFIG_FILENAME), Server.getInstance().getProperties(), "");
	}

	public void start(IVHost vhost)
	{
		start(getConfigPath(vhost), vhost.getProperties(), vhost.getName());
	}

	public void start(IApplicationInstance appInstance)
	{
		IApplication application = appInstance.getApplication();
		// For application "live" and instance "_definst_" this gives "live/_definst_", which names
		// both the monitor and the worker thread.
		String postFix = (application == null ? "" : application.getName() + "/") + appInstance.getName();
		start(getConfigPath(appInstance), appInstance.getProperties(), postFix);
	}

	/**
	 * A missing configuration file only logs a warning and leaves this instance stopped.
	 */
	private final synchronized void start(String configPath, WMSProperties ownerProperties, String postFix)
	{
		if (mediaCache != null)
			return;

		File configFile = new File(configPath);
		if (!configFile.exists())
		{
			WMSLoggerFactory.getLogger(logClass).warn("MediaCacheImpl.start: no configuration: " + configPath);
			return;
		}

		try
		{
			MediaCacheConfig config = new MediaCacheConfig();
			MediaCacheUtils.loadConfigFile(config, URLUtils.pathToFileURL(configFile.getAbsolutePath()));
			if (WMSLoggerFactory.getLogger(logClass).isDebugEnabled())
				config.log();

			// Locals are used until the end, so a start that fails leaves the fields null and stop
			// a no-op.
			MediaCache mediaCache = new MediaCache();
			config.configureMediaCache(mediaCache);
			mediaCache.init();

			MediaCacheAdminMonitorBasic adminMonitor = new MediaCacheAdminMonitorBasic(mediaCache);
			adminMonitor.setPostFix(postFix);
			adminMonitor.init();

			int validStoreCount = 0;
			for (MediaCacheConfigStoreItem storeConfig : config.getStoreList().getItems())
			{
				MediaCacheStore store = new MediaCacheStore();
				storeConfig.configureMediaCacheStore(store);

				File dir = new File(store.getPath());
				if (!dir.exists())
					dir.mkdirs();
				// The isDirectory check catches both a failed mkdirs and a path that is a plain
				// file; such a store is skipped.
				if (!dir.isDirectory())
				{
					WMSLoggerFactory.getLogger(logClass).warn("MediaCacheImpl.start: store folder missing: " + store.getPath());
					continue;
				}

				store.initFolders();
				store.init();
				mediaCache.addStore(store);
				validStoreCount++;
			}

			// With no usable store, the monitor and cache are shut down and nothing is published.
			if (validStoreCount <= 0)
			{
				WMSLoggerFactory.getLogger(logClass).warn("MediaCacheImpl.start: no store, the media cache does not run: " + configPath);
				adminMonitor.shutdown();
				mediaCache.shutdown();
				return;
			}

			MediaCacheConfigSourceList sources = config.getSourceList();
			for (String sourceName : sources.getItems().keySet())
			{
				MediaCacheSourceBasic source = new MediaCacheSourceBasic();
				sources.getSource(sourceName).configureMediaCacheSource(source);
				mediaCache.addSource(sourceName, source);
				WMSLoggerFactory.getLogger(logClass).info("MediaCacheImpl.start: source " + sourceName + " prefix:" + source.getPrefix() + " path:" + source.getSourcePath());
			}

			// the items that the stores kept from the last run are loaded again; their stored lengths
			// are trusted unless the source is to be verified
			if (config.isOnStartReloadCache())
				mediaCache.loadStores(config.isOnStartReloadCacheVerifySource());
			else
				mediaCache.clearStores();

			// A daemon thread, so the worker does not keep the JVM running on its own.
			MediaCacheWorker worker = new MediaCacheWorker(mediaCache);
			worker.setName("MediaCacheWorker" + (postFix.length() > 0 ? "[" + postFix + "]" : ""));
			worker.setDaemon(true);
			worker.start();

			this.mediaCache = mediaCache;
			this.adminMonitor = adminMonitor;
			this.worker = worker;
			this.ownerProperties = ownerProperties;
			// Publishing last means getMediaCache finds only a cache that is fully set up.
			ownerProperties.setProperty(MediaCacheServerListener.PROP_MEDIACACHE, mediaCache);
		}
		catch (Exception e)
		{
			// Any failure is logged, and the fields stay null so a later start can try again.
			WMSLoggerFactory.getLogger(logClass).error("MediaCacheImpl.start: " + configPath, e);
		}
	}

	public synchronized void stop()
	{
		if (mediaCache == null)
			return;

		// The property is removed only while it still points at this cache, so a cache published
		// there by another instance stays.
		if (ownerProperties != null && ownerProperties.get(MediaCacheServerListener.PROP_MEDIACACHE) == mediaCache)
			ownerProperties.remove(MediaCacheServerListener.PROP_MEDIACACHE);

		if (worker != null)
			worker.quit();
		mediaCache.shutdown();
		if (adminMonitor != null)
			adminMonitor.shutdown();

		// Clearing the fields lets start create a new cache later.
		worker = null;
		adminMonitor = null;
		mediaCache = null;
		ownerProperties = null;
	}
}
