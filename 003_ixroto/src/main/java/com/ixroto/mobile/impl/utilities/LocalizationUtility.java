/*
 * Reads the default Locale on every call, so a locale change shows up the next time. The country
 * part is empty when the locale has none, giving for example "English_".
 */
package com.ixroto.mobile.impl.utilities;

import java.util.Locale;

/**
 * Gives the localization sent with subscription requests, built from the device's locale.
 */
public class LocalizationUtility {

	/**
	 * The language in English and the country code, e.g. "English_US" for en_US.
	 */
	public static String getDefaultLocalization() {
		Locale locale = Locale.getDefault();
		return locale.getDisplayLanguage(Locale.ENGLISH) + "_" + locale.getCountry();
	}
}
