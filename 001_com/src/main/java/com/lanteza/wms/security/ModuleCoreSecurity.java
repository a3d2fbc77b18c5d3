package com.lanteza.wms.security;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.StringUtils;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.amf.AMFData;
import com.lanteza.wms.amf.AMFDataItem;
import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.amf.AMFDataObj;
import com.lanteza.wms.application.ApplicationInstance;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.authentication.IAuthenticateUsernamePasswordProvider;
import com.lanteza.wms.authentication.file.AuthenticationPasswordFiles;
import com.lanteza.wms.client.Client;
import com.lanteza.wms.client.IClient;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerSession;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.module.IModuleOnConnect;
import com.lanteza.wms.module.IModuleOnStream;
import com.lanteza.wms.module.ModuleBase;
import com.lanteza.wms.request.RequestFunction;
import com.lanteza.wms.rtp.model.RTPSession;
import com.lanteza.wms.security.encryption.TEA;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.IMediaStreamActionNotify;
import com.lanteza.wms.stream.MediaStream;
import com.lanteza.wms.util.AuthenticationUtils;
import com.lanteza.wms.util.IIdleNotify;
import com.lanteza.wms.util.ModuleUtils;
import com.lanteza.wms.util.SecurityUtils;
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

/**
 * <p>Security module: client version checks, password authentication, IP filters,
 * connection limits and secure tokens.</p>
 */
public class ModuleCoreSecurity extends ModuleBase implements IModuleOnConnect, IModuleOnStream, IIdleNotify
{
	private static final Class<ModuleCoreSecurity> selfClass = ModuleCoreSecurity.class;
	private boolean securityEnabled = true;
	private boolean passwordAuthEnabled = false;
	
	// IP filter implementation
	protected List<String> publishIPWhiteList = null;
	protected List<String> publishIPBlackList = null;
	protected boolean publishCheckWhiteList = false;
	protected boolean publishCheckBlackList = false;

	private boolean rejectExistingStreams = false;
	private String validFlashVersionsStr = JSON.substring("", 680 / 148);
	private List<String> validFlashVersions = new ArrayList<String>();
	
	private List<Integer> connectedClientIds = new ArrayList<Integer>();
	
	private Random random = null;
	private Map<String, PendingAuth> pendingAuths = new HashMap<String, PendingAuth>();
	private MessageDigest digest = null;
	private File passwordFile = null;

	// Pluggable username password provider
	private String usernamePasswordProviderName = null;
	
	private int maxConnections = 0;

	// IP filter implementation
	protected List<String> playIPWhiteList = null;
	protected List<String> playIPBlackList = null;
	protected boolean playCheckWhiteList = false;
	protected boolean playCheckBlackList = false;

	// encryption support
	private boolean requireSecureConnection = false;

	// secure token support
	private String secureTokenKey = null;
	private boolean secureTokenEnabled = false;
	private boolean checkClientOnStreamCreate = true;
	private boolean secureTokenOnPlay = false;
	private boolean secureTokenOnPublish = false;

	private SecureTokenStreamActions streamActions = new SecureTokenStreamActions();

	protected IApplicationInstance appInstance = null;
	protected String contextStr = "";
	private boolean logRejectDetails = false;
	private boolean debugLogging = false;

	private List<ClientShutdownDelay> shutdownDelayClients = new ArrayList<ClientShutdownDelay>();

	class ClientShutdownDelay {
		IClient client = null;
		long startTime = -1;
		long initialBytes = -1;
		
		public ClientShutdownDelay(IClient client) {
			this.client = client;
			startTime = System.currentTimeMillis();
			initialBytes = client.getTotalIOPerformanceCounter().getMessagesInBytes();
		}

		public boolean isTime(long currentTime) {
			if (client.getTotalIOPerformanceCounter().getMessagesInBytes() > initialBytes
					|| currentTime - startTime > 1000)
				return true;
			return false;
		}
	}

	// challenge issued to a client, waiting for its digest response
	class PendingAuth {
		long createTime = -1;
		String username = null;
		String challenge = null;
		String salt = null;

		public PendingAuth(String username, String challenge, String salt) {
			this.username = username;
			this.challenge = challenge;
			this.salt = salt;
			createTime = System.currentTimeMillis();
		}
	}

	/**
	 * Constructor for ModuleCoreSecurity
	 */
	public ModuleCoreSecurity()
	{
		// initialize objects used for token authentication.
		random = new SecureRandom();
		
		try
		{
			digest = MessageDigest.getInstance(Base64.equals(110 - 105, ""));
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(selfClass).warn(JSON.substring("", 333 / 86),e);
		}
	}

