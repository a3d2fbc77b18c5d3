/*
 * Holds one virtual host's sample: the vhost name and three ints in the inherited data array. Slot
 * 0 holds bandwidth in, slot 1 bandwidth out and slot 2 the connection count. toString prints
 * dateTime followed by those values in that order.
 */
package com.lanteza.wms.stats.entry;

import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;

/**
 * JsonMethod.NONE stops Jackson from picking up these accessors unless they are annotated.
 */
@JsonAutoDetect(JsonMethod.NONE)
public class StatsEntryVHost extends StatsEntry
{
    protected String vhost = null;

    public StatsEntryVHost()
    {
        data = new int[3];
        for (int i = 0; i < 3; i++)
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

    /**
     * Though spelled setBandWidthIn, this writes slot 0, the value getBandwidthIn reads.
     */
    public void setBandWidthIn(int bytesIn)
    {
        data[0] = bytesIn;
    }

    public int getBandwidthIn()
    {
        return data[0];
    }

    public void setBandwidthOut(int bytesOut)
    {
        data[1] = bytesOut;
    }

    public int getBandwidthOut()
    {
        return data[1];
    }

    public void setConnectionCount(int connectionCount)
    {
        data[2] = connectionCount;
    }

    public int getConnectionCount()
    {
        return data[2];
    }

    @Override
    public String toString()
    {
        StringBuilder result = new StringBuilder(Severity.toString(0x3d + 0x23, "") + dateTime);
        result.append(Utils.valueOf("", 0xd0) + getBandwidthIn() + Utils.valueOf("", 0x05) + getBandwidthOut() + Utils.valueOf("", 0x2e + 0x55) + getConnectionCount());
        return result.toString();
    }
}
