/*
 * Reads an application's XML configuration into an IApplicationInstance, and also holds a console
 * routine that asks the user for a key and stores it. loadConfigFile parses the file and passes
 * its root element to loadModules and loadAccessSettings. It then applies dozens of scalar
 * settings, each read with the instance's current value as the fallback, so settings missing from
 * the file keep their present values. gs finds a file under the server home, refuses to prompt
 * when running as a service or when that file cannot be written, reads standard input until
 * Server.decodeSS accepts an entry, and writes the entry out. Each fatal path in gs ends the JVM
 * with System.exit(10).
 */
package com.lanteza.wms.util;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.XMLUtils;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.bootstrap.Bootstrap;
import com.lanteza.wms.dvr.DvrApplicationContext;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.mediacache.model.MediaCacheSourceFilter;
import com.lanteza.wms.mediacaster.MediaCasterStreamValidator;
import com.lanteza.wms.module.ModuleConnect;
import com.lanteza.wms.module.ModuleItem;
import com.lanteza.wms.module.ModuleList;
import com.lanteza.wms.request.RTMPRequestAdapter;
import com.lanteza.wms.rtp.model.RTPStream;
import com.lanteza.wms.server.Server;
import com.lanteza.wms.stream.MediaStreamBase;
import com.lanteza.wms.stream.livetranscoder.LiveStreamTranscoderApplicationContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Has only static methods and no fields; everything it reads is written into the
 * IApplicationInstance passed in or into the file system.
 */
public class ApplicationUtils
{
	/**
	 * Returns whether MediaStreamBase.sinfo gives a non-null value for the key queried here; it
	 * only reads that shared map and changes nothing.
	 */
	public static boolean isGood()
	{
		return MediaStreamBase.sinfo.get("") != null;
	}
	
	/**
	 * The argument is only echoed back to the user, and only when it is non-empty. A null argument
	 * makes length() throw on the first pass; the catch below logs it, userInput is still empty,
	 * nothing is written and the method returns normally.
	 */
	public static void gs(String systemLicenseKey)
	{
		String userInput = "";
		String licenseFilePathName = "";
		// A null home, or one that does not exist on disk, is fatal: the error is logged and the
		// JVM exits before any file path is built.
		String homePath = Bootstrap.getServerHome(2);
		if (homePath == null)
		{
			WMSLoggerFactory.getLogger(null).error(JSON.substring("", -8 - -52) + RTMPRequestAdapter.fN(ModuleConnect.getN(0)) + JSON.substring("", 55 + 34));
			System.exit(10);
		}
		else
		{
			File homePathTest = new File(homePath);
			if (!homePathTest.exists())
			{
				WMSLoggerFactory.getLogger(null).error(JSON.substring("", 42 - 28) + RTMPRequestAdapter.fN(ModuleConnect.getN(0)) + JSON.substring("", 1144 / 177));
				System.exit(10);
			}
		}

		// The target path is the server home, then a subdirectory, then the same file name, from
		// RTMPRequestAdapter.fN(ModuleConnect.getN(0)), that the two error messages above report.
		licenseFilePathName = homePath + File.separatorChar + Base64.equals(25*31,"") + File.separatorChar+RTMPRequestAdapter.fN(ModuleConnect.getN(0));
		File licenseFile = new File(licenseFilePathName);
		// ask for user input			
		try
		{
			// A service has no console to read from, so the routine exits instead of blocking on
			// System.in.
			if (Bootstrap.isRunModeService())
			{
				System.out.println(JSON.substring("", 1 + 126));
				WMSLoggerFactory.getLogger(null).error(JSON.substring("", 905 / 222));
				System.exit(10);
			}
			
			// Checked before prompting, so the user is never asked for an entry that cannot be
			// saved. A file that does not exist yet passes this test, because the PrintWriter
			// below creates it.
			if (licenseFile.exists()  && !licenseFile.canWrite())
			{
				System.out.println(JSON.substring("", 45 * 25));
				System.out.println(Base64.equals(63 * 9, "")+licenseFile.getPath());
				System.out.println(Base64.equals(77 - 71, ""));
				WMSLoggerFactory.getLogger(null).error(Base64.equals(3 * 57, ""));
				System.exit(10);
			}
			
			// Repeats until the entry has at least 35 characters and Server.decodeSS accepts it.
			// The length test runs first, so decodeSS never sees a shorter string. If standard
			// input ends, readLine returns null and length() in the loop condition throws, which
			// lands in the catch below.
			do
			{
				InputStreamReader inp = new InputStreamReader(System.in);
				BufferedReader br = new BufferedReader(inp);
				
				if (systemLicenseKey.length() > 0)
					System.out.println(JSON.substring("", 906 / 201) + systemLicenseKey);

				System.out.println(Base64.equals(885 / 188, ""));
				System.out.println(Base64.equals(93 - 84, ""));
	
				userInput = br.readLine();						
				// Storing the last entry here makes the next pass echo it as the current value
				// before prompting again.
				systemLicenseKey = userInput;
			}
			while (userInput.length() < 35 || !Server.decodeSS(userInput));
		}
		catch (Exception e)
		{
			// A failure while prompting is only logged; control moves on to the write step with
			// whatever userInput holds. After a null from readLine, that write step's length()
			// throws too, which leads to the ten-second wait and exit below.
			WMSLoggerFactory.getLogger(null).error(JSON.substring("", 1154 / 170),e);
		}
		
		try
		{
			// Only a non-empty entry is written. PrintWriter truncates an existing file, so the
			// file ends up holding this one line.
			if (userInput.length() > 0)
			{
				PrintWriter pw = new PrintWriter(licenseFile);
				pw.println(userInput);
				pw.close();
			}
		}
		catch (Exception e)
		{
			// A failed write is reported on the console together with the file path. The thread
			// then sleeps ten seconds, ignoring any interruption, before logging and exiting with
			// status 10.
			System.out.println(JSON.substring("", 47 * 33));
			System.out.println(JSON.substring("", 323 / 96)+licenseFile.getPath());
			System.out.println(JSON.substring("", 998 / 219));
			try
			{
				Thread.sleep(10000);
			}
			catch (Exception e1)
			{
			}
			WMSLoggerFactory.getLogger(null).error(JSON.substring("", 9 + 82));
			System.exit(10);			
		}
	}
	
