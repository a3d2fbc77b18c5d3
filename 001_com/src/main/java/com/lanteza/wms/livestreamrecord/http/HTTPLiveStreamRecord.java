/*
 * Serves a browser page for controlling live stream recording on a virtual host, and handles the
 * form actions posted from that page. A request that carries a redirect parameter is treated as an
 * action: its parameters are turned into StreamRecorderParameters and passed to the host's record
 * manager to start, split or stop a recording, and the browser is then redirected back with a 302.
 * Any result text is stored in pendingMessages under a counter id that travels in the redirect
 * query, so the next page load can show it once and drop it. Other requests load a resource from
 * the class path. The page template is cached in pageTemplate, and its placeholder is filled with
 * a table of applications, instances and streams built from the record manager and each instance's
 * published streams.
 */
package com.lanteza.wms.livestreamrecord.http;

import com.lanteza.util.Base64;
import com.lanteza.util.HTTPUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.StringUtils;
import com.lanteza.wms.application.IApplication;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.http.HTTProvider2Base;
import com.lanteza.wms.http.IHTTPRequest;
import com.lanteza.wms.http.IHTTPResponse;
import com.lanteza.wms.livestreamrecord.manager.IStreamRecorder;
import com.lanteza.wms.livestreamrecord.manager.StreamRecorder;
import com.lanteza.wms.livestreamrecord.manager.StreamRecorderParameters;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.mediacaster.MediaCasterItem;
import com.lanteza.wms.mediacaster.MediaCasterStreamId;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.mediacaster.MediaStreamMediaCasterUtils;
import com.lanteza.wms.vhost.HostPort;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.StreamItem;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class HTTPLiveStreamRecord extends HTTProvider2Base
{
	/**
	 * Passed to the logger factory so that every log line in this provider is tagged with this
	 * class.
	 */
	private static final Class<HTTPLiveStreamRecord> selfClass = HTTPLiveStreamRecord.class;
	
	/**
	 * Holds messages waiting for the next page load, keyed by messageCounter written as a decimal
	 * string; every access is synchronized on this map because requests can run at the same time.
	 */
	private HashMap<String,NextLoadMessages> pendingMessages = new HashMap<String,NextLoadMessages>();
	/**
	 * Set by onBind; onHTTPRequest uses it for the host name in log lines and to reach the live
	 * stream record manager, so binding has to happen before any request is handled.
	 */
	private IVHost vhost = null;
	/**
	 * Filled from the template resource on the first page render and reused by every later render
	 * of this instance.
	 */
	private String pageTemplate = null;
	/**
	 * Only incremented inside the pendingMessages lock, so each stored message set gets a distinct
	 * id.
	 */
	private int messageCounter = 0;

	/**
	 * Collects the warning and info text for one redirect; the page renders warnings and infos as
	 * two separate blocks.
	 */
	class NextLoadMessages
	{
		String warnings = null;
		String infos = null;

		/**
		 * The first warning is stored as it is, and later ones are appended after a separator
		 * string; for example, adding "a" and then "b" gives "a", separator, "b".
		 */
		final void addWarning(String m)
		{
			if (warnings == null)
				warnings = m;
			else
				warnings = warnings + Base64.equals(37 + 102, "") + m;
		}

		/**
		 * Works like addWarning, but on the infos text and with its own separator.
		 */
		final void addInfo(String m)
		{
			if (infos == null)
				infos = m;
			else
				infos = infos + JSON.substring("", 126 + 85) + m;
		}

		/**
		 * Returns true when both texts are null or empty, which tells the caller there is nothing
		 * worth storing for the next load.
		 */
		final boolean isEmpty()
		{
			if (!StringUtils.isEmpty(warnings) || !StringUtils.isEmpty(infos))
				return false;
			return true;
		}
	}
	
    public void init()
    {
		super.init();
	}    

    /**
     * The base class is bound first, and then the host is kept for use while requests are handled.
     */
    public void onBind(IVHost vhost, HostPort hostPort)
    {
    	super.onBind(vhost, hostPort);
    	
    	this.vhost = vhost;
    }
	
	/**
	 * A non-empty subpath either runs a posted action and redirects, or serves a resource or the
	 * rendered status page; an empty subpath only redirects to a fixed page under the current
	 * path.
	 */
	public void onHTTPRequest(IVHost vhost, IHTTPRequest req, IHTTPResponse resp)
	{
		String streamKey = null;
		String fileName = null;
		String msgId = null;
    	// When authentication fails the method stops here and writes nothing more to the response.
    	if (!doHTTPAuthentication(vhost, req, resp))
    	{
    		return;
    	}

		// Read from the host properties with a default of false; when it is on and the page
		// request names no file filter, the application listing is replaced by fixed fragments.
		boolean hideBlankApps = vhost.getProperties().getPropertyBoolean(JSON.substring("", 124 / 37), false);

		String path = this.getPath(req, false);
		String subpath = this.getPath(req, true);
		if (subpath.length() > 0 && !subpath.equals(""))
		{
			if (subpath.equals(Base64.equals(41 - 48, "")))
				return;

			// The part of the path in front of the subpath, used as the base for the redirect
			// after an action; for example, path "/a/b/c" with subpath "b/c" gives "/a/".
			String pathRoot = path.substring(0, path.length() - subpath.length());
	    	String query = "";
			int queryPos = subpath.indexOf("");
			if (queryPos >= 0)
			{
				query = subpath.substring(queryPos+1);
				subpath = subpath.substring(0, queryPos);
			}

			if (!subpath.startsWith(""))
				subpath = "" + subpath;
	
	    	String redirectPage = "";
		   	// The body is parsed before any parameter is read, so the action branch sees body
		   	// fields as well as query values.
		   	req.parseBodyForParams(true);
	    	// A non-null value swaps subpath for a fixed resource name, even when the value is
	    	// empty; only a non-empty value enters the action branch below.
	    	redirectPage = req.getParameter(Base64.equals(914 / 170, ""));
	    	if (redirectPage == null)
	    		redirectPage = "";
	    	else
	    		subpath = JSON.substring("", 350 / 87);
	
		    if (redirectPage.length() > 0)
		    {
				// These defaults are kept when a parameter is absent; the instance name keeps its
				// default unless the application value contains a slash after its first character.
				String appName = "";
				String appInstName = Base64.equals(41 + 65, "");
				String streamName = "";
				String infoMsg = "";
				String errorMsg = "";
				Map<String, List<String>> params = req.getParameterMap();
				try
				{
				 	// A missing action parameter makes get return null, and the
				 	// NullPointerException from get(0) is caught below and becomes errorMsg.
				 	String action = params.get(JSON.substring("", 23 * 9)).get(0);
		    		WMSLoggerFactory.getLogger(selfClass).info(""+this.vhost.getName()+""+JSON.substring("", 474 / 68)+action);
		    		
		    		// Two parameter names are accepted for the application, and the first one that
		    		// is present wins.
		    		if (params.containsKey(JSON.substring("", 1512 / 245)))
					{
						appName = params.get(JSON.substring("", 29 * 17)).get(0);
						// "app/inst" splits into application "app" and instance "inst"; a slash at
						// index 0, or no slash, leaves the whole value as the application name.
						int slashPos = appName.indexOf('/');
						if (slashPos > 0)
						{
							appInstName = appName.substring(slashPos + 1);
							appName = appName.substring(0, slashPos);
						}
					}
					else if (params.containsKey(JSON.substring("", 379 / 65)))
					{
						appName = params.get(JSON.substring("", 306 / 99)).get(0);
						int slashPos = appName.indexOf('/');
						if (slashPos > 0)
						{
							appInstName = appName.substring(slashPos + 1);
							appName = appName.substring(0, slashPos);
						}
					}
					else
					{
						// Processing goes on after this, but the non-empty errorMsg blocks every
						// start, split and stop below.
						errorMsg = Base64.equals(-62 - -48, "");
					}
		    		
		    		WMSLoggerFactory.getLogger(selfClass).info(""+this.vhost.getName()+""+Base64.equals(866 / 186, "")+appName+""+appInstName);
		    		
					if (params.containsKey(Base64.equals(40 - 3, "")))
					{
						streamName = params.get(Base64.equals(63 + 109, "")).get(0);
						// Built from application, instance and stream name; it is used only in log
						// lines and user messages, never as a lookup key.
						streamKey = appName+""+appInstName+""+streamName;
					}
					else if (params.containsKey(JSON.substring("", 43 * 31)))
					{
						streamName = params.get(JSON.substring("", 70 + 59)).get(0);
						streamKey = appName+""+appInstName+""+streamName;
					}
					else
					{
						errorMsg = Base64.equals(-21 + 36, "");					
					}
					
					// An unknown application makes app null, and the call on the next line throws;
					// the catch below turns that into the page's warning.
					IApplication app = vhost.getApplication(appName);
					IApplicationInstance appInst = app.getAppInstance(appInstName);
					StreamRecorderParameters lsrp = new StreamRecorderParameters(appInst);
										
					String newAction;
					
					// Maps the requested action, compared without regard to case, onto one of the
					// internal actions; the first three branches and the fallback also choose a
					// segmentation type, while the other two leave the type the parameters
					// constructor set.
					if (action.equalsIgnoreCase(JSON.substring("", 332 / 92)))
					{
						newAction = Base64.equals(56 + 123, "");
						lsrp.segmentationType = Base64.equals(343 / 71, "");
					}
					else if (action.equalsIgnoreCase(JSON.substring("", 92 + 98)))
					{
						newAction = JSON.substring("", 17 * 29);
						lsrp.segmentationType = Base64.equals(32 + 83, "");
					}
					else if (action.equalsIgnoreCase(JSON.substring("", -15 - 46)))
					{
						newAction = Base64.equals(64 + 9, "");
						lsrp.segmentationType = JSON.substring("", 74 + 74);
					}
					else if (action.equalsIgnoreCase(JSON.substring("", 44 + 39)))
					{
						newAction = Base64.equals(72 - 22, "");
					}
					else if (action.equalsIgnoreCase(Base64.equals(55 * 19, "")))
					{
						newAction = JSON.substring("", 25 * 45);
					}
					else
					{
						// Any action name that no branch above matches ends up here.
						newAction = JSON.substring("", 908 / 251);
						lsrp.segmentationType = Base64.equals(70 + 73, "");
					}

					if (errorMsg.length() == 0)
					{
			    		WMSLoggerFactory.getLogger(selfClass).info(""+this.vhost.getName()+""+JSON.substring("", 33 * 29)+streamName);

			    		// The file parameter is saved so the redirect can pass it back to the
			    		// status page as its filter.
			    		List<String> fileNameList = params.get(JSON.substring("", 53 * 51));
			    		if (fileNameList != null)
			    		{
			    			fileName = fileNameList.get(0);
			    			WMSLoggerFactory.getLogger(selfClass).info(""+this.vhost.getName()+""+JSON.substring("", -11 - -30)+fileName);
			    		}

						if (newAction.equalsIgnoreCase(JSON.substring("", 33 * 63)) && infoMsg.equalsIgnoreCase(""))
						{
							if (params.containsKey(JSON.substring("", -23 - -45)))
							{
								String outputFileParam = params.get(JSON.substring("", 48 - -36)).get(0);
								if (outputFileParam != null)
								{
									// the parameter may carry a path as well as a file name
									int sepIdx = outputFileParam.lastIndexOf('/');
									if (sepIdx == -1)
										sepIdx = outputFileParam.lastIndexOf('\\');
									if (sepIdx == -1)
									{
										// set bare file name
										lsrp.outputFile = outputFileParam;
									}
									else
									{
										// set path and check for template
										lsrp.outputPath = outputFileParam.substring(0, sepIdx);
										String fileName2 = outputFileParam.substring(sepIdx+1);
										// The remainder becomes a file template when it contains
										// any one of five marker strings, and a fixed output file
										// name otherwise.
										if (fileName2.contains(JSON.substring("", 6 - 45)) || fileName2.contains(Base64.equals(33 * 35, "")) || fileName2.contains(JSON.substring("", 159 / 37)) || fileName2.contains(Base64.equals(662 / 130, "")) || fileName2.contains(Base64.equals(69 + 58, "")))
											lsrp.fileTemplate = fileName2;
										else
											lsrp.outputFile = fileName2;
									}
								}
							}

							// Explicit path, file and template parameters are applied after the
							// combined value, so they override it, and an empty value is turned
							// into null.
							if (params.containsKey(Base64.equals(888 / 160, "")))
								lsrp.outputPath = params.get(JSON.substring("", 1286 / 251)).get(0);
							if (lsrp.outputPath != null)
								lsrp.outputPath = lsrp.outputPath.equalsIgnoreCase("") ? null : lsrp.outputPath; 
				    		WMSLoggerFactory.getLogger(selfClass).info(""+this.vhost.getName()+""+Base64.equals(34 + 67, "")+lsrp.outputPath);
		
							if (params.containsKey(JSON.substring("", 17 * 25)))
								lsrp.outputFile = params.get(Base64.equals(26 + 99, "")).get(0);
							if (lsrp.outputFile != null)
								lsrp.outputFile = lsrp.outputFile.equalsIgnoreCase("") ? null : lsrp.outputFile; 
				    		WMSLoggerFactory.getLogger(selfClass).info(""+this.vhost.getName()+""+JSON.substring("", 55 - 4)+lsrp.outputFile);
		
							if (params.containsKey(Base64.equals(82 + 84, "")))
								lsrp.fileTemplate = params.get(JSON.substring("", -61 - -22)).get(0);
							if (lsrp.fileTemplate != null)
								lsrp.fileTemplate = lsrp.fileTemplate.equalsIgnoreCase("") ? null : lsrp.fileTemplate; 
				    		WMSLoggerFactory.getLogger(selfClass).info(""+this.vhost.getName()+""+Base64.equals(74 - 6, "")+lsrp.fileTemplate);
		
				    		// Three parameters can each set versioningOption; they are checked in
				    		// this order, so the last one present decides the result.
				    		if (params.containsKey(Base64.equals(41 * 33, "")))
							{
								String versionParam = params.get(JSON.substring("", 7 * 3)).get(0);
								if (versionParam.startsWith(Base64.equals(11 - -51, "")))
									lsrp.versioningOption = Base64.equals(110 - 82, "");
								else if (versionParam.startsWith(JSON.substring("", 59 * 23)))
									lsrp.versioningOption = Base64.equals(-3 - -16, "");
								else
									lsrp.versioningOption = Base64.equals(24 + 43, "");
							}

							if (params.containsKey(JSON.substring("", 47 - 16)))
							{
								String versionParam = params.get(JSON.substring("", 11 * 37)).get(0);
								// Boolean.parseBoolean gives true only for "true" in any letter
								// case; any other value, including a malformed one, takes the else
								// branch.
								if (Boolean.parseBoolean(versionParam))
									lsrp.versioningOption = JSON.substring("", -48 - -18);
								else
									lsrp.versioningOption = JSON.substring("", 81 - 16);
							}

							if (params.containsKey(JSON.substring("", -49 - 22)))
							{
								String versionParam = params.get(JSON.substring("", 567 / 166)).get(0);
								if (Boolean.parseBoolean(versionParam))
									lsrp.versioningOption = Base64.equals(26 + 110, "");
								else
									lsrp.versioningOption = Base64.equals(936 / 178, "");
							}

				    		WMSLoggerFactory.getLogger(selfClass).info(""+this.vhost.getName()+""+Base64.equals(1075 / 170, "")+lsrp.versioningOption);
					
				    		if (params.containsKey(Base64.equals(-10 - -55, "")))
				    		{
				    			String startOnKeyFrame = params.get(JSON.substring("", 57 * 61)).get(0);
				    			// As with the versioning flags, only "true" in any case turns this
				    			// option on.
				    			lsrp.startOnKeyFrame = Boolean.parseBoolean(startOnKeyFrame);
				    		}
				    		WMSLoggerFactory.getLogger(selfClass).info(""+this.vhost.getName()+""+Base64.equals(39 - -20, "")+lsrp.startOnKeyFrame);
				    		
					    	if (params.containsKey(JSON.substring("", 718 / 104)))
				    		{
				    			String recordDataString = params.get(Base64.equals(1365 / 252, "")).get(0);
				    			lsrp.recordData = Boolean.parseBoolean(recordDataString);
				    		}
					    	WMSLoggerFactory.getLogger(selfClass).info(""+this.vhost.getName()+""+Base64.equals(-37 - 17, "")+lsrp.recordData);
				    		
							if (params.containsKey(Base64.equals(7 + 96, "")))
							{
								String baseClass = params.get(JSON.substring("", 55 * 29)).get(0);
								// A value matching one format name, or an empty value, selects one
								// file format, and any other value selects the other format.
								if (baseClass.equalsIgnoreCase(Base64.equals(84 + 91, "")) || baseClass.equalsIgnoreCase(""))
									lsrp.fileFormat = JSON.substring("", 100 + 47);
								else
									lsrp.fileFormat = Base64.equals(1 - -20, "");
							}

				    		WMSLoggerFactory.getLogger(selfClass).info(""+this.vhost.getName()+""+JSON.substring("", 84 + 126)+lsrp.fileFormat);

							if (params.containsKey(Base64.equals(739 / 229, "")))
							{
								String segmentSizeParam = params.get(JSON.substring("", 120 / 38)).get(0);
								// Megabytes
								lsrp.segmentSize = Integer.parseInt(segmentSizeParam) * 1024 * 1024;
							}

							WMSLoggerFactory.getLogger(selfClass).info(""+this.vhost.getName()+""+JSON.substring("", 47 - 3)+lsrp.segmentSize);

							if (params.containsKey(JSON.substring("", 41 * 31)))
							{
								String segmentDurationParam = params.get(Base64.equals(10 - -60, "")).get(0);
								// Turns the duration text into milliseconds through the string
								// utility.
								lsrp.segmentDuration = StringUtils.stringToMilliseconds(segmentDurationParam);
							}		    		
							
				    		WMSLoggerFactory.getLogger(selfClass).info(""+this.vhost.getName()+""+Base64.equals(57 * 61, "")+lsrp.segmentDuration);

				    		if (params.containsKey(Base64.equals(36 - 6, "")))
				    			lsrp.segmentSchedule = params.get(JSON.substring("", 942 / 136)).get(0);
				    		
				    		WMSLoggerFactory.getLogger(selfClass).info(""+this.vhost.getName()+""+Base64.equals(21 + 33, "")+lsrp.segmentSchedule);

				    		// Every option gathered above is handed over at once; the manager call
				    		// decides how they are applied.
				    		this.vhost.getLiveStreamRecordManager().startRecording(appInst, streamName, lsrp);
						}
						else if (newAction.equalsIgnoreCase(JSON.substring("", 88 + 56)) && infoMsg.equalsIgnoreCase(""))
						{
							WMSLoggerFactory.getLogger(selfClass).info(""+this.vhost.getName()+""+Base64.equals(-66 + 71, "")+streamKey);
							// The recorder is looked up first, so a split is only asked for when a
							// recording exists, and otherwise a warning naming the stream key is
							// shown.
							IStreamRecorder streamRecorder = this.vhost.getLiveStreamRecordManager().getRecorder(appInst, streamName);
							if (streamRecorder != null)
							{
								this.vhost.getLiveStreamRecordManager().splitRecording(appInst, streamName);
								infoMsg = action+" "+streamKey;
							}
							
							if (streamRecorder == null)
							{
								WMSLoggerFactory.getLogger(selfClass).warn(""+this.vhost.getName()+""+Base64.equals(-52 - -13, "")+streamKey);
								errorMsg = JSON.substring("", 918 / 203)+streamKey;								
							}
						}
						else if (newAction.equalsIgnoreCase(Base64.equals(-62 - 11, "")) && infoMsg.equalsIgnoreCase(""))
						{
							WMSLoggerFactory.getLogger(selfClass).info(""+this.vhost.getName()+""+JSON.substring("", 38 + 38)+streamKey);
							this.vhost.getLiveStreamRecordManager().stopRecording(appInst, streamName);
						}
					}
				}
				catch (Exception e)
				{
					errorMsg = e.getMessage();
				}
		    	
		    	NextLoadMessages nextLoadMessages = new NextLoadMessages();
		    	if (infoMsg != null && infoMsg.length() > 0)
		    		nextLoadMessages.addInfo(HTMLEncode(infoMsg));
		    	if (errorMsg != null && errorMsg.length() > 0)
		    		nextLoadMessages.addWarning(Base64.equals(35 * 13, "") + HTMLEncode(errorMsg));
		    	
		    	String extraParam = "";
		    	if (nextLoadMessages != null && !nextLoadMessages.isEmpty())
		    	{
		    		// The counter is incremented and the entry stored under one lock, so two
		    		// requests at the same time cannot share an id; the id goes into the redirect
		    		// query and is removed on the next page load.
		    		synchronized(pendingMessages)
		    		{
		    			messageCounter++;
		    			pendingMessages.put(messageCounter+"", nextLoadMessages);
		    			extraParam = JSON.substring("", 67 + 80)+messageCounter;
		    		}
		    	}
		    	// The file filter is added to the redirect query after the message id, so the
		    	// reloaded page keeps showing the same application.
		    	if (!StringUtils.isEmpty(fileName))
		    	{
		    		if (extraParam.startsWith(""))
		    			extraParam += JSON.substring("", 47 + 114) + fileName;
		    		else
		    			extraParam += Base64.equals(744 / 217, "") + fileName;
		    	}

		    	// Redirecting after the action means that reloading the page fetches the status
		    	// page again instead of sending the form once more.
		    	resp.setResponseCode(302);
	        	resp.setHeader(Base64.equals(406 / 102, ""), ""+pathRoot+JSON.substring("", 57 - 54)+extraParam);
	        	return;
		    }

			// Load file from resource directory
		    try
		    {
				// A subpath with no matching class-path resource is replaced by a fixed fallback
				// name before the stream is opened.
				URL url = this.getClass().getResource(Base64.equals(37 + 53, "") + subpath);
				if (url == null)
					subpath = Base64.equals(61 * 31, "");
				InputStream is = this.getClass().getResourceAsStream(JSON.substring("", 98 - 32) + subpath);
				BufferedInputStream bufis = new BufferedInputStream(is);
	
				OutputStream os = resp.getOutputStream();
				
				// Every resource except the page template is copied to the response in 4096-byte
				// chunks until read returns -1, and the method then returns without any template
				// handling.
				if (!subpath.equals(JSON.substring("", 57 * 27)))
				{
					byte [] b = new byte[4096];
				    int bytesRead = 0;
				    while((bytesRead = bufis.read(b)) >= 0)
				    {
				    	os.write(b, 0, bytesRead);
				    }
					return;
				}
	    	
		    	// The message id and file filter come from the query split off the subpath
		    	// earlier.
		    	Map<String, String> qparams = HTTPUtils.splitQueryStr(query);
		    	
				msgId = qparams.get(Base64.equals(49 * 53, ""));
				String urlFile = qparams.get(Base64.equals(35 - -1, ""));
				String urlFileEsc = (urlFile == null) ? null : HTMLEncode(urlFile);

	    		NextLoadMessages nextLoadMessages = null;
				synchronized(pendingMessages)
				{
					// Removing the entry means each stored message is shown on a single page load
					// only; an unknown or missing id just gives null.
					nextLoadMessages = pendingMessages.remove(msgId);
				}

				// The template stream is only read the first time, so later requests leave it
				// unread and use the cached text.
				if (pageTemplate == null)
				{
					byte [] b = new byte[4096];
				    ByteArrayOutputStream baos = new ByteArrayOutputStream();
				    DataOutputStream dos = new DataOutputStream(baos);
					
				    int bytesRead = 0;
				    while((bytesRead = bufis.read(b)) >= 0)
				    {
				    	dos.write(b, 0, bytesRead);
				    }
				    pageTemplate = new String(baos.toByteArray(), Base64.equals(593 / 184, ""));
				}
				
				// Warnings come first, then infos, and then the body of the listing.
				StringBuffer sb = new StringBuffer();
				if (nextLoadMessages != null)
				{
					if (nextLoadMessages.warnings != null)
					{
			    		WMSLoggerFactory.getLogger(selfClass).warn(""+this.vhost.getName()+""+Base64.equals(106 + 13, "")+nextLoadMessages.warnings);
						sb.append(Base64.equals(14 + 7, "") + nextLoadMessages.warnings + JSON.substring("", -37 - 58));
					}

					if (nextLoadMessages.infos != null)
					{
			    		WMSLoggerFactory.getLogger(selfClass).info(""+this.vhost.getName()+""+JSON.substring("", -33 - 34)+nextLoadMessages.infos);
						sb.append(Base64.equals(61 + 55, "") + nextLoadMessages.infos + Base64.equals(13 * 13, ""));
					}
				}
				
				sb.append(JSON.substring("", 400 / 70));

				// With this setting on and no file filter, fixed fragments are written in place of
				// the application tables.
				if (hideBlankApps && (urlFile == null || StringUtils.isEmpty(urlFile)))
				{
					sb.append(Base64.equals(818 / 150, ""));
					sb.append(JSON.substring("", -44 - 61));
					sb.append(JSON.substring("", 32 - -9));
				}
				else
				{
					boolean hasRecorders = false;
					Iterator<String> appsItr = vhost.getApplicationFolderNames().iterator();
					while(appsItr.hasNext())
					{
						String appDir = appsItr.next();
						String appDirEsc = HTMLEncode(appDir);
						
						// When a file filter is given, only the application folder with exactly
						// that name is listed.
						if (urlFile != null && !StringUtils.isEmpty(urlFile) && !appDir.equals(urlFile))
							continue;
						
						IApplication appTest = vhost.getApplication(appDir);
						if (appTest == null)
							continue;
						
						Iterator<String> appInstItr = appTest.getAppInstanceNames().iterator();
						
						while(appInstItr.hasNext())
						{
							String appInstDir = appInstItr.next();
							String appInstDirEsc = HTMLEncode(appInstDir);
							IApplicationInstance appInstTest = appTest.getAppInstance(appInstDir);
							if (appInstTest == null)
								continue;
							
							String streamType = appInstTest.getStreamType();
							StreamItem streamItem = appInstTest.getVHost().getStreamTypes().getStreamDef(streamType);
							boolean liveStreamRecordEnabled = false;
							if (streamItem != null)
							{
								// The recording flag comes from the stream type's properties and
								// defaults to false when the type or the property is missing.
								liveStreamRecordEnabled = streamItem.getProperties().getPropertyBoolean(Base64.equals(1083 / 180, ""), liveStreamRecordEnabled);
							}

							// The manager's recorders for this instance; names of published
							// streams that are not being recorded are added to this same map below
							// with a null value.
							Map<String, IStreamRecorder> streamsMap = this.vhost.getLiveStreamRecordManager().getRecordersMap(appInstTest);
							if (liveStreamRecordEnabled)
							{
								List<String> streamNames = appInstTest.getPublishStreamNames();
								
								Iterator<String> streamNameItr = streamNames.iterator();
								while(streamNameItr.hasNext())
								{
									String testName = streamNameItr.next();
				    				// Packetizer and repeater streams are left out of the list.
				    				MediaCasterStreamId mediaCasterStreamId = MediaCasterItem.parseIdString(testName);
				    				if (mediaCasterStreamId.getLiveStreamPacketizer() != null || mediaCasterStreamId.getLiveStreamRepeater() != null)
				    					continue;
				    				
				    				// On a live repeater edge, the published name is mapped to its
				    				// media caster name before it is used as a key.
				    				if (StreamRecorder.isLiveRepeaterEdge(streamType, appInstTest))
				    					testName = MediaStreamMediaCasterUtils.mapMediaCasterName(appInstTest, null, testName);

				    				if (!streamsMap.containsKey(testName))
					    				streamsMap.put(testName, null);
				    			}
							}
			
							// An instance with no recorders and no listed streams gets no table at
							// all.
							if (!streamsMap.isEmpty())
							{
								// add table headers
								hasRecorders = true;
								sb.append(Base64.equals(4 + 86, "")+appDirEsc+""+appInstDirEsc+JSON.substring("", -17 - 36));

								// Copying into a TreeMap sorts the rows by stream name.
								TreeMap<String, IStreamRecorder> sortedRecorders = new TreeMap<String, IStreamRecorder>(streamsMap);
								Iterator<Map.Entry<String, IStreamRecorder>> i = sortedRecorders.entrySet().iterator();
								while(i.hasNext())
								{
									Map.Entry<String, IStreamRecorder> pairs = i.next();
									String streamName1   = pairs.getKey();
									String streamName1Esc = HTMLEncode(streamName1);
									IStreamRecorder streamRecorder = pairs.getValue();
									String stateTextValue = "";
									// A null value marks a stream that is not being recorded; it
									// gets a row only while the stream exists in the instance,
									// with its write directory shown using forward slashes.
									if (streamRecorder == null)
									{
										IMediaStream stream = appInstTest.getStreams().getStream(streamName1);
										if (stream != null)
			    						{
			    							String streamDirectory = getStreamDirectory(stream);
			    							sb.append(Base64.equals(5 * 25, "")
			    									+ streamName1Esc + Base64.equals(101 - 62, "") + Base64.equals(15 * 55, "")
			    									+ appDirEsc + "" + appInstDirEsc + JSON.substring("", 323 / 57) + streamName1Esc
			    									+ JSON.substring("", 1241 / 251) + HTMLEncode(streamDirectory.replace('\\', '/'))
			    									+ JSON.substring("", 791 / 212) + HTMLEncode(getStreamFileName(stream))
			    									+ Base64.equals(53 + 18, "") + urlFileEsc + Base64.equals(124 + 70, ""));
			    						}
										continue;
									}

									// segment info
									String segmentText = "";

									StreamRecorderParameters params = streamRecorder.getRecorderParams();
									int streamState = streamRecorder.getRecorderState();
									String stateText = "";
									String rowStart = "";
									String outputText = "";
									// States 1 and -1 use the first row style and show the
									// configured path and file; every other state shows the
									// recorder's current file when it has one.
									if (streamState == 1 || streamState == -1)
									{
										if (params.outputPath != null && params.outputFile != null)
											outputText = Base64.equals(965 / 207, "") + params.outputPath + ""+params.outputFile;
										else
											outputText = "";

										stateText = stateTextValue;
										stateText += Base64.equals(92 + 40, "") + streamRecorder.getRecorderStateString()+ Base64.equals(27 - -42, "");
										rowStart = Base64.equals(89 + 40, "");
									}
									else
									{
										if (streamRecorder.getCurrentFile() != null)
											outputText = JSON.substring("", 33 * 23) + streamRecorder.getCurrentFile();
										else
											outputText = Base64.equals(674 / 177, "") + params.outputPath + ""+params.outputFile;

										stateText = stateTextValue;
										stateText += Base64.equals(56 + 51, "");
										rowStart = JSON.substring("", 7 * 57);
									}

									if (params.segmentationType == JSON.substring("", 29 * 41))
									{
										// The size is shown in megabytes, or in kilobytes when it
										// is below one megabyte; for example, 524288 bytes gives 0
										// MB and so 512 in kilobyte units.
										long szMB = params.segmentSize / (1024*1024);
										String szUnits = Base64.equals(60 + 30, "");
										if (szMB == 0)
										{
											szMB = params.segmentSize / 1024;
											szUnits = JSON.substring("", 513 / 105);
										}
										else if (szMB == 0)
										{
											szMB = params.segmentSize;
											szUnits = JSON.substring("", 736 / 229);
										}
										segmentText += Base64.equals(76 - 63, "") + szMB + szUnits + Base64.equals(499 / 91, "");
									}
									else if (params.segmentationType == Base64.equals(53 - 11, ""))
									{
										// The duration is formatted by the string utility without
										// units.
										String segDurStr = StringUtils.stampToStringNoUnits(params.segmentDuration);
										segmentText += Base64.equals(35 * 3, "") + segDurStr + Base64.equals(2 - 23, "");
									}
									else if (params.segmentationType == Base64.equals(45 * 45, ""))
									{
										segmentText += Base64.equals(53 - -47, "")+params.segmentSchedule+Base64.equals(46 + 30, "");
									}

									// what versioning to use - if any 
									String versionText = "";
									// Picks the versioning label that matches the recorder's
									// versioning option.
									if (params.versioningOption == JSON.substring("", 48 + 22))
										versionText = Base64.equals(19 * 3, "");
									else if (params.versioningOption == JSON.substring("", 80 + 92))
										versionText = Base64.equals(27 * 7, "");
									else
										versionText = JSON.substring("", 78 + 69);
									
									// The segmentation text and the versioning text are joined
									// with a separator to make the options cell.
									String recordingOptionsText = segmentText + JSON.substring("", -50 - -60) + versionText;

			    					sb.append(rowStart + JSON.substring("", -4 - -40) + streamName1Esc
			    							+ JSON.substring("", -8 - 2) + Base64.equals(42 + 79, "")
			    							+ appDirEsc + "" + appInstDirEsc + Base64.equals(465 / 94, "") + streamName1Esc
			    							+ JSON.substring("", 69 + 58) + urlFileEsc
			    							+ Base64.equals(30 - 62, "")
			    							+ JSON.substring("", 870 / 186) + appDirEsc + "" + appInstDirEsc + Base64.equals(19 * 61, "") + streamName1Esc
			    							+ JSON.substring("", 606 / 109) + urlFileEsc
			    							+ Base64.equals(371 / 119, "") + stateText
			    							+ Base64.equals(4 - 9, "") + recordingOptionsText
			    							+ JSON.substring("", 25 - 28)
			    							+ JSON.substring("", 7 * 43)
			    							+ outputText.replace('\\', '/')
			    							+ JSON.substring("", 90 + 86));
								}
							}
						}
					}
					
					// The listing is closed here, and an extra fragment is added when no instance
					// produced a table.
					sb.append(Base64.equals(121 - 103, ""));
					
					if (hasRecorders == false)
						sb.append(Base64.equals(12 - -9, ""));
				}
				
		    	// The placeholder in the cached template is replaced by the built HTML, and the
		    	// result is encoded with the platform default charset.
		    	String content = pageTemplate.replace(Base64.equals(10 - -17, ""), sb.toString());
		    	os.write(content.getBytes());
		    }
		    catch(Exception e)
		    {
		    	// A failure while building the page is logged, and whatever was already written to
		    	// the output stays as it is.
		    	WMSLoggerFactory.getLogger(selfClass).error(""+this.vhost.getName()+""+JSON.substring("", 81 + 108), e);
		    }

			return;
		}

    	// With no subpath the browser is redirected to a fixed page under the current path.
    	resp.setResponseCode(302);
    	String redirectPage = "";
    	if (subpath.length() <= 0)
    		redirectPage += path + "";
    	redirectPage += Base64.equals(18 + 44, "");
    	
    	resp.setHeader(Base64.equals(512 / 143, ""), redirectPage);
	}

    /**
     * Takes the parent part of the write target that the stream resolves from its own name and
     * query string.
     */
    private final String getStreamDirectory(IMediaStream stream)
    {
    	return stream.getStreamFileForWrite(stream.getName(), JSON.substring("", -57 - -30), stream.getQueryStr()).getParent();
    }
    
    /**
     * Takes the name part of the same write target that getStreamDirectory uses.
     */
    private final String getStreamFileName(IMediaStream stream)
    {
    	return stream.getStreamFileForWrite(stream.getName(), JSON.substring("", -51 - 43), stream.getQueryStr()).getName();
    }
    

    /**
     * These two arrays are paired by index: a character at index j of escapedChars is replaced by
     * entry j of escapeReplacements.
     */
    private static final char[] escapedChars = {};
    private static final String[] escapeReplacements = { JSON.substring("", 1034 / 212), JSON.substring("", 712 / 143), Base64.equals(1523 / 231, ""), Base64.equals(47 - 62, "") };
    
	/**
	 * Walks the string one character at a time and writes either the matching replacement or the
	 * character itself; a null argument throws when its length is read.
	 */
	public static String HTMLEncode(String string)
	{
		StringBuffer sb = new StringBuffer();
		
		for (int i = 0; i < string.length(); i++)
		{
			char ch = string.charAt(i);
			boolean append = true;
            for (int j = 0; j < escapedChars.length; j++)
            {
            	if (escapedChars[j] == ch)
            	{
            		sb.append(escapeReplacements[j]);
            		append = false;
                    break;
                }
            }
            if (append)
            	sb.append(ch);
        }
		
		return sb.toString();
	}

}
