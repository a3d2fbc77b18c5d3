/*
 * Serves the admin pages for one incoming stream and runs the actions (reset, disconnect, and
 * group and recorder actions) that its forms post. A GET goes through showStream, which loads an
 * IncomingStreamModel and fills the Spring model for the details view. A POST builds an action
 * URL, and doStreamAction sends it through ActionBase and then redraws either the streams list or
 * the details page with a success or error message. If the stream cannot be found, the code falls
 * back to the list page, and an error message is set on whatever formData object the chosen page
 * put in the model.
 */
package com.lanteza.wms.webapp.application.streams;

import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rest.ActionBase;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.WMSResponse;
import com.lanteza.wms.rest.application.instance.IncomingStreamAction;
import com.lanteza.wms.webapp.AdminUIHelper;
import com.lanteza.wms.webapp.ControllerBase;
import com.lanteza.wms.webapp.ModelBase;
import com.lanteza.wms.webapp.application.ApplicationHelper;
import com.lanteza.wms.webapp.application.ApplicationModel;

import java.util.HashMap;
import java.util.ResourceBundle;

import org.apache.commons.lang.StringEscapeUtils;
import org.restlet.resource.ResourceException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.validation.BindingResult;
import org.springframework.validation.Validator;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.support.WebRequestDataBinder;
import org.springframework.web.context.request.WebRequest;

@Controller
public class IncomingStreamDetailsController extends ControllerBase {
	/**
	 * Logger key shared by the static methods, which cannot use getClass().
	 */
	private final static Class<IncomingStreamDetailsController> CLASS = IncomingStreamDetailsController.class;
	
	@Autowired
	private Validator validator;

	@Override
	public void setValidator(Validator validator) {
		this.validator = validator;
	}

	/**
	 * Spring matches this handler only when all four query parameters are present, and it takes
	 * the application type from the path.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/applications/{appType}/incomingstreams_details/view.htm", params = { "vhost", "appName", "instance", "stream" })
	public String initStreamViewForm(@RequestParam String vhost,
									@RequestParam String appName,
									@PathVariable("appType") String appType,
									@RequestParam("instance") String instance,
									@RequestParam("stream") String stream, ModelMap model) {
		// Starts from the details section with no banner message.
		return showStream(vhost, appName, appType, "incomingstreams_details", instance, stream, model, null);
	}

	/**
	 * Returns a view name. The details view is used when the stream loads. The streams list with a
	 * not-found error is used when loading fails or the server answers 404. The common error view
	 * is used for any other failure. doStreamAction and showError also call this, passing their
	 * returnPage as section and a message to show on success.
	 */
	public static String showStream(String vhost, String appName, String appType, String section, String instance, String streamName, ModelMap model, String genericMessage) {
		String retVal = "";

		try {
			IncomingStreamModel isModel = new IncomingStreamModel(vhost, appName, appType, section, instance, streamName);
		
			isModel.urlVariables.put("{appName}", appName);
		
			// A false result means neither stream nor recorder data was usable, so it is treated
			// like a missing stream.
			if(!isModel.loadUIData()) {
				ResourceBundle messages = ResourceBundle.getBundle("ValidationMessages", ModelBase.currentLocale);
				retVal = ApplicationHelper.showApp(vhost, appName, appType, "incomingstreams", model, null);
		
				// The cast expects that showApp has put the list page's IncomingStreamsModel under
				// formData. The stream name is HTML-escaped because it is echoed into the page.
				IncomingStreamsModel data = (IncomingStreamsModel) model.get("formData");
				data.setErrorMessage(messages.getString("appconfig.incomingstreams.stream.404") + ": " + StringEscapeUtils.escapeHtml(streamName));
				
				return retVal;
			}
			
			isModel.hasWarnings();

			if (genericMessage != null) {
				isModel.addGenericMessage(genericMessage);
			}

			model.put("formData", isModel);
			model.put("vhost", vhost);
			model.put("appName", appName);
			// The view receives appType in lower case, whatever case the path used.
			model.put("appType", appType.toLowerCase());
			model.put("appSection", section);
			model.put("mode", "view");

			retVal = "applications/common/incomingstreams_details/index";
		} catch (ResourceException e) {
			// Only a 404 is mapped to the list page. Any other ResourceException status is
			// logged and rendered through the common error view.
			if (e.getStatus() != null && e.getStatus().getCode()==404) {
				WMSLoggerFactory.getLogger(CLASS).warn(String.format(":showStream %s %s %s", vhost, appName, e.getStatus().getCode()), e);
				ResourceBundle messages = ResourceBundle.getBundle("ValidationMessages", ModelBase.currentLocale);
				retVal = ApplicationHelper.showApp(vhost, appName, appType, "incomingstreams", model, null);
				
				IncomingStreamsModel data = (IncomingStreamsModel) model.get("formData");
				data.setErrorMessage(messages.getString("appconfig.incomingstreams.stream.404") + ": " + StringEscapeUtils.escapeHtml(streamName));
				
				return retVal;
			} else {
				WMSLoggerFactory.getLogger(CLASS).error(String.format(":showStream %s %s ", vhost, appName), e);
				retVal = ControllerBase.GetErrorMsg(e, model);
			}
		} catch (Exception e) {
			WMSLoggerFactory.getLogger(CLASS).error(String.format(":showStream %s %s ", vhost, appName), e);
			retVal = ControllerBase.GetErrorMsg(e, model);
		}

		return retVal;
	}

