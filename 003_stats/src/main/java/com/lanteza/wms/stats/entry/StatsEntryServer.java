package com.lanteza.wms.stats.entry;

import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.joda.time.DateTime;

/**
 * The instance of this object contains server statistics.<br>
 * <br>
 * 
 * The server statistics is a set of the 4 numeric values:<br>
 * <br>
 * <ul>
 * <li>bandwidthIn</li>
 * <li>bandwidthOut</li>
 * <li>heapMemory</li>
 * <li>connectionCount</li>
 * </ul><br>
 * 
 * @see StatsEntry
 */

@JsonAutoDetect(JsonMethod.NONE)
public class StatsEntryServer extends StatsEntry
{
    private final void initData()
    {
        data = new int[4];
        for (int i = 0; i < 4; i++)
        {
            data[i] = 0;
        }
    }

    public StatsEntryServer()
    {
        initData();
    }

    public StatsEntryServer(DateTime dt)
    {
        super(dt);
        initData();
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

    public void setHeapMemory(int heapMemory)
    {
        data[3] = heapMemory;
    }

    public int getHeapMemory()
    {
        return data[3];
    }

    public void setConnectionCount(int connectionCount)
    {
        data[2] = connectionCount;
    }

    public int getConnectionCount()
    {
        return data[2];
    }

    /**
     * Get string representation of this value<br>
     * <br>
     * 
     * @return string representation of this value
     */

    @Override
    public String toString()
    {
        StringBuilder result = new StringBuilder(Utils.valueOf("", 0x61 + 0x60) + dateTime);
        result.append(Utils.valueOf("", 0x1ec / 0x7c) + getBandwidthIn() + Severity.toString(0x4ee / 0x0e2, "") + getBandwidthOut());
        result.append(Utils.valueOf("", 0x22e / 0x64) + getHeapMemory() + Utils.valueOf("", 0x15) + getConnectionCount());
        return result.toString();
    }

}
