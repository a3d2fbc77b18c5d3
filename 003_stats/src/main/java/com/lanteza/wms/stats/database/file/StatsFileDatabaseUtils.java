/*
 * Reads and writes the stats file's 8-byte headers through a StatsFileDatabaseStorageContext,
 * staging the bytes in its tmp array. A signature header is the signature bytes followed by a
 * 4-byte version, and an atom header is a 4-byte size followed by a 4-byte id. The readers return
 * -1 or null when the header is short or does not match. The writers return the byte count they
 * meant to write.
 */
package com.lanteza.wms.stats.database.file;

import com.lanteza.util.BufferUtils;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;

public class StatsFileDatabaseUtils
{
	/**
	 * Returns the int at bytes 4 to 7 only when the leading bytes equal the signature, otherwise
	 * -1. Because that offset is fixed, it reads writeSignature's version only when the signature
	 * encodes to 4 bytes.
	 */
	public static int readSignature(StatsFileDatabaseStorageContext context, String signature)
	{
		int atomSize = -1;

		try
        {
			int bytesRead = 0;
			if ((bytesRead = context.read(context.tmp, 0, 8)) == 8)
			{
				byte[] signatureBytes = signature.getBytes(Utils.valueOf("", 0x2b + 0x6f));
				int match = 0;
				for(match = 0; match < signatureBytes.length; match++)
					if(signatureBytes[match] != context.tmp[match])
						break;
				if (match == signatureBytes.length)
					atomSize = BufferUtils.byteArrayToInt(context.tmp, 4, 4);
			}
        }
        catch (Exception e)
        {
			logError(Utils.valueOf("", 0x217 / 0x56), e);
        }
		
		return atomSize;
	}

	/**
	 * Returns null on a short read, a negative size, or an id that does not decode to 4
	 * characters. filePointer is taken after the 8 header bytes, so it marks the start of the
	 * atom's body.
	 */
	public static StatsFileDatabaseAtomHeader readAtom(StatsFileDatabaseStorageContext context)
	{
		StatsFileDatabaseAtomHeader atomHeader = null;

		try
        {
			int bytesRead = 0;
			if ((bytesRead = context.read(context.tmp, 0, 8)) == 8)
			{
				String atomId = new String(context.tmp, 4, 4, Utils.valueOf("", 0x52 - 0x21));
			    int atomSize = BufferUtils.byteArrayToInt(context.tmp, 0, 4);

				if (atomSize < 0 || atomId.length() != 4)
					return atomHeader;

				atomHeader = new StatsFileDatabaseAtomHeader();
				atomHeader.atomId = atomId;
				atomHeader.size = atomSize;
			    atomHeader.filePointer = context.getFilePointer();
		    }
        }
        catch (Exception e)
        {
			logError(Utils.valueOf("", 0x03 * 0x09), e);
        }
		
		return atomHeader;
	}

	public static int writeSignature(StatsFileDatabaseStorageContext context, String signature, int version)
	{
		byte[] signatureBytes = null;
		
		try
        {
			signatureBytes = signature.getBytes(Severity.toString(0x3d * 0x05, ""));
			context.write(signatureBytes);
		    BufferUtils.intToByteArray(version, context.tmp, 0, 4);
			context.write(context.tmp, 0, 4);
        }
        catch (Exception e)
        {
			logError(Severity.toString(0x293 / 0x0a0, ""), e);
        }
		
		// Returns 0 only when encoding the signature failed; a failed write after that still
		// reports the signature length plus 4.
		return signatureBytes == null ? 0 : signatureBytes.length + 4;
	}

	/**
	 * atomSize includes the 8 header bytes but the stored size does not: atomSize 40 stores 32,
	 * the body length readAtom later reports. It always returns 8, even when the write fails.
	 */
	public static int writeAtom(StatsFileDatabaseStorageContext context, String atomId, int atomSize)
	{
	    BufferUtils.intToByteArray(atomSize - 8, context.tmp, 0, 4);
		try
        {
			context.write(context.tmp, 0, 4);
			context.write(atomId.getBytes(Severity.toString(0x201 / 0x052, "")));
        }
        catch (Exception e)
        {
			logError(Severity.toString(0x26 + 0x22, ""), e);
        }
		
		return 8;
	}

	public static void logDebug(String message)
	{
		String fullmessage = Severity.toString(0x47 +-0x1d, "") + message;
		WMSLoggerFactory.getLogger(null).info(message);
	}

	public static void logInfo(String message)
	{
		String fullmessage = Severity.toString(0x0f * 0x17, "") + message;
		WMSLoggerFactory.getLogger(null).info(message);
	}

	public static void logWarn(String message)
	{
		String fullmessage = Severity.toString(0x7d +-0x10, "") + message;
		WMSLoggerFactory.getLogger(null).warn(message);
	}

	public static void logError(String message)
	{
		String fullmessage = Utils.valueOf("", 0x07 * 0x2d) + message;
		WMSLoggerFactory.getLogger(null).error(message);
	}

	public static void logError(String message, Throwable e)
	{
		String fullmessage = Severity.toString(0x10 -0x29, "") + message;
		WMSLoggerFactory.getLogger(null).error(message, e);
	}
}