	/**
	 * Unlike reset, this handler also needs parentPage, because disconnecting from the details
	 * page may have to leave that page.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/streams/{page}/disconnectStream.htm", params = { "vhost", "appName", "appType", "appSection", "instanceName", "streamName", "returnPage", "parentPage" })
	public String disconnectStreamForm(@PathVariable String page,
									@RequestParam String vhost,
									@RequestParam String appName,
									@RequestParam String appType,
									@RequestParam String appSection,
									@RequestParam String instanceName,
									@RequestParam String streamName,
									@RequestParam String returnPage,
									@RequestParam String parentPage,
									WebRequest request, ModelMap model) {

		HashMap<String, String> newMap = new HashMap<String, String>();
		newMap.put("action", "disconnectStream");
		newMap.put("vhost", vhost);
		newMap.put("appName", appName);
		newMap.put("appType", appType);
		newMap.put("instance", instanceName);
		newMap.put("stream", streamName);

		String baseURI = ConfigBase.getUrl(newMap, IncomingStreamAction.class);
		// After a disconnect the details page is only worth showing again if a recording is still
		// set. Otherwise the user goes to parentPage. For example, a details form that posted
		// recordingSet=false is sent to parentPage.
		if (page.equals("appconfig.incomingstreams.details")) {		//	going back to this page so need to get return page details
			IncomingStreamModel data = new IncomingStreamModel();
			// The request's form fields are bound onto a throwaway model only to read its
			// recordingSet flag.
			WebRequestDataBinder binder = new WebRequestDataBinder(data, "formData");
			binder.bind(request); 	 //Bind request parameters onto the formData object
			
			if (data != null && data.isRecordingSet()) {
				returnPage = page;
			} else {
				returnPage = parentPage;
			}
		}
		return doStreamAction("disconnectStream", baseURI, vhost, appName, appType, appSection, instanceName, streamName, returnPage, parentPage, model);
	}

	@RequestMapping(method = RequestMethod.POST, value = "/streams/{page}/resetStream.htm", params = { "vhost", "appName", "appType", "appSection", "instanceName", "streamName", "returnPage" })
	public String resetStreamForm(@PathVariable String page,
									@RequestParam String vhost,
									@RequestParam String appName,
									@RequestParam String appType,
									@RequestParam String appSection,
									@RequestParam String instanceName,
									@RequestParam String streamName,
									@RequestParam String returnPage,
									@ModelAttribute("formData") ApplicationModel appConfigData,
									BindingResult result, ModelMap model) {

		HashMap<String, String> newMap = new HashMap<String, String>();
		newMap.put("action", "resetStream");
		newMap.put("vhost", vhost);
		newMap.put("appName", appName);
		newMap.put("appType", appType);
		newMap.put("instance", instanceName);
		newMap.put("stream", streamName);

		String baseURI = ConfigBase.getUrl(newMap, IncomingStreamAction.class);
		// Reset stays on whichever returnPage was posted, so no parent page is passed.
		return doStreamAction("resetStream", baseURI, vhost, appName, appType, appSection, instanceName, streamName, returnPage, null, model);
	}
	
	/**
	 * Runs one admin action and picks the page to show next. The action name selects the pair of
	 * message keys. Stream actions use the stream 404 text, group actions use the group text, and
	 * recording actions use the recorder text. The object is the stream, group or recorder name
	 * shown in messages.
	 */
	public static String doStreamAction(String action, String baseURI, String vhost, String appName, String appType,
			String appSection, String instanceName, String object, String returnPage, String parentPage, ModelMap model){
		ResourceBundle messages = ResourceBundle.getBundle("ValidationMessages", ModelBase.currentLocale);
		WMSResponse wmsResp = null;
		String retVal = null;
		String successMsg = null;
		String failMsg = null;

		if (action.equals("resetStream")) {
			successMsg = messages.getString("appconfig.incomingstreams.reset.success");
			failMsg = messages.getString("appconfig.incomingstreams.stream.404");
		} else if (action.equals("disconnectStream")) {
			successMsg = messages.getString("appconfig.incomingstreams.disconnect.success");
			failMsg = messages.getString("appconfig.incomingstreams.stream.404");
		} else if (action.equals("removeGroup")) {
			successMsg = messages.getString("appconfig.incomingstreams.remove.success");
			failMsg = messages.getString("appconfig.incomingstreams.group.404");
		} else if (action.equals("disconnectGroup")) {
			successMsg = messages.getString("appconfig.incomingstreams.disconnect.success");
			failMsg = messages.getString("appconfig.incomingstreams.group.404");
		} else if (action.equals("resetGroup")) {
			successMsg = messages.getString("appconfig.incomingstreams.reset.success");
			failMsg = messages.getString("appconfig.incomingstreams.group.404");
		} else if (action.equals("splitRecording")) {
			successMsg = messages.getString("appconfig.incomingstreams.recorder.split.success");
			failMsg = messages.getString("appconfig.incomingstreams.recorder.404");
		} else if (action.equals("stopRecording")) {
			successMsg = messages.getString("appconfig.incomingstreams.recorder.stop.success");
			failMsg = messages.getString("appconfig.incomingstreams.recorder.404");
		}

		try {
			// The raw response is also put in the model so the view can read it.
			wmsResp = ActionBase.execAction(baseURI, AdminUIHelper.getClientSecurity());
			model.put("response", wmsResp);
			
			// Only these two returnPage values lead to a page. With any other value retVal stays
			// null after a successful call.
			if (returnPage.equalsIgnoreCase("incomingstreams")) {
				if (wmsResp.isSuccess()) {
					// On success the message reads like "<reset text> <name>", with the name
					// HTML-escaped.
					retVal = ApplicationHelper.showApp(vhost, appName, appType, returnPage, model, successMsg + " "+StringEscapeUtils.escapeHtml(object));
				} else {
					// On failure the server's own message is shown as the error. It is not escaped
					// here.
					retVal = showError(vhost, appName, appType, instanceName, returnPage, object, model, wmsResp.message);
				}
			} else if (returnPage.equalsIgnoreCase("appconfig.incomingstreams.details")) {
				if (wmsResp.isSuccess()) {
					retVal = showStream(vhost, appName, appType, returnPage, instanceName, object, model, successMsg + " " + StringEscapeUtils.escapeHtml(object));
				} else {
					retVal = showError(vhost, appName, appType, instanceName, returnPage, object, model, wmsResp.message);
				}
			}
		} catch (ResourceException e) {
			WMSLoggerFactory.getLogger(CLASS).warn(String.format(":doStreamAction %s %s %s", vhost, appName, e.getStatus().getCode()), e);
			// A 404 means the target no longer exists, so the page is redrawn with the not-found
			// text. Other statuses go to the common error view.
			if (e.getStatus()!=null && e.getStatus().getCode()==404) {
				retVal = showError(vhost, appName, appType, instanceName, returnPage, object, model, failMsg + " " + StringEscapeUtils.escapeHtml(object));
			} else {
				retVal = GetErrorMsg(e, model);
			}
		} catch (Exception e) {
			WMSLoggerFactory.getLogger(CLASS).error(String.format(":doStreamAction %s %s ", vhost, appName), e);
			retVal = GetErrorMsg(e, model);
		}

		return retVal;
	}
	
	/**
	 * Draws the page first with no message and then sets the error on whatever formData that page
	 * stored. The order matters, because the page call replaces formData in the model.
	 */
	private static String showError(String vhost, String appName, String appType, String instanceName, String errorPage, String object, ModelMap model, String msg) {
		String retVal = null;

		if (errorPage.equalsIgnoreCase("incomingstreams")) {
			retVal = ApplicationHelper.showApp(vhost, appName, appType, errorPage, model, null);
		} else {
			retVal = showStream(vhost, appName, appType, errorPage, instanceName, object, model, null);
		}

		ModelBase data = (ModelBase) model.get("formData");
		data.setErrorMessage(msg);
		return retVal;
	}
}
