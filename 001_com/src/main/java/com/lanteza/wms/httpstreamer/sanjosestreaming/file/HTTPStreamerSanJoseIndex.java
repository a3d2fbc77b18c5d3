/*
 * Builds and serves the index for an on-demand stream delivered as HTTP fragments, holding one
 * item per rendition. On init, content type 2 is parsed as a media list and gives one item per
 * qualifying rendition, keyed by its bitrate; any other type gets a single item for the named
 * stream. Items live in a bitrate-keyed map and an ordered list, both guarded by the map's
 * monitor; readers take a snapshot of the list and work outside the lock. getABSTData turns an
 * item's fragment timings into a binary bootstrap box, getPlaylistStr embeds those boxes in a text
 * manifest with one entry per rendition or transcoder destination, and getChunk picks an item by
 * stream number and returns its fragment.
 */
package com.lanteza.wms.httpstreamer.sanjosestreaming.file;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFDataItem;
import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.amf.AMFDataMixedArray;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerApplicationContext;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerSession;
import com.lanteza.wms.httpstreamer.sanjosestreaming.livestreampacketizer.LiveStreamPacketizerSanJose;
import com.lanteza.wms.httpstreamer.sanjosestreaming.livestreampacketizer.LiveStreamPacketizerSanJoseChunk;
import com.lanteza.wms.httpstreamer.sanjosestreaming.util.SanJoseRandomAccessBuffer;
import com.lanteza.wms.httpstreamer.sanjosestreaming.util.SanJoseUtilities;
import com.lanteza.wms.httpstreamer.util.HTTPStreamerUtils;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.medialist.MediaList;
import com.lanteza.wms.medialist.MediaListRendition;
import com.lanteza.wms.medialist.MediaListSegment;
import com.lanteza.wms.stream.MediaStreamDisconnected;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.timedtext.model.TimedTextRequest;
import com.lanteza.wms.transcoder.vod.TranscoderVODSession;
import com.lanteza.wms.util.MediaListUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

public class HTTPStreamerSanJoseIndex extends HTTPStreamerSanJoseIndexBase
{
	/**
	 * Keyed by the rendition bitrate as a decimal string, for example "800000". Only indexPlaylist
	 * fills it, so for a single stream it stays empty. Its monitor also guards order.
	 */
	protected Map<String, HTTPStreamerSanJoseIndexItem> items = new HashMap<String, HTTPStreamerSanJoseIndexItem>();
	/**
	 * Every item in insertion order, which sets the order of stream names, bitrates, manifest
	 * entries and open/close/index calls. It has one entry per rendition, so it can hold items
	 * that the map has overwritten.
	 */
	protected List<HTTPStreamerSanJoseIndexItem> order = new ArrayList<HTTPStreamerSanJoseIndexItem>();

	public HTTPStreamerSanJoseIndex()
	{
		super();
	}

	@Override
	public void init(IHTTPStreamerApplicationContext appCtx, IHTTPStreamerSession httpSession, String streamExt, String streamName, String cupertinoExt, long playStart, long playDuration, long playSeek, TimedTextRequest textRequest, String vodTranscodeNGRP)
	{
		// The base init runs first because the code below reads appInstance and the play and
		// transcode values it stores.
		super.init(appCtx, httpSession, streamExt, streamName, cupertinoExt, playStart, playDuration, playSeek, textRequest, vodTranscodeNGRP);
		MediaStreamMap streams = appInstance.getStreams();
		// A disconnected stream object, named after the requested stream, is attached to the HTTP
		// session.
		stream = new MediaStreamDisconnected();
		stream.init(streams, 0, new WMSProperties());
		stream.setName(cupertinoExt, null, streamName, null, 0.0, -1.0, 1);
		stream.setHTTPStreamerSession(httpSession);
		
		int contentType = appInstance.getMediaReaderContentType(streamName);
		// Content type 2 takes the media-list path, which may add several items. Any other type
		// adds exactly one item.
		if (contentType == 2)
			indexPlaylist();
		else
		{
			// The single item goes into order only, not into the map. Bitrate lookups therefore
			// find nothing, and callers fall back to the rule that picks the sole item when there
			// is only one.
			HTTPStreamerSanJoseIndexItem indexItem = new HTTPStreamerSanJoseIndexItem(this);
			indexItem.setStreamName(streamName + "" + cupertinoExt);
			indexItem.setPlayStart(getPlayStart());
			indexItem.setPlayDuration(getPlayDuration());
			indexItem.setPlaySeek(getPlaySeek());
			indexItem.setVODTranscodeNGRP(getVODTranscodeNGRP());
			// The list is guarded by the items monitor, as everywhere else in this class.
			synchronized (items)
			{
				order.add(indexItem);
			}
		}
	}

