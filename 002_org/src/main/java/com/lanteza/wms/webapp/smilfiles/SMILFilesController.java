/*
 * Serves the admin UI pages for SMIL files at two scopes: a virtual host alone (the /server/vhost
 * URLs) or one application inside it (the /applications/{appType} URLs, which also carry appName).
 * Each GET route hands off to one of three worker methods, getSMILFiles, getSMILFile and
 * getSMILFileStream. Each builds a model object, loads it, fills the ModelMap with "formData" plus
 * context keys, and returns a view name. Write routes change data through model objects or REST
 * actions, then reuse those workers to render the list, file or stream page with a brace-wrapped
 * message key. A failed response renders the "WMSResponse" view, and an exception renders whatever
 * GetErrorMsg returns. Stream edits never save one stream alone: they load the whole SMIL file,
 * replace, append or remove one entry of its stream list, and save the whole file back.
 */
package com.lanteza.wms.webapp.smilfiles;

import com.lanteza.wms.rest.ActionBase;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.WMSResponse;
import com.lanteza.wms.rest.application.smil.SMILFileAppAction;
import com.lanteza.wms.rest.vhost.smil.SMILFileAction;
import com.lanteza.wms.webapp.AdminUIHelper;
import com.lanteza.wms.webapp.ControllerBase;
import com.lanteza.wms.webapp.ModelBase;
import com.lanteza.wms.webapp.application.ApplicationController;
import com.lanteza.wms.webapp.application.ApplicationModel;
import com.lanteza.wms.webapp.startupstreams.StartupStreamsController;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.ResourceBundle;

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

@Controller
public class SMILFilesController extends ControllerBase {

    /**
     * Injected by Spring and replaceable through setValidator. It is read by saveSMILFile,
     * saveSMILFileStream, addSMILFileStream and saveSMILFileStreamAdv, each time only after
     * commitUIData has returned true.
     */
    @Autowired
    private Validator validator;

    /**
     * Overrides the base-class setter so that the assigned validator lands in this class's own
     * field, which the four save handlers read.
     */
    @Override
    public void setValidator(Validator validator) {
        this.validator = validator;
    }

    /**
     * Vhost-scope list page. Passing null for appName and appType makes the worker skip every
     * application-specific model key.
     */
    @RequestMapping(method = RequestMethod.GET, value = "/server/vhost/smilfiles/view.htm", params = {"vhost"})
    public String getSMILFiles(@RequestParam String vhost, ModelMap model) {
        return getSMILFiles(vhost, null, null, model, null);
    }

    /**
     * Application-scope list page. appType comes from the URL path; vhost and appName come from
     * query parameters.
     */
    @RequestMapping(method = RequestMethod.GET, value = "/applications/{appType}/smilfiles/view.htm", params = {"vhost", "appName"})
    public String getSMILFiles(@RequestParam String vhost, @RequestParam String appName, @PathVariable("appType") String appType, ModelMap model) {
        return getSMILFiles(vhost, appName, appType, model, null);
    }

    /**
     * Shared renderer for the SMIL file list, also used by the write handlers to show a result
     * message. The view is "smilfiles/index" unless anything throws, in which case GetErrorMsg
     * picks the view. "formData" is stored only after loadUIData returns, and several callers read
     * it back and cast it to SMILFilesModel to set an error message.
     */
    public String getSMILFiles(String vhost, String appName, String appType, ModelMap model, String genericMessage) {
        String retVal = "smilfiles/index";
        SMILFilesModel smilFiles = new SMILFilesModel(vhost, appName);
        try {
            // Callers pass message keys wrapped in braces, for example "{appconfig.restarted}".
            // The message is added before loading so it is part of the model when the page
            // renders.
            if (genericMessage != null)
                smilFiles.addGenericMessage(genericMessage);
            smilFiles.loadUIData();
            // The return value is not used here.
            smilFiles.hasWarnings();
            model.put("formData", smilFiles);
            model.put("vhost", vhost);
            // An empty appName counts as vhost scope, the same as null. addToStartupStreamsForm
            // relies on this when it passes "" for appName.
            if (appName != null && !appName.isEmpty()) {
                model.put("appName", appName);
                model.put("appType", appType);
                model.put("appSection", "smilfiles");
                model.put("uiAppType", ApplicationModel.fixAppType(appType));
            }
            model.put("mode", "view");
        } catch (Exception ex) {
            retVal = GetErrorMsg(ex, model);
        }
        return retVal;
    }

