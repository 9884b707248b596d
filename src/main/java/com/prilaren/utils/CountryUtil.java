/*
 * Static checks of the system locale's country and the SIM operator code; both read the
 * application context held in AppContextHolder, which must be set beforehand.
 */
package com.prilaren.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class CountryUtil {
    public static boolean isChineseLocale() {
        Configuration config = AppContextHolder.context.getResources().getConfiguration();
        Locale sysLocale = config.locale;
        String country = sysLocale.getCountry();
        // The country is matched case-insensitively by substring, so "cn" also passes.
        return !TextUtils.isEmpty(country) && country.toUpperCase(Locale.US).contains("CN");
    }

    public static boolean isChinaMobileSim() {
        String operator = getSimOperator();
        // An unusable operator string gives false; otherwise the result depends on whether the
        // code begins with 460.
        return !isInvalidOperator(operator) && operator.startsWith("460");
    }

    private static String getSimOperator() {
        TelephonyManager telephonyManager = (TelephonyManager) AppContextHolder.context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return null;
        }
        String operator = null;
        // Any exception from the telephony call is turned into null.
        try {
            operator = telephonyManager.getSimOperator();
        } catch (Exception e) {
            return null;
        }
        return operator;
    }

    private static boolean isInvalidOperator(String operator) {
        // Null, an empty string, or any value containing "null" in any letter case counts as no
        // operator.
        return operator == null || operator.equals("") || operator.toLowerCase(Locale.US).contains("null");
    }
}
