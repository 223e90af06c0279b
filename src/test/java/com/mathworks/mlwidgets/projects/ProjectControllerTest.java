/*
 * Exercises the project controller and the project wizard views around it. dir makes canonical
 * temporary folders, named finds a component by its name depth first, and openWizard shows the new
 * project wizard on the event thread and polls the window list until its dialog shows. The view
 * tests read and press components on the event thread through invokeAndWait, then cancel or close
 * in finally so no dialog stays open. The last test records engine state in a new project, changes
 * that state, reopens the project and checks each part is restored, then saves it under a new
 * name. Tests needing a display or the engine are skipped without one.
 */
package com.mathworks.mlwidgets.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
 * a project saves the current folder, the search path and the workspace through its
 * writer, and ProjectController.open restores them through the reader; saveCurrentProjectAs
 * writes a renamed copy. The state items come from the engine's product information.
 */
public class ProjectControllerTest {

    /**
     * Resolved to canonical form, since later checks compare these paths as exact strings.
     */
    private static File dir(String name) throws Exception {
        return Files.createTempDirectory(name).toFile().getCanonicalFile();
    }

    /**
     * Calls the engine's path function with no arguments and one output; the search path comes
     * back as one string, split on File.pathSeparator below.
     */
    private static String enginePath() throws Exception {
        return (String) Matlab.mtFeval("path", null, 1);
    }

    // the new project wizard's files page offers its Add Folder drop-down by name
    @Test
    public void theFilesPageOffersAddFolder() throws Exception {
        java.awt.Component[] add = new java.awt.Component[1];
        // The panel is built and searched on the event thread; its drop-down is the component
        // named DropButton.
        javax.swing.SwingUtilities.invokeAndWait(() -> add[0] = named(new com.mathworks.mlwidgets.projects.view.ProjectFilesPanel(), "DropButton"));
        assertEquals("Add Folder", ((javax.swing.AbstractButton) add[0]).getText());
    }

    // the items of the files page's Add Folder drop-down show their labels, and their tips, not their component names
    @Test
    public void addFolderMenuItemsShowTheirLabels() throws Exception {
        java.awt.Component[] add = new java.awt.Component[1];
        javax.swing.SwingUtilities.invokeAndWait(() -> add[0] = named(new com.mathworks.mlwidgets.projects.view.ProjectFilesPanel(), "DropButton"));
        // The drop-down's menu is a private field, read through reflection.
        java.lang.reflect.Field menu = com.mathworks.widgets.DropdownButton.class.getDeclaredField("menu");
        menu.setAccessible(true);
        java.util.List<String> items = new java.util.ArrayList<String>();
        for (java.awt.Component item : ((javax.swing.JPopupMenu) menu.get(add[0])).getComponents())
            items.add(((javax.swing.AbstractButton) item).getText() + " / " + ((javax.swing.JComponent) item).getToolTipText());
        assertEquals("[Add Folder... / Add Folder..., Add Folder with Subfolders... / Add Folder with Subfolders...]", items.toString());
    }

    // the new project wizard refuses an empty project name: Next and Finish are off until a name is typed
    @Test
    public void theWizardRefusesAnEmptyName() throws Exception {
        com.jidesoft.wizard.WizardDialog[] wizard = {openWizard()};
        // The four flags are Next and Finish with an empty name, then Next and Finish after the
        // name p90 is typed.
        boolean[] enabled = new boolean[4];
        try {
            javax.swing.SwingUtilities.invokeAndWait(() -> {
                javax.swing.JTextField name = ((com.mathworks.mlwidgets.projects.view.wizard.WizardPanelNameLocation) wizard[0].getCurrentPage()).getNameField();
                // Each button's state is read straight after setText in the same event-thread
                // task, so the test expects it to follow the name field at once.
                name.setText("");
                enabled[0] = named(wizard[0], "NEXT").isEnabled();
                enabled[1] = named(wizard[0], "FINISH").isEnabled();
                name.setText("p90");
                enabled[2] = named(wizard[0], "NEXT").isEnabled();
                enabled[3] = named(wizard[0], "FINISH").isEnabled();
            });
        } finally {
            // Cancel is pressed in finally, so the wizard closes even when reading the buttons
            // fails.
            javax.swing.SwingUtilities.invokeAndWait(() -> ((javax.swing.AbstractButton) named(wizard[0], "CANCEL")).doClick());
        }
        assertEquals("[false, false, true, true]", Arrays.toString(enabled));
    }