    /**
     * Restarts the whole application through ApplicationController. The response is stored before
     * the branch so the "WMSResponse" view can show it; on success the list page is re-rendered
     * with the restarted message instead.
     */
    @RequestMapping(method = RequestMethod.POST, value = "/applications/{appType}/smilfiles/restart.htm", params = {"vhostName", "appName"})
    public String restartForm(@RequestParam String vhostName, @RequestParam String appName, @PathVariable String appType, @ModelAttribute("formData") ApplicationModel appConfigData, BindingResult result, ModelMap model) {
        WMSResponse wmsResp = ApplicationController.restartApplication(vhostName, appName, appType);
        model.put("response", wmsResp);
        if (wmsResp != null && wmsResp.isSuccess()) {
            return getSMILFiles(vhostName, appName, appType, model, "{appconfig.restarted}");
        }
        return "WMSResponse";
    }

    // SMIL Files
    // SMILFile General
    @RequestMapping(method = RequestMethod.GET, value = "/server/vhost/smilfile/delete.htm", params = {"smilFileName", "vhost", "appName", "appType"})
    public String deleteSMILFile(@RequestParam String vhost, @RequestParam String appName, @RequestParam String appType, @RequestParam String smilFileName, ModelMap model) {
        SMILFileModel smilFile = new SMILFileModel(vhost, appName, appType, smilFileName);
        String retVal = "smilfiles/index";
        // Stored before the try block so the appType context is in the model even when the
        // response or error view is returned.
        model.put("appType", appType);
        try {
            // This request has no bound form, so a fresh BindingResult around the model object is
            // built to satisfy deleteData's signature.
            BindingResult result = new BeanPropertyBindingResult(smilFile, "foobar");
            WMSResponse resp = smilFile.deleteData(result, model);
            // A null or unsuccessful response goes to the "WMSResponse" view with that response.
            // Success re-renders the list page, because the deleted file can no longer be shown.
            if (resp != null && resp.isSuccess()) {
                retVal = getSMILFiles(vhost, appName, appType, model, "{smilFiles.SMILFile.deleted}");
            } else {
                model.put("response", resp);
                return "WMSResponse";
            }
        } catch (Exception ex) {
            retVal = GetErrorMsg(ex, model);
        }
        return retVal;
    }

    /**
     * Vhost-scope page for one SMIL file. The null appName and appType keep application keys out
     * of the model.
     */
    @RequestMapping(method = RequestMethod.GET, value = "/server/vhost/smilfile/view.htm", params = {"vhost", "smilFile"})
    public String getSMILFile(@RequestParam String vhost, @RequestParam String smilFile, ModelMap model) {
        return getSMILFile(vhost, null, null, smilFile, model, null);
    }

    /**
     * Application-scope page for one SMIL file. appType comes from the path.
     */
    @RequestMapping(method = RequestMethod.GET, value = "/applications/{appType}/smilfile/view.htm", params = {"vhost", "appName", "smilFile"})
    public String getSMILFile(@RequestParam String vhost, @RequestParam String appName, @RequestParam String smilFile, @PathVariable("appType") String appType, ModelMap model) {
        return getSMILFile(vhost, appName, appType, smilFile, model, null);
    }

    /**
     * Shared renderer for a single SMIL file. appSection is "smilfile_" plus the name, the same
     * pattern that restartSMILForm's path "smilfile_{smilFile}" matches. smilName in the model
     * comes from the loaded model object rather than from the raw parameter.
     */
    public String getSMILFile(String vhost, String appName, String appType, String smilName, ModelMap model, String genericMessage) {
        String retVal = "smilfile/index";
        SMILFileModel smilFileModel = new SMILFileModel(vhost, appName, appType, smilName);
        try {
            if (genericMessage != null)
                smilFileModel.addGenericMessage(genericMessage);
            smilFileModel.loadUIData();
            smilFileModel.hasWarnings();
            model.put("formData", smilFileModel);
            model.put("vhost", vhost);
            model.put("smilName", smilFileModel.getSmilName());
            if (appName != null && !appName.isEmpty()) {
                model.put("appName", appName);
                model.put("appType", appType);
                model.put("appSection", "smilfile_" + smilName);
                model.put("uiAppType", ApplicationModel.fixAppType(appType));
            }
            model.put("mode", "view");
        } catch (ResourceException ex) {
            if (ex.getStatus() != null && ex.getStatus().getCode() == 404) {
                retVal = getSMILFiles(vhost, appName, appType, model);
                SMILFilesModel fils = (SMILFilesModel) model.get("formData");
                fils.setErrorMessage("{smilFiles.SMILFile.404}");
            } else {
                retVal = GetErrorMsg(ex, model);
            }
        } catch (Exception ex) {
            retVal = GetErrorMsg(ex, model);
        }
        return retVal;
    }

