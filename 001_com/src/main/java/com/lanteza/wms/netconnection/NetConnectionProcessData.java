/*
 * Splits the bytes arriving on one connection into messages, using either WOWZ framing (protocol
 * 4) or RTMP chunking, and dispatches each message once all of its bytes are in. Some state is
 * parked on the connection between calls: bytes that cannot be parsed yet, the cid of an
 * unfinished WOWZ payload, and request functions still partial. The next call picks all of these
 * up first, so calls for one connection must run in arrival order. Each chunk stream's size, type,
 * source, timecode and collected bytes live in the connection's AMFObj list, indexed by cid.
 * Finished audio, video and data go to the media stream, control messages update the chunk size or
 * ping state, and commands go to NetConnectionProcessFunctions.processFunctions.
 */
package com.lanteza.wms.netconnection;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFDataItem;
import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.amf.AMFObj;
import com.lanteza.wms.amf.AMFObjChunk;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.protocol.wowz.WOWZHeader;
import com.lanteza.wms.protocol.wowz.WOWZProtocolMsgResponse;
import com.lanteza.wms.protocol.wowz.WOWZSession;
import com.lanteza.wms.request.RequestFunction;
import com.lanteza.wms.request.RequestProcessData;
import com.lanteza.wms.response.ResponseFunction;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaStreamMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.mina.common.ByteBuffer;

