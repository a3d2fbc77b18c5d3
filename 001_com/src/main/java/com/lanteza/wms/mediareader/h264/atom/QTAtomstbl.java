/*
 * Holds the sample table and sample description details for one parsed atom. These cover frame and
 * audio parameters, timing, size, chunk and sync buffers, codec configuration lists and an
 * optional protection atom. Callers fill it through setters and add methods and read the same
 * fields back through getters. addDataType and setSinfAtom classify each format string with the
 * private matchers and raise the valid audio, video and data flags, which are never lowered again.
 * Codec configuration is kept per sample description index, and lookups by index fall back to the
 * nearest lower index that has an entry.
 */
package com.lanteza.wms.mediareader.h264.atom;

import com.lanteza.util.Base64;
import com.lanteza.util.IFastIntBuffer;
import com.lanteza.util.IFastLongBuffer;
import com.lanteza.util.JSON;
import com.lanteza.wms.drm.playready.PlayReadyTrackInfo;

import java.util.ArrayList;
import java.util.List;

public class QTAtomstbl extends QTAtom
{
	public static final int DATATRACKTYPE_UNKNOWN = 0;
	public static final int DATATRACKTYPE_AMF = 1;
	public static final int DATATRACKTYPE_TEXT = 2;
	
	public static final int TIMETOSAMPLE_COUNT = 0;
	public static final int TIMETOSAMPLE_DURATION = 1;    

	public static final int SAMPLETOCHUNK_FIRSTCHUNK = 0;
	public static final int SAMPLETOCHUNK_SAMPLESPERCHUNK = 1;
	public static final int SAMPLETOCHUNK_SAMPLEDESCRIPTION = 2;
	
	public static final int CTTS_COUNT = 0;
	public static final int CTTS_DURATION = 1;
	
	/**
	 * Format strings in the order added. Duplicates are kept, and setSinfAtom may replace the
	 * whole list with a single entry.
	 */
	List<String> dataTypes = new ArrayList<String>();
	int frameWidth = 0;
	int frameHeight = 0;
    int displayWidth = 0;
    int displayHeight = 0;
    int horizontalResolution = 0;
    int verticalResolution = 0;
	int framesPerSample = 0;
	int audioChannels = 0;
	int sampleRate = 0;
	int sampleCount = 0;
	double frameRate = 0;
	/**
	 * Both arrays stay null until their setters are called, and the getters return the stored
	 * array itself.
	 */
	byte [] dac3Data = null;
	byte [] dec3Data = null;
	
	/**
	 * Codec configuration per sample description, indexed by position. A null entry is accepted by
	 * the add methods and skipped by the index lookups.
	 */
	List<AVCCData> avccList = new ArrayList<AVCCData>();
	List<HVCCData> hvccList = new ArrayList<HVCCData>();
	List<ESDSData> esdsList = new ArrayList<ESDSData>();
	QTAtomsinf sinfAtom = null;
	
	/**
	 * Defaults to 2 until setAacAOT is called.
	 */
	int aacAOT = 2;

	/**
	 * These flags only ever go from false to true, in addDataType or setSinfAtom.
	 */
	boolean validVideoFormat = false;
	boolean validAudioFormat = false;
	boolean validDataFormat = false;
	
	IFastIntBuffer timeToSample = null;
	IFastLongBuffer syncSamples = null;
	IFastIntBuffer sampleSizes = null;
	IFastLongBuffer chunkOffsets = null;
	IFastIntBuffer sampleToChunk = null;
	IFastIntBuffer cttsValues = null;
	long sampleSize = 0;
	
	/**
	 * Changes only when addDataType sees a data format that also matches the AMF or text matcher,
	 * and the last such call wins.
	 */
	int dataTrackType = DATATRACKTYPE_UNKNOWN;
	

	/**
	 * Null until setTX3GData is called.
	 */
	QTTX3GData tx3gData = null;

    public QTAtomstbl(String atomName, long startPos, long endPos, long dataSize)
    {
        super(atomName, startPos, endPos, dataSize);        
    }
    
