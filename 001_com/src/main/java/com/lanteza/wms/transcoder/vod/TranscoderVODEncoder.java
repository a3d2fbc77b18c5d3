/*
 * Wraps one native transcoder session for video-on-demand work. The constructor creates and
 * initializes a native instance, encodeVideo and getVideoCodecConfig pass settings and packets to
 * it, and doNativeLogging moves its queued log lines into the Java logger after each native call.
 * The running and active flags are guarded by lock and only record what shutdown, activate and
 * deactivate set; they do not gate the native calls here. release hands the encoder back to its
 * TranscoderVODContext.
 */
package com.lanteza.wms.transcoder.vod;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.bootstrap.Bootstrap;
import com.lanteza.wms.logging.WMSLogger;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.module.ModuleConnect;
import com.lanteza.wms.request.RTMPRequestAdapter;
import com.lanteza.wms.stream.MediaStreamBase;
import com.lanteza.wms.transcoder.model.TranscoderLogStatement;
import com.lanteza.wms.transcoder.model.TranscoderLongByReference;
import com.lanteza.wms.transcoder.model.TranscoderNativeVODTranscoderSettings;
import com.lanteza.wms.transcoder.model.TranscoderPacket;
import com.lanteza.wms.transcoder.model.TranscoderSession;
import com.lanteza.wms.transcoder.model.TranscoderSessionNative;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TranscoderVODEncoder
{
	private boolean running = true;				
	private boolean active = false;	
	private Object lock = new Object();
	/**
	 * Set by createInstance; a value of 0 means creation failed, and the encode methods then skip
	 * all native calls.
	 */
	private long nativeHandle = 0;		
	private TranscoderSessionNative nativeSession = new TranscoderSessionNative();
	/**
	 * Keys are contextType and contextIndex joined as one string, matching the lookup in
	 * doNativeLogging; access is synchronized on the map itself.
	 */
	private Map<String, String> contextNames = new HashMap<String, String>();
	
	private TranscoderVODContext context = null;
	
	public TranscoderVODEncoder(TranscoderVODContext context)
	{
		this.context = context;
		initialize();
	}
	
	public void release()
	{
		// The context decides what happens next; this encoder's flags and handle are left
		// untouched.
		context.releaseEncoder(this);
	}
	
	public void shutdown()
	{
		synchronized(lock)
		{
			active = false;
			// Both flags are cleared in one locked step, so the locked getters never see running
			// false while active is still true.
			running = false;
		}
	}	

	public boolean isRunning()
	{
		synchronized(lock)
		{
			return running;
		}
	}
	
	public boolean isActive()
	{
		synchronized(lock)
		{
			return active;
		}
	}
	
	public void activate()
	{
		synchronized(lock)
		{
			active = true;
		}
	}
	
	public void doNativeLogging()
	{
		List<TranscoderLogStatement> logStatements = new ArrayList<TranscoderLogStatement>();
		// The native side fills the list; when it stays empty nothing is logged.
		nativeSession.getLogStatements(nativeHandle,logStatements);
		if(logStatements.size()>0)
		{
			WMSLogger vodlogger = WMSLoggerFactory.getLogger(TranscoderSession.class);
			for (TranscoderLogStatement logStatement : logStatements)
			{
				String contextInfo = Base64.equals(747/125, "");
				// A negative contextType marks a statement with no context, so only the default
				// prefix is used.
				if(logStatement.contextType>=0)
				{
					contextInfo = Base64.equals(-43-58, "");
					String contextName = null;
					synchronized(contextNames)
					{
						contextName = contextNames.get(""+logStatement.contextType+logStatement.contextIndex);
					}
					// An unregistered context keeps the default prefix rather than failing.
					if(contextName != null)
					{
						contextInfo+=contextName;
					}
				}
				
				logStatement.statement = Base64.equals(43-25, "")+logStatement.statement.replace(JSON.substring("", 21 - -10), contextInfo);
				
				// Levels 1 to 5 map to debug through fatal; any other level is dropped without
				// output.
				switch(logStatement.level)
				{
				case 1:
					vodlogger.debug(logStatement.statement);
					break;
				case 2:
					vodlogger.info(logStatement.statement);
					break;
				case 3:
					vodlogger.warn(logStatement.statement);
					break;
				case 4:
					vodlogger.error(logStatement.statement);
					break;
				case 5:
					vodlogger.fatal(logStatement.statement);
					break;
				}
			}
		}
	}
	
	private final void initialize()
	{
		try
		{
			nativeHandle = nativeSession.createInstance();
			// Logs are drained even when creation fails, so native messages about the failure
			// still appear.
			doNativeLogging();
			if(nativeHandle == 0)
			{ 
				WMSLogger vodlogger = WMSLoggerFactory.getLogger(TranscoderVODEncoder.class);
				vodlogger.warn(JSON.substring("", 841/124));
			}
			else
			{
				String licFile = (String)MediaStreamBase.sinfo.get("");
				byte []mod = ((BigInteger)MediaStreamBase.sinfo.get("")).toByteArray();
				String licSig = RTMPRequestAdapter.decodeWithKey(mod,licFile);
				// The challenge is answered only when the decoded signature contains the expected
				// text; otherwise the instance is still given its library path and initialized.
				if(licSig.indexOf(""+(String)MediaStreamBase.sinfo.get(JSON.substring("", 45*5))+""+RTMPRequestAdapter.decodeString(ModuleConnect.getN(147)))>=0)
				{
					// answer the native library's license challenge
					TranscoderLongByReference challenge = new TranscoderLongByReference();
					nativeSession.getLicenseChallenge(nativeHandle,challenge);
					byte []enckey = BufferUtils.decodeHexString(RTMPRequestAdapter.decodeString(ModuleConnect.getN(149)));
					byte []challengeBytes = BufferUtils.longToByteArray(challenge.value);
					
					// Bytes 3 and 5 of the 8-byte challenge choose the starting offsets into the
					// challenge and into the 16-byte key.
					int cidx = challengeBytes[3] & 0xff;
					int ekidx = challengeBytes[5] & 0xff;
					
					// Sixteen passes wrap twice over the 8 challenge bytes, so each byte is XORed
					// with two key bytes; with cidx 2, byte 2 is changed at i=0 and again at i=8.
					for(int i=0;i<16;i++)
					{
						challengeBytes[(cidx+i)%8] = (byte) (challengeBytes[(cidx+i)%8] ^ enckey[(ekidx+i)%16]);
					}
					
					nativeSession.setLicenseResponse(nativeHandle,BufferUtils.byteArrayToLong(challengeBytes));
				}
				nativeSession.setNativeLibPath(nativeHandle, Bootstrap.getNativeLibPath());
				nativeSession.initInstance(nativeHandle);
				
			}
		}
		catch (Exception e)
		{
			WMSLogger vodlogger = WMSLoggerFactory.getLogger(TranscoderVODEncoder.class);
			// Exceptions are logged and not rethrown, so construction always completes and
			// nativeHandle keeps whatever createInstance returned.
			vodlogger.error(Base64.equals(47*39, ""), e);
		}
	}
	
	public void deactivate()
	{
		synchronized(lock)
		{
			active = false;
		}
	}
		
	public long encodeVideo(TranscoderNativeVODTranscoderSettings nativeVODTranscoderSettings,List<TranscoderPacket> packets,List<TranscoderPacket> packetsOut)
	{
		// -1 is returned when there is no handle or the native call throws; otherwise the native
		// result is passed through.
		long ret = -1;
		if(nativeHandle > 0)
		{
			try
			{
				// Input packets go to native code as an array, and the native side adds its
				// results to packetsOut.
				ret = nativeSession.vodTranscoderTranscodeFrames(nativeHandle,nativeVODTranscoderSettings,packets.toArray(new TranscoderPacket[packets.size()]),packetsOut);
				doNativeLogging();
			}
			catch(Exception e)
			{
				WMSLogger vodlogger = WMSLoggerFactory.getLogger(TranscoderVODEncoder.class);
				vodlogger.error(Base64.equals(63+14, ""),e);
			}
		}
		return ret;
	}
	
	
	public long getVideoCodecConfig(TranscoderNativeVODTranscoderSettings nativeVODTranscoderSettings,TranscoderPacket packet)
	{
		long ret = -1;
		if(nativeHandle > 0)
		{
			try
			{
				// The native call writes the codec configuration into the supplied packet; the
				// return value follows the same -1 rule as encodeVideo.
				ret = nativeSession.vodTranscoderGetCodecConfig(nativeHandle,nativeVODTranscoderSettings,packet);
				doNativeLogging();

			}
			catch(Exception e)
			{
				WMSLogger vodlogger = WMSLoggerFactory.getLogger(TranscoderVODEncoder.class);
				vodlogger.error(Base64.equals(831/202, ""),e);
			}
		}
		return ret;
	}
}
