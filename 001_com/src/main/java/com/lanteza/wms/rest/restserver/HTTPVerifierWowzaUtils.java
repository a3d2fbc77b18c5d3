/*
 * Resolves a user's stored password by reading the password-file path from UsersConfig and asking
 * the shared AuthenticationPasswordFiles registry for that file. It returns null when no path is
 * configured, the registry or file is unavailable, or the user is absent, and both verifiers treat
 * null as a failed login.
 */
package com.lanteza.wms.rest.restserver;

import com.lanteza.wms.authentication.file.AuthenticationPasswordFile;
import com.lanteza.wms.authentication.file.AuthenticationPasswordFiles;
import com.lanteza.wms.rest.user.UsersConfig;

import java.io.File;

public class HTTPVerifierWowzaUtils
{
	public static String getPassword(String userName)
	{
		String password = null;
		
		String userPasswordFile =  UsersConfig.getUserPasswordFile();
		
		if (userPasswordFile != null)
		{
			AuthenticationPasswordFiles passFiles = AuthenticationPasswordFiles.getInstance();
			if (passFiles != null)
			{
				AuthenticationPasswordFile passwordFile = passFiles.getPasswordFile(new File(userPasswordFile));
				if (passwordFile != null)
				{
					password = passwordFile.getPassword(userName);
				}
			}
		}
		
		return password;
	}
}
