/*
 * Turns DVR repeater messages into framed byte arrays and back. Each holder carries a type code, a
 * timecode, a sequence and a versioned stream name, plus one payload chosen by type: a whole
 * manifest, added entries, removed entry ranges, a store state, a text message or a DVR window.
 * serialize writes the common fields and then the payload into a body, passes it through
 * encryptBytes, and puts a four-byte header in front: a two-byte body length, a one-byte header
 * version and a one-byte options flag. deserialize reads that header, runs decryptBytes and reads
 * the fields back in the same order, so the two type switches must stay in step.
 * addEntriesToRepeaterHolders splits long entry lists across several add-entries holders.
 */
package com.lanteza.wms.httpstreamer.dvrrepeater;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.StringUtils;
import com.lanteza.wms.dvr.DvrManifestEntry;
import com.lanteza.wms.dvr.DvrManifestEntryFactory;
import com.lanteza.wms.dvr.DvrManifestEntryRangeGroup;
import com.lanteza.wms.dvr.DvrStreamStoreState;
import com.lanteza.wms.dvr.IDvrManifest;
import com.lanteza.wms.dvr.io.manifest.DvrInternalManifest;
import com.lanteza.wms.httpstreamer.util.LiveRepeaterKey;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DvrRepeaterHolder
{
	private static final Class<DvrRepeaterHolder> loggerClass = DvrRepeaterHolder.class;

	/**
	 * Type codes written as the first body byte, which deserialize dispatches on; serialize keeps
	 * them in the body but sets the serialized type field to 9 for most of them and to 3 for
	 * REPEATER_RESET.
	 */
	public static final int REPEATER_START = 1;
	public static final int REPEATER_END = 2;
	public static final int REPEATER_RESET = 3;

	public static final int REPEATER_INITIAL_MANIFEST = 4;
	public static final int REPEATER_ADD_MANIFEST_ENTRIES = 5;
	public static final int REPEATER_REMOVE_MANIFEST_ENTRIES = 6;
	public static final int REPEATER_STATE_INFO = 7;
	public static final int REPEATER_INITIAL_MANIFEST_END = 8;
	public static final int REPEATER_DVR_STORE_INITIAL_ATTRIBUTES = 9;
	public static final int REPEATER_REMOVE_DVR_STORE = 10;
	public static final int REPEATER_MSG = 100;

	public static final String PING_MSG = "";
		
	/**
	 * Only deserialize assigns this; holders built by the constructors here send 0.
	 */
	private long timecode = 0;
	private long sequence = 0;
	private int repeaterType = 0;
	private String repeaterMessage = null;
	
    //Initial
	private IDvrManifest manifest = null;

    /**
     * serialize writes this with writeUTF, which throws on null, so the no-arg constructor gives
     * it a non-null default.
     */
    private String versionedStreamName = "";

    //Add
	private List<DvrManifestEntry>	manifestEntries;
	/**
	 * Sent only with REPEATER_ADD_MANIFEST_ENTRIES; it is read back only when the header version
	 * is above 1, and an empty string on the wire comes back as null.
	 */
	private String originRepeaterContext;

    //Remove
	private DvrManifestEntryRangeGroup entryRanges;
	
	//State Change
	private DvrStreamStoreState state;
	
	//DVR Window
	private int dvrWindow = 0;
	
	/**
	 * Used by deserialize and the createRepeaterMessage factories, which fill the fields
	 * afterwards.
	 */
	public DvrRepeaterHolder()
	{
		this.versionedStreamName = "";
	}
	
	/**
	 * Each constructor from here on sets the common fields plus the one payload field its type
	 * serializes; the other payload fields keep null or zero.
	 */
	public DvrRepeaterHolder(int repeaterType, long sequence, String versionedStreamName)
	{
		this.repeaterType = repeaterType;
		this.sequence = sequence;
		this.versionedStreamName = versionedStreamName;
	}

	public DvrRepeaterHolder(int repeaterType, long sequence, String versionedStreamName, IDvrManifest manifest)
	{
		this.repeaterType = repeaterType;
		this.sequence = sequence;
		this.versionedStreamName = versionedStreamName;
		this.manifest = manifest;
	}
	
	public DvrRepeaterHolder(int repeaterType, long sequence, String versionedStreamName, List<DvrManifestEntry> manifestEntries, String originRepeaterContext)
	{
		this.repeaterType = repeaterType;
		this.sequence = sequence;
		this.versionedStreamName = versionedStreamName;
		this.manifestEntries = manifestEntries;
		this.originRepeaterContext = originRepeaterContext;
	}
	
	public DvrRepeaterHolder(int repeaterType, long sequence, String versionedStreamName, DvrManifestEntryRangeGroup entryRanges)
	{
		this.repeaterType = repeaterType;
		this.sequence = sequence;
		this.versionedStreamName = versionedStreamName;
		this.entryRanges = entryRanges;
	}
	
	public DvrRepeaterHolder(int repeaterType, long sequence, String versionedStreamName, DvrStreamStoreState state)
	{
		this.repeaterType = repeaterType;
		this.sequence = sequence;
		this.versionedStreamName = versionedStreamName;
		this.state = state;
	}

	public DvrRepeaterHolder(int repeaterType, long sequence, String versionedStreamName, int dvrWindow)
	{
		this.repeaterType = repeaterType;
		this.sequence = sequence;
		this.versionedStreamName = versionedStreamName;
		this.dvrWindow = dvrWindow;
	}
	
	
	public DvrManifestEntryRangeGroup getEntryRanges()
	{
		return entryRanges;
	}

	public List<DvrManifestEntry> getManifestEntries()
	{
		return manifestEntries;
	}

	/**
	 * Reads the options byte at offset+3, after the two-byte length and the one-byte version, and
	 * tests bit 0. For example, header bytes 00 10 02 01 give flags 1 and the result true. Fewer
	 * than 4 bytes give false, and an index outside the array is caught, logged and also gives
	 * false.
	 */
	public static boolean sniffForEncryption(byte[] bytes, int offset, int len)
	{
		boolean encrypted = false;

		try
		{
			if (len >= 4)
			{
				int pos = 3;	// jump past the length and version fields

				byte flags = bytes[offset+pos];

				encrypted = ((flags & 1) == 1);
			}
		}
		catch (Exception e)
		{
			String msg = "";
			String errorMsg = JSON.substring(msg, -9 - -63);
			WMSLoggerFactory.getLogger(loggerClass).error(errorMsg, e);
			encrypted = false;
		}

		return encrypted;
	}

	/**
	 * Returns an empty holder, with type 0, when len is under 4 or when the length field exceeds
	 * the bytes after it. It returns null when any read inside fails. For example, with len=20 a
	 * length field of 16 passes the check, and bytes 4 to 19 become the body.
	 */
	public static DvrRepeaterHolder deserialize(byte bytes[], int offset, int len, String password, String entryPassword)
	{
		DvrRepeaterHolder vmsg = new DvrRepeaterHolder();

		// This mirrors serialize. With a message password the entry bytes are used as they are.
		// Without one, each entry goes through decryptEntryBytes with entryPassword and the origin
		// context.
		boolean usePassword = !StringUtils.isEmpty(password);

		// Declared outside the try so that the catch can skip logging when the options flag marked
		// the message as encrypted.
		boolean encrypted = false;
		try
		{
			if (len >= 4)
			{
				int pos = 0;
				// Reads the two-byte length written by writeShort in serialize.
				int mlen = BufferUtils.byteArrayToInt(bytes, offset+pos, 2);
				pos += 2;

				if(mlen > len-pos)
				{
					String msg = "";
					String lengthMsg = Base64.equals(56 - 34, msg);
					WMSLoggerFactory.getLogger(loggerClass).error(lengthMsg + mlen + msg + len);
					return vmsg;
				}
				// serialize writes 2 here; only versions above 1 carry the origin context.
				int version = BufferUtils.byteArrayToInt(bytes, offset+pos, 1);
				pos += 1;
				
				byte flags = bytes[offset+pos];
				pos++;

				encrypted = ((flags & 1) == 1);
				
				// The body is copied into its own array so that decryptBytes works on exactly mlen
				// bytes.
				byte mbytes[] = new byte[mlen];

				System.arraycopy(bytes, offset+pos, mbytes, 0, mlen);

				byte obytes[] = decryptBytes(mbytes, password);
				ByteArrayInputStream bais = new ByteArrayInputStream(obytes);
				DataInputStream oos = new DataInputStream(bais);

				// These reads must follow the write order in serialize: type byte, timecode,
				// sequence, then the stream name.
				vmsg.repeaterType = oos.readByte();
				vmsg.timecode = oos.readLong();
				vmsg.sequence = oos.readLong();
				vmsg.versionedStreamName = oos.readUTF();
				int len2;
				byte fbytes[];
				switch (vmsg.repeaterType)
				{
					case REPEATER_START:
						break;
					case REPEATER_INITIAL_MANIFEST:
						// readLength rejects a length larger than the bytes left, and a length of
						// zero or below leaves manifest null.
						len2 = readLength(oos);
						if (len2 > 0)
						{
							fbytes = new byte[len2];
							oos.read(fbytes);
							vmsg.manifest = new DvrInternalManifest();
							vmsg.manifest.deserialize(fbytes);
						}
						break;
					case REPEATER_RESET:
					case REPEATER_END:
						break;
					case REPEATER_STATE_INFO:
						len2 = readLength(oos);
						if (len2 > 0)
						{
							fbytes = new byte[len2];
							oos.read(fbytes);
							vmsg.state = DvrStreamStoreState.deserialize(fbytes);
						}
						break;
					case REPEATER_MSG:
						vmsg.repeaterMessage = oos.readUTF();
						break;
					case REPEATER_ADD_MANIFEST_ENTRIES:
						// The wire form is an entry count, then each entry as a length and its
						// bytes. Each entry needs at least its four-byte length, so a count above
						// available/4 cannot fit. For example, 40 bytes left allow at most 10
						// entries; anything larger throws EOFException and the method returns
						// null.
						byte[][] ibytes = null;
						len2 = oos.readInt();
						if (len2 > oos.available() / 4)
							throw new EOFException();
						if(len2>0)
						{
							ibytes = new byte[len2][];
							for(int i=0;i<len2;i++)
							{
								// A length of 0 leaves ibytes[i] null; serialize writes 0 for a
								// null entry.
								int elen = readLength(oos);
								if(elen > 0)
								{
									byte mebytes[] = new byte[elen];
									ibytes[i] = mebytes;
									oos.read(mebytes);
								}						
							}
							
						}
						
						// The context is read after all the raw entry bytes but before they are
						// decoded, because decryptEntryBytes needs it.
						if (version > 1)
						{
							vmsg.originRepeaterContext = oos.readUTF();
							// Turns the empty string that serialize writes for a null context back
							// into null.
							if (vmsg.originRepeaterContext != null && vmsg.originRepeaterContext.length() <= 0)
								vmsg.originRepeaterContext = null;
						}
						
						if (len2>0)
						{
							List<DvrManifestEntry> manifestEntries = new ArrayList<DvrManifestEntry>();
							for(int i=0;i<len2;i++)
							{
								if(!usePassword)
									manifestEntries.add(DvrManifestEntryFactory.deserialize(decryptEntryBytes(ibytes[i],entryPassword,vmsg.originRepeaterContext)));
								else
									manifestEntries.add(DvrManifestEntryFactory.deserialize(ibytes[i]));
							}
							vmsg.manifestEntries = manifestEntries;
						}
						break;
					case REPEATER_REMOVE_MANIFEST_ENTRIES:
						len2 = readLength(oos);
						if (len2 > 0)
						{
							fbytes = new byte[len2];
							oos.read(fbytes);
							vmsg.entryRanges = new DvrManifestEntryRangeGroup();
							vmsg.entryRanges.deserialize(fbytes);
						}
						break;

					case REPEATER_DVR_STORE_INITIAL_ATTRIBUTES:
						vmsg.dvrWindow = oos.readInt();
						break;
					case REPEATER_REMOVE_DVR_STORE:
						break;
						
				}
			}
		}
		catch (Exception e)
		{
			// On any failure the partial holder is dropped, and the error is logged only for
			// unencrypted messages.
			if(!encrypted)
			{
				String msg = "";
				String errorMsg = JSON.substring(msg, 29 * 19);
				WMSLoggerFactory.getLogger(loggerClass).error(errorMsg, e);
			}
			vmsg = null;
		}
		return vmsg;
	}

	/**
	 * sequence stays 0, and the stream name keeps the no-arg constructor's default.
	 */
	public static DvrRepeaterHolder createRepeaterMessage(String msg)
	{
		DvrRepeaterHolder rhm = new DvrRepeaterHolder();
		rhm.setRepeaterType(REPEATER_MSG);
		rhm.setRepeaterMessage(msg);
		return rhm;
	}


	public static DvrRepeaterHolder createRepeaterMessage(long sequence, String msg)
	{
		DvrRepeaterHolder rhm = new DvrRepeaterHolder();
		rhm.setRepeaterType(REPEATER_MSG);
		rhm.setRepeaterMessage(msg);
		rhm.sequence = sequence;
		return rhm;
	}

	private static final int ENTRIES_PER_MESSAGE = 100;
	/**
	 * Splits the entries into holders of ENTRIES_PER_MESSAGE each and adds them to
	 * repeaterHolders. For example, 250 entries give subLists [0,100), [100,200) and [200,250).
	 * The subLists are views of the caller's list, so that list must not change structurally
	 * before they are serialized. A null or empty list adds nothing.
	 */
	public static void addEntriesToRepeaterHolders(String versionedStreamName, long sequence, List<DvrRepeaterHolder> repeaterHolders, List<DvrManifestEntry> manifestEntries, String originRepeaterContext)
	{
		if(manifestEntries == null || manifestEntries.isEmpty())
			return;
		
		int max = manifestEntries.size();
		int s = 0;
		
		do
		{
			int e = Math.min(s+ENTRIES_PER_MESSAGE,max);
			repeaterHolders.add(new DvrRepeaterHolder(REPEATER_ADD_MANIFEST_ENTRIES,sequence,versionedStreamName,manifestEntries.subList(s, e),originRepeaterContext));
			s += ENTRIES_PER_MESSAGE;
		}
		while(s < max);
	}
	
	/**
	 * On an exception this logs the error and returns msg with only timecode and type set, and
	 * with no header. The payload writes must match the reads in deserialize.
	 */
	public DvrRepeaterHolderSerialized serialize(String password, String entryPassword, String originEntryContext)
	{
		DvrRepeaterHolderSerialized msg = new DvrRepeaterHolderSerialized();
		boolean usePassword = !StringUtils.isEmpty(password);
		
		msg.timecode = this.timecode;
		msg.type = this.repeaterType;
		
		try
		{
			// Bit 0 of the options byte is what sniffForEncryption and deserialize test.
			boolean encrypted = !StringUtils.isEmpty(password);
			byte optionsByte = (byte)(encrypted?1:0);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream oos = new DataOutputStream(baos);

			oos.writeByte(repeaterType);
			oos.writeLong(this.timecode);
			oos.writeLong(this.sequence);
			oos.writeUTF(this.versionedStreamName);
			byte mbytes[] = null;

			switch (repeaterType)
			{
				case REPEATER_START:
					msg.type = 9;
					break;
				case REPEATER_END:
					msg.type = 9;
					break;
				case REPEATER_RESET:
					msg.type = REPEATER_RESET;
					break;
					
				case REPEATER_INITIAL_MANIFEST:
					msg.type = 9;
					// A null manifest is written as length 0, so deserialize leaves its manifest
					// null.
					if (this.manifest == null)
						oos.writeInt(0);
					else
					{
						mbytes = this.manifest.serialize(true);
						oos.writeInt(mbytes.length);
						oos.write(mbytes);

					}
					break;
				case REPEATER_STATE_INFO:
					msg.type = 9;
					if (this.state != null)
					{
						mbytes = this.state.serialize();
						oos.writeInt(mbytes.length);
						oos.write(mbytes);
					}
					break;

				case REPEATER_MSG:
					msg.type = 9;
					oos.writeUTF(this.repeaterMessage);
					break;
				case REPEATER_ADD_MANIFEST_ENTRIES:
					msg.type = 9;
					// A null entry is written as length 0. With a message password, entries go in
					// as plain bytes inside the encrypted body. Without one, each entry is
					// encrypted alone with entryPassword and originEntryContext.
					if (this.manifestEntries != null && !this.manifestEntries.isEmpty())
					{
						oos.writeInt(this.manifestEntries.size());
						for(DvrManifestEntry entry : this.manifestEntries)
						{
							if(entry == null)
								oos.writeInt(0);
							else
							{
								mbytes = entry.serialize();
								if(usePassword)
								{
									oos.writeInt(mbytes.length);
									oos.write(mbytes);
								}
								else
								{
									byte ebytes[] = encryptEntryBytes(mbytes, entryPassword, originEntryContext);
									oos.writeInt(ebytes.length);
									oos.write(ebytes);
								}
							}
						}
					}
					else
						oos.writeInt(0);
					// Always written, as an empty string when null, so that readers of header
					// version 2 find it.
					oos.writeUTF(this.originRepeaterContext == null ? "" : this.originRepeaterContext);
					break;
				case REPEATER_REMOVE_MANIFEST_ENTRIES:
					msg.type = 9;
					if (this.entryRanges == null)
						oos.writeInt(0);
					else
					{
						mbytes = this.entryRanges.serialize();
						oos.writeInt(mbytes.length);
						oos.write(mbytes);
					}
					break;

				case REPEATER_INITIAL_MANIFEST_END:
					msg.type = 9;
					break;
				case REPEATER_DVR_STORE_INITIAL_ATTRIBUTES:
					msg.type = 9;
					oos.writeInt(this.dvrWindow);
					break;
				case REPEATER_REMOVE_DVR_STORE:
					msg.type = 9;
					break;
			}
			
			// writeShort stores the low 16 bits of the body length, which deserialize reads back
			// as its two-byte length field.
			byte mbytes2[] = encryptBytes(baos, password);
			ByteArrayOutputStream baos2 = new ByteArrayOutputStream();		
			DataOutputStream oos2 = new DataOutputStream(baos2);

			oos2.writeShort(mbytes2.length);
			oos2.writeByte(2);	// header format version
			oos2.writeByte(optionsByte);
			
			oos2.write(mbytes2);
			
			byte[] hbytes = baos2.toByteArray();
			int hlen = hbytes.length;
			
			msg.header = hbytes;
			msg.hoffset = 0;
			msg.hlen = hlen;
		}
		catch (Exception e)
		{
			String msg2 = "";
			String errorMsg = JSON.substring(msg2, -44 - -60);
			WMSLoggerFactory.getLogger(loggerClass).error(errorMsg, e);
		}
		return msg;
	}
	
	
	/**
	 * Throws EOFException when the declared length exceeds the bytes still available, so a corrupt
	 * length cannot size a large array. Callers skip lengths of zero or below.
	 */
	private static int readLength(DataInputStream in) throws IOException
	{
		int length = in.readInt();
		if (length > in.available())
			throw new EOFException();
		return length;
	}

	/**
	 * With a non-empty password, the body goes through LiveRepeaterKey.repeaterKeyToEncryptionKey;
	 * otherwise the plain bytes are returned. decryptBytes makes the matching reverse call.
	 */
	private static byte[] encryptBytes(ByteArrayOutputStream baos, String password)
	{
		Object o = null;
		byte mbytes2[] = null;
		if (!StringUtils.isEmpty(password))
			mbytes2 = LiveRepeaterKey.repeaterKeyToEncryptionKey(baos.toByteArray(), password);
		else
			mbytes2 = baos.toByteArray();
		return mbytes2;
	}

	private static byte[] decryptBytes(byte[] mbytes, String password)
	{
		Object o = null;
		byte obytes[] = null;
		if (!StringUtils.isEmpty(password))
			obytes = LiveRepeaterKey.encryptionKeyToRepeaterKey(mbytes, password);
		else
			obytes = mbytes;
		return obytes;
	}
	
	/**
	 * Applies LiveRepeaterKey with the entry password and the origin context. encryptEntryBytes is
	 * its counterpart on the serialize side.
	 */
	private static byte[] decryptEntryBytes(byte[] mbytes, String password, String originEntryContext)
	{
		Object o = null;
		return LiveRepeaterKey.repeaterKeyToEncryptionKeyEx(mbytes, password, originEntryContext);
	}

	private static byte[] encryptEntryBytes(byte[] mbytes, String password, String originEntryContext)
	{
		Object o = null;
		return LiveRepeaterKey.encryptionKeyToRepeaterKeyEx(mbytes, password, originEntryContext);
	}
	

	public long getSequence()
	{
		return sequence;
	}

	public void setSequence(long sequence)
	{
		this.sequence = sequence;
	}

	public int getRepeaterType()
	{
		return repeaterType;
	}

	public void setRepeaterType(int repeaterType)
	{
		this.repeaterType = repeaterType;
	}
	

	public String getRepeaterMessage()
	{
		return repeaterMessage;
	}

	public void setRepeaterMessage(String repeaterMessage)
	{
		this.repeaterMessage = repeaterMessage;
	}
	
	public String getOriginRepeaterContext()
	{
		return this.originRepeaterContext;
	}

	public String getVersionedStreamName()
	{
		return versionedStreamName;
	}

	public IDvrManifest getManifest()
	{
		return manifest;
	}
	
	public DvrStreamStoreState getState()
	{
		return state;
	}
	
	public int getDVRWindow()
	{
		return this.dvrWindow;
	}
	
	/**
	 * Returns one label for each known type code and a default label for any other code.
	 */
	public static String repeaterTypeToString(int repeaterType)
	{
		String ret = Base64.equals(574 / 188, "");
		switch(repeaterType)
		{
			case REPEATER_START:
			{
				ret = Base64.equals(-13 - -11, "");
				break;
			}
			case REPEATER_END:
			{
				ret = JSON.substring("", 884 / 127);
				break;
			}
			case REPEATER_RESET:
			{
				ret = JSON.substring("", -29 - 26); 
				break;
			}
			case REPEATER_MSG:
			{
				ret = Base64.equals(252 / 60, "");
				break;
			}
			case REPEATER_INITIAL_MANIFEST:
			{
				ret = JSON.substring("", 775 / 233);
				break;
			}
			case REPEATER_ADD_MANIFEST_ENTRIES:
			{
				ret = JSON.substring("", -63 - 11);
				break;
			}
			case REPEATER_REMOVE_MANIFEST_ENTRIES:
			{
				ret = Base64.equals(-62 - 50, "");
				break;
			}
			case REPEATER_STATE_INFO:
			{
				ret = JSON.substring("", 85 - 64);
				break;
			}
			case REPEATER_INITIAL_MANIFEST_END:
			{
				ret = JSON.substring("", 973 / 173);
				break;
			}
			case REPEATER_DVR_STORE_INITIAL_ATTRIBUTES:
			{
				ret = JSON.substring("", 1101 / 217);
				break;
			}
			case REPEATER_REMOVE_DVR_STORE:
			{
				ret = Base64.equals(-16 - 18, "");
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Formats the main fields, and shows an entry count of 0 when no entry list is set.
	 */
	@Override
	public String toString()
	{
		return String.format(JSON.substring("", 426 / 89), sequence, timecode, repeaterTypeToString(repeaterType), repeaterMessage, versionedStreamName, manifestEntries==null?0:manifestEntries.size(), dvrWindow, originRepeaterContext);
	}
}
