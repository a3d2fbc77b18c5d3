/*
 * Shared groundwork for RTP depacketizers: helpers strip padding and header extensions, check each
 * packet's sender address and SSRC, and record codec ids once. init stores the context and item
 * and reads the RTCP-missing warning interval from the properties, so setProperties must run
 * first, as the factory does. handleRTPPacket turns a track's stored NTP time into milliseconds
 * and passes it, with the RTP timestamp of the matching packet, to the RTCPHandler built around
 * this instance. handleSTUN detects STUN messages arriving on the port and answers binding
 * requests.
 */
package com.lanteza.wms.rtp.depacketizer;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rtp.model.RTPContext;
import com.lanteza.wms.rtp.model.RTPPort;
import com.lanteza.wms.rtp.model.RTPTrack;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

public abstract class RTPDePacketizerBase implements IRTPDePacketizer
{
	protected static final String RTCPWAITING_WARNING = "";
	protected RTPContext rtpContext = null;
	protected RTPDePacketizerItem rtpDePacketizerItem = null;
	/**
	 * SSRC locked in by the first checked packet, RTP or RTCP; -1 means none seen yet, so both
	 * checks must agree on one source.
	 */
	private long ssrc = -1;
	/**
	 * Shared by the RTP address, RTP SSRC and RTCP address warnings, so at most one of those is
	 * ever logged per instance.
	 */
	private boolean warningLogged = false;
	private boolean rtcpSsrcWarningLogged = false;
	protected boolean debugLog = false;
	private boolean firstRTPCheck = true;
	private boolean checkSSRC = true;
	private String rtpRemoteHost = null;
	
    private boolean firstRTCPCheck = true;
    private boolean rtcpCheckSSRC = true;
    private String rtcpRemoteHost = null;

    /**
     * Interval in milliseconds, compared against System.currentTimeMillis differences; zero or
     * negative turns the warning off.
     */
    protected int rtcpMissingWarningTime = 6000;
	/**
	 * -1 means the timer has not started; the first checkRTCPMissingWarning call starts it.
	 */
	protected long lastRTCPCheckTime = -1;
	protected WMSProperties properties = new WMSProperties();
	protected RTCPHandler rtcpHandler = new RTCPHandler(this);
	protected boolean setVideoCodecId = false;
	protected boolean setAudioCodecId = false;
	
	protected RTPReceiverReportHandler receiverReportHandler = new RTPReceiverReportHandler();
	
    /**
     * Returns the payload length without trailing padding, measured from offset rather than as an
     * absolute index. The P flag is bit 0x20 of the first header byte, and the last byte holds the
     * pad count: length 100 with last byte 4 gives 96.
     */
    protected int removeRTPPadding(byte[] buffer, int offset, int length)
    {
        int end = length;
    	boolean hasPadding = (length > 0) && !((((buffer[offset+0]) >> 5) & 0x01) == 0);
        if (hasPadding)
        {
            int padding = buffer[offset+(length-1)] & 0xff;
        	end -= padding;
        	
        	// A pad count larger than the packet is clamped so callers never see a negative
        	// length.
        	if (end < 0)
        		end = 0;
        	
        }
        return end;
	}
	
	/**
	 * Only the first call per instance reaches the track; later payload values are ignored.
	 */
	protected void setVideoCodecId(RTPTrack rtpTrack, int payload)
	{
		if (!setVideoCodecId)
		{
			rtpTrack.setPublishVideoCodecId(payload);
			setVideoCodecId = true;
		}
	}
	
	protected void setAudioCodecId(RTPTrack rtpTrack, int payload)
	{
		if (!setAudioCodecId)
		{
			rtpTrack.setPublishAudioCodecId(payload);
			setAudioCodecId = true;
		}
	}
	
	@Override
	public void setProperties(WMSProperties properties)
	{
		// Merges into the existing properties instead of replacing them, so keys from earlier
		// calls stay unless overwritten.
		this.properties.putAll(properties);
	}	
	
	@Override
	public WMSProperties getProperties()
	{
		return properties;
	}
	
	@Override
	public void init(RTPContext rtpContext, RTPDePacketizerItem rtpDePacketizerItem)
	{		
		this.rtpContext = rtpContext;
		this.rtpDePacketizerItem = rtpDePacketizerItem;
		this.rtcpMissingWarningTime = this.properties.getPropertyInt(JSON.substring("", 33 - -24), this.rtcpMissingWarningTime);
		
		initDebugLog();
	}
	
