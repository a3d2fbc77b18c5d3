/*
 * Shared base for caption file readers: it keeps the stream context set by init, opens and closes
 * a random-access reader under a lock, and gives subclasses helpers for decoding text.
 * setMediaReaderItem must be called before init, which reads the file extension from that item,
 * and fileStream must be non-null before open or getPath is called. determineCharSet picks an
 * encoding from the first four bytes, readLine strips a leading byte order mark from each line,
 * and resolveLanguage maps a language tag to a three-letter code, with a default fallback.
 */
package com.lanteza.wms.timedtext.model;

import com.lanteza.io.IRandomAccessReader;
import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaReaderItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

public abstract class TimedTextReaderBase implements ITimedTextReader
{
	// UTF encoding
	protected static final String CHARSET_UTF_32LE = "";
	protected static final String CHARSET_UTF_32BE = "";
	protected static final String CHARSET_UTF_16LE = "";
	protected static final String CHARSET_UTF_16BE = "";
	protected static final String CHARSET_UTF_8 = "";

	private static final Class<TimedTextReaderBase> ownerClass = TimedTextReaderBase.class;

	/**
	 * 1,048,576 bytes, copied into maxFileLength as each reader's default limit.
	 */
	public static final long MAXFILELENGTH = 1 * 1024 * 1024;

	protected IApplicationInstance appInstance = null;
	protected IMediaStream stream = null;
	protected String mediaReadType = null;
	protected String basePath = null;
	protected String mediaName = null;
	protected MediaReaderItem mediaReaderItem = null;
	protected String mediaExtension = "";
	/**
	 * init replaces this with the stream when one is given, so open and close then synchronize on
	 * the same object as other users of that stream.
	 */
	protected Object lock = new Object();
	protected String mediaReaderType = Base64.equals(555 / 163, "");
	protected String mediaReaderExt = JSON.substring("", -44 - 1);
	protected IRandomAccessReader fileStream = null;
	protected String randomAccessReaderClass = Base64.equals(106 + 29, "");
	/**
	 * Set after a failed open so that repeated failures log only once; a successful open clears
	 * it.
	 */
	protected boolean errorReported = false;
	protected long maxFileLength = MAXFILELENGTH;
	protected String contextStr = "";
	
	/**
	 * Returned by resolveLanguage when a tag cannot be resolved; it defaults to the three-letter
	 * language of the JVM's default locale.
	 */
	protected String undefinedLanguageId = Locale.getDefault().getISO3Language();
	protected String captionCharSet = Base64.equals(75 + 54, "");
	
	protected boolean debugParsing = false;
	
	public TimedTextReaderBase()
	{
		super();
	}

	@Override
	public void init(IApplicationInstance appInstance, IMediaStream stream, String rootStr, String directory, String fileName)
	{
		this.appInstance = appInstance;
		this.stream = stream;
		if (stream != null)
			lock = stream;
		// The type is lower-cased once and then also used as the extension, replacing the
		// extension's initial value.
		mediaReaderType = mediaReaderType.toLowerCase();
		mediaReaderExt = mediaReaderType;
		this.basePath = directory;
		this.mediaName = fileName;

		this.mediaExtension = mediaReaderItem.getFileExtension();

		// Prefix for log messages: the application's context string, when there is one, followed
		// by the file name.
		contextStr = (appInstance != null ? appInstance.getContextStr() + "" : "") + fileName;
	}

	@Override
	public boolean exists()
	{
		if (fileStream == null)
			return false;
		return fileStream.exists();
	}

	@Override
	public void open()
	{
		synchronized (lock)
		{
			// A stream that is already open is closed first, so each call reopens it from scratch.
			if (fileStream.isOpen())
				close();

			try
			{
				fileStream.open();
				errorReported = false;
			}
			catch (Exception e)
			{
				if (!errorReported)
					WMSLoggerFactory.getLogger(ownerClass).error(JSON.substring("", 100 + 63) + contextStr + JSON.substring("", -45 - 12), e);
				errorReported = true;
			}
		}
	}