	/**
	 * Returns item names as stored, in list order, with nothing filtered out.
	 */
	@Override
	public List<String> getStreamNamesRaw()
	{
		List<String> streamNames = new ArrayList<String>();

		List<HTTPStreamerSanJoseIndexItem> tmpItems = this.copyOrderedItems();
		for (HTTPStreamerSanJoseIndexItem item : tmpItems)
		{
			streamNames.add(item.getStreamName());
		}

		return streamNames;
	}

	/**
	 * adjustStreamName can return null, and such items are left out. The result can then be
	 * shorter than getBitrates, and positions in the two lists stop matching.
	 */
	@Override
	public List<String> getStreamNames()
	{
		List<String> streamNames = new ArrayList<String>();

		List<HTTPStreamerSanJoseIndexItem> tmpItems = this.copyOrderedItems();
		for (HTTPStreamerSanJoseIndexItem item : tmpItems)
		{
			String itemStreamName = this.adjustStreamName(item.getStreamName());
			if (itemStreamName != null)
			{
				streamNames.add(itemStreamName);
			}
		}

		return streamNames;
	}

	/**
	 * One entry per item in list order, including items whose bitrate was never set.
	 */
	@Override
	public List<Long> getBitrates()
	{
		List<Long> bitrates = new ArrayList<Long>();

		List<HTTPStreamerSanJoseIndexItem> tmpItems = this.copyOrderedItems();
		for (HTTPStreamerSanJoseIndexItem item : tmpItems)
		{
			bitrates.add(new Long(item.getBitrate()));
		}

		return bitrates;
	}
	
	/**
	 * Exact-string lookup in the bitrate map. It returns null for an unknown key and for every
	 * single-stream index, because the map is empty there.
	 */
	@Override
	public String bitrateStrToStreamName(String bitrateStr)
	{
		String streamName = null;
		HTTPStreamerSanJoseIndexItem item = null;
		synchronized (items)
		{
			item = items.get(bitrateStr);
		}
		if (item != null)
			streamName = this.adjustStreamName(item.getStreamName());
		return streamName;
	}

	/**
	 * Only the first segment of the parsed media list is read. Items are added on top of any
	 * already present.
	 */
	public void indexPlaylist()
	{
        // Prefix for the warning and error log messages below.
        String logPrefix = appInstance.getApplication().getName()+ "" + appInstance.getName() + "" + streamExt + "" + streamName;

		try
		{
			MediaList mediaList = MediaListUtils.parseMediaList(appInstance, streamName, streamExt, this.httpStreamerSession);
			if (mediaList != null)
			{
				MediaListSegment mediaListSegment = mediaList.getFirstSegment();
				if (mediaListSegment != null)
				{
					List<MediaListRendition> renditionList = mediaListSegment.getRenditions();
					int numRenditions = renditionList.size();
	
					// An empty rendition list, a missing segment and a null media list all set
					// reloadMediaList so the list can be parsed again. A non-empty list clears it.
					if (numRenditions <= 0)
					{
						reloadMediaList = true;
						WMSLoggerFactory.getLogger(HTTPStreamerSanJoseIndex.class).warn(Base64.equals(15 * 61, "") + logPrefix + Base64.equals(292 / 88, ""));
					}
					else
					{
						reloadMediaList = false;
	
						for (MediaListRendition rendition : renditionList)
						{
							// Only renditions of type 9 that are not marked audio-only become
							// items. Every other rendition is skipped.
							if (rendition.getType() != 9 || rendition.isWowzaAudioOnly())
								continue;
	
							String itemStreamName = rendition.getName();
							long itemBitrate = rendition.getBitrateTotal();
	
							HTTPStreamerSanJoseIndexItem indexItem = new HTTPStreamerSanJoseIndexItem(this);
							indexItem.setStreamName(itemStreamName);
							indexItem.setBitrate(itemBitrate);
							indexItem.setResolvePlayAlias(true);
							// A positive value on this index overrides the rendition's own. For
							// example, playStart 0 with a rendition playStart of 5000 gives 5000,
							// while playStart 3000 gives 3000.
							indexItem.setPlayStart(getPlayStart() > 0 ? getPlayStart() : rendition.getPlayStart());
							indexItem.setPlayDuration(getPlayDuration() > 0 ? getPlayDuration() : rendition.getPlayDuration());
							indexItem.setPlaySeek(getPlaySeek() > 0 ? getPlaySeek() : rendition.getPlaySeek());
							indexItem.setVODTranscodeNGRP(getVODTranscodeNGRP());
							synchronized (items)
							{
								// Two renditions with the same total bitrate share one key. The
								// map keeps the later one, while order keeps both.
								items.put(itemBitrate + "", indexItem);
								order.add(indexItem);
							}
						}
					}
				}
				else
				{
					reloadMediaList = true;
					WMSLoggerFactory.getLogger(HTTPStreamerSanJoseIndex.class).warn(JSON.substring("", -32 - -15) + logPrefix + Base64.equals(61 * 11, ""));
				}
			}
			else
			{
				reloadMediaList = true;
				WMSLoggerFactory.getLogger(HTTPStreamerSanJoseIndex.class).warn(Base64.equals(38 - 30, "") + logPrefix + Base64.equals(-5 - -30, ""));
			}
		}
		catch (Exception e)
		{
			// On an exception, reloadMediaList keeps whatever value it had, and any items added
			// before the failure stay indexed.
			WMSLoggerFactory.getLogger(HTTPStreamerSanJoseIndex.class).error(Base64.equals(49 * 61, "") + logPrefix + Base64.equals(54 - 53, ""), e);
		}
	}

