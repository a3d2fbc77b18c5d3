package com.lanteza.wms.rest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// A list of sub configs, one for each key node found below the XPath.
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface WMSXMLList
{
	/**
	 * Every element has a default, so the annotation may be used without arguments.
	 */
	String xpath() default "";
	String keyxpath() default "";
	String keyName() default "";
}
