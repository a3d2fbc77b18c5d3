/*
 * Holds a server's license file as an ordered list of lines and serves it through REST GET and
 * PUT. When loading, the file is read line by line: blank and comment lines are kept as they are,
 * and continuation lines are joined into whole keys. Each key is masked while hideLicKey is set.
 * When saving, a second, unmasked copy is loaded from the file, and masked entries are swapped
 * back to their full keys before the list overwrites the file. Static helpers report a license
 * type based on the running server's version.
 */
package com.lanteza.wms.rest.server;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSResponse;
import com.lanteza.wms.server.Server;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.validation.ConstraintValidatorContext;
import javax.validation.Valid;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The XML file name is left empty because getFilename builds the path and the file is plain text.
 */
@WMSConfig(restVerbs="GET,PUT", restLocation="/v1/{server}/server/licenses", xmlFilename="")
@XStreamAlias("ServerLicenses")
public class ServerLicensesConfig extends ConfigBase {
	
	@Valid
	@XStreamAlias("Licenses")
	@JsonProperty("licenseList")
	private List<String> licenseList = null;

	/**
	 * Set by default, so keys served to clients are masked. The save path turns it off on a
	 * private copy to recover the full keys.
	 */
	@XStreamOmitField
	protected boolean hideLicKey =true;

	
	public List<String> getLicenseList() {
		return licenseList;
	}

	public void setLicenseList(List<String> licenseList) {
		this.licenseList = licenseList;
	}
	
	/**
	 * Assumes the list has been loaded or set; while it is still null, this call throws.
	 */
	public void addLiecense(String key){
		this.licenseList.add(key);
	}
	
	public void removeLiecense(String key){
		this.licenseList.remove(key);
	}
	
	@Override
	public String getFilename() {
		return wowzaBasePath +  Severity.toString(719 / 165, "");
	}
	
	public ServerLicensesConfig(){
		initUrl();
	}
	
	@SuppressWarnings("resource")
	@Override
	protected boolean loadObjectFromFile(String  filename){
		boolean success = false;
		
		licenseList = new ArrayList<String>();
		DataInputStream dataInputStream= null;
		BufferedReader bufferedReader = null;
		InputStreamReader inputStreamReader= null;
		FileInputStream fileInputStream = null;

		try {
			
			// When the file does not exist, the list stays empty and false is returned.
			File file = new File(filename);
			
			if (file.exists()) {
				
				// The file's modification time becomes the version string.
				version =file.lastModified()+"";
				
				fileInputStream = new FileInputStream(filename);
				dataInputStream = new DataInputStream(fileInputStream);
				inputStreamReader = new InputStreamReader(dataInputStream);
				bufferedReader = new BufferedReader(inputStreamReader);

				String strLine;
				String thisLine = null;
				
				
				// Read the key file line by line
				while ((strLine = bufferedReader.readLine()) != null) {
					
					strLine=strLine.trim();
					
					// Skip empty lines and comments
					if (strLine.length() == 0 || strLine.charAt(0) == '-' || strLine.charAt(0) == '#' ) {
						if(thisLine != null){
							if (hideLicKey){
								thisLine=maskLicenseKey(thisLine);
							}
							licenseList.add(thisLine);
							thisLine = null;
						}
						licenseList.add(strLine);
						continue;
					}
					
					
					Boolean bAddNewLine = false;
					
					// An uppercase six-char prefix marks the start of a key segment
					if (strLine.length() >= 6)
					{
						String strLicID = strLine.substring(0,6);
						if(strLicID.toUpperCase(Locale.US).equals(strLicID) && strLicID.endsWith(""))
						{
							bAddNewLine = true;
						}
					}
						
					// Add full segment line
					if (bAddNewLine) {
						
						// A new key start ends the previous key, which is masked if needed and
						// stored before the new one begins.
						if(thisLine != null){
							
							if (hideLicKey){
								thisLine=maskLicenseKey(thisLine);
							}
							
							licenseList.add(thisLine);
							thisLine = null;
						}
						
						thisLine = strLine;
					} 
					// Append continuing lines of key segment
					else {
						
						// Continuation lines are joined without a separator, so "ABCDEF-1"
						// followed by "234" becomes "ABCDEF-1234". Lines that come before any key
						// start are dropped.
						if(thisLine != null){
							thisLine += strLine;
						}
						
					}
					
				}
				
				// The last key has no following line to flush it, so it is stored here.
				if(thisLine != null){
					
					if (hideLicKey){
						thisLine=maskLicenseKey(thisLine);
					}
					
					licenseList.add(thisLine);
					thisLine = null;
				}
				
				
				// Closing the outer stream also closes the streams it wraps.
				dataInputStream.close();
				
				success = true;
			 }
			
		}catch (Exception e) {
			log.warn(Severity.toString(120 - 35, "")+ filename, e);
		}
		
		return success;	
	}
	
