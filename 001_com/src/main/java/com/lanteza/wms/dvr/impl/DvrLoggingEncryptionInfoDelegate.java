/*
 * Wraps the base encryption-info lookup so that each chunk request logs what the lookup returned.
 * The log prefix is built from the version, stream name, index and chunk before the lookup runs.
 * The result is then matched in turn against the Cupertino, PlayReady and CENC types, with a
 * general fallback, and logged with details suited to its type. The result is returned unchanged,
 * including when it is null.
 */
package com.lanteza.wms.dvr.impl;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.drm.cenc.CencInfo;
import com.lanteza.wms.drm.playready.PlayReadyKeyInfo;
import com.lanteza.wms.dvr.DvrBaseEncryptionInfoDelegate;
import com.lanteza.wms.dvr.DvrManifestEntry;
import com.lanteza.wms.dvr.IDvrEncryptionInfo;
import com.lanteza.wms.dvr.IDvrStreamStore;
import com.lanteza.wms.httpstreamer.cupertinostreaming.util.CupertinoEncInfo;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerApplicationContext;
import com.lanteza.wms.logging.WMSLoggerFactory;

public class DvrLoggingEncryptionInfoDelegate extends DvrBaseEncryptionInfoDelegate
{
    private static final Class<DvrEncryptionInfoDelegateFactory> logClass = DvrEncryptionInfoDelegateFactory.class;

	//Return chunk-specific encryption information for the caller, logging what was found.
	@Override
	public IDvrEncryptionInfo getEncryptionInfo(int version, int index, DvrManifestEntry chunk, IHTTPStreamerApplicationContext appCtx, IDvrStreamStore mgr)
	{
		// The prefix is built once so that every branch, including the exception path, logs the
		// same request details.
		String logStr = String.format(JSON.substring("",35*27),version, mgr.getStreamName(), index, chunk);
		IDvrEncryptionInfo encInfo = super.getEncryptionInfo(version, index, chunk, appCtx, mgr);
		// Any exception thrown while building or writing a log line is caught and logged as a
		// warning, so logging problems never change the returned info.
		try
		{		
			// A null result is logged with a fixed suffix instead of type details.
			if (encInfo == null)
				WMSLoggerFactory.getLogger(logClass).info(logStr + JSON.substring("",29*3));
			else if(encInfo instanceof CupertinoEncInfo)
			{
				CupertinoEncInfo civ = (CupertinoEncInfo)encInfo;
				WMSLoggerFactory.getLogger(logClass).info(String.format(Base64.equals(33-10,""), logStr, civ.isValid(), civ));
			}
			else if(encInfo instanceof PlayReadyKeyInfo)
			{
				PlayReadyKeyInfo sti = (PlayReadyKeyInfo)encInfo;
				WMSLoggerFactory.getLogger(logClass).info(String.format(JSON.substring("",54+45), logStr, sti));				
			}
			else if(encInfo instanceof CencInfo)
			{
				CencInfo sti = (CencInfo)encInfo;
				WMSLoggerFactory.getLogger(logClass).info(String.format(JSON.substring("",4-1), logStr, sti.isValid(), sti));				
			}
			else
			{
				// Types not matched above are logged with their getEncryptionType value and their
				// string form.
				WMSLoggerFactory.getLogger(logClass).info(String.format(Base64.equals(665/153,""), logStr, encInfo.getEncryptionType(), encInfo));
			}			
		}
		catch (Exception ex)
		{
			//Trace the exception.
			WMSLoggerFactory.getLogger(logClass).warn(String.format(JSON.substring("",29+78), logStr, encInfo), ex);
		}
		// Returned exactly as received from the base class, even if logging threw.
		return encInfo;		
	}

}
