/*
 * Adds a run-and-time toolstrip button for an editor. Clicking it saves the file, prepares the
 * MATLAB path, then runs the file's run expression under the profiler and opens the profile
 * viewer; the tooltip shows that same expression for file-backed documents. Control moves from the
 * Swing action through the PathChange completion callback to runProfiler, which posts to the event
 * queue and issues MATLAB requests in turn: mark the viewer in progress, profile on, execute, then
 * an empty statement whose completion opens the viewer.
 */
package com.mathworks.mde.editor;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mde.editor.plugins.matlab.EditorSaveRunAndPublishUtils;
import com.mathworks.mde.editor.plugins.matlab.MatlabPluginUtils;
import com.mathworks.mde.liveeditor.LiveEditorClient;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlservices.MatlabExecutionErrorHandler;
import com.mathworks.mlwidgets.configeditor.data.ConfigurationManager;
import com.mathworks.mlwidgets.configeditor.data.RunConfiguration;
import com.mathworks.mlwidgets.dialog.PathChange;
import com.mathworks.mvm.exec.MvmException;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.ToolTipProvider;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.widgets.datamodel.FileStorageLocation;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.Action;

import org.jetbrains.annotations.NotNull;

public class ProfilerButton {
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(ProfilerButton.class.getPackage().getName() + ".resources.RES_Editor_Toolstrip");
    private final TSToolSet fToolSet;
    private final Editor fEditor;

    public ProfilerButton(final @NotNull TSToolSet toolSet, final @NotNull Editor editor) {
        fToolSet = toolSet;
        fEditor = editor;
    }

    public void populate() {
        final Action action = createAction();
        // The decorator and the action are both registered under the "run_and_time" key, and the
        // tooltip provider travels on the action as a property.
        action.putValue("toolTipProvider", createToolTipProvider());
        fToolSet.addDecorator("run_and_time", EditorToolSetFactory.createToolTipRegistrationDecorator());
        fToolSet.configureAndAdd("run_and_time", action);
    }

    private ToolTipProvider createToolTipProvider() {
        return new ToolTipProvider() {
            @Override
            public String getToolTipText() {
                // Only a file-backed document has a backing file to look up a run configuration
                // for; otherwise a generic description is shown.
                if (fEditor.getStorageLocation() instanceof FileStorageLocation) {
                    return MessageFormat.format(BUNDLE.getString("profiler.tooltip"), getExpressionToRun());
                } else {
                    return BUNDLE.getString("Tool.run_and_time.Description");
                }
            }

            @Override
            public String getToolTipText(final MouseEvent event) {
                return getToolTipText();
            }
        };
    }

    private Action createAction() {
        return new MJAbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent event) {
                // The three checks short-circuit in order: a cancelled save stops before the
                // storage type is checked, and the actionability check, which may show an error,
                // runs only for file-backed documents.
                if (fEditor.negotiateSave() && // If user is not canceling a save request
                    fEditor.getStorageLocation() instanceof FileStorageLocation && // File backed document
                    !EditorSaveRunAndPublishUtils.showErrorIfFileIsNotActionable(fEditor, RunConfiguration.TYPE)) {
                    final File file = MatlabPluginUtils.getBackingFile(fEditor);
                    // The observer runs the profiler whatever status comes back; only a zero
                    // status on a live editor first marks that editor as executing.
                    new PathChange(EditorUiUtils.getParentFrame(fEditor.getComponent()), EditorUtils.EDITOR_TITLE, 0,
                                   file.getAbsolutePath(), file, new CompletionObserver() {
                        @Override
                        public void completed(int status, Object value) {
                            if (status == 0 && fEditor instanceof LiveEditorClient) {
                                ((LiveEditorClient) fEditor).setAsExecuting();
                            }
                            runProfiler();
                        }
                    }, "ml_env_ed");
                }
            }
        };
    }

    private void runProfiler() {
        // The run is posted to the event queue rather than done inside the completion callback,
        // and the expression is read at that later time.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                runProfiler(getExpressionToRun());
            }
        });
    }

    private String getExpressionToRun() {
        final File backingFile = MatlabPluginUtils.getBackingFile(fEditor);
        // Takes the run configuration most recently actioned for the backing file, or the default,
        // and returns its MATLAB expression.
        return ConfigurationManager.getInstance().getMostRecentlyActionedConfigurationForFileOrDefault(
            backingFile, RunConfiguration.TYPE).getMatlabExpressionToRun();
    }

    public static void runProfiler(final String expression) {
        final Matlab matlab = new Matlab();
        // Put an "InProgress" in ProfierView before starting to run
        matlab.evalConsoleOutput("try; " +
                "matlab.internal.profileviewer.ProfileViewerService.getInstance(matlab.internal.profileviewer.ProfilerType.MATLAB).setLastRunAndTime('" + expression.replaceAll("'", "''") + "', true);" +
                "end");
        matlab.evalConsoleOutput("profile on");
        // On an execution error the handler both turns profiling off and passes the last
        // MException report to the viewer, so the profiler is not left on.
        MLExecuteServices.executeCommand(expression, new MatlabExecutionErrorHandler() {
            @Override
            public void handleError(final MvmException exception) {
                // Turn the profiler off and report the error to the profile viewer.
                final String command = "try; " +
                "profile off; " +
                "matlab.internal.profileviewer.ProfileViewerService.getInstance(matlab.internal.profileviewer.ProfilerType.MATLAB).setLastRunAndTimeError(MException.last.getReport());" +
                "end";
                matlab.evalConsoleOutput(command);
            }
        });
        // Eval an empty statement, then open the viewer once it completes
        matlab.eval(";", new CompletionObserver() {
            @Override
            public void completed(int arg0, Object arg1) {
                matlab.eval("profile viewer", new MatlabListener() {
                    @Override
                    public void matlabEvent(MatlabEvent arg0) {
                        int status = Matlab.getExecutionStatus(arg0.getStatus());
                        // A nonzero execution status from opening the viewer turns profiling off;
                        // a zero status leaves it on.
                        if (status != 0) {
                            // If there was an error in getting the viewer up, turn off the profiler
                            matlab.evalConsoleOutput("profile off");
                        }
                    }
                });
            }
        });
    }

}
