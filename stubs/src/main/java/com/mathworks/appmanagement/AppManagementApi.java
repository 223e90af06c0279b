// Stand-in for the platform's app management (com.mathworks.appmanagement), written from its callers.
package com.mathworks.appmanagement;

import java.io.File;
import java.awt.event.ActionEvent;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;

/**
 * The apps the user installed: each folder of the apps folder (system property "apps.dir", else
 * ~/.mwdesktop/apps) is an app whose name is a command; its tool puts the folder on the engine's path and runs
 * that command.
 */
public class AppManagementApi {
    private final TSToolSetContents fContents = new TSToolSetContents("user_apps_toolset");
    private final TSToolSet fToolSet = new TSToolSet(fContents);

    public TSToolSet getToolSet() {
        return fToolSet;
    }

    public static File getAppsFolder() {
        return new File(System.getProperty("apps.dir", System.getProperty("user.home") + File.separator + ".mwdesktop" + File.separator + "apps"));
    }

    /** Adds a tool for each installed app that the tool set lacks. */
    public void loadInstalledApps() {
        File[] apps = getAppsFolder().listFiles(File::isDirectory);
        if (apps == null) return;
        for (File app : apps) {
            final String name = app.getName();
            if (fContents.getTool(name) != null) continue;
            fContents.addTool(new TSToolSetContents.ToolParameters(name).setLabel(name).setDescription(app.getAbsolutePath()),
                              new TSToolSetContents.Dependency("my_apps", "apps_toolset"));
            fToolSet.configureAndAdd(name, new MJAbstractAction(name) {
                public void actionPerformed(ActionEvent e) {
                    // the app's folder goes on the path, so its command is found
                    com.mathworks.mlservices.MLExecuteServices.consoleEval("addpath(" + com.mathworks.jmi.OctaveEngine.literal(app.getAbsolutePath()) + "); " + name);
                }
            });
        }
    }
}
