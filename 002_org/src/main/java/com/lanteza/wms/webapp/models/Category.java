package com.lanteza.wms.webapp.models;

import java.util.HashMap;

/**
 * One chart of a metrics page: its metrics by key.
 */
public class Category extends HashMap<String, Object>
{
	/**
	 * Every value must be a Metric, because filterData casts each one and fails on anything else.
	 */
	private static final long serialVersionUID = 1L;
}