    /**
     * Renders the view page, then switches it to edit mode. Whatever object getSMILFile left under
     * "formData" receives the action. After a 404 fallback, that object is the list model.
     */
    @RequestMapping(method = RequestMethod.GET, value = "/server/vhost/smilfile/edit.htm", params = {"vhost", "smilFile", "action"})
    public String getSmilFileEdit(@RequestParam String vhost, @RequestParam String smilFile, @RequestParam String action, ModelMap model) {
        String retVal = getSMILFile(vhost, null, null, smilFile, model, null);
        ModelBase mBase = (ModelBase) model.get("formData");
        // No formData means loading failed before anything was stored, so the error view from
        // getSMILFile is returned unchanged.
        if (mBase == null)
            return retVal;
        mBase.setAction(action);
        model.put("action", action);
        model.put("mode", "edit");
        return retVal;
    }

    /**
     * Application-scope variant of the edit page. It runs the same steps as the vhost-scope
     * version, but keeps appName and appType in the model.
     */
    @RequestMapping(method = RequestMethod.GET, value = "/applications/{appType}/smilfile/edit.htm", params = {"vhost", "appName", "smilFile", "action"})
    public String getSmilFileEdit(@RequestParam String vhost, @RequestParam String appName, @RequestParam String smilFile, @PathVariable("appType") String appType, @RequestParam String action, ModelMap model) {
        String retVal = getSMILFile(vhost, appName, appType, smilFile, model, null);
        ModelBase mBase = (ModelBase) model.get("formData");
        if (mBase == null)
            return retVal;
        mBase.setAction(action);
        model.put("action", action);
        model.put("mode", "edit");
        return retVal;
    }

    /**
     * smilFile is taken from the "smilfile_{smilFile}" path segment, which matches the appSection
     * value set by getSMILFile. After a successful application restart, the same file page is
     * shown again with the restarted message.
     */
    @RequestMapping(method = RequestMethod.POST, value = "/applications/{appType}/smilfile_{smilFile}/restart.htm", params = {"vhostName", "appName"})
    public String restartSMILForm(@RequestParam String vhostName, @RequestParam String appName, @PathVariable String appType, @PathVariable String smilFile, @ModelAttribute("formData") ApplicationModel appConfigData, BindingResult result, ModelMap model) {
        WMSResponse wmsResp = ApplicationController.restartApplication(vhostName, appName, appType);
        model.put("response", wmsResp);
        if (wmsResp != null && wmsResp.isSuccess()) {
            return getSMILFile(vhostName, appName, appType, smilFile, model, "{appconfig.restarted}");
        }
        return "WMSResponse";
    }

    // SMILFileStream
    @RequestMapping(method = RequestMethod.GET, value = "/server/vhost/smilfile/stream/view.htm", params = {"vhost", "smilFile", "idx", "smilType"})
    public String getSMILFileStream(@RequestParam String vhost, @RequestParam String smilFile, @RequestParam int idx, @RequestParam String smilType, ModelMap model) {
        return getSMILFileStream(vhost, null, null, smilFile, idx, smilType, model, null);
    }

    @RequestMapping(method = RequestMethod.GET, value = "/applications/{appType}/smilfile/stream/view.htm", params = {"vhost", "appName", "smilFile", "idx", "smilType"})
    public String getSMILFileStream(@RequestParam String vhost, @RequestParam String appName, @RequestParam String smilFile, @RequestParam int idx, @RequestParam String smilType, @PathVariable("appType") String appType, ModelMap model) {
        return getSMILFileStream(vhost, appName, appType, smilFile, idx, smilType, model, null);
    }

    /**
     * Shared renderer for one stream inside a SMIL file. It puts the same model object under both
     * "formData" and "formDataAdv", so the basic and advanced forms on the page bind to a single
     * instance. smilStreamName, streamType and idx are read back from the loaded model, not echoed
     * from the request.
     */
    public String getSMILFileStream(String vhost, String appName, String appType, String smilFile, int idx, String smilType, ModelMap model, String genericMessage) {
        String retVal = "smilfilestream/index";
        SMILFileStreamModel smilFileModel = new SMILFileStreamModel(vhost, appName, appType, smilFile, idx, smilType);
        try {
            if (genericMessage != null)
                smilFileModel.addGenericMessage(genericMessage);
            smilFileModel.loadUIData();
            smilFileModel.hasWarnings();
            model.put("formData", smilFileModel);
            model.put("formDataAdv", smilFileModel);
            model.put("vhost", vhost);
            model.put("smilName", smilFileModel.getSmilName());
            model.put("smilStreamName", smilFileModel.getSrc());
            model.put("streamType", smilFileModel.getType());
            model.put("idx", smilFileModel.getIdx());
            if (appName != null && !appName.isEmpty()) {
                model.put("appName", appName);
                model.put("appType", appType);
                // The section key uses the file name parameter, so stream pages highlight the same
                // section as their parent file page.
                model.put("appSection", "smilfile_" + smilFile);
                model.put("uiAppType", ApplicationModel.fixAppType(appType));
            }
            model.put("mode", "view");
        } catch (Exception ex) {
            retVal = GetErrorMsg(ex, model);
        }
        return retVal;
    }

