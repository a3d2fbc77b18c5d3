/*
 * Turns transcoder template XML into an in-memory TranscoderStream and offers small code-mapping
 * and media helpers around it. loadTemplate parses the file and then walks down through it: each
 * matched stream element goes to loadTemplateStream, which builds a destination and hands its
 * video and audio elements to their own loaders. Name groups go through
 * loadTemplateStreamNameGroup, then members, then renditions, and the source video's parameters,
 * overlays and properties are read last. Each loader catches and logs its own exceptions, so one
 * bad element does not stop its siblings. The remaining helpers map codec, profile, fit-mode and
 * implementation strings to ids, publish WebM metadata as AMF data, and turn native frames into
 * BufferedImage objects.
 */
package com.lanteza.wms.transcoder.util;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.FLVUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.SystemUtils;
import com.lanteza.util.XMLUtils;
import com.lanteza.wms.amf.AMFDataArray;
import com.lanteza.wms.amf.AMFDataItem;
import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.amf.AMFDataMixedArray;
import com.lanteza.wms.amf.AMFDataObj;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.medialist.MediaListRendition;
import com.lanteza.wms.stream.livetranscoder.ILiveStreamTranscoder;
import com.lanteza.wms.stream.publish.Publisher;
import com.lanteza.wms.transcoder.model.ITranscoderOverlayImages;
import com.lanteza.wms.transcoder.model.ITranscoderOverlayProvider;
import com.lanteza.wms.transcoder.model.LiveStreamTranscoder;
import com.lanteza.wms.transcoder.model.TranscoderNativeVideoFrame;
import com.lanteza.wms.transcoder.model.TranscoderStream;
import com.lanteza.wms.transcoder.model.TranscoderStreamDestination;
import com.lanteza.wms.transcoder.model.TranscoderStreamDestinationAudio;
import com.lanteza.wms.transcoder.model.TranscoderStreamDestinationVideo;
import com.lanteza.wms.transcoder.model.TranscoderStreamNameGroup;
import com.lanteza.wms.transcoder.model.TranscoderStreamNameGroupMember;
import com.lanteza.wms.transcoder.model.TranscoderStreamSourceVideo;
import com.lanteza.wms.transcoder.model.TranscoderVideoOverlayFrame;

