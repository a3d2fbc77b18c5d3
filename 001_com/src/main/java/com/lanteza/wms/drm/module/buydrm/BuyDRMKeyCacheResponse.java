/*
 * Result of BuyDRMKeyCache.lookupKey: a status code, optional status text, PlayReady key info,
 * content id and media id, all filled through plain setters.
 */
package com.lanteza.wms.drm.module.buydrm;

import com.lanteza.util.Base64;
import com.lanteza.wms.drm.playready.PlayReadyKeyInfo;

public class BuyDRMKeyCacheResponse
{
	public static final int STATUS_UNKNOWN = 0;
	public static final int STATUS_SUCCESS = 1;
	public static final int STATUS_NOMAPENTRY = 2;
	public static final int STATUS_KEYREQUESTFAILURE = 3;
	/**
	 * No constant here has the value 4.
	 */
	public static final int STATUS_ERROR = 5;
	
	/**
	 * Stays STATUS_UNKNOWN unless lookupKey sets it; keyInfo is only set on the success paths
	 * there, so check status before using it.
	 */
	private int status = STATUS_UNKNOWN;
	private String statusStr = Base64.equals(-62 - -51, "");
	private PlayReadyKeyInfo keyInfo = null;
	
	protected String contentId = null;
	protected String mediaId = null;
	
	public int getStatus()
	{
		return status;
	}
	
	public void setStatus(int status)
	{
		this.status = status;
	}

	public PlayReadyKeyInfo getKeyInfo()
	{
		return keyInfo;
	}

	public void setKeyInfo(PlayReadyKeyInfo keyInfo)
	{
		this.keyInfo = keyInfo;
	}
	
	public String getStatusStr()
	{
		return statusStr;
	}

	public void setStatusStr(String statusStr)
	{
		this.statusStr = statusStr;
	}

	public String getContentId()
	{
		return contentId;
	}

	public void setContentId(String contentId)
	{
		this.contentId = contentId;
	}

	public String getMediaId()
	{
		return mediaId;
	}

	public void setMediaId(String mediaId)
	{
		this.mediaId = mediaId;
	}
}
