/*
 * Receives DVR repeater traffic that arrives as the video track of a live stream and turns it into
 * calls on the DVR stream manager for the same stream. init resolves the stream name and
 * packetizer name. addVideoData then collects incoming bytes into fixed-size blocks; each complete
 * block is checked for encryption, deserialized into a DvrRepeaterHolder and dispatched by its
 * repeater type. Audio and data tracks are only counted, never stored. A pending-reset flag, set
 * at creation and by close, makes the next video call drop partial data and recreate the live
 * packetizer as a repeater edge before that block is processed.
 */
package com.lanteza.wms.httpstreamer.dvrrepeater;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.StringUtils;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.dvr.DvrManifestEntryRangeGroup;
import com.lanteza.wms.dvr.DvrStreamManagerBase;
import com.lanteza.wms.dvr.DvrStreamManagerUtils;
import com.lanteza.wms.dvr.IDvrStreamManager;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.mediacaster.MediaCasterItem;
import com.lanteza.wms.mediacaster.wowza.LiveMediaStreamURL;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.stream.live.NullLiveReceiver;
import com.lanteza.wms.stream.livepacketizer.ILiveStreamPacketizer;

public class DvrLiveRepeaterReceiver extends NullLiveReceiver
{	
	@SuppressWarnings("rawtypes")
	private static final Class CLASS = DvrLiveRepeaterReceiver.class;
	
	/**
	 * Set in init from a boolean DVR property, keeping false as the default; it gates the
	 * per-message info logging.
	 */
	private boolean debugLogging = false;
	private IMediaStream mediaStream = null;
	private byte[] videoBuffer = null;
	private String streamName = null;
	private String liveStreamPacketizer = null;
	private IApplicationInstance appInstance = null;
	/**
	 * Starts true, so the very first video block also triggers recreatePacketizer; read and
	 * written only under lock.
	 */
	private boolean resetPending = true;
	/**
	 * One-shot flag, so the missing-secret error is logged for the first encrypted block only, not
	 * for every block after it.
	 */
	private boolean logEncryptionError = true;
	/**
	 * Guards resetPending, videoBuffer and videoLevel, which are shared by internalResetStream and
	 * the video methods.
	 */
	private Object lock = new Object();
	
	public DvrLiveRepeaterReceiver()
	{
	}

	/**
	 * Captures the stream, its application instance and its packetizer name, and works out the
	 * stream name the DVR manager is keyed by. It must run before any add*Data call, since those
	 * use appInstance and streamName.
	 */
	@Override
	public void init(IMediaStream stream)
	{
		super.init(stream);
		
		mediaStream=stream;
		appInstance = mediaStream.getStreams().getAppInstance();
		debugLogging = appInstance.getDvrProperties().getPropertyBoolean(Base64.equals(161 / 36, ""),debugLogging);

		streamName = mediaStream.getName();
		// Only the name part of the caster id string is kept; that name is used as is unless it
		// contains a marker, in which case it is decoded as a live stream URL.
		String origStreamName = MediaCasterItem.parseIdString(streamName).getName();

		if (origStreamName.indexOf(JSON.substring("", 1355 / 247)) >= 0)
		{
			String streamNameUrl = LiveMediaStreamURL.decodeURLToStreamName(origStreamName);
			
			// A null decode leaves streamName as the full name read from the stream, not the
			// parsed one.
			if (streamNameUrl != null)
				streamName = streamNameUrl;
		}
		else
			streamName = origStreamName;
		
		liveStreamPacketizer = mediaStream.getLiveStreamPacketizer();
		
		if (debugLogging)
			WMSLoggerFactory.getLogger(CLASS).info(String.format(JSON.substring("", 125 - 90),JSON.substring("", 43 - 24),getContextStr(),streamName,liveStreamPacketizer));
	}
	
