package com.lanteza.wms.rest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// The REST location and HTTP verbs of an action class.
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface WMSAction
{
	/**
	 * Kept at runtime so it can be read from the class by reflection.
	 */
	String restLocation() default "";
	String restVerbs() default "";
}
