/*
 * Runs a model's isValid, which by default ANDs the checks of its non-null REST config objects.
 */
package com.lanteza.wms.webapp;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class ModelBaseValidator implements ConstraintValidator<ModelBaseValid, ModelBase>
{
	@Override
	public void initialize(ModelBaseValid constraintAnnotation)
	{
	}

	@Override
	public boolean isValid(ModelBase model, ConstraintValidatorContext validatorContext)
	{
		boolean isValid = model.isValid(validatorContext);
		// With the default dropped, only the violations that isValid added through the context are
		// reported.
		if (!isValid)
			validatorContext.disableDefaultConstraintViolation();
		return isValid;
	}
}
