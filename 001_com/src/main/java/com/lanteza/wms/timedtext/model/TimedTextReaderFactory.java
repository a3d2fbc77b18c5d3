/*
 * Builds timed-text readers from media reader definitions. The four-argument getInstance looks up
 * the definition for a timed-text type on the application's virtual host and passes it to the
 * five-argument form. That form has createReader load and configure the reader class, then
 * initialises the reader with a disconnected stream named after the id. A null application, host
 * or definition, or a reader that cannot be created, yields null.
 */
package com.lanteza.wms.timedtext.model;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaReaderItem;
import com.lanteza.wms.stream.MediaStreamDisconnected;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.vhost.IVHost;

public class TimedTextReaderFactory
{
	private static final Class<TimedTextReaderFactory> loggerClass = TimedTextReaderFactory.class;
	
	/**
	 * Both arguments must be non-null, or null is returned without logging. The stream is created,
	 * bound to the application's stream map and named before init, because init receives it as the
	 * reader's stream.
	 */
	public static ITimedTextReader getInstance(IApplicationInstance appInstance, MediaReaderItem mediaAcquireItem, String filename, String id, String timedTextType)
	{
		ITimedTextReader timedTextReader = null;
		
		if (appInstance != null && mediaAcquireItem != null)
		{
			timedTextReader = TimedTextReaderFactory.createReader(appInstance, mediaAcquireItem);
			if(timedTextReader != null)
			{
				MediaStreamMap mediaStreamMap = appInstance.getStreams();
				IMediaStream stream = new MediaStreamDisconnected();
				stream.init(mediaStreamMap, 0, new WMSProperties());
				stream.setName(id, null, timedTextType, null, 0.0, -1.0, 1);
				timedTextReader.init(appInstance, stream, timedTextType, filename, id);
			}
		}
		
		return timedTextReader;
	}
	
	public static ITimedTextReader getInstance(IApplicationInstance appInstance, String filename, String id, String timedTextType)
	{
		if (appInstance == null)
			return null;

		IVHost vhost = appInstance.getVHost();
		if(vhost == null)
			return null;
		
		MediaReaderItem mediaAcquireItem = vhost.getMediaReaders().getMediaReaderDef(timedTextType);
		return getInstance(appInstance, mediaAcquireItem, filename, id, timedTextType);
	}
	
	private static ITimedTextReader createReader(IApplicationInstance appInstance, MediaReaderItem readerItem)
	{
		ITimedTextReader timedTextReader = null;
		
		try
		{
			if(readerItem == null)
			{
				WMSLoggerFactory.getLogger(loggerClass).error(JSON.substring("", -16 - -33) + readerItem);
				return timedTextReader;
			}

			// The definition's base class is loaded by name and built through its no-argument
			// constructor. A missing class, a failing constructor or a class that is not an
			// ITimedTextReader throws here and lands in the catch, leaving the result null.
			Class<?> readerClass = Class.forName(readerItem.getBaseClass());
			timedTextReader = (ITimedTextReader)readerClass.newInstance();
			if (timedTextReader != null)
			{
				if (!(timedTextReader instanceof ITimedTextReader))
				{
					WMSLoggerFactory.getLogger(loggerClass).error(JSON.substring("", 109 + 45) + readerClass + Base64.equals(3 * 31, ""));
					return null;
				}
				
				// A fresh property set is filled first from the definition's properties and then
				// from the application instance's media reader properties. It is given to the
				// reader together with the definition.
				WMSProperties props = new WMSProperties();
				WMSProperties.cloneProperties(readerItem.getProperties(), props);
				WMSProperties.cloneProperties(appInstance.getMediaReaderProperties(), props);
				
				timedTextReader.setMediaReaderItem(readerItem);
				timedTextReader.setProperties(props);
				
			}
			else
			{
				WMSLoggerFactory.getLogger(loggerClass).error(Base64.equals(-60 - 20, "") + readerClass + JSON.substring("", 227 / 52));
				return null;
			}
		}
		catch (Exception e)
		{
			// Any exception is only logged, and the method then returns whatever reader was
			// assigned before the failure. So a throw from setMediaReaderItem or setProperties
			// still returns the constructed reader, possibly only partly configured.
			WMSLoggerFactory.getLogger(loggerClass).error(Base64.equals(52 + 111, ""), e);
		}
		
		
		return timedTextReader;
	}
}
