/*
 * Checks two parts of the transcoder model while the native engine is not loaded. Creating a
 * transcoder for a stream through the factory must fail with a linkage error that names
 * TranscoderSessionNative. Parameter holders turn template strings into values typed by the
 * holder's data type.
 */
package com.lanteza.wms.transcoder.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaStreamDisconnected;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.stream.livetranscoder.LiveStreamTranscoderFactory;
import com.lanteza.wms.stream.livetranscoder.LiveStreamTranscoderItem;

import org.junit.Test;

public class LiveStreamTranscoderTest
{
	@Test
	public void withoutTheNativeEngineTheTranscoderOfAStreamFailsAtItsNativeSession()
	{
		IMediaStream stream = new MediaStreamDisconnected();
		stream.init(new MediaStreamMap(null), 1, new WMSProperties());
		LiveStreamTranscoderItem transcoderItem = new LiveStreamTranscoderItem("transcoder", LiveStreamTranscoder.class.getName());

		try
		{
			// Reaching the next line fails the test; the linkage error raised in the native
			// session is what ends this call.
			LiveStreamTranscoderFactory.createInstance(stream, transcoderItem, 1);
			fail("a transcoder was created without the engine's library");
		}
		catch (LinkageError e)
		{
			// the first use of the native session finds no nativeInitialize, later uses find the class uninitialized
			assertTrue(e.getMessage(), (e instanceof UnsatisfiedLinkError || e instanceof NoClassDefFoundError) && e.getMessage().contains(TranscoderSessionNative.class.getName()));
		}
	}

	@Test
	public void templateEncodingParametersAreParsedByTheirType()
	{
		TranscoderNativeParameterHolder frameRate = new TranscoderNativeParameterHolder();
		frameRate.dataType = TranscoderNativeParameterValue.PARAMETERTYPE_DOUBLE;
		frameRate.settingIndex = 12;
		TranscoderNativeParameterHolder flags = new TranscoderNativeParameterHolder();
		flags.dataType = TranscoderNativeParameterValue.PARAMETERTYPE_LONG;

		// Surrounding spaces are trimmed before parsing, and the holder's setting index 12 is
		// copied into the value.
		TranscoderNativeParameterValue rate = frameRate.toParamValue(" 29.97 ");
		assertEquals(TranscoderNativeParameterValue.PARAMETERTYPE_DOUBLE, rate.dataType);
		assertEquals(29.97, rate.dValue, 0.0);
		assertEquals(12, rate.settingIndex);
		// A hex string with 0x is read as the long 31.
		assertEquals(0x1F, flags.toParamValue("0x1F").lValue);
		// Text that can't be parsed as the holder's double gives an UNKNOWN value instead of an
		// exception.
		assertEquals(TranscoderNativeParameterValue.PARAMETERTYPE_UNKNOWN, frameRate.toParamValue("fast").dataType);
	}
}
