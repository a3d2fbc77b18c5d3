/*
 * Holds one transcoder overlay's settings as a bean that XStream writes under the Overlay alias
 * and Jackson exposes only through the fields marked with @JsonProperty. Each XML-mapped field
 * carries an XPath pattern that selects the Overlay element whose Name matches the {overlayName}
 * placeholder. The vhost, template and overlay names act as keys. The constructors and doInit put
 * them into the inherited key map, and loadObject copies them back into fields before the base
 * load runs. getBaseDir and getFilename build the XML file path from the vhost directory, and
 * instances sort by overlay name.
 */
package com.lanteza.wms.rest.vhost.transcoder;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSXMLVariable;
import com.lanteza.wms.rest.vhosts.VHostsConfig;

import java.util.HashMap;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.restlet.resource.ResourceException;
import org.w3c.dom.Document;

@XStreamAlias("Overlay")
@JsonAutoDetect(JsonMethod.NONE)
public class TranscoderOverlayConfig extends ConfigBase implements Comparable<TranscoderOverlayConfig>
{	
	@XStreamOmitField
	public String vhostName;
	@XStreamOmitField
	public String templateName;

	/**
	 * Left out of both XML and JSON, so it only carries state within this process, through
	 * isRemoved and setRemoved.
	 */
	@XStreamOmitField
	protected boolean removed;

	/**
	 * Maps to the XML element Name but to the JSON key overlayName. Every XPath in this class
	 * filters on the {overlayName} placeholder.
	 */
	@XStreamAlias("Name")
	@WMSXMLVariable(xpath = "Video/Overlays/Overlay[Name='{overlayName}']/Name/text()")
	@JsonProperty("overlayName")
	public String overlayName;

	@XStreamAlias("Description")
	@WMSXMLVariable(xpath = "Video/Overlays/Overlay[Name='{overlayName}']/Description/text()")
	@JsonProperty("description")
	public String description;

	@XStreamAlias("Enable")
	@WMSXMLVariable(xpath = "Video/Overlays/Overlay[Name='{overlayName}']/Enable/text()")
	@JsonProperty("enable")
	public boolean enable;

	@XStreamAlias("ImagePath")
	@WMSXMLVariable(xpath = "Video/Overlays/Overlay[Name='{overlayName}']/ImagePath/text()")
	@JsonProperty("imagePath")
	public String imagePath;

	@XStreamAlias("Index")
	@WMSXMLVariable(xpath = "Video/Overlays/Overlay[Name='{overlayName}']/Index/text()")
	@JsonProperty("index")
	public int index;

	@XStreamAlias("CheckForUpdates")
	@WMSXMLVariable(xpath = "Video/Overlays/Overlay[Name='{overlayName}']/CheckForUpdates/text()")
	@JsonProperty("checkForUpdates")
	public boolean checkForUpdates;

	@XStreamAlias("Opacity")
	@WMSXMLVariable(xpath = "Video/Overlays/Overlay[Name='{overlayName}']/Opacity/text()")
	@JsonProperty("opacity")
	public int opacity;

	/**
	 * In XML this sits one level deeper, under Location, and its JSON key is the short x rather
	 * than the field name.
	 */
	@XStreamAlias("X")
	@WMSXMLVariable(xpath = "Video/Overlays/Overlay[Name='{overlayName}']/Location/X/text()")
	@JsonProperty("x")
	public int xLocation;

	@XStreamAlias("Y")
	@WMSXMLVariable(xpath = "Video/Overlays/Overlay[Name='{overlayName}']/Location/Y/text()")
	@JsonProperty("y")
	public int yLocation;

	/**
	 * Kept as a String, unlike the int X and Y, so the stored text passes through without any
	 * numeric parsing.
	 */
	@XStreamAlias("Width")
	@WMSXMLVariable(xpath = "Video/Overlays/Overlay[Name='{overlayName}']/Location/Width/text()")
	@JsonProperty("width")
	public String width;

	@XStreamAlias("Height")
	@WMSXMLVariable(xpath = "Video/Overlays/Overlay[Name='{overlayName}']/Location/Height/text()")
	@JsonProperty("height")
	public String height;

	@XStreamAlias("Align")
	@WMSXMLVariable(xpath = "Video/Overlays/Overlay[Name='{overlayName}']/Location/Align/text()")
	@JsonProperty("align")
	public String align;
	
	/**
	 * Registers a single key field, using the same name for both arguments and the true flag.
	 */
	public TranscoderOverlayConfig()
	{
		String keyField = Utils.valueOf("", -55 - -43);
		addFieldForKeyMap(keyField, keyField, true);
	}

	/**
	 * Registers a key field with an empty second argument before the shared key field. initUrl is
	 * called only after all three names have been stored and added to the string key map.
	 */
	public TranscoderOverlayConfig(String vhostName, String templateName, String overlayName)
	{
		addFieldForKeyMap(Utils.valueOf("", 29 * 19),"", true);
		String keyField = Utils.valueOf("", 94 + 60);
		addFieldForKeyMap(keyField, keyField, true);
		
		this.vhostName = vhostName;
		this.templateName = templateName;
		this.overlayName = overlayName;
		
		addToStringKeyMap(Severity.toString(-14 - -64, ""), vhostName);
		addToStringKeyMap(Severity.toString(27 * 53, ""), templateName);
		addToStringKeyMap(Severity.toString(28 + 97, ""), overlayName);
		
		initUrl();
	}

