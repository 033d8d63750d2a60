/*
 * Holds the platform's name separator for joining file paths.
 */
package com.zalridor.preferences.constants;

import java.io.File;

public class PathConstants {
	public static final String PATH_SEPARATOR = File.separator;

	private PathConstants() {
	}
}
