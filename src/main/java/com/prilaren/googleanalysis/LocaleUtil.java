/*
 * Reads the app's current primary locale and turns it into an English country name that
 * EventTracker attaches to analytics events.
 */
package com.prilaren.googleanalysis;

import android.content.Context;
import android.os.Build;

import com.prilaren.utils.AppContextHolder;

import java.util.Locale;

public class LocaleUtil {

    public static final Locale localeChinese = Locale.CHINESE;
    public static final Locale localeEnglish = Locale.ENGLISH;
    public static final Locale localeRussian = new Locale("ru");
    public static final Locale localeSpanish = new Locale("es");
    public static final Locale localePortuguese = new Locale("pt");

    public static Locale getLocale(Context context) {
        // From Android N the configuration holds a locale list whose first entry is the primary
        // one; older versions have a single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getResources().getConfiguration().getLocales().get(0);
        } else {
            return context.getResources().getConfiguration().locale;
        }
    }

    public static String getCountryName() {
        Locale locale = LocaleUtil.getLocale(AppContextHolder.context);
        // Gives for example "Germany" for de_DE, or an empty string when the locale has no
        // country.
        return locale != null ? locale.getDisplayCountry(Locale.US) : null;
    }
}
