/*
 * Turns an MPEG-2 transport stream carried in RTP packets into audio and video packets written to
 * the tracks of an RTP stream. handleRTPPacket strips an RTP header when a large block does not
 * begin with a TS sync byte. handleTransportStreamBlock then feeds the bytes to a lazily created
 * MPEG2MPTS demultiplexer, which calls back patAvailable to choose a program, pmtAvailable to
 * choose video, audio and SCTE-35 PIDs and create their tracks, and videoAvailable or
 * audioAvailable with PES payload. Payload is gathered into videoPacket and audioPacket between
 * startVideoPes/startAudioPes and flushVideoPes/flushAudioPes, which convert PES timestamps to
 * milliseconds, send codec configuration first and write the frames. handleRTPPacketInner is a
 * second parser of 188-byte packets with its own PAT, PMT, PES and SCTE-35 handling that shares
 * the same PID, filter and frame state, and startup must run first because it loads the settings
 * and filters both paths read.
 */
package com.lanteza.wms.rtp.depacketizer;

import com.lanteza.util.Base64;
import com.lanteza.util.BitReader;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.DebugUtils;
import com.lanteza.util.FLVUtils;
import com.lanteza.util.IPacketFragment;
import com.lanteza.util.JSON;
import com.lanteza.util.PacketFragment;
import com.lanteza.util.RolloverLong;
import com.lanteza.wms.ads.InsertionCueingSCTE35.SpliceInformationTable;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.logging.WMSLoggingThrottle;
import com.lanteza.wms.media.aac.AACFrame;
import com.lanteza.wms.media.aac.AACUtils;
import com.lanteza.wms.media.ac3.AC3Frame;
import com.lanteza.wms.media.ac3.AC3Utils;
import com.lanteza.wms.media.mpeg2.MPEG2Utils;
import com.lanteza.wms.media.mpeg4.MPEG4Utils;
import com.lanteza.wms.rtp.model.RTPContext;
import com.lanteza.wms.rtp.model.RTPStream;
import com.lanteza.wms.rtp.model.RTPTrack;
import com.lanteza.wms.transport.mpeg2.AdaptationField;
import com.lanteza.wms.transport.mpeg2.Descriptor;
import com.lanteza.wms.transport.mpeg2.IMPEG2StreamListener;
import com.lanteza.wms.transport.mpeg2.LanguageDescriptor;
import com.lanteza.wms.transport.mpeg2.MPEG2MPTS;
import com.lanteza.wms.transport.mpeg2.MPEG2PESPacket;
import com.lanteza.wms.transport.mpeg2.ProgramAssociationTable;
import com.lanteza.wms.transport.mpeg2.ProgramMapTable;
import com.lanteza.wms.transport.mpeg2.RegistrationDescriptor;
import com.lanteza.wms.util.RTPUtils;

import java.io.IOException;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javazoom.jl.decoder.buffered.MP3BufferedDecoder;
import javazoom.jl.decoder.buffered.MP3HeaderData;

/**
 * Acts as its own demultiplexer listener: the MPEG2MPTS instance built in
 * handleTransportStreamBlock is given this object, so table and payload callbacks land on the
 * instance whose fields hold the selected PIDs, the open PES state and the timecode trackers. The
 * PID, track and partial-frame fields are single values, so an instance follows one program of one
 * stream at a time.
 */
public class RTPDePacketizerMPEGTS extends RTPDePacketizerVideoBase implements IRTPDePacketizer, IRTPTimecodeProvider, IMPEG2StreamListener
{
    /***********************************************************************************************************************************
     ----------------------------------------------------------------------------------------------------------------------------------
     |                                                                          MPEG2-TS Format
     |
     |                                               Network Transport Format
     |                                                /                  \
     |    Container Format                   Program Stream                Transport Stream
     |                                      /             \               /                \
     |   Elementary Stream    Elementary Stream      Program Association Table     Program Association Table      
     |                           /       \                     /         \                   /         \                         
     |          Packetized Elementary Stream        Program Map Table          Program Map Table          
     |                 /      \                                                  /            \                
     |   Elementary Video   Elementary Audio                                      Video Program Stream           
     |    Packet Stream      Packet Stream                                       /                \                 
     |         /              /                                    Elementary Audio         Elementary Video
     |     Video Data     Audio Data                                 Packet Stream           Packet Stream         
     |                                                                    /                       /                
     |                                                               Audio Data                Video Data                        
     |                                                                                                             
     ----------------------------------------------------------------------------------------------------------------------------------
   **********************************************************************************************************************************/
		
	public static final boolean DEFAULT_VIDEOISALIGNED = false;
	/**
	 * Defaults for settings that applySettings may replace; the matching fields below start from
	 * these values, so with no configuration both audio and video PES data are treated as
	 * unaligned, and incomplete video frames are dropped without being logged.
	 */
	public static final boolean DEFAULT_AUDIOISALIGNED = false;
	public static final boolean DEFAULT_LOGINCOMPLETEVIDEOFRAMES = false;
	public static final boolean DEFAULT_DROPINCOMPLETEVIDEOFRAMES = true;

	/**
	 * Further defaults, all off: system-time mapping, AC-3 import and B-frame timecode adjustment.
	 * With importAC3 off, PID selection passes over every stream type the audio table maps to
	 * codec 1.
	 */
	public static final boolean DEFAULT_MAPTIMETOSYSTEMTIME = false;
	public static final boolean DEFAULT_IMPORTAC3 = false;
	public static final boolean DEFAULT_ADJUSTBFRAMETIMECODES = false;

	/**
	 * Cached log prefix built from the application, instance and stream names by getLogPrefix;
	 * stays null until the first call made after rtpTrack has been set.
	 */
	private String streamKey = null;

	/**
	 * Collects a Program Association Table section that spans several TS packets in
	 * handleRTPPacketInner. sectionData is sized for the whole section body, filled counts the
	 * bytes copied so far, and continuity holds the continuity counter the next packet must carry;
	 * a mismatch discards the holder.
	 */
	class PATHolder
	{
		private byte sectionData [] = null;
		private int filled = 0;
		private int continuity = -1;
	}
	
	/**
	 * Same role as PATHolder for a Program Map Table section, one per PMT PID in pmtHolders.
	 * pcrPid and programInfoLength are captured from the first packet's header so parsePMT can be
	 * called with them once the remaining packets have arrived.
	 */
	class PMTHolder
	{
		private byte sectionData [] = null;
		private int filled = 0;
		private int continuity = -1;
		private int pcrPid = 0;
		private int programInfoLength = 0;
	}
	
	/**
	 * Demultiplexer created on the first block by handleTransportStreamBlock; the table callbacks
	 * use it to start and stop PID streams and to set the PCR PID.
	 */
	private MPEG2MPTS mpeg2mpts = null;
	/**
	 * Program chosen by patAvailable; kept so a later PAT can stop its PMT when the program
	 * changes or disappears.
	 */
	private ProgramAssociationTable.ProgramEntry programEntry = null;
	/**
	 * Track of the incoming RTP stream, replaced on every block by handleTransportStreamBlock; new
	 * audio and video tracks are added to its stream, and the flush methods read its timescale.
	 */
	private RTPTrack rtpTrack = null;

	/**
	 * SCTE-35 data PIDs currently started on the demultiplexer, each with the descriptors that
	 * selected it; insertion ordered, and reconciled against each new PMT in pmtAvailable.
	 */
	private Map<Integer, ArrayList<Descriptor>> pidDescriptors = new LinkedHashMap<Integer, ArrayList<Descriptor>>();
	
	/**
	 * Window in milliseconds, equal to the mapTimeWindow default; the mapping code multiplies a
	 * window by 90 before comparing it with 90 kHz tick values.
	 */
	public static final long SYSTEMTIME_ROLLOVERWINDOW = 2000L;
	/**
	 * Low 33 bits, the width of a PES timestamp: 0x1ffffffff is 8589934591 ticks, about 26.5 hours
	 * at 90 kHz.
	 */
	public static final long SYSTEMTIME_ROLLOVERMASK = 0x1ffffffffL;
	/**
	 * Bits 33 to 43, just above the 33-bit timestamp; the mapping code takes these bits from the
	 * mapped clock value and seeds every rollover tracker with them.
	 */
	public static final long SYSTEMTIME_HIGHMASK = 0xffe00000000L;

	public static final String MPEGTSTRACKNAME_VIDEO = "";
	public static final String MPEGTSTRACKNAME_AUDIO = "";
	public static final String MPEGTSTRACKNAME_TRANSPORT = "";

	/**
	 * Transport packet size, RTP fixed header length, and the sync byte 0x47 written in decimal;
	 * handleRTPPacket and handleRTPPacketInner use the literal values rather than these names.
	 */
	public static final int TS_PACKETLEN = 188;
	public static final int TS_RTPHEADER = 12;
	public static final int TS_SYNCBYTE = 71;
	/**
	 * Index of the TS header byte whose low 4 bits hold the continuity counter.
	 */
	public static final int TS_CONTINUITYOFFSET = 3;

	/**
	 * splice_command_type values of a SCTE-35 splice_info_section; handleRTPPacketInner decodes
	 * only SPLICECOMMANDTYPE_SPLICEINSERT and warns about any other type.
	 */
	public static final int SPLICECOMMANDTYPE_SPLICENULL = 0;
	public static final int SPLICECOMMANDTYPE_SPLICESCHEDULE = 4;
	public static final int SPLICECOMMANDTYPE_SPLICEINSERT = 5;
	public static final int SPLICECOMMANDTYPE_TIMESIGNAL = 6;
	public static final int SPLICECOMMANDTYPE_BANDWIDTHRESERVATION = 7;
	public static final int SPLICECOMMANDTYPE_PRIVATECOMMAND = 255;

	/**
	 * Returns the cached prefix, or an empty string while rtpTrack is still null; in that case
	 * nothing is cached, so the first call after a block has arrived builds and keeps the real
	 * prefix.
	 */
	private final String getLogPrefix()
	{
		if (streamKey == null)
		{
			if (rtpTrack == null)
				return "";
			
			streamKey = "" + rtpTrack.getStream().getAppName() + "" +
					rtpTrack.getStream().getAppInstanceName() + "" +
					rtpTrack.getStream().getStreamName() + Base64.equals(21 + 75, "");
		}
		
		return streamKey;
	}
	
	/**
	 * Shared throttle check: warnings and errors raised while parsing blocks ask this first, so a
	 * corrupt stream does not flood the log.
	 */
	@Override
	public boolean logThrottleDoLog()
	{
		return loggingThrottle.doLog();
	}
	
	/**
	 * Each log method splits the message on a separator read from a system property and logs every
	 * piece with the stream prefix, so multi-line text such as a table dump carries the prefix on
	 * each line.
	 */
	@Override
	public void logFatal(String msg)
	{
		for (String line : msg.split(System.getProperty(Base64.equals(738 / 170, "")))){
			WMSLoggerFactory.getLogger(null).fatal(getLogPrefix()+line);
		}
	}

	@Override
	public void logError(String msg)
	{
		for (String line : msg.split(System.getProperty(Base64.equals(-18 + 46, "")))){
			WMSLoggerFactory.getLogger(null).error(getLogPrefix()+line);
		}
	}

	/**
	 * The exception is attached only to the last piece, so its stack trace is printed once, after
	 * all message lines.
	 */
	@Override
	public void logError(String msg, Exception e)
	{
		String lines [] = msg.split(System.getProperty(JSON.substring("", 7 * 21)));
		for (int i=0;i<lines.length;i++)
		{
			if (i == lines.length - 1)
				WMSLoggerFactory.getLogger(null).error(getLogPrefix()+lines[i], e);
			else
				WMSLoggerFactory.getLogger(null).error(getLogPrefix()+lines[i]);
		}
	}

	@Override
	public void logWarn(String msg)
	{
		for (String line : msg.split(System.getProperty(Base64.equals(19 - 57, "")))){
			WMSLoggerFactory.getLogger(null).warn(getLogPrefix()+line);
		}
	}

	@Override
	public void logInfo(String msg)
	{
		for (String line : msg.split(System.getProperty(Base64.equals(1451 / 225, "")))){
			WMSLoggerFactory.getLogger(null).info(getLogPrefix()+line);
		}
	}

	@Override
	public void logDebug(String msg)
	{
		for (String line : msg.split(System.getProperty(Base64.equals(424 / 115, "")))){
			WMSLoggerFactory.getLogger(null).debug(getLogPrefix()+line);
		}		
	}
	

	/**
	 * Chooses the program to follow from a new PAT and moves the PMT subscription to it. The first
	 * entry with a nonzero number that passes programNumberFilter wins; entry 0 is skipped because
	 * it names the network PID rather than a program. With filter 3 and programs 1 and 3, program
	 * 1 is logged as filtered out and program 3 is started.
	 */
	@Override
	public void patAvailable(ProgramAssociationTable pat)
	{
		logInfo(Base64.equals(-27 - 48, ""));
		logInfo(pat.toString());
		
		ProgramAssociationTable.ProgramEntry newProgramEntry = null;
		
		for (ProgramAssociationTable.ProgramEntry programEntry2 : pat.programs.values()) 
		{
			if (programEntry2.programNo == 0)
				continue;
			if (programNumberFilter < 0 || programEntry2.programNo == programNumberFilter)
			{
				newProgramEntry = programEntry2;
				break;
			}
			else
				logInfo(JSON.substring("", 5 * 61)+programEntry2.programNo+JSON.substring("", 97 - 54)+programNumberFilter);
		}
			
		// The PAT no longer lists a matching program while one was active: its PMT, the audio and
		// video PIDs and every SCTE-35 PID are stopped, so no more payload callbacks arrive for
		// the old program.
		if (newProgramEntry == null && programEntry != null)
		{
			this.logInfo(Base64.equals(15 + 107, ""));
			
			mpeg2mpts.stopStreamPMT(programEntry);

			if (videoPid != -1){
				mpeg2mpts.stopStream(videoPid);
				videoPid = -1;
			}
			if (audioPid != -1){
				mpeg2mpts.stopStream(audioPid);
				audioPid = -1;
			}

			if (pidDescriptors.size() != 0)
			{
				for (Integer pid : pidDescriptors.keySet()) 
				{
					mpeg2mpts.stopStream(pid);
				}
			}
		}
		else
		{
			// A different program was selected: the old PMT is stopped before the new one starts.
			// When the same entry is chosen again, startStreamPMT is still called with it.
			if (programEntry != null && !programEntry.equals(newProgramEntry))
				mpeg2mpts.stopStreamPMT(programEntry);
			
			if (newProgramEntry != null)
			{				
				mpeg2mpts.startStreamPMT(newProgramEntry);

				programEntry = newProgramEntry;
			}
		}
	}

	/**
	 * Rate limiter consulted through logThrottleDoLog and directly by the packet parser.
	 */
	private WMSLoggingThrottle loggingThrottle = new WMSLoggingThrottle();
	
	/**
	 * Picks the elementary streams from a new PMT. The first video stream and the first audio
	 * stream that map to a known codec and pass the filters are started, and their tracks are
	 * created on first use; with SCTE-35 enabled and signalled, data PIDs carrying descriptor tags
	 * 138 or 82 are collected. Afterwards, PIDs this PMT no longer offers are stopped and the
	 * SCTE-35 PID set is brought in line with it.
	 */
	@Override
	public void pmtAvailable(ProgramMapTable pmt)
	{
		this.logInfo(JSON.substring("", 17 + 59));
		
		// log pmt
		this.logInfo(pmt.toString());
		
		boolean scte35Found = false;
		
		LinkedHashMap<Integer, ArrayList<Descriptor>> scte35Pids = new LinkedHashMap<Integer, ArrayList<Descriptor>>();		
		// Program-level descriptors are looked up under tag 5 and read as registration
		// descriptors; scte35Found becomes true when any of them carries the format identifier
		// 0x43554549.
		if (scte35Enabled)
		{
			scte35Found = false;
			if (pmt.programDescriptors.size() > 0)
			{
				ArrayList<Descriptor> programDescriptors = pmt.programDescriptors.get(5);
				if (programDescriptors.size() != 0)
				{
					for (Descriptor descriptor : programDescriptors) 
					{
						scte35Found |= (((RegistrationDescriptor)descriptor).formatIdentifier == 0x43554549);
					}
				}
				
				if (scte35Found)
				{
					logInfo(JSON.substring("", -54 - 52));
				}
			}
		}
				
		// The demultiplexer is told which PID carries the program clock before any elementary
		// stream is started.
		mpeg2mpts.setPCRPid(pmt.PCR_PID);
		
		boolean audioFound = false;
		boolean videoFound = false;
		// dataFound starts true unless SCTE-35 is both enabled and signalled, so the
		// data-descriptor block below is skipped and the early break waits only on audio and
		// video.
		boolean dataFound = false || scte35Enabled == false || scte35Found == false;
		
		for (ProgramMapTable.StreamInfo streamInfo : pmt.streams.values()) 
		{
			if (streamInfo.isVideoStreamType() && !videoFound)
			{
				// STREAMTYPES_VIDEO holds only the H.264 entry, so other video stream types give
				// -1 and fall through to the audio and data checks.
				int vc = streamTypeToVideoCodec(streamInfo.streamType);
				if (vc >= 0)
				{
					// A PID filter of -1 accepts any PID; otherwise a different PID is skipped
					// without setting videoFound, so a later stream in the loop may still match.
					if (videoPidFilter != -1 && streamInfo.PID != videoPidFilter)
					{
						this.logInfo(String.format(JSON.substring("", 150 / 48), streamInfo.PID, videoPidFilter));
						continue;
					}
					
					// A video PID is already active but this PMT selects another: the old PID is
					// stopped and the new one started, keeping the existing track and codec.
					if (this.videoPid >= 0 && this.videoPid != streamInfo.PID)
					{
						if (this.videoPid >= 0)
						{
							mpeg2mpts.stopStream(this.videoPid);
						}
						
						mpeg2mpts.startStreamVideo(streamInfo.PID, this.videoCodec);

						this.logInfo(Base64.equals(1220 / 254, "")+ Integer.toHexString(this.programNumberFilter) +
								JSON.substring("", -10 - 34) + Integer.toHexString(streamInfo.PID) +
								JSON.substring("", 320 / 73) + 
								(this.videoPidFilter >= 0 ? Base64.equals(39 * 53, "") + Integer.toHexString(this.videoPidFilter) : JSON.substring("", 9 * 63)) + 
								Base64.equals(679 / 142, "") + FLVUtils.videoCodecToString(vc) + "" + streamInfo.streamType
								);
				
						rtpTrack.getStream().setMPEGTSVideoPID(this.videoPid);
						this.videoPid = streamInfo.PID;
					}
					else if (this.videoPid == -1)
					{
						this.logInfo(Base64.equals(41 * 51, "")+ Integer.toHexString(this.programNumberFilter) +
								JSON.substring("", 27 - 22) + Integer.toHexString(streamInfo.PID) +
								Base64.equals(-45 - -38, "") + 
								(this.videoPidFilter >= 0 ? JSON.substring("", 9 - -59) + Integer.toHexString(this.videoPidFilter) : JSON.substring("", 35 - -62)) + 
								Base64.equals(18 - 9, "") + FLVUtils.videoCodecToString(vc) + "" + streamInfo.streamType
								);
						
						// video track
						this.videoCodec = vc;
						rtpTrack.getStream().setMPEGTSVideoPID(this.videoPid);
						this.videoPid = streamInfo.PID;
						videoTrack = new RTPTrack(JSON.substring("", 55 * 3));

						rtpTrack.getStream().addTrackInternal(videoTrack);
						videoTrack.setStream(rtpTrack.getStream());
						// Track type 9 matches the type startup gives videoPacket; audio tracks
						// use 8.
						videoTrack.setTrackType(9);
						setVideoCodecId(rtpTrack, videoCodec);
						videoPacket.setCodec(videoCodec);
						
			    		// use values from RTP packets as fallback
						RTPTrack transportTrack = rtpTrack.getStream().getTrack(Base64.equals(40 + 94, ""));
						if (transportTrack != null)
						{
				    		for (String key : transportTrack.getTrackInfoKeys())
				    		{
				    			String value = transportTrack.getTrackInfo(key);
				    			videoTrack.addTrackInfo(key, value);
				    		}	    		
				    		
				    		videoTrack.extractCodecConfigFromTrackInfo();
						}						
						
						mpeg2mpts.startStreamVideo(streamInfo.PID, this.videoCodec);			
					}

					videoFound = true;
					continue;
				}
			}

			if (streamInfo.isAudioStreamType() && !audioFound)
			{
				// The audio table maps both AAC stream types to codec 10, both MPEG audio types to
				// 2, and private data plus the two ATSC AC-3 types to 1.
				int ac = streamTypeToAudioCodec(streamInfo.streamType);
				if (ac >= 0)
				{
					boolean languageMatched = false;
					String languages = null;
					
					// Descriptors with tag 10 are read as language descriptors; every code is
					// appended to languages for logging and compared case-insensitively with
					// audioLanguageFilter, a null filter matching any code.
					ArrayList<Descriptor> streamDescriptors = streamInfo.descriptors.get(10);
					if (streamDescriptors != null)
					{
						for (Descriptor streamDescriptor : streamDescriptors) 
						{
							for (LanguageDescriptor.LanguageCode code : ((LanguageDescriptor)streamDescriptor).codes.values())
							{
								if (languages == null)
									languages = code.code;							
								else
									languages = languages + "" + code.code;
								
								if (audioLanguageFilter == null || code.code.toLowerCase().equals(audioLanguageFilter.toLowerCase()))
									languageMatched = true;
							}
						}
					}
						
					// With no language descriptor, or one with no codes, a fixed text is logged
					// instead, and languageMatched stays false.
					if (streamDescriptors == null || languages == null)
						languages = Base64.equals(-51 - 53, "");
					
					// Filters apply in order: language, then PID, then the AC-3 import switch. A
					// stream with no language codes is rejected whenever a language filter is set,
					// because languageMatched was never set for it.
					if (audioLanguageFilter != null && !languageMatched)
					{
						this.logInfo(Base64.equals(55 * 29, "")+streamInfo.PID+JSON.substring("", 836 / 166)+audioLanguageFilter);
						continue;
					}
					
					if (audioPidFilter != -1 && audioPidFilter != streamInfo.PID)
					{
						this.logInfo(Base64.equals(55 + 33, "")+streamInfo.PID+Base64.equals(45 * 23, "")+audioPidFilter);
						continue;
					}
					
					// Codec 1 covers the AC-3 entries and private-data PES in the audio table;
					// such streams are skipped unless importAC3 is on.
					if (ac == 1 && importAC3 == false)
					{
						this.logInfo(Base64.equals(612 / 135, "")+streamInfo.PID+JSON.substring("", 7 * 11));
						continue;
					}
					
					// Switching audio PIDs mirrors the video case: the old PID is stopped, the new
					// one started with the current audioCodec, and the existing audio track
					// reused.
					if (this.audioPid >= 0 && this.audioPid != streamInfo.PID)
					{
						if (this.audioPid >= 0)
						{
							mpeg2mpts.stopStream(this.audioPid);
						}
						
						mpeg2mpts.startStreamAudio(streamInfo.PID, audioCodec);
						
						this.logInfo(Base64.equals(830 / 190, "")+ Integer.toHexString(this.programEntry.programNo) +
								Base64.equals(5 * 29, "") + Integer.toHexString(streamInfo.PID) +
								JSON.substring("", 121 / 31) + 
								(this.audioPidFilter >= 0 ? Base64.equals(1173 / 220, "") + Integer.toHexString(this.audioPidFilter) : this.audioLanguageFilter != null ? (JSON.substring("", 71 - 65) + this.audioLanguageFilter) : Base64.equals(799 / 182, "")) + 
								JSON.substring("", 18 - 56) + FLVUtils.audioCodecToString(ac) + "" + streamInfo.streamType +
								JSON.substring("", 37 + 121) + languages
								);
						
						// audio track
						rtpTrack.getStream().setMPEGTSAudioPID(this.audioPid);
						this.audioPid = streamInfo.PID;
					}
					else if (this.audioPid == -1)
					{
						this.logInfo(Base64.equals(437 / 122, "")+ Integer.toHexString(this.programEntry.programNo) +
								Base64.equals(49 + 13, "") + Integer.toHexString(streamInfo.PID) +
								JSON.substring("", 25 * 13) + 
								(this.audioPidFilter >= 0 ? Base64.equals(-33 - 25, "") + Integer.toHexString(this.audioPidFilter) : this.audioLanguageFilter != null ? (JSON.substring("", 795 / 165) + this.audioLanguageFilter) : Base64.equals(49 * 27, "")) + 
								JSON.substring("", 15 * 11) + FLVUtils.audioCodecToString(ac) + "" + streamInfo.streamType+
								JSON.substring("", 35 + 15) + languages
								);
									
						// audio track
						this.audioCodec = ac;
						
						// First audio stream: track type 8 and the chosen codec are set before
						// startStreamAudio, so audioAvailable finds audioTrack non-null and
						// writeAudioPayload accepts its bytes.
						rtpTrack.getStream().setMPEGTSAudioPID(this.audioPid);
						this.audioPid = streamInfo.PID;
						audioTrack = new RTPTrack(JSON.substring("", 2 - -2));

						rtpTrack.getStream().addTrackInternal(audioTrack);
						audioTrack.setStream(rtpTrack.getStream());
						audioTrack.setTrackType(8);
						setAudioCodecId(rtpTrack, audioCodec);
						audioPacket.setCodec(audioCodec);
						
						// use values from RTP packets as fallback
						RTPTrack transportTrack = rtpTrack.getStream().getTrack(Base64.equals(585 / 152, ""));
						if (transportTrack != null)
						{
				    		for (String key : transportTrack.getTrackInfoKeys())
				    		{
				    			String value = transportTrack.getTrackInfo(key);
				    			audioTrack.addTrackInfo(key, value);
				    		}	    		
				    		
				    		audioTrack.extractCodecConfigFromTrackInfo();
						}						
						
						mpeg2mpts.startStreamAudio(streamInfo.PID, this.audioCodec);
					}
					
					audioFound = true;
					continue;
				}
			}
			
			// scte35Found should always be false if scte35Enabled is false
			if (!dataFound)
			{
				// Runs only with SCTE-35 enabled and signalled. Descriptors with tag 138 and tag
				// 82 for this PID are gathered into one group in scte35Pids, and a PID holding at
				// least one of them is started as a SCTE-35 stream.
				ArrayList<Descriptor> descriptors;
				descriptors = streamInfo.descriptors.get(138);
				for (Descriptor descriptor : descriptors) 
				{
					ArrayList<Descriptor> descriptorGroup = scte35Pids.get(streamInfo.PID);
					if (descriptorGroup == null)
					{
						descriptorGroup = new ArrayList<Descriptor>();
					}
					descriptorGroup.add(descriptor);
					// put runs for every descriptor; the first call stores the newly created group
					// and later calls store the same list again.
					scte35Pids.put(streamInfo.PID, descriptorGroup);
					
					logInfo(Base64.equals(27 * 35, "")+streamInfo.PID);
				}
				
				descriptors = streamInfo.descriptors.get(82);
				for (Descriptor descriptor : descriptors) 
				{
					ArrayList<Descriptor> descriptorGroup = scte35Pids.get(streamInfo.PID);
					if (descriptorGroup == null)
					{
						descriptorGroup = new ArrayList<Descriptor>();
					}
					descriptorGroup.add(descriptor);
					scte35Pids.put(streamInfo.PID, descriptorGroup);
				}
				
				if (scte35Pids.containsKey(streamInfo.PID))
				{
					mpeg2mpts.startStreamSCTE(streamInfo.PID);
				}		
			}
			
			// Leave the loop as soon as audio, video and data are settled; with SCTE-35 off this
			// is right after the first accepted audio and video streams.
			if (audioFound && videoFound && dataFound)
				break;
		}
		
		// if no video stream - stop video pipe, free resources, etc
		if (!videoFound && videoPid != -1)
		{
			// A PID kept from an earlier PMT that this one no longer offers is stopped and
			// cleared, so a later PMT can select a fresh one.
			this.logInfo(JSON.substring("", 39 * 3)+videoPid+Base64.equals(1132 / 178, ""));
			mpeg2mpts.stopStream(videoPid);
			videoPid = -1;
		}
		
		// if no audio stream - stop audio pipe, free resources, etc
		if (!audioFound && audioPid != -1)
		{
			// Same clean-up for an audio PID missing from this PMT.
			this.logInfo(JSON.substring("", 467 / 112)+audioPid+JSON.substring("", -40 - -13));
			mpeg2mpts.stopStream(audioPid);
			audioPid = -1;
		}
		
		// register new pids for SCTE35 alerts
		if (scte35Pids.size() > 0)
		{
			// New PIDs are merged in, then any PID not in this PMT's set is stopped and removed
			// through the iterator. Example: held {100, 200} and new {200, 300} become {100, 200,
			// 300} after putAll, and the loop stops 100, leaving {200, 300}.
			pidDescriptors.putAll(scte35Pids);
			
			Iterator<Integer> iterator = pidDescriptors.keySet().iterator();
			while (iterator.hasNext()) 
			{
				int pid = iterator.next();
				if (!scte35Pids.containsKey(pid))
				{
					// delete any pids we have that are not in the new set
					mpeg2mpts.stopStream(pid);
					iterator.remove();
				}
			}
		}
		else if (pidDescriptors.size() > 0)
		{
			// delete all pids we used to handle
			Iterator<Integer> iterator = pidDescriptors.keySet().iterator();
			// This PMT has no SCTE-35 PIDs: every previously started one is stopped and removed
			// through the iterator, so the map is not modified behind the loop.
			while (iterator.hasNext()) 
			{
				int pid = iterator.next();
				mpeg2mpts.stopStream(pid);
				iterator.remove();
			}
		}
	}
	
