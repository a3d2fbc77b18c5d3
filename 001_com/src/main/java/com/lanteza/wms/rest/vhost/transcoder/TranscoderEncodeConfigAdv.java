/*
 * Exposes the advanced video settings of one encode inside a transcoder template file, through
 * REST and XML. The three annotated numeric fields are read and written at XPath locations that
 * pick the encode by `encodeName`. The vhost, template and encode names are kept in the string key
 * map, from the constructor arguments or from the request in `doInit`. `getBaseDir` and
 * `getFilename` derive the XML file from that map. `exists` first checks that file, then loads the
 * template to look for the encode. `updateXML` runs the base update and then adds a typed child
 * element for two of the settings.
 */
package com.lanteza.wms.rest.vhost.transcoder;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.wms.rest.ConfigBaseAdv;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSXMLAdvSetting;
import com.lanteza.wms.rest.WMSXMLVariable;
import com.lanteza.wms.rest.vhosts.VHostsConfig;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import javax.validation.ConstraintValidatorContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.restlet.resource.ResourceException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//Hides values from JSON
@JsonAutoDetect(JsonMethod.NONE)
//Element Name
@XStreamAlias("EncodeAdv")
@WMSConfig(restLocation="/v1/{server}/vhosts/{vhost}/transcoder/templates/{templateName}/encodes/{encodeName}/adv", restVerbs="GET,PUT", xmlFilename="{templateName}.xml")
public class TranscoderEncodeConfigAdv extends ConfigBaseAdv {

	/**
	 * Not written to XML; `getBaseDir` replaces it from the string variables each time it runs.
	 */
	@XStreamOmitField
	protected String vhost;

	@XStreamOmitField
	public String templateName;
	
	@JsonProperty("name")
	@XStreamAlias("Name")
	public String encodeName;
	
