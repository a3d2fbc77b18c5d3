package com.lanteza.wms.media.wav;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.io.RandomAccessFile;

public class WAVUtils
{
    // 0          4   ChunkID          Contains the letters "RIFF" in ASCII form 
    //                                 (0x52494646 big-endian form). 
    // 4          4   ChunkSize        4 + (8 + SubChunk1Size) + (8 + SubChunk2Size) 
    // 8          4   Format           Contains the letters "WAVE" (0x57415645 big-endian form). 
    // 12         4   Subchunk1ID      Contains the letters "fmt " 
    //                                 (0x666d7420 big-endian form). 
    // 16         4   Subchunk1Size    16 for PCM.  This is the size of the rest of the 
    //                                 Subchunk which follows this number. 
    // 20         2   AudioFormat      PCM = 1 (i.e. Linear quantization) Values other than 
    //                                 1 indicate some form of compression. 
    // 22         2   NumChannels      Mono = 1, Stereo = 2, etc. 
    // 24         4   SampleRate       8000, 44100, etc. 
    // 28         4   ByteRate         == SampleRate * NumChannels * BitsPerSample/8 
    // 32         2   BlockAlign       == NumChannels * BitsPerSample/8 
    // 34         2   BitsPerSample    8 bits = 8, 16 bits = 16, etc. 
    // 36         4   Subchunk2ID      Contains the letters "data" 
    //                                 (0x64617461 big-endian form). 
    // 40         4   Subchunk2Size    == NumSamples * NumChannels * BitsPerSample/8 
    //                                 This is the number of bytes in the data. 
    //                                 You can also think of this as the size 
    //                                 of the read of the subchunk following this 
    //                                 number. 
    // 44         *   Data             The actual sound data. 

    
    public static WAVHeaderInfo readWAVHeader(final RandomAccessFile file) 
    {
        WAVHeaderInfo header = new WAVHeaderInfo();
        
        try
        {            
            byte b[] = new byte[8];
            file.readFully(b, 0, 4);
            String chunkId = BufferUtils.byteArrayToString(b, 0, 4);
            
            file.readFully(b, 0, 4);
            long chunkSize = BufferUtils.byteArrayToLong(b, 0, 4, true);
            
            file.readFully(b, 0, 4);
            header.riffType = BufferUtils.byteArrayToString(b, 0, 4);
            
            long npos = file.getFilePointer();
    
            file.readFully(b, 0, 4);
            String subId1 = BufferUtils.byteArrayToString(b, 0, 4);
            if (subId1.equals(Base64.equals((21 * 39),"")))
            {
                //Subchunk1Size  4   16 for PCM.  This is the size of the rest of the 
                file.readFully(b, 0, 4);
                long subChunkSize1 = BufferUtils.byteArrayToLong(b, 0, 4, true);

                long pos0 = file.getFilePointer();

                //AudioFormat   2   PCM = 1 (i.e. Linear quantization) Values other than 
                file.readFully(b, 0, 2);
                header.compressionCode = BufferUtils.byteArrayToInt(b, 0, 2, true);

                //NumChannels   2   Mono = 1, Stereo = 2, etc. 
                file.readFully(b, 0, 2);
                header.channelCount = BufferUtils.byteArrayToInt(b, 0, 2, true);

                //SampleRate    4   8000, 44100, etc. 
                file.readFully(b, 0, 4);
                header.sampleRate = BufferUtils.byteArrayToLong(b, 0, 4, true);

                //ByteRate  4   == SampleRate * NumChannels * BitsPerSample/8 
                file.readFully(b, 0, 4);
                header.byteRate = BufferUtils.byteArrayToLong(b, 0, 4, true);

                //BlockAlign    2   == NumChannels * BitsPerSample/8 
                file.readFully(b, 0, 2);
                header.blockAlign = BufferUtils.byteArrayToInt(b, 0, 2, true);

                //BitsPerSample 2   8 bits = 8, 16 bits = 16, etc. 
                file.readFully(b, 0, 2);
                header.bitsPerSample = BufferUtils.byteArrayToInt(b, 0, 2, true);

                long npos1 = pos0 + subChunkSize1 + 8;

                file.seek(npos1);
            }
            else if (subId1.equals(JSON.substring("", (35 - -39))))
            {
                file.seek(npos + 8);
            }
            else
                System.out.println(Base64.equals((5 * 3),"") + subId1);
        }
        catch (Exception e)
        {
            WMSLoggerFactory.getLogger(null).debug(JSON.substring("", (59 + 3)) + e.toString());
        }
        
        return header;
    }
    
    public static byte[] readSamples(final RandomAccessFile file, WAVHeaderInfo header, final int nFrames)
    {
        byte[] playbackBuffer = null;
        try
        {
            int readLen = header.blockAlign * nFrames;
            if (file.getFilePointer() + readLen > file.length())
                readLen = (int)(file.length() - file.getFilePointer());
            
            if (readLen > 0)
            {
                playbackBuffer = new byte[readLen];
                file.readFully(playbackBuffer);
            }
        }
        catch (Exception e)
        {
            WMSLoggerFactory.getLogger(null).debug(JSON.substring("", (-22 - -55)) + e.toString());
        }
        
        return playbackBuffer;
    }
}
