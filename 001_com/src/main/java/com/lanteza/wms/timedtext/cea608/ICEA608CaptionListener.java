/*
 * Receives what a CEA-608 decoder produces; CEA608DecoderBase logs and skips any exception a
 * listener throws.
 */
package com.lanteza.wms.timedtext.cea608;

import com.lanteza.wms.timedtext.model.TimedTextEntry;

import java.util.ArrayList;

public interface ICEA608CaptionListener
{
	public void onCaptionsAdded(ICEA608Decoder decoder, ArrayList<TimedTextEntry> captions);

	public void onXDSAdded(ICEA608Decoder decoder, ArrayList<XDSCommand> xdsCommands);
}
