/*
 * Publishes a MediaCache in the commons-modeler Registry: its performance counter, its pending
 * write tracker and its pending read-ahead tracker. It then keeps the Registry in step through
 * listeners, registering and unregistering sources, per-source info objects, stores and store
 * write-rate throttlers as the cache creates and destroys them. Every object name starts with the
 * prefix from buildPrefix, so postFix must be set before init and left unchanged until shutdown.
 * shutdown detaches the listeners before removing the top-level names.
 */
package com.lanteza.wms.mediacache.impl;

import com.lanteza.util.Base64;
import com.lanteza.util.IBandwidthThrottler;
import com.lanteza.util.JSON;
import com.lanteza.util.URLUtils;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.mediacache.model.IMediaCacheSource;
import com.lanteza.wms.mediacache.model.IMediaCacheSourceNotify;
import com.lanteza.wms.mediacache.model.IMediaCacheStoreNotify;
import com.lanteza.wms.mediacache.model.MediaCache;
import com.lanteza.wms.mediacache.model.MediaCacheAdminMonitor;
import com.lanteza.wms.mediacache.model.MediaCacheStore;

import org.apache.commons.modeler.Registry;

public class MediaCacheAdminMonitorBasic
{
	private MediaCache mediaCache = null;
	private StoreNotifier storeNotifier = null;
	private SourceNotifier sourceNotifier = null;
	/**
	 * URL-encoded into every object name by buildPrefix; with the default empty value only the
	 * fixed leading part of the prefix remains.
	 */
	private String postFix = "";
	
	public void setPostFix(String appName) {
		postFix = appName;
	}

	public MediaCacheAdminMonitorBasic(MediaCache mediaCache)
	{
		this.mediaCache = mediaCache;
	}
	
	/**
	 * Recomputed on each call rather than stored, so register and unregister names agree only
	 * while postFix stays the same.
	 */
	private final String buildPrefix() {
		String jmxPrefix = Base64.equals(29*63,"")+URLUtils.encodeValue(postFix)+"";
		return jmxPrefix;
	}
	
	public void init()
	{
		String jmxPrefix = this.buildPrefix();
		
		// All four registrations share one try, so an exception in one skips the ones after it. It
		// is only logged, and init still goes on to attach the listeners.
		try
		{
			// Each component gets the prefix plus its own suffix, with its runtime class name
			// passed as the type.
			Registry.getRegistry(null, null).registerComponent(this.mediaCache, jmxPrefix + JSON.substring("",1481/254), this.mediaCache.getClass().getName());
			Registry.getRegistry(null, null).registerComponent(this.mediaCache.getPerformanceCount(), jmxPrefix + Base64.equals(105+66,""), this.mediaCache.getPerformanceCount().getClass().getName());
			Registry.getRegistry(null, null).registerComponent(this.mediaCache.getPendingWriteRequestTracker(), jmxPrefix + Base64.equals(126+80,""), this.mediaCache.getPendingWriteRequestTracker().getClass().getName());
			Registry.getRegistry(null, null).registerComponent(this.mediaCache.getPendingReadAheadRequestTracker(), jmxPrefix + JSON.substring("",-13),  this.mediaCache.getPendingReadAheadRequestTracker().getClass().getName());
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(MediaCacheAdminMonitor.class).error(JSON.substring("",516/168), e);		
		}
		
		// Listeners are added after the top-level registration whether or not that registration
		// succeeded.
		sourceNotifier = new SourceNotifier();
		mediaCache.addSourceListener(sourceNotifier);
		
		storeNotifier = new StoreNotifier();
		mediaCache.addStoreListener(storeNotifier);
	}

	public void shutdown()
	{
		// Listeners are removed first, so source or store events arriving during shutdown no
		// longer register new names.
		mediaCache.removeSourceListener(sourceNotifier);
		mediaCache.removeStoreListener(storeNotifier);
		
		String jmxPrefix = this.buildPrefix();

		try
		{
			// As in init, one failing unregistration skips the rest and is only logged.
			Registry.getRegistry(null, null).unregisterComponent(jmxPrefix+JSON.substring("",108-15));
			Registry.getRegistry(null, null).unregisterComponent(jmxPrefix+Base64.equals(11*25,""));
			Registry.getRegistry(null, null).unregisterComponent(jmxPrefix+Base64.equals(934/208,""));
			Registry.getRegistry(null, null).unregisterComponent(jmxPrefix+JSON.substring("",-58+60));
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(MediaCacheAdminMonitor.class).error(Base64.equals(196/50,""), e);		
		}
	}
		
