package com.lanteza.wms.timedtext.ttml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.lanteza.wms.timedtext.model.TimedTextEntry;
import com.lanteza.wms.timedtext.model.TimedTextRepresentation;

import java.util.List;

import org.junit.Test;

public class TimedTextReaderTTMLTest
{
	private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<tt xmlns=\"http://www.w3.org/ns/ttml\" xmlns:tts=\"http://www.w3.org/ns/ttml#styling\" xmlns:ttp=\"http://www.w3.org/ns/ttml#parameter\"";

	private static TimedTextRepresentation parse(String xml) throws Exception
	{
		return new TimedTextReaderTTML().parse(xml.getBytes("UTF-8"));
	}

	@Test
	public void captionsGetTheirTimesTextStyleAndRegion() throws Exception
	{
		TimedTextRepresentation timedText = parse(HEAD + " ttp:frameRate=\"25\" xml:lang=\"en\">"
				+ "<head><styling><style xml:id=\"s1\" tts:color=\"yellow\"/></styling><layout><region xml:id=\"bottom\" tts:origin=\"10% 80%\"/></layout></head>"
				+ "<body region=\"bottom\"><div begin=\"10s\">"
				+ "<p begin=\"00:00:01.500\" end=\"00:00:03.000\" style=\"s1\">Hello\n    <span tts:fontStyle=\"italic\">big</span><br/> world</p>"
				+ "<p begin=\"00:00:04:05\" dur=\"40f\">Frames</p>"
				+ "</div>"
				+ "<div><p begin=\"2.5s\" end=\"3000ms\" region=\"top\">Top</p></div>"
				+ "</body></tt>");

		assertEquals("yellow", timedText.getStyle("s1").getProperties().getPropertyStr("color"));
		assertNotNull(timedText.getRegion("bottom"));
		assertEquals(1, timedText.getLanguageKeys().size());

		List<TimedTextEntry> captions = timedText.getLanguageRendition(timedText.getLanguageKeys().get(0)).getTimedText();
		assertEquals(3, captions.size());
		assertEquals(2500, captions.get(0).getStartTime());
		assertEquals(3000, captions.get(0).getEndTime());
		assertEquals("top", captions.get(0).getRegionRef());
		assertEquals(11500, captions.get(1).getStartTime());
		assertEquals(13000, captions.get(1).getEndTime());
		assertEquals("Hello big\nworld", captions.get(1).getText());
		assertEquals("s1", captions.get(1).getStyleRef());
		assertEquals("bottom", captions.get(1).getRegionRef());
		assertEquals(14200, captions.get(2).getStartTime());
		assertEquals(15800, captions.get(2).getEndTime());
	}

	@Test
	public void ticksAndClockFramesUseTheDocumentRates() throws Exception
	{
		TimedTextRepresentation timedText = parse(HEAD + " ttp:tickRate=\"10000000\" ttp:frameRate=\"30\" ttp:frameRateMultiplier=\"1000 1001\"><body><div>"
				+ "<p begin=\"25000000t\" end=\"00:00:03:12\">Ticks</p>"
				+ "<p begin=\"1h\">No end</p>"
				+ "</div></body></tt>");

		List<TimedTextEntry> captions = timedText.getLanguageRendition(timedText.getLanguageKeys().get(0)).getTimedText();
		assertEquals(2500, captions.get(0).getStartTime());
		assertEquals(3400, captions.get(0).getEndTime());
		assertEquals(3600000, captions.get(1).getStartTime());
		assertEquals(3600000, captions.get(1).getEndTime());
	}

	@Test(expected = IllegalArgumentException.class)
	public void badTimeExpressionIsRefused() throws Exception
	{
		parse(HEAD + "><body><p begin=\"soon\">x</p></body></tt>");
	}
}
