/*
 * Lifecycle shared by live stream packetizers. init merges the definition's properties with the
 * application's, reads the timeout settings from the result and registers with the virtual host's
 * idle workers. handlePacket stamps lastStreamUpdate before the subclass sees each packet. onIdle,
 * at most once per checkTimeoutInterval, compares that stamp with the timeouts and asks the
 * application's streams to remove the packetizer once one has passed. shutdown clears isActive,
 * which makes later timeout checks return at once, and unregisters from the idle workers.
 * Subclasses supply the three internal hooks and may call initLiveCaptionIngestor to attach a
 * caption provider.
 */
package com.lanteza.wms.stream.livepacketizer;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.timedtext.live.model.ILiveTimedTextProvider;
import com.lanteza.wms.timedtext.live.model.LiveTimedTextProviderItem;
import com.lanteza.wms.timedtext.live.model.TimedTextLiveContext;
import com.lanteza.wms.timedtext.model.TimedTextLiveIngestTypeItem;
import com.lanteza.wms.timedtext.model.TimedTextProviderConfiguration;
import com.lanteza.wms.util.IIdleNotify;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Base of the live stream packetizers. The stream's packetizer runner hands it the packets of one
 * stream in order; the packetizer shuts itself down when no packets arrive for streamTimeout
 * (streamStartupTimeout before the first packet), unless it is a repeater.
 */
public abstract class LiveStreamPacketizerBase implements ILiveStreamPacketizer, IIdleNotify
{
	private static final Class<LiveStreamPacketizerBase> CLASS = LiveStreamPacketizerBase.class;

	protected IApplicationInstance appInstance = null;
	protected LiveStreamPacketizerItem liveStreamPacketizerItem = null;
	protected WMSProperties properties = new WMSProperties();
	protected String streamName = null;
	protected String packetizerName = null;
	/**
	 * -1 until setLiveStreamPacketizerId assigns an id.
	 */
	protected int liveStreamPacketizerId = -1;
	/**
	 * isRepeater comes from the definition; if it or isRepeaterEdge is true, checkTimeout does
	 * nothing at all.
	 */
	protected boolean isRepeater = false;
	protected boolean isRepeaterEdge = false;
	protected boolean isActive = true;

	/**
	 * Guards lastStreamUpdate, lastStreamStartTime and isActive, which handlePacket, resetStream,
	 * shutdown and the idle checks all use; lastCheckTime is written only by onIdle and is not
	 * guarded.
	 */
	protected Object timeoutLock = new Object();
	/**
	 * Milliseconds, compared with differences of System.currentTimeMillis values: 60 seconds of
	 * silence, or of waiting for the first packet, and one check per second at most.
	 */
	protected int streamTimeout = 60 * 1000;
	protected int streamStartupTimeout = 60 * 1000;
	protected int checkTimeoutInterval = 1000;
	/**
	 * -1 means no packet yet, or no check yet since init or the last reset.
	 */
	protected long lastStreamUpdate = -1;
	protected long lastStreamStartTime = -1;
	protected long lastCheckTime = -1;

	protected AtomicReference<IMediaStream> startStream = new AtomicReference<IMediaStream>(null);

	protected ILiveTimedTextProvider liveTimedTextProvider = null;
	protected boolean captionUseStreamNameGroups = false;
	protected String captionDefaultLanguages = "";
	/**
	 * When null or empty, initLiveCaptionIngestor returns without doing anything.
	 */
	protected String captionIngestType = null;

	public abstract void internalStartStream(IMediaStream stream);
	public abstract void internalResetStream(IMediaStream stream);
	public abstract void internalHandlePacket(IMediaStream stream, AMFPacket packet);

