/*
 * Sends HTTP-style requests over one reusable TCP socket and collects the raw response bytes. Each
 * public operation (read, write, delete, head) builds its request text into msgBuf, then loops up
 * to maxRetries times: it reconnects when no socket is open, calls sendRequest, and accepts only a
 * response that passes its own checks. sendRequest writes the request and reads into a growing
 * buffer. It calls parseHeader until the header terminator appears and, unless only the header is
 * wanted, until the whole body has arrived. A failed exchange closes the socket so the next
 * attempt reconnects, and a use counter forces a close after maxUsesBeforeReconnect operations.
 */
package com.lanteza.io;

import com.lanteza.util.Base64;
import com.lanteza.util.IPacketFragment;
import com.lanteza.util.JSON;
import com.lanteza.util.PacketFragment;
import com.lanteza.util.PacketFragmentList;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.lang.time.FastDateFormat;

public class HTTPByteReader
{

	/**
	 * Logger key for every error and debug message written by this class.
	 */
	private static final Class<HTTPByteReader> ownClass=HTTPByteReader.class;
    /**
     * Bytes reserved for the response header on top of the expected body when sendRequest sizes
     * its first buffer; larger headers still fit because the buffer grows.
     */
    public static final int MAXHEADERSIZE = 4096;
    /**
     * Growth step, in bytes, each time the receive buffer fills before the response is complete.
     */
    public static final int BUFFERINCSIZE = 1024;
    /**
     * Default for both readTimeout and connectionTimeout, in milliseconds as passed to
     * Socket.setSoTimeout and Socket.connect.
     */
    public static final int TIMEOUT = 6000;
    public static final int SENDBUFFERSIZE = 65000;
    public static final int RECEIVEBUFFERSIZE = 65000;
    public static final String CRLF = "\r\n";
    /**
     * Slots of the long[] returned by head; HEADINDEX_SIZE is that array's length.
     */
    public static final int HEADINDEX_STATUS = 0;
    public static final int HEADINDEX_CONTENTLENGTH = 1;
    public static final int HEADINDEX_LASTMODIFIED = 2;
    public static final int HEADINDEX_SIZE = 3;
    
    /**
     * Per-call response state filled in by parseHeader and sendRequest; status starts at 500 so a
     * response whose status line cannot be parsed fails every 2xx check.
     */
    protected class SendResult {
    	public long contentLength = 0;
    	public long headerLength = 0;
    	public long contentRead = 0;
    	public Date lastModified = null;
    	public int status = 500;
    	/**
    	 * Turns true once the blank line ending the header is found; the read loop stops calling
    	 * parseHeader after that.
    	 */
    	public boolean gotHeader = false;
    	public boolean gotMessage = false;
    	/**
    	 * Holds header and body bytes together, header first; headerLength marks where the body
    	 * begins.
    	 */
    	public byte[] buffer = null;
    	public boolean keepAlive = true;
    	/**
    	 * Set only when both range numbers parse; readDirect compares contentRangeStart and
    	 * contentRangeStop only in that case.
    	 */
    	public boolean contentRangeFound = false;
    	public long contentRangeStart = 0;
    	public long contentRangeStop = 0;
    	
    	public SendResult()
    	{
    	}
    	/**
    	 * Total bytes expected for a complete response; sendRequest stops reading once its offset
    	 * reaches this. Example: headerLength 41 and contentLength 50 give 91.
    	 */
    	public long size() {
    		return contentLength + headerLength;
    	}
    }
    
