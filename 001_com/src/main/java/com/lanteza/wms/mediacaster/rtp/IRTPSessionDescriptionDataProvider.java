/*
 * Source of session description data for a media caster. init binds it to a caster, and
 * getSessionDescriptionData is asked per stream name and attempt, with a disconnect handler.
 * doIdle is given the caster, and RTP sessions report their start and stop.
 */
package com.lanteza.wms.mediacaster.rtp;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.mediacaster.IMediaCaster;
import com.lanteza.wms.mediacaster.MediaCaster;
import com.lanteza.wms.rtp.model.RTPSession;

public interface IRTPSessionDescriptionDataProvider
{
	public void init(MediaCaster mediaCaster);
	public RTPSessionDescriptionData getSessionDescriptionData(IApplicationInstance appInstance, String streamName, int attempt, IRTPSessionDescriptionSessionHandler sessionHandler, IMediaCaster mediaCaster);
	public boolean doIdle(MediaCaster mediaCaster);
	public void sessionStart(RTPSession session);
	public void sessionStop(RTPSession session);
}
