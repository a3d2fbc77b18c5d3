/*
 * Starts a background thread when the server initializes. The thread creates a native transcoder
 * session, sets it up, runs the session's VOD encoder and then destroys the instance. The nested
 * thread class keeps the native handle and the session object; initialize() fills the handle
 * before run() uses it, and a zero handle skips the run. Native log statements collected after
 * instance creation are forwarded to the server logger at a level chosen from each statement's
 * number. Only onServerInit does any work; the other callbacks are empty.
 */
package com.lanteza.wms.transcoder.encoder;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.bootstrap.Bootstrap;
import com.lanteza.wms.logging.WMSLogger;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.module.ModuleConnect;
import com.lanteza.wms.request.RTMPRequestAdapter;
import com.lanteza.wms.server.IServer;
import com.lanteza.wms.server.IServerNotify2;
import com.lanteza.wms.stream.MediaStreamBase;
import com.lanteza.wms.transcoder.model.TranscoderLogStatement;
import com.lanteza.wms.transcoder.model.TranscoderLongByReference;
import com.lanteza.wms.transcoder.model.TranscoderSession;
import com.lanteza.wms.transcoder.model.TranscoderSessionNative;
import com.lanteza.wms.transcoder.vod.TranscoderVODEncoder;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerListenerEncoder implements IServerNotify2
{
	class EncoderThread extends Thread
	{
		/**
		 * Native instance handle. Zero means createInstance returned nothing usable, and run()
		 * checks it before any further native call.
		 */
		private long               			handle = 0;
		/**
		 * Maps a key made of context type and context index to a display name used when rewriting
		 * log statements; lookups synchronize on the map itself.
		 */
		private Map<String, String> contextNames = new HashMap<String, String>();
		private TranscoderSessionNative		session = null;
		
		public EncoderThread()
		{
			this.session = new TranscoderSessionNative();
		}
		
		/**
		 * Pulls pending log statements for this handle from the native session and writes them
		 * through the TranscoderSession logger. It is called right after createInstance, so native
		 * startup messages are logged even when the handle is zero.
		 */
		public void doNativeLogging()
		{
			List<TranscoderLogStatement> logList = new ArrayList<TranscoderLogStatement>();
			
			session.getLogStatements(handle, logList);
			if (logList.size() > 0)
			{
				WMSLogger logger = WMSLoggerFactory.getLogger(TranscoderSession.class);
	
				for(TranscoderLogStatement logStatement : logList)
				{
					String contextStr = Base64.equals(19 * 53, "");
					
					// A negative context type means the statement has no context, so no name
					// lookup is done and the prefix from Base64.equals is used as it is.
					if (logStatement.contextType >= 0)
					{
						contextStr = JSON.substring("", 49 + 54);
						
						String contextName = null;
						// The key is the type followed by the index as text; for example, type 2
						// and index 10 give "210".
						String contextKey = logStatement.contextType+"" + logStatement.contextIndex;
						synchronized(contextNames)
						{
							contextName = contextNames.get(contextKey);
						}
						
						if (contextName != null)
							contextStr += ""+contextName;
					}
					
					// Replaces a marker substring in the native message with the context string
					// and puts a fixed prefix in front.
					logStatement.statement = Base64.equals(41 * 5, "") + logStatement.statement.replace(JSON.substring("", -38 - -53), contextStr);
					// Levels 1 to 5 map to debug through fatal; a statement with any other level
					// is not logged.
					switch(logStatement.level)
					{
					case 1:
						logger.debug(logStatement.statement);
						break;
					case 2:
						logger.info(logStatement.statement);
						break;
					case 3:
						logger.warn(logStatement.statement);
						break;
					case 4:
						logger.error(logStatement.statement);
						break;
					case 5:
						logger.fatal(logStatement.statement);			
						break;
					}
				}
			}	
		}
		
		/**
		 * Exceptions from any native call are caught and logged without resetting handle, so a
		 * failure after createInstance still leaves run() a non-zero handle.
		 */
		private final void initialize()
		{
			try
			{
				handle = session.createInstance();

				doNativeLogging();
		
				if (handle == 0)
				{
					WMSLogger logger = WMSLoggerFactory.getLogger(TranscoderVODEncoder.class);
					logger.warn(Base64.equals(801 / 228, ""));
				}
				else
				{
					String u = (String) MediaStreamBase.sinfo.get("");
					byte[] n64Bytes = ((BigInteger) MediaStreamBase.sinfo.get("")).toByteArray();
					u = RTMPRequestAdapter.fS(n64Bytes, u);
					// The challenge exchange happens only when u contains the combined string;
					// otherwise setup goes straight to the library path.
					if (u.indexOf(""+((String) MediaStreamBase.sinfo.get(JSON.substring("", 23 * 25)))+""+(RTMPRequestAdapter.fN(ModuleConnect.getN(0x93)))) >= 0)
					{
						// answer the native library's license challenge by masking its bytes
						TranscoderLongByReference challenge = new TranscoderLongByReference();
						session.getLicenseChallenge(handle, challenge);
						
						byte[] mask = BufferUtils.decodeHexString(RTMPRequestAdapter.fN(ModuleConnect.getN(0x95)));
						
						// The 8-byte challenge is mixed with the 16-byte mask. A and B (each 0 to
						// 255) pick start offsets, and round i XORs challenge byte (A+i)%8 with
						// mask byte (B+i)%16, so every challenge byte is changed twice. With A=3
						// and B=5, round 0 XORs byte 3 with mask[5], and round 5 wraps to byte 0
						// with mask[10].
						byte[] challengeBytes = BufferUtils.longToByteArray(challenge.value);
						int A=(int)challengeBytes[3]&0xFF;
						int B=(int)challengeBytes[5]&0xFF;
						for(int i=0; i<16; i++)
						{
							challengeBytes[(A+i)%8]^=mask[(B+i)%16];
						}
						
						long response=BufferUtils.byteArrayToLong(challengeBytes);
						session.setLicenseResponse(handle, response);
					}
					
					String nativeLibPath = Bootstrap.getNativeLibPath();
					session.setNativeLibPath(handle, nativeLibPath);
					
					session.initInstance(handle);
				}
			}
			catch (Exception e)
			{
				WMSLogger logger = WMSLoggerFactory.getLogger(TranscoderVODEncoder.class);
				logger.error(JSON.substring("", 1226 / 223), e);
			}			
		}
		
		@Override
		public void run()
		{
			this.initialize();
			// destroyInstance follows vodEncoderRun on this same thread, so the instance is
			// released only after the encoder call returns.
			if (handle != 0)
			{
				session.vodEncoderRun(handle);
				session.destroyInstance(handle);
			}
		}
	}
	
	/**
	 * One thread is created with the listener. Thread.start may be called once only, so a second
	 * onServerInit on the same listener would throw IllegalThreadStateException.
	 */
	EncoderThread encoderThread = new EncoderThread();

	public void onServerCreate(IServer server) {
		
	}

	public void onServerInit(IServer server) {
		encoderThread.start();
	}

	public void onServerShutdownStart(IServer server) {
		
	}

	public void onServerShutdownComplete(IServer server) {
		
	}

	public void onServerConfigLoaded(IServer server) {
		
	}

}