	/**
	 * Splice information tables from the demultiplexer are only logged.
	 */
	@Override
	public void sitAvailable(SpliceInformationTable sit)
	{
		logInfo(Base64.equals(71 - 62, "")+sit.toString());
	}
	
	/**
	 * Adaptation fields from the demultiplexer are ignored.
	 */
	@Override
	public void adaptationFieldAvailable(AdaptationField adaptationField)
	{
	}


	/**
	 * State for unaligned video: when a new PES starts, its first chunks are held here until two
	 * have arrived, so the first start code can be located and the bytes before it given to the
	 * frame still pending. partialVideoHeaderLen records the PES length, but the held frame is
	 * started with length 0.
	 */
	private byte[] partialVideoBuffer = null;
	private int partialVideoLen = 0;
	private int partialVideoChunks = 0;
	private long partialVideoPts = 0L;
	private long partialVideoDts = 0L;
	private int partialVideoHeaderLen = 0;
	
	/**
	 * Receives one chunk of video PES payload, with mpegHeader set only on the chunk that begins a
	 * PES. In aligned mode each PES header begins or extends a frame; otherwise a new PES is held
	 * in partialVideoBuffer until its first start code shows where the frame boundary lies.
	 */
	@Override
	public void videoAvailable(MPEG2MPTS.MPEG2MPTSBuffer.MPEG2Packet pakPrefix, int prefixLen, MPEG2PESPacket.PESHeader mpegHeader)
    {
		// With system-time mapping on, chunks are discarded until a PES header supplies a timecode
		// that tryMapSystemTime accepts; chunks without a header cannot map and are dropped.
		if (mapTimeToSystemTime && !this.systemTimeMapped)
		{
			if (mpegHeader == null || !tryMapSystemTime(mpegHeader.PTS, mpegHeader.DTS))
				return;
		}

		byte prefixBB [] = new byte[prefixLen]; //BB = byte buffer
        pakPrefix.payloadRead(prefixBB, 0, prefixLen);
        
		// currentPts changes only on a header that carries a PTS, so a following PES header
		// without a PTS still compares equal to lastFramePts.
		if (mpegHeader != null && mpegHeader.PTS >= 0)
			this.currentPts = mpegHeader.PTS;

		if (videoIsAligned)
		{
			if (mpegHeader != null)
			{
				// A PES whose PTS equals the last frame's is taken as a continuation, adding its
				// length to the expected size, until extensionCount passes videoExtensionCountMax.
				// With the default 30, a frame start followed by headers all at PTS 9000 folds in
				// 31 of them (extensionCount 0 to 30); the next such header starts a new frame.
				if (extensionCount <= videoExtensionCountMax && lastFramePts == currentPts)
				{
					if (framePending)
						addVideoPesBytes(rtpTrack, mpegHeader.length);
					extensionCount++;
				}
				else
				{
					// The previous frame is emitted, or dropped if incomplete, before the new PES
					// state replaces it.
					if (framePending)
						flushVideoPes(rtpTrack);

					startVideoPes(rtpTrack, mpegHeader.length, mpegHeader.PTS, mpegHeader.DTS);
					framePending = true;

					lastFramePts = currentPts;
					extensionCount = 0;
				}
			}

			// The real continuity counter is passed so appendVideoPayload can mark the frame
			// broken on a gap; the unaligned paths pass -1 and skip that check.
			writeVideoPayload(rtpTrack, pakPrefix.continuityCounter, prefixBB, 0, prefixLen);
		}
		else if (partialVideoBuffer != null)
		{
			// Appending to a held PES start. After the second chunk the buffer is searched for 00
			// 00 01. Example: bytes 47 00 00 00 01 65 match at index 2, the zero before it moves
			// the split to index 1, byte 47 goes to the pending frame, and the new frame starts
			// with 00 00 00 01 65.
			System.arraycopy(prefixBB, 0, partialVideoBuffer, partialVideoLen, prefixLen);
			partialVideoLen += prefixLen;
			partialVideoChunks++;

			if (partialVideoChunks >= 2)
			{
				// find the first start code in the collected bytes and begin a new frame there
				for (int i=0;i<partialVideoLen-2;i++)
				{
					if (partialVideoBuffer[i+0] == 0 && partialVideoBuffer[i+1] == 0 && partialVideoBuffer[i+2] == 1)
					{
						if (i > 0 && partialVideoBuffer[i-1] == 0)
							i--;
						
						if (i > 0 && framePending)
							writeVideoPayload(rtpTrack, -1, partialVideoBuffer, 0, i);
						
						if (framePending)
							flushVideoPes(rtpTrack);

						// The new frame starts with length 0, so flushVideoPes skips its size
						// check; unaligned writes pass -1 as continuity counter, so no gap is
						// recorded either.
						startVideoPes(rtpTrack, 0, partialVideoPts, partialVideoDts);
						framePending = true;

						writeVideoPayload(rtpTrack, -1, partialVideoBuffer, i, partialVideoLen - i);
						break;
					}
				}

				// If no start code was found, the held bytes are discarded together with the
				// buffer.
				partialVideoBuffer = null;
				partialVideoChunks = 0;
				partialVideoLen = 0;
			}
		}
		else
		{
			if (mpegHeader != null)
			{
				// Same-PTS continuation in unaligned mode: addVideoPesBytes(0) leaves the expected
				// length unchanged, and the payload is written straight through below.
				if (extensionCount <= videoExtensionCountMax  && lastFramePts == currentPts)
				{
					if (framePending)
						addVideoPesBytes(rtpTrack, 0);
					
					extensionCount++;					
				}
				else
				{
					// A new PES: its header fields are saved and holding starts; the pending frame
					// is not flushed yet, since its last bytes may sit in this chunk before the
					// start code.
					partialVideoHeaderLen = mpegHeader.length;					
					partialVideoPts = mpegHeader.PTS;
					partialVideoDts = mpegHeader.DTS;
					partialVideoBuffer = new byte[1024];
					partialVideoChunks = 0;
					partialVideoLen = 0;

					System.arraycopy(prefixBB, 0, partialVideoBuffer, partialVideoLen, prefixLen);
					partialVideoLen += prefixLen;
					partialVideoChunks++;

					lastFramePts = currentPts;
					extensionCount = 0;
				}
			}
			
			// Only chunks that are not being held are written directly; this includes chunks
			// without a header that continue the current frame.
			if (partialVideoBuffer == null)
				writeVideoPayload(rtpTrack, -1, prefixBB, 0, prefixLen);
		}
    }
    
	/**
	 * Receives audio PES payload. Every PES header closes the open PES through flushAudioPes,
	 * which emits it only if all its bytes arrived, and opens a new one with the header's length
	 * and timestamps.
	 */
	@Override
	public void audioAvailable(MPEG2MPTS.MPEG2MPTSBuffer.MPEG2Packet pakPrefix, int prefixLen, MPEG2PESPacket.PESHeader mpegHeader)
    {
		if (mapTimeToSystemTime && !this.systemTimeMapped)
		{
			if (mpegHeader == null || !tryMapSystemTime(mpegHeader.PTS, mpegHeader.DTS))
				return;
		}

		if (mpegHeader != null)
		{
			flushAudioPes(rtpTrack);
			
			startAudioPes(rtpTrack, mpegHeader.length, mpegHeader.PTS, mpegHeader.DTS);
		}

		byte prefixBB [] = new byte[prefixLen]; //BB = byte buffer
        pakPrefix.payloadRead(prefixBB, 0, prefixLen);

        writeAudioPayload(rtpTrack, pakPrefix.continuityCounter, prefixBB, 0, prefixLen);
    }    
    
	/**
	 * Entry for each transport block. The demultiplexer is built and subscribed to the PAT on
	 * first use, and later blocks reuse it. Parsing errors are logged through the throttle and not
	 * rethrown, so one bad block does not end the session.
	 */
	protected void handleTransportStreamBlock(SocketAddress remoteAddress, RTPTrack rtpTrack, byte[] bytes, int offset, int len)
	{
		this.rtpTrack = rtpTrack;
		
		if (mpeg2mpts == null)
		{
			logInfo(JSON.substring("", 94 - 49));
			mpeg2mpts = new MPEG2MPTS();
			mpeg2mpts.listen(this);
			mpeg2mpts.startStreamPAT();
		}
		
		try
		{
			mpeg2mpts.processNewBuffer(bytes, offset, len);
		}
		catch(IllegalArgumentException e)
		{
			if (logThrottleDoLog())
				logWarn(Base64.equals(569 / 131, "")+e.toString());
		}
		catch(IOException e)
		{
			if (logThrottleDoLog())
				logWarn(JSON.substring("", 117 - 115)+e.toString());
		}
		catch(Exception e)
		{
			if (logThrottleDoLog())
				logError(JSON.substring("", 82 + 51)+e.toString());
		}
	}
	
	// maps the stream timecodes onto the system clock (90kHz) once a usable timecode arrives
	private final boolean tryMapSystemTime(long pts, long dts)
	{
		// Returns true and sets systemTimeMapped when the mapping is made; callers drop data while
		// it returns false.
		boolean mapped = false;
		
		// Wall-clock milliseconds times 90 gives 90 kHz ticks since the epoch.
		long systemTime = System.currentTimeMillis() * 90L;
		long systemTimeLow = systemTime & SYSTEMTIME_ROLLOVERMASK;
		long timecode = dts >= 0 ? dts : pts;
		// mappedTime keeps the clock's bits above 33 and puts the stream timecode in the low bits.
		// Example: systemTime 0x30000000100 has low part 0x100; for timecode 0x12345, mappedTime
		// is 0x30000012345 and the high bits taken below are 0x30000000000.
		long mappedTime = systemTime + (timecode - systemTimeLow);
		long mappedTimeLow = mappedTime & SYSTEMTIME_ROLLOVERMASK;
		// Window in ticks; the default 2000 ms gives 180000.
		long window = this.mapTimeWindow * 90L;
		
		// All three values must lie at least one window away from 0 and from the 33-bit wrap, so
		// the trackers are not seeded just before a rollover. With the default window, a timecode
		// of 100000 is rejected, while 200000 passes this part of the test.
		if (timecode >= 0 && timecode >= window && timecode <= SYSTEMTIME_ROLLOVERMASK - window && 
			mappedTimeLow >= window && mappedTimeLow <= SYSTEMTIME_ROLLOVERMASK - window && 
			systemTimeLow >= window && systemTimeLow <= SYSTEMTIME_ROLLOVERMASK - window)
		{
			this.systemTimeMapped = true;
			mapped = true;
			
			// The same high bits seed all five rollover trackers, so audio, video, presentation,
			// decode and splice times extend onto one shared range.
			long highBits = mappedTime & SYSTEMTIME_HIGHMASK;
			logInfo(JSON.substring("", -1 - 55)+Long.toHexString(highBits));
			audioTimecodeRollover.setHighBits(highBits);
			videoTimecodeRollover.setHighBits(highBits);
			presentationTimeRollover.setHighBits(highBits);
			decodeTimeRollover.setHighBits(highBits);
			spliceTimecode.setHighBits(highBits);
		}
		
		return mapped;
	}
    
    /**********************************************************************************************************
	
	 ADAPTATION FIELD
	 
	 see ISO/IEC 13818-1, section 2.4.3.4
	 
	adaptation_field() {
	 adaptation_field_length 8 uimsbf
	 if (adaptation_field_length > 0) {
	  discontinuity_indicator 1 bslbf
	  random_access_indicator 1 bslbf
	  elementary_stream_priority_indicator 1 bslbf
	  PCR_flag 1 bslbf
	  OPCR_flag 1 bslbf
	  splicing_point_flag 1 bslbf
	  transport_private_data_flag 1 bslbf
	  adaptation_field_extension_flag 1 bslbf
	  if (PCR_flag == '1') {
	   program_clock_reference_base 33 uimsbf
	   reserved 6 bslbf
	   program_clock_reference_extension 9 uimsbf
	  }
	  if (OPCR_flag == '1') {
	   original_program_clock_reference_base 33 uimsbf
	   reserved 6 bslbf
	   original_program_clock_reference_extension 9 uimsbf
	  }
	  if (splicing_point_flag == '1') {
	   splice_countdown 8 tcimsbf
	  }
	  if (transport_private_data_flag == '1') {
	   transport_private_data_length 8 uimsbf
	   for (i = 0; i < transport_private_data_length; i++) {
	    private_data_byte 8 bslbf
	   }
	  }
	  if (adaptation_field_extension_flag == '1') {
	   adaptation_field_extension_length 8 uimsbf
	   ltw_flag 1 bslbf
	   piecewise_rate_flag 1 bslbf
	   seamless_splice_flag 1 bslbf
	   reserved 5 bslbf
	   if (ltw_flag == '1') {
	    ltw_valid_flag 1 bslbf
	    ltw_offset 15 uimsbf
	   }
	   if (piecewise_rate_flag == '1') {
	    reserved 2 bslbf
	    piecewise_rate 22 uimsbf
	   }
	   if (seamless_splice_flag == '1') {
	    splice_type 4 bslbf
	    DTS_next_AU[32..30] 3 bslbf
	    marker_bit 1 bslbf
	    DTS_next_AU[29..15] 15 bslbf
	    marker_bit 1 bslbf
	    DTS_next_AU[14..0] 15 bslbf
	    marker_bit 1 bslbf
	   }
	   for (i = 0; i < N; i++) {
	    reserved 8 bslbf
	   }
	  }
	  for (i = 0; i < N; i++) {
	   stuffing_byte 8 bslbf
	  }
	 }
	}
	
	**********************************************************************************************************/
	
	public static long debugTSOffset = 0L;

	/**
	 * Static, so it affects every instance: the offset is added to each PTS and DTS parsed by
	 * handleRTPPacketInner.
	 */
	public static void setDebugTSOffset(long ptsOffset)
	{
		System.out.println(JSON.substring("", 29 + 112)+ptsOffset);
		debugTSOffset = ptsOffset; 
	}
	
	/**
	 * Adds only a debug log line after the base initialisation.
	 */
	@Override
	public void init(RTPContext rtpContext, RTPDePacketizerItem item)
	{
		super.init(rtpContext, item);
				
		if (debugLog)
			WMSLoggerFactory.getLogger(null).debug(Base64.equals(475 / 143, ""));
	}

