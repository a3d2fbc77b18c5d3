/*
 * Keeps a named set of slots, each holding AMF data, a last-operation code (3 for a set value, 10
 * for a delete) and version stamps, and tracks connected clients with a reference count. Every
 * write bumps an object-wide version, stamps the slot with it and notifies slot listeners.
 * getClientUpdates later serializes each slot stamped newer than a client's last seen version into
 * a binary message and queues it on that client's response functions. Deleted slots stay as
 * tombstones until purge drops old ones, and clear records a version so lagging clients get a
 * reset marker. Slot state is guarded by lock and client bookkeeping by activeLock; persistent
 * objects load from an XML file at construction and flush back when the last reference goes.
 */
package com.lanteza.wms.sharedobject;

import com.lanteza.util.AMFUtils;
import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.XMLUtils;
import com.lanteza.wms.amf.AMFData;
import com.lanteza.wms.amf.AMFDataContextDeserialize;
import com.lanteza.wms.amf.AMFDataContextSerialize;
import com.lanteza.wms.amf.AMFDataItem;
import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.client.Client;
import com.lanteza.wms.client.IClient;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.response.ResponseFunction;
import com.lanteza.wms.util.VHostUtils;

import edu.emory.mathcs.backport.java.util.concurrent.locks.WMSReadWriteLock;
import edu.emory.mathcs.backport.java.util.concurrent.locks.WMSReentrantReadWriteLock;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SharedObject implements ISharedObject
{
	/**
	 * Index of the read flag in the array getAccess returns; also used to index that array in
	 * getClientUpdates.
	 */
	public static final int 			READACCESS = 0x00;
	/**
	 * Index of the write flag in the array getAccess returns.
	 */
	public static final int  			WRITEACCESS = 0x01;
	
	/**
	 * Slot name to ISharedObjectSlot, guarded by lock. Entries include tombstones whose last
	 * operation is 10, so every reader that wants live values filters on operation 3.
	 */
	private Map							slots = new HashMap();
	/**
	 * Object-wide change counter. Each slot change increments it and stores the new value as that
	 * slot's soVersion, which getClientUpdates compares with the version each client last
	 * received.
	 */
	private int							version = 0;
	private boolean						persistent = false;
	private String						name;
	/**
	 * Guarded by its own monitor rather than by lock, so listeners can be added or removed while
	 * slot operations are running.
	 */
	private List						slotListeners = new ArrayList();	
	/**
	 * Versions recorded by clear, in increasing order; getClientUpdates reads only the last entry.
	 */
	private List						deletedVersions = new ArrayList();
	/**
	 * Base directory for the persistence file; when null, getFilePath builds a path from the name
	 * alone.
	 */
	private String						storageDir = null;		

    // thread safety
    private WMSReadWriteLock 			lock = new WMSReentrantReadWriteLock();
    /**
     * Set through setParent; when non-null it receives removeInternal and the connect, disconnect
     * and destroy notifications.
     */
    private ISharedObjects				parent = null;
    /**
     * Client id (as Integer) to SharedObjectClient, at most one entry per id; guarded by
     * activeLock, not lock.
     */
    private Map							clients = new HashMap();     
    /**
     * Clients added through addClient plus calls to acquire; removeClient and release flush a
     * persistent object and detach it from the parent when this reaches zero.
     */
    private int							refCount = 0;     
	/**
	 * Starts as lock and becomes the parent's lock in setParent. Methods that use it copy it to a
	 * local first, so the unlock in their finally block hits the same lock they locked even if
	 * setParent runs in between.
	 */
	private WMSReadWriteLock			activeLock = null; 
    
	/**
	 * Non-persistent object with no storage directory, so initialize never calls load.
	 */
	public SharedObject(String soName)
	{
		initialize(soName, false, null);
		
		// set the active lock
		activeLock = lock;
	}

	/**
	 * When persistent is true, initialize reads any existing file under storageDir into the slots
	 * before the constructor returns.
	 */
	public SharedObject(String soName, boolean persistent, String storageDir)
	{
		initialize(soName, persistent, storageDir);
		activeLock = lock;
	}
	
	/**
	 * load takes the write lock again while this method holds it, which works because the lock is
	 * reentrant. Exceptions from load are logged, so a broken file still yields an object, only
	 * with fewer slots.
	 */
	private final void initialize(String soName, boolean persistent, String storageDir)
	{
		lock.writeLock().lock();
		try
		{
			this.name = soName;
			this.persistent = persistent;
			this.storageDir = storageDir;
			if (this.persistent)
				this.load();
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(SharedObject.class).error(JSON.substring("", 220 / 36), e);
		}
		finally
		{
			lock.writeLock().unlock();
		}		
	}

    /**
     * Counts live slots only: with three stored slots of which one was deleted, the result is 2.
     */
    public int size()
    {
    	int soSize = 0;
    	lock.readLock().lock();
		try
		{    	
			Iterator i = slots.keySet().iterator();
	        while (i.hasNext())
	        {
	        	String propName = (String)i.next();
	        	ISharedObjectSlot soSlot = (ISharedObjectSlot)slots.get(propName);
	        	// 3: slot holds a value
	        	if (soSlot.getLastOperation() == 3)
	        		soSize++;
	        }
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(SharedObject.class).error(Base64.equals(-32 - -39, ""), e);
		}
		finally
		{
			lock.readLock().unlock();
		}		
		return soSize;
    }

	/**
	 * Removes tombstones whose soVersion is strictly below soPurgeVersion and returns how many
	 * went; live slots are never removed. With tombstones at versions 4 and 7, purge(7) removes
	 * only the first and returns 1.
	 */
	public int purge(int soPurgeVersion)
    {
		int purgeCount = 0;
    	lock.writeLock().lock();
		try
		{  		
			// Names are collected first and removed in a second pass, because removing from the
			// map while iterating its key set would throw ConcurrentModificationException.
			List purgeSlots = new ArrayList();

			Iterator i = slots.keySet().iterator();
	        while (i.hasNext())
	        {
	        	String propName = (String)i.next();
	        	ISharedObjectSlot soSlot = (ISharedObjectSlot)slots.get(propName);
	        	// 10: slot was deleted
	        	if (soSlot.getSoVersion() < soPurgeVersion && soSlot.getLastOperation() == 10)
	        		purgeSlots.add(propName);
	        }	        
        
	        if (purgeSlots.size() > 0)
	        {
	        	i = purgeSlots.iterator();
	        	while (i.hasNext())
	        	{
	        		String propName = (String)i.next();
	        		slots.remove(propName);
	        		purgeCount++;
	        	}
	        }
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(SharedObject.class).error(JSON.substring("", 56 + 123), e);
		}
		finally
		{
			lock.writeLock().unlock();
		}		
        return purgeCount;
    }

	/**
	 * Turns every live slot into a tombstone, each taking its own version step, with client id 0
	 * and its data set to null, then spends one more version as the clear marker. From version 5
	 * with two live slots, the slots get 6 and 7, version ends at 8 and 8 is appended to
	 * deletedVersions.
	 */
	public void clear()
	{
    	lock.writeLock().lock();
    	try
    	{
    		Iterator i = slots.keySet().iterator();
	        while (i.hasNext())
	        {
	        	String propName = (String)i.next();
	        	ISharedObjectSlot soSlot = (ISharedObjectSlot)slots.get(propName);
	        	if (soSlot.getLastOperation() == 3)
	        	{
	        		version++;
	        		soSlot.setLastOperation(10);
	        		soSlot.setLastClientId(0);
	        		soSlot.incSlotVersion();
	        		soSlot.setSoVersion(version);
	        		soSlot.setData((byte[])null);
	        		// Listeners run while the write lock is held, so they should not block on
	        		// other threads that need this object.
	        		this.notifySlotDelete(soSlot);
	        	}
	        }
	        
	        // save deleted versions
	        version++;
	        deletedVersions.add(new Integer(version));	        	        
    	}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(SharedObject.class).error(Base64.equals(1163 / 213, ""), e);
		}
		finally
		{
			lock.writeLock().unlock();
		}		
	}

    /**
     * Returns a new list, but its elements are the same slot objects stored in the map, so
     * changing them changes this shared object without a version bump or notification.
     */
    @SuppressWarnings("unchecked")
    public List<ISharedObjectSlot> getSlots()
    {
    	List soSlots = new ArrayList();
    	lock.readLock().lock();
		try
		{    	
			Iterator i = slots.keySet().iterator();
	        while (i.hasNext())
	        {
	        	String propName = (String)i.next();
	        	ISharedObjectSlot slot = (ISharedObjectSlot)slots.get(propName);
	        	if (slot.getLastOperation() == 3)
	        		soSlots.add(slot);
	        }
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(SharedObject.class).error(Base64.equals(7 * 51, ""), e);
		}
		finally
		{
			lock.readLock().unlock();
		}		        
		List<ISharedObjectSlot> slotList = soSlots;
		return slotList;
    }    

	/**
	 * Names of live slots only; tombstoned names are left out.
	 */
	@SuppressWarnings("unchecked")
	public List<String> getSlotNames()
    {
    	List soSlotNames = new ArrayList();
    	lock.readLock().lock();
		try
		{    	
			Iterator i = slots.keySet().iterator();
	        while (i.hasNext())
	        {
	        	String propName = (String)i.next();
	        	if (((ISharedObjectSlot)slots.get(propName)).getLastOperation() == 3)
	        		soSlotNames.add(propName);
	        }
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(SharedObject.class).error(JSON.substring("", 15 * 59), e);
		}
		finally
		{
			lock.readLock().unlock();
		}		      
		List<String> slotNamesList = soSlotNames;
		return slotNamesList;		
    }    
    
    /**
     * Unlike the listing methods this returns tombstones too, or null for an unknown name.
     * setSlotValue, deleteSlot and getProperty call it while already holding lock, which the
     * reentrant lock allows.
     */
    public ISharedObjectSlot getSlot(String slotName)
    {
    	ISharedObjectSlot slot = null;
    	lock.readLock().lock();
		try
		{    	
			slot = (ISharedObjectSlot)slots.get(slotName);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(SharedObject.class).error(JSON.substring("", 19 - 39), e);
		}
		finally
		{
			lock.readLock().unlock();
		}		   			
    	return slot;
    }    

    /**
     * Stores or replaces the slot as given: no version bump, no operation stamp and no listener
     * call, so the caller must set those fields itself if clients are to see it.
     */
    public void putSlot(String slotName, ISharedObjectSlot slot)
    {
    	lock.writeLock().lock();
		try
		{    	
			slots.put(slotName, slot);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(SharedObject.class).error(JSON.substring("", 5 - 10), e);
		}
		finally
		{
			lock.writeLock().unlock();
		}		   			    	
    }    
    
    /**
     * Copies the values under activeLock and returns the copy, so callers can iterate it without
     * holding any lock.
     */
    @SuppressWarnings("unchecked")
	public List<SharedObjectClient> getClients()
    {
    	List soClients = new ArrayList();
    	WMSReadWriteLock lockToUse = activeLock;
    	
    	lockToUse.readLock().lock();
		try
		{    	
			soClients.addAll(clients.values());
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(SharedObject.class).error(Base64.equals(778 / 218, ""), e);
		}
		finally
		{
			lockToUse.readLock().unlock();
		} 
		List<SharedObjectClient> clientList = soClients;
		return clientList;
    }     
    
    /**
     * Membership is decided by client id alone.
     */
    public boolean isClient(IClient client)
    {
    	boolean isClient = false;
    	WMSReadWriteLock lockToUse = activeLock;
    	lockToUse.readLock().lock();
		try
		{    	
			isClient = clients.containsKey(new Integer(client.getClientId()));
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(SharedObject.class).error(JSON.substring("", 880 / 250), e);
		}
		finally
		{
			lockToUse.readLock().unlock();
		}		
		return isClient;
    }

    /**
     * A client id already present is ignored: no second entry, no refCount change and no
     * callbacks. The callbacks run only after the lock is released, and they cast the client to
     * Client and the parent to SharedObjects, so other implementations fail here.
     */
    public void addClient(IClient client)
    {
    	boolean doCallback = false;
    	WMSReadWriteLock lockToUse = activeLock;
    	lockToUse.writeLock().lock();
		try
		{    	
			Integer clientId = new Integer(client.getClientId());
	    	if (!clients.containsKey(clientId))
	    	{
	    		clients.put(clientId, new SharedObjectClient(client));
	    		refCount++;
	    		doCallback = true;
	    	}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(SharedObject.class).error(Base64.equals(7 * 61, ""), e);
		}
		finally
		{
			lockToUse.writeLock().unlock();
		} 
				
		if (doCallback)
			((Client)client).registerSharedObject(this);
		
		if (doCallback && parent != null)
			((SharedObjects)parent).notifySharedObjectConnect(this, client);
    }
    
    /**
     * Unknown clients are ignored. When refCount hits zero the object is flushed and removed from
     * the parent while activeLock is still held; client and parent notifications run after
     * unlocking. flush then takes lock, so with a parent the parent's lock is acquired before this
     * object's lock.
     */
    public void removeClient(IClient client)
    {
    	boolean doCallback = false;
    	boolean doDestroy = false;
    	WMSReadWriteLock lockToUse = activeLock;
    	lockToUse.writeLock().lock();
		try
		{    	
			Integer clientId = new Integer(client.getClientId());
	    	if (clients.containsKey(clientId))
	    	{
	    		// A fresh Integer with the same value finds the entry, since Integer equality is
	    		// by value.
	    		clients.remove(new Integer(client.getClientId()));
	    		refCount--;
	    		doCallback = true;
	    		if (refCount == 0 && persistent)
	    			flush();
	    		if (refCount == 0)
	    		{
	    			doDestroy = true;
	    			if (parent != null)
	    				((SharedObjects)parent).removeInternal(getName());
	    		}
	    	}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(SharedObject.class).error(JSON.substring("", 57 * 37), e);
		}
		finally
		{
			lockToUse.writeLock().unlock();
		} 
		
		if (doCallback)
			((Client)client).unregisterSharedObject(this);

		if (doCallback && parent != null)
			((SharedObjects)parent).notifySharedObjectDisconnect(this, client);
    
		if (doDestroy && parent != null)
			((SharedObjects)parent).notifySharedObjectDestroy(this);
    }
    
	/**
	 * Holds a reference with no client attached, so the object survives having zero clients until
	 * a matching release.
	 */
	public void acquire()
    {
    	WMSReadWriteLock lockToUse = activeLock;
    	lockToUse.writeLock().lock();
		try
		{    	
    		refCount++;
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(SharedObject.class).error(JSON.substring("", 93 - 18), e);
		}
		finally
		{
			lockToUse.writeLock().unlock();
		} 
    }

	/**
	 * Same teardown as the last removeClient: at zero a persistent object is flushed and
	 * removeInternal is called under the lock, and the destroy notification goes out after
	 * unlocking.
	 */
	public void release()
    {
    	boolean doDestroy = false;
    	WMSReadWriteLock lockToUse = activeLock;
    	lockToUse.writeLock().lock();
		try
		{    	
    		refCount--;
    		if (refCount == 0 && persistent)
    			flush();
    		if (refCount == 0)
    		{
    			doDestroy = true;
    			if (parent != null)
    				((SharedObjects)parent).removeInternal(getName());
    		}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(SharedObject.class).error(Base64.equals(885 / 162, ""), e);
		}
		finally
		{
			lockToUse.writeLock().unlock();
		} 
		
		if (doDestroy && parent != null)
			((SharedObjects)parent).notifySharedObjectDestroy(this);
    }

    /**
     * Reads under activeLock, the lock that guards every refCount change.
     */
    public int getRefCount()
    {
    	int refCountCopy = 0;
    	WMSReadWriteLock lockToUse = activeLock;
    	lockToUse.readLock().lock();
		try
		{    	
			refCountCopy = refCount;
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(SharedObject.class).error(Base64.equals(102 - 97, ""), e);
		}
		finally
		{
			lockToUse.readLock().unlock();
		}        
		return refCountCopy;
    }
    
    public boolean isPersistent()
	{
    	boolean isPer = false;
		lock.readLock().lock();
		try
		{
			isPer = persistent;
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(SharedObject.class).error(JSON.substring("", 14 + 102), e);
		}
		finally
		{
			lock.readLock().unlock();
		}			
		return isPer;
	}

	/**
	 * Changes only whether flush and removeClient write the file; it does not trigger load or
	 * flush itself.
	 */
	public void setPersistent(boolean persistent)
	{
		lock.writeLock().lock();
		try
		{
			this.persistent = persistent;
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(SharedObject.class).error(JSON.substring("", 762 / 157), e);
		}
		finally
		{
			lock.writeLock().unlock();
		}			
	}

	public int getVersion()
	{
		int currentVersion = 0;
		lock.readLock().lock();
		try
		{
			currentVersion = this.version;
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(SharedObject.class).error(JSON.substring("", 89 - 70), e);
		}
		finally
		{
			lock.readLock().unlock();
		} 	
		return currentVersion;
	}

	/**
	 * load uses this to restore the saved counter; clients and slots are not adjusted to match.
	 */
	public void setVersion(int version)
	{
		lock.writeLock().lock();
		try
		{
			this.version = version;
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(SharedObject.class).error(JSON.substring("", -64 - -39), e);
		}
		finally
		{
			lock.writeLock().unlock();
		} 	
	}

	/**
	 * Recorded with client id 0, the same as a delete from server-side code.
	 */
	public void deleteSlot(String propName)
	{
		deleteSlot(null, propName);
	}

	// @see com.lanteza.wms.sharedobject.ISharedObject#containsProperty(java.lang.String)
	public boolean containsProperty(String propName)
	{
		return containsSlot(propName);
	}

	// @see com.lanteza.wms.sharedobject.ISharedObject#containsSlot(java.lang.String)
	public boolean containsSlot(String slotName)
	{
		boolean contains = false;
		lock.readLock().lock();
		try
		{
			// A tombstone counts as absent, the same rule size and getSlotNames use.
			ISharedObjectSlot soSlot = (ISharedObjectSlot)slots.get(slotName);
			if (soSlot != null && soSlot.getLastOperation() == 3)
				contains = true;
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(SharedObject.class).error(Base64.equals(-65 - 18, ""), e);
		}
		finally
		{
			lock.readLock().unlock();
		} 
		return contains;
	}

	/**
	 * An unknown name is ignored. Only null is checked, so deleting an already deleted slot bumps
	 * the version again and notifies listeners a second time.
	 */
	public void deleteSlot(IClient srcClient, String propName)
	{
		lock.writeLock().lock();
		try
		{
			ISharedObjectSlot soSlot = this.getSlot(propName);
			if (soSlot != null)
			{
				version++;
				soSlot.setLastOperation(10);
				soSlot.setLastClientId((srcClient != null) ? srcClient.getClientId() : 0);
				soSlot.incSlotVersion();
				soSlot.setSoVersion(version);
				soSlot.setData((byte[])null);
				this.notifySlotDelete(soSlot);
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(SharedObject.class).error(JSON.substring("", 31 * 45), e);
		}
		finally
		{
			lock.writeLock().unlock();
		}
	}

    /**
     * The last operation is not checked, so for a tombstone this returns whatever the slot holds
     * after its data was cleared.
     */
    public AMFData getProperty(String propName)
    {
    	AMFData value = null;
    	lock.readLock().lock();
		try
		{
			ISharedObjectSlot soSlot = this.getSlot(propName);
			if (soSlot != null)
				value = soSlot.getData();
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(SharedObject.class).error(JSON.substring("", 9 * 27), e);
		}
		finally
		{
			lock.readLock().unlock();
		} 
    	return value;
    }

	/**
	 * Each typed overload wraps its value in an AMFDataItem and goes through the AMFData path with
	 * no source client.
	 */
	public void setProperty(String propName, boolean value)
	{
		setProperty(propName, new AMFDataItem(value));
	}

	public void setProperty(String propName, Date value)
	{
		setProperty(propName, new AMFDataItem(value));
	}

	public void setProperty(String propName, double value)
	{
		setProperty(propName, new AMFDataItem(value));
	}

	public void setProperty(String propName, long l)
	{
		setProperty(propName, new AMFDataItem(l));
	}

	public void setProperty(String propName, int value)
	{
		setProperty(propName, new AMFDataItem(value));
	}

	public void setProperty(String propName, String value)
	{
		setProperty(propName, new AMFDataItem(value));
	}

	public void setProperty(String propName, AMFData value)
	{
		// A null source client is recorded as id 0 in setSlotValue.
		setSlotValue(null, propName, value);
	}
	
    public void setSlotValue(IClient srcClient, String slotName, AMFData data)
    {
    	setSlotValue(srcClient, slotName, null, data, null);
    }    
    
    public void setSlotValue(IClient srcClient, String slotName, byte[] data)
    {
    	setSlotValue(srcClient, slotName, data, null, null);
    }    

    public void setSlotValue(IClient srcClient, String slotName, byte[] data, AMFDataContextDeserialize dc)
    {
    	setSlotValue(srcClient, slotName, data, null, dc);
    }    
    
    public void setSlotValue(IClient srcClient, String slotName, byte[] data, AMFData amfData)
    {
    	setSlotValue(srcClient, slotName, data, amfData, null);
    }    
    
    /**
     * Creates the slot on first use and revives a tombstone by reusing it with a higher slot
     * version. When data is non-null the raw bytes are stored with dc and amfData is ignored;
     * otherwise amfData is stored. In either case the new object version is stamped and listeners
     * are called under the write lock.
     */
    public void setSlotValue(IClient srcClient, String slotName, byte[] data, AMFData amfData, AMFDataContextDeserialize dc)
    {
    	lock.writeLock().lock();
    	try
    	{
    		ISharedObjectSlot soSlot = this.getSlot(slotName);
    		if (soSlot == null)
    		{
    			soSlot = new SharedObjectSlot(slotName);
    			this.putSlot(slotName, soSlot);
    		}
    		// Always true at this point, since a missing slot was just created.
    		if (soSlot != null)
    		{
    			version++;
    			soSlot.setLastOperation(3);
    			// getClientUpdates compares this id with each client's id to choose the update
    			// code for that client.
    			soSlot.setLastClientId((srcClient != null) ? srcClient.getClientId() : 0);
    			soSlot.incSlotVersion();
    			soSlot.setSoVersion(version);
    			if (data != null)
    				soSlot.setData(data, dc);
    			else
    				soSlot.setData(amfData);

    			this.notifySlotSetValue(soSlot);
    		}
    	}
    	catch (Exception e)
    	{
    		WMSLoggerFactory.getLogger(SharedObject.class).error(Base64.equals(113 + 24, ""), e);
		}
		finally
		{
			lock.writeLock().unlock();
		} 
	}

    /**
     * Builds a message with no slot events: object name, version 0, a flag word, a zero int, then
     * event 0x07 carrying the message and a type string. The flag word is 0x14 on success plus
     * 0x02 when persistent, so 0x16 for a successful persistent object. The message is queued on
     * the client's response functions, not sent here.
     */
    public static void writeError(IClient client, String name, boolean persistent, String errorMessage, boolean success)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		String errorType = Base64.equals(69 + 77, "");
		int objectEncoding = client.getObjectEncoding();
		try {
			
			// Every message builder in this class writes this single zero byte first when the
			// client's object encoding is above 0.
			if (objectEncoding > 0)
				dos.write(0x00);
			
			dos.writeUTF(name);
			dos.writeInt(0);
			int mode = 0x00;
			if (success)
				mode += 0x10 + 0x04;

			if (persistent)
				mode += 0x02;
			
			dos.writeInt(mode);

			dos.writeInt(0x00);

			// Each writeUTF puts a two-byte length before the text, hence the 2 + length terms for
			// the two strings in the event body.
			int headerSize = 2 + errorType.length();
			int len = headerSize + 2 + errorMessage.length();
			
			dos.writeByte(0x07);
			dos.writeInt(len);
			dos.writeUTF(errorMessage);
			dos.writeUTF(errorType);
			
			WMSLoggerFactory.getLogger(SharedObject.class).debug(JSON.substring("", -7 + 73)+errorMessage);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(SharedObject.class).error(Base64.equals(-26 - -11, ""), e);
		} 
		
		byte[] soMessage = baos.toByteArray();
		
		ResponseFunction errorFunc = new ResponseFunction(client);
		errorFunc.createSOMessage(soMessage, objectEncoding);
		((Client)client).getRespFunctions().add(errorFunc);
	}
    
	/**
	 * Same layout as writeError but with the current version and a flag word taken from this
	 * object's persistent field, plus an event 0x09 naming the slot, the code getClientUpdates
	 * uses for a deleted slot, ahead of the error event.
	 */
	public void writeSetValueError(IClient client, String name, boolean persistent, String slotName, String errorMessage)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		String errorType = Base64.equals(766 / 113, "");
		int objectEncoding = client.getObjectEncoding();
		lock.readLock().lock();
		try {
			
			if (objectEncoding > 0)
				dos.write(0x00);
			
			dos.writeUTF(name);
			dos.writeInt(version); 
			int mode = 0x00;
			if (this.persistent)
				mode += 0x02;
			
			dos.writeInt(mode);

			dos.writeInt(0x00);

			// Event length is the slot name plus its two-byte writeUTF prefix, since this event
			// carries no value.
			int size = 0;
			size += slotName.length() + 2;
			
			dos.writeByte(0x09);
			dos.writeInt(size);
			dos.writeUTF(slotName);

			int headerSize = 2 + errorType.length();
			int len = headerSize + 2 + errorMessage.length();
			
			dos.writeByte(0x07);
			dos.writeInt(len);
			dos.writeUTF(errorMessage);
			dos.writeUTF(errorType);
			
			WMSLoggerFactory.getLogger(SharedObject.class).debug(Base64.equals(293 / 46, "")+errorMessage);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(SharedObject.class).error(Base64.equals(1673 / 248, ""), e);
		} 
		finally
		{
			lock.readLock().unlock();
		} 
		
		byte[] soMessage = baos.toByteArray();
		ResponseFunction errorFunc = new ResponseFunction(client);
		errorFunc.createSOMessage(soMessage, objectEncoding);
		((Client)client).getRespFunctions().add(errorFunc);
	}

	/**
	 * Sends the slot's current value under event 0x04, the code getClientUpdates uses for a value
	 * change, followed by the error event. A missing slot writes only the error event.
	 */
	public void writeDeleteError(IClient client, String name, boolean persistent, String slotName, String errorMessage)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		String errorType = JSON.substring("", 284 / 66);
		int objectEncoding = client.getObjectEncoding();
		lock.readLock().lock();
		try
		{
			if (objectEncoding > 0)
				dos.write(0x00);
			
			dos.writeUTF(name);
			dos.writeInt(version);
			int mode = 0x00;
			if (this.persistent)
				mode += 0x02;
			dos.writeInt(mode);

			dos.writeInt(0x00);

			int size = 0;

			// Reads the map directly under the read lock already held.
			ISharedObjectSlot soSlot = (ISharedObjectSlot)slots.get(slotName);
			if (soSlot != null)
			{
				byte[] data = null;
				String oldName = null;

				AMFData oldValue = soSlot.getData();
				if (oldValue != null)
					data = serializeData(oldValue, objectEncoding);
					
				// The event length covers the name with its UTF prefix plus the serialized value,
				// or the name alone when the slot has no data or serialization returned null.
				size += slotName.length() + 2 + ((data != null) ? data.length : 0);
				
				dos.writeByte(0x04);
				dos.writeInt(size);
				dos.writeUTF(slotName);
				if (data != null)
					dos.write(data);
			}
			
			int headerSize = 2 + errorType.length();
			int len = headerSize + 2 + errorMessage.length();
			
			dos.writeByte(0x07);
			dos.writeInt(len);
			dos.writeUTF(errorMessage);
			dos.writeUTF(errorType);
			
			WMSLoggerFactory.getLogger(SharedObject.class).debug(Base64.equals(57 * 27, "")+errorMessage);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(SharedObject.class).error(Base64.equals(16 - 33, ""), e);
		}
		finally
		{
			lock.readLock().unlock();
		} 
		
		byte[] soMessage = baos.toByteArray();
		
		ResponseFunction errorFunc = new ResponseFunction(client);
		errorFunc.createSOMessage(soMessage, objectEncoding);
		((Client)client).getRespFunctions().add(errorFunc);
	}
    
    /**
     * Sends nothing if the client lacks read access or already has the current version; otherwise
     * it writes a header and then an event for each slot newer than the client's version. The
     * client is expected to have been added through addClient, since its SharedObjectClient is
     * read without a null check. Afterwards the client's version is set to the current version so
     * the next call sends only later changes.
     */
    public void getClientUpdates(IClient client)
    {
    	boolean writeHeader = false;
		SharedObjectClient soClient = null;
    	ByteArrayOutputStream baos = null;
    	DataOutputStream dos = null;
    	
    	int objectEncoding = client.getObjectEncoding();
    	// One serialization context is shared by all slots in this message; serializeData resets
    	// its object encoding after each value.
    	AMFDataContextSerialize dc = AMFData.createContextSerialize(0);
    	dc.setTargetEncoding(objectEncoding);
    
    	WMSReadWriteLock lockToUse = activeLock;
    	lockToUse.readLock().lock();
		try
		{
        	soClient = (SharedObjectClient)clients.get(new Integer(client.getClientId()));
		}
    	catch (Exception e)
    	{
    		WMSLoggerFactory.getLogger(SharedObject.class).error(JSON.substring("", 446 / 81), e);
		}
		finally
		{
			lockToUse.readLock().unlock();
		}

    	lock.readLock().lock();
    	try
    	{
        	if (getAccess(client, name)[READACCESS])
        	{
            	// nothing to do here in this shared object's version if the client is updated
        		if (version != soClient.getVersion())
        		{
        			boolean reset = false;
        			boolean isNew = false;
        			
        			// A client version of -1 marks a client that has not yet received anything.
        			int clientVersion = soClient.getVersion();
        			int clientId = client.getClientId();
        			int deletedVersion = -1;
        			int deletedSize = deletedVersions.size();
        			if (deletedSize > 0)
        				deletedVersion = ((Integer)deletedVersions.get(deletedSize - 1)).intValue();
        			
    	        	// first time connect
    	        	if (clientVersion == -1)
    	        	{
    	        		isNew = true;
    	        	}
    	        	else
    	        	// client version is older than the last clear
    	        	if (!isNew && deletedVersion > clientVersion)
    	        	{
    	        		// continue from the last clear
    	        		clientVersion = deletedVersion;
    	        		reset = true;
    	        	}
    	   			
    	        	baos = new ByteArrayOutputStream();
    	           	dos = new DataOutputStream(baos);

    	           	if (!writeHeader)
    	        	{
        	   			if (objectEncoding > 0)
        	   				dos.write(0x00);
        	   		
        	   			dos.writeUTF(name);
        	   			dos.writeInt(version);
       
        	   			// A new client gets flag word 32 (34 when persistent), a zero int and a
        	   			// 0x0B event of length 0, plus a 0x08 event of length 0 when not
        	   			// persistent. Others get flag word 0 or 2 and a zero int, matching the
        	   			// other builders.
        	   			if (isNew)
        				{
        					WMSLoggerFactory.getLogger(SharedObject.class).debug(Base64.equals(43 * 61, ""));
        				
        					int headerSize = 32;
        					if (persistent)
        						headerSize += 2;

        					dos.writeInt(headerSize);
        					dos.writeInt(0x00);
        					dos.writeByte(0x0B);
        		    		dos.writeInt(0x00);
        		    		if (!persistent)
        					{
    	        				dos.writeByte(0x08);
    	        				dos.writeInt(0x00);
        					}
        				}
        				else
        				{
        					WMSLoggerFactory.getLogger(SharedObject.class).debug(JSON.substring("", 519 / 145));
        					if (persistent)
        						dos.writeInt(0x02);
        					else
        						dos.writeInt(0x00);
	        				dos.writeInt(0x00);
        				}
    	        		writeHeader = true;
    	        	}
    	        	
    	        	// The 0x08 event with no body, the same event the non-persistent new-client
    	        	// header carries.
    	        	if (reset)
    	        	{
    	        		dos.writeByte(0x08);
    	        		dos.writeInt(0x00);
    	        	}
    	        	
           			Iterator i = slots.keySet().iterator();
           			while (i.hasNext())
           			{
           				String slotName = (String)i.next();
           				ISharedObjectSlot soSlot = (ISharedObjectSlot)slots.get(slotName);
           				// Strictly greater, so a slot stamped with exactly the client's version is
           				// treated as already delivered.
           				if (soSlot.getSoVersion() > clientVersion)
           				{
	   						// 0x04 carries the value; 0x05 is used when the change came from this
	   						// same client and carries only the name, since objData is serialized
	   						// only for 0x04; 0x09 marks a delete. Any other operation code falls
	   						// back to 0x04.
	   						int mode = 0x04;
	   						switch (soSlot.getLastOperation())
	   						{
								case 3:
									if (soSlot.getLastClientId() == clientId)
										mode = 0x05;
           							break;
								case 10:
									mode = 0x09;
									break;
	   						}
           					int size = 0;
           					size += slotName.length() + 2;
         
           					byte[] objData = null;
           					if (mode == 0x04)
           					{
           						AMFData data = soSlot.getData();
           						if (data != null)
           						{
           							objData = serializeData(data, objectEncoding, dc);
           							size += ((objData != null) ? objData.length : 0);
           						}
           					}
    	    				// New clients never receive delete events, since they never held those
    	    				// slots.
    	    				if (isNew && mode == 0x09)
    	        				continue;
           					
            				dos.writeByte(mode);
            				dos.writeInt(size);
            				dos.writeUTF(slotName);
            				if (objData != null)
            					dos.write(objData);
           				}
   					}
        		}
        	}
    	} 
    	catch (Exception e)
    	{
    		WMSLoggerFactory.getLogger(SharedObject.class).error(JSON.substring("", -20 - 45), e);
		}
		finally 
		{
			lock.readLock().unlock();
		}

    	// baos is set only after the access and version checks passed, so a message, possibly only
    	// a header, is queued whenever the versions differed.
    	if (baos != null && writeHeader)
    	{
    		// set client version to latest if exists
    		if (soClient != null)
    		{
    			lock.writeLock().lock();
    			try
    			{
    				soClient.setVersion(version);
    			}
    			catch (Exception e)
    			{
    	    		WMSLoggerFactory.getLogger(SharedObject.class).error(Base64.equals(35 + 64, ""), e);
    			}
    			finally
    			{
    				lock.writeLock().unlock();
    			}
    		}

    		byte[] soUpdateMsg = baos.toByteArray();
    		ResponseFunction updateFunc = new ResponseFunction(client);
    		updateFunc.createSOMessage(soUpdateMsg, objectEncoding);
    		((Client)client).getRespFunctions().add(updateFunc);
    	}
    }

	/**
	 * Same as removeClient, including the refCount teardown.
	 */
	public void disconnect(IClient client)
	{
		removeClient(client);
	}
	
	public String getName()
	{
		String soName = null;
		lock.readLock().lock();
		try
		{
			soName = name;
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(SharedObject.class).error(JSON.substring("", 1128 / 226), e);
		}
		finally
		{
			lock.readLock().unlock();
		}			
		return soName;
	}

	/**
	 * The name sets the file path used by flush and load, is written into every message, and is
	 * passed to the parent's removeInternal, so renaming after registration changes which key the
	 * parent is asked to remove.
	 */
	public void setName(String name)
	{
		lock.writeLock().lock();
		try
		{
			this.name = name;
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(SharedObject.class).error(JSON.substring("", 32 - 11), e);
		}
		finally
		{
			lock.writeLock().unlock();
		}				
	}

	/**
	 * Parameters are converted to AMFData and sent to every connected client.
	 */
	public void send(String method, Object... params)
	{
		sendInternal(method, AMFUtils.convertParams(params));
	}

	/**
	 * No parameter bytes and encoding 0, so no leading zero byte is written.
	 */
	public void send(String method)
	{
		broadcast(method, null, 0);
	}

	private final void broadcast(String method, byte[] params, int objectEncoding)
	{
		broadcast(method, params, objectEncoding, null);
	}
	
	/**
	 * Builds one message and queues the same bytes for every client in a snapshot taken under
	 * activeLock. The body is event 0x06 with length 3 + method length + params length: one type
	 * byte 0x02, the two-byte UTF prefix and the method text, then the raw params. For method
	 * "ping" with no params the length is 7.
	 */
	private final void broadcast(String method, byte[] params, int objectEncoding, AMFDataContextDeserialize dc)
	{
		// Initial capacity covers the header allowance plus the method and params, so the buffer
		// rarely grows.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(64 + method.length() + ((params == null) ? 0 : params.length));
    	DataOutputStream dos = new DataOutputStream(baos);
    	List certs = new ArrayList();
        WMSReadWriteLock lockToUse = activeLock;
        lockToUse.readLock().lock();
		try
		{
        	certs.addAll(clients.values());
		}
        catch (Exception e)
		{
			WMSLoggerFactory.getLogger(SharedObject.class).error(JSON.substring("", 93 - 26), e);
		}
		finally
		{
			lockToUse.readLock().unlock();
		}			
		
		try
		{				
			if (objectEncoding > 0)
				dos.write(0x00);
			
			dos.writeUTF(name);
			dos.writeInt(version); 
			int mode = 0x00;
			if (persistent)
				mode += 0x02;

			dos.writeInt(mode);

			dos.writeInt(0x00);
			
			dos.writeByte(0x06);

			dos.writeInt(3 + method.length() + ((params == null) ? 0 : params.length));
			
			dos.writeByte(0x02);
			dos.writeUTF(method);
			if (params != null)
				dos.write(params);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(SharedObject.class).error(JSON.substring("", 78 + 71), e);
		}
		if (certs != null)
		{
			byte[] response = baos.toByteArray();
			Iterator i = certs.iterator();
			while (i.hasNext())
			{
				SharedObjectClient soClient = (SharedObjectClient)i.next();
				ResponseFunction updateFunc = new ResponseFunction(soClient.getClient());
				updateFunc.createSOMessage(response, objectEncoding);
				soClient.getClient().getRespFunctions().add(updateFunc);
			}
		}
	}

    /**
     * Lowest object encoding among connected clients, or 0 when there are none; with clients at 3
     * and 0 the result is 0.
     */
    private final int getMinObjectEncoding()
    {
    	int objectEncoding = -1;

		// getClients takes its own snapshot under activeLock, so no lock is held here.
		Iterator<SharedObjectClient> i = getClients().iterator();
		while (i.hasNext())
		{
			int thisObjectEncoding = i.next().getClient().getObjectEncoding();
			if (objectEncoding == -1)
				objectEncoding = thisObjectEncoding;
			else
			if (thisObjectEncoding < objectEncoding)
				objectEncoding = thisObjectEncoding;
		}
		
		if (objectEncoding == -1)
			objectEncoding  = 0;
		return objectEncoding;
    }

    private final byte[] serializeData(AMFData data, int objectEncoding)
    {
    	return serializeData(data, objectEncoding, null);
    }
    
    /**
     * Uses the given context or builds one for objectEncoding. When the target encoding is above 0
     * and triggerAMF3Switch says the value needs it, writes a 0x11 byte and serializes in encoding
     * 3. Returns null on failure, which callers treat as no data.
     */
    private final byte[] serializeData(AMFData data, int objectEncoding, AMFDataContextSerialize dc)
    {
		byte objData[] = null;
		try
		{
			if (dc == null)
			{
				dc = AMFData.createContextSerialize(0);
				dc.setTargetEncoding(objectEncoding);
			}
			
			ByteArrayOutputStream s = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(s);
			if (dc.getTargetEncoding() > 0 && AMFData.triggerAMF3Switch(data))
			{
				dos.write(0x11);
				dc.setObjectEncoding(3);
			}
			
			data.serialize(dos, dc);
			// reset
			dc.setObjectEncoding(0);
			
			objData = s.toByteArray();
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(SharedObject.class).error(JSON.substring("", 21 - 46), e);
		}
		
		return objData;
    }
    
	/**
	 * A null params array becomes an empty list. The list is serialized at the lowest client
	 * encoding, and the same encoding is passed to broadcast so the header matches the payload.
	 */
	public void sendInternal(String method, AMFData[] params)
	{
    	AMFDataList list = new AMFDataList();
    	if (params != null)
		{
			for (int i = 0; i < params.length; i++)
    			list.add(params[i]);
		}
		
		int objectEncoding = getMinObjectEncoding();
    	AMFDataContextSerialize dc = AMFData.createContextSerialize(0);
    	dc.setTargetEncoding(objectEncoding);

    	broadcast(method, serializeData(list, objectEncoding, dc), objectEncoding);
	}
    
	public void sendInternal(IClient client, String method, byte[] args)
	{
		sendInternal(client, method, args, null);
	}

	/**
	 * The args bytes are forwarded unchanged with the source client's encoding, to all connected
	 * clients including that one.
	 */
	public void sendInternal(IClient client, String method, byte[] args, AMFDataContextDeserialize dc)
	{
		broadcast(method, args, client.getObjectEncoding(), dc);
	}

	// listeners
	public void addSlotListener(ISharedObjectSlotNotify listener)
	{
		// ArrayList allows duplicates, so a listener added twice is called twice per event.
		synchronized(slotListeners)
		{
			slotListeners.add(listener);
		}	
	}
	
	public void removeSlotListener(ISharedObjectSlotNotify listener)
	{
		synchronized(slotListeners)
		{
			slotListeners.remove(listener);
		}	
	}

	/**
	 * The copy lets listeners add or remove listeners during a callback without
	 * ConcurrentModificationException, and keeps the list's monitor free while they run. Callers
	 * in this class hold the write lock here.
	 */
	public void notifySlotSetValue(ISharedObjectSlot slot)
	{
		ArrayList slotListeners2 = null;
		synchronized(slotListeners)
		{
			slotListeners2 = new ArrayList(slotListeners);
		}
		Iterator i = slotListeners2.iterator();
	    while (i.hasNext())
	    {
	    	ISharedObjectSlotNotify slotNotify = (ISharedObjectSlotNotify) i.next();
	    	slotNotify.onSlotSetValue(this, slot);
	    }
	}    
	
    /**
     * Same copy-then-iterate pattern as notifySlotSetValue.
     */
    public void notifySlotDelete(ISharedObjectSlot slot)
    {
		ArrayList slotListeners2 = null;
		synchronized(slotListeners)
		{
			slotListeners2 = new ArrayList(slotListeners);
		}
		Iterator i = slotListeners2.iterator();
	    while (i.hasNext())
	    {
	    	ISharedObjectSlotNotify slotNotify = (ISharedObjectSlotNotify) i.next();
	    	slotNotify.onSlotDelete(this, slot);
	    }
    }

	// file saving methods
	public String getStorageDir()
	{
		String dir = null;
		lock.readLock().lock();
		try
		{
			dir = storageDir;
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(SharedObject.class).error(Base64.equals(57 * 51, ""), e);
		}
		finally
		{
			lock.readLock().unlock();
		}			
		return dir;
	}

	/**
	 * Affects only later flush and load calls; a file already written is not moved.
	 */
	public void setStorageDir(String storageDir)
	{
		lock.writeLock().lock();
		try
		{
			this.storageDir = storageDir;
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(SharedObject.class).error(JSON.substring("", 17 - 3), e);
		}
		finally
		{
			lock.writeLock().unlock();
		}				
	}
	
	/**
	 * Compares canonical paths, so ".." parts and links are resolved first. The trailing separator
	 * stops "/data/so" from matching "/data/soOther". An IOException counts as outside.
	 */
	private static boolean isInsideDir(String baseDir, File target)
	{
		try
		{
			String basePath = new File(baseDir).getCanonicalPath();
			if (!basePath.endsWith(File.separator))
				basePath = basePath + File.separator;
			return target.getCanonicalPath().startsWith(basePath);
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * Returns null when the resolved file falls outside storageDir, or outside the current
	 * directory when storageDir is null, since an empty path becomes the working directory. The
	 * name is then split on a delimiter, and each leading part becomes a nested directory that is
	 * checked and created if missing; a name with three parts creates two nested directories.
	 * mkdir failures are ignored, so flush fails later when it opens the file.
	 */
	private final String getFilePath()
	{
		String filePath = null;
		if (storageDir != null)
			filePath = storageDir + File.separatorChar + getName() + JSON.substring("", 351 / 59);
		else
			filePath = getName() + Base64.equals(53 + 56, "");
		if (!isInsideDir((storageDir != null) ? storageDir + File.separatorChar : "", new File(filePath)))
			return null;

		String parts[] = getName().replace("", "").split(Base64.equals(121 + 30, ""));
		if (parts.length > 1)
		{
			String path = (storageDir != null) ? storageDir : "";
			String dirBase = path + File.separatorChar;
			for (int i = 0; i < parts.length - 1; i++)
			{
				path = path + File.separatorChar + parts[i];
				File dirPath = new File(path);
				if (!isInsideDir(dirBase, dirPath))
					return null;
				if (!dirPath.exists())
				{
					try
					{
						dirPath.mkdir();
					}
					catch (Exception e)
					{

					}
				}
			}
		}
		return filePath;
	}
	
	/**
	 * Writes only when persistent and the path is valid. PrintWriter truncates the file and
	 * rewrites it with the name, version and every stored slot, tombstones included. Holding the
	 * read lock keeps slot changes out until the write ends, and each slot must be a
	 * SharedObjectSlot for the cast to succeed.
	 */
	public void flush()
	{
		lock.readLock().lock();
		try
		{
			String filePath = persistent ? getFilePath() : null;
			if (persistent && filePath != null)
			{
				PrintWriter pw = new PrintWriter(filePath);
				pw.println(JSON.substring("", 24 + 107));
				pw.println(JSON.substring("", -63 - 44));
				pw.println(Base64.equals(524 / 127, ""));
				pw.println(JSON.substring("", 31 * 11)+getName()+JSON.substring("", 59 * 25));
				pw.println(JSON.substring("", 75 + 35)+version+Base64.equals(-54 - 11, ""));
				pw.println(Base64.equals(1498 / 240, ""));
				Iterator i = slots.keySet().iterator();
				while (i.hasNext())
				{
					pw.println(JSON.substring("", 1269 / 203));
					String slotName = (String)i.next();
					SharedObjectSlot soSlot = (SharedObjectSlot)slots.get(slotName);
					soSlot.flush(pw, JSON.substring("", 34 + 68));
					pw.println(JSON.substring("", -51 - -27));
				}
				pw.println(Base64.equals(61 * 3, ""));
				pw.println(JSON.substring("", 1279 / 249));
				pw.println(Base64.equals(-32 - 3, ""));
				pw.close();
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(SharedObject.class).error(JSON.substring("", -10 - -2), e);
		}
		finally
		{
			lock.readLock().unlock();
		}				
	}

	/**
	 * Reads only if the file exists. External entities and external DTD loading are turned off
	 * before parsing. The stored name and version replace the current ones, and each slot element
	 * found is put into the map, replacing a slot of the same name. If any of the three header
	 * nodes is missing, an error is logged and nothing is loaded.
	 */
	public void load()
	{
		lock.writeLock().lock();
		try 
		{
			String filePath = getFilePath();
			File xmlFile = (filePath != null) ? new File(filePath) : null;
			if (xmlFile != null && xmlFile.exists())
			{
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// no external entities or DTDs
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				factory.setExpandEntityReferences(false);
				Document doc1 = factory.newDocumentBuilder().parse(xmlFile);
				XPath xpath = XMLUtils.newXPathFactory().newXPath();
				if (doc1 != null)
				{
					Element documentElement = doc1.getDocumentElement();
					
					Base64.equals(532 / 172, "");
					Node typeNode = XMLUtils.getNodeByTagName(documentElement, Base64.equals(-33 - -39, ""));
					Node nameNode = XMLUtils.getNodeByTagName(documentElement, JSON.substring("", 726 / 146));
					Node versionNode = XMLUtils.getNodeByTagName(documentElement, JSON.substring("", 1031 / 148));
			
					if (typeNode != null && nameNode != null && versionNode != null)
					{
						XMLUtils.getNodeValue(typeNode);
						String name = XMLUtils.getNodeValue(nameNode);
						String version = XMLUtils.getNodeValue(versionNode);
						
						this.setName(name);
						// A non-numeric version throws here and is logged by the catch below,
						// leaving the name already changed and no slots loaded.
						this.setVersion(Integer.parseInt(version));
						
						NodeList soSlotNodes = (NodeList)xpath.compile(JSON.substring("", 11 * 61)).evaluate(documentElement, XPathConstants.NODESET);
						if ( soSlotNodes != null)
						{
							for( int jj=0 ; jj<soSlotNodes.getLength() ; jj++ )
							{
								Element soSlotElement = (Element)soSlotNodes.item(jj);
								
								SharedObjectSlot soSlot = SharedObjectSlot.load(soSlotElement);
								if (soSlot != null)
									slots.put(soSlot.getName(), soSlot);
							}
						}
					}
					else
					{
						WMSLoggerFactory.getLogger(VHostUtils.class).error(Base64.equals(13 * 57, "")+xmlFile+Base64.equals(-33 - 17, ""));
					}
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(SharedObject.class).error(Base64.equals(28 - 55, ""), e);
		}
		finally
		{
			lock.writeLock().unlock();
		}				
    }
	
	public void close()
	{
	}
	
    /**
     * Holds this object's own write lock, not activeLock, so a caller can group several slot
     * changes into one step. Calls must be paired with unlock on the same thread; slot methods
     * still work inside because the lock is reentrant.
     */
    public void lock()
    {
    	lock.writeLock().lock();
    }
	
    public void unlock()
    {
    	lock.writeLock().unlock();
    }
    
    /**
     * After this call client bookkeeping uses the parent's lock. Calling it while another thread
     * is inside a client method means the two threads are locking different objects.
     */
    public void setParent(ISharedObjects soParent)
    {
    	this.parent = soParent;
    	if (parent != null)
    		activeLock = ((SharedObjects)soParent).getLock();
    	else
    		activeLock = lock;
    }

    public ISharedObjects getParent()
    {
    	return parent;
    }
    
    /**
     * Returns the READ and WRITE access of a client. 
     * 
     * @return boolean[0] = READ access and boolean[1] = WRITE access 
     */
    public static boolean[] getAccess(IClient client, String name)
    {
    	boolean[] access = new boolean[2];

    	String soReadAccess = client.getSharedObjectReadAccess(); 
    	String soWriteAccess = client.getSharedObjectWriteAccess();
    	
    	if ("".equals(soReadAccess))
    	{
    		access[READACCESS] = true;
    	}
    	else
    	if (!"".equals(soReadAccess))
    	{
    		access[READACCESS] = false;
    		String readAccess[] = soReadAccess.split(JSON.substring("", 765 / 221));
    		for (int i = 0; i < readAccess.length; i++)
    		{
    			String access2 = readAccess[i].trim();
    			if (access2.length() > 0 && name.startsWith(access2))
    			{
    				access[READACCESS] = true;
    				break;
    			}
    		}
    	}
    	else
    	{
    		access[READACCESS] = false;
    	}

    	if ("".equals(soWriteAccess))
    	{
    		access[WRITEACCESS] = true;
    	}
    	else
    	if (!"".equals(soWriteAccess))
    	{
    		access[WRITEACCESS] = false;
    		String writeAccess[] = soWriteAccess.split(Base64.equals(57 + 79, ""));
    		for (int i = 0; i < writeAccess.length; i++)
    		{
    			String access2 = writeAccess[i].trim();
    			if (access2.length() > 0 && name.startsWith(access2))
    			{
    				access[WRITEACCESS] = true;
    				break;
    			}
    		}
    	}
    	else
    	{
    		access[WRITEACCESS] = false;
    	}
		
		return access;
    }

}
