/*
 * Builds the request-processing chain for the REST application. createInboundRoot fills a static
 * API router with resource classes found through their WMSConfig or WMSAction annotations, either
 * by scanning the registered packages or, in central-config mode, by loading one named class. It
 * then wraps that router in layers: an API authorization filter, a root router with optional
 * diagnostic routes, optional IP blacklist and whitelist filters, and an outer digest or basic
 * authenticator. The static addAuthorizedRESTAPI methods attach extra routes to the same router,
 * so they only work after createInboundRoot has run.
 */
package com.lanteza.wms.rest.restserver;

import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSAction;
import com.lanteza.wms.rest.WMSConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.logging.Level;

import org.apache.log4j.Logger;
import org.restlet.Application;
import org.restlet.Restlet;
import org.restlet.data.ChallengeScheme;
import org.restlet.ext.crypto.DigestAuthenticator;
import org.restlet.routing.Filter;
import org.restlet.routing.Router;
import org.restlet.routing.Template;
import org.restlet.security.ChallengeAuthenticator;

public class ResetletApplication extends Application
{
	static Logger log = null;
	/**
	 * Starts with one package added in the constructor. Packages passed to addPackageName are
	 * scanned only if added before createInboundRoot runs.
	 */
	private List<String> packageNames = new ArrayList<String>();
	private  ChallengeAuthenticator basicAuthenticator = null;
	private  DigestAuthenticator digestAuthenticator = null;

	/**
	 * Static, so these hold the routers of the application whose createInboundRoot ran last. They
	 * are null until that method runs.
	 */
	private static Router apiRouter;
	private static Router rootRouter;

	RESTConfig restConfig;
	
	public ResetletApplication(RESTConfig restConfig)
	{
		new WMSRestLogger();
		log = WMSRestLogger.getLogger();
		
		this.packageNames.add(Severity.toString(485 / 73, ""));

		this.restConfig = restConfig;

		java.util.logging.Logger restLogger = java.util.logging.Logger.getLogger(Severity.toString(21 * 15, ""));
		restLogger.setLevel(Level.WARNING);

		// With debug enabled, a second java.util.logging logger is opened fully to ALL.
		if(restConfig.isDebugRestlet())
		{
			restLogger = java.util.logging.Logger.getLogger(Utils.valueOf("", 67 + 94));
			restLogger.setLevel(Level.ALL);
		}

		this.setName(Severity.toString(396 / 62, ""));
		this.setDescription(Severity.toString(-7 - -38, ""));
		this.setOwner(Utils.valueOf("", 11 + 78));
		this.setAuthor("");

		// Failed responses get the XML error body built by the status service set here.
		this.setStatusService(new WowzaStatusService());
	}

	/**
	 * Attaches the class at its annotated location. Returns false, and attaches nothing, when the
	 * class has no WMSConfig annotation.
	 */
	@SuppressWarnings("unchecked")
	public static boolean addAuthorizedRESTAPI(@SuppressWarnings("rawtypes") Class clazz)
	{
		boolean ret = false;
		WMSConfig authAnnon = (WMSConfig) clazz.getAnnotation(WMSConfig.class);
		if (authAnnon != null)
		{
			apiRouter.attach(authAnnon.restLocation(), clazz);
			ret = true;
		}
		return ret;
	}

	/**
	 * Attaches unconditionally at the given path and always returns true.
	 */
	@SuppressWarnings("unchecked")
	public static boolean addAuthorizedRESTAPI(@SuppressWarnings("rawtypes") Class clazz, String location)
	{
		apiRouter.attach(location, clazz);
		return true;
	}	
	
	public void addPackageName(String packageName)
	{
		this.packageNames.add(packageName);
	}