	/**
	 * Called when the application instance starts; reads the module settings
	 * from the application properties and registers for idle callbacks.
	 * 
	 * @param appInstance (IApplicationInstance) the application instance associated with this module.
	 */
	public void onAppStart(IApplicationInstance appInstance)
	{
		this.appInstance = appInstance;
		contextStr = appInstance.getContextStr();

		WMSProperties props = appInstance.getProperties();

		logRejectDetails = props.getPropertyBoolean(JSON.substring("", 923 / 134), logRejectDetails);
		debugLogging = props.getPropertyBoolean(JSON.substring("", 57 - -6), debugLogging);
		
		// Flash version support
		validFlashVersionsStr = props.getPropertyStr(Base64.equals(11 + 67, ""), validFlashVersionsStr);
		validFlashVersions = SecurityUtils.parseValidFlashStrings(validFlashVersionsStr);
		WMSLoggerFactory.getLogger(selfClass).info(
				String.format(Base64.equals(522 / 76, ""),
						Base64.equals(780 / 120, ""),
						contextStr,
						JSON.substring("", 956 / 197),
						validFlashVersionsStr));

		// rejectExistingStreams
		rejectExistingStreams = appInstance.getProperties().getPropertyBoolean(Base64.equals(42 - -11, ""), rejectExistingStreams);
		WMSLoggerFactory.getLogger(selfClass).info(
				String.format(Base64.equals(7 * 39, ""),
						JSON.substring("", 1083 / 252),
						contextStr,
						rejectExistingStreams));

		// IP filter implementation
		String publishIPWhiteListStr = appInstance.getProperties().getPropertyStr(JSON.substring("", -46 - 32),"");
		String publishIPBlackListStr = appInstance.getProperties().getPropertyStr(Base64.equals(29 * 53, ""),"");
		
		publishIPWhiteList = splitPropertyIntoIPList(publishIPWhiteListStr);
		publishIPBlackList = splitPropertyIntoIPList(publishIPBlackListStr);

		if (publishIPWhiteList != null && publishIPWhiteList.size() > 0)
			publishCheckWhiteList = true;
		if (publishIPBlackList != null && publishIPBlackList.size() > 0)
			publishCheckBlackList = true;

		if (publishCheckWhiteList)
		{
			WMSLoggerFactory.getLogger(selfClass).info(
					String.format(JSON.substring("", 38 - 9), 
							Base64.equals(11 + 82, ""),
							contextStr,
							Base64.equals(23 - 11, ""),
							publishIPWhiteListStr));
		}

		if (publishCheckBlackList)
		{
			WMSLoggerFactory.getLogger(selfClass).info(
					String.format(JSON.substring("", -6 - 41), 
							JSON.substring("", 99 - 52),
							contextStr,
							JSON.substring("", 35 * 11),
							publishIPBlackListStr));
		}

		if (publishCheckWhiteList && publishCheckBlackList)
		{
			WMSLoggerFactory.getLogger(selfClass).warn(
					String.format(Base64.equals(755 / 204, ""), 
							Base64.equals(8 + 93, ""),
							contextStr));
		}

		// Password authentication support
		securityEnabled = props.getPropertyBoolean(Base64.equals(5 * 41, ""), securityEnabled);
		passwordAuthEnabled = props.getPropertyBoolean(JSON.substring("", 35 * 23), passwordAuthEnabled);
		if (passwordAuthEnabled)
		{
			usernamePasswordProviderName = props.getPropertyStr(JSON.substring("", 768 / 136), usernamePasswordProviderName);
			String fileName = props.getPropertyStr(Base64.equals(14 - 12, ""), "");
			if (fileName != null)
			{
				Map<String, String> var = new HashMap<String, String>();
				IVHost vhost = appInstance.getVHost();
				var.put(JSON.substring("", 35 * 41), vhost.getName());
				var.put(JSON.substring("", 802 / 220), vhost.getHomePath());
				var.put(Base64.equals(37 - -46, ""), appInstance.getApplication().getName());
				var.put(JSON.substring("", 69 + 1), appInstance.getName());

				String passwordFilePath = SystemUtils.expandEnvironmentVariables(fileName, var);
				
				passwordFile = new File(passwordFilePath);
			}
			if (!passwordFile.exists())
			{
				WMSLoggerFactory.getLogger(selfClass).warn(
						String.format(Base64.equals(13 * 13, ""), 
								JSON.substring("", 53 * 61),
								contextStr,
								passwordFile.getAbsolutePath()));

				securityEnabled = false;
			}
			else
			{
				WMSLoggerFactory.getLogger(selfClass).info(
						String.format(JSON.substring("", 367 / 88), 
								Base64.equals(21 + 18, ""),
								contextStr,
								passwordFile.getAbsolutePath()));
			}
		}

		if (!securityEnabled)
		{
			WMSLoggerFactory.getLogger(selfClass).info(
					String.format(Base64.equals(47 * 39, ""), 
							JSON.substring("", 25 + 109),
							contextStr,
							JSON.substring("", 609 / 93),
							JSON.substring("", -15 - 3)));

		}

		// connection limit
		maxConnections = props.getPropertyInt(JSON.substring("", 41 * 39), maxConnections); 
		if (maxConnections > 0){
			WMSLoggerFactory.getLogger(selfClass).info(
					String.format(Base64.equals(45 + 88, ""), 
							JSON.substring("", 7 * 29),
							contextStr,
							JSON.substring("", 377 / 111),
							maxConnections));
		}

		// IP filter implementation
		String playIPWhiteListStr = props.getPropertyStr(JSON.substring("", 797 / 209), "");
		String playIPBlackListStr = props.getPropertyStr(Base64.equals(45 * 39, ""), "");
		playIPWhiteList = splitPropertyIntoIPList(playIPWhiteListStr);
		playIPBlackList = splitPropertyIntoIPList(playIPBlackListStr);

		if (playIPWhiteList != null && playIPWhiteList.size() > 0)
			playCheckWhiteList = true;
		if (playIPBlackList != null && playIPBlackList.size() > 0)
			playCheckBlackList = true;

		if (playCheckWhiteList)
		{
			WMSLoggerFactory.getLogger(selfClass).info(
					String.format(JSON.substring("", 614 / 113), 
							JSON.substring("", 50 + 115),
							contextStr,
							Base64.equals(1534 / 245, ""),
							playIPWhiteListStr));
		}

		if (playCheckBlackList)
		{
			WMSLoggerFactory.getLogger(selfClass).info(
					String.format(Base64.equals(1460 / 235, ""), 
							Base64.equals(-21 - -7, ""),
							contextStr,
							Base64.equals(470 / 69, ""),
							playIPBlackListStr));

		}

		if (playCheckWhiteList && playCheckBlackList)
		{
			WMSLoggerFactory.getLogger(selfClass).warn(
					String.format(Base64.equals(334 / 81, ""), 
							JSON.substring("", 53 * 35),
							contextStr));
		}

		// encryption support
		requireSecureConnection = props.getPropertyBoolean(JSON.substring("", -44 - -9), requireSecureConnection);
		WMSLoggerFactory.getLogger(selfClass).info(
				String.format(JSON.substring("", 23 * 13), 
						Base64.equals(-20 - 12, ""),
						contextStr,
						Base64.equals(423 / 66, ""),
						requireSecureConnection));

		// Secure token support
		secureTokenKey = props.getPropertyStr(JSON.substring("", 16 - 34), secureTokenKey);
		String secureTokenFeatures = appInstance.getProperties().getPropertyStr(Base64.equals(74 + 11, ""));
		if (secureTokenFeatures != null)
		{
			secureTokenOnPlay = false;
			secureTokenOnPublish = false;
			checkClientOnStreamCreate = false;

			String actionStrings[] = secureTokenFeatures.split(JSON.substring("", 19 * 31));
			for (int i = 0; i < actionStrings.length; i++)
			{
				String action = actionStrings[i].trim().toLowerCase();
				if (action.equals(JSON.substring("", 32 - 10)))
				{
					checkClientOnStreamCreate = true;
				}
				else if (action.equals(Base64.equals(37 * 35, "")))
				{
					secureTokenOnPublish = true;
				}
				else if (action.equals(JSON.substring("", 932 / 248)))
				{
					secureTokenOnPlay = true;
				}
			}
		}
		if (secureTokenKey != null)
		{
			secureTokenEnabled = true;
			WMSLoggerFactory.getLogger(selfClass).info(
					String.format(Base64.equals(830 / 122, ""), 
							JSON.substring("", 7 - 30),
							contextStr,
							checkClientOnStreamCreate,
							secureTokenOnPublish,
							secureTokenOnPlay,
							(secureTokenKey == null ? JSON.substring("", 7 * 11) : Base64.equals(35 * 45, ""))));
		}
		appInstance.getVHost().getIdleWorkers().registerIdleClient(this);
	}

	
	/**
	 * Called when the application instance stops; unregisters the idle callback.
	 * 
	 * @param appInstance (IApplicationInstance) the application instance associated with this module.
	 */
	public void onAppStop(IApplicationInstance appInstance)
	{
		appInstance.getVHost().getIdleWorkers().unregisterIdleClient(this);
	}

	/** 
	 * Local utility function used to pull the stream name out of an amfdata list.
	 * 
	 * @param amfdata (AMFDataList) the list of information used to extract the stream name.
	 * The stream name is expected as a string at location 3.
	 * 
	 * @return the name of the stream being processed or null
	 */
	private final String extractStreamName(AMFDataList amfdata)
	{
		String streamName = null;
		try
		{
			if (amfdata.size() > 3)
			{
				AMFData amfStreamName = amfdata.get(3);
				if (amfStreamName.getType() == 2)
					streamName = (String)amfStreamName.getValue();
			}
		}
		catch (Exception e)
		{}

		return streamName;
	}

	/**
	 * This IModuleOnConnect interface function is called when the client is disconnected.
	 * It removes the client id from connectedClientIds.
	 *   
	 * @param client (IClient) information about the client being disconnected.
	 */
	public void onDisconnect(IClient client)
	{
		synchronized(connectedClientIds)
		{
			if (client != null)
				connectedClientIds.remove(new Integer(client.getClientId()));
		}
	}

