package com.lanteza.wms.rest.application.security;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSXMLProperty;
import com.lanteza.wms.rest.WMSXMLVariable;
import com.lanteza.wms.rest.application.ApplicationConfigBase;

import java.util.HashMap;

import javax.validation.ConstraintValidatorContext;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;

@WMSConfig(
	restLocation = "/v1/{server}/vhosts/{vhost}/applications/{appName}/security",
	restVerbs = "GET,PUT",
	xmlFilename = "Application.xml"
)
@XStreamAlias("Security")
@JsonAutoDetect(JsonMethod.NONE)
public class SecurityConfig extends ApplicationConfigBase
{
    @JsonProperty("clientStreamWriteAccess")
    @XStreamAlias("ClientStreamWriteAccess")
    @WMSXMLVariable(xpath = "/Root/Application/Client/Access/StreamWriteAccess/text()")
    protected String clientStreamWriteAccess;

    @JsonProperty("publishRequirePassword")
    @XStreamAlias("PublishRequirePassword")
    @WMSXMLProperty(root = "/Root/Application", name = "securityPublishRequirePassword", defaultValue = "false")
    protected boolean publishRequirePassword;

    @JsonProperty("publishPasswordFile")
    @XStreamAlias("PublishPasswordFile")
    @WMSXMLProperty(root = "/Root/Application", name = "securityPublishPasswordFile", defaultValue = "")
    protected String publishPasswordFile;

    @JsonProperty("publishRTMPSecureURL")
    @XStreamAlias("PublishRTMPSecureURL")
    @WMSXMLProperty(root = "/Root/Application", name = "securityPublishRTMPSecureURL", defaultValue = "")
    protected String publishRTMPSecureURL;

    @JsonProperty("publishIPBlackList")
    @XStreamAlias("PublishIPBlackList")
    @WMSXMLProperty(root = "/Root/Application", name = "securityPublishIPBlackList", defaultValue = "")
    protected String publishIPBlackList;

    @JsonProperty("publishIPWhiteList")
    @XStreamAlias("PublishIPWhiteList")
    @WMSXMLProperty(root = "/Root/Application", name = "securityPublishIPWhiteList", defaultValue = "")
    protected String publishIPWhiteList;

    @JsonProperty("publishBlockDuplicateStreamNames")
    @XStreamAlias("PublishBlockDuplicateStreamNames")
    @WMSXMLProperty(root = "/Root/Application", name = "securityPublishBlockDuplicateStreamNames", defaultValue = "false")
    protected boolean publishBlockDuplicateStreamNames;

    @JsonProperty("publishValidEncoders")
    @XStreamAlias("PublishValidEncoders")
    @WMSXMLProperty(root = "/Root/Application", name = "securityPublishValidEncoders", defaultValue = "")
    protected String publishValidEncoders;

    @JsonProperty("publishAuthenticationMethod")
    @XStreamAlias("PublishAuthenticationMethod")
    @WMSXMLVariable(xpath = "/Root/Application/RTP/Authentication/PublishMethod/text()")
    protected String publishAuthenticationMethod;

    @JsonProperty("playMaximumConnections")
    @XStreamAlias("PlayMaximumConnections")
    @WMSXMLProperty(root = "/Root/Application", name = "securityPlayMaximumConnections", defaultValue = "0")
    protected int playMaximumConnections;

    @JsonProperty("playRequireSecureConnection")
    @XStreamAlias("PlayRequireSecureConnection")
    @WMSXMLProperty(root = "/Root/Application", name = "securityPlayRequireSecureConnection", defaultValue = "false")
    protected boolean playRequireSecureConnection;

    @JsonProperty("secureTokenSharedSecret")
    @XStreamAlias("SecureTokenSharedSecret")
    @WMSXMLProperty(root = "/Root/Application", name = "securitySecureTokenSharedSecret", defaultValue = "")
    protected String secureTokenSharedSecret;

    @JsonProperty("secureTokenOriginSharedSecret")
    @XStreamAlias("SecureTokenOriginSharedSecret")
    @WMSXMLProperty(root = "/Root/Application", name = "secureTokenOriginSharedSecret", defaultValue = "")
    protected String secureTokenOriginSharedSecret;

    @JsonProperty("playIPBlackList")
    @XStreamAlias("PlayIPBlackList")
    @WMSXMLProperty(root = "/Root/Application", name = "securityPlayIPBlackList", defaultValue = "")
    protected String playIPBlackList;

    @JsonProperty("playIPWhiteList")
    @XStreamAlias("PlayIPWhiteList")
    @WMSXMLProperty(root = "/Root/Application", name = "securityPlayIPWhiteList", defaultValue = "")
    protected String playIPWhiteList;

    @JsonProperty("playAuthenticationMethod")
    @XStreamAlias("PlayAuthenticationMethod")
    @WMSXMLVariable(xpath = "/Root/Application/RTP/Authentication/PlayMethod/text()")
    protected String playAuthenticationMethod;


    public SecurityConfig()
    {
        super();
    }


    public SecurityConfig(String vhostName, String appName)
    {
        super(vhostName, appName);
    }


    public boolean isPublishRequirePassword()
    {
        return publishRequirePassword;
    }

    public void setPublishRequirePassword(boolean publishRequirePassword)
    {
        this.publishRequirePassword = publishRequirePassword;
    }

