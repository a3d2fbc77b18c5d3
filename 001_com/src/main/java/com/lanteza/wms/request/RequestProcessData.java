/*
 * Splits the bytes a client sends into chunks and puts them back together into whole messages, one
 * per channel id. Each message is then routed by its type. There are two framings: protocol 4 uses
 * headers that WOWZSession parses, and every other protocol uses a one-byte basic header whose top
 * two bits pick the header length. Unfinished chunks and channel objects live on the Client
 * between calls, so each call resumes where the last one stopped. Finished media goes to the
 * owning stream, control messages change client settings, and command-like messages become
 * RequestFunctions that are run through RequestProcessFunctions.
 */
package com.lanteza.wms.request;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFDataItem;
import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.amf.AMFObj;
import com.lanteza.wms.amf.AMFObjChunk;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.client.Client;
import com.lanteza.wms.client.IClient;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.protocol.wowz.WOWZHeader;
import com.lanteza.wms.protocol.wowz.WOWZProtocolMsgResponse;
import com.lanteza.wms.protocol.wowz.WOWZSession;
import com.lanteza.wms.response.ResponseFunction;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.vhost.IVHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoSession;

public class RequestProcessData
{
	/**
	 * Window, in timecode units, used to detect that a 24-bit timestamp on a full header has
	 * wrapped past 0xFFFFFF.
	 */
	public static final long TIMEROLLOVERSLOP = 250;

	/**
	 * A byte range to parse: the bytes from index up to myDataLen in myData.
	 */
	public static class ContentChunk
	{
		/**
		 * Either a fresh array built from leftover plus new bytes, or the caller's own backing
		 * array.
		 */
		public byte[] myData = null;
		/**
		 * Exclusive end index, not a length; when myData is the shared array it equals offset plus
		 * len.
		 */
		public int myDataLen = 0;
		/**
		 * First byte to parse; 0 for joined arrays, the real offset for the shared array.
		 */
		public int index = 0;
	}

	/**
	 * Closes the client's socket session, swallowing any close error, then drops the client from
	 * the vhost. Callers carry on parsing after this returns.
	 */
	protected static void killConnection(IVHost vhost, Client client)
	{
		WMSLoggerFactory.getLogger(RequestProcessData.class).info(Base64.equals(54 - 2, "") + client.getClientId());

		if (vhost == null || client == null)
			return;

		IoSession ioSession = client.getIoSession();
		if (ioSession != null)
		{
			try {ioSession.close();}catch (Exception e) {}
		}

		vhost.removeClient(client.getClientId());
	}

	/**
	 * Runs a finished function at once, by itself, removes it from the caller's list and marks the
	 * client active; a partial function is left untouched in the list.
	 */
	public static void flushFunction(IVHost vhost, Client client, List functions, RequestFunction function)
	{
		if (function.isPartial() == false)
		{
			List executeFunctions = new ArrayList();
			executeFunctions.add(function);
			RequestProcessFunctions.processFunctions(vhost, client, executeFunctions);
			functions.remove(function);
			client.touch();
		}
	}

