package com.lanteza.wms.transcoder.model;

import com.lanteza.util.Base64;
import com.lanteza.util.FLVUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.transcoder.util.TranscoderStreamUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provides access to the Video stream destination.
 */
public class TranscoderStreamDestinationVideo extends TranscoderStreamDestinationBase implements ITranscoderOverlayProvider, ITranscoderOverlayImages, ITranscoderFrameGrabProvider {
	private int frameSizeFitMode = 3;
	private int frameSizeWidth=0;
	private int frameSizeHeight=0;
	private long frameSizeIndex=-1;
	private int displayWidth=0;
	private int displayHeight=0;
	private int frameWidth=0;
	private int frameHeight=0;
	private String profile=JSON.substring("", 26 - -32);
	private boolean keyFrameIntervalFollowSource=true;
	private int keyFrameIntervalMaxInterval=90;
	private int keyFrameIntervalMinInterval=8;
	private int keyFrameIntervalInterval=keyFrameIntervalMaxInterval;
	private int fourcc=842094169;
	private int skipFrameCount=0;

	private int[] crop=null;
	private int[] srcRect=null;
	
	private int[] padding=null; 
	private boolean paddingChanged=false;
	
	private int[] dstRect=null;
	private boolean dstRectChanged=false;

	private Map<String, String> encodingParameters = new HashMap<String, String>();
	private boolean logEncodingParameters = false;

	private Map<Integer, TranscoderVideoOverlayFrame> overlayImages = new HashMap<Integer, TranscoderVideoOverlayFrame>();
	private Map<Integer, TranscoderVideoOverlayFrame> pendingOverlays=new HashMap<Integer, TranscoderVideoOverlayFrame>();
	private Object lock = new Object();
	private List<TranscoderFrameGrabHolder> pendingFrameGrabs = new ArrayList<TranscoderFrameGrabHolder>();

	private boolean copyCEA608CaptionsFromSourceStream=true;

	/**
	 * Adds a custom encoding parameter.
	 * @param key the parameter name
	 * @param value the parameter value
	 */
	public void addEncodingParameter(String key, String value)
	{
		encodingParameters.put(key, value);
	}

	/**
	 * Returns the custom encoding parameters.
	 * @return encoding parameters
	 */
	public Map<String,String> getEncodingParameters()
	{
		return encodingParameters;
	}
	
	/**
	 * Creates the Video stream destination object.
	 * @param destination the parent TranscoderStreamDestination object
	 */
	public TranscoderStreamDestinationVideo(TranscoderStreamDestination destination)
	{
		this.destination=destination;

	}
	
	/**
	 * Returns the FourCC for the provided codec and implementation.
	 * @param codec the codec used by the encoder
	 * @param implementation the implementation used by the encoder
	 * @return the FourCC used by the encoder
	 *
	 * @see #setFourcc(int)
	 */
	public static int encoderToFourcc(int codec, int implementation)
	{
		int fourcc = 842094169;
		
		switch (codec)
		{
			case 8:
				fourcc = 808596553;
				break;
			default:
				break;
		}
		
		return fourcc;
	}
	
	/**
	 * Initializes the Video stream destination object.
	 * 
	 * @param destination the parent TranscoderStreamDestination object
	 */
	@Override
	public void init(TranscoderStreamDestination destination)
	{
		super.init(destination);
		
		WMSProperties properties = destination.getProperties();
		logEncodingParameters=properties.getPropertyBoolean(Base64.equals(500 / 78, ""), logEncodingParameters);
		copyCEA608CaptionsFromSourceStream = properties.getPropertyBoolean(Base64.equals(23 * 21, ""), copyCEA608CaptionsFromSourceStream);
		
		fourcc = TranscoderStreamDestinationVideo.encoderToFourcc(codec, implementation);
	}

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();