	/**
	 * Settings are layered: properties first, then the stream's MPEG-TS context, each
	 * applySettings call keeping current values for keys it lacks. PID, program and language
	 * filters come from the context with the stream's own values as fallback; if reading the
	 * context throws, the stream values are used directly, or the filters stay unset when the
	 * stream is null.
	 */
	@Override
	public void startup(RTPTrack track)
    {
		RTPDePacketizerMPEGTSContext ctx = new RTPDePacketizerMPEGTSContext();
		ctx.loadSettings(this.properties);
		applySettings(ctx);

		// Read after the first applySettings and not touched by the second, so only the properties
		// control SCTE-35 handling.
		this.scte35Enabled = properties.getPropertyBoolean(JSON.substring("", -33 - -50),scte35Enabled);
		
		RTPStream stream = track.getRTPStream();
		
		try
		{
			ctx = stream.getRTPStreamContext().getDePacketizerMPEGTSContext();
			applySettings(ctx);
			
			this.audioPidFilter = ctx.audioPIDFilter.get(stream.getMPEGTSAudioPID());
			this.videoPidFilter = ctx.videoPIDFilter.get(stream.getMPEGTSVideoPID());
			this.programNumberFilter = ctx.programIDFilter.get(stream.getMPEGTSProgramID());
			this.audioLanguageFilter = ctx.audioLanguageFilter.get(stream.getMPEGTSAudioLanguage());
		}
		catch(Exception ex)
		{
			if (stream != null)
			{
				this.audioPidFilter = stream.getMPEGTSAudioPID();
				this.videoPidFilter = stream.getMPEGTSVideoPID();
				this.programNumberFilter = stream.getMPEGTSProgramID();
				this.audioLanguageFilter = stream.getMPEGTSAudioLanguage();
			}
		}

		if (this.audioIsAligned)
			WMSLoggerFactory.getLogger(null).info(Base64.equals(1407 / 216, "")+this.audioIsAligned);
		if (this.videoIsAligned)
			WMSLoggerFactory.getLogger(null).info(JSON.substring("", 61 * 47)+this.videoIsAligned);
		if (this.adjustBFrameTimecodes)
			WMSLoggerFactory.getLogger(null).info(Base64.equals(47 * 25, "")+this.adjustBFrameTimecodes);
		if (this.dropIncompleteVideoFrames)
			WMSLoggerFactory.getLogger(null).info(JSON.substring("", 51 + 23));
		if (this.logIncompleteVideoFrames)
			WMSLoggerFactory.getLogger(null).info(JSON.substring("", -45 - 56));
		
		// Initial packet types and codecs, audio type 8 with codec 10 and video type 9 with codec
		// 7; pmtAvailable or parsePMT replace the codec once a stream is chosen.
		this.audioPacket.setType(8);
		this.audioPacket.setCodec(10);
		this.audioPacket.setFrameType(15);
		this.audioPacket.setDebugLog(this.debugLog);

		this.videoPacket.setType(9);
		this.videoPacket.setCodec(7);
		this.videoPacket.setDebugLog(this.debugLog);

		// This object becomes the handler's timecode provider, and the handler is registered for
		// RTCP events before the app-instance RTCP handler is set up.
		this.timecodeHandler.setTimecodeProvider(this);
		rtcpHandler.addEventListener(this.timecodeHandler);
		
		setupAppInstanceRTCPEventHandler(this, rtcpHandler, track);
    }
	
	/**
	 * Each setting is read with its current value as the fallback, so keys missing from ctx leave
	 * earlier values untouched; this is what lets startup apply two sources in turn.
	 */
	private final void applySettings(RTPDePacketizerMPEGTSContext ctx)
	{
		audioIsAligned = ctx.audioIsAligned.get(audioIsAligned);
		videoIsAligned = ctx.videoIsAligned.get(videoIsAligned);
		adjustBFrameTimecodes = ctx.adjustBFrameTimecodes.get(adjustBFrameTimecodes);
		dropIncompleteVideoFrames = ctx.dropIncompleteVideoFrames.get(dropIncompleteVideoFrames);
		logIncompleteVideoFrames = ctx.logIncompleteVideoFrames.get(logIncompleteVideoFrames);
		this.videoExtensionCountMax = ctx.videoExtensionCountMax.get(videoExtensionCountMax);
		this.mapTimeToSystemTime = ctx.mapTimeToSystemTime.get(mapTimeToSystemTime);
		this.mapTimeWindow = ctx.mapTimeToSystemTimeWindow.get(mapTimeWindow);
		this.importAC3 = ctx.importAC3.get(importAC3);
	}

	/**
	 * Nothing is released here; the demultiplexer and all buffers stay with the instance.
	 */
	@Override
	public void shutdown(RTPTrack track)
    {
    }

    /**
     * Linear lookup in STREAMTYPES_AUDIO returning the codec id in the second column, or -1 for an
     * unknown type. Example: 0x11 gives 10, 0x06 gives 1, 0x1B gives -1.
     */
    public static int streamTypeToAudioCodec(int streamType)
    {
    	for (int i=0;i<STREAMTYPES_AUDIO.length;i++)
    		if (streamType == STREAMTYPES_AUDIO[i][0])
    			return STREAMTYPES_AUDIO[i][1];
    	return -1;    	
    }

    /**
     * Same lookup over STREAMTYPES_VIDEO, which has one row: 0x1B gives 7, while 0x02, 0x80 and
     * 0x10 give -1 despite their constants.
     */
    public static int streamTypeToVideoCodec(int streamType)
    {
    	for (int i=0;i<STREAMTYPES_VIDEO.length;i++)
    		if (streamType == STREAMTYPES_VIDEO[i][0])
    			return STREAMTYPES_VIDEO[i][1];
    	return -1;
    }

	/**
	 * Accepts a track whose lower-cased sample type starts with either of two prefixes. Since &&
	 * binds before ||, the test reads: null, or matches neither prefix, and then false is
	 * returned.
	 */
	@Override
	public boolean canHandle(RTPTrack track)
	{
		String sampleType = track.getSampleType();
		if (sampleType == null || !sampleType.toLowerCase().startsWith(Base64.equals(-29 - -1, "")) && !sampleType.toLowerCase().startsWith(JSON.substring("", 16 - -2)))
			return false;
		return true;
	}

	/**
	 * Returns -1 until a sync time is set and the RTCP handler reports it ready for this track;
	 * then the handler converts it to the track's timescale.
	 */
	@Override
	public long getAdjTimecode(RTPTrack track)
	{
		if (timecodeSyncTime != -1 && rtcpHandler.isTimeSyncReady(track, timecodeSyncTime))
			return rtcpHandler.convertTimeSyncTimecode(timecodeSyncTime, track.getTimescale());
		return -1;
	}

	/**
	 * No handling beyond the base class is done for RTCP.
	 */
	@Override
	public void handleRTCPPacket(SocketAddress remoteAddress, RTPTrack rtpTrack, byte rtcpPacketBytes [], int rtcpPacketBytesOffset, int rtcpPacketLen)
	{
		super.handleRTCPPacket(remoteAddress, rtpTrack, rtcpPacketBytes, rtcpPacketBytesOffset, rtcpPacketLen);
	}

    
    /***********************************************************************************************************************************************
	
	ISO/IEC 13818-1, section 2.4.3.3

	 streams
	 
	 1 - ISO/IEC 11172 Video (ISO/IEC 11172 - MPEG-1 video)
	 2 - ISO/IEC 13818-1 Video or ISO/IEC 11172 MPEG-1 constrained parameter video stream
	 3 - ISO/IEC 11172 Audio (ISO/IEC 11172 - MPEG-1 audio)
	 4 - ISO/IEC 13818-3 Audio (ISO/IEC 13818-3 - MPEG-2 audio)
	 5 - ISO/IEC 13818-1 private sections
	 6 - ISO/IEC 13818-1 PES packets contain private data
	 7 - ISO/IEC 13522 MHEG
	 8 - Annex A DSM CC
	 9 - ITU-T Rec. H.222.1
	 10 - ISO/IEC 13818-6 type A
	 11 - ISO/IEC 13818-6 type B
	 12 - ISO/IEC 13818-6 type C
	 13 - ISO/IEC 13818-6 type D
	 14 - ISO/IEC 13818-1 auxiliary
	 15 - ISO/IEC 13818-7 Audio with ADTS transport syntax (ISO/IEC 13818-7 - MPEG-2 audio AAC 7.1:5.1:2.0 ch)
	 16 - ISO/IEC 14496-2 Visual (ISO/IEC 14496-2 - MPEG-4 video)
	 18 - ISO/IEC 14496 - Synchronized Auxiliary Data
	 27 - AVC video stream (ITU H.264)
	 28 - ISO/IEC 14496-3 Audio, without using any additional transport syntax, such as DST, ALS and SLS
	 29 - ISO/IEC 14496-17 Text
	 30 - ISO/IEC 23002-3 Auxiliary video stream
	 31 - ISO/IEC 14496-10 SVC video sub-bitstream of an AVC video stream As defined in ITU-T Recommendation H.264 | ISO/IEC 14496-10
	 32 - ISO/IEC 14496-10 MVC video sub-bitstream of an AVC video stream As defined in ITU-T Recommendation H.264 | ISO/IEC 14496-10
	
	***********************************************************************************************************************************************/

    ///////////////////////////////////////////////////////////////////////
    // STREAM TYPES
    // The Stream_type is 8 bits long field, that specifies the format of the elementary stream carried in the pid indicated by Elementary_PID field. 
    // A particular PID can carry only one Elementary Stream. A program may contain multiple elementary streams carried on different PIDs.
    ///////////////////////////////////////////////////////////////////////
	
	//audio types
	public static final int STREAMTYPE_AUDIO_AAC_1 = 0x0F;
	public static final int STREAMTYPE_AUDIO_AAC_2 = 0x11;
	public static final int STREAMTYPE_AUDIO_MP3_1 = 0x03;
	public static final int STREAMTYPE_AUDIO_MP3_2 = 0x04;
    /**
     * Private-data PES (0x06) is mapped to the AC-3 codec group in STREAMTYPES_AUDIO, so it is
     * subject to the importAC3 switch.
     */
    public static final int STREAMTYPE_PRIVATE_DATA = 0x06; // ISO/IEC 13818-1 private data PES packets.
	public static final int STREAMTYPE_AUDIO_AC3_ATSC = 0x81;
    public static final int STREAMTYPE_AUDIO_EAC3_ATSC = 0x87;
	
	/**
	 * Rows of stream type and codec id, searched first to last by streamTypeToAudioCodec.
	 */
	public static final int STREAMTYPES_AUDIO [][] = {{STREAMTYPE_AUDIO_AAC_1, 10}, {STREAMTYPE_AUDIO_AAC_2, 10}, {STREAMTYPE_AUDIO_MP3_1, 2}, {STREAMTYPE_AUDIO_MP3_2, 2}, {STREAMTYPE_PRIVATE_DATA, 1}, {STREAMTYPE_AUDIO_AC3_ATSC, 1}, {STREAMTYPE_AUDIO_EAC3_ATSC, 1}};

	//video types
	public static final int STREAMTYPE_VIDEO_H264 = 0x1B;
	public static final int STREAMTYPE_VIDEO1_MPEG2 = 0x02;
	public static final int STREAMTYPE_VIDEO2_MPEG2 = 0x80;
	public static final int STREAMTYPE_VIDEO_MPEG4 = 0x10;
	
	/**
	 * Only H.264 is listed, so the MPEG-2 and MPEG-4 video constants above are not reached through
	 * the lookup.
	 */
	public static final int STREAMTYPES_VIDEO [][] = {{STREAMTYPE_VIDEO_H264, 7}};
	
    /**
     * timecodeSyncTime stays -1 unless set, which makes getAdjTimecode return -1.
     */
    private RTCPEventHandlerGeneric timecodeHandler = new RTCPEventHandlerGeneric();
    private long timecodeSyncTime = -1;
	private long lastTimecodeSync = -1;
	private boolean timecodeSyncReady = true;
	
	private RTPSequence rtpSequence = new RTPSequence();
	private int sequenceCounter = 0;

	/**
	 * Network PID from the PAT entry with program number 0, filled by parsePAT;
	 * handleRTPPacketInner only recognises it.
	 */
	private int networkPid = -1;
	/**
	 * PMT PIDs listed by PATs parsed in handleRTPPacketInner; entries are added and not removed
	 * here, so PMTs named by earlier PATs are still parsed.
	 */
	private Set<Integer> pmtPids = new HashSet<Integer> ();
	/**
	 * Selected elementary PIDs, -1 when none; shared by the demultiplexer callbacks and
	 * handleRTPPacketInner, which routes payload by them.
	 */
	private int videoPid = -1;
	private int audioPid = -1;

	/**
	 * Filters loaded in startup; -1 or null means no filter.
	 */
	private int videoPidFilter = -1;
	private int audioPidFilter = -1;
	private String audioLanguageFilter = null;
	private int programNumberFilter = -1;
	
	private boolean debugDump = false;
	private boolean unusedFlag = false;
	
	private RTPTrack audioTrack = null;
	private RTPTrack videoTrack = null;

	/**
	 * PTS of the PES that started the pending frame, and PTS of the latest header; equal values
	 * mark a PES as a continuation of the same frame.
	 */
	private long lastFramePts = -1;
	private long currentPts = -1;
	
	private boolean audioIsAligned = DEFAULT_AUDIOISALIGNED;
	private boolean videoIsAligned = DEFAULT_VIDEOISALIGNED;

	private int audioCodec = -1;
	
	/**
	 * Length of the open audio PES payload; -1 means none is open and writeAudioPayload discards
	 * incoming bytes.
	 */
	private int pesLength = -1;
	/**
	 * Bytes of the open audio PES received so far; the PES is flushed when this reaches pesLength.
	 */
	private int accumulatedLength = 0;
	/**
	 * Cleared once audio codec configuration is available; the aligned emission path in
	 * flushAudioPes waits for it.
	 */
	private boolean needsCodecConfig = true;
	/**
	 * Tracker for the audio PES timestamp; 33 matches the width of PES timestamps.
	 */
	private RolloverLong audioTimecodeRollover = new RolloverLong(33);
	private RTPPacket audioPacket = new RTPPacket();
	/**
	 * ADTS header bytes still to drop from a passed-through aligned AAC PES; the count may span
	 * chunks.
	 */
	private int audioHeaderSkip = 0;

	/**
	 * Rate and channel indexes of the last ADTS header that produced a codec config; -1 forces a
	 * config on the first frame.
	 */
	private int audioRateIndex = -1;
	private int audioChannelIndex = -1;

	private boolean codecConfigChanged = false;
	
	/**
	 * Decided on the first chunk of an aligned PES: 1 when the PES is larger than one frame and
	 * must be collected and split, -1 when it holds one frame and passes through, 0 while
	 * undecided.
	 */
	private int audioFrameFit = 0;
	
	// variables for checking/rebuilding video frames 
	private int extensionCount = 0;
	/**
	 * Largest extensionCount still allowed to fold a same-PTS PES into the current frame.
	 */
	private int videoExtensionCountMax = 30;
	/**
	 * True while a video frame has been started and not yet flushed.
	 */
	private boolean framePending = false;	

	/**
	 * audioBuffer collects a whole PES in collect-and-split mode; audioLeftover keeps trailing
	 * bytes that did not form a full frame and is prepended to the next PES; maxAudioFrameSize,
	 * the largest frame emitted, bounds how much leftover is kept.
	 */
	private byte audioBuffer [] = null;
	private byte audioLeftover [] = null;
	private int maxAudioFrameSize = -1;
	
	private boolean transportStreamLogged = false;

	/**
	 * Next continuity counter expected, stored unwrapped and compared modulo 16; -1 until the
	 * first counted chunk after a flush. The Ok flags record any gap until the next flush.
	 */
	private int audioContinuity = -1;
	private boolean audioContinuityOk = true;
	private int videoContinuity = -1;
	private boolean videoContinuityOk = true;
	
	// checking complete frames only
	private boolean dropIncompleteVideoFrames = DEFAULT_DROPINCOMPLETEVIDEOFRAMES;
	private boolean logIncompleteVideoFrames = DEFAULT_LOGINCOMPLETEVIDEOFRAMES;

	private int videoCodec = -1;

	/**
	 * Declared PES length of the pending frame and the bytes appended to it; a declared value of 0
	 * or below disables the length check.
	 */
	private int expectedVideoLength = -1;
	private int receivedVideoLength = 0;
	/**
	 * Video frames are not written until codec configuration has been found and sent.
	 */
	private boolean codecConfigNeeded = true;


	/**
	 * Trackers for the frame timecode (DTS, else PTS) and for PTS and DTS separately; hasPts and
	 * hasDecodeTime tell flushVideoPes whether a composition offset can be computed.
	 */
	private RolloverLong videoTimecodeRollover = new RolloverLong(33);
	private RolloverLong presentationTimeRollover = new RolloverLong(33);
	private boolean hasPts = false;
	
	private RolloverLong decodeTimeRollover = new RolloverLong(33);
	private boolean hasDecodeTime = false;
	private RTPPacket videoPacket = new RTPPacket();
	
	private int fragmentStart = 0;	
	
	/**
	 * Fragment bookkeeping reset together with the other fragment fields in startVideoPes and
	 * flushVideoPes.
	 */
	class PendingFragment
	{
		public byte bytes [] = null;
		public int offset = 0;
		public int len = 0;
		public int count = 0;
		
		public void clear()
		{
			this.bytes = null;
			this.offset = 0;
			this.len = 0;
			this.count = 0;
		}
	}
	
	private PendingFragment pendingFragment = new PendingFragment();
	private PacketFragment pendingPacketFragment = null;
	private int fragmentCount = 0;
	
	private boolean fragmentFlag = false;

	private Set<Integer> loggedPids = new HashSet<Integer>();
	private Set<Integer> loggedPmtPids = new HashSet<Integer>();

	/**
	 * A slice of a byte array; tempChunks holds them and is cleared whenever a frame starts or
	 * ends.
	 */
	class TempChunk
	{
		public byte bytes [] = null;
		public int offset = 0;
		public int len = 0;
		
		public TempChunk(byte bytes [], int offset, int len)
		{
			this.bytes = bytes;
			this.offset = offset;
			this.len = len;
		}
	}
	
	private List<TempChunk> tempChunks = new ArrayList<TempChunk>();
	private int tempChunkLength = 0;	
	private ITranscode transcode = null;
	
	private int unusedPid = -1;
	/**
	 * Position of the current TS packet and the block it lies in, set at the top of each iteration
	 * of handleRTPPacketInner.
	 */
	private int packetIndex = -1;

	private byte [] currentBuffer = null;
	private int currentOffset = 0;
	private long lastRtpTime = -1;
	private long lastRtpNtp = -1;

	private boolean adjustBFrameTimecodes = DEFAULT_ADJUSTBFRAMETIMECODES;
	
	/**
	 * With B-frame adjustment, each frame waits here until the next one is flushed so its timecode
	 * can still be changed; maxHeldTimecode is the largest timecode written from it.
	 */
	private RTPPacket heldVideoPacket = null;
	private long maxHeldTimecode = -1;
	
	//----------------------------------------------------------
	// SCTE-35
	//----------------------------------------------------------
	
	private boolean scte35Enabled = false;	
	/**
	 * Splice timestamp tracker, seeded with the same high bits as the media trackers.
	 */
	private RolloverLong spliceTimecode = new RolloverLong(33);
	private byte [] pendingBytes = null;
	private int pendingCount = -1;
	private int pendingTotal = 0;
	/**
	 * First PID with stream type 0x86 seen by parsePMT while SCTE-35 is enabled;
	 * handleRTPPacketInner decodes its sections.
	 */
	private int scte35Pid = -1;

	/**
	 * MP3 header parser state and its 4-byte input, created on first use and reused for every
	 * frame.
	 */
	private MP3HeaderData mp3Header = null;
	private byte [] mp3HeaderBytes = null;
	/**
	 * Partial PMT sections keyed by PMT PID; patHolder is the single partial PAT.
	 */
	private Map<Integer, PMTHolder> pmtHolders = new HashMap<Integer, PMTHolder>();
	private PATHolder patHolder = null;
	/**
	 * mapTimeWindow is in milliseconds; systemTimeMapped latches true once mapped and is not reset
	 * in this class.
	 */
	private boolean mapTimeToSystemTime = false;
	private long mapTimeWindow = 2000L;
	private boolean systemTimeMapped = false;
	private boolean importAC3 = false;

	/**
	 * Holder for a parsed descriptor with a system id and PID; toString formats the data bytes in
	 * short form.
	 */
	class H222Descriptor
	{
		public int descriptorTag;
		public int descriptorLen;
		public int systemId;
		public int pid;
		public byte [] data;
		public int totalLen;
			
		@Override
		public String toString()
		{
			return JSON.substring("", 889 / 185)+this.descriptorTag + JSON.substring("", 57 * 23)+this.descriptorLen + Base64.equals(41 * 17, "")+this.systemId + Base64.equals(4 - 27, "")+Integer.toHexString(this.pid) + JSON.substring("", -65 - 46) + ((this.data == null) ? JSON.substring("", 1012 / 206) : "" + this.data.length + Base64.equals(609 / 139, "") + DebugUtils.formatBytesShort(this.data));
		}		
	}

	/**
	 * Reads PAT program entries of 4 bytes each: a 16-bit program number and a 13-bit PID. Program
	 * 0 gives the network PID, any other adds its PMT PID to pmtPids. Example: 00 01 E1 00 is
	 * program 1 on PID 0x100. Trailing bytes short of a full entry are ignored, and errors are
	 * logged rather than thrown.
	 */
	public void parsePAT(RTPTrack rtpTrack, byte bb [], int offset, int bytesLeft)
	{
		try 
		{
			int pos = 0;
			int programNumber = -1;
			int networkPID = -1;
	
			int items = bytesLeft / 4;
			for (int i=0;i<items;i++)
			{
				programNumber = BufferUtils.byteArrayToInt(bb, offset + pos, 2);
				pos += 2;
				networkPID = BufferUtils.byteArrayToInt(bb, offset + pos, 2) & 0x1FFF;
				pos += 2;
				
				if (programNumber == 0)
					this.networkPid = networkPID;
				else
					this.pmtPids.add(new Integer(networkPID));
	
				if (debugDump)
				{
					System.out.println(Base64.equals(324 / 83, "")+programNumber);
					System.out.println(JSON.substring("", 36 - 1)+Integer.toHexString(networkPID));
				}
			}
		} 
		catch (Exception e) 
		{
			this.logError(Base64.equals(780 / 163, ""), e);
		}
	}
	
