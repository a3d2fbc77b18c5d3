/*
 * Represents one transcoder output of a session: it creates and publishes the output stream and
 * builds the metadata data frame that goes with it. init creates a Publisher for the configured
 * stream name, with variables in that name expanded against the source stream name, and swaps it
 * in under the lock. reset, close and shutdown later act on that publisher. Codec-info updates and
 * incoming metadata packets all lead into updateWaitingOnMetadata, which rebuilds the outgoing
 * metadata and queues it, and sendOnMetadataUpdate drains that queue to the session's data encoder
 * worker for this destination. Almost all state is guarded by a single lock object.
 */
package com.lanteza.wms.transcoder.model;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.FLVUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.amf.AMFData;
import com.lanteza.wms.amf.AMFDataArray;
import com.lanteza.wms.amf.AMFDataItem;
import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.amf.AMFDataMixedArray;
import com.lanteza.wms.amf.AMFDataObj;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.amf.IAMFDataObj;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.aac.AACFrame;
import com.lanteza.wms.media.aac.AACUtils;
import com.lanteza.wms.media.h264.H264CodecConfigInfo;
import com.lanteza.wms.media.h264.H264CodecConfigParts;
import com.lanteza.wms.media.h264.H264Utils;
import com.lanteza.wms.media.h265.H265CodecConfigInfo;
import com.lanteza.wms.media.h265.H265Utils;
import com.lanteza.wms.media.model.MediaCodecInfoAudio;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.IMediaStreamTimecodeControl;
import com.lanteza.wms.stream.MediaStream;
import com.lanteza.wms.stream.MediaStreamBase;
import com.lanteza.wms.stream.publish.Publisher;
import com.lanteza.wms.transcoder.util.TranscoderStreamUtils;
import com.lanteza.wms.util.ModuleUtils;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class TranscoderSessionDestination
{
	/**
	 * Also serves as the key for finding this destination's data encoder worker when metadata is
	 * sent.
	 */
	private String destinationName = null;
	private TranscoderSession session = null;
	
	private TranscoderStreamDestination destination = null;
	/**
	 * Set from the configured stream name in the constructor; init later replaces it with its
	 * variable-expanded form.
	 */
	private String dstStreamName = null;
	private String dstStreamExt = null;
	
	private String srcStreamName = null;
	
	private Publisher publisher = null;
	
	/**
	 * Single monitor for every synchronized accessor and for the metadata rebuild and drain;
	 * getLock exposes it so callers can hold it across several calls.
	 */
	private Object	lock = new Object();
	
	private MediaCodecInfoVideo videoCodecInfo = null;
	private MediaCodecInfoAudio audioCodecInfo = null;
	/**
	 * Raw payload of the latest incoming metadata packet; it is parsed again on every rebuild, so
	 * each rebuild starts from the source metadata and not from the previous result.
	 */
	private byte[] onMetadataBytes = null;
	/**
	 * Serialized bytes of the last drained list, taken before any leading name item is inserted,
	 * so that they compare like for like with fresh rebuilds.
	 */
	private byte[] lastSentMetadataBytes = null;
	/**
	 * Metadata list waiting for sendOnMetadataUpdate; null when nothing is queued, and a newer
	 * rebuild overwrites an unsent one.
	 */
	private AMFDataList pendingMetadata = null;
	/**
	 * Timecode stamped on the next outgoing metadata packet; -1 until the first rebuild is queued.
	 */
	private long absTimecode = -1;
	/**
	 * Set only by a rebuild queued while encoders start; when true, the drain does not insert the
	 * leading name item.
	 */
	private boolean dataFrameNamePresent = false;
	
	
	/**
	 * Both flags start true and are set back to true by reset and close; other code clears them
	 * through the setters.
	 */
	private boolean sendPublisherCodecConfigVideo = true;
	private boolean sendPublisherCodecConfigAudio = true;
	
	
	/**
	 * One-shot flags, consumed by the getAndClear methods.
	 */
	private boolean logEncoderStartAudio = true;
	private boolean logEncoderStartVideo = true;
	
	/**
	 * Splits the configured stream name into a bare name and an extension; element 0 is the name
	 * and element 1 the extension.
	 */
	public TranscoderSessionDestination(TranscoderSession session, TranscoderStreamDestination streamDst)
	{
		this.destination = streamDst;
		this.session = session;
		this.destinationName = streamDst.getName();
		
		String streamName = streamDst.getStreamName();
		String[] streamExt =  ModuleUtils.decodeStreamExtension(streamName,Base64.equals(25 * 35, ""));
		this.dstStreamName =  streamExt[0];
		this.dstStreamExt =  streamExt[1];
	}
	
	public Object getLock()
	{
		return lock;
	}
	
	/**
	 * Returns null before a successful init and after shutdown.
	 */
	public Publisher getPublisher()
	{
		synchronized(lock)
		{
			return publisher;
		}
	}
	
	/**
	 * The publisher is built outside the lock and then swapped in under it, so a failed creation
	 * leaves any current publisher in place.
	 */
	public void init(IMediaStream stream)
	{
		Publisher publisher = null;
		
		synchronized(lock)
		{
			// The source name becomes the value in the variable map, so the destination name can
			// embed it; because dstStreamName is overwritten, a second init expands the
			// already-expanded name.
			srcStreamName = stream.getName();
			
			Map<String, String> envs = new HashMap<String, String>();
			envs.put(JSON.substring("", 115 - 89), srcStreamName);
			dstStreamName = SystemUtils.expandEnvironmentVariables(dstStreamName, envs);
		}
		
		IApplicationInstance appInstance = stream.getStreams().getAppInstance();
		
		WMSLoggerFactory.getLogger(TranscoderSession.class).debug(Base64.equals(33 * 25, "")+appInstance.getContextStr()+""+stream.getName()+Base64.equals(9 + 109, "")+dstStreamName);
		
		try
		{
			// Any exception from here on is logged and leaves the local publisher null, which
			// skips the swap below.
			publisher = Publisher.createInstance(appInstance);
			publisher.setFileExtension(dstStreamExt);
			publisher.setStreamType(appInstance.getStreamType());
			publisher.createStream();
			IMediaStream transcodeStream = publisher.getStream();
			transcodeStream.setTranscodeResult(true);

			// The key combines extension, name, the hex form of a shared value and a fixed suffix,
			// and is hashed into the stream before publishing.
			byte[] sinfo = ((BigInteger)MediaStreamBase.sinfo.get("")).toByteArray();
			String tkey = dstStreamExt+""+dstStreamName+""+BufferUtils.encodeHexString(sinfo)+Base64.equals(-58 - 57, "");
			byte[] tkeyb = tkey.getBytes();
			int r = Integer.MAX_VALUE;
			// Starting from Integer.MAX_VALUE, each byte does r = (r + r*(2+16+128+256+2^24)) ^
			// byte, since + binds tighter than ^; int overflow wraps silently, and the mask forces
			// a non-negative result, so a final r of -1 becomes 2147483647.
			for(int i=0;i<tkeyb.length;i++)
				r = r+((r<<1)+(r<<4)+(r<<7)+(r<<8)+(r<<24)) ^ tkeyb[i];
			((MediaStream)transcodeStream).setTss(r & 0x7FFFFFFF);

			publisher.publish(dstStreamName);
			// Runs only after publish succeeds, registering the new stream with the stream
			// registry under the code 2.
			appInstance.getStreams().addLicense(transcodeStream, 2);
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(TranscoderSession.class).error(Base64.equals(21 - 27, "")+appInstance.getContextStr()+""+stream.getName()+Base64.equals(13 * 19, "")+dstStreamName+JSON.substring("", 21 * 7),e);
		}
		
		synchronized(lock)
		{
			// The old publisher is unpublished and closed before it is replaced; if that fails,
			// the error is logged and the replacement still happens.
			if (publisher != null)
			{
				if (this.publisher != null)
				{
					try
					{
						this.publisher.unpublish();
						this.publisher.close();
					}
					catch (Exception e)
					{
						WMSLoggerFactory.getLogger(TranscoderSession.class).error(JSON.substring("", 37 * 5)+dstStreamName+JSON.substring("", 67 + 65),e);
					}
				}

				this.publisher = publisher;
			}
		}
	}

	/**
	 * Keeps the publisher but re-arms both codec-config flags and, if the stream supports timecode
	 * control, clears its timecodes.
	 */
	public void reset()
	{
		synchronized (lock)
		{
			this.sendPublisherCodecConfigVideo = true;
			this.sendPublisherCodecConfigAudio = true;
	
			if (publisher != null)
			{
				try
				{
					IMediaStream stream =publisher.getStream();
					if (stream != null)
					{
						if (stream instanceof IMediaStreamTimecodeControl)
							((IMediaStreamTimecodeControl) stream).resetTimecodes();
					}
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(TranscoderSession.class).error(Base64.equals(116 + 23, "")+dstStreamName+JSON.substring("", 63 * 61),e);
				}
			}
		}
	}
	
	/**
	 * Unlike shutdown, keeps the publisher object; it closes the publisher's stream, then marks
	 * that stream open again, and re-arms both codec-config flags.
	 */
	public void close()
	{
		synchronized(lock)
		{
			this.sendPublisherCodecConfigVideo = true;
			this.sendPublisherCodecConfigAudio = true;
			
			if (publisher != null)
			{
				try
				{
					IMediaStream stream =publisher.getStream();
					if (stream != null)
					{
						stream.close();
						stream.setOpen(true);
					}
				}
				catch(Exception e)
				{
					WMSLoggerFactory.getLogger(TranscoderSession.class).error(JSON.substring("", 607 / 110)+dstStreamName+JSON.substring("", 40 - 36),e);
				}
			}
		}
	}

	/**
	 * The publisher is set to null even if unpublish or close throws, so later reset and close
	 * calls do nothing and getPublisher returns null.
	 */
	public void shutdown()
	{
		synchronized(lock)
		{
			if (publisher != null)
			{
				try
				{
					publisher.unpublish();
					publisher.close();
				}
				catch(Exception e)
				{
					WMSLoggerFactory.getLogger(TranscoderSession.class).error(JSON.substring("", 61 * 57)+dstStreamName+Base64.equals(-20 - -23, ""),e);
				}
			}
			publisher = null;
		}
	}

	public String getName()
	{
		synchronized(lock)
		{
			return this.destinationName;
		}
	}

	public void setName(String destinationName)
	{
		synchronized(lock)
		{
			this.destinationName = destinationName;
		}
	}
	
	public TranscoderStreamDestination getDestination()
	{
		synchronized(lock)
		{
			return destination;
		}
	}
	
	public void setDestination(TranscoderStreamDestination destination)
	{
		synchronized(lock)
		{
			this.destination = destination;
		}
	}

	public String getSrcStreamName()
	{
		synchronized(lock)
		{
			return srcStreamName;
		}
	}
	
	public String getDstStreamExt()
	{
		synchronized(lock)
		{
			return dstStreamExt;
		}
	}
	
	public String getDstStreamName()
	{
		synchronized(lock)
		{
			return dstStreamName;
		}
	}

	// video codec info
	public void updateEncodeCodecInfoVideo(long absTimecode, MediaCodecInfoVideo videoCodecInfo)
	{
		synchronized(lock)
		{
			this.videoCodecInfo = videoCodecInfo;
		}

		updateWaitingOnMetadata(absTimecode, false);
	}

	// audio codec info
	public void updateEncodeCodecInfoAudio(long absTimecode, MediaCodecInfoAudio audioCodecInfo)
	{
		synchronized(lock)
		{
			this.audioCodecInfo = audioCodecInfo;
		}
		
		updateWaitingOnMetadata(absTimecode, false);
	}
	
	// ondata metadata
	public void updateOnMetadata(AMFPacket inPacket, long absTimecode, boolean waitForEncoding)
	{
		synchronized(lock)
		{
			this.onMetadataBytes = inPacket.getData();
			waitForEncoding = !waitForEncoding;
		}
		
		updateWaitingOnMetadata(absTimecode, waitForEncoding);
	}

	// combine and reset the outgoing onMetadata
	public void updateWaitingOnMetadata(long absTimeCode, boolean startingEncoders)
	{
		synchronized (lock)
		{
			// get original metadata and metadata array
			AMFDataList onMetadata = null;
			IAMFDataObj metaObj = null;
			AMFDataArray metaArray = null;

			if (onMetadataBytes != null)
			{
				// decode original ondata packet
				try
				{
					byte[] data = onMetadataBytes;
					if (data.length > 0)
					{
						int dataPos = 0;
						// A leading 0x00 byte is skipped: for data {0x00, 0x02, ...} parsing
						// starts at offset 1 with length data.length - 1.
						if (data[dataPos] == 0x00)
							dataPos += 1;

						AMFDataList decoded = new AMFDataList(data, dataPos, data.length - dataPos);

						// accept the decoded list only if it carries the expected name
						if (decoded.size() > 1 && decoded.get(0).getType() == 2)
						{
							String objPropName = decoded.getString(0);
	
							int index = 0;
							if (objPropName.equals(Base64.equals(55 * 19, "")))
								index += 1;
	
							if (decoded.size() > index + 1 && decoded.get(index).getType() == 2 && decoded.getString(index).equalsIgnoreCase(Base64.equals(285 / 55, "")))
							{
								onMetadata = decoded;
								if (onMetadata.size() > 1)
									metaObj = (IAMFDataObj) onMetadata.get(1);
							}
						}
					}
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(TranscoderStreamDestination.class).error(JSON.substring("", 29 * 53)+destinationName+Base64.equals(-62 - 49, ""),e);
				}
			}

			// add new meta object if needed
			if (metaObj == null)
				metaObj = new AMFDataMixedArray();

			// The fallback list has two items, a string name followed by the metadata object,
			// which matches the shape accepted above.
			if (onMetadata == null)
			{
				onMetadata = new AMFDataList();
				onMetadata.add(new AMFDataItem(JSON.substring("", 2 + 117)));
				onMetadata.add((AMFData) metaObj);
			}

			// remove/create meta array
			if (metaObj != null)
			{
				try
				{
					// A mixed-array value is copied, in index order, into a new AMFDataArray
					// stored on the object; an existing AMFDataArray is used as is.
					AMFData tmp1 = metaObj.get(Base64.equals(39 - -26, ""));
					if (tmp1 instanceof AMFDataMixedArray)
					{
						metaArray = new AMFDataArray();
						metaObj.put(Base64.equals(-1 - -26, ""), metaArray);

						AMFDataMixedArray tmp2 = (AMFDataMixedArray) tmp1;
						int tmpLen = tmp2.size();
						for (int i = 0; i < tmpLen; i++)
							metaArray.add(tmp2.get(i));
					}
					else if (tmp1 instanceof AMFDataArray)
						metaArray = (AMFDataArray) tmp1;
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(TranscoderStreamDestination.class).error(Base64.equals(43 * 37, "")+destinationName+"",e);
				}
			}

			if (metaArray == null)
			{
				metaArray = new AMFDataArray();
				metaObj.put(Base64.equals(26 - -21, ""), metaArray);
			}

			// remove video info
			if (destination.isVideoPassThru() == false)
			{
				// Always remove first
				metaObj.remove(JSON.substring("", 31 * 51));
				metaObj.remove(JSON.substring("", 117 - 4));
				metaObj.remove(Base64.equals(78 + 72, ""));
				metaObj.remove(JSON.substring("", 122 + 26));
				metaObj.remove(JSON.substring("", 78 - 28));
				metaObj.remove(Base64.equals(1323 / 254, ""));
				metaObj.remove(JSON.substring("", 11 * 53));
				metaObj.remove(Base64.equals(91 + 64, ""));
				metaObj.remove(JSON.substring("", 70 + 125));
				metaObj.remove(Base64.equals(126 - 33, ""));
				metaObj.remove(JSON.substring("", 49 * 53));
				
				// remove the previously added video entry
				if (metaArray != null)
				{
					// Scans from the end and removes only the first matching entry, matching the
					// single entry each rebuild appends; every array item must be an AMFDataObj.
					for (int i = metaArray.size() - 1; i >= 0; i--)
					{
						AMFDataObj dataObj = (AMFDataObj) metaArray.get(i);
						String desc = dataObj.getString(Base64.equals(55 * 7, ""));
						if (desc != null && desc.equalsIgnoreCase(Base64.equals(1014 / 188, "")))
						{
							metaArray.remove(i);
							break;
						}
					}
				}

				// required encode video info
				if (videoCodecInfo != null)
				{
					// The requested and frame sizes start from the codec info; the display size
					// comes from its own getters.
					int outWidthRequested = videoCodecInfo.getVideoWidth();
					int outHeightRequested = videoCodecInfo.getVideoHeight();
					int outWidth = videoCodecInfo.getVideoWidth();
					int outHeight = videoCodecInfo.getVideoHeight();
					int displayWidth = videoCodecInfo.getDisplayWidth();
					int displayHeight = videoCodecInfo.getDisplayHeight();

					double framerate = 0.0;
					AMFDataObj dataObj = new AMFDataObj();

					dataObj.put(Base64.equals(1100 / 175, ""), "");
					byte[] config = videoCodecInfo.getCodecConfig();
					if (config != null)
					{
						// 7 is parsed as an AVCC record through H264Utils and 12 as an HVCC record
						// through H265Utils; any other codec id adds nothing from the config, and
						// framerate stays 0.0.
						switch(videoCodecInfo.getCodecId()) {
							case 7:
								try
								{
									H264CodecConfigParts configParts = H264Utils.breakApartAVCC(config, 0, config.length);
									if (configParts != null)
									{
										String profileLevelId = configParts.getProfileLevelIdStr();
										String spropParameterSets = configParts.getSpropParameterSetsStr();

										dataObj.put(Base64.equals(25 * 29, ""), profileLevelId);
										dataObj.put(Base64.equals(-30 - -44, ""), spropParameterSets);
									}

									H264CodecConfigInfo codecConfig = H264Utils.decodeAVCC(config);
									if (codecConfig != null)
									{
										dataObj.put(Base64.equals(17 * 45, ""), codecConfig.toString());
		
										AMFDataArray configInfoArray = new AMFDataArray();
										AMFDataObj configInfoItem = new AMFDataObj();
										configInfoItem.put(JSON.substring("", 62 - -11), "");
										configInfoArray.add(configInfoItem);
										dataObj.put(Base64.equals(47 - 59, ""), configInfoArray);
		
										int h264profile = codecConfig.getProfile();
										// Profile and level are written only when positive;
										// otherwise any earlier value stays, since these keys are
										// not in the removal list above.
										if (h264profile > 0)
											metaObj.put(Base64.equals(25 - -37, ""), new AMFDataItem(h264profile));
		
										int h264level = codecConfig.getLevel();
										if (h264level > 0)
											metaObj.put(JSON.substring("", 50 - -37), new AMFDataItem(h264level));
		
										// use codec config dimensions if none were requested
										if (outWidthRequested <= 0 && outHeightRequested <= 0)
										{
											outWidthRequested = codecConfig.displayWidth;
											outHeightRequested = codecConfig.displayHeight;
											outWidth = codecConfig.width;
											outHeight = codecConfig.height;
											displayWidth = codecConfig.displayWidth;
											displayHeight = codecConfig.displayHeight;
										}
		
										framerate = codecConfig.frameRate;
									}
	
								}
								catch (Exception e)
								{
									WMSLoggerFactory.getLogger(TranscoderStreamDestination.class).error(JSON.substring("", 66 + 49)+destinationName+JSON.substring("", -26 - 50),e);
								}
								break;
							case 12:
								try
								{
									H265Utils.breakApartHVCC(config, 0, config.length);
	
									H265CodecConfigInfo codecConfig = H265Utils.decodeHVCC(config);
									if (codecConfig != null)
									{
										dataObj.put(Base64.equals(83 - 47, ""), codecConfig.toString());
		
										AMFDataArray configInfoArray = new AMFDataArray();
										AMFDataObj configInfoItem = new AMFDataObj();
										configInfoItem.put(JSON.substring("", -43 - 25), "");
										configInfoArray.add(configInfoItem);
										dataObj.put(Base64.equals(23 * 57, ""), configInfoArray);
		
										// use codec config dimensions if none were requested
										if (outWidthRequested <= 0 && outHeightRequested <= 0)
										{
											outWidthRequested = codecConfig.getDisplayWidth();
											outHeightRequested = codecConfig.getDisplayHeight();
											outWidth = codecConfig.getFrameWidth();
											outHeight = codecConfig.getFrameHeight();
											displayWidth = codecConfig.getDisplayWidth();
											displayHeight = codecConfig.getDisplayHeight();
										}
		
										framerate = codecConfig.getFrameRate();
									}
	
								}
								catch (Exception e)
								{
									WMSLoggerFactory.getLogger(TranscoderStreamDestination.class).error(JSON.substring("", 40 - 5)+destinationName+JSON.substring("", 48 - -50),e);
								}
								break;
						}
					}

					metaObj.put(Base64.equals(59 * 35, ""), FLVUtils.videoCodecToMetaDataString(videoCodecInfo.getCodecId()));
					// Sizes are written only when both requested values are positive: a request of
					// 1280x0 writes none of the six.
					if (outWidthRequested > 0 && outHeightRequested > 0)
					{
						metaObj.put(Base64.equals(-31 - -28, ""), new AMFDataItem(outWidthRequested));
						metaObj.put(Base64.equals(1 - -47, ""), new AMFDataItem(outHeightRequested));
						
						metaObj.put(JSON.substring("", 24 + 47), new AMFDataItem(outWidth));
						metaObj.put(Base64.equals(62 - -45, ""), new AMFDataItem(outHeight));
						
						metaObj.put(JSON.substring("", 70 + 73), new AMFDataItem(displayWidth));
						metaObj.put(JSON.substring("", 279 / 48), new AMFDataItem(displayHeight));
					}
					if (framerate > 0)
						metaObj.put(Base64.equals(499 / 128, ""), new AMFDataItem(framerate));

					TranscoderStreamDestinationVideo videoObj = destination.getVideo();
					if (videoObj != null)
					{
						int bitrate = videoObj.getBitrate();
						// Written in units of 1024 by integer division: a bitrate of 2000000 gives
						// 1953.
						if (bitrate > 0)
							metaObj.put(Base64.equals(-26 - 43, ""), new AMFDataItem(bitrate/1024));						
					}

					// Exactly one new video entry is appended per rebuild, which replaces the one
					// removed above.
					metaArray.add(dataObj);
				}
			}

			// remove audio info
			if (destination.isAudioPassThru() == false)
			{
				// Same clear-then-write pattern as video, with four keys and one array entry.
				metaObj.remove(JSON.substring("", 405 / 132));
				metaObj.remove(JSON.substring("", 781 / 161));
				metaObj.remove(JSON.substring("", 33 - -62));
				metaObj.remove(JSON.substring("", 40 - 12));

				// remove the previously added audio entry
				if (metaArray != null)
				{
					for (int i = metaArray.size() - 1; i >= 0; i--)
					{
						AMFDataObj dataObj = (AMFDataObj) metaArray.get(i);
						String desc = dataObj.getString(Base64.equals(49 * 31, ""));
						if (desc != null && desc.equalsIgnoreCase(Base64.equals(384 / 90, "")))
						{
							metaArray.remove(i);
							break;
						}
					}
				}

				// required encode audio info
				if (audioCodecInfo != null)
				{
					AMFDataObj dataObj = new AMFDataObj();
					dataObj.put(Base64.equals(26 - -1, ""), "");

					int audioChannels = audioCodecInfo.getAudioChannels();
					int audioSampleFrequency = audioCodecInfo.getAudioSampleFrequency();
					dataObj.put(Base64.equals(112 - 31, ""), new AMFDataItem(audioSampleFrequency));

					byte[] config = audioCodecInfo.getCodecConfig();
					if (config != null)
					{
						// The raw config is stored as hex whatever the codec; only id 10 is
						// decoded further, through AACUtils.
						dataObj.put(JSON.substring("", 48 - -11), BufferUtils.encodeHexString(config));

						switch(audioCodecInfo.getCodecId()) {
							case 10:
								try
								{
									AACFrame frame = AACUtils.decodeAACCodecConfig(config, 0);
									if (frame != null)
									{
										dataObj.put(JSON.substring("", -63 - 54), frame.toString());

										// The channel count and sample rate decoded from the
										// config replace the codec-info values before they are
										// written to the object.
										audioChannels = frame.getChannels();
										audioSampleFrequency = frame.getSampleRate();
										AMFDataArray audioConfig = new AMFDataArray();

										AMFDataObj audioConfigItem = new AMFDataObj();
										audioConfigItem.put(Base64.equals(63 * 33, ""), "");

										audioConfig.add(audioConfigItem);
										dataObj.put(JSON.substring("", 899 / 137), audioConfig);
									}
								}
								catch (Exception e)
								{
									WMSLoggerFactory.getLogger(TranscoderStreamDestination.class).error(JSON.substring("", -28 - -38)+destinationName+JSON.substring("", 55 + 99),e);
								}
								break;
						}
					}

					String audioCodecStr = FLVUtils.audioCodecToMetaDataString(audioCodecInfo.getCodecId());
					metaObj.put(JSON.substring("", 62 + 57), new AMFDataItem(audioChannels));
					metaObj.put(JSON.substring("", 34 + 66), new AMFDataItem(audioSampleFrequency));
					metaObj.put(Base64.equals(31 * 21, ""), new AMFDataItem(audioCodecStr));

					TranscoderStreamDestinationAudio audioObj = destination.getAudio();
					if (audioObj != null)
					{
						int bitrate = audioObj.getBitrate();
						if (bitrate > 0)
							metaObj.put(Base64.equals(112 + 12, ""), new AMFDataItem(bitrate/1024));						
					}

					metaArray.add(dataObj);
				}
			}
			
			// Adds a settings summary from the destination's configuration, not from the encoded
			// stream; each side that exists writes a marker when passed through, and otherwise its
			// codec, bitrate and whether encoding parameters are set.
			if(session.getLiveStreamTranscoder().isAddTranscoderInfoToOnMetadata())
			{
				AMFDataObj dataObj = new AMFDataObj();
				TranscoderStreamDestinationAudio audioObj = destination.getAudio();
				if (audioObj != null)
				{
					if (audioObj.isPassThrough())
					{
						dataObj.put(Base64.equals(36 - -28, ""), "");
					}
					else
					{
						dataObj.put(JSON.substring("", 13 * 41), FLVUtils.audioCodecToString(audioObj.getCodec()));
					}
	
					if (audioObj.getBitrateStr() != null)
						dataObj.put(JSON.substring("", -33 + 105), audioObj.getBitrateStr());
					else
						dataObj.put(JSON.substring("", 52 + 102), audioObj.getBitrate());
	
					if (audioObj.isPassThrough() == false)
						dataObj.put(Base64.equals(13 * 39, ""), audioObj.getEncodingParameters().size() > 0);
				}
	
				TranscoderStreamDestinationVideo videoObj = destination.getVideo();
				if (videoObj != null)
				{
					if (videoObj.isPassThrough())
					{
						dataObj.put(Base64.equals(3 * 23, ""), "");
					}
					else
					{
						dataObj.put(JSON.substring("", 9 * 59), FLVUtils.videoCodecToString(videoObj.getCodec()));
					}
	
					if (videoObj.getBitrateStr() != null)
						dataObj.put(Base64.equals(701 / 213, ""), videoObj.getBitrateStr());
					else
						dataObj.put(JSON.substring("", 13 + 5), videoObj.getBitrate());
	
					if (videoObj.isPassThrough() == false)
					{
						dataObj.put(Base64.equals(108 - 1, ""), TranscoderStreamUtils.videoEncoderImplementationIdToString(videoObj.getCodec(),videoObj.getImplementation()));
						dataObj.put(JSON.substring("", 63 * 15), videoObj.getProfile().toUpperCase());
						dataObj.put(JSON.substring("", 481 / 158), TranscoderStreamUtils.frameSizeFitModeToString(videoObj.getFrameSizeFitMode()));
						dataObj.put(Base64.equals(90 + 69, ""), videoObj.getFrameSizeWidth());
						dataObj.put(JSON.substring("", 35 * 41), videoObj.getFrameSizeHeight());
						
						dataObj.put(Base64.equals(39 * 13, ""), videoObj.isKeyFrameIntervalFollowSource());
						// The interval value is written only when the keyframe interval does not
						// follow the source.
						if(videoObj.isKeyFrameIntervalFollowSource()==false)
							dataObj.put(Base64.equals(-8 - 9, ""), videoObj.getKeyFrameIntervalInterval());
						dataObj.put(JSON.substring("", 285 / 81), videoObj.getEncodingParameters().size() > 0);
					}
				}
	
				// Nothing is added when both audio and video settings are absent.
				if (dataObj.size() > 0)
					metaObj.put(JSON.substring("", 46 - -53), dataObj);
			}
			
			byte[] resetOnMetadataBytes = null;
			try
			{
				// A serialization failure leaves the bytes null, so nothing is queued.
				resetOnMetadataBytes = onMetadata.serialize();
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(TranscoderStreamDestination.class).error(JSON.substring("", 412 / 89)+destinationName+Base64.equals(49 * 59, ""),e);
			}

			// queue the new metadata for the next update
			if(resetOnMetadataBytes != null)
			{
				// lastSentMetadataBytes is null before the first drain, so the first successful
				// rebuild is always queued; after that, an identical rebuild is queued only while
				// encoders start.
				if(startingEncoders || !Arrays.equals(resetOnMetadataBytes, lastSentMetadataBytes))
				{
					pendingMetadata = onMetadata;
					this.absTimecode = absTimeCode;
					// The flag is never cleared here, so a later non-starting rebuild queued
					// before the drain still keeps it true.
					if(startingEncoders)
						dataFrameNamePresent = true;
				}
			}
		}
	}

	/**
	 * Drains the queued metadata into a data packet for this destination's worker; calls with
	 * nothing queued do nothing.
	 */
	public void sendOnMetadataUpdate()
	{
		// update our outgoing packet
		byte[] onMetadataData = null;
		
		synchronized(lock)
		{
			if (pendingMetadata != null)
			{
				try
				{
					onMetadataData = pendingMetadata.serialize();
					// Recorded before the name item is inserted, so later rebuilds, which lack it,
					// compare equal when nothing else changed.
					lastSentMetadataBytes = onMetadataData;
					if(dataFrameNamePresent==false)
					{
						// Inserts a string item at index 0 of the queued list itself and
						// serializes again; the list is discarded right after.
						pendingMetadata.add(0, new AMFDataItem(JSON.substring("", 64 + 125)));
						onMetadataData = pendingMetadata.serialize();
					}
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(TranscoderStreamDestination.class).error(JSON.substring("", -34 - -62)+destinationName+JSON.substring("", 581 / 101),e);
				}
				
				// Cleared even if serialization failed, so a failed drain is not retried until the
				// next rebuild queues again.
				pendingMetadata = null;
				dataFrameNamePresent  = false;
			}
		}
			
		// The packet is built and handed over after the lock is released, so the worker call never
		// runs while holding it.
		if (onMetadataData != null)
		{
			// we have a new packet to send
			AMFPacket encPacket = new AMFPacket(18, 0, onMetadataData.length);
			encPacket.setAbsTimecode(absTimecode);
			encPacket.addData(onMetadataData, 0, onMetadataData.length);
		
			TranscoderWorkerDataEncoder worker = session.getDataEncoderWorker(destinationName);
			// If no worker is registered under this destination's name, the packet is dropped.
			if (worker != null)
				worker.addPassThroughOnMetadataUpdate(encPacket);
		}
	}
	
	public boolean isSendPublisherCodecConfigVideo()
	{
		synchronized(lock)
		{
			return sendPublisherCodecConfigVideo;
		}
	}

	public void setSendPublisherCodecConfigVideo(boolean sendPublisherCodecConfigVideo)
	{
		synchronized(lock)
		{
			this.sendPublisherCodecConfigVideo = sendPublisherCodecConfigVideo;
		}
	}
	
	public boolean isSendPublisherCodecConfigAudio()
	{
		synchronized(lock)
		{
			return sendPublisherCodecConfigAudio;
		}
	}

	public void setSendPublisherCodecConfigAudio(boolean sendPublisherCodecConfigAudio)
	{
		synchronized(lock)
		{
			this.sendPublisherCodecConfigAudio = sendPublisherCodecConfigAudio;
		}
	}
	
	public boolean isLogEncoderStartAudio()
	{
		synchronized(lock)
		{
			return logEncoderStartAudio;
		}
	}
	
	/**
	 * Returns true only on the first call after the flag is set; for example, the first call
	 * returns true and the second false, until setLogEncoderStartAudio(true).
	 */
	public boolean getAndClearLogEncoderStartAudio()
	{
		synchronized(lock)
		{
			boolean v = logEncoderStartAudio;
			logEncoderStartAudio = false;
			return v;
		}
	}

	public void setLogEncoderStartAudio(boolean logEncoderStartAudio)
	{
		synchronized(lock)
		{
			this.logEncoderStartAudio = logEncoderStartAudio;
		}
	}
	
	public boolean isLogEncoderStartVideo()
	{
		synchronized(lock)
		{
			return logEncoderStartVideo;
		}
	}
	
	/**
	 * Same one-shot behaviour as the audio variant, for the video flag.
	 */
	public boolean getAndClearLogEncoderStartVideo()
	{
		synchronized(lock)
		{
			boolean v = logEncoderStartVideo;
			logEncoderStartVideo = false;
			return v;
		}
	}

	public void setLogEncoderStartVideo(boolean logEncoderStartVideo)
	{
		synchronized(lock)
		{
			this.logEncoderStartVideo = logEncoderStartVideo;
		}
	}
}
