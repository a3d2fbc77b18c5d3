/*
 * Serves the media cache setup pages as a Spring MVC controller, covering the overall cache
 * settings, individual stores and individual sources. GET handlers build a basic model and an
 * advanced model, load them, and put them in the ModelMap as "formData" and "formDataAdv",
 * together with a "mode" of "view" or "edit". They return a view name under server/mediacache,
 * server/mediacachestore or server/mediacachesource. POST handlers take the bound model, call
 * commitUIData and setFieldsToSave, and pass it to saveForm, saveStoreForm or saveSourceForm,
 * which validate it, save it and on success rebuild a view page with a message key. Any exception
 * along these paths becomes the view name returned by GetErrorMsg.
 */
package com.lanteza.wms.webapp.mediacache;

import com.lanteza.wms.rest.WMSResponse;
import com.lanteza.wms.webapp.ControllerBase;
import com.lanteza.wms.webapp.ModelBase;
import com.lanteza.wms.webapp.ModelBaseAdv;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.validation.BindingResult;
import org.springframework.validation.Validator;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * GetErrorMsg is called without a qualifier from static methods here, so it must be a static
 * member available through ControllerBase.
 */
@Controller
public class MediaCacheController extends ControllerBase
{
	/**
	 * Used only by the three save helpers to validate a submitted model before anything is saved.
	 * Spring injects it, and setValidator can replace it.
	 */
	@Autowired
	private Validator validator;

	/**
	 * Stores the validator on this class's own field, which is the one saveForm, saveStoreForm and
	 * saveSourceForm read.
	 */
	@Override
	public void setValidator(Validator validator) {
		this.validator = validator;
	}

	/**
	 * Plain entry point for the main page, with no message and no preselected tab.
	 */
	@RequestMapping(method = RequestMethod.GET, value = { "/server/mediacache/view.htm" })
	public String getMediaCacheSetup(ModelMap model) {
		return getMediaCacheSetup(model, null);
	}

	/**
	 * Passes a null tab, so no "lastTab" entry is added to the model.
	 */
	public static String getMediaCacheSetup(ModelMap model, String genericMessage) {
		return getMediaCacheSetup(model, genericMessage, null);
	}

	/**
	 * Static builder shared by the GET handlers and the save helpers. It creates fresh models on
	 * every call, so after a save the page shows what was stored rather than what was posted. For
	 * example, the quick-edit branch of saveSourceForm passes "Sources" as lastTab, and the model
	 * then carries lastTab="Sources".
	 */
	public static String getMediaCacheSetup(ModelMap model, String genericMessage, String lastTab) {
		String retVal = "server/mediacache/index";
		MediaCacheModel mediaCacheData= new MediaCacheModel();
		MediaCacheModelAdv mediaCacheDataAdv = new MediaCacheModelAdv();
		try {
			mediaCacheData.loadUIData();
			mediaCacheData.hasWarnings();
			mediaCacheDataAdv.loadUIData();
			mediaCacheDataAdv.hasWarnings();
			// The message goes only on the basic model, so the view must read messages from
			// formData.
			if  (genericMessage != null) {
				mediaCacheData.addGenericMessage(genericMessage);
			}
			
			if  (lastTab != null) {
				model.put("lastTab", lastTab);
			}
		

			// Callers such as disableMediaCacheForm and the delete handlers cast
			// model.get("formData") back to MediaCacheModel, so this key must hold that type.
			model.put("formData", mediaCacheData);
			model.put("formDataAdv", mediaCacheDataAdv);
			model.put("mode", "view");
			
		} catch (Exception ex) {
			retVal = GetErrorMsg(ex, model);
		}

		return retVal;		
	}

	/**
	 * Edits one advanced section of the main page. Only the advanced model is loaded; the basic
	 * model is put in the model without being loaded.
	 */
	@RequestMapping(method = RequestMethod.GET, value = { "/server/mediacache/edit_adv.htm" }, params = { "advSection" })
	public String getSetupEditAdv(@RequestParam(value = "advSection") String advSection, ModelMap model) {
		MediaCacheModel mediaCacheData= new MediaCacheModel();
		MediaCacheModelAdv mediaCacheDataAdv = new MediaCacheModelAdv(advSection);
		String retVal = "server/mediacache/index";
		try {
			mediaCacheDataAdv.loadUIData();
			
			model.put("formData", mediaCacheData);
			model.put("formDataAdv", mediaCacheDataAdv);
			model.put("mode", "edit");	
			} catch (Exception ex) {
			retVal = GetErrorMsg(ex, model);
			}
		return retVal;		
	}