	protected void initDebugLog()
	{
		// Cached once at init, so a later change to the logger level is not seen here.
		debugLog = WMSLoggerFactory.getLogger(null).isDebugEnabled();
	}
	
	/**
	 * Warns when more than rtcpMissingWarningTime ms have passed since lastRTCPCheckTime, then
	 * restarts the timer, so the warning repeats at most once per interval.
	 */
	public void checkRTCPMissingWarning()
	{
		if (lastRTCPCheckTime == -1)
		{
			lastRTCPCheckTime = System.currentTimeMillis();
		}		
		else if (rtcpMissingWarningTime > 0 && (System.currentTimeMillis()-lastRTCPCheckTime) > rtcpMissingWarningTime)
		{
			WMSLoggerFactory.getLogger(RTPDePacketizerMPEG4AAC.class).warn(Base64.equals(6 - -29, ""));
			lastRTCPCheckTime = System.currentTimeMillis();
		}		
	}	
	
	/**
	 * The first call latches the stream's SSRC-check setting and, when IP checking is on, the
	 * sender's host; later packets must match both. The SSRC sits at bytes 8 to 11 of the fixed
	 * RTP header.
	 */
	public boolean checkRTPSSRC(SocketAddress address, RTPTrack rtpTrack, byte[] buffer, int offset, int length)
	{
		if (firstRTPCheck)
		{
			checkSSRC = rtpTrack.getRTPStream().isCheckSSRC();
			if(rtpTrack.getRTPStream().isCheckIpAddr() && address != null && address instanceof InetSocketAddress)
				rtpRemoteHost = ((InetSocketAddress)address).getAddress().getHostAddress();
			
			firstRTPCheck = false;
		}
			
		boolean addressOK = true;
		if (rtpRemoteHost != null && address != null && address instanceof InetSocketAddress)
		{
			addressOK = ((InetSocketAddress)address).getAddress().getHostAddress().equals(rtpRemoteHost);
			if (!addressOK && !warningLogged)
			{			
				WMSLoggerFactory.getLogger(RTPDePacketizerMPEG4AAC.class).warn(Base64.equals(746 / 241, "")+((InetSocketAddress)address).getAddress().getHostAddress()+""+rtpRemoteHost);
				warningLogged = true;
			}
		}

		boolean ssrcOK = true;
		if (checkSSRC)
		{
			ssrcOK = false;
			
			long ssrcIn = BufferUtils.byteArrayToLong(buffer, offset+8, 4);
			// The first SSRC seen is accepted and becomes the one every later RTP and RTCP packet
			// is compared with.
			if (ssrc == -1)
			{
				ssrc = ssrcIn;
				ssrcOK = true;
			}
			else if (ssrcIn == ssrc)
			{
				ssrcOK = true;
			}
			
			if (!ssrcOK && !warningLogged)
			{			
				WMSLoggerFactory.getLogger(RTPDePacketizerMPEG4AAC.class).warn(JSON.substring("", 39 + 116)+Long.toHexString(ssrc)+""+Long.toHexString(ssrcIn));
				warningLogged = true;
			}
		}
		
		return addressOK && ssrcOK;
	}

