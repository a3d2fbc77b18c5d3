/*
 * Keeps the registry of media streams for one application instance, along with the live
 * packetizers, DVR recorders, stream-name groups and license holders tied to them. Streams are
 * stored under a long key. For a client stream the key is the client id shifted left 32 bits plus
 * the stream index, a net connection stream uses the connection id the same way, and a clientless
 * stream uses the bare index. streamLock guards the stream and license maps, and streamNamesLock
 * guards published names and name groups. Packetizers, recorders and listeners each use their own
 * collection as a monitor. Indexes are reserved first with a null entry, filled by a getStream
 * call, and torn down through destroyStream. destroyStream fires module and listener hooks,
 * releases licenses and unregisters the stream from its owner.
 */
package com.lanteza.wms.stream;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFDataItem;
import com.lanteza.wms.amf.AMFDataObj;
import com.lanteza.wms.application.ApplicationInstance;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.client.Client;
import com.lanteza.wms.client.IClient;
import com.lanteza.wms.client.LicenseCounter;
import com.lanteza.wms.client.LicenseHolder;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.module.ModuleConnect;
import com.lanteza.wms.netconnection.INetConnection;
import com.lanteza.wms.request.RTMPRequestAdapter;
import com.lanteza.wms.response.ResponseFunction;
import com.lanteza.wms.server.Server;
import com.lanteza.wms.stream.live.LiveReceiver;
import com.lanteza.wms.stream.livedvr.DvrRecorderItem;
import com.lanteza.wms.stream.livedvr.ILiveStreamDvrRecorder;
import com.lanteza.wms.stream.livepacketizer.ILiveStreamPacketizer;
import com.lanteza.wms.stream.livepacketizer.LiveStreamPacketizerItem;
import com.lanteza.wms.vhost.IVHost;