    @RequestMapping(method = RequestMethod.GET, value = "/server/vhost/smilfile/stream/edit.htm", params = {"vhost", "smilFile", "idx", "smilType", "action"})
    public String editSMILFileStream(@RequestParam String vhost, @RequestParam String smilFile, @RequestParam int idx, @RequestParam String smilType, @RequestParam String action, ModelMap model) {
        String retVal = getSMILFileStream(vhost, null, null, smilFile, idx, smilType, model, null);
        ModelBase mBase = (ModelBase) model.get("formData");
        // No formData means the stream failed to load, so the error view is returned without
        // setting an action.
        if (mBase == null)
            return retVal;
        mBase.setAction(action);
        model.put("action", action);
        model.put("mode", "edit");
        return retVal;
    }

    @RequestMapping(method = RequestMethod.GET, value = "/applications/{appType}/smilfile/stream/edit.htm", params = {"vhost", "appName", "smilFile", "idx", "smilType", "action"})
    public String editSMILFileStream(@RequestParam String vhost, @RequestParam String appName, @RequestParam String smilFile, @RequestParam int idx, @RequestParam String smilType, @RequestParam String action, @PathVariable("appType") String appType, ModelMap model) {
        String retVal = getSMILFileStream(vhost, appName, appType, smilFile, idx, smilType, model, null);
        ModelBase mBase = (ModelBase) model.get("formData");
        if (mBase == null)
            return retVal;
        mBase.setAction(action);
        model.put("action", action);
        model.put("mode", "edit");
        return retVal;
    }

    @RequestMapping(method = RequestMethod.GET, value = "/server/vhost/smilfile/stream/edit_adv.htm", params = {"vhost", "idx", "appType", "appName", "smilFile"})
    public String getSMILFileStreampEditAdv(@RequestParam String vhost, @RequestParam int idx, @RequestParam String appType, @RequestParam String appName, @RequestParam String smilFile, ModelMap model) {
        SMILFileStreamModel smilFileModel = new SMILFileStreamModel(vhost, appName, appType, smilFile, idx, "");
        String retVal = "smilfilestream/index";
        try {
            smilFileModel.loadUIData();
            smilFileModel.hasWarnings();
            model.put("formData", smilFileModel);
            model.put("formDataAdv", smilFileModel);
            model.put("vhost", vhost);
            model.put("smilName", smilFileModel.getSmilName());
            model.put("smilStreamName", smilFileModel.getSrc());
            model.put("streamType", smilFileModel.getType());
            model.put("idx", smilFileModel.getIdx());
            if (appName != null && !appName.isEmpty()) {
                model.put("appName", appName);
                model.put("appType", appType);
                model.put("appSection", "smilfile");
                model.put("uiAppType", ApplicationModel.fixAppType(appType));
            }
            model.put("mode", "edit");
        } catch (Exception ex) {
            retVal = GetErrorMsg(ex, model);
        }
        return retVal;
    }

    @RequestMapping(method = RequestMethod.GET, value = "/server/vhost/smilfile/stream/delete.htm", params = {"vhost", "appName", "appType", "smilFile", "idx"})
    public String deleteSMILFileStream(@RequestParam String vhost, @RequestParam String appName, @RequestParam String appType, @RequestParam String smilFile, @RequestParam int idx, ModelMap model) {
        SMILFileModel formData = new SMILFileModel(vhost, appName, appType, smilFile);
        String retVal = "smilfilestream/index";
        model.put("appType", appType);
        try {
            // Loading must come first, so that idx refers to a position in the list as it is
            // currently stored.
            formData.loadUIData();
            formData.removeStream(idx);
            BindingResult result = new BeanPropertyBindingResult(formData, "foobar");
            WMSResponse resp = formData.saveData(result, model);
            // Here resp is dereferenced without a null check, unlike deleteSMILFile. On failure
            // the response is shown on the generic "WMSResponse" view.
            if (!resp.isSuccess()) {
                model.put("response", resp);
                return "WMSResponse";
            }
            // vhost, appName and the SMIL name are read back from the model object, while appType
            // is the request parameter.
            retVal = getSMILFile(formData.getVhost(), formData.getAppName(), appType, formData.getSmilName(), model, "{smilFiles.SMILFile.stream.deleted}");
        } catch (Exception ex) {
            retVal = GetErrorMsg(ex, model);
        }
        return retVal;
    }

