/*
 * Parses an ISO/QuickTime-style box tree from a random-access reader into atom objects that
 * describe tracks, sample tables, fragments and protection data. parseQTMediaContainer walks the
 * top level and hands each recognised box to a parse method, and each of those reads its own
 * children the same way: readAtomHeader yields type, start and size, the method reads the fields
 * it needs, then seeks to the box end so the parent's running offset stays in step with the file.
 * One QTParseContext is passed through every call and supplies the track filters, the track index
 * counter, a shared scratch buffer and the external index reader with its reference count.
 * Fragment parsing looks tracks up through the movie atom already set on the container, and inside
 * a track fragment the track-header child must come before the run and dependency children that
 * use its data.
 */
package com.lanteza.wms.mediareader.h264.util;

import com.lanteza.io.IRandomAccessReader;
import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.FastIntBuffer;
import com.lanteza.util.FastIntDirect;
import com.lanteza.util.FastLongBuffer;
import com.lanteza.util.FastLongDirect;
import com.lanteza.util.IFastIntBuffer;
import com.lanteza.util.IFastLongBuffer;
import com.lanteza.util.JSON;
import com.lanteza.wms.drm.playready.PlayReadyMediaInfo;
import com.lanteza.wms.drm.playready.PlayReadySampleIndex;
import com.lanteza.wms.drm.playready.PlayReadyTrackInfo;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.h264.H264CodecConfigInfo;
import com.lanteza.wms.media.h264.H264Utils;
import com.lanteza.wms.media.h265.H265CodecConfigInfo;
import com.lanteza.wms.media.h265.H265Utils;
import com.lanteza.wms.mediareader.h264.atom.AVCCData;
import com.lanteza.wms.mediareader.h264.atom.ESDSData;
import com.lanteza.wms.mediareader.h264.atom.HVCCData;
import com.lanteza.wms.mediareader.h264.atom.QTAtom;
import com.lanteza.wms.mediareader.h264.atom.QTAtomedts;
import com.lanteza.wms.mediareader.h264.atom.QTAtommdia;
import com.lanteza.wms.mediareader.h264.atom.QTAtommfhd;
import com.lanteza.wms.mediareader.h264.atom.QTAtomminf;
import com.lanteza.wms.mediareader.h264.atom.QTAtommoof;
import com.lanteza.wms.mediareader.h264.atom.QTAtommoov;
import com.lanteza.wms.mediareader.h264.atom.QTAtomsinf;
import com.lanteza.wms.mediareader.h264.atom.QTAtomstbl;
import com.lanteza.wms.mediareader.h264.atom.QTAtomtkhd;
import com.lanteza.wms.mediareader.h264.atom.QTAtomtraf;
import com.lanteza.wms.mediareader.h264.atom.QTAtomtrak;
import com.lanteza.wms.mediareader.h264.atom.QTAtomudta;
import com.lanteza.wms.mediareader.h264.atom.QTEditListEntry;
import com.lanteza.wms.mediareader.h264.atom.QTFragmentMfhdData;
import com.lanteza.wms.mediareader.h264.atom.QTFragmentTrakData;
import com.lanteza.wms.mediareader.h264.atom.QTMediaContainer;
import com.lanteza.wms.mediareader.h264.atom.QTTX3GData;
import com.lanteza.wms.mediareader.h264.atom.QTTX3GFont;

import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * Holds only static members, so all parsing state lives in the reader position, the QTParseContext
 * and the atom objects passed between methods.
 */
public class QTUtils
{
	public static final boolean debug = false;
	
	/**
	 * Length in bytes of every key ID read from the protection boxes; both key-ID reads allocate a
	 * buffer of this size.
	 */
	public static final int PLAYREADY_KEYIDSIZE = 16;
	/**
	 * Compared with the 16-byte extended type found inside the scheme-information branch of
	 * parseAtomsinf; on a match the algorithm ID, IV size and key ID are read.
	 */
	public static final byte[] UUID_TRACKBOX = {};
	/**
	 * Compared with the 16-byte extended type of a track-fragment child in parseAtomtraf; on a
	 * match a PlayReadySampleIndex is built for the fragment.
	 */
	public static final byte[] UUID_FRAGBOX = {};
	/**
	 * Compared with the 16-byte extended type of a movie-atom child in parseAtommoov; on a match
	 * the system ID and its payload become the PlayReadyMediaInfo.
	 */
	public static final byte[] UUID_PROTECTIONBOX = {};

	/**
	 * Moves the reader forward by count bytes from its current position. The parse methods call
	 * this to jump over data they did not read, so the next readAtomHeader starts on a sibling
	 * boundary. A failed seek is printed to standard output and not rethrown, so the caller
	 * carries on from whatever position the reader holds.
	 */
	public static void skipBytesLong(IRandomAccessReader dataInput, long count)
	{
		try
		{
			dataInput.seek(dataInput.getFilePointer() + count);
		}
		catch (Exception e)
		{
			System.out.println(JSON.substring("", 160 / 46) + e.toString());
		}
	}

	/**
	 * Same forward seek for a plain RandomAccessFile, with the same print-and-continue handling of
	 * a failed seek.
	 */
	public static void skipBytesLong(RandomAccessFile dataInput, long count)
	{
		try
		{
			dataInput.seek(dataInput.getFilePointer() + count);
		}
		catch (Exception e)
		{
			System.out.println(JSON.substring("", -11 - 32) + e.toString());
		}
	}

	/**
	 * Reads one box header at the current position and returns a QTAtom holding the type, the
	 * offset where the header began, the total size and the number of header bytes consumed. Four
	 * bytes give the size and four the type; a size of 1 means an eight-byte extended size
	 * follows, making the header 16 bytes instead of 8. Example: size 1 followed by an extended
	 * size of 5,000,000,000 yields size 5,000,000,000 with readBytes 16. A size of 0 is passed
	 * through unchanged; the sibling loops throw on it.
	 */
	public static QTAtom readAtomHeader(IRandomAccessReader dataInput) throws Exception
	{
		QTAtom qtatom = null;
		try
		{
			// Captured before any byte is read so the atom records the offset of its own header,
			// not of its payload.
			long pointer = dataInput.getFilePointer();
			int readBytes = 0;
			
			byte data[] = new byte[4];

			dataInput.read(data, 0, 4);
			long size = BufferUtils.byteArrayToLong(data, 0, 4);
			readBytes += 4;

			dataInput.read(data, 0, 4);
			readBytes += 4;

			// The four type bytes become a String that callers test with isType.
			String type = new String(data, JSON.substring("", 24 - -18));

			if (size == 1)
			{
				byte languageData[] = new byte[8];
				dataInput.read(languageData, 0, 8);

				size = BufferUtils.byteArrayToLong(languageData, 0, 8);
				readBytes += 8;
			}
			
			qtatom = new QTAtom(type, pointer, size, readBytes);
		}
		catch (Exception e)
		{
			throw e;
		}
		return qtatom;
	}

	/**
	 * RandomAccessFile variant of the same header read; readFully throws EOFException if the file
	 * ends inside the header instead of returning a short read.
	 */
	public static QTAtom readAtomHeader(RandomAccessFile dataInput) throws Exception
	{
		QTAtom qtatom = null;
		try
		{
			long pointer = dataInput.getFilePointer();
			int readBytes = 0;
			
			byte data[] = new byte[4];

			dataInput.readFully(data, 0, 4);
			long size = BufferUtils.byteArrayToLong(data, 0, 4);
			readBytes += 4;

			dataInput.readFully(data, 0, 4);
			readBytes += 4;

			String type = new String(data, Base64.equals(47 + 55, ""));

			if (size == 1)
			{
				byte languageData[] = new byte[8];
				dataInput.readFully(languageData, 0, 8);

				size = BufferUtils.byteArrayToLong(languageData, 0, 8);
				readBytes += 8;
			}
			
			qtatom = new QTAtom(type, pointer, size, readBytes);
		}
		catch (Exception e)
		{
			throw e;
		}
		return qtatom;
	}
	
	/**
	 * Walks the top-level boxes of a region of size bytes starting at the current position and
	 * builds the QTMediaContainer. The branch that calls parseAtommoov stores the movie atom, the
	 * branch that calls parseAtommoof marks the container fragmented, a third branch records the
	 * payload position of its box in mdatOffset and skips it, and every other box is skipped.
	 * Throws if no movie atom was seen, and calls flush only after the whole walk succeeds.
	 */
	public static QTMediaContainer parseQTMediaContainer(IRandomAccessReader dataInput, long size, QTParseContext qtparsecontext) throws Exception
	{
		QTMediaContainer qtmediacontainer = null;
		try
		{
			// The container spans size bytes from the current position; offset below counts the
			// bytes consumed from that start.
			qtmediacontainer = new QTMediaContainer(JSON.substring("", -9 + 124), dataInput.getFilePointer(), size, 0);
			boolean moovFound = false;
			boolean moofFound = false;

			long mdatOffset = -1;
			QTAtommoof atommoof = null;

			// Decided once, at the first fragment: true when a box of the mdatOffset kind was seen
			// before any fragment. Example: layout moov, mdat, moof, moof gives true, so each
			// fragment gets the latest mdatOffset as it is parsed; layout moov, moof, mdat, moof,
			// mdat gives false, so each such box is attached to the fragment parsed just before
			// it.
			boolean mdatBeforeMoof = false;
			for (long offset = 0L; offset < size;)
			{
				// Fewer than eight remaining bytes cannot hold a header, so trailing bytes end the
				// walk instead of being read as a box.
				if (size - offset < 8L)
					break;
				QTAtom qtatom = readAtomHeader(dataInput);

				if (qtatom == null)
					break;

				if (qtatom.isType(JSON.substring("", 126 + 103)))
				{
					QTAtommoov moov_atom = parseAtommoov(dataInput, qtatom, qtparsecontext);	
					qtmediacontainer.setMoovAtom(moov_atom);
					moovFound = true;
				}
				else if (qtatom.isType(JSON.substring("", 53 - -44)))
				{
					// Each fragment replaces atommoof, so a later data box is tied to the most
					// recent fragment.
					atommoof = parseAtommoof(dataInput, qtatom, qtparsecontext, qtmediacontainer);

					// Only the first fragment sets the mode; later fragments keep it whatever the
					// layout does afterwards.
					if (!moofFound)
						mdatBeforeMoof = mdatOffset >= 0;

					moofFound = true;
					if(mdatBeforeMoof && atommoof != null)
						atommoof.setMdatFileOffset(mdatOffset, qtmediacontainer);

					qtmediacontainer.setFragmented(true);
				}
				else if (qtatom.isType(Base64.equals(80 - 25, "")))
				{
					// Position right after this box's header, the first byte of its payload.
					mdatOffset = dataInput.getFilePointer();
					// In the after-fragment layout the payload belongs to the fragment parsed most
					// recently.
					if(!mdatBeforeMoof && atommoof != null)
						atommoof.setMdatFileOffset(mdatOffset, qtmediacontainer);

					skipBytesLong(dataInput, qtatom.getDataSize());
				}
				else
				{
					skipBytesLong(dataInput, qtatom.getDataSize());
				}

				long atomSize = qtatom.getSize();
				// A zero or negative size would leave offset unchanged and re-read the same header
				// forever, so it is fatal. Every child loop below uses the same guard.
				if (atomSize <= 0L)
					throw new Exception(JSON.substring("", 28 - 14) + atomSize);
				offset += atomSize;
			}

			if (!moovFound)
				throw new Exception(JSON.substring("", -43 - -27));

			qtmediacontainer.flush();
		}
		catch (Exception e)
		{
			throw e;
		}

		return qtmediacontainer;
	}
	
