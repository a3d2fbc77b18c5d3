package com.lanteza.wms.drm.module.verimatrix;

import java.util.ArrayList;
import java.util.List;

/**
 * The key server resource of a stream: the key positions it rotates over, their key ids, and how many chunks use each
 * key. -1: the module's default.
 */
public class VerimatrixResourceToStream
{
	public String streamName = null;
	public String resourceId = null;
	public long positionCount = -1;
	public int keyRotateInterval = -1;
	/**
	 * Both lists start empty, never null.
	 */
	public List<String> keyIds = new ArrayList<String>();
	public List<Long> positions = new ArrayList<Long>();
	public int liveChunksPerKey = 0;
	public int vodChunksPerKey = 0;
}
