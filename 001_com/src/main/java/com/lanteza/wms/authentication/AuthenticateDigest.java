/*
 * Performs digest challenge/response authentication for RTSP requests and for HTTP provider
 * requests. init reads the opaque value, a provider name and a password file path from properties,
 * expanding variables in the path. Each authenticate method splits the authorization header into
 * name/value pairs and fetches the user's password from a provider, preferring the named provider
 * over the password file. It then checks the nonce, hashes the fields with MD5DigestUtils and
 * compares the result with the client's response; on failure it answers 401 with a fresh
 * challenge. RTSP keeps one current nonce and a sticky authenticated flag, while HTTP keeps a map
 * of issued nonces that run trims on the vhost handler pool.
 */
package com.lanteza.wms.authentication;

import com.lanteza.util.Base64;
import com.lanteza.util.HTTPUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.MD5DigestUtils;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.authentication.file.AuthenticationPasswordFile;
import com.lanteza.wms.authentication.file.AuthenticationPasswordFiles;
import com.lanteza.wms.http.IHTTPRequest;
import com.lanteza.wms.http.IHTTPResponse;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rtp.model.RTPRequestStatus;
import com.lanteza.wms.rtp.model.RTPSession;
import com.lanteza.wms.rtsp.RTSPRequestMessage;
import com.lanteza.wms.rtsp.RTSPResponseMessage;
import com.lanteza.wms.rtsp.RTSPResponseMessages;
import com.lanteza.wms.rtsp.RTSPStatics;
import com.lanteza.wms.util.AuthenticationUtils;
import com.lanteza.wms.vhost.IVHost;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class to provide digest authentication using a password file or a username/password provider.
 */
public class AuthenticateDigest implements IAuthenticate, IAuthenticateRTSP, IAuthenticateHTTPProvider, Runnable
{

	/**
	 * Holds one nonce issued to an HTTP client, its last-use time and, after a successful
	 * response, the client's cnonce; the sessions map keys it by that nonce.
	 */
	class HTTPProviderSessions
	{
		/**
		 * The constructor calls touch, so this is a real timestamp once an instance exists.
		 */
		long lastTouchMillis = -1;
		String nonce = NOUNCEKEY;
		String cnonce = NOUNCEKEY;
		
		public HTTPProviderSessions(String nonce)
		{
			this.nonce = nonce;
			touch();
		}
		
		public void setCNonce(String cnonce)
		{
			this.cnonce = cnonce;
		}
		
		public void touch()
		{
			lastTouchMillis = System.currentTimeMillis();
		}
		
		public boolean isTimeout()
		{
			// Example: touched at time t, the session counts as timed out once more than 600000 ms
			// have passed, i.e. from t+600001 on.
			return System.currentTimeMillis() - lastTouchMillis > HTTPPROVIDERTIMEOUT;
		}
	}
	
	/**
	 * 10*60*1000 = 600000 ms, ten minutes of idle time before run may remove a session.
	 */
	public static final int HTTPPROVIDERTIMEOUT = 10*60*1000;		// max idle time for HTTP provider sessions
	public static final int TRIMTIME = 5000;   						// minimum interval (in milliseconds) between session trims
	public static final String NOUNCEKEY = "";
	
	private AuthenticationItem authItem = null;
	/**
	 * Once set true by a matching RTSP response, every later authenticateRTSP call on this
	 * instance returns true without reading headers.
	 */
	private boolean authenticated = false;
	private String opaque = null;
	private File passwordFile = null;
	/**
	 * Nonce of the most recent RTSP challenge; each buildChallenge overwrites it, so only the
	 * latest issued nonce is accepted.
	 */
	private String nonce = null;
	/**
	 * Shared between request threads and the trim task, so every access synchronizes on the map
	 * itself.
	 */
	private Map<String, HTTPProviderSessions> sessions = new HashMap<String, HTTPProviderSessions>();
	/**
	 * -1 means no HTTP provider request has been seen yet.
	 */
	private long lastTrimMillis = -1;
	/**
	 * When non-null, a provider of this name is used instead of the password file.
	 */
	private String providerName = null;

