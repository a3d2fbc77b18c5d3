/*
 * This annotation is kept at run time, so code can read it from a field by reflection. name is its
 * only element with no default.
 */
package com.lanteza.wms.rest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// A field shown among the advanced settings of its section.
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface WMSXMLAdvSetting
{
	String name();
	String sectionName() default "";
	boolean documented() default true;
	boolean hidden() default false;
	/**
	 * The typed defaults below count only when hasDefault is true, because their own values of 0,
	 * false and empty cannot be told apart from an unset default.
	 */
	boolean hasDefault() default false;
	int defaultInt() default 0;
	long defaultLong() default 0L;
	boolean defaultBoolean() default false;
	String defaultString() default "";
}
