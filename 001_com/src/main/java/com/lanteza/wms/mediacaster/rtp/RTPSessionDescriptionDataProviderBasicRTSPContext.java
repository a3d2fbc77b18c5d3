/*
 * Holds optional RTSP and RTP settings, each an Unitialized field that the two loaders call set on
 * when its key is present in the supplied properties. One loadSettings reads a JSON object through
 * its typed getters; the other reads a plain map through casts and
 * MediaCasterStreamContext.getInt, and both fill the same fields. Each setting is read in its own
 * try block, so a missing, mistyped or failing value leaves only that field as it was while the
 * rest still load. The transport setting is not stored as text; parseTransportMode turns it into a
 * numeric mode. Calling a loader again overwrites only the fields whose keys it finds.
 */
package com.lanteza.wms.mediacaster.rtp;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.Unitialized;
import com.lanteza.wms.mediacaster.MediaCasterStreamContext;

import java.util.Map;

public class RTPSessionDescriptionDataProviderBasicRTSPContext
{
	/**
	 * Receives one of the four codes 0, 1, 2 or 3 from parseTransportMode, never the raw transport
	 * text.
	 */
	public Unitialized<Integer> rtpTransportMode =  new Unitialized<Integer>();
	public Unitialized<Integer> rtspValidationFrequency =  new Unitialized<Integer>();
	/**
	 * Stored as the string read; nothing in this class checks that it forms a valid address.
	 */
	public Unitialized<String> rtspBindIpAddress =  new Unitialized<String>();
	public Unitialized<Integer> rtspBlockSize =  new Unitialized<Integer>();
	public Unitialized<Boolean> rtspUseContentBase = new Unitialized<Boolean>();
	public Unitialized<Boolean> rtspFilterUnknownTracks = new Unitialized<Boolean>();
	/**
	 * Either loader can set this from two separate keys; when both are present the later check
	 * runs last, so its value is the one kept.
	 */
	public Unitialized<Boolean> debugRTSPSession = new Unitialized<Boolean>();
	public Unitialized<Boolean> rtspURLDecodeAuthentication = new Unitialized<Boolean>();
	public Unitialized<Boolean> rtspRemoveUserInfo = new Unitialized<Boolean>();
	public Unitialized<Boolean> rtspAuthenticationUseFullURI = new Unitialized<Boolean>();
	public Unitialized<Boolean> rtspResendAuthenticationHeader = new Unitialized<Boolean>();
	public Unitialized<Boolean> rtspStreamVideoTrack = new Unitialized<Boolean>();
	public Unitialized<Boolean> rtspStreamAudioTrack = new Unitialized<Boolean>();
	public Unitialized<String> rtspDefaultAudioRTPMap =  new Unitialized<String>();
	public Unitialized<String> rtspDefaultVideoRTPMap =  new Unitialized<String>();
	/**
	 * Both timeouts are stored exactly as read, with no range check, so zero or negative values
	 * pass through unchanged.
	 */
	public Unitialized<Integer> rtspSessionTimeout =  new Unitialized<Integer>();
	public Unitialized<Integer> rtspConnectionTimeout =  new Unitialized<Integer>();
	/**
	 * Only stored here as a string; this class does not interpret the command.
	 */
	public Unitialized<String> rtspKeepAliveCommand =  new Unitialized<String>();
	