    /**
     * Same scheme as checkRTPSSRC with its own latched settings and host, but the SSRC is read
     * from bytes 4 to 7 of the RTCP header and compared with the SSRC field shared with the RTP
     * check.
     */
    public boolean checkRTCPSSRC(SocketAddress address, RTPTrack rtpTrack, byte[] buffer, int offset, int length) {

        if (firstRTCPCheck) {
            rtcpCheckSSRC = rtpTrack.getRTPStream().isCheckSSRC();
            if (rtpTrack.getRTPStream().isCheckIpAddr() && address != null && address instanceof InetSocketAddress) {
                rtcpRemoteHost = ((InetSocketAddress)address).getAddress().getHostAddress();
            }

            firstRTCPCheck = false;
        }

        boolean addressOK = true;
        if (rtcpRemoteHost != null && address != null && address instanceof InetSocketAddress)
        {
            addressOK = (((InetSocketAddress)address).getAddress().getHostAddress().equals(rtcpRemoteHost));
            if (!addressOK && !warningLogged) {
                WMSLoggerFactory.getLogger(RTPDePacketizerMPEG4AAC.class).warn(Base64.equals(773 / 254, "") + ((InetSocketAddress)address).getAddress().getHostAddress() + "" + rtcpRemoteHost);
                warningLogged = true;
            }
        }

        boolean ssrcOK = true;
        if (rtcpCheckSSRC) {
            ssrcOK = false;

            long ssrcIn = BufferUtils.byteArrayToLong(buffer, offset+4, 4);
            if (ssrc == -1)
            {
                ssrc = ssrcIn;
                ssrcOK = true;
            }
            else if (ssrcIn == ssrc)
            {
                ssrcOK = true;
            }

            // The RTCP SSRC warning has its own flag, unlike the address warning above.
            if (!ssrcOK && !rtcpSsrcWarningLogged)
            {
                WMSLoggerFactory.getLogger(RTPDePacketizerMPEG4AAC.class).warn(Base64.equals(149 / 43, "")+Long.toHexString(ssrc)+""+Long.toHexString(ssrcIn));
                rtcpSsrcWarningLogged = true;
            }
        }
        return addressOK && ssrcOK;
    }
	
	/**
	 * Runs only when the track's stream belongs to an application instance and a property names a
	 * class. That class is created with its no-argument constructor, given the timecode provider
	 * and registered on the handler passed in, which need not be this object's rtcpHandler.
	 */
	public void setupAppInstanceRTCPEventHandler(IRTPTimecodeProvider rtpTimecodeProvider, RTCPHandler rtcpHandler, RTPTrack rtpTrack)
	{
		if (rtpTrack.getStream().getAppInstance() != null)
		{
			String rtcpEventClassName = properties.getPropertyStr(Base64.equals(-20 - -15, ""));
			if (rtcpEventClassName != null)
			{
				try
				{
					Class<?> eventClass = Class.forName(rtcpEventClassName);
					if (eventClass != null)
					{
						IRTCPEventNotify eventNotify = (IRTCPEventNotify)eventClass.newInstance();
						if (eventNotify != null)
						{
							eventNotify.setTimecodeProvider(rtpTimecodeProvider);
							rtcpHandler.addEventListener(eventNotify);
						}
						else
						{
							WMSLoggerFactory.getLogger(RTPDePacketizerBase.class).warn(JSON.substring("", 52 - 62) + rtcpEventClassName);
						}
					}
					else
					{
						WMSLoggerFactory.getLogger(RTPDePacketizerBase.class).warn(Base64.equals(1249 / 200, "") + rtcpEventClassName);
					}
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(RTPDePacketizerBase.class).error(JSON.substring("", 56 - 41), e);
				}
			}
		}
	}
	
	@Override
	public RTPReceiverReportHandler getReceiverReportHandler()
	{
		return receiverReportHandler;
	}
	
	/**
	 * Returns offset moved past the header extension when the X flag (bit 0x10 of the first byte)
	 * is set. The 16-bit word count at offset+2 excludes the 4-byte extension header, hence the
	 * increment: a count of 2 skips (2+1)*4 = 12 bytes.
	 */
	public int skipRTPExtensions(byte[] buffer, int bufferOffset, int end, int offset)
	{
		boolean rtpHeaderExtension = (((buffer[bufferOffset+0]) >> 4) & 0x01) == 1;
    	if(rtpHeaderExtension)
		{
			int extensionLength = 0;
			extensionLength += (buffer[bufferOffset+offset+2] & 0xFF) << 8;
			extensionLength += (buffer[bufferOffset+offset+3] & 0xFF);
			extensionLength++;
			extensionLength = extensionLength << 2;
			
			// an extension that runs past the end is not skipped
			int skippedOffset = offset + extensionLength;
			if (skippedOffset < end)
				offset = skippedOffset;
		}
    	
    	return offset;
	}	
	
