package com.lanteza.wms.util;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerSession;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.medialist.MediaList;
import com.lanteza.wms.medialist.MediaListRendition;
import com.lanteza.wms.medialist.MediaListSegment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads media lists: SMIL files in the application instance's content folder. The smil element's
 * title is the list's title. The body holds one switch per segment (or the renditions themselves,
 * as one segment); each video, audio or textstream element is a rendition, with src,
 * systemBitrate, width, height, systemLanguage, title, begin and dur attributes and param children
 * (name, value) for the rest. The head's meta elements (name, content) become the list's properties.
 */
public class MediaListUtils
{
	private static final Class<MediaListUtils> logClass = MediaListUtils.class;

	public static boolean doesMediaListExist(IApplicationInstance appInstance, String streamName, String streamExt, IHTTPStreamerSession httpSession)
	{
		File file = getMediaListFile(appInstance, streamName, streamExt);
		return file != null && file.isFile();
	}

	/**
	 * The media list of the stream, or null when it has no file or cannot be read.
	 */
	public static MediaList parseMediaList(IApplicationInstance appInstance, String streamName, String streamExt, IHTTPStreamerSession httpSession)
	{
		File file = getMediaListFile(appInstance, streamName, streamExt);
		if (file == null || !file.isFile())
		{
			WMSLoggerFactory.getLogger(logClass).warn("MediaListUtils.parseMediaList: file not found: " + file);
			return null;
		}

		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(file);
			Element root = document.getDocumentElement();

			MediaList mediaList = new MediaList();
			mediaList.setName(streamName);
			if (root.hasAttribute("title"))
				mediaList.setTitle(root.getAttribute("title"));

			for (Element head : childElements(root, "head"))
			{
				for (Element meta : childElements(head, "meta"))
				{
					String name = meta.getAttribute("name");
					if (name.length() > 0)
						mediaList.getProperties(true).setProperty(name, meta.getAttribute("content"));
				}
			}

			for (Element body : childElements(root, "body"))
			{
				MediaListSegment bodySegment = null;
				for (Element child : childElements(body, null))
				{
					if (child.getTagName().equals("switch"))
					{
						MediaListSegment segment = new MediaListSegment();
						for (Element item : childElements(child, null))
						{
							MediaListRendition rendition = parseRendition(item);
							if (rendition != null)
								segment.addRendition(rendition);
						}
						mediaList.addSegment(segment);
					}
					else
					{
						MediaListRendition rendition = parseRendition(child);
						if (rendition == null)
							continue;
						if (bodySegment == null)
						{
							bodySegment = new MediaListSegment();
							mediaList.addSegment(bodySegment);
						}
						bodySegment.addRendition(rendition);
					}
				}
			}
			return mediaList;
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(logClass).error("MediaListUtils.parseMediaList: " + file, e);
		}
		return null;
	}

	private static File getMediaListFile(IApplicationInstance appInstance, String streamName, String streamExt)
	{
		if (appInstance == null || streamName == null)
			return null;
		String fileName = streamName;
		if (streamExt != null && streamExt.length() > 0 && !fileName.toLowerCase().endsWith("." + streamExt.toLowerCase()))
			fileName += "." + streamExt;
		String storagePath = appInstance.getStreamStoragePath();
		return storagePath == null ? new File(fileName) : new File(storagePath, fileName);
	}

	private static MediaListRendition parseRendition(Element element)
	{
		String tag = element.getTagName();
		int type;
		if (tag.equals("video"))
			type = 9;
		else if (tag.equals("audio"))
			type = 8;
		else if (tag.equals("textstream"))
			type = 18;
		else
			return null;

		MediaListRendition rendition = new MediaListRendition();
		rendition.setType(type);
		rendition.setName(element.getAttribute("src"));
		rendition.setBitrateTotal(intAttribute(element, "systemBitrate", -1));
		rendition.setSize(intAttribute(element, "width", 0), intAttribute(element, "height", 0));
		if (element.hasAttribute("systemLanguage"))
			rendition.setLanguage(element.getAttribute("systemLanguage"));
		if (element.hasAttribute("title"))
			rendition.setTitle(element.getAttribute("title"));
		if (element.hasAttribute("begin"))
			rendition.setPlayStart(secondsToMillis(element.getAttribute("begin")));
		if (element.hasAttribute("dur"))
			rendition.setPlayDuration(secondsToMillis(element.getAttribute("dur")));

		for (Element param : childElements(element, "param"))
		{
			String name = param.getAttribute("name");
			String value = param.getAttribute("value");
			if (name.equals("videoBitrate"))
				rendition.setBitrateVideo(Integer.parseInt(value.trim()));
			else if (name.equals("audioBitrate"))
				rendition.setBitrateAudio(Integer.parseInt(value.trim()));
			else if (name.equals("videoCodecId"))
				rendition.setVideoCodecId(value);
			else if (name.equals("audioCodecId"))
				rendition.setAudioCodecId(value);
			else if (name.length() > 0)
				rendition.getProperties(true).setProperty(name, value);
		}
		return rendition;
	}

	private static int intAttribute(Element element, String name, int defaultValue)
	{
		String value = element.getAttribute(name).trim();
		return value.length() == 0 ? defaultValue : Integer.parseInt(value);
	}

	private static long secondsToMillis(String value)
	{
		value = value.trim();
		if (value.endsWith("s"))
			value = value.substring(0, value.length() - 1);
		return (long)(Double.parseDouble(value) * 1000.0);
	}

	private static List<Element> childElements(Element parent, String tagName)
	{
		List<Element> ret = new ArrayList<Element>();
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			Node node = children.item(i);
			if (node instanceof Element && (tagName == null || ((Element)node).getTagName().equals(tagName)))
				ret.add((Element)node);
		}
		return ret;
	}
}
