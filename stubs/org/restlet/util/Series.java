// Stands in for Restlet's org.restlet.util.Series: an ordered list of named parameters, such as a server connector's settings.
package org.restlet.util;

import java.util.ArrayList;
import java.util.List;

public class Series
{
	private final List<String[]> entries = new ArrayList<String[]>();

	public synchronized boolean add(String name, String value)
	{
		return entries.add(new String[] { name, value });
	}

	public synchronized String getFirstValue(String name)
	{
		for (String[] entry : entries)
		{
			if (entry[0].equals(name))
				return entry[1];
		}
		return null;
	}
}
