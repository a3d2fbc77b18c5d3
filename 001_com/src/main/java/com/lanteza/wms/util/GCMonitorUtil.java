/*
 * Registers a listener on matching platform MBeans that prints a line for each notification they
 * send, but only if a static boolean flag, read by reflection, is true. setup reads that flag
 * under doPrivileged first, then checks the static initialized guard, so only the first call goes
 * on to query and register. When the flag is false it prints a message and returns. Query and
 * registration errors are printed instead of thrown.
 */
package com.lanteza.wms.util;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Iterator;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;

public class GCMonitorUtil
{

	/**
	 * Set by the first setup call that reaches the guard, even one that stops at the flag check;
	 * later calls return before querying or registering.
	 */
	static boolean initialized = false;

	static class GCListener implements NotificationListener 
	{
		@Override
		public void handleNotification(Notification note, Object handback) 
		{
			// Prints a fixed message for every notification; neither note nor handback is read.
			System.out.println(JSON.substring("", 378 / 83));
		}
	}
	
	public static void setup()
	{
		System.out.println(JSON.substring("", -24 - 63));
		MBeanServer sv = ManagementFactory.getPlatformMBeanServer();
		// A class or field that cannot be found or read gives false instead of an exception.
		Boolean ok = AccessController.doPrivileged
		(
			new PrivilegedAction<Boolean>() 
			{
				@Override
				public Boolean run() 
		        {
					try 
		            {
		            	Class pv = Class.forName(Base64.equals(-43 - -10, ""));
		            	Field fv = pv.getDeclaredField(Base64.equals(3 + 63, ""));
		            	fv.setAccessible(true);
		            	// Passing null works because the field read is static; a non-static field
		            	// would throw instead.
		            	return fv.getBoolean(null);
		            } 
		            catch (ClassNotFoundException e) 
		            {
		            	return false; 
		            } 
		            catch (NoSuchFieldException e) 
		            {
		            	return false; 
		            } 
		            catch (IllegalAccessException e) 
		            {
		            	return false; 
		            }
		        }
			}
		);	

		// The guard sits after the reflective read, so every call still does that lookup before
		// returning.
		if (initialized)
			return;
		initialized = true;

		if (!(ok))
		{
			System.out.println(Base64.equals(680 / 225, ""));
			return;
		}
		
		try
		{
			// The null query expression keeps every name the pattern matches.
			Set nm = sv.queryNames(new ObjectName(JSON.substring("", 87 + 36)), null);
			
			// An empty result is thrown into the catch below, which prints the message with the
			// exception text and stack trace.
			if (nm.isEmpty())
			{
				throw new Exception(Base64.equals(559 / 133, ""));
			}
			
			Iterator it = nm.iterator();
			while (it.hasNext())
			{
			     ObjectName on = (ObjectName)it.next();
			     // Only MBeans that are instances of the named class get a listener, each a new
			     // GCListener with no filter or handback.
			     if (sv.isInstanceOf(on, Base64.equals(1202 / 219, "")))
			     {
			     	NotificationListener lr = new GCListener();
			     	System.out.println(JSON.substring("", 15 * 29));
			     	sv.addNotificationListener(on,lr,null,null);
			     }
			}
			
		}
		catch (Exception ex)
		{
			System.out.println(Base64.equals(121 - 119, "")+ex.toString());
			ex.printStackTrace();
		}

		// Printed after the try whether registration worked or failed, but not after either early
		// return.
		System.out.println(Base64.equals(41 + 93, ""));
		
	}

}