	/**
	 * Loads the current settings, turns the enabled flag off, commits and saves them, then
	 * rebuilds the main page so it reflects the saved state.
	 */
	@RequestMapping(method = RequestMethod.GET, value = { "/server/mediacache/disable.htm" })
	public String disableMediaCacheForm(ModelMap model) {
		MediaCacheModel mediaCacheData= new MediaCacheModel();
		String retVal = "server/mediacache/index";
		try 
		{
			mediaCacheData.loadUIData();
			mediaCacheData.setMediaCacheEnabled(false);
			mediaCacheData.commitUIData();
			mediaCacheData.setFieldsToSave();
			// This GET request has no bound form, so a BindingResult is built by hand to give
			// saveData somewhere to record errors; the object name only labels those errors.
			BindingResult result = new BeanPropertyBindingResult(mediaCacheData, "foobar");
			mediaCacheData.saveData(result, model);
			// The builder puts a new MediaCacheModel under "formData", so the local reference has
			// to be read again before the message is added.
			retVal = getMediaCacheSetup(model);
			
			// If the builder failed before storing formData, this reads null, and the call that
			// follows throws into the catch below, which returns the error view.
			mediaCacheData = (MediaCacheModel) model.get("formData");
			mediaCacheData.addGenericMessage("{mediacache.disabled.message}");	
		
		} catch (Exception ex) {
			retVal = GetErrorMsg(ex, model);
			
		}
	
		return retVal;
	}

	/**
	 * Same sequence as disableMediaCacheForm, but it sets the enabled flag to true.
	 */
	@RequestMapping(method = RequestMethod.GET, value = { "/server/mediacache/enable.htm" })
	public String enableMediaCacheForm(ModelMap model) {
		MediaCacheModel mediaCacheData= new MediaCacheModel();
		String retVal = "server/mediacache/index";
		try 
		{
			mediaCacheData.loadUIData();
			mediaCacheData.setMediaCacheEnabled(true);
			mediaCacheData.commitUIData();
			mediaCacheData.setFieldsToSave();
			BindingResult result = new BeanPropertyBindingResult(mediaCacheData, "foobar");
			mediaCacheData.saveData(result, model);	
			retVal = getMediaCacheSetup(model);
			
			mediaCacheData = (MediaCacheModel) model.get("formData");
			mediaCacheData.addGenericMessage("mediacache.enabled.message");
		} catch (Exception ex) {
			retVal = GetErrorMsg(ex, model);
		}
		
		return retVal;
	}
	
	/**
	 * Loads the named store and deletes it. On a successful response the main page is rebuilt with
	 * a deletion message. On a failed or null response the response object is put under "response"
	 * and the "WMSResponse" view is returned instead.
	 */
	@RequestMapping(method = RequestMethod.GET, value = { "/server/mediacache/deletestore.htm" }, params = { "storeName" })
	public String deleteMediaCacheStoreForm(@RequestParam(value = "storeName") String storeName, ModelMap model) {
		MediaCacheStoreModel mediaCacheStoreData = new MediaCacheStoreModel(storeName);
		String retVal = "server/mediacache/index";
		try 
		{
			mediaCacheStoreData.loadUIData();
			BindingResult result = new BeanPropertyBindingResult(mediaCacheStoreData, "foobar");
			WMSResponse resp = mediaCacheStoreData.deleteData(result, model);
			if (resp != null && resp.isSuccess()) {
				retVal = getMediaCacheSetup(model);
				MediaCacheModel mediaCacheData = (MediaCacheModel) model.get("formData");
				mediaCacheData.addGenericMessage("{mediacache.store.deleted}");
			} else {
				model.put("response", resp);
				retVal = "WMSResponse";
			}
		} catch (Exception ex)	{
			retVal = GetErrorMsg(ex, model);
		}
		return retVal;
	}

