/*
 * Tracks the one current project and moves a shared ProjectControllerState through
 * NO_PROJECT_OPEN, CREATING, OPENING, PROJECT_OPEN and CLOSING under a single lock. Each move is
 * broadcast to Observers as a PROJECT_CONTROLLER_STATE_CHANGED ProjectEvent that carries the
 * previous state. Opening first closes any current project, then purges the MATLAB session and
 * loads the new project on a background thread. A per-project observer finishes each transition on
 * the Swing event thread. The class also keeps a recently used list of project files in
 * preferences, and gathers plugin and state items, optionally filtered by active licenses.
 */
package com.mathworks.mlwidgets.projects;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mlwidgets.explorertree.ExplorerTreeExtensionScope;
import com.mathworks.mlwidgets.projects.model.Project;
import com.mathworks.mlwidgets.projects.model.ProjectReadWriteException;
import com.mathworks.mlwidgets.util.productinfo.InfoListener;
import com.mathworks.mlwidgets.util.productinfo.Product;
import com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils;
import com.mathworks.mlwidgets.util.productinfo.ProjectPluginItem;
import com.mathworks.mlwidgets.util.productinfo.ProjectStateItem;
import com.mathworks.widgets.desk.DTWindowCloser;
import com.mathworks.widgets.desk.Desktop;
import com.mathworks.services.Prefs;
import com.mathworks.util.FileUtils;
import com.mathworks.util.MRUList;
import com.mathworks.util.StringUtils;
import com.mathworks.util.TriggerRunnable;
import com.mathworks.xml.XMLUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.TreeMap;

import javax.swing.SwingUtilities;

public final class ProjectController extends Observable {

    public static final String PROJECT = "Project";
    public static final String MRU = "MRU";
    /**
     * Separates the absolute paths inside the single MRU preference string, so a stored value
     * looks like "/a/p1.mlprj\t/b/p2.mlprj".
     */
    public static final String PREFTOKEN = "\t";

    private static final String LASTOPEN = "LastOpenedProject";
    private static final String OPENATEXIT = "OpenAtExit";
    private static final String ENABLED = "Enabled";

    /**
     * Static fields initialize in textual order, so this constructor runs before sPluginClassNames
     * and sProjectMRU below are assigned and must not use them.
     */
    private static ProjectController sController = new ProjectController();
    private static List<ProjectPluginItem> sPluginClassNames = ProductInfoUtils.getProjectPluginRegistrants();

    private static MRUList<File> sProjectMRU;

    private static final ExplorerTreeExtensionScope fTreeExtensionScope = new ExplorerTreeExtensionScope();

    private final Observer fProjectObserver;
    private final Object fStateChangeLock;

    /**
     * Guarded by fStateChangeLock; it is only ever replaced with a new state object, so a state
     * read under the lock can be inspected afterwards without it.
     */
    private static ProjectControllerState sCurrentState;

    /**
     * Working folder restored by purgeCurrentState when leaving a project; it is captured only
     * while no project is open or when creation begins and nothing has been saved yet.
     */
    private static String sNonProjectCwd;

    static {
        // Reads the "ProjectMRU" preference; decodeMRUItems drops paths whose files no longer
        // exist before the list is built.
        String serializedMRU = Prefs.getStringPref(PROJECT + MRU, "");
        sProjectMRU = new MRUList<File>(5, MRUList.getCanonicalFileComparator(), decodeMRUItems(serializedMRU));
    }

    /**
     * Java monitors are reentrant, so callers that already hold fStateChangeLock can call this
     * without deadlocking.
     */
    private static void setCurrentState(final ProjectControllerState state) {
        synchronized (sController.fStateChangeLock) {
            sCurrentState = state;
        }
    }

    public static ProjectControllerState getCurrentState() {
        synchronized(sController.fStateChangeLock) {
            return sCurrentState;
        }
    }

    /**
     * Joins the MRU files' absolute paths with PREFTOKEN and adds no trailing separator, e.g. two
     * files give "/a/p1.mlprj\t/b/p2.mlprj".
     */
    private static String encodeMRUItems() {
        final StringBuffer buffer = new StringBuffer();
        final Iterator<File> files = sProjectMRU.iterator();
        while (files.hasNext()) {
            final File f = files.next();
            buffer.append(f.getAbsolutePath());
            if (files.hasNext()) {
                buffer.append(PREFTOKEN);
            }
        }
        return buffer.toString();
    }

