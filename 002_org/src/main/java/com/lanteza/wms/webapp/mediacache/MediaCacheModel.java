/*
 * Holds the media cache form state. Loading takes the media cache and server listener configs from
 * REST, copies the stores and sources in sorted order, and builds four auto-tune properties. It
 * also sets the enabled flag from whether the listener list contains the media cache listener.
 * Committing runs the base commit first, then adds or removes that listener and writes the
 * non-empty tuning values back into the media cache config. saveFieldList steers the checks: when
 * it is null, hasWarnings checks all four tuning fields while isValid checks none.
 */
package com.lanteza.wms.webapp.mediacache;

import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.mediacache.MediaCacheConfig;
import com.lanteza.wms.rest.mediacache.MediaCacheSourceConfig;
import com.lanteza.wms.rest.mediacache.MediaCacheStoreConfig;
import com.lanteza.wms.rest.server.ServerListenerConfig;
import com.lanteza.wms.rest.server.ServerListenersConfig;
import com.lanteza.wms.webapp.AutoTuneProperty;
import com.lanteza.wms.webapp.ModelBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.validation.ConstraintValidatorContext;
import javax.validation.Valid;

/**
 * Model class for Media Cache.
 *
 */
public class MediaCacheModel extends ModelBase
{
	protected boolean mediaCacheEnabled;
	protected AutoTuneProperty writerThreadPool;
	protected AutoTuneProperty readAheadThreadPool;
	protected AutoTuneProperty maxPendingWriteSize;
	protected AutoTuneProperty maxPendingReadAheadSize;
	protected List<MediaCacheStoreConfig> stores = new ArrayList<MediaCacheStoreConfig>();
	protected List<MediaCacheSourceConfig> sources = new ArrayList<MediaCacheSourceConfig>();

    /**
     * Template listener that is compared against, added to and removed from serverListenersConfig;
     * the base class is the only property set on it here.
     */
    ServerListenerConfig mediaCacheListener;
	
	/**
	 * Both configs start as empty objects so getAllConfigBaseObjects has something to add before
	 * loadRESTObjects replaces them with REST results.
	 */
	@Valid protected MediaCacheConfig mediaCacheConfig = new MediaCacheConfig();
	@Valid protected ServerListenersConfig serverListenersConfig = new ServerListenersConfig();
	
	public MediaCacheModel()
	{
		mediaCacheListener = new ServerListenerConfig();
		mediaCacheListener.setBaseClass("com.lanteza.wms.mediacache.impl.MediaCacheServerListener");
	}

	public boolean isMediaCacheEnabled()
	{
		return mediaCacheEnabled;
	}

	public void setMediaCacheEnabled(boolean mediaCacheEnabled)
	{
		this.mediaCacheEnabled = mediaCacheEnabled;
	}

	public List<MediaCacheStoreConfig> getStores()
	{
		return stores;
	}

	public void setStores(List<MediaCacheStoreConfig> stores)
	{
		this.stores = stores;
	}

	public List<MediaCacheSourceConfig> getSources()
	{
		return sources;
	}

	public void setSources(List<MediaCacheSourceConfig> sources)
	{
		this.sources = sources;
	}

	public AutoTuneProperty getWriterThreadPool()
	{
		return writerThreadPool;
	}

	public void setWriterThreadPool(AutoTuneProperty writerThreadPool)
	{
		this.writerThreadPool = writerThreadPool;
	}

	public AutoTuneProperty getReadAheadThreadPool()
	{
		return readAheadThreadPool;
	}

	public void setReadAheadThreadPool(AutoTuneProperty readAheadThreadPool)
	{
		this.readAheadThreadPool = readAheadThreadPool;
	}

	public AutoTuneProperty getMaxPendingWriteSize()
	{
		return maxPendingWriteSize;
	}

	public void setMaxPendingWriteSize(AutoTuneProperty maxPendingWriteSize)
	{
		this.maxPendingWriteSize = maxPendingWriteSize;
	}

	public AutoTuneProperty getMaxPendingReadAheadSize()
	{
		return maxPendingReadAheadSize;
	}

