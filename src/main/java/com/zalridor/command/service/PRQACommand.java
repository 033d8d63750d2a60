package com.zalridor.command.service;

/**
 * A command of the analyser's command-line tools, as the factories build it and CommandExecutor
 * runs it.
 */
public interface PRQACommand {

	/**
	 * @return the command line to run, built from the builder's fields at the time of the call
	 */
	String getCommandLine();

	/**
	 * @return the localized name of the command
	 */
	String getName();
}
