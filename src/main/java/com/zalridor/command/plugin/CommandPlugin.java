/*
 * Eclipse UI plugin activator: on start it stores the running instance in a static field and loads
 * the message bundle; on stop it clears that field, so getInstance then returns null.
 */
package com.zalridor.command.plugin;

import com.zalridor.command.messages.Messages;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class CommandPlugin extends AbstractUIPlugin {
	
	public static final String PLUGIN_ID = "zalridor.command.layer";
	private static CommandPlugin instance;

	public CommandPlugin() {
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		instance = this;
		Messages.setBundle();
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		instance = null;
		super.stop(context);
	}

	public static CommandPlugin getInstance() {
		return instance;
	}

}