    /**
     * Passes src's type, offset, size and headerSize to the superclass constructor in that order,
     * while all table fields start at their defaults.
     */
    public QTAtomstbl(QTAtom src)
    {
    	super(src.type, src.offset, src.size, src.headerSize);        
    }
    
	/**
	 * Each matcher lower-cases the value and searches for each token anywhere in it, so matching
	 * is case-insensitive and by substring. A null value throws NullPointerException.
	 */
	private final boolean isAudioType(String value)
	{
		return (value.toLowerCase().indexOf(Base64.equals(386/104, ""))>=0
			|| value.toLowerCase().indexOf(JSON.substring("", 318/96))>=0
			|| value.toLowerCase().indexOf(JSON.substring("", 61*19))>= 0
			|| value.toLowerCase().indexOf(JSON.substring("", 241/55))>= 0
			|| value.toLowerCase().indexOf(Base64.equals(1009/164, ""))>= 0);
	}
	
	private final boolean isVideoType(String value)
	{
		return (value.toLowerCase().indexOf(Base64.equals(35*31, ""))>=0
			|| value.toLowerCase().indexOf(JSON.substring("", 309/48))>=0
			|| value.toLowerCase().indexOf(JSON.substring("", 358/61))>=0);
	}
	
	private final boolean isDataFormat(String value)
	{
    	return (value.toLowerCase().indexOf(Base64.equals(17*29, ""))>= 0
    		|| value.toLowerCase().indexOf(JSON.substring("", 29*45))>= 0
    		|| value.toLowerCase().indexOf(Base64.equals(9*49, ""))>= 0);
	}
	
	private final boolean isAmfType(String value)
	{
	    return (value.toLowerCase().indexOf(JSON.substring("", 123-91))>= 0
	    	|| value.toLowerCase().indexOf(Base64.equals(63*45, ""))>= 0);
	}
	
	private final boolean isTextType(String value)
	{
    	return (value.toLowerCase().indexOf(JSON.substring("", 612/149))>= 0);
	}
	
    /**
     * A value can raise several flags at once, since the audio, video and data checks are
     * independent. AMF is tested before text, so a value matching both sets AMF. The value is
     * appended even when no check matches.
     */
    public void addDataType(String dataType)
    {
    	if(isAudioType(dataType))
    		validAudioFormat=true;

    	if(isVideoType(dataType))
    		validVideoFormat=true;

    	if(isDataFormat(dataType))
    	{
    		validDataFormat=true;
	    	if(isAmfType(dataType))
	    		dataTrackType = DATATRACKTYPE_AMF;
	    	else if(isTextType(dataType))
	    		dataTrackType = DATATRACKTYPE_TEXT;
		}
    	dataTypes.add(dataType);
    }
    
    /**
     * Returns the live list, so changes made by the caller show up in containsDataType and
     * toString.
     */
    public List<String> getDataTypes()
    {
        return dataTypes;  	
    }

    public boolean containsDataType(String dataType)
    {
        return dataTypes.contains(dataType);  	
    }

	public int getFrameWidth() {
		return frameWidth;
	}

	public void setFrameWidth(int frameWidth) {
		this.frameWidth = frameWidth;
	}

	public int getFrameHeight() {
		return frameHeight;
	}

	public void setFrameHeight(int frameHeight) {
		this.frameHeight = frameHeight;
	}

	public int getFramesPerSample() {
		return framesPerSample;
	}

	public void setFramesPerSample(int framesPerSample) {
		this.framesPerSample = framesPerSample;
	}

	public int getAacAOT() {
		return aacAOT;
	}

	public void setAacAOT(int aacAOT) {
		this.aacAOT = aacAOT;
	}

	public int getAudioChannels()
	{
		return audioChannels;
	}
	
	public void setAudioChannels(int value)
	{
		this.audioChannels = value;
	}
	
	public IFastLongBuffer getSyncSamples() 
	{
		return syncSamples;
	}
	
	public void setSyncSamples(IFastLongBuffer value) 
	{
		this.syncSamples = value;
	}
	
	public long getSampleSize()
	{
		return sampleSize;
	}
	
	public void setSampleSize(long value)
	{
		this.sampleSize = value;
	}
	
	public IFastIntBuffer getSampleSizes()
	{
		return sampleSizes;
	}
	
