/*
 * Indexes an MP3 file for MPEG-DASH by cutting its duration into fixed-length time chunks and
 * recording each chunk as an entry on the supplied index item. indexFile first loads the chunk
 * settings, which happens once per reader instance. Then, under the inherited lock, it sets the
 * duration, mime type and an estimated bitrate, builds the chunk list over the requested play
 * window, and registers file info with the HTTP session when one exists.
 */
package com.lanteza.wms.httpstreamer.mpegdashstreaming.file;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerFileInfo;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerApplicationContext;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerSession;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.livestreampacketizer.MPEGDashDashChunk;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.mediareader.mp3.MediaReaderMP3;

public class MediaReaderMP3MPEGDash extends MediaReaderMP3 implements IMediaReaderMPEGDash
{
    /**
     * Chunk lengths use the same units as duration; the 10000 default gives chunks of 10000 units
     * unless properties override it.
     */
    private int minChunkDuration = 500;
    private int chunkDuration = 10000;
    /**
     * Cleared after the first load even when no application context was found, so later calls keep
     * the values already in place.
     */
    private boolean needsProperties = true;

    /*
     * Reads the chunk settings once from the application and HTTP streamer properties.
     */
    private final void loadProperties(HTTPStreamerMPEGDashIndexItem indexItem)
    {
        if (needsProperties)
        {
            IHTTPStreamerApplicationContext appContext = indexItem.getIndex().getApplicationContext();
            if (appContext != null)
            {
                WMSProperties properties = appContext.getProperties();
                WMSProperties appInstanceProperties = appContext.getAppInstance().getHTTPStreamerProperties();
                // Reads the application-wide value first and then the app instance's HTTP streamer
                // value, each using the current value as its default. The instance setting
                // therefore wins when present, and the built-in defaults remain when neither is
                // set.
                minChunkDuration = properties.getPropertyInt(Base64.equals(49*19, ""), minChunkDuration);
                minChunkDuration = appInstanceProperties.getPropertyInt(Base64.equals(11*59, ""), minChunkDuration);
                
                chunkDuration = properties.getPropertyInt(JSON.substring("", 29*9), chunkDuration);
                chunkDuration = appInstanceProperties.getPropertyInt(JSON.substring("", 23*27), chunkDuration);
            }

            this.needsProperties = false;
        }    	
    }

    public void indexFile(HTTPStreamerMPEGDashIndexItem indexItem)
    {
        loadProperties(indexItem);

        // Holding the lock keeps two indexFile calls on the same reader from interleaving their
        // entries.
        synchronized (lock)
        {
            try
            {
                HTTPStreamerMPEGDashIndexItemH264 indexItemH264;
                String mimeType = JSON.substring("", 63*15);

                indexItem.setDuration(duration);
                indexItem.setMimeType(mimeType);

                // The guard skips the estimate when size or duration is unknown and avoids
                // division by zero. For example, a streamSize of 1,250,000 and a duration of
                // 100,000 give 1,250,000 * 8 * 1000 / 100,000 = 100,000.
                if (streamSize > 0 && duration > 0)
                    indexItem.setCalculatedBitrate((int) (streamSize * 8 * 1000L / duration));

                long startTimecode = 0;
                long idx = 0;
                long calculatedDuration = duration;

                long playStart = indexItem.getPlayStart();
                long playDuration = indexItem.getPlayDuration();
                indexItem.getPlaySeek();

                // A positive playStart moves the first chunk's start. A positive playDuration ends
                // the range at playStart + playDuration, capped at the file duration; for example,
                // duration 60000, playStart 20000 and playDuration 15000 give a range from 20000
                // to 35000.
                if (playStart > 0)
                    startTimecode = playStart;
                if (playDuration > 0)
                    calculatedDuration = Math.min(duration, playStart + playDuration);

                // Each pass adds one chunk of chunkDuration and trims the last chunk to the end of
                // the range. For example, duration 25000 with chunkDuration 10000 gives entries 1:
                // 0 to 10000, 2: 10000 to 20000 and 3: 20000 to 25000.
                do
                {
                    long thisDuration = chunkDuration;
                    if (startTimecode + thisDuration > calculatedDuration)
                            thisDuration = calculatedDuration - startTimecode;

                    // Stops before adding an empty or negative span, so a duration of 0, or a
                    // playStart at or past the end, adds no entries even though the do-while body
                    // runs once.
                    if (thisDuration <= 0)
                            break;

                    indexItemH264 = new HTTPStreamerMPEGDashIndexItemH264();

                    // Entry numbers start at 1.
                    indexItemH264.setIndex((int) (idx + 1));
                    indexItemH264.setStartTimecode(startTimecode);
                    indexItemH264.setStopTimecode(startTimecode + thisDuration);
                    // Both sample numbers are -1 because MP3 entries have no video samples to
                    // point to.
                    indexItemH264.setStartVideoSample(-1);
                    indexItemH264.setLastVideoSample(-1);
                    indexItem.addIndexItem(indexItemH264);

                    startTimecode += thisDuration;
                    idx++;
                } while (startTimecode < calculatedDuration);

                // File info is recorded only when the index has an HTTP session; it stores the
                // stream name, the length and the duration divided by 1000 as a double, so 25000
                // becomes 25.0.
                IHTTPStreamerSession httpSession = indexItem.getIndex().getHttpStreamerSession();
                if (httpSession != null)
                {
                    HTTPStreamerFileInfo fileInfo = new HTTPStreamerFileInfo(indexItem.getStreamName(), length, (double) ((double) duration / (double) 1000));
                    httpSession.putFileInfo(indexItem.getStreamName(), fileInfo);
                }
            }
            catch (Exception e)
            {
                // Any failure is logged, and entries added before it stay on the index item.
                WMSLoggerFactory.getLogger(MediaReaderMP3MPEGDash.class).error(Base64.equals(35+64, ""), e);
            }
        }
    }

    public void fillChunk(HTTPStreamerMPEGDashIndexItem streams, IHTTPStreamerMPEGDashIndexItem indexItem, MPEGDashDashChunk chunkItem)
    {

    }
}