	/**
	 * Same flow as deleteMediaCacheStoreForm, applied to a named source.
	 */
	@RequestMapping(method = RequestMethod.GET, value = { "/server/mediacache/deletesource.htm" }, params = { "sourceName" })
	public String deleteMediaCacheSourceForm(@RequestParam(value = "sourceName") String sourceName, ModelMap model) {
		MediaCacheSourceModel mediaCacheSourceData = new MediaCacheSourceModel(sourceName);
		String retVal = "server/mediacache/index";
		try 
		{
			mediaCacheSourceData.loadUIData();
			BindingResult result = new BeanPropertyBindingResult(mediaCacheSourceData, "foobar");
			WMSResponse resp = mediaCacheSourceData.deleteData(result, model);
			if (resp != null && resp.isSuccess()) {
				retVal = getMediaCacheSetup(model);
				MediaCacheModel mediaCacheData = (MediaCacheModel) model.get("formData");
				mediaCacheData.addGenericMessage("{mediacache.source.deleted}");
			} else {
				model.put("response", resp);
				retVal = "WMSResponse";
			}
		} catch (Exception ex) {
			retVal = GetErrorMsg(ex, model);
		}
		return retVal;
	}
	
	/**
	 * Read-only page for one store, with no message.
	 */
	@RequestMapping(method = RequestMethod.GET, value = { "/server/mediacachestore/view.htm" }, params = { "storeName" })
	public String getMediaCacheStoreSetup(@RequestParam(value = "storeName") String storeName, ModelMap model) {
		return getMediaCacheStoreSetup(storeName, model, null);
	}

	public static String getMediaCacheStoreSetup(@RequestParam(value = "storeName")String storeName, ModelMap model, String genericMessage) {
		String retVal = "server/mediacachestore/index";
		MediaCacheStoreModel mediaCacheData= new MediaCacheStoreModel(storeName);
		MediaCacheStoreModelAdv mediaCacheDataAdv = new MediaCacheStoreModelAdv(storeName);
		
		try {
			
			mediaCacheData.loadUIData();
			mediaCacheData.hasWarnings();
			mediaCacheDataAdv.loadUIData();
			mediaCacheDataAdv.hasWarnings();
			if (genericMessage != null) {
				mediaCacheData.addGenericMessage(genericMessage);
			}

			model.put("formData", mediaCacheData);
			model.put("formDataAdv", mediaCacheDataAdv);
			model.put("storeName", mediaCacheData.getStoreName());
			model.put("mode", "view");	
			
			
		} catch (Exception ex) {
			retVal = GetErrorMsg(ex, model);
		}

		return retVal;		
	}

	/**
	 * When action is "new", nothing is loaded: the model gets defaults and the placeholder name
	 * "[new]". Any other action loads the existing store. The action is also stored on the form
	 * model, and saveStoreForm branches on getAction() of the posted form.
	 */
	@RequestMapping(method = RequestMethod.GET, value = { "/server/mediacachestore/edit.htm" }, params = { "storeName", "action" })
	public String getSetupEdit(@RequestParam (value = "storeName") String storeName, @RequestParam (value = "action") String action, ModelMap model) {
		MediaCacheStoreModel mediaCacheData= new MediaCacheStoreModel(storeName);
		MediaCacheStoreModelAdv mediaCacheDataAdv = new MediaCacheStoreModelAdv(storeName);
		String retVal = "server/mediacachestore/index";
		
		try {			
			model.put("action", action);
			if (action.equals("new")){
				model.put("storeName", "[new]");
				mediaCacheData.setDefaults();
			} else { 
				mediaCacheData.loadUIData();
				model.put("storeName", mediaCacheData.getStoreName());
				
			}
			mediaCacheData.setAction(action);
			model.put("formData", mediaCacheData);
			model.put("formDataAdv", mediaCacheDataAdv);	
			model.put("mode", "edit");	
		} catch (Exception ex)	{
			retVal = GetErrorMsg(ex, model);
		}
		return retVal;
	}

	/**
	 * Edits one advanced section of a store. Only the advanced model is loaded; the basic model is
	 * built from the name alone.
	 */
	@RequestMapping(method = RequestMethod.GET, value = { "/server/mediacachestore/edit_adv.htm" }, params = { "storeName", "advSection" })
	public String getSetupEditStoreAdv(@RequestParam (value = "storeName") String storeName, @RequestParam(value = "advSection") String advSection, ModelMap model) {
		MediaCacheStoreModel mediaCacheData= new MediaCacheStoreModel(storeName); 
		MediaCacheStoreModelAdv mediaCacheDataAdv = new MediaCacheStoreModelAdv(storeName, advSection);
		String retVal = "server/mediacachestore/index";
		try {
			
			mediaCacheDataAdv.loadUIData();
			
			model.put("formData", mediaCacheData);
			model.put("formDataAdv", mediaCacheDataAdv);
			model.put("storeName", mediaCacheData.getStoreName());
			model.put("mode", "edit");	
		
		} catch (Exception ex) {
			retVal = GetErrorMsg(ex, model);
		}
		return retVal;		
	}

