/*
 * Implemented by a thread whose state is to be cleared by calling clear.
 */
package com.lanteza.wms.vhost;

public interface IWorkerThreadClear
{
	public void clear();
}
