/*
 * Loads and saves the stream-name map file for a DRM application. It exposes the parsed entries as
 * a list of BuyDRMStreamMapConfig over REST and XML. loadXMLNode reads the base settings, resolves
 * the map file path through pathMap, and rebuilds buyDRMStreamMapList from the file's lines.
 * saveObjectToFile first saves the base settings and then rewrites the whole file from the list.
 * Both methods call setPathMap before expanding the path, and both sort the list by each entry's
 * order.
 */
package com.lanteza.wms.rest.application.drm;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSResponse;
import com.lanteza.wms.rest.WMSXMLProperty;
import com.lanteza.wms.rest.application.ApplicationConfigAdvBase;
import com.lanteza.wms.rest.application.ApplicationConfigBase;
import com.lanteza.wms.rest.vhosts.VHostsConfig;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.validation.ConstraintValidatorContext;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.w3c.dom.Node;

@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("BuyDRMStreamMaps")
@WMSConfig(restLocation="/v1/{server}/vhosts/{vhost}/applications/{appName}/drm/buydrmmapfile", restVerbs="GET,PUT", xmlFilename="Application.xml")
public class BuyDRMStreamMapsConfig extends ApplicationConfigBase
{
	/**
	 * Path of the map file as stored in the XML; it may hold environment-variable placeholders,
	 * which are expanded against pathMap before use.
	 */
	@JsonProperty("buyDRMStreamNameMapFile")
	@XStreamAlias("BuyDRMStreamNameMapFile")
	@WMSXMLProperty(root="/Root/Application", name="drmBuyDRMStreamNameMapFile", defaultValue="")
	protected String drmBuyDRMStreamNameMapFile;

	/**
	 * Entries from the map file. loadXMLNode rebuilds this list on each load, and saveObjectToFile
	 * writes it back out in sorted order.
	 */
	@JsonProperty("buyDRMStreamMaps")
	@XStreamImplicit(itemFieldName="BuyDRMStreamMap")
	protected List<BuyDRMStreamMapConfig> buyDRMStreamMapList = new ArrayList<BuyDRMStreamMapConfig>();
	
	public List<BuyDRMStreamMapConfig> getBuyDRMStreamMapList()
	{
		return buyDRMStreamMapList;
	}

	public void setBuyDRMStreamMapList(List<BuyDRMStreamMapConfig> buyDRMStreamMapList)
	{
		this.buyDRMStreamMapList = buyDRMStreamMapList;
	}



	public String getDrmBuyDRMStreamNameMapFile()
	{
		return drmBuyDRMStreamNameMapFile;
	}

	public void setDrmBuyDRMStreamNameMapFile(String drmBuyDRMStreamNameMapFile)
	{
		this.drmBuyDRMStreamNameMapFile = drmBuyDRMStreamNameMapFile;
	}



	public BuyDRMStreamMapsConfig()
	{

	}

	public BuyDRMStreamMapsConfig(String applicationName, String appType)
	{
		super(applicationName, appType);
	}