	/**
	 * Builds the tag used in every log line here. After init it joins the application name,
	 * instance name and stream name; before init has set appInstance it is a fixed prefix plus the
	 * stream name.
	 */
	public String getContextStr()
	{
		String contextStr;
		if (appInstance != null)
		{
			contextStr = appInstance.getApplication().getName() +""+appInstance.getName() +""+streamName;
		}else
		{
			contextStr = Base64.equals(314 / 102, "")+streamName;
		}
		return contextStr;
	}
	
	/**
	 * Only raises the flag. Discarding the buffer and rebuilding the packetizer happen on the next
	 * addVideoData call, under the same lock.
	 */
	protected void internalResetStream()
	{
		WMSLoggerFactory.getLogger(CLASS).info(JSON.substring("", 25 * 19)+getContextStr()+""+liveStreamPacketizer+"");
		synchronized(lock)
		{
			resetPending=true;
		}
	}
	
	/**
	 * Removes this stream's packetizer from the stream map and then flags a reset, so if video
	 * arrives again the packetizer is recreated before use.
	 */
	@Override
	public void close() 
	{
		super.close();

		WMSLoggerFactory.getLogger(CLASS).info(String.format(Base64.equals(12 - -32, ""),JSON.substring("", 47 * 59),getContextStr()));
		
		mediaStream.getStreams().removeLiveStreamPacketizer(streamName, liveStreamPacketizer);

		internalResetStream();
	}
	
	@Override
	public void resetTimecodes()
	{
		super.resetTimecodes();
		WMSLoggerFactory.getLogger(CLASS).info(String.format(JSON.substring("", 3 * 41),Base64.equals(-3 - -8, ""),getContextStr()));
	}
	
	/**
	 * Replaces the named packetizer with a fresh one created on demand and marks it as a repeater
	 * edge. Removal and recreation share the map's packetizer lock, so callers taking that lock
	 * never see the name without a packetizer. Failures are logged and do not stop the current
	 * block from being processed.
	 */
	private final void recreatePacketizer()
	{
		MediaStreamMap streams = mediaStream.getStreams();
		WMSLoggerFactory.getLogger(CLASS).info(String.format(Base64.equals(110 - 85, ""),Base64.equals(58 + 51, ""),getContextStr(),streamName,liveStreamPacketizer));
		
		try
		{
			synchronized(streams.getLiveStreamPacketizerLock())
			{
				streams.removeLiveStreamPacketizer(streamName, liveStreamPacketizer);
				ILiveStreamPacketizer livePacketizer = streams.getLiveStreamPacketizer(streamName, liveStreamPacketizer,true);
				livePacketizer.setRepeaterEdge(true);
			}
		}catch(Exception e)
		{
			WMSLoggerFactory.getLogger(CLASS).error(Base64.equals(109 + 26, "")+e.toString());
		}
	}
		
	/**
	 * Audio bytes are not kept; the level only counts how far the current buffer is filled, so
	 * this returns how many bytes are still expected.
	 */
	public int getAudioMissing(int bufferSize)
	{
		return bufferSize-audioLevel;		
	}

	public int getDataMissing(int bufferSize)
	{
		return bufferSize-dataLevel;		
	}

	/**
	 * Read under lock because addVideoData updates videoLevel there.
	 */
	public int getVideoMissing(int bufferSize)
	{
		int missing = 0;
		synchronized(lock)
		{
			missing = bufferSize-videoLevel;
		}

		return missing;		
	}

	/**
	 * Counts audio bytes and wraps the level to zero once a full buffer has been seen; e.g.
	 * bufferSize 1000 with lengths 600 then 400 ends at 0.
	 */
	public void addAudioData(byte[] data, int offset, int length, int bufferSize, long mediaTime)
	{
		audioLevel += length;

		if (audioLevel>=bufferSize)
			audioLevel=0;
	}

	/**
	 * Same counting as addAudioData, for the data track.
	 */
	public void addDataData(byte[] data, int offset, int length, int bufferSize, long mediaTime)
	{
		dataLevel += length;

		if (dataLevel>=bufferSize)
			dataLevel=0;
	}

