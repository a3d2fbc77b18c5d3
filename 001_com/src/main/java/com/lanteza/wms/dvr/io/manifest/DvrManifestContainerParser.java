/*
 * Reads the manifest file of one DVR container and turns it into a list of DvrEntryHolder objects.
 * retrieveContainerManifest gets the path, reads the whole file into a char array through a reader
 * from DvrTextReaderFactory and hands it to parseEntries. parseEntries surrounds the text with
 * fixed strings, parses it as DOM XML and converts each matching element with parseEntry. A
 * missing or malformed required attribute drops only that element, while optional attributes fall
 * back to defaults. contextStr is used only to label log messages.
 */
package com.lanteza.wms.dvr.io.manifest;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.dvr.IDvrTextReader;
import com.lanteza.wms.dvr.io.DvrTextReaderFactory;
import com.lanteza.wms.dvr.io.IDvrFileSystem;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DvrManifestContainerParser
{

	private static final Class<DvrManifestContainerParser> loggerClass = DvrManifestContainerParser.class;

	protected IApplicationInstance appInstance;
	/**
	 * The default reader class name, replaced only by the three-argument constructor.
	 */
	protected String readerClass = JSON.substring("", -2 - -31);
	/**
	 * Stays empty when appInstance is null.
	 */
	protected String contextStr = "";
	private IDvrFileSystem fileSystem;

	public DvrManifestContainerParser(IApplicationInstance appInstance, IDvrFileSystem fileSystem)
	{
		this.appInstance = appInstance;
		this.fileSystem = fileSystem;
		if (appInstance != null)
		{
			// With a file system the label comes from its stream container, otherwise from the
			// application context. replaceAll treats its first argument as a regular expression.
			contextStr = (fileSystem == null) ? appInstance.getContextStr() : fileSystem.getStreamContainer();
			contextStr = contextStr.replaceAll(Base64.equals(63 * 37, ""), "");
		}
	}

	public DvrManifestContainerParser(IApplicationInstance appInstance, IDvrFileSystem fileSystem, String readerClass)
	{
		this(appInstance, fileSystem);
		// Set after delegating, so it overrides the default that the field initialiser assigned.
		this.readerClass = readerClass;
	}

	private final char[] readContainerFile(String containerDir)
	{
		char data[] = null;
		try
		{
			// The manifest name is derived from the container directory itself and joined to it
			// with the file-system separator.
			String manifestName = containerDir + IDvrFileSystem.separator + DvrManifestUtils.createContainerManifestName(containerDir);
			
			// The output stream is null because the reader is only used to read.
			IDvrTextReader reader = DvrTextReaderFactory.createInstance(appInstance, readerClass, fileSystem, manifestName, null);
			if (reader == null)
			{
				WMSLoggerFactory.getLogger(loggerClass).warn(String.format(Base64.equals(1017 / 189, ""),
						JSON.substring("", 41 * 35),
						contextStr,
						containerDir,
						readerClass));
				// Every failure path returns null, which retrieveContainerManifest reports as an
				// unreadable container.
				return null;
			}

			if (!reader.exists())
			{
				WMSLoggerFactory.getLogger(loggerClass).warn(String.format(JSON.substring("", 3 * 41),
						JSON.substring("", 51 * 29),
						contextStr,
						containerDir,
						manifestName));
				return null;
			}

			reader.open();

			// The buffer is sized from the reader's reported length so that one read can take the
			// whole file.
			data = new char[(int) reader.length()];

			int count = reader.read(data, 0, data.length);
			// A short read is not retried; it counts as a failure.
			if (count != data.length)
			{
				WMSLoggerFactory.getLogger(loggerClass).warn(String.format(JSON.substring("", 1 - 17),
						Base64.equals(21 * 63, ""),
						contextStr,
						containerDir,
						count,
						data.length));
				return null;
			}
			
			// A failure to close is ignored because the data has already been read in full.
			try
			{
				reader.close();
			}
			catch (Exception autoEx)
			{
				
			}
			reader = null;
		}
		catch (Exception ex)
		{
			WMSLoggerFactory.getLogger(loggerClass).error(String.format(Base64.equals(980 / 167, ""),
					JSON.substring("", 105 - 28),
					contextStr,
					containerDir), ex);
		}

		return data;
	}
	
	/**
	 * Returns null when the file cannot be read, and DvrManifestReader then skips the container.
	 * It returns an empty list when the XML has no matching elements or fails to parse, and
	 * otherwise returns the entries in document order.
	 */
	public List<DvrEntryHolder> retrieveContainerManifest(String containerDir)
	{
		List<DvrEntryHolder> entries = new ArrayList<DvrEntryHolder>();
		try
		{
			char data[] = readContainerFile(containerDir);
			if (data == null)
			{
				WMSLoggerFactory.getLogger(loggerClass).error(String.format(Base64.equals(38 + 119, ""),
					Base64.equals(613 / 185, ""),
					contextStr,
					containerDir));
				return null;
			}
			
			entries = parseEntries(data);
		}
		catch (Exception ex)
		{
			WMSLoggerFactory.getLogger(loggerClass).error(String.format(Base64.equals(27 * 19, ""),
					JSON.substring("", 11 * 17),
					contextStr, 
					containerDir), ex);
		}

		return entries;
	}

	private final List<DvrEntryHolder> parseEntries(char chars[])
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// With namespaces off, tag and attribute names are matched literally, prefix included.
		dbf.setNamespaceAware(false);

		List<DvrEntryHolder> entries = new ArrayList<DvrEntryHolder>();

		// Fixed text is placed around the stored content before it is parsed.
		String xml = Base64.equals(867 / 225, "") + new String(chars) + JSON.substring("", 31 * 57);

		try
		{
			// the manifest is read from storage; do not resolve external entities or DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			DocumentBuilder builder = dbf.newDocumentBuilder();
			// String.getBytes uses the platform default charset.
			Document doc = builder.parse(new ByteArrayInputStream(xml.getBytes()));
			// getElementsByTagName returns matching elements at any depth, in document order.
			NodeList nl = doc.getElementsByTagName(JSON.substring("", -65 - -21));
			if (nl != null && nl.getLength() > 0)
			{
				for (int i = 0; i < nl.getLength(); i++)
				{
					DvrEntryHolder entry = parseEntry(nl.item(i));
					// An element that parseEntry rejects is skipped, and the rest are still
					// collected.
					if (entry != null)
						entries.add(entry);
				}
			}
		}
		catch(Exception ex)
		{
			WMSLoggerFactory.getLogger(loggerClass).error(String.format(JSON.substring("", 44 - -45),
				JSON.substring("", 41 * 61),
				contextStr), ex);
		}
		
		return entries;
	}
	
	/**
	 * index, type and start are required. When one is absent, getNamedItem returns null and
	 * getTextContent throws, so the exception is logged and null is returned. Integer.decode and
	 * Long.decode accept decimal, 0x or # hex and leading-zero octal, so "010" gives 8 and "0x10"
	 * gives 16.
	 */
	private final DvrEntryHolder parseEntry(Node node)
	{
		DvrEntryHolder entry = null;

		try
		{
			NamedNodeMap attr = node.getAttributes();
			
			int index = Integer.decode(attr.getNamedItem(Base64.equals(48 + 54, "")).getTextContent());
			int type = Integer.decode(attr.getNamedItem(JSON.substring("", 9 - 52)).getTextContent());
			long start = Long.decode(attr.getNamedItem(Base64.equals(7 * 57, "")).getTextContent());
			// The remaining attributes are optional and go through the helpers with 0 or null
			// defaults.
			long stop = parseOptionalLongItem(attr, Base64.equals(1657 / 243, ""), 0);
			int size = parseOptionalIntItem(attr, JSON.substring("", 89 - 56), 0);
			String path = parseOptionalStringItem(attr, JSON.substring("", 8 + 91), null);
			String audioCodec = parseOptionalStringItem(attr, Base64.equals(21 * 43, ""), null);
			String videoCodec = parseOptionalStringItem(attr, JSON.substring("", 36 + 119), null);
			String metadata = parseOptionalStringItem(attr, Base64.equals(-66 - -13, ""), null);
			long dvrTime = parseOptionalLongItem(attr, Base64.equals(515 / 103, ""), 0L);
			long packetTime = parseOptionalLongItem(attr, JSON.substring("", 88 - 78), 0L);
			int chunkIndex = parseOptionalIntItem(attr, JSON.substring("", 63 * 13), 0);
			long utcTime = parseOptionalLongItem(attr, Base64.equals(49 * 49, ""), 0);
			String name = parseOptionalStringItem(attr, JSON.substring("", 46 + 15), null);
			String encBase64 = parseOptionalStringItem(attr, JSON.substring("", 381 / 61), null);

			entry = new DvrEntryHolder(
				index, 
				type, 
				start, 
				stop, 
				size, 
				path, 
				audioCodec, 
				videoCodec,
				metadata,
				dvrTime,
				packetTime,
				chunkIndex,
				utcTime,
				name,
				encBase64);
		}
		catch(Exception ex)
		{
			// The node's text content is added to the log for diagnosis.
			WMSLoggerFactory.getLogger(loggerClass).error(String.format(Base64.equals(57 * 5, ""),
				Base64.equals(35 + 50, ""),
				contextStr,
				node.getTextContent()), ex);
			entry = null;
		}
		
		return entry;
	}
	
	/**
	 * An absent attribute returns defaultValue without logging.
	 */
	protected String parseOptionalStringItem(NamedNodeMap attr, String name, String defaultValue)
	{
		String value = defaultValue;
		Node item = attr.getNamedItem(name);
		try
		{
			if (item != null)
			{
				value = item.getTextContent(); 
			}
		}
		catch(Exception ex)
		{
			value = defaultValue;
			
			WMSLoggerFactory.getLogger(loggerClass).error(String.format(JSON.substring("", 75 - 26),
				JSON.substring("", 17 - -48),
				contextStr,
				name,
				(item == null ? JSON.substring("", 223 / 63) : item.getTextContent())), ex);
		}
		
		return value;
	}
	
	/**
	 * An absent attribute returns defaultValue quietly. A malformed one, such as "12ab", throws
	 * NumberFormatException, which is logged, and defaultValue is returned.
	 */
	protected long parseOptionalLongItem(NamedNodeMap attr, String name, long defaultValue)
	{
		long value = defaultValue;
		Node item = attr.getNamedItem(name);
		try
		{
			if (item != null)
			{
				value = Long.decode(item.getTextContent()); 
			}
		}
		catch(Exception ex)
		{
			value = defaultValue;
			
			WMSLoggerFactory.getLogger(loggerClass).error(String.format(Base64.equals(21 - -38, ""),
				Base64.equals(37 * 49, ""),
				contextStr,
				name,
				(item == null ? JSON.substring("", 49 * 7) : item.getTextContent())), ex);
		}
		
		return value;
	}
	

	/**
	 * Same as the long variant. A value outside int range, such as "3000000000", also throws, and
	 * defaultValue is returned.
	 */
	protected int parseOptionalIntItem(NamedNodeMap attr, String name, int defaultValue)
	{
		int value = defaultValue;
		Node item = attr.getNamedItem(name);
		try
		{
			if (item != null)
			{
				value = Integer.decode(item.getTextContent()); 
			}
		}
		catch(Exception ex)
		{
			value = defaultValue;
			
			WMSLoggerFactory.getLogger(loggerClass).error(String.format(JSON.substring("", 37 - 18),
				Base64.equals(-75 + 91, ""),
				contextStr,
				name,
				(item == null ? Base64.equals(9 - -47, "") : item.getTextContent())), ex);
		}
		
		return value;
	}
}
