/*
 * Holds the advanced settings of one virtual host: each setting field is bound by @WMSXMLVariable
 * to an XPath in the host's XML file and grouped by @WMSXMLAdvSetting under a section name and a
 * setting name, while @WMSConfig exposes the class at a REST location for GET and PUT. The host
 * name gets in either through the String constructor, which puts it in the string-key map before
 * initUrl, or through doInit, which copies it from the request. getFilename reads that key back to
 * find the host's directory. The static getObjectFromREST methods build a URL and hand fetching to
 * VHostConfig, and loading, validation and warning checks are left to ConfigBaseAdv.
 */
package com.lanteza.wms.rest.vhosts;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.wms.rest.ConfigBaseAdv;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSXMLAdvSetting;
import com.lanteza.wms.rest.WMSXMLVariable;

import java.util.ArrayList;

import javax.validation.ConstraintValidatorContext;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.restlet.resource.ResourceException;

/**
 * JsonMethod.NONE turns off Jackson's automatic discovery, so the public getters and setters below
 * do not become JSON properties just because they exist.
 */
@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("VhostAdv")
@WMSConfig(xmlFilename = "VHost.xml", 
			restLocation = "/v1/{server}/vhosts/{vhost}/adv", 
			restVerbs = "GET,PUT")
public class VHostConfigAdv extends ConfigBaseAdv
{
	/**
	 * Carries the host name but is omitted by XStream and has no XPath binding, so it is never
	 * written to or read from the XML file.
	 */
	@XStreamOmitField protected String vhost;

	/**
	 * Only the settings that declare hasDefault=true carry a default in their annotation; here it
	 * is 250, and most fields below declare none.
	 */
	@XStreamOmitField @WMSXMLAdvSetting(sectionName="NetConnections", name="idleFrequency", hasDefault=true, defaultInt=250)
	@WMSXMLVariable(xpath="/Root/VHost/NetConnections/IdleFrequency/text()")
	protected int idleFrequency;

	@XStreamOmitField @WMSXMLAdvSetting(sectionName="NetConnections", name="receiveBufferSize")
	@WMSXMLVariable(xpath="/Root/VHost/NetConnections/SocketConfiguration/ReceiveBufferSize/text()")
	protected int receiveBufferSize;

	@XStreamOmitField @WMSXMLAdvSetting(sectionName="NetConnections", name="readBufferSize")
	@WMSXMLVariable(xpath="/Root/VHost/NetConnections/SocketConfiguration/ReadBufferSize/text()")
	protected int readBufferSize;

	@XStreamOmitField @WMSXMLAdvSetting(sectionName="NetConnections", name="sendBufferSize")
	@WMSXMLVariable(xpath="/Root/VHost/NetConnections/SocketConfiguration/SendBufferSize/text()")
	protected int sendBufferSize;

	@XStreamOmitField @WMSXMLAdvSetting(sectionName="NetConnections", name="keepAlive")
	@WMSXMLVariable(xpath="/Root/VHost/NetConnections/SocketConfiguration/KeepAlive/text()")
	protected boolean keepAlive;

	/**
	 * Declares 1234567890 as its default and, like the other SocketConfiguration entries after
	 * keepAlive, sets canRemove=true on its XPath binding.
	 */
	@XStreamOmitField @WMSXMLAdvSetting(sectionName="NetConnections", name="trafficClass", hasDefault=true, defaultInt=1234567890)
	@WMSXMLVariable(xpath="/Root/VHost/NetConnections/SocketConfiguration/TrafficClass/text()", canRemove=true)
	protected int trafficClass;

	@XStreamOmitField @WMSXMLAdvSetting(sectionName="NetConnections", name="oobInline")
	@WMSXMLVariable(xpath="/Root/VHost/NetConnections/SocketConfiguration/OobInline/text()", canRemove=true)
	protected boolean oobInline;

