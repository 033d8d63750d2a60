/*
 * Builds PRQACommand objects for the qacli analyze subcommand and for a qapp fronttab call, each
 * through a small builder returned by a factory method. A builder collects paths and options
 * through chained setters, and createCommand returns an anonymous PRQACommand. That command's
 * getCommandLine reads the builder's fields only when it is called, so setters used after
 * createCommand still change the result. Each line is made by formatting a template of ${key}
 * placeholders and filling it from an ImmutableMap with commons-exec string substitution.
 * File-restricted analyze and clean runs first write a holder file listing the paths and pass it
 * with -F.
 */
package com.zalridor.command.upload;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.zalridor.command.exec.CommandExecutor;
import com.zalridor.command.messages.Messages;
import com.zalridor.command.service.PRQACommand;
import com.zalridor.preferences.PreferenceStore;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.exec.util.StringUtils;
import org.apache.log4j.Logger;

public class AnalyzeCommandFactory {
	private static final String QACLI_KEY = "qacli"; //$NON-NLS-1$
	private static final String QAPP_KEY = "qapp"; //$NON-NLS-1$
	private static final String PROJECT_PATH_KEY = "projectPath"; //$NON-NLS-1$
	private static final String PROJECT_NAME_KEY = "projectName";
	private static final String ANALYZE_PREFERENCES_KEY = "analyzePreferences"; //$NON-NLS-1$
	private static final String HOLDER_FILE_PATH_KEY = "holderFilePath"; //$NON-NLS-1$
	private static final String ANALYZE_COMMAND = "analyze";
	/**
	 * Computed once when the class is initialised, by appending the qapp location to the SDK
	 * preference, so a later change to that preference does not change this path.
	 */
	private static final String QAPP_PATH = PreferenceStore.getValue("PRQA_SDK_LOCATION") + "/common/bin/qapp";
	private static final Logger LOG = Logger.getLogger(AnalyzeCommandFactory.class);

	/**
	 * Each factory call creates a fresh builder, so options set on one builder are not seen by
	 * another.
	 */
	public AnalyzeFilesCommandBuilder newAnalyzeFilesBuilder() {
		return new AnalyzeFilesCommandBuilder();
	}

	public CleanCommandBuilder newCleanBuilder() {
		return new CleanCommandBuilder();
	}

	public BuildScriptAnalyzeCommandBuilder newBuildScriptAnalyzeBuilder() {
		return new BuildScriptAnalyzeCommandBuilder();
	}
	
	public AnalyzeProjectCommandBuilder newAnalyzeProjectBuilder() {
		return new AnalyzeProjectCommandBuilder();
	}

	public FronttabCommandBuilder newFronttabBuilder() {
		return new FronttabCommandBuilder();
	}

	/**
	 * Builds the command.
	 *
	 */
	public class AnalyzeFilesCommandBuilder {
		/**
		 * Passed to HolderFileUtils.checkProjectPath before use, then substituted inside double
		 * quotes after -P.
		 */
		private String projectPath;
		/**
		 * May stay null; the command then substitutes an empty string, because ImmutableMap
		 * rejects null values.
		 */
		private String analyzePreferences;
		/**
		 * An empty list, the default, selects whole-project analysis.
		 */
		private List<String> files = Collections.emptyList();

		/**
		 * Set the project path.
		 * 
		 * @param projectPath the project path
		 * @return the analyze files command builder
		 */
		public AnalyzeFilesCommandBuilder setProjectPath(String projectPath) {
			this.projectPath = projectPath;
			return this;
		}

		/**
		 * Set the analyze preferences file.
		 * 
		 * @param analyzePreferences the analyze preferences file
		 * @return the analyze files command builder
		 */
		public AnalyzeFilesCommandBuilder setAnalyzePreferences(String analyzePreferences) {
			this.analyzePreferences = analyzePreferences;
			return this;
		}

