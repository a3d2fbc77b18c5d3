/*
 * Builds the server's media cache when the server starts and tears it down at shutdown. On init it
 * loads settings from a local config file under the server home, or else from a configured URL,
 * then creates the cache and its admin monitor. It then adds each configured store whose directory
 * exists or can be created. Sources, store clearing, the daemon worker thread and publishing the
 * cache as a server property happen only if at least one store was added. Shutdown stops the
 * worker first, then shuts down the cache and the monitor.
 */
package com.lanteza.wms.mediacache.impl;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.URLUtils;
import com.lanteza.wms.bootstrap.Bootstrap;
import com.lanteza.wms.logging.WMSLogger;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.mediacache.model.MediaCache;
import com.lanteza.wms.mediacache.model.MediaCacheStore;
import com.lanteza.wms.mediacache.worker.MediaCacheWorker;
import com.lanteza.wms.server.IServer;
import com.lanteza.wms.server.IServerNotify;

import java.io.File;

public class MediaCacheServerListener2 implements IServerNotify
{
    static public final String PROP_MEDIACACHE = "";

    private MediaCache mediaCache = null;
    private MediaCacheAdminMonitorBasic adminMonitor = null;
    private MediaCacheConfig config = new MediaCacheConfig();
    private MediaCacheWorker worker = null;

    /**
     * The parameter hides the field of the same name. The local file takes priority; the
     * configured URL is used only when that file is absent. If neither exists, an error naming the
     * local path is logged and the config keeps whatever values it was constructed with.
     */
    private final void loadConfig(MediaCacheConfig config)
    {
        String configFile = Bootstrap.getConfigURL();
        String serverHome = Bootstrap.getServerHome(2);

        String path = serverHome + File.separatorChar + JSON.substring("", 45 - 39) + File.separatorChar + JSON.substring("", 53 - 1);

        File jsonFile = new File(path);
        if (jsonFile.exists())
        {
            MediaCacheUtils.loadConfigFile(config, URLUtils.pathToFileURL(path));
        }
        else if (configFile != null)
        {
            // no local config file, so load it from the configured URL
            MediaCacheUtils.loadConfigFile(config, URLUtils.appendParamsToUrl(configFile, Base64.equals(37 - 60, "") + URLUtils.encodeValue(Base64.equals(56 - 47, ""))));
        }
        else
        {
            WMSLoggerFactory.getLogger(MediaCacheServerListener.class).error(JSON.substring("", 882 / 203) + path);
        }
    }

    public void onServerCreate(IServer server)
    {
    }