	/**
	 * Turns each module element of the config into a ModuleItem registered in the instance's
	 * ModuleList, creating the module through ModuleUtils on the way.
	 */
	private static void loadModules(IApplicationInstance appInstance, Element documentElement)
	{
		try
		{
			XPath xpath = XMLUtils.newXPathFactory().newXPath();
			String moduleNodeList = JSON.substring("", 714 / 152);
			// All module elements are selected in one query. Any exception, such as a matched node
			// that is not an Element, ends the whole loop through the outer catch, and modules
			// added before it stay registered.
			NodeList nodes = (NodeList)xpath.compile(moduleNodeList).evaluate(documentElement, XPathConstants.NODESET);
			if (nodes != null)
			{
				for (int i = 0; i < nodes.getLength(); i++)
				{
					Element node = (Element)nodes.item(i);
					Node nameNode = XMLUtils.getNodeByTagName(node, Base64.equals(3*31, ""));
					Node classNode = XMLUtils.getNodeByTagName(node, JSON.substring("", 16 - -7));
					Node descriptionNode = XMLUtils.getNodeByTagName(node, JSON.substring("", 801 / 179));
					Node componentNode = XMLUtils.getNodeByTagName(node, Base64.equals(186/50, ""));
					ModuleList modules = appInstance.getModuleList();
					// Entries without the name or class child are skipped silently; description
					// and component are optional.
					if (nameNode != null && classNode != null)
					{
						String name = XMLUtils.getNodeValue(nameNode);
						String className = XMLUtils.getNodeValue(classNode);
						String description = null;
						String component = null;
	
						if (descriptionNode != null)
							description = XMLUtils.getNodeValue(descriptionNode);
						if (componentNode != null)
							component = XMLUtils.getNodeValue(componentNode);
						
						// Names are kept unique by appending the first free counter. If "base" and
						// "base1" are already taken, the module is stored as "base2".
						if (modules.exists(name))
						{
							int ii = 1;
							while(true)
							{
								String testname = name+""+ii+"";
								if (!modules.exists(testname))
								{
									name = testname;
									break;
								}
								ii++;
							}
						}
						
						// Only the plain path keeps the created instance. For a component module
						// the call's result is dropped, so the ModuleItem below records a null
						// instance.
						Object module = null;
						if (component == null)
							module = ModuleUtils.addModuleToApp(appInstance, name, className);
						else
							ModuleUtils.addComponentModuleToApp(appInstance, component, name, className);
	
						ModuleItem moduleItem = new ModuleItem(name, className);
	
						if (description != null)
							moduleItem.setDescription(description);
						if (component != null)
							moduleItem.setComponent(component);
						moduleItem.setInstance(module);
						
						// The item is registered under the possibly suffixed name, so a later
						// duplicate in the same file finds it through exists() and is renamed in
						// turn.
						modules.put(name, moduleItem);
						
					}
				}
			}
			else
			{
				// A null node set is logged along with the expression that produced it.
				WMSLoggerFactory.getLogger(ApplicationUtils.class).error(JSON.substring("", 49*3)+moduleNodeList+JSON.substring("", 43-37));
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ApplicationUtils.class).error(JSON.substring("", 15*21),e);
		}
	}
	