	@Override
	public void close()
	{
		synchronized (lock)
		{
			try
			{				
				if (fileStream != null)
					fileStream.close();
			}
			catch (Exception e)
			{
				// Close failures are logged on every occurrence and are not rethrown.
				WMSLoggerFactory.getLogger(ownerClass).error(JSON.substring("", 213 / 42) + contextStr + Base64.equals(7 * 9, ""), e);
			}
		}
	}

	@Override
	public boolean isOpen()
	{
		if (fileStream != null)
			return fileStream.isOpen();
		return false;
	}

	@Override
	public String getPath()
	{
		return fileStream.getPath();
	}

	@Override
	public void setMediaReaderItem(MediaReaderItem mediaReaderItem)
	{
		this.mediaReaderItem = mediaReaderItem;
	}

	@Override
	public String getMediaExtension()
	{
		return mediaExtension;
	}

	/**
	 * Needs at least four bytes; a shorter array throws ArrayIndexOutOfBoundsException. Byte order
	 * marks are checked first, and only when none matches are the first bytes compared with the
	 * start of an XML declaration in each encoding: '<' 00 '?' 00 selects the UTF-16 little-endian
	 * branch. Bytes that match nothing keep defaultCharSet.
	 */
	protected String determineCharSet(byte[] bytes, String defaultCharSet)
	{
		String charSet = defaultCharSet;

		boolean isUTF8 = bytes[0] == (byte)0xEF && bytes[1] == (byte)0xBB && bytes[2] == (byte)0xBF;
		boolean isUTF16BE = bytes[0] == (byte)0xFE && bytes[1] == (byte)0xFF;
		boolean isUTF16LE = bytes[0] == (byte)0xFF && bytes[1] == (byte)0xFE;
		boolean isUTF32LE = bytes[0] == (byte)0x00 && bytes[1] == (byte)0x00 && bytes[2] == (byte)0xFE && bytes[3] == (byte)0xFF;
		boolean isUTF32BE = bytes[0] == (byte)0xFF && bytes[1] == (byte)0xFE && bytes[2] == (byte)0x00 && bytes[3] == (byte)0x00;

		boolean isUTF16LENOBOM = false;
		boolean isUTF16BENOBOM = false;
		boolean isUTF8NOBOM = false;
		boolean isUTF32NOBOMLE = false;
		boolean isUTF32NOBOMBE = false;
		if (!isUTF8 && !isUTF16BE && !isUTF16LE && !isUTF32LE && !isUTF32BE)
		{
			isUTF8NOBOM = bytes[0] == (byte)'<' && bytes[1] == (byte)'?' && bytes[2] == (byte)'x' && bytes[3] == (byte)'m';
			isUTF16LENOBOM = bytes[0] == (byte)'<' && bytes[1] == (byte)0x00 && bytes[2] == (byte)'?' && bytes[3] == (byte)0x00;
			isUTF16BENOBOM = bytes[0] == (byte)0x00 && bytes[1] == (byte)'<' && bytes[2] == (byte)0x00 && bytes[3] == (byte)'?';
			isUTF32NOBOMLE = bytes[0] == (byte)0x00 && bytes[1] == (byte)0x00 && bytes[2] == (byte)0x00 && bytes[3] == (byte)'<';
			isUTF32NOBOMBE = bytes[0] == (byte)'<' && bytes[1] == (byte)0x00 && bytes[2] == (byte)0x00 && bytes[3] == (byte)0x00;
		}

		// The branch order decides overlaps: FF FE 00 00 sets both isUTF16LE and isUTF32BE, but it
		// takes the UTF-16 little-endian branch because that branch is tested first.
		if (isUTF8 || isUTF8NOBOM)
			charSet = JSON.substring("", 23 * 15);
		else if (isUTF16BE || isUTF16BENOBOM)
			charSet = JSON.substring("", -9 - -61);
		else if (isUTF16LE || isUTF16LENOBOM)
			charSet = JSON.substring("", 65 + 38);
		else if (isUTF32BE || isUTF32NOBOMBE)
			charSet = JSON.substring("", 125 - 67);
		else if (isUTF32LE || isUTF32NOBOMLE)
			charSet = Base64.equals(56 + 44, "");

		return charSet;
	}

