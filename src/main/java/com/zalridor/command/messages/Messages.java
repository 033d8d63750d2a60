/*
 * Looks up user-facing text for the command layer in a ResourceBundle chosen by the configured QA
 * language. setBundle must run before getString; until then every lookup fails and getString
 * returns the key itself. The public constants are the bundle keys, grouped by the code that uses
 * them. Callers pass them to getString, as CommandExecutor and UploadCommandFactory do.
 */
package com.zalridor.command.messages;

import com.zalridor.preferences.PreferenceStore;
import com.zalridor.preferences.properties.QaLanguages;

import java.util.Locale;
import java.util.ResourceBundle;

public class Messages {

	/**
	 * Shared by every caller and replaced whole by each setBundle call.
	 */
	private static ResourceBundle	bundle			= null;
	private static final String	BUNDLE_NAME		= "com.zalridor.command.messages.commands_messages"; //$NON-NLS-1$
	/**
	 * Each constant's value is a key in the commands_messages bundle, not display text. A key
	 * absent from the bundle comes back unchanged from getString.
	 */
	public static String			ADMIN_SET_LICENSE = "AdminCommandBuilder_SET_LICENSE"; //$NON-NLS-1$
	public static String			ADMIN_SERVER_IP_OR_PORT_NULL_OR_EMPTY = "AdminCommandBuilder_SERVER_IP_OR_PORT_NULL_OR_EMPTY"; //$NON-NLS-1$
	public static String			ADMIN_OPEN_PROJECT = "AdminCommandBuilder_OPEN_PROJECT"; //$NON-NLS-1$
	public static String			ADMIN_BIND_KEY_NULL_OR_EMPTY = "AdminCommandBuilder_BIND_KEY_NULL_OR_EMPTY"; //$NON-NLS-1$
	public static String			ADMIN_OPEN_PROJECT_CONFIGURATOR = "AdminCommandBuilder_OPEN_PROJECT_CONFIGURATOR"; //$NON-NLS-1$
	public static String			ADMIN_OPEN_CMA_PROJECT_EDIT = "AdminCommandBuilder_OPEN_CMA_PROJECT_EDIT"; //$NON-NLS-1$
	public static String			ADMIN_GENERATE_BASELINE = "AdminCommandBuilder_GENERATE_BASELINE"; //$NON-NLS-1$
	public static String			ADMIN_REMOVE_PROJECT = "AdminCommandBuilder_REMOVE_PROJECT"; //$NON-NLS-1$	
	public static String			ADMIN_CREATE_PROJECT = "AdminCommandBuilder_CREATE_PROJECT"; //$NON-NLS-1$
	public static String			ADMIN_VERIFY_LICENSE_SERVER = "AdminCommandBuilder_VERIFY_LICENSE_SERVER"; //$NON-NLS-1$

	public static String			ANALYZE_FILE_BASED_ANALYSIS = "AnalyzeCommandBuilder_FILE_BASED_ANALYSIS"; //$NON-NLS-1$
	public static String			ANALYZE_PROJECT_BASED_ANALYSIS = "AnalyzeCommandBuilder_PROJECT_BASED_ANALYSIS"; //$NON-NLS-1$
	public static String			ANALYZE_ALL_ANALYSIS = "AnalyzeCommandBuilder_ALL_ANALYSIS"; //$NON-NLS-1$
	public static String			ANALYZE_CLEAN_ANALYSIS = "AnalyzeCommandBuilder_CLEAN_ANALYSIS"; //$NON-NLS-1$
	public static String			ANALYZE_BUILD_PROCESS_ANALYSIS = "AnalyzeCommandBuilder_ANALYSIS_OF_BUILD_PROCESS"; //$NON-NLS-1$
	public static String			ANALYZE_CMA_ANALYSIS = "AnalyzeCommandBuilder_CMA_ANALYSIS"; //$NON-NLS-1$
	public static String			ANALYZE_DATAFLOW_SETTINGS = "AnalyzeCommandBuilder_DATAFLOW_SETTINGS"; //$NON-NLS-1$


