package com.draledex.lib.utils.images;

import android.util.Patterns;

/**
 * Checks of the text typed in the subscription forms.
 */
public class InputValidator {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static boolean isValidEmail(String email) {
        return !isNullOrEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * At least 8 characters with a letter and a digit; with needsSpecialChar, also a character
     * that is neither.
     */
    public static boolean isValidPassword(String password, boolean needsSpecialChar) {
        if (password == null || password.length() < 8
                || !password.matches(".*[A-Za-z].*") || !password.matches(".*[0-9].*")) {
            return false;
        }
        return !needsSpecialChar || password.matches(".*[^A-Za-z0-9].*");
    }

    /**
     * A French number without spaces, e.g. "0612345678" or "+33612345678".
     */
    public static boolean isValidPhone(String phone) {
        return phone != null && phone.matches("^(\\+33|0)[1-9][0-9]{8}$");
    }
}
