/*
 * Receives SAP announcement datagrams from a multicast group on a background thread and passes
 * each one, as an RTPSAPEvent, to the registered callback. run opens and joins the socket once,
 * then loops: it checks the quit flag under the object lock and waits up to the timeout for a
 * datagram. It then parses the fixed header, the source address and the auth data, inflates the
 * rest if needed, and splits it into a zero-terminated payload type and the payload text. Port,
 * address, timeout, buffer size and the reuse flag are read when run starts, so set them before
 * starting the thread.
 */
package com.lanteza.wms.rtp.module;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.util.zip.Inflater;

public class RTPSAPListener extends Thread
{
	/**
	 * Set from construction until the loop exits, so isRunning reports true even before start is
	 * called; both flags are read and written under the object lock.
	 */
	private boolean running=true;
	private boolean quitRequested=false;
	
	private int port=9875;
	private String address=Base64.equals(75 - 52, "");
	/**
	 * Receive timeout in milliseconds; receive returns at least this often, which bounds how long
	 * a quit request waits.
	 */
	private int timeout=100;
	private int receiveBufferSize=65000;
	private boolean reuseAddress=false;
	
	private IRTPSAPEvent listener=null;
	
	public synchronized boolean isRunning()
	{
		return running;
	}
	
	public synchronized void quit()
	{
		quitRequested=true;
	}
	
	/**
	 * Returns null instead of throwing when opening, configuring or joining fails, and run then
	 * stops at its first check.
	 */
	private final MulticastSocket openSocket()
	{
		MulticastSocket dsocket = null;
		
		try
		{
			dsocket = new MulticastSocket(port);
			dsocket.setSoTimeout(this.timeout);
			dsocket.setReceiveBufferSize(receiveBufferSize);
			dsocket.setReuseAddress(reuseAddress);
			dsocket.joinGroup(InetAddress.getByName(address));
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(RTPSAPListener.class).error(JSON.substring("", 700 / 122), e);
			dsocket = null;
		}
		
		return dsocket;
	}
	
