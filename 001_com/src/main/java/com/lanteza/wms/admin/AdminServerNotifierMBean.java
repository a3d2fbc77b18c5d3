/*
 * An empty interface: it declares no attributes or operations.
 */
package com.lanteza.wms.admin;

public interface AdminServerNotifierMBean
{
}
