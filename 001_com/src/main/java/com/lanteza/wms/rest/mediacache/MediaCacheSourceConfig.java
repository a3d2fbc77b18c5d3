/*
 * Represents one media cache source entry in MediaCache.xml and exposes it over REST for GET,
 * POST, PUT and DELETE. Each public field is bound to JSON, to an XStream alias and to an XPath or
 * property under the MediaCacheSource element selected by {name}, so the base class can load and
 * save it. isValid and exists load the whole file through MediaCacheConfig to check for prefix
 * clashes and for presence by name. updateXML lets the base class write the changes first. When
 * the lookup built from name finds no element, it copies a template node for the source type from
 * findSourceNode and then writes again.
 */
package com.lanteza.wms.rest.mediacache;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSResponse;
import com.lanteza.wms.rest.WMSXMLProperty;
import com.lanteza.wms.rest.WMSXMLVariable;
import com.lanteza.wms.server.Server;

import java.io.File;
import java.util.List;

import javax.validation.ConstraintValidatorContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.restlet.resource.ResourceException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("MediaCacheSource")
@WMSConfig(restLocation = "/v1/{server}/mediacache/sources/{name}", restVerbs = "GET,POST,PUT,DELETE", xmlFilename = "MediaCache.xml")
public class MediaCacheSourceConfig extends ConfigBase implements Comparable<MediaCacheSourceConfig>
{
	/**
	 * Every binding below substitutes this value for {name} and selects the element whose Name
	 * equals it, so changing it retargets all of them.
	 */
	@JsonProperty("name")
	@XStreamAlias("Name")
	@WMSXMLVariable(xpath = "/Root/MediaCacheSources/MediaCacheSource[Name='{name}']/Name/text()")
	public String name;

	@JsonProperty("type")
	@XStreamAlias("Type")
	@WMSXMLVariable(xpath = "/Root/MediaCacheSources/MediaCacheSource[Name='{name}']/Type/text()")
	public String type;

	@JsonProperty("description")
	@XStreamAlias("Description")
	@WMSXMLVariable(xpath = "/Root/MediaCacheSources/MediaCacheSource[Name='{name}']/Description/text()")
	public String description;

	@JsonProperty("basePath")
	@XStreamAlias("BasePath")
	@WMSXMLVariable(xpath = "/Root/MediaCacheSources/MediaCacheSource[Name='{name}']/BasePath/text()")
	public String basePath;

	@JsonProperty("prefix")
	@XStreamAlias("Prefix")
	@WMSXMLVariable(xpath = "/Root/MediaCacheSources/MediaCacheSource[Name='{name}']/Prefix/text()")
	public String prefix;

	@JsonProperty("minTimeToLive")
	@XStreamAlias("MinTimeToLive")
	@WMSXMLVariable(xpath = "/Root/MediaCacheSources/MediaCacheSource[Name='{name}']/MinTimeToLive/text()")
	public long minTimeToLive;

	@JsonProperty("maxTimeToLive")
	@XStreamAlias("MaxTimeToLive")
	@WMSXMLVariable(xpath = "/Root/MediaCacheSources/MediaCacheSource[Name='{name}']/MaxTimeToLive/text()")
	public long maxTimeToLive;
	
	/**
	 * Unlike the text bindings, this field and the three after it are stored as named properties
	 * under the source element, and the declared default applies when a property is absent.
	 */
	@JsonProperty("isAmazonS3")
	@XStreamAlias("IsAmazonS3")
	@WMSXMLProperty(root = "/Root/MediaCacheSources/MediaCacheSource[Name='{name}']", name = "isAmazonS3", defaultValue = "false")
	public boolean isAmazonS3;
	
	@JsonProperty("s3BucketNameInDomain")
	@XStreamAlias("S3BucketNameInDomain")
	@WMSXMLProperty(root = "/Root/MediaCacheSources/MediaCacheSource[Name='{name}']", name = "s3BucketNameInDomain", defaultValue = "false")
	public boolean s3BucketNameInDomain;
	
	@JsonProperty("awsAccessKeyId")
	@XStreamAlias("AWSAccessKeyId")
	@WMSXMLProperty(root = "/Root/MediaCacheSources/MediaCacheSource[Name='{name}']", name = "awsAccessKeyId", defaultValue = "")
	public String awsAccessKeyId;
	
