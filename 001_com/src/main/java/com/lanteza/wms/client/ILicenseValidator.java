/*
 * Lets LicenseCounter ask whether a holder with these key bytes gets a license.
 */
package com.lanteza.wms.client;

public interface ILicenseValidator
{
	public boolean validateLicense(LicenseCounter counter, LicenseHolder holder, byte[] key);
}