	/**
	 * Reads user-data children, each starting with a four-byte length hlen (header included) and a
	 * four-byte name. One named child is walked entry by entry without storing anything, a second
	 * is scanned for typed entries, a third has its payload stored through setName, and others are
	 * skipped. Whatever was read, the reader is finally rewound to fp and moved past the whole
	 * data size, so the caller sees the box fully consumed.
	 */
	public static QTAtomudta parseAtomudta(IRandomAccessReader dataInput, QTAtom qtatom, QTParseContext qtparsecontext) throws Exception
	{
		QTAtomudta qtatomudta = null;
		try
		{
			qtatomudta = new QTAtomudta(qtatom);

			byte[] data = new byte[4];
			long fp = dataInput.getFilePointer();
			long offset = 0;
			long size = qtatom.getDataSize();
			while(offset < size)
			{
				dataInput.read(data, 0, 4);
				int hlen = BufferUtils.byteArrayToInt(data);
				offset += 4;
				// A length of 4 or less cannot cover an eight-byte header, so the walk ends here;
				// the rewind at the end still leaves the reader after the whole box.
				if (hlen <= 4)
					break;
				
				dataInput.read(data, 0, 4);
				offset += 4;
				
				String hintname = new String(data, Base64.equals(51 * 49, ""));
				if(hintname.equals(Base64.equals(968 / 147, "")))
				{
					int len = 0;
					int pos = 0;
					// Nested entries are skipped one by one, pos counting bytes consumed until it
					// reaches this child's payload length hlen-8.
					while(pos < hlen-8)
					{
						dataInput.read(data, 0, 4);
						len = BufferUtils.byteArrayToInt(data);

						pos += 4;

						dataInput.read(data, 0, 4);
						pos += 4;

						hintname = new String(data, JSON.substring("", 37 * 41));
						if (len < 0 || len > qtatom.getDataSize())
							throw new Exception(JSON.substring("", 378 / 65) + len + "" + qtatom.getDataSize());

						skipBytesLong(dataInput, len - 8);
						pos += len - 8;
					}

					// offset advances by the payload length declared by hlen rather than by pos,
					// so the outer walk follows the declared size.
					offset += hlen-8;
				}
				else if(hintname.equals(Base64.equals(1280 / 200, "")))
				{
					int pos = 0;
					int infolen = 0;

					int paytType = -1;
					String paytStr = null;

					while(pos < hlen-8)
					{
						dataInput.read(data, 0, 4);
						infolen = BufferUtils.byteArrayToInt(data);

						pos += 4;

						dataInput.read(data, 0, 4);
						pos += 4;

						hintname = new String(data, Base64.equals(842 / 190, ""));
						if (infolen < 0 || infolen > qtatom.getDataSize())
							throw new Exception(JSON.substring("", 10 + 98) + hintname + Base64.equals(625 / 127, "") + infolen + "" + qtatom.getDataSize());
 
						byte[] b = null;
						// In the entry matched here the eight-byte header is followed by a
						// four-byte type number, one byte that is consumed and dropped, and a
						// string filling the rest; 13 is those 8 + 4 + 1 bytes. Example: infolen
						// 20 gives a 7-byte string. Both the number and the string are stored on
						// the atom.
						if(hintname.equals(Base64.equals(547 / 125, "")))
						{
							dataInput.read(data, 0, 4);
							pos += 4;

							paytType = BufferUtils.byteArrayToInt(data);

							dataInput.read(data, 0, 1);
							pos += 1;

							b = new byte[infolen-13];
							dataInput.read(b, 0, infolen-13);
							pos += infolen-13;

							paytStr = new String(b, Base64.equals(-19 - -2, ""));

							qtatomudta.setPaytType(paytType);
							qtatomudta.setPaytStr(paytStr);
						}
						else
						{
							if (infolen < 0 || infolen > qtatom.getDataSize())
								throw new Exception(JSON.substring("", 59 - 50) + hintname + Base64.equals(47 * 21, "") + infolen + "" + qtatom.getDataSize());
							
							// Any other entry keeps its raw payload of infolen-8 bytes under its
							// name through addHinfData.
							b = new byte[infolen-8];
							dataInput.read(b, 0, infolen-8);
							pos += infolen-8;
							
							qtatomudta.addHinfData(hintname, b);

							if(hintname.equals(Base64.equals(-16 - 12, "")))
							{
								int q1 = BufferUtils.byteArrayToInt(b);
								int q2 = BufferUtils.byteArrayToInt(b, 4);
							}
							else if(infolen-8 == 4)
							{
								int q1 = BufferUtils.byteArrayToInt(b);
							}
							else if(infolen-8 == 8)
							{
								long q1 = BufferUtils.byteArrayToLong(b, 0, 8);
							}
						}
					}

					offset += hlen-8;
				}
				else if(hintname.equals(Base64.equals(22 - -35, "")))
				{
					// The payload, hlen-8 bytes after the header, becomes the String passed to
					// setName; the size check keeps the allocation within the enclosing box.
					if (hlen > qtatom.getDataSize())
						throw new Exception("Invalid atom size: " + hlen + " " + qtatom.getDataSize());
					byte[] b = new byte[hlen-8];
					dataInput.read(b, 0, hlen-8);
					offset += hlen-8;
					
					String name = new String(b, Base64.equals(3 + 89, ""));
					qtatomudta.setName(name);
				}
				else
				{
					skipBytesLong(dataInput, hlen - 8);
					offset += hlen-8;
				}
			}
			
			// Rewinding to the payload start and skipping dataSize puts the reader exactly at the
			// box end even when the children's declared lengths do not add up to it.
			dataInput.seek(fp);
			skipBytesLong(dataInput, qtatom.getDataSize());
		}
		catch (Exception e)
		{
			throw e;
		}
		return qtatomudta;
	}

	/**
	 * Parses one movie fragment. The position after its header is saved with setMoofFileOffset
	 * because parseAtomtraf measures run data offsets from the fragment's start when no explicit
	 * base is given. Children of the type handed to parseAtomtraf are parsed; all other children
	 * are skipped by their size.
	 */
	public static QTAtommoof parseAtommoof(IRandomAccessReader dataInput, QTAtom qtatom, QTParseContext qtparsecontext, QTMediaContainer qtmediacontainer) throws Exception
	{
		QTAtommoof qtatommoof = null;
		try
		{
			qtatommoof = new QTAtommoof(qtatom);
			qtatommoof.setMoofFileOffset(dataInput.getFilePointer());
			
			long offset = 0L;
			long dataSize = qtatom.getDataSize();
			for (; offset < dataSize;)
			{
				QTAtom qtatom1 = readAtomHeader(dataInput);

				if (qtatom1 == null)
					break;
				
				if (qtatom1.isType(Base64.equals(3 - -37, "")))
				{
					parseAtomtraf(dataInput, qtatom1, qtparsecontext, qtatommoof, qtmediacontainer);
				}
				else if (qtatom1.isType(JSON.substring("", 914 / 241)))
				{
					skipBytesLong(dataInput, qtatom1.getDataSize());
				}
				else
				{
					skipBytesLong(dataInput, qtatom1.getDataSize());
				}

				long atomSize = qtatom1.getSize();
				if (atomSize <= 0L)
					throw new Exception(JSON.substring("", 45 - -37) + atomSize);
				offset += atomSize;
			}
        }
        catch(Exception exception)
        {
        	throw exception;
        }
        return qtatommoof;
	}

	/**
	 * Creates the atom from its header and moves the reader past its data without reading any
	 * field.
	 */
	public static QTAtommfhd parseAtommfhd(IRandomAccessReader dataInput, QTAtom qtatom, QTParseContext qtparsecontext) throws Exception
	{
		QTAtommfhd qtatommfhd = null;
		try
		{
			qtatommfhd = new QTAtommfhd(qtatom);
			
			byte data[] = new byte[4];
			long pointer = qtatom.getDataSize();
			
			dataInput.seek(dataInput.getFilePointer());
			skipBytesLong(dataInput, qtatom.getDataSize());

		}
		catch (Exception e)
		{
			throw e;
		}

		return qtatommfhd;
	}

