/*
 * Backs a form for one virtual host's performance tuning. loadRESTObjects fetches a
 * VHostTuneConfig for the vhost, loadUIData copies it into editable fields, and commitUIData
 * writes those fields back into the same config object. Processor counts are AutoTuneProperty
 * values, the two thread pool sizes are ThreadPoolTuneProperty values, and the idle frequencies
 * are plain ints. Before a save, setFieldsToSave or setFieldsToSaveThreadPool fills saveFieldList.
 * hasWarnings and isValid read that list to decide which fields to check: warnings flag values
 * above 1000, and errors flag counts below 1 or thread pool sizes below 10.
 */
package com.lanteza.wms.webapp.vhost;

import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.vhosts.VHostTuneConfig;
import com.lanteza.wms.webapp.AutoTuneProperty;
import com.lanteza.wms.webapp.ModelBase;

import java.util.ArrayList;
import java.util.List;

import javax.validation.ConstraintValidatorContext;
import javax.validation.Valid;

public class VhostPerformanceModel extends ModelBase
{
	/**
	 * Thread pool size whose automatic state is a missing or "0" value. It is displayed as "Use
	 * Server Settings" and written back to the config as the int 0.
	 */
	public static class ThreadPoolTuneProperty extends AutoTuneProperty
	{
		public ThreadPoolTuneProperty()
		{
		}

		/**
		 * The int is turned into text by concatenation, so a config value of 0 becomes "0", which
		 * toString then shows as the server-settings label.
		 */
		public ThreadPoolTuneProperty(int value)
		{
			super(value + "");
		}

		/**
		 * This only ever sets the automatic flag; a non-zero value leaves setAutomatically
		 * unchanged.
		 */
		@Override
		public void setValue(String value)
		{
			this.value = value;
			// A missing or zero size means the server-level setting is used
			if (value == null || value.equals("0"))
				this.setAutomatically = true;
		}

		/**
		 * For example, "16" displays as 16, while null or "0" displays as the server-settings
		 * label.
		 */
		public String toString()
		{
			if (value != null && !value.equals("0"))
				return value;
			return "Use Server Settings";
		}

		/**
		 * Numeric form sent to the config. It is 0 whenever the automatic flag is set, otherwise
		 * the parsed value, and 0 if parsing fails.
		 */
		public int getXMLIntValue()
		{
			int retVal = 0;
			if (this.setAutomatically)
				return retVal;

			try
			{
				// ASCII letters are stripped before parsing, so "32abc" yields 32. Text made only
				// of letters becomes "" and throws, leaving 0. Other characters such as spaces are
				// not stripped, so "32 x" also fails and gives 0.
				retVal = Integer.parseInt(value.replaceAll("[A-Za-z]", ""));
			}
			catch (NumberFormatException ex)
			{

			}
			return retVal;
		}

	}

	/**
	 * Name of the virtual host; loadRESTObjects passes it to the REST fetch, so it must be set
	 * before loading.
	 */
	protected String vhost;
	/**
	 * Each processor count pairs a value with an automatic flag. Only non-automatic values are
	 * range-checked in hasWarnings and isValid.
	 */
	protected AutoTuneProperty netConnectionsProcessorCount;
	protected AutoTuneProperty mediaCasterProcessorCount;
	protected AutoTuneProperty idleWorkerCount;
	protected AutoTuneProperty unicastIncomingProcessorCount;
	protected AutoTuneProperty unicastOutgoingProcessorCount;
	protected AutoTuneProperty multicastIncomingProcessorCount;
	protected AutoTuneProperty multicastOutgoingProcessorCount;
	/**
	 * The idle frequencies have no automatic option and are compared directly as ints in both
	 * checks.
	 */
	protected int clientIdleFrequency;
	protected int rtpIdleFrequency;
	protected ThreadPoolTuneProperty handlerThreadPoolSize;
	protected ThreadPoolTuneProperty transportThreadPoolSize;
	
	@Valid
	protected VHostTuneConfig vhostTuneConfig = new VHostTuneConfig();
	