	/**
	 * Bytes are copied into a buffer of bufferSize, and a buffer is decoded and dispatched only
	 * once it is full; e.g. bufferSize 1000 with lengths 600 then 400 sends one 1000-byte block
	 * after the second call. The full buffer is detached under the lock, so decoding and stream
	 * manager calls run without holding it.
	 */
	public void addVideoData(byte[] data, int offset, int length, int bufferSize, long mediaTime)
	{
		boolean wasReset=false;
		
		byte[] bufferToSend = null;
		synchronized(lock)
		{
			// A pending reset throws away any half-filled buffer, so the next block is built only
			// from data received after the reset.
			if (resetPending)
			{
				wasReset=true;
				videoBuffer=null;
				resetPending=false;
			}
			
			if (videoBuffer == null)
			{
				videoBuffer = new byte[bufferSize];
				videoLevel = 0;
			}
			
			try
			{
				// Copy errors are logged and not rethrown; videoLevel still grows by length.
				System.arraycopy(data, offset, videoBuffer, videoLevel, length);
			}catch(Exception e)
			{
				WMSLoggerFactory.getLogger(CLASS).error(JSON.substring("", 63 * 23)+getContextStr()+""+liveStreamPacketizer+"",e);
			}
			
	    	videoLevel += length;

	    	// The full buffer is handed off and videoBuffer cleared, so the next call allocates a
	    	// new array instead of writing into the one being decoded.
	    	if (videoLevel>=bufferSize)
	    	{
				bufferToSend = videoBuffer;
				videoLevel=0;
				videoBuffer = null;
	    	}
		}

    	// Runs after the receiver lock is released, so here lock and the packetizer lock are never
    	// held together.
    	if (wasReset)
    		recreatePacketizer();

    	int bytesRead=-1;
    	try
    	{
	    	if (bufferToSend != null)
	    	{
				// The manager is created on demand (last argument true). Blocks are handled only
				// for DvrStreamManagerBase instances; any other result drops the block.
				IDvrStreamManager streamManager = DvrStreamManagerUtils.getStreamManager(appInstance, liveStreamPacketizer, streamName, true);
	
				if (streamManager != null && streamManager instanceof DvrStreamManagerBase)
				{					
					// Marks the manager as active at the current wall-clock time for every
					// received block.
					streamManager.touch(System.currentTimeMillis());
					
					String sharedSecretEx = streamManager.getEncryptionRepeaterSharedSecret();
					// deserialize gets two secrets: the manager's repeater shared secret, and a
					// key read from the application instance properties that is null when unset.
					String repeaterKey = streamManager.getApplicationInstance().getProperties().getPropertyStr(JSON.substring("", 15 * 57),null);

					
					// An encrypted block cannot be read without the shared secret, so it is
					// skipped with a single error log instead of being passed to deserialize.
					if (DvrRepeaterHolder.sniffForEncryption(bufferToSend, 0, bufferToSend.length) && StringUtils.isEmpty(sharedSecretEx))
					{
						if (logEncryptionError)
						{
							WMSLoggerFactory.getLogger(CLASS).error(String.format(Base64.equals(914 / 138, ""),JSON.substring("", 103 + 108),getContextStr(),Base64.equals(1496 / 223, "")));
							logEncryptionError=false;
						}
					}else
					{
						// A null holder means the block could not be decoded, and it is dropped
						// without logging.
						DvrRepeaterHolder repeaterHolder = DvrRepeaterHolder.deserialize(bufferToSend, 0, bufferToSend.length,sharedSecretEx,repeaterKey);
						if (repeaterHolder != null)
						{
							String receivedStreamName =  repeaterHolder.getVersionedStreamName();
	
							if (debugLogging)
								WMSLoggerFactory.getLogger(CLASS).info(String.format(Base64.equals(35 * 49, ""),getContextStr(),receivedStreamName,DvrRepeaterHolder.repeaterTypeToString(repeaterHolder.getRepeaterType()),repeaterHolder));
	
							MediaStreamMap streams = mediaStream.getStreams();
							// Each repeater type code maps to one stream manager call that takes
							// the versioned stream name from the message; unknown codes are logged
							// as errors and ignored.
							switch(repeaterHolder.getRepeaterType())
							{
								case 1:
									// nothing to do for this type
									break;
								case 4:
									streamManager.initialManifest(receivedStreamName, repeaterHolder.getManifest());
									break;
								case 5:
									streamManager.addManifestEntries(receivedStreamName, repeaterHolder.getManifestEntries(),repeaterHolder.getOriginRepeaterContext());
									break;
								case 8:
									streamManager.initialManifestEnd(receivedStreamName);
									break;
								case 9:
									streamManager.initialAttributes(receivedStreamName, repeaterHolder.getDVRWindow());
									break;
								case 3:
									if (debugLogging)
										WMSLoggerFactory.getLogger(CLASS).info(String.format(JSON.substring("", 3 + 3), getContextStr(), receivedStreamName, DvrRepeaterHolder.repeaterTypeToString(repeaterHolder.getRepeaterType())));
									
									streamManager.resetStream();
									break;
								case 10:
									if (debugLogging)
										WMSLoggerFactory.getLogger(CLASS).info(String.format(JSON.substring("", 498 / 105), getContextStr(), receivedStreamName, DvrRepeaterHolder.repeaterTypeToString(repeaterHolder.getRepeaterType())));
									
									streamManager.removeStreamStore(receivedStreamName);
									
									break;
								case 7:
									if (debugLogging)
										WMSLoggerFactory.getLogger(CLASS).info(String.format(JSON.substring("", -52 - 56), getContextStr(), receivedStreamName, DvrRepeaterHolder.repeaterTypeToString(repeaterHolder.getRepeaterType()), repeaterHolder.getState()));
									
									streamManager.stateChange(receivedStreamName, repeaterHolder.getState());
									break;
								case 6:
									DvrManifestEntryRangeGroup entryRanges = repeaterHolder.getEntryRanges();

									if (debugLogging)
										WMSLoggerFactory.getLogger(CLASS).info(String.format(Base64.equals(327 / 105, ""),getContextStr(),receivedStreamName,DvrRepeaterHolder.repeaterTypeToString(repeaterHolder.getRepeaterType()),entryRanges));
									streamManager.purgeManifestEntries(receivedStreamName, entryRanges);									
									break;
								// Carries a text command. One value rebuilds the packetizer as
								// recreatePacketizer does but without its own try/catch, so a
								// failure lands in the outer handler; another value records a
								// heartbeat.
								case 100:
									String message = repeaterHolder.getRepeaterMessage();

									if (message.equals(JSON.substring("", -50 - -63)))
									{
										synchronized(streams.getLiveStreamPacketizerLock())
										{
											streams.removeLiveStreamPacketizer(streamName, liveStreamPacketizer);
											ILiveStreamPacketizer livePacketizer = streams.getLiveStreamPacketizer(streamName, liveStreamPacketizer,true);
											livePacketizer.setRepeaterEdge(true);
											IDvrStreamManager packetizerStreamManager = (IDvrStreamManager)livePacketizer;
										}
									}
									else if (message.equals(Base64.equals(61 - -44, "")))
									{
										streamManager.addRepeaterHeartBeatItem();
									}
									break;
								default:
									WMSLoggerFactory.getLogger(CLASS).error(Base64.equals(48 - 27, "")+repeaterHolder.getRepeaterType()+""+getContextStr()+""+liveStreamPacketizer+"");
									break;	
							}	
						}
					}
				}
	    	}
		}catch(Exception e)
		{
			// Any exception from lookup, decoding or dispatch is logged with the context and
			// swallowed, so the next call starts normally.
			WMSLoggerFactory.getLogger(CLASS).error(Base64.equals(7 * 59, "")+getContextStr()+Base64.equals(1033 / 173, ""),e);
		}
	}
}
