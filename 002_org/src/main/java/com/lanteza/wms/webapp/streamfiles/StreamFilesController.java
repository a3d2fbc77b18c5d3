/*
 * Serves the admin web pages for stream files, at virtual-host level and under an application
 * path, and relays list, view, edit, copy, connect, delete and startup-stream actions to the
 * server's REST layer. Request handlers either fill the shared ModelMap and return a view name, or
 * call ActionBase.execAction with a URL built by ConfigBase.getUrl. Most success paths end by
 * calling getStreamFiles or getStreamFile with a message key, which rebuilds the page model.
 * Failures go to the "WMSResponse" view, to GetErrorMsg, or to an error message set on the
 * StreamFilesModel that getStreamFiles puts under "formData".
 */
package com.lanteza.wms.webapp.streamfiles;

import com.lanteza.wms.rest.ActionBase;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.WMSResponse;
import com.lanteza.wms.rest.application.spdfiles.SDPFileAppAction;
import com.lanteza.wms.rest.application.streamfiles.StreamFileAppAction;
import com.lanteza.wms.rest.vhost.sdp.SDPFileAction;
import com.lanteza.wms.rest.vhost.streamfiles.StreamFileAction;
import com.lanteza.wms.webapp.AdminUIHelper;
import com.lanteza.wms.webapp.ControllerBase;
import com.lanteza.wms.webapp.ModelBase;
import com.lanteza.wms.webapp.application.ApplicationController;
import com.lanteza.wms.webapp.application.ApplicationModel;
import com.lanteza.wms.webapp.startupstreams.StartupStreamsController;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.ResourceBundle;

import org.apache.commons.lang.StringEscapeUtils;
import org.restlet.resource.ResourceException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.validation.BindingResult;
import org.springframework.validation.Validator;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Each handler returns a view name, and the ModelMap it fills is the only state passed between
 * handlers when one delegates to another; a later put under the same key replaces the earlier
 * value.
 */
@Controller
public class StreamFilesController extends ControllerBase {

    /**
     * Validator used by both save handlers after the form data has been committed; it can also be
     * replaced through setValidator.
     */
    @Autowired
    private Validator validator;

    @Override
    public void setValidator(Validator validator) {
        this.validator = validator;
    }

    @RequestMapping(method = RequestMethod.GET, value = "/server/vhost/streamfiles/view.htm", params = { "vhost" })
    public String getStreamFiles(@RequestParam String vhost, ModelMap model) {
        // Server-level listing: appName, appType and genericMessage are null, so no application
        // keys are added to the model.
        return getStreamFiles(vhost, null, null, model, null);
    }

    @RequestMapping(method = RequestMethod.GET, value = "/applications/{appType}/streamfiles/view.htm", params = { "vhost",
            "appName" })
    public String getStreamFiles(@RequestParam String vhost, @RequestParam String appName, @PathVariable("appType") String appType,
            ModelMap model) {
        return getStreamFiles(vhost, appName, appType, model, null);
    }

    /**
     * Builds the list page: loads a StreamFilesModel and puts it under "formData" with "vhost" and
     * mode "view". The application keys are added only for a non-empty appName, so passing ""
     * behaves like the server-level page. Any exception replaces the view name with the result of
     * GetErrorMsg.
     */
    public String getStreamFiles(String vhost, String appName, String appType, ModelMap model, String genericMessage) {
        String retVal = "streamfiles/index";
        StreamFilesModel streamFiles = new StreamFilesModel(vhost, appName);
        try {
            // genericMessage is a status text or a braced message key such as
            // "{appconfig.restarted}" that callers pass after a successful action.
            if (genericMessage != null)
                streamFiles.addGenericMessage(genericMessage);
            streamFiles.loadUIData();
            streamFiles.hasWarnings();
            model.put("formData", streamFiles);
            model.put("vhost", vhost);
            if (appName != null && !appName.isEmpty()) {
                model.put("appName", appName);
                model.put("appType", appType);
                model.put("appSection", "streamfiles");
                // uiAppType holds the appType after ApplicationModel.fixAppType, while appType
                // keeps the raw path value.
                model.put("uiAppType", ApplicationModel.fixAppType(appType));
            }
            model.put("mode", "view");
        } catch (Exception ex) {
            retVal = GetErrorMsg(ex, model);
        }
        return retVal;
    }

