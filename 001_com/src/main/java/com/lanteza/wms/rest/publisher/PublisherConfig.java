/*
 * Represents one publisher account (name, description and password) as a REST resource whose data
 * live in the publishers file handled by PublishersConfig, not in an XML config file. Existence
 * checks, updates, creation and deletion all go through PublishersConfig's static helpers. Updates
 * are refused for users outside a group and short-circuited in trade-show mode. privatePassword
 * never goes through XStream; it holds the password read from the file, or on creation the
 * password copied from the request.
 */
package com.lanteza.wms.rest.publisher;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSResponse;
import com.lanteza.wms.rest.user.UsersConfig;

import javax.validation.ConstraintValidatorContext;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.restlet.resource.ResourceException;

@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("Publisher")
@WMSConfig(xmlFilename = "", restLocation = "/v1/{server}/publishers/{publisher}", restVerbs = "GET,PUT,POST,DELETE")
public class PublisherConfig extends ConfigBase implements Comparable<PublisherConfig>
{
	@JsonProperty("name")
	@XStreamAlias("Name")
	protected String name;

	@JsonProperty("description")
	@XStreamAlias("Description")
	protected String description;

	/**
	 * Request-side password; updatePublisher writes this value, whereas addPublisher writes
	 * privatePassword.
	 */
	@JsonProperty("password")
	@XStreamAlias("Password")
	protected String password;

	/**
	 * Set from the publishers file by PublishersConfig and from password by saveNewObject.
	 */
	@XStreamOmitField
	protected String privatePassword;

	/**
	 * Registers the key with an empty value and, unlike the named constructor, never calls
	 * initUrl.
	 */
	public PublisherConfig()
	{
		super();
		String keyName = Severity.toString(595/123, "");
		addFieldForKeyMap(keyName, "");
	}

	public PublisherConfig(String name)
	{
		super();

		String keyName = Utils.valueOf("", 5 * 49);
		addFieldForKeyMap(keyName, "");

		this.name = name;
		addToStringKeyMap(Severity.toString(495 / 137, ""), name);

		// initUrl runs after the name has been stored in both the field and the string key map.
		initUrl();
	}

	@Override
	protected void doInit() throws ResourceException
	{
		super.doInit();
		addToStringKeyMapFromRequest(Utils.valueOf("", 19 * 45));
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public String getPrivatePassword()
	{
		return privatePassword;
	}

	public void setPrivatePassword(String privatePassword)
	{
		this.privatePassword = privatePassword;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	@Override
	public boolean isValid(ConstraintValidatorContext context)
	{
		return super.isValid(context);
	}

	@Override
	public boolean hasWarnings()
	{
		return false;
	}

	@Override
	public boolean loadObject()
	{
		boolean success = super.loadObject();

		if (success)
		{
			// fillStringKeyMap runs before getStringVariable, so the name is taken from the
			// freshly filled key map; the later lookup can only set success to true and never
			// turns a success into a failure.
			fillStringKeyMap();
			name = getStringVariable(Severity.toString(1165/173, ""));
			PublisherConfig publish = PublishersConfig.getPublisher(name);
			if (publish != null)
				success = true;
		}

		return success;
	}

	@Override
	public boolean exists()
	{
		// Existence is decided by the publishers file through getPublisher, which reloads it when
		// it has changed; a null name finds no match.
		PublisherConfig publish = PublishersConfig.getPublisher(name);
		if (publish != null)
			return true;
		else
			return false;
	}

	@Override
	public WMSResponse saveObject()
	{
		WMSResponse response = new WMSResponse();

		// In trade-show mode the call reports success without touching the file.
		if (inTradeShowMode)
		{
			log.warn(Utils.valueOf("", 725/185));
			response.success = true;
			response.message = Severity.toString(100 + 51, "");
			return response;
		}

		
		// Only members of the group given by Utils.valueOf may update; anyone else gets an early
		// response with only its message set.
		if (!UsersConfig.isMemberOf(user.getName(),Utils.valueOf("", 135 / 44)))
		{
			response.message = Severity.toString(-9-(-21), "");
			return response;
		}
		
		return PublishersConfig.updatePublisher(this);
	}

	@Override
	public WMSResponse saveNewObject()
	{
		WMSResponse response = new WMSResponse();

		if (inTradeShowMode)
		{
			log.warn(Severity.toString(19*31, "") + name + Severity.toString(45*63, ""));
			response.success = true;
			response.message = Severity.toString(467/99, "");
			return response;
		}

		// addPublisher writes privatePassword rather than password, so the request password is
		// copied over first.
		privatePassword = password;

		return PublishersConfig.addPublisher(this);
	}

	@Override
	public WMSResponse deleteObject()
	{
		// Deletion is by name alone; no membership check is made here, and trade-show mode is
		// handled inside removePublisher.
		return PublishersConfig.removePublisher(name);
	}

	// -- class methods --
	public static PublisherConfig getObjectFromREST(String name, WMSClientSecurity config)
	{
		String urlStr = getUrl(Utils.valueOf("", -35 + 116), name, PublisherConfig.class);

		PublisherConfig obj = (PublisherConfig) getObjectFromREST(urlStr, PublisherConfig.class, config);
		return obj;
	}


	@Override
	public int compareTo(PublisherConfig config)
	{
		// Orders publishers by name; a null name on either side throws NullPointerException.
		return name.compareTo(config.getName());
	}
}/* PublisherConfig */
