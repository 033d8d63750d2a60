/*
 * Builds command objects for two upload forms of the CLI: a project upload, and a second form that
 * also takes an output directory, which it creates when missing. The factory hands out a fresh
 * builder per call; the builders are inner classes sharing the factory's placeholder keys, option
 * strings and logger. createCommand returns an anonymous command that reads the builder's fields
 * only when getCommandLine runs, then fills a ${key} template by commons-exec string substitution.
 * A non-empty file list switches either form to a variant that first writes a holder file and
 * passes its path with -F.
 */
package com.zalridor.command.upload;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.zalridor.command.exec.CommandExecutor;
import com.zalridor.command.messages.Messages;
import com.zalridor.command.service.PRQACommand;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.exec.util.StringUtils;
import org.apache.log4j.Logger;

/**
 * Builds PRQACommand objects for the two upload forms. The command string is built lazily: nothing
 * is checked or written until getCommandLine() runs.
 */
public class UploadCommandFactory {

	/**
	 * These keys name the ${...} placeholders in the templates below and the entries in each
	 * substitution map; with lenient substitution a template key missing from the map stays in the
	 * command as written.
	 */
	private static final String QACLI_KEY = "qacli"; //$NON-NLS-1$
	private static final String PROJECT_PATH_KEY = "projectPath"; //$NON-NLS-1$
	private static final String HOLDER_FILE_PATH_KEY = "holderFilePath"; //$NON-NLS-1$
	
	private static final String UPLOAD_COMMAND = "upload"; //$NON-NLS-1$
	private static final String QAV_UPLOAD_OPTION = "--qav-upload"; //$NON-NLS-1$
	
	/**
	 * Expands to "upload --s101-upload", so the second form's templates carry the subcommand and
	 * its option in one slot.
	 */
	private static final String S101_UPLOAD_COMMAND = UPLOAD_COMMAND + " --s101-upload"; //$NON-NLS-1$

	
	private static final Logger LOG = Logger.getLogger( UploadCommandFactory.class );

	public ProjectUploadBuilder newProjectUploadBuilder() {
		return new ProjectUploadBuilder();
	}

	public OutputUploadBuilder newOutputUploadBuilder() {
		return new OutputUploadBuilder();
	}

	public class ProjectUploadBuilder {
		private String projectPath;
		/**
		 * Starting empty means a builder whose setFiles is never called produces the project-only
		 * command.
		 */
		private List<String> files = Collections.emptyList();

		public ProjectUploadBuilder setProjectPath( final String projectPath ) {
			this.projectPath = projectPath;
			return this;
		}

		/**
		 * Null and empty both become the empty list; a non-empty list is kept by reference, so
		 * later changes by the caller show up in command strings built afterwards.
		 */
		public ProjectUploadBuilder setFiles( final List<String> files ) {
			if( files == null || files.isEmpty() ) {
				this.files = Collections.emptyList();
			} else {
				this.files = files;
			}
			return this;
		}

		/**
		 * The anonymous command reads the builder fields each time getCommandLine() runs, so setter
		 * calls made after createCommand() still change its output.
		 */
		public PRQACommand createCommand() {
			return new PRQACommand() {

				@Override 
				public String getCommandLine() {
					// The project path is checked on every call, before the executable is resolved
					// or any holder file is written.
					HolderFileUtils.checkProjectPath( projectPath );

					String command;
					if( files.isEmpty() ) {
						LOG.info( "Project to be uploaded: " + projectPath ); //$NON-NLS-1$
						// getExecutable runs here, so an invalid SDK location surfaces as
						// IllegalArgumentException from getCommandLine rather than from
						// createCommand.
						Map<String, String> commandValues = ImmutableMap.<String, String>builder()
								.put( QACLI_KEY, CommandExecutor.getExecutable() )
								.put( PROJECT_PATH_KEY, projectPath ).build();
						String commandSchema = String.format( "${%s} %s -P \"${%s}\" %s", QACLI_KEY, UPLOAD_COMMAND, PROJECT_PATH_KEY, QAV_UPLOAD_OPTION ); //$NON-NLS-1$
						// E.g. executable "/opt/sdk/common/bin/qacli" and project /work/p give
						// "/opt/sdk/common/bin/qacli" upload -P "/work/p" --qav-upload.
						command = StringUtils.stringSubstitution( commandSchema, commandValues, true ).toString();
					} else {
						LOG.info( "Files to be uploaded: " + files ); //$NON-NLS-1$
						String holderFilePath = "";
						try {
							// writeHolderFile is called again on each getCommandLine call, not
							// once per command object.
							holderFilePath = HolderFileUtils.writeHolderFile( projectPath, files );
						} catch( IOException e ) {
							LOG.error( "Some error occured while creating paths holder file!", e ); //$NON-NLS-1$
							// The failure is rethrown unchecked so it propagates out of
							// getCommandLine with the original IOException as its cause.
							throw new UncheckedIOException( e );
						}

						Map<String, String> commandValues = ImmutableMap.<String, String>builder()
														   .put( QACLI_KEY, CommandExecutor.getExecutable() )
														   .put( PROJECT_PATH_KEY, projectPath )
														   .put( HOLDER_FILE_PATH_KEY, holderFilePath )
														   .build();
						// -F is left unquoted because writeHolderFile returns the path in quotes.
						String commandSchema = String.format( "${%s} %s -P \"${%s}\" -F ${%s} %s", QACLI_KEY, UPLOAD_COMMAND, PROJECT_PATH_KEY, HOLDER_FILE_PATH_KEY, QAV_UPLOAD_OPTION ); //$NON-NLS-1$
						command = StringUtils.stringSubstitution( commandSchema, commandValues, true ).toString();
					}

					return command;
				}

				@Override
				public String getName() {
					return Messages.getString( Messages.UPLOAD_QA_VERIFY_UPLOAD );
				}
			};
		}

	}
	
