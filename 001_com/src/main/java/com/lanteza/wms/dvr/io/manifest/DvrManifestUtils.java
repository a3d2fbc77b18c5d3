package com.lanteza.wms.dvr.io.manifest;

/**
 * Names of the manifest files of a DVR stream container.
 */
public class DvrManifestUtils
{
	public static final String MAIN_MANIFEST_NAME = "manifest.xml";

	public static String createContainerManifestName(String container)
	{
		String name = (container == null) ? "" : container.replace('/', '_').replace('\\', '_');
		return "manifest_" + name + ".xml";
	}
}
