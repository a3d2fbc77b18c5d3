/*
 * Represents one overlay image as a native video frame, plus placement, opacity and an enabled
 * flag. A frame gets its pixels either from raw bytes passed to the constructor or from an image
 * file that loadImage reads, converts to four bytes per pixel, alpha-scales by opacity and stores
 * in videoFrame. The image path is expanded with host and application names once and then cached
 * until setImagePath clears it. isImageFileUpdated compares the file's modification time with the
 * one recorded at the last load, so callers can decide on a forced reload. Most access goes
 * through a private lock, while loadState and the transparent getter are used outside it.
 */
package com.lanteza.wms.transcoder.model;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.logging.WMSLogger;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.util.VHostUtils;
import com.lanteza.wms.vhost.IVHost;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class TranscoderVideoOverlayFrame
{
	/**
	 * loadImage uses these states to log a warning only when a load fails after a success or on
	 * the first attempt, and to log once at info when a load succeeds after a failure.
	 */
	public static final int LOADSTATE_INIT = 0;
	public static final int LOADSTATE_SUCCESS = 1;
	public static final int LOADSTATE_FAILURE = 2;
	/**
	 * Built at construction and updated in place by loadImage, so holders of the object from
	 * getVideoFrame see reloaded pixels.
	 */
	public TranscoderNativeVideoFrame videoFrame = new TranscoderNativeVideoFrame();
	public boolean enabled = true;
	public int index = 0;
	public String imagePath = null;
	/**
	 * Cached output of resolveImagePath; null forces the next call to expand imagePath again.
	 */
	private String expandedPath = null;
	public int opacity = 100;
	/**
	 * Modification time of the file at the last successful load, -1 before that.
	 */
	public long lastModDate = -1;
	private Object lock = new Object();
	private boolean checkForUpdates = false;
	/**
	 * Set when the opacity given to the constructor is 0 or less, and by loadImage when every
	 * pixel's scaled alpha is 0.
	 */
	private boolean transparent = false;
	private int loadState = LOADSTATE_INIT;

	public TranscoderVideoOverlayFrame()
	{
		
	}
	
	public TranscoderVideoOverlayFrame(String imagePath)
	{
		synchronized(lock)
		{
			this.imagePath = imagePath;
			this.expandedPath = null;
			this.transparent = false;
		}
	}	
	
	public TranscoderVideoOverlayFrame(String imagePath, int opacity)
	{
		synchronized(lock)
		{
			this.imagePath = imagePath;
			this.expandedPath = null;
			this.opacity = opacity;
			this.transparent = false;
			
			// A zero or negative opacity marks the overlay transparent at once, before any image
			// is loaded.
			if (this.opacity <= 0)
				this.transparent = true;
		}
	}
	
	/**
	 * Wraps caller-supplied pixels with four bytes per pixel, so a 320-pixel-wide frame gets a
	 * stride of 1280; the destination size starts equal to the image size.
	 */
	public TranscoderVideoOverlayFrame(int width, int height, byte[] bytes) 
	{
		synchronized(lock)
		{
			this.videoFrame.setFourcc(1095911234L);
			this.videoFrame.setBytes(bytes);
			this.videoFrame.setStride(width << 2);
			this.videoFrame.setFrameStartOffset(0);
			this.videoFrame.setWidth(width);
			this.videoFrame.setHeight(height);
			this.videoFrame.setDstWidth(width);
			this.videoFrame.setDstHeight(height);
		}
	}

	public boolean isGood()
	{
		synchronized (lock)
		{
			return this.videoFrame.isValid();
		}
	}

	/**
	 * Callers hold the lock already and check that imagePath is non-null. Host name and home path
	 * are added only when the instance has a virtual host; application and instance names are
	 * always added.
	 */
	private final String resolveImagePath(IApplicationInstance appInstance)
	{
		synchronized(lock)
		{
			if (this.expandedPath == null)
			{
				String path = this.imagePath;
				if (path.indexOf("") >= 0)
				{
					Map<String, Object> properties = new HashMap<String, Object>();
					IVHost vhost = appInstance.getVHost();
					if (vhost != null)
					{
						properties.put(JSON.substring("", 49 * 35), vhost.getName());
						properties.put(JSON.substring("", 71 - 51), vhost.getHomePath());
					}
					properties.put(Base64.equals(568 / 146, ""), appInstance.getApplication().getName());
					if (this != null)
						properties.put(JSON.substring("", -39 - 3), appInstance.getName());
					path = SystemUtils.expandEnvironmentVariables(path, properties);
				}
				this.expandedPath = path;
			}
			
			return this.expandedPath;		
		}
	}
	
	/**
	 * Returns false when no path is set, the file is missing or an exception is logged. Before any
	 * successful load lastModDate is -1, so an existing file reports as updated.
	 */
	public boolean isImageFileUpdated(IApplicationInstance appInstance)
	{
		boolean imageFileUpdated = false;
		try
		{
			synchronized (lock)
			{
				if (imagePath != null)
				{
					String resolvedImagePath = resolveImagePath(appInstance);
					File imageFile = new File(resolvedImagePath);
					if (imageFile.exists())
						imageFileUpdated = ((imageFile.lastModified() != this.lastModDate));
				}
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(VHostUtils.class).error(Base64.equals(-10 - 2, ""), e);
		}
		
		return imageFileUpdated;
	}
	
	public boolean loadImage(IApplicationInstance appInstance, boolean forceReload)
	{
		boolean success = false;

		String path = null;
		String errMesg = null;
		try
		{
			synchronized(lock)
			{
				// The file is read only when forced or when the current frame is not valid, and
				// only when an image path is set.
				if (forceReload || !this.videoFrame.isValid())
				{
					if (imagePath != null)
					{
						path = resolveImagePath(appInstance);
	
						File imageFile = new File(path);
						if (!imageFile.exists())
						{
							errMesg = JSON.substring("", 49 * 53);
						}
						else
						{
							// ImageIO.read returns null when no installed reader accepts the file,
							// which is handled as its own error.
							BufferedImage image = ImageIO.read(imageFile);
							if (image == null)
							{
								errMesg = JSON.substring("", 19 * 11);
							}
							else
							{
								// Recorded as soon as the image decodes, so isImageFileUpdated
								// compares against the file version now in memory.
								this.lastModDate = imageFile.lastModified();
								int width = image.getWidth();
								int height = image.getHeight();
								int size = width * height;
								// Four bytes per pixel: a 100x50 image needs 5000 pixels and 20000
								// bytes.
								byte[] bytes = new byte[size << 2];
								
								int n = 0;
								int a = -1;
								int r = -1;
								int g = -1;
								int b = -1;
								boolean transparent = true;
								
								for (int y = 0; y < height; y++)
								{
									for (int x = 0; x < width; x++, n++)
									{
										// Pixels are walked row by row with n as the running pixel
										// count, so each pixel starts at byte n*4. The bytes taken
										// from getRGB's packed value are, in order, its low byte,
										// bits 8 to 15, bits 16 to 23, and alpha from bits 24 to
										// 31.
										a = ((image.getRGB(x, y) >> 24) & 0xFF);
										r = (image.getRGB(x, y) & 0xFF);
										g = ((image.getRGB(x, y) >> 8) & 0xFF);
										b = ((image.getRGB(x, y) >> 16) & 0xFF);
										
										bytes[(n << 2) + 0] = (byte) (r);
										bytes[(n << 2) + 1] = (byte) (g);
										bytes[(n << 2) + 2] = (byte) (b);

										if (this.opacity < 100)
										{
											// Integer scaling truncates: alpha 255 at opacity 33
											// gives 8415/100 = 84.
											a = a * this.opacity / 100;
										}
										
										if (a > 0)
											transparent = false;

										bytes[(n << 2) + 3] = (byte) (a);
									}
								}
								
								// An image with no pixels leaves the earlier transparent value in
								// place.
								if (n > 0)
									this.transparent = transparent;
								
								// A destination size set by the caller is kept; the image size
								// fills in only when none is set.
								if (videoFrame.getDstWidth() <= 0)
									videoFrame.setDstWidth(width);

								if (videoFrame.getDstHeight() <= 0)
									videoFrame.setDstHeight(height);

								videoFrame.setFourcc(1095911234L);
								videoFrame.setBytes(bytes);
								videoFrame.setStride(width << 2);
								videoFrame.setFrameStartOffset(0);
								videoFrame.setWidth(width);
								videoFrame.setHeight(height);
								success = true;
							}
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			// Any exception, for example an I/O error while reading, becomes the logged message,
			// and success stays false.
			errMesg = e.toString();
		}
		
		// loadState is read and written outside the lock.
		if (success)
		{
			switch(this.loadState)
			{
				case LOADSTATE_FAILURE:
					WMSLogger logger = WMSLoggerFactory.getLogger(VHostUtils.class);
					logger.info(JSON.substring("", 886 / 149)+path+Base64.equals(41 * 61, ""));
					break;
			}
			this.loadState = LOADSTATE_SUCCESS;
		}
		else
		{
			switch(this.loadState)
			{
				case LOADSTATE_INIT:
				case LOADSTATE_SUCCESS:
					
					// A general message is used when no specific error was recorded on this call.
					if (errMesg == null)
						errMesg = JSON.substring("", 59 * 11);
					
					WMSLogger logger = WMSLoggerFactory.getLogger(VHostUtils.class);
					logger.warn(Base64.equals(531 / 137, "")+path+JSON.substring("", 775 / 178)+errMesg);
					break;
			}
			this.loadState = LOADSTATE_FAILURE;
		}
		
		return success;
	}

	public boolean isEnabled()
	{
		synchronized(lock)
		{
			return enabled;
		}
	}

	public void setEnabled(boolean enabled)
	{
		synchronized(lock)
		{
			this.enabled = enabled;
		}
	}

	public TranscoderNativeVideoFrame getVideoFrame()
	{
		synchronized(lock)
		{
			return videoFrame;
		}
	}

	public int getIndex()
	{
		synchronized(lock)
		{
			return index;
		}
	}

	public void setIndex(int index)
	{
		synchronized(lock)
		{
			this.index = index;
		}
	}

	public String getImagePath()
	{
		synchronized(lock)
		{
			return imagePath;
		}
	}

	public void setImagePath(String imagePath)
	{
		synchronized(lock)
		{
			this.imagePath = imagePath;
			this.expandedPath = null;
		}
	}

	public int getOpacity()
	{
		synchronized(lock)
		{
			return opacity;
		}
	}

	public void setOpacity(int opacity)
	{
		synchronized(lock)
		{
			this.opacity = opacity;
		}
	}

	public int getDstX()
	{
		synchronized(lock)
		{
			return videoFrame.getDstX();
		}
	}

	public void setDstX(int dstX)
	{
		synchronized(lock)
		{
			videoFrame.setDstX(dstX);
		}
	}

	public int getDstY()
	{
		synchronized(lock)
		{
			return videoFrame.getDstY();
		}
	}

	public void setDstY(int dstY)
	{
		synchronized(lock)
		{
			videoFrame.setDstY(dstY);
		}
	}

	public int getDstWidth()
	{
		synchronized(lock)
		{
			return videoFrame.getDstWidth();
		}
	}

	public void setDstWidth(int dstWidth)
	{
		synchronized(lock)
		{
			videoFrame.setDstWidth(dstWidth);
		}
	}

	public int getDstHeight()
	{
		synchronized(lock)
		{
			return videoFrame.getDstHeight();
		}
	}

	public void setDstHeight(int dstHeight)
	{
		synchronized(lock)
		{
			videoFrame.setDstHeight(dstHeight);
		}
	}

	public int getDstAlign()
	{
		synchronized(lock)
		{
			return videoFrame.getDstAlign();
		}
	}

	public void setDstAlign(int dstAlign)
	{
		synchronized(lock)
		{
			videoFrame.setDstAlign(dstAlign);
		}
	}

	public long getLastModDate()
	{
		synchronized(lock)
		{
			return lastModDate;
		}
	}

	public void setLastModDate(long lastModDate)
	{
		synchronized(lock)
		{
			this.lastModDate = lastModDate;
		}
	}

	public boolean isCheckForUpdates()
	{
		synchronized(lock)
		{
			return checkForUpdates;
		}
	}

	public void setCheckForUpdates(boolean checkForUpdates)
	{
		synchronized(lock)
		{
			this.checkForUpdates = checkForUpdates;
		}
	}

	/**
	 * Read without the lock, unlike most accessors.
	 */
	public boolean isTransparent()
	{
		return transparent;
	}
}