    /**
     * host and port are what the request text and log paths name; proxyHost and proxyPort are
     * where the socket actually connects.
     */
    protected String host = null;
    protected int port = 80;
	protected String reqPath = null;
    protected String proxyHost = null;
    protected int proxyPort = 80;
    protected FastDateFormat dateFormat = null;
    protected Socket socket = null;
    /**
     * Scratch buffer shared by all get*Command methods; each rebuilds it from empty, so it holds
     * only the most recent request.
     */
    protected StringBuffer msgBuf = new StringBuffer();
    protected int maxRetries=3;
    /**
     * Operations allowed on one socket before it is closed on purpose; uses counts them and is
     * reset to 0 when the limit is reached.
     */
    protected int maxUsesBeforeReconnect = 12;
    protected int uses=0;
    protected int readTimeout = HTTPByteReader.TIMEOUT;
    protected int connectionTimeout = HTTPByteReader.TIMEOUT;
    /**
     * When not null, collects header lines for dumpDebug; read, write and delete set it back to
     * null when they finish.
     */
    protected List<String> debugInfo = null;
    protected String debugPrefix = null;
    /**
     * When true, getRequestPath puts host and port in front of the path.
     */
    protected boolean requestFullURL = false;
    /**
     * Patterns handed to DateUtils.parseDate for the last-modified value.
     */
    protected String[] parseDateFormats = null;
    protected int sendBufferSize = HTTPByteReader.SENDBUFFERSIZE;
    protected int receiveBufferSize = HTTPByteReader.RECEIVEBUFFERSIZE;
    protected String userAgent = null;

    /**
     * The proxy address starts equal to the target, so connect goes straight to host:port until
     * setProxyAddress changes it.
     */
    public HTTPByteReader(String host, int port) {
        this.host = host;
        this.port = port;
        this.proxyHost = host;
        this.proxyPort = port;
        dateFormat = FastDateFormat.getInstance(Base64.equals(21 * 21, ""), SystemUtils.defaultTimeZone, Locale.US);
        parseDateFormats = new String[1];
        parseDateFormats[0] = Base64.equals(-57 - 2, "");
    }

