/*
 * Holds one caption: a start time and end time with either text or binary data tagged by a type
 * code, plus an optional id, style and region name and a property bag. One constructor fills the
 * text form and the other the binary form, and the field that is not set stays null. Access to the
 * id and the properties synchronizes on a per-entry lock object that getLock exposes to callers.
 * The other accessors do not lock.
 */
package com.lanteza.wms.timedtext.model;

import com.lanteza.util.Base64;
import com.lanteza.wms.application.WMSProperties;

public class TimedTextEntry
{
	private static final Class<TimedTextEntry> ownerClass = TimedTextEntry.class;

	/**
	 * Type codes stored in binaryType; the text constructor leaves it at 0, which equals
	 * BINARY_TYPE_NONE.
	 */
	public static final int BINARY_TYPE_NONE = 0;
	public static final int BINARY_TYPE_CEA608 = 1;

	//
	// INSTANCE VARIABLES (Caption information)
	//
	// Required
	protected long startTime;			// Start time for caption display
	protected long endTime;				// End time for caption display
	protected String text = null;		// Caption text
	protected byte[] binaryData;		// Binary caption data
	protected int binaryType;			// Binary caption type
	// Optional
	protected String id = null;			// ID of caption entry
	protected String styleRef = null;		// Name of the style to use
	protected String regionRef = null;		// Region in which caption should be displayed
	protected WMSProperties properties = new WMSProperties();
	protected Object lock = new Object();

	//
	// PUBLIC METHODS
	//
	public TimedTextEntry(long startTime, long endTime, String text)
	{
		// Fields are reset to defaults first, and the assignments below then overwrite the times
		// and text, so the -1 end time never outlasts construction.
		this.endTime = -1;
		this.text = null;
		this.id = null;
		this.styleRef = null;
		this.regionRef = null;
		this.properties = new WMSProperties();
		this.lock = new Object();

		this.startTime = startTime;
		this.endTime = endTime;
		this.text = text;
	}

	// constructor for binary captions
	public TimedTextEntry(long startTime, long endTime, int binaryType, byte[] binaryData)
	{
		this.endTime = -1;
		this.text = null;
		this.id = null;
		this.styleRef = null;
		this.regionRef = null;
		this.properties = new WMSProperties();
		this.lock = new Object();

		this.startTime = startTime;
		this.endTime = endTime;
		this.binaryData = binaryData;
		this.binaryType = binaryType;
	}

	public long getStartTime()
	{
		return startTime;
	}

	public long getEndTime()
	{
		return endTime;
	}

	public String getText()
	{
		return text;
	}
	
	public int getBinaryType()
	{
		return binaryType;
	}

	public byte[] getBinaryData()
	{
		return binaryData;
	}

	public String getStyleRef()
	{
		return styleRef;
	}

	public void setStyleRef(String styleRef)
	{
		this.styleRef = styleRef;
	}

	public String getRegionRef()
	{
		return regionRef;
	}

	public void setRegionRef(String regionRef)
	{
		this.regionRef = regionRef;
	}

	public Object getLock()
	{
		return lock;
	}

	public WMSProperties getProperties()
	{
		synchronized (lock)
		{
			return properties;
		}
	}

	public String getId()
	{
		synchronized (lock)
		{
			return id;
		}
	}

	public void setId(String id)
	{
		synchronized (lock)
		{
			this.id = id;
		}
	}

	/**
	 * Size is the text's character count; binary entries have null text and report 0.
	 */
	public long getSampleSize()
	{
		long sampleSize = 0;

		if (text != null)
			sampleSize = text.length();

		return sampleSize;
	}

	@Override
	public String toString()
	{
		return String.format(Base64.equals(-61 - -58, ""), Base64.equals(376 / 115, ""), startTime, endTime, styleRef, regionRef, binaryType, text);
	}
}