	public VhostPerformanceModel()
	{
	}

	/**
	 * Use this constructor, or call setVhost, before loadRESTObjects, which needs the host name.
	 */
	public VhostPerformanceModel(String vhost)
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

	public AutoTuneProperty getNetConnectionsProcessorCount()
	{
		return netConnectionsProcessorCount;
	}

	public void setNetConnectionsProcessorCount(AutoTuneProperty netConnectionsProcessorCount)
	{
		this.netConnectionsProcessorCount = netConnectionsProcessorCount;
	}

	public AutoTuneProperty getMediaCasterProcessorCount()
	{
		return mediaCasterProcessorCount;
	}

	public void setMediaCasterProcessorCount(AutoTuneProperty mediaCasterProcessorCount)
	{
		this.mediaCasterProcessorCount = mediaCasterProcessorCount;
	}

	public AutoTuneProperty getIdleWorkerCount()
	{
		return idleWorkerCount;
	}

	public void setIdleWorkerCount(AutoTuneProperty idleWorkerCount)
	{
		this.idleWorkerCount = idleWorkerCount;
	}

	public AutoTuneProperty getUnicastIncomingProcessorCount()
	{
		return unicastIncomingProcessorCount;
	}

	public void setUnicastIncomingProcessorCount(AutoTuneProperty unicastIncomingProcessorCount)
	{
		this.unicastIncomingProcessorCount = unicastIncomingProcessorCount;
	}

	public AutoTuneProperty getUnicastOutgoingProcessorCount()
	{
		return unicastOutgoingProcessorCount;
	}

	public void setUnicastOutgoingProcessorCount(AutoTuneProperty unicastOutgoingProcessorCount)
	{
		this.unicastOutgoingProcessorCount = unicastOutgoingProcessorCount;
	}

	public AutoTuneProperty getMulticastIncomingProcessorCount()
	{
		return multicastIncomingProcessorCount;
	}

	public void setMulticastIncomingProcessorCount(AutoTuneProperty multicastIncomingProcessorCount)
	{
		this.multicastIncomingProcessorCount = multicastIncomingProcessorCount;
	}

	public AutoTuneProperty getMulticastOutgoingProcessorCount()
	{
		return multicastOutgoingProcessorCount;
	}

	public void setMulticastOutgoingProcessorCount(AutoTuneProperty multicastOutgoingProcessorCount)
	{
		this.multicastOutgoingProcessorCount = multicastOutgoingProcessorCount;
	}

	public int getClientIdleFrequency()
	{
		return clientIdleFrequency;
	}

	public void setClientIdleFrequency(int clientIdleFrequency)
	{
		this.clientIdleFrequency = clientIdleFrequency;
	}

	public int getRtpIdleFrequency()
	{
		return rtpIdleFrequency;
	}

	public void setRtpIdleFrequency(int rtpIdleFrequency)
	{
		this.rtpIdleFrequency = rtpIdleFrequency;
	}

	public ThreadPoolTuneProperty getHandlerThreadPoolSize()
	{
		return handlerThreadPoolSize;
	}

	public void setHandlerThreadPoolSize(ThreadPoolTuneProperty handlerThreadPoolSize)
	{
		this.handlerThreadPoolSize = handlerThreadPoolSize;
	}

	public ThreadPoolTuneProperty getTransportThreadPoolSize()
	{
		return transportThreadPoolSize;
	}

	public void setTransportThreadPoolSize(ThreadPoolTuneProperty transportThreadPoolSize)
	{
		this.transportThreadPoolSize = transportThreadPoolSize;
	}

	/**
	 * Parameter name passed to the base class's warning handling for this form.
	 */
	@Override
	public String getWarningsParameterName()
	{
		return "vhostsetup.generic";
	}

