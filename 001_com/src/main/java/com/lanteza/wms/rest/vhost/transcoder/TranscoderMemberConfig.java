/*
 * Models one member of a named stream group inside a transcoder template file; it is read-only,
 * with GET as its only verb and an empty REST location. Each value field maps to an XPath that
 * selects the group by `groupName` and the member by `memberName`. The names come from the
 * constructor or, through `doInit`, from the request into the string key map. `loadObject` copies
 * them from that map into the fields before the base load reads the XML. `compareTo` orders
 * members by encode name.
 */
package com.lanteza.wms.rest.vhost.transcoder;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSXMLVariable;
import com.lanteza.wms.rest.vhosts.VHostsConfig;

import javax.validation.ConstraintValidatorContext;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.restlet.resource.ResourceException;

//Hides values from JSON
@JsonAutoDetect(JsonMethod.NONE)
//Element Name
@XStreamAlias("Member")
@WMSConfig(restLocation="", restVerbs="GET", xmlFilename="{templateName}.xml")
public class TranscoderMemberConfig extends ConfigBase implements Comparable<TranscoderMemberConfig> {

	@XStreamOmitField
	public String vhostName;
	
	@XStreamOmitField
	public String templateName;
	
	@XStreamOmitField
	public String groupName;

    /**
     * `memberName` is both a stored value and part of its own selector: the XPath finds the Member
     * whose `MemberName` equals the current value.
     */
    @JsonProperty("memberName")
	@XStreamAlias("MemberName")
	@WMSXMLVariable(xpath="/Root/Transcode/StreamNameGroups/StreamNameGroup[Name='{groupName}']/Members/Member[MemberName='{memberName}']/MemberName/text()")
	public String memberName;
	
    @JsonProperty("encodeName")
	@XStreamAlias("EncodeName")
	@WMSXMLVariable(xpath="/Root/Transcode/StreamNameGroups/StreamNameGroup[Name='{groupName}']/Members/Member[MemberName='{memberName}']/EncodeName/text()")
	public String encodeName;
	
    /**
     * Read from the member's `MediaListRendition` child.
     */
    @JsonProperty("wowzaVideoOnly")
	@XStreamAlias("WowzaVideoOnly")
	@WMSXMLVariable(xpath="/Root/Transcode/StreamNameGroups/StreamNameGroup[Name='{groupName}']/Members/Member[MemberName='{memberName}']/MediaListRendition/WowzaVideoOnly/text()")
	public boolean wowzaVideoOnly;
	
    @JsonProperty("wowzaAudioOnly")
	@XStreamAlias("WowzaAudioOnly")
	@WMSXMLVariable(xpath="/Root/Transcode/StreamNameGroups/StreamNameGroup[Name='{groupName}']/Members/Member[MemberName='{memberName}']/MediaListRendition/WowzaAudioOnly/text()")
	public boolean wowzaAudioOnly;
	

	/**
	 * Registers two computed keys, each mapped to itself.
	 */
	public TranscoderMemberConfig()
	{
		super();
		String key1 = Utils.valueOf("0*6/+\u0012<3:", 126 - 7);
		addFieldForKeyMap(key1, key1);
		String key2 = Utils.valueOf("fi`ljb_s~q", -48 - 37);
		addFieldForKeyMap(key2, key2);
	}