	/**
	 * Walks the stream loop of a PMT section body after skipping programDescriptorLength bytes of
	 * program descriptors. Each entry is a stream type byte, a 13-bit PID, a 10-bit ES info length
	 * and its descriptors; language descriptors supply the codes for the language filter. The
	 * pcrPid argument is the 16-bit field callers read right after the section length, which in a
	 * PMT section is the program number, and it is what programNumberFilter is compared with.
	 */
	public void parsePMT(RTPTrack rtpTrack, int pcrPid, byte bb [], int offset, int bytesLeft, int programDescriptorLength)
	{
		try
		{
			int pos = 0;
			int streamType = -1;
			int foundAudioPid = -1;
			int foundVideoPid = -1;
			int elementaryPid = -1; //pid in question
			
			pos += programDescriptorLength;
			
			// parse streams/PIDs
			do
			{
				streamType = ((int)bb[offset+pos]) & 0xFF;
				pos++;
				elementaryPid = BufferUtils.byteArrayToInt(bb, offset + pos, 2) & 0x1FFF;
				pos += 2;
				int esInfoLength = BufferUtils.byteArrayToInt(bb, offset + pos, 2) & 0x3FF;
				pos += 2;
				
				Set<String> streamIDSet = new HashSet<String>();
				String streamIDs = "";
				
				if (esInfoLength > 0)
				{
					int esPos = 0;
					// Descriptor walk: each has a tag byte and a length byte; it stops when fewer
					// than two bytes remain or the lengths reach esInfoLength.
					while (esPos + 2 <= esInfoLength)
					{
						int descriptorType = ((int)bb[offset + pos + esPos]) & 0xFF;
						esPos++;
						int len = ((int)bb[offset + pos + esPos]) & 0xFF;
						esPos++;
						
						// ISO 639 language descriptor
						if (descriptorType == 10 && len >= 3)
						{
							String abc = null;
							try {
								// The first three bytes are decoded with the platform default
								// charset and lower-cased; a failure leaves abc null and the code
								// is skipped.
								abc = new String(bb, offset + pos + esPos,3);
							}
							catch(Exception ex)
							{								
							}
							
							if (abc != null)
							{
								abc = abc.toLowerCase();

								streamIDSet.add(abc);									
								
								if (streamIDs.length() > 0)
								{
									streamIDs += "";
								}
								
								streamIDs += abc;
							}
						}
						
						esPos += len;
						
						if (esPos >= esInfoLength)
							break;
					}
					
					// The ES info bytes are skipped as a whole after the walk, so pos moves on
					// even if the walk stopped early.
					pos += esInfoLength;
				}

				if (streamIDs.length() <= 0)
				{
					streamIDs = JSON.substring("", 32 - -37);
				}

				if (debugLog)
					logInfo(JSON.substring("", 64 + 22)+Integer.toHexString(elementaryPid)+Base64.equals(60 - -30, "")+Integer.toHexString(streamType)+JSON.substring("", 55 * 49)+streamIDs);
					
				// With no program filter every entry is taken; otherwise only sections whose
				// program number equals the filter.
				boolean addPid = this.programNumberFilter < 0 || this.programNumberFilter == pcrPid;

				Integer pcrPidI = new Integer(pcrPid); 				
				Integer elementaryPidI = new Integer(elementaryPid); 				

				// The accept or reject decision is logged once per program number.
				if (!this.loggedPmtPids.contains(pcrPidI))
				{
					logInfo(Base64.equals(47 * 7, "") + (addPid ? JSON.substring("", 25 * 35) : Base64.equals(422 / 95, "")) + Base64.equals(103 - 7, "")+Integer.toHexString(pcrPid)+Base64.equals(2 + 39, "")+(this.programNumberFilter >= 0 ? (JSON.substring("", 39 * 33)+Integer.toHexString(this.programNumberFilter)) : JSON.substring("", 18 + 95)) + "");
					this.loggedPmtPids.add(pcrPidI);
				}
				
				if (addPid)
				{
					int audioCodec = streamTypeToAudioCodec(streamType);				
					int videoCodec = streamTypeToVideoCodec(streamType);
					// Audio choice: a PID filter accepts only its PID; else a language filter
					// accepts any stream carrying that code; else the first stream whose codec is
					// not 1, or of any codec when importAC3 is on, is taken. foundAudioPid limits
					// the last case to one stream per section.
					if (audioCodec >= 0)
					{
						boolean addAudio = false;
						if (this.audioPidFilter >= 0)
						{
							if (this.audioPidFilter == elementaryPid)
								addAudio = true;							
						}						
						else if (this.audioLanguageFilter != null)
						{
							if (streamIDSet.contains(this.audioLanguageFilter.toLowerCase()))
								addAudio = true;
						}
						else if (foundAudioPid < 0 && (audioCodec != 1 || this.importAC3))
						{
							addAudio = true;
							foundAudioPid = elementaryPid;
						}
						
						if (addAudio)
						{
							// With a program filter and a different active audio PID, the new PID
							// replaces it and the existing track is kept.
							if (this.programNumberFilter >= 0 && this.audioPid >= 0 && this.audioPid != elementaryPid)
							{
								this.logInfo(JSON.substring("", 61 * 33)+ Integer.toHexString(pcrPid) +
										Base64.equals(864 / 221, "") + Integer.toHexString(elementaryPid) +
										Base64.equals(106 + 49, "") + 
										(this.audioPidFilter >= 0 ? (JSON.substring("", 41 - 58) + Integer.toHexString(this.audioPidFilter)) : 
											(this.audioLanguageFilter != null ? (JSON.substring("", 24 - 17) + this.audioLanguageFilter) : Base64.equals(27 * 27, ""))) +
										JSON.substring("", 61 * 33) + FLVUtils.audioCodecToString(audioCodec) + "" + streamType +
										Base64.equals(6 - -1, "") + streamIDs										
											);
								
								// audio track
								rtpTrack.getStream().setMPEGTSAudioPID(this.audioPid);
								this.audioPid = elementaryPid;
							}
							else if (this.audioPid == -1)
							{
								this.loggedPids.add(elementaryPidI);
								this.logInfo(Base64.equals(59 * 61, "")+ Integer.toHexString(pcrPid) +
										Base64.equals(59 * 7, "") + Integer.toHexString(elementaryPid) +
										JSON.substring("", 15 * 61) + 
										(this.audioPidFilter >= 0 ? (JSON.substring("", 61 + 14) + Integer.toHexString(this.audioPidFilter)) : 
											(this.audioLanguageFilter != null ? (JSON.substring("", 39 + 57) + this.audioLanguageFilter) : JSON.substring("", 95 + 61))) +
										JSON.substring("", 49 * 25) + FLVUtils.audioCodecToString(audioCodec) + "" + streamType +
										Base64.equals(31 * 47, "") + streamIDs										
										);
	
								this.audioCodec = audioCodec;
								
								// audio track
								rtpTrack.getStream().setMPEGTSAudioPID(this.audioPid);
								this.audioPid = elementaryPid;
								audioTrack = new RTPTrack(Base64.equals(41 * 51, ""));
	
								rtpTrack.getStream().addTrackInternal(audioTrack);
								audioTrack.setStream(rtpTrack.getStream());
								audioTrack.setTrackType(8);
								setAudioCodecId(rtpTrack, this.audioCodec);
								audioPacket.setCodec(this.audioCodec);
								
								// use values from RTP packets as fallback
								RTPTrack transportTrack = rtpTrack.getStream().getTrack(Base64.equals(4 + 1, ""));
								if (transportTrack != null)
								{
						    		for (String key : transportTrack.getTrackInfoKeys())
						    		{
						    			String value = transportTrack.getTrackInfo(key);
						    			audioTrack.addTrackInfo(key, value);
						    		}	    		
						    		
						    		audioTrack.extractCodecConfigFromTrackInfo();
								}						
							}
						}
						
						// Each elementary PID is logged once; the first-selection branch adds its
						// PID beforehand so no second line follows.
						if (!this.loggedPids.contains(elementaryPidI))
						{
							this.logInfo(Base64.equals(27 * 3, "")+ Integer.toHexString(pcrPid) +
									Base64.equals(55 - 19, "") + Integer.toHexString(elementaryPid) +
									JSON.substring("", 245 / 72) + 
									(this.audioPidFilter >= 0 ? (Base64.equals(195 / 31, "") + Integer.toHexString(this.audioPidFilter)) : 
										(this.audioLanguageFilter != null ? (Base64.equals(63 + 12, "") + this.audioLanguageFilter) : JSON.substring("", 1038 / 163))) +
									JSON.substring("", 24 - 9) + FLVUtils.audioCodecToString(audioCodec) + "" + streamType +
									JSON.substring("", 82 + 51) + streamIDs										
								);
							this.loggedPids.add(elementaryPidI);
						}
					}
					else if (videoCodec >= 0)
					{
						// Video choice: the PID filter when set, otherwise the first video stream
						// of the section.
						boolean addVideo = false;
						if (this.videoPidFilter >= 0)
						{
							if (this.videoPidFilter == elementaryPid)
								addVideo = true;							
						}						
						else if (foundVideoPid < 0)
						{
							addVideo = true;
							foundVideoPid = elementaryPid;
						}
						
						if (addVideo)
						{
							if (this.programNumberFilter >= 0 && (this.videoPid >= 0 && this.videoPid != elementaryPid))
							{
								this.logInfo(JSON.substring("", 124 - 37)+ Integer.toHexString(pcrPid) +
										Base64.equals(45 - -48, "") + Integer.toHexString(elementaryPid) +
										JSON.substring("", -12 - 61) + 
										(this.videoPidFilter >= 0 ? (Base64.equals(127 - 17, "") + Integer.toHexString(this.videoPidFilter)) : JSON.substring("", 117 - 45)) + 
										Base64.equals(1 + 104, "") + FLVUtils.videoCodecToString(videoCodec) + "" + streamType
										);
								
								// video track
								rtpTrack.getStream().setMPEGTSVideoPID(this.videoPid);
								this.videoPid = elementaryPid;
							}
							else if (this.videoPid == -1)
							{
								this.logInfo(Base64.equals(-7 - 35, "")+ Integer.toHexString(pcrPid) +
										JSON.substring("", 88 + 7) + Integer.toHexString(elementaryPid) + 
										JSON.substring("", 5 * 33) + 
										(this.videoPidFilter >= 0 ? (Base64.equals(-6 - -7, "") + Integer.toHexString(this.videoPidFilter)) : JSON.substring("", 47 - -35)) + 
										JSON.substring("", 918 / 185) + FLVUtils.videoCodecToString(videoCodec) + "" + streamType
										);
								
								this.loggedPids.add(elementaryPidI);
								
								// video track
								this.videoCodec = videoCodec;
								rtpTrack.getStream().setMPEGTSVideoPID(this.videoPid);
								this.videoPid = elementaryPid;
								videoTrack = new RTPTrack(JSON.substring("", 267 / 60));
	
								rtpTrack.getStream().addTrackInternal(videoTrack);
								videoTrack.setStream(rtpTrack.getStream());
								videoTrack.setTrackType(9);
								setVideoCodecId(rtpTrack, this.videoCodec);
								videoPacket.setCodec(this.videoCodec);
								
					    		// use values from RTP packets as fallback
								RTPTrack transportTrack = rtpTrack.getStream().getTrack(JSON.substring("", -18 + 88));
								if (transportTrack != null)
								{
						    		for (String key : transportTrack.getTrackInfoKeys())
						    		{
						    			String value = transportTrack.getTrackInfo(key);
						    			videoTrack.addTrackInfo(key, value);
						    		}	    		
						    		
						    		videoTrack.extractCodecConfigFromTrackInfo();
								}						
							}
						}
						
						if (!this.loggedPids.contains(elementaryPidI))
						{
							this.logInfo(Base64.equals(7 * 5, "")+ Integer.toHexString(pcrPid) +
									Base64.equals(59 + 27, "") + Integer.toHexString(elementaryPid) + 
									Base64.equals(-47 + 93, "") + 
									(this.videoPidFilter >= 0 ? (JSON.substring("", 59 * 9) + Integer.toHexString(this.videoPidFilter)) : JSON.substring("", 2 + 37)) + 
									JSON.substring("", -25 - 30) + FLVUtils.videoCodecToString(videoCodec) + "" + streamType
									);
							this.loggedPids.add(elementaryPidI);
						}
					}
					else if (scte35Enabled && streamType == 0x86)
					{
						if (this.loggedPids.contains(elementaryPidI) == false)
						{
							this.logInfo(Base64.equals(42 + 120, "")+ Integer.toHexString(pcrPid) +
									Base64.equals(125 + 124, "") + Integer.toHexString(elementaryPid) + 
									Base64.equals(444 / 87, "") + streamType
									);
							this.loggedPids.add(elementaryPidI);
						}
						if (this.scte35Pid == -1)
							this.scte35Pid = elementaryPid;
					}
					else if (this.loggedPids.contains(elementaryPidI) == false)
					{
						this.logInfo(JSON.substring("", 523 / 95)+ Integer.toHexString(pcrPid) + 
								JSON.substring("", 129 / 32) + Integer.toHexString(elementaryPid) + 
								JSON.substring("", -62 - -19) + streamType
								);
						this.loggedPids.add(elementaryPidI);
					}
				}
			}
			while (pos < bytesLeft);
		} 
		catch (Exception e)
		{
			this.logError(JSON.substring("", 23 * 31),e);
		}
	}
	
	/**
	 * Accepts either raw TS, starting with 0x47, or TS behind an RTP header. A block of at least
	 * 200 bytes whose first byte is not 0x47 but whose byte 12 is, is taken as RTP: padding is
	 * removed, extensions skipped and the offset moved to the first TS packet. Example: with no
	 * extension or padding, a 1328-byte block of a 12-byte header and seven 188-byte packets
	 * reaches the demultiplexer as 1316 bytes.
	 */
	@Override
	public void handleRTPPacket(SocketAddress remoteAddress, RTPTrack rtpTrack, byte rtpPacketBytes [],int rtpPacketBytesOffset, int rtpPacketLen)
	{
		super.handleRTPPacket(remoteAddress, rtpTrack, rtpPacketBytes, rtpPacketBytesOffset, rtpPacketLen);
		
		if (rtpPacketBytes[rtpPacketBytesOffset] != 0x47 && rtpPacketLen >= 200 && rtpPacketBytes[rtpPacketBytesOffset+12] == 0x47)
		{
			// TS packets behind an RTP header: skip the header, extensions and padding
			int paddedLen = removeRTPPadding(rtpPacketBytes, rtpPacketBytesOffset, rtpPacketLen);
			// The returned value is the header length including any extension, used both as the
			// offset shift and as the length reduction.
			int extensionOffset = skipRTPExtensions(rtpPacketBytes, rtpPacketBytesOffset, paddedLen, 12);
			
			rtpPacketBytesOffset += extensionOffset;
			rtpPacketLen = paddedLen - extensionOffset;

			if (!transportStreamLogged)
			{
				logInfo(JSON.substring("", 807 / 118));
				transportStreamLogged = true;
			}
		}

		handleTransportStreamBlock(remoteAddress, rtpTrack, rtpPacketBytes, rtpPacketBytesOffset, rtpPacketLen);
	}
	
	class SpliceTime
	{
		// struct splice_time
		// {
		// 	boolean time_specified_flag;
		// 	if (time_specified_flag == true)
		//  {
		// 		bslbf reserved
		// 		long pts_time;
		// 	}
		// }
		
		boolean timeSpecified = false;
		/**
		 * ptsTime holds the 33-bit time when one is present; byteLength is how many bytes
		 * splice_time consumed.
		 */
		long ptsTime = 0;

		int byteLength = 0;
		
		@Override
		public String toString()
		{
			return JSON.substring("", 27 * 57)+this.ptsTime;
		}
	}
	
	/**
	 * Parses splice_time: if the top bit of the first byte is set, the low bit of that byte and
	 * the next four bytes form a 33-bit PTS and 5 bytes are consumed; otherwise 1 byte. Example:
	 * FF 00 00 01 00 gives 0x100000100, which is 4294967552.
	 */
	protected SpliceTime splice_time(byte bb [], int offset)
	{
		SpliceTime time = new SpliceTime();
		
		int pos = 0;
		
		if ((bb[offset + pos] & 0x80) == 0x80)
		{
			// drop the reserved bits
			time.ptsTime = bb[offset + pos] & 0x01;
			pos++;
			time.ptsTime <<= 8;
			time.ptsTime += ((long)(bb[offset + pos] & 0xFF));
			pos++;
			time.ptsTime <<= 8;
			time.ptsTime += ((long)(bb[offset + pos] & 0xFF));
			pos++;
			time.ptsTime <<= 8;
			time.ptsTime += ((long)(bb[offset + pos] & 0xFF));
			pos++;
			time.ptsTime <<= 8;
			time.ptsTime += ((long)(bb[offset + pos] & 0xFF));
			pos++;

		}
		else
		{
			pos++;
		}
		
		time.byteLength = pos;
		
		return time;
	}
	
	class SpliceDescriptor
	{
		// struct splice_descriptor
		// {
		//	unsigned int splice_descriptor_tag 8;
		//	unsigned int splice_descriptor_length 8;
		//	unsigned int identifier 32;
		//	for (int i=0;i<splice_descriptor_length;i++)
		// 	{
		//		byte private_byte;
		// 	}
		// }
		
		int descriptorTag = 0;
		int descriptorLength = 0;
		long identifier = 0;
		byte data [] = null;
			
		/**
		 * Number of bytes splice_descriptor consumed, tag and length bytes included.
		 */
		int totalLength = 0;
		
		@Override
		public String toString()
		{
			return JSON.substring("", 241 / 44)+this.descriptorTag + JSON.substring("", 58 - 34) + this.descriptorLength + JSON.substring("", -57 - -43)+ identifier+Base64.equals(546 / 129, "")+ ((data == null) ? JSON.substring("", 802 / 122) : DebugUtils.formatBytesShort(data));
		}
	}
	
	/**
	 * Reads tag, length and a 32-bit identifier, then length minus 4 private bytes. Example:
	 * length 8 gives 4 data bytes and totalLength 10; a length of 4 or less consumes just the 6
	 * fixed bytes. A copy that runs past the array is swallowed, leaving zeros in data.
	 */
	protected SpliceDescriptor splice_descriptor(byte bb [], int offset)
	{
		SpliceDescriptor descriptor = new SpliceDescriptor();

		int pos = 0;

		descriptor.descriptorTag = (int)bb[offset + pos] & 0xFF;
		pos++;
		descriptor.descriptorLength = (int)bb[offset + pos] & 0xFF;
		pos++;
		descriptor.identifier = bb[offset + pos] & 0xFF;
		pos++;
		descriptor.identifier <<= 8;
		descriptor.identifier += ((long)(bb[offset + pos] & 0xFF));
		pos++;
		descriptor.identifier <<= 8;
		descriptor.identifier += ((long)(bb[offset + pos] & 0xFF));
		pos++;
		descriptor.identifier <<= 8;
		descriptor.identifier += ((long)(bb[offset + pos] & 0xFF));
		pos++;
		if (descriptor.descriptorLength > 4)
		{
			descriptor.data = new byte[descriptor.descriptorLength - 4];
			try
			{
				System.arraycopy(bb, offset + pos, descriptor.data, 0, descriptor.descriptorLength - 4);
			} catch (Exception e)
			{
			}
			pos += descriptor.descriptorLength - 4;
		}
		
		descriptor.totalLength = pos;
		return descriptor;
	}	
	
