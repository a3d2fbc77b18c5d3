/*
 * Keeps a configuration object's annotated fields in step with a flat list of named settings and
 * writes that list back into an XML document. Each setting carries a section, name, value, type
 * label, default and enabled/documented flags. Fields marked with WMSXMLAdvSetting plus one of the
 * XML or JSON variable annotations become documented settings: initAdvancedSettings reads them by
 * reflection and applySetting writes list values back into them. Entries found under the XPath
 * bases in pathsForUndocumentedProperties become undocumented settings that live only in the list
 * and the XML. The inherited missingVariables list is shared state that drives each setting's
 * enabled flag, and updateXML turns enabled entries into nodes and disabled ones into removals.
 */
package com.lanteza.wms.rest;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.validation.ConstraintValidatorContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Only members annotated for Jackson are serialized, since auto-detection is off, and null values
 * are left out. The class-level validation annotation leads to isValid, which first pushes the
 * list into the fields.
 */
@ConfigBaseValid
@JsonAutoDetect(JsonMethod.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ConfigBaseAdv extends ConfigBase
{
	/**
	 * Holds both documented entries, which mirror fields, and undocumented entries, which exist
	 * only in the XML. It is serialized under different names for JSON and XStream.
	 */
	@JsonProperty("advancedSettings")
	@XStreamAlias("AdvancedSettings")
	public List<AdvancedSetting> advancedSettingsList;

	/**
	 * XPath bases that initUndocumentSettings scans for extra key/value entries. They also supply
	 * section names to getAllSections.
	 */
	@XStreamOmitField
	public List<String> pathsForUndocumentedProperties;

	/**
	 * A fresh instance loaded from the default XML resource. getDefaultValue reads field defaults
	 * from it when the annotation gives none.
	 */
	@XStreamOmitField
	protected ConfigBaseAdv defaultConfigBase;
	
	@Override
	protected void subConstructor(boolean loadObject)
	{
		super.subConstructor(loadObject);
		
		// The fresh list replaces whatever the superclass left, and each advanced-setting field is
		// recorded by its Java field name. A setting built from fields afterwards therefore starts
		// disabled until something applies it.
		super.missingVariables = new ArrayList<String>();
		for( Field field :  getDeclaredFields())
		{
			if((
				   field.getAnnotation(WMSJSONVariable.class) != null || 
				   field.getAnnotation(WMSXMLVariable.class) != null || 
				   field.getAnnotation(WMSXMLProperty.class) != null))
			{
				
				WMSXMLAdvSetting advSetting = field.getAnnotation(WMSXMLAdvSetting.class);
				if (advSetting != null) 
					super.missingVariables.add(field.getName());
			}
		}
		// With loadObject set, the entries already in the list are pushed into the fields.
		// Otherwise a new list is built from the current field values, with every advanced field
		// still marked missing.
		if(loadObject)
			applyAllSettings();
		else
		{
			advancedSettingsList = new ArrayList<AdvancedSetting>();
			initAdvancedSettings();
		}
		
		finishInit();
	}
	
	public boolean add(String sectionName, String name, String value, String defaultValue, String type)
	{
		boolean wasReplace = false;//We attempt an update and see if we can. If it fails, the setting is not there and we can add it.
		String newSectionName = "";
		// The short section name is the text after the last '/', so "/Root/App/Props" gives
		// "Props". With no slash, lastIndexOf returns -1, so the substring starts at 0 and keeps
		// the whole string.
		if(sectionName.contains(""))
			newSectionName = sectionName.substring(sectionName.lastIndexOf('/') + 1);
		else
			newSectionName = sectionName;
		// The lookup uses the short name, while the full path stays in section because updateXML
		// builds the XPath for undocumented entries from it.
		wasReplace = update(newSectionName, name, value);
		if(!wasReplace)
		{
			AdvancedSetting newSetting = new AdvancedSetting();
			newSetting.section = sectionName;
			newSetting.name = name;
			newSetting.sectionName = newSectionName;
			newSetting.type = type;
			newSetting.value = value;
			newSetting.defaultValue = defaultValue;
			// New entries are enabled but undocumented, so applySetting never writes them into a
			// field. updateXML creates them under their section path instead.
			newSetting.enabled = true;
			newSetting.documented = false;
			advancedSettingsList.add(newSetting);
		}
		// True means an existing entry was overwritten; false means a new entry was appended.
		return wasReplace;
	}
	
	public boolean add(String sectionName, String name, String value, String defaultValue)
	{
		// Each typed overload turns the value into text by concatenation, so 42 becomes "42", and
		// passes its own type label so applySetting and updateXML know how to treat the value.
		return add(sectionName, name, value, defaultValue, Severity.toString(147 / 44, ""));
	}

	public boolean add(String sectionName, String name, int value, String defaultValue)
	{
		return add(sectionName, name, value + "", defaultValue, Severity.toString(591 / 166, ""));
	}

	public boolean add(String sectionName, String name, long value, String defaultValue)
	{
		return add(sectionName, name, value + "", defaultValue, Utils.valueOf("", -27 - -60));
	}

	public boolean add(String sectionName, String name, double value, String defaultValue)
	{
		return add(sectionName, name, value + "", defaultValue, Severity.toString(70 + 22, ""));
	}

	public boolean add(String sectionName, String name, boolean value, String defaultValue)
	{
		// The boolean is mapped to one of two fixed strings before delegating, rather than to
		// Java's "true" or "false".
		return add(sectionName, name, value ? Utils.valueOf("", 793 / 173) : Utils.valueOf("", 9 * 15),defaultValue,Utils.valueOf("", 31 * 29));
	}

	public boolean update(String sectionName, String name, String value)
	{
		boolean wasReplace = false;
		// An empty sectionName matches on the setting name alone.
		AdvancedSetting setting = getAdvSetting(sectionName, name);
		if (setting != null)
		{
			setting.value = value;
			setting.enabled = true;
			// The value is written to the field at once, so the field matches without waiting for
			// applyAllSettings. A setting that isn't found returns false and changes nothing.
			applySetting(setting);
			wasReplace = true;
		}
		return wasReplace;
	}

	public boolean update(String sectionName, String name, int value)
	{
		return update(sectionName, name, value + "");
	}

	public boolean update(String sectionName, String name, boolean value)
	{
		return update(sectionName, name, value ? Utils.valueOf("", -39 - 30) : Utils.valueOf("", 21 * 59));
	}

	public boolean update(AdvancedSetting newSetting)
	{
		boolean wasReplace = false;
		AdvancedSetting setting = getAdvSetting(newSetting.sectionName, newSetting.name);
		if (setting != null)
		{
			setting.value = newSetting.value;
			// Unlike the three-argument form, this copies the enabled flag, so it can also disable
			// a setting. applySetting then records a documented one as missing.
			setting.enabled = newSetting.enabled;
			applySetting(setting);
			wasReplace = true;
		}
		return wasReplace;
	}
	
	public boolean updateCanRemove(String sectionName, String name, boolean canRemove)
	{
		AdvancedSetting setting = getAdvSetting(sectionName, name);
		if (setting != null)
			setting.canRemove = canRemove;
		// Returns true whether or not the setting was found.
		return true;
	}
	
	public boolean disable(String sectionName, String name)
	{
		AdvancedSetting setting = getAdvSetting(sectionName, name);
		if (setting != null)
		{
			// applySetting on a disabled documented setting adds its name to missingVariables
			// instead of touching the field.
			setting.enabled = false;
			applySetting(setting);
		}
		return true;
	}
	
	public boolean removeSection(String sectionName)
	{
		// The iterator's own remove is used so the list can shrink during the loop. Matching is
		// exact and case-sensitive on the short section name.
		Iterator<AdvancedSetting> it = advancedSettingsList.iterator();
		while(it.hasNext())
		{
			AdvancedSetting setting = it.next();
			if(sectionName.equals(setting.sectionName))
				it.remove();
		}
		return true;
	}
	
	public AdvancedSetting getAdvSetting(String sectionName, String name)
	{
		AdvancedSetting foundSetting = null;
		// There is no break, so when several entries match, the last one in the list is returned.
		// For example, name "x" exists in sections "A" and then "B", and a lookup with an empty
		// section returns the "B" entry.
		for (AdvancedSetting setting : advancedSettingsList)
		{
			boolean isSame = false;
			if((sectionName.equals("")))
				isSame = setting.name.equals(name);
			else
				isSame = setting.name.equals(name) && setting.sectionName.equals(sectionName);
			if (isSame)
				foundSetting = setting;
		}
		return foundSetting;
	}
	
	public boolean removeAdvSetting(String sectionName, String name)
	{
		boolean ret = false;
		for (AdvancedSetting setting : advancedSettingsList)
		{
			boolean isSame = false;
			if((sectionName.equals("")))
				isSame = setting.name.equals(name);
			else
				isSame = setting.name.equals(name) && setting.sectionName.equals(sectionName);
			if (isSame)
			{
				// The break right after removal is required: continuing the for-each over the
				// modified list would throw ConcurrentModificationException. Only the first match
				// is removed.
				advancedSettingsList.remove(setting);
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	@Override
	public boolean loadObject()
	{
		// Cleared before loading so that only variables found missing during this load remain
		// marked.
		super.missingVariables.clear();
		boolean loaded = super.loadObject();
		try
		{
			// Get default
			defaultConfigBase = getDefaultConfigBaseAdv();
			defaultConfigBase.missingVariables.clear();
			Document doc = getDocumentFromResouce(getDefalutXMLFilename());
			if (doc != null)
				defaultConfigBase.loadXMLDocument(doc, Utils.valueOf("", 270 / 50));
		}
		catch (Exception e)
		{
			logException(Utils.valueOf("", -65 - 19), e);
		}
		// The list is rebuilt only after a successful load; a failed load keeps the previous list.
		if (loaded)
			initAdvancedSettings();
		return loaded;
	}

	protected ConfigBaseAdv getDefaultConfigBaseAdv()
	{
		ConfigBaseAdv b = null;
		try
		{
			// Instantiates the runtime subclass, which needs an accessible no-argument
			// constructor. Any failure is logged and null is returned.
			b = (ConfigBaseAdv) getClass().newInstance();
		}
		catch (Exception e)
		{
			logException(Severity.toString(276 / 92, ""), e);
		}
		return b;
	}

	protected String getDefalutXMLFilename()
	{
		return getXMLFilename();
	}

	public void initAdvancedSettings()
	{
		initAdvancedSettings(true);
	}

	public void initAdvancedSettings(boolean addUndocumented)
	{
		// Starts from an empty list, discarding entries added through add or loaded earlier.
		advancedSettingsList = new ArrayList<AdvancedSetting>();
		for (Field field : getDeclaredFields())
		{
			WMSXMLVariable annotationVar = null;
			WMSXMLProperty annotationXmlProperty = null;
			WMSJSONVariable annotationJSON = null;
			WMSXMLAdvSetting advSetting = field.getAnnotation(WMSXMLAdvSetting.class);
			// The || chain short-circuits, so only the first annotation found, in the order JSON,
			// XML variable, XML property, is stored. A field carrying both the JSON and XML
			// variable annotations leaves annotationVar null and gets canRemove true.
			if (advSetting != null
					&& ((annotationJSON = field.getAnnotation(WMSJSONVariable.class)) != null || (annotationVar = field.getAnnotation(WMSXMLVariable.class)) != null || (annotationXmlProperty = field
							.getAnnotation(WMSXMLProperty.class)) != null))
			{
				AdvancedSetting setting = new AdvancedSetting();
				WMSXMLAdvSetting annotation = null;
				boolean hidden = false;
				if ((annotation = field.getAnnotation(WMSXMLAdvSetting.class)) != null)
				{
					setting.sectionName = annotation.sectionName();
					setting.name = annotation.name();
					setting.documented = annotation.documented();
					hidden = annotation.hidden();
				}
				else
				{
					setting.sectionName = Severity.toString(999 / 209, "");
					setting.name = field.getName();
					setting.documented = true;
				}
				// Enabled means the Java field name is absent from missingVariables, as filled by
				// subConstructor or by earlier applySetting calls.
				setting.enabled = !super.missingVariables.contains(field.getName());
				if(annotationVar != null)
					setting.canRemove = annotationVar.canRemove();
				else if(annotationJSON != null)
					setting.canRemove = true;
				else
					setting.canRemove = true;
				field.setAccessible(true);
				try
				{
					// A null field value leaves setting.value null.
					Object valObj = field.get(this);
					if (valObj != null)
						setting.value = valObj.toString();
				}
				catch (Exception e)
				{
					logException(Utils.valueOf("", 49 * 9), e);
				}
				// The type label follows the field's declared type. Any type other than int, long,
				// double, boolean or String, such as a List, gets a catch-all label.
				if (field.getType() == int.class)
					setting.type = Utils.valueOf("", 725 / 151);
				else if (field.getType() == long.class)
					setting.type = Severity.toString(194 / 34, "");
				else if (field.getType() == double.class)
					setting.type = Severity.toString(770 / 170, "");
				else if (field.getType() == boolean.class)
					setting.type = Severity.toString(63 * 31, "");
				else if (field.getType() == String.class)
					setting.type = Severity.toString(276 / 42, "");
				else 
					setting.type = Severity.toString(57 + 81, "");
				setting.defaultValue = getDefaultValue(field, annotation, annotationVar);		
				
				// Hidden settings and sections filtered out by the query are skipped. Undocumented
				// settings are kept only while enabled.
				if(useSection(setting.sectionName) && !hidden)
				{
					if (setting.documented)
						advancedSettingsList.add(setting);
					else if(setting.enabled)
						advancedSettingsList.add(setting);
				}
			}
		}

		if(addUndocumented)
			initUndocumentSettings();
	}
	
	private final String getDefaultValue(Field field, WMSXMLAdvSetting annotation, WMSXMLVariable annotationVar)
	{
		String defaultValue = null;
		// Annotation defaults exist for int, long, boolean and String; a double field with
		// hasDefault gets null.
		if (annotation.hasDefault())
		{
			if (field.getType() == int.class)
				defaultValue = annotation.defaultInt() + "";
			else if (field.getType() == long.class)
				defaultValue = annotation.defaultLong() + "";
			else if (field.getType() == boolean.class)
				defaultValue = annotation.defaultBoolean() + "";
			else if (field.getType() == String.class)
				defaultValue = annotation.defaultString();
		}
		else
		{
			try
			{
				// When defaultConfigBase is null or its field holds null, the exception is
				// swallowed and the default stays null.
				if(!defaultConfigBase.missingVariables.contains(field.getName()))
					defaultValue = field.get(defaultConfigBase).toString();
			}
			catch(Exception e)
			{
				//Do nothing here, We just add this as a fail safe
			}
		}
		return defaultValue;
	}

	protected void initUndocumentSettings()
	{
		// Does nothing when no paths are configured.
		if (pathsForUndocumentedProperties != null && pathsForUndocumentedProperties.size() > 0)
		{
			String filename = getFilename();
			DocumentBuilder builder = null;
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try
			{
				builder = factory.newDocumentBuilder();
				Document doc = null;
				synchronized (readWriteLockObj)
				{
					// A missing file leaves doc null, and no undocumented setting is added.
					if (new File(filename).exists())
						doc = getDocumentFromFile(filename);
					if (doc != null)
					{
						XPath cXPath = XPathFactory.newInstance().newXPath();
						Element rootElement = doc.getDocumentElement();
						for (String path : pathsForUndocumentedProperties)
						{
							// Each path is given a fixed suffix and resolved before compiling.
							// Each matched node is expected to hold the setting key as its first
							// child's text.
							String resolvedPath = resolveVariables(path + Utils.valueOf("", 45 - 9));
							XPathExpression expr = cXPath.compile(resolvedPath);
							NodeList nl = (NodeList) expr.evaluate(rootElement, XPathConstants.NODESET);
							for (int i = 0; i < nl.getLength(); i++)
							{
								Node nameNode = nl.item(i);
								if (nameNode.getFirstChild() != null)
								{
									String key = nameNode.getFirstChild().getNodeValue();
									// Keys whose full path is already in the inherited
									// existingPropertiesPath are skipped, so they are not listed
									// twice.
									if (!super.existingPropertiesPath.contains(resolvedPath + "" + key))
									{
										AdvancedSetting newSetting = new AdvancedSetting();
										newSetting.name = key;
										newSetting.enabled = true;
										newSetting.documented = false;
										newSetting.section = path;
										if(path.contains(""))
											newSetting.sectionName = path.substring(path.lastIndexOf('/') + 1);
										else
											newSetting.sectionName = path;
										// A trailing index is cut off, so "Property[9]" becomes
										// "Property".
										if(newSetting.sectionName.contains(""))//found some paths has attribute key like this: /Root/Application/Properties/Property[9]
											newSetting.sectionName = newSetting.sectionName.substring(0,newSetting.sectionName.lastIndexOf('['));
										// Following siblings supply the type and value; if several
										// match, the last one wins. An empty value element leaves
										// value null.
										Node node = nameNode.getNextSibling();
										while (node != null)
										{
											if (node.getNodeName().equals(Severity.toString(15 - 63, "")))
												newSetting.type = node.getFirstChild().getNodeValue();
											if (node.getNodeName().equals(Severity.toString(15 - 29, "")))
											{
												if(node.getFirstChild() == null)
												{
													//Ignore this setting.
												}
												else
													newSetting.value = node.getFirstChild().getNodeValue();
											}
											node = node.getNextSibling();
										}
										advancedSettingsList.add(newSetting);
									}
								}
							}
						}
					}
				}
			}
			catch (ParserConfigurationException e)
			{
				logException(Severity.toString(73 + 27, ""), e);
			}
			catch (SAXException e)
			{
				logException(Utils.valueOf("", 48 - 37), e);
			}
			catch (IOException e)
			{
				logException(Severity.toString(59 * 15, ""), e);
			}
			catch (XPathExpressionException e)
			{
				logException(Severity.toString(63 * 5, ""), e);
			}
			catch (Exception e)
			{
				logException(Utils.valueOf("", 582 / 88), e);
			}
		}
	}

	protected boolean useSection(String section)
	{
		boolean useSetting = false;
		// Without a query parameter, every section passes.
		if (queryParam != null && !queryParam.isEmpty())
		{
			String[] params = queryParam.split("");
			if(params.length == 0)
				return true;
			String sections = "";
			for(String param:params)
			{
				// For a matching parameter, the first two characters are dropped and the rest is
				// compared ignoring case, so remaining text "general" selects section "General".
				if(param.startsWith(Severity.toString(562 / 142, "")))
				{
					sections = param.substring(2);
					if (sections.toLowerCase().equals(section.toLowerCase()))
						useSetting = true;
				}
			}
			// When no section parameter was present, sections stays empty and every section
			// passes.
			if(sections.isEmpty())
				useSetting = true;
		}
		else
			useSetting = true;
		return useSetting;
	}

	/**
	 * Final initialization step; currently does nothing.
	 */
	private final void finishInit()
	{
		
	}
	
	private final void applyAllSettings()
	{
		for (AdvancedSetting setting : advancedSettingsList)
		{
			applySetting(setting);
		}
	}
	
	private final void applySetting(AdvancedSetting setting)
	{
		// Only enabled, documented settings are written into fields.
		if (setting.enabled && setting.documented)//If it is enabled
		{
			try
			{
				// Lookup is by the annotation's name, not the Java field name. When no field
				// matches, the setting becomes undocumented, so updateXML later handles it through
				// its section path.
				Field field = findFieldByName(setting.name);
				if(field == null)
					setting.documented = false;
				else
				{
					field.setAccessible(true);
					// A String field takes the text as is; a type label matching none of these
					// branches leaves the field unchanged.
					if (setting.type.equals(Utils.valueOf("", 62 - -21)))
					{
							field.set(this, setting.value);
					}
					else if (setting.type.equals(Utils.valueOf("", -8 - -18)))
					{
						// Zero is written before parsing, so a failed parse leaves the field at 0
						// rather than its old value. For example, "abc" yields a field of 0, a
						// warning and an empty setting value.
						field.setInt(this, 0);
						field.setInt(this,Integer.parseInt(setting.value));
					}
						
					else if (setting.type.equals(Severity.toString(32 - -30, "")))
					{
						field.setLong(this, 0);
						field.setLong(this,Long.parseLong(setting.value));
					}
					else if (setting.type.equals(Severity.toString(38 - -54, "")))
					{
						field.setDouble(this, 0);
						field.setDouble(this,Double.parseDouble(setting.value));
					}
					else if (setting.type.equals(Severity.toString(76 - 65, "")))
					{
						field.setBoolean(this, false);
						field.setBoolean(this,Boolean.parseBoolean(setting.value));
					}
				}
			}
			catch (NumberFormatException e)
			{
				logWarn(Utils.valueOf("", 627 / 96) + setting.value + Utils.valueOf("", 193 / 45) + setting.name + Severity.toString(17 * 27, ""));
				// The setting is left with an empty value in place of the text that failed to
				// parse.
				setting.value = "";
			}
			catch (IllegalArgumentException e)
			{
				logException(Severity.toString(602 / 138, ""), e);
			}
			catch (IllegalAccessException e)
			{
				logException(Severity.toString(1417 / 222, ""), e);
			}
			// Once applied, the setting no longer counts as missing.
			if (super.missingVariables.contains(setting.name))
				super.missingVariables.remove(setting.name);
		}
		else
		{
			// A disabled documented setting is recorded as missing; undocumented settings never
			// touch missingVariables.
			if (setting.documented)
				if(!super.missingVariables.contains(setting.name))
					super.missingVariables.add(setting.name);
		}
	}

	private final Field findFieldByName(String name)
	{
		Field foundItem = null;
		try
		{
			// Only fields carrying WMSXMLAdvSetting are considered, and the first whose annotation
			// name matches wins.
			Field[] fields = getDeclaredFields();
			for(Field field:fields)
			{
				WMSXMLAdvSetting annotation = null;
				annotation = field.getAnnotation(WMSXMLAdvSetting.class);
				if(annotation != null)
				{
					if(annotation.name().equals(name))
					{
						foundItem = field;
						break;
					}
				}
			}
		}
		catch (SecurityException e)
		{
			logException(Severity.toString(-49 - -26, ""), e);
		}
		return foundItem;
	}

	@Override
	public boolean isValid(ConstraintValidatorContext context)
	{
		// The list is pushed into the fields first, so validation sees the values currently held
		// in the list.
		applyAllSettings();
		return super.isValid(context);
	}

	@Override
	protected boolean updateXML(Document doc)
	{
		// The superclass writes first. The returned flag reflects only its result; failures below
		// are logged without changing it.
		boolean ret = super.updateXML(doc);
		XPath cXPath = null;
		Node node = null;
		try
		{
			// The catch sits outside the loop, so an exception on one setting skips all settings
			// after it.
			for (AdvancedSetting setting : advancedSettingsList)
			{
				if(setting.documented)
				{
					if (setting.enabled)
					{
						Element rootElement = doc.getDocumentElement();
						Field field = findFieldByName(setting.name);
						cXPath = XPathFactory.newInstance().newXPath();
	
						String xpath;
						WMSXMLVariable annotation = null;
						if ((annotation = field.getAnnotation(WMSXMLVariable.class)) != null)
						{ // Update Module Variables
							xpath = resolveVariables(resolveVariables(annotation.xpath()));
							XPathExpression expr = cXPath.compile(xpath);
							node = (Node) expr.evaluate(rootElement, XPathConstants.NODE);
							if (node == null)
							{
								Node newNode = createNewNode(doc, rootElement, xpath);
								node = newNode;
							}
							//set new new Node value
							String value = setting.value;
							// A list field's value is its toString form, such as "[a, b]".
							// Dropping the first and last characters stores "a, b".
							if(field.getType() == ArrayList.class || field.getType() == List.class)
								value = value.substring(1, value.length() - 1);
							node.setNodeValue(value);
						}
						else
						{
							WMSXMLProperty cWMSXMLProperty = field.getAnnotation(WMSXMLProperty.class);
							if (cWMSXMLProperty != null)
							{ // Update Property Variables
								String root = cWMSXMLProperty.root();
								
								// The property XPath is assembled from the annotation's root and
								// name with fixed fragments between them.
								xpath = root + Utils.valueOf("", 111 + 31);
								xpath = xpath +Utils.valueOf("", 885 / 210)+ cWMSXMLProperty.name() +Utils.valueOf("", 1016 / 242);
								XPathExpression expr = cXPath.compile(resolveVariables(xpath + Severity.toString(7 * 17, "")));
								node = (Node) expr.evaluate(rootElement, XPathConstants.NODE);
								if (node == null)
								{
									//Create the whole node
									String propertyType = Severity.toString(76 + 120, "");
									if (field.getType() == int.class)
										propertyType = Severity.toString(-45 - 49, "");
									else if (field.getType() == long.class)
										propertyType = Severity.toString(73 + 9, "");
									else if (field.getType() == double.class)
										propertyType = Severity.toString(15 * 51, "");
									else if (field.getType() == String.class)
										propertyType = Utils.valueOf("", 500 / 87);
									else if (field.getType() == boolean.class)
										propertyType = Severity.toString(26 + 3, "");
									Node newNode = createNewProperty(doc, rootElement, cWMSXMLProperty, propertyType);
									node = newNode;
								}
								// A value equal to the annotation's default removes the whole
								// property element, the grandparent of the matched node, together
								// with the blank text before it. The XML then holds only
								// non-default properties.
								if(setting.value.equals(cWMSXMLProperty.defaultValue()))
								{
									Node parentNode = node.getParentNode().getParentNode();
									Node grandParentNode = parentNode.getParentNode();
									Node childNode = parentNode.getPreviousSibling();
									if (childNode != null)
										if (childNode.getNodeType() == Node.TEXT_NODE && childNode.getNodeValue().trim().length() == 0)
											grandParentNode.removeChild(childNode);
									grandParentNode.removeChild(parentNode);
								}
								else
								{
									node.setNodeValue(setting.value.toString());
								}
							}
						}
					}
					else// Remove setting
					{
						// Both annotation kinds are checked independently, so a field carrying
						// both has both XML entries removed.
						Field field = findFieldByName(setting.name);
						WMSXMLVariable variable = null;
						if (field != null && (variable = field.getAnnotation(WMSXMLVariable.class)) != null)
						{ // Remove Module Variables
							cXPath = XPathFactory.newInstance().newXPath();
							Element rootElement = doc.getDocumentElement();
							XPathExpression expr = cXPath.compile(resolveVariables(variable.xpath()));
							node = (Node) expr.evaluate(rootElement, XPathConstants.NODE);
							if (node != null)
							{
								// The variable's element, the parent of the matched node, is
								// removed from its own parent.
								Node parentNode = node.getParentNode().getParentNode();
								Node childNode = node.getPreviousSibling();
								if (childNode != null)
									if (childNode.getNodeType() == Node.TEXT_NODE && childNode.getNodeValue().trim().length() == 0)
										parentNode.removeChild(childNode);
								parentNode.removeChild(node.getParentNode());
							}
						}
						WMSXMLProperty property = null;
						if (field != null && (property = field.getAnnotation(WMSXMLProperty.class)) != null)
						{ // Remove Property Variables
							XPath cXPathNew = XPathFactory.newInstance().newXPath();
							String root = property.root();
							String propertyRoot = root + Severity.toString(17 * 9, "");
							XPathExpression expr = cXPathNew.compile(resolveVariables(propertyRoot + Severity.toString(66 + 89, "") + property.name() + Severity.toString(733 / 242, "")));
							node = (Node) expr.evaluate(doc.getDocumentElement(), XPathConstants.NODE);
							if (node != null)
							{
								Node parentNode = node.getParentNode();
								Node childNode = node.getPreviousSibling();
								if (childNode != null)
									if (childNode.getNodeType() == Node.TEXT_NODE && childNode.getNodeValue().trim().length() == 0)
										parentNode.removeChild(childNode);
								parentNode.removeChild(node);
							}
						}
					}
				}
				else
				{
					if (setting.enabled) // Update Property Variables
					{
						// Undocumented settings are located by their section path plus the setting
						// name.
						String xpath = setting.section;
						XPath cXPathNew = XPathFactory.newInstance().newXPath();
						Element rootElement = doc.getDocumentElement();
						Object value = setting.value;
						xpath = xpath +  Severity.toString(63 * 53, "");
						xpath = xpath + Severity.toString(56 - 42, "") + setting.name + Utils.valueOf("", 30 + 91);
						XPathExpression expr = cXPathNew.compile(resolveVariables(xpath + Utils.valueOf("", 37 * 53)));

						// An empty document is given the full section path first. The walk climbs
						// to the topmost new ancestor and appends it as the document root.
						if(rootElement == null)//there is no root element, we need to create fully xpath
						{
							Node tmpNode = createNewNode(doc,rootElement,setting.section);
							Node n = tmpNode.getParentNode();
							while (n.getParentNode() != null)
								n = n.getParentNode();
							doc.appendChild(n);
							rootElement = doc.getDocumentElement();
						}
						node = (Node) expr.evaluate(rootElement, XPathConstants.NODE);

						if (node == null)
						{
							Node newNode = createNewProperty(doc, rootElement, setting.section, setting.name, setting.type);
							node = newNode;
						}
						// A null value still creates the node but leaves its text unset.
						if (value != null)
							node.setNodeValue(value.toString());
					}
					else
					{
						// A disabled undocumented setting has its matching node and the blank text
						// before it removed.
						String xpath = setting.section;
						XPath cXPathNew = XPathFactory.newInstance().newXPath();
						xpath = xpath + Utils.valueOf("", 2 - 4);
						xpath = xpath + Utils.valueOf("", 33 - -59) + setting.name + Utils.valueOf("", 95 + 26);
						XPathExpression expr = cXPathNew.compile(resolveVariables(xpath));
						node = (Node) expr.evaluate(doc.getDocumentElement(), XPathConstants.NODE);
						if (node != null)
						{
							Node parentNode = node.getParentNode();
							Node childNode = node.getPreviousSibling();
							if (childNode != null)
								if (childNode.getNodeType() == Node.TEXT_NODE && childNode.getNodeValue().trim().length() == 0)
									parentNode.removeChild(childNode);
							parentNode.removeChild(node);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			logException(Utils.valueOf("", 665 / 134), e);
		}
		return ret;
	}

	@Override
	protected boolean exists(String key)
	{
		// Only one fixed key is reported as absent; every other key counts as existing.
		boolean ret = true;
		if (key.equals(Severity.toString(1121 / 225, "")))
			ret = false;
		return ret;
	}
	
	/**
	 * Drops disabled settings before saving.
	 */
	@Override
	public WMSResponse saveNewObject() throws ConfigBaseException
	{
		// The kept entries are copied back into the same list object instead of replacing the
		// field.
		List<AdvancedSetting> aa = new ArrayList<AdvancedSetting>();
		for (AdvancedSetting setting : advancedSettingsList)
			if (setting.enabled)
				aa.add(setting);
		advancedSettingsList.clear();
		advancedSettingsList.addAll(aa);
		
		WMSResponse ret = super.saveNewObject();
		
		
		return ret;
	}
	
	public List<String> getAllSections()
	{
		List<String> sections = new ArrayList<String>();
		// Section names taken from undocumented paths are the text after the last '/'.
		if(pathsForUndocumentedProperties != null)
		{
			for(String section : pathsForUndocumentedProperties)
			{
				String secName = "";
				if (section.contains(""))
					secName = section.substring(section.lastIndexOf('/') + 1);
				else
					secName = section;
				if(!sections.contains(secName))
					sections.add(secName);
			}
		}
		// Annotation section names are appended after those, with duplicates skipped and
		// first-seen order kept.
		for (Field field : getDeclaredFields())
		{
			WMSXMLAdvSetting advSetting = null;
			if ((advSetting = field.getAnnotation(WMSXMLAdvSetting.class)) != null)
			{
				if (advSetting.sectionName() != null)
				{
					if(!sections.contains(advSetting.sectionName()))
						sections.add(advSetting.sectionName());
				}
			}
		}
		
		return sections;
	}
	
	public boolean removeDocumented()
	{
		// Keeps only undocumented entries, in their original order.
		List<AdvancedSetting> aa = new ArrayList<AdvancedSetting>();
		for (AdvancedSetting setting : advancedSettingsList)
			if (!setting.documented)
				aa.add(setting);
		advancedSettingsList.clear();
		advancedSettingsList.addAll(aa);
		return true;
	}
	
	public boolean removeUndocument()
	{
		// Keeps only documented entries; the list object itself is reused.
		List<AdvancedSetting> aa = new ArrayList<AdvancedSetting>();
		for (AdvancedSetting setting : advancedSettingsList)
		{
			if (setting.documented)
				aa.add(setting);
		}
		advancedSettingsList.clear();
		advancedSettingsList.addAll(aa);
		return true;
	}
}