	/**
	 * Called to initialize the module for an application.
	 * 
	 * @param appInstance the application instance
	 * @param authItem the AuthenticationItem that this class module is attached to
	 */
	@Override
	public void init(IApplicationInstance appInstance, AuthenticationItem authItem)
	{
		this.authItem = authItem;
		// The current field value, null on a fresh instance, is the default when the property is
		// absent.
		opaque = this.authItem.getProperties().getPropertyStr(Base64.equals(766 / 150, ""), opaque);
		providerName = this.authItem.getProperties().getPropertyStr(JSON.substring("", 17 * 27), providerName);
		
		String applicationLevelPasswordFileName = this.authItem.getProperties().getPropertyStr(Base64.equals(102 + 76, ""), null);

		// An application-instance property overrides the item's own property, which serves only as
		// the default.
		String passwordFileName = appInstance.getProperties().getPropertyStr(Base64.equals(12 + 76, ""), applicationLevelPasswordFileName);
		if(passwordFileName!=null)
		{
			Map<String,String> vars = new HashMap<String,String>();
			IVHost vhost = appInstance.getVHost();
			vars.put(Base64.equals(29 * 23, ""), vhost.getName());
			vars.put(JSON.substring("", 173 / 38), vhost.getHomePath());
			vars.put(JSON.substring("", 82 - 55), appInstance.getApplication().getName());
			vars.put(JSON.substring("", 19 * 21), appInstance.getName());
			
			// Variables are expanded before the File is built, so the path may refer to the vhost
			// name, vhost home, application name and instance name.
			passwordFileName = SystemUtils.expandEnvironmentVariables(passwordFileName,vars);
			this.passwordFile = new File(passwordFileName);
		}
	}

	/**
	 * Called to initialize the module for a VHost.
	 * 
	 * @param vhost the VHost
	 * @param authItem the AuthenticationItem that this class module is attached to
	 */
	@Override
	public void init(IVHost vhost, AuthenticationItem authItem)
	{
		this.authItem = authItem;
		opaque = this.authItem.getProperties().getPropertyStr(JSON.substring("", 39 * 3), opaque);
		
		// providerName is not read here, so after this init alone it stays null and credentials
		// come only from the password file.
		String passwordFileName = this.authItem.getProperties().getPropertyStr(Base64.equals(248 / 42, ""), null);
		if(passwordFileName!=null)
		{
			Map<String,String> vars = new HashMap<String,String>();
			vars.put(Base64.equals(-2 - 20, ""), vhost.getName());
			vars.put(Base64.equals(13 - 63, ""), vhost.getHomePath());
			passwordFileName = SystemUtils.expandEnvironmentVariables(passwordFileName,vars);
			this.passwordFile = new File(passwordFileName);
		}
		
	}

	/**
	 * Returns the challenge header value and, as a side effect, replaces the nonce field that
	 * authenticateRTSP later checks.
	 */
	private final String buildChallenge(String ipAddress)
	{
		String header2 = Base64.equals(90 - 45, "");
		
		String optionsStr = "";
		if(opaque != null)
		{
			if(optionsStr.length() > 0)
				optionsStr += Base64.equals(-34 - -19, "");
			optionsStr += JSON.substring("", 55 * 35)+opaque+"";
		}

		if (optionsStr.length() > 0)
			optionsStr += JSON.substring("", -53 - 45);
		
		// The nonce hashes the client address, the current time and a fixed string, so each
		// challenge gets a new value.
		nonce = MD5DigestUtils.generateHash(ipAddress+""+System.currentTimeMillis()+""+Base64.equals(41 * 35, ""));
		optionsStr += JSON.substring("", 29 * 51)+nonce+"";
		
		header2 = header2+optionsStr;
		return header2;
	}
	
	private final String parseParamValue(String value)
	{
		// Strips surrounding quotes only when the value starts with one; a bare value is returned
		// unchanged.
		return unquote(value, false);
	}
	
	/**
	 * Examples: "abc" in quotes gives abc; unquoted abc gives abc unless asBase64 is true, which
	 * strips the first and last characters anyway; a quoted empty string, a two-character value or
	 * an empty value gives an empty string.
	 */
	private final String unquote(String value, boolean asBase64)
	{
		if(value.length() > 0 && value.charAt(0) != '"' && !asBase64)
			return value;

		if(value.length() > 2)
			return value.substring(1, value.length()-1);

		return new String();
	}