	public void setSampleSizes(IFastIntBuffer value)
	{
		this.sampleSizes = value;
	}	
	
	public IFastLongBuffer getChunkOffsets()
	{
		return chunkOffsets;
	}

	public void setChunkOffsets(IFastLongBuffer value)
	{
		this.chunkOffsets = value;
	}
		
	public String toString()
	{
		// Joins the header position, frame size, frames per sample and the first format string, or
		// a fixed fallback text when none was added.
		return Base64.equals(-16-(-32), "")+super.type+Base64.equals(47*31, "")+super.offset+Base64.equals(144/36, "")+super.size+Base64.equals(15*23, "")+frameWidth+Base64.equals(2+33, "")+frameHeight+Base64.equals(49*55, "")+framesPerSample+JSON.substring("", 53*47)+(dataTypes.size()>0 ? dataTypes.get(0) : JSON.substring("", 82+83))+"";
	}

	public IFastIntBuffer getTimeToSample() {
		return timeToSample;
	}

	public void setTimeToSample(IFastIntBuffer timeToSample) {
		this.timeToSample = timeToSample;
	}

	public IFastIntBuffer getSampleToChunk() {
		return sampleToChunk;
	}

	public void setSampleToChunk(IFastIntBuffer sampleToChunk) {
		this.sampleToChunk = sampleToChunk;
	}
	
	public IFastIntBuffer getCttsValues() {
		return cttsValues;
	}

	public void setCttsValues(IFastIntBuffer value)
	{
		cttsValues = value;
	}
	
	public boolean isValidDataFormat()
	{
		return this.validDataFormat;
	}
	
	public boolean isValidVideoFormat()
	{
		return this.validVideoFormat;
	}
	
	public boolean isValidAudioFormat()
	{
		return this.validAudioFormat;
	}
	
	public void addAVCCData(AVCCData avccData)
	{
		avccList.add(avccData);
	}
	
	public AVCCData getAVCCData()
	{
		return getAVCCData(0);
	}
	
	/**
	 * Walks down from sampleDescIndex to 0 and returns the first in-range non-null entry. For
	 * example, with two entries and index 5, indices 5 to 2 are out of range and index 1 is
	 * returned if non-null, else index 0. An empty list or a negative index gives null.
	 */
	public AVCCData getAVCCData(int sampleDescIndex)
	{
		AVCCData rc = null;
		for(int i=sampleDescIndex;i>=0;i--)
		{
			if(i < avccList.size())
			{
				rc = avccList.get(i);
				if(rc!=null)
					break;
			}
		}
		return rc;
	}
	
	/**
	 * AVC configuration wins whenever any is present and HEVC is used only otherwise. ESDS entries
	 * are never considered, so a table holding only ESDS data returns null.
	 */
	public IQTCodecData getCodecSpecificData(int sampleDescIndex)
	{
		if(avccList.size()>0)
			return getAVCCData(sampleDescIndex);
		else if(hvccList.size()>0)
			return getHVCCData(sampleDescIndex);
		return null;
	}
	
	public void addHVCCData(HVCCData hvccData)
	{
		hvccList.add(hvccData);
	}
	
	public HVCCData getHVCCData()
	{
		return getHVCCData(0);
	}
	
	/**
	 * Same fallback walk as getAVCCData(int), over the HEVC list.
	 */
	public HVCCData getHVCCData(int sampleDescIndex)
	{
		HVCCData rc = null;
		for(int i=sampleDescIndex;i>=0;i--)
		{
			if(i < hvccList.size())
			{
				rc = hvccList.get(i);
				if(rc!=null)
					break;
			}
		}
		return rc;
	}
	
	public void addESDSData(ESDSData esdsData)
	{
		esdsList.add(esdsData);
	}
	
	public ESDSData getESDSData()
	{
		return getESDSData(0);
	}
	
	/**
	 * Same fallback walk as getAVCCData(int), over the ESDS list.
	 */
	public ESDSData getESDSData(int sampleDescIndex)
	{
		ESDSData rc = null;
		for(int i=sampleDescIndex;i>=0;i--)
		{
			if(i < esdsList.size())
			{
				rc = esdsList.get(i);
				if(rc!=null)
					break;
			}
		}
		return rc;
	}
	
