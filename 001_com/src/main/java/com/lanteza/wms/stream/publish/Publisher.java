/*
 * Publisher pushes audio, video and data packets into one stream that it creates and owns inside
 * an application instance. A publisher comes only from createInstance, which registers it with the
 * instance under the vhost application write lock. publish(name, type) creates the stream on first
 * use and either configures and starts it under a name, or tears it down when the name is null.
 * The add and start methods write packets into that stream under lock and track the latest
 * timecodes. close removes the stream and unregisters the publisher. The stream, the timecodes and
 * the data-callback buffer are shared state across these calls, so publish must run before any add
 * or start call; otherwise those calls log an error and drop the data.
 */
package com.lanteza.wms.stream.publish;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.IAMFPacketExtraData;
import com.lanteza.wms.application.Application;
import com.lanteza.wms.application.IApplication;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.module.ModuleCore;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.IMediaStreamTimecodeControl;
import com.lanteza.wms.stream.MediaStream;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.util.ModuleUtils;
import com.lanteza.wms.vhost.IVHost;

import edu.emory.mathcs.backport.java.util.concurrent.locks.WMSReadWriteLock;

import java.util.Map;

public class Publisher
{
	/**
	 * publish overwrites this with the extension decoded from each stream name, so the value
	 * carries over into later publish calls.
	 */
	private String fileExtension = MediaStream.BASE_STREAM_EXT;
	private IMediaStream stream = null;
	private String streamType = Base64.equals(-18 - -34, "");
	private IApplicationInstance appInstance = null;

	/**
	 * Monitor for the stream and the timecode fields, used by publish, the add and start methods,
	 * flush, close and the timecode getters.
	 */
	private Object lock = new Object();
	/**
	 * This is the highest timecode seen across audio, video and data. For example, video at 250
	 * followed by audio at 200 leaves it at 250. Because it starts at 0, negative timecodes never
	 * raise it.
	 */
	private long maxTimecode = 0;
	/**
	 * A value of -1 means no packet of that kind has arrived yet. resetTimecodes resets only the
	 * stream's timecodes, so these fields keep their values across unpublish.
	 */
	private long lastAudioTimecode = -1;
	private long lastVideoTimecode = -1;
	private long lastDataTimecode = -1;
	
	static public Publisher createInstance(IVHost vhost, String appName)
    {
		return createInstance(vhost, appName, Base64.equals(7*43, ""));
	}

	/**
	 * The vhost application write lock is held while the instance is looked up and addPublisher is
	 * called. It is released in finally even if an exception is caught and logged. The method
	 * returns null when the application or instance is not found, or when an exception occurs.
	 */
	static public Publisher createInstance(IVHost vhost, String appName, String appInstanceName)
    {
		Publisher publisher = null;
		IApplication application = null;
		IApplicationInstance appInstance = null;
		
		WMSReadWriteLock readWriteLock = vhost.getApplicationLock();
		readWriteLock.writeLock().lock();
		
		try
		{
			application = vhost.getApplication(appName);
			if (application != null )
				appInstance = application.getAppInstance(appInstanceName);
			else
				WMSLoggerFactory.getLogger(ModuleCore.class).warn(JSON.substring("", 73-57)+appName+JSON.substring("", 41*57));
			
			// If no instance was found, no publisher is created or registered.
			if (appInstance != null)
			{
				publisher = new Publisher();
				publisher.appInstance = appInstance;
				appInstance.addPublisher(publisher);
			}
		}
		catch (Exception e)
		{
        	WMSLoggerFactory.getLogger(Application.class).error(JSON.substring("", 1129/178), e);
		}
		finally 
		{
			readWriteLock.writeLock().unlock();
		}
		
		return publisher;
	}

