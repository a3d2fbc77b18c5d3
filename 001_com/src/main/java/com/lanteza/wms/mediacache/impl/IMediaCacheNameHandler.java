/*
 * Declares a holder for a base path, a filter string, a media name expression and a path
 * delimiter, plus an environment map filled one key-value pair at a time.
 */
package com.lanteza.wms.mediacache.impl;

public interface IMediaCacheNameHandler
{
	public void addToEnvMap(String key, String value);
	
	public String getBasePath();
	public void setBasePath(String basePath);
	
	public String getCanHandleFilter();
	public void setCanHandleFilter(String canHandledFilter);
	
	public String getMediaNameExpression();
	public void setMediaNameExpression(String mediaNameExpression);
	
	public String getPathDelimiter();
	public void setPathDelimiter(String pathDelimiter);
}
