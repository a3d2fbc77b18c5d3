package com.lanteza.wms.webapp;

/**
 * A tuning value that is either set by hand or left to the server's automatic tuning. In the XML
 * an automatic value is the TuningAuto variable; autoValue is what the server currently picks
 * for it, and units is the suffix the XML value carries (for example "M").
 */
public class AutoTuneProperty
{
	public static final String AUTO_VALUE = "${com.lanteza.wms.TuningAuto}";

	protected String value;
	protected boolean setAutomatically = false;
	protected String autoValue;
	protected String units = "";

	public AutoTuneProperty()
	{
	}

	/**
	 * Without an autoValue, an automatic XML value leaves the value null.
	 */
	public AutoTuneProperty(String xmlValue)
	{
		setValue(xmlValue);
	}

	public AutoTuneProperty(String xmlValue, String autoValue)
	{
		this(xmlValue, autoValue, "");
	}

	public AutoTuneProperty(String xmlValue, String autoValue, String units)
	{
		// autoValue and units must be set before setValue, which reads both.
		this.autoValue = autoValue;
		this.units = units == null ? "" : units;
		setValue(xmlValue);
	}

	public String getValue()
	{
		return value;
	}

	/**
	 * Takes the XML text: the automatic variable sets the automatic flag and shows the automatic
	 * value; any other text has its unit suffix removed.
	 */
	public void setValue(String value)
	{
		// Matching ignores case and surrounding spaces.
		if (value != null && value.trim().equalsIgnoreCase(AUTO_VALUE))
		{
			this.setAutomatically = true;
			// The flag is never cleared here; only setSetAutomatically turns it off.
			this.value = autoValue;
		}
		else
		{
			String text = value == null ? null : value.trim();
			// The suffix match ignores case: with units "M", "512m" becomes "512", and "512" stays
			// as it is.
			if (text != null && !units.isEmpty() && text.toUpperCase().endsWith(units.toUpperCase()))
				text = text.substring(0, text.length() - units.length());
			this.value = text;
		}
	}

	public boolean isSetAutomatically()
	{
		return setAutomatically;
	}

	public void setSetAutomatically(boolean setAutomatically)
	{
		this.setAutomatically = setAutomatically;
	}

	public String getAutoValue()
	{
		return autoValue;
	}

	/**
	 * The text to store: the automatic variable, or the value with its unit suffix; empty when no
	 * value was entered.
	 */
	public String getXMLValue()
	{
		if (setAutomatically)
			return AUTO_VALUE;
		if (value == null || value.trim().isEmpty())
			return "";
		// units is appended as given: "512" with units "M" gives "512M".
		return value.trim() + units;
	}

	public String toString()
	{
		if (setAutomatically)
			return "Automatic (" + (autoValue == null ? "" : autoValue) + units + ")";
		return value == null ? "" : value + units;
	}
}