    @RequestMapping(method = RequestMethod.POST, value = "/applications/{appType}/streamfiles/restart.htm", params = {
            "vhostName", "appName" })
    public String restartForm(@RequestParam String vhostName, @RequestParam String appName, @PathVariable String appType,
            @ModelAttribute("formData") ApplicationModel appConfigData, BindingResult result, ModelMap model) {
        // Restarts the whole application. Only a non-null, successful response re-renders the list
        // with a restarted notice; otherwise the response stored under "response" is shown by the
        // "WMSResponse" view.
        WMSResponse wmsResp = ApplicationController.restartApplication(vhostName, appName, appType);
        model.put("response", wmsResp);

        if (wmsResp != null && wmsResp.isSuccess()) {
            return getStreamFiles(vhostName, appName, appType, model, "{appconfig.restarted}");
        }

        return "WMSResponse";
    }

    @RequestMapping(method = RequestMethod.GET, value = "/server/vhost/streamfile/delete.htm", params = { "streamFileName",
            "vhost", "appName", "appType" })
    public String deleteStreamFile(@RequestParam String vhost, @RequestParam String appName, @RequestParam String appType,
            @RequestParam String streamFileName, ModelMap model) {
        // The list page sends the file name with its ".stream" suffix, while StreamFileModel takes
        // the bare name, so "camera1.stream" becomes "camera1". replace removes every occurrence
        // of ".stream", not only a trailing one.
        streamFileName = streamFileName.replace(".stream", "");
        StreamFileModel streamFile = new StreamFileModel(vhost, appName, appType, streamFileName);
        String retVal = "streamfiles/index";
        model.put("appType", appType);
        try {
            // No form is bound on this GET request, so a fresh BindingResult is made for the model
            // to record errors in; "foobar" is only the object name it reports.
            BindingResult result = new BeanPropertyBindingResult(streamFile, "foobar");
            WMSResponse resp = streamFile.deleteData(result, model);
            if (resp != null && resp.isSuccess()) {
                // On success the list page is rebuilt with a deleted notice; the "appType" put
                // above is overwritten there only when appName is non-empty.
                retVal = getStreamFiles(vhost, appName, appType, model, "{streamFiles.StreamFile.deleted}");
            } else {
                model.put("response", resp);
                return "WMSResponse";
            }
        } catch (Exception ex) {
            retVal = GetErrorMsg(ex, model);
        }

        return retVal;
    }

    @RequestMapping(method = RequestMethod.GET, value = "/server/vhost/streamfile/view.htm", params = { "vhost",
            "streamFile" })
    public String getStreamFile(@RequestParam String vhost, @RequestParam String streamFile, ModelMap model) {
        // Server-level detail view with no application context.
        return getStreamFile(vhost, null, null, streamFile, model, null);
    }

    @RequestMapping(method = RequestMethod.GET, value = "/applications/{appType}/streamfile/view.htm", params = { "vhost",
            "appName", "streamFile" })
    public String getStreamFile(@RequestParam String vhost, @RequestParam String appName, @PathVariable("appType") String appType,
            @RequestParam String streamFile, ModelMap model) {
        return getStreamFile(vhost, appName, appType, streamFile, model, null);
    }

