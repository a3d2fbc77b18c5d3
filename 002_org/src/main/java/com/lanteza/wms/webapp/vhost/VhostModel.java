/*
 * Edits a virtual host's description, connection and concurrent-transcode limits and host ports,
 * against a VHostConfig read over REST. loadUIData splits each numeric limit into a checkbox flag
 * and a text field: the flag is false and the text "" when the config holds 0 or less.
 * commitUIData joins them back, writing 0 when the flag is off, and drops host ports flagged
 * removed before handing the list to the config. isValid requires a positive whole number in a
 * limit only when its checkbox is on and setFieldsToSave has put it in the save list. The
 * controller's order is therefore commitUIData, setFieldsToSave, then validation.
 */
package com.lanteza.wms.webapp.vhost;

import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.vhosts.HostPortConfig;
import com.lanteza.wms.rest.vhosts.VHostConfig;
import com.lanteza.wms.webapp.ModelBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.validation.ConstraintValidatorContext;
import javax.validation.Valid;

/**
 * Form model of a virtual host's setup: its name, description, connection and transcode limits,
 * and its host ports. A limit of 0 in the configuration means no limit.
 */
public class VhostModel extends ModelBase
{
	protected String vhost;
	protected String name;
	protected String description;
	protected String configDir;
	protected boolean running;
	protected boolean limitConnections;
	protected String numberOfConnections = "";
	protected boolean limitConcurrentTranscodes;
	protected String numberOfConcurrentTranscodes = "";
	/**
	 * Rebound by the form and refilled by loadUIData; commitUIData hands this same list to the
	 * config.
	 */
	protected List<HostPortConfig> hostPorts = new ArrayList<HostPortConfig>();

	@Valid
	protected VHostConfig vhostConfig = new VHostConfig();

	public VhostModel()
	{
	}

	public VhostModel(String vhost)
	{
		this.vhost = vhost;
	}

	public String getVhost()
	{
		return vhost;
	}

