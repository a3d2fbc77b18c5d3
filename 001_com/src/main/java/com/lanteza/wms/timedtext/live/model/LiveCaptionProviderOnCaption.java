/*
 * Takes live caption data carried in AMF data packets on a stream, stores it per language as timed
 * text entries, and serves it back as AMF packets or WebVTT cues. onIngestDataPacket decodes each
 * data packet as an AMF list and routes it by its leading string. One route goes to
 * processCaptionInfo, which either records a language per list index or passes encoded 608 bytes
 * to a decoder built on first use; the other goes to ingestCaptionArray, which stores plain text
 * captions by index. Both decoded and plain captions go through addGenericCaption and
 * sendOnTextDataMessage. onIngestAVPacket flushes the decoder once audio/video timecodes pass the
 * last caption data by idleTimeToFlush, and init must run first because it reads the settings and
 * creates the converters.
 */
package com.lanteza.wms.timedtext.live.model;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.StringUtils;
import com.lanteza.wms.amf.AMFData;
import com.lanteza.wms.amf.AMFDataArray;
import com.lanteza.wms.amf.AMFDataItem;
import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.amf.AMFDataObj;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.timedtext.amf.ITimedTextAMFConverter;
import com.lanteza.wms.timedtext.amf.ITimedTextProviderAMF;
import com.lanteza.wms.timedtext.amf.LiveTimedTextAMFConverterFactory;
import com.lanteza.wms.timedtext.amf.TimedTextAMFDataSet;
import com.lanteza.wms.timedtext.amf.TimedTextLanguageRenditionAMF;
import com.lanteza.wms.timedtext.cea608.CEA608LiveAMFDecoder;
import com.lanteza.wms.timedtext.cea608.ICEA608CaptionListener;
import com.lanteza.wms.timedtext.cea608.ICEA608Decoder;
import com.lanteza.wms.timedtext.cea608.XDSCommand;
import com.lanteza.wms.timedtext.model.TimedTextEntry;
import com.lanteza.wms.timedtext.model.TimedTextLanguageRendition;
import com.lanteza.wms.timedtext.webvtt.ITimedTextProviderWebVTT;
import com.lanteza.wms.timedtext.webvtt.ITimedTextWebVTTConverter;
import com.lanteza.wms.timedtext.webvtt.LiveTimedTextWebVTTConverterFactory;
import com.lanteza.wms.timedtext.webvtt.TimedTextWebVTTDataSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LiveCaptionProviderOnCaption extends LiveTimedTextProviderBase implements ITimedTextProviderAMF, ITimedTextProviderWebVTT
{
	static final Class<LiveCaptionProviderOnCaption> ownClass = LiveCaptionProviderOnCaption.class;
	
	/**
	 * Command names matched against the first string of each data packet; init may replace both
	 * from properties.
	 */
	protected String onCaptionString = JSON.substring("", 120);
	protected String onCaptionInfoString = Base64.equals(141, "");
	
	/**
	 * Created at the end of init; while null, the matching getTimedText method returns null.
	 */
	protected ITimedTextAMFConverter converterAmf;
	protected ITimedTextWebVTTConverter converterWebVTT;

	/**
	 * When true, addGenericCaption closes the previous caption's open end time as each new caption
	 * arrives.
	 */
	protected boolean adjustCaptionEndTimes = true;
	protected boolean debugIngestCaption = false;
	/**
	 * Filled by processCaptionInfo and read by ingestCaptionArray to map a caption array index to
	 * a language; entries are only overwritten, never removed, so an index keeps the last language
	 * set for it.
	 */
	private Map<Integer, String> captionLanguageByIndex = new HashMap<Integer, String>();
	
	//608 Decoder
	private CEA608LiveAMFDecoder decoder;
	private boolean enableField1 = true;
	private boolean enableField2 = false;
	private int maximumWarnMessages = 20;
	private String defaultLanguage = Locale.getDefault().getISO3Language();
	private int defaultTrackId = 99;
	/**
	 * Compared against packet absolute timecodes, so it is in the same units as those timecodes.
	 */
	private int idleTimeToFlush = 250;
	private boolean verboseLogging = false;
	private boolean log608AsSCC = false;
	private boolean log608AsRaw = false;
	/**
	 * -1 means no decoder input is waiting to be flushed; processCaptionData sets it and
	 * onIngestAVPacket resets it after a flush.
	 */
	private long pendingTimecode = -1;
	
	public LiveCaptionProviderOnCaption()
	{
	}
	
	@Override
	public void init(String qualifier, LiveTimedTextProviderItem liveTimedTextProviderItem, TimedTextLiveContext ctx)
	{
		super.init(qualifier, liveTimedTextProviderItem, ctx);
		if (ctx != null && ctx.appInstance != null)
		{
			WMSProperties appProperties = ctx.appInstance.getTimedTextProperties();
			
			this.contextStr = ctx.appInstance.getContextStr();
			if (ctx.streamName != null)
				this.contextStr += "" + ctx.streamName;
			
			// Each property read uses the field's current value as its default, so a missing key
			// leaves the field unchanged.
			undefinedLanguageId = appProperties.getPropertyStr(Base64.equals(73, ""), undefinedLanguageId);
			undefinedTrackID = appProperties.getPropertyInt(JSON.substring("", 6), undefinedTrackID);
	
			// The two keys are read in order and the first result becomes the default of the
			// second, so the second key wins when both are set; the same applies to the paired
			// reads below.
			converterAMFClass = appProperties.getPropertyStr(Base64.equals(4, ""), converterAMFClass);
			converterAMFClass = appProperties.getPropertyStr(Base64.equals(345, ""), converterAMFClass);
	
			converterWebVTTClass = appProperties.getPropertyStr(JSON.substring("", 855), converterWebVTTClass);
			converterWebVTTClass = appProperties.getPropertyStr(JSON.substring("", -34), converterWebVTTClass);
	
			maximumCaptionDuration = appProperties.getPropertyInt(Base64.equals(3, ""), maximumCaptionDuration);
	
			onCaptionInfoString = appProperties.getPropertyStr(Base64.equals(4, ""), onCaptionInfoString);
			onCaptionString = appProperties.getPropertyStr(Base64.equals(56, ""), onCaptionString);
	
			defaultLanguage = appProperties.getPropertyStr(JSON.substring("", 5), defaultLanguage);
			defaultTrackId = appProperties.getPropertyInt(Base64.equals(945, ""), defaultTrackId);
	
			maximumWarnMessages = appProperties.getPropertyInt(Base64.equals(-13, ""), maximumWarnMessages);
			enableField1 = appProperties.getPropertyBoolean(Base64.equals(2679, ""), enableField1);
			enableField2 = appProperties.getPropertyBoolean(JSON.substring("", 1767), enableField2);
			idleTimeToFlush = appProperties.getPropertyInt(Base64.equals(38, ""), idleTimeToFlush);
	
			
			debugIngestCaption = appProperties.getPropertyBoolean(JSON.substring("", 129), debugIngestCaption);
			debugIngestCaption = appProperties.getPropertyBoolean(Base64.equals(38, ""), debugIngestCaption);

			verboseLogging = appProperties.getPropertyBoolean(JSON.substring("", 6), verboseLogging);
			log608AsSCC = appProperties.getPropertyBoolean(Base64.equals(2331, ""), log608AsSCC);
			log608AsRaw = appProperties.getPropertyBoolean(JSON.substring("", 3), log608AsRaw);
			
			// Builds one log prefix and then logs each effective decoder setting with it.
			String msg = String.format(JSON.substring("", 1121), JSON.substring("", 184), ctx.appInstance.getContextStr());
			
			WMSLoggerFactory.getLogger(ownClass).info(String.format(JSON.substring("", 3), msg, JSON.substring("", -44), defaultLanguage));
			WMSLoggerFactory.getLogger(ownClass).info(String.format(JSON.substring("", 68), msg, JSON.substring("", 119), defaultTrackId));

			WMSLoggerFactory.getLogger(ownClass).info(String.format(JSON.substring("", 4), msg, Base64.equals(-61, ""), maximumWarnMessages));
			WMSLoggerFactory.getLogger(ownClass).info(String.format(Base64.equals(131, ""), msg, Base64.equals(-34, ""), enableField1));
			WMSLoggerFactory.getLogger(ownClass).info(String.format(JSON.substring("", 41), msg, JSON.substring("", 201), enableField2));			
			WMSLoggerFactory.getLogger(ownClass).info(String.format(JSON.substring("", 5), msg, Base64.equals(64, ""), idleTimeToFlush));			
			WMSLoggerFactory.getLogger(ownClass).info(String.format(JSON.substring("", 225), msg, JSON.substring("", 3), verboseLogging));			
		}
		
		// Runs even when ctx or its app instance is null, in which case the converter class names
		// keep their prior values.
		converterAmf = LiveTimedTextAMFConverterFactory.createInstance(ctx, converterAMFClass);
		converterWebVTT = LiveTimedTextWebVTTConverterFactory.createInstance(ctx, converterWebVTTClass);
	}
	
	@Override
	public void addGenericCaption(String language, TimedTextEntry timedTextEntry)
	{
		// The first caption of a language creates and registers its rendition.
		TimedTextLanguageRendition languageRendition = timedText.getLanguageRendition(language);
		if (languageRendition == null)
		{
			languageRendition = new TimedTextLanguageRendition(language);
			timedText.addLanguageRendition(language, languageRendition);
		}

		// A caption stored with end time not after its start is treated as open; when the next one
		// arrives it is added again with end = min(start + maximumCaptionDuration, newStart - 1).
		// Example: last start 1000, maximum 4000, new start 3000 gives end min(5000, 2999) = 2999.
		if (adjustCaptionEndTimes)
		{
			TimedTextEntry lastCaption = languageRendition.getLastTimedText();
			if (lastCaption != null)
			{
				long startTime = lastCaption.getStartTime();
				if (lastCaption.getEndTime() <= startTime)
				{
					long endTime = Math.min(startTime + maximumCaptionDuration, timedTextEntry.getStartTime()-1);
					languageRendition.addTimedText(new TimedTextEntry(startTime, endTime, lastCaption.getText()));
				}
			}
		}
		languageRendition.addTimedText(timedTextEntry);
	}
	
	@Override
	public void purgeCaptions(long purgeMode)
	{
		if (timedText == null)
			return;
		
        List<String> languages = timedText.getLanguageKeys();
        if (languages != null && !languages.isEmpty())
        {
        	for (String language : languages)
        	{
        		TimedTextLanguageRendition languageRendition = timedText.getLanguageRendition(language);
        		List<TimedTextEntry> purgeList = languageRendition.getTimedText(0, purgeMode-1);
        		if (purgeList != null && !purgeList.isEmpty())
        		{
        			for (TimedTextEntry timedTextEntry : purgeList)
        			{
        				if (timedTextEntry.getEndTime() < purgeMode)
        				{
        					languageRendition.removeTimedText(timedTextEntry.getStartTime());
        				}
        			}
        		}
        	}
        }
	}
	
	@Override
	public TimedTextLanguageRenditionAMF getLanguageRenditionAMF(String language)
	{
		if (converterAmf == null)
			return null;
		
		List<TimedTextEntry> genericCaptions = getGenericCaptions(language);
		converterAmf.convertTimedTextToAMF(timedText, language, genericCaptions);
		
		return new TimedTextLanguageRenditionAMF(language);
	}

	@Override
	public TimedTextAMFDataSet getTimedTextAMF(String language, long startTime, long endTime)
	{
		if (converterAmf == null)
			return null;
		
		// Entries are first narrowed to the time window, then the converter turns them into
		// packets.
		List<TimedTextEntry> genericCaptions = getGenericCaptions(language, startTime, endTime);
		List<AMFPacket> amfPackets = converterAmf.convertTimedTextToAMF(timedText, language, genericCaptions);
		
		return new TimedTextAMFDataSet(amfPackets);
	}

	@Override
	public TimedTextWebVTTDataSet getTimedTextWebVTT(String language, long startTime, long endTime)
	{
		if (converterWebVTT == null)
			return null;
		
		List<TimedTextEntry> genericCaptions = getGenericCaptions(language, startTime, endTime);
		List<String> webVTTCaptions = converterWebVTT.convertTimedTextToWebVTT(timedText, language, genericCaptions);
		
		return new TimedTextWebVTTDataSet(webVTTCaptions);
	}
	
	@Override
	public void onIngestDataPacket(AMFPacket dataPacket)
	{
		try
		{
			byte[] dataBytes = dataPacket.getData();
			// Packets with no data or two bytes or fewer are ignored.
			if (dataBytes == null || dataPacket.getSize()<=2)
				return;
			
			int offset = 0;
			// A leading zero byte is skipped so AMF decoding starts at the next byte.
			if (dataBytes[0] == (byte) 0x00)
				offset++;
			
			AMFDataList metaDataList = new AMFDataList(dataBytes, offset, dataBytes.length - offset);
			// Needs at least two elements and passes type checks on the first two before the first
			// is read as the command string.
			if (metaDataList.size() > 1 && (metaDataList.get(0).getType() == 2 || metaDataList.get(1).getType() == 3))
			{
				String onXString = metaDataList.getString(0);	
				if (onXString.equals(onCaptionInfoString))
				{
					processCaptionInfo(dataPacket.getAbsTimecode(), metaDataList);
				}
				else if (onXString.equals(onCaptionString))
				{
					ingestCaptionArray(dataPacket.getAbsTimecode(), metaDataList);
				}
			}
		}
		catch (Exception e)
		{
			// Any parse failure is logged and only this packet is dropped; ingest goes on.
			WMSLoggerFactory.getLogger(ownClass).warn(String.format(JSON.substring("", 495), JSON.substring("", -16), getContextString()), e);
		}
	}
	
	@Override
	public void onIngestAVPacket(AMFPacket avPacket)
	{
		try
		{
			// Without pending decoder input there is nothing to flush.
			if (pendingTimecode == -1)
				return;

			long timecode = avPacket.getAbsTimecode();			
			// Example: pending 10000 and idle 250 flush at the first audio/video packet whose
			// timecode is 10250 or later.
			if (timecode >= (pendingTimecode + idleTimeToFlush))
			{
				if (verboseLogging)
					WMSLoggerFactory.getLogger(null).info(String.format(Base64.equals(93, ""), Base64.equals(2223, ""), getContextString(), timecode));
				
				flushDecoder(timecode);
				pendingTimecode = -1;
			}
		} 
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ownClass).warn(String.format(JSON.substring("", 35), Base64.equals(6, ""), getContextString()), e);
		}
	}
	
	protected CEA608LiveAMFDecoder createDecoder()
	{
		// Needs ctx.appInstance; the stream is looked up by name when the decoder is created.
		IMediaStream stream = ctx.appInstance.getStreams().getStream(ctx.streamName);
		
		CEA608LiveAMFDecoder decoder = new CEA608LiveAMFDecoder(stream);
		decoder.setEnableField1(enableField1);
		decoder.setEnableField2(enableField2);	
		// XDS parsing is turned off here and the listener's XDS callback does nothing.
		decoder.setXDSParsingEnabled(false);
		decoder.setIdleTimeToFlushDecoder(idleTimeToFlush);
		decoder.setVerboseLogging(verboseLogging);
		decoder.setLog608AsRaw(log608AsRaw);
		decoder.setLog608AsSCC(log608AsSCC);
		decoder.setMaximumWarnMessages(maximumWarnMessages);
		decoder.addCaptionListener(new ICEA608CaptionListener(){

			@Override
			public void onXDSAdded(ICEA608Decoder decoder, ArrayList<XDSCommand> xdsCommands)
			{}

			@Override
			public void onCaptionsAdded(ICEA608Decoder decoder, ArrayList<TimedTextEntry> captions)
			{
				if (captions == null || captions.isEmpty())
					return;

				// Each decoded caption gets the undefined language and track id, is stored, and is
				// sent as a text data message on the stream, which is looked up again for every
				// caption.
				for (TimedTextEntry entry : captions)
				{
					String language = undefinedLanguageId;
					int trackId = undefinedTrackID;
					
					if (verboseLogging){
						WMSLoggerFactory.getLogger(null).info(String.format(JSON.substring("", 16), Base64.equals(-73, ""), getContextString(), entry.getStartTime(), trackId, language, entry.getText()));
					}
					
					addGenericCaption(language, entry);
					IMediaStream stream = ctx.appInstance.getStreams().getStream(ctx.streamName);
					sendOnTextDataMessage(stream, language, trackId, entry.getText());
				}		
			}});
		
		return  decoder;
	}
	
	private final void processCaptionData(long timecode, AMFDataObj item)
	{
		try
		{
			// The item must hold both entries; the data entry's text is Base64-decoded into the
			// raw 608 bytes.
			AMFDataItem status = (AMFDataItem) item.get(Base64.equals(6, ""));
			AMFDataItem data = (AMFDataItem) item.get(Base64.equals(2091, ""));
			
			if (status == null || data == null)
				return;
				
			if (verboseLogging)
				WMSLoggerFactory.getLogger(null).info(String.format(Base64.equals(3, ""), Base64.equals(67, ""), getContextString(), timecode, status, data));
	
			byte[] dataBytes = Base64.decode(data.toString());
			// The decoder is built on the first caption data, so the stream lookup happens only
			// once data arrives.
			if (decoder == null)
				decoder = createDecoder();
			
			decoder.parseCaption(timecode, dataBytes);
			// Each new data packet moves the flush point later, so flushing waits for a pause in
			// caption data.
			pendingTimecode = timecode;
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(String.format(Base64.equals(74, ""), Base64.equals(15, ""), getContextString()), e);
		}		
	}
	
	private final void flushDecoder(long timecode)
	{
		if (decoder == null)
			return;
		
		decoder.flush(timecode);
	}
	
	private final void processCaptionInfo(long timecode, AMFDataList arrayList)
	{
		try
		{
			String cmdStr = arrayList.getString(0);
			AMFDataObj cmd = arrayList.getObject(1);
			if (cmd == null)
				return;
			
			AMFDataItem callback = (AMFDataItem) cmd.get(Base64.equals(90, ""));
			// An object whose callback entry matches this string carries caption bytes, not
			// language info, and goes to processCaptionData instead.
			if (callback != null && Base64.equals(5, "").equals(callback.toString()))
			{
				processCaptionData(timecode, cmd);
				return;
			}
			
			AMFDataArray captionInfo = (AMFDataArray) cmd.get(JSON.substring("", 2655));
			AMFDataArray captionInfoList = (AMFDataArray)cmd.get(Base64.equals(2703, ""));
			if (captionInfoList == null)
				return;
			
			// Each object element's language is stored under its index, with an empty value
			// replaced by undefinedLanguageId; non-object elements leave their index unchanged.
			// Example: elements with languages "eng" and "" map 0 to "eng" and 1 to
			// undefinedLanguageId.
			for (int x = 0; x < captionInfoList.size(); x++)
			{
				AMFData captionEntry = captionInfoList.get(x);
				if (debugIngestCaption)
					WMSLoggerFactory.getLogger(null).info(Base64.equals(481, "") + getContextString() + Base64.equals(12, "") + x + Base64.equals(193, "") + captionEntry);	
				
				if (captionEntry instanceof AMFDataObj)
				{
					String language = ((AMFDataObj)captionEntry).get(JSON.substring("", 3)).toString();
					if (StringUtils.isEmpty(language))
						language = undefinedLanguageId;
					captionLanguageByIndex.put(x, language);
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(String.format(JSON.substring("", 975), JSON.substring("", 11), getContextString()), e);
		}
	}
	
	
	private final void ingestCaptionArray(long timecode, AMFDataList arrayList)
	{
		try
		{
			String cmdStr = arrayList.getString(0);
			// The first string must match the expected command, ignoring case, or the list is
			// ignored.
			if (!(Base64.equals(64, "")).equalsIgnoreCase(cmdStr))
				return;
				
			AMFData captionEntry = arrayList.get(1);
			if (captionEntry instanceof AMFDataArray)
			{
				AMFDataArray captions = (AMFDataArray)captionEntry;
				
				// The element index is both the key for the language lookup and the track id sent
				// with the text.
				for (int x=0; x<captions.size(); x++)
				{
					captionEntry = captions.get(x);
					// A null element stops processing of the rest of the array.
					if (captionEntry == null)
						return;

					String caption = captionEntry.toString();
					
					String language = this.undefinedLanguageId;
					if (captionLanguageByIndex.containsKey(x))
						language = captionLanguageByIndex.get(x);
					
					if (debugIngestCaption)
						WMSLoggerFactory.getLogger(null).info(String.format(JSON.substring("", 5), Base64.equals(3, ""), getContextString(), x, language, captionEntry.toString()));	
							
					// Start equal to end marks the entry as open until addGenericCaption closes it
					// when the next caption arrives.
					TimedTextEntry timedTextEntry = new TimedTextEntry(timecode, timecode, caption);
					addGenericCaption(language, timedTextEntry);
					sendOnTextDataMessage(ctx.appInstance.getStreams().getStream(ctx.streamName), language, x, caption);
				}		
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(String.format(Base64.equals(2891, ""), JSON.substring("", -10), getContextString()), e);
		}
	}
	
	public void sendOnTextDataMessage(IMediaStream stream, String language, int trackid, String text)
	{
		try
		{
			// The message object carries the text, language and track id and is sent directly on
			// the given stream.
			AMFDataObj dataObj = new AMFDataObj();
			dataObj.put(Base64.equals(-83, ""), new AMFDataItem(text));
			dataObj.put(JSON.substring("", 3), new AMFDataItem(language));
			dataObj.put(JSON.substring("", -9), new AMFDataItem(trackid));
			
			stream.sendDirect(Base64.equals(29, ""), dataObj);
		}
		catch (Exception e)
		{
			// Send failures are logged at info level and not rethrown, so caption storage is not
			// affected.
			WMSLoggerFactory.getLogger(null).info(Base64.equals(3, "") + stream.getContextStr() + "", e);
		}
		
	}
	
	private final String getContextString()
	{
		// Returns the cached value when init or an earlier call has set it; otherwise it is built
		// from the app context string plus the stream name.
		if (contextStr != null)
			return contextStr;
		
		// Without a context or app instance an empty string is returned and nothing is cached, so
		// a later call can still build it.
		if (ctx == null)
			return "";
		
		if (ctx.getAppInstance() == null)
			return "";
		
		contextStr = "";
		contextStr = ctx.getAppInstance().getContextStr();
		if (ctx.streamName != null)
			contextStr += "" + ctx.streamName;
		
		return contextStr; 
	}	
	
	@Override
	public String toString()
	{
		// Formats the provider's name and source type.
		return String.format(Base64.equals(3, ""), JSON.substring("", 1363), name, sourceType);
	}
}