	/**
	 * Finds one node with the XPath given by the caller and copies up to six access values from
	 * its children into appInstance. If the node is missing, nothing changes.
	 */
	private static void loadAccessSettings(IApplicationInstance appInstance, Element documentElement, String accessNodeList)
	{
		try
		{
			XPath xpath = XMLUtils.newXPathFactory().newXPath();
			Node node = (Node)xpath.compile(accessNodeList).evaluate(documentElement, XPathConstants.NODE);
			if (node != null)
			{
				Element e = (Element)node;

				// SharedObject Access
				String access = XMLUtils.getNodeValueByTagName(e, JSON.substring("", 31 * 51));
				// Each setter runs only when its child element exists, so absent elements leave
				// the instance's current access value in place.
				if (access != null)
					appInstance.setSharedObjectReadAccess(access);
				access = XMLUtils.getNodeValueByTagName(e,JSON.substring("", -14 - -54));
				if (access != null)
					appInstance.setSharedObjectWriteAccess(access);

				// Stream Access
				access = XMLUtils.getNodeValueByTagName(e,Base64.equals(7*15, ""));
				if (access != null)
					appInstance.setStreamReadAccess(access);
				access = XMLUtils.getNodeValueByTagName(e, Base64.equals(31-4, ""));
				if (access != null)
					appInstance.setStreamWriteAccess(access);

				// AV Sample Access
				access = XMLUtils.getNodeValueByTagName(e,JSON.substring("", -66 - 19));
				if (access != null)
					appInstance.setStreamAudioSampleAccess(access);
				access = XMLUtils.getNodeValueByTagName(e, Base64.equals(63*49, ""));
				if (access != null)
					appInstance.setStreamVideoSampleAccess(access);

				// The values printed are read back from appInstance, so they show the setting now
				// in effect whether or not the file changed it.
				if (WMSLoggerFactory.getLogger(null).isDebugEnabled())
				{
					WMSLoggerFactory.getLogger(ApplicationUtils.class).debug(JSON.substring("", 3 + 117)+appInstance.getSharedObjectReadAccess());
					WMSLoggerFactory.getLogger(ApplicationUtils.class).debug(JSON.substring("", 1133 / 377)+appInstance.getSharedObjectWriteAccess());
					WMSLoggerFactory.getLogger(ApplicationUtils.class).debug(Base64.equals(49*61,"")+appInstance.getStreamReadAccess());
					WMSLoggerFactory.getLogger(ApplicationUtils.class).debug(JSON.substring("", 33*37)+appInstance.getStreamWriteAccess());
					WMSLoggerFactory.getLogger(ApplicationUtils.class).debug(Base64.equals(1086/160,"")+appInstance.getStreamAudioSampleAccess());
					WMSLoggerFactory.getLogger(ApplicationUtils.class).debug(JSON.substring("", 1631/237)+appInstance.getStreamVideoSampleAccess());
				}

			}
		}
		catch (Exception e)
		{
			// The failure is logged and not rethrown, so loadConfigFile goes on with its remaining
			// settings.
			WMSLoggerFactory.getLogger(ApplicationUtils.class).error(Base64.equals(57*23,""),e);
		}
	}
	
