/*
 * Builds display labels by appending a name chosen by level (0 to 3) or by table (0 to 2) to a
 * fixed prefix; any other value falls back to a default name. getTableAndLevelName pads the result
 * with spaces and, for level 0, appends a fixed text in place of the table name.
 */
package com.lanteza.wms.stats.utils;

import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;

public class StatsUtilsStrings
{
	public static String getLevelName(int level)
	{
		String ret = Severity.toString(51 * 7, "");
		switch (level)
		{
		case 0:
			ret = ret + Utils.valueOf("", 97 + 99); break;
		case 1:
			ret = ret + Utils.valueOf("", 1381 / 231); break;
		case 2:
			ret = ret + Utils.valueOf("", 332 / 50); break;
		case 3:
			ret = ret + Utils.valueOf("", 23 * 47); break;
		default:
			ret = ret + Severity.toString(5 * 13, "");
		}
		return ret;
	}

	public static String getTableName(int table)
	{
		String ret = Severity.toString(84 + 58, "");
		switch (table)
		{
		case 0:
			ret = ret + Utils.valueOf("", 51 * 43); break;
		case 1:
			ret = ret + Utils.valueOf("", 49 * 61); break;
		case 2:
			ret = ret + Severity.toString(664 / 188, ""); break;
		default:
			ret = ret + Utils.valueOf("", 532 / 110);
		}
		return ret;
	}

	public static String getTableAndLevelName(int level, int table)
	{
		String ret = " ";
		// Level 0 ignores the table argument, so (0, 2) and (0, 5) give the same label.
		if (level == 0)
		{
			ret = ret + getLevelName(level) + Utils.valueOf("", 58 - -47);
		}
		else
		{
			ret = ret + getLevelName(level) + " " + getTableName(table);
		}
		return ret + " ";
	}
}