	@RequestMapping(method = RequestMethod.GET, value = { "/server/mediacachesource/view.htm" }, params = { "sourceName" })
	public String getMediaCacheSourceSetup(@RequestParam(value = "sourceName") String sourceName, ModelMap model) {
		return getMediaCacheSourceSetup(sourceName, model, null);
	}

	/**
	 * Besides loading both models, this copies the source type from the basic model onto the
	 * advanced one and exposes it as "sourceType", so the page can depend on the kind of source.
	 */
	public static String getMediaCacheSourceSetup(@RequestParam(value = "sourceName")String sourceName, ModelMap model, String genericMessage) {
		String retVal = "server/mediacachesource/index";
		MediaCacheSourceModel mediaCacheData = new MediaCacheSourceModel(sourceName);
		MediaCacheSourceModelAdv mediaCacheDataAdv = new MediaCacheSourceModelAdv(sourceName);
	
		try {
			mediaCacheData.loadUIData();
			mediaCacheData.hasWarnings();
			mediaCacheDataAdv.loadUIData();
			mediaCacheDataAdv.hasWarnings();
			// The advanced model gets its source type from the basic model, so the basic model
			// must be loaded first.
			mediaCacheDataAdv.setSourceType(mediaCacheData.getSourceType());
			if (genericMessage != null) {
				mediaCacheData.addGenericMessage(genericMessage);
			}

			model.put("formData", mediaCacheData);
			model.put("formDataAdv", mediaCacheDataAdv );
			model.put("sourceName", mediaCacheData.getSourceName());
			model.put("sourceType", mediaCacheData.getSourceType());
			model.put("mode", "view");	
		
		
		} catch (Exception ex) {
			retVal = GetErrorMsg(ex, model);
		}

		return retVal;		
	}

	/**
	 * Mirrors getSetupEdit for sources. For a new source, loadOptions runs before setDefaults, so
	 * the default values can be drawn from the loaded options.
	 */
	@RequestMapping(method = RequestMethod.GET, value = { "/server/mediacachesource/edit.htm" }, params = { "sourceName", "action" })
	public String getSourceSetupEdit(@RequestParam (value = "sourceName") String sourceName, @RequestParam (value = "action") String action, ModelMap model) {
		MediaCacheSourceModel mediaCacheData= new MediaCacheSourceModel(sourceName);
		MediaCacheSourceModelAdv mediaCacheDataAdv = new MediaCacheSourceModelAdv(sourceName);
		String retVal = "server/mediacachesource/index";
		
		try {
			
			model.put("action", action);
			if (action.equals("new")) {
				model.put("sourceName", "[new]");
				mediaCacheData.loadOptions();
				mediaCacheData.setDefaults();
			} else { 
				mediaCacheData.loadUIData();
				model.put("sourceName", mediaCacheData.getSourceName());
				model.put("sourceType", mediaCacheData.getSourceType());
			}
			mediaCacheData.setAction(action);
			model.put("formData", mediaCacheData);
			model.put("formDataAdv", mediaCacheDataAdv);
			model.put("mode", "edit");	
		
		} catch (Exception ex) {
			retVal = GetErrorMsg(ex, model);
		}
		return retVal;
	}

	/**
	 * Edits one advanced section of a source. Only the advanced model is loaded.
	 */
	@RequestMapping(method = RequestMethod.GET, value = { "/server/mediacachesource/edit_adv.htm" }, params = { "sourceName", "advSection" })
	public String getSetupEditSourceAdv(@RequestParam (value = "sourceName")String sourceName, @RequestParam (value = "advSection") String advSection, ModelMap model) {
		MediaCacheSourceModel mediaCacheData = new MediaCacheSourceModel(sourceName);
		MediaCacheSourceModelAdv mediaCacheDataAdv = new MediaCacheSourceModelAdv(sourceName, advSection);
		String retVal = "server/mediacachesource/index";
		
		try {
			mediaCacheDataAdv.loadUIData();
			model.put("formData", mediaCacheData);
			model.put("formDataAdv", mediaCacheDataAdv);
			model.put("sourceName", mediaCacheData.getSourceName());
			model.put("mode", "edit");	
		
		} catch (Exception ex) {
			retVal = GetErrorMsg(ex, model);
		}
		return retVal;		
	}

