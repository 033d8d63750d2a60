/*
 * Runs an external command-line tool synchronously and reports how it ended. getExecutable turns
 * the SDK location preference into a quoted path to the tool, and command builders elsewhere embed
 * that path in the string a command object supplies. executeWithTimeout parses that string and
 * runs it under a watchdog, capturing stdout and stderr in memory and echoing progress to the
 * console and the log. It returns the exit code and both streams as a map of strings. execute is
 * the same call with no time limit.
 */
package com.zalridor.command.exec;

import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableMap;
import com.google.common.primitives.Ints;
import com.zalridor.command.messages.Messages;
import com.zalridor.command.service.CommandOutputKey;
import com.zalridor.command.service.PRQACommand;
import com.zalridor.preferences.PreferenceStore;
import com.zalridor.ui.console.Console;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteException;
import org.apache.commons.exec.ExecuteWatchdog;
import org.apache.commons.exec.Executor;
import org.apache.commons.exec.PumpStreamHandler;
import org.apache.log4j.Logger;

public class CommandExecutor {
	private static final Logger LOG = Logger.getLogger( CommandExecutor.class );

	/**
	 * Wraps the executable path so that a directory containing spaces stays one token when
	 * CommandLine.parse splits the command string.
	 */
	private static final String QUOTE = "\""; //$NON-NLS-1$

	public static String getExecutable() {
		String sdkPath = PreferenceStore.getValue( "PRQA_SDK_LOCATION" ); //$NON-NLS-1$
		String binPath = "/common/bin"; //$NON-NLS-1$
		String executableName = "/qacli"; //$NON-NLS-1$

		// Only the bin directory is checked, not the executable inside it; a missing directory
		// fails with IllegalArgumentException carrying its absolute path, before any process
		// starts.
		File file = new File( sdkPath + binPath );
		Preconditions.checkArgument( file.isDirectory(),
		  String.format( Messages.getString( Messages.EXECUTE_INVALID_SDK_PATH ), file.getAbsolutePath() ) );
		String executable = ""; //$NON-NLS-1$
		try {
			// getCanonicalPath resolves relative parts; e.g. an SDK location of /opt/sdk yields
			// "/opt/sdk/common/bin/qacli" with the surrounding quotes included.
			String absolutePath = file.getCanonicalPath();

			// Prepare command string to run in terminal
			executable = QUOTE + absolutePath + executableName + QUOTE;
		} catch( IOException e ) {
			LOG.error( "Incorrect path!", e ); //$NON-NLS-1$
			// propagate rethrows the IOException wrapped in a RuntimeException, so a failed
			// canonicalisation never reaches the return.
			Throwables.propagate( e );
		}

		return executable;
	}

	public static Map<String, String> execute( final PRQACommand prqaCommand ) {
		// INFINITE_TIMEOUT tells the watchdog never to kill the process.
		return executeWithTimeout( prqaCommand, ExecuteWatchdog.INFINITE_TIMEOUT );
	}

	public static Map<String, String> executeWithTimeout( final PRQACommand prqaCommand,
	  long timeout ) {
		String command = prqaCommand.getCommandLine();

		Preconditions.checkArgument( command != null,
		  new StringBuilder().append( Messages.getString( Messages.EXECUTE_INVALID_COMMAND ) )
		    .append( command ).toString() );
		// INFINITE_TIMEOUT is -1, so -1 (no limit) and any value from 0 upward in milliseconds
		// pass; e.g. 5000 lets the process run five seconds before the watchdog kills it.
		Preconditions.checkArgument( timeout >= ExecuteWatchdog.INFINITE_TIMEOUT,
		  new StringBuilder().append( Messages.getString( Messages.EXECUTE_INVALID_TIMEOUT ) )
		    .append( timeout ).toString() );
		// Stays -1 when no exit value is obtained, as when an IOException occurs before the
		// process starts.
		int exitCode = -1;

		ByteArrayOutputStream stdOut = new ByteArrayOutputStream();
		ByteArrayOutputStream stdErr = new ByteArrayOutputStream();
		ExecuteWatchdog watchdog = new ExecuteWatchdog( timeout );
		try {
			LOG.info( String.format( "Executing command: '%s'", command ) ); //$NON-NLS-1$
			Console.getOut().println( Messages.getString( Messages.EXECUTE_EXECUTED_COMMAND ) );
			Console.getOut().println( command );
			CommandLine cmdLine = CommandLine.parse( command );
			PumpStreamHandler streamHandler = new PumpStreamHandler( stdOut, stdErr );
			Executor executor = new DefaultExecutor();
			executor.setStreamHandler( streamHandler );
			executor.setWatchdog( watchdog );
			// DefaultExecutor treats only exit value 0 as success and throws ExecuteException
			// otherwise, so the console and log output below runs only for a successful exit.
			exitCode = executor.execute( cmdLine );
			Console.getOut().println( Messages.getString( Messages.EXECUTE_EXIT_CODE ) + exitCode );
			Console.getOut().println( stdOut );
			Console.getOut().println( stdErr );
			LOG.info( "Executed command result =" + exitCode ); //$NON-NLS-1$
			LOG.info( "std_out: \n" + stdOut ); //$NON-NLS-1$
			LOG.info( "std_err: \n" + stdErr ); //$NON-NLS-1$

		} catch( ExecuteException e ) {
			LOG.error( "ExecuteException:", e ); //$NON-NLS-1$
			// The captured streams keep whatever the process wrote and are still returned in the
			// map, though they are not printed on this path.
			exitCode = e.getExitValue();
		} catch( IOException e ) {
			LOG.error( "IOException:", e ); //$NON-NLS-1$
		}

		// A watchdog kill overrides any exit value the killed process reported, so callers see -1
		// for a timeout.
		if( watchdog.killedProcess() ) {
			LOG.info(
			  String.format( "Command '%s' timeout after '%f' ms.", command, (double)timeout ) ); //$NON-NLS-1$
			exitCode = -1;
		}

		if( exitCode == 0 ) {
			Console.getOut().println( Messages.getString( Messages.EXECUTE_COMMAND_EXECUTED_OK ) );
		} else {
			int logLevel = 0;
			// A non-numeric log level preference leaves the level at 0, which selects the message
			// that shows the exit code instead of the log file path.
			Integer num = Ints.tryParse( PreferenceStore.getValue( "MENU_LOG_LEVEL" ) ); //$NON-NLS-1$
			if( num != null ) {
				logLevel = num.intValue();
			}

			if( logLevel > 0 ) {
				Console.getOut().println(
				  Messages.getString( Messages.EXECUTE_ERROR ) + Console.getLogFilePath() );
			} else {
				Console.getOut().println(
				  Messages.getString( Messages.EXECUTE_ERROR_NO_LOG_FILE ) + exitCode );
			}
		}

		// The exit code is returned as decimal text, e.g. "-1" after a timeout; none of the three
		// values can be null, which ImmutableMap requires.
		return ImmutableMap.<String, String>of( CommandOutputKey.EXIT_CODE.getValue(),
		  exitCode + "", CommandOutputKey.STD_OUT.getValue(), stdOut.toString(), CommandOutputKey.STD_ERR.getValue(),
		  stdErr.toString() );
	}
}
