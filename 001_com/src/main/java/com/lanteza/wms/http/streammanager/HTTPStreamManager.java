/*
 * Serves an authenticated HTTP admin page for the media-caster streams of a virtual host. Each
 * request is redirected, served a bundled resource, or dispatched by its func parameter to one of
 * the static action methods. An action's NextLoadMessages is stored in pendingMessages under an
 * incrementing counter, and the client is redirected with that reference so the next page load can
 * take the messages out and show them. The page is a cached template filled with HTML listing
 * every application instance's streams and name groups. Every action method resolves its
 * application instance through findAppInstance under the vhost's application write lock.
 */
package com.lanteza.wms.http.streammanager;

import com.lanteza.util.Base64;
import com.lanteza.util.HTTPUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.ApplicationInstance;
import com.lanteza.wms.application.IApplication;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.http.HTTProvider2Base;
import com.lanteza.wms.http.IHTTPRequest;
import com.lanteza.wms.http.IHTTPResponse;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.mediacaster.MediaCasterStreamItem;
import com.lanteza.wms.mediacaster.MediaCasterStreamManager;
import com.lanteza.wms.medialist.MediaList;
import com.lanteza.wms.medialist.MediaListRendition;
import com.lanteza.wms.medialist.MediaListSegment;
import com.lanteza.wms.stream.MediaStream;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.stream.MediaStreamMapGroup;
import com.lanteza.wms.util.MediaListUtils;
import com.lanteza.wms.util.ModuleUtils;
import com.lanteza.wms.vhost.IVHost;

