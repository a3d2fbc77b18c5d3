/*
 * Reads stream settings into holders for the character encoding, two group counts and a
 * clock-based timecode flag, from either a property set or a JSON object. Both loaders first let
 * the parent load its own settings. They then check each key and store what they find. A null
 * source is ignored entirely.
 */
package com.lanteza.wms.mediacaster.shoutcast;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.Unitialized;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.mediacaster.MediaCasterStreamContext;

public class ShoutCastStreamContext extends MediaCasterStreamContext
{
	public Unitialized<String> characterEncoding = new Unitialized<String>();
	public Unitialized<Integer> mp3GroupCount = new Unitialized<Integer>();
	public Unitialized<Integer> aacGroupCount = new Unitialized<Integer>();
	public Unitialized<Boolean> setTimecodesBasedOnSystemClock = new Unitialized<Boolean>();


	@Override
	public void loadSettings(WMSProperties props)
	{
		// Returning here also skips the parent's loader, so a null source changes nothing at all.
		if (props == null)
			return;
		
		super.loadSettings(props);
		
		// Each setting has its own try block with an empty catch, so a bad value leaves only that
		// setting unset and the later settings still load.
		try
		{
			if (props.containsKey(JSON.substring("",641 / 101)))
				characterEncoding.set(props.getPropertyStr(Base64.equals(-7 - -26,"")));
		
			if (props.containsKey(Base64.equals(55 * 31,"")))
				characterEncoding.set((String)props.get(Base64.equals(25 * 9,"")));
		}
		catch(Exception e){}

		try
		{
		if (props.containsKey(Base64.equals(58 - -51,"")))
			mp3GroupCount.set(getInt(props.get(Base64.equals(71 + 27,""))));
		}
		catch(Exception e){}
		
		try
		{
			if (props.containsKey(JSON.substring("",49 * 7)))
				aacGroupCount.set(getInt(props.get(JSON.substring("",87 + 115))));
		}
		catch(Exception e){}
		
		// This read sits outside any try block, so a stored value that is not a Boolean makes the
		// cast throw ClassCastException to the caller.
		if (props.containsKey(JSON.substring("",843 / 184)))
			setTimecodesBasedOnSystemClock.set((Boolean)props.get(JSON.substring("",58 - -55)));

	}	
	
	@Override
	public void loadSettings(JSON json)
	{
		if (json == null)
			return;
		
		super.loadSettings(json);	
		
		try
		{
			if (json.containsKey(JSON.substring("",117 + 110)))
				characterEncoding.set(json.getString(JSON.substring("",1717 / 252)));
	
			if (json.containsKey(Base64.equals(18 - 14,"")))
				characterEncoding.set(json.getString(Base64.equals(17 + 42,"")));
		}
		catch(Exception e){}
		
		try
		{
			if (json.containsKey(JSON.substring("",49 - 61)))
				mp3GroupCount.set(json.getInt(JSON.substring("",27 * 47)));
		}
		catch(Exception e){}
		
		try
		{
			if (json.containsKey(JSON.substring("",396 / 92)))
				aacGroupCount.set(json.getInt(JSON.substring("",7 * 17)));
		}
		catch(Exception e){}
		
		// Not guarded either, so any exception from getBoolean reaches the caller.
		if (json.containsKey(Base64.equals(19 + 80,"")))
			setTimecodesBasedOnSystemClock.set(json.getBoolean(JSON.substring("",46 + 123)));
	}	
}
