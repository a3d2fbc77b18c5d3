package com.lanteza.wms.transcoder.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanteza.wms.server.Server;
import com.lanteza.wms.stream.livetranscoder.LiveStreamTranscoderFactory;
import com.lanteza.wms.stream.livetranscoder.LiveStreamTranscoderItem;
import com.lanteza.wms.transcoder.vod.TranscoderVODContext;
import com.lanteza.wms.transcoder.vod.TranscoderVODEncoder;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.VHostSingleton;

import java.io.File;
import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class LiveStreamTranscoderTest
{
	private static TranscoderVODContext vodContext;

	@BeforeClass
	public static void startServer()
	{
		System.setProperty("com.lanteza.wms.AppHome", new File("").getAbsolutePath());
		Server.getInstance().startServer();
		vodContext = VHostSingleton.getInstance(IVHost.VHOST_DEFAULT).getTranscoderVODContext();
	}

	@AfterClass
	public static void stopServer()
	{
		Server.getInstance().stopServer();
	}

	@Test
	public void theTranscoderOfAStreamIsNotCreatedWithoutALicence()
	{
		LiveStreamTranscoderItem transcoderItem = new LiveStreamTranscoderItem("transcoder", LiveStreamTranscoder.class.getName());

		assertNull(LiveStreamTranscoderFactory.createInstance(null, transcoderItem, 1));
	}

	@Test
	public void withoutAnEngineTheVodEncoderOfTheHostIsHandedOutAndTakenBackButEncodesNothing()
	{
		TranscoderVODEncoder encoder = vodContext.acquireEncoder(null, null);
		try
		{
			assertTrue(encoder.isRunning() && encoder.isActive());
			assertEquals(-1, encoder.getVideoCodecConfig(new TranscoderNativeVODTranscoderSettings(), new TranscoderPacket()));
			assertEquals(-1, encoder.encodeVideo(new TranscoderNativeVODTranscoderSettings(), new ArrayList<TranscoderPacket>(), new ArrayList<TranscoderPacket>()));
			assertNotSame(encoder, vodContext.acquireEncoder(null, null));
		}
		finally
		{
			encoder.release();
		}
		assertFalse(encoder.isActive());
		assertSame(encoder, vodContext.acquireEncoder(null, null));
		encoder.release();
	}

	@Test
	public void theWatchdogDropsAnEncoderThatStopped()
	{
		TranscoderVODEncoder encoder = vodContext.acquireEncoder(null, null);
		encoder.release();
		encoder.shutdown();

		vodContext.doWatchdog();

		TranscoderVODEncoder next = vodContext.acquireEncoder(null, null);
		next.release();
		assertNotSame(encoder, next);
		assertTrue(next.isRunning());
	}

	@Test
	public void templateEncodingParametersAreParsedByTheirType()
	{
		TranscoderNativeParameterHolder frameRate = new TranscoderNativeParameterHolder();
		frameRate.dataType = TranscoderNativeParameterValue.PARAMETERTYPE_DOUBLE;
		frameRate.settingIndex = 12;
		TranscoderNativeParameterHolder flags = new TranscoderNativeParameterHolder();
		flags.dataType = TranscoderNativeParameterValue.PARAMETERTYPE_LONG;

		TranscoderNativeParameterValue rate = frameRate.toParamValue(" 29.97 ");
		assertEquals(TranscoderNativeParameterValue.PARAMETERTYPE_DOUBLE, rate.dataType);
		assertEquals(29.97, rate.dValue, 0.0);
		assertEquals(12, rate.settingIndex);
		assertEquals(0x1F, flags.toParamValue("0x1F").lValue);
		assertEquals(TranscoderNativeParameterValue.PARAMETERTYPE_UNKNOWN, frameRate.toParamValue("fast").dataType);
	}
}
