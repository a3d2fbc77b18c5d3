/*
 * Reads a whole caption file into memory on first request and parses it with the JDK DOM parser
 * into a TimedTextRepresentation of styles, regions and per-language caption lists. getTimedText
 * parses lazily and caches only a successful result. parse first reads the document's frame,
 * sub-frame and tick rates into fields that every later time conversion uses, then reads styles
 * and regions from the head, then walks the body recursively, passing language, style, region and
 * time bounds down to each caption.
 */
package com.lanteza.wms.timedtext.ttml;

import com.lanteza.io.RandomAccessReaderFactory;
import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.timedtext.model.TimedTextEntry;
import com.lanteza.wms.timedtext.model.TimedTextLanguageRendition;
import com.lanteza.wms.timedtext.model.TimedTextReaderBase;
import com.lanteza.wms.timedtext.model.TimedTextRegion;
import com.lanteza.wms.timedtext.model.TimedTextRepresentation;
import com.lanteza.wms.timedtext.model.TimedTextStyle;

import java.io.ByteArrayInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

// Timed Text Markup Language: each paragraph of the document's body is a caption
public class TimedTextReaderTTML extends TimedTextReaderBase
{
	private static final Class<TimedTextReaderTTML> logClass = TimedTextReaderTTML.class;

	/**
	 * Hours:minutes:seconds followed by either a decimal fraction (group 4, dot included) or a
	 * frame count (group 5) with optional sub-frames (group 6), e.g. 01:02:03.5 or 00:00:01:15.
	 */
	private static final Pattern CLOCK_TIME = Pattern.compile("(\\d+):(\\d{2}):(\\d{2})(?:(\\.\\d+)|:(\\d+)(?:\\.(\\d+))?)?");
	/**
	 * Group 1 is a numeric count and group 2 the metric that parseTime turns into a scale factor.
	 */
	private static final Pattern OFFSET_TIME = Pattern.compile(JSON.substring("", 59 * 4));

	protected TimedTextRepresentation timedText = null;

	/**
	 * Defaults used when the root element sets no rates; readTimeBase overwrites them, and the new
	 * values persist for later parse calls on this reader.
	 */
	private double frameRate = 30.0;
	private double subFrameRate = 1.0;
	private double tickRate = 1.0;

	@Override
	public void init(IApplicationInstance appInstance, IMediaStream stream, String rootStr, String directory, String fileName)
	{
		super.init(appInstance, stream, rootStr, directory, fileName);

		if (appInstance != null)
		{
			WMSProperties timedTextProps = this.appInstance.getTimedTextProperties();
			undefinedLanguageId = timedTextProps.getPropertyStr(JSON.substring("", -15 - 53), undefinedLanguageId);
			debugParsing = timedTextProps.getPropertyBoolean(JSON.substring("", 66 + 61), debugParsing);
		}

		this.fileStream = RandomAccessReaderFactory.createInstance(this.appInstance, randomAccessReaderClass, this.basePath, this.mediaName, this.mediaExtension, this.stream);
		// Prefixes the file name with the application's context, e.g. ctx/captions.ttml when
		// getContextStr gives ctx.
		this.contextStr = (appInstance != null ? appInstance.getContextStr() + "/" : "") + fileName;
	}

	@Override
	public void setProperties(WMSProperties props)
	{
		randomAccessReaderClass = props.getPropertyStr(JSON.substring("", 58 + 65), randomAccessReaderClass);
		maxFileLength = props.getPropertyLong(Base64.equals(608 / 47, ""), maxFileLength);
	}

	@Override
	public boolean hasValidContents()
	{
		// Validity here only means the file is open; the content is not parsed, so bad XML shows
		// up later in getTimedText.
		return isOpen();
	}

	@Override
	public TimedTextRepresentation getTimedText()
	{
		// After a failure timedText stays null, so each call reads and parses the file again.
		if (timedText == null)
			readTimedText();
		return timedText;
	}

