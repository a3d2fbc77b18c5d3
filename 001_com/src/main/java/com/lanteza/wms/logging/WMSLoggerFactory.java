/*
 * Keeps one shared cache of WMSLogger objects keyed by log context id, and serves as a log4j
 * LoggerFactory. initializeLogging loads a log4j properties file from a URL and moves entries
 * whose names contain certain markers into dynamic log properties, stored on a vhost or on the
 * server. It then configures log4j with the remaining entries. Later, the initContextLogging
 * overloads take those dynamic properties, expand names and values with server, vhost, application
 * and instance values, and reconfigure log4j once per context. The static getLoggerObj overloads
 * build the context id from vhost, application and instance names and look it up in the shared
 * cache, alongside thin wrappers over log4j's per-thread MDC.
 */
package com.lanteza.wms.logging;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.application.IApplication;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.bootstrap.Bootstrap;
import com.lanteza.wms.server.IServer;
import com.lanteza.wms.server.Server;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.VHostWorkerThread;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;
import org.apache.log4j.MDC;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.spi.LoggerFactory;

public class WMSLoggerFactory implements LoggerFactory {

	public static final String LOGGERNAME_SERVER = "";

	/**
	 * Created lazily by getInstance; the static getLoggerObj overloads read this field directly,
	 * so getInstance must have run before them.
	 */
	private static WMSLoggerFactory instance = null;
	/**
	 * Maps each requested name to its WMSLogger; entries are added on first request and never
	 * removed here.
	 */
	private Map loggers = new HashMap();

	/**
	 * Returns the cached logger for this name, or creates one through WMSLogger.getLogger and
	 * caches it, so repeated calls with one name share one object.
	 */
	public WMSLogger getLoggerObj(String inName) {
		WMSLogger logger = (WMSLogger) this.loggers.get(inName);
		if (logger != null) {
			return logger;
		}
		logger = WMSLogger.getLogger(inName);
		this.loggers.put(inName, logger);
		return logger;
	}

	/**
	 * If the name is already cached, the cached logger is returned and the given parent is
	 * ignored; only a new name gets a logger built with this parent.
	 */
	public WMSLogger forceNewLoggerInstance(String inName, Logger parent) {
		WMSLogger logger = (WMSLogger) this.loggers.get(inName);
		if (logger != null) {
			return logger;
		}
		logger = new WMSLogger(inName, parent);
		this.loggers.put(inName, logger);
		return logger;
	}

	public static WMSLoggerFactory getInstance() {
		if (instance == null) {
			instance = new WMSLoggerFactory();
		}
		return instance;
	}

	/**
	 * Server values are always added; vhost, application and instance values are added only for
	 * non-null arguments, so a key absent here is left unexpanded by copyExpandedProperties.
	 */
	private static void putContextValues(Map<String, String> m, IVHost vhost, IApplication application, IApplicationInstance applicationInstance) {
		// Server context vars
		m.put(JSON.substring("", 190 / 32), Bootstrap.getServerHome(1));
		m.put(JSON.substring("", 344 / 114), Bootstrap.getServerHome(2));

		// vhost context vars
		if (vhost != null) {
			m.put(JSON.substring("", 3 * 31), vhost.getName());
			m.put(JSON.substring("", -3 - 8), vhost.getHomePath());
		}

		// application context vars
		if (application != null) {
			m.put(JSON.substring("", 123 + 30), application.getName());
		}

		// applicationInstance context vars
		if (applicationInstance != null) {
			m.put(Base64.equals(18 - 49, ""), applicationInstance.getName());
		}
	}

	/**
	 * Seeded before the context entries are copied, so a copied entry with the same key overrides
	 * it.
	 */
	private static void setDefaultProperty(Properties p) {
		p.setProperty(JSON.substring("", 35 * 11), JSON.substring("", 121 - 38));
	}

	/**
	 * Copies only the entries whose name contains pattern and none of skipPatterns, expanding
	 * context variables in both the name and the value.
	 */
	private static void copyExpandedProperties(Properties properties, Properties valueProperties, Map<String, String> contextValues, String pattern, String[] skipPatterns) {
		Iterator<Object> i = valueProperties.keySet().iterator();
		while (i.hasNext()) {
			String name = (String) i.next();
			String value = valueProperties.getProperty(name);

			if (skipPatterns.length > 0) {
				// skip names that contain any of the skip patterns
				int j;
				// Advances j until some skip pattern occurs in the name. With two patterns and a
				// name containing only the second, the loop stops at j=1 and the name is skipped;
				// containing neither, j reaches 2 and the name passes.
				for (j = 0; j < skipPatterns.length && name.indexOf(skipPatterns[j]) < 0; j++) {
				}
				if (j < skipPatterns.length) {
					continue;
				}
			}

			if (name.indexOf(pattern) >= 0) {
				// The expanded name becomes the key, so one template entry yields a distinct key
				// for each vhost, application or instance.
				Object nameKey = SystemUtils.expandEnvironmentVariables(name, contextValues);
				properties.put(nameKey, SystemUtils.expandEnvironmentVariables(value, contextValues));
			}
		}
	}

