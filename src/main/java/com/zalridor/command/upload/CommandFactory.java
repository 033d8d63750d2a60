/*
 * Builds PRQACommand objects for qacli admin calls using -g, --remove-project-files,
 * --set-license-server and --qaf-project-config, plus a --version query and commands that start
 * qapp on a project or qacmaconf from the SDK bin directory. Each nested builder comes from a
 * factory method, collects its inputs through chained setters where it has any, and returns an
 * anonymous PRQACommand from createCommand. getCommandLine reads builder fields and preferences at
 * call time and fills a ${key} template with commons-exec string substitution. Each getCommandLine
 * catches a failure while building the line (IOException or any Exception), logs it at info level
 * and returns null.
 */
package com.zalridor.command.upload;

import com.google.common.collect.ImmutableMap;
import com.zalridor.command.exec.CommandExecutor;
import com.zalridor.command.messages.Messages;
import com.zalridor.command.service.PRQACommand;
import com.zalridor.preferences.PreferenceStore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.exec.util.StringUtils;
import org.apache.log4j.Logger;

public class CommandFactory {
	private static final String QACLI_KEY = "qacli"; //$NON-NLS-1$
	private static final String QAPP_KEY = "qapp"; //$NON-NLS-1$
	private static final String QACMACONF_KEY = "qacmaconf"; //$NON-NLS-1$
	/**
	 * Resolved once at class initialisation; SdkLocationCommandFactory, by contrast, reads the SDK
	 * preference on every call.
	 */
	private static final String QAPP_PATH = PreferenceStore.getValue("PRQA_SDK_LOCATION") + "/common/bin/qapp"; //$NON-NLS-1$ //$NON-NLS-2$
	private static final String PROJECT_PATH_KEY = "projectPath"; //$NON-NLS-1$
	private static final String ADMIN_COMMAND = "admin"; //$NON-NLS-1$
	private static final String GENERATE_BASELINE_FLAG = "-g"; //$NON-NLS-1$
	private static final String REMOVE_PROJECT_FILES_FLAG = "--remove-project-files"; //$NON-NLS-1$
	private static final String VERSION_FLAG = "--version"; //$NON-NLS-1$
	/**
	 * Ends in a space, so the license command has two spaces between this flag and the server
	 * value.
	 */
	private static final String SET_LICENSE_SERVER_FLAG = "--set-license-server "; //$NON-NLS-1$
	private static final String QAF_PROJECT_CONFIG_FLAG = "--qaf-project-config"; //$NON-NLS-1$
	private static final String ACF_KEY = "ACF"; //$NON-NLS-1$
	private static final String RCF_KEY = "RCF"; //$NON-NLS-1$
	private static final String CCTS_KEY = "CCTS"; //$NON-NLS-1$
	private static final Logger LOG = Logger.getLogger(CommandFactory.class);

	/**
	 * Each call creates a fresh builder, so state set on one builder is not shared with another.
	 */
	public AdminCommandBuilder newAdminCommand() {
		return new AdminCommandBuilder();
	}

	public RemoveProjectFilesCommandBuilder newRemoveProjectFilesCommand() {
		return new RemoveProjectFilesCommandBuilder();
	}

	public LicenseServerCommandBuilder newLicenseServerCommand() {
		return new LicenseServerCommandBuilder();
	}

	public SdkLocationCommandFactory newSdkLocationCommand() {
		return new SdkLocationCommandFactory();
	}

	public QappCommandBuilder newQappCommand() {
		return new QappCommandBuilder();
	}

	public VersionCommandBuilder newVersionCommand() {
		return new VersionCommandBuilder();
	}

	public ProjectConfigCommandBuilder newProjectConfigCommand() {
		return new ProjectConfigCommandBuilder();
	}

	public class SdkLocationCommandFactory {
		public PRQACommand createCommand() {
			return new PRQACommand() {

				@Override
				public String getCommandLine() {
					// Read on every call, so a changed SDK preference takes effect without
					// reloading the class.
					String sdkLocation = PreferenceStore.getValue("PRQA_SDK_LOCATION");
					File file = new File( sdkLocation + "/common/bin");
					String commandLine = null;
					try {
						// The executable path is joined with a backslash and wrapped in quotes.
						// Example: an SDK at /opt/sdk gives the canonical form of
						// /opt/sdk/common/bin followed by \qacmaconf, all in double quotes.
						ImmutableMap<String, String> params = ImmutableMap.<String, String>builder().put(QACMACONF_KEY,
								"\"" + file.getCanonicalPath() + "\\" + QACMACONF_KEY + "\"").build();
						// The template holds only the placeholder, so the whole command line is
						// the quoted executable path with no arguments.
						commandLine = StringUtils.stringSubstitution(String.format("${%s}", QACMACONF_KEY), params, true)
								.toString();
					} catch (IOException e) {
						LOG.info("Some problems orccured during execution!"); //$NON-NLS-1$
					}
					return commandLine;
				}

				@Override
				public String getName() {
					return Messages.getString(Messages.ADMIN_OPEN_CMA_PROJECT_EDIT);
				}
			};
		}
	}

