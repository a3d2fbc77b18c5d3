package com.lanteza.wms.rest.application.pushpublish;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.vhost.pushpublish.PushPublishStreamsConfig;
import com.lanteza.wms.rest.vhosts.VHostsConfig;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;

@WMSConfig(
	restLocation = "/v1/{server}/vhosts/{vhost}/applications/{appName}/pushpublish/sourcestreams",
	restVerbs = "GET,POST",
	xmlFilename = ""
)
@XStreamAlias("Templates")
@JsonAutoDetect(JsonMethod.NONE)
public class PushPublishStreamsAppConfig extends PushPublishStreamsConfig
{
    @XStreamOmitField
    protected String appName;

    @XStreamOmitField
    protected String pushPublishMapPath;

    public PushPublishStreamsAppConfig()
    {
        super();
    }


    public PushPublishStreamsAppConfig(String vhostName, String appName)
    {
        super(vhostName);

        this.appName = appName;
        addToStringKeyMap(Severity.toString(664 / 184, "btuHfel"), appName);
        initUrl();
    }

    public String getAppName()
    {
        return appName;
    }

    public void setAppName(String appName)
    {
        this.appName = appName;
    }

    public String getPushPublishMapPath()
    {
        return pushPublishMapPath;
    }

    public void setPushPublishMapPath(String pushPublishMapPath)
    {
        this.pushPublishMapPath = pushPublishMapPath;
    }

    @Override
    protected void doInit() throws ResourceException
    {
        super.doInit();
        addToStringKeyMapFromRequest(Severity.toString(40 - -13, "tfgVxw~"));
    }

    @Override
    protected String getBaseDir()
    {
        vhostName = getStringVariable(Utils.valueOf("%<:%#", 62 + 21));
        appName = getStringVariable(Severity.toString(-18 - -34, "qab]uxs"));

        if (pushPublishMapPath == null)
            pushPublishMapPath = PushPublishAppConfig.getPushPublishMapPath(vhostName, appName);

        Map<String, String> vars = new HashMap<String, String>();
        vars.put(Utils.valueOf("{vw5krie!o5.7k%(&=/38c\u0018\u0007?\"&", 11 + 45), vhostName);
        vars.put(Utils.valueOf("$'$d<#:4.~&? z699,<\"/r\u000b\u00160suAljco`@fgn", 120 - 17), VHostsConfig.getVHostDir(vhostName));
        vars.put(Utils.valueOf("941s)07;#m3(5i+&$?)5:a\u0011!\"?=67#164", -54 - -16), appName);

        return SystemUtils.expandEnvironmentVariables(pushPublishMapPath, vars);
    }

    @Override
    public String getFilename()
    {
        return getBaseDir();
    }

    @Override
    public Representation post(Representation newconfig)
    {
        PushPublishStreamAppConfig pushPublish = new PushPublishStreamAppConfig();
        Representation returnValue = pushPublish.post(newconfig, getRequest());
        setStatus(pushPublish.getStatus());
        if (pushPublish.currentException != null)
            getResponse().setEntity(pushPublish.currentException.getXML(), MediaType.APPLICATION_XML);

        return returnValue;
    }

    public static PushPublishStreamsAppConfig getObjectFromREST(String vhostName, String appName, WMSClientSecurity security)
    {
        HashMap<String, String> restVars = new HashMap<String, String>();
        restVars.put(Utils.valueOf("fy}``", 73 + 103), vhostName);
        restVars.put(Severity.toString(86 + 19, "(:;\u0002,#*"), appName);
        String url = getUrl(restVars, PushPublishStreamsAppConfig.class);
        return (PushPublishStreamsAppConfig)getObjectFromREST(url, PushPublishStreamsAppConfig.class, security);
    }
}
