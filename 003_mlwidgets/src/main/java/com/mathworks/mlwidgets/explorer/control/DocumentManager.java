/*
 * Holds the process-wide registries of file info providers, action providers and new-file
 * templates, filled by init when the class is loaded. It also offers static helpers that create
 * folders and files, open locations, and look up icons and type names through
 * DocumentImpl.loadInfo. Providers are registered by class name through reflection, and a class
 * that cannot be found is skipped silently. Registration order is the order in which loadInfo
 * consults the providers, so specific ones are added before DefaultInfoProvider. Folder and file
 * creation run on a new background thread and report the new Document or an IOException back on
 * the event dispatch thread. The getters return copies of the lists, made under the class lock.
 */
package com.mathworks.mlwidgets.explorer.control;

import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.Document;
import com.mathworks.matlab.api.explorer.DocumentLocation;
import com.mathworks.matlab.api.explorer.FileInfo;
import com.mathworks.matlab.api.explorer.FileInfoProvider;
import com.mathworks.matlab.api.explorer.FileWithAttributes;
import com.mathworks.matlab.api.explorer.NewFileTemplate;
import com.mathworks.mlwidgets.explorer.model.ExplorerPrefs;
import com.mathworks.mlwidgets.explorer.archive.ArchiveActionProvider;
import com.mathworks.mlwidgets.explorer.archive.ArchiveFileInfoProvider;
import com.mathworks.mlwidgets.explorer.model.DocumentContext;
import com.mathworks.mlwidgets.explorer.model.InvalidLocationException;
import com.mathworks.mlwidgets.explorer.providers.BasicTableActionProvider;
import com.mathworks.mlwidgets.explorer.providers.CoreActionProvider;
import com.mathworks.mlwidgets.explorer.providers.DefaultInfoProvider;
import com.mathworks.mlwidgets.explorer.providers.DirectoryInfoProvider;
import com.mathworks.mlwidgets.explorer.providers.FIGFileInfoProvider;
import com.mathworks.mlwidgets.explorer.providers.GUIDEFileInfoProvider;
import com.mathworks.mlwidgets.explorer.providers.MATFileInfoProvider;
import com.mathworks.mlwidgets.explorer.providers.MEXFileInfoProvider;
import com.mathworks.mlwidgets.explorer.providers.MFileInfoProvider;
import com.mathworks.mlwidgets.explorer.providers.MacPackageInfoProvider;
import com.mathworks.mlwidgets.explorer.providers.NavigationActionProvider;
import com.mathworks.mlwidgets.explorer.extensions.basic.PFileInfoProvider;
import com.mathworks.mlwidgets.explorer.extensions.matlab.PathActionProvider;
import com.mathworks.mlwidgets.explorer.extensions.matlab.PathAffordanceActionProvider;
import com.mathworks.mlwidgets.explorer.extensions.matlab.ReportActionProvider;
import com.mathworks.mlwidgets.explorer.extensions.matlab.RunnableFileInfoProvider;
import com.mathworks.mlwidgets.explorer.extensions.basic.TextFileInfoProvider;
import com.mathworks.mlwidgets.explorer.templates.BlankMFile;
import com.mathworks.mlwidgets.explorer.templates.ClassMFile;
import com.mathworks.mlwidgets.explorer.templates.FunctionMFile;
import com.mathworks.mlwidgets.explorer.templates.MdlFile;
import com.mathworks.mlwidgets.util.MatlabFileIconUtils;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.FileSystemUtils;
import com.mathworks.util.FileUtils;
import com.mathworks.util.Log;
import com.mathworks.util.NativeJava;
import com.mathworks.util.ParameterRunnable;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;

/**
 * The DocumentManager is the class responsible for assigning the correct data providers to the
 * Explorer file model and for creating new files and directories in the model. The DocumentManager can be used by code outside of the
 * Explorer package to control whether to provide a particular kind of information via the Explorer
 */
@SuppressWarnings({"JavaDoc", "UnusedDeclaration"})
public final class DocumentManager
{
    // The order of entries matters: lookups walk this list from first to last.
    private static final List<FileInfoProvider> sInfoProviders = new ArrayList<FileInfoProvider>();
    private static final List<ActionProvider> sActionProviders = new ArrayList<ActionProvider>();
    private static final List<NewFileTemplate> sNewFileTemplates = new ArrayList<NewFileTemplate>();

