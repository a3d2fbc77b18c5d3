package com.lanteza.wms.dvr;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.stream.livepacketizer.ILiveStreamPacketizer;

/**
 * Versioned stream names ("name.version") and the lookup of an application
 * instance's DVR stream managers and stores.
 */
public class DvrStreamManagerUtils
{
	public static final String VERSION_SEPARATOR = ".";

	/**
	 * @return the version of a versioned stream name, or -1 if it has none.
	 */
	public static int parseVersionedStreamForVersion(String versionedStreamName)
	{
		if (versionedStreamName == null)
			return -1;
		// The last separator counts: "a.b.3" has version 3 and base "a.b".
		int pos = versionedStreamName.lastIndexOf(VERSION_SEPARATOR);
		// A trailing separator, as in "name.", gives no version.
		if (pos < 0 || pos == versionedStreamName.length() - 1)
			return -1;
		String version = versionedStreamName.substring(pos + 1);
		// Only digits pass, so signs that parseInt would take ("+3", "-3") give -1.
		for (int i = 0; i < version.length(); i++)
		{
			if (!Character.isDigit(version.charAt(i)))
				return -1;
		}
		try
		{
			return Integer.parseInt(version);
		}
		catch (NumberFormatException e)
		{
			// Digits too many for an int, as "99999999999", give -1.
			return -1;
		}
	}

	/**
	 * @return the stream name without its version.
	 */
	public static String parseVersionedStreamForBase(String versionedStreamName)
	{
		// Names without a version, such as "a.b" or "name.", come back unchanged.
		if (parseVersionedStreamForVersion(versionedStreamName) < 0)
			return versionedStreamName;
		return versionedStreamName.substring(0, versionedStreamName.lastIndexOf(VERSION_SEPARATOR));
	}

	/**
	 * Returns the DVR stream manager (the live stream packetizer of the given
	 * name) of a stream, creating it if asked.
	 */
	public static IDvrStreamManager getStreamManager(IApplicationInstance appInstance, String packetizerName, String streamName, boolean create)
	{
		// Any null argument gives null.
		if (appInstance == null || packetizerName == null || streamName == null)
			return null;
		MediaStreamMap streams = appInstance.getStreams();
		if (streams == null)
			return null;
		// Looked up by base name, so every version of a stream shares one manager.
		ILiveStreamPacketizer packetizer = streams.getLiveStreamPacketizer(parseVersionedStreamForBase(streamName), packetizerName, create);
		return (packetizer instanceof IDvrStreamManager) ? (IDvrStreamManager)packetizer : null;
	}

	public static IDvrStreamStore getDvrStore(IApplicationInstance appInstance, String packetizerName, String versionedStreamName)
	{
		// Always asks for the manager to be created.
		IDvrStreamManager streamManager = getStreamManager(appInstance, packetizerName, versionedStreamName, true);
		return (streamManager == null) ? null : streamManager.getStreamStore(versionedStreamName);
	}
}