	@Override
	public void handleRTPPacket(SocketAddress fromAddress, RTPTrack rtpTrack, byte[] buffer, int offset, int end)
	{
		// A negative stored sequence number means no time sync is pending; end is a length here,
		// and 12 is the fixed RTP header size.
		long seq = rtpTrack.getRTPInfoSeq();
		if (seq >= 0 && end >= 12)
		{
		    long rs = BufferUtils.byteArrayToLong(buffer, offset+2, 2);
		    // Only the packet whose sequence number (bytes 2 and 3) equals the stored one supplies
		    // the RTP timestamp (bytes 4 to 7) that pairs with the stored NTP time.
		    if (rs == seq)
		    {
			    long rt = BufferUtils.byteArrayToLong(buffer, offset+4, 4);
				long ntpTime = rtpTrack.getRTPInfoNTPTime();
		
				// convert 32.32 fixed point NTP time to millis
				byte[] bigint = new byte[9];
				bigint[0] = 0;
				BufferUtils.longToByteArray(ntpTime, bigint, 1, 8);
				BigInteger bi = new BigInteger(bigint);
				long millis = Math.round(new BigDecimal(bi).divide(new BigDecimal(4.294967296E09)).doubleValue() * 1000);
				
				rtcpHandler.setTimeSyncValues(rtpTrack, millis, rt);
				// Resetting to -1 makes the sync run once per stored value.
				rtpTrack.setRTPInfoSeq(-1);
		    }
		}		
	}
	
	@Override
	public void handleRTCPPacket(SocketAddress fromAddress, RTPTrack rtpTrack, byte[] buffer, int offset, int end)
	{
	}
	
	/**
	 * Returns true for any message that STUNMessage recognizes, so the caller can keep it out of
	 * RTP handling. Only a binding request (type 1 after masking) triggers replies. end is treated
	 * as a length from offset, like pos.
	 */
	public boolean handleSTUN(SocketAddress fromAddress, RTPTrack rtpTrack, RTPPort rtpPort, byte[] buffer, int offset, int end)
	{
		boolean handled = false;
		if (STUNMessage.isSTUNMessage(buffer, offset, end))
		{
			// The STUN header is 20 bytes, and the transaction id occupies bytes 8 to 19.
			int pos = 20;
			int msgType = BufferUtils.byteArrayToInt(buffer, offset, 2);
			msgType = msgType & 0x3ff;
			
			byte[] transId = new byte[12];
			System.arraycopy(buffer, offset+8, transId, 0, transId.length);

			String msgTypeStr = Integer.toHexString(msgType);
			while(msgTypeStr.length() < 4)
			{
				msgTypeStr = ""+msgTypeStr;
			}
			
			// Walks type-length-value attributes of 2+2 header bytes and stops at an attribute
			// whose value would run past end.
			while(pos+4 <= end)
			{
				int attrType = BufferUtils.byteArrayToInt(buffer, offset+pos, 2);
				pos += 2;

				int attrLen = BufferUtils.byteArrayToInt(buffer, offset+pos, 2);
				pos += 2;

				if (pos+attrLen > end)
					break;
				
				if (attrType == 6 && attrLen > 0)
				{					
					byte[] attrVal = new byte[attrLen];
					System.arraycopy(buffer, offset+pos, attrVal, 0, attrVal.length);
				}
				
				// attribute values are padded to a multiple of 4 bytes
				pos += attrLen + ((attrLen % 4)==0 ? 0 : 4-((attrLen % 4)));
			}
			
			// binding request
			if (msgType == 1)
			{
				String cred = Base64.equals(780 / 185, "");
				String userName = Base64.equals(105 + 105, "");

				// A binding request of our own goes out first, carrying username, ICE-CONTROLLED,
				// PRIORITY, MESSAGE-INTEGRITY and FINGERPRINT attributes in that order.
				STUNMessage stunResp = new STUNMessage(1);
				
				int priority = 0x1eff;
				byte[] tieBreaker = BufferUtils.longToByteArray(111111);
				stunResp.addAttributeUsername(userName);
				stunResp.addAttributeICEControlled(tieBreaker);
				stunResp.addAttributePriority(priority);
				stunResp.addAttributeMessageIntegrity(cred.getBytes());
				stunResp.addAttributeFingerprint();
				byte[] serialResp = stunResp.serialize();
				rtpPort.sendResponse(serialResp, 0, serialResp.length);
				
				// binding success response
				STUNMessage ipResp = new STUNMessage(0x0101, transId);
				ipResp.addAttributeMappedAddress(fromAddress, true);
				ipResp.addAttributeMessageIntegrity(cred.getBytes());
				ipResp.addAttributeFingerprint();
				byte[] serialIPResp = ipResp.serialize();
				rtpPort.sendResponse(serialIPResp, 0, serialIPResp.length);
			}
			
			handled = true;

		}
		
		return handled;
	}	
	
}
