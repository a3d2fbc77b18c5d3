package com.lanteza.wms.rest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// The range an int field must stay in.
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface WMSValidInt
{
	/**
	 * The defaults span the whole int range, so a bound that is not set accepts every value.
	 */
	int min() default Integer.MIN_VALUE;
	int max() default Integer.MAX_VALUE;
}
