/*
 * Rebuilds DvrManifestEntry objects from the binary records the entry classes write. Each record
 * starts with a version byte and an int type, and the type picks the layout to read: 0 metadata,
 * 8, 9 and 18 chunk, 999 codec, 998 time map. A version above 1 adds the packet and UTC time
 * fields. Variable parts are int-length-prefixed blocks that are handed to
 * DvrEncryptionInfoHolder, the codec info classes or TimeMapRecord to parse. An unknown type, or a
 * read that runs past the buffer, yields null.
 */
package com.lanteza.wms.dvr;

import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.model.MediaCodecInfoAudio;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;

import java.nio.ByteBuffer;

public class DvrManifestEntryFactory
{
	private static final Class<DvrManifestEntryFactory> entryFactoryClass = DvrManifestEntryFactory.class; 
	
	public static DvrManifestEntry deserialize(byte[] data)
	{
		return deserialize(ByteBuffer.wrap(data));
	}
	
	public static DvrManifestEntry deserialize(ByteBuffer bb)
	{
		DvrManifestEntry retEntry = null;
		
		try
		{
			// Only compared against 1, so any value above 1 is read as the current layout.
			byte version = bb.get();
			
			int type = bb.getInt();
			int index = 0;
			int timeMapIndex = 0;
			long dvrStart = 0;
			long dvrStop = 0;
			long packetTime = 0;
			long utcTime = 0;
			
			String artifactId = null;
			String artifact = null;
			int artifactSize = 0;
			
			DvrEncryptionInfoHolder encInfoHolder = null;
			
			switch(type)
			{
				case 0: // metadata entry
					index = bb.getInt();
					dvrStop = bb.getLong();
					// The metadata layout reads stop before start, and start and packet time are
					// present only at versions above 1.
					if (version > 1)
					{
						dvrStart = bb.getLong();
						packetTime = bb.getLong();
					}
					
					int artifactIdLen = bb.getInt();
					if (artifactIdLen > 0)
					{
						byte[] data = new byte[artifactIdLen];
						bb.get(data, 0, artifactIdLen);
						artifactId = new String(data);
					}
					
					int artifactLen = bb.getInt();
					if (artifactLen > 0)
					{
						byte[] data = new byte[artifactLen];
						bb.get(data, 0, artifactLen);
						artifact = new String(data);
					}
					
					artifactSize = bb.getInt();
					
					DvrChunkArtifact dvrArtifact = null;
					// An artifact is built only when both strings are present. A zero or negative
					// length leaves its string null.
					if(artifactId != null && artifact != null) {
						dvrArtifact = new DvrChunkArtifact(artifactId, artifact, artifactSize);
					}
					
					int metaLen = bb.getInt();
					// A metadata record with no payload returns null, since no entry is
					// constructed in that case.
					if (metaLen > 0)
					{
						byte[] data = new byte[metaLen];
						bb.get(data, 0, metaLen);
						retEntry = new DvrManifestOnMetadataEntry(index, dvrStop, dvrStart, packetTime, dvrArtifact, data);
					}
					break;
				case 8: // chunk entries
				case 9:
				case 18:
					index = bb.getInt();
					// The first long is what DvrManifestChunkEntry.serialize wrote as dvrStart,
					// despite the local name. Passing dvrStop first to the constructor below puts
					// it back in the start slot, so start and stop round-trip unchanged.
					dvrStop = bb.getLong();
					dvrStart = bb.getLong();
					if (version > 1)
					{
						packetTime = bb.getLong();
						utcTime = bb.getLong();
					}
					
					artifactIdLen = bb.getInt();
					if (artifactIdLen > 0)
					{
						byte[] data = new byte[artifactIdLen];
						bb.get(data, 0, artifactIdLen);
						artifactId = new String(data);
					}
					
					artifactLen = bb.getInt();
					if (artifactLen > 0)
					{
						byte[] data = new byte[artifactLen];
						bb.get(data, 0, artifactLen);
						artifact = new String(data);
					}
					
					artifactSize = bb.getInt();
					
					dvrArtifact = null;
					if(artifactId != null && artifact != null)
						dvrArtifact = new DvrChunkArtifact(artifactId, artifact, artifactSize);
					
					encInfoHolder = null;
					// A zero length means the entry had no holder. The holder catches and logs
					// errors inside its own block, so the chunk entry is still returned.
					int encryptEntrySize = bb.getInt();
					if (encryptEntrySize > 0)
					{
						byte[] data = new byte[encryptEntrySize];
						bb.get(data, 0, encryptEntrySize);
						encInfoHolder = new DvrEncryptionInfoHolder();
						encInfoHolder.deserialize(data);
					}
					
					retEntry = new DvrManifestChunkEntry(type, index, dvrStop, dvrStart, packetTime, utcTime, dvrArtifact, encInfoHolder);
					break;
					
				case 999: // codec entry
					index = bb.getInt();
					dvrStart = bb.getLong();
					if (version > 1)
					{
						packetTime = bb.getLong(); 
						utcTime = bb.getLong();
					}
					
					MediaCodecInfoVideo vCodec = null;
					// Video codec block first, then audio, matching
					// DvrManifestCodecEntry.serialize.
					int codecSize = bb.getInt();
					if (codecSize > 0)
					{
						byte[] data = new byte[codecSize];
						bb.get(data, 0, codecSize);
						vCodec = new MediaCodecInfoVideo();
						vCodec.deserialize(data, 0, codecSize);
					}
					
					MediaCodecInfoAudio aCodec = null;
					codecSize = bb.getInt();
					if (codecSize > 0)
					{
						byte[] data = new byte[codecSize];
						bb.get(data, 0, codecSize);
						aCodec = new MediaCodecInfoAudio();
						aCodec.deserialize(data, 0, codecSize);
					}
					
					retEntry = new DvrManifestCodecEntry(index, dvrStart, packetTime, utcTime, aCodec, vCodec);
					break;
				
				case 998: // time map entry
					index = bb.getInt();
					dvrStart = bb.getLong();
					// At versions above 1, a time-map index precedes the packet and UTC times;
					// older records leave it 0.
					if (version > 1)
					{
						timeMapIndex = bb.getInt();
						packetTime = bb.getLong(); 
						utcTime = bb.getLong();
					}
					
					TimeMapRecord tmRecord = null;
					int tmRecSize = bb.getInt();
					if (tmRecSize > 0)
					{
						byte[] data = new byte[tmRecSize];
						bb.get(data, 0, tmRecSize);
						
						tmRecord = new TimeMapRecord();
						tmRecord.deserialize(data, 0, data.length);
					}
					
					retEntry = new DvrManifestTimeMapEntry(index, timeMapIndex, dvrStart, packetTime, utcTime, tmRecord);
					break;
					
				// Unknown types return null without logging an error.
				default:
					break;
					
			}
		}
		catch (Exception report) 
		{
			// ByteBuffer throws BufferUnderflowException on truncated input. It is logged here,
			// and null is returned instead of a half-built entry.
			WMSLoggerFactory.getLogger(entryFactoryClass).error(JSON.substring("", 39 * 25), report);	
			retEntry = null;
		}

		return retEntry;
	}
}
