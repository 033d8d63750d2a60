package com.zalridor.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalridor.command.exec.CommandExecutor;
import com.zalridor.command.service.CommandOutputKey;
import com.zalridor.command.service.PRQACommand;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

/**
 * Test helpers: a project folder, a run against the stand-in tools in stubs/sdk, and the console.
 */
public final class StandIns {

	private StandIns() {
	}

	/** Makes a project folder with its prqa/output under the given folder. */
	public static String project(Path folder) throws IOException {
		Files.createDirectories(folder.resolve("prqa/output"));
		return folder.toString();
	}

	/** Runs the command, checks that it exits with 0, and gives what the stand-in printed. */
	public static String run(PRQACommand command) {
		Map<String, String> output = CommandExecutor.execute(command);
		assertEquals("0", output.get(CommandOutputKey.EXIT_CODE.getValue()),
				output.get(CommandOutputKey.STD_ERR.getValue()));
		return output.get(CommandOutputKey.STD_OUT.getValue());
	}

	/** Gives what the action printed to the console. */
	public static String console(Runnable action) {
		PrintStream out = System.out;
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		System.setOut(new PrintStream(console, true));
		try {
			action.run();
		} finally {
			System.setOut(out);
		}
		return console.toString();
	}
}