    @RequestMapping(method = RequestMethod.POST, value = "/server/vhost/smilfile/copy.htm", params = {"srcFile", "dstFile", "vhost", "appName", "appType"})
    public String copySMILFile(@RequestParam String vhost, @RequestParam String appName, @RequestParam String appType, @RequestParam String srcFile, @RequestParam String dstFile, ModelMap model) {
        String retVal = "";
        try {
            WMSResponse wmsResp = new WMSResponse();
            String baseURI;
            HashMap<String, String> newMap = new HashMap<String, String>();
            // The map feeds ConfigBase.getUrl, which builds the action URL. The "smilfile" entry
            // is the source file; the destination travels in the query string.
            newMap.put("action", "copy");
            newMap.put("vhost", vhost);
            newMap.put("appName", appName);
            newMap.put("appType", appType);
            newMap.put("smilfile", srcFile);
            newMap.put("action", "copy");
            // An empty appType selects the vhost-level action class SMILFileAction; any other
            // value selects the application-level SMILFileAppAction.
            if (appType.isEmpty())
                baseURI = ConfigBase.getUrl(newMap, SMILFileAction.class);
            else
                baseURI = ConfigBase.getUrl(newMap, SMILFileAppAction.class);

            // The encoded destination name becomes the whole query string, with no key. For
            // example, dstFile "my copy" gives "?my+copy", because URLEncoder turns spaces into
            // "+".
            baseURI += "?" + URLEncoder.encode(dstFile, "UTF-8");

            // Sent with the admin UI's client security settings. The response is stored before the
            // check so the "WMSResponse" view can display it.
            wmsResp = ActionBase.execAction(baseURI, AdminUIHelper.getClientSecurity());
            model.put("response", wmsResp);
            if (wmsResp == null || !wmsResp.isSuccess())
                return "WMSResponse";

            // Sets the "reloadApplciations" flag in the model, then renders the page of the copy
            // (dstFile), not the source.
            model.put("reloadApplciations", true);
            retVal = getSMILFile(vhost, appName, appType, dstFile, model, "{smilFiles.SMILFile.copied}");
        } catch (ResourceException ex) {
            if (ex.getStatus() != null && ex.getStatus().getCode() == 404) {
                retVal = getSMILFiles(vhost, appName, appType, model);
                SMILFilesModel fils = (SMILFilesModel) model.get("formData");
                fils.setErrorMessage("{smilFiles.SMILFile.404}");

            } else {
                retVal = GetErrorMsg(ex, model);
            }
        } catch (Exception ex) {
            retVal = GetErrorMsg(ex, model);
        }
        return retVal;
    }

    @RequestMapping(method = RequestMethod.POST, value = "/server/vhost/smilfile/new.htm", params = {"smilName", "title", "vhost", "appName", "appType"})
    public String addSMILFile(@RequestParam String vhost, @RequestParam String appName, @RequestParam String appType, @RequestParam String smilName, @RequestParam String title, ModelMap model) {
        SMILFileModel smilFile = new SMILFileModel(vhost, appName, appType, smilName);
        // The title is set both on the model object and on its file configuration object.
        smilFile.setTitle(title);
        smilFile.getSmileFileConfig().setTitle(title);
        String retVal = "smilfiles/index";
        try {
            BindingResult result = new BeanPropertyBindingResult(smilFile, "foobar");
            // saveNewData is used here rather than saveData, the call the other save handlers
            // make.
            WMSResponse resp = smilFile.saveNewData(result, model);
            // On failure the response is shown on the generic "WMSResponse" view.
            if (resp != null && resp.isSuccess()) {
                retVal = getSMILFile(vhost, appName, appType, smilName, model, "{smilFiles.SMILFile.added}");
            } else {
                model.put("response", resp);
                return "WMSResponse";
            }
        } catch (Exception ex) {
            retVal = GetErrorMsg(ex, model);
        }
        return retVal;
    }