    public String getPublishPasswordFile()
    {
        return publishPasswordFile;
    }

    public void setPublishPasswordFile(String publishPasswordFile)
    {
        this.publishPasswordFile = publishPasswordFile;
    }

    public String getPublishRTMPSecureURL()
    {
        return publishRTMPSecureURL;
    }

    public void setPublishRTMPSecureURL(String publishRTMPSecureURL)
    {
        this.publishRTMPSecureURL = publishRTMPSecureURL;
    }

    public String getPublishIPWhiteList()
    {
        return publishIPWhiteList;
    }

    public void setPublishIPWhiteList(String ipWhiteList)
    {
        this.publishIPWhiteList = ipWhiteList;
    }

    public String getPublishIPBlackList()
    {
        return publishIPBlackList;
    }

    public void setPublishIPBlackList(String ipBlackList)
    {
        this.publishIPBlackList = ipBlackList;
    }

    public boolean isPublishBlockDuplicateStreamNames()
    {
        return publishBlockDuplicateStreamNames;
    }

    public void setPublishBlockDuplicateStreamNames(boolean publishBlockDuplicateStreamNames)
    {
        this.publishBlockDuplicateStreamNames = publishBlockDuplicateStreamNames;
    }

    public String getPublishValidEncoders()
    {
        return publishValidEncoders;
    }

    public void setPublishValidEncoders(String publishValidEncoders)
    {
        this.publishValidEncoders = publishValidEncoders;
    }

    public String getPublishAuthenticationMethod()
    {
        return publishAuthenticationMethod;
    }

    public void setPublishAuthenticationMethod(String publishAuthenticationMethod)
    {
        this.publishAuthenticationMethod = publishAuthenticationMethod;
    }

    public String getClientStreamWriteAccess()
    {
        return clientStreamWriteAccess;
    }

    public void setClientStreamWriteAccess(String clientStreamWriteAccess)
    {
        this.clientStreamWriteAccess = clientStreamWriteAccess;
    }

    public int getPlayMaximumConnections()
    {
        return playMaximumConnections;
    }

    public void setPlayMaximumConnections(int playMaximumConnections)
    {
        this.playMaximumConnections = playMaximumConnections;
    }

    public boolean isPlayRequireSecureConnection()
    {
        return playRequireSecureConnection;
    }

    public void setPlayRequireSecureConnection(boolean playRequireSecureConnection)
    {
        this.playRequireSecureConnection = playRequireSecureConnection;
    }

    public String getSecureTokenSharedSecret()
    {
        return secureTokenSharedSecret;
    }

    public void setSecureTokenSharedSecret(String secureTokenSharedSecret)
    {
        this.secureTokenSharedSecret = secureTokenSharedSecret;
    }

    public String getSecureTokenOriginSharedSecret()
    {
        return secureTokenOriginSharedSecret;
    }

    public void setSecureTokenOriginSharedSecret(String secureTokenOriginSharedSecret)
    {
        this.secureTokenOriginSharedSecret = secureTokenOriginSharedSecret;
    }

    public String getPlayIPBlackList()
    {
        return playIPBlackList;
    }

    public void setPlayIPBlackList(String playIPBlackList)
    {
        this.playIPBlackList = playIPBlackList;
    }

    public String getPlayIPWhiteList()
    {
        return playIPWhiteList;
    }

    public void setPlayIPWhiteList(String playIPWhiteList)
    {
        this.playIPWhiteList = playIPWhiteList;
    }

    public String getPlayAuthenticationMethod()
    {
        return playAuthenticationMethod;
    }

    public void setPlayAuthenticationMethod(String playAuthenticationMethod)
    {
        this.playAuthenticationMethod = playAuthenticationMethod;
    }

    @Override
    public boolean isValid(ConstraintValidatorContext context)
    {
        return super.isValid(context);
    }

    @Override
    public boolean hasWarnings()
    {
        return super.hasWarnings();
    }

    public static SecurityConfig getObjectFromREST(String vhostName, String appName, WMSClientSecurity security)
    {
        HashMap<String, String> restVars = new HashMap<String, String>();
        restVars.put(Severity.toString(594 / 157, "uljus"), vhostName);
        restVars.put(Severity.toString(-34 - -14, "-=>\u00011<7"), appName);
        String url = getUrl(restVars, SecurityConfig.class);
        return (SecurityConfig)getObjectFromREST(url, SecurityConfig.class, security);
    }

    public boolean useCoreSecurityModule()
    {
        boolean ret = false;
        if (publishRequirePassword)
            ret = true;

        if ((publishIPWhiteList != null && publishIPWhiteList.length() > 0))
            ret = true;

        if ((publishIPBlackList != null && publishIPBlackList.length() > 0))
            ret = true;

        if (publishBlockDuplicateStreamNames)
            ret = true;

        if ((publishValidEncoders != null && publishValidEncoders.length() > 0))
            ret = true;

        if (playRequireSecureConnection)
            ret = true;

        if ((secureTokenSharedSecret != null && secureTokenSharedSecret.length() > 1))
            ret = true;

        if ((playIPWhiteList != null && playIPWhiteList.length() > 1))
            ret = true;

        if ((playIPBlackList != null && playIPBlackList.length() > 1))
            ret = true;

        if (playMaximumConnections > 0)
            ret = true;

        return ret;
    }
}