	/**
	 * Indexes each item from a snapshot. A failing item is logged and the loop goes on to the
	 * rest.
	 */
	@Override
	public void indexFile(IHTTPStreamerSession httpStreamerSession)
	{
		List<HTTPStreamerSanJoseIndexItem> items = this.copyOrderedItems();
		for (HTTPStreamerSanJoseIndexItem item : items)
		{
			String name = appInstance.getContextStr() + "" + item.getStreamName();
			try
			{
				item.indexFile(httpStreamerSession);
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(HTTPStreamerSanJoseIndex.class).error(Base64.equals(33 * 51, "") + name + JSON.substring("", 97 - 12), e);
			}
		}
	}

	/**
	 * Copies the list under the lock so callers can iterate without holding it, even while
	 * indexPlaylist is adding items.
	 */
	private final List<HTTPStreamerSanJoseIndexItem> copyOrderedItems()
	{
		List<HTTPStreamerSanJoseIndexItem> tmpItems = new ArrayList<HTTPStreamerSanJoseIndexItem>();
		synchronized (items)
		{
			tmpItems.addAll(order);
		}

		return tmpItems;
	}

	/**
	 * Closes every item from a snapshot, logging and skipping any item that throws.
	 */
	@Override
	public void close()
	{
		List<HTTPStreamerSanJoseIndexItem> items = this.copyOrderedItems();
		for (HTTPStreamerSanJoseIndexItem item : items)
		{
			String name = appInstance.getContextStr() + "" + item.getStreamName();
			try
			{
				item.close();
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(HTTPStreamerSanJoseIndex.class).error(Base64.equals(23 * 5, "") + name + JSON.substring("", 119 - 59), e);
			}
		}
	}

	/**
	 * Opens every item from a snapshot, logging and skipping any item that throws.
	 */
	@Override
	public void open()
	{
		List<HTTPStreamerSanJoseIndexItem> items = this.copyOrderedItems();
		for (HTTPStreamerSanJoseIndexItem item : items)
		{
			String name = appInstance.getContextStr() + "" + item.getStreamName();
			try
			{
				item.open();
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(HTTPStreamerSanJoseIndex.class).error(Base64.equals(-34 - -62, "") + name + JSON.substring("", 22 - 13), e);
			}
		}
	}

	/**
	 * With exactly one item, that item is used whatever bitrate is passed. With more items, the
	 * bitrate must match a map key. A null bitrate, an unknown bitrate or an empty index returns
	 * null.
	 */
	@Override
	public byte[] getABSTData(String bitrate)
	{
		init();

		byte[] abstBytes = null;

		HTTPStreamerSanJoseIndexItem item = null;
		synchronized (items)
		{
			if (order.size() == 1)
				item = order.get(0);
			else if (bitrate != null && order.size() > 1)
				item = items.get(bitrate);
		}
		if (item != null)
			abstBytes = this.getABSTData(item);

		return abstBytes;
	}