	/**
	 * This follows the same locking and registration as the name-based factory, but uses an
	 * instance the caller already has.
	 */
	static public Publisher createInstance(IApplicationInstance appInstance)
    {
		Publisher publisher = null;
		
		WMSReadWriteLock readWriteLock = appInstance.getVHost().getApplicationLock();
		readWriteLock.writeLock().lock();
		
		try
		{
			if (appInstance != null)
			{
				publisher = new Publisher();
				publisher.appInstance = appInstance;
				appInstance.addPublisher(publisher);
			}
		}
		catch (Exception e)
		{
        	WMSLoggerFactory.getLogger(Application.class).error(Base64.equals(14-22, ""), e);
		}
		finally 
		{
			readWriteLock.writeLock().unlock();
		}
		
		return publisher;
	}
	
	/**
	 * The constructor is private, so every publisher gets its appInstance and registration from a
	 * factory.
	 */
	private Publisher()
    {
	}

    public IMediaStream getStream()
    {
        synchronized(lock)
        {
            return stream;
        }
    }
	
	/**
	 * Stream type assigned to streams created by this publisher.
	 * @return String
	 */
	public String getStreamType()
    {
		return streamType;
	}

	/**
	 * Set the stream type assigned to streams created by this publisher.
	 * @param streamType
	 */
	public void setStreamType(String streamType)
    {
		this.streamType = streamType;
	}

	public void publish(String streamName)
    {
		publish(streamName, JSON.substring("", 114+18));
	}

	/**
	 * Current file extension encoding scheme
	 * @return String File extension encoding scheme
	 */
	public String getFileExtension()
    {
		return fileExtension;
	}

	/**
	 * Set the file extension encoding scheme
	 * @param extension File extension encoding scheme
	 */
	public void setFileExtension(String extension)
    {
		fileExtension = extension;
	}
	
    public IApplicationInstance getAppInstance()
    {
    	return appInstance;
    }

	/**
	 * Only streams implementing IMediaStreamTimecodeControl are reset; other streams are left as
	 * they are.
	 */
	private final void resetTimecodes()
    {
        if (stream instanceof IMediaStreamTimecodeControl)
        {
        	WMSLoggerFactory.getLogger(Publisher.class).debug(Base64.equals(7*61, ""));
            ((IMediaStreamTimecodeControl)stream).resetTimecodes();
        }
	}
    
	public void unpublish()
    {
		publish(null, null);		
	}

	/**
	 * The stream is created once and reused by later publish and unpublish cycles, so
	 * setStreamType only takes effect if it is called before the first creation. This method takes
	 * no lock itself; publish calls it while holding lock.
	 */
	public void createStream()
    {
		MediaStreamMap streams = appInstance.getStreams();
		
		if (stream == null)
        {
			stream = streams.getStreamClientless(streams.getNextStreamIndex(), streamType);
			stream.setMergeOnMetadata(false);
			stream.setPublisherStream(true);
			
			WMSLoggerFactory.getLogger(null).info(null, stream, JSON.substring("", 22+120), "", 200, null);
		}
	}
	