    /** The new project wizard, opened as the desktop opens it, once it shows. */
    private static com.jidesoft.wizard.WizardDialog openWizard() throws Exception {
        assumeTrue("needs a display", !java.awt.GraphicsEnvironment.isHeadless());
        // invokeLater rather than invokeAndWait, so the test thread goes on to poll for the wizard
        // instead of waiting on the show.
        javax.swing.SwingUtilities.invokeLater(() -> new com.mathworks.mlwidgets.projects.view.wizard.NewProjectWizard().showWizard(null, false, 2));
        com.jidesoft.wizard.WizardDialog wizard = null;
        // Polls every 100 ms for up to 20 seconds; returns null if no wizard dialog shows in that
        // time.
        for (long end = System.currentTimeMillis() + 20000; wizard == null && System.currentTimeMillis() < end; Thread.sleep(100))
            for (java.awt.Window w : java.awt.Window.getWindows()) if (w instanceof com.jidesoft.wizard.WizardDialog && w.isShowing()) wizard = (com.jidesoft.wizard.WizardDialog) w;
        return wizard;
    }

    // the Add Folder drop-down of the wizard's folders page opens its menu under the button, where the wizard shows on the screen
    @Test
    public void addFolderMenuOpensUnderItsButton() throws Exception {
        com.jidesoft.wizard.WizardDialog wizard = openWizard();
        java.awt.Point[] seen = new java.awt.Point[2];
        try {
            // Next moves the wizard from the name page to the folders page.
            javax.swing.SwingUtilities.invokeAndWait(() -> ((javax.swing.AbstractButton) named(wizard, "NEXT")).doClick());
            javax.swing.SwingUtilities.invokeAndWait(() -> {
                java.awt.Component add = named(wizard, "DropButton");
                // A left-button press at (5, 5) inside the button, with a click count of 1.
                add.dispatchEvent(new java.awt.event.MouseEvent(add, java.awt.event.MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                        java.awt.event.InputEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, java.awt.event.MouseEvent.BUTTON1));
                // the wizard shows centred on the screen; the menu is under the button
                java.awt.Rectangle screen = com.mathworks.mwswing.WindowUtils.getScreenBounds();
                // The button's bottom-left corner, in the wizard's coordinates.
                java.awt.Point under = javax.swing.SwingUtilities.convertPoint(add, 0, add.getHeight(), wizard);
                // The wizard's top-left is taken as the screen centre less half its size: a 1920
                // by 1080 screen at (0, 0) and a 600 by 400 wizard give (660, 340), and adding a
                // corner at (20, 300) gives (680, 640).
                seen[0] = new java.awt.Point(screen.x + (screen.width - wizard.getWidth()) / 2 + under.x, screen.y + (screen.height - wizard.getHeight()) / 2 + under.y);
                javax.swing.MenuElement[] open = javax.swing.MenuSelectionManager.defaultManager().getSelectedPath();
                // The first element of the selected path is the open popup; with no menu open
                // seen[1] stays null and the assertion fails.
                if (open.length > 0) seen[1] = open[0].getComponent().getLocationOnScreen();
            });
        } finally {
            javax.swing.SwingUtilities.invokeAndWait(() -> {
                // The menu selection is cleared first so the popup closes before Cancel is
                // pressed.
                javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath();
                ((javax.swing.AbstractButton) named(wizard, "CANCEL")).doClick();
            });
        }
        assertEquals(seen[0], seen[1]);
    }

    // Finish on a project that exists already asks whether to replace it
    @Test
    public void finishOnAnExistingProjectAsksToReplaceIt() throws Exception {
        // Puts old/old.mlprj inside the folder, so a project named old already exists there.
        File folder = dir("p90");
        new File(folder, "old").mkdir();
        new File(new File(folder, "old"), "old.mlprj").createNewFile();
        com.jidesoft.wizard.WizardDialog wizard = openWizard();
        javax.swing.SwingUtilities.invokeAndWait(() -> {
            javax.swing.JTextField name = ((com.mathworks.mlwidgets.projects.view.wizard.WizardPanelNameLocation) wizard.getCurrentPage()).getNameField();
            name.setText("old");
            // The other text field beside the name field is set to the folder, as the location to
            // create in.
            for (java.awt.Component c : name.getParent().getComponents())
                if (c instanceof javax.swing.JTextField && c != name) ((javax.swing.JTextField) c).setText(folder.getPath());
        });
        // Queued with invokeLater, because the replace question is up while Finish's click runs.
        javax.swing.SwingUtilities.invokeLater(() -> ((javax.swing.AbstractButton) named(wizard, "FINISH")).doClick());
        javax.swing.JOptionPane[] asked = new javax.swing.JOptionPane[1];
        try {
            // Polls every 100 ms for up to 20 seconds for a showing dialog, other than the wizard,
            // whose content pane starts with a JOptionPane.
            for (long end = System.currentTimeMillis() + 20000; asked[0] == null && System.currentTimeMillis() < end; Thread.sleep(100))
                for (java.awt.Window w : java.awt.Window.getWindows())
                    if (w.isShowing() && w != wizard && w instanceof javax.swing.JDialog && ((javax.swing.JDialog) w).getContentPane().getComponent(0) instanceof javax.swing.JOptionPane)
                        asked[0] = (javax.swing.JOptionPane) ((javax.swing.JDialog) w).getContentPane().getComponent(0);
            assertEquals("A project with this name already exists: old.mlprj. Do you want to replace it?", asked[0].getMessage());
        } finally {
            javax.swing.SwingUtilities.invokeAndWait(() -> {
                // Answers No so nothing is replaced, then cancels the wizard.
                if (asked[0] != null) asked[0].setValue(javax.swing.JOptionPane.NO_OPTION);
                ((javax.swing.AbstractButton) named(wizard, "CANCEL")).doClick();
            });
        }
    }

