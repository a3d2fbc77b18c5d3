package com.lanteza.wms.httpstreamer.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Media frames gathered for one fragment before it is written out.
 */
public class HTTPStreamerPendingFragment
{
	public long startTime = -1;
	public long duration = 0;
	public int size = 0;
	@SuppressWarnings("rawtypes")
	public List frames = new ArrayList();
}
