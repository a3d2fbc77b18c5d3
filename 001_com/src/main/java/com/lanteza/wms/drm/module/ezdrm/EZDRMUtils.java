package com.lanteza.wms.drm.module.ezdrm;

import com.lanteza.util.Base64;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Client of the key service: asks the service URL (from the application's settings) for a key, with the account as
 * HTTP basic authentication, and reads the keyId, contentKey, keyChecksum and licenseURL elements of its XML answer.
 */
public class EZDRMUtils
{
	public static EZDRMKeyResponse keyRequest(String serviceUrl, String username, String password, int requestTimeout)
	{
		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection)new URL(serviceUrl).openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(requestTimeout);
			conn.setReadTimeout(requestTimeout);
			conn.setUseCaches(false);
			conn.setRequestProperty("Authorization", "Basic " + Base64.encodeBytes((username + ":" + password).getBytes("UTF-8")));

			int code = conn.getResponseCode();
			if (code < 200 || code >= 300)
			{
				WMSLoggerFactory.getLogger(EZDRMUtils.class).warn("EZDRMUtils.keyRequest: " + serviceUrl + ": HTTP " + code);
				return null;
			}

			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			docFactory.setExpandEntityReferences(false);
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			Document doc = null;
			InputStream is = conn.getInputStream();
			try
			{
				doc = docBuilder.parse(is);
			}
			finally
			{
				is.close();
			}

			Element root = doc.getDocumentElement();
			EZDRMKeyResponse response = new EZDRMKeyResponse();
			response.keyId = elementValue(root, "keyId");
			response.contentKey = elementValue(root, "contentKey");
			response.keyChecksum = elementValue(root, "keyChecksum");
			response.licenseURL = elementValue(root, "licenseURL");
			return response;
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(EZDRMUtils.class).error("EZDRMUtils.keyRequest: " + serviceUrl, e);
		}
		finally
		{
			if (conn != null)
				conn.disconnect();
		}
		return null;
	}

	// text of the first element of that name (any case) in the document, or null
	private static String elementValue(Element root, String name)
	{
		NodeList nodes = root.getElementsByTagName("*");
		for(int i = 0; i < nodes.getLength(); i++)
		{
			Element element = (Element)nodes.item(i);
			String localName = element.getLocalName() != null ? element.getLocalName() : element.getTagName();
			if (localName.equalsIgnoreCase(name))
				return element.getTextContent().trim();
		}
		if (root.getTagName().equalsIgnoreCase(name))
			return root.getTextContent().trim();
		return null;
	}
}
