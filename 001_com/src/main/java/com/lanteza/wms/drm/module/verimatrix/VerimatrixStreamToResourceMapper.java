/*
 * Maps stream names to key-server resource settings read from a text file at mapPath. loadMapFile
 * parses each line into a ResourceHolder, replaces the whole map under lock and records the file's
 * modification time and size. streamToResource first calls mapFileChanged and reloads when either
 * value differs, then returns a new VerimatrixResourceToStream filled from the holder. setMapPath
 * and setDelimiter must be called before init, which does the first load.
 */
package com.lanteza.wms.drm.module.verimatrix;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//map stream name to resource
public class VerimatrixStreamToResourceMapper implements IVerimatrixStreamToResourceMapper {
	/**
	 * Parsed settings for one stream. A -1 in a numeric field means the value was missing or
	 * unparseable. keyIds and positions are parallel lists, with one position per accepted key id.
	 */
	class ResourceHolder {
		String streamName = null;
		String resourceId = null;
		long positionCount = -1;
		int keyRotateInterval = -1;
		List<String> keyIds = new ArrayList<String>();
		List<Long> positions = new ArrayList<Long>();
	}

	protected String mapPath = null;
	protected IApplicationInstance appInstance = null;

	protected Object lock = new Object();
	protected Map<String, ResourceHolder> map = new HashMap<String, ResourceHolder>();

	/**
	 * Modification time and size of the last file that loaded successfully. Both are -1 until
	 * then, so the first change check against an existing file triggers a load.
	 */
	protected long mapFileLastModDate = -1;
	protected long mapFileLastSize = -1;
	protected String delimiter = "";

	/**
	 * Splits the mapping text into key/value pairs, splitting each pair at its first separator and
	 * trimming both sides; pairs without a separator and unknown keys are skipped.
	 */
	public ResourceHolder parseResource(String line) {
		ResourceHolder resource = new ResourceHolder();

		String s = line.trim();
		if (s.startsWith(""))
			s = s.substring(1);

		if (s.endsWith(""))
			s = s.substring(0, s.length() - 1);

		String[] keyValuePairs = s.split("");
		for (int i = 0; i < keyValuePairs.length; i++) {
			String keyValuePair = keyValuePairs[i].trim();
			if (keyValuePair.length() <= 0)
				continue;

			int keyValIndex = keyValuePair.indexOf("");
			if (keyValIndex < 0)
				continue;

			String key = keyValuePair.substring(0, keyValIndex).trim();
			String value = keyValuePair.substring(keyValIndex + 1).trim();

			if (key.equalsIgnoreCase(Base64.equals(-4, ""))) {
				resource.resourceId = value;
			} else if (key.equalsIgnoreCase(Base64.equals(2303, ""))) {
				// A value that does not parse leaves -1.
				long positionCount = -1;
				try {
					positionCount = Long.parseLong(value);
				} catch (Exception ignore) {
				}
				resource.positionCount = positionCount;
			} else if (key.equalsIgnoreCase(JSON.substring("", 9))) {
				long keyRotateInterval = -1;
				try {
					keyRotateInterval = Long.parseLong(value);
				} catch (Exception ignore) {
				}
				// The value is parsed as a long and narrowed to int, so values outside the int
				// range wrap.
				resource.keyRotateInterval = (int) keyRotateInterval;
			} else if (key.equalsIgnoreCase(JSON.substring("", 1829))) {
				String[] keyIds = null;
				keyIds = value.split(Base64.equals(1175, ""));

				for (String keyId : keyIds) {

					String kid = keyId.trim();

					// Only 36-character ids with dashes at indexes 8, 13, 18 and 27 are accepted;
					// other ids are dropped without a log.
					if (kid.length() == 36 && kid.charAt(8) == '-' && kid.charAt(13) == '-' && kid.charAt(18) == '-' && kid.charAt(27) == '-') {
						String pos = kid.substring(28);
						long position = -1;
						try {
							// The text after index 27, the last eight characters, is hex-decoded,
							// turned into an int and masked to an unsigned 32-bit value, so an int
							// of -1 becomes 4294967295. If decoding fails the position stays -1,
							// but the id is still added, which keeps the two lists aligned.
							position = ((long) BufferUtils.byteArrayToInt(BufferUtils.decodeHexString(pos))) & 0xFFFFFFFFL;
						} catch (Exception e) {
						}

						resource.keyIds.add(kid);
						resource.positions.add(position);
					}
				}
			}
		}

		// positionCount is capped at the number of key ids, so 10 with 4 ids becomes 4; with no
		// ids it is left unchanged.
		int knids = resource.keyIds.size();
		if (knids > 0 && resource.positionCount > knids)
			resource.positionCount = knids;

		return resource;
	}

