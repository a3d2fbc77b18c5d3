/*
 * Backs the server setup form: it pulls the server, license and monitoring config objects from
 * REST, copies their values into flat form fields, checks the edited fields, and copies them back.
 * The code needs loadRESTObjects to run before loadUIData, and loadUIData before commitUIData,
 * because the last two read and write the fetched objects. One of the setFieldsToSave methods sets
 * saveFieldList, which chooses the form fields that isValid checks. The same methods mark on each
 * config object which fields are sent. License keys live in the form as one text block with one
 * key per line, and in the licenses config as a list.
 */
package com.lanteza.wms.webapp.server;

import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.server.ServerConfig;
import com.lanteza.wms.rest.server.ServerLicensesConfig;
import com.lanteza.wms.rest.stats.MonitoringConfig;
import com.lanteza.wms.webapp.AutoTuneProperty;
import com.lanteza.wms.webapp.ModelBase;

import java.util.ArrayList;
import java.util.List;

import javax.validation.ConstraintValidatorContext;
import javax.validation.Valid;

public class ServerModel extends ModelBase 
{
	
	protected String vhost;
	protected String name;
	protected String description;
	protected String defaultStreamPrefix;
	/**
	 * Holds all license keys as one text block; loadUIData ends each key with CRLF, and
	 * commitUIData splits the block on CRLF or LF.
	 */
	protected String licenseFile;
	protected boolean rtpDataPortSharing;

	/**
	 * Kept as text so the form can hold any input; isValid requires 6970 to 9999, and commitUIData
	 * sends -1 when the text does not parse.
	 */
	protected String rtpDataPortSharingPort;
	
	/**
	 * Each pool pairs a configured value with an automatic one; validation skips any pool flagged
	 * as set automatically.
	 */
	protected AutoTuneProperty handlerThreadPool;
	protected AutoTuneProperty transportThreadPool;
	
	protected boolean statsEnabled;
		
	@Valid protected ServerConfig serverConfig = new ServerConfig();
	@Valid protected ServerLicensesConfig serverLicenses;
	
	protected MonitoringConfig monitoringConfig;
	
	public ServerModel()
	{
		
	}

	public ServerModel(String vhost)
	{
		this.vhost = vhost;
	}

	public String getVhost() {
		return vhost;
	}

	public void setVhost(String vhost) {
		this.vhost = vhost;
	}
	
	public ServerConfig getServerConfig() {
		return serverConfig;
	}
	
	public void setServerConfig(ServerConfig serverConfig) {
		this.serverConfig = serverConfig;
	}

	public ServerLicensesConfig getServerLicenses() {
		return serverLicenses;
	}

