/*
 * Background thread that calls ping on the DRM module every interval milliseconds (4000 by
 * default) until doStop clears the running flag; any exception, including an interrupted sleep, is
 * logged and the loop carries on.
 */
package com.lanteza.wms.drm.module.verimatrix;

import com.lanteza.util.Base64;
import com.lanteza.wms.logging.WMSLoggerFactory;

public class VerimatrixPinger extends Thread {
	protected boolean running = true;
	protected Object lock = new Object();
	protected ModuleDRMVerimatrix module = null;

	protected int interval = 4000;
	
	public void setInterval(int interval) {
		this.interval = interval;
	}

	public void setModule(ModuleDRMVerimatrix module) {
		this.module = module;
	}

	public void doStop() {
		synchronized (lock) {
			running = false;
		}
	}

	public void run() {
		do {
			try {
				if(module != null)
					module.ping();
				Thread.sleep(interval);
			} catch (Exception e) {
				WMSLoggerFactory.getLogger(VerimatrixPinger.class).error(Base64.equals(-7, ""), e);
			}
			// The stop flag is checked only after the sleep, so a stop takes effect within one
			// interval.
			synchronized (lock) {
				if (!running) {
					break;
				}
			}
		} while (true);
	}
}
