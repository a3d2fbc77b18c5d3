package com.lanteza.wms.mediacache.model;

/**
 * Runnable that saves a block of a cache item.
 * 
 */
public class MediaCacheWriter implements Runnable {
	
	private MediaCacheBlockPtr blockPtr = null;
	private IMediaCacheItem item = null;

	public MediaCacheWriter(IMediaCacheItem item, MediaCacheBlockPtr blockPtr) {
		this.item = item;
		this.blockPtr = blockPtr;
	}

	@Override
	public void run() {
		item.saveBlock(blockPtr);
	}

}