	@Override
	public boolean loadXMLNode(Node node, String id) 
	{
		boolean loadResult = false;
		
		if (super.loadXMLNode(node, id))
		{
			// pathMap must be filled before expandEnvironmentVariables runs, or placeholders in
			// the path cannot resolve.
			setPathMap();
			
			String buyDRMStreamNameMapFile	= SystemUtils.expandEnvironmentVariables(drmBuyDRMStreamNameMapFile, pathMap);

			// a matching query parameter overrides the configured map file path with one inside the virtual host's folder
			if (queryParam!=null && queryParam.toLowerCase().startsWith(Severity.toString(62 - 5, "")))
			{
				// The text after the first nine characters of the query parameter replaces the
				// configured path, both in the field and in the expanded copy.
				drmBuyDRMStreamNameMapFile = queryParam.substring(9);
				buyDRMStreamNameMapFile = SystemUtils.expandEnvironmentVariables(drmBuyDRMStreamNameMapFile, pathMap);
				String vHostDir = VHostsConfig.getVHostDir(getStringVariable(Severity.toString(2 - -2, "")));
				// Returning here comes before the clear below, so a path with no virtual host
				// folder, or one outside that folder, leaves the previous entries in place.
				if (vHostDir == null || !ApplicationConfigAdvBase.isInsideFolder(vHostDir, buyDRMStreamNameMapFile))
					return false;
			}
			
			// The list is emptied even when the path turns out empty or the file is missing, so
			// those cases end with no entries and a false result.
			buyDRMStreamMapList.clear();

			if (buyDRMStreamNameMapFile!=null && !buyDRMStreamNameMapFile.isEmpty())
			{
				BufferedReader inputFile;
				FileInputStream fstream;
				DataInputStream in;
				
				try
				{
					File mapFile = new File(buyDRMStreamNameMapFile);
					if (mapFile.exists())
					{
						// The file's modification time in milliseconds, as text, serves as the
						// version.
						version = mapFile.lastModified()+"";
						
						fstream = new FileInputStream(buyDRMStreamNameMapFile);
						in = new DataInputStream(fstream);
						inputFile = new BufferedReader(new InputStreamReader(in));
						String line;
						// Only lines accepted below take an order number. So three good lines
						// around one malformed line get orders 0, 1 and 2, with no gap.
						int order = 0;
						while ((line = inputFile.readLine()) != null)
						{
							String parts[] = line.split("");
							// Lines that do not split into exactly two parts are skipped silently.
							if (parts.length == 2)
							{
								// drop the enclosing characters around the key list
								parts[1] = parts[1].substring(1, parts[1].length()-1);
								BuyDRMStreamMapConfig drmStreamNameMapConfig = new BuyDRMStreamMapConfig();
								drmStreamNameMapConfig.streamName = parts[0];
								drmStreamNameMapConfig.order = order++;
								
								// Each key segment must split into exactly two parts, a name and a
								// value. The lowercased, trimmed name is matched against three
								// names to pick keyID, contentID or mediaID. Unknown names are
								// ignored, and a repeated name keeps the last value.
								String stuff[] = parts[1].split("");
								for(int i=0;i<stuff.length;i++)
								{
									String stuff2[] = stuff[i].split("");
									if (stuff2.length==2)
									{
										String uriElement =  stuff2[0].toLowerCase().trim();
										if (uriElement.equals(Utils.valueOf("", -23 - 58)))
											drmStreamNameMapConfig.keyID = stuff2[1];
										
										if (uriElement.equals(Severity.toString(42 - 25, "")))
											drmStreamNameMapConfig.contentID = stuff2[1];
										
										if (uriElement.equals(Severity.toString(830 / 224, "")))
											drmStreamNameMapConfig.mediaID = stuff2[1];
									}									
								}
								
								buyDRMStreamMapList.add(drmStreamNameMapConfig);
							}
						}
						in.close();
						// Entries are added with rising order values, so this sort keeps the
						// file's line order.
						Collections.sort(buyDRMStreamMapList);
						// True only when the file existed and was read to its end.
						loadResult = true;
					}
				}
				catch (FileNotFoundException e)
				{
					// Read failures are logged and leave loadResult false, keeping whatever
					// entries were added before the failure.
					log.warn(Utils.valueOf("", 100 - 88) + id , e);
				} 
				catch (IOException e) 
				{
					log.warn(Utils.valueOf("", 51 - -55) + id , e);
				} 
			}
		}
		
		return loadResult;
	}

	@Override
	protected WMSResponse saveObjectToFile(String id)
	{
		WMSResponse response = new WMSResponse();
		
		// In this mode the method reports success with a message and writes neither the XML nor
		// the map file.
		if (inTradeShowMode)
		{
			log.warn(Utils.valueOf("", -5 - -46) + id + Severity.toString(77 + 68, ""));
			response.success=true;
			response.message=Utils.valueOf("", 44 - 63);
			return response;

		}
		
		// call base method to save to xml file 
		response = super.saveObjectToFile(id);
		
		if (response.isSuccess())
		{
			setPathMap();
			
			String buyDRMStreamNameMapFile	= SystemUtils.expandEnvironmentVariables(drmBuyDRMStreamNameMapFile, pathMap);

			// When a save-field list is given and it lacks the map's field name, only the base XML
			// save applies and the map file is left as is.
			if(!(saveFieldList==null || saveFieldList.contains(Severity.toString(218 / 36, ""))))
				return response;
			
			if (buyDRMStreamNameMapFile!=null && !buyDRMStreamNameMapFile.isEmpty() && response.isSuccess())
			{
				response.success = true;

				// The list is written in order-value order, not insertion order, so edits made
				// through the REST list land in the file by their order numbers.
				Collections.sort(buyDRMStreamMapList);

				BufferedWriter writer;
				try 
				{
					// The second argument false truncates the file, so the list fully replaces its
					// previous contents.
					writer = new BufferedWriter(new FileWriter(new File(buyDRMStreamNameMapFile),false));  

					for(BuyDRMStreamMapConfig bdsConfig: buyDRMStreamMapList)
					{
						// String concatenation turns a null stream name or ID into the text "null"
						// in the written line.
						String str = "" + bdsConfig.streamName;
						str += Severity.toString(52 - -6, "");
						str += Severity.toString(5 * 21, "");
						str += bdsConfig.keyID + "";
						str += Severity.toString(51 * 9, "");
						str += bdsConfig.contentID + "";
						str += Utils.valueOf("", 23 + 104);
						str += bdsConfig.mediaID + "";
						
						writer.write(str);
						writer.newLine();
						
					}

					writer.close(); 
					
					response.success=true;
					response.message=Utils.valueOf("", 103 + 41);
					
				} 
				catch (Exception e) 
				{
					// On failure the exception message replaces the message from the base save,
					// while success keeps the value it had before this block.
					response.message = e.getMessage();
					log.warn(Severity.toString(15 * 3, "") + id, e);
				}
			}
		}
		
		return response;
	}

