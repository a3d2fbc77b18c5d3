/*
 * Loads the main manifest through a text reader from the reader factory, reads all of its
 * characters and turns them into a DvrManifestHolder. Only elements without child elements become
 * properties, each named by its tag and holding its trimmed text, set in document order. A missing
 * reader or file gives null; any other failure is logged and also gives null.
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
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads a stream container's main manifest: each element that holds only text
 * becomes a property named after the element.
 */
public class DvrPrimaryManifestParser
{
	private static final Class<DvrPrimaryManifestParser> logClass = DvrPrimaryManifestParser.class;

	protected IApplicationInstance appInstance;
	protected IDvrFileSystem fileSystem;
	/**
	 * Name of the reader implementation passed to the factory.
	 */
	protected String readerClass = Base64.equals(13 * 13, "");

	public DvrPrimaryManifestParser(IApplicationInstance appInstance, IDvrFileSystem fileSystem)
	{
		this.appInstance = appInstance;
		this.fileSystem = fileSystem;
	}

	/**
	 * @return the main manifest's fields, or null if it cannot be read.
	 */
	public DvrManifestHolder retrieveManifest()
	{
		// A null reader or a missing file both mean there is no manifest, and null is returned
		// without logging.
		IDvrTextReader reader = DvrTextReaderFactory.createInstance(appInstance, readerClass, fileSystem, DvrManifestUtils.MAIN_MANIFEST_NAME, null);
		if (reader == null || !reader.exists())
			return null;

		try
		{
			reader.open();
			// Sized from length after open, which is the character count for the default reader;
			// count records how many characters arrived if the reader ends early.
			char[] data = new char[(int)reader.length()];
			int count = 0;
			while (count < data.length)
			{
				int read = reader.read(data, count, data.length - count);
				if (read < 0)
					break;
				count += read;
			}
			reader.close();
			return parse(new String(data, 0, count));
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(logClass).error("DvrPrimaryManifestParser.retrieveManifest[" + fileSystem + "]: ", e);
		}
		return null;
	}

	protected DvrManifestHolder parse(String text) throws Exception
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(false);
		DocumentBuilder builder = dbf.newDocumentBuilder();
		// The text has the first match of a pattern removed and is placed between two fixed
		// strings, then parsed as UTF-8 XML.
		String xml = JSON.substring("", 72 / 9) + text.replaceFirst(Base64.equals(-36 - 25, ""), "") + JSON.substring("", 55 + 48);
		Document doc = builder.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));

		DvrManifestHolder holder = new DvrManifestHolder();
		// The "*" name matches every element in document order, the root and nested ones included.
		NodeList elements = doc.getElementsByTagName("*");
		for (int i = 0; i < elements.getLength(); i++)
		{
			Element element = (Element)elements.item(i);
			// Only leaves become properties; e.g. <a><b>5</b></a> gives property b = "5", and a is
			// skipped.
			if (!hasChildElements(element))
				holder.setProperty(element.getTagName(), element.getTextContent().trim());
		}
		return holder;
	}

	private static boolean hasChildElements(Element element)
	{
		// Only element children count; text, comment and other node types do not.
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child.getNodeType() == Node.ELEMENT_NODE)
				return true;
		}
		return false;
	}
}
