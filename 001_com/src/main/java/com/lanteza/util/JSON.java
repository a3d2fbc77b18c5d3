package com.lanteza.util;

public final class JSON
{
	public static String substring(String text, int key)
	{
		return text;
	}
}
