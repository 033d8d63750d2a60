/*
 * Checks the upload factory's two builders: upload to the server with or without a file list, and
 * upload to a local output folder.
 */
package com.zalridor.command.upload;

import static com.zalridor.command.StandIns.project;
import static com.zalridor.command.StandIns.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UploadCommandFactoryTest {
	private final UploadCommandFactory factory = new UploadCommandFactory();

	@Test
	void uploadProjectOrFiles(@TempDir Path folder) throws Exception {
		String project = project(folder);
		// Null files and files never set give the same project-wide line.
		assertEquals("qacli upload -P " + project + " --qav-upload\n",
				run(factory.newProjectUploadBuilder().setProjectPath(project).setFiles(null).createCommand()));
		assertEquals("qacli upload -P " + project + " --qav-upload\n",
				run(factory.newProjectUploadBuilder().setProjectPath(project).createCommand()));
		// -F with the holder path goes before --qav-upload.
		assertEquals("qacli upload -P " + project + " -F " + project + "/prqa/output/files.txt --qav-upload\na.c\n",
				run(factory.newProjectUploadBuilder().setProjectPath(project).setFiles(Arrays.asList("a.c"))
						.createCommand()));
	}

	@Test
	void uploadToOutputFolderCreatesIt(@TempDir Path folder) throws Exception {
		String project = project(folder);
		// This folder is not created beforehand; only the project folder and its prqa/output
		// exist.
		String output = project + "/out/upload";
		assertEquals("qacli upload --s101-upload -u " + output + " -P " + project + "\n", run(factory
				.newOutputUploadBuilder().setProjectPath(project).setOutputDirectory(output).setFiles(null)
				.createCommand()));
		// The folder exists after the run, so the command or its run creates it.
		assertTrue(new File(output).isDirectory());
	}
}