	public static String			BUILDER_UTIL_CHECK_PROJECT_NAME = "BuiderUtil_CHECK_PROJECT_NAME"; //$NON-NLS-1$
	public static String			BUILDER_UTIL_DIRECTORY_DOES_NOT_EXIST = "BuiderUtil_DIRECTORY_DOES_NOT_EXIST"; //$NON-NLS-1$
	
	public static String			REPORTS_CREATE_REPORT = "CreateReportsBuilder_CREATE_REPORT"; //$NON-NLS-1$

	public static String			UPLOAD_QA_VERIFY_UPLOAD = "UploadCommandBuilder_QA_VERIFY_UPLOAD"; //$NON-NLS-1$
	public static String			UPLOAD_CANNOT_CREATE_DIRECTORY = "UploadCommandBuilder_CANNOT_CREATE_DIRECTORY"; //$NON-NLS-1$
	public static String			UPLOAD_S101_UPLOAD = "UploadCommandBuilder_S101_UPLOAD"; //$NON-NLS-1$

	public static String			EXECUTE_INVALID_SDK_PATH = "ExecuteCommand_INVALID_SDK_PATH"; //$NON-NLS-1$
	public static String			EXECUTE_INVALID_COMMAND = "ExecuteCommand_INVALID_COMMAND"; //$NON-NLS-1$
	public static String			EXECUTE_INVALID_TIMEOUT = "ExecuteCommand_INVALID_TIMEOUT"; //$NON-NLS-1$
	public static String			EXECUTE_EXECUTED_COMMAND = "ExecuteCommand_EXECUTED_COMMAND"; //$NON-NLS-1$
	public static String			EXECUTE_EXIT_CODE = "ExecuteCommand_EXIT_CODE"; //$NON-NLS-1$
	public static String			EXECUTE_COMMAND_EXECUTED_OK = "ExecuteCommand_COMMAND_EXECUTED_OK"; //$NON-NLS-1$
	public static String			EXECUTE_ERROR = "ExecuteCommand_ERROR"; //$NON-NLS-1$
	public static String			EXECUTE_ERROR_NO_LOG_FILE = "ExecuteCommand_ERROR_NO_LOG_FILE"; //$NON-NLS-1$

	public static String			RETURN_EXIT_CODE = "ReturnParameters_EXIT_CODE"; //$NON-NLS-1$
	public static String			RETURN_EXCEPTION_OCCURRED = "ReturnParameters_EXCEPTION_OCURRED"; //$NON-NLS-1$
	public static String			RETURN_STD_OUT = "ReturnParameters_STD_OUT"; //$NON-NLS-1$
	public static String			RETURN_STD_ERR = "ReturnParameters_STD_ERR"; //$NON-NLS-1$

	/**
	 * Read once when Messages is initialized. Both bundle loading and the byte re-encoding in
	 * getString use this captured value.
	 */
	private static final QaLanguages LANGUAGE = PreferenceStore.LANGUAGE;

	private Messages() {
	}

	/**
	 * Any exception while loading the bundle for the language's locale falls back to the English
	 * locale. A failure in that second lookup is not caught and reaches the caller.
	 */
	public static void setBundle() {
		try {
			bundle = ResourceBundle.getBundle( BUNDLE_NAME, LANGUAGE.getLocale() );
		} catch( Exception e ) {
			bundle = ResourceBundle.getBundle( BUNDLE_NAME, Locale.ENGLISH );
		}
	}

	/**
	 * Bytes are produced and decoded with the same encoding, so the text comes back unchanged when
	 * that encoding can represent every character. Characters it cannot represent are replaced
	 * during encoding.
	 */
	public static String getString( final String key ) {
		try {
			// Re-encode the bundle text with the language's encoding
			return new String( bundle.getString( key ).getBytes( LANGUAGE.getEncoding() ), LANGUAGE.getEncoding() );
		} catch( Exception e ) {
			// Covers a null bundle, a missing key and an encoding failure alike. In each case the
			// caller sees the raw key, such as ExecuteCommand_ERROR, instead of an exception.
			return key;
		}
	}
}