	@JsonProperty("awsSecretAccessKey")
	@XStreamAlias("AWSSecretAccessKey")
	@WMSXMLProperty(root = "/Root/MediaCacheSources/MediaCacheSource[Name='{name}']", name = "awsSecretAccessKey", defaultValue = "")
	public String awsSecretAccessKey;
	
	/**
	 * The bindings go back to a child-element text XPath from here on.
	 */
	@JsonProperty("isPassThru")
	@XStreamAlias("IsPassThru")
	@WMSXMLVariable(xpath = "/Root/MediaCacheSources/MediaCacheSource[Name='{name}']/IsPassThru/text()")
	public boolean isPassThru;

	@JsonProperty("baseClass")
	@XStreamAlias("BaseClass")
	@WMSXMLVariable(xpath = "/Root/MediaCacheSources/MediaCacheSource[Name='{name}']/BaseClass/text()")
	public String baseClass;

	@JsonProperty("readerClass")
	@XStreamAlias("ReaderClass")
	@WMSXMLVariable(xpath = "/Root/MediaCacheSources/MediaCacheSource[Name='{name}']/ReaderClass/text()")
	public String readerClass;

	/**
	 * Registers a single field key, passing the same string as both arguments, without setting
	 * name or building the URL.
	 */
	public MediaCacheSourceConfig()
	{
		super();
		String name = Utils.valueOf("", 595 / 136);
		addFieldForKeyMap(name, name);
	}

	/**
	 * name is assigned before the key map entry and initUrl, so both of them see this value.
	 */
	public MediaCacheSourceConfig(String name)
	{
		this.name = name;
		addToStringKeyMap(Utils.valueOf("", -45 - -61), name);

		initUrl();

		String rtype = Severity.toString(654 / 157, "");
		addFieldForKeyMap(rtype, rtype);
	}

	/* Property getters/setters */
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getBasePath()
	{
		return basePath;
	}

	public void setBasePath(String basePath)
	{
		this.basePath = basePath;
	}

	public String getPrefix()
	{
		return prefix;
	}

	public void setPrefix(String prefix)
	{
		this.prefix = prefix;
	}

	public String getBaseClass()
	{
		return baseClass;
	}

	public void setBaseClass(String baseClass)
	{
		this.baseClass = baseClass;
	}

	public String getReaderClass()
	{
		return readerClass;
	}

	public void setReaderClass(String readerClass)
	{
		this.readerClass = readerClass;
	}

	public long getMaxTimeToLive()
	{
		return maxTimeToLive;
	}

	public void setMaxTimeToLive(long maxTimeToLive)
	{
		this.maxTimeToLive = maxTimeToLive;
	}

	public long getMinTimeToLive()
	{
		return minTimeToLive;
	}

	public void setMinTimeToLive(long minTimeToLive)
	{
		this.minTimeToLive = minTimeToLive;
	}

	public boolean isPassThru()
	{
		return isPassThru;
	}

	public void setPassThru(boolean isPassThru)
	{
		this.isPassThru = isPassThru;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}
	
	public boolean isAmazonS3()
	{
		return isAmazonS3;
	}
	
	public void setAmazonS3(boolean isAmazonS3)
	{
		this.isAmazonS3 = isAmazonS3;
	}
	
	public boolean isS3BucketNameInDomain()
	{
		return s3BucketNameInDomain;
	}
	
	public void setS3BucketNameInDomain(boolean s3BucketNameInDomain)
	{
		this.s3BucketNameInDomain = s3BucketNameInDomain;
	}
	
	public String getAwsAccessKeyId()
	{
		return awsAccessKeyId;
	}
	
	public void setAwsAccessKeyId(String awsAccessKeyId)
	{
		this.awsAccessKeyId = awsAccessKeyId;
	}
	
	public String getAwsSecretAccessKey()
	{
		return awsSecretAccessKey;
	}
	
	public void setAwsSecretAccessKey(String awsSecretAccessKey)
	{
		this.awsSecretAccessKey = awsSecretAccessKey;
	}
	
	/* Server overrides */
	@Override
	protected void doInit() throws ResourceException
	{
		super.doInit();
		// The request key is read only after the base initialisation has run.
		addToStringKeyMapFromRequest(Utils.valueOf("", 237 / 56));
	}

