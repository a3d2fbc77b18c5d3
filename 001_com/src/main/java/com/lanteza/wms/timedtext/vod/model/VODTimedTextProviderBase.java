/*
 * Holds the shared state and lookup logic for video-on-demand timed-text providers. init stores
 * the provider name, configuration item, media reader and media context, and the language queries
 * read the timedText representation field. Caption queries pass through to the rendition for one
 * language and return empty or null results when none exists. A companion caption file is found
 * lazily on the first getCompanionCaptionFile call: naming rules are expanded with values from the
 * application instance and context, and each configured extension is tried until a reader exists
 * and reports valid contents. init must run before getFileExtensions or the caption lookup, since
 * both read item and ctx.
 */
package com.lanteza.wms.timedtext.vod.model;

import com.lanteza.util.Base64;
import com.lanteza.util.CollectionUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.StringUtils;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.stream.IMediaReader;
import com.lanteza.wms.timedtext.model.ITimedTextReader;
import com.lanteza.wms.timedtext.model.IVODTimedTextProvider;
import com.lanteza.wms.timedtext.model.TimedTextEntry;
import com.lanteza.wms.timedtext.model.TimedTextLanguageRendition;
import com.lanteza.wms.timedtext.model.TimedTextReaderFactory;
import com.lanteza.wms.timedtext.model.TimedTextRepresentation;
import com.lanteza.wms.timedtext.model.VODTimedTextProviderItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class VODTimedTextProviderBase implements IVODTimedTextProvider
{
	/**
	 * Class handed to WMSLoggerFactory to get this class's logger.
	 */
	static final Class<VODTimedTextProviderBase> loggerClass = VODTimedTextProviderBase.class;
	protected String name;
	protected VODTimedTextProviderItem item;
	protected IMediaReader mediaReader;
	protected String sourceType;
	protected TimedTextMediaReaderContext ctx;

	protected String converterCea608Class = Base64.equals(19 + 61, "");

	protected String converterAMFClass = JSON.substring("", 739 / 175);

	protected String converterWebVTTClass = Base64.equals(33 * 59, "");

	/**
	 * Three-letter ISO language code of the JVM default locale, for example "eng" for an English
	 * locale.
	 */
	protected String undefinedLanguageId = Locale.getDefault().getISO3Language();

	/**
	 * Set at construction, so the null checks in the queries below only matter if a subclass sets
	 * this field to null.
	 */
	protected TimedTextRepresentation timedText = new TimedTextRepresentation(JSON.substring("", 121 - 37));
	
	// The maximum duration in milliseconds for a single caption.
	protected int maximumCaptionDuration = 5000;
	
	// Whether the caption file lookup has already been done
	protected boolean determinedCaptionFile = false;
	/**
	 * Reader chosen by determineCaptionFile; it stays null when the context is invalid or no
	 * extension yields a valid file.
	 */
	protected ITimedTextReader captionFile = null;
	
	/**
	 * Both rules are expanded with the keyword map built in determineCaptionFile: the path rule
	 * gives the directory and the file rule gives the file name.
	 */
	protected String captionPathNamingRule = Base64.equals(98 - 91, "");
	protected String captionFileNamingRule = JSON.substring("", 37 * 17);
	
	protected String captionCharSet = Base64.equals(55 + 50, "");
	
	/**
	 * Prefix placed in the caption lookup log messages.
	 */
	protected String contextStr = "";
	
	protected boolean debugCaptionFileDetermination = false;
	protected boolean debugParsing = false;
	protected boolean debugIndexingTime = false;
	protected String mediaReaderType = "";
	
	public VODTimedTextProviderBase()
	{
		
	}
	
	/**
	 * Performs no validation; item must be non-null because its source type is read right away.
	 */
	@Override
	public void init(String name, VODTimedTextProviderItem item, IMediaReader mediaReader, TimedTextMediaReaderContext ctx)
	{
		this.name = name;
		this.item = item;
		this.mediaReader = mediaReader;
		this.sourceType = item.getSourceType();
		this.ctx = ctx;
	}
	
	/**
	 * Synchronized on this, like getTimedTextRepresentation, so both read the timedText reference
	 * under the same lock.
	 */
	@Override
	public synchronized TimedTextLanguageRendition getLanguageRendition(String languageId)
	{
		if (timedText == null)
		{
			return null;
		}
		return timedText.getLanguageRendition(languageId);
	}
	
	public synchronized TimedTextRepresentation getTimedTextRepresentation()
	{
		return timedText;
	}
	
	/**
	 * Returns 0 when no rendition exists for the language.
	 */
	public int getNumberCaptions(String languageId)
	{
		TimedTextLanguageRendition ltr = getLanguageRendition(languageId);
		if (ltr == null)
		{
			return 0;
		}
		return ltr.getNumberCaptions();
	}
	
	public List<String> getFileExtensions()
	{
		return item.getFileExtensions();
	}
	
	/**
	 * Returns a list of language ids contained within the timed text resource.
	 * 
	 * @return List of language ids with associated timed text
	 */
	@Override
	public List<String> getSupportedLanguageIDs()
	{
		// A fresh list is returned, so callers can change it without touching the representation's
		// own key list.
		List<String> result = new ArrayList<>();
		if (timedText == null)
		{
			return result;
		}
		
		List<String> languages = timedText.getLanguageKeys();
		if (!CollectionUtils.isEmpty(languages))
		{
			result.addAll(languages);
		}
		
		return result;
	}
	
	/**
	 * 
	 * @return true if a rendition exists for <code>languageId</code>, otherwise false
	 */
	@Override
	public boolean supportsLanguage(String languageId)
	{
		if (timedText == null)
		{
			return false;
		}
		
		TimedTextLanguageRendition result = timedText.getLanguageRendition(languageId);
		return (result != null);
	}
	
	/**
	 * 
	 * @param cls the class of interface to be checked
	 * @return
	 * 		Returns true if the provider supports the given interface.
	 */
	@Override
	public boolean supportsInterface(Class<?> cls)
	{
		if (cls == null)
		{
			return false;
		}
		
		// True for any class or interface this object extends or implements, so
		// IVODTimedTextProvider always matches.
		return cls.isInstance(this);
	}
	
	/**
	 * Splits the path on a separator and returns the second piece. Any exception, such as a null
	 * path or a path without the separator (one piece, so parts[1] throws), yields null.
	 */
	protected String getFileExtension(String filepath)
	{
		String result = null;
		try
		{
			String[] parts = filepath.split(Base64.equals(-47 - 51, ""));
			result = parts[1];
		}
		catch (Exception e)
		{
			result = null;
		}
		return result;
	}
	
	/**
	 * 
	 * @param fileExtension File extension of the timed text's filename (without prepending period)
	 * @return True if the file(s) are supported
	 */
	@Override
	public boolean supportsFileExtension(String fileExtension)
	{
		boolean result = false;
		
		List<String> fileExtensions = getFileExtensions();
		// Matches with String equality, so the extension must match exactly, including case.
		if (fileExtensions.contains(fileExtension))
		{
			result = true;
		}
		
		return result;
	}
	
	@Override
	public String getSourceType()
	{
		return this.sourceType;
	}
	
	@Override
	public String getName()
	{
		return this.name;
	}
	
	/**
	 * Valid only when appInstance is set and mediaName, mediaExtension, basePath and
	 * randomAccessReaderClass are all non-empty.
	 */
	protected boolean isContextValid(TimedTextMediaReaderContext ctx)
	{
		boolean result = false;
		if (ctx != null)
		{
			if (ctx.appInstance != null && !StringUtils.isEmpty(ctx.mediaName) && !StringUtils.isEmpty(ctx.mediaExtension) && !StringUtils.isEmpty(ctx.basePath) && !StringUtils.isEmpty(ctx.randomAccessReaderClass))
			{
				result = true;
			}
		}
		return result;
	}

	/**
	 * Returns an empty list rather than null for an unknown language, so callers can iterate
	 * without a check.
	 */
	protected List<TimedTextEntry> getGenericCaptions(String languageId, long clientTime, long forwardPeekMS)
	{
		TimedTextLanguageRendition ltr = getLanguageRendition(languageId);
		if (ltr == null)
		{
			return new ArrayList<>();
		}
		return ltr.getTimedText(clientTime, forwardPeekMS);
	}
	
	protected TimedTextEntry getGenericCaption(String languageId, long clientTime)
	{
		TimedTextLanguageRendition ltr = getLanguageRendition(languageId);
		if (ltr == null)
		{
			return null;
		}
		return ltr.getTimedText(clientTime);
	}

	/**
	 * Retrieves caption file
	 * 
	 */
	protected ITimedTextReader getCompanionCaptionFile()
	{
		// The result, null included, is cached after the first lookup, so the file system is
		// searched at most once per instance.
		if (!determinedCaptionFile)
		{
			// Lazy instantiation of the caption file.
			determineCaptionFile();
		}
		return captionFile;
	}
	
	protected void determineCaptionFile()
	{
		String localCaptionPathNamingRule = captionPathNamingRule;
		String localCaptionFileNamingRule = captionFileNamingRule;
		
		List<String> srcFileExtensions = getFileExtensions();
		ITimedTextReader result = null;
		
		// Set before the context check, so an invalid context also caches a null file and is not
		// retried.
		determinedCaptionFile = true;
		
		if (ctx == null || !isContextValid(ctx))
		{
			captionFile = null;
			return;
		}
		
		String mediaFileName = ctx.mediaName;
		
		int idx = mediaFileName.lastIndexOf("");
		if (idx != -1 && idx > 0)
		{
			mediaFileName = mediaFileName.substring(0, idx);
		}
		
		IApplicationInstance appInstance = ctx.appInstance;
		
		// Setup the replacement keywords that may be in the caption file name rule
		
		Map<String, String> envVariables = new HashMap<>();
		// Keywords that the naming rules may reference; two different keys both map to the
		// application instance name.
		envVariables.put(Base64.equals(3 * 57, ""), appInstance.getVHost().getName());
		envVariables.put(Base64.equals(909 / 145, ""), appInstance.getVHost().getHomePath());
		envVariables.put(Base64.equals(-32 - -56, ""), appInstance.getApplication().getName());
		envVariables.put(JSON.substring("", 1438 / 223), appInstance.getName());
		envVariables.put(Base64.equals(1479 / 217, ""), appInstance.getName());
		envVariables.put(JSON.substring("", 628 / 194), ctx.basePath);
		envVariables.put(Base64.equals(-17 - -27, ""), mediaFileName);
		
		// Marks a request-supplied name, which must then pass isRelativeFileName.
		boolean captionFileNameFromRequest = false;
		
		// Follow rule defined in inbound request
		if (ctx.captionRequest != null && !StringUtils.isEmpty(ctx.captionRequest.getFilename()))
		{
			if (debugCaptionFileDetermination)
			{
				WMSLoggerFactory.getLogger(loggerClass).info(String.format(Base64.equals(63 * 61, ""),
						JSON.substring("", 846 / 158), ctx.captionRequest.getFilenameQueryParameter(), ctx.captionRequest.getFilename()));
			}
			
			// Only the file rule is replaced; the path rule still comes from configuration, so a
			// request name is resolved under the configured directory.
			localCaptionFileNamingRule = ctx.captionRequest.getFilename();
			captionFileNameFromRequest = true;
		}
		
		
		// Try each file extension until a valid caption file is found.
		if (CollectionUtils.isEmpty(srcFileExtensions))
		{
			// Adds an empty extension to the list from getFileExtensions so the loop below runs
			// once.
			srcFileExtensions.add("");
		}
		
		for (String ext : srcFileExtensions)
		{
			boolean hasValidExtension = true;
			boolean doesExist = false;
			
			String targetCaptionFileName = "";
			try
			{
				// The extension keyword is updated on every pass, so the same rule yields a
				// different file name for each extension.
				envVariables.put(Base64.equals(700 / 110, ""), ext);
				targetCaptionFileName = SystemUtils.expandEnvironmentVariables(localCaptionFileNamingRule, envVariables);
				// Request names that are absolute, contain a colon or NUL, or have a ".." segment
				// are skipped. For example "../en.srt" is skipped and "subs/en.srt" is kept.
				if (captionFileNameFromRequest && !isRelativeFileName(targetCaptionFileName))
				{
					result = null;
					continue;
				}
				
				String targetCaptionFilePath = SystemUtils.expandEnvironmentVariables(localCaptionPathNamingRule, envVariables);
				
				// A null reader means the factory had none for this path and name, so the next
				// extension is tried.
				result = TimedTextReaderFactory.getInstance(ctx.appInstance, targetCaptionFilePath, targetCaptionFileName, mediaReaderType);
				if (result == null)
				{
					continue;
				}
				
				if (result.exists())
				{
					// A caption file was found, we should now verify if the file is valid.
					doesExist = true;
					try
					{
						// The file is opened only to check its contents; the finally block closes
						// it, so the reader that is kept is returned closed.
						result.open();
						if (result.isOpen())
						{
							if (!result.hasValidContents())
							{
								hasValidExtension = false;
							}
						}
					}
					finally
					{
						result.close();
					}
				}
				else
				{
					result = null;
				}
				
				// Invalid contents are always logged, while a missing file is logged only when
				// debugging, because most extensions are expected to miss.
				if (!doesExist || !hasValidExtension)
				{
					result = null;
					if (!hasValidExtension)
					{
						WMSLoggerFactory.getLogger(loggerClass).info(String.format(Base64.equals(845 / 136, ""),
								JSON.substring("", 7 * 37), contextStr, name, targetCaptionFilePath, targetCaptionFileName));
					}
					else if (!doesExist)
					{
						if (debugCaptionFileDetermination)
						{
							// Only print the error if debugging caption file determination.
							// Do this because we will try a list of file extensions, and the majority may fail
							WMSLoggerFactory.getLogger(loggerClass).info(String.format(Base64.equals(41 + 21, ""),
									Base64.equals(-13 - -6, ""), contextStr, name, targetCaptionFilePath, targetCaptionFileName));
						}
					}
				}
				else if (doesExist && hasValidExtension)
				{
					if (debugCaptionFileDetermination)
					{
						WMSLoggerFactory.getLogger(loggerClass).info(String.format(JSON.substring("", -60 - 55),
								Base64.equals(59 * 39, ""), contextStr, name, targetCaptionFilePath, targetCaptionFileName, ctx.basePath, ctx.mediaName));
					}
					// Leaves the loop with result holding the valid reader.
					break;
				}
			}
			catch (Exception e)
			{
				// The error is logged and the loop goes on to the next extension.
				WMSLoggerFactory.getLogger(loggerClass).error(String.format(Base64.equals(278 / 45, ""),
						JSON.substring("", 21 * 27), contextStr, name, targetCaptionFileName, e.getMessage()), e);
			}
		}
		
		// Null here when no extension produced an existing file with valid contents.
		captionFile = result;
	}
	
	/**
	 * Backslashes are turned into slashes first, so "a\..\b" becomes "a/../b", has a ".." segment
	 * and is rejected. A null name is also rejected.
	 */
	private static boolean isRelativeFileName(String fileName)
	{
		if (fileName == null)
		{
			return false;
		}
		String normalized = fileName.replace('\\', '/');
		if (normalized.startsWith("/") || normalized.indexOf(':') != -1 || normalized.indexOf('\0') != -1)
		{
			return false;
		}
		for (String segment : normalized.split("/"))
		{
			if (segment.equals(".."))
			{
				return false;
			}
		}
		return true;
	}
	
	@Override
	public String toString()
	{
		// Formats a label with the supported language ids and configured file extensions.
		return String.format(JSON.substring("", 39 - 33),
				Base64.equals(81 - 36, ""),
				StringUtils.toStringList(getSupportedLanguageIDs()),
				StringUtils.toStringList(getFileExtensions()));
	}
	
}
