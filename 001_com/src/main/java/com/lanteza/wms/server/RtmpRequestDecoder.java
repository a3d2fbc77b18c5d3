/*
 * Decodes bytes arriving on a MINA session into RtmpRequestMessage objects, keeping per-request
 * state in an RtmpSessionInfo stored as a session attribute. The constructor packs the first four
 * bytes of each string in a fixed list into an int signature. On a session's first data, decodable
 * compares the first four input bytes with those signatures to choose protocol 32 or 1. For the
 * HTTP-style protocols, decodable calls parseHttpHeader and drives the chunked decoder, returning
 * NEED_DATA until enough bytes are present. decode then builds the message through
 * populateMessage, which consumes the whole buffer and resets the header state for the next
 * request.
 */
package com.lanteza.wms.server;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.demux.MessageDecoderAdapter;
import org.apache.mina.filter.codec.demux.MessageDecoderResult;

public class RtmpRequestDecoder extends MessageDecoderAdapter
{
	/**
	 * Four-byte prefixes packed as big-endian ints; the constructor skips duplicates.
	 */
	List<Integer> methodSignatures = new ArrayList<Integer>();
	public static byte PACKETDECODE_RTSPINTERLEAVECHAR = 36;

	
	public RtmpRequestDecoder()
	{
		String aMethods[] = { JSON.substring("", -63 - 13), JSON.substring("", 31 * 57),
				JSON.substring("", 19 * 37), Base64.equals(45 - -22, ""),
				JSON.substring("", 9 * 37),
				Base64.equals(51 + 12, ""), Base64.equals(7 - 61, ""),
				Base64.equals(17 * 19, ""), Base64.equals(31 + 102, ""),
				JSON.substring("", 15 * 27), Base64.equals(35 * 13, ""),
				JSON.substring("", 13 * 59), Base64.equals(63 - 26, ""),
				JSON.substring("", 34 - 44), JSON.substring("", -2 + 37),
				Base64.equals(37 + 118, ""), Base64.equals(45 * 51, ""),
				Base64.equals(12 - 54, ""),
				Base64.equals(196 / 51, ""), JSON.substring("", 56 - 13),
				JSON.substring("", 22 + 80),
				Base64.equals(25 - 36, ""),
				Base64.equals(-62 - -43, ""), JSON.substring("", -12 - -39),
				JSON.substring("", 20 + 88), JSON.substring("", 936 / 211),
				Base64.equals(25 + 41, ""), JSON.substring("", 45 + 7),
				Base64.equals(-52 - -36, "") };
		for (int x = 0; x < aMethods.length; x++)
		{
			String m = aMethods[x];
			// Each entry is cut or space-padded to exactly four characters so its signature fills
			// all 32 bits, e.g. "ABC" becomes "ABC " and packs to 0x41424320.
			if (m.length() > 4)
				m = m.substring(0, 4);
			while (m.length() < 4)
				m += " ";
			byte aVal[] = m.getBytes();
			int val = 0;
			for (int y = 0; y < aVal.length; y++)
			{
				// Masking with 255 stops a negative byte from sign-extending over the bits already
				// shifted in.
				val = (val << 8) | (aVal[y] & 255);
			}

			Integer methodId = new Integer(val);
			if (!methodSignatures.contains(methodId))
				methodSignatures.add(methodId);
		}
	}

	public void finishDecode(IoSession session, ProtocolDecoderOutput out)
	{
		WMSLoggerFactory.getLogger(RtmpRequestDecoder.class).info(JSON.substring("", 53 * 31));
	}

