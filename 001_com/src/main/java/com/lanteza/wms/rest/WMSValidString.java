package com.lanteza.wms.rest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// The length range and pattern of a text field; -1 leaves a bound unchecked.
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface WMSValidString
{
	/**
	 * Both bounds default to -1, so an annotation with no arguments checks no length.
	 */
	int min() default -1;
	int max() default -1;
	String regexp() default "";
}
