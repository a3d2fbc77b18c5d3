/*
 * State of one switch between live streams: name, path and transition are fixed at construction,
 * while the public fields, most starting at -1 or false, have no accessors and can be changed
 * directly.
 */
package com.lanteza.wms.stream.live;

public class LivePlayerSwitch
{
	public int switchMode = -1;
	public long lastSeq = -1L;
	public long switchVideoKeyFrameSeq = -1L;
	public long switchTimecodeOffset = 0L;
	public long switchTimecodeTarget = -1L;
	public boolean switchTimecodeFound = false;

	private String name = null;
	private String path = null;
	private int playerTransition = 0;

	public LivePlayerSwitch(String name, String path, int playerTransition)
	{
		this.name = name;
		this.path = path;
		this.playerTransition = playerTransition;
	}

	public String getName()
	{
		return name;
	}

	public int getPlayerTransition()
	{
		return playerTransition;
	}
}
