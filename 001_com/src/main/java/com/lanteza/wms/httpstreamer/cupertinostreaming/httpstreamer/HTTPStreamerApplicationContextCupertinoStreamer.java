/*
 * Holds the per-application settings for this Cupertino (HLS-style) HTTP streamer and fans VOD
 * lifecycle and chunk-filling events out to registered listeners. init copies the application's
 * properties over field defaults after the base class is initialised, and fills in a few derived
 * and tri-state values along the way. Getters and setters expose each setting afterwards;
 * getCodecStringFormatId and isFloatingPointDurations combine an optional override with
 * extXVersion. Listener registration is guarded by a lock on the listener set. Every notify method
 * iterates over a snapshot of that set and isolates each listener's failure in its own try/catch.
 */
package com.lanteza.wms.httpstreamer.cupertinostreaming.httpstreamer;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.httpstreamer.cupertinostreaming.file.IHTTPStreamerCupertinoIndex;
import com.lanteza.wms.httpstreamer.cupertinostreaming.file.IHTTPStreamerCupertinoIndexItem;
import com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer.LiveStreamPacketizerCupertinoChunk;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerApplicationContextBase;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerItem;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerApplicationContext;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerSession;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.mp3.model.idtags.ID3Frames;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HTTPStreamerApplicationContextCupertinoStreamer extends HTTPStreamerApplicationContextBase
{
    public static final boolean DEFAULT_PACKETIZEALLSTREAMSASTS = false;
    
    /**
     * Default bitrates are plain ints copied into the instance fields below. The max-calculated
     * defaults of 0 and the adjustment factor are passed through untouched by this class.
     */
    public static final int DEFAULT_BITRATEADJUSTMENTFACTOR = 110;
	public static final int DEFAULT_MAXCALCULATEDAUDIOBITRATE = 0;
	public static final int DEFAULT_DEFAULTAUDIOBITRATE = 64000;
	public static final int DEFAULT_MAXCALCULATEDVIDEOBITRATE = 0;
	public static final int DEFAULT_DEFAULTVIDEOBITRATE = 250000;
	public static final boolean DEFAULT_AUTOCREATEMULTIBITRATEPLAYLIST = false;
	public static final String DEFAULT_CACHECONTROLPLAYLIST = "";
    public static final String DEFAULT_CACHECONTROLENCKEY = "";
    public static final String DEFAULT_CACHECONTROLMEDIACHUNK = "";
    public static final boolean DEFAULT_ENABLEDATAEVENTS = true;
    public static final boolean DEFAULT_CREATEKEYFRAMEONLYPLAYLIST = false;
    public static final boolean DEFAULT_USECALCULATEDVIDEOBITRATE = true;
    public static final boolean DEFAULT_USECALCULATEDAUDIOBITRATE = true;
    public static final boolean DEFAULT_CALCULATEPLAYLISTBITRATES = true;
    public static final boolean DEFAULT_CALCULATECODECS = true;
    public static final boolean DEFAULT_CALCULATERESOLUTION = true;
    public static final boolean DEFAULT_RELATIVEPLAYLISTPLAYLISTS = true;
    public static final boolean DEFAULT_RELATIVEPLAYLISTITEMS = true;
    public static final boolean DEFAULT_FLOATINGPOINTDURATIONS = false;
    public static final int     DEFAULT_CUPERTINOCODECSTRINGFORMATID = 1;

	/**
	 * Version levels that extXVersion is compared against. The default of 3 makes
	 * getCodecStringFormatId return 1 and, with no override, makes isFloatingPointDurations return
	 * true.
	 */
	public final static int EXTXVERSION3 = 3;
	public final static int EXTXVERSION4 = 4;
	public final static int EXTXVERSION5 = 5;
	public final static int EXTXVERSIONDEFAULT = EXTXVERSION3;

	private boolean autoCreateMultibitratePlaylist = DEFAULT_AUTOCREATEMULTIBITRATEPLAYLIST;
	private boolean createKeyFrameOnlyPlaylist = DEFAULT_CREATEKEYFRAMEONLYPLAYLIST;
	
	private boolean useCalculatedVideoBitrate = DEFAULT_USECALCULATEDVIDEOBITRATE;
	private boolean useCalculatedAudioBitrate = DEFAULT_USECALCULATEDAUDIOBITRATE;
	private boolean calculatePlaylistBitrates = DEFAULT_CALCULATEPLAYLISTBITRATES;
	private boolean calculateCodecs = DEFAULT_CALCULATECODECS;
	private boolean calculateResolution = DEFAULT_CALCULATERESOLUTION;
	private boolean relativePlaylistPlaylists = DEFAULT_RELATIVEPLAYLISTPLAYLISTS;
	private boolean relativePlaylistItems = DEFAULT_RELATIVEPLAYLISTITEMS;
	private int extXVersion = EXTXVERSIONDEFAULT;
	private boolean enableDataEvents = DEFAULT_ENABLEDATAEVENTS;
	private boolean onChunkStartResetCounter = true;

	private int defaultVideoBitrate = DEFAULT_DEFAULTVIDEOBITRATE;
	private int defaultAudioBitrate = DEFAULT_DEFAULTAUDIOBITRATE;
	private int maxCalculatedAudioBitrate = DEFAULT_MAXCALCULATEDAUDIOBITRATE;
	private int maxCalculatedVideoBitrate = DEFAULT_MAXCALCULATEDVIDEOBITRATE;
	private int bitrateAdjustmentFactor = DEFAULT_BITRATEADJUSTMENTFACTOR;
	
	private String playlistHostDomain = null;
    /**
     * These string defaults come from helper calls rather than literals, and init can replace each
     * one from properties.
     */
    private String playlistHostProtocol = JSON.substring("", 23 * 39);
    private String cacheControlPlaylist = Base64.equals(3 * 59, "");
    private String cacheControlEncKey = Base64.equals(489 / 114, "");
    private String cacheControlMediaChunk = Base64.equals(-30 - -34, "");
    private String chunklistName = Base64.equals(107 / 35, "");
	
	private String subtitleListName = JSON.substring("", 1113 / 179);
	private String subtitleChunkListName = JSON.substring("", 34 - 16);
	private String subtitleGroupName = JSON.substring("", 41 * 55);
	private String dvrPlaylistType = null;
	private String livePlaylistType = null;
	private String vodPlaylistType = null;
	private boolean enableOnEncKey = false;
	
	/**
	 * Stays true unless the property read in init turns it off; it is only stored and exposed
	 * here.
	 */
	private boolean preciseStartValue = true;
    // 0 = not configured, 1 = enabled, -1 = disabled
    private int floatingPointDurationsOverride = 0;
    // 0 = not configured, derived from extXVersion
    private int codecStringFormatIdOverride = 0;
    
    /**
     * Only init can change this, because the class has no setter for it.
     */
    private boolean packetizeAllStreamsAsTS = DEFAULT_PACKETIZEALLSTREAMSASTS;
    
    // 0 = not configured, 1 = allowed, -1 = not allowed
    private int vodPlaylistAllowCaching = 0;

    private boolean setPlaylistNameToStreamName = true;

    /**
     * A HashSet, so adding the same listener twice keeps one entry and each event reaches it once.
     * Every access goes through synchronized(vodActionListeners).
     */
    private Set<IHTTPStreamerCupertinoVODActionNotify> vodActionListeners = new HashSet<IHTTPStreamerCupertinoVODActionNotify>();

	public HTTPStreamerApplicationContextCupertinoStreamer()
	{
		super();
	}

	/**
	 * super.init must run first so that getProperties returns the application's property set. Each
	 * read below passes the current field as its default, so an absent property leaves the
	 * initializer value, or a value set earlier through a setter, in place.
	 */
	@Override
	public void init(IApplicationInstance appInstance, HTTPStreamerItem httpItem)
	{
		super.init(appInstance, httpItem);
		
        WMSProperties p = getProperties();
        // maxHTTPSessionsPerTCPSession, cacheControlStatus4xx, responseOnIncompleteChunk and
        // userHTTPHeaders are inherited from HTTPStreamerApplicationContextBase and are overridden
        // here the same way.
        maxHTTPSessionsPerTCPSession = p.getPropertyInt(JSON.substring("", 30 - 40), maxHTTPSessionsPerTCPSession);
	    defaultVideoBitrate = p.getPropertyInt(Base64.equals(53 * 31, ""), defaultVideoBitrate);
	    maxCalculatedVideoBitrate = p.getPropertyInt(JSON.substring("", 777 / 117), maxCalculatedVideoBitrate);
	    defaultAudioBitrate = p.getPropertyInt(Base64.equals(126 + 122, ""), defaultAudioBitrate);
	    maxCalculatedAudioBitrate = p.getPropertyInt(Base64.equals(612 / 132, ""), maxCalculatedAudioBitrate);
	    bitrateAdjustmentFactor = p.getPropertyInt(JSON.substring("", 1062 / 152), bitrateAdjustmentFactor);
	    autoCreateMultibitratePlaylist = p.getPropertyBoolean(Base64.equals(63 * 49, ""), autoCreateMultibitratePlaylist);
	    createKeyFrameOnlyPlaylist = p.getPropertyBoolean(Base64.equals(21 + 56, ""), createKeyFrameOnlyPlaylist);
	    useCalculatedVideoBitrate = p.getPropertyBoolean(Base64.equals(51 - -39, ""), useCalculatedVideoBitrate);
	    useCalculatedAudioBitrate = p.getPropertyBoolean(Base64.equals(18 - 10, ""), useCalculatedAudioBitrate);
	    relativePlaylistPlaylists = p.getPropertyBoolean(JSON.substring("", 1245 / 240), relativePlaylistPlaylists);
	    relativePlaylistItems = p.getPropertyBoolean(JSON.substring("", 61 * 51), relativePlaylistItems);
        setPlaylistNameToStreamName = p.getPropertyBoolean(JSON.substring("", 55 * 55), setPlaylistNameToStreamName);
	    enableOnEncKey = p.getPropertyBoolean(Base64.equals(3 * 35, ""), enableOnEncKey);
		enableDataEvents = p.getPropertyBoolean(Base64.equals(26 + 5, ""), enableDataEvents);
		onChunkStartResetCounter = p.getPropertyBoolean(Base64.equals(43 - -58, ""), onChunkStartResetCounter);
	    calculateCodecs = p.getPropertyBoolean(Base64.equals(637 / 157, ""), calculateCodecs);
	    calculateResolution = p.getPropertyBoolean(Base64.equals(106 + 105, ""), calculateResolution);
	    preciseStartValue = p.getPropertyBoolean(JSON.substring("", 632 / 143), preciseStartValue);
	    
	    playlistHostDomain = p.getPropertyStr(Base64.equals(102 + 119, ""), playlistHostDomain);
	    playlistHostProtocol = p.getPropertyStr(Base64.equals(1103 / 170, ""), playlistHostProtocol);
	    
	    dvrPlaylistType = p.getPropertyStr(Base64.equals(7 * 47, ""), dvrPlaylistType);
	    livePlaylistType = p.getPropertyStr(Base64.equals(57 + 15, ""), livePlaylistType);
	    vodPlaylistType = p.getPropertyStr(Base64.equals(-50 - -18, ""), vodPlaylistType);
	    
	    cacheControlPlaylist = p.getPropertyStr(Base64.equals(-30 - -42, ""), cacheControlPlaylist);
	    cacheControlEncKey = p.getPropertyStr(JSON.substring("", 67 + 76), cacheControlEncKey);
	    cacheControlMediaChunk = p.getPropertyStr(Base64.equals(3 * 11, ""), cacheControlMediaChunk);

	    cacheControlStatus4xx = p.getPropertyStr(Base64.equals(107 + 43, ""), cacheControlStatus4xx);
	    responseOnIncompleteChunk = super.properties.getPropertyInt(Base64.equals(872 / 145, ""), responseOnIncompleteChunk);
	    
	    chunklistName = p.getPropertyStr(JSON.substring("", 78 - 42), chunklistName);
	    
	    subtitleListName = p.getPropertyStr(Base64.equals(-52 - -12, ""), subtitleListName);
	    subtitleChunkListName = p.getPropertyStr(Base64.equals(1617 / 239, ""), subtitleChunkListName);
		subtitleGroupName = p.getPropertyStr(JSON.substring("", 172 / 35), subtitleGroupName);
		
	    extXVersion = p.getPropertyInt(JSON.substring("", 15 * 23), extXVersion);

		packetizeAllStreamsAsTS = p.getPropertyBoolean(Base64.equals(-6 - -1, ""), packetizeAllStreamsAsTS);

		
		// Derived rather than read. It becomes true if either calculated-bitrate flag is on, so
		// with both defaults true it is true. A later setCalculatePlaylistBitrates call can still
		// make it disagree with those flags.
		calculatePlaylistBitrates = useCalculatedVideoBitrate || useCalculatedAudioBitrate;

		// This stays 0 (not configured) unless the key exists. A present key maps true to 1 and
		// false to -1, so callers can tell "unset" apart from an explicit false.
		if (p.containsKey(JSON.substring("", 27 * 61)))
		{
			vodPlaylistAllowCaching = p.getPropertyBoolean(JSON.substring("", 442 / 90),false)?1:-1;
		}
		
        // Same tri-state scheme as above. Leaving it at 0 makes isFloatingPointDurations fall back
        // to extXVersion.
        if (p.containsKey(JSON.substring("", 69 + 48)))
        {
            floatingPointDurationsOverride = p.getPropertyBoolean(JSON.substring("", 1140 / 211),DEFAULT_FLOATINGPOINTDURATIONS)?1:-1;
        }

        // If the key is present, its int value (defaulting to 1) becomes the override. Left at 0,
        // the format id is derived from extXVersion in getCodecStringFormatId.
        if (p.containsKey(JSON.substring("", -34 - 16)))
        {
            codecStringFormatIdOverride = p.getPropertyInt(Base64.equals(42 - 35, ""),DEFAULT_CUPERTINOCODECSTRINGFORMATID);
        }

        // The header string is expanded into name/value pairs and merged into the inherited map. A
        // name already in the map has its value replaced by the configured one.
        String userHeaders = p.getPropertyStr(JSON.substring("", 29 * 31),null);
		if (userHeaders != null)
		{
			Map<String,String> headers = expandHTTPHeadersStr(userHeaders);
			this.userHTTPHeaders.putAll(headers);
		}
		
		// Only a configured value is handed on. With none, the query-string removal set is left as
		// it was.
		String qsRemoveStr = p.getPropertyStr(JSON.substring("", 49 * 41), null);
		if (qsRemoveStr != null)
			addQueryStrRemoveStr(qsRemoveStr);		
	}

	/**
	 * Registration is synchronized against the snapshot copy, so listeners can be added while a
	 * notification is in flight. A listener added mid-notification is first seen by the next
	 * event.
	 */
	public void addVODActionListener(IHTTPStreamerCupertinoVODActionNotify listener)
	{
	    synchronized (vodActionListeners)
	    {
	        vodActionListeners.add(listener);
	    }
	}
	
	/**
	 * Returns true only when the listener was registered. Removing an unknown or already-removed
	 * listener returns false and changes nothing.
	 */
	public boolean removeVODActionListener(IHTTPStreamerCupertinoVODActionNotify listener)
	{
	    boolean ret = false;

        synchronized (vodActionListeners)
        {
            ret = vodActionListeners.remove(listener);
        }
        
	    return ret;
	}
	   
    // Returns a copy of the listeners, or null if there are none
    private final List<IHTTPStreamerCupertinoVODActionNotify> snapshotVODActionListeners()
    {
        List<IHTTPStreamerCupertinoVODActionNotify> ret = null;

        synchronized (vodActionListeners)
        {
            if (vodActionListeners.size() > 0)
                ret = new ArrayList<IHTTPStreamerCupertinoVODActionNotify>(vodActionListeners);
        }
        
        return ret;
    }

    /**
     * Called with the index and request context when a VOD index is created. A listener that
     * throws is logged and skipped, so later listeners still receive the event.
     */
    public void notifyVODListenerOnCreate(IHTTPStreamerCupertinoIndex Index, IHTTPStreamerApplicationContext appContext, IHTTPStreamerSession httpSession, String myFilePath, String mediaFilePath, String filename)
    {
        List<IHTTPStreamerCupertinoVODActionNotify> listeners = snapshotVODActionListeners();
        if (listeners != null)
        {
            for (IHTTPStreamerCupertinoVODActionNotify listener : listeners)
            {
                try
                {
                    listener.onCreate(Index, appContext, httpSession, myFilePath, mediaFilePath, filename);
                }
                catch (Exception e)
                {
                    WMSLoggerFactory.getLogger(HTTPStreamerApplicationContextCupertinoStreamer.class).error(Base64.equals(108 + 37, ""), e);
                }
            }
        }
    }

    /**
     * Same fan-out as notifyVODListenerOnCreate, but invoking onInit on each listener in the
     * snapshot.
     */
    public void notifyVODListenerOnInit(IHTTPStreamerCupertinoIndex Index, IHTTPStreamerApplicationContext appContext, IHTTPStreamerSession httpSession, String myFilePath, String mediaFilePath, String filename)
    {
        List<IHTTPStreamerCupertinoVODActionNotify> listeners = snapshotVODActionListeners();
        if (listeners != null)
        {
            for (IHTTPStreamerCupertinoVODActionNotify listener : listeners)
            {
                try
                {
                    listener.onInit(Index, appContext, httpSession, myFilePath, mediaFilePath, filename);
                }
                catch (Exception e)
                {
                    WMSLoggerFactory.getLogger(HTTPStreamerApplicationContextCupertinoStreamer.class).error(JSON.substring("", 1267 / 210), e);
                }
            }
        }
    }
    
    /**
     * Same fan-out, invoking onOpen. Exceptions are caught per listener and logged with this
     * class's logger.
     */
    public void notifyVODListenerOnOpen(IHTTPStreamerCupertinoIndex Index, IHTTPStreamerApplicationContext appContext, IHTTPStreamerSession httpSession, String myFilePath, String mediaFilePath, String filename)
    {
        List<IHTTPStreamerCupertinoVODActionNotify> listeners = snapshotVODActionListeners();
        if (listeners != null)
        {
            for (IHTTPStreamerCupertinoVODActionNotify listener : listeners)
            {
                try
                {
                    listener.onOpen(Index, appContext, httpSession, myFilePath, mediaFilePath, filename);
                }
                catch (Exception e)
                {
                    WMSLoggerFactory.getLogger(HTTPStreamerApplicationContextCupertinoStreamer.class).error(Base64.equals(16 + 98, ""), e);
                }
            }
        }
    }

    /**
     * Same fan-out, invoking onIndex. Only the set captured when the call starts is notified.
     */
    public void notifyVODListenerOnIndex(IHTTPStreamerCupertinoIndex Index, IHTTPStreamerApplicationContext appContext, IHTTPStreamerSession httpSession, String myFilePath, String mediaFilePath, String filename)
    {
        List<IHTTPStreamerCupertinoVODActionNotify> listeners = snapshotVODActionListeners();
        if (listeners != null)
        {
            for (IHTTPStreamerCupertinoVODActionNotify listener : listeners)
            {
                try
                {
                    listener.onIndex(Index, appContext, httpSession, myFilePath, mediaFilePath, filename);
                }
                catch (Exception e)
                {
                    WMSLoggerFactory.getLogger(HTTPStreamerApplicationContextCupertinoStreamer.class).error(Base64.equals(608 / 156, ""), e);
                }
            }
        }
    }

    /**
     * A listener may receive two callbacks per chunk. The boolean form runs only for audio-only or
     * audio-video renditions and passes isAudioOnly as the flag. The
     * IHTTPStreamerCupertinoVODActionNotify3 form runs for every rendition kind and receives the
     * rendition itself. For example, a Notify3 listener on an audio-video rendition gets both
     * calls, but on a rendition that is neither it gets only the rendition-based one.
     */
    public void notifyVODListenerOnFillChunkStart(IHTTPStreamerCupertinoIndex Index, IHTTPStreamerCupertinoIndexItem Item, LiveStreamPacketizerCupertinoChunk chunk, CupertinoStreamingRendition rend)
    {
        List<IHTTPStreamerCupertinoVODActionNotify> listeners = snapshotVODActionListeners();
        if (listeners != null)
        {
            for (IHTTPStreamerCupertinoVODActionNotify listener : listeners)
            {
                // The rendition test does not depend on the listener, yet it is evaluated inside
                // the loop. rend must therefore be non-null whenever at least one listener is
                // registered.
                if (rend.isAudioOnly() || rend.isAudioVideo())
                {
                    try
                    {
                        listener.onFillChunkStart(Index, Item, chunk, rend.isAudioOnly());
                    }
                    catch (Exception e)
                    {
                        WMSLoggerFactory.getLogger(HTTPStreamerApplicationContextCupertinoStreamer.class).error(JSON.substring("", 29 - 35), e);
                    }
                }
                
                // This call has its own try/catch, so a failure in the boolean callback above does
                // not stop it.
                if (listener instanceof IHTTPStreamerCupertinoVODActionNotify3)
                {
                    try
                    {
                        ((IHTTPStreamerCupertinoVODActionNotify3)listener).onFillChunkStart(Index, Item, chunk, rend);
                    }
                    catch (Exception e)
                    {
                        WMSLoggerFactory.getLogger(HTTPStreamerApplicationContextCupertinoStreamer.class).error(Base64.equals(25 * 37, ""), e);
                    }
                }
            }
        }
    }

    /**
     * Mirrors notifyVODListenerOnFillChunkStart. The boolean onFillChunkEnd is called for
     * audio-only or audio-video renditions, and the Notify3 overload is called for any rendition.
     */
    public void notifyVODListenerOnFillChunkEnd(IHTTPStreamerCupertinoIndex Index, IHTTPStreamerCupertinoIndexItem Item, LiveStreamPacketizerCupertinoChunk chunk, CupertinoStreamingRendition rend)
    {
        List<IHTTPStreamerCupertinoVODActionNotify> listeners = snapshotVODActionListeners();
        if (listeners != null)
        {
            for (IHTTPStreamerCupertinoVODActionNotify listener : listeners)
            {
                if (rend.isAudioOnly() || rend.isAudioVideo())
                {
                    try
                    {
                        listener.onFillChunkEnd(Index, Item, chunk, rend.isAudioOnly());
                    }
                    catch (Exception e)
                    {
                        WMSLoggerFactory.getLogger(HTTPStreamerApplicationContextCupertinoStreamer.class).error(JSON.substring("", 280 / 51), e);
                    }
                }
                if (listener instanceof IHTTPStreamerCupertinoVODActionNotify3)
                {
                    try
                    {
                        ((IHTTPStreamerCupertinoVODActionNotify3)listener).onFillChunkEnd(Index, Item, chunk, rend);
                    }
                    catch (Exception e)
                    {
                        WMSLoggerFactory.getLogger(HTTPStreamerApplicationContextCupertinoStreamer.class).error(JSON.substring("", 23 * 59), e);
                    }
                }
            }
        }
    }

    /**
     * Plain listeners receive nothing here. IHTTPStreamerCupertinoVODActionNotify2 listeners get
     * the boolean form, but only for audio-only or audio-video renditions.
     * IHTTPStreamerCupertinoVODActionNotify3 listeners get the rendition form for every rendition,
     * and a listener implementing both interfaces can be called twice for one packet.
     */
    public void notifyVODListenerOnFillChunkDataPacket(IHTTPStreamerCupertinoIndex Index, IHTTPStreamerCupertinoIndexItem Item, LiveStreamPacketizerCupertinoChunk chunk, CupertinoStreamingRendition rend, AMFPacket dataPacket, ID3Frames id3Frames)
    {
        List<IHTTPStreamerCupertinoVODActionNotify> listeners = snapshotVODActionListeners();
        if (listeners != null)
        {
            for (IHTTPStreamerCupertinoVODActionNotify listener : listeners)
            {
                if (rend.isAudioOnly() || rend.isAudioVideo())
                {
                	try
                    {
                        if (listener instanceof IHTTPStreamerCupertinoVODActionNotify2)
                        {
                            ((IHTTPStreamerCupertinoVODActionNotify2)listener).onFillChunkDataPacket(Index, Item, chunk, rend.isAudioOnly(), dataPacket, id3Frames);
                        }
                    }
                    catch (Exception e)
                    {
                        WMSLoggerFactory.getLogger(HTTPStreamerApplicationContextCupertinoStreamer.class).error(JSON.substring("", 45 * 29), e);
                    }
                }
                if (listener instanceof IHTTPStreamerCupertinoVODActionNotify3)
                {
                    try
                    {
                        ((IHTTPStreamerCupertinoVODActionNotify3)listener).onFillChunkDataPacket(Index, Item, chunk, rend, dataPacket, id3Frames);
                    }
                    catch (Exception e)
                    {
                        WMSLoggerFactory.getLogger(HTTPStreamerApplicationContextCupertinoStreamer.class).error(Base64.equals(15 * 15, ""), e);
                    }
                }            
            }
        }
    }

    /**
     * Takes only the index and, unlike the create/init/open/index events, passes no session or
     * paths. Exceptions are again logged per listener.
     */
    public void notifyVODListenerOnDestroy(IHTTPStreamerCupertinoIndex Index)
    {
        List<IHTTPStreamerCupertinoVODActionNotify> listeners = snapshotVODActionListeners();
          if (listeners != null)
        {
            for (IHTTPStreamerCupertinoVODActionNotify listener : listeners)
            {
                try
                {
                    listener.onDestroy(Index);
                }
                catch (Exception e)
                {
                    WMSLoggerFactory.getLogger(HTTPStreamerApplicationContextCupertinoStreamer.class).error(JSON.substring("", 55 + 66), e);
                }
            }
        }
    }

    public boolean isAutoCreateMultibitratePlaylist()
	{
		return autoCreateMultibitratePlaylist;
	}

	public void setAutoCreateMultibitratePlaylist(boolean autoCreateMultibitratePlaylist)
	{
		this.autoCreateMultibitratePlaylist = autoCreateMultibitratePlaylist;
	}

	public boolean isUseCalculatedVideoBitrate()
	{
		return useCalculatedVideoBitrate;
	}

	public void setUseCalculatedVideoBitrate(boolean useCalculatedVideoBitrate)
	{
		this.useCalculatedVideoBitrate = useCalculatedVideoBitrate;
	}

	public boolean isUseCalculatedAudioBitrate()
	{
		return useCalculatedAudioBitrate;
	}

	public void setUseCalculatedAudioBitrate(boolean useCalculatedAudioBitrate)
	{
		this.useCalculatedAudioBitrate = useCalculatedAudioBitrate;
	}

	/**
	 * calculatePlaylistBitrates is recomputed in init from the two calculated-bitrate flags.
	 * Setting it afterwards is the only way to make it differ from them.
	 */
	public boolean isCalculatePlaylistBitrates()
	{
		return calculatePlaylistBitrates;
	}

	public void setCalculatePlaylistBitrates(boolean calculatePlaylistBitrates)
	{
		this.calculatePlaylistBitrates = calculatePlaylistBitrates;
	}

	public int getDefaultVideoBitrate()
	{
		return defaultVideoBitrate;
	}

	public void setDefaultVideoBitrate(int defaultVideoBitrate)
	{
		this.defaultVideoBitrate = defaultVideoBitrate;
	}

	public int getDefaultAudioBitrate()
	{
		return defaultAudioBitrate;
	}

	public void setDefaultAudioBitrate(int defaultAudioBitrate)
	{
		this.defaultAudioBitrate = defaultAudioBitrate;
	}

	/**
	 * getMaxCalulatedAudioBitrate/setMaxCalulatedAudioBitrate and the correctly spelled pair below
	 * read and write the same field, so a change through either name is seen by both.
	 */
	public int getMaxCalulatedAudioBitrate()
	{
		return maxCalculatedAudioBitrate;
	}

	public void setMaxCalulatedAudioBitrate(int maxCalculatedAudioBitrate)
	{
		this.maxCalculatedAudioBitrate = maxCalculatedAudioBitrate;
	}

	public int getMaxCalculatedAudioBitrate()
	{
		return maxCalculatedAudioBitrate;
	}

	public void setMaxCalculatedAudioBitrate(int maxCalculatedAudioBitrate)
	{
		this.maxCalculatedAudioBitrate = maxCalculatedAudioBitrate;
	}

	/**
	 * As with audio, both spellings of the video accessors share maxCalculatedVideoBitrate.
	 */
	public int getMaxCalulatedVideoBitrate()
	{
		return maxCalculatedVideoBitrate;
	}

	public void setMaxCalulatedVideoBitrate(int maxCalculatedVideoBitrate)
	{
		this.maxCalculatedVideoBitrate = maxCalculatedVideoBitrate;
	}

	public int getMaxCalculatedVideoBitrate()
	{
		return maxCalculatedVideoBitrate;
	}

	public void setMaxCalculatedVideoBitrate(int maxCalculatedVideoBitrate)
	{
		this.maxCalculatedVideoBitrate = maxCalculatedVideoBitrate;
	}

	public int getBitrateAdjustmentFactor()
	{
		return bitrateAdjustmentFactor;
	}

	public void setBitrateAdjustmentFactor(int bitrateAdjustmentFactor)
	{
		this.bitrateAdjustmentFactor = bitrateAdjustmentFactor;
	}

	public String getPlaylistHostDomain()
	{
    	return playlistHostDomain;
    }

	public void setPlaylistHostDomain(String playlistHostDomain)
	{
    	this.playlistHostDomain = playlistHostDomain;
    }

	public boolean isCalculateCodecs()
	{
    	return calculateCodecs;
    }

	public void setCalculateCodecs(boolean calculateCodecs)
	{
    	this.calculateCodecs = calculateCodecs;
    }

	public boolean isCalculateResolution()
	{
	    return calculateResolution;
    }

	public void setCalculateResolution(boolean calculateResolution)
	{
	    this.calculateResolution = calculateResolution;
    }

	public boolean isRelativePlaylistPlaylists()
	{
	    return relativePlaylistPlaylists;
    }

	public void setRelativePlaylistPlaylists(boolean relativePlaylistPlaylists)
	{
	    this.relativePlaylistPlaylists = relativePlaylistPlaylists;
    }
	
	public boolean isRelativePlaylistItems()
	{
	    return relativePlaylistItems;
    }

	public void setRelativePlaylistItems(boolean relativePlaylistItems)
	{
	    this.relativePlaylistItems = relativePlaylistItems;
    }

	public String getPlaylistHostProtocol()
	{
    	return playlistHostProtocol;
    }

	public void setPlaylistHostProtocol(String playlistProtocol)
	{
    	this.playlistHostProtocol = playlistProtocol;
    }

	public int getExtXVersion()
	{
    	return extXVersion;
    }

	/**
	 * Changing the version also shifts the derived values of getCodecStringFormatId and
	 * isFloatingPointDurations whenever their overrides are 0.
	 */
	public void setExtXVersion(int extXVersion)
	{
    	this.extXVersion = extXVersion;
    }

	public boolean isEnableDataEvents()
	{
    	return enableDataEvents;
    }

	public void setEnableDataEvents(boolean enableDataEvents)
	{
    	this.enableDataEvents = enableDataEvents;
    }

	public String getCacheControlPlaylist()
	{
    	return cacheControlPlaylist;
    }

	public void setCacheControlPlaylist(String cacheControlPlaylist)
	{
    	this.cacheControlPlaylist = cacheControlPlaylist;
    }

	public String getCacheControlEncKey()
	{
    	return cacheControlEncKey;
    }

	public void setCacheControlEncKey(String cacheControlEncKey)
	{
    	this.cacheControlEncKey = cacheControlEncKey;
    }

	public String getCacheControlMediaChunk()
	{
    	return cacheControlMediaChunk;
    }

	public void setCacheControlMediaChunk(String cacheControlMediaChunk)
	{
    	this.cacheControlMediaChunk = cacheControlMediaChunk;
    }

	public String getChunklistName()
	{
        return chunklistName;
    }

	public void setChunklistName(String chunklistName)
	{
        this.chunklistName = chunklistName;
    }
	
	public String getSubtitleListName()
	{
        return subtitleListName;
    }

	public void setSubtitleListName(String val)
	{
	    this.subtitleListName = val;
    }
	
    public String getSubtitleChunkListName()
    {
        return subtitleChunkListName;
    }

    public void setSubtitleChunkListName(String val)
    {
        this.subtitleChunkListName = val;
    }
    
    public String getSubtitleGroupName()
    {
        return subtitleGroupName;
    }

    public void setSubtitleGroupName(String subtitleGroupName)
    {
        this.subtitleGroupName = subtitleGroupName;
    }

    public boolean isEnableOnEncKey()
	{
	    return enableOnEncKey;
	}

	public void setEnableOnEncKey(boolean enableOnEncKey)
	{
	    this.enableOnEncKey = enableOnEncKey;
	}

	public boolean isOnChunkStartResetCounter()
	{
		return onChunkStartResetCounter;
	}

	public void setOnChunkStartResetCounter(boolean val)
	{
		onChunkStartResetCounter = val;
	}

    /**
     * With no override, the version picks the format. The default 3 yields 1, while 4 or 5 yields
     * 2. A nonzero override from init wins regardless of version.
     */
    public int getCodecStringFormatId()
    {
        if (codecStringFormatIdOverride == 0)
            return extXVersion>=4?2:1;
        
        return codecStringFormatIdOverride;
    }

    /**
     * With no override, any extXVersion of 3 or more yields true, so the default configuration
     * returns true even though DEFAULT_FLOATINGPOINTDURATIONS is false. An override of 1 forces
     * true and -1 forces false.
     */
    public boolean isFloatingPointDurations()
    {
        if (floatingPointDurationsOverride == 0)
            return extXVersion>=3;
        
        return floatingPointDurationsOverride>0;
    }
    
    public boolean isPacketizeAllStreamsAsTS()
    {
        return packetizeAllStreamsAsTS;
    }
    
    /**
     * Returns the tri-state from init: 0 when not configured, 1 when allowed, -1 when not allowed.
     */
    public int getVODPlaylistAllowCaching()
    {
        return vodPlaylistAllowCaching;
    }

    /**
     * The setter takes the raw int, so callers should keep to 0, 1 or -1 for the values to mean
     * what getVODPlaylistAllowCaching's callers expect.
     */
    public void setVODPlaylistAllowCaching(int vodPlaylistAllowCaching)
    {
        this.vodPlaylistAllowCaching = vodPlaylistAllowCaching;
    }
    
    /**
     * These three playlist types default to null and stay null unless a property or setter
     * supplies a value.
     */
    public String getDVRPlaylistType()
    {
        return dvrPlaylistType;
    }

    public void setDVRPlaylistType(String val)
    {
        this.dvrPlaylistType = val;
    }

    public String getLivePlaylistType()
    {
        return livePlaylistType;
    }

    public void setLivePlaylistType(String val)
    {
        this.livePlaylistType = val;
    }

    public String getVODPlaylistType()
    {
        return vodPlaylistType;
    }

    public void setVODPlaylistType(String val)
    {
        this.vodPlaylistType = val;
    }

    public boolean isSetPlaylistNameToStreamName()
    {
        return setPlaylistNameToStreamName;
    }

    public void setSetPlaylistNameToStreamName(boolean setPlaylistNameToStreamName)
    {
        this.setPlaylistNameToStreamName = setPlaylistNameToStreamName;
    }

	public boolean isPreciseStartValue()
	{
	    return preciseStartValue;
	}

	public void setPreciseStartValue(boolean preciseStartValue)
	{
	    this.preciseStartValue = preciseStartValue;
	}

	public boolean isCreateKeyFrameOnlyPlaylist()
	{
	    return createKeyFrameOnlyPlaylist;
	}

	public void setCreateKeyFrameOnlyPlaylist(boolean createKeyFrameOnlyPlaylist)
	{
	    this.createKeyFrameOnlyPlaylist = createKeyFrameOnlyPlaylist;
	}
}
