/*
 * Checks the plug-in's life cycle inside an embedded OSGi framework, the message lookup, the error
 * for a missing SDK folder, and what a failed command prints at each log level. All tests share
 * one framework and one plug-in, started once before them and stopped once after.
 */
package com.zalridor.command.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalridor.command.StandIns;
import com.zalridor.command.exec.CommandExecutor;
import com.zalridor.command.messages.Messages;
import com.zalridor.command.service.PRQACommand;
import com.zalridor.command.upload.CommandFactory;
import com.zalridor.example.CommandLayerExample;
import com.zalridor.ui.console.Console;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.launch.Framework;

class CommandPluginTest {
	private static Framework framework;
	private static CommandPlugin plugin = new CommandPlugin();

	@BeforeAll
	static void start() throws Exception {
		framework = CommandLayerExample.startFramework();
		// Starting the plug-in loads the messages and sets the shared instance that the first test
		// checks.
		plugin.start(framework.getBundleContext());
	}

	@AfterAll
	static void stopFramework() throws Exception {
		framework.stop();
		// A zero wait blocks until the framework has stopped.
		framework.waitForStop(0);
	}

	@Test
	void startLoadsMessagesAndSetsInstanceThenStopClearsIt() throws Exception {
		assertSame(plugin, CommandPlugin.getInstance());
		assertEquals("Generate baseline", Messages.getString(Messages.ADMIN_GENERATE_BASELINE));
		plugin.stop(framework.getBundleContext());
		assertNull(CommandPlugin.getInstance());
	}

	@Test
	void keyGivesTextAndUnknownKeyGivesKey() {
		assertEquals("Dataflow settings", Messages.getString(Messages.ANALYZE_DATAFLOW_SETTINGS));
		// A key with no text comes back as itself instead of failing.
		assertEquals("NoSuch_KEY", Messages.getString("NoSuch_KEY"));
	}

	@Test
	void missingSdkFolderIsNamed() {
		String sdk = System.getProperty("PRQA_SDK_LOCATION");
		System.setProperty("PRQA_SDK_LOCATION", "/no/such/sdk");
		try {
			IllegalArgumentException e = assertThrows(IllegalArgumentException.class, CommandExecutor::getExecutable);
			// The message names the common/bin folder under the SDK location, not the location
			// itself.
			assertEquals("The SDK folder /no/such/sdk/common/bin does not exist", e.getMessage());
		} finally {
			System.setProperty("PRQA_SDK_LOCATION", sdk);
		}
	}

	@Test
	void failedCommandNamesLogFileOrExitCodeByLogLevel() throws Exception {
		PRQACommand failing = new CommandFactory().newRemoveProjectFilesCommand().setProjectPath("/no/such/project")
				.createCommand();
		try {
			// Level 1 makes a failure point to the log4j file, which gets the full command line.
			System.setProperty("MENU_LOG_LEVEL", "1");
			String console = StandIns.console(() -> CommandExecutor.execute(failing));
			assertTrue(console.contains("Command failed, see the log file: " + Console.getLogFilePath()), console);
			assertTrue(Files.readString(Paths.get(Console.getLogFilePath())).contains(failing.getCommandLine()));
			// Level 0 and a value that is not a number both fall back to printing the exit code,
			// which is 2 here.
			for (String level : new String[] { "0", "x" }) {
				System.setProperty("MENU_LOG_LEVEL", level);
				console = StandIns.console(() -> CommandExecutor.execute(failing));
				assertTrue(console.contains("Command failed with exit code: 2"), console);
			}
		} finally {
			// The property is cleared rather than restored, so later reads see the empty default
			// of an unset preference.
			System.clearProperty("MENU_LOG_LEVEL");
		}
	}
}