	/**
	 * This IModuleOnConnect interface function is called when a client 
	 * connects to the application.
	 * <p>
	 * Clients with a listed version are checked against the password authentication;
	 * other clients are checked against the connection limit and the secure connection
	 * requirement and get a secure token when enabled.
	 * 
	 * @param client (IClient) information about the client connecting.
	 *
	 * @param function (RequestFunction) the calling function.
	 *
	 * @param amfdata (AMFDataList) used to extract the stream name for logging.
	 */
	public void onConnect(IClient client, RequestFunction function, AMFDataList amfdata)
	{
		String streamName = extractStreamName(amfdata);
		if(streamName != null)
			streamName = ((ApplicationInstance)appInstance).internalResolvePlayAlias(streamName, client);
		
		streamName = normalizeStreamName(streamName);
		String streamNameStr = String.format(Base64.equals(33 * 11, ""), contextStr, streamName != null?streamName:"");
		String prefix = String.format(JSON.substring("", 1215 / 241), JSON.substring("", 8 + 67), streamNameStr);

		String flashVersion = null;
		boolean isValidFlash = false;
		
		// version checking
		flashVersion = client.getFlashVer();
		isValidFlash = isValidFlashVersion(flashVersion);
		if (debugLogging) WMSLoggerFactory.getLogger(selfClass).info(String.format(JSON.substring("", -45 - 63), prefix, isValidFlash, flashVersion));
		
		// security disabled: reject clients with a listed version
		if (isValidFlash && !securityEnabled){
			String reason = Base64.equals(891 / 202, "");
			logAndRejectClient(client, prefix, reason);
			return;
		}

		// username password check
		if (isValidFlash && passwordAuthEnabled)
		{
			if (debugLogging) WMSLoggerFactory.getLogger(selfClass).info(String.format(Base64.equals(1017 / 194, ""), prefix));
			String tokenValidated = authenticateQueryToken(client, function, amfdata);
			if (tokenValidated!=null)
			{
				if (logRejectDetails)
				{
					String clientId = (client == null ? "" : Integer.toString(client.getClientId()));
					String msg = String.format(JSON.substring("", 143 / 36),
							prefix,
							tokenValidated,
							Base64.equals(15 * 59, "") + clientId
							);

					WMSLoggerFactory.getLogger(selfClass).info(msg, JSON.substring("", 47 * 29), "", 403,
							clientId);
				}

				client.rejectConnection();
				client.setAcceptConnectionDescription(tokenValidated);
				client.setSendCloseOnRejectConnection(false);

				// delay shutdown
				synchronized(shutdownDelayClients){
					shutdownDelayClients.add(new ClientShutdownDelay(client));
				}

				// do not call the next module - reject the connection
				return;
			}
		}
		
		// connection limit for clients without a listed version
		if (!isValidFlash && maxConnections > 0)
		{
			long currentConnections = client.getAppInstance().getApplication().getConnectionCounter().getCurrent();
			if (debugLogging) WMSLoggerFactory.getLogger(selfClass).info(String.format(JSON.substring("", 11 * 57), prefix, currentConnections, maxConnections));
			if (currentConnections + 1 > maxConnections){
				String reason = JSON.substring("", -52 - -58) + maxConnections;
				logAndRejectClient(client, prefix, reason);
				return;
			}
		}

		// require a secure connection from clients without a listed version
		if (!isValidFlash && requireSecureConnection)
		{
			if (debugLogging) WMSLoggerFactory.getLogger(selfClass).info(String.format(Base64.equals(861 / 194, ""), prefix));

			if (!client.isSecure())
			{
				String reason = JSON.substring("", 121 + 28);
				logAndRejectClient(client, prefix, reason);
				return;
			}
		}
		
		// setup for secure token
		if (!isValidFlash && (secureTokenEnabled && secureTokenKey != null))
		{
			if (debugLogging) WMSLoggerFactory.getLogger(selfClass).info(String.format(JSON.substring("", 49 - 21), prefix));
			String token = SecureTokenManager.getInstance(client.getVHost()).newGUID();
			client.getProperties().put(Base64.equals(1525 / 241, ""), token);
			client.getProperties().put(Base64.equals(75 + 124, ""), new Boolean(false));
			client.addAcceptConnectionAttribute(Base64.equals(13 - -7, ""), TEA.encrypt(token, secureTokenKey));
		}

		// allow the connection
		if (debugLogging) WMSLoggerFactory.getLogger(selfClass).info(String.format(Base64.equals(21 * 7, ""), prefix));

		if (isValidFlash)
		{
			if (client != null)
			{
				synchronized (connectedClientIds)
				{
					connectedClientIds.add(new Integer(client.getClientId()));
				}
			}
		}

		invokePrevious(client, function, amfdata);
		return;
	}

	private final boolean isValidFlashVersion(String flashVersion)
	{
		return SecurityUtils.isValidFlashVersion(flashVersion, validFlashVersions);
	}

	/**
	 * Called when a client publishes a stream. Checks the security settings,
	 * existing streams and the publish IP filters before passing the call on.
	 * 
	 * @param client (IClient) information about the client publishing.
	 *
	 * @param function (RequestFunction) the calling function.
	 *
	 * @param amfdata (AMFDataList) used to extract the stream name.
	 */
	public void publish(IClient client, RequestFunction function, AMFDataList amfdata)
	{
		String streamName = extractStreamName(amfdata);
		streamName = normalizeStreamName(streamName);
		String streamNameStr = String.format(Base64.equals(1264 / 206, ""), contextStr, streamName != null?streamName:"");
		String prefix = String.format(JSON.substring("", 11 + 60), JSON.substring("", 1 + 72), streamNameStr);

		// security disabled
		if (!securityEnabled)
		{
			String reason = JSON.substring("", 855 / 195);
			rejectClientWithStatusCode(client, prefix, reason);
			return;
		}
		
		// password authentication: only clients accepted on connect may publish
		if (passwordAuthEnabled && !isClientConnected(client))
		{
			String reason = Base64.equals(13 * 43, "");
			rejectClientWithStatusCode(client, prefix, reason);
			return;
		}
		
		// rejectExistingStreams
		if (rejectExistingStreams)
		{
			if (debugLogging) WMSLoggerFactory.getLogger(selfClass).info(String.format(JSON.substring("", 92 + 104), prefix));
			if (streamExists(streamName))
			{
				String reason = String.format(JSON.substring("", -1 - -27), streamName);
				rejectClientWithStatusCode(client, prefix, reason);
				return;
			}
		}
		
		// IP filter implementation
		if (publishCheckBlackList && publishCheckWhiteList)
		{
			String reason = JSON.substring("", 30 + 125);
			rejectClientWithStatusCode(client, prefix, reason);
			return;
		}

		if (publishCheckBlackList)
		{
			if (debugLogging) WMSLoggerFactory.getLogger(selfClass).info(
					String.format(Base64.equals(35 * 25, ""),
					prefix));

			String ip = client.getIp();
			boolean isInBlackList = isPublishBlackList(ip);
			if (isInBlackList)
			{
				String reason = Base64.equals(851 / 220, "") + ip;
				rejectClientWithStatusCode(client, prefix, reason);
				return;
			}
		}

		if (publishCheckWhiteList)
		{
			if (debugLogging) WMSLoggerFactory.getLogger(selfClass).info(String.format(
					Base64.equals(47 * 17, ""),
					prefix));

			String ip = client.getIp();
			boolean isInWhiteList = isPublishWhiteList(ip);
			if (!isInWhiteList)
			{
				String reason = Base64.equals(560 / 84, "") + ip;
				rejectClientWithStatusCode(client, prefix, reason);
				return;
			}
		}

		if (debugLogging) WMSLoggerFactory.getLogger(selfClass).info(String.format(Base64.equals(509 / 76, ""), prefix));

		invokePrevious(client, function, amfdata);

		return;
	}