	@XStreamOmitField @WMSXMLAdvSetting(sectionName="NetConnections", name="soLingerTime")
	@WMSXMLVariable(xpath="/Root/VHost/NetConnections/SocketConfiguration/SoLingerTime/text()", canRemove=true)
	protected int soLingerTime;

	@XStreamOmitField @WMSXMLAdvSetting(sectionName="NetConnections", name="tcpNoDelay")
	@WMSXMLVariable(xpath="/Root/VHost/NetConnections/SocketConfiguration/TcpNoDelay/text()", canRemove=true)
	protected boolean tcpNoDelay;

	@XStreamOmitField @WMSXMLAdvSetting(sectionName="NetConnections", name="acceptorBackLog")
	@WMSXMLVariable(xpath="/Root/VHost/NetConnections/SocketConfiguration/AcceptorBackLog/text()", canRemove=true)
	protected int acceptorBackLog;

	/**
	 * The one setting in the HTTPTunnel section.
	 */
	@XStreamOmitField @WMSXMLAdvSetting(sectionName="HTTPTunnel", name="keepAliveTimeout")
	@WMSXMLVariable(xpath="/Root/VHost/HTTPTunnel/KeepAliveTimeout/text()")
	protected int keepAliveTimeout;

	@XStreamOmitField @WMSXMLAdvSetting(sectionName="Application", name="applicationTimeout")
	@WMSXMLVariable(xpath="/Root/VHost/Application/ApplicationTimeout/text()")
	protected int applicationTimeout;

	@XStreamOmitField @WMSXMLAdvSetting(sectionName="Application", name="pingTimeout")
	@WMSXMLVariable(xpath="/Root/VHost/Application/PingTimeout/text()")
	protected int pingTimeout;

	@XStreamOmitField @WMSXMLAdvSetting(sectionName="Application", name="validationFrequency")
	@WMSXMLVariable(xpath="/Root/VHost/Application/ValidationFrequency/text()")
	protected int validationFrequency;

	@XStreamOmitField @WMSXMLAdvSetting(sectionName="Application", name="maximumPendingWriteBytes")
	@WMSXMLVariable(xpath="/Root/VHost/Application/MaximumPendingWriteBytes/text()")
	protected int maximumPendingWriteBytes;

	@XStreamOmitField @WMSXMLAdvSetting(sectionName="Application", name="maximumSetBufferTime")
	@WMSXMLVariable(xpath="/Root/VHost/Application/MaximumSetBufferTime/text()")
	protected int maximumSetBufferTime;

	/**
	 * The only Application setting with a declared default, 30000.
	 */
	@XStreamOmitField @WMSXMLAdvSetting(sectionName="Application", name="unidentifiedSessionTimeout", hasDefault=true, defaultInt=30000)
	@WMSXMLVariable(xpath="/Root/VHost/Application/UnidentifiedSessionTimeout/text()")
	protected int unidentifiedSessionTimeout;

	/**
	 * The _in fields bind elements under DatagramConfiguration/Incoming, and the _out fields bind
	 * the same element names under Outgoing; the suffix keeps the setting names in the two
	 * sections apart.
	 */
	@XStreamOmitField @WMSXMLAdvSetting(sectionName="RTPDatagramIncoming", name="reuseAddress_in")
	@WMSXMLVariable(xpath="/Root/VHost/RTP/DatagramConfiguration/Incoming/ReuseAddress/text()")
	protected boolean reuseAddress_in;

	@XStreamOmitField @WMSXMLAdvSetting(sectionName="RTPDatagramIncoming", name="receiveBufferSize_in")
	@WMSXMLVariable(xpath="/Root/VHost/RTP/DatagramConfiguration/Incoming/ReceiveBufferSize/text()")
	protected int receiveBufferSize_in;

	@XStreamOmitField @WMSXMLAdvSetting(sectionName="RTPDatagramIncoming", name="sendBufferSize_in")
	@WMSXMLVariable(xpath="/Root/VHost/RTP/DatagramConfiguration/Incoming/SendBufferSize/text()")
	protected int sendBufferSize_in;