    // with no project open, the main file settings page opens, its fields off
    @Test
    public void theMainFilePageOpensWithNoProjectOpen() throws Exception {
        // Entering and cancelling the creating state leaves the controller with no project open
        // before the page is built.
        ProjectController.enterCreatingState();
        ProjectController.cancelCreating();
        boolean[] enabled = new boolean[1];
        javax.swing.SwingUtilities.invokeAndWait(() -> enabled[0] = named(new com.mathworks.mlwidgets.projects.view.MainFileSettingsPanel(), "FileNameField").isEnabled());
        assertFalse(enabled[0]);
    }

    // closing the confirmation before opening a project, by its window's close control, answers Cancel
    @Test
    public void closingTheOpenConfirmationAnswersCancel() throws Exception {
        assumeTrue("needs a display", !java.awt.GraphicsEnvironment.isHeadless());
        com.mathworks.mlwidgets.projects.view.OpenProjectConfirmDialog dialog;
        // the save list asks the engine for its licences, which the engine here does not give
        ProjectControllerMode.setMatlabAvailable(false);
        try {
            // The dialog is built while the engine is marked unavailable, and marked available
            // again right after.
            dialog = new com.mathworks.mlwidgets.projects.view.OpenProjectConfirmDialog(null);
        } finally {
            ProjectControllerMode.setMatlabAvailable(true);
        }
        com.mathworks.mlwidgets.projects.view.OpenProjectConfirmDialog.Option[] answer = new com.mathworks.mlwidgets.projects.view.OpenProjectConfirmDialog.Option[1];
        // showDialog runs on its own thread, since it does not return until the dialog is
        // answered; as a daemon it cannot keep the JVM alive if it never returns.
        Thread asking = new Thread(() -> answer[0] = dialog.showDialog());
        asking.setDaemon(true);
        asking.start();
        try {
            for (long end = System.currentTimeMillis() + 20000; !dialog.isShowing() && System.currentTimeMillis() < end; Thread.sleep(100)) { }
            // Sends WINDOW_CLOSING, the event a window's close control produces.
            javax.swing.SwingUtilities.invokeAndWait(() -> dialog.dispatchEvent(new java.awt.event.WindowEvent(dialog, java.awt.event.WindowEvent.WINDOW_CLOSING)));
            // Waits up to 10 seconds; if showDialog has not returned, answer[0] stays null and the
            // assertion fails.
            asking.join(10000);
        } finally {
            javax.swing.SwingUtilities.invokeAndWait(dialog::dispose);
        }
        assertEquals(com.mathworks.mlwidgets.projects.view.OpenProjectConfirmDialog.Option.CANCEL, answer[0]);
    }

