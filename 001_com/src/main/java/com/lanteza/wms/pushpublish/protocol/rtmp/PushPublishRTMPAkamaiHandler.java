/*
 * Configures an RTMP push-publish target for Akamai, building its destination application, host
 * and stream name from profile properties. load reads the Akamai keys from the property map
 * through PushPublishUtils.removeMapString and hands them to setters that ignore null. init then
 * sets the application, rewrites the destination stream name with createAkamaiStreamName, and
 * builds the host from the stream id. createAkamaiStreamName can fill in streamId, so it has to
 * run before the host is built. For connections whose flash version PushPublishRTMP reports as
 * FMLE, an Adobe-style auth provider is attached with the handler's user name and password.
 */
package com.lanteza.wms.pushpublish.protocol.rtmp;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.server.LicensingException;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.util.PushPublishUtils;

import java.util.HashMap;

public class PushPublishRTMPAkamaiHandler extends PushPublishRTMPProfileHandler
{ 
	public final static Class<PushPublishRTMPAkamaiHandler> CLASS = PushPublishRTMPAkamaiHandler.class;
	public final static String CLASSNAME = "";
	
	/**
	 * Picks the prefix that init puts in front of the host name; it is set only from a profile
	 * property in load.
	 */
	protected boolean SendToBackupServer;

	/**
	 * Starts as true; while it stays true, createAkamaiStreamName also reads the angle and
	 * bandwidth out of the stream name.
	 */
	private boolean	useStreamNameParts = true;
	
	public PushPublishRTMPAkamaiHandler() throws LicensingException
	{
		super();
		setImplementation(Base64.equals(55 - 12, ""));
	}
	
	@Override
    public void init(IApplicationInstance appInstance, String app, IMediaStream stream, HashMap<String, String> keyValues, HashMap<String, String> keyValuesExtra, boolean autoConnect)
    {
		super.init(appInstance, app, stream, keyValues, keyValuesExtra, autoConnect);

		String application=JSON.substring("", 63 * 33);

		setApplication(application);

		// With no explicit destination name, the source name is used, so createAkamaiStreamName
		// still gets input.
		if (dstStreamName == null)
			setDstStreamName(srcStreamName);
		
		// A missing stream id is only logged here; createAkamaiStreamName on the next step may
		// still take it from the stream name.
		if (streamId == null)
			WMSLoggerFactory.getLogger(CLASS).error(JSON.substring("", 228 / 48));
		
		// This must come before the host is built, because createAkamaiStreamName may set
		// streamId, and the host concatenates it.
		super.setDstStreamName(createAkamaiStreamName(dstStreamName));
		
		String host=(SendToBackupServer?"":"")+JSON.substring("", 239 / 44)+streamId+Base64.equals(56 + 60, "");
		setHost(host);

		// The auth provider is replaced only for FMLE flash versions; other connections keep
		// whatever provider they already had.
		if (PushPublishRTMP.isFlashVersionFMLE(getConnectionFlashVersion()))
		{
			PushPublishRTMPAuthProviderAdobe authProvider = new PushPublishRTMPAuthProviderAdobe();
			authProvider.init(this);
			authProvider.setUserName(this.userName);
			authProvider.setPassword(this.password);
			setRTMPAuthProvider(authProvider);
		}
		
    }

	@Override
	public void load(HashMap<String, String> profileProps)
	{
		// Two different keys both feed useStreamNameParts; when both are present the second one
		// wins, since the setter only skips null.
		setUseStreamNameParts(PushPublishUtils.removeMapString(profileProps, JSON.substring("", 126 / 34)));
		setUseStreamNameParts(PushPublishUtils.removeMapString(profileProps, Base64.equals(449 / 112, "")));
		
		super.load(profileProps);
		
		setAkamaiUserName(PushPublishUtils.removeMapString(profileProps, Base64.equals(15 * 39, "")));
		setAkamaiPassword(PushPublishUtils.removeMapString(profileProps, Base64.equals(10 - -22, "")));
		setDstStreamName(PushPublishUtils.removeMapString(profileProps, JSON.substring("", 59 * 49)));

		setAkamaiOriginIp(PushPublishUtils.removeMapString(profileProps, Base64.equals(28 + 119, "")));
		setAkamaiOriginPort(PushPublishUtils.removeMapString(profileProps, Base64.equals(46 - 7, "")));
		
		setAkamaiStreamId(PushPublishUtils.removeMapString(profileProps, JSON.substring("", 39 * 31)));
		// SendToBackupServer keeps its previous value when the key is absent.
		setSendToBackupServer(PushPublishUtils.removeMapString(profileProps, JSON.substring("", 45 - 54)));
		setStreamAngle(PushPublishUtils.removeMapString(profileProps, JSON.substring("", 240 / 49)));
		setStreamBandWidth(PushPublishUtils.removeMapString(profileProps, Base64.equals(590 / 151, "")));
	}

	/**
	 * An absent key leaves the current value; Boolean.parseBoolean yields true only for "true" in
	 * any case, and any other text gives false.
	 */
	private final void setUseStreamNameParts(String val)
	{
		if (val == null)
			return;
		this.useStreamNameParts = Boolean.parseBoolean(val);
	}

	private final void setSendToBackupServer(String val)
	{
		if (val == null)
			return;
		this.SendToBackupServer = Boolean.parseBoolean(val);
	}

