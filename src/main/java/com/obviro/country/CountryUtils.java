/*
 * Finds the device's country from telephony data, trying each source in turn until one gives a
 * non-empty code.
 */
package com.obviro.country;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class CountryUtils {

    /** The user's two-letter country code: the SIM's, else the network's, else the locale's. */
    public static String getCountry(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony.getSimCountryIso();
        // TextUtils.isEmpty treats null and an empty string alike, so both fall through to the
        // next source.
        if (TextUtils.isEmpty(country)) {
            country = telephony.getNetworkCountryIso();
        }
        return TextUtils.isEmpty(country) ? Locale.getDefault().getCountry() : country;
    }
}