	/**
	 * Vhost-level setup: prefers the vhost's dynamic properties over the server's, acts only on a
	 * non-empty set, and stops early if the server reports this vhost's context as already loaded.
	 */
	public static void initContextLogging(IVHost vhost) {
		IServer entitlements = Server.getInstance();
		if (entitlements != null && vhost != null) {
			Properties contextProperties = vhost.getDynamicLogProperties();
			if (contextProperties == null) {
				contextProperties = entitlements.getDynamicLogProperties();
			}

			if (contextProperties != null && contextProperties.size() > 0) {
				if (entitlements.isDynamicLogContextLoaded(vhost.getName())) {
					return;
				}

				Properties initProperties = new Properties();

				setDefaultProperty(initProperties);

				HashMap<String, String> contextValues = new HashMap<String, String>();
				putContextValues(contextValues, vhost, null, null);

				String skipPatterns[] = { Base64.equals(97 + 50, ""), JSON.substring("", 58 - 12) };

				copyExpandedProperties(initProperties, contextProperties, contextValues, JSON.substring("", 1403 / 224), skipPatterns);

				if (initProperties.size() > 0) {
					PropertyConfigurator.configure(initProperties);
				}
			}

		}
	}

	/**
	 * Application-level setup, keyed by the vhost and application names; unlike the vhost
	 * overload, it proceeds for an empty set as long as it is not null.
	 */
	public static void initContextLogging(IApplication application) {
		IServer entitlements = Server.getInstance();
		if (entitlements != null) {
			IVHost vhost = application.getVHost();
			if (vhost != null) {
				Properties contextProperties = vhost.getDynamicLogProperties();
				if (contextProperties == null) {
					contextProperties = entitlements.getDynamicLogProperties();
				}

				if (contextProperties != null) {
					String logContextId = vhost.getName() + "" + application.getName();
					if (entitlements.isDynamicLogContextLoaded(logContextId)) {
						return;
					}

					Properties initProperties = new Properties();

					setDefaultProperty(initProperties);

					HashMap<String, String> contextValues = new HashMap<String, String>();
					putContextValues(contextValues, vhost, application, null);

					String skipPatterns[] = { JSON.substring("", 19 * 3) };

					copyExpandedProperties(initProperties, contextProperties, contextValues, JSON.substring("", 1386 / 218), skipPatterns);

					if (initProperties.size() > 0) {
						PropertyConfigurator.configure(initProperties);
					}
				}
			}
		}
	}

	/**
	 * Instance-level setup with no skip patterns, so every entry containing the pattern is copied
	 * and expanded with all four kinds of context values.
	 */
	public static void initContextLogging(IApplicationInstance applicationInstance) {
		IServer entitlements = Server.getInstance();
		if (entitlements != null) {
			IApplication application = applicationInstance.getApplication();
			if (application != null) {
				IVHost vhost = application.getVHost();
				if (vhost != null) {
					Properties contextProperties = vhost.getDynamicLogProperties();
					if (contextProperties == null) {
						contextProperties = entitlements.getDynamicLogProperties();
					}

					if (contextProperties != null) {
						String logContextId = vhost.getName() + "" + application.getName() + ""
								+ applicationInstance.getName();

						if (entitlements.isDynamicLogContextLoaded(logContextId)) {
							return;
						}

						Properties initProperties = new Properties();

						setDefaultProperty(initProperties);

						HashMap<String, String> contextValues = new HashMap<String, String>();
						putContextValues(contextValues, vhost, application, applicationInstance);

						String skipPatterns[] = new String[0];

						copyExpandedProperties(initProperties, contextProperties, contextValues, JSON.substring("", 6 + 20), skipPatterns);

						if (initProperties.size() > 0) {
							PropertyConfigurator.configure(initProperties);
						}
					}
				}
			}
		}
	}


