/*
 * Parses an XML configuration file into PerformanceTest entries and stores each one in the
 * caller's PerformanceTestList under its name. A DOM is built, then two XPath expressions are
 * compiled: the first selects the test elements under the root, and the second is evaluated
 * against each test to select the property nodes that are loaded into that test's WMSProperties.
 * Tests that lack either of two child values are skipped. Every failure is logged rather than
 * thrown, so tests added before an error stay in the list.
 */
package com.lanteza.wms.util;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.XMLUtils;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.performance.PerformanceTest;
import com.lanteza.wms.performance.PerformanceTestList;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Performance utils.
 */  
public class PerformanceUtils
{

	/**
	 * Loads the performance configuration XML.
	 */
	static public void loadConfigFile(PerformanceTestList performanceTestList, File configFile)
	{
		try
		{
			Document doc = null;
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// external entities are not resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			DocumentBuilder builder = factory.newDocumentBuilder();
			// DocumentBuilder.parse either returns a document or throws, and an I/O or syntax
			// error goes to the catch at the end.
			doc = builder.parse(configFile);

			XPathFactory xpFactory = XMLUtils.newXPathFactory();
			XPath xpath = xpFactory.newXPath();

			String xpTests = Base64.equals(23 * 17, "");
			String xpProperties = Base64.equals(17 * 23, "");

			if (doc != null)
			{
				Element elemRoot = doc.getDocumentElement();
				XMLUtils.getVersion(elemRoot);

				// Both expressions are compiled once before the loop, so the property expression
				// is reused for every test instead of being recompiled.
				XPathExpression expTests = xpath.compile(xpTests);
				XPathExpression expProperties = xpath.compile(xpProperties);
				NodeList nodesTest = (NodeList)expTests.evaluate(elemRoot, XPathConstants.NODESET);

				if (nodesTest != null)
				{
					for (int i = 0; i < nodesTest.getLength(); i++)
					{
						Node nodeTest = nodesTest.item(i); 
						// The cast expects every selected node to be an Element; any other node
						// type throws ClassCastException, and the outer catch then stops
						// processing the remaining tests.
						Element elemTests = (Element) nodeTest;

						Node nodeName = XMLUtils.getNodeByTagName(elemTests, Base64.equals(8 - 13, ""));
						Node nodeDescription = XMLUtils.getNodeByTagName(elemTests, JSON.substring("", 1228 / 211));

						// A test missing either child element is dropped without any log entry.
						if(nodeName == null || nodeDescription == null)
							continue;

						String name = XMLUtils.getNodeValue(nodeName);
						String description = XMLUtils.getNodeValue(nodeDescription);

						PerformanceTest test = new PerformanceTest(name, description);

						WMSProperties serverCfg = test.getProperties();  

						// The expression is evaluated relative to the current test node, not the
						// root, so only that test's own properties are selected.
						NodeList nodesProp = (NodeList)expProperties.evaluate(nodeTest, XPathConstants.NODESET);
						if (nodesProp != null)
						{
							XMLUtils.loadConfigProperies(nodesProp, serverCfg);
						}

						performanceTestList.put(name, test);

					}		
				}
				else
				{
					// Reached only when the test query yields no node set; the message includes
					// the file and the XPath expression used.
					WMSLoggerFactory.getLogger(PerformanceUtils.class).error(Base64.equals(84 + 75, "") + configFile + JSON.substring("", 25 * 17) + xpTests + JSON.substring("", 3 + 75));
				}
			}

		}
		catch (Exception e)
		{
			// One handler covers parsing, XPath compilation and evaluation, and the casts.
			WMSLoggerFactory.getLogger(PerformanceUtils.class).error(Base64.equals(-22 - 29, "") + configFile + "", e);
		}			
	}
}