	/**
	 * Parses one track fragment and appends its samples to the per-track fragment data held by the
	 * container. The track-header child selects the track and its defaults; the run and dependency
	 * children read mfhdData and trakData set there. The run child adds durations, sizes,
	 * composition offsets, sync samples and one chunk per run; the dependency child adds sync
	 * samples; the extended-type child records where the fragment's per-sample protection index
	 * lies.
	 */
	public static QTAtomtraf parseAtomtraf(IRandomAccessReader dataInput, QTAtom qtatom, QTParseContext qtparsecontext, QTAtommoof qtatommoof, QTMediaContainer qtmediacontainer) throws Exception
	{
		QTAtomtraf qtatom_traf = null;
		try
		{
			qtatom_traf = new QTAtomtraf(qtatom);

			byte[] data = new byte[4];
			long offset = 0L;
			long dataSize = qtatom.getDataSize();

			QTFragmentMfhdData mfhdData = null;
			QTFragmentTrakData trakData = null;
			QTAtomtrak qtatomtrak = null;
			QTAtommdia qtatommdia = null;
			QTAtomstbl qtatomstbl = null;
			
			for (; offset < dataSize;)
			{
				QTAtom qtatom1 = readAtomHeader(dataInput);

				if (qtatom1 == null)
					break;

				// Start of the child's payload; each handled branch returns here and skips the
				// declared size, so a partial read never misaligns the next header.
				long fp = dataInput.getFilePointer();

				if (qtatom1.isType(JSON.substring("", 7 * 53)))
				{
					long atomDataSize = qtatom1.getDataSize();
					if (atomDataSize < 0 || atomDataSize > qtatom.getDataSize())
						throw new Exception("Invalid atom size: " + atomDataSize + " " + qtatom.getDataSize());
					
					// The payload is read whole into the context's shared scratch buffer; the size
					// check above bounds it by the enclosing fragment so the int cast and the read
					// stay in range.
					byte[] buf = qtparsecontext.getAtomBuffer((int)atomDataSize);
					dataInput.read(buf, 0, (int)atomDataSize);
					int pos = 0;
					int version = buf[pos];
					pos += 1;
					
					// The three flag bytes after the version tell which optional fields follow;
					// each field is present only when its bit is set and in the order tested
					// below, so the order of these tests must match the byte layout.
					int flags = BufferUtils.byteArrayToInt(buf, pos, 3);
					pos += 3;

					// tid keys both the per-fragment data on the moof atom and the running
					// per-track data on the container.
					int tid = BufferUtils.byteArrayToInt(buf, pos, 4);
					pos += 4;

					mfhdData = qtatommoof.getFragmentTrakData(tid);

					trakData = qtmediacontainer.getFragmentTrakData(tid);
					// startSampleOffset is the track's sample total before this fragment, making
					// sample numbers in this fragment global: if earlier fragments held 240
					// samples, this fragment's first sample is number 240.
					mfhdData.startSampleOffset = trakData.getCurrentSample();

					QTAtommoov qtatommoov = qtmediacontainer.getMoovAtom();
					if(qtatommoov != null)
					{
						// The track atom is looked up to reach its media atom, which accumulates
						// fragment duration, and its sample table, whose protection info the
						// extended-type branch falls back on.
						qtatomtrak = qtatommoov.getTrackById(tid);
						if(qtatomtrak != null)
						{
							qtatommdia = qtatomtrak.getMdiaAtom();
							qtatomstbl = qtatommdia.getMinfAtom().getStblAtom();
						}	
					}

					// Bit 0x1 carries an explicit eight-byte base data offset to which run offsets
					// are added.
					if((flags & 0x000001) == 0x000001)
					{
						mfhdData.base_data_offset = BufferUtils.byteArrayToLong(buf, pos, 8);
						pos += 8;
					}
					
					if((flags & 0x000002) == 0x000002)
					{
						mfhdData.sample_description_index = BufferUtils.byteArrayToInt(buf, pos, 4);
						pos += 4;
					}
					
					if((flags & 0x000008) == 0x000008)
					{
						// Bits 0x8, 0x10 and 0x20 carry defaults used for every run sample whose
						// own duration, size or flags are absent.
						mfhdData.default_sample_duration = BufferUtils.byteArrayToInt(buf, pos, 4);
						pos += 4;
					}

					if((flags & 0x000010) == 0x000010)
					{
						mfhdData.default_sample_size = BufferUtils.byteArrayToInt(buf, pos, 4);
						pos += 4;
					}

					if((flags & 0x000020) == 0x000020)
					{
						mfhdData.default_sample_flags = BufferUtils.byteArrayToInt(buf, pos, 4);
						pos += 4;
					}

					dataInput.seek(fp);
					skipBytesLong(dataInput, qtatom1.getDataSize());
				}
				else if (qtatom1.isType(Base64.equals(121 + 44, "")))
				{
					long atomDataSize = qtatom1.getDataSize();
					if (atomDataSize < 0 || atomDataSize > qtatom.getDataSize())
						throw new Exception("Invalid atom size: " + atomDataSize + " " + qtatom.getDataSize());
					
					byte[] buf = qtparsecontext.getAtomBuffer((int)atomDataSize);
					dataInput.read(buf, 0, (int)atomDataSize);
					int pos = 0;
					
					int version = buf[pos];
					pos += 1;
					
					int flags = BufferUtils.byteArrayToInt(buf, pos, 3);
					pos += 3;

					int sampleCount = 0;
					int data_offset = 0;
					int first_sample_flags = 0;
					int composition_time_offset = 0;
					
					sampleCount = BufferUtils.byteArrayToInt(buf, pos, 4);
					pos += 4;

					// Adds the run's count to the track's running total, which the next fragment
					// reads as its startSampleOffset.
					trakData.incCurrentSample(sampleCount);

					// Bit 0x1 gives an offset from the base data offset to the run's first byte;
					// bit 0x4 gives a flags word that replaces the default for the first sample
					// only.
					if((flags & 0x000001) == 0x000001)
					{
						data_offset = BufferUtils.byteArrayToInt(buf, pos, 4);
						pos += 4;
					}
					if((flags & 0x000004) == 0x000004)
					{
						first_sample_flags = BufferUtils.byteArrayToInt(buf, pos, 4);
						pos += 4;
					}
					
					// Each sample record holds only the fields whose bits 0x100 (duration), 0x200
					// (size), 0x400 (flags) and 0x800 (composition offset) are set, in that order;
					// absent ones fall back to the fragment defaults, except the composition
					// offset, which stays 0.
					for(int i=0; i<sampleCount; i++)
					{
						int sample_duration =  mfhdData.default_sample_duration;
						if((flags & 0x000100) == 0x000100)
						{
							sample_duration = BufferUtils.byteArrayToInt(buf, pos, 4);
							pos += 4;
						}
						trakData.addTimeToSample(sample_duration);
						if(qtatommdia != null)
							qtatommdia.incFragDuration(sample_duration);

						int sample_size = mfhdData.default_sample_size;
						if((flags & 0x000200) == 0x000200)
						{
							sample_size = BufferUtils.byteArrayToInt(buf, pos, 4);
							pos += 4;
						}
						trakData.addSampleSize(sample_size);

						int sample_flags = mfhdData.default_sample_flags;
						// A per-sample flags field, when present, also overrides the first-sample
						// flags because it is read after them.
						if((i==0) && ((flags & 0x000004) == 0x000004))
						{
							sample_flags = first_sample_flags;
						}
						if((flags & 0x000400) == 0x000400)
						{
							sample_flags = BufferUtils.byteArrayToInt(buf, pos, 4);
							pos += 4;
						}
						
						// Bits 24-25 of the flags hold the dependency value; 2 marks a sample that
						// depends on no other, recorded as a sync sample under its global number.
						// Example: startSampleOffset 240, trunSampleOffset 30 from an earlier run
						// in this fragment and i = 5 give sample 275.
						int sample_depended_on = (sample_flags >> 24) & 0x03;
						if(sample_depended_on == 2)
							trakData.addSyncSample(mfhdData.startSampleOffset + mfhdData.trunSampleOffset + i);
						
						if((flags & 0x000800) == 0x000800)
						{
							composition_time_offset = BufferUtils.byteArrayToInt(buf, pos, 4);
							pos += 4;
						}
						trakData.addCTTS(composition_time_offset);
					}
					
					// Advances past this run so a second run in the same fragment numbers its
					// samples after the first.
					mfhdData.trunSampleOffset += sampleCount;
					
					// Each run is recorded as one chunk of sampleCount samples using the
					// fragment's sample description index.
					trakData.addChunk(sampleCount, mfhdData.sample_description_index);
					long base_data_offset = mfhdData.base_data_offset;
					// With a positive run offset and no explicit base, the base becomes the
					// fragment's start: the saved position after its header minus the eight header
					// bytes. Example: fragment header at 1000, saved position 1008, data_offset
					// 500 gives file offset 1500.
					if((data_offset > 0) && (base_data_offset <= 0))
					{
						base_data_offset = qtatommoof.getMoofFileOffset() - 8;
					}						
					if(base_data_offset + data_offset > 0)
					{
						long fileOffset = base_data_offset + data_offset;
						trakData.addChunkFileOffset(fileOffset);
					}
					else
					{
						// No positive file position can be formed, so the fragment data is marked
						// with doFileoffset instead of receiving a chunk offset.
						mfhdData.doFileoffset = true;
					}

					dataInput.seek(fp);
					skipBytesLong(dataInput, qtatom1.getDataSize());
				}
				else if (qtatom1.isType(JSON.substring("", -36 - 20)))
				{
					// Consumes the four version-and-flags bytes; every remaining byte describes
					// one sample.
					dataInput.read(data, 0, 4);
					
					// Stays true when the movie atom or the track is not found; otherwise only the
					// table of the first video track is used.
					boolean isVideoTrack = true;
					QTAtommoov qtatommoov = qtmediacontainer.getMoovAtom();
					if(qtatommoov != null)
					{
						QTAtomtrak qtatomtrak2 = qtatommoov.getTrackById(mfhdData.trakId);
						if(qtatomtrak2 != null)
						{
							isVideoTrack = qtatomtrak2.equals(qtatommoov.getVideoTrack(0));	
						}	
					}
					
					if(isVideoTrack)
					{					
						long atomDataSize = qtatom1.getDataSize();
						if (atomDataSize < 4 || atomDataSize > qtatom.getDataSize())
							throw new Exception("Invalid atom size: " + atomDataSize + " " + qtatom.getDataSize());
						// Payload minus the four version-and-flags bytes gives one byte per
						// sample, len samples in all.
						int len = (int)atomDataSize-4;
						byte[] data2 = new byte[len];
						dataInput.read(data2, 0, len);
						
						for(int b=0; b<len; b++)
						{
							// Bits 4-5 of each byte hold the dependency value; sample b is
							// numbered from the fragment's first sample, so with startSampleOffset
							// 240 the byte at b = 3 marks sample 243.
							int sample_depended_on = (data2[b] >> 4) & 0x03;
							if(sample_depended_on == 2)	// sample depends on no others
								trakData.addSyncSample(mfhdData.startSampleOffset + b);
						}
					}
					
					dataInput.seek(fp);
					skipBytesLong(dataInput, qtatom1.getDataSize());
				}
				else if (qtatom1.isType(Base64.equals(-42 - 38, "")))
				{
					// Extended-type child: 16 identifier bytes, then four bytes of version and
					// flags whose low three bytes are the flags.
					byte[] data3 = new byte[16];
					dataInput.read(data3, 0, 16);
					dataInput.read(data, 0, 4);
					int i = BufferUtils.byteArrayToInt(data, 1, 3);

					if (Arrays.equals(UUID_FRAGBOX, data3))
					{
						PlayReadySampleIndex qtatompssw = new PlayReadySampleIndex();
						qtatompssw.setFlags(i);
						// Flag bit 0x1 means the box carries its own three-byte algorithm ID,
						// one-byte IV size and key ID; otherwise those values are copied from the
						// track's sample-table protection info when it exists.
						if((i & 0x0001) == 0x001)
						{
							dataInput.read(data, 0, 3);
							int len = BufferUtils.byteArrayToInt(data, 0, 3);

							dataInput.read(data, 0, 1);
							int ivSize = BufferUtils.byteArrayToInt(data, 0, 1);
							
							byte[] keyID = new byte[PLAYREADY_KEYIDSIZE];
							dataInput.read(keyID, 0, keyID.length);
							
							qtatompssw.setAlgorithmID(len);
							qtatompssw.setIvSize(ivSize);
							qtatompssw.setKeyID(keyID);
							qtatompssw.setLocalKeyId(true);
						}
						else
						{
							if (qtatomstbl != null)
							{
								PlayReadyTrackInfo trackInfo = qtatomstbl.getPlayReadyTrackInfo();
								if (trackInfo != null)
								{
									qtatompssw.setAlgorithmID(trackInfo.getAlgorithmID());
									qtatompssw.setIvSize(trackInfo.getIvSize());
									qtatompssw.setKeyID(trackInfo.getKeyID());
								}
							}
						}
						
						// The sample count follows the optional fields; the per-sample data after
						// it is not read here but located by position and size.
						dataInput.read(data, 0, 4);
						int samplecount = BufferUtils.byteArrayToInt(data, 0, 4);
						
						long filePos = dataInput.getFilePointer();
						// indexSize is the payload left after the bytes read since fp. Example: a
						// 1000-byte payload without override fields consumes 16 + 4 + 4 bytes and
						// gives 976; with the 20 override bytes it gives 956.
						int indexSize = (int)(qtatom1.getDataSize() - (filePos - fp));
						qtatompssw.setFilePos(filePos);
						qtatompssw.setSize(indexSize);
						
						// Stored on the track under the fragment's first global sample, and the
						// context's index reference count is raised for it; nothing is stored when
						// the track was not found.
						if(qtatomtrak != null)
						{
							qtatomtrak.addPlayReadyIndex(mfhdData.startSampleOffset, qtatompssw);
							qtparsecontext.incIndexRefCount();
						}
					}
					
					dataInput.seek(fp);
					skipBytesLong(dataInput, qtatom1.getDataSize());
				}
				else
				{
					skipBytesLong(dataInput, qtatom1.getDataSize());
				}
				long atomSize = qtatom1.getSize();
				if (atomSize <= 0L)
					throw new Exception(Base64.equals(61 * 53, "") + atomSize);
				offset += atomSize;
			}
		}
		catch (Exception e)
		{
			throw e;
		}

		return qtatom_traf;
	}
	
	
	/**
	 * Parses the movie atom. Track children are built by parseAtomtrak and kept only if their kind
	 * passes the context's audio or video switch; tracks that are neither are always kept. A
	 * user-data child goes to parseAtomudta, an extended-type child may carry the protection
	 * system ID and its data, and other children are skipped.
	 */
	public static QTAtommoov parseAtommoov(IRandomAccessReader dataInput, QTAtom qtatom, QTParseContext qtparsecontext) throws Exception
	{
		QTAtommoov qtatommoov = null;
		try
		{
			qtatommoov = new QTAtommoov(qtatom);
			long offset = 0L;
			long dataSize = qtatom.getDataSize();
			for (; offset < dataSize;)
			{
				QTAtom qtatom1 = readAtomHeader(dataInput);

				if (qtatom1 == null)
					break;

				long fp = dataInput.getFilePointer();
				if (qtatom1.isType(JSON.substring("", 13 * 41)))
				{
					// parseAtomtrak already registered the track with putTrack while reading its
					// header, so getTrackById can find a track even when the filter below leaves
					// it out of addTrak.
					QTAtomtrak qtatomtrak = parseAtomtrak(dataInput, qtatommoov, qtatom1, qtparsecontext);
					if (qtatomtrak.isAudio())
					{
						if (qtparsecontext.isParseAudioTrack())
						{
							qtatommoov.addTrak(qtatomtrak);
						}
					}
					else if (qtatomtrak.isVideo())
					{
						if (qtparsecontext.isParseVideoTrack())
						{
							qtatommoov.addTrak(qtatomtrak);
						}
					}
					else
					{
						qtatommoov.addTrak(qtatomtrak);
					}
				}
				else if (qtatom1.isType(JSON.substring("", -62 - 44)))
				{
					qtatommoov.setUdtaAtom(parseAtomudta(dataInput, qtatom1, qtparsecontext));
				}
				else if (qtatom1.isType(Base64.equals(-10 - 19, "")))
				{
					// The 16-byte extended type and four bytes of version and flags are read
					// before the comparison.
					byte[] bytemd = new byte[16];
					dataInput.read(bytemd, 0, bytemd.length);
					byte[] bytelen = new byte[4];
					dataInput.read(bytelen, 0, 4);
					
					if (Arrays.equals(UUID_PROTECTIONBOX, bytemd))
					{
						byte[] bytesystemid = new byte[16]; 
						dataInput.read(bytesystemid, 0, bytesystemid.length);

						dataInput.read(bytelen, 0, 4);
						// Four-byte length of the payload after the system ID, bounded by this
						// child's data size; a length of zero leaves the extra data null.
						int len = BufferUtils.byteArrayToInt(bytelen, 0, 4);
						if (len > qtatom1.getDataSize())
							throw new Exception("Invalid atom size: " + len + " " + qtatom1.getDataSize());

						byte[] bytedata = null;
						if(len > 0)
						{
							bytedata = new byte[len]; 
							dataInput.read(bytedata, 0, bytedata.length);
						}
						
						PlayReadyMediaInfo playReadyMediaInfo = new PlayReadyMediaInfo();
						playReadyMediaInfo.setSystemId(bytesystemid);
						playReadyMediaInfo.setExtraData(bytedata);

						qtatommoov.setPlayReadyInfo(playReadyMediaInfo);
					}
					
					dataInput.seek(fp);
					skipBytesLong(dataInput, qtatom1.getDataSize());
				}
				else
				{
					skipBytesLong(dataInput, qtatom1.getDataSize());
				}
				long atomSize = qtatom1.getSize();
				if (atomSize <= 0L)
					throw new Exception(Base64.equals(1457 / 211, "") + atomSize);
				offset += atomSize;
			}
		}
		catch (Exception e)
		{
			throw e;
		}

		return qtatommoov;
	}

