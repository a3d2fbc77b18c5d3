package com.lanteza.wms.rest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// The XPath of the XML node that holds a field's value.
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface WMSXMLVariable
{
	String xpath();
	/**
	 * xpath has no default and must be given, while canRemove is true unless set.
	 */
	boolean canRemove() default true;
}