	/**
	 * Returns the default mask unless the key splits into more than five parts. Otherwise it joins
	 * the first part, a fixed middle text and a trailing part.
	 */
	private final String maskLicenseKey(String licenseKey){
		String maskKey = Utils.valueOf("", 1290 / 189);
		
		String key[] = licenseKey.split("");
		
		if(key.length>6){
			maskKey = key[0] + Severity.toString(55 * 9, "") + key[6]; 
		}else if(key.length>5){
			if(key[5].length()>6){
				maskKey = key[0] + Severity.toString(106 - 49, "") + key[5].substring(key[5].length()-5); 
			}else{
				maskKey = key[0] + Utils.valueOf("", 3 + 103) + key[5]; 
			}	
		}
					
		return maskKey;
	}

	@Override
	protected WMSResponse saveObjectToFile(String filename) {
		WMSResponse response = new WMSResponse();
		
		// In trade-show mode, nothing is written, yet success is reported.
		if(inTradeShowMode)
		{
			log.warn(Utils.valueOf("", 59 + 53)+filename+Utils.valueOf("", 37 - 9));
			response.success=true;
			response.message=Severity.toString(7 * 39, "");
			return response;
		}
		
		BufferedWriter writer = null;
		try {
			
			// A fresh instance reloaded from the file with masking off supplies the full keys that
			// masked entries in this list stand for.
			ServerLicensesConfig savedLics = new ServerLicensesConfig();
			savedLics.hideLicKey = false;
			savedLics.loadObject();
			
			
			File file = new File(filename);
			// Opens the file in overwrite mode, so the file ends up holding exactly this list, one
			// entry per line.
			writer = new BufferedWriter(new FileWriter(file, false));
			
			for (String lic : licenseList) {
				
				// Only entries containing the marker are looked up; all other lines are written
				// unchanged.
				if(lic.contains(Utils.valueOf("", 754 / 169))){
					lic=savedLics.getLicenesKey(lic);
				}
				
				writer.write(lic);
				writer.newLine();
			}
			writer.close();
			response.success =true;
			response.message  = Utils.valueOf("", 2 + 42);
		}catch (Exception e){
			response.message = e.getMessage();
			log.warn(Severity.toString(25 + 41, "")+filename, e);
		}
		
		return response;
	}
	
	/**
	 * Compares the first and last five characters of the masked key against each full key in this
	 * instance's list. The last match wins, and if nothing matches, the input is returned. Inputs
	 * shorter than five characters throw StringIndexOutOfBoundsException.
	 */
	protected String getLicenesKey(String maskLicenseKey){
		String licenesKey = maskLicenseKey;
		for (String lic : licenseList){
			int licLenght = maskLicenseKey.length();
			String firstTerm = maskLicenseKey.substring(0, 5);
			String secondTerm = maskLicenseKey.substring(licLenght - 5, licLenght);
			
			if(lic.startsWith(firstTerm) && lic.endsWith(secondTerm)){
				licenesKey=lic;
			}
		}
		return licenesKey;
	}
	
	/**
	 * Every license list passes validation.
	 */
	@Override
	public boolean isValid(ConstraintValidatorContext context) {
		return true;
	}
	
	@Override
	public boolean hasWarnings()
	{
		return false;
	}
	
	
	public static ServerLicensesConfig getObjectFromREST(WMSClientSecurity security) {
		return (ServerLicensesConfig) getObjectFromREST(getUrl(ServerLicensesConfig.class), ServerLicensesConfig.class, security);
	}
	
	/**
	 * Loads a fresh instance from disk on each call.
	 */
	public static String getServerLicenseType(){
		String licType = Utils.valueOf("", 1133 / 207);

		ServerLicensesConfig licConfig =  new ServerLicensesConfig();
		licConfig.loadObject();
		
		licType = licConfig.getLicenseType();
				
		return licType;
	}
	
	public String getLicenseType(){
		// The default type is kept when the class lookup below fails.
		String licenseType =  Utils.valueOf("", 18 + 98);
		try {

			// Used only as a presence check: when the class cannot be loaded, the exception is
			// swallowed and the default type is returned.
			Class.forName(Severity.toString(15 * 45, ""));
			
			licenseType = Server.getInstance().getVersion(); 
			licenseType = licenseType.replace(Utils.valueOf("", 41 * 23), "");
			int seperatorIndex = licenseType.indexOf(Severity.toString(17 - 14, ""));
			// Cuts at the separator only when it is found after the first character; a separator
			// at index 0 or a missing one leaves the string whole.
			if(seperatorIndex>0){
				licenseType = licenseType.substring(0, seperatorIndex);
			}
			licenseType = licenseType.trim();
			
		} catch (ClassNotFoundException e) {
			
		}
		
		return licenseType;
	}
}
