package com.zalridor.preferences.properties;

import java.util.Locale;

/**
 * The languages the messages ship in, each with its charset name.
 */
public enum QaLanguages {
	ENGLISH(Locale.ENGLISH, "UTF-8"); //$NON-NLS-1$

	private final Locale locale;
	private final String encoding;

	QaLanguages(Locale locale, String encoding) {
		this.locale = locale;
		this.encoding = encoding;
	}

	public Locale getLocale() {
		return locale;
	}

	public String getEncoding() {
		return encoding;
	}
}
