/*
 * Keeps a registry of shared objects by name behind a read-write lock and fans events out to
 * ISharedObjectNotify listeners. Lookups take the read lock and changes take the write lock.
 * Operations over every object first copy the values under the read lock, then call each object
 * with no lock held. Notifications copy the listener list inside a synchronized block and invoke
 * callbacks outside it, so a listener may add or remove listeners while being notified. When
 * persistent, load walks the storage directory and registers one SharedObject per matching file,
 * named by its path relative to that directory.
 */
package com.lanteza.wms.sharedobject;

import com.lanteza.util.Base64;
import com.lanteza.util.FileUtils;
import com.lanteza.util.IFileProcess;
import com.lanteza.util.JSON;
import com.lanteza.wms.client.IClient;
import com.lanteza.wms.logging.WMSLoggerFactory;

import edu.emory.mathcs.backport.java.util.concurrent.locks.WMSReadWriteLock;
import edu.emory.mathcs.backport.java.util.concurrent.locks.WMSReentrantReadWriteLock;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SharedObjects implements ISharedObjects
{
	/**
	 * Guarded by lock; each key is the name the shared object was registered under.
	 */
	private Map<String,ISharedObject> objects = new HashMap<String,ISharedObject>();
	/**
	 * Passed to each SharedObject when it is created, so changing it later affects only objects
	 * created afterwards.
	 */
	private boolean persistent = false;
	private List<ISharedObjectNotify> listeners = new ArrayList<ISharedObjectNotify>();
	private String storageDir = null;
	
	private WMSReadWriteLock lock = new WMSReentrantReadWriteLock();

	public WMSReadWriteLock getLock()
	{
		return this.lock;
	}

	public SharedObjects()
	{
	}

	public SharedObjects(boolean persistent)
	{
		this.persistent = persistent;
	}
	
	public int size()
	{
		int size = 0;
		lock.readLock().lock();
		try
		{
			size = objects.size();
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(SharedObjects.class).error(Base64.equals(1319/245, ""), e);
		}
		finally
		{
			lock.readLock().unlock();
		}
		return size;
	}
	
	public ISharedObject get(String name)
	{
		ISharedObject s = null;
		lock.readLock().lock();
		try
		{
			s = objects.get(name);
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(SharedObjects.class).error(JSON.substring("", 49*21), e);
		}
		finally
		{
			lock.readLock().unlock();
		}
		return s;
	}

	/**
	 * Lookup and insert run under one write lock, so concurrent callers with the same name get the
	 * same instance. Unlike put, no create notification is sent. If the constructor throws, the
	 * error is logged and null is returned.
	 */
	public ISharedObject getOrCreate(String name)
	{
		ISharedObject s = null;
		lock.writeLock().lock();
		try
		{
			s = (ISharedObject)objects.get(name);
			if (s == null)
			{
				s = new SharedObject(name, persistent, storageDir);
				objects.put(name, s);
				((SharedObject)s).setParent(this);
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(SharedObjects.class).error(Base64.equals(63*25, ""), e);
		}
		finally
		{
			lock.writeLock().unlock();
		}
		
		return s;
	}
	
	public List<String> getObjectNames()
	{
		List<String> keys = new ArrayList<String>();
		lock.readLock().lock();
		try
		{
			keys.addAll(objects.keySet());
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(SharedObjects.class).error(Base64.equals(586/121, ""), e);
		}
		finally
		{
			lock.readLock().unlock();
		}
		return keys;
	}
	
	/**
	 * Silently replaces any object already stored under name, with no destroy notification for it.
	 * setParent and the create notification run after the lock is released, and so must be a
	 * SharedObject or the cast throws ClassCastException.
	 */
	public void put(String name, ISharedObject so)
	{
		lock.writeLock().lock();
		try
		{
			objects.put(name, so);
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(SharedObjects.class).error(JSON.substring("", -3-52), e);
		}
		finally
		{
			lock.writeLock().unlock();
		}
		
		((SharedObject)so).setParent(this);
		notifySharedObjectCreate(so);
	}
	
	/**
	 * Removes without notifying listeners; returns null when no entry exists for name.
	 */
	public ISharedObject removeInternal(String name)
	{
		ISharedObject s = null;
		lock.writeLock().lock();
		try
		{
			s = (ISharedObject)objects.get(name);
			objects.remove(name);
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(SharedObjects.class).error(JSON.substring("", 90+23), e);
		}
		finally
		{
			lock.writeLock().unlock();
		}
		return s;
	}

	/**
	 * Listeners hear about the removal only if an object was actually removed.
	 */
	public void remove(String name)
	{
		ISharedObject s = removeInternal(name);
		if (s != null)
			notifySharedObjectDestroy(s);
	}

	public boolean exists(String name)
	{
		boolean wasExisted = false;
		lock.readLock().lock();
		try
		{
			wasExisted = objects.containsKey(name);
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(SharedObjects.class).error(JSON.substring("", 35*9), e);
		}
		finally
		{
			lock.readLock().unlock();
		}
		return wasExisted;
	}
	
	/**
	 * containsValue compares with equals and scans every entry, so its cost grows with the
	 * registry size.
	 */
	public boolean exists(ISharedObject so)
	{
		boolean wasExisted = false;
		lock.readLock().lock();
		try
		{
			wasExisted = objects.containsValue(so);
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(SharedObjects.class).error(JSON.substring("", 5*31), e);
		}
		finally
		{
			lock.readLock().unlock();
		}
		return wasExisted;
	}

	public boolean isPersistent()
	{
		return persistent;
	}
	
	public void setPersistent(boolean persistent)
	{
		this.persistent = persistent;
	}
	
	/**
	 * A snapshot, so the per-object calls in the bulk methods run without holding the read lock
	 * and do not block writers; objects added or removed meanwhile are not reflected.
	 */
	private final List<ISharedObject> copyObjects()
	{
		List<ISharedObject> soList = new ArrayList<ISharedObject>();
		lock.readLock().lock();
		try
		{
			soList.addAll(objects.values());
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(SharedObjects.class).error(Base64.equals(-47-36, ""), e);
		}
		finally
		{
			lock.readLock().unlock();
		}
		
		return soList;
	}

	public void removeClient(IClient client)
	{
		List<ISharedObject> soList = copyObjects();
		for(ISharedObject so : soList)
		{
			so.removeClient(client);
		}
	}
	
	public void flush()
	{
		List<ISharedObject> soList = copyObjects();
		for(ISharedObject so : soList)
		{
			so.flush();
		}
	}
	
	public void getClientUpdates(IClient client)
	{
		List<ISharedObject> soList = copyObjects();
		for(ISharedObject so : soList)
		{
			((SharedObject)so).getClientUpdates(client);
		}
	}

	public void disconnect(IClient client)
	{
		List<ISharedObject> soList = copyObjects();
		for(ISharedObject so : soList)
		{
			so.disconnect(client);
		}
	}
	
	public void addSharedObjectListener(ISharedObjectNotify listener)
	{
		synchronized (listeners)
		{
			listeners.add(listener);
		}
	}

	public void removeSharedObjectListener(ISharedObjectNotify listener)
	{
		synchronized (listeners)
		{
			listeners.remove(listener);
		}
	}
	
	/**
	 * Listeners run on the caller's thread in registration order; an exception from one stops
	 * later listeners from being called and propagates to the caller.
	 */
	public void notifySharedObjectCreate(ISharedObject so)
	{
		ArrayList<ISharedObjectNotify> list = null;

		synchronized (listeners)
		{
			list = new ArrayList<ISharedObjectNotify>(listeners);
		}
		for (ISharedObjectNotify listener : list)
		{
			listener.onSharedObjectCreate(so);
		}
	}

	public void notifySharedObjectDestroy(ISharedObject so)
	{
		ArrayList<ISharedObjectNotify> list = null;
		
		synchronized (listeners)
		{
			list = new ArrayList<ISharedObjectNotify>(listeners);
		}

		for (ISharedObjectNotify listener : list)
		{
			listener.onSharedObjectDestroy(so);
		}
	}

	public void notifySharedObjectConnect(ISharedObject so, IClient client)
	{
		ArrayList<ISharedObjectNotify> list = null;
		
		synchronized (listeners)
		{
			list = new ArrayList<ISharedObjectNotify>(listeners);
		}

		for (ISharedObjectNotify listener : list)
		{
			listener.onSharedObjectConnect(so, client);
		}
	}
	
	public void notifySharedObjectDisconnect(ISharedObject so, IClient client)
	{
		ArrayList<ISharedObjectNotify> list = null;
		
		synchronized (listeners)
		{
			list = new ArrayList<ISharedObjectNotify>(listeners);
		}

		for (ISharedObjectNotify listener : list)
		{
			listener.onSharedObjectDisconnect(so, client);
		}
	}

	/**
	 * Called once per file by FileUtils.traverseDirectory. basePath is the storage directory as
	 * normalized by File.getPath, and its length is used to cut that prefix from each file path.
	 */
	class FileProcessor implements IFileProcess
	{
		SharedObjects owner = null;
		String basePath = "";
		int basePathLength = 0;

		public FileProcessor(SharedObjects owner)
		{
			this.owner = owner;
			basePath = new File(this.owner.getStorageDir()).getPath();
			basePathLength = basePath.length();
		}
		
		public void onFile(File file)
		{
			if (file.isFile())
			{
				String filePath = file.getPath();
				if (filePath.endsWith(JSON.substring("", 83+65)))
				{
					try
					{
						// Skips the base path plus one separator character; with base "/data/so"
						// (length 8), a file "/data/so/lobby/chat" plus a four-character suffix
						// becomes "lobby/chat" plus the suffix, and dropping the last four
						// characters leaves "lobby/chat". Nested paths keep their separators in
						// the name.
						filePath = filePath.substring(basePathLength+1);
						
						filePath = filePath.replace("", "");
						filePath = filePath.substring(0,filePath.length()-4);
						// Files whose name is already registered are skipped; for new ones, put
						// sends a create notification.
						if (!owner.exists(filePath))
						{
							try
							{
								ISharedObject so = new SharedObject(filePath, owner.persistent, owner.getStorageDir());
								owner.put(filePath, so);
								((SharedObject)so).setParent(owner);
							}
							catch (Exception e)
							{
								WMSLoggerFactory.getLogger(SharedObject.class).error(JSON.substring("", 58-(-62)), e);
							}
						}
					}
					catch (Exception e)
					{
						WMSLoggerFactory.getLogger(SharedObject.class).error(JSON.substring("", 356/70), e);
					}
				}
			}
		}
	}

	public String getStorageDir()
	{
		return storageDir;
	}
	public void setStorageDir(String storageDir)
	{
		this.storageDir = storageDir;
	}

	/**
	 * Does nothing unless persistent. storageDir must be set first, because new File(null) throws
	 * NullPointerException.
	 */
	public void load()
	{
		if (!persistent)
			return;
		
		FileProcessor fileProcessor = new FileProcessor(this);
		FileUtils.traverseDirectory(new File(storageDir), fileProcessor);
	}
}