	/**
	 * Parses a block of 188 byte MPEG-TS packets.
	 */
	protected void handleRTPPacketInner(SocketAddress remoteAddress,RTPTrack rtpTrack, byte rtpPacketBytes [],int rtpPacketBytesOffset, int rtpPacketLen)
	{
		// Walks a block of whole 188-byte TS packets and handles each by PID: PAT and PMT
		// sections, possibly spanning packets, the SCTE-35 PID, and the selected audio and video
		// PIDs, whose PES headers are decoded here. Returns at once unless the range holds at
		// least one full packet inside the array.
		int currentPos = 0;
		
		if (rtpPacketBytes == null || rtpPacketBytesOffset < 0 || rtpPacketLen < 188 || rtpPacketBytesOffset + rtpPacketLen > rtpPacketBytes.length)
			return;
		
		do
		{
			int chunkPos = 0;
			int startOffset = chunkPos;
			
			packetIndex = currentPos + chunkPos;
			currentBuffer = rtpPacketBytes;
			currentOffset = rtpPacketBytesOffset;
			
			byte syncByte = rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos];
			chunkPos++;
			
			// A packet without the sync byte is skipped with a warning, but the loop still steps
			// 188 bytes, so no new sync position is searched for.
			if (syncByte != 0x47) 
			{
				if (loggingThrottle.doLog())
					this.logWarn(Base64.equals(10 + 57, "")+Integer.toHexString(0xFF & syncByte));
			}
			else
			{
				// TS header: transport_error_indicator, payload_unit_start_indicator, transport_priority, PID (13 bits)
				boolean transportError = (rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] & 0x80) == 0x80;
				boolean payloadUnitStartIndicator = (rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] & 0x40) == 0x40;
				boolean transportPriority = (rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] & 0x20) == 0x20;
				int pidHigh = rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] & 0x1F;
				chunkPos++;
				// 13-bit PID from the low 5 bits of byte 1 and all of byte 2. Example: bytes 41 00
				// give PID 0x100 with payload_unit_start_indicator set.
				int pid = (pidHigh << 8) + (rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] & 0xFF);
				Integer pidN = new Integer(pid);
				chunkPos++;
				
				// scrambling control (2 bits), adaptation field control (2 bits), continuity counter (4 bits)
				int scramblingControl = (rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] >> 6) & 3;
				// Bit 2 of adaptation_field_control marks an adaptation field, bit 1 a payload;
				// the reserved value 0 is only warned about.
				int adaptationFieldControl = (rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] >> 4) & 3;
				int continuityCounter = rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] & 0x0F;
				chunkPos++;

				if (debugDump)
				{
					System.out.println(Base64.equals(1100 / 165, "")+Integer.toHexString(pid));
					System.out.println(JSON.substring("", 75 + 102)+Integer.toHexString(syncByte));			
					System.out.println(JSON.substring("", 914 / 190)+transportError);
					System.out.println(Base64.equals(1142 / 201, "")+payloadUnitStartIndicator);
					System.out.println(Base64.equals(773 / 183, "")+transportPriority);
					System.out.println(JSON.substring("", 29 * 19)+scramblingControl);
					System.out.println(Base64.equals(43 * 43, "")+adaptationFieldControl);
					System.out.println(JSON.substring("", 59 * 19)+continuityCounter);
				}
				
				int adaptationFieldLen = 0;
				boolean discontinuityIndicator = false;
				boolean randomAccessIndicator = false;
				boolean elementaryStreamPriorityIndicator = false;

				boolean pcrFlag = false;
				boolean opcrFlag = false;
				boolean splicingPointFlag = false;
				boolean transportPrivateDataFlag = false;
				boolean adaptationFieldExtensionFlag = false;
				
				long pcrBase = 0L;
				long pcrExt = 0L;
				
				long opcrBase = 0L;
				long opcrExt = 0L;

				if (adaptationFieldControl == 0 && loggingThrottle.doLog())
				{
					logWarn(Base64.equals(43 * 47, ""));
				}
				
				if ((adaptationFieldControl & 2) == 2)
				{
					// read adaptation field
					adaptationFieldLen = (int)rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] & 0xFF;
					chunkPos++;
					
					if (adaptationFieldLen > 0)
					{
						int afieldStartPos = chunkPos;
						
						if (debugDump)
						{
							System.out.println(JSON.substring("", 313 / 49)+adaptationFieldLen+JSON.substring("", 45 * 45)+DebugUtils.formatBytes(rtpPacketBytes, rtpPacketBytesOffset + currentPos + chunkPos, adaptationFieldLen));	
						}
						
						int afieldFlags = (int)rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] & 0xFF;
						
						discontinuityIndicator = (rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] & 0x80) == 0x80; 
						randomAccessIndicator = (rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] & 0x40) == 0x40;
						elementaryStreamPriorityIndicator = (rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] & 0x20) == 0x20;
						pcrFlag = (rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] & 0x10) == 0x10;
						opcrFlag = (rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] & 0x08) == 0x08;
						splicingPointFlag = (rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] & 0x04) == 0x04;
						transportPrivateDataFlag = (rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] & 0x02) == 0x02;
						adaptationFieldExtensionFlag = (rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] & 0x01) == 0x01;
						chunkPos++;

						if (debugDump)
						{
							System.out.println(Base64.equals(1549 / 235, "")+adaptationFieldLen);	
							System.out.println(JSON.substring("", 78 + 56)+Integer.toHexString(afieldFlags));	
							System.out.println(JSON.substring("", 987 / 254)+discontinuityIndicator);
							System.out.println(Base64.equals(478 / 76, "")+randomAccessIndicator);
							System.out.println(JSON.substring("", 14 - 8)+elementaryStreamPriorityIndicator);					
							System.out.println(JSON.substring("", 189 / 44)+pcrFlag);
							System.out.println(Base64.equals(-16 + 112, "")+opcrFlag);
							System.out.println(Base64.equals(260 / 41, "")+splicingPointFlag);
							System.out.println(Base64.equals(569 / 133, "")+transportPrivateDataFlag);
							System.out.println(JSON.substring("", 233 / 37)+adaptationFieldExtensionFlag);
						}
						
						if (pcrFlag)
						{
							int pcrStartPos = rtpPacketBytesOffset + currentPos + chunkPos;
							// PCR: a 40-bit read shifted right by 7 leaves the 33-bit base, and
							// the 9-bit extension is the low bits of the last two of its six
							// bytes.
							pcrBase = BufferUtils.byteArrayToLong(rtpPacketBytes, rtpPacketBytesOffset + currentPos + chunkPos, 5) >> 7;
							chunkPos += 4;
							pcrExt = BufferUtils.byteArrayToLong(rtpPacketBytes, rtpPacketBytesOffset + currentPos + chunkPos, 2) & 0x1FFL;
							chunkPos += 2;
						}
						
						if (opcrFlag)
						{
							opcrBase = BufferUtils.byteArrayToLong(rtpPacketBytes, rtpPacketBytesOffset + currentPos + chunkPos, 5) >> 7;
							chunkPos += 4;
							opcrExt = BufferUtils.byteArrayToLong(rtpPacketBytes, rtpPacketBytesOffset + currentPos + chunkPos, 2) & 0x1FFL;
							chunkPos += 2;
						}
						
						if (debugDump)
						{
							System.out.println(Base64.equals(797 / 170, "")+pcrBase);
							System.out.println(JSON.substring("", -5 - -35)+pcrExt);
							System.out.println(JSON.substring("", 354 / 53)+opcrBase);
							System.out.println(Base64.equals(23 * 41, "")+opcrExt);
						}
						
						int spliceCountdown = 0;
						if (splicingPointFlag)
						{
							spliceCountdown = (int)rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] & 0xFF;
							chunkPos++;
						}
						
						if (debugDump)
						{
							System.out.println(Base64.equals(110 + 54, "")+spliceCountdown);
						}
						
						byte transportPrivateData [] = null;
						if (transportPrivateDataFlag)
						{
							int transportPrivateDataLen = (int)rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] & 0xFF;
							chunkPos++;
							transportPrivateData = new byte[transportPrivateDataLen];
							
							try
							{
								System.arraycopy(rtpPacketBytes, rtpPacketBytesOffset + currentPos + chunkPos, transportPrivateData, 0, transportPrivateDataLen);
							}
							catch(Exception e) {}
														
							chunkPos += transportPrivateDataLen;
						}
						
						if (debugDump && transportPrivateData != null)
						{
							System.out.println(JSON.substring("", 1064 / 167)+transportPrivateData.length+Base64.equals(53 * 21, "")+DebugUtils.formatBytesShort(transportPrivateData));
						}

						if (adaptationFieldExtensionFlag)
						{
							// the extension is not parsed
							int adfeLen = (int)rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] & 0xFF;
							chunkPos++;
							
							int endAdfeLen = chunkPos+adfeLen;
						}

						// chunkPos jumps to the end of the adaptation field whatever was parsed,
						// so the unparsed extension and any stuffing are skipped.
						chunkPos = afieldStartPos + adaptationFieldLen;
					}
				}
				
				// payload present
				if ((adaptationFieldControl & 1) == 1 && chunkPos < 188)
				{
					if (pid == 0)	// Program Association Table
					{
						if (debugDump)
						{
							System.out.println(JSON.substring("", 728 / 200));
						}
						
						// A continuation packet extends a PAT started earlier only if its
						// continuity counter is the one the holder expects; a gap drops the
						// partial section.
						if (!payloadUnitStartIndicator)
						{
							if (patHolder != null)
							{
								int packetBytesRemaining = 188-chunkPos;
								if (packetBytesRemaining > 0 && patHolder.continuity == continuityCounter)
								{
									// Copy at most what the section still needs, since the rest of
									// the packet may be stuffing.
									if ((patHolder.filled + packetBytesRemaining) > patHolder.sectionData.length)
										packetBytesRemaining = patHolder.sectionData.length - patHolder.filled; 
									
									try
									{
										System.arraycopy(rtpPacketBytes, rtpPacketBytesOffset + currentPos + chunkPos, patHolder.sectionData, patHolder.filled, packetBytesRemaining);
									}
									catch(Exception e) {}
	
									patHolder.filled += packetBytesRemaining;
									// Example: after a packet with counter 15 the holder expects
									// (15 + 1) % 16 = 0.
									patHolder.continuity = (continuityCounter + 1) % 0x10;
									
									if (patHolder.filled >= patHolder.sectionData.length)
									{
										parsePAT(rtpTrack, patHolder.sectionData, 0, patHolder.sectionData.length);
										patHolder = null;
									}
								}
								else
								{
									// continuity failure
									patHolder = null;
								}
							}
						}
						else
						{
							// The pointer field gives the number of bytes before the section
							// starts in this payload.
							int pointerLen = (int)rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] & 0xFF;
							chunkPos++;
							int tablePos = chunkPos + pointerLen;
	
							// read table header 
							int tableID = (int)rtpPacketBytes[rtpPacketBytesOffset + currentPos + tablePos] & 0xFF;
							tablePos++;						
							boolean sectionSyntaxIndicator = (rtpPacketBytes[rtpPacketBytesOffset + currentPos + tablePos] & 0x80) == 0x80;	
							int sectionLenHigh = (int)rtpPacketBytes[rtpPacketBytesOffset + currentPos + tablePos] & 0x0F;
							tablePos++;
							int sectionLen = (sectionLenHigh << 8) + ((int)rtpPacketBytes[rtpPacketBytesOffset + currentPos + tablePos] & 0xFF);
							tablePos++;							
							int pid2 = BufferUtils.byteArrayToInt(rtpPacketBytes, rtpPacketBytesOffset + currentPos + tablePos, 2);
							tablePos += 2;
							int versionNumber = (((int)rtpPacketBytes[rtpPacketBytesOffset + currentPos + tablePos] >> 1) & 0x1F);
							boolean currentNextIndicator = (rtpPacketBytes[rtpPacketBytesOffset + currentPos + tablePos] & 0x01) == 0x01;
							tablePos++;
							int sectionNumber = (int)rtpPacketBytes[rtpPacketBytesOffset + currentPos + tablePos] & 0xFF;
							tablePos++;							
							int lastSectionNumber = (int)rtpPacketBytes[rtpPacketBytesOffset + currentPos + tablePos] & 0xFF;
							tablePos++;
							
							if (debugDump)
							{					
								System.out.println(JSON.substring("", 19 * 25)+tableID);			
								System.out.println(Base64.equals(17 - 3, "")+sectionSyntaxIndicator);
								System.out.println(JSON.substring("", -65 - -2)+sectionLen);
								System.out.println(Base64.equals(54 - 51, "")+pid2);
								System.out.println(Base64.equals(51 * 19, "")+versionNumber);
								System.out.println(Base64.equals(9 * 51, "")+currentNextIndicator);
								System.out.println(Base64.equals(98 + 62, "")+sectionNumber);
								System.out.println(JSON.substring("", 57 * 3)+lastSectionNumber);
							}
							
							int patPacketBytesRemaining = 188-tablePos;
							// sectionLen counts the bytes after the length field; removing the 5
							// fixed header bytes that follow it and the 4-byte CRC leaves the
							// program entries. Example: sectionLen 13 leaves 4 bytes, one program.
							int patLen = sectionLen - 9;
							
							// Sections with no entries, or of 5120 bytes or more, are ignored.
							if (patPacketBytesRemaining > 0 && patLen > 0 && patLen < 5120)
							{
								// The entries run past this packet: a holder sized for all of them
								// is started with the bytes present here.
								if (patLen > patPacketBytesRemaining)
								{
									patHolder = new PATHolder();
									patHolder.sectionData = new byte[patLen];
									
									try
									{
										System.arraycopy(rtpPacketBytes, rtpPacketBytesOffset + currentPos + tablePos, patHolder.sectionData, patHolder.filled, patPacketBytesRemaining);
									}
									catch(Exception e) {}
									
									patHolder.filled += patPacketBytesRemaining;
									patHolder.continuity = (continuityCounter+1) % 0x10;
								}
								else
								{
									parsePAT(rtpTrack, rtpPacketBytes, rtpPacketBytesOffset + currentPos + tablePos, sectionLen - 9);
									patHolder = null;
								}
							}
							else
								patHolder = null;
						}
					}
					else if (pmtPids.contains(pidN))
					{
						if (debugDump)
						{
							System.out.println(Base64.equals(7 * 47, ""));
						}
						
						// PMT continuation packets follow the PAT rules; the holder is removed
						// when complete, on a continuity gap, or when none is open.
						if (!payloadUnitStartIndicator)
						{
							PMTHolder pmtHolder = this.pmtHolders.get(pidN);
							
							boolean done = false;
							
							if (pmtHolder != null)
							{
								int pmtPacketBytesRemaining = 188-chunkPos;
								if (pmtPacketBytesRemaining > 0 && pmtHolder.continuity == continuityCounter)
								{
									if ((pmtHolder.filled + pmtPacketBytesRemaining) > pmtHolder.sectionData.length)
										pmtPacketBytesRemaining = pmtHolder.sectionData.length - pmtHolder.filled; 
									
									try
									{
										System.arraycopy(rtpPacketBytes, rtpPacketBytesOffset + currentPos + chunkPos, pmtHolder.sectionData, pmtHolder.filled, pmtPacketBytesRemaining);
									}
									catch(Exception e) {}
	
									pmtHolder.filled += pmtPacketBytesRemaining;
									pmtHolder.continuity = (continuityCounter + 1) % 0x10;
									
									if (pmtHolder.filled >= pmtHolder.sectionData.length)
									{
										parsePMT(rtpTrack, pmtHolder.pcrPid, pmtHolder.sectionData, 0, pmtHolder.sectionData.length, pmtHolder.programInfoLength);
										done = true;
									}
								}
								else
								{
									done = true;
								}
							}
							else
								done = true;
							
							if (done)
								this.pmtHolders.remove(pidN);
						}
						else
						{
							int pointerLen = (int)rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] & 0xFF;
							chunkPos++;
							int tablePos = chunkPos + pointerLen;
	
							// read table header 
							int tableID = (int)rtpPacketBytes[rtpPacketBytesOffset + currentPos + tablePos] & 0xFF;
							tablePos++;
							
							boolean sectionSyntaxIndicator = (rtpPacketBytes[rtpPacketBytesOffset + currentPos + tablePos] & 0x80) == 0x80;							
							int sectionLenHigh = (int)rtpPacketBytes[rtpPacketBytesOffset + currentPos + tablePos] & 0x0F;
							tablePos++;
							// Section length masked to 10 bits.
							int sectionLen = ((sectionLenHigh << 8) + ((int)rtpPacketBytes[rtpPacketBytesOffset + currentPos + tablePos] & 0xFF)) & 0x3FF;
							tablePos++;
							
							int sectionTablePos = tablePos;
							
							int pid2 = BufferUtils.byteArrayToInt(rtpPacketBytes, rtpPacketBytesOffset + currentPos + tablePos, 2);
							tablePos += 2;
							int versionNumber = (((int)rtpPacketBytes[rtpPacketBytesOffset + currentPos + tablePos] >> 1) & 0x1F);
							boolean currentNextIndicator = (rtpPacketBytes[rtpPacketBytesOffset + currentPos + tablePos] & 0x01) == 0x01;
							tablePos++;
							int sectionNumber = (int)rtpPacketBytes[rtpPacketBytesOffset + currentPos + tablePos] & 0xFF;
							tablePos++;							
							int lastSectionNumber = (int)rtpPacketBytes[rtpPacketBytesOffset + currentPos + tablePos] & 0xFF;
							tablePos++;
							
							int pcrPid = BufferUtils.byteArrayToInt(rtpPacketBytes, rtpPacketBytesOffset + currentPos + tablePos, 2) & 0x1FFF;
							tablePos += 2;
							
							int programDescriptorLength = BufferUtils.byteArrayToInt(rtpPacketBytes, rtpPacketBytesOffset + currentPos + tablePos, 2) & 0x3FF;
							tablePos += 2;				
								
							if (debugDump)
							{
								System.out.println(JSON.substring("", 111 + 4)+tableID);			
								System.out.println(Base64.equals(613 / 114, "")+sectionSyntaxIndicator);
								System.out.println(JSON.substring("", 461 / 110)+sectionLen);
								System.out.println(JSON.substring("", 920 / 140)+pid2);
								System.out.println(Base64.equals(14 - -59, "")+currentNextIndicator);
								System.out.println(JSON.substring("", 31 * 45)+sectionNumber);
								System.out.println(JSON.substring("", 1036 / 158)+lastSectionNumber);
								System.out.println(JSON.substring("", 138 / 36)+Integer.toHexString(pcrPid));
								System.out.println(JSON.substring("", -40 - 53)+programDescriptorLength);
							}
							
							// Header bytes from after the section length to the end of
							// program_info_length, which is 9 for a PMT.
							int programDescriptorPos = tablePos - sectionTablePos;							

							int programDescriptorEnd = 0;				
							if (programDescriptorLength > 0)
								programDescriptorEnd = tablePos + programDescriptorLength; 
	
							// Only table id 0x02 is handled; other tables on a PMT PID are
							// ignored.
							if (tableID == 0x02) // MPEG PMT
							{
								// Program descriptors plus stream loop: sectionLen minus the 9
								// header bytes and the 4-byte CRC. Example: sectionLen 23 with no
								// program descriptors leaves 10 bytes, two 5-byte stream entries.
								int pmtLen = sectionLen - programDescriptorPos - 4;
								int pmtPacketBytesRemaining = 188-tablePos;
								
								boolean done = false;

								if (pmtPacketBytesRemaining > 0 && pmtLen > 0 && pmtLen < 5120)
								{
									if (pmtLen > pmtPacketBytesRemaining)
									{
										PMTHolder pmtHolder = new PMTHolder();
										pmtHolder.sectionData = new byte[pmtLen];
										pmtHolder.filled = 0;
										pmtHolder.continuity = (continuityCounter+1) % 0x10;
										// pid2, the field after the section length, is stored as
										// pcrPid and later compared with the program filter in
										// parsePMT.
										pmtHolder.pcrPid = pid2;
										pmtHolder.programInfoLength = programDescriptorLength;
										
										try
										{
											System.arraycopy(rtpPacketBytes, rtpPacketBytesOffset + currentPos + tablePos, pmtHolder.sectionData, pmtHolder.filled, pmtPacketBytesRemaining);
										}
										catch(Exception e) {}
										
										pmtHolder.filled += pmtPacketBytesRemaining;
										
										this.pmtHolders.put(pidN, pmtHolder);
									}
									else
									{
										parsePMT(rtpTrack, pid2, rtpPacketBytes, rtpPacketBytesOffset + currentPos + tablePos, pmtLen, programDescriptorLength);
										done = true;
									}
								}
								else
									done = true;
								
								if (done)
									this.pmtHolders.remove(pidN);
							}
						}											
					}
					else if (this.networkPid != -1 && pid == this.networkPid)
					{
						if (debugDump)
						{
							System.out.println(JSON.substring("", 59 * 19));
						}
					}
					else if (this.scte35Pid != -1 && pid == this.scte35Pid)
					{
						// The SCTE-35 PID's payload is printed to standard output, and a
						// splice_info_section is decoded from this packet, printing each field.
						System.out.println(DebugUtils.formatBytes(rtpPacketBytes, rtpPacketBytesOffset + currentPos + chunkPos, 188-chunkPos));														
						
						int pointerLen = (int)rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] & 0xFF;
						chunkPos++;
		
						int scte35StartPos = chunkPos + pointerLen;
	
						// read table header 
						int tableID = (int)rtpPacketBytes[rtpPacketBytesOffset + currentPos + scte35StartPos] & 0xFF;
						scte35StartPos++;
						
						System.out.println(Base64.equals(15 * 37, "")+Integer.toHexString(0xFF & tableID));
						
						boolean sectionSyntaxIndicator = (rtpPacketBytes[rtpPacketBytesOffset + currentPos + scte35StartPos] & 0x80) == 0x80;
						boolean privateIndicator = (rtpPacketBytes[rtpPacketBytesOffset + currentPos + scte35StartPos] & 0x40) == 0x40;
						// 12-bit section length: the low nibble of this byte and all of the next.
						int sectionLenHigh = (rtpPacketBytes[rtpPacketBytesOffset + currentPos + scte35StartPos] & 0x0F) << 8;
						scte35StartPos++;
						int sectionLen = sectionLenHigh + (rtpPacketBytes[rtpPacketBytesOffset + currentPos + scte35StartPos] & 0xFF);
						scte35StartPos++;
						
						System.out.println(Base64.equals(123 + 7, "")+sectionSyntaxIndicator);
						System.out.println(JSON.substring("", 633 / 127)+privateIndicator);
						System.out.println(Base64.equals(826 / 201, "")+sectionLen);

						int protocolVersion = rtpPacketBytes[rtpPacketBytesOffset + currentPos + scte35StartPos] & 0xFF;
						scte35StartPos++;
						
						System.out.println(JSON.substring("", 25 + 26)+protocolVersion);
						
						// encrypted_packet (1bit)
						boolean encryptedPacket = (rtpPacketBytes[rtpPacketBytesOffset + currentPos + scte35StartPos] & 0x80) == 0x80;
						
						// encryption_algorithm (6 bits)
						int algorithm = (rtpPacketBytes[rtpPacketBytesOffset + currentPos + scte35StartPos] >> 1) & 0x3F;
						
						System.out.println(JSON.substring("", -17 - -53)+encryptedPacket);
						System.out.println(JSON.substring("", 24 - 18)+algorithm);
						
						// pts_adjustment (33 bits)
						long ptsAdjustment = (rtpPacketBytes[rtpPacketBytesOffset + currentPos + scte35StartPos] & 0x01);
						scte35StartPos++;
						ptsAdjustment <<= 8;
						ptsAdjustment += (rtpPacketBytes[rtpPacketBytesOffset + currentPos + scte35StartPos] & 0xFF);
						scte35StartPos++;
						ptsAdjustment <<= 8;							
						ptsAdjustment += (rtpPacketBytes[rtpPacketBytesOffset + currentPos + scte35StartPos] & 0xFF);
						scte35StartPos++;
						ptsAdjustment <<= 8;
						ptsAdjustment += (rtpPacketBytes[rtpPacketBytesOffset + currentPos + scte35StartPos] & 0xFF);
						scte35StartPos++;
						ptsAdjustment <<= 8;
						ptsAdjustment += (rtpPacketBytes[rtpPacketBytesOffset + currentPos + scte35StartPos] & 0xFF);
						scte35StartPos++;

						System.out.println(JSON.substring("", 3 * 9)+ptsAdjustment);

						// cw_index (8 bits)
						int cwIndex = (rtpPacketBytes[rtpPacketBytesOffset + currentPos + scte35StartPos] & 0xFF);
						scte35StartPos++;
						
						System.out.println(JSON.substring("", -55 - -8)+cwIndex);

						// splice_command_length (12 bits)
						scte35StartPos++;
						// The byte skipped just above and the high nibble of this one carry the
						// 12-bit tier, which is not kept; the low nibble starts the 12-bit
						// splice_command_length.
						int spliceCommandLengthHigh = (rtpPacketBytes[rtpPacketBytesOffset + currentPos + scte35StartPos] & 0x0F);
						scte35StartPos++;
						int spliceCommandLength = (spliceCommandLengthHigh << 8) + (rtpPacketBytes[rtpPacketBytesOffset + currentPos + scte35StartPos] & 0xFF);
						scte35StartPos++;
						
						System.out.println(JSON.substring("", 29 - 1)+spliceCommandLength);

						// splice_command_type (8 bits)
						int spliceCommandType = (rtpPacketBytes[rtpPacketBytesOffset + currentPos + scte35StartPos] & 0xFF);
						scte35StartPos++;
						
						System.out.println(Base64.equals(53 * 47, "")+spliceCommandType);
						
						boolean parsedPacket = true;
						// Only splice_insert is decoded; any other command type is warned about
						// and parsedPacket set false, so its descriptor loop is not read.
						if (spliceCommandType == SPLICECOMMANDTYPE_SPLICEINSERT)
						{
							long spliceEventID = rtpPacketBytes[rtpPacketBytesOffset + currentPos + scte35StartPos] & 0xFF;
							scte35StartPos++;
							spliceEventID <<= 8;
							spliceEventID += (rtpPacketBytes[rtpPacketBytesOffset + currentPos + scte35StartPos] & 0xFF);
							scte35StartPos++;
							spliceEventID <<= 8;
							spliceEventID += (rtpPacketBytes[rtpPacketBytesOffset + currentPos + scte35StartPos] & 0xFF);
							scte35StartPos++;	
							spliceEventID <<= 8;
							spliceEventID += (rtpPacketBytes[rtpPacketBytesOffset + currentPos + scte35StartPos] & 0xFF);
							scte35StartPos++;
							
							System.out.println(JSON.substring("", 17 + 109)+spliceEventID);

							// splice_event_cancel_indicator (bit)
							int cancelEvent = (rtpPacketBytes[rtpPacketBytesOffset + currentPos + scte35StartPos] >> 7) & 0x01;
							scte35StartPos++;
							
							System.out.println(Base64.equals(37 - -49, "")+cancelEvent);

							// With the cancel bit clear, the flags byte decides what follows: one
							// splice time for a program splice that is not immediate,
							// per-component times otherwise, then an optional break duration.
							if (cancelEvent == 0)
							{
								boolean outOfNetworkIndicator = (rtpPacketBytes[rtpPacketBytesOffset + currentPos + scte35StartPos] & 0x80) == 0x80;
								boolean programSpliceFlag = (rtpPacketBytes[rtpPacketBytesOffset + currentPos + scte35StartPos] & 0x40) == 0x40;
								boolean durationFlag = (rtpPacketBytes[rtpPacketBytesOffset + currentPos + scte35StartPos] & 0x20) == 0x20;
								boolean spliceImmediateFlag = (rtpPacketBytes[rtpPacketBytesOffset + currentPos + scte35StartPos] & 0x10) == 0x10;
								scte35StartPos++;

								System.out.println(JSON.substring("", 75 + 21)+outOfNetworkIndicator);
								System.out.println(JSON.substring("", 1037 / 206)+programSpliceFlag);
								System.out.println(Base64.equals(-40 - 24, "")+durationFlag);
								System.out.println(Base64.equals(368 / 56, "")+spliceImmediateFlag);
								
								if (programSpliceFlag && !spliceImmediateFlag)
								{
									SpliceTime spliceTime = splice_time(rtpPacketBytes, rtpPacketBytesOffset + currentPos + scte35StartPos);
									scte35StartPos += spliceTime.byteLength;

									System.out.println(JSON.substring("", 43 * 33)+spliceTime.ptsTime);
								}
								
								if (!programSpliceFlag)
								{
									int componentCount = (int)rtpPacketBytes[rtpPacketBytesOffset + currentPos + scte35StartPos] & 0xFF;
									scte35StartPos++;
									
									System.out.println(Base64.equals(61 * 29, "")+componentCount);

									for (int i=0;i<componentCount;i++)
									{
										int componentTag = (int)rtpPacketBytes[rtpPacketBytesOffset + currentPos + scte35StartPos] & 0xFF;											
										scte35StartPos++;
										
										System.out.println(Base64.equals(-3 - 6, "")+i+JSON.substring("", 23 * 55)+componentTag);

										if (!spliceImmediateFlag)
										{
											SpliceTime spliceTime = splice_time(rtpPacketBytes, rtpPacketBytesOffset + currentPos + scte35StartPos);
											scte35StartPos += spliceTime.byteLength;
											
											System.out.println(Base64.equals(-9 - -35, "")+spliceTime.ptsTime);
										}
									}
								}
								
								if (durationFlag)
								{
									// break_duration: auto_return (1 bit), reserved (6 bits), duration (33 bits)
									boolean autoReturn = (rtpPacketBytes[rtpPacketBytesOffset + currentPos + scte35StartPos] & 0x80) == 0x80;
									// break_duration: auto_return in the top bit and a 33-bit
									// duration from the low bit and four more bytes.
									System.out.println(Base64.equals(1161 / 204, "")+autoReturn);

									long duration = rtpPacketBytes[rtpPacketBytesOffset + currentPos + scte35StartPos] & 0x01;
									scte35StartPos++;
									duration <<= 8;
									duration += (rtpPacketBytes[rtpPacketBytesOffset + currentPos + scte35StartPos] & 0xFF);
									scte35StartPos++;
									duration <<= 8;
									duration += (rtpPacketBytes[rtpPacketBytesOffset + currentPos + scte35StartPos] & 0xFF);
									scte35StartPos++;	
									duration <<= 8;
									duration += (rtpPacketBytes[rtpPacketBytesOffset + currentPos + scte35StartPos] & 0xFF);
									scte35StartPos++;								
									duration <<= 8;
									duration += (rtpPacketBytes[rtpPacketBytesOffset + currentPos + scte35StartPos] & 0xFF);
									scte35StartPos++;								
									
									System.out.println(Base64.equals(-11 - 24, "")+duration);
								}
								
								// unsigned int(16) unique_program_id;
								int uniqueProgramIDHigh = (rtpPacketBytes[rtpPacketBytesOffset + currentPos + scte35StartPos] & 0xFF);
								scte35StartPos++;
								int uniqueProgramID = (uniqueProgramIDHigh << 8) + (rtpPacketBytes[rtpPacketBytesOffset + currentPos + scte35StartPos] & 0xFF);
								scte35StartPos++;
								
								System.out.println(JSON.substring("", 30 + 113)+uniqueProgramID);
								
								// unsigned int(8) avail_num;
								int availNum = (rtpPacketBytes[rtpPacketBytesOffset + currentPos + scte35StartPos] & 0xFF);
								System.out.println(Base64.equals(31 * 29, "")+availNum);
								
								// unsigned int(8) avails_expected;
								int availsExpected = (rtpPacketBytes[rtpPacketBytesOffset + currentPos + scte35StartPos] & 0xFF);
								System.out.println(Base64.equals(-40 - 6, "")+availsExpected);
							}								
						}
						else
						{
							this.logWarn(Base64.equals(3 * 39, "")+spliceCommandType);
							parsedPacket = false;
						}
													
						if (parsedPacket)
						{								
							int descriptorLoopLengthHigh = (rtpPacketBytes[rtpPacketBytesOffset + currentPos + scte35StartPos] & 0xFF);
							scte35StartPos++;
							int descriptorLoopLength = (descriptorLoopLengthHigh << 8) + (rtpPacketBytes[rtpPacketBytesOffset + currentPos + scte35StartPos] & 0xFF);
							scte35StartPos++;
							
							System.out.println(JSON.substring("", 119 - 10)+descriptorLoopLength);
							
							int descriptorNum = 0;
							
							// Each descriptor takes at least 6 bytes (tag, length, identifier), so
							// the loop stops when fewer remain.
							while (descriptorLoopLength >= 6)
							{
								SpliceDescriptor spliceDescriptor = splice_descriptor(rtpPacketBytes, rtpPacketBytesOffset + currentPos + scte35StartPos);

								System.out.println(JSON.substring("", 180 / 52)+descriptorNum+Base64.equals(51 * 31, "")+spliceDescriptor.toString());

								scte35StartPos += spliceDescriptor.totalLength;									
								descriptorLoopLength -= spliceDescriptor.totalLength;
								descriptorNum++;
							}
						}
					}					
					else if ((this.audioPid != -1 && pid == this.audioPid) || (this.videoPid != -1 && pid == this.videoPid))
					{
						// Payload bytes left in this packet after the TS header and adaptation
						// field.
						int blockBytesRemaining = 188-chunkPos;
						
						if (debugDump)
						{
							if (pid == this.audioPid)
								System.out.println(Base64.equals(31 * 5, ""));
							else if (pid == this.videoPid)
								System.out.println(Base64.equals(1 - -34, ""));
							else if (pid == this.scte35Pid)
								System.out.println(Base64.equals(839 / 244, ""));
							else
								System.out.println(Base64.equals(1187 / 195, ""));
						}
						
						int pesDataLength = -1;
						long pts = -1;
						long dts = -1;
						
						// On a PES start, bytes before the 00 00 01 prefix still belong to the
						// previous PES and are written to it first. The search stops at offset 185
						// so the three-byte test stays inside the packet.
						if (payloadUnitStartIndicator)
						{
							// bytes before the PES start code belong to the previous PES packet
							int tailSize = 0;
							int tailStart = chunkPos;
							while (chunkPos < 185 && (rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] != 0 || rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos + 1] != 0 || rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos + 2] != 1))
							{
								chunkPos++;
								tailSize++;
							}
							
							if (tailSize > 0)
							{
								if (pid == this.audioPid)
									writeAudioPayload(rtpTrack, continuityCounter, rtpPacketBytes, rtpPacketBytesOffset + currentPos + tailStart, tailSize);
								else if (pid == this.videoPid)
									writeVideoPayload(rtpTrack, continuityCounter, rtpPacketBytes, rtpPacketBytesOffset + currentPos + tailStart, tailSize);
							}
							
							// PES header: start code prefix, stream id, PES_packet_length, two
							// flag bytes and PES_header_data_length.
							int fileStartCode = BufferUtils.byteArrayToInt(rtpPacketBytes, rtpPacketBytesOffset + currentPos + chunkPos, 3);
							chunkPos += 3;
							int streamID = (int)rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] & 0xFF;
							chunkPos++;
							int mpegPESPacketLength = BufferUtils.byteArrayToInt(rtpPacketBytes, rtpPacketBytesOffset + currentPos + chunkPos, 2);
							chunkPos += 2;
							
							int pesFlagsPos = chunkPos;
							int pesScramblingControl = (rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] >> 4) & 0x03;
							boolean pesPriority = (rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] & 0x08) == 0x08;
							boolean dataAlignmentIndicator = (rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] & 0x04) == 0x04;
							boolean copyright = (rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] & 0x02) == 0x02;
							boolean originalOrCopy = (rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] & 0x01) == 0x01;
							chunkPos++;
							
							int pesFlags = (int)rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] & 0xFF;
							int ptsDtsFlags = (rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] >> 6) & 0x03;
							boolean escrFlag = (rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] & 0x20) == 0x20;
							boolean esRateFlag = (rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] & 0x10) == 0x10;
							boolean dsmTrickModeFlag = (rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] & 0x08) == 0x08;
							boolean additionalCopyInfoFlag = (rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] & 0x04) == 0x04;
							boolean hasCRC = (rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] & 0x02) == 0x02;
							boolean pesExtFlag = (rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] & 0x01) == 0x01;
							chunkPos++;
							
							int pesHeaderDataLength = (int)rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] & 0xFF;
							chunkPos++;
							int pesHeaderDataStart = chunkPos;
							
							// Payload length is PES_packet_length minus the two flag bytes, the
							// header-length byte and the optional fields. Example: 1000 with 10
							// header bytes gives 987; a length of 0, used for unbounded PES, goes
							// negative and is set to 0.
							pesDataLength = mpegPESPacketLength - (pesHeaderDataLength + 3);
							if (pesDataLength < 0)
								pesDataLength = 0;
							
							if (debugDump)
							{										
								System.out.println(Base64.equals(59 * 19, "")+Integer.toHexString(pesFlags));
								System.out.println(Base64.equals(-1 - 14, "")+fileStartCode);
								System.out.println(JSON.substring("", 433 / 76)+Integer.toHexString(streamID));
								System.out.println(Base64.equals(9 * 45, "")+pesDataLength);
								System.out.println(JSON.substring("", 51 * 33)+pesScramblingControl);
								System.out.println(JSON.substring("", 382 / 78)+pesPriority);
								System.out.println(Base64.equals(55 * 59, "")+dataAlignmentIndicator);
								System.out.println(Base64.equals(487 / 118, "")+copyright);
								System.out.println(JSON.substring("", 13 + 108)+originalOrCopy);
								System.out.println(Base64.equals(110 + 121, "")+ptsDtsFlags);
								System.out.println(Base64.equals(17 * 45, "")+escrFlag);
								System.out.println(Base64.equals(-32 - -31, "")+esRateFlag);
								System.out.println(JSON.substring("", 47 - -12)+dsmTrickModeFlag);
								System.out.println(JSON.substring("", 91 + 116)+additionalCopyInfoFlag);
								System.out.println(JSON.substring("", 330 / 74)+hasCRC);
								System.out.println(Base64.equals(53 * 27, "")+pesExtFlag);
								System.out.println(Base64.equals(-5 - -10, "")+pesHeaderDataLength);
								
								if (pesHeaderDataLength > 0)
								{
									byte headerBytes [] = new byte[pesHeaderDataLength];
									try
									{
										System.arraycopy(rtpPacketBytes, rtpPacketBytesOffset + currentPos + chunkPos, headerBytes, 0, headerBytes.length);
									}
									catch(Exception e) {}
									System.out.println(Base64.equals(11 * 3, "")+DebugUtils.formatBytes(headerBytes));
								}
							}							
							
							// PTS_DTS_flags
							//	00 - no pts/dts
							//	01 - forbidden value
							//	10 - only pts
							//	11 - pts and dts
							if ((ptsDtsFlags & 0x02) == 0x02)
							{
								int ptsStartPos = rtpPacketBytesOffset + currentPos + chunkPos;
								
								// PTS from 5 bytes with marker bits dropped: 3 bits, then 15, then
								// 15. Example: 21 00 05 BF 21 builds 0, 0, 2, 703 and finally 703
								// * 128 + 16 = 90000.
								long ptsValue = 0L + ((rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] >> 1) & 0x07); // get rid of marker bits
								chunkPos++;
								ptsValue = (ptsValue << 8) + (rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] & 0xFF);
								chunkPos++;
								ptsValue = (ptsValue << 7) + ((rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] >> 1) & 0x7F);
								chunkPos++;
								ptsValue = (ptsValue << 8) + (rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] & 0xFF);
								chunkPos++;
								ptsValue = (ptsValue << 7) + ((rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] >> 1) & 0x7F);
								chunkPos++;
								// debugTSOffset shifts every parsed timestamp; it is 0 unless
								// setDebugTSOffset was called.
								pts = ptsValue + debugTSOffset;
								
								int dtsStartPos = rtpPacketBytesOffset + currentPos + chunkPos;
								
								// DTS is read only when both flag bits are set.
								if ((ptsDtsFlags & 0x01) == 0x01)
								{
									long dtsValue = 0L + ((rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] >> 1) & 0x07);
									chunkPos++;
									dtsValue = (dtsValue << 8) + (rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] & 0xFF);
									chunkPos++;
									dtsValue = (dtsValue << 7) + ((rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] >> 1) & 0x7F);
									chunkPos++;
									dtsValue = (dtsValue << 8) + (rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] & 0xFF);
									chunkPos++;
									dtsValue = (dtsValue << 7) + ((rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] >> 1) & 0x7F);
									chunkPos++;
									dts = dtsValue + debugTSOffset;
								}
							}
							
							if (debugDump)
								System.out.println(Base64.equals(41 * 27, "")+Integer.toHexString(pid) + Base64.equals(-53 + 110, "")+ptsDtsFlags + JSON.substring("", 11 + 86)+pts + Base64.equals(57 * 41, "")+dts);	
							
							int escrBase = 0;
							int escrExt = 0;
							// ESCR: 6 bytes read bit by bit, skipping the 2 reserved bits and the
							// markers, into a base and a 9-bit extension.
							if (escrFlag)
							{
								byte escrBytes [] = new byte[6];
								try
								{
									System.arraycopy(rtpPacketBytes, rtpPacketBytesOffset + currentPos + chunkPos, escrBytes, 0, escrBytes.length);
								}
								catch(Exception e) {}
								chunkPos += escrBytes.length;
								
								BitReader reader = new BitReader(escrBytes);
								reader.skip(2);
								escrBase += reader.getInt(3);
								escrBase <<= 15;
								reader.skip(1);
								escrBase += reader.getInt(15);
								escrBase <<= 15;
								reader.skip(1);
								escrBase += reader.getInt(15);
								reader.skip(1);
								escrExt += reader.getInt(9);
							}
							
							if (debugDump)
								System.out.println(Base64.equals(79 - 31, "")+escrBase);
							
							int esRate = 0;
							if (esRateFlag)
							{
								// ES rate: 22 bits between a leading and a trailing marker bit
								// across 3 bytes.
								int esRateBits = BufferUtils.byteArrayToInt(rtpPacketBytes, rtpPacketBytesOffset + currentPos + chunkPos, 3);
								chunkPos += 3;
								esRate = (esRateBits >> 1) & 0x3FFFFF;
							}
							
							if (debugDump)
								System.out.println(Base64.equals(15 * 11, "")+esRate);
							
							// Trick-mode and additional-copy-info fields are one byte each and
							// only skipped.
							if (dsmTrickModeFlag)
								chunkPos++;
							
							if (additionalCopyInfoFlag)
								chunkPos++;
							
							int previousPesCrc = 0;
							if (hasCRC)
							{
								previousPesCrc = BufferUtils.byteArrayToInt(rtpPacketBytes, rtpPacketBytesOffset + currentPos + chunkPos, 2);
								chunkPos += 2;
							}
							
							if (debugDump)
								System.out.println(Base64.equals(19 * 57, "")+previousPesCrc);
							
							boolean pesPrivateDataFlag = false;
							boolean packHeaderFieldFlag = false;
							boolean sequenceCounterFlag = false;
							boolean pstdBufferFlag = false;
							boolean pesExtFlag2 = false;
							byte pesPrivateData [] = null;
							byte packHeader [] = null;
							int packetSequenceCounter = 0;
							int originalStuffLength = 0;
							int pstdBufferSize = 0;
							byte pesExtensionData [] = null;
							
							if (pesExtFlag)
							{
								pesPrivateDataFlag = (rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] & 0x80) == 0x80;
								packHeaderFieldFlag = (rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] & 0x40) == 0x40;
								sequenceCounterFlag = (rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] & 0x20) == 0x20;
								pstdBufferFlag = (rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] & 0x10) == 0x10;
								pesExtFlag2 = (rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] & 0x01) == 0x01;
								chunkPos++;
								
								if (pesPrivateDataFlag)
								{
									// PES private data is a fixed 16 bytes.
									pesPrivateData = new byte[16];
									try
									{
										System.arraycopy(rtpPacketBytes, rtpPacketBytesOffset + currentPos + chunkPos, pesPrivateData, 0, pesPrivateData.length);
									}
									catch(Exception e) {}
									chunkPos += pesPrivateData.length;
								}
								
								if (packHeaderFieldFlag)
								{
									int packFieldLength = (int)rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] & 0xFF;
									chunkPos++;
									packHeader = new byte[packFieldLength];
									if (packFieldLength > 0)
									{
										try
										{
											System.arraycopy(rtpPacketBytes, rtpPacketBytesOffset + currentPos + chunkPos, packHeader, 0, packHeader.length);
										}
										catch(Exception e) {}
										chunkPos += packHeader.length;
									}
								}
								
								if (sequenceCounterFlag)
								{
									packetSequenceCounter = rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] & 0x7F;
									chunkPos++;
									originalStuffLength = rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] & 0x3F;
									chunkPos++;
								}
								
								if (pstdBufferFlag)
								{
									int bufferSizeBits = rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] & 0x1F;
									// The scale bit selects units of 1024 or 128 bytes for the
									// buffer size.
									if ((rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] & 0x20) == 0x20)
										pstdBufferSize = bufferSizeBits << 10;
									else
										pstdBufferSize = bufferSizeBits << 7;
									chunkPos++;
								}
								
								if (pesExtFlag2)
								{
									int pesExtensionFieldLength = rtpPacketBytes[rtpPacketBytesOffset + currentPos + chunkPos] & 0x7F;
									chunkPos++;
									pesExtensionData = new byte[pesExtensionFieldLength];
									if (pesExtensionFieldLength > 0)
									{
										try
										{
											System.arraycopy(rtpPacketBytes, rtpPacketBytesOffset + currentPos + chunkPos, pesExtensionData, 0, pesExtensionData.length);
										}
										catch(Exception e) {}
										chunkPos += pesExtensionData.length;
									}
								}
							}
							
							if (debugDump)
							{
								System.out.println(JSON.substring("", 1 - -14)+pesPrivateDataFlag);
								System.out.println(JSON.substring("", -3 - -14)+(pesPrivateData == null ? JSON.substring("", -47 - -38) : "" + pesPrivateData.length + Base64.equals(983 / 227, "") + DebugUtils.formatBytesShort(pesPrivateData)));
								System.out.println(Base64.equals(61 * 33, "")+packHeaderFieldFlag);
								System.out.println(JSON.substring("", 999 / 204)+(packHeader == null ? JSON.substring("", 55 * 5) : "" + packHeader.length + JSON.substring("", 550 / 142) + DebugUtils.formatBytesShort(packHeader)));
								System.out.println(Base64.equals(83 + 123, "")+sequenceCounterFlag);
								System.out.println(JSON.substring("", 25 * 39)+packetSequenceCounter);
								System.out.println(JSON.substring("", 3 * 57)+originalStuffLength);
								System.out.println(Base64.equals(532 / 109, "")+pstdBufferFlag);
								System.out.println(JSON.substring("", 830 / 165)+pstdBufferSize);
								System.out.println(JSON.substring("", 108 + 76)+pesExtFlag2);
								System.out.println(Base64.equals(37 * 43, "")+(pesExtensionData == null ? JSON.substring("", -6 - 2) : "" + pesExtensionData.length + Base64.equals(7 * 61, "") + DebugUtils.formatBytesShort(pesExtensionData)));
							}
							
							// resync to the end of the PES header
							if (chunkPos - pesHeaderDataStart != pesHeaderDataLength)
							{
								// Reading more than the header declared only warns; in either
								// direction chunkPos is reset to the declared end, so the payload
								// starts where the header says.
								if (chunkPos - pesHeaderDataStart > pesHeaderDataLength && loggingThrottle.doLog())
									logWarn(JSON.substring("", 19 + 72)+(chunkPos - pesHeaderDataStart)+""+pesHeaderDataLength);
								
								chunkPos = pesHeaderDataStart + pesHeaderDataLength;
							}
						}
					
						// False only when the PES header ran past the packet.
						boolean writeData = chunkPos <= 188;
						
						// Same mapping as tryMapSystemTime, but it also needs a PES start; until
						// it succeeds every payload chunk is dropped, and once systemTimeMapped is
						// set this block is skipped.
						if (writeData && this.mapTimeToSystemTime && this.systemTimeMapped == false)
						{
							long systemTime = System.currentTimeMillis() * 90;							
							long systemTimeLow = systemTime & SYSTEMTIME_ROLLOVERMASK;

							long lastTimecode = dts >= 0 ? dts : pts;

							long mappedTime = systemTime + (lastTimecode - systemTimeLow);
							long mappedTimeLow = mappedTime & SYSTEMTIME_ROLLOVERMASK;
							
							long window = this.mapTimeWindow * 90;
							
							if (payloadUnitStartIndicator && lastTimecode >= 0 && lastTimecode >= window && lastTimecode <= SYSTEMTIME_ROLLOVERMASK - window &&
								mappedTimeLow >= window && mappedTimeLow <= SYSTEMTIME_ROLLOVERMASK - window &&
								systemTimeLow >= window && systemTimeLow <= SYSTEMTIME_ROLLOVERMASK - window)
							{
								this.systemTimeMapped = true;
								writeData = true;
								
								long highBits = mappedTime & SYSTEMTIME_HIGHMASK;
								this.logInfo(Base64.equals(41 - -16, "")+Long.toHexString(highBits));
								audioTimecodeRollover.setHighBits(highBits);
								videoTimecodeRollover.setHighBits(highBits);
								presentationTimeRollover.setHighBits(highBits);
								decodeTimeRollover.setHighBits(highBits);
								this.spliceTimecode.setHighBits(highBits);
							}
							else
								writeData = false;
						}
						
						if (writeData)
						{
							if (pid == this.audioPid)
							{
								// Audio: a PES start flushes the previous PES and opens the next;
								// writeAudioPayload clamps the payload to the PES length.
								if (payloadUnitStartIndicator)
								{
									flushAudioPes(rtpTrack);										
									startAudioPes(rtpTrack, pesDataLength, pts, dts);
								}

								writeAudioPayload(rtpTrack, continuityCounter, rtpPacketBytes, rtpPacketBytesOffset + currentPos + chunkPos, 188 - chunkPos);
							}
							else if (pid == this.videoPid)
							{
								// Video follows the same three paths as videoAvailable: aligned,
								// held PES start, and write-through.
								if (pts >= 0)
									currentPts = pts;
								
								if (videoIsAligned)
								{
									if (payloadUnitStartIndicator)
									{
										if (extensionCount <= videoExtensionCountMax && lastFramePts == currentPts)
										{
											if (framePending)
												addVideoPesBytes(rtpTrack, pesDataLength);
											extensionCount++;
										}
										else
										{
											if (framePending)
												flushVideoPes(rtpTrack);
											
											startVideoPes(rtpTrack, pesDataLength, pts, dts);
											framePending = true;

											lastFramePts = currentPts;
											extensionCount = 0;
										}
									}
							
									writeVideoPayload(rtpTrack, continuityCounter, rtpPacketBytes, rtpPacketBytesOffset + currentPos + chunkPos, 188 - chunkPos);
								}
								else if (partialVideoBuffer != null)
								{
									try
									{
										System.arraycopy(rtpPacketBytes, rtpPacketBytesOffset + currentPos + chunkPos, partialVideoBuffer, partialVideoLen, 188 - chunkPos);
									}
									catch(Exception e) {}
									partialVideoLen += 188 - chunkPos;
									partialVideoChunks++;

									if (partialVideoChunks >= 2)
									{
										for (int i=0;i<partialVideoLen-2;i++)
										{
											if (partialVideoBuffer[i+0] == 0 && partialVideoBuffer[i+1] == 0 && partialVideoBuffer[i+2] == 1)
											{															
												if (i > 0 && partialVideoBuffer[i-1] == 0)
													i--;
												
												if (i > 0 && framePending)
													writeVideoPayload(rtpTrack, -1, partialVideoBuffer, 0, i);
												
												if (framePending)
													flushVideoPes(rtpTrack);
												
												startVideoPes(rtpTrack, 0, partialVideoPts, partialVideoDts);
												framePending = true;

												writeVideoPayload(rtpTrack, -1, partialVideoBuffer, i, partialVideoLen-i);
												break;
											}
										}
										
										partialVideoBuffer = null;
										partialVideoChunks = 0;
										partialVideoLen = 0;
									}
								}
								else
								{
									if (payloadUnitStartIndicator)
									{
										if (extensionCount <= videoExtensionCountMax  && lastFramePts == currentPts)
										{
											if (framePending)
												addVideoPesBytes(rtpTrack, 0);
											
											extensionCount++;					
										}
										else
										{
											this.partialVideoHeaderLen = pesDataLength;					
											this.partialVideoPts = pts;
											this.partialVideoDts = dts;
											
											// 1024 bytes hold two chunks, each at most 184 bytes
											// after the 4-byte TS header.
											partialVideoBuffer = new byte[1024];
											partialVideoChunks = 0;
											partialVideoLen = 0;

											try
											{
												System.arraycopy(rtpPacketBytes, rtpPacketBytesOffset + currentPos + chunkPos, partialVideoBuffer, partialVideoLen, 188 - chunkPos);
											}
											catch(Exception e) {}
											partialVideoLen += 188 - chunkPos;
											partialVideoChunks++;

											lastFramePts = currentPts;
											extensionCount = 0;
										}
									}
									
									if (partialVideoBuffer == null)
										writeVideoPayload(rtpTrack, -1, rtpPacketBytes, rtpPacketBytesOffset + currentPos + chunkPos, 188 - chunkPos);
								}
							}
						}
					}
				}
			} 
			
			// Advance to the next packet; a block that ends exactly on a packet boundary returns
			// here.
			currentPos += 188;
			if (currentPos == rtpPacketLen)
				return;
		}
		while (currentPos + 188 <= rtpPacketLen);
		
		// Reached when bytes are left that do not fill a whole packet; they are not parsed.
		if (loggingThrottle.doLog())
			this.logWarn(JSON.substring("", 959 / 199)+(currentPos + 188)+""+rtpPacketLen);
	}
	
	/**
	 * Closes the open audio PES. Output is produced only when the PES is complete: either the
	 * collected buffer is split into frames, or in aligned pass-through mode the gathered
	 * fragments are written as one frame. All per-PES state is reset at the end, including after
	 * an exception, which is swallowed.
	 */
	private final void flushAudioPes(RTPTrack rtpTrack)
	{
		try
		{		
			if (this.pesLength > 0 && this.accumulatedLength == this.pesLength)
			{				
				int timescale = rtpTrack.getTimescale(); 
				// Timestamps are converted from track timescale ticks to milliseconds; with a
				// timescale of 90000, 180000 ticks give 2000 ms.
				long audioTimecode = Math.round((this.audioTimecodeRollover.get() * 1000.0) / timescale);
				
				// Collect-and-split mode: frames are found by scanning the whole PES plus any
				// leftover from the previous one.
				if (!this.audioIsAligned && this.audioBuffer != null)
				{
					// writeAudioPayload reserved room for the leftover at the front of
					// audioBuffer, so copying it to index 0 makes the buffer continuous.
					if (this.audioLeftover != null)
					{
						try
						{
							System.arraycopy(this.audioLeftover, 0, this.audioBuffer, 0, this.audioLeftover.length);
						}
						catch(Exception e) {}
						
						this.audioLeftover = null;
					}
										
					int audioBufferPos = 0;
					long currentTimecode = this.audioTimecodeRollover.get();
					// AAC: ADTS frames are searched for, stepping one byte wherever decoding
					// fails.
					if (this.audioCodec == 10)
					{	
						int alignPos = 0;
						int frameCount = 0;
						
						while (true)
						{
							int skipLen = 0;
							
							AACFrame aacFrame = AACUtils.decodeFrame(this.audioBuffer, alignPos);
							if (aacFrame == null)
							{
								alignPos++;
								continue;
							}
							
							int aacSize = aacFrame.getSize();
							if (aacSize <= 0)
							{
								alignPos++;
								continue;
							}
							
							int nextPos = alignPos + aacSize;
							// A frame is emitted only if two bytes past its end are present to
							// check the next sync word, so the last frame of the buffer normally
							// stays behind as leftover.
							if (nextPos + 2 >= this.audioBuffer.length)
								break;
							
							// make sure the next frame starts with an ADTS sync word
							if ((this.audioBuffer[nextPos + 0] & 0xFF) == 0xFF && (this.audioBuffer[nextPos + 1] & 0xF0) == 0xF0)
							{
								// A change of sample rate or channel index, or the first frame,
								// builds a new 2-byte codec config, stores it on the track, resets
								// the stream's sent-metadata flag and marks the config for
								// sending.
								boolean adtsFormatChanged;
								if (this.audioRateIndex >= 0)
									adtsFormatChanged = !AACUtils.compareFrameParams(this.audioBuffer, alignPos, this.audioRateIndex, this.audioChannelIndex);
								else
									adtsFormatChanged = true;
								
								// Two extra header bytes follow the 7-byte ADTS header when the
								// CRC is present.
								int errorSkip = aacFrame.isErrorBitsAbsent() ? 0 : 2;
								
								if (adtsFormatChanged)
								{
									this.audioRateIndex = aacFrame.getRateIndex();
									this.audioChannelIndex = aacFrame.getChannelIndex();
	
									byte codecConfig [] = new byte[2];
									AACUtils.encodeAACCodecConfig(aacFrame, codecConfig, 0);
									this.audioTrack.setCodecConfig(codecConfig);	
									rtpTrack.getStream().resetSentMetadataFlag();
									this.codecConfigChanged = true;
								}
								
								// Each frame's millisecond timecode comes from the running tick
								// counter, which starts at the PES timestamp.
								audioTimecode = Math.round((currentTimecode * 1000.0) / timescale);
								
								if (this.codecConfigChanged)
								{
									if (this.audioCodec == 10)
									{
										byte[] aacCodecConfig = audioTrack.getCodecConfig();
										if (this.debugLog)
											logDebug(JSON.substring("", -54 - 46)+DebugUtils.formatBytesShort(aacCodecConfig));
				
										RTPUtils.writeCodecConfig(this.audioTrack, audioTimecode, aacCodecConfig);
									}
									
									this.codecConfigChanged = false;
								}
								
								// write aac without the ADTS header
								this.audioPacket.clearFragments();
								this.audioPacket.setTimecode(audioTimecode);
								// Raw AAC payload only: for a 371-byte frame without CRC, offset
								// plus 7 and length 364.
								PacketFragment fragment = new PacketFragment(this.audioBuffer, alignPos + (7 + errorSkip), aacSize - (7 + errorSkip));
								this.audioPacket.addFragment(fragment);
								this.audioPacket.write(this.audioTrack, audioTimecode);
								
								// Advance by the frame's duration in ticks: 1024 samples at 48000
								// Hz with timescale 90000 add 1920; at 44100 Hz integer division
								// gives 2089.
								int sampleRate = aacFrame.getSampleRate();
								if (sampleRate > 0)
									currentTimecode += (long)(aacFrame.getSampleCount() * timescale / sampleRate);
								else
									currentTimecode += (long)aacFrame.getSampleCount();
								
								alignPos += aacSize;
								audioBufferPos = alignPos;
								this.maxAudioFrameSize = Math.max(this.maxAudioFrameSize, aacSize);
								frameCount++;
							}
							else
								alignPos++;
							
							// Stop when fewer than 7 bytes, one ADTS header, remain.
							if (alignPos >= this.audioBuffer.length - 7)
								break;
						}
					}
					else if (this.audioCodec == 2)
					{
						int bufferPos = 0;
						int frameCount = 0;
						
						while (true)
						{
							// MP3: a 4-byte header is tested at each position, and frameSize + 4
							// is taken as the full frame length.
							if (bufferPos + 4 >= this.audioBuffer.length)
								break;
							
							if (this.mp3Header == null)
							{
								this.mp3Header = new MP3HeaderData();
								this.mp3HeaderBytes = new byte [4];
							}
							
							try
							{
								System.arraycopy(this.audioBuffer, bufferPos, this.mp3HeaderBytes, 0, this.mp3HeaderBytes.length);
							}
							catch(Exception e) {}

							int mp3SyncWord = MP3BufferedDecoder.syncHeader((byte)0, this.mp3HeaderBytes, this.mp3Header);								
							if (mp3SyncWord == 0)
							{
								bufferPos++;
								continue;
							}
								
							MP3BufferedDecoder.decodeHeader(mp3SyncWord, 0, this.mp3Header);									
							int frameSize = MP3BufferedDecoder.calculateFrameSize(this.mp3Header);
							if (frameSize <= 0)
							{
								bufferPos++;
								continue;
							}
							
							// A frame that overruns the buffer ends the scan once frames have been
							// emitted, leaving the rest as leftover; before the first frame it is
							// taken as a false sync.
							if (bufferPos + frameSize + 4 > this.audioBuffer.length)
							{
								if (frameCount > 0)
									break;
								bufferPos++;
							}
							else
							{
								audioTimecode = Math.round((currentTimecode * 1000.0) / timescale);
													
								this.audioPacket.clearFragments();
								this.audioPacket.setTimecode(audioTimecode);
								PacketFragment fragment = new PacketFragment(this.audioBuffer, bufferPos, frameSize + 4);
								this.audioPacket.addFragment(fragment);
								this.audioPacket.write(this.audioTrack, audioTimecode);
								
								int sampleRate = MP3BufferedDecoder.frequency(this.mp3Header);
								int samplesPerFrame = MP3BufferedDecoder.samples_per_frame(this.mp3Header);								
								if (sampleRate > 0)
									currentTimecode += (long)(samplesPerFrame * timescale / sampleRate);
								else
									currentTimecode += (long)samplesPerFrame;
																				
								bufferPos += frameSize + 4;
								audioBufferPos = bufferPos;
								this.maxAudioFrameSize = Math.max(this.maxAudioFrameSize, frameSize);
								frameCount++;
							}
						}
					}
					else if (this.audioCodec == 1)
					{
						// AC-3 uses the same scan, with the frame size decoded from at least 8
						// bytes.
						int bufferPos = 0;
						int frameCount = 0;
						
						while (bufferPos + 8 < this.audioBuffer.length)
						{
							AC3Frame frame = AC3Utils.decodeAC3Frame(this.audioBuffer, bufferPos, this.audioBuffer.length - bufferPos);									
							if (frame == null)
							{
								bufferPos++;
								continue;
							}

							int frameSize = frame.getFrameSize();
							if (frameSize <= 0)
							{
								bufferPos++;
								continue;
							}
							
							if (bufferPos + frameSize > this.audioBuffer.length)
							{
								if (frameCount > 0)
									break;
								bufferPos++;
							}
							else
							{										
								audioTimecode = Math.round((currentTimecode * 1000.0) / timescale);
													
								this.audioPacket.clearFragments();
								this.audioPacket.setTimecode(audioTimecode);
								PacketFragment fragment = new PacketFragment(this.audioBuffer, bufferPos, frameSize);
								this.audioPacket.addFragment(fragment);
								this.audioPacket.write(this.audioTrack, audioTimecode);
								
								int sampleRate = frame.getSampleRate();
								int samplesPerFrame = frame.getSamplesPerFrame();								
								if (sampleRate > 0)
									currentTimecode += (long)(samplesPerFrame * timescale / sampleRate);
								else
									currentTimecode += (long)samplesPerFrame;
																				
								bufferPos += frameSize;
								audioBufferPos = bufferPos;
								this.maxAudioFrameSize = Math.max(this.maxAudioFrameSize, frameSize);
								frameCount++;
							}
						}
					}
					
					// keep leftover bytes for the next PES packet, unless more than 3 frames worth
					int leftoverBytes = this.audioBuffer.length - audioBufferPos; 
					if (leftoverBytes > 0 && (this.maxAudioFrameSize <= 0 || leftoverBytes <= this.maxAudioFrameSize * 3))
					{
						this.audioLeftover = new byte[leftoverBytes];
						try
						{
							System.arraycopy(this.audioBuffer, audioBufferPos, this.audioLeftover, 0, this.audioLeftover.length);
						}
						catch(Exception e) {}							
					}
					
					this.audioBuffer = null;
				}
				
				// Configuration counts as ready for non-AAC codecs at once, and for AAC once the
				// track holds a config.
				if (this.needsCodecConfig && (this.audioCodec != 10 || this.audioTrack.isCodecConfig()))
				{
					needsCodecConfig = false;							
				} 
				
				// A config changed during aligned writes is sent before the frames.
				if (this.codecConfigChanged)
				{
					if (this.audioCodec == 10)
					{
						byte[] aacCodecConfig = audioTrack.getCodecConfig();
						if (this.debugLog)
							logDebug(Base64.equals(35 * 43, "")+DebugUtils.formatBytesShort(aacCodecConfig));
	
						RTPUtils.writeCodecConfig(this.audioTrack, audioTimecode, aacCodecConfig);
					}
					
					this.codecConfigChanged = false;
				}
				
				// Aligned mode: a collected buffer means audioFrameFit chose splitting; otherwise
				// the fragments gathered by writeAudioPayload form one frame.
				if (!this.needsCodecConfig && this.audioIsAligned)
				{										
					if (this.audioBuffer != null)
					{
						long currentTimecode = this.audioTimecodeRollover.get();
						int audioBufferPos = 0;
						int bytesLeft = this.accumulatedLength;
						
						if (this.audioCodec == 10)
						{
							// Each ADTS frame: 7 header bytes skipped, then size - 7 bytes with
							// any CRC bytes removed from the front. Example: accumulatedLength 743
							// holding two 371-byte frames emits both and leaves 1 byte, which ends
							// the loop.
							while (true) 
							{
								if (bytesLeft <= 7)
									break;
								
								long frameTimecode = Math.round((currentTimecode * 1000.0) / timescale);
									
								AACFrame frame = AACUtils.decodeFrame(this.audioBuffer, audioBufferPos);
								if (frame == null)
									break;
								
								bytesLeft -= 7;
								audioBufferPos += 7;
								
								int size = frame.getSize();
								if (size <= 7 || bytesLeft < (size - 7))
									break;
								
								if (debugLog)
									logDebug(JSON.substring("", 39 * 11) + frameTimecode);
	
								int errorSkip = frame.isErrorBitsAbsent() ? 0 : 2;
								
								this.audioPacket.clearFragments();
								this.audioPacket.setTimecode(frameTimecode);
								PacketFragment fragment = new PacketFragment(this.audioBuffer, audioBufferPos + errorSkip, size - 7 - errorSkip);
								this.audioPacket.addFragment(fragment);
								this.audioPacket.write(this.audioTrack, frameTimecode);
								
								bytesLeft -= size - 7;
								audioBufferPos += size - 7;
								
								if (bytesLeft <= 0)
									break;
								
								int sampleRate = frame.getSampleRate();
								if (sampleRate > 0)
									currentTimecode += (long)(frame.getSampleCount() * timescale / sampleRate);
								else
									currentTimecode += (long)frame.getSampleCount();
							}
						}
						else if (this.audioCodec == 2)
						{
							do
							{
								if (audioBufferPos + 4 >= this.audioBuffer.length)
									break;
								
								if (this.mp3Header == null)
								{
									this.mp3Header = new MP3HeaderData();
									this.mp3HeaderBytes = new byte [4];
								}
								
								try
								{
									System.arraycopy(this.audioBuffer, audioBufferPos, this.mp3HeaderBytes, 0, this.mp3HeaderBytes.length);
								}
								catch(Exception e) {}

								int mp3SyncWord = MP3BufferedDecoder.syncHeader((byte)0, this.mp3HeaderBytes, this.mp3Header);								
								if (mp3SyncWord == 0)
									break;
									
								MP3BufferedDecoder.decodeHeader(mp3SyncWord, 0, this.mp3Header);									
								int frameSize = MP3BufferedDecoder.calculateFrameSize(this.mp3Header);
								if (frameSize <= 0 || audioBufferPos + frameSize + 4 > this.audioBuffer.length)
									break;
								
								long frameTimecode = Math.round((currentTimecode * 1000.0) / timescale);
								
								this.audioPacket.clearFragments();
								this.audioPacket.setTimecode(frameTimecode);
								PacketFragment fragment = new PacketFragment(this.audioBuffer, audioBufferPos, frameSize + 4);
								this.audioPacket.addFragment(fragment);
								this.audioPacket.write(this.audioTrack, frameTimecode);

								int sampleRate = MP3BufferedDecoder.frequency(this.mp3Header);
								int samplesPerFrame = MP3BufferedDecoder.samples_per_frame(this.mp3Header);
								if (sampleRate > 0)
									currentTimecode += (long)(samplesPerFrame * timescale / sampleRate);
								else
									currentTimecode += (long)samplesPerFrame;
								
								bytesLeft -= frameSize + 4;
								audioBufferPos += frameSize + 4;
							}
							while (bytesLeft > 0);
						}
						else if (this.audioCodec == 1)
						{
							do
							{
								if (audioBufferPos + 8 >= this.audioBuffer.length)
									break;
								
								AC3Frame frame = AC3Utils.decodeAC3Frame(this.audioBuffer, audioBufferPos, this.audioBuffer.length - audioBufferPos);
								if (frame == null)
									break;
								
								int frameSize = frame.getFrameSize();
								if (frameSize <= 0 || audioBufferPos + frameSize > this.audioBuffer.length)
									break;
								
								long frameTimecode = Math.round((currentTimecode * 1000.0) / timescale);
								
								this.audioPacket.clearFragments();
								this.audioPacket.setTimecode(frameTimecode);
								PacketFragment fragment = new PacketFragment(this.audioBuffer, audioBufferPos, frameSize);
								this.audioPacket.addFragment(fragment);
								this.audioPacket.write(this.audioTrack, frameTimecode);
								
								int sampleRate = frame.getSampleRate();
								int samplesPerFrame = frame.getSamplesPerFrame();
								if (sampleRate > 0)
									currentTimecode += (long)(samplesPerFrame * timescale / sampleRate);
								else
									currentTimecode += (long)samplesPerFrame;
								
								bytesLeft -= frameSize;
								audioBufferPos += frameSize;
							}
							while (bytesLeft > 0);
						}
					}
					else
					{
						// Pass-through: the fragments already in audioPacket are written at the
						// PES timecode.
						if (debugLog)
							logDebug(Base64.equals(126 - 53, "")+audioTimecode);
						
						this.audioPacket.setTimecode(audioTimecode);
						this.audioPacket.write(this.audioTrack, audioTimecode);
					}
				}
			}
		}
		catch(Exception e){}		
		
		pesLength = -1;
		accumulatedLength = 0;
		audioPacket.clearFragments();
		audioFrameFit = 0;
		audioBuffer = null;
		
		audioContinuity = -1;
		audioContinuityOk = true;							
	}
	
	/**
	 * Closes the pending video frame. It is dropped when the declared length does not match the
	 * bytes received or, with dropIncompleteVideoFrames on, when a continuity gap was seen;
	 * otherwise timecodes are converted, start codes rewritten for codec 7 or 12, codec config
	 * sent once, and the frame written. The fragment and continuity state are reset in every case.
	 */
	private final void flushVideoPes(RTPTrack rtpTrack)
	{
		try
		{
			// Example: 5000 bytes expected but 4816 received drops the frame, logged only if
			// logIncompleteVideoFrames is on.
			if ((this.expectedVideoLength > 0 && this.receivedVideoLength != this.expectedVideoLength) ||
				(this.dropIncompleteVideoFrames && this.videoContinuityOk == false))
			{
				if (this.logIncompleteVideoFrames)
					this.logWarn(Base64.equals(289 / 52, "")+receivedVideoLength+""+expectedVideoLength+""+videoContinuityOk+Base64.equals(990 / 197, "")+this.videoTimecodeRollover.get());									
			}
			else
			{
				int timescale = rtpTrack.getTimescale();
				long videoTimecode = Math.round((this.videoTimecodeRollover.get() * 1000.0) / timescale);
				long videoOffset = 0;
				
				// With both timestamps, the timecode is the DTS and the offset is PTS minus DTS in
				// ms. Example at timescale 90000: PTS 183003 and DTS 180000 give 2033 and 2000,
				// offset 33.
				if (this.hasPts && this.hasDecodeTime)
				{
					long presentationTime = Math.round((this.presentationTimeRollover.get() * 1000.0) / timescale);
					long decodeTime = Math.round((this.decodeTimeRollover.get() * 1000.0) / timescale);
					
					videoTimecode = decodeTime;
					videoOffset = presentationTime - decodeTime;
				}
				
				if (videoCodec == 7 || videoCodec == 12)
					fixStartCodes(this.videoPacket);

				// Until codec configuration is found, frames are withheld rather than written.
				if (this.codecConfigNeeded)
				{
					byte codecConfig [] = null;

					switch(videoCodec)
					{
						case 7:
							{
								// H.264 uses a config already on the track, else builds one from
								// the SPS and PPS found in this frame and the track's
								// profile-level-id bytes.
								codecConfig = this.videoTrack.getCodecConfig();
								if (codecConfig == null)
								{
									RTPPacketCodecConfigInfo configInfo = this.videoPacket.getH264CodecConfigInfo(this.videoTrack);
									if (configInfo != null)
									{
										byte [] profileLevelID = rtpTrack.getProfileLevelIdBytes();
										codecConfig = RTPUtils.formatH264CodecConfig(configInfo.sps, configInfo.ppss, profileLevelID);
										if (this.debugLog)
											this.logWarn(Base64.equals(-12 - -23, "")+DebugUtils.formatBytesShort(codecConfig));
									}
								}																
							}
							break;
								
						case 10:
							{
								codecConfig = MPEG4Utils.extractCodecBytes(this.videoPacket);									
							}
							break;
								
						case 11:
							{
								codecConfig = MPEG2Utils.extractCodecBytes(this.videoPacket);									
							}
							break;
							
						default:
							break;
					}
				
					if (codecConfig != null)
					{
						this.videoTrack.setCodecConfig(codecConfig);
						rtpTrack.getStream().resetSentMetadataFlag();	
						
						RTPUtils.writeCodecConfig(this.videoTrack, this.videoCodec, videoTimecode, codecConfig);
					
						this.codecConfigNeeded = false;
					}
				}
				
				if (!this.codecConfigNeeded)
				{
					if (debugLog)
						logDebug(Base64.equals(693 / 102, "")+videoTimecode);	
					
					this.videoPacket.setTimecode(videoTimecode);
					this.videoPacket.setTimeoffset(videoOffset);

					// B-frame adjustment delays each frame by one. If the new frame's timecode is
					// below the held one, the held frame moves to the midpoint of the new timecode
					// and the highest held timecode so far, with an offset that keeps its
					// presentation time. Example: held 1000, max held 933, new 967: the held frame
					// is written at 950 with offset 50.
					if ((videoCodec == 7 || videoCodec == 12) && this.adjustBFrameTimecodes)
					{
						if (this.heldVideoPacket != null)
						{
							long heldTimecode = this.heldVideoPacket.getTimecode();
							if (videoTimecode < heldTimecode)
							{
								long newMidTimecode = (videoTimecode + this.maxHeldTimecode)/2;										
								long newVideoOffset = heldTimecode - newMidTimecode;
								
								this.heldVideoPacket.setTimecode(newMidTimecode);
								this.heldVideoPacket.setTimeoffset(newVideoOffset);												
							}
							
							this.maxHeldTimecode = Math.max(this.maxHeldTimecode, this.heldVideoPacket.getTimecode());
							
							this.heldVideoPacket.write(videoTrack, this.heldVideoPacket.getTimecode());
						}
						
						// hold a copy of this packet until the next one arrives
						this.heldVideoPacket = this.videoPacket.clone();
					}
					else
					{
						boolean outputOk = true;
						
						// MPEG-4 video (codec 10) is formatted in place; MPEG-2 (codec 11) may
						// yield several packets; a formatting failure drops the frame.
						videoPacket.setTimecodeMillis(videoTimecode);
						
						List<RTPPacket> videoTiles = null;
						
						switch(videoCodec)
						{
							case 10:
								{
									outputOk = MPEG4Utils.formatPacket(videoPacket, null);
								}
								break;
													
							case 11:
								{
									videoTiles = MPEG2Utils.formatPacket(videoPacket, videoTimecode);
									outputOk = videoTiles.size() > 0;
								}
								break;
								
							default:
								break;
						}
						
						// only output frames if formatting works
						if (outputOk)
						{
							if (videoTiles != null)
							{
								for (RTPPacket videoTile : videoTiles) 
								{
									videoTile.setFixH264WrappingProblems(false);
									videoTile.write(videoTrack, videoTile.getTimecodeMillis());									
								}
							}
							else
							{
								videoPacket.setFixH264WrappingProblems(false);
								videoPacket.write(videoTrack, videoPacket.getTimecodeMillis());									
							}
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			// Errors are logged through the throttle and the reset below still runs.
			if (this.loggingThrottle.doLog())
			{
				this.logError(Base64.equals(-53 - 26, "")+rtpTrack.getTrackId()+Base64.equals(1041 / 183, ""),e);
			}
		}

		this.expectedVideoLength = -1;
		this.receivedVideoLength = 0;
		fragmentStart = 0;
	
		videoPacket.clearFragments();	
		
		pendingFragment.clear();
		pendingPacketFragment = null;
		fragmentFlag = false;
		fragmentCount = 0;
		
		tempChunks.clear();
		tempChunkLength = 0;
		
		videoContinuity = -1;
		videoContinuityOk = true;
	}
	
	/**
	 * Opens an audio PES; the tracker takes the DTS when present, else the PTS, and AAC gets a
	 * 7-byte header skip.
	 */
	private final void startAudioPes(RTPTrack rtpTrack, int length, long pts, long dts)
	{
		this.pesLength = length;
		accumulatedLength = 0;
		this.audioHeaderSkip = (this.audioCodec == 10) ? 7 : 0;
		
		audioPacket.clearFragments();
		audioTimecodeRollover.set(dts >= 0 ? dts : pts);
		audioFrameFit = 0;
		audioBuffer = null;
	}

	/**
	 * Grows the expected frame length by a continuation PES's declared length.
	 */
	private final void addVideoPesBytes(RTPTrack rtpTrack, int length)
	{
		expectedVideoLength += length;
	}
	
	/**
	 * Opens a video frame. The timecode tracker is set only when a timestamp is present, so a PES
	 * without one keeps the previous value.
	 */
	private final void startVideoPes(RTPTrack rtpTrack, int length, long pts, long dts)
	{		
		expectedVideoLength = length;
		receivedVideoLength = 0;
		videoPacket.clearFragments();
		fragmentStart = 0;
		
		if (pts >= 0 || dts >= 0)
			videoTimecodeRollover.set(dts >= 0 ? dts : pts);
		
		hasPts = false;
		if (pts >= 0)
		{
			presentationTimeRollover.set(pts);
			hasPts = true;
		}

		hasDecodeTime = false;
		if (dts >= 0)
		{
			decodeTimeRollover.set(dts);
			hasDecodeTime = true;
		}

		pendingFragment.clear();
		pendingPacketFragment = null;
		fragmentFlag = false;
		fragmentCount = 0;

		tempChunks.clear();
		tempChunkLength = 0;			
	}
	
	/**
	 * Tracks continuity and adds a chunk to the open audio PES, clamped to its declared length,
	 * either as a fragment (aligned, one frame per PES) or into audioBuffer (to be split). Flushes
	 * as soon as the PES is complete.
	 */
	private final void writeAudioPayload(RTPTrack rtpTrack, int continuityCounter, byte[] inBytes, int inOffset, int inLen)
	{
		// The first counted chunk sets the expected next value, and each later chunk must equal it
		// modulo 16. Example: counter 7 sets 8; after 15 the expected value 16 matches counter 0.
		if (continuityCounter >= 0)
		{
			if (audioContinuity >= 0)
			{
				if ((audioContinuity % 0x10) != continuityCounter)
				{
					audioContinuityOk = false;
				}
				
				audioContinuity++;				
			}
			else
			{
				audioContinuity = continuityCounter+1;
				audioContinuityOk = true;
			}
		}
		
		if (this.audioTrack == null || this.pesLength < 0)
		{
			// not started or packets sent for a different program
			return;
		}
		
		// Bytes past the PES length are dropped. Example: pesLength 500, 400 received and 184
		// offered takes only 100. With pesLength 0 nothing is taken, and flushAudioPes, which
		// needs pesLength > 0, writes nothing.
		if (this.accumulatedLength + inLen > this.pesLength)
		{
			inLen = this.pesLength - this.accumulatedLength;
		}
		
		int inBytesRemaining = inLen;
		int currentOffset = inOffset;
		
		if (audioIsAligned)
		{
			if (this.audioCodec == 10)
			{				
				boolean adtsFormatChanged = false;
				AACFrame aacFrame = null;

				// Only the first chunk of a PES is probed for its ADTS header.
				if (this.accumulatedLength == 0 && inBytesRemaining >= 7)
				{
					aacFrame = AACUtils.decodeFrame(inBytes, currentOffset);
					
					if (this.audioRateIndex >= 0)
						adtsFormatChanged = AACUtils.compareFrameParams(inBytes, currentOffset, this.audioRateIndex, this.audioChannelIndex) == false;
					else
						adtsFormatChanged = true;
					
					this.audioHeaderSkip = 7;
					if (aacFrame != null)
					{
						// skip the two CRC bytes when present
						this.audioHeaderSkip += (aacFrame.isErrorBitsAbsent() ? 0 : 2);									
					}							
				}
	
				// Example: pesLength 1200 with a 371-byte first frame gives 1 (collect and split);
				// a PES holding exactly one frame gives -1.
				if (this.audioFrameFit == 0 && aacFrame != null)
					this.audioFrameFit = this.pesLength > aacFrame.getSize() ? 1 : -1;
				
				if (adtsFormatChanged && aacFrame != null)
				{
					this.audioRateIndex = aacFrame.getRateIndex();
					this.audioChannelIndex = aacFrame.getChannelIndex();							
	
					byte codecConfig [] = new byte[2];
					AACUtils.encodeAACCodecConfig(aacFrame, codecConfig, 0);
					audioTrack.setCodecConfig(codecConfig);
					
		    		rtpTrack.getStream().resetSentMetadataFlag();
		    		
		    		this.codecConfigChanged = true;						
				}					
			}
			else if (this.audioCodec == 2)
			{
				if (accumulatedLength == 0 && inBytesRemaining >= 4)
				{
					if (this.mp3Header == null)
					{
						this.mp3Header = new MP3HeaderData();
						this.mp3HeaderBytes = new byte [4];
					}
					
					try
					{
						System.arraycopy(inBytes, currentOffset, this.mp3HeaderBytes, 0, this.mp3HeaderBytes.length);
					}
					catch(Exception e) {}
	
					int mp3SyncWord = MP3BufferedDecoder.syncHeader((byte)0, this.mp3HeaderBytes, mp3Header);								

					if (mp3SyncWord != 0)
					{
						MP3BufferedDecoder.decodeHeader(mp3SyncWord, 0, this.mp3Header);									
						int frameSize = MP3BufferedDecoder.calculateFrameSize(this.mp3Header);
						
						// For MP3 the frame length compared is frameSize plus the 4 header bytes.
						this.audioFrameFit = this.pesLength > (frameSize + 4) ? 1 : -1;
					}
				}
			}
			else if (this.audioCodec == 1 && accumulatedLength == 0 && inBytesRemaining >= 8)
			{
				AC3Frame frame = AC3Utils.decodeAC3Frame(inBytes, currentOffset, inBytesRemaining);
									
				if (frame != null)
				{
					int frameSize = frame.getFrameSize();
					
					this.audioFrameFit = this.pesLength > frameSize ? 1 : -1;
				}
			}			
		}
		
		// Pass-through: the header skip may span chunks. Example: a 9-byte skip against a 5-byte
		// chunk consumes it all and leaves 4 for the next chunk.
		if (this.audioIsAligned && this.audioFrameFit <= 0)
		{
			if (audioHeaderSkip > 0)
			{
				if (audioHeaderSkip <= inBytesRemaining)
				{
					inBytesRemaining -= audioHeaderSkip;
					currentOffset += audioHeaderSkip;
					audioHeaderSkip = 0;
				}
				else
				{
					audioHeaderSkip -= inBytesRemaining;
					currentOffset += inBytesRemaining;
					inBytesRemaining = 0;
				}
			}
			
			if (inBytesRemaining > 0)
			{
				PacketFragment fragment = new PacketFragment(inBytes, currentOffset, inBytesRemaining);
				audioPacket.addFragment(fragment);
			}
		}
		else 
		{
			// collect the whole PES packet and split it into frames when it is complete
			int additionalBytes = this.audioLeftover == null ? 0 : this.audioLeftover.length;
			
			// The buffer holds the leftover first and the PES after it, and is sized once on the
			// first chunk.
			if (this.audioBuffer == null)
				this.audioBuffer = new byte [this.pesLength + additionalBytes];
			
			try 
			{
				System.arraycopy(inBytes, inOffset, this.audioBuffer, additionalBytes + this.accumulatedLength, inLen);
			}
			catch (Exception e) {}
		}
		
		this.accumulatedLength += inLen;
		
		// Completing the PES flushes at once; flushAudioPes resets pesLength to -1, so further
		// bytes before the next PES start are dropped.
		if (this.accumulatedLength == this.pesLength) 
		{ 
			// flush completed PES frame
			flushAudioPes(rtpTrack);
		}
	}

	/**
	 * All video payload goes through appendVideoPayload.
	 */
	private final void writeVideoPayload(RTPTrack rtpTrack, int continuityCounter, byte[] inBytes, int inOffset, int inLen)
	{
		appendVideoPayload(rtpTrack, continuityCounter, inBytes, inOffset, inLen, false);
	}
	
	// rewrites Annex B start codes in place as 4-byte NAL unit lengths
	private final void fixStartCodes(RTPPacket videoPacket)
	{
		// fixStartCodes walks all fragments as one stream: packetPos is the length of the
		// fragments already done, and the last start code's position is kept so its 4 bytes can be
		// overwritten with the length of the NAL unit after it once the next start code or the end
		// is reached.
		int packetPos = 0;
		
		int lastStartPacketPos = -1;
		int lastStartPos = -1;
		int lastStartOffset = -1;
		byte lastStartBytes [] = null;
		
		for (IPacketFragment fragment : videoPacket.getFragments()) 
		{
			byte [] frameBytes = fragment.getBuffer();
			int fragmentOffset = fragment.getOffset();
			int fragmentLen = fragment.getLen();

			boolean fixFrame = false;

			// Stepping by 3 is enough: any 00 00 01 has a byte of 0 or 1 at one of the stepped
			// positions, and the back-scan of up to 3 bytes finds where it begins.
			for (int j = 0; j < fragmentLen; j += 3)
			{  	
			 	if ((frameBytes[fragmentOffset+j]&0xFF) <= 1)
			 	{ 
			 		boolean found = false;
			 		boolean hasLeadingZero = false;
			 		int syncCheck = 0;
			 		int lastJ = j;
			 		
			 		for (; (frameBytes[fragmentOffset+j]&0xFF) <= 1; j--)
					{
			 			if (j < fragmentLen-2 && frameBytes[fragmentOffset+j+0] == 0 && frameBytes[fragmentOffset+j+1] == 0 && frameBytes[fragmentOffset+j+2] == 1)
			 			{
			 				found = true;
			 				break; 
			 			}
			 			
			 			if (++syncCheck > 2 || j <= 0)
			 				break;
					}
			  			
				 	if (!found)
				 	{
				 		j = lastJ;
				 	}
				 	else
				 	{
				 		// A preceding zero makes a 4-byte start code, which is overwritten in
				 		// place.
				 		if (j > 0 && frameBytes[fragmentOffset+j-1] == 0)
				 		{
				 			j--;
				 			hasLeadingZero = true;
				 		}
				 		
				 		// write the length of the previous NAL unit
				 		if (lastStartPacketPos >= 0)
				 			BufferUtils.intToByteArray(packetPos + j - (lastStartPacketPos + lastStartPos) - 4, lastStartBytes, lastStartOffset + lastStartPos, 4);
				 		
				 		// a 3-byte start code needs one more byte to hold the length
				 		if (!hasLeadingZero)
				 		{
				 			// A 3-byte start code has no room for a 4-byte length, so the fragment
				 			// is copied with one zero inserted before it.
				 			int newLen = fragmentLen + 1;
				 			byte newBytes [] = new byte[newLen];
				 			int destPos = 0;
				 			
				 			if (j > 0)
				 			{
				 				try
				 				{
				 					System.arraycopy(frameBytes, fragmentOffset, newBytes, destPos, j);
				 				}
				 				catch(Exception e) {}
				 				destPos += j;
				 			}
				 			
				 			newBytes[destPos] = 0;
				 			destPos++;
				 			
				 			try
				 			{
				 				System.arraycopy(frameBytes, fragmentOffset + j, newBytes, destPos, fragmentLen - j);
				 			}
				 			catch(Exception e) {}
				 			int endPos = destPos + (fragmentLen - j);
				 			
				 			frameBytes = newBytes;
				 			fragmentOffset = 0;
				 			fragmentLen = newLen;
				 			fixFrame = true;
				 		}
				 		
				 		// Example: start codes at packet positions 0 and 104 give the first NAL
				 		// unit a length of 104 - 0 - 4 = 100.
				 		lastStartPacketPos = packetPos;
				 		lastStartPos = j;
				 		lastStartOffset = fragmentOffset;
				 		lastStartBytes = frameBytes;
				 		
				 		// Together with the loop's +3, j moves past the start code.
				 		j += 2;
				 	}
			 	}
			}
			
		  	// A grown fragment takes its new buffer, offset and length.
		  	if (fixFrame)
		  	{
		  		fragment.setBuffer(frameBytes);
		  		fragment.setOffset(fragmentOffset);
		  		fragment.setLen(fragmentLen);
		  	}

			packetPos += fragmentLen;  			
		}
		
		// write the length of the last NAL unit
		if (lastStartPacketPos >= 0)
			BufferUtils.intToByteArray(packetPos - (lastStartPacketPos + lastStartPos) - 4, lastStartBytes, lastStartOffset + lastStartPos, 4);
		
		// The packet size includes any inserted bytes.
		videoPacket.setSize(packetPos);
	}
	
	/**
	 * Counts continuity as writeAudioPayload does, then appends. When the last fragment ends in a
	 * byte of 0 or 1, a start code may be split between chunks, so the new bytes are merged with
	 * it into a fresh array; fixStartCodes only finds codes that lie within one fragment.
	 */
	private final void appendVideoPayload(RTPTrack rtpTrack, int continuityCounter, byte[] inBytes, int inOffset, int inLen, boolean ignoreAligned)
	{		
		if (continuityCounter >= 0)
		{
			if (videoContinuity >= 0)
			{
				if ((videoContinuity % 0x10) != continuityCounter)
				{
					videoContinuityOk = false;
				}
				
				videoContinuity++;				
			}
			else
			{
				videoContinuity = continuityCounter+1;
				videoContinuityOk = true;
			}
		}
		
		IPacketFragment fragment = videoPacket.getLastFragment();
		if (fragment != null)
		{
			byte frameBytes [] = fragment.getBuffer();
			int fragmentLen = fragment.getLen();				
			int fragmentOffset = fragment.getOffset();
			
			// a start code may span fragments, so join them
			if (fragmentLen > 0 && (int)(frameBytes[fragmentOffset + fragmentLen-1]&0xFF) <= 1)
			{
				byte frameBytes2 [] = new byte[fragmentLen + inLen];
				int destPos = 0;
				
				try
				{
					System.arraycopy(frameBytes, fragmentOffset, frameBytes2, destPos, fragmentLen);
				}
				catch(Exception e) {}

				destPos += fragmentLen;
				
				try
				{
					System.arraycopy(inBytes, inOffset, frameBytes2, destPos, inLen);
				}
				catch(Exception e) {}
				
				destPos += inLen;

				fragment.setBuffer(frameBytes2);
				fragment.setOffset(0);
				fragment.setLen(destPos);
				
				receivedVideoLength += inLen;
				videoPacket.incSize(inLen);
				
				return;
			}
		}
		
		// Otherwise the chunk is added as a new fragment; receivedVideoLength counts the bytes for
		// the length check in flushVideoPes.
		videoPacket.addFragment(new PacketFragment(inBytes, inOffset, inLen));
		receivedVideoLength += inLen;
	}

}
