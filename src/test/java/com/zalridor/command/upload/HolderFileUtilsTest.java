/*
 * Checks the holder file helpers: where the file is written, the path checks and their messages,
 * and quoted joins.
 */
package com.zalridor.command.upload;

import static com.zalridor.command.StandIns.project;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.common.collect.ImmutableList;
import com.zalridor.command.messages.Messages;

import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HolderFileUtilsTest {

	@Test
	void holderFileIsWrittenUnderProjectOutput(@TempDir Path folder) throws Exception {
		String project = project(folder);
		Path holder = Paths.get(project, "prqa", "output", "files.txt");
		// The returned path is quoted, and the file holds one name per line in list order.
		assertEquals("\"" + holder + "\"", HolderFileUtils.writeHolderFile(project, Arrays.asList("a.c", "b.c")));
		assertEquals(Arrays.asList("a.c", "b.c"), Files.readAllLines(holder));
		// Under folder/prqa there is no prqa/output, so writing fails instead of creating folders.
		assertThrows(FileNotFoundException.class,
				() -> HolderFileUtils.writeHolderFile(folder.resolve("prqa").toString(), Arrays.asList("a.c")));
	}

	@Test
	void pathChecksAndQuotedJoins(@TempDir Path folder) {
		IllegalArgumentException empty = assertThrows(IllegalArgumentException.class,
				() -> HolderFileUtils.checkProjectPath(""));
		assertEquals(Messages.getString(Messages.BUILDER_UTIL_CHECK_PROJECT_NAME), empty.getMessage());
		String missing = folder.resolve("missing").toString();
		// The first folder exists, so the message names the missing one, formatted into the
		// message text.
		IllegalArgumentException notThere = assertThrows(IllegalArgumentException.class,
				() -> HolderFileUtils.checkDirectories(ImmutableList.of(folder.toString(), missing)));
		assertEquals(String.format(Messages.getString(Messages.BUILDER_UTIL_DIRECTORY_DOES_NOT_EXIST), missing),
				notThere.getMessage());
		// Quoted items are joined with a bare comma, and null gives the empty string.
		assertEquals("\"a\",\"b\"", HolderFileUtils.joinQuoted(Arrays.asList("a", "b")));
		assertEquals("", HolderFileUtils.joinQuoted(null));
	}
}
