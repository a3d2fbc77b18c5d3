package com.lanteza.wms.httpstreamer.webmstreaming.httpstreamer;

import com.lanteza.wms.httpstreamer.directstreaming.httpstreamer.DirectStreamingURL;

/**
 * A WebM streaming URL, split into application, application instance, stream name and query string
 * as a direct streaming URL is.
 **/
public class WebMStreamingURL extends DirectStreamingURL
{
	/**
	 * Adds nothing of its own: parsing and isWebServerRequest are handled by DirectStreamingURL.
	 */
	public WebMStreamingURL(String url, boolean isWebServerRequest)
	{
		super(url, isWebServerRequest);
	}
}