	public class QappCommandBuilder {
		private String projectPath;

		public QappCommandBuilder setProjectPath(String projectPath) {
			this.projectPath = projectPath;
			return this;
		}

		public PRQACommand createCommand() {
			return new PRQACommand() {

				@Override
				public String getCommandLine() {
					// Canonicalising QAPP_PATH can throw IOException, which is logged and leaves
					// the result null.
					File file = new File(QAPP_PATH);
					String commandLine = null;
					try {
						ImmutableMap<String, String> params = ImmutableMap.<String, String>builder()
								.put(QAPP_KEY, "\"" + file.getCanonicalPath() + "\"")
								.put(PROJECT_PATH_KEY, projectPath).build();
						// Example: projectPath /work/proj gives '"<canonical qapp path>"
						// "/work/proj"'.
						commandLine = StringUtils.stringSubstitution(
								String.format("${%s} \"${%s}\"", QAPP_KEY, PROJECT_PATH_KEY), params, true).toString();
					} catch (IOException e) {
						LOG.info("Some problems orccured during execution!"); //$NON-NLS-1$
					}
					return commandLine;
				}

				@Override
				public String getName() {
					return Messages.getString(Messages.ADMIN_OPEN_PROJECT_CONFIGURATOR);
				}
			};
		}
	}

	public class AdminCommandBuilder {
		private String projectPath;

		public AdminCommandBuilder setProjectPath(String projectPath) {
			this.projectPath = projectPath;
			return this;
		}

		public PRQACommand createCommand() {
			return new PRQACommand() {

				@Override
				public String getName() {
					return Messages.getString(Messages.ADMIN_GENERATE_BASELINE);
				}

				@Override
				public String getCommandLine() {
					String commandLine = null;
					try {
						// Any exception is caught below, including the NullPointerException
						// ImmutableMap throws for a null projectPath, so the caller gets null
						// rather than an exception.
						ImmutableMap<String, String> params = ImmutableMap.<String, String>builder()
								.put(QACLI_KEY, CommandExecutor.getExecutable())
								.put(PROJECT_PATH_KEY, projectPath).build();
						// Example: '<executable> admin -g -P "/work/proj"'.
						commandLine = StringUtils.stringSubstitution(
								String.format("${%s} %s %s -P \"${%s}\"", QACLI_KEY, ADMIN_COMMAND, GENERATE_BASELINE_FLAG,
										PROJECT_PATH_KEY),
								params, true).toString();
					} catch (Exception e) {
						LOG.info("Some problems orccured during execution!", e); //$NON-NLS-1$
					}
					return commandLine;
				}
			};
		}
	}

	public class RemoveProjectFilesCommandBuilder {
		private String projectPath;

		public RemoveProjectFilesCommandBuilder setProjectPath(String projectPath) {
			this.projectPath = projectPath;
			return this;
		}

		public PRQACommand createCommand() {
			return new PRQACommand() {

				@Override
				public String getName() {
					return Messages.getString(Messages.ADMIN_REMOVE_PROJECT);
				}

				@Override
				public String getCommandLine() {
					String commandLine = null;
					try {
						ImmutableMap<String, String> params = ImmutableMap.<String, String>builder()
								.put(QACLI_KEY, CommandExecutor.getExecutable())
								.put(PROJECT_PATH_KEY, projectPath).build();
						// Same shape as the -g command, with --remove-project-files in its place.
						commandLine = StringUtils.stringSubstitution(
								String.format("${%s} %s %s -P \"${%s}\"", QACLI_KEY, ADMIN_COMMAND,
										REMOVE_PROJECT_FILES_FLAG, PROJECT_PATH_KEY),
								params, true).toString();
					} catch (Exception e) {
						LOG.info("Some problems orccured during execution!", e);
					}
					return commandLine;
				}
			};
		}
	}

