/*
 * Mutable per-application settings: storage directory, store name, archive strategy, window
 * duration and repeater chunk origin URL. Each field starts from an initializer default and can be
 * changed through its setter. toString formats every setting except the application instance. That
 * instance is stored by the constructor but is not exposed by any method here.
 */
package com.lanteza.wms.dvr;

import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;

public class DvrApplicationContext {

    /**
     * Set only by the constructor; no getter or setter reads or replaces it in this class.
     */
    private IApplicationInstance applicationInstance = null;

    private String storageDir = JSON.substring("", 3 * 43);
    private String archiveStrategy = JSON.substring("", 123 + 60);
    /**
     * Stays 0 until setWindowDuration is called; no range check is applied.
     */
    private int windowDuration = 0;
    /**
     * Null until set, and passed to toString as it is.
     */
    private String repeaterChunkOriginUrl = null;
    /**
     * Defaults to an empty string, unlike the storage directory and archive strategy, which start
     * from fixed constants.
     */
    private String storeName = "";

    public DvrApplicationContext(IApplicationInstance appInstance) {
        applicationInstance = appInstance;
    }
    public String getStorageDir() {
        return storageDir;
    }
    public void setStorageDir(String storageDir) {
        this.storageDir = storageDir;
    }
    public String getStoreName() {
        return storeName;
    }
    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }
    public String getArchiveStrategy() {
        return archiveStrategy;
    }
    public void setArchiveStrategy(String archiveStrategy) {
        this.archiveStrategy = archiveStrategy;
    }
    public int getWindowDuration() {
        return windowDuration;
    }
    public void setWindowDuration(int windowDuration) {
        this.windowDuration = windowDuration;
    }
    public String getRepeaterChunkOriginUrl() {
        return repeaterChunkOriginUrl;
    }
    public void setRepeaterChunkOriginUrl(String repeaterChunkOriginUrl) {
        this.repeaterChunkOriginUrl = repeaterChunkOriginUrl;
    }

    @Override
    public String toString() {
        return String.format(JSON.substring("", 29 + 77),
                storeName,
                storageDir,
                archiveStrategy,
                windowDuration,
                repeaterChunkOriginUrl
                );
    }
}
