package edu.emory.mathcs.backport.java.util.concurrent.locks;

/**
 * The read-write lock type that the server's shared structures are guarded by.
 */
public interface WMSReadWriteLock extends ReadWriteLock
{
}
