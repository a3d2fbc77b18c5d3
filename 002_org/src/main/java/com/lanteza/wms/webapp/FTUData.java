/*
 * Form model for an optional first-time setup step that creates a publisher account from a name
 * and a password typed twice. isValid checks the three fields as a group. commitUIData turns a
 * non-empty name and its password into a new PublisherConfig. getAllConfigBaseObjects adds that
 * object to the base class's list, so the list holds whatever newPublisher is at the moment it is
 * called.
 */
package com.lanteza.wms.webapp;

import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.publisher.PublisherConfig;

import java.util.List;

import javax.validation.ConstraintValidatorContext;

public class FTUData extends ModelBase {
	
	private String publisherName;
	private String publishPassword;
	private String publishPassword2;
	/**
	 * Starts as an empty PublisherConfig, so the list from getAllConfigBaseObjects always has an
	 * element here; commitUIData replaces it only when a name was given.
	 */
	private PublisherConfig newPublisher = new PublisherConfig();
	

	public String getPublisherName() {
		return publisherName;
	}

	public void setPublisherName(String publisherName) {
		this.publisherName = publisherName;
	}

	public String getPublishPassword() {
		return publishPassword;
	}

	public void setPublishPassword(String publishPassword) {
		this.publishPassword = publishPassword;
	}
	
	public String getPublishPassword2() {
		return publishPassword2;
	}

	public void setPublishPassword2(String publishPassword2) {
		this.publishPassword2 = publishPassword2;
	}


	/**
	 * When ignoreWarnings is set, the base class is never asked and the result is false.
	 */
	@Override
	public boolean hasWarnings() {
		boolean retVal=false;
		
		if (!ignoreWarnings)
		{
			retVal|=super.hasWarnings();
		}
		return retVal;
	}

	/**
	 * With a name, only the first failing check adds a message: empty password, then empty
	 * confirmation, then mismatch. For example, name "pub" with passwords "a" and "b" gives a
	 * mismatch message on publishPassword2 and false. Without a name, each non-empty password
	 * field adds its own username-empty message, so two filled fields give two messages.
	 */
	@Override
	public boolean isValid(ConstraintValidatorContext context) {
		boolean retVal=true;
		retVal&=super.isValid(context, retVal);
		
		if (publisherName != null && !publisherName.isEmpty())
		{
			if (publishPassword == null || publishPassword.isEmpty())
			{
				addErrorMessage(context, "publishPassword", "{ftu.publish.publishPassword.empty}");
				retVal=false;
			}
			else if (publishPassword2 == null || publishPassword2.isEmpty())
			{
				addErrorMessage(context, "publishPassword2", "{ftu.publish.publishPassword2.empty}");
				retVal=false;
			}
			else if (publishPassword != null && publishPassword2 != null && !publishPassword.equals(publishPassword2))
			{
				addErrorMessage(context, "publishPassword2", "{ftu.publish.publishPassword2.mismatch}");
				retVal=false;
			}
		}
		else
		{
			// With no publisher name, any typed password means the name was left out, so the error
			// is attached to publisherName.
			if (publishPassword == null || publishPassword.isEmpty())
			{
				// good
			}
			else
			{
				addErrorMessage(context, "publisherName", "{ftu.publish.username.empty}");
				retVal=false;
			}
			
			if (publishPassword2 == null || publishPassword2.isEmpty())
			{
				// good
			}
			else
			{
				addErrorMessage(context, "publisherName", "{ftu.publish.username.empty}");
				retVal=false;
			}
		}
		
		
		return retVal;
	}
	
	@Override
	protected List<ConfigBase> getAllConfigBaseObjects() {
		List<ConfigBase> retVal = super.getAllConfigBaseObjects();
		retVal.add(newPublisher);
		return retVal;
	}

	/**
	 * Fetches nothing and reports success.
	 */
	@Override
	public boolean loadRESTObjects() {
		return true;
	}

	@Override
	public void loadOptions() {
	}

	@Override
	public boolean loadUIData() {
		boolean retVal = super.loadUIData();
		setUIData();
		return retVal;
	}

	/**
	 * Always returns false; loadUIData ignores this result and returns the base result.
	 */
	public boolean setUIData() {
		loadOptions();
		
		boolean retVal = false;
		
		return retVal;
	}

	/**
	 * Stops if the base commit fails. With an empty or null name, the previous newPublisher is
	 * left as it is.
	 */
	@Override
	public boolean commitUIData() {
		if (!super.commitUIData())
			return false;
		loadOptions();
		if (publisherName != null && !publisherName.isEmpty())
		{
			newPublisher = new PublisherConfig(publisherName);
			newPublisher.setPassword(publishPassword);
		}
		return true;
	}

	@Override
	public void setFieldsToSave() {
        super.setFieldsToSave();
	}
}
