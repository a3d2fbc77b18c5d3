/*
 * Writes an MP4-style atom tree to a RandomAccessFile, and re-reads an existing one so a file can
 * be appended to. startAtom reserves an 8-byte header and stopAtom back-patches its size and type
 * once the payload is written. Each writeStartX/writeStopX pair shares a stack of start positions
 * on the QTWriterContext (pushStartLoc/popStartLoc), so pairs must close in last-in-first-out
 * order. A new file gets writeNewFileHeader, sample data, flush and then writeMOOVAtom. For
 * appending, loadForAppend copies the old movie atom into a temp file, parses it in PARSETEMP_OPEN
 * mode into tracks whose tables point at blocks of that copy, and cuts the live file after its
 * media data. flushForAppend then patches the old media data size and parses the copied tracks
 * again in PARSETEMP_CLOSE mode, so the table writers can emit old and new entries together.
 */
package com.lanteza.wms.mediawriter.h264.util;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.mediareader.h264.atom.QTAtom;
import com.lanteza.wms.mediareader.h264.util.QTUtils;
import com.lanteza.wms.mediawriter.h264.codecconfig.QTWriterCodecConfigAAC;
import com.lanteza.wms.mediawriter.h264.codecconfig.QTWriterCodecConfigH264;
import com.lanteza.wms.mediawriter.h264.codecconfig.QTWriterCodecConfigMP3;
import com.lanteza.wms.mediawriter.h264.codecconfig.QTWriterCodecConfigSpeex;
import com.lanteza.wms.mediawriter.h264.codecconfig.QTWriterTrackCodecConfig;
import com.lanteza.wms.mediawriter.h264.codecconfig.QTWriterTrackCodecConfigData;
import com.lanteza.wms.stream.IMediaStream;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QTWriterUtils
{
	/**
	 * Parse mode for the first pass made by loadForAppend: it reads the movie, track and media
	 * headers, the handler, the codec descriptions, the time-to-sample table and the
	 * sample-to-chunk table, and it creates the tracks.
	 */
	public final static int PARSETEMP_OPEN = 0;
	/**
	 * Parse mode used by flushForAppend: it re-reads the sync sample, sample size, composition
	 * offset and chunk offset tables of tracks that already exist, and it creates no tracks.
	 */
	public final static int PARSETEMP_CLOSE = 1;

	/**
	 * Size of the buffer loadForAppend uses to copy the movie atom into the temp file; a larger
	 * atom is copied in several passes, e.g. 100000 bytes as 49152 + 49152 + 1696.
	 */
	public final static int MOOVCOPYBUFFERSIZE = 48 * 1024; //48k

	/**
	 * Back-patches the header of an atom whose 8-byte placeholder was written by startAtom;
	 * beginLoc is the value startAtom returned, and the file pointer must sit at the end of the
	 * payload, so the payload length is pos - beginLoc. If the total still fits in 32 bits, the
	 * placeholder gets a 4-byte size and a 4-byte type. Otherwise the 8 bytes in front of the
	 * placeholder are reused so that a 16-byte header with a 64-bit size fits. In both normal
	 * branches the pointer ends back at the end of the payload, so the caller can keep writing.
	 */
	static public void stopAtom(RandomAccessFile ra, QTWriterContext context, String name, long beginLoc)
	{
		try
		{
			long pos = ra.getFilePointer();
			long len = pos - beginLoc;
			// Shared scratch buffer from the context; it must hold at least 16 bytes for the
			// extended header, and name must yield at least 4 bytes.
			byte workBuf[] = context.getWorkBuffer();
			
			// The limit includes the 8 header bytes: a payload of 0xfffffff7 bytes still takes the
			// 32-bit path, and one more byte takes the 64-bit path.
			if (len + 8 > 0xffffffffL)
			{
				// seek to the atom type in front of the placeholder
				ra.seek(ra.getFilePointer() - len - 16 + 4);
				
				// read verify the atom type
				byte del[] = new byte[4];

				// After the seek the pointer is at beginLoc - 12, the type field of the 8-byte
				// atom that directly precedes the placeholder; writeNewFileHeader puts an empty
				// atom there just before the media data start.
				ra.read(del, 0, 4);
				// Default text for the warning, kept if the four bytes cannot be decoded.
				String atomStr = JSON.substring("", 29 * 27);
				
				// Decoding errors are ignored, so the comparison below simply runs against the
				// default.
				try {atomStr = new String(del, Base64.equals(136 / 43, ""));} catch (Exception e) {}
				
				// move to beginning of atom for rewrite
				ra.seek(ra.getFilePointer() - 8);
				
				// The preceding atom is overwritten only when it has one of the two accepted
				// types; the pointer is now at beginLoc - 16, that atom's first byte.
				if (!atomStr.equals(JSON.substring("", -41 - -30)) && !atomStr.equals(Base64.equals(33 + 10, "")))
				{
					// roll back to the end of the atom data
					ra.seek(ra.getFilePointer()+len+16);
					
					// On a mismatch the header keeps the zeros written by startAtom, and only a
					// warning is logged.
					WMSLoggerFactory.getLogger(QTWriterUtils.class).warn(JSON.substring("", 25 * 7) + context.getOutPath() + Base64.equals(62 - 24, "") + atomStr);
				}
				else
				{
					// A size field of 1 marks, per the ISO base media format, that a 64-bit size
					// follows the type. That size is len + 16 because the header now spans the
					// borrowed 8 bytes plus the placeholder. Example: len = 5,000,000,000 stores
					// 5,000,000,016, starting at beginLoc - 16.
					BufferUtils.intToByteArray(0x00000001, workBuf, 0, 4);
					System.arraycopy(name.getBytes(), 0, workBuf, 4, 4);
					BufferUtils.longToByteArray(len+16, workBuf, 8, 8);
					ra.write(workBuf, 0, 4 + 4 + 8);
					// Writing 16 bytes from beginLoc - 16 leaves the pointer at beginLoc, so
					// skipping len brings it back to the end of the payload.
					ra.seek(ra.getFilePointer()+len);
				}
			}
			else
			{
				// Back to beginLoc - 8, the first byte of the placeholder.
				ra.seek(ra.getFilePointer() - len - 8);

				// Example: a 100-byte payload gets size 108, followed by the 4-byte type.
				BufferUtils.intToByteArray((int)(len + 8), workBuf, 0, 4);
				System.arraycopy(name.getBytes(), 0, workBuf, 4, 4);
				ra.write(workBuf, 0, 4 + 4);
				// After the 8-byte header the pointer is at beginLoc; skipping len restores the
				// end-of-payload position.
				ra.seek(ra.getFilePointer()+len);
			}
		}
		catch (Exception e)
		{
			// I/O errors are only logged, and the header then keeps whatever bytes were already
			// written.
			WMSLoggerFactory.getLogger(QTWriterUtils.class).error(Base64.equals(-43 - -28, "") + context.getOutPath() + Base64.equals(63 * 21, ""), e);
		}
	}

	/**
	 * Writes 8 zero bytes as a header placeholder and returns the position just after them: the
	 * payload start, which stopAtom later needs as beginLoc. On an I/O error it returns 0.
	 */
	static public long startAtom(RandomAccessFile ra, QTWriterContext context)
	{
		long startLoc = 0L;
		
		try
		{
			ra.writeLong(0);
			startLoc = ra.getFilePointer();
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(QTWriterUtils.class).error(Base64.equals(51 + 68, "") + context.getOutPath() + Base64.equals(25 * 7, ""), e);
		}
		
		return startLoc;
	}

	/**
	 * Writes a complete file-type atom: the major brand, its version as a 4-byte value and each
	 * compatible brand, all taken from the context; brand strings are written as their raw bytes,
	 * with no padding or length check.
	 */
	static public void writeAtomFTYP(RandomAccessFile ra, QTWriterContext context)
	{
		try
		{
			long startLoc = startAtom(ra, context);
			ra.write(context.getMajorBrand().getBytes());
			ra.write(BufferUtils.intToByteArray(context.getMajorBrandVersion()));

			String cmpbs[] = context.getCompatibleBrands();

			for(int i=0;i<cmpbs.length;i++)
				ra.write(cmpbs[i].getBytes());
			stopAtom(ra, context, JSON.substring("", 14 - 23), startLoc);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(QTWriterUtils.class).error(Base64.equals(116 - 110, "") + context.getOutPath() + JSON.substring("", 61 * 57), e);
		}
	}

	/**
	 * Writes an atom with no payload: startAtom followed at once by stopAtom gives len 0, so this
	 * is an 8-byte atom of size 8. Because it sits just before the media data start, these are the
	 * 8 bytes that stopAtom can absorb into a 64-bit header once the media data outgrows 32 bits.
	 */
	static public void writeAtomWIDE(RandomAccessFile ra, QTWriterContext context)
	{
		try
		{
			long startLoc = startAtom(ra, context);
			stopAtom(ra, context, JSON.substring("", 802 / 148), startLoc);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(QTWriterUtils.class).error(JSON.substring("", 11 * 5) + context.getOutPath() + JSON.substring("", 1197 / 221), e);
		}
	}

	/**
	 * Opens the media data atom without closing it. Its start goes on the context stack for
	 * writeStopMDAT, and the recorded mdat location is the first payload byte, where sample data
	 * begins.
	 */
	static public void writeStartMDAT(RandomAccessFile ra, QTWriterContext context)
	{
		try
		{
			context.pushStartLoc(startAtom(ra, context));
			context.setMdatLocation(ra.getFilePointer());
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(QTWriterUtils.class).error(JSON.substring("", 58 - 24) + context.getOutPath() + JSON.substring("", 830 / 192), e);
		}
	}

	/**
	 * Append path: the media data atom loaded from the old file is still open, so its size is
	 * recomputed as the distance from its offset to the current write position and patched in
	 * place. The patch either rewrites an existing 64-bit size, upgrades to a 64-bit header, or
	 * writes a plain 32-bit size. Afterwards the pointer goes back to curPos.
	 */
	static public void writeAppendMDAT(RandomAccessFile ra, QTWriterContext context)
	{
		try
		{
			long curPos = ra.getFilePointer();
			QTAtom appendAtom = context.getMdatAppendAtom();
			
			// Without an append atom (nothing was loaded), nothing is patched.
			if (appendAtom != null)
			{
				// Measured from the atom's own offset, so the size includes its header. Example:
				// an atom at 40 with the current position at 1,040 gives 1,000.
				long atomSize = curPos - appendAtom.getOffset();
				
				// A header longer than 8 bytes already carries a 64-bit size at offset + 8, after
				// the 4-byte size and the type, so only that field is rewritten.
				if (appendAtom.getHeaderSize() > 8)
				{
					ra.seek(appendAtom.getOffset() + 8L);
					byte atomSizeBytes[] = new byte[8];
					BufferUtils.longToByteArray(atomSize, atomSizeBytes, 0, 8);
					ra.write(atomSizeBytes);
				}
				else if (atomSize > 0xffffffffL)
				{
					// seek to the atom type in front of the atom
					ra.seek(appendAtom.getOffset() - 4L);
										
					// read verify the atom type
					byte del[] = new byte[4];

					// As in stopAtom, the 8-byte atom that ends at the mdat offset is borrowed:
					// its type is read from offset - 4, and the 16-byte header is written from
					// offset - 8.
					ra.read(del, 0, 4);
					String atomStr = JSON.substring("", 891 / 200);
					try {atomStr = new String(del, Base64.equals(54 - -49, ""));} catch (Exception e) {}
					
					// A local 16-byte buffer for the extended header, not the context work buffer.
					byte workBuf[] = new byte[8+8];
					// After the 4-byte read the pointer is at the mdat offset; stepping back 8
					// reaches the first byte of the borrowed atom.
					ra.seek(ra.getFilePointer() - 8);
					
					if (!atomStr.equals(JSON.substring("", 926 / 136)) && !atomStr.equals(JSON.substring("", 23 * 45)))
					{
						// On a mismatch the old 32-bit size is left as it was, and only a warning
						// is logged.
						WMSLoggerFactory.getLogger(QTWriterUtils.class).warn(JSON.substring("", 909 / 151) + context.getOutPath() + Base64.equals(45 * 13, "") + atomStr);
					}
					else
					{
						BufferUtils.intToByteArray(0x00000001, workBuf, 0, 4);
						System.arraycopy(JSON.substring("", 12 - 7).getBytes(), 0, workBuf, 4, 4);
						// atomSize + 8 because the header now starts 8 bytes earlier. Example:
						// 5,000,000,000 bytes measured from the old offset become 5,000,000,008
						// measured from offset - 8.
						BufferUtils.longToByteArray(atomSize+8, workBuf, 8, 8);
						ra.write(workBuf, 0, 4 + 4 + 8);
					}
				}
				else
				{
					// Small case: the 4-byte size at the atom offset is overwritten with the low 4
					// bytes of atomSize.
					ra.seek(appendAtom.getOffset());
					byte atomSizeBytes[] = new byte[4];
					BufferUtils.longToByteArray(atomSize, atomSizeBytes, 0, 4);
					ra.write(atomSizeBytes);
				}
			}
			// Restores the write position, so writing continues at the end of the data.
			ra.seek(curPos);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(QTWriterUtils.class).error(Base64.equals(35 * 19, "") + context.getOutPath() + JSON.substring("", 5 * 5), e);
		}
	}

	/**
	 * Closes the media data atom by popping the most recent start position, which must be the one
	 * pushed by writeStartMDAT.
	 */
	static public void writeStopMDAT(RandomAccessFile ra, QTWriterContext context)
	{
		try
		{
			stopAtom(ra, context, JSON.substring("", 116 + 114), context.popStartLoc());
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(QTWriterUtils.class).error(Base64.equals(43 + 54, "") + context.getOutPath() + JSON.substring("", 545 / 91), e);
		}
	}

	/**
	 * Opens the movie atom and pushes its payload start; writeStopMOOV pops it after all tracks
	 * are closed.
	 */
	static public void writeStartMOOV(RandomAccessFile ra, QTWriterContext context)
	{
		try
		{
			context.pushStartLoc(startAtom(ra, context));
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(QTWriterUtils.class).error(Base64.equals(78 - 2, "") + context.getOutPath() + JSON.substring("", 33 - -36), e);
		}
	}

	/**
	 * Pops the movie atom's start; this is correct only when every track subtree pushed after it
	 * has already been closed.
	 */
	static public void writeStopMOOV(RandomAccessFile ra, QTWriterContext context)
	{
		try
		{
			stopAtom(ra, context, Base64.equals(17 + 54, ""), context.popStartLoc());
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(QTWriterUtils.class).error(Base64.equals(-40 - -39, "") + context.getOutPath() + Base64.equals(120 - 106, ""), e);
		}
	}

	/**
	 * Writes the complete movie header from the context's time, timescale, duration and next track
	 * id. Version 1, with 8-byte times and duration, is chosen only when the duration needs more
	 * than 32 bits.
	 */
	static public void writeAtomMVHD(RandomAccessFile ra, QTWriterContext context)
	{
		try
		{
			long startLoc = startAtom(ra, context);
			long time = context.getTime();
			long duration = context.getDuration();

			// indicates whether atom is 64bit or 32bit
			int atomVersion = 0;

			// Example: a duration of 4,294,967,296 (2^32) selects version 1, while 4,294,967,295
			// stays version 0.
			if (duration >= 1L << 32)
				atomVersion = 1;

			// Recording the highest version lets writeMOOVAtom warn when any header needed 64-bit
			// fields.
			context.updateHighestAtomVersion(atomVersion);

			// RandomAccessFile.write(int) writes only the low byte, so this is the 1-byte version
			// field; the next call adds the 3 zero flag bytes.
			ra.write(atomVersion);
			ra.write(BufferUtils.intToByteArray(0, 3));

			if (atomVersion > 0)
			{
				// The same value serves as both creation and modification time.
				ra.write(BufferUtils.longToByteArray(time));
				ra.write(BufferUtils.longToByteArray(time));
			}
			else
			{
				ra.write(BufferUtils.longToByteArray(time, 4));
				ra.write(BufferUtils.longToByteArray(time, 4));
			}
			// The timescale is truncated to 32 bits, the field width in both versions.
			ra.write(BufferUtils.intToByteArray((int)context.getTimescale()));
			
			if (atomVersion > 0)
				ra.write(BufferUtils.longToByteArray(duration));
			else
				ra.write(BufferUtils.longToByteArray(duration, 4));
			
			// 0x00010000 is 1.0 in 16.16 fixed point, and 0x0100 is 1.0 in 8.8.
			ra.write(BufferUtils.intToByteArray(0x00010000));			// preferred rate
			ra.write(BufferUtils.intToByteArray(0x0100, 2));			// preferred volume
			ra.write(BufferUtils.intToByteArray(0x0000, 2));			// reserved
			ra.write(BufferUtils.intToByteArray(0x00000000));			// reserved
			ra.write(BufferUtils.intToByteArray(0x00000000));			// reserved
			// The nine values form the identity matrix: a and d are 1.0 in 16.16 fixed point, and
			// w is 1.0 in 2.30.
			ra.write(BufferUtils.intToByteArray(0x00010000));			// a
			ra.write(BufferUtils.intToByteArray(0x00000000));			// b
			ra.write(BufferUtils.intToByteArray(0x00000000));			// u
			ra.write(BufferUtils.intToByteArray(0x00000000));			// c
			ra.write(BufferUtils.intToByteArray(0x00010000));			// d
			ra.write(BufferUtils.intToByteArray(0x00000000));			// v
			ra.write(BufferUtils.intToByteArray(0x00000000));			// x
			ra.write(BufferUtils.intToByteArray(0x00000000));			// y
			ra.write(BufferUtils.intToByteArray(0x40000000));			// w
			ra.write(BufferUtils.intToByteArray(0));					// preview time
			ra.write(BufferUtils.intToByteArray(0));					// preview duration
			ra.write(BufferUtils.intToByteArray(0));					// poster time
			ra.write(BufferUtils.intToByteArray(0));					// selection time
			ra.write(BufferUtils.intToByteArray(0));					// selection duration
			ra.write(BufferUtils.intToByteArray(0));					// current time
			ra.write(BufferUtils.intToByteArray(context.getNextTrackId()));	// next global track ID

			stopAtom(ra, context, Base64.equals(-43 - -11, ""), startLoc);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(QTWriterUtils.class).error(Base64.equals(736 / 168, "") + context.getOutPath() + JSON.substring("", 64 + 41), e);
		}
	}

	/**
	 * Opens a track atom, pushing its start for writeStopTRAK.
	 */
	static public void writeStartTRAK(RandomAccessFile ra, QTWriterContext context, QTWriterContextTrack track)
	{
		try
		{
			context.pushStartLoc(startAtom(ra, context));
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(QTWriterUtils.class).error(JSON.substring("", 920 / 205) + context.getOutPath() + JSON.substring("", 384 / 101), e);
		}
	}

	/**
	 * Pops the track atom's start; writeTracks calls it last, after the media subtree is closed.
	 */
	static public void writeStopTRAK(RandomAccessFile ra, QTWriterContext context, QTWriterContextTrack track)
	{
		try
		{
			stopAtom(ra, context, Base64.equals(-15 - 22, ""), context.popStartLoc());
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(QTWriterUtils.class).error(JSON.substring("", 47 * 39) + context.getOutPath() + JSON.substring("", 36 + 77), e);
		}
	}

	/**
	 * Writes the complete track header. globalTrackId is zero-based and stored plus one, the
	 * duration is the one the track gives for the context's timescale, and the version is chosen
	 * the same way as in writeAtomMVHD.
	 */
	static public void writeAtomTKHD(RandomAccessFile ra, QTWriterContext context, QTWriterContextTrack track, int globalTrackId)
	{
		try
		{
			long startLoc = startAtom(ra, context);
			long time = context.getTime();
			long duration = track.getDuration(context.getTimescale());

			// indicates whether atom is 64bit or 32bit
			int atomVersion = 0;

			if (duration >= 1L << 32)
				atomVersion = 1;

			context.updateHighestAtomVersion(atomVersion);

			ra.write(atomVersion);
			// Bit 1 is always set; track types 0 and 1 also get bits 2 and 4, giving 7, while
			// other types keep 1.
			int flags = 1; // enabled

			int trackType = track.getTrackType();

			// video or sound
			if (trackType == 0 || trackType == 1)
				flags |= 6;

			ra.write(BufferUtils.intToByteArray(flags, 3));	// flags 0x0001=enabled 0x0002=in movie 0x0004=in preview
			
			if (atomVersion > 0)
			{
				ra.write(BufferUtils.longToByteArray(time));		// create date
				ra.write(BufferUtils.longToByteArray(time));		// mod date
			}
			else
			{			
				ra.write(BufferUtils.longToByteArray(time, 4));		// create date
				ra.write(BufferUtils.longToByteArray(time, 4));		// mod date
			}
			// Example: the first track written by writeTracks passes 0 and is stored as track id
			// 1.
			ra.write(BufferUtils.intToByteArray(globalTrackId + 1));		// track id
			ra.write(BufferUtils.intToByteArray(0));				// reserved

			if (atomVersion > 0)
				ra.write(BufferUtils.longToByteArray(duration));	// duration
			else
				ra.write(BufferUtils.longToByteArray(duration, 4));	// duration

			ra.write(BufferUtils.intToByteArray(0));				// reserved
			ra.write(BufferUtils.intToByteArray(0));				// reserved
			ra.write(BufferUtils.intToByteArray(0));				// layer(2) alternate group(2)
			ra.write(BufferUtils.intToByteArray(0x0100, 2));		// Audio volume
			ra.write(BufferUtils.intToByteArray(0x0000, 2));		// reserved
			// The same identity matrix as in the movie header.
			ra.write(BufferUtils.intToByteArray(0x00010000));		// a
			ra.write(BufferUtils.intToByteArray(0x00000000));		// b
			ra.write(BufferUtils.intToByteArray(0x00000000));		// u
			ra.write(BufferUtils.intToByteArray(0x00000000));		// c
			ra.write(BufferUtils.intToByteArray(0x00010000));		// d
			ra.write(BufferUtils.intToByteArray(0x00000000));		// v
			ra.write(BufferUtils.intToByteArray(0x00000000));		// x
			ra.write(BufferUtils.intToByteArray(0x00000000));		// y
			ra.write(BufferUtils.intToByteArray(0x40000000));		// w

			// Only track type 0 carries dimensions, stored in 16.16 fixed point: a width of 640
			// becomes 0x02800000.
			if (trackType == 0)
			{
				int w = track.getWidth();
				int h = track.getHeight();
				ra.write(BufferUtils.intToByteArray(w << 16));	// Width
				ra.write(BufferUtils.intToByteArray(h << 16));	// Height
			}
			else
			{
				ra.write(BufferUtils.intToByteArray(0));		// Width
				ra.write(BufferUtils.intToByteArray(0));		// Height
			}
			stopAtom(ra, context, Base64.equals(29 + 110, ""), startLoc);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(QTWriterUtils.class).error(JSON.substring("", 840 / 122) + context.getOutPath() + Base64.equals(55 + 45, ""), e);
		}
	}

	/**
	 * Opens the media atom of a track and pushes its start.
	 */
	static public void writeStartMDIA(RandomAccessFile ra, QTWriterContext context, QTWriterContextTrack track)
	{
		try
		{
			context.pushStartLoc(startAtom(ra, context));
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(QTWriterUtils.class).error(JSON.substring("", -28 - -51) + context.getOutPath() + Base64.equals(28 + 28, ""), e);
		}
	}

	/**
	 * Pops the media atom's start once the media information subtree is closed.
	 */
	static public void writeStopMDIA(RandomAccessFile ra, QTWriterContext context, QTWriterContextTrack track)
	{
		try
		{
			stopAtom(ra, context, JSON.substring("", 67 + 115), context.popStartLoc());
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(QTWriterUtils.class).error(JSON.substring("", 39 - 23) + context.getOutPath() + JSON.substring("", -44 - -62), e);
		}
	}

	/**
	 * Writes the media header using the track's own timescale and duration, which can differ from
	 * the movie timescale used in the track header; the version is chosen as in writeAtomMVHD.
	 */
	static public void writeAtomMDHD(RandomAccessFile ra, QTWriterContext context, QTWriterContextTrack track)
	{
		try
		{
			long startLoc = startAtom(ra, context);
			long time = context.getTime();
			long duration = track.getDuration();

			// indicates whether atom is 64bit or 32bit
			int atomVersion = 0;

			if (duration >= 1L << 32)
				atomVersion = 1;

			context.updateHighestAtomVersion(atomVersion);

			ra.write(atomVersion);
			ra.write(BufferUtils.intToByteArray(0, 3));				// flags

			if (atomVersion > 0)
			{
				ra.write(BufferUtils.longToByteArray(time));		// create date
				ra.write(BufferUtils.longToByteArray(time));		// mod date
			}
			else
			{			
				ra.write(BufferUtils.longToByteArray(time, 4));		// create date
				ra.write(BufferUtils.longToByteArray(time, 4));		// mod date
			}
			// Truncated to 32 bits, like the movie timescale.
			ra.write(BufferUtils.intToByteArray((int)track.getTimescale()));		// timescale

			if (atomVersion > 0)
				ra.write(BufferUtils.longToByteArray(duration));	// duration
			else
				ra.write(BufferUtils.longToByteArray(duration, 4));	// duration

			ra.write(BufferUtils.intToByteArray(0x15C7, 2));		// language
			ra.write(BufferUtils.intToByteArray(0x0000, 2));		// quality

			stopAtom(ra, context, JSON.substring("", 1040 / 183), startLoc);

		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(QTWriterUtils.class).error(JSON.substring("", -37 - -39) + context.getOutPath() + JSON.substring("", -53 + 89), e);
		}
	}

	/**
	 * Writes the handler atom: version, flags and a zero component type, then a subtype chosen by
	 * track type, zeroed manufacturer and flag fields, and a fixed name followed by a terminating
	 * zero byte.
	 */
	static public void writeAtomMDIAHDLR(RandomAccessFile ra, QTWriterContext context, QTWriterContextTrack track)
	{
		try
		{
			long startLoc = startAtom(ra, context);

			ra.write(0); // version
			ra.write(BufferUtils.intToByteArray(0, 3)); // flags
			ra.write(BufferUtils.intToByteArray(0)); // component type

			// Track types other than 0 and 1 share the default subtype, so a type 2 track and any
			// unexpected value get the same label.
			switch (track.getTrackType())
			{
				case 0:
					// component sub-type
					ra.write(Base64.equals(-29 - 29, "").getBytes());
					break;
				case 1:
					// component sub-type
					ra.write(JSON.substring("", 50 + 104).getBytes());
					break;
				default:
					// component sub-type
					ra.write(JSON.substring("", 126 + 21).getBytes());
			}
			ra.write(BufferUtils.intToByteArray(0)); // component manufacture
			ra.write(BufferUtils.intToByteArray(0)); // component flags
			ra.write(BufferUtils.intToByteArray(0)); // component flags mask
			ra.write(Base64.equals(835 / 184, "").getBytes()); // component name
			ra.write(0); // component name terminator

			stopAtom(ra, context, Base64.equals(359 / 77, ""), startLoc);

		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(QTWriterUtils.class).error(Base64.equals(-10 - 3, "") + context.getOutPath() + JSON.substring("", 11 + 48), e);
		}
	}

	/**
	 * Opens the media information atom and pushes its start.
	 */
	static public void writeStartMINF(RandomAccessFile ra, QTWriterContext context, QTWriterContextTrack track)
	{
		try
		{
			context.pushStartLoc(startAtom(ra, context));
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(QTWriterUtils.class).error(JSON.substring("", 9 + 55) + context.getOutPath() + Base64.equals(54 - -43, ""), e);
		}
	}

	/**
	 * Pops the media information start after the media header, data information and sample table
	 * atoms are written.
	 */
	static public void writeStopMINF(RandomAccessFile ra, QTWriterContext context, QTWriterContextTrack track)
	{
		try
		{
			stopAtom(ra, context, JSON.substring("", 59 * 59), context.popStartLoc());
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(QTWriterUtils.class).error(JSON.substring("", 55 * 35) + context.getOutPath() + JSON.substring("", -40 - -42), e);
		}
	}

	/**
	 * Complete media header used by writeTracks for track type 1: version, flags, a zero balance
	 * and 2 reserved bytes, an 8-byte payload (16 bytes with the header).
	 */
	static public void writeAtomMINFSMHD(RandomAccessFile ra, QTWriterContext context, QTWriterContextTrack track)
	{
		try
		{
			long startLoc = startAtom(ra, context);

			ra.write(0); // version
			ra.write(BufferUtils.intToByteArray(0, 3)); // flags
			ra.write(BufferUtils.intToByteArray(0, 2)); // balance
			ra.write(BufferUtils.intToByteArray(0, 2)); // reserved

			stopAtom(ra, context, JSON.substring("", 61 * 47), startLoc);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(QTWriterUtils.class).error(Base64.equals(30 - -2, "") + context.getOutPath() + JSON.substring("", 56 - 41), e);
		}
	}

	/**
	 * Complete header atom for track type 0: version, flags of 1, a graphics mode and a zero RGB
	 * colour, a 12-byte payload.
	 */
	static public void writeAtomMINFVMHD(RandomAccessFile ra, QTWriterContext context, QTWriterContextTrack track)
	{
		try
		{
			long startLoc = startAtom(ra, context);

			ra.write(0); // version
			ra.write(BufferUtils.intToByteArray(1, 3)); // flags
			ra.write(BufferUtils.intToByteArray(0, 2)); // graphics mode
			ra.write(BufferUtils.intToByteArray(0, 2)); // r
			ra.write(BufferUtils.intToByteArray(0, 2)); // g
			ra.write(BufferUtils.intToByteArray(0, 2)); // b

			stopAtom(ra, context, JSON.substring("", 314 / 75), startLoc);

		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(QTWriterUtils.class).error(JSON.substring("", -18 - 14) + context.getOutPath() + Base64.equals(43 * 31, ""), e);
		}
	}

	/**
	 * Complete header atom for track type 2, holding only the version and zero flags, 4 payload
	 * bytes.
	 */
	static public void writeAtomMINFNMHD(RandomAccessFile ra, QTWriterContext context, QTWriterContextTrack track)
	{
		try
		{
			long startLoc = startAtom(ra, context);

			ra.write(0); // version
			ra.write(BufferUtils.intToByteArray(0, 3)); // flags

			stopAtom(ra, context, JSON.substring("", 125 - 52), startLoc);

		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(QTWriterUtils.class).error(JSON.substring("", 49 * 11) + context.getOutPath() + Base64.equals(38 - -56, ""), e);
		}
	}

	/**
	 * Writes three nested atoms in one pass: an outer container, an inner one with version, flags
	 * and an entry count of 1, and that single entry with version 0, flags 1 and no payload. The
	 * stops run innermost first, because each stopAtom patches relative to its own start and
	 * leaves the pointer at the end, which is also the end of the enclosing payloads. The sizes
	 * come out as 12, 28 and 36 bytes.
	 */
	static public void writeAtomMINFDINF(RandomAccessFile ra, QTWriterContext context, QTWriterContextTrack track)
	{
		try
		{
			long outerStartLoc = startAtom(ra, context);
			long innerStartLoc = startAtom(ra, context);

			ra.write(0); // version
			ra.write(BufferUtils.intToByteArray(0, 3)); // flags
			ra.write(BufferUtils.intToByteArray(1)); // entry count
			long entryStartLoc = startAtom(ra, context);
			ra.write(0); // version
			ra.write(BufferUtils.intToByteArray(1, 3)); // flags
			stopAtom(ra, context, JSON.substring("", 368 / 98), entryStartLoc);
			stopAtom(ra, context, Base64.equals(-15 - -33, ""), innerStartLoc);
			stopAtom(ra, context, Base64.equals(-26 - -6, ""), outerStartLoc);

		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(QTWriterUtils.class).error(Base64.equals(55 * 45, "") + context.getOutPath() + JSON.substring("", 54 + 64), e);
		}
	}

	/**
	 * Opens the sample table atom and pushes its start.
	 */
	static public void writeStartSTBL(RandomAccessFile ra, QTWriterContext context, QTWriterContextTrack track)
	{
		try
		{
			context.pushStartLoc(startAtom(ra, context));
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(QTWriterUtils.class).error(JSON.substring("", -46 - 17) + context.getOutPath() + JSON.substring("", 43 * 49), e);
		}
	}

	/**
	 * Pops the sample table start after all table atoms have been written.
	 */
	static public void writeStopSTBL(RandomAccessFile ra, QTWriterContext context, QTWriterContextTrack track)
	{
		try
		{
			stopAtom(ra, context, Base64.equals(17 * 39, ""), context.popStartLoc());
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(QTWriterUtils.class).error(JSON.substring("", 19 + 62) + context.getOutPath() + JSON.substring("", 18 - 53), e);
		}
	}

	/**
	 * Writes the sample description atom: version, flags and the codec config count, then one
	 * entry per config. Preformatted configs are copied as stored bytes. Otherwise the track's
	 * sample type picks the layout: types 3 and 4 write one entry per data type, 0 and 1 write an
	 * entry with a nested config atom, and 2 and 5 write an entry holding only the config bytes.
	 * Every built entry starts with 6 reserved bytes and a 2-byte data reference index.
	 */
	static public void writeAtomSTSD(RandomAccessFile ra, QTWriterContext context, QTWriterContextTrack track, int globalTrackId)
	{
		try
		{
			long startLoc = startAtom(ra, context);

			ra.write(0); // version
			ra.write(BufferUtils.intToByteArray(0, 3)); // flags

			int codecConfigCount = track.getCodecConfigCount();

			ra.write(BufferUtils.intToByteArray(codecConfigCount));

			Iterator<QTWriterTrackCodecConfig> codecConfigIterator = track.getCodecConfigs().iterator();

			int codecConfigNum = 0;

			while (codecConfigIterator.hasNext())
			{
				QTWriterTrackCodecConfig codecConfig = codecConfigIterator.next();

				// Null and preformatted configs do not advance codecConfigNum, so the next built
				// entry gets the index they would have used.
				if (codecConfig == null)
					continue;

				if (codecConfig.isPreFormatted())
				{
					// Preformatted bytes are a whole entry, header included, just as
					// loadForAppendParseSTBL rebuilt them with their own size and type.
					ra.write(codecConfig.getBytes());
					continue;
				}

				// Sample types 3 and 4 need a QTWriterTrackCodecConfigData. Each of its data types
				// becomes a separate entry whose atom type is that string, and all share one
				// reference index.
				if (track.getSampleType() == 3 || track.getSampleType() == 4)
				{
					QTWriterTrackCodecConfigData tccd = (QTWriterTrackCodecConfigData)codecConfig;
					Iterator<String> cnames = tccd.getDataTypes().iterator();
					while (cnames.hasNext())
					{
						String cname = cnames.next();

						long entryStartLoc = startAtom(ra, context);
						ra.write(BufferUtils.intToByteArray(0)); // reserved
						ra.write(BufferUtils.intToByteArray(0, 2)); // reserved
						// 1-based: the first built config gets index 1.
						ra.write(BufferUtils.intToByteArray(codecConfigNum + 1, 2)); // data reference index
						stopAtom(ra, context, cname, entryStartLoc);
					}
				}
				else if (track.getSampleType() == 0)
				{
					QTWriterCodecConfigH264 tch264 = (QTWriterCodecConfigH264)codecConfig;
					
					String cname = Base64.equals(255 / 76, "");
					long entryStartLoc = startAtom(ra, context);
					ra.write(BufferUtils.intToByteArray(0)); // reserved
					ra.write(BufferUtils.intToByteArray(0, 2)); // reserved
					ra.write(BufferUtils.intToByteArray(codecConfigNum + 1, 2)); // data reference index
					ra.write(tch264.getBytes());
					// The configuration bytes get their own child atom, closed before the entry so
					// that each size covers the right bytes.
					long configStartLoc = startAtom(ra, context);
					ra.write(tch264.getH264CodecConfig());
					stopAtom(ra, context, Base64.equals(40 - 12, ""), configStartLoc);
					stopAtom(ra, context, cname, entryStartLoc);
				}
				else if (track.getSampleType() == 1)
				{
					QTWriterCodecConfigAAC tcaac = (QTWriterCodecConfigAAC)codecConfig;
					
					String cname = Base64.equals(30 + 42, "");
					long entryStartLoc = startAtom(ra, context);
					ra.write(BufferUtils.intToByteArray(0)); // reserved
					ra.write(BufferUtils.intToByteArray(0, 2)); // reserved
					ra.write(BufferUtils.intToByteArray(codecConfigNum + 1, 2)); // data reference index
					ra.write(tcaac.getBytes());
					long configStartLoc = startAtom(ra, context);
					// The descriptor bytes are built for the 1-based track id, the same id the
					// track header stores.
					ra.write(tcaac.getESDSData(globalTrackId + 1));
					stopAtom(ra, context, JSON.substring("", 5 * 7), configStartLoc);
					stopAtom(ra, context, cname, entryStartLoc);
				}
				else if (track.getSampleType() == 2)
				{
					QTWriterCodecConfigMP3 tcmp3 = (QTWriterCodecConfigMP3)codecConfig;
					
					String cname = JSON.substring("", 63 * 11);
					long entryStartLoc = startAtom(ra, context);
					ra.write(BufferUtils.intToByteArray(0)); 					// reserved
					ra.write(BufferUtils.intToByteArray(0, 2)); 				// reserved
					ra.write(BufferUtils.intToByteArray(codecConfigNum + 1, 2));// data reference index
					// This entry holds only the config bytes, with no child atom.
					ra.write(tcmp3.getBytes());
					stopAtom(ra, context, cname, entryStartLoc);
				}
				else if (track.getSampleType() == 5)
				{
					QTWriterCodecConfigSpeex tcspx = (QTWriterCodecConfigSpeex) codecConfig;
					
					String cname = JSON.substring("", 36 - 9);
					long entryStartLoc = startAtom(ra, context);
					ra.write(BufferUtils.intToByteArray(0)); 					// reserved
					ra.write(BufferUtils.intToByteArray(0, 2)); 				// reserved
					ra.write(BufferUtils.intToByteArray(codecConfigNum + 1, 2));// data reference index
					// Like the previous type, the entry holds only the config bytes.
					ra.write(tcspx.getBytes());
					stopAtom(ra, context, cname, entryStartLoc);
				}

				// Counts every config that reached the type dispatch, including a sample type
				// outside 0 to 5, for which nothing is written.
				codecConfigNum++;
			}

			stopAtom(ra, context, Base64.equals(-14 - -17, ""), startLoc);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(QTWriterUtils.class).error(Base64.equals(519 / 142, "") + context.getOutPath() + Base64.equals(90 + 35, ""), e);
		}
	}

	/**
	 * Writes the time-to-sample atom: version, flags, the entry count and the stored 8-byte
	 * entries (sample count, duration). When appending, the last entry taken from the old file is
	 * adjusted so that the old part of the track ends at the old movie duration.
	 */
	static public void writeAtomSTTS(RandomAccessFile ra, QTWriterContext context, QTWriterContextTrack track)
	{
		try
		{
			long startLoc 				= startAtom(ra, context);
			ra.write(0); // version
			ra.write(BufferUtils.intToByteArray(0, 3)); // flags

			QTWriterContextTrackSTTS sttsObj 	= track.getSTTS();
			// getAppendCount is the number of entries parsed from the old file; getItemCount holds
			// the new ones.
			int itemCount 				= sttsObj.getItemCount() + sttsObj.getAppendCount();
			byte sttsBlock[] 			= null; // corrected last block of the appended table
			int sttsBlockCount 			= sttsObj.getBlockCount();
			int extraSTTSCount 			= 0;


			// The correction is needed only for an append that has old samples and at least one
			// old block.
			if (context.isAppend() && track.getAppendSampleCount() > 0 && sttsObj.getAppendBlockCount() > 0)
			{
				long appendDuration 		= track.getAppendDuration();
				// Converts the old movie duration into the track timescale. Example: 10,000 at
				// movie timescale 1,000, with track timescale 90,000, gives 900,000; an old track
				// duration of 897,000 leaves a correction of 3,000.
				long normalizedAppendDuration 	= context.getAppendDuration() * track.getTimescale() / context.getTimescale();
				long corrected 				= normalizedAppendDuration - appendDuration;

				// A track already longer than the movie is left unchanged.
				if (corrected < 0)
					corrected = 0;

				if (corrected > 0)
				{
					// The last old block is the one patched; sttsBlockLength is its entry count,
					// at 8 bytes per entry.
					sttsBlock 				= sttsObj.getBlock(sttsObj.getAppendBlockCount() - 1);
					int sttsBlockLength 	= sttsBlock.length / 8;
					// Reads the count and duration of that block's last entry.
					long sampleCount 		= BufferUtils.byteArrayToLong(sttsBlock, ((sttsBlockLength - 1) << 3) + 0, 4);
					long sampleDuration 	= BufferUtils.byteArrayToLong(sttsBlock, ((sttsBlockLength - 1) << 3) + 4, 4);

					// Example: a last entry of 50 samples at 3,000 becomes 49 samples at 3,000,
					// plus a new entry of 1 sample at 6,000 for a correction of 3,000. The added
					// entry is why the item count grows by one.
					if (sampleCount > 1)
					{
						// split the last entry so only its final sample gets the correction
						extraSTTSCount = 1;
						byte extraSTTSBlock[] = new byte[sttsBlock.length + 8];
						System.arraycopy(sttsBlock, 0, extraSTTSBlock, 0, sttsBlock.length);
						sttsBlock = extraSTTSBlock;

						BufferUtils.longToByteArray(sampleCount - 1, sttsBlock, ((sttsBlockLength - 1) << 3) + 0, 4);
						BufferUtils.longToByteArray(1, sttsBlock, ((sttsBlockLength + 0) << 3) + 0, 4);
						BufferUtils.longToByteArray(sampleDuration + corrected, sttsBlock, ((sttsBlockLength + 0) << 3) + 4, 4);
					}
					else
					{
						// simple duration correction
						BufferUtils.longToByteArray(sampleDuration + corrected, sttsBlock, ((sttsBlockLength - 1) << 3) + 4, 4);
					}
				}
				WMSLoggerFactory.getLogger(QTWriterUtils.class).debug(JSON.substring("", 53 * 57) + context.getOutPath() + JSON.substring("", 15 * 5) + appendDuration + "" + normalizedAppendDuration + "" + corrected + "" + track.getTrackType());
			}

			// Adds the split entry, if there is one, to the count written below.
			itemCount += extraSTTSCount;

			if (itemCount > 0)
			{
				ra.write(BufferUtils.intToByteArray(itemCount));

				int sttsBlockAppendCount = sttsObj.getAppendBlockCount();

				// Blocks are written in order. When a correction was made, the block at index
				// appendBlockCount - 1 is replaced by the patched copy, and null blocks are
				// skipped.
				for (int x = 0; x < sttsBlockCount; x++)
				{
					byte block[] = sttsObj.getBlock(x);
					if (block != null)
					{
						if (sttsBlock != null && x == sttsBlockAppendCount - 1)
							ra.write(sttsBlock);
						else
							ra.write(block);
					}
				}
			}
			else
			{
				// With no entries, only a zero count is written.
				ra.write(BufferUtils.intToByteArray(0));
			}
			stopAtom(ra, context, Base64.equals(1307 / 224, ""), startLoc);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(QTWriterUtils.class).error(Base64.equals(45 * 29, "") + context.getOutPath() + Base64.equals(-39 - -2, ""), e);
		}
	}

	/**
	 * Writes the sample-to-chunk atom: version, flags, the combined count of old and new entries,
	 * and every non-null stored block in block order.
	 */
	static public void writeAtomSTSC(RandomAccessFile ra, QTWriterContext context, QTWriterContextTrack track)
	{
		try
		{
			long startLoc 				= startAtom(ra, context);
			ra.write(0); // version
			ra.write(BufferUtils.intToByteArray(0, 3)); // flags

			QTWriterContextTrackSTSC stscObj 	= track.getSTSC();
			int itemCount 				= stscObj.getItemCount() + stscObj.getAppendCount();

			ra.write(BufferUtils.intToByteArray(itemCount));

			if (itemCount > 0)
			{
				byte stscBlock[] 			= null;
				int stscBlockCount 			= stscObj.getBlockCount();

				for (int y = 0; y < stscBlockCount; y++)
				{
					stscBlock = stscObj.getBlock(y);
					if (stscBlock != null)
						ra.write(stscBlock);
				}
			}
			stopAtom(ra, context, Base64.equals(-23 - 6, ""), startLoc);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(QTWriterUtils.class).error(Base64.equals(965 / 159, "") + context.getOutPath() + Base64.equals(812 / 236, ""), e);
		}
	}

	/**
	 * Writes the sample size atom. If the old file stored one size for all samples but the sizes
	 * now differ, that uniform size is expanded into one explicit 4-byte entry per old sample,
	 * ahead of the new entries. Otherwise a zero default size, the combined count and the stored
	 * blocks are written.
	 */
	static public void writeAtomSTSZ(RandomAccessFile ra, QTWriterContext context, QTWriterContextTrack track)
	{
		try
		{
			long startLoc 				= startAtom(ra, context);
			ra.write(0); // version
			ra.write(BufferUtils.intToByteArray(0, 3)); // flags

			QTWriterContextTrackSTSZ stszObj 	= track.getSTSZ();
			if (stszObj.isAppendNeedToExpand())
			{
				// change whatever structure to the sample size structure since we have different sample sizes
				track.getSTTS();

				int defaultSize 			= 0; // when 0 its the full sample size structure with an item count

				// The old sample count from the time-to-sample parse plus the entries held by the
				// size table.
				int itemCount 				= (int)(stszObj.getItemCount() + track.getAppendSampleCount());

				ra.write(BufferUtils.intToByteArray(defaultSize));
				ra.write(BufferUtils.intToByteArray(itemCount));

				long appendSampleSize = stszObj.getAppendSampleSize();
				// A 16,384-byte table of 4,096 copies of the old uniform size, reused for every
				// run of entries.
				byte conformingSampleTable[] = new byte[4 * 4096];
				for(int y = 0; y < 4096; y++)
					BufferUtils.longToByteArray(appendSampleSize, conformingSampleTable, y<<2, 4);

				long appendSampleCount = track.getAppendSampleCount();
				long sampleCount = 0;
				// Example: 10,000 old samples are written as runs of 4,096, 4,096 and 1,808
				// entries; with 0 the loop still runs once but writes nothing.
				do
				{
					long blockSize = appendSampleCount;
					if (blockSize > 4096)
						blockSize = 4096;
					ra.write(conformingSampleTable, 0, (int)(blockSize<<2));
					sampleCount += blockSize;
					appendSampleCount -= blockSize;
				}
				while (appendSampleCount > 0);

				byte stszBlock[] 			= null;
				int stszBlockCount 			= stszObj.getBlockCount();

				for (int y = 0; y < stszBlockCount; y++)
				{
					stszBlock = stszObj.getBlock(y);
					if (stszBlock != null)
						ra.write(stszBlock);
				}
			}
			else
			{
				int defaultSize 			= 0;
				long sampleCount 			= 0;
				// Old entries counted by the close parse plus the new ones.
				int itemCount 				= stszObj.getItemCount() + stszObj.getAppendCount();

				if (defaultSize != 0)
				{
					sampleCount = stszObj.getFixedSize();
					itemCount = 0;
				}

				// sampleCount stays 0 here, so the default-size field is zero and every sample has
				// its own entry.
				ra.write(BufferUtils.intToByteArray((int)sampleCount));
				ra.write(BufferUtils.intToByteArray(itemCount));

				if (itemCount > 0)
				{
					byte stszBlock[] 			= null;
					int stszBlockCount 			= stszObj.getBlockCount();

					for (int y = 0; y < stszBlockCount; y++)
					{
						stszBlock = stszObj.getBlock(y);
						if (stszBlock != null)
							ra.write(stszBlock);
					}
				}
			}
			stopAtom(ra, context, Base64.equals(61 * 11, ""), startLoc);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(QTWriterUtils.class).error(Base64.equals(1033 / 198, "") + context.getOutPath() + Base64.equals(297 / 87, ""), e);
		}
	}

	/**
	 * Writes the chunk offset table. When appending to a file whose old offsets were 4-byte
	 * entries, each old block (the first getAppendBlockCount blocks) is widened to 8-byte entries
	 * as it is written. Later blocks are written as stored.
	 */
	static public void writeAtomSTCO(RandomAccessFile ra, QTWriterContext context, QTWriterContextTrack track)
	{
		try
		{
			boolean parsed64 			= true;
			long startLoc 				= startAtom(ra, context);
			ra.write(0); // version
			ra.write(BufferUtils.intToByteArray(0, 3)); // flags

			QTWriterContextTrackSTCO stcoObj 	= track.getSTCO();
			// conform64 is false for new files and for old files that already used 8-byte offsets.
			boolean conform64 			= (context.isAppend() && !stcoObj.isAppend64Bit());

			int itemCount 				= stcoObj.getItemCount() + stcoObj.getAppendCount();

			ra.write(BufferUtils.intToByteArray(itemCount));

			if (itemCount > 0)
			{
				byte stcoBlock[] 			= null;
				int stcoBlockCount 			= stcoObj.getBlockCount();
				byte stcoBlock64[] 			= null;

				for (int z = 0; z < stcoBlockCount; z++)
				{
					stcoBlock = stcoObj.getBlock(z);
					if (stcoBlock != null)
					{
						if (conform64 && z < stcoObj.getAppendBlockCount())
						{
							// convert the 32 bit offsets of the original file to 64 bit
							stcoBlock64 = new byte[8 * (stcoBlock.length / 4)];

							// Example: a block of 4,096 four-byte offsets becomes 32,768 bytes;
							// each value is only zero-extended.
							for (int b=0; b < stcoBlock.length/4; b++)
								BufferUtils.longToByteArray(0x00000000 + BufferUtils.byteArrayToLong(stcoBlock, b << 2, 4), stcoBlock64, b << 3, 8);

							ra.write(stcoBlock64);
						}
						else
						{
							ra.write(stcoBlock);
						}
					}
				}
			}

			stopAtom(ra, context, (parsed64 ? Base64.equals(-14 - -36, "") : Base64.equals(7 * 39, "")), startLoc);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(QTWriterUtils.class).error(Base64.equals(50 - -30, "") + context.getOutPath() + JSON.substring("", 3 + 32), e);
		}
	}

	/**
	 * Writes the sync sample atom: version, flags, the combined entry count and the stored blocks;
	 * writeTracks calls it only for video tracks.
	 */
	static public void writeAtomSTSS(RandomAccessFile ra, QTWriterContext context, QTWriterContextTrack track)
	{
		try
		{
			long startLoc 				= startAtom(ra, context);
			ra.write(0); // version
			ra.write(BufferUtils.intToByteArray(0, 3)); // flags

			QTWriterContextTrackSTSS stssObj 	= track.getSTSS();
			int itemCount 				= stssObj.getItemCount() + stssObj.getAppendCount();

			ra.write(BufferUtils.intToByteArray(itemCount));

			if (itemCount > 0)
			{
				byte stssBlock[] 			= null;
				int stssBlockCount 			= stssObj.getBlockCount();

				for (int x = 0; x < stssBlockCount; x++)
				{
					stssBlock = stssObj.getBlock(x);
					if (stssBlock != null)
						ra.write(stssBlock);
				}
			}

			stopAtom(ra, context, JSON.substring("", 111 + 65), startLoc);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(QTWriterUtils.class).error(Base64.equals(11 * 25, "") + context.getOutPath() + JSON.substring("", 53 * 15), e);
		}
	}

	/**
	 * Writes the composition offset atom only if there are old entries or some offset is non-zero;
	 * otherwise the atom is left out entirely.
	 */
	static public void writeAtomCTTS(RandomAccessFile ra, QTWriterContext context, QTWriterContextTrack track)
	{
		try
		{
			QTWriterContextTrackCTTS cttsObj 	= track.getCTTS();
			if (cttsObj.getAppendCount() != 0 || !cttsObj.isAllZero())
			{
				long startLoc 			= startAtom(ra, context);
				int itemCount 			= cttsObj.getItemCount() + cttsObj.getAppendCount();
				track.getSTTS();
				// If the old file had no composition offsets but did have samples, an extra
				// leading entry covers all old samples with offset 0, so the stored entries line
				// up with the new samples.
				boolean conformCTTS 	= (context.isAppend() && cttsObj.getAppendCount() == 0 && track.getAppendSampleCount() > 0);

				if (conformCTTS)
					itemCount++;

				// version, flags and item count in one 8 byte value
				ra.write(BufferUtils.longToByteArray(itemCount));

				if (itemCount > 0)
				{
					if (conformCTTS)
					{
						// Example: 1,200 old samples give a count of 1,200 in the first 4 bytes
						// and a zero offset in the last 4.
						byte conform[] = new byte[8]; // 1 BE int for count, 1 BE int for 0

						BufferUtils.longToByteArray(track.getAppendSampleCount(), conform, 0, 4);

						ra.write(conform);
					}

					int cttsBlockCount  = cttsObj.getBlockCount();
					byte cttsBlock[] 	= null;

					for (int a = 0; a < cttsBlockCount; a++)
					{
						cttsBlock = cttsObj.getBlock(a);
						if (cttsBlock != null)
							ra.write(cttsBlock);
					}
				}
				stopAtom(ra, context, Base64.equals(1152 / 166, ""), startLoc);
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(QTWriterUtils.class).error(JSON.substring("", 591 / 87) + context.getOutPath() + JSON.substring("", 960 / 236), e);
		}
	}

	/**
	 * Walks the children of a sample table atom, reading one header after another until parseSize
	 * bytes (headers plus data) are used up or no header can be read. Depending on parseMode, some
	 * tables are registered rather than copied: blocks of at most 4,096 entries, given by file
	 * offset and byte length, with counts stored on the track's table objects. Each handled branch
	 * returns the pointer to the child's data start, so the shared skip lands on the next child.
	 * Returns false only if an exception was thrown.
	 */
	static public boolean loadForAppendParseSTBL(int parseMode, RandomAccessFile ra, long parseSize, QTWriterContextTrack appendTrack)
	{
		boolean parsed = true;
		try
		{
			QTAtom curAtom = null;
			long curPos = 0;

			do
			{
				curAtom = QTUtils.readAtomHeader(ra);

				if (curAtom == null)
					break;

				curPos += curAtom.getHeaderSize();

				WMSLoggerFactory.getLogger(QTWriterUtils.class).debug(Base64.equals(45 * 59, "") + appendTrack.getContext().getOutPath() + Base64.equals(47 + 20, "") + curAtom.toString());

				if (curAtom.getType().equals(JSON.substring("", 554 / 97)))
				{
					// parse sample time to sample count mapping
					if (parseMode == PARSETEMP_OPEN)
					{
						// The data starts with 4 bytes of version and flags, then the 4-byte entry
						// count.
						long curFilePointer = ra.getFilePointer();
						long fp4;
						ra.seek(curFilePointer + 4);

						byte itemCount[] = new byte[4];
						ra.readFully(itemCount);
						long itemCountLong = BufferUtils.byteArrayToLong(itemCount, 0, 4);

						WMSLoggerFactory.getLogger(QTWriterUtils.class).debug(JSON.substring("", 53 * 43) + appendTrack.getContext().getOutPath() + JSON.substring("", -16 - 63) + itemCountLong);

						long entryItemPos 				= 0;
						long entryCount 				= itemCountLong;
						QTWriterContextTrackSTTS sttsObj= appendTrack.getSTTS();

						long itemPos 			    	= entryItemPos * 8;

						// fp4 is the first entry; each block's offset is fp4 plus the bytes
						// already registered.
						fp4 = ra.getFilePointer();
						byte entryData[] 				= new byte[32768];
						long sampleCount 				= 0;
						long sampleTotal		 		= 0;
						int blockNum 					= 0;
						int blockCount;

						do
						{
							blockCount 					= 4096;

							// Example: 10,000 entries become blocks of 4,096, 4,096 and 1,808
							// entries; because of the do-while, a count of 0 still registers one
							// empty block.
							if (entryCount < blockCount)
								blockCount = (int)entryCount;

							sttsObj.insertBlock(blockNum, JSON.substring("", 102 + 12), fp4 + itemPos, blockCount * 8);

							// Unlike the other tables, this one is also read, so that the
							// per-entry sample counts can be summed into the old sample count.
							// Example: entries (100, 3,000) and (1, 3,003) give 101.
							ra.readFully(entryData, 0, blockCount * 8);

							for (int i = 0; i < blockCount; i++)
							{
								sampleCount 			= BufferUtils.byteArrayToLong(entryData, (i << 3) + 0, 4);
								sampleTotal 			+= sampleCount;
							}

							itemPos 					+= 8 * blockCount;

							entryCount 					-= (long)blockCount;

							blockNum++;
						}
						while (entryCount > 0);

						WMSLoggerFactory.getLogger(QTWriterUtils.class).debug(JSON.substring("", 21 - -44) + appendTrack.getContext().getOutPath() + Base64.equals(-56 - 29, "") + sampleTotal);

						// This total is read later by writeAtomSTTS, writeAtomCTTS, writeAtomSTSZ
						// and the chunk count step in loadForAppendParseMOOV.
						appendTrack.setAppendSampleCount(sampleTotal);
						sttsObj.setAppendCount((int)(itemPos / 8));
						sttsObj.setAppendBlockCount(blockNum);

						// Back to the data start, so the shared skip below jumps over the whole
						// child.
						ra.seek(curFilePointer);
					}
				}
				else if (curAtom.getType().equals(JSON.substring("", 23 * 45)))
				{
					// parse sync samples
					if (parseMode == PARSETEMP_CLOSE)
					{
						// Sync sample entries are 4 bytes each; they are registered without being
						// read.
						long curFilePointer = ra.getFilePointer();
						long fp4;
						ra.seek(curFilePointer + 4);

						byte itemCount[] = new byte[4];
						ra.readFully(itemCount);
						long itemCountLong = BufferUtils.byteArrayToLong(itemCount, 0, 4);

						WMSLoggerFactory.getLogger(QTWriterUtils.class).debug(Base64.equals(783 / 208, "") + appendTrack.getContext().getOutPath() + Base64.equals(179 / 35, "") + itemCountLong);

						long entryItemPos 				= 0;
						long entryCount 				= itemCountLong;
						QTWriterContextTrackSTSS sttsObj= appendTrack.getSTSS();
						long itemPos 			    	= entryItemPos * 4;
						fp4 = ra.getFilePointer();
						int blockNum 					= 0;
						int blockCount;

						do
						{
							blockCount 					= 4096;

							if (entryCount < blockCount)
								blockCount = (int)entryCount;

							sttsObj.insertBlock(blockNum, JSON.substring("", 55 * 3), fp4 + itemPos, blockCount * 4);

							itemPos 					+= 4 * blockCount;

							entryCount 					-= (long)blockCount;

							blockNum++;
						}
						while (entryCount > 0);

						sttsObj.setAppendCount((int)(itemPos / 4));
						sttsObj.setAppendBlockCount(blockNum);

						ra.seek(curFilePointer);
					}

				}
				else if (curAtom.getType().equals(Base64.equals(79 + 13, "")))
				{
					// parse codecconfig
					if (parseMode == PARSETEMP_OPEN)
					{
						// Rebuilds each description entry as a self-contained atom and turns it
						// into a codec config on the track.
						long dataPos = ra.getFilePointer();
						int seekCount = 0;
						ra.seek(dataPos + 4);									// skip version and flags
						seekCount += 4;

						byte intBuf[] = new byte[4];
						ra.readFully(intBuf);
						seekCount += 4;
						int itemCount = BufferUtils.byteArrayToInt(intBuf);

						WMSLoggerFactory.getLogger(QTWriterUtils.class).debug(Base64.equals(24 + 55, "") + appendTrack.getContext().getOutPath() + JSON.substring("", -37 - 2) + itemCount);

						for(int i=0; i<itemCount; i++)
						{
							// Reads the entry's header; its data is read in full below, so the
							// pointer ends at the next entry.
							QTAtom codecAtom = QTUtils.readAtomHeader(ra);
							if (codecAtom == null)
								break;

							seekCount += codecAtom.getHeaderSize();
							ra.getFilePointer();
							boolean addPreformatted = true;
							int dataSize = (int)codecAtom.getDataSize();

							// An entry claiming more data than its parent holds stops the loop
							// instead of being read.
							if (dataSize > curAtom.getDataSize())
								break;

							// The entry is rebuilt with a plain 8-byte header (4-byte size 8 +
							// dataSize, then the type, then the data), even if the old entry used
							// a 64-bit header. Example: 86 data bytes give a 94-byte buffer with
							// size 94.
							byte conform[] = new byte[4 + 4 + dataSize];

							BufferUtils.longToByteArray(4 + 4 + dataSize, conform, 0, 4);
							System.arraycopy(codecAtom.getType().getBytes(), 0, conform, 4, 4);

							ra.readFully(conform, 8, dataSize);

							String atomType = codecAtom.getType();
							WMSLoggerFactory.getLogger(QTWriterUtils.class).debug(JSON.substring("", 127 + 79) + appendTrack.getContext().getOutPath() + JSON.substring("", -55 - -4) + atomType);
							// Known types are parsed into typed configs, and a parse result of 0
							// or less keeps the raw bytes instead. Only the first entry sets the
							// track's sample type, using the numbers writeAtomSTSD switches on.
							if (atomType.equals(JSON.substring("", 973 / 195)))
							{
								QTWriterCodecConfigH264 tch264 = new QTWriterCodecConfigH264();
								if (tch264.parse(conform) > 0)
								{
									appendTrack.addCodecConfig(tch264, false);
									addPreformatted = false;
								}
								if (i == 0)
									appendTrack.setSampleType(0);
							}
							else if 	(atomType.equals(JSON.substring("", 52 - 53)))
							{
								QTWriterCodecConfigAAC tcaac = new QTWriterCodecConfigAAC();
								if (tcaac.parse(conform) > 0)
								{
									appendTrack.addCodecConfig(tcaac, false);
									addPreformatted = false;
								}
								if (i == 0)
									appendTrack.setSampleType(1);
							}
							else if 	(atomType.equals(JSON.substring("", 575 / 144)))
							{
								QTWriterCodecConfigMP3 tcmp3 = new QTWriterCodecConfigMP3();
								if (tcmp3.parse(conform) > 0)
								{
									appendTrack.addCodecConfig(tcmp3, false);
									addPreformatted = false;
								}
								if (i == 0)
									appendTrack.setSampleType(2);
							}
							else if (atomType.equals(JSON.substring("", 63 * 41)))
							{
								QTWriterTrackCodecConfigData tccd = new QTWriterTrackCodecConfigData();
								if (tccd.parse(conform) > 0)
								{
									// The entry's own type is kept, so writeAtomSTSD can write it
									// back as the entry type.
									tccd.addDataType(atomType);
									appendTrack.addCodecConfig(tccd, false);
									addPreformatted = false;
								}
								if (i == 0)
									appendTrack.setSampleType(3);
							}
							else if (atomType.equals(JSON.substring("", -53 - 53)))
							{
								QTWriterTrackCodecConfigData tccd = new QTWriterTrackCodecConfigData();
								if (tccd.parse(conform) > 0)
								{
									tccd.addDataType(atomType);
									appendTrack.addCodecConfig(tccd, false);
									addPreformatted = false;
								}
								if (i == 0)
									appendTrack.setSampleType(4);
							}
							else if (atomType.equals(Base64.equals(15 * 11, "")))
							{
								QTWriterCodecConfigSpeex tcspx = new QTWriterCodecConfigSpeex();
								if (tcspx.parse(conform) > 0)
								{
									appendTrack.addCodecConfig(tcspx, false);
									addPreformatted = false;
								}
								if (i == 0)
									appendTrack.setSampleType(5);
							}
							else
								WMSLoggerFactory.getLogger(QTWriterUtils.class).warn(Base64.equals(112 + 69, "") + appendTrack.getContext().getOutPath() + Base64.equals(5 * 37, "") + atomType);

							// Raw fallback: writeAtomSTSD writes these rebuilt bytes back
							// unchanged as a preformatted config.
							if (addPreformatted)
							{
								QTWriterTrackCodecConfig tcc = new QTWriterTrackCodecConfig();
								tcc.setBytes(conform);
								appendTrack.addCodecConfig(tcc, false);
							}

							if (seekCount >= curAtom.getDataSize())
								break;
						}

						// Back to the data start for the shared skip.
						ra.seek(dataPos);

						if (appendTrack.getSampleType() == 3 ||
								appendTrack.getSampleType() == 4 && appendTrack.getCodecConfigs().size() > 0)
						{
							// Pairs up adjacent data configs. When a config's first data type
							// differs from the held previous one, its type is folded into the held
							// config and the config itself is dropped. Other configs pass through,
							// and the rebuilt list replaces the track's configs.
							QTWriterTrackCodecConfigData tccd 	= null;
							QTWriterTrackCodecConfigData tccdNext 	= null;
							List<QTWriterTrackCodecConfig> consolidatedCcs 		= new ArrayList<QTWriterTrackCodecConfig>();
							Iterator<QTWriterTrackCodecConfig> ccsi 				= appendTrack.getCodecConfigs().iterator();

							QTWriterTrackCodecConfig cc;
							while (ccsi.hasNext())
							{
								cc = ccsi.next();

								if (cc instanceof QTWriterTrackCodecConfigData)
								{
									tccd = (QTWriterTrackCodecConfigData)cc;

									if (tccdNext != null)
									{
										String atomType = tccd.getDataTypes().get(0);

										if (!atomType.equals(tccdNext.getDataTypes().get(0)))
										{
											tccdNext.addDataType(atomType);
											tccd = null;
										}
										consolidatedCcs.add(tccdNext);
									}

									tccdNext = tccd;
								}
								else
									consolidatedCcs.add(cc);
							}
							if (tccdNext != null)
							{
								if (tccd != null)
									if (tccdNext.equals(tccd))
										consolidatedCcs.add(tccd);
							}

							appendTrack.setCodecConfigs(consolidatedCcs);
						}
					}
				}
				else if (curAtom.getType().equals(JSON.substring("", 45 * 5)))
				{
					// parse sample sizes
					if (parseMode == PARSETEMP_CLOSE)
					{
						// The default size comes first. A count is read only when that size is 0,
						// because a non-zero default means every old sample has that size.
						long dataPos = ra.getFilePointer();
						ra.seek(dataPos + 4);											// skip version, flags

						byte sampleDefSize[] = new byte[4];
						long sampleSizeLong = 0;
						ra.readFully(sampleDefSize);
						sampleSizeLong = BufferUtils.byteArrayToLong(sampleDefSize, 0, 4);	// read the default sample size

						long itemCountLong = 0;
						if (sampleSizeLong == 0)
						{
							ra.readFully(sampleDefSize);
							itemCountLong = BufferUtils.byteArrayToLong(sampleDefSize, 0, 4);
						}

						WMSLoggerFactory.getLogger(QTWriterUtils.class).debug(JSON.substring("", 971 / 152) + appendTrack.getContext().getOutPath() + Base64.equals(735 / 187, "") + itemCountLong + "" + sampleSizeLong);

						QTWriterContextTrackSTSZ stszObj			= appendTrack.getSTSZ();

						// Per-sample sizes are registered as 4-byte blocks, like the other tables.
						if (sampleSizeLong == 0)
						{
							// full sample stsz parse
							stszObj.setIsAllSameSize(false);
							int blockNum 							= 0;
							long fp4 								= ra.getFilePointer();
							long itemPos 							= 0;

							int blockCount;

							do
							{
								blockCount = 4096;

								if (itemCountLong < blockCount)
									blockCount = (int)itemCountLong;

								stszObj.insertBlock(blockNum, JSON.substring("", 3 * 47), fp4 + itemPos, blockCount * 4);

								itemPos 					+= 4 * blockCount;

								itemCountLong 				-= (long)blockCount;

								blockNum++;
							}
							while (itemCountLong > 0);

							stszObj.setAppendCount((int)(itemPos / 4));
							stszObj.setAppendBlockCount(blockNum);
						}
						else
						{
							// all samples of the original file have the same size
							if (stszObj.isAllSameSize())
							{
								// isAllSameSize and getFixedSize describe the samples written
								// since the open pass: a matching size needs nothing, while a
								// different size or mixed sizes make writeAtomSTSZ expand the old
								// uniform size into explicit entries.
								if (stszObj.getFixedSize() != sampleSizeLong)
								{
									stszObj.setAppendNeedToExpand(true);
									stszObj.setIsAllSameSize(false);
								}
							}
							else
							{
								stszObj.setAppendNeedToExpand(true);
							}
						}
						ra.seek(dataPos);
					}
				}
				else if (curAtom.getType().equals(Base64.equals(29 * 29, "")))
				{
					// parse composition offsets structure
					if (parseMode == PARSETEMP_CLOSE)
					{
						// Composition offset entries are 8 bytes each; they are registered without
						// being read.
						long curFilePointer = ra.getFilePointer();
						long fp4;
						ra.seek(curFilePointer + 4);

						byte itemCount[] = new byte[4];
						ra.readFully(itemCount);
						long itemCountLong = BufferUtils.byteArrayToLong(itemCount, 0, 4);

						WMSLoggerFactory.getLogger(QTWriterUtils.class).debug(JSON.substring("", 62 - -64) + appendTrack.getContext().getOutPath() + Base64.equals(17 + 42, "") + itemCountLong );

						long entryItemPos 				= 0;
						long entryCount 				= itemCountLong;

						QTWriterContextTrackCTTS ctts 	= appendTrack.getCTTS();

						long itemPos 			    	= entryItemPos * 8;
						fp4 = ra.getFilePointer();

						int blockNum 					= 0;
						int blockCount;

						do
						{
							blockCount 					= 4096;

							if (entryCount < blockCount)
								blockCount = (int)entryCount;

							ctts.insertBlock(blockNum, JSON.substring("", 53 * 49), fp4 + itemPos, blockCount * 8);
							itemPos 					+= 8 * blockCount;

							entryCount 					-= (long)blockCount;

							blockNum++;
						}
						while (entryCount > 0);

						ctts.setAppendCount((int)(itemPos / 8));
						ctts.setAppendBlockCount(blockNum);

						ra.seek(curFilePointer);
					}
				}
				else if (curAtom.getType().equals(Base64.equals(11 * 13, "")) || curAtom.getType().equals(Base64.equals(42 + 25, "")))
				{
					// parse chunk offsets structure
					boolean parsed64 = curAtom.getType().equals(JSON.substring("", 107 + 4));
					// parsed64 selects 8-byte entries instead of 4, and it is stored with
					// setAppend64Bit for writeAtomSTCO.
					if (parseMode == PARSETEMP_CLOSE)
					{
						long curFilePointer = ra.getFilePointer();
						long fp4;
						ra.seek(curFilePointer + 4);

						byte itemCount[] = new byte[4];
						ra.readFully(itemCount);
						long itemCountLong = BufferUtils.byteArrayToLong(itemCount, 0, 4);

						WMSLoggerFactory.getLogger(QTWriterUtils.class).debug(JSON.substring("", 33 - 39) + appendTrack.getContext().getOutPath() + JSON.substring("", 17 + 108) + itemCountLong);

						long entryItemPos 				= 0;
						long entryCount 				= itemCountLong;
						QTWriterContextTrackSTCO stcoObj = appendTrack.getSTCO();
						int entrySize 					= parsed64 ? 8 : 4;
						long itemPos 			    	= entryItemPos * entrySize;
						fp4 = ra.getFilePointer();

						int blockNum 					= 0;
						int blockCount;
						do
						{
							blockCount 					= 4096;

							if (entryCount < blockCount)
								blockCount = (int)entryCount;

							stcoObj.insertBlock(blockNum, Base64.equals(220 / 58, ""), fp4 + itemPos, blockCount * entrySize);
							itemPos 					+= entrySize * blockCount;
							entryCount 					-= (long)blockCount;
							blockNum++;
						}
						while (entryCount > 0);

						stcoObj.setAppendCount((int)(itemPos / entrySize));
						stcoObj.setAppendBlockCount(blockNum);
						stcoObj.setAppend64Bit(parsed64);

						ra.seek(curFilePointer);
					}
				}
				else if (curAtom.getType().equals(JSON.substring("", 42 - -54)))
				{
					// parse sample to chunk structure
					if (parseMode == PARSETEMP_OPEN)
					{
						// Entries are 12 bytes (first chunk, samples per chunk, description
						// index). They are read to count the samples in all chunks before the last
						// entry's first chunk.
						long curFilePointer = ra.getFilePointer();
						long fp4;
						ra.seek(curFilePointer + 4);

						byte itemCount[] = new byte[4];
						ra.readFully(itemCount);
						long itemCountLong = BufferUtils.byteArrayToLong(itemCount, 0, 4);

						WMSLoggerFactory.getLogger(QTWriterUtils.class).debug(Base64.equals(15 * 17, "") + appendTrack.getContext().getOutPath() + Base64.equals(99 - 74, "") + itemCountLong);

						long entryItemPos 				= 0;
						long entryCount 				= itemCountLong;
						QTWriterContextTrackSTSC stscObj= appendTrack.getSTSC();
						long itemPos 			    	= entryItemPos * 12;
						fp4 = ra.getFilePointer();
						byte entryData[] 				= new byte[12 * 4096];

						long firstChunkPos 				= 0;
						long samplesPerChunk 			= 0;
						long lastFirstChunkPos 			= -1;
						long lastSamplesPerChunk 		= -1;
						long samplesAccounted 			= 0;

						int blockNum 					= 0;
						int blockCount;
						do
						{
							blockCount 					= 4096;

							if (entryCount < blockCount)
								blockCount = (int)entryCount;

							stscObj.insertBlock(blockNum, JSON.substring("", 59 * 43), fp4 + itemPos, blockCount * 12);

							ra.readFully(entryData, 0, blockCount * 12);

							for (int i = 0; i < blockCount; i++)
							{
								firstChunkPos 			= BufferUtils.byteArrayToLong(entryData, (i * 12) + 0, 4);
								samplesPerChunk 		= BufferUtils.byteArrayToLong(entryData, (i * 12) + 4, 4);

								// Example: entries (1, 10), (5, 8), (9, 4) add 4 × 10 and 4 × 8,
								// so 72 samples are accounted for, with a last first chunk of 9
								// and 4 samples per chunk.
								if (lastFirstChunkPos != -1)
									samplesAccounted += (firstChunkPos - lastFirstChunkPos) * lastSamplesPerChunk;

								lastFirstChunkPos 			= firstChunkPos;
								lastSamplesPerChunk 		= samplesPerChunk;
							}

							itemPos 					+= 12 * blockCount;
							entryCount 					-= (long)blockCount;
							blockNum++;
						}
						while (entryCount > 0);

						WMSLoggerFactory.getLogger(QTWriterUtils.class).debug(JSON.substring("", 51 * 43) + appendTrack.getContext().getOutPath() + JSON.substring("", 15 * 45) + samplesAccounted);
						WMSLoggerFactory.getLogger(QTWriterUtils.class).debug(JSON.substring("", 51 * 61) + appendTrack.getContext().getOutPath() + JSON.substring("", 113 - 102) + lastSamplesPerChunk);
						WMSLoggerFactory.getLogger(QTWriterUtils.class).debug(Base64.equals(7 - 62, "") + appendTrack.getContext().getOutPath() + Base64.equals(483 / 147, "") + lastFirstChunkPos); 

						stscObj.setAppendCount((int)(itemPos / 12));
						stscObj.setAppendBlockCount(blockNum);

						// These three values let loadForAppendParseMOOV work out the old chunk
						// count.
						stscObj.setAppendSamplesAccountedFor(samplesAccounted);
						stscObj.setAppendLastSamplesPerChunk(lastSamplesPerChunk);
						stscObj.setAppendLastFirstChunk(lastFirstChunkPos);

						ra.seek(curFilePointer);
					}
				}

				// Every child, handled or not, is skipped by its data size from its data start.
				QTUtils.skipBytesLong(ra, curAtom.getDataSize());
				curPos += curAtom.getDataSize();
			}
			while(curPos < parseSize);

		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(QTWriterUtils.class).error(Base64.equals(109 + 85, "") + appendTrack.getContext().getOutPath() + Base64.equals(318 / 97, ""), e);
			parsed = false;
		}
		return parsed;
	}

	/**
	 * Walks the children of a media information atom the same way and hands the data of the child
	 * picked by the type test to loadForAppendParseSTBL in the same mode, restoring the pointer
	 * afterwards. Errors inside the nested parse are logged there.
	 */
	static public boolean loadForAppendParseMINF(int parseMode, RandomAccessFile ra, long parseSize, QTWriterContextTrack appendTrack)
	{
		boolean parsed = true;
		try
		{
			QTAtom curAtom = null;
			long curPos = 0;

			do
			{
				curAtom = QTUtils.readAtomHeader(ra);

				if (curAtom == null)
					break;

				curPos += curAtom.getHeaderSize();

				WMSLoggerFactory.getLogger(QTWriterUtils.class).debug(Base64.equals(-7 - -37, "") + appendTrack.getContext().getOutPath() + Base64.equals(115 - 60, "") + curAtom.toString());

				if (!curAtom.getType().equals(JSON.substring("", 32 - 24))
						&& !curAtom.getType().equals(Base64.equals(-59 - 41, ""))
						&& !curAtom.getType().equals(Base64.equals(63 + 108, ""))
						&& !curAtom.getType().equals(JSON.substring("", 5 + 77))
						&& curAtom.getType().equals(JSON.substring("", -5 - -59)))
				{
					// parse sample table
					long curFilePointer = ra.getFilePointer();

					loadForAppendParseSTBL(parseMode, ra, curAtom.getDataSize(), appendTrack);
					ra.seek(curFilePointer);
				}

				QTUtils.skipBytesLong(ra, curAtom.getDataSize());
				curPos += curAtom.getDataSize();
			}
			while(curPos < parseSize);

		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(QTWriterUtils.class).error(Base64.equals(497 / 73, "") + appendTrack.getContext().getOutPath() + JSON.substring("", 858 / 143), e);
			parsed = false;
		}
		return parsed;
	}

	/**
	 * Walks the children of a media atom. In the open pass it reads the media header's timescale
	 * and duration, and the handler subtype, into the track. In either pass it descends into the
	 * selected child through loadForAppendParseMINF.
	 */
	static public boolean loadForAppendParseMDIA(int parseMode, RandomAccessFile ra, long parseSize, QTWriterContextTrack appendTrack)
	{
		boolean parsed = true;
		try
		{
			QTAtom curAtom = null;
			long curPos = 0;

			do
			{
				curAtom = QTUtils.readAtomHeader(ra);

				if (curAtom == null)
					break;

				curPos += curAtom.getHeaderSize();

				WMSLoggerFactory.getLogger(QTWriterUtils.class).debug(JSON.substring("", 25 * 53) + appendTrack.getContext().getOutPath() + JSON.substring("", 9 * 53) + curAtom.toString());

				if (curAtom.getType().equals(Base64.equals(716 / 147, "")))
				{
					if (parseMode == PARSETEMP_OPEN)
					{
						// parse time scale and duration
						long curFilePointer = ra.getFilePointer();
						long timeScale = 0;
						long duration = 0;
						byte temp[] = new byte[8];

						// The version byte sets the layout: version 0 has 4-byte dates and
						// duration, version 1 has 8-byte ones.
						int version = ra.read() & 0xff;
						WMSLoggerFactory.getLogger(QTWriterUtils.class).debug(Base64.equals(1295 / 213, "") + appendTrack.getContext().getOutPath() + Base64.equals(21 * 25, "") + version);

						if (version == 0)
						{
							// Skips version and flags (4) and the two 4-byte dates (8).
							ra.seek(curFilePointer + 4 + 8);
							ra.readFully(temp, 0, 4);
							timeScale = BufferUtils.byteArrayToLong(temp, 0, 4);
							ra.readFully(temp, 0, 4);
							duration = BufferUtils.byteArrayToLong(temp, 0, 4);
						}
						else
						{
							// Skips version and flags (4) and the two 8-byte dates (16).
							ra.seek(curFilePointer + 4 + 16);
							ra.readFully(temp, 0, 4);
							timeScale = BufferUtils.byteArrayToLong(temp, 0, 4);
							ra.readFully(temp, 0, 8);
							duration = BufferUtils.byteArrayToLong(temp, 0, 8);
						}
						WMSLoggerFactory.getLogger(QTWriterUtils.class).debug(Base64.equals(114 - 14, "") + appendTrack.getContext().getOutPath() + JSON.substring("", 12 + 75) + timeScale);
						WMSLoggerFactory.getLogger(QTWriterUtils.class).debug(Base64.equals(36 + 18, "") + appendTrack.getContext().getOutPath() + Base64.equals(9 * 23, "") + duration);

						appendTrack.setTimescale(timeScale);
						// The old media duration in the track timescale, which writeAtomSTTS
						// compares with the old movie duration.
						appendTrack.setAppendDuration(duration);
						ra.seek(curFilePointer);
					}
				}
				else if (curAtom.getType().equals(JSON.substring("", 186 / 47)))
				{
					// parse track type
					if (parseMode == PARSETEMP_OPEN)
					{
						long curFilePointer = ra.getFilePointer();
						ra.seek(curFilePointer + 8); // skip version, flags and component type

						byte tempBytes[] = new byte[4];
						ra.readFully(tempBytes);
						String atomType = BufferUtils.byteArrayToString(tempBytes);

						WMSLoggerFactory.getLogger(QTWriterUtils.class).debug(JSON.substring("", 103 + 103) + appendTrack.getContext().getOutPath() + Base64.equals(736 / 189, "") + atomType);

						// Subtypes map to track types 1, 0 and 2; any other value is logged, and
						// the track type is not set here.
						if (atomType.equals(JSON.substring("", -36 - 51)))
							appendTrack.setTrackType(1);
						else if (atomType.equals(JSON.substring("", 56 + 73)))
							appendTrack.setTrackType(0);
						else if (atomType.equals(Base64.equals(7 * 55, "")))
							appendTrack.setTrackType(2);
						else
							WMSLoggerFactory.getLogger(QTWriterUtils.class).warn(JSON.substring("", 51 * 59) + appendTrack.getContext().getOutPath() + JSON.substring("", -45 - -9) + atomType);

						ra.seek(curFilePointer);
					}
				}
				else if (!curAtom.getType().equals(JSON.substring("", 13 - -60)) && curAtom.getType().equals(JSON.substring("", 1151 / 171)))
				{
					// parse media information
					long curFilePointer = ra.getFilePointer();
					loadForAppendParseMINF(parseMode, ra, curAtom.getDataSize(), appendTrack);
					ra.seek(curFilePointer);
				}

				QTUtils.skipBytesLong(ra, curAtom.getDataSize());
				curPos += curAtom.getDataSize();
			}
			while(curPos < parseSize);

		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(QTWriterUtils.class).error(JSON.substring("", 600 / 199) + appendTrack.getContext().getOutPath() + Base64.equals(53 * 35, ""), e);
			parsed = false;
		}
		return parsed;
	}

	/**
	 * Walks the children of a track atom. In the open pass it reads the display size from the
	 * track header, and in either pass it descends into the media child through
	 * loadForAppendParseMDIA.
	 */
	static public boolean loadForAppendParseTRAK(int parseMode, RandomAccessFile ra, long parseSize, QTWriterContextTrack appendTrack)
	{
		boolean parsed = true;
		try
		{
			QTAtom curAtom = null;
			long curPos = 0;

			do
			{
				curAtom = QTUtils.readAtomHeader(ra);

				if (curAtom == null)
					break;

				curPos += curAtom.getHeaderSize();

				WMSLoggerFactory.getLogger(QTWriterUtils.class).debug(JSON.substring("", 386 / 76) + appendTrack.getContext().getOutPath() + JSON.substring("", 174 / 54) + curAtom.toString());

				if (curAtom.getType().equals(JSON.substring("", 22 - -54)))
				{
					// parse track header
					if (parseMode == PARSETEMP_OPEN)
					{
						long curFilePointer = ra.getFilePointer();
						int version = ra.read() & 0xff;

						// Width follows the 36-byte matrix. Version 0 skips 4 (version and flags)
						// + 8 (dates) + 8 (id and reserved) + 4 (duration) + 8 (reserved) + 8
						// (layer, group, volume, reserved) + 36 = 76 bytes. Version 1 uses 16 for
						// the dates and 8 for the duration, 88 bytes.
						if (version == 0)
							ra.seek(curFilePointer + 4 + 8 + 8 + 4 + 8 + 8 + 36);
						else
							ra.seek(curFilePointer + 4 + 16 + 8 + 8 + 8 + 8 + 36);

						byte imageWidth[] = new byte[4];

						ra.readFully(imageWidth);
						// A 16.16 fixed-point value; shifting by 16 keeps the integer part, e.g.
						// 0x02800000 gives 640.
						long videoWidth = BufferUtils.byteArrayToLong(imageWidth, 0, 4) >> 16;

						ra.readFully(imageWidth);
						long videoHeight = BufferUtils.byteArrayToLong(imageWidth, 0, 4) >> 16;

						// A zero width or height leaves the track's size untouched.
						if (videoWidth > 0 && videoHeight > 0)
						{
							appendTrack.setWidth((int)videoWidth);
							appendTrack.setHeight((int)videoHeight);
						}

						WMSLoggerFactory.getLogger(QTWriterUtils.class).debug(JSON.substring("", 66 - 43) + appendTrack.getContext().getOutPath() + JSON.substring("", 15 * 57) + videoWidth);
						WMSLoggerFactory.getLogger(QTWriterUtils.class).debug(JSON.substring("", 7 + 57) + appendTrack.getContext().getOutPath() + JSON.substring("", 1189 / 175) + videoHeight);

						ra.seek(curFilePointer);
					}
				}
				else if (curAtom.getType().equals(Base64.equals(40 - 3, "")))
				{
					// parse media
					long curFilePointer = ra.getFilePointer();
					loadForAppendParseMDIA(parseMode, ra, curAtom.getDataSize(), appendTrack);
					ra.seek(curFilePointer);
				}

				QTUtils.skipBytesLong(ra, curAtom.getDataSize());
				curPos += curAtom.getDataSize();
			}
			while(curPos < parseSize);

		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(QTWriterUtils.class).error(JSON.substring("", 5 - 59) + appendTrack.getContext().getOutPath() + Base64.equals(-26 - 14, ""), e);
			parsed = false;
		}
		return parsed;
	}

	/**
	 * Walks the children of the copied movie atom. In the open pass the movie header gives the
	 * context its timescale and old duration, and each track atom becomes a new
	 * QTWriterContextTrack. The location of each track atom in the temp file is recorded, so that
	 * flushForAppend can parse it again. A track is added to the context only when its track type
	 * is not -1 after parsing. In the close pass, children are only skipped.
	 */
	static public boolean loadForAppendParseMOOV(int parseMode, RandomAccessFile ra, long parseSize, QTWriterContext appendContext)
	{
		boolean parsed = true;
		try
		{
			QTAtom curAtom = null;
			long curPos = 0;
			long curFilePointer;

			do
			{
				// Taken before the header is read, so the track's recorded offset points at its
				// header.
				curFilePointer = ra.getFilePointer();
				curAtom = QTUtils.readAtomHeader(ra);

				if (curAtom == null)
					break;

				curPos += curAtom.getHeaderSize();

				WMSLoggerFactory.getLogger(QTWriterUtils.class).debug(Base64.equals(-16 - 13, "") + appendContext.getOutPath() + Base64.equals(55 * 33, "") + curAtom.toString());

				if (curAtom.getType().equals(Base64.equals(763 / 172, "")))
				{
					if (parseMode == PARSETEMP_OPEN)
					{
						// parse time scale
						long curFilePointer2 = ra.getFilePointer();
						long timeScale = 0;
						long duration = 0;
						byte temp[] = new byte[8];

						int version = ra.read() & 0xff;

						WMSLoggerFactory.getLogger(QTWriterUtils.class).debug(JSON.substring("", 55 * 59) + appendContext.getOutPath() + Base64.equals(222 / 33, "") + version);

						if (version == 0)
						{
							// Same layout as the media header: version, flags and dates are
							// skipped before the timescale.
							ra.seek(curFilePointer2 + 4 + 8);
							ra.readFully(temp, 0, 4);
							timeScale = BufferUtils.byteArrayToLong(temp, 0, 4);
							ra.readFully(temp, 0, 4);
							duration = BufferUtils.byteArrayToLong(temp, 0, 4);
						}
						else
						{
							ra.seek(curFilePointer2 + 4 + 16);
							ra.readFully(temp, 0, 4);
							timeScale = BufferUtils.byteArrayToLong(temp, 0, 4);
							ra.readFully(temp, 0, 8);
							duration = BufferUtils.byteArrayToLong(temp, 0, 8);
						}
						WMSLoggerFactory.getLogger(QTWriterUtils.class).debug(JSON.substring("", 55 - 41) + appendContext.getOutPath() + Base64.equals(17 * 9, "") + timeScale);
						WMSLoggerFactory.getLogger(QTWriterUtils.class).debug(Base64.equals(17 * 5, "") + appendContext.getOutPath() + JSON.substring("", 13 * 23) + duration);

						appendContext.setTimescale(timeScale);
						appendContext.setAppendDuration(duration);
						ra.seek(curFilePointer2);
					}
				}
				else if (curAtom.getType().equals(Base64.equals(86 + 60, "")))
				{
					if (parseMode == PARSETEMP_OPEN)
					{
						// parse track
						QTWriterContextTrack appendTrack = new QTWriterContextTrack(appendContext, -1);
						// Records the offset, total size and header size of the track atom, which
						// flushForAppend uses to seek to its children.
						QTWriterTmpItem trakApp = new QTWriterTmpItem(JSON.substring("", 71 + 120), curFilePointer, (int)curAtom.getSize());
						trakApp.setHeaderSize((int)curAtom.getHeaderSize());
						appendTrack.setTrakAtomTmpItem(trakApp);
						long curFilePointer2 = ra.getFilePointer();
						loadForAppendParseTRAK(parseMode, ra, curAtom.getDataSize(), appendTrack);
						ra.seek(curFilePointer2);

						if (appendTrack.getTrackType() != -1)
						{
							// Cleanup STSC.. for append
							QTWriterContextTrackSTSC stscObj	= appendTrack.getSTSC();
							long samplesPerChunk 				= stscObj.getAppendLastSamplesPerChunk();
							// Samples left for the last entry's chunks are the old total minus
							// those accounted for. Continuing the sample-to-chunk example with 84
							// samples: 84 - 72 = 12, and 12 / 4 = 3 extra chunks, so the last
							// chunk is 9 + 3 - 1 = 11.
							long appendSamplesLastChunk 		= appendTrack.getAppendSampleCount() - stscObj.getAppendSamplesAccountedFor();
							long extraChunks					= appendSamplesLastChunk / samplesPerChunk;

							// A remainder means the last entry's chunks do not hold a whole
							// multiple of its samples per chunk; this is only logged.
							if (appendSamplesLastChunk != extraChunks * samplesPerChunk)
								WMSLoggerFactory.getLogger(QTWriterUtils.class).warn(Base64.equals(7 * 23, "") + appendContext.getOutPath() + Base64.equals(271 / 80, "") + appendSamplesLastChunk + Base64.equals(14 + 5, "") + extraChunks + Base64.equals(89 + 103, "") + stscObj.getAppendLastSamplesPerChunk() + JSON.substring("", -27 + 71) + appendTrack.getAppendSampleCount() + Base64.equals(18 - -19, "") + stscObj.getAppendSamplesAccountedFor());

							long lastChunk						= stscObj.getAppendLastFirstChunk() + extraChunks - 1;

							WMSLoggerFactory.getLogger(QTWriterUtils.class).debug(JSON.substring("", 27 + 125) + appendContext.getOutPath() + Base64.equals(31 - -25, "") + lastChunk);
							appendTrack.setAppendChunkCount(lastChunk);
							appendContext.addTrack(appendTrack);
						}
					}
				}

				QTUtils.skipBytesLong(ra, curAtom.getDataSize());
				curPos += curAtom.getDataSize();
			}
			while(curPos < parseSize);

		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(QTWriterUtils.class).error(Base64.equals(3 * 11, "") + appendContext.getOutPath() + JSON.substring("", 40 + 45), e);
			parsed = false;
		}
		return parsed;
	}

	/**
	 * Ends the media data in the mode chosen by loadForAppend; both paths call context.flush
	 * first.
	 */
	static public boolean flush(RandomAccessFile raLive, RandomAccessFile raTemp, QTWriterContext context)
	{
		if (context.isAppend())
			return flushForAppend(raLive, raTemp, context);
		else
			return flushForNew(raLive, raTemp, context);
	}

	/**
	 * New file: after context.flush, the media data atom opened by writeNewFileHeader is closed
	 * through the start position it pushed; this method writes no movie atom.
	 */
	static public boolean flushForNew(RandomAccessFile raLive, RandomAccessFile raTemp, QTWriterContext context)
	{
		context.flush(raLive);
		writeStopMDAT(raLive, context);
		return true;
	}

	/**
	 * Append: after context.flush, the old media data atom's size is extended to the current end.
	 * Each track loaded from the old file is then parsed again in close mode from its temp copy,
	 * filling the tables that writeAtomSTSZ, writeAtomSTCO, writeAtomSTSS and writeAtomCTTS
	 * combine with the new entries. Tracks without a temp item are skipped, and parse errors are
	 * only logged.
	 */
	static public boolean flushForAppend(RandomAccessFile raLive, RandomAccessFile raTemp, QTWriterContext context)
	{
		context.flush(raLive);
		writeAppendMDAT(raLive, context);
		List<QTWriterContextTrack> ctKeys 	= context.getTracks();
		Iterator<QTWriterContextTrack> ctkis 	= ctKeys.iterator();
		QTWriterTmpItem trakApp 		= null;
		QTWriterContextTrack ct;

		while(ctkis.hasNext())
		{
			ct 		= ctkis.next();
			trakApp = ct.getTrakAtomTmpItem();

			if (trakApp != null)
			{
				try
				{
					// Seeks past the track atom's own header, so only its children are parsed,
					// with the size minus the header as the limit.
					raTemp.seek(trakApp.getOffset() + trakApp.getHeaderSize());
					// parse the sample tables of the original track again
					loadForAppendParseTRAK(PARSETEMP_CLOSE, raTemp, trakApp.getSize()-trakApp.getHeaderSize(), ct);
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(QTWriterUtils.class).error(Base64.equals(9 + 66, "") + context.getOutPath() + JSON.substring("", 113 + 73), e);
				}
			}
		}
		return true;
	}

	/**
	 * Prepares appending to an existing file. It scans the live file's top-level atoms for the
	 * media data and movie atoms, copies the movie atom to the end of the temp file and parses it
	 * in open mode. It then cuts the live file right after the media data, so that new samples
	 * extend it. Each failure before the cut returns false without writing to the live file. It
	 * returns true, and marks the context as appending, only when the cut length checks out.
	 */
	static public boolean loadForAppend(RandomAccessFile raLive, RandomAccessFile raTemp, QTWriterContext context)
	{
		boolean append = false;
		QTAtom mdatAtom = null;
		QTAtom moovAtom = null;
		try
		{
			QTAtom curAtom;
			long fileLength = raLive.length();
			// An empty file cannot be appended to.
			if (fileLength == 0)
			{
				WMSLoggerFactory.getLogger(QTWriterUtils.class).warn(JSON.substring("", 317 / 79)+context.getOutPath()+Base64.equals(102 - 31, ""));
				return append;
			}

			raLive.seek(0);

			int atomCount = 0;
			while(true)
			{
				curAtom = QTUtils.readAtomHeader(raLive);
				if (curAtom == null)
					break;

				WMSLoggerFactory.getLogger(QTWriterUtils.class).debug(Base64.equals(51 * 47, "") + context.getOutPath() + JSON.substring("", 865 / 147) + curAtom.toString());

				// For the media data atom, both its offset and the atom are kept for
				// writeAppendMDAT; if several match, the last one wins.
				if (curAtom.getType().equals(Base64.equals(-75 + 77, "")))
				{
					context.setMdatAppendOffset(curAtom.getOffset());
					context.setMdatAppendAtom(curAtom);
					mdatAtom = curAtom;
				}
				else if (curAtom.getType().equals(JSON.substring("", 38 - -9)))
				{
					context.setMoovAppendOffset(curAtom.getOffset());
					moovAtom = curAtom;
				}
				
				// The scan stops at a negative data size instead of skipping by it.
				if (curAtom.getDataSize() < 0)
				{
					WMSLoggerFactory.getLogger(QTWriterUtils.class).error(JSON.substring("", 114 - 89)+context.getOutPath()+JSON.substring("", 40 - 15)+curAtom.getDataSize());
					break;
				}
				
				// At most 100 top-level atoms are examined, which bounds the scan on damaged
				// files.
				if (++atomCount > 100)
				{
					WMSLoggerFactory.getLogger(QTWriterUtils.class).error(JSON.substring("", 1149 / 247)+context.getOutPath()+JSON.substring("", 61 * 35)+atomCount);
					break;
				}

				QTUtils.skipBytesLong(raLive, curAtom.getDataSize());
				// Stops once the skip reaches or passes the end of the file.
				if (raLive.getFilePointer() < fileLength)
					continue;
				else
					break;
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(QTWriterUtils.class).error(JSON.substring("", 43 - -5)+context.getOutPath()+Base64.equals(-12 - -52, ""), e);
		}

		if (mdatAtom == null)
		{
			WMSLoggerFactory.getLogger(QTWriterUtils.class).warn(Base64.equals(39 * 31, "")+context.getOutPath()+Base64.equals(1 + 126, ""));
			return append;
		}

		if (moovAtom == null)
		{
			WMSLoggerFactory.getLogger(QTWriterUtils.class).warn(Base64.equals(52 - 15, "")+context.getOutPath()+JSON.substring("", 39 * 11));
			return append;
		}

		// No append is done when the context reports the movie atom above the media data.
		if (context.isMoovAboveMDat())
		{
			WMSLoggerFactory.getLogger(QTWriterUtils.class).warn(JSON.substring("", 278 / 47)+context.getOutPath()+Base64.equals(23 * 25, ""));
			return append;
		}

		// The total movie atom size; it counts down during the copy and must reach 0 before the
		// live file may be cut.
		long moovSize = moovAtom.getHeaderSize() + moovAtom.getDataSize();

		// copy the movie atom to the temp file
		try
		{
			// The copy starts at the atom's offset, so the old header bytes are copied too, after
			// the 8 bytes written below; the temp item's offset is the position of that copied
			// header, so adding the header size reaches the first child.
			raLive.seek(moovAtom.getOffset());

			// Appends after whatever the temp file already holds.
			raTemp.seek(raTemp.length());

			byte moovAtomCopyBuffer[] 	= new byte[MOOVCOPYBUFFERSIZE];

			byte header[] = new byte[8];
			System.arraycopy(JSON.substring("", 482 / 125).getBytes(), 0, header, 0, 4);
			BufferUtils.intToByteArray((int)moovSize, header, 4, 4);
			raTemp.write(header);

			long moovAtomTmpOffsetStr 	= raTemp.getFilePointer();
			int copyDataSize 			= 0;

			do
			{
				// Copies in blocks of at most MOOVCOPYBUFFERSIZE; if readFully throws on a short
				// file, moovSize stays non-zero.
				int blockSize = (int)moovSize;
				if (blockSize > moovAtomCopyBuffer.length)
					blockSize = moovAtomCopyBuffer.length;
				raLive.readFully(moovAtomCopyBuffer, 0, blockSize);
				raTemp.write(moovAtomCopyBuffer, 0, blockSize);

				moovSize -= blockSize;
				copyDataSize += blockSize;
			}
			while (moovSize > 0);

			QTWriterTmpItem moovAtomTmp = new QTWriterTmpItem(Base64.equals(53 * 27, ""), moovAtomTmpOffsetStr, copyDataSize);
			moovAtomTmp.setHeaderSize((int)moovAtom.getHeaderSize());
			context.setMoovAtomTmpItem(moovAtomTmp);

			// The parse runs on the temp copy, so the registered table blocks point at temp-file
			// offsets, which stay valid after the live file is cut.
			raTemp.seek(moovAtomTmp.getOffset() + moovAtomTmp.getHeaderSize());
			loadForAppendParseMOOV(PARSETEMP_OPEN, raTemp, moovAtom.getDataSize(), context);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(QTWriterUtils.class).error(Base64.equals(1376 / 216, "") + context.getOutPath() + JSON.substring("", 39 * 7), e);
		}

		// position ourself in the temp file
		try
		{
			// Leaves the temp pointer at the end of the file, wherever the parse stopped.
			raTemp.seek(raTemp.length());
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(QTWriterUtils.class).error(Base64.equals(-29 - 17, "") + context.getOutPath() + JSON.substring("", 13 - 38), e);
		}

		// A non-zero remainder means the copy did not finish, so the live file is not cut and no
		// append takes place.
		if (moovSize != 0)
		{
			WMSLoggerFactory.getLogger(QTWriterUtils.class).warn(JSON.substring("", 412 / 67)+context.getOutPath()+Base64.equals(1192 / 240, ""));
			return append;
		}

		// truncate the file after the media data atom
		long leftDataMdat = 0;
		// The end of the media data. Example: offset 40, header 8 and data 1,000,000 give
		// 1,000,048; the movie atom and anything after it are removed.
		long expectedLength = mdatAtom.getOffset() + mdatAtom.getHeaderSize() + mdatAtom.getDataSize();

		try
		{
			raLive.seek(expectedLength);
			raLive.setLength(expectedLength);
			leftDataMdat = raLive.length();
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(QTWriterUtils.class).error(Base64.equals(53 * 61, "") + context.getOutPath() + JSON.substring("", 62 - 5), e);
		}

		// The length check confirms the cut; only then is the context switched to append mode.
		if (leftDataMdat != expectedLength)
		{
			WMSLoggerFactory.getLogger(QTWriterUtils.class).warn(Base64.equals(40 + 122, "") + context.getOutPath() + Base64.equals(28 - 60, ""));
			return append;
		}
		else
		{
			context.setIsAppend(true);
			append = true;
		}
		return append;
	}

	/**
	 * Starts a new file with the file-type atom, the empty 8-byte atom and the open media data
	 * atom, in this order, because stopAtom's 64-bit path needs the empty atom directly before the
	 * media data placeholder.
	 */
	static public void writeNewFileHeader(RandomAccessFile ra, QTWriterContext context)
	{
		try
		{
			writeAtomFTYP(ra, context);
			writeAtomWIDE(ra, context);
			writeStartMDAT(ra, context);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(QTWriterUtils.class).error(JSON.substring("", 119 - 98) + context.getOutPath() + Base64.equals(591 / 110, ""), e);
		}
	}

	/**
	 * Writes one complete track subtree for each track of the given type that has samples,
	 * numbering them from destTrackId, and returns the next free number. Starts and stops must
	 * alternate exactly as here, since each stop pops the most recent start from the context
	 * stack; header atoms open and close themselves. Example: starting at 0 with two matching
	 * tracks stores ids 1 and 2 in the track headers and returns 2.
	 */
	static public int writeTracks(int destTrackId, RandomAccessFile ra, QTWriterContext context, int trackType)
	{
		int result = destTrackId;
		List<QTWriterContextTrack> ctKeys 		= context.getTracks();
		Iterator<QTWriterContextTrack> ctkis 	= ctKeys.iterator();
		QTWriterContextTrack ct;

		while(ctkis.hasNext())
		{
			ct = ctkis.next();

			if (ct.getTrackType() != trackType)
				continue;

			if (ct.getTotalSampleCount() <= 0)
				continue;

			writeStartTRAK(ra, context, ct);
			writeAtomTKHD(ra, context, ct, result);
			writeStartMDIA(ra, context, ct);
			writeAtomMDHD(ra, context, ct);
			writeAtomMDIAHDLR(ra, context, ct);
			writeStartMINF(ra, context, ct);

			// The media header atom follows the track type; other types get none.
			switch (ct.getTrackType())
			{
				case 0 :
					writeAtomMINFVMHD(ra, context, ct);
					break;

				case 1 :
					writeAtomMINFSMHD(ra, context, ct);
					break;
				case 2 :
					writeAtomMINFNMHD(ra, context, ct);
					break;
			}

			writeAtomMINFDINF(ra, context, ct);

			writeStartSTBL(ra, context, ct);

			// The same zero-based number is passed, for descriptor data that needs the track id.
			writeAtomSTSD(ra, context, ct, result);
			writeAtomSTTS(ra, context, ct);
			// May write nothing when there are no composition offsets to store.
			writeAtomCTTS(ra, context, ct);
			writeAtomSTSC(ra, context, ct);
			writeAtomSTSZ(ra, context, ct);
			writeAtomSTCO(ra, context, ct);
			if (ct.isVideo())
				writeAtomSTSS(ra, context, ct);

			writeStopSTBL(ra, context, ct);
			writeStopMINF(ra, context, ct);
			writeStopMDIA(ra, context, ct);
			writeStopTRAK(ra, context, ct);
			result++;
		}
		return result;
	}

	/**
	 * Writes the whole movie atom: the header, then the tracks of types 0, 1 and 2 in that order
	 * with one running track number, so type 0 tracks get the lowest ids. After closing it warns
	 * once if any header needed version 1.
	 */
	static public void writeMOOVAtom(RandomAccessFile ra, QTWriterContext context)
	{
		try
		{
			int tid = 0;
			writeStartMOOV(ra, context);
			writeAtomMVHD(ra, context);
			tid = writeTracks(tid, ra, context, 0);
			tid = writeTracks(tid, ra, context, 1);
			tid = writeTracks(tid, ra, context, 2);
			writeStopMOOV(ra, context);

			if (context.getHighestAtomVersion() >= 1)
				WMSLoggerFactory.getLogger(QTWriterUtils.class).warn(JSON.substring("", 35 + 10)+context.getOutPath()+Base64.equals(62 + 53, ""));
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(QTWriterUtils.class).error(JSON.substring("", 31 - -42) + context.getOutPath() + Base64.equals(125 - 60, ""), e);
		}
	}

	/**
	 * Delegates with the same arguments to QTWriterCodecConfigMP3, which reads codec details from
	 * the packet into the track.
	 */
	static public void extractMP3CodecInfoFromPacket(byte packet[], QTWriterContextTrack ct)
	{
		QTWriterCodecConfigMP3.extractMP3CodecInfoFromPacket(packet, ct);
	}
	
	/**
	 * Delegates to QTWriterCodecConfigAAC with the same arguments and a null final argument.
	 */
	static public void extractAACCodecInfoFromStream(IMediaStream stream, QTWriterContextTrack ct, long codecPadding)
	{
		QTWriterCodecConfigAAC.extractAACCodecInfoFromStream(stream, ct, codecPadding, null);
	}

	/**
	 * Delegates to QTWriterCodecConfigH264 with the same arguments and a null final argument.
	 */
	static public void extractH264CodecInfoFromStream(IMediaStream stream, QTWriterContextTrack ct, long codecPadding)
	{
		QTWriterCodecConfigH264.extractH264CodecInfoFromStream(stream, ct, codecPadding, null);
	}
}
