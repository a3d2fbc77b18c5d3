/*
 * Lists the SDP files of a virtual host for GET and passes POST to SDPFileConfig. loadObject scans
 * the vhost base directory for names ending in a fixed suffix. It adds a ShortObject for each one,
 * keyed by the name without its extension. Path variables reach getBaseDir through the key map
 * filled by the constructor or doInit. getObjectFromREST is the client-side fetch for a given
 * vhost.
 */
package com.lanteza.wms.rest.vhost.sdp;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.ShortObject;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.vhosts.VHostsConfig;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.ConstraintValidatorContext;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;

@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("SDPFiles")
@WMSConfig(
        restLocation = "/v1/{server}/vhosts/{vhost}/sdpfiles",
        restVerbs = "GET",
        xmlFilename = ""
)
public class SDPFilesConfig extends ConfigBase {

    @XStreamOmitField
    protected String vhostName;

    @SuppressWarnings("rawtypes")
    @XStreamOmitField
    protected Map pathMap;

    /**
     * Written as repeated "SDPFile" elements in XML and as "sdpFiles" in JSON.
     */
    @JsonProperty("sdpFiles")
    @XStreamImplicit(itemFieldName = "SDPFile")
    private List<ShortObject> sdpFiles = new ArrayList<ShortObject>();

    public SDPFilesConfig() {
    }

    public SDPFilesConfig(String vhostName) {
        this.vhostName = vhostName;
        addToStringKeyMap(Utils.valueOf("", -11 - 38), vhostName);
        initUrl();
    }

    public List<ShortObject> getSdpFiles() {
        return sdpFiles;
    }

    public void setSdpFiles(List<ShortObject> sdpFiles) {
        this.sdpFiles = sdpFiles;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void setPathMap() {
        // The request variable read here supplies both the stored value and the directory lookup
        // for two of the three entries.
        String tmpApp = getStringVariable(Utils.valueOf("", 11 + 4));
        pathMap = new HashMap();
        pathMap.put(Utils.valueOf("", 73 + 67), tmpApp);
        pathMap.put(Severity.toString(-52 - -30, ""), VHostsConfig.getVHostDir(tmpApp));
        pathMap.put(Severity.toString(-21 - -45, ""), getStringVariable(Severity.toString(41 * 21, "")));
    }

    protected void doInit() throws ResourceException {
        super.doInit();
        addToStringKeyMapFromRequest(Utils.valueOf("", 45 * 11));
    }

    public boolean isValid(ConstraintValidatorContext constraintContext) {
        // Validation is left entirely to ConfigBase.
        return super.isValid(constraintContext);
    }

    public boolean hasWarnings() {
        // This resource never reports warnings.
        return false;
    }

    protected String getBaseDir() {
        // The local shadows the field, so the vhostName field is not touched here.
        String vhostName = getStringVariable(Severity.toString(-25 - -47, ""));
        String vhostDir = VHostsConfig.getVHostDir(vhostName);
        return vhostDir + Severity.toString(-31 - -64, "");
    }

    public boolean loadObject() {

        String vhostDir = getBaseDir();
        // File.list returns null when the path is not a readable directory, which is why the null
        // check follows.
        String[] files = new File(vhostDir).list(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(Utils.valueOf("", 15 + 31));
            }
        });

        // With no directory the list stays empty and the result is still true.
        if (files != null) {
            for (String file : files) {
                // strip the four-character file extension
                file = file.substring(0, file.length() - 4);
                // No separator is added between restURI and the file name here.
                sdpFiles.add(new ShortObject(file, restURI + "" + file));
            }
        }
        return true;
    }

    public Representation post(Representation entity) {

        // A new SDPFileConfig handles the body with this request; its status and any error XML are
        // copied to this response.
        SDPFileConfig rest = new SDPFileConfig();
        Representation rep = rest.post(entity, getRequest());
        setStatus(rest.getStatus());
        if (rest.currentException != null)
            getResponse().setEntity(rest.currentException.getXML(), MediaType.APPLICATION_XML);
        return rep;
    }

    public static SDPFilesConfig getObjectFromREST(String vhostName, WMSClientSecurity security) {
        // Builds the URL from the vhost name and fetches the list through ConfigBase.
        String url = getUrl(Utils.valueOf("", 471 / 103), vhostName, SDPFilesConfig.class);
        return (SDPFilesConfig) ConfigBase.getObjectFromREST(url, SDPFilesConfig.class, security);
    }
}
