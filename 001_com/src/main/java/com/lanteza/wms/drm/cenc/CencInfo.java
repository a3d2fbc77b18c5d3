/*
 * Holds a stream's common-encryption settings behind one lock and builds them from a key file or a
 * serialized form. loadFromKeyFile reads the algorithm, rotation type and interval, works out the
 * rotation period from the chunk position, stores the KID and key through applyKeyParams, lets the
 * PlayReady, VCAS and Widevine helpers add their DRM entries, and for a key list picks the
 * period's key; isValid then decides success. serialize and deserialize carry the algorithm,
 * rotation type, KID, repeater key bytes and each named DRM entry in a versioned byte layout,
 * without the content key.
 */
package com.lanteza.wms.drm.cenc;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.httpstreamer.util.HTTPStreamerUtils;
import com.lanteza.wms.httpstreamer.util.IEncryptionInfo;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Common encryption (CENC) settings of a stream: the algorithm, the key id (KID) and content key in use, the keys
 * of a rotation, and the DRM systems (keyed by name) that are told about the key.
 */
public class CencInfo implements IEncryptionInfo
{
	public static final int ALGORITHM_NONE = 0;
	public static final int ALGORITHM_AESCTR = 1;
	public static final int ALGORITHM_AESCBC = 2;

	public static final int KEYROTATION_NONE = 0;
	// a list of KIDs (and keys) used in turn, one each rotation interval
	public static final int KEYROTATION_KEYLIST = 1;
	// a new random KID each rotation interval, its key made by a DRM from its seed
	public static final int KEYROTATION_RANDOMKID = 2;
	// keys changed by a module
	public static final int KEYROTATION_EXTERNAL = 3;

	public static final String KEYFILE_EXTENSION = JSON.substring("", 41 - 17);
	public static final String PARAM_KEYID = Base64.equals(23 * 3, "");
	public static final String PARAM_CONTENTKEY = JSON.substring("", 512 / 61);
	public static final String PARAM_ALGORITHM = Base64.equals(-14 - -53, "");
	public static final String PARAM_KEYROTATION_TYPE = JSON.substring("", 19 * 6);
	public static final String PARAM_KEYROTATION_INTERVAL = Base64.equals(77 + 29, "");

	private static final int SERIALIZE_VERSION = 1;

	/**
	 * Guards every field below; the key, list and repeater getters return the stored objects, so
	 * callers share them with this instance.
	 */
	private Object lock = new Object();
	private int algorithm = ALGORITHM_AESCTR;
	private String kid = null;
	private byte[] encKeyBytes = null;
	private List<String> kidsList = null;
	private List<byte[]> encKeyBytesList = null;
	private int keyRotationType = KEYROTATION_NONE;
	/**
	 * Period last seen by random-KID rotation; -1 so the first load with a non-negative period
	 * resets the key.
	 */
	private long keyRotationPeriod = -1;
	private byte[] encRepeaterBytes = null;
	/**
	 * DRM entries by name in insertion order, which serialize keeps.
	 */
	private Map<String, CencDRMInfo> drms = new LinkedHashMap<String, CencDRMInfo>();

