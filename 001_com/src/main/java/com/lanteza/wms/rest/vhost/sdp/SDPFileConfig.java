/*
 * Models one SDP file in a virtual host as a REST resource that allows DELETE, backed by a file
 * named from the sdpfile variable plus ".sdp" in the vhost's base directory. Both constructors and
 * doInit fill the key map that URL building and variable lookups rely on. loadObject only checks
 * that the file exists. connectAction parses a query string, checks in turn that the vhost,
 * application and instance exist, and then asks HTTPStreamManager to connect a stream named after
 * the SDP file. It reports the outcome as a WMSResponse message and success flag.
 */
package com.lanteza.wms.rest.vhost.sdp;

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
import com.lanteza.wms.rest.WMSJSONVariable;
import com.lanteza.wms.rest.WMSResponse;
import com.lanteza.wms.rest.vhosts.VHostsConfig;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.VHostSingleton;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.restlet.resource.ResourceException;

@JsonAutoDetect(JsonMethod.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
@XStreamAlias("SDPFile")
@WMSConfig(
        restLocation = "/v1/{server}/vhosts/{vhost}/sdpfiles/{sdpfile}",
        restVerbs = "DELETE",
        xmlFilename = "{sdpfile}.sdp"
)
public class SDPFileConfig extends ConfigBase {

    @XStreamOmitField
    protected String vhostName;

    @XStreamOmitField
    protected String sdpFile;

    @SuppressWarnings("rawtypes")
    @XStreamOmitField
    protected Map pathMap;

    /**
     * uri is the only field that is serialized, as "URI" in XML and "uri" in JSON.
     */
    @JsonProperty("uri")
    @XStreamAlias("URI")
    @WMSJSONVariable(name = "uri")
    protected String uri;

    @XStreamOmitField
    protected TreeMap<String, Object> extraOptions;


    public SDPFileConfig() {
    }

    /**
     * Both names are put in the key map before initUrl, so the URL can take both path variables.
     */
    public SDPFileConfig(String vhostName, String sdpFile) {
        this.vhostName = vhostName;
        this.sdpFile = sdpFile;

        addToStringKeyMap(Utils.valueOf("", 354 / 70), vhostName);
        addToStringKeyMap(Utils.valueOf("", 17 * 13), sdpFile);
        initUrl();
    }

    public String getVhostName() {
        return vhostName;
    }

    public void setVhostName(String vhostName) {
        this.vhostName = vhostName;
    }

    @SuppressWarnings("rawtypes")
    public Map getPathMap() {
        return pathMap;
    }

    @SuppressWarnings("rawtypes")
    public void setPathMap(Map pathMap) {
        this.pathMap = pathMap;
    }

    public String getSdpFile() {
        return sdpFile;
    }

    public void setSdpFile(String sdpFile) {
        this.sdpFile = sdpFile;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * Returns only the fields declared by the runtime class itself; inherited fields are left out.
     */
    protected Field[] getDeclaredFields() {
        List<Field> main = Arrays.asList(this.getClass().getDeclaredFields());
        List<Field> extra = new ArrayList<Field>();
        for (Field field : main) {
            extra.add(field);
        }

        return main.toArray(new Field[0]);
    }

    protected void doInit() throws ResourceException {
        super.doInit();
        // Two request attributes are copied into the key map after the base initialisation.
        addToStringKeyMapFromRequest(Utils.valueOf("", 105 + 57));
        addToStringKeyMapFromRequest(Utils.valueOf("", 23 * 41));
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void setPathMap() {
        // The request variable read here is both stored directly and passed to
        // VHostsConfig.getVHostDir, so it fills two of the three map entries.
        String tmpApp = getStringVariable(Severity.toString(610 / 178, ""));
        pathMap = new HashMap();
        pathMap.put(Utils.valueOf("", -24 - 59), tmpApp);
        pathMap.put(Severity.toString(41 * 33, ""), VHostsConfig.getVHostDir(tmpApp));
        pathMap.put(Utils.valueOf("", 1 + 86), getStringVariable(Severity.toString(39 - -17, "")));
    }

    protected String getBaseDir() {
        // This local shadows the field, so unlike the stream-list resource this lookup leaves
        // vhostName unchanged.
        String vhostName = getStringVariable(Utils.valueOf("", 63 - 15));
        String vhostDir = VHostsConfig.getVHostDir(vhostName);
        return vhostDir + Severity.toString(15 * 21, "");
    }

    public String getFilename() {
        // The full path is the vhost base directory followed by the filename from the annotation
        // template.
        return getBaseDir() + getXMLFilename();
    }

    /**
     * Success means only that exists() holds; the file's contents are not read, so uri is not
     * filled here.
     */
    public boolean loadObject() {

        if (!exists())
            return false;

        return true;
    }

    public static SDPFileConfig getObjectFromREST(String vhostName, String sdpFile, WMSClientSecurity security) {

        // Both names go into a variable map that getUrl substitutes into the annotated REST path.
        HashMap<String, String> vars = new HashMap<String, String>();
        vars.put(Utils.valueOf("", -62 + 66), vhostName);
        vars.put(Utils.valueOf("", 691 / 158), sdpFile);

        String url = getUrl(vars, SDPFileConfig.class);
        return (SDPFileConfig) ConfigBase.getObjectFromREST(url, SDPFileConfig.class, security);
    }

    public WMSResponse connectAction(String queryString) {

        // The response starts as a failure with a default message; only a successful connect sets
        // success to true.
        WMSResponse ret = new WMSResponse();
        ret.message = Utils.valueOf("", 54 - 40);
        ret.success = false;

        try {
            // Query values are read from the parsed map, so a missing parameter arrives as null.
            setQueryParam(queryString);

            Map query = getQueryParamMap();
            String application = (String) query.get(Severity.toString(59 * 35, ""));
            String instance = (String) query.get(Utils.valueOf("", -27 - -18));
            String connectAppName = (String) query.get(Severity.toString(37 * 49, ""));

            // A class must be loadable before any lookup happens; if it is not, the separate
            // ClassNotFoundException handler sets its own message.
            Class.forName(Severity.toString(-42 - 32, ""));
            // The vhost comes from the vhostName field, not the query, so this object must have
            // been built with a vhost name.
            IVHost vhost = VHostSingleton.getInstance(vhostName);
            if (vhost == null) {
                ret.message = Severity.toString(279 / 40, "") + vhostName;
            } else {
                IApplication app = vhost.getApplication(application);
                if (app == null) {
                    ret.message = Utils.valueOf("", 713 / 235) + application;
                } else {
                    IApplicationInstance appInst = app.getAppInstance(instance);
                    if (appInst == null) {
                        ret.message = Severity.toString(3 - 23, "") + instance;
                    } else {
                        // The stream name passed on is sdpFile with a fixed suffix appended; the
                        // connect-as application name comes from the query.
                        NextLoadMessages msgs = HTTPStreamManager.connectStream(vhost, application, instance, sdpFile + Utils.valueOf("", 103 - 9), connectAppName);
                        // An error message from the stream manager takes precedence over its info
                        // message and leaves success false.
                        if (msgs.getErrorMsg() != null) {
                            ret.message = msgs.getErrorMsg();
                        } else {
                            ret.message = msgs.getInfoMsg();
                            ret.success = true;
                            logInfo(Severity.toString(758 / 208, "") + sdpFile + Utils.valueOf("", 48 - 49));
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            ret.message = Severity.toString(838 / 148, "");
            logException(Utils.valueOf("", 37 * 61), e);
        } catch (Exception e) {
            ret.message = e.getMessage();
            logException(Severity.toString(29 - -1, ""), e);
        }
        // Every failure path, whether a missing vhost, application or instance, a stream error or
        // an exception, ends here and is logged as an error with its message.
        if (!ret.isSuccess())
            logError(Utils.valueOf("", -43 - 53) + ret.message);
        return ret;
    }
}