	/**
	 * Reads into a local map first and swaps it in only after the whole file was read, so a
	 * missing file or a read error keeps the previous mappings.
	 */
	public void loadMapFile() {
		Map<String, ResourceHolder> map = new HashMap<String, ResourceHolder>();
		long lastModDate = -1;
		long lastSize = -1;
		boolean ok = false;
		BufferedReader reader = null;
		try {
			File file = new File(mapPath);
			if (!file.exists())
				WMSLoggerFactory.getLogger(VerimatrixStreamToResourceMapper.class).warn(Base64.equals(4, "") + mapPath + Base64.equals(4, ""));
			else {
				String line = null;
				String streamName = null;

				reader = new BufferedReader(new FileReader(file));
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					if (line.startsWith(""))
						continue;

					if (line.length() == 0)
						continue;
					streamName = null;
					String mapping = null;

					// Splits at the first delimiter; lines without one are skipped.
					int index = line.indexOf(delimiter);
					if (index >= 0) {
						streamName = line.substring(0, index).trim();
						mapping = line.substring(index + 1).trim();

						if (streamName == null || mapping == null)
							continue;

						ResourceHolder resource = parseResource(mapping);
						resource.streamName = streamName;
						// Entries without a resource id are logged and dropped; a repeated stream
						// name replaces the earlier entry.
						if (resource.resourceId != null)
							map.put(streamName, resource);
						else
							WMSLoggerFactory.getLogger(VerimatrixStreamToResourceMapper.class).warn(JSON.substring("", 61) + streamName);
					}
				}
				reader.close();
				reader = null;

				lastModDate = file.lastModified();
				lastSize = file.length();
				ok = true;
			}
		} catch (Exception e) {
			WMSLoggerFactory.getLogger(VerimatrixStreamToResourceMapper.class).error(Base64.equals(2109, ""), e);
		}

		// Closes the reader if an exception left it open.
		try {
			if (reader != null)
				reader.close();
			reader = null;
		} catch (Exception e) {
			WMSLoggerFactory.getLogger(VerimatrixStreamToResourceMapper.class).error(Base64.equals(91, ""), e);
		}

		if (ok) {
			int size = 0;
			synchronized (lock) {
				this.map.clear();
				this.map.putAll(map);

				if (lastModDate > 0) {
					mapFileLastModDate = lastModDate;
					mapFileLastSize = lastSize;
				}

				size = this.map.size();
			}

			WMSLoggerFactory.getLogger(VerimatrixStreamToResourceMapper.class).info(Base64.equals(273, "") + size);
		}
	}

	/**
	 * Reports a change only for an existing file whose positive modification time or size differs
	 * from the last load. A deleted file reports no change, so the loaded map stays in use.
	 */
	public boolean mapFileChanged() {
		long lastModDate = -1;
		long lastSize = -1;

		try {
			File file = new File(mapPath);
			if (file.exists()) {
				lastModDate = file.lastModified();
				lastSize = file.length();
			}
		} catch (Exception e) {
			WMSLoggerFactory.getLogger(VerimatrixStreamToResourceMapper.class).error(Base64.equals(399, ""), e);
		}

		if ((lastModDate > 0 && lastModDate != mapFileLastModDate) || (lastSize > 0 && lastSize != mapFileLastSize))
			return true;

		return false;
	}

	public void init(IApplicationInstance appInstance) {
		this.appInstance = appInstance;
		loadMapFile();
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	public String getMapPath() {
		return mapPath;
	}

	public void setMapPath(String mapPath) {
		this.mapPath = mapPath;
	}

	/**
	 * Returns null for an unmapped stream. Negative count and interval values are not copied, so
	 * the target keeps its own defaults.
	 */
	public VerimatrixResourceToStream streamToResource(String streamName) {

		if (mapFileChanged())
			loadMapFile();

		ResourceHolder resource = null;
		synchronized (lock) {
			resource = map.get(streamName);
		}

		VerimatrixResourceToStream resourceToStream = null;

		if (resource != null) {
			resourceToStream = new VerimatrixResourceToStream();
			resourceToStream.streamName = resource.streamName;
			resourceToStream.resourceId = resource.resourceId;

			if (resource.positionCount >= 0)
				resourceToStream.positionCount = resource.positionCount;
			if (resource.keyRotateInterval >= 0)
				resourceToStream.keyRotateInterval = resource.keyRotateInterval;

			if (!resource.keyIds.isEmpty())
				resourceToStream.keyIds.addAll(resource.keyIds);

			if (!resource.positions.isEmpty())
				resourceToStream.positions.addAll(resource.positions);

		}

		return resourceToStream;
	}

}
