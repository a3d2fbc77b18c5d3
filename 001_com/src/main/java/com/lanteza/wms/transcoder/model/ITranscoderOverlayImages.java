/*
 * Declares a store of overlay frames keyed by integer id, filled one at a time and read back as a
 * map.
 */
package com.lanteza.wms.transcoder.model;

import java.util.Map;

public interface ITranscoderOverlayImages
{
	public void addOverlayImage(int id, TranscoderVideoOverlayFrame overlayFrame);
	public Map<Integer, TranscoderVideoOverlayFrame> getOverlayImages();
}