	/**
	 * Checks a field when saveFieldList is null or names it. With ignoreWarnings set, all field
	 * checks are skipped, but super.hasWarnings still runs below.
	 */
	@Override
	public boolean hasWarnings()
	{
		boolean retVal = false;

		if (!ignoreWarnings)
		{
			if ((saveFieldList == null || saveFieldList.contains("netConnectionsProcessorCount")))
			{
				if (netConnectionsProcessorCount != null && !netConnectionsProcessorCount.isSetAutomatically())
				{
					// A value that getInt cannot parse leaves 0 here, which never warns; malformed
					// input is left for isValid to reject.
					int val = 0;
					try
					{
						val = getInt(netConnectionsProcessorCount.getValue());
					}
					catch (Exception e)
					{
					}
					// Only a manually set value above 1000 warns: 1500 warns, while 1000 and
					// automatic values do not.
					if (val > 1000)
					{
						addWarningMessage("netConnectionsProcessorCount", "{vhostsetup.performance.warning.lessthan1000}");
						retVal = true;
					}
				}
			}

			if ((saveFieldList == null || saveFieldList.contains("mediaCasterProcessorCount")))
			{
				if (mediaCasterProcessorCount != null && !mediaCasterProcessorCount.isSetAutomatically())
				{
					int val = 0;
					try
					{
						val = getInt(mediaCasterProcessorCount.getValue());
					}
					catch (Exception e)
					{
					}
					if (val > 1000)
					{
						addWarningMessage("mediaCasterProcessorCount", "{vhostsetup.performance.warning.lessthan1000}");
						retVal = true;
					}
				}
			}

			if ((saveFieldList == null || saveFieldList.contains("idleWorkerCount")))
			{
				if (idleWorkerCount != null && !idleWorkerCount.isSetAutomatically())
				{
					int val = 0;
					try
					{
						val = getInt(idleWorkerCount.getValue());
					}
					catch (Exception e)
					{
					}
					if (val > 1000)
					{
						addWarningMessage("idleWorkerCount", "{vhostsetup.performance.warning.lessthan1000}");
						retVal = true;
					}
				}
			}

			if ((saveFieldList == null || saveFieldList.contains("unicastIncomingProcessorCount")))
			{
				if (unicastIncomingProcessorCount != null && !unicastIncomingProcessorCount.isSetAutomatically())
				{
					int val = 0;
					try
					{
						val = getInt(unicastIncomingProcessorCount.getValue());
					}
					catch (Exception e)
					{
					}
					if (val > 1000)
					{
						addWarningMessage("unicastIncomingProcessorCount", "{vhostsetup.performance.warning.lessthan1000}");
						retVal = true;
					}
				}
			}

			if ((saveFieldList == null || saveFieldList.contains("unicastOutgoingProcessorCount")))
			{
				if (unicastOutgoingProcessorCount != null && !unicastOutgoingProcessorCount.isSetAutomatically())
				{
					int val = 0;
					try
					{
						val = getInt(unicastOutgoingProcessorCount.getValue());
					}
					catch (Exception e)
					{
					}
					if (val > 1000)
					{
						addWarningMessage("unicastOutgoingProcessorCount", "{vhostsetup.performance.warning.lessthan1000}");
						retVal = true;
					}
				}
			}

			if ((saveFieldList == null || saveFieldList.contains("multicastIncomingProcessorCount")))
			{
				if (multicastIncomingProcessorCount != null && !multicastIncomingProcessorCount.isSetAutomatically())
				{
					int val = 0;
					try
					{
						val = getInt(multicastIncomingProcessorCount.getValue());
					}
					catch (Exception e)
					{
					}
					if (val > 1000)
					{
						addWarningMessage("multicastIncomingProcessorCount", "{vhostsetup.performance.warning.lessthan1000}");
						retVal = true;
					}
				}
			}

			if ((saveFieldList == null || saveFieldList.contains("multicastOutgoingProcessorCount")))
			{
				if (multicastOutgoingProcessorCount != null && !multicastOutgoingProcessorCount.isSetAutomatically())
				{
					int val = 0;
					try
					{
						val = getInt(multicastOutgoingProcessorCount.getValue());
					}
					catch (Exception e)
					{
					}
					if (val > 1000)
					{
						addWarningMessage("multicastOutgoingProcessorCount", "{vhostsetup.performance.warning.lessthan1000}");
						retVal = true;
					}
				}
			}

			// The idle frequencies are plain ints, so there is no null or automatic guard before
			// the comparison.
			if ((saveFieldList == null || saveFieldList.contains("clientIdleFrequency")))
			{
				if (clientIdleFrequency > 1000)
				{
					addWarningMessage("clientIdleFrequency", "{vhostsetup.performance.warning.lessthan1000}");
					retVal = true;
				}
			}

			if ((saveFieldList == null || saveFieldList.contains("rtpIdleFrequency")))
			{
				if (rtpIdleFrequency > 1000)
				{
					addWarningMessage("rtpIdleFrequency", "{vhostsetup.performance.warning.lessthan1000}");
					retVal = true;
				}
			}

			// Thread pool warnings read the display value through getInt, not getXMLIntValue, so
			// the same over-1000 rule applies to the raw text.
			if ((saveFieldList == null || saveFieldList.contains("handlerThreadPoolSize"))) 
			{
				if (handlerThreadPoolSize != null && !handlerThreadPoolSize.isSetAutomatically())
				{
					int val = 0;
					try
					{
						val = getInt(handlerThreadPoolSize.getValue());
					}
					catch (Exception e)
					{
					}
					if (val > 1000)
					{
						addWarningMessage("handlerThreadPoolSize", "{vhostsetup.performance.warning.lessthan1000}");
						retVal = true;
					}
				}
			}

			if ((saveFieldList == null || saveFieldList.contains("transportThreadPoolSize")))
			{
				if (transportThreadPoolSize != null && !transportThreadPoolSize.isSetAutomatically())
				{
					int val = 0;
					try
					{
						val = getInt(transportThreadPoolSize.getValue());
					}
					catch (Exception e)
					{
					}
					if (val > 1000)
					{
						addWarningMessage("transportThreadPoolSize", "{vhostsetup.performance.warning.lessthan1000}");
						retVal = true;
					}
				}
			}

		}
		// Compound OR evaluates super.hasWarnings on every call, so base-class warnings are
		// gathered even when every field check passed or was skipped.
		retVal |= super.hasWarnings();

		// If any warning was raised, here or in the base class, one extra form-level message is
		// added under "generic".
		if (retVal)
			addWarningMessage("generic", "{vhostsetup.main.formWarning}", false, true);

		return retVal;
	}

