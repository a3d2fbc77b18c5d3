package com.lanteza.wms.transcoder.model;

import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.util.VHostUtils;

public class TranscoderFrameGrabRunner implements Runnable
{
	private TranscoderFrameGrabHolder holder = null;
	private TranscoderNativeVideoFrame frame = null;
	
	
	/**
	 * instantiates a TranscoderFrameGrabRunner object
	 * 
	 * @param holder
	 * the TranscoderFrameGrabHolder to run code for
	 * 
	 * @param frame
	 * the TranscoderNativeVideoFrame containing data to deliver to holder
	 * 
	 */
	public TranscoderFrameGrabRunner(TranscoderFrameGrabHolder holder, TranscoderNativeVideoFrame frame)
	{
		this.holder = holder;
		this.frame = frame;
	}
	

	/**
	 * delivers the frame to the grab result of this holder
	 * 
	 */
	@Override
	public void run()
	{
		if (frame == null || holder.grabResult == null)
			return;
		
		try
		{
			holder.grabResult.onGrabFrame(frame);
		}
		catch ( Exception ex )
		{
			WMSLoggerFactory.getLogger(VHostUtils.class).error(JSON.substring("", 119+28), ex);
		}
	}

}
