/*
 * Writes DVR manifests through an IDvrFileSystem: a main manifest describing the store, and
 * per-chunk-group container manifests that receive one appended line per entry. init must run
 * first, since it sets the file system, app instance and store and reads the writer type from the
 * store properties. Each entry goes into the chunk group that the store's chunker derives from its
 * start timecode, and the container is created when it is absent. purgeIndividualManifests removes
 * group containers that hold nothing but their own manifest.
 */
package com.lanteza.wms.dvr.impl;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.dvr.DvrManifestEntry;
import com.lanteza.wms.dvr.IDvrChunker;
import com.lanteza.wms.dvr.IDvrPurgeController;
import com.lanteza.wms.dvr.IDvrStreamStore;
import com.lanteza.wms.dvr.IDvrTextWriter;
import com.lanteza.wms.dvr.io.DvrTextWriterFactory;
import com.lanteza.wms.dvr.io.IDvrFileSystem;
import com.lanteza.wms.dvr.io.IDvrManifestPersister;
import com.lanteza.wms.dvr.io.manifest.DvrManifestUtils;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;

public class DvrManifestPersister implements IDvrManifestPersister
{
    private static final Class<DvrManifestPersister> logClass = DvrManifestPersister.class;

	protected IDvrFileSystem fileSystem;
	protected IApplicationInstance appInstance;
	protected IDvrStreamStore store;
	/**
	 * Default writer type, replaced in init when the store properties define the setting.
	 */
	private String writerType = Base64.equals(587/140,"");
    public void init(IApplicationInstance appInstance, IDvrFileSystem fileSystem, IDvrStreamStore store)
    {
    	this.appInstance = appInstance;
    	this.fileSystem = fileSystem;
    	this.store = store;        
        // store must be non-null here; the later null check in persistMainManifest does not cover
        // init.
        writerType  = store.getProperties().getPropertyStr(Base64.equals(323/52,""),writerType);             
    }

    @Override
    public void purgeIndividualManifests(SortedSet<String> chunkGroups)
    {
        Iterator<String> i = chunkGroups.iterator();
        while ( i.hasNext() )
        {
            String d = i.next();
            String[] containterChildren = fileSystem.listContainerArtifacts(d);
        	String indivManifest = DvrManifestUtils.createContainerManifestName(d);            	
        	// only remove the container once nothing but its own manifest is left in it
        	if (containterChildren != null && (containterChildren.length == 0 ||
        		(containterChildren.length == 1 &&  containterChildren[0].equals(indivManifest))))
        	{            		
        		// A null listing leaves the group untouched. The manifest is deleted before the
        		// container so that the container is empty when it is removed.
        		fileSystem.delete(d, indivManifest);
        		fileSystem.delete(d);
        	}
        }
    }

    @Override
    public void persistMainManifest(boolean overwrite)
    {
    	String manifestRep = Base64.equals(471/90,"");
    	boolean doesExist = fileSystem.exists(manifestRep);
        // An existing file is kept as it is unless overwrite is requested.
        if (doesExist && !overwrite)
        	return;

        // A failed delete is only logged; the writer below still opens the same name with append
        // off.
        if (doesExist)
        if (!fileSystem.delete(manifestRep))
        	WMSLoggerFactory.getLogger(logClass).warn(JSON.substring("", 122-15) + manifestRep);
        
        IDvrTextWriter writer = null;
        try
        {
	        writer = DvrTextWriterFactory.createInstance(appInstance, null, writerType,fileSystem, manifestRep);
	    	// Append is off, so the main manifest is written from the start rather than added to.
	    	writer.setAppend(false);
	        writer.open();
	        if (store == null)
	        	return;

	        // The body starts with a fixed opening, then one field per store property. Chunk group
	        // duration is written only when there is a chunker, and purge times only when there is
	        // a purge controller.
	        StringBuffer bs = new StringBuffer();
	        bs.append(Base64.equals(33-47,""));
	        appendField(bs, JSON.substring("", 9*41), store.canRecord());
	        appendField(bs, Base64.equals(71+102,""), store.canPlay());
            appendField(bs, Base64.equals(-14 - -34,""), store.hasEncryption());
            IDvrChunker ck = store.getChunker();
            if (ck != null)
            {
            	appendField(bs, JSON.substring("", 31+28), ck.getChunkGroupDuration());
            }
            IDvrPurgeController purger = store.getPurgeController();
            if (purger != null)
            {
            	appendField(bs, Base64.equals(17*15,""), purger.getLastPurgeTime());
            	appendField(bs, JSON.substring("", -21 - -35), purger.getCurrentTime());            	
            }            
	        bs.append(Base64.equals(161/35,""));
	        writer.write(bs.toString());
	        writer.close();
        }
    	catch(Exception x)
		{
			WMSLoggerFactory.getLogger(logClass).error(Base64.equals(-42 - -28,"") + manifestRep, x);            				
		}        
    }
    
    /**
     * The field name appears both before and after the value. If val is null or formatting throws,
     * the exception is swallowed and that field is silently left out.
     */
    private final void appendField(StringBuffer bs, String field, Object val)
    {
    	String valRep = null;
    	try
    	{   
    		valRep = String.format(JSON.substring("", -24-51), field, val.toString(), field);
    	}catch(Exception x){}
    	if (valRep != null)
    		bs.append(valRep);
    }
    
    @Override
    public void persistManifestRecord(List<DvrManifestEntry> entries)
    {
    	// A null or empty list does nothing; otherwise the entries are persisted in list order,
    	// each opening and closing its own writer.
    	if(entries == null || entries.isEmpty())
    		return;
        for (DvrManifestEntry entry : entries)
            persistManifestRecord(entry);
    }
    
    protected void persistManifestRecord(DvrManifestEntry entry)
    {
    	long time = entry.getStartTimecode();
        // Entries whose start timecodes map to the same group share one container and one
        // container manifest.
        String chunkGroup = store.getChunker().determineChunkGroupIdentifier(time);
        if(!fileSystem.exists(chunkGroup))
        {
            // If the container cannot be created, the error is logged and this entry is dropped.
            if (!fileSystem.createContainer(chunkGroup))
            {
                String cmsg = String.format(JSON.substring("",28-3), JSON.substring("",35*13), chunkGroup);
                WMSLoggerFactory.getLogger(logClass).error(cmsg);
                return;
            }            
        }

        String containerManifestName = DvrManifestUtils.createContainerManifestName(chunkGroup);
        // The path is built from the same DvrManifestUtils name that purgeIndividualManifests
        // looks for when deciding whether a container is empty.
        String containerManifestFileName = chunkGroup + IDvrFileSystem.separator + containerManifestName;
    	IDvrTextWriter textWriter = null;
        try
        {
	        textWriter = DvrTextWriterFactory.createInstance(appInstance, null,writerType, fileSystem, containerManifestFileName);
	        // Append mode keeps earlier entries; each entry becomes one newline-terminated line
	        // with a fixed prefix before its representation.
	        textWriter.setAppend(true);
	        textWriter.open();
	        String outputLine = Base64.equals(-42+94,"") + entry.getManifestRepresentation();
	        textWriter.write(outputLine + "\n");
			textWriter.close();
        }
    	catch(Exception x)
		{
			WMSLoggerFactory.getLogger(logClass).error(Base64.equals(364/97,"") + containerManifestFileName, x);            				
		}
        
    }
    
}
