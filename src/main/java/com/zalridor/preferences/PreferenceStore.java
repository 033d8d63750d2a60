package com.zalridor.preferences;

import com.zalridor.preferences.properties.QaLanguages;

/**
 * The program's preferences. They are read from the JVM's system properties, so
 * -DPRQA_SDK_LOCATION=/opt/sdk sets one. A key never set gives the empty string, as a preference
 * store does for a preference without a value.
 */
public class PreferenceStore {
	public static final QaLanguages LANGUAGE = QaLanguages.ENGLISH;

	private PreferenceStore() {
	}

	public static String getValue(String key) {
		return System.getProperty(key, ""); //$NON-NLS-1$
	}
}