	public void setMaxPendingReadAheadSize(
			AutoTuneProperty maxPendingReadAheadSize)
	{
		this.maxPendingReadAheadSize = maxPendingReadAheadSize;
	}
	
	@Override
	public String getWarningsParameterName()
	{
		return "mediaCacheTuning.generic";
	}

	@Override
	public boolean hasWarnings()
	{
		boolean retVal = false;
		
		// Warnings are only raised for values the user typed; properties set automatically are
		// never checked.
		if (ignoreWarnings == false)
		{
	    	if (saveFieldList == null || saveFieldList.contains("writerThreadPool"))
	    	{
	    		if (writerThreadPool != null && !writerThreadPool.isSetAutomatically())
	    		{
	    			int val = 0;
        			// An unparseable value leaves val at 0, which is below the limit, so "abc"
        			// raises no warning here (isValid reports it as too low instead), while "2048"
        			// exceeds 1024 and warns.
        			try { val = getInt(writerThreadPool.getValue()); } catch (Exception e) {}
	    			if (val > 1024)
	    			{
	    				addWarningMessage("writerThreadPool", "{serversetup.mediaCacheTuning.writerThreadPool.toohigh}");
	    				retVal = true;
	    			}
	    		}
	    	}
	    	
	    	if (saveFieldList == null || saveFieldList.contains("readAheadThreadPool"))
	    	{
	    		if (readAheadThreadPool != null && !readAheadThreadPool.isSetAutomatically())
	    		{
	    			int val = 0;
        			try { val = getInt(readAheadThreadPool.getValue()); } catch (Exception e) {}
	    			if (val > 1024)
	    			{
	    				addWarningMessage("readAheadThreadPool", "{serversetup.mediaCacheTuning.readAheadThreadPool.toohigh}");
	    				retVal = true;
	    			}
	    		}
	    	}
	    	
	    	if (saveFieldList == null || saveFieldList.contains("maxPendingWriteSize"))
	    	{
	    		if (maxPendingWriteSize != null && !maxPendingWriteSize.isSetAutomatically())
	    		{
	    			int val = 0;
        			try { val = getInt(maxPendingWriteSize.getValue()); } catch (Exception e) {}
	    			// Size limits are 65536 in the property's unit, so 70000 warns and 65536 does
	    			// not.
	    			if (val > 65536)
	    			{
	    				addWarningMessage("maxPendingWriteSize", "{serversetup.mediaCacheTuning.maxPendingWriteRequestSize.toohigh}");
	    				retVal = true;
	    			}
	    		}
	    	}
	    	
	    	if (saveFieldList == null || saveFieldList.contains("maxPendingReadAheadSize"))
	    	{
	    		if (maxPendingReadAheadSize != null && !maxPendingReadAheadSize.isSetAutomatically())
	    		{
	    			int val = 0;
        			try { val = getInt(maxPendingReadAheadSize.getValue()); } catch (Exception e) {}
	    			if (val > 65536)
	    			{
	    				addWarningMessage("maxPendingReadAheadSize", "{serversetup.mediaCacheTuning.maxPendingReadRequestSize.toohigh}");
	    				retVal = true;
	    			}
	    		}
	    	}
		}
    	
		// The generic form warning is added when either these checks or the base class found
		// something.
		retVal |= super.hasWarnings();

    	if (retVal)
    		addWarningMessage("generic", "{serversetup.mediaCacheTuning.formWarning}", false, true);

		return retVal;
	}
	