	/**
	 * The `{encodeName}` placeholder in the XPath selects the matching Encode element; the default
	 * of 0 applies when the node is absent.
	 */
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName = "Video", name="skipFrameCount", hasDefault=true, defaultInt = 0)
	@WMSXMLVariable(xpath="/Root/Transcode/Encodes/Encode[Name='{encodeName}']/Video/SkipFrameCount/text()", canRemove=true)
	public int skipFrameCount;
	
	/**
	 * Stored as a long, and 0 is the default; `updateXML` may add a typed child next to this
	 * parameter's node.
	 */
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName = "Video", name="nvenc_preset", hasDefault=true, defaultInt = 0)
	@WMSXMLVariable(xpath="/Root/Transcode/Encodes/Encode[Name='{encodeName}']/Video/Parameters/Parameter[Name='nvenc.preset']/Value/text()", canRemove=true)
	public long nvenc_preset;
	
	@XStreamOmitField
	@WMSXMLAdvSetting(sectionName = "Video", name="nvenc_rateControl", hasDefault=true, defaultInt = 0)
	@WMSXMLVariable(xpath="/Root/Transcode/Encodes/Encode[Name='{encodeName}']/Video/Parameters/Parameter[Name='nvenc.rateControl']/Value/text()", canRemove=true)
	public long nvenc_rateControl;

	/**
	 * Registers three computed keys, each mapped to itself; no names are set, so the string key
	 * map stays empty until `doInit` fills it from the request.
	 */
	public TranscoderEncodeConfigAdv()
	{
		super();
		String key1 = Utils.valueOf("e|zec", 89 - 38);
		addFieldForKeyMap(key1, key1);
		String key2 = Severity.toString(51 + 9, "hxso, 6&\n$+\"");
		addFieldForKeyMap(key2, key2);
		String key3 = Utils.valueOf("t|p{qsYyt\u007f", -11 - -60);
		addFieldForKeyMap(key3, key3);
	}

	/**
	 * The three names enter the string key map before `initUrl` runs; the field keys are
	 * registered after the URL is set up.
	 */
	public TranscoderEncodeConfigAdv(String vhost, String templateName, String encodeName)
	{
		this.vhost = vhost;
		this.templateName = templateName;
		this.encodeName = encodeName;
		
		addToStringKeyMap(Utils.valueOf("%<:%#", 53 * 7), vhost);
		addToStringKeyMap(Severity.toString(1078 / 176, "rbeyfjxh@n}t"), templateName);
		addToStringKeyMap(Utils.valueOf("akehllDjah", 369 / 89), encodeName);
		
		initUrl();

		String key1 = Utils.valueOf("snh{}", 734 / 132);
		addFieldForKeyMap(key1, key1);
		String key2 = Severity.toString(210 / 56, "wahvki}oEm`k");
		addFieldForKeyMap(key2, key2);
		String key3 = Severity.toString(428 / 94, "akehllDjah");
		addFieldForKeyMap(key3, key3);
	}

	/**
	 * Every call starts `pathsForUndocumentedProperties` over as a new empty list.
	 */
	@Override
	protected void subConstructor(boolean init)
	{
		super.subConstructor(init);
		pathsForUndocumentedProperties = new ArrayList<>();
	}
	
	/**
	 * After the base setup, copies three request values into the string key map under computed
	 * keys.
	 */
	@Override
	protected void doInit() throws ResourceException
	{
		super.doInit();

		addToStringKeyMapFromRequest(Utils.valueOf("&9=  ", -24 - 24));
		addToStringKeyMapFromRequest(Severity.toString(102 + 47, "aszhu{oyS\u007fre"));
		addToStringKeyMapFromRequest(Severity.toString(80 + 90, "oeobjj^p\u007fv"));
	}
	
	public int getSkipFrameCount() {
		return skipFrameCount;
	}

	public void setSkipFrameCount(int skipFrameCount) {
		this.skipFrameCount = skipFrameCount;
	}

	/**
	 * Returns true only when the template file exists and the loaded template holds an encode
	 * whose name equals `encodeName` exactly. The match is case-sensitive.
	 */
	@Override
	protected boolean exists()
	{
		boolean exists = false;
		
		// Any exception while checking the file is treated as the file being missing.
		try {
			File configFile = new File(getFilename());
			exists = configFile.exists();
		} catch (Exception ex) {
		}
		
		if (!exists)
			return false;
		
		//check for the encode name
		exists = false;
		
		TranscoderTemplateConfig template = getNewTemplate(templateName);
		// If the template fails to load, the encode is reported as absent.
		if (template.loadObject()) {
			for(TranscoderEncodeConfig encode : template.getEncodes()) {
				if (encode.encodeName.equals(encodeName)) {
					exists = true;
					break;
				}
			}
		}
		
		return exists;
	}
	
	/**
	 * Creates a template config for this object's vhost; the name is passed in by the caller.
	 */
	protected TranscoderTemplateConfig getNewTemplate(String templateName)
	{
		return new TranscoderTemplateConfig(this.vhost, templateName);
	}
	
	/**
	 * Has a side effect: `this.vhost` is overwritten from a string variable before the directory
	 * is built. The result is the vhost directory followed by a computed suffix.
	 */
	protected String getBaseDir()
	{
		//This is the folder that contains the XML file aspect of the config
		this.vhost = getStringVariable(Utils.valueOf("2-)4<", 20 - 48));
        String vhostDir = VHostsConfig.getVHostDir(this.vhost);
        return vhostDir + Utils.valueOf("*ruigyhcik}?ew~dywc}j", 411 / 74);
	}

	@Override
	public String getFilename()
	{
		return getBaseDir() + "/" + getXMLFilename();
	}

	@Override
	public boolean hasWarnings()
	{
		return super.hasWarnings();
	}
	
	@Override
	public boolean isValid(ConstraintValidatorContext context)
	{
		return super.isValid(context);
	}
	
	@Override
	public boolean loadObject()
	{
		return super.loadObject();
	}
	
	@Override
	protected boolean updateXML(Document document)
	{
		// The base update runs first, so the value nodes it writes are present when the typed
		// children are checked.
		boolean rc = super.updateXML(document);
		
		//add a typed child element where these settings' nodes lack one
		addMissingElement(document, Severity.toString(811 / 122, "hqmgiT~lzjS~|gfzz"), "Long");
		addMissingElement(document, Utils.valueOf("$=)#-\u0010 #7 1!", -11 - 43), "Long");
		return rc;
	}
	
	/**
	 * Finds a public field by name through reflection and reads its `WMSXMLVariable` XPath. It
	 * resolves the placeholders and evaluates the path to a single node. For a path ending in
	 * `.../Value/text()`, going up two parents reaches the element that encloses `Value`. If that
	 * element has no child with the checked name, a new child is appended whose text is `type`.
	 * Nothing is added when the field has no annotation or the node is not found.
	 */
	private final boolean addMissingElement(Document document, String fieldName, String type) 
	{
	    try {
	        XPath xpath = XPathFactory.newInstance().newXPath();
	        Element root = document.getDocumentElement();
			Class<?> configClass = this.getClass();
			Field f = configClass.getField(fieldName);
			f.setAccessible(true);

            WMSXMLVariable xmlVar;
            if ((xmlVar = f.getAnnotation(WMSXMLVariable.class)) != null)
            {
		        Node node =  (Node)xpath.compile(resolveVariables(getXPath(xmlVar))).evaluate(root, XPathConstants.NODE);
		        if (node != null){
		        	Node parent = node.getParentNode().getParentNode();
		        	if(parent.hasChildNodes()) {
		        		boolean exists = false;
		        		NodeList list = parent.getChildNodes();
		        		list.getLength();
		        		for (int i = 0; i < list.getLength(); i++) {
		        			Node child = list.item(i);
		        			String childNode = child.getNodeName();
		        			if (childNode.equals(Utils.valueOf("Igo%", 31 * 35))) {
		        				exists = true;
		        			}
		        		}
		        		
		        		// A child with the checked name found anywhere in the list blocks the
		        		// append, so repeated updates do not add duplicates.
		        		if (!exists) {
		        			Element nodeElement = document.createElement(Severity.toString(28 - 9, "Gmes"));
		        			
		        			nodeElement.appendChild(document.createTextNode(type));
		        			
		        			parent.appendChild(nodeElement);
		        		}
		        	}

		        }
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
	    
	    return true;
	}

	/**
	 * Puts the vhost, template and encode names into a request map under computed keys, builds the
	 * URL from this class's REST location, and fetches and casts the result.
	 */
	public static TranscoderEncodeConfigAdv getObjectFromREST(String vhost, String templateName, String encodeName, String server, WMSClientSecurity security)
	{
		HashMap<String, String> vRequest = new HashMap<String, String>();
		vRequest.put(Utils.valueOf("=$\"=;", -28 - 25), vhost);
		vRequest.put(Severity.toString(35 - 47, " 0;'48.>\u0012<3:"), templateName);
		vRequest.put(Severity.toString(11 * 23, "80<oegMehc"), encodeName);
		String url = getUrl(vRequest, TranscoderEncodeConfigAdv.class);
		return (TranscoderEncodeConfigAdv) getObjectFromREST(url, TranscoderEncodeConfigAdv.class,security);
	}
	
}