    /**
     * Builds the detail page from two models for the same stream: the basic StreamFileModel under
     * "formData" and StreamFileModelAdv under "formDataAdv". Both must load; if either throws, the
     * whole page falls back to an error view. appSection is "streamfile_" plus the name, which
     * matches the streamfile_{streamName} part of the restart URL.
     */
    public String getStreamFile(String vhost, String appName, String appType, String streamName, ModelMap model,
            String genericMessage) {
        String retVal = "streamfile/index";
        StreamFileModel streamFileModel = new StreamFileModel(vhost, appName, appType, streamName);
        StreamFileModelAdv streamFileModelAdv = new StreamFileModelAdv(vhost, appName, appType, streamName);

        try {
            if (genericMessage != null)
                streamFileModel.addGenericMessage(genericMessage);
            streamFileModel.loadUIData();
            streamFileModel.hasWarnings();

            streamFileModelAdv.loadUIData();
            streamFileModelAdv.hasWarnings();

            model.put("formData", streamFileModel);
            model.put("formDataAdv", streamFileModelAdv);
            model.put("vhost", vhost);
            // streamName comes from the loaded model rather than the request parameter.
            model.put("streamName", streamFileModel.getStreamName());
            if (appName != null && !appName.isEmpty()) {
                model.put("appName", appName);
                model.put("appType", appType);
                model.put("appSection", "streamfile_" + streamName);
                model.put("uiAppType", ApplicationModel.fixAppType(appType));
            }
            model.put("mode", "view");
        } catch (ResourceException ex) {
            // A 404 from the server means the stream file does not exist, so the list page is
            // shown instead with a not-found message. The cast works only because getStreamFiles
            // has just replaced "formData" with a StreamFilesModel; other ResourceException
            // statuses go to GetErrorMsg.
            if (ex.getStatus() != null && ex.getStatus().getCode() == 404) {
                retVal = getStreamFiles(vhost, appName, appType, model);
                StreamFilesModel fils = (StreamFilesModel) model.get("formData");
                fils.setErrorMessage("{streamFiles.StreamFile.404}");
            } else
                retVal = GetErrorMsg(ex, model);
        } catch (Exception ex) {
            retVal = GetErrorMsg(ex, model);
        }
        return retVal;
    }

    @RequestMapping(method = RequestMethod.GET, value = "/server/vhost/streamfile/edit.htm", params = { "vhost",
            "streamFile", "action" })
    public String getStreamFileEdit(@RequestParam String vhost, @RequestParam String streamFile, @RequestParam String action,
            ModelMap model) {
        // Reuses the detail view and then switches it to edit mode. formData may be absent or not
        // a ModelBase if loading failed, hence the null check.
        String retVal = getStreamFile(vhost, null, null, streamFile, model, null);
        ModelBase mBase = (ModelBase) model.get("formData");
        // The action, such as "quickEdit", travels with the form model; saveStreamFile later reads
        // it to decide whether to return to the list or the detail page.
        if (mBase != null)
            mBase.setAction(action);
        model.put("action", action);
        model.put("mode", "edit");
        return retVal;
    }

    @RequestMapping(method = RequestMethod.GET, value = "/applications/{appType}/streamfile/edit.htm", params = { "vhost",
            "appName", "streamFile" })
    public String getStreamFileEdit(@RequestParam String vhost, @RequestParam String appName, @PathVariable("appType") String appType,
            @RequestParam String streamFile, ModelMap model) {
        // Unlike the server-level edit route, this one sets no action, so a save from it returns
        // to the detail page.
        String retVal = getStreamFile(vhost, appName, appType, streamFile, model, null);
        model.put("mode", "edit");
        return retVal;
    }

    @RequestMapping(method = RequestMethod.GET, value = "/server/vhost/streamfile/edit_adv.htm", params = { "vhost",
            "appType", "appName", "streamName", "advSection" })
    public String getStreamFileEditAdv(@RequestParam String vhost, @RequestParam String appType, @RequestParam String appName,
            @RequestParam String streamName, @RequestParam String advSection, ModelMap model) {
        // Only the advanced model is loaded here; the basic StreamFileModel is put into the model
        // without loadUIData, so it carries just the identifying values given to its constructor.
        StreamFileModel streamFileModel = new StreamFileModel(vhost, appName, appType, streamName);
        // advSection selects which part of the advanced settings this model covers.
        StreamFileModelAdv streamFileModelAdv = new StreamFileModelAdv(vhost, appName, appType, streamName, advSection);
        String retVal = "streamfile/index";
        try {
            streamFileModelAdv.loadUIData();
            streamFileModelAdv.hasWarnings();

            model.put("formData", streamFileModel);
            model.put("formDataAdv", streamFileModelAdv);

            model.put("vhost", vhost);
            model.put("streamName", streamFileModel.getStreamName());
            if (appName != null && !appName.isEmpty()) {
                model.put("appName", appName);
                model.put("appType", appType);
                model.put("appSection", "streamfile_" + streamName);
                model.put("uiAppType", ApplicationModel.fixAppType(appType));
            }

            model.put("mode", "edit");

        } catch (Exception ex) {
            retVal = GetErrorMsg(ex, model);
        }

        return retVal;
    }