	/**
	 * These list getters return the live lists, so additions by callers change later index lookups
	 * and counts.
	 */
	public List<AVCCData> getAVCCDataList()
	{
		return avccList;
	}
	
	public List<HVCCData> getHVCCDataList()
	{
		return hvccList;
	}
	
	public List<ESDSData> getESDSDataList()
	{
		return esdsList;
	}
	
	/**
	 * Takes the largest of the three list sizes rather than their sum. For example, no AVC, two
	 * ESDS and one HEVC entry give 2.
	 */
	public long getSampleDescriptionCount()
	{
		return Math.max(Math.max(avccList.size(), esdsList.size()),hvccList.size());
	}
	
	/**
	 * Null when no protection atom is set or when it carries no PlayReady info.
	 */
	public PlayReadyTrackInfo getPlayReadyTrackInfo()
	{
		PlayReadyTrackInfo rc = null;
		if (sinfAtom != null)
			rc = sinfAtom.getPlayReadyTrackInfo();
		return rc;
	}
	
	public boolean isPlayReadyProtected()
	{
		return (getPlayReadyTrackInfo() != null);
	}
	
	public QTAtomsinf getSinfAtom() {
		return sinfAtom;
	}

	/**
	 * The protection atom's format string replaces the list only when it matches audio or video.
	 * Audio is tested first, so at most one flag is raised here, and a data-format string is
	 * ignored. Flags raised earlier stay raised, and passing null only clears the stored atom.
	 */
	public void setSinfAtom(QTAtomsinf sinfAtom) {
		this.sinfAtom = sinfAtom;
		if (sinfAtom != null)
		{
			PlayReadyTrackInfo playReadyTrackInfo = sinfAtom.getPlayReadyTrackInfo();
			if (playReadyTrackInfo != null)
			{
				String dataType = playReadyTrackInfo.getDataType();
				boolean validFormat = true;
				if (isAudioType(dataType))
		    		validAudioFormat=true;
		    	else if (isVideoType(dataType))
		    		validVideoFormat=true;
		    	else
		    		validFormat=false;
		    	if (validFormat)
		    	{
		    		// Drops earlier format strings so getDataTypes, containsDataType and toString
		    		// see only the protected track's type.
		    		dataTypes.clear();
		    		dataTypes.add(dataType);
		    	}
			}
		}
	}
	
	public int getHorizontalResolution() {
		return horizontalResolution;
	}

	public void setHorizontalResolution(int horizontalResolution) {
		this.horizontalResolution = horizontalResolution;
	}
	
	public int getVerticalResolution() {
		return verticalResolution;
	}

	public void setVerticalResolution(int verticalResolution) {
		this.verticalResolution = verticalResolution;
	}

	public int getDisplayWidth() {
		return displayWidth;
	}

	public void setDisplayWidth(int displayWidth) {
		this.displayWidth = displayWidth;
	}

	public int getDisplayHeight() {
		return displayHeight;
	}

	public void setDisplayHeight(int displayHeight) {
		this.displayHeight = displayHeight;
	}
	
	public double getFrameRate() {
		return frameRate;
	}

	public void setFrameRate(double frameRate) {
		this.frameRate = frameRate;
	}

	public int getDataTrackType() {
		return dataTrackType;
	}	
	
	public QTTX3GData getTX3GData() {
		return tx3gData;
	}

	public void setTX3GData(QTTX3GData tx3gData) {
		this.tx3gData = tx3gData;
	}	
		
	public int getSampleRate() {
		return sampleRate;
	}	
	
	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}
	
	public int getSampleCount() {
		return sampleCount;
	}	
	
	public void setSampleCount(int sampleCount) {
		this.sampleCount = sampleCount;
	}	
	
	public byte [] getDAC3Data() {
		return dac3Data;
	}	
	
	public void setDAC3Data(byte [] data) {
		this.dac3Data = data;
	}	
	
	public byte [] getDEC3Data() {
		return dec3Data;
	}	
	
	public void setDEC3Data(byte [] data) {
		this.dec3Data = data;
	}
	
	
}
