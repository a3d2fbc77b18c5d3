package com.lanteza.wms.stream;

import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.client.Client;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerItem;
import com.lanteza.wms.server.Server;
import com.lanteza.wms.stream.live.LiveStreamPacketizerRunner;
import com.lanteza.wms.stream.live.MediaStreamLive;
import com.lanteza.wms.stream.live.MediaStreamLivePlay;
import com.lanteza.wms.stream.livepacketizer.ILiveStreamPacketizer;
import com.lanteza.wms.stream.livepacketizer.LiveStreamPacketizerItem;
import com.lanteza.wms.stream.publish.Publisher;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.StreamItem;
import com.lanteza.wms.vhost.ThreadPool;
import com.lanteza.wms.vhost.VHostSingleton;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

// the running server for the stream and HTTP streaming tests: its default vhost, an application whose folder
// is in a test's temporary folder (an application's folder is the vhost's home and the application's name
// joined by a hidden separator, so the name leads from the home to that folder), and the config entries that
// the hidden names keep from loading: the stream type "" (live streams) and the packetizer and HTTP streamer
// definitions a test names
public class StreamTestServer
{
	public final IVHost vhost;
	public final String appName;
	// the runners' pool: the server's handler pool drops all work once the server has been stopped and
	// started again in the same JVM (ThreadPool.init leaves it not accepting), as the tests do
	private static ThreadPool pool = null;

	public StreamTestServer(File folder)
	{
		Server.getInstance().startServer();
		vhost = VHostSingleton.getInstance(IVHost.VHOST_DEFAULT);
		File appFolder = new File(folder, "live");
		appFolder.mkdirs();
		appName = "/" + new File(vhost.getHomePath()).getAbsoluteFile().toPath().relativize(appFolder.getAbsoluteFile().toPath());
		vhost.getStreamTypes().getStreamDefs().put("", new StreamItem("", MediaStreamLive.class.getName(), MediaStreamLivePlay.class.getName()));
		pool = new ThreadPool(vhost, "StreamTestServer");
		pool.init(2);
	}

	public void stop()
	{
		Server.getInstance().stopServer();
		pool.terminate();
		pool = null;
	}

	public IApplicationInstance appInstance(String name)
	{
		return vhost.getApplication(appName).getAppInstance(name);
	}

	public Publisher publish(IApplicationInstance appInstance, String streamName)
	{
		Publisher publisher = Publisher.createInstance(appInstance);
		publisher.publish(streamName);
		return publisher;
	}

	// an edge's stream of a live stream, as a live repeater's player plays it from the packetizer named
	public IMediaStream edgeStream(IApplicationInstance appInstance, String streamName, String packetizer)
	{
		IMediaStream stream = new MediaStreamDisconnected();
		stream.init(appInstance.getStreams(), 0, new WMSProperties());
		stream.setName(streamName);
		stream.setClient(new Client(vhost, 1));
		stream.setLiveStreamPacketizer(packetizer);
		return stream;
	}

	// the packetizer definition, and the HTTP streamer whose application context the packetizer asks for
	// under its hidden name
	public void definePacketizer(String name, Class<?> packetizerClass, Class<?> contextClass)
	{
		vhost.getLiveStreamPacketizerList().getLiveStreamPacketizerDefs().put(name, new LiveStreamPacketizerItem(name, packetizerClass.getName()));
		HTTPStreamerItem item = new HTTPStreamerItem("", contextClass.getName());
		item.setApplicationContextClass(contextClass.getName());
		vhost.getHTTPStreamerList().getHTTPStreamerDefs().put("", item);
	}

	// the stream's packetizer runner, as the live receiver starts it, for the packetizers named; the stream
	// reports the codecs that the receiver sees in the packets that feed() sends
	public static LiveStreamPacketizerRunner runner(IMediaStream stream, String... packetizers)
	{
		stream.setPublishVideoCodecId(7);
		stream.setPublishAudioCodecId(10);
		LiveStreamPacketizerRunner runner = new LiveStreamPacketizerRunner(stream, pool);
		Map<String, ILiveStreamPacketizer> map = new HashMap<String, ILiveStreamPacketizer>();
		for (String name : packetizers)
			map.put(name, null);
		runner.setLiveStreamPacketizers(map);
		return runner;
	}

	// H.264 and AAC in FLV packets: the codec configs, then a frame of each every 40 ms with a key frame
	// every keyFrameInterval ms, from timecode start up to end
	public static void feed(LiveStreamPacketizerRunner runner, long start, long end, long keyFrameInterval)
	{
		if (start == 0)
		{
			runner.handlePacket(packet(9, videoConfig(), 0));
			runner.handlePacket(packet(8, audioConfig(), 0));
		}
		for (long t = start; t <= end; t += 40)
		{
			runner.handlePacket(packet(9, videoFrame(t % keyFrameInterval == 0), t));
			runner.handlePacket(packet(8, audioFrame(), t));
		}
	}

	public static AMFPacket packet(int type, byte[] data, long timecode)
	{
		AMFPacket packet = new AMFPacket(type, 1, data.length);
		packet.addData(data, 0, data.length);
		packet.setTimecode(timecode);
		packet.setAbsTimecode(timecode);
		return packet;
	}

	// AVC sequence header: baseline 3.0, 640x480
	public static byte[] videoConfig()
	{
		return new byte[] { 0x17, 0, 0, 0, 0, 1, 0x42, 0, 0x1e, (byte)0xff, (byte)0xe1, 0, 9, 0x67, 0x42, 0, 0x1e, (byte)0xab, 0x40, 0x50, 0x1e, (byte)0xc8, 1, 0, 4, 0x68, (byte)0xce, 0x3c, (byte)0x80 };
	}

	public static byte[] videoFrame(boolean keyFrame)
	{
		return new byte[] { (byte)(keyFrame ? 0x17 : 0x27), 1, 0, 0, 0, 0, 0, 0, 6, (byte)(keyFrame ? 0x65 : 0x41), (byte)0x88, (byte)0x84, 0, 0, 0 };
	}

	// AAC sequence header: LC, 44.1 kHz, stereo
	public static byte[] audioConfig()
	{
		return new byte[] { (byte)0xaf, 0, 0x12, 0x10 };
	}

	public static byte[] audioFrame()
	{
		byte[] frame = new byte[22];
		frame[0] = (byte)0xaf;
		frame[1] = 1;
		frame[2] = 0x21;
		return frame;
	}

	// the state a test asserts, which the pool's runners reach late on a loaded machine: a wait that ends
	// before it fails here rather than leaving the test to read a half-made state
	public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception
	{
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call())
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("the state waited for was not reached in 30 s");
			Thread.sleep(20);
		}
	}
}
