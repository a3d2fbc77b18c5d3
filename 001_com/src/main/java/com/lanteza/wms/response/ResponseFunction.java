/*
 * Builds one outgoing message and writes it to a stream. A caller uses a create...Message method
 * to fill either an AMF body list or a raw byte array, may then adjust type, timecode, src or
 * chunk id, and then calls write. write serializes the body, taking the object encoding from the
 * client, the connection or the AMFObj unless AMF0 is forced. It then either hands the data to a
 * WOWZSession with a WOWZHeader, or frames it itself as chunks: a header, an optional extended
 * timecode, and continuation headers. When an AMFObj is attached, its isNew flag and stored src
 * decide whether the header is short or full, and write updates that object's state afterwards.
 */
package com.lanteza.wms.response;

import com.lanteza.util.Base64;
import com.lanteza.util.IFasterByteArrayOutputStream;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFData;
import com.lanteza.wms.amf.AMFDataContextSerialize;
import com.lanteza.wms.amf.AMFDataItem;
import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.amf.AMFObj;
import com.lanteza.wms.client.IClient;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.netconnection.INetConnection;
import com.lanteza.wms.protocol.wowz.WOWZHeader;
import com.lanteza.wms.protocol.wowz.WOWZSession;
import com.lanteza.wms.stream.IMediaStream;

import java.io.OutputStream;
import java.nio.ByteBuffer;

public class ResponseFunction
{
	/**
	 * AMF list to serialize, set only by the create...Message methods; addBody and setBody call it
	 * directly, so one of those methods must run first.
	 */
	private AMFDataList body = null;
	/**
	 * Pre-encoded payload; when set, write sends it instead of serializing body.
	 */
	private byte messageBytes[] = null;
	/**
	 * Bytes from addBytes, sent as they are with no header or chunking; they take precedence over
	 * both body and messageBytes.
	 */
	private ByteBuffer rawBytes = null;
	private long timecode = 0;
	private int src = 0;

	/**
	 * Message type byte placed in the header; write switches the default 20 to 17 when a nonzero
	 * object encoding applies to a serialized body.
	 */
	private int type = 20;
	/**
	 * Chunk id used in the header when no AMFObj is attached; the AMFObj constructors copy it from
	 * amfObj.getId().
	 */
	private int retAMFNumber = 3;
	/**
	 * Read by ResponseFunctions.output: a queued function with this set ends the batch taken in
	 * one output call.
	 */
	public boolean doBreak = false; 
	
	/**
	 * Per-id state kept across writes; its isNew flag and stored src decide whether write emits an
	 * 8-byte or a 12-byte header.
	 */
	private AMFObj amfObj = null;

    private IClient client = null;
    private INetConnection netConnection = null;
    /**
     * When true, write keeps object encoding 0, so the type switch and the target-encoding
     * serialization are skipped.
     */
    private boolean forceAMF0 = false;

     
    public ResponseFunction(IClient client)
    {
    	this.client = client;
    }    
    
    public ResponseFunction(INetConnection netConnection)
    {
    	this.netConnection = netConnection;
    }    
 
    public ResponseFunction(INetConnection netConnection,AMFObj amfObj)
    {
    	doBreak = false;
    	this.amfObj = amfObj;
    	this.retAMFNumber = amfObj.getId();
    	this.netConnection = netConnection;
    }    
 
    public ResponseFunction(IClient client,AMFObj amfObj)
    {
    	doBreak = false;
    	this.amfObj = amfObj;
    	this.retAMFNumber = amfObj.getId();
    	this.client = client;
    }    
 
    /**
     * Takes the client from the stream if it has one, otherwise its connection; if both are null,
     * write can only read the object encoding from the AMFObj.
     */
    public ResponseFunction(IMediaStream stream, AMFObj amfObj)
    {
    	doBreak = false;
    	this.amfObj = amfObj;
    	this.retAMFNumber = amfObj.getId();
    	if(stream.getClient() != null)
    		this.client = stream.getClient();
    	else if(stream.getNetConnection() != null)
    		this.netConnection = stream.getNetConnection();
    }

    public void setSrc(int value)
    {
    	this.src = value;
    }
    
    /**
     * Body is [methodName, id, empty item]; the third entry is a placeholder that setBody can
     * replace.
     */
    public void createDefaultMessage(String methodName, double id)
	{
		body = new AMFDataList();

		body.add(new AMFDataItem(methodName));
		body.add(new AMFDataItem(id));
		body.add(new AMFDataItem());

		if(isKnownCommand(methodName))
			setForceAMF0(true);
	}

