/*
 * Builds the CLI report command for a project, optionally limited to a list of files passed
 * through a holder file. The setters store state on the builder. The command returned by
 * createCommand reads that state on each getCommandLine call, checks the project path, and fills a
 * ${key} template.
 */
package com.zalridor.command.upload;

import com.google.common.collect.ImmutableMap;
import com.zalridor.command.exec.CommandExecutor;
import com.zalridor.command.messages.Messages;
import com.zalridor.command.service.PRQACommand;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.List;

import org.apache.commons.exec.util.StringUtils;
import org.apache.log4j.Logger;

public class ReportCommandBuilder {
	private static final String QACLI_KEY = "qacli"; //$NON-NLS-1$
	private static final String PROJECT_PATH_KEY = "projectPath"; //$NON-NLS-1$
	private static final String REPORT_TYPE_KEY = "reportType"; //$NON-NLS-1$
	private static final String HOLDER_FILE_PATH_KEY = "holderFilePath"; //$NON-NLS-1$
	private static final String REPORT_COMMAND = "report";

	private static Logger LOG = Logger.getLogger(ReportCommandBuilder.class);

	private String reportType;
	/**
	 * An empty list, the default, means the whole project.
	 */
	private List<String> files = Collections.emptyList();
	private String projectPath;

	public ReportCommandBuilder setReportType(String reportType) {
		this.reportType = reportType;
		return this;
	}

	/**
	 * Null and empty both become the empty list, which selects the whole-project form; a non-empty
	 * list is kept by reference.
	 */
	public ReportCommandBuilder setFiles(List<String> files) {
		if (files == null || files.isEmpty()) {
			this.files = Collections.emptyList();
		} else {
			this.files = files;
		}
		return this;
	}

	public ReportCommandBuilder setProjectPath(String projectPath) {
		this.projectPath = projectPath;
		return this;
	}

	public PRQACommand createCommand() {
		return new PRQACommand() {
			@Override
			public String getCommandLine() {
				String commandLine;
				// Rejects a null or empty path with IllegalArgumentException before any holder
				// file is touched.
				HolderFileUtils.checkProjectPath(projectPath);
				if (files.isEmpty()) {
					LOG.info("Creating report for following project: " + projectPath);
					// reportType must be set: the map builder throws NullPointerException on a
					// null value, and nothing here catches it.
					ImmutableMap<String, String> params = ImmutableMap.<String, String>builder()
							.put(QACLI_KEY, CommandExecutor.getExecutable()).put(PROJECT_PATH_KEY, projectPath)
							.put(REPORT_TYPE_KEY, reportType).build();
					// Example: path C:/proj and type T give E report -P "C:/proj" -t T, with a
					// trailing space.
					commandLine = StringUtils.stringSubstitution(String.format("${%s} %s -P \"${%s}\" -t ${%s} ",
							QACLI_KEY, REPORT_COMMAND, PROJECT_PATH_KEY, REPORT_TYPE_KEY), params, true).toString();
				} else {
					LOG.info("Create report for following files: " + files);
					String holderPath = "";
					try {
						// The holder file is rewritten on every call. On failure no command is
						// built, so -F is never left without a value.
						holderPath = HolderFileUtils.writeHolderFile(projectPath, files);
					} catch (IOException e) {
						LOG.error("Some error occured while creating paths holder file!", e); //$NON-NLS-1$
						throw new UncheckedIOException(e);
					}
					// The holder path arrives already quoted, so ${holderFilePath} stays bare in
					// the template.
					ImmutableMap<String, String> params = ImmutableMap.<String, String>builder()
							.put(QACLI_KEY, CommandExecutor.getExecutable()).put(PROJECT_PATH_KEY, projectPath)
							.put(REPORT_TYPE_KEY, reportType).put(HOLDER_FILE_PATH_KEY, holderPath).build();
					// Example: E report -P "C:/proj" -F "<abs>/files.txt" -t T, where <abs> is the
					// absolute path of <projectPath>/prqa/output.
					commandLine = StringUtils.stringSubstitution(String.format(
							"${%s} %s -P \"${%s}\" -F ${%s} -t ${%s} ", QACLI_KEY, REPORT_COMMAND, PROJECT_PATH_KEY,
							HOLDER_FILE_PATH_KEY, REPORT_TYPE_KEY), params, true).toString();
				}
				return commandLine;
			}

			@Override
			public String getName() {
				// The report type is formatted into the localized name, so the name changes with
				// the builder's current type.
				return String.format(Messages.getString(Messages.REPORTS_CREATE_REPORT), reportType);
			}
		};
	}
}