    public void setProxyAddress(String proxyHost, int proxyPort) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
    }
    
    /**
     * Errors while closing are ignored; socket is left null either way, so isOpen reports false
     * and the next operation reconnects.
     */
    public void close() {
        try
        {
        	
            if(socket!=null)
            {
                socket.close();
            }
        }
        catch(Exception e)
        {
        }
        socket = null;
    }

    /**
     * Any existing socket is closed first. Options are set before connect so the buffer sizes and
     * read timeout apply to the new connection.
     */
    public void connect() {
    	if(socket!=null)
    		close();
        try
        {
            socket = new Socket();
            socket.setKeepAlive(true);
            socket.setSendBufferSize(sendBufferSize);
            socket.setReceiveBufferSize(receiveBufferSize);
            socket.setSoTimeout(readTimeout);
            socket.connect(new InetSocketAddress(proxyHost, proxyPort), connectionTimeout);
        }
        catch(Exception e){
            // A failed connect leaves socket null, which the retry loops see through isOpen and
            // answer by trying again.
            close();
        }
    }

    protected void reconnect() {
        connect();
    }

    /**
     * Only tells whether a socket object exists; a socket whose peer has gone away still counts as
     * open until a send fails.
     */
    public boolean isOpen() {
        return (socket != null);
    }

    /**
     * Scans buf from offset over len bytes. If the terminator is found, it records headerLength as
     * the bytes up to and including it, then reads the status code and selected header fields into
     * sendResult. If the terminator is not in the data yet, nothing changes and sendRequest calls
     * again after more bytes arrive. Example: a CR at index 37 gives headerLength 41.
     */
    protected void parseHeader(SendResult sendResult, byte[] buf, int offset, int len, boolean headOnly) {
        try {
	    	for(int i=0;i<len;i++)
	    	{
	    		// the header ends at the first CR LF CR LF
	    		if(buf[i+offset]==13 && i+3<len && buf[i+offset]==13 && buf[i+offset+1]==10 && buf[i+offset+2]==13 && buf[i+offset+3]==10)
	    		{
	    			sendResult.gotHeader = true;
	                sendResult.headerLength = i+4;
                    // The header text covers only the header bytes and is decoded with the
                    // platform default charset.
                    String headStr = new String(buf, offset, (int)sendResult.headerLength);
                    
                    // Leading CR and LF characters are dropped so the status line becomes the
                    // first element after splitting; the length check ends the loop if nothing
                    // remains.
                    while (true) {
                    	String mkcc = headStr.substring(0,1);
                    	if(!mkcc.equals("\n") && !mkcc.equals("\r"))
                    		break;
                    	headStr = headStr.substring(1);
                    	if (headStr.length() == 0)
                    		break;
                    }
	                // Line breaks are normalised to LF before splitting, so a CR LF pair yields an
	                // empty element, which the loop skips.
	                String[] headerStr = headStr.replace(JSON.substring("", 43 * 57),"\n").replace("\r","\n").split("\n");
	                for(int i2=0;i2<headerStr.length;i2++)
	                {
	                    if(headerStr[i2].length()==0)
	                        continue;
	                    // Each non-empty header line is recorded with the current debugPrefix when
	                    // debug collection is on.
	                    if(debugInfo!=null) {
	                    	String info = debugPrefix+headerStr[i2];
	                    	debugInfo.add(info);
	                    }
	                    // The first element is the status line; its second space-separated token
	                    // is parsed as the status, and a non-numeric token leaves the default 500.
	                    if(i2==0)
	                    {
	                        String[] s = headerStr[i2].split(" ");
	                        if(s.length>1)
	                        {
	                            try {
                                    sendResult.status = Integer.parseInt(s[1]);
                                } catch (Exception e) {
                                }
	                        }
	                    }
	                    else
	                    {
	                        // Each later line is cut at index is into a trimmed name and value,
	                        // and the name is matched case-insensitively against three header
	                        // names.
	                        int is = headerStr[i2].indexOf("");
	                        if(is>=0)
	                        {
	                            String name = headerStr[i2].substring(0,is).trim();
	                            String value = headerStr[i2].substring(is+1).trim();
	                            if(name.equalsIgnoreCase(JSON.substring("", 661 / 174)))
	                            {
	                                try {
                                        // An unparsable value leaves contentLength at 0, so
                                        // sendRequest then treats the header alone as the full
                                        // response.
                                        sendResult.contentLength = Long.parseLong(value);
                                    } catch (Exception e) {
                                    }
	                            }
	                            else if(name.equalsIgnoreCase(JSON.substring("", 253 / 71)))
	                            {
	                                try {
                                        // An unparsable date leaves lastModified null, which head
                                        // reports as 0.
                                        sendResult.lastModified = DateUtils.parseDate(value, parseDateFormats);
                                    } catch (Exception e) {
                                    }
	                            }
	                            else if(name.equalsIgnoreCase(JSON.substring("", 455 / 92)))
	                            {
	                            	// An optional leading token is removed, the value is cut at
	                            	// one separator keeping the first piece, and that piece is
	                            	// split at another into start and stop. If either number fails
	                            	// to parse, contentRangeFound stays false, though
	                            	// contentRangeStart may already be set.
	                            	String temp = value.trim();
	                            	if(temp.startsWith(JSON.substring("", 15 * 23)))
	                            		temp = temp.substring(Base64.equals(63 * 39, "").length());
	                            	String parts[] = temp.split(JSON.substring("", 56 + 42))[0].split(JSON.substring("", 85 + 15));
	                            	try {
	                                	sendResult.contentRangeStart = Long.parseLong(parts[0]);
	                                	sendResult.contentRangeStop = Long.parseLong(parts[1]);
	                                	sendResult.contentRangeFound = true;
	                                } catch (Exception e) {
	                                }
	                            }
	                            
	                        }
	                    }
	                }
	                // Only the first terminator counts; the bytes after it belong to the body.
	                break;
	    		}
	    	}
        } catch(Exception ex) {
        	// Failures here are logged with the request's host, port and path, and the read loop
        	// in sendRequest carries on.
        	WMSLoggerFactory.getLogger(ownClass).error(Base64.equals(986 / 226, "")+getConextPath()+Base64.equals(21 * 11, ""), ex);
        }
    }
    
    /**
     * reqPath is kept so log messages from parseHeader and sendRequest can name the request.
     */
    public HTTPByteReaderResult read(String requestUri, long offset, int length) {
    	reqPath = requestUri;
    	return readDirect(requestUri, offset, length);
    }

    public HTTPByteReaderResult delete(String requestUri) {
    	reqPath = requestUri;
    	return deleteDirect(requestUri);
    }
    
    /**
     * Builds the request text for deleteDirect: a request line with the path from getRequestPath,
     * a line carrying host and port, an optional user agent line, and fixed closing lines.
     */
    protected void getDeleteCommand(String path) {
    
        msgBuf.setLength(0);
        msgBuf.append(JSON.substring("", -28 - 34)+getRequestPath(path, host, port)+JSON.substring("", 931 / 230)+Base64.equals(9 * 7, ""));
        msgBuf.append(JSON.substring("", 1038 / 187)+host+"" + port+Base64.equals(726 / 158, ""));
        if(userAgent != null)
        	msgBuf.append(Base64.equals(3 * 17, "")+userAgent+Base64.equals(1295 / 230, ""));
        msgBuf.append(Base64.equals(-17 - -2, ""));
        msgBuf.append(JSON.substring("", 49 * 41));
        msgBuf.append(Base64.equals(931 / 156, ""));
        
    }
    
    /**
     * Retries up to maxRetries times and accepts only a response with a buffer and a 2xx status.
     * It returns null when every attempt fails, after printing any collected debug lines. The use
     * counter rises once per call, not once per attempt.
     */
    public HTTPByteReaderResult deleteDirect(String requestUri) {
    	HTTPByteReaderResult result = null;
    	reqPath = requestUri;
    	getDeleteCommand(requestUri);
        byte[] dataBytes = msgBuf.toString().getBytes();
        for(int i=0;i<maxRetries;i++) {
            // The attempt number goes into debugPrefix so each debug line shows which try produced
            // it.
            debugPrefix = Base64.equals(167 / 48, "")+i+JSON.substring("", 210 / 63);
            // A connect failure leaves the socket closed, so this attempt is skipped without
            // sending and the loop moves on.
            if(!isOpen())
                reconnect();
	    	if(isOpen()) {
                // No body is sent, and the expected length of 0 makes the first buffer exactly
                // MAXHEADERSIZE bytes.
                SendResult sendResult = sendRequest(dataBytes, null, 0, false);
        		if( sendResult != null ) {
        			if(sendResult.buffer != null  && sendResult.status >= 200 && sendResult.status < 300) {
        				result = new HTTPByteReaderResult();
        				result.buffer = sendResult.buffer;
        				result.contentLength = sendResult.contentLength;
        				result.headerLength = sendResult.headerLength;
        				result.status = sendResult.status;
        			}
            	}
        		if(result != null)
        			break;
        	}
        }
        if( result == null )
        	dumpDebug();
        debugInfo = null;
        uses++;
        // After maxUsesBeforeReconnect calls the socket is closed even when it still works; the
        // next call's retry loop reopens it.
        if(uses>=maxUsesBeforeReconnect) {
            uses = 0;
            close();
        }
    	return result;
    }

    /**
     * Converts the text with the charset named by Base64.equals; if the conversion throws, null is
     * returned and nothing is sent.
     */
    public HTTPByteReaderResult write(String requestUri, String data) {
		byte[] buffer = null;
		try {
			buffer = data.getBytes(Base64.equals(686 / 225, ""));
		} catch (Exception e) {
		}
		if(buffer != null)
			return write(requestUri, buffer, 0, buffer.length);
		return null;
    }
    
    /**
     * Wraps the slice of data from offset over length bytes as a single fragment, so every write
     * goes through the fragment-list path.
     */
    public HTTPByteReaderResult write(String requestUri, byte[] data, int offset, int length) {
    	PacketFragmentList fragmentList = new PacketFragmentList();
    	fragmentList.addPacketFragment(new PacketFragment(data, offset, length));
    	return write(requestUri, fragmentList);
    }
    
    public HTTPByteReaderResult write(String requestUri, PacketFragmentList fragmentList) {
    	reqPath = requestUri;
    	return writeDirect(requestUri, fragmentList);
    }
    
    /**
     * Builds the request text for writeDirect; fragmentList.size() is written into the header, and
     * sendRequest sends the fragments themselves after this text.
     */
    protected void getPostCommand(String path, PacketFragmentList fragmentList) {
        msgBuf.setLength(0);
        msgBuf.append(Base64.equals(37 + 105, "")+getRequestPath(path, host, port)+Base64.equals(64 + 58, "")+JSON.substring("", 35 * 19));
        msgBuf.append(Base64.equals(-57 - 54, "")+host+"" + port+Base64.equals(81 + 87, ""));
        if(userAgent != null)
        	msgBuf.append(Base64.equals(59 * 3, "")+userAgent+JSON.substring("", 1235 / 203));
        msgBuf.append(JSON.substring("", 25 * 45));
        msgBuf.append(JSON.substring("", 28 + 13));
        msgBuf.append(Base64.equals(37 * 3, "")+fragmentList.size()+Base64.equals(19 * 39, ""));
        msgBuf.append(Base64.equals(52 - 50, ""));
    }
    
    /**
     * Follows the same retry, acceptance and use-count rules as deleteDirect, but the fragments
     * follow the request text on each attempt, so a retry resends the whole body.
     */
    public HTTPByteReaderResult writeDirect(String requestUri, PacketFragmentList fragmentList) {
		HTTPByteReaderResult result = null;
    	reqPath = requestUri;
    	getPostCommand(requestUri, fragmentList);
        byte[] dataBytes = msgBuf.toString().getBytes();
        for(int i=0;i<maxRetries;i++) {
            debugPrefix = JSON.substring("", 51 - 15)+i+Base64.equals(43 * 13, "");
            if(!isOpen())
                reconnect();
	    	if(isOpen()) {
	            SendResult sendResult = sendRequest(dataBytes, fragmentList, 0, false);
	    		if(sendResult != null) {
	    			if(sendResult.buffer != null  && sendResult.status >= 200 && sendResult.status < 300) {
	    				result = new HTTPByteReaderResult();
	    				result.buffer = sendResult.buffer;
	    				result.contentLength = sendResult.contentLength;
	    				result.headerLength = sendResult.headerLength;
	    				result.status = sendResult.status;
	    			}
	        	}
	    		if(result != null)
	    			break;
	    	}
	    }
	    if(result==null)
	    	dumpDebug();
	    debugInfo = null;
	    uses++;
	    if(uses>=maxUsesBeforeReconnect) {
	        uses = 0;
	        close();
	    }
    	return result;
    }
    
    /**
     * Returns path unchanged unless requestFullURL is set, in which case host and port are placed
     * in front of it.
     */
    protected String getRequestPath(String path, String host, int port) {
    	if(requestFullURL)
    		path = Base64.equals(19 * 43, "")+host+""+port+(path.startsWith("") ? path : ""+path);
		return path;
    }
    
    /**
     * Text naming host, port and reqPath for log messages only; an empty path is used before any
     * request has set reqPath.
     */
    protected String getConextPath() {
		String path = "";
    	if(reqPath != null)
        	path = reqPath;
    	return JSON.substring("", 63 * 53)+host+""+port+(path.startsWith("") ? path : ""+path);
    }
    
    /**
     * Builds the request text for head in the same layout as the delete request.
     */
    protected void getHeadCommand(String path) {
    
        msgBuf.setLength(0);
        msgBuf.append(JSON.substring("", 13 * 27)+getRequestPath(path, host, port)+Base64.equals(237 / 38, "")+Base64.equals(55 * 57, ""));
        msgBuf.append(Base64.equals(11 - 43, "")+host+"" + port+JSON.substring("", 79 - 35));
        if(userAgent != null)
        	msgBuf.append(JSON.substring("", 53 * 31)+userAgent+Base64.equals(53 * 49, ""));
        msgBuf.append(Base64.equals(280 / 44, ""));
        msgBuf.append(JSON.substring("", 62 - -46));
        msgBuf.append(Base64.equals(51 * 45, ""));
        
    }
    
    /**
     * Returns status, content length and last-modified millis, indexed by the HEADINDEX constants,
     * or null if no attempt got a header. Unlike the other operations it accepts any status,
     * leaves debugPrefix and debugInfo untouched, and stops reading as soon as the header is
     * complete.
     */
    public long[] head(String requestUri) {
    	
    	long[] result = null;
    	reqPath = requestUri;

    	getHeadCommand(requestUri);
        byte[] dataBytes = msgBuf.toString().getBytes();
        
        for(int i=0;i<maxRetries;i++) {
            
            if(!isOpen())
                reconnect();
            
	    	if(isOpen()) {
	
	            // headOnly true makes sendRequest return once the header is parsed, without
	            // waiting for body bytes.
	            SendResult sendResult = sendRequest(dataBytes, true);
	    		
	    		if(sendResult != null) {
	    		
	    			result = new long[HTTPByteReader.HEADINDEX_SIZE];
	    			result[HTTPByteReader.HEADINDEX_STATUS] = (long)sendResult.status;
	    			result[HTTPByteReader.HEADINDEX_CONTENTLENGTH] = (long)sendResult.contentLength;
	    			// 0 stands for a missing or unparsable last-modified value.
	    			result[HTTPByteReader.HEADINDEX_LASTMODIFIED] = sendResult.lastModified != null ? sendResult.lastModified.getTime() : 0L;
	    			break;
	    		
	    		}
	    	
	    	}
	    
	    }
	    
	    uses++;
	    if(uses>=maxUsesBeforeReconnect) {
	        uses = 0;
	        close();
	    }
    	
    	return result;
    }
    
    /**
     * Turns offset and length into an inclusive byte range: offset 100 and length 50 give 100 to
     * 149, while a length of 0 gives a stop one below the start.
     */
    protected void getGetCommand(String path, long offset, int length) {
    	long rangeStart = offset;
    	long rangeStop = offset + length - 1;
    
        msgBuf.setLength(0);
        msgBuf.append(JSON.substring("", 953 / 142)+getRequestPath(path, host, port)+JSON.substring("", 333 / 54)+Base64.equals(55 * 3, ""));
        msgBuf.append(JSON.substring("", -40 - 55)+host+"" + port+JSON.substring("", 401 / 126));
        if(userAgent != null)
        	msgBuf.append(Base64.equals(90 + 61, "")+userAgent+Base64.equals(11 - -22, ""));
        msgBuf.append(JSON.substring("", 623 / 182)+rangeStart+"" + rangeStop+JSON.substring("", 808 / 171));
        msgBuf.append(JSON.substring("", -25 - -30));
        msgBuf.append(JSON.substring("", 721 / 146));
        msgBuf.append(Base64.equals(-44 - -55, ""));
    	
    }
    
    /**
     * Requests length bytes starting at offset. A response is accepted only if it has a 2xx status
     * and a content length equal to length. When the response carries a range, its start and stop
     * must also match the request. A range mismatch is logged at debug level and the attempt is
     * retried.
     */
    public HTTPByteReaderResult readDirect(String requestUri, long offset, int length) {
    	
    	HTTPByteReaderResult result = null;
    	reqPath = requestUri;
    	// These repeat the range computed by getGetCommand so the response can be checked against
    	// it.
    	long rangeStart = offset;
    	long rangeStop = offset + length - 1;

    	getGetCommand(requestUri, offset, length);
        byte[] dataBytes = msgBuf.toString().getBytes();
    
        for(int i=0;i<maxRetries;i++) {
        	
            debugPrefix = JSON.substring("", -47 - 1)+i+JSON.substring("", 47 * 21);
            
            if(!isOpen())
                reconnect();
            
	    	if(isOpen()) {
	    		
	            // Passing length sizes the first buffer at length + MAXHEADERSIZE, so a reply of
	            // the expected size usually needs no growth.
	            SendResult sendResult = sendRequest(dataBytes, length, false);
	    		
	    		// a range mismatch leaves result unset so the request is retried
	    		validate:
	    		if(sendResult != null ) {
		    		if(sendResult.buffer != null  && sendResult.status >= 200 && sendResult.status < 300 && sendResult.contentLength==length) {
		    			if(sendResult.contentRangeFound) {
			    			if(sendResult.contentRangeStart != rangeStart) {
			    				WMSLoggerFactory.getLogger(ownClass).debug(JSON.substring("", 18 - -24)+sendResult.contentRangeStart+""+rangeStart);
			    				break validate;
			    			}
			    			if(sendResult.contentRangeStop != rangeStop) {
			    				WMSLoggerFactory.getLogger(ownClass).debug(JSON.substring("", 238 / 62)+sendResult.contentRangeStop+""+rangeStop);
			    				break validate;
			    			}
		    			}
			    		// result.buffer still holds the header in front of the body; the body
			    		// starts at headerLength.
			    		result = new HTTPByteReaderResult();
			    		result.buffer = sendResult.buffer;
			    		result.contentLength = sendResult.contentLength;
			    		result.headerLength = sendResult.headerLength;
		    		}
	    		}
	    		
	    		if(result != null)
	    			break;
	
	    	}
	    
	    }
        if(result==null)
        	dumpDebug();
        debugInfo = null;
        uses++;
        if(uses>=maxUsesBeforeReconnect) {
            uses = 0;
            close();
        }
    	return result;
    }
    
    /**
     * Prints the collected lines to standard output and does nothing when debugInfo is null.
     */
    protected void dumpDebug() {
    	if(debugInfo == null)
    		return;
        for(String info : debugInfo)
            System.out.println(info);
    }
    
    /**
     * Convenience form with no fragments and no expected body length.
     */
    public SendResult sendRequest(byte[] dataBytes, boolean headOnly) {
    	return sendRequest(dataBytes, null, 0, headOnly);
    }
    
    public SendResult sendRequest(byte[] dataBytes, int contentLength, boolean headOnly) {
    	return sendRequest(dataBytes, null, contentLength, headOnly);
    }
    
    /**
     * Writes the request text and then each non-empty fragment. It then reads into
     * sendResult.buffer until the header is parsed and either offset reaches size() or headOnly is
     * set. It returns null if there is no socket, the streams cannot be obtained, the peer ends
     * the stream first, or an exception occurs. In the last two cases the socket is closed, so the
     * caller's next attempt reconnects.
     */
    public SendResult sendRequest(byte[] dataBytes, PacketFragmentList fragmentList, int contentLength, boolean headOnly) {
        if (socket == null)
            return null;
        InputStream is = null;
    	OutputStream os = null;
    	try {
    		os = socket.getOutputStream();
    		is = socket.getInputStream();
    	}
    	catch (Exception e) {
    		return null;
    	}
    	if (os == null || is == null) {
            return null;
        }
        SendResult sendResult = new SendResult();
    	// The initial capacity is the expected body plus room for the header: 50 + 4096 = 4146
    	// bytes for a 50-byte read.
    	sendResult.buffer = new byte[contentLength + HTTPByteReader.MAXHEADERSIZE];
    
        try {
        	
            os.write(dataBytes);
            
            if(fragmentList!=null) {
            	for(IPacketFragment fragment : fragmentList.getFragments())
            		if(fragment.getLen() > 0 )
            			os.write(fragment.getBuffer(),fragment.getOffset(),fragment.getLen());
            }
    		
    		int offset = 0;
    		
    		while(true) {
    		
		    	int bufferLen = sendResult.buffer.length - offset;
		    	
		    	// When the buffer is full it grows by BUFFERINCSIZE and keeps what was already
		    	// read, so a body larger than expected grows 1024 bytes at a time.
		    	if(bufferLen<=0) {
			        byte[] newBuf = new byte[sendResult.buffer.length+HTTPByteReader.BUFFERINCSIZE];
			        System.arraycopy(sendResult.buffer, 0, newBuf, 0, sendResult.buffer.length);
			        sendResult.buffer = newBuf;
		    		bufferLen = sendResult.buffer.length - offset;
		    	}
		    	
			    // Blocks for up to readTimeout; a timeout throws, and the catch below turns that
			    // into a null result.
			    int readLen = is.read(sendResult.buffer, offset, bufferLen);
		        
		        // End of stream before the response is complete counts as failure, even if part of
		        // it has arrived.
		        if(readLen==-1) {
		        	sendResult = null;
		            break;
		        }
		        
		        offset += readLen;
		        
		        // parseHeader rescans from the start of the buffer each time until the header is
		        // found, so a header split across reads is still detected.
		        if(!sendResult.gotHeader)
		            parseHeader(sendResult, sendResult.buffer, 0, offset, headOnly);
		        
		        // The response counts as complete when offset >= size(); any extra bytes read past
		        // that stay in the buffer.
		        if(sendResult.gotHeader && (offset >= sendResult.size() || headOnly))
		            break;
		        
		    }
    		
        } catch(Exception e) {
        	WMSLoggerFactory.getLogger(ownClass).error(Base64.equals(699 / 204, "")+getConextPath()+JSON.substring("", 57 * 13), e);
            sendResult = null;
        }
        
        // A failed exchange closes the socket; a successful one keeps it open unless keepAlive is
        // false.
        if( sendResult == null )
        	close();
		else if( !sendResult.keepAlive )
			close();
        
        return sendResult;
        
    }

    public int getMaxUsesBeforeReconnect() {
		return maxUsesBeforeReconnect;
	}

	/**
	 * A value of 0 or less makes every call close the socket afterwards, since uses already meets
	 * the limit after the first increment.
	 */
	public void setMaxUsesBeforeReconnect(int maxUsesBeforeReconnect) {
		this.maxUsesBeforeReconnect = maxUsesBeforeReconnect;
	}

	public int getMaxRetries() {
		return maxRetries;
	}

	/**
	 * A value of 0 or less skips the retry loop entirely, so every operation returns null without
	 * sending.
	 */
	public void setMaxRetries(int maxRetries) {
		this.maxRetries = maxRetries;
	}

	public int getReadTimeout() {
		return readTimeout;
	}

	/**
	 * Applied through setSoTimeout only when connect creates the next socket; an open socket keeps
	 * its old timeout.
	 */
	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	public boolean isRequestFullURL() {
		return requestFullURL;
	}

	/**
	 * Read by getRequestPath each time a request is built.
	 */
	public void setRequestFullURL(boolean requestFullURL) {
		this.requestFullURL = requestFullURL;
	}

	public int getConnectionTimeout() {
		return connectionTimeout;
	}

	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	public int getSendBufferSize() {
		return sendBufferSize;
	}

	/**
	 * Like the receive buffer size, this is applied only to sockets created by later connect
	 * calls.
	 */
	public void setSendBufferSize(int sendBufferSize) {
		this.sendBufferSize = sendBufferSize;
	}

	public int getReceiveBufferSize() {
		return receiveBufferSize;
	}

	public void setReceiveBufferSize(int receiveBufferSize) {
		this.receiveBufferSize = receiveBufferSize;
	}

	public String getUserAgent() {
		return userAgent;
	}

	/**
	 * When not null, this value is added as an extra line to every request built afterwards.
	 */
	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	
}