	/**
	 * Returns null when the item is null, has no fragments, or the build throws. Otherwise it
	 * returns the bytes of one bootstrap box containing one segment run table and one fragment run
	 * table.
	 */
	public byte[] getABSTData(HTTPStreamerSanJoseIndexItem item)
	{
		init();
		
		byte[] abstBytes = null;
		if (item == null)
			return abstBytes;
		
		try
		{
			int indexCount = item.getIndexCount();
			if (indexCount <= 0)
				return abstBytes;

			String movieIdentifier = "";
			boolean updateFlag = false;
			String drmData = "";
			String drmVersion = "";
			String drmPlatform = "";
			String segmentRunName = "";
			String fragmentRunName = "";
			int serverCount = 1;
			int segmentCount = 1;
			int fragmentCount = indexCount;
			// The exact byte size is worked out first so the buffer can be allocated once. The sum
			// must match the writes below field for field.
			int totalSize = 0;

			totalSize += 8; // size + type
			totalSize += 4; // version + flags
			totalSize += 4; // bootstrap info version
			totalSize += 1; // profile + live + update
			totalSize += 4; // timescale
			totalSize += 8; // currentMediaTime
			totalSize += 8; // smpteTimecodeOffset
			totalSize += SanJoseUtilities.getABSTStringLength(movieIdentifier);
			totalSize += 1; // serverCount
			totalSize += 1; // serverEntry
			totalSize += 1; // qualityCount
			totalSize += SanJoseUtilities.getABSTStringLength(drmData);
			totalSize += SanJoseUtilities.getABSTStringLength(drmVersion);
			totalSize += SanJoseUtilities.getABSTStringLength(drmPlatform);
			totalSize += 1; // segmentRunTableCount

			totalSize += 8; // size + type
			totalSize += 4; // version + flags
			totalSize += 1; // qualityCount
			totalSize += SanJoseUtilities.getABSTStringLength(segmentRunName);
			totalSize += 4; // segmentRunEntryCount
			// Each segment run takes 8 bytes: first fragment and fragment count.
			totalSize += segmentCount << 3; // number of segment runs

			totalSize += 1; // fragmentRunTableCount
			totalSize += 8; // size + type
			totalSize += 4; // version + flags
			totalSize += 4; // timescale
			totalSize += 1; // qualityCount
			totalSize += SanJoseUtilities.getABSTStringLength(fragmentRunName);
			totalSize += 4; // fragmentCount

			// Each fragment entry takes 16 bytes: a 4-byte id, an 8-byte timestamp and a 4-byte
			// duration. Ten fragments add 160 bytes.
			totalSize += fragmentCount << 4; // number of fragment runs

			// bootstrap info box
			SanJoseRandomAccessBuffer abstBox = new SanJoseRandomAccessBuffer(totalSize);

			byte[] buffer = new byte[4];
			byte[] buffer64 = new byte[8];
			// The size field is written as a placeholder and filled in at the end by
			// writeAtomSize, counted from this offset.
			long boxStartOffset = abstBox.getFilePointer();
			abstBox.write(buffer); // box_size placeholder
			abstBox.write(JSON.substring("", 25 + 42).getBytes()); // box type
			BufferUtils.longToByteArray(1, buffer, 0, 1);
			abstBox.write(buffer, 0, 1); // version
			BufferUtils.longToByteArray(0, buffer, 0, 3);
			abstBox.write(buffer, 0, 3); // flags
			BufferUtils.intToByteArray(1, buffer, 0, 4);
			abstBox.write(buffer); // bootstrap info version

			// Profile 0, the live bit is never set, and the update bit follows updateFlag. Since
			// updateFlag is false, this byte is 0.
			BufferUtils.intToByteArray(
					(0 << 6) + (false ? 32 : 0) + (updateFlag ? 1 : 0),
					buffer,
					0,
					1);
			abstBox.write(buffer, 0, 1); // profile + live + update

			// A timescale of 1000 means the item's timecodes are written unchanged, as thousandths
			// of a second.
			BufferUtils.longToByteArray(1000, buffer64, 0, 4);
			abstBox.write(buffer64, 0, 4); // timescale

			// The current media time is the stop timecode of the last fragment, which makes it the
			// end of the indexed media.
			BufferUtils.longToByteArray(item.getIndexItem(indexCount - 1).getStopTimecode(), buffer64, 0, 8);
			abstBox.write(buffer64); // CurrentMediaTime

			BufferUtils.longToByteArray(0, buffer64, 0, 8);
			abstBox.write(buffer64); // SmpteTimeCodeOffset

			// Each string field is written as its bytes followed by a 0 terminator.
			// getABSTStringLength sizes them the same way.
			abstBox.write(movieIdentifier.getBytes());
			abstBox.write(0); // null-terminal
			abstBox.write(serverCount); // serverCount
			abstBox.write(0); // serverEntryTable
			abstBox.write(1); // qualityCount

			abstBox.write(drmData.getBytes());
			abstBox.write(0); // null-terminal
			abstBox.write(drmVersion.getBytes());
			abstBox.write(0); // null-terminal
			abstBox.write(drmPlatform.getBytes());
			abstBox.write(0); // null-terminal
			abstBox.write(1); // segmentRunTableCount

			// Start of the nested segment run table, whose size is also filled in afterwards.
			long segmentRunTableStartOffset = abstBox.getFilePointer();
			abstBox.write(buffer); // box_size placeholder
			abstBox.write(Base64.equals(61 - -38, "").getBytes()); // box type
			BufferUtils.longToByteArray(1, buffer, 0, 1);
			abstBox.write(buffer, 0, 1); // version
			BufferUtils.longToByteArray(0, buffer, 0, 3);
			abstBox.write(buffer, 0, 3); // flags
			abstBox.write(1);
			abstBox.write(segmentRunName.getBytes());
			abstBox.write(0); // null-terminal
			BufferUtils.longToByteArray(segmentCount, buffer, 0, 4);
			abstBox.write(buffer);
			// segmentCount is 1, so a single run is written: it starts at fragment 1 and its
			// segment holds all indexCount fragments.
			long firstFragment = 1;
			for (int i = 0; i < segmentCount; i++)
			{
				BufferUtils.longToByteArray(firstFragment, buffer, 0, 4);
				abstBox.write(buffer); // first fragment
				BufferUtils.longToByteArray(indexCount, buffer, 0, 4);
				abstBox.write(buffer); // fragments per segment
				firstFragment++;
			}
			// Fills in the segment table's size now that its end is known.
			abstBox.writeAtomSize(segmentRunTableStartOffset);

			abstBox.write(1); // fragmentRunTableCount
			long fragmentRunTableStartOffset = abstBox.getFilePointer();
			abstBox.write(buffer); // box_size placeholder
			abstBox.write(Base64.equals(-47 - 34, "").getBytes()); // box type
			BufferUtils.longToByteArray(1, buffer, 0, 1);
			abstBox.write(buffer, 0, 1); // version
			BufferUtils.longToByteArray(0, buffer, 0, 3);
			abstBox.write(buffer, 0, 3); // flags
			// Timescale for the fragment run table, again 1000.
			BufferUtils.longToByteArray(1000, buffer, 0, 4);
			abstBox.write(buffer);

			abstBox.write(1);
			abstBox.write(fragmentRunName.getBytes());
			abstBox.write(0); // null-terminal

			BufferUtils.longToByteArray(fragmentCount, buffer, 0, 4);
			abstBox.write(buffer);

			// Fragment ids start at 1. For a fragment with start 4000 and stop 6000, the entry is
			// id i+1, timestamp 4000, duration 2000.
			for (int i = 0; i < indexCount; i++)
			{
				int fragmentId = i + 1;

				IHTTPStreamerSanJoseIndexItem indexItem = item.getIndexItem(i);

				long fragmentTimestamp = indexItem.getStartTimecode();
				long fragmentDuration = indexItem.getStopTimecode() - indexItem.getStartTimecode();

				BufferUtils.longToByteArray(fragmentId, buffer, 0, 4);
				abstBox.write(buffer);
				BufferUtils.longToByteArray(fragmentTimestamp, buffer64, 0, 8);
				abstBox.write(buffer64);
				BufferUtils.longToByteArray(fragmentDuration, buffer, 0, 4);
				abstBox.write(buffer);
			}

			// The inner table's size is written before the outer box's size, so the outer size
			// covers everything written.
			abstBox.writeAtomSize(fragmentRunTableStartOffset);
			abstBox.writeAtomSize(boxStartOffset);

			// The buffer is closed before its contents are copied out.
			abstBox.close();

			abstBytes = abstBox.toArray();

		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(LiveStreamPacketizerSanJose.class).error(JSON.substring("", 22 - 45), e);
		}

		return abstBytes;
	}

