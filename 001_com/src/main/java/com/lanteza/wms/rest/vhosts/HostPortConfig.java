/*
 * Maps one named host port of a virtual host to and from the host's XML configuration file and
 * exposes it read-only over REST. Most fields are bound to XPath locations inside the HostPort
 * entry whose Name equals the port name. sslEnable has no binding and is derived after loading
 * from whether a key store path is present. On save, updateXML runs the base update, removes a
 * node located from the port name if SSL is off, and, if the port has no entry yet, builds one
 * from a per-type template read from an install file or a bundled resource, then reruns the
 * update.
 */
package com.lanteza.wms.rest.vhosts;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSXMLVariable;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import javax.validation.ConstraintValidatorContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.restlet.resource.ResourceException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

@JsonAutoDetect(JsonMethod.NONE)
@WMSConfig(restLocation = "/v1/{server}/vhosts/{vhost}/hostports/{portname}", restVerbs = "GET",xmlFilename = "VHost.xml") 
@XStreamAlias("HostPort")
public class HostPortConfig extends ConfigBase {
	/**
	 * Host name, kept out of XML output; set only by the two-argument constructor.
	 */
	@XStreamOmitField
	protected String vhost;	
	/**
	 * Not serialized and not bound to XML; changed only through its accessors.
	 */
	@XStreamOmitField
	protected boolean removed;
	
	/**
	 * Every bound xpath selects the HostPort element whose Name matches the {portname}
	 * placeholder, so all bound fields come from the same entry.
	 */
	@JsonProperty("name")
	@XStreamAlias("Name")
	@WMSXMLVariable(xpath = "/Root/VHost/HostPortList/HostPort[Name='{portname}']/Name/text()")
	protected String name;
	
	@JsonProperty("type")
	@XStreamAlias("Type")
	@WMSXMLVariable(xpath = "/Root/VHost/HostPortList/HostPort[Name='{portname}']/Type/text()")
	protected String type;
	
	@JsonProperty("port")
	@XStreamAlias("Port")
	@WMSXMLVariable(xpath = "/Root/VHost/HostPortList/HostPort[Name='{portname}']/Port/text()")
	protected String port;

	@JsonProperty("ipAddress")
	@XStreamAlias("IPAddress")
	@WMSXMLVariable(xpath = "/Root/VHost/HostPortList/HostPort[Name='{portname}']/IpAddress/text()")
	protected String ipAddress;
	
	/**
	 * Has no XPath binding: loadXMLNode sets it from sslKeyStorePath, and updateXML reads it to
	 * decide whether to delete a node of the entry.
	 */
	@JsonProperty("sslEnable")
	@XStreamAlias("SSLEnable")
	protected boolean sslEnable = false;

	/**
	 * The key store fields come from the entry's SSLConfig child; a non-empty path is what marks
	 * SSL as enabled.
	 */
	@JsonProperty("sslKeyStorePath")
	@XStreamAlias("SSLKeyStorePath")
	@WMSXMLVariable(xpath = "/Root/VHost/HostPortList/HostPort[Name='{portname}']/SSLConfig/KeyStorePath/text()")
	protected String sslKeyStorePath;
	
	@JsonProperty("sslKeyStorePassword")
	@XStreamAlias("SSLKeyStorePassword")
	@WMSXMLVariable(xpath = "/Root/VHost/HostPortList/HostPort[Name='{portname}']/SSLConfig/KeyStorePassword/text()")
	protected String sslKeyStorePassword;
	
	@JsonProperty("sslKeyStoreType")
	@XStreamAlias("SSLKeyStoreType")
	@WMSXMLVariable(xpath = "/Root/VHost/HostPortList/HostPort[Name='{portname}']/SSLConfig/KeyStoreType/text()")
	protected String sslKeyStoreType;
	
	@JsonProperty("sslProtocol")
	@XStreamAlias("SSLProtocol")
	@WMSXMLVariable(xpath = "/Root/VHost/HostPortList/HostPort[Name='{portname}']/SSLConfig/SSLProtocol/text()")
	protected String sslProtocol;
	
	@JsonProperty("sslAlgorithm")
	@XStreamAlias("SSLAlgorithm")
	@WMSXMLVariable(xpath = "/Root/VHost/HostPortList/HostPort[Name='{portname}']/SSLConfig/Algorithm/text()")
	protected String sslAlgorithm;

	/**
	 * Named ssl in JSON but SSLCipherSuites in XML, and bound to the CipherSuites path.
	 */
	@JsonProperty("ssl")
	@XStreamAlias("SSLCipherSuites")
	@WMSXMLVariable(xpath = "/Root/VHost/HostPortList/HostPort[Name='{portname}']/SSLConfig/CipherSuites/text()")
	protected List<String> ssl;

	@JsonProperty("sslProtocols")
	@XStreamAlias("SSLProtocols")
	@WMSXMLVariable(xpath = "/Root/VHost/HostPortList/HostPort[Name='{portname}']/SSLConfig/Protocols/text()")
	protected List<String> sslProtocols;
	
