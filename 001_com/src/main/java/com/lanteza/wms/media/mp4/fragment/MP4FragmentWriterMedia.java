/*
 * Mutable settings and samples for writing one track's MP4 fragments; the fragment writers read
 * the public fields directly. Timing defaults to 10,000,000 units per second.
 */
package com.lanteza.wms.media.mp4.fragment;

import java.util.ArrayList;
import java.util.List;

import com.lanteza.wms.drm.cenc.CencInfo;
import com.lanteza.wms.drm.playready.PlayReadySampleData;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.util.MPEGDashSampleAuxiliaryData;

public class MP4FragmentWriterMedia
{
	/**
	 * Declared with a wildcard, so elements read as IMP4MediaPacket. Adding elements needs a
	 * concretely typed list assigned here.
	 */
	public List<? extends IMP4MediaPacket> packets = new ArrayList<IMP4MediaPacket>();
	/**
	 * MP4TextTrackFragmentWriter writes this as the size of its single sample.
	 */
	public int mediaSize = 0;

	public int sequenceNumber = 0;
	public long startTimecode = 0;
	public long lastTimecode = 0;
	public long duration = 0;
	public long timescale = 10000000;
	/**
	 * MP4TextTrackFragmentWriter multiplies duration by this before writing the sample duration.
	 * For example, a duration of 20,000,000 with adjust 1 stays 20,000,000.
	 */
	public int timescaleAdjust = 1;
	public long createTime = 0;

	public String majorBrand = null;
	public int majorBrandVersion = 0;
	public String[] compatibleBrands = null;
	public String componentName = null;

	public int mvhdVersion = 0;
	public int tkhdVersion = 0;
	public int mdhdVersion = 0;

	public int trackId = 1;
	public int trackType = 0;
	public int trackCodec = -1;
	public long trackTimescale = 10000000;
	public long trackDuration = 0;
	public int trackWidth = 0;
	public int trackHeight = 0;
	public byte[] trackAVCCBytes = null;
	public byte[] trackHVCCBytes = null;
	public byte[] trackAudioCodecConfigBytes = null;
	public int trackAudioChannelCount = 0;
	public int trackAudioSampleRate = 0;

	public int tfhdFlags = 0;
	public long tfhdSampleBaseDataOffset = 0;
	public int tfhdSampleDescriptionIndex = 0;
	public int tfhdDefaultSampleDuration = 0;
	public int tfhdDefaultSampleSize = 0;
	public int tfhdDefaultSampleFlags = 0;
	/**
	 * These are the same three flags that MP4TextTrackFragmentWriter.writeAtomTRUN writes,
	 * although that method builds its own value instead of reading this field.
	 */
	public int trunFlags = MP4FragmentWriter.MP4_TRUN_SAMPLE_DURATION | MP4FragmentWriter.MP4_TRUN_SAMPLE_SIZE | MP4FragmentWriter.MP4_TRUN_SAMPLE_TIME_OFFSET;

	public int sidxReferenceId = 1;
	public long sidxFirstOffset = 0;

	public boolean writeUUID = true;
	public long[] readAheadStartTimes = new long[0];
	public long[] readAheadDurations = new long[0];

	public PlayReadySampleData playReadySampleData = null;
	public CencInfo cencInfo = null;
	public List<MPEGDashSampleAuxiliaryData> sampleAuxData = null;
}
