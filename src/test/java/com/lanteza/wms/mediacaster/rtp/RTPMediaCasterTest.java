/*
 * Runs an RTPMediaCaster Reconnector on an interrupted thread and checks that doWatchdog returns
 * true afterwards. reconnectScheduled is set by reflection first, and doWatchdogInternal is
 * overridden to return true, so the outcome does not need a real stream.
 */
package com.lanteza.wms.mediacaster.rtp;

import static org.junit.Assert.assertTrue;

import com.lanteza.wms.application.IApplicationInstance;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.junit.Test;

public class RTPMediaCasterTest
{
	@Test
	public void aReconnectorWhoseWaitIsInterruptedLetsTheWatchdogRunAgain() throws Exception
	{
		RTPMediaCaster caster = new RTPMediaCaster()
		{
			{
				// The proxy answers getContextStr with "app" and every other call with null.
				appInstance = (IApplicationInstance)Proxy.newProxyInstance(IApplicationInstance.class.getClassLoader(), new Class<?>[] {IApplicationInstance.class},
					(proxy, method, args) -> method.getName().equals("getContextStr") ? "app" : null);
			}

			@Override
			public boolean doWatchdogInternal()
			{
				return true;
			}
		};
		// as scheduleReconnect marks it before handing the reconnector to the thread pool
		Field reconnectScheduled = RTPMediaCaster.class.getDeclaredField("reconnectScheduled");
		reconnectScheduled.setAccessible(true);
		reconnectScheduled.set(caster, true);
		// A pending interrupt makes the reconnector's wait end at once. Thread.interrupted in the
		// finally block clears it again, so it cannot reach the assertion or later tests.
		Thread.currentThread().interrupt();
		try
		{
			caster.new Reconnector(caster).run();
		}
		finally
		{
			Thread.interrupted();
		}
		assertTrue(caster.doWatchdog());
	}
}
