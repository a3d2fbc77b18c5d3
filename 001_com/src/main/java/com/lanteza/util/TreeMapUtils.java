package com.lanteza.util;

import java.util.TreeMap;

public class TreeMapUtils
{
	/**
	 * The least key greater than or equal to the given key, or null.
	 */
	public static <K, V> K ceilingKey(TreeMap<K, V> map, K key)
	{
		return map == null ? null : map.ceilingKey(key);
	}

	/**
	 * A copy of the part of the map between the two keys, which the map does not share.
	 */
	public static <K, V> TreeMap<K, V> subMapCopy(TreeMap<K, V> map, K fromKey, boolean fromInclusive, K toKey, boolean toInclusive)
	{
		TreeMap<K, V> ret = new TreeMap<K, V>(map.comparator());
		ret.putAll(map.subMap(fromKey, fromInclusive, toKey, toInclusive));
		return ret;
	}
}