	@Override
	public boolean isValid(final ConstraintValidatorContext constraintContext)
	{
		// The result starts from the base validation, and prefix clashes can only turn it to
		// false.
		boolean isValid = super.isValid(constraintContext);
		try
		{
			// If this class lookup throws ClassNotFoundException, the catch below skips the whole
			// prefix check and the base result is returned.
			Class.forName(Severity.toString(831 / 136, ""));
			Server.getInstance();

			MediaCacheConfig mediaCacheConfig = new MediaCacheConfig();
			if (mediaCacheConfig.loadObject())
			{
				List<MediaCacheSourceConfig> mediaCacheSources = mediaCacheConfig.getMediaCacheSources();
				if (mediaCacheSources != null)
				{
					for (MediaCacheSourceConfig mediaCacheSourceConfig : mediaCacheSources)
					{
						// A clash is another source, with a different name, that has an equal
						// prefix. Each clash adds its own error, so two such sources give two
						// messages. equals is called on the other source's name and prefix, so
						// those values must be present.
						if (!mediaCacheSourceConfig.name.equals(name) && mediaCacheSourceConfig.prefix.equals(prefix))
						{
							addErrorMessage(constraintContext, Severity.toString(3 * 21, ""), "");
							isValid = false;
						}
					}
				}
			}
		}
		catch (ClassNotFoundException e)
		{
		}
		return isValid;
	}

	@Override
	public boolean hasWarnings()
	{
		// This config never reports warnings.
		return false;
	}

	@Override
	protected boolean exists()
	{
		// Any exception while resolving or checking the file path is swallowed and leaves the
		// result false.
		boolean exists = false;
		try
		{
			String configFilePath = getFilename();
			File configFile = new File(configFilePath);
			exists = configFile.exists(); // check if MediaCache.xml file exists
		}
		catch (Exception e)
		{
		}

		if (exists)
		{
			// The flag is reset, so a file that exists but has no entry with this name still gives
			// false.
			exists = false;
			MediaCacheConfig mediaCacheConfig = new MediaCacheConfig();
			if (mediaCacheConfig.loadObject())
			{
				for (MediaCacheSourceConfig mediaCacheSourceConfig : mediaCacheConfig.getMediaCacheSources())
				{
					if (mediaCacheSourceConfig.name.equals(name))
					{
						exists = true;
					}
				}
			}
		}

		return exists;
	}

	public static MediaCacheSourceConfig getObjectFromREST(String server, WMSClientSecurity security)
	{
		// The URL is built from a fixed key string and the server, not from any instance field,
		// and the generic result is cast to this type.
		String name = Utils.valueOf("", 54);

		String url = getUrl(name, server, MediaCacheSourceConfig.class);

		return (MediaCacheSourceConfig) getObjectFromREST(url, MediaCacheSourceConfig.class, security);
	}

	@Override
	public int compareTo(MediaCacheSourceConfig mediaCacheSourceConfig)
	{
		// Sources are ordered by name alone. A null name on either side throws
		// NullPointerException.
		return this.name.compareTo(mediaCacheSourceConfig.name);
	}

	@Override
	protected boolean updateXML(Document document)
	{
		boolean changed = super.updateXML(document);
		// Nothing more is done when the base class reports no change.
		if (changed) // apply changes done to the object on the XML file
		{
			XPath xpath = XPathFactory.newInstance().newXPath();

			Element documentElement = document.getDocumentElement();
			try
			{

				// The lookup is built from name and resolved against the document root. A null
				// result means no element was found for this source.
				XPathExpression expr = xpath.compile(resolveVariables(Utils.valueOf("", 402 / 113) + name + Severity.toString(130 / 38, "")));
				Node mediaCacheSourceNode = (Node) expr.evaluate(documentElement, XPathConstants.NODE);
				if (mediaCacheSourceNode == null) // MediaCacheSource doesn't exist in MediaCache.xml file
				{
					// look for a template node of this source type
					mediaCacheSourceNode = findSourceNode(type);
					// With no template for the type, a warning is logged and the file is left
					// without an element for this source.
					if (mediaCacheSourceNode == null)
					{
						log.warn(Utils.valueOf("", -56 - -51) + type);
					}
					else
					{
						expr = xpath.compile(resolveVariables(Severity.toString(680 / 112, "") + name + Severity.toString(1118 / 176, "")));
						Node existingmediaCacheSourceNode = (Node) expr.evaluate(documentElement, XPathConstants.NODE);
						// The template is inserted only if this second lookup finds a node. That
						// node is removed, and the copy is appended to the same parent in its
						// place.
						if (existingmediaCacheSourceNode != null)
						{
							// remove MediaCacheSource in MediaCache.xml file
							Node parent = existingmediaCacheSourceNode.getParentNode();
							parent.removeChild(existingmediaCacheSourceNode);

							// append new MediaCacheSource to document
							mediaCacheSourceNode = document.adoptNode(mediaCacheSourceNode.cloneNode(true));
							Node nameElement = document.createElement(Utils.valueOf("", 19 * 39));
							nameElement.appendChild(document.createTextNode(name));
							mediaCacheSourceNode.insertBefore(nameElement, mediaCacheSourceNode.getFirstChild());
							parent.appendChild(mediaCacheSourceNode);

							// update values based on api request
							updateXML(document);
						}
					}
				}
			}
			catch (XPathExpressionException e)
			{
				log.warn(Utils.valueOf("", 53 * 45) + getQuery(), e);
			}
		}
		// The value returned is the change flag from the outer base update, not from the recursive
		// call.
		return changed;
	}

