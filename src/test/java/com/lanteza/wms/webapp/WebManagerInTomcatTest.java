/*
 * Starts an embedded Tomcat on a free loopback port with the web manager's webapp folder as its
 * root context, then requests the sign-in page with error=true. The response must have status 200
 * and contain both the user name field and the login error element.
 */
package com.lanteza.wms.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.vhost.FreePorts;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.servlet.jsp.JspFactory;

import org.apache.catalina.Context;
import org.apache.catalina.Engine;
import org.apache.catalina.Host;
import org.apache.catalina.loader.WebappLoader;
import org.apache.catalina.startup.Embedded;
import org.apache.jasper.runtime.JspFactoryImpl;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WebManagerInTomcatTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// The web manager's folder in Tomcat 6 as the Maven plugin deploys it: its web.xml, Spring contexts and security, on this classpath.
	@Test
	public void signInPageWithItsErrorComesThroughTheDispatcherAndSecurity() throws Exception
	{
		int port = FreePorts.port();
		// The container's own JSP servlet sets the page factory; the compiled pages are mapped by web.xml instead.
		JspFactory.setDefaultFactory(new JspFactoryImpl());
		Embedded tomcat = new Embedded();
		tomcat.setCatalinaBase(folder.getRoot().getAbsolutePath());
		tomcat.setUseNaming(false);
		Engine engine = tomcat.createEngine();
		engine.setDefaultHost("localhost");
		Host host = tomcat.createHost("localhost", folder.getRoot().getAbsolutePath());
		// The webapp path is resolved against the working directory, so the test must run from the
		// folder that holds 002_org.
		Context context = tomcat.createContext("", new File("002_org/src/main/webapp").getAbsolutePath());
		WebappLoader loader = new WebappLoader(getClass().getClassLoader());
		// With delegation on, the webapp asks the test class loader first, so it uses the classes
		// on the test classpath.
		loader.setDelegate(true);
		context.setLoader(loader);
		host.addChild(context);
		engine.addChild(host);
		tomcat.addEngine(engine);
		// The false asks for a plain HTTP connector, not a secure one.
		tomcat.addConnector(tomcat.createConnector("127.0.0.1", port, false));
		tomcat.start();
		try
		{
			HttpURLConnection connection = (HttpURLConnection)new URL("http://127.0.0.1:" + port + "/ftu/signin.htm?error=true").openConnection();
			assertEquals(200, connection.getResponseCode());
			String page = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(page, page.contains("name='j_username'") && page.contains("id=\"loginError\""));
		}
		finally
		{
			tomcat.stop();
			// ConfigBase.urlHostPort is static, so it is cleared for the tests that run after this
			// one.
			ConfigBase.urlHostPort = null;
		}
	}
}