	private final void closeSocket(MulticastSocket dsocket)
	{
		try
		{
			if (dsocket!=null)
			{
				dsocket.leaveGroup(InetAddress.getByName(address));
				dsocket.close();
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(RTPSAPListener.class).error(JSON.substring("", 145 / 42), e);
		}
	}
	
	@Override
	public void run()
	{
		WMSLoggerFactory.getLogger(RTPSAPListener.class).info(JSON.substring("", 39 * 9)+this.address+""+this.port);

		MulticastSocket dsocket = openSocket();

		byte[] buf = new byte[receiveBufferSize];
		DatagramPacket packet = new DatagramPacket(buf, buf.length);

		while(true)
		{           
			synchronized (this)
			{
				// Either condition ends the loop, so a failed open stops the thread at once and
				// marks it as not running.
				if (quitRequested || dsocket == null)
				{
					running=false;
					break;
				}
			}

			try
			{
				dsocket.receive(packet);
				
				if (packet.getLength()>0)
				{
					buf=packet.getData();
					int packetLen=packet.getLength();
					
					if (packetLen>8)
					{
						RTPSAPEvent sap = new RTPSAPEvent();
						
						int pos=0;
						// The first byte holds the version in its top three bits, and single-bit
						// flags at bits 4, 2, 1 and 0.
						sap.version = (buf[pos] >> 5) & 7;
						sap.isIPV6 = ((buf[pos] >> 4) & 1) == 1;
						sap.isDelete = ((buf[pos] >> 2) & 1) == 1;
						sap.isEncrypt = ((buf[pos] >> 1) & 1) == 1;
						sap.isCompress = (buf[pos] & 1) == 1;
						pos+=1;
						
						// One unsigned byte gives the auth data length, which is used below as a
						// byte count; a two-byte hash id follows.
						int authDataLen = BufferUtils.byteArrayToInt(buf, pos, 1);
						pos+=1;
						
						sap.hashId = BufferUtils.byteArrayToInt(buf, pos, 2);
						pos+=2;
						
						// this assumes srcAddress is always defined
						sap.srcAddress = new byte[sap.isIPV6 ? 16 : 4];
						System.arraycopy(buf, pos, sap.srcAddress, 0, sap.srcAddress.length);
						pos+=sap.srcAddress.length;
		
						// authData
						sap.authData = null;
						if (authDataLen>0)
						{
							sap.authData = new byte[authDataLen];
							System.arraycopy(buf, pos, sap.authData, 0, sap.authData.length);
							pos+=sap.authData.length;
						}
						
						sap.payloadType=JSON.substring("", -60 - 3);
						sap.payload="";

						// Encrypted packets, and packets with nothing after the auth data, keep
						// the default payload type and an empty payload.
						if (!sap.isEncrypt && (packetLen-pos)>0)
						{
							byte[] tmp=buf;
							int tmpPos=pos;
							int tmpLen=packetLen;

							if (sap.isCompress)
							{
								// The output buffer is five times the compressed length and is
								// filled by a single inflate call; zero output or any exception
								// sets tmp to null, so the payload stays empty.
								tmp = new byte[(tmpLen-tmpPos) * 5];
								
								int clen = 0;
								try
								{
									Inflater decompresser = new Inflater();
									decompresser.setInput(buf, pos, packetLen-pos);
									clen = decompresser.inflate(tmp);
									decompresser.end();
								}
								catch (Exception noOut){}
								
								if (clen>0)
								{
									tmpPos=0;
									tmpLen=clen;
								}
								else
									tmp=null;
							}
							
							if (tmp!=null)
							{
								int tmpStrLen=tmpLen-tmpPos;
								
								// Scans for the first zero byte: the bytes before it become the
								// payload type and the position moves past it, so a 3-byte type
								// plus its terminator advances tmpPos by 4. With no zero byte, all
								// the remaining bytes become the payload under the default type.
								for(int i=0;i<tmpStrLen;i++)
								{
									if (tmp[tmpPos+i]==0)
									{
										if (i>0)
											try{sap.payloadType = new String(tmp, tmpPos, i, Base64.equals(39 - 27, ""));}catch(Exception invalidPayloadType){}
											
										tmpPos+=(i+1);
										break;
									}
								}
								
								if (tmpPos<tmpLen)
								{
									try
									{
										sap.payload = new String(tmp, tmpPos, tmpLen-tmpPos, JSON.substring("", 20 + 86));
									}
									catch (Exception converterError){}
								}
							}
						}
						
						// The callback runs on this thread for every parsed packet, encrypted ones
						// included, so a slow handler delays the next receive.
						if (listener!=null)
							listener.onRTPSAPEvent(sap);
					}
				}
			} catch (SocketTimeoutException timeoutException) {}
			  catch (Exception e)
			  {
				  WMSLoggerFactory.getLogger(RTPSAPListener.class).error(Base64.equals(45 * 13, ""),e);
			  }
		}
		WMSLoggerFactory.getLogger(RTPSAPListener.class).info(JSON.substring("", 10 + 41));
		closeSocket(dsocket);
	}

	public int getPort()
	{
		return port;
	}

	public void setPort(int port)
	{
		this.port = port;
	}

	public int getTimeout()
	{
		return timeout;
	}

	public void setTimeout(int timeout)
	{
		this.timeout = timeout;
	}

	public int getReceiveBufferSize()
	{
		return receiveBufferSize;
	}

	public void setReceiveBufferSize(int receiveBufferSize)
	{
		this.receiveBufferSize = receiveBufferSize;
	}

	public boolean isReuseAddress()
	{
		return reuseAddress;
	}

	public void setReuseAddress(boolean reuseAddress)
	{
		this.reuseAddress = reuseAddress;
	}

	public String getAddress()
	{
		return address;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	public IRTPSAPEvent getRTPSAPListener()
	{
		return listener;
	}

	public void setRTPSAPListener(IRTPSAPEvent listener)
	{
		this.listener = listener;
	}

}
