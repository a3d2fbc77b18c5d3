/*
 * Lets bean validation check a whole form model at once through ModelBaseValidator; ModelBase
 * carries it.
 */
package com.lanteza.wms.webapp;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * Class-level constraint that has bean validation call the model's own isValid.
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = ModelBaseValidator.class)
@Documented
public @interface ModelBaseValid
{
	// A {key} resolved from the validation message bundle; ModelBaseValidator drops it when the
	// check fails.
	String message() default "{common.formError}";

	Class<?>[] groups() default {};

	Class<? extends Payload>[] payload() default {};
}
