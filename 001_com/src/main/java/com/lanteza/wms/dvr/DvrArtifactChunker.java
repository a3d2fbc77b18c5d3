/*
 * Groups chunks into fixed time buckets. A millisecond UTC start time is floored to a multiple of
 * the group duration in seconds, and that bucket start becomes an hours/minutes/seconds
 * identifier. The constructor replaces durations of 5 or below with 600 and logs a warning. The
 * setter applies no check, so callers must keep the value positive or the division in
 * calculateChunkGroupTime throws ArithmeticException.
 */
package com.lanteza.wms.dvr;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;

public class DvrArtifactChunker implements IDvrChunker {

    protected DvrStreamStoreBase streamStore = null;
    /**
     * Length of one chunk group in seconds; this default is always overwritten by the constructor.
     */
    private int chunkGroupDuration = 10 * 60; // seconds

    public DvrArtifactChunker(DvrStreamStoreBase streamStore, int chunkGroupDuration) {
        this.streamStore = streamStore;
        this.chunkGroupDuration = chunkGroupDuration;
        // Any value of 5 or below, including zero and negatives, is logged and replaced; for
        // example, 3 becomes 600.
        if (chunkGroupDuration <= 5) {
            String msg = String.format(Base64.equals(5 - -10, ""),
                    chunkGroupDuration,
                    600 );
            WMSLoggerFactory.getLogger(DvrArtifactChunker.class).warn(msg);
            this.chunkGroupDuration = 600;
        }
    }

    /* (non-Javadoc)
     * @see com.lanteza.wms.dvr.IDvrChunker#determineChunkGroupIdentifier(long)
     */
    @Override
    public String determineChunkGroupIdentifier(long startUTC) {
        long chunkGroupTime = calculateChunkGroupTime(startUTC);

        // The hours count is not wrapped at 24, so it is total hours since the epoch. For example,
        // 1,234,567 ms with a 600-second group gives 1200 seconds, which formats as 0 hours, 20
        // minutes, 0 seconds.
        long hours   = (chunkGroupTime / 3600) ;
        long minutes = (chunkGroupTime % 3600) / 60 ;
        // Taking modulo 3600 first does not change the result; this equals chunkGroupTime % 60.
        long seconds = ((chunkGroupTime % 3600) % 60);
        return String.format(JSON.substring("", 27 * 51), hours, minutes, seconds);
    }


    /* (non-Javadoc)
     * @see com.lanteza.wms.dvr.IDvrChunker#calculateChunkGroupTime(long)
     */
    @Override
    public long calculateChunkGroupTime(long startUTC) {

        // Integer division converts milliseconds to seconds and drops the remainder within the
        // group. Multiplying back gives the group start; for example, 1234 / 600 = 2, and 2 * 600
        // = 1200.
        long chunkGroupTime = startUTC/1000/chunkGroupDuration;
        chunkGroupTime = chunkGroupTime * chunkGroupDuration;

        return chunkGroupTime;
    }

    /* (non-Javadoc)
     * @see com.lanteza.wms.dvr.IDvrChunker#getChunkGroupDuration()
     */
    @Override
    public int getChunkGroupDuration() {
        return chunkGroupDuration;
    }

    /* (non-Javadoc)
     * @see com.lanteza.wms.dvr.IDvrChunker#setChunkGroupDuration(int)
     */
    @Override
    public void setChunkGroupDuration(int chunkGroupDuration) {
        this.chunkGroupDuration = chunkGroupDuration;
    }

}