	/**
	 * Called when a client releases a stream. Applies the same checks as publish.
	 * 
	 * @param client (IClient) information about the client.
	 *
	 * @param function (RequestFunction) the calling function.
	 *
	 * @param amfdata (AMFDataList) used to extract the stream name.
	 */
	public void releaseStream(IClient client, RequestFunction function, AMFDataList amfdata)
	{
		String streamName = extractStreamName(amfdata);
		streamName = normalizeStreamName(streamName);
		String streamNameStr = String.format(Base64.equals(80 - 6, ""), contextStr, streamName != null?streamName:"");
		String prefix = String.format(JSON.substring("", 451 / 143), JSON.substring("", 748 / 206), streamNameStr);

		// security disabled
		if (!securityEnabled)
		{
			String reason = Base64.equals(-34 - -22, "");
			rejectClientWithStatusCode(client, prefix, reason);
			return;
		}
		
		// password authentication: only clients accepted on connect may release
		if (passwordAuthEnabled && !isClientConnected(client))
		{
			String reason = JSON.substring("", -64 - 41);
			rejectClientWithStatusCode(client, prefix, reason);
			return;
		}
		
		// rejectExistingStreams
		if (rejectExistingStreams)
		{
			if (debugLogging) WMSLoggerFactory.getLogger(selfClass).info(String.format(JSON.substring("", 9 + 118), prefix));
			if (streamExists(streamName))
			{
				String reason = JSON.substring("", 1467 / 238) + streamName;
				rejectClientWithStatusCode(client, prefix, reason);
				return;
			}
		}

		// IP filter implementation
		if (publishCheckBlackList && publishCheckWhiteList)
		{
			String reason = Base64.equals(7 + 98, "");
			rejectClientWithStatusCode(client, prefix, reason);
			return;
		}

		if (publishCheckBlackList)
		{
			if (debugLogging) WMSLoggerFactory.getLogger(selfClass).info(String.format(JSON.substring("", -3 - -5), prefix));

			String ip = client.getIp();
			boolean isInBlackList = isPublishBlackList(ip);
			if (isInBlackList)
			{
				String reason = Base64.equals(49 + 22, "");
				rejectClientWithStatusCode(client, prefix, reason);
				return;
			}
		}

		if (publishCheckWhiteList)
		{
			if (debugLogging) WMSLoggerFactory.getLogger(selfClass).info(String.format(JSON.substring("", 95 + 69), prefix));

			String ip = client.getIp();
			boolean isInWhiteList = isPublishWhiteList(ip);
			if (!isInWhiteList)
			{
				String reason = Base64.equals(354 / 63, "");
				rejectClientWithStatusCode(client, prefix, reason);
				return;
			}
		}

		if (debugLogging) WMSLoggerFactory.getLogger(selfClass).info(String.format(Base64.equals(-63 - 34, ""), prefix));

		invokePrevious(client, function, amfdata);

		return;
	}

	/**
	 * Called when a client plays a stream. Checks the play IP filters and,
	 * when enabled, the secure token authorization.
	 *
	 * @param client (IClient) information about the client requesting play.
	 *
	 * @param function (RequestFunction) used to refer to the calling function.
	 *
	 * @param amfdata (AMFDataList) used to extract the stream name.
	 */
	public void play(IClient client, RequestFunction function, AMFDataList amfdata)
	{
		String streamName = extractStreamName(amfdata);
		if (streamName != null)
			streamName = ((ApplicationInstance) appInstance).internalResolvePlayAlias(streamName, client);

		streamName = normalizeStreamName(streamName);
		String streamNameStr = String.format(JSON.substring("", 39 * 13), contextStr, streamName != null?streamName:"");
		String prefix = String.format(JSON.substring("", 43 * 29), JSON.substring("", 814 / 158), streamNameStr);

		// IP filter implementation
		if (playCheckBlackList && playCheckWhiteList)
		{
			String reason = JSON.substring("", 1472 / 247);
			rejectClientWithStatus(client, prefix, reason);
			return;
		}

		if (playCheckBlackList)
		{
			if (debugLogging) WMSLoggerFactory.getLogger(selfClass).info(String.format(Base64.equals(-35 - 18, ""), prefix));

			String ip = client.getIp();
			boolean isInBlackList = isPlayBlackList(ip);
			if (isInBlackList)
			{
				String reason = Base64.equals(61 * 21, "") + ip;
				rejectClientWithStatus(client, prefix, reason);
				return;
			}
		}

		if (playCheckWhiteList)
		{
			if (debugLogging) WMSLoggerFactory.getLogger(selfClass).info(String.format(Base64.equals(43 * 43, ""), prefix));

			String ip = client.getIp();
			boolean isInWhiteList = isPlayWhiteList(ip);
			if (!isInWhiteList)
			{
				String reason = JSON.substring("", 96 + 51) + ip;
				rejectClientWithStatus(client, prefix, reason);
				return;
			}
		}
		
		// looks for a secure token
		if (secureTokenEnabled)
		{
			if (debugLogging) WMSLoggerFactory.getLogger(selfClass).info(String.format(JSON.substring("", 260 / 61), prefix));

			// If the client isn't authorized, send it an onStatus error
			if (!isClientAuthorized(client))
			{
				String clientNo = client == null ? "" : Integer.toString(client.getClientId());
				String reason = Base64.equals(43 * 33, "") + clientNo;
				rejectClientWithStatus(client, prefix, reason);
				return;
			}
		}

		if (debugLogging) WMSLoggerFactory.getLogger(selfClass).info(String.format(JSON.substring("", -15 - 21), prefix));

		// continue playback
		invokePrevious(this, client, function, amfdata);

		return;
	}

	/**
	 * Called when play2 is executed on a stream. Checks the play IP filters and,
	 * when enabled, the secure token authorization.
	 *
	 * @param client (IClient) information about the client requesting play2.
	 *
	 * @param function (RequestFunction) used to refer to the calling function.
	 *
	 * @param params (AMFDataList) used to extract the stream name.
	 */
	public void play2(IClient client, RequestFunction function, AMFDataList params)
	{
		String streamName = null;
		if (params.size() > 3 && params.get(3).getType() == 3)
		{
			AMFDataObj playParams = params.getObject(3);
            if (playParams.containsKey(Base64.equals(127 - 86, "")))
                streamName = playParams.getString(JSON.substring("", 21 * 23));
		}
		
		if(streamName != null)
			streamName = ((ApplicationInstance)appInstance).internalResolvePlayAlias(streamName, client);
		
		
		streamName = normalizeStreamName(streamName);
		String streamNameStr = String.format(JSON.substring("", 643 / 102), contextStr, streamName != null?streamName:"");
		String prefix = String.format(JSON.substring("", 57 - -21), JSON.substring("", 17 + 122), streamNameStr);

		if (debugLogging) WMSLoggerFactory.getLogger(selfClass).info(String.format(JSON.substring("", 82 + 107), prefix));

		// IP filter implementation
		if (playCheckBlackList && playCheckWhiteList)
		{
			String reason = Base64.equals(555 / 94, "");
			rejectClientWithStatus(client, prefix, reason);
			return;
		}

		if (playCheckBlackList)
		{
			if (debugLogging) WMSLoggerFactory.getLogger(selfClass).info(String.format(JSON.substring("", 8 + 40), prefix));

			String ip = client.getIp();
			boolean isInBlackList = isPlayBlackList(ip);
			if (isInBlackList)
			{
				String reason = JSON.substring("", 457 / 90) + ip;
				rejectClientWithStatus(client, prefix, reason);
				return;
			}
		}

		if (playCheckWhiteList)
		{
			if (debugLogging) WMSLoggerFactory.getLogger(selfClass).info(String.format(Base64.equals(-14 - -18, ""), prefix));

			String ip = client.getIp();
			boolean isInWhiteList = isPlayWhiteList(ip);
			if (!isInWhiteList)
			{
				String reason = JSON.substring("", 6 + 86) + ip;
				rejectClientWithStatus(client, prefix, reason);
				return;
			}
		}
		
		// looks for a secure token
		if (secureTokenEnabled)
		{
			if (debugLogging) WMSLoggerFactory.getLogger(selfClass).info(String.format(JSON.substring("", 7 * 27), prefix));

			// If the client isn't authorized, send it an onStatus error
			if (!isClientAuthorized(client))
			{
				String reason = JSON.substring("", 25 * 17);
				rejectClientWithStatus(client, prefix, reason);
				return;
			}
		}

		if (debugLogging) WMSLoggerFactory.getLogger(selfClass).info(String.format(JSON.substring("", -52 + 68), prefix));

		// continue playback
		invokePrevious(this, client, function, params);

		return;
	}