	/**
	 * Registers four field keys first, one of them mapped to `vhostName`, and then assigns the
	 * fields. The four names go into the string key map, and `initUrl` runs last, after all four
	 * are present.
	 */
	public TranscoderMemberConfig(String vhostName, String templateName, String groupName, String memberName)
	{
		addFieldForKeyMap(Utils.valueOf("rmit|", 167 / 37), "vhostName");
		String key1 = Utils.valueOf("=/&<!/;5\u001f3>1", 57 * 17);
		addFieldForKeyMap(key1, key1);
		String key2 = Severity.toString(-48 - -6, "1%7,*\u0015=0;");
		addFieldForKeyMap(key2, key2);
		String key3 = Utils.valueOf("i`kem{Djah", -62 - 30);
		addFieldForKeyMap(key3, key3);
		
		this.vhostName = vhostName;
		this.templateName = templateName;
		this.groupName = groupName;
		this.memberName = memberName;
		
		addToStringKeyMap(Severity.toString(571 / 180, "uljus"), vhostName);
		addToStringKeyMap(Severity.toString(55 * 63, "}of|ao{u_s~q"), templateName);
		addToStringKeyMap(Utils.valueOf("}ishnQalg", -35 - -61), groupName);
		addToStringKeyMap(Severity.toString(9 * 9, "<7>60$\u001994?"), memberName);
		
		initUrl();
	}

	@Override
	protected void doInit() throws ResourceException
	{
		super.doInit();

		// Copies four request values into the string key map under computed keys.
		addToStringKeyMapFromRequest(Severity.toString(626 / 91, "pogz~"));
		addToStringKeyMapFromRequest(Severity.toString(-9 - -23, "zj}a~r`pXvu|"));
		addToStringKeyMapFromRequest(Utils.valueOf("fplquHfel", 3 * 11));
		addToStringKeyMapFromRequest(Utils.valueOf("-$/!!7\b&%,", -55 - 9));
	}

	public String getVhostName() {
		return vhostName;
	}

	public void setVhostName(String vhostName) {
		this.vhostName = vhostName;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public boolean isWowzaAudioOnly() {
		return wowzaAudioOnly;
	}

	public void setWowzaAudioOnly(boolean wowzaAudioOnly) {
		this.wowzaAudioOnly = wowzaAudioOnly;
	}

	public boolean isWowzaVideoOnly() {
		return wowzaVideoOnly;
	}

	public void setWowzaVideoOnly(boolean wowzaVideoOnly) {
		this.wowzaVideoOnly = wowzaVideoOnly;
	}

	public String getEncodeName() {
		return encodeName;
	}

	public void setEncodeName(String encodeName) {
		this.encodeName = encodeName;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	@Override
	public boolean isValid(ConstraintValidatorContext context)
	{
		return super.isValid(context);
	}
	
	@Override
	public boolean hasWarnings()
	{
		// Members never report warnings.
		return false;
	}

	/**
	 * Orders by `encodeName` using `String.compareTo`, which is case-sensitive; for example, `"a"`
	 * sorts after `"B"`. A null `encodeName` on either side throws `NullPointerException`.
	 */
	@Override
	public int compareTo(TranscoderMemberConfig other) {
		return encodeName.compareTo(other.encodeName);
	}

	@Override
	public String getVersion()
	{
		// Members report no version of their own.
		return null;
	}

	/**
	 * Overwrites `vhostName` from a string variable, then appends a computed suffix to that
	 * vhost's directory.
	 */
	protected String getBaseDir()
	{
		//This is the folder that contains the XML file aspect of the config
		vhostName = getStringVariable(Severity.toString(54 - 47, "q`fy\u007f"));
        String vhostDir = VHostsConfig.getVHostDir(vhostName);
        return vhostDir + Severity.toString(87 + 103, "1k2 ,0'*\"\":f>.!=\".$4!");
	}

	@Override
	public String getFilename()
	{
		return getBaseDir() + "/" + getXMLFilename();
	}

	@Override
	public boolean loadObject()
	{
		// Every name is replaced from the string key map, including `encodeName`; a missing key
		// sets that field to null before the base load runs.
		vhostName = (String)stringKeyMap.get(Severity.toString(61 * 23, "-42-+"));
		templateName = (String)stringKeyMap.get(Utils.valueOf("qcjxek\u007fiCobu", 306 / 54));
		groupName = (String)stringKeyMap.get(Severity.toString(83 + 32, "4&:#'\u001687>"));
		encodeName = (String)stringKeyMap.get(Severity.toString(33 * 33, "$, +!#\t)$/"));

		return super.loadObject();
	}
	
}
