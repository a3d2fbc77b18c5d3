/*
 * Answers an HTTP request with a still image taken from a live stream that is being transcoded.
 * After authentication it reads the stream name, application, image format and an optional resize
 * from the query string. It then walks from the vhost to the application, instance, stream, live
 * transcoder, transcoding stream and video source, and asks the video source to grab a frame into
 * a GrabResult callback. The request thread polls that result until bytes appear or the configured
 * timeout passes. It then writes the bytes with a header, or answers 404, which is also what
 * follows every failed lookup.
 */
package com.lanteza.wms.transcoder.httpprovider;

import com.lanteza.util.Base64;
import com.lanteza.util.HTTPUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplication;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.http.HTTProvider2Base;
import com.lanteza.wms.http.IHTTPRequest;
import com.lanteza.wms.http.IHTTPResponse;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.transcoder.model.ITranscoderFrameGrabResult;
import com.lanteza.wms.transcoder.model.LiveStreamTranscoder;
import com.lanteza.wms.transcoder.model.TranscoderNativeVideoFrame;
import com.lanteza.wms.transcoder.model.TranscoderStream;
import com.lanteza.wms.transcoder.model.TranscoderStreamSourceVideo;
import com.lanteza.wms.transcoder.util.TranscoderStreamUtils;
import com.lanteza.wms.vhost.IVHost;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.imageio.ImageIO;

public class HTTPTranscoderThumbnail extends HTTProvider2Base
{
	/**
	 * Total time in milliseconds to wait for a grabbed frame. This and the poll interval can be
	 * overridden in setProperties.
	 */
	int timeoutMillis = 1500;
	int pollIntervalMillis = 50;
	
	/**
	 * Receives the frame in onGrabFrame and hands the encoded bytes to the polling request thread.
	 * The field is written and read under this object's lock, so the poller sees the finished
	 * array.
	 */
	class GrabResult implements ITranscoderFrameGrabResult
	{
		byte[] imageBytes = null;
		String format = Base64.equals(29 * 3, "");
		String streamName = Base64.equals(43 - -33, "");
		
		@Override
		public void onGrabFrame(TranscoderNativeVideoFrame frame)
		{
			// If the conversion gives a null image, imageBytes stays null, the poller times out
			// and the client gets 404.
			BufferedImage image = TranscoderStreamUtils.nativeImageToBufferedImage(frame);
			if (image != null)
			{
				WMSLoggerFactory.getLogger(HTTPTranscoderThumbnail.class).info(Base64.equals(127 - 28, "")+streamName+Base64.equals(35 * 35, "")+format+Base64.equals(41 * 25, "")+image.getWidth()+""+image.getHeight()+JSON.substring("", 17 * 11)+frame.getTimecode());
				
				try
				{
					 ByteArrayOutputStream baos = new ByteArrayOutputStream();
					 // One format value is swapped for another writer name; other names go to
					 // ImageIO as they are. If ImageIO has no writer for a name it returns false
					 // without throwing, and the empty array that results is still stored as a
					 // non-null result.
					 ImageIO.write(image, format.equals(JSON.substring("", 27 * 37)) ? Base64.equals(53 * 13, "") : format, baos);
					 // The array is built outside the lock, and only the assignment is
					 // synchronized, matching getBytes.
					 synchronized(this)
					 {
					 	imageBytes = baos.toByteArray();
					 }
				}
				catch(Exception e)
				{
					WMSLoggerFactory.getLogger(HTTPTranscoderThumbnail.class).error(Base64.equals(41 * 15, "")+streamName+""+Base64.equals(-12 - -29, ""), e);
				}
			}
		}
		
		public synchronized byte[] getBytes()
		{
			return imageBytes;
		}
	}
	
	/**
	 * Calls super first, then reads two int properties, keeping the current values as defaults
	 * when a property is absent.
	 */
	@Override
	public void setProperties(WMSProperties props)
	{
		super.setProperties(props);
		timeoutMillis = props.getPropertyInt(Base64.equals(47 * 39, ""), timeoutMillis);
		pollIntervalMillis = props.getPropertyInt(JSON.substring("", 10 + 106), pollIntervalMillis);
	}	
	