	/**
	 * Unlike hasWarnings, a null saveFieldList means no field here is checked; only fields listed
	 * by a setFieldsToSave method are validated. Every failing field adds its own error message,
	 * so one call can report several errors.
	 */
	@Override
	public boolean isValid(ConstraintValidatorContext context)
	{
		boolean retVal = true;

		if (saveFieldList != null)
		{
			for (String field : saveFieldList)
			{
				if (field.equals("netConnectionsProcessorCount"))
				{
					if (netConnectionsProcessorCount != null && !netConnectionsProcessorCount.isSetAutomatically())
					{
						// getXMLValue is parsed rather than getValue; an unparsable value stays 0
						// and is rejected with the at-least-1 error.
						int val = 0;
						try
						{
							val = getInt(netConnectionsProcessorCount.getXMLValue());
						}
						catch (Exception e)
						{
						}
						if (val < 1)
						{
							retVal = false;
							addErrorMessage(context, "netConnectionsProcessorCount", "{vhostsetup.performance.error.greaterthan1}");
						}
					}
				}
				else if (field.equals("mediaCasterProcessorCount"))
				{
					if (mediaCasterProcessorCount != null && !mediaCasterProcessorCount.isSetAutomatically())
					{
						int val = 0;
						try
						{
							val = getInt(mediaCasterProcessorCount.getXMLValue());
						}
						catch (Exception e)
						{
						}
						if (val < 1)
						{
							retVal = false;
							addErrorMessage(context, "mediaCasterProcessorCount", "{vhostsetup.performance.error.greaterthan1}");
						}
					}
				}
				else if (field.equals("idleWorkerCount"))
				{
					if (idleWorkerCount != null && !idleWorkerCount.isSetAutomatically())
					{
						int val = 0;
						try
						{
							val = getInt(idleWorkerCount.getXMLValue());
						}
						catch (Exception e)
						{
						}
						if (val < 1)
						{
							retVal = false;
							addErrorMessage(context, "idleWorkerCount", "{vhostsetup.performance.error.greaterthan1}");
						}
					}
				}
				else if (field.equals("unicastIncomingProcessorCount"))
				{
					if (unicastIncomingProcessorCount != null && !unicastIncomingProcessorCount.isSetAutomatically())
					{
						int val = 0;
						try
						{
							val = getInt(unicastIncomingProcessorCount.getXMLValue());
						}
						catch (Exception e)
						{
						}
						if (val < 1)
						{
							retVal = false;
							addErrorMessage(context, "unicastIncomingProcessorCount", "{vhostsetup.performance.error.greaterthan1}");
						}
					}
				}
				else if (field.equals("unicastOutgoingProcessorCount"))
				{
					if (unicastOutgoingProcessorCount != null && !unicastOutgoingProcessorCount.isSetAutomatically())
					{
						int val = 0;
						try
						{
							val = getInt(unicastOutgoingProcessorCount.getXMLValue());
						}
						catch (Exception e)
						{
						}
						if (val < 1)
						{
							retVal = false;
							addErrorMessage(context, "unicastOutgoingProcessorCount", "{vhostsetup.performance.error.greaterthan1}");
						}
					}
				}
				else if (field.equals("multicastIncomingProcessorCount"))
				{
					if (multicastIncomingProcessorCount != null && !multicastIncomingProcessorCount.isSetAutomatically())
					{
						int val = 0;
						try
						{
							val = getInt(multicastIncomingProcessorCount.getXMLValue());
						}
						catch (Exception e)
						{
						}
						if (val < 1)
						{
							retVal = false;
							addErrorMessage(context, "multicastIncomingProcessorCount", "{vhostsetup.performance.error.greaterthan1}");
						}
					}
				}
				else if (field.equals("multicastOutgoingProcessorCount"))
				{
					if (multicastOutgoingProcessorCount != null && !multicastOutgoingProcessorCount.isSetAutomatically())
					{
						int val = 0;
						try
						{
							val = getInt(multicastOutgoingProcessorCount.getXMLValue());
						}
						catch (Exception e)
						{
						}
						if (val < 1)
						{
							retVal = false;
							addErrorMessage(context, "multicastOutgoingProcessorCount", "{vhostsetup.performance.error.greaterthan1}");
						}
					}
				}
				else if (field.equals("clientIdleFrequency"))
				{
					// The idle frequencies must be at least 1; 0 or a negative value fails.
					if (clientIdleFrequency < 1)
					{
						retVal = false;
						addErrorMessage(context, "clientIdleFrequency", "{vhostsetup.performance.error.greaterthan1}");
					}
				}
				else if (field.equals("rtpIdleFrequency"))
				{
					if (rtpIdleFrequency < 1)
					{
						retVal = false;
						addErrorMessage(context, "rtpIdleFrequency", "{vhostsetup.performance.error.greaterthan1}");
					}
				}
				else if (field.equals("handlerThreadPoolSize"))
				{
					// Thread pool sizes use getXMLIntValue, which already turns bad text into 0.
					// So "5" and "abc" both fail the at-least-10 rule, while "12x" parses to 12
					// and passes.
					if (handlerThreadPoolSize != null && !handlerThreadPoolSize.isSetAutomatically())
					{
						int val = 0;
						try
						{
							val = handlerThreadPoolSize.getXMLIntValue();
						}
						catch (Exception e)
						{
						}
						if (val < 10)
						{
							retVal = false;
							addErrorMessage(context, "handlerThreadPoolSize", "{vhostsetup.performance.error.greaterthan10}");
						}
					}
				}
				else if (field.equals("transportThreadPoolSize"))
				{
					if (transportThreadPoolSize != null && !transportThreadPoolSize.isSetAutomatically())
					{
						int val = 0;
						try
						{
							val = transportThreadPoolSize.getXMLIntValue();
						}
						catch (Exception e)
						{
						}
						if (val < 10)
						{
							retVal = false;
							addErrorMessage(context, "transportThreadPoolSize", "{vhostsetup.performance.error.greaterthan10}");
						}
					}
				}
			}
		}

		// The local result is passed to super.isValid, and the AND keeps it false once any field
		// check here has failed.
		retVal &= super.isValid(context, retVal);
		
		return retVal;
	}