    @RequestMapping(method = RequestMethod.POST, value = "/server/vhost/smilfile/edit.htm", params = {"appType"})
    public String saveSMILFile(@RequestParam String appType, @ModelAttribute("formData") SMILFileModel formData, BindingResult result, ModelMap model) {
        String retVal = "smilfilestream/index";
        try {
            model.put("mode", "edit");
            model.put("vhost", formData.getVhost());
            model.put("appName", formData.getAppName());
            model.put("appType", appType);
            model.put("smilName", formData.getSmilName());

            // A false result from commitUIData is reported as a data-mismatch error on the
            // errorMessage field, and validation is skipped.
            if (!formData.commitUIData()) {
                result.rejectValue("errorMessage", "common.formErrorDataMismatch");
                model.put("mode", "edit");
                return retVal;
            }
            validator.validate(formData, result);

            if (result.hasErrors()) {
                // Any validation error guarantees a general form error on errorMessage, unless one
                // is already there, so the form always shows a summary.
                if (!result.hasFieldErrors("errorMessage")) {
                    result.rejectValue("errorMessage", "common.formError");
                }
                return retVal;
            } else {
                WMSResponse resp = formData.saveData(result, model);
                // A failed save copies the response message onto the bound form object and returns
                // to the form.
                if (!resp.isSuccess()) {
                    formData.setErrorMessage(resp.message);
                    return retVal;
                } else {
                    // An action of "quickEdit" returns to the list page. Any other action, or
                    // none, returns to this file's page. Both show the formSaved message.
                    if (formData.getAction() != null && formData.getAction().equals("quickEdit")) {
                        retVal = getSMILFiles(formData.getVhost(), formData.getAppName(), appType, model, "{smilFiles.SMILFile.formSaved}");
                    } else {
                        retVal = getSMILFile(formData.getVhost(), formData.getAppName(), appType, formData.getSmilName(), model, "{smilFiles.SMILFile.formSaved}");
                    }
                }
            }
        } catch (Exception ex) {
            retVal = GetErrorMsg(ex, model);
        }
        return retVal;
    }

    @RequestMapping(method = RequestMethod.POST, value = "/server/vhost/smilfile/stream/edit.htm", params = {"appType"})
    public String saveSMILFileStream(@RequestParam String appType, @ModelAttribute("formData") SMILFileStreamModel formData, BindingResult result, ModelMap model) {
        String retVal = "smilfilestream/index";
        try {

            model.put("mode", "edit");
            model.put("vhost", formData.getVhost());
            model.put("appName", formData.getAppName());
            model.put("appType", appType);
            model.put("smilName", formData.getSmilName());
            model.put("smilStreamName", formData.getSrc());
            model.put("streamType", formData.getType());
            model.put("idx", formData.getIdx());
            model.put("formDataAdv", formData);

            // Basic-form save: advMode is false while commitUIData runs, whereas
            // saveSMILFileStreamAdv sets it to true.
            formData.advMode = false;
            if (!formData.commitUIData()) {
                result.rejectValue("errorMessage", "common.formErrorDataMismatch");
                model.put("mode", "edit");
                return retVal;
            }
            validator.validate(formData, result);

            if (result.hasErrors()) {
                if (!result.hasFieldErrors("errorMessage")) {
                    result.rejectValue("errorMessage", "common.formError");
                }
                return retVal;
            } else {

                // The parent file is loaded fresh and the entry at idx is replaced with the edited
                // stream configuration, so every other stream is written back as currently stored.
                SMILFileModel smilFile = new SMILFileModel(formData.getVhost(), formData.getAppName(), appType, formData.getSmilName());
                smilFile.loadUIData();
                smilFile.smilFileConfig.getStreams().set(formData.getIdx(), formData.getSmilFileStreamConfig());
                WMSResponse resp = smilFile.saveData(result, model);
                if (!resp.isSuccess()) {
                    // The error is set on formData, which is the object bound to the view.
                    formData.setErrorMessage(resp.message);
                    return retVal;
                } else {
                    if (formData.getAction() != null && formData.getAction().equals("quickEdit")) {
                        retVal = getSMILFile(formData.getVhost(), formData.getAppName(), appType, formData.getSmilName(), model, "{smilFiles.SMILFile.stream.formSaved}");
                    } else {
                        retVal = getSMILFileStream(formData.getVhost(), formData.getAppName(), appType, formData.getSmilName(), formData.getIdx(), formData.getType(), model, "{smilFiles.SMILFile.stream.formSaved}");
                    }
                }
            }
        } catch (Exception ex) {
            retVal = GetErrorMsg(ex, model);
        }
        return retVal;
    }