	@XStreamOmitField @WMSXMLAdvSetting(sectionName="RTPDatagramIncoming", name="multicastTimeout_in")
	@WMSXMLVariable(xpath="/Root/VHost/RTP/DatagramConfiguration/Incoming/MulticastTimeout/text()")
	protected int multicastTimeout_in;

	@XStreamOmitField @WMSXMLAdvSetting(sectionName="RTPDatagramIncoming", name="datagramMaximumPacketSize_in")
	@WMSXMLVariable(xpath="/Root/VHost/RTP/DatagramConfiguration/Incoming/DatagramMaximumPacketSize/text()")
	protected int datagramMaximumPacketSize_in;

	/**
	 * In the incoming group only the multicast bind, multicast interface and traffic class entries
	 * set canRemove=true; the first five do not.
	 */
	@XStreamOmitField @WMSXMLAdvSetting(sectionName="RTPDatagramIncoming", name="multicastBindToAddress_in")
	@WMSXMLVariable(xpath="/Root/VHost/RTP/DatagramConfiguration/Incoming/MulticastBindToAddress/text()", canRemove=true)
	protected boolean multicastBindToAddress_in;

	@XStreamOmitField @WMSXMLAdvSetting(sectionName="RTPDatagramIncoming", name="multicastInterfaceAddress_in")
	@WMSXMLVariable(xpath="/Root/VHost/RTP/DatagramConfiguration/Incoming/MulticastInterfaceAddress/text()", canRemove=true)
	protected int multicastInterfaceAddress_in;

	@XStreamOmitField @WMSXMLAdvSetting(sectionName="RTPDatagramIncoming", name="trafficClass_in")
	@WMSXMLVariable(xpath="/Root/VHost/RTP/DatagramConfiguration/Incoming/TrafficClass/text()", canRemove=true)
	protected int trafficClass_in;


	/**
	 * Mirrors the incoming group field for field, with the same canRemove pattern.
	 */
	@XStreamOmitField @WMSXMLAdvSetting(sectionName="RTPDatagramOutgoing", name="reuseAddress_out")
	@WMSXMLVariable(xpath="/Root/VHost/RTP/DatagramConfiguration/Outgoing/ReuseAddress/text()")
	protected boolean reuseAddress_out;

	@XStreamOmitField @WMSXMLAdvSetting(sectionName="RTPDatagramOutgoing", name="receiveBufferSize_out")
	@WMSXMLVariable(xpath="/Root/VHost/RTP/DatagramConfiguration/Outgoing/ReceiveBufferSize/text()")
	protected int receiveBufferSize_out;

	@XStreamOmitField @WMSXMLAdvSetting(sectionName="RTPDatagramOutgoing", name="sendBufferSize_out")
	@WMSXMLVariable(xpath="/Root/VHost/RTP/DatagramConfiguration/Outgoing/SendBufferSize/text()")
	protected int sendBufferSize_out;

	@XStreamOmitField @WMSXMLAdvSetting(sectionName="RTPDatagramOutgoing", name="multicastTimeout_out")
	@WMSXMLVariable(xpath="/Root/VHost/RTP/DatagramConfiguration/Outgoing/MulticastTimeout/text()")
	protected int multicastTimeout_out;

	@XStreamOmitField @WMSXMLAdvSetting(sectionName="RTPDatagramOutgoing", name="datagramMaximumPacketSize_out")
	@WMSXMLVariable(xpath="/Root/VHost/RTP/DatagramConfiguration/Outgoing/DatagramMaximumPacketSize/text()")
	protected int datagramMaximumPacketSize_out;

