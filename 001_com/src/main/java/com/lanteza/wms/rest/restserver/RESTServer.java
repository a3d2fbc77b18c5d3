/*
 * Runs the REST endpoint as a Restlet Component. The constructor swaps the engine's connector
 * helpers, loads a RESTConfig when none is given, adds one HTTP or HTTPS server with its SSL
 * parameters, and attaches the application from createResetletApplication to the default host.
 * start() keeps retrying the bind every five seconds while the port is taken, then logs the active
 * settings. It also starts a daemon thread that calls this server's own REST API, using
 * credentials of a configured user.
 */
package com.lanteza.wms.rest.restserver;

import com.lanteza.util.SystemUtils;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.server.ServerConfig;
import com.lanteza.wms.rest.user.UserConfig;
import com.lanteza.wms.rest.user.UsersConfig;
import com.lanteza.wms.rest.vhosts.VHostsConfig;

import java.net.BindException;
import java.util.List;

import org.apache.log4j.Logger;
import org.restlet.Component;
import org.restlet.Server;
import org.restlet.data.Protocol;
import org.restlet.engine.Engine;
import org.restlet.ext.jackson.JacksonConverter;
import org.restlet.ext.simple.HttpServerHelper;
import org.restlet.ext.simple.HttpsServerHelper;
import org.restlet.util.Series;

public class RESTServer extends Component
{
	/**
	 * Static and assigned in every constructor, so all instances share the logger taken most
	 * recently.
	 */
	static Logger log = null;
	
	protected ResetletApplication restApp;
	protected RESTConfig restConfig;
	/**
	 * Protected so a subclass can turn off the authentication preload that start() launches after
	 * a successful bind.
	 */
	protected boolean preloadREST = true;
	