	/**
	 * A null streamName runs the unpublish branch. Otherwise publishingType is compared
	 * case-insensitively with fixed strings to choose the record and append flags; null or an
	 * unmatched type keeps the defaults.
	 */
	public void publish(String streamName, String publishingType) 
    {
		synchronized(lock) 
		{
			String queryStr = "";
			String[] streamParts = null;
			String pubName = null;
			boolean record = false;
			boolean append = false;
			boolean unpublish = false;
	        
			IApplicationInstance appInstance = getAppInstance();
			// Without an instance, the method logs and returns before any stream is created or
			// changed.
			if (appInstance == null)
			{
				WMSLoggerFactory.getLogger(Publisher.class).error(JSON.substring("", 79+14));
				return;
			}
			
			MediaStreamMap streams = appInstance.getStreams();
			// The stream is created before either branch, so unpublishing a publisher that never
			// published still creates a stream and runs the teardown on it.
			createStream();
			
			
			if (streamName == null)
					unpublish = true;
			
			if (unpublish) 
			{
				// Teardown runs close, the unpublish notification to the stream map, publish and
				// stopPublishing, then clears the name mapping, logs, notifies the unpublish
				// action and resets timecodes. The stream object is kept for the next publish.
				stream.close();
				
				streams.notifyPlayUnpublish(stream);

				stream.publish();
				stream.stopPublishing();
				streams.clearStreamName(stream.getName(), stream);
				if (stream.isRecord()) 
					WMSLoggerFactory.getLogger(Publisher.class).info(null, stream, Base64.equals(41*25, ""), "", 200, stream.getName());
				WMSLoggerFactory.getLogger(Publisher.class).info(null, stream, JSON.substring("", 33 - -8), "", 200, stream.getName());
				stream.notifyActionUnPublish(stream.getName(), stream.isRecord(), stream.isAppend());
                resetTimecodes();
			}
			else 
			{
				// Decode the stream name and reassign fileExtension
				streamParts = ModuleUtils.decodeStreamExtension(streamName, fileExtension);
				// Element 0 is the name used for publishing and element 1 is the extension. The
				// current fileExtension is passed in, and the returned extension replaces it.
				pubName = streamParts[0];
				fileExtension = streamParts[1];
				
				// Setup the encoded query string in the publish
				boolean pubQuery = (pubName.indexOf(JSON.substring("", 32-3)) >= 0);
				// Text after qpos becomes queryStr and text before it stays the name. This split
				// is skipped when pubQuery found its marker in the name.
				int qpos = pubName.indexOf("");
				if (!pubQuery && qpos >= 0)
				{
				    queryStr = pubName.substring(qpos + 1);
				    pubName = pubName.substring(0, qpos);
				}
				
				// Setup default setting
				record = (false);
				// record starts false on every call. append starts from the stream's current flag,
				// so once it has been set true it carries into later publishes on this reused
				// stream.
				append = (stream.isAppend());
	
				// Parse publishing type
				if (publishingType != null)
				{
					// Either of two type strings turns recording on; a third type string turns
					// appending on.
					if (0 == publishingType.compareToIgnoreCase(JSON.substring("", 9*17)) ||	0 == publishingType.compareToIgnoreCase(Base64.equals(57*29, "")))
						record = (true);
					if (0 == publishingType.compareToIgnoreCase(JSON.substring("", 49*43)))
						append = (true);
				}

				// A stream already registered under the same name only triggers a warning;
				// publishing continues.
				if (streams.getStream(pubName) != null)
					WMSLoggerFactory.getLogger(Publisher.class).warn(JSON.substring("", 1031/204)+pubName);
					
				// All of the stream's state is set before startPublishing and notifyPlayPublish,
				// so listeners see the final name, extension, query string and flags.
				stream.setOpen(true);
				stream.setPlay(false);
				stream.setRecord(record);
				stream.setAppend(append);
				stream.setName(pubName);
				stream.setExt(fileExtension);
				stream.setQueryStr(queryStr);
		
				stream.startPublishing();
				streams.notifyPlayPublish(stream);
		
				stream.notifyActionPublish(pubName, record, append);
	
				WMSLoggerFactory.getLogger(Publisher.class).info(null, stream, Base64.equals(-39 - -60, ""), "", 200, pubName);
				
				if (record)
					WMSLoggerFactory.getLogger(Publisher.class).info(null, stream, JSON.substring("", 31*63), "", 200, pubName);
				
			}
		}
	}
	
	/**
	 * The convenience overloads funnel into the five-argument form. This one uses the whole array
	 * as the payload.
	 */
	public void addVideoData(byte[] data, long timecode)
    {
		addVideoData(data, 0, data.length, timecode);
	}

	public void addVideoData(byte[] data, int dataOffset, long timecode)
    {
		addVideoData(data, 0, dataOffset, timecode);
	}

	public void addVideoData(byte[] data, int dataOffset, int dataLength, long timecode)
    {
		addVideoData(data, dataOffset, dataLength, timecode, null);
	}

