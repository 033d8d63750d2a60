/*
 * Checks the command lines of the general factory's builders: baseline, project file removal,
 * license server, project editor, configurator, version and project configuration. Each one runs
 * in a prepared project folder, except the editor command, whose line is only compared.
 */
package com.zalridor.command.upload;

import static com.zalridor.command.StandIns.project;
import static com.zalridor.command.StandIns.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalridor.command.exec.CommandExecutor;
import com.zalridor.command.service.CommandOutputKey;

import java.io.File;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandFactoryTest {
	private final CommandFactory factory = new CommandFactory();

	@Test
	void generateBaseline(@TempDir Path folder) throws Exception {
		String project = project(folder);
		// -g generates the baseline for the project given with -P.
		assertEquals("qacli admin -g -P " + project + "\n",
				run(factory.newAdminCommand().setProjectPath(project).createCommand()));
	}

	@Test
	void removeProjectFiles(@TempDir Path folder) throws Exception {
		String project = project(folder);
		assertEquals("qacli admin --remove-project-files -P " + project + "\n",
				run(factory.newRemoveProjectFilesCommand().setProjectPath(project).createCommand()));
	}

	@Test
	void licenseServerFromPreferencesIsRefusedWithExitCode() {
		// Port and server are read from system properties and joined as port@server.
		System.setProperty("MENU_ADMIN_LICENSE_PORT", "5055");
		System.setProperty("MENU_ADMIN_LICENSE_SERVER", "localhost");
		try {
			// execute is called directly because this command is expected to exit non-zero, which
			// run would fail on.
			Map<String, String> output = CommandExecutor.execute(factory.newLicenseServerCommand().createCommand());
			assertEquals("qacli admin --set-license-server 5055@localhost\n",
					output.get(CommandOutputKey.STD_OUT.getValue()));
			assertEquals("3", output.get(CommandOutputKey.EXIT_CODE.getValue()));
			assertTrue(output.get(CommandOutputKey.STD_ERR.getValue()).contains("5055@localhost refused"));
		} finally {
			// Cleared so the other tests see these preferences unset.
			System.clearProperty("MENU_ADMIN_LICENSE_PORT");
			System.clearProperty("MENU_ADMIN_LICENSE_SERVER");
		}
	}

	@Test
	void projectEditorIsQuotedQacmaconfUnderSdk() throws Exception {
		String bin = new File(System.getProperty("PRQA_SDK_LOCATION"), "common/bin").getCanonicalPath();
		// The expected line joins the canonical bin folder and qacmaconf with a backslash and
		// quotes the whole path.
		assertEquals("\"" + bin + "\\qacmaconf\"", factory.newSdkLocationCommand().createCommand().getCommandLine());
	}

	@Test
	void openProjectConfigurator(@TempDir Path folder) throws Exception {
		String project = project(folder);
		assertEquals("qapp " + project + "\n", run(factory.newQappCommand().setProjectPath(project).createCommand()));
	}

	@Test
	void showVersion() {
		assertEquals("qacli --version\n", run(factory.newVersionCommand().createCommand()));
	}

	@Test
	void createProjectConfiguration(@TempDir Path folder) throws Exception {
		String project = project(folder);
		// Each added configuration file gets its own -C, in the order it was added.
		assertEquals("qacli admin --qaf-project-config -P " + project + " -A a.acf -R r.rcf -C c1 -C c2\n",
				run(factory.newProjectConfigCommand().setProjectPath(project).setAcfPath("a.acf").setRcfPath("r.rcf")
						.addConfigFile("c1").addConfigFile("c2").createCommand()));
	}
}