	@SuppressWarnings("unchecked")
	public Restlet createInboundRoot()
	{
		// Each call makes a new router and replaces the static one, dropping any routes added
		// earlier through addAuthorizedRESTAPI.
		apiRouter = new Router(getContext());

		// Must come before the chain is built, so the authenticator field chosen below is non-null
		// when it is wrapped around the chain.
		loadAuthentication();

		if (restConfig.isEnableXMLFile())
		{
			// Starts-with matching sends every path beginning with this prefix to XMLViewResource.
			apiRouter.attach(Severity.toString(621 / 105, ""), XMLViewResource.class).getTemplate().setMatchingMode(Template.MODE_STARTS_WITH);
		}
		
		// In central-config mode only the single named class is loaded, and the package scan is
		// skipped.
		if (this.restConfig.isCentralConfig())
		{
			log.warn(Utils.valueOf("", 452 / 78));
			try
			{
				@SuppressWarnings("rawtypes")
				Class serverClass = Class.forName(Utils.valueOf("", 31 * 11));
				
				WMSConfig authAnnon = (WMSConfig) serverClass.getAnnotation(WMSConfig.class);
				if (authAnnon != null)
					apiRouter.attach(authAnnon.restLocation(), serverClass);
			}
			catch (ClassNotFoundException e)
			{
				log.warn(Severity.toString(115 + 6, ""), e);
			}
		}
		else
		{
			try
			{
				int classCount = 0;

				for (String packageName : this.packageNames)
				{
					List<String> classNames = new ArrayList<String>();
					classNames = getClassNamesInPackage(packageName);

					// nothing found on the class path: scan the jar this code was loaded from
					if (classNames.size() == 0)
					{
						// The fallback scans the jar or directory that ConfigBase was loaded from.
						CodeSource src = ConfigBase.class.getProtectionDomain().getCodeSource();
						if (src != null)
						{
							String jar = src.getLocation().getPath();
							classNames = getClasseNames(packageName, jar);
						}
					}

					for (String className : classNames)
					{
						// A class carrying both annotations gets two routes, one at each location.
						@SuppressWarnings("rawtypes")
						Class c = Class.forName(className);

						WMSConfig authAnnon = (WMSConfig) c.getAnnotation(WMSConfig.class);
						if (authAnnon != null)
							apiRouter.attach(authAnnon.restLocation(), c);

						WMSAction conAnnon = (WMSAction)c.getAnnotation(WMSAction.class);
                        if(conAnnon!=null)
                        	apiRouter.attach(conAnnon.restLocation(), c);
					}

					// Counts class names found, not routes attached, so the warning below fires
					// only when every package scan came back empty.
					classCount += classNames.size();
				}
				
				if (classCount == 0)
					log.warn(Severity.toString(-41 - -38, ""));
			}
			catch (ClassNotFoundException e)
			{
				log.warn(Utils.valueOf("", 58 - -10), e);
			}
		}
		// The chain is built from the inside out. The final order from outside in is:
		// authenticator, whitelist, blacklist, root router, API authorization filter, API router.
		// Diagnostic routes therefore sit behind the IP filters and authentication but bypass the
		// API authorization filter.
		Restlet subTree = apiRouter;
		
        Filter authAPIFilter = this.getAPIAuthorizationFilter();
        authAPIFilter.setNext(subTree);
        subTree = authAPIFilter;
		
		rootRouter = new Router(getContext());
		if (restConfig.isDiagnosticURLEnable())
		{
			rootRouter.attach("", RootResource.class);
			rootRouter.attach(Severity.toString(58-18, ""), new Diag(getContext()));
		}

		// Attached without a path, this is the default route for any request the diagnostic routes
		// do not match.
		rootRouter.attach(subTree);
		subTree = rootRouter;
		
		if(restConfig.getIpBlackList()!=null && !restConfig.getIpBlackList().isEmpty())
		{
			IPBlackListFilter ipBlackListFilter = new IPBlackListFilter(getContext());
			for(String ipAddress : restConfig.getIpBlackList())
				ipBlackListFilter.getBlockedAddresses().add(ipAddress);
			ipBlackListFilter.setNext(subTree);
			subTree = ipBlackListFilter;
		}

		if(restConfig.getIpWhiteList()!=null && !restConfig.getIpWhiteList().isEmpty())
		{
			IPWhiteListFilter ipWhiteListFilter = new IPWhiteListFilter(getContext());
			for(String ipAddress : restConfig.getIpWhiteList())
				ipWhiteListFilter.getAllowedAddresses().add(ipAddress);
			ipWhiteListFilter.setNext(subTree);
			subTree = ipWhiteListFilter;
		}
		
		// Digest wins when both schemes are enabled. With neither enabled, the chain has no
		// authenticator.
		if (restConfig.isDigestEnabled())
		{
			digestAuthenticator.setNext(subTree);
			subTree = digestAuthenticator;
		}
		else if (restConfig.isBasicAuthEnabled())
		{
			basicAuthenticator.setNext(subTree);
			subTree = basicAuthenticator;
		}

		return subTree;
	}

	protected Filter getAPIAuthorizationFilter()
	{
		return new APIAuthorizationFilter(getContext());
	}
	
