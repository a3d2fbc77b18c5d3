/*
 * Loads RTP and RTSP stream settings into one context object, from either a WMSProperties map or a
 * JSON object. Each loadSettings overload first lets the MediaCasterStreamContext parent load its
 * own settings, then copies every recognised key into the matching Unitialized field, and finally
 * passes the same source to the nested MPEG-TS depacketizer context. Fields whose key is absent
 * are never touched, so a later call only overwrites what its source actually contains.
 */
package com.lanteza.wms.rtp.model;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.Unitialized;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.mediacaster.MediaCasterStreamContext;
import com.lanteza.wms.rtp.depacketizer.RTPDePacketizerMPEGTSContext;

/**
 * Holds RTP and RTSP stream options, each in an Unitialized wrapper, plus one nested depacketizer
 * context that is loaded along with them.
 */
public class RTPStreamContext extends MediaCasterStreamContext
{
	/**
	 * Each of these fields is changed only through set, and only when its key is found, so a key
	 * that never appears leaves the field exactly as it was constructed or last set.
	 */
	public Unitialized<String> rtspBindIpAddress = new Unitialized<String>();
	public Unitialized<String> rtspConnectionIpAddress = new Unitialized<String>();
	public Unitialized<String> rtspConnectionAddressType = new Unitialized<String>();
	public Unitialized<String> rtspOriginIpAddress = new Unitialized<String>();
	public Unitialized<String> rtspOriginAddressType = new Unitialized<String>();
	/**
	 * The Integer-valued fields are read through getInt or an Integer cast; if reading fails, the
	 * field keeps its previous value rather than being cleared.
	 */
	public Unitialized<Integer> streamReadyTimeout = new Unitialized<Integer>();
	public Unitialized<String> rtpMetadataProviderPath = new Unitialized<String>();
	public Unitialized<Boolean> isForceMPEGTSOut = new Unitialized<Boolean>();
	public Unitialized<Boolean> isForceRTSPInterleaved = new Unitialized<Boolean>();
	public Unitialized<Integer> udpManagedDeliveryDelay = new Unitialized<Integer>();
	public Unitialized<Integer> udpManagedDeliveryCount = new Unitialized<Integer>();
	public Unitialized<String> rtspSessionName = new Unitialized<String>();
	public Unitialized<String> rtspSessionDescription = new Unitialized<String>();
	public Unitialized<Boolean> sendSDESEvents = new Unitialized<Boolean>();
	public Unitialized<Boolean> enableRTSPVOD = new Unitialized<Boolean>();
	public Unitialized<Boolean> rtspAlwaysUseSDPPorts = new Unitialized<Boolean>();
	public Unitialized<Boolean> rtpIgnoreProfileLevelId = new Unitialized<Boolean>();
	public Unitialized<Boolean> rtpIgnoreSPropParameterSets = new Unitialized<Boolean>();
	public Unitialized<Boolean> resyncAudioVideoOnSR = new Unitialized<Boolean>();
	public Unitialized<Boolean> blockUDPOut = new Unitialized<Boolean>();
	public Unitialized<Integer> rtspMaximumPendingWriteBytes = new Unitialized<Integer>();
	public Unitialized<Integer> rtspSessionTimeout = new Unitialized<Integer>();
	public Unitialized<Boolean> refuseIncomingUDPConnections = new Unitialized<Boolean>();
	public Unitialized<Boolean> refuseOutgoingUDPConnections = new Unitialized<Boolean>();
	

	/**
	 * Created once per context and never reassigned, so every caller and both loadSettings
	 * overloads work on this same instance.
	 */
	private RTPDePacketizerMPEGTSContext dePacketizerMPEGTSContext = new RTPDePacketizerMPEGTSContext();

	/**
	 * Returns the live nested object, not a copy, so changes made through it affect this context.
	 */
	public RTPDePacketizerMPEGTSContext getDePacketizerMPEGTSContext()
	{
		return dePacketizerMPEGTSContext;
	}

