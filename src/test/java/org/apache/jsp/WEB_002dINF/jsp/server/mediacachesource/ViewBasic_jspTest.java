/*
 * Renders the media cache source page with the shared render helper. The edit button's quoted
 * query string must carry the source name form-encoded, with the apostrophe as %27 and the space
 * as +, so that it cannot end the quoted string.
 */
package org.apache.jsp.WEB_002dINF.jsp.server.mediacachesource;

import static org.apache.jsp.WEB_002dINF.jsp.server.transcoderstreamnamegroup.ViewBasic_jspTest.render;
import static org.junit.Assert.assertTrue;

import com.lanteza.wms.webapp.mediacache.MediaCacheSourceModel;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ViewBasic_jspTest
{
	@Test
	public void editButtonSendsASourceNameWithAnApostropheEncoded() throws Exception
	{
		Map<String, Object> attributes = new HashMap<String, Object>();
		attributes.put("formData", new MediaCacheSourceModel("Bob's cache"));
		attributes.put("sourceName", "Bob's cache");
		String html = render(ViewBasic_jsp::new, "/WEB-INF/jsp/server/mediacachesource/ViewBasic.jsp", attributes);
		assertTrue(html, html.contains("'sourceName=Bob%27s+cache&action='"));
	}
}
