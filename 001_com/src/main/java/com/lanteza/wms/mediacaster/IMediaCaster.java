/*
 * Contract for a media caster that pulls a source stream into an application instance. init gives
 * it its stream item, definition, owner, id and stream extension. Callers then query its state,
 * register and unregister players, and call doWatchdog, which MediaCasterStreamItem.doWatchdog
 * invokes on each of its own runs, and finally shutdown.
 */
package com.lanteza.wms.mediacaster;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.IMediaStreamPlay;

public interface IMediaCaster
{
	public void init(MediaCasterStreamItem mediaCasterStreamItem, MediaCasterItem mediaCasterDef, IApplicationInstance appInstance, String mediaCasterId, String streamExt);
	public IApplicationInstance getAppInstance();
	public Object getLock();
	public String getMediaCasterId();
	public int getMediaCasterType();
	public MediaCasterItem getMediaCasterDef();
	public MediaCasterStreamItem getMediaCasterStreamItem();
	public WMSProperties getProperties();
	public String getContextStr();
	public IMediaStream getStream();
	public boolean isStreamIsRunning();
	public void setStreamRunning(boolean streamRunning);
	public long getStreamRunningIndex();
	public void registerPlayer(IMediaStreamPlay player);
	public void unregisterPlayer(IMediaStreamPlay player);
	public boolean doWatchdog();
	/**
	 * Called by MediaCasterStreamItem.reset on the caster it currently holds.
	 */
	public void forceReset();
	public void shutdown(boolean normalShutdown);
}
