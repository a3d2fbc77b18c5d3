// Stands in for WMSReadWriteLock of the server's own build of backport-util-concurrent, which backport-util-concurrent 3.1 lacks: the read-write lock type of the server.
package edu.emory.mathcs.backport.java.util.concurrent.locks;

/**
 * The read-write lock type that the server's shared structures are guarded by.
 */
public interface WMSReadWriteLock extends ReadWriteLock
{
}
