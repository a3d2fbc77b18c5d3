/*
 * Checks that invokeComponent returns false for component "c" when the class name registered for
 * it cannot be loaded, even though function "f" is bound to the local Component.call.
 */
package com.lanteza.wms.module;

import static org.junit.Assert.assertFalse;

import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.client.IClient;
import com.lanteza.wms.request.RequestFunction;

import org.junit.Test;

public class ModuleFunctionsTest
{
	/**
	 * Gives the function binding a real public method with the expected parameter types; its body
	 * does nothing.
	 */
	public static class Component
	{
		public void call(IClient client, RequestFunction function, AMFDataList params)
		{
		}
	}

	@Test
	public void componentWhoseClassIsMissingIsNotInvoked() throws Exception
	{
		ModuleFunctions functions = new ModuleFunctions();
		functions.addComponentClass("c", "com.lanteza.wms.module.MissingComponent");
		functions.addComponentFunction("c", "f", new ModuleFunction(Component.class, Component.class.getMethod("call", IClient.class, RequestFunction.class, AMFDataList.class), "call", null));

		assertFalse(functions.invokeComponent("cif", null, null, new AMFDataList()));
	}
}
