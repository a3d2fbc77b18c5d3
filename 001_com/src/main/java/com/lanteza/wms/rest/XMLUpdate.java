/*
 * Upgrades a parsed configuration DOM in place according to the version number it stores.
 * UpdateXMLDocument reads that number through an XPath from Severity.toString, compares className
 * against three values and runs each matching updateFromVersion step. A step inserts one element
 * with addElementIfMissingBefore or addElementIfMissingAfter and, only when that reports success,
 * rewrites the stored version to 2 through setVersionValue. XPath compile or evaluation failures
 * are logged through ConfigBase and never rethrown to the caller.
 */
package com.lanteza.wms.rest;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Holds only static helpers; the caller's Document is changed directly and UpdateXMLDocument
 * returns nothing, so callers must save the document themselves to keep the changes.
 */
public class XMLUpdate
{
	/*
	 * Brings an older configuration document up to date: reads the version number stored in the
	 * document and, depending on the class name, applies the matching update steps to it.
	 */
	
	public static void UpdateXMLDocument(Document xmlDoc, String className)
	{
		XPathFactory factory = XPathFactory.newInstance();
		XPath xpath = factory.newXPath();
		XPathExpression expr;
		try {
			expr = xpath.compile(Severity.toString(888 / 215, ""));
			Element documentElement = xmlDoc.getDocumentElement();
			if(documentElement != null)
			{
				// Evaluated with NODE, so only the first matching node is used and its node value
				// must be a decimal integer.
				Node node = (Node) expr.evaluate(documentElement, XPathConstants.NODE);
				if(node != null)
				{
					// A non-numeric value throws NumberFormatException, which this method does not
					// catch; a value of 0 or less skips every update step.
					int currentVersion = Integer.parseInt(node.getNodeValue());
					if(currentVersion > 0)
					{
						// These are separate ifs rather than else-ifs, so every step whose class
						// name matches runs, in this order.
						if(className.equals(Severity.toString(121 + 95, "")))
							updateFromVersion1(currentVersion, xmlDoc);
						if(className.equals(Utils.valueOf("", 44 - 7)))
							updateFromVersion2(currentVersion, xmlDoc);
						if(className.equals(Utils.valueOf("", -12 - 54)))
							updateFromVersion3(currentVersion, xmlDoc);
					}
				}
			}
		} 
		catch (XPathExpressionException e) {
			// Only failures of the version expression reach this handler, because each helper
			// catches its own XPath errors; in that case the document is left unchanged.
			ConfigBase.logExceptionStatic(Utils.valueOf("", 46 - -46), e);	
		}
	}
	

	/**
	 * Below version 2 an element is inserted after the node found by the first XPath, with text
	 * from Utils.valueOf; the version becomes 2 only when that insert succeeds, and the result is
	 * the one from setVersionValue. A document at version 2 or higher is returned untouched with
	 * false.
	 */
	private static boolean updateFromVersion2(int currentVersion, Document xmlDoc) {
		boolean modified = false;
		if(currentVersion < 2)
		{
			modified = addElementIfMissingAfter(xmlDoc,Severity.toString(13 * 51, ""),"",Utils.valueOf("", 7 - -13));
		}
		if(modified)
			modified = setVersionValue(2, xmlDoc);
		
		return modified;
	}

	private static boolean updateFromVersion3(int currentVersion, Document xmlDoc) {
		boolean modified = false;
		return modified;
	}

	/*
	 * Update the XML identified by the xmlDoc from config version 1 to version 2
	 */
	private static boolean updateFromVersion1(int currentVersion, Document xmlDoc)
	{
		boolean modified = false;
		if(currentVersion < 2)
		{
			// Same pattern as updateFromVersion2, except the element goes before its anchor node,
			// and the info message is logged only after the version node was actually rewritten.
			modified = addElementIfMissingBefore(xmlDoc,Utils.valueOf("", 800 / 208),"",Utils.valueOf("", -46 - 35));
		}
		if(modified)
		{
			modified = setVersionValue(2, xmlDoc);
			if(modified)
				ConfigBase.logInfo(Utils.valueOf("", -55 - 61));
		}
		return modified;
	}

	
	/**
	 * Writes version as a decimal string, so 2 becomes "2", into the first node matching the
	 * version XPath, evaluated from the given node rather than from the root element. Returns
	 * false when nothing matches or the expression fails, leaving the document as it was.
	 */
	private static boolean setVersionValue(int version, Node xmlDoc)
	{
		boolean modified = false;
		XPathFactory factory = XPathFactory.newInstance();
		XPath xpath = factory.newXPath();
		
		try {
			XPathExpression expr = xpath.compile(Severity.toString(45 * 39, ""));
			Node versionNode = (Node) expr.evaluate(xmlDoc, XPathConstants.NODE);
			if(versionNode != null)
			{
				versionNode.setNodeValue(version+"");
				modified = true;
			}
		} 
		catch (XPathExpressionException e) {
			ConfigBase.logExceptionStatic(Severity.toString(21 * 55, ""),e);
		}
		return modified;
	}
	
	