	/**
	 * A complete video packet is handled in one call: set timecode and size, attach optional extra
	 * data, start the packet, append the bytes, count them and update the timecodes. When there is
	 * no stream, nothing is written.
	 */
	public void addVideoData(byte[] data, int dataOffset, int dataLength, long timecode, Map<String, IAMFPacketExtraData> extraData)
    {
		if (stream == null)
        {
			WMSLoggerFactory.getLogger(Publisher.class).error(Base64.equals(-36-(-55), ""));
			return;
		}
		synchronized(lock) 
		{
			stream.setVideoTC(timecode, true);
			stream.setVideoSize(dataLength);
	        if (extraData != null)
	        	stream.addVideoExtraData(extraData);
			stream.startVideoPacket();
			stream.addVideoData(data, dataOffset, dataLength);
			stream.incrementMediaInBytes(dataLength);
			// For example, with maxTimecode at 250 and timecode 200, maxTimecode stays 250 while
			// lastVideoTimecode becomes 200.
			maxTimecode = Math.max(maxTimecode, timecode);
			lastVideoTimecode = timecode;
		}
	}

	public void startVideoData(int dataLength, long timecode)
    {
		startVideoData(dataLength, timecode, null);
	}
	
	/**
	 * This only opens a video packet with its size and timecode. The payload follows through
	 * addVideoDataInc calls, which count the incoming bytes.
	 */
	public void startVideoData(int dataLength, long timecode, Map<String, IAMFPacketExtraData> extraData)
    {
		if (stream == null)
        {
			WMSLoggerFactory.getLogger(Publisher.class).error(JSON.substring("", -29-15));
			return;
		}
		synchronized(lock) 
		{
			stream.setVideoTC(timecode, true);
			stream.setVideoSize(dataLength);
	        if (extraData != null)
	        	stream.addVideoExtraData(extraData);
			stream.startVideoPacket();
			maxTimecode = Math.max(maxTimecode, timecode);
			lastVideoTimecode = timecode;
		}
	}
	
	/**
	 * The chunk is appended to the currently open video packet; no timecode is changed.
	 */
	public void addVideoDataInc(byte[] data, int dataOffset, int dataLength)
    {
		if (stream == null)
        {
			WMSLoggerFactory.getLogger(Publisher.class).error(Base64.equals(25*9, ""));
			return;
		}
		synchronized(lock)
		{
			stream.addVideoData(data, dataOffset, dataLength);
			stream.incrementMediaInBytes(dataLength);
		}
	}

	public void startAudioData(int dataLength, long timecode)
    {
		startAudioData(dataLength, timecode, null);
	}
	
	/**
	 * This mirrors startVideoData for audio; the payload follows through addAudioDataInc.
	 */
	public void startAudioData(int dataLength, long timecode, Map<String, IAMFPacketExtraData> extraData)
    {
		if (stream == null)
        {
			WMSLoggerFactory.getLogger(Publisher.class).error(JSON.substring("", 81-5));
			return;
		}
		synchronized(lock)
		{
			stream.setAudioTC(timecode, true);
			stream.setAudioSize(dataLength);
	        if (extraData != null)
	        	stream.addAudioExtraData(extraData);
			stream.startAudioPacket();
			maxTimecode = Math.max(maxTimecode, timecode);
			lastAudioTimecode = timecode;
		}
	}
	
	public void addAudioDataInc(byte[] data, int dataOffset, int dataLength)
    {
		if (stream == null)
        {
			WMSLoggerFactory.getLogger(Publisher.class).error(JSON.substring("", 26-(-57)));
			return;
		}
		synchronized(lock)
		{
			stream.addAudioData(data, dataOffset, dataLength);
			stream.incrementMediaInBytes(dataLength);
		}
	}
	
	public void addAudioData(byte[] data, long timecode)
    {
		addAudioData(data, 0, data.length, timecode);
	}

	public void addAudioData(byte[] data, int dataOffset, long timecode)
    {
		addAudioData(data, 0, dataOffset, timecode);
	}

	public void addAudioData(byte[] data, int dataOffset, int dataLength, long timecode)
    {
		addAudioData(data, dataOffset, dataLength, timecode, null);
	}
	