    @RequestMapping(method = RequestMethod.POST, value = "/server/vhost/smilfile/stream/add.htm", params = {"appType"})
    public String addSMILFileStream(@RequestParam String appType, @ModelAttribute("formData") SMILFileStreamModel formData, BindingResult result, ModelMap model) {
        String retVal = "smilfilestream/index";
        try {
            model.put("mode", "edit");
            model.put("vhost", formData.getVhost());
            model.put("appName", formData.getAppName());
            model.put("appType", appType);
            model.put("smilName", formData.getSmilName());
            model.put("smilStreamName", formData.getSrc());
            model.put("streamType", formData.getType());
            model.put("idx", formData.getIdx());
            model.put("formDataAdv", formData);

            formData.advMode = false;
            if (!formData.commitUIData()) {
                result.rejectValue("errorMessage", "common.formErrorDataMismatch");
                model.put("mode", "edit");
                return retVal;
            }
            validator.validate(formData, result);

            if (result.hasErrors()) {
                if (!result.hasFieldErrors("errorMessage")) {
                    result.rejectValue("errorMessage", "common.formError");
                }
                return retVal;
            } else {

                SMILFileModel smilFile = new SMILFileModel(formData.getVhost(), formData.getAppName(), appType, formData.getSmilName());
                smilFile.loadUIData();
                // The new stream is appended to the end of the freshly loaded list, so the
                // submitted idx does not decide its position.
                smilFile.smilFileConfig.getStreams().add(formData.getSmilFileStreamConfig());
                WMSResponse resp = smilFile.saveData(result, model);
                if (!resp.isSuccess()) {
                    formData.setErrorMessage(resp.message);
                    return retVal;
                } else {
                    // Success always shows the parent file page with the stream-added message; no
                    // quickEdit branch is taken.
                    retVal = getSMILFile(formData.getVhost(), formData.getAppName(), appType, formData.getSmilName(), model, "{smilFiles.SMILFile.stream.added}");
                }
            }
        } catch (Exception ex) {
            retVal = GetErrorMsg(ex, model);
        }
        return retVal;
    }

    @RequestMapping(method = RequestMethod.POST, value = "/server/vhost/smilfile/stream/edit_adv.htm", params = {"appType"})
    public String saveSMILFileStreamAdv(@RequestParam String appType, @ModelAttribute("formData") SMILFileStreamModel formData, BindingResult result, ModelMap model) {
        String retVal = "smilfilestream/index";
        try {

            model.put("mode", "edit");
            model.put("vhost", formData.getVhost());
            model.put("appName", formData.getAppName());
            model.put("appType", appType);
            model.put("smilName", formData.getSmilName());
            model.put("smilStreamName", formData.getSrc());
            model.put("streamType", formData.getType());
            model.put("idx", formData.getIdx());

            formData.advMode = true;
            if (!formData.commitUIData()) {
                result.rejectValue("errorMessage", "common.formErrorDataMismatch");
                model.put("mode", "edit");
                return retVal;
            }
            validator.validate(formData, result);

            if (result.hasErrors()) {
                if (!result.hasFieldErrors("errorMessage")) {
                    result.rejectValue("errorMessage", "common.formError");
                }
                return retVal;
            } else {

                SMILFileModel smilFile = new SMILFileModel(formData.getVhost(), formData.getAppName(), appType, formData.getSmilName());
                smilFile.loadUIData();
                // As in the basic save, the entry at idx in the freshly loaded file is replaced
                // and the whole file is saved.
                smilFile.smilFileConfig.getStreams().set(formData.getIdx(), formData.getSmilFileStreamConfig());
                WMSResponse resp = smilFile.saveData(result, model);
                if (!resp.isSuccess()) {
                    formData.setErrorMessage(resp.message);
                    return retVal;
                } else {
                    // Success always shows the stream page again, whatever the action value.
                    retVal = getSMILFileStream(formData.getVhost(), formData.getAppName(), appType, formData.getSmilName(), formData.getIdx(), formData.getType(), model, "{smilFiles.SMILFile.stream.formSaved}");
                }
            }
        } catch (Exception ex) {
            retVal = GetErrorMsg(ex, model);
        }
        return retVal;
    }

    // Connection
    @RequestMapping(method = RequestMethod.POST, value = "/server/vhost/smilfile/connect.htm", params = {"vhost", "connectAppName", "connectAppInstance", "smilfile", "mediaCasterType"})
    public String connectSMILFileForm(@RequestParam String vhost, @RequestParam String connectAppName, @RequestParam String connectAppInstance, @RequestParam String smilfile, @RequestParam String mediaCasterType, ModelMap model) {
        return connectSMILFileForm(vhost, null, null, connectAppName, connectAppInstance, smilfile, mediaCasterType, model);
    }