	/**
	 * Appends the tune config to the base class's list, so any base-class processing of config
	 * objects also covers this model's config.
	 */
	@Override
	protected List<ConfigBase> getAllConfigBaseObjects()
	{
		List<ConfigBase> retVal = super.getAllConfigBaseObjects();
		retVal.add(vhostTuneConfig);
		return retVal;
	}
	
	/**
	 * Replaces the initial empty config with the one fetched for vhost, and reports success
	 * whatever the fetch returned; loadUIData guards against a null config.
	 */
	@Override
	public boolean loadRESTObjects()
	{
		vhostTuneConfig = VHostTuneConfig.getObjectFromREST(vhost, getClientSecurity());
		return true;
	}
	
	/**
	 * Field values are built from the config only when it is non-null; otherwise the fields keep
	 * their previous values, which are null on a new model.
	 */
	@Override
	public boolean loadUIData()
	{
		boolean retVal = super.loadUIData();
		if (vhostTuneConfig != null)
		{
			// Each processor count is built from the config's value and its matching auto value,
			// so the form shows both the manual setting and the automatic state.
			netConnectionsProcessorCount = new AutoTuneProperty(vhostTuneConfig.getNetConnectionsProcessorCount(), vhostTuneConfig.getNetConnectionsProcessorCountAutoValue());
			mediaCasterProcessorCount = new AutoTuneProperty(vhostTuneConfig.getMediaCasterProcessorCount(), vhostTuneConfig.getMediaCasterProcessorCountAutoValue());
			idleWorkerCount = new AutoTuneProperty(vhostTuneConfig.getIdleWorkerCount(), vhostTuneConfig.getIdleWorkerCountAutoValue());
			unicastIncomingProcessorCount = new AutoTuneProperty(vhostTuneConfig.getUnicastIncomingProcessorCount(), vhostTuneConfig.getUnicastIncomingProcessorCountAutoValue());
			unicastOutgoingProcessorCount = new AutoTuneProperty(vhostTuneConfig.getUnicastOutgoingProcessorCount(), vhostTuneConfig.getUnicastOutgoingProcessorCountAutoValue());
			multicastIncomingProcessorCount = new AutoTuneProperty(vhostTuneConfig.getMulticastIncomingProcessorCount(), vhostTuneConfig.getMulticastIncomingProcessorCountAutoValue());
			multicastOutgoingProcessorCount = new AutoTuneProperty(vhostTuneConfig.getMulticastOutgoingProcessorCount(), vhostTuneConfig.getMulticastOutgoingProcessorCountAutoValue());
			clientIdleFrequency = vhostTuneConfig.getClientIdleFrequency();
			rtpIdleFrequency = vhostTuneConfig.getRtpIdleFrequency();
			// A stored thread pool size of 0 becomes "0", which the property treats as automatic
			// and displays as the server-settings label.
			handlerThreadPoolSize = new ThreadPoolTuneProperty(vhostTuneConfig.getHandlerThreadPoolSize());
			transportThreadPoolSize = new ThreadPoolTuneProperty(vhostTuneConfig.getTransportThreadPoolSize());
		}
		return retVal;
	}

