/*
 * Serves transcoder availability and license counts as a read-only REST resource, serialized to
 * XML and JSON only through the annotated public fields. Both load paths, loadObject and
 * loadXMLNode, first copy the four values from the thread-local server status object and then hand
 * off to the base class. The copy is skipped when a class lookup fails. exists returns true
 * unconditionally, so the resource is reported as present whether or not the values were filled.
 * getObjectFromREST is the client-side way to fetch it.
 */
package com.lanteza.wms.rest.transcoder;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.server.ServerStatusConfig;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.w3c.dom.Node;

@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("Transcoder")
@WMSConfig(xmlFilename = "", restLocation = "/v1/{server}/transcoder", restVerbs = "GET")
public class TranscoderConfig extends ConfigBase
{
	@XStreamAlias("Available")
	@JsonProperty("available")
	public boolean available;
	@XStreamAlias("Licensed")
	@JsonProperty("licensed")
	public boolean licensed;
	@XStreamAlias("Licenses")
	@JsonProperty("licenses")
	public int licenses;
	@XStreamAlias("LicensesInUse")
	@JsonProperty("licensesInUse")
	public int licensesInUse;

	public TranscoderConfig()
	{
		initUrl();
	}

	public boolean isAvailable()
	{
		return available;
	}

	public boolean isLicensed()
	{
		return licensed;
	}

	public int getLicenses()
	{
		return licenses;
	}

	public int getLicensesInUse()
	{
		return licensesInUse;
	}

	@Override
	public boolean exists()
	{
		return true;
	}

	@Override
	public boolean loadObject()
	{
		// Refreshes the values on every load, before the base class runs.
		loadServerStatus();
		return super.loadObject();
	}

	@Override
	public boolean loadXMLNode(Node xmlNode, String configPath)
	{
		loadServerStatus();
		return super.loadXMLNode(xmlNode, configPath);
	}

	private final void loadServerStatus()
	{
		/* the values stay unset when the class lookup fails */
		try
		{
			String className = Severity.toString(2, "");
			// Serves only as a presence check: the loaded class is discarded, and a failure skips
			// every assignment below, so a fresh object keeps false and 0.
			Class.forName(className);

			ServerStatusConfig serverStatus = ServerStatusConfig.getThreadLocalObject();
			available = serverStatus.isTranscoderAvailable();
			licenses = serverStatus.getTranscoderLicenses();
			licensed = serverStatus.isTranscoderLicensed();
			licensesInUse = serverStatus.getTranscoderLicensesInUse();
		}
		catch (ClassNotFoundException e)
		{
		}

	}

	/* static methods for non-rest calls */

	public static TranscoderConfig getObjectFromREST(WMSClientSecurity clientSecurity)
	{
		// Builds the URL from the class's REST location and casts the generic result.
		TranscoderConfig transcoderConfig = (TranscoderConfig)ConfigBase.getObjectFromREST(ConfigBase.getUrl(TranscoderConfig.class), TranscoderConfig.class, clientSecurity);
		return transcoderConfig;
	}
}