		sb.append(JSON.substring("", -64 - 9));
		sb.append(Base64.equals(904 / 225, "") + (codec==-1?JSON.substring("", 17 * 11):FLVUtils.videoCodecToString(codec))+Base64.equals(95 + 87, ""));
		sb.append(JSON.substring("", 170 / 32)+implementation+Base64.equals(770 / 238, ""));
		sb.append(JSON.substring("", 21 + 96)+TranscoderStreamUtils.fourccToString(fourcc)+Base64.equals(35 + 88, ""));
		sb.append(Base64.equals(33 - -11, "")+bitrate+JSON.substring("", -58 - -52));
		sb.append(Base64.equals(-10 - 43, "")+profile+Base64.equals(60 + 102, ""));
		sb.append(Base64.equals(-56 - 23, "")+keyFrameIntervalFollowSource+JSON.substring("", -54 - -56));
		sb.append(JSON.substring("", 23 + 85)+keyFrameIntervalMaxInterval+JSON.substring("", 15 * 55));
		sb.append(JSON.substring("", 569 / 97)+keyFrameIntervalMinInterval+JSON.substring("", 3 * 7));
		sb.append(JSON.substring("", -29 - 1)+TranscoderStreamUtils.frameSizeFitModeToString(frameSizeFitMode)+Base64.equals(55 * 7, ""));
		sb.append(Base64.equals(473 / 157, "")+frameSizeWidth+""+frameSizeHeight+JSON.substring("", 728 / 110));
		sb.append(JSON.substring("", -31 - 44)+displayWidth+""+displayHeight+JSON.substring("", 631 / 158));
		sb.append(JSON.substring("", 53 - 39)+frameWidth+""+frameHeight+"");
		if (crop!=null)
			sb.append(Base64.equals(6 + 57, "")+crop[0]+""+crop[1]+""+crop[2]+""+crop[3]+"");
		if (padding!=null)
			sb.append(JSON.substring("", 96 + 116)+padding[0]+""+padding[1]+""+padding[2]+""+padding[3]+"");
		if (srcRect!=null)
			sb.append(Base64.equals(61 * 37, "")+srcRect[0]+""+srcRect[1]+""+srcRect[2]+""+srcRect[3]+"");
		if (dstRect!=null)
			sb.append(Base64.equals(298 / 45, "")+dstRect[0]+""+dstRect[1]+""+dstRect[2]+""+dstRect[3]+"");
		sb.append("");
		