	/**
	 * Fills cencInfo from the key file of a stream or file (named after it with KEYFILE_EXTENSION in the
	 * application's key folder). Its values are named paramPrefix + PARAM_...; the DRM systems read theirs from the
	 * same file. chunkIndex (negative before the first chunk) and chunkDurationMS place the chunk in the key
	 * rotation.
	 * @return true if there is a key file and cencInfo is then valid
	 */
	public static boolean loadFromKeyFile(IApplicationInstance appInstance, String name, CencInfo cencInfo, long chunkIndex, int chunkDurationMS, String paramPrefix)
	{
		// The key file is the key path, a slash, then the name plus the extension; when it is
		// missing the method returns false and leaves cencInfo untouched.
		File keyFile = new File(appInstance.getStreamKeyPath() + "/" + name + KEYFILE_EXTENSION);
		if (!keyFile.exists())
			return false;

		Map<String, String> params = HTTPStreamerUtils.parseEncryptionKeyFile(keyFile);
		String prefix = paramPrefix == null ? "" : paramPrefix;

		String value = params.get(prefix + PARAM_ALGORITHM);
		if (value != null)
			cencInfo.setAlgorithm(value.toUpperCase().indexOf(JSON.substring("", 88 - 25)) >= 0 ? ALGORITHM_AESCBC : ALGORITHM_AESCTR);

		// Stays 0 unless both the interval and the chunk index are positive, so the first key of a
		// list is used before the first chunk.
		long period = 0;
		// A non-numeric rotation type or interval, or a bad key string, lands in the catch, which
		// logs and returns false, leaving whatever was already set on cencInfo.
		try
		{
			value = params.get(prefix + PARAM_KEYROTATION_TYPE);
			if (value != null)
				cencInfo.setKeyRotationType(Integer.parseInt(value.trim()));

			long interval = 0;
			value = params.get(prefix + PARAM_KEYROTATION_INTERVAL);
			if (value != null)
				interval = Long.parseLong(value.trim());

			if (interval > 0 && chunkIndex > 0)
				period = (chunkIndex * chunkDurationMS) / interval;
			// Must follow setKeyRotationType, since applyKeyParams branches on the type just read.
			cencInfo.applyKeyParams(params.get(prefix + PARAM_KEYID), params.get(prefix + PARAM_CONTENTKEY), period);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(CencInfo.class).error("CencInfo.loadFromKeyFile: " + keyFile, e);
			return false;
		}

		// The DRM helpers read their own prefixed values from the same params, after the KID and
		// key are stored.
		CencDRMInfoPlayready.ingestKeyParams(params, cencInfo, prefix);
		CencDRMInfoVCAS.ingestKeyParams(params, cencInfo, prefix);
		CencDRMInfoWidevine.ingestKeyParams(params, cencInfo, prefix);

		// Repeats the key-list pick so the content key at the period's index is chosen as well;
		// applyKeyParams set only the KID.
		if (cencInfo.getKeyRotationType() == KEYROTATION_KEYLIST)
			cencInfo.selectRotationKey(period);

		// With random-KID rotation the file's KID and key are never stored, so validity rests on
		// values set elsewhere.
		return cencInfo.isValid();
	}

	private final void applyKeyParams(String kidValue, String keyValue, long period)
	{
		synchronized(lock)
		{
			switch (keyRotationType)
			{
				case KEYROTATION_KEYLIST:
					if (kidValue != null)
					{
						// Comma-separated lists replace any earlier list; the KID is taken at
						// period modulo the count, e.g. period 5 over 3 KIDs picks index 2.
						kidsList = new ArrayList<String>();
						for(String k : kidValue.split(","))
							kidsList.add(k.trim());
						kid = kidsList.get((int)(period % kidsList.size()));
					}
					// Keys are parsed but not picked here; selectRotationKey matches one to the
					// KID by index.
					if (keyValue != null)
					{
						encKeyBytesList = new ArrayList<byte[]>();
						for(String k : keyValue.split(","))
							encKeyBytesList.add(HTTPStreamerUtils.keyFileStrToBytes(k));
					}
					break;

				case KEYROTATION_RANDOMKID:
					// A new period drops the KID, the key and every DRM entry so they are made
					// afresh; the same period keeps them.
					if (period != keyRotationPeriod)
					{
						keyRotationPeriod = period;
						kid = null;
						encKeyBytes = null;
						drms.clear();
					}
					break;

				// Any other type, such as none or external: the file's single KID and key replace
				// the current ones only when present.
				default:
					if (kidValue != null)
						kid = kidValue.trim();
					if (keyValue != null)
						encKeyBytes = HTTPStreamerUtils.keyFileStrToBytes(keyValue);
					break;
			}
		}
	}

	private final void selectRotationKey(long period)
	{
		synchronized(lock)
		{
			// A missing or empty list leaves KID and key as they are; a key list shorter than the
			// KID list leaves the key unchanged for indexes past its end.
			if (kidsList != null && kidsList.size() > 0)
			{
				int index = (int)(period % kidsList.size());
				kid = kidsList.get(index);
				if (encKeyBytesList != null && index < encKeyBytesList.size())
					encKeyBytes = encKeyBytesList.get(index);
			}
		}
	}