	/**
	 * The base initialisation runs first, then three key values are read from the incoming request
	 * into the string key map.
	 */
	protected void doInit() throws ResourceException
	{
		super.doInit();
		
		addToStringKeyMapFromRequest(Severity.toString(48 + 19, ""));
		addToStringKeyMapFromRequest(Severity.toString(51 * 29, ""));
		addToStringKeyMapFromRequest(Severity.toString(96 + 74, ""));
	}

	/**
	 * Returns null, so this config reports no version.
	 */
	@Override
	public String getVersion()
	{
		return null;
	}
	
	public String getVhostName()
	{
		return vhostName;
	}

	public void setVhostName(String vhostName)
	{
		this.vhostName = vhostName;
	}

	public String getTemplateName()
	{
		return templateName;
	}

	public void setTemplateName(String templateName)
	{
		this.templateName = templateName;
	}

	public String getOverlayName()
	{
		return overlayName;
	}

	public void setOverlayName(String overlayName)
	{
		this.overlayName = overlayName;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public boolean isEnable()
	{
		return enable;
	}

	public void setEnable(boolean enable)
	{
		this.enable = enable;
	}
	
	public String getImagePath()
	{
		return imagePath;
	}

	public void setImagePath(String imagePath)
	{
		this.imagePath = imagePath;
	}

	public boolean isRemoved()
	{
		return removed;
	}

	public void setRemoved(boolean removed)
	{
		this.removed = removed;
	}

	public int getIndex()
	{
		return index;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	public boolean isCheckForUpdates()
	{
		return checkForUpdates;
	}

	public void setCheckForUpdates(boolean checkForUpdates)
	{
		this.checkForUpdates = checkForUpdates;
	}

	public int getOpacity()
	{
		return opacity;
	}

	public void setOpacity(int opacity)
	{
		this.opacity = opacity;
	}

	public int getxLocation()
	{
		return xLocation;
	}

	public void setxLocation(int xLocation)
	{
		this.xLocation = xLocation;
	}

	public int getyLocation()
	{
		return yLocation;
	}

	public void setyLocation(int yLocation)
	{
		this.yLocation = yLocation;
	}

	public String getWidth()
	{
		return width;
	}

	public void setWidth(String width)
	{
		this.width = width;
	}

	public String getHeight()
	{
		return height;
	}

	public void setHeight(String height)
	{
		this.height = height;
	}

	public String getAlign()
	{
		return align;
	}

	public void setAlign(String align)
	{
		this.align = align;
	}

	/**
	 * Puts the three names into a raw HashMap, lets getUrl resolve a URL from them, and casts
	 * whatever getObjectFromREST returns for that URL.
	 */
	public static TranscoderOverlayConfig getObjectFromREST(String vhostName, String templateName, String overlayName, WMSClientSecurity security)
	{
		HashMap urlKeyMap = new HashMap();
		urlKeyMap.put(Severity.toString(1233 / 235, ""), vhostName);
		urlKeyMap.put(Severity.toString(26 - 49, ""), templateName);
		urlKeyMap.put(Utils.valueOf("", 109 + 1), overlayName);
		return (TranscoderOverlayConfig)getObjectFromREST(getUrl(urlKeyMap,TranscoderStreamNameGroupConfig.class),TranscoderOverlayConfig.class, security);
	}
	
	/**
	 * Orders by overlay name only. String.compareTo throws NullPointerException if either
	 * overlayName is null.
	 */
	public int compareTo(TranscoderOverlayConfig config)
	{
		return overlayName.compareTo(config.overlayName);
	}

	/**
	 * Reading the path has a side effect: vhostName is reassigned from a string variable before
	 * the vhost directory is looked up.
	 */
	protected String getBaseDir()
	{
		vhostName = getStringVariable(Severity.toString(602 / 99, ""));
		return VHostsConfig.getVHostDir(vhostName)+Utils.valueOf("", 175 / 55);	
	}

	/**
	 * Calling this also refreshes vhostName through getBaseDir.
	 */
	@Override
	public String getFilename()
	{
		return getBaseDir()+getXMLFilename();
	}


	/**
	 * The three key fields are copied from the inherited stringKeyMap first, so they match the map
	 * when the base load runs.
	 */
	@Override
	public boolean loadObject()
	{
		vhostName = super.stringKeyMap.get(Utils.valueOf("", 15 + 73));
		templateName = super.stringKeyMap.get(Severity.toString(26 + 56, ""));
		overlayName = super.stringKeyMap.get(Utils.valueOf("", 25 - 17));

		return super.loadObject();
	}
		
	/**
	 * Adds nothing; the document is passed straight to the base update.
	 */
	protected boolean updateXML(Document doc)
	{
		return super.updateXML(doc);
	}
	
}
