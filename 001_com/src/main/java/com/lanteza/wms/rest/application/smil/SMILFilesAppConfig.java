/*
 * Collection-level configuration for the SMIL files of one application, extending the vhost-level
 * SMILFilesConfig. The constructor and doInit fill the same application and vhost keys, one from
 * arguments and one from the request, before the URL and path map are set up. getBaseDir resolves
 * the application's storage directory through its StreamConfig and the same two-pass variable
 * expansion. A POST is not handled here but passed to a new SMILFileAppConfig, whose status and
 * any recorded error are copied into this response.
 */
package com.lanteza.wms.rest.application.smil;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.application.stream.StreamConfig;
import com.lanteza.wms.rest.vhost.smil.SMILFilesConfig;

import java.util.HashMap;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;

@JsonAutoDetect(value=JsonMethod.NONE)
@XStreamAlias("SMILFiles")
@WMSConfig(restLocation="/v1/{server}/vhosts/{vhost}/applications/{appName}/smilfiles"
	, restVerbs="GET,POST"
	, xmlFilename=""
)
public class SMILFilesAppConfig extends SMILFilesConfig
{
    @XStreamOmitField
    protected String appName;

    public SMILFilesAppConfig()
    {
    }

	public SMILFilesAppConfig(String vhostName, String appName)
	{
		this.vhostName = vhostName;
		this.appName = appName;

		addToStringKeyMap(Severity.toString(46-60, "3#$\u001b7:="), appName);
		addToStringKeyMap(Severity.toString(1035, "}db}{"), vhostName);

		// initUrl follows the key-map setup, so both keys are present when it runs.
		initUrl();
	}

	@Override
	protected void doInit() throws ResourceException {
		super.doInit();
		addToStringKeyMapFromRequest(Utils.valueOf("qab]uxs", 16));
		addToStringKeyMapFromRequest(Utils.valueOf("q`fy\u007f", 7));

		setPathMap();
	}

	@Override
	protected String getBaseDir() {
		// pathMap must be current before the second expansion uses it.
		setPathMap();

		String vhost = getStringVariable(Utils.valueOf("mtrmk", 27));
		String appName = getStringVariable(Utils.valueOf("4&'\u001687>", 885));
        StreamConfig config = new StreamConfig(vhost, appName);
        config.loadObject();
        String storageDir = config.getStorageDir();
        storageDir = SystemUtils.expandEnvironmentVariables(storageDir);
        storageDir = SystemUtils.expandEnvironmentVariables(storageDir, pathMap);
        // Unlike SMILFileAppConfig.getBaseDir, no trailing slash is appended, so anyone joining a
        // file name onto this path must add the separator.
        return storageDir;
	}
    
    @Override
	public Representation post(Representation representation)
    {
        // A fresh, empty file config takes the request; its own post reads the keys from that
        // request.
        SMILFileAppConfig config = new SMILFileAppConfig();
    	Representation representationResult = config.post(representation, getRequest());
    	// The child's status is copied so the client sees the outcome of the actual file creation.
    	setStatus(config.getStatus());
        // When the child recorded an exception, its XML form is set as the response entity with an
        // XML media type.
        if (((ConfigBase)config).currentException != null)
        	getResponse().setEntity(((ConfigBase)config).currentException.getXML(), MediaType.APPLICATION_XML);
    	return representationResult;
    }

	public static SMILFilesAppConfig getObjectFromREST(String vhost, String appName, WMSClientSecurity clientSecurity)
	{
		HashMap<String, String> stringKeyMap = new HashMap<String, String>();
		stringKeyMap.put(Utils.valueOf("+60su", 23 * 11), vhost);
		stringKeyMap.put(Utils.valueOf("j|}@n}t", 11), appName);

		// The URL comes from this class's annotated collection location, filled from the two keys.
		String url = getUrl(stringKeyMap, SMILFilesAppConfig.class);
		return (SMILFilesAppConfig)getObjectFromREST(url, SMILFilesAppConfig.class, clientSecurity);
	}
    
}