	public class LicenseServerCommandBuilder {
		public PRQACommand createCommand() {
			return new PRQACommand() {

				@Override
				public String getCommandLine() {
					// The server value is formatted straight into the template rather than
					// substituted from the map. Example: port 5055 and server lic01 give
					// '<executable> admin --set-license-server  5055@lic01'.
					String server = PreferenceStore.getValue("MENU_ADMIN_LICENSE_PORT") + "@" + PreferenceStore.getValue("MENU_ADMIN_LICENSE_SERVER"); //$NON-NLS-1$
					String commandLine = null;
					try {
						ImmutableMap<String, String> params = ImmutableMap.<String, String>builder()
								.put(QACLI_KEY, CommandExecutor.getExecutable()).build();
						commandLine = StringUtils.stringSubstitution(
								String.format("${%s} %s %s %s", QACLI_KEY, ADMIN_COMMAND, SET_LICENSE_SERVER_FLAG,
										server),
								params, true).toString();
					} catch (Exception e) {
						LOG.info("Some problems orccured during execution!", e); //$NON-NLS-1$
					}
					return commandLine;
				}

				@Override
				public String getName() {
					return Messages.getString(Messages.ADMIN_VERIFY_LICENSE_SERVER);
				}
			};
		}
	}

	public class VersionCommandBuilder {
		public PRQACommand createCommand() {
			return new PRQACommand() {

				@Override
				public String getName() {
					return Messages.getString(Messages.ADMIN_REMOVE_PROJECT);
				}

				@Override
				public String getCommandLine() {
					String commandLine = null;
					try {
						ImmutableMap<String, String> params = ImmutableMap.<String, String>builder()
								.put(QACLI_KEY, CommandExecutor.getExecutable()).build();
						// Yields '<executable> --version', with no admin subcommand.
						commandLine = StringUtils
								.stringSubstitution(String.format("${%s} %s", QACLI_KEY, VERSION_FLAG), params, true)
								.toString();
					} catch (Exception e) {
						LOG.info("Some problems orccured during execution!", e);
					}
					return commandLine;
				}
			};
		}
	}

	public class ProjectConfigCommandBuilder {
		private String projectPath;
		private String acfPath;
		private String rcfPath;

		/**
		 * Kept across createCommand calls and never cleared, so each addConfigFile adds to every
		 * later command line built from this builder.
		 */
		private Collection<String> configFiles = new ArrayList<String>();

		public ProjectConfigCommandBuilder setProjectPath(String projectPath) {
			this.projectPath = projectPath;
			return this;
		}

		public ProjectConfigCommandBuilder setAcfPath(String acfPath) {
			this.acfPath = acfPath;
			return this;
		}

		public ProjectConfigCommandBuilder setRcfPath(String rcfPath) {
			this.rcfPath = rcfPath;
			return this;
		}

		public ProjectConfigCommandBuilder addConfigFile(String configFile) {
			this.configFiles.add(configFile);
			return this;
		}

		public PRQACommand createCommand() {
			return new PRQACommand() {

				@Override
				public String getName() {
					return Messages.getString(Messages.ADMIN_CREATE_PROJECT);
				}

				@Override
				public String getCommandLine() {
					String commandLine = null;

					try {
						// acfPath and rcfPath have no default. If either is null, ImmutableMap
						// throws NullPointerException, which the catch below turns into a null
						// result.
						ImmutableMap<String, String> params = ImmutableMap.<String, String>builder()
								.put(QACLI_KEY, CommandExecutor.getExecutable()).put(PROJECT_PATH_KEY, projectPath)
								.put(ACF_KEY, acfPath).put(RCF_KEY, rcfPath).put(CCTS_KEY, buildConfigFileArgs())
								.build();
						// Example: config files a.cct and b.cct give '... -A <acf> -R <rcf>  -C
						// a.cct -C b.cct'; with no config files the line ends in a trailing space.
						commandLine = StringUtils.stringSubstitution(
								String.format("${%s} %s %s -P \"${%s}\" -A ${%s} -R ${%s} ${%s}", QACLI_KEY, ADMIN_COMMAND,
										QAF_PROJECT_CONFIG_FLAG, PROJECT_PATH_KEY, ACF_KEY, RCF_KEY, CCTS_KEY),
								params, true).toString();
					} catch (Exception e) {
						LOG.info("Some problems orccured during execution!", e); //$NON-NLS-1$
					}
					return commandLine;
				}

				// Reads configFiles at call time, so files added after createCommand are included;
				// each entry is appended unquoted after -C.
				private String buildConfigFileArgs() {
					StringBuilder builder = new StringBuilder();
					for (String configFile : configFiles) {
						builder.append(" -C ").append(configFile);
					}
					return builder.toString();
				}
			};
		}
	}
}
