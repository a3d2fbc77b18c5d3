/*
 * Frames messages in a binary wire format and keeps traffic counters for each direction of one
 * session. Each header begins with a flags byte whose bits choose the width of the channel id,
 * size, timecode and source fields. parseHeader and serializeHeader read and write that same
 * layout, and getHeaderSize predicts its length. Outgoing payloads go through wrapWrite or
 * writeData, with sendStart and sendStop around each message adding a one-time start message and
 * status messages on a schedule. Incoming start and status messages update the fields that
 * describe the other side, and handleMessage counts received data.
 */
package com.lanteza.wms.protocol.wowz;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.io.IOException;
import java.io.OutputStream;

public class WOWZSession {
	public int version = 0;
	public int type = 0;

	public long startTime = -1;

	/**
	 * Intervals announced in the peer's start message; they stay -1 until one is parsed.
	 */
	public int otherSideSendMsgInterval = -1;
	public int otherSideSendTimeInterval = -1;
	public int otherSideRecvMsgInterval = -1;
	public int otherSideRecvTimeInterval = -1;

	public int sendMsgInterval = 250;		//send sender status after this many messages
	public int sendTimeInterval = 2500;		//send sender status after this many milliseconds
	/**
	 * A negative last-sent time means no sender status has been scheduled yet; the first sendStop
	 * only records the clock.
	 */
	public long sendLastSentTime = -1;
	public long sendLastSentCount = 0;
	/**
	 * Sender statistics reported by the peer in a direction 1 info message, each -1 until one
	 * arrives.
	 */
	public long sendLastProtocolIndex = -1;
	public long sendLastProtocolTime = -1;
	public long sendLastProtocolCount = -1;
	public long sendLastProtocolBytes = -1;
	/**
	 * Count and byte totals cover only non-protocol messages; the index grows by one for each
	 * sender status sent.
	 */
	public long sendTotalIndex = 0;
	public long sendTotalCount = 0;
	public long sendTotalBytes = 0;

	public int recvMsgInterval = 250;		//send receiver status after this many messages
	public int recvTimeInterval = 2500;		//send receiver status after this many milliseconds
	public long recvLastSentTime = -1;
	public long recvLastSentCount = 0;
	/**
	 * Receiver statistics reported by the peer in a direction 2 info message, each -1 until one
	 * arrives.
	 */
	public long recvLastProtocolIndex = -1;
	public long recvLastProtocolTime = -1;
	public long recvLastProtocolCount = -1;
	public long recvLastProtocolBytes = -1;	
	public long recvTotalIndex = 0;
	public long recvTotalCount = 0;
	public long recvTotalBytes = 0;
	
	/**
	 * Cleared by the first sendStart, before the write is tried, so the start message goes out at
	 * most once per session even if writing it fails.
	 */
	public boolean sendStartMessage = true;

	public WOWZSession(int version, int type) {
		this.type = type;
		this.version = version;
		
		this.startTime = System.currentTimeMillis();
	}

	/**
	 * Returns null when the buffer holds fewer bytes than the header its flags byte announces.
	 * Only the header is checked, so the payload length in size is not compared with the buffer.
	 */
	public WOWZHeader parseHeader(byte[] buf, int off, int size) {
		WOWZHeader ret = null;
		int readoff = 0;
		
		if((readoff + 1) <= size) {
			int flags = (int)buf[off + readoff];

			// Example: flags 0x0B set bits 0 and 1 and timecode mode 2, so 7 + 2 + 1 + 3 = 13
			// bytes must be available.
			if((readoff + getHeaderSize(flags)) <= size) {
				ret = new WOWZHeader();

				ret.flags = (byte)flags;
				
				readoff++;
				ret.type = (int)buf[off + readoff];
				readoff++;

				//cid
				if (((flags >> 0) & 0x01) == 1) {
					ret.cid = BufferUtils.byteArrayToInt(buf, off + readoff, 3);
					readoff += 3;
				} else {
					ret.cid = ((int)buf[off + readoff]) & 0xFF;
					readoff++;
				}

				//size
				if (((flags >> 1) & 0x01) == 1) {
					ret.size = BufferUtils.byteArrayToInt(buf, off + readoff, 3);
					readoff += 3;
				} else {
					ret.size = BufferUtils.byteArrayToInt(buf, off + readoff, 2);
					readoff += 2;
				}
				
				//timecode and abs flag
				switch ((flags >> 2) & 0x03) {
					case 0:
						ret.isTimecodeAbs = false;
						ret.timecode = ((int)buf[off + readoff]) & 0xFF;
						readoff++;
						break;
					case 1:
						ret.isTimecodeAbs = false;
						ret.timecode = BufferUtils.byteArrayToLong(buf, off + readoff, 3);
						readoff += 3;

						break;
					case 2:
						ret.isTimecodeAbs = true;
						ret.timecode = BufferUtils.byteArrayToLong(buf, off + readoff, 4);
						readoff += 4;
						break;
					case 3:
						ret.isTimecodeAbs = true;
						ret.timecode = BufferUtils.byteArrayToLong(buf, off + readoff, 8);
						readoff += 8;
						break;
				}


				//src
				if (((flags >> 4) & 0x01) == 1) {
					ret.src = BufferUtils.byteArrayToInt(buf, off + readoff, 4);					
					readoff += 4;
				} else {
					ret.src = ((int)buf[off + readoff]) & 0xFF;
					readoff++;
				}

				// Bit 5 marks protocol messages, which writeData leaves out of the send totals.
				if (((flags >> 5) & 0x01) == 1) {
					ret.isProtocol = true;
				}
				
			}
		}
		
		return ret;
	}