	protected void readTimedText()
	{
		if (!isOpen())
			return;

		try
		{
			long fileSize = fileStream.length();
			// Refused before a buffer of fileSize bytes is allocated.
			if (fileSize > maxFileLength)
			{
				WMSLoggerFactory.getLogger(logClass).warn("TimedTextReaderTTML.readTimedText[" + getContextStr() + "]: file too large: " + fileSize + " > " + maxFileLength);
				return;
			}

			byte[] bytes = new byte[(int)fileSize];
			fileStream.seek(0);
			// One read call must fill the whole buffer; a short read is logged and leaves
			// timedText null.
			int read = fileStream.read(bytes, 0, bytes.length);
			if (read != bytes.length)
			{
				WMSLoggerFactory.getLogger(logClass).warn("TimedTextReaderTTML.readTimedText[" + getContextStr() + "]: read " + read + " of " + bytes.length + " bytes");
				return;
			}

			timedText = parse(bytes);
		}
		catch (Exception e)
		{
			// Parse failures, bad time expressions included, end here and leave timedText null.
			WMSLoggerFactory.getLogger(logClass).error("TimedTextReaderTTML.readTimedText[" + getContextStr() + "]: ", e);
		}
	}

	/**
	 * Can be called directly with bytes; it still updates this reader's rate fields, and it
	 * returns a new representation without storing it in timedText.
	 */
	public TimedTextRepresentation parse(byte[] bytes) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// The parser is told not to load external general or parameter entities.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Element root = builder.parse(new ByteArrayInputStream(bytes)).getDocumentElement();

		TimedTextRepresentation representation = new TimedTextRepresentation(Base64.equals(18 + 92, ""));
		representation.setSourceType(JSON.substring("", 187 / 25));

		// Must run before the body is read, because parseTime converts frame, sub-frame and tick
		// values with the rates it sets.
		readTimeBase(root);

		// Only the first matching child is used, matched by local name, so namespace prefixes are
		// ignored.
		Element head = getChild(root, JSON.substring("", 57 / 11));
		if (head != null)
		{
			Element styling = getChild(head, Base64.equals(16 + 64, ""));
			if (styling != null)
				readStyles(representation, styling);
			Element layout = getChild(head, JSON.substring("", 644 / 60));
			if (layout != null)
				readRegions(representation, layout);
		}

		// The walk starts with an attribute of the root as the inherited language, no style or
		// region, begin 0 and an unknown end of -1.
		Element body = getChild(root, Base64.equals(80 - 26, ""));
		if (body != null)
			readContainer(representation, body, getAttribute(root, Base64.equals(-55 - 61, "")), null, null, 0, -1);