	/**
	 * Sets type to a default value and registers a key-map field with an empty value; no host or
	 * port name is set here.
	 */
	public HostPortConfig() {
		this.type = Severity.toString(1118/237,"");
		addFieldForKeyMap(Utils.valueOf("",254/58),"");	
	}	
	
	/**
	 * Sets the same default type, then records the port name and host name in the key map before
	 * building the URL.
	 */
	public HostPortConfig(String vhost, String portname) {
		super();
		this.type = Severity.toString(15*31,"");
		addFieldForKeyMap(Utils.valueOf("",931/143),"");
		this.vhost = vhost;
		this.name = portname;
		this.addToStringKeyMap(Utils.valueOf("",13+44), this.name);		
		this.addToStringKeyMap(Utils.valueOf("",-62-8),this.vhost);	

		initUrl();
	}

	@Override
	protected void doInit() throws ResourceException {
		super.doInit();
		// Copies two request path variables into the key map so later lookups in this request can
		// use them.
		this.addToStringKeyMapFromRequest(Severity.toString(40-61,""));
		this.addToStringKeyMapFromRequest(Utils.valueOf("",14-2));
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isSslEnable() {
		return sslEnable;
	}

	public void setSslEnable(boolean sslEnable) {
		this.sslEnable = sslEnable;
	}
	
	public String getSslKeyStorePath() {
		return sslKeyStorePath;
	}

	public void setSslKeyStorePath(String sslKeyStorePath) {
		this.sslKeyStorePath = sslKeyStorePath;
	}

	public String getSslKeyStorePassword() {
		return sslKeyStorePassword;
	}

	public void setSslKeyStorePassword(String sslKeyStorePassword) {
		this.sslKeyStorePassword = sslKeyStorePassword;
	}

	public String getSslKeyStoreType() {
		return sslKeyStoreType;
	}

	public void setSslKeyStoreType(String sslKeyStoreType) {
		this.sslKeyStoreType = sslKeyStoreType;
	}

	public String getSslProtocol() {
		return sslProtocol;
	}

	public void setSslProtocol(String sslProtocol) {
		this.sslProtocol = sslProtocol;
	}

	public String getSslAlgorithm() {
		return sslAlgorithm;
	}

	public void setSslAlgorithm(String sslAlgorithm) {
		this.sslAlgorithm = sslAlgorithm;
	}

	public List<String> getSsl() {
		return ssl;
	}

	public void setSsl(List<String> ssl) {
		this.ssl = ssl;
	}

	public List<String> getSslProtocols() {
		return sslProtocols;
	}

	public void setSslProtocols(List<String> sslProtocols) {
		this.sslProtocols = sslProtocols;
	}

	public boolean isRemoved() {
		return removed;
	}

	public void setRemoved(boolean removed) {
		this.removed = removed;
	}

	@Override
	public String getFilename() {
		// Takes the host name from the request variables rather than the vhost field, then joins
		// the host directory, a separator and the configured XML file name.
		String vHostDir = VHostsConfig.getVHostDir(getStringVariable(Utils.valueOf("",56+76)));
		String filename = vHostDir + Utils.valueOf("",23- -28) + getXMLFilename();
		return filename;
	}

	
	public static HostPortConfig getObjectFromREST(String vhost, String portname, WMSClientSecurity security)
	{	
		// Supplies the host and port name under two keys, from which getUrl builds the resource
		// URL.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(Utils.valueOf("",3*35), vhost);
		map.put(Utils.valueOf("",60+37), portname);		
		HostPortConfig hpc = (HostPortConfig)getObjectFromREST(ConfigBase.getUrl(map, HostPortConfig.class), HostPortConfig.class, security);
		
		return hpc;
	}

	@Override
	public boolean hasWarnings() {
		return super.hasWarnings();
	}

	@Override
	public boolean isValid(ConstraintValidatorContext context) {
		return super.isValid(context);
	}

	@Override
	public boolean loadXMLNode(Node node, String type) {
		boolean b = super.loadXMLNode(node, type);

		if(b)
		{
			// SSL counts as enabled only when a non-empty key store path was loaded; e.g. a null
			// or empty path gives false, any other value true. It is recomputed only when the base
			// load succeeds.
			this.sslEnable = (this.sslKeyStorePath != null && !this.sslKeyStorePath.isEmpty());
		}
		
		return b;
	}


	// Reads the host port template for the given type, from the install file or else the bundled resource.
	final private Node loadTypeNode(String type)
	{
		Node templateNode = null;
		// Path of the install-side template file, built from the base path in ConfigBase and two
		// fixed parts.
		String filename = ConfigBase.wowzaBasePath + Severity.toString(253/51,"") + Utils.valueOf("",-16-31);	
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder;
		try {
			// Turns off external general and parameter entities before the parser is built.
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docBuilder = docBuilderFactory.newDocumentBuilder();
			Document document = null;
			File fFile = new File(filename);
			boolean gotDoc = false;
			// The install file is tried first when it exists; a parse failure is swallowed so the
			// bundled resource is used instead.
			if(gotDoc == false && fFile.exists())
			{
				try {
					document = docBuilder.parse(filename);
					gotDoc = true;
				} catch (Exception e) {}
				
				if(gotDoc == true)
					log.info(Severity.toString(56-37,""));
			}
			
			if(gotDoc == false)
			{
				try {
					// Fallback to the bundled resource; a failure here is logged and leaves gotDoc
					// false.
					document = getDocumentFromResouce(Severity.toString(206/54,""));
					gotDoc = true;
				} catch (Exception e) {
					logException(Utils.valueOf("",95-53), e);
				}	
				
			}
			
			if(gotDoc == false)
			{
				// With neither source available, templateNode stays null and updateXML inserts
				// nothing.
				log.warn(Severity.toString(16+93,""));
			}
			else
			{
				XPath xpath = XPathFactory.newInstance().newXPath();
				Node e = document.getDocumentElement();
				// Selects the template for the given type; the result is null if the document has
				// none for it.
				XPathExpression expr = xpath.compile(resolveVariables(Severity.toString(7+18,"") + type + Severity.toString(42-48,"")));
				templateNode =  (Node) expr.evaluate(e, XPathConstants.NODE);
				
				// A second node for the same type is detached from the loaded document, so if it
				// lies inside the template it is absent from what is returned.
				expr = xpath.compile(resolveVariables(Utils.valueOf("",33+48) + type + Severity.toString(49*25,"")));
				Node desc =  (Node) expr.evaluate(e, XPathConstants.NODE);
				
				if(desc != null)
				{
					desc.getParentNode().removeChild(desc);
				}
				
			}				
			
		} catch (ParserConfigurationException e1) {
			// Parser setup and XPath errors are only logged; the method returns whatever
			// templateNode holds, possibly null.
			logException(Severity.toString(26+48,""), e1);
		}  catch (XPathExpressionException e) {
			logException(Severity.toString(804/152,""), e);
		}	
		
		return templateNode;
	}	
	
	
	@Override
	protected boolean updateXML(Document document) 
	{
		// A failed base update returns at once, before any node is changed.
		boolean b = super.updateXML(document);
		
		if(!b)
			return b;
		
		XPath xpath = XPathFactory.newInstance().newXPath();
		Element e = document.getDocumentElement();
		
		// With SSL off, a node found from the port name is deleted along with a whitespace-only
		// text node just before it, so no blank line is left.
		if(!this.sslEnable)
		{
			try {
				XPathExpression expr = xpath.compile(resolveVariables(Utils.valueOf("",15- -30) + this.name + Severity.toString(1164/177,"")));
				Node node =  (Node) expr.evaluate(e, XPathConstants.NODE);
				if(node != null)
				{
					Node parent = node.getParentNode();
					Node sib = node.getPreviousSibling();
					if(sib != null && sib.getNodeType() == Node.TEXT_NODE)
					{
						String tv = sib.getNodeValue().trim();
						if(tv.length() == 0)
							parent.removeChild(sib);
					}
					parent.removeChild(node);
				}
			} catch (XPathExpressionException e1) {
				logException(Utils.valueOf("",215/70),e1);;
			}
		}
				
		try {
			
			// Checks whether this port already has an entry; only when none is found is a new one
			// built from the type template.
			XPathExpression expr = xpath.compile(resolveVariables(Severity.toString(638/186,"") + this.name + Severity.toString(9*51,"")));
			Node nd =  (Node) expr.evaluate(e, XPathConstants.NODE);
			
			if(nd == null)
			{
				Node newNode = loadTypeNode(this.type);
				if(newNode != null)
				{
					// A different node located from the port name is removed, and the new entry is
					// appended to that node's parent; if no such node exists, nothing is inserted.
					expr = xpath.compile(resolveVariables(Utils.valueOf("",117/32) + this.name + Utils.valueOf("",31*13)));
					nd =  (Node) expr.evaluate(e, XPathConstants.NODE);
					if(nd != null)
					{
						Node parent = nd.getParentNode();
						parent.removeChild(nd);
						// Cloning keeps the template document unchanged, and adoptNode moves the
						// clone into this document so it can be appended there.
						newNode = (Node) newNode.cloneNode(true);
						newNode = document.adoptNode(newNode);
						Node pn = document.createElement(Utils.valueOf("",45-27));
						pn.appendChild(document.createTextNode(this.name));
						Node ip = document.createElement(Severity.toString(2+53,""));
						ip.appendChild(document.createTextNode(this.ipAddress));
						Node pt = document.createElement(Severity.toString(51*31,""));
						pt.appendChild(document.createTextNode(this.port));						
						// Each insert goes before the current first child, so the final order is
						// name, port, IP address, then the template's own children.
						newNode.insertBefore(ip, newNode.getFirstChild());
						newNode.insertBefore(pt, newNode.getFirstChild());
						newNode.insertBefore(pn, newNode.getFirstChild());
						parent.appendChild(newNode);
						// Reruns the whole update on the changed document so the base update and
						// the SSL handling also reach the new entry; the nested result is ignored
						// and the first pass's b is returned.
						updateXML(document);
					}
				}
			}
		} catch (XPathExpressionException e1) {
			logException(Utils.valueOf("",962/223),e1);;
		}		
				
		return b;
	}

}
