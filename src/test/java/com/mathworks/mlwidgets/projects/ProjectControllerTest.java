package com.mathworks.mlwidgets.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mlwidgets.projects.model.Project;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * Job 90: a project saves the current folder, the search path and the workspace through its
 * writer, and ProjectController.open restores them through the reader; saveCurrentProjectAs
 * writes a renamed copy. The state items come from the engine's product information.
 */
public class ProjectControllerTest {

    private static File dir(String name) throws Exception {
        return Files.createTempDirectory(name).toFile().getCanonicalFile();
    }

    private static String enginePath() throws Exception {
        return (String) Matlab.mtFeval("path", null, 1);
    }

    // job 90: the new project wizard's files page offers its Add Folder drop-down by name
    @Test
    public void theFilesPageOffersAddFolder() throws Exception {
        java.awt.Component[] add = new java.awt.Component[1];
        javax.swing.SwingUtilities.invokeAndWait(() -> add[0] = named(new com.mathworks.mlwidgets.projects.view.ProjectFilesPanel(), "DropButton"));
        assertEquals("Add Folder", ((javax.swing.AbstractButton) add[0]).getText());
    }

    // job 90: the new project wizard refuses an empty project name: Next and Finish are off until a name is typed
    @Test
    public void theWizardRefusesAnEmptyName() throws Exception {
        assumeTrue("needs a display", !java.awt.GraphicsEnvironment.isHeadless());
        javax.swing.SwingUtilities.invokeLater(() -> new com.mathworks.mlwidgets.projects.view.wizard.NewProjectWizard().showWizard(null, false, 2));
        com.jidesoft.wizard.WizardDialog[] wizard = new com.jidesoft.wizard.WizardDialog[1];
        for (long end = System.currentTimeMillis() + 20000; wizard[0] == null && System.currentTimeMillis() < end; Thread.sleep(100))
            for (java.awt.Window w : java.awt.Window.getWindows()) if (w instanceof com.jidesoft.wizard.WizardDialog && w.isShowing()) wizard[0] = (com.jidesoft.wizard.WizardDialog) w;
        boolean[] enabled = new boolean[4];
        try {
            javax.swing.SwingUtilities.invokeAndWait(() -> {
                javax.swing.JTextField name = ((com.mathworks.mlwidgets.projects.view.wizard.WizardPanelNameLocation) wizard[0].getCurrentPage()).getNameField();
                name.setText("");
                enabled[0] = named(wizard[0], "NEXT").isEnabled();
                enabled[1] = named(wizard[0], "FINISH").isEnabled();
                name.setText("p90");
                enabled[2] = named(wizard[0], "NEXT").isEnabled();
                enabled[3] = named(wizard[0], "FINISH").isEnabled();
            });
        } finally {
            javax.swing.SwingUtilities.invokeAndWait(() -> ((javax.swing.AbstractButton) named(wizard[0], "CANCEL")).doClick());
        }
        assertEquals("[false, false, true, true]", Arrays.toString(enabled));
    }

    private static java.awt.Component named(java.awt.Container c, String name) {
        for (java.awt.Component k : c.getComponents()) {
            if (name.equals(k.getName())) return k;
            java.awt.Component found = k instanceof java.awt.Container ? named((java.awt.Container) k, name) : null;
            if (found != null) return found;
        }
        return null;
    }

    // job 90: save and restore cwd, path and workspace through the controller (opening starts from an empty workspace)
    @Test(timeout = 120000)
    public void saveAndRestoreCwdPathAndWorkspace() throws Exception {
        assumeTrue("the engine (octave-cli) is installed", Matlab.isMatlabAvailable());
        System.setProperty("prefs.dir", dir("prefs").getPath());
        File work = dir("work"), onPath = dir("onpath"), elsewhere = dir("elsewhere"), projects = dir("projects");
        MatlabPath.setCWD(work.getPath());
        Matlab.mtEval("addpath('" + onPath.getPath() + "'); x = 42;");

        Project project = new Project("demo", projects, false,
            ProjectUtils.createStateContextsFromEnabledLicenses(null, ProjectController.getAllAvailableStateItems()),
            ProjectUtils.createPluginContexts(ProjectController.getAllLicensePluginItems(), false));
        File projectFile = project.getProjectFile();
        assertTrue(projectFile.exists());

        MatlabPath.setCWD(elsewhere.getPath());
        Matlab.mtEval("rmpath('" + onPath.getPath() + "'); x = 7; left = 1;");

        ProjectController.open(projectFile);
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && ProjectController.getCurrentState().getType() != ProjectControllerState.Type.PROJECT_OPEN)
            Thread.sleep(100);
        assertEquals(ProjectControllerState.Type.PROJECT_OPEN, ProjectController.getCurrentState().getType());
        assertEquals(work.getPath(), MatlabPath.getCWD());
        assertTrue(Arrays.asList(enginePath().split(File.pathSeparator)).contains(onPath.getPath()));
        assertEquals(42.0, ((double[]) Matlab.mtEval("x", 1))[0], 0);
        // the workspace before the project was opened is gone
        assertEquals(0.0, ((double[]) Matlab.mtEval("exist('left')", 1))[0], 0);

        File copy = new File(dir("copy"), "renamed.mlprj");
        ProjectController.saveCurrentProjectAs(copy);
        String xml = new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8);
        assertTrue(xml, xml.contains("<projectname>renamed</projectname>"));
        assertEquals(copy, ProjectController.getCurrentProject().getProjectFile());
    }
}