    static {
        // Runs once per class load: the registries are filled first, then RefreshDaemon is
        // initialized.
        init();
        RefreshDaemon.init();
    }

    private DocumentManager()
    {
        // Don't let anyone construct this
    }

    static synchronized void init()
    {
        // Only the info provider and template lists are cleared before refilling; sActionProviders
        // is not cleared here.
        sInfoProviders.clear();
        sNewFileTemplates.clear();

        // When the NO_PLUGINS preference is set, these optional providers are never registered;
        // when their classes are absent, addProvider skips them.
        if (!ExplorerPrefs.NO_PLUGINS.getBoolean()) {
            addProvider("com.mathworks.toolbox.simulink.project.SimulinkFileInfoProvider");  // Get a provider for Simulink Files and Models

            addProvider("com.mathworks.toolbox.simulink.project.SimulinkProtectedModelFileInfoProvider"); // Get a file info provider for protected models

            addProvider("com.mathworks.toolbox.simulink.manifests.ManifestFileInfoProvider"); // Get a provider for Manifests

            addProvider("com.mathworks.mde.deploytool.ProjectFileInfoProvider");   // Get provider for deploytool projects

            addProvider("com.mathworks.toolbox.sl3d.explorer.WRLFileInfoProvider");

        }

        // Registered before the built-in providers, so their entries come first in the action
        // list.
        addProvider(PathAffordanceActionProvider.class.getName());
        addProvider("com.mathworks.mde.explorer.DiffActionProvider");
        addProvider("com.mathworks.mde.explorer.SourceControlActionProvider");
        addProvider("com.mathworks.mde.explorer.RunConfigurationsActionProvider");

        // More specific info providers come before DirectoryInfoProvider and TextFileInfoProvider,
        // so the first applicable match is the most specific one.
        addProvider(MFileInfoProvider.class.getName());
        addProvider(MATFileInfoProvider.class.getName());
        addProvider(PFileInfoProvider.class.getName());
        addProvider(MEXFileInfoProvider.class.getName());
        addProvider(GUIDEFileInfoProvider.class.getName());
        addProvider(FIGFileInfoProvider.class.getName());
        addProvider(RunnableFileInfoProvider.class.getName());
        addProvider(MacPackageInfoProvider.class.getName());
        addProvider(DirectoryInfoProvider.class.getName());
        addProvider(TextFileInfoProvider.class.getName());

        addProvider(ReportActionProvider.class.getName());
        addProvider(ArchiveFileInfoProvider.class.getName());
        addProvider(ArchiveActionProvider.class.getName());
        addProvider(PathActionProvider.class.getName());
        addProvider(NavigationActionProvider.class.getName());
        addProvider(CoreActionProvider.class.getName());
        addProvider(BasicTableActionProvider.class.getName());
        // Added last among the info providers in init, so it answers only when no earlier provider
        // returned info.
        addProvider(DefaultInfoProvider.class.getName());

        addNewFileTemplate(new BlankMFile());
        addNewFileTemplate(new FunctionMFile());
        addNewFileTemplate(new ClassMFile());
        // Make sure Simulink is installed before adding.
        if (isSimulinkInstalled()) {
            addNewFileTemplate(new MdlFile());
        }
    }

    static boolean isSimulinkInstalled() {
        // The relative path is written with '/' and converted to the platform separator; the
        // result is true only for an existing directory.
        File simulink = new File(Matlab.matlabRoot(), "/toolbox/simulink/simulink".replace('/', File.separatorChar));
        return simulink.exists() && simulink.isDirectory();
    }

    public static boolean isValidProjectNameChar(char ch) {
        // Returns true unless ch is one of the listed characters: 'a' gives true and '?' gives
        // false.
        return "*:<>?\\/|".indexOf(ch) < 0;
    }

    public static List<String> getFileExclusionOptions() {
        // Fixed default patterns; Arrays.asList gives a fixed-size list, so callers cannot add to
        // it.
        return Arrays.asList("*.asv");
    }

    public static List<String> getFolderExclusionOptions() {
        return Arrays.asList("CVS");
    }

