/*
 * Maps one SMIL file in a virtual host's directory to a REST and XML config object holding a title
 * and a list of stream entries. Loading walks the file's stream nodes and turns each one into a
 * SMILFileStreamConfig indexed by its position. Saving empties or creates the streams container
 * node and rebuilds it from that list, so the list decides what is written and in what order. Two
 * actions work on the file itself: copying it to a new name in the same base directory, and
 * connecting it as a stream on an application instance through HTTPStreamManager.
 */
package com.lanteza.wms.rest.vhost.smil;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.wms.application.IApplication;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.http.streammanager.HTTPStreamManager;
import com.lanteza.wms.http.streammanager.NextLoadMessages;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSResponse;
import com.lanteza.wms.rest.WMSXMLVariable;
import com.lanteza.wms.rest.vhosts.VHostsConfig;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.VHostSingleton;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import org.w3c.dom.NodeList;

@WMSConfig(restLocation = "/v1/{server}/vhosts/{vhost}/smilfiles/{smilfile}", restVerbs = "GET,DELETE,PUT,POST", xmlFilename = "{smilfile}.smil")
@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("SMILFiles")
public class SMILFileConfig extends ConfigBase {

	@XStreamOmitField // not stored in XML doc
	protected String vhostName;
	
	@XStreamOmitField // not stored in XML doc
	protected String smilFile;
	
	/**
	 * Only filled by setPathMap(); no other method here reads it.
	 */
	@XStreamOmitField // not stored in XML doc
	protected Map pathMap;
	
	@JsonProperty("title")
	@XStreamAlias("Title")
	@WMSXMLVariable(xpath = "/smil/@title")
	public String title;
	
	/**
	 * Replaced with a new list on every loadXMLDocument and written back in list order by
	 * updateXML; when null, updateXML leaves the container node empty.
	 */
	@JsonProperty("smilStreams")
	@XStreamAlias("SMILStreams")
	protected List<SMILFileStreamConfig> streams;
	
	public SMILFileConfig()	{
	}
	
	/**
	 * Stores both names and adds them to the string key map, and only then calls initUrl, so both
	 * entries exist when the URL is set up.
	 */
	public SMILFileConfig(String vhostName, String smilFile) {
		this.vhostName = vhostName;
		this.smilFile = smilFile;
		addToStringKeyMap(Utils.valueOf("", 39 * 45), vhostName);
		addToStringKeyMap(Severity.toString(33 * 19, ""),smilFile);
		initUrl();
	}
	
	public String getVhostName() {
		return vhostName;
	}
	public void setVhostName(String vhostName) {
		this.vhostName = vhostName;
	}

	public String getSmilFile() {
		return smilFile;
	}
	public void setSmilFile(String smilFile) {
		this.smilFile = smilFile;
	}

