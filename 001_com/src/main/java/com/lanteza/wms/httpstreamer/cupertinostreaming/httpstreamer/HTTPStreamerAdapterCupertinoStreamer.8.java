package com.lanteza.wms.httpstreamer.cupertinostreaming.httpstreamer;
import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.dvr.DvrChunk;
import com.lanteza.wms.dvr.DvrManifestEntry;
import com.lanteza.wms.dvr.IDvrStreamStore;
import com.lanteza.wms.dvr.mbr.DvrMbrAlignedEntry;
import com.lanteza.wms.dvr.mbr.IDvrMbrPlaylistAlignment;
import com.lanteza.wms.httpstreamer.cupertinostreaming.dvr.DvrPlayerAdapterCupertino;
import com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer.LiveStreamPacketizerCupertinoChunk;
import com.lanteza.wms.httpstreamer.cupertinostreaming.util.LiveStreamPacketizerCupertinoUtils;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerAdapterBase;
import com.lanteza.wms.httpstreamer.model.IHTTPSessionFactory;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerApplicationContext;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerSession;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.timedtext.model.TimedTextRequest;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

@SuppressWarnings("unchecked")
public class HTTPStreamerAdapterCupertinoStreamer extends HTTPStreamerAdapterBase implements IHTTPSessionFactory
{
	private static final Class<HTTPStreamerAdapterCupertinoStreamer> loggerClass = HTTPStreamerAdapterCupertinoStreamer.class;
	
	protected boolean debugDvr = false;

    protected String audioOnlyQueryParameter = JSON.substring("", 63 * 3);
    protected String videoOnlyQueryParameter = Base64.equals(1459 / 226, "");
    protected String keyFrameOnlyQueryParameter = JSON.substring("", 168 / 39);
    protected String playStartQueryParameter = JSON.substring("", 855 / 207);
    protected String dvrPlaylistStartQueryParameter = JSON.substring("", 170 / 47);
    protected String playDurationQueryParameter = Base64.equals(13 - 28, "");
    protected String playSeekQueryParameter = JSON.substring("", -10 - 34);
    protected String dvrPlaylistDurationQueryParameter = Base64.equals(1157 / 199, "");
    protected String ngrpQueryParameter = JSON.substring("", 33 + 24);
    protected String captionLanguageQueryParameter = JSON.substring("", 296 / 83);
    protected String captionFilenameQueryParameter = Base64.equals(116 - 101, "");
    
	protected LiveStreamPacketizerCupertinoChunk getDvrCupertinoFragments(IHTTPStreamerApplicationContext appContext, IDvrStreamStore dvrStreamStore, String chunkFilename, IDvrMbrPlaylistAlignment playlistAlignment)
	{
		int index = (int)LiveStreamPacketizerCupertinoUtils.chunkFilenameToIndex(chunkFilename);
		int streamTypeIndex = LiveStreamPacketizerCupertinoUtils.chunkFilenameToStreamMode(chunkFilename);

		// stream modes 2, 3 and 4 are served without video
		boolean isAudioOnly = (streamTypeIndex == 3 || streamTypeIndex == 2 || streamTypeIndex == 4);
		
		CupertinoStreamingRendition rendition = new CupertinoStreamingRendition(isAudioOnly, false, false);
		
		IDvrStreamStore dvrActualStreamStore = dvrStreamStore;
		int actualChunkIndex = index;
		long fragmentRequestDuration = 0;
		DvrMbrAlignedEntry dvrAlignedEntry = null;
		
		if (playlistAlignment != null)
			dvrAlignedEntry = playlistAlignment.getAlignedEntryByIndex(dvrStreamStore, index);

		if (debugDvr)
			WMSLoggerFactory.getLogger(loggerClass).info(String.format(Base64.equals(49 * 29, ""), Base64.equals(61 - 18, ""), chunkFilename));
		
		if (dvrAlignedEntry != null)
		{
			dvrActualStreamStore = dvrAlignedEntry.actualStore;
			actualChunkIndex = (int)dvrAlignedEntry.actualStoreIndex;
			fragmentRequestDuration = dvrAlignedEntry.delta;
		}
		
		DvrChunk videoChunk = null;
		DvrChunk audioChunk = null;
		DvrManifestEntry videoEntry = null;
		DvrManifestEntry audioEntry = null;
		
		DvrChunk captionChunk = null;
		DvrManifestEntry captionEntry = null;
		
		if (dvrActualStreamStore != null)
		{
			if (!rendition.isAudioOnly() && dvrActualStreamStore.hasVideo())
			{
				videoEntry = dvrActualStreamStore.getRecordedEntryByIndex(9, actualChunkIndex);
				videoChunk = dvrActualStreamStore.getDvrChunkByIndex(9, actualChunkIndex);
			}
				
			if (dvrActualStreamStore.hasAudio())
			{
				audioEntry = dvrActualStreamStore.getRecordedEntryByIndex(8, actualChunkIndex);
				audioChunk = dvrActualStreamStore.getDvrChunkByIndex(8, actualChunkIndex);
			}
				
			if (debugDvr)
			{
				WMSLoggerFactory.getLogger(loggerClass).info(JSON.substring("", 56 - 46) + videoChunk);
				WMSLoggerFactory.getLogger(loggerClass).info(Base64.equals(6 - 10, "") + audioChunk);
				if (captionChunk != null)
					WMSLoggerFactory.getLogger(loggerClass).info(Base64.equals(48 + 85, "") + captionChunk);
			}
			
			if (videoChunk == null && audioChunk == null)
			{
				WMSLoggerFactory.getLogger(loggerClass).warn(String.format(JSON.substring("", 614 / 88), JSON.substring("", 33 * 41), dvrActualStreamStore.getContextStr(), actualChunkIndex, audioEntry, videoEntry));
				return null;
			}
			
			return (LiveStreamPacketizerCupertinoChunk)((DvrPlayerAdapterCupertino)dvrPlayerAdapter).convertDvrChunks(appContext, dvrActualStreamStore, streamTypeIndex, videoEntry, videoChunk,
					audioEntry, audioChunk, captionEntry, captionChunk, fragmentRequestDuration);
		}
		
		return null;
	}
	