		/**
		 * Set the list of paths to analyze.
		 *
		 * @param files the list of paths to analyze
		 * @return the analyze files command builder
		 */
		public AnalyzeFilesCommandBuilder setFiles(List<String> files) {
			// Null and empty are both normalised to the shared empty list, so getCommandLine needs
			// only an isEmpty test to choose whole-project mode. A non-empty list is kept by
			// reference, so later changes the caller makes to it appear in the next command line.
			if (files == null || files.isEmpty()) {
				this.files = Collections.emptyList();
			} else {
				this.files = files;
			}
			return this;
		}

		/**
		 * Creates the analyse command.
		 *
		 * @return the PRQA command
		 */
		public PRQACommand createCommand() {
			// The command is built lazily: each getCommandLine call rereads projectPath,
			// analyzePreferences and files from this builder.
			return new PRQACommand() {
				@Override
				public String getCommandLine() {
					String commandLine;
					// Called before either branch, so the same project-path check applies to both
					// the whole-project form and the file-list form.
					HolderFileUtils.checkProjectPath(projectPath);
					if (files.isEmpty()) {
						LOG.debug("Project to be analyzed: " + projectPath);
						ImmutableMap<String, String> params = ImmutableMap.<String, String>builder()
								.put(QACLI_KEY, CommandExecutor.getExecutable()).put(PROJECT_PATH_KEY, projectPath)
								.put(ANALYZE_PREFERENCES_KEY, Strings.nullToEmpty(analyzePreferences)).build();
						// Example: with analyzePreferences unset and projectPath /work/proj this
						// yields '<executable> analyze -f  -P "/work/proj"'; the empty preference
						// value leaves two spaces after -f.
						commandLine = StringUtils.stringSubstitution(String.format("${%s} %s -f ${%s} -P \"${%s}\"",
								QACLI_KEY, ANALYZE_COMMAND, ANALYZE_PREFERENCES_KEY, PROJECT_PATH_KEY), params, true)
								.toString();
					} else {
						LOG.debug("Files to be analyzed: " + files);
						String holderPath = "";
						try {
							// writeHolderFile is called again on every getCommandLine call, not
							// once per builder.
							holderPath = HolderFileUtils.writeHolderFile(projectPath, files);
						} catch (IOException e) {
							// If writing fails, no command is produced.
							LOG.error("Some error occured while creating paths holder file!", e); //$NON-NLS-1$
							// Wrapping in UncheckedIOException lets the failure leave the
							// overriding getCommandLine, which declares no checked exceptions. The
							// qapp-based commands instead return null on IOException.
							throw new UncheckedIOException(e);
						}
						ImmutableMap<String, String> params = ImmutableMap.<String, String>builder()
								.put(QACLI_KEY, CommandExecutor.getExecutable()).put(PROJECT_PATH_KEY, projectPath)
								.put(ANALYZE_PREFERENCES_KEY, Strings.nullToEmpty(analyzePreferences))
								.put(HOLDER_FILE_PATH_KEY, holderPath).build();
						// Same as the whole-project form plus -F with the holder path; that value
						// is not quoted, unlike the -P value.
						commandLine = StringUtils.stringSubstitution(
								String.format("${%s} %s -f ${%s} -P \"${%s}\" -F ${%s}", QACLI_KEY, ANALYZE_COMMAND,
										ANALYZE_PREFERENCES_KEY, PROJECT_PATH_KEY, HOLDER_FILE_PATH_KEY),
								params, true).toString();
					}
					return commandLine;
				}

				@Override
				public String getName() {					
					return Messages.getString(Messages.ANALYZE_FILE_BASED_ANALYSIS);
				}
			};
		}
	}

	/**
	 * Mirrors AnalyzeFilesCommandBuilder but adds -c and takes no preferences file. The same
	 * empty-list rule chooses between cleaning the whole project and cleaning the listed paths.
	 */
	public class CleanCommandBuilder {
		private String projectPath;
		private List<String> files = Collections.emptyList();

		/**
		 * Set the project path.
		 * 
		 * @param projectPath the project path
		 * @return the clean command builder
		 */
		public CleanCommandBuilder setProjectPath(String projectPath) {
			this.projectPath = projectPath;
			return this;
		}

