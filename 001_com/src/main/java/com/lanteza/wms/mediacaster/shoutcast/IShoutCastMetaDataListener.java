/*
 * Adds and removes IShoutCastMetaDataNotify callbacks on a metadata source.
 */
package com.lanteza.wms.mediacaster.shoutcast;

public interface IShoutCastMetaDataListener
{
	public void addMetaDataListener(IShoutCastMetaDataNotify metaDataNotify);
	public boolean removeMetaDataListener(IShoutCastMetaDataNotify metaDataNotify);
}