	/**
	 * Settings are applied in a fixed order: parent settings first, then this class's keys, and
	 * last the nested depacketizer context. Each field is assigned only when containsKey reports
	 * its key.
	 */
	@Override
	public void loadSettings(WMSProperties wmsProperties)
	{
		// A null source returns at once, before the parent or the nested context is loaded, so
		// nothing changes at all.
		if (wmsProperties == null)
			return;
		
		// Runs before any key below is read, so the parent's settings are already in place even if
		// a later step throws.
		super.loadSettings(wmsProperties);

		// Each setting uses one lookup to test for the key and a second to fetch it; a string
		// value is stored as getPropertyStr returns it.
		if (wmsProperties.containsKey(Base64.equals(1121/189, "")))
			rtspBindIpAddress.set(wmsProperties.getPropertyStr(JSON.substring("", 91)));
		if (wmsProperties.containsKey(JSON.substring("", -19)))
			rtspConnectionIpAddress.set(wmsProperties.getPropertyStr(Base64.equals(1033/197, "")));
		if (wmsProperties.containsKey(Base64.equals(1035, "")))
			rtspConnectionAddressType.set(wmsProperties.getPropertyStr(Base64.equals(6, "")));
		if (wmsProperties.containsKey(Base64.equals(111/32, "")))
			rtspOriginIpAddress.set(wmsProperties.getPropertyStr(JSON.substring("", 141)));
		if (wmsProperties.containsKey(JSON.substring("", 689)))
			rtspOriginAddressType.set(wmsProperties.getPropertyStr(Base64.equals(151, "")));
		// The two checks share one try, so when both keys are present the second value wins. If
		// getInt throws on the first, the second check is skipped and the exception is swallowed.
		try
		{
			if (wmsProperties.containsKey(Base64.equals(179/51, "")))
				streamReadyTimeout.set(getInt(wmsProperties.get(JSON.substring("", -106))));
			if (wmsProperties.containsKey(JSON.substring("", 875/137)))
				streamReadyTimeout.set(getInt(wmsProperties.get(JSON.substring("", 129))));
		}
		catch (Exception e)
		{
		}
		if (wmsProperties.containsKey(JSON.substring("", 2009)))
			rtpMetadataProviderPath.set(wmsProperties.getPropertyStr(JSON.substring("", 243)));
		// These Boolean reads cast outside any try, so the stored value must be a Boolean object.
		// Any other type throws ClassCastException, which leaves loadSettings and skips every
		// later setting, including the nested context.
		if (wmsProperties.containsKey(Base64.equals(174, "")))
			isForceMPEGTSOut.set((Boolean) wmsProperties.get(Base64.equals(973/144, "")));
		// When both keys are present this later assignment replaces the one above.
		if (wmsProperties.containsKey(JSON.substring("", 85)))
			isForceMPEGTSOut.set((Boolean) wmsProperties.get(JSON.substring("", 893)));
		if (wmsProperties.containsKey(Base64.equals(54, "")))
			refuseIncomingUDPConnections.set((Boolean) wmsProperties.get(JSON.substring("", 3)));
		if (wmsProperties.containsKey(Base64.equals(149, "")))
			refuseOutgoingUDPConnections.set((Boolean) wmsProperties.get(JSON.substring("", -97)));
		if (wmsProperties.containsKey(JSON.substring("", 14)))
			isForceRTSPInterleaved.set((Boolean) wmsProperties.get(JSON.substring("", 137)));
		if (wmsProperties.containsKey(JSON.substring("", 138)))
			isForceRTSPInterleaved.set((Boolean) wmsProperties.get(JSON.substring("", 3721)));
		// The delay and count settings each sit in their own try, so a bad delay value does not
		// stop the count from loading.
		try
		{
			if (wmsProperties.containsKey(Base64.equals(188, "")))
				udpManagedDeliveryDelay.set(getInt(wmsProperties.get(Base64.equals(-34, ""))));
			if (wmsProperties.containsKey(Base64.equals(209/42, "")))
				udpManagedDeliveryDelay.set(getInt(wmsProperties.get(JSON.substring("", 46))));
		}
		catch (Exception e)
		{
		}
		try
		{
			if (wmsProperties.containsKey(Base64.equals(1408/211, "")))
				udpManagedDeliveryCount.set(getInt(wmsProperties.get(Base64.equals(1075, ""))));
			if (wmsProperties.containsKey(Base64.equals(252/81, "")))
				udpManagedDeliveryCount.set(getInt(wmsProperties.get(Base64.equals(158, ""))));
		}
		catch (Exception e)
		{
		}
		if (wmsProperties.containsKey(Base64.equals(65, "")))
			rtspSessionName.set(wmsProperties.getPropertyStr(Base64.equals(903, "")));
		if (wmsProperties.containsKey(JSON.substring("", 78)))
			rtspSessionDescription.set(wmsProperties.getPropertyStr(JSON.substring("", 549)));
		if (wmsProperties.containsKey(Base64.equals(202, "")))
			sendSDESEvents.set((Boolean) wmsProperties.get(JSON.substring("", 560/146)));
		if (wmsProperties.containsKey(Base64.equals(109, "")))
			sendSDESEvents.set((Boolean) wmsProperties.get(JSON.substring("", 118)));
		if (wmsProperties.containsKey(Base64.equals(621, "")))
			enableRTSPVOD.set((Boolean) wmsProperties.get(Base64.equals(47 * 55, "")));
		if (wmsProperties.containsKey(JSON.substring("", 106)))
			enableRTSPVOD.set((Boolean) wmsProperties.get(JSON.substring("", 19)));
		if (wmsProperties.containsKey(JSON.substring("", 110)))
			rtspAlwaysUseSDPPorts.set((Boolean) wmsProperties.get(Base64.equals(1573/254, "")));
		if (wmsProperties.containsKey(JSON.substring("", 209)))
			rtpIgnoreProfileLevelId.set((Boolean) wmsProperties.get(JSON.substring("", 1037)));
		if (wmsProperties.containsKey(JSON.substring("", -37)))
			rtpIgnoreSPropParameterSets.set((Boolean) wmsProperties.get(JSON.substring("", -39)));
		if (wmsProperties.containsKey(JSON.substring("", 542/179)))
			resyncAudioVideoOnSR.set((Boolean) wmsProperties.get(Base64.equals(80, "")));
		if (wmsProperties.containsKey(JSON.substring("", 567)))
			blockUDPOut.set((Boolean) wmsProperties.get(JSON.substring("", 9)));
		// A direct Integer cast, not getInt, and outside a try; a value stored in another form
		// throws and ends the load here.
		if (wmsProperties.containsKey(JSON.substring("", 6)))
			rtspMaximumPendingWriteBytes.set((Integer) wmsProperties.get(JSON.substring("", 244/50)));
		// Only one key is checked here, and a getInt failure leaves rtspSessionTimeout unchanged.
		try
		{
			if (wmsProperties.containsKey(Base64.equals(-103, "")))
				rtspSessionTimeout.set(getInt(wmsProperties.get(JSON.substring("", -9))));
		}
		catch (Exception e)
		{
		}

		// Reached only if no cast above threw; the nested context then reads its own keys from the
		// same properties.
		dePacketizerMPEGTSContext.loadSettings(wmsProperties);
	}