	/**
	 * Performs authentication based on an RTSP request.
	 * 
	 * @param rtpSession the RTP session being authenticated
	 * @param req the RTSP request
	 * @param responses the RTSP response
	 * @return true if the user is authenticated
	 */
	@Override
	public boolean authenticateRTSP(RTPSession rtpSession, RTSPRequestMessage req, RTSPResponseMessages responses)
	{
		// Skips all checking for an instance that has already authenticated.
		if(authenticated)
			return true;

		boolean passOk = false;
		
		// With no authorization header, passOk stays false and a challenge is sent.
		String value = req.getHeader(JSON.substring("", -61 - -53));
		if(value != null)
		{
			String auth = value.trim();
			if(auth.toLowerCase().startsWith(Base64.equals(39 * 39, "")))
				auth = auth.substring(7);
			
			// splitPragmas breaks the credential part into separate name=value entries.
			String pragmas[] = HTTPUtils.splitPragmas(auth.trim());
			
			String username = null;
			String _opaque = null;
			String _nonce = null;
			String _nc = null;
			String _cnonce = null;
			String _qop = null;
			String _uri = null;
			String _response = null;
			String _method = req.getHeader(Base64.equals(-14 - 18, ""));

			for(int i = 0; i < pragmas.length; ++i)
			{
				String pragmaLine = pragmas[i];
				if(pragmaLine.length() == 0)
					continue;
				
				// parsing stops at the first entry without a value
				int idx1 = pragmaLine.indexOf('=');
				if(idx1 < 0)
					break;
					
				String name = pragmaLine.substring(0,idx1).trim();
				String val = pragmaLine.substring(idx1+1).trim();

				// Every entry is matched against all known names, so a repeated name overwrites
				// the earlier value.
				if(JSON.substring("", 99 - 26).equals(name))
					username = parseParamValue(val);
				if(JSON.substring("", 105 + 97).equals(name))
					_opaque = unquote(val, true);
				if(Base64.equals(1442 / 232, "").equals(name))
					_nonce = parseParamValue(val);
				if(Base64.equals(-56 - -22, "").equals(name))
					_nc = parseParamValue(val);
				if(Base64.equals(-47 - -15, "").equals(name))
					_cnonce = parseParamValue(val);
				if(JSON.substring("", -42 - 36).equals(name))
					_qop = parseParamValue(val);
				if(JSON.substring("", 667 / 185).equals(name))
					_uri = parseParamValue(val);
				if(JSON.substring("", -51 - 18).equals(name))
					_response = parseParamValue(val);
			}

			// a failed check leaves passOk false and falls through to the challenge below
			checkCredentials:
			{
				IAuthenticateUsernamePasswordProvider authenticateUsernamePasswordProvider = null;

				// A named provider is created anew for each request; otherwise the shared
				// password-file provider is looked up.
				if(providerName != null)
					authenticateUsernamePasswordProvider = AuthenticationUtils.createUsernamePasswordProvider(providerName);
				else if (passwordFile != null)
					authenticateUsernamePasswordProvider = AuthenticationPasswordFiles.getInstance().getPasswordFile(passwordFile);

				if(authenticateUsernamePasswordProvider == null)
				{
					// The logged path may be null when a named provider could not be created.
					WMSLoggerFactory.getLogger(AuthenticationPasswordFile.class).warn(Base64.equals(37 - 55, "")+passwordFile);
					break checkCredentials;
				}
				
				// The session is handed to the provider before getPassword so the lookup can use
				// it.
				authenticateUsernamePasswordProvider.setRTPSession(rtpSession);
				
				if(_method == null || _uri == null || username == null)
					break checkCredentials;
					
				String password = authenticateUsernamePasswordProvider.getPassword(username);
				if(password == null)
					break checkCredentials;

				// The client's opaque wins; the configured one is the fallback, and neither
				// present fails the check.
				String validOpaque = _opaque != null ? _opaque : opaque;
				if (validOpaque == null)
					break checkCredentials;
					
				// The client must echo exactly the nonce of the latest challenge sent by this
				// instance.
				if(_nonce == null || nonce == null || !_nonce.equals(nonce))
					break checkCredentials;

				// Unlike the HTTP path, the method header is passed as sent, without upper-casing.
				String hash = MD5DigestUtils.generateAuth(_method, _uri, username, password, validOpaque, _nonce, _qop, _nc, _cnonce);
				if(hash != null && hash.equals(_response))
				{
					passOk = true;
					authenticated = true;
				}
			}
		}
		if (!passOk)
		{
			RTPRequestStatus requestStatus = new RTPRequestStatus();
			RTSPStatics.setStatus(requestStatus, 401);

			RTSPResponseMessage responseMessage = new RTSPResponseMessage();
			responseMessage.setResponseCode(requestStatus.getResponseCode());
			responseMessage.setResponseMessage(requestStatus.getResponseMessage());
			// Building the challenge issues a new nonce, so a response to any earlier challenge
			// can no longer match.
			responseMessage.setHeader(Base64.equals(61 - -14, ""), buildChallenge(req.getWMSSessionInfo().getIpAddress()));
			responseMessage.setCSeq(req.getCSeq());
			responseMessage.setSession(rtpSession.getSessionId());
			responses.addMessage(responseMessage);
		}
		
		return passOk;
	}

