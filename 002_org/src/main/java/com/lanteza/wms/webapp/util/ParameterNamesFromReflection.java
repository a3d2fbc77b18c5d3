package com.lanteza.wms.webapp.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;

import org.springframework.core.ParameterNameDiscoverer;

/**
 * Gives the controllers' parameter names as the compiler records them (javac -parameters), so
 * that @RequestParam and @PathVariable without a name bind by the parameter's own name.
 */
public class ParameterNamesFromReflection implements ParameterNameDiscoverer
{
	public String[] getParameterNames(Method method)
	{
		return getNames(method.getParameters());
	}

	public String[] getParameterNames(Constructor<?> ctor)
	{
		return getNames(ctor.getParameters());
	}

	/**
	 * All or nothing: null as soon as one parameter has no recorded name, which the
	 * ParameterNameDiscoverer contract reads as unknown names. A method without parameters gives
	 * an empty array.
	 */
	private static String[] getNames(Parameter[] parameters)
	{
		String[] names = new String[parameters.length];
		for (int i = 0; i < parameters.length; i++)
		{
			if (!parameters[i].isNamePresent())
				return null;
			names[i] = parameters[i].getName();
		}
		return names;
	}
}
