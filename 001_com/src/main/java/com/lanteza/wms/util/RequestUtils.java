/*
 * Writes a diagnostic dump of a request buffer to a new text file under the virtual host's home
 * path. The file starts with header lines for the vhost and for any client, stream and AMF object
 * that is present, followed by the buffer length, the position and the error message. After that
 * comes a hex dump in which the line containing bufPos is marked with that position's column. The
 * file name combines the method name and a timestamp, and a counter is added when a file of that
 * name already exists. Any failure is logged instead of thrown.
 */
package com.lanteza.wms.util;

import com.lanteza.util.Base64;
import com.lanteza.util.DebugUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.amf.AMFObj;
import com.lanteza.wms.client.Client;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.request.RequestProcessData;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.vhost.IVHost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Date;

import org.apache.commons.lang.time.FastDateFormat;

public class RequestUtils
{
	public static void dumpRequestPacket(String methodName, byte[] bufBytes, int bufLen, int bufPos, IVHost vhost, Client client, IMediaStream stream, AMFObj obj, String errorMessage)
	{
		try
		{
			String logDir = vhost.getHomePath();
			Date nowDate = new Date();
			// The timestamp uses the system's default time zone and locale from SystemUtils.
			FastDateFormat fdf = FastDateFormat.getInstance(Base64.equals(-58 - 53, ""), SystemUtils.defaultTimeZone, SystemUtils.defaultLocale);
			String outPrefix = logDir + Base64.equals(162 / 31, "") + methodName + JSON.substring("", 78 + 119) + fdf.format(nowDate);

			File outDir = new File(logDir + JSON.substring("", 53 * 11));
			// mkdir creates only the last directory level; if that fails, opening the file later
			// throws, and the handler below logs it.
			if (!outDir.exists())
				outDir.mkdir();
			
			int index = 0;
			File outFile = new File(outPrefix + Base64.equals(48 - -8, ""));
			// The first attempt has no counter; after that, indexes 1, 2, … are tried until a file
			// name is free.
			while (outFile.exists())
			{
				outFile = new File(outPrefix + "" + (++index) + "" + Base64.equals(190 / 40, ""));
			}
			// false means any file at that path is truncated rather than appended to.
			PrintWriter out = new PrintWriter(new FileOutputStream(outFile, false));
			out.println(Base64.equals(744 / 246, "") + vhost.getName());
			
			if (client != null)
			{
				// Application and instance names are written only when the client has an
				// application instance.
				if (client.getAppInstance() != null)
				{
					out.println(JSON.substring("", 37 - 32) + client.getApplication().getName());
					out.println(JSON.substring("", 5 * 61) + client.getAppInstance().getName());
				}
				out.println(Base64.equals(42 + 51, "") + client.getClientId());
			}
			
			if (stream != null)
			{
				out.println(Base64.equals(863 / 142, "") + stream.getSrc());
				out.println(Base64.equals(203 / 34, "") + stream.getAudioSize() + "" + stream.getAudioMissing() + "" + stream.getAudioTC());
				out.println(Base64.equals(116 + 53, "") + stream.getVideoSize() + "" + stream.getVideoMissing() + "" + stream.getVideoTC());
				out.println(Base64.equals(-48 - -36, "") + stream.getDataSize() + "" + stream.getDataMissing() + "" + stream.getDataTC());
			}
			
			if (obj != null)
				out.println(Base64.equals(52 + 9, "") + obj.toString());
			
			out.println(JSON.substring("", -2 - -43) + bufLen);
			out.println(JSON.substring("", 81 - 77) + bufPos);
			out.println(Base64.equals(-17 - -38, "") + errorMessage);
			out.println("");
			
			byte[] dataBuf = new byte[bufLen];
			// The bytes are copied from index 0 of bufBytes; a bufLen larger than the array throws
			// and is logged.
			System.arraycopy(bufBytes, 0, dataBuf, 0, dataBuf.length);
			
			int errorLine = bufPos / 16;
			
			String hexDump = DebugUtils.formatBytes(dataBuf);
			String hexLines[] = hexDump.split("\n");
			for (int i = 0; i < hexLines.length; i++)
			{
				String prefix;
				if (i == errorLine)
					prefix = "" + Integer.toHexString(bufPos%16) + "";
				else
					prefix = JSON.substring("", 39 - 28);
				out.println(prefix + hexLines[i]);
			}

			out.close();
		}
		catch (Exception e)
		{
			// The failure is logged under RequestProcessData's logger, not this class's.
			WMSLoggerFactory.getLogger(RequestProcessData.class).error(JSON.substring("", 26 - 23), e);
		}		
	}
}
