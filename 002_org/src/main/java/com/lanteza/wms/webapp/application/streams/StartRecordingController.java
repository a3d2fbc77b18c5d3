/*
 * Starts, stops and splits live stream recordings from the admin pages. A GET handler builds a
 * StartRecordingModel and shows the start dialog. The dialog's POST binds back into that model,
 * commits it and PUTs its recorderConfig over REST. The POST then redraws either the application
 * page or the stream details page, with a success or error message. Stop and split build a
 * LiveStreamRecordAction URI and, like the group actions, hand off to
 * IncomingStreamDetailsController.doStreamAction.
 */
package com.lanteza.wms.webapp.application.streams;

import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.WMSResponse;
import com.lanteza.wms.rest.application.livestreamrecord.LiveStreamRecordAction;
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
public class StartRecordingController extends ControllerBase
{
	/**
	 * Both catch blocks in startRecordingForm use this class as the logger key.
	 */
	private static final Class<StartRecordingController> CLASS = StartRecordingController.class;

	@Autowired
	private Validator validator;
	
	public StartRecordingController()
	{
		super();
	}
	
	public void setValidator(Validator validator)
	{
	    this.validator = validator;
	}
	
	/**
	 * Shows the dialog for starting a recording of a stream
	 */

	@RequestMapping(method = RequestMethod.GET, value = "/applications/{appType}/{appSection}/startRecordingDialog.htm", params = { "vhost", "appName", "instance", "stream", "returnPage"} )
	public String initStartRecordingDialog(@RequestParam String vhost, 
			@RequestParam String appName, 
			@PathVariable("appType") String appType, 
			@PathVariable("appSection") String appSection, 
			@RequestParam("instance") String instance, 
			@RequestParam("stream") String stream, 
			@RequestParam("returnPage") String returnPage, 
			ModelMap model)
	{
		// loadUIData fills the model before it is stored under "formData". The POST handler binds
		// back to that same name through @ModelAttribute.
		StartRecordingModel startRecordingModel = new StartRecordingModel(vhost, appName, appType, appSection, instance, stream);
		startRecordingModel.loadUIData();
		model.put("formData", startRecordingModel);
		
		// The dialog also gets each identifier as a separate attribute. appType is lowercased, so
		// "Live" becomes "live". The stream is exposed under the name recorderName.
		model.put("vhost", vhost);
		model.put("appName", appName);
		model.put("appType", appType.toLowerCase());
		model.put("appSection", appSection);
		model.put("instanceName", instance);
		model.put("recorderName", stream);
		model.put("returnPage", returnPage);
		
		return "applications/common/startRecording/index";
	}

    /**
     * Only returnPage has to be present in the request. The other dialog fields are bound into
     * StartRecordingModel as formData.
     */
    @RequestMapping(method = RequestMethod.POST, value = "/recorder/startRecording.htm", params = { "returnPage" })	
    public String startRecordingForm(		@RequestParam String returnPage, 
							    			@ModelAttribute(value="formData") StartRecordingModel formData, 
							    			BindingResult result,
							    			ModelMap model)
    {
		// The success text and the 404 text both come from this bundle, in the locale held by
		// ModelBase.currentLocale.
		ResourceBundle messages = ResourceBundle.getBundle("ValidationMessages", ModelBase.currentLocale);

		WMSResponse wmsResp = null;
		
	    // Stays null unless one of the returnPage branches or a catch block sets it.
	    String retVal = null;
		
		// ---- Do object updates
		
		formData.commitUIData();
		try
		{
			// commitUIData runs first, so the PUT carries the values the user entered. Whether the
			// call worked is judged only by the returned WMSResponse.
			wmsResp = formData.recorderConfig.putObjectToREST(AdminUIHelper.getClientSecurity());
			
    		// Put up confirmation page
		    if(returnPage.equalsIgnoreCase("incomingstreams"))
		    {
				// On success the message is the bundle text, a space, and the HTML-escaped
				// recorder name, so a name such as a<b is shown as text.
				if(wmsResp.isSuccess() )
					retVal = ApplicationHelper.showApp(formData.getVhost(), formData.getUiAppName(), formData.getAppType(), returnPage, model,
							messages.getString("appconfig.incomingstreams.recorder.start.success") +" " +StringEscapeUtils.escapeHtml(formData.getRecorderName()) );	
				else
				{	
					// On failure the page is redrawn with no message. The error text from the
					// response is then set on the model that showApp placed in the map.
					retVal = ApplicationHelper.showApp(formData.getVhost(), formData.getUiAppName(), formData.getAppType(), returnPage, model,	null);
					{
						// The cast expects showApp to have stored an IncomingStreamsModel under
						// "formData".
						IncomingStreamsModel data = (IncomingStreamsModel)model.get("formData");
						data.setErrorMessage(wmsResp.message);
					}
				}
		    }
		    
		    else if(returnPage.equalsIgnoreCase("appconfig.incomingstreams.details"))
		    {
				// The details page is redrawn through showStream, which also takes the instance
				// and recorder name to pick the stream.
				if(wmsResp.isSuccess() )
					retVal = IncomingStreamDetailsController.showStream(formData.getVhost(), formData.getUiAppName(), formData.getAppType(), returnPage, 
							formData.getInstanceName(), formData.getRecorderName(), model,
							messages.getString("appconfig.incomingstreams.recorder.start.success") +" " +StringEscapeUtils.escapeHtml(formData.getRecorderName()) );	
				else
				{	
					retVal = IncomingStreamDetailsController.showStream(formData.getVhost(), formData.getUiAppName(), formData.getAppType(), returnPage, 
							formData.getInstanceName(), formData.getRecorderName(), model, null);
					{
						// Here the "formData" entry is expected to be an IncomingStreamModel, as
						// filled by showStream.
						IncomingStreamModel data = (IncomingStreamModel)model.get("formData");
						data.setErrorMessage(wmsResp.message);
					}
				}
		    }
		}
		catch (ResourceException e) 
		{
			// The vhost, application and recorder names are HTML-escaped before they go into the
			// warning, together with the HTTP status code.
			WMSLoggerFactory.getLogger(CLASS).warn(String.format(":startRecordingForm %s %s %s %s",StringEscapeUtils.escapeHtml(formData.getVhost()),StringEscapeUtils.escapeHtml(formData.getUiAppName()),StringEscapeUtils.escapeHtml(formData.getRecorderName()),e.getStatus().getCode()),e);
		    // A 404 always goes back to the application page, whatever returnPage was. It shows
		    // the "recorder.404" text followed by ": " and the escaped recorder name.
		    if (e.getStatus() != null && e.getStatus().getCode() == 404)
		    {
		    	retVal = ApplicationHelper.showApp(formData.getVhost(), formData.getUiAppName(), formData.getAppType(), returnPage, model, null);
		    	IncomingStreamsModel data = (IncomingStreamsModel)model.get("formData");
		    	data.setErrorMessage(messages.getString("appconfig.incomingstreams.recorder.404") +": " +StringEscapeUtils.escapeHtml(formData.getRecorderName()));
		    }
		    else
		    	retVal = GetErrorMsg(e, model);
		}
		catch (Exception e) 
		{
			// Any other failure, including one from commitUIData or a missing branch value, is
			// logged at error level. GetErrorMsg then chooses the view.
			WMSLoggerFactory.getLogger(CLASS).error(String.format(":startRecordingForm %s %s %s",StringEscapeUtils.escapeHtml(formData.getVhost()),StringEscapeUtils.escapeHtml(formData.getUiAppName()),StringEscapeUtils.escapeHtml(formData.getRecorderName())),e);
			retVal = GetErrorMsg(e, model);
		}
		    		
		// If returnPage matched neither name and no exception occurred, this returns null.
		return retVal;
    }