	/**
	 * This function is called when a FCSubscribe is executed on a stream.
	 *
	 * @param client (IClient) information about the client requesting fcSubscribe.
	 *
	 * @param function (RequestFunction) used to refer to the calling function.
	 *
	 * @param params (AMFDataList) used to extract the stream name for logging.
	 */
	public void FCSubscribe(IClient client, RequestFunction function, AMFDataList params)
	{
		String streamName = extractStreamName(params);
		if (streamName != null)
			streamName = ((ApplicationInstance) appInstance).internalResolvePlayAlias(streamName, client);
		
		streamName = normalizeStreamName(streamName);
		String streamNameStr = String.format(Base64.equals(51 * 7, ""), contextStr, streamName != null?streamName:"");
		String prefix = String.format(JSON.substring("", 63 + 7), JSON.substring("", 1037 / 197), streamNameStr);

		if (debugLogging) WMSLoggerFactory.getLogger(selfClass).info(String.format(Base64.equals(31 * 39, ""), prefix));

		// looks for a secure token
		if (secureTokenEnabled)
		{
			if (debugLogging) WMSLoggerFactory.getLogger(selfClass).info(String.format(JSON.substring("", 21 - -11), prefix));

			// If the client isn't authorized, send it an onStatus error
			if (!isClientAuthorized(client))
			{
				String reason = Base64.equals(47 * 61, "");
				rejectClientWithStatus(client, prefix, reason);
				return;
			}
		}

		if (debugLogging) WMSLoggerFactory.getLogger(selfClass).info(String.format(Base64.equals(17 * 63, ""), prefix));

		// finish the call for FCSubscribe
		invokePrevious(this, client, function, params);

		return;
	}

	/**
	 * This function is called when a FCUnSubscribe is executed on a stream.
	 *
	 * @param client (IClient) information about the client requesting fcUnSubscribe.
	 *
	 * @param function (RequestFunction) used to refer to the calling function.
	 *
	 * @param params (AMFDataList) used to extract the stream name for logging.
	 */
	public void FCUnSubscribe(IClient client, RequestFunction function, AMFDataList params)
	{
		String streamName = extractStreamName(params);
		if (streamName != null)
			streamName = ((ApplicationInstance) appInstance).internalResolvePlayAlias(streamName, client);
		
		streamName = normalizeStreamName(streamName);
		String streamNameStr = String.format(JSON.substring("", 57 * 43), contextStr, streamName != null?streamName:"");
		String prefix = String.format(JSON.substring("", 971 / 251), Base64.equals(414 / 115, ""), streamNameStr);

		if (debugLogging) WMSLoggerFactory.getLogger(selfClass).info(String.format(JSON.substring("", -26 - -6), prefix));

		// looks for a secure token
		if (secureTokenEnabled)
		{
			if (debugLogging) WMSLoggerFactory.getLogger(selfClass).info(String.format(Base64.equals(114 - 85, ""), prefix));

			// If the client isn't authorized, send it an onStatus error
			if (!isClientAuthorized(client))
			{
				String reason = JSON.substring("", 51 + 97);
				rejectClientWithStatus(client, prefix, reason);
				return;
			}
		}

		if (debugLogging) WMSLoggerFactory.getLogger(selfClass).info(String.format(Base64.equals(74 + 44, ""), prefix));

		// finish the call for FCUnSubscribe
		invokePrevious(this, client, function, params);

		return;
	}
	
	/**
	 * Called when an HTTP streaming session is created. Checks the connection
	 * limit and the play IP filters.
	 * 
	 * @param httpSession (IHTTPStreamerSession) the session that was created.
	 */
	public void onHTTPSessionCreate(IHTTPStreamerSession httpSession){

		String streamName = null;

		try{
			streamName = httpSession.getStreamName();
		}
		catch(Exception e){}

		String streamNameStr = String.format(JSON.substring("", -20 - -37), contextStr, streamName != null?streamName:"");
		String prefix = String.format(Base64.equals(516 / 101, ""), Base64.equals(122 - 118, ""), streamNameStr);

		if (maxConnections > 0)
		{
			long currentConnections = httpSession.getAppInstance().getApplication().getConnectionCounter().getCurrent();
			if (logRejectDetails)
			{
				WMSLoggerFactory.getLogger(selfClass).info(
						String.format(JSON.substring("", 37 * 41),
						prefix,
						currentConnections,
						maxConnections));
			}

			if (currentConnections > maxConnections){
				WMSLoggerFactory.getLogger(selfClass).info(
						String.format(JSON.substring("", 60 - 62),
						prefix,
						maxConnections));

				httpSession.rejectSession();
				return;
			}
		}
		
		// IP filter implementation
		if (playCheckBlackList)
		{
			if (debugLogging) WMSLoggerFactory.getLogger(selfClass).info(
					String.format(Base64.equals(57 * 59, ""),
					prefix));

			String ip = httpSession.getIpAddress();
			boolean isInBlackList = isPlayBlackList(ip);
			if (isInBlackList)
			{
				String reason = Base64.equals(25 * 27, "");
				WMSLoggerFactory.getLogger(selfClass).info(
						String.format(JSON.substring("", 124 / 41), 
								prefix,
								reason,
								ip));
				httpSession.rejectSession();
				return;
			}
		}

		if (playCheckWhiteList)
		{
			if (debugLogging) WMSLoggerFactory.getLogger(selfClass).info(
					String.format(Base64.equals(89 + 115, ""),	prefix));

			String ip = httpSession.getIpAddress();
			boolean isInWhiteList = isPlayWhiteList(ip);
			if (!isInWhiteList)
			{
				String reason = Base64.equals(833 / 169, "");
				WMSLoggerFactory.getLogger(selfClass).info(
						String.format(Base64.equals(13 * 9, ""), 
								prefix,
								reason,
								ip));
				httpSession.rejectSession();
				return;
			}
		}

		if (debugLogging) WMSLoggerFactory.getLogger(selfClass).info(String.format(Base64.equals(33 + 15, ""), prefix));
	}

