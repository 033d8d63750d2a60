/*
 * Checks the exact command lines the analysis factory builds with each of its builders, by running
 * them in a project folder that has prqa/output and comparing what is printed.
 */
package com.zalridor.command.upload;

import static com.zalridor.command.StandIns.project;
import static com.zalridor.command.StandIns.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zalridor.command.service.PRQACommand;

import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AnalyzeCommandFactoryTest {
	private final AnalyzeCommandFactory factory = new AnalyzeCommandFactory();

	@Test
	void analyzeProjectOrListedFiles(@TempDir Path folder) throws Exception {
		String project = project(folder);
		// Null files analyse the whole project, with the preference file after -f.
		assertEquals("qacli analyze -f prefs.p -P " + project + "\n", run(factory.newAnalyzeFilesBuilder()
				.setProjectPath(project).setAnalyzePreferences("prefs.p").setFiles(null).createCommand()));
		// Without preferences -f stays bare; the listed files go to prqa/output/files.txt, which
		// is passed with -F, and their names follow the command line in the printed output.
		assertEquals("qacli analyze -f -P " + project + " -F " + project + "/prqa/output/files.txt\na.c\nb.c\n",
				run(factory.newAnalyzeFilesBuilder().setProjectPath(project).setFiles(Arrays.asList("a.c", "b.c"))
						.createCommand()));
	}

	@Test
	void cleanProjectOrFiles(@TempDir Path folder) throws Exception {
		String project = project(folder);
		// -c cleans instead of analysing, and covers the whole project when files are null.
		assertEquals("qacli analyze -c -P " + project + "\n",
				run(factory.newCleanBuilder().setProjectPath(project).setFiles(null).createCommand()));
		assertEquals("qacli analyze -c -P " + project + " -F " + project + "/prqa/output/files.txt\na.c\n",
				run(factory.newCleanBuilder().setProjectPath(project).setFiles(Arrays.asList("a.c")).createCommand()));
	}

	@Test
	void analyzeThroughBuildScript(@TempDir Path folder) throws Exception {
		String project = project(folder);
		assertEquals("qacli analyze -P " + project + " -b build.sh\n", run(factory.newBuildScriptAnalyzeBuilder()
				.setProjectPath(project).setBuildScriptPath("build.sh").createCommand()));
	}

	@Test
	void analyzeProjectByName() {
		// By name, the preference file comes without -f and the project name follows -C.
		assertEquals("qacli analyze prefs.p -C MyProject\n", run(factory.newAnalyzeProjectBuilder()
				.setProjectName("MyProject").setAnalyzePreferences("prefs.p").createCommand()));
	}

	@Test
	void openDataflowSettings(@TempDir Path folder) throws Exception {
		String project = project(folder);
		// This builder runs qapp, not qacli.
		assertEquals("qapp --fronttab analysis " + project + "\n",
				run(factory.newFronttabBuilder().setProjectPath(project).createCommand()));
	}

	@Test
	void filesOfProjectWithoutOutputFolderGiveNoCommand(@TempDir Path folder) {
		PRQACommand command = factory.newAnalyzeFilesBuilder().setProjectPath(folder.toString())
				.setFiles(Arrays.asList("a.c")).createCommand();
		// Building the command succeeds; the missing output folder only surfaces when
		// getCommandLine writes the holder file.
		assertThrows(UncheckedIOException.class, command::getCommandLine);
	}
}