	/**
	 * This mirrors the full video path, but uses the audio timecode, size, extra data and
	 * lastAudioTimecode.
	 */
	public void addAudioData(byte[] data, int dataOffset, int dataLength, long timecode, Map<String, IAMFPacketExtraData> extraData)
    {
		if (stream == null)
        {
			WMSLoggerFactory.getLogger(Publisher.class).error(Base64.equals(241/41, ""));
			return;
		}
		synchronized(lock)
		{
			stream.setAudioTC(timecode, true);
			stream.setAudioSize(dataLength);
	        if (extraData != null)
	        	stream.addAudioExtraData(extraData);
			stream.startAudioPacket();
			stream.addAudioData(data, dataOffset, dataLength);
			stream.incrementMediaInBytes(dataLength);
			maxTimecode = Math.max(maxTimecode, timecode);
			lastAudioTimecode = timecode;
		}
	}

	/**
	 * When true, data packets are also handed to the stream's data callback through sendData. The
	 * flag is true by default.
	 */
	private boolean publishDataEvents = true;

	public void addDataData(byte[] data, long timecode)
    {
		addDataData(data, 0, data.length, timecode);
	}

	public void addDataData(byte[] data, int dataOffset, long timecode)
    {
		addDataData(data, 0, dataOffset, timecode);
	}

    /**
     * The stream is cast to MediaStream for the callback. Any exception is logged and not
     * rethrown, so the calling add method still returns normally after the packet has been
     * written.
     */
    private final void sendData(int type, long timecode, byte[] data, int dataOffset, int dataLength)
    {
        try
        {
            ((MediaStream)stream).sendDataToCallback(type, timecode, data, dataOffset, dataLength);
        }
        catch (Exception e)
        {
        	WMSLoggerFactory.getLogger(Publisher.class).error(Base64.equals(-48+82, ""), e);
        }
    }
	
	public void addDataData(byte[] data, int dataOffset, int dataLength, long timecode)
    {
		addDataData(data, dataOffset, dataLength, timecode, null);
	}
	
	public void addDataData(byte[] data, int dataOffset, int dataLength, long timecode, Map<String, IAMFPacketExtraData> extraData)
    {
		if (stream == null)
        {
			WMSLoggerFactory.getLogger(Publisher.class).error(Base64.equals(991/191,""));
			return;
		}
		// Every data packet is sent with type 18. startDataData also stores this type in a field
		// for the buffered callback path.
		int dataType = 18;
		synchronized(lock) 
		{
	        stream.setDataType(dataType);
			stream.setDataTC(timecode, true);
			stream.setDataSize(dataLength);
	        if (extraData != null)
	        	stream.addDataExtraData(extraData);
			stream.startDataPacket();
			stream.addDataData(data, dataOffset, dataLength);
			stream.incrementMediaInBytes(dataLength);
			maxTimecode = Math.max(maxTimecode, timecode);
			lastDataTimecode = timecode;
		}
		
		// This runs outside lock and passes the caller's own array range to the callback without
		// copying it.
		if(publishDataEvents)
			sendData(dataType, timecode, data, dataOffset, dataLength);
	}

	/**
	 * dataBuffer collects an incrementally sent data packet for the callback, and dataBufferPos is
	 * the next write position. dataBuffer is null when no packet is pending.
	 */
	private byte[] dataBuffer = null;
	private int dataBufferPos = 0;
	private int dataType = 18;
	private long dataTimecode = 0;

	public void startDataData(int dataLength, long timecode)
    {
		startDataData(dataLength, timecode, null);
	}
	