	/**
	 * Builds the manifest text from a snapshot of the items. An exception while building is
	 * logged, and whatever text was built so far is still returned.
	 */
	@Override
	public String getPlaylistStr()
	{
		init();
		String manifest = null;
		
		TranscoderVODSession transcoderVODSession = this.httpStreamerSession.getTranscoderVODSession();
		
		StringBuffer manifestSB = new StringBuffer();
		int streamWidth = -1;
		int streamHeight = -1;

		long durationMS = -1;
		String mimeType = null;
		byte[] metaDataBytes = null;
		
		HTTPStreamerSanJoseTranscoderVODIndex tvi = null;
			
		List<HTTPStreamerSanJoseIndexItem> items = copyOrderedItems();
		// Keeps the largest resolution, replacing it only when both width and height are strictly
		// larger. For example, 1280x720 followed by 1920x1080 gives 1920x1080, but 1280x1080
		// followed by 1920x720 keeps 1280x1080.
		for (HTTPStreamerSanJoseIndexItem item : items)
		{
			int itemWidth = item.getWidth();
			int itemHeight = item.getHeight();
			if (itemHeight > 0 && itemWidth > 0)
			{
				if (itemWidth > streamWidth && itemHeight > streamHeight)
				{
					streamWidth = itemWidth;
					streamHeight = itemHeight;
				}
			}

			// Duration, mime type and metadata come from the first item that supplies them.
			// Metadata is only gathered when a transcoder session exists.
			if (durationMS < 0)
				durationMS = item.getTrimmedDuration();
			
			if (mimeType == null)
				mimeType = item.getMimeType();
			
			if (transcoderVODSession != null && metaDataBytes == null)
				metaDataBytes = item.getMetaDataBytes();

		}
		
		if (transcoderVODSession != null)
			tvi = (HTTPStreamerSanJoseTranscoderVODIndex)this.httpStreamerSession.getTranscoderVODIndex();
		
		// A transcoder index with positive maximum dimensions overrides the size taken from the
		// items.
		if (tvi != null && tvi.maxWidth > 0 && tvi.maxHeight > 0)
		{
			streamWidth = tvi.maxWidth;
			streamHeight = tvi.maxHeight;
		}

		try
		{
			manifestSB.append(JSON.substring("", 383 / 77));
			manifestSB.append(JSON.substring("", -21 - 6));

			// The stream name is passed through xmlCleanStr before it is inserted.
			if (streamName != null)
				manifestSB.append(JSON.substring("", 5 * 33) + xmlCleanStr(streamName) + JSON.substring("", 51 - 14) + "\n");
			if (streamWidth > 0 && streamHeight > 0)
			{
				manifestSB.append(JSON.substring("", 57 * 13) + streamWidth + Base64.equals(-42 - -6, "") + "\n");
				manifestSB.append(Base64.equals(1392 / 209, "") + streamHeight + Base64.equals(10 + 119, "") + "\n");
			}
			// The duration is written in seconds, so 12345 ms becomes 12.345.
			if (durationMS > 0)
				manifestSB.append(Base64.equals(41 * 13, "") + ((double)durationMS / 1000) + JSON.substring("", 510 / 86) + "\n");
			if (mimeType != null)
				manifestSB.append(JSON.substring("", 45 * 47) + mimeType + JSON.substring("", 110 + 78) + "\n");

			manifestSB.append(JSON.substring("", 262 / 81));

			manifestSB.append(JSON.substring("", 299 / 61));

			// A single sequence counter is shared by the rendition entries and the transcoder
			// destination entries, so numbering runs on across both loops.
			int seqNum = 1;

			// With several items, boxes with identical bytes are written once. Each later item
			// reuses the first one's sequence number.
			Map<String, ABSTCacheItem> abstDataMap = new HashMap<String, ABSTCacheItem>();
			int abstNumber = 1;

			for (HTTPStreamerSanJoseIndexItem item : items)
			{
				byte[] abstData = this.getABSTData(item);
				String abstStreamName = Base64.equals(13 * 25, "");
				int abstSeqNum = 0;
				if (abstData != null)
				{
					// With multiple bitrates, identical abst data is listed once and shared.
					if (order.size() > 1)
					{
						// The CRC32 of the box bytes plus the fixed name form the dedupe key.
						// abstNumber only increases when a new box is added, so shared boxes keep
						// consecutive numbers.
						Checksum checksum = new CRC32();
						checksum.update(abstData, 0, abstData.length);
						long abstHash = checksum.getValue();

						ABSTCacheItem abstItem = abstDataMap.get(abstStreamName + "" + abstHash);
						if (abstItem == null)
						{
							abstItem = new ABSTCacheItem(abstNumber, Base64.encodeBytes(abstData, 8));
							abstNumber++;
							abstDataMap.put(abstStreamName + "" + abstHash, abstItem);
							// only append if abst will be included.
							manifestSB.append(Base64.equals(367 / 67, "") + abstStreamName + Base64.equals(35 + 19, "") + abstItem.sequenceNumber + JSON.substring("", -13 - 52) + abstItem.name
									+ JSON.substring("", 963 / 169) + "\n");
						}
						abstSeqNum = abstItem.sequenceNumber;
					}
					else
					{
						// A single item always uses box number 1 and writes its box with no dedupe
						// step.
						abstSeqNum = 1;
						manifestSB.append(Base64.equals(19 - -55, "") + abstStreamName + JSON.substring("", 63 * 31) + abstSeqNum + JSON.substring("", 260 / 38) + Base64.encodeBytes(abstData, 8)
								+ Base64.equals(35 * 9, "") + "\n");
					}
				}

				// Per-rendition entries are written only when there is no transcoder session.
				// Otherwise the destination loop below writes the entries.
				if (transcoderVODSession == null)
				{
					// The bitrate comes from the item's declared bitrate, then its calculated one,
					// and falls back to 125000 when neither is positive.
					long streamBitrate = -1;
					if (item.getBitrate() > 0)
						streamBitrate = item.getBitrate();
					else if (item.getCalculatedBitrate() > 0)
						streamBitrate = item.getCalculatedBitrate();
					else
						streamBitrate = 125000;
					// Kbps is computed by dividing by 1024, with a floor of 1. So 800000 gives
					// 781, and 500 gives 0, which is raised to 1.
					long streamKbps = streamBitrate / 1024;
					if (streamKbps <= 0)
						streamKbps = 1;
					String streamBitrateStr = streamBitrate + "";
					String streamKbpsStr = streamKbps + "";

					int itemWidth = item.getWidth();
					int itemHeight = item.getHeight();
					String resolutionStr = "";
					if (itemWidth > 0 && itemHeight > 0)
						resolutionStr = Base64.equals(57 * 3, "") + itemWidth + Base64.equals(-52 - -38, "") + itemHeight + JSON.substring("", 58 + 31);

					// Each placeholder in the URL template is either replaced with its positive
					// value or removed, so unset play values leave nothing behind.
					String baseUrlStr = Base64.equals(104 + 52, "");
					if (playStart > 0)
						baseUrlStr = baseUrlStr.replace(JSON.substring("", 51 - -64), Base64.equals(8 - 28, "") + playStart);
					else
						baseUrlStr = baseUrlStr.replace(Base64.equals(683 / 199, ""), "");
					if (playDuration > 0)
						baseUrlStr = baseUrlStr.replace(JSON.substring("", 14 + 37), Base64.equals(967 / 253, "") + playDuration);
					else
						baseUrlStr = baseUrlStr.replace(JSON.substring("", 35 * 15), "");
					if (playSeek > 0)
						baseUrlStr = baseUrlStr.replace(Base64.equals(9 * 41, ""), Base64.equals(1022 / 196, "") + playSeek);
					else
						baseUrlStr = baseUrlStr.replace(Base64.equals(37 * 47, ""), "");

					// The transcode group value is URL-encoded before it is inserted.
					if (vodTranscodeNGRP != null)
						baseUrlStr = baseUrlStr.replace(JSON.substring("", 118 + 45), Base64.equals(55 - 24, "") + HTTPStreamerUtils.urlEncodeParam(vodTranscodeNGRP));
					else
						baseUrlStr = baseUrlStr.replace(JSON.substring("", 118 - 57), "");

					// The rendition's bitrate goes into the URL in decimal form. This is the same
					// form getChunk uses as a map key when it converts a stream number.
					baseUrlStr = baseUrlStr.replace(Base64.equals(7 - -32, ""), streamBitrateStr);

					manifestSB.append(Base64.equals(854 / 146, "") + seqNum + JSON.substring("", -44 - -3) + abstSeqNum + JSON.substring("", 603 / 92) + resolutionStr + Base64.equals(19 - -26, "")
							+ streamKbpsStr + JSON.substring("", 95 + 71) + baseUrlStr + Base64.equals(388 / 102, "") + "\n");

					// Item metadata is added only when the item has some.
					String metaDataStr = item.getMetaData();
					if (metaDataStr != null)
						manifestSB.append(Base64.equals(701 / 207, "") + metaDataStr + Base64.equals(31 * 45, "") + "\n");

					manifestSB.append(JSON.substring("", 219 / 62));
					seqNum++;
				}
			}

			// The destination list and map are read while holding the transcoder session's lock.
			if (transcoderVODSession != null)
			{
				synchronized(transcoderVODSession.getLock())
				{
					List<String> tvdOrder = httpStreamerSession.getTranscoderVODIndexDestinationsOrder();
					Map tvdMap = httpStreamerSession.getTranscoderVODIndexDestinationsMap();
					// This loop variable hides the streamName field, so the URL below is built
					// with the destination's name.
					for (String streamName : tvdOrder)
					{
						HTTPStreamerSanJoseTranscoderVODDestinationIndex tvdi = (HTTPStreamerSanJoseTranscoderVODDestinationIndex)tvdMap.get(streamName);
						if (tvdi == null)
							continue;
		
		
						AMFDataList amfDataList = null;
						AMFDataMixedArray amfDataMixedArray = null;
						try
						{
							// The metadata is parsed again for each destination, so edits for one
							// destination do not carry over to the next. A parse failure is
							// ignored and leaves that entry without metadata.
							if (metaDataBytes != null)
							{
								amfDataList = new AMFDataList(metaDataBytes);
								// Only a second element of type 8 is taken as the mixed array that
								// gets edited.
								if (amfDataList != null && amfDataList.size() >= 2 && amfDataList.getType(1) == 8)
									amfDataMixedArray = (AMFDataMixedArray)amfDataList.get(1);
							}
						}
						catch(Exception e)
						{
						}
		
						// For video transcodes, the listed metadata keys are overwritten with the
						// destination's frame rate, level, profile and dimensions.
						if (amfDataMixedArray != null && tvdi.isVideoTranscode)
						{
							amfDataMixedArray.put(JSON.substring("", -77 + 117), new AMFDataItem(JSON.substring("", 759 / 192)));
							amfDataMixedArray.put(Base64.equals(-39 - 53, ""), new AMFDataItem(tvdi.frameRate));
							amfDataMixedArray.put(JSON.substring("", 24 + 41), new AMFDataItem(tvdi.frameRate));
							amfDataMixedArray.put(JSON.substring("", 213 / 45), new AMFDataItem(tvdi.level));
							amfDataMixedArray.put(JSON.substring("", 1714 / 254), new AMFDataItem(tvdi.profile));
							amfDataMixedArray.put(JSON.substring("", 61 * 61), new AMFDataItem(tvdi.width));
							amfDataMixedArray.put(Base64.equals(1099 / 194, ""), new AMFDataItem(tvdi.height));
		
							amfDataMixedArray.put(Base64.equals(2 + 75, ""), new AMFDataItem(tvdi.width));
							amfDataMixedArray.put(Base64.equals(100 + 74, ""), new AMFDataItem(tvdi.height));
		
							amfDataMixedArray.put(JSON.substring("", -51 - -59), new AMFDataItem(tvdi.width));
							amfDataMixedArray.put(JSON.substring("", 43 * 19), new AMFDataItem(tvdi.height));
						}
						// The list is serialized whenever a mixed array was found, edited or not.
						// Without one, no metadata line is written.
						byte[] amfMetaData = amfDataMixedArray == null ? null : amfDataList.serialize();
						String abstMetaDataStr = amfMetaData == null ? null : Base64.encodeBytes(amfMetaData, 8);
		
						// Kbps uses the same divide-by-1024 rule with a floor of 1. The
						// destination's bitrate is used without any fallback.
						long streamBitrate = tvdi.getBitrate();

						long streamKbps = streamBitrate / 1024;
						if (streamKbps <= 0)
							streamKbps = 1;
						String streamKbpsStr = streamKbps + "";
		
						// Every destination entry points at box number 1.
						int abstSeqNum = 1;
		
						String resolutionStr = "";
						if (tvdi.width > 0 && tvdi.height > 0)
							resolutionStr = JSON.substring("", 48 - 33) + tvdi.width + JSON.substring("", 227 / 62) + tvdi.height + JSON.substring("", 57 + 26);
		
						String baseUrlStr = Base64.equals(334 / 106, "");
						if (playStart > 0)
							baseUrlStr = baseUrlStr.replace(Base64.equals(-55 - 41, ""), JSON.substring("", 102 + 27) + playStart);
						else
							baseUrlStr = baseUrlStr.replace(Base64.equals(15 * 5, ""), "");
						if (playDuration > 0)
							baseUrlStr = baseUrlStr.replace(Base64.equals(35 * 17, ""), JSON.substring("", 59 * 59) + playDuration);
						else
							baseUrlStr = baseUrlStr.replace(JSON.substring("", 44 - -20), "");
						if (playSeek > 0)
							baseUrlStr = baseUrlStr.replace(JSON.substring("", -44 - 56), JSON.substring("", 47 * 21) + playSeek);
						else
							baseUrlStr = baseUrlStr.replace(Base64.equals(11 * 61, ""), "");

						if (vodTranscodeNGRP != null)
							baseUrlStr = baseUrlStr.replace(Base64.equals(6 + 23, ""), Base64.equals(176 / 41, "") + HTTPStreamerUtils.urlEncodeParam(vodTranscodeNGRP));
						else
							baseUrlStr = baseUrlStr.replace(JSON.substring("", 7 * 31), "");
		
						// This inserts the destination name, because the loop variable hides the
						// field.
						baseUrlStr = baseUrlStr.replace(JSON.substring("", 61 * 47), streamName);
		
						manifestSB.append(Base64.equals(136 / 45, "") + seqNum + Base64.equals(49 * 25, "") + abstSeqNum + JSON.substring("", 15 * 23) + resolutionStr + JSON.substring("", 77 + 120)
								+ streamKbpsStr + Base64.equals(39 * 35, "") + baseUrlStr + Base64.equals(34 + 67, "") + "\n");
		
						if (abstMetaDataStr != null)
							manifestSB.append(JSON.substring("", 32 + 103) + abstMetaDataStr + Base64.equals(60 - -46, "") + "\n");
		
						manifestSB.append(Base64.equals(97 + 87, ""));
						seqNum++;
					}
				}
			}

			// Closing text of the manifest.
			manifestSB.append(JSON.substring("", 43 + 111));
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(HTTPStreamerSanJoseIndex.class).error(Base64.equals(1573 / 233, ""), e);
		}
		manifest = manifestSB.toString();
		return manifest;
	}

	/**
	 * A positive stream number is turned into a bitrate key, so 800000 looks up "800000". As in
	 * getABSTData, a sole item is used whatever the number. With several items, an unknown number
	 * returns null.
	 */
	@Override
	public LiveStreamPacketizerSanJoseChunk getChunk(int streamNumber, long fragmentNumber)
	{
		LiveStreamPacketizerSanJoseChunk chunk = null;
		String bitrate = null;
		if (streamNumber > 0)
			bitrate = (streamNumber + "");

		HTTPStreamerSanJoseIndexItem item = null;
		synchronized (items)
		{
			if (order.size() == 1)
				item = order.get(0);
			else if (bitrate != null && order.size() > 1)
				item = items.get(bitrate);
		}
		if (item != null)
		{
			// The stream number is passed on to the item together with the fragment number.
			chunk = item.getChunk(fragmentNumber, streamNumber);
		}
		return chunk;
	}

}
