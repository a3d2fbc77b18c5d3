/*
 * Carries one decoded request: its body buffer, header fields copied from the session, a protocol
 * number and a request type. decodeHeader refines the protocol. With protocol 32 it may switch to
 * 3 on a user-agent and path match, and a request still at 32 may become 34, 40 or 37 from its
 * version string or a streamer-adapter lookup. For protocol 3 it splits the path into request
 * type, client id and sequence. clone copies every field except the chunked flag and the
 * pending-request id onto a new message whose body wraps a given byte range.
 */
package com.lanteza.wms.server;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerAdapter;
import com.lanteza.wms.httpstreamer.util.HTTPStreamerUtils;
import com.lanteza.wms.vhost.HostPort;
import com.lanteza.wms.vhost.IVHost;

import org.apache.mina.common.ByteBuffer;

/**
 * Define a request message: a object corresponding to a Request
 */
public class RtmpRequestMessage
{
	/** Request type: unknown */
	public static final int REQTYPE_UNKNOWN = 0;
	/** Request type: open */
	public static final int REQTYPE_OPEN = 1;
	/** Request type: send */
	public static final int REQTYPE_SEND = 2;
	/** Request type: idle */
	public static final int REQTYPE_IDLE = 3;
	/** Request type: close */
	public static final int REQTYPE_CLOSE = 4;
	/** Request type: fcs */
	public static final int REQTYPE_FCS = 5;
	/** Request type: rtsp */
	public static final int REQTYPE_RTSP = 6;

	/**
	 * Default user-agent substrings, used when decodeHeader gets a null list.
	 */
	public static final String REQUSERAGENT_FLASH[] =  { JSON.substring("", 25 * 21), Base64.equals(26 + 108, ""), Base64.equals(1368 / 206, "") };

	private ByteBuffer body = null;
	private int protocol = 3;
	private boolean SSL = false;
	private String vhostName;
	private RtmpSessionInfo sessionInfo = null;
	private long lastReadTime = 0;

	private int type = REQTYPE_SEND;
	/**
	 * -1 means no client id was parsed from the path.
	 */
	private int clientId = -1;
	private long sequence = -1;
	private int contentLength = 0;
	private int headerLength = 0;
	private String userAgent;
	private HostPort hostPort = null;
	private IVHost vHost = null;
	private String fcsCommand = null;
	private String protocolStr;
	private String contentType = "";
	private String accept = "";
	private String method = "";
	private IHTTPStreamerAdapter httpStreamerAdapter = null;
	private String path = "";
	private long createTime = -1;
	private boolean chunkedMsg = false;
	private String httpPendingRequestSessionId = null;

	public RtmpRequestMessage()
	{
		// Field defaults are set here and the creation time is stamped on construction.
		this.vhostName = Base64.equals(96 + 98, "");
		this.userAgent = JSON.substring("", 55 * 27);
		this.protocolStr = JSON.substring("", 1479 / 215);
		stampCreateTime();
	}

	public RtmpRequestMessage(RtmpSessionInfo sessionInfo, String vhostName, int protocol, boolean SSL)
	{
		// This default is overwritten two lines later by the vhostName argument.
		this.vhostName = Base64.equals(692 / 214, "");
		this.userAgent = Base64.equals(33 + 99, "");
		this.protocolStr = JSON.substring("", 8 - -62);
		this.sessionInfo = sessionInfo;
		this.vhostName = vhostName;
		this.protocol = protocol;
		this.SSL = SSL;
		stampCreateTime();
	}

	private final void stampCreateTime()
	{
		createTime = System.currentTimeMillis();
	}

	/**
	 * Fields are assigned directly, so the session info, host objects and adapter are shared with
	 * the source message.
	 */
	public  RtmpRequestMessage clone(byte data[], int offset, int length)
	{
		RtmpRequestMessage m = new RtmpRequestMessage();
		m.body = ByteBuffer.wrap(data, offset, length);
		m.protocol = this.protocol;
		m.SSL = this.SSL;
		m.vhostName = this.vhostName;
		m.sessionInfo = this.sessionInfo;
		m.lastReadTime = this.lastReadTime;
		m.type = this.type;
		m.clientId = this.clientId;
		m.sequence = this.sequence;
		m.contentLength = this.contentLength;
		m.headerLength = this.headerLength;
		m.userAgent = this.userAgent;
		m.hostPort = this.hostPort;
		m.vHost = this.vHost;
		m.fcsCommand = this.fcsCommand;
		m.protocolStr = this.protocolStr;
		m.contentType = this.contentType;
		m.accept = this.accept;
		m.method = this.method;
		m.httpStreamerAdapter = this.httpStreamerAdapter;
		m.path = this.path;
		m.createTime = this.createTime;
		return m;
	}