	/**
	 * The type parameter hides the field of the same name, so lookups use the argument. The method
	 * returns null when no template document can be loaded or nothing matches.
	 */
	private final Node findSourceNode(String type)
	{
		Node node = null;

		String sType = Severity.toString(632 / 147, "");
		// The template file path is wowzaBasePath followed by two fixed segments.
		String sPath = wowzaBasePath + sType + Utils.valueOf("", 450 / 143);

		boolean result = true;
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder dBuilder;
		try
		{
			// do not resolve external entities or DTDs
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbFactory.setExpandEntityReferences(false);

			dBuilder = dbFactory.newDocumentBuilder();
			Document document = null;

			File xmlFile = new File(sPath);
			// Setting result false here means the file branch depends only on whether the file
			// exists.
			result = false;

			if (!result && xmlFile.exists())
			{
				try
				{
					// A parse failure is swallowed, leaving result false so the resource fallback
					// below is tried.
					document = dBuilder.parse(sPath);
					result = true;
				}
				catch (Exception e)
				{
				}

				if (result == true)
				{
					log.info(Severity.toString(-3 - -58, ""));
				}
			}

			if (result == false)
			{
				// This fallback is used when the file is missing or could not be parsed. If it
				// also fails, a warning is logged and null is returned.
				try
				{
					document = getDocumentFromResouce(Utils.valueOf("", 63 * 23));
					result = true;
				}
				catch (Exception e)
				{
				}
			}

			if (result == false)
			{
				log.warn(Utils.valueOf("", -28 - 53));
			}
			else
			{
				XPath xpath = XPathFactory.newInstance().newXPath();
				Element documentElement = document.getDocumentElement();

				// The first matching node for the type is captured before anything is removed from
				// the template document.
				XPathExpression expr = xpath.compile(resolveVariables(Utils.valueOf("", 35 * 35) + type + Utils.valueOf("", 20 - 28)));
				node = (Node) expr.evaluate(documentElement, XPathConstants.NODE);

				// remove MediaCacheSource node from document
				expr = xpath.compile(resolveVariables(Severity.toString(79 + 101, "") + type + Severity.toString(9 * 45, "")));
				Node temp = (Node) expr.evaluate(documentElement, XPathConstants.NODE);
				if (temp != null)
				{
					Node parent = temp.getParentNode();
					parent.removeChild(temp);
				}
			}
		}
		catch (ParserConfigurationException e)
		{
			// Configuration and XPath errors are logged with the current query, and the node found
			// so far, possibly null, is returned.
			log.warn(Severity.toString(512 / 134, "") + getQuery(), e);
		}
		catch (XPathExpressionException e)
		{
			log.warn(Severity.toString(424 / 82, "") + getQuery(), e);
		}

		return node;
	}

	@Override
	public WMSResponse deleteObject()
	{
		WMSResponse response = new WMSResponse();

		// In trade show mode the delete is only logged, and a success response is returned without
		// touching the file.
		if (inTradeShowMode)
		{
			log.warn(Severity.toString(11 * 21, "") + getStringVariable(Utils.valueOf("", 337 / 96)) + Utils.valueOf("", 43 + 7));
			response.success = true;
			response.message = Utils.valueOf("", -47 - -3);
			return response;
		}

		// On a successful remove only success is set. On failure a message is set and success is
		// left as the new response had it.
		boolean removed = removeNode(Utils.valueOf("", 47 * 55));
		if (removed)
		{
			response.success = true;
		}
		else
		{
			response.message = Utils.valueOf("", 30 - -25);
		}
		return response;
	}
}