	@XStreamOmitField @WMSXMLAdvSetting(sectionName="RTPDatagramOutgoing", name="multicastBindToAddress_out")
	@WMSXMLVariable(xpath="/Root/VHost/RTP/DatagramConfiguration/Outgoing/MulticastBindToAddress/text()", canRemove=true)
	protected boolean multicastBindToAddress_out;

	@XStreamOmitField @WMSXMLAdvSetting(sectionName="RTPDatagramOutgoing", name="multicastInterfaceAddress_out")
	@WMSXMLVariable(xpath="/Root/VHost/RTP/DatagramConfiguration/Outgoing/MulticastInterfaceAddress/text()", canRemove=true)
	protected int multicastInterfaceAddress_out;

	@XStreamOmitField @WMSXMLAdvSetting(sectionName="RTPDatagramOutgoing", name="trafficClass_out")
	@WMSXMLVariable(xpath="/Root/VHost/RTP/DatagramConfiguration/Outgoing/TrafficClass/text()", canRemove=true)
	protected int trafficClass_out;

	/**
	 * Leaves vhost null and skips initUrl; when the object is built this way, the host key can
	 * still be filled later by doInit from the request.
	 */
	public VHostConfigAdv()
	{
	}
	
	/**
	 * Stores the host in the field and in the string-key map before calling initUrl, so the map
	 * already holds the entry when the URL is set up.
	 */
	public VHostConfigAdv(String vhost)
	{
		this.vhost = vhost;
		// The key is produced at runtime by Severity.toString from the given literal and number.
		this.addToStringKeyMap(Severity.toString(285 / 65, "rmit|"), vhost);
		this.initUrl();
	}
	
	@Override
	protected void subConstructor(boolean calledFromFactory)
	{
		// The superclass runs first, and the new list assigned afterwards replaces whatever
		// pathsForUndocumentedProperties held before.
		super.subConstructor(calledFromFactory);
		this.pathsForUndocumentedProperties = new ArrayList<String>();
		// The list ends up with exactly one path, the string returned by Utils.valueOf for this
		// literal and offset.
		this.pathsForUndocumentedProperties.add(Utils.valueOf(")Ugf~$ZEa|d",69-31));
	}	

	/**
	 * All the accessors from here down return or store their field directly, with no range check
	 * and no default applied, so a setter accepts any int or boolean.
	 */
	public int getApplicationTimeout() {
		return applicationTimeout;
	}

	public void setApplicationTimeout(int applicationTimeout) {
		this.applicationTimeout = applicationTimeout;
	}

	public int getPingTimeout() {
		return pingTimeout;
	}

	public void setPingTimeout(int pingTimeout) {
		this.pingTimeout = pingTimeout;
	}

	public int getValidationFrequency() {
		return validationFrequency;
	}

	public void setValidationFrequency(int validationFrequency) {
		this.validationFrequency = validationFrequency;
	}

	public int getMaximumPendingWriteBytes() {
		return maximumPendingWriteBytes;
	}

	public void setMaximumPendingWriteBytes(int maximumPendingWriteBytes) {
		this.maximumPendingWriteBytes = maximumPendingWriteBytes;
	}

	public int getMaximumSetBufferTime() {
		return maximumSetBufferTime;
	}

	public void setMaximumSetBufferTime(int maximumSetBufferTime) {
		this.maximumSetBufferTime = maximumSetBufferTime;
	}

	public int getIdleFrequency() {
		return idleFrequency;
	}

	public void setIdleFrequency(int idleFrequency) {
		this.idleFrequency = idleFrequency;
	}

	public int getReceiveBufferSize() {
		return receiveBufferSize;
	}

	public void setReceiveBufferSize(int receiveBufferSize) {
		this.receiveBufferSize = receiveBufferSize;
	}

	public int getReadBufferSize() {
		return readBufferSize;
	}

	public void setReadBufferSize(int readBufferSize) {
		this.readBufferSize = readBufferSize;
	}

	public int getSendBufferSize() {
		return sendBufferSize;
	}

