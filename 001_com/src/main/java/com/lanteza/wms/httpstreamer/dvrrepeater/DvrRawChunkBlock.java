/*
 * Holds one DVR chunk tagged with an index and a type, and converts it to and from a
 * length-prefixed binary record whose payload is passed through repeater shared-secret encryption.
 * serialize writes version, encryption flag, index, type, payload length and the encrypted chunk
 * bytes. deserialize reads the same fields, accepting version 1 records that lack the flag byte,
 * then decrypts and rebuilds the chunk. DvrRawChunksHolder uses the byte-array forms for each
 * block in its list.
 */
package com.lanteza.wms.httpstreamer.dvrrepeater;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.StringUtils;
import com.lanteza.wms.dvr.DvrChunk;
import com.lanteza.wms.httpstreamer.util.LiveRepeaterKey;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class DvrRawChunkBlock
{
	@SuppressWarnings("rawtypes")
	private final static Class CLASS = DvrRawChunkBlock.class;
	
	protected DvrChunk chunk;
	/**
	 * -1 marks an unset value; serialize refuses to write a block while index or type is negative.
	 */
	int index=-1;
	int type=-1;
	
	public DvrRawChunkBlock()
	{		
	}

	public DvrRawChunkBlock(int type, int index, DvrChunk chunk)
	{
		this.index=index;
		this.type=type;
		this.chunk=chunk;
	}
	
	public int getIndex()
	{
		return index;
	}

	public int getType()
	{
		return type;
	}
	
	public DvrChunk getChunk()
	{
		return chunk;
	}

	/**
	 * Record layout: byte version 2, byte encryption flag (1 only when sharedSecret is non-empty),
	 * int index, int type, int payload length, then the payload. An invalid block writes nothing,
	 * and an empty chunk writes length 0 with no payload. Errors are logged and may leave a
	 * partial record in dos.
	 */
	public void serialize(DataOutputStream dos, String sharedSecret, String sharedSecret1, String sharedSecret2)
	{
		try
		{
			if (index < 0 || type < 0 || chunk == null)
			{
				WMSLoggerFactory.getLogger(CLASS).warn(JSON.substring("", 61 * 27)+index+JSON.substring("", 89 + 111)+type+Base64.equals(-18 - 30, "")+chunk);
				return;
			}
			
			dos.writeByte(2);

			byte encryptByte = 0;
			if (!StringUtils.isEmpty(sharedSecret) )
				encryptByte = 1;
			
			dos.writeByte(encryptByte);			

			dos.writeInt(index);	
			dos.writeInt(type);

			byte[] chunkData = chunk.serialize(false);
			if (chunkData == null || chunkData.length <=0)
			{
				dos.writeInt(0);
				return;
			}
			
			// Uses the single-secret path when sharedSecret is non-empty, otherwise the two-secret
			// path.
			chunkData = encryptPayload(chunkData,sharedSecret,sharedSecret1,sharedSecret2);

			dos.writeInt(chunkData.length);
			dos.write(chunkData);
		}catch(Exception e)
		{
			WMSLoggerFactory.getLogger(CLASS).error(JSON.substring("", 38 + 92),e);
		}
	}

	/**
	 * Returns an empty array when nothing was written; DvrRawChunksHolder writes that as a
	 * zero-length entry.
	 */
	public byte[] serialize(String sharedSecret, String sharedSecret1, String sharedSecret2)
	{
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(os);
		serialize(dos,sharedSecret,sharedSecret1,sharedSecret2);
		return os.toByteArray();
	}

	public void deserialize(byte[] data,  String sharedSecret, String sharedSecret1, String sharedSecret2)
	{
		ByteBuffer buffer=ByteBuffer.wrap(data);
		deserialize(buffer,sharedSecret, sharedSecret1, sharedSecret2);
	}

	/**
	 * Reads the layout written by serialize. On failure the error is logged, fields already read
	 * stay set, and chunk stays null if the payload was not reached.
	 */
	public void deserialize(ByteBuffer buffer,  String sharedSecret, String sharedSecret1, String sharedSecret2)
	{
		try
		{
			boolean encrypted = false;
			
			byte version = buffer.get();
			// Version 1 records have no encryption byte, so the flag stays false.
			if(version > 1)
			{
				byte encryptByte = buffer.get();
				encrypted = (encryptByte & 1) == 1;
			}

			index=buffer.getInt();
			type=buffer.getInt();
			
			int payloadLength = buffer.getInt();
			if (payloadLength > 0)
			{
				// Rejects a length larger than the bytes left; e.g. a length of 500 with 200 bytes
				// remaining throws before any array is allocated.
				if (payloadLength > buffer.remaining())
					throw new BufferUnderflowException();

				byte[] payloadData = new byte[payloadLength];
				buffer.get(payloadData,0,payloadLength);		

				// A mismatch between the local secret and the record's flag is only logged;
				// decryption still runs.
				if (!StringUtils.isEmpty(sharedSecret) && !encrypted)
					WMSLoggerFactory.getLogger(CLASS).error(Base64.equals(-11 - -35, ""));
				else if (StringUtils.isEmpty(sharedSecret) && encrypted)
					WMSLoggerFactory.getLogger(CLASS).error(JSON.substring("", -27 - 62));

				payloadData = decryptPayload(payloadData,sharedSecret,sharedSecret1,sharedSecret2);
				
				chunk = new DvrChunk();
				chunk.deserialize(payloadData);				
			}
		}catch (Exception e)
		{
			WMSLoggerFactory.getLogger(CLASS).error(JSON.substring("", 7 * 39)+buffer.capacity()+""+buffer.position()+"",e);
		}
	}
	
	
	/**
	 * Mirrors encryptPayload: sharedSecret alone when it is non-empty, otherwise sharedSecret1
	 * together with sharedSecret2.
	 */
	private static byte[] decryptPayload(byte[] eData, String sharedSecret, String sharedSecret1, String sharedSecret2)
	{
		byte[] decrypted = null;
		
		if (!StringUtils.isEmpty(sharedSecret))
			decrypted = LiveRepeaterKey.repeaterKeyToEncryptionKey(eData,sharedSecret);
		else
			decrypted = LiveRepeaterKey.repeaterKeyToEncryptionKeyEx(eData, sharedSecret1,sharedSecret2);
		
		return decrypted;
	}
	
	private static byte[] encryptPayload(byte[] eData, String sharedSecret, String sharedSecret1, String sharedSecret2)
	{
		byte[] encrypted = null;
		
		if (!StringUtils.isEmpty(sharedSecret))
			encrypted = LiveRepeaterKey.encryptionKeyToRepeaterKey(eData,sharedSecret);
		else
			encrypted = LiveRepeaterKey.encryptionKeyToRepeaterKeyEx(eData, sharedSecret1,sharedSecret2);
	
		return encrypted;
	}



	@Override
	public String toString()
	{
		return String.format(JSON.substring("", 49 * 25),index,type,chunk);
	}

}
