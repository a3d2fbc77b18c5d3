/*
 * Holds what a stream's metadata says about it as plain public fields with no logic, in three
 * groups: descriptive texts, then video properties, then audio properties. Callers fill in and
 * read the fields directly, and a field still at its default means the metadata did not give it.
 */
package com.lanteza.util;

/**
 * The common fields of a stream's onMetaData packet. Numbers are -1 and texts null when absent.
 */
public class OnMetadataBasic
{
	public String author = null;
	public String copyright = null;
	public String description = null;
	public String keywords = null;
	public String rating = null;
	public String title = null;
	public String presetname = null;
	public String creationdate = null;

	/**
	 * Video properties; sizes and rates are doubles, and codec ids are texts.
	 */
	public String videodevice = null;
	public double framerate = -1;
	public double width = -1;
	public double height = -1;
	public double displayWidth = -1;
	public double displayHeight = -1;
	public double frameWidth = -1;
	public double frameHeight = -1;
	public String videocodecid = null;
	public double videodatarate = -1;
	public double avclevel = -1;
	public double avcprofile = -1;
	public double videokeyframe_frequency = -1;

	/**
	 * Audio properties, in the same form as the video ones.
	 */
	public String audiodevice = null;
	public double audiosamplerate = -1;
	public double audiochannels = -1;
	public double audioinputvolume = -1;
	public String audiocodecid = null;
	public double audiodatarate = -1;
}
