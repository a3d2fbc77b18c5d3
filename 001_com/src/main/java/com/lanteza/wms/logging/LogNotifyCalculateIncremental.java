/*
 * Turns the cumulative byte counts and durations held in WMSLoggerFactory global values into
 * increments since the previous event. Clients and streams are tracked separately, each in a map
 * keyed by application, client and stream. Each call first removes five global values, then, for
 * either of two event kinds, reads the current totals and compares them with the stored ones. It
 * publishes the differences as new global values. The first event for a key publishes zeros, and
 * one format value drops the key afterwards. Any exception, such as a missing total failing to
 * unbox, is swallowed, so that event gets no increments.
 */
package com.lanteza.wms.logging;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.stream.IMediaStream;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Level;

public class LogNotifyCalculateIncremental implements ILogNotify
{
	public static final String FD_cs_bytes_inc = "";
	public static final String FD_sc_bytes_inc = "";
	public static final String FD_cs_stream_bytes_inc = "";
	public static final String FD_sc_stream_bytes_inc = "";
	public static final String FD_x_duration_inc = "";

	/**
	 * Internal class that holds the last bytes and duration values seen for a client.
	 *
	 */
	class ClientLogInfo
	{
		/**
		 * Seeded with the totals from the first event for a client, which reports zero increments.
		 */
		long csBytes = 0;
		long scBytes = 0;
		double duration = 0.0;
		
		public ClientLogInfo(long csBytes,long scBytes,double duration)
		{
			this.csBytes = csBytes;
			this.scBytes = scBytes;
			this.duration = duration;
		}
		
		public long setCSBytes(long csBytes)
		{
			// Returns the growth since the last call and stores the new total. A drop, such as a
			// counter reset, gives 0: last 5000, new 1200 returns 0, and the next increment is
			// measured from 1200.
			long incBytes = csBytes - this.csBytes;
			this.csBytes = csBytes;
			if (incBytes < 0) // negative number?
				incBytes = 0;
			return incBytes;
		}

		public long setSCBytes(long scBytes)
		{
			long incBytes = scBytes - this.scBytes;
			this.scBytes = scBytes;
			if (incBytes < 0) // negative number?
				incBytes = 0;
			return incBytes;
		}

		public double setDuration(double duration)
		{
			// Last 12.3456 and new 15.0 give 2.6544, which becomes round(2654.4) = 2654, divided
			// by 1000 = 2.654. A negative difference becomes 0.0.
			double incDuration = duration - this.duration;
			this.duration = duration;
			if (incDuration < 0) // negative number?
				incDuration = 0.0;
			return Math.round(incDuration*1000.0)/1000.0;	// round to 3 decimal places
		}
	}

	/**
	 * Internal class that holds the last bytes and duration values seen for a stream.
	 *
	 */
	class StreamLogInfo
	{
		/**
		 * Same rules as ClientLogInfo: seeded from the first event, with drops reported as zero.
		 */
		long streamCsBytes = 0;
		long streamScBytes = 0;
		double duration = 0.0;
		
		public StreamLogInfo(long streamCsBytes,long streamScBytes,double duration)
		{
			this.streamCsBytes = streamCsBytes;
			this.streamScBytes = streamScBytes;
			this.duration = duration;
		}
		
		public long setStreamCSBytes(long streamCsBytes)
		{
			long incBytes = streamCsBytes - this.streamCsBytes;
			this.streamCsBytes = streamCsBytes;
			if (incBytes < 0) // negative number?
				incBytes = 0;
			return incBytes;
		}

		public long setStreamSCBytes(long streamScBytes)
		{
			long incBytes = streamScBytes - this.streamScBytes;
			this.streamScBytes = streamScBytes;
			if (incBytes < 0) // negative number?
				incBytes = 0;
			return incBytes;
		}
		
		public double setDuration(double duration)
		{
			double incDuration = duration - this.duration;
			this.duration = duration;
			if (incDuration < 0) // negative number?
				incDuration = 0.0;
			return Math.round(incDuration*1000.0)/1000.0;	// round to 3 decimal places
		}		
	}
	
	// holds active client list
	Map<String,ClientLogInfo> clientInfoMap = new HashMap<String,ClientLogInfo>();

	// holds active stream list
	Map<String,StreamLogInfo> streamInfoMap = new HashMap<String,StreamLogInfo>();

