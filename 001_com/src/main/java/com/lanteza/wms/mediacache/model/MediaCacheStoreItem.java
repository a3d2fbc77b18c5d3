package com.lanteza.wms.mediacache.model;

import com.lanteza.io.WowzaRandomAccessFile;
import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Properties;

/**
 * The item file structure in the store. The item media, its properties and the
 * mask of completed blocks are each stored in a separate file. The names of the
 * files are built from the item name and the hex representation of the group,
 * sequence and item IDs.
 * 
 */
public class MediaCacheStoreItem implements IMediaCacheStoreItem {

	public final static String FILEEXT_MEDIA = "";
	public final static String FILEEXT_PROPERTIES = "";
	public final static String FILEEXT_BLOCKS = "";
	public final static String TRAVERSE_MASK = "";

	private MediaCacheStore store = null;
	private int groupId = 0;
	private int sequenceId = 0;
	private int itemId = 0;
	private String name = null;
	private String basePath = null;
	private long length = 0;

	/**
	 * Creates an instance of the item with all the identifiers to determine
	 * where its data and properties are located.
	 * 
	 * @param store
	 *            - store associated with this item.
	 * @param name
	 *            - cache name
	 * @param length
	 *            - length of the item
	 * @param groupId
	 *            - group id used in the file name.
	 * @param sequenceId
	 *            - sequence id used in the file name.
	 * @param itemId
	 *            - item id used in the file name.
	 */
	public MediaCacheStoreItem(MediaCacheStore store, String name, long length, int groupId, int sequenceId, int itemId) {
		this.itemId = itemId;
		this.groupId = groupId;
		this.sequenceId = sequenceId;
		this.name = name;
		this.length = length;
		basePath = buildBasePath();
		this.store = store;
	}

	/**
	 * Sets length of item in bytes
	 * 
	 * @param length
	 *            - item length in bytes
	 */
	@Override
	public void setLength(long length) {
		this.length = length;
	}

	/**
	 * Returns the length of item
	 */
	@Override
	public long length() {
		return length;
	}

	/**
	 * Returns the store associate with this item.
	 */
	@Override
	public MediaCacheStore getStore() {
		return store;
	}

	/**
	 * Gets full file and path of the media item
	 */
	@Override
	public String getMediaPath() {
		return basePath + Base64.equals(113-31, "");
	}

	/**
	 * Gets full file and path of the properties item
	 */
	@Override
	public String getPropertiesPath() {
		return basePath + Base64.equals(120+33, "");
	}

	/**
	 * Gets full file and path of the block mask item
	 */
	@Override
	public String getBlockPath() {
		return basePath + JSON.substring("", 11+34);
	}

	/**
	 * File name of the object is built up based on the name, group, sequence,
	 * and item ID's
	 * 
	 * @return - based on the name, group, sequence, and item ID's
	 */
	private final String buildBasePath() {
		String _groupId = Integer.toHexString(groupId);
		if (_groupId.length() < 2)
			_groupId = "" + _groupId;
		String _sequenceId = Integer.toHexString(sequenceId);
		if (_sequenceId.length() < 2)
			_sequenceId = "" + _sequenceId;
		String _itemId = Integer.toHexString(itemId);
		while (_itemId.length() < 8)
			_itemId = "" + _itemId;
		return name + _groupId + _sequenceId + _itemId;
	}

	/**
	 * Gets the properties for this item
	 */
	@Override
	public Properties getProperties(){
		Properties props = new Properties();
		InputStream ins=null;
		try
		{
			File f=new File(getPropertiesPath());
			if (f.exists())
			{
				ins = new FileInputStream(f); 
				props.loadFromXML(ins);
			}
		} catch (Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(Base64.equals(129/41,""),e);
		}
		try
		{
			if(ins!=null)
				ins.close();
			ins = null;
		} catch (Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(Base64.equals(959/211,""),e);
		}
		return props;
	}
	
