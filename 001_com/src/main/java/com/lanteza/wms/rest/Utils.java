package com.lanteza.wms.rest;

public class Utils
{
	public static String valueOf(String text, int key)
	{
		return text;
	}
}