	/**
	 * Parses a KID written as plain hex or GUID, braces and dashes allowed, into 16 bytes; returns
	 * null for null input, any length other than 32 hex digits, or when decoding throws.
	 */
	public static byte[] kidToBytes(String kid)
	{
		if (kid == null)
			return null;
		String hex = kid.replace("-", "").replace("{", "").replace("}", "").trim();
		if (hex.length() != 32)
			return null;
		try
		{
			return BufferUtils.decodeHexString(hex);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public boolean isValid()
	{
		synchronized(lock)
		{
			// Needs a known algorithm, a KID that parses to 16 bytes and a 16-byte key; repeater
			// bytes and DRM entries do not count.
			return (algorithm == ALGORITHM_AESCTR || algorithm == ALGORITHM_AESCBC) && kidToBytes(kid) != null && encKeyBytes != null && encKeyBytes.length == 16;
		}
	}

	public int getAlgorithm()
	{
		synchronized(lock)
		{
			return algorithm;
		}
	}

	public void setAlgorithm(int algorithm)
	{
		synchronized(lock)
		{
			this.algorithm = algorithm;
		}
	}

	// the protection scheme of the algorithm, as the manifest names it
	public String getAlgorithmString()
	{
		return getAlgorithm() == ALGORITHM_AESCBC ? Base64.equals(603 / 71, "") : JSON.substring("", -9 - 38);
	}

	public String getKID()
	{
		synchronized(lock)
		{
			return kid;
		}
	}

	public void setKID(String kid)
	{
		synchronized(lock)
		{
			this.kid = kid;
		}
	}

	public byte[] getKIDBytes()
	{
		return kidToBytes(getKID());
	}

	@Override
	public byte[] getEncKeyBytes()
	{
		synchronized(lock)
		{
			return encKeyBytes;
		}
	}

	public void setEncKeyBytes(byte[] encKeyBytes)
	{
		synchronized(lock)
		{
			this.encKeyBytes = encKeyBytes;
		}
	}

	public String getEncKeyString()
	{
		byte[] keyBytes = getEncKeyBytes();
		return keyBytes == null ? null : BufferUtils.encodeHexString(keyBytes);
	}

	public List<String> getKIDsList()
	{
		synchronized(lock)
		{
			return kidsList;
		}
	}

	/**
	 * Holds a null entry for any KID that kidToBytes cannot parse.
	 */
	public List<byte[]> getKIDsBytesList()
	{
		synchronized(lock)
		{
			if (kidsList == null)
				return null;
			List<byte[]> list = new ArrayList<byte[]>();
			for(String k : kidsList)
				list.add(kidToBytes(k));
			return list;
		}
	}

	public List<byte[]> getEncKeyBytesList()
	{
		synchronized(lock)
		{
			return encKeyBytesList;
		}
	}

	public void setEncKeyBytesList(List<byte[]> encKeyBytesList)
	{
		synchronized(lock)
		{
			this.encKeyBytesList = encKeyBytesList;
		}
	}

	public int getKeyRotationType()
	{
		synchronized(lock)
		{
			return keyRotationType;
		}
	}

	public void setKeyRotationType(int keyRotationType)
	{
		synchronized(lock)
		{
			this.keyRotationType = keyRotationType;
		}
	}

	/**
	 * True for every type other than none, including external.
	 */
	public boolean getIsRotatingKeys()
	{
		return getKeyRotationType() != KEYROTATION_NONE;
	}

	public byte[] getEncRepeaterBytes()
	{
		synchronized(lock)
		{
			return encRepeaterBytes;
		}
	}

	public void setEncRepeaterBytes(byte[] encRepeaterBytes)
	{
		synchronized(lock)
		{
			this.encRepeaterBytes = encRepeaterBytes;
		}
	}

	public void addDRM(String name, CencDRMInfo drmInfo)
	{
		synchronized(lock)
		{
			drms.put(name, drmInfo);
		}
	}

	/**
	 * Returns a copy, so callers can iterate while DRMs are being added.
	 */
	public Map<String, CencDRMInfo> getDRMs()
	{
		synchronized(lock)
		{
			return new LinkedHashMap<String, CencDRMInfo>(drms);
		}
	}

	/**
	 * The settings for a repeater edge: the key travels only as the repeater key bytes.
	 */
	public byte[] serialize()
	{
		// Copies the DRM map first so no lock is held while each entry serializes itself.
		Map<String, CencDRMInfo> drmsCopy = getDRMs();
		List<byte[]> parts = new ArrayList<byte[]>();
		// Fixed header: version byte, algorithm int, rotation int, two short lengths and the DRM
		// count int, 17 bytes; each DRM then adds a 2-byte name length and a 4-byte data length.
		int size = 1 + 4 + 4 + 2 + 2 + 4;

		byte[] kidBytes = null;
		byte[] repeaterBytes = null;
		synchronized(lock)
		{
			// The KID goes as text in the platform charset, not as 16 raw bytes; lengths are
			// written as shorts, so each part must stay below 32768 bytes to read back.
			kidBytes = kid == null ? new byte[0] : kid.getBytes();
			repeaterBytes = encRepeaterBytes == null ? new byte[0] : encRepeaterBytes;
		}
		size += kidBytes.length + repeaterBytes.length;

		for(Map.Entry<String, CencDRMInfo> entry : drmsCopy.entrySet())
		{
			byte[] nameBytes = entry.getKey().getBytes();
			byte[] drmBytes = entry.getValue().serialize();
			parts.add(nameBytes);
			parts.add(drmBytes);
			size += 2 + nameBytes.length + 4 + drmBytes.length;
		}

		ByteBuffer buffer = ByteBuffer.allocate(size);
		buffer.put((byte)SERIALIZE_VERSION);
		buffer.putInt(getAlgorithm());
		buffer.putInt(getKeyRotationType());
		buffer.putShort((short)kidBytes.length);
		buffer.put(kidBytes);
		buffer.putShort((short)repeaterBytes.length);
		buffer.put(repeaterBytes);
		buffer.putInt(drmsCopy.size());
		// parts alternates name and data, so i and i + 1 form one entry.
		for(int i = 0; i < parts.size(); i += 2)
		{
			buffer.putShort((short)parts.get(i).length);
			buffer.put(parts.get(i));
			buffer.putInt(parts.get(i + 1).length);
			buffer.put(parts.get(i + 1));
		}
		return buffer.array();
	}

	/**
	 * Returns null on an unknown version or any read error such as truncated data, which is
	 * logged; the content key is never set here, so isValid stays false until it is set.
	 */
	public static CencInfo deserialize(byte[] data)
	{
		try
		{
			ByteBuffer buffer = ByteBuffer.wrap(data);
			if (buffer.get() != SERIALIZE_VERSION)
				return null;

			CencInfo cencInfo = new CencInfo();
			cencInfo.setAlgorithm(buffer.getInt());
			cencInfo.setKeyRotationType(buffer.getInt());

			byte[] kidBytes = new byte[buffer.getShort()];
			buffer.get(kidBytes);
			if (kidBytes.length > 0)
				cencInfo.setKID(new String(kidBytes));

			byte[] repeaterBytes = new byte[buffer.getShort()];
			buffer.get(repeaterBytes);
			if (repeaterBytes.length > 0)
				cencInfo.setEncRepeaterBytes(repeaterBytes);

			int drmCount = buffer.getInt();
			for(int i = 0; i < drmCount; i++)
			{
				byte[] nameBytes = new byte[buffer.getShort()];
				buffer.get(nameBytes);
				byte[] drmBytes = new byte[buffer.getInt()];
				buffer.get(drmBytes);
				// Empty entries and unknown types are skipped, yet their bytes were already read,
				// so later entries still line up.
				if (drmBytes.length <= 0)
					continue;

				CencDRMInfo drmInfo = null;
				// The entry's own bytes carry its type, so the name plays no part in choosing the
				// parser.
				switch (CencDRMInfo.getDrmInfoType(drmBytes))
				{
					case CencDRMInfo.CENC_DRM_INFO_TYPE_PLAYREADY:
						drmInfo = CencDRMInfoPlayready.deserialize(drmBytes);
						break;
					case CencDRMInfo.CENC_DRM_INFO_TYPE_VCAS:
						drmInfo = CencDRMInfoVCAS.deserialize(drmBytes);
						break;
					case CencDRMInfo.CENC_DRM_INFO_TYPE_WIDEVINE:
						drmInfo = CencDRMInfoWidevine.deserialize(drmBytes);
						break;
					default:
						break;
				}
				if (drmInfo != null)
					cencInfo.addDRM(new String(nameBytes), drmInfo);
			}
			return cencInfo;
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(CencInfo.class).error("CencInfo.deserialize", e);
		}
		return null;
	}

	@Override
	public String toString()
	{
		return "CencInfo[algorithm:" + getAlgorithmString() + " kid:" + getKID() + " keyRotationType:" + getKeyRotationType() + " drms:" + getDRMs().keySet() + "]";
	}
}
