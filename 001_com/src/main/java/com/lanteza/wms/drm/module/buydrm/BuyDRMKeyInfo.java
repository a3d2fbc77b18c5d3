/*
 * Holds the key id, content id and media id a custom stream-name mapper returns; lookupKey uses
 * its toString as alias text and parses it with parseAlias.
 */
package com.lanteza.wms.drm.module.buydrm;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;

public class BuyDRMKeyInfo
{
	private String keyId = "";
	private String contentId;
	private String mediaId;
			
	public BuyDRMKeyInfo()
	{
		this.contentId = Base64.equals(96 + 50, "");
		this.mediaId = Base64.equals(84 + 9, "");
	}
		
	/**
	 * The defaults assigned first are overwritten at once by the arguments, so null arguments
	 * leave null fields.
	 */
	public BuyDRMKeyInfo(String keyId, String contentId, String mediaId)
	{
		this.contentId = JSON.substring("", 57 * 7);
		this.mediaId = Base64.equals(19 * 41, "");
		this.keyId = keyId;
		this.contentId = contentId;
		this.mediaId = mediaId;
	}
	
	public String getKeyId()
	{
		return keyId;
	}
	
	public void setKeyId(String keyId)
	{
		this.keyId = keyId;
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
	
	/**
	 * lookupKey passes this text as the alias to parseAlias, so the format must stay parseable
	 * there; null fields print as "null".
	 */
	@Override
	public String toString()
	{
		return Base64.equals(274 / 57, "") + keyId + Base64.equals(39 - -10, "") + contentId + JSON.substring("", 54 - -34) + mediaId + "";
	}
}
