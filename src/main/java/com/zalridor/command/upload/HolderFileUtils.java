/*
 * Validation helpers, plus writing of the holder file: a text list of paths, one per line, stored
 * as files.txt in <project>/prqa/output. The builders pass its quoted absolute path to the CLI
 * with -F. writeHolderFile needs that output directory to exist already, because it never creates
 * it.
 */
package com.zalridor.command.upload;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.zalridor.command.messages.Messages;
import com.zalridor.preferences.constants.PathConstants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;

public class HolderFileUtils {
	private static final Logger LOG = Logger.getLogger(HolderFileUtils.class);
	public static final String FILES_LIST_FILE_NAME = PathConstants.PATH_SEPARATOR + "files.txt";
	public static final String HOLDER_DIR_SUFFIX = PathConstants.PATH_SEPARATOR + "prqa"  + PathConstants.PATH_SEPARATOR + "output";

	public static final String QUOTE = "\"";

	/**
	 * Method checks is string has text.
	 *
	 * @param text
	 * @return <code>true</code> if string is not empty and has text
	 */
	public static boolean hasText(String text) {
		// Only null and "" count as no text; whitespace such as " " returns true.
		return !Strings.isNullOrEmpty(text);
	}

	public static void checkProjectPath(String projectPath) {
		// Throws IllegalArgumentException with the localized message when the path is null or
		// empty.
		Preconditions.checkArgument(hasText(projectPath),
				Messages.getString(Messages.BUILDER_UTIL_CHECK_PROJECT_NAME));
	}

	public static void checkDirectory(String directory) {
		checkDirectories(ImmutableList.of(directory));
	}

	public static void checkDirectories(List<String> directories) {
		for (String directory : directories) {
			// Stops at the first entry that is not an existing directory, throwing
			// IllegalArgumentException whose message is formatted with that path.
			Preconditions.checkArgument(new File(directory).isDirectory(),
					String.format(Messages.getString(Messages.BUILDER_UTIL_DIRECTORY_DOES_NOT_EXIST), directory));
		}
	}

	public static String joinQuoted(List<String> values) {
		// Example: [a, b] gives "a","b" with each value in double quotes; null or empty gives "".
		return values == null || values.isEmpty() ? "" : QUOTE + Joiner.on(QUOTE + "," + QUOTE).join(values) + QUOTE; //$NON-NLS-1$
	}

	public static String writeHolderFile(String projectPath, List<String> files) throws IOException {
		File holderFile = createHolderFile(projectPath);
		writeLines(holderFile, files);
		// Returned in quotes so templates can insert it bare and a path with spaces stays one
		// argument.
		return QUOTE + holderFile.getAbsolutePath() + QUOTE;
	}

	/**
	 * @param projectPath
	 * @return path to holder file
	 */
	private static File createHolderFile(String projectPath) throws FileNotFoundException {
		String holderPath = projectPath + HOLDER_DIR_SUFFIX;
		File holderDir = new File(holderPath);
		
		// The output directory is never created here; if it is missing, a FileNotFoundException
		// (an IOException) goes back to the caller.
		if (!holderDir.exists()||!holderDir.isDirectory()){
			throw new FileNotFoundException();
		}
		
		holderPath += FILES_LIST_FILE_NAME;
		File holder = new File( holderPath );

		// An existing files.txt is reused; FileWriter in writeLines opens without append, so its
		// old lines are replaced.
		if (holder.exists()&& holder.isFile() ){
			return holder;
		}
		
		try {
			// A failure here is only logged; FileWriter in writeLines also creates a missing file
			// when it opens it.
			holder.createNewFile();
		} catch (IOException e) {
			LOG.error( "error while creating file holder!", e);
		}

		return holder;
	}

	private static void writeLines(File file, List<String> lines) throws IOException {
		// try-with-resources closes the writer even if a write fails; each line ends with "\n"
		// whatever the platform.
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
			for (String line : lines) {
				writer.write(line + "\n");
				writer.flush();
			}
		}
	}
}
