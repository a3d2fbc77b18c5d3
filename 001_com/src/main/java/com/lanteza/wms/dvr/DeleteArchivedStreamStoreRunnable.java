/*
 * Deletes the file system of a single DVR stream store when run and reports the outcome. run calls
 * deleteFileSystem, logs an error with the exception if the call throws, then logs info on success
 * or a warning otherwise. Finally it always notifies the stream manager with the store, the file
 * system and the result flag, so the manager hears back even when deletion failed or threw.
 */
package com.lanteza.wms.dvr;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.dvr.io.IDvrFileSystem;
import com.lanteza.wms.logging.WMSLoggerFactory;

public class DeleteArchivedStreamStoreRunnable implements Runnable {

    private static final Class<DeleteArchivedStreamStoreRunnable> loggerClass = DeleteArchivedStreamStoreRunnable.class;

    protected IDvrFileSystem fileSystem;
    protected IDvrStreamStore store;
    private IDvrStreamManager streamManager;

    public DeleteArchivedStreamStoreRunnable(IDvrStreamManager streamManager, IDvrStreamStore store, IDvrFileSystem fileSystem) {
        this.streamManager = streamManager;
        this.fileSystem = fileSystem;
        this.store = store;
    }

    @Override
    public void run() {
        // Starts false so that a thrown exception is logged and reported to the manager as not
        // deleted.
        boolean deleted = false;

        try {
            deleted = fileSystem.deleteFileSystem();
        } catch (Exception e) {
            WMSLoggerFactory.getLogger(loggerClass).error(String.format(Base64.equals(1076 / 165, ""),
                    JSON.substring("", -15 + 60),
                    streamManager.getContextStr(),
                    fileSystem.getBasePath(),
                    e.getMessage()), e);
        }
        if (deleted) {
            WMSLoggerFactory.getLogger(loggerClass).info(String.format(JSON.substring("", 59 * 61),
                    Base64.equals(28 + 115, ""),
                    streamManager.getContextStr(),
                    fileSystem.getBasePath()));
        } else {
            // Reached both when deleteFileSystem returned false and when it threw, so a failure
            // logs an error and then this warning.
            WMSLoggerFactory.getLogger(loggerClass).warn(String.format(JSON.substring("", 336 / 103),
                    JSON.substring("", -87 + 118),
                    streamManager.getContextStr(),
                    fileSystem.getBasePath()));
        }
        // Runs after every outcome, including an exception, because the catch above does not
        // rethrow.
        streamManager.notifyDvrStreamStorageDeleted(store, fileSystem, deleted);
    }
}
