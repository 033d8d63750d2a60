/*
 * Checks the report builder's command lines with and without a file list, and that a missing
 * output folder fails only when the line is built.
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

class ReportCommandBuilderTest {

	@Test
	void reportForProjectOrFiles(@TempDir Path folder) throws Exception {
		String project = project(folder);
		// The report type follows -t, after the project.
		assertEquals("qacli report -P " + project + " -t RCR\n", run(new ReportCommandBuilder()
				.setProjectPath(project).setReportType("RCR").setFiles(null).createCommand()));
		// With files, -F and the holder path come between -P and -t.
		assertEquals("qacli report -P " + project + " -F " + project + "/prqa/output/files.txt -t RCR\na.c\n",
				run(new ReportCommandBuilder().setProjectPath(project).setReportType("RCR")
						.setFiles(Arrays.asList("a.c")).createCommand()));
	}

	@Test
	void filesOfProjectWithoutOutputFolderGiveNoReport(@TempDir Path folder) {
		PRQACommand command = new ReportCommandBuilder().setProjectPath(folder.toString()).setReportType("RCR")
				.setFiles(Arrays.asList("a.c")).createCommand();
		// createCommand succeeds, and getCommandLine throws once it tries to write files.txt.
		assertThrows(UncheckedIOException.class, command::getCommandLine);
	}
}
