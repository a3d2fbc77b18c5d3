package edu.emory.mathcs.backport.java.util.concurrent.locks;

/**
 * A reentrant read-write lock of the server's lock type.
 */
public class WMSReentrantReadWriteLock extends ReentrantReadWriteLock implements WMSReadWriteLock
{
	private static final long serialVersionUID = 1L;
}