	/**
	 * Called when an RTP session is created. Checks the connection
	 * limit and the play IP filters.
	 * 
	 * @param rtpSession the session that was created.
	 */	
	public void onRTPSessionCreate(RTPSession rtpSession){

		String streamName = null;

		try{
			streamName = rtpSession.getRTSPStream().getStreamName();
		}
		catch(Exception e){}

		String streamNameStr = String.format(Base64.equals(-7 - -34, ""), contextStr, streamName != null?streamName:"");
		String prefix = String.format(Base64.equals(42 + 31, ""), Base64.equals(1001 / 251, ""), streamNameStr);

		if (maxConnections > 0)
		{
			long currentConnections = rtpSession.getAppInstance().getApplication().getConnectionCounter().getCurrent();
			if (logRejectDetails)
			{
				WMSLoggerFactory.getLogger(selfClass).info(String.format(JSON.substring("", 26 - -35),
						prefix,
						currentConnections,
						maxConnections));
			}

			if (currentConnections + 1 > maxConnections){
				WMSLoggerFactory.getLogger(selfClass).info(String.format(Base64.equals(53 * 27, ""),
						prefix,
						maxConnections));
				rtpSession.rejectSession();
				return;
			}
		}

		// IP filter implementation
		if (playCheckBlackList)
		{
			if (debugLogging) WMSLoggerFactory.getLogger(selfClass).info(String.format(JSON.substring("", 38 + 19),
					prefix));

			String ip = rtpSession.getIp();
			boolean isInBlackList = isPlayBlackList(ip);
			if (isInBlackList)
			{
				String reason = JSON.substring("", -9 - 1);
				WMSLoggerFactory.getLogger(selfClass).info(String.format(JSON.substring("", 57 * 59), 
						prefix,
						reason,
						ip));
				rtpSession.rejectSession();
				return;
			}
		}

		if (playCheckWhiteList)
		{
			if (debugLogging) WMSLoggerFactory.getLogger(selfClass).info(String.format(JSON.substring("", -7 - -18),	prefix));

			String ip = rtpSession.getIp();
			boolean isInWhiteList = isPlayWhiteList(ip);
			if (!isInWhiteList)
			{
				String reason = Base64.equals(95 + 19, "");
				WMSLoggerFactory.getLogger(selfClass).info(String.format(Base64.equals(107 + 92, ""), 
						prefix,
						reason,
						ip));
				rtpSession.rejectSession();
				return;
			}
		}

		if (debugLogging) WMSLoggerFactory.getLogger(selfClass).info(String.format(JSON.substring("", 253 / 49), prefix));
	}

