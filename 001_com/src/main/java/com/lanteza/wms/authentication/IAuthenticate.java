/*
 * Two init entry points that give an implementation its AuthenticationItem, together with either
 * an IApplicationInstance or an IVHost as context.
 */
package com.lanteza.wms.authentication;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.vhost.IVHost;

public interface IAuthenticate
{
	public void init(IApplicationInstance appInstance, AuthenticationItem authenticationItem);

	public void init(IVHost vhost, AuthenticationItem authenticationItem);
}