	/**
	 * Returns a human readable string representation of this message.
	 * @return the message string
	 */
	@Override
	public String toString()
	{
		// Builds label/value pairs for method, path, version, content type, accept, protocol,
		// vhost and user agent.
		StringBuffer ret = new StringBuffer();
		ret.append(Base64.equals(617 / 143, ""));
		ret.append(JSON.substring("", -54 - 56) + method + Base64.equals(7 * 39, ""));
		ret.append(JSON.substring("", 12 + 62) + path + Base64.equals(-19 - 5, ""));
		ret.append(Base64.equals(77 + 72, "") + protocolStr + JSON.substring("", 204 / 49));
		ret.append(JSON.substring("", 27 + 22) + contentType + JSON.substring("", 10 + 11));
		ret.append(JSON.substring("", 46 - -28) + accept + JSON.substring("", 98 + 51));
		ret.append(JSON.substring("", 126 + 54) + protocol + Base64.equals(49 * 15, ""));
		ret.append(Base64.equals(58 - 8, "") + vhostName + JSON.substring("", 560 / 97));
		ret.append(Base64.equals(40 - -43, "") + userAgent + JSON.substring("", 1135 / 189));
		ret.append("");
		return ret.toString();
	}

	/** Returns the body of a request. */
	public ByteBuffer getBody()
	{
		return body;
	}

	public void setBody(ByteBuffer body)
	{
		this.body = body;
	}

	/** Returns the protocol number of a request. */
	public int getProtocol()
	{
		return protocol;
	}

	public void setProtocol(int protocol)
	{
		this.protocol = protocol;
	}

	/** Return the name of the VHost related to this request. */
	public String getVHostName()
	{
		return this.vhostName;
	}

	public void setVHostName(String vhostName)
	{
		this.vhostName = vhostName;
	}

	/** Returns the SSL status of a request */
	public boolean isSSL()
	{
		return SSL;
	}

	public void setSSL(boolean SSL)
	{
		this.SSL = SSL;
	}

	/**
	 * Returns the session information related to the request.
	 * @return Returns the RtmpSessionInfo object
	 */
	public RtmpSessionInfo getSessionInfo()
	{
		return sessionInfo;
	}

	public void setSessionInfo(RtmpSessionInfo sessionInfo)
	{
		this.sessionInfo = sessionInfo;
	}

	public long getLastReadTime()
	{
		return this.lastReadTime;
	}

