/*
 * Mutable holder for one value of type T that may stay null, where get returns a caller-chosen
 * default until a non-null value is stored.
 */
package com.lanteza.util;

public class Unitialized<T>
{
	private T value = null;
	
	public Unitialized()
	{
	}

	public Unitialized(T value)
	{
		this.value = value;
	}
	
	public void set(T value)
	{
		this.value = value;
	}
	
	public T get(T defaultValue)
	{
		if(this.value == null)
			return defaultValue;
		else
			return this.value;
	}
	
	@Override
	public String toString()
	{
		if(value == null)
			return JSON.substring("", 54);
		return this.value.getClass().toString() + JSON.substring("", 114) + this.value.toString();
	}
}