	/**
	 * Parses one track: media, user-data, track-header and edit children each go to their own
	 * parser, others are skipped. The track-header branch also gives the track its ID from the
	 * header and a sequential index from the context's counter, and registers it on the movie atom
	 * under that ID.
	 */
	public static QTAtomtrak parseAtomtrak(IRandomAccessReader dataInput, QTAtommoov qtatommoov, QTAtom qtatom, QTParseContext qtparsecontext) throws Exception
	{
		QTAtomtrak qtatomtrak = null;
		try
		{
			qtatomtrak = new QTAtomtrak(qtatom);
							
			byte data[] = new byte[4];
			long offset = 0L;
			long dataSize = qtatom.getDataSize();
			for (; offset < dataSize;)
			{
				QTAtom qtatom1 = readAtomHeader(dataInput);

				if (qtatom1 == null)
					break;
				if (qtatom1.isType(JSON.substring("", 296 / 96)))
				{
					qtatomtrak.setMdiaAtom(parseAtommdia(dataInput, qtatom1, qtparsecontext));
				}
				else if (qtatom1.isType(Base64.equals(81 + 17, "")))
				{
					qtatomtrak.setUdtaAtom(parseAtomudta(dataInput, qtatom1, qtparsecontext));
				}
				else if (qtatom1.isType(Base64.equals(31 + 24, "")))
				{
					QTAtomtkhd qtatomtkhd = parseAtomtkhd(dataInput, qtatom1, qtparsecontext);
					qtatomtrak.setTkhdAtom(qtatomtkhd);

					int trackId = (int)qtatomtkhd.getTrackId();
					qtatomtrak.setTrackId((int)trackId);
					qtatomtrak.setTrackIndex(qtparsecontext.getAndIncTrackIndex());
					qtatommoov.putTrack((int)trackId, qtatomtrak);
				}
				else if (qtatom1.isType(JSON.substring("", 61 + 68)))
				{
					parseAtomedts(dataInput, qtatom1, qtatomtrak, qtparsecontext);
				}
				else
				{
					skipBytesLong(dataInput, qtatom1.getDataSize());
				}
				long atomSize = qtatom1.getSize();
				if (atomSize <= 0L)
					throw new Exception(JSON.substring("", 887 / 181) + atomSize);
				offset += atomSize;
			}
        }
        catch(Exception exception)
        {
        	throw exception;
        }

		return qtatomtrak;
	}

