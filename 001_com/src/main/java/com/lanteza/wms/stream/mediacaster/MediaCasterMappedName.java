/*
 * Plain holder of a mapped stream name: name, previous name, extension, query string, and play
 * start, length and transition.
 */
package com.lanteza.wms.stream.mediacaster;

public class MediaCasterMappedName
{
	public String name = null;
	public String oldName = null;
	public String ext = null;
	public String queryStr = null;
	public double playStart = 0.0;
	public double playLen = -1.0;
	public int playTransition = 0;
}
