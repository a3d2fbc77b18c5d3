/*
 * Exposes a Verimatrix stream-to-resource map file as a REST resource: its path comes from an
 * Application.xml property, and its contents are a list of per-stream entries. loadXMLNode expands
 * the path, reads the text file line by line into VerimatrixStreamMapConfig objects and records
 * the file's modification time as the version. saveObjectToFile rewrites the file from the same
 * list after the base save succeeds. Both methods call setPathMap before expanding the path,
 * because expansion reads pathMap. Entries are kept in ascending order of their order field
 * through the nested class's compareTo.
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
import com.lanteza.wms.rest.WMSXMLList;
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
@XStreamAlias("VerimatrixStreamMaps")
@WMSConfig(restVerbs = "GET,PUT", restLocation = "/v1/{server}/vhosts/{vhost}/applications/{appName}/drm/verimatrixmapfile", xmlFilename = "Application.xml")
public class VerimatrixStreamMapsConfig extends ApplicationConfigBase 
{
	/**
	 * Holds the unexpanded path, which may contain placeholders. Loading and saving work on an
	 * expanded local copy and leave this field in its raw form.
	 */
	@JsonProperty("filename")
	@XStreamAlias("Filename")
    @WMSXMLProperty(root="/Root/Application", name="drmVerimatrixStreamToResourceMapperPath", defaultValue="")
	protected String drmVerimatrixStreamToResourceMapperPath;
	public String getDrmVerimatrixStreamToResourceMapperPath()
	{
		return drmVerimatrixStreamToResourceMapperPath;
	}
	public void setDrmVerimatrixStreamToResourceMapperPath(String drmVerimatrixStreamToResourceMapperPath)
	{
		this.drmVerimatrixStreamToResourceMapperPath = drmVerimatrixStreamToResourceMapperPath;
	}

	
	/**
	 * Starts as an empty list. loadXMLNode clears and refills this same object, and
	 * saveObjectToFile sorts it in place, so a list passed to the setter is the one those methods
	 * change.
	 */
	@JsonProperty("verimatrixStreamMaps")
	@XStreamImplicit(itemFieldName="VerimatrixStreamMap")
	@WMSXMLList(xpath = "", keyName = "", keyxpath = "")
	protected List<VerimatrixStreamMapConfig> verimatrixStreamMapList = new ArrayList<VerimatrixStreamMapConfig>();
	public List<VerimatrixStreamMapConfig> getVerimatrixStreamMapList()
	{
		return verimatrixStreamMapList;
	}
	public void setVerimatrixStreamMapList(List<VerimatrixStreamMapConfig> verimatrixStreamMapList)
	{
		this.verimatrixStreamMapList = verimatrixStreamMapList;
	}

	public VerimatrixStreamMapsConfig()
	{
		super();
	}

	public VerimatrixStreamMapsConfig(String vhostName, String appName)
	{
		super(vhostName, appName);
	}

    /**
     * An empty name means nothing is appended to the resolved URL.
     */
    public static VerimatrixStreamMapsConfig getObjectFromREST(String vhostName, String appName, WMSClientSecurity security)
    {
    	return getObjectFromREST(vhostName, appName, "", security);
    }
    
    /**
     * Works like the DRMConfigAdv loader, except that the extra name is URL-encoded before it is
     * appended. If the encoding is rejected, a warning is logged and the request goes to the URL
     * without the name.
     */
    public static VerimatrixStreamMapsConfig getObjectFromREST(String vhostName, String appName, String name, WMSClientSecurity security)
    {
    	HashMap<String, String> uriTemplateVars = new HashMap<String, String>();
    	uriTemplateVars.put(Utils.valueOf("", 1154/218), vhostName);
    	uriTemplateVars.put(Utils.valueOf("", 25-6), appName);
    	String urlWithVars = getUrl(uriTemplateVars, VerimatrixStreamMapsConfig.class);
    	if (name != null && !name.isEmpty())
    		try 
    		{
				urlWithVars += "" + URLEncoder.encode(name, Utils.valueOf("", -53-47));
			}
    		catch (UnsupportedEncodingException e) 
    		{
    			log.warn(Severity.toString(25+5, "")+name, e);
			}
    	return (VerimatrixStreamMapsConfig) getObjectFromREST(urlWithVars, VerimatrixStreamMapsConfig.class, security);
    }
		
	/**
	 * Returns true only when the base load succeeds, any query-parameter path passes the folder
	 * check, the expanded path is non-empty, and the file exists and is read without an
	 * IOException. A missing file leaves the list empty and returns false.
	 */
	@Override
	public boolean loadXMLNode(Node node, String name)
	{
		boolean valid = false;

		if (super.loadXMLNode(node, name))
		{
			setPathMap();
			String drmVerimatrixStreamToResourceMapperPath3 = SystemUtils.expandEnvironmentVariables(drmVerimatrixStreamToResourceMapperPath, pathMap);
			// A query parameter with the matching prefix overrides the configured path.
			// substring(9) assumes the prefix is nine characters long.
			if(queryParam!=null && queryParam.toLowerCase().startsWith(Utils.valueOf("", 943/140)))
			{
				drmVerimatrixStreamToResourceMapperPath = queryParam.substring(9);
				drmVerimatrixStreamToResourceMapperPath3 = SystemUtils.expandEnvironmentVariables(drmVerimatrixStreamToResourceMapperPath, pathMap);
				// Returning here happens before the list is cleared, so a rejected override leaves
				// the previously loaded entries in place.
				String vHostDir = VHostsConfig.getVHostDir(getStringVariable(Severity.toString(2 - -2, "")));
				if (vHostDir == null || !ApplicationConfigAdvBase.isInsideFolder(vHostDir, drmVerimatrixStreamToResourceMapperPath3))
					return false;
			}
			
			// From this point on, a failure leaves the list empty, or only partly filled if an
			// IOException occurs partway through the file.
			verimatrixStreamMapList.clear();

			if (drmVerimatrixStreamToResourceMapperPath3 != null && !drmVerimatrixStreamToResourceMapperPath3.isEmpty())
			{
				try
				{
					File file = new File(drmVerimatrixStreamToResourceMapperPath3);
					if (file.exists())
					{
				    	// The version becomes the file's last-modified time in milliseconds,
				    	// converted to a string.
				    	version = file.lastModified() + "";
						FileInputStream fstream = new FileInputStream(drmVerimatrixStreamToResourceMapperPath3);
						DataInputStream in = new DataInputStream(fstream);
						BufferedReader br = new BufferedReader(new InputStreamReader(in));
						String strLine;
						// Only accepted lines increase index, so the order values are consecutive
						// and follow file order. For example, a skipped second line gives orders 0
						// and 1 to lines one and three.
						int index = 0;
						while ((strLine = br.readLine()) != null)
						{
							String parts[] = strLine.split("");
							if (parts.length != 2)
								continue;
							
							// Drops the first and last characters of the second part, so a part
							// such as "{abc}" becomes "abc".
							parts[1] = parts[1].substring(1, parts[1].length() - 1);
							
							VerimatrixStreamMapConfig sm = new VerimatrixStreamMapConfig();
							sm.streamName = parts[0];
							sm.order = index++;
							parts = parts[1].split("");
							for(int i=0; i<parts.length; i++)
							{
								String pparts[] = parts[i].split("");
								if (pparts.length != 2)
									continue;

								// Keys are lowercased and trimmed before comparison, but values
								// are used untrimmed.
								String key = pparts[0].toLowerCase().trim();
								try 
								{
									// A value that fails to parse is ignored. The field keeps its
									// prior value, which is 0 for the ints, and the remaining
									// pairs on the line are still processed.
									if(key.equals(Utils.valueOf("", 9*29)))
										sm.resID = pparts[1];
									if(key.equals(Severity.toString(11-54, "")))
										sm.posCount = Integer.parseInt(pparts[1]);
									if(key.equals(Severity.toString(25*47, "")))
										sm.keyInterval = Integer.parseInt(pparts[1]);
								}
								catch (NumberFormatException e)
								{
								}
							}
							// The entry is added even when no key matched, in which case resID
							// stays null and both ints stay 0.
							verimatrixStreamMapList.add(sm);
						}
						in.close();
						
						// Sorts by order, which matches read order here because index only
						// increases.
						Collections.sort(verimatrixStreamMapList);
						
						valid = true;
					}
				}
				catch (FileNotFoundException e)
				{
					// Reached if the file disappears between the exists check and the open. The
					// method then returns false.
					log.warn(Severity.toString(23+1, "")+name, e);
				}
				catch (IOException e)
				{
					log.warn(Severity.toString(4+25, "")+name, e);
				}
			}
		}

		return valid;
	}

	/**
	 * In trade-show mode the method reports success without calling the base save or touching the
	 * map file. Otherwise the map file is rewritten only after the base save succeeds, and only
	 * when every field is being saved or saveFieldList names the map field.
	 */
	@Override
	protected WMSResponse saveObjectToFile(String name)
	{
		WMSResponse response = new WMSResponse();
		
		if (inTradeShowMode)
		{
			log.warn(Severity.toString(51-42, "")+name+Severity.toString(72+110, ""));
			response.success = true;
			response.message = Utils.valueOf("",533/101); 
			return response;
		}

		response = super.saveObjectToFile(name);
		if (response.isSuccess())
		{
			setPathMap();
			String drmVerimatrixStreamToResourceMapperPath3 = SystemUtils.expandEnvironmentVariables(drmVerimatrixStreamToResourceMapperPath, pathMap);
			
			if (saveFieldList == null || saveFieldList.contains(Severity.toString(39*9, "")))
			{
				if (drmVerimatrixStreamToResourceMapperPath3 != null && !drmVerimatrixStreamToResourceMapperPath3.isEmpty())
				{
					// Sorting before writing puts the lines in order, and a later reload renumbers
					// them from 0. For example, orders 5, 2 and 9 are written as 2, 5, 9 and come
					// back as 0, 1, 2.
					Collections.sort(verimatrixStreamMapList);
					try
					{
						// Passing false to FileWriter truncates the existing file instead of
						// appending to it.
						BufferedWriter output = new BufferedWriter(new FileWriter(new File(drmVerimatrixStreamToResourceMapperPath3), false));
						for(VerimatrixStreamMapConfig item : verimatrixStreamMapList)
						{
							// String concatenation writes a null streamName or resID as the text
							// "null".
							String line = ""+item.streamName;
							line += Utils.valueOf("", -14-(-52));
							line += Utils.valueOf("", 28+73) + item.resID;
							line += Utils.valueOf("", 91+104) + item.posCount;
							line += Utils.valueOf("", 611/94) + item.keyInterval;
							output.write(line);
							output.newLine();
						}
						output.close();
						response.success = true;
						response.message = Severity.toString(47-28, "");
					}
					catch (Exception e)
					{
						// Any exception during writing replaces the message with the exception's
						// message and is logged together with the expanded path.
						response.message = e.getMessage();
						log.warn(Utils.valueOf("", 62-7)+drmVerimatrixStreamToResourceMapperPath3, e);
					}
				}
			}
		}
		return response;
	}
	
	@Override
	public boolean isValid(ConstraintValidatorContext context)
	{
		boolean valid = super.isValid(context);
	    
	    
	    return valid;
	}

	@Override	
	public boolean hasWarnings()
	{
		boolean hasWarnings = super.hasWarnings();

		return hasWarnings;
	}

	/**
	 * One line of the map file. Its order field decides both sorting and the position at which the
	 * entry is written.
	 */
	@JsonAutoDetect(JsonMethod.NONE)
	@XStreamAlias("VerimatrixStreamMap")
	@WMSConfig(xmlFilename = "")
    public static class VerimatrixStreamMapConfig extends ConfigBase implements Comparable<VerimatrixStreamMapConfig> 
	{
	    @JsonProperty("streamName")
		@XStreamAlias("StreamName")
	    protected String streamName;
	    public String getStreamName()
		{
			return streamName;
		}
		public void setStreamName(String streamName)
		{
			this.streamName = streamName;
		}

	    @JsonProperty("order")
		@XStreamAlias("Order")
	    protected int order;
	    public int getOrder()
		{
			return order;
		}
		public void setOrder(int order)
		{
			this.order = order;
		}

	    @XStreamOmitField
	    protected boolean removed;
	    
	    @JsonProperty("resID")
		@XStreamAlias("ResID")
	    protected String resID;
	    public String getResID()
		{
			return resID;
		}
		public void setResID(String resID)
		{
			this.resID = resID;
		}

	    @JsonProperty("posCount")
		@XStreamAlias("PosCount")
	    protected int posCount;
	    public int getPosCount()
		{
			return posCount;
		}
		public void setPosCount(int posCount)
		{
			this.posCount = posCount;
		}

	    @JsonProperty("keyInterval")
		@XStreamAlias("KeyInterval")
	    protected int keyInterval;
	    public int getKeyInterval()
		{
			return keyInterval;
		}
		public void setKeyInterval(int keyInterval)
		{
			this.keyInterval = keyInterval;
		}


		public boolean isRemoved() 
		{
			return removed;
		}

		public void setRemoved(boolean removed)
		{
			this.removed = removed;
		}

		/**
		 * Compares the two order values directly rather than subtracting them, so extreme values
		 * cannot overflow. For example, order 3 against order 7 returns -1, and equal orders
		 * return 0.
		 */
		@Override
		public int compareTo(VerimatrixStreamMapConfig obj) 
		{
			if(this.order > obj.order)
				return 1;
			if(this.order < obj.order)
				return -1;
			return 0;
		}
    }
}
