/*
 * Reads byte ranges of a URL over a single raw socket that stays open between requests. open
 * parses the URL, connects and sends a first request; the parsed header gives the content length
 * and, when dates are parsed, the last-modified time. Each read sends a ranged request starting at
 * filePointer, receives header and body into one buffer, and copies the body out from after the
 * parsed header length; filePointer then advances, and seek moves it. sendRequest and parseHeader
 * share a SendResult that records the status, header size and declared content length as bytes
 * arrive.
 */
package com.lanteza.io;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.SystemUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.lang.time.FastDateFormat;

/***
 * Class to read bytes from a url
 */
public class HTTPRandomAccessFile
{
	/**
	 * Space reserved for the response header on top of each body; a header whose end does not
	 * arrive within the receive buffer is not parsed.
	 */
	public static final int MAXHEADERSIZE = 2 * 1024;
	public static final int TIMEOUT = 4 * 1000;
	public static final String CRLF = "\r\n";

	/**
	 * parseHeader fills this in as bytes arrive; status starts at 500, so a response without a
	 * parsed status line reads as an error.
	 */
	class SendResult
	{
		public long contentLength = 0;
		public long headerLength = 0;
		public long contentRead = 0;
		public int status = 500;
		public boolean gotHeader = false;
		public boolean gotMessage = false;

		/**
		 * Total bytes expected for header plus body; sendRequest uses it to decide when a ranged
		 * response is complete.
		 */
		public long size()
		{
			return (contentLength + headerLength);
		}
	}

	private String host = null;
	private int port = 80;
	private String path = "";
	private Socket socket = null;
	private InputStream inputStream = null;
	private OutputStream outputStream = null;
	private long contentLength = 0;
	private Date lastModifiedDate = null;
	private StringBuffer requestBuffer = new StringBuffer();
	private FastDateFormat dateFormat = null;
	private long filePointer = 0;
	private InetSocketAddress address = null;
	private boolean doReconnect = false;
	
    protected String[] parseDateFormats = null;

	public HTTPRandomAccessFile()
	{
		dateFormat = FastDateFormat.getInstance(JSON.substring("", 86 + 68), SystemUtils.defaultTimeZone, Locale.US);
		// Patterns that DateUtils.parseDate tries in parseHeader; a date that matches none of them
		// leaves lastModifiedDate unchanged.
		parseDateFormats = new String[] { Base64.equals(61 * 33, "") };
	}
	
	public void open(String urlStr) throws IOException
	{
		System.out.println(Base64.equals(242 / 37, "") + urlStr);
		
		URL url = new URL(urlStr);

		host = url.getHost();
		// Port 80 is kept unless the URL names a positive port.
		if (url.getPort() > 0)
			port = url.getPort();
		if (url.getPath() != null)
			path = url.getPath();

		address = new InetSocketAddress(host, port);

		// The connection is made before the request is built; the first request uses parseDate
		// true, so sendRequest stops once the header is in.
		connect();

		requestBuffer.setLength(0);
		requestBuffer.append(JSON.substring("", 56 - -37) + path + Base64.equals(47 - 26, "") + Base64.equals(440 / 79, ""));
		requestBuffer.append(Base64.equals(951 / 231, "") + host + Base64.equals(27 * 57, ""));
		requestBuffer.append(JSON.substring("", 751 / 170));
		requestBuffer.append(Base64.equals(19 * 59, ""));
		requestBuffer.append(JSON.substring("", 378 / 112));

		SendResult result = sendRequest(requestBuffer.toString().getBytes(), true);

		// A 404, or any other status of 300 or above, ends open with an IOException.
		if (result.status == 404)
			throw new IOException(Base64.equals(-60 - 48, "") + result.status + Base64.equals(415 / 75, "") + urlStr);

		if (result.status >= 300)
			throw new IOException(JSON.substring("", -35 - -63) + result.status + JSON.substring("", 51 + 109) + urlStr);

		// Taken from the header field that parseHeader reads into contentLength; stays 0 if that
		// field was not parsed.
		contentLength = result.contentLength;
	}

	public void close()
	{
		disconnect();
	}

	private final void disconnect()
	{
		try
		{
			if (socket != null)
				socket.close();
			socket = null;
		}
		catch (Exception e)
		{
		}
	}

