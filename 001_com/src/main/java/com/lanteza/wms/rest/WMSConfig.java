package com.lanteza.wms.rest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// The REST location, the HTTP verbs it answers and the XML file of a config class.
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface WMSConfig
{
	/**
	 * Annotation elements can never be null, so an element that is not set reads as its empty
	 * default.
	 */
	String restLocation() default "";
	String restVerbs() default "";
	String xmlFilename() default "";
}
