/*
 * Shared base for RTP packetizers: subclasses queue PendingBlocks with the first 12 bytes left
 * free, and writePendingBlocks fills in each RTP header, sends each block through the track and
 * then clears the queue. The class also keeps the running sequence number and the atomic packet
 * and byte counters used for RTCP reporting. init must run before any packet is handled, because
 * it supplies the RTCP sender that subclasses call.
 */
package com.lanteza.wms.rtp.packetizer;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.rtp.model.RTPSession;
import com.lanteza.wms.rtp.model.RTPTrack;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public abstract class RTPPacketizerBase implements IRTPPacketizer
{
    public static final int RTPHEADERSIZE = 12;
    public static final int UDPOVERHEAD = 28;
    
    /**
     * One queued RTP packet: data holds the whole packet including its header, len is the number
     * of bytes to send, and timecode is the RTP timestamp written into the header.
     */
    protected class PendingBlock
	{
		byte[] data=null;
		int len=0;
		long timecode=0;
		
		public PendingBlock(byte[] data, int len, long timecode)
		{
			this.data=data;
			this.len=len;
			this.timecode=timecode;
		}
	}
    protected List<PendingBlock> pendingBlocks=new ArrayList<PendingBlock>();
    protected long sequence=0;
    
    protected IRTPPacketizerRTCPSender rtcpSender=null;

    protected AtomicLong packetCount=new AtomicLong(0);
    protected AtomicLong byteCount=new AtomicLong(0);
    
    protected boolean isRTPWrapped = false;
    protected String baseType=Base64.equals(-19 - 31, ";$>");
    
    protected int sdpTypeId=0;
	
    public RTPPacketizerBase()
	{
	}
	
	@Override
	public void init(IApplicationInstance appInstance, RTPSession rtpSession)
	{
	    this.rtcpSender=RTPPacketizerRTCPSenderFactory.getInstance(appInstance, rtpSession, this);
	}
	
	protected void addPendingBlock(PendingBlock pendingBlock)
	{
		pendingBlocks.add(pendingBlock);
	}
	
	protected void fillHeader(byte[] data, boolean marker, long sequence, long timecode, long trackSSRC, int transportTypeId)
	{
		// 0x80 sets RTP version 2 with no padding, extension or CSRCs. Byte 1 is the payload type,
		// plus 128 for the marker bit. A 16-bit sequence, a 32-bit timestamp and a 32-bit SSRC
		// fill the rest of the 12 header bytes.
		data[0] = (byte)0x80;
		data[1] = (byte)(transportTypeId+(marker ? 128 : 0));

		BufferUtils.longToByteArray(sequence, data, 2, 2);
		BufferUtils.longToByteArray(timecode, data, 4, 4);
		BufferUtils.longToByteArray(trackSSRC, data, 8, 4);
	}
	
	@Override
	public long getPacketCount()
	{
	    return packetCount.get();
	}
	
	@Override
	public long getByteCount()
	{
	    return byteCount.get();
	}
	
	@Override
	public long getRTCPOctetCount()
	{
	    // Counts payload octets only: for example, 10 packets totalling 1000 bytes give 1000 -
	    // 10*12 = 880.
	    return byteCount.get()-(packetCount.get()*RTPHEADERSIZE);
	}
	
	protected int writePendingBlocks(OutputStream outputStream,RTPTrack rtpTrack,int transportTypeId)
	{
        int sendLen=0;
		int pcnt = pendingBlocks.size();
		long ssrc = rtpTrack.getSSRC();
		if (pcnt>0)
		{
			for(int i=0;i<pcnt;i++)
			{
				PendingBlock pendingBlock=pendingBlocks.get(i);
				// The sequence is advanced before it is used, so the first packet after
				// resetSequence carries 1; only the last block of each batch gets the marker bit.
				sequence++;

				fillHeader(pendingBlock.data, i==pcnt-1, sequence, pendingBlock.timecode, ssrc, transportTypeId);

				rtpTrack.sendRTPMessage(outputStream, pendingBlock.data, 0, pendingBlock.len);
				sendLen += pendingBlock.len;
				
				packetCount.incrementAndGet();
				byteCount.addAndGet(pendingBlock.len);
			}
			pendingBlocks.clear();
		}
		return sendLen;
	}
    
    @Override
    public boolean isRTPWrapped()
    {
        return isRTPWrapped;
    }
    
    @Override
    public void setRTPWrapped(boolean wrapped)
    {
        isRTPWrapped = wrapped;
    }
    
    @Override
    public void resetSequence()
    {
    	sequence=0;
    }
    
    @Override
    public int getNextSequence()
    {
    	// Returns the number the next packet will carry, masked to 16 bits: with sequence at 65535
    	// it returns 0.
    	return (int)((sequence+1) & 0xffff);
    }
    
    @Override
    public void extractStreamInfo(RTPTrack rtpTrack, AMFPacket dataPacket, AMFPacket configPacket)
    {
    	
    }
    
    @Override
    public int getSDPTypeId()
    {
        return sdpTypeId;
    }
    
    @Override
    public void setSDPTypeId(int sdpTypeId)
    {
        this.sdpTypeId=sdpTypeId;
    }
}
