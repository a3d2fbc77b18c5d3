/*
 * Runs a JSP page class directly, without a servlet container. Dynamic proxies stand in for the
 * context, config, session, request, dispatcher and response, and the page writes into a
 * StringWriter whose text the tests search. render is public and static, so other page tests reuse
 * it with their own page class, path and attributes. The tests here build a stream name group from
 * JSON through ConfigBase.getObject, as REST delivers it, and check that the page escapes the
 * group name and lists the members, or none.
 */
package org.apache.jsp.WEB_002dINF.jsp.server.transcoderstreamnamegroup;

import static org.junit.Assert.assertTrue;

import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.vhost.transcoder.TranscoderStreamNameGroupConfig;
import com.lanteza.wms.webapp.transcoder.TranscoderStreamNameGroupModel;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspFactoryImpl;
import org.junit.Test;
import org.restlet.data.MediaType;
import org.restlet.representation.StringRepresentation;

public class ViewBasic_jspTest
{
	// A servlet object of the given type that keeps attributes, answers the given calls and gives defaults for the rest.
	@SuppressWarnings("unchecked")
	private static <T> T servletObject(Class<T> type, final Map<String, Object> answers)
	{
		// Each proxy gets its own attribute map. getAttributeNames and getInitParameterNames both
		// list its keys, so a ServletConfig proxy reports no init parameters.
		final Map<String, Object> attributes = new HashMap<String, Object>();
		InvocationHandler handler = (proxy, method, args) ->
		{
			String name = method.getName();
			// Fixed answers win over everything else, even for attribute methods, and the same
			// object is returned on every call.
			if (answers.containsKey(name))
				return answers.get(name);
			if (name.equals("getAttribute"))
				return attributes.get(args[0]);
			if (name.equals("setAttribute"))
				return attributes.put((String)args[0], args[1]);
			if (name.equals("removeAttribute"))
				return attributes.remove(args[0]);
			if (name.equals("getAttributeNames") || name.equals("getInitParameterNames"))
				return Collections.enumeration(attributes.keySet());
			// Every other method gets a default for its return type: false, 0 or 0L for those
			// primitives, and null otherwise, which also covers void methods.
			Class<?> result = method.getReturnType();
			if (result == boolean.class)
				return false;
			if (result == int.class)
				return 0;
			if (result == long.class)
				return 0L;
			return null;
		};
		return (T)Proxy.newProxyInstance(ViewBasic_jspTest.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	private static String render(Object formData) throws Exception
	{
		return render(ViewBasic_jsp::new, "/WEB-INF/jsp/server/transcoderstreamnamegroup/ViewBasic.jsp", Collections.<String, Object>singletonMap("formData", formData));
	}

	// The page's output for a request to servletPath holding the given attributes; pages it includes write nothing.
	// The page is made after the JSP factory is set, as its class reads the factory when it loads.
	public static String render(Supplier<HttpJspBase> newPage, String servletPath, Map<String, Object> attributes) throws Exception
	{
		JspFactory.setDefaultFactory(new JspFactoryImpl());
		Map<String, Object> contextAnswers = new HashMap<String, Object>();
		// The context reports servlet API 2.5 to the page.
		contextAnswers.put("getMajorVersion", 2);
		contextAnswers.put("getMinorVersion", 5);
		final ServletContext context = servletObject(ServletContext.class, contextAnswers);
		// Config and session both hand back the same context proxy.
		ServletConfig config = servletObject(ServletConfig.class, Collections.<String, Object>singletonMap("getServletContext", context));
		HttpSession session = servletObject(HttpSession.class, Collections.<String, Object>singletonMap("getServletContext", context));
		Map<String, Object> requestAnswers = new HashMap<String, Object>();
		requestAnswers.put("getSession", session);
		requestAnswers.put("getLocale", Locale.ENGLISH);
		requestAnswers.put("getServletPath", servletPath);
		requestAnswers.put("getRequestDispatcher", servletObject(RequestDispatcher.class, Collections.<String, Object>emptyMap()));
		HttpServletRequest request = servletObject(HttpServletRequest.class, requestAnswers);
		// Attributes go through the proxy's setAttribute into its map, where the page's
		// getAttribute finds them.
		for (Map.Entry<String, Object> attribute : attributes.entrySet())
			request.setAttribute(attribute.getKey(), attribute.getValue());
		StringWriter text = new StringWriter();
		Map<String, Object> responseAnswers = new HashMap<String, Object>();
		// getWriter returns this one PrintWriter on every call, so the flush after the page runs
		// reaches exactly what the page wrote.
		responseAnswers.put("getWriter", new PrintWriter(text));
		responseAnswers.put("getCharacterEncoding", "UTF-8");
		HttpServletResponse response = servletObject(HttpServletResponse.class, responseAnswers);

		HttpJspBase page = newPage.get();
		// init hands the page the config, through which it reaches the context.
		page.init(config);
		page._jspService(request, response);
		response.getWriter().flush();
		return text.toString();
	}

	@Test
	public void streamNameGroupPageShowsTheGroupAsTheRESTSendsIt() throws Exception
	{
		String json = "{\"name\":\"mbr\",\"streamName\":\"myStream_mbr\",\"Members\":[{\"memberName\":\"720p\"},{\"memberName\":\"360p\"}]}";
		TranscoderStreamNameGroupConfig group = (TranscoderStreamNameGroupConfig)ConfigBase.getObject(new StringRepresentation(json, MediaType.APPLICATION_JSON), TranscoderStreamNameGroupConfig.class);
		TranscoderStreamNameGroupModel model = new TranscoderStreamNameGroupModel(group);
		// A name with markup checks escaping: the page must print mbr &lt;b&gt;.
		model.setGroupName("mbr <b>");

		String html = render(model);
		assertTrue(html, html.contains("id=\"groupNameValue\">mbr &lt;b&gt;</p>"));
		assertTrue(html, html.contains("id=\"streamNameValue\">myStream_mbr</p>"));
		// Members appear joined by <br/> in the order the JSON lists them.
		assertTrue(html, html.contains("id=\"membersStrValue\">720p<br/>360p</p>"));
	}

	@Test
	public void groupWithoutMembersShowsNone() throws Exception
	{
		String json = "{\"name\":\"mbr\",\"streamName\":\"myStream_mbr\",\"Members\":[]}";
		TranscoderStreamNameGroupConfig group = (TranscoderStreamNameGroupConfig)ConfigBase.getObject(new StringRepresentation(json, MediaType.APPLICATION_JSON), TranscoderStreamNameGroupConfig.class);
		String html = render(new TranscoderStreamNameGroupModel(group));
		// An empty Members array shows the word none.
		assertTrue(html, html.contains("id=\"membersStrValue\">none</p>"));
	}
}