	public void setSendBufferSize(int sendBufferSize) {
		this.sendBufferSize = sendBufferSize;
	}

	public boolean isKeepAlive() {
		return keepAlive;
	}

	public void setKeepAlive(boolean keepAlive) {
		this.keepAlive = keepAlive;
	}

	public int getTrafficClass() {
		return trafficClass;
	}

	public void setTrafficClass(int trafficClass) {
		this.trafficClass = trafficClass;
	}

	public boolean isOobInline() {
		return oobInline;
	}

	public void setOobInline(boolean oobInline) {
		this.oobInline = oobInline;
	}

	public int getSoLingerTime() {
		return soLingerTime;
	}

	public void setSoLingerTime(int soLingerTime) {
		this.soLingerTime = soLingerTime;
	}

	public boolean isTcpNoDelay() {
		return tcpNoDelay;
	}

	public void setTcpNoDelay(boolean tcpNoDelay) {
		this.tcpNoDelay = tcpNoDelay;
	}

	public int getAcceptorBackLog() {
		return acceptorBackLog;
	}

	public void setAcceptorBackLog(int acceptorBackLog) {
		this.acceptorBackLog = acceptorBackLog;
	}

	public int getKeepAliveTimeout() {
		return keepAliveTimeout;
	}

	public void setKeepAliveTimeout(int keepAliveTimeout) {
		this.keepAliveTimeout = keepAliveTimeout;
	}

	public boolean isReuseAddress_in() {
		return reuseAddress_in;
	}

	public void setReuseAddress_in(boolean reuseAddress_in) {
		this.reuseAddress_in = reuseAddress_in;
	}

	public int getReceiveBufferSize_in() {
		return receiveBufferSize_in;
	}

	public void setReceiveBufferSize_in(int receiveBufferSize_in) {
		this.receiveBufferSize_in = receiveBufferSize_in;
	}

	public int getSendBufferSize_in() {
		return sendBufferSize_in;
	}

	public void setSendBufferSize_in(int sendBufferSize_in) {
		this.sendBufferSize_in = sendBufferSize_in;
	}

	public boolean isMulticastBindToAddress_in() {
		return multicastBindToAddress_in;
	}

	public void setMulticastBindToAddress_in(boolean multicastBindToAddress_in) {
		this.multicastBindToAddress_in = multicastBindToAddress_in;
	}

	public int getMulticastInterfaceAddress_in() {
		return multicastInterfaceAddress_in;
	}

	public void setMulticastInterfaceAddress_in(int multicastInterfaceAddress_in) {
		this.multicastInterfaceAddress_in = multicastInterfaceAddress_in;
	}

	public int getTrafficClass_in() {
		return trafficClass_in;
	}

	public void setTrafficClass_in(int trafficClass_in) {
		this.trafficClass_in = trafficClass_in;
	}

	public int isMulticastTimeout_in() {
		return multicastTimeout_in;
	}

	public void setMulticastTimeout_in(int multicastTimeout_in) {
		this.multicastTimeout_in = multicastTimeout_in;
	}

	public int getDatagramMaximumPacketSize_in() {
		return datagramMaximumPacketSize_in;
	}

	public void setDatagramMaximumPacketSize_in(int datagramMaximumPacketSize_in) {
		this.datagramMaximumPacketSize_in = datagramMaximumPacketSize_in;
	}

	public boolean isReuseAddress_out() {
		return reuseAddress_out;
	}

	public void setReuseAddress_out(boolean reuseAddress_out) {
		this.reuseAddress_out = reuseAddress_out;
	}

	public int getReceiveBufferSize_out() {
		return receiveBufferSize_out;
	}

	public void setReceiveBufferSize_out(int receiveBufferSize_out) {
		this.receiveBufferSize_out = receiveBufferSize_out;
	}

	public int getSendBufferSize_out() {
		return sendBufferSize_out;
	}

