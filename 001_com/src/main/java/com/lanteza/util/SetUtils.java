package com.lanteza.util;

import java.util.HashSet;
import java.util.Set;

public class SetUtils
{
	/**
	 * A new set of the elements that both sets hold.
	 */
	public static <T> Set<T> intersection(Set<T> set1, Set<T> set2)
	{
		Set<T> ret = new HashSet<T>();
		if (set1 != null && set2 != null)
		{
			ret.addAll(set1);
			ret.retainAll(set2);
		}
		return ret;
	}
}
