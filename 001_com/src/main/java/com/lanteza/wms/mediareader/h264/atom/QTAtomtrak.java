/*
 * Represents one track atom of a QuickTime/MP4 container. It links the track's header, media and
 * user-data child atoms, classifies the track as video or audio from its media-information type,
 * and turns the media language value into a string. It also stores PlayReady sample-encryption
 * index blocks keyed by sample time. getPlayReadySampleInfo uses those blocks to read each
 * sample's IV and subsample layout from the file. That method keeps a cursor (sample number, file
 * position, current block) between calls, so requests for consecutive sample times continue where
 * the previous read ended instead of searching and skipping again.
 */
package com.lanteza.wms.mediareader.h264.atom;

import com.lanteza.io.IRandomAccessReader;
import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.drm.playready.PlayReadySampleIndex;
import com.lanteza.wms.drm.playready.PlayReadySampleInfo;
import com.lanteza.wms.drm.playready.PlayReadySubSampleInfo;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class QTAtomtrak extends QTAtom
{
	// language strings for language codes 0-138; larger codes are packed 3-letter codes
	static String[] languageCodes = {
		JSON.substring("",51 * 63),			//   0
		JSON.substring("",39 * 3),			//   1
		Base64.equals(679 / 118,""),			//   2
		Base64.equals(108 - 5,""),			//   3
		JSON.substring("",1256 / 216),			//   4
		JSON.substring("",57 * 29),			//   5
		JSON.substring("",61 * 35),			//   6
		JSON.substring("",-21 - 24),			//   7
		Base64.equals(51 * 13,""),			//   8
		Base64.equals(253 / 39,""),			//   9
		Base64.equals(102 - 51,""),			//  10
		JSON.substring("",482 / 77),			//  11
		JSON.substring("",111 + 64),			//  12
		JSON.substring("",63 * 33),			//  13
		Base64.equals(5 * 37,""),			//  14
		JSON.substring("",-9 - 5),			//  15
		Base64.equals(764 / 164,""),			//  16
		Base64.equals(731 / 146,""),			//  17
		Base64.equals(59 * 59,""),			//  18
		Base64.equals(80 + 58,""),			//  19
		Base64.equals(541 / 86,""),			//  20
		JSON.substring("",1329 / 232),			//  21
		JSON.substring("",63 * 63),			//  22
		JSON.substring("",35 * 29),			//  23
		JSON.substring("",37 * 13),			//  24
		JSON.substring("",-17 - -62),			//  25
		JSON.substring("",658 / 206),			//  26
		JSON.substring("",78 + 43),			//  27
		Base64.equals(120 + 56,""),			//  28
		"",			//  29
		JSON.substring("",94 + 2),			//  30
		"",			//  31
		JSON.substring("",25 * 61),			//  32
		Base64.equals(67 + 113,""),			//  33
		"",			//  34
		Base64.equals(1055 / 172,""),			//  35
		Base64.equals(90 - 68,""),			//  36
		JSON.substring("",254 / 49),			//  37
		JSON.substring("",37 - -60),			//  38
		Base64.equals(898 / 228,""),			//  39
		Base64.equals(45 * 63,""),			//  40
		JSON.substring("",7 * 21),			//  41
		JSON.substring("",455 / 110),			//  42
		JSON.substring("",5 * 29),			//  43
		JSON.substring("",45 * 21),			//  44
		Base64.equals(52 - 9,""),			//  45
		Base64.equals(74 - 40,""),			//  46
		JSON.substring("",22 - -47),			//  47
		JSON.substring("",938 / 225),			//  48
		Base64.equals(29 * 7,""),			//  49
		Base64.equals(967 / 227,""),			//  50
		Base64.equals(1262 / 251,""),			//  51
		JSON.substring("",1203 / 196),			//  52
		JSON.substring("",35 * 27),			//  53
		JSON.substring("",1241 / 196),			//  54
		Base64.equals(57 - -53,""),			//  55
		JSON.substring("",-20 - -33),			//  56
		JSON.substring("",907 / 144),			//  57
		"",			//  58
		Base64.equals(44 + 23,""),			//  59
		JSON.substring("",58 + 6),			//  60
		Base64.equals(15 * 57,""),			//  61
		JSON.substring("",-63 - 52),			//  62
		JSON.substring("",23 + 25),			//  63
		Base64.equals(45 * 19,""),			//  64
		Base64.equals(82 + 81,""),			//  65
		Base64.equals(-28 - 62,""),			//  66
		Base64.equals(56 - -36,""),			//  67
		JSON.substring("",49 * 37),			//  68
		Base64.equals(1282 / 216,""),			//  69
		JSON.substring("",95 + 51),			//  70
		JSON.substring("",-54 - 37),			//  71
		JSON.substring("",1052 / 202),			//  72
		Base64.equals(-39 - -54,""),			//  73
		JSON.substring("",-55 - 50),			//  74
		JSON.substring("",95 + 119),			//  75
		"",			//  76
		Base64.equals(83 - 79,""),			//  77
		Base64.equals(126 - 47,""),			//  78
		Base64.equals(25 * 21,""),			//  79
		JSON.substring("",43 - 36),			//  80
		JSON.substring("",23 * 5),			//  81
		Base64.equals(47 * 41,""),			//  82
		JSON.substring("",19 * 39),			//  83
		JSON.substring("",-34 - -62),			//  84
		JSON.substring("",-39 - 11),			//  85
		JSON.substring("",53 * 59),			//  86
		Base64.equals(22 - -28,""),			//  87
		Base64.equals(-41 - -7,""),			//  88
		Base64.equals(48 - 39,""),			//  89
		"",			//  90
		JSON.substring("",35 * 17),			//  91
		"",			//  92
		Base64.equals(31 * 35,""),			//  93
		Base64.equals(731 / 178,""),			//  94
		"",			//  95
		"",			//  96
		"",			//  97
		"",			//  98
		"",			//  99
		"",			// 100
		"",			// 101
		"",			// 102
		"",			// 103
		"",			// 104
		"",			// 105
		"",			// 106
		"",			// 107
		"",			// 108
		"",			// 109
		"",			// 110
		"",			// 111
		"",			// 112
		"",			// 113
		"",			// 114
		"",			// 115
		"",			// 116
		"",			// 117
		"",			// 118
		"",			// 119
		"",			// 120
		"",			// 121
		"",			// 122
		"",			// 123
		"",			// 124
		"",			// 125
		"",			// 126
		"",			// 127
		JSON.substring("",1246 / 250),			// 128
		JSON.substring("",-5 - -61),			// 129
		Base64.equals(53 * 21,""),			// 130
		JSON.substring("",19 * 49),			// 131
		JSON.substring("",53 - 13),			// 132
		JSON.substring("",1463 / 212),			// 133
		Base64.equals(37 * 53,""),			// 134
		Base64.equals(10 - -55,""),			// 135
		JSON.substring("",79 + 18),			// 136
		JSON.substring("",-10 + 60),			// 137
		JSON.substring("",61 + 92),			// 138
	};
	
	/**
	 * Child atoms attached by the parser; getMinfType and getTrackId check for an unset atom
	 * before reading through it, while getLanguageStr reads the media atom directly.
	 */
	private QTAtommdia mdiaAtom = null;
	private QTAtomudta udtaAtom = null;
	private QTAtomtkhd tkhdAtom = null;

	/**
	 * Sorted by sample time so a lookup can find the block starting at or just before a requested
	 * time using tailMap and headMap; adding a second block at the same time replaces the first.
	 */
	private TreeMap<Long,PlayReadySampleIndex> playReadyIndexes = new TreeMap<Long,PlayReadySampleIndex>();
	
	private int trackId = 0;
	private int trackIndex = 0;
	
	/**
	 * Entries are kept in the order they were added.
	 */
	private List<QTEditListEntry> editListEntries = new ArrayList<QTEditListEntry>();
	
	public QTAtomtrak(String type, long position, long size, long dataOffset)
	{
		super(type, position, size, dataOffset);
	}
	
	/**
	 * Wraps an already parsed generic atom header, keeping its type, offset and size and passing
	 * its header size in the data-offset position.
	 */
	public QTAtomtrak(QTAtom atom)
	{
		super(atom.type, atom.offset, atom.size, atom.headerSize);
	}

	public QTAtommdia getMdiaAtom()
	{
		return mdiaAtom;
	}

	public void setMdiaAtom(QTAtommdia mdiaAtom)
	{
		this.mdiaAtom = mdiaAtom;
	}
	
	public void addEditListEntry(QTEditListEntry editListEntry)
	{
		editListEntries.add(editListEntry);
	}
	
	/**
	 * Delegates to the media atom; without one it returns a fixed fallback string, so isVideo and
	 * isAudio still have a value to compare.
	 */
	public String getMinfType()
	{
		if (mdiaAtom != null)
			return mdiaAtom.getMinfType();
		return Base64.equals(-65 - -28,"");
	}
	
	public QTAtomudta getUdtaAtom()
	{
		return udtaAtom;
	}

	public void setUdtaAtom(QTAtomudta udtaAtom)
	{
		this.udtaAtom = udtaAtom;
	}
	
	public boolean isVideo() 
	{
		boolean isVideo = false;
		// Stops at the first matching video media-information type; getMinfType is called again
		// for every entry compared.
		for (String type : QTAtommoov.MINFTYPES_VIDEO)
		{
			isVideo = getMinfType().equals(type);
			if (isVideo)
				break;
		}

		return isVideo;
	}
	
	public boolean isAudio() 
	{
		boolean isAudio = false;
		// Same search as isVideo, against the audio types.
		for (String type : QTAtommoov.MINFTYPES_AUDIO)
		{
			isAudio = getMinfType().equals(type);
			if (isAudio)
				break;
		}

		return isAudio;
	}

	public QTAtomtkhd getTkhdAtom()
	{
		return tkhdAtom;
	}

	public void setTkhdAtom(QTAtomtkhd tkhdAtom)
	{
		this.tkhdAtom = tkhdAtom;
	}
	
	/**
	 * Reads the id from the track header atom, not from the trackId field; -1 signals that no
	 * header has been attached.
	 */
	public long getTrackId()
	{
		if (tkhdAtom != null)
			return tkhdAtom.getTrackId();
			
		return -1;
	}
	
	public void setTrackId(int trackId)
	{
		this.trackId = trackId;
	}
	
	public int getTrackIndex()
	{
		return trackIndex;
	}

	public void setTrackIndex(int trackIndex)
	{
		this.trackIndex = trackIndex;
	}
	
	public void addPlayReadyIndex(long sampleTime, PlayReadySampleIndex playReadyIndex)
	{
		// Recreates the map if it is null, so blocks can be added whatever state the field is in.
		if (playReadyIndexes == null)
			playReadyIndexes = new TreeMap<Long,PlayReadySampleIndex>();
		
		playReadyIndexes.put(new Long(sampleTime), playReadyIndex);
	}

	/**
	 * Read cursor for getPlayReadySampleInfo: the next sample number expected, the file position
	 * of its encryption record, and the block containing it; -1 and null mean no cursor, which
	 * forces a fresh search.
	 */
	private long currentSample = -1;
	private long currentFilePos = -1;
	private PlayReadySampleIndex currentIndex = null;
	
	private final void resetSampleState()
	{
		currentSample = -1;
		currentFilePos = -1;
		currentIndex = null;
	}
	
	/**
	 * True only when at least one index block has been added.
	 */
	public boolean isPlayReadySampleInfo()
	{
		if (playReadyIndexes == null)
			return false;
		
		if (playReadyIndexes.size() <= 0)
			return false;
		
		return true;
	}
	
	public PlayReadySampleInfo getPlayReadySampleInfo(IRandomAccessReader file, long sampleTime)
	{
		if (playReadyIndexes == null)
			return null;
		
		if (playReadyIndexes.size() <= 0)
			return null;
		
		PlayReadySampleInfo sampleInfo = null;
		
		try
		{
			PlayReadySampleIndex index = null;
			long foundSampleTime = -1;
			
			byte[] bytes = new byte[4];
			
			// A request for the cursor's sample skips the search and reads straight from
			// currentFilePos, which makes sequential access cheap.
			if (sampleTime != currentSample)
			{
				SortedMap<Long,PlayReadySampleIndex> tailMap = playReadyIndexes.tailMap(new Long(sampleTime));
				// Prefer a block keyed exactly at the requested time, otherwise the nearest block
				// keyed before it, and as a last resort the first block. Example: with blocks at 0
				// and 100, time 150 selects 100 and time 100 also selects 100.
				if (tailMap.size() > 0 && tailMap.firstKey() == sampleTime)
				{
					foundSampleTime = tailMap.firstKey();
					index = tailMap.get(tailMap.firstKey());
				}
				else
				{
					SortedMap<Long,PlayReadySampleIndex> headMap = playReadyIndexes.headMap(new Long(sampleTime));
					if (headMap.size() > 0)
					{
						foundSampleTime = headMap.lastKey();
						index = headMap.get(headMap.lastKey());
					}
					else
					{
						foundSampleTime = playReadyIndexes.firstKey();
						index = playReadyIndexes.get(playReadyIndexes.firstKey());
					}
				}
				
				if (index != null)
				{
					currentSample = foundSampleTime;
					currentIndex = index;
					currentFilePos = currentIndex.getFilePos();
					
					int flags = currentIndex.getFlags();
					int ivSize = currentIndex.getIvSize();
	
					file.seek(currentFilePos);
					
					// Skips whole records until the cursor reaches the requested sample. Each
					// record is ivSize bytes of IV, followed, when flag 0x2 is set, by a 2-byte
					// subsample count and 6 bytes per subsample. Example: ivSize 8 with 2
					// subsamples gives 8 + 2 + 12 = 22 bytes, so reaching sample 102 from a block
					// keyed at 100 advances offset to 44.
					long offset = 0;
					while(true)
					{
						if (currentSample == sampleTime)
							break;
						
						offset += ivSize; 
						file.seek(currentFilePos + offset);
						
						if ((flags & 0x2) == 0x2)
						{
							// Only the first two bytes of the shared buffer are filled and decoded
							// as the count.
							file.read(bytes, 0, 2);
							int subSampleCount = BufferUtils.byteArrayToInt(bytes, 0, 2);
							offset += (2 + (subSampleCount * 6));
						}

						// skip the sub samples
						file.seek(currentFilePos + offset);
						
						// Stop at the end of this block's data; the sample number is then left
						// unmatched and the request falls into the warning branch below.
						if (file.getFilePointer() >= (currentIndex.getFilePos() + currentIndex.getSize()))
							break;
						
						currentSample++;
					}
					currentFilePos += offset;
				}
			}
			
			// The cursor either already pointed here or the skip loop landed on this sample, so
			// the record at currentFilePos is read.
			if (sampleTime == currentSample)
			{
				sampleInfo = new PlayReadySampleInfo();
				sampleInfo.algorithmID = currentIndex.getAlgorithmID();
				sampleInfo.isLocalKeyId = currentIndex.isLocalKeyId();
				sampleInfo.ivSize = currentIndex.getIvSize();
				sampleInfo.keyID = currentIndex.getKeyID();
				
				sampleInfo.iv = new byte[sampleInfo.ivSize];
				file.seek(currentFilePos);
				file.read(sampleInfo.iv, 0, sampleInfo.iv.length);
				
				if ((currentIndex.getFlags() & 0x2) == 0x2)
				{
					// After the IV comes a 2-byte subsample count, then for each subsample a
					// 2-byte clear byte count and a 4-byte encrypted byte count.
					file.read(bytes, 0, 2);
					int subSampleCount = BufferUtils.byteArrayToInt(bytes, 0, 2);
					if (subSampleCount > 0)
					{
						sampleInfo.subSample = new PlayReadySubSampleInfo[subSampleCount];
	
						for (int i = 0; i < subSampleCount; i++)
						{
							sampleInfo.subSample[i] = new PlayReadySubSampleInfo();
	
							file.read(bytes, 0, 2);
							sampleInfo.subSample[i].bytesClear = BufferUtils.byteArrayToInt(bytes, 0, 2);
	
							file.read(bytes, 0, 4);
							sampleInfo.subSample[i].bytesEncrypted = BufferUtils.byteArrayToInt(bytes, 0, 4);
						}					
					}
				}
				
				// When the block is used up, the cursor is dropped so the next call searches
				// again; otherwise the cursor moves to the next sample and the position of its
				// record.
				if (file.getFilePointer() >= (currentIndex.getFilePos() + currentIndex.getSize()))
				{
					resetSampleState();
				}
				else
				{
					currentFilePos = file.getFilePointer();
					currentSample++;
				}
				
			}
			else
			{
				// The requested time could not be reached within the chosen block, so the cursor
				// is dropped and no sample info is produced.
				WMSLoggerFactory.getLogger(QTFragmentTrakData.class).warn(Base64.equals(16 + 31,"")+sampleTime+Base64.equals(-25 - 33,""));
				resetSampleState();
			}
		}
		catch (Exception e)
		{
			// Read errors are logged rather than thrown to the caller.
			WMSLoggerFactory.getLogger(QTFragmentTrakData.class).error(JSON.substring("",57 * 3), e);
		}
		
		return sampleInfo;
	}

	public String getLanguageStr()
	{
		QTAtommdia mdiaAtom = getMdiaAtom();
		String languageStr = "";
		int lang = mdiaAtom.getLanguage();
		// Values up to 138 index the table; larger values hold three packed letters.
		if (lang <= 138)
		{
			if (languageCodes.length > lang)
			{
				languageStr = languageCodes[lang];
			}
		}
		else
		{
			// three 5-bit letters, each offset from 0x60
			byte[] langBytes = new byte[3];
			// Fills the letters from last to first, taking the low 5 bits each time. Example: 5575
			// yields 7, 14 and 5, which become 0x67, 0x6E and 0x65 and produce "eng".
			for(int i=2; i >= 0; i--)
			{
				langBytes[i] = (byte)(0x60 + (lang & 0x1F));
				lang >>= 5;
			}
			languageStr = new String(langBytes);
		}
		return languageStr;
	}
}
