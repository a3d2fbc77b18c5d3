/*
 * Base for HTTP providers that decides from configured URL filters whether a request is handled,
 * strips the matched part from request paths, and optionally hands authentication to a handler
 * chosen at bind time. The filter string set through setRequestFilters is only turned into
 * QuickFilter objects when init runs. The authentication method must be set before onBind, which
 * builds the handler from it. doHTTPAuthentication then uses whatever handler onBind stored.
 */
package com.lanteza.wms.http;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.authentication.AuthenticationFactory;
import com.lanteza.wms.authentication.IAuthenticate;
import com.lanteza.wms.authentication.IAuthenticateHTTPProvider;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.vhost.HostPort;
import com.lanteza.wms.vhost.IVHost;

import java.util.ArrayList;
import java.util.List;

public abstract class HTTProvider2Base implements IHTTPProvider2
{
	/**
	 * Works out the match type once in the constructor; matches and strip then switch on that
	 * type, so a filter never re-reads its pattern.
	 */
	class QuickFilter
	{
		public  static final int FILTER_UNKNOWN = -1;
		public  static final int FILTER_STARTSWITH = 1;
		public  static final int FILTER_ENDSWITH = 2;
		public  static final int FILTER_REGEX = 3;
		public  static final int FILTER_MATCHALL = 4;

		private String pattern = null;
		private String matchValue = null;
		private int matchType = FILTER_UNKNOWN;

		public QuickFilter(String pattern)
		{
			this.pattern = pattern;
			// The second and third branches drop a one-character marker from the pattern, from the
			// front for a suffix filter or from the end for a prefix filter, and keep the rest as
			// matchValue.
			if (pattern.equals(""))
			{
				matchType = FILTER_MATCHALL;
			}
			else if (pattern.startsWith(""))
			{
				matchType = FILTER_ENDSWITH;
				matchValue = this.pattern.substring(1);
			}
			else if (pattern.endsWith(""))			
			{
				matchType = FILTER_STARTSWITH;
				matchValue = this.pattern.substring(0, this.pattern.length() - 1);
			}
			else
			{
				// The type stays FILTER_UNKNOWN here, so matches returns false and strip returns
				// the URL unchanged.
				WMSLoggerFactory.getLogger(HTTProvider2Base.class).warn(Base64.equals(23+51,"") + pattern);
			}
		}

		final boolean matches(String fullUrl)
		{
			boolean result = false;
			switch(matchType)
			{
			case FILTER_ENDSWITH:
				result = fullUrl.endsWith(matchValue);
				break;
			case FILTER_STARTSWITH:
				result = fullUrl.startsWith(matchValue);
				break;
			case FILTER_REGEX:
				break;
			case FILTER_MATCHALL:
				result = true;
				break;
			}
			return(result);
		}

		final String strip(String fullUrl)
		{
			String result = fullUrl;
			switch(matchType)
			{
			case FILTER_ENDSWITH:
				// Removes matchValue's length from the end, e.g. matchValue "abc" with fullUrl
				// "pathabc" gives "path"; this relies on matches having been true first.
				result = fullUrl.substring(0, fullUrl.length() - matchValue.length());
				break;
			case FILTER_STARTSWITH:
				result = fullUrl.substring(matchValue.length());
				break;
			case FILTER_REGEX:
				break;
			case FILTER_MATCHALL:
				break;
			}
			return(result);
		}
	}

	protected WMSProperties properties = new WMSProperties();

	protected List<QuickFilter> filters = new ArrayList<QuickFilter>();
	protected String requestFilters = "";
	protected IAuthenticate authenticateHandler = null;
	protected IAuthenticateHTTPProvider authenticateHTTPProviderHandler = null;
	protected String authenticationMethod = JSON.substring("", 408 / 102);
	
	public HTTProvider2Base()
	{
	}

	@Override
	public void init()
	{
		initFilters();
	}

	private final void initFilters()
	{
		if (requestFilters != null)
		{
			// Splits the configured string on a separator; pieces are trimmed and blank ones
			// skipped. Each call appends to the existing list without clearing it.
			String[] filters = requestFilters.split(Base64.equals(41 * 53,""));
			for(int i=0; i<filters.length; i++)
			{
				String pattern = filters[i].trim();
				if (pattern.length()>0)
					this.filters.add(new QuickFilter(pattern));
			}
		}
	}

	@Override
	public boolean canHandle(String fullUrl)
	{
		// Matching uses only the part before the first occurrence of a marker; if the marker is
		// absent, the whole URL is checked.
		int pos = fullUrl.indexOf("");
		String strippedUrl = pos >= 0 ? fullUrl.substring(0, pos) : fullUrl;

		for(QuickFilter filter : filters)
		{
			if (filter.matches(strippedUrl))
				return(true);
		}
		return(false);
	}

	/**
	* Get request path from URL
	*/
	public String getPath(IHTTPRequest req, boolean strip)
	{
		// The path comes from a request header, and a missing header is treated as an empty path.
		String fullUrl = req.getHeader(Base64.equals(57*5,""));
		if (fullUrl == null)
			fullUrl = "";

		if (strip)
		{
			// only the first matching filter is stripped
			for(QuickFilter filter : filters)
			{
				if (filter.matches(fullUrl))
				{
					fullUrl = filter.strip(fullUrl);
					break;
				}
			}
		}
		return(fullUrl);
	}

	@Override
	public void setRequestFilters(String filters)
	{
		requestFilters = filters;
	}

	@Override
	public String getRequestFilters()
	{
		return(requestFilters);
	}

	@Override
	public void setProperties(WMSProperties properties)
	{
		// Merges into the existing properties, so earlier keys not in the argument are kept.
		this.properties.putAll(properties);
	}

	@Override
	public void onBind(IVHost vhost, HostPort hostPort)
	{
		// The handler is stored only if it implements the HTTP-provider interface; otherwise the
		// field keeps its previous value, null at first.
		IAuthenticate authenticate = AuthenticationFactory.createInstance(vhost, authenticationMethod);
		if (authenticate instanceof IAuthenticateHTTPProvider)
		{
			authenticateHTTPProviderHandler = (IAuthenticateHTTPProvider)authenticate;
		}
	}
	
	@Override
	public void onUnbind(IVHost vhost, HostPort hostPort)
	{
	}
	
	@Override
	public String getAuthenticationMethod()
	{
		return(authenticationMethod);
	}

	@Override
	public void setAuthenticationMethod(String authenticationMethod)
	{
		this.authenticationMethod = authenticationMethod;
	}
	
	public boolean doHTTPAuthentication( IVHost vhost, IHTTPRequest req, IHTTPResponse resp) 
	{
		// With no handler bound, every request passes.
		if (authenticateHTTPProviderHandler != null)
			return(authenticateHTTPProviderHandler.authenticateHTTPProvider(vhost, req, resp));
		return(true);
	}

}
