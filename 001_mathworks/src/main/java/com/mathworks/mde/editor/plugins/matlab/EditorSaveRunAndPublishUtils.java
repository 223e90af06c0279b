package com.mathworks.mde.editor.plugins.matlab;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mde.editor.DialogFactory;
import com.mathworks.mde.editor.EditorStartup;
import com.mathworks.mde.editor.EditorUiUtils;
import com.mathworks.mde.editor.EditorUtils;
import com.mathworks.mde.liveeditor.LiveEditorClient;
import com.mathworks.mlservices.MatlabDebugAdapter;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mlservices.MatlabExecutionErrorHandler;
import com.mathworks.mlwidgets.configeditor.data.AbstractFileConfiguration;
import com.mathworks.mlwidgets.configeditor.data.ConfigurationManager;
import com.mathworks.mlwidgets.configeditor.data.PublishConfiguration;
import com.mathworks.mlwidgets.configeditor.data.RunConfiguration;
import com.mathworks.mlwidgets.configeditor.ui.ActionRequestListener;
import com.mathworks.mlwidgets.configeditor.ui.ConfigurationEditor;
import com.mathworks.mlwidgets.configeditor.ui.ConfigurationUiUtils;
import com.mathworks.mlwidgets.dialog.PathChange;
import com.mathworks.widgets.datamodel.FileStorageLocation;
import com.mathworks.widgets.desk.DTWindowCloser;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import org.apache.commons.lang.Validate;
import org.jetbrains.annotations.Nullable;

/**
 * Utility methods for doing configuration-based actions from the editor, including
 * the {@link com.mathworks.mlwidgets.configeditor.ui.ConfigurationEditor Configuration Editor}
 *
 */
public class EditorSaveRunAndPublishUtils {

    private static final String PATH_DIALOG_HELP_PREFIX = "ml_env_ed";
    private static ConfigurationEditor sConfigurationEditor;
    /**
     * True until the configuration editor is first requested. prime then registers the
     * desktop-close and debug hooks, and does so only once.
     */
    private static boolean sNeedToPrime = true;

    /**
     * Prepare static state of this class for use.
     */
    private static void prime() {
        // Guards against registering those hooks twice.
        assert sNeedToPrime;
        registerForMatlabDesktopCloseEvent();
        registerMatlabDebugAdapter();
        sNeedToPrime = false;
    }

    private EditorSaveRunAndPublishUtils() {
    }

    /**
     * Saves, if necessary, and then tries to perform the specified configuration action. If configuration
     * is not null, then that configuration will be used to perform the action, if the configuration's
     * associated file name and path match the editor's file name and path. Otherwise, the most recently
     * actioned configuration for the file associated with the editor will be used. If it cannot be
     * determined, then the file's default configuration will be used.
     *
     * @param editor The editor
     * @param configuration The configuration for the file associated with the editor.
     * @param type The type of configuration to do
     * @param errorHandler a caller supplied reference to an execution error handler
     *
     */
    public static void saveFileAndDoConfigurationAction(final Editor editor,
                                                        final AbstractFileConfiguration configuration,
                                                        final AbstractFileConfiguration.Type<?> type, @Nullable final MatlabExecutionErrorHandler errorHandler) {
        // default to null which should use path of editor file
        File configurationPath = null;

        // With a null configuration the path stays null. The file comparison below then never
        // matches, and the most recent or default configuration is used.
        if (configuration != null) {
            configurationPath = new File(configuration.getAssociatedPathAndFileName());
        }

        // Marks a live editor as executing, but only for non-publish actions that report status 0.
        final CompletionObserver executionStartObserver = new CompletionObserver() {
            @Override
            public void completed(int status, Object o) {
                if (type.equals(PublishConfiguration.TYPE)) {
                    return;
                }
                // status 0 means execution started successfully
                if (status == 0) {
                    if (editor instanceof LiveEditorClient) {
                        ((LiveEditorClient)editor).setAsExecuting();
                    }
                }
            }
        };

        // Nothing runs if the save is refused or the file fails the checks.
        if (editor.negotiateSave()) {
            if (!showErrorIfFileIsNotActionable(editor, type)) {
                // file has been saved
                final FileStorageLocation fileStorageLocation = (FileStorageLocation) editor.getStorageLocation();

                // Compares File pathnames, so two differently written paths to the same file count
                // as different.
                final boolean editorFileIsDifferentThanConfiguration = !fileStorageLocation.getFile().equals(configurationPath);

                final AbstractFileConfiguration configurationToUse;

                if( configuration != null && !editorFileIsDifferentThanConfiguration ) {
                    // configuration exists and points to same file as the editor
                    configurationToUse = configuration;
                }
                else {
                    // configuration could not be determined, so default to most recently actioned or default
                    configurationToUse = ConfigurationManager.getInstance().getMostRecentlyActionedConfigurationForFileOrDefault(fileStorageLocation.getFile(), type);
                }

                doConfigurationActionAfterPromptingAboutPath(configurationToUse, editor.getComponent(), errorHandler, executionStartObserver);
            }
        }
        // status 4 means cancelled
        executionStartObserver.completed(4, null);
    }