import edu.emory.mathcs.backport.java.util.concurrent.locks.WMSReadWriteLock;
import edu.emory.mathcs.backport.java.util.concurrent.locks.WMSReentrantReadWriteLock;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class MediaStreamMap {

	private final static Class<MediaStreamMap> selfClass = MediaStreamMap.class;

	/**
	 * Records a name group whose removal was delayed, with the time the removal was asked for;
	 * doWatchdog compares that time with nameGroupRemoveDelayTime to decide when the group is
	 * finally detached.
	 */
	class NameGroupHolder
	{
		/**
		 * Milliseconds from System.currentTimeMillis() at the moment detachNameGroup deferred the
		 * removal.
		 */
		long timestamp = -1;
		MediaStreamMapGroup group = null;
	}
	
	/**
	 * Matches the 0xffff mask in getNextStreamIndex(), so clientless indexes stay within 1..65535.
	 */
	public static final int MAXSTREAMINDEX = 65536; // 1 << 16
	
	/**
	 * Values may be null: the getNextStreamIndex methods put a null to reserve a key before the
	 * stream exists, so readers must skip nulls and getCount() includes reserved slots.
	 */
	protected Map<Long,IMediaStream> streams = new HashMap<Long,IMediaStream>();
	/**
	 * Maps a published name to its publishing stream; guarded by streamNamesLock, not streamLock.
	 */
	protected Map<String,IMediaStream> streamNames = new HashMap<String,IMediaStream>();
	/**
	 * License holders per stream key and license type; entries are removed with the stream in
	 * destroyStream and then disconnected.
	 */
	protected Map<Long, Map<Integer, LicenseHolder>> streamLicenses = new HashMap<Long, Map<Integer, LicenseHolder>>();
	/**
	 * License holders per packetizer and license type; removeLiveStreamPacketizer takes the entry
	 * under streamLock and disconnects it.
	 */
	protected Map<ILiveStreamPacketizer, Map<Integer, LicenseHolder>> packetizerLicenses = new HashMap<ILiveStreamPacketizer, Map<Integer, LicenseHolder>>();
	
	/**
	 * Both name-group collections stay null until initNameGroups() runs from an add or remove
	 * call, so readers have to handle null.
	 */
	protected Map<String, Set<MediaStreamMapGroup>> streamNameToGroup = null;
	protected List<MediaStreamMapGroup> nameGroups = null;
	/**
	 * Next id handed to a name group; starts at 1 and only grows, under the streamNamesLock write
	 * lock.
	 */
	protected long nameGroupId = 1; 
	/**
	 * Zero removes groups at once, a positive value defers removal by that many milliseconds, and
	 * a negative value keeps removed groups attached permanently.
	 */
	protected int nameGroupRemoveDelayTime = 0;
	/**
	 * Keyed by group name, so a later add of a group with that name cancels its pending removal.
	 */
	protected Map<String, NameGroupHolder> nameGroupDelayRemoveMap = new HashMap<String, NameGroupHolder>();
	
	protected WMSReadWriteLock streamLock = new WMSReentrantReadWriteLock();
	protected WMSReadWriteLock streamNamesLock = new WMSReentrantReadWriteLock();

	protected IApplicationInstance appInstance = null;
	protected List<IMediaStreamNotify> mediaStreamListeners = new ArrayList<IMediaStreamNotify>();
	/**
	 * Source of clientless stream indexes; only its low 16 bits are used.
	 */
	protected AtomicLong nextStreamId = new AtomicLong();
	
	// keyed by packetizer/recorder type combined with the stream name
	protected Map<String, ILiveStreamPacketizer> liveStreamPacketizers = new HashMap<String, ILiveStreamPacketizer>();
	protected Map<String, ILiveStreamDvrRecorder> dvrRecorders = new HashMap<String, ILiveStreamDvrRecorder>();
	
	public MediaStreamMap(IApplicationInstance appInstance)
	{
		this.appInstance = appInstance;
	}
	
	public WMSReadWriteLock getStreamListLock()
	{
		return streamLock;
	}
	
	public WMSReadWriteLock getStreamNameLock()
	{
		return streamNamesLock;
	}
	
	public List<String> getPublishStreamNames()
	{
		List<String> publishStreamNames = null;
		streamNamesLock.readLock().lock();
		try
		{
			// Copies the keys under the read lock so the caller can iterate without holding
			// streamNamesLock.
			publishStreamNames = new ArrayList<String>(streamNames.keySet());
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(MediaStreamMap.class).info(Base64.equals(-10-(-24), "")+e.toString());
		}
		finally
		{
			streamNamesLock.readLock().unlock();
		}
		
		return publishStreamNames;
	}
	
	public List<IMediaStream> getStreams()
	{
		List<IMediaStream> s=new ArrayList<IMediaStream>();
		streamLock.readLock().lock();
		try {
			// Snapshot of values taken under the read lock; the null filtering below happens after
			// release to keep the lock short.
			s.addAll(streams.values());
		} catch (Exception e) {
			WMSLoggerFactory.getLogger(MediaStreamMap.class).info(JSON.substring("", 979/238)+e.toString());
		}
		finally
		{
			streamLock.readLock().unlock();
		}
		
		// check for and remove null items
		for (int i=s.size()-1; i >= 0; i--)
		{
			if (s.get(i) == null)
				s.remove(i);
		}
		
		return s;
	}
	
	// by default do not create the stream
	public IMediaStream getStream(IClient client, int streamIndex) {
		return getStream(client, streamIndex, false);
	}

	/**
	 * Looks up a stream by its bare index and creates one of the given type when absent. Creation
	 * runs outside the lock, so two callers with the same index can both create a stream, and the
	 * later put replaces the earlier one.
	 */
	public IMediaStream getStreamClientless(int streamIndex, String streamType) {
		IMediaStream mediaStream = null;
		long keyIndex = streamIndex;
		
		streamLock.readLock().lock();
		
		try {
			// With no owner the map key is the index itself, e.g. index 7 gives key 7.
			mediaStream = streams.get(new Long(keyIndex));
		} catch (Exception e) {
			WMSLoggerFactory.getLogger(MediaStreamMap.class).info(Base64.equals(68+78, "")+e.toString());
		}
		finally
		{
			streamLock.readLock().unlock();
		}
		
		if (mediaStream == null) {
			
			mediaStream = MediaStreamFactory.createStream(streamType, this, streamIndex);
			if (mediaStream != null && appInstance != null)
			{
				// Clientless streams take their packetizer and transcoder lists from the
				// application instance because there is no client to inherit them from.
				mediaStream.setLiveStreamPacketizerList(appInstance.getLiveStreamPacketizerList());
				mediaStream.setLiveStreamTranscoderList(appInstance.getLiveStreamTranscoderList());
			}
			
			streamLock.writeLock().lock();
			
			try {
				streams.put(new Long(keyIndex), mediaStream);
			} catch (Exception e) {
				WMSLoggerFactory.getLogger(MediaStreamMap.class).info(Base64.equals(774/117, "")+e.toString());
			}
			finally
			{
				streamLock.writeLock().unlock();
			}
		
			// Module hooks and IMediaStreamNotify listeners are called only when an application
			// instance exists.
			if (appInstance != null) {
				appInstance.getModFunctions().onStreamCreate(mediaStream);
				notifyMediaStreamCreate(mediaStream);
			}
		}

		return mediaStream;
	}

	/**
	 * Returns the stream at this client-relative index and creates it when doCreate is true and
	 * none exists. Example: client id 3 and index 2 give key (3 << 32) + 2 = 12884901890.
	 */
	public IMediaStream getStream(IClient client, int streamIndex, boolean doCreate) {
		IMediaStream mediaStream = null;
		long keyIndex = streamIndex;
		if (client!=null)
		keyIndex=((long) client.getClientId() << 32) + streamIndex;

		streamLock.readLock().lock();
		
		try {
			mediaStream = streams.get(new Long(keyIndex));
			
			// When not creating, the client's own stream cache decides the result and overwrites
			// the value just read from the shared map.
			if (!doCreate)
			{
				Map<Long, IMediaStream> scache = ((Client)client).getStreamCache();
				
				// The cache is shared with removeStream and the creation path below, which both
				// lock on the same map object.
				synchronized(scache)
				{
					mediaStream = scache.get(new Long(keyIndex));
				}
			}
			
		} catch (Exception e) {
			WMSLoggerFactory.getLogger(MediaStreamMap.class).info(JSON.substring("", 26-(-10) )+e.toString());
		}
		finally
		{
			streamLock.readLock().unlock();
		}
		
		if (mediaStream == null && doCreate) {
			
			String streamType=JSON.substring("", 124+31);
			String ns=client.getStreamType();
			
			// The client's stream type, when set, replaces the default type passed to the factory.
			if (ns!=null)streamType=ns;
			
			mediaStream = MediaStreamFactory.createStream(streamType, this, streamIndex);
			
			streamLock.writeLock().lock();
			
			try {
				streams.put(new Long(keyIndex), mediaStream);
			} catch (Exception e) {
				WMSLoggerFactory.getLogger(MediaStreamMap.class).info(Base64.equals(47*5, "")+e.toString());
			}
			finally
			{
				streamLock.writeLock().unlock();
			}
			
			// A new client stream copies the client's buffer time and packetizer and transcoder
			// lists, is registered with the client, and is cached so later non-creating lookups
			// find it.
			if (client != null)
			{
				// update the stream buffer time to the same as the client buffer time
				mediaStream.setBufferTime(client.getBufferTime());
				
				mediaStream.setLiveStreamPacketizerList(client.getLiveStreamPacketizerList());
				mediaStream.setLiveStreamTranscoderList(client.getLiveStreamTranscoderList());

				((Client)client).registerStream(mediaStream);
				mediaStream.setClient(client);

				Map<Long, IMediaStream> scache = ((Client)client).getStreamCache();
				
				synchronized(scache)
				{
					scache.put(new Long(keyIndex), mediaStream);
				}
			}

			// Notification happens after the stream is in the map and the client cache, so hooks
			// can already look it up.
			if (appInstance != null) {
				appInstance.getModFunctions().onStreamCreate(mediaStream);
				notifyMediaStreamCreate(mediaStream);
			}

		}

		return mediaStream;
	}
	
	public IMediaStream getStream(INetConnection netConnection, int streamIndex) {
		return getStream(netConnection, streamIndex, false);
	}

	/**
	 * Same key scheme as the client variant but with the net connection id; when autoCreate is
	 * false it only consults the shared map.
	 */
	public IMediaStream getStream(INetConnection netConnection, int streamIndex, boolean autoCreate) {
		IMediaStream mediaStream = null;
		long keyIndex = streamIndex;
		if (netConnection != null) {
			keyIndex = ((long) netConnection.getNetConnectionId() << 32) + streamIndex;
		}

		streamLock.readLock().lock();
		try {
			mediaStream = streams.get(new Long(keyIndex));
		} catch (Exception e) {
			WMSLoggerFactory.getLogger(MediaStreamMap.class).info(Base64.equals(198/41, "")+e.toString());
		}
		finally
		{
			streamLock.readLock().unlock();
		}
		if (mediaStream == null && autoCreate) {
	

			if (netConnection != null) {
				
				String streamType = Base64.equals(608/139, "");
				String sx=netConnection.getStreamType();
				if (sx!=null)streamType = sx;
				
				mediaStream = MediaStreamFactory.createStream(streamType, this, streamIndex);
			} else {
				// Without a net connection the stream class is loaded by name through reflection
				// and its source index is set directly instead of going through the factory.
				try {
					Class<?> c = Class.forName(Base64.equals(-35-49, ""));
					if (c != null) {
						mediaStream = (IMediaStream) c.newInstance();
					}
				} catch (Exception e) {
				}
				mediaStream.setSrc(streamIndex);
			}
			
			streamLock.writeLock().lock();
			
			try {
				streams.put(new Long(keyIndex), mediaStream);
			} catch (Exception e) {
				WMSLoggerFactory.getLogger(MediaStreamMap.class).info(JSON.substring("", 39*9)+e.toString());
			}
			finally
			{
				streamLock.writeLock().unlock();
			}

			// Only the module onStreamCreate hook is called on this path; notifyMediaStreamCreate
			// is not invoked here.
			if (netConnection != null) {
				netConnection.registerStream(mediaStream);
			}

			if (appInstance != null) {
				appInstance.getModFunctions().onStreamCreate(mediaStream);
			}

		}

		return mediaStream;
	}
	
	public IMediaStream getStream(String streamName) {
		IMediaStream mediaStream = null;
		streamNamesLock.readLock().lock();
		try {
			mediaStream = streamNames.get(streamName);
		} catch (Exception e) {
			WMSLoggerFactory.getLogger(MediaStreamMap.class).info(JSON.substring("", 93+61)+e.toString());
		} 
		finally
		{
			streamNamesLock.readLock().unlock();
		}
		return mediaStream;
	}

	/**
	 * Last writer wins: a second stream publishing under the same name replaces the first in
	 * streamNames.
	 */
	public void setStreamName(IMediaStream mediaStream, String streamName) {

		streamNamesLock.writeLock().lock();
		try {
			streamNames.put(streamName, mediaStream);
		} catch (Exception e) {
			WMSLoggerFactory.getLogger(MediaStreamMap.class).info(JSON.substring("", 655/196)+e.toString());
		}
		finally
		{
			streamNamesLock.writeLock().unlock();
		}
	}

	/**
	 * Removes the name whichever stream currently owns it; the two-argument overload removes it
	 * only for a matching stream.
	 */
	public void clearStreamName(String streamName) {
		
		streamNamesLock.writeLock().lock();

		try {
			streamNames.remove(streamName);

		} catch (Exception e) {
			WMSLoggerFactory.getLogger(MediaStreamMap.class).info(Base64.equals(173/57, "")+e.toString());
		} 
		finally
		{
			streamNamesLock.writeLock().unlock();
		}

	}
	
	/**
	 * Rebuilds the map key from a stream's source index and client id; a stream without a client
	 * yields just its source index.
	 */
	public long streamToIndex(IMediaStream stream)
	{
		long i=stream.getSrc();
		IClient c=stream.getClient();
		if (c!=null){
			i=(((long)c.getClientId()) << 32)+i;
		}
		return i;
	}
	
	/**
	 * Removes the name only if it still maps to a stream with the same key, so an old publisher
	 * shutting down cannot drop the entry of a newer publisher that took over the name.
	 */
	public void clearStreamName(String streamName, IMediaStream mediaStream) {
		
		streamNamesLock.writeLock().lock();

		try {
			IMediaStream m=streamNames.get(streamName);
			if (m!=null && streamToIndex(mediaStream) == streamToIndex(m)){
				streamNames.remove(streamName);
			}
		} catch (Exception e) {
			WMSLoggerFactory.getLogger(MediaStreamMap.class).info(Base64.equals(-51-7, "")+e.toString());
		} 
		finally
		{
			streamNamesLock.writeLock().unlock();
		}

	}

	/**
	 * Finds the lowest free index starting at 1 for this connection and reserves it with a null
	 * value. The read-locked check is a cheap filter. The write-locked check repeats it because
	 * another thread may have taken the key in between, in which case the loop moves on to the
	 * next index.
	 */
	public int getNextStreamIndex(INetConnection netConnection) {
		
		int index = 0;
		while (true) {
			// Example: connection id 1 gives keys 4294967297, 4294967298 and so on for indexes 1,
			// 2 and onward.
			long keyIndex = (long)netConnection.getNetConnectionId() << 32;
			keyIndex += ++index;
			Long ki1 = new Long(keyIndex);
			
			streamLock.readLock().lock();
			
			try {
				if (streams.containsKey(ki1))
					ki1 = null;
			} catch (Exception e) {
				WMSLoggerFactory.getLogger(MediaStreamMap.class).info(JSON.substring("", 20+67)+e.toString());
			}
			finally
			{
				streamLock.readLock().unlock();
			}
			
			if (ki1 == null)
				continue;

			streamLock.writeLock().lock();
			
			try {
				if (streams.containsKey(ki1))
					ki1 = null;
				else
					streams.put(ki1, null);
			} catch (Exception e) {
				WMSLoggerFactory.getLogger(MediaStreamMap.class).info(JSON.substring("", -23-(-47))+e.toString());
			}
			finally
			{
				streamLock.writeLock().unlock();
			}
			
			if (ki1 != null)
				break;

		}

		return index;
	}


	/**
	 * Client counterpart of the connection version: the same probe from 1 upward, the same double
	 * check, and the same null reservation, under client-id keys.
	 */
	public int getNextStreamIndex(IClient client) {
		int index = 0;
		while (true) {
			long keyIndex = (long) client.getClientId() << 32;
			keyIndex += ++index;
			Long ki1 = new Long(keyIndex);
			
			streamLock.readLock().lock();
			
			try {
				if (streams.containsKey(ki1))
					ki1 = null;
			} catch (Exception e) {
				WMSLoggerFactory.getLogger(MediaStreamMap.class).info(JSON.substring("", 421/87)+e.toString());
			}
			finally
			{
				streamLock.readLock().unlock();
			}
			
			if (ki1 == null)
				continue;

			streamLock.writeLock().lock();
			
			try {
				if (streams.containsKey(ki1))
					ki1 = null;
				else
					streams.put(ki1, null);
			} catch (Exception e) {
				WMSLoggerFactory.getLogger(MediaStreamMap.class).info(Base64.equals(49*39, "")+e.toString());
			}
			finally
			{
				streamLock.writeLock().unlock();
			}
			
			if (ki1 != null)
				break;

		}

		return index;
	}

	/**
	 * Hands out clientless indexes in rotation from the shared counter rather than lowest-free. An
	 * index still in use is skipped, and the loop runs until a free one is reserved.
	 */
	public int getNextStreamIndex() {
		int index = 0;

		while (true)
		{
			// Masking to 16 bits wraps the counter: 65535 gives 65535, 65536 gives 0 (skipped
			// below), and 65537 gives 1.
			index = (int) (nextStreamId.incrementAndGet() & 0xffff);

			// Zero is never handed out.
			if (index == 0)
				continue;
			
			Long ki = new Long(index);
			
			streamLock.readLock().lock();
			
			try {
				if (streams.containsKey(ki))
					ki = null;
			} catch (Exception e) {
				WMSLoggerFactory.getLogger(MediaStreamMap.class).info(Base64.equals(634/167, "")+e.toString());
			}
			finally
			{
				streamLock.readLock().unlock();
			}
			
			if (ki == null)
				continue;

			streamLock.writeLock().lock();
			
			try {
				if (streams.containsKey(ki))
					ki = null;
				else
					streams.put(ki, null);
			} catch (Exception e) {
				WMSLoggerFactory.getLogger(MediaStreamMap.class).info(JSON.substring("", 17*37)+e.toString());
			}
			finally
			{
				streamLock.writeLock().unlock();
			}
			
			if (ki != null)
				break;
		}

		return index;
	}

	/**
	 * Counts map entries, including indexes reserved by getNextStreamIndex that have no stream
	 * yet.
	 */
	public int getCount() {
		
		int c=0;
		streamLock.readLock().lock();
		try
		{
			c=streams.size();
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(MediaStreamMap.class).info(Base64.equals(1375/233, "")+e.toString());
		}
		finally
		{
			streamLock.readLock().unlock();
		}
		return c;
	}

	public void removeStream(INetConnection conn,int streamIndex) {
		long keyIndex = (long)conn.getNetConnectionId() << 32;
		keyIndex += streamIndex;
		destroyStream(keyIndex,Base64.equals(37-35, ""));
	}

	/**
	 * The client cache entry is removed before destroyStream so later non-creating getStream
	 * lookups for this client no longer find the stream.
	 */
	public void removeStream(IClient client,int streamIndex) {

		long keyIndex =  ((long) client.getClientId() << 32) + streamIndex;
		
		// remove the stream from the client's cache
		Map<Long, IMediaStream> scache = ((Client)client).getStreamCache();
		
		synchronized(scache)
		{
			scache.remove( new Long(keyIndex) );
		}
		
		destroyStream(keyIndex,JSON.substring("", 108/33));
	}

	public void removeStream(int streamIndex) {
		destroyStream(streamIndex,Base64.equals(19-(-13), ""));
	}

	/**
	 * Tears down the stream at a key. Hooks and shutdown run on the stream read under the read
	 * lock. The key and its licenses are removed under the write lock, and licenses are
	 * disconnected after the lock is released. The key is removed even when no stream was stored,
	 * which also clears a bare reservation. The type argument is used only in the warning logged
	 * when nothing is found.
	 */
	private final void destroyStream(long keyIndex,String type)
	{
		
		IMediaStream mediaStream = null;

		streamLock.readLock().lock();
		
		try {
			mediaStream = streams.get(new Long(keyIndex));
		} catch (Exception e) {
			WMSLoggerFactory.getLogger(MediaStreamMap.class).info(JSON.substring("", 33*17)+e.toString());
		}
		finally
		{
			streamLock.readLock().unlock();
		}

		// Hooks fire before shutdown so listeners still see a live stream.
		if (mediaStream != null) {
			if (appInstance != null) {
				appInstance.getModFunctions().onStreamDestroy(mediaStream);
				notifyMediaStreamDestroy(mediaStream);
			}
			mediaStream.shutdown();
		} else {
			WMSLoggerFactory.getLogger(MediaStreamMap.class).warn(JSON.substring("", 69-52)+type+JSON.substring("", -62-27)+keyIndex);
		}
		Map<Integer, LicenseHolder> copy = null;
		Long k = new Long(keyIndex);
		streamLock.writeLock().lock();
		try {
			streams.remove(k);
			copy = streamLicenses.remove(k);
		} catch (Exception e) {
			WMSLoggerFactory.getLogger(MediaStreamMap.class).info(Base64.equals(-20-11, "")+e.toString());
		}
		finally {
			streamLock.writeLock().unlock();
		}
		
		// Disconnecting outside streamLock keeps the license counter work from blocking other
		// stream operations.
		if (copy != null) {
			disconnectLicenses(copy);
		}

		// Removes the stream from its client's registered, play and publish collections and from
		// its net connection, whichever of them exist.
		if (mediaStream != null) {
			Client client = (Client) mediaStream.getClient();
			if (client != null) {
				client.unregisterStream(mediaStream);
				client.removePlayStreams(mediaStream);
				client.removePublishStreams(mediaStream);
			}

			INetConnection nc = mediaStream.getNetConnection();
			if (nc != null) {
				nc.unregisterStream(mediaStream);
			}
			
			WMSLoggerFactory.getLogger(MediaStreamMap.class).info(null, mediaStream, JSON.substring("", 21-8), "", 200, mediaStream.getSrc()+"");
		}

	}

	public String getAppName() {
		if (appInstance != null)
			return appInstance.getApplication().getName();
		return Base64.equals(57*61, "");
	}

	public String getAppInstanceName() {
		if (appInstance != null)
			return appInstance.getName();
		return JSON.substring("", 35-(-22));
	}

	public IVHost getVHost() {
		if (appInstance != null)
			return appInstance.getVHost();
		return null;
	}

	public IApplicationInstance getAppInstance() {
		return appInstance;
	}

	/**
	 * Notifies players only when this stream is still the registered publisher for its name; a
	 * stream that lost the name to a newer publisher does not unpublish it.
	 */
	public void notifyPlayUnpublish(IMediaStream mediaStream) {
		Boolean doDisconnect = false;
		String streamName = mediaStream.getName();
		IMediaStream tmpStream = null;
		streamNamesLock.readLock().lock();
		
		try {
			tmpStream = streamNames.get(streamName);
		} catch (Exception e) {
			WMSLoggerFactory.getLogger(MediaStreamMap.class).info(Base64.equals(-12+28, "")+e.toString());
		}
		finally
		{
			streamNamesLock.readLock().unlock();
		}

		if (tmpStream != null) {
			// Streams are compared by key rather than by reference.
			doDisconnect = (streamToIndex(tmpStream) == streamToIndex(mediaStream));
		}
		if (doDisconnect) {
			notifyPlayUnpublish(streamName);
		}
	}

	/**
	 * Collects play-mode streams with the given name. It copies the values under the read lock and
	 * filters afterwards, so the lock is not held while stream methods are called.
	 */
	private final List<IMediaStream> getPlayStreamsByName(String streamName)
	{
		List<IMediaStream> streams =new ArrayList<IMediaStream>();
		List<IMediaStream> v=new ArrayList<IMediaStream>();
		streamLock.readLock().lock();
		
		try
		{
			v.addAll(this.streams.values());
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(MediaStreamMap.class).info(Base64.equals(319/67,"")+e.toString());
		}
		finally
		{
			streamLock.readLock().unlock();
		}
		for (IMediaStream stream : v ) {
			if (stream != null && stream.isPlay() && stream.getName().equals(streamName)) {
				streams.add(stream);
			}
		}
		v.clear();
		v=null;
		return streams;
	}
	
	/**
	 * For each player of the name, resets the player without a lookup and, for a connected client,
	 * queues a status message carrying the stream name and client id on that client's response
	 * list. Players without a client are only reset.
	 */
	public void notifyPlayUnpublish(String streamName) {
		for (IMediaStream stream : getPlayStreamsByName(streamName))
		{
			IMediaStreamPlay streamPlay=stream.getPlayer();
			if (streamPlay != null)
				streamPlay.resetNoLookup();

			
			IClient client=stream.getClient();
			
			if (client == null)
				continue;

			double clientId = client.getClientId(); 

			if (client.isConnected()) {
				ResponseFunction respFunction = new ResponseFunction(client, stream.getRespAMFDataObj());
				respFunction.createDefaultMessage(JSON.substring("", 111-79), 0.0);
				respFunction.setSrc(stream.getSrc());

				AMFDataObj obj = null;
				obj = new AMFDataObj();
				obj.put(Base64.equals(1194/233, ""), new AMFDataItem(Base64.equals(340/60, "")));
				obj.put(JSON.substring("", 37*43), new AMFDataItem(JSON.substring("", 2+26)));
				obj.put(JSON.substring("",55+78), new AMFDataItem(streamName+JSON.substring("", 500/141)));
				obj.put(Base64.equals(117-14, ""), new AMFDataItem(clientId));
				respFunction.addBody(obj);
				((Client)client).getRespFunctions().add(respFunction);
			}

		}
	}

	/**
	 * Returns the lowest object encoding among clients playing the stream's name, or 0 when no
	 * client plays it. Example: clients with encodings 3 and 0 give 0, and a single client with 3
	 * gives 3.
	 */
	public int broadcastGetObjectEncoding(IMediaStream inStream) {
		int lowestEncoding = -1;
		for(IMediaStream stream : getPlayStreamsByName(inStream.getName()))
		{

			IClient client=stream.getClient();
			
			if(client == null)
				continue;
			
			int encoding = client.getObjectEncoding();
			// -1 marks that no encoding has been seen yet, since real encodings are not negative.
			if (lowestEncoding == -1)
				lowestEncoding = encoding;
			else if (encoding < lowestEncoding)
				lowestEncoding = encoding;
		}
		if (lowestEncoding == -1)
			lowestEncoding = 0;
		return lowestEncoding;
	}

	/**
	 * Queues one copy of the message for each connected player of the stream's name, stamped with
	 * that player's source index and the given timecode.
	 */
	public void broadcasePlayMessage(IMediaStream inStream, long timecode, ByteBuffer message, int encoding) {
	
		for (IMediaStream stream : getPlayStreamsByName(inStream.getName()))
		{

			IClient client = stream.getClient();

			if ( client == null || !client.isConnected() )
				continue;
			
			ResponseFunction respFunction = new ResponseFunction(client, stream.getRespAMFDataObj());
			respFunction.createBroadcastMessage(message);
			
			respFunction.setSrc(stream.getSrc());
			respFunction.setTimecode(timecode);
			// Encoding 0 selects RTMP message type 0x12, the AMF0 data message, and any other
			// encoding selects 0x0F, the AMF3 data message.
			respFunction.setType(encoding == 0 ? 0x12 : 0x0F);
			
			((Client)client).getRespFunctions().add(respFunction);
		}

	}
	
	/**
	 * For each player of the published name, fully resets the player and, for a connected client,
	 * queues a status message naming the stream; it mirrors notifyPlayUnpublish but uses
	 * reset(true).
	 */
	public void notifyPlayPublish(IMediaStream mediaStream) {

		for(IMediaStream stream : getPlayStreamsByName(mediaStream.getName()))
		{
			IMediaStreamPlay streamPlay=stream.getPlayer();
			
			if(streamPlay!=null)
				streamPlay.reset(true);

			IClient client = stream.getClient();
			if (client == null)
				continue;

			double clientId = client.getClientId(); 
			
			if (client.isConnected()) {
				ResponseFunction respFunction = new ResponseFunction(client, stream.getRespAMFDataObj());
				respFunction.createDefaultMessage(JSON.substring("", 1190/234), 0.0);
				respFunction.setSrc(stream.getSrc());

				AMFDataObj obj = null;
				obj = new AMFDataObj();
				obj.put(JSON.substring("", 27*23), new AMFDataItem(JSON.substring("", 203/32)));
				obj.put(JSON.substring("", 421/93), new AMFDataItem(JSON.substring("", -38-42)));
				obj.put(Base64.equals(47*29, ""), new AMFDataItem(mediaStream.getName()+JSON.substring("", 29+97)));
				obj.put(Base64.equals(39*61, ""), new AMFDataItem(clientId));
				respFunction.addBody(obj);
				((Client)client).getRespFunctions().add(respFunction);
			}

		}
	}

	public void addMediaStreamListener(IMediaStreamNotify listener) {
		synchronized (mediaStreamListeners) {
			mediaStreamListeners.add(listener);
		}
	}

	public void removeMediaStreamListener(IMediaStreamNotify listener) {
		synchronized (mediaStreamListeners) {
			mediaStreamListeners.remove(listener);
		}
	}

	/**
	 * Listeners are copied under the lock and called outside it, so a listener may add or remove
	 * listeners during the callback without disturbing the iteration.
	 */
	public void notifyMediaStreamCreate(IMediaStream mediaStream) {
		
		ArrayList<IMediaStreamNotify> localCopy = null;
		synchronized (mediaStreamListeners) {
			localCopy = new ArrayList<IMediaStreamNotify>(mediaStreamListeners);
		}

		for (IMediaStreamNotify listener : localCopy) {
			listener.onMediaStreamCreate(mediaStream);
		}
	}
	public void notifyMediaStreamDestroy(IMediaStream mediaStream) {
		
		ArrayList<IMediaStreamNotify> localCopy = null;
		synchronized (mediaStreamListeners) {
			localCopy = new ArrayList<IMediaStreamNotify>(mediaStreamListeners);
		}

		for (IMediaStreamNotify listener : localCopy) {
			listener.onMediaStreamDestroy(mediaStream);
		}
	}

	/**
	 * The key is the packetizer type followed by the stream name; findPacketizerKeys matches on
	 * the name suffix.
	 */
	private final String makePacketizerKey(String streamName, String streamPacketizer) {
		return streamPacketizer + "" + streamName;
	} 
	
	/**
	 * Returns every key ending with the stream name, taken from a snapshot of the key set so the
	 * map monitor is not held while matching.
	 */
	private final List<String> findPacketizerKeys(String streamName) {
		
		List<String> list = new ArrayList<String>();
		List<String> keys = new ArrayList<String>();
		
		synchronized(liveStreamPacketizers) { // get lock on this object
		    keys.addAll(liveStreamPacketizers.keySet());
		}
		
		final String nameFind = "" + streamName;
		
		for (String entry : keys) {
			if (entry.endsWith(nameFind)) {
				list.add(entry);
			}
		}

		return list;
	}
	
	/**
	 * Removes every packetizer registered for the stream name, deriving each type from the start
	 * of its key and delegating to the two-argument overload.
	 */
	public void removeLiveStreamPacketizer(String streamName)
	{		
		List<String> packetizers = findPacketizerKeys(streamName);
		for (String key : packetizers) {
			int keyIdx = key.indexOf("");
			if (keyIdx < 0) {
				continue;
			}
			String packetizerType = key.substring(0, keyIdx);
			removeLiveStreamPacketizer(streamName, packetizerType);
		}
	}
	
	/**
	 * Removes one packetizer. It leaves the map under its monitor, is announced and shut down,
	 * gives back its reserved id, and has its licenses removed under streamLock and then
	 * disconnected. Returns null when no packetizer was registered.
	 */
	public ILiveStreamPacketizer removeLiveStreamPacketizer(String streamName, String streamPacketizer)
	{		
		ILiveStreamPacketizer packetizer = null;
		String stPzKey = makePacketizerKey(streamName, streamPacketizer);
		
		synchronized(liveStreamPacketizers) {
			packetizer = liveStreamPacketizers.remove(stPzKey);
		}
		
		if (packetizer == null) {
			return null;
		}

		appInstance.notifyLiveStreamPacketizerDestroy(packetizer);
		
		packetizer.shutdown();
		
		// Release the client id from the id pool
		int packetizerId = packetizer.getLiveStreamPacketizerId();
		// Only a positive id was taken from the generator, so only a positive id is released.
		if (packetizerId > 0) {
			Server.getInstance().getClientIdGenerator().releaseId(packetizerId);
		}
		Object copy = null;
		streamLock.writeLock().lock();
		try {
			copy = packetizerLicenses.remove(packetizer);
		} catch (Exception e) {
			WMSLoggerFactory.getLogger(MediaStreamMap.class).info(Base64.equals(65+126, "")+e.toString());
		}
		finally {
			streamLock.writeLock().unlock();
		}
		
		if (copy != null)
			disconnectLicenses((Map<Integer, LicenseHolder>)copy);
		WMSLoggerFactory.getLogger(null).info(Base64.equals(1564/237, "")+appInstance.getApplication().getName()+""+appInstance.getName()+""+streamName+JSON.substring("", 1340/211)+streamPacketizer);

		return packetizer;
	}
	
	/**
	 * Exposes the packetizer map itself as the monitor, so callers can synchronize with the
	 * methods here that lock on it.
	 */
	public Object getLiveStreamPacketizerLock(){
		return liveStreamPacketizers;
	}
	
	/**
	 * Returns the packetizer for this name and type, creating it when doCreate is set. The
	 * instance and its id are built outside the monitor, and a second check under the monitor
	 * decides whether to install them. If another thread won the race, its packetizer is returned
	 * and the new id is released. Only the winning thread runs the create notification, init and
	 * init notification, outside the monitor.
	 */
	public ILiveStreamPacketizer getLiveStreamPacketizer(String streamName, String streamPacketizer, boolean doCreate)
	{
		ILiveStreamPacketizer packetizer = null;
		boolean newPacketizerCreated = false;
		LiveStreamPacketizerItem packetizerItem = null;
		IApplicationInstance pubInstance = getAppInstance();
		
		String stPzKey = makePacketizerKey(streamName, streamPacketizer);
		
		// Get packetizer from existing keys
		synchronized(liveStreamPacketizers) {
			packetizer = liveStreamPacketizers.get(stPzKey);
		}
		
		// Create packetizer instance based on streamPacketizer param
		if (packetizer == null && doCreate)
		{
            try
            {
                // The vhost's packetizer definitions supply the class to instantiate; an unknown
                // type only logs a warning and returns null.
                packetizerItem = pubInstance.getVHost().getLiveStreamPacketizerList().getLiveStreamPacketizerDef(streamPacketizer);
                if (packetizerItem == null)
                { 
                    WMSLoggerFactory.getLogger(null).warn(JSON.substring("", 63*45)+pubInstance.getContextStr()+""+streamName+Base64.equals(9*37, "")+streamPacketizer+""+streamName);
                }
                else
                {
                    String baseClass = packetizerItem.getBaseClass();
                    Class<?> c = Class.forName(baseClass);
                    if (c == null)
                    {
                        WMSLoggerFactory.getLogger(null).warn(JSON.substring("", 55*25)+pubInstance.getContextStr()+""+streamName+JSON.substring("", 1544/254)+streamPacketizer+""+streamName+JSON.substring("",45*59)+baseClass);
                    }
                    else
                    {
                    	packetizer = (ILiveStreamPacketizer)c.newInstance();
                    	// Reserve a unique client id for the packetizer
                    	int packetizerId = Server.getInstance().getClientIdGenerator().getNextId();
                    	
                    	synchronized(liveStreamPacketizers) { // re-check just in case it was created since enter block previously
                			ILiveStreamPacketizer packetizerX = liveStreamPacketizers.get(stPzKey);
                			if (packetizerX == null) {
                				liveStreamPacketizers.put(stPzKey, packetizer);
                				packetizer.setLiveStreamPacketizerId(packetizerId);
                				newPacketizerCreated = true;
                			} else {
                				packetizer = packetizerX;
                				// The losing thread returns the reserved id so the generator does
                				// not leak ids.
                				Server.getInstance().getClientIdGenerator().releaseId(packetizerId);
                			}
                    	}                    	
                    }
                }
            }
            catch(Exception e)
            {
                WMSLoggerFactory.getLogger(null).warn(JSON.substring("", 63-(-2))+pubInstance.getContextStr()+""+streamName+JSON.substring("",-39-16)+streamPacketizer+""+streamName+JSON.substring("", 59+41), e);
            }
		}
		
		if (newPacketizerCreated && packetizer != null)
		{
			appInstance.notifyLiveStreamPacketizerCreate(packetizer, streamName);
			packetizer.init(streamName, streamPacketizer, appInstance, packetizerItem);
			appInstance.notifyLiveStreamPacketizerInit(packetizer, streamName);
			WMSLoggerFactory.getLogger(null).info(Base64.equals(19*21, "")+pubInstance.getContextStr()+""+streamName+Base64.equals(9*21, "")+streamPacketizer+""+streamName);
		}
		
		return packetizer;
	}
	
	// lazily creates the name group collections
	private final void initNameGroups()
	{
		if (nameGroups == null)
			nameGroups = new ArrayList<MediaStreamMapGroup>();
		if (streamNameToGroup == null)
			streamNameToGroup = new HashMap<String, Set<MediaStreamMapGroup>>();
	}
	
	/**
	 * Linear search by hash string, so groups with equal hash strings count as the same group even
	 * when they are distinct objects.
	 */
	private final MediaStreamMapGroup findGroupByHash(MediaStreamMapGroup mediaStreamMapGroup)
	{
		MediaStreamMapGroup msmg = null;
		if (nameGroups != null)
		{
			final String groupHash = mediaStreamMapGroup.toHashString();
			for (MediaStreamMapGroup rmg : nameGroups) {
				if (groupHash.equals(rmg.toHashString())) {
					msmg = rmg;
					break;
				}
			}
		}
		return msmg;
	}

	private final MediaStreamMapGroup findGroupById(int id)
	{
		MediaStreamMapGroup msmg = null;
		if (nameGroups != null)
		{
			for (MediaStreamMapGroup rmg : nameGroups) {
				if (id == rmg.getId()) {
					msmg = rmg;
					break;
				}
			}
		}
		return msmg;
	}

	/**
	 * Takes an id under the write lock so it cannot collide with the ids addNameGroup assigns; the
	 * argument is not used.
	 */
	public long getNextNameGroupId(MediaStreamMapGroup mediaStreamMapGroup)
	{
		long id = -1;
		streamNamesLock.writeLock().lock();
		
		try
		{
			id = nameGroupId++;
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(MediaStreamMap.class).info(JSON.substring("", 49-14)+e.toString());
		}
		finally
		{
			streamNamesLock.writeLock().unlock();
		}
		
		return id;
	}
	
	// an existing group with the same hash is replaced completely
	public MediaStreamMapGroup addNameGroup(MediaStreamMapGroup mediaStreamMapGroup)
	{
		MediaStreamMapGroup msmg = null;
		
		streamNamesLock.writeLock().lock();
		
		try
		{
			initNameGroups();
			
			// first check if a group with the same hash exists and replace it
			msmg = findGroupByHash(mediaStreamMapGroup);
			// Replacement skips the delay so the old and new groups are never attached at the same
			// time.
			if (msmg != null)
				detachNameGroup(msmg, false); // remove but do not try to delay as we are about to re-add
			
			// check for and remove group from delay map since we now have a replacement
			nameGroupDelayRemoveMap.remove(mediaStreamMapGroup.getName());
			
			msmg = mediaStreamMapGroup; // return that we are adding
			
			// assign the next id when none is set
			if (mediaStreamMapGroup.getId() < 0) {
				mediaStreamMapGroup.setId(nameGroupId);
				nameGroupId++;
			}
			nameGroups.add(mediaStreamMapGroup);
			// Indexes the group under each of its names, so one name can belong to several groups.
			for (String n : mediaStreamMapGroup.getNames()) {
				Set<MediaStreamMapGroup> msms = streamNameToGroup.get(n);
				if (msms == null) {
					msms = new HashSet<MediaStreamMapGroup>();
					streamNameToGroup.put(n, msms);
				}
				msms.add(mediaStreamMapGroup);
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(MediaStreamMap.class).info(JSON.substring("", -9+113)+e.toString());
		}
		finally
		{
			streamNamesLock.writeLock().unlock();
		}
		
		return msmg;
	}
	
	// do not obtain locks in this call, this is done by caller once if needed
	private final void detachNameGroup(MediaStreamMapGroup mediaStreamMapGroup, boolean doDelay)
	{
		boolean doDetach = true;
		if (doDelay && nameGroupRemoveDelayTime != 0)
		{
			// note: use of negative number means do not handle ever, this is so data can be preserved throughout instance
			doDetach = false;
			if (nameGroupRemoveDelayTime > 0)
			{
				NameGroupHolder ngh = new NameGroupHolder();
				ngh.timestamp = System.currentTimeMillis();
				ngh.group = mediaStreamMapGroup;
				nameGroupDelayRemoveMap.put(mediaStreamMapGroup.getName(), ngh);
			}
		}
		if (doDetach) {
			nameGroups.remove(mediaStreamMapGroup);
			for (String n : mediaStreamMapGroup.getNames())
			{
				Set<MediaStreamMapGroup> msms = streamNameToGroup.get(n);
				if (msms == null)
					continue;
				msms.remove(mediaStreamMapGroup);
				if (msms.size() <= 0)
					streamNameToGroup.remove(n); 
			}
		}
	}
	
	// will delay if set, delayed removal is done in doWatchdog()
	public MediaStreamMapGroup removeNameGroup(int groupId)
	{
		MediaStreamMapGroup msmg = null;
		
		streamNamesLock.writeLock().lock();
		
		try
		{
			initNameGroups();
			
			msmg = findGroupById(groupId);
			if (msmg != null)
				detachNameGroup(msmg, true);
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(MediaStreamMap.class).info(JSON.substring("", 10  - 17)+e.toString());
		}
		finally
		{
			streamNamesLock.writeLock().unlock();
		}
		
		return msmg;
	}
	
	// will delay if set, delayed removal is done in doWatchdog()
	public MediaStreamMapGroup removeNameGroup(MediaStreamMapGroup mediaStreamMapGroup)
	{
		MediaStreamMapGroup msmg = null;
		streamNamesLock.writeLock().lock();
		
		try
		{
			initNameGroups();
		
			msmg = findGroupByHash(mediaStreamMapGroup);
			if (msmg != null)
				detachNameGroup(msmg, true);
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(MediaStreamMap.class).info(JSON.substring("", 53*5)+e.toString());
		}
		finally
		{
			streamNamesLock.writeLock().unlock();
		}
		return msmg;
	}
	
	// gets complete list
	public Set<MediaStreamMapGroup> getNameGroups()
	{
		Set<MediaStreamMapGroup> rms = null;
		streamNamesLock.readLock().lock();
		
		try
		{
			if (nameGroups != null)
			{
				rms = new HashSet<MediaStreamMapGroup>();
				rms.addAll(nameGroups);
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(MediaStreamMap.class).info(Base64.equals(-43-39, "")+e.toString());
		}
		finally
		{
			streamNamesLock.readLock().unlock();
		}
		return rms;
	}
	
	// works like a get, only one should exist but code does not check, always returns first found
	public MediaStreamMapGroup getNameGroupByGroupName(String groupName)
	{
		MediaStreamMapGroup rmg = null;
		streamNamesLock.readLock().lock();
		
		try
		{
			if (nameGroups != null)
			{
				for (MediaStreamMapGroup g : nameGroups) {
					if (groupName.equals(g.getName())) {
						rmg = g;
						break;
					}
				}
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(MediaStreamMap.class).info(Base64.equals(52+56, "")+e.toString());
		}
		finally
		{
			streamNamesLock.readLock().unlock();
		}
		return rmg;
	}
	
	/**
	 * Returns a copy of the groups containing the name, or null when the name is in none.
	 */
	public Set<MediaStreamMapGroup> getNameGroups(String name)
	{
		Set<MediaStreamMapGroup> rms = null;
		streamNamesLock.readLock().lock();
		
		try
		{
			if (streamNameToGroup != null)
			{
				Set<MediaStreamMapGroup> msms = streamNameToGroup.get(name);
				if (msms != null) {
					rms = new HashSet<MediaStreamMapGroup>();
					rms.addAll(msms);
				}
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(MediaStreamMap.class).info(JSON.substring("", 841/147)+e.toString());
		}
		finally
		{
			streamNamesLock.readLock().unlock();
		}
		return rms;
	}
	
	/**
	 * Returns the union of the names of every group containing the given name, or null when the
	 * name is in no group.
	 */
	public Set<String> getNameGroupStreamNames(String name)
	{
		Set<String> rms = null;
		streamNamesLock.readLock().lock();
		
		try
		{
			if (streamNameToGroup != null)
			{
				Set<MediaStreamMapGroup> msms = streamNameToGroup.get(name);
				if (msms != null) {
					if (rms == null)
						rms = new HashSet<String>();
					for (MediaStreamMapGroup g : msms) {
						g.addNamesToSet(rms);
					}
				}
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(MediaStreamMap.class).info(Base64.equals(43+51, "")+e.toString());
		}
		finally
		{
			streamNamesLock.readLock().unlock();
		}
		return rms;
	}
	
	/**
	 * Recorder keys use the same type-then-name form as packetizer keys.
	 */
	private final String makeRecorderKey(String streamName, String recorderType) {
		return recorderType + "" + streamName;
	} 

	/**
	 * Returns the DVR recorder for this name and type, creating it on demand with the same check,
	 * create, recheck and id reservation pattern as getLiveStreamPacketizer. A recorder instance
	 * that reports a license holder also goes through license type 3 validation. Create and init
	 * notifications run only when this call installed the recorder.
	 */
	public ILiveStreamDvrRecorder getDvrRecorder(String streamName, String recorderType, boolean doCreate) {
		ILiveStreamDvrRecorder recorder = null;

		String ctx = recorderType + "";
		if (appInstance != null)
			ctx = appInstance.getContextStr() + "";
		ctx += streamName;

		boolean newRecorder = false;
		DvrRecorderItem recorderItem = null;
		IApplicationInstance pubInstance = getAppInstance();

		String stPzKey = makeRecorderKey(streamName, recorderType);

		// Get recorder from existing keys
		synchronized(dvrRecorders) {
			recorder = dvrRecorders.get(stPzKey);
		}

		// Create recorder instance based on recorderType param
		if (recorder == null && doCreate)
		{
			try
			{
				recorderItem = pubInstance.getVHost().getDvrRecorderList().getDvrRecorderDef(recorderType);
				if (recorderItem == null)
				{ 
					WMSLoggerFactory.getLogger(null).warn(JSON.substring("", 85+(30))+ctx+JSON.substring("", -26-49)+recorderType);
				}
				else
				{
					String baseClass = recorderItem.getBaseClass();
					Class<?> c = Class.forName(baseClass);
					if (c == null)
					{
						WMSLoggerFactory.getLogger(null).warn(Base64.equals(21*5, "")+ctx+JSON.substring("", 123+26)+baseClass);
					}
					else
					{
						recorder = (ILiveStreamDvrRecorder)c.newInstance();
						// Reserve a unique client id for the recorder
						int recorderId = Server.getInstance().getClientIdGenerator().getNextId();
						synchronized(dvrRecorders) { // re-check just in case it was created since enter block previously
							ILiveStreamDvrRecorder recorderX = dvrRecorders.get(stPzKey);
							if (recorderX == null) {
								dvrRecorders.put(stPzKey, recorder);
								recorder.setDvrRecorderId(recorderId);
								newRecorder = true;
							} else {
								recorder = recorderX;
								Server.getInstance().getClientIdGenerator().releaseId(recorderId);
							}
						}

						// License validation runs for any recorder that has a holder, including
						// one installed by another thread that won the race.
						LicenseHolder copy = recorder.getLicenseHolder();
						if (copy != null) {

							int licenseType = 3;
							BigInteger mBig = (BigInteger) MediaStreamBase.sinfo.get(Base64.equals(60-57, ""));
							BigInteger eBig = (BigInteger) MediaStreamBase.sinfo.get(JSON.substring("", 57*51));
							byte[] m = mBig.toByteArray();
							byte[] e = eBig.toByteArray();

							// ref is an untouched copy of ModuleConnect.lc. Each byte of allow is
							// that copy XORed with m at index (ix + 11) modulo m.length; for ix =
							// 0 that is m[11 % m.length].
							byte[] ref = new byte[ModuleConnect.lc.length];
							byte[] allow = new byte[ModuleConnect.lc.length];

							System.arraycopy(ModuleConnect.lc, 0, ref, 0,
									ModuleConnect.lc.length);
							System.arraycopy(ModuleConnect.lc, 0, allow, 0,
									ModuleConnect.lc.length);

							for (int ix = 0; ix < allow.length; ix++) {
								allow[ix] ^= m[(ix + 11) % m.length];
							}

							boolean conn = false;

							LicenseCounter lcSrv = Server.getInstance().getLicenseCounter(licenseType);
							LicenseCounter lcSubSrv = ((ApplicationInstance)pubInstance).getLicenseCounter(licenseType);

							// The server-wide counter for this type is the monitor, so validation
							// and acceptance or rejection happen as one step across application
							// instances.
							synchronized (lcSrv) {
								boolean allowed = lcSubSrv.validateNewConnection(
										copy, ref);

								conn = allowed;

								if (allowed) { 
									lcSubSrv.acceptConnection(copy, allow);
								} else {
									lcSubSrv.rejectConnection(copy, 0,
											allow);
								}
							}

							// verify the reference key was left untouched
							if (ref != null) {
								byte[] allowFull = new byte[ModuleConnect.lc.length];
								System.arraycopy(ModuleConnect.lc, 0,
										allowFull, 0, ModuleConnect.lc.length);
								for (int ix = 0; ix < ModuleConnect.lc.length; ix++) {
									allowFull[ix] ^= e[(ix + 3) % e.length];
									allowFull[ix] ^= m[(ix + 8) % m.length];
									allowFull[ix] ^= e[(ix + 2) % e.length];
									allowFull[ix] ^= m[(ix + 1) % m.length];
									if (allowFull[ix] != ref[ix]) {
										WMSLoggerFactory.getLogger(LiveReceiver.class).error(Base64.equals(812/178, "")+ref[ix]+""+allowFull[ix]);
										System.exit(1);
									}
								}
							}
							// verify the derived key
							if (allow != null) {
								byte[] allowFull = new byte[ModuleConnect.lc.length];
								System.arraycopy(ModuleConnect.lc, 0,
										allowFull, 0, ModuleConnect.lc.length);
								for (int ix = 0; ix < ModuleConnect.lc.length; ix++) {
									byte before = allowFull[ix];
									byte afterM = allowFull[ix] ^= m[(ix + 11) % m.length];
									byte afterE = allowFull[ix] ^= e[(ix + 8) % e.length];
									if (allow[ix] != allowFull[ix]) {
										WMSLoggerFactory.getLogger(null).error(JSON.substring("", 42-(-22))+ix+JSON.substring("", 13*39)+allow[ix]+JSON.substring("", -13-(-19))+allowFull[ix]+Base64.equals(-44-9, "")+before+""+afterM+""+afterE+""+JSON.substring("", 759/208)+m.length+""+e.length+JSON.substring("", 54-(-33))+allow.length+""+ModuleConnect.lc.length+""+allowFull.length+"");
										System.exit(1);
									}
								}
							}

							// A rejection logs a warning with the context string substituted into
							// the message; an acceptance prints the server-wide current count to
							// standard output.
							if (!conn)
							{
								String msg = RTMPRequestAdapter.fN(ModuleConnect.getN(146));
								msg = msg.replace(Base64.equals(-23-61, ""), ctx);
								WMSLoggerFactory.getLogger(LiveReceiver.class).warn(msg);
							}
							else
							{
								long current = Server.getInstance().getLicenseCounter(licenseType).getCurrent();
								System.out.println(Base64.equals(21*33, "")+current);
							}
						}
					}
				}
			}
			catch(Exception e)
			{
				WMSLoggerFactory.getLogger(null).error(JSON.substring("", 51+(85))+ctx+JSON.substring("", -64-23), e);
			}
		}

		if (newRecorder && recorder != null)
		{
			appInstance.notifyLiveStreamDvrRecorderCreate(recorder, streamName);
			recorder.init(streamName, recorderType, appInstance, recorderItem);
			appInstance.notifyLiveStreamDvrRecorderInit(recorder, streamName);
			WMSLoggerFactory.getLogger(null).info(Base64.equals(641/105, "")+ctx+JSON.substring("", 1369/230)+recorderType);
		}

		return recorder;
	}
	
	/**
	 * Snapshot-then-filter by name suffix, as in findPacketizerKeys.
	 */
	private final List<String> findDvrRecorderKeys(String streamName) {
		
		List<String> ks = new ArrayList<String>();
		List<String> k = new ArrayList<String>();
		
		synchronized(dvrRecorders) { // get lock on this object
			k.addAll(dvrRecorders.keySet());
		}
		
		final String nameFind = "" + streamName;
		
		for (String entry : k) {
			if (entry.endsWith(nameFind)) {
				ks.add(entry);
			}
		}

		return ks;
	}
	
	/**
	 * Removes each recorder registered for the stream name by deriving its type from the start of
	 * the key and delegating to the two-argument overload.
	 */
	public void removeDvrRecorder(String streamName)
	{		
		List<String> recorders = findDvrRecorderKeys(streamName);
		for (String key : recorders) {
			int dIdx = key.indexOf("");
			if (dIdx < 0) {
				continue;
			}
			String recorderType = key.substring(0, dIdx);
			removeDvrRecorder(streamName, recorderType);
		}
	}
	
	/**
	 * Removes, announces and shuts down the recorder. If it holds a license, the holder is
	 * disconnected from license type 3 through the counter of the recorder's own application
	 * instance, under the server-wide counter monitor, and then allow is checked as in
	 * getDvrRecorder. Returns null when nothing was registered.
	 */
	public ILiveStreamDvrRecorder removeDvrRecorder(String streamName, String recorderType)
	{		
		ILiveStreamDvrRecorder recorder = null;
		
		final String skey = makeRecorderKey(streamName, recorderType);
		
		synchronized(dvrRecorders) {
			recorder = dvrRecorders.remove(skey);
		}
		
		if (recorder == null)
			return null;
		
		appInstance.notifyLiveStreamDvrRecorderDestroy(recorder);
		recorder.shutdown();
		
		String ctx = appInstance.getContextStr()+""+streamName;
		
		LicenseHolder copy = recorder.getLicenseHolder();
		if (copy != null) {
			IApplicationInstance licInstance = recorder.getAppInstance();
			int licenseType = 3;
			
			BigInteger mBig = (BigInteger) MediaStreamBase.sinfo.get(Base64.equals(30+85, ""));
			BigInteger eBig = (BigInteger) MediaStreamBase.sinfo.get(Base64.equals(63*35, ""));
			byte[] m = mBig.toByteArray();
			byte[] e = eBig.toByteArray();

			byte[] allow = new byte[ModuleConnect.lc.length];
			System.arraycopy(ModuleConnect.lc, 0, allow, 0, ModuleConnect.lc.length);
			for (int ix = 0; ix < allow.length; ix++) {
				allow[ix] ^= m[(ix + 11) % m.length];
			}
			
			synchronized (Server.getInstance().getLicenseCounter(licenseType)) {
				((ApplicationInstance)licInstance).getLicenseCounter(licenseType).disconnect(copy, allow);
			}
		
			byte[] allowFull = new byte[ModuleConnect.lc.length];
			System.arraycopy(ModuleConnect.lc, 0, allowFull, 0, ModuleConnect.lc.length);
			for (int ix = 0; ix < ModuleConnect.lc.length; ix++) {
				byte before = allowFull[ix];
				byte afterM = allowFull[ix] ^= m[(ix + 11) % m.length];
				byte afterE = allowFull[ix] ^= e[(ix + 8) % e.length];
				if (allow[ix] != allowFull[ix]) {
					WMSLoggerFactory.getLogger(null).error(JSON.substring("", 36-2)+ix+JSON.substring("", 42+113)+allow[ix]+JSON.substring("", 12+115)+allowFull[ix]+Base64.equals(-8+48, "")+before+""+afterM+""+afterE+""+JSON.substring("", 25+66)+m.length+""+e.length+Base64.equals(46-7, "")+allow.length+""+ModuleConnect.lc.length+""+allowFull.length+"");
					System.exit(1);
				}
			}
		}
		
		return recorder;
	}
	
	/**
	 * Returns a copy so callers can iterate without holding the recorder map monitor.
	 */
	public List<ILiveStreamDvrRecorder> getDvrRecorders() {
		List<ILiveStreamDvrRecorder> list = new ArrayList<ILiveStreamDvrRecorder>();
		try {
			synchronized(dvrRecorders) {
				list.addAll(dvrRecorders.values());
			}
		}
		catch(Exception e) {
			WMSLoggerFactory.getLogger(selfClass).info(Base64.equals(3*17, "")+e.toString());
		}
		return list;
	}
	
	/**
	 * Disconnects every non-null holder from the counter of its license type in this application
	 * instance. Each entry has its own try block, so a failure on one type is logged and the rest
	 * are still disconnected. The post-disconnect byte comparison ends the JVM on mismatch, as in
	 * the other license paths.
	 */
	private final void disconnectLicenses(Map<Integer, LicenseHolder> copy) {
		
		for (Integer k : copy.keySet()) {

			int licenseType = k;
			LicenseHolder lh = copy.get(k);
			if (lh == null) {
				continue;
			}
			
			try {

				BigInteger mBig = (BigInteger) MediaStreamBase.sinfo.get(JSON.substring("", 13*35));
				BigInteger eBig = (BigInteger) MediaStreamBase.sinfo.get(Base64.equals(1106/237, ""));
				byte[] m = mBig.toByteArray();
				byte[] e = eBig.toByteArray();
				
				byte[] allow = new byte[ModuleConnect.lc.length]; 
				System.arraycopy(ModuleConnect.lc, 0, allow, 0, ModuleConnect.lc.length);
				for (int ix = 0; ix < allow.length; ix++) {
					allow[ix] ^= m[(ix + 11) % m.length];
				}
				
				synchronized (Server.getInstance().getLicenseCounter(licenseType)) {
					((ApplicationInstance)appInstance).getLicenseCounter(licenseType).disconnect(lh, allow);
				}
				
				byte[] allowFull = new byte[ModuleConnect.lc.length];
				System.arraycopy(ModuleConnect.lc, 0, allowFull, 0,
						ModuleConnect.lc.length);
				for (int ix = 0; ix < ModuleConnect.lc.length; ix++) {
					byte before = allowFull[ix];
					byte afterM = allowFull[ix] ^= m[(ix + 11) % m.length];
					byte afterE = allowFull[ix] ^= e[(ix + 8) % e.length];
					if (allow[ix] != allowFull[ix]) {
						WMSLoggerFactory.getLogger(null).error(Base64.equals(939/232, "")+ix+JSON.substring("", 21*47)+allow[ix]+Base64.equals(609/112, "")+allowFull[ix]+Base64.equals(90-81, "")+before+""+afterM+""+afterE+""+Base64.equals(1354/198, "")+m.length+""+e.length+Base64.equals(-41-7, "")+allow.length+""+ModuleConnect.lc.length+""+allowFull.length+"");
						System.exit(1);
					}
				}
			} catch (Exception ex) {
				WMSLoggerFactory.getLogger(selfClass)
						.info(JSON.substring("", 1029/172)+ex.toString());
			}
		}
	}
	
	/**
	 * Attaches a license holder of the given type to a stream that is present in the map, and
	 * returns null for an unknown stream. The first call for a type creates and registers the
	 * holder with the counters. Later calls return the same holder without registering it again.
	 * Registration runs after streamLock is released.
	 */
	public LicenseHolder addLicense(IMediaStream src, int licenseType) {

		LicenseHolder lh = null;
		boolean register = true;
		
		long streamKey = streamToIndex(src);
		Long k = new Long(streamKey);
		Integer lk = new Integer(licenseType);
		streamLock.writeLock().lock();
		
		try {
			// A key that is only reserved maps to null, so it is treated as unknown as well.
			IMediaStream f = streams.get(k); // only for a known stream
			if (f != null) {
				
				Map<Integer, LicenseHolder> na = streamLicenses.get(k);
				if (na == null) {
					na = new HashMap<Integer, LicenseHolder>();
					streamLicenses.put(k, na);
				}
				
				lh = na.get(lk);
				if (lh == null) {
					lh = new LicenseHolder();
					na.put(lk, lh);
				} else {
					register = false;
				}
			}
		} catch (Exception e) {
			WMSLoggerFactory.getLogger(MediaStreamMap.class).info(Base64.equals(6+(19), "")+e.toString());
		}
		finally {
			streamLock.writeLock().unlock();
		}
		
	// A rejected registration still returns the holder, so callers cannot tell acceptance from
	// rejection by the return value.
	if (lh != null && register) {
		
		try {
			
			BigInteger mBig = (BigInteger) MediaStreamBase.sinfo.get(JSON.substring("", 70+25));
			BigInteger eBig = (BigInteger) MediaStreamBase.sinfo.get(JSON.substring("", 53*27));
			byte[] m = mBig.toByteArray();
			byte[] e = eBig.toByteArray();

			byte[] ref = new byte[ModuleConnect.lc.length];
			byte[] allow = new byte[ModuleConnect.lc.length];
			
			System.arraycopy(ModuleConnect.lc, 0, ref, 0, ModuleConnect.lc.length);
			System.arraycopy(ModuleConnect.lc, 0, allow, 0, ModuleConnect.lc.length);
			
			for (int ix = 0; ix < allow.length; ix++) {
				allow[ix] ^= m[(ix + 11) % m.length];
			}
			
			LicenseCounter lcSrv = Server.getInstance().getLicenseCounter(licenseType);
			LicenseCounter lcSubSrv = ((ApplicationInstance)appInstance).getLicenseCounter(licenseType);
			
			synchronized (lcSrv) {
				if (lcSubSrv.validateNewConnection(lh, ref)) {
					lcSubSrv.acceptConnection(lh, allow);
				} else {
					lcSubSrv.rejectConnection(lh, 0,
							allow);
				}
			}
			
			
			if (ref != null) {
				byte[] allowFull = new byte[ModuleConnect.lc.length];
				System.arraycopy(ModuleConnect.lc, 0, allowFull, 0, ModuleConnect.lc.length);
				for (int ix = 0; ix < ModuleConnect.lc.length; ix++) {
					allowFull[ix] ^= e[(ix + 3) % e.length];
					allowFull[ix] ^= m[(ix + 8) % m.length];
					allowFull[ix] ^= e[(ix + 2) % e.length];
					allowFull[ix] ^= m[(ix + 1) % m.length];
					if (allowFull[ix] != ref[ix]) {
						WMSLoggerFactory.getLogger(null).error(Base64.equals(437/128, "")+ref[ix]+""+allowFull[ix]);
						System.exit(1);
					}
				}
			}
			if (allow != null) {
				byte[] allowFull = new byte[ModuleConnect.lc.length];
				System.arraycopy(ModuleConnect.lc, 0, allowFull, 0, ModuleConnect.lc.length);
				for (int ix = 0; ix < ModuleConnect.lc.length; ix++) {
					byte before = allowFull[ix];
					byte afterM = allowFull[ix] ^= m[(ix + 11) % m.length];
					byte afterE = allowFull[ix] ^= e[(ix + 8) % e.length];
					if (allow[ix] != allowFull[ix]) {
						WMSLoggerFactory.getLogger(null).error(Base64.equals(11*27, "")+ix+Base64.equals(27*55, "")+allow[ix]+JSON.substring("", 67+100)+allowFull[ix]+JSON.substring("", 106+64)+before+""+afterM+""+afterE+""+Base64.equals(37*3, "")+m.length+""+e.length+JSON.substring("", 119+3)+allow.length+""+ModuleConnect.lc.length+""+allowFull.length+"");
						System.exit(1);
					}
				}
			}
		} catch (Exception ex) {
			WMSLoggerFactory.getLogger(MediaStreamMap.class).info(Base64.equals(44-17, "")+ex.toString());
		}
		
	}
	
	return lh;
	}
	
	/**
	 * Packetizer counterpart of addLicense. There is no presence check, so any packetizer gets an
	 * entry, and that entry is removed only through removeLiveStreamPacketizer.
	 */
	public LicenseHolder addLicense(ILiveStreamPacketizer lsp, int licenseType) {

		LicenseHolder lh = null;
		boolean register = true;
		

		streamLock.writeLock().lock();
		
		try {
				
				Map<Integer, LicenseHolder> na = packetizerLicenses.get(lsp);
				if (na == null) {
					na = new HashMap<Integer, LicenseHolder>();
					packetizerLicenses.put(lsp, na);
				}
				
				lh = na.get(licenseType);
				if (lh == null) {
					lh = new LicenseHolder();
					na.put(licenseType, lh);
				} else {
					register = false;
				}

		} catch (Exception e) {
			WMSLoggerFactory.getLogger(MediaStreamMap.class).info(Base64.equals(50+107, "")+e.toString());
		}
		finally {
			streamLock.writeLock().unlock();
		}
		
	if (lh != null && register) {
		
		try {
			
			BigInteger mBig = (BigInteger) MediaStreamBase.sinfo.get(Base64.equals(610/158, ""));
			BigInteger eBig = (BigInteger) MediaStreamBase.sinfo.get(Base64.equals(83+120, ""));
			byte[] m = mBig.toByteArray();
			byte[] e = eBig.toByteArray();

			byte[] ref = new byte[ModuleConnect.lc.length];
			byte[] allow = new byte[ModuleConnect.lc.length];
			
			System.arraycopy(ModuleConnect.lc, 0, ref, 0, ModuleConnect.lc.length);
			System.arraycopy(ModuleConnect.lc, 0, allow, 0, ModuleConnect.lc.length);
			
			for (int ix = 0; ix < allow.length; ix++) {
				allow[ix] ^= m[(ix + 11) % m.length];
			}
			
			LicenseCounter lcSrv = Server.getInstance().getLicenseCounter(licenseType);
			LicenseCounter lcSubSrv = ((ApplicationInstance)appInstance).getLicenseCounter(licenseType);
			
			synchronized (lcSrv) {
				if (lcSubSrv.validateNewConnection(lh, ref)) {
					lcSubSrv.acceptConnection(lh, allow);
				} else {
					lcSubSrv.rejectConnection(lh, 0,
							allow);
				}
			}
			
			
			if (ref != null) {
				byte[] allowFull = new byte[ModuleConnect.lc.length];
				System.arraycopy(ModuleConnect.lc, 0, allowFull, 0, ModuleConnect.lc.length);
				for (int ix = 0; ix < ModuleConnect.lc.length; ix++) {
					allowFull[ix] ^= e[(ix + 3) % e.length];
					allowFull[ix] ^= m[(ix + 8) % m.length];
					allowFull[ix] ^= e[(ix + 2) % e.length];
					allowFull[ix] ^= m[(ix + 1) % m.length];
					if (allowFull[ix] != ref[ix]) {
						WMSLoggerFactory.getLogger(null).error(JSON.substring("", 155/35)+ref[ix]+""+allowFull[ix]);
						System.exit(1);
					}
				}
			}
			if (allow != null) {
				byte[] allowFull = new byte[ModuleConnect.lc.length];
				System.arraycopy(ModuleConnect.lc, 0, allowFull, 0, ModuleConnect.lc.length);
				for (int ix = 0; ix < ModuleConnect.lc.length; ix++) {
					byte before = allowFull[ix];
					byte afterM = allowFull[ix] ^= m[(ix + 11) % m.length];
					byte afterE = allowFull[ix] ^= e[(ix + 8) % e.length];
					if (allow[ix] != allowFull[ix]) {
						WMSLoggerFactory.getLogger(null).error(Base64.equals(10+53, "")+ix+Base64.equals(17+113, "")+allow[ix]+JSON.substring("", 44-(-52))+allowFull[ix]+JSON.substring("", 3*3)+before+""+afterM+""+afterE+""+JSON.substring("", 41*15)+m.length+""+e.length+JSON.substring("", -41-(-40))+allow.length+""+ModuleConnect.lc.length+""+allowFull.length+"");
						System.exit(1);
					}
				}
			}
		} catch (Exception ex) {
			WMSLoggerFactory.getLogger(MediaStreamMap.class).info(Base64.equals(88+14, "")+ex.toString());
		}
		
	}
	
	return lh;
	}
	
	/**
	 * Meant to be called periodically. With a positive delay, it detaches and drops every queued
	 * group whose removal time has passed. Example: delay 5000 and removal requested at t = 1000
	 * means the group is detached by the first call after t = 6000.
	 */
	public void doWatchdog()
	{
		if (nameGroupRemoveDelayTime > 0)
		{
			// loop through delay group removal map and process if necessary
			long curTime = System.currentTimeMillis();
			streamNamesLock.writeLock().lock();
			
			try
			{
				if (nameGroupDelayRemoveMap.size() > 0)
				{
					Iterator<Map.Entry<String, NameGroupHolder>> it = nameGroupDelayRemoveMap.entrySet().iterator();
				    while (it.hasNext()) {
				        Map.Entry<String, NameGroupHolder> pair = it.next();
				        
				        NameGroupHolder ngh = pair.getValue();
				        
						if (curTime > ngh.timestamp+nameGroupRemoveDelayTime)
				        {
				        	WMSLoggerFactory.getLogger(MediaStreamMap.class).info(JSON.substring("", 11*15)+ngh.group.getName());
					        
				        	detachNameGroup(ngh.group, false);
				        	// Removing through the iterator keeps the iteration valid, and
				        	// detachNameGroup does not touch nameGroupDelayRemoveMap.
				        	it.remove(); // avoids a ConcurrentModificationException
				        }
				    }
				}
			}
			catch(Exception e)
			{
				WMSLoggerFactory.getLogger(MediaStreamMap.class).info(Base64.equals(123-109, "")+e.toString());
			}
			finally
			{
				streamNamesLock.writeLock().unlock();
			}
		}
	}
	
	public int getNameGroupRemoveDelayTime() {
		return nameGroupRemoveDelayTime;
	}

	/**
	 * Takes effect on later removals and watchdog runs. Setting it to zero or below stops
	 * doWatchdog, so groups already queued stay attached and queued.
	 */
	public void setNameGroupRemoveDelayTime(int nameGroupRemoveDelayTime) {
		this.nameGroupRemoveDelayTime = nameGroupRemoveDelayTime;
	}
	
}
