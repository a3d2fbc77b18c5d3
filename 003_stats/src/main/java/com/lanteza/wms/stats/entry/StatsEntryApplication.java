/*
 * Holds one application's statistics sample: the vhost and application name as strings, plus ten
 * ints in the inherited data array. Each int is addressed by a fixed slot index through a setter
 * and getter pair. Slots 0 and 1 hold bandwidth in and out, and slots 2 to 9 hold per-protocol
 * connection counts in the order the accessors below list them. toString prints dateTime and then
 * all ten values in slot order.
 */
package com.lanteza.wms.stats.entry;

import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;

/**
 * JsonMethod.NONE turns off Jackson's automatic detection of getters, setters and fields, so these
 * accessors are serialized only if annotated.
 */
@JsonAutoDetect(JsonMethod.NONE)
public class StatsEntryApplication extends StatsEntry
{
    protected String vhost = null;
    protected String applicationName = null;

    public StatsEntryApplication()
    {
        // The array must reach index 9, the highest slot used, and every slot starts at 0. This
        // constructor takes no DateTime, so dateTime is whatever the superclass's no-argument
        // constructor leaves.
        data = new int[10];
        for (int i = 0; i < 10; i++)
        {
            data[i] = 0;
        }
    }

    public void setVHost(String vhost)
    {
        this.vhost = vhost;
    }

    public String getVHost()
    {
        return this.vhost;
    }

    public void setApplicationName(String applicationName)
    {
        this.applicationName = applicationName;
    }

    public String getApplicationName()
    {
        return this.applicationName;
    }

    /**
     * Each index from 0 to 9 belongs to exactly one setter and getter pair; giving two pairs the
     * same index would make them overwrite each other.
     */
    public void setRTMPConnectionCount(int rtmpConnectionCount)
    {
        data[2] = rtmpConnectionCount;
    }

    public int getRTMPConnectionCount()
    {
        return data[2];
    }

    public void setRTSPConnectionCount(int rtspConnectionCount)
    {
        data[3] = rtspConnectionCount;
    }

    public int getRTSPConnectionCount()
    {
        return data[3];
    }

    public void setSanJoseConnectionCount(int sanJoseConnectionCount)
    {
        data[4] = sanJoseConnectionCount;
    }

    public int getSanJoseConnectionCount()
    {
        return data[4];
    }

    public void setCupertinoConnectionCount(int cupertinoConnectionCount)
    {
        data[5] = cupertinoConnectionCount;
    }

    public int getCupertinoConnectionCount()
    {
        return data[5];
    }

    public void setSmoothConnectionCount(int smoothConnectionCount)
    {
        data[6] = smoothConnectionCount;
    }

    public int getSmoothConnectionCount()
    {
        return data[6];
    }

    public void setWebRTCConnectionCount(int webRTCConnectionCount)
    {
        data[7] = webRTCConnectionCount;
    }

    public int getWebRTCConnectionCount()
    {
        return data[7];
    }

    public void setWebMConnectionCount(int webmConnectionCount)
    {
        data[8] = webmConnectionCount;
    }

    public int getWebMConnectionCount()
    {
        return data[8];
    }

    public void setMPEGDashConnectionCount(int mpegDashConnectionCount)
    {
        data[9] = mpegDashConnectionCount;
    }

    /**
     * Reads slot 9, the value setMPEGDashConnectionCount stores, although the two names differ.
     */
    public int getMPEGDashCConnectionCount()
    {
        return data[9];
    }

    public void setBandwidthIn(int bandwidthIn)
    {
        data[0] = bandwidthIn;
    }

    public int getBandwidthIn()
    {
        return data[0];
    }

    public void setBandwidthOut(int bandwidthOut)
    {
        data[1] = bandwidthOut;
    }

    public int getBandwidthOut()
    {
        return data[1];
    }
    
    @Override
    public String toString()
    {
        // Each label string goes before its value, and the values run from slot 0 to 9: bandwidth
        // first, then the eight connection counts.
        StringBuilder result = new StringBuilder(Severity.toString(0x91, "") + dateTime);
        result.append(Utils.valueOf("", 0x1b9) + getBandwidthIn() + Utils.valueOf("", 0x97) + getBandwidthOut());
        result.append(Severity.toString(126, "") + getRTMPConnectionCount() + Utils.valueOf("", 0x495) + getRTSPConnectionCount());
        result.append(Severity.toString(0xb3 / 0x29, "") + getSanJoseConnectionCount() + Severity.toString(62, "") + getCupertinoConnectionCount());
        result.append(Utils.valueOf("", 0x3f) + getSmoothConnectionCount() + Severity.toString(0x6e, "") + getWebRTCConnectionCount());
        result.append(Severity.toString(0xc2, "") + getWebMConnectionCount() + Utils.valueOf("", 0x8f) + getMPEGDashCConnectionCount());
        return result.toString();
    }
}
