/*
 * Checks that a second interleaved message does not deadlock with a first one whose onMessage is
 * blocked on the worker's monitor. The test thread holds that monitor, sends its own message once
 * the first thread is BLOCKED, then releases it. The 10-second timeout fails the test if the first
 * dispatch never finishes.
 */
package com.lanteza.wms.mediacaster.rtp;

import com.lanteza.wms.application.IApplicationInstance;

import java.lang.reflect.Proxy;

import org.apache.mina.common.ByteBuffer;
import org.junit.Test;

public class RTPSessionDescriptionDataProviderBasicRTSPWorkerTest
{
	@Test(timeout = 10000)
	public void anInterleavedMessageArrivingDuringADispatchWaitsForThatDispatch() throws Exception
	{
		RTPSessionDescriptionDataProviderBasicRTSPContext ctx = new RTPSessionDescriptionDataProviderBasicRTSPContext();
		ctx.rtpTransportMode.set(1);
		IApplicationInstance appInstance = (IApplicationInstance)Proxy.newProxyInstance(IApplicationInstance.class.getClassLoader(), new Class<?>[] {IApplicationInstance.class}, (proxy, method, args) -> null);
		RTPSessionDescriptionDataProviderBasicRTSPWorker worker = new RTPSessionDescriptionDataProviderBasicRTSPWorker(new RTPSessionDescriptionDataProviderBasic(), appInstance, ctx);
		// Each buffer is an interleaved frame: '$', channel 0, a two-byte length of 2, then two
		// payload bytes.
		Thread first = new Thread(() -> worker.onMessage(null, ByteBuffer.wrap(new byte[] {'$', 0, 0, 2, 1, 2})));
		synchronized (worker)
		{
			// the first message's dispatch waits here for the worker
			first.start();
			// The test polls every millisecond until the first thread waits on the monitor, so the
			// second message is sent only while that dispatch is held up.
			while (first.getState() != Thread.State.BLOCKED)
				Thread.sleep(1);
			worker.onMessage(null, ByteBuffer.wrap(new byte[] {'$', 0, 0, 2, 3, 4}));
		}
		first.join();
	}
}