    /**
     * parentPage is required because the details page may hand control back to the page it was
     * opened from.
     */
    @RequestMapping(method = RequestMethod.POST, value = "/recorder/{page}/stopRecording.htm", params = { "vhost", "appName", "appType", "appSection", "instanceName", "recorder", "returnPage", "parentPage"})	
    public String stopRecordingForm(	@PathVariable String page, 
							    	@RequestParam String vhost, 
							    	@RequestParam String appName, 
							    	@RequestParam String appType,
							    	@RequestParam String appSection,
							    	@RequestParam String instanceName, 
							    	@RequestParam String recorder,
							    	@RequestParam String returnPage,
							    	@RequestParam String parentPage,
							    	WebRequest request,
							    	ModelMap model)
    {
    	// Same pattern as the group actions, but the target goes under the key "recorder" and the
    	// URI is built for LiveStreamRecordAction.
    	HashMap<String, String> newMap = new HashMap<String, String>();
    	newMap.put("action", "stopRecording");
        newMap.put("vhost", vhost);
        newMap.put("appName", appName);
        newMap.put("appType", appType);
        newMap.put("instance", instanceName);
        newMap.put("recorder", recorder);
		String baseURI = ConfigBase.getUrl(newMap, LiveStreamRecordAction.class);

		// Stay on the details page for managed streams, otherwise go back to the parent page
		if(page.equals("appconfig.incomingstreams.details"))
		{
			IncomingStreamModel data = new IncomingStreamModel();
			// The posted form fields are bound into a new IncomingStreamModel under the name
			// "formData". This reads the managed-stream flag from the request itself, with no REST
			// call.
			WebRequestDataBinder binder = new WebRequestDataBinder(data, "formData");
			binder.bind(request);
		
			// If page is "appconfig.incomingstreams.details" and the stream is not managed, with
			// parentPage "incomingstreams", then returnPage becomes "incomingstreams". For a
			// managed stream it stays on the details page.
			if( data != null && data.isManagedStream())
				returnPage = page;
			else
				returnPage = parentPage;
		}
		
		// The recorder name goes in the same argument position that the group actions use for the
		// group name.
		return(IncomingStreamDetailsController.doStreamAction("stopRecording", baseURI, vhost, appName, appType, appSection, instanceName, recorder, returnPage, null, model));
    }


    @RequestMapping(method = RequestMethod.POST, value = "/recorder/{page}/splitRecording.htm", params = { "vhost", "appName", "appType", "appSection", "instanceName", "recorder", "returnPage" })	
    public String splitRecordingForm(	@PathVariable String page, 
							    	@RequestParam String vhost, 
							    	@RequestParam String appName, 
							    	@RequestParam String appType,
							    	@RequestParam String appSection,
							    	@RequestParam String instanceName, 
							    	@RequestParam String recorder,
							    	@RequestParam String returnPage,
							    	@ModelAttribute(value="formData") ApplicationModel appConfigData,
							    	BindingResult result,
							    	ModelMap model)
    {
    	// Differs from stopRecordingForm only in the action value, and the requested returnPage is
    	// used unchanged.
    	HashMap<String, String> newMap = new HashMap<String, String>();
    	newMap.put("action", "splitRecording");
        newMap.put("vhost", vhost);
        newMap.put("appName", appName);
        newMap.put("appType", appType);
        newMap.put("instance", instanceName);
        newMap.put("recorder", recorder);
		String baseURI = ConfigBase.getUrl(newMap, LiveStreamRecordAction.class);

		// The action name here matches the "splitRecording" value put into the URI map.
		return(IncomingStreamDetailsController.doStreamAction("splitRecording", baseURI, vhost, appName, appType, appSection, instanceName, recorder, returnPage, null, model));
    }
}
