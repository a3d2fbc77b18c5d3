/*
 * Repeats items held by a DVR stream manager to a downstream repeater connection as a live player.
 * init reads heartbeat and debug settings from the application's DVR properties and records the
 * packetizer and repeater names. Each call to the five-argument play fetches the items that follow
 * the last sent sequence, or a fresh initial set when the packetizer id changes, and adds a
 * heartbeat item when idle. It passes them to sendRepeaterItems, which serializes each item with
 * the encryption key, hash and salt and frames it through packetOutput. The first play takes
 * repeater stream locks, which close releases.
 */
package com.lanteza.wms.httpstreamer.dvrrepeater;

import com.lanteza.util.Base64;
import com.lanteza.util.IFasterByteArrayOutputStream;
import com.lanteza.util.IFasterByteArrayWriteReference;
import com.lanteza.util.JSON;
import com.lanteza.util.StringUtils;
import com.lanteza.wms.amf.AMFObj;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.client.Client;
import com.lanteza.wms.dvr.DvrStreamManagerUtils;
import com.lanteza.wms.dvr.IDvrStreamManager;
import com.lanteza.wms.dvr.IDvrStreamStore;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerMediaCasterStreamLock;
import com.lanteza.wms.httpstreamer.util.LiveRepeaterKey;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.protocol.wowz.WOWZHeader;
import com.lanteza.wms.protocol.wowz.WOWZSession;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.stream.live.NullLivePlayer;
import com.lanteza.wms.stream.mediacaster.MediaStreamMediaCasterUtils;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DvrLiveRepeaterPlayer extends NullLivePlayer
{
	private static final Class<DvrLiveRepeaterPlayer> loggerClass = DvrLiveRepeaterPlayer.class;
	
	/**
	 * Read from the DVR properties in init; gates the info-level logging only.
	 */
	private boolean debug = false;
	
	private IMediaStream stream = null;
	private String packetizerName = null;
	private String repeaterName = null;
	/**
	 * Sequence of the next item to ask the manager for; -1 means start over, and after each send
	 * it becomes the last item's sequence plus one.
	 */
	private long nextSequence = -1L;
	/**
	 * Scratch space for building packet headers in packetOutput; grown by checkWorkBuffer and
	 * never shrunk.
	 */
	private byte[] workBuffer = null;
	/**
	 * Refreshed from the client on every play; caps how many payload bytes go into each chunk.
	 */
	private int sendChunkSize = 0;
	/**
	 * Starts at -1, so the first play always counts as a packetizer change and sends the initial
	 * item set.
	 */
	private int lastPacketizerId = -1;
	
	/**
	 * Taken on the first play when a packetizer is registered, and released in close.
	 */
	private HTTPStreamerMediaCasterStreamLock streamLock = new HTTPStreamerMediaCasterStreamLock();
	/**
	 * Checked once in init against the repeater name, not the packetizer name.
	 */
	private boolean packetizerRegistered = false;
	private IApplicationInstance appInstance = null;
	private boolean firstPlay = true;
	
	/**
	 * One-shot log flags that stop the same warning from repeating on every play; both are
	 * re-armed once a play gets past all the checks.
	 */
	private boolean logMissingManager = true;
	private boolean logEncryptionError = true;
	
	/**
	 * Milliseconds of silence before a heartbeat item is sent; zero or less turns heartbeats off.
	 */
	private int heartBeatInterval = 4000;
	/**
	 * Stays -1 until the first send, so no heartbeat goes out before real data has.
	 */
	private long lastSentTime = -1L;
	
	private String contextStr = "";
	
	public void init(IMediaStream stream, MediaStreamMap mediaStreamMap)
	{
		super.init(stream, mediaStreamMap);
		this.stream = stream;
		packetizerName = this.stream.getLiveStreamPacketizer();
		repeaterName = this.stream.getLiveStreamRepeater();
		// appInstance must be set before buildContextStr runs below, because that method reads it
		// together with stream.
		this.appInstance = mediaStreamMap.getAppInstance();
		WMSProperties dvrProperties = appInstance.getDvrProperties();
		heartBeatInterval = dvrProperties.getPropertyInt(JSON.substring("",-31 - -24), heartBeatInterval);

		debug = dvrProperties.getPropertyBoolean(JSON.substring("",27*19), debug);

		packetizerRegistered = appInstance.containsLiveStreamPacketizer(repeaterName);

		contextStr = buildContextStr();
		if (debug)
			WMSLoggerFactory.getLogger(loggerClass).info(String.format(Base64.equals(37*53,""),JSON.substring("",45*23), getContextStr(), packetizerName, repeaterName, packetizerRegistered));
	}
	
	public void close()
	{
		// Locks are released before the parent player closes.
		streamLock.unlockRepeaterStreams(appInstance);
		super.close();
	}
	
	/**
	 * Reallocates only when the buffer is missing or too short, and does not copy the old
	 * contents. For example, a 4096-byte buffer with ioLength 8192 becomes a new 8192-byte array,
	 * while an ioLength of 1024 keeps the existing buffer.
	 */
	protected void checkWorkBuffer(int ioLength)
	{
		boolean setupbuffer = false;
		if (workBuffer == null)
			setupbuffer = true;
		else if (workBuffer.length < ioLength)
			setupbuffer = true;
			
		if (setupbuffer)
		{
			workBuffer = new byte[ioLength];
		}
	}

	/**
	 * Does nothing in this player and reports zero bytes written.
	 */
	public int play(IMediaStream stream, OutputStream out, AMFObj amfarg, AMFObj amfarg2, AMFObj amfarg3, long[] av_sync) 
	{
		return 0;
	}
	
	/**
	 * Returns the bytes written on this call. It returns 0 when there is no manager, when the
	 * store is missing or cannot play, when an encrypted store has no shared secret, or when an
	 * exception occurs.
	 */
	public int play(OutputStream out, AMFObj amfarg1, AMFObj amfarg2, AMFObj amfarg3, long[] av_sync) 
	{
		int sendSize = 0;
		
		if (firstPlay)
		{
			if (debug)
				WMSLoggerFactory.getLogger(loggerClass).info(String.format(JSON.substring("",-16-46),Base64.equals(107-75,""), getContextStr(), packetizerRegistered));

			if (packetizerRegistered)
			{
				String streamUsed = this.stream.getName();
				String publishName = MediaStreamMediaCasterUtils.mapMediaCasterName(appInstance, null, streamUsed);

				String mediaCasterName = JSON.substring("",77+116);
				streamLock.lockRepeaterStreams(publishName, appInstance, packetizerName, repeaterName, mediaCasterName);
			}

			firstPlay = false;
		}

		// Read on every call so the scratch buffer follows any change in the client's chunk size.
		sendChunkSize = ((Client)this.stream.getClient()).getSendChunkSize();
		
		checkWorkBuffer(sendChunkSize);
		
		try
		{
			String streamUsed = this.stream.getName();
			IDvrStreamManager dvrStreamManager = DvrStreamManagerUtils.getStreamManager(appInstance, packetizerName, streamUsed, true);
			if (dvrStreamManager==null)
			{
				if (logMissingManager)
					logMissingManager = false;
				return sendSize;
			}
			
			IDvrStreamStore streamStore = dvrStreamManager.getDefaultStreamingStore();
			// A missing or unplayable store is logged only once, until a later successful pass
			// re-arms the flag.
			if (streamStore==null || streamStore.canPlay()==false)
			{
				if (logMissingManager)
				{
					String streamingStreamName = appInstance.getApplication().getName() + "" + appInstance.getName() + "" + streamUsed;
					WMSLoggerFactory.getLogger(loggerClass).warn(String.format(JSON.substring("",48-10),JSON.substring("",19*53), streamingStreamName, streamStore));
					logMissingManager = false;
				}
				return sendSize;
			}
			
			String repeaterEncryptionKey = dvrStreamManager.getEncryptionRepeaterSharedSecret();

			String repeaterHashCheck = dvrStreamManager.getApplicationInstance().getProperties().getPropertyStr(Base64.equals(5+67,""), null);
			String dvrContext = LiveRepeaterKey.getServerGUID() + "" + dvrStreamManager.getContextStr();
			
			// An encrypted store cannot be repeated without the shared secret, so nothing is sent
			// in that case.
			if (StringUtils.isEmpty(repeaterEncryptionKey) && streamStore.hasEncryption())
			{
				if (logEncryptionError)
				{
					String ctxStr = appInstance.getApplication().getName() + "" + appInstance.getName() + "" + streamUsed;
					WMSLoggerFactory.getLogger(loggerClass).error(String.format(JSON.substring("",-42+89),Base64.equals(-29-57,""),ctxStr,Base64.equals(49*7,"")));
					logEncryptionError = false;
				}
				return sendSize;
			}
			
			logMissingManager = true;
			logEncryptionError = true;
			
			int playerCount = 0;
			List<DvrRepeaterHolder> repeatItems = new ArrayList<DvrRepeaterHolder>();

			int currentPacketizerId = dvrStreamManager.getLiveStreamPacketizerId();
			// On a packetizer change, including the first call, the sequence is reset and a
			// repeater message is queued ahead of the initial items. Which of two messages is
			// queued depends on whether an earlier id above zero was seen.
			if (lastPacketizerId != currentPacketizerId)
			{
				if (debug)
					WMSLoggerFactory.getLogger(loggerClass).info(String.format(Base64.equals(-7 - -48,""),Base64.equals(123-75,""), this.stream.getContextStr(), lastPacketizerId, currentPacketizerId));
				
				nextSequence = -1L;
				repeatItems.add(DvrRepeaterHolder.createRepeaterMessage(lastPacketizerId>0?Base64.equals(53*47,""):JSON.substring("",-7 - -48)));
				dvrStreamManager.getInitialRepeaterItems(repeatItems);
			}
			else
				dvrStreamManager.getRepeaterItemsDvr(repeatItems, nextSequence);
			
			lastPacketizerId = currentPacketizerId;

			// A heartbeat is sent only when nothing is queued, something was sent before, the
			// interval has passed and the manager is active. Example: interval 4000, last send at
			// 10000 ms, now 14500 ms, so 4500 > 4000 and a heartbeat item is added and then
			// fetched.
			if (heartBeatInterval>0)
			{
				if (repeatItems.size()==0 && lastSentTime>0)
				{
					if (System.currentTimeMillis()-lastSentTime > heartBeatInterval)
					{
						if (dvrStreamManager.isActive())
						{
							dvrStreamManager.addRepeaterHeartBeatItem();
							dvrStreamManager.getRepeaterItemsDvr(repeatItems, nextSequence);
						}
					}
				}
			}
			
			// playerCount holds the item count. The next sequence comes from the last item in the
			// list: if its sequence is 41, the next request starts at 42.
			if ((playerCount=repeatItems.size())>0)
			{
				sendSize += this.sendRepeaterItems(repeatItems, repeaterEncryptionKey, repeaterHashCheck, dvrContext, out, amfarg1, amfarg2, amfarg3, av_sync);
				DvrRepeaterHolder holder = repeatItems.get(playerCount-1);
				nextSequence = holder.getSequence()+1;
				lastSentTime = System.currentTimeMillis();
			}
		}
		catch (Exception ex)
		{
			WMSLoggerFactory.getLogger(loggerClass).error(Base64.equals(779/212,"") + getContextStr() + JSON.substring("",110+58), ex);
		}

		return sendSize;
	}
	
	/**
	 * Both no-argument and stream-argument play overloads report success without doing anything.
	 */
	public boolean play(IMediaStream stream)
	{
		return true;
	}

	public boolean play()
	{
		return true;
	}
	
	/**
	 * Serializes each holder with the key, hash and salt, skipping any that yield null, and frames
	 * the result using amfarg2 as the per-channel state. An exception stops the remaining items,
	 * and the bytes counted so far are returned.
	 */
	private final int sendRepeaterItems(List<DvrRepeaterHolder> repeatItems, String encKey, String encHash, String encSalt, OutputStream out, AMFObj amfarg1, AMFObj amfarg2, AMFObj amfarg3, long[] av_sync)
	{
		int sendSize = 0;
		
		try
		{
			for(DvrRepeaterHolder holder : repeatItems)
			{
				DvrRepeaterHolderSerialized sholder = holder.serialize(encKey, encHash, encSalt);
				if (sholder==null)
					continue;
				
				sendSize += this.packetOutput(out, sholder.getHeader(), sholder.getHoffset(), sholder.getHlen(), sholder.getData(), sholder.getDoffset(), sholder.getDlen(), sholder.getTimecode(), sholder.getType(), amfarg2, workBuffer, sendChunkSize);
			}
		}
		catch(Exception ex)
		{
			WMSLoggerFactory.getLogger(loggerClass).error(JSON.substring("",259/85) + getContextStr() + JSON.substring("",54 - -45), ex);
		}
		
		return sendSize;
	}
	
	/**
	 * Frames one message made of a header slice and a data slice; doffset is used as the data
	 * length, so the message length is hxlen plus doffset. amfobj carries the channel id and the
	 * last timecode, source and size between calls.
	 */
	public int packetOutput(OutputStream outs, byte[] headerBuffer, int hxoffset, int hxlen, byte[] dataBuffer, int dxoffset, int doffset, long timecode, int type, AMFObj amfobj, byte []buf, int nChunkSize) 
	{
		int sendLen = 0;

		try
		{
			int protocol = IFasterByteArrayOutputStream.getProtocol(outs);

			int h = 0;
			int cid = amfobj.getId();
			int nSrc = 1;
			int nFullLength = hxlen + doffset;

			// Timecode is sent as absolute when the channel is new or time went backwards, and as
			// a delta otherwise. Example: last absolute 1000 and timecode 1040 give delta 40;
			// timecode 900 is sent as absolute 900.
			boolean isTimecodeAbs = amfobj.isNew();
			IFasterByteArrayWriteReference nWriter = null;
			if (outs instanceof IFasterByteArrayWriteReference)
				nWriter = (IFasterByteArrayWriteReference)outs;

			if (!isTimecodeAbs)
				isTimecodeAbs = timecode<amfobj.getAbsTimecode();

			long dtimecode = isTimecodeAbs?timecode:timecode-amfobj.getAbsTimecode();
			// The absolute timecode is stored so the next call can compute its delta.
			amfobj.setAbsTimecodeLong(timecode);
			amfobj.setNew(false);

			long t = dtimecode;
			boolean TS = false;
			// Keeps the low 24 bits for the three-byte timecode field; an all-ones value is
			// replaced by 0.
			if ((t &= 0x00FFFFFF) == 0x00FFFFFF) 
			{
				t = 0; 
			}

			// Protocol 4 sends one WOWZ session packet: the header carries the full timecode and
			// size, and the payload is written whole between sendStart and sendStop.
			if (protocol == 4)
			{
				WOWZSession wowzSession = IFasterByteArrayOutputStream.getWOWZSession(outs);
				WOWZHeader wowzHeader = new WOWZHeader();
				wowzHeader.cid = cid;
				wowzHeader.timecode = dtimecode;
				wowzHeader.isTimecodeAbs = isTimecodeAbs;
				wowzHeader.size = nFullLength;
				wowzHeader.type = type;
				wowzHeader.src = nSrc;
				wowzHeader.updateFlags();
	 
				amfobj.setSize(nFullLength);
				amfobj.setType(type);
				amfobj.setTimecode(isTimecodeAbs?0:dtimecode);
				amfobj.setLastSentAbsTimecode(isTimecodeAbs);
				amfobj.setSrc(nSrc);
	
				sendLen += wowzSession.sendStart(outs);
				sendLen += wowzSession.writeHeader(outs, wowzHeader);
				if (nFullLength > 0)
				{					
					if (nWriter != null)
					{
						if (hxlen > 0)
							nWriter.write(headerBuffer, hxoffset, hxlen, true);
						if (doffset > 0)
							nWriter.write(dataBuffer, dxoffset, doffset, true);
					}
					else
					{
						if (hxlen > 0)
							outs.write(headerBuffer, hxoffset, hxlen);
						if (doffset > 0)
							outs.write(dataBuffer, dxoffset, doffset);
					}
					sendLen += nFullLength;
				}
				sendLen += wowzSession.sendStop(outs);
			}
			else
			{
				// Builds the header in buf: channel byte, three timecode bytes, three big-endian
				// length bytes and a type byte, which is 8 bytes. A 4-byte little-endian source
				// field brings it to 12, so buf must hold at least 12 bytes. Example: length 70000
				// is 0x011170, giving bytes 01 11 70.
				int atotalsent = 0;
				buf[h++] = (byte)(0xFF & cid);
				if (t >= 0x00FFFFFF) 
				{
					buf[h++]=(byte)0xFF; 
					buf[h++]=(byte)0xFF; 
					buf[h++]=(byte)0xFF;
					// mark to send extended timecode after packet header
					TS = true;
				}
				else
				{
					buf[h++]=(byte)(0xFF & (t >> 16)); 
					buf[h++]=(byte)(0xFF & (t >> 8)); 
					buf[h++]=(byte)(0xFF & t);
				}

				buf[h++]=(byte)(0xFF & (nFullLength >> 16)); 
				buf[h++]=(byte)(0xFF & (nFullLength >> 8)); 
				buf[h++]=(byte)(0xFF & nFullLength);

				buf[h++]=(byte)type;

				amfobj.setSize(nFullLength);
				amfobj.setType(type);
				amfobj.setTimecode(isTimecodeAbs?0:dtimecode);

				if (isTimecodeAbs || amfobj.getSrc() != nSrc)
				{
					buf[h++]=(byte)(0xFF & nSrc); // little endian
					buf[h++]=(byte)(0xFF & (nSrc >> 8));
					buf[h++]=(byte)(0xFF & (nSrc >> 16));
					buf[h++]=(byte)(0xFF & (nSrc >> 24));
					amfobj.setSrc(nSrc);
				}
				amfobj.setLastSentAbsTimecode(isTimecodeAbs);

				// For ids of 64 and up, the id minus 64 goes in extra bytes. Example: cid 100
				// gives p 36 and q 2; cid 400 gives p 336 = 0x150 and q 3, with bytes 0x50 then
				// 0x01. The header bytes after the channel byte follow.
				if (cid >= 64)
				{
					// send as two or three byte header
					int p = cid - 64; // a secondary offset (64+255) for values > 255
					int q = p > 255 ? 3 : 2;
					byte [] b1 = new byte[q];

					// 64 + sub-id + cid + data
					if (h < 12)
					{
						b1[0] = (byte)(64 + (q - 2));
					}
					b1[1] = (byte)(0xFF & p);
					if (q == 3) 
						b1[2] = (byte)(0xFF & (p >> 8));
					if (nWriter != null)
					{
						nWriter.write(b1, 0, q, true);
						// buf is copied into fresh arrays before being given to the writer, so
						// reusing buf for later headers cannot change bytes already handed over.
						byte b2[] = new byte[h-1];
						System.arraycopy(buf, 1, b2, 0, h-1);
						nWriter.write(b2, 0, b2.length, true);
					}
					else
					{
						outs.write(b1, 0, q);
						outs.write(buf, 1, h-1);
					}

					atotalsent = h + q - 1;
				}
				else
				{
					// otherwise, send as one byte header
					// 192 + cid + data
					if (h < 12)
						buf[0] |= 0x40;
					if (nWriter != null)
					{
						byte b1[] = new byte[h];
						System.arraycopy(buf, 0, b1, 0, h);
						nWriter.write(b1, 0, b1.length, true);
					}
					else
					{
						outs.write(buf, 0, h);
					}
					atotalsent = h;
				}
				// send extended timecode (if needed) as 4 bytes (between header and data)
				if (TS == true) 
				{
					buf[0] = (byte)(0xFF & (dtimecode >> 24));
					buf[1] = (byte)(0xFF & (dtimecode >> 16));
					buf[2] = (byte)(0xFF & (dtimecode >> 8));
					buf[3] = (byte)(0xFF & dtimecode);
					if (nWriter != null)
					{
						byte b1[] = new byte[4];
						System.arraycopy(buf, 0, b1, 0, 4);
						nWriter.write(b1, 0, b1.length, true);
					}
					else
					{
						outs.write(buf, 0, 4);
					}

					atotalsent = 4;
				}
				// send data
				if (nFullLength > 0)
				{
					// 192 + cid + data
					int total = hxlen + doffset;
					int hx_sent = 0;
					int d_sent = 0;
					int hx_avail = 0;
					int d_avail = 0;

					// Each pass writes up to nChunkSize payload bytes, header slice first, then
					// data. Example: hxlen 20, data 280, chunk 128: pass one sends 20+108, pass
					// two sends a continuation plus 128, and pass three sends a continuation plus
					// 44, reaching 300.
					while(hx_sent + d_sent < total)
					{
						// send follow-up
						if (hx_sent + d_sent > 0)
						{
							if (cid >= 64)
							{							
								h = 0;
								int p = cid - 64; // a secondary offset (64+255) for values > 255
								int q = p > 255 ? 3 : 2;
								buf[h++] = (byte)(192 + (q - 2));
								buf[h++] = (byte)(0xFF & p);
								if (q == 3)
									buf[h++] = (byte)(0xFF & (p >> 8));
								if (nWriter != null)
								{
									byte b1[] = new byte[h];
									System.arraycopy(buf, 0, b1, 0, h);
									nWriter.write(b1, 0, b1.length, true);
								}
								else
									outs.write(buf, 0, h);
								atotalsent += h;
							}
							else
							{
								buf[0] = (byte)(0xFF & cid | 0xC0);
								if (nWriter != null)
								{
									byte b1[] = new byte[1];
									System.arraycopy(buf, 0, b1, 0, 1);
									nWriter.write(b1, 0, b1.length, true);
								}
								else
									outs.write(buf, 0, 1);
								atotalsent++;
							}

							// send extended timecode (if needed) as 4 bytes (between header and data)
							if (TS == true) 
							{
								buf[0] = (byte)(0xFF & (dtimecode >> 24));
								buf[1] = (byte)(0xFF & (dtimecode >> 16));
								buf[2] = (byte)(0xFF & (dtimecode >> 8));
								buf[3] = (byte)(0xFF & dtimecode);
								if (nWriter != null)
								{
									byte b1[] = new byte[4];
									System.arraycopy(buf, 0, b1, 0, 4);
									nWriter.write(b1, 0, b1.length, true);
								}
								else
								{
									outs.write(buf, 0, 4);
								}

								atotalsent=4;
							}
						}
						// send data, less header
						int nAvail = nChunkSize;
						// The last chunk is trimmed to whatever remains.
						if (nAvail > total - (hx_sent + d_sent))
							nAvail = total - (hx_sent + d_sent);
						 
						// send chunk from header
						if (nAvail > 0)
						{
							if (hx_sent < hxlen)
							{
								hx_avail = nAvail;
								if (hx_avail > hxlen - hx_sent)
									hx_avail = hxlen - hx_sent;

								if (nWriter != null)
									nWriter.write(headerBuffer, hxoffset+hx_sent, hx_avail, true);
								else
									outs.write(headerBuffer, hxoffset+hx_sent, hx_avail);

								nAvail -= hx_avail;
								// add to total count
								atotalsent += hx_avail;
								hx_sent += hx_avail;
							}
						}

						// send chunk from data
						if (nAvail > 0)
						{
							if (d_sent < doffset)
							{
								d_avail = nAvail;
								if (d_avail > doffset - d_sent)
									d_avail = doffset - d_sent;

								if (nWriter != null)
									nWriter.write(dataBuffer, dxoffset+d_sent, d_avail, true);
								else
									outs.write(dataBuffer, dxoffset+d_sent, d_avail);

								nAvail -= d_avail;
								// add to total count
								atotalsent += d_avail;
								d_sent += d_avail;
							}
						}
					}
				}

				sendLen = atotalsent;
			}
		}
		catch(Exception ex)
		{
			WMSLoggerFactory.getLogger(loggerClass).error(Base64.equals(100+30,"") + getContextStr() + Base64.equals(-37-38,""), ex);
		}
		
		return sendLen;
	}
	
	/**
	 * Built once in init and reused as the prefix for log messages.
	 */
	public String getContextStr()
	{
		return contextStr;
	}

	/**
	 * Joins application name, instance name and stream name, each part guarded. An exception
	 * leaves the string partly built, and with both fields null it stays empty.
	 */
	private final String buildContextStr()
	{
		String contextStr = "";
		
		try
		{
			if (appInstance != null)
				contextStr = appInstance.getApplication().getName() + "" + appInstance.getName();
		}
		catch(Exception ex) {}
		
		try
		{
			if (stream != null)
				contextStr += "" + stream.getName();
		}
		catch(Exception ex) {}
		
		return contextStr;
	}
}
