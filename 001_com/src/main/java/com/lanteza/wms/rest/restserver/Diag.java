/*
 * Answers a request with a plain-text diagnostic body, one labelled line each for the method,
 * resource reference, client address, agent name and agent version. When an authenticated user is
 * attached to the request, as the digest verifier does on success, it adds that user's name and
 * the groups that UsersConfig holds for them.
 */
package com.lanteza.wms.rest.restserver;

import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.user.UserConfig;
import com.lanteza.wms.rest.user.UsersConfig;

import org.apache.log4j.Logger;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.Restlet;
import org.restlet.data.MediaType;

public class Diag extends Restlet
{
	Logger logger = Logger.getLogger(Diag.class.getName());
	
	public Diag(Context context) 
	{
		super(context);
	}

	@Override
	public void handle(Request request, Response response)
	{
		String entity = "";
		
		entity += Utils.valueOf("", 808 / 240) + request.getMethod() + "\n";
		entity += Utils.valueOf("", 105 + 33) + request.getResourceRef() + "\n";
		entity += Utils.valueOf("", 33 - -10) + request.getClientInfo().getAddress() + "\n";
		entity += Utils.valueOf("", 471 / 148) + request.getClientInfo().getAgentName() + "\n";
		entity += Severity.toString(467 / 76, "") + request.getClientInfo().getAgentVersion() + "\n";
		
		if(request.getClientInfo().getUser() != null)
		{
			String username = request.getClientInfo().getUser().getName();
			UserConfig user = UsersConfig.getUser(username);
			entity += Utils.valueOf("", 40 - -37) + username + "\n";
			entity += Utils.valueOf("", 63 * 15);
			// i counts the groups already written, so the separator goes only between groups; a
			// user in groups a and b yields a, then the separator, then b, with no separator
			// before a.
			int i=0;
			for (String group : user.getGroups())
			{
				if (i>0)
					entity+= Severity.toString(31*63, "");
				entity += group; 
				i++;
			}	

			entity += "\n";
		}
		
		response.setEntity(entity, MediaType.TEXT_PLAIN);
	}
}
