// Stands in for WMSReentrantReadWriteLock of the server's own build of backport-util-concurrent, which backport-util-concurrent 3.1 lacks: its reentrant read-write lock.
package edu.emory.mathcs.backport.java.util.concurrent.locks;

/**
 * A reentrant read-write lock of the server's lock type.
 */
public class WMSReentrantReadWriteLock extends ReentrantReadWriteLock implements WMSReadWriteLock
{
	private static final long serialVersionUID = 1L;
}
