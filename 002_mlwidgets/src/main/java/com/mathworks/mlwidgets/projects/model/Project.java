/*
 * Keeps a project's state in memory and persists it through a ProjectSerializer: its file tree,
 * main file and arguments, name, description, data-folder key, and maps of active plugin and state
 * contexts. One constructor builds a fresh project: it attaches the given state contexts,
 * optionally imports current state, activates plugins and blocks until a first save completes. The
 * other rebuilds state and plugin contexts from the comma-separated key lists stored under the
 * "infrastructure" group of an existing file. Each change is announced as a ProjectEvent to
 * java.util.Observer instances, and most are also sent as callbacks to project or file listeners.
 * save runs on a new thread under fSaveLock and ends with PROJECT_SAVED or PROJECT_SAVE_FAILED,
 * which saveAndWait and close wait for; the inner Output and Input classes bind one group key to
 * serializer items and to a per-key folder inside the data folder.
 */
package com.mathworks.mlwidgets.projects.model;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.mlwidgets.projects.DefaultProjectRunContext;
import com.mathworks.mlwidgets.projects.ProjectController;
import com.mathworks.mlwidgets.projects.ProjectEvent;
import com.mathworks.mlwidgets.projects.ProjectFileListenerInterface;
import com.mathworks.mlwidgets.projects.ProjectFileRunner;
import com.mathworks.mlwidgets.projects.ProjectListenerInterface;
import com.mathworks.mlwidgets.projects.ProjectPluginContext;
import com.mathworks.mlwidgets.projects.ProjectPluginInterface;
import com.mathworks.mlwidgets.projects.ProjectReader;
import com.mathworks.mlwidgets.projects.ProjectRunContext;
import com.mathworks.mlwidgets.projects.ProjectSerializerUtils;
import com.mathworks.mlwidgets.projects.ProjectStateContext;
import com.mathworks.mlwidgets.projects.ProjectStateInterface;
import com.mathworks.mlwidgets.projects.ProjectUtils;
import com.mathworks.mlwidgets.projects.ProjectWriter;
import com.mathworks.mlwidgets.util.productinfo.ProjectPluginItem;
import com.mathworks.mlwidgets.util.productinfo.ProjectStateItem;
import com.mathworks.util.FileUtils;
import com.mathworks.widgets.FileHierarchy;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Holds the data of a project: its files, its main file, and its active plugin and state
 * contexts. The project is written to disk through a ProjectSerializer.
 */
public class Project extends Observable {

    public static final String PROJECT_EXTENSION = ".mlprj";
    /**
     * Prefix of the data folder name: for a project named "demo" the folder is ".projectdata_demo"
     * under the save location, unless prepareProjectDataFolder has to pick another name.
     */
    private static final String DEFAULT_PROJECT_DATA_PREFIX = ".projectdata_";
    /**
     * Sub-keys under which file references are stored inside a group; Input reads them back
     * through getSavedFileRefs with the same sub-keys.
     */
    private static final String INTERNAL_REF_KEY = "InternalReference";
    private static final String EXTERNAL_REF_KEY = "ExternalReference";

    /**
     * FileHierarchy add and remove return a hierarchy that is assigned back here, so every file
     * change replaces this field.
     */
    private FileHierarchy fFiles;
    private File fMainFile;
    private String fMainArgs;
    private String fProjectName;
    private String fDesc;
    private File fSaveDir;
    /**
     * Name of the data folder, not its path; it is joined with fSaveDir to locate the folder and
     * is written as the "projectdata" item on each save.
     */
    private String fKey;
    private final ProjectSerializer fSerializer;
    /**
     * HashSets, so a listener added twice is held once, and the order in which listeners are
     * called is not defined.
     */
    private Set<ProjectListenerInterface> fProjectListeners = new HashSet<ProjectListenerInterface>();
    private Set<ProjectFileListenerInterface> fProjectFileListeners = new HashSet<ProjectFileListenerInterface>();
    /**
     * Concurrent maps, because the save thread and close's observer iterate them while other
     * threads may activate or deactivate items.
     */
    private Map<ProjectPluginItem, ProjectPluginContext> fPluginContexts = new ConcurrentHashMap<ProjectPluginItem, ProjectPluginContext>();
    private Map<ProjectStateItem, ProjectStateContext> fStateContexts = new ConcurrentHashMap<ProjectStateItem, ProjectStateContext>();
    /**
     * Prepended to each group key to name its folder inside the data folder: "." for new projects
     * and for files whose version is not "1.0", "" for version "1.0", so group "foo" becomes
     * ".foo" or "foo".
     */
    private final String fMetaDataPrefix;
    /**
     * Makes save runs one at a time: overlapping save calls each start a thread, and the later
     * thread waits on this lock until the earlier run has fired its final event.
     */
    private final Object fSaveLock = new Object();