    @RequestMapping(method = RequestMethod.POST, value = "/applications/{appType}/streamfile_{streamName}/restart.htm", params = {
            "vhostName", "appName" })
    public String restartSMILForm(@RequestParam String vhostName, @RequestParam String appName, @PathVariable String appType,
            @PathVariable String streamName, @ModelAttribute("formData") ApplicationModel appConfigData, BindingResult result,
            ModelMap model) {

        // Same restart flow as restartForm, but on success it returns to this stream's detail
        // page, using streamName from the URL path.
        WMSResponse wmsResp = ApplicationController.restartApplication(vhostName, appName, appType);
        model.put("response", wmsResp);

        if (wmsResp != null && wmsResp.isSuccess())
            return getStreamFile(vhostName, appName, appType, streamName, model, "{appconfig.restarted}");
        else
            return "WMSResponse";
    }

    @RequestMapping(method = RequestMethod.POST, value = "/server/vhost/streamfile/copy.htm", params = { "srcFile", "dstFile",
            "vhost", "appName", "appType" })
    public String copyStreamFile(@RequestParam String vhost, @RequestParam String appName, @RequestParam String appType,
            @RequestParam String srcFile, @RequestParam String dstFile, ModelMap model) {
        // Stays empty only if no branch assigns it; every path below sets a view name or returns
        // one.
        String retVal = "";
        try {

            WMSResponse wmsResp = new WMSResponse();
            HashMap<String, String> newMap = new HashMap<String, String>();
            newMap.put("action", "copy");
            newMap.put("vhost", vhost);
            // streamType is set here but the copy URL is always built for the .stream actions; a
            // source ending in neither suffix leaves streamName empty.
            String streamType = "";
            String streamName = "";
            if (srcFile.endsWith(".stream")) {
                streamType = "stream";
                streamName = srcFile.replace(".stream", "");
            }
            if (srcFile.endsWith(".sdp")) {
                streamType = "sdp";
                streamName = srcFile.replace(".sdp", "");
            }

            String baseURI = "";
            newMap.put("streamfile", streamName);
            // A null or empty appType targets the virtual-host action; otherwise the application
            // action, which also needs appName and appType in the parameter map.
            if (appType == null || appType.isEmpty())
                baseURI = ConfigBase.getUrl(newMap, StreamFileAction.class);
            else {
                newMap.put("appName", appName);
                newMap.put("appType", appType);
                baseURI = ConfigBase.getUrl(newMap, StreamFileAppAction.class);
            }
            // The destination name is appended as the whole query string, URL-encoded as UTF-8;
            // for example dstFile "my copy" gives "...?my+copy".
            baseURI = baseURI + "?" + URLEncoder.encode(dstFile, "UTF-8");

            wmsResp = ActionBase.execAction(baseURI, AdminUIHelper.getClientSecurity());
            model.put("response", wmsResp);
            if (wmsResp != null && wmsResp.isSuccess()) {
                // The key is spelled "reloadApplciations", and a view reading it must use that
                // exact spelling.
                model.put("reloadApplciations", true);
                // The detail page is opened for dstFile as given, so the name passed to
                // StreamFileModel is the destination exactly as the user typed it.
                retVal = getStreamFile(vhost, appName, appType, dstFile, model, "{streamFiles.StreamFile.copied}");
            } else {
                return "WMSResponse";
            }

        } catch (ResourceException ex) {
            if (ex.getStatus() != null && ex.getStatus().getCode() == 404) {
                // Same 404 fallback as in getStreamFile: show the list with a not-found message
                // taken from StreamFilesModel.
                retVal = getStreamFiles(vhost, appName, appType, model);
                StreamFilesModel fils = (StreamFilesModel) model.get("formData");
                fils.setErrorMessage("{streamFiles.StreamFile.404}");
            } else
                retVal = GetErrorMsg(ex, model);
        } catch (Exception ex) {
            retVal = GetErrorMsg(ex, model);
        }
        return retVal;
    }

