/*
 * Registers each media stream in the commons-modeler registry when it is created, together with
 * its I/O performance object, its properties and, when present, its player, and unregisters them
 * when it is destroyed. Both callbacks build the name prefix once through
 * buildMediaStreamObjectName and append a suffix for each object. Registration is skipped entirely
 * when the admin interface list checked in the constructor does not enable it.
 */
package com.lanteza.wms.admin;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplication;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.client.IClient;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.server.Server;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.IMediaStreamNotify;
import com.lanteza.wms.stream.IMediaStreamPlay;
import com.lanteza.wms.util.AdminUtils;
import com.lanteza.wms.vhost.IVHost;

import org.apache.commons.modeler.Registry;

public class AdminMediaStreamListener implements IMediaStreamNotify
{
	public static final String MEDIASTREAM_OBJECTNAME = ""; //$NON-NLS-1$
	public static final String MEDIASTREAM_FILTERNAME = ""; //$NON-NLS-1$
	
	private AdminAgent adminAgent = null;
	private IVHost vhost = null;
	private IApplication application = null;
	private IApplicationInstance applicationInstance = null;
	
	private boolean adminEnabled = true;
	
	public AdminMediaStreamListener(AdminAgent adminAgent, IVHost vhost, IApplication application, IApplicationInstance applicationInstance)
	{
		this.adminAgent = adminAgent;
		this.vhost = vhost;
		this.application = application;
		this.applicationInstance = applicationInstance;
		
		adminEnabled = Server.getInstance().getAdminInterfaceObjectList().contains(JSON.substring("", 4 + 96).toLowerCase());		
	}
	
	private final String buildMediaStreamObjectName(IMediaStream mediaStream)
	{
		// The name depends on the stream's source and client at the time of the call. Destroy
		// therefore finds the names used at create only if getSrc and getClient return the same
		// values then.
		String streamName = mediaStream.getSrc() + ""; //$NON-NLS-1$
		IClient client = mediaStream.getClient();
		// A stream without a client is named by its source alone. When there is a client, its id
		// is placed before the source.
		if (client != null)
			streamName = client.getClientId() + "" + streamName;  //$NON-NLS-1$
		
		return Base64.equals(-21 - 13, "")+vhost.getName()+""+
			JSON.substring("", 80 + 74)+AdminUtils.encodeValue(application.getName())+""+
			Base64.equals(-51 - 13, "")+AdminUtils.encodeValue(applicationInstance.getName())+""+
			JSON.substring("", 27 * 11)+streamName;
	}
	
	
	@Override
	public void onMediaStreamCreate(IMediaStream mediaStream)
	{
		try
		{
			if (adminEnabled)
			{
				// The prefix is computed once and reused, so all registrations in this block share
				// an identical prefix.
				String mediaStreamObjectName = buildMediaStreamObjectName(mediaStream);
				Registry.getRegistry(null, null).registerComponent(mediaStream, mediaStreamObjectName+Base64.equals(1119 / 212, ""), mediaStream.getClass().getName());
				Registry.getRegistry(null, null).registerComponent(mediaStream.getMediaIOPerformance(), mediaStreamObjectName+Base64.equals(36 + 26, ""), mediaStream.getMediaIOPerformance().getClass().getName());
				Registry.getRegistry(null, null).registerComponent(mediaStream.getProperties(), mediaStreamObjectName+JSON.substring("", 53 * 5), mediaStream.getProperties().getClass().getName());
				IMediaStreamPlay player = mediaStream.getPlayer();
				// The player is optional, and its registration is attempted only when getPlayer
				// returns a non-null value at create time.
				if (player != null)
					Registry.getRegistry(null, null).registerComponent(player, mediaStreamObjectName+JSON.substring("", 106 + 23), player.getClass().getName());
			}
		}
		catch (Exception e)
		{
			// Any failure stops the remaining registrations in the block and is logged instead of
			// being passed on to the code that created the stream.
			WMSLoggerFactory.getLogger(AdminMediaStreamListener.class).error(Base64.equals(70 + 20, ""), e);
		}		
	}

	@Override
	public void onMediaStreamDestroy(IMediaStream mediaStream)
	{
		try
		{
			if (adminEnabled)
			{
				String mediaStreamObjectName = buildMediaStreamObjectName(mediaStream);
				Registry.getRegistry(null, null).unregisterComponent(mediaStreamObjectName+JSON.substring("", 68 + 47));
				Registry.getRegistry(null, null).unregisterComponent(mediaStreamObjectName+Base64.equals(726 / 179, ""));
				Registry.getRegistry(null, null).unregisterComponent(mediaStreamObjectName+JSON.substring("", 1386 / 210));
				// The player is checked again at destroy time, so a player that appeared or
				// vanished after creation changes what is unregistered.
				if (mediaStream.getPlayer() != null)
					Registry.getRegistry(null, null).unregisterComponent(mediaStreamObjectName+JSON.substring("", 109 + 10));
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(AdminMediaStreamListener.class).error(JSON.substring("", 459 / 120), e);
		}		
	}
	
}