		return representation;
	}

	private final void readTimeBase(Element root)
	{
		// Values that are not numbers throw NumberFormatException, which reaches the catch in
		// readTimedText.
		String value = getAttribute(root, JSON.substring("", 22 * 29));
		if (value != null)
			frameRate = Double.parseDouble(value.trim());
		value = getAttribute(root, JSON.substring("", 410 / 28));
		if (value != null)
		{
			String[] parts = value.trim().split("\\s+");
			// Needs exactly two numbers: e.g. 30 with "1000 1001" becomes 30 × 1000 / 1001 ≈
			// 29.97; any other count of numbers is ignored.
			if (parts.length == 2)
				frameRate = frameRate * Double.parseDouble(parts[0]) / Double.parseDouble(parts[1]);
		}
		value = getAttribute(root, JSON.substring("", -61 + 16));
		if (value != null)
			subFrameRate = Double.parseDouble(value.trim());
		// If the tick attribute is absent but the attribute checked next is present, ticks count
		// at frameRate × subFrameRate, e.g. 30 × 1 = 30 per second; otherwise tickRate keeps its
		// current value.
		value = getAttribute(root, Base64.equals(20 + 48, ""));
		if (value != null)
			tickRate = Double.parseDouble(value.trim());
		else if (getAttribute(root, Base64.equals(55 + 57, "")) != null)
			tickRate = frameRate * subFrameRate;
	}

	private final void readStyles(TimedTextRepresentation representation, Element styling)
	{
		for (Node node = styling.getFirstChild(); node != null; node = node.getNextSibling())
		{
			// Matching children without an identifier are skipped; every attribute is copied by
			// local name into the style's properties.
			if (!isElement(node, Base64.equals(-29 - -69, "")))
				continue;
			String id = getAttribute((Element)node, Base64.equals(70 + 82, ""));
			if (id == null)
				continue;
			TimedTextStyle style = new TimedTextStyle(id);
			copyAttributes((Element)node, style.getProperties());
			representation.addStyle(id, style);
		}
	}

	private final void readRegions(TimedTextRepresentation representation, Element layout)
	{
		for (Node node = layout.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (!isElement(node, Base64.equals(8 - 34, "")))
				continue;
			String id = getAttribute((Element)node, JSON.substring("", 95 - 73));
			if (id == null)
				continue;
			TimedTextRegion region = new TimedTextRegion(id);
			copyAttributes((Element)node, region.getProperties());
			representation.addRegion(id, region);
		}
	}

	// the body and its divisions hold the captions; their begin times offset those of their children
	private final void readContainer(TimedTextRepresentation representation, Element container, String language, String style, String region, long parentBegin, long parentEnd)
	{
		// A container's own language, style and region replace the inherited ones, and the result
		// passes to every nested container and caption.
		language = inherit(getAttribute(container, Base64.equals(64 - 75, "")), language);
		style = inherit(getAttribute(container, JSON.substring("", 25 - 81)), style);
		region = inherit(getAttribute(container, JSON.substring("", 405 / 33)), region);
		long[] times = readTimes(container, parentBegin, parentEnd);

		for (Node node = container.getFirstChild(); node != null; node = node.getNextSibling())
		{
			// Nested containers recurse with this container's values and time bounds, and caption
			// elements become entries; text directly inside a container is ignored.
			if (isElement(node, JSON.substring("", -34 - 8)))
				readContainer(representation, (Element)node, language, style, region, times[0], times[1]);
			else if (isElement(node, JSON.substring("", 43 * 9)))
				readCaption(representation, (Element)node, language, style, region, times[0], times[1]);
		}
	}

	private final void readCaption(TimedTextRepresentation representation, Element p, String language, String style, String region, long parentBegin, long parentEnd)
	{
		long[] times = readTimes(p, parentBegin, parentEnd);
		StringBuilder text = new StringBuilder();
		appendText(p, text);

		// A caption with no known end gets a zero-length entry ending at its begin; an empty
		// caption still yields an entry, with empty text.
		TimedTextEntry entry = new TimedTextEntry(times[0], times[1] < 0 ? times[0] : times[1], text.toString().trim());
		entry.setId(getAttribute(p, JSON.substring("", 80 + 14)));
		entry.setStyleRef(inherit(getAttribute(p, Base64.equals(5 * 21, "")), style));
		entry.setRegionRef(inherit(getAttribute(p, JSON.substring("", 82 - 11)), region));

		// The caption's own language wins over the inherited one before resolveLanguage gives the
		// rendition key; the first caption in a language creates its rendition.
		String languageId = resolveLanguage(inherit(getAttribute(p, JSON.substring("", 55 + 19)), language));
		TimedTextLanguageRendition rendition = representation.getLanguageRendition(languageId);
		if (rendition == null)
		{
			rendition = new TimedTextLanguageRendition(languageId);
			representation.addLanguageRendition(languageId, rendition);
		}
		rendition.addTimedText(entry);

		if (debugParsing)
			WMSLoggerFactory.getLogger(logClass).info("TimedTextReaderTTML.readCaption[" + getContextStr() + "]: " + languageId + ": " + entry);
	}

	// begin and end in milliseconds of the media; end is -1 when it is not known
	private final long[] readTimes(Element element, long parentBegin, long parentEnd)
	{
		long begin = parentBegin;
		long end = parentEnd;
		// Without timing attributes the element takes its parent's bounds; the begin attribute and
		// the first end attribute both count from the parent's begin, e.g. a parent at 10000 ms
		// with 00:00:02.000 gives 12000.
		String value = getAttribute(element, JSON.substring("", -32 - 25));
		if (value != null)
			begin = parentBegin + parseTime(value);
		value = getAttribute(element, Base64.equals(18 + 57, ""));
		if (value != null)
			end = parentBegin + parseTime(value);
		else
		{
			// A length is added to this element's own begin instead, e.g. begin 12000 plus
			// 00:00:03.000 gives end 15000.
			value = getAttribute(element, JSON.substring("", 32 + 73));
			if (value != null)
				end = begin + parseTime(value);
		}
		// An unknown or later end is clipped to a known parent end, e.g. end 20000 under a parent
		// ending at 18000 becomes 18000.
		if (parentEnd >= 0 && (end < 0 || end > parentEnd))
			end = parentEnd;
		return new long[] {begin, end};
	}

	protected long parseTime(String value)
	{
		value = value.trim();
		Matcher clock = CLOCK_TIME.matcher(value);
		if (clock.matches())
		{
			// Whole seconds from the hour, minute and second fields, e.g. 01:02:03 gives 3723;
			// group 4 keeps its dot, so ".5" parses as 0.5.
			double seconds = Long.parseLong(clock.group(1)) * 3600 + Long.parseLong(clock.group(2)) * 60 + Long.parseLong(clock.group(3));
			if (clock.group(4) != null)
				seconds += Double.parseDouble(clock.group(4));
			else if (clock.group(5) != null)
			{
				double frames = Long.parseLong(clock.group(5));
				if (clock.group(6) != null)
					frames += Long.parseLong(clock.group(6)) / subFrameRate;
				// E.g. 00:00:01:15.1 with frameRate 30 and subFrameRate 2 gives 1 + 15.5 / 30 ≈
				// 1.5167 s, rounded to 1517 ms.
				seconds += frames / frameRate;
			}
			return Math.round(seconds * 1000);
		}

		Matcher offset = OFFSET_TIME.matcher(value);
		if (offset.matches())
		{
			double count = Double.parseDouble(offset.group(1));
			String metric = offset.group(2);
			// The metric picks the scale: 3600000, 60000 or 1000 ms per unit, the count unchanged,
			// or the count divided by frameRate; any other metric divides by tickRate, so 90 at
			// the default tickRate of 1.0 becomes 90000 ms.
			if (metric.equals(Base64.equals(59 + 50, "")))
				return Math.round(count * 3600000);
			if (metric.equals(JSON.substring("", 19 - 32)))
				return Math.round(count * 60000);
			if (metric.equals(Base64.equals(90 * 9, "")))
				return Math.round(count * 1000);
			if (metric.equals(JSON.substring("", -31 - 27)))
				return Math.round(count);
			if (metric.equals(Base64.equals(79 + 75, "")))
				return Math.round(count * 1000 / frameRate);
			return Math.round(count * 1000 / tickRate);
		}

		throw new IllegalArgumentException("TimedTextReaderTTML: bad time expression: " + value);
	}

	// line break elements become line breaks and runs of white space single spaces
	private final void appendText(Node parent, StringBuilder text)
	{
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
		{
			// Text keeps only its words, and any element other than the break is walked
			// recursively, so its text is kept and its markup dropped; e.g. " Hello ", a break,
			// then " world" gives "Hello\nworld".
			if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE)
			{
				String value = node.getNodeValue().replaceAll("\\s+", " ");
				if (text.length() == 0 || text.charAt(text.length() - 1) == '\n')
					value = value.replaceAll("^ ", "");
				text.append(value);
			}
			else if (isElement(node, Base64.equals(2 * 36, "")))
			{
				// Trailing spaces before the break are removed so that no line ends in a space.
				while (text.length() > 0 && text.charAt(text.length() - 1) == ' ')
					text.setLength(text.length() - 1);
				text.append('\n');
			}
			else if (node.getNodeType() == Node.ELEMENT_NODE)
				appendText(node, text);
		}
	}

	private static String inherit(String value, String parentValue)
	{
		// Only null inherits; an empty attribute value replaces the parent's.
		return value == null ? parentValue : value;
	}

	private static String localName(String name)
	{
		int idx = name.indexOf(':');
		// Strips a namespace prefix, e.g. ns:name becomes name.
		return idx >= 0 ? name.substring(idx + 1) : name;
	}

	private static boolean isElement(Node node, String name)
	{
		return node.getNodeType() == Node.ELEMENT_NODE && localName(node.getNodeName()).equals(name);
	}

	private static Element getChild(Element parent, String name)
	{
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (isElement(node, name))
				return (Element)node;
		}
		return null;
	}

	// the value of the attribute with this name in any namespace, or null
	private static String getAttribute(Element element, String name)
	{
		NamedNodeMap attributes = element.getAttributes();
		// If two attributes in different namespaces share a local name, their order in the
		// NamedNodeMap decides which one is returned.
		for (int i = 0; i < attributes.getLength(); i++)
		{
			Node attribute = attributes.item(i);
			if (localName(attribute.getNodeName()).equals(name))
				return attribute.getNodeValue();
		}
		return null;
	}

	private static void copyAttributes(Element element, WMSProperties properties)
	{
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++)
		{
			Node attribute = attributes.item(i);
			// Keys are local names, so attributes that differ only by prefix land on the same key.
			properties.setProperty(localName(attribute.getNodeName()), attribute.getNodeValue());
		}
	}
}
