package com.jalvelia.android.common.utils;

import android.util.Patterns;

public class CredentialsUtils {

	public static boolean validateEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * @param placeholder the field's placeholder text, which is not a password
	 */
	public static boolean validatePassword(String password, String placeholder) {
		return password != null && !password.equals("") && !password.equals(placeholder);
	}

}