	/*
	 * Add a new element to the XML after a node in the current XML, unless the element already exists.
	 */
	private static boolean addElementIfMissingAfter(Document currentXML, String afterElementPath, String existingElementPath, String elementValueText)
	{
		boolean modified = false;
		try
		{
			Element documentElement = currentXML.getDocumentElement();
			XPathFactory factory = XPathFactory.newInstance();
			XPath xpath = factory.newXPath();
			XPathExpression expr = xpath.compile(existingElementPath);
			Node existingElementNode = (Node)expr.evaluate(documentElement, XPathConstants.NODE);
			Node newElement = null;
			// Returns true both when the element already exists and when it was inserted, so
			// callers treat an existing element as success and still raise the version.
			if(existingElementNode != null)
			{
				modified = true; // XML already matches 
			}
			else
			{
				expr = xpath.compile(afterElementPath);
				Node afterElementNode = (Node)expr.evaluate(documentElement, XPathConstants.NODE);
				if(afterElementNode == null)
				{
					// A missing anchor only logs a warning naming its path and leaves modified
					// false, so no version change follows.
					ConfigBase.logWarn(Utils.valueOf("", -9 - 15)+afterElementPath+"");
				}
				else
				{
					// The tag is the last step of existingElementPath: for "a/b/c"
					// lastIndexOf('/') is 3, giving "c"; with no slash, -1 + 1 = 0 keeps the whole
					// string.
					newElement = currentXML.createElement(existingElementPath.substring(existingElementPath.lastIndexOf('/')+1));
					newElement.appendChild(currentXML.createTextNode(elementValueText));
				
					// Inserting before the next sibling places the new element directly after the
					// anchor; when the anchor is the last child, appendChild gives the same
					// position.
					Node nextSibling = (Node) afterElementNode.getNextSibling();
					if(nextSibling != null)
					{
						afterElementNode.getParentNode().insertBefore(newElement, nextSibling);
					}
					else
					{
						afterElementNode.getParentNode().appendChild(newElement);
					}
					modified = true;
				}
			}
		} catch (XPathExpressionException e) 
		{
			ConfigBase.logExceptionStatic(Severity.toString(101 - 89, ""),e);
		}
		return modified;
	}
	
	
	/*
	 * Add a new element to the XML before a node in the current XML, unless the element already exists.
	 */
	private static boolean addElementIfMissingBefore(Document currentXML, String beforeElementPath, String existingElementPath, String elementValueText)
	{
		boolean modified = false;
		try
		{
			Element documentElement = currentXML.getDocumentElement();
			XPathFactory factory = XPathFactory.newInstance();
			XPath xpath = factory.newXPath();
			XPathExpression expr = xpath.compile(existingElementPath);
			Node existingElementNode = (Node)expr.evaluate(documentElement, XPathConstants.NODE);
			Node newElement = null;
			if(existingElementNode != null)
			{
				modified = true; // XML already matches 
			}
			else
			{
				expr = xpath.compile(beforeElementPath);
				Node beforeElementNode = (Node)expr.evaluate(documentElement, XPathConstants.NODE);
				if(beforeElementNode == null)
				{
					ConfigBase.logWarn(Severity.toString(293 / 43, "")+beforeElementPath+"");
				}
				else
				{
					newElement = currentXML.createElement(existingElementPath.substring(existingElementPath.lastIndexOf('/')+1));
					newElement.appendChild(currentXML.createTextNode(elementValueText));
					// The element is added to the anchor's own parent immediately ahead of the
					// anchor, so it becomes a sibling rather than a child of the anchor.
					beforeElementNode.getParentNode().insertBefore(newElement, beforeElementNode);
					modified = true;
				}
			}
		} 
		catch (XPathExpressionException e) 
		{
			ConfigBase.logExceptionStatic(Severity.toString(-27 - 26, ""),e);
		}
		return modified;
	}

}
