/*
 * Commits a transcoder application model whose templates in use are a stream name pattern followed
 * by two of the three defined templates. commitUIData must return true and leave the list exactly
 * as it was, order included.
 */
package com.lanteza.wms.webapp.application.transcoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanteza.wms.rest.ShortObject;
import com.lanteza.wms.rest.application.transcoder.TranscoderAppConfig;
import com.lanteza.wms.rest.vhost.transcoder.TranscoderTemplatesConfig;

import org.junit.Test;

public class TranscoderAppModelTest
{
	@Test
	public void twoFallbackTemplatesCommitUnchanged()
	{
		TranscoderTemplatesConfig templates = new TranscoderTemplatesConfig();
		templates.getTemplates().add(new ShortObject("transrate", null));
		templates.getTemplates().add(new ShortObject("mobile", null));
		templates.getTemplates().add(new ShortObject("hd", null));
		TranscoderAppConfig config = new TranscoderAppConfig();
		config.setTemplates(templates);
		// The pattern entry names no defined template, while mobile and transrate do.
		config.setTemplatesInUse("${SourceStreamName}.xml,mobile.xml,transrate.xml");
		TranscoderAppModel model = new TranscoderAppModel(config);
		model.setAction("new");
		assertTrue(model.commitUIData());
		assertEquals("${SourceStreamName}.xml,mobile.xml,transrate.xml", config.getTemplatesInUse());
	}
}