	/**
	 * The base 7 bytes are flags, type, a one-byte cid, a two-byte size, a one-byte timecode and a
	 * one-byte source. Each set flag adds the extra width of the wider field, and these sums must
	 * stay in step with parseHeader and serializeHeader.
	 */
	public int getHeaderSize(int flags) {
		int ret = 7;

		if (((flags >> 0) & 0x01) == 1)
			ret += 2;
		if (((flags >> 1) & 0x01) == 1)
			ret += 1;
		switch ((flags >> 2) & 0x03) {
			case 1:
				ret += 2;
				break;
			case 2:
				ret += 3;
				break;
			case 3:
				ret += 7;
				break;
		}

		if (((flags >> 4) & 0x01) == 1)
			ret += 3;

		return ret;
	}

	public int writeData(OutputStream out, WOWZHeader hdr, byte[] buf, int off, int size) throws IOException {
		int ret = 0;
		// 20 bytes is the largest header: 2 + 3 + 3 + 8 + 4 when every wide form is chosen.
		byte ba[] = new byte[20];
		
		// Protocol messages are not counted, so status messages report only data traffic.
		if(!hdr.isProtocol) {
			sendTotalCount++;
			sendTotalBytes += hdr.size;
		}
		
		int headerSize = serializeHeader(hdr, ba, 0);
		
		out.write(ba, 0, headerSize);
		out.write(buf, off, size);
		
		ret = headerSize + size;
		
		return ret;
	}
	
	/**
	 * Writes only the header but still counts hdr.size as sent, so the caller is expected to write
	 * that many payload bytes afterwards.
	 */
	public int writeHeader(OutputStream out, WOWZHeader hdr) throws IOException {
		int ret = 0;
		byte ba[] = new byte[20];
		
		if(!hdr.isProtocol) {
			sendTotalCount++;
			sendTotalBytes += hdr.size;
		}
		
		int headerSize = serializeHeader(hdr, ba, 0);
		
		out.write(ba, 0, headerSize);
		ret = headerSize;
		
		return ret;
	}

	/**
	 * Reads fixed 12-byte record headers from buf (one byte whose low 6 bits are the cid, a 3-byte
	 * timecode, a 3-byte size, one type byte and a 4-byte source) and rewrites each record with
	 * its payload in this session's format. Returns bytes written to out, not bytes consumed, and
	 * an incomplete trailing record is dropped without notice. Example: with size 30 and a first
	 * payload of 10, one message is written, then 22 + 12 > 30 ends the loop.
	 */
	public int wrapWrite(OutputStream out, byte[] buf, int off, int size) throws IOException {
		int ret = 0;
		int buflen = 0;
		while(true) {
			if((buflen+12) > size)
				break;
			
			WOWZHeader hdr = new WOWZHeader();
			hdr.cid = (int)buf[off+buflen]&0x3F;
			buflen++;
			hdr.timecode = BufferUtils.byteArrayToLong(buf, off + buflen, 3);
			hdr.isTimecodeAbs = true;
			buflen+=3;
			hdr.size = BufferUtils.byteArrayToInt(buf, off + buflen, 3);
			buflen+=3;
			hdr.type = ((int)buf[off+buflen])&0xFF;
			buflen++;
			hdr.src = BufferUtils.byteArrayToInt(buf, off + buflen, 4);
			buflen+=4;
			
			// Stops before writing anything for a record whose payload would run past the end of
			// the input.
			if((buflen+hdr.size) > size)
				break;
			
			// Flags are set here before writing because serializeHeader picks each field's width
			// from hdr.flags.
			hdr.updateFlags();
			
			// Each message is bracketed by sendStart and sendStop, so start and status messages
			// fall between data messages and never inside one.
			ret += sendStart(out);
			ret += writeData(out, hdr, buf, off + buflen, hdr.size);
			ret += sendStop(out);
			buflen+=hdr.size;

			if(buflen >= size)
				break;
		}
		
		return ret;
	}
	
