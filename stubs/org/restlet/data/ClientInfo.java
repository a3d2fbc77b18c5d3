// Stands in for Restlet's org.restlet.data.ClientInfo: the caller's address, agent, accepted media types and authenticated user.
package org.restlet.data;

import java.util.List;

import org.restlet.security.User;

public class ClientInfo
{
	private final String address;
	private final String agent;
	private final String accept;
	private User user;

	public ClientInfo(String address, String agent, String accept)
	{
		this.address = address;
		this.agent = agent;
		this.accept = accept;
	}

	public String getAddress()
	{
		return address;
	}

	public String getAgentName()
	{
		if (agent == null)
			return null;
		// Only the first product token is read, so the name is whatever precedes its first slash,
		// where Restlet matches the whole agent string against known agent patterns.
		String product = agent.trim().split(" ")[0];
		int slash = product.indexOf('/');
		return slash < 0 ? product : product.substring(0, slash);
	}

	public String getAgentVersion()
	{
		if (agent == null)
			return null;
		String product = agent.trim().split(" ")[0];
		int slash = product.indexOf('/');
		return slash < 0 ? null : product.substring(slash + 1);
	}

	public User getUser()
	{
		return user;
	}

	public void setUser(User user)
	{
		this.user = user;
	}

	// The supported type the Accept header rates highest; ties go to the earlier one, and without an Accept header the first wins.
	public MediaType getPreferredMediaType(List<MediaType> supported)
	{
		if (supported == null || supported.isEmpty())
			return null;
		if (accept == null || accept.trim().isEmpty())
			return supported.get(0);
		MediaType best = null;
		float bestQuality = 0;
		for (MediaType type : supported)
		{
			float quality = 0;
			for (String item : accept.split(","))
			{
				MediaType range = MediaType.valueOf(item);
				if (range == null || !range.includes(type))
					continue;
				float itemQuality = 1;
				for (String parameter : item.split(";"))
				{
					String p = parameter.trim();
					if (p.startsWith("q="))
					{
						try
						{
							itemQuality = Float.parseFloat(p.substring(2));
						}
						catch (NumberFormatException e)
						{
							itemQuality = 0;
						}
					}
				}
				quality = Math.max(quality, itemQuality);
			}
			if (quality > bestQuality)
			{
				best = type;
				bestQuality = quality;
			}
		}
		return best;
	}
}