    @RequestMapping(method = RequestMethod.POST, value = "/server/vhost/streamfile/new.htm", params = { "streamName", "vhost",
            "appName", "appType", "uri" })
    public String addStreamFile(@RequestParam String vhost, @RequestParam String appName, @RequestParam String appType,
            @RequestParam String streamName, @RequestParam String uri, ModelMap model) {

        // The URI is set straight on the model's streamFileConfig before saving, so a new file is
        // created with just a name and a source URI.
        StreamFileModel streamFile = new StreamFileModel(vhost, appName, appType, streamName);
        streamFile.streamFileConfig.setUri(uri);
        String retVal = "streamfiles/index";

        try {
            BindingResult result = new BeanPropertyBindingResult(streamFile, "foobar");
            WMSResponse resp = streamFile.saveNewData(result, model);

            // On failure, including a null response, the response is rendered through the
            // "WMSResponse" view.
            if (resp != null && resp.isSuccess()) {
                // Calls the application-route getStreamFile overload, which passes a null message,
                // so the new file's page opens without a notice.
                retVal = getStreamFile(vhost, appName, appType, streamName, model);
            } else {
                model.put("response", resp);
                retVal = "WMSResponse";
            }

        } catch (Exception ex) {
            retVal = GetErrorMsg(ex, model);
        }

        return retVal;
    }

    @RequestMapping(method = RequestMethod.POST, value = "/server/vhost/streamfile/edit.htm", params = { "appType" })
    public String saveStreamFile(@RequestParam String appType, @ModelAttribute("formData") StreamFileModel formData,
            BindingResult result, ModelMap model) {
        String retVal = "streamfile/index";
        try {

            // An empty advanced model is put under "formDataAdv" so the detail view has both
            // attributes even when it is re-rendered with errors.
            model.put("formDataAdv", new StreamFileModelAdv());

            model.put("mode", "edit");
            model.put("vhost", formData.getVhost());
            model.put("appName", formData.getAppName());
            model.put("appType", appType);
            model.put("streamName", formData.getStreamName());

            // Each step depends on the one before: commitUIData copies the submitted UI values
            // into the model, setFieldsToSave prepares what will be written, and only then can the
            // validator and save see the final values. A false result from commitUIData stops here
            // with a data-mismatch error.
            if (!formData.commitUIData()) {
                result.rejectValue("errorMessage", "common.formErrorDataMismatch");
                model.put("mode", "edit");
                return retVal;
            }

            formData.setFieldsToSave();

            validator.validate(formData, result);
            if (result.hasErrors()) {
                // A general form error is added only when no error is already on errorMessage, so
                // the banner is not reported twice.
                if (!result.hasFieldErrors("errorMessage"))
                    result.rejectValue("errorMessage", "common.formError");
                return retVal;
            }

            WMSResponse resp = formData.saveData(result, model);

            // A failed save re-renders the edit form with the server's message instead of leaving
            // the page.
            if (!resp.isSuccess()) {
                formData.setErrorMessage(resp.message);
                return retVal;
            }

            // "quickEdit", set by the server-level edit route, returns to the list page; any other
            // or null action returns to the stream's detail page.
            if (formData.getAction() != null && formData.getAction().equals("quickEdit"))
                retVal = getStreamFiles(formData.getVhost(), formData.getAppName(), appType, model,
                        "{streamFiles.StreamFile.formSaved}");
            else
                retVal = getStreamFile(formData.getVhost(), formData.getAppName(), appType, formData.getStreamName(), model,
                        "{streamFiles.StreamFile.formSaved}");
        } catch (Exception ex) {
            retVal = GetErrorMsg(ex, model);
        }
        return retVal;
    }

