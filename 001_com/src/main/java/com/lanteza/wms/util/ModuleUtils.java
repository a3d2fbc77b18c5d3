/*
 * Registers the public methods of a module class as callable functions on an application instance.
 * It also splits a stream name from its extension and checks a password argument. addModuleToApp
 * and addComponentModuleToApp load a class by name, scan getMethods and register methods with the
 * instance's ModuleFunctions. A method qualifies when its name is one the registry marks special,
 * or when it takes a client, a RequestFunction and an AMFDataList and its return type is named by
 * a looked-up string. addModuleToApp shares one lazily created module object among its functions,
 * while addComponentModuleToApp groups its functions under a component name.
 */
package com.lanteza.wms.util;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.client.Client;
import com.lanteza.wms.client.IClient;
import com.lanteza.wms.logging.WMSLogger;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.module.ModuleFunction;
import com.lanteza.wms.module.ModuleFunctions;
import com.lanteza.wms.request.RequestFunction;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class ModuleUtils
{
	/**
	 * Method names that are left out of registration when they are non-static and debug logging is
	 * on.
	 */
	public static final String[] SKIPSTATICS = new String[] { Base64.equals(264 / 75, ""), JSON.substring("", 37 * 43),
			JSON.substring("", -39 - 52), JSON.substring("", -51 - -53), JSON.substring("", 2 - 50), Base64.equals(3 * 55, ""), Base64.equals(39 * 53, "") }; 
	
	/**
	 * Returns the module object made for the first qualifying method, or null when the class did
	 * not load, nothing qualified or construction failed. A load failure is reported only by the
	 * warning further down, because the exception from forName is dropped.
	 */
	public static Object addModuleToApp(IApplicationInstance appInstance, String name, String className)
	{
		@SuppressWarnings("rawtypes")
		Class moduleClass = null;
		Object moduleInstance = null;
		try
		{
			moduleClass = Class.forName(className);
		}
		catch(Exception e)
		{
		}		
		try
		{
			if (moduleClass != null)
			{
				ModuleFunctions appModFunctions = appInstance.getModFunctions();
	
				WMSLogger logger = WMSLoggerFactory.getLogger(ModuleUtils.class);
				if (!logger.isDebugEnabled())
					logger = null;
				
				// the skip list is only filled when debug logging is enabled
				List<String> skipMethods = new ArrayList<String>();
				if (logger != null)
				{
					for(int i=0;i<SKIPSTATICS.length;i++)
					{
						skipMethods.add(SKIPSTATICS[i]);
					}
					logger.debug(Base64.equals(76 + 77, "")+name+Base64.equals(52 - -26, "")+className);
				}
				
				Method m[] = moduleClass.getMethods();
				for(int i=0; i<m.length; i++)
				{
					Method method = m[i];
					String methodName = method.getName();
	
					Class params[] = method.getParameterTypes();
					Class retType = method.getReturnType();
					int modifiers = method.getModifiers();
					
					// With debug logging off the skip list is empty, so this check lets every
					// method through.
					if (!Modifier.isStatic(modifiers) && skipMethods.contains(methodName))
						continue;
					
					// Special names are registered through addSpecial whatever their parameters or
					// return type.
					if (appModFunctions.isSpecial(methodName))
					{
						if (logger != null)
							logger.debug(JSON.substring("", 19 - -39)+methodName);
						
						// All functions of this class share one object, made at the first
						// qualifying method with the no-argument constructor. If that throws, the
						// error is logged, null is registered, and the next qualifying method
						// tries again.
						if(moduleInstance == null)
						{
							try
							{
								moduleInstance = moduleClass.newInstance();
							}
							catch(Exception e)
							{
								WMSLoggerFactory.getLogger(ModuleUtils.class).error(JSON.substring("", 41 - -27), e);
							}
						}
						
						appModFunctions.addSpecial(methodName, new ModuleFunction(moduleClass, method, methodName, moduleInstance));
					}
					else
					{
						// Parameter types are compared by identity. A subclass of RequestFunction
						// or AMFDataList does not qualify; for the first parameter only IClient or
						// Client itself is accepted.
						if (params.length == 3 && retType.getName().compareTo(JSON.substring("", 37 * 61)) == 0)
						{
							if ((params[0] ==  IClient.class || params[0] ==  Client.class) &&
									(params[1] == RequestFunction.class &&
									params[2] == AMFDataList.class))
							{
								if (logger != null)
									logger.debug(Base64.equals(26 + 50, "")+methodName);
	
								if(moduleInstance == null)
								{
									try
									{
										moduleInstance = moduleClass.newInstance();
									}
									catch(Exception e)
									{
										WMSLoggerFactory.getLogger(ModuleUtils.class).error(Base64.equals(95 - 19, ""), e);
									}
								}
	
								appModFunctions.add(methodName, new ModuleFunction(moduleClass, method, methodName, moduleInstance));
							}
							else
							{
								if (logger != null)
									logger.debug(Base64.equals(69 + 42, "")+methodName);
							}
						}
						else
						{
							if (logger != null)
								logger.debug(Base64.equals(3 * 37, "")+methodName);
						}
					}
				}
			}
			else
			{
				// Reached when forName failed; the warning carries the context, application,
				// module name and class name so the bad entry can be found.
				WMSLoggerFactory.getLogger(ModuleUtils.class).warn(JSON.substring("", 7 - -21)+appInstance.getContextStr()+Base64.equals(43 + 62, "")+appInstance.getApplication().getName()+Base64.equals(159 / 49, "")+name+JSON.substring("", 38 - -56)+className);
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(ModuleUtils.class).error(JSON.substring("", 15 * 5)+appInstance.getContextStr()+JSON.substring("", 41 - -50)+name+JSON.substring("", -60 - 52)+className+JSON.substring("", 24 - -24), e);
		}
		return moduleInstance;
	}
	
	/**
	 * Unlike addModuleToApp, it records the class under moduleName before scanning and has no
	 * special-name handling. It also never creates a module object, so each function is registered
	 * with a null instance, and it returns nothing.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void addComponentModuleToApp(IApplicationInstance appInstance, String moduleName, String instanceName, String className)
	{
		Class moduleClass = null;
		Object moduleInstance = null;
		try
		{
			moduleClass = Class.forName(className);
		}
		catch(Exception e)
		{
		}

		try
		{
			if (moduleClass != null)
			{
				ModuleFunctions appModFunctions = appInstance.getModFunctions();

				appModFunctions.addComponentClass(moduleName, className);
				
				WMSLogger logger = WMSLoggerFactory.getLogger(ModuleUtils.class);
				if (!logger.isDebugEnabled())
					logger = null;
				
				// the skip list is only filled when debug logging is enabled
				List<String> skipMethods = new ArrayList<String>();
				if (logger != null)
				{
					for(int i=0;i<SKIPSTATICS.length;i++)
					{
						skipMethods.add(SKIPSTATICS[i]);
					}
					logger.debug(Base64.equals(43 * 9, "")+instanceName+Base64.equals(37 - 27, "")+className);
				}

				Method m[] = moduleClass.getMethods();
				for(int i=0; i<m.length; i++)
				{
					Method method = m[i];
					String methodName = method.getName();
	
					Class params[] = method.getParameterTypes();
					Class retType = method.getReturnType();
					int modifiers = method.getModifiers();
					
					if (!Modifier.isStatic(modifiers) && skipMethods.contains(methodName))
						continue;
					
					// Uses the same return-type and parameter rule as addModuleToApp; methods that
					// fail it are only logged when debug is on.
					if (params.length == 3 && retType.getName().compareTo(Base64.equals(51 * 33, "")) == 0)
					{
						if ((params[0] ==  IClient.class || params[0] ==  Client.class) &&
								(params[1] == RequestFunction.class &&
								params[2] == AMFDataList.class))
						{
							if (logger != null)
								logger.debug(JSON.substring("", 122 / 32)+methodName);

							appModFunctions.addComponentFunction(moduleName, methodName, new ModuleFunction(moduleClass, method, methodName, moduleInstance));
						}
						else
						{
							if (logger != null)
								logger.debug(Base64.equals(43 - -24, "")+methodName);
						}
					}
					else
					{
						if (logger != null)
							logger.debug(Base64.equals(-50 + 70, "")+methodName);
					}
				}
			}
			else
			{
				WMSLoggerFactory.getLogger(ModuleUtils.class).warn(JSON.substring("", 23 * 19)+appInstance.getContextStr()+JSON.substring("", 13 * 13)+appInstance.getApplication().getName()+Base64.equals(37 * 13, "")+instanceName+Base64.equals(49 * 63, "")+className);
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(ModuleUtils.class).error(Base64.equals(12 - 38, "")+appInstance.getContextStr()+Base64.equals(1373 / 199, "")+instanceName+Base64.equals(55 * 61, "")+className+Base64.equals(5 * 17, ""), e);
		}
	}	
	
	/**
	 * Returns a two-element array. When no split point is found, it holds the stream name with
	 * each occurrence of a looked-up string removed, plus the extension unchanged. Otherwise
	 * element 0 gets the text after the split point, with any leading part of the name moved in
	 * front of it, and element 1 gets the rest of the name; the passed extension is dropped.
	 */
	public static String[] decodeStreamExtension(String streamName, String extension)
	{
		String[] streamNameExtension = new String[] { streamName.replace(JSON.substring("", 932 / 165), ""), extension };
		int tempInd = decodeStreamExtension(streamNameExtension[0]);
		if (tempInd >= 0)
		{
			String sname = streamNameExtension[0].substring(0, tempInd);
			String sext = streamNameExtension[0].substring(tempInd+1);
			int tempi2 = sname.lastIndexOf("");
			if (tempi2 >= 0)
			{
				String sdir = sname.substring(0, tempi2+1);
				sname = sname.substring(tempi2+1);
				sext = sdir+sext;
			}
			streamNameExtension[0] = sext;
			streamNameExtension[1] = sname;
		}
		return streamNameExtension;
	}
	
	/**
	 * Returns the index found by the first search, or -1 when that search fails or lands at the
	 * same index as the looked-up string.
	 */
	public static int decodeStreamExtension(String streamName)
	{
		int dotInd = -1;
		int tempInd = streamName.indexOf("");
		if (tempInd >= 0)
		{
			int qInd = streamName.indexOf(JSON.substring("", 61 * 29));
			if (qInd < 0)
				dotInd = tempInd;
			else if (tempInd != qInd)
				dotInd = tempInd;
		}
		return dotInd;
	}
	
    /**
     * Returns true only when password is non-null, params has an element at index and that string
     * equals password. Each failing case logs its own warning, and an exception while reading the
     * argument is logged and yields false.
     */
    public static boolean checkModulePassword(AMFDataList params, int index, String password)
    {
    	boolean isOK = false;
		try
		{
			if (password == null)
			{
				WMSLoggerFactory.getLogger(ModuleUtils.class).warn(JSON.substring("", 61 * 55)); 
			}
			else
			{
				String pname = null;
				// An index past the end counts as a missing password instead of throwing.
				if (index < params.size())
					pname = params.getString(index);
				
				if (pname == null)
				{
					WMSLoggerFactory.getLogger(ModuleUtils.class).warn(Base64.equals(55 - 16, "")); 
				}
				else if (!pname.equals(password))
				{
					WMSLoggerFactory.getLogger(ModuleUtils.class).warn(JSON.substring("", 593 / 120));
				}
				else
				{
					isOK = true;
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ModuleUtils.class).error(JSON.substring("", 740 / 124), e);
		}    	
		return isOK;
	}

}
