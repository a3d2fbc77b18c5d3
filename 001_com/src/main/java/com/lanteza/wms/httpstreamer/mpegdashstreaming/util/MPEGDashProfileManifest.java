package com.lanteza.wms.httpstreamer.mpegdashstreaming.util;

/**
 * A manifest (MPD) built for one profile.
 */
public class MPEGDashProfileManifest
{
	/**
	 * Null until setManifest is called.
	 */
	private String manifest = null;

	public String getManifest()
	{
		return manifest;
	}

	public void setManifest(String manifest)
	{
		this.manifest = manifest;
	}
}
