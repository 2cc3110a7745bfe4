package com.ad.sdk.util;

import android.content.Context;
import android.os.LocaleList;

import java.util.Locale;

/**
 * Device language helper.
 */
public final class LanguageUtil {

    private LanguageUtil() {
    }

    /** Returns the primary locale of the configuration as a language tag, e.g. "en-US". */
    public static String getLanguage(Context context) {
        LocaleList locales = context.getResources().getConfiguration().getLocales();
        Locale locale = locales.isEmpty() ? Locale.getDefault() : locales.get(0);
        return locale.toLanguageTag();
    }
}