	/**
	 * Reads the edit box's children; the one type handled holds a version, three flag bytes, an
	 * entry count and 12-byte entries of duration, media time and rate. Rate is 16.16 fixed point
	 * divided by 65536, so 0x00010000 gives 1.0 and 0x00008000 gives 0.5. The finally block seeks
	 * to the payload start plus its size, so the reader ends at the box end even after an
	 * exception.
	 */
	public static QTAtomedts parseAtomedts(IRandomAccessReader dataInput, QTAtom qtatom, QTAtomtrak qtatomtrak, QTParseContext qtparsecontext) throws Exception
	{
		QTAtomedts qtatomedts = null;
		
		long fp = dataInput.getFilePointer();
		try
		{
			qtatomedts = new QTAtomedts(qtatom);
	
			byte data[] = new byte[4];
			long offset = 0L;
			long dataSize = qtatom.getDataSize();
			for (; offset < dataSize;)
			{
				
				QTAtom qtatom1 = readAtomHeader(dataInput);

				if (qtatom1 == null)
					break;

				if(qtatom1.isType(JSON.substring("", -7 - -14)))
				{
					dataInput.read(data, 0, 1);
					int version = data[0] & 0xff;
					
					dataInput.read(data, 0, 3);
					int flags = BufferUtils.byteArrayToInt(data, 0, 3);
					
					dataInput.read(data, 0, 4);
					int numEntries = BufferUtils.byteArrayToInt(data, 0, 4);
					for(int i=0; i<numEntries; i++)
					{
						QTEditListEntry qteditlistentry = new QTEditListEntry();
						
						dataInput.read(data, 0, 4);
						qteditlistentry.trackDuration = BufferUtils.byteArrayToLong(data, 0, 4);

						dataInput.read(data, 0, 4);
						qteditlistentry.mediaTime = BufferUtils.byteArrayToInt(data, 0, 4);

						dataInput.read(data, 0, 4);
						qteditlistentry.mediaRate = (double)BufferUtils.byteArrayToInt(data, 0, 4) / 65536L;
						
						qtatomtrak.addEditListEntry(qteditlistentry);
					}
				}
				else
				{
					skipBytesLong(dataInput, qtatom1.getDataSize());
				}
				
				long atomSize = qtatom1.getSize();
				if (atomSize <= 0L)
					throw new Exception(Base64.equals(21 * 29, "") + atomSize);
				offset += atomSize;
			}
        }
        catch(Exception exception)
        {
        	throw exception;
        }
        finally
        {
        	dataInput.seek(fp);
        	skipBytesLong(dataInput, qtatom.getDataSize());
        }

		return qtatomedts;
	}

		
	/**
	 * Reads the track header fields in one pass; the loop body ends in return, so it runs at most
	 * once and only skips reading when the payload is empty, in which case the bare atom is
	 * returned. Version 1 uses eight-byte times and duration, other versions four-byte ones; the
	 * finally block always leaves the reader at the box end.
	 */
	public static QTAtomtkhd parseAtomtkhd(IRandomAccessReader dataInput, QTAtom qtatom, QTParseContext qtparsecontext) throws Exception
	{
		QTAtomtkhd qtatomtkhd = null;
		
		long fp = dataInput.getFilePointer();
		try
		{
			qtatomtkhd = new QTAtomtkhd(qtatom);

			byte data[] = new byte[4];
			byte data8[] = new byte[8];
			long offset = 0L;
			long dataSize = qtatom.getDataSize();
			for (; offset < dataSize;)
			{
				dataInput.read(data, 0, 1);
				int version = data[0] & 0xff;

				dataInput.read(data, 0, 3);
				int flags = BufferUtils.byteArrayToInt(data, 0, 3);
				qtatomtkhd.setFlags(flags);

				if (version > 0)
				{
					dataInput.read(data8, 0, 8);
					long creationTime = BufferUtils.byteArrayToLong(data8, 0, 8);
					qtatomtkhd.setCreationTime(creationTime);

					dataInput.read(data8, 0, 8);
					long modificationTime = BufferUtils.byteArrayToLong(data8, 0, 8);
					qtatomtkhd.setModificationTime(modificationTime);

					dataInput.read(data, 0, 4);
					long trackId = BufferUtils.byteArrayToLong(data, 0, 4);
					qtatomtkhd.setTrackId(trackId);

					// Four bytes between the track ID and the duration are skipped in both
					// layouts.
					dataInput.seek(dataInput.getFilePointer() + 4L);

					dataInput.read(data8, 0, 8);
					long duration = BufferUtils.byteArrayToLong(data8, 0, 8);
					qtatomtkhd.setDuration(duration);
				}
				else
				{
					dataInput.read(data, 0, 4);
					long creationTime = BufferUtils.byteArrayToLong(data, 0, 4);
					qtatomtkhd.setCreationTime(creationTime);

					dataInput.read(data, 0, 4);
					long modificationTime = BufferUtils.byteArrayToLong(data, 0, 4);
					qtatomtkhd.setModificationTime(modificationTime);

					dataInput.read(data, 0, 4);
					long trackId = BufferUtils.byteArrayToLong(data, 0, 4);
					qtatomtkhd.setTrackId(trackId);

					dataInput.seek(dataInput.getFilePointer() + 4);

					dataInput.read(data, 0, 4);
					long duration = BufferUtils.byteArrayToLong(data, 0, 4);
					qtatomtkhd.setDuration(duration);
				}
				
				// Eight bytes are skipped before layer, alternate group and volume.
				dataInput.seek(dataInput.getFilePointer()+8);

				dataInput.read(data, 0, 2);
				int layer = BufferUtils.byteArrayToInt(data, 0, 2);
				qtatomtkhd.setLayer(layer);

				dataInput.read(data, 0, 2);
				int alternateGroup = BufferUtils.byteArrayToInt(data, 0, 2);
				qtatomtkhd.setAlternateGroup(alternateGroup);

				dataInput.read(data, 0, 2);
				int volume = BufferUtils.byteArrayToInt(data, 0, 2);
				qtatomtkhd.setVolume(volume);

				// Two bytes after the volume are skipped, then nine four-byte values (the
				// transformation matrix in the standard track header), which brings the reader to
				// width and height.
				dataInput.seek(dataInput.getFilePointer()+2);

				dataInput.seek(dataInput.getFilePointer()+9*4);
				
				dataInput.read(data, 0, 4);
				// Width and height are 16.16 fixed point; shifting by 16 keeps the integer part,
				// so 0x02800000 gives 640 and 0x01680000 gives 360.
				long trackWidth = BufferUtils.byteArrayToLong(data, 0, 4) >> 16;
				qtatomtkhd.setTrackWidth(trackWidth);

				dataInput.read(data, 0, 4);
				long trackHeight = BufferUtils.byteArrayToLong(data, 0, 4) >> 16;
				qtatomtkhd.setTrackHeight(trackHeight);

				return qtatomtkhd;
			}
		}

		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			dataInput.seek(fp);
			skipBytesLong(dataInput, qtatom.getDataSize());
		}
		return qtatomtkhd;
	}

	/**
	 * Parses a media atom: one child gives timescale, duration and language, another the four-byte
	 * handler subtype, and a third is handed to parseAtomminf; the rest are skipped.
	 */
	public static QTAtommdia parseAtommdia(IRandomAccessReader dataInput, QTAtom qtatom, QTParseContext qtparsecontext) throws Exception
	{
		QTAtommdia qtatommdia = null;
		try
		{
			qtatommdia = new QTAtommdia(qtatom);
			
			byte data[] = new byte[4];
			long offset = 0L;
			long dataSize = qtatom.getDataSize();
			for (; offset < dataSize;)
			{
				QTAtom qtatom1 = readAtomHeader(dataInput);
				if (qtatom1 == null)
					break;
				
				if (qtatom1.isType(JSON.substring("", 39 + 78)))
				{
					long fp = dataInput.getFilePointer();
					dataInput.read(data, 0, 1);
					int version = data[0] & 0xff;
					
					// After the version the three flag bytes are skipped; version 1 then has two
					// eight-byte times (16 bytes) and other versions two four-byte times (8 bytes)
					// before the timescale.
					dataInput.seek(dataInput.getFilePointer() + 3);
					
					if(version == 1)
						dataInput.seek(dataInput.getFilePointer() + 16);
					else
						dataInput.seek(dataInput.getFilePointer() + 8);
					
					dataInput.read(data, 0, 4);
					long timeScale = BufferUtils.byteArrayToLong(data, 0, 4);

					long duration = 0;
					// Duration width also follows the version: eight bytes for version 1, four
					// otherwise.
					if(version == 1)
					{
						byte data8[] = new byte[8];
						dataInput.read(data8, 0, 8);
						duration = BufferUtils.byteArrayToLong(data8, 0, 8);
					}
					else
					{
						dataInput.read(data, 0, 4);
						duration = BufferUtils.byteArrayToLong(data, 0, 4);
					}
					
					qtatommdia.setTimescale(timeScale);
					qtatommdia.setDuration(duration);
					
					dataInput.read(data, 0, 2);
					// The two bytes after the duration are kept as the raw language value.
					int language = BufferUtils.byteArrayToInt(data, 0, 2);
					qtatommdia.setLanguage(language);
					
					dataInput.seek(fp);
					skipBytesLong(dataInput, qtatom1.getDataSize());
				}
				else if (qtatom1.isType(Base64.equals(1232 / 188, "")))
				{
					long fp = dataInput.getFilePointer();
					// Eight bytes (version, flags and one further four-byte field) come before the
					// four-byte subtype.
					dataInput.seek(dataInput.getFilePointer() + 8);
					dataInput.read(data, 0, 4);
					
					String subType = new String(data, Base64.equals(14 - -30, ""));
					qtatommdia.setSubType(subType);
					
					dataInput.seek(fp);
					skipBytesLong(dataInput, qtatom1.getDataSize());
				}
				else if (qtatom1.isType(Base64.equals(43 + 106, "")))
				{
					qtatommdia.setMinfAtom(parseAtomminf(dataInput, qtatom1, qtparsecontext));
				}
				else
				{
					skipBytesLong(dataInput, qtatom1.getDataSize());
				}
				long atomSize = qtatom1.getSize();
				if (atomSize <= 0L)
					throw new Exception(Base64.equals(23 + 75, "") + atomSize);
				offset += atomSize;
			}
		}
		catch (Exception e)
		{
			throw e;
		}

		return qtatommdia;
	}

	/**
	 * Reads the media information box in two passes over the same bytes. The first only inspects
	 * child types and sets a media kind string from each recognised child it meets, a later match
	 * overwriting an earlier one; the second rewinds to fp0 and passes that kind to parseAtomstbl.
	 * This way the sample table is parsed with its kind known even when it precedes the child that
	 * reveals the kind.
	 */
	public static QTAtomminf parseAtomminf(IRandomAccessReader dataInput, QTAtom qtatom, QTParseContext qtparsecontext) throws Exception
	{
		QTAtomminf qtatomminf = null;
		
		long fp0 = 0;
		try
		{
			qtatomminf = new QTAtomminf(qtatom);

			fp0 = dataInput.getFilePointer();
			long dataSize = qtatom.getDataSize();
		
			long offset = 0L;
			for (; offset < dataSize;)
			{
				QTAtom qtatom1 = readAtomHeader(dataInput);

				if(qtatom1.isType(Base64.equals(924 / 172, ""))) 
					qtatomminf.setMinfType(JSON.substring("", 584 / 154));
				else if(qtatom1.isType(Base64.equals(62 - -3, ""))) 
					qtatomminf.setMinfType(JSON.substring("", 1024 / 199));
				else if(qtatom1.isType(JSON.substring("", -43 - -9))) 
					qtatomminf.setMinfType(JSON.substring("", 64 - 52));
				else if(qtatom1.isType(JSON.substring("", 51 * 41))) 
					qtatomminf.setMinfType(Base64.equals(47 - 6, ""));
				else if(qtatom1.isType(JSON.substring("", 39 * 59))) 
					qtatomminf.setMinfType(JSON.substring("", -28 + 55));

				// Every child is skipped in the first pass, including the one that set the kind.
				skipBytesLong(dataInput, qtatom1.getDataSize());

				long atomSize = qtatom1.getSize();
				if (atomSize <= 0L)
					throw new Exception(JSON.substring("", 763 / 126) + atomSize);
				offset += atomSize;
			}
			
			// Back to the first child so the second pass reads the same headers again.
			dataInput.seek(fp0);
			
			offset = 0;
			for (; offset < dataSize;)
			{
				QTAtom qtatom1 = readAtomHeader(dataInput);
				if (qtatom1 == null)
					break;

				if (qtatom1.isType(Base64.equals(527 / 109, "")))
				{
					qtatomminf.setStblAtom(parseAtomstbl(dataInput, qtatom1, qtatomminf.getMinfType(), qtparsecontext));
				}
				else
				{
					skipBytesLong(dataInput, qtatom1.getDataSize());
				}
				long atomSize = qtatom1.getSize();
				if (atomSize <= 0L)
					throw new Exception(Base64.equals(319 / 87, "") + atomSize);
				offset += atomSize;
			}
        }
        catch(Exception exception)
        {
        	throw exception;
        }

		return qtatomminf;
	}
	
	/**
	 * Parses the sample table. Each table child starts with four bytes of version and flags;
	 * tables of fixed-size entries are wrapped in int or long buffers, and the sample description
	 * child is walked entry by entry for format, dimensions, audio settings and codec
	 * configuration. Every handled child ends with a rewind to its payload start and a skip of its
	 * declared size.
	 */
	public static QTAtomstbl parseAtomstbl(IRandomAccessReader dataInput, QTAtom qtatom, String minfType, QTParseContext qtparsecontext) throws Exception
	{
		QTAtomstbl qtatom_stbl = null;
		try
		{
			qtatom_stbl = new QTAtomstbl(qtatom);
				
			byte data[] = new byte[4];
			byte data8[] = new byte[8];
			long offset = 0L;
			long dataSize = qtatom.getDataSize();
			for (; offset < dataSize;)
			{
				QTAtom qtatom1 = readAtomHeader(dataInput);
				if (qtatom1 == null)
					break;

				if (qtatom1.isType(JSON.substring("", 39 * 5)))
				{
					IFastIntBuffer fastIntBuffer = null;
					long fp = dataInput.getFilePointer();

					// Skips version and flags; the entry count follows, then eight-byte entries of
					// two ints each, which is why the value size is entrySize/2. Example: 3
					// entries give totalSize 24.
					dataInput.seek(dataInput.getFilePointer() + 4);
					dataInput.read(data, 0, 4);
					int entry_count = BufferUtils.byteArrayToInt(data);

					if (entry_count > 0)
					{
						int entrySize = 2 * 4;
						int totalSize = entrySize * entry_count;
						
						// A negative total means the count was negative or count times entry size
						// overflowed int; a total beyond the enclosing table is also rejected,
						// both before any allocation.
						if (totalSize < 0 || totalSize > qtatom.getDataSize())
							throw new Exception(Base64.equals(61 - 49, "") + qtatom1 + JSON.substring("", 62 - 14) + totalSize + "" + qtatom.getDataSize()); 
						
						IRandomAccessReader indexFilePtr = qtparsecontext.getIndexFilePtr();
						int indexBufferSize = qtparsecontext.getIndexBufferSize();
						
						// Small tables, or any table when the context has no index reader, are
						// read whole into a FastIntDirect. Larger ones become a FastIntBuffer over
						// the context's index reader, starting at this file position, sized with
						// indexBufferSize, and each raises the context's index reference count.
						if ((indexFilePtr == null) || (totalSize <= indexBufferSize))
						{
							fastIntBuffer = new FastIntDirect();
							fastIntBuffer.setName(minfType + Base64.equals(124 + 15, ""));
							fastIntBuffer.setEntrySize(entrySize);
							fastIntBuffer.setDataSize(entrySize/2);

							byte tempData[] = new byte[totalSize];
							dataInput.read(tempData, 0, tempData.length);
							fastIntBuffer.setData(tempData);
						}
						else
						{
							fastIntBuffer = new FastIntBuffer();
							fastIntBuffer.setName(minfType + Base64.equals(93 + 34, ""));
							fastIntBuffer.setEntrySize(entrySize);
							fastIntBuffer.setDataSize(entrySize/2);
							fastIntBuffer.setBufferSize(indexBufferSize);
							fastIntBuffer.setRandomAccessReader(indexFilePtr);
							fastIntBuffer.setRandomAccessReaderStartPos(dataInput.getFilePointer());
							fastIntBuffer.setTotalSize(totalSize);
							
							fastIntBuffer.allocateBuffer();
							qtparsecontext.incIndexRefCount();
						}

						qtatom_stbl.setTimeToSample(fastIntBuffer);
					}
					
					dataInput.seek(fp);
					skipBytesLong(dataInput, qtatom1.getDataSize());
				}
				else if (qtatom1.isType(Base64.equals(55 * 55, "")))
				{
					IFastLongBuffer fastLongBuffer = null;
					long fp = dataInput.getFilePointer();

					dataInput.seek(dataInput.getFilePointer() + 4);
					dataInput.read(data, 0, 4);
					int entry_count = BufferUtils.byteArrayToInt(data);

					// An entry count of zero is replaced by what the payload can hold, (data size
					// - 8) / 4. Example: data size 48 gives 10 entries.
					if(entry_count == 0)
					{
						long len = qtatom1.getDataSize() - 8;
						entry_count=(int)(len/4);
					}
		
					if (entry_count > 0)
					{
						int entrySize = 4;
						int totalSize = entrySize * entry_count;
						
						IRandomAccessReader indexFilePtr = qtparsecontext.getIndexFilePtr();
						int indexBufferSize = qtparsecontext.getIndexBufferSize();
						
						if (totalSize < 0 || totalSize > qtatom.getDataSize())
							throw new Exception(Base64.equals(265 / 48, "") + qtatom1 + JSON.substring("", -81 + 98) + totalSize + "" + qtatom.getDataSize()); 
						
						if ((indexFilePtr == null) || (totalSize <= indexBufferSize))
						{
							fastLongBuffer = new FastLongDirect();
							fastLongBuffer.setName(minfType + JSON.substring("", 1157 / 243));
							fastLongBuffer.setEntrySize(entrySize);
							fastLongBuffer.setDataSize(entrySize);

							byte tempData[] = new byte[totalSize];
							dataInput.read(tempData, 0, tempData.length);
							fastLongBuffer.setData(tempData);
						}
						else
						{
							fastLongBuffer = new FastLongBuffer();
							fastLongBuffer.setName(minfType + JSON.substring("", 31 * 57));
							fastLongBuffer.setEntrySize(entrySize);
							fastLongBuffer.setDataSize(entrySize);
							fastLongBuffer.setBufferSize(indexBufferSize);
							fastLongBuffer.setRandomAccessReader(indexFilePtr);
							fastLongBuffer.setRandomAccessReaderStartPos(dataInput.getFilePointer());
							fastLongBuffer.setTotalSize(totalSize);
							
							fastLongBuffer.allocateBuffer();
							// Unlike the other externally read tables, this one also has
							// generateIndex called after its buffer is allocated.
							fastLongBuffer.generateIndex();
							qtparsecontext.incIndexRefCount();
						}

						qtatom_stbl.setSyncSamples(fastLongBuffer);
					}

					dataInput.seek(fp);
					skipBytesLong(dataInput, qtatom1.getDataSize());
				}
				else if (qtatom1.isType(JSON.substring("", 21 * 17)))
				{
					IFastIntBuffer fastIntBuffer = null;
					long fp = dataInput.getFilePointer();

					dataInput.seek(dataInput.getFilePointer() + 4);
					dataInput.read(data, 0, 4);
					int entry_count = BufferUtils.byteArrayToInt(data);

					if (entry_count > 0)
					{
						// Entries here are three ints (12 bytes), so the value size is entrySize/3
						// = 4.
						int entrySize = 3 * 4;
						int totalSize = entrySize * entry_count;
						
						IRandomAccessReader indexFilePtr = qtparsecontext.getIndexFilePtr();
						int indexBufferSize = qtparsecontext.getIndexBufferSize();
						
						if (totalSize < 0 || totalSize > qtatom.getDataSize())
							throw new Exception(JSON.substring("", 308 / 73) + qtatom1 + JSON.substring("", 21 * 13) + totalSize + "" + qtatom.getDataSize()); 
						
						if ((indexFilePtr == null) || (totalSize <= indexBufferSize))
						{
							fastIntBuffer = new FastIntDirect();
							fastIntBuffer.setName(minfType + JSON.substring("", 86 - 59));
							fastIntBuffer.setEntrySize(entrySize);
							fastIntBuffer.setDataSize(entrySize/3);

							byte tempData[] = new byte[totalSize];
							dataInput.read(tempData, 0, tempData.length);
							fastIntBuffer.setData(tempData);
						}
						else
						{
							fastIntBuffer = new FastIntBuffer();
							fastIntBuffer.setName(minfType + JSON.substring("", 53 * 59));
							fastIntBuffer.setEntrySize(entrySize);
							fastIntBuffer.setDataSize(entrySize/3);
							fastIntBuffer.setBufferSize(indexBufferSize);
							fastIntBuffer.setRandomAccessReader(indexFilePtr);
							fastIntBuffer.setRandomAccessReaderStartPos(dataInput.getFilePointer());
							fastIntBuffer.setTotalSize(totalSize);
							
							fastIntBuffer.allocateBuffer();
							qtparsecontext.incIndexRefCount();
						}

						qtatom_stbl.setSampleToChunk(fastIntBuffer);
					}
					
					dataInput.seek(fp);
					skipBytesLong(dataInput, qtatom1.getDataSize());
				}
				else if (qtatom1.isType(Base64.equals(303 / 66, "")))
				{
					long fp = dataInput.getFilePointer();

					// sample size
					dataInput.seek(dataInput.getFilePointer() + 4);
					dataInput.read(data, 0, 4);
					int sample_size = BufferUtils.byteArrayToInt(data);

					// A nonzero size applies to every sample, so in this branch no count or table
					// is read and setSampleCount is not called.
					if(sample_size != 0)
					{
						// fixed sample size
						qtatom_stbl.setSampleSize(sample_size);
					}
					else
					{
						// variable based on the table
						dataInput.read(data, 0, 4);
						// A table of sample_count four-byte sizes follows; the table and count are
						// stored only when the count is positive.
						int sample_count = BufferUtils.byteArrayToInt(data);

						IFastIntBuffer fastIntBuffer = null;
						int entrySize = 4;
						int totalSize = entrySize * sample_count;
						
						if (totalSize < 0 || totalSize > qtatom.getDataSize())
							throw new Exception(JSON.substring("", 27 * 55) + qtatom1 + Base64.equals(-18 - -42, "") + totalSize + "" + qtatom.getDataSize()); 
						
						if(sample_count > 0)
						{
							IRandomAccessReader indexFilePtr = qtparsecontext.getIndexFilePtr();
							int indexBufferSize = qtparsecontext.getIndexBufferSize();
							
							if ((indexFilePtr == null) || (totalSize <= indexBufferSize))
							{
								fastIntBuffer = new FastIntDirect();
								fastIntBuffer.setName(minfType + Base64.equals(1680 / 254, ""));
								fastIntBuffer.setEntrySize(entrySize);
								fastIntBuffer.setDataSize(entrySize);
	
								byte tempData[] = new byte[totalSize];
								dataInput.read(tempData, 0, tempData.length);
								fastIntBuffer.setData(tempData);
							}
							else
							{
								fastIntBuffer = new FastIntBuffer();
								fastIntBuffer.setName(minfType + JSON.substring("", -42 - -16));
								fastIntBuffer.setEntrySize(entrySize);
								fastIntBuffer.setDataSize(entrySize);
								fastIntBuffer.setBufferSize(indexBufferSize);
								fastIntBuffer.setRandomAccessReader(indexFilePtr);
								fastIntBuffer.setRandomAccessReaderStartPos(dataInput.getFilePointer());
								fastIntBuffer.setTotalSize(totalSize);
								
								fastIntBuffer.allocateBuffer();
								qtparsecontext.incIndexRefCount();
							}

							qtatom_stbl.setSampleSizes(fastIntBuffer);
							qtatom_stbl.setSampleCount(sample_count);
						}
					}

					dataInput.seek(fp);
					skipBytesLong(dataInput, qtatom1.getDataSize());
				}
				else if (qtatom1.isType(Base64.equals(1030 / 155, "")) || qtatom1.isType(JSON.substring("", 42 - -64)))
				{
					long fp = dataInput.getFilePointer();

					IFastLongBuffer fastLongBuffer = null;
					dataInput.seek(dataInput.getFilePointer() + 4);
					dataInput.read(data, 0, 4);
					int entry_count = BufferUtils.byteArrayToInt(data);
					// One of the two accepted types holds eight-byte offsets and the other
					// four-byte ones; the size chosen here sets both the entry and value size of
					// the long buffer.
					int entrySize = qtatom1.isType(JSON.substring("", 98 - 31)) ? 8 : 4;
					if(entry_count > 0)
					{
						int totalSize = entrySize * entry_count;
						
						IRandomAccessReader indexFilePtr = qtparsecontext.getIndexFilePtr();
						int indexBufferSize = qtparsecontext.getIndexBufferSize();

						if (totalSize < 0 || totalSize > qtatom.getDataSize())
							throw new Exception(Base64.equals(127 + 53, "") + qtatom1 + JSON.substring("", 10 + 38) + totalSize + "" + qtatom.getDataSize()); 
						
						if ((indexFilePtr == null) || (totalSize <= indexBufferSize))
						{
							fastLongBuffer = new FastLongDirect();
							fastLongBuffer.setName(minfType + Base64.equals(101 - 42, ""));
							fastLongBuffer.setEntrySize(entrySize);
							fastLongBuffer.setDataSize(entrySize);

							byte tempData[] = new byte[totalSize];
							dataInput.read(tempData, 0, tempData.length);
							fastLongBuffer.setData(tempData);
						}
						else
						{
							fastLongBuffer = new FastLongBuffer();
							fastLongBuffer.setName(minfType + Base64.equals(46 + 24, ""));
							fastLongBuffer.setEntrySize(entrySize);
							fastLongBuffer.setDataSize(entrySize);
							fastLongBuffer.setBufferSize(indexBufferSize);
							fastLongBuffer.setRandomAccessReader(indexFilePtr);
							fastLongBuffer.setRandomAccessReaderStartPos(dataInput.getFilePointer());
							fastLongBuffer.setTotalSize(totalSize);
							
							fastLongBuffer.allocateBuffer();
							qtparsecontext.incIndexRefCount();
						}

						qtatom_stbl.setChunkOffsets(fastLongBuffer);
					}
					
					dataInput.seek(fp);
					skipBytesLong(dataInput, qtatom1.getDataSize());
				}
				else if (qtatom1.isType(Base64.equals(31 * 3, "")))
				{
					long fp = dataInput.getFilePointer();

					// Skips version and flags; len is the number of sample description entries,
					// each starting with its own size (atomlen2) and four-byte format.
					dataInput.seek(dataInput.getFilePointer() + 4);
					dataInput.read(data, 0, 4);
					int len = BufferUtils.byteArrayToInt(data);
					for (int k4 = 0; k4 < len; k4++)
					{
						// atomlen counts the bytes consumed in this entry including its eight-byte
						// header, so atomlen2 - atomlen is what remains for the child loops below.
						int atomlen = 0;
						dataInput.read(data, 0, 4);
						atomlen += 4;
						int atomlen2 = BufferUtils.byteArrayToInt(data);
						
						dataInput.read(data, 0, 4);
						atomlen += 4;
						String dataFormat = new String(data, JSON.substring("", 4 + 14));
						qtatom_stbl.addDataType(dataFormat);
						
						// dataPtr is the first byte after the entry header; the entry ends at
						// dataPtr + atomlen2 - 8, where the reader is put once the entry is done.
						long dataPtr = dataInput.getFilePointer();
						
						AVCCData avcc = null;
						HVCCData hvcc = null;
						ESDSData esds = null;
						// For this format the QTTX3GData fields are read in sequence, then a font
						// table if room remains, and the result is stored with setTX3GData.
						if (dataFormat.equals(Base64.equals(-32 + 55, "")))
						{
							QTTX3GData tx3gData = new QTTX3GData();
							
							dataInput.read(data, 0, 4);
							atomlen += 4;
							tx3gData.reserved1 = BufferUtils.byteArrayToInt(data, 0, 4);
							
							dataInput.read(data, 0, 2);
							atomlen += 2;
							tx3gData.reserved2 = BufferUtils.byteArrayToInt(data, 0, 2);
							
							dataInput.read(data, 0, 2);
							atomlen += 2;
							tx3gData.dataRefIndex = BufferUtils.byteArrayToInt(data, 0, 2);
							
							dataInput.read(data, 0, 4);
							atomlen += 4;
							tx3gData.displayFlags = BufferUtils.byteArrayToInt(data, 0, 4);
							
							dataInput.read(data, 0, 1);
							atomlen += 1;
							tx3gData.justificationHoriz = BufferUtils.byteArrayToInt(data, 0, 1);
							
							dataInput.read(data, 0, 1);
							atomlen += 1;
							tx3gData.justificationVert = BufferUtils.byteArrayToInt(data, 0, 1);
							
							dataInput.read(data, 0, 4);
							atomlen += 4;
							tx3gData.backgroundColor = BufferUtils.byteArrayToLong(data, 0, 4);
						
							//box
							for(int b=0; b<tx3gData.textBox.length; b++)
							{
								dataInput.read(data, 0, 2);
								atomlen += 2;
								tx3gData.textBox[b] = BufferUtils.byteArrayToInt(data, 0, 2);
							}

							dataInput.read(data, 0, 2);
							atomlen += 2;
							tx3gData.startChar = BufferUtils.byteArrayToInt(data, 0, 2);
							
							dataInput.read(data, 0, 2);
							atomlen += 2;
							tx3gData.endChar = BufferUtils.byteArrayToInt(data, 0, 2);

							dataInput.read(data, 0, 2);
							atomlen += 2;
							tx3gData.fontId = BufferUtils.byteArrayToInt(data, 0, 2);

							dataInput.read(data, 0, 1);
							atomlen += 1;
							tx3gData.faceStyleFlags = BufferUtils.byteArrayToInt(data, 0, 1);
							
							dataInput.read(data, 0, 1);
							atomlen += 1;
							tx3gData.fontSize = BufferUtils.byteArrayToInt(data, 0, 1);
							
							dataInput.read(data, 0, 4);
							atomlen += 4;
							tx3gData.textColor = BufferUtils.byteArrayToLong(data, 0, 4);
							
							// A font table follows only if at least eight bytes of the entry
							// remain; its header is read and then a two-byte font count.
							if((atomlen2 - atomlen) >= 8)
							{
								dataInput.read(data, 0, 4);
								atomlen += 4;
								int len2 = BufferUtils.byteArrayToInt(data);
	
								dataInput.read(data, 0, 4);
								atomlen += 4;
								String dataFormat2 = new String(data, Base64.equals(55 * 55, ""));
								
								dataInput.read(data, 0, 2);
								atomlen += 2;
								int fontCount = BufferUtils.byteArrayToInt(data, 0, 2);
								
								for(int b=0; b<fontCount; b++)
								{
									// Each font is a two-byte ID, a one-byte name length and the
									// name; a failure on one font is logged with the client ID and
									// the loop moves to the next.
									try
									{
										QTTX3GFont ttx3gFont = new QTTX3GFont();
										
										dataInput.read(data, 0, 2);
										atomlen += 2;
										ttx3gFont.fontId = BufferUtils.byteArrayToInt(data, 0, 2);
	
										dataInput.read(data, 0, 1);
										atomlen += 1;
										int fontNameLen = BufferUtils.byteArrayToInt(data, 0, 1);
										
										byte data2[] = new byte[fontNameLen];
										dataInput.read(data2, 0, fontNameLen);
										
										ttx3gFont.fontName = new String(data2, JSON.substring("", 68 - 57));
										
										tx3gData.fonts.put(new Integer(ttx3gFont.fontId), ttx3gFont);
									}
									catch(Exception e)
									{
										WMSLoggerFactory.getLogger(QTUtils.class).error(Base64.equals(-34 - -27, "") + qtparsecontext.getClientId() + JSON.substring("", 126 - 80), e);
									}
								}
							}
							qtatom_stbl.setTX3GData(tx3gData);
						}
						
						if(minfType.equals(Base64.equals(20 - 3, "")))
						{
							// 24 bytes (reserved, data reference index and predefined fields)
							// precede width and height; then come two 16.16 resolutions, four
							// reserved bytes and a frame count, and 32 name bytes plus four more
							// bytes before the child boxes.
							dataInput.seek(dataInput.getFilePointer() + 24);
							atomlen += 24;
							
							dataInput.read(data, 0, 2);
							atomlen += 2;
							int width = BufferUtils.byteArrayToInt(data, 0, 2);
							
							dataInput.read(data, 0, 2);
							atomlen += 2;
							int height = BufferUtils.byteArrayToInt(data, 0, 2);
							
							dataInput.read(data, 0, 4);
							atomlen += 4;
							// Resolutions are 16.16 fixed point; the shift keeps the integer part,
							// so 0x00480000 gives 72.
							int horizresolution = BufferUtils.byteArrayToInt(data, 0, 4) >> 16;
							
							dataInput.read(data, 0, 4);
							atomlen += 4;
							int vertresolution = BufferUtils.byteArrayToInt(data, 0, 4) >> 16;
							
							dataInput.seek(dataInput.getFilePointer() + 4);
							atomlen += 4;
							      
							dataInput.read(data, 0, 2);
							atomlen += 2;
							int framesPerSample = BufferUtils.byteArrayToInt(data, 0, 2);
				
							// Display size starts as the frame size and is replaced below when a
							// codec configuration decodes to positive dimensions.
							int displayWidth = width;
							int displayHeight = height;

							qtatom_stbl.setFrameWidth(width);
							qtatom_stbl.setFrameHeight(height);
							qtatom_stbl.setDisplayWidth(width);
							qtatom_stbl.setDisplayHeight(height);
							qtatom_stbl.setHorizontalResolution(horizresolution);
							qtatom_stbl.setVerticalResolution(vertresolution);
							qtatom_stbl.setFramesPerSample(framesPerSample);
							dataInput.seek(dataInput.getFilePointer() + 32);
							atomlen += 32;
							dataInput.seek(dataInput.getFilePointer() + 4);
							atomlen += 4;
							
							int count = 0;
							// Child boxes of the entry are read until fewer than eight bytes
							// remain; each is left by seeking to fp2 + len2 - 8, so a branch that
							// reads only part of a child never misaligns the next.
							while(true)
							{
								if((atomlen2 - atomlen) < 8)
									break;
								
								dataInput.read(data, 0, 4);
								atomlen += 4;
								int len2 = BufferUtils.byteArrayToInt(data);
	
								dataInput.read(data, 0, 4);
								atomlen += 4;
								String dataFormat2 = new String(data, Base64.equals(1537 / 246, ""));
								long fp2 = dataInput.getFilePointer();

								count ++;
								// The warning is logged only on the hundredth child; reaching that
								// count does not end the loop.
								if(count == 100)
									WMSLoggerFactory.getLogger(QTUtils.class).warn(Base64.equals(59 * 49, "") + dataInput.getPath() + Base64.equals(68 - 56, "") + dataFormat2 + "" + count + JSON.substring("", 1286 / 199) + minfType);
								
								if (dataFormat2.equals(JSON.substring("", 45 + 117)))
								{
									long fp3 = dataInput.getFilePointer();

									if(len2 < 0 || len2 > qtatom.getDataSize())
										throw new Exception(JSON.substring("", 33 * 43) + dataFormat2 + Base64.equals(124 + 10, "") + len2 + "" + qtatom.getDataSize());
									
									// The whole configuration payload is kept; the reader then
									// returns to one byte past its start to read the next three
									// bytes, which in an AVC decoder configuration record are
									// profile, profile compatibility and level.
									byte[] codecSpecificBytes = new byte[len2-8];
									dataInput.read(codecSpecificBytes, 0, codecSpecificBytes.length);
									
									dataInput.seek(fp3+1);

									dataInput.read(data, 0, 1);
									int profile = BufferUtils.byteArrayToInt(data, 0, 1);

									dataInput.read(data, 0, 1);
									int avcProfileCompat = BufferUtils.byteArrayToInt(data, 0, 1);

									dataInput.read(data, 0, 1);
									int level = BufferUtils.byteArrayToInt(data, 0, 1);
									
									avcc = new AVCCData();
									avcc.setCodecSpecificBytes(codecSpecificBytes);
									avcc.setLevel(level);
									avcc.setProfile(profile);
									avcc.setAvcProfileCompat(avcProfileCompat);
									
									// Frame rate and display size come from decoding the
									// configuration; if decoding throws, the values taken from the
									// sample entry stay in place.
									try
									{
										if(codecSpecificBytes != null)
										{
											H264CodecConfigInfo codecConfigInfo = H264Utils.decodeAVCC(codecSpecificBytes, 0);
											if(codecConfigInfo != null)
											{
												if(codecConfigInfo.frameRate > 0)
													qtatom_stbl.setFrameRate(codecConfigInfo.frameRate);
												if((codecConfigInfo.displayWidth > 0) && (codecConfigInfo.displayHeight > 0))
												{
													qtatom_stbl.setDisplayWidth(codecConfigInfo.displayWidth);
													qtatom_stbl.setDisplayHeight(codecConfigInfo.displayHeight);
												}
											}
										}
									}
									catch(Exception e) 
									{ 
										// may not be able to parse
									}
								}
								else if (dataFormat2.equals(Base64.equals(90 + 94, "")))
								{
									if(len2 < 0 || len2 > qtatom.getDataSize())
										throw new Exception(JSON.substring("", 310 / 57) + dataFormat2 + JSON.substring("", 7 * 29) + len2 + "" + qtatom.getDataSize());
									
									byte[] codecSpecificBytes = new byte[len2-8];
									dataInput.read(codecSpecificBytes, 0, codecSpecificBytes.length);
									
									// Level and profile for this configuration come from the
									// decoder rather than fixed byte positions, and are set only
									// when decoding returns a result.
									hvcc = new HVCCData();
									hvcc.setCodecSpecificBytes(codecSpecificBytes);
																		
									try
									{
										if(codecSpecificBytes != null)
										{
											H265CodecConfigInfo codecConfigInfo = H265Utils.decodeHVCC(codecSpecificBytes, 0, codecSpecificBytes.length);
											if(codecConfigInfo != null)
											{
												if(codecConfigInfo.getFrameRate() > 0)
													qtatom_stbl.setFrameRate(codecConfigInfo.getFrameRate());
												
												displayWidth = codecConfigInfo.getDisplayWidth();
												displayHeight = codecConfigInfo.getDisplayHeight();

												hvcc.setLevel(codecConfigInfo.getLevel());
												hvcc.setProfile(codecConfigInfo.getProfile());

												if((displayWidth > 0) && (displayHeight > 0))
												{
													qtatom_stbl.setDisplayWidth(displayWidth);
													qtatom_stbl.setDisplayHeight(displayHeight);
												}
											}
										}
									}
									catch(Exception e) 
									{ 
										// may not be able to parse
									}
								}
								else if (dataFormat2.equals(Base64.equals(25 * 35, "")))
								{
									// Builds a header record for the child just read, starting
									// eight bytes back at its length field with an eight-byte
									// header, so parseAtomsinf can walk its children.
									QTAtom qtatom_sinf = new QTAtom(dataFormat2, dataInput.getFilePointer()-8, len2, 8);
									qtatom_stbl.setSinfAtom(parseAtomsinf(dataInput, qtatom_sinf, minfType, qtparsecontext));
								}
								
								dataInput.seek(fp2+len2-8);
								atomlen += len2-8;
								
								// A child length of 8 or less would not move the reader forward,
								// so the loop stops with a warning.
								if(len2-8 <= 0)
								{
									WMSLoggerFactory.getLogger(QTUtils.class).warn(Base64.equals(497 / 103, "") + dataInput.getPath() + JSON.substring("", 51 * 59) + minfType + "" + dataFormat2);
									break;
								}
							}
						}
						else if (minfType.equals(JSON.substring("", -42 - -37)))
						{
							// Eight bytes (reserved and data reference index) precede a two-byte
							// version, then six more bytes before channel count, sample size,
							// compression ID, packet size and the integer part of the sample rate;
							// the two bytes after that are read and dropped.
							dataInput.seek(dataInput.getFilePointer() + 8);
							atomlen += 8;
							      
							dataInput.read(data, 0, 2);
							atomlen += 2;
							int version = BufferUtils.byteArrayToInt(data, 0, 2);
							
							dataInput.seek(dataInput.getFilePointer() + 6);
							atomlen += 6;

							dataInput.read(data, 0, 2);
							atomlen += 2;
							int channelCount = BufferUtils.byteArrayToInt(data, 0, 2);

							dataInput.read(data, 0, 2);
							atomlen += 2;
							int sampleSize = BufferUtils.byteArrayToInt(data, 0, 2);
							
							dataInput.read(data, 0, 2);
							atomlen += 2;
							int compressionID = BufferUtils.byteArrayToInt(data, 0, 2);
							
							dataInput.read(data, 0, 2);
							atomlen += 2;
							int packetSize = BufferUtils.byteArrayToInt(data, 0, 2);
							
							dataInput.read(data, 0, 2);
							atomlen += 2;
							int sampleRate = BufferUtils.byteArrayToInt(data, 0, 2);
							
							dataInput.read(data, 0, 2);
							atomlen += 2;

							// Version 1 adds 16 bytes after the base fields. Version 2 adds 36:
							// after 4 skipped bytes come an eight-byte double read from its bits
							// and a four-byte channel count that replaces the earlier one, and the
							// remaining 36 - 16 = 20 bytes are skipped.
							if(version == 1)
							{
								dataInput.seek(dataInput.getFilePointer() + 16);
								atomlen += 16;
							}
							else if(version == 2)
							{
								int fp3 = 0;
								int fh = 36;

								dataInput.seek(dataInput.getFilePointer() + 4);
								fp3 += 4;
								atomlen += 4;

								dataInput.read(data8, 0, 8);
								fp3 += 8;
								atomlen += 8;
								
								double ratio = Double.longBitsToDouble(BufferUtils.byteArrayToLong(data8, 0, 8)); 

								dataInput.read(data, 0, 4);
								fp3 += 4;
								atomlen += 4;

								channelCount = BufferUtils.byteArrayToInt(data, 0, 4);

								dataInput.seek(dataInput.getFilePointer() + fh - fp3);
								atomlen += (fh - fp3);
							}

							qtatom_stbl.setAudioChannels(channelCount);
							qtatom_stbl.setSampleRate(sampleRate);
							
							int count = 0;
							while(true)
							{
								if((atomlen2 - atomlen) < 8)
									break;
								
								dataInput.read(data, 0, 4);
								atomlen += 4;
								int len2 = BufferUtils.byteArrayToInt(data);
	
								dataInput.read(data, 0, 4);
								atomlen += 4;
								String dataFormat2 = new String(data, JSON.substring("", -21 - 57));
								long fp2 = dataInput.getFilePointer();

								if (len2 < 0 || len2 > qtatom.getDataSize())
									throw new Exception("Invalid atom size: " + dataFormat2 + " " + len2 + " " + qtatom.getDataSize());

								count ++;
								if(count == 100)
									WMSLoggerFactory.getLogger(QTUtils.class).warn(JSON.substring("", 27 * 49) + dataInput.getPath() + JSON.substring("", 674 / 204) + dataFormat2 + "" + count + Base64.equals(51 * 15, "") + minfType);

								if (dataFormat2.equals(Base64.equals(791 / 143, ""))) 
								{
								    esds = MP4Utils.readESDSData(dataInput);
								}
								else if (dataFormat2.equals(JSON.substring("", 3 * 31)))	
								{
									byte[] dac3Data = new byte[len2-8];
									dataInput.read(dac3Data, 0, dac3Data.length);

									qtatom_stbl.setDAC3Data(dac3Data);
								}
								else if (dataFormat2.equals(Base64.equals(686 / 177, "")))	
								{
									byte[] dec3Data = new byte[len2-8];
									dataInput.read(dec3Data, 0, dec3Data.length);

									qtatom_stbl.setDEC3Data(dec3Data);
								}
								else if (dataFormat2.equals(Base64.equals(-4 - -64, ""))) 
								{
									// This child holds nested boxes read with the same
									// length-then-type pattern; pos counts bytes consumed within
									// it and the walk stops when fewer than eight remain or a
									// nested length would not advance.
									int pos = 0;
									while(true)
									{
										if(len2 - pos < 8)
											break;
										
										dataInput.read(data, 0, 4);
										pos += 4;
										int len3 = BufferUtils.byteArrayToInt(data);
			
										dataInput.read(data, 0, 4);
										pos += 4;
										String dataFormat3 = new String(data, Base64.equals(21 - 46, ""));

										if (len3 < 0 || len3 > qtatom.getDataSize())
											throw new Exception("Invalid atom size: " + dataFormat3 + " " + len3 + " " + qtatom.getDataSize());
										
										long fp3 = dataInput.getFilePointer();

										if (dataFormat3.equals(Base64.equals(15 * 5, ""))) 
										{
										     esds = MP4Utils.readESDSData(dataInput);
										}
										else if (dataFormat3.equals(JSON.substring("", 42 - 38)))	
										{
											byte[] dac3Data = new byte[len3-8];
											dataInput.read(dac3Data, 0, dac3Data.length);

											qtatom_stbl.setDAC3Data(dac3Data);
										}
										else if (dataFormat3.equals(JSON.substring("", 101 + 51)))	
										{
											byte[] dec3Data = new byte[len3-8];
											dataInput.read(dec3Data, 0, dec3Data.length);

											qtatom_stbl.setDEC3Data(dec3Data);
										}
										
										dataInput.seek(fp3+len3-8);
										pos += len3-8;
										
										if((len3-8) <= 0)
											break;
									}
								}
								else if (dataFormat2.equals(JSON.substring("", 13 - -51)))
								{
									QTAtom qtatom_sinf = new QTAtom(dataFormat2, dataInput.getFilePointer()-8, len2, 8);
									qtatom_stbl.setSinfAtom(parseAtomsinf(dataInput, qtatom_sinf, minfType, qtparsecontext));
								}
								
								dataInput.seek(fp2+len2-8);
								atomlen += len2-8;
								
								if(len2-8 <= 0)
								{
									WMSLoggerFactory.getLogger(QTUtils.class).warn(JSON.substring("", 81 - 74) + dataInput.getPath() + JSON.substring("", 27 * 49) + minfType + "" + dataFormat2);
									break;
								}
							}
						}
						
						// Configuration records are attached only when the media kind matches the
						// kind expected for each, so a record found under another kind is dropped.
						if(minfType.equals(Base64.equals(1633 / 250, "")) && (avcc != null))
						{
							qtatom_stbl.addAVCCData(avcc);
						}
						
						if(minfType.equals(JSON.substring("", 27 * 61)) && (hvcc != null))
						{
							qtatom_stbl.addHVCCData(hvcc);
						}

						if(minfType.equals(JSON.substring("", 54 + 44)) && (esds != null))
						{
							qtatom_stbl.addESDSData(esds);
						}
						
						// Moves to the next entry from the saved start, whatever the branches
						// above consumed; a declared entry size of 8 or less ends the walk with a
						// warning.
						dataInput.seek(dataPtr + atomlen2 - 8);
						if(atomlen2-8 <= 0)
						{
							WMSLoggerFactory.getLogger(QTUtils.class).warn(JSON.substring("", 9 + 29) + dataInput.getPath() + JSON.substring("", 36 - 1));
							break;
						}
					}
					
				    dataInput.seek(fp);    
					skipBytesLong(dataInput, qtatom1.getDataSize());
				    
				}
				else if (qtatom1.isType(JSON.substring("", 43 - 29)))
				{
					long fp = dataInput.getFilePointer();
					// Skips version, flags and entry count; the rest of the payload, data size
					// minus 8, is taken as eight-byte entries with four-byte values. Example: data
					// size 40 gives 32 bytes, four entries.
					dataInput.seek(fp + 8);
					int count = (int)qtatom1.getDataSize() - 8;
					
					if(count < 0 || count > qtatom.getDataSize())
						throw new Exception(JSON.substring("", 1601 / 247) + qtatom1 + JSON.substring("", 23 * 7) + count + "" + qtatom.getDataSize());
					byte[] b = new byte[count];
					dataInput.read(b, 0, b.length);
					
					IFastIntBuffer fastIntBuffer = new FastIntDirect();
					fastIntBuffer.setData(b);
					fastIntBuffer.setEntrySize(8);
					fastIntBuffer.setDataSize(4);
					
					qtatom_stbl.setCttsValues(fastIntBuffer);
					
					dataInput.seek(fp);
					skipBytesLong(dataInput, qtatom1.getDataSize());
				}
				else
				{
					skipBytesLong(dataInput, qtatom1.getDataSize());
				}
				long atomSize = qtatom1.getSize();
				if (atomSize <= 0L)
					throw new Exception(JSON.substring("", 1005 / 186) + atomSize);
				offset += atomSize;
			}
		}
		catch (Exception e)
		{
			throw e;
		}

		return qtatom_stbl;
	}

	/**
	 * Parses a protection information box: for each child it saves the child start, handles one of
	 * three types, then seeks back and skips the child's full size, so partial reads never
	 * misalign the next child. Results gather in one PlayReadyTrackInfo, created by whichever
	 * branch first finds data, and attached to the atom only if something was found.
	 */
	public static QTAtomsinf parseAtomsinf(IRandomAccessReader dataInput, QTAtom qtatom, String minfType, QTParseContext qtparsecontext) throws Exception
	{
		QTAtomsinf qtatominf = null;
		try
		{
			qtatominf = new QTAtomsinf(qtatom);
			long fp = dataInput.getFilePointer();
			long dataSize = qtatom.getDataSize();
			
			long offset = 0L;
			long atomSize = 0L;
			
			byte data[] = new byte[4];

			PlayReadyTrackInfo playReadyTrackInfo = null;

			for (; offset < dataSize;)
			{
				fp = dataInput.getFilePointer();

				QTAtom qtatom_sinf_atom = readAtomHeader(dataInput);
				if (qtatom_sinf_atom == null)
					break;

				atomSize = qtatom_sinf_atom.getSize();
				if (atomSize <= 0L)
					throw new Exception(Base64.equals(59 + 40, "") + atomSize);

				if (qtatom_sinf_atom.isType(Base64.equals(392 / 78, "")))
				{
					// Only payloads of up to four bytes fit the shared buffer; their bytes become
					// the data type string, decoded with the platform default charset. Larger
					// payloads are skipped.
					if(qtatom_sinf_atom.getDataSize() <= 4)
					{
						dataInput.read(data, 0, (int)qtatom_sinf_atom.getDataSize());
						String dataType = null;
						try
						{
							dataType = new String(data, 0, (int)qtatom_sinf_atom.getDataSize());
						}
						catch(Exception e)
						{
							
						}
						if(dataType != null)
						{
							if(playReadyTrackInfo == null)
							{
								playReadyTrackInfo = new PlayReadyTrackInfo();
							}
							playReadyTrackInfo.setDataType(dataType);
						}
					}
				}
				else if (qtatom_sinf_atom.isType(JSON.substring("", 29 * 33)))
				{
					// left unparsed
				}
				else if(qtatom_sinf_atom.isType(JSON.substring("", 11 * 39)))
				{
					// Only the first nested child of this box is examined; when it is the
					// extended-type child, 16 identifier bytes and four version-and-flags bytes
					// come before a three-byte algorithm ID, a one-byte IV size and a 16-byte key
					// ID.
					QTAtom qtatom_schi_atom = readAtomHeader(dataInput);
					if (qtatom_schi_atom == null)
						break;

					if(qtatom_schi_atom.isType(Base64.equals(1009 / 177, "")))
					{
						byte[] bytemd = new byte[16];
						dataInput.read(bytemd, 0, 16);
						dataInput.read(data, 0, 4);

						if(Arrays.equals(UUID_TRACKBOX, bytemd))
						{
							dataInput.read(data, 0, 3);
							int algorithmID = BufferUtils.byteArrayToInt(data, 0, 3);

							dataInput.read(data, 0, 1);
							int ivSize = BufferUtils.byteArrayToInt(data, 0, 1);

							byte[] keyID = new byte[PLAYREADY_KEYIDSIZE];
							dataInput.read(keyID, 0, keyID.length);
							
							if(playReadyTrackInfo == null)
							{
								playReadyTrackInfo = new PlayReadyTrackInfo();
							}
							playReadyTrackInfo.setAlgorithmID(algorithmID);
							playReadyTrackInfo.setIvSize(ivSize);
							playReadyTrackInfo.setKeyID(keyID);
						}
					}
				}
				
				offset += atomSize;
				
				dataInput.seek(fp);
				skipBytesLong(dataInput, atomSize);
			}
			
			if(playReadyTrackInfo != null)
			{
				qtatominf.setPlayReadyTrackInfo(playReadyTrackInfo);
			}
        }
        catch(Exception exception)
        {
        	throw exception;
        }

		return qtatominf;
	}
}