    @RequestMapping(method = RequestMethod.POST, value = "/server/vhost/streamfile/edit_adv.htm", params = { "appType" })
    public String saveStreamFileStreamAdv(@RequestParam String appType,
            @ModelAttribute("formData") StreamFileModelAdv formDataAdv, BindingResult result, ModelMap model) {
        // Validation failures and failed saves re-render the "streamfilestream/index" view, while
        // a successful save moves on to the "streamfile/index" detail page via getStreamFile.
        String retVal = "streamfilestream/index";

        try {
            model.put("mode", "edit");
            model.put("vhost", formDataAdv.getVhost());
            model.put("appName", formDataAdv.getAppName());
            model.put("appType", appType);
            model.put("streamName", formDataAdv.getStreamName());

            if (!formDataAdv.commitUIData()) {
                result.rejectValue("errorMessage", "common.formErrorDataMismatch");
                model.put("mode", "edit");
                return retVal;
            }

            // Unlike saveStreamFile, there is no setFieldsToSave step; commitUIData is followed
            // directly by validation.
            validator.validate(formDataAdv, result);
            if (result.hasErrors()) {
                if (!result.hasFieldErrors("errorMessage"))
                    result.rejectValue("errorMessage", "common.formError");
                return retVal;
            }

            WMSResponse resp = formDataAdv.saveData(result, model);

            if (!resp.isSuccess()) {
                formDataAdv.setErrorMessage(resp.message);
                return retVal;
            }

            retVal = getStreamFile(formDataAdv.getVhost(), formDataAdv.getAppName(), appType, formDataAdv.getStreamName(), model,
                    "{streamFiles.StreamFile.formSaved}");
        } catch (Exception ex) {
            retVal = GetErrorMsg(ex, model);
        }

        return retVal;
    }

    @RequestMapping(method = RequestMethod.POST, value = "/server/vhost/streamfile/connect.htm", params = { "vhost",
            "connectAppName", "connectAppInstance", "streamFile", "mediaCasterType" })
    public String connectStreamFileForm(@RequestParam String vhost, @RequestParam String connectAppName,
            @RequestParam String connectAppInstance, @RequestParam String streamFile, @RequestParam String mediaCasterType,
            ModelMap model) {
        return connectStreamFileForm(vhost, null, null, connectAppName, connectAppInstance, streamFile, mediaCasterType, model);
    }

    @RequestMapping(method = RequestMethod.POST, value = "/applications/{appType}/streamfile/connect.htm", params = { "vhost",
            "appName", "connectAppName", "connectAppInstance", "streamFile", "mediaCasterType" })
    public String connectStreamFileForm(@RequestParam String vhost, @PathVariable("appType") String appType,
            @RequestParam String appName, @RequestParam String connectAppName, @RequestParam String connectAppInstance,
            @RequestParam String streamFile, @RequestParam String mediaCasterType, ModelMap model) {
        // Messages are resolved here from the ValidationMessages bundle in
        // ModelBase.currentLocale, because they are joined with the file name into a literal text
        // rather than passed as a braced key.
        ResourceBundle messages = ResourceBundle.getBundle("ValidationMessages", ModelBase.currentLocale);
        WMSResponse wmsResp = new WMSResponse();
        String retVal = "streamfiles/index";
        HashMap<String, String> newMap = new HashMap<String, String>();
        newMap.put("action", "connect");
        newMap.put("vhost", vhost);
        String streamType = "";
        String streamName = "";
        // The suffix picks the REST action and the parameter name: ".stream" uses "streamfile" and
        // ".sdp" uses "sdpfile", each with the suffix removed, so "cam.sdp" is sent as "cam". With
        // neither suffix no action URL is chosen and baseURI stays empty.
        if (streamFile.endsWith(".stream")) {
            streamType = "stream";
            streamName = streamFile.replace(".stream", "");
        }
        if (streamFile.endsWith(".sdp")) {
            streamType = "sdp";
            streamName = streamFile.replace(".sdp", "");
        }

        String baseURI = "";
        if (appType == null || appType.isEmpty()) {
            if (streamType.equals("stream")) {
                newMap.put("streamfile", streamName);
                baseURI = ConfigBase.getUrl(newMap, StreamFileAction.class);
            } else if (streamType.equals("sdp")) {
                newMap.put("sdpfile", streamName);
                baseURI = ConfigBase.getUrl(newMap, SDPFileAction.class);
            }
        } else {
            newMap.put("appName", appName);
            newMap.put("appType", appType);
            if (streamType.equals("stream")) {
                newMap.put("streamfile", streamName);
                baseURI = ConfigBase.getUrl(newMap, StreamFileAppAction.class);
            } else if (streamType.equals("sdp")) {
                newMap.put("sdpfile", streamName);
                baseURI = ConfigBase.getUrl(newMap, SDPFileAppAction.class);
            }
        }
        try {
            // Connect options go in the query string, each value URL-encoded as UTF-8; for example
            // instance "_definst_" and caster "rtp" give
            // "?appInstance=_definst_&mediaCasterType=rtp&connectAppName=...".
            baseURI = baseURI + "?appInstance=" + URLEncoder.encode(connectAppInstance, "UTF-8") + "&mediaCasterType="
                    + URLEncoder.encode(mediaCasterType, "UTF-8") + "&connectAppName=" + URLEncoder.encode(connectAppName, "UTF-8");

            wmsResp = ActionBase.execAction(baseURI, AdminUIHelper.getClientSecurity());
            model.put("response", wmsResp);

            if (wmsResp.isSuccess()) {
                retVal = getStreamFiles(vhost, appName, appType, model,
                        messages.getString("common.connectSuccessful") + " " + StringEscapeUtils.escapeHtml(streamFile));
            } else {
                // A failed connect still shows the list page, with the server's message as the
                // error instead of the "WMSResponse" view.
                retVal = getStreamFiles(vhost, appName, appType, model);
                StreamFilesModel fils = (StreamFilesModel) model.get("formData");
                fils.setErrorMessage(wmsResp.message);
            }
        } catch (ResourceException ex) {
            if (ex.getStatus() != null && ex.getStatus().getCode() == 404) {
                retVal = getStreamFiles(vhost, appName, appType, model);
                StreamFilesModel fils = (StreamFilesModel) model.get("formData");
                // The not-found text names both the file and the target application, and each is
                // HTML-escaped before being joined.
                fils.setErrorMessage(messages.getString("streamFiles.StreamFile.404") + " "
                        + StringEscapeUtils.escapeHtml(streamFile) + " "
                        + messages.getString("streamFiles.StreamFile.404.for") + " "
                        + StringEscapeUtils.escapeHtml(connectAppName));
            } else
                retVal = GetErrorMsg(ex, model);
        } catch (Exception ex) {
            retVal = GetErrorMsg(ex, model);
        }

        return retVal;
    }