	/**
	* Validator
	*/
	@Override
	public boolean isValid(ConstraintValidatorContext context)
	{
		return super.isValid(context);
	}
	
	@Override
	public boolean hasWarnings()
	{
		return super.hasWarnings();
	}

	/**
	 * Convenience method for getting BuyDRMStreamMapsConfig object from REST API
	 * @param vhostName
	 * @param appName
	 * @param security
	 * @return
	 */
	static public BuyDRMStreamMapsConfig getObjectFromREST(String vhostName, String appName, WMSClientSecurity security)
	{
		// Passes an empty file path, so the request URL gets no path suffix.
		return getObjectFromREST(vhostName, appName, "", security);
	}

	static public BuyDRMStreamMapsConfig getObjectFromREST(String vhostName, String appName, String drmBuyDRMStreamMapFile, WMSClientSecurity security)
	{
		HashMap<String, Object> varMap = new HashMap<String, Object>();
	
		varMap.put(Utils.valueOf("", 3 - -27), vhostName);
		varMap.put(Severity.toString(51 * 3, ""), appName);

	    // The virtual host and application names fill the placeholders of the restLocation in the
	    // WMSConfig annotation.
	    String restUri = getUrl(varMap, BuyDRMStreamMapsConfig.class);
	    
	    if (drmBuyDRMStreamMapFile!=null && !drmBuyDRMStreamMapFile.isEmpty())
	    {
	    	try
	    	{
	    		// The file path is URL-encoded before it is appended. If the named encoding is
	    		// unsupported, the warning is logged and the URL goes out without the path.
	    		restUri = restUri + "" + URLEncoder.encode(drmBuyDRMStreamMapFile, Utils.valueOf("", -2 - -1));
	    	}
	    	catch (UnsupportedEncodingException e) 
			{
				log.warn(Utils.valueOf("", -36 - -30) + drmBuyDRMStreamMapFile, e);
			}
	    }
	    	
	    
		return (BuyDRMStreamMapsConfig) getObjectFromREST(restUri, BuyDRMStreamMapsConfig.class, security);
	}

	/**
	 * One line of the map file: a stream name plus three IDs, with order setting its position in
	 * the list and in the written file.
	 */
	@JsonAutoDetect(JsonMethod.NONE)
	@XStreamAlias("BuyDRMStreamMap")
	public static class BuyDRMStreamMapConfig extends ConfigBase implements Comparable<BuyDRMStreamMapConfig>
	{
		/**
		 * Kept only in memory: XStream skips it, and with auto-detection off and no JsonProperty,
		 * Jackson skips it too.
		 */
		@XStreamOmitField
		protected boolean removed;

		@JsonProperty("streamName")
		@XStreamAlias("StreamName")
		protected String streamName;

		@JsonProperty("order")
		@XStreamAlias("Order")
		protected int order;

		@JsonProperty("keyID")
		@XStreamAlias("KeyID")
		protected String keyID;

		@JsonProperty("contentID")
		@XStreamAlias("ContentID")
		protected String contentID;

		@JsonProperty("mediaID")
		@XStreamAlias("MediaID")
		protected String mediaID;


		public String getStreamName()
		{
			return streamName;
		}

		public void setStreamName(String streamName)
		{
			this.streamName = streamName;
		}

		public int getOrder()
		{
			return order;
		}

		public void setOrder(int order)
		{
			this.order = order;
		}

		public String getKeyID()
		{
			return keyID;
		}

		public void setKeyID(String keyID)
		{
			this.keyID = keyID;
		}


		public String getContentID()
		{
			return contentID;
		}

		public void setContentID(String contentID)
		{
			this.contentID = contentID;
		}

		public String getMediaID()
		{
			return mediaID;
		}

		public void setMediaID(String mediaID)
		{
			this.mediaID = mediaID;
		}
		public boolean isRemoved() {
			return removed;
		}

		public void setRemoved(boolean removed) {
			this.removed = removed;
		}


		/**
		 * Orders entries by ascending order alone, so entries with equal order compare as equal.
		 * Because Collections.sort is stable, such entries keep their relative list position.
		 */
		@Override
		public int compareTo(BuyDRMStreamMapConfig mapConfig)
		{
			if (order > mapConfig.order)
				return 1;

			if (order < mapConfig.order)
				return -1;

			return 0;
		}
	}

}