    /**
     * Splits on PREFTOKEN and keeps only paths that still exist on disk, so a deleted project
     * silently leaves the list on the next load.
     */
    private static File[] decodeMRUItems(final String s) {
        final String[] split = StringUtils.stringToArray(s, PREFTOKEN);
        final List<File> files = new LinkedList<File>();
        for (String f : split) {
            File file = new File(f);
            if (file.exists()) {
                files.add(file);
            }
        }
        return files.toArray(new File[0]);
    }

    private ProjectController() {
        // sController is still unassigned while its own initializer runs, and setCurrentState
        // locks on sController.fStateChangeLock, so the instance is published before the lock is
        // used.
        sController = this;
        fStateChangeLock = new Object();
        setCurrentState(new ProjectControllerState(ProjectControllerState.Type.NO_PROJECT_OPEN));
        fProjectObserver = new Observer() {
            public void update(final Observable observable, final Object arg) {
                final ProjectEvent pe = (ProjectEvent) arg;
                final Object changedObject = pe.getChangedObject();
                // Events raised on any other thread are re-posted to the event thread, so every
                // state change below happens there in posting order.
                if (!SwingUtilities.isEventDispatchThread()) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            update(observable, pe);
                        }
                    });
                } else {
                    if (pe.getType() == ProjectEvent.Type.PROJECT_OPENED) {
                        // A project has been opened
                        ProjectControllerState oldState = null;
                        synchronized(fStateChangeLock) {
                            oldState =
                                    sCurrentState;
                            // The project that raised PROJECT_OPENED becomes current; this is how
                            // the OPENING state set by open() ends.
                            setCurrentState(new ProjectControllerState(ProjectControllerState.Type.PROJECT_OPEN, (Project) observable));
                        }
                        // updateMRU reads the current project, so it must run after the state
                        // above has been set.
                        updateMRU();
                        setChanged();
                        notifyEvent(new ProjectEvent(ProjectEvent.Type.PROJECT_CONTROLLER_STATE_CHANGED, oldState));
                    } else if (pe.getType() == ProjectEvent.Type.PROJECT_CLOSED) {
                        // A project has been closed

                        ((Project) changedObject).deleteObserver(this);
                        ProjectControllerState oldState = null;
                        synchronized(fStateChangeLock) {
                            oldState =
                                    sCurrentState;
                            // Only a close started by closeCurrentProject (state CLOSING) moves to
                            // NO_PROJECT_OPEN; if open() has already set OPENING, the state is
                            // left for the opening thread to finish.
                            if (oldState.getType() == ProjectControllerState.Type.CLOSING) {
                                setCurrentState(new ProjectControllerState(ProjectControllerState.Type.NO_PROJECT_OPEN));
                            }
                        }
                        if (oldState.getType() == ProjectControllerState.Type.CLOSING) {
                            setChanged();
                            notifyEvent(new ProjectEvent(ProjectEvent.Type.PROJECT_CONTROLLER_STATE_CHANGED, oldState));
                        }
                    }
                }
            }
        };

        // While MATLAB is available, plugin registrations are refreshed whenever product info
        // changes; waitForPluginRegistration polls this field for a non-empty list.
        if (ProjectControllerMode.isMatlabAvailable()) {
            ProductInfoUtils.registerInfoListener(new InfoListener() {
                public void infoChanged(final Product[] products) {
                    sPluginClassNames = ProductInfoUtils.getProjectPluginRegistrants();
                }
            });
        }
    }

    public static ProjectController getInstance() {
        return sController;
    }

    public static ExplorerTreeExtensionScope getTreeExtensionScope() {
        return fTreeExtensionScope;
    }

    private void updateMRU() {
        addToMRU(getCurrentProject());
    }

    public static File[] getMRUProjectFiles() {
        return sProjectMRU.toArray(new File[0]);
    }

    /**
     * Adds the project file to the in-memory list at once, but writes the preference on the event
     * thread, deferring it when called from elsewhere.
     */
    public static void addToMRU(final Project project) {
        sProjectMRU.add(project.getProjectFile());
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    Prefs.setStringPref(PROJECT + MRU, encodeMRUItems());
                }
            });
        } else {
            Prefs.setStringPref(PROJECT + MRU, encodeMRUItems());
        }
    }

    /**
     * Returns null in NO_PROJECT_OPEN, CREATING and OPENING states, because those are built
     * without a project; CLOSING still carries the project being closed.
     */
    public static Project getCurrentProject() {
        return getCurrentState().getProject();
    }

    /**
     * Sets PROJECT_OPEN and attaches the controller's observer without notifying Observers, so
     * listeners learn of the change only from later project events.
     */
    public static void setCurrentProject(final Project project) {
        synchronized (sController.fStateChangeLock) {
            setCurrentState(new ProjectControllerState(ProjectControllerState.Type.PROJECT_OPEN, project));
            project.addObserver(sController.fProjectObserver);
        }
    }

    /**
     * Keeps an already saved CWD, so entering CREATING again does not overwrite it with a project
     * folder.
     */
    public static void enterCreatingState() {
        ProjectControllerState oldState = null;
        synchronized (sController.fStateChangeLock) {
            if (sNonProjectCwd == null) {
                // Save the CWD for later usage
                sNonProjectCwd = MatlabPath.getCWD();
            }
            oldState = sCurrentState;
            setCurrentState(new ProjectControllerState(ProjectControllerState.Type.CREATING));
        }
        sController.setChanged();
        sController.notifyEvent(new ProjectEvent(ProjectEvent.Type.PROJECT_CONTROLLER_STATE_CHANGED, oldState));
    }

    /**
     * Does nothing unless the state is CREATING, so a late cancel cannot undo an open or close
     * already in progress.
     */
    public static void cancelCreating() {
        ProjectControllerState oldState = null;
        synchronized (sController.fStateChangeLock) {
            oldState = sCurrentState;
            if (oldState.getType() != ProjectControllerState.Type.CREATING) {
                return;
            }
            setCurrentState(new ProjectControllerState(ProjectControllerState.Type.NO_PROJECT_OPEN));
        }
        sController.setChanged();
        sController.notifyEvent(new ProjectEvent(ProjectEvent.Type.PROJECT_CONTROLLER_STATE_CHANGED, oldState));
    }

    /**
     * Reopening the project whose file has the same absolute path is a no-op; the paths are
     * compared as strings, without resolving links.
     */
    public static void open(final File file) {
        final Project currentProject = getCurrentProject();
        if (currentProject != null && currentProject.getProjectFile().getAbsolutePath().equals(file.getAbsolutePath())) {
            return;
        }

        // The non-project CWD is captured only when nothing is open, falling back to the JVM's
        // user.dir when MATLAB reports a null or empty CWD.
        synchronized (sController.fStateChangeLock) {
            if (sCurrentState.getType() == ProjectControllerState.Type.NO_PROJECT_OPEN) {
                sNonProjectCwd = MatlabPath.getCWD();
                if (sNonProjectCwd == null || sNonProjectCwd.length() == 0) {
                    sNonProjectCwd = System.getProperty("user.dir");
                }
            }
        }

        closeCurrentProject(new CompletionObserver() {
            public void completed(final int arg0, final Object arg1) {
                // Only a zero completion status continues the open; any other status leaves the
                // controller in whatever state the close produced.
                if (arg0 == 0) {
                    ProjectControllerState oldState = null;
                    synchronized (sController.fStateChangeLock) {
                        oldState =
                            sCurrentState;
                        setCurrentState(new ProjectControllerState(ProjectControllerState.Type.OPENING, file));
                    }
                    sController.setChanged();
                    sController.notifyEvent(new ProjectEvent(ProjectEvent.Type.PROJECT_CONTROLLER_STATE_CHANGED, oldState));
                    (new Thread() {
                        @Override
                        public void run() {
                            Project newProject = null;
                            try {
                                // Runs off the event thread because purging and loading wait on
                                // MATLAB evaluations.
                                purgeCurrentState();
                                newProject = new Project(file);
                                // The observer is attached before open() so the PROJECT_OPENED
                                // event it raises reaches the controller and sets PROJECT_OPEN.
                                newProject.addObserver(sController.fProjectObserver);
                            } catch (ProjectReadWriteException ex) {
                                // On a read failure, listeners first get PROJECT_OPEN_FAILED with
                                // the exception, then the move from OPENING back to
                                // NO_PROJECT_OPEN.
                                sController.setChanged();
                                sController.notifyEvent(new ProjectEvent(ProjectEvent.Type.PROJECT_OPEN_FAILED, ex));
                                ProjectControllerState failedState = null;
                                synchronized (sController.fStateChangeLock) {
                                    failedState = sCurrentState;
                                    setCurrentState(new ProjectControllerState(ProjectControllerState.Type.NO_PROJECT_OPEN));
                                }
                                sController.setChanged();
                                sController.notifyEvent(new ProjectEvent(ProjectEvent.Type.PROJECT_CONTROLLER_STATE_CHANGED, failedState));
                            }
                            if (newProject != null) {
                                newProject.open();
                            }
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * Without MATLAB this does nothing; with it, it ends debugging, resets the session and returns
     * to the saved non-project CWD, all waiting for each evaluation.
     */
    public static void purgeCurrentState() {
        if (ProjectControllerMode.isMatlabAvailable()) {
            String root = Matlab.matlabRoot();
            if (!root.endsWith(File.separator)) {
                root = root + File.separator;
            }
            // Builds matlabroot plus toolbox/matlab/codetools with the platform separator; for a
            // root "/opt/m" this gives "/opt/m/toolbox/matlab/codetools", the trailing separator
            // having been added above when missing.
            String codetoolsDir = root + "toolbox/matlab/codetools".replace('/', File.separatorChar);
            // Leave debug mode
            ProjectUtils.evalAndWait("dbquit all", 0);
            // Purge the environment; quotes are doubled for the MATLAB string literal
            ProjectUtils.evalAndWait("cd('" + codetoolsDir.replace("'", "''") + "'); projreset;", 0);

            // Start the environment in non-project mode
            if (sNonProjectCwd != null) {
                MatlabPath.setCWD(sNonProjectCwd);
            }
        }
    }

    /**
     * Observable.notifyObservers sends nothing unless the changed flag is set, and it clears the
     * flag afterwards, so each broadcast needs its own setChanged.
     */
    private void notifyEvent(final ProjectEvent event) {
        setChanged();
        notifyObservers(event);
    }

    /**
     * Replaces & first so the ampersands of the entities added afterwards are not escaped again;
     * e.g. "a<b&c" becomes "a&lt;b&amp;c".
     */
    private static String escapeXml(final String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Throws IllegalStateException when no project is open; an IOException from the copy or
     * transform propagates before the project is redirected.
     */
    public static void saveCurrentProjectAs(final File projectFile) throws IOException {
        Project toSave = getCurrentProject();
        if (toSave == null) {
            throw new IllegalStateException("There is no current project to save as " + projectFile);
        }
        File projectFolder = projectFile.getParentFile();
        File oldProjectFile = toSave.getProjectFile();
        String projectName = projectFile.getName();
        // Assumes the name ends in the six-character ".mlprj" suffix and cuts it off, e.g.
        // "demo.mlprj" gives "demo".
        projectName = projectName.substring(0, projectName.length() - ".mlprj".length());
        File dataFolder = Project.prepareProjectDataFolder(projectFolder, projectName);
        // The old data folder is the sibling of the old project file named by the project's data
        // directory name; its contents are copied into the newly prepared folder.
        FileUtils.copyDir(new File(oldProjectFile.getParentFile(), toSave.getDataDirectoryName()), dataFolder);
        // An identity transform copies the old project XML into the new file, replacing only the
        // projectname and projectdata elements with the new name and data folder path.
        XMLUtils.transform(oldProjectFile,
                XMLUtils.modifiedIdentityTransformation(
                    "<xsl:template match=\"projectname\">" +
                    "  <projectname>"+escapeXml(projectName)+"</projectname>" +
                    "</xsl:template>" +
                    "<xsl:template match=\"projectdata\">" +
                    "  <projectdata>" + escapeXml(dataFolder.getAbsolutePath()) + "</projectdata>" +
                    "</xsl:template>"), projectFile);
        // The in-memory project is pointed at the new file only after the copies succeed, so a
        // failure above leaves it saving to the old location.
        toSave.redirect(projectFile, projectName, dataFolder);
        addToMRU(toSave);
    }

    /**
     * Requires a current project; save failures are reported to Observers as PROJECT_SAVE_FAILED
     * instead of being thrown.
     */
    public static void saveCurrentProject() {
        try {
            getCurrentProject().save();
        } catch (ProjectReadWriteException ex) {
            sController.setChanged();
            sController.notifyEvent(new ProjectEvent(ProjectEvent.Type.PROJECT_SAVE_FAILED, ex));
        }
    }

    /**
     * Groups the state items of every registered plugin by category name; the TreeMap sorts
     * categories, and each list keeps plugin order, then item order.
     */
    public static Map<String, List<ProjectStateItem>> getAllAvailableStateItems() {
        waitForPluginRegistration();
        final Map<String, List<ProjectStateItem>> licenseItems = new TreeMap<String, List<ProjectStateItem>>();
        for (Iterator<ProjectPluginItem> iter = sPluginClassNames.iterator(); iter.hasNext();) {
            ProjectStateItem[] items = (iter.next()).getStateItems();
            for (int i = 0; i < items.length; i++) {
                String category = (items[i]).getCategoryName();
                List<ProjectStateItem> l = licenseItems.get(category);
                if (l == null) {
                    l = new LinkedList<ProjectStateItem>();
                    licenseItems.put(category, l);
                }
                l.add(items[i]);
            }
        }
        return licenseItems;
    }

    /**
     * Polls the MATLAB function projlm every 200 ms until it returns a non-empty array; without
     * MATLAB the result is always {"matlab"}.
     */
    public static String[] getActiveLicenses() {
        if (ProjectControllerMode.isMatlabAvailable()) {
            String[] retval = null;
            while (true) {
                retval = (String[]) ProjectUtils.fevalAndWait("projlm", 1);
                if (retval.length == 0) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        throw new IllegalStateException("Interrupted while waiting for active licenses");
                    }
                } else {
                    break;
                }
            }
            return retval;
        } else {
            return new String[]{"matlab"};
        }
    }

    /**
     * Blocks the calling thread, sleeping 200 ms between checks, until the info listener or static
     * initializer has supplied a non-empty plugin list; without MATLAB it returns at once.
     */
    private static void waitForPluginRegistration() {
        if (ProjectControllerMode.isMatlabAvailable()) {
            while (sPluginClassNames == null || sPluginClassNames.size() == 0) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    throw new IllegalStateException("Interrupted while waiting for plugin registration");
                }
            }
        }
    }

    /**
     * Keyed by each plugin's getKey; when two plugins share a key, the later one in registration
     * order replaces the earlier.
     */
    public static Map<String, ProjectPluginItem> getAllLicensePluginItems() {
        waitForPluginRegistration();
        final Map<String, ProjectPluginItem> plugins = new TreeMap<String, ProjectPluginItem>();
        for (Iterator<ProjectPluginItem> i = sPluginClassNames.iterator(); i.hasNext();) {
            ProjectPluginItem pluginItem = i.next();
            plugins.put(pluginItem.getKey(), pluginItem);
        }
        return plugins;
    }

    /**
     * Keeps plugins whose license key equals one of the active keys; e.g. active {"matlab"} with
     * plugins A (license "matlab") and B (another license) yields only A under A's key.
     */
    public static Map<String, ProjectPluginItem> getActiveLicensePluginItems() {
        waitForPluginRegistration();
        final Map<String, ProjectPluginItem> activePlugins = new TreeMap<String, ProjectPluginItem>();
        final String[] activeLicenseKeys = getActiveLicenses();
        for (String licenseKey : activeLicenseKeys) {
            for (Iterator<ProjectPluginItem> i = sPluginClassNames.iterator(); i.hasNext();) {
                ProjectPluginItem pluginItem = i.next();
                if (pluginItem.getLicenseKey().equals(licenseKey)) {
                    activePlugins.put(pluginItem.getKey(), pluginItem);
                }
            }
        }
        return activePlugins;
    }

    /**
     * Same category grouping as getAllAvailableStateItems, but only over plugins with an active
     * license, visited in key order.
     */
    public static Map<String,List<ProjectStateItem>> getActiveLicenseStateItems() {
        final Map<String, List<ProjectStateItem>> licenseItems
            = new TreeMap<String, List<ProjectStateItem>>();
        final Map<String, ProjectPluginItem> plugins = getActiveLicensePluginItems();

        for (Iterator<ProjectPluginItem> iterator = plugins.values().iterator();iterator.hasNext();) {
            ProjectStateItem[] items = iterator.next().getStateItems();
            for (ProjectStateItem item : items) {
                // Obtain all items from the active project plugins and categorize them.
                String category = item.getCategoryName();
                List<ProjectStateItem> l = licenseItems.get(category);
                if (l == null) {
                    l = new LinkedList<ProjectStateItem>();
                    licenseItems.put(item.getCategoryName(), l);
                }
                l.add(item);
            }
        }
        return licenseItems;
    }

    /**
     * With no current project the observer, if any, is completed with status 0 on the calling
     * thread; otherwise completion is left to Project.close on a background thread.
     */
    public static void closeCurrentProject(final CompletionObserver observer) {
        if (getCurrentProject() == null) {
            if (observer != null) {
               observer.completed(0, null);
            }
            return;
        }
        ProjectControllerState oldState = null;
        synchronized (sController.fStateChangeLock) {;
            // An OPENING state is neither replaced nor announced; every other state becomes
            // CLOSING while still holding the project, so the close thread below can still fetch
            // it.
            if ((oldState = sCurrentState).getType() != ProjectControllerState.Type.OPENING) {
                setCurrentState(new ProjectControllerState(ProjectControllerState.Type.CLOSING, getCurrentProject()));
            }
        }
        if (oldState.getType() != ProjectControllerState.Type.OPENING) {
            sController.setChanged();
            sController.notifyEvent(new ProjectEvent(ProjectEvent.Type.PROJECT_CONTROLLER_STATE_CHANGED, oldState));
        }
        (new Thread() {
            @Override
            public void run() {
                try {
                    // The final move to NO_PROJECT_OPEN comes from the PROJECT_CLOSED event
                    // handled by fProjectObserver, not from here.
                    getCurrentProject().close(observer);
                } catch (ProjectReadWriteException ex) {
                    // A save failure during close is announced, and the controller returns to
                    // PROJECT_OPEN with the project held by the CLOSING state.
                    sController.setChanged();
                    sController.notifyEvent(new ProjectEvent(ProjectEvent.Type.PROJECT_SAVE_FAILED, ex));
                    ProjectControllerState oldState = null;
                    synchronized (sController.fStateChangeLock) {
                        oldState = sCurrentState;
                        setCurrentState(new ProjectControllerState(ProjectControllerState.Type.PROJECT_OPEN, oldState.getProject()));
                    }
                    sController.setChanged();
                    sController.notifyEvent(new ProjectEvent(ProjectEvent.Type.PROJECT_CONTROLLER_STATE_CHANGED, oldState));
                }
            }
        }).start();
    }

    /**
     * Registers the closer through MLDesktop.addMatlabThreadCloser by reflection; any reflection
     * failure is rethrown as IllegalStateException.
     */
    private void addCloseListener() {
        if (MatlabDesktopServices.getDesktop() != null) {
            final DTWindowCloser closer = new DTWindowCloser() {
                public boolean canClose() {
                    final Project project = getCurrentProject();
                    if (project != null) {
                        // Runs on MATLAB's thread and returns once a save raises PROJECT_SAVED or
                        // PROJECT_SAVE_FAILED, which fires the trigger.
                        ProjectUtils.getMatlabThreadContext().runWithDirectMatlabAccess(MatlabThreadContext.getDedicatedInvoker(),
                            new TriggerRunnable() {
                                public void run() {
                                    project.addObserver(new Observer() {
                                        public void update(final Observable obs,
                                            final Object obj) {
                                            if (((ProjectEvent) obj).getType() ==
                                                ProjectEvent.Type.PROJECT_SAVED ||
                                                ((ProjectEvent) obj).getType() ==
                                                ProjectEvent.Type.PROJECT_SAVE_FAILED) {
                                                trigger();
                                            }
                                        }
                                    });
                                    saveCurrentProject();
                                }
                            });
                    }
                    // Always allows the desktop to close, even when the save raised
                    // PROJECT_SAVE_FAILED.
                    return true;
                }

                public void close() {
                    // Records the last opened project path and sets OpenAtExit, or clears the flag
                    // when no project is open, only while the desktop reports it is not attempting
                    // to close.
                    if (MatlabDesktopServices.getDesktop() != null && !MatlabDesktopServices.getDesktop().isAttemptingClose()) {
                        if (getCurrentProject() != null) {
                            Prefs.setStringPref(PROJECT + LASTOPEN, getCurrentProject().getProjectFile().getAbsolutePath());
                            Prefs.setBooleanPref(PROJECT + OPENATEXIT, true);
                        } else {
                            Prefs.setBooleanPref(PROJECT + OPENATEXIT, false);
                        }
                    }
                }
            };
            try {
                // Use reflection to add the close listener to desktop without introducing a
                // dependency
                final Desktop d = MatlabDesktopServices.getDesktop();
                final Class dDesktop = Class.forName("com.mathworks.mde.desk.MLDesktop");
                final Method addCloser = dDesktop.getMethod("addMatlabThreadCloser",
                    new Class[] {DTWindowCloser.class});
                addCloser.invoke(d, new Object[] {closer});
            } catch (final Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

}
