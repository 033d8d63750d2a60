/*
 * Checks how CommandExecutor finds its executable and runs commands: the quoted canonical path
 * under PRQA_SDK_LOCATION, the exit code and outputs it returns, the lines it prints to the
 * console, and its timeout handling. Tests that change PRQA_SDK_LOCATION put the earlier value
 * back, because the other tests run their commands through it.
 */
package com.zalridor.command.exec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalridor.command.StandIns;
import com.zalridor.command.service.CommandOutputKey;
import com.zalridor.command.service.PRQACommand;
import com.zalridor.command.upload.CommandFactory;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandExecutorTest {

	/**
	 * Wraps a raw command line, which is also its name, so the timeout tests need no factory.
	 */
	private static PRQACommand command(String commandLine) {
		return new PRQACommand() {
			@Override
			public String getCommandLine() {
				return commandLine;
			}

			@Override
			public String getName() {
				return commandLine;
			}
		};
	}

	@Test
	void executableIsQuotedCanonicalQacliUnderSdk(@TempDir Path sdk) throws Exception {
		Files.createDirectories(sdk.resolve("common/bin"));
		String stubs = System.getProperty("PRQA_SDK_LOCATION");
		try {
			// Names the same folder through a parent hop, so the expected path shows that the
			// executable path is made canonical.
			System.setProperty("PRQA_SDK_LOCATION", sdk + "/../" + sdk.getFileName());
			String bin = new File(sdk.toFile(), "common/bin").getCanonicalPath();
			assertEquals("\"" + bin + "/qacli\"", CommandExecutor.getExecutable());
			System.setProperty("PRQA_SDK_LOCATION", sdk + "/missing");
			assertThrows(IllegalArgumentException.class, CommandExecutor::getExecutable);
		} finally {
			System.setProperty("PRQA_SDK_LOCATION", stubs);
		}
	}

	@Test
	void executeGivesExitCodeOutputsAndConsoleLines() {
		PRQACommand version = new CommandFactory().newVersionCommand().createCommand();
		// run also asserts exit code 0, and the console is captured around the whole run.
		String console = StandIns.console(() -> assertEquals("qacli --version\n", StandIns.run(version)));
		assertTrue(console.contains(version.getCommandLine() + "\n"), console);
		// The console carries both the command line and the tool's printed output.
		assertTrue(console.contains("qacli --version\n"), console);

		Map<String, String> failed = CommandExecutor.execute(
				new CommandFactory().newAdminCommand().setProjectPath("/no/such/project").createCommand());
		assertEquals("2", failed.get(CommandOutputKey.EXIT_CODE.getValue()));
		assertEquals("no project folder: /no/such/project\n", failed.get(CommandOutputKey.STD_ERR.getValue()));
	}

	@Test
	void timeoutGivesMinusOne() {
		// A command still running at the 500 ms limit reports exit code -1 instead of a real one.
		Map<String, String> output = CommandExecutor.executeWithTimeout(command("sleep 5"), 500);
		assertEquals("-1", output.get(CommandOutputKey.EXIT_CODE.getValue()));
	}

	@Test
	void timeoutBelowMinusOneIsRefused() {
		assertThrows(IllegalArgumentException.class, () -> CommandExecutor.executeWithTimeout(command("true"), -2));
	}
}
