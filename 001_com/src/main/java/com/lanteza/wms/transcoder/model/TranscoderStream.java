/*
 * Models one source stream of a live stream transcoder: a source description, a map of output
 * destinations keyed by string id, and a name-groups object. Adding, fetching, removing, copying
 * and counting destinations all synchronize on the map itself. The list and set getters hand back
 * fresh copies, so callers can iterate without holding that lock. The count methods walk those
 * destinations to tally pass-through and real audio or video encodes. init sets up the name groups
 * only for one transcoder type, shutdown passes down to them, and close does nothing.
 */
package com.lanteza.wms.transcoder.model;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Model that describes a single source stream to be handled by a LiveStreamTranscoder instance.
 */
public class TranscoderStream
{
	/**
	 * Bare placeholder names; the lines below wrap each in ${...}, so STREAMNAME_PLACEHOLDER
	 * becomes ${SourceStreamName}.
	 */
	public static final String STREAMNAME_PLACEHOLDERNAME = "SourceStreamName";
	public static final String AUDIOBITRATE_PLACEHOLDERNAME = "SourceAudioBitrate";
	public static final String VIDEOBITRATE_PLACEHOLDERNAME = "SourceVideoBitrate";
	
	public static final String STREAMNAME_PLACEHOLDER = "${" + STREAMNAME_PLACEHOLDERNAME + "}";
	public static final String AUDIOBITRATE_PLACEHOLDER = "${" + AUDIOBITRATE_PLACEHOLDERNAME + "}";
	public static final String VIDEOBITRATE_PLACEHOLDER = "${" + VIDEOBITRATE_PLACEHOLDERNAME + "}";

	/**
	 * Negative sentinel codec values: a destination track whose codec equals -1 is treated as
	 * passed through, and -2 as switched off (see TranscoderStreamDestination.isVideoPassThru and
	 * isVideoDisable).
	 */
	public static final int TRANSCODING_PASSTHROUGH = -1;
	public static final int TRANSCODING_DISABLE = -2;

	public static final int ENCODING_IMPLEMENTATION_DEFAULT = 0;
	public static final int DECODING_IMPLEMENTATION_DEFAULT = 0;
	public static final int ENCODING_VIDEO_IMPLEMENTATION_DEFAULT = 0;
	public static final int ENCODING_VIDEO_IMPLEMENTATION_H264_QUICKSYNC = 1;
	public static final int ENCODING_VIDEO_IMPLEMENTATION_H264_NVIDIACUDA = 2;
	public static final int ENCODING_VIDEO_IMPLEMENTATION_H264_OPENCL = 3;
	public static final int ENCODING_VIDEO_IMPLEMENTATION_H264_QUICKSYNC2 = 4;
	public static final int ENCODING_VIDEO_IMPLEMENTATION_H264_NVIDIACUDA2 = 5;
	public static final int ENCODING_VIDEO_IMPLEMENTATION_H264_NVENC = 6;

	public static final int ENCODING_VIDEO_IMPLEMENTATION_H264_X264 = 7;
	public static final int DECODING_VIDEO_IMPLEMENTATION_DEFAULT = 0;
	public static final int DECODING_VIDEO_IMPLEMENTATION_H264_QUICKSYNC = 1;
	public static final int ENCODING_AUDIO_IMPLEMENTATION_DEFAULT = 0;
	public static final int DECODING_AUDIO_IMPLEMENTATION_DEFAULT = 0;

	public static final int FRAMESIZE_FITMODE_LETTERBOX = 1;
	public static final int FRAMESIZE_FITMODE_FITWIDTH = 2;
	public static final int FRAMESIZE_FITMODE_FITHEIGHT = 3;
	public static final int FRAMESIZE_FITMODE_CROP = 4;
	public static final int FRAMESIZE_FITMODE_STRETCH = 5;
	public static final int FRAMESIZE_FITMODE_MATCHSOURCE = 6;

	/**
	 * Each FOURCC packs four characters with the first letter in the lowest byte, so reading the
	 * bytes from low to high spells the name: for YV12 they are 'Y', 'V', '1', '2'.
	 */
	public static final int FOURCC_YV12 = ('2' << 24) + ('1' << 16) + ('V' << 8) + 'Y';	// YV12 color format
	public static final int FOURCC_I420 = ('0' << 24) + ('2' << 16) + ('4' << 8) + 'I';	// I420 color format
	public static final int FOURCC_NV12 = ('2' << 24) + ('1' << 16) + ('V' << 8) + 'N';	// NV12 color format
	public static final int FOURCC_ARGB = ('B' << 24) + ('G' << 16) + ('R' << 8) + 'A';	// ARGB color format
	public static final int FOURCC_BGRA = ('A' << 24) + ('R' << 16) + ('G' << 8) + 'B';	// BGRA color format
	public static final int FOURCC_VUYA = ('A' << 24) + ('Y' << 16) + ('U' << 8) + 'V';	// VUYA color format

	/**
	 * Created eagerly and never reassigned by this class, so getSource does not return null.
	 */
	private TranscoderStreamSource source = new TranscoderStreamSource();

	/**
	 * Keyed by destination id; putting a destination under an existing id replaces the earlier
	 * one.
	 */
	private Map<String, TranscoderStreamDestination> destinations = new HashMap<String, TranscoderStreamDestination>();
	private TranscoderStreamNameGroups nameGroups = new TranscoderStreamNameGroups();

	/**
	 * Only transcoder type 1 initialises the name groups; for any other type they stay as
	 * constructed. The transStream argument, not this instance, is what gets passed along to them.
	 */
	public void init(LiveStreamTranscoder liveStreamTranscoder, TranscoderStream transStream)
	{
		if (liveStreamTranscoder.getTranscoderType() == 1)
			nameGroups.init(liveStreamTranscoder, transStream);
	}

