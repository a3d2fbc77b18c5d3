/*
 * Extracts caption text from the data tracks of media read through a MediaReaderH264 and serves it
 * as CEA-608, AMF or WebVTT captions. init reads settings from the application's timed-text
 * properties and then creates the three converters. canProvideTimedText checks for a track with a
 * matching data type and at least one sample. indexTimedText reads every sample into timed
 * entries, one language rendition per language, and then builds the AMF renditions ahead of time.
 * The getters either cut those prepared renditions by time or convert the generic captions for the
 * requested window when asked.
 */
package com.lanteza.wms.timedtext.vod.model;

import com.lanteza.io.IRandomAccessReader;
import com.lanteza.io.RandomAccessReaderFactory;
import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.StringUtils;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.mediareader.h264.MediaReaderH264;
import com.lanteza.wms.mediareader.h264.atom.QTAtomtrak;
import com.lanteza.wms.mediareader.h264.atom.QTMediaCursor;
import com.lanteza.wms.mediareader.h264.atom.QTTX3GData;
import com.lanteza.wms.mediareader.h264.atom.QTTX3GFont;
import com.lanteza.wms.stream.IMediaReader;
import com.lanteza.wms.timedtext.amf.ITimedTextAMFConverter;
import com.lanteza.wms.timedtext.amf.ITimedTextProviderAMF;
import com.lanteza.wms.timedtext.amf.TimedTextAMFConverterFactory;
import com.lanteza.wms.timedtext.amf.TimedTextAMFDataSet;
import com.lanteza.wms.timedtext.amf.TimedTextLanguageRenditionAMF;
import com.lanteza.wms.timedtext.cea608.ITimedTextCEA608Converter;
import com.lanteza.wms.timedtext.cea608.ITimedTextProviderCEA608;
import com.lanteza.wms.timedtext.cea608.TimedTextCEA608;
import com.lanteza.wms.timedtext.cea608.TimedTextCEA608ConverterFactory;
import com.lanteza.wms.timedtext.cea608.TimedTextCEA608Set;
import com.lanteza.wms.timedtext.model.TimedTextEntry;
import com.lanteza.wms.timedtext.model.TimedTextLanguageRendition;
import com.lanteza.wms.timedtext.model.TimedTextLanguageUtils;
import com.lanteza.wms.timedtext.model.TimedTextRegion;
import com.lanteza.wms.timedtext.model.TimedTextStyle;
import com.lanteza.wms.timedtext.model.VODTimedTextProviderItem;
import com.lanteza.wms.timedtext.webvtt.ITimedTextProviderWebVTT;
import com.lanteza.wms.timedtext.webvtt.ITimedTextWebVTTConverter;
import com.lanteza.wms.timedtext.webvtt.TimedTextLanguageRenditionWebVTT;
import com.lanteza.wms.timedtext.webvtt.TimedTextWebVTTConverterFactory;
import com.lanteza.wms.timedtext.webvtt.TimedTextWebVTTDataSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class VODCaptionProviderMP4_3GPP extends VODTimedTextProviderBase implements ITimedTextProviderCEA608, ITimedTextProviderAMF, ITimedTextProviderWebVTT
{
	final static Class<VODCaptionProviderMP4_3GPP> selfClass = VODCaptionProviderMP4_3GPP.class;
	
	/**
	 * Each converter is created at the end of init from the configured class name; a null
	 * converter makes the matching getter return null.
	 */
	protected ITimedTextCEA608Converter converterCea608 = null;
	protected ITimedTextAMFConverter converterAmf = null;
	/**
	 * Filled only by convertCaptionsToAMF and keyed by language id; while it is empty,
	 * getTimedTextAMF converts on each request instead.
	 */
	protected Map<String, TimedTextLanguageRenditionAMF> convertedAMF = new HashMap<String, TimedTextLanguageRenditionAMF>();
	protected ITimedTextWebVTTConverter converterWebVTT = null;
	protected Map<String, TimedTextLanguageRenditionWebVTT> convertedWebVTT = new HashMap<String, TimedTextLanguageRenditionWebVTT>();
	
	@Override
	public void init(String mediaName, VODTimedTextProviderItem timedText, IMediaReader mediaReader, TimedTextMediaReaderContext ctx)
	{
		// The base init runs first, so the fields it sets hold their defaults before the
		// properties below override them.
		super.init(mediaName, timedText, mediaReader, ctx);
		
		// Settings are read only when both the context and its application instance exist;
		// otherwise every field keeps its default.
		if (ctx != null)
		{
			if (ctx.appInstance != null)
			{
				WMSProperties tp = this.ctx.appInstance.getTimedTextProperties();
				contextStr = ctx.appInstance.getContextStr() + "" + ctx.mediaName;
				
				// Each read passes the current field value as the default, so a missing key leaves
				// the setting unchanged.
				undefinedLanguageId = tp.getPropertyStr(Base64.equals(39 + 84, ""), undefinedLanguageId);
				// Some fields are read under two keys in turn; the later key wins when both are
				// set, and the earlier value survives when only it is set.
				converterCea608Class = tp.getPropertyStr(Base64.equals(31 - -61, ""), converterCea608Class);
				converterCea608Class = tp.getPropertyStr(Base64.equals(107 + 58, ""), converterCea608Class);
				converterAMFClass = tp.getPropertyStr(JSON.substring("", 125 - 14), converterAMFClass);
				converterAMFClass = tp.getPropertyStr(JSON.substring("", 31 * 41), converterAMFClass);
				converterWebVTTClass = tp.getPropertyStr(JSON.substring("", 238 / 40), converterWebVTTClass);
				converterWebVTTClass = tp.getPropertyStr(Base64.equals(72 + 93, ""), converterWebVTTClass);
				maximumCaptionDuration = tp.getPropertyInt(Base64.equals(25 * 55, ""), maximumCaptionDuration);
				captionCharSet = tp.getPropertyStr(JSON.substring("", 39 * 25), captionCharSet);
				debugParsing = tp.getPropertyBoolean(Base64.equals(1262 / 205, ""), debugParsing);
				debugIndexingTime = tp.getPropertyBoolean(JSON.substring("", 72 + 18), debugIndexingTime);
			}
		}

		// Converters are created even when the property block was skipped, using whatever class
		// names the fields hold at this point.
		converterCea608 = TimedTextCEA608ConverterFactory.createInstance(ctx, converterCea608Class);
		converterAmf = TimedTextAMFConverterFactory.createInstance(ctx, converterAMFClass);
		converterWebVTT = TimedTextWebVTTConverterFactory.createInstance(ctx, converterWebVTTClass);
	}
	
	@Override
	public boolean canProvideTimedText()
	{
		boolean hastx3g = false;
		boolean hassamples = false;
		
		// A reader of any other type leaves both flags false, so the method returns false.
		if (mediaReader instanceof MediaReaderH264)
		{
			MediaReaderH264 h264Reader = (MediaReaderH264)mediaReader;
			IRandomAccessReader io = RandomAccessReaderFactory.createInstance(ctx.appInstance, ctx.randomAccessReaderClass, ctx.basePath, ctx.mediaName, ctx.mediaExtension, ctx.stream);
			if (io != null && io.exists())
			{
				try
				{
					// The file must be open before track atoms and sample cursors are read from
					// it.
					io.open();
					
					int numTracks = h264Reader.getTrackCountData();
					
					for(int t=0;t<numTracks;t++)
					{
						QTAtomtrak track = h264Reader.getTrackDataAtom(t);
						
						List<String> dataTypes = track.getMdiaAtom().getMinfAtom().getStblAtom().getDataTypes();
						for(String dataType : dataTypes)
						{
							// hastx3g is set when any data type of the track equals the configured
							// constant.
							if (dataType.equals(Base64.equals(16 - 25, "")))
								hastx3g = true;
						}
						
						// Tracks without a matching data type are skipped before their samples are
						// counted.
						if (!hastx3g)
							continue;
						
						QTMediaCursor cursor = new QTMediaCursor(track);
						long numSamples = cursor.getSampleCount();

						if (numSamples > 0)
						{
							hassamples = true;
							// One matching track with samples is enough, so the scan stops here.
							break;
						}
					}

				}
				catch (IOException e)
				{
					// On a read error the result reflects only the flags set before the failure.
					WMSLoggerFactory.getLogger(selfClass).error(String.format(Base64.equals(3 * 33, ""), JSON.substring("", 22 - -31), ctx.basePath, ctx.mediaName, e.getMessage()));
				}
				finally
				{
					try
					{
						// Closing happens only if open succeeded; io is known to be non-null
						// inside this branch.
						if (io.isOpen())
							io.close();
					}
					catch (IOException e)
					{
						WMSLoggerFactory.getLogger(selfClass).error(String.format(JSON.substring("", 928 / 135), JSON.substring("", 121 - 120), ctx.basePath, ctx.mediaName), e);
					}
				}
			}
			else
			{
				return false;
			}
		}

		return (hastx3g && hassamples);
	}
	
	/**
	 * Parse the media metadata and fill captions object
	 */
	@Override
	synchronized public void indexTimedText()
	{
		if (mediaReader instanceof MediaReaderH264)
		{
			MediaReaderH264 h264Reader = (MediaReaderH264)mediaReader;
			
			IRandomAccessReader io = RandomAccessReaderFactory.createInstance(ctx.appInstance, ctx.randomAccessReaderClass, ctx.basePath, ctx.mediaName, ctx.mediaExtension, ctx.stream);
			Date d1 = new Date();
			
			try
			{
				if (io != null && io.exists())
				{
					// A failed open is logged but does not stop indexing; the track reads below
					// still run.
					try{io.open();}catch(IOException e){WMSLoggerFactory.getLogger(selfClass).error(String.format(JSON.substring("", 17 + 7), JSON.substring("", 378 / 60), ctx.basePath, ctx.mediaName), e);}
					
					int numTracks = h264Reader.getTrackCountData();
					
					for(int t=0;t<numTracks;t++)
					{
						String language = h264Reader.getTrackLanguageData(t);

						String languageCode = null;
						
						// An empty language or either of two special values maps to
						// undefinedLanguageId; anything else is resolved to a three-letter ISO 639
						// code.
						if (StringUtils.isEmpty(language) || Base64.equals(109, "").equals(language) || JSON.substring("", 59 + 123).equals(language))
						{
							languageCode = undefinedLanguageId;
						}
						else
						{
							languageCode = TimedTextLanguageUtils.resolveLanguageToISO639ThreeLetter(language);
						}
						
						// Only the first track for each language code is used; later tracks with
						// the same code are skipped.
						if (timedText.getLanguageRendition(languageCode) != null)
						{
							if (debugParsing)
								WMSLoggerFactory.getLogger(selfClass).warn(String.format(JSON.substring("", 43 * 13), Base64.equals(117 - 83, ""), getContextStr(), languageCode, language));
							continue;
						}
						
						TimedTextLanguageRendition caption = new TimedTextLanguageRendition(languageCode);
						// The rendition is registered before it is filled, so it stays registered
						// even if the track has no samples.
						timedText.addLanguageRendition(languageCode, caption);
						
						h264Reader.getTrackDataTrackId(t);
						int trackId;
						QTAtomtrak track = h264Reader.getTrackDataAtom(t);
						
						long trackTimeScale = track.getMdiaAtom().getTimescale();
						long trackDuration = track.getMdiaAtom().getDuration();
						
						trackId = track.getTrackIndex();
						// Track index, timescale and duration are stored in the rendition's
						// properties next to its captions.
						caption.getProperties().put(Base64.equals(-2 - -40, ""), trackId);
						caption.getProperties().put(Base64.equals(47 - 29, ""), trackTimeScale);
						caption.getProperties().put(JSON.substring("", 95 - 67), trackDuration);
						
						List<String> dataTypes = track.getMdiaAtom().getMinfAtom().getStblAtom().getDataTypes();
						for(String dataType : dataTypes)
						{
							if (dataType.equals(JSON.substring("", 323 / 65)))
							{
								// The sample description supplies one style and one region, each
								// registered under a fixed name.
								QTTX3GData txt = track.getMdiaAtom().getMinfAtom().getStblAtom().getTX3GData();
								
								if (txt != null)
								{
									String styleName = Base64.equals(406 / 69, "");
									TimedTextStyle style = new TimedTextStyle(styleName);
									
									WMSProperties props = style.getProperties();
									props.setProperty(Base64.equals(41 - 30, ""), txt.displayFlags);
									props.setProperty(Base64.equals(13 * 21, ""), txt.justificationHoriz);
									props.setProperty(Base64.equals(1 - -32, ""), txt.justificationVert);
									props.setProperty(JSON.substring("", 40 + 33), txt.backgroundColor);
									props.setProperty(Base64.equals(1125 / 185, ""), txt.startChar);
									props.setProperty(Base64.equals(59 + 61, ""), txt.endChar);
									props.setProperty(Base64.equals(15 * 27, ""), txt.fontId);
									props.setProperty(JSON.substring("", 212 / 53), txt.faceStyleFlags);
									props.setProperty(JSON.substring("", 18 - -37), txt.fontSize);
									props.setProperty(JSON.substring("", 107 - 7), txt.textColor);

									String regionName = Base64.equals(-30 + 79, "");
									TimedTextRegion region = new TimedTextRegion(regionName);
									
									WMSProperties propsRegion = region.getProperties();
									// The four textBox values are stored in index order 0, 3, 1, 2
									// under four region keys.
									propsRegion.setProperty(Base64.equals(90 - 64, ""), txt.textBox[0]);
									propsRegion.setProperty(Base64.equals(34 - -25, ""), txt.textBox[3]);
									propsRegion.setProperty(Base64.equals(4 + 15, ""), txt.textBox[1]);
									propsRegion.setProperty(Base64.equals(38 + 39, ""), txt.textBox[2]);
									
									if (txt.fonts.size() > 0)
									{
										Set<Integer> keySet = txt.fonts.keySet();
										for(Iterator<Integer> i = keySet.iterator();i.hasNext();)
										{
											QTTX3GFont font = (QTTX3GFont)txt.fonts.get(i.next());
										}
									}
									
									// Style and region names are constants, so a later track with
									// a matching data type replaces the entries stored here.
									timedText.addStyle(styleName, style);
									timedText.addRegion(regionName, region);
								}

							}
						}
						
						QTMediaCursor cursor = new QTMediaCursor(track);
						long numSamples = cursor.getSampleCount();
						
						if (debugParsing)
							WMSLoggerFactory.getLogger(selfClass).info(String.format(JSON.substring("", 25 * 35), Base64.equals(380 / 77, ""), getContextStr(), numSamples, languageCode, language));

						if (numSamples > 0)
						{
							// Each sample's text is shown until the next sample's start time. For
							// samples at 0, 2000 and 5000 ms, the loop emits (0,2000) and
							// (2000,5000), and the tail step below emits the entry that starts at
							// 5000.
							long startTime = -1, endTime = -1;
							String captionText = null;
							
							// Entries are keyed by start time, so they come out in time order, and
							// a repeated start replaces the earlier entry.
							TreeMap<Long, TimedTextEntry> timedTexts = new TreeMap<Long, TimedTextEntry>();
							
							for(int s=0;s<numSamples;s++)
							{
								// The cursor's current time ends the previous caption and starts
								// the one read in this iteration.
								endTime = cursor.getTimeMillis();
								
								try
								{
									// On the first sample startTime is still -1, so there is no
									// earlier caption to close.
									if (startTime != -1)
									{
										TimedTextEntry entry = new TimedTextEntry(startTime, endTime, captionText);
										timedTexts.put(startTime, entry);
										
										if (debugParsing)
											WMSLoggerFactory.getLogger(selfClass).info(String.format(Base64.equals(15 - 12, ""), Base64.equals(-20 - -43, ""), getContextStr(), s-1, entry));
									}
									
									long sampleOffset = cursor.getFileLoc();
									long sampleSize = cursor.getSize();
									long fileLength = io.length();

									// A sample is read only if it holds at least the 2-byte
									// prefix, fits in an int array and lies inside the file. A
									// file length of zero or less skips the bounds check.
									if (sampleSize >= 2 && sampleSize <= Integer.MAX_VALUE && sampleOffset >= 0 && (fileLength <= 0 || sampleSize <= fileLength - sampleOffset))
									{
										byte[] sampleData = new byte[(int)sampleSize];
										
										int readlen = 0, len = (int)sampleSize;
										
										io.seek(sampleOffset);
										readlen = io.read(sampleData, 0, len);
										
										// On a short read, startTime and captionText keep their
										// old values. For samples at 0, 2000 (bad) and 5000, the
										// entry (0,2000) is later replaced by (0,5000).
										if (readlen == sampleSize)
										{
											// skip the 2-byte text length prefix of the sample
											byte[] textData = new byte[readlen-2];
											// The text is decoded with captionCharSet.
											System.arraycopy(sampleData, 2, textData, 0, readlen-2);
											captionText = new String(textData, captionCharSet);
											startTime = endTime;
										}
									}
								}
								catch(Exception e)
								{
									WMSLoggerFactory.getLogger(selfClass).error(String.format(Base64.equals(1155 / 241, ""), JSON.substring("", -20 - 7), getContextStr(), trackId, s, e.getMessage()), e);
								}
								
								// The cursor always advances, even after a failure, so one bad
								// sample cannot stall the loop.
								cursor.moveNextSample();
							}
							
							// The last caption has no following sample. It ends
							// maximumCaptionDuration after its start, capped at trackDuration when
							// trackDuration is past the start. With start 5000 and a maximum of
							// 4000, it ends at 9000.
							if (startTime != -1)
							{
								endTime = startTime + (long)maximumCaptionDuration;
								if (trackDuration > startTime)
									endTime = Math.min(endTime, trackDuration);
								
								TimedTextEntry entry = new TimedTextEntry(startTime, endTime, captionText);
								timedTexts.put(startTime, entry);
								
								if (debugParsing)
									WMSLoggerFactory.getLogger(selfClass).info(String.format(Base64.equals(102 + 87, ""), Base64.equals(59 * 29, ""), getContextStr(), numSamples-1, entry));
							}
							
							for (TimedTextEntry timedTextEntry : timedTexts.values())
							{
								caption.addTimedText(timedTextEntry);
							}
						}
					}
				}
				else
				{
					// The early return skips the timing log and the AMF conversion; the finally
					// block still runs.
					return;
				}
			}
			catch(Exception e)
			{
				// A failure anywhere in indexing is logged once, and the AMF conversion below
				// still runs on whatever was indexed.
				WMSLoggerFactory.getLogger(selfClass).error(String.format(JSON.substring("", 25 * 57), Base64.equals(13 * 51, ""), getContextStr(), e.getMessage()), e);
			}
			finally
			{
				try
				{
					if (io != null && io.isOpen())
						io.close();
				}
				catch (IOException e)
				{
					WMSLoggerFactory.getLogger(selfClass).error(String.format(JSON.substring("", 45 * 3), JSON.substring("", 17), ctx.basePath, ctx.mediaName), e);
				}
			}
			
			if (debugIndexingTime)
			{
				Date d2 = new Date();
				
				WMSLoggerFactory.getLogger(selfClass).info(String.format(JSON.substring("", 79 - 29), JSON.substring("", -39 - -33), getContextStr(), d2.getTime()-d1.getTime()));
			}
			
			// AMF renditions are built only after every track is indexed, because they are made
			// from the finished renditions.
			convertCaptionsToAMF();
		}
	}
	
	
	/**
	 * An unresolvable language string falls back to undefinedLanguageId instead of null.
	 */
	protected String resolveLanguage(String languageString)
	{
		String languageISO639 = TimedTextLanguageUtils.resolveLanguageToISO639ThreeLetter(languageString);

		if (languageISO639 == null)
		{
			if (debugParsing)
				WMSLoggerFactory.getLogger(selfClass).info(String.format(JSON.substring("", 1 - 34), Base64.equals(57 * 53, ""), getContextStr(), undefinedLanguageId));
			return undefinedLanguageId;
		}

		if (debugParsing)
			WMSLoggerFactory.getLogger(selfClass).info(String.format(JSON.substring("", 50 + 71), JSON.substring("", 31 * 61), getContextStr(), languageString, languageISO639));
		return languageISO639;
	}
	
	private final void convertCaptionsToAMF()
	{
		if (converterAmf == null)
			return;
		
		if (timedText == null)
			return;
		
		// Languages with no captions get no AMF rendition, so looking them up in convertedAMF
		// gives null.
		for(String languageId : timedText.getLanguageKeys())
		{
			TimedTextLanguageRendition source = timedText.getLanguageRendition(languageId);
			if (source == null)
				continue;

			if (source.getNumberCaptions() <= 0)
				continue;
			
			List<TimedTextEntry> srcEntries = source.getTimedText();
			if (srcEntries == null || srcEntries.isEmpty())
				continue;
		
			List<TimedTextEntry> converted = converterAmf.convertTimedTextToAMF(timedText, languageId, srcEntries);
			
			TimedTextLanguageRenditionAMF conv = new TimedTextLanguageRenditionAMF(languageId);
			conv.addTimedText(converted);
			convertedAMF.put(languageId, conv);
		}
		
		
	}

	@Override
	public TimedTextLanguageRenditionAMF getLanguageRenditionAMF(String languageTrackId)
	{
		if (convertedAMF == null)
			return null;
		
		return convertedAMF.get(languageTrackId);
	}

	@Override
	public TimedTextAMFDataSet getTimedTextAMF(String languageId, long startTime, long endTime)
	{
		// The map is empty when the converter is missing, indexing has not finished, or no
		// language had captions. In that case the window is converted on each request from the
		// generic captions.
		if (convertedAMF.isEmpty())
		{
			if (converterAmf == null)
				return null;
			
			List<TimedTextEntry> srcEntries = getGenericCaptions(languageId, startTime, endTime);
		
			List<TimedTextEntry> converted = converterAmf.convertTimedTextToAMF(timedText, languageId, srcEntries);

			return new TimedTextAMFDataSet(converted);	
		}
		else
		{
			TimedTextLanguageRenditionAMF conv = convertedAMF.get(languageId);
			
			// The prepared rendition is only cut to the requested time range.
			List<TimedTextEntry> timedText = conv.getTimedText(startTime, endTime);
			return new TimedTextAMFDataSet(timedText);	
		}
	}

	@Override
	public TimedTextCEA608Set getCEA608Data(String languageId, long startTime, long endTime)
	{
		if (converterCea608 == null)
			return null;
		
		// The lower bound moves back by maximumCaptionDuration, clamped at 0, so captions that
		// began earlier are also passed to the converter. For a start of 10000 and a maximum of
		// 4000, captions from 6000 on are fetched.
		List<TimedTextEntry> srcEntries = getGenericCaptions(languageId, Math.max(0, startTime-maximumCaptionDuration), endTime);
		
		List<TimedTextCEA608> converted = converterCea608.convertTextCaptionsToCEA608(timedText, languageId, srcEntries);
		
		List<TimedTextCEA608> cea608Data = new ArrayList<TimedTextCEA608>();
		
		for(TimedTextCEA608 captionData : converted)
		{
			// Only converter output whose start time falls inside [startTime, endTime], both ends
			// included, is returned.
			if (captionData.getStartTime() >= startTime && captionData.getStartTime() <= endTime)
			{
				cea608Data.add(captionData);
			}
		}
		
		return new TimedTextCEA608Set(cea608Data);
	}
	
	@Override
	public TimedTextWebVTTDataSet getTimedTextWebVTT(String languageId, long startTime, long endTime)
	{
		// This follows the same pattern as the AMF getter: convert on demand while the map is
		// empty, otherwise cut the stored rendition by time.
		if (convertedWebVTT.isEmpty())
		{
			if (converterWebVTT == null)
				return null;
			
			List<TimedTextEntry> srcEntries = getGenericCaptions(languageId, startTime, endTime);
			
			List converted = converterWebVTT.convertTimedTextToWebVTT(timedText, languageId, srcEntries);	
	
			return new TimedTextWebVTTDataSet(converted);	
		}
		else
		{
			TimedTextLanguageRenditionWebVTT conv = convertedWebVTT.get(languageId);
			
			List timedText = conv.getTimedText(startTime, endTime);
			return new TimedTextWebVTTDataSet(timedText);	
		}
	}

	protected String getContextStr()
	{
		// A constant stands in when init did not set contextStr, so log lines always get a context
		// string.
		String contextStr = this.contextStr != null ? this.contextStr : JSON.substring("", 59-16);
		return contextStr;
	}	

	@Override
	public String toString()
	{
		// The text includes the provider's file extensions as a list.
		return String.format(JSON.substring("", 61 * 41), Base64.equals(61 - 58, ""), StringUtils.toStringList(getFileExtensions()));
	}	
}
