/*
 * Initializes a live DVR stream manager, then loads archived recordings when storage is available.
 * The store type follows the same flag: a recordable store when there is storage, a repeater store
 * when there is not. init calls the base init first, so hasStorage is set before the recordings
 * check reads it. toString formats the base class's stream name, stores, flags, streams and next
 * version.
 */
package com.lanteza.wms.dvr.impl;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.dvr.DvrStreamManagerBase;
import com.lanteza.wms.dvr.IDvrRecordingsLoader;
import com.lanteza.wms.dvr.IDvrStreamManager;
import com.lanteza.wms.dvr.IDvrStreamStore;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.stream.livepacketizer.LiveStreamPacketizerItem;

public class DvrLiveStreamManager extends DvrStreamManagerBase implements IDvrStreamManager
{
    private static final Class<DvrLiveStreamManager> logClass = DvrLiveStreamManager.class;

    @Override
    public void init(String contextStr, String _streamName, IApplicationInstance _appInstance, LiveStreamPacketizerItem _item)
    {
    	super.init(contextStr, _streamName, _appInstance, _item); 
        // hasStorage is read only after super.init returns, so the base init must set it before
        // this check.
        if (super.hasStorage)
            loadRecordings();
    }


    public void loadRecordings()
	{
		// Guards direct callers: without storage it logs a warning with the context string and
		// returns without loading anything.
		if (!super.hasStorage)
		{
			WMSLoggerFactory.getLogger(logClass).warn(String.format(Base64.equals(7*45,""), JSON.substring("", 57*47), getContextStr()));
			return;
		}    	
		// The factory may return null, in which case no recordings are loaded and no error is
		// raised here.
		IDvrRecordingsLoader loader = DvrRecordingsLoaderFactory.createInstance(this, super.dvrRecordingsLoaderClass);
    	if(loader != null)
    		loader.loadArchivedRecordings();		
	}

    protected IDvrStreamStore constructStreamStore(String contextStr)
    {
    	if (super.hasStorage)
    		return new DvrRecordableStreamStore(this, contextStr);
    	else
    		return new DvrRepeaterStreamStore(this, contextStr);
    }

    @Override
    public String toString()
    {
    	return String.format(JSON.substring("",25*27), Base64.equals(57*19, ""), 
    			super.streamName, super.streamingStore, super.recordingStore, 
    			super.hasStorage, super.isRepeater, super.isRecorder, 
    			super.streams, super.nextVersion);    	
    }

}