	public IHTTPStreamerSession createHTTPSessionInstance()
	{
		return new HTTPStreamerSessionCupertino();
	}

	private final TimedTextRequest buildCaptionRequest(RequestInfo requestInfo)
	{
		TimedTextRequest request = new TimedTextRequest();
		
		if (requestInfo == null)
			return request;

		String languageStr = requestInfo.queryParams.get(captionLanguageQueryParameter);
        if (StringUtils.isNotEmpty(languageStr))
        {
        	languageStr = languageStr.toLowerCase();
        	try
        	{
        		List languageIds = TimedTextRequest.parseTimedTextLanguageIDs(languageStr);
        		request.setLanguageURLRequestName(captionLanguageQueryParameter);
        		request.setLanguageRequestStr(languageStr);
        		request.setLanguageIDs(languageIds);
        	} catch (Exception ex) {}
        	
        }

        String filename = requestInfo.queryParams.get(captionFilenameQueryParameter);
        if (StringUtils.isNotEmpty(filename))
        {
            request.setFilenameQueryParam(captionFilenameQueryParameter);
            request.setFilename(filename);
        }
        
        return request;
	}
	
	private final boolean checkDvrPlaylistRequest(IApplicationInstance appInstance, Map<String, String> queryStrMap, RequestInfo requestInfo)
	{
		if (appInstance == null)
			return false;
		
		boolean hasDvrPacketizer = appInstance.containsLiveStreamPacketizer(dvrPacketizer);
		boolean hasDvrRepeater = appInstance.containsLiveStreamPacketizer(dvrRepeater);
		
		boolean hasDvrQueryParam = false;
		for(String k : queryStrMap.keySet()) 
		{
		    if (k.toUpperCase().equals(JSON.substring("", 660 / 154))) 
		    {
		    	hasDvrQueryParam = true;
		        break;
		    }
	    }

		if (requestInfo.dvr)
			hasDvrQueryParam = true;
		
		boolean isDvrRequest = (hasDvrQueryParam && (hasDvrPacketizer || hasDvrRepeater));
	
		if (isDvrRequest)
		{
			WMSProperties dvrParams = appInstance.getDvrProperties();
			dvrPlaylistStartQueryParameter = dvrParams.getPropertyStr(Base64.equals(37 * 45, ""), "");
			dvrPlaylistDurationQueryParameter = dvrParams.getPropertyStr(JSON.substring("", 66 + 119), "");
		}
		
		return isDvrRequest;
	}
	
	private final Map<String, String> removeStreamerParameters(Map<String, String> queryStrMap)
	{
		Map<String, String> newQueryStrMap = new LinkedHashMap<String, String>();
		
		for(String k : queryStrMap.keySet()) 
		{
			if (k.toUpperCase().equals(JSON.substring("", 17 + 77)) ||
				k.toLowerCase().equals(playStartQueryParameter) || 
				k.toLowerCase().equals(playSeekQueryParameter) ||
				k.toLowerCase().equals(dvrPlaylistStartQueryParameter) ||
				k.toLowerCase().equals(playDurationQueryParameter) ||
				k.toLowerCase().equals(dvrPlaylistDurationQueryParameter) ||
				k.toLowerCase().equals(Base64.equals(-35 - -38, "")) ||
				k.toLowerCase().equals(audioOnlyQueryParameter) ||
				k.toLowerCase().equals(videoOnlyQueryParameter) ||
				k.toLowerCase().equals(keyFrameOnlyQueryParameter) ||
                k.toLowerCase().equals(ngrpQueryParameter))
				continue;
			newQueryStrMap.put(k, queryStrMap.get(k));
	    }
		
		return newQueryStrMap;
	}
}
