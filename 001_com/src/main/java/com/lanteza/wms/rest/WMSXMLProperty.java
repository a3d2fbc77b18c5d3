package com.lanteza.wms.rest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// A field stored as the named Property below the root XPath; a value equal to the default is left out of the file.
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface WMSXMLProperty
{
	/**
	 * root and name have no default and must always be given; defaultValue may be left out.
	 */
	String root();
	String name();
	String defaultValue() default "";
}
