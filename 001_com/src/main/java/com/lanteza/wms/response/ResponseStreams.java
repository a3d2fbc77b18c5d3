/*
 * Collects streams for one client, in insertion order and without duplicates. output drains the
 * set under its lock and then, outside the lock, asks each stream's player to write to the given
 * output. Streams added while output runs wait for the next call.
 */
package com.lanteza.wms.response;

import com.lanteza.util.IFasterByteArrayOutputStream;
import com.lanteza.wms.client.Client;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.IMediaStreamPlay;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The streams whose players have media due for a client; output() lets each write it.
 */
public class ResponseStreams
{
	private Set<IMediaStream> streams = new LinkedHashSet<IMediaStream>();

	public void addStreamResponse(IMediaStream stream)
	{
		synchronized (streams)
		{
			streams.add(stream);
		}
	}

	public boolean isPending()
	{
		synchronized (streams)
		{
			return streams.size() > 0;
		}
	}

	/**
	 * packetCounts holds bytes and counts of audio [0,1], video [2,3], data [4,5] and dropped [6,7]
	 * packets.
	 */
	public int output(IFasterByteArrayOutputStream out, Client client)
	{
		List<IMediaStream> list = null;
		synchronized (streams)
		{
			// Copy and clear in one locked step, so adds during playback are not lost and the lock
			// is not held while players write.
			list = new ArrayList<IMediaStream>(streams);
			streams.clear();
		}

		int writeCount = 0;
		for (IMediaStream stream : list)
		{
			try
			{
				IMediaStreamPlay player = stream.getPlayer();
				if (player == null)
					continue;
				long[] packetCounts = new long[8];
				int bytes = player.play(out, client.getRespAMFAudioObj(stream), client.getRespAMFVideoObj(stream), client.getRespAMFDataObj(stream), packetCounts);
				writeCount += bytes;
				// Packets sent are the audio, video and data counts at indexes 1, 3 and 5; losses
				// are recorded only when some packets were dropped.
				client.incrementMediaOutBytes(bytes, packetCounts[1] + packetCounts[3] + packetCounts[5]);
				if (packetCounts[7] > 0)
					client.incrementMediaLossBytes(packetCounts[6], packetCounts[7]);
			}
			catch (Exception e)
			{
				// A failing stream is logged and skipped, and its bytes are not added to the
				// total.
				WMSLoggerFactory.getLogger(ResponseStreams.class).error("ResponseStreams.output: ", e);
			}
		}
		return writeCount;
	}
}
