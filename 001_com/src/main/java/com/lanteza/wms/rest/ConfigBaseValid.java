/*
 * Marks a type for class-level bean validation; the three members are those javax.validation
 * requires of a constraint, and the message defaults to empty.
 */
package com.lanteza.wms.rest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

// Bean validation of a whole config object through ConfigBaseValidator.
@Constraint(validatedBy = ConfigBaseValidator.class)
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ConfigBaseValid
{
	String message() default "";
	Class<?>[] groups() default {};
	Class<? extends Payload>[] payload() default {};
}
