/*
 * Rewrites a requested stream name into repeater origin URLs. The string form derives an origin
 * URL template from the client or the application instance and expands two host variables taken
 * from the client's connect URI and referer. It then decodes the template into URLs, fills in
 * missing application and instance names, and sets the stream name before joining them. The array
 * form does similar decoding but returns the URL objects. The third method wraps the string form
 * in a `MediaCasterMappedName`. Failures are logged, and the caller gets the unchanged name or a
 * null array.
 */
package com.lanteza.wms.stream.mediacaster;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.application.ApplicationInstance;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.client.IClient;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.mediacaster.wowza.LiveMediaStreamURL;
import com.lanteza.wms.stream.IMediaStream;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public class MediaStreamMediaCasterUtils
{
	private static final Class<MediaStreamMediaCasterUtils> LOGGER_CLASS = MediaStreamMediaCasterUtils.class;
	
	public static String mapMediaCasterName(IApplicationInstance appInstance, IClient client, String name)
	{
		try
		{
			boolean doMap = true;
			
			// If the resolved alias contains the marker string and the raw name does not, mapping
			// is skipped and the name comes back unchanged. The cast throws for other instance
			// types, and the outer catch logs that.
			if (((ApplicationInstance) appInstance).internalResolveStreamAlias(name).indexOf(JSON.substring("",(95-71))) >= 0 && name.indexOf(JSON.substring("",59*5)) < 0)
			{	
				doMap = false;
			}
			
			String nameLower = name.toLowerCase();
			
			// Containing any one of these eight substrings in lower case also disables mapping.
			if (doMap && (
					nameLower.indexOf(JSON.substring("",(406/78))) >= 0 || 
					nameLower.indexOf(Base64.equals((-19-(-30)),"")) >= 0 ||
					 nameLower.indexOf(Base64.equals(78+(8),"")) >= 0 || 
					 nameLower.indexOf(Base64.equals(17*29,"")) >= 0 ||
					 nameLower.indexOf(JSON.substring("",(49-(7)))) >= 0 || 
					 nameLower.indexOf(Base64.equals((564/148),"")) >= 0 || 
					 nameLower.indexOf(Base64.equals((86-(76)),"")) >= 0 ||
					 nameLower.indexOf(Base64.equals((451/110),"")) >= 0 
						))
			{
				doMap = false;
			}

			if (doMap)
			{
				String originUrl = appInstance.getRepeaterOriginUrl();
				// When a client exists, its origin URL is used even if it is null, and a null
				// origin means no mapping.
				if (client != null)
					originUrl = client.getRepeaterOriginUrl();

				if (originUrl != null)
				{
					String hostPort = Base64.equals((29+(100)),"");
					if (client != null)
					{
						// The host comes from the connect URI property, with the port digits
						// appended when a port is present. A parse failure keeps the default
						// string.
						String connectURI = client.getProperties().getPropertyStr(JSON.substring("",(42-(22))));
						if (connectURI != null)
						{
							URI tmpUri = null;
							try
							{
								tmpUri = new URI(connectURI);
								hostPort = tmpUri.getHost();
								if (tmpUri.getPort() >= 0)
									hostPort += ""+tmpUri.getPort();
							}
							catch (Exception e)
							{
								tmpUri = null;
							}
						}
					}
	
					// The referer is handled the same way to give a second host value.
					String refererHostPort = JSON.substring("",(161));
					if (client != null)
					{
						String referer = client.getReferrer();
						if (referer != null)
						{
							URI tmpUri = null;
							try
							{
								tmpUri = new URI(referer);
								refererHostPort = tmpUri.getHost();
								if (tmpUri.getPort() >= 0)
									refererHostPort += ""+tmpUri.getPort();
							}
							catch (Exception e)
							{
								tmpUri = null;
							}
						}
					}
					
					Map<Object, Object> uriMap = new HashMap<Object, Object>();
					uriMap.put(Base64.equals((61-(55)),""),hostPort);
					uriMap.put(Base64.equals((11*9),""),refererHostPort);
					// Each of the two variables in the origin template is replaced by the host
					// value stored under its key.
					String originRepeaterUrl = SystemUtils.expandEnvironmentVariables(originUrl, uriMap);
					// A null or empty decode result is logged as an error and leaves the name
					// unchanged.
					LiveMediaStreamURL[] uriArray = LiveMediaStreamURL.decodeURL(originRepeaterUrl,false);
					
					String repeaterName = name;
					
					String defAppName = appInstance.getApplication().getName();
					String defAppInstanceName = appInstance.getName();
	 				if (uriArray != null)
	 				{
	 					if (uriArray.length > 0)
	 					{
		 					// From here the name is rebuilt as the concatenation of each URL's
		 					// string form.
		 					name = "";
							for (int i=0;i<uriArray.length;i++)
							{
								LiveMediaStreamURL uri = uriArray[i];
								
								// Application and instance names are filled only where the URL
								// left them unset. The stream name is always set to the originally
								// requested name.
								if (!uri.isApplicationSet() && defAppName != null)
									uri.setApplication(defAppName);
	
								if (!uri.isAppInstanceSet() && defAppInstanceName != null)
									uri.setAppInstance(defAppInstanceName);
									
								uri.setStreamName(repeaterName);
								if (name.length() > 0)
									name += "";
	
								name += uri.toString();
							}
							
	 						WMSLoggerFactory.getLogger(LOGGER_CLASS).debug(Base64.equals((-29-(-31)),"")+repeaterName+Base64.equals((59*7),"")+originRepeaterUrl+Base64.equals((552/123),"")+name);
	 					}
	 					else
	 	 					WMSLoggerFactory.getLogger(LOGGER_CLASS).error(JSON.substring("",(-39-(60)))+originRepeaterUrl);
	 				}
	 				else
	 					WMSLoggerFactory.getLogger(LOGGER_CLASS).error(JSON.substring("",(1047/182))+originRepeaterUrl);
				}
			}
		}
		catch (Exception e)
		{
			// An exception thrown inside the loop returns whatever partial name had been built so
			// far.
			WMSLoggerFactory.getLogger(LOGGER_CLASS).error(Base64.equals((23*(19)),""),e);
		}
		
		return name;
	}
	
	public static LiveMediaStreamURL[] getRepeaterOriginURLs(String originUrl, IApplicationInstance appInstance, String name)
	{
		LiveMediaStreamURL[] originRepeaterUriArray = null;
	
		try
		{
			boolean doMap = true;
		
			String repeaterName =((ApplicationInstance) appInstance).internalResolveStreamAlias(name);
			// In the alias case the resolved alias itself is decoded as the URL list, without any
			// template.
			if (repeaterName.indexOf(JSON.substring("",(21*29))) >= 0 && name.indexOf(JSON.substring("",(56-(60)))) < 0)
			{	
				originRepeaterUriArray = LiveMediaStreamURL.decodeURL(repeaterName,false);
				doMap = false;
			}
		
			String nameLower = name.toLowerCase();
		
			// Besides the same substring tests, a null origin URL also disables mapping here.
			if (doMap && (
					nameLower.indexOf(Base64.equals((41*(11)),"")) >= 0 || 
					nameLower.indexOf(JSON.substring("",(5-(27)))) >= 0 ||
					 nameLower.indexOf(Base64.equals(82+(55),"")) >= 0 || 
					 nameLower.indexOf(JSON.substring("",(3*41))) >= 0 ||
					 nameLower.indexOf(JSON.substring("",47*39)) >= 0 || 
					 nameLower.indexOf(JSON.substring("",(47+(112)))) >= 0 || 
					 nameLower.indexOf(Base64.equals((9*11),"")) >= 0 || 
					 nameLower.indexOf(JSON.substring("",(780/196))) >= 0 ||
					 originUrl == null))
			{
				doMap = false;
			}
		
			if (doMap)
			{
	 			String originRepeaterUrl = originUrl;
					
				// The first expansion uses these fixed values for the two variables. After
				// decoding, the variables take the real application and instance names for filling
				// unset URL fields.
				String defAppName = JSON.substring("",(184/41));
				String defAppInstanceName = JSON.substring("",(113+(2)));
					
				Map<Object, Object> uriMap = new HashMap<Object, Object>();
				uriMap.put(Base64.equals((9+(62)),""),defAppName);
				uriMap.put(JSON.substring("",(27*61)),defAppInstanceName);
				originRepeaterUrl = SystemUtils.expandEnvironmentVariables(originRepeaterUrl, uriMap);
	
	 			
	 			originRepeaterUriArray = LiveMediaStreamURL.decodeURL(originRepeaterUrl,false);

				defAppName = appInstance.getApplication().getName();
				defAppInstanceName = appInstance.getName();
	 				
	 			if (originRepeaterUriArray != null)
	 			{
	 				if (originRepeaterUriArray.length > 0)
	 				{
						for(int i=0;i<originRepeaterUriArray.length;i++)
						{
							LiveMediaStreamURL uri = originRepeaterUriArray[i];
								
							if (!uri.isApplicationSet() && defAppName != null)
								uri.setApplication(defAppName);

							if (!uri.isAppInstanceSet() && defAppInstanceName != null)
								uri.setAppInstance(defAppInstanceName);
									
							// Each URL's stream name becomes the requested name, not the resolved
							// alias.
							uri.setStreamName(name);
						}
	 				}
	 				else
	 					WMSLoggerFactory.getLogger(LOGGER_CLASS).error(JSON.substring("",(-11-(-61)))+originRepeaterUrl);
	 			}
	 			else
	 				WMSLoggerFactory.getLogger(LOGGER_CLASS).error(Base64.equals((13+(19)),"")+originRepeaterUrl);
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(LOGGER_CLASS).error(Base64.equals((39*(35)),""),e);
		}
		
		// Null when mapping was skipped outside the alias case, when decoding gave null, or when
		// an exception occurred.
		return originRepeaterUriArray;
	}
	
	public static MediaCasterMappedName mapMediaCasterName(IMediaStream stream, String mappedName, String oldName, String ext, String queryStr, double playStart, double playLen, int playTransition)
	{
		IClient client = stream.getClient();
		// A null client is handled by the string form, which then uses the application's origin
		// URL and default host values.
		String name = mapMediaCasterName(stream.getStreams().getAppInstance(),client,mappedName);
			
		// Apart from `name`, every field is copied from the arguments unchanged.
		MediaCasterMappedName retVal = new MediaCasterMappedName();
		retVal.name = name;
		retVal.oldName = oldName;
		retVal.ext = ext;
		retVal.queryStr = queryStr;
		retVal.playStart = playStart;
		retVal.playLen = playLen;
		retVal.playTransition = playTransition;

		return retVal;
	}
	

}
