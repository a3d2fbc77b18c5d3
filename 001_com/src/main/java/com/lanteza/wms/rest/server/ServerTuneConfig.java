/*
 * Serves the server tuning settings over REST with GET and PUT, and reads and writes them through
 * the XML file named in the WMSConfig annotation. The configured heap size and garbage collector
 * fields carry XPath locations and setters. The two "current" fields have neither, and only
 * loadObject fills them. loadObject first checks that a class looked up by name can be loaded. It
 * then asks the bootstrap tuning code to combine the system tuning info with the tuning config,
 * copies the result into the current fields, and finally hands off to the base class's loadObject.
 */
package com.lanteza.wms.rest.server;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.lanteza.wms.bootstrap.Bootstrap;
import com.lanteza.wms.bootstrap.BootstrapSystemTuningInfo;
import com.lanteza.wms.bootstrap.BootstrapTuningConfig;
import com.lanteza.wms.bootstrap.BootstrapTuningResult;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSXMLVariable;

import javax.validation.ConstraintValidatorContext;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * With auto-detection set to NONE, Jackson picks up only the fields annotated with JsonProperty,
 * so the getters and setters below do not add properties of their own.
 */
@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("ServerConfig")
@WMSConfig(restLocation = "/v1/{server}/server/tune", xmlFilename = "Tune.xml", restVerbs = "GET,PUT")
public class ServerTuneConfig extends ConfigBase
{
	@JsonProperty("heapSize")
	@XStreamAlias("HeapSize")
	@WMSXMLVariable(xpath="/Root/Tune/HeapSize/text()")
	protected String heapSize;

	/**
	 * Has no XPath binding and no setter, so it stays 0 unless loadObject gets a tuning result.
	 */
	@JsonProperty("heapSizeCurrent")
	@XStreamAlias("HeapSizeCurrent")
	protected long heapSizeCurrent;

	@JsonProperty("garbageCollector")
	@XStreamAlias("GarbageCollector")
	@WMSXMLVariable(xpath="/Root/Tune/GarbageCollector/text()")
	protected String garbageCollector;

	/**
	 * Stays null unless loadObject gets a tuning result, because nothing else in this class
	 * assigns it.
	 */
	@JsonProperty("garbageCollectorCurrent")
	@XStreamAlias("GarbageCollectorCurrent")
	protected String garbageCollectorCurrent;

	/**
	 * @return the heapSize
	 */
	public String getHeapSize()
	{
		return heapSize;
	}

	/**
	 * @param heapSize the heapSize to set
	 */
	public void setHeapSize(String heapSize)
	{
		this.heapSize = heapSize;
	}

	/**
	 * @return the heapSizeCurrent
	 */
	public long getHeapSizeCurrent()
	{
		return heapSizeCurrent;
	}

	/**
	 * @return the garbageCollector
	 */
	public String getGarbageCollector()
	{
		return garbageCollector;
	}

	/**
	 * @param garbageCollector the garbageCollector to set
	 */
	public void setGarbageCollector(String garbageCollector)
	{
		this.garbageCollector = garbageCollector;
	}

	/**
	 * @return the garbageCollectorCurrent
	 */
	public String getGarbageCollectorCurrent()
	{
		return garbageCollectorCurrent;
	}

	public ServerTuneConfig()
	{
		initUrl();
	}

	/**
	 * Adds no checks of its own beyond the base validation.
	 */
	@Override
	public boolean isValid(ConstraintValidatorContext context)
	{
		return super.isValid(context);
	}

	@Override
	public boolean hasWarnings()
	{
		// This object never reports warnings.
		return false;
	}

	@Override
	public boolean loadObject()
	{
		// If the class lookup fails, the current fields are left untouched and a warning with the
		// exception message is logged, but the base loadObject below still runs.
		try
		{
			// only fill in the current tuning values when the required class is present
			@SuppressWarnings("unused")
			Class<?> bootstrapClass = Class.forName(Severity.toString(9 * 39, ""));
			
            BootstrapTuningConfig out = Bootstrap.getTuningConfig();
            // Each step is guarded for null, so a missing config, missing system info or missing
            // result leaves the current values as they were (0 and null on a new object).
            if (out != null)
            {
	            BootstrapSystemTuningInfo sysTuningInfo = BootstrapSystemTuningInfo.getSystemTuningInfo();
	            if (sysTuningInfo != null)
	            {
	            	BootstrapTuningResult tuningResult = BootstrapTuningResult.calculateTuning(sysTuningInfo, out);
	            	if (tuningResult != null)
	            	{
	            		heapSizeCurrent = tuningResult.getHeapSize();
	            		garbageCollectorCurrent = tuningResult.getGCStr();
	            	}
	            }
            }

		}
		catch (ClassNotFoundException e)
		{
			log.warn(Severity.toString(500 / 105, "") + e.getMessage());
		}

		// Whatever tuning was found, the return value comes from the base class's load.
		return super.loadObject();
	}

	public static ServerTuneConfig getObjectFromREST(WMSClientSecurity securityHandler)
	{
		// The URL is built from the class alone, with no placeholder map filled in.
		return (ServerTuneConfig) getObjectFromREST(getUrl(ServerTuneConfig.class), ServerTuneConfig.class, securityHandler);
	}
}