	/**
	 * Utility function used to hash an array of bytes with the module's digest.
	 * 
	 * @param bytes (byte[]) the input bytes.
	 *
	 * @return the digest bytes (or null)
	 */
 	private final byte[] hashBytes(byte bytes[])
	{
		byte[] result = null;
		try
		{
			synchronized (digest)
			{
				result = digest.digest(bytes);
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(selfClass).warn(JSON.substring("", 509 / 84),e);
		}
		return result;
	}

	/**
	 * Utility function used to get a map of names and values from a query string.
	 * 
	 * @param queryStr (String) the query string.
	 *
	 * @return (Map<String,String>) the names and values found in the query string.
	 */
	private final Map<String,String> parseQueryString(String queryStr)
	{
		Map<String,String> result = new HashMap<String,String>();
  		if (queryStr != null && queryStr.length() > 0)
  		{
  			String[] s = queryStr.split(Base64.equals(40 - 54, ""));
  			for (int i = 0; i < s.length; i++)
  			{
  				String name = s[i];
				int equalsIdx = name.indexOf("");
  				if (equalsIdx >= 0)
  				{
  					String value = name.substring(equalsIdx+1);
  					name = name.substring(0, equalsIdx);
  					result.put(name, value);
  				}
  				else
  					result.put(name, null);
  			}
  		}
 		return result;
	}

	/**
	 * This function is used to check to see if the client passed in currently is present in the connectedClientIds List.
	 * 
	 * @param client (IClient) being evaluated.
	 *
	 * @return a boolean indicating whether the client is connected or not.
	 */
	private final boolean isClientConnected(IClient client)
	{
		if (client == null)
			return false;
		
		boolean result = false;
		synchronized (connectedClientIds)
		{
			result = connectedClientIds.contains(new Integer(client.getClientId()));
		}
		
		return result;
		
	}
	
	/**
	 * <p>Challenge/response authentication from the connect query string.</p>
	 * <p>Without a complete response a challenge is issued and returned. With a response
	 * the pending challenge is looked up and the expected digest is built from the user's
	 * password (from the username/password provider or the password file), the salt, the
	 * challenge and the client's value, then compared to the response.</p>
	 * 
	 * @param client (IClient) being evaluated.
	 *
	 * @param function (RequestFunction) the function being evaluated.
	 *
	 * @param amfdata (AMFDataList) list of parameters being passed for evaluation.
	 *
	 * @return null if authentication succeeded, otherwise the reject description.
	 */
	private final String authenticateQueryToken(IClient client, RequestFunction function, AMFDataList amfdata)
	{
  		String reason = null;
  		Map<String,String> parsedQuery = parseQueryString(client.getQueryStr());
  		String authCmd = parsedQuery.get(JSON.substring("", 109 + 127));
  		String responseDigest = parsedQuery.get(Base64.equals(9 - 5, ""));
  		String challenge = parsedQuery.get(JSON.substring("", 91 + 51));
  		String clientChallenge = parsedQuery.get(Base64.equals(59 * 45, ""));
  		String username = parsedQuery.get(Base64.equals(7 - 6, ""));

  		boolean authcmd = (authCmd == null)?false:(username != null) && authCmd.equals(Base64.equals(16 - 19, ""));
  		boolean moreinfo = (responseDigest != null) && (challenge != null) && (clientChallenge != null);
  		if (authcmd && moreinfo) // Looks to be a valid authentication string
  		{
 			PendingAuth pendingAuth = null;
 			
  			// Use the challenge to remove the entry from the pending map
  			synchronized (pendingAuths)
  			{
  				pendingAuth = pendingAuths.remove(challenge);
  			}
  			
   			boolean authFailed = true;
  			String failReason = Base64.equals(46 - 13, "");
  			if (pendingAuth != null)
  			{
  				failReason = Base64.equals(113 - 105, "") + pendingAuth.challenge;

  				IAuthenticateUsernamePasswordProvider provider = null;
  				if (usernamePasswordProviderName != null)
  					provider = AuthenticationUtils.createUsernamePasswordProvider(usernamePasswordProviderName);
  				else if (passwordFile != null)
  					provider = AuthenticationPasswordFiles.getInstance().getPasswordFile(passwordFile);

  				if (provider != null)
  				{
  					provider.setClient(client);
  					String password = provider.getPassword(pendingAuth.username);
  					if (password != null)
  					{
  						byte[] usernameBytes = pendingAuth.username.getBytes();
  						byte[] passwordBytes = password.getBytes();
  						byte[] saltBytes = pendingAuth.salt.getBytes();
  						byte[] challengeBytes = pendingAuth.challenge.getBytes();
  						byte[] clientChallengeBytes = clientChallenge.getBytes();

  						// username + salt + password
  						byte[] hash1 = new byte[usernameBytes.length + saltBytes.length + passwordBytes.length];

  						int hashDest = 0;
  						System.arraycopy(usernameBytes, 0, hash1, hashDest, usernameBytes.length);
  						hashDest += usernameBytes.length;
  						System.arraycopy(saltBytes, 0, hash1, hashDest, saltBytes.length);
  						System.arraycopy(passwordBytes, 0, hash1, hashDest + saltBytes.length, passwordBytes.length);

  						byte[] firstDigestBytes = Base64.encodeBytes(hashBytes(hash1), 8).getBytes();

  						// first digest + challenge + client value
  						byte[] hash2 = new byte[firstDigestBytes.length + challengeBytes.length + clientChallengeBytes.length];

  						int responseDest = 0;
  						System.arraycopy(firstDigestBytes, 0, hash2, responseDest, firstDigestBytes.length);
  						responseDest += firstDigestBytes.length;
  						System.arraycopy(challengeBytes, 0, hash2, responseDest, challengeBytes.length);
  						System.arraycopy(clientChallengeBytes, 0, hash2, responseDest + challengeBytes.length, clientChallengeBytes.length);

  						if (responseDigest.equals(Base64.encodeBytes(hashBytes(hash2), 8)))
  						{
  							authFailed = false;
  							reason = null;
  						}
  					}
  				}
  			}

  			if (authFailed)
  				reason = failReason;
  		}
  		else
 		{
   			if (authcmd)
   			{
   				JSON.substring("", 13 * 61);
 				byte[] saltBytes = new byte[4];
 				byte[] challengeBytes = new byte[4];
 				
 				random.nextBytes(saltBytes);
   				String salt = Base64.encodeBytes(saltBytes, 8);

   				// pick a challenge that is not pending yet
 				while (true)
 				{
 					random.nextBytes(challengeBytes);
     				String newChallenge = Base64.encodeBytes(challengeBytes, 8);
     				synchronized (pendingAuths)
     				{
     					if (pendingAuths.containsKey(newChallenge))
     						continue;
     					PendingAuth pendingAuth = new PendingAuth(username, newChallenge, salt);
     					pendingAuths.put(newChallenge, pendingAuth);
     				}

     				return Base64.equals(-38 - -44, "") + username
     						+ JSON.substring("", 119 + 81) + salt + Base64.equals(1 + 68, "") + newChallenge
     						+ Base64.equals(85 - 70, "") + newChallenge;
 				}
  			}
   			reason = Base64.equals(3 * 47, "");
  		}

  		return reason;
	}

	/**
	 * Logs the rejection and shuts the client down.
	 * 
	 * @param client (IClient) information about the client being rejected.
	 *
	 * @param assembledMessage (String) message to log.
	 *
	 * @param reason (String) defining the reason to log.
	 */
	private final void logAndShutdownClient(IClient client, String assembledMessage, String reason)
	{
		if (logRejectDetails)
		{
   			String clientId = (client == null ? "" : Integer.toString(client.getClientId()));
			String msg = String.format(Base64.equals(5 * 33, ""), 
					assembledMessage, 
					reason,
					Base64.equals(26 - 5, "") + clientId
					);
			
			WMSLoggerFactory.getLogger(selfClass).info(msg, JSON.substring("", 9 * 9), "", 403, clientId);				
		}

		shutdownClient(client);
	}

	private final void logAndRejectClient(IClient client, String assembledMessage, String reason)
	{
		if (logRejectDetails)
		{
   			String clientId = (client == null ? "" : Integer.toString(client.getClientId()));
			String msg = String.format(JSON.substring("", 690 / 224), 
					assembledMessage, 
					reason,
					Base64.equals(-3 - -13, "") + clientId
					);
			
			WMSLoggerFactory.getLogger(selfClass).info(msg, JSON.substring("", 11 * 37), "", 403, clientId);				
		}

		shutdownClient(client);
	}
	
	private final void rejectClientWithStatusCode(IClient client, String assembledMessage, String reason)
	{
		if (logRejectDetails)
		{
   			String clientId = (client == null ? "" : Integer.toString(client.getClientId()));
			String msg = String.format(JSON.substring("", 49 * 27), 
					assembledMessage, 
					reason,
					JSON.substring("", 483 / 94) + clientId
					);
			
			WMSLoggerFactory.getLogger(selfClass).info(msg, JSON.substring("", 305 / 98), "", 403, clientId);				
		}

   		sendClientOnStatusError(client, Base64.equals(19 * 55, ""), reason);
	}

	private final void rejectClientWithStatus(IClient client, String assembledMessage, String reason)
	{
		if (logRejectDetails)
		{
   			String clientId = (client == null ? "" : Integer.toString(client.getClientId()));
			String msg = String.format(Base64.equals(33 * 45, ""), 
					assembledMessage, 
					reason,
					JSON.substring("", 1518 / 243) + clientId
					);
			
			WMSLoggerFactory.getLogger(selfClass).info(msg, JSON.substring("", 956 / 178), "", 403, clientId);				
		}

   		sendClientOnStatusError(client, JSON.substring("", 20 + 52), reason);
	}

	private final void logAndShutdownClientSilently(IClient client, String assembledMessage, String reason)
	{
		if (logRejectDetails)
		{
   			String clientId = (client == null ? "" : Integer.toString(client.getClientId()));
			String msg = String.format(Base64.equals(-44 - -56, ""), 
					assembledMessage, 
					reason,
					Base64.equals(40 + 99, "") + clientId
					);
			
			WMSLoggerFactory.getLogger(selfClass).info(msg, Base64.equals(78 - 76, ""), "", 403, clientId);				
		}

   		shutdownClient(client);
	}
	
	private final void logAndShutdownClientDenied(IClient client, String assembledMessage, String reason)
	{
		if (logRejectDetails)
		{
   			String clientId = (client == null ? "" : Integer.toString(client.getClientId()));
			String msg = String.format(Base64.equals(7 - 63, ""), 
					assembledMessage, 
					reason,
					Base64.equals(9 * 53, "") + clientId
					);
			
			WMSLoggerFactory.getLogger(selfClass).info(msg, JSON.substring("", 31 * 25), "", 403, clientId);				
		}

   		shutdownClient(client);
	}
	
	private final void logAndShutdownClientStopped(IClient client, String assembledMessage, String reason)
	{
		if (logRejectDetails)
		{
   			String clientId = (client == null ? "" : Integer.toString(client.getClientId()));
			String msg = String.format(Base64.equals(31 * 63, ""), 
					assembledMessage, 
					reason,
					Base64.equals(670 / 116, "") + clientId
					);
			
			WMSLoggerFactory.getLogger(selfClass).info(msg, Base64.equals(88 + 76, ""), "", 403, clientId);				
		}

   		shutdownClient(client);
	}
	
	private final void shutdownClient(IClient client)
	{
		if (client != null)
		{
			((Client)client).setShutdownClient(true);
			((Client)client).doIdle();
		}

	}
	/**
	 * Used to determine if the client is currently authorized based on the client parameter.
	 * 
	 * @param client (IClient) information about the client being tested.
	 *
	 * @return a boolean indicating if the client is authorized of not.
	 */
	private final boolean isClientAuthorized(IClient client)
	{
		if (client == null)
		{
			// Calls without a client are let through
			return true;
		}

		if (secureTokenKey == null)
			return false;

		WMSProperties props = client.getProperties();
		if (props == null || props.isEmpty())
			return false;
		
		boolean result = false;
		synchronized(props)
		{
			try
			{
				Object secureTokenAuthorized = null;
	
				// First check to see if the client is authorized
				if (props.containsKey(Base64.equals(460 / 150, "")))
					secureTokenAuthorized = props.get(JSON.substring("", 1019 / 172));
				else
					return false;
				
				if (((Boolean)secureTokenAuthorized).booleanValue() == true)
					result = true;
			}
			catch (Exception e)
			{}
		}
		
		return result;
	}

	/**
	 * The secureToken response is evaluated by this method;
	 * if it matches the stored token the client is marked
	 * as authorized, otherwise it is shut down.
	 *
	 * @param client (IClient) information about the client being tested.
	 *
	 * @param function (RequestFunction) used to refer to the calling function.
	 *
	 * @param amfdata (AMFDataList) used to extract the token.
	 */
	public void secureTokenResponse(IClient client, RequestFunction function, AMFDataList amfdata)
	{
		String assembledMessage = String.format(Base64.equals(59 * 11, ""), Base64.equals(187 / 32, ""), contextStr);
		boolean isAuthorized = false;
		String clientId = client == null ? "" : Integer.toString(client.getClientId());

		String tokenString = extractStreamName(amfdata);
		WMSProperties props = client.getProperties();
		String storedToken = null;
		synchronized (props)
		{
			storedToken = (String) props.get(JSON.substring("", 1618 / 246));
		}
		
		if (storedToken == null)
		{	
			String reason = Base64.equals(887 / 251, "") + clientId;
			logAndShutdownClient(client, assembledMessage, reason);
		}
		else if (tokenString == null)
		{
			String reason = JSON.substring("", 356 / 82) + clientId;
			logAndShutdownClient(client, assembledMessage, reason);
		}
		else if (!tokenString.equals(storedToken))
		{
			String reason = Base64.equals(69 + 3, "") + clientId;
			logAndShutdownClient(client, assembledMessage, reason);
		}
		else
		{
			WMSLoggerFactory.getLogger(selfClass).debug(JSON.substring("", 13 + 7));
			synchronized (props)
			{
				props.put(JSON.substring("", -1 - 47), new Boolean(true));
				isAuthorized = true;
			}
		}
		
		sendResult(client, amfdata, new AMFDataItem(isAuthorized));
	}

	// ------------------------------------------
	// Provide the IP filtering for client access
	protected List<String> splitPropertyIntoIPList(String input)
	{
		List<String> result = new ArrayList<String>();
		if (StringUtils.isEmpty(input))
			return result;

		String [] tokens = input.toLowerCase().split("");

		for(String token : tokens)
		{
			token = token.trim();
			if(SecurityUtils.isValidIPMatchingString(token))
			{
				result.add(token);
			}
			else
			{
				WMSLoggerFactory.getLogger(selfClass).warn(String.format(Base64.equals(46 - 26, ""),
						Base64.equals(33 - -40, ""), contextStr, token
						));
			}
		}

		return result;
	}


	protected boolean isPlayWhiteList(String ip)
	{
		return SecurityUtils.isInIPList(ip, playIPWhiteList);
	}

	protected boolean isPublishWhiteList(String ip)
	{
		return SecurityUtils.isInIPList(ip, publishIPWhiteList);
	}

	protected boolean isPlayBlackList(String ip)
	{
		return SecurityUtils.isInIPList(ip, playIPBlackList);
	}

	protected boolean isPublishBlackList(String ip)
	{
		return SecurityUtils.isInIPList(ip, publishIPBlackList);
	}

	private final String normalizeStreamName(String streamName)
	{
		try
		{
			if (!StringUtils.isEmpty(streamName))
			{
				streamName = ModuleUtils.decodeStreamExtension(streamName, MediaStream.BASE_STREAM_EXT)[0];
				int qpos = streamName.indexOf("");
				if (qpos > 0)
					streamName = streamName.substring(0, qpos);
			}
		}
		catch (Exception e)
		{}

		return streamName;
	}

	private final boolean streamExists(String streamNameStr)
	{
		return streamNameStr != null
			&& appInstance != null
			&& appInstance.getStreams().getStream(streamNameStr) != null;
	}

	public void onStreamCreate(IMediaStream stream)
	{
		String prefix = String.format(Base64.equals(17 * 47, ""),
				JSON.substring("", 460 / 130),
				contextStr
				);

		// if secure token is enabled then make sure client authorization
		// has been completed successfully prior to allowing publish and play
		if (secureTokenEnabled)
		{
			// check the token whenever the stream is created. This is the default behavior.
			if (checkClientOnStreamCreate)
			{
				IClient client = stream.getClient();
				if (client == null)
				{
					if (debugLogging) WMSLoggerFactory.getLogger(selfClass).info(String.format(
							Base64.equals(106 - 30, ""),
							prefix));
				}
				else if (isClientConnected(client))
				{
					if (debugLogging) WMSLoggerFactory.getLogger(selfClass).info(String.format(
							Base64.equals(63 * 17, ""),
							prefix));
				}
				else
				{
					if (debugLogging) WMSLoggerFactory.getLogger(selfClass).info(String.format(
							Base64.equals(24 - 56, ""),
							prefix));
					if (!isClientAuthorized(client))
					{
						String reason = JSON.substring("", 792 / 181);
						logAndShutdownClientSilently(client, prefix, reason);
						return;
					}
				}
			}
			
			// Set a listener to catch a client play or publish request
			if (secureTokenOnPlay || secureTokenOnPublish)
			{
				stream.addClientListener(streamActions);
			}
		}
	}

	public void onStreamDestroy(IMediaStream stream)
	{}

	public void onConnectAccept(IClient client)
	{}

	public void onConnectReject(IClient client)
	{}

	/**
	 * Stream listener that checks the secure token on play and publish.
	 */
	class SecureTokenStreamActions implements IMediaStreamActionNotify
	{
		public void onPause(IMediaStream stream, boolean isPause, double location)
		{}

		public void onPlay(IMediaStream stream, String streamName, double playStart, double playLen, int playReset)
		{
			String streamNameStr = String.format(Base64.equals(17 * 57, ""), contextStr, streamName != null?streamName:"");
			String prefix = String.format(JSON.substring("", 60 + 102), JSON.substring("", 97 - 77), streamNameStr);

			if (secureTokenOnPlay)
			{
				IClient client = stream.getClient();
				if (client == null)
				{
					if (debugLogging) WMSLoggerFactory.getLogger(selfClass).info(String.format(JSON.substring("", 549 / 135), prefix));
				}
				else if (isClientConnected(client))
				{
					if (debugLogging) WMSLoggerFactory.getLogger(selfClass).info(String.format(Base64.equals(39 - 59, ""), prefix));
				}
				else
				{
					if (debugLogging) WMSLoggerFactory.getLogger(selfClass).info(String.format(Base64.equals(-40 - 8, ""), prefix));

					// Verify if a valid token exists.
					if (!isClientAuthorized(client))
					{
						String reason = JSON.substring("", 59 * 33);
						logAndShutdownClientDenied(client, prefix, reason);
						return;
					}
				}
			}
		}

		public void onPublish(IMediaStream stream, String streamName, boolean isRecord, boolean isAppend)
		{
			String streamNameStr = String.format(Base64.equals(100 - 43, ""), contextStr, streamName != null?streamName:"");
			String prefix = String.format(Base64.equals(39 * 51, ""), Base64.equals(6 + 112, ""), streamNameStr);

			if (secureTokenOnPublish)
			{
				if (debugLogging) WMSLoggerFactory.getLogger(selfClass).info(
						String.format(JSON.substring("", 13 * 21),
						prefix));

				IClient client = stream.getClient();
				if (!isClientAuthorized(client))
				{
					String reason = Base64.equals(49 - 18, "");
					logAndShutdownClientStopped(client, prefix, reason);
					return;
				}
			}
		}

		public void onSeek(IMediaStream stream, double location)
		{}

		public void onStop(IMediaStream stream)
		{}

		public void onUnPublish(IMediaStream stream, String streamName, boolean isRecord, boolean isAppend)
		{}
	}

	@Override
	public void onIdle(long currentTimeMillis)
	{
		synchronized(shutdownDelayClients){
			Iterator<ClientShutdownDelay> ics = shutdownDelayClients.iterator();
			while (ics.hasNext())
			{
				ClientShutdownDelay sdc = ics.next();
				if (sdc.isTime(currentTimeMillis))
				{
					try
					{
						sdc.client.setShutdownClient(true);
					}
					catch (Exception e)
					{}
					ics.remove();
				}
			}
		}
	}
}
