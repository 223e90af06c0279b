/*
 * Registers three project settings panels and one runner for .m files with the given context when
 * the plugin is initialized. The first two panels come from default factories for fixed panel
 * classes. The state panel's factory rebuilds its data from the current project each time a panel
 * is created. The runner claims files ending in .m. It runs an ordinary file with run, and runs
 * the main file by changing into its folder, calling it with the project's stored arguments and
 * changing back.
 */
package com.mathworks.mlwidgets.projects;

import com.mathworks.jmi.MatlabPath;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlwidgets.projects.view.MainFileSettingsPanel;
import com.mathworks.mlwidgets.projects.view.ProjectFilesPanel;
import com.mathworks.mlwidgets.projects.view.ProjectStateSettingsPanel;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.prefs.DefaultPrefsPanelFactory;
import com.mathworks.widgets.prefs.PrefsEditorPanel;
import com.mathworks.widgets.prefs.PrefsEditorPanelFactory;
import com.mathworks.widgets.prefs.PrefsHelp;
import com.mathworks.widgets.prefs.PrefsNode;
import com.mathworks.widgets.prefs.PrefsUtils;

import java.io.File;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * The core plugin provides the default project settings panels and the
 * runner for .m files.
 */
public final class CorePlugin implements ProjectPluginInterface {
	/**
	 * Supplies the localized display names of the three settings nodes, keyed files.name,
	 * main.name and state.name.
	 */
	private static final ResourceBundle sRes = ResourceBundle.getBundle(
		"com.mathworks.mlwidgets.projects.view.resources.RES_Project");

	public void initialize(ProjectPluginContext context) {
		// Register the Project Files settings panel.
		context.registerPrefsNode(
			new PrefsNode(null, sRes.getString("files.name"), (PrefsHelp) null,
				new DefaultPrefsPanelFactory(ProjectFilesPanel.class)));

		// Register the Main File settings panel.
		context.registerPrefsNode(
			new PrefsNode(null, sRes.getString("main.name"), (PrefsHelp) null,
				new DefaultPrefsPanelFactory(MainFileSettingsPanel.class)));

		// Register the Project State settings panel.
		context.registerPrefsNode(new PrefsNode(null,
			sRes.getString("state.name"), (PrefsHelp) null,
			new PrefsEditorPanelFactory() {
				// Computes the panel's inputs anew on every call, so the panel reflects the
				// available state items and the project's configured contexts as they are when it
				// opens, not as they were at registration.
				public PrefsEditorPanel createPanel() {
					Map allClassItems = ProjectController.getAllAvailableStateItems();
					Map configuredInstances = ProjectController.getCurrentProject().getStateContexts();
					Map fauxContexts = ProjectUtils.createStateContexts(null, allClassItems, configuredInstances);
					return PrefsUtils.convertToCurrentVersion(
						new ProjectStateSettingsPanel(allClassItems, fauxContexts, configuredInstances));
				}
			}));

		// Register a file runner that handles running .m files through
		//   the MATLAB command execution service.
		context.registerProjectFileRunner(new ProjectFileRunner() {
			public boolean canRun(File file, ProjectRunContext context) {
				// Matching is by suffix only and is case-sensitive, so foo.M is not claimed. As a
				// side effect, arguments are enabled in the run context only when the file is the
				// main file.
				if (file.getName().endsWith(".m")) {
					context.setArgumentsEnabled(context.isMainFile());
					return true;
				}
				return false;
			}

			public void run(File file, ProjectRunContext context) {
				if (!context.isMainFile()) {
					MLExecuteServices.executeCommand("run('" + StringUtils.quoteSingleQuotes(file.getAbsolutePath()) + "')");
				} else {
					String dir = file.getParent();
					String name = file.getName();
					// Keeps everything before the first dot as the function name, e.g. foo.m gives
					// foo.
					name = name.substring(0, name.indexOf("."));
					String currentDir = MatlabPath.getCWD();
					// Null arguments become an empty string, so a main file foo.m in /p, run while
					// the current folder is /q, builds cd('/p'), foo(), cd('/q').
					String args = ProjectController.getCurrentProject().getMainFileArgs() == null ? "" : ProjectController.getCurrentProject().getMainFileArgs();
					String cmd = "cd('" + StringUtils.quoteSingleQuotes(dir) + "'), " + name + "(" + args + "), cd('" + StringUtils.quoteSingleQuotes(currentDir) + "')";
					MLExecuteServices.executeCommand(cmd);
				}
			}
		});
	}

	public void destroy(ProjectPluginContext context) {
	}
}