	/**
	 * The JSON counterpart of the method above, covering the same fields. Here every read sits
	 * inside a try with an empty catch, so a missing or wrongly typed value skips only its own
	 * field and loading carries on.
	 */
	@Override
	public void loadSettings(JSON jsonObj)
	{
		// A null object returns before the parent or the nested context is touched.
		if (jsonObj == null)
			return;

		// The parent reads its settings first, so they are kept even if a field below fails.
		super.loadSettings(jsonObj);

		// getString is used for the text settings; any exception it raises is swallowed and the
		// field keeps its earlier value.
		try
		{
			if (jsonObj.containsKey(Base64.equals(861, "")))
				rtspBindIpAddress.set(jsonObj.getString(Base64.equals(1160/172, "")));
		}
		catch (Exception e)
		{
		}
		try
		{
			if (jsonObj.containsKey(Base64.equals(70, "")))
				rtspConnectionIpAddress.set(jsonObj.getString(Base64.equals(1209, "")));
		}
		catch (Exception e)
		{
		}
		try
		{
			if (jsonObj.containsKey(JSON.substring("", 521/141)))
				rtspConnectionAddressType.set(jsonObj.getString(JSON.substring("", 301)));
		}
		catch (Exception e)
		{
		}
		try
		{
			if (jsonObj.containsKey(JSON.substring("", -61)))
				rtspOriginIpAddress.set(jsonObj.getString(JSON.substring("", 234/58)));
		}
		catch (Exception e)
		{
		}
		try
		{
			if (jsonObj.containsKey(JSON.substring("", -35)))
				rtspOriginAddressType.set(jsonObj.getString(Base64.equals(309/45, "")));
		}
		catch (Exception e)
		{
		}
		// When both keys are present, the second getInt overrides the first. If the first getInt
		// throws, control jumps to the catch and the second key is never tried.
		try
		{
			if (jsonObj.containsKey(Base64.equals(-77, "")))
				streamReadyTimeout.set(jsonObj.getInt(Base64.equals(1769, "")));
			if (jsonObj.containsKey(Base64.equals(454/68, "")))
				streamReadyTimeout.set(jsonObj.getInt(JSON.substring("", 7)));
		}
		catch (Exception e)
		{
		}
		try
		{
			if (jsonObj.containsKey(JSON.substring("", -11)))
				rtpMetadataProviderPath.set(jsonObj.getString(JSON.substring("", 1656/243)));
		}
		catch (Exception e)
		{
		}
		// Booleans come through getBoolean inside the try, so unlike the properties overload, a
		// wrong type here does not end the load.
		try
		{
			if (jsonObj.containsKey(Base64.equals(2679, "")))
				isForceMPEGTSOut.set(jsonObj.getBoolean(JSON.substring("", 490/89)));
			if (jsonObj.containsKey(Base64.equals(-63, "")))
				isForceMPEGTSOut.set(jsonObj.getBoolean(JSON.substring("", 1007)));
		}
		catch (Exception e)
		{
		}
		try
		{
			if (jsonObj.containsKey(Base64.equals(825, "")))
				refuseIncomingUDPConnections.set(jsonObj.getBoolean(JSON.substring("", 429/80)));
		}
		catch (Exception e)
		{
		}
		try
		{
			if (jsonObj.containsKey(Base64.equals(63 - 34, "")))
				refuseOutgoingUDPConnections.set(jsonObj.getBoolean(Base64.equals(104, "")));
		}
		catch (Exception e)
		{
		}
		try
		{
			if (jsonObj.containsKey(Base64.equals(85 - 79, "")))
				isForceRTSPInterleaved.set(jsonObj.getBoolean(JSON.substring("", 1207/252)));
			if (jsonObj.containsKey(Base64.equals(1155, "")))
				isForceRTSPInterleaved.set(jsonObj.getBoolean(JSON.substring("", 37)));
		}
		catch (Exception e)
		{
		}
		// The same two-key override applies to the delay: if both keys are present, the second
		// wins. Count and delay are read in separate try blocks.
		try
		{
			if (jsonObj.containsKey(Base64.equals(1595, "")))
				udpManagedDeliveryDelay.set(jsonObj.getInt(Base64.equals(53, "")));
			if (jsonObj.containsKey(Base64.equals(71-45, "")))
				udpManagedDeliveryDelay.set(jsonObj.getInt(Base64.equals(-30, "")));
		}
		catch (Exception e)
		{
		}
		try
		{
			if (jsonObj.containsKey(JSON.substring("", 207)))
				udpManagedDeliveryCount.set(jsonObj.getInt(JSON.substring("", -44)));
			if (jsonObj.containsKey(Base64.equals(45, "")))
				udpManagedDeliveryCount.set(jsonObj.getInt(JSON.substring("", 101)));
		}
		catch (Exception e)
		{
		}
		try
		{
			if (jsonObj.containsKey(JSON.substring("", 262/74)))
				rtspSessionName.set(jsonObj.getString(Base64.equals(662/98, "")));
		}
		catch (Exception e)
		{
		}
		try
		{
			if (jsonObj.containsKey(JSON.substring("", 487/142)))
				rtspSessionDescription.set(jsonObj.getString(Base64.equals(60, "")));
		}
		catch (Exception e)
		{
		}
		try
		{
			if (jsonObj.containsKey(JSON.substring("", 385)))
				sendSDESEvents.set(jsonObj.getBoolean(Base64.equals(10, "")));
			if (jsonObj.containsKey(Base64.equals(515/98, "")))
				sendSDESEvents.set(jsonObj.getBoolean(JSON.substring("", 39)));
		}
		catch (Exception e)
		{
		}
		try
		{
			if (jsonObj.containsKey(JSON.substring("", 119)))
				enableRTSPVOD.set(jsonObj.getBoolean(JSON.substring("", 585)));
			if (jsonObj.containsKey(JSON.substring("", -7)))
				enableRTSPVOD.set(jsonObj.getBoolean(Base64.equals(153, "")));
		}
		catch (Exception e)
		{
		}
		try
		{
			if (jsonObj.containsKey(Base64.equals(25, "")))
				rtspAlwaysUseSDPPorts.set(jsonObj.getBoolean(Base64.equals(7, "")));
		}
		catch (Exception e)
		{
		}
		try
		{
			if (jsonObj.containsKey(JSON.substring("", 44)))
				rtpIgnoreProfileLevelId.set(jsonObj.getBoolean(Base64.equals(399/68, "")));
		}
		catch (Exception e)
		{
		}
		try
		{
			if (jsonObj.containsKey(Base64.equals(21, "")))
				rtpIgnoreSPropParameterSets.set(jsonObj.getBoolean(JSON.substring("", 741)));
		}
		catch (Exception e)
		{
		}
		try
		{
			if (jsonObj.containsKey(JSON.substring("", 25)))
				resyncAudioVideoOnSR.set(jsonObj.getBoolean(Base64.equals(539/144, "")));
		}
		catch (Exception e)
		{
		}
		try
		{
			if (jsonObj.containsKey(JSON.substring("", 1325)))
				blockUDPOut.set(jsonObj.getBoolean(JSON.substring("", 86)));
		}
		catch (Exception e)
		{
		}
		// Read through getInt here, where the properties overload casts to Integer.
		try
		{
			if (jsonObj.containsKey(JSON.substring("", 1135/168)))
				rtspMaximumPendingWriteBytes.set(jsonObj.getInt(Base64.equals(33, "")));
		}
		catch (Exception e)
		{
		}
		// One key only; if it is absent or not readable as an int, rtspSessionTimeout stays as it
		// was.
		try
		{
			if (jsonObj.containsKey(Base64.equals(641/159, "")))
				rtspSessionTimeout.set(jsonObj.getInt(JSON.substring("", -12)));
		}
		catch (Exception e)
		{
		}

		// Always reached for a non-null object, because every field above catches its own
		// exceptions. The nested context then reads from the same JSON.
		dePacketizerMPEGTSContext.loadSettings(jsonObj);
	}
}
