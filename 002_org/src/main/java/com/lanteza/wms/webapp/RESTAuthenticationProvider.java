package com.lanteza.wms.webapp;

import com.lanteza.wms.logging.WMSLogger;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rest.RESTInfoConfig;

import org.restlet.data.Status;
import org.restlet.resource.ResourceException;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.authority.AuthorityUtils;

/**
 * Signs a user in to the web manager with the name and password that the server's REST API
 * accepts: a 401 from the API refuses the sign-in, and so do an API that cannot be reached and any
 * other error but 403. The password stays with the authentication, because the controllers call the
 * API with it.
 */
public class RESTAuthenticationProvider implements AuthenticationProvider
{
	private static final WMSLogger LOG = WMSLoggerFactory.getLogger(RESTAuthenticationProvider.class);

	public Authentication authenticate(Authentication authentication) throws AuthenticationException
	{
		String username = authentication.getName();
		// A missing credential is sent as an empty password.
		String password = authentication.getCredentials() == null ? "" : authentication.getCredentials().toString();
		try
		{
			// This call only checks the credentials, and its result is not used.
			RESTInfoConfig.getObjectFromREST(AdminUIHelper.getClientSecurity(username, password));
		}
		catch (ResourceException e)
		{
			Status status = e.getStatus();
			// Only the name and status are logged, never the password.
			LOG.info("RESTAuthenticationProvider.authenticate: " + username + ": " + status);
			if (status.getCode() == Status.CLIENT_ERROR_UNAUTHORIZED.getCode())
				throw new BadCredentialsException("The user name or password is incorrect.");
			// This covers the case where no connection could be made at all, as opposed to an HTTP
			// error.
			if (status.equals(Status.CONNECTOR_ERROR_COMMUNICATION))
				throw new AuthenticationServiceException("The server's REST API at " + AdminUIHelper.getRESTServerURL() + " cannot be reached: " + status.getDescription());
			// The REST API answers 403 only once it has accepted the name and password.
			if (status.getCode() != Status.CLIENT_ERROR_FORBIDDEN.getCode())
				throw new AuthenticationServiceException("The server's REST API at " + AdminUIHelper.getRESTServerURL() + " did not accept the sign-in: " + status);
		}
		// Every accepted user gets the single "admin" authority.
		return new UsernamePasswordAuthenticationToken(username, password, AuthorityUtils.createAuthorityList("admin"));
	}

	public boolean supports(Class<?> authentication)
	{
		// Only name-and-password tokens, subclasses included, are handled here.
		return UsernamePasswordAuthenticationToken.class.isAssignableFrom(authentication);
	}
}
