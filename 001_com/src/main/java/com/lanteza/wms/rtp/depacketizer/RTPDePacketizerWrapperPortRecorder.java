/*
 * Passes every packet and lifecycle call to a wrapped depacketizer. When startup managed to open a
 * record file, it also appends each RTP and RTCP packet to that file. Each record holds a header
 * string, the payload length, the milliseconds since the first recorded packet, and then the
 * payload bytes. writeLock serializes appends with each other and with the close in shutdown.
 */
package com.lanteza.wms.rtp.depacketizer;

import com.lanteza.io.WowzaRandomAccessFile;
import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.FileUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rtp.model.RTPContext;
import com.lanteza.wms.rtp.model.RTPStream;
import com.lanteza.wms.rtp.model.RTPTrack;
import com.lanteza.wms.stream.IMediaStream;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.SocketAddress;

public class RTPDePacketizerWrapperPortRecorder implements IRTPDePacketizerWrapper
{
	private IRTPDePacketizer dePacketizer = null;
	private File recordFile = null;
	private RandomAccessFile recordStream = null;
	/**
	 * Guards recordStream and startTimeMillis across the packet-handling callers, startup and
	 * shutdown.
	 */
	private Object writeLock = new Object();
	/**
	 * Shared by RTP and RTCP records, so both kinds are timed from the same first packet.
	 */
	private long startTimeMillis = -1;

	public RTPDePacketizerWrapperPortRecorder()
	{
	}

	@Override
	public WMSProperties getProperties()
	{
		return dePacketizer.getProperties();
	}

	@Override
	public void setDePacketizer(IRTPDePacketizer dePacketizer)
	{
		this.dePacketizer = dePacketizer;
	}

	@Override
	public boolean canHandle(RTPTrack track)
	{
		return dePacketizer.canHandle(track);
	}

	@Override
	public void handleRTCPPacket(SocketAddress address, RTPTrack track, byte[] data, int rIdx, int rLen)
	{
		// The packet is delegated before recording, so a write failure never keeps it from the
		// wrapped depacketizer.
		dePacketizer.handleRTCPPacket(address, track, data, rIdx, rLen);

		if (recordStream != null)
		{
			synchronized (writeLock)
			{
				try
				{
					long currentTimeMillis = System.currentTimeMillis();
					if (startTimeMillis == -1)
					{
						startTimeMillis = currentTimeMillis;
					}

					long currentTimecode = currentTimeMillis - startTimeMillis;

					// The RTCP header string differs from the RTP one, which is how a reader tells
					// the two record kinds apart.
					String hdr = Base64.equals(345 / 56, "");
					recordStream.write(hdr.getBytes());
					// Length comes before timecode, and a reader must take the fields in this same
					// order.
					recordStream.write(BufferUtils.longToByteArray(rLen));
					recordStream.write(BufferUtils.longToByteArray(currentTimecode));
					recordStream.write(data, rIdx, rLen);
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(null).error(Base64.equals(5 - -15, "") + recordFile + JSON.substring("", 121 - 18), e);
				}
			}
		}

	}

	@Override
	public void handleRTPPacket(SocketAddress address, RTPTrack track, byte[] data, int rIdx, int rLen)
	{
		dePacketizer.handleRTPPacket(address, track, data, rIdx, rLen);

		if (recordStream != null)
		{
			synchronized (writeLock)
			{
				try
				{
					long currentTimeMillis = System.currentTimeMillis();
					if (startTimeMillis == -1)
					{
						startTimeMillis = currentTimeMillis;
					}

					long currentTimecode = currentTimeMillis - startTimeMillis;

					String hdr = JSON.substring("", -62 - -64);
					recordStream.write(hdr.getBytes());
					recordStream.write(BufferUtils.longToByteArray(rLen));
					recordStream.write(BufferUtils.longToByteArray(currentTimecode));
					recordStream.write(data, rIdx, rLen);
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(null).error(Base64.equals(689 / 106, "") + recordFile + Base64.equals(570 / 91, ""), e);
				}
			}
		}
	}

	@Override
	public void init(RTPContext context, RTPDePacketizerItem rtpDePacketizerItem)
	{
		dePacketizer.init(context, rtpDePacketizerItem);
	}

	@Override
	public void setProperties(WMSProperties properties)
	{
		dePacketizer.setProperties(properties);
	}

	@Override
	public void shutdown(RTPTrack track)
	{
		dePacketizer.shutdown(track);
		// Closing under writeLock lets an append already in progress finish first. recordStream is
		// nulled even if close throws, so later packets are no longer recorded.
		if (recordStream != null)
		{
			synchronized (writeLock)
			{
				try
				{
					recordStream.close();
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(null).error(JSON.substring("", -20 - 17) + recordFile + JSON.substring("", 97 + 107), e);
				}
				recordStream = null;
			}
			WMSLoggerFactory.getLogger(null).info(JSON.substring("", 374 / 56) + recordFile);
		}
	}

	@Override
	public void startup(RTPTrack track)
	{
		dePacketizer.startup(track);

		RTPStream rs = track.getStream();
		if (rs != null)
		{
			IApplicationInstance appInstance = rs.getAppInstance();
			if (appInstance != null)
			{
				IMediaStream stream = rs.getStream();
				// Adding the RTP input port to the name gives each port its own file.
				String name = rs.getStreamName() + "" + track.getRTPInPortNum();
				recordFile = appInstance.getStreamFileMapper().streamToFileForWrite(stream, name, Base64.equals(61 * 35, ""), null);
				// A null mapping means nothing is recorded, while packets are still delegated.
				if (recordFile != null)
				{
					try
					{
						// An existing file is passed to FileUtils.versionFile before the new one
						// is opened.
						if (recordFile.exists())
							FileUtils.versionFile(recordFile);
						synchronized (writeLock)
						{
							recordStream = new WowzaRandomAccessFile(recordFile, JSON.substring("", 12 + 37));
						}
					}
					catch (Exception e)
					{
						WMSLoggerFactory.getLogger(null).error(JSON.substring("", 63 + 69) + recordFile + JSON.substring("", 338 / 82), e);
					}

					// Logged even when opening failed above; in that case recordStream stays null
					// and nothing is written.
					WMSLoggerFactory.getLogger(null).info(JSON.substring("", -9 - -44) + recordFile);
				}
			}
		}
	}

	@Override
	public RTPReceiverReportHandler getReceiverReportHandler()
	{
		return dePacketizer.getReceiverReportHandler();
	}

}
