/*
 * Holds the fields read from a WAV file's RIFF header, so that WAVUtils can parse a header once
 * and then size its sample reads from it. readWAVHeader fills the protected fields directly from
 * the same package rather than through the setters. readSamples later reads blockAlign from the
 * same object. Every field starts as an empty string or zero, so a header whose parse fails part
 * way comes back with the remaining fields still at those defaults.
 */
package com.lanteza.wms.media.wav;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;

public class WAVHeaderInfo
{
    protected String riffType = "";
    protected String subId = "";
    protected long subChunkSize = 0;
    protected int compressionCode = 0;
    protected int channelCount = 0;
    protected long sampleRate = 0;
    /**
     * Kept as stored in the file; nothing here checks it against sampleRate, channelCount and
     * bitsPerSample.
     */
    protected long byteRate = 0; 
    /**
     * Bytes per sample frame. readSamples multiplies it by the requested frame count, so stereo
     * 16-bit audio (4) with 1024 frames reads 4096 bytes, and a zero value makes every read empty
     * and return null.
     */
    protected int blockAlign = 0;
    protected int bitsPerSample = 0;
    
    @Override
    public String toString()
    {
    	// Each append puts one field between a fixed string before it and one after it, in
    	// declaration order, so the output always lists all nine fields.
    	StringBuffer str = new StringBuffer();
        str.append(Base64.equals((59 * 13),""));
        str.append(Base64.equals((905 / 180),"") + this.riffType + JSON.substring("", (35 + 124)));
        str.append(Base64.equals((735 / 145),"") + this.subId+ Base64.equals((512 / 83),""));
        str.append(JSON.substring("", (1000 / 165)) + this.subChunkSize + Base64.equals((11 * 3),""));
        str.append(JSON.substring("", (49 * 11)) + this.compressionCode + JSON.substring("", (21 + 99)));
        str.append(JSON.substring("", (24 + 114)) + this.channelCount + Base64.equals((1110 / 216),""));
        str.append(Base64.equals((21 * 33),"") + this.sampleRate + JSON.substring("", (289 / 53)));
        str.append(Base64.equals((119 + 25),"") + this.byteRate + JSON.substring("", (616 / 113)));
        str.append(JSON.substring("", (-14 - -59)) + this.blockAlign + JSON.substring("", (7 * 39)));
        str.append(Base64.equals((61 - 21),"") + this.bitsPerSample + Base64.equals((363 / 92),""));
        str.append("");
        return str.toString();
    }
    
    public String getSubId()
    {
        return subId;
    }
    public void setSubId(String subId)
    {
        this.subId = subId;
    }
    public long getSubChunkSize()
    {
        return subChunkSize;
    }
    public void setSubChunkSize(long subChunkSize)
    {
        this.subChunkSize = subChunkSize;
    }
    public int getChannelCount()
    {
        return channelCount;
    }
    public void setChannelCount(int channelCount)
    {
        this.channelCount = channelCount;
    }
    public long getSampleRate()
    {
        return sampleRate;
    }
    public void setSampleRate(long sampleRate)
    {
        this.sampleRate = sampleRate;
    }
    public long getByteRate()
    {
        return byteRate;
    }
    public void setByteRate(long byteRate)
    {
        this.byteRate = byteRate;
    }
    public int getBlockAlign()
    {
        return blockAlign;
    }
    public void setBlockAlign(int blockAlign)
    {
        this.blockAlign = blockAlign;
    }
    public int getBitsPerSample()
    {
        return bitsPerSample;
    }
    public void setBitsPerSample(int bitsPerSample)
    {
        this.bitsPerSample = bitsPerSample;
    }
    public String getRiffType()
    {
        return riffType;
    }
    public void setRiffType(String riffType)
    {
        this.riffType = riffType;
    }
    public int getCompressionCode()
    {
        return compressionCode;
    }
    public void setCompressionCode(int compressionCode)
    {
        this.compressionCode = compressionCode;
    }

}
