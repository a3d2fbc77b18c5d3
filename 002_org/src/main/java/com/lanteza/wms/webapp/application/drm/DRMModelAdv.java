/*
 * Advanced-settings model for an application's DRM sections. After the base class loads its UI
 * data, it removes the tables of DRM providers other than the one named by the section. For
 * Verimatrix it also drops from the AppleHLS table the live packetizer setting for vod apps, or
 * the VOD per-session-keys setting for live apps.
 */
package com.lanteza.wms.webapp.application.drm;

import com.lanteza.wms.webapp.application.ApplicationModelBaseAdv;

public class DRMModelAdv extends ApplicationModelBaseAdv 
{
		
	public DRMModelAdv()
	{
		// Placeholder names with section drm, which matches none of the checks in loadUIData, so
		// no tables are removed.
		super("unknown","unknown","unknown","drm","*");
	}
	
	public DRMModelAdv(String vhost, String appName, String appType, String section, String advSection)
	{
		super(vhost,appName,appType,section,advSection);
	}
	
	
	//Tweak the data and modify so we can work with the same drm section for ezdrm and buydrm
	
	@Override
	public boolean loadUIData()
	{
		// section and appType must be non-null, since equals is called on them; the result of
		// super.loadUIData is not used, and true is returned in every case.
		super.loadUIData();
		
		if ((section.equals("drm_ezdrm") || section.equals("drm_verimatrix")) && advancedTables.containsKey("DRM-BuyDRM"))
		{
			advancedTables.remove("DRM-BuyDRM");
		}
		if ((section.equals("drm_buydrm") || section.equals("drm_verimatrix")) && advancedTables.containsKey("DRM-EZDRM"))
		{
			advancedTables.remove("DRM-EZDRM");
		}
		
		if (section.equals("drm_ezdrm") || section.equals("drm_buydrm"))
		{
			if (advancedTables.containsKey("DRM-Verimatrix-AppleHLS"))
			{
				advancedTables.remove("DRM-Verimatrix-AppleHLS");
			}
			if (advancedTables.containsKey("DRM-Verimatrix-Common"))
			{
				advancedTables.remove("DRM-Verimatrix-Common");
			}
			if (advancedTables.containsKey("DRM-Verimatrix-Smooth"))
			{
				advancedTables.remove("DRM-Verimatrix-Smooth");
			}
		}
		
		if (section.equals("drm_verimatrix"))
		{
			if (appType.equals("vod"))
			{
				removeAdvancedSetting("DRM-Verimatrix-AppleHLS","drmVerimatrixCupertinoLiveStreamPacketizer");
			}
			else if (appType.equals("live"))
			{
				removeAdvancedSetting("DRM-Verimatrix-AppleHLS","drmVerimatrixCupertinoVODPerSessionKeys");
			}
		}
		
		return true;
	}

}