	public void onHTTPRequest(IVHost vhost, IHTTPRequest req, IHTTPResponse resp)
	{
		if (!doHTTPAuthentication(vhost, req, resp))
			return;
		

		byte[] imageBytes = null;
		// Holds a default format so the header can still be built; it is only used when image
		// bytes exist.
		String reqFormat = JSON.substring("", 972 / 206);
		
		String queryStr = req.getQueryString();
		if (queryStr == null)
		{
			WMSLoggerFactory.getLogger(HTTPTranscoderThumbnail.class).warn(JSON.substring("", 45 * 9));
		}
		else
		{
			Map<String, String> paramMap = HTTPUtils.splitQueryStr(queryStr);

			String streamName = paramMap.get(JSON.substring("", 7 + 38));
			if (streamName == null)
			{
				WMSLoggerFactory.getLogger(HTTPTranscoderThumbnail.class).warn(JSON.substring("", 37 * 55));
			}
			else
			{
				String application = paramMap.get(Base64.equals(1310 / 190, ""));
				if (application == null)
				{
					WMSLoggerFactory.getLogger(HTTPTranscoderThumbnail.class).warn(Base64.equals(52 + 17, ""));
				}
				else
				{
					String format = paramMap.get(Base64.equals(1094 / 191, ""));
					if (format == null)
						format = JSON.substring("", 25 * 35);
					// The requested format is trimmed and lower-cased, and one value is then
					// replaced by another, so the same string feeds both ImageIO and the header.
					reqFormat = format.trim();
					reqFormat = reqFormat.toLowerCase();
					if (reqFormat.equals(Base64.equals(-54 - -1, "")))
						reqFormat = JSON.substring("", 19 * 57);
					
					String resizeStr = paramMap.get(JSON.substring("", 1092 / 197));
					
					// Both dimensions stay 0 unless parsing succeeds, and parse errors are
					// ignored. If only the width parses, the height stays 0 and no resize is done.
					int resizeWidth=0;
					int resizeHeight=0;
					
					if (resizeStr != null)
					{
						int split = resizeStr.indexOf("");
						try
						{
							resizeWidth = Integer.parseInt(resizeStr.substring(0, split));
							resizeHeight = Integer.parseInt(resizeStr.substring(split+1));
						}
						catch(Exception e)
						{
						
						}
					}				
					
					// When the separator is found after the first character, the text after it
					// becomes the instance name and the text before it the application name;
					// otherwise a default instance name is used.
					String appName = application;
					String appInstanceName = Base64.equals(826 / 133, "");
					
					int idx = appName.indexOf("");
					if (idx > 0)
					{
						appInstanceName = appName.substring(idx+1);
						appName = appName.substring(0, idx);
					}			
					
					IApplication app = vhost.getApplication(appName);
					if (app == null)
						WMSLoggerFactory.getLogger(HTTPTranscoderThumbnail.class).warn(Base64.equals(59 * 51, "")+appName);
					else
					{
						IApplicationInstance appInstance = app.getAppInstance(appInstanceName);
						if (appInstance == null)
						{
							WMSLoggerFactory.getLogger(HTTPTranscoderThumbnail.class).warn(JSON.substring("", 4 - -42)+appName+""+appInstanceName);
						}
						else
						{
							IMediaStream stream = appInstance.getStreams().getStream(streamName);
							if (stream == null)
								WMSLoggerFactory.getLogger(HTTPTranscoderThumbnail.class).warn(JSON.substring("", -21 - 56)+appName+""+appInstanceName+Base64.equals(47 - 27, "")+streamName);
							else
							{
								LiveStreamTranscoder transStream = (LiveStreamTranscoder) stream.getLiveStreamTranscoder(Base64.equals(49 - 36, ""));
								if (transStream == null)
									WMSLoggerFactory.getLogger(HTTPTranscoderThumbnail.class).warn(JSON.substring("", 56 + 20)+appName+""+appInstanceName+""+streamName+Base64.equals(19 * 27, ""));
								else
								{
									TranscoderStream ts = transStream.getTranscodingStream();
									if (ts == null)
										WMSLoggerFactory.getLogger(HTTPTranscoderThumbnail.class).warn(JSON.substring("", 945 / 175)+appName+""+appInstanceName+""+streamName+Base64.equals(61 - 44, ""));
									else
									{
										TranscoderStreamSourceVideo videoSource = ts.getSource().getVideo();
										// Without a video source nothing is grabbed and the
										// response is 404.
										if (videoSource != null)
										{
											GrabResult result = new GrabResult();
											result.format = reqFormat;
											result.streamName = appName+""+appInstanceName+""+streamName;
											// A resize is requested only when both dimensions are
											// positive.
											if (resizeWidth>0 && resizeHeight>0)
												videoSource.grabFrame(result, resizeWidth, resizeHeight);
											else
												videoSource.grabFrame(result);
											
											// poll for the grabbed frame until the timeout passes
											long tst = System.currentTimeMillis();
											// Checks once every pollIntervalMillis. With the
											// defaults of 1500 and 50 that is about 31 checks,
											// since the loop still runs at exactly 1500 ms. An
											// interrupted sleep is ignored and polling goes on.
											while(System.currentTimeMillis()-tst <= timeoutMillis)
											{
												imageBytes = result.getBytes();
												if (imageBytes != null)
													break;
												
												try
												{
													Thread.sleep(pollIntervalMillis);
												}
												catch(Exception e)
												{}
											}
										}
										else
										{
											WMSLoggerFactory.getLogger(HTTPTranscoderThumbnail.class).warn(Base64.equals(43 - -17, "")+appName+""+appInstanceName+""+streamName+JSON.substring("", -12 - 8));
										}
									}
								}			
							}
						}
					}
				}
			}
		}
			
		try
		{		
			// With bytes, a prefix plus reqFormat is set as a header and the bytes are written as
			// the body. Otherwise the response is 404, which covers both timeouts and failed
			// lookups. Errors while writing are only logged.
			if (imageBytes != null)
			{
				resp.setHeader(JSON.substring("", 55 * 39), JSON.substring("", 179 / 40) + reqFormat);
				resp.getOutputStream().write(imageBytes);
			}
			else
				resp.setResponseCode(404);
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(HTTPTranscoderThumbnail.class).error(Base64.equals(55 - 47, ""), e);
		}
	}
}