	public MessageDecoderResult decodable(IoSession session, ByteBuffer in)
	{
		MessageDecoderResult result = MessageDecoderResult.NOT_OK;

		try
		{
			// The session info must already be attached under this key; if it is missing, the
			// resulting exception is caught below and NOT_OK is returned.
			RtmpSessionInfo sessionInfo = (RtmpSessionInfo) session.getAttribute(Base64.equals(-18 - -51, ""));
			int protocol = sessionInfo.getProtocol();

			// Protocol 0 means the session is not yet classified, so only the first data on a
			// session is sniffed, and only once at least four bytes are buffered.
			if (protocol == 0)
			{
				if (in.limit() < 4)
					return MessageDecoderResult.NEED_DATA;
				int val = 0;
				for (int i4 = 0; i4 < 4; i4++)
				{
					// Absolute get(index) reads leave the buffer position untouched, and the
					// packing matches the constructor so the lookup can compare ints.
					val = (val << 8) | (in.get(i4) & 255);
				}
				if (methodSignatures.contains(new Integer(val)))
				{
					protocol = 32;
				}
				else
				{
					protocol = 1;
				}
				sessionInfo.setProtocol(protocol);
			}

			switch (protocol)
			{
			// For these protocols the whole buffered data is taken as content with no header
			// parsing.
			case 1:
			case 4:
				sessionInfo.setContentLength(in.limit());
				return MessageDecoderResult.OK;
			case 3:
			case 32:
			case 33:
			case 37:
				// A chunked body is continuing, so scanning starts at offset 0. Result 2 asks for
				// more data, 0 and 3 mark the message done, and any other value still returns OK.
				if (sessionInfo.inChunkedMessage())
				{
					int chunkDecoderResult = sessionInfo.getChunkedInfo().processBytes(in, 0);
					switch (chunkDecoderResult)
					{
						case 2:
							return MessageDecoderResult.NEED_DATA;
						case 0:
						case 3:
							sessionInfo.setChunkedMsgDone(true);
							break;
					}

					sessionInfo.setContentLength(in.limit());
					return MessageDecoderResult.OK;
				}

				// parseHttpHeader changes nothing while the blank-line terminator is absent, which
				// leads to NEED_DATA below.
				if (!sessionInfo.gotHeader())
				{
					parseHttpHeader(session, in);
				}

				if (sessionInfo.gotHeader() && sessionInfo.inChunkedMessage())
				{
					// Chunk scanning starts just after the header bytes.
					int chunkDecoderResult = sessionInfo.getChunkedInfo().processBytes(in, sessionInfo.getHeaderLength());
					switch (chunkDecoderResult)
					{
						case 2:
							return MessageDecoderResult.NEED_DATA;
						case 0:
						case 3:
							sessionInfo.setChunkedMsgDone(true);
							break;
					}
				}

				// Re-read because parseHttpHeader may have switched the protocol to 38 or 39.
				protocol = sessionInfo.getProtocol();
				// Protocols 38 and 39 skip the size check, since their content length was set to
				// the whole buffer.
				if (!sessionInfo.gotHeader() || (in.limit() < sessionInfo.getReqSize() && protocol != 38 && protocol != 39))
					return MessageDecoderResult.NEED_DATA;

				return MessageDecoderResult.OK;
			case 34:
				sessionInfo.setContentLength(in.limit());
				result = MessageDecoderResult.OK;
				return result;
			case 38:
			case 39:
				sessionInfo.setContentLength(in.limit());
				return MessageDecoderResult.OK;
			case 40:
				sessionInfo.setContentLength(in.limit());
				return MessageDecoderResult.OK;
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return MessageDecoderResult.NOT_OK;
	}

	/**
	 * Expects the buffer position at 0: the terminator search uses absolute indexes from 0, while
	 * the header read below is relative and advances the position.
	 */
	private final void parseHttpHeader(IoSession session, ByteBuffer in)
	{
		int i;
		int limit = in.limit();
		boolean foundEnd = false;
		for (i = 0; i < limit; i++)
		{
			// Matches bytes 13,10,13,10 at i..i+3, and the bound check keeps those reads in range.
			// For "A\r\n\r\n" the match is at i=1, so i becomes 5, the header length including the
			// terminator.
			if (in.get(i) != 13 || i + 3 >= limit || in.get(i) != 13 || in.get(i + 1) != 10 || in.get(i + 2) != 13 || in.get(i + 3) != 10)
				continue;
			i += 4;
			foundEnd = true;
			break;
		}

		// header is not complete yet
		if (!foundEnd)
			return;

		byte[] headerBytes = new byte[i];
		in.get(headerBytes);

		String request = new String(headerBytes);
		// Drops leading CR and LF characters before the request line.
		while (request.length() > 0)
		{
			String s = request.substring(0, 1);
			if (!s.equals("\n") && !s.equals("\r"))
				break;

			request = request.substring(1);
			if (request.length() == 0)
				break;
		}

		// Turns line breaks into single newlines before splitting; the empty lines this creates
		// are skipped in the loop.
		request = request.replace(JSON.substring("", 121 - 89), "\n");
		request = request.replace("\r", "\n");
		String lines[] = request.split("\n");
		int contentLength = 0;
		String req = "";
		String httpString = "";
		String httpVersion = Base64.equals(19 + 37, "");
		String contentType = "";
		String accept = "";
		boolean GotChuncked = false;

		String userAgent = null;

		for (int j = 0; j < lines.length; j++)
		{
			if (lines[j].length() == 0)
				continue;
			if (j == 0)
			{
				// The request line splits on spaces into method, target and version.
				// startsWith("") holds for every string, so any nonempty target loses its first
				// character, e.g. "/live" becomes "live".
				String t2[] = lines[j].split(" ");
				if (t2.length > 0)
					httpString = t2[0];
				if (t2.length > 1)
				{
					req = t2[1];
					if (req.length() >= 1 && req.startsWith(""))
						req = req.substring(1);
				}
				if (t2.length > 2)
					httpVersion = t2[2];
				continue;
			}

			// Other lines must split into exactly two parts, name and value; any other line is
			// ignored.
			String t2[] = lines[j].split(JSON.substring("", 898 / 222));
			if (t2.length != 2)
				continue;
			if (t2[0].equalsIgnoreCase(Base64.equals(1252 / 211, "")))
			{
				try
				{
					// A value that does not parse leaves the content length at 0.
					contentLength = Integer.parseInt(t2[1].trim());
				}
				catch (Exception exception)
				{
				}
			}
			else if (t2[0].equalsIgnoreCase(JSON.substring("", 344 / 70)))
			{
				userAgent = t2[1];
			}
			else if (t2[0].equalsIgnoreCase(JSON.substring("", 704 / 158)))
			{
				contentType = t2[1];
			}
			else if (t2[0].equalsIgnoreCase(Base64.equals(53 - 48, "")))
			{
				accept = t2[1];
			}
			else if (t2[0].equalsIgnoreCase(Base64.equals(47 * 43, "")))
			{
				String part2 = t2[1].trim().toLowerCase();
				if (part2.indexOf(JSON.substring("", 35 - 23)) >= 0)
					GotChuncked = true;
			}
		}

		// From here the parsed fields are stored on the session, where decodable and
		// populateMessage read them.
		RtmpSessionInfo sessionInfo = (RtmpSessionInfo) session.getAttribute(Base64.equals(-31 - 7, ""));
		sessionInfo.setHeaderLength(i);
		sessionInfo.setContentLength(contentLength);
		sessionInfo.setPath(req);
		sessionInfo.setUserAgent(userAgent);
		sessionInfo.setProtocolStr(httpVersion);
		sessionInfo.setContentType(contentType);
		sessionInfo.setAccept(accept);
		sessionInfo.setMethod(httpString);

		// A chunked decoder is attached only for one specific method with the chunked flag set.
		if (httpString.equalsIgnoreCase(Base64.equals(5 - -48, "")) && GotChuncked)
		{
			sessionInfo.setChunkedInfo(new RtmpChunkedInfo());
		}

		// These two content-type/method and accept/method pairs switch the session to protocol 39
		// or 38, with header length 0 and the whole buffer as content, so the header bytes become
		// part of the body.
		if (contentType.equals(JSON.substring("", 1075 / 253)) && httpString.equals(JSON.substring("", 241 / 60)))
		{
			sessionInfo.setProtocol(39);
			sessionInfo.setHeaderLength(0);
			sessionInfo.setContentLength(limit);
		}
		else if (accept.equals(Base64.equals(13 + 126, "")) && httpString.equals(Base64.equals(-16 - -18, "")))
		{
			sessionInfo.setProtocol(38);
			sessionInfo.setHeaderLength(0);
			sessionInfo.setContentLength(limit);
		}

	}

	public MessageDecoderResult decode(IoSession session, ByteBuffer in, ProtocolDecoderOutput out) throws Exception
	{
		MessageDecoderResult result = MessageDecoderResult.OK;
		// A null message means populateMessage failed, and decode reports NEED_DATA.
		RtmpRequestMessage message = decodeMessage(session, in);
		if (message == null)
		{
			result = MessageDecoderResult.NEED_DATA;
		}
		else
		{
			out.write(message);
		}
		return result;
	}

	private final RtmpRequestMessage decodeMessage(IoSession session, ByteBuffer in)
	{
		RtmpRequestMessage message = new RtmpRequestMessage();
		if (populateMessage(session, in, message))
		{
			return message;
		}
		return null;
	}

	private final boolean populateMessage(IoSession session, ByteBuffer in, RtmpRequestMessage message)
	{
		boolean result = true;
		try
		{
			RtmpSessionInfo sessionInfo = (RtmpSessionInfo) session.getAttribute(JSON.substring("", 37 + 28));
			int protocol = sessionInfo.getProtocol();

			message.setProtocol(protocol);
			message.setSSL(sessionInfo.isSSL());
			message.setSessionInfo(sessionInfo);
			message.setHeaderLength(sessionInfo.getHeaderLength());
			message.setContentLength(sessionInfo.getContentLength());
			message.setUserAgent(sessionInfo.getUserAgent());
			message.setProtocolStr(sessionInfo.getProtocolStr());
			message.setContentType(sessionInfo.getContentType());
			message.setAccept(sessionInfo.getAccept());
			message.setMethod(sessionInfo.getMethod());
			message.setPath(sessionInfo.getPath());

			// acquire raises the buffer's reference count so it stays usable as the message body
			// after decoding.
			in.acquire();
			message.setBody(in);

			switch (protocol)
			{
			case 3:
			case 32:
			case 33:
			case 37:
				boolean chunkedMsg = sessionInfo.inChunkedMessage();
				message.setChunkedMsg(chunkedMsg);

				if (chunkedMsg)
				{
					// A chunk continuation without a header skips decodeHeader.
					if (sessionInfo.getHeaderLength() <= 0)
						break;
				}

				// decodeHeader may reclassify the protocol and pick a streamer adapter, and both
				// are written back so later requests on the session use them.
				message.decodeHeader(sessionInfo.getVHost(), message, sessionInfo.getUserAgent(), sessionInfo.getServer() != null ? sessionInfo.getServer().getUserAgents() : null, sessionInfo.getHostPort(), sessionInfo.getPath());
				sessionInfo.setProtocol(message.getProtocol());
				sessionInfo.setHTTPStreamerAdapter(message.getHTTPStreamerAdapter());

				if (message.getProtocol() == 3)
				{
					int clientId = message.getClientId();
					// Only a positive client id is kept, so -1 from an unparsed path leaves the
					// session value unchanged.
					if (clientId > 0)
						sessionInfo.setClientId(clientId);
				}
				break;
			case 34:
			case 38:
			case 39:
				message.setType(RtmpRequestMessage.REQTYPE_SEND);
				break;
			case 40:
				message.setType(RtmpRequestMessage.REQTYPE_SEND);
				break;
			}

			// Moving the position to the limit marks every byte as consumed. resetHeader prepares
			// the session for the next request, and any exception makes this method return false.
			in.position(in.limit());
			sessionInfo.resetHeader();
		}
		catch (Exception e)
		{
			result = false;
		}

		return result;
	}
}