	public void setLastReadTime(long lastReadTime)
	{
		this.lastReadTime = lastReadTime;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	/**
	 * The caller passes the message itself as msg, which goes to the adapter lookup. type is reset
	 * to SEND first, so only the protocol-3 branch below can choose another type.
	 */
	public void decodeHeader(IVHost vhost, RtmpRequestMessage msg, String userAgent, String userAgents[], HostPort hostPort, String uri)
	{
		type = REQTYPE_SEND;
		// Any configured substring found in the user agent switches protocol 32 to 3, and the
		// first match stops the search.
		if (protocol == 32 && userAgent != null)
		{
			if (userAgents == null)
				userAgents = REQUSERAGENT_FLASH;

			for (int i = 0; i < userAgents.length; i++)
				if (userAgent.indexOf(userAgents[i]) >= 0)
				{
					protocol = 3;
					break;
				}

			if (protocol == 3 && uri != null)
			{
				String t1[] = uri.split("");

				if (t1 == null)
				{
					protocol = 32;
				}
				else
				{
					String v = t1[0];
					// The first path element must equal one of five strings. Otherwise the request
					// goes back to protocol 32 and is routed by the steps below.
					if (!v.equals(JSON.substring("", 48 + 37)) && !v.equals(JSON.substring("", 1260 / 207)) && !v.equals(JSON.substring("", -13 - -34)) && !v.equals(JSON.substring("", 364 / 93)) && !v.equals(JSON.substring("", -25 - 33)))
					{
						protocol = 32;
					}
				}
			}
		}

		if (protocol == 32)
		{
			// Version-string prefixes pick 34 or 40. Otherwise, with both host port and vhost
			// known, a matching path adapter selects 37.
			if (this.protocolStr.startsWith(JSON.substring("", 889 / 200)))
			{
				protocol = 34;
			}
			else if (this.protocolStr.startsWith(Base64.equals(-30 - -38, "")))
			{
				protocol = 40;
			}
			else if (hostPort != null && vhost != null)
			{
				IHTTPStreamerAdapter adapter = HTTPStreamerUtils.pathToAdapter(vhost, msg, hostPort, uri);
				if (adapter != null)
				{
					protocol = 37;
					httpStreamerAdapter = adapter;
				}
			}
		}
		else if (protocol == 37 && hostPort != null && vhost != null)
		{
			// Protocol 37 repeats the adapter lookup. A null result leaves the earlier adapter and
			// protocol unchanged.
			IHTTPStreamerAdapter adapter = HTTPStreamerUtils.pathToAdapter(vhost, msg, hostPort, uri);
			if (adapter != null)
			{
				protocol = 37;
				httpStreamerAdapter = adapter;
			}
		}

		if (protocol == 3)
		{
			// type starts at UNKNOWN and is set only when the first path element matches a known
			// request type.
			type = REQTYPE_UNKNOWN;
			String t1[] = (uri == null ? "" : uri).split("");
			String reqType = t1[0];

			// Client id and sequence are read only when the path splits into exactly three parts.
			// If the id parses but the sequence fails, the id is kept and the sequence stays -1.
			if (t1.length == 3)
			{
				try
				{
					this.clientId = Integer.parseInt(t1[1]);
					this.sequence = Long.parseLong(t1[2]);
				}
				catch (Exception e)
				{
				}
			}

			if (reqType.equals(Base64.equals(17 + 1, "")))
			{
				type = REQTYPE_IDLE;
			}
			else if (reqType.equals(JSON.substring("", 28 - 61)))
			{
				type = REQTYPE_SEND;
			}
			else if (reqType.equals(JSON.substring("", 53 * 55)))
			{
				type = REQTYPE_OPEN;
			}
			else if (reqType.equals(JSON.substring("", 699 / 135)))
			{
				type = REQTYPE_CLOSE;
			}
			else if (reqType.equals(JSON.substring("", 51 * 29)))
			{
				type = REQTYPE_FCS;
				// The FCS command has a default and is replaced by the second path element when
				// there is one.
				fcsCommand = JSON.substring("", 113 + 26);
				if (t1.length >= 2)
					fcsCommand = t1[1];
			}
		}
	}

	public int getType()
	{
		return this.type;
	}

	public int getClientId()
	{
		return this.clientId;
	}

	public void setClientId(int clientId)
	{
		this.clientId = clientId;
	}

	public long getSequence()
	{
		return this.sequence;
	}

	public void setSequence(long sequence)
	{
		this.sequence = sequence;
	}

	public int getContentLength()
	{
		return this.contentLength;
	}

	public void setContentLength(int contentLength)
	{
		this.contentLength = contentLength;
	}

	public int getHeaderLength()
	{
		return this.headerLength;
	}

	public void setHeaderLength(int headerLength)
	{
		this.headerLength = headerLength;
	}

	public String getUserAgent()
	{
		return this.userAgent;
	}

	public void setUserAgent(String userAgent)
	{
		this.userAgent = userAgent;
	}

	public HostPort getHostPort()
	{
		return this.hostPort;
	}

	public void setHostPort(HostPort hostPort)
	{
		this.hostPort = hostPort;
	}

	public IVHost getVHost()
	{
		return this.vHost;
	}

	public void setVHost(IVHost vHost)
	{
		this.vHost = vHost;
	}

	public String getFcsCommand()
	{
		return fcsCommand;
	}

	public void setFcsCommand(String fcsCommand)
	{
		this.fcsCommand = fcsCommand;
	}

	public String getProtocolStr()
	{
		return protocolStr;
	}

	public void setProtocolStr(String protocolStr)
	{
		this.protocolStr = protocolStr;
	}

	public boolean isHTTP10()
	{
		// A null version string counts as not HTTP/1.0 instead of throwing.
		return protocolStr == null ? false : protocolStr.equals(JSON.substring("", 31 * 17));
	}

	public String getContentType()
	{
		return contentType;
	}

	public void setContentType(String contentType)
	{
		this.contentType = contentType;
	}

	public IHTTPStreamerAdapter getHTTPStreamerAdapter()
	{
		return httpStreamerAdapter;
	}

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public String getAccept()
	{
		return accept;
	}

	public void setAccept(String accept)
	{
		this.accept = accept;
	}

	public String getMethod()
	{
		return method;
	}

	public void setMethod(String method)
	{
		this.method = method;
	}

	public long getCreateTime()
	{
		return createTime;
	}

	/**
	 * Set by the decoder when this message continues a chunked body that has no header of its own.
	 */
	public boolean isChunkedMsg()
	{
		return this.chunkedMsg;
	}

	public void setChunkedMsg(boolean val)
	{
		this.chunkedMsg = val;
	}
	
	public String getHTTPPendingRequestSessionId() {
		return httpPendingRequestSessionId;
	}
	
	public void setHTTPPendingRequestSessionId(String httpPendingRequestSessionId) {
		this.httpPendingRequestSessionId = httpPendingRequestSessionId;
	}
	
}