    /**
     * Constructs a Project with new plugin associations. The reading of an existing project file is
     * not involved.
     * @param importSettings pass true if the ProjectStates should read in the current state
     */
    public Project(final String name,
                   final File saveLocation,
                   final boolean importSettings,
                   final Map<ProjectStateItem, ProjectStateContext> pluginToStateContextMap,
                   final Map<ProjectPluginItem, ProjectPluginContext> associatedPlugins) throws ProjectReadWriteException {
        fMetaDataPrefix = ".";
        fProjectName = name;
        // Any existing data folder of that name is deleted first; only when deletion fails is a
        // different free name chosen, and just the folder's name is kept as the key.
        fKey = prepareProjectDataFolder(saveLocation, fProjectName).getName();
        fSaveDir = saveLocation;
        fFiles = new FileHierarchy(FileHierarchy.Mode.AUTO_INCLUDE_FOLDER_FILES);
        // The serializer must exist before the description is read, since fDesc comes from it.
        fSerializer = new ProjectSerializer(saveLocation, name);
        fDesc = fSerializer.getDesc();
        fStateContexts = new ConcurrentHashMap<ProjectStateItem, ProjectStateContext>();
        for (final ProjectStateItem item : pluginToStateContextMap.keySet()) {
            final ProjectStateContext stateContext = pluginToStateContextMap.get(item);
            // Each supplied state context is attached to this project before it is stored under
            // its item.
            ProjectUtils.attachToProject(stateContext, this);
            fStateContexts.put(item, stateContext);
        }

        // The first IOException from importCurrentState aborts construction with WRITE_UNKNOWN, so
        // states later in the map are not imported.
        if (importSettings) {
            for (final ProjectStateContext context : fStateContexts.values()) {
                try {
                    context.getStateInstance().importCurrentState(context);
                } catch (IOException e) {
                    throw new ProjectReadWriteException("Could not import existing state for "+
                                                        context.getStateItem().getName(),
                                                        ProjectReadWriteException.IOSTATE.WRITE_UNKNOWN);
                }
            }
        }
        // Set up plugin associations
        fPluginContexts = new ConcurrentHashMap<ProjectPluginItem, ProjectPluginContext>();
        // Goes through the private activatePlugin, so each context is attached, stored under its
        // plugin item and announced with PLUGIN_ACTIVATED.
        for (final ProjectPluginContext context : associatedPlugins.values()) {
            activatePlugin(context);
        }
        // Save the project
        saveAndWait();
        // Reached only when saveAndWait returned without throwing, so a failed first save ends
        // construction with the exception and no PROJECT_CREATED event; importSettings is passed
        // on to listeners as creationOnly.
        fireProjectCreated(importSettings);
    }

    /**
     * Accepts a directory unless it is the data folder or lies inside it, found by walking up the
     * parent chain and comparing canonical paths; plain files are rejected. With fSaveDir /p and
     * fKey .projectdata_x, /p/src is accepted while /p/.projectdata_x/a is rejected when its
     * parent matches. The data folder is resolved on each call, so a later redirect is taken into
     * account.
     */
    public FileFilter getAllowedFolderFilter() {
        return new FileFilter() {
            public boolean accept(final File file) {
                if (!file.isDirectory()) {
                    return false;
                }
                final File dataFolder = new File(fSaveDir, fKey);
                File parent = file;
                while (parent != null) {
                    // Disallow selection of the project data folder or any subfolders within it.
                    if (FileUtils.compareCanonicalPaths(parent, dataFolder) == 0) {
                        return false;
                    }
                    parent = parent.getParentFile();
                }
                return true;
            }
        };
    }

    /**
     * Returns the data folder File for a project name without creating it. If
     * ".projectdata_<name>" exists it is deleted; only if that deletion fails is a name from
     * FileUtils.getNextNamedFile used instead.
     */
    public static File prepareProjectDataFolder(final File saveLocation, final String projName) {
        String key =DEFAULT_PROJECT_DATA_PREFIX+ projName;
        final File folder = new File(saveLocation, key);
        if (folder.exists() && !ProjectUtils.deltree(folder)) {
            final String newName = FileUtils.getNextNamedFile(saveLocation,
                                                              DEFAULT_PROJECT_DATA_PREFIX+ projName,
                                                              "").getName();
            key = newName;
        }
        return new File(saveLocation, key);
    }

