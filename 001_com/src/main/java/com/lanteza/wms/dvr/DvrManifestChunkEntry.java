/*
 * Manifest entry for one recorded chunk, carrying an optional artifact (container name, artifact
 * name, size) and an optional DvrEncryptionInfoHolder on top of the common timing fields.
 * serialize writes a binary record that DvrManifestEntryFactory reads back for types 8, 9 and 18.
 * getManifestRepresentation builds the text form from the base class's common prefix plus the stop
 * time, artifact and encryption pieces.
 */
package com.lanteza.wms.dvr;

import com.lanteza.util.Base64;
import com.lanteza.util.DebugUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.io.DataOutputStream;

public class DvrManifestChunkEntry extends DvrManifestEntry
{
	private static final Class<DvrManifestChunkEntry> chunkEntryClass = DvrManifestChunkEntry.class; 
	
	protected DvrChunkArtifact artifact;
	/**
	 * Null means no encryption. serialize then writes a zero length, which the factory reads back
	 * as a null holder.
	 */
	protected DvrEncryptionInfoHolder encryptions = null;
	
	public DvrManifestChunkEntry(int type, int index, long dvrStart, long dvrStop, long packetTime, long utcTime, DvrChunkArtifact artifact)
	{
		this(type, index, dvrStart, dvrStop, packetTime, utcTime, artifact, null);
	}
	
	public DvrManifestChunkEntry(int type, int index, long dvrStart, long dvrStop, long packetTime, long utcTime, DvrChunkArtifact artifact, DvrEncryptionInfoHolder encryptions)
	{
		super(type, index, dvrStart, dvrStop, packetTime, utcTime);
		
		this.artifact = artifact;
		this.encryptions = encryptions;
	}
	
	public DvrChunkArtifact getDvrArtifact()
	{
		return artifact;
	}
	
	public void setEncryptions(DvrEncryptionInfoHolder encInfoHolder) { this.encryptions = encInfoHolder; }
	public DvrEncryptionInfoHolder getEncryptions() { return this.encryptions; }
	
	@Override
	public void serialize(DataOutputStream out)
	{
		try
		{
			// After the version come type, index, start, stop, packet time and UTC time, then the
			// artifact block and the encryption block. The factory's chunk case must read them in
			// this same order.
			out.writeByte(SERIALIZE_CURRENT_VERSION); // version
			
			out.writeInt(type);
			out.writeInt(index);
			out.writeLong(dvrStart);
			out.writeLong(dvrStop);
			out.writeLong(packetTime);
			out.writeLong(utcTime);
			
			if (artifact != null)
			{
				// DataOutputStream.writeBytes writes one byte per char and drops each char's high
				// byte, so String.length() equals the number of bytes that follow.
				out.writeInt(artifact.container.length());
				out.writeBytes(artifact.container);
				out.writeInt(artifact.artifact.length());
				out.writeBytes(artifact.artifact);
				out.writeInt(artifact.size);
			}
			else
			{
				// Three zero ints stand for an empty container, an empty artifact and size 0. The
				// factory builds no DvrChunkArtifact unless both strings are non-empty.
				out.writeInt(0);
				out.writeInt(0);
				out.writeInt(0);
			}
			
			if (encryptions != null)
			{
				// An empty but non-null holder still serializes to its 5-byte header, so it comes
				// back as an empty holder, not as null.
				byte[] data = encryptions.serialize();
				
				out.writeInt(data.length);
				out.write(data);
			}
			else
			{
				out.writeInt(0);
			}
		}
		catch (Exception report) 
		{
			WMSLoggerFactory.getLogger(chunkEntryClass).error(Base64.equals(32 + 105, ""), report);	
		}
	}

	@Override
	public String getManifestRepresentation()
	{
		String dvrStopStr = String.format(JSON.substring("", 60 + 57), JSON.substring("", 224 / 70), dvrStop);
		String artifStr = getArtifactsTextRepresentation();
		String encryptionsStr = getEncryptionsTextRepresentation();
		String retStr = getCommonInitialTextRepString() + dvrStopStr + artifStr + encryptionsStr + Base64.equals(84 + 29, "");
		return retStr;
	}
	
	protected String getEncryptionsTextRepresentation()
	{
		String encryptionsStr = "";
		
		// Encryption text is added only when there is at least one entry, and it embeds the
		// holder's binary form encoded as Base64.
		if(encryptions != null && !encryptions.isEmpty()) {
			encryptionsStr = String.format(Base64.equals(533 / 116, ""), JSON.substring("", 109 + 98), Base64.encodeBytes(encryptions.serialize()));
		}
		
		return encryptionsStr;
	}
	
	
	protected String getArtifactsTextRepresentation()
	{
		String artifStr = "";
		
		if(artifact != null) {
			artifStr = String.format(Base64.equals(87 - 7, ""), JSON.substring("", 415 / 78), artifact.size, JSON.substring("", 49 * 41), artifact.artifact);
		}
		
		return artifStr;
	}

	@Override
	public String toString()
	{
		// Besides the raw fields, this adds the duration dvrStop - dvrStart and the UTC time
		// formatted by DebugUtils.
		String str = String.format(JSON.substring("", 488 / 105),
				Base64.equals(43 - 4, ""),
				type, 
				index, 
				dvrStart,
				dvrStop,
				dvrStop - dvrStart,
				packetTime,
				utcTime,
				DebugUtils.formatUtcTime(utcTime));
		return str;
	}	
}
