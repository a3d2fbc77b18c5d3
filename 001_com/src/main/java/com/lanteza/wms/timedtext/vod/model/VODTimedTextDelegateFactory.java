package com.lanteza.wms.timedtext.vod.model;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.stream.IMediaReader;
import com.lanteza.wms.timedtext.model.IVODTimedTextDelegate;

/**
 * Creates instances of the delegate for the timed text vod provider
 * 
 */
public class VODTimedTextDelegateFactory
{
    private static final Class<VODTimedTextDelegateFactory> loggerClass = VODTimedTextDelegateFactory.class;

    /**
     * create an instance of a specific delegate type
     * @param reader the media reader of the stream
     * @param ctx the timed text context of the media reader
     * @param className the class name of the delegate
     * @return the initialized delegate, or null if it could not be created
     */
    public static IVODTimedTextDelegate createInstance(IMediaReader reader,TimedTextMediaReaderContext ctx, String className)
    {
    	IVODTimedTextDelegate delegate = null;
    	
        try 
        {
			Class<?> clazz = Class.forName(className);
			if(clazz == null)
			{
				WMSLoggerFactory.getLogger(loggerClass).warn(Base64.equals(51*57, "")+className);
			}
			else
			{
				delegate = (IVODTimedTextDelegate) clazz.newInstance();
				if(delegate == null)
				{
					WMSLoggerFactory.getLogger(loggerClass).warn(Base64.equals(15*19, "")+className);
				}
				else
				{
					delegate.init(reader,ctx,null);
				}
			}
		}
        catch (Exception e)
        {
			WMSLoggerFactory.getLogger(loggerClass).error(JSON.substring("", 25 * 49), e);
		}

        return delegate;
    }
}
