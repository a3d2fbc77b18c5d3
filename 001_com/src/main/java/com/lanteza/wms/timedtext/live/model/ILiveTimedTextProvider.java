/*
 * Contract for a live caption source: it is set up with a name, its configured item and stream
 * context, is fed ingested data and audio/video packets, keeps captions per language and purges
 * old ones.
 */
package com.lanteza.wms.timedtext.live.model;

import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.timedtext.model.TimedTextEntry;

import java.util.List;

public interface ILiveTimedTextProvider
{
	public void init(String name, LiveTimedTextProviderItem liveTimedTextProviderItem, TimedTextLiveContext ctx);

	public boolean supportsInterface(Class<?> cls);

	public List<String> getExpectedLanguages();

	public void addGenericCaption(String language, TimedTextEntry timedTextEntry);

	public void purgeCaptions(long purgeTime);

	public void onIngestDataPacket(AMFPacket dataPacket);

	public void onIngestAVPacket(AMFPacket avPacket);
}
