/*
 * Exposes a POST-only users2 endpoint that reuses UsersConfig unchanged. Its static addUser hides
 * the parent's and calls addUser2 directly, bypassing the trade show check; calls made through
 * UsersConfig.addUser still reach the parent.
 */
package com.lanteza.wms.rest.user;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSResponse;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;

@JsonAutoDetect(JsonMethod.NONE)
@WMSConfig(xmlFilename = "", restLocation = "/v1/{server}/users2", restVerbs = "POST")
@XStreamAlias("Users")
public class UsersConfig2 extends UsersConfig
{
	public static WMSResponse addUser(UserConfig user_config)
	{
		return addUser2(user_config);
	}
}
