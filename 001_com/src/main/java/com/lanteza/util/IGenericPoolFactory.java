/*
 * Supplies the instances a GenericPool lends out; acquire calls createInstance when none is idle.
 */
package com.lanteza.util;

public interface IGenericPoolFactory<T>
{
	public T createInstance();

	public void destroyInstance(T instance);
}
