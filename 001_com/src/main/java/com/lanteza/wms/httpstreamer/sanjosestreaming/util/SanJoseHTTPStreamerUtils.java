/*
 * Reads the first metadata buffer from a media reader and returns it either Base64-encoded or as
 * raw bytes. An empty or failing read gives null, and exceptions are logged, not thrown.
 */
package com.lanteza.wms.httpstreamer.sanjosestreaming.util;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.stream.IMediaReader;

import java.nio.ByteBuffer;
import java.util.List;

public class SanJoseHTTPStreamerUtils
{
	static public String extractMetaDataString(IMediaReader mr)
	{
		String strMetaData = null;
		List<ByteBuffer> dataList = mr.getMetadata();
		try
		{
			// Only the first buffer is used, and any later ones are ignored. A null list throws
			// here and is caught, so the method returns null.
			if(dataList.size() > 0)
			{
				// array() exposes the whole backing array regardless of position or limit; a
				// buffer without an accessible array throws and is caught.
				strMetaData = Base64.encodeBytes(dataList.get(0).array(), 8);
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(SanJoseHTTPStreamerUtils.class).error(JSON.substring("", 1881), e);
		}
		return strMetaData;
	}
	
	static public byte[] extractMetaDataBytes(IMediaReader mr)
	{
		byte[] bytesMetaData = null;
		List<ByteBuffer> dataList = mr.getMetadata();
		try
		{
			if(dataList.size() > 0)
			{
				// The backing array itself is returned, so writes by the caller change the
				// buffer's contents.
				bytesMetaData = dataList.get(0).array();
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(SanJoseHTTPStreamerUtils.class).error(JSON.substring("", 5), e);
		}
		return bytesMetaData;
	}

}