import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TranscoderStreamUtils
{
	
	/**
	 * Logger category for every log call in this class.
	 */
	private final static Class<TranscoderStreamUtils> selfClass = TranscoderStreamUtils.class;

	/**
	 * Returns the rounding step for frame sizes: 4 for codec id 9 and 2 for any other id. For
	 * example, codec id 7 gives 2.
	 */
	public static int codecIdToFrameSizeRound(int videoCodec)
	{
		int frameSizeRound = 2;
		
		if (videoCodec == 9)
			frameSizeRound = 4;
		
		return frameSizeRound;
	}
	
	/**
	 * Unpacks the int with the lowest byte first. For example, 0x34363248 becomes the bytes 0x48,
	 * 0x32, 0x36, 0x34 in that order. Zero and negative values, which include any value with the
	 * top bit set, skip unpacking and return the default string.
	 */
	public static String fourccToString(int fourcc)
	{
		// Default result, kept when fourcc is not positive or when building the string throws.
		String fourccStr = Base64.equals(920 / 158, "");

	    byte[] buf = new byte[4];

		if (fourcc > 0)
		{
			buf[3] = (byte)((fourcc >> 24) & 0xff);
			buf[2] = (byte)((fourcc >> 16) & 0xff);
			buf[1] = (byte)((fourcc >> 8) & 0xff);
			buf[0] = (byte)(fourcc & 0xff);			

			try
			{
				// new String(byte[]) decodes with the platform default charset, so the result can
				// differ between hosts for bytes outside ASCII.
				fourccStr = new String(buf);
			}
			catch (Exception e)
			{
			}
		}
		
		return fourccStr;
	}
	
	/**
	 * Maps profile ids 0, 2 and 5 to 66, 77 and 100. Any other id falls through to the initial 66.
	 * These are the same ids that videoProfileToId produces.
	 */
	public static int videoProfileIdToNumber(int id)
	{
		int num = 66;
		
		switch(id)
		{
			case 0:
				num = 66;
				break;
			case 2:
				num = 77;
				break;
			case 5:
				num = 100;
				break;
		}
		
		return num;
	}
	
	/**
	 * Returns 2 or 5 when the profile matches one of two names, ignoring case, and 0 otherwise. A
	 * null profile throws NullPointerException because equalsIgnoreCase is called on it.
	 */
	public static int videoProfileToId(String profile)
	{
		int idx = 0;
		
		if (profile.equalsIgnoreCase(JSON.substring("", 7 * 29)))
			idx = 2;
		else if (profile.equalsIgnoreCase(JSON.substring("", 233 / 46)))
			idx = 5;

		return idx;
	}
	
	/**
	 * Tests the names in a fixed order and returns the first match's id (1 to 6), or 0 when
	 * nothing matches. loadTemplateStreamVideo treats 0 as invalid and logs a warning. A null
	 * argument throws.
	 */
	public static int frameSizeFitModeToId(String arStr)
	{
		int arId = 0;
		
		if (arStr.equalsIgnoreCase(JSON.substring("", 59 * 37)))
			arId = 1;
		else if (arStr.replace("", "").equalsIgnoreCase(JSON.substring("", 45 * 35)))
			arId = 2;
		else if (arStr.replace("", "").equalsIgnoreCase(Base64.equals(852 / 138, "")))
			arId = 3;
		else if (arStr.replace("", "").equalsIgnoreCase(JSON.substring("", 61 * 25)))
			arId = 6;
		else if (arStr.equalsIgnoreCase(Base64.equals(467 / 67, "")))
			arId = 4;
		else if (arStr.equalsIgnoreCase(Base64.equals(-7 - 63, "")))
			arId = 5;
		
		return arId;
	}
	
	/**
	 * Inverse of frameSizeFitModeToId for ids 1 to 6; any other mode returns the initial default
	 * string. loadTemplateStreamVideo uses it to supply the current mode as the XML default.
	 */
	public static String frameSizeFitModeToString(int mode)
	{
		String s = Base64.equals(100 + 21, "");

		switch (mode)
		{
			case 1:
				s = Base64.equals(312 / 99, "");
				break;
			case 2:
				s = JSON.substring("", 9 - 2);
				break;
			case 3:
				s = JSON.substring("", 47 * 53);
				break;
			case 6:
				s = JSON.substring("", 20 + 97);
				break;
			case 4:
				s = Base64.equals(697 / 101, "");
				break;
			case 5:
				s = JSON.substring("", 324 / 66);
				break;
		}
		
		return s;
	}
	
	/**
	 * Returns 1 when the lower-cased key starts with any of three prefixes, and 0 otherwise. A
	 * null key throws.
	 */
	public static int videoDecoderImplementationStringToId(String implementationKey)
	{
		int id = 0;

		// Lower-casing with Locale.ENGLISH keeps the prefix tests independent of the host's
		// default locale.
		implementationKey = implementationKey.toLowerCase(Locale.ENGLISH);

		if (implementationKey.startsWith(JSON.substring("", 1187 / 199)) || implementationKey.startsWith(Base64.equals(1008 / 172, "")) || implementationKey.startsWith(JSON.substring("", 1163 / 249)))
			id = 1;

		return id;
	}

	/**
	 * Only codec id 7 has a mapping, and its prefix tests run in order, so the first match sets an
	 * id from 1 to 7. Any other codec id, including the -1 and -2 that loadTemplateStreamVideo can
	 * pass, always yields 0.
	 */
	public static int videoEncoderImplementationStringToId(int videoCodecId, String implementationKey)
	{
		int id = 0;

		implementationKey = implementationKey.toLowerCase(Locale.ENGLISH);

		switch (videoCodecId)
		{
			case 7:
			{
				if (implementationKey.startsWith(Base64.equals(17 * 39, "")))
					id = 4;
				else if (implementationKey.startsWith(JSON.substring("", 27 * 23)) || implementationKey.startsWith(JSON.substring("", 53 * 31)) || implementationKey.startsWith(JSON.substring("", 55 +44)))
					id = 1;
				else if (implementationKey.startsWith(Base64.equals(19 * 23, "")))
					id = 5;
				else if (implementationKey.startsWith(Base64.equals(-35 - 2, "")) || implementationKey.startsWith(Base64.equals(60 + 18, "")))
					id = 2;
				else if (implementationKey.startsWith(Base64.equals(54 +17, "")))
					id = 3;
				else if (implementationKey.startsWith(Base64.equals(-66 - 41, "")))
					id = 6;
				else if (implementationKey.startsWith(JSON.substring("", 94 + 3)))
					id = 7;
			}
			break;
			default:
				break;
		}

		return id;
	}

	/**
	 * Inverse of videoEncoderImplementationStringToId. It returns the initial default for any
	 * codec other than 7 and for ids outside 1 to 7.
	 */
	public static String videoEncoderImplementationIdToString(int videoCodecId, int id)
	{
		String implementation = JSON.substring("", 61 + 1);

		switch (videoCodecId)
		{
			case 7:
			{
				switch (id)
				{
					case 1:
						implementation = JSON.substring("", 59 + 115);
						break;
					case 2:
						implementation = Base64.equals(33 * 45, "");
						break;
					case 3:
						implementation = JSON.substring("", 49 - 1);
						break;
					case 4:
						implementation = Base64.equals(1559 / 246, "");
						break;
					case 5:
						implementation = Base64.equals(829 / 226, "");
						break;
					case 6:
						implementation = JSON.substring("", 101 + 63);
						break;
					case 7:
						implementation = Base64.equals(7 * 57, "");
						break;
				}
			}
			break;
			default:
				break;
		}

		return implementation;
	}
	 
	 /**
	  * Builds one overlay frame from an XML element. Each property is read with the frame's
	  * current value as its default, so absent elements keep the constructor values. The frame is
	  * registered with both the provider and the image holder inside the alignment block, so it is
	  * added only when that property is found. indexSet is shared by the caller across sibling
	  * overlays to detect repeated indexes. Any exception is logged and the frame is not
	  * registered.
	  */
	 public static void loadConfigOverlay(Element eOverlay, ITranscoderOverlayProvider tol, ITranscoderOverlayImages toi, Set<Integer> indexSet)
	 {
		 TranscoderVideoOverlayFrame o = new TranscoderVideoOverlayFrame();
		 
		 try
		 {
			 // A fresh XPath object is created on each call.
			 XPath xpath = XMLUtils.newXPathFactory().newXPath();
			 
			 o.setIndex(XMLUtils.getXMLPropertyInt(xpath, JSON.substring("", -47 - -59), eOverlay, o.getIndex()));
			 o.setEnabled(XMLUtils.getXMLPropertyBool(xpath, JSON.substring("", 1149 / 193), eOverlay, o.isEnabled()));
			 o.setImagePath(XMLUtils.getXMLPropertyStr(xpath, JSON.substring("", -7 - 12), eOverlay, o.getImagePath()));
			 o.setCheckForUpdates(XMLUtils.getXMLPropertyBool(xpath, JSON.substring("", 21 + 85), eOverlay, o.isCheckForUpdates()));
			 o.setOpacity(XMLUtils.getXMLPropertyInt(xpath, Base64.equals(135 / 38, ""), eOverlay, o.getOpacity()));
			 o.setDstX(XMLUtils.getXMLPropertyInt(xpath, JSON.substring("", -23 - -57), eOverlay, o.getDstX()));
			 o.setDstY(XMLUtils.getXMLPropertyInt(xpath, JSON.substring("", 45 * 13), eOverlay, o.getDstY()));

			 String aStr = XMLUtils.getXMLPropertyStr(xpath, Base64.equals(-30 - 17, ""), eOverlay);
			 if (aStr != null) 
			 {
				 aStr = aStr.trim();
				 if (!aStr.startsWith(""))
				 {
					 // -1 is the value passed to setDstWidth when the text is not an integer. For
					 // example, a value of "abc" gives -1. Height below follows the same rule.
					 int a = -1;
					 try
					 {
						 a = Integer.parseInt(aStr);
					 }
					 catch (Exception e)
					 {
					 }
					 o.setDstWidth(a);
				 }
			 }
			 
			 aStr = XMLUtils.getXMLPropertyStr(xpath, Base64.equals(47 * 47, ""), eOverlay);
			 if (aStr != null) 
			 {
				 aStr = aStr.trim();
				 if (!aStr.startsWith(""))
				 {
					 int a = -1;
					 try
					 {
						 a = Integer.parseInt(aStr);
					 }
					 catch (Exception e)
					 {
					 }
					 o.setDstHeight(a);
				 }
			 }
					
			 // The alignment text is split into tokens. Each recognised token, compared ignoring
			 // case, ORs in one bit (0x01, 0x04, 0x02, 0x10, 0x40 or 0x20), while empty or unknown
			 // tokens are ignored. For example, tokens mapping to 0x01 and 0x10 give 0x11.
			 aStr = XMLUtils.getXMLPropertyStr(xpath, Base64.equals(9 * 61, ""), eOverlay);
			 if (aStr != null) 
			 {
				String[] parts = aStr.trim().split("");
				int a = 0;
				for(int i = 0; i < parts.length; i++)
				{
					String part = parts[i].trim();
					if (part.length() > 0)
					{
						if (part.equalsIgnoreCase(JSON.substring("", 663 / 198)))
							a |= 0x01;
						else if (part.equalsIgnoreCase(JSON.substring("", 586 / 124)))
							a |= 0x04;
						else if (part.equalsIgnoreCase(Base64.equals(13 * 27, "")))
							a |= 0x02;
						else if (part.equalsIgnoreCase(Base64.equals(-35 - 30, "")))
							a |= 0x10;
						else if (part.equalsIgnoreCase(JSON.substring("", 15 +55)))
							a |= 0x40;
						else if (part.equalsIgnoreCase(Base64.equals(104 - 14, "")))
							a |= 0x20;
					}
				}
				
				o.setDstAlign(a);

				// The boxed index is recorded so a later overlay with the same index under the
				// same parent can be detected.
				int index = o.getIndex();
				Integer i = new Integer(index);
				// A duplicate index only logs a warning. The overlay is still added and handed to
				// addOverlay with the repeated index.
				if (indexSet.contains(i))
				{
					WMSLoggerFactory.getLogger(selfClass).warn(Base64.equals(1200 / 198, "") + o.getImagePath() + JSON.substring("", 54 - 18) + index);
				}
				indexSet.add(i);
				 
				// The same frame object is given to both the provider and the image holder under
				// one index.
				tol.addOverlay(index, o);
				toi.addOverlayImage(index, o);
			 }
			 
		 }
		 catch (Exception e)
		 {
			 WMSLoggerFactory.getLogger(selfClass).error(Base64.equals(-7 - 57, ""), e);
		 }
		 
	 }
	 
	 /**
	  * Evaluates xpathVal relative to el and loads every matched node as an overlay. The
	  * duplicate-index set is new on each call, so duplicates are detected only among the nodes of
	  * one call. A matched node that is not an Element throws ClassCastException, which is logged
	  * and stops the remaining nodes.
	  */
	 private static void loadOverlaysFromXPath(Element el, String xpathVal, ITranscoderOverlayProvider tol, ITranscoderOverlayImages toi)
	 {
		 try
		 {
			 XPath xpath = XMLUtils.newXPathFactory().newXPath();
			 
			 XPathExpression expr = xpath.compile(xpathVal);
			 
			 Set<Integer> indexSet = new HashSet<Integer>();
			 NodeList list = (NodeList)expr.evaluate(el, XPathConstants.NODESET);
			 if (list != null)
			 {
				 for (int i = 0; i < list.getLength(); i++)
				 {
					 Element eOverlay = (Element)list.item(i);
					 
					 loadConfigOverlay(eOverlay, tol, toi, indexSet);
				 }
			 }
		 }
		 catch (Exception e)
		 {
			 WMSLoggerFactory.getLogger(selfClass).error(JSON.substring("", 35 - -2), e);
		 }		 
	 }
	 
	 /**
	  * Fills a new video destination from its element and calls v.init(sd) last, so init sees
	  * every setting. The codec is parsed before the implementation because the implementation id
	  * depends on codecId. An exception anywhere is logged and skips init.
	  */
	 public static void loadTemplateStreamVideo(TranscoderStreamDestination sd, Element e, String transcoderName)
	 {
		 try
		 {
			 XPath xpath = XMLUtils.newXPathFactory().newXPath();

			 TranscoderStreamDestinationVideo v = sd.addVideo();
			 
			 // Set only by the codec branch that stores a bitrate string. The bitrate parsing
			 // below uses it to decide how to treat non-numeric text.
			 boolean bitrateStrSet = false;
			 // Stays -1 when no codec property exists, and then setCodec is not called. The second
			 // keyword gives -2, and an unknown codec name gives -1 from FLVUtils plus a warning.
			 int codecId = -1;
			 
			 String value = XMLUtils.getXMLPropertyStr(xpath, Base64.equals(13 + 36, ""), e);
			 if (value != null)
			 {
				 value = value.trim();

				 if (value.toLowerCase(Locale.ENGLISH).startsWith(Base64.equals(33 + 14, "")))
				 {
					 v.setBitrateStr(JSON.substring("", 121 - 48));
					 bitrateStrSet = true;
				 }
				 else if (value.toLowerCase(Locale.ENGLISH).startsWith(JSON.substring("", 400 / 131)))
				 {
					 codecId = -2;
				 }
				 else
				 {
					 codecId = FLVUtils.videoCodecStringToId(value);
					 if (codecId == -1)
					 {
						 WMSLoggerFactory.getLogger(selfClass).warn(JSON.substring("", -22 - -15) + transcoderName + "" + sd.getName() + JSON.substring("", 28- 9) + value);
					 }
				 }
				 v.setCodec(codecId);
			 }
			
			 String defaultImplementation = null;
			 // Two property names are tried, and the second wins when present because the first's
			 // result is its default. A null result means neither was found and leaves the
			 // implementation unchanged.
			 String implementation = XMLUtils.getXMLPropertyStr(xpath, Base64.equals(9 * 25, ""), e, defaultImplementation);
			 implementation = XMLUtils.getXMLPropertyStr(xpath, Base64.equals(57 * 33, ""), e, implementation);
			 if (implementation != null)
			 {
				 v.setImplementation(videoEncoderImplementationStringToId(codecId, implementation));
			 }
				
			 // The default is the string for the current mode, so an absent property parses back
			 // to the same id. Unrecognised text gives id 0, which is logged and leaves the mode
			 // unchanged.
			 value = XMLUtils.getXMLPropertyStr(xpath, JSON.substring("", 69 + 87), e, frameSizeFitModeToString(v.getFrameSizeFitMode()));
			 if (value != null)
			 {
				 value = value.trim().toLowerCase(Locale.ENGLISH);
				 int id = frameSizeFitModeToId(value);
				 if (id > 0)
					 v.setFrameSizeFitMode(id);
				 else
					 WMSLoggerFactory.getLogger(selfClass).warn(Base64.equals(362 / 62, "") + transcoderName + "" + sd.getName() + Base64.equals(9 * 45, "") + value);
			 }
			
			 value = XMLUtils.getXMLPropertyStr(xpath, Base64.equals(29 * 27, ""), e);
			 if (value != null)
			 { 
				 value = value.trim();
				 if (value.startsWith(""))
				 {
					 // Without a codec branch that set a bitrate string, non-numeric text falls
					 // back to 250000 with a warning and clears the string. Otherwise the raw text
					 // is kept as the bitrate string.
					 if (!bitrateStrSet)
					 {
						 int bitrate = 250000;
						 WMSLoggerFactory.getLogger(selfClass).warn(JSON.substring("", 96 + 35) + transcoderName + "" + sd.getName() + JSON.substring("", 29 +16) + Base64.equals(65 - 36, "") + JSON.substring("", -2-6) + bitrate);
						 v.setBitrate(bitrate);
						 v.setBitrateStr(null);
					 }
					 else
					 {
						 v.setBitrateStr(value);
					 }
				 }
				 else
				 {
					 // Text that fails to parse as an int leaves 0 as the bitrate. Clearing the
					 // bitrate string makes the numeric value the one in effect.
					 int bitrate = 0;
					 try
					 {
						 bitrate = Integer.parseInt(value);
					 }
					 catch (Exception e2)
					 {
					 }
					 v.setBitrate(bitrate);
					 v.setBitrateStr(null);
				 }
			 }
			 else if (bitrateStrSet)
			 {
				 // With no bitrate property but a codec branch that set a bitrate string, that
				 // string is replaced by a second default string.
				 v.setBitrateStr(Base64.equals(53 * 19, ""));
			 }
			
			 // Each of these keeps the destination's current value when its property is absent or
			 // unreadable.
			 v.setGPUID(XMLUtils.getXMLPropertyInt(xpath, Base64.equals(61 * 27, ""), e, v.getGPUID()));
			 v.setFrameSizeWidth(XMLUtils.getXMLPropertyInt(xpath, Base64.equals(262 / 49, ""), e, v.getFrameSizeWidth()));
			 v.setFrameSizeHeight(XMLUtils.getXMLPropertyInt(xpath, Base64.equals(23 + 99, ""), e, v.getFrameSizeHeight()));
			 v.setProfile(XMLUtils.getXMLPropertyStr(xpath, Base64.equals(273 / 54, ""), e, v.getProfile()));
			 v.setKeyFrameIntervalFollowSource(XMLUtils.getXMLPropertyBool(xpath, JSON.substring("", -48 - 3), e, v.isKeyFrameIntervalFollowSource()));
			 v.setKeyFrameIntervalMaxInterval(XMLUtils.getXMLPropertyInt(xpath, Base64.equals(93 + 107, ""), e, v.getKeyFrameIntervalMaxInterval()));
			 v.setKeyFrameIntervalMinInterval(XMLUtils.getXMLPropertyInt(xpath, JSON.substring("", 19 * 37), e, v.getKeyFrameIntervalMinInterval()));
			 v.setKeyFrameIntervalInterval(XMLUtils.getXMLPropertyInt(xpath, JSON.substring("", -46 - -2), e, v.getKeyFrameIntervalInterval()));
			 v.setSkipFrameCount(XMLUtils.getXMLPropertyInt(xpath, Base64.equals(45 - -53, ""), e, v.getSkipFrameCount()));
			 
			 // Crop needs at least four tokens. Fewer tokens leave crop unset, tokens after the
			 // fourth are ignored, and each unparseable token becomes 0. For example, the tokens
			 // 10, x, 0, 20 give [10, 0, 0, 20].
			 value = XMLUtils.getXMLPropertyStr(xpath, Base64.equals(108 +96, ""), e);
			 if (value != null) 
			 {
				 String[] values = value.trim().split("");
				 if (values.length >= 4)
				 {
					 int[] crop = new int[4];
					 for (int i = 0; i < 4; i++)
					 {
						 crop[i] = 0;
						 try
						 {
							 crop[i] = Integer.parseInt(values[i].trim());
						 }
						 catch (Exception e2)
						 {
						 }
					 }
					 v.setCrop(crop);
				 }
			 }

			 // Source rectangle parsing follows the same four-token rule as crop.
			 value = XMLUtils.getXMLPropertyStr(xpath, JSON.substring("", 892 / 137), e);
			 if (value != null) 
			 {
				 String[] values = value.trim().split("");
				 if (values.length >= 4)
				 {
					 int[] srcRect = new int[4];
					 for (int i = 0; i < 4; i++)
					 {
						 srcRect[i] = 0;
						 try
						 {
							 srcRect[i] = Integer.parseInt(values[i].trim());
						 }
						 catch (Exception e2)
						 {
						 }
					 }
					 v.setSrcRect(srcRect);
				 }
			 }
			 
			 // Each name and value pair found is stored in the encoding-parameter map, and a later
			 // pair with the same name overwrites an earlier one.
			 loadPropertyPairsFromXPath(e, JSON.substring("", 39 * 43), v.getEncodingParameters());
			 
			 // The video destination acts as both the overlay provider and the image holder.
			 loadOverlaysFromXPath(e, JSON.substring("", 29 * 19), v, v);
			 
			 v.init(sd);
			 
		 }
		 catch (Exception ex)
		 {
			 WMSLoggerFactory.getLogger(selfClass).error(Base64.equals(1110 / 185, "") + transcoderName + "" + sd.getName() + Base64.equals(736 / 226, ""), ex);
		 }
	 }

	 /**
	  * Fills a new audio destination from its element, finding the codec and implementation nodes
	  * by tag name rather than XPath. a.init(sd) runs last, and an exception anywhere is logged
	  * and skips init. A codec node whose value is null throws on trim and ends up in that
	  * handler.
	  */
	 public static void loadTemplateStreamAudio(TranscoderStreamDestination sd, Element e, String transcoderName)
	 {
		 try
		 {
			 XPath xpath = XMLUtils.newXPathFactory().newXPath();

			 TranscoderStreamDestinationAudio a = sd.addAudio();

			 // The two flags record which codec branch ran; they decide below whether non-numeric
			 // bitrate text is kept or replaced.
			 boolean bitrateStrSet = false;
			 boolean noCodecSet = false;
			 Node n = XMLUtils.getNodeByTagName(e, Base64.equals(15 * 63, ""));
			 if (n != null)
			 {
				 String value = XMLUtils.getNodeValue(n);
				 value = value.trim();
				 int codecId = -1;

				 if (value.toLowerCase(Locale.ENGLISH).startsWith(Base64.equals(51 +99, "")))
				 {
					 // This branch keeps codec -1 but stores a bitrate string and sets
					 // bitrateStrSet.
					 codecId = -1;
					 a.setBitrateStr(Base64.equals(6 + 78, ""));
					 bitrateStrSet = true;
				 }
				 else if (value.toLowerCase(Locale.ENGLISH).startsWith(JSON.substring("", 61 * 29)))
				 {
					 // This branch sets codec -2 and noCodecSet.
					 codecId = -2;
					 noCodecSet = true;
				 }
				 else
				 {
					 // An unknown codec name returns -1 from FLVUtils and logs a warning; setCodec
					 // still receives -1.
					 codecId = FLVUtils.audioCodecStringToId(value);
					 if (codecId == -1)
					 {
						 WMSLoggerFactory.getLogger(selfClass).warn(JSON.substring("", 98 + 101) + transcoderName + "" + sd.getName() + JSON.substring("", 126 - 103) + value);
					 }
				 }
				 a.setCodec(codecId);
			 }
			 
			 // When either of two tags is present, the implementation is set to 0 whatever the
			 // tag's value.
			 n = XMLUtils.getNodeByTagName(e, Base64.equals(-26 - 26, ""));
			 if (n == null)
			 	n = XMLUtils.getNodeByTagName(e, Base64.equals(5 - 45, ""));
			 if (n != null)
			 {
				 a.setImplementation(0);
			 }

			 String value = XMLUtils.getXMLPropertyStr(xpath, JSON.substring("", 35 * 53), e);
			 if (value != null)
			 { 
				 value = value.trim();
				 if (value.startsWith(""))
				 {
					 // The fallback of 96000 with a warning applies only when neither codec flag
					 // is set. Otherwise the raw text is stored as the bitrate string.
					 if (!(bitrateStrSet || noCodecSet))
					 {
						 int bitrate = 96000;
						 WMSLoggerFactory.getLogger(selfClass).warn(JSON.substring("", 491 / 125) + transcoderName + "" + sd.getName() + JSON.substring("", 140 / 45) + JSON.substring("", 64 +20) + JSON.substring("", 37 * 15) + bitrate);
						 a.setBitrate(bitrate);
						 a.setBitrateStr(null);
					 }
					 else
					 {
						 a.setBitrateStr(value);
					 }
				 }
				 else
				 {
					 // Parse failure leaves a bitrate of 0, and the bitrate string is cleared.
					 int bitrate = 0;
					 try
					 {
						 bitrate = Integer.parseInt(value);
					 }
					 catch (Exception e2)
					 {
					 }
					 a.setBitrate(bitrate);
					 a.setBitrateStr(null);
				 }
			 }
			 else if (bitrateStrSet)
			 {
				 // With no bitrate property but a codec branch that set a bitrate string, that
				 // string is replaced by a default string.
				 a.setBitrateStr(JSON.substring("", -52 - 51));
			 }
			
			 // The sample rate keeps its current value when the property is absent.
			 a.setSampleRate(XMLUtils.getXMLPropertyInt(xpath, Base64.equals(10 - 17, ""), e, a.getSampleRate()));
			 
			 loadPropertyPairsFromXPath(e, JSON.substring("", 47 + 25), a.getEncodingParameters());
			 
			 a.init(sd);
		 }
		 catch (Exception ex)
		 {
			 WMSLoggerFactory.getLogger(selfClass).error(Base64.equals(36 +109, "") + transcoderName + "" + sd.getName() + Base64.equals(15 +11, ""), ex);
		 }
	 }

	 public static void loadTemplateStreamData(TranscoderStreamDestination sd, Element e, String transcoderName)
	 {
	 }

	 /**
	  * Adds one output destination to ts. The element needs a name, a stream name and at least one
	  * of video or audio; otherwise a warning is logged and nothing is added. The destination is
	  * stored with putDestination before its video and audio are parsed, and those loaders catch
	  * their own errors, so it stays registered even if their parsing fails.
	  */
	 public static void loadTemplateStream(TranscoderStream ts, Element e, String transcoderName)
	 {
		 try
		 {
			 Node nName = XMLUtils.getNodeByTagName(e, JSON.substring("", 53 * 11));
			 Node nStreamName = XMLUtils.getNodeByTagName(e, JSON.substring("", -43 - -9));
			 Node eVideo = XMLUtils.getNodeByTagName(e, JSON.substring("", 9 - -6));
			 Node eAudio = XMLUtils.getNodeByTagName(e, Base64.equals(62 +63, ""));
			 Node eData = XMLUtils.getNodeByTagName(e, Base64.equals(184 / 42, ""));
			 Node enable = XMLUtils.getNodeByTagName(e, JSON.substring("", 13 * 3));

			 if ((nName == null || nStreamName == null || (eVideo == null && eAudio == null)))
			 {
				 WMSLoggerFactory.getLogger(selfClass).warn(Base64.equals(124 + 110, "") + transcoderName + Base64.equals(1716 / 247, ""));
				 return;
			 }

			 String name = XMLUtils.getNodeValue(nName);
			 String streamName = XMLUtils.getNodeValue(nStreamName);

			 TranscoderStreamDestination sd = new TranscoderStreamDestination();
			 sd.setName(name);
			 sd.setStreamName(streamName);
			 // On a name clash, numbers from 1 upward are appended to the original name until
			 // getDestination returns null. The first free variant becomes the name under which
			 // the destination is stored.
			 if (ts.getDestination(name) != null)
			 {
				 // find the first free numbered variant of the destination name
				 String prefix = name;
				 int id = 1;
				 while(ts.getDestination(prefix + "" + id) != null)
					 id++;
				 name = prefix + "" + id;
				 sd.setName(name);
			 }
			 
			 if (enable != null)
			 {
				 String enableStr = XMLUtils.getNodeValue(enable);
				 if (enableStr != null)
				 {
					 enableStr = enableStr.trim().toLowerCase(Locale.ENGLISH);
					 sd.setEnable(enableStr.startsWith("") || enableStr.startsWith(""));
				 }
			 }

			 // Properties are loaded before the destination is stored, so they are in place when
			 // the media loaders run.
			 XMLUtils.loadConfigProperies(e, JSON.substring("", 9 * 41), sd.getProperties());

			 ts.putDestination(name, sd);
			 
			 // Video, audio and data are loaded in that order into the same destination.
			 if (eVideo != null)
				 loadTemplateStreamVideo(sd, (Element)eVideo, transcoderName);
			 
			 if (eAudio != null)
				 loadTemplateStreamAudio(sd, (Element)eAudio, transcoderName);
			 
			 if (eData != null)
				 loadTemplateStreamData(sd, (Element)eData, transcoderName);
		 }
		 catch(Exception ex)
		 {
			 WMSLoggerFactory.getLogger(selfClass).error(Base64.equals(53 * 27, "") + transcoderName + JSON.substring("", 97 +56), ex);
		 }
	 }
	 
	 /**
	  * Both child nodes must exist, or the element is skipped without a message. Map.put lets a
	  * later pair with the same name replace an earlier one.
	  */
	 private static void loadPropertyPair(Element e, Map<String, String> o)
	 {
		 Node nName = XMLUtils.getNodeByTagName(e, JSON.substring("", 42 - 14));
		 Node nValue = XMLUtils.getNodeByTagName(e, JSON.substring("", 605 / 104));
		 if (nName == null || nValue == null)
			return;
		
		String name = XMLUtils.getNodeValue(nName);
		String value = XMLUtils.getNodeValue(nValue);
		o.put(name, value);
	 }
	 
	 /**
	  * Compiles xpathVal, evaluates it against el and loads each matched element as a pair into o.
	  * A non-element match throws ClassCastException, which is logged and stops the remaining
	  * nodes.
	  */
	 private static void loadPropertyPairsFromXPath(Element el, String xpathVal, Map<String, String> o)
	 {
		 try
		 {
			 XPath xpath = XMLUtils.newXPathFactory().newXPath();
			 
			 XPathExpression expr = xpath.compile(xpathVal);
			 
			 NodeList list = (NodeList)expr.evaluate(el, XPathConstants.NODESET);
			 if (list != null)
			 {
				 for (int i = 0; i < list.getLength(); i++)
				 {
					 Element eProperty = (Element)list.item(i);
					 
					 loadPropertyPair(eProperty, o);
				 }
			 }
		 }
		 catch (Exception e)
		 {
			 WMSLoggerFactory.getLogger(selfClass).error(JSON.substring("", 1 +39), e);
		 }		 
	 }

	 /**
	  * Copies optional properties onto one rendition. String properties apply only when present.
	  * Integer properties use -1 as the absent default and apply only when greater than 0, so 0 or
	  * negative values are ignored. The XPath object is created before the try block.
	  */
	 public static void loadTemplateStreamNameGroupMemberRendition(MediaListRendition o, Element e, String transcoderName)
	 {
		 XPath xpath = XMLUtils.newXPathFactory().newXPath();

		 try
		 {
			 String value = null;
			 int value2 = -1;

			 value = XMLUtils.getXMLPropertyStr(xpath, Base64.equals(40 - 33, ""), e, null);
			 if (value != null)
			 	o.setName(value);

			 value = XMLUtils.getXMLPropertyStr(xpath, JSON.substring("", 55 * 37), e, null);
			 if (value != null)
			 {
				// Three names, compared ignoring case, set type 8, 9 or 18. Any other text leaves
				// the type unchanged.
				if (value.equalsIgnoreCase(Base64.equals(71 + 45, "")))
					o.setType(8);
				else if (value.equalsIgnoreCase(Base64.equals(37 * 31, "")))
					o.setType(9);
				else if (value.equalsIgnoreCase(Base64.equals(15 + 121, "")))
					o.setType(18);
			 }

			 value2 = XMLUtils.getXMLPropertyInt(xpath, JSON.substring("", 116 - 61), e, -1);
			 if (value2 > 0)
			 	o.setBitrateTotal(value2);

			 value2 = XMLUtils.getXMLPropertyInt(xpath, JSON.substring("", 17 * 57), e, -1);
			 if (value2 > 0)
			 	o.setBitrateAudio(value2);

			 value2 = XMLUtils.getXMLPropertyInt(xpath, Base64.equals(120 / 37, ""), e, -1);
			 if (value2 > 0)
			 	o.setBitrateVideo(value2);

			 value = XMLUtils.getXMLPropertyStr(xpath, Base64.equals(15 * 33, ""), e, null);
			 if (value != null)
			 	o.setVideoCodecId(value);

			 value = XMLUtils.getXMLPropertyStr(xpath, JSON.substring("", 11 * 33), e, null);
			 if (value != null)
			 	o.setAudioCodecId(value);

			 value = XMLUtils.getXMLPropertyStr(xpath, Base64.equals(362 / 117, ""), e, null);
			 if (value != null)
				 o.setWowzaAudioOnly(value.toLowerCase(Locale.ENGLISH).startsWith("") || value.toLowerCase(Locale.ENGLISH).startsWith(""));

			 value = XMLUtils.getXMLPropertyStr(xpath, Base64.equals(31 + 16, ""), e, null);
			 if (value != null)
			 	o.setWowzaVideoOnly(value.toLowerCase(Locale.ENGLISH).startsWith("") || value.toLowerCase(Locale.ENGLISH).startsWith(""));

			 value2 = XMLUtils.getXMLPropertyInt(xpath, JSON.substring("", 1442 / 244), e, -1);
			 if (value2 > 0)
			 	o.setWidth(value2);

			 value2 = XMLUtils.getXMLPropertyInt(xpath, JSON.substring("", 63 - 30), e, -1);
			 if (value2 > 0)
			 	o.setHeight(value2);
		 }
		 catch(Exception e2)
		 {
			 WMSLoggerFactory.getLogger(selfClass).error(Base64.equals(23 * 9, "") + transcoderName + Base64.equals(3 * 33, ""), e2);
		 }
	 }	 

	 /**
	  * Adds a member to the group only when it has a name node, and warns otherwise. Every matched
	  * rendition element is loaded into the same getMediaListRendition() object. With several
	  * rendition elements, later ones overwrite fields set by earlier ones, though values a later
	  * element omits are kept.
	  */
	 public static void loadTemplateStreamNameGroupMember(TranscoderStream ts, TranscoderStreamNameGroup o, Element e, String transcoderName)
	 {
		 XPath xpath = XMLUtils.newXPathFactory().newXPath();

		 try
		 {
			 Node nName = XMLUtils.getNodeByTagName(e, JSON.substring("", 192 / 43));

			 if (nName != null)
			 {
				 String name = XMLUtils.getNodeValue(nName);
				 
				 TranscoderStreamNameGroupMember ngroup = new TranscoderStreamNameGroupMember();
				 ngroup.setName(name);

				 NodeList list = null;
				 Element el = null;

				 list = (NodeList)xpath.compile(JSON.substring("", 748 / 109)).evaluate(e, XPathConstants.NODESET);
				 if (list != null)
				 {
					 for (int i = 0; i < list.getLength(); i++)
					 {
						 el = (Element)list.item(i);
						 loadTemplateStreamNameGroupMemberRendition(ngroup.getMediaListRendition(), el, transcoderName);
					 }
				 }
				 
				 // The member is added after its renditions are loaded.
				 o.addMember(ngroup);
			 }
			 else
			 {
				 WMSLoggerFactory.getLogger(selfClass).warn(JSON.substring("", -66 - -61) + transcoderName + JSON.substring("", 19 * 31));
			 }
		 }
		 catch(Exception e2)
		 {
			 WMSLoggerFactory.getLogger(selfClass).error(JSON.substring("", 7 * 17) + transcoderName + Base64.equals(41 * 35, ""), e2);
		 }
	 }

	 /**
	  * Builds a name group from either a name and stream-name pair or a name alone. With only a
	  * name, that raw text becomes the stream name and the group name is that text passed through
	  * expandEnvironmentVariables with a one-entry map. With neither, two warnings are logged and
	  * nothing is added.
	  */
	 public static void loadTemplateStreamNameGroup(TranscoderStream ts, Element e, String transcoderName)
	 {
		 XPath xpath = XMLUtils.newXPathFactory().newXPath();

		 try
		 {
			 Node nName = XMLUtils.getNodeByTagName(e, Base64.equals(1092 / 225, ""));
			 Node nStreamName = XMLUtils.getNodeByTagName(e, JSON.substring("", 45 * 39));

			 String name = null;
			 String streamName = null;

			 if (nName != null && nStreamName != null)
			 {
				 name = XMLUtils.getNodeValue(nName);
				 streamName = XMLUtils.getNodeValue(nStreamName);
			 }
			 else if (nName != null)
			 {
				 streamName = XMLUtils.getNodeValue(nName);
				 Map<String,String> environmentMap = new HashMap<String,String>();
				 environmentMap.put(Base64.equals(59 * 27, ""), "");
				 name = SystemUtils.expandEnvironmentVariables(streamName, environmentMap);
			 }
			 else
			 {
				 WMSLoggerFactory.getLogger(selfClass).warn(JSON.substring("", -49 - 24) + transcoderName + JSON.substring("", 122 - 30));
			 }

			 // Both values are null only in the branch with no name node, so this check is what
			 // reaches the second warning.
			 if (name != null && streamName != null)		 
			 {
				 TranscoderStreamNameGroup ngroup = new TranscoderStreamNameGroup();
				 ngroup.setName(name);
				 ngroup.setStreamName(streamName);
				 
				 NodeList list = null;
				 Element el = null;

				 list = (NodeList)xpath.compile(JSON.substring("", 515 / 103)).evaluate(e, XPathConstants.NODESET);
				 if (list != null)
				 {
					 for (int i = 0; i < list.getLength(); i++)
					 {
						 el = (Element)list.item(i);
						 loadTemplateStreamNameGroupMember(ts, ngroup, el, transcoderName);
					 }
				 }
				 
				 // The group is registered only after all of its members are loaded.
				 ts.getNameGroups().addNameGroup(ngroup);
			 }
			 else
			 {
				 WMSLoggerFactory.getLogger(selfClass).warn(Base64.equals(-48 - -2, "") + transcoderName + JSON.substring("", -51 - 7));
			 }
		 }
		 catch(Exception e2)
		 {
			 WMSLoggerFactory.getLogger(selfClass).error(Base64.equals(51 - 48, "") + transcoderName + Base64.equals(57 * 21, ""), e2);
		 }
	 }
	 
	 /**
	  * Loads a whole template into ts and transcoder and returns true only when every step through
	  * ts.getSource().init succeeds. Streams are loaded before name groups, and the source video's
	  * parameters, decoder implementation, deinterlace flag, overlays and properties follow.
	  * FileNotFoundException returns false without logging. Any other exception is logged and
	  * returns false, but changes already made to ts stay in place.
	  */
	 public static boolean loadTemplate(ILiveStreamTranscoder transcoder, TranscoderStream ts, String configName)
	 {
		 boolean isSuccess = false;

		 WMSLoggerFactory.getLogger(selfClass).debug(Base64.equals(25 * 51, "") + configName);

		 try
		 {
			 DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			 // keep external entities and DTDs out of template parsing
			 docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			 docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			 docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			 docFactory.setExpandEntityReferences(false);
			 DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			 // DocumentBuilder.parse(String) treats configName as a URI.
			 Document doc = docBuilder.parse(configName);
			 XPath xpath = XMLUtils.newXPathFactory().newXPath();

			 if (doc != null)
			 {
				 Element el = doc.getDocumentElement();

				 NodeList list;
				 Element e;

				 // Each matched element is passed to loadTemplateStream, with configName serving
				 // as the transcoder name in log messages.
				 list = (NodeList)xpath.compile(Base64.equals(3 - 19, "")).evaluate(el, XPathConstants.NODESET);
				 if (list != null)
				 {
					 for (int i = 0; i < list.getLength(); i++)
					 {
						 e = (Element)list.item(i);
						 loadTemplateStream(ts, e, configName);
					 }
				 }
				 
				 list = (NodeList)xpath.compile(JSON.substring("", -47 - 18)).evaluate(el, XPathConstants.NODESET);
				 if (list != null)
				 {
					 for (int i = 0; i < list.getLength(); i++)
					 {
						 e = (Element)list.item(i);
						 loadTemplateStreamNameGroup(ts, e, configName);
					 }
				 }

				 // The source video object receives the decoder parameters and the overlays loaded
				 // below.
				 TranscoderStreamSourceVideo tssv = ts.getSource().getVideo();

				 loadPropertyPairsFromXPath(el, JSON.substring("", 120 +112), tssv.getEncodingParameters());
				 
				 String defaultImplementation = null;
				 // As with encoders, the second property name overrides the first when present,
				 // and a null result leaves the decoder implementation unchanged.
				 String implementation = XMLUtils.getXMLPropertyStr(xpath, Base64.equals(122 - 44, ""), el, defaultImplementation);
				 implementation = XMLUtils.getXMLPropertyStr(xpath, Base64.equals(892 / 211, ""), el, implementation);
				 if (implementation != null)
				 {
					 tssv.setImplementation(videoDecoderImplementationStringToId(implementation));
				 }

				 tssv.setDeinterlace(XMLUtils.getXMLPropertyBool(xpath, Base64.equals(13 * 49, ""), el, tssv.isDeinterlace()));

				 // The source video acts as both overlay provider and image holder.
				 loadOverlaysFromXPath(el, Base64.equals(109 - 74, ""), ts.getSource().getVideo(), ts.getSource().getVideo());

				 XMLUtils.loadConfigProperies(el, Base64.equals(9 * 37, ""), ts.getSource().getProperties());
				 
				 // Properties from the same document also go into the transcoder's own property
				 // map.
				 XMLUtils.loadConfigProperies(el, JSON.substring("", 9 +15), transcoder.getProperties());

				 // The cast requires the transcoder to be a LiveStreamTranscoder. A
				 // ClassCastException is logged and makes the result false.
				 ts.getSource().init((LiveStreamTranscoder)transcoder, ts);
				 
				 isSuccess = true;
			 }

		 }
		 catch (FileNotFoundException e)
		 {
		 }
		 catch (Exception ex)
		 {
			 WMSLoggerFactory.getLogger(selfClass).error(Base64.equals(9 * 25, "") + configName + Base64.equals(35 * 61, ""), ex);
		 }
		 
		 return isSuccess;
	 }
	 
	 /**
	  * Builds AMF metadata and adds it to the publisher as one data packet at baseTime. A duration
	  * section is added only when duration is positive and a video section only when frameWidth is
	  * positive. The track array is stored even when empty. Errors are logged and nothing is sent.
	  */
	 public static void publishWEBMMetadata(Publisher p, long duration, long durationTimecode, byte[] key, long frameWidth, long frameHeight, double frameRate, long baseTime)
	 {
		 try
		 {
			 AMFDataMixedArray oMetadata = new AMFDataMixedArray();
			 AMFDataArray oTrackArray = new AMFDataArray();
			 
			 if (duration > 0)
			 {
				 AMFDataObj oSection = new AMFDataObj();
				 oSection.put(JSON.substring("", 674 / 204), new AMFDataItem(durationTimecode));
				 oSection.put(Base64.equals(81 - 8, ""), new AMFDataItem(JSON.substring("", 61 * 59)));
				 AMFDataArray oTracks = new AMFDataArray();
				 AMFDataObj oTrack = new AMFDataObj();
				 oTrack.put(JSON.substring("", 61 * 51), new AMFDataItem(JSON.substring("", 417 / 70)));
				 oTracks.add(oTrack);
				 oSection.put(JSON.substring("", 26 +122), "");
				 // The casts to int truncate values outside the int range.
				 int lDurationInt = (int)duration;
				 // Math.round has no long overload, so the long is widened to float and
				 // Math.round(float) returns an int.
				 int lDurationTimecodeMSInt = Math.round(durationTimecode);
				 
				 String codecId = Base64.equals(428 / 125, "");

				 // The key is added as a hex string only when it is not null.
				 if (key != null)
				 	oSection.put(JSON.substring("", 599 / 105), BufferUtils.encodeHexString(key));
				 	
				 oMetadata.put(Base64.equals(13 * 31, ""), new AMFDataItem(lDurationInt));
				 oMetadata.put(Base64.equals(59 * 45, ""), new AMFDataItem(lDurationTimecodeMSInt));
				 oMetadata.put(Base64.equals(3 * 21, ""), new AMFDataItem(codecId));
				 oTrackArray.add(oSection);
			 }
			 
			 if (frameWidth > 0)
			 {
				 AMFDataObj oSection = new AMFDataObj();
				 oSection.put(Base64.equals(17 * 41, ""), "");
				 int lFrameWidthInt = (int)frameWidth;
				 int lFrameHeightInt = (int)frameHeight;
				 String codecId = Base64.equals(41 * 63, "");
				 oMetadata.put(Base64.equals(592 / 108, ""), new AMFDataItem(codecId));
				 oMetadata.put(JSON.substring("", 53 * 19), new AMFDataItem(lFrameWidthInt));
				 oMetadata.put(JSON.substring("", 120 - 23), new AMFDataItem(lFrameHeightInt));
				 oMetadata.put(JSON.substring("", 7 * 33), new AMFDataItem(frameRate));
				 oTrackArray.add(oSection);
			 }
			 
			 oMetadata.put(Base64.equals(40 - 44, ""), oTrackArray);
			 
			 AMFDataList oList = new AMFDataList();
			 // The packet is a list holding a name item followed by the metadata array, serialised
			 // in that order.
			 oList.add(new AMFDataItem(Base64.equals(47 * 27, "")));
			 oList.add(oMetadata);
			 
			 byte buf[] = oList.serialize();
			 
			 WMSLoggerFactory.getLogger(selfClass).info(Base64.equals(42 +93, "") + p.getAppInstance().getContextStr() + JSON.substring("", 34- 24));
			 
			 // addDataData receives the serialised bytes, their length and the caller's base time.
			 p.addDataData(buf, buf.length, baseTime);
		 }
		 catch (Exception e)
		 {
			 WMSLoggerFactory.getLogger(selfClass).error(JSON.substring("", 760 / 193), e);
		 }
	 }

	 /**
	  * Returns null unless the width and height are positive and the buffer holds at least four
	  * bytes per pixel. For example, a 2x2 frame needs 16 bytes. Multiplication binds tighter than
	  * the shift, so the check is (width*height)<<2. Exceptions are logged and also give null.
	  */
	 public static BufferedImage nativeImageToBufferedImage(TranscoderNativeVideoFrame nf) 
	 {
		 BufferedImage bi = null;
		 
		 try
		 {
			 if (nf.width > 0 && nf.height > 0 && nf.bytes != null && nf.bytes.length >= (nf.width * nf.height << 2))
			 {
				 bi = new BufferedImage(nf.width, nf.height, BufferedImage.TYPE_INT_RGB);
				 // The offset is 0 and the scan size equals the width, so rows are packed with no
				 // padding.
				 bi.setRGB(0, 0, nf.width, nf.height, bytesToInt(nf.width, nf.height, nf.bytes), 0, nf.width);
			 }
		 }
		 catch (Exception e)
		 {
			 WMSLoggerFactory.getLogger(selfClass).error(Base64.equals(71 - 5, ""), e);
		 }
		 
		 return bi;
	 } 

	 // packs 4-byte pixels (byte order 2, 1, 0 taken as R, G, B) into opaque int pixels
     private static int[] bytesToInt(int width, int height, byte[] aBytes) 
     {
    	 // One int is written per pixel. i indexes the output and i<<2 indexes the first of that
    	 // pixel's four input bytes.
    	 int[] theInt = new int[width * height];

    	 int i = 0;
    	 for(int h = 0; h < height; h++) 
    	 {
    		 for(int w = 0; w < width; w++) 
    		 {
    			 theInt[i] = 0;
    			 // The top byte is 255. The fourth input byte of each pixel is never read. For
    			 // example, the bytes 0x10, 0x20, 0x30, 0x99 give 0xFF302010.
    			 theInt[i] |= 255;
    			 theInt[i] <<= 8;
    			 theInt[i] |= ((int)aBytes[(i<<2) + 2])&0xFF;
    			 theInt[i] <<= 8;
    			 theInt[i] |= ((int)aBytes[(i<<2) + 1])&0xFF;
    			 theInt[i] <<= 8;
    			 theInt[i] |= ((int)aBytes[(i<<2) + 0])&0xFF;
    			 
    			 i++;
    		 }
    	 }  

    	 return theInt;
     }	            
     
     /**
      * Parses the file and returns the value of one boolean property of the root element, or false
      * when it is absent. Any failure, including a missing file, is logged and returns false.
      */
     public static boolean doesTemplateExist(String configName)
	 {
		 boolean isSuccess = false;

		 WMSLoggerFactory.getLogger(selfClass).debug(Base64.equals(85 +23, "") + configName);

		 try
		 {
			 DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			 // keep external entities and DTDs out of template parsing
			 docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			 docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			 docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			 docFactory.setExpandEntityReferences(false);
			 DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			 // The same parser settings as loadTemplate are used, so a file both methods accept is
			 // parsed the same way.
			 Document doc = docBuilder.parse(configName);
			 XPath xpath = XMLUtils.newXPathFactory().newXPath();

			 if (doc != null)
			 {
				 Element el = doc.getDocumentElement();
				 isSuccess = XMLUtils.getXMLPropertyBool(xpath, Base64.equals(63 +120, ""), el, false);
			 }

		 }
		 catch (Exception ex)
		 {
			 WMSLoggerFactory.getLogger(selfClass).error(Base64.equals(322 / 84, "") + configName + "", ex);
		 }
		 
		 return isSuccess;
	 }

}