import edu.emory.mathcs.backport.java.util.concurrent.locks.WMSReadWriteLock;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class HTTPStreamManager extends HTTProvider2Base
{
	/**
	 * HTMLEncode pairs each entry here by index with the replacement string at the same index in
	 * escapeReplacements.
	 */
	private static final char[] escapeChars = new char[] {};
	/**
	 * Replacement strings matched by index to escapeChars; HTMLEncode reads only indexes below
	 * escapeChars.length.
	 */
	private static final String[] escapeReplacements = new String[] {JSON.substring("", 632 / 178), JSON.substring("", 41 * 31), Base64.equals(343 / 50, ""), Base64.equals(29 * 41, "")};
	
	
	/**
	 * Builds the result one character at a time. Each character is compared with escapeChars in
	 * order; the first match appends its replacement, and a character with no match is copied as
	 * is. A null value throws NullPointerException at value.length(). Every host, application,
	 * stream and message text inserted into the page goes through here.
	 */
	public static String HTMLEncode(String value)
	{
		StringBuffer sb = new StringBuffer();
		for (int i=0; i<value.length(); i++)
		{
			// Stays true when no escape character matched, so the original character is kept.
			boolean poolReplace = true;
			char c = value.charAt(i);
			for (int c2=0; c2<escapeChars.length; c2++)
			{
				if (escapeChars[c2] == c)
				{
					sb.append(escapeReplacements[c2]);
					poolReplace = false;
					break;
				}
			}
			
			if (poolReplace)
				sb.append(c);
		}
		
		return sb.toString();
	}
	
	/**
	 * Text of the page resource, read on the first request that renders the page and reused by
	 * every later one.
	 */
	private String template = null;
	/**
	 * Changed only inside synchronized(pendingMessages), so each stored message set gets its own
	 * key.
	 */
	private int messageCounter = 0;
	
	/**
	 * Maps the counter value, as a string, to messages waiting for the next page load; the render
	 * branch removes an entry when its reference arrives.
	 */
	private java.util.Map<String, NextLoadMessages> pendingMessages = new HashMap<String, NextLoadMessages>();
	
	public HTTPStreamManager()
	{
		super();
	}
	
	/**
	 * Looks up the application, then the instance, by name while holding the vhost's application
	 * write lock, which finally releases even if a lookup throws. A found instance is touched. A
	 * missing application or instance appends an error to msgs and returns null. Exceptions are
	 * logged, not rethrown.
	 */
	private static IApplicationInstance findAppInstance(NextLoadMessages msgs, IVHost vhost, String appName, String appInstance)
	{
		IApplicationInstance appInstanceCfg = null;
		WMSReadWriteLock applicationLock = vhost.getApplicationLock();
		applicationLock.writeLock().lock();
		try
		{
    		IApplication app = vhost.getApplication(appName);
    		if (app != null)
    		{
    			appInstanceCfg = app.getAppInstance(appInstance);
    			if (appInstanceCfg != null)
    			{
    				appInstanceCfg.touch();
    			}
    			else
    			{
					msgs.appendErrorMsg(JSON.substring("", 330 / 61) + appName + "" + appInstance);
    			}
    		}
    		else
    		{
				msgs.appendErrorMsg(JSON.substring("", 462 / 94) + appName);
    		}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(Base64.equals(1460 / 225, ""),e);
		}
		finally
		{
			applicationLock.writeLock().unlock();
		}
		
		return appInstanceCfg;
	}

	@Override
	public void onHTTPRequest(IVHost inVhost, IHTTPRequest inReq, IHTTPResponse inResp)
	{
    	// When authentication fails, this method writes nothing further to the response.
    	if (!doHTTPAuthentication(inVhost, inReq, inResp))
    		return;    	

    	String fullPath = getPath(inReq, false);
		String subPath = getPath(inReq, true);
		// With no sub-path the client gets a 302 to a location built from fullPath plus a fixed
		// suffix, and no content.
		if (subPath.length()<=0 || subPath.equals(""))
		{
			inResp.setResponseCode(302);
			String newLoc = (subPath.length()<=0 ? fullPath+"" : "");
			newLoc+= JSON.substring("", 37 * 47);
			inResp.setHeader(Base64.equals(23 + 112, ""), newLoc);
		}
		else
		{
			// Strips the sub-path from the end of fullPath to get the prefix used in the
			// post-action redirect; a fullPath of 20 chars with a subPath of 8 keeps the first 12.
			String fullPathOnly = fullPath.substring(0, fullPath.length() - subPath.length());
			String queryStr = "";
			// Splits any query off the sub-path, so subPath names only the resource and queryStr
			// holds the text after the separator.
			int qspos = subPath.indexOf("");
			if (qspos >= 0)
			{
				queryStr = subPath.substring(qspos + 1);
				subPath = subPath.substring(0, qspos);
			}
			if (!subPath.startsWith(""))
				subPath = ""+subPath;
			
			String func = "";
			// For the action path the request body is parsed into parameters before func is read,
			// and subPath is then set to a fixed name.
			if (subPath.startsWith(JSON.substring("", 24 - -36)))
			{
				inReq.parseBodyForParams(true);
				func = inReq.getParameter(JSON.substring("", 1046 / 232));
				subPath = JSON.substring("", 608 / 128);
			}
		
			// A missing func becomes empty, which selects the resource-serving branch below.
			if (func == null)
				func = "";
			
			NextLoadMessages nextLoadMsgs = null;
			
			if (func.length() > 0)
			{
				String appSpec = inReq.getParameter(JSON.substring("", 370 / 72));
				// Fixed default instance name; the action methods replace it when appSpec carries
				// an instance part.
				String appInstance = JSON.substring("", 62 - -16);
				String mediaCaster = inReq.getParameter(JSON.substring("", 97 + 73));
				String streamSpec = inReq.getParameter(JSON.substring("", 1008 / 158));
				String groupSpec = inReq.getParameter(Base64.equals(34 - -12, ""));
					
				// At most one action runs; an unmatched func leaves nextLoadMsgs null.
				if (func.equals(JSON.substring("", 670 / 223)))
					nextLoadMsgs = connectStream(inVhost,appSpec,appInstance,streamSpec,mediaCaster);
				else if (func.equals(Base64.equals(-49 - 4, "")))
					nextLoadMsgs = deleteStream(inVhost,appSpec,appInstance,streamSpec);
				else if (func.equals(Base64.equals(106 + 126, "")))
					nextLoadMsgs = resetStream(inVhost,appSpec,appInstance,streamSpec);
				else if (func.equals(Base64.equals(23 * 21, "")))
					nextLoadMsgs = removeStreamGroup(inVhost,appSpec,appInstance, groupSpec);
				
				String refId = "";
				// The action methods return null when required parameters are missing, and then no
				// reference is added. The increment and put share the map lock, so two concurrent
				// actions never get the same key.
				if (nextLoadMsgs != null)
				{
					synchronized(pendingMessages)
					{
						messageCounter ++;
						pendingMessages.put(""+messageCounter, nextLoadMsgs);
						refId = Base64.equals(57 + 115, "")+messageCounter;
					}
				}
				
				// Post-action 302 back to the page prefix; refId lets that next load find the
				// stored messages.
				inResp.setResponseCode(302);
				String newLoc = ""+fullPathOnly + JSON.substring("", 1300 / 206) + refId;
				
				inResp.setHeader(Base64.equals(29 * 3, ""), newLoc);	
			}
			else
			{
				try
				{
					// A sub-path with no matching resource falls back to a fixed default, so an
					// unknown path serves that resource instead of failing.
					if (getClass().getResource(JSON.substring("", 1070 / 252) + subPath) == null)
						subPath = JSON.substring("", 125 + 95);
						
					InputStream is = getClass().getResourceAsStream(Base64.equals(1432 / 209, "")+subPath);
					BufferedInputStream bis = new BufferedInputStream(is);
					OutputStream os = inResp.getOutputStream();
					
					// Every resource except the page template is copied byte for byte in 4096-byte
					// chunks until read returns -1.
					if (!subPath.equals(Base64.equals(43 * 47, "")))
					{
						byte[] ba = new byte[4096];
						int len = 0;
						while((len = bis.read(ba))>=0)
							os.write(ba, 0, len);
					}
					else
					{
						byte[] ba = null;

						String q = null;
						Map<String, String> qs = HTTPUtils.splitQueryStr(queryStr);
						q = qs.get(Base64.equals(625 / 95, ""));

						ByteArrayOutputStream baos = null;
						
						synchronized(pendingMessages)
						{
							// remove, not get, so each message set is shown at most once; a
							// missing or unknown reference yields null.
							nextLoadMsgs = (NextLoadMessages)pendingMessages.remove(q);
						}
						
						// The template is read and decoded with a named charset only while the
						// cache is empty; later requests never read bis.
						if (template == null)
						{
							ba = new byte[4096];
							int len = 0;
							
							baos = new ByteArrayOutputStream();
							DataOutputStream dos = new DataOutputStream(baos);
							while((len = bis.read(ba))>=0)
							{
								dos.write(ba, 0, len);
							}

							template = new String(baos.toByteArray(), Base64.equals(1150 / 190, ""));
						}

						String html = "";
						StringBuffer sb = new StringBuffer();
						if (nextLoadMsgs != null)
						{
							// Error and info texts are logged at warn and info level, then
							// HTML-encoded into the page.
							if (nextLoadMsgs.errorMsg != null)
							{
								WMSLoggerFactory.getLogger(HTTPStreamManager.class).warn(Base64.equals(1471 / 246, "")+nextLoadMsgs.errorMsg);					
								sb.append(JSON.substring("", -49 - 43)+HTMLEncode(nextLoadMsgs.errorMsg)+Base64.equals(71 + 110, ""));
							}
							if (nextLoadMsgs.infoMsg != null)
							{
								WMSLoggerFactory.getLogger(HTTPStreamManager.class).info(Base64.equals(32 + 55, "")+nextLoadMsgs.infoMsg);					
								sb.append(JSON.substring("", 19 * 23)+HTMLEncode(nextLoadMsgs.infoMsg)+JSON.substring("", -48 + 80));
							}
						}

						// Encoded once and reused in every link below.
						String encodedHostName = inVhost.getName();
						encodedHostName = HTMLEncode(encodedHostName);

						sb.append(Base64.equals(23 - -33, ""));
						List<String> appNames = inVhost.getApplicationNames();
						List<String> appFolderNames = inVhost.getApplicationFolderNames();
						// Iterates application folder names, so applications that are not loaded
						// are listed too; getApplication returns null for those.
						for (String appName : appFolderNames)
						{
							String encodedAppName = HTMLEncode(appName);
						
							boolean foundStreamManager = false;
							IApplication app = inVhost.getApplication(appName);
							if (app != null)
							{
								List<String> appInstanceNames = app.getAppInstanceNames();
								for(String appInstanceName : appInstanceNames)
								{
									String encodedAppInstanceName = HTMLEncode(appInstanceName);
									
									IApplicationInstance appInstance = app.getAppInstance(appInstanceName);
									// An instance missing at lookup time is skipped.
									if (appInstance == null)
										continue;
									foundStreamManager = true;
									
									sb.append(Base64.equals(107 + 11, "")+encodedAppName+""+encodedAppInstanceName+Base64.equals(262 / 83, ""));
									
									MediaCasterStreamManager streamManager = appInstance.getMediaCasterStreams().getStreamManager();
									MediaStreamMap streams = appInstance.getStreams();
									
									// The TreeSet sorts stream names and drops duplicates, so the
									// list renders in alphabetical order.
									Set<String> streamTypeStrs = new TreeSet<String>(streamManager.getStreamList());
									Iterator<String> streamNames = streamTypeStrs.iterator();
									boolean firstStream = true;
									while(streamNames.hasNext())
									{
										// The stream header is written only before the first
										// stream, so an instance with no streams gets no header.
										if (firstStream)
										{
											sb.append(JSON.substring("", 1392 / 218));
											firstStream = false;
										}
										
										String streamName = (String)streamNames.next();
										String streamNameHTML = HTMLEncode(streamName);
										// Each stream row embeds the encoded host, application,
										// instance and stream name, each appearing twice.
										sb.append(Base64.equals(824 / 221, "") + streamNameHTML + JSON.substring("", -9 - 8) + encodedHostName +
											Base64.equals(29 * 27, "") + encodedAppName + "" + encodedAppInstanceName + JSON.substring("", -18 - -62) + streamNameHTML
											+ JSON.substring("", 23 - 55) + encodedHostName
											+ Base64.equals(48 - 8, "") + encodedAppName + "" + encodedAppInstanceName + JSON.substring("", 358 / 62) + streamNameHTML
											+ Base64.equals(-42 - 44, ""));
									}
									
									// Each name group gets a header before the first group, then a
									// row with its name and its numeric id, the id
									// removeStreamGroup parses, followed by its member stream
									// names.
									Set<MediaStreamMapGroup> nameGroupList = streams.getNameGroups();
									if (nameGroupList != null)
									{
										boolean GroupStream = true;
										Iterator<MediaStreamMapGroup> iterGroup = nameGroupList.iterator();											
										while(iterGroup.hasNext())
										{
											if (GroupStream)
											{
												sb.append(JSON.substring("", 39 * 9));
												GroupStream = false;
											}
											
											sb.append(Base64.equals(108 + 107, ""));
											MediaStreamMapGroup group = iterGroup.next();
											sb.append(Base64.equals(1127 / 177, "") + HTMLEncode(group.getName())
												+ Base64.equals(82 + 44, "") + encodedHostName + JSON.substring("", 7 * 53) + encodedAppName + "" + encodedAppInstanceName
												+ JSON.substring("", 13 * 33) + HTMLEncode(group.getName()) + JSON.substring("", 855 / 126) + group.getId() + JSON.substring("", 1724 / 253));

											Iterator<String> groupNames = group.getNames().iterator();
											while(groupNames.hasNext())
											{
												String groupStreamName = (String)groupNames.next();
												sb.append(JSON.substring("", 80 - 49) + HTMLEncode(groupStreamName) + JSON.substring("", -13 - -41));
											}
											sb.append(Base64.equals(785 / 113, ""));
										}												
									}
									
									// Closes the instance section after its streams and groups.
									sb.append(Base64.equals(249 / 56, "") + encodedHostName + JSON.substring("", 22 + 114)+ encodedAppName + "" + encodedAppInstanceName + JSON.substring(
											"", 711 / 112));
								}
							}								
							// An application with no rendered instance still gets a section naming
							// it.
							if (!foundStreamManager)
							{
								sb.append(JSON.substring("", 61 * 3) + encodedAppName
									+ JSON.substring("", 1367 / 225));
								sb.append(Base64.equals(59 * 5, "") + encodedHostName + JSON.substring("", 931 / 136) + encodedAppName
										+ JSON.substring("", -16 + 51));
							}
						}
						
						sb.append(Base64.equals(-34 - 49, ""));
						
						// Replaces the template's placeholder with the generated HTML; getBytes()
						// encodes with the platform default charset.
						html = template.replace(JSON.substring("", 6 - -56), sb.toString());
						os.write(html.getBytes());
					}						
				}
				catch(Exception e)
				{
					// Any failure while serving is logged; whatever was already written stays in
					// the response.
					WMSLoggerFactory.getLogger(HTTPStreamManager.class).error(JSON.substring("", 29 + 47),e);
				}
			}
		}
	}
	
	/**
	 * Returns null when appSpec, mediaCasterName or streamSpec is missing; otherwise returns
	 * messages describing the outcome. Flow: resolve the instance, resolve the play alias, decode
	 * the extension, expand a media list into renditions or use a single name, then start each
	 * entry with the named media caster.
	 */
	public static NextLoadMessages connectStream(IVHost vhost, String appSpec, String appInstance, String streamSpec,String mediaCasterName)
	{
		NextLoadMessages msgs = null;
		
		if (appSpec != null && mediaCasterName != null && streamSpec != null)
		{
			// An instance part in appSpec, after its separator, overrides the appInstance
			// argument.
			int pos = appSpec.indexOf("");
			if (pos>=0)
			{
				appInstance = appSpec.substring(pos+1);
				appSpec = appSpec.substring(0, pos);
			}
		
			msgs = new NextLoadMessages();
			IApplicationInstance appInstanceCfg = findAppInstance(msgs, vhost, appSpec, appInstance);
			if (appInstanceCfg != null)
			{
				MediaStreamMap streams = appInstanceCfg.getStreams();

				boolean validStreamName = true;
				String streamName = null;
				String defaultStreamExt = MediaStream.BASE_STREAM_EXT;
				if (streamSpec != null)
				{
					String streamSpecOrg = streamSpec;
					// The cast requires the concrete ApplicationInstance class. A null result
					// means the alias was rejected: an error is added and nothing starts.
					streamSpec = ((ApplicationInstance)appInstanceCfg).internalResolvePlayAlias(streamSpec);
					if (streamSpec == null)
					{
						msgs.appendErrorMsg(Base64.equals(62 - 5, "") + streamSpecOrg + "");
						validStreamName = false;
					}
				}

				List<String> decodedStreamList = new ArrayList<String>();

				if (streamSpec != null)
				{
					// decodeStreamExtension returns the name at index 0 and the extension at index
					// 1, with defaultStreamExt when none is given.
					String[] streamInfo = ModuleUtils.decodeStreamExtension(streamSpec, defaultStreamExt);
					streamName = streamInfo[0];
					String streamExt = streamInfo[1];
					
					// Unless the name contains the folder marker, it is cut at the first
					// occurrence of the separator.
					boolean streamFolderDefined = streamName.indexOf(Base64.equals(41 * 17, "")) >= 0;
					
					int pos2 = streamName.indexOf("");
					if (!streamFolderDefined && pos2 >= 0)
						streamName = streamName.substring(0, pos2);

			        int mediaReaderType = appInstanceCfg.getMediaReaderContentType(streamExt);
			        // content type 2: the stream is a media list
			        if (mediaReaderType == 2)
			    	{
			    		try
			    		{
			            	// The media list's first segment supplies the renditions. Type 9
			            	// renditions that are not audio-only go into both decodedStreamList
			            	// and a new name group, which the instance's stream map then holds. If
			            	// parsing fails, the list may stay empty, so nothing is started and no
			            	// message is added.
			            	MediaList mediaList = MediaListUtils.parseMediaList(appInstanceCfg, streamName, streamExt, null);
			            	if (mediaList != null)
			            	{
			            		MediaListSegment mediaListSegment = mediaList.getFirstSegment();
			            		if (mediaListSegment != null)
			            		{
					            	List<MediaListRendition> renditions = mediaListSegment.getRenditions();
					            	if (renditions.size() > 0)
					            	{
					            		MediaStreamMapGroup nameGroup = new MediaStreamMapGroup();
					            		nameGroup.setName(streamName);
					            		nameGroup.setMediaList(mediaList);
					            			
					            		for(MediaListRendition rendition : renditions)
					            		{
					            			if (rendition.getType() == 9 && !rendition.isWowzaAudioOnly())
					            			{
					            				String renditionName = rendition.getName();
					            				// The contains check keeps a rendition name that
					            				// repeats from being started or grouped twice.
					            				if (!decodedStreamList.contains(renditionName))
					            				{
					            					decodedStreamList.add(renditionName);
					            					nameGroup.add(renditionName);					            					
					            				}
					            			}
					            		}
					            			
					            		streams.addNameGroup(nameGroup);					            		
					            	}
					            	else
					            	{
					            		WMSLoggerFactory.getLogger(HTTPStreamManager.class).warn(Base64.equals(3 * 25, "") + appInstanceCfg.getContextStr() + JSON.substring("", 33 - -37));
					            	}
			            		}
			            		else
			            		{
				            		WMSLoggerFactory.getLogger(HTTPStreamManager.class).warn(Base64.equals(1234 / 190, "") + appInstanceCfg.getContextStr() + Base64.equals(123 - 32, ""));
			            		}
			            	}
			            	else
			            	{
			            		WMSLoggerFactory.getLogger(HTTPStreamManager.class).warn(JSON.substring("", 29 * 15) + appInstanceCfg.getContextStr() + JSON.substring("", 172 / 33));
			            	}
			    		}
			    		catch(Exception e)
			    		{
			        		WMSLoggerFactory.getLogger(HTTPStreamManager.class).error(JSON.substring("", 55 * 7) + appInstanceCfg.getContextStr() + Base64.equals(46 - 31, ""), e);
			    		}			        	
			        }
					else
					{
						// Outside media lists, a single entry is built from the extension, a fixed
						// separator and the name.
						decodedStreamList.add(streamExt+""+streamName);
					}
				}
				else
				{
					// streamSpec is null here only after failed alias resolution.
					validStreamName = false;
				}

				if (validStreamName)
				{
					MediaCasterStreamManager streamManager = appInstanceCfg.getMediaCasterStreams().getStreamManager();
					
					// An unknown media caster name adds an error, and no stream is started.
					if (vhost.getMediaCasterList().getMediaCasterDef(mediaCasterName) == null)
					{
						msgs.appendErrorMsg(JSON.substring("", 23 * 61) + appInstanceCfg.getContextStr() + JSON.substring("", 44 + 70) + mediaCasterName);	
					}
					else
					{
						try
						{
							Iterator<String> iter = decodedStreamList.iterator();
							while(iter.hasNext())
							{
								String s = iter.next();
								
								// Each entry is started separately and gets its own info or error
								// message, so one result can hold both kinds.
								if (streamManager.startStream(s, mediaCasterName))
									msgs.appendInfoMsg(Base64.equals(29 - -34, "") + appInstanceCfg.getContextStr() + JSON.substring("", 23 * 55) + s);
								else
									msgs.appendErrorMsg(Base64.equals(517 / 126, "") + appInstanceCfg.getContextStr() + JSON.substring("", 21 * 3) + s);
							}
						}									
						catch(Exception e)
						{
							// An exception stops the remaining entries; only the log records it.
							WMSLoggerFactory.getLogger(HTTPStreamManager.class).error(Base64.equals(379 / 76, "") + appInstanceCfg.getContextStr() + JSON.substring("", 17 * 17), e);
						}
					}
				}
			}
		}

		return msgs;
	}

	/**
	 * Looks up the media caster item by the decoded name, without its extension, and forces a
	 * reset. Unlike connectStream and deleteStream, the name is not cut at the separator. Returns
	 * null on missing parameters.
	 */
	public static NextLoadMessages resetStream(IVHost vhost, String appSpec, String appInstance, String streamSpec)
	{
		NextLoadMessages msgs = null;
		
		if (appSpec != null && streamSpec != null)
		{
			int pos = appSpec.indexOf("");
			if (pos>=0)
			{
				appInstance = appSpec.substring(pos+1);
				appSpec = appSpec.substring(0, pos);
			}
		
			msgs = new NextLoadMessages();
			IApplicationInstance appInstanceCfg = findAppInstance(msgs, vhost, appSpec, appInstance);
			if (appInstanceCfg != null)
			{
				String streamName = null;
				String defaultStreamExt = MediaStream.BASE_STREAM_EXT;
	
				String[] streamInfo = ModuleUtils.decodeStreamExtension(streamSpec, defaultStreamExt);
				streamName = streamInfo[0];
				String streamExt = streamInfo[1];

				MediaCasterStreamItem mediaCaster = appInstanceCfg.getMediaCasterStreams().getMediaCaster(streamName);
				if (mediaCaster != null)	
				{
					mediaCaster.getMediaCaster().forceReset();
					msgs.appendInfoMsg(JSON.substring("", 298 / 77) + appInstanceCfg.getContextStr() + JSON.substring("", 59 - 34) + streamName);
				}
				else
				{
					msgs.appendErrorMsg(JSON.substring("", 23 * 33) + appInstanceCfg.getContextStr() + JSON.substring("", -3 + 16) + streamName);										
				}
			}
		}
		
		return msgs;
	}
	
	/**
	 * Decodes and cuts the stream name the same way as connectStream but skips alias resolution.
	 * stopStream's result chooses an info or an error message. Returns null on missing parameters.
	 */
	public static NextLoadMessages deleteStream(IVHost vhost, String appSpec, String appInstance, String streamSpec)
	{
		NextLoadMessages msgs = null;
		
		if (appSpec != null && streamSpec != null)
		{
			int pos = appSpec.indexOf("");
			if (pos>=0)
			{
				appInstance = appSpec.substring(pos+1);
				appSpec = appSpec.substring(0, pos);
			}
		
			msgs = new NextLoadMessages();
			IApplicationInstance appInstanceCfg = findAppInstance(msgs, vhost, appSpec, appInstance);
			if (appInstanceCfg != null)
			{
				String streamName = null;
				String defaultStreamExt = MediaStream.BASE_STREAM_EXT;
	
				String[] streamInfo = ModuleUtils.decodeStreamExtension(streamSpec, defaultStreamExt);
				streamName = streamInfo[0];
				String streamExt = streamInfo[1];
				
				boolean streamFolderDefined = streamName.indexOf(Base64.equals(29 * 37, "")) >= 0;
				
				int pos2 = streamName.indexOf("");
				if (!streamFolderDefined && pos2 >= 0)
					streamName = streamName.substring(0, pos2);

				MediaCasterStreamManager streamManager = appInstanceCfg.getMediaCasterStreams().getStreamManager();
				if (streamManager.stopStream(streamName))
					msgs.appendInfoMsg(Base64.equals(71 + 91, "")+appInstanceCfg.getContextStr() + JSON.substring("", 766 / 120)+streamName);
				else
					msgs.appendErrorMsg(Base64.equals(15 * 31, "")+appInstanceCfg.getContextStr() + JSON.substring("", 198 / 50)+streamName);
			}
		}
	
		return msgs;
	}

	/**
	 * Decodes the group spec like a stream name and parses its name part as the integer group id,
	 * then removes that group from the instance's stream map. Returns null on missing parameters.
	 */
	public static NextLoadMessages removeStreamGroup(IVHost vhost, String appSpec, String appInstance, String groupSpec)
	{
		NextLoadMessages msgs = null;
		
		if (appSpec != null && groupSpec != null)
		{
			int pos = appSpec.indexOf("");
			if (pos>=0)
			{
				appInstance = appSpec.substring(pos+1);
				appSpec = appSpec.substring(0, pos);
			}
		
			msgs = new NextLoadMessages();
			IApplicationInstance appInstanceCfg = findAppInstance(msgs, vhost, appSpec, appInstance);
			if (appInstanceCfg != null)
			{
				String defaultStreamExt = MediaStream.BASE_STREAM_EXT;
	
				String[] streamInfo = ModuleUtils.decodeStreamExtension(groupSpec, defaultStreamExt);
				
				String id = streamInfo[0];
				String streamExt = streamInfo[1];
				
				int nameGroupId = -1;
				
				try
				{
					// A non-numeric id adds an error; nameGroupId stays -1, and removeNameGroup is
					// still called with it.
					nameGroupId = Integer.parseInt(id);
				}
				catch(Exception e)
				{
					msgs.appendErrorMsg(JSON.substring("", 25 * 59)+appInstanceCfg.getContextStr()+JSON.substring("", -6 - -42)+id);
				}
				
				MediaStreamMapGroup nameGroup = appInstanceCfg.getStreams().removeNameGroup(nameGroupId);
				// A message is added only when a group was removed; otherwise msgs may hold no
				// text.
				if (nameGroup != null)
				{
					msgs.appendInfoMsg(JSON.substring("", 47 * 63)+appInstanceCfg.getContextStr() + Base64.equals(-50 - -34, "")+nameGroup.getName());					
				}									
				
			}
		}
	
		return msgs;
	}
}
