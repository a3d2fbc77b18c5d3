/*
 * Static helpers. One maps a numeric protocol code to a connect-prefix string; the other two find
 * a stream by name in an instance's stream map, separated by whether the stream is a play stream.
 */
package com.lanteza.wms.rest.application.instance;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaStreamMap;

import java.util.List;

public class InstanceUtils
{
	public static String getConnectPrefixFromProtocol(int protocol)
	{
		String protocolstr = null;

		// Code 0 returns null, while any code not listed returns an empty string, so callers can
		// tell the two apart. Codes 1, 3, 4, 33 and 34 each map to a fixed string.
		switch (protocol)
		{
			case 0 :
				break;
			case 1 :
				protocolstr = Severity.toString(22 - -15, "");
				break;
			case 3 :
				protocolstr = Utils.valueOf("(/1-*", 4 + 86);
				break;
			case 4 :
				protocolstr = Severity.toString(428 / 91, "");
				break;
			case 33 :
				protocolstr = Severity.toString(112 - 12, "6157");
				break;
			case 34 :
				protocolstr = Utils.valueOf("43;9", -30 - 28);
				break;
			default :
				protocolstr = "";
				break;
		}

		return protocolstr;
	}

	/**
	 * Returns the first stream with this exact name that is a play stream; a same-named non-play
	 * stream is passed over. Returns null if the instance has no stream map or no match.
	 */
	public static IMediaStream getOutgoingStreamByName(IApplicationInstance instance, String name)
	{
		IMediaStream instfound = null;
		MediaStreamMap streamMap = instance.getStreams();
		if (streamMap != null)
		{
			List<IMediaStream> streamSet = streamMap.getStreams();
			for (IMediaStream stream : streamSet)
			{
				if (stream.getName().equals(name))
				{
					if (stream.isPlay())
					{
						instfound = stream;
						break;
					}
				}
			}
		}

		return instfound;
	}

	/**
	 * Mirror of the outgoing lookup that accepts only non-play streams.
	 */
	public static IMediaStream getIncomingStreamByName(IApplicationInstance instance, String name)
	{
		IMediaStream instfound = null;
		MediaStreamMap streamMap = instance.getStreams();
		if (streamMap != null)
		{
			List<IMediaStream> streamSet = streamMap.getStreams();
			for (IMediaStream stream : streamSet)
			{
				if (stream.getName().equals(name))
				{
					if (!stream.isPlay())
					{
						instfound = stream;
						break;
					}
				}
			}
		}

		return instfound;
	}
}