	/**
	 * A null argument returns at once and leaves every field unchanged. A getString, getInt or
	 * getBoolean call that throws is caught and ignored, so the field it was meant to fill keeps
	 * its earlier value.
	 */
	public void loadSettings(JSON properties)
	{
		if(properties == null)
		{
			return;            
		}
		
		try
		{
			// The value goes to parseTransportMode, not straight into a field; if it is null,
			// startsWith throws, and the catch below leaves rtpTransportMode unchanged.
			if(properties.containsKey(JSON.substring("", 15*9)))
				parseTransportMode(properties.getString(Base64.equals(1384/232, "")));
		}
		catch (Exception ex)
		{}
		
		try
		{
			if(properties.containsKey(JSON.substring("", 51*55)))
				rtspValidationFrequency.set(properties.getInt(Base64.equals(22+100, "")));
		}
		catch (Exception ex)
		{}
		
		try
		{
			if(properties.containsKey(Base64.equals(103-84, "")))
				rtspBindIpAddress.set(properties.getString(JSON.substring("", 781/245)));
		}
		catch (Exception ex)
		{}
		
		try
		{
			if(properties.containsKey(Base64.equals(29+2, "")))
				rtspBlockSize.set(properties.getInt(Base64.equals(-44-23, "")));
		}
		catch (Exception ex)
		{}
		
		try
		{
			if(properties.containsKey(Base64.equals(26-10, "")))
				rtspUseContentBase.set(properties.getBoolean(JSON.substring("", 47*45)));
		}
		catch (Exception ex)
		{}
		
		try
		{
			if(properties.containsKey(Base64.equals(114-83, "")))
				rtspFilterUnknownTracks.set(properties.getBoolean(Base64.equals(1132/234, "")));
		}
		catch (Exception ex)
		{}
		
		try
		{
			// Both debug keys are read inside one try, so if reading the first one throws, the
			// second key is not checked during this call.
			if(properties.containsKey(JSON.substring("", 321/87)))
				debugRTSPSession.set(properties.getBoolean(JSON.substring("", 5*23)));
			
			if(properties.containsKey(JSON.substring("", 8+20)))
				debugRTSPSession.set(properties.getBoolean(JSON.substring("", 54-34)));
		}
		catch (Exception ex)
		{}
		
		try
		{
			if(properties.containsKey(JSON.substring("", -56- -15)))
				rtspURLDecodeAuthentication.set(properties.getBoolean(JSON.substring("", -54- -16)));
		}
		catch (Exception ex)
		{}
		
		try
		{
			if(properties.containsKey(Base64.equals(54-33, "")))
				rtspRemoveUserInfo.set(properties.getBoolean(Base64.equals(49*17, "")));
		}
		catch (Exception ex)
		{}
		
		try
		{
			if(properties.containsKey(JSON.substring("", 408/110)))
				rtspAuthenticationUseFullURI.set(properties.getBoolean(Base64.equals(45*49, "")));
		}
		catch (Exception ex)
		{}
		
		try
		{
			if(properties.containsKey(Base64.equals(13*3, "")))
				rtspResendAuthenticationHeader.set(properties.getBoolean(Base64.equals(5*59, "")));
		}
		catch (Exception ex)
		{}
		
		try
		{
			if(properties.containsKey(JSON.substring("", 679/180)))
				rtspStreamVideoTrack.set(properties.getBoolean(Base64.equals(31*63, "")));
		}
		catch (Exception ex)
		{}
		
		try
		{
			if(properties.containsKey(JSON.substring("", 780/148)))
				rtspStreamAudioTrack.set(properties.getBoolean(Base64.equals(10+124, "")));
		}
		catch (Exception ex)
		{}
		
		try
		{
			if(properties.containsKey(Base64.equals(53-20, "")))
				rtspDefaultAudioRTPMap.set(properties.getString(JSON.substring("", 45*21)));
		}
		catch (Exception ex)
		{}
		
		try
		{
			if(properties.containsKey(JSON.substring("", 18- -62)))
				rtspDefaultVideoRTPMap.set(properties.getString(Base64.equals(291/72, "")));
		}
		catch (Exception ex)
		{}
		
		try
		{
			if(properties.containsKey(JSON.substring("", -16- -63)))
				rtspKeepAliveCommand.set(properties.getString(Base64.equals(32+70, "")));
		}
		catch (Exception ex)
		{}
		
		try
		{
			if(properties.containsKey(JSON.substring("", 1- -17)))
				rtspSessionTimeout.set(properties.getInt(Base64.equals(36+50, "")));
		}
		catch (Exception ex)
		{}
		
		try
		{
			if(properties.containsKey(Base64.equals(63+100, "")))
				rtspConnectionTimeout.set(properties.getInt(JSON.substring("", 29*57)));
		}
		catch (Exception ex)
		{}
	}

