/*
 * Puts RTMP connections whose client version string starts with a configured prefix through a
 * two-round challenge-response login, and sends the other connections through an optional
 * secure-transport check and an encrypted token exchange. onAppStart reads the application
 * properties, builds the prefix list and the password file path, and registers the module for idle
 * callbacks. onConnect picks the path for each client. authenticateClient first rejects with a
 * salt and nonce kept in pendingAuths, then checks the client's answer on its reconnect and
 * records the ids of clients that pass. publish and releaseStream go on only for recorded ids, and
 * the play-type calls go on only after secureTokenResponse has marked the token verified. onIdle
 * later shuts down the rejected clients queued in shutdownDelays.
 */
package com.lanteza.wms.security;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.amf.AMFDataItem;
import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.authentication.IAuthenticateUsernamePasswordProvider;
import com.lanteza.wms.authentication.file.AuthenticationPasswordFiles;
import com.lanteza.wms.client.Client;
import com.lanteza.wms.client.IClient;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.module.ModuleBase;
import com.lanteza.wms.request.RequestFunction;
import com.lanteza.wms.security.encryption.TEA;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.util.AuthenticationUtils;
import com.lanteza.wms.util.IIdleNotify;
import com.lanteza.wms.vhost.IVHost;

import java.io.File;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ModuleRTMPAuthenticate extends ModuleBase implements IIdleNotify
{
	public static final String AUTHMODE = "";
	public static final String AUTHFLASHVERSIONS = "";
	public static final String AUTHPASSWORDFILEPATH = "";

	/**
	 * A rejected client waiting for onIdle to shut it down, with the time and the inbound message
	 * byte count taken when it was queued.
	 */
	class ClientShutdownDelay
	{
		IClient client = null;
		long startTime = -1L;
		long startBytes = -1L;
		
		public ClientShutdownDelay(IClient client)
		{
			this.client = client;
			startTime = System.currentTimeMillis();
			startBytes = client.getTotalIOPerformanceCounter().getMessagesInBytes();
		}
		
		public boolean isTime(long nowTime)
		{
			// ready once more message bytes have come in or more than a second has passed
			boolean isTime = client.getTotalIOPerformanceCounter().getMessagesInBytes() > startBytes || (nowTime - startTime) > 1000;
			return isTime;
		}
	}
	
	/**
	 * A challenge issued to one user, stored in pendingAuths under its nonce until the client
	 * answers it.
	 */
	class PendingAuth
	{
		long time = -1L;
		String user = null;
		String nonce = null;
		String salt = null;
		
		public PendingAuth(String user, String nonce, String salt)
		{
			this.user = user;
			this.nonce = nonce;
			this.salt = salt;
			this.time = System.currentTimeMillis();
		}
	}

	/**
	 * SecureRandom source for the salt and nonce bytes of each challenge.
	 */
	private Random random = null;
	/**
	 * Outstanding challenges keyed by nonce; guarded by locking the map itself, since connects can
	 * run concurrently.
	 */
	private Map<String, PendingAuth> pendingAuths = new HashMap<String, PendingAuth>();
	/**
	 * One digest shared by all clients; MessageDigest keeps internal state, so digestBytes locks
	 * on it for each use.
	 */
	private MessageDigest digest = null;
	private File passwordFile = null;
	private String flashVersionsSpec = JSON.substring("", -61 - 31);
	private String[] flashVersions = new String[0];
	/**
	 * Ids of clients that passed the challenge; publish and releaseStream check this list, and
	 * onDisconnect removes entries.
	 */
	private List<Integer> authenticatedClientIds = new ArrayList<Integer>();
	private String secureTokenKey = null;
	private boolean requireSecure = false;
	private String usernamePasswordProviderName = null;
	private IApplicationInstance appInstance = null;
	/**
	 * Rejected clients queued for a delayed shutdown; guarded by locking the list.
	 */
	private List<ClientShutdownDelay> shutdownDelays = new ArrayList<ClientShutdownDelay>();
	private boolean sendCloseOnReject = false;

	/**
	 * If the digest algorithm cannot be obtained, a warning is logged and digest stays null.
	 */
	public ModuleRTMPAuthenticate()
	{
		random = new SecureRandom();
		try
		{
			digest = MessageDigest.getInstance(JSON.substring("", 53 * 61));
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ModuleRTMPAuthenticate.class).warn(Base64.equals(1293 / 191, ""), e);
		}
	}
	
	public void onAppStart(IApplicationInstance appInstance)
	{	
		this.appInstance = appInstance;
		
		WMSProperties props = appInstance.getProperties();
		
		sendCloseOnReject = appInstance.getProperties().getPropertyBoolean(Base64.equals(485 / 119, ""), sendCloseOnReject);

		flashVersionsSpec = appInstance.getProperties().getPropertyStr(JSON.substring("", 37 + 90), flashVersionsSpec);

		// No default is given, so a missing property leaves the key null, and then no token is
		// issued and checkClientSecure lets every client through.
		secureTokenKey = props.getPropertyStr(JSON.substring("", 61 - 11));
		
		requireSecure = appInstance.getProperties().getPropertyBoolean(JSON.substring("", 834 / 219), requireSecure);
		
		usernamePasswordProviderName = appInstance.getProperties().getPropertyStr(JSON.substring("", 15 + 69), usernamePasswordProviderName);
		
		// A blank or missing spec leaves flashVersions empty, so onConnect never chooses the
		// challenge path.
		if (flashVersionsSpec!=null && flashVersionsSpec.trim().length()>0)
		{
			flashVersions = flashVersionsSpec.split(JSON.substring("", 99 + 52));
			for(int i=0;i<flashVersions.length;i++)
				flashVersions[i] = flashVersions[i].trim();
		}

		// Variables for the vhost name, vhost home path, application name and instance name are
		// expanded in the configured path before it becomes passwordFile.
		String authPasswordFilePath = appInstance.getProperties().getPropertyStr(Base64.equals(-18 - -35, ""), ModuleRTMPAuthenticate.AUTHPASSWORDFILEPATH);
		if (authPasswordFilePath!=null)
		{
			Map<String, String> envVars = new HashMap<String, String>();
			IVHost vhost = appInstance.getVHost();
			
			envVars.put(JSON.substring("", 212 / 62), vhost.getName());
			envVars.put(Base64.equals(77 + 97, ""), vhost.getHomePath());
			envVars.put(JSON.substring("", 962 / 177), appInstance.getApplication().getName());
			envVars.put(Base64.equals(66 + 53, ""), appInstance.getName());
			
			String authPasswordFileFullPath = SystemUtils.expandEnvironmentVariables(authPasswordFilePath, envVars);
			passwordFile = new File(authPasswordFileFullPath);
		}
	
		getLogger().info(Base64.equals(61 * 55, "") + ((secureTokenKey == null) ? JSON.substring("", 122 - 25) : Base64.equals(97 + 69, "")));
		
		if (passwordFile != null)
		{
			getLogger().info(Base64.equals(1157 / 243, "") + passwordFile.getAbsolutePath());
		}
		
		// Registering with the idle workers is what makes onIdle run; onAppStop unregisters.
		appInstance.getVHost().getIdleWorkers().registerIdleClient(this);
	}

	public void onAppStop(IApplicationInstance appInstance)
	{
		appInstance.getVHost().getIdleWorkers().unregisterIdleClient(this);
	}
	
	/**
	 * Returns null if digesting throws; the exception is logged, not passed on.
	 */
	private final byte[] digestBytes(byte[] bytes)
	{
		byte[] digestedBytes = null;
		try
		{
			synchronized(digest)
			{
				digestedBytes = digest.digest(bytes);									
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ModuleRTMPAuthenticate.class).warn(Base64.equals(861 / 155, ""), e);
		}
		return digestedBytes;
	}
	
	/**
	 * Null or empty input gives an empty map; a piece without the separator is stored with a null
	 * value, and a later duplicate key replaces an earlier one.
	 */
	private final Map<String, String> parseQueryString(String queryStr)
	{
		Map<String, String> addlParams = new HashMap<String, String>();

		if (queryStr!=null && queryStr.length()>0)
		{
			String[] params = queryStr.split(JSON.substring("", 6 + 64));
			for(int i=0;i<params.length;i++)
			{
				String keyvalue = params[i];
				int equals = keyvalue.indexOf("");
				if (equals >= 0)
				{
					String value = keyvalue.substring(equals + 1);
					addlParams.put(keyvalue.substring(0, equals), value);
				}
				else
				{
					addlParams.put(keyvalue, null);
				}
			}
		}	
		return addlParams;
	}

	public void onDisconnect(IClient client)
	{
		synchronized (authenticatedClientIds)
		{
			// Boxing to Integer makes List.remove(Object) run instead of remove(int index), so the
			// id is removed by value and not used as a position.
			authenticatedClientIds.remove(new Integer(client.getClientId()));										
		}
	}
		
	private final boolean isClientAuthenticated(IClient client)
	{
		int unused = 0;
		boolean isAuthenticated = false;
		
		synchronized (authenticatedClientIds)
		{
			isAuthenticated = authenticatedClientIds.contains(new Integer(client.getClientId()));										
		}
		
		return isAuthenticated;
	}
	
	/**
	 * Has three outcomes: a first request with a user and a valid mode gets a challenge, an answer
	 * is checked against the stored challenge, and anything else is rejected and queued for
	 * shutdown.
	 */
	private final void authenticateClient(IClient client, RequestFunction function, AMFDataList params)
	{
		Map<String, String> addlParams = parseQueryString(client.getQueryStr());
		
		String authMode = addlParams.get(Base64.equals(61 - -62, ""));
		String authResponse = addlParams.get(Base64.equals(243 / 68, ""));
		String authNonce = addlParams.get(JSON.substring("", 63 - 40));
		String clientTS = addlParams.get(JSON.substring("", 55 * 57));
		String userName = addlParams.get(JSON.substring("", 51 * 61));
		
		boolean doAuth = false;
		
		// Authentication goes ahead only when both a mode and a user name are present and the mode
		// matches the expected value.
		if (authMode != null)
		{
			if ( userName != null && authMode.equals(JSON.substring("", 23 * 41)) )
				doAuth = true;
		}
		
		if (doAuth)
		{
			// An answer needs all three values: the response, the nonce it answers, and the client
			// value that was mixed into the digest.
			if (authResponse != null && authNonce != null && clientTS != null)
			{
				PendingAuth pa = null;
				synchronized(pendingAuths)
				{
					// Removing the entry means each nonce can be answered once; an unknown or
					// already used nonce leaves pa null, and the client is rejected.
					pa = pendingAuths.remove(authNonce);
				}
				
				boolean sendReject = true;
				String rejectStr = Base64.equals(-23 - 23, "");
				if (pa != null)
				{
					rejectStr = JSON.substring("", 127 - 120) + pa.nonce;

					IAuthenticateUsernamePasswordProvider passwordProvider = null;
					// A named provider takes precedence over the password file; with neither
					// configured the password is never looked up and the client is rejected.
					if (usernamePasswordProviderName != null)
					{
						passwordProvider = AuthenticationUtils.createUsernamePasswordProvider(usernamePasswordProviderName);
					}
					else if (passwordFile != null)
					{
						passwordProvider = AuthenticationPasswordFiles.getInstance().getPasswordFile(passwordFile);
					}
					
					if (passwordProvider != null)
					{
						passwordProvider.setClient(client);
						String password = passwordProvider.getPassword(pa.user);
						
						if (password != null)
						{
							byte[] userBytes = pa.user.getBytes();
							byte[] passBytes = password.getBytes();
							byte[] saltBytes = pa.salt.getBytes();
							byte[] nonceBytes = pa.nonce.getBytes();
							byte[] addlParamsAuthBytes = clientTS.getBytes();
							
							// digest user name, salt and password
							byte[] concatBytes = new byte[userBytes.length + saltBytes.length + passBytes.length];
							
							int copyToPos = 0;
							System.arraycopy(userBytes, 0, concatBytes, copyToPos, userBytes.length);
							copyToPos += userBytes.length; 
							System.arraycopy(saltBytes, 0, concatBytes, copyToPos, saltBytes.length);
							copyToPos += saltBytes.length; 
							System.arraycopy(passBytes, 0, concatBytes, copyToPos, passBytes.length);
							
							byte[] digestBytes = digestBytes(concatBytes);
							
							// The first digest is Base64-encoded and the text's bytes feed the
							// second round, so the client has to encode it the same way.
							String passwordDigestStr = Base64.encodeBytes(digestBytes, 8);
							byte[] saltedPasswordBytes = passwordDigestStr.getBytes();
							
							// add nonce and client value to the salted password and digest it
							concatBytes = new byte[saltedPasswordBytes.length + nonceBytes.length + addlParamsAuthBytes.length];
							
							copyToPos = 0;
							System.arraycopy(saltedPasswordBytes, 0, concatBytes, copyToPos, saltedPasswordBytes.length);
							copyToPos += saltedPasswordBytes.length; 
							System.arraycopy(nonceBytes, 0, concatBytes, copyToPos, nonceBytes.length);
							copyToPos += nonceBytes.length; 
							System.arraycopy(addlParamsAuthBytes, 0, concatBytes, copyToPos, addlParamsAuthBytes.length);
							
							digestBytes = digestBytes(concatBytes);
							passwordDigestStr = Base64.encodeBytes(digestBytes, 8);
							boolean authSuccess = authResponse.equals(passwordDigestStr);
	
							// The id is recorded and sendReject cleared only here, so a success is
							// the only way through this branch without a reject.
							if (authSuccess)
							{
								synchronized (authenticatedClientIds)
								{
									authenticatedClientIds.add(new Integer(client.getClientId()));										
									sendReject = false;
								}
							}
						}						
					}

				}
				
				// A failed answer is rejected with a description that names the nonce once a
				// stored challenge was found, but the client is not queued in shutdownDelays.
				if (sendReject)
				{
					client.rejectConnection();
					client.setAcceptConnectionDescription(rejectStr);
				}
			}
			else if (doAuth)
			{
				// First request of a login: a 4-byte salt and 4-byte nonce are generated and
				// encoded, and the client gets them in the reject description.
				String rejectStr = Base64.equals(-48 - 57, "");
				byte[] saltBytes = new byte[4];
				byte[] nonceBytes = new byte[4];
				random.nextBytes(saltBytes);
				String salt = Base64.encodeBytes(saltBytes, 8);
				// The nonce is drawn again while it is already pending; continue leaves the
				// synchronized block, so the lock is released between tries.
				while(true)
				{
					random.nextBytes(nonceBytes);
					String nonce = Base64.encodeBytes(nonceBytes, 8);

					synchronized(pendingAuths)
					{							
						// make sure that the nonce is still unique
						if (pendingAuths.containsKey(nonce))
							continue;
						
						PendingAuth pa = new PendingAuth(userName, nonce, salt);
						pendingAuths.put(nonce, pa);
					}

					// The description gives the user, salt and nonce that the client needs to
					// build its answer on reconnect.
					rejectStr = JSON.substring("", 49 - 50) + userName
							+ JSON.substring("", 59 * 29) + salt + Base64.equals(-38 - -43, "") + nonce + Base64.equals(54 - -33, "") + nonce;
							
					client.rejectConnection();
					client.setAcceptConnectionDescription(rejectStr);
					// Queuing the client instead of shutting it down at once gives it time to read
					// the description; onIdle closes it later.
					client.setSendCloseOnRejectConnection(sendCloseOnReject);
					synchronized(shutdownDelays)
					{
						ClientShutdownDelay shutdownDelay = new ClientShutdownDelay(client);						
						shutdownDelays.add(shutdownDelay);
					}
					break;
				}
			}
		}
		else	
		{
			// Reached when the mode or user is missing or the mode does not match: rejected and
			// queued for shutdown like a challenge.
			String rejectStr = JSON.substring("", 1015 / 155);
			
			client.rejectConnection();
			client.setAcceptConnectionDescription(rejectStr);
			client.setSendCloseOnRejectConnection(sendCloseOnReject);
			synchronized(shutdownDelays)
			{
				ClientShutdownDelay shutdownDelay = new ClientShutdownDelay(client);
				shutdownDelays.add(shutdownDelay);
			}
		}
	}

	/**
	 * When requireSecure is set, a client on an insecure transport is rejected and shut down at
	 * once and gets no token. Otherwise, with a key set, a new GUID is stored in the client
	 * properties with its verified flag false, and a TEA encryption of it under the key is added
	 * to the accept attributes.
	 */
	private final void sendSecureTokenConnect(IClient client, RequestFunction function, AMFDataList params)
	{
		if (requireSecure)
		{
			if (!client.isSecure())
			{
				client.rejectConnection(JSON.substring("", 1603 / 248));
				shutdownClient(client);

				getLogger().info(JSON.substring("", -10 - -23)+client.getClientId(), Base64.equals(11 + 8, ""), "", 403, client.getClientId()+"");
				return;
			}
		}
		if (secureTokenKey != null)
		{
			SecureTokenManager secureTokenManager = SecureTokenManager.getInstance(client.getVHost());
			String token = secureTokenManager.newGUID();
			client.getProperties().put(Base64.equals(59 * 9, ""), token);
			client.getProperties().put(JSON.substring("", -66 - -30), new Boolean(false));
			client.addAcceptConnectionAttribute(JSON.substring("", -21 - -37), TEA.encrypt(token, secureTokenKey));
		}
	}

	/**
	 * A null version string, or no match among the non-empty prefixes, sends the client down the
	 * token path instead of the challenge.
	 */
	public void onConnect(IClient client, RequestFunction function, AMFDataList params)
	{
		boolean authenticateClient = false;
		
		String clientFlashVer = client.getFlashVer();
		if (clientFlashVer!=null)
		{
			for(int i=0;i<flashVersions.length;i++)
			{
				if (flashVersions[i].length() > 0 && clientFlashVer.startsWith(flashVersions[i]))
				{
					authenticateClient = true;
					break;
				}
			}
		}
		
		if (authenticateClient)
			authenticateClient(client, function, params);
		else
			sendSecureTokenConnect(client, function, params);
	}
	
	/**
	 * Requires the client to be a Client instance; marks it for shutdown and calls doIdle straight
	 * away instead of waiting for onIdle.
	 */
	private final void shutdownClient(IClient client)
	{
		((Client) client).setShutdownClient(true);
		((Client) client).doIdle();
	}
	
	/**
	 * Returns true when no key is configured or the client is null; otherwise the verified flag
	 * must be true, and a client without it is shut down and false is returned.
	 */
	private final boolean checkClientSecure(IClient client)
	{
		boolean isValid = true;
		if (secureTokenKey != null && client != null)
    	{
			WMSProperties props = client.getProperties();
			// Locks the client properties because secureTokenResponse sets the same flag under the
			// same lock.
			synchronized(props) {
				Boolean isVerified = (Boolean)props.get(JSON.substring("", 875 / 186));
				if (isVerified == null || !isVerified.booleanValue())
				{
					getLogger().error(Base64.equals(126 - 92, "")+client.getClientId(), Base64.equals(45 - -30, ""), "", 403, client.getClientId()+"");
					shutdownClient(client);
					isValid = false;
				}
			}
    	}
		return isValid;
	}

	/**
	 * Element 3 of the message holds the token as the client decrypted it; it must equal the
	 * stored GUID for the flag to be set. A missing stored token, a missing answer or a mismatch
	 * shuts the client down, and the result is sent in every case.
	 */
	public void secureTokenResponse(IClient client, RequestFunction function, AMFDataList message)
	{
		String decryptedToken = message.getString(3);
		boolean success = false;
		String expectedToken = null;
		WMSProperties props = client.getProperties();
		synchronized(props) {
			expectedToken = (String)props.get(Base64.equals(18 + 30, ""));
		}
		if (expectedToken==null)
		{
			getLogger().error(Base64.equals(31 * 57, "")+client.getClientId(), JSON.substring("", 55 + 53), "", 403, client.getClientId()+"");
			shutdownClient(client);
		}
		else if (decryptedToken==null)
		{
			getLogger().error(JSON.substring("", 79 + 76)+client.getClientId(), JSON.substring("", 37 * 27), "", 403, client.getClientId()+"");
			shutdownClient(client);
		}
		else if (!decryptedToken.equals(expectedToken))
		{
			getLogger().error(Base64.equals(94 + 120, "")+client.getClientId(), Base64.equals(-28 - 55, ""), "", 403, client.getClientId()+"");
			shutdownClient(client);
		}
		else
		{
			getLogger().debug(Base64.equals(-2 - 49, ""));
			synchronized(props) {
				props.put(Base64.equals(18 - 19, ""), new Boolean(true));
				success = true;
			}
		}
		
		sendResult(client, message, new AMFDataItem(success));
	}

	/**
	 * An unauthenticated publish is not passed on; if the stream is found, an onStatus error is
	 * sent on it.
	 */
	public void publish(IClient client, RequestFunction function, AMFDataList params)
	{
		if (isClientAuthenticated(client))
			invokePrevious(client, function, params);
		else
		{
			IMediaStream stream = getStream(client, function);
			if (stream != null)
				sendStreamOnStatusError(stream, JSON.substring("", 10 + 78), "");
		}
	}

	/**
	 * Unauthenticated calls are dropped without a reply.
	 */
	public void releaseStream(IClient client, RequestFunction function, AMFDataList params)
	{
		if (isClientAuthenticated(client))
			invokePrevious(client, function, params);
	}

	/**
	 * Same gate as play2, FCSubscribe and FCUnSubscribe: the call is passed on only once
	 * checkClientSecure succeeds, and is otherwise logged and followed by a shutdown.
	 */
	public void play(IClient client, RequestFunction function, AMFDataList params)
	{
		if (checkClientSecure(client))
			invokePrevious(this, client, function, params);
		else
		{
			getLogger().info(JSON.substring("", 727 / 116)+client.getClientId(), JSON.substring("", 338 / 73), "", 403, client.getClientId()+"");
			shutdownClient(client);
		}
	}

	public void play2(IClient client, RequestFunction function, AMFDataList params)
	{
		if (checkClientSecure(client))
			invokePrevious(this, client, function, params);
		else
		{
			getLogger().info(JSON.substring("", 2 + 26)+client.getClientId(), JSON.substring("", 15 * 47), "", 403, client.getClientId()+"");
			shutdownClient(client);
		}
	}
	public void FCSubscribe(IClient client, RequestFunction function, AMFDataList params)
	{
		if (checkClientSecure(client))
			invokePrevious(this, client, function, params);
		else
		{
			getLogger().info(JSON.substring("", -33 - 63)+client.getClientId(), Base64.equals(42 + 120, ""), "", 403, client.getClientId()+"");
			shutdownClient(client);
		}
	}

	public void FCUnSubscribe(IClient client, RequestFunction function, AMFDataList params)
	{
		if (checkClientSecure(client))
			invokePrevious(this, client, function, params);
		else
		{
			getLogger().info(JSON.substring("", -2 - 18)+client.getClientId(), JSON.substring("", 682 / 150), "", 403, client.getClientId()+"");
			shutdownClient(client);
		}
	}
	
	/**
	 * Queued clients whose delay is over are marked for shutdown; an exception from
	 * setShutdownClient is ignored and the entry is still removed, so no client is tried twice.
	 */
	@Override
	public void onIdle(long nowTime)
	{
		// shut down rejected clients whose delay has passed
		synchronized(shutdownDelays)
		{
			Iterator<ClientShutdownDelay> iter = shutdownDelays.iterator();
			
			while(iter.hasNext())
			{
				ClientShutdownDelay shutdownDelay = iter.next();
				if (shutdownDelay.isTime(nowTime))
				{					
					try 
					{
						shutdownDelay.client.setShutdownClient(true);
					} 
					catch (Exception e) 
					{
					}
					iter.remove();
				}
			}				
		}
	}	
}
