/*
 * Checks the ConfigBaseValid constraint by handing the whole decision to the ConfigBase instance's
 * own isValid.
 */
package com.lanteza.wms.rest;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class ConfigBaseValidator implements ConstraintValidator<ConfigBaseValid,ConfigBase> {
	@Override
    public void initialize(ConfigBaseValid constraintAnnotation) {
    }

    @Override
    public boolean isValid(ConfigBase configBase, ConstraintValidatorContext validatorContext) {
    	boolean isValid = configBase.isValid(validatorContext);
    	// Disabling the default violation on failure leaves only violations that
    	// configBase.isValid built through the context.
    	if(!isValid) {
	        // disable the default constraint violation
			validatorContext.disableDefaultConstraintViolation();
    	}
        return isValid;
    }
}