	/**
	 * Returns false without writing anything if the base class's commit fails; otherwise it copies
	 * the field values into vhostTuneConfig.
	 */
	@Override
	public boolean commitUIData()
	{
		if (!super.commitUIData())
			return false;
		// netConnectionsProcessorCount stands in for the whole group: loadUIData sets all seven
		// counts and both frequencies together, so the other counts are dereferenced without their
		// own null check.
		if (netConnectionsProcessorCount != null)
		{
			vhostTuneConfig.setNetConnectionsProcessorCount(netConnectionsProcessorCount.getXMLValue());
			vhostTuneConfig.setMediaCasterProcessorCount(mediaCasterProcessorCount.getXMLValue());
			vhostTuneConfig.setIdleWorkerCount(idleWorkerCount.getXMLValue());
			vhostTuneConfig.setUnicastIncomingProcessorCount(unicastIncomingProcessorCount.getXMLValue());
			vhostTuneConfig.setUnicastOutgoingProcessorCount(unicastOutgoingProcessorCount.getXMLValue());
			vhostTuneConfig.setMulticastIncomingProcessorCount(multicastIncomingProcessorCount.getXMLValue());
			vhostTuneConfig.setMulticastOutgoingProcessorCount(multicastOutgoingProcessorCount.getXMLValue());
			vhostTuneConfig.setClientIdleFrequency(clientIdleFrequency);
			vhostTuneConfig.setRtpIdleFrequency(rtpIdleFrequency);
		}
		// The thread pool sizes are written as ints, so an automatic size, or one that cannot be
		// parsed, is stored as 0.
		if (handlerThreadPoolSize != null)
		{
			vhostTuneConfig.setHandlerThreadPoolSize(handlerThreadPoolSize.getXMLIntValue());
			vhostTuneConfig.setTransportThreadPoolSize(transportThreadPoolSize.getXMLIntValue());
		}
		return true;
	}

