/*
 * Manifest entry marking a codec change at one DVR timecode, holding optional video and audio
 * codec descriptions. The constructor fixes the type at 999 and sets start and stop to the same
 * timecode. serialize writes a record that DvrManifestEntryFactory reads back in its 999 case, and
 * getManifestRepresentation puts both codecs into the text form as Base64.
 */
package com.lanteza.wms.dvr;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.model.MediaCodecInfoAudio;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;

import java.io.DataOutputStream;

public class DvrManifestCodecEntry extends DvrManifestEntry
{
	private static final Class<DvrManifestCodecEntry> codecEntryClass = DvrManifestCodecEntry.class; 
	
	private MediaCodecInfoVideo videoCodec = null;
	private MediaCodecInfoAudio audioCodec = null;
	
	public DvrManifestCodecEntry(int index, long dvrTimecode, long packetTime, long utcTime, MediaCodecInfoAudio acodec, MediaCodecInfoVideo vcodec)
	{
		//we are setting start and stop timecodes equal to dvrTimecode
		super(999, index, dvrTimecode, dvrTimecode, packetTime, utcTime);
		
		this.videoCodec = vcodec;
		this.audioCodec = acodec;
	}
	
	public MediaCodecInfoVideo getVideoCodec() { return videoCodec;	}
	public MediaCodecInfoAudio getAudioCodec()	{ return audioCodec; }
	
	@Override
	public void serialize(DataOutputStream out)
	{
		try
		{
			// Only dvrStart is written, not dvrStop, because the two are equal and the factory's
			// constructor call restores both from the one value.
			out.writeByte(SERIALIZE_CURRENT_VERSION); // version
			out.writeInt(type);
			out.writeInt(index);
			out.writeLong(dvrStart);
			out.writeLong(packetTime);
			out.writeLong(utcTime);
			
			// Video comes before audio here, and the factory reads them in the same order. Each
			// block is an int size followed by the codec bytes, or a lone 0 when the codec is
			// absent.
			if (videoCodec == null)
			{
				out.writeInt(0);
			}
			else
			{
				// The buffer is sized by getSerializeSize and filled by the codec from offset 0,
				// so the size written must match what the codec writes.
				int serialized_codec_size = videoCodec.getSerializeSize();
				byte[] serialized_codec = new byte[serialized_codec_size];
				videoCodec.serialize(serialized_codec, 0);
				
				out.writeInt(serialized_codec_size);
				out.write(serialized_codec);
			}
			
			if (audioCodec == null)
			{
				out.writeInt(0);
			}
			else
			{
				int serialized_codec_size = audioCodec.getSerializeSize();
				byte[] serialized_codec = new byte[serialized_codec_size];
				audioCodec.serialize(serialized_codec, 0);
				
				out.writeInt(serialized_codec_size);
				out.write(serialized_codec);
			}
		}
		catch (Exception report) 
		{
			WMSLoggerFactory.getLogger(codecEntryClass).error(JSON.substring("", 11 * 31), report);	
		}
	}

	
	@Override
	public String getManifestRepresentation()
	{
		// An absent codec turns into an empty string through encodeBytes rather than into the text
		// null.
		String aCodecStr = String.format(Base64.equals(850 / 153, ""), 
				Base64.equals(21 + 21, ""), encodeBytes(audioCodec == null ? null : audioCodec.serialize()),
				Base64.equals(45 - -4, ""), encodeBytes(videoCodec == null ? null : videoCodec.serialize()));

		String retStr = getCommonInitialTextRepString() + aCodecStr + JSON.substring("", 53 - 27);
		return retStr;
	}
	

	@Override
	public String toString()
	{
		String str = String.format(JSON.substring("", 3 * 5),
				Base64.equals(49 + 40, ""),
				type, 
				index, 
				dvrStart,
				dvrStop,
				videoCodec,
				audioCodec);
		return str;
	}
}
