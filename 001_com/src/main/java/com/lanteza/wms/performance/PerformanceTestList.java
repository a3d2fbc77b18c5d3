package com.lanteza.wms.performance;

import java.util.LinkedHashMap;

/**
 * The performance tests by name, in the order they were loaded.
 */
public class PerformanceTestList extends LinkedHashMap<String, PerformanceTest>
{
	/**
	 * Needed because LinkedHashMap is Serializable.
	 */
	private static final long serialVersionUID = 1L;
}
