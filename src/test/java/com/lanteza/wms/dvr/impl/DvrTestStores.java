package com.lanteza.wms.dvr.impl;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.dvr.DvrChunkArtifact;
import com.lanteza.wms.dvr.DvrManifestChunkEntry;
import com.lanteza.wms.dvr.DvrManifestCodecEntry;
import com.lanteza.wms.dvr.DvrManifestEntry;
import com.lanteza.wms.dvr.DvrManifestTimeMapEntry;
import com.lanteza.wms.dvr.DvrStreamManagerUtils;
import com.lanteza.wms.dvr.IDvrStreamManager;
import com.lanteza.wms.dvr.IDvrStreamStore;
import com.lanteza.wms.dvr.TimeMapRecord;
import com.lanteza.wms.media.model.MediaCodecInfoAudio;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;
import com.lanteza.wms.server.Server;
import com.lanteza.wms.stream.livepacketizer.LiveStreamPacketizerItem;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.VHostSingleton;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The started server, an application instance in a temporary folder with the DVR stream manager as a packetizer, and
 * the manifest entries a recording store makes.
 */
class DvrTestStores
{
	static final String PACKETIZER = "dvrstreamingpacketizer";

	static IApplicationInstance startServer(File appFolder)
	{
		// The working directory becomes the application home before the server starts, so the
		// start sees it.
		System.setProperty("com.lanteza.wms.AppHome", new File("").getAbsolutePath());
		Server.getInstance().startServer();
		// The DVR manager is registered under PACKETIZER, so a lookup by that name in fillStore
		// reaches DvrLiveStreamManager.
		VHostSingleton.getInstance(IVHost.VHOST_DEFAULT).getLiveStreamPacketizerList().getLiveStreamPacketizerDefs().put(PACKETIZER, new LiveStreamPacketizerItem(PACKETIZER, DvrLiveStreamManager.class.getName()));
		return appInstance(appFolder);
	}

	// an application exists where its folder is: the host's home path followed by the application's name
	static IApplicationInstance appInstance(File appFolder)
	{
		IVHost vhost = VHostSingleton.getInstance(IVHost.VHOST_DEFAULT);
		// Both paths are absolute, so relativize gives the folder below home. For example, home
		// /tmp/r/vhost and folder /tmp/r/vhost/dvr1 give the application "/dvr1".
		Path home = new File(vhost.getHomePath()).getAbsoluteFile().toPath();
		return vhost.getApplication("/" + home.relativize(appFolder.toPath())).getAppInstance("_definst_");
	}

	static void stopServer()
	{
		// The definition leaves the vhost while the vhost still exists, so the next startServer
		// puts it in again.
		VHostSingleton.getInstance(IVHost.VHOST_DEFAULT).getLiveStreamPacketizerList().getLiveStreamPacketizerDefs().remove(PACKETIZER);
		Server.getInstance().stopServer();
	}

	// a time map, the codecs, then video and audio chunks of 2 s
	static List<DvrManifestEntry> recordedEntries(int chunks, long dvrStart, long packetStart, long utcStart)
	{
		MediaCodecInfoVideo video = new MediaCodecInfoVideo();
		video.setVideoWidth(1280);
		video.setVideoHeight(720);
		MediaCodecInfoAudio audio = new MediaCodecInfoAudio();
		audio.setAudioSampleFrequency(48000);
		audio.setAudioChannels(2);

		List<DvrManifestEntry> entries = new ArrayList<DvrManifestEntry>();
		entries.add(new DvrManifestTimeMapEntry(0, 0, dvrStart, packetStart, utcStart, new TimeMapRecord(dvrStart, packetStart, utcStart)));
		entries.add(new DvrManifestCodecEntry(0, dvrStart, packetStart, utcStart, audio, video));
		for (int i = 0; i < chunks; i++)
		{
			// Chunk i spans 2000 ms from dvrStart + 2000 * i. For example, dvrStart 10000 and i 2
			// give 14000 to 16000. Packet and UTC times move by the same steps, so all three
			// clocks stay as the time map links them.
			long start = dvrStart + i * 2000;
			// Each index gets a video entry and then an audio entry with the same times, both in
			// artifact group "c0".
			entries.add(new DvrManifestChunkEntry(9, i, start, start + 2000, packetStart + i * 2000, utcStart + i * 2000, new DvrChunkArtifact("c0", "v" + i, 50000)));
			entries.add(new DvrManifestChunkEntry(8, i, start, start + 2000, packetStart + i * 2000, utcStart + i * 2000, new DvrChunkArtifact("c0", "a" + i, 8000)));
		}
		return entries;
	}

	// the store of a versioned stream name, filled through its manager as a repeater fills it
	static IDvrStreamStore fillStore(IApplicationInstance appInstance, String streamName, List<DvrManifestEntry> entries)
	{
		IDvrStreamManager manager = DvrStreamManagerUtils.getStreamManager(appInstance, PACKETIZER, streamName, true);
		// The entries go in between initialManifest and initialManifestEnd; the store is read only
		// after the end.
		manager.initialManifest(streamName, null);
		manager.addManifestEntries(streamName, entries, null);
		manager.initialManifestEnd(streamName);
		return manager.getStreamStore(streamName);
	}
}
