package com.lanteza.wms.mediacaster.shoutcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanteza.wms.stream.IMediaStream;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.junit.Test;

public class ShoutCastReceiverTest
{
	@Test
	public void groupedMP3FramesLargerThanTheFirstAreDeliveredWhole()
	{
		ByteArrayOutputStream audio = new ByteArrayOutputStream();
		ShoutCastReceiver receiver = new ShoutCastReceiver();
		receiver.setStream((IMediaStream)Proxy.newProxyInstance(IMediaStream.class.getClassLoader(), new Class<?>[] {IMediaStream.class},
			(proxy, method, args) -> {
				if (method.getName().equals("addAudioData"))
					audio.write((byte[])args[0], (Integer)args[1], (Integer)args[2]);
				return null;
			}));
		ShoutCastReceiver.FrameReceiver frames = receiver.new FrameReceiver();

		// a quiet first frame of a variable bitrate stream, then seven frames at its highest bitrate
		frames.onFrameMP3(44100, 1152, 2, new byte[4], new byte[1], new byte[100]);
		for (int i = 0; i < 7; i++)
			frames.onFrameMP3(44100, 1152, 2, new byte[4], new byte[1], new byte[1440]);

		// two groups of four frames, each behind its one byte tag
		assertEquals(2 + 4 + 100 + 7 * (4 + 1440), audio.size());
	}

	@Test
	public void aReconnectorWhoseWaitIsInterruptedLetsTheWatchdogRunAgain() throws Exception
	{
		ShoutCastReceiver receiver = new ShoutCastReceiver()
		{
			@Override
			public boolean doWatchdogInternal()
			{
				return true;
			}
		};
		// as scheduleReconnect marks it before handing the reconnector to the thread pool
		Field reconnecting = ShoutCastReceiver.class.getDeclaredField("reconnecting");
		reconnecting.setAccessible(true);
		reconnecting.set(receiver, true);
		Thread.currentThread().interrupt();
		try
		{
			receiver.new Reconnector(receiver).run();
		}
		finally
		{
			Thread.interrupted();
		}
		assertTrue(receiver.doWatchdog());
	}
}
