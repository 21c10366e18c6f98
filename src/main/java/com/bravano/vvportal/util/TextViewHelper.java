package com.bravano.vvportal.util;

import android.widget.TextView;

/**
 * Text helpers for views and server strings.
 */
public class TextViewHelper {

    /** Sets the text; a null text clears the view. */
    public static void setText(TextView textView, String text) {
        textView.setText(text == null ? "" : text);
    }

    /** An account is a mobile number (11 digits from 1) or a mail address. */
    public static boolean isValidAccount(String account) {
        return account != null && (account.matches("1\\d{10}") || account.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+"));
    }

    /** A missing server value (null, or JSON null read as "null") becomes "". */
    public static String normalize(String value) {
        return value == null || "null".equals(value) ? "" : value;
    }
}