	@Override
	public boolean isValid(ConstraintValidatorContext context)
	{
		boolean retVal = true;

		int val = 0;
		// With a null saveFieldList no tuning field is checked here, unlike hasWarnings, which
		// checks all four in that case.
		if (saveFieldList != null)
		{
	    	for(String field : saveFieldList)
	    	{
	    		if (field.equals("writerThreadPool"))
	    		{
	    			if (!writerThreadPool.isSetAutomatically())
	    			{
	        			val = 0;
	        			// Empty, unparseable, zero or negative input all end up below 1 and fail,
	        			// e.g. "x" becomes 0 and gets the too-low error.
	        			try { val = getInt(writerThreadPool.getValue()); } catch (Exception e) {}
	        			if (val < 1)
	        			{
	        				addErrorMessage(context, "writerThreadPool", "{serversetup.mediaCacheTuning.writerThreadPool.toolow}");
	        				retVal = false;
	        			}
	    			}
	    		}
	    		else if (field.equals("readAheadThreadPool"))
	    		{
	    			if (!readAheadThreadPool.isSetAutomatically())
	    			{
	        			val = 0;
	        			try { val = getInt(readAheadThreadPool.getValue()); } catch (Exception e) {}
	        			if (val < 1)
	        			{
	        				addErrorMessage(context, "readAheadThreadPool", "{serversetup.mediaCacheTuning.readAheadThreadPool.toolow}");
	        				retVal = false;
	        			}
	    			}
	    		}
	    		else if (field.equals("maxPendingWriteSize"))
	    		{
	    			if (!maxPendingWriteSize.isSetAutomatically())
	    			{
	        			val = 0;
	        			try { val = getInt(maxPendingWriteSize.getValue()); } catch (Exception e) {}
	        			if (val < 1)
	        			{
	        				addErrorMessage(context, "maxPendingWriteSize", "{serversetup.mediaCacheTuning.maxPendingWriteRequestSize.toolow}");
	        				retVal = false;
	        			}
	    			}
	    		}
	    		else if (field.equals("maxPendingReadAheadSize"))
	    		{
	    			if (!maxPendingReadAheadSize.isSetAutomatically())
	    			{
	        			val = 0;
	        			try { val = getInt(maxPendingReadAheadSize.getValue()); } catch (Exception e) {}
	        			if (val < 1)
	        			{
	        				addErrorMessage(context, "maxPendingReadAheadSize", "{serversetup.mediaCacheTuning.maxPendingReadRequestSize.toolow}");
	        				retVal = false;
	        			}
	    			}
	    		}
			}
		}
		
		// The base check receives the result so far, and its answer is combined with it, so one
		// failure anywhere makes the form invalid.
		retVal &= super.isValid(context, retVal);
		
		return retVal;
	}

	@Override
    protected List<ConfigBase> getAllConfigBaseObjects()
    {
    	// These two configs are added to the base list of objects the model works with, so they
    	// take part in saving.
    	List<ConfigBase> retVal = super.getAllConfigBaseObjects();
    	retVal.add(mediaCacheConfig);
    	retVal.add(serverListenersConfig);
		return retVal;
    }

	@Override
	public boolean loadRESTObjects()
	{
		// Both configs are replaced by fresh REST objects; the method reports success without
		// checking what came back.
		this.mediaCacheConfig = MediaCacheConfig.getObjectFromREST(getClientSecurity());
		this.serverListenersConfig = ServerListenersConfig.getObjectFromREST(getClientSecurity());

		return true;
	}

	@Override
	public boolean loadUIData()
	{
		// A failed base load or missing media cache config makes the result false, but the
		// listener part below still runs.
		boolean retVal = super.loadUIData() && mediaCacheConfig != null;
		if (mediaCacheConfig != null)
		{
			// The entries are appended to the current lists rather than replacing them, then
			// sorted by their natural ordering.
			stores.addAll(mediaCacheConfig.getMediaCacheStores());
			sources.addAll(mediaCacheConfig.getMediaCacheSources());
			Collections.sort(stores);
			Collections.sort(sources);
			
			this.writerThreadPool = new AutoTuneProperty ( mediaCacheConfig.getWriterThreadPoolSize(), mediaCacheConfig.getWriterThreadPoolSizeAutoValue() );
			this.readAheadThreadPool = new AutoTuneProperty ( mediaCacheConfig.getReadAheadThreadPoolSize(), mediaCacheConfig.getReadAheadThreadPoolSizeAutoValue() );
			
			String maxWrite = null;
			String maxRead = null;
			
			try 
			{
				// The auto values are turned into megabyte strings with "M" as the unit; on
				// NumberFormatException the auto value stays null.
				long write = Utils.getMegaBytesFromString(mediaCacheConfig.getMaxPendingWriteRequestSizeAutoValue());
				maxWrite = write + "";
			}
			catch (NumberFormatException ex)
			{
				
			}
			try 
			{
				long read = Utils.getMegaBytesFromString(mediaCacheConfig.getMaxPendingReadAheadRequestSizeAutoValue());
				maxRead = read + "";
			}
			catch (NumberFormatException ex)
			{
				
			}

			this.maxPendingWriteSize = new AutoTuneProperty ( mediaCacheConfig.getMaxPendingWriteRequestSize(), maxWrite, "M" );
			this.maxPendingReadAheadSize = new AutoTuneProperty ( mediaCacheConfig.getMaxPendingReadAheadRequestSize(), maxRead, "M" );
		}
		
		if (serverListenersConfig != null)
		{
			// Enabled means the listener list holds an entry equal to the template, using
			// ServerListenerConfig equality.
			this.mediaCacheEnabled = serverListenersConfig.contains(mediaCacheListener);
		}

		return retVal;
	}

