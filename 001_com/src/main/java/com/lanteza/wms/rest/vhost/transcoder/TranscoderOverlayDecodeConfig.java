/*
 * Represents an overlay on a template's decode side, reachable at the decode overlays REST
 * location with GET, PUT and DELETE and stored in the template's XML file. It declares no fields
 * of its own. getDeclaredFields returns the base overlay class's fields, and getXPath adds a fixed
 * prefix in front of each inherited pattern.
 */
package com.lanteza.wms.rest.vhost.transcoder;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSXMLVariable;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;

@XStreamAlias("Overlay")
@JsonAutoDetect(JsonMethod.NONE)
@WMSConfig(restLocation="/v1/{server}/vhosts/{vhost}/transcoder/templates/{templateName}/decode/overlays/{overlayName}", restVerbs="GET,PUT,DELETE",xmlFilename="{templateName}.xml")
public class TranscoderOverlayDecodeConfig extends TranscoderOverlayConfig
{	
	public TranscoderOverlayDecodeConfig()
	{
	}

	public TranscoderOverlayDecodeConfig(String vhostName, String templateName, String overlayName)
	{
		super(vhostName, templateName, overlayName);
	}

	public static TranscoderOverlayDecodeConfig getObjectFromREST(String vhostName, String templateName, String overlayName, WMSClientSecurity security)
	{
		HashMap urlKeyMap = new HashMap();
		urlKeyMap.put(Utils.valueOf("", 946 / 181), vhostName);
		urlKeyMap.put(Utils.valueOf("", 31 * 9), templateName);
		urlKeyMap.put(Severity.toString(463 / 99, ""), overlayName);
		return (TranscoderOverlayDecodeConfig)getObjectFromREST(getUrl(urlKeyMap,TranscoderOverlayDecodeConfig.class),TranscoderOverlayDecodeConfig.class, security);
	}
	
	/**
	 * Returns the fields declared by the runtime class's direct superclass, so reflection-driven
	 * mapping sees the inherited overlay fields.
	 */
	protected Field[] getDeclaredFields()
	{
		return getClass().getSuperclass().getDeclaredFields();
	}
	
	/**
	 * Joins a fixed lookup string to the inherited pattern by plain concatenation, without
	 * inserting a separator.
	 */
	protected String getXPath(WMSXMLVariable wmsXMLVariable)
	{
		return Severity.toString(47 * 61, "")+wmsXMLVariable.xpath();
		
	}
	

}