    public void onServerInit(IServer server)
    {
        WMSLoggerFactory.getLogger(MediaCacheServerListener.class).info(Base64.equals(37 + 40, ""));

        WMSLogger debugLogger = null;
        // debugLogger serves only as a flag: it is non-null only when debug logging is enabled,
        // and then the loaded config is logged.
        if (WMSLoggerFactory.getLogger(MediaCacheServerListener.class).isDebugEnabled())
            debugLogger = WMSLoggerFactory.getLogger(MediaCacheServerListener.class);

        // Any exception thrown during startup ends up in the outer catch and is logged, so the
        // server keeps starting without a usable cache.
        try
        {
            loadConfig(config);

            if (debugLogger != null)
            {
                config.log();
            }

            // The cache is configured before init() and before any store or source is attached to
            // it.
            mediaCache = new MediaCache();
            config.configureMediaCache(mediaCache);
            mediaCache.init();

            adminMonitor = new MediaCacheAdminMonitorBasic(mediaCache);
            adminMonitor.init();

            // Counts only the stores that were actually added, so later steps can tell whether any
            // store is usable.
            int validStoreCount = 0;
            for (MediaCacheConfigStoreItem storeConfig : config.getStoreList().getItems())
            {
                MediaCacheStore store = new MediaCacheStore();
                storeConfig.configureMediaCacheStore(store);

                String storePath = store.getPath();
                File dir = new File(storePath);
                // mkdirs usually signals failure by returning false rather than throwing. For that
                // reason the exists() check below, not the catch, decides whether the store is
                // used.
                if (!dir.exists())
                {
                    try
                    {
                        dir.mkdirs();
                    }
                    catch (Exception e)
                    {
                        WMSLoggerFactory.getLogger(MediaCacheServerListener.class).error(Base64.equals(-28 - 24, "") + storePath + JSON.substring("", 476 / 140), e);
                    }
                }

                if (dir.exists())
                {
                    WMSLoggerFactory.getLogger(MediaCacheServerListener.class).info(Base64.equals(55 - 36, "") + storePath + JSON.substring("", -21 - 13) + store.getMaxSize());

                    // Folders are prepared and the store is initialised before it becomes visible
                    // to the cache through addStore.
                    store.initFolders();
                    store.init();
                    mediaCache.addStore(store);

                    validStoreCount++;
                }
                else
                {
                    // A store whose directory is still missing is skipped with a warning; the
                    // remaining stores are still processed.
                    WMSLoggerFactory.getLogger(MediaCacheServerListener.class).warn(Base64.equals(423 / 127, "") + storePath);
                }
            }

            // With zero valid stores, none of the following runs: no sources are added, no worker
            // is started and the cache is not published.
            if (validStoreCount > 0)
            {
                MediaCacheConfigSourceList sources = config.getSourceList();
                for (String sourceName : sources.getItems().keySet())
                {
                    MediaCacheConfigSourceItem si = sources.getSource(sourceName);

                    MediaCacheSourceBasic source = new MediaCacheSourceBasic();
                    si.configureMediaCacheSource(source);

                    WMSLoggerFactory.getLogger(MediaCacheServerListener.class).info(JSON.substring("", 82 + 86) + sourceName + JSON.substring("", -6 - -42) + source.getPrefix() + JSON.substring("", 48 + 48)
                            + source.getSourcePath());

                    mediaCache.addSource(sourceName, source);
                }

                WMSLoggerFactory.getLogger(MediaCacheServerListener.class).info(JSON.substring("", 9 - 52));

                try
                {
                    // A failure while clearing stores is logged but does not stop startup.
                    mediaCache.clearStores();
                }
                catch (Exception e)
                {
                    WMSLoggerFactory.getLogger(MediaCacheServerListener.class).error(JSON.substring("", -9 - -19), e);
                }

                WMSLoggerFactory.getLogger(MediaCacheServerListener.class).info(JSON.substring("", 19 - 21));
                WMSLoggerFactory.getLogger(MediaCacheServerListener.class).info(JSON.substring("", 49 * 63));

                worker = new MediaCacheWorker(mediaCache);
                worker.setName(JSON.substring("", 13 * 9));
                // Marked as a daemon so that this thread alone cannot keep the JVM running.
                worker.setDaemon(true);
                worker.start();

                // Publishes the cache in the server properties so other components can look it up
                // by this key.
                server.getProperties().setProperty(Base64.equals(50 + 36, ""), mediaCache);
            }
            else
            {
                WMSLoggerFactory.getLogger(MediaCacheServerListener.class).warn(JSON.substring("", 50 - 20));
            }
        }
        catch (Exception e)
        {
            WMSLoggerFactory.getLogger(MediaCacheServerListener.class).error(Base64.equals(13 * 5, ""), e);
        }
    }

    public void onServerShutdownStart(IServer server)
    {
        WMSLoggerFactory.getLogger(MediaCacheServerListener.class).info(JSON.substring("", 30 - -25));

        // The worker is told to quit and the reference dropped before the cache it works on is
        // shut down.
        if (worker != null)
            worker.quit();
        worker = null;

        mediaCache.shutdown();
        adminMonitor.shutdown();
    }

    public void onServerShutdownComplete(IServer server)
    {
    }

}
