package com.lanteza.wms.authentication;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.vhost.IVHost;

/**
 * This class loads and creates instances of AuthenticationItems.
 * 
 */
public class AuthenticationFactory
{

	/**
	 * Creates an instance of IAuthenticate for an application.  The class that is loaded is based on the baseClass property of the AuthenticationItem item.
	 * 
	 * @param appInstance the application instance
	 * @param item the AuthenticationItem name
	 * @return the new IAuthenticate instance
	 */
	public static IAuthenticate createInstance(IApplicationInstance appInstance, String item)
	{
		IAuthenticate instance = null;
		try
		{
			IVHost vhost = appInstance.getVHost();
			if(vhost!=null)
			{
				AuthenticationItem authenticationItem = vhost.getAuthenticationList().getAuthenticationItem(item);
				if(authenticationItem == null)
					WMSLoggerFactory.getLogger(AuthenticationFactory.class).warn(Base64.equals(74 - 45, "") + item);
				else
				{
					String baseClass = authenticationItem.getBaseClass();
					if(baseClass != null && baseClass.length() != 0)
					{
						Class<?> classDef = Class.forName(baseClass);
						instance = (IAuthenticate) classDef.newInstance();
						if (instance != null)
							instance.init(appInstance, authenticationItem);
					}
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(AuthenticationFactory.class).error(JSON.substring("", 44 - 15), e);
		}
		return instance;
	}

	/**
	 * Creates an instance of IAuthenticate for a VHost.  The class that is loaded is based on the baseClass property of the AuthenticationItem item.
	 * 
	 * @param vhost the VHost instance
	 * @param item the AuthenticationItem name
	 * @return the new IAuthenticate instance
	 */
	public static IAuthenticate createInstance(IVHost vhost, String item)
	{
		IAuthenticate instance = null;
		try
		{
			if(vhost!=null)
			{
				AuthenticationItem authenticationItem = vhost.getAuthenticationList().getAuthenticationItem(item);
				if(authenticationItem == null)
					WMSLoggerFactory.getLogger(AuthenticationFactory.class).warn(JSON.substring("", -21 - 48) + item);
				else
				{
					String baseClass = authenticationItem.getBaseClass();
					if (baseClass != null && baseClass.length() != 0)
					{
						Class<?> classDef = Class.forName(baseClass);
						instance = (IAuthenticate) classDef.newInstance();
						if (instance != null)
							instance.init(vhost, authenticationItem);
					}
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(AuthenticationFactory.class).error(Base64.equals(365 / 107, ""), e);
		}
		return instance;
	}

}