    @RequestMapping(method = RequestMethod.POST, value = "/applications/{appType}/smilfile/connect.htm", params = {"vhost", "appName", "connectAppName", "connectAppInstance", "smilfile", "mediaCasterType"})
    public String connectSMILFileForm(@RequestParam String vhost, @PathVariable("appType") String appType, @RequestParam String appName, @RequestParam String connectAppName, @RequestParam String connectAppInstance, @RequestParam String smilfile, @RequestParam String mediaCasterType, ModelMap model) {
        ResourceBundle messages = ResourceBundle.getBundle("ValidationMessages", ModelBase.currentLocale);
        WMSResponse wmsResp = new WMSResponse();
        String retVal = "smilfiles/index";
        String baseURI;
        HashMap<String, String> newMap = new HashMap<String, String>();
        newMap.put("action", "connect");
        newMap.put("vhost", vhost);
        // Every occurrence of ".smil" is stripped from the name sent to the action. For example,
        // "live.smil" becomes "live".
        newMap.put("smilfile", smilfile.replace(".smil", ""));

        // Only an application-scope request adds appName and appType to the URL map. A null or
        // empty appType builds the vhost-level SMILFileAction URL.
        if (appType != null && !appType.isEmpty()) {
            newMap.put("appName", appName);
            newMap.put("appType", appType);

            // ConfigBase.getUrl is called before the try block, so an exception it throws is not
            // handled by this method's catch clauses.
            baseURI = ConfigBase.getUrl(newMap, SMILFileAppAction.class);
        } else {
            baseURI = ConfigBase.getUrl(newMap, SMILFileAction.class);
        }
        try {
            // All three values are URL-encoded as query parameters.
            baseURI = baseURI + "?appInstance=" + URLEncoder.encode(connectAppInstance, "UTF-8") + "&mediaCasterType=" + URLEncoder.encode(mediaCasterType, "UTF-8") + "&connectAppName=" + URLEncoder.encode(connectAppName, "UTF-8");
            wmsResp = ActionBase.execAction(baseURI, AdminUIHelper.getClientSecurity());
            model.put("response", wmsResp);
            if (wmsResp.isSuccess()) {
                // The success text is the bundle string followed by the original smilfile name,
                // including any ".smil". A failed response shows the list page with the server's
                // message as the error.
                retVal = getSMILFiles(vhost, appName, appType, model, messages.getString("common.connectSuccessful") + " " + smilfile);
                // All OK
            } else {
                retVal = getSMILFiles(vhost, appName, appType, model);
                SMILFilesModel fils = (SMILFilesModel) model.get("formData");
                fils.setErrorMessage(wmsResp.message);
            }
        } catch (ResourceException ex) {
            // A 404 is explained with two bundle strings, the file name and connectAppName. Other
            // statuses go to GetErrorMsg.
            if (ex.getStatus() != null && ex.getStatus().getCode() == 404) {
                retVal = getSMILFiles(vhost, appName, appType, model);
                SMILFilesModel fils = (SMILFilesModel) model.get("formData");
                fils.setErrorMessage(messages.getString("smilFiles.SMILFile.404") + " " + smilfile + " " + messages.getString("smilFiles.SMILFile.404.for") + " " + connectAppName);

            } else {
                retVal = GetErrorMsg(ex, model);
            }
        } catch (Exception ex) {
            retVal = GetErrorMsg(ex, model);
        }
        return retVal;
    }

    @RequestMapping(method = RequestMethod.POST, value = "/server/vhost/smilfile/addtostartupstreams.htm", params = {"vhost", "streamAppName", "appInstance", "smilFile", "mediaCasterType"})
    public String addToStartupStreamsForm(@RequestParam String vhost, String streamAppName, String appInstance, String smilFile, String mediaCasterType, ModelMap model) {
        String retVal = addToStartupStreamsAppForm("", vhost, "", streamAppName, appInstance, smilFile, mediaCasterType, model);
        model.put("appName", "");
        model.put("appType", "");
        return retVal;
    }

    @RequestMapping(method = RequestMethod.POST, value = "/applications/{appType}/smilfile/addtostartupstreams.htm", params = {"vhost", "appName", "streamAppName", "appInstance", "smilFile", "mediaCasterType"})
    public String addToStartupStreamsAppForm(@PathVariable("appType") String appType, @RequestParam String vhost, String appName, String streamAppName, String appInstance, String smilFile, String mediaCasterType, ModelMap model) {
        String retVal = "smifiles/index";

        try {
            // The stream name is sent with a "SMIL:" prefix. For example, smilFile "live.smil"
            // becomes "SMIL:live.smil".
            WMSResponse resp = StartupStreamsController.addToStartupStreams(vhost, streamAppName, appInstance, "SMIL:" + smilFile, mediaCasterType, model);
            if (resp != null && resp.isSuccess()) {
                retVal = getSMILFiles(vhost, appName, appType, model, "{startupStreams.startupStream.added}");
            } else {
                retVal = getSMILFiles(vhost, appName, appType, model);
                SMILFilesModel smilFiles = (SMILFilesModel) model.get("formData");
                // A message containing "(409)" is shown as the duplicate-entry message. Any other
                // failure message is shown with an "Error:" prefix.
                if (resp.getMessage().contains("(409)"))
                    smilFiles.setErrorMessage("{startupStreams.startupStream.dup}");
                else
                    smilFiles.setErrorMessage("Error:" + resp.getMessage());
            }
        } catch (Exception ex) {
            retVal = GetErrorMsg(ex, model);
        }
        return retVal;
    }

}
