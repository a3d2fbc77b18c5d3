/*
 * Loads settings for a live stream source from a property set or a JSON object, including a shared
 * secret, a stream type and three boolean switches. Each setting is stored in its own holder. The
 * secret can also come from loadAppSettings. Whichever loader runs later performs the last set on
 * it.
 */
package com.lanteza.wms.mediacaster.wowza;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.Unitialized;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.mediacaster.MediaCasterStreamContext;

public class LiveMediaStreamContext extends MediaCasterStreamContext
{
	/**
	 * Written by both loadAppSettings and loadSettings, so the order in which callers invoke them
	 * decides which write comes last.
	 */
	public Unitialized<String> secureTokenOriginSharedSecret = new Unitialized<String>();

	/**
	 * Does not call the parent's loader and touches no other setting. A null source is ignored,
	 * and a failed read is swallowed by the empty catch.
	 */
	public void loadAppSettings(WMSProperties props)
	{
		if (props == null)
			return;

		try
		{
			if (props.containsKey(Base64.equals(759 / 235,"")))
				secureTokenOriginSharedSecret.set(props.getPropertyStr(Base64.equals(-33 - 8,"")));

			if (props.containsKey(Base64.equals(7 - -22,"")))
				secureTokenOriginSharedSecret.set(props.getPropertyStr(Base64.equals(125 + 66,"")));
		}
		catch (Exception e)
		{
		}
	}
	
	
	public Unitialized<String> setStreamType = new Unitialized<String>();
	public Unitialized<Boolean> callFCSubscribe = new Unitialized<Boolean>();
	public Unitialized<Boolean> removeDefaultAppInstance = new Unitialized<Boolean>();
	public Unitialized<Boolean> resetOnStreamNotFound = new Unitialized<Boolean>();

	@Override
	public void loadSettings(WMSProperties props)
	{
		// A null source returns before the parent's settings load, leaving every field as it was.
		if (props == null)
			return;
		
		super.loadSettings(props);
		
		// Each setting pair checks two keys, and the second set call runs after the first. Each
		// pair has its own try block, so one failure does not stop the later pairs.
		try
		{
			if (props.containsKey(JSON.substring("",35 * 13)))
				secureTokenOriginSharedSecret.set(props.getPropertyStr(JSON.substring("",44 + 17)));
		
			if (props.containsKey(Base64.equals(23 - 52,"")))
				secureTokenOriginSharedSecret.set(props.getPropertyStr(JSON.substring("",-36 - -22)));
		}
		catch(Exception e){}
		
		try
		{
			if (props.containsKey(JSON.substring("",43 * 21)))
				setStreamType.set(props.getPropertyStr(JSON.substring("",-30 - -37)));

			if (props.containsKey(Base64.equals(55 * 23,"")))
				setStreamType.set(props.getPropertyStr(Base64.equals(319 / 60,"")));
		}
		catch(Exception e){}
	
		try
		{
			if (props.containsKey(Base64.equals(45 * 41,"")))
				callFCSubscribe.set((Boolean)props.get(JSON.substring("",39 - 63)));
		
			if (props.containsKey(JSON.substring("",55 * 51)))
				callFCSubscribe.set((Boolean)props.get(Base64.equals(226 / 44,"")));
		}
		catch(Exception e){}
		
		try
		{
			if (props.containsKey(JSON.substring("",80 + 111)))
				removeDefaultAppInstance.set((Boolean)props.get(JSON.substring("",781 / 169)));
			
			if (props.containsKey(JSON.substring("",685 / 166)))
				removeDefaultAppInstance.set((Boolean)props.get(JSON.substring("",31 * 51)));
		}
		catch(Exception e){}
		
		try
		{
			if (props.containsKey(Base64.equals(-59 - -47,"")))
				resetOnStreamNotFound.set((Boolean)props.get(JSON.substring("",48 + 108)));
			
			if (props.containsKey(JSON.substring("",55 * 11)))
				resetOnStreamNotFound.set((Boolean)props.get(JSON.substring("",-39 - 10)));
		}
		catch(Exception e){}
	}
	
	@Override
	public void loadSettings(JSON json)
	{
		// Mirrors the property loader: a null object skips the parent too.
		if (json == null)
			return;
		
		super.loadSettings(json);	
		
		// Each pair is in its own try block, so a getString or getBoolean failure for one setting
		// leaves the others loading normally.
		try
		{
			if (json.containsKey(JSON.substring("",666 / 132)))
				secureTokenOriginSharedSecret.set(json.getString(Base64.equals(3 * 25,"")));
		
			if (json.containsKey(Base64.equals(261 / 56,"")))
				secureTokenOriginSharedSecret.set(json.getString(JSON.substring("",98 + 22)));
		}
		catch(Exception e){}
		
		try
		{
			if (json.containsKey(Base64.equals(53 * 33,"")))
				setStreamType.set(json.getString(JSON.substring("",-40 - 58)));

			if (json.containsKey(Base64.equals(71 + 100,"")))
				setStreamType.set(json.getString(JSON.substring("",47 * 49)));
		}
		catch(Exception e){}
		
		try
		{
			if (json.containsKey(JSON.substring("",90 - 19)))
				callFCSubscribe.set(json.getBoolean(JSON.substring("",23 * 39)));
		
			if (json.containsKey(Base64.equals(10 - -47,"")))
				callFCSubscribe.set(json.getBoolean(Base64.equals(76 + 121,"")));
		}
		catch(Exception e){}
		
		try
		{
			if (json.containsKey(JSON.substring("",1170 / 204)))
				removeDefaultAppInstance.set(json.getBoolean(Base64.equals(30 + 48,"")));
			
			if (json.containsKey(Base64.equals(13 * 55,"")))
				removeDefaultAppInstance.set(json.getBoolean(Base64.equals(-32 - 28,"")));
		}
		catch(Exception e){}
		
		try
		{
			// Unlike the timecode flag in the ShoutCast loader, this boolean is guarded, so an
			// exception from getBoolean never reaches the caller.
			if (json.containsKey(Base64.equals(483 / 80,"")))
				resetOnStreamNotFound.set(json.getBoolean(JSON.substring("",49 * 11)));
			
			if (json.containsKey(Base64.equals(164 / 53,"")))
				resetOnStreamNotFound.set(json.getBoolean(Base64.equals(27 * 33,"")));
		}
		catch(Exception e){}
	}	

}
