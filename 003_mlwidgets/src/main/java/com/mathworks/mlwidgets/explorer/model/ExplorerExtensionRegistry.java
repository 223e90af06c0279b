/*
 * Builds the one shared ExtensionRegistry the file explorer uses, filling it with new-file
 * templates, file info providers, action providers and a zip auto-mounter. The static initializer
 * runs init once when the class is loaded, so getInstance already returns a populated registry,
 * and init clears the registry before adding so a later call rebuilds it rather than adding to it.
 * Which entries are added depends on the NO_PLUGINS preference and on what
 * Matlab.isMatlabAvailable() reports at the moment init runs. Classes from this module are passed
 * by Class.getName(), others as literal class-name strings, so none of the latter needs an import
 * here.
 */
package com.mathworks.mlwidgets.explorer.model;

import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.mlwidgets.explorer.extensions.archive.ZipFileActionProvider;
import com.mathworks.mlwidgets.explorer.extensions.archive.ZipFileContentInfoProvider;
import com.mathworks.mlwidgets.explorer.extensions.archive.ZipFileInfoProvider;
import com.mathworks.mlwidgets.explorer.extensions.archive.ZipFileMounter;
import com.mathworks.mlwidgets.explorer.extensions.archive.ZipFileTemplate;
import com.mathworks.mlwidgets.explorer.extensions.basic.BasicTableActionProvider;
import com.mathworks.mlwidgets.explorer.extensions.basic.CoreActionProvider;
import com.mathworks.mlwidgets.explorer.extensions.basic.DefaultFileInfoProvider;
import com.mathworks.mlwidgets.explorer.extensions.basic.ImageFileInfoProvider;
import com.mathworks.mlwidgets.explorer.extensions.basic.MacPackageInfoProvider;
import com.mathworks.mlwidgets.explorer.extensions.basic.PFileInfoProvider;
import com.mathworks.mlwidgets.explorer.extensions.basic.TextFileInfoProvider;
import com.mathworks.mlwidgets.explorer.extensions.matlab.BlankMFileTemplate;
import com.mathworks.mlwidgets.explorer.extensions.matlab.ClassMFileTemplate;
import com.mathworks.mlwidgets.explorer.extensions.matlab.EditorFileInfoProvider;
import com.mathworks.mlwidgets.explorer.extensions.matlab.ExampleMFileTemplate;
import com.mathworks.mlwidgets.explorer.extensions.matlab.FIGFileInfoProvider;
import com.mathworks.mlwidgets.explorer.extensions.matlab.FunctionMFileTemplate;
import com.mathworks.mlwidgets.explorer.extensions.matlab.GUIDEFileInfoProvider;
import com.mathworks.mlwidgets.explorer.extensions.matlab.MATFileInfoProvider;
import com.mathworks.mlwidgets.explorer.extensions.matlab.MEXFileInfoProvider;
import com.mathworks.mlwidgets.explorer.extensions.matlab.MFileInfoProvider;
import com.mathworks.mlwidgets.explorer.extensions.matlab.MFolderInfoProvider;
import com.mathworks.mlwidgets.explorer.extensions.matlab.MatlabCodeFileActionProvider;
import com.mathworks.mlwidgets.explorer.extensions.matlab.PathAffordanceActionProvider;
import com.mathworks.mlwidgets.explorer.extensions.matlab.ReportActionProvider;
import com.mathworks.mlwidgets.explorer.extensions.matlab.RunnableFileInfoProvider;

/**
 * Final with a private constructor, so it only holds the static registry and can be neither
 * instantiated nor subclassed.
 */
public final class ExplorerExtensionRegistry {
    /**
     * Static initializers run in textual order, so this field is assigned before the static block
     * calls init; placing the block above it would make init dereference null.
     */
    private static final ExtensionRegistry REGISTRY = new ExtensionRegistry();

    static {
        init();
    }

    /**
     * Private so that no instances exist; all access goes through getInstance.
     */
    private ExplorerExtensionRegistry() {
    }

    /**
     * Returns the same instance on every call, so all callers share its contents and a later init
     * call changes what each of them sees.
     */
    public static ExtensionRegistry getInstance() {
        return REGISTRY;
    }