	/**
	 * Mirror of parseHeader: the same flag bits select the same widths. Returns the number of
	 * bytes written at off.
	 */
	private final int serializeHeader(WOWZHeader hdr, byte[] buf, int off) {
		int ret = 0;
		
		buf[off+ret] = (byte) (hdr.flags & 0xFF);
		ret++;

		buf[off+ret] = (byte) (hdr.type & 0xFF);
		ret++;

		if (((hdr.flags >> 0) & 0x01) == 1) {
			BufferUtils.intToByteArray(hdr.cid, buf, off + ret, 3);
			ret += 3;
		} else {
			buf[off+ret] = (byte) (hdr.cid & 0xFF);
			ret++;
		}

		if (((hdr.flags >> 1) & 0x01) == 1) {
			BufferUtils.intToByteArray(hdr.size, buf, off + ret, 3);
			ret += 3;
		} else {
			BufferUtils.intToByteArray(hdr.size, buf, off + ret, 2);
			ret += 2;
		}

		switch ((hdr.flags >> 2) & 0x03) {
			case 0:
				buf[off+ret] = (byte) (hdr.timecode & 0xFF);
				ret++;
				break;
			case 1:
				BufferUtils.longToByteArray(hdr.timecode, buf, off + ret, 3);
				ret += 3;
				break;
			case 2:
				BufferUtils.longToByteArray(hdr.timecode, buf, off + ret, 4);
				ret += 4;
				break;
			case 3:
				BufferUtils.longToByteArray(hdr.timecode, buf, off + ret, 8);
				ret += 8;
				break;
		}

		if (((hdr.flags >> 4) & 0x01) == 1) {
			BufferUtils.intToByteArray(hdr.src, buf, off + ret, 4);
			ret += 4;
		} else {
			buf[off+ret] = (byte) (hdr.src & 0xFF);
			ret++;
		}

		return ret;
	}
	
	//message handlers
	public WOWZProtocolMsgResponse parseProtocolMsg(byte[] msg, int msgOffset, int msgSize) {
		// The returned response is never filled in here; the method acts only by updating session
		// fields. Id 1 records the peer's intervals, id 2 stores the peer's statistics by
		// direction, and other ids or unparsable input are ignored.
		WOWZProtocolMsgResponse ret = new WOWZProtocolMsgResponse();
		
		WOWZProtocolMsgBase msgBase = WOWZProtocolMsgBase.parse(msg, msgOffset, msgSize);
		
		if(msgBase != null) {
			switch(msgBase.msgId) {
				case 1:
					WOWZProtocolMsgStart msgStart = WOWZProtocolMsgStart.parse(msg, msgOffset, msgSize);
					if(msgStart != null) {
						otherSideSendMsgInterval = msgStart.sendMsgInterval;
						otherSideSendTimeInterval = msgStart.sendTimeInterval;
						otherSideRecvMsgInterval = msgStart.recvMsgInterval;
						otherSideRecvTimeInterval = msgStart.recvTimeInterval;
					}
					break;
				case 2:
					WOWZProtocolMsgInfo msgInfo = WOWZProtocolMsgInfo.parse(msg, msgOffset, msgSize);
					if(msgInfo != null) {
						if(msgInfo.direction == 1) {
							sendLastProtocolIndex = msgInfo.index;
							sendLastProtocolTime = msgInfo.time;
							sendLastProtocolCount = msgInfo.count;
							sendLastProtocolBytes = msgInfo.bytes;
						}
						else if(msgInfo.direction == 2) {
							recvLastProtocolIndex = msgInfo.index;
							recvLastProtocolTime = msgInfo.time;
							recvLastProtocolCount = msgInfo.count;
							recvLastProtocolBytes = msgInfo.bytes;
						}
					}
					break;

			}
		}
		
		return ret;
	}

	/**
	 * Counts the header's size rather than msgSize, so the receive totals follow what the sender
	 * announced.
	 */
	public WOWZProtocolMsgResponse handleMessage(WOWZHeader hdr, byte[] msg, int msgOffset, int msgSize) {
		WOWZProtocolMsgResponse ret = new WOWZProtocolMsgResponse();

		//increment receiver info
		recvTotalCount++;
		recvTotalBytes += hdr.size;

		return ret;
	}
	
	public WOWZProtocolMsgResponse handleProtocolMessage(WOWZHeader hdr, byte[] msg, int msgOffset, int msgSize) {
		return (parseProtocolMsg(msg, msgOffset, msgSize));
	}