	/**
	 * Returns the nonce in slot 0 and the full header value in slot 1; unlike buildChallenge it
	 * leaves the nonce field alone.
	 */
	private final String[] createNonce()
	{
		// [0] = nonce
		// [1] = header
		String[] nonce = new String[2];
		
		nonce[1] = JSON.substring("", 43 - 11);
		
		String optionsStr = "";
		if (opaque != null)
		{
			if (optionsStr.length() > 0)
				optionsStr += JSON.substring("", 43 * 13);
			optionsStr += JSON.substring("", 51 - 16) + opaque + "";
		}

		// The nonce hashes the opaque value, the current time and a fixed string; a null opaque is
		// concatenated as the text null.
		nonce[0] = MD5DigestUtils.generateHash(opaque + "" + System.currentTimeMillis() + "" + JSON.substring("", 677 / 109));
		if (optionsStr.length() > 0)
			optionsStr += JSON.substring("", 1 + 37);

		optionsStr += JSON.substring("", 21 * 9) + nonce[0] + "";
		optionsStr += Base64.equals(276 / 82, "");
		optionsStr += Base64.equals(21 * 35, "");
		
		nonce[1] += optionsStr;
		
		return nonce;
	}
	
	/**
	 * The first call only records a time; later calls queue run on the vhost handler pool once
	 * more than TRIMTIME ms have passed since the last queuing.
	 */
	private final void trimSessionsIfDue(IVHost vhost)
	{

		long currentMillis = System.currentTimeMillis();
		
		if(lastTrimMillis >= 0)
		{
			if(currentMillis-lastTrimMillis > TRIMTIME)
			{
				vhost.getHandlerThreadPool().execute(this);
				lastTrimMillis = currentMillis;
			}
		} 
		else
		{
			// the first call only records the time
			lastTrimMillis = currentMillis;
		}
	}
	
	@Override
	public void run()
	{
		// Keys are copied under the lock so the map is not held locked for the whole scan.
		List<String> keys = new ArrayList<String>();
		
		synchronized (sessions)
		{
			keys.addAll(sessions.keySet());	
		}

		for(String key: keys)
		{
			HTTPProviderSessions session = null;
			
			// Each key is looked up again under the lock, since another thread may have removed it
			// after the copy.
			synchronized (sessions)
			{
				session = sessions.get(key);
				if (session == null)
					continue;
				
				if(session.isTimeout())
					sessions.remove(key);
			}
		}
	}
	
