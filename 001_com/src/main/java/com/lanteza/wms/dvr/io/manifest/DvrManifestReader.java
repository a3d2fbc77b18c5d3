/*
 * Rebuilds an in-memory DVR manifest from storage. loadManifestFromFileSystem reads the primary
 * manifest, then parses each container's manifest with DvrManifestContainerParser. It converts
 * every DvrEntryHolder by its type code into a codec, chunk, metadata or time-map entry and adds
 * each container's entries to a fresh DvrInternalManifest as a batch. Afterwards it may purge
 * expired entries, depending on two properties of the primary manifest. getManifest and
 * getMainManifestInfo expose the result of the last load.
 */
package com.lanteza.wms.dvr.io.manifest;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.dvr.DvrChunkArtifact;
import com.lanteza.wms.dvr.DvrEncryptionInfoHolder;
import com.lanteza.wms.dvr.DvrManifestChunkEntry;
import com.lanteza.wms.dvr.DvrManifestCodecEntry;
import com.lanteza.wms.dvr.DvrManifestEntry;
import com.lanteza.wms.dvr.DvrManifestEntryRangeGroup;
import com.lanteza.wms.dvr.DvrManifestOnMetadataEntry;
import com.lanteza.wms.dvr.DvrManifestTimeMapEntry;
import com.lanteza.wms.dvr.IDvrManifest;
import com.lanteza.wms.dvr.TimeMapRecord;
import com.lanteza.wms.dvr.io.IDvrFileSystem;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.model.MediaCodecInfoAudio;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DvrManifestReader
{

	private static final Class<DvrManifestReader> loggerClass = DvrManifestReader.class;

	private IDvrFileSystem fileSystem = null;
	private IApplicationInstance appInstance = null;

	/**
	 * Starts as an empty manifest, so getManifest returns an object even before any load.
	 */
	private IDvrManifest manifest = new DvrInternalManifest();
	private DvrManifestHolder mainManifestInfo = null;
	/**
	 * When true, chunk and metadata entries whose artifact is not in the file system are dropped.
	 * When false, they are kept without an existence check.
	 */
	private boolean verifyArtifactExistenceOnLoad = true;
	
	public DvrManifestReader(IDvrFileSystem fileSystem, IApplicationInstance appInstance)
	{
		this.fileSystem = fileSystem;
		this.appInstance = appInstance;
	}

	public IDvrManifest getManifest()
	{
		return manifest;
	}
	
	public DvrManifestHolder getMainManifestInfo()
	{
		return mainManifestInfo;
	}
	
	public void setVerifyArtifactExistenceOnLoad(boolean verifyArtifactExistenceOnLoad)
	{
		this.verifyArtifactExistenceOnLoad = verifyArtifactExistenceOnLoad;
	}
	
	/**
	 * Both results are reset first. A missing primary manifest leaves an empty manifest and
	 * returns false, and an exception mid-way leaves whatever was added so far and also returns
	 * false.
	 */
	public boolean loadManifestFromFileSystem()
	{
		boolean result = false;

		manifest = new DvrInternalManifest();
		mainManifestInfo = null;

		try
		{
			DvrPrimaryManifestParser parser = new DvrPrimaryManifestParser(appInstance, fileSystem);
			mainManifestInfo = parser.retrieveManifest();
			if (mainManifestInfo == null)
			{
				return result;
			}
			
			DvrManifestContainerParser containerParser = new DvrManifestContainerParser(appInstance, fileSystem);

			// Containers are added to the manifest in the order the file system lists them.
			String containers[] = fileSystem.listContainers();
			if (containers != null && containers.length > 0)
			{			
				for (int i = 0; i < containers.length; i++)
				{
					String container = containers[i];
					List<DvrEntryHolder> containerEntries = null;
					List<DvrManifestEntry> manifestEntries = null; 

					containerEntries = containerParser.retrieveContainerManifest(container);
					// A null list means that container's manifest could not be read; the container
					// is skipped and loading goes on.
					if (containerEntries != null)
					{
						manifestEntries = new ArrayList<DvrManifestEntry>();
						
						Iterator<DvrEntryHolder> it = containerEntries.iterator();
						while(it.hasNext())
						{
							DvrEntryHolder containerEntry = it.next();
							DvrManifestEntry entry = null;
							
							switch(containerEntry.type)
							{
								// The codec attributes hold Base64 data. A codec object is built
								// only when decoding yields bytes, otherwise that codec stays
								// null.
								case 999:
									MediaCodecInfoAudio audioCodec = null;
									MediaCodecInfoVideo videoCodec = null;
									
									byte[] byteArray = Base64.decode(containerEntry.audioCodec);
									if (byteArray != null && byteArray.length > 0)
									{
										audioCodec = new MediaCodecInfoAudio();
										audioCodec.deserialize(byteArray, 0, byteArray.length);
									}
									
									byteArray = Base64.decode(containerEntry.videoCodec);
									if (byteArray != null && byteArray.length > 0)
									{
										videoCodec = new MediaCodecInfoVideo();
										videoCodec.deserialize(byteArray, 0, byteArray.length);
									}
									entry = new DvrManifestCodecEntry(
										containerEntry.index, 
										containerEntry.start, 
										containerEntry.packetTime, 
										containerEntry.utcTime, 
										audioCodec,
										videoCodec);
									break;
								case 8:
								case 9:
								case 18:
									// When the check is on and the artifact is absent, entry stays
									// null and the element is dropped.
									if (!verifyArtifactExistenceOnLoad || doesArtifactExist(container, containerEntry.path))
									{
										DvrChunkArtifact chunkArtifact = new DvrChunkArtifact(container, containerEntry.path, containerEntry.size);
										entry = new DvrManifestChunkEntry(
											containerEntry.type,
											containerEntry.index, 
											containerEntry.start, 
											containerEntry.stop, 
											containerEntry.packetTime, 
											containerEntry.utcTime, 
											chunkArtifact);
										
										// Encryption info is attached only when the element
										// carried that attribute.
										if (containerEntry.encBase64 != null)
										{
											DvrEncryptionInfoHolder dhEncrypt = new DvrEncryptionInfoHolder();
											dhEncrypt.deserializeBase64(containerEntry.encBase64);
											((DvrManifestChunkEntry)entry).setEncryptions(dhEncrypt);
										}
									}
									break;
								case 0:
									// A metadata entry takes the same existence check as chunks,
									// and its metadata attribute is Base64-decoded into bytes.
									if (!verifyArtifactExistenceOnLoad || doesArtifactExist(container, containerEntry.path))
									{
										DvrChunkArtifact onMetadataChunkArtifact = new DvrChunkArtifact(container, containerEntry.path, containerEntry.size);
										entry = new DvrManifestOnMetadataEntry(
											containerEntry.index, 
											containerEntry.start, 
											containerEntry.packetTime, 
											containerEntry.utcTime, 
											onMetadataChunkArtifact, 
											Base64.decode(containerEntry.metadata));
									}
									break;
								case 998:
									// Time-map entries have no artifact, so no existence check
									// applies.
									TimeMapRecord timeMapRecord = new TimeMapRecord(containerEntry.dvrTime, containerEntry.packetTime, containerEntry.utcTime, containerEntry.name);
									entry = new DvrManifestTimeMapEntry(containerEntry.index, containerEntry.chunkIndex, containerEntry.start, containerEntry.packetTime, containerEntry.utcTime, timeMapRecord);
									break;
								default:
									// Unknown types are logged and left out of the manifest.
									WMSLoggerFactory.getLogger(loggerClass).warn(JSON.substring("", 527 / 94) + containerEntry.toString());
									break;
							}
							
							if (entry != null)
							{
								manifestEntries.add(entry);										
							}
						}

						// Each container's entries are added as one batch, even when the list is
						// empty.
						manifest.addToManifest(manifestEntries);
					}
				}
			}
			
			// Purging needs both properties to be positive and more than 10000 apart. For example,
			// expired 50000 and updated 65000 differ by 15000, so a purge runs; with updated 55000
			// the difference is 5000 and nothing is purged.
			long expiredValue = mainManifestInfo.getPropertyLong(JSON.substring("", 650 / 116), 0);
			if (expiredValue > 0)
			{
				long manifestUpdatedValue = mainManifestInfo.getPropertyLong(JSON.substring("", 61 * 47), 0);
				if (manifestUpdatedValue > 0)
				{
					if (Math.abs(manifestUpdatedValue - expiredValue) > 10000)
					{
						// prune expired entries from the manifest
						DvrManifestEntryRangeGroup rg = manifest.getEntriesToPurge(expiredValue);
						manifest.purgeEntries(rg);
					}
				}
			}

			// WE DON'T DELETE THE ORPHANED CHUNKS HERE...
			
			result = true;
		}
		catch(Exception ex)
		{
			WMSLoggerFactory.getLogger(loggerClass).error(String.format(Base64.equals(-62 - -14, ""), 
				JSON.substring("", 33 * 19)), ex);
		}
		
		return result;
	}
	
	/**
	 * Returns false when there is no file system.
	 */
	protected boolean doesArtifactExist(String containerDir, String artifactName)
	{
		boolean exists = false;
		
		if (fileSystem != null)
		{
			exists = fileSystem.exists(containerDir, artifactName);	
		}
		
		return exists;
	}
}
