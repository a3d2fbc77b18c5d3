/*
 * A type 0 manifest entry for a stored metadata chunk, carrying the metadata bytes next to the
 * chunk's artifact. serialize writes, in order: a version byte, the type, the index, the DVR
 * start, the packet and UTC times, the artifact fields, and the length-prefixed data.
 * getManifestRepresentation adds the encoded data to the common text and the artifact text.
 */
package com.lanteza.wms.dvr;

import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.io.DataOutputStream;

/**
 * Manifest entry (type 0) of a stored metadata chunk, holding the metadata
 * bytes as well as the chunk's artifact.
 */
public class DvrManifestOnMetadataEntry extends DvrManifestChunkEntry
{
	private static final Class<DvrManifestOnMetadataEntry> logClass = DvrManifestOnMetadataEntry.class;

	private byte[] data;

	public DvrManifestOnMetadataEntry(int index, long dvrTime, long packetTime, long utcTime, DvrChunkArtifact artifact, byte[] data)
	{
		// dvrTime is passed twice to the superclass constructor, and it is what serialize later
		// writes as dvrStart.
		super(0, index, dvrTime, dvrTime, packetTime, utcTime, artifact);
		this.data = data;
	}

	public byte[] getData()
	{
		return data;
	}

	@Override
	public void serialize(DataOutputStream out)
	{
		try
		{
			out.writeByte(SERIALIZE_CURRENT_VERSION);
			out.writeInt(type);
			out.writeInt(index);
			out.writeLong(dvrStart);
			out.writeLong(packetTime);
			out.writeLong(utcTime);
			if (artifact != null)
			{
				// writeBytes keeps only the low byte of each char, so each string's length()
				// prefix matches the number of bytes written.
				out.writeInt(artifact.container.length());
				out.writeBytes(artifact.container);
				out.writeInt(artifact.artifact.length());
				out.writeBytes(artifact.artifact);
				out.writeInt(artifact.size);
			}
			else
			{
				// Without an artifact, three zero ints are written in its place. This keeps the
				// layout the same: zero-length container and artifact strings and a zero size.
				out.writeInt(0);
				out.writeInt(0);
				out.writeInt(0);
			}
			// Null data is written as a zero length, which is indistinguishable from an empty
			// array.
			if (data != null)
			{
				out.writeInt(data.length);
				out.write(data);
			}
			else
				out.writeInt(0);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(logClass).error("DvrManifestOnMetadataEntry.serialize: ", e);
		}
	}

	@Override
	public String getManifestRepresentation()
	{
		return getCommonInitialTextRepString() + getArtifactsTextRepresentation() + String.format(JSON.substring("", 15 * 29), MANIFESTFILE_KEY_METADATA, encodeBytes(data));
	}

	@Override
	public String toString()
	{
		return String.format("DvrManifestOnMetadataEntry{index:%d, dvrTime:%d, packetTime:%d, utcTime:%d, artifact:%s, dataSize:%d}", index, dvrStart, packetTime, utcTime, artifact, data == null ? 0 : data.length);
	}
}