	public Map getPathMap() {
		return pathMap;
	}
	public void setPathMap(Map pathMap) {
		this.pathMap = pathMap;
	}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}

	public List<SMILFileStreamConfig> getStreams() {
		return streams;
	}
	public void setStreams(List<SMILFileStreamConfig> streams) {
		this.streams = streams;
	}

	/**
	 * Returns this class's own declared fields as a new array; inherited fields are not included,
	 * as Class.getDeclaredFields excludes them.
	 */
	protected Field[] getDeclaredFields() {

		List<Field> fields0 = Arrays.asList(getClass().getDeclaredFields());
		List<Field> fields1 = new ArrayList<Field>();
		for(Field field : fields0) {
			fields1.add(field);
		}
		
		return fields0.toArray(new Field[0]);
	}
	
	@Override
	protected void doInit() throws ResourceException {
		// The base init runs first; the two request values are copied into the string key map
		// after it.
		super.doInit();
		addToStringKeyMapFromRequest(Severity.toString(57 + 60, ""));
		addToStringKeyMapFromRequest(Utils.valueOf("", 556 / 122));
	}
	
	/**
	 * Rebuilds pathMap from scratch with three entries: the looked-up host name, that host's
	 * directory from VHostsConfig, and one more looked-up variable.
	 */
	public void setPathMap() {
		String vhostName = getStringVariable(Severity.toString(63 * 45, ""));
		pathMap = new HashMap();
		pathMap.put(Severity.toString(118 - 30, ""), vhostName);
		pathMap.put(Severity.toString(4 - 46, ""), VHostsConfig.getVHostDir(vhostName));
		pathMap.put(Severity.toString(1124 / 224, ""), getStringVariable(Utils.valueOf("", 1067 / 183)));
	}
	
	@Override
	public boolean isValid(ConstraintValidatorContext context) {
		return super.isValid(context);
	}
	
	@Override
	public boolean hasWarnings() {
		return false;
	}

	/**
	 * The host directory from VHostsConfig plus a fixed suffix; getFilename, copyAction and its
	 * path checks all build on this value.
	 */
	protected String getBaseDir() {
		String vhostName = getStringVariable(Utils.valueOf("", 201 / 33));
		String vhostBaseDir = VHostsConfig.getVHostDir(vhostName);
		return vhostBaseDir + Utils.valueOf("", 733 / 160);
	}

	@Override
	public String getFilename() {
		return getBaseDir() + getXMLFilename();
	}
	
	@Override
	protected boolean loadXMLDocument(Document doc, String xpathStr) {
		
		boolean loadXMLDocument = false;
		
		// Names are re-read from the key map here so every stream entry built below gets the
		// current values.
		vhostName = getStringVariable(Severity.toString(663 / 198, ""));
		smilFile = getStringVariable(Utils.valueOf("", 1095 / 244));
		// A fresh list is made before parsing, so a repeated load does not add entries to the
		// result of an earlier one.
		streams = new ArrayList<SMILFileStreamConfig>();
		
		loadXMLDocument = super.loadXMLDocument(doc, xpathStr);
		
		XPath xpath = XPathFactory.newInstance().newXPath();
		
		// set smil tag root
		Element elemRoot = doc.getDocumentElement();
		
		// get streams
		try {
			

			// Selects the stream nodes under the root element; each node's element name becomes
			// the type of its stream entry.
			XPathExpression xpathExpr = xpath.compile(Utils.valueOf("", 302 / 62));
			NodeList streamNodes = (NodeList) xpathExpr.evaluate(elemRoot, XPathConstants.NODESET);
			if (streamNodes != null) {
				for(int i=0; i<streamNodes.getLength(); i++) {
					
					// init values
					String firstValue = null;
					String secondValue = "";
					
					// get node
					Node streamNode = streamNodes.item(i);
					
					// read first child value
					Node firstNode = (Node) xpath.compile(Severity.toString(4 + 42, "")).evaluate(streamNode, XPathConstants.NODE);
					if (firstNode != null) {
						firstValue = firstNode.getFirstChild().getNodeValue();
					}

					// read second child value, with a fallback expression
					Node secondNode = (Node) xpath.compile(Severity.toString(32 - 45, "")).evaluate(streamNode, XPathConstants.NODE);
					if (secondNode != null) {
						secondValue = secondNode.getFirstChild().getNodeValue();
					} else {
						Node secondFallbackNode = (Node) xpath.compile(Utils.valueOf("", 1130 / 185)).evaluate(streamNode, XPathConstants.NODE);
						if (secondFallbackNode != null) {
							secondValue = secondFallbackNode.getFirstChild().getNodeValue();
						}
					}

					SMILFileStreamConfig streamEntry = new SMILFileStreamConfig(vhostName, smilFile, streamNode.getNodeName());
					// The entry reads its own fields from the node, using the same xpathStr passed
					// to this method.
					streamEntry.loadXMLNode(streamNode, xpathStr);
					streamEntry.setRestURI(null);
					// The index is the node's position in document order, so the first stream node
					// gets 0.
					streamEntry.setIdx(i);
					streams.add(streamEntry);
				}
			}
		} catch (XPathExpressionException e) {
			// On an expression error only a warning is logged; entries added before the failure
			// stay in streams and the base result is still returned.
			log.warn(Severity.toString(46 - -41, "") + xpathStr, e);
		}
		
		
		
		
		return loadXMLDocument;
	}

	@Override
	protected boolean updateXML(Document doc) {
		
		boolean updateXML = false;

		// Base fields are written first; the streams container is rebuilt after them.
		updateXML = super.updateXML(doc);
		
		// init variables
		XPath xpath = null;
		XPathExpression xpathExpr = null;
		Node streamsNode = null;
		
		// set smil tag root
		Element elemRoot = doc.getDocumentElement();

		try {
			xpath = XPathFactory.newInstance().newXPath();
			xpathExpr = xpath.compile(Utils.valueOf("", -32 - -31));
			streamsNode = (Node) xpathExpr.evaluate(elemRoot, XPathConstants.NODE);
			if (streamsNode != null) {
				
				// remove all child nodes
				Node childNode = streamsNode.getFirstChild();
				// Always removes the current first child until none is left, which avoids walking
				// siblings of a node that has just been detached.
				while (childNode != null) {
					streamsNode.removeChild(childNode);
					childNode = streamsNode.getFirstChild();
				}
				
			} else {
				// When no container exists yet, a new one is created under the root so the loop
				// below has a parent to append to.
				streamsNode = createNewNode(doc, elemRoot, Severity.toString(-13 - -29, ""));
			}
		} catch (XPathExpressionException e) {
			log.warn(Utils.valueOf("", 24 + 34), e);
		}
		
		
		
		try {

			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
	
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

			List<SMILFileStreamConfig> streamList = (List<SMILFileStreamConfig>)getStreams();
			if (streamList != null) {
				for(SMILFileStreamConfig streamConfig : streamList) {
					
					// build new node in a separate document
					Document newDoc = docBuilder.newDocument();
			 
					// create root
					Element rootElemTmp = newDoc.createElement(streamConfig.getType());
					newDoc.appendChild(rootElemTmp);
					
					// update XML nodes
					streamConfig.updateXML(newDoc);
					
					// import node to the doc
					Node importNode = doc.importNode(newDoc.getFirstChild(),  true);
					streamsNode.appendChild(importNode);
				}
			}
		} catch (ParserConfigurationException pce) {
			// A builder setup failure is logged, and the container may stay empty while the base
			// result is still returned.
			log.warn(Utils.valueOf("", 31 - 60), pce);
		}
		
		
		return updateXML;
	}
	
	/**
	 * Puts both names into a variable map, resolves the class's REST URL from it, and fetches the
	 * object with the given client security.
	 */
	public static SMILFileConfig getObjectFromREST(String vhostName, String smilFile, WMSClientSecurity clientSecurity) {
		Map variableMap = new HashMap();
		variableMap.put(Utils.valueOf("", 490 / 74), vhostName);
		variableMap.put(Severity.toString(5 * 13, ""), smilFile);
		return (SMILFileConfig)getObjectFromREST(getUrl(variableMap,SMILFileConfig.class), SMILFileConfig.class, clientSecurity);
	}
	




	/**
	 * Copies this SMIL file to a new name in the same base directory and reports the outcome in a
	 * WMSResponse. The name is URL-decoded first. Checks then run in order: both paths must lie
	 * inside the base directory, the target must not exist, and the source must exist. Only when
	 * all three pass does the copy run and success become true. IO and security exceptions put
	 * their own message in the response. Success is logged as info; every other outcome is logged
	 * as error.
	 */
	public WMSResponse copyAction(String name) {
		WMSResponse response = new WMSResponse();
		try {
			name = URLDecoder.decode(name, Utils.valueOf("", 3 + 116));
			String baseDir = getBaseDir();
			String oldPathname = baseDir + smilFile + Severity.toString(-18 - 6, "");
			String newPathname = baseDir + name + Severity.toString(33 * 15, "");
			File oldFile = new File(oldPathname);
			File newFile = new File(newPathname);
			File baseDirFile = new File(baseDir);
			
			// A name such as ../x resolves above baseDir, so it is rejected before any existence
			// check is made.
			if (!isInsideDir(baseDirFile, newFile) || !isInsideDir(baseDirFile, oldFile)) {
				response.message = "Invalid SMIL file name: " + name;
			} else if (newFile.exists()) {
				response.message = Utils.valueOf("", 36 - -6) + name + Severity.toString(-13 - 9, "");
			} else if (!oldFile.exists()) {
				response.message = Severity.toString(60 - 40, "")+smilFile+Utils.valueOf("", 15 + 105);
			} else {
				copyDirectory(oldFile, newFile);
				
				response.success = true;
				response.message = Utils.valueOf("", 64 + 3) + name + Utils.valueOf("", 511 / 112);
			}
		} catch (IOException e) {
			response.message = e.getMessage();
			log.warn(Utils.valueOf("", 55 + 42), e);
		} catch (SecurityException e) {
			response.message = e.getMessage();
			log.warn(Utils.valueOf("", -49 - 46), e);
		}
		
		if (response.isSuccess()) {
			log.info(Utils.valueOf("", 51 * 41) + response.message);
		} else {
			log.error(Severity.toString(-9 - 31, "")+response.message);
		}
		
		return response;
	}

	/**
	 * Compares canonical paths, so .. segments and symbolic links are resolved first. The
	 * separator is appended so that a sibling directory sharing a prefix fails: with base /data/a,
	 * the path /data/ab/f starts with /data/a but not with /data/a/. A path equal to the base
	 * itself also fails, because it lacks the trailing separator.
	 */
	private static boolean isInsideDir(File baseDir, File file) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return filePath.startsWith(basePath);
	}

	/**
	 * Parses the raw query, then resolves the host, the application and the instance in that
	 * order, stopping at the first one not found with a message naming it. When all three exist,
	 * it asks HTTPStreamManager to connect a stream name built around smilFile to the destination.
	 * An error message from that call fails the response; otherwise its info message is returned
	 * with success. The response starts as failed, so each earlier exit only sets the message.
	 * Every failure is logged as an error.
	 */
	public WMSResponse connectAction(String rawQuery) {
		
		WMSResponse response = new WMSResponse();
		response.message = Utils.valueOf("", 22 + 72);
		response.success = false;
		
		try {
			
			setQueryParam(rawQuery);
			

			Map queryMap = getQueryParamMap();

			String applicationName = (String)queryMap.get(Utils.valueOf("", 13 * 13));
			try {
				applicationName = URLDecoder.decode(applicationName, Utils.valueOf("", 62 + 57));
			} catch (UnsupportedEncodingException e) {
				ConfigBase.logWarn(Utils.valueOf("", -7 - -31) + applicationName, e);
			}

			String instanceName = (String)queryMap.get(Utils.valueOf("", 53 - -36));
			try {
				instanceName = URLDecoder.decode(instanceName, Severity.toString(15 * 55, ""));
			} catch (UnsupportedEncodingException e) {
				ConfigBase.logWarn(Severity.toString(46 - -50, "") + instanceName, e);
			}
			
			String destinationName = (String)queryMap.get(Utils.valueOf("", 15 + 118));
			
			// Loads a class by name first; if the class is absent, the ClassNotFoundException
			// branch sets a fixed message and the lookups are skipped.
			Class.forName(Severity.toString(95 - 36, ""));
			IVHost vh = VHostSingleton.getInstance(vhostName);
			if (vh == null) {
				
				response.message = Severity.toString(39 * 7, "")+vhostName;
				
			} else {
				
				IApplication application = vh.getApplication(applicationName);
				if (application == null) {
					response.message = Severity.toString(364 / 61, "")+applicationName;
				} else {
					
					IApplicationInstance appInstance = application.getAppInstance(instanceName);
					if (appInstance == null) {
						response.message = Severity.toString(16 + 8, "")+instanceName;
					} else {
						
						NextLoadMessages nextLoadMessages = HTTPStreamManager.connectStream(vh, applicationName, instanceName, Severity.toString(649 / 135, "")+smilFile+Severity.toString(540 / 126, ""), destinationName);
						if (nextLoadMessages.getErrorMsg() != null) {
							response.message = nextLoadMessages.getErrorMsg();
						} else {
							response.message = nextLoadMessages.getInfoMsg();
							response.success = true;
							
							logInfo(Severity.toString(114 - 74, "")+smilFile+Utils.valueOf("", 1215 / 176));
						}
						
					}
					
				}
				
			}
			
		} catch (ClassNotFoundException e) {
			response.message = Utils.valueOf("", 385 / 80);
			logException(Utils.valueOf("", 30 - -9), e);
		} catch (Exception e) {
			response.message = e.getMessage();
			logException(Utils.valueOf("", 887 / 154), e);
		}
		
		if (!response.isSuccess()) {
			logError(Severity.toString(12 - -17, "") + response.message);
		}
		
		return response;
	}

}
