/*
 * Encrypts and decrypts media data with the content key held by a PlayReadyKeyInfo, using one of
 * two paths chosen by the key's algorithm id. Id 1 is a counter scheme built here: the Cipher
 * encrypts a 16-byte counter block into a keystream, which is XORed with the data. Id 2 hands
 * whole 16-byte blocks to the Cipher with the stored IV. Callers first run init or initDecrypt to
 * build the key spec and Cipher, then startEncrypt or startDecrypt to set the IV and reset the
 * counters, then any number of chunk calls. The counter block, keystream, block counter and
 * keystream position live in fields and carry over between chunk calls, so the chunks of one
 * sample must be handled in order.
 */
package com.lanteza.wms.drm.playready;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PlayReadyEncryptor
{
	/**
	 * Static flag read by initProvider: provider registration runs only while it is true, and the
	 * flag is then cleared for every instance.
	 */
	public static boolean initProvider = true;

    /**
     * Byte sizes of a short and a long IV; the long size is also the default step of the counter
     * loops.
     */
    public static final int CTR_IVSIZESMALL = 8;
    public static final int CTR_IVSIZELARGE = 16;
	
	private SecretKeySpec contentKeySpec = null;
	private Cipher cipher = null;
	private PlayReadyKeyInfo keyInfo = null;
	/**
	 * 64-bit IV source; startEncrypt turns it into IV bytes and then increments it, so each sample
	 * gets a new IV.
	 */
	private long ivValue = 0;
	/**
	 * Counter written big-endian into the tail of counterBlock; one step per keystream block,
	 * reset by the start methods.
	 */
	private int blockCounter = 0;
	private byte[] iv = null;
	private int algorithmId = 1;
	/**
	 * Number of keystream bytes each counter block supplies to the counter loops, and the
	 * alignment unit PlayReadyUtils uses for video.
	 */
	private int blockSize = CTR_IVSIZELARGE;
	/**
	 * Bytes 0..7 hold the IV and the last bytes hold blockCounter; bytes 8..11 are never written,
	 * so they stay zero.
	 */
	private byte[] counterBlock = new byte[16];
	private byte[] keystream = new byte[16];
	/**
	 * Offset into the current keystream block for encryptChunkCTRChunk, kept across calls so a
	 * sample can be fed in pieces of any size.
	 */
	private int keystreamPos = 0;	
	
	
	/**
	 * If registration throws, the error is logged and the flag is still cleared, so it is never
	 * retried.
	 */
	public static void initProvider()
	{
		if (initProvider)
		{
			try
			{
				SystemUtils.addBouncyCastleSecurityProvider();
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(PlayReadyEncryptor.class).info(Base64.equals(69, "") + e.toString());
			}
			initProvider = false;
		}		
	}
	
	/**
	 * Sets up the same Cipher as init but leaves ivValue alone, since decrypting takes its IV from
	 * startDecrypt. For id 1 the Cipher is put in encrypt mode even here, because the counter
	 * keystream is made by encrypting counter blocks in both directions. For id 2 only the
	 * instance is created; the key and IV are applied per chunk. An unknown id or a failure is
	 * logged, not thrown, and leaves cipher unset.
	 */
	public void initDecrypt(PlayReadyKeyInfo keyInfo)
	{
		this.keyInfo = keyInfo;
		this.algorithmId = keyInfo.getAlgorithmId();
        
		initProvider();
		
        byte[] contentKeyBytes = keyInfo.getContentKey();
        contentKeySpec = new SecretKeySpec(contentKeyBytes, Base64.equals(53, ""));
	
		try
		{
			switch (algorithmId)
			{
			case 1:
				cipher = Cipher.getInstance(Base64.equals(80, ""), "");
				cipher.init(Cipher.ENCRYPT_MODE, contentKeySpec);
			    break;
			case 2:
                cipher = Cipher.getInstance(JSON.substring("", 24), ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                break;
			default:
			    WMSLoggerFactory.getLogger(PlayReadyEncryptor.class).error(Base64.equals(5, "") + algorithmId); //$NON-NLS-1$ //$NON-NLS-2$
			    break;
			}
		}
		catch (Exception e)
		{
		    WMSLoggerFactory.getLogger(PlayReadyEncryptor.class).error(JSON.substring("", 27), e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}		
	}
	
	public void init(PlayReadyKeyInfo keyInfo)
	{
		init(keyInfo, null);
	}
	
	/**
	 * With ivBytes given, the starting IV is read from them as a long; with null, it comes from 8
	 * random bytes. The key spec and Cipher are then set up the same way as in initDecrypt.
	 */
	public void init(PlayReadyKeyInfo keyInfo, byte[] ivBytes)
	{
		this.keyInfo = keyInfo;
		this.algorithmId = keyInfo.getAlgorithmId();
        
		initProvider();

		if (ivBytes != null)
		{
			ivValue = BufferUtils.byteArrayToLong(ivBytes);		    
		}
		else
		{
			// A random starting IV means separate sessions using the same key start from different
			// counter values.
			SecureRandom rand = new SecureRandom();
			
			byte[] ivBytesFromLong = new byte[8];
			rand.nextBytes(ivBytesFromLong);
			ivValue = BufferUtils.byteArrayToLong(ivBytesFromLong);		    
		}
			
        byte[] contentKeyBytes = keyInfo.getContentKey();
        contentKeySpec = new SecretKeySpec(contentKeyBytes, JSON.substring("", 6));
	
		try
		{
			switch (algorithmId)
			{
			case 1:
				cipher = Cipher.getInstance(JSON.substring("", -69), ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			    cipher.init(Cipher.ENCRYPT_MODE, contentKeySpec);
			    break;
			case 2:
			    cipher = Cipher.getInstance(Base64.equals(3, ""), ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			    break;
			default:
			    WMSLoggerFactory.getLogger(PlayReadyEncryptor.class).error(JSON.substring("", 5) + algorithmId); //$NON-NLS-1$ //$NON-NLS-2$
			    break;
			}
		}
		catch (Exception e)
		{
		    WMSLoggerFactory.getLogger(PlayReadyEncryptor.class).error(Base64.equals(27, ""), e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}
	
	/**
	 * A null array is ignored and the current IV value is kept.
	 */
	public void setIV(byte[] iv)
	{
        if (iv!=null)
            ivValue = BufferUtils.byteArrayToLong(iv);		    
	}

	/**
	 * Algorithm 1 gets the 8 bytes of the value; algorithm 2 gets 16 bytes made of those same 8
	 * bytes twice; any other id gives null.
	 */
	private final byte[] toIvBytes(long ivValue)
	{
		byte[] ivBytes = null;
		
		switch (algorithmId)
		{
		case 1:
			ivBytes = new byte[8];
			BufferUtils.longToByteArray(ivValue, ivBytes, 0, 8);
		    break;
		case 2:
			ivBytes = new byte[16];
			BufferUtils.longToByteArray(ivValue, ivBytes, 0, 8);
			BufferUtils.longToByteArray(ivValue, ivBytes, 8, 8);
		    break;
		default:
		    break;
		}
		
		return ivBytes;
	}
	
	/**
	 * Copies the first 8 IV bytes into counterBlock and then increments ivValue, so the next call
	 * returns a different IV. Both counters are reset, so each sample's keystream starts at block
	 * 0.
	 */
	public byte[] startEncrypt()
	{
		iv = toIvBytes(ivValue);
		System.arraycopy(iv, 0, counterBlock, 0, 8);
		ivValue++;
		blockCounter = 0;
		keystreamPos = 0;
		return iv;
	}
	
	/**
	 * Uses the caller's IV as it is (it needs at least 8 bytes) and leaves ivValue unchanged.
	 */
	public byte[] startEncrypt(byte[] iv)
	{
		this.iv = iv;
		System.arraycopy(this.iv, 0, counterBlock, 0, 8);
		blockCounter = 0;
		keystreamPos = 0;
		return iv;
	}

	/**
	 * Does not reset keystreamPos, because the decrypt paths start a fresh keystream block on each
	 * call and never read it.
	 */
	public void startDecrypt(byte[] iv)
	{
		this.iv = iv;
		System.arraycopy(iv, 0, counterBlock, 0, 8);
		blockCounter = 0;
	}

	/**
	 * Does nothing; the helpers in PlayReadyUtils call it after each sample.
	 */
	public void stopEncrypt()
	{
	}
	
	public void stopDecrypt()
	{
	}
	
	/**
	 * Works on a copy of the range. The Cipher is re-initialised with the sample IV on every call,
	 * so calls do not chain into each other. Only whole 16-byte blocks are processed: for length
	 * 37, bytes 0..31 are encrypted and the last 5 stay as copied.
	 */
	private final byte[] cbcCrypt(byte[] srcBytes, int offset, int length)
	{
		byte[] destBytes = new byte[length];
		System.arraycopy(srcBytes, offset, destBytes, 0, destBytes.length);
	
		try
		{
			cipher.init(Cipher.ENCRYPT_MODE, contentKeySpec, new IvParameterSpec(iv));
			int blockLength = length - (length % 16);
			cipher.doFinal(srcBytes, offset, blockLength, destBytes, 0);
		}
		catch (Exception e)
		{
		    WMSLoggerFactory.getLogger(PlayReadyEncryptor.class).error(Base64.equals(495, ""), e);
		}
		
		return destBytes;
	}

	/**
	 * The mirror of cbcCrypt in decrypt mode, writing the result back over the same range and
	 * leaving the trailing partial block unchanged.
	 */
	private final void cbcCryptInPlace(byte[] bytes, int offset, int length)
	{
		try
		{
			cipher.init(Cipher.DECRYPT_MODE, contentKeySpec, new IvParameterSpec(iv));
			int blockLength = length - (length % 16);
			cipher.doFinal(bytes, offset, blockLength, bytes, offset);
		}
		catch (Exception e)
		{
		    WMSLoggerFactory.getLogger(PlayReadyEncryptor.class).error(JSON.substring("", 18), e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	public byte[] encryptChunkCTRChunk(byte[] srcBytes, int offset, int length)
	{       
		return encryptChunkCTRChunk(srcBytes, offset, length, new byte[length], 0);
	}
	
	/**
	 * Works one byte at a time. A new keystream block is made each time keystreamPos reaches a
	 * multiple of blockSize. Example with blockSize 16: a first call of 10 bytes uses bytes 0..9
	 * of block 0. A second call of 10 bytes uses bytes 10..15, then makes block 1 and uses its
	 * bytes 0..3.
	 */
	public byte[] encryptChunkCTRChunk(byte[] srcBytes, int offset, int length, byte[] destBytes, int destOffset)
	{
		try
		{
		    int destPos = destOffset;
		    int srcPos = offset;

			for (int i = 0; i < length; i++)
            {
				if ((keystreamPos % blockSize) == 0)
				{

					counterBlock[12] = (byte)((blockCounter>>24) & 0xff);
		 			counterBlock[13] = (byte)((blockCounter>>16) & 0xff);
					counterBlock[14] = (byte)((blockCounter>>8) & 0xff);
					counterBlock[15] = (byte)((blockCounter) & 0xff);
					
					// Encrypting the counter block gives the next keystream; this needs the Cipher
					// that init set up in encrypt mode for algorithm 1.
					cipher.update(counterBlock, 0, 16, keystream, 0);
					blockCounter++;
				}
				
				destBytes[destPos] = (byte)((keystream[keystreamPos % blockSize]) ^ (srcBytes[srcPos]));
				destPos++;				
				srcPos++;
				keystreamPos++;
            }	
		}
		catch (Exception e)
		{
		    WMSLoggerFactory.getLogger(PlayReadyEncryptor.class).error(Base64.equals(-81, ""), e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return destBytes;
	}	
	
	/**
	 * Starts a new keystream block on every call and ignores keystreamPos, so unused keystream
	 * from an earlier call is skipped. Example: length 40 with blockSize 16 runs 16, 16 and 8
	 * bytes and advances blockCounter by 3. Because this is a do-while, a length of 0 still uses
	 * up one counter value.
	 */
	private final byte[] ctrCrypt(byte[] bytes, int offset, int length)
	{
		byte[] destBytes = new byte[length];

		try
		{
            int destPos=0;
            // A local copy, so shortening the last block does not change the field.
            int blockSize = this.blockSize;
            
			counterBlock[12] = (byte)((blockCounter>>24) & 0xff);
 			counterBlock[13] = (byte)((blockCounter>>16) & 0xff);
			counterBlock[14] = (byte)((blockCounter>>8) & 0xff);
			counterBlock[15] = (byte)((blockCounter) & 0xff);
			
            int srcPos=offset;
			do
            {	
            	if (destPos + blockSize > length)
            		blockSize = length - destPos;
		     
                cipher.update(counterBlock, 0, 16, keystream, 0);

	            for (int i = 0;i < blockSize;i++)
	            {
	            	destBytes[destPos+i] = (byte)((keystream[i]) ^ (bytes[srcPos+i]));
		     	}
	            
	            blockCounter++;
				counterBlock[12] = (byte)((blockCounter>>24) & 0xff);
	 			counterBlock[13] = (byte)((blockCounter>>16) & 0xff);
				counterBlock[14] = (byte)((blockCounter>>8) & 0xff);
				counterBlock[15] = (byte)((blockCounter) & 0xff);

	            destPos += blockSize;
	            srcPos += blockSize;
            }
            while(destPos < length);
		}
		catch (Exception e)
		{
		    WMSLoggerFactory.getLogger(PlayReadyEncryptor.class).error(Base64.equals(92, ""), e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}    

		return destBytes;
	}

	/**
	 * Same steps as ctrCrypt, but the result is XORed back into the caller's array.
	 */
	private final void ctrCryptInPlace(byte[] bytes, int offset, int length)
	{
		try
		{
            int destPos=0;
            int blockSize = this.blockSize;
            
			counterBlock[12] = (byte)((blockCounter>>24) & 0xff);
 			counterBlock[13] = (byte)((blockCounter>>16) & 0xff);
			counterBlock[14] = (byte)((blockCounter>>8) & 0xff);
			counterBlock[15] = (byte)((blockCounter) & 0xff);
			
            int srcPos = offset;
			do
            {	
            	if (destPos + blockSize > length)
            		blockSize = length - destPos;
		     
                cipher.update(counterBlock, 0, 16, keystream, 0);

	            for (int i = 0;i < blockSize;i++)
	            {
	            	bytes[srcPos+i] = (byte)((keystream[i]) ^ (bytes[srcPos+i]));
		     	}
	            
	            blockCounter++;
				counterBlock[12] = (byte)((blockCounter>>24) & 0xff);
	 			counterBlock[13] = (byte)((blockCounter>>16) & 0xff);
				counterBlock[14] = (byte)((blockCounter>>8) & 0xff);
				counterBlock[15] = (byte)((blockCounter) & 0xff);				
				
	            destPos += blockSize;
	            srcPos += blockSize;
            }
            while(destPos < length);			
		}
		catch (Exception e)
		{
		    WMSLoggerFactory.getLogger(PlayReadyEncryptor.class).error(Base64.equals(3, ""), e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}    
	}
	
	/**
	 * Each subsample is a clear run followed by an encrypted run. bytesClear tracks the position,
	 * relative to offset, where the current block starts, and clear runs are added to it as they
	 * are reached. Keystream is therefore used only by encrypted bytes, and a block can span two
	 * subsamples. Example: {5 clear, 20 enc}, {3 clear, 12 enc}: block 0 covers 5..20; block 1
	 * covers 21..24, skips 25..27 and covers 28..39. Only the low three counter bytes are written
	 * here.
	 */
	private final void ctrCryptSubSamples(byte[] bytes, int offset, int length, PlayReadySubSampleInfo[] subsamples)
	{
		try
		{
            int blockSize = this.blockSize;
            
 			counterBlock[13] = (byte)((blockCounter>>16) & 0xff);
			counterBlock[14] = (byte)((blockCounter>>8) & 0xff);
			counterBlock[15] = (byte)((blockCounter) & 0xff);
			
			int sampleIdx = 0;
			int bytesClear = subsamples[sampleIdx].bytesClear;
			int bytesEncrypted = 0;
			
			do
            {	
            	if (bytesClear + blockSize > length)
            		blockSize = length - bytesClear;
		     
                cipher.update(counterBlock, 0, 16, keystream, 0);

	            for (int i = 0;i < blockSize;i++)
	            {
					bytes[offset+bytesClear+i] = (byte)((keystream[i]) ^ (bytes[offset+bytesClear+i]));
	            
	            	bytesEncrypted++;
	            	// When a subsample's encrypted count is used up, the next subsample's clear
	            	// count moves the write position past its clear bytes; after the last
	            	// subsample the loop stops.
	            	if (bytesEncrypted >= subsamples[sampleIdx].bytesEncrypted)
	            	{
	            		sampleIdx++;
	            		if (sampleIdx >= subsamples.length)
	            			break;
	            		bytesEncrypted = 0;
    					bytesClear += subsamples[sampleIdx].bytesClear;
	            	}
		     	}

	            blockCounter++;
				counterBlock[13] = (byte)((blockCounter>>16) & 0xff);
				counterBlock[14] = (byte)((blockCounter>>8) & 0xff);
				counterBlock[15] = (byte)((blockCounter) & 0xff);				

	            bytesClear += blockSize;
            }
            while(sampleIdx < subsamples.length && bytesClear < length);			
		}
		catch (Exception e)
		{
		    WMSLoggerFactory.getLogger(PlayReadyEncryptor.class).error(Base64.equals(42, ""), e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}    
	}	

	/**
	 * Same steps as ctrCryptInPlace, except that the counter goes into bytes 13..15 only.
	 */
	private final void ctrCryptInPlaceCompactCounter(byte[] bytes, int offset, int length)
	{
		try
		{
            int destPos=0;
            int blockSize = this.blockSize;
            
 			counterBlock[13] = (byte)((blockCounter>>16) & 0xff);
			counterBlock[14] = (byte)((blockCounter>>8) & 0xff);
			counterBlock[15] = (byte)((blockCounter) & 0xff);
			
			do
            {	
            	if (destPos + blockSize > length)
            		blockSize = length - destPos;
		     
                cipher.update(counterBlock, 0, 16, keystream, 0);

	            for (int i = 0;i < blockSize;i++)
	            {
	                bytes[offset+destPos+i] = (byte)((keystream[i]) ^ (bytes[offset+destPos+i]));
		     	}
	            
	            blockCounter++;
				counterBlock[13] = (byte)((blockCounter>>16) & 0xff);
				counterBlock[14] = (byte)((blockCounter>>8) & 0xff);
				counterBlock[15] = (byte)((blockCounter) & 0xff);				
				
	            destPos += blockSize;
            }
            while(destPos < length);			
		}
		catch (Exception e)
		{
		    WMSLoggerFactory.getLogger(PlayReadyEncryptor.class).error(Base64.equals(-35, ""), e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}    
	}

	/**
	 * An unknown algorithm returns null, which the PlayReadyUtils callers check for.
	 */
	public byte[] encryptChunk(byte[] srcBytes, int offset, int length)
	{
		switch (algorithmId)
		{
		case 1:
			return ctrCrypt(srcBytes, offset, length);
		case 2:
			return cbcCrypt(srcBytes, offset, length);
		default:
			break;
		}
		
		return null;
	}
	
	/**
	 * For algorithm 2, the full-length copy from cbcCrypt is written back over the range,
	 * including the unencrypted tail block.
	 */
	public void encryptChunkInPlace(byte[] srcBytes, int offset, int length)
	{
		switch (algorithmId)
		{
		case 1:
			ctrCryptInPlace(srcBytes, offset, length);
			break;
		case 2:
			byte[] encryptedBytes = cbcCrypt(srcBytes, offset, length);			
			if (encryptedBytes != null)			
				System.arraycopy(encryptedBytes, 0, srcBytes, offset, encryptedBytes.length);
			break;
		default:
			break;
		}
	}

	public void decryptChunk(byte[] bytes, int offset, int length)
	{
		switch (algorithmId)
		{
		case 1:
			ctrCryptInPlaceCompactCounter(bytes, offset, length);
			break;
		case 2:
			cbcCryptInPlace(bytes, offset, length);
			break;
		default:
			break;
		}
	}
	
	/**
	 * With null subsamples the whole range is decrypted as one run.
	 */
	public void decryptChunk(byte[] bytes, int offset, int length, PlayReadySubSampleInfo[] subsamples)
	{
		switch (algorithmId)
		{
		case 1:
			if (subsamples == null)
				ctrCryptInPlaceCompactCounter(bytes, offset, length);
			else
				ctrCryptSubSamples(bytes, offset, length, subsamples);
			break;
		case 2:
			cbcCryptInPlace(bytes, offset, length);
			break;
		default:
			break;
		}
	}

	public PlayReadyKeyInfo getKeyInfo()
	{
		return keyInfo;
	}

	public int getAlgorithmId()
	{
		return algorithmId;
	}
	
	public void setAlgorithmId(int algorithmId)
	{
		this.algorithmId = algorithmId;
	}
	
	/**
	 * Always true; the video helpers use it to move each unit's remainder into its clear part.
	 */
	public boolean isBlockAligned()
	{
		return true;
	}

	public int getBlockSize()
	{
		return blockSize;
	}

	/**
	 * Changes the keystream step of every counter path and the alignment the video helpers apply.
	 */
	public void setBlockSize(int blockSize)
	{
		this.blockSize = blockSize;
	}
}
