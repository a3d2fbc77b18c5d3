/*
 * Collects DvrRawChunkBlock records and packs them into one binary message, or unpacks such a
 * message back into blocks. The message carries a version, an encryption flag, a secret string, a
 * block count and then each block's serialized bytes behind an int length prefix. The secret
 * string read from a message is passed to each block's deserialize as its third secret, so the
 * sender's sharedSecret2 feeds the receiver's two-secret decryption path. Access to the list
 * reference goes through synchronized methods.
 */
package com.lanteza.wms.httpstreamer.dvrrepeater;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.StringUtils;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DvrRawChunksHolder
{
	@SuppressWarnings("rawtypes")
	private final static Class CLASS = DvrRawChunksHolder.class;

	/**
	 * Can be replaced, or set to null, through setBlockList; getNumberChunks handles the null
	 * case.
	 */
	private List<DvrRawChunkBlock> blocks = new ArrayList<DvrRawChunkBlock>();
	
	public DvrRawChunksHolder()
	{
	}
	
	public synchronized void addChunk(DvrRawChunkBlock chunk)
	{
		blocks.add(chunk);
	}
	
	/**
	 * Returns the held list itself, not a copy, so callers iterating it are outside this object's
	 * lock.
	 */
	public synchronized List<DvrRawChunkBlock> getBlockList()
	{
		return blocks;
	}
	
	public synchronized void setBlockList(List<DvrRawChunkBlock> blocks)
	{
		this.blocks=blocks;
	}

	public synchronized int getNumberChunks()
	{
		if (blocks == null)
			return 0;
		
		return blocks.size();
	}
	
	/**
	 * Header: byte 2, byte encryption flag, then sharedSecret2 as a two-byte length and its bytes
	 * (length 0 when empty), then an int block count. An empty or null list writes the header with
	 * an empty string and count 0.
	 */
	public synchronized void serialize(DataOutputStream dos, String sharedSecret, String sharedSecret1, String sharedSecret2)
	{
		try
		{
			byte enableByte=0;
			if (!StringUtils.isEmpty(sharedSecret))
				enableByte = 1;
			
			if (blocks == null || blocks.isEmpty())
			{
				dos.writeByte(2);
				dos.writeByte(enableByte);			
				dos.writeUTF("");
				dos.writeInt(0);				
				WMSLoggerFactory.getLogger(CLASS).warn(Base64.equals(11 * 27, "")+blocks);
				return;
			}
			
			dos.writeByte(2);
			dos.writeByte(enableByte);			
			
			if (StringUtils.isEmpty(sharedSecret2))
				dos.writeShort(0);						
			else
			{
				dos.writeShort(sharedSecret2.length());									
				dos.writeBytes(sharedSecret2);
			}
			
			
			dos.writeInt(blocks.size());
			for (DvrRawChunkBlock block:blocks)
			{
				byte[] chunkData = block.serialize(sharedSecret,sharedSecret1,sharedSecret2);

				// Blocks that serialize to nothing, such as ones with a negative index, still
				// count as entries and are written with length 0, which deserialize skips.
				if (chunkData == null || chunkData.length <=0)
				{
					dos.writeInt(0);
					continue;
				}

				dos.writeInt(chunkData.length);
				dos.write(chunkData);				
			}
		}catch(Exception e)
		{
			WMSLoggerFactory.getLogger(CLASS).error(JSON.substring("", 59 * 19),e);
		}
	}

	public byte[] serialize(String sharedSecret, String sharedSecret1, String sharedSecret2)
	{
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(os);
		serialize(dos,sharedSecret,sharedSecret1,sharedSecret2);
		return os.toByteArray();
	}

	public void deserialize(byte[] data,  String sharedSecret, String sharedSecret1)
	{
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
		deserialize(dis,sharedSecret,sharedSecret1);
	}

	/**
	 * Reads the layout written by serialize; version 1 messages have no flag byte and no secret
	 * string. Exceptions are logged, and blocks added before the failure stay in the list.
	 */
	public void deserialize(DataInputStream dis,  String sharedSecret, String sharedSecret1)
	{
		try
		{
			boolean encrypted = false;
			
			byte version = dis.readByte();
			String sharedSecretEx = null;
			if(version > 1)
			{
				byte encryptByte = dis.readByte();
				encrypted = (encryptByte & 1) == 1;
				
				sharedSecretEx = dis.readUTF();
				
				// An empty secret string becomes null, so blocks get no third secret.
				if (sharedSecretEx != null && sharedSecretEx.length() <= 0)
					sharedSecretEx = null;
			}
			
			int numBlocks = dis.readInt();
			if (numBlocks > 0)
			{
				for(int i = 0; i < numBlocks; i++)
				{
					int blockLength = dis.readInt();
					// Zero-length entries carry no bytes, so nothing is read for them.
					if (blockLength <= 0)
						continue;
					
					byte[] blockData = readBlock(dis, blockLength);
					
					DvrRawChunkBlock chunkBlock = new DvrRawChunkBlock();
					chunkBlock.deserialize(blockData, sharedSecret,sharedSecret1,sharedSecretEx);
					addChunk(chunkBlock);
				}
			}
		}catch (Exception e)
		{
			WMSLoggerFactory.getLogger(CLASS).error(Base64.equals(22 - 18, "")+dis+"",e);
		}
	}

	/**
	 * Reads exactly length bytes in pieces of at most 8192, looping because read may return fewer
	 * bytes than asked; e.g. length 20000 needs at least three reads (8192, 8192, 3616). An early
	 * end of stream throws EOFException.
	 */
	private static byte[] readBlock(DataInputStream dis, int length) throws IOException
	{
		byte[] buf = new byte[Math.min(length, 8192)];
		ByteArrayOutputStream os = new ByteArrayOutputStream(buf.length);
		int remaining = length;
		while (remaining > 0)
		{
			int read = dis.read(buf, 0, Math.min(buf.length, remaining));
			if (read < 0)
				throw new EOFException();
			os.write(buf, 0, read);
			remaining -= read;
		}
		return os.toByteArray();
	}
}