	/**
	 * Commits the bound advanced settings and marks the fields to save before handing them to
	 * saveForm, which validates and saves them.
	 */
	@RequestMapping(method = RequestMethod.POST, value = { "/server/mediacache/edit_adv.htm" })
	public String saveAdvForm(@ModelAttribute("formDataAdv")MediaCacheModelAdv mediaCacheDataAdv, BindingResult result, ModelMap model) {
		String retVal = "";
		try{
			mediaCacheDataAdv.commitUIData();
			mediaCacheDataAdv.setFieldsToSave();
			retVal = saveForm(mediaCacheDataAdv, result, model);
		} catch (Exception ex) {
			retVal = GetErrorMsg(ex, model);
		}

		return retVal;
	}

	/**
	 * The name is non-empty when editing an existing store. In that case commitUIData must
	 * succeed; otherwise a data-mismatch error is attached and the edit page is re-rendered
	 * without saving. A posted empty name, as for a new store, skips the commit and goes straight
	 * to setFieldsToSave.
	 */
	@RequestMapping(method = RequestMethod.POST, value = { "/server/mediacachestore/edit.htm" })
	public String saveBasicStoreForm(@ModelAttribute("formData")MediaCacheStoreModel mediaCacheData, BindingResult result, ModelMap model) {
		String retVal = "";
		try {
			
			// A null storeName throws here and ends in the error view.
			if( !mediaCacheData.storeName.isEmpty()) {
				if( !mediaCacheData.commitUIData()) {
					result.rejectValue("errorMessage", "common.formErrorDataMismatch");
					MediaCacheStoreModelAdv mediaCacheDataAdv = new MediaCacheStoreModelAdv(mediaCacheData.storeName);
					model.put("formDataAdv", mediaCacheDataAdv);
					model.put("storeName", mediaCacheData.getStoreName());
					model.put("mode", "edit");
					
					retVal = "server/mediacachestore/index";
					return retVal;
				}
			} 
			mediaCacheData.setFieldsToSave();
			retVal = saveStoreForm(mediaCacheData.storeName, mediaCacheData, result, model);
		} catch (Exception ex) {
			retVal = GetErrorMsg(ex, model);
		}
		
		return retVal;
	}

	/**
	 * The store name comes from the request parameter and is written onto the bound model before
	 * the commit, so the commit and the save target that store.
	 */
	@RequestMapping(method = RequestMethod.POST, value = { "/server/mediacachestore/edit_adv.htm" }, params = { "storeName" })
	public String saveStoreAdvForm(@RequestParam (value = "storeName") String storeName, @ModelAttribute("formDataAdv")MediaCacheStoreModelAdv mediaCacheDataAdv, BindingResult result, ModelMap model) {
		String retVal = "";
		try {
			mediaCacheDataAdv.storeName = storeName;
			
			mediaCacheDataAdv.commitUIData();
			mediaCacheDataAdv.setFieldsToSave();
			
			retVal = saveStoreForm(storeName, mediaCacheDataAdv, result, model);
		} catch (Exception ex) {
			ex.printStackTrace();
			retVal = GetErrorMsg(ex, model);
		}
		
		return retVal;
	}

	/**
	 * Same checks as saveBasicStoreForm, for sources.
	 */
	@RequestMapping(method = RequestMethod.POST, value = { "/server/mediacachesource/edit.htm" })
	public String saveBasicSourceForm(@ModelAttribute("formData")MediaCacheSourceModel mediaCacheData, BindingResult result, ModelMap model) {
		String retVal = "";
		try {
			if( !mediaCacheData.sourceName.isEmpty()) {
				if( !mediaCacheData.commitUIData() ) {
					result.rejectValue("errorMessage", "common.formErrorDataMismatch");
					MediaCacheSourceModelAdv mediaCacheDataAdv = new MediaCacheSourceModelAdv(mediaCacheData.sourceName);
					model.put("formDataAdv", mediaCacheDataAdv);
					model.put("sourceName", mediaCacheData.getSourceName());
					model.put("mode", "edit");
					
					// Reloads the option lists so the re-rendered edit form still has its choices.
					mediaCacheData.loadOptions();
					retVal = "server/mediacachesource/index";
					return retVal;
				}
			} 

			mediaCacheData.setFieldsToSave();
			 
			retVal = saveSourceForm(mediaCacheData.sourceName, mediaCacheData, result, model);
		} catch (Exception ex) {
			retVal = GetErrorMsg(ex, model);
		}
		
		return retVal;
	}