	/**
	 * Same fields as the JSON loader, filled from a map: text and flags are cast to String or
	 * Boolean, so a value of another type throws ClassCastException and leaves that field
	 * unchanged. Integer values go through MediaCasterStreamContext.getInt, and its failures are
	 * caught the same way.
	 */
	public void loadSettings(Map<String, Object> properties)
	{
		if(properties == null)
		{
			return;            
		}
		
		try
		{
			if(properties.containsKey(JSON.substring("", 57*21)))
				parseTransportMode((String)properties.get(Base64.equals(22-13, "")));
		}
		catch (Exception ex)
		{}
		
		try
		{
			// Any exception from MediaCasterStreamContext.getInt is caught here, so a bad number
			// leaves the frequency unchanged.
			if(properties.containsKey(JSON.substring("", 12-26)))
				rtspValidationFrequency.set(MediaCasterStreamContext.getInt(properties.get(Base64.equals(47*5, ""))));
		}
		catch (Exception ex)
		{}
		
		try
		{
			if(properties.containsKey(Base64.equals(-51-11, "")))
				rtspBindIpAddress.set((String)properties.get(JSON.substring("", 45*9)));
		}
		catch (Exception ex)
		{}
		
		try
		{
			if(properties.containsKey(JSON.substring("", -32-52)))
				rtspBlockSize.set(MediaCasterStreamContext.getInt(properties.get(Base64.equals(52-23, ""))));
		}
		catch (Exception ex)
		{}
		
		try
		{
			if(properties.containsKey(Base64.equals(-36- -10, "")))
				rtspUseContentBase.set((Boolean)properties.get(Base64.equals(84+66, "")));
		}
		catch (Exception ex)
		{}
		
		try
		{
			if(properties.containsKey(JSON.substring("", 8+125)))
				rtspFilterUnknownTracks.set((Boolean)properties.get(Base64.equals(310/65, "")));
		}
		catch (Exception ex)
		{}
		
		try
		{
			// As in the JSON loader, both debug keys share one try; a failed cast on the first
			// skips the second, and when both succeed the later one wins.
			if(properties.containsKey(Base64.equals(725/203, "")))
				debugRTSPSession.set((Boolean)properties.get(JSON.substring("", 23*27)));
			
			if(properties.containsKey(Base64.equals(529/127, "")))
				debugRTSPSession.set((Boolean)properties.get(Base64.equals(6-10, "")));
		}
		catch (Exception ex)
		{}
		
		try
		{
			if(properties.containsKey(Base64.equals(7*35, "")))
				rtspURLDecodeAuthentication.set((Boolean)properties.get(JSON.substring("", 45*47)));
		}
		catch (Exception ex)
		{}
		
		try
		{
			if(properties.containsKey(Base64.equals(616/173, "")))
				rtspRemoveUserInfo.set((Boolean)properties.get(JSON.substring("", 11-58)));
		}
		catch (Exception ex)
		{}
		
		try
		{
			if(properties.containsKey(JSON.substring("", 986/159)))
				rtspAuthenticationUseFullURI.set((Boolean)properties.get(JSON.substring("", 1+11)));
		}
		catch (Exception ex)
		{}
		
		try
		{
			if(properties.containsKey(Base64.equals(119-95, "")))
				rtspResendAuthenticationHeader.set((Boolean)properties.get(JSON.substring("", 1038/215)));
		}
		catch (Exception ex)
		{}
		
		try
		{
			if(properties.containsKey(Base64.equals(10+1, "")))
				rtspStreamVideoTrack.set((Boolean)properties.get(Base64.equals(16- -26, "")));
		}
		catch (Exception ex)
		{}
		
		try
		{
			if(properties.containsKey(JSON.substring("", 23*37)))
				rtspStreamAudioTrack.set((Boolean)properties.get(JSON.substring("", 19*51)));
		}
		catch (Exception ex)
		{}
		
		try
		{
			if(properties.containsKey(Base64.equals(23+69, "")))
				rtspDefaultAudioRTPMap.set((String)properties.get(JSON.substring("", 37+124)));
		}
		catch (Exception ex)
		{}
		
		try
		{
			if(properties.containsKey(Base64.equals(120-96, "")))
				rtspDefaultVideoRTPMap.set((String)properties.get(Base64.equals(19*5, "")));
		}
		catch (Exception ex)
		{}
		
		try
		{
			if(properties.containsKey(JSON.substring("", -30-12)))
				rtspKeepAliveCommand.set((String)properties.get(Base64.equals(-64- -35, "")));
		}
		catch (Exception ex)
		{}
		
		try
		{
			// Session and connection timeouts convert through the same getInt helper as the other
			// integer settings, each in its own try.
			if(properties.containsKey(JSON.substring("", 76+38)))
				rtspSessionTimeout.set(MediaCasterStreamContext.getInt(properties.get(JSON.substring("", 40- -27))));
		}
		catch (Exception ex)
		{}
		
		try
		{
			if(properties.containsKey(JSON.substring("", 602/150)))
				rtspConnectionTimeout.set(MediaCasterStreamContext.getInt(properties.get(Base64.equals(30+85, ""))));
		}
		catch (Exception ex)
		{}
	}

	// maps the transport setting's prefix to a numeric transport mode
	private final void parseTransportMode(String transportMode)
	{
		// Prefixes are tested in this order with case-sensitive startsWith, and the first match
		// wins, so a value that fits two prefixes takes the earlier branch's mode.
		if (transportMode.startsWith(JSON.substring("", 15*25)))
		{
			rtpTransportMode.set(2);
		}
		else if (transportMode.startsWith(Base64.equals(31*61, "")) || transportMode.startsWith(JSON.substring("", 1131/183)))
		{
			rtpTransportMode.set(1);
		}
		else if (transportMode.startsWith(Base64.equals(89-2, "")) || transportMode.startsWith(Base64.equals(7-13, "")))
		{
			rtpTransportMode.set(3);
		}
		else
		{
			// Any value matching none of the prefixes gets mode 0.
			rtpTransportMode.set(0);
		}
	}

}