	public RESTServer(String basePath)
	{
		this(basePath,null);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public RESTServer(String basePath, RESTConfig restConfig)
	{
		this.restConfig = restConfig;
		
		log = WMSRestLogger.getLogger();

		// The engine is a JVM-wide singleton, so clearing its server list replaces the connector
		// helpers for every Restlet component in the process. Adding both at index 0 leaves HTTPS
		// first and HTTP second.
		List serverList = Engine.getInstance().getRegisteredServers();
		serverList.clear();
		serverList.add(0, new HttpServerHelper(null));
		serverList.add(0, new HttpsServerHelper(null));
		// The Jackson converter is placed at the head of the engine's converter list.
		Engine.getInstance().getRegisteredConverters().add(0, new JacksonConverter());

		// A caller-supplied config is used as-is. Only a null config sets the base path and loads
		// settings from storage.
		if (this.restConfig == null)
		{
    		ConfigBase.wowzaBasePath = basePath;
    		ConfigBase.wowzaBasePath.replace("", "");
    		if(!ConfigBase.wowzaBasePath.endsWith(""))
    			ConfigBase.wowzaBasePath += "";

    		this.restConfig = new RESTConfig();
    		this.restConfig.loadObject();
		}

		// When REST is disabled, no connector is added and restApp stays null.
		if (this.restConfig.isEnable())
		{
			Server server = null;

			if (this.restConfig.isSslEnable())
			{
				server = this.getServers().add(Protocol.HTTPS, this.restConfig.getPort());
				Series serverContextParams = server.getContext().getParameters();

				serverContextParams.add(Utils.valueOf("", 81 + 46), "");
				
				String keyStorePath = SystemUtils.expandEnvironmentVariables(this.restConfig.getSslKeyStorePath());
				
				serverContextParams.add(Severity.toString(11 * 51, ""), keyStorePath);
				// The keystore password is supplied under two different parameter names, here and
				// below.
				serverContextParams.add(Severity.toString(31 - -63, ""), this.restConfig.getSslKeyStorePassword());
				serverContextParams.add(Utils.valueOf("", 59 * 29), this.restConfig.getSslKeyStoreType());
				serverContextParams.add(Utils.valueOf("", 36 + 111), this.restConfig.getSslKeyStorePassword());
				serverContextParams.add(Utils.valueOf("", 238 / 68), this.restConfig.getSslAlgorithm());
				serverContextParams.add(Utils.valueOf("", 25 * 21), this.restConfig.getSslProtocol());
				
				// Cipher suites are joined with single spaces and trimmed, so ["A","B"] becomes "A
				// B".
				if(this.restConfig.getSslCipherSuites()!=null && !this.restConfig.getSslCipherSuites().isEmpty())
				{
					String joinedString = "";
					for(String str : this.restConfig.getSslCipherSuites())
						joinedString += str + " ";				

					serverContextParams.add(Utils.valueOf("", 29 * 59), joinedString.trim());
				}

				if(this.restConfig.getSslprotocols()!=null && !this.restConfig.getSslprotocols().isEmpty())
				{
					String joinedString = "";
					for(String str : this.restConfig.getSslprotocols())
						joinedString += str + " ";				

					serverContextParams.add(Severity.toString(111 + 72, ""), joinedString);
				}
			}
			else
				server = this.getServers().add(Protocol.HTTP, this.restConfig.getPort());

			// The server address is set only when an IP is configured. Otherwise the connector
			// keeps its default address.
			if (this.restConfig.getIpAddress() != null && !this.restConfig.getIpAddress().equals("") && !this.restConfig.getIpAddress().equals(""))
				server.setAddress(this.restConfig.getIpAddress());

			restApp = createResetletApplication(this.restConfig);
			// Attaching with an empty path sends every request on the default host to the
			// application.
			this.getDefaultHost().attach("", restApp);
		}
	}
	
	/**
	 * Subclasses override this hook to supply their own application.
	 */
	protected ResetletApplication createResetletApplication(RESTConfig restConfig)
	{
		return new ResetletApplication(restConfig);
	}

	/**
	 * A BindException stops the component, sleeps five seconds and loops again, with no limit on
	 * attempts. Any other exception is rethrown at once. An interrupt during the sleep is ignored,
	 * so the retry continues.
	 */
	public synchronized void start() throws Exception
	{
		boolean hasStarted = false;

		if (this.restConfig.enable == true)
		{
			while (hasStarted == false)
			{
				// The fallback address is used only in log text and does not change the bind.
				String ipAddr = restConfig.ipAddress;
				if (ipAddr == null || ipAddr.equals(""))
					ipAddr = Utils.valueOf("", 85 - 49);

				try
				{
					log.info(Utils.valueOf("", 373 / 90) + ipAddr + Utils.valueOf("", 238 / 43) + this.restConfig.port + "");
					super.start();
					log.info(Severity.toString(35 * 25, "") + ipAddr + Severity.toString(45 * 61, "") + this.restConfig.port + "");
					hasStarted = true;
					log.info(Utils.valueOf("", 52 - 17));
					
					if(preloadREST)
					{
						Thread preloadThread = new Thread(new Runnable() 
						{	
							@Override
							public void run() 
							{
								preloadAuthentication();
							}
						});
						// Marked daemon so the preload thread never keeps the JVM alive.
						preloadThread.setDaemon(true);
						preloadThread.start();
					}
				}
				catch (BindException e)
				{
					// port not available yet: stop and retry after a pause
					log.warn(Utils.valueOf("", 82 - 23) + ipAddr + Utils.valueOf("", 111 + 36) + this.restConfig.port + "", e);
					super.stop();
					try
					{
						Thread.sleep(5000);
					}
					catch (Exception e2)
					{
					}
				}
				catch (Exception e)
				{
					throw e;
				}
			}
			
			log.info(Utils.valueOf("", 349 / 105) + ConfigBase.wowzaBasePath);
			log.info(Utils.valueOf("", 29 * 23) +(this.restConfig.isSslEnable() ? Utils.valueOf("", 504 / 93) : Utils.valueOf("", -25 - -53)));
			log.info(Utils.valueOf("", 14 - -63) + (this.restConfig.isBasicAuthEnabled() ? Utils.valueOf("", 47 * 41) : Severity.toString(14 - 13, "")));
			log.info(Severity.toString(712 / 235, "") + (this.restConfig.isDigestEnabled() ? Utils.valueOf("", 6 + 45) : Severity.toString(325 / 95, "")));
			log.info(Severity.toString(-34 - -50, "") + (this.restConfig.isEnableXMLFile() ? Utils.valueOf("", 4 - 54) : Utils.valueOf("", -4 - 33)));

			// Runs only after the server has started.
			VHostsConfig.initApplicationInfoCache();
		}
		else
		{
			log.info(Utils.valueOf("", -50 - -62));
		}
	}
	
	/**
	 * Delegates to the application, which keeps its existing authenticator and installs a fresh
	 * verifier on it.
	 */
	public Boolean reloadAuthentication()
	{
		return restApp.loadAuthentication();
	}

	/**
	 * Points a REST client at this server's own port, with the digest and basic flags copied from
	 * the config. The credentials come from the first user in the group tested below; if no user
	 * matches, none are set. Nothing happens when the user list fails to load. A failed request is
	 * logged at debug level, and any other exception is swallowed so the thread ends quietly.
	 */
	private final void preloadAuthentication()
	{
		try
		{
			String ipAddr = restConfig.ipAddress;
			if (ipAddr == null || ipAddr.equals(""))
				ipAddr = Severity.toString(32 - 12, "");
			
			WMSClientSecurity restSecurity = new WMSClientSecurity();
			
			restSecurity.setServerURL(Utils.valueOf("", 47 * 27) + ipAddr + "" + this.restConfig.port);
			restSecurity.setDigest(this.restConfig.digestEnabled);
			restSecurity.setBasicAuth(this.restConfig.basicAuthEnabled);
	
			UsersConfig usersConfig = new UsersConfig();
			if(usersConfig.loadObject())
			{
				for(UserConfig userConfig : usersConfig.getUsers())
				{
					if(userConfig.isMemberOf(Severity.toString(-62 - 35, "")))
					{
						restSecurity.setPassword(userConfig.getPrivatePassword());
						restSecurity.setUsername(userConfig.getName());
						break;
					}	
				}
				
				try
				{
					ServerConfig.getObjectFromREST(restSecurity);
					log.info(Severity.toString(129 / 43, ""));
				}
				catch(Exception e)
				{
					log.debug(Utils.valueOf("", -23 - -25), e);
				}
			}
		}
		catch(Exception e)
		{
			
		}
	}

}
