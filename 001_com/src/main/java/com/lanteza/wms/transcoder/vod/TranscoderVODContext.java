/*
 * Keeps one encoder list and a map of release times under a single lock. An encoder cycles from
 * acquireEncoder (reused or new, then activated) to releaseEncoder (deactivated, time stamped) and
 * back. It leaves the cycle only when doWatchdog or shutdown shuts it down and drops it from both
 * structures.
 */
package com.lanteza.wms.transcoder.vod;

import com.lanteza.wms.vhost.IVHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The VOD encoders of a virtual host: handed out to VOD transcoder sessions, taken back idle, and shut down by the
 * watchdog once idle for longer than IDLE_TIMEOUT.
 */
public class TranscoderVODContext
{
	/**
	 * In milliseconds, compared against differences of System.currentTimeMillis.
	 */
	public static final long IDLE_TIMEOUT = 60000;

	private IVHost vhost = null;
	private Object lock = new Object();
	private List<TranscoderVODEncoder> encoders = new ArrayList<TranscoderVODEncoder>();
	private Map<TranscoderVODEncoder, Long> idleSince = new HashMap<TranscoderVODEncoder, Long>();

	public TranscoderVODContext(IVHost vhost)
	{
		this.vhost = vhost;
	}

	public TranscoderVODEncoder acquireEncoder(TranscoderVODSession vodSession, TranscoderVODDestination vodDestination)
	{
		synchronized(lock)
		{
			for(TranscoderVODEncoder encoder : encoders)
			{
				// Only an encoder that is running and not active is reused, and the first such
				// encoder in list order wins. Its release stamp is removed so the watchdog will
				// not count it as idle.
				if (encoder.isRunning() && !encoder.isActive())
				{
					encoder.activate();
					idleSince.remove(encoder);
					return encoder;
				}
			}
		}

		// A new encoder is made and activated outside the lock. Two callers that both miss the
		// pool at the same moment each get a new encoder.
		TranscoderVODEncoder encoder = new TranscoderVODEncoder(this);
		encoder.activate();
		synchronized(lock)
		{
			encoders.add(encoder);
		}
		return encoder;
	}

	public void releaseEncoder(TranscoderVODEncoder encoder)
	{
		encoder.deactivate();
		synchronized(lock)
		{
			// An encoder already dropped by the watchdog or shutdown gets no stamp, so it cannot
			// re-enter the idle map.
			if (encoders.contains(encoder))
				idleSince.put(encoder, new Long(System.currentTimeMillis()));
		}
	}

	public void doWatchdog()
	{
		long now = System.currentTimeMillis();
		synchronized(lock)
		{
			Iterator<TranscoderVODEncoder> iter = encoders.iterator();
			while (iter.hasNext())
			{
				TranscoderVODEncoder encoder = iter.next();
				Long since = idleSince.get(encoder);
				// Idle time counts from the latest release. Released at 10000 ms and checked at
				// 75000 ms gives 65000 > 60000, so it is shut down. Checked at 70000 ms gives
				// exactly 60000, which is kept because the test is strictly greater. A stopped
				// encoder is dropped whatever its state.
				if (!encoder.isRunning() || (since != null && !encoder.isActive() && now - since.longValue() > IDLE_TIMEOUT))
				{
					encoder.shutdown();
					idleSince.remove(encoder);
					iter.remove();
				}
			}
		}
	}

	/**
	 * Shuts down every encoder, active or idle, and empties both the list and the idle map.
	 */
	public void shutdown()
	{
		synchronized(lock)
		{
			for(TranscoderVODEncoder encoder : encoders)
				encoder.shutdown();
			encoders.clear();
			idleSince.clear();
		}
	}
}
