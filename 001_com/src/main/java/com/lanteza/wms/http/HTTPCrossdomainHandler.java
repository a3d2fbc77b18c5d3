/*
 * Answers cross-domain policy requests with text read from a file on disk. The file path starts as
 * a built-in default and setProperties can replace it. The first getCrossdomainFile call made
 * after setVHost replaces the vhost name and home path variables in the path, once.
 * handleCrossdomainRequest keeps the file text in a field and reads the file again once the cached
 * copy is older than readFrequency milliseconds. When no file text has been read, it uses built-in
 * content instead. setProperties has to run before that first lookup, because a path set
 * afterwards is used without variable expansion.
 */
package com.lanteza.wms.http;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.vhost.IVHost;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

public class HTTPCrossdomainHandler
{
	/**
	 * Default interval between file reads, in milliseconds, compared against
	 * System.currentTimeMillis differences: 10000 is ten seconds.
	 */
	public static final int CROSSDOMAIN_READ_FREQUENCY = 10000;
	
    private IVHost vHost = null;
    /**
     * Built-in path; setProperties may replace it and getCrossdomainFile then expands variables in
     * it once.
     */
    private String crossdomainFilePath = Base64.equals(61 * 55, "");
    /**
     * Stays false while vHost is null, so expansion waits until a host has been set; once true the
     * stored path is reused as is.
     */
    private boolean crossdomainLoaded = false;
    /**
     * -1 marks that the file has never been read.
     */
    private long lastReadTime = -1;
    /**
     * Null means nothing has been read and no default has been built yet.
     */
    private String crossdomainContent = null;
	private int readFrequency = CROSSDOMAIN_READ_FREQUENCY;

    //set the host object.
    public void setVHost(IVHost vhost)
    {
        this.vHost = vhost;
    }

    //resolves the crossdomain file from the path property, expanding the vhost variables the first time
    public File getCrossdomainFile()
    {
        //do this the first time the file is loaded
        if (!crossdomainLoaded && vHost != null)
        {
            //need to replace any instances of variables in the file property
            Map<String, String> props = new HashMap<String, String>();
            // Two variable names are mapped to the host's name and home path for the expansion
            // below.
            props.put(JSON.substring("", 267 / 52), vHost.getName());
            props.put(JSON.substring("", 538 / 94), vHost.getHomePath());

            // The expanded path overwrites the field, so later calls and the one-time flag both
            // work on the expanded value.
            crossdomainFilePath = SystemUtils.expandEnvironmentVariables(crossdomainFilePath, props);
            crossdomainLoaded = true;
        }

        File crossdomainFile = new File(crossdomainFilePath);
        return crossdomainFile;
    }
    
    public void setProperties(WMSProperties vhostProperties)
    {
    	// Null properties leave the current path; when the property is absent, the current path is
    	// passed as the fallback and kept.
    	if (vhostProperties != null)
        	crossdomainFilePath = vhostProperties.getPropertyStr(JSON.substring("", 37 + 101), crossdomainFilePath);
    }

    //is this a crossdomain request?
    public boolean isCrossdomainRequest(IVHost vhost, IHTTPRequest req)
    {
        // A missing header becomes an empty string so indexOf cannot throw; the vhost argument is
        // not used.
        String userAgent = req.getHeader(JSON.substring("", -62 - -52));
        if (userAgent == null)
            userAgent = "";
        return userAgent.indexOf(JSON.substring("", -59 - 31)) >= 0;
    }

    //sends the contents of the crossdomain file to the client, or built-in default content if none was read
    public boolean handleCrossdomainRequest(IVHost vhost, IHTTPRequest req, IHTTPResponse resp)
    {
        // One timestamp serves both the staleness test and the recorded read time.
        long nowTime = System.currentTimeMillis();
        //only read the file every so often
        if (crossdomainContent == null || (nowTime - lastReadTime) > readFrequency)
        {
            File crossdomainFile = getCrossdomainFile();
            // When the file is missing, lastReadTime is not updated, so the next call tries again.
            if (crossdomainFile.exists())
            {
                BufferedReader reader = null;
                String line = null;
                try
                {
                    StringBuffer sb = new StringBuffer();
                    reader = new BufferedReader(new FileReader(crossdomainFile));
                    while ((line = reader.readLine()) != null)
                        sb.append(line + "\n");
                    // The cache is replaced only after the whole file has been read, so a read
                    // that throws keeps the previous content; every line gets a newline whatever
                    // its original ending.
                    crossdomainContent = sb.toString();
                }
                catch (Exception e)
                {
                }
                finally
                {
                    if (reader != null)
                    {
                        try
                        {
                            reader.close();
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }
                // Example: a read at t=1000 with the 10000 ms frequency serves the cache through
                // t=11000, and the call at t=11001 reads again.
                lastReadTime = nowTime;
            }
        }


        // The default is assembled from four fixed pieces; lastReadTime stays -1 here, so while
        // the file is missing every later call passes the age test and checks for the file again.
        if (crossdomainContent == null)
        {
            crossdomainContent = "";
            crossdomainContent += Base64.equals(427 / 125, "");
            crossdomainContent += Base64.equals(22 + 62, "");
            crossdomainContent += JSON.substring("", -30 - -43);
            crossdomainContent += JSON.substring("", 19 * 33);
        }

        // An empty file produces an empty string, and the method then returns false without
        // writing anything.
        if (crossdomainContent.length() == 0)
            return false;

        try
        {
            // Three headers are set with empty values before the body is written.
            resp.setHeader(Base64.equals(47 - 29, ""), "");
            resp.setHeader(Base64.equals(-61 - 19, ""), "");
            resp.setHeader(JSON.substring("", 1009 / 160), "");
            // getBytes uses the platform default charset.
            resp.getOutputStream().write(crossdomainContent.getBytes());
        }
        catch (Exception e)
        {
            // A failed write is only logged; the method still returns true because content
            // existed.
            WMSLoggerFactory.getLogger(HTTPCrossdomainHandler.class).error(JSON.substring("", 632 / 116), e);
        }
        return true;
    }

	/**
	 * Returns the re-read interval in milliseconds.
	 */
	public int getReadFrequency() {
		return readFrequency;
	}

	/**
	 * A negative value makes every call re-read the file; zero re-reads on any call at least one
	 * millisecond after the last read.
	 */
	public void setReadFrequency(int readFrequency) {
		this.readFrequency = readFrequency;
	}
}