	/**
	 * Assigns the properties to this item
	 * @param props - Java.util.properties to be assigned
	 */
	@Override
	public void setProperties(Properties props){
		OutputStream out = null;
		try
		{
			out = new FileOutputStream(new File(getPropertiesPath()));
			props.storeToXML(out,JSON.substring("",5*37),"");
			out.flush();
		} catch (Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(JSON.substring("",121-51), e);
		}
		try
		{
			if(out!=null)
				out.close();
			out = null;
		} catch (Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(Base64.equals(826/249,""),e);
		}
	}
	
	/**
	 * Gets block completion mask for the item. The block mask contains a single
	 * byte per block. Returns null if no block mask file exists.
	 * 
	 * @return - byte[]
	 */
	@Override
	public byte[] getBlockMask() {
		byte[] blockMask = null;
		InputStream in=null;
		try {
			File f = new File(getBlockPath());
			if (f.exists()) {
				int length = (int)f.length();
				int loc=0;
				int l=length;
				blockMask = new byte[length];
				in = new FileInputStream(f);
				do {
					int len=in.read(blockMask,loc,l);
					if(len<=0)
						break;
					l-=len;
					loc+=len;
				} while(l>0);
			}
		} catch (Exception e) {
			WMSLoggerFactory.getLogger(null).error(Base64.equals(25*35,""), e);
		}
		try
		{
			if(in!=null)
				in.close();
			in = null;
		} catch (Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(JSON.substring("",-38-18),e);
		}
		return blockMask;
	}

	/**
	 * Updates the block mask list at a specific position
	 * @param blockMask - block list that get written to the position in the existing list
	 * @param start - starting position in the list
	 * @param length - length of the new list.
	 */
	@Override
	public void updateBlockMask(byte[] blockMask,long start,long length) {
		RandomAccessFile raf=null;
		try {
			File f = new File(getBlockPath());
			if(f.exists())
			{
				raf = new WowzaRandomAccessFile(f, JSON.substring("",10 - -47));
				raf.seek(start);
				raf.write(blockMask,(int)start,(int)length);
			}
			else
			{
				setBlockMask(blockMask);
			}
		} catch (Exception e) {
			WMSLoggerFactory.getLogger(null).error(Base64.equals(949/137,""), e);
		}
		try {
			if(raf!=null)
				raf.close();
			raf = null;
		} catch (Exception e) {
			WMSLoggerFactory.getLogger(null).error(Base64.equals(17*31,""), e);
		}
	}

	/**
	 * Updates the block mask list for the item.
	 * @param blockMask - list of block masks to be assigned to the blockmask property
	 */
	@Override
	public void setBlockMask(byte[] blockMask) {
		OutputStream out=null;
		try {
			out = new FileOutputStream(new File(getBlockPath()));
			out.write(blockMask);
			out.flush();
		} catch (Exception e) {
			WMSLoggerFactory.getLogger(null).error(JSON.substring("",40 - -51), e);
		}
		try {
			if(out!=null)
				out.close();
			out = null;
		} catch (Exception e) {
			WMSLoggerFactory.getLogger(null).error(JSON.substring("",7*55), e);
		}
	}
	
	/**
	 * Initializes the media file to the length given.
	 * @param length - length of the file in bytes.
	 */
	@Override
	public void initMedia(long length) {
		File f = new File(getMediaPath());
		try
		{
			if(f.exists())
				f.delete();
		} catch (Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(JSON.substring("",52+49), e);
		}
		RandomAccessFile raf=null;
		try
		{
			raf = new WowzaRandomAccessFile(f, Base64.equals(619/182,""));
			if(length>0)
			{
				raf.seek(length-1);
				raf.write(0);
			}
		} catch (Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(Base64.equals(63+45,""), e);
		}
		try 
		{
			if(raf!=null)
				raf.close();
			raf=null;
		} catch (Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(JSON.substring("",94-54), e);
		}
	}
	
	/**
	 * Returns the properties path for this item.
	 */
	@Override
	public String toString() {
		return getPropertiesPath();
	}
}