	/**
	 * appInstance must not be null, because the merge and the idle registration both dereference
	 * it. The application's properties are merged after the definition's.
	 */
	public void init(String streamName, String packetizerName, IApplicationInstance appInstance, LiveStreamPacketizerItem liveStreamPacketizerItem)
	{
		this.streamName = streamName;
		this.packetizerName = packetizerName;
		this.appInstance = appInstance;
		this.liveStreamPacketizerItem = liveStreamPacketizerItem;

		if (liveStreamPacketizerItem != null)
		{
			properties.putAll(liveStreamPacketizerItem.getProperties());
			isRepeater = liveStreamPacketizerItem.isRepeater();
		}
		properties.putAll(appInstance.getLiveStreamPacketizerProperties());

		// Each setting passes the field's current value as the default, so the built-in timeouts
		// stay when the merged properties lack a key.
		streamTimeout = properties.getPropertyInt(JSON.substring("", 95 - 14), streamTimeout);
		streamStartupTimeout = properties.getPropertyInt(Base64.equals(22 * 13, ""), streamStartupTimeout);
		checkTimeoutInterval = properties.getPropertyInt(JSON.substring("", 51 / 3), checkTimeoutInterval);

		// Registration is what makes onIdle run; shutdown undoes it.
		appInstance.getVHost().getIdleWorkers().registerIdleClient(this);
	}

	/**
	 * Example: stream "s1" with packetizer "p" in application "app", instance "inst" gives
	 * "app/inst/s1[p]"; without appInstance it gives "s1[p]".
	 */
	public String getContextStr()
	{
		String str = "";
		if (appInstance != null)
			str = appInstance.getApplication().getName() + "/" + appInstance.getName() + "/";
		return str + streamName + "[" + packetizerName + "]";
	}

	/**
	 * The old start stream is returned and the new one installed in one atomic step, so two
	 * callers never both get the same previous value.
	 */
	public IMediaStream getAndSetStartStream(IMediaStream stream)
	{
		return startStream.getAndSet(stream);
	}

	public void startStream(IMediaStream stream)
	{
		// The start stream is stored before the subclass hook runs, so it is already set during
		// internalStartStream; resetStream follows the same order.
		startStream.set(stream);
		internalStartStream(stream);
	}

	public void resetStream(IMediaStream stream)
	{
		startStream.set(stream);
		internalResetStream(stream);
	}

	// the stream starts over: the startup timeout applies again until its first packet
	public void resetStream()
	{
		synchronized (timeoutLock)
		{
			// Only the timeout stamps change; the start stream and the subclass state stay as they
			// are.
			lastStreamUpdate = -1;
			lastStreamStartTime = -1;
		}
	}

	public void handlePacket(IMediaStream stream, AMFPacket packet)
	{
		// The packet counts as activity before the subclass sees it, even if internalHandlePacket
		// then throws.
		touch(System.currentTimeMillis());
		internalHandlePacket(stream, packet);
	}

	public void touch(long now)
	{
		synchronized (timeoutLock)
		{
			lastStreamUpdate = now;
		}
	}

	/**
	 * Example with an interval of 1000: calls at 0, 400 and 1000 check at 0, skip 400 and check
	 * again at 1000.
	 */
	public void onIdle(long now)
	{
		if (lastCheckTime == -1 || (now - lastCheckTime) >= checkTimeoutInterval)
		{
			lastCheckTime = now;
			checkTimeout(now);
		}
	}

	/**
	 * The startup clock begins at the first check after init or a reset, not at init itself.
	 * Example with both timeouts at 60000: a first check at 5000 sets the start time; a check at
	 * 65001 times out (60001 > 60000), one at 65000 does not. With a last packet at 10000, the
	 * first check after 70000 times out.
	 */
	protected void checkTimeout(long now)
	{
		if (isRepeater || isRepeaterEdge)
			return;

		boolean hasTimedOut = false;
		synchronized (timeoutLock)
		{
			if (!isActive)
				return;

			if (lastStreamUpdate == -1)
			{
				if (lastStreamStartTime == -1)
					lastStreamStartTime = now;
				else if (now - lastStreamStartTime > streamStartupTimeout)
					hasTimedOut = true;
			}
			else if (now - lastStreamUpdate > streamTimeout)
				hasTimedOut = true;
		}

		// The removal request is made after timeoutLock has been released.
		if (hasTimedOut)
		{
			WMSLoggerFactory.getLogger(CLASS).info("LiveStreamPacketizerBase.checkTimeout: stream timed out: " + getContextStr());
			appInstance.getStreams().removeLiveStreamPacketizer(streamName, packetizerName);
		}
	}

