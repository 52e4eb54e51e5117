package com.quavitia.model;

import com.quavitia.plane2.utils.HelperValidate;

/**
 * Checks an 18-character ID card number with the app's ID card rule (HelperValidate).
 */
public class IdCardValidator {

	public boolean isValid(String number) {
		return number != null && HelperValidate.checkIDCardNo(number, false).isPass();
	}
}