	/**
	 * Restricts a save to the general tuning fields. It replaces saveFieldList with all eleven
	 * field names, so the checks cover every field. The tune config's own save list receives the
	 * nine non-thread-pool names.
	 */
	@Override
	public void setFieldsToSave()
	{
		saveFieldList=new ArrayList<String>();
		saveFieldList.add("netConnectionsProcessorCount");
		saveFieldList.add("mediaCasterProcessorCount");
		saveFieldList.add("idleWorkerCount");
		saveFieldList.add("unicastIncomingProcessorCount");
		saveFieldList.add("unicastOutgoingProcessorCount");
		saveFieldList.add("multicastIncomingProcessorCount");
		saveFieldList.add("multicastOutgoingProcessorCount");
		saveFieldList.add("clientIdleFrequency");
		saveFieldList.add("rtpIdleFrequency");
		saveFieldList.add("handlerThreadPoolSize");
		saveFieldList.add("transportThreadPoolSize");

		vhostTuneConfig.addToSaveFieldList("netConnectionsProcessorCount");
		vhostTuneConfig.addToSaveFieldList("mediaCasterProcessorCount");
		vhostTuneConfig.addToSaveFieldList("idleWorkerCount");
		vhostTuneConfig.addToSaveFieldList("unicastIncomingProcessorCount");
		vhostTuneConfig.addToSaveFieldList("unicastOutgoingProcessorCount");
		vhostTuneConfig.addToSaveFieldList("multicastIncomingProcessorCount");
		vhostTuneConfig.addToSaveFieldList("multicastOutgoingProcessorCount");
		vhostTuneConfig.addToSaveFieldList("clientIdleFrequency");
		vhostTuneConfig.addToSaveFieldList("rtpIdleFrequency");

	}
	
	/**
	 * Restricts a save to the two thread pool sizes. Since saveFieldList is replaced, hasWarnings
	 * and isValid then check only these two fields, and the config's save list gets the same two
	 * names.
	 */
	public void setFieldsToSaveThreadPool()
	{
		saveFieldList=new ArrayList<String>();
		saveFieldList.add("handlerThreadPoolSize");
		saveFieldList.add("transportThreadPoolSize");

		vhostTuneConfig.addToSaveFieldList("handlerThreadPoolSize");
		vhostTuneConfig.addToSaveFieldList("transportThreadPoolSize");
	}
}
