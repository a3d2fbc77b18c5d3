package com.lanteza.wms.rest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// A field stored under a name in a JSON map, with an optional default.
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface WMSJSONVariable
{
	String name() default "";
	/**
	 * Elements can never be null, so hasDefault is what marks defaultBoolean or defaultInt as
	 * meant.
	 */
	boolean hasDefault() default false;
	boolean defaultBoolean() default false;
	int defaultInt() default 0;
}
