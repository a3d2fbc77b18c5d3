package com.lanteza.util;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public class CollectionUtils
{
	public static boolean isEmpty(Collection<?> collection)
	{
		return collection == null || collection.isEmpty();
	}

	public static boolean isEmpty(Map<?, ?> map)
	{
		return map == null || map.isEmpty();
	}

	public static int size(Collection<?> collection)
	{
		return collection == null ? 0 : collection.size();
	}

	/**
	 * The greatest key less than or equal to the given key, or null.
	 */
	public static <K, V> K floorKey(TreeMap<K, V> map, K key)
	{
		// A null map gives null. TreeMap.floorKey throws on a null key under natural ordering.
		return map == null ? null : map.floorKey(key);
	}

	/**
	 * The value of the greatest key less than or equal to the given key, or null.
	 */
	public static <K, V> V floorValue(TreeMap<K, V> map, K key)
	{
		if (map == null)
			return null;
		Map.Entry<K, V> entry = map.floorEntry(key);
		return entry == null ? null : entry.getValue();
	}
}