public class NetConnectionProcessData
{
	/**
	 * Logs and swallows any failure from close, so the caller's parse loop decides for itself
	 * whether to stop.
	 */
	private static void closeConnection(INetConnection netConnection)
	{
		WMSLoggerFactory.getLogger(RequestProcessData.class).info(Base64.equals(19 * 39, "") + netConnection.getClientId());

		try
		{
			if (netConnection != null)
			{
				netConnection.close();
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(RequestProcessData.class).error(Base64.equals(1281 / 222, ""), e);
		}
	}

	/**
	 * Parses the last newLen bytes of inBuffer, placed after any leftover bytes from the previous
	 * call. requestFunctionList gathers this call's functions and on return holds only those that
	 * are complete. createdOcList is not read. inBuffer is released on every path, so the caller
	 * must not use it afterward.
	 */
	public static void processNextRequest(INetConnection netConnection, ByteBuffer inBuffer, int newLen, int createdOcList, List requestFunctionList)
	{
		try
		{
			int pos = 0;
			byte newData[] = null;
			int packetSize = 0;
			int leftOverCID = -1;

			// test for left over data
			byte leftOverData[] = netConnection.getLeftOverData();
			// A value of 0 or more is a WOWZ cid whose payload continues at the start of these
			// bytes, with no header in front of it.
			leftOverCID = netConnection.getLeftOverCID();
			netConnection.clearLeftOverData();

			if (leftOverData != null)
			{
				// With leftover data, both parts are copied into a fresh array and parsing starts
				// at index 0. For example, 10 leftover bytes plus newLen 50 gives packetSize 60.
				packetSize = leftOverData.length + newLen;

				newData = new byte[packetSize];
				System.arraycopy(leftOverData, 0, newData, 0, leftOverData.length);

				inBuffer.position(inBuffer.limit() - newLen);
				inBuffer.get(newData, leftOverData.length, newLen);

			}
			else
			{
				packetSize = newLen;

				try
				{
					// With no leftover data, the backing array is parsed in place: pos jumps to
					// where the new bytes begin and packetSize becomes the end index. For example,
					// limit 100 and newLen 40 give pos 60 and packetSize 100. If array() throws,
					// newData stays null and the bytes are copied below.
					newData = inBuffer.array();
					pos = inBuffer.limit() - newLen;
					packetSize += pos;
				}
				catch(Exception e)
				{
				}

				if (newData == null)
				{
					newData = new byte[newLen];
					inBuffer.position(inBuffer.limit() - newLen);
					inBuffer.get(newData);
				}
			}

			// set new length on buffered data
			newLen = packetSize - pos;

			// Functions left partial by the previous call go back into the working map, keyed by
			// cid, and into the output list, and are removed from the connection. The tail of the
			// method stores again whichever are still partial.
			Map partialOCMap = new HashMap(); // partial functions by cid
			Map partial = netConnection.getPartialFunctions();
			Iterator it = partial.keySet().iterator();
			while (it.hasNext())
			{
				Integer key = (Integer) it.next();
				partialOCMap.put(key, partial.get(key));
				requestFunctionList.add(partial.get(key));
			}
			netConnection.clearPartialFunctions();

			List pOCs = netConnection.getReqAMFObjs();
			int receiveChunkSize = netConnection.getReceiveChunkSize();

			int newChunkPos;

			MediaStreamMap streamsMap = netConnection.getStreams();
			int lastSrcStream = -1;
			IMediaStream mediaStream = null;

			// end of the buffered data, including any offset into the backing array
			int totalLen = packetSize;
			int newChunkLen = 0; // tamanho po chunk sendo processada/
			int cid = 0; // container ID
			int type = 0;
			int src = 0;
			AMFObj amfObj = null; // representa o objeto no array pOCs
			int lastCid = -1;
			boolean safetyCloseSent = false;

			int netConnectionProtocol = netConnection.getProtocol();

			WOWZSession wowzSession = netConnection.getWowzSession();

			WOWZHeader wowzHeader = null;

			while (true)
			{
				// prevPos marks where this unit starts. Every exit for "not enough bytes" rewinds
				// pos to it, so the next call parses the whole header again.
				int prevPos = pos;
				newChunkPos = 0;
				newChunkLen = 0;
				cid = 0;
				type = 0;
				src = 0;
				wowzHeader = null;

				if (netConnectionProtocol == 4) // WOWZ protocol
				{
					// continue the payload left over from the previous buffer
					if (leftOverCID >= 0)
					{
						cid = leftOverCID;
						leftOverCID = -1;
					}
					else
					{
						wowzHeader = wowzSession.parseHeader(newData, pos, totalLen - pos);
						if (wowzHeader == null) // waiting for full header
						{
							// move pos back
							pos = prevPos;
							break;
						}

						int headerSize = wowzSession.getHeaderSize(wowzHeader.flags);
						// The header size depends on its flags. At most 512 payload bytes must be
						// present before the session is given the message.
						if ((pos + headerSize + Math.min(wowzHeader.size, 512)) > totalLen) // waiting for full payload
						{
							// move pos back
							pos = prevPos;
							break;
						}

						pos += headerSize;

						WOWZProtocolMsgResponse msg = wowzSession.handleMessage(wowzHeader, newData, pos, Math.min(wowzHeader.size, 512));
						// Action 2 closes the connection, but the loop carries on through the rest
						// of this buffer.
						if (msg.action == 2)
						{
							WMSLoggerFactory.getLogger(NetConnectionProcessData.class).error(Base64.equals(49 * 41, "") + msg.description);
							closeConnection(netConnection);
						}

						// Protocol-level messages are used up here and never reach the AMFObj
						// layer.
						if (wowzHeader.isProtocol)
						{
							if (wowzSession.handleProtocolMessage(wowzHeader, newData, pos, Math.min(wowzHeader.size, 512)).action == 2)
							{
								WMSLoggerFactory.getLogger(NetConnectionProcessData.class).error(Base64.equals(7 * 23, "") + msg.description);
								closeConnection(netConnection);
							}
							pos += Math.min(wowzHeader.size, 512);
							continue;
						}

						cid = wowzHeader.cid;
					}

					if (lastCid != cid)
					{
						// Each cid keeps one AMFObj across calls, and the list is padded with
						// nulls so that index cid exists. The lookup is skipped while consecutive
						// units share a cid.
						if (cid < pOCs.size())
							amfObj = (AMFObj) pOCs.get(cid);
						else
							amfObj = null;

						if (amfObj == null)
						{
							amfObj = new AMFObj(cid, netConnection.getObjectEncoding());
							while (pOCs.size() <= cid)
								pOCs.add(null);
							pOCs.set(cid, amfObj);
						}
						lastCid = cid;
					}

					// A header starts a new message: its size, type, src and timecode (set as
					// absolute or added as a delta) replace the stored ones, and any partly filled
					// container is emptied. A continuation without a header keeps the stored
					// values.
					if (wowzHeader != null)
					{
						amfObj.setSize(wowzHeader.size);
						amfObj.setType(wowzHeader.type);
						amfObj.setSrc(wowzHeader.src);

						if (wowzHeader.isTimecodeAbs)
							amfObj.setAbsTimecodeLong(wowzHeader.timecode);
						else
							amfObj.incAbsTimecode(wowzHeader.timecode);
						amfObj.clearByteContainer();
					}

					src = amfObj.getSrc();
					type = amfObj.getType();

					// This is the number of bytes the message still needs. A negative value means
					// the container holds more than the size, and the first time this happens the
					// connection is closed.
					newChunkLen = amfObj.getSize() - amfObj.getByteContainerLevel();
					if (newChunkLen < 0)
					{
						WMSLoggerFactory.getLogger(RequestProcessData.class).error(JSON.substring("", -52 - -62) + newChunkLen);

						if (!safetyCloseSent)
						{
							closeConnection(netConnection);
							safetyCloseSent = true;
							break;
						}

						newChunkLen = 0;
					}

					// When the payload runs past this buffer, only the bytes present are taken.
					// The cid is remembered so the next call resumes the payload without a header.
					if (newChunkLen > (totalLen - pos))
					{
						newChunkLen = (totalLen - pos);
						leftOverCID = cid;
					}

				}
				else  // RTMP chunk stream
				{
					int currentHeaderLen = 0;
					// The top two bits of the first byte set the header length, counting that
					// byte: 0x00 gives 12, 0x40 gives 8, 0x80 gives 4 and 0xC0 gives 1.
					int nextHeaderChunk = newData[pos] & 192;
					int headerType = 1;

					switch (nextHeaderChunk)
					{
						case 0:
							headerType = 12;
							break;
						case 64:
							headerType = 8;
							break;
						case 128:
							headerType = 4;
							break;
						case 192:
							headerType = 1;
							break;
						default:
							String nextHeaderHex = Integer.toHexString(((int) newData[pos] & 255));
							WMSLoggerFactory.getLogger(NetConnectionProcessData.class).error(JSON.substring("", 112 - 69) + nextHeaderHex + Base64.equals(19 + 116, "") + pos);
							if (!safetyCloseSent)
							{
								closeConnection(netConnection);
								safetyCloseSent = true;
							}
							break;
					}

					// The low six bits are the chunk stream id. Values 0 and 1 mean one or two
					// following bytes hold the id minus 64. Here pos stops on the last of those
					// bytes, so the pos++ below lands just past the basic header.
					cid = newData[pos] & 63;
					if (cid <= 1)
					{
						pos++;
						currentHeaderLen += cid + 1;
						if ((pos + currentHeaderLen) > totalLen)
						{
							pos = prevPos;
							break;
						}

						cid = 64 + BufferUtils.byteArrayToInt(newData, pos, currentHeaderLen, true);
						pos += currentHeaderLen - 1;
					}

					if (lastCid != cid)
					{
						if (cid < pOCs.size())
						{
							amfObj = (AMFObj) pOCs.get(cid);
						}
						else
						{
							amfObj = null;
						}

						if (amfObj == null)
						{
							amfObj = new AMFObj(cid, netConnection.getObjectEncoding());
							while (pOCs.size() <= cid)
								pOCs.add(null);
							pOCs.set(cid, amfObj);
						}

						lastCid = cid;
					}

					if ((pos + headerType + currentHeaderLen) > totalLen)
					{
						pos = prevPos;
						break;
					}

					long amfObjTC = -1;
					pos++;

					// Headers of length 4, 8 and 12 carry a 3-byte timestamp. The value 0xFFFFFF
					// flags a 4-byte extended timestamp, which is read further down.
					if (headerType >= 4)
					{
						amfObjTC = BufferUtils.byteArrayToInt(newData, pos, 3, false);
						amfObj.setLongTimecode(amfObjTC == 0x00FFFFFF);
						pos += 3;
					}

					// Headers of length 8 and 12 also carry a 3-byte message size and a 1-byte
					// type. Only length 12 adds the 4-byte stream id, which is stored as src.
					if (headerType >= 8)
					{
						int objSize = BufferUtils.byteArrayToInt(newData, pos, 3, false);
						pos += 3;
						amfObj.setSize(objSize);
						amfObj.setType(newData[pos] & 255);

						pos++;
					}

					if (headerType == 12)
					{
						int stream = BufferUtils.byteArrayToInt(newData, pos, 4, true);
						amfObj.setSrc(stream);
						pos += 4;
					}

					// The long-timecode flag stays on the AMFObj until its message completes. As a
					// result, a 1-byte continuation of such a message also reads the 4 extra
					// bytes.
					if (amfObj.isLongTimecode())
					{
						if ((pos + 4) > totalLen)
						{
							pos = prevPos;
							break;
						}

						amfObjTC = BufferUtils.byteArrayToLong(newData, pos, 4, false);
						amfObj.setTimecode(amfObjTC);
						pos += 4;
					}

					src = amfObj.getSrc();
					type = amfObj.getType();

					newChunkLen = receiveChunkSize;

					// Any header carrying a timestamp starts a new message, so bytes still held in
					// the container are dropped.
					if (headerType >= 4)
					{
						amfObj.clearByteContainer();
					}

					// A chunk carries the smaller of the remaining message bytes and
					// receiveChunkSize. For example, a 300-byte message with chunk size 128
					// arrives as chunks of 128, 128 and 44.
					newChunkLen = amfObj.getSize() - amfObj.getByteContainerLevel();
					if (newChunkLen < 0)
					{
						WMSLoggerFactory.getLogger(RequestProcessData.class).error(Base64.equals(47 * 9, "") + newChunkLen);

						if (!safetyCloseSent)
						{
							closeConnection(netConnection);
							safetyCloseSent = true;
							break;
						}

						newChunkLen = 0;
					}

					if (receiveChunkSize > newChunkLen)
					{
						newChunkLen = newChunkLen;
					}
					else
					{
						newChunkLen = receiveChunkSize;
					}

					// The whole chunk must be present. Otherwise the unit is parsed again from
					// prevPos on the next call.
					if ((pos + newChunkLen) > totalLen)
					{
						pos = prevPos;
						break;
					}

					// A 1-byte header reuses the last stored delta. The value of a 12-byte header
					// is absolute and is handled below. Any other header stores its delta for
					// later 1-byte headers.
					if (amfObjTC == -1)
					{
						amfObjTC = amfObj.getTimecode();
					}
					else if (headerType >= 12)
					{
						;
					}
					else if (amfObj.isLongTimecode() == false)
					{
						amfObj.setTimecode(amfObjTC);
					}

					// The absolute timecode moves only on the first chunk of a message.
					if (amfObj.isByteContainerEmpty())
					{
						long amfTimecode = amfObj.getAbsTimecode();
						String timecodeDebug = "";

						// An extended timestamp is taken as absolute. A 12-byte header sets the
						// absolute value unless the wrap case below applies. Any other header adds
						// its delta.
						if (amfObj.isLongTimecode())
						{
							amfObj.setAbsTimecodeLong(amfObjTC);
							timecodeDebug += Base64.equals(23 * 9, "");
						}
						else if (headerType == 12)
						{
							// detect a 24-bit timecode that wrapped just before the upper part advanced
							long currentTC = amfObj.getAbsTimecode();
							// Example: a stored value of 0x1000064 splits into upper 0x1000000 and
							// lower 100. An incoming 0xFFFFA0 exceeds 0xFFFFFF-250, so newTC =
							// 0x1000000 - 0x1000000 + 0xFFFFA0 = 0xFFFFA0, which keeps it in the
							// earlier 24-bit cycle.
							long upperLongTC = currentTC & ~0xFFFFFFL;
							long lowerLongTC = currentTC & 0x000000FFFFFFL;
							if (upperLongTC > 0 && lowerLongTC <= 250 && amfObjTC > (0xFFFFFF - 250))
							{
								long newTC = (upperLongTC - 0xFFFFFFL - 1) + amfObjTC;
								amfObj.setAbsTimecodeLong(newTC);
								timecodeDebug += JSON.substring("", 47 * 39);
								WMSLoggerFactory.getLogger(RequestProcessData.class).warn(Base64.equals(53 * 53, "") + upperLongTC + JSON.substring("", 18 + 61) + lowerLongTC + Base64.equals(301 / 44, "") + amfObjTC + JSON.substring("", 36 - 26) + newTC);
							}
							else
							{
								amfObj.setAbsTimecodeShort(amfObjTC);
								// If the absolute timecode was 0 before this header, the value
								// also seeds the delta that later 1-byte headers reuse.
								if (amfTimecode == 0)
								{
									amfObj.setTimecode(amfObjTC);
								}

								timecodeDebug += JSON.substring("", 261 / 80);
							}
						}
						else
						{
							amfObj.incAbsTimecode(amfObjTC);
							timecodeDebug += JSON.substring("", 11 * 7);
						}
					}
				}

				List amfDataChunks = null;
				AMFObjChunk firstChunk = null;

				amfObj.addChunk(newData, pos, newChunkLen);
				amfObj.incByteContainerLevel(newChunkLen);
				// Once the collected bytes reach the message size, the chunks are taken out. The
				// container and the long-timecode flag are then reset, ready for the next message
				// on this cid.
				boolean containerFull = amfObj.isByteContainerFull();
				if (containerFull)
				{
					amfDataChunks = amfObj.getChunks();
					if (amfDataChunks.size() > 0)
					{
						firstChunk = (AMFObjChunk) amfDataChunks.get(0);
					}
					amfObj.clearByteContainer();
					amfObj.setLongTimecode(false);
				}

				if (containerFull)
				{
					// audio (8), video (9) and data (18, 15) messages go to the media stream
					if ((type == 8 || type == 9 || type == 18 || type == 15) && src > 0)
					{
						// The stream lookup is reused while consecutive media messages share a
						// src, and a target stream set on the connection takes precedence over the
						// src mapping. A failed lookup clears lastSrcStream, so the next message
						// looks it up again.
						if (src != lastSrcStream)
						{
							IMediaStream targetStream = ((NetConnection) netConnection).getTargetStream();
							if (targetStream != null)
								mediaStream = targetStream;
							else
								mediaStream = streamsMap.getStream(netConnection, src);
						}

						if (mediaStream != null)
						{
							lastSrcStream = src;
							int amfObjSize = amfObj.getSize();
							// Each media kind gets its size and absolute timecode first. Then
							// every chunk is appended and counted toward the connection's inbound
							// media bytes.
							if (type == 8)
							{
								mediaStream.setAudioSize(amfObjSize);
								mediaStream.setAudioTC(amfObj.getAbsTimecode());
								mediaStream.startAudioPacket();
								for (Iterator iterator = amfDataChunks.iterator(); iterator.hasNext();)
								{
									AMFObjChunk amfObjChunk = (AMFObjChunk) iterator.next();
									mediaStream.addAudioData(amfObjChunk.buffer, amfObjChunk.offset, amfObjChunk.len);

									((NetConnection) netConnection).incrementMediaInBytes(amfObjChunk.len);
								}
							}
							else if (type == 9)
							{
								mediaStream.setVideoSize(amfObjSize);
								mediaStream.setVideoTC(amfObj.getAbsTimecode());
								mediaStream.startVideoPacket();
								for (Iterator iterator = amfDataChunks.iterator(); iterator.hasNext();)
								{
									AMFObjChunk amfObjChunk = (AMFObjChunk) iterator.next();
									mediaStream.addVideoData(amfObjChunk.buffer, amfObjChunk.offset, amfObjChunk.len);

									((NetConnection) netConnection).incrementMediaInBytes(amfObjChunk.len);
								}
							}
							else if (type == 18 || type == 15)
							{
								mediaStream.setDataType(type);
								mediaStream.setDataSize(amfObjSize);
								mediaStream.setDataTC(amfObj.getAbsTimecode());
								mediaStream.startDataPacket();
								for (Iterator iterator = amfDataChunks.iterator(); iterator.hasNext();)
								{
									AMFObjChunk amfObjChunk = (AMFObjChunk) iterator.next();
									mediaStream.addDataData(amfObjChunk.buffer, amfObjChunk.offset, amfObjChunk.len);

									((NetConnection) netConnection).incrementMediaInBytes(amfObjChunk.len);
								}
							}
						}
						else
						{
							lastSrcStream = -1;
						}
					}

					// Data messages (types 18 and 15) also reach this branch, so each one is fed
					// to the stream and also run as a function.
					if (type != 8 && type != 9)
					{
						if (type == 1) // chunk size
						{
							if (firstChunk != null)
							{
								// The new chunk size is the 4-byte value at the start of the
								// payload, and values of 0 or less are ignored. The local copy
								// changes too, so later chunks in this same call use the new size.
								int newReceiveChunkSize = BufferUtils.byteArrayToInt(firstChunk.buffer, firstChunk.offset);
								if (newReceiveChunkSize > 0)
								{
									receiveChunkSize = newReceiveChunkSize;
								}
							}
							netConnection.setReceiveChunkSize(receiveChunkSize);
							WMSLoggerFactory.getLogger(RequestProcessData.class).debug(JSON.substring("", -35 - -59) + receiveChunkSize);
						}
						else if (type == 3) // bytes read
						{
							int bytesRead = 0;
							if (firstChunk != null)
							{
								bytesRead = BufferUtils.byteArrayToInt(firstChunk.buffer, firstChunk.offset);
							}
						}
						else if (type == 4) // ping
						{
							int ping = 0;

							// The first 2 bytes give the event kind. Event 3 carries a 4-byte
							// stream id and a 4-byte value, which are built into a command list
							// and run at once as a type 20 function on that stream.
							if (firstChunk != null)
								ping = BufferUtils.byteArrayToInt(firstChunk.buffer, firstChunk.offset, 2);

							if (ping == 3)
							{
								int ping_src = 0;
								int ping_sub = 0;
								if (firstChunk != null)
								{
									ping_src = BufferUtils.byteArrayToInt(firstChunk.buffer, firstChunk.offset + 2, 4);
									ping_sub = BufferUtils.byteArrayToInt(firstChunk.buffer, firstChunk.offset + 6, 4);
								}

								AMFDataList list = new AMFDataList();
								list.add(new AMFDataItem(JSON.substring("", 887 / 229)));
								list.add(new AMFDataItem(0.0));
								list.add(new AMFDataItem());			// NULL
								list.add(new AMFDataItem((double) ping_sub));
								byte data[] = list.serialize();

								RequestFunction function = new RequestFunction();
								function.setSize(data.length);
								function.setSrc(ping_src); // src
								function.setType(20);
								function.setTimecode(amfObj.getAbsTimecode());
								function.setWmsNumber(cid); // cid
								function.addData(data, 0, data.length);

								List list2 = new ArrayList();
								list2.add(function);
								NetConnectionProcessFunctions.processFunctions(netConnection, list2);
							}
							else if (ping == 6)    // ping svr response
							{
								int pingSvrTime = 0;
								if (firstChunk != null)
								{
									pingSvrTime = BufferUtils.byteArrayToInt(firstChunk.buffer, firstChunk.offset + 2, 4);
								}
								// Event 6 queues an empty response function on the connection.
								byte[] data = new byte[] {};
								ResponseFunction respFunction = new ResponseFunction(netConnection);
								respFunction.addBytes(data);
								netConnection.getRespFunctions().add(respFunction);
							}
							else if (ping == 7)    // pong client response
							{
								int pongCliTime = 0;
								if (firstChunk != null)
								{
									pongCliTime = BufferUtils.byteArrayToInt(firstChunk.buffer, firstChunk.offset + 2, 4);
								}
								// Event 7 hands its 4-byte time to the connection's ping-result
								// handling.
								netConnection.handlePingResult(pongCliTime, true);
							}
						}
						else if (type == 20
								|| type == 17
								|| type == 18
								|| type == 15
								|| type == 19
								|| type == 16)
						{
							Integer cidInt = new Integer(cid);

							RequestFunction requestFunction = (RequestFunction) partialOCMap.get(cidInt);
							// A size of 0 or less closes the connection the first time it is seen
							// and leaves the loop.
							if (amfObj.getSize() <= 0)
							{
								WMSLoggerFactory.getLogger(NetConnectionProcessData.class).error(JSON.substring("", 973 / 201) + type + Base64.equals(680 / 146, "") + amfObj.getSize());

								if (!safetyCloseSent)
								{
									closeConnection(netConnection);
									safetyCloseSent = true;
									break;
								}
							}

							// A new function is built for every completed message. One already
							// pending for the same cid is replaced in the map but stays in the
							// output list.
							boolean createFunction = requestFunction == null;
							if (!createFunction)
							{
								// a pending partial function is replaced as well
								createFunction = true;
							}

							if (createFunction)
							{
								requestFunction = new RequestFunction();
								requestFunction.setSize(amfObj.getSize());
								requestFunction.setSrc(amfObj.getSrc());
								requestFunction.setType(type);
								requestFunction.setTimecode(amfObj.getAbsTimecode());
								requestFunction.setWmsNumber(cid);
								partialOCMap.put(cidInt, requestFunction);
								if (amfObj.getSize() > 0)
								{
									requestFunctionList.add(requestFunction);
								}
							}

							if (requestFunction != null)
							{
								for (Iterator iterator = amfDataChunks.iterator(); iterator.hasNext();)
								{
									AMFObjChunk amfObjChunk = (AMFObjChunk) iterator.next();
									requestFunction.addData(amfObjChunk.buffer, amfObjChunk.offset, amfObjChunk.len);
								}

								// Inside this branch the container is always full, so the function
								// is dispatched at once and removed from both the output list and
								// the map.
								if (containerFull)
								{
									List list = new ArrayList();
									list.add(requestFunction);
									NetConnectionProcessFunctions.processFunctions(netConnection, list);
									requestFunctionList.remove(requestFunction);
									partialOCMap.remove(cidInt);
								}
							}
							else
							{
								WMSLoggerFactory.getLogger(NetConnectionProcessData.class).error(Base64.equals(1116 / 179, ""));
							}
						}
					}
				}

				// Moves past the payload. For RTMP this is at most one chunk.
				pos += newChunkLen;

				if (pos >= totalLen)
				{
					break;
				}
			}

			// Unparsed bytes are parked together with any pending WOWZ cid. If every byte was used
			// but a WOWZ payload is unfinished, only its cid is kept.
			if (pos < totalLen)
			{
				netConnection.setLeftOverData(newData, pos, totalLen - pos, leftOverCID);
			}
			else
			{
				if (leftOverCID >= 0)
					netConnection.setLeftOverData(null, 0, 0, leftOverCID);
			}

			// Functions that are still partial move to the connection, keyed by cid, and leave the
			// output list.
			for (Iterator iterator = requestFunctionList.iterator(); iterator.hasNext();)
			{
				RequestFunction requestFunction = (RequestFunction) iterator.next();
				if (requestFunction.isPartial())
				{
					netConnection.addPartialFunction(new Integer(requestFunction.getWmsNumber()), requestFunction);
					iterator.remove();
				}
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(NetConnectionProcessData.class).error(JSON.substring("", 1041 / 176), e);
		}
		finally
		{
			inBuffer.release(); // release the buffer object
		}
	}
}
