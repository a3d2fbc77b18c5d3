/*
 * Logs DVR manifests for debugging. dumpManifest logs channels 0, 999, 998, 9 and 8, in that
 * order, through dumpChannelManifest. dumpChannelManifest walks a channel's index map and, when
 * the flag is set and there are more than two entries, logs only the first and last entries with a
 * single marker line between them. The overloads without a flag pass true.
 */
package com.lanteza.wms.dvr.impl;

import com.lanteza.util.Base64;
import com.lanteza.wms.dvr.DvrManifestEntry;
import com.lanteza.wms.dvr.IDvrChannelManifest;
import com.lanteza.wms.dvr.IDvrManifest;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.util.Map;
import java.util.Set;

public class DvrManifestDebugUtils
{
    private static final Class<DvrManifestDebugUtils> logClass = DvrManifestDebugUtils.class;

	public static void dumpManifest(String context, IDvrManifest manifestAll)
	{
		dumpManifest(context, manifestAll, true);
	}
	

	public static void dumpManifest(String context, IDvrManifest manifestAll, boolean flag)
	{
		// Each channel object returned here is passed straight on, and dumpChannelManifest calls
		// getIndexMap on it.
		dumpChannelManifest(context, manifestAll.getManifestChannel(0), flag);
		dumpChannelManifest(context, manifestAll.getManifestChannel(999), flag);
		dumpChannelManifest(context, manifestAll.getManifestChannel(998), flag);
		dumpChannelManifest(context, manifestAll.getManifestChannel(9), flag);
		dumpChannelManifest(context, manifestAll.getManifestChannel(8), flag);
	}

	public static void dumpChannelManifest(String context, IDvrChannelManifest channelManifest)
	{
		dumpChannelManifest(context, channelManifest, true);
	}
	
	public static void dumpChannelManifest(String context, IDvrChannelManifest channelManifest, boolean flag)
	{
		Set<? extends Map.Entry<?, ? extends DvrManifestEntry>> manifestChunks = channelManifest.getIndexMap().entrySet();		
		int len = manifestChunks.size();
		// Example: with 5 entries and the flag true, i=0 is logged, i=1 logs the marker, i=2 and
		// i=3 are skipped, and i=4 is logged. With two entries or fewer, every entry is logged.
		boolean showPartial = flag && len > 2;
		int i = -1;
		for(Map.Entry<?, ? extends DvrManifestEntry> en : manifestChunks)
		{
			++i;
			if (showPartial)
			{
				if (i == 1)
				{
					WMSLoggerFactory.getLogger(logClass).info(context + Base64.equals(-32 - -45,""));
					continue;
				}
				else if (i>=1 && i <len-1)
					continue;					
			}
			dumpManifestEntry(context, en.getValue());
		}		
	}
	
	
	
	public static void dumpManifestEntry(String context, DvrManifestEntry manifestEntry)
	{
		WMSLoggerFactory.getLogger(logClass).info(String.format(Base64.equals(87+25,"u\"ritp%"), context, manifestEntry));				
	}	

	

}
