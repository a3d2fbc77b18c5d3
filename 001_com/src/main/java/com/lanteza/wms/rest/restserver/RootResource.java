/*
 * Answers GET with plain text: the string from MediaStreamBase.p, a space, the release version,
 * then a separator and the build number.
 */
package com.lanteza.wms.rest.restserver;

import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.server.ReleaseInfo;
import com.lanteza.wms.stream.MediaStreamBase;

import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.resource.Get;
import org.restlet.resource.ServerResource;

public class RootResource extends ServerResource
{
	 @Get
	 public Representation displayInfo()
	 {  
		String p = MediaStreamBase.p;
		String returnString = p + " " + ReleaseInfo.getVersion();
		returnString += Severity.toString(1513 / 229, "") + ReleaseInfo.getBuildNumber();
		 
		 StringRepresentation representation = new StringRepresentation(returnString);
	     return representation;
	 }
}
