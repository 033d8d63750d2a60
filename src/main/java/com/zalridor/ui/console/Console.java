package com.zalridor.ui.console;

import java.io.PrintStream;
import java.util.Enumeration;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;

/**
 * The console the commands print to: the program's standard output.
 */
public class Console {

	private Console() {
	}

	public static PrintStream getOut() {
		return System.out;
	}

	/**
	 * @return the path of the file that log4j's root logger writes to, or null when it writes to
	 *         no file
	 */
	public static String getLogFilePath() {
		Enumeration<?> appenders = Logger.getRootLogger().getAllAppenders();
		while (appenders.hasMoreElements()) {
			Object appender = appenders.nextElement();
			if (appender instanceof FileAppender) {
				return ((FileAppender) appender).getFile();
			}
		}
		return null;
	}
}