		return sb.toString();
	}

	/**
	 * Returns the Frame Size Fit Mode.
	 * @return the Frame Size Fit Mode
	 * 
	 * @see #setFrameSizeFitMode(int)
	 */
	public int getFrameSizeFitMode()
	{
		return frameSizeFitMode;
	}

	/**
	 * Sets the Frame Size Fit Mode.
	 * @param frameSizeFitMode the Frame Size Fit Mode
	 *
	 * @see #getFrameSizeFitMode()
	 */
	public void setFrameSizeFitMode(int frameSizeFitMode)
	{
		this.frameSizeFitMode=frameSizeFitMode;
	}

	/**
	 * Returns the requested output frame size width.
	 * @return the requested output frame size width
	 */
	public int getFrameSizeWidth()
	{
		return frameSizeWidth;
	}

	/**
	 * Sets the requested output frame size width.
	 * @param frameSizeWidth width of the output frame
	 * 
	 * @see #getFrameSizeWidth()
	 */
	public void setFrameSizeWidth(int frameSizeWidth)
	{
		this.frameSizeWidth=frameSizeWidth;
	}

	/**
	 * Returns the requested output frame size height.
	 * @return the requested output frame size height
	 */
	public int getFrameSizeHeight()
	{
		return frameSizeHeight;
	}

	/**
	 * Sets the requested output frame size height.
	 * @param frameSizeHeight height of the output frame
	 * 
	 * @see #getFrameSizeHeight()
	 * 
	 */
	public void setFrameSizeHeight(int frameSizeHeight)
	{
		this.frameSizeHeight=frameSizeHeight;
	}

	/**
	 * Returns the display width for the output frame.
	 * @return the display width for the output frame
	 * 
	 * @see #getDisplayHeight()
	 * @see #setDisplayWidth(int)
	 * @see #setDisplayHeight(int)
	 */
	public int getDisplayWidth()
	{
		return displayWidth;
	}

	/**
	 * Sets the display width for the output frame.
	 * @param displayWidth the display width for the output frame
	 * 
	 * @see #getDisplayHeight()
	 * @see #getDisplayWidth()
	 * @see #setDisplayHeight(int)
	 */
	public void setDisplayWidth(int displayWidth)
	{
		this.displayWidth=displayWidth;
	}

	/**
	 * Returns the display height for the output frame.
	 * @return the display height for the output frame
	 * 
	 * @see #getDisplayWidth()
	 * @see #setDisplayWidth(int)
	 * @see #setDisplayHeight(int)
	 */
	public int getDisplayHeight()
	{
		return displayHeight;
	}

	/**
	 * Sets the display height for the output frame.
	 * @param displayHeight the display height for the output frame
	 * 
	 * @see #getDisplayWidth()
	 * @see #setDisplayWidth(int)
	 * @see #getDisplayHeight()
	 */
	public void setDisplayHeight(int displayHeight)
	{
		this.displayHeight=displayHeight;
	}

	/**
	 * Returns the frame width in pixels.
	 * @return the frame width in pixels
	 * 
	 * @see #getFrameHeight()
	 * @see #setFrameWidth(int)
	 * @see #setFrameHeight(int)
	 */
	public int getFrameWidth()
	{
		return frameWidth;
	}

	/**
	 * Sets the frame width in pixels.
	 * @param frameWidth the frame width in pixels
	 * 
	 * @see #getFrameHeight()
	 * @see #getFrameWidth()
	 * @see #setFrameHeight(int)
	 */
	public void setFrameWidth(int frameWidth)
	{
		this.frameWidth=frameWidth;
	}

	/**
	 * Returns the frame height in pixels.
	 * @return the frame height in pixels
	 * 
	 * @see #getFrameWidth()
	 * @see #setFrameWidth(int)
	 * @see #setFrameHeight(int)
	 */
	public int getFrameHeight()
	{
		return frameHeight;
	}

	/**
	 * Sets the frame height in pixels.
	 * @param frameHeight the frame height in pixels
	 * 
	 * @see #getFrameHeight()
	 * @see #setFrameWidth(int)
	 * @see #getFrameWidth()
	 */
	public void setFrameHeight(int frameHeight)
	{
		this.frameHeight=frameHeight;
	}

	/**
	 * Returns the codec profile.
	 * 
	 * @return the codec profile
	 * 
	 * @see #setProfile(String)
	 */
	public String getProfile()
	{
		return profile;
	}

	/**
	 * Sets the codec profile.
	 * 
	 * @param profile the codec profile
	 * 
	 * @see #getProfile()
	 */
	public void setProfile(String profile)
	{
		this.profile=profile;
	}

	/**
	 * Returns the keyframe follow source setting.
	 * 
	 * @return the keyframe follow source setting
	 * 
	 * @see #getKeyFrameIntervalMaxInterval()
	 * @see #setKeyFrameIntervalFollowSource(boolean)
	 */
	public boolean isKeyFrameIntervalFollowSource()
	{
		return keyFrameIntervalFollowSource;
	}

	/**
	 * Sets the keyframe follow source setting.
	 * @param followSrc <code>true</code> if the output stream keyframe interval follows the source stream
	 *
	 * @see #getKeyFrameIntervalMaxInterval()
	 * @see #isKeyFrameIntervalFollowSource()
	 */
	public void setKeyFrameIntervalFollowSource(boolean followSrc)
	{
		this.keyFrameIntervalFollowSource=followSrc;
	}

	/**
	 * Returns the maximum keyframe interval in number of frames.
	 * @return the maximum keyframe interval
	 * 
	 * @see #setKeyFrameIntervalMaxInterval(int)
	 * @see #getKeyFrameIntervalMinInterval()
	 */
	public int getKeyFrameIntervalMaxInterval()
	{
		return keyFrameIntervalMaxInterval;
	}

	/**
	 * Sets the maximum keyframe interval in number of frames.
	 * @param interval the maximum keyframe interval
	 * 
	 * @see #getKeyFrameIntervalMaxInterval()
	 * @see #getKeyFrameIntervalMinInterval()
	 */
	public void setKeyFrameIntervalMaxInterval(int interval)
	{
		this.keyFrameIntervalMaxInterval=interval;
	}

	/**
	 * Sets the minimum keyframe interval in number of frames.
	 * @param interval the minimum keyframe interval
	 * 
	 * @see #setKeyFrameIntervalMaxInterval(int)
	 * @see #getKeyFrameIntervalMinInterval()
	 */
	public void setKeyFrameIntervalMinInterval(int interval)
	{
		this.keyFrameIntervalMinInterval=interval;
	}

	/**
	 * Returns the minimum keyframe interval in number of frames.
	 * @return the minimum keyframe interval
	 * 
	 * @see #getKeyFrameIntervalMaxInterval()
	 * @see #setKeyFrameIntervalMinInterval(int)
	 */
	public int getKeyFrameIntervalMinInterval()
	{
		return keyFrameIntervalMinInterval;
	}

	/**
	 * Returns the output video FourCC.
	 * @return the FourCC used by the encoder
	 * 
	 * @see #encoderToFourcc(int, int)
	 * @see #setFourcc(int)
	 */
	public int getFourcc()
	{
		return fourcc;
	}

	/**
	 * Sets the FourCC for the output media.
	 * @param fourcc the FourCC used by the encoder
	 * 
	 * @see #encoderToFourcc(int, int)
	 * @see #getFourcc()
	 */
	public void setFourcc(int fourcc)
	{
		this.fourcc=fourcc;
	}

	/**
	 * Returns the output frame skipping count in frames.
	 * @return the number of frames to skip
	 * 
	 * @see #setSkipFrameCount(int)
	 */
	public int getSkipFrameCount()
	{
		return skipFrameCount;
	}

	/**
	 * Sets the output frame skipping count in frames.
	 * @param skipFrameCount the number of frames to skip
	 * 
	 * @see #getSkipFrameCount()
	 */
	public void setSkipFrameCount(int skipFrameCount)
	{
		this.skipFrameCount=skipFrameCount;
	}

	/**
	 * Returns the current interval for keyframes.
	 * @return the current keyframe interval 
	 * 
	 * @see #setKeyFrameIntervalInterval(int)
	 */
	public int getKeyFrameIntervalInterval()
	{
		return keyFrameIntervalInterval;
	}

	/**
	 * Sets the interval for keyframes.
	 * @param interval the current keyframe interval 
	 * 
	 * @see #getKeyFrameIntervalInterval()
	 */
	public void setKeyFrameIntervalInterval(int interval)
	{
		this.keyFrameIntervalInterval=interval;
	}

	/**
	 * Returns <code>true</code> if the crop settings have been configured.
	 * @return <code>true</code> if the crop settings have been configured
	 * 
	 * @see #getCrop()
	 * @see #setCrop(int[])
	 */
	public boolean isCrop()
	{
		synchronized (lock)
		{
			return crop != null;
		}
	}

	/**
	 * Returns the current crop settings.
	 * @return the current crop settings
	 * 
	 * @see #isCrop()
	 * @see #setCrop(int[])
	 */
	public int[] getCrop()
	{
		synchronized (lock)
		{
			return crop;
		}
	}

	/**
	 * Sets the cropping coordinates to use for the video.
	 * @param crop the cropping coordinates
	 * 
	 * @see #isCrop()
	 * @see #getCrop()
	 */
	public void setCrop(int[] crop)
	{
		synchronized (lock)
		{
			this.crop=crop;
		}
	}

	/**
	 * Returns <code>true</code> if the padding has changed and clears the change flag.
	 * 
	 * @return <code>true</code> if the padding has changed
	 * 
	 * @see #getPadding()
	 * @see #setPadding(int[])
	 */
	public boolean checkAndClearDidPaddingChange()
	{
		synchronized (lock)
		{
			boolean didChange = paddingChanged;
			paddingChanged=false;
			return didChange;
		}
	}

	/**
	 * Returns <code>true</code> if the padding is set.
	 * 
	 * @return <code>true</code> if the padding is set
	 * 
	 * @see #getPadding()
	 * @see #setPadding(int[])
	 * @see #checkAndClearDidPaddingChange()
	 */
	public boolean isPadding()
	{
		synchronized (lock)
		{
			return padding != null;
		}
	}

	/**
	 * Return the current padding settings.
	 * 
	 * @return the current padding
	 * 
	 * @see #setPadding(int[])
	 * @see #isPadding()
	 * @see #checkAndClearDidPaddingChange()
	 */
	public int[] getPadding()
	{
		synchronized (lock)
		{
			return padding;
		}
	}

	/**
	 * Set the padding value.
	 * 
	 * @param padding The padding value to set.
	 * 
	 * @see #getPadding()
	 * @see #isPadding()
	 * @see #checkAndClearDidPaddingChange()
	 */
	public void setPadding(int[] padding)
	{
		synchronized (lock)
		{
			this.padding=padding;
			paddingChanged=true;
		}
	}

	/**
	 * Returns <code>true</code> if the <code>srcRect</code> settings have been configured.
	 * @return <code>true</code> if the <code>srcRect</code> settings have been configured
	 * 
	 * @see #getSrcRect()
	 * @see #setSrcRect(int[])
	 */
	public boolean isSrcRect()
	{
		synchronized (lock)
		{
			return srcRect != null;
		}
	}
	
	/**
	 * Returns the current <code>srcRect</code> configuration.
	 * @return the current <code>srcRect</code> configuration
	 * 
	 * @see #isSrcRect()
	 * @see #setSrcRect(int[])
	 */
	public int[] getSrcRect()
	{
		synchronized (lock)
		{
			return srcRect;
		}
	}

	/**
	 * Sets the <code>srcRect</code> configuration to use for the video.
	 * @param srcRect the source rectangle configuration
	 * 
	 * @see #isSrcRect()
	 * @see #getSrcRect()
	 */
	public void setSrcRect(int[] srcRect)
	{
		synchronized (lock)
		{
			this.srcRect=srcRect;
		}
	}
	
	/**
	 * Returns <code>true</code> if the <code>dstRect</code> settings have been configured.
	 * @return <code>true</code> if the <code>dstRect</code> settings have been configured
	 * 
	 * @see #getDstRect()
	 * @see #setDstRect(int[])
	 */
	public boolean isDstRect()
	{
		synchronized (lock)
		{
			return dstRect != null;
		}
	}

	/**
	 * Returns the currently configured <code>dstRect</code> setting.
	 * @return the currently configured <code>dstRect</code> setting
	 * 
	 * @see #isDstRect()
	 * @see #setDstRect(int[])
	 */
	public int[] getDstRect()
	{
		synchronized (lock)
		{
			return dstRect;
		}
	}
	
	/**
	 * Sets the <code>dstRect</code> configuration to use for the output video.
	 * @param dstRect the destination configuration
	 * 
	 * @see #isDstRect()
	 * @see #getDstRect()
	 */
	public void setDstRect(int[] dstRect)
	{
		synchronized (lock)
		{
			this.dstRect=dstRect;
			dstRectChanged=true;
		}
	}	
	
	/**
	 * Returns <code>true</code> if the <code>dstRect</code> settings were changed and clears the change flag.
	 * @return <code>true</code> if the <code>dstRect</code> settings were changed
	 * 
	 * @see #getDstRect()
	 * @see #setDstRect(int[])
	 * @see #isDstRect()
	 */
	public boolean checkAndClearDidDstRectChange()
	{
		synchronized (lock)
		{
			boolean didChange = dstRectChanged;
			dstRectChanged=false;
			return didChange;
		}
	}
	
	/**
	 * Returns <code>true</code> if the encoding parameters should be logged.
	 * @return <code>true</code> if the encoding parameters should be logged
	 * 
	 * @see #setLogEncodingParameters(boolean)
	 */
	public boolean isLogEncodingParameters()
	{
		return logEncodingParameters;
	}
	
	/**
	 * Sets whether the encoding parameters should be logged.
	 * @param logEncodingParameters <code>true</code> if the encoding parameters should be logged
	 * 
	 * @see #isLogEncodingParameters()
	 */
	public void setLogEncodingParameters(boolean logEncodingParameters)
	{
		this.logEncodingParameters = logEncodingParameters;
	}

	/**
	 * Adds an overlay image.
	 * 
	 * @param id a unique id for this overlay
	 * @param overlayFrame the overlay image
	 * 
	 * @see #getOverlayImages()
	 * @see #addOverlay(int, TranscoderVideoOverlayFrame)
	 * 
	 */
	@Override
	public void addOverlayImage(int id, com.lanteza.wms.transcoder.model.TranscoderVideoOverlayFrame overlayFrame)
	{
		synchronized (lock)
		{
			overlayImages.put(new Integer(id), overlayFrame);
		}
	}

	/**
	 * Returns a copy of the overlay images, or <code>null</code> if there are none.
	 * @return the map of the overlay images
	 * 
	 * @see #addOverlayImage(int, TranscoderVideoOverlayFrame)
	 * @see #addOverlay(int, TranscoderVideoOverlayFrame)
	 */
	@Override
	public Map<Integer, com.lanteza.wms.transcoder.model.TranscoderVideoOverlayFrame> getOverlayImages()
	{
		Map<Integer, com.lanteza.wms.transcoder.model.TranscoderVideoOverlayFrame> result = null;
		synchronized (lock)
		{
			if (overlayImages.size() > 0)
			{
				result = new HashMap<Integer, com.lanteza.wms.transcoder.model.TranscoderVideoOverlayFrame>();
				result.putAll(overlayImages);
			}
		}
		return result;
	}

	/**
	 * Queues an overlay image for the destination.
	 *
	 * @param id the unique id for the overlay
	 * @param overlayFrame the overlay image
	 * 
	 * @see #addOverlayImage(int, TranscoderVideoOverlayFrame)
	 */
	@Override
	public void addOverlay(int id, TranscoderVideoOverlayFrame overlayFrame)
	{
		synchronized (lock)
		{
			pendingOverlays.put(new Integer(id), overlayFrame);
		}
	}

	/**
	 * Queues the removal of an overlay image from the destination.
	 *
	 * @param id the unique ID for the overlay
	 * 
	 * @see #addOverlayImage(int, TranscoderVideoOverlayFrame)
	 * @see #addOverlay(int, TranscoderVideoOverlayFrame)
	 */
	@Override
	public void clearOverlay(int id)
	{
		synchronized (lock)
		{
			pendingOverlays.put(new Integer(id), null);
		}
	}

	/**
	 * Returns <code>true</code> if pending overlay changes are queued.
	 * 
	 * @return <code>true</code> if pending overlay changes are queued
	 * 
	 * @see #addOverlay(int, TranscoderVideoOverlayFrame)
	 * @see #clearOverlay(int)
	 */
	@Override
	public boolean isOverlayAvailable()
	{
		synchronized (lock)
		{
			return pendingOverlays.size() > 0;
		}
	}

	/**
	 * Returns the pending overlay images and clears the queue.
	 * @return overlay images
	 * 
	 * @see #isOverlayAvailable()
	 */
	@Override
	public Map<Integer, com.lanteza.wms.transcoder.model.TranscoderVideoOverlayFrame> getAndClearPendingOverlays()
	{
		Map<Integer, com.lanteza.wms.transcoder.model.TranscoderVideoOverlayFrame> overlays = new HashMap<Integer, com.lanteza.wms.transcoder.model.TranscoderVideoOverlayFrame>();
		synchronized (lock)
		{
			overlays.putAll(pendingOverlays);
			pendingOverlays.clear();
		}
		return overlays;
	}

	/**
	 * Queues a frame grab request.
	 * @param result the results handler
	 * 
	 * @see #grabFrame(ITranscoderFrameGrabResult, int, int)
	 */
	@Override
	public void grabFrame(ITranscoderFrameGrabResult result)
	{
		synchronized (lock)
		{
			pendingFrameGrabs.add(new TranscoderFrameGrabHolder(result));
		}
	}

	/**
	 * Queues a frame grab request with the given image width and height.
	 * 
	 * @param result the results handler
	 * @param width the width of the resized image
	 * @param height the height of the resized image
	 * 
	 * @see #grabFrame(ITranscoderFrameGrabResult)
	 */
	@Override
	public void grabFrame(ITranscoderFrameGrabResult result, int width, int height)
	{
		synchronized (lock)
		{
			pendingFrameGrabs.add(new TranscoderFrameGrabHolder(result, width, height));
		}
	}

	/**
	 * Returns <code>true</code> if frame grab requests are pending.
	 * 
	 * @return <code>true</code> if frame grab requests are pending
	 * 
	 * @see #getAndClearPendingFrameGrabs()
	 * @see #grabFrame(ITranscoderFrameGrabResult, int, int)
	 * @see #grabFrame(ITranscoderFrameGrabResult)
	 */
	public boolean isFrameGrabAvailable()
	{
		synchronized (lock)
		{
			return pendingFrameGrabs.size() > 0;
		}
	}

	/**
	 * Returns the pending frame grab requests and then clears them.
	 * 
	 * @return a list of the pending frame grab requests
	 */
	@Override
	public List<TranscoderFrameGrabHolder> getAndClearPendingFrameGrabs()
	{
		List<TranscoderFrameGrabHolder> frameGrabList = new ArrayList<TranscoderFrameGrabHolder>();
		synchronized (lock)
		{
			frameGrabList.addAll(pendingFrameGrabs);
			pendingFrameGrabs.clear();
		}
		return frameGrabList;
	}
	
	public long getFrameSizeIndex()
	{
		synchronized (lock)
		{
			return frameSizeIndex;
		}
	}
	
	public void setFrameSizeIndex(long frameSizeIndex)
	{
		synchronized (lock)
		{
			this.frameSizeIndex=frameSizeIndex;
		}
	}

	/**
	 * Returns <code>true</code> if CEA-608 captions should be copied from the source stream.
	 * 
	 * @return <code>true</code> if CEA-608 captions should be copied from the source stream
	 * 
	 * @see #setCopyCEA608CaptionsFromSourceStream(boolean)
	 */
	public boolean isCopyCEA608CaptionsFromSourceStream()
	{
		synchronized (lock)
		{
			return copyCEA608CaptionsFromSourceStream;
		}
	}

	/**
	 * Sets whether CEA-608 captions should be copied from the source stream to the destination stream.
	 * 
	 * @param copyCEA608CaptionsFromSourceStream <code>true</code>, if the source CEA-608 captions should be copied to the destination stream
	 * 
	 * @see #isCopyCEA608CaptionsFromSourceStream()
	 */
	public void setCopyCEA608CaptionsFromSourceStream(boolean copyCEA608CaptionsFromSourceStream)
	{
		synchronized (lock)
		{
			this.copyCEA608CaptionsFromSourceStream = copyCEA608CaptionsFromSourceStream;
		}
	}
}