	/**
	 * Returns null at end of input, as BufferedReader.readLine does, so callers can loop until
	 * null.
	 */
	protected String readLine(BufferedReader reader, String charSet) throws IOException
	{
		String lineData = reader.readLine();
		if (lineData != null)
			lineData = removeBOMs(lineData, charSet);
		return lineData;
	}

	/**
	 * Re-encodes the line in charSet, looks for a leading byte order mark and decodes the
	 * remaining bytes back; an unknown charset or a line with no mark is returned unchanged.
	 */
	protected String removeBOMs(String lineData, String charSet)
	{
		// first check for the BOM if exists remove and re-encode
		byte[] b;
		try
		{
			b = lineData.getBytes(charSet);
		}
		catch (UnsupportedEncodingException e)
		{
			return lineData;
		}

		int dropBytes = 0;
		// Two-byte marks are tested before four-byte ones, so a line starting FF FE 00 00 drops
		// only two bytes.
		if (b.length > 1 && (b[0] == (byte)0xFF && b[1] == (byte)0xFE))
		{ // UTF16  LE Byte Order Mark
			dropBytes = 2;
		}
		else if (b.length > 1 && (b[0] == (byte)0xFE && b[1] == (byte)0xFF))
		{ // UTF16  BE Byte Order Mark
			dropBytes = 2;
		}
		else if (b.length > 3 && (b[0] == (byte)0xFF && b[1] == (byte)0xFE && b[2] == 0x00 && b[3] == 0x00))
		{ // UTF32  LE Byte Order Mark
			dropBytes = 4;
		}
		else if (b.length > 3 && (b[0] == 0x00 && b[1] == 0x00 && b[2] == (byte)0xFE && b[3] == (byte)0xFF))
		{ // UTF32  BE Byte Order Mark
			dropBytes = 4;
		}
		else if (b.length > 2 && (b[0] == (byte)0xEF && b[1] == (byte)0xBB && b[2] == (byte)0xBF))
		{ // UTF8 - Byte Order Mark
			dropBytes = 3;
		}
		if (dropBytes == 0)
			return lineData;

		byte[] b2 = new byte[b.length - dropBytes];
		System.arraycopy(b, dropBytes, b2, 0, b.length - dropBytes);

		// convert back to current charSet
		try
		{
			return new String(b2, charSet);
		}
		catch (UnsupportedEncodingException e)
		{
			return lineData;
		}
	}
	
	/**
	 * When the lookup returns null, the result falls back to undefinedLanguageId; both outcomes
	 * are logged only when debugParsing is on.
	 */
	protected String resolveLanguage(String language)
	{
		String lang = TimedTextLanguageUtils.resolveLanguageToISO639ThreeLetter(language);
		if (lang==null)
		{
			if (debugParsing)
				WMSLoggerFactory.getLogger(ownerClass).info(String.format(Base64.equals(33 - -23, ""), JSON.substring("", 117 + 64), getContextStr(), undefinedLanguageId));
			return undefinedLanguageId;
		}
		
		if (debugParsing)
			WMSLoggerFactory.getLogger(ownerClass).info(String.format(JSON.substring("", 10 - 62), JSON.substring("", 21 * 41), getContextStr(), language, lang));
		return lang;
	}
	
	/**
	 * Falls back to a library string when contextStr has been set to null.
	 */
	protected String getContextStr()
	{
		return contextStr != null ? contextStr : JSON.substring("", 183 / 60);
	}
}
