/*
 * Tracks one MPEG-DASH client session and the stream indexes it has opened. The indexes are kept
 * in a map keyed by stream name and guarded by locking on the map. VOD indexes are built once per
 * stream and reused, while live indexes are rebuilt on every getIndexLive call. The logLiveChunk
 * and logVODChunk methods move the session's stream position as chunks are served, and the VOD
 * path also logs a seek when chunks arrive out of sequence. shutdown closes all indexes before the
 * base shutdown and writes a disconnect log entry for validated sessions.
 */
package com.lanteza.wms.httpstreamer.mpegdashstreaming.httpstreamer;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerSessionBase;
import com.lanteza.wms.httpstreamer.model.IHTTPSessionNotify;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerApplicationContext;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerSession;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.file.HTTPStreamerMPEGDashIndex;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.file.HTTPStreamerMPEGDashLiveIndex;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.file.IHTTPStreamerMPEGDashIndex;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.livestreampacketizer.MPEGDashDashChunk;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.module.ModuleCore;
import com.lanteza.wms.timedtext.model.TimedTextRequest;
import com.lanteza.wms.transcoder.vod.TranscoderVODSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HTTPStreamerSessionMPEGDash extends HTTPStreamerSessionBase implements IHTTPSessionNotify
{
	/**
	 * Map from stream name to index; every read and write synchronizes on the map itself.
	 */
	private Map<String, IHTTPStreamerMPEGDashIndex> indexes = new HashMap<String, IHTTPStreamerMPEGDashIndex>();
	/**
	 * Index of the last VOD chunk logged; -1 means no chunk has been logged yet, so the first
	 * chunk never counts as a seek.
	 */
	private long lastChunkIndex = -1;
	
	public HTTPStreamerSessionMPEGDash()
	{
		super();
		this.connectionHolder.setConnectionType(6);
		this.setSessionProtocol(4);
	}

	private final void closeIndexes()
	{
		// The entries are copied and the map cleared while the lock is held, then closed after it
		// is released, so slow close calls don't block other threads using the map.
		List<IHTTPStreamerMPEGDashIndex> idxToClose = new ArrayList<IHTTPStreamerMPEGDashIndex>();
		synchronized(this.indexes)
		{
			idxToClose.addAll(this.indexes.values());
			this.indexes.clear();
		}
		
		for(IHTTPStreamerMPEGDashIndex idx : idxToClose)
		{
			idx.close();
		}
		
		return;		
	}	

	@Override
	public void shutdown()
	{
		this.closeIndexes();
		super.shutdown();
		
		// Only validated sessions write the disconnect entry; the global log values are set just
		// for that entry and cleared right after.
		if (this.isValidated())
		{
			this.updateLoggingValues();
			WMSLoggerFactory.getLoggerObj(this.getAppInstance()).info(null, null, JSON.substring("", 39 * 33), "disconnect", 200, this.getSessionId());
			this.clearLoggingValues();
		}
	}
	
	public boolean containsIndex(String streamName)
	{
		synchronized(this.indexes)
		{
			return this.indexes.containsKey(streamName);
		}
	}
	
	/**
	 * Creates, opens and indexes a new live index for one stream, and returns it, or null when
	 * indexing reports that the stream has no index. Being static, it does not touch any session's
	 * map; getIndexLive stores the result.
	 */
	public static IHTTPStreamerMPEGDashIndex createIndexLive(IHTTPStreamerApplicationContext appContext, IHTTPStreamerSession httpSession, String vhost, String appInstanceName, String streamName)
	{
		IHTTPStreamerMPEGDashIndex idx = null;
		
		boolean indexExists = true;
		try
		{
			idx = new HTTPStreamerMPEGDashLiveIndex();
			idx.init(appContext, httpSession, vhost, appInstanceName, streamName,  0, -1,  0, null, null);
			idx.open();
			
			// indexFile's result decides whether the index is kept; the check that follows can
			// still turn a false result into true.
			indexExists = idx.indexFile(httpSession, streamName);
			
			// a live chunk source counts as indexed once it has streams
			int numStreams = idx.getNumStreams();			
			// For an application instance whose media-reader content type is 2, a live source with
			// at least one stream counts as indexed even though indexFile returned false.
			if (indexExists==false && httpSession.getAppInstance().getMediaReaderContentType(appInstanceName)==2)
			{
				if (numStreams > 0)
				{
					indexExists = true;
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(HTTPStreamerAdapterMPEGDashStreamer.class).warn(Base64.equals(28 - 7, ""), e);
		}
		
		// A failed index is closed and any error from closing is ignored, so the caller only sees
		// a null result.
		if (!indexExists)
		{
			try
			{
				if (idx != null)
				{
					idx.close();
				}
			}
			catch(Exception e1) {}
			idx = null;
		}
		
		return idx;
	}
	
	/**
	 * The old map entry is always removed first, so after a failed rebuild the stream has no entry
	 * at all. The whole build runs under the map lock, so concurrent calls on one session take
	 * turns.
	 */
	public IHTTPStreamerMPEGDashIndex getIndexLive(IHTTPStreamerApplicationContext appContext, IHTTPStreamerSession httpSession, String vhost, String appInstanceName, String streamName)
	{
		IHTTPStreamerMPEGDashIndex idx = null;
		
		synchronized(this.indexes)
		{
			// live indexes are always rebuilt
			this.indexes.remove(streamName);

			idx = createIndexLive(appContext, httpSession, vhost, appInstanceName, streamName);
			if (idx != null)
			{
				this.indexes.put(streamName, idx);
			}			
		}
		
		return idx;
	}
	
	/**
	 * Returns the cached index for the stream when there is one. In that case playStart,
	 * playDuration, playSeek, the timed-text request and vodTranscodeNGRP are ignored, because
	 * they only shape the index when it is first built.
	 */
	public IHTTPStreamerMPEGDashIndex getIndex(IHTTPStreamerApplicationContext appContext, IHTTPStreamerSession httpSession, String vhost, String appInstanceName, String streamName, long playStart, long playDuration, long playSeek, TimedTextRequest timedTextRequest, String vodTranscodeNGRP)
	{
		IHTTPStreamerMPEGDashIndex idx = null;
		
		synchronized(this.indexes)
		{
			idx = this.indexes.get(streamName);
			if (idx == null)
			{
				boolean indexExists = false;
				try
				{
					idx = new HTTPStreamerMPEGDashIndex();
					idx.init(appContext, httpSession, vhost, appInstanceName, streamName,  playStart, playDuration, playSeek, timedTextRequest, vodTranscodeNGRP);
					idx.open();
					
					indexExists = idx.indexFile(httpSession, streamName);
					// Only an index that reports success is cached; the transcoder VOD session, if
					// the HTTP session has one, is indexed before the new index is stored.
					if (indexExists)
					{
						TranscoderVODSession tcVODSession = httpSession.getTranscoderVODSession();
						if (tcVODSession != null)
						{
							tcVODSession.index(appContext, vodTranscodeNGRP);
						}
						this.indexes.put(streamName, idx);
					}
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(HTTPStreamerAdapterMPEGDashStreamer.class).warn(Base64.equals(1046 / 177, ""), e);
				}
				
				// When indexing fails or throws, the partly opened index is closed quietly and
				// null is returned, so the next call tries again.
				if (!indexExists)
				{
					try
					{
						if (idx != null)
						{
							idx.close();
						}
					}
					catch(Exception e1) {}
					idx = null;
				}
			}
		}
		
		return idx;
	}

	@Override
	public void updateLoggingValues()
	{
		super.updateLoggingValues();
		
		// Adds a protocol label to the global log values after the base class has set its own.
		WMSLoggerFactory.putGlobalLogValue(JSON.substring("", 542 / 148), "http (mpegdash)");
	}
	
	@Override
	public void clearLoggingValues()
	{
		super.clearLoggingValues();
	}
	
	/**
	 * A live chunk moves the position to its end; for example timecode 10000 with duration 2000
	 * gives 12000.
	 */
	public void logLiveChunk(MPEGDashDashChunk chunk)
	{
		if (chunk != null)
		{
			synchronized(lock)
			{
				setStreamPosition(chunk.getTimecode() + chunk.getDuration());
			}
		}
	}	

	/**
	 * A chunk whose index is not one past the last one is treated as a seek. Example: last index
	 * 4, new chunk 7 at timecode 28000 with duration 4000 first sets the position to 28000 and
	 * logs "seek", then sets it to 32000.
	 */
	public void logVODChunk(MPEGDashDashChunk chunk)
	{
		if (chunk != null)
		{
			synchronized(lock)
			{
				long chunkIndex = chunk.getChunkIndex();
				long timecode = chunk.getTimecode();
				long duration = chunk.getDuration();
				if (lastChunkIndex >= 0)
				{
					if (chunkIndex != lastChunkIndex+1)
					{
						setStreamPosition(timecode);
						WMSLoggerFactory.getLogger(ModuleCore.class).info(null, stream, Base64.equals(11 * 39, ""), "seek", 200, stream.getName());
					}
				}
				
				lastChunkIndex = chunkIndex;
				setStreamPosition(timecode + duration);				
			}
		}
	}

	public void indexTranscoderVOD(IHTTPStreamerApplicationContext appContext, String vodTranscodeNGRP)
	{
	}
	
	/**
	 * The cast assumes the session passed in is an MPEG-DASH session; any other type throws
	 * ClassCastException.
	 */
	public void notifyHTTPSessionCreate(IApplicationInstance appInstance, IHTTPStreamerSession httpSession)
	{
		appInstance.getModFunctions().onHTTPMPEGDashStreamingSessionCreate((HTTPStreamerSessionMPEGDash)httpSession);
	}

	public void notifyHTTPSessionDestroy(IApplicationInstance appInstance, IHTTPStreamerSession httpSession)
	{
		appInstance.getModFunctions().onHTTPMPEGDashStreamingSessionDestroy((HTTPStreamerSessionMPEGDash)httpSession);
	}

}