	public void setSendBufferSize_out(int sendBufferSize_out) {
		this.sendBufferSize_out = sendBufferSize_out;
	}

	public boolean isMulticastBindToAddress_out() {
		return multicastBindToAddress_out;
	}

	public void setMulticastBindToAddress_out(boolean multicastBindToAddress_out) {
		this.multicastBindToAddress_out = multicastBindToAddress_out;
	}

	public int getMulticastInterfaceAddress_out() {
		return multicastInterfaceAddress_out;
	}

	public void setMulticastInterfaceAddress_out(int multicastInterfaceAddress_out) {
		this.multicastInterfaceAddress_out = multicastInterfaceAddress_out;
	}

	public int getTrafficClass_out() {
		return trafficClass_out;
	}

	public void setTrafficClass_out(int trafficClass_out) {
		this.trafficClass_out = trafficClass_out;
	}

	public int isMulticastTimeout_out() {
		return multicastTimeout_out;
	}

	public void setMulticastTimeout_out(int multicastTimeout_out) {
		this.multicastTimeout_out = multicastTimeout_out;
	}

	public int getDatagramMaximumPacketSize_out() {
		return datagramMaximumPacketSize_out;
	}

	public void setDatagramMaximumPacketSize_out(int datagramMaximumPacketSize_out) {
		this.datagramMaximumPacketSize_out = datagramMaximumPacketSize_out;
	}

	@Override
	protected void doInit() throws ResourceException 
	{
		// The base initialisation runs before the host key is copied from the request into the
		// string-key map.
		super.doInit();
		this.addToStringKeyMapFromRequest(Severity.toString(1669 / 245, "pogz~"));
	}
	
	@Override
	public String getFilename()
	{
			// The host is read from the string-key map and not from the vhost field, so this works
			// for an instance made with the no-arg constructor once doInit has run.
			String vhost = this.getStringVariable(Severity.toString(54 + 100, "lssnj"));
			String configDir = VHostsConfig.getVHostDir(vhost);
			// The path is the host directory from VHostsConfig.getVHostDir, then the separator
			// string returned by Utils.valueOf, then getXMLFilename; a different host key gives a
			// different directory.
			return configDir + Utils.valueOf("pcnle+", 33 * 31) + this.getXMLFilename();
	}	
	
	/**
	 * These three overrides only delegate to ConfigBaseAdv and add no behaviour of their own.
	 */
	@Override
	public boolean hasWarnings() { return super.hasWarnings(); }

	@Override
	public boolean isValid(ConstraintValidatorContext context) { return super.isValid(context); }
	
	@Override
	public boolean loadObject() { return super.loadObject(); }	
	
	public static VHostConfigAdv getObjectFromREST(String vhost, WMSClientSecurity clientSecurity)
	{
		// The URL comes from getUrl with a key string from Utils.valueOf, the host and this class;
		// the result is cast because VHostConfig.getObjectFromREST is shared with other config
		// types.
		String url = getUrl(Utils.valueOf("hw/26", 124-62), vhost, VHostConfigAdv.class);
		return (VHostConfigAdv) VHostConfig.getObjectFromREST(url, VHostConfigAdv.class, clientSecurity);
	}
	
	public static VHostConfigAdv getObjectFromREST(String vhost, String filter, WMSClientSecurity clientSecurity)
	{
		// Builds the base URL the same way as the two-argument overload, apart from the key string
		// passed to getUrl.
		String url = getUrl(Utils.valueOf("pogz~", 1188 / 173), vhost, VHostConfigAdv.class);		
		// A null or empty filter leaves the URL unchanged; otherwise it is appended after "?"
		// exactly as given, so a filter of "a=b" turns url into url + "?a=b".
		if (filter != null && !filter.isEmpty())
			url += "?" + filter;
		return (VHostConfigAdv) VHostConfig.getObjectFromREST(url, VHostConfigAdv.class, clientSecurity);
	}
	
}