	public boolean isActive()
	{
		synchronized (timeoutLock)
		{
			return isActive;
		}
	}

	public void shutdown()
	{
		// After this, checkTimeout returns early; idle unregistration happens only if init set
		// appInstance.
		synchronized (timeoutLock)
		{
			isActive = false;
		}
		startStream.set(null);
		if (appInstance != null)
			appInstance.getVHost().getIdleWorkers().unregisterIdleClient(this);
	}

	// the caption provider named by captionIngestType reads the captions of the ingested stream
	protected void initLiveCaptionIngestor(String streamName, IApplicationInstance appInstance)
	{
		// The provider is the first definition, in map order, whose name equals captionIngestType
		// or whose source type equals the ingest type's timed text type. With no ingest type
		// definition, captionIngestType itself serves as that type: for "abc", a provider named
		// "abc" or with source type "abc" matches.
		if (captionIngestType == null || captionIngestType.length() == 0)
			return;

		LiveTimedTextProviderItem providerItem = null;
		TimedTextProviderConfiguration timedTextConfig = appInstance.getVHost().getTimedTextProviderConfig();
		if (timedTextConfig != null)
		{
			TimedTextLiveIngestTypeItem ingestTypeItem = timedTextConfig.getTimedTextLiveIngestTypeDefs().get(captionIngestType);
			String timedTextType = ingestTypeItem == null ? captionIngestType : ingestTypeItem.getTimedTextType();
			for (LiveTimedTextProviderItem item : timedTextConfig.getLiveTimedTextProviderDefs().values())
			{
				// The null check keeps the first match and ignores later ones.
				if (providerItem == null && (captionIngestType.equals(item.getName()) || (timedTextType != null && timedTextType.equals(item.getSourceType()))))
					providerItem = item;
			}
		}
		if (providerItem == null)
		{
			WMSLoggerFactory.getLogger(CLASS).warn("LiveStreamPacketizerBase.initLiveCaptionIngestor: caption provider not defined: " + captionIngestType + ": " + getContextStr());
			return;
		}

		try
		{
			String providerClass = providerItem.getClassName();
			// An empty or missing class name falls back to the definition's base class.
			if (providerClass == null || providerClass.length() == 0)
				providerClass = providerItem.getBaseClass();
			// The class needs a public no-argument constructor; any failure here, including a
			// class that does not implement ILiveTimedTextProvider, is logged and leaves the
			// provider field unchanged.
			ILiveTimedTextProvider provider = (ILiveTimedTextProvider)Class.forName(providerClass).newInstance();
			TimedTextLiveContext ctx = new TimedTextLiveContext();
			ctx.appInstance = appInstance;
			ctx.streamName = streamName;
			provider.init(captionIngestType, providerItem, ctx);
			// Assigned only after init returns, so a provider whose init throws is never kept.
			liveTimedTextProvider = provider;
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(CLASS).error("LiveStreamPacketizerBase.initLiveCaptionIngestor: " + getContextStr(), e);
		}
	}

	/**
	 * Null until initLiveCaptionIngestor succeeds.
	 */
	public ILiveTimedTextProvider getCaptionProvider()
	{
		return liveTimedTextProvider;
	}

	public WMSProperties getProperties()
	{
		return properties;
	}

	public int getLiveStreamPacketizerId()
	{
		return liveStreamPacketizerId;
	}

	public void setLiveStreamPacketizerId(int id)
	{
		this.liveStreamPacketizerId = id;
	}

	public long getRepeaterLastSeqence()
	{
		// The base class always reports -1.
		return -1;
	}

	public void setRepeaterEdge(boolean isRepeaterEdge)
	{
		this.isRepeaterEdge = isRepeaterEdge;
	}
}