    public static void showConfigurationEditor(final Editor editor, AbstractFileConfiguration.Type<?> type) {
        // Throws IllegalArgumentException unless the editor is a buffer or is backed by a file.
        Validate.isTrue(editor.isBuffer() || editor.getStorageLocation() instanceof FileStorageLocation,
                "The editor must be backed by a file: " + editor.getStorageLocation());

        if (editor.negotiateSave()) {
            if (showErrorIfFileIsNotActionable(editor, type)) {
                return;
            }
            showConfigurationEditor(((FileStorageLocation)editor.getStorageLocation()).getFile(), type);
        }
    }

    /**
     * Uses one shared editor frame, created on demand, and brings it to the front on each call.
     */
    public static void showConfigurationEditor(File file, AbstractFileConfiguration.Type<?> type) {
        ConfigurationEditor configurationEditor = getConfigurationEditor();

        configurationEditor.showConfigurationsForFile(file, type);
        configurationEditor.getFrame().setVisible(true);
        configurationEditor.getFrame().toFront();
    }

    /**
     * Checks if the file is not a MATLAB Code file or is an invalid file name and shows an error
     * in case it is.
     * @param editor the editor whose file is checked
     * @param type the type of file action, either run or publish
     *
     * @return true if the any error was shown
     */
    public static boolean showErrorIfFileIsNotActionable(final Editor editor, AbstractFileConfiguration.Type<?> type) {
        final boolean invalidFileExtension = !MatlabPluginUtils.isMatlabCodeFile(editor);
        final boolean invalidFileName = !MatlabPluginUtils.isValidMatlabCodeFile(editor);

        // Both checks always run. The invalid-name message takes precedence over the
        // wrong-extension message. The return value says whether a dialog was shown.
        if ( invalidFileExtension || invalidFileName ) {
            final String errorMessage = invalidFileName ? ConfigurationUiUtils.getInvalidNameErrorMessage(type) : ConfigurationUiUtils.getIncorrectExtensionErrorMessage(type);
            DialogFactory.showErrorMessage(EditorUiUtils.getParentFrame(editor.getComponent()), errorMessage);
        }
        return invalidFileExtension || invalidFileName;
    }

    /**
     * Used by the configuration editor's action button, which passes no error handler and no start
     * observer.
     */
    private static void doConfigurationActionAfterPromptingAboutPath(final AbstractFileConfiguration configuration, final Component callbackComponent) {
        doConfigurationActionAfterPromptingAboutPath(configuration, callbackComponent, null, null);
    }

