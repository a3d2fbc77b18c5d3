/*
 * Converts a playlist request into the DVR time scale through a store's manifest time map.
 * Requests that need no conversion, or that cannot be converted, come back as the same object.
 * Converted requests come back as a new DVR_TIME request.
 */
package com.lanteza.wms.dvr;

import com.lanteza.wms.dvr.IDvrConstants.DvrTimeScale;

/**
 * Converts playlist requests given in packet or UTC time to the DVR time scale.
 */
public class DvrTimeScaleUtils
{
	public static DvrPlaylistRequest convertToDvrTimeScale(IDvrStreamStore store, DvrPlaylistRequest request)
	{
		// A null store or a store without a manifest leads to a null time map, which the overload
		// below treats as nothing to convert.
		IDvrManifest manifest = (store == null) ? null : store.getManifest();
		return convertToDvrTimeScale(manifest == null ? null : manifest.getTimeMap(), request);
	}

	public static DvrPlaylistRequest convertToDvrTimeScale(IDvrTimeMap timeMap, DvrPlaylistRequest request)
	{
		// Returns the request unchanged when it is null, when no time map is available, or when it
		// is already in DVR time.
		if (request == null || timeMap == null || request.getTimeScale() == DvrTimeScale.DVR_TIME)
			return request;

		// The result is a new request, so the caller's request keeps its original time scale and
		// values.
		DvrPlaylistRequest dvrRequest = new DvrPlaylistRequest(DvrTimeScale.DVR_TIME);
		dvrRequest.setPlaylistStart(timeMap.toDvr(request.getPlaylistStart(), request.getTimeScale()));
		// The end is converted only when the request specifies one, so an open-ended request stays
		// open-ended in DVR time.
		if (request.hasSpecifiedEnd())
			dvrRequest.setPlaylistEnd(timeMap.toDvr(request.getPlaylistEnd(), request.getTimeScale()));
		return dvrRequest;
	}
}