    /**
     * Stores the context under its state item, replacing any context already held for that item;
     * unlike activatePlugin no event is fired.
     */
    public void activateState(final ProjectStateContext context) {
        ProjectUtils.attachToProject(context, this);
        fStateContexts.put(context.getStateItem(), context);
    }

    /**
     * Removes by state item only and fires no event.
     */
    public void deactivateState(final ProjectStateContext context) {
        fStateContexts.remove(context.getStateItem());
    }

    public Map<ProjectStateItem, ProjectStateContext> getStateContexts() {
        // A copy, so callers can iterate or change it without touching the live map.
        return new HashMap<ProjectStateItem, ProjectStateContext>(fStateContexts);
    }

    /**
     * Constructor for opening an existing project.
     * @throws ProjectReadWriteException
     * @param file the project file to read from
     */
    public Project(final File file) throws ProjectReadWriteException {
        fSerializer = new ProjectSerializer(file);
        // The saved version picks the folder prefix used by getSavePath for every group of this
        // project.
        if (fSerializer.getVersion().equals("1.0")) {
            fMetaDataPrefix = ""; // version 1.0 uses no metadata prefix
        } else {
            fMetaDataPrefix = ".";
        }
        fProjectName = fSerializer.getName();
        fSaveDir = file.getParentFile();
        fDesc = fSerializer.getDesc();
        fFiles = new FileHierarchy(FileHierarchy.Mode.AUTO_INCLUDE_FOLDER_FILES);
        // The "infrastructure" group holds the bookkeeping written by save: the data-folder key
        // and the plugin and state item keys as comma-separated lists.
        final Input input = new Input("infrastructure");
        fKey = input.getSavedString("projectdata");
        final String savedPluginsString = input.getSavedString("plugins");
        // A missing item gives null and falls back below to every available plugin or state item;
        // an empty saved list is not missing, because "".split(",") yields one empty key, which is
        // looked up like any other.
        String[] pluginKeys = savedPluginsString == null ? null : savedPluginsString.split(",");
        String savedStatesString = input.getSavedString("state_items");
        String[] stateKeys = savedStatesString == null ? null : savedStatesString.split(",");
        final Map allLicenseStateItems = ProjectController.getAllAvailableStateItems();
        final Map allLicensePlugins = ProjectController.getAllLicensePluginItems();
        if (pluginKeys == null) {
            pluginKeys = ProjectUtils.getPluginKeys(allLicensePlugins.values());
        }
        if (stateKeys == null) {
            stateKeys = ProjectUtils.getStateItemKeys(allLicenseStateItems);
        }
        // States are loaded before plugins are activated; keys with no matching available item are
        // skipped, and an IOException from any state's load aborts opening with READ_UNKNOWN.
        for (final String stateKey : stateKeys) {
            final ProjectStateItem item = ProjectUtils.getStateItemByKey(allLicenseStateItems, stateKey);
            if (item != null) {
                final ProjectStateContext context = ProjectUtils.createStateContext(this, item);
                fStateContexts.put(item, context);
                try {
                    // Each state reads from the group named by its own item key, the same group
                    // save writes it to.
                    context.getStateInstance().load(context, new Input(item.getKey()));
                } catch (IOException e) {
                    throw new ProjectReadWriteException("Could not load "+item, ProjectReadWriteException.IOSTATE.READ_UNKNOWN);
                }
            }
        }
        // Plugins are looked up by key in the available-plugin map; unknown keys are skipped.
        for (final String pluginKey : pluginKeys) {
            final ProjectPluginItem item = (ProjectPluginItem) allLicensePlugins.get(pluginKey);
            if (item != null) {
                activatePlugin(ProjectUtils.createPluginContext(item, false));
            }
        }
    }

    /**
     * True when some runner of an active plugin accepts the file under a default run context.
     */
    public boolean canRun(final File file) {
        return getFileRunner(file, new DefaultProjectRunContext()) != null;
    }