		/**
		 * Set the list of paths to clean.
		 *
		 * @param files the list of paths to clean
		 * @return the clean command builder
		 */
		public CleanCommandBuilder setFiles(List<String> files) {
			// Same normalisation as in the analyze builder: null or empty means the whole project.
			if (files == null || files.isEmpty()) {
				this.files = Collections.emptyList();
			} else {
				this.files = files;
			}
			return this;
		}

		public PRQACommand createCommand() {
			return new PRQACommand() {
				@Override
				public String getCommandLine() {
					String commandLine;
					HolderFileUtils.checkProjectPath(projectPath);
					if (files.isEmpty()) {
						LOG.debug("Project to be cleaned: " + projectPath);
						ImmutableMap<String, String> params = ImmutableMap.<String, String>builder()
								.put(QACLI_KEY, CommandExecutor.getExecutable()).put(PROJECT_PATH_KEY, projectPath)
								.build();
						// Example: projectPath /work/proj gives '<executable> analyze -c -P
						// "/work/proj"'.
						commandLine = StringUtils
								.stringSubstitution(String.format("${%s} %s -c -P \"${%s}\"", QACLI_KEY, ANALYZE_COMMAND,
										PROJECT_PATH_KEY), params, true)
								.toString();
					} else {
						LOG.debug("Files to be cleaned: " + files);
						String holderPath = "";
						try {
							// If writing fails, the IOException is logged and rethrown unchecked,
							// so no clean command line is returned.
							holderPath = HolderFileUtils.writeHolderFile(projectPath, files);
						} catch (IOException e) {
							LOG.error("Some error occured while creating paths holder file!", e); //$NON-NLS-1$
							throw new UncheckedIOException(e);
						}
						ImmutableMap<String, String> params = ImmutableMap.<String, String>builder()
								.put(QACLI_KEY, CommandExecutor.getExecutable()).put(PROJECT_PATH_KEY, projectPath)
								.put(HOLDER_FILE_PATH_KEY, holderPath).build();
						commandLine = StringUtils.stringSubstitution(
								String.format("${%s} %s -c -P \"${%s}\" -F ${%s}", QACLI_KEY, ANALYZE_COMMAND,
										PROJECT_PATH_KEY, HOLDER_FILE_PATH_KEY),
								params, true).toString();
					}
					return commandLine;
				}

				@Override
				public String getName() {
					return Messages.getString(Messages.ANALYZE_CLEAN_ANALYSIS);
				}
			};
		}
	}

	/**
	 * Runs analyze against a build script given with -b for a project path; both values are placed
	 * inside double quotes.
	 */
	public class BuildScriptAnalyzeCommandBuilder {
		private static final String BUILD_SCRIPT_KEY = "buildScriptPath";
		private String projectPath;
		private String buildScriptPath;

		/**
		 * Set the project path.
		 * 
		 * @param projectPath the project path
		 * @return the build script analyze command builder
		 */
		public BuildScriptAnalyzeCommandBuilder setProjectPath(String projectPath) {
			this.projectPath = projectPath;
			return this;
		}

		public BuildScriptAnalyzeCommandBuilder setBuildScriptPath(String buildScriptPath) {
			this.buildScriptPath = buildScriptPath;
			return this;
		}

		public PRQACommand createCommand() {
			return new PRQACommand() {
				@Override
				public String getCommandLine() {
					HolderFileUtils.checkProjectPath(projectPath);
					// If buildScriptPath is still null when this runs, the ImmutableMap builder
					// throws NullPointerException, because unlike the preferences value it is not
					// passed through nullToEmpty.
					Map<String, String> params = ImmutableMap.<String, String>builder().put(QACLI_KEY, CommandExecutor.getExecutable()).put(PROJECT_PATH_KEY, projectPath)
							.put(BUILD_SCRIPT_KEY, buildScriptPath).build();
					return StringUtils
							.stringSubstitution(String.format("${%s} %s -P \"${%s}\" -b \"${%s}\"", QACLI_KEY,
									ANALYZE_COMMAND, PROJECT_PATH_KEY, BUILD_SCRIPT_KEY), params, true)
							.toString();
				}

				@Override
				public String getName() {
					return Messages.getString(Messages.ANALYZE_BUILD_PROCESS_ANALYSIS);
				}
			};
		}
	}
	