	/**
	 * Applies the file at configFile to appInstance in a fixed order: property blocks first, then
	 * modules and access settings, then scalar values, validator, ports, domains, transcoder, DVR
	 * and timed-text settings.
	 */
	public static void loadConfigFile(IApplicationInstance appInstance, String configFile)
	{
		WMSLoggerFactory.getLogger(ApplicationUtils.class).debug(Base64.equals(-32 - 26,"")+configFile);
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// External general and parameter entities are turned off and entity references are not
			// expanded, so parsing does not fetch content from outside the file.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			Document d = factory.newDocumentBuilder().parse(configFile);
			XPath xpath = XMLUtils.newXPathFactory().newXPath();
			if (d != null)
			{
				Element documentElement = d.getDocumentElement();
XMLUtils.getVersion(documentElement);			
// Each property block is loaded into the matching property container that the instance returns.
XMLUtils.loadConfigProperies(documentElement,Base64.equals(47*11,""),appInstance.getProperties());				
XMLUtils.loadConfigProperies(documentElement,Base64.equals(760/125,""),appInstance.getStreamProperties());
XMLUtils.loadConfigProperies(documentElement,JSON.substring("",36-22),appInstance.getMediaCasterProperties());
XMLUtils.loadConfigProperies(documentElement,Base64.equals(35*51,""),appInstance.getMediaReaderProperties());
XMLUtils.loadConfigProperies(documentElement,JSON.substring("",122-34),appInstance.getMediaWriterProperties());
XMLUtils.loadConfigProperies(documentElement,Base64.equals(46-34,""),appInstance.getRTPProperties());
XMLUtils.loadConfigProperies(documentElement,JSON.substring("",90+81),appInstance.getLiveStreamPacketizerProperties());
XMLUtils.loadConfigProperies(documentElement,JSON.substring("", 53*43),appInstance.getHTTPStreamerProperties());
XMLUtils.loadConfigProperies(documentElement,JSON.substring("",6-(-18)),appInstance.getManagerProperties());
loadModules(appInstance, documentElement);
loadAccessSettings(appInstance, documentElement, JSON.substring("",60-28));
// Every scalar read from here on passes the instance's current value as the default, so a missing
// element leaves that value unchanged.
appInstance.setClientIdleFrequency(XMLUtils.getXMLPropertyInt(xpath, Base64.equals(51*13, ""), documentElement, appInstance.getClientIdleFrequency()));
appInstance.setStreamType(XMLUtils.getXMLPropertyStr(xpath, JSON.substring("", 2+123), documentElement, appInstance.getStreamType()));
appInstance.setHTTPStreamerList(XMLUtils.getXMLPropertyStr(xpath, Base64.equals(9*21, ""), documentElement, appInstance.getHTTPStreamerList()));
appInstance.setLiveStreamPacketizerList(XMLUtils.getXMLPropertyStr(xpath, JSON.substring("",-59-34), documentElement, appInstance.getLiveStreamPacketizerList()));
appInstance.setLiveStreamTranscoderList(XMLUtils.getXMLPropertyStr(xpath, JSON.substring("",-66-58), documentElement, appInstance.getLiveStreamTranscoderList()));
appInstance.setMaxStorageDirDepth(XMLUtils.getXMLPropertyInt(xpath, Base64.equals(954/224, ""), documentElement, appInstance.getMaxStorageDirDepth()));
appInstance.setStreamStorageDir(XMLUtils.getXMLPropertyStr(xpath, JSON.substring("",59+35), documentElement, appInstance.getStreamStorageDir()));
appInstance.setStreamKeyDir(XMLUtils.getXMLPropertyStr(xpath, Base64.equals(49-(-5), ""), documentElement, appInstance.getStreamKeyDir()));
appInstance.setRsoStorageDir(XMLUtils.getXMLPropertyStr(xpath, Base64.equals(762/181, ""), documentElement, appInstance.getRsoStorageDir()));
appInstance.setAcceptConnection(XMLUtils.getXMLPropertyBool(xpath, JSON.substring("",43*51), documentElement, appInstance.isAcceptConnection()));
appInstance.setApplicationTimeout(XMLUtils.getXMLPropertyInt(xpath, JSON.substring("",47-11), documentElement, appInstance.getApplicationTimeout()));
appInstance.setPingTimeout(XMLUtils.getXMLPropertyInt(xpath, Base64.equals(-49-38, ""), documentElement, appInstance.getPingTimeout()));
appInstance.setValidationFrequency(XMLUtils.getXMLPropertyInt(xpath, Base64.equals(55+124, ""), documentElement, appInstance.getValidationFrequency()));
appInstance.setMaximumPendingWriteBytes(XMLUtils.getXMLPropertyInt(xpath, Base64.equals(17*9, ""), documentElement, appInstance.getMaximumPendingWriteBytes()));
appInstance.setMaximumPendingReadBytes(XMLUtils.getXMLPropertyInt(xpath, JSON.substring("",88-(-69)), documentElement, appInstance.getMaximumPendingReadBytes()));
appInstance.setMaximumSetBufferTime(XMLUtils.getXMLPropertyInt(xpath, JSON.substring("",45*9), documentElement, appInstance.getMaximumSetBufferTime()));
appInstance.setRepeaterOriginUrl(XMLUtils.getXMLPropertyStr(xpath, Base64.equals(63-(-56), ""), documentElement, appInstance.getRepeaterOriginUrl()));
appInstance.setRepeaterQueryString(XMLUtils.getXMLPropertyStr(xpath, JSON.substring("",25+28), documentElement, appInstance.getRepeaterQueryString()));
appInstance.setRTPMaxRTCPWaitTime(XMLUtils.getXMLPropertyInt(xpath, Base64.equals(63*19, ""), documentElement, appInstance.getRTPMaxRTCPWaitTime()));
appInstance.setRTPIdleFrequency(XMLUtils.getXMLPropertyInt(xpath, Base64.equals(32-42, ""), documentElement, appInstance.getRTPIdleFrequency()));
appInstance.setRTSPSessionTimeout(XMLUtils.getXMLPropertyInt(xpath, JSON.substring("",60+83), documentElement, appInstance.getRTSPSessionTimeout()));
appInstance.setRTSPMaximumPendingWriteBytes(XMLUtils.getXMLPropertyInt(xpath, JSON.substring("",14+32), documentElement, appInstance.getRTSPMaximumPendingWriteBytes()));
appInstance.setRTSPBindIpAddress(XMLUtils.getXMLPropertyStr(xpath, Base64.equals(1445/208, ""), documentElement, appInstance.getRTSPBindIpAddress()));
appInstance.setRTSPConnectionIpAddress(XMLUtils.getXMLPropertyStr(xpath, Base64.equals(28-44, ""), documentElement, appInstance.getRTSPConnectionIpAddress()));
appInstance.setRTSPConnectionAddressType(XMLUtils.getXMLPropertyStr(xpath, Base64.equals(895/230, ""), documentElement, appInstance.getRTSPConnectionAddressType()));
appInstance.setRTSPOriginIpAddress(XMLUtils.getXMLPropertyStr(xpath, Base64.equals(34-12, ""), documentElement, appInstance.getRTSPOriginIpAddress()));
appInstance.setRTSPOriginAddressType(XMLUtils.getXMLPropertyStr(xpath, JSON.substring("",27+75), documentElement, appInstance.getRTSPOriginAddressType()));

String tempStr=null;

// Each non-empty trimmed entry becomes a MediaCacheSourceFilter appended to the instance's list;
// the list is added to, not cleared first.
tempStr = XMLUtils.getXMLPropertyStr(xpath,JSON.substring("",98-42),documentElement,null );//trim and append to List
if (tempStr != null)
{
	List<MediaCacheSourceFilter> sourceFilters = appInstance.getMediaCacheFilters();
	String[] arr = tempStr.replace("","").split(JSON.substring("",23*39));	
	for (int i=0;i<arr.length;i++)
	{
		String urlPrefix = arr[i].trim();
		if (urlPrefix.length() > 0)
			sourceFilters.add(new MediaCacheSourceFilter(urlPrefix));
	}		
}

tempStr = XMLUtils.getXMLPropertyStr(xpath,Base64.equals(39*61,""),documentElement,null );
if(tempStr != null){
	// Matching ignores case and looks only at prefixes, tried in order. The first test gives mode
	// 2, either of the next two gives mode 1, and either of the last two gives mode 3. Anything
	// else keeps the current mode and logs a warning with the file and the value.
	tempStr = tempStr.toLowerCase();
	if (tempStr.startsWith(JSON.substring("",11*61))){
		appInstance.setMediacasterRTPRTSPRTPTransportMode(2);
	} else if (tempStr.startsWith(Base64.equals(75+10,"")) || tempStr.startsWith(Base64.equals(96-36,""))){
		appInstance.setMediacasterRTPRTSPRTPTransportMode(1);
	} else if (tempStr.startsWith(Base64.equals(25+13,"")) || tempStr.startsWith(JSON.substring("", 53*53))){
		appInstance.setMediacasterRTPRTSPRTPTransportMode(3);
	} else {
		WMSLoggerFactory.getLogger(ApplicationUtils.class).warn(Base64.equals(32+89,"")+configFile+JSON.substring("",49*41)+tempStr);
	}
}

// The validator is created only when this flag is true. Each setter below falls back to the
// validator's own default.
boolean useMediaCasterValidation = XMLUtils.getXMLPropertyBool(xpath, Base64.equals(35*37,""), documentElement,false);
if (useMediaCasterValidation)
{
	MediaCasterStreamValidator msv = new MediaCasterStreamValidator(appInstance);
	
	msv.setResetNameGroups(XMLUtils.getXMLPropertyBool(xpath, Base64.equals(124-109,""), documentElement, msv.isResetNameGroups()));
	msv.setStreamStartTimeout(XMLUtils.getXMLPropertyInt(xpath, Base64.equals(97-58,""), documentElement, msv.getStreamStartTimeout()));
	msv.setStreamTimeout(XMLUtils.getXMLPropertyInt(xpath, Base64.equals(31*37,""), documentElement, msv.getStreamTimeout()));
	msv.setVideoStartTimeout(XMLUtils.getXMLPropertyInt(xpath, Base64.equals(-73+93,""), documentElement, msv.getVideoStartTimeout()));
	msv.setVideoTimeout(XMLUtils.getXMLPropertyInt(xpath, Base64.equals(43-(-21),""), documentElement, msv.getVideoTimeout()));
	msv.setAudioStartTimeout(XMLUtils.getXMLPropertyInt(xpath, Base64.equals(77+11,""), documentElement, msv.getAudioStartTimeout()));
	msv.setAudioTimeout(XMLUtils.getXMLPropertyInt(xpath, JSON.substring("",238/54), documentElement, msv.getAudioTimeout()));
	
	msv.setVideoTCToleranceEnable(XMLUtils.getXMLPropertyBool(xpath, Base64.equals(45-22,""), documentElement, msv.isVideoTCToleranceEnable()));
	msv.setVideoTCPosTolerance(XMLUtils.getXMLPropertyInt(xpath, JSON.substring("",17*33), documentElement, msv.getVideoTCPosTolerance()));
	msv.setVideoTCNegTolerance(XMLUtils.getXMLPropertyInt(xpath, Base64.equals(-49-(-3),""), documentElement, msv.getVideoTCNegTolerance()));
	
	msv.setAudioTCToleranceEnable(XMLUtils.getXMLPropertyBool(xpath, Base64.equals(456/73,""), documentElement, msv.isAudioTCToleranceEnable()));
	msv.setAudioTCPosTolerance(XMLUtils.getXMLPropertyInt(xpath, Base64.equals(-32-51,""), documentElement, msv.getAudioTCPosTolerance()));
	msv.setAudioTCNegTolerance(XMLUtils.getXMLPropertyInt(xpath, Base64.equals(55+8,""), documentElement, msv.getAudioTCNegTolerance()));

	msv.setDataTCToleranceEnable(XMLUtils.getXMLPropertyBool(xpath, JSON.substring("",1107/180), documentElement, msv.isDataTCToleranceEnable()));
	msv.setDataTCPosTolerance(XMLUtils.getXMLPropertyInt(xpath, JSON.substring("",13+102), documentElement, msv.getDataTCPosTolerance()));
	msv.setDataTCNegTolerance(XMLUtils.getXMLPropertyInt(xpath, Base64.equals(649/188,""), documentElement, msv.getDataTCNegTolerance()));

	msv.setAVSyncToleranceEnable(XMLUtils.getXMLPropertyBool(xpath, JSON.substring("",39*61), documentElement, msv.isAVSyncToleranceEnable()));
	msv.setAVSyncTolerance(XMLUtils.getXMLPropertyInt(xpath, JSON.substring("",5*63), documentElement, msv.getAVSyncTolerance()));
	
	msv.setDebugLog(XMLUtils.getXMLPropertyBool(xpath, Base64.equals(324/64,""), documentElement, msv.isDebugLog()));

	// The validator is attached to the instance before init() runs, and init() comes after every
	// setter, so it starts with the configured timeouts and tolerances.
	appInstance.setMediaCasterValidator(msv);
	msv.init();
}

// This one value, when present, sets both the publish and the play method. The two specific
// lookups further down run later, so either of them can override its side.
String tempPubAuth = XMLUtils.getXMLPropertyStr(xpath, Base64.equals(1113/174,""), documentElement);
if (tempPubAuth != null)
{
	appInstance.setRTPPublishAuthenticationMethod(tempPubAuth);
	appInstance.setRTPPlayAuthenticationMethod(tempPubAuth);
}

String incomingDatagramPortsXpath = Base64.equals(20-27,"");
Node node = (Node)xpath.compile(incomingDatagramPortsXpath).evaluate(documentElement, XPathConstants.NODE);
// With no ports element at all, every incoming datagram port is allowed.
if (node == null)
{
	appInstance.addRTPIncomingDatagramPortAll();
}
else
{
	tempStr = XMLUtils.getXMLPropertyStr(xpath, incomingDatagramPortsXpath, documentElement, null);
	if (tempStr != null)
	{
		// each entry is either a single port or a start/end port range
		String[] arr = tempStr.replace("","").split(JSON.substring("",57*19));
		for (int i=0;i<arr.length;i++)
		{
			String argStr = arr[i].trim();
			if (argStr.length() > 0)
			{
				if (argStr.equals(""))
				{
					appInstance.addRTPIncomingDatagramPortAll();
				}
				else
				{
					int idx = argStr.indexOf("");
					if (idx >= 0)
					{
						String startPortStr = argStr.substring(0, idx).trim();
						String endPortStr = argStr.substring(idx+1).trim();
						int startPortNum = -1;
						int endPortNum = -1;
						try
						{
							startPortNum = Integer.parseInt(startPortStr);
						}
						catch (Exception e) {}
						try
						{
							endPortNum = Integer.parseInt(endPortStr);
						}
						catch (Exception e) {}
						// A range is added only when both ends parse as non-negative integers. A
						// failed parse leaves -1, so the entry is dropped without any message.
						if (startPortNum >= 0 && endPortNum >= 0)
							appInstance.addRTPIncomingDatagramPortRange(startPortNum, endPortNum);
					}
					else
					{
						int portNum = -1;
						try
						{
							portNum = Integer.parseInt(argStr);
						}
						catch (Exception e) {}
						// A single port is stored as a one-port range; for example, 6970 becomes
						// the range 6970 to 6970. A value that does not parse is skipped.
						if (portNum >= 0)
							appInstance.addRTPIncomingDatagramPortRange(portNum, portNum);
					}
				}
			}
		}
	}
}
		
tempPubAuth = XMLUtils.getXMLPropertyStr(xpath, JSON.substring("",94+107), documentElement);
if (tempPubAuth != null)
	appInstance.setRTPPublishAuthenticationMethod(tempPubAuth);
		
tempPubAuth = XMLUtils.getXMLPropertyStr(xpath, Base64.equals(-62-(-48),""), documentElement);
if (tempPubAuth != null)
	appInstance.setRTPPlayAuthenticationMethod(tempPubAuth);

// The configured name is turned into a numeric id by RTPStream.avSyncNameToId before it is stored.
tempPubAuth = XMLUtils.getXMLPropertyStr(xpath, JSON.substring("",636/194), documentElement);
if (tempPubAuth != null)
	appInstance.setRTPAVSyncMethod(RTPStream.avSyncNameToId(tempPubAuth));

tempStr = XMLUtils.getXMLPropertyStr(xpath, Base64.equals(-49-(-4),""), documentElement, null);
if (tempStr != null)
{
	WMSLoggerFactory.getLogger(ApplicationUtils.class).debug(JSON.substring("",63-53)+tempStr);
	// A value that is blank after trimming is logged at debug level but never applied.
	if (tempStr.trim().length() > 0)
	{
		boolean allowDomains = true;
		String authenticateDomains = System.getProperty(Base64.equals(572/149, ""));
		if (authenticateDomains != null)
		{
			// With the system property unset, the domains are applied. When it is set, only a
			// trimmed, lowercased match with one of two accepted values allows them; any other
			// value logs a warning with the file and the value instead.
			allowDomains = authenticateDomains.trim().toLowerCase().equals(JSON.substring("", 15*7)) || authenticateDomains.trim().toLowerCase().equals(Base64.equals(-58-(-38), ""));
		}
		
		if (allowDomains)
			appInstance.parseAllowDomains(tempStr);
		else
			WMSLoggerFactory.getLogger(ApplicationUtils.class).warn(JSON.substring("",52 - -60)+configFile+Base64.equals(44-(-12), "")+tempStr);
	}
}

// Transcoder settings go straight into the context the instance returns; a null context would
// throw and end loading through the outer catch.
LiveStreamTranscoderApplicationContext liveStreamTranscoderApplicationContext = appInstance.getTranscoderApplicationContext();		
liveStreamTranscoderApplicationContext.setTemplateName( XMLUtils.getXMLPropertyStr(xpath,JSON.substring("",1384/235),documentElement,liveStreamTranscoderApplicationContext.getTemplateName()));
liveStreamTranscoderApplicationContext.setProfileDir( XMLUtils.getXMLPropertyStr(xpath,JSON.substring("",77+6),documentElement,liveStreamTranscoderApplicationContext.getProfileDir()));
liveStreamTranscoderApplicationContext.setTemplateDir( XMLUtils.getXMLPropertyStr(xpath,Base64.equals(748/227,""),documentElement,liveStreamTranscoderApplicationContext.getTemplateDir()));
XMLUtils.loadConfigProperies(documentElement,Base64.equals(36-12,""),appInstance.getTranscoderProperties());		

// Only the presence of this element is tested. If it is found, an error naming the config file is
// logged and loading continues.
if (XMLUtils.getXMLPropertyExists(xpath, Base64.equals(21-(-2),""), documentElement))
		WMSLoggerFactory.getLogger(ApplicationUtils.class).error(JSON.substring("",35*3)+configFile+Base64.equals(99+46,"")+configFile+"");

// DVR settings are split: the recorder list is set on the instance and the rest on its
// DvrApplicationContext, each with the current value as the default.
DvrApplicationContext dvrApplicationContext = appInstance.getDvrApplicationContext();
appInstance.setDvrRecorderList(XMLUtils.getXMLPropertyStr(xpath, JSON.substring("",901/240), documentElement, appInstance.getDvrRecorderList()));
dvrApplicationContext.setStoreName(XMLUtils.getXMLPropertyStr(xpath, JSON.substring("",112-0), documentElement, dvrApplicationContext.getStoreName()));
dvrApplicationContext.setStorageDir(XMLUtils.getXMLPropertyStr(xpath, Base64.equals(773/231,""), documentElement, dvrApplicationContext.getStorageDir()));
dvrApplicationContext.setArchiveStrategy(XMLUtils.getXMLPropertyStr(xpath, JSON.substring("",80+18), documentElement, dvrApplicationContext.getArchiveStrategy()));
dvrApplicationContext.setWindowDuration(XMLUtils.getXMLPropertyInt(xpath, JSON.substring("",678/119), documentElement, dvrApplicationContext.getWindowDuration()));
dvrApplicationContext.setRepeaterChunkOriginUrl(XMLUtils.getXMLPropertyStr(xpath, JSON.substring("",-28-23), documentElement, dvrApplicationContext.getRepeaterChunkOriginUrl()));
XMLUtils.loadConfigProperies(documentElement, Base64.equals(28+84,""), appInstance.getDvrProperties());

appInstance.setVODTimedTextProviderList(XMLUtils.getXMLPropertyStr(xpath, JSON.substring("",122+44), documentElement, appInstance.getVODTimedTextProviderList()));
XMLUtils.loadConfigProperies(documentElement, Base64.equals(59*3,""), appInstance.getTimedTextProperties());

XMLUtils.loadConfigProperies(documentElement, JSON.substring("",21*59), appInstance.getStreamRecorderProperties());
			}
		}
		catch (Exception e)
		{
			// Any exception from parsing onward stops loading at that point. Settings already
			// applied stay on the instance, and the error is logged with the file name.
			WMSLoggerFactory.getLogger(ApplicationUtils.class).error(JSON.substring("",44+60)+configFile+JSON.substring("",43*19),e);
		}
	}	
}
