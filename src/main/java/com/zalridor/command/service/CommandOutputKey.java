package com.zalridor.command.service;

/**
 * The keys of the map that CommandExecutor returns.
 */
public enum CommandOutputKey {
	EXIT_CODE("exitCode"), //$NON-NLS-1$
	STD_OUT("stdOut"), //$NON-NLS-1$
	STD_ERR("stdErr"); //$NON-NLS-1$

	private final String value;

	CommandOutputKey(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