    @RequestMapping(method = RequestMethod.POST, value = "/server/vhost/streamfile/addtostartupstreams.htm", params = {
            "vhost", "streamAppName", "appInstance", "streamFile", "mediaCasterType" })
    public String addToStartupStreamsForm(@RequestParam String vhost, String streamAppName, String appInstance, String streamFile,
            String mediaCasterType, ModelMap model) {
        // Server-level form: appType and appName are passed as "", so getStreamFiles adds no
        // application keys to the model.
        String retVal = addToStartupStreamsAppForm("", vhost, "", streamAppName, appInstance, streamFile, mediaCasterType, model);
        return retVal;
    }

    @RequestMapping(method = RequestMethod.POST, value = "/applications/{appType}/streamfile/addtostartupstreams.htm", params = {
            "vhost", "appName", "streamAppName", "appInstance", "streamFile", "mediaCasterType" })
    public String addToStartupStreamsAppForm(@PathVariable("appType") String appType, @RequestParam String vhost, String appName,
            String streamAppName, String appInstance, String streamFile, String mediaCasterType, ModelMap model) {
        String retVal = "streamfiles/index";
        try {
            // StartupStreamsController does the actual add; this handler only picks which message
            // the list page shows.
            WMSResponse resp = StartupStreamsController.addToStartupStreams(vhost, streamAppName, appInstance, streamFile,
                    mediaCasterType, model);

            if (resp != null && resp.isSuccess()) {
                retVal = getStreamFiles(vhost, appName, appType, model, "{startupStreams.startupStream.added}");
            } else {
                retVal = getStreamFiles(vhost, appName, appType, model);
                StreamFilesModel streamFiles = (StreamFilesModel) model.get("formData");
                // The failure text is searched for "(409)", which is taken as a duplicate startup
                // stream and mapped to its own message key; any other failure is shown as "Error:"
                // followed by the server's message.
                if (resp.getMessage().contains("(409)"))
                    streamFiles.setErrorMessage("{startupStreams.startupStream.dup}");
                else
                    streamFiles.setErrorMessage("Error:" + resp.getMessage());
            }

        } catch (Exception ex) {
            retVal = GetErrorMsg(ex, model);
        }

        return retVal;
    }

}
