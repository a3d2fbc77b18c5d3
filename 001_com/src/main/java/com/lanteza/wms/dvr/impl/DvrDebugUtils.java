/*
 * Writes a chunk's durations and its video, audio and data packet holders to a logger at the given
 * level. Each group holder is followed by one line per member.
 */
package com.lanteza.wms.dvr.impl;

import com.lanteza.wms.dvr.DvrPacketHolder;
import com.lanteza.wms.logging.WMSLogger;

import org.apache.log4j.Level;

/**
 * Logs the packet holders of chunks, one line per holder and member.
 */
public class DvrDebugUtils
{
	/**
	 * Logs one summary line with all three durations, then each channel's holder with its own
	 * prefix.
	 */
	public static void logChunk(WMSLogger logger, Level level, String prefix, int vDuration, DvrPacketHolder vPackets, int aDuration, DvrPacketHolder aPackets, int dDuration, DvrPacketHolder dPackets)
	{
		logger.log(level, String.format("%s chunk: video duration:%d audio duration:%d data duration:%d", prefix, vDuration, aDuration, dDuration));
		logPacketHolder(logger, level, prefix + " video:", vPackets);
		logPacketHolder(logger, level, prefix + " audio:", aPackets);
		logPacketHolder(logger, level, prefix + " data:", dPackets);
	}

	public static void logPacketHolder(WMSLogger logger, Level level, String prefix, DvrPacketHolder holder)
	{
		// A null holder logs nothing, so chunks without a channel are allowed.
		if (holder == null)
			return;
		logger.log(level, prefix + " " + holder);
		// Group holders are expanded one level; each member line is indented under its group.
		if (holder.isGroup())
		{
			for (DvrPacketHolder member : holder.getHolders())
				logger.log(level, prefix + "   " + member);
		}
	}
}
