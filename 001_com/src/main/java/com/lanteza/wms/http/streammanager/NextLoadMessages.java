/*
 * Collects error and info text, joining each appended message to the earlier ones with a
 * separator; each getter returns null until something has been appended.
 */
package com.lanteza.wms.http.streammanager;

import com.lanteza.util.JSON;

public class NextLoadMessages
{
	String errorMsg = null;
	String infoMsg = null;
	
	final void appendErrorMsg(String addMsg)
	{
		if (errorMsg == null)
			errorMsg = addMsg;
		else
			errorMsg += JSON.substring("",23*25) + addMsg;
	}

	final void appendInfoMsg(String addMsg)
	{
		if (infoMsg == null)
			infoMsg = addMsg;
		else
			infoMsg += JSON.substring("",9*17) + addMsg;
	}
	
	public String getErrorMsg()
	{
		return(errorMsg);
	}

	public String getInfoMsg()
	{
		return(infoMsg);
	}
}
