/*
 * Represents an overlay attached to one encode of a transcoder template. It adds the encode name
 * as a fourth key alongside the vhost, template and overlay names. Each constructor, doInit and
 * getObjectFromREST first handles the base keys and then adds the encode key. As in the decode
 * variant, reflection is pointed at the superclass fields, and every inherited XPath gets a fixed
 * prefix.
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
import org.codehaus.jackson.annotate.JsonProperty;
import org.restlet.resource.ResourceException;

@XStreamAlias("Overlay")
@JsonAutoDetect(JsonMethod.NONE)
@WMSConfig(restLocation="/v1/{server}/vhosts/{vhost}/transcoder/templates/{templateName}/encodes/{encodeName}/overlays/{overlayName}", restVerbs="GET,PUT,DELETE",xmlFilename="{templateName}.xml")
public class TranscoderOverlayEncodeConfig extends TranscoderOverlayConfig
{	
	/**
	 * Its XPath is already absolute, under Encodes, unlike the inherited relative patterns.
	 * getDeclaredFields returns only superclass fields, so this field does not appear in that
	 * list.
	 */
	@XStreamAlias("Name")
	@WMSXMLVariable(xpath = "/Root/Transcode/Encodes/Encode[Name='{encodeName}']/Name/text()")
	@JsonProperty("name")
	public String encodeName;

	/**
	 * The implicit base constructor has already registered its key, and this adds one more through
	 * the two-argument form, without the flag.
	 */
	public TranscoderOverlayEncodeConfig()
	{
		String keyField = Utils.valueOf("", 33 * 21);
		addFieldForKeyMap(keyField, keyField);
	}

	/**
	 * The base constructor has already called initUrl with three keys. It is called again here
	 * once the encode name is recorded.
	 */
	public TranscoderOverlayEncodeConfig(String vhostName, String templateName, String encodeName, String overlayName)
	{
		super(vhostName, templateName, overlayName);
		this.encodeName = encodeName;
		addToStringKeyMap(Severity.toString(32 - 19, ""), encodeName);
		initUrl();
	}

	/**
	 * Reads the base class's three request keys first, then the encode key.
	 */
	protected void doInit() throws ResourceException
	{
		super.doInit();
		addToStringKeyMapFromRequest(Severity.toString(-41 - -9, ""));
	}

	/**
	 * Puts all four names into the key map before resolving this class's URL.
	 */
	public static TranscoderOverlayEncodeConfig getObjectFromREST(String vhostName, String templateName, String encodeName, String overlayName, WMSClientSecurity security)
	{
		HashMap urlKeyMap = new HashMap();
		urlKeyMap.put(Utils.valueOf("", 33 * 11), vhostName);
		urlKeyMap.put(Severity.toString(-3 - -57, ""), templateName);
		urlKeyMap.put(Severity.toString(-20 - -47, ""), encodeName);
		urlKeyMap.put(Utils.valueOf("", -2 - 62), overlayName);
		return (TranscoderOverlayEncodeConfig)getObjectFromREST(getUrl(urlKeyMap,TranscoderOverlayEncodeConfig.class),TranscoderOverlayEncodeConfig.class, security);
	}
	
	/**
	 * Returns the direct superclass's fields, so reflection does not see encodeName here.
	 */
	protected Field[] getDeclaredFields()
	{
		return getClass().getSuperclass().getDeclaredFields();
	}
	
	/**
	 * Prefixes each inherited pattern with a fixed lookup string by plain concatenation.
	 */
	protected String getXPath(WMSXMLVariable wmsXMLVariable)
	{
		return Severity.toString(23 * 45, "")+wmsXMLVariable.xpath();
		
	}

}