	@Override
	public long getDataVersion()
	{
        long retVal = 0;
        try
        {
        	// Any failure, including a null config or a non-numeric version, yields version 0.
        	retVal = Long.parseLong(mediaCacheConfig.getVersion());
        }
        catch(Exception ex) {}
		return retVal;
	}

	@Override
	public boolean commitUIData()
	{
		// On base failure nothing below runs, so neither the listener list nor the tuning values
		// are changed.
		if (!super.commitUIData())
            return false;

		// super.commitUIData() has fetched serverListenersConfig again, also after
		// setFieldsToSaveMediaCacheTuning cleared it.
		if (this.mediaCacheEnabled)
		{
			serverListenersConfig.add(mediaCacheListener);
		}
		else
		{
			serverListenersConfig.remove(mediaCacheListener);
		}

		// Only a non-empty XML value overwrites the config, so a blank field keeps the value
		// loaded from REST.
		if (writerThreadPool != null && writerThreadPool.getXMLValue() != null && !writerThreadPool.getXMLValue().isEmpty())
			mediaCacheConfig.setWriterThreadPoolSize(writerThreadPool.getXMLValue());

		if (readAheadThreadPool != null && readAheadThreadPool.getXMLValue() != null && !readAheadThreadPool.getXMLValue().isEmpty())
			mediaCacheConfig.setReadAheadThreadPoolSize(readAheadThreadPool.getXMLValue());

		if (maxPendingWriteSize != null && maxPendingWriteSize.getXMLValue() != null && !maxPendingWriteSize.getXMLValue().isEmpty())
			mediaCacheConfig.setMaxPendingWriteRequestSize(maxPendingWriteSize.getXMLValue());
		
		if (maxPendingReadAheadSize != null && maxPendingReadAheadSize.getXMLValue() != null && !maxPendingReadAheadSize.getXMLValue().isEmpty())
			mediaCacheConfig.setMaxPendingReadAheadRequestSize(maxPendingReadAheadSize.getXMLValue());

        return true;
	}

	@Override
    public void setFieldsToSave()
    {
    	// Limits saving to "name", so isValid checks none of the tuning fields in this mode.
    	saveFieldList = new ArrayList<String>();
    	saveFieldList.add("name");
    }
	
	public void setFieldsToSaveMediaCacheTuning()
    {
    	// Selects the four tuning fields, which is what makes isValid check them.
    	saveFieldList = new ArrayList<String>();
    	saveFieldList.add("writerThreadPool");
    	saveFieldList.add("readAheadThreadPool");
    	saveFieldList.add("maxPendingWriteSize");
    	saveFieldList.add("maxPendingReadAheadSize");
    	
    	// don't save serverListenersConfig
    	serverListenersConfig = null;
    	
    	// Marks the matching config fields so only these four are written.
    	mediaCacheConfig.addToSaveFieldList("writerThreadPoolSize");
    	mediaCacheConfig.addToSaveFieldList("readAheadThreadPoolSize");
    	mediaCacheConfig.addToSaveFieldList("maxPendingWriteRequestSize");
    	mediaCacheConfig.addToSaveFieldList("maxPendingReadAheadRequestSize");
    }
    
}