	/**
	 * Called before each wrapped data message. It writes the 22-byte start message on the first
	 * call, then a receiver status (direction 2) once recvTimeInterval milliseconds or
	 * recvMsgInterval received messages have passed since the last one. With the defaults that is
	 * 2.5 seconds or 250 messages. Errors are logged, not thrown, and the result is the number of
	 * bytes written.
	 */
	public int sendStart(OutputStream out) {
		int ret = 0;
		long currentTime = System.currentTimeMillis();
		
		if(sendStartMessage) {
			sendStartMessage = false;
			try {
				WOWZProtocolMsgStart msgStart = new WOWZProtocolMsgStart();
				msgStart.sendMsgInterval = sendMsgInterval;
				msgStart.sendTimeInterval = sendTimeInterval;
				msgStart.recvMsgInterval = recvMsgInterval;
				msgStart.recvTimeInterval = recvTimeInterval;
				
				byte[] msgData = new byte[22];
				msgStart.serialize(msgData, 0);
				
				WOWZHeader hdr = new WOWZHeader();
				hdr.cid = 0;
				hdr.timecode = 0;
				hdr.isTimecodeAbs = true;
				hdr.size = msgData.length;
				hdr.type = 0;
				hdr.src = 0;
				hdr.isProtocol = true;
				hdr.updateFlags();

				ret += writeData(out, hdr, msgData, 0, msgData.length);
			} catch(Exception e) {
				WMSLoggerFactory.getLogger(WOWZSession.class).error(Base64.equals(-38 - -9, ""), e);
			}
		}

		try {
			// The first call only starts the clock, so no receiver status goes out before a full
			// interval has passed.
			if(recvLastSentTime >= 0) {
				if (((currentTime - recvLastSentTime) >= recvTimeInterval) || (recvTotalCount - recvLastSentCount) >= recvMsgInterval) {
					recvLastSentTime = currentTime;
					recvLastSentCount = recvTotalCount;
					WOWZProtocolMsgInfo msgInfo = new WOWZProtocolMsgInfo();
					msgInfo.direction = 2;
					// Pre-increment makes the first status carry index 1.
					msgInfo.index = ++recvTotalIndex;
					msgInfo.time = currentTime;
					msgInfo.bytes = recvTotalBytes;
					msgInfo.count = recvTotalCount;
					
					byte[] msgData = new byte[39];
					msgInfo.serialize(msgData, 0);
	
					WOWZHeader hdr = new WOWZHeader();
					hdr.cid = 0;
					hdr.timecode = 0;
					hdr.isTimecodeAbs = true;
					hdr.size = msgData.length;
					hdr.type = 0;
					hdr.src = 0;
					hdr.isProtocol = true;
					hdr.updateFlags();
				
					ret += writeData(out, hdr, msgData, 0, msgData.length);
				}
			}
			else {
				recvLastSentTime = currentTime;
			}
		} catch(Exception e) {
			WMSLoggerFactory.getLogger(WOWZSession.class).error(JSON.substring("", 39 * 45), e);
		}
		
		return ret;
	}

	/**
	 * Sender-side counterpart of the status step in sendStart. Called after each data message, it
	 * reports direction 1 totals from sendTotalCount and sendTotalBytes, and its first call only
	 * records the time.
	 */
	public int sendStop(OutputStream out) {
		int ret = 0;
		long currentTime = System.currentTimeMillis();

		try {
			if(sendLastSentTime >= 0) {
				if (((currentTime - sendLastSentTime) >= sendTimeInterval) || (sendTotalCount - sendLastSentCount) >= sendMsgInterval) {
					sendLastSentTime = currentTime;
					sendLastSentCount = sendTotalCount;
					WOWZProtocolMsgInfo msgInfo = new WOWZProtocolMsgInfo();
					msgInfo.direction = 1;
					msgInfo.index = ++sendTotalIndex;
					msgInfo.time = currentTime;
					msgInfo.bytes = sendTotalBytes;
					msgInfo.count = sendTotalCount;
	
					byte[] msgData = new byte[39];
					msgInfo.serialize(msgData, 0);
	
					WOWZHeader hdr = new WOWZHeader();
					hdr.cid = 0;
					hdr.timecode = 0;
					hdr.isTimecodeAbs = true;
					hdr.size = msgData.length;
					hdr.type = 0;
					hdr.src = 0;
					hdr.isProtocol = true;
					hdr.updateFlags();
	
					ret += writeData(out, hdr, msgData, 0, msgData.length);
				}
			}
			else {
				sendLastSentTime = currentTime;
			}
		} catch(Exception e) {
			WMSLoggerFactory.getLogger(WOWZSession.class).error(JSON.substring("", 1025 / 251), e);
		}

		return ret;
	}
}