	public class OutputUploadBuilder {
		private static final String OUTPUT_DIRECTORY_KEY = "outputDirectory"; //$NON-NLS-1$

		private String projectPath;
		private List<String> files = Collections.emptyList();

		/**
		 * Serves both as the directory to create and as the -u value; it has no default.
		 */
		private String outputDirectory;

		public OutputUploadBuilder setProjectPath( final String projectPath ) {
			this.projectPath = projectPath;
			return this;
		}

		public OutputUploadBuilder setOutputDirectory( final String outputDirectory ) {
			this.outputDirectory = outputDirectory;
			return this;
		}

		public OutputUploadBuilder setFiles( final List<String> files ) {
			if( files == null || files.isEmpty() ) {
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
					HolderFileUtils.checkProjectPath( projectPath );
					// outputDirectory must be set before getCommandLine() runs, because new File(null)
					// throws a NullPointerException.
					File destinationFolder = new File( outputDirectory );
					// mkdirs runs while the command string is built, so the directory exists even
					// if the command is never executed; a false result aborts with
					// IllegalArgumentException.
					if( !destinationFolder.exists() ) {
						Preconditions.checkArgument( destinationFolder.mkdirs(),
						  Messages.getString( Messages.UPLOAD_CANNOT_CREATE_DIRECTORY ) );
					}

					String command;
					if( files.isEmpty() ) {
						LOG.info( "Project to be uploaded: " + projectPath ); //$NON-NLS-1$
						Map<String, String> commandValues = ImmutableMap.<String, String>builder()
								.put( QACLI_KEY, CommandExecutor.getExecutable() )
								.put( PROJECT_PATH_KEY, projectPath )
								.put( OUTPUT_DIRECTORY_KEY, outputDirectory )
								.build();
						// Unlike the project form, this template puts -u before -P and has no
						// trailing option; e.g. "<exe>" upload --s101-upload -u "/out" -P
						// "/work/p".
						String commandSchema = String.format( "${%s} %s -u \"${%s}\" -P \"${%s}\"", QACLI_KEY, S101_UPLOAD_COMMAND, OUTPUT_DIRECTORY_KEY, PROJECT_PATH_KEY ); //$NON-NLS-1$
						command = StringUtils.stringSubstitution( commandSchema, commandValues, true ).toString();
					} else {
						LOG.info( "Files to be uploaded: " + files ); //$NON-NLS-1$
						String holderFilePath = "";
						try {
							holderFilePath = HolderFileUtils.writeHolderFile( projectPath, files );
						} catch( IOException e ) {
							LOG.error( "Some error occured while creating paths holder file!", e ); //$NON-NLS-1$
							throw new UncheckedIOException( e );
						}

						Map<String, String> commandValues = ImmutableMap.<String, String>builder()
														   .put( QACLI_KEY, CommandExecutor.getExecutable() )
														   .put( PROJECT_PATH_KEY, projectPath )
														   .put( OUTPUT_DIRECTORY_KEY, outputDirectory )
														   .put( HOLDER_FILE_PATH_KEY, holderFilePath )
														   .build();

						// The holder path is inserted unquoted here too, relying on the quotes
						// writeHolderFile adds.
						String commandSchema = String.format( "${%s} %s -u \"${%s}\" -P \"${%s}\" -F ${%s}", QACLI_KEY, S101_UPLOAD_COMMAND, OUTPUT_DIRECTORY_KEY, PROJECT_PATH_KEY, HOLDER_FILE_PATH_KEY ); //$NON-NLS-1$
						command = StringUtils.stringSubstitution( commandSchema, commandValues, true ).toString();
					}

					return command;
				}

				@Override
				public String getName() {
					return Messages.getString( Messages.UPLOAD_S101_UPLOAD );
				}
			};
		}
	}
}
