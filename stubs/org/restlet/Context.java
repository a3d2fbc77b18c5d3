// Stands in for Restlet's org.restlet.Context: the settings shared by a restlet and the restlets it creates.
package org.restlet;

import org.restlet.util.Series;

public class Context
{
	/**
	 * Only parameters are kept in this stub; Restlet's Context also carries attributes and a
	 * logger.
	 */
	private final Series parameters = new Series();

	public Series getParameters()
	{
		return parameters;
	}
}
