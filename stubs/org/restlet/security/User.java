// Stands in for Restlet's org.restlet.security.User: the authenticated caller.
package org.restlet.security;

public class User
{
	private final String identifier;

	public User(String identifier)
	{
		this.identifier = identifier;
	}

	public String getName()
	{
		return identifier;
	}
}