    // Resolves the class by name; ClassNotFoundException leaves clazz null and nothing is
    // registered.
    public static void addProvider(String className)
    {
        Class clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException ignored) {
        }
        if (clazz != null) {
            try {
                // Each check creates a new instance, so a class that implements both interfaces is
                // registered in both lists as separate objects.
                clazz.newInstance();
                if (clazz.newInstance() instanceof FileInfoProvider) {
                    addInfoProvider((FileInfoProvider) clazz.newInstance());
                }
                if (clazz.newInstance() instanceof ActionProvider) {
                    addActionProvider((ActionProvider) clazz.newInstance());
                }
            } catch (final Exception e) {
                Log.logException(e);  // Log failure and continue executing.
            }
        }
    }

    // Throws when no action provider is registered; otherwise it returns a Vector copy, so callers
    // can iterate without holding the class lock.
    public static synchronized List<ActionProvider> getActionProviders()
    {
        if (sActionProviders.isEmpty())
            throw new IllegalStateException("No action providers are registered");

        return new Vector<ActionProvider>(sActionProviders);
    }

    public static void addInfoProvider(FileInfoProvider theProvider)
    {
        // Appended after the providers from init, so DefaultInfoProvider is consulted before it.
        sInfoProviders.add(theProvider);
    }

    private static void addActionProvider(ActionProvider theProvider)
    {
        sActionProviders.add(theProvider);
    }

    static synchronized List<FileInfoProvider> getInfoProviders()
    {
        if (sInfoProviders.isEmpty())
            throw new IllegalStateException("No info providers are registered");

        return new Vector<FileInfoProvider>(sInfoProviders);
    }

    public static void addNewFileTemplate(NewFileTemplate theTemplate)
    {
        sNewFileTemplates.add(theTemplate);
    }

    // Unlike the provider getters, this returns an empty copy instead of throwing when no template
    // is registered.
    public static synchronized List<NewFileTemplate> getNewFileTemplates()
    {
        return new Vector<NewFileTemplate>(sNewFileTemplates);
    }

    public static void createNewDirectory(
            final DocumentLocation location,
            final ParameterRunnable<Document> finishCode,
            final ParameterRunnable<IOException> exceptionHandler)
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                // location must be a DirectoryLocation; the cast has no check, and a failure here
                // is not sent to exceptionHandler.
                File dir = ((DirectoryLocation) location).getFile();
                String name = "New Folder";
                // Picks the first free name: if "New Folder" and "New Folder (2)" exist, the
                // result is "New Folder (3)".
                for (int i = 2; new File(dir, name).exists() && i < Integer.MAX_VALUE; ++i) {
                    name = "New Folder (" + i + ")";
                }

                File newDir = new File(dir, name);
                // Checks again that the folder is missing; if it now exists or mkdir fails, the
                // handler receives an IOException. On success, watchers are notified before
                // finishCode runs on the EDT.
                if (!newDir.exists() && newDir.mkdir()) {
                    FileSystemUtils.getFileSystemNotifier().created(newDir);
                    MJUtilities.runOnEventDispatchThread(finishCode, new DocumentImpl(newDir));
                } else {
                    MJUtilities.runOnEventDispatchThread(exceptionHandler,
                                                         new IOException("Could not create " + newDir.getAbsolutePath()));
                }
            }
        }).start();
    }

    public static void createNewFile(
            final NewFileTemplate argTemplate,
            final DocumentLocation argLocation,
            final ParameterRunnable<Document> finishCode,
            final ParameterRunnable<IOException> exceptionHandler)
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                try {
                    // This IllegalArgumentException escapes the catch below, which handles only
                    // IOException, so it ends the thread without calling exceptionHandler.
                    if (!(argLocation instanceof DirectoryLocation)) {
                        throw new IllegalArgumentException("You can only add a file to a directory or a project");
                    }

                    File dir = ((DirectoryLocation) argLocation).getFile();
                    String defaultFilename = argTemplate.getDefaultFileName(dir);

                    // Splits the template's default name at its last dot: "a.b.m" gives prefix
                    // "a.b" and suffix ".m"; a name without a dot gives the whole name and an
                    // empty suffix.
                    int firstDot = defaultFilename.lastIndexOf('.');
                    String prefix = defaultFilename;
                    String suffix = "";
                    if (firstDot >= 0) {
                        prefix = defaultFilename.substring(0, firstDot);
                        suffix = defaultFilename.substring(firstDot);
                    }

                    // newFile is the name FileUtils.getNextNamedFile returns for that prefix and
                    // suffix in dir.
                    File newFile = FileUtils.getNextNamedFile(dir, prefix, suffix, false, "", new FileFilter[0]);

                    String freeFileName = newFile.getName();
                    String freeFileNamePrefix;
                    // The template receives the name actually returned, without its last
                    // extension, rather than the default prefix.
                    int firstFreeFileNameDot = freeFileName.lastIndexOf('.');
                    freeFileNamePrefix = freeFileName;
                    if (firstFreeFileNameDot >= 0) {
                        freeFileNamePrefix = freeFileName.substring(0, firstFreeFileNameDot);
                    }
                    // Content is written before watchers are notified and finishCode runs, so
                    // listeners see the finished file.
                    argTemplate.writeDefaultContent(newFile, freeFileNamePrefix);
                    FileSystemUtils.getFileSystemNotifier().created(newFile);
                    MJUtilities.runOnEventDispatchThread(finishCode, new DocumentImpl(newFile));
                } catch (IOException e) {
                    MJUtilities.runOnEventDispatchThread(exceptionHandler, e);
                }
            }
        }).start();
    }

    // Runs on the caller's thread and rewrites an existing file with template content; IOException
    // propagates, and watchers get "changed" rather than "created".
    public static void updateNewFile(Document theDoc, NewFileTemplate theTemplate) throws IOException
    {
        String name = theDoc.getFile().getName();
        // The template receives the name without its last extension: "foo.m" gives "foo".
        int index = name.lastIndexOf('.');
        if (index >= 0) {
            name = name.substring(0, index);
        }

        theTemplate.writeDefaultContent(theDoc.getFile(), name);
        FileSystemUtils.getFileSystemNotifier().changed(theDoc.getFile());
    }

    public static DocumentContext open(File theFile, boolean includeHiddenFiles)
            throws InvalidLocationException
    {
        // An InvalidLocationException from getLocation propagates to the caller.
        return new DocumentContext(FileNamespace.getInstance(), FileNamespace.getInstance().getLocation(theFile), includeHiddenFiles);
    }

    public static boolean isValid(DocumentLocation theLocation)
    {
        // Locations that are not directories always count as valid; directory locations are valid
        // only while their folder exists.
        return !(theLocation instanceof DirectoryLocation) ||
                ((DirectoryLocation) theLocation).getFile().exists();
    }

    public static Icon getFileIcon(File argData)
    {
        // Asks the file system for the directory flag on every call.
        return getFileIcon(argData, argData.isDirectory());
    }

    public static Icon getFileIcon(File argData, boolean isDirectory)
    {
        // Size and date are zero because only the file and its directory flag are known; a
        // provider icon is preferred, otherwise MatlabFileIconUtils supplies one.
        FileInfo fileInfo = DocumentImpl.loadInfo(new FileWithAttributes(argData, 0, 0, isDirectory));
        return fileInfo.getIcon() != null ? fileInfo.getIcon() : MatlabFileIconUtils.getFileIcon(argData, isDirectory);
    }

    public static String getTypeName(File argData, boolean isDirectory)
    {
        FileInfo fileInfo = DocumentImpl.loadInfo(new FileWithAttributes(argData, 0, 0, isDirectory));
        // If no provider names the type, the default name is derived from a temporary DocumentImpl
        // whose stat has zero numeric fields and carries only the directory flag.
        return fileInfo.getTypeName() != null ? fileInfo.getTypeName() : DocumentUtils.getDefaultTypeName(new DocumentImpl
                (argData,new StatWrapper(new NativeJava.StatEntry(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, isDirectory,
                                                                  false))));
    }

    public static Document retrieveDocument(File file) {
        // Each call creates a new instance with a fresh stat; instances for the same path are
        // equal by equals, not identical.
        return new DocumentImpl(file);
    }

    public static void addToForcedHiddenFiles(File file)
    {
        // Delegates to DirectoryListing, which keeps the forced-hidden set.
        DirectoryListing.addToForcedHiddenFiles(file);
    }

    public static void removeFromForcedHiddenFiles(File file)
    {
        DirectoryListing.removeFromForcedHiddenFiles(file);
    }
}
