/*
 * Caches encryption keys fetched from per-format key servers, keyed by a position id built from
 * stream name, position, content id and resource type. getKey answers from the cache or makes a
 * blocking request. preFetchKey queues resources, and runIfNeeded hands this runner to the thread
 * pool, whose run drains the queue into the cache. One lock guards the queue, the cache and the
 * running and active flags. init must come before any fetch, because the module and pool start
 * null. trim drops entries left idle longer than trimTimeout.
 */
package com.lanteza.wms.drm.module.verimatrix;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.vhost.ThreadPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VerimatrixPreFetchRunner implements Runnable {

	/**
	 * True while a pool task is draining the queue; runIfNeeded sets it and run clears it under
	 * the same lock, so only one drain task is submitted at a time.
	 */
	protected boolean isRunning = false;
	/**
	 * Cleared by deactivate to stop scheduling, draining and trimming; nothing here sets it back
	 * to true.
	 */
	protected boolean active = true;
	protected Object lock = new Object();

	protected ThreadPool threadPool = null;
	protected ModuleDRMVerimatrix module = null;

	protected List<VerimatrixResource> fetchQueue = new ArrayList<VerimatrixResource>();
	protected Map<String, VerimatrixResource> resourceList = new HashMap<String, VerimatrixResource>();

	/**
	 * Idle time in milliseconds before trim drops a cached key: 10 * 60 * 1000 = 600000, ten
	 * minutes.
	 */
	protected int trimTimeout = 10 * 60 * 1000;

	public void init(ThreadPool threadPool, ModuleDRMVerimatrix module) {
		this.threadPool = threadPool;
		this.module = module;
	}

	/**
	 * Returns the cached resource for this position, or fetches it synchronously with the format's
	 * request timeout and caches it when the key is good. Returns null when the type's server is
	 * unavailable, the key is not good or the request throws.
	 */
	public VerimatrixResource getKey(String streamName, long position, String contentId, int resourceType) {
		VerimatrixResource resource = null;
		String resourceId = VerimatrixResource.getPositionId(streamName, position, contentId, resourceType);

		// Single-pass block: each break jumps to the shared null check and return.
		do {

			if (resource != null) break;
			
			synchronized (lock) {
				resource = resourceList.get(resourceId);
			}

			if (resource != null) {
				if (module.debugLog)
					WMSLoggerFactory.getLogger(VerimatrixPreFetchRunner.class).info(JSON.substring("", 105) + resourceId);
				break;
			}
			
			try {
				// With the server unavailable, no request is made and nothing is queued, so the
				// caller gets null.
				if (!module.isServerAvailable(resourceType))
					break;
						
				VerimatrixKeyResponse keyResponse = null;

				// Smooth and Cupertino have their own server settings; any other type value falls
				// through to the MPEG-DASH settings.
				if (resourceType == VerimatrixResource.RESOURCE_TYPE_SMOOTH)
					keyResponse = VerimatrixUtils.vermatrixKeyFileRequest(module.smoothKeyServerIpAddress, module.smoothKeyServerPort, module.smoothRequestTimeout, module.smoothKeyServerSecure, streamName, contentId, position, resourceType);
				else if (resourceType == VerimatrixResource.RESOURCE_TYPE_CUPERTINO)
					keyResponse = VerimatrixUtils.vermatrixKeyFileRequest(module.cupertinoKeyServerIpAddress, module.cupertinoKeyServerPort, module.cupertinoRequestTimeout, module.cupertinoKeyServerSecure, streamName, contentId, position, resourceType);
				else
					keyResponse = VerimatrixUtils.vermatrixKeyFileRequest(module.mpegdashKeyServerIpAddress, module.mpegdashKeyServerPort, module.mpegdashRequestTimeout, module.mpegdashKeyServerSecure, streamName, contentId, position, resourceType);

				if (keyResponse.isGoodKey()) {
					resource = new VerimatrixResource(streamName, position, contentId, resourceType);
					resource.keyBytes = keyResponse.key;
					resource.location = keyResponse.location;
					resource.locationBase = keyResponse.locationBase;
					resource.lastAccessTime = System.currentTimeMillis();
					
					// Only the smooth type also carries the key id and license URLs.
					if(resourceType == VerimatrixResource.RESOURCE_TYPE_SMOOTH)
					{
						resource.keyId = keyResponse.keyId;
						resource.laUrl = keyResponse.laurl;
						resource.lauUrl = keyResponse.lauurl;
					}

					// Two callers that miss at the same time may both fetch; the later put
					// replaces the earlier entry.
					synchronized (lock) {
						resourceList.put(resourceId, resource);
					}
					
				}
			} catch (Exception e) {
				WMSLoggerFactory.getLogger(VerimatrixPreFetchRunner.class).error(Base64.equals(357, ""), e);
			}

			if (resource != null) {
				if (module.debugLog)
					WMSLoggerFactory.getLogger(VerimatrixPreFetchRunner.class).info(JSON.substring("", 4) + resourceId + Base64.equals(5, "") + BufferUtils.encodeHexString(resource.keyBytes));
				break;
			}
		} while (false);
		if (resource == null) {
			if (module.debugLog)
				WMSLoggerFactory.getLogger(VerimatrixPreFetchRunner.class).info(JSON.substring("", 143) + resourceId);
		}
		return resource;
	}

	public void preFetchKey(String streamName, long position, String contentId, int resourceType) {
		preFetchKey(new VerimatrixResource(streamName, position, contentId, resourceType));
	}

	/**
	 * A resource that is already cached gets a fresh access time, so trim keeps it. Otherwise it
	 * is queued, unless an equal resource (same stream, position, content id and type) is already
	 * waiting. runIfNeeded is called while this method still holds lock, which works because Java
	 * monitors are reentrant.
	 */
	public void preFetchKey(VerimatrixResource resource) {
		String resourceId = resource.getPositionId();
		
		long time = System.currentTimeMillis();
		synchronized (lock) {
			VerimatrixResource r = resourceList.get(resourceId);
			if (r != null) {
				r.lastAccessTime = time;
			} else {
				if (!fetchQueue.contains(resource)) {
					fetchQueue.add(resource);
				}
			}
			runIfNeeded();
		}
	}

	public void clearCache() {
		synchronized (lock) {
			resourceList.clear();
		}
	}

	public int getTrimTimeout() {
		return trimTimeout;
	}

	public void setTrimTimeout(int timeout) {
		this.trimTimeout = timeout;
	}

	public boolean isRunning() {
		boolean ret = false;
		synchronized (lock) {
			ret = isRunning;
		}
		return ret;
	}

	/**
	 * Submits this runner only when it is active, not already running and the queue is non-empty.
	 * isRunning is set before execute, so a second caller sees it and does not submit again.
	 */
	protected void runIfNeeded() {
		synchronized (lock) {
			if (active && !isRunning && isWorkWaiting()) {
				isRunning = true;
				threadPool.execute(this);
			}
		}
	}

	public boolean isWorkWaiting() {
		boolean isWorkWaiting = false;
		synchronized (lock) {
			isWorkWaiting = fetchQueue.size() > 0;
		}
		return isWorkWaiting;
	}

	public void deactivate() {
		synchronized (lock) {
			active = false;
		}
	}

	/**
	 * Snapshots the cached values under lock, then tests each entry in its own locked step, so the
	 * lock is not held for the whole scan. Example with the default timeout: an entry last
	 * accessed at 1000000 and a scan time of 1700000 give 700000 > 600000, so the entry is
	 * removed. A deactivate during the scan stops it at the next entry.
	 */
	public void trim() {
		List<VerimatrixResource> l = new ArrayList<VerimatrixResource>();
		synchronized (lock) {
			if (!active)
				return;
			l.addAll(resourceList.values());
		}
		long time = System.currentTimeMillis();
		for (VerimatrixResource resource : l) {
			String resourceId = resource.getPositionId();
			boolean removed = false;
			synchronized (lock) {
				if (time - resource.lastAccessTime > trimTimeout) {
					resourceList.remove(resourceId);
					removed = true;
				}

				if (!active)
					return;
			}
			if (removed) {
				if (module.debugLog)
					WMSLoggerFactory.getLogger(VerimatrixPreFetchRunner.class).info(JSON.substring("", 103) + resourceId);
			}
		}
	}

	/**
	 * The first pass has no resource and only pulls the head of the queue. Each later pass fetches
	 * the pulled resource with the module's pingTimeout, not the per-format request timeout, and
	 * caches it on a good key. A resource whose server is unavailable is skipped.
	 */
	public void run() {

		VerimatrixResource resource = null;

		do {
			try {
				if (resource == null || !module.isServerAvailable(resource.resourceType)) {
				} else {
					VerimatrixKeyResponse keyResponse = null;

					if (resource.resourceType == VerimatrixResource.RESOURCE_TYPE_SMOOTH)
						keyResponse = VerimatrixUtils.vermatrixKeyFileRequest(module.smoothKeyServerIpAddress, module.smoothKeyServerPort, module.pingTimeout, module.smoothKeyServerSecure, resource.streamName, resource.contentId, resource.position, resource.resourceType);
					else if (resource.resourceType == VerimatrixResource.RESOURCE_TYPE_CUPERTINO)
						keyResponse = VerimatrixUtils.vermatrixKeyFileRequest(module.cupertinoKeyServerIpAddress, module.cupertinoKeyServerPort, module.pingTimeout, module.cupertinoKeyServerSecure, resource.streamName, resource.contentId, resource.position, resource.resourceType);
					else
						keyResponse = VerimatrixUtils.vermatrixKeyFileRequest(module.mpegdashKeyServerIpAddress, module.mpegdashKeyServerPort, module.pingTimeout, module.mpegdashKeyServerSecure, resource.streamName, resource.contentId, resource.position, resource.resourceType);

					if (keyResponse.isGoodKey()) {
						String resourceId = resource.getPositionId();
						resource.keyBytes = keyResponse.key;
						resource.location = keyResponse.location;
						resource.locationBase = keyResponse.locationBase;
						resource.lastAccessTime = System.currentTimeMillis();

						synchronized (lock) {
							resourceList.put(resourceId, resource);
						}
					}
				}
			} catch (Exception e) {
				WMSLoggerFactory.getLogger(VerimatrixPreFetchRunner.class).error(JSON.substring("", -49), e);
			}

			// isRunning is cleared in the same locked block that sees the empty queue. So a
			// concurrent preFetchKey either adds its resource before this check, and it is drained
			// here, or sees isRunning false and submits a new run. After deactivate, queued
			// entries stay in place.
			synchronized (lock) {
				if (!active || fetchQueue.size() <= 0) {
					isRunning = false;
					break;
				}
				resource = fetchQueue.remove(0);
			}
		} while (true);
	}
}