    /**
     * Directories are skipped and the search stops at the first runner that accepts a file; an
     * empty project or one without active plugins gives false.
     */
    public boolean hasAnyRunnableFiles() {
        for (final File file : getFiles().getAll()) {
            if (file.isDirectory()) {
                continue;
            }
            for (final ProjectPluginContext pi : getPluginContexts()) {
                for (final ProjectFileRunner runner : pi.getProjectFileRunners()) {
                    if (runner.canRun(file, new DefaultProjectRunContext())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the first accepting runner in the iteration order of the plugin snapshot; that order
     * is not defined by the concurrent map, so when several runners accept a file, which one is
     * returned is not fixed.
     */
    public ProjectFileRunner getFileRunner(final File file, final ProjectRunContext context) {
        for (final ProjectPluginContext pi : getPluginContexts()) {
            for (final ProjectFileRunner runner : pi.getProjectFileRunners()) {
                if (runner.canRun(file, context)) {
                    return runner;
                }
            }
        }
        return null;
    }

    public FileHierarchy getFiles() {
        // Since every file change assigns a new hierarchy to fFiles, a reference obtained here may
        // not reflect later changes.
        return fFiles;
    }

    public void addProjectListener(final ProjectListenerInterface pli) {
        fProjectListeners.add(pli);
    }

    public void removeProjectListener(final ProjectListenerInterface pli) {
        fProjectListeners.remove(pli);
    }

    public void addProjectFileListener(final ProjectFileListenerInterface pfli) {
        fProjectFileListeners.add(pfli);
    }

    public void removeProjectFileListener(final ProjectFileListenerInterface pfli) {
        fProjectFileListeners.remove(pfli);
    }

    /**
     * Points the project at a new project file and data folder without moving or copying anything;
     * later saves write to the new location. The folder's name becomes the key and its parent the
     * save directory; only observers are told, through PROJECT_RENAMED.
     */
    public void redirect(final File projectFile, final String name, final File dataSubDir) {
        fSerializer.setProjectXMLFile(projectFile);
        fSerializer.setName(name);
        fProjectName = name;
        fKey = dataSubDir.getName();
        fSaveDir = dataSubDir.getParentFile();
        fireProjectRenamed();
    }

    public File getProjectFile() {
        return fSerializer.getProjectXMLFile();
    }

    public boolean isActive(final ProjectPluginItem item) {
        return fPluginContexts.containsKey(item);
    }

    /**
     * Does nothing when the item already has a context, so a second call fires no second
     * PLUGIN_ACTIVATED.
     */
    public void activatePlugin(final ProjectPluginItem item) {
        if (fPluginContexts.get(item) == null) {
            activatePlugin(ProjectUtils.createPluginContext(item, false));
        }
    }


    /**
     * Attaches the context, stores it under its plugin item, replacing any earlier context for
     * that item, and then notifies observers.
     */
    private void activatePlugin(final ProjectPluginContext context) {
        ProjectUtils.attachToProject(context, this);
        fPluginContexts.put(context.getPluginItem(), context);
        firePluginActivated(context.getPluginItem());
    }

    public Iterable<ProjectPluginContext> getPluginContexts() {
        // A snapshot, so callers can iterate while plugins are activated or deactivated on other
        // threads.
        return new Vector<ProjectPluginContext>(fPluginContexts.values());
    }

    public ProjectPluginContext getPluginContext(final ProjectPluginItem item) {
        return fPluginContexts.get(item);
    }

    public void remove(final File file) {
        // The hierarchy returned by remove replaces the current one before observers and file
        // listeners are told.
        fFiles = fFiles.remove(file);
        fireFileRemoved(file);
    }

    /**
     * Replaces the whole hierarchy; files missing on disk are dropped silently, each kept file
     * fires its own FILE_ADDED, and files that drop out fire no FILE_REMOVED.
     */
    public void setFiles(final Collection<File> files) {
        fFiles = new FileHierarchy(FileHierarchy.Mode.AUTO_INCLUDE_FOLDER_FILES);
        for (final File file : files) {
            try {
                add(file);
            } catch (FileNotFoundException ex) {
                // skip files that do not exist on disk
            }
        }
    }

    public void add(final File file) throws FileNotFoundException {
        // A file must exist before it is added; otherwise nothing changes and no event fires.
        if (file.exists()) {
            fFiles = fFiles.add(file);
        } else {
            throw new FileNotFoundException("The file " + file +
                                            " must exist on disk before adding to the Project");
        }
        fireFileAdded(file);
    }

    /**
     * No existence check here, so a file not yet on disk can be added; observers see
     * NEW_FILE_ADDED while file listeners get the ordinary fileAdded.
     */
    public void addNewFile(final File file) {
        fFiles = fFiles.add(file);
        fireNewFileAdded(file);
    }

    public void add(final File[] files) throws FileNotFoundException {
        // Every file is checked before any is added, so one missing file throws and leaves the
        // hierarchy unchanged.
        for (final File file : files) {
            if (!file.exists()) {
                throw new FileNotFoundException("The file " + file +
                                                " must exist on disk before adding to the Project");
            }
        }
        fFiles = fFiles.add(files);
        // One FILES_ADDED observer event for the whole array, but each file listener gets one
        // fileAdded call per file.
        fireFilesAdded(files);
    }

    public String getName() {
        return fProjectName;
    }

    public File[] getAllProjectFiles() {
        return fFiles.getAll();
    }

    public File getMainFile() {
        return fMainFile;
    }

    public String getMainFileArgs() {
        return fMainArgs;
    }

    public void setMainFile(final File file, final String args) throws FileNotInProjectException {
        // The check is on the file's parent folder, not on the file: /p/src/run.m is accepted when
        // /p/src is in the hierarchy. The arguments are stored together with the file.
        if (fFiles.contains(file.getParentFile())) {
            fMainFile = file;
            fMainArgs = args;
            fireMainFileChanged(file, args);
        } else {
            throw new FileNotInProjectException("The specified file is not " +
                                                "included in the project: " + file.getName());
        }
    }

    /**
     * Nothing changes if the rename fails; dropping non-existing files removes the old entry.
     */
    public void rename(final File oldFile, final String newFileName) {
        // The new name stays in the same directory as the old file; if renameTo fails the method
        // returns with nothing changed and no event.
        final File newFile = new File(oldFile.getParent(), newFileName);
        // The old absolute path is recorded here and rebuilt into tempOldFileRef, which is what
        // listeners and the main-file check receive.
        final String stringToOldFile = oldFile.getAbsolutePath();
        if (!oldFile.renameTo(newFile)) {
            return;
        }
        final File tempOldFileRef = new File(stringToOldFile);
        // The new file is added, then every entry whose file no longer exists is pruned; that
        // removes the old entry, since the old path is gone after the rename, and any other stale
        // entries as well.
        fFiles = fFiles.add(newFile);
        fFiles = fFiles.getWithOnlyExistingFiles();
        // Observers get FILE_RENAMED with only the new file; file listeners get fileRemoved for
        // the old file followed by fileAdded for the new one.
        fireFileRenamed(tempOldFileRef, newFile);
        // If the renamed file was the main file, the main file moves to the new name with the same
        // arguments; a FileNotInProjectException from that step is ignored.
        if (getMainFile() != null && tempOldFileRef.equals(getMainFile())) {
            try {
                setMainFile(newFile, getMainFileArgs());
            } catch (FileNotInProjectException e) {
                // ignored
            }
        }
    }

    /**
     * Notifies observers that the project has been opened.
     */
    public void open() {
        // change project event and notify
        setChanged();
        // Only observers are notified; project listeners get no call for opening.
        notifyObservers(new ProjectEvent(ProjectEvent.Type.PROJECT_OPENED, this));
    }

    /**
     * Returns false, and reports 1 to the completion, if any listener vetoes; otherwise closing
     * finishes asynchronously after the save, or reports 1 if the save fails.
     */
    public boolean close(final CompletionObserver completion) throws ProjectReadWriteException {
        // Inform the listeners that the project is going to close.
        for (final ProjectListenerInterface pli : fProjectListeners) {
            // The first listener to return false stops the close: later listeners are not asked,
            // nothing is saved, and 1 is reported.
            if (!pli.preCloseProject(this)) {
                // A listener has requested the project not be closed, so cancel close.
                if (completion != null) {
                    completion.completed(1, null);
                }
                return false;
            }
        }

        // Plugins are destroyed only after PROJECT_SAVED, so they still exist while their state is
        // written. A failed save leaves the project open and reports 1 to the completion.
        this.addObserver(new Observer() {
            // Runs on the save thread for each event fired during and after the save; it removes
            // itself when PROJECT_SAVE_FAILED arrives.
            public void update(final Observable o, final Object arg) {
                // Every fire method of this class passes a ProjectEvent, so this cast holds for
                // their notifications.
                final ProjectEvent evt = (ProjectEvent)arg;
                if (evt.getType().equals(ProjectEvent.Type.PROJECT_SAVE_FAILED)) {
                    deleteObserver(this);
                    if (completion != null) {
                        completion.completed(1, null);
                    }
                }
                if  (evt.getType().equals(ProjectEvent.Type.PROJECT_SAVED)) {
                    // Plugins are destroyed and their contexts released only after the save
                    // finished, then the map is emptied.
                    for (ProjectPluginItem item : fPluginContexts.keySet()) {
                        final ProjectPluginContext
                                context = fPluginContexts.get(item);
                        context.getPluginInstance().destroy(context);
                        ProjectUtils.destroyPluginContext(context);
                    }
                    fPluginContexts.clear();

                    ProjectController.purgeCurrentState();

                    if (completion != null) {
                        // The completion receives 0 before PROJECT_CLOSED is sent to observers and
                        // project listeners.
                        completion.completed(0, null);
                    }
                    fireProjectClosed();
                }
            }
        });

        // The save runs on a background thread, so close returns true before the project has
        // actually closed; the outcome arrives through the completion.
        save();

        return true;
    }

    /**
     * Returns null when no context is held for the item.
     */
    public ProjectStateInterface getStateInstance(ProjectStateItem item) {
        final ProjectStateContext context = fStateContexts.get(item);
        if (context == null) {
            return null;
        }
        return context.getStateInstance();
    }

    /**
     * Saves this Project and blocks until the save has finished or failed.
     * @throws ProjectReadWriteException when the project could not be written
     */
    private void saveAndWait() throws ProjectReadWriteException {
        // The latch is released by either final save event, and the one-element array carries the
        // exception from the observer, which runs on the save thread, back to this waiting thread.
        final CountDownLatch saveLatch = new CountDownLatch(1);
        final ProjectReadWriteException[] failure = new ProjectReadWriteException[1];
        final Observer saveObserver = new Observer() {
            public void update(final Observable o, final Object arg) {
                final ProjectEvent.Type type = ((ProjectEvent) arg).getType();
                if (type == ProjectEvent.Type.PROJECT_SAVE_FAILED) {
                    failure[0] = (ProjectReadWriteException) ((ProjectEvent) arg).getChangedObject();
                }
                if (type == ProjectEvent.Type.PROJECT_SAVED ||
                    type == ProjectEvent.Type.PROJECT_SAVE_FAILED) {
                    saveLatch.countDown();
                }
            }
        };
        // Registered before save starts, so the final event cannot fire before this observer is
        // listening.
        addObserver(saveObserver);
        save();
        try {
            // Blocks the calling thread until the save thread fires PROJECT_SAVED or
            // PROJECT_SAVE_FAILED; an interrupt is rethrown as IllegalStateException.
            saveLatch.await();
        } catch (InterruptedException ex) {
            throw new IllegalStateException(ex);
        }
        deleteObserver(saveObserver);
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    /**
     * Saves this Project to the location from whence it came, on a background thread.
     * @throws ProjectReadWriteException
     */
    public void save() throws ProjectReadWriteException {
        // Each call starts a new thread and returns at once; every save event, and every observer
        // reacting to it, runs on that thread.
        new Thread(){
            public void run() {
                synchronized (fSaveLock) {
                    ProjectReadWriteException failure = null;
                    try {
                        fireSaveStarted();

                        // The project file is regenerated with the current name and description
                        // before the groups are written into it.
                        fSerializer.generateProjectFile(fProjectName, fDesc);
                        final Output infraOutput = new Output("infrastructure");
                        infraOutput.saveString("projectdata", fKey);
                        // Keys are joined with a trailing comma that is then cut off: keys "a" and
                        // "b" give "a,b," and then "a,b", while an empty map gives "". The opening
                        // constructor splits these lists on commas.
                        String temp = "";
                        for (final ProjectPluginItem item : fPluginContexts.keySet()) {
                            temp += item.getKey() + ",";
                        }
                        infraOutput.saveString("plugins", temp.length() == 0 ? "" : temp.substring(0, temp.length() - 1));
                        temp = "";
                        for (final ProjectStateItem item : fStateContexts.keySet()) {
                            temp += item.getKey()+",";
                        }
                        infraOutput.saveString("state_items", temp.length() == 0 ? "" : temp.substring(0, temp.length()-1));

                        // Before each state item is saved, the thread pauses 50 ms and fires
                        // SAVING_ITEM for it.
                        for (final ProjectStateItem item : fStateContexts.keySet()) {
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                            }
                            fireSavingItem(item);
                            final ProjectStateContext context = fStateContexts.get(item);

                            try {
                                context.getStateInstance().save(context, new Output(item.getKey()));
                            } catch (final Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        // Writes the serializer's document to disk; a ProjectReadWriteException
                        // from this step or from generateProjectFile is recorded as the failure.
                        fSerializer.serializeToDisk();
                    } catch (ProjectReadWriteException ex) {
                        ex.printStackTrace();
                        failure = ex;
                    } finally {
                        // SAVE_FINISHED is fired even on failure; PROJECT_SAVED follows it, or
                        // PROJECT_SAVE_FAILED with the exception when the project was not written.
                        fireSaveFinished();
                        if (failure == null) {
                            fireProjectSaved();
                        } else {
                            fireProjectSaveFailed(failure);
                        }
                    }
                }
            }
        }.start();
    }


    /**
     * ProjectWriter bound to one group key: every item it writes goes under iKey in the
     * serializer, and copied files go into that group's folder.
     */
    private class Output implements ProjectWriter {
        private final String iKey;

        public Output(final String key) {
            iKey = key;
        }

        /**
         * Copies the file into the group folder under its own name, keeps its modification time,
         * and records the copy's absolute path under INTERNAL_REF_KEY; an IOException is printed
         * rather than thrown, and then no reference is recorded.
         */
        public void saveInternalFile(final File file) {
            final File folder = getSavePath();
            try {
                final File newFile = new File(folder, file.getName());
                final FileInputStream source = new FileInputStream(file);
                FileUtils.copyStreamToFile(source, newFile);
                source.close();
                newFile.setLastModified(file.lastModified());
                fSerializer.saveItem(iKey, INTERNAL_REF_KEY, newFile.getAbsolutePath());
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Only the absolute path is stored; the file itself is not copied.
         */
        public void saveLinkToExternalFile(final File file) {
            saveString(EXTERNAL_REF_KEY, file.getAbsolutePath());
        }

        public void saveString(final String key, final String value) {
            fSerializer.saveItem(iKey, key, value);
        }

        public void saveNode(final Node node) {
            fSerializer.saveNode(iKey, node);
        }

        /**
         * Elements and text nodes come from the serializer's own DOM document, so they can be
         * attached to nodes passed to saveNode.
         */
        public Element createElement(final String tag) {
            return fSerializer.getDomDoc().createElement(tag);
        }

        public Text createTextNode(final String text) {
            return fSerializer.getDomDoc().createTextNode(text);
        }

        public File getSavePath() {
            // Resolves and creates this group's folder inside the data folder.
            return Project.this.getSavePath(iKey);
        }

        public void addElementToNode(final String tag, final String content, final Node parent) {
            ProjectSerializerUtils.addElementToNode(fSerializer.getDomDoc(), tag, content, parent, true);
        }

        public void addNodeWithItems(final String key, final String category, final String[] items) {
            fSerializer.addNodeWithItems(iKey, key, category, items);
        }
    }


    /**
     * ProjectReader bound to one group key, reading back what an Output with the same key wrote.
     */
    private class Input implements ProjectReader{
        private final String iKey;

        public Input(final String key) {
            iKey = key;
        }

        public String getSavedString(final String key) {
            return fSerializer.readItem(iKey, key);
        }

        /**
         * Returns null when nothing was stored under the external-reference sub-key.
         */
        public File[] getSavedExternalFiles() {
            return getSavedFileRefs(iKey, EXTERNAL_REF_KEY);
        }

        public File[] getSavedInternalFiles() {
            return getSavedFileRefs(iKey, INTERNAL_REF_KEY);
        }

        public Node getSavedNode(final String key) {
            return fSerializer.readNode(iKey, key);
        }

        public File getSavePath() {
            return Project.this.getSavePath(iKey);
        }
    }


    /**
     * Turns each stored path string into a File, one to one and in the serializer's order; null
     * from the serializer is passed on as null rather than an empty array.
     */
    private File[] getSavedFileRefs(final String key, final String subKey) {
        final String[] items = fSerializer.readItems(key, subKey);
        if (items != null) {
            final File[] files = new File[items.length];
            int i = 0;
            for (final String item : items) {
                files[i++] = new File(item);
            }
            return files;
        } else {
            return null;
        }
    }

    public void deactivatePlugin(final ProjectPluginItem item) {
        // The context is removed first; the plugin is destroyed and PLUGIN_DEACTIVATED fired only
        // when it has an instance.
        final ProjectPluginContext context = fPluginContexts.remove(item);
        final ProjectPluginInterface pi = context.getPluginInstance();
        if (pi != null) {
            pi.destroy(context);
            firePluginDeactivated(item);
        }
    }

    /**
     * Returns the directory, inside the project data folder, where files for the given key are
     * placed. The directory is created if it does not exist.
     * @param key the key indicating the grouping of files
     * @return an existing File object where files may be placed.
     */
    private File getSavePath(final String key) {
        // The folder is saveDir/key/prefix+group: for group "infrastructure" in /p with key
        // .projectdata_demo that is /p/.projectdata_demo/.infrastructure, or
        // /p/.projectdata_demo/infrastructure for version "1.0" files. The mkdirs result is not
        // checked.
        final File folder = new File(new File(fSaveDir, fKey), fMetaDataPrefix + key);
        folder.mkdirs();
        return folder;
    }

    public String getDataDirectoryName() {
        // The folder name only, not a path.
        return fKey;
    }

    private void fireSaveStarted() {
        setChanged();
        // The event carries the live key-set view of the state map, not a copy.
        notifyObservers(new ProjectEvent(ProjectEvent.Type.SAVE_STARTED, fStateContexts.keySet()));
    }

    private void fireSaveFinished() {
        setChanged();
        notifyObservers(new ProjectEvent(ProjectEvent.Type.SAVE_FINISHED, fStateContexts.keySet()));
    }
    private void fireSavingItem(final ProjectStateItem item) {
        setChanged();
        notifyObservers(new ProjectEvent(ProjectEvent.Type.SAVING_ITEM, item));
    }

    /**
     * Observers are notified first, then each project listener; when reached from close this runs
     * on the save thread.
     */
    private void fireProjectClosed() {
        setChanged();
        notifyObservers(new ProjectEvent(ProjectEvent.Type.PROJECT_CLOSED, this));
        for (final ProjectListenerInterface pli : fProjectListeners) {
            pli.projectClosed(this);
        }
    }

    private void fireProjectCreated(final boolean creationOnly) {
        setChanged();
        notifyObservers(new ProjectEvent(ProjectEvent.Type.PROJECT_CREATED, this));
        for (final ProjectListenerInterface pli : fProjectListeners) {
            pli.projectCreated(this, creationOnly);
        }
    }

    private void fireProjectRenamed() {
        setChanged();
        notifyObservers(new ProjectEvent(ProjectEvent.Type.PROJECT_RENAMED, this));
    }

    private void fireProjectSaved() {
        setChanged();
        notifyObservers(new ProjectEvent(ProjectEvent.Type.PROJECT_SAVED, this));
    }

    private void fireProjectSaveFailed(final ProjectReadWriteException ex) {
        // The exception travels as the event's changed object; saveAndWait casts it back and
        // rethrows it.
        setChanged();
        notifyObservers(new ProjectEvent(ProjectEvent.Type.PROJECT_SAVE_FAILED, ex));
    }

    private void firePluginActivated(final ProjectPluginItem item) {
        setChanged();
        notifyObservers(new ProjectEvent(ProjectEvent.Type.PLUGIN_ACTIVATED, item));
    }

    private void firePluginDeactivated(final ProjectPluginItem item) {
        setChanged();
        notifyObservers(new ProjectEvent(ProjectEvent.Type.PLUGIN_DEACTIVATED, item));
    }

    private void fireMainFileChanged(final File file, final String args) {
        setChanged();
        notifyObservers(new ProjectEvent(ProjectEvent.Type.MAIN_FILE_CHANGED, file));
        for (final ProjectFileListenerInterface pfli : fProjectFileListeners) {
            pfli.mainFileChanged(file, args);
        }
    }

    private void fireFileAdded(final File file) {
        setChanged();
        notifyObservers(new ProjectEvent(ProjectEvent.Type.FILE_ADDED, file));
        for (final ProjectFileListenerInterface pfli : fProjectFileListeners) {
            pfli.fileAdded(file);
        }
    }

    private void fireFilesAdded(final File[] files) {
        setChanged();
        notifyObservers(new ProjectEvent(ProjectEvent.Type.FILES_ADDED, files));
        for (final ProjectFileListenerInterface pfli : fProjectFileListeners) {
            for (File file : files) {
                pfli.fileAdded(file);
            }
        }
    }

    private void fireNewFileAdded(final File file) {
        setChanged();
        notifyObservers(new ProjectEvent(ProjectEvent.Type.NEW_FILE_ADDED, file));
        for (final ProjectFileListenerInterface pfli : fProjectFileListeners) {
            pfli.fileAdded(file);
        }
    }

    private void fireFileRemoved(final File file) {
        setChanged();
        notifyObservers(new ProjectEvent(ProjectEvent.Type.FILE_REMOVED, file));
        for (final ProjectFileListenerInterface pfli : fProjectFileListeners) {
            pfli.fileRemoved(file);
        }
    }

    private void fireFileRenamed(final File oldFile, final File newFile) {
        setChanged();
        notifyObservers(new ProjectEvent(ProjectEvent.Type.FILE_RENAMED, newFile));
        for (final ProjectFileListenerInterface pfli : fProjectFileListeners) {
            pfli.fileRemoved(oldFile);
            pfli.fileAdded(newFile);
        }
    }

    /**
     * An inner class, so instances belong to a Project; its constructor is package-private, so
     * only this package creates it.
     */
    public class FileNotInProjectException extends Exception {
        FileNotInProjectException(final String msgIn) {
            super(msgIn);
        }
    }
}
