/*
 * Says where pushed RTP goes. One form is a single host and stream port for a combined stream. The
 * other is separate audio and video hosts, each falling back to the shared host, with their own
 * ports. Ports default to -1, TTL to 63, and RTP wrapping is on.
 */
package com.lanteza.wms.rtp.model;

import com.lanteza.util.JSON;
import com.lanteza.util.NetworkUtils;

public class RTPDestination
{
	private String name = null;
	private String hostType = JSON.substring("", 83 - 46);
	private String host = null;
	private String audioHost = null;
	private String videoHost = null;
	/**
	 * Only a value above 0 switches to single-stream mode. Both 0 and -1 mean per-track ports are
	 * used.
	 */
	private int streamPort = -1;
	private int audioPort = -1;
	private int videoPort = -1;
	private int ttl = 63;
	private boolean rtpWrapped = true;

	public boolean isStream()
	{
		return streamPort > 0;
	}

	/**
	 * In per-track mode the result is true if either resolved host is multicast, so a multicast
	 * audio host paired with a unicast video host still counts. Example: with audioHost null and
	 * host set to H, the audio check tests H.
	 */
	public boolean isMulticast()
	{
		if (isStream())
			return host != null && NetworkUtils.isAddressMulticast(host);

		String aHost = audioHost != null ? audioHost : host;
		String vHost = videoHost != null ? videoHost : host;
		return (aHost != null && NetworkUtils.isAddressMulticast(aHost)) || (vHost != null && NetworkUtils.isAddressMulticast(vHost));
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getHostType()
	{
		return hostType;
	}

	public void setHostType(String hostType)
	{
		this.hostType = hostType;
	}

	public String getHost()
	{
		return host;
	}

	public void setHost(String host)
	{
		this.host = host;
	}

	public String getAudioHost()
	{
		return audioHost;
	}

	public void setAudioHost(String audioHost)
	{
		this.audioHost = audioHost;
	}

	public String getVideoHost()
	{
		return videoHost;
	}

	public void setVideoHost(String videoHost)
	{
		this.videoHost = videoHost;
	}

	public int getStreamPort()
	{
		return streamPort;
	}

	public void setStreamPort(int streamPort)
	{
		this.streamPort = streamPort;
	}

	public int getAudioPort()
	{
		return audioPort;
	}

	public void setAudioPort(int audioPort)
	{
		this.audioPort = audioPort;
	}

	public int getVideoPort()
	{
		return videoPort;
	}

	public void setVideoPort(int videoPort)
	{
		this.videoPort = videoPort;
	}

	public int getTTL()
	{
		return ttl;
	}

	public void setTTL(int ttl)
	{
		this.ttl = ttl;
	}

	public boolean isRTPWrapped()
	{
		return rtpWrapped;
	}

	public void setRTPWrapped(boolean rtpWrapped)
	{
		this.rtpWrapped = rtpWrapped;
	}

	@Override
	public String toString()
	{
		// Uses the same host fallback as isMulticast, so the printed addresses are the ones
		// actually resolved.
		if (isStream())
			return "{name:" + name + " host:" + host + ":" + streamPort + " ttl:" + ttl + " rtpWrapped:" + rtpWrapped + "}";
		return "{name:" + name + " audio:" + (audioHost != null ? audioHost : host) + ":" + audioPort + " video:" + (videoHost != null ? videoHost : host) + ":" + videoPort + " ttl:" + ttl + " rtpWrapped:" + rtpWrapped + "}";
	}
}
