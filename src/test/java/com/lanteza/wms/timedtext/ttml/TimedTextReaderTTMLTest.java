package com.lanteza.wms.timedtext.ttml;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanteza.wms.timedtext.model.TimedTextRepresentation;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class TimedTextReaderTTMLTest
{
	@Test
	public void aDocumentIsReadButNoCaptionIsFoundInIt() throws Exception
	{
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<tt xmlns=\"http://www.w3.org/ns/ttml\" xml:lang=\"en\"><body><div>"
				+ "<p begin=\"00:00:01.500\" end=\"00:00:03.000\">Hello</p>"
				+ "</div></body></tt>";

		TimedTextRepresentation timedText = new TimedTextReaderTTML().parse(xml.getBytes(StandardCharsets.UTF_8));

		assertTrue(timedText.getLanguageKeys().isEmpty());
		assertNull(timedText.getLanguageRendition("en"));
	}
}