    /**
     * Synchronized on the class so two concurrent rebuilds cannot interleave their clear and add
     * calls; package-private, so only code in this package can trigger a rebuild. A change to
     * NO_PLUGINS or to MATLAB availability takes effect only when init runs again.
     */
    static synchronized void init() {
        // Call 'clear()' to remove any previous registrations
        REGISTRY.clear();

        // Templates are added in this sequence: blank, the class named NewLiveScriptTemplate given
        // by name through addExtension rather than as an instance, function, example, class, and
        // the zip template at the very end of init.
        REGISTRY.addNewFileTemplate(new BlankMFileTemplate());
        REGISTRY.addExtension("com.mathworks.mde.liveeditor.NewLiveScriptTemplate");
        REGISTRY.addNewFileTemplate(new FunctionMFileTemplate());
        REGISTRY.addNewFileTemplate(new ExampleMFileTemplate());
        REGISTRY.addNewFileTemplate(new ClassMFileTemplate());

        // getBoolean reads the key DocumentsNoPlugins with a default of false, so this block of
        // optional extensions is registered unless that preference has been set to true.
        if (!ExplorerPrefs.NO_PLUGINS.getBoolean()) {
            REGISTRY.addExtension("com.mathworks.toolbox.coder.screener.ScreenerActionProvider");
            REGISTRY.addExtension("com.mathworks.toolbox.simulink.desktopintegration.SimulinkFileInfoProvider");
            REGISTRY.addExtension("com.mathworks.toolbox.simulink.desktopintegration.SimulinkPackageFileInfoProvider");
            REGISTRY.addExtension("com.mathworks.toolbox.simulink.desktopintegration.SimulinkProtectedModelFileInfoProvider");
            REGISTRY.addExtension("com.mathworks.toolbox.simulink.desktopintegration.SimulinkCacheFileInfoProvider");
            REGISTRY.addExtension("com.mathworks.toolbox.simulink.slvnv.ReqFileInfoProvider");
            REGISTRY.addExtension("com.mathworks.toolbox.slproject.project.ProjectFileInfoProvider");
            REGISTRY.addExtension("com.mathworks.toolbox.sldependencyanalysis.ManifestFileInfoProvider");
            REGISTRY.addExtension("com.mathworks.toolbox.simulink.desktopintegration.MdlFileTemplate");
            REGISTRY.addExtension("com.mathworks.toolbox.simulink.datadictionary.desktopintegration.SLDDFileInfoProvider");
            REGISTRY.addExtension("com.mathworks.project.impl.ProjectFileInfoProvider");
            REGISTRY.addExtension("com.mathworks.toolbox.sl3d.explorer.WRLFileInfoProvider");
            REGISTRY.addExtension("com.mathworks.webintegration.fileexchange.ui.explorer.FileExchangeInfoProvider");
            REGISTRY.addExtension("com.mathworks.toolbox.distcomp.ui.desk.RunBatchJobActionProvider");
        }

        // Some extensions are 'always' available
        REGISTRY.addExtension(PathAffordanceActionProvider.class.getName());

        // The diff action provider is registered only if Matlab.isMatlabAvailable() returns true
        // at the time init runs.
        if (Matlab.isMatlabAvailable()) {
            REGISTRY.addExtension("com.mathworks.mde.difftool.DiffActionProvider");
        }

        // file info providers
        REGISTRY.addExtension("com.mathworks.toolbox.matlab.appdesigner.MlappFileInfoProvider");
        // Every registration from here to the end of init is unconditional, so it is present
        // whatever NO_PLUGINS or MATLAB availability say.
        REGISTRY.addExtension("com.mathworks.toolboxmanagement.ToolboxFileInfoProvider");

        REGISTRY.addExtension("com.mathworks.toolbox.shared.mldatx.MLDATXFileInfoProvider");

        REGISTRY.addExtension("com.mathworks.appmanagement.AppFileInfoProvider");

        REGISTRY.addExtension("com.mathworks.toolbox.shared.hwconnectinstaller.common.SignpostFileInfoProvider");

        REGISTRY.addExtension("com.mathworks.sourcecontrol.SCAdapterActionProvider");
        // For these top-level classes Class.getName() yields the fully qualified name, the same
        // form as the string literals used for the other extensions.
        REGISTRY.addExtension(ImageFileInfoProvider.class.getName());
        REGISTRY.addExtension(MFileInfoProvider.class.getName());
        REGISTRY.addExtension("com.mathworks.mde.liveeditor.MlxFileInfoProvider");
        REGISTRY.addExtension(MatlabCodeFileActionProvider.class.getName());
        REGISTRY.addExtension(MATFileInfoProvider.class.getName());
        REGISTRY.addExtension(PFileInfoProvider.class.getName());
        REGISTRY.addExtension(MEXFileInfoProvider.class.getName());
        REGISTRY.addExtension(GUIDEFileInfoProvider.class.getName());
        REGISTRY.addExtension(FIGFileInfoProvider.class.getName());
        REGISTRY.addExtension(RunnableFileInfoProvider.class.getName());

        REGISTRY.addExtension(MacPackageInfoProvider.class.getName());
        REGISTRY.addExtension("com.mathworks.storage.matlabdrivedesktop.MatlabDriveFileInfoProvider");
        REGISTRY.addExtension("com.mathworks.storage.matlabdrivedesktop.MatlabDriveActionProvider");

        REGISTRY.addExtension(MFolderInfoProvider.class.getName());
        REGISTRY.addExtension(TextFileInfoProvider.class.getName());
        REGISTRY.addExtension(ReportActionProvider.class.getName());
        REGISTRY.addExtension(ZipFileContentInfoProvider.class.getName());
        REGISTRY.addExtension(ZipFileInfoProvider.class.getName());
        REGISTRY.addExtension(ZipFileActionProvider.class.getName());
        REGISTRY.addExtension("com.mathworks.mde.explorer.PathActionProvider");
        REGISTRY.addExtension("com.mathworks.mde.explorer.NavigationActionProvider");
        REGISTRY.addExtension(CoreActionProvider.class.getName());
        REGISTRY.addExtension("com.mathworks.mde.explorer.ShowDetailsProvider");
        REGISTRY.addExtension(BasicTableActionProvider.class.getName());
        REGISTRY.addExtension(EditorFileInfoProvider.class.getName());
        REGISTRY.addExtension(DefaultFileInfoProvider.class.getName());
        REGISTRY.addExtension("com.mathworks.mde.liveeditor.OpenAsLiveCodeActionProvider");
        REGISTRY.addExtension("com.mathworks.toolbox.symbolic.liveeditor.OpenMNAsLiveScriptActionProvider");

        // Register AutoMounters
        REGISTRY.addAutoMounter(new ZipFileMounter());

        // Register file templates
        REGISTRY.addNewFileTemplate(new ZipFileTemplate());

    }

}
