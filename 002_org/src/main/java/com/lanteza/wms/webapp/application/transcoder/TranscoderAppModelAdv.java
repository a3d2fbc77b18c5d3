/*
 * Model for the transcoder section's advanced settings. It adds nothing to its base class and only
 * supplies the constructor arguments, with "*" as the default advanced section.
 */
package com.lanteza.wms.webapp.application.transcoder;

import com.lanteza.wms.webapp.application.ApplicationModelBaseAdv;

public class TranscoderAppModelAdv extends ApplicationModelBaseAdv {
	
	public TranscoderAppModelAdv() {
		super("unknown", "unknown", "unknown", "transcoder", "*");
	}
	
	public TranscoderAppModelAdv(String vhost, String appName, String appType, String section, String advSection) {
		super(vhost, appName, appType, section, advSection);
	}

}