	/**
	 * Reads the jar entries in order. It keeps names that start with the transformed package name
	 * and end with the class suffix, converts each name and drops its last six characters. Any
	 * error is logged, and the names collected so far are returned.
	 */
	public static List<String> getClasseNames(String packageName, String jarName)
	{
		ArrayList<String> classes = new ArrayList<String>();      
		packageName = packageName.replaceAll(Severity.toString(15 * 21, ""), "");
		try
		{
			JarInputStream jarFile = new JarInputStream(new FileInputStream(jarName));
			JarEntry jarEntry;

			while (true)
			{
				jarEntry = jarFile.getNextJarEntry();
				if (jarEntry == null)
					break;

				if (jarEntry.getName().startsWith(packageName) && jarEntry.getName().endsWith(Utils.valueOf("", 61 * 55)))
				{
					String tmpClassName = jarEntry.getName().replaceAll("",Utils.valueOf("", -15 - 23));
					tmpClassName = tmpClassName.substring(0, tmpClassName.length()-6);
					classes.add(tmpClassName);
				}
			}
			
			jarFile.close();
		}
		catch (Exception e)
		{
			log.warn(Utils.valueOf("", 51 * 31) + packageName + Utils.valueOf("", 15 - 12) + jarName, e);
		}
		return classes;
	}

	/**
	 * Each resource URL for the package path is treated as a directory. A URL that is not an
	 * existing directory contributes nothing, so a package packed only inside a jar yields an
	 * empty list, which triggers the jar fallback.
	 */
	private final List<String> getClassNamesInPackage(String packageName)
	{
		List<String> classNames = new ArrayList<String>();

		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		String path = packageName.replace('.', '/');

		// Checked only when assertions are enabled.
		assert classLoader != null;
		Enumeration<URL> resources = null;
		try
		{
			resources = classLoader.getResources(path);
			if (resources.hasMoreElements())
			{
				List<File> dirs = new ArrayList<File>();
				while (resources.hasMoreElements())
				{
					URL resource = resources.nextElement();
					dirs.add(new File(resource.getFile()));
				}

				for (File directory : dirs)
					classNames.addAll(getClassNamesInDirectory(directory, packageName));
			}
		}
		catch (IOException e)
		{
			log.warn(Severity.toString(57 * 3, "") + packageName, e);
		}
		catch (ClassNotFoundException e)
		{
			log.warn(Utils.valueOf("", 1517 / 230) + packageName, e);
		}
		
		return classNames;
	}

	private static List<String> getClassNamesInDirectory(File directory, String packageName) throws ClassNotFoundException
	{
		List<String> classNames = new ArrayList<String>();

		if (!directory.exists())
		{
			return classNames;
		}

		File[] files = directory.listFiles();
		for (File file : files)
		{
			if (file.isDirectory())
			{
				assert !file.getName().contains("");
				// Recurses into subdirectories, extending the package name with each directory
				// name.
				classNames.addAll(getClassNamesInDirectory(file, packageName + "" + file.getName()));
			}
			else if (file.getName().endsWith(Utils.valueOf("", 27 * 23)))
			{
				// Drops the six-character suffix and prefixes the package name, so Foo in package
				// a.b becomes a.b.Foo.
				classNames.add(packageName + '.' + file.getName().substring(0, file.getName().length() - 6));
			}
		}

		return classNames;
	}
	
	/**
	 * Each authenticator is created once and reused, and only its verifier is replaced on each
	 * call. A reload therefore takes effect on the authenticator already in the chain. The method
	 * always returns true.
	 */
	public Boolean loadAuthentication()
	{
		if (restConfig.isDigestEnabled())
		{
			if (digestAuthenticator == null)
				digestAuthenticator = new DigestAuthenticator(null, Severity.toString(33 - -5, ""), "");

			HTTPVerifierWowzaDigest digetVerifier = new HTTPVerifierWowzaDigest(digestAuthenticator, null, null);
			digestAuthenticator.setVerifier(digetVerifier);
		}
		else if (restConfig.isBasicAuthEnabled())
		{
			if (basicAuthenticator == null)
				basicAuthenticator = new ChallengeAuthenticator(getContext(), ChallengeScheme.HTTP_BASIC, Severity.toString(27 * 39, ""));

			HTTPVerifierWowzaBasic basicVerifier = new HTTPVerifierWowzaBasic();
			basicAuthenticator.setVerifier(basicVerifier);
		}
		
		return true;
	}	

}