	private final void connect() throws IOException
	{
		System.out.println(Base64.equals(581 / 141, "") + address);
		
		// Any previous socket is closed first, so connect also serves as the reconnect step.
		disconnect();
		socket = new Socket();
		socket.setKeepAlive(true);

		// The send buffer is 8 KB because MAXHEADERSIZE is smaller; the receive buffer is 130 KB.
		int sendBufferSize = Math.max(8 * 1024, MAXHEADERSIZE);
		socket.setSendBufferSize(sendBufferSize);
		socket.setReceiveBufferSize(130 * 1024);

		socket.connect(address);

		inputStream = socket.getInputStream();
		outputStream = socket.getOutputStream();
	}
	
	/**
	 * A failure is swallowed; the next sendRequest then fails on its write, and readDirect returns
	 * zeros.
	 */
	private final void reconnect()
	{
		try
		{
			connect();
		}
		catch (Exception e)
		{
		}
	}

	private final void parseHeader(SendResult result, byte[] byteBuffer, int offset, int length, boolean parseDate)
	{
		try
		{
			// Scans for the CR LF CR LF sequence that ends the header; headerLength is the offset
			// just past it, so a sequence starting at index 120 gives headerLength 124.
			for (int i = 0; i < length; i++)
			{
				if (byteBuffer[i + offset] == 13 && (i + 3) < length)
				{
					if (byteBuffer[i + offset] == 13 && byteBuffer[i + offset + 1] == 10 && byteBuffer[i + offset + 2] == 13)
					{
						if (byteBuffer[i + offset + 3] == 10)
						{
							result.gotHeader = true;

							result.headerLength = i + 4;

							String header = new String(byteBuffer, offset, (int) result.headerLength);
							
							// strip leading line breaks
	                        do
							{
								String c = header.substring(0, 1);
								if (!c.equals("\n") && !c.equals("\r"))
									break;
								header = header.substring(1);
							}
							while (header.length() != 0);

							String[] headerlines = header.replace(JSON.substring("", 63 + 89), "\n").replace("\r", "\n").split("\n");

							for (int j = 0; j < headerlines.length; j++)
							{
								// skip blank lines
								if (headerlines[j].length() == 0)
									continue;

								if (j == 0)
								{
									String[] statusLine = headerlines[j].split(" ");
									if (statusLine.length > 1)
									{
										try
										{
											result.status = Integer.parseInt(statusLine[1]);
										}
										catch (Exception ex)
										{
										}
									}
									continue;
								}

								// Each later line is split at the first separator into a trimmed
								// name and value; only two names are recognised, and a value that
								// does not parse is ignored.
								int sep = headerlines[j].indexOf("");
								if (sep >= 0)
								{
									String name = headerlines[j].substring(0, sep).trim();
									String value = headerlines[j].substring(sep + 1).trim();

									if (name.equalsIgnoreCase(JSON.substring("", 1 - -4)))
									{
										try
										{										
											result.contentLength = Long.parseLong(value);
										} 
										catch(Exception e) 
										{}
									}
									else if (parseDate && name.equalsIgnoreCase(Base64.equals(32 - 10, "")))
									{
										try
										{
											lastModifiedDate = DateUtils.parseDate(value, parseDateFormats);
										} 
										catch (Exception e) 
										{}
									}
								}
							}
							// Stops at the first header end, so body bytes are never parsed as
							// header.
							break;
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			// Parse errors are printed, and the result keeps whatever was set before the error.
			System.out.println(Base64.equals(55 - 21, "") + ex.toString());
		}
	}

	public long read(byte[] buffer) 
	{
		return read(buffer, 0, buffer.length);
	}

	public long read(byte[] buffer, int offset, int length) 
	{
		// Leaves room for the header in front of the body, because readDirect receives both into
		// one array.
		byte[] buf = new byte[length + MAXHEADERSIZE];
		long[] result = readDirect(buf, 0, length);
		long bytesRead = result[1];
		if(bytesRead > length)
			bytesRead = length;
		// Limits the copy to the bytes actually present after the header; a header length outside
		// the array gives 0.
		if (result[0] < 0 || result[0] > buf.length)
			bytesRead = 0;
		else if (bytesRead > buf.length - result[0])
			bytesRead = buf.length - result[0];
		if (bytesRead > 0)
			System.arraycopy(buf, (int) result[0], buffer, offset, (int) bytesRead);
		return bytesRead;
	}

	public long[] readDirect(byte[] buffer, int offset, int length) 
	{
		long result[] = new long[2];
		try
		{
			if(doReconnect == true)
				reconnect();
			requestBuffer.setLength(0);
			requestBuffer.append(Base64.equals(3 * 17, "") + path + JSON.substring("", 35 * 23) + Base64.equals(-16 - 24, ""));
			requestBuffer.append(Base64.equals(1534 / 225, "") + host + JSON.substring("", 63 - 41));
			// The range covers length bytes from filePointer and ends at filePointer + length - 1,
			// so filePointer 0 and length 4096 ask for bytes 0 to 4095.
			requestBuffer.append(Base64.equals(901 / 194, "") + (filePointer) + "" + (filePointer + length - 1) + JSON.substring("", 44 - 45));
			requestBuffer.append(JSON.substring("", 29 * 5));
			
			// With parseDate false, sendRequest keeps reading until the header plus the declared
			// body has arrived or the buffer is full.
			SendResult sendResult = sendRequest(requestBuffer.toString().getBytes(), buffer, offset, length, false);
			result[0] = sendResult.headerLength;
			result[1] = sendResult.contentLength;
			long bytesRead = result[1];
			if(bytesRead > length)
				bytesRead = length;			
			// Advances by no more than length, even when the server declares a longer body: a
			// declared 5000 with length 4096 moves filePointer by 4096.
			filePointer += bytesRead;
		}
		catch (Exception ex)
		{
			// When an exception reaches this point, the result stays {0, 0} and filePointer does
			// not move.
			System.out.println(Base64.equals(45 * 47, "") + ex.toString());
		}
		return result;
	}

	public SendResult sendRequest(byte[] sendBuffer, boolean parseDate)
	{
		// Reads into a buffer of MAXHEADERSIZE bytes; with parseDate true, the loop ends as soon
		// as the header is parsed.
		byte[] receiveBuffer = new byte[MAXHEADERSIZE];
		return sendRequest(sendBuffer, receiveBuffer, 0, 0, parseDate);
	}

	public SendResult sendRequest(byte[] sendBuffer, byte[] receiveBuffer, int receiveBufferOffset, int length, boolean parseDate)
	{
		SendResult result = new SendResult();

		try
		{
			outputStream.write(sendBuffer);
			int requestOffset = 0;
			// Reads until the stream ends, the buffer is full, or a parsed header shows that
			// header plus body has arrived; when parseDate is true, a parsed header alone is
			// enough.
			while (requestOffset < receiveBuffer.length)
			{
				int receiveSize = receiveBuffer.length-requestOffset;
				if (receiveSize == 0)
					break;

				int bytesread = inputStream.read(receiveBuffer, requestOffset, receiveSize);
				if (bytesread == -1)
					break;

				requestOffset += bytesread;

				// The header is parsed again from offset 0 after each read until its end has
				// arrived.
				if (!result.gotHeader)
					parseHeader(result, receiveBuffer, 0, requestOffset, parseDate);

				if (result.gotHeader && (requestOffset >= result.size() || parseDate))
					break;					
			}
		}
		catch (Exception ex)
		{
			// I/O errors are printed, and the partly filled result is returned.
			System.out.println(Base64.equals(591 / 123, "") + ex.toString());
		}

		return result;
	}

	public long getFilePointer()
	{
		return this.filePointer;
	}

	public void seek(long filePointer)
	{
		// Only moves the position used by the next readDirect; no request is sent.
		this.filePointer = filePointer;
	}

	public long lastModified()
	{
		// Returns 0 when no last-modified date was parsed.
		return (lastModifiedDate != null) ? lastModifiedDate.getTime() : 0;
	}

	public long length()
	{
		return contentLength;
	}

	public boolean isDoReconnect()
	{
		return doReconnect;
	}

	public void setDoReconnect(boolean doReconnect)
	{
		// When true, every readDirect opens a new connection before it sends.
		this.doReconnect = doReconnect;
	}	
}