    private static void doConfigurationActionAfterPromptingAboutPath(final AbstractFileConfiguration configuration,
                                                                     final Component callbackComponent,
                                                                     @Nullable final MatlabExecutionErrorHandler errorHandler,
                                                                     final CompletionObserver executionStartObserver) {
        // Recorded as most recent before the path prompt, so the record stays even if the prompt
        // is cancelled.
        ConfigurationManager.getInstance().setMostRecentlyActionedConfigurationForFile(configuration);

        // Receives the result of the path prompt. Result 4 is forwarded and the action is skipped.
        // Any other result is reported to the start observer as 0, and the action runs. With no
        // start observer, the action runs for every result except 4.
        final CompletionObserver doConfigurationActionObserver = new CompletionObserver() {
            @Override
            public void completed(final int result, final Object arg) {
                // result 4 means the path prompt was cancelled
                boolean doNotDoAction = (result == 4);
                if (executionStartObserver != null) {
                    // result 4 means the path prompt was cancelled
                    if (result == 4) {
                        doNotDoAction = true;
                        executionStartObserver.completed(result, null);
                    } else {
                        executionStartObserver.completed(0, null);
                    }
                }
                if (!doNotDoAction) {
                    ConfigurationManager.getInstance().doConfigurationAction(configuration, callbackComponent, errorHandler);
                }
            }
        };

        final File associatedFile = configuration.getAssociatedFile();

        // The observer above is handed to this prompt and receives its result code.
        new PathChange(EditorUiUtils.getParentFrame(callbackComponent),
                EditorUtils.EDITOR_TITLE,
                getPathChangeWindowTitleType(configuration),
                associatedFile.getAbsolutePath(),
                associatedFile,
                EditorUtils.CUSTOM_PATH_CANCEL,
                doConfigurationActionObserver,
                PATH_DIALOG_HELP_PREFIX);
    }

    private static ConfigurationEditor getConfigurationEditor() {
        // Created on demand and cleared when its window closes, so the next call builds a new one.
        if (sConfigurationEditor == null) {
            sConfigurationEditor = new ConfigurationEditor(new ActionRequestListener() {
                @Override
                public void actionRequested(final AbstractFileConfiguration actionableConfiguration, final Component callbackComponent) {
                    doConfigurationActionAfterPromptingAboutPath(actionableConfiguration, callbackComponent);
                }
            });
            // Disabled in debug mode at creation. After that, the debug observer registered in
            // prime keeps the button in step.
            sConfigurationEditor.setActionButtonEnabled(!EditorStartup.getInDebugMode());
            sConfigurationEditor.getFrame().addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent e) {
                    sConfigurationEditor = null;
                }
            });
        }
        // Runs only on first use; later editors rely on the hooks already registered.
        if (sNeedToPrime) {
            prime();
        }
        return sConfigurationEditor;
    }

    // 0 is the run title type, 1 the publish title type
    private static int getPathChangeWindowTitleType(AbstractFileConfiguration configuration) {
        // Any type other than run or publish falls back to 0, the run title.
        int pathChangeWindowTitleType = 0;
        if (configuration.getType().equals(RunConfiguration.TYPE)) {
            pathChangeWindowTitleType = 0;
        } else if (configuration.getType().equals(PublishConfiguration.TYPE)){
            pathChangeWindowTitleType = 1;
        }
        return pathChangeWindowTitleType;
    }

    private static void registerForMatlabDesktopCloseEvent() {
        MatlabDesktopServices.getDesktop().getWindowRegistry().addCloser(new DTWindowCloser() {
            @Override
            public boolean canClose() {
                return true;
            }

            @Override
            public void close() {
                // Saves configurations when the desktop closes; canClose never blocks the close.
                ConfigurationManager.getInstance().persist(true);
            }
        });
    }

    private static void registerMatlabDebugAdapter() {
        EditorStartup.addDebugObserver(new MatlabDebugAdapter() {
            @Override
            public void doDebugMode(boolean debugMode) {
                // Null while no editor window exists. A later editor picks up the current mode
                // when it is created.
                if (sConfigurationEditor != null) {
                    sConfigurationEditor.setActionButtonEnabled(!debugMode);
                }
            }
        });
    }
}