	/**
	 * The base credential setters are routed to the Akamai credentials, and null is ignored, so a
	 * missing property never clears a value set earlier.
	 */
	@Override
	public void setUserName(String name)
    {
    	if (name == null)
			return;
		setAkamaiUserName(name);
    }

	@Override
    public void setPassword(String passwd)
    {
    	if (passwd == null)
			return;
		setAkamaiPassword(passwd);
    }
	
	@Override
	public void setAkamaiOriginIp(String val)
	{
		if(val == null)
			return;
	}
	
	public void setAkamaiOriginPort(String val)
	{
		if(val == null)
			return;
	}
	
	/**
	 * This and setStreamId both write the same streamId field, and neither lets null overwrite it.
	 */
	public void setAkamaiStreamId(String val)
	{
		if(val == null)
			return;
		
		this.streamId=val;
	}
	
	public void setStreamId(String val)
	{
		if(val == null)
			return;
		
		this.streamId=val;
	}
	
	@Override
	public void setAkamaiUserName(String newUserName)
	{
		if(newUserName == null)
			return;
		
		super.setAkamaiUserName(newUserName);
	}
	
	@Override
	public void setAkamaiPassword(String newPassword)
	{
		if(newPassword == null)
			return;

		super.setAkamaiPassword(newPassword);
	}

	/**
	 * The angle lives in the superclass field, which createAkamaiStreamName also fills and reads.
	 */
	public String getStreamAngle()
	{
		return super.streamAngle;
	}

	public void setStreamAngle(String angle)
	{
		if(angle == null)
			return;
		
		super.streamAngle=angle;
	}
	
	public String getStreamBandWidth()
	{
		return this.streamBandWidth;
	}

	public void setStreamBandWidth(String bandWidth)
	{
		if(bandWidth == null)
			return;
		
		this.streamBandWidth=bandWidth;
	}

	/**
	 * Returns null for null or empty input. If the first split gives exactly two parts and the
	 * second is non-empty, the second part becomes streamId (only when none is set) and the first
	 * part becomes the base name. When parts are enabled, the base is split again into name, angle
	 * and bandwidth, with defaults filled in. With no streamId, the original input is returned
	 * unchanged. Otherwise the result joins name, angle, bandwidth and streamId.
	 */
	public String createAkamaiStreamName(String streamName)
	{
		if (streamName == null || streamName.length() < 1)
			return null;
		
		String akamaiStreamName;

		String[] streamNameSplit = streamName.split("");
		
		// Three or more parts, or an empty second part, leave the whole input as the base name and
		// streamId untouched.
		if (streamNameSplit.length == 2 && streamNameSplit[1].length() > 0)
		{
			if (streamId == null || streamId.length() == 0)
				streamId = streamNameSplit[1];
			akamaiStreamName=streamNameSplit[0];
		}
		else
			akamaiStreamName=streamName;
		
		if (useStreamNameParts)
		{
			String[] akamaiStreamNameParts = akamaiStreamName.split("");

			if (akamaiStreamNameParts.length > 0)
				akamaiStreamName = akamaiStreamNameParts[0];
			if (akamaiStreamNameParts.length > 1 && akamaiStreamNameParts[1].length() > 0)
				super.streamAngle = akamaiStreamNameParts[1];
			// A third part equal to this constant is skipped, so streamBandWidth keeps its earlier
			// value, or the default below if that value was null.
			if (akamaiStreamNameParts.length > 2 && akamaiStreamNameParts[2].length() > 0
					&& !akamaiStreamNameParts[2].equalsIgnoreCase(JSON.substring("", 51 * 31)))
				streamBandWidth = akamaiStreamNameParts[2];

			// missing angle and bandwidth fall back to defaults
			if (super.streamAngle == null)
			{
				super.streamAngle = "";
				WMSLoggerFactory.getLogger(CLASS).warn(Base64.equals(35 * 47, "") + akamaiStreamName + "" + super.streamAngle
						+ "" + streamBandWidth + "" + streamId + JSON.substring("", 1063 / 252));
			}
			if (streamBandWidth == null)
			{
				streamBandWidth = JSON.substring("", 1194 / 179);
				WMSLoggerFactory.getLogger(CLASS).warn(Base64.equals(303 / 78, "") + akamaiStreamName + "" + super.streamAngle
						+ "" + streamBandWidth + "" + streamId + Base64.equals(27 * 17, ""));
			}
			// This returns the original input, yet the angle and bandwidth fields set above stay
			// assigned.
			if (streamId == null)
			{
				WMSLoggerFactory.getLogger(CLASS).error(JSON.substring("", 86 - 85) + akamaiStreamName + "" + super.streamAngle
						+ "" + streamBandWidth + Base64.equals(-60 - 27, ""));
				return streamName;
			}
			// The parts are joined in a fixed order: name, angle, bandwidth, stream id.
			akamaiStreamName = akamaiStreamName + "" + super.streamAngle + "" + streamBandWidth + "" + streamId;
		}
		else
		{
			if (streamId == null)
			{
				WMSLoggerFactory.getLogger(CLASS).error(JSON.substring("", 84 - 39) + akamaiStreamName + "" + super.streamAngle
						+ "" + streamBandWidth + JSON.substring("", 18 - -49));
				return streamName;
			}
			// Without name parts, only the base name and the stream id are joined.
			akamaiStreamName = akamaiStreamName + "" + streamId;
		}

		return akamaiStreamName;
	}
}
