/*
 * Callbacks LicenseCounter fires after it accepts, rejects or releases a license, passing itself,
 * the holder and both timestamps.
 */
package com.lanteza.wms.client;

import java.util.Date;

public interface ILicenseNotify
{
	public void onAcceptLicense(LicenseCounter counter, LicenseHolder holder, Date date, long time);

	public void onRejectLicense(LicenseCounter counter, LicenseHolder holder, int reason, Date date, long time);

	public void onDisconnect(LicenseCounter counter, LicenseHolder holder, boolean flag, Date date, long time);
}