    // closing a project whose file cannot be written leaves it open and reports the close as not done
    @Test(timeout = 60000)
    public void aCloseWhoseSaveFailsLeavesTheProjectOpen() throws Exception {
        File folder = dir("p90");
        File file = new File(folder, "kept.mlprj");
        // A minimal project file named kept, with no state items and no plugins.
        Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<project version=\"2.0\"><projectname>kept</projectname>"
            + "<infrastructure><projectdata>.projectdata_kept</projectdata><state_items>none</state_items><plugins>none</plugins></infrastructure></project>")
            .getBytes(StandardCharsets.UTF_8));
        // The engine is marked unavailable while the project is built and closed, and available
        // again in finally.
        ProjectControllerMode.setMatlabAvailable(false);
        try {
            // The project is loaded from the file before the file is replaced.
            Project project = new Project(file);
            // the project file is now a folder, which no save can write
            file.delete();
            // The child folder leaves a non-empty folder at the project file's path.
            new File(file, "in").mkdirs();
            java.util.List<ProjectEvent.Type> events = new java.util.concurrent.CopyOnWriteArrayList<ProjectEvent.Type>();
            // Records each event's type; the copy-on-write list is safe to fill from another
            // thread.
            project.addObserver((o, arg) -> events.add(((ProjectEvent) arg).getType()));
            java.util.concurrent.ArrayBlockingQueue<Integer> status = new java.util.concurrent.ArrayBlockingQueue<Integer>(1);
            // take blocks until the close reports its code; the test's 60-second timeout bounds
            // the wait.
            project.close((code, result) -> status.add(code));
            // Code 1 is the result expected for a close that was not done.
            assertEquals(Integer.valueOf(1), status.take());
            assertFalse(events.toString(), events.contains(ProjectEvent.Type.PROJECT_SAVED) || events.contains(ProjectEvent.Type.PROJECT_CLOSED));
        } finally {
            ProjectControllerMode.setMatlabAvailable(true);
        }
    }

    /**
     * Searches the descendants of c depth first, not c itself, and returns the first with that
     * component name, or null if none has it.
     */
    private static java.awt.Component named(java.awt.Container c, String name) {
        for (java.awt.Component k : c.getComponents()) {
            if (name.equals(k.getName())) return k;
            java.awt.Component found = k instanceof java.awt.Container ? named((java.awt.Container) k, name) : null;
            if (found != null) return found;
        }
        return null;
    }

    // save and restore cwd, path and workspace through the controller (opening starts from an empty workspace)
    @Test(timeout = 120000)
    public void saveAndRestoreCwdPathAndWorkspace() throws Exception {
        // Skipped when the octave-cli engine is not installed.
        assumeTrue("the engine (octave-cli) is installed", Matlab.isMatlabAvailable());
        System.setProperty("prefs.dir", dir("prefs").getPath());
        // Four separate temporary folders: the folder to save, a folder for the path, a folder to
        // move to, and the folder holding the project.
        File work = dir("work"), onPath = dir("onpath"), elsewhere = dir("elsewhere"), projects = dir("projects");
        MatlabPath.setCWD(work.getPath());
        // The state to save: the current folder work, onPath on the search path, and x = 42 in the
        // workspace.
        Matlab.mtEval("addpath('" + onPath.getPath() + "'); x = 42;");

        Project project = new Project("demo", projects, false,
            ProjectUtils.createStateContextsFromEnabledLicenses(null, ProjectController.getAllAvailableStateItems()),
            ProjectUtils.createPluginContexts(ProjectController.getAllLicensePluginItems(), false));
        File projectFile = project.getProjectFile();
        // Creating the project writes its file at once.
        assertTrue(projectFile.exists());

        MatlabPath.setCWD(elsewhere.getPath());
        // Changes all three parts: a new current folder, onPath removed, x set to 7 and a new
        // variable left.
        Matlab.mtEval("rmpath('" + onPath.getPath() + "'); x = 7; left = 1;");

        // The open finishes asynchronously, so the state is polled every 100 ms for up to 30
        // seconds.
        ProjectController.open(projectFile);
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && ProjectController.getCurrentState().getType() != ProjectControllerState.Type.PROJECT_OPEN)
            Thread.sleep(100);
        assertEquals(ProjectControllerState.Type.PROJECT_OPEN, ProjectController.getCurrentState().getType());
        assertEquals(work.getPath(), MatlabPath.getCWD());
        // Checks for onPath as an exact entry of the split search path.
        assertTrue(Arrays.asList(enginePath().split(File.pathSeparator)).contains(onPath.getPath()));
        // Evaluating x with one output gives a double array; 42 rather than 7 shows the saved
        // workspace was restored.
        assertEquals(42.0, ((double[]) Matlab.mtEval("x", 1))[0], 0);
        // the workspace before the project was opened is gone
        assertEquals(0.0, ((double[]) Matlab.mtEval("exist('left')", 1))[0], 0);

        // The copy goes to a fresh folder as renamed.mlprj; the project name written inside is
        // expected to come from that file name.
        File copy = new File(dir("copy"), "renamed.mlprj");
        ProjectController.saveCurrentProjectAs(copy);
        String xml = new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8);
        assertTrue(xml, xml.contains("<projectname>renamed</projectname>"));
        // After the save-as, the current project's file is the copy.
        assertEquals(copy, ProjectController.getCurrentProject().getProjectFile());
    }
}