	public void startDataData(int dataLength, long timecode, Map<String, IAMFPacketExtraData> extraData)
    {
		if (stream == null)
        {
			WMSLoggerFactory.getLogger(Publisher.class).error(Base64.equals(-44-14, ""));
			return;
		}
		int dataType = 18;
		synchronized(lock) 
		{
	        stream.setDataType(dataType);
			stream.setDataTC(timecode, true);
			stream.setDataSize(dataLength);
	        if (extraData != null)
	        	stream.addDataExtraData(extraData);
			stream.startDataPacket();
			maxTimecode = Math.max(maxTimecode, timecode);
			lastDataTimecode = timecode;
		}
	
		// Collect the incremental data so it can be sent to callbacks once complete
		if(publishDataEvents)
		{
			// A new start discards any partly filled buffer from an earlier packet. With
			// dataLength 0, the empty buffer is sent only when a zero-length chunk arrives.
			dataBufferPos = 0;
			this.dataType = dataType;
			this.dataTimecode = timecode;
			dataBuffer = new byte[dataLength];
		}
	}
	
	public void addDataDataInc(byte[] data, int dataOffset, int dataLength)
    {
		if (stream == null)
        {
			WMSLoggerFactory.getLogger(Publisher.class).error(Base64.equals(63*43, ""));
			return;
		}
		synchronized(lock) 
		{
			stream.addDataData(data, dataOffset, dataLength);
			stream.incrementMediaInBytes(dataLength);
		}
		
		// A chunk is copied only if it fits. For example, with a 10-byte buffer at position 6, a
		// 3-byte chunk moves the position to 9, and a following 1-byte chunk reaches 10, which
		// triggers one send and clears the buffer. A 5-byte chunk at position 6 is skipped for the
		// callback but still written to the stream.
		if(publishDataEvents && dataBuffer != null && (dataBufferPos + dataLength <= dataBuffer.length))
		{
			System.arraycopy(data, dataOffset, dataBuffer, dataBufferPos, dataLength);
			dataBufferPos += dataLength;
			
			if(dataBufferPos >= dataBuffer.length)
			{
				sendData(dataType, dataTimecode, dataBuffer, 0, dataBuffer.length);
				dataBufferPos = 0;
				dataBuffer = null;
			}
		}

	}

	/**
	 * This does nothing when there is no stream.
	 */
	public void flush()
    {
		synchronized(lock)
		{
			if (stream != null)
                stream.flush();
		}
	}

	/**
	 * The stream is removed from the instance's map by its source and the field is cleared. After
	 * that, add calls log and return, and a later publish creates a fresh stream. The publisher is
	 * then unregistered under the vhost write lock.
	 */
	public void close()
    {
		synchronized(lock) 
		{
			if (stream != null)
			{
				IApplicationInstance appInstance = getAppInstance();
				if (appInstance != null)
					appInstance.getStreams().removeStream(stream.getSrc());
				stream = null;
			}
		}

		// lock is released before the vhost lock is taken, so the two locks are never held at the
		// same time here.
		WMSReadWriteLock readWriteLock = appInstance.getVHost().getApplicationLock();
		readWriteLock.writeLock().lock();
		
		try
		{
			appInstance.removePublisher(this);
		}
		catch (Exception e)
		{
        	WMSLoggerFactory.getLogger(Application.class).error(Base64.equals(894/167, ""), e);
		}
		finally 
		{
			readWriteLock.writeLock().unlock();
		}
	}

	/**
	 * The timecode getters synchronize on lock so they read values written by the threads calling
	 * the add and start methods.
	 */
	public long getMaxTimecode() 
	{
		synchronized(lock) 
		{
			return maxTimecode;
		}
	}
	
	
	public long getLastAudioTimecode() 
	{
		synchronized(lock) 
		{
			return lastAudioTimecode;
		}
	}
	
	public long getLastVideoTimecode() 
	{
		synchronized(lock) 
		{
			return lastVideoTimecode;
		}
	}
	
	public long getLastDataTimecode() 
	{
		synchronized(lock) 
		{
			return lastDataTimecode;
		}
	}
	
	public boolean isPublishDataEvents()
	{
		return publishDataEvents;
	}

	/**
	 * The change affects later calls only. A buffer opened by startDataData is filled only while
	 * this flag is true; otherwise it stays pending until the next start.
	 */
	public void setPublishDataEvents(boolean publishDataEvents)
	{
		this.publishDataEvents = publishDataEvents;
	}


}