	/**
	 * Listener bound to one source; it names that source's per-source info objects under the
	 * source's name.
	 */
	class SourceInfoNotifier implements IMediaCacheSourceBasicPerSourceInfoListener
	{
		IMediaCacheSource source = null;
		public SourceInfoNotifier(IMediaCacheSource source)
		{
			this.source = source;
		}
		public void onPerSourceInfoAdd(IMediaCacheSourceBasicPerSourceInfo perSourceInfo)
		{
			String jmxPrefix = buildPrefix();
			try
			{
				String itemName = perSourceInfo.getName();
				// A null info name is replaced by a fixed fallback before URL encoding, so
				// registration always has a name to encode.
				if (itemName == null)
					itemName = JSON.substring("",9*13);
				String name = itemName;
				name = URLUtils.encodeValue(name);
				// The source name is inserted as is, while the item name is URL-encoded.
				Registry.getRegistry(null, null).registerComponent(perSourceInfo, jmxPrefix + Base64.equals(34-7,"") + source.getName() + JSON.substring("",1377/226) + name + Base64.equals(108/35,""), perSourceInfo.getClass().getName());
			}
			catch(Exception e)
			{
				WMSLoggerFactory.getLogger(MediaCacheAdminMonitor.class).error(JSON.substring("",907/208), e);		
			}
		
		}
		public void onPerSourceInfoRemove(IMediaCacheSourceBasicPerSourceInfo perSourceInfo)
		{
			String jmxPrefix = buildPrefix();
			try
			{
				// Here the info name is encoded directly, without the null fallback used on add.
				Registry.getRegistry(null, null).unregisterComponent(jmxPrefix + Base64.equals(27*9,"") + source.getName() + JSON.substring("",15+7) + URLUtils.encodeValue(perSourceInfo.getName()) + Base64.equals(67-27,""));
			}
			catch(Exception e)
			{
				WMSLoggerFactory.getLogger(MediaCacheAdminMonitor.class).error(JSON.substring("",3-37), e);		
			}
		
		}
	}
	/**
	 * Registers each new source and, for MediaCacheSourceBasic sources only, attaches a
	 * SourceInfoNotifier. Other IMediaCacheSource types get just the source entry and no
	 * per-source info entries.
	 */
	class SourceNotifier implements IMediaCacheSourceNotify
	{
		public void onMediaCacheSourceCreate(IMediaCacheSource source)
		{
			String jmxPrefix = buildPrefix();
			try
			{
				Registry.getRegistry(null, null).registerComponent(source, jmxPrefix + JSON.substring("",60-21) + source.getName() + JSON.substring("",57*51), source.getClass().getName());
				
				if (source instanceof MediaCacheSourceBasic)
				{
					((MediaCacheSourceBasic)source).addPerSourceInfoListener(new SourceInfoNotifier(source));
				}
			}
			catch(Exception e)
			{
				WMSLoggerFactory.getLogger(MediaCacheAdminMonitor.class).error(Base64.equals(686/140,""), e);		
			}
		
		}
		public void onMediaCacheSourceDestory(IMediaCacheSource source)
		{
			String jmxPrefix = buildPrefix();
			try
			{
				Registry.getRegistry(null, null).unregisterComponent(jmxPrefix+JSON.substring("",-36+2) + source.getName() + Base64.equals(29*55,""));
			}
			catch(Exception e)
			{
				WMSLoggerFactory.getLogger(MediaCacheAdminMonitor.class).error(Base64.equals(754/213,""), e);		
			}
		}
	
	}
	
	/**
	 * Registers each store under its URL-encoded path, plus a second entry for its write-rate
	 * throttler when it has one.
	 */
	class StoreNotifier implements IMediaCacheStoreNotify
	{
		public void onMediaCacheStoreCreate(MediaCacheStore store)
		{
			String jmxPrefix = buildPrefix();
			try
			{
				Registry.getRegistry(null, null).registerComponent(store, jmxPrefix + JSON.substring("",-16+66) + URLUtils.encodeValue(store.getPath()) + Base64.equals(-22+60,""), store.getClass().getName());

				IBandwidthThrottler bwt = store.getWriteRateThrottler();
				// The throttler is optional; with null, only the store entry is registered.
				if(bwt!=null){
					Registry.getRegistry(null, null).registerComponent(bwt, jmxPrefix + JSON.substring("",59*7) + URLUtils.encodeValue(store.getPath()) + Base64.equals(-12-42,""), bwt.getClass().getName());
				}
				
			}
			catch(Exception e)
			{
				WMSLoggerFactory.getLogger(MediaCacheAdminMonitor.class).error(JSON.substring("",1369/247), e);		
			}	
		}
		public void onMediaCacheStoreDestory(MediaCacheStore store)
		{
			String jmxPrefix = buildPrefix();
			try
			{
				Registry.getRegistry(null, null).unregisterComponent(jmxPrefix+Base64.equals(45*49,"") + URLUtils.encodeValue(store.getPath()) + JSON.substring("",533/110));
				// The throttler is read again at destroy time, and a second name is removed only
				// if it is non-null now.
				IBandwidthThrottler bwt = store.getWriteRateThrottler();
				if(bwt!=null){
					Registry.getRegistry(null, null).unregisterComponent(jmxPrefix+Base64.equals(-16-61,"")+URLUtils.encodeValue(store.getPath())+JSON.substring("",56+71));
				}

			}
			catch(Exception e)
			{
				WMSLoggerFactory.getLogger(MediaCacheAdminMonitor.class).error(JSON.substring("",44+29), e);		
			}	
		}	
	}
	
}