    /**
     * Like createDefaultMessage but without the placeholder, so entries added with addBody follow
     * the id directly.
     */
    public void createConnectMessage(String methodName, double id)
	{
		body = new AMFDataList();

		body.add(new AMFDataItem(methodName));
		body.add(new AMFDataItem(id));

		if(isKnownCommand(methodName))
			setForceAMF0(true);
	}

    /**
     * Body holds only the method name; any arguments are appended with addBody.
     */
    public void createSeekMessage(String methodName)
	{
		body = new AMFDataList();

		body.add(new AMFDataItem(methodName));

		if(isKnownCommand(methodName))
			setForceAMF0(true);
	}

    public void createPlayStatusMessage(String methodName)
	{
		body = new AMFDataList();

		body.add(new AMFDataItem(methodName));

		if(isKnownCommand(methodName))
			setForceAMF0(true);
	}
    
    public void setMessageBytes(byte data[])
    {
    	messageBytes = data;
    }

    /**
     * Takes the whole backing array of the buffer, ignoring its position and limit, and fails for
     * a buffer with no accessible array.
     */
    public void createBroadcastMessage(ByteBuffer buffer)
	{
    	messageBytes = buffer.array();
	}

    /**
     * Sets up a raw message on chunk id 4 with zero timecode and src; mode 0 gives type 19 and any
     * other mode gives 16. Type 19 is not switched later, because write switches types only for a
     * serialized body.
     */
    public void createSOMessage(byte data[],int mode)
	{
    	messageBytes = data;
		src = 0;
		type = mode==0 ? 19 : 16;	// mode 0 - (19) / otherwise - (16)
		timecode = 0;	// time stamp
		retAMFNumber = 4;
	}

    /**
     * Reuses src and timecode to carry isImmediate and updatedDuration, with type 9 on chunk id 3,
     * so both values land in the header fields that write builds from them.
     */
    public void createEnhancedSeekMessage(byte data[],int isImmediate, int updatedDuration)
	{
    	messageBytes = data;
		src = isImmediate;
		type = 9;
		timecode = updatedDuration;
		retAMFNumber = 3;
	}
  
	
	/**
	 * Appends after the entries placed by the earlier create...Message call.
	 */
	public void addBody(AMFData bodyData)
	{
		body.add(bodyData);
	}

	public void setBody(int bodyOffset,AMFData bodyData)
	{
		body.set(bodyOffset, bodyData);
	}

    /**
     * ByteBuffer.wrap does not copy, so later changes to data show up in what write sends.
     */
    public void addBytes(byte data[])
    {
    	rawBytes = ByteBuffer.wrap(data);
    }
	
    public void setRetAMFNumber(int retAMFNumber)
    {
    	this.retAMFNumber = retAMFNumber;
    }
    
	public long getTimecode()
	{
		return timecode;
	}

	public void setTimecode(long value)
	{
		this.timecode = value;
	}

	public void setType(int value)
	{
		this.type = value;
	}
	
	public int getType()
	{
		return this.type;
	}
	
	public int write(OutputStream out,int chunkSize)
	{
		return write(out, false, chunkSize);
	}

    public boolean isForceAMF0()
    {
    	return forceAMF0;
    }

    public void setForceAMF0(boolean forceAMF0)
    {
    	this.forceAMF0 = forceAMF0;
    }
    
    /**
     * Compares against three fixed names; a match makes the create methods force AMF0.
     */
    private final boolean isKnownCommand(String methodName)
    {
    	if( methodName.equals(Base64.equals(47*13, ",*\u00162&<<9")) || methodName.equals(JSON.substring("jhWdhsXxlzzc",847/153)) || methodName.equals(Base64.equals(529/154, "\u007fVqkw[hg{`hOlsta`"))   ) 
    		return true;
    	else
    		return false;
    }
    