	public void setVhost(String vhost)
	{
		this.vhost = vhost;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getConfigDir()
	{
		return configDir;
	}

	public boolean isRunning()
	{
		return running;
	}

	public boolean isLimitConnections()
	{
		return limitConnections;
	}

	public void setLimitConnections(boolean limitConnections)
	{
		this.limitConnections = limitConnections;
	}

	public String getNumberOfConnections()
	{
		return numberOfConnections;
	}

	public void setNumberOfConnections(String numberOfConnections)
	{
		this.numberOfConnections = numberOfConnections;
	}

	public boolean isLimitConcurrentTranscodes()
	{
		return limitConcurrentTranscodes;
	}

	public void setLimitConcurrentTranscodes(boolean limitConcurrentTranscodes)
	{
		this.limitConcurrentTranscodes = limitConcurrentTranscodes;
	}

	public String getNumberOfConcurrentTranscodes()
	{
		return numberOfConcurrentTranscodes;
	}

	public void setNumberOfConcurrentTranscodes(String numberOfConcurrentTranscodes)
	{
		this.numberOfConcurrentTranscodes = numberOfConcurrentTranscodes;
	}

	public List<HostPortConfig> getHostPorts()
	{
		return hostPorts;
	}

	public void setHostPorts(List<HostPortConfig> hostPorts)
	{
		this.hostPorts = hostPorts;
	}

	/**
	 * Address, port and SSL flag the test players use to reach this virtual host.
	 */
	public String getConnectionIPAddress()
	{
		// Null when the REST lookup left vhostConfig null.
		return vhostConfig == null ? null : vhostConfig.getTestPlayerIPAddress();
	}

	public String getConnectionPort()
	{
		return vhostConfig == null ? null : vhostConfig.getTestPlayerPort();
	}

	public String getConnectionSSLEnable()
	{
		return vhostConfig == null ? null : vhostConfig.getTestPlayerSSLEnable();
	}

	@Override
	public String getWarningsParameterName()
	{
		return "vhostsetup.generic";
	}

	@Override
	public boolean isValid(ConstraintValidatorContext context, boolean retVal)
	{
		if (saveFieldList != null)
		{
			// With limitConnections true, text such as "0", "-5" or "ten" fails; with the box
			// unchecked, the text is not looked at.
			if (saveFieldList.contains("numberOfConnections") && limitConnections && !isPositive(numberOfConnections))
			{
				addErrorMessage(context, "numberOfConnections", "{vhostsetup.numberOfConnections.invalid}");
				retVal = false;
			}
			if (saveFieldList.contains("numberOfConcurrentTranscodes") && limitConcurrentTranscodes && !isPositive(numberOfConcurrentTranscodes))
			{
				addErrorMessage(context, "numberOfConcurrentTranscodes", "{vhostsetup.numberOfConcurrentTranscodes.invalid}");
				retVal = false;
			}
		}
		return super.isValid(context, retVal);
	}

	private boolean isPositive(String value)
	{
		try
		{
			// A NumberFormatException from getInt counts as not positive, so non-numeric text
			// gives the invalid-number message instead of an exception.
			return getInt(value) > 0;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	@Override
	protected List<ConfigBase> getAllConfigBaseObjects()
	{
		List<ConfigBase> retVal = super.getAllConfigBaseObjects();
		retVal.add(vhostConfig);
		return retVal;
	}

	@Override
	public boolean loadRESTObjects()
	{
		vhostConfig = VHostConfig.getObjectFromREST(vhost, getClientSecurity());
		return vhostConfig != null;
	}

	@Override
	public long getDataVersion()
	{
		return parseVersion(vhostConfig);
	}

	@Override
	public boolean loadUIData()
	{
		boolean retVal = super.loadUIData();
		// Without a config, the fields keep their previous values and the caller gets false.
		if (vhostConfig == null)
			return false;
		name = vhostConfig.getName();
		description = vhostConfig.getDescription();
		configDir = vhostConfig.getConfigDir();
		running = vhostConfig.isRunning();
		// A limit of 200 gives true and "200"; a limit of 0 gives false and "".
		limitConnections = vhostConfig.getConnectionLimit() > 0;
		numberOfConnections = limitConnections ? vhostConfig.getConnectionLimit() + "" : "";
		limitConcurrentTranscodes = vhostConfig.getMaximumConcurrentTranscodes() > 0;
		numberOfConcurrentTranscodes = limitConcurrentTranscodes ? vhostConfig.getMaximumConcurrentTranscodes() + "" : "";
		// Cleared first so a repeated load does not duplicate ports.
		hostPorts.clear();
		if (vhostConfig.getHostPorts() != null)
			hostPorts.addAll(vhostConfig.getHostPorts());
		return retVal;
	}

	@Override
	public boolean commitUIData()
	{
		if (!super.commitUIData())
			return false;
		vhostConfig.setDescription(description);
		// Unchecked limits are written as 0; text that getInt cannot parse also becomes 0, though
		// isValid rejects such text when the box is on.
		vhostConfig.setConnectionLimit(limitConnections ? parseOrZero(numberOfConnections) : 0);
		vhostConfig.setMaximumConcurrentTranscodes(limitConcurrentTranscodes ? parseOrZero(numberOfConcurrentTranscodes) : 0);
		if (hostPorts != null)
		{
			Iterator<HostPortConfig> it = hostPorts.iterator();
			while (it.hasNext())
			{
				// Removing through the iterator avoids the ConcurrentModificationException that
				// removing from the list inside a for-each would raise.
				if (it.next().isRemoved())
					it.remove();
			}
			vhostConfig.setHostPorts(hostPorts);
		}
		return true;
	}

	private int parseOrZero(String value)
	{
		try
		{
			return getInt(value);
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	@Override
	public void setFieldsToSave()
	{
		saveFieldList = new ArrayList<String>();
		saveFieldList.add("description");
		saveFieldList.add("numberOfConnections");
		saveFieldList.add("numberOfConcurrentTranscodes");

		// These are the config's property names, which differ from the form field names for the
		// two limits.
		vhostConfig.addToSaveFieldList("description");
		vhostConfig.addToSaveFieldList("connectionLimit");
		vhostConfig.addToSaveFieldList("maximumConcurrentTranscodes");
	}
}