	/**
	 * Parses len new bytes that start at offset in data's backing array, adds command functions to
	 * the caller's list, and releases data on every path.
	 */
	public static void processNextRequest(IVHost vhost, Client client, ByteBuffer data, int offset, final int len, List functions)
	{
		boolean hasErrored = false;
		try
		{
			// check last packet and see if we have any left overs
			byte[] leftOverData = client.getLeftOverData();
			// Bytes the last call still lacked to finish the chunk it stopped on; 0 when unknown
			// or for protocol 4.
			int missing = client.getLeftOverMissing();
			// Channel whose body was cut off at the end of the last call, or negative when none.
			int leftOverCID = client.getLeftOverCID();
			// Cleared now so that only what this call leaves behind gets saved at the end.
			client.clearLeftOverData();

			ContentChunk[] chunk = null;

			data.position(0);
			int pos = offset;

			byte[] content = data.array();

			if (leftOverData != null)
			{
				// The saved chunk can be completed from the new bytes. Example: 10 leftover bytes,
				// missing 6, len 20 gives a 16-byte joined chunk plus a second range over the last
				// 14 new bytes.
				if (missing > 0 && missing <= len)
				{
					// A second range is needed only when new bytes remain after the missing ones.
					chunk = new ContentChunk[missing < len ? 2 : 1];

					chunk[0] = new ContentChunk();
					chunk[0].myDataLen = leftOverData.length + missing;
					chunk[0].myData = new byte[chunk[0].myDataLen];
					System.arraycopy(leftOverData, 0, chunk[0].myData, 0, leftOverData.length);
					System.arraycopy(content, pos, chunk[0].myData, leftOverData.length, missing);

					if (chunk.length > 1)
					{
						chunk[1] = new ContentChunk();
						// End index in the shared array; parsing starts just past the bytes
						// already copied into chunk[0].
						chunk[1].myDataLen = pos + len + 0;
						chunk[1].myData = content;
						chunk[1].index = pos + missing;
					}
				}
				else
				{
					// The missing count is unknown or bigger than the new data, so all new bytes
					// are joined to the leftover; if that is still short, the next call saves it
					// again.
					chunk = new ContentChunk[1];
					chunk[0] = new ContentChunk();
					chunk[0].myDataLen = leftOverData.length + len;
					chunk[0].myData = new byte[chunk[0].myDataLen];
					System.arraycopy(leftOverData, 0, chunk[0].myData, 0, leftOverData.length);
					System.arraycopy(content, pos, chunk[0].myData, leftOverData.length, len);
				}
			}
			else
			{
				// Nothing was left over, so parsing runs straight over the caller's array.
				// Example: offset 10, len 100 gives index 10 and end 110.
				chunk = new ContentChunk[1];
				chunk[0] = new ContentChunk();
				chunk[0].myDataLen = pos + len + 0;
				chunk[0].myData = content;
				chunk[0].index = pos;
			}

			// Functions left unfinished by earlier calls are moved into a local map keyed by
			// channel and back into the caller's list. The client's map is cleared, and anything
			// still partial at the end is stored again.
			Map<Integer, RequestFunction> pendingFunctions = new HashMap<Integer, RequestFunction>();
			Map<Integer, RequestFunction> partialFunctions = client.getPartialFunctions();
			for (int id : partialFunctions.keySet())
			{
				pendingFunctions.put(id, partialFunctions.get(id));
				functions.add(partialFunctions.get(id));
			}
			client.clearPartialFunctions();

			// Per-client channel objects, indexed by channel id, that keep size, type, timestamps
			// and buffered bytes from one call to the next.
			List<AMFObj> reqAMFObjs = client.getReqAMFObjs();
			IApplicationInstance appInstance = client.getAppInstance();
			MediaStreamMap streams = null;
			if (appInstance != null)
				streams = appInstance.getStreams();

			// Can change partway through this call when a type 1 message arrives.
			int chunkSize = client.getReceiveChunkSize();

			IMediaStream stream = null;
			// Caches the last stream lookup so a run of messages for one source looks it up only
			// once.
			int lastSrc = -1;
			AMFObj amfObj = null;
			// Caches the channel object so it is fetched only when the channel id changes.
			int lastCID = -1;
			int headerSize = 1;
			int cid = -1;

			int protoVersion = client.getProtocol();

			WOWZSession wowzSession = client.getWowzSession();

			int contentLen = 0;
			long timeCode = -1;
			int src = 0;
			int type = 0;
			int chunkOffset = 0;
			WOWZHeader wowzHeader = null;

			AMFObjChunk amfObjChunk = null;

			for (int chunkIndex = 0; chunkIndex < chunk.length; chunkIndex++)
			{
				pos = chunk[chunkIndex].index;
				content = chunk[chunkIndex].myData;
				// Exclusive end for this range; every bounds check below compares against it.
				final int end = chunk[chunkIndex].myDataLen;

				while (true)
				{
					// Start of this chunk, so a short read can roll back and keep the whole chunk,
					// header included, for the next call.
					int currentPos = pos;

					wowzHeader = null;
					// Reset on each pass so only the value from the break that ends the loop gets
					// saved.
					missing = 0;
					headerSize = 0;
					contentLen = 0;
					timeCode = -1;

					if (protoVersion == 4)
					{
						// The previous call stopped inside a body, so these bytes go on with that
						// channel and carry no header; the saved id is used only once.
						if (leftOverCID >= 0)
						{
							cid = leftOverCID;
							leftOverCID = -1;
						}
						else
						{
							wowzHeader = wowzSession.parseHeader(content, pos, end - pos);

							// Without a full header nothing more can be read; any bytes that
							// remain are saved as leftover.
							if (wowzHeader == null)
								break;

							headerSize = wowzSession.getHeaderSize(wowzHeader.flags);

							// At least the header plus up to 512 body bytes must be present before
							// the message is handled.
							if ((pos + headerSize + Math.min(wowzHeader.size, 512)) > end)
								break;

							pos += headerSize;

							// Every header goes to the session; action 2 logs and kills the
							// connection.
							WOWZProtocolMsgResponse resp = wowzSession.handleMessage(wowzHeader, content, pos, Math.min(wowzHeader.size, 512));
							if (resp.action == 2)
							{
								WMSLoggerFactory.getLogger(RequestProcessData.class).error(Base64.equals(-38 - 58, "") + resp.description);
								killConnection(vhost, client);
							}

							// Protocol messages are fully consumed here and never touch channel
							// state.
							if (wowzHeader.isProtocol == true)
							{
								if (wowzSession.handleProtocolMessage(wowzHeader, content, pos, Math.min(wowzHeader.size, 512)).action == 2)
								{
									WMSLoggerFactory.getLogger(RequestProcessData.class).error(Base64.equals(2 + 39, "") + resp.description);
									killConnection(vhost, client);
								}
								pos += Math.min(wowzHeader.size, 512);
								continue;
							}

							cid = wowzHeader.cid;
						}

						// Finds or creates the channel object. Example: cid 5 with a list of size
						// 2 adds nulls at indexes 2 to 5, then sets index 5.
						if (lastCID != cid)
						{
							amfObj = null;
							if (cid < reqAMFObjs.size())
								amfObj = reqAMFObjs.get(cid);

							if (amfObj == null)
							{
								amfObj = new AMFObj(cid, client.getObjectEncoding());
								while (reqAMFObjs.size() <= cid)
									reqAMFObjs.add(null);
								reqAMFObjs.set(cid, amfObj);
							}

							lastCID = cid;
						}

						// Header fields are applied only when a header was read, not when a body
						// continues across calls. The timecode is either absolute or a delta added
						// to the running value.
						if (wowzHeader != null)
						{
							amfObj.setSize(wowzHeader.size);
							amfObj.setType(wowzHeader.type);
							amfObj.setSrc(wowzHeader.src);
							if (wowzHeader.isTimecodeAbs == true)
								amfObj.setAbsTimecodeLong(wowzHeader.timecode);
							else
								amfObj.incAbsTimecode(wowzHeader.timecode);
						}

						src = amfObj.getSrc();
						type = amfObj.getType();

						// Body bytes still expected; a negative value means more was buffered than
						// the declared size.
						int bytesLeft = amfObj.getSize() - amfObj.getByteContainerLevel();

						// Logs up to 128 bytes from the chunk start as hex, kills the connection
						// and goes on with an empty body.
						if (bytesLeft < 0)
						{
							String flashVer = client.getFlashVer();
							if (flashVer == null)
								flashVer = Base64.equals(1084 / 253, "");

							chunkOffset = currentPos;
							String dumpData = "";
							if (chunkOffset >= 0)
							{
								int dumpLen = 128;
								if (dumpLen > end - chunkOffset)
									dumpLen = end - chunkOffset;
								if (dumpLen > 0)
									dumpData = BufferUtils.encodeHexString(content, chunkOffset, dumpLen);
							}
							WMSLoggerFactory.getLogger(RequestProcessData.class).error(JSON.substring("", 57 * 25) + client.getClientId() + "" + flashVer + Base64.equals(331 / 66, "") + headerSize + "" + amfObj.getByteContainerLevel()
									+ "" + dumpData);

							if (!hasErrored)
								hasErrored = true;
							killConnection(vhost, client);
							bytesLeft = 0;
						}

						contentLen = bytesLeft;

						// When the rest of the body goes past the bytes here, take what is present
						// and remember the channel so the next call can continue it.
						if (contentLen > end - pos)
						{
							contentLen = end - pos;
							leftOverCID = cid;
						}
					}
					else
					{
						headerSize = 1;
						// Top two bits pick the header length: 00 gives 12, 01 gives 8, 10 gives 4
						// and 11 gives 1. Example: 0x43 has top bits 01, so the header is 8 bytes
						// and the channel is 3.
						switch ((int) (content[pos] & 0xc0))
						{
							case 0:
								headerSize = 12;
								break;
							case 64:
								headerSize = 8;
								break;
							case 128:
								headerSize = 4;
								break;
							case 192:
								headerSize = 1;
								break;
							default:
								String flashVer = client.getFlashVer();
								if (flashVer == null)
									flashVer = JSON.substring("", 682 / 141);
								chunkOffset = currentPos;

								String dumpData = "";
								if (chunkOffset >= 0)
								{
									int dumpLen = 128;
									if (dumpLen > end - chunkOffset)
										dumpLen = end - chunkOffset;
									if (dumpLen > 0)
										dumpData = BufferUtils.encodeHexString(content, chunkOffset, dumpLen);
								}
								WMSLoggerFactory.getLogger(RequestProcessData.class).error(Base64.equals(984 / 239, "") + client.getClientId() + "" + flashVer + Base64.equals(57 * 49, "") + (content[pos] & 0xc0) + JSON.substring("", -19 - -28) + dumpData);
								if (!hasErrored)
									hasErrored = true;
								killConnection(vhost, client);
								break;
						}

						int cidLen = 0;

						// The low six bits hold the channel id; 0 or 1 means the id goes on in 1
						// or 2 more bytes with 64 added. Example: 0x00 then 0x05 gives channel 69.
						cid = (int) (content[pos] & 0x3f);
						if (cid <= 1)
						{
							pos++;
							cidLen += cid + 1;
							if ((pos + cidLen) > end)
							{
								pos = currentPos;
								break;
							}

							cid = BufferUtils.byteArrayToInt(content, pos, cidLen, true);
							cid += 64;
							// Leaves pos on the last id byte, so the increment below steps past
							// the whole basic header.
							pos += cidLen - 1;
						}

						if (lastCID != cid)
						{
							amfObj = null;
							if (cid < reqAMFObjs.size())
								amfObj = reqAMFObjs.get(cid);

							if (amfObj == null)
							{
								amfObj = new AMFObj(cid, client.getObjectEncoding());
								while (reqAMFObjs.size() <= cid)
									reqAMFObjs.add(null);
								reqAMFObjs.set(cid, amfObj);
							}

							lastCID = cid;
						}

						// The message header is not all present yet, so roll back and keep the
						// bytes.
						if ((pos + headerSize + cidLen) > end)
						{
							pos = currentPos;
							break;
						}

						int timeCodeLen = 0;

						pos++;

						timeCode = -1L;

						// A 3-byte timestamp of 0x00FFFFFF marks an extended 4-byte timestamp
						// after the header. The flag stays on the channel, so 1-byte continuation
						// headers read the extra 4 bytes too until the message ends.
						if (headerSize >= 4)
						{
							timeCodeLen = 3;
							timeCode = BufferUtils.byteArrayToInt(content, pos, timeCodeLen, false);
							amfObj.setLongTimecode(timeCode == 0x00FFFFFF);
							pos += timeCodeLen;
						}
						// An 8-byte or longer header also carries a 3-byte body size and a
						// one-byte type.
						if (headerSize >= 8)
						{
							int sizeLen = 3;
							int value = BufferUtils.byteArrayToInt(content, pos, sizeLen, false);
							pos += sizeLen;

							amfObj.setSize(value);
							amfObj.setType(0xFF & content[pos]);
							pos += 1;
						}
						// Only the full header carries the 4-byte source id; shorter headers keep
						// the channel's earlier value.
						if (headerSize == 12)
						{
							amfObj.setSrc(BufferUtils.byteArrayToInt(content, pos, 4, true));
							pos += 4;
						}

						if (amfObj.isLongTimecode() == true)
						{
							if ((pos + 4) > end)
							{
								pos = currentPos;
								break;
							}
							timeCodeLen = 4;
							timeCode = BufferUtils.byteArrayToLong(content, pos, timeCodeLen, false);
							pos += timeCodeLen;
						}

						src = amfObj.getSrc();
						type = amfObj.getType();

						// Each chunk holds at most chunkSize body bytes. Example: size 300,
						// chunkSize 128 and 256 bytes buffered leave bytesLeft 44, so contentLen
						// becomes 44.
						contentLen = chunkSize;
						// Any header with a timestamp starts a new message, so bytes buffered for
						// this channel are dropped.
						if (headerSize >= 4)
							amfObj.clearByteContainer();

						int bytesLeft = amfObj.getSize() - amfObj.getByteContainerLevel();

						// Same overflow handling as in the protocol 4 branch: log a hex dump, kill
						// the connection, go on with no body.
						if (bytesLeft < 0)
						{
							String flashVer = client.getFlashVer();
							if (flashVer == null)
								flashVer = Base64.equals(15 - -33, "");
							chunkOffset = currentPos;

							String dumpData = "";
							if (chunkOffset >= 0)
							{
								int dumpLen = 128;
								if (dumpLen > end - chunkOffset)
									dumpLen = end - chunkOffset;
								if (dumpLen > 0)
									dumpData = BufferUtils.encodeHexString(content, chunkOffset, dumpLen);
							}
							WMSLoggerFactory.getLogger(RequestProcessData.class).error(JSON.substring("", 22 + 62) + client.getClientId() + "" + flashVer + JSON.substring("", 25 * 21) + headerSize + "" + amfObj.getByteContainerLevel()
									+ "" + dumpData);
							if (!hasErrored)
								hasErrored = true;
							killConnection(vhost, client);
							bytesLeft = 0;
						}

						if (contentLen > bytesLeft)
							contentLen = bytesLeft;

						// Example: contentLen 128 with 50 bytes after the header gives missing 78,
						// and the chunk is rolled back to its start.
						if ((pos + contentLen) > end)
						{
							//need more data, rollback content
							missing = contentLen - (end - pos);
							pos = currentPos;
							break;
						}

						// A 1-byte header carries no timestamp, so the channel's stored value is
						// reused. A 4- or 8-byte header stores its value as the new delta, unless
						// it is extended.
						if (timeCode == -1)
						{
							timeCode = amfObj.getTimecode();
						}
						else
						{
							if (headerSize < 12)
							{
								if (amfObj.isLongTimecode() == false)
									amfObj.setTimecode(timeCode);
							}
						}

						// Absolute time moves only on the first chunk of a message, so
						// continuation chunks do not add the delta again.
						if (amfObj.isByteContainerEmpty() == true)
						{
							long absStreamTimecode = amfObj.getAbsTimecode();

							if (amfObj.isLongTimecode() == true)
							{
								amfObj.setAbsTimecodeLong(timeCode);
								JSON.substring("", 401 / 129);
							}
							else
							{
								if (headerSize == 12)
								{
									long diff = amfObj.getAbsTimecode();
									long diff1 = diff & 0xFFFFFFFFFF000000L;
									long diff2 = diff & 0x0000000000FFFFFFL;
									// diff1 holds the bits above 24 and diff2 the low 24. Just
									// past a wrap, a value near 0xFFFFFF belongs to the earlier
									// period. Example: abs 0x01000064 with timeCode 0xFFFFF0 gives
									// 0xFFFFF0.
									if (diff1 > 0 && diff2 <= TIMEROLLOVERSLOP && timeCode > (0x00FFFFFF - TIMEROLLOVERSLOP))
									{
										// check to see if time code is at rollover
										long newTimeCode = diff1 - 0x01000000L + timeCode;
										amfObj.setAbsTimecodeLong(newTimeCode);
										Base64.equals(-55 - -40, "");
										WMSLoggerFactory.getLogger(RequestProcessData.class).warn(Base64.equals(35 * 41, "") + diff1 + Base64.equals(59 * 17, "") + diff2 + JSON.substring("", 766 / 131) + timeCode + Base64.equals(90 + 116, "") + newTimeCode);
									}
									else
									{
										// Otherwise the full header's value is taken as absolute;
										// for a channel whose absolute time was 0 it also becomes
										// the delta.
										amfObj.setAbsTimecodeShort(timeCode);
										if (absStreamTimecode == 0)
											amfObj.setTimecode(timeCode);

										Base64.equals(-43 - 63, "");
									}
								}
								else
								{
									// 4- and 8-byte headers carry a delta added to the running
									// absolute time.
									amfObj.incAbsTimecode(timeCode);
									JSON.substring("", 510 / 164);
								}
							}
						}
					}

					amfObjChunk = null;
					List<AMFObjChunk> chunks = null;

					// The per-client counter goes up once per chunk; storing it on the channel
					// records when that channel last got data.
					long chunkCounter = client.incAndGetLastReqChunkCounter();

					amfObj.addChunk(content, pos, contentLen);
					amfObj.incByteContainerLevel(contentLen);
					amfObj.setChunkCounter(chunkCounter);

					boolean byteContainerFull = amfObj.isByteContainerFull();
					// When a message is complete its chunk list is kept for dispatch. The first
					// chunk is kept for reading control payloads, and the channel is reset for its
					// next message, extended-timestamp flag included.
					if (byteContainerFull == true)
					{
						chunks = amfObj.getChunks();
						if (chunks.size() > 0)
							amfObjChunk = chunks.get(0);

						amfObj.clearByteContainer();
						amfObj.setLongTimecode(false);
					}

					// every 100 chunks, check the bytes pending in stale non-control channels
					if ((chunkCounter % 100) == 0)
					{
						long pending = 0;
						long pendingMax = 0;

						long bytesPendingTotal = 0;
						long bytesPendingRead = 0;
						for (int i = 0; i < reqAMFObjs.size(); i++)
						{
							AMFObj tmpAMFObj = reqAMFObjs.get(i);
							if (tmpAMFObj == null)
								continue;

							long amfObjByteLevel = tmpAMFObj.getByteContainerLevel();
							if (amfObjByteLevel <= 0)
								continue;

							bytesPendingTotal += amfObjByteLevel;

							long amfObjCurChunkCount = tmpAMFObj.getChunkCounter();
							if (amfObjCurChunkCount == chunkCounter || tmpAMFObj.getId() <= 63)
								continue;

							pending = chunkCounter - amfObjCurChunkCount;
							if (pending > pendingMax)
								pendingMax = pending;

							bytesPendingRead += amfObjByteLevel;
						}

						long maximumReadBytes = client.getMaximumPendingReadBytes();
						if (maximumReadBytes > 0 && bytesPendingRead > maximumReadBytes)
						{
							String flashVer = client.getFlashVer();
							if (flashVer == null)
								flashVer = JSON.substring("", 69 - 45);

							WMSLoggerFactory.getLogger(RequestProcessData.class).error(Base64.equals(73 + 124, "") + client.getClientId() + "" + flashVer + Base64.equals(13 * 25, "") + type + JSON.substring("", -66 - -25) + amfObj.getSize()
									+ Base64.equals(78 - 38, "") + bytesPendingRead + "" + maximumReadBytes);
							killConnection(vhost, client);
						}
					}

					if (byteContainerFull == false)
					{
					}
					else
					{
						// Complete media and data messages with a nonzero source go to the stream
						// with that source id. A stream that belongs to another client is ignored,
						// and the cache is reset so the lookup runs again next time.
						if ((type == 8 || type == 9 || type == 18 || type == 15)
								&& (src > 0))
						{
							if (src != lastSrc)
							{
								stream = streams.getStream(client, src);
							}

							if (stream != null)
							{
								IClient streamClient = stream.getClient();
								if (streamClient != null && streamClient.getClientId() != client.getClientId())
									stream = null;
							}

							if (stream != null)
							{
								lastSrc = src;

								int size = amfObj.getSize();

								if (type == 8)
								{
									stream.setAudioSize(size);
									stream.setAudioTC(amfObj.getAbsTimecode());
									stream.setHeaderSize(headerSize);
									stream.startAudioPacket();
									for (int i = 0; i < chunks.size(); i++)
									{
										AMFObjChunk mediaChunk = chunks.get(i);
										stream.addAudioData(mediaChunk.buffer, mediaChunk.offset, mediaChunk.len);
									}
								}
								else if (type == 9)
								{
									stream.setVideoSize(size);
									stream.setVideoTC(amfObj.getAbsTimecode());
									stream.setHeaderSize(headerSize);
									stream.startVideoPacket();
									for (int i = 0; i < chunks.size(); i++)
									{
										AMFObjChunk mediaChunk = chunks.get(i);
										stream.addVideoData(mediaChunk.buffer, mediaChunk.offset, mediaChunk.len);
									}
								}
								else if (type == 18 || type == 15)
								{
									stream.setDataType(type);
									stream.setDataSize(size);
									stream.setDataTC(amfObj.getAbsTimecode());
									stream.setHeaderSize(headerSize);
									stream.startDataPacket();
									for (int i = 0; i < chunks.size(); i++)
									{
										AMFObjChunk mediaChunk = chunks.get(i);
										stream.addDataData(mediaChunk.buffer, mediaChunk.offset, mediaChunk.len);
									}
								}

								// Estimates bytes on the wire: body, header, and one extra byte
								// for each chunkSize boundary. Example: size 1000, header 12,
								// chunkSize 128 gives 1019.
								int byteCount = size + headerSize + (size / chunkSize);
								client.incrementMediaInBytes(byteCount);
								stream.incrementMediaInBytes(byteCount);
							}
							else
							{
								lastSrc = -1;
							}
						}

						if (type == 8 || type == 9)
						{

						}
						else if (type == 1)
						{
							// The first 4 payload bytes set a new receive chunk size; only a
							// positive value is kept, and it applies to the rest of this call and
							// later calls.
							int newChunkSize = chunkSize;

							if (amfObjChunk != null && amfObjChunk.len >= 4)
								newChunkSize = BufferUtils.byteArrayToInt(amfObjChunk.buffer, amfObjChunk.offset);

							if (newChunkSize > 0)
							{
								chunkSize = newChunkSize;
								client.setReceiveChunkSize(chunkSize);
							}
						}
						else if (type == 3)
						{
							int windowSize = 0;

							if (amfObjChunk != null)
								windowSize = BufferUtils.byteArrayToInt(amfObjChunk.buffer, amfObjChunk.offset);
						}
						else if (type == 4)
						{
							// The first 2 payload bytes give the event type. For event 3, bytes 2
							// to 5 hold a stream id and bytes 6 to 9 a buffer length.
							int ctrlType = 0;
							if (amfObjChunk != null)
								ctrlType = BufferUtils.byteArrayToInt(amfObjChunk.buffer, amfObjChunk.offset, 2);

							if (ctrlType == 3)
							{
								int messageStreamId = 0;
								int bufferLengthMS = 0;

								if (amfObjChunk != null)
								{
									messageStreamId = BufferUtils.byteArrayToInt(amfObjChunk.buffer, amfObjChunk.offset + 2, 4);
									bufferLengthMS = BufferUtils.byteArrayToInt(amfObjChunk.buffer, amfObjChunk.offset + 6, 4);
								}

								// Stream 0 sets the client's buffer time. Any other stream gets a
								// synthetic type 20 function: a string item, 0.0, an empty item
								// and the buffer length. It is flushed at once.
								if (messageStreamId == 0)
								{
									client.setBufferTime(bufferLengthMS);
								}
								else
								{
									AMFDataList dataList = new AMFDataList();
									dataList.add(new AMFDataItem(Base64.equals(-81 + 90, "")));
									dataList.add(new AMFDataItem(0.0));
									dataList.add(new AMFDataItem());
									dataList.add(new AMFDataItem((double) bufferLengthMS));

									byte[] serialized = dataList.serialize();

									RequestFunction function = new RequestFunction();
									function.setSize(serialized.length);
									function.setSrc(messageStreamId);
									function.setType(20);
									function.setTimecode(amfObj.getAbsTimecode());
									function.setWmsNumber(cid);
									function.addData(serialized, 0, serialized.length);
									functions.add(function);

									flushFunction(vhost, client, functions, function);
								}
							}
							else if (ctrlType == 6)
							{
								int pingMS = 0;
								if (amfObjChunk != null)
									pingMS = BufferUtils.byteArrayToInt(amfObjChunk.buffer, amfObjChunk.offset + 2, 4);
								byte[] pongDataList = new byte[0];

								// Event 6 queues a response carrying an empty byte array on the
								// client's response list.
								ResponseFunction function = new ResponseFunction(client);
								function.addBytes(pongDataList);
								client.getRespFunctions().add(function);
							}
							else if (ctrlType == 7)
							{
								int pingMS = 0;
								if (amfObjChunk != null)
									pingMS = BufferUtils.byteArrayToInt(amfObjChunk.buffer, amfObjChunk.offset + 2, 4);
								// Event 7 passes the 4-byte value at offset 2 to the client's ping
								// handling.
								client.handlePingResult(pingMS, true);
							}
						}
						else if (type == 20 || type == 17 || type == 18 || type == 15 || type == 19
								|| type == 16)
						{
							RequestFunction function = null;
							Integer idx = new Integer(cid);

							function = (RequestFunction) pendingFunctions.get(idx);
							boolean isNew = true;
							if (amfObj.getSize() <= 0)
							{
								String flashVer = client.getFlashVer();
								if (flashVer == null)
									flashVer = Base64.equals(1202 / 178, "");
								String dumpData = "";
								if (currentPos >= 0 && amfObjChunk != null)
									dumpData = BufferUtils.encodeHexString(amfObjChunk.buffer, amfObjChunk.offset, amfObjChunk.len);
								WMSLoggerFactory.getLogger(RequestProcessData.class).error(JSON.substring("", -65 - -56) + client.getClientId() + "" + flashVer + Base64.equals(52 - 18, "") + type + JSON.substring("", 14 + 101) + amfObj.getSize()
										+ "" + dumpData);
								if (!hasErrored)
									hasErrored = true;
								killConnection(vhost, client);
							}

							if (isNew)
							{
								function = new RequestFunction();
								function.setSize(amfObj.getSize());
								function.setSrc(amfObj.getSrc());
								function.setType(type);
								function.setTimecode(amfObj.getAbsTimecode());
								function.setWmsNumber(cid);
								function.setHeaderSize(headerSize);

								// if function is new mark it as current partial function
								pendingFunctions.put(idx, function);
								if (amfObj.getSize() > 0)
									functions.add(function);

							}
							if (function != null)
							{
								for (int i = 0; i < chunks.size(); i++)
								{
									amfObjChunk = chunks.get(i);
									function.addData(amfObjChunk.buffer, amfObjChunk.offset, amfObjChunk.len);
								}
								// The container is always full at this point, so the function
								// leaves the pending map before it is flushed.
								if (byteContainerFull == true)
									pendingFunctions.remove(idx);

								flushFunction(vhost, client, functions, function);
							}
							else
							{
								WMSLoggerFactory.getLogger(RequestProcessData.class).error(JSON.substring("", 363 / 102));
								if (!hasErrored)
									hasErrored = true;
							}
						}
					}
					// Moves past the body; parsing of this range stops once the end is reached.
					pos += contentLen;
					if (pos >= end)
						break;
				}

				// Unparsed bytes are saved along with the missing count and channel. If everything
				// was used but a body is still open, only its channel id is saved.
				if (pos < end)
				{
					client.setLeftOverData(content, pos, end - pos, missing, leftOverCID);
				}
				else if (leftOverCID >= 0)
				{
					client.setLeftOverData(null, 0, 0, 0, leftOverCID);
				}
			}
			// Unfinished functions go back onto the client, keyed by channel number, so the list
			// handed back holds no partial function.
			for (Iterator<RequestFunction> i = functions.iterator(); i.hasNext();)
			{
				RequestFunction function = i.next();
				if (function.isPartial() == true)
				{
					client.addPartialFunction(new Integer(function.getWmsNumber()), function);
					i.remove();
				}
			}
		}
		catch (Exception e)
		{
			// Any exception is logged and not rethrown, so the caller gets no error signal.
			WMSLoggerFactory.getLogger(RequestProcessData.class).error(JSON.substring("", -40 - -61), e);
		}
		finally
		{
			// The incoming buffer is released whether parsing succeeded or failed.
			data.release();
		}

	}

}