	/**
	 * Returns the bytes this method counted as written; on any exception it logs and returns the
	 * count reached so far, so part of a message may already be on the stream.
	 */
	public int write(OutputStream out,boolean forceAbsTimecode,int chunkSize)
	{
		int writeCount = 0;

		try
		{
			// The protocol and session come from the stream wrapper; protocol 4 routes output
			// through the WOWZSession instead of the local chunk framing.
			int protocol = IFasterByteArrayOutputStream.getProtocol(out);
			WOWZSession wowzSession = IFasterByteArrayOutputStream.getWOWZSession(out);
	
			// Raw bytes are checked first and get no header or chunking.
			if(rawBytes != null)
			{
				// write raw data to output stream
				byte data[] = rawBytes.array();

				if(protocol == 4)
				{
					wowzSession.wrapWrite(out, data, 0, data.length);
				}
				else
				{
					out.write(data);
					writeCount+=data.length;
				}

			}
			else if(body != null || messageBytes != null)
			{
		
				AMFDataList dataBody = body;
				long timecode = this.timecode;
				// An attached AMFObj's id overrides retAMFNumber, so setRetAMFNumber has no effect
				// in that case.
				int cid = (amfObj == null)?retAMFNumber:amfObj.getId();
				int src = this.src;
				int type = getType();
		
				int size = 0;
				byte data[] = null;
		
				if(messageBytes != null)
				{
					// write raw message
					data = messageBytes;
					size = data.length;
				}
				else if(dataBody != null)
				{
					// write AMF message
					int objectEncoding = 0;
		
					// The encoding source is the client, then the connection, then the AMFObj; the
					// first non-null one is used even when it reports 0.
					if(!isForceAMF0())
					{
				    	if(client != null)
				    		objectEncoding = client.getObjectEncoding();
				    	else if(netConnection != null)
				    		objectEncoding = netConnection.getObjectEncoding();
				    	else if(amfObj != null)
				    		objectEncoding = amfObj.getObjectEncoding();
					}
		
					byte[] extraData = null;
					AMFDataContextSerialize amfSerializeContext = AMFData.createContextSerialize(0);
					
					// Only types 20 and 19 change: 20 becomes 17 and 19 becomes 16, each with one
					// zero byte passed as extra data to serialize; other types use the default
					// context.
					if(objectEncoding > 0)
					{
						if(type == 20)
						{
							// switch message type and serialize with the target object encoding
							type = 17;
							extraData = new byte[1];
							extraData[0] = 0x00;
							
							amfSerializeContext.setTargetEncoding(objectEncoding);
						}
						else if(type == 19)
						{
							// switch message type and serialize with the target object encoding
							type = 16;
							extraData = new byte[1];
							extraData[0] = 0x00;
							
							amfSerializeContext.setTargetEncoding(objectEncoding);
						}
		
					}
		
					// create buffer with amf data
					data = dataBody.serialize(amfSerializeContext,extraData);
					size = data.length;
				}
		
		
				if(protocol == 4)
				{
					// create wowz header and write amf data
			
					WOWZHeader header = new WOWZHeader();
					int timecode32 = 0;
		
					// Without an AMFObj this stays true, so the WOWZ header then always carries an
					// absolute timecode.
					boolean isTimecodeAbs = true;
		
					if(amfObj != null)
					{
						// This is a non-short-circuit OR: a fresh AMFObj or the caller's flag
						// makes the timecode absolute. Clearing isNew makes the next write on this
						// object relative unless forced.
						isTimecodeAbs = amfObj.isNew() | forceAbsTimecode;	
						amfObj.setNew(false);
						amfObj.setSize(size);
						amfObj.setType(type);
						amfObj.setTimecode(timecode);
						if(isTimecodeAbs)
							amfObj.setAbsTimecodeLong(timecode);
						amfObj.setSrc(src);
					}
					else
					{
						AMFObj amfObjTest = null;
						if(client != null)
							amfObjTest = client.getResponseAMFObj(cid);
						else if(netConnection != null)
				    		amfObjTest = netConnection.getResponseAMFObj(cid);
						
						if(amfObjTest != null)
						{
							amfObjTest.setSize(size);
							amfObjTest.setType(type);
							amfObjTest.setTimecode(timecode);
							if(isTimecodeAbs)
								amfObjTest.setAbsTimecodeLong(timecode);
							amfObjTest.setSrc(src);
						}

					}
					
					header.cid = cid;
					header.timecode = timecode;
					header.isTimecodeAbs = isTimecodeAbs;
					header.size = size;
					header.type = type;
					header.src = src;
			
					header.updateFlags();
		
					// The data goes between sendStart and sendStop, and all three return values
					// are added to writeCount.
					writeCount+=wowzSession.sendStart(out);
					writeCount+=wowzSession.writeData(out,header,data,0,size);
					writeCount+=wowzSession.sendStop(out);
				}
				else
				{
							
					// Holds a header of up to 12 bytes: id byte, 3-byte timecode, 3-byte
					// big-endian size, type, then 4-byte little-endian src. The array is reused
					// later for the 4-byte extended timecode.
					byte[] packet = new byte[12];
		
					boolean isTimecodeAbs = false;
					int headerSize = 0;
		
					boolean large_timecode = false;
		
					if(amfObj != null)
					{
		
						isTimecodeAbs = amfObj.isNew() | forceAbsTimecode;	
						amfObj.setNew(false);
		
						// A timecode of 0xFFFFFF or more puts 0xFFFFFF in the 3-byte field and the
						// full value in 4 bytes after the header; for example, 0x01000000 is sent
						// as FF FF FF and then 01 00 00 00.
						if(timecode >= 0xFFFFFF)
						{
							large_timecode = true;
						}
						
						int fmt = 0x40;
										
						packet[headerSize++] = (byte)(0xFF&(cid));
		
						if(timecode >= 0xFFFFFF || large_timecode)
						{
							packet[headerSize++] = (byte)(0xFF);
							packet[headerSize++] = (byte)(0xFF);
							packet[headerSize++] = (byte)(0xFF);
						}
						else
						{
							packet[headerSize++] = (byte)(0xFF&(timecode>>16));
							packet[headerSize++] = (byte)(0xFF&(timecode>>8));
							packet[headerSize++] = (byte)(0xFF&(timecode));
						}
						
						packet[headerSize++] = (byte)(0xFF&(size>>16));
						packet[headerSize++] = (byte)(0xFF&(size>>8));
						packet[headerSize++] = (byte)(0xFF&(size));
		
						packet[headerSize++] = (byte)type;
						
						// save amfObj state
						amfObj.setSize(size);
						amfObj.setType(type);
						amfObj.setTimecode(timecode);
						
						if(isTimecodeAbs)
							amfObj.setAbsTimecodeLong(timecode);
								
						// The src field is written only for an absolute timecode or a changed src,
						// which makes the header 12 bytes; otherwise it stays at 8 bytes.
						if(isTimecodeAbs || amfObj.getSrc() != src)
						{
							packet[headerSize++] = (byte)(0xFF&(src));
							packet[headerSize++] = (byte)(0xFF&(src>>8));
							packet[headerSize++] = (byte)(0xFF&(src>>16));
							packet[headerSize++] = (byte)(0xFF&(src>>24));
							
							amfObj.setSrc(src);
						}
		
						// Ids of 64 and up move into a separate prefix holding cid-64. The prefix
						// is 2 bytes while cid2 is at most 255, otherwise 3 bytes with the low
						// byte first. For example, cid 320 gives cid2 256 and the prefix [fmt+1,
						// 0x00, 0x01].
						if(cid >= 64)
						{
							// build cid
							int cid2 = cid-64;
							int extraSize = (cid2 > 0xFF)?3:2;
							byte[] packet2 = new byte[extraSize];
		
							packet2[0] = (byte)((headerSize < 12 ? fmt : 0) + (extraSize-2));
							packet2[1] = (byte)(0xFF&cid2);
							
							if(extraSize == 3)
								packet2[2] = (byte)(0xFF&(cid2>>8));
		
							// write cid
							out.write(packet2,0,extraSize);
							writeCount+=extraSize;
		
							// write header data
							out.write(packet,1,headerSize-1);
							writeCount+=(headerSize-1);
		
						}
						else
						{
							// An 8-byte header gets 0x40 in its first byte, so cid 3 becomes 0x43;
							// a 12-byte header keeps the plain id.
							if(headerSize < 12)
								packet[0] |= 0x40;
		
							// write header data
							out.write(packet,0,headerSize);
							writeCount+=headerSize;
		
						}
		
						// write large timecode if any
						if(large_timecode)
						{
							packet[0] = (byte)(0xFF&(timecode>>24));
							packet[1] = (byte)(0xFF&(timecode>>16));
							packet[2] = (byte)(0xFF&(timecode>>8));
							packet[3] = (byte)(0xFF&(timecode));
		
							out.write(packet,0,4);
							writeCount+=4;
						}
		
					}
					else
					{
						// no amf object, write full header
						AMFObj objTest = null;
						if(client != null)
				    		objTest = client.getResponseAMFObj(cid);
				    	else if(netConnection != null)
				    		objTest = netConnection.getResponseAMFObj(cid);
						
						if(objTest != null)
						{
							objTest.setSrc(src);
							objTest.setSize(size);
							objTest.setType(type);
							objTest.setTimecode(timecode);
							objTest.setAbsTimecodeLong(timecode);
						}
						
						if(timecode >= 0xFFFFFF)
						{
							large_timecode = true;
						}
		
						// create header
						if(large_timecode)
						{
							packet[1] = (byte)(0xFF);
							packet[2] = (byte)(0xFF);
							packet[3] = (byte)(0xFF);
						}
						else
						{
							packet[1] = (byte)(0xFF&(timecode>>16));
							packet[2] = (byte)(0xFF&(timecode>>8));
							packet[3] = (byte)(0xFF&(timecode));
						}
		
						packet[4] = (byte)(0xFF&(size>>16));
						packet[5] = (byte)(0xFF&(size>>8));
						packet[6] = (byte)(0xFF&(size));
		
						packet[7] = (byte)(type&0xFF);
			
						packet[8] = (byte)(0xFF&(src));
						packet[9] = (byte)(0xFF&(src>>8));
						packet[10] = (byte)(0xFF&(src>>16));
						packet[11] = (byte)(0xFF&(src>>24));
		
						if(cid >= 64)
						{
							// build cid
							int cid2 = cid-64;
							int extraSize = (cid2 > 0xFF)?3:2;
							byte[] packet2 = new byte[extraSize];
		
							// This is a full header, so the prefix carries no 0x40 bits.
							packet2[0] = (byte)(0 + (extraSize-2));
							packet2[1] = (byte)(0xFF&cid2);
							
							if(extraSize == 3)
								packet2[2] = (byte)(0xFF&(cid2>>8));
		
							// write cid
							out.write(packet2,0,extraSize);
							writeCount+=extraSize;
		
							// write header data
							out.write(packet,1,packet.length-1);
							writeCount+=(packet.length-1);
						}
						else
						{
							packet[0] = (byte)(0xFF&(cid));
							out.write(packet);
							writeCount+=packet.length;
						}
		
						// write large timecode
						if(large_timecode)
						{
							packet[0] = (byte)(0xFF&(timecode>>24));
							packet[1] = (byte)(0xFF&(timecode>>16));
							packet[2] = (byte)(0xFF&(timecode>>8));
							packet[3] = (byte)(0xFF&(timecode));
		
							out.write(packet,0,4);
							writeCount+=4;
						}
		
					}
				
					// Splits the payload into pieces of at most chunkSize. For example, 300 bytes
					// at chunk size 128 go out as 128, 128 and 44. The second and third pieces are
					// each preceded by 0xC0 | cid, or by a prefix starting 0xC0 for large ids.
					int dataLen = data.length;
					int offset=0;
					int writeLength = 0;
		
					// A do-while, so an empty payload passes once, writes zero bytes and stops
					// because offset equals dataLen.
					do
					{
						if(offset>0)
						{
							if(cid >= 64)
							{
								// build cid
								int cid2 = cid-64;
								int extraSize = (cid2 > 0xFF)?3:2;
								byte[] packet2 = new byte[extraSize];
		
								packet2[0] = (byte)(0xC0 + (extraSize-2));
								packet2[1] = (byte)(0xFF&cid2);
								
								if(extraSize == 3)
									packet2[2] = (byte)(0xFF&(cid2>>8));
		
								// write cid
								out.write(packet2,0,extraSize);
								writeCount+=extraSize;
		
							}
							else
							{
								byte[] packet2 = new byte[1];
								packet2[0] = (byte)(0xFF&(cid | 0xC0));
								out.write(packet2);
								writeCount+=packet2.length;
							}
		
							// write large timecode
							if(large_timecode)
							{
								packet[0] = (byte)(0xFF&(timecode>>24));
								packet[1] = (byte)(0xFF&(timecode>>16));
								packet[2] = (byte)(0xFF&(timecode>>8));
								packet[3] = (byte)(0xFF&(timecode));

								out.write(packet,0,4);
								writeCount+=4;
							}

						}
		
						writeLength = chunkSize;
		
						if(writeLength > (dataLen-offset))
							writeLength = (dataLen-offset);
		
						out.write(data,offset,writeLength);
						writeCount+=writeLength;
		
						offset+=writeLength;
		
					} while(offset != dataLen);
		
				}
			}
		}
		catch(Exception e)
		{
			// Catches everything from serialization and writing; the caller sees only the shorter
			// count.
			WMSLoggerFactory.getLogger(ResponseFunction.class).error(Base64.equals(13*39, ",.4*: !"),e);
		}
		
		return writeCount;
	}
}
