// Stands in for Restlet's org.restlet.data.ChallengeScheme: the HTTP authentication schemes.
package org.restlet.data;

public final class ChallengeScheme
{
	/**
	 * Only two of Restlet's many schemes are defined here.
	 */
	public static final ChallengeScheme HTTP_BASIC = new ChallengeScheme("Basic");
	public static final ChallengeScheme HTTP_DIGEST = new ChallengeScheme("Digest");

	private final String technicalName;

	private ChallengeScheme(String technicalName)
	{
		this.technicalName = technicalName;
	}

	public String getTechnicalName()
	{
		return technicalName;
	}
}