	public void setServerLicenses(ServerLicensesConfig serverLicenses) {
		this.serverLicenses = serverLicenses;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDefaultStreamPrefix() {
		return defaultStreamPrefix;
	}

	public void setDefaultStreamPrefix(String defaultStreamPrefix) {
		this.defaultStreamPrefix = defaultStreamPrefix;
	}
	
	public  String getLicenseFile() {
		return licenseFile;
	}

	public  void setLicenseFile(String licenseFile) {
		this.licenseFile = licenseFile;
	}

	public  String getRtpDataPortSharingPort() {
		return rtpDataPortSharingPort;
	}

	public  void setRtpDataPortSharingPort(String rtpDataPortSharingPort) {
		this.rtpDataPortSharingPort = rtpDataPortSharingPort;
	}

	public boolean isRtpDataPortSharing() {
		return rtpDataPortSharing;
	}

	public void setRtpDataPortSharing(boolean rtpDataPortSharing) {
		this.rtpDataPortSharing = rtpDataPortSharing;
	}

	public AutoTuneProperty getHandlerThreadPool() {
		return handlerThreadPool;
	}

	public void setHandlerThreadPool(AutoTuneProperty handlerThreadPool) {
		this.handlerThreadPool = handlerThreadPool;
	}

	public AutoTuneProperty getTransportThreadPool() {
		return transportThreadPool;
	}

	public void setTransportThreadPool(AutoTuneProperty transportThreadPool) {
		this.transportThreadPool = transportThreadPool;
	}
	
	@Override
	public String getWarningsParameterName() {
		return "serversetup.generic";
	}
	
	public boolean hasWarnings()
	{
		// A null saveFieldList means every field is checked for warnings here, while isValid then
		// skips its own field checks.
		boolean retVal = false;
		if (!ignoreWarnings)
		{
			/*
			 * licenseFile
			 */
			if ((saveFieldList == null) || saveFieldList.contains("licenseFile"))
			{
				// Counts lines that start with neither # nor - and pass validLicenseFormat; a
				// count of zero raises the empty-license warning.
				int licCnt = 0;
				String[] licenseList = licenseFile.split("\\r?\\n");
				for(String licKey: licenseList)
				{
					if (!licKey.startsWith("#") && !licKey.startsWith("-") && validLicenseFormat(licKey))
					{
						licCnt++;
					}
				}
				
				if (licCnt == 0)
				{
					addWarningMessage("licenseFile", "{serversetup.licenseFile.empty}");
					retVal = true;
				}
			}
						
			if ((saveFieldList == null) || saveFieldList.contains("handlerThreadPool"))
			{
				if (handlerThreadPool != null && !handlerThreadPool.isSetAutomatically())
				{
					int val = 0;
					// Text that does not parse leaves 0, which raises no warning here; isValid
					// rejects it as below 10 when the field is being saved.
					try { val = getInt(handlerThreadPool.getValue()); } catch (Exception ex) {}
					// Above 1024 is only a warning, while below 10 is an error in isValid.
					if (val > 1024)
					{
						addWarningMessage("handlerThreadPool", "{serversetup.threadPool.handler.toohigh}");
						retVal = true;
					}
				}
			}
						
			if ((saveFieldList == null) || saveFieldList.contains("transportThreadPool"))
			{				
				if (transportThreadPool != null && !transportThreadPool.isSetAutomatically())
				{
					int val = 0;
					try { val = getInt(transportThreadPool.getValue()); } catch (Exception ex) {}
					if (val > 1024)
					{
						addWarningMessage("transportThreadPool", "{serversetup.threadPool.transport.toohigh}");
						retVal = true;
					}
				}
			}			
			
		}
		
		// Superclass warnings are added even when ignoreWarnings is set, and a warning from either
		// source adds the form-level generic message below.
		retVal |= super.hasWarnings();
		
		if (retVal)
		{
			addWarningMessage("generic", "{serversetup.main.formWarning}", false, true);
		}
		
		return retVal;
	}
	
	/**
	 * Only fields named in saveFieldList are checked, so a null list leaves the result to the
	 * superclass.
	 */
	public boolean isValid(ConstraintValidatorContext context) 
	{
		boolean retVal = true;
		
		if (saveFieldList != null)
		{
			for(String field: saveFieldList)
			{
				/*
				 * licenseFile
				 */
				if (field.equals("licenseFile"))
				{
					boolean validLic = true;
					
					// Every line goes through validLicenseFormat, including comment and blank
					// lines, which it accepts; the first bad line adds one error and stops the
					// loop.
					String[] licenseList = licenseFile.split("\\r?\\n");
										
					for(String licKey: licenseList)
					{						
						validLic &= validLicenseFormat(licKey);
						
						if (!validLic)
						{
							addErrorMessage(context, "licenseFile", "{serversetup.licenseFile.wrongFormat}");
							break;
						}
					}
					
					retVal &= validLic;
				}
				
				/*
				 * 	rtpDataPortSharingPort
				 */
				else if (field.equals("rtpDataPortSharingPort"))
				{
					// Starting at -1 means text that does not parse also fails the range check.
					int port = -1;
					try {
						port = getInt(rtpDataPortSharingPort);
					}
					catch (Exception ex) 
					{
					}
					
					// The range is inclusive: 6970 and 9999 pass, while 6969 and 10000 fail.
					if (port < 6970 || port > 9999)
					{
						addErrorMessage(context, "rtpDataPortSharingPort", "{serversetup.rtpDatagramPort.invalid}");
						retVal = false;						
					}
				}
				
				else if (field.equals("handlerThreadPool"))
				{
					if (handlerThreadPool != null && !handlerThreadPool.isSetAutomatically())
					{
						int val = 0;
						try { val = getInt(handlerThreadPool.getValue()); } catch (Exception ex) {}
						// Unparsable text leaves 0, so it is also reported as below the minimum of
						// 10.
						if (val < 10)
						{
							addErrorMessage(context, "handlerThreadPool", "{serversetup.threadPool.handler.toolow}");
							retVal = false;						
						}
					}
				}							
				else if (field.equals("transportThreadPool"))
				{				
					if (transportThreadPool != null && !transportThreadPool.isSetAutomatically())
					{
						int val = 0;
						try { val = getInt(transportThreadPool.getValue()); } catch (Exception ex) {}
						if (val < 10)
						{
							addErrorMessage(context, "transportThreadPool", "{serversetup.threadPool.transport.toolow}");
							retVal = false;						
						}
					}
				}
				
				else if (field.equals("defaultStreamPrefix") && (defaultStreamPrefix == null || defaultStreamPrefix.isEmpty()))
				{
					// Null and empty prefixes are both rejected, and any other text passes.
					addErrorMessage(context, "defaultStreamPrefix", "{serversetup.defaultStreamPrefix.empty}");
					retVal = false;						
				}
			}
			
		}
			
		// The superclass gets the field result so far, and its verdict is ANDed in, so a failure
		// on either side makes the model invalid.
		retVal &= super.isValid(context, retVal);
				
		return retVal;
	}
	
	/**
	 * Accepts empty lines, lines starting with # or -, and lines without a dash as they are.
	 * Otherwise it splits the trimmed key on dashes and requires the first group to end in 4. With
	 * six or seven groups, every group but the last must be five characters long. A checksum is
	 * then verified unless the key contains the run XXXXX-XXXXX-XXXXX-XXXXX.
	 */
	public static boolean validLicenseFormat(String licKey)
	{
		if ((licKey.length()==0) || licKey.startsWith("#") || licKey.startsWith("-"))
		{
			return true;
		}
		
		if (!licKey.contains("-"))
			return true;
		
		boolean retVal = true;
		
		String splits[] = licKey.trim().split("-");
		
		retVal &= splits[0].endsWith("4");
		
		// Keys with any other group count get only the first-group check before the checksum.
		if (splits.length == 6)
		{
			retVal &= (splits[0].length() == 5);
			retVal &= (splits[1].length() == 5);
			retVal &= (splits[2].length() == 5);
			retVal &= (splits[3].length() == 5);
			retVal &= (splits[4].length() == 5);
		}
		if (splits.length == 7)
		{
			retVal &= (splits[0].length() == 5);
			retVal &= (splits[1].length() == 5);
			retVal &= (splits[2].length() == 5);
			retVal &= (splits[3].length() == 5);
			retVal &= (splits[4].length() == 5);
			retVal &= (splits[5].length() == 5);
		}
		
		// Keys containing this run of X groups skip the checksum, and so does a key that has
		// already failed, since the result is false anyway.
		if (retVal && !licKey.contains("XXXXX-XXXXX-XXXXX-XXXXX"))
		{
			String szLicChars = "346789abcdefhjkmnprtuvwxyzABCDEFGHJKMNPQRTUVWXYZ";
		 
		 	long nCalcSum = 0;
		 	long nCheckSum = -1;
		 	
		 	// A key shorter than 35 characters has no character at index 34, so it fails.
		 	if (licKey.length() >=35)
		 	{
		 		int nCharTotal = 0;
		 		
		 		// With five-character groups, indexes 5, 11, 17, 23 and 29 are dashes, which are
		 		// not in the alphabet, so indexOf returns -1 and they add nothing. The sum
		 		// therefore covers groups two to five and the first four characters of group six.
		 		// Index 34, the last character of group six, holds the check character.
		 		for(int nCount = 5; nCount <= 34; nCount++ ) 
		 		{
		 			char cCurChar = licKey.charAt(nCount);
		 			
		 			int nCharLoc = szLicChars.indexOf(cCurChar);
		 			
		 			if((nCharLoc >= 0) && (nCount < 34)) 
		 			{ 
		 				nCharTotal += nCharLoc; 
		 			} 
		 			else if(nCount == 34) 
		 			{ 
		 				// A check character outside the alphabet gives -1, which never equals a
		 				// remainder from 0 to 47, so the key fails.
		 				nCheckSum=nCharLoc; 
		 			}
		 		}
		 		
		 		// The modulus matches the 48 characters of szLicChars; for example, positions
		 		// summing to 100 give 4, so the check character must be the one at position 4.
		 		nCalcSum = nCharTotal % 48;
		 		
		 		// compare checksum to calculated sum
		 		retVal &= (nCalcSum == nCheckSum);

		 	}
			else
			{
				retVal = false;
			}
		 	
		}
					
		return retVal;
	}

	@Override
	protected List<ConfigBase> getAllConfigBaseObjects()
	{
		// Adds the three REST config objects to the base list; after
		// setFieldsToSaveThreadPoolSizes two of them are null.
		List<ConfigBase> retVal = super.getAllConfigBaseObjects();
		
		retVal.add(serverConfig);
		retVal.add(serverLicenses);
		retVal.add(monitoringConfig);

		return retVal;
	}

	/**
	 * Replaces all three config objects with copies fetched using the current client credentials,
	 * and reports true whatever comes back.
	 */
	public boolean loadRESTObjects()
	{
		serverConfig = ServerConfig.getObjectFromREST(getClientSecurity());
		serverLicenses = ServerLicensesConfig.getObjectFromREST(getClientSecurity());
		monitoringConfig = MonitoringConfig.getObjectFromREST(getClientSecurity());
		return true;
	}
	
	public boolean loadUIData()
	{
		// Success needs both the base load and a server config; when the config is missing, the
		// form fields keep their values.
		boolean retVal = super.loadUIData() && serverConfig != null;
		
		if (serverConfig != null)
		{
			name = serverConfig.getName();
			description = serverConfig.getDescription();
			defaultStreamPrefix = serverConfig.getDefaultStreamPrefix();
			rtpDataPortSharing = serverConfig.isRtpDataPortSharing();
			// The numeric port becomes text for the form, so 7000 becomes "7000".
			rtpDataPortSharingPort = ""+serverConfig.getRtpDataPortSharingPort();
			
			// Each pool keeps the configured value together with the automatic value from the
			// server config.
			handlerThreadPool = new AutoTuneProperty(serverConfig.getHandlerThreadPool(), serverConfig.getHandlerThreadPoolAutoValue()); 
			transportThreadPool = new AutoTuneProperty(serverConfig.getTransportThreadPool(), serverConfig.getTransportThreadPoolAutoValue()); 
		}
		
		if (monitoringConfig != null)
		{
			statsEnabled = monitoringConfig.isEnabled();			
		}
		
		// The block is rebuilt on each load with CRLF after every key, so keys a and b give
		// "a\r\nb\r\n".
		licenseFile = "";
		// serverLicenses is null when the REST API refused it.
		for(String line: serverLicenses == null ? new ArrayList<String>() : serverLicenses.getLicenseList())
		{
			licenseFile += line + "\r\n";
		}
		
		return retVal;
	}
	
	public long getDataVersion() 
	{
		// Adds the two versions, so "12" and "5" give 17. If the license version fails to parse,
		// the server version alone is returned; if the server version fails, the result is 0.
		long retVal = 0;
		
		try 
		{
			retVal = Long.parseLong(serverConfig.getVersion());
			retVal += Long.parseLong(serverLicenses.getVersion());
		} catch (Exception ex) {}

		
		return retVal;
	}

	
	public boolean commitUIData()
	{		
		// Nothing is copied unless the base commit succeeds.
		if (!super.commitUIData())
			return false;
		
		serverConfig.setName(name);
		serverConfig.setDescription(description);
		serverConfig.setDefaultStreamPrefix(defaultStreamPrefix);
		serverConfig.setRtpDataPortSharing(rtpDataPortSharing);
		
		int rtpDataPortSharingPortInt = -1;
		// Text that does not parse is sent as -1.
		try { rtpDataPortSharingPortInt = Integer.parseInt(rtpDataPortSharingPort); } catch (Exception ex) { }
		
		serverConfig.setRtpDataPortSharingPort(rtpDataPortSharingPortInt);
		
		// license file lines from text area to individual lines
		serverLicenses.getLicenseList().clear();							
		// The list is cleared first so deleted lines disappear; String.split drops trailing empty
		// strings, so the CRLF after the last key adds no empty entry.
		if (licenseFile != null)
		{
			String[] licenseList = licenseFile.split("\\r?\\n");
			for(String licKey: licenseList)
			{
				serverLicenses.getLicenseList().add(licKey);
			}					
		}

		// A pool is written only when it yields a non-empty XML value, so a blank entry keeps the
		// current server setting.
		if (handlerThreadPool != null && handlerThreadPool.getXMLValue() != null && !handlerThreadPool.getXMLValue().isEmpty())
			serverConfig.setHandlerThreadPool(handlerThreadPool.getXMLValue());
		if (transportThreadPool != null && transportThreadPool.getXMLValue() != null && !transportThreadPool.getXMLValue().isEmpty())
			serverConfig.setTransportThreadPool(transportThreadPool.getXMLValue());
		
		monitoringConfig.setEnabled(statsEnabled);
		
		return true;
	}
	
	/**
	 * Prepares a save of the general settings. The thread pool fields are left out, so isValid
	 * skips them and they are not marked on serverConfig.
	 */
	public void setFieldsToSave() 
	{
		saveFieldList = new ArrayList<String>();
		
		saveFieldList.add("name");
		saveFieldList.add("description");
		saveFieldList.add("defaultStreamPrefix");
		saveFieldList.add("licenseFile");
		saveFieldList.add("rtpDataPortSharingPort");
		
		serverLicenses.addToSaveFieldList("licenseList");
		
		serverConfig.addToSaveFieldList("name");
		serverConfig.addToSaveFieldList("description");
		serverConfig.addToSaveFieldList("defaultStreamPrefix");
		serverConfig.addToSaveFieldList("serverLicenses");
		serverConfig.addToSaveFieldList("rtpDataPortSharing");
		serverConfig.addToSaveFieldList("rtpDataPortSharingPort");
	}


	/**
	 * Prepares a save of only the two pool sizes: the licenses and monitoring objects are dropped,
	 * and only the pool fields are checked and marked.
	 */
	public void setFieldsToSaveThreadPoolSizes() 
	{
		saveFieldList = new ArrayList<String>();
		
		saveFieldList.add("handlerThreadPool");
		saveFieldList.add("transportThreadPool");
		
		serverLicenses = null;
		monitoringConfig = null;
		serverConfig.addToSaveFieldList("handlerThreadPool");
		serverConfig.addToSaveFieldList("transportThreadPool");
	}
	
	public boolean isStatsEnabled() {
		return statsEnabled;
	}

	public void setStatsEnabled(boolean val) {
		statsEnabled = val;
	}

}