	/**
	 * Analyzes a project identified by name through -C rather than by path, and does not call
	 * checkProjectPath.
	 */
	public class AnalyzeProjectCommandBuilder {
		private String projectName;
		private String analyzePreferences;

		/**
		 * Set the project name.
		 * 
		 * @param projectName the project name
		 * @return the analyze project command builder
		 */
		public AnalyzeProjectCommandBuilder setProjectName(String projectName) {
			this.projectName = projectName;
			return this;
		}
		
		/**
		 * Set the analyze preferences file.
		 * 
		 * @param analyzePreferences the analyze preferences file
		 * @return the analyze project command builder
		 */
		public AnalyzeProjectCommandBuilder setAnalyzePreferences(String analyzePreferences) {
			this.analyzePreferences = analyzePreferences;
			return this;
		}
		
		
		/**
		 * Creates the analyse command.
		 *
		 * @return the PRQA command
		 */
		public PRQACommand createCommand() {
			return new PRQACommand() {
				@Override
				public String getCommandLine() {
					LOG.debug("Project to be analyzed: " + projectName);
					// projectName is not defaulted, so a null name makes the map builder throw
					// NullPointerException out of getCommandLine.
					ImmutableMap<String, String> params = ImmutableMap.<String, String>builder()
							.put(QACLI_KEY, CommandExecutor.getExecutable()).put(PROJECT_NAME_KEY, projectName)
							.put(ANALYZE_PREFERENCES_KEY, Strings.nullToEmpty(analyzePreferences)).build();
					// The preferences value is inserted bare, without the -f used by the
					// file-based builder. When it is unset the line is '<executable> analyze  -C
					// "<name>"'.
					return StringUtils.stringSubstitution(String.format("${%s} %s ${%s} -C \"${%s}\"",
							QACLI_KEY, ANALYZE_COMMAND, ANALYZE_PREFERENCES_KEY, PROJECT_NAME_KEY), params, true)
							.toString();
				}

				@Override
				public String getName() {					
					return Messages.getString(Messages.ANALYZE_CMA_ANALYSIS);
				}
			};
		}
	}

	/**
	 * Runs qapp rather than qacli, with --fronttab analysis on a project path.
	 */
	public class FronttabCommandBuilder {
		private String projectPath;

		public FronttabCommandBuilder setProjectPath(String projectPath) {
			this.projectPath = projectPath;
			return this;
		}

		public PRQACommand createCommand() {
			return new PRQACommand() {
				@Override
				public String getName() {
					return Messages.getString(Messages.ANALYZE_DATAFLOW_SETTINGS);
				}

				@Override
				public String getCommandLine() {
					// getCanonicalPath resolves the path against the file system and may throw
					// IOException; the exception is then only logged at info level and
					// getCommandLine returns null.
					File file = new File(QAPP_PATH);
					String commandLine = null;
					try {
						// The quotes are added to the value here because the template leaves the
						// ${qapp} placeholder unquoted.
						ImmutableMap<String, String> params = ImmutableMap.<String, String>builder()
								.put(QAPP_KEY, "\"" + file.getCanonicalPath() + "\"")
								.put(PROJECT_PATH_KEY, projectPath).build();
						commandLine = StringUtils.stringSubstitution(
								String.format("${%s} --fronttab analysis \"${%s}\"", QAPP_KEY, PROJECT_PATH_KEY),
								params, true).toString();
					} catch (IOException e) {
						LOG.info("Some problems orccured during execution!"); //$NON-NLS-1$
					}
					return commandLine;
				}
			};
		}
	}
}