	/**
	 * Like saveStoreAdvForm, it copies the source name from the request onto the bound model
	 * before committing.
	 */
	@RequestMapping(method = RequestMethod.POST, value = { "/server/mediacachesource/edit_adv.htm" }, params = { "sourceName" })
	public String saveSourceAdvForm(@RequestParam (value = "sourceName") String sourceName, @ModelAttribute("formDataAdv")MediaCacheSourceModelAdv mediaCacheDataAdv, BindingResult result, ModelMap model) {
		String retVal = "";
		
		try {
			mediaCacheDataAdv.sourceName = sourceName;
			
			mediaCacheDataAdv.commitUIData();
			mediaCacheDataAdv.setFieldsToSave();
			
			retVal = saveSourceForm(sourceName, mediaCacheDataAdv, result, model);
		} catch (Exception ex) {
			ex.printStackTrace();
			retVal = GetErrorMsg(ex, model);
		}
		
		return retVal;
	}

	public String saveForm(ModelBase formData, BindingResult result, ModelMap model) {
		
		String retVal = "server/mediacache/index";
		
		try {
			MediaCacheModel mediaCacheData= new MediaCacheModel();
			MediaCacheModelAdv mediaCacheDataAdv = new MediaCacheModelAdv();
			
			// The ModelBaseAdv test comes first. An advanced submission gets a fresh basic
			// "formData"; any other ModelBase gets a fresh "formDataAdv".
			if (ModelBaseAdv.class.isAssignableFrom(formData.getClass())){
				model.put("formData", mediaCacheData);
			}
			else if (ModelBase.class.isAssignableFrom(formData.getClass())){
				model.put("formDataAdv", mediaCacheDataAdv);
			}
			model.put("mode", "edit");
			
			validator.validate(formData, result);
			// Validation errors keep the edit page. A general form error is added on
			// "errorMessage" only if that field has no error yet, so a more specific message is
			// not duplicated.
			if (result.hasErrors()) {
				if (!result.hasFieldErrors("errorMessage")) {
					result.rejectValue("errorMessage", "common.formError");
				}
			} 
			else 
			{
				
				// On success the main view is rebuilt with a saved message. On failure the
				// response message is set on the form, and the edit page is shown with it.
				WMSResponse resp = formData.saveData(result, model);
				if (resp.isSuccess()) {
					retVal = getMediaCacheSetup(model, "{mediacache.formSaved}");
				}else {
					formData.setErrorMessage(resp.message);
				}
			}
		} catch (Exception ex) {
			retVal = GetErrorMsg(ex, model);
		}

		return retVal;
	}

	/**
	 * Store version of the save path. Action "new" creates the store, and any other action updates
	 * it. A "quickEdit" update returns to the main page; other updates return to the store's own
	 * page.
	 */
	public String saveStoreForm(String storeName, ModelBase formData, BindingResult result, ModelMap model) {
		
		String retVal = "server/mediacachestore/index";
		
		try {
			MediaCacheStoreModel mediaCacheData= new MediaCacheStoreModel(storeName);
			MediaCacheStoreModelAdv mediaCacheDataAdv = new MediaCacheStoreModelAdv(storeName);
			if (ModelBaseAdv.class.isAssignableFrom(formData.getClass())){
				model.put("formData", mediaCacheData);
			}
			else if (ModelBase.class.isAssignableFrom(formData.getClass())){
				model.put("formDataAdv", mediaCacheDataAdv);
			}
			// "storeName" comes from the model built with the given name. For a new store it is
			// then replaced by the "[new]" placeholder.
			model.put("action", formData.getAction());
			model.put("storeName", mediaCacheData.getStoreName());
			model.put("mode", "edit");

			
			if (formData.getAction() != null && formData.getAction().equals("new")) {
				model.put("storeName", "[new]");
			}
		
			validator.validate(formData, result);
			if (result.hasErrors()) {
				if (!result.hasFieldErrors("errorMessage")) {
					result.rejectValue("errorMessage", "common.formError");
				}
			} else {
				if (formData.getAction() != null && formData.getAction().equals("new")) {
					// Creating a store is followed by initialising its advanced settings: load,
					// apply defaults, commit, then save. Only after that is the main page shown
					// with an "added" message. A failed or null response leaves the store edit
					// page in place.
					WMSResponse resp = formData.saveNewData(result, model);
					if (resp != null && resp.isSuccess()) {
						mediaCacheDataAdv.loadUIData();
						mediaCacheDataAdv.setDefaults();
						mediaCacheDataAdv.commitUIData();
						mediaCacheDataAdv.saveData(result, model);
							
						retVal = getMediaCacheSetup(model, "{mediacache.store.added}");
					}
				} else { 
					// Updates use saveData rather than saveNewData. The page chosen after success
					// depends on whether the action was "quickEdit".
					WMSResponse resp = formData.saveData(result, model);
				
					if (resp.isSuccess()) {
						if (formData.getAction() != null && formData.getAction().equals("quickEdit")) {
							retVal = getMediaCacheSetup(model, "{mediacache.store.formSaved}");
						}else{
							retVal = getMediaCacheStoreSetup(storeName, model, "{mediacache.store.formSaved}");
						}
					} else {
						formData.setErrorMessage(resp.message);
					}
				}
			}
		} catch (Exception ex) {
			retVal = GetErrorMsg(ex, model);
		}
		
		return retVal;
	}