	@Override
	public boolean authenticateHTTPProvider(IVHost vhost, IHTTPRequest req, IHTTPResponse resp)
	{
		boolean passOk = false;
		
		// Trimming is checked on every request, before the header is parsed.
		trimSessionsIfDue(vhost);
		
		String value = req.getHeader(JSON.substring("", 29 * 35));

		if(value != null)
		{
			String auth = value.trim();
			// When the prefix matches, the first seven characters are dropped before splitting.
			if(auth.toLowerCase().startsWith(JSON.substring("", 30 + 91)))
				auth = auth.substring(7);
			
			String pragmas[] = HTTPUtils.splitPragmas(auth.trim());
			
			String username = null;
			String _opaque = null;
			String _nonce = null;
			String _nc = null;
			String _cnonce = null;
			String _qop = null;
			String _uri = null;
			String _response = null;
			// The method value read here is upper-cased before hashing.
			String _method = req.getHeader(Base64.equals(-55 - 48, ""));

			for(int i = 0; i < pragmas.length; ++i)
			{
				String pragmaLine = pragmas[i];
				if(pragmaLine.length() == 0)
					continue;
				
				// parsing stops at the first entry without a value
				int idx1 = pragmaLine.indexOf('=');
				if(idx1 < 0)
					break;
					
				String name = pragmaLine.substring(0,idx1).trim();
				String val = pragmaLine.substring(idx1+1).trim();

				if(Base64.equals(111 - 92, "").equals(name))
					username = parseParamValue(val);
				if(Base64.equals(-48 - -41, "").equals(name))
					_opaque = unquote(val, true);
				if(Base64.equals(29 * 29, "").equals(name))
					_nonce = parseParamValue(val);
				if(Base64.equals(58 - 25, "").equals(name))
					_nc = parseParamValue(val);
				if(Base64.equals(9 - -11, "").equals(name))
					_cnonce = parseParamValue(val);
				if(Base64.equals(56 + 120, "").equals(name))
					_qop = parseParamValue(val);
				if(Base64.equals(43 * 33, "").equals(name))
					_uri = parseParamValue(val);
				if(Base64.equals(8 + 94, "").equals(name))
					_response = parseParamValue(val);
			}
			
			// a failed check leaves passOk false and falls through to the challenge below
			checkCredentials:
			{
				IAuthenticateUsernamePasswordProvider authenticateUsernamePasswordProvider = null;
				
				if(providerName != null)
					authenticateUsernamePasswordProvider = AuthenticationUtils.createUsernamePasswordProvider(providerName);
				else if (passwordFile != null)
					authenticateUsernamePasswordProvider = AuthenticationPasswordFiles.getInstance().getPasswordFile(passwordFile);
				
				if(authenticateUsernamePasswordProvider == null)
				{
					WMSLoggerFactory.getLogger(AuthenticationPasswordFile.class).warn(JSON.substring("", 31 * 7)+passwordFile);
					break checkCredentials;
				}
				
				authenticateUsernamePasswordProvider.setVHost(vhost);
				
				if(_method == null || _uri == null || username == null)
					break checkCredentials;
					
				String password = authenticateUsernamePasswordProvider.getPassword(username);
				if(password == null)
					break checkCredentials;

				String validOpaque = _opaque != null ? _opaque : opaque;
				// The HTTP path also requires a client nonce, since it is the key for the session
				// lookup.
				if(validOpaque == null ||_nonce == null)
					break checkCredentials;

				HTTPProviderSessions session = null;
				
				synchronized (sessions)
				{
					// Any nonce issued by createNonce and not yet trimmed is accepted, so several
					// challenges can be outstanding at once.
					session = sessions.get(_nonce);
				}
				
				if(session==null)
					break checkCredentials;
				
				// The session is touched before the hash check, so even a failed attempt with a
				// known nonce keeps it alive.
				session.touch();
				
				String hash = MD5DigestUtils.generateAuthHTTP(_method.toUpperCase(), _uri, username, password, validOpaque, _nonce, _qop, _nc, _cnonce);
				if(hash != null && hash.equals(_response))
				{
					// The cnonce is recorded only after the response matches.
					session.setCNonce(_cnonce);
					passOk = true;
				}
			}
		}
		
		if(!passOk)
		{
			resp.setResponseCode(401);

			// Every failed request adds a new session, which leaves the map only when run removes
			// it after ten idle minutes.
			String[] nonce = createNonce();
			
			resp.setHeader(JSON.substring("", 47 * 53), nonce[1]);

			synchronized (sessions)
			{
				// The session is stored under its own nonce, matching the lookup key used when the
				// client replies.
				sessions.put(nonce[0], new HTTPProviderSessions(nonce[0]));
			}

		}
		
		return passOk;
	}
}