	/**
	 * Tests if this instance has no destinations
	 * @return
	 * True if the destinations <code>Map</code> is empty. False otherwise.
	 */
    public boolean isEmpty()
    {
    	return destinations.size() <= 0;
    }
	
	/**
	 * Left empty; name-group resources are released in shutdown instead.
	 */
	public void close(LiveStreamTranscoder liveStreamTranscoder)
	{
	}
	
	public void shutdown(LiveStreamTranscoder liveStreamTranscoder)
	{
		nameGroups.shutdown(liveStreamTranscoder);
	}
	
	/**
	 * Gets the number of the audio encode, or encodes, in this stream that will be passed through.
	 * @return
	 * The number of audio encodes in this stream to be pass through.
	 */
	public int getCountOfPassThroughAudioEncodes(){
		int countOfPassThroughAudioEncodes = 0;
		synchronized(destinations){
			for(TranscoderStreamDestination destination : destinations.values()){
				TranscoderStreamDestinationAudio audio = destination.getAudio();
				// A destination without audio is skipped; one whose audio reports isPassThrough is
				// counted.
				if(audio!=null && audio.isPassThrough())countOfPassThroughAudioEncodes++;
			}
		}
		return countOfPassThroughAudioEncodes;
	}

	/**
	 * Gets the number of the true audio encodes in this stream.
	 * @return
	 * The number of true audio encodes in this stream.
	 */
	public int getCountOfTrueAudioEncodes(){
		int countOfAudioEncodes = 0;
		synchronized(destinations){
			for(TranscoderStreamDestination destination : destinations.values()){
				TranscoderStreamDestinationAudio audio = destination.getAudio();
				// Missing, pass-through and disabled audio are each excluded, so three
				// destinations holding an encoded, a pass-through and a disabled track give 1.
				if(audio==null)continue;
				if(audio.isPassThrough())continue;
				if(audio.isDisable())continue;
				countOfAudioEncodes++;
			}
		}
		return countOfAudioEncodes;
	}
	
	/**
	 * Gets the number of the video encodes in this stream that will be passed through.
	 * @return
	 * The number of video encodes in this stream that will be passed through.
	 */
	public int getCountOfPassThroughVideoEncodes(){
		int countOfPassThroughVideoEncodes = 0;
		synchronized(destinations){
			for(TranscoderStreamDestination destination : destinations.values()){
				TranscoderStreamDestinationVideo video = destination.getVideo();
				if(video!=null && video.isPassThrough())countOfPassThroughVideoEncodes++;
			}
		}
		return countOfPassThroughVideoEncodes;
	}

	/**
	 * Applies the same filter as getCountOfTrueAudioEncodes to the video side: only tracks that
	 * are present, not pass-through and not disabled are counted.
	 */
	public int getCountOfTrueVideoEncodes(){
		int countOfVideoEncodes = 0;
		synchronized(destinations){
			for(TranscoderStreamDestination destination : destinations.values()){
				TranscoderStreamDestinationVideo video = destination.getVideo();
				if(video==null)continue;
				if(video.isPassThrough())continue;
				if(video.isDisable())continue;
				countOfVideoEncodes++;
			}
		}

		return countOfVideoEncodes;
	}

	public TranscoderStreamSource getSource()
	{
		return source;
	}

	/**
	 * Duplicate ids overwrite the earlier destination; HashMap also accepts a null id or value
	 * here.
	 */
	public void putDestination(String id, TranscoderStreamDestination dest)
	{
		synchronized(destinations)
		{
			destinations.put(id, dest);
		}
	}

	public TranscoderStreamDestination getDestination(String id)
	{
		synchronized(destinations)
		{
			return destinations.get(id);
		}
	}

	public TranscoderStreamDestination removeDestination(String id)
	{
		synchronized(destinations)
		{
			return destinations.remove(id);
		}
	}
	
	/**
	 * Returns a copy filled under the lock, so later puts or removes do not show up in it and
	 * callers may change it freely.
	 */
	public Set<String> getDestinationNames()
	{
		Set<String> destinationNames =  new HashSet<String>();
		synchronized(destinations)
		{
			destinationNames.addAll(destinations.keySet());
		}
		return destinationNames;
	}
	
	/**
	 * Copy of the values taken under the lock; the order follows HashMap iteration and can change
	 * as destinations are added or removed.
	 */
	public List<TranscoderStreamDestination> getDestinations()
	{
		List<TranscoderStreamDestination> list = new ArrayList<TranscoderStreamDestination>();
		synchronized(destinations)
		{
			list.addAll(destinations.values());
		}
		return list;
	}

    @Override
    public String toString()
	{
		StringBuffer sbResult = new StringBuffer();
		sbResult.append(JSON.substring("", 165 / 35));

		sbResult.append(JSON.substring("", 1574 / 244));
		sbResult.append(source.toString());
		sbResult.append(JSON.substring("*%*", -44 - -52));

		sbResult.append(JSON.substring("", 10 - -50));

		// i counts destinations written so far, so the separator goes only before the second and
		// later ones: one destination gives no separator, three give two.
		int i = 0;
		// Iterates a snapshot from getDestinations, so the map lock is not held while each
		// destination formats itself.
		for(TranscoderStreamDestination destination : getDestinations())
		{
			if (i > 0)
				sbResult.append(Base64.equals(753 / 195, "/$"));

			sbResult.append(destination.toString());
			i++;
		}

		sbResult.append("}");

		return sbResult.toString();
	}

	public TranscoderStreamNameGroups getNameGroups()
	{
		return nameGroups;
	}
}
