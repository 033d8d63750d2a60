package com.zalridor.example;

import com.zalridor.command.exec.CommandExecutor;
import com.zalridor.command.plugin.CommandPlugin;
import com.zalridor.command.service.PRQACommand;
import com.zalridor.command.upload.AnalyzeCommandFactory;
import com.zalridor.command.upload.ReportCommandBuilder;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * Does the host's part: starts an embedded Equinox framework and the plug-in in it, as Eclipse
 * does, then, as a calling plug-in would, analyses the files given after the project folder and
 * reports on them. Usage: CommandLayerExample <project folder> <file>...
 */
public class CommandLayerExample {

	public static void main(String[] args) throws Exception {
		Framework framework = startFramework();
		CommandPlugin plugin = new CommandPlugin();
		plugin.start(framework.getBundleContext());
		try {
			List<String> files = Arrays.asList(args).subList(1, args.length);
			PRQACommand analysis = new AnalyzeCommandFactory().newAnalyzeFilesBuilder().setProjectPath(args[0])
					.setFiles(files).createCommand();
			PRQACommand report = new ReportCommandBuilder().setProjectPath(args[0]).setFiles(files)
					.setReportType("RCR").createCommand();
			for (PRQACommand command : Arrays.asList(analysis, report)) {
				System.out.println(command.getName() + ": " + CommandExecutor.execute(command));
			}
		} finally {
			plugin.stop(framework.getBundleContext());
			framework.stop();
			framework.waitForStop(0);
		}
	}

	public static Framework startFramework() throws Exception {
		Map<String, String> config = new HashMap<String, String>();
		config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("osgi").toString());
		Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		return framework;
	}
}
