/*
 * Wraps a decoded frame with the SEI NAL units and extra packet data that travel with it. The
 * frame is fixed at construction, while the other two can be set later.
 */
package com.lanteza.wms.transcoder.model;

import com.lanteza.util.IPacketFragment;
import com.lanteza.wms.amf.IAMFPacketExtraData;

import java.util.List;
import java.util.Map;

public class TranscoderVideoFrameInfo
{
	private TranscoderDecodedFrame decodedFrame = null;
	/**
	 * Null until set. The setters store the caller's collections, not copies.
	 */
	private List<IPacketFragment> seiNALUnits = null;
	private Map<String, IAMFPacketExtraData> extraData = null;

	public TranscoderVideoFrameInfo(TranscoderDecodedFrame decodedFrame)
	{
		this.decodedFrame = decodedFrame;
	}

	public List<IPacketFragment> getSEINALUnits()
	{
		return seiNALUnits;
	}

	public void setSEINALUnits(List<IPacketFragment> seiNALUnits)
	{
		this.seiNALUnits = seiNALUnits;
	}

	public Map<String, IAMFPacketExtraData> getExtraData()
	{
		return extraData;
	}

	public void setExtraData(Map<String, IAMFPacketExtraData> extraData)
	{
		this.extraData = extraData;
	}
}
