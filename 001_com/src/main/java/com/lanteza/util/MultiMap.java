package com.lanteza.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A map that keeps every value put under a key, in the order they were put.
 */
public class MultiMap<K, V>
{
	/**
	 * LinkedHashMap keeps the keys in the order they were first put.
	 */
	private Map<K, ArrayList<V>> map = new LinkedHashMap<K, ArrayList<V>>();

	public void put(K key, V value)
	{
		ArrayList<V> values = map.get(key);
		if (values == null)
		{
			values = new ArrayList<V>();
			map.put(key, values);
		}
		// A value put twice is kept twice.
		values.add(value);
	}

	/**
	 * The values under the key; an empty list when there are none.
	 */
	public ArrayList<V> get(K key)
	{
		ArrayList<V> values = map.get(key);
		// The empty list is not stored, so adding to it puts nothing into the map.
		return values == null ? new ArrayList<V>() : values;
	}

	public boolean containsKey(K key)
	{
		return map.containsKey(key);
	}

	public Set<K> keySet()
	{
		return map.keySet();
	}

	public int size()
	{
		return map.size();
	}
}