	/**
	 * Source version of saveStoreForm. It follows the same new, quickEdit and default branches,
	 * but a quick edit reopens the main page on its "Sources" tab.
	 */
	public String saveSourceForm(String sourceName, ModelBase formData, BindingResult result, ModelMap model) {
		
		String retVal = "server/mediacachesource/index";
		
		try {
			MediaCacheSourceModel mediaCacheData= new MediaCacheSourceModel(sourceName);
			MediaCacheSourceModelAdv mediaCacheDataAdv = new MediaCacheSourceModelAdv(sourceName);
			if (ModelBaseAdv.class.isAssignableFrom(formData.getClass())){
				model.put("formData", mediaCacheData);
			}
			else if (ModelBase.class.isAssignableFrom(formData.getClass())){
				model.put("formDataAdv", mediaCacheDataAdv);
			}
			model.put("action", formData.getAction());
			model.put("sourceName", mediaCacheData.getSourceName());
			model.put("mode", "edit");
			
			if (formData.getAction() != null && formData.getAction().equals("new")) {
				model.put("sourceName", "[new]");
			}
		
			// Option lists are loaded before validation, so they are present if the edit page is
			// re-rendered with errors.
			formData.loadOptions();
			validator.validate(formData, result);
			if (result.hasErrors()) 
			{
				if (!result.hasFieldErrors("errorMessage")) 
				{
					result.rejectValue("errorMessage", "common.formError");
				}
			} 
			else 
			{
				if (formData.getAction() != null && formData.getAction().equals("new")) 
				{
					// Creating a source also initialises its advanced settings with defaults
					// before the main page is shown. If creation fails, the source edit page stays
					// with whatever errors saveNewData recorded.
					WMSResponse resp = formData.saveNewData(result, model);
					if (resp != null && resp.isSuccess()) 
					{
						mediaCacheDataAdv.loadUIData();
						mediaCacheDataAdv.setDefaults();
						mediaCacheDataAdv.commitUIData();
						mediaCacheDataAdv.saveData(result, model);
						
						retVal = getMediaCacheSetup(model, "{mediacache.source.added}");
					}
				} 
				else 
				{ 
				
					WMSResponse resp = formData.saveData(result, model);
					if (resp.isSuccess()) 
					{
						if (formData.getAction() != null && formData.getAction().equals("quickEdit")) 
						{
							// The third argument selects the tab, so the user returns to the
							// source list they edited from.
							retVal = getMediaCacheSetup(model, "{mediacache.source.formSaved}", "Sources");
						}else{
							// Other update actions reopen the source's own page with the saved
							// message.
							retVal = getMediaCacheSourceSetup(sourceName, model, "{mediacache.source.formSaved}");
						}
					} 
					else 
					{
						// The failure message from the server response is shown on the edit form
						// instead of leaving the page.
						formData.setErrorMessage(resp.message);
					}
				}
			}
		} catch (Exception ex) {
			retVal = GetErrorMsg(ex, model);
		}
		
		return retVal;
	}

}
