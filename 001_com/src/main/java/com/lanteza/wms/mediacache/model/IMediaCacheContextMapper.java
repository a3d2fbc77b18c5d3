package com.lanteza.wms.mediacache.model;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.stream.IMediaStream;

/**
 * Maps the media that a stream asks for to the name of a cache item.
 */
public interface IMediaCacheContextMapper
{
	/**
	 * Receives the cache that this mapper serves.
	 */
	public void init(MediaCache mediaCache);

	/**
	 * The extension and the context string come apart from the media name.
	 */
	public String getMediaNameFromContext(IApplicationInstance appInstance, IMediaStream stream, String contextStr, String mediaName, String extension);
}
