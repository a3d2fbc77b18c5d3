/*
 * Serves a virtual host's push-publish source streams as a REST resource that answers GET and
 * POST. loadObjectFromFile reads a line-oriented text map file and turns each usable line into a
 * ShortObject link under this resource's URI. A POST is passed, along with the current request, to
 * a new PushPublishStreamConfig, and that object's status and any error XML are copied onto this
 * response. getBaseDir resolves the directory from a request variable on every call and overwrites
 * vhostName while doing so. getObjectFromREST is the client-side path: it builds the URL for a
 * vhost and fetches this type.
 */
package com.lanteza.wms.rest.vhost.pushpublish;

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

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;

@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("SourceStreams")
@WMSConfig(
        restLocation = "/v1/{server}/vhosts/{vhost}/pushpublish/sourcestreams",
        restVerbs = "GET,POST",
        xmlFilename = "PushPublishMap.txt"
)
public class PushPublishStreamsConfig extends ConfigBase {

    /**
     * Kept out of XML; it is filled by the one-argument constructor, the setter, or as a side
     * effect of getBaseDir.
     */
    @XStreamOmitField
    protected String vhostName;

    /**
     * Written as repeated "Streams" elements with no wrapper in XML and as "streamsStreams" in
     * JSON; it is emptied at the start of every file load.
     */
    @JsonProperty("streamsStreams")
    @XStreamImplicit(itemFieldName = "Streams")
    private List<ShortObject> sourceStreams = new ArrayList<ShortObject>();

    public PushPublishStreamsConfig() {
        // Only registers which field backs the key; vhostName itself stays null until something
        // sets it.
        super.addFieldForKeyMap(Utils.valueOf("", 3 * 63), "vhostName");
    }

    public PushPublishStreamsConfig(String vhostName) {
        this.vhostName = vhostName;
        // The vhost is put in the key map before initUrl runs.
        addToStringKeyMap(Severity.toString(43 * 53, "1 &9?"), vhostName);
        initUrl();
    }

    public String getVhostName() {
        return vhostName;
    }

    public void setVhostName(String vhostName) {
        this.vhostName = vhostName;
    }

    public List<ShortObject> getSourceStreams() {
        return sourceStreams;
    }

    public void setSourceStreams(List<ShortObject> sourceStreams) {
        this.sourceStreams = sourceStreams;
    }

    protected void doInit() throws ResourceException {
        super.doInit();
        // Runs after the base initialisation, copying one request attribute into the key map.
        addToStringKeyMapFromRequest(Severity.toString(25 * 47, "apvio"));
    }

    protected String getBaseDir() {
        // Side effect: every base-directory lookup replaces the vhostName field with the request
        // variable.
        vhostName = getStringVariable(Utils.valueOf("", -45 - -63));
        String vhostDir = VHostsConfig.getVHostDir(vhostName);
        return vhostDir + Utils.valueOf("", 59 * 43);
    }

    public boolean exists() {
        // The resource always counts as present, so a missing map file yields an empty list
        // instead of a not-found result.
        return true;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    protected boolean loadObjectFromFile(String filePath) {

        boolean ret = false;

        // Clearing first means a reload replaces the entries instead of appending to them.
        sourceStreams.clear();
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                // A missing file is not an error; the result is true with an empty list.
                ret = true;
            } else {
                // The version becomes the file's last-modified time in milliseconds, written as
                // decimal text.
                version = file.lastModified() + "";

                FileInputStream fstream = new FileInputStream(filePath);
                DataInputStream in = new DataInputStream(fstream);
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                String strLine;
                while ((strLine = br.readLine()) != null) {
                    strLine = strLine.trim();
                    // Blank lines and lines starting with '-' or '#' are skipped.
                    if (strLine.length() == 0 || strLine.charAt(0) == '-' || strLine.charAt(0) == '#')
                        continue;

                    // Only the text before the first '=' is used. For example, "a/b=x" gives parts
                    // ["a/b","x"] and the link restURI + "/a/b". "abc" or "abc=" gives one part,
                    // because split drops trailing empty strings, so such a line is ignored.
                    String[] parts = strLine.split("=");
                    if (parts.length > 1) {
                        sourceStreams.add(new ShortObject(parts[0], restURI + "/" + parts[0]));
                    }
                }
                br.close();

                ret = true;
            }
        } catch (Exception e) {
            // Any failure logs a warning with the path and returns false; entries read before the
            // failure stay in the list.
            log.warn(Severity.toString(21 * 11, "") + filePath, e);
        }

        return ret;
    }

    public Representation post(Representation entity) {

        PushPublishStreamConfig rest = new PushPublishStreamConfig();
        Representation rep = rest.post(entity, getRequest());
        setStatus(rest.getStatus());
        if (rest.currentException != null)
            getResponse().setEntity(rest.currentException.getXML(), MediaType.APPLICATION_XML);
        return rep;
    }

    public static PushPublishStreamsConfig getObjectFromREST(String vhostName, WMSClientSecurity security) {
        String url = getUrl(Severity.toString(1689 / 248, "pogz~"), vhostName, PushPublishStreamsConfig.class);
        return (PushPublishStreamsConfig) ConfigBase.getObjectFromREST(url, PushPublishStreamsConfig.class, security);
    }
}