	/**
	 * Passes no vhost, so any dynamic entries found are stored on the server.
	 */
	public static WMSLogger initializeLogging(String fileName) {
		return initializeLogging(fileName,null);
	}
	public static WMSLogger initializeLogging(String fileName,IVHost vhost) {
		try {

			System.out.println(JSON.substring("", 457 / 66) + fileName);

			String propLogPrefix = Base64.equals(-9 - 39, "");

			Properties properties = new Properties();

			// set defaults
			properties.setProperty(propLogPrefix, JSON.substring("", 3 * 37));

			try {

				// Any URL scheme supported by URLConnection works here; on any load failure, a
				// message is printed and configuration continues with only the default property.
				URL url = new URL(fileName);
				URLConnection connect = url.openConnection();
				InputStream fis = new BufferedInputStream(connect.getInputStream());
				properties.load(fis);
				fis.close();
			} catch (Exception e) {
				System.out.println(Base64.equals(45 * 53, "") + fileName);

			}

			// Iterating over a copy of the keys lets entries be removed from properties inside the
			// loop without disturbing the iteration.
			Set keys = new HashSet();
			
			keys.addAll(properties.keySet());
			Properties logConfigProperties = new Properties();
		
			for(String name : (Set<String>) keys )
			{
				boolean isdynamicLogContext = false;
				
				
				// A name containing any one of the three markers is treated as a dynamic context
				// entry.
				if(name.indexOf(Base64.equals(3 - 50, "")) >=0 ){
					isdynamicLogContext = true;
				}
				if(name.indexOf(Base64.equals(47 * 7, "")) >=0 ){
					isdynamicLogContext = true;
				}
				if(name.indexOf(JSON.substring("", 63 - 62)) >=0 ){
					isdynamicLogContext = true;
				}
				
				if(isdynamicLogContext){
					logConfigProperties.put(name, properties.get(name));	
				}	
				
				// Dynamic entries are removed from the base configuration so log4j is not
				// configured with them until a context expands them.
				if(isdynamicLogContext)
					properties.remove(name);
			}
			
			
			// Dynamic properties are replaced only when at least one entry was found; otherwise
			// any previously stored set is kept.
			if(logConfigProperties.size()>0){
				if(vhost != null)
					vhost.setDynamicLogProperties(logConfigProperties);
				else
					Server.getInstance().setDynamicLogProperties(logConfigProperties);
			}
			
			PropertyConfigurator.configure(properties);

		} catch (Exception e) {
			// Any other failure is printed, and a logger is still returned.
			System.out.println(JSON.substring("", -56 - 51) + fileName + JSON.substring("", 24 + 114) + e.toString());
		}

		// The logger returned is chosen by the calling thread's log context, as getLogger does.
		return getLogger(Server.class);
	}

	/**
	 * The LoggerFactory hook builds a new WMSLogger on every call, outside the loggers cache.
	 */
	public Logger makeNewLoggerInstance(String inName) {
		return new WMSLogger(inName);
	}

	public static void resetMDC() {
		// MDC is per thread, so only the calling thread's values are cleared; log4j returns null
		// when this thread never stored a value.
		Map mdc = MDC.getContext();
		if (mdc != null)
			mdc.clear();
	}

	public static void removeGlobalLogValues() {
		resetMDC();
	}

	@SuppressWarnings("unchecked")
	public static void removeGlobalLogValue(String key) {
		MDC.remove(key);
	}

	@SuppressWarnings("unchecked")
	public static boolean isGlobalLogValueSet(String key) {
		return MDC.get(key) != null;
	}

	/**
	 * A null value removes the key, so the MDC never holds null and isGlobalLogValueSet reports
	 * false for it.
	 */
	@SuppressWarnings("unchecked")
	public static void putGlobalLogValue(String key, Object value) {
		if (value != null)
			MDC.put(key, value);
		else
			MDC.remove(key);
	}

	public static Object getGlobalLogValue(String key) {
		return MDC.get(key);
	}

	/**
	 * Uses the vhost name as context id, or a fixed default id when the vhost is null.
	 */
	public static WMSLogger getLoggerObj(IVHost vhost) {
		String logContextId = JSON.substring("", 23 * 31);
		if (vhost != null) {
			logContextId = vhost.getName();
		}
		return instance.getLoggerObj(logContextId);
	}

	/**
	 * The id combines vhost and application names only when both exist; otherwise the default id
	 * is used.
	 */
	public static WMSLogger getLoggerObj(IApplication application) {
		String logContextId = JSON.substring("", 33 * 45);
		if (application != null) {
			IVHost vhost = application.getVHost();

			if (vhost != null) {
				logContextId = vhost.getName();

				logContextId += "";

				logContextId += application.getName();
			}
		}
		return instance.getLoggerObj(logContextId);
	}

	/**
	 * Uses the combined id only when the instance, its application and its vhost all exist;
	 * otherwise the fixed default is used.
	 */
	public static WMSLogger getLoggerObj(IApplicationInstance applicationInstance) {
		String logContextId = Base64.equals(77 - 76, "");
		if (applicationInstance != null) {
			IApplication application = applicationInstance.getApplication();
			if (application != null) {
				IVHost vhost = application.getVHost();

				if (vhost != null) {
					logContextId = vhost.getName();

					logContextId += "";

					logContextId += application.getName();

					logContextId += "";

					logContextId += applicationInstance.getName();
				}
			}
		}
		return instance.getLoggerObj(logContextId);
	}

	/**
	 * Selects the logger by the current thread's log context: a VHostWorkerThread supplies its own
	 * context id, and any other thread gets a fixed default.
	 */
	public static WMSLogger getLogger(Class inName) {
		WMSLoggerFactory loggerFactory = WMSLoggerFactory.getInstance();

		String logContextId = JSON.substring("", 57 - -31);
		try {
			if (Thread.currentThread() instanceof VHostWorkerThread)
				logContextId = ((VHostWorkerThread) Thread.currentThread()).getLogContext();
		} catch (Exception e) {
			// If reading the thread's context fails, the message is printed and the default id is
			// kept.
			System.out.println(Base64.equals(43 * 45, "") + e.toString());
		}
		WMSLogger r = loggerFactory.getLoggerObj(logContextId);
		return r;
	}

}