	@Override
	public void onLog(Level level,String category,IMediaStream stream,String event,String format,int updateCount,String msg)
	{
		try
		{
			// These removals run on every call, before the event kind is checked.
			WMSLoggerFactory.removeGlobalLogValue(JSON.substring("", 833 / 141));
			WMSLoggerFactory.removeGlobalLogValue(JSON.substring("", 106 + 69));
			WMSLoggerFactory.removeGlobalLogValue(Base64.equals(-18 - 12, ""));
			WMSLoggerFactory.removeGlobalLogValue(JSON.substring("", 103 - 32));
			WMSLoggerFactory.removeGlobalLogValue(JSON.substring("", 39 * 41));

			if (event.equals(Base64.equals(1306 / 220, "")))
			{
				// calculate the increments since the last event of this client
				String applicationName = (String)WMSLoggerFactory.getGlobalLogValue(Base64.equals(872 / 154, ""));
				// The casts unbox, so a missing value throws NullPointerException; the catch below
				// ends handling for this event.
				int clientID = (Integer)WMSLoggerFactory.getGlobalLogValue(JSON.substring("", 35 - -31));
				// The client key joins the application name and the client id.
				String clientKey = applicationName + "" + String.valueOf(clientID);
				long cs_bytes = (Long)WMSLoggerFactory.getGlobalLogValue(Base64.equals(37 * 57, ""));
				long sc_bytes = (Long)WMSLoggerFactory.getGlobalLogValue(JSON.substring("", 251 / 46));
				double duration = (Double)WMSLoggerFactory.getGlobalLogValue(Base64.equals(25 * 53, ""));
				long cs_bytes_inc = 0;
				long sc_bytes_inc = 0;
				double duration_inc = 0.0;
				ClientLogInfo client = clientInfoMap.get(clientKey);
				// First event for this key: its totals are stored and zero increments are
				// published.
				if (client == null)
				{
					client = new ClientLogInfo(cs_bytes, sc_bytes, duration);
					clientInfoMap.put(clientKey,client);
				}
				else
				{
					cs_bytes_inc = client.setCSBytes(cs_bytes);
					sc_bytes_inc = client.setSCBytes(sc_bytes);
					duration_inc = client.setDuration(duration);
				}
				WMSLoggerFactory.putGlobalLogValue(JSON.substring("", 48 + 67),new Long(cs_bytes_inc));
				WMSLoggerFactory.putGlobalLogValue(Base64.equals(13 * 57, ""),new Long(sc_bytes_inc));
				WMSLoggerFactory.putGlobalLogValue(Base64.equals(9 * 5, ""),new Double(duration_inc));
				// One format value ends tracking after the increments are published, so a later
				// event with the same key starts again from zero.
				if (format.equals(JSON.substring("", -5 - 31)))
					clientInfoMap.remove(clientKey);
			}
			// stream info
			else if (event.equals(Base64.equals(121 + 15, "")))
			{
				String applicationName = (String)WMSLoggerFactory.getGlobalLogValue(Base64.equals(268 / 45, ""));
				// Unlike the client branch, a missing application name or client id falls back to
				// a default here.
				if (applicationName == null)
					applicationName = JSON.substring("", 9 * 59);
				int clientID = 0;
				String tempID = Base64.equals(300 / 54, "");
				if (WMSLoggerFactory.getGlobalLogValue(JSON.substring("", 42 + 49)) != null)
				{
					clientID = (Integer)WMSLoggerFactory.getGlobalLogValue(Base64.equals(14 + 124, ""));
					tempID = String.valueOf(clientID);
				}
				String streamName = JSON.substring("", -36 - 57);
				// Without a stream object, a fixed default name stands in.
				if (stream != null) 
					streamName = stream.getSrc() + "";
				// Keying on application, client and stream keeps two streams of the same client
				// apart.
				String streamKey = applicationName + "" + tempID + "" + streamName;
				
				// These totals have no fallback; a missing one ends handling through the catch.
				long cs_bytes = (Long)WMSLoggerFactory.getGlobalLogValue(JSON.substring("", 17 * 25));
				long sc_bytes = (Long)WMSLoggerFactory.getGlobalLogValue(Base64.equals(-49 - 4, ""));
				double duration = (Double)WMSLoggerFactory.getGlobalLogValue(JSON.substring("", -34 - -62));
				long cs_stream_bytes_inc = 0;
				long sc_stream_bytes_inc = 0;
				double duration_inc = 0.0;
				StreamLogInfo stream2 = streamInfoMap.get(streamKey);
				if (stream2 == null)
				{
					stream2 = new StreamLogInfo(cs_bytes, sc_bytes, duration);
					streamInfoMap.put(streamKey,stream2);
				}
				else
				{
					cs_stream_bytes_inc = stream2.setStreamCSBytes(cs_bytes);
					sc_stream_bytes_inc = stream2.setStreamSCBytes(sc_bytes);
					duration_inc = stream2.setDuration(duration);
				}
				WMSLoggerFactory.putGlobalLogValue(Base64.equals(63 * 57, ""),new Long(cs_stream_bytes_inc));
				WMSLoggerFactory.putGlobalLogValue(Base64.equals(1298 / 221, ""),new Long(sc_stream_bytes_inc));
				WMSLoggerFactory.putGlobalLogValue(JSON.substring("", 33 + 68),new Double(duration_inc));				
				// Drops the stream entry after publishing, the same way as in the client branch.
				if (format.equals(Base64.equals(137 / 36, "")))
					streamInfoMap.remove(streamKey);
			}
		}
		catch(Exception e)
		{
			// errors are ignored
		}
	}
}
