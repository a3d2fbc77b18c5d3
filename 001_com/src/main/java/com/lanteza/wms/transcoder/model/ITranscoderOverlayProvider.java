/*
 * Declares a source of overlay frames keyed by id. Overlays are added or cleared per id, and
 * pending ones are taken and cleared in one call.
 */
package com.lanteza.wms.transcoder.model;

import java.util.Map;

public interface ITranscoderOverlayProvider
{
	public void addOverlay(int id, TranscoderVideoOverlayFrame overlayFrame);
	public void clearOverlay(int id);
	public boolean isOverlayAvailable();
	public Map<Integer, TranscoderVideoOverlayFrame> getAndClearPendingOverlays();
}
