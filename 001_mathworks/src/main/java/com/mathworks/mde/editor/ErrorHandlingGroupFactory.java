package com.mathworks.mde.editor;

import com.mathworks.mde.editor.plugins.matlab.MatlabDebugActions;
import com.mathworks.mde.editor.plugins.matlab.MatlabErrorHandlingOptionsListDecorator;
import com.mathworks.mvm.MVM;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingAdapter;
import com.mathworks.services.settings.SettingChangeEvent;
import com.mathworks.services.settings.SettingException;
import com.mathworks.services.settings.SettingListener;
import com.mathworks.services.settings.SettingNotFoundException;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;
import com.mathworks.util.Disposable;
import com.mathworks.util.Log;

import java.util.ResourceBundle;

public class ErrorHandlingGroupFactory {

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.editor.resources.RES_Editor_Toolstrip");
    private static final String SHOW_DB_IF_CAUGHT_ERROR_SETTING = "ShowPauseOnCaughtErrorOption";

    /**
     * Add the "Error Handling" group tool and its children ("Stop if Error", "Stop if Warning", "Stop if NaN/Inf", "Stop if Caught Error") to the
     * given set of tools, and append the group to each of the target tools.
     */
    public static Disposable addErrorHandlingGroupTools(final TSToolSetContents set, String...targetGroups) {
        set.addTool(new TSToolSetContents.ToolParameters("run_menu_error_handling_group")
                .setType(TSToolSetContents.ToolType.GROUP)
                .setLabel(BUNDLE.getString("Tool.run_menu_error_handling_group.Label"))
                .setStyle(ListStyle.SINGLE_LINE_DESCRIPTION));

        // Each checkbox declares a dependency on the group id, tying it to
        // "run_menu_error_handling_group".
        set.addTool(new TSToolSetContents.ToolParameters("stop_if_error")
                .setType(TSToolSetContents.ToolType.CHECK_BOX)
                .setLabel(BUNDLE.getString("Tool.stop_if_error.Label"))
                .setDescription(BUNDLE.getString("Tool.stop_if_error.Description")),
                new TSToolSetContents.Dependency("run_menu_error_handling_group"));

        set.addTool(new TSToolSetContents.ToolParameters("stop_if_warning")
                .setType(TSToolSetContents.ToolType.CHECK_BOX)
                .setLabel(BUNDLE.getString("Tool.stop_if_warning.Label"))
                .setDescription(BUNDLE.getString("Tool.stop_if_warning.Description")),
                new TSToolSetContents.Dependency("run_menu_error_handling_group"));

        set.addTool(new TSToolSetContents.ToolParameters("stop_if_nanInf")
                .setType(TSToolSetContents.ToolType.CHECK_BOX)
                .setLabel(BUNDLE.getString("Tool.stop_if_nanInf.Label"))
                .setDescription(BUNDLE.getString("Tool.stop_if_nanInf.Description")),
                new TSToolSetContents.Dependency("run_menu_error_handling_group"));

        set.addTool(new TSToolSetContents.ToolParameters("stop_if_caught_error")
                .setType(TSToolSetContents.ToolType.CHECK_BOX)
                .setLabel(BUNDLE.getString("Tool.stop_if_caught_error.Label"))
                .setDescription(BUNDLE.getString("Tool.stop_if_caught_error.Description")),
                new TSToolSetContents.Dependency("run_menu_error_handling_group"));

        // These lookups depend on the addTool calls above having registered these ids.
        final TSToolSetContents.Tool errorHandlingGroup = set.getTool("run_menu_error_handling_group");
        final TSToolSetContents.Tool stopIfCaughtError = set.getTool("stop_if_caught_error");

        for (String target : targetGroups) {
            TSToolSetContents.Tool targetTool = set.getTool(target);
            // Appends the shared group to the end of each target's children, so every target shows
            // the same group Tool instance. Each target name must already exist in the set.
            targetTool.addChild(targetTool.getChildren().size(), errorHandlingGroup);
        }

        // Runs after the group is attached to its targets, so a hidden caught-error option is
        // removed from the one shared group that every target shows.
        applyPreferences(errorHandlingGroup, stopIfCaughtError);

        return createListenerDisposable(errorHandlingGroup, stopIfCaughtError);
    }

    /**
     * Add actions for the error handling tools to the given tool set, and add a list decorator built from those actions to each of the target
     * tools.
     */
    public static void attachErrorHandlingGroupActions(TSToolSet set, String...targetGroups) {
        MJAbstractAction dbStopIfError = MatlabDebugActions.createDBStopIfErrorAction();
        MJAbstractAction dbStopIfWarning = MatlabDebugActions.createDBStopIfWarningAction();
        MJAbstractAction dbStopIfNanInf = MatlabDebugActions.createDBStopIfNanInfAction();
        MJAbstractAction dbStopIfCaughtError = MatlabDebugActions.createDbStopIfCaughtErrorAction();

        // These ids must match the tool ids registered in addErrorHandlingGroupTools, so that each
        // action binds to its checkbox.
        set.configureAndAdd("stop_if_error", dbStopIfError);
        set.configureAndAdd("stop_if_warning", dbStopIfWarning);
        set.configureAndAdd("stop_if_nanInf", dbStopIfNanInf);
        set.configureAndAdd("stop_if_caught_error", dbStopIfCaughtError);

        // The decorator receives the same action instances that were bound above, in the order
        // error, warning, NaN/Inf, caught error.
        MatlabErrorHandlingOptionsListDecorator errHandlingListDecorator = new MatlabErrorHandlingOptionsListDecorator(
                dbStopIfError,
                dbStopIfWarning,
                dbStopIfNanInf,
                dbStopIfCaughtError);

        for (String target : targetGroups) {
            set.addListDecorator(target, errHandlingListDecorator);
        }
    }

    /**
     * Returns true if the editor display setting "ShowPauseOnCaughtErrorOption" is available and set.
     */
    public static boolean shouldShowDbStopIfCaughtError() {
    	boolean showCaughtErrorOption = false;
    	try {
    		Setting<Boolean> showCaughtErrorSetting = getDbStopIfCaughtErrorSetting();
            // A null setting, meaning the path or setting could not be resolved, counts as false
            // without calling get().
            showCaughtErrorOption = showCaughtErrorSetting != null && showCaughtErrorSetting.get();
        } catch (SettingException e) {
            // Default to false
        }
        return showCaughtErrorOption;
    }

    // Return the path to the editor display settings (matlab.editor.displaysettings)
    public static SettingPath getEditorDisplaySettingsPath() {
        SettingPath displaysettingsPath;
        // Returns null when the settings path does not exist, so callers must handle a null path.
        MVM mvm = MvmContext.get();
        try {
            displaysettingsPath = new SettingPath(mvm, "matlab", "editor", "displaysettings");
        } catch (SettingNotFoundException e) {
            displaysettingsPath = null;
        }
        return displaysettingsPath;
    }

    /**
     * If the editor display setting "ShowPauseOnCaughtErrorOption" is false, then remove the "Stop if Caught Error" option from the error
     * handling group.
     */
    public static void applyPreferences(TSToolSetContents.Tool errorHandlingGroup, TSToolSetContents.Tool stopIfCaughtError) {
        try {
            Setting<Boolean> showCaughtErrorSetting = getDbStopIfCaughtErrorSetting();
            // If the setting cannot be built, getDbStopIfCaughtErrorSetting returns null, and the
            // option is then removed, as a null setting counts as false.
            boolean removeCaughtErrorOption = showCaughtErrorSetting == null || !showCaughtErrorSetting.get();
            if (removeCaughtErrorOption) {
                errorHandlingGroup.removeChild(stopIfCaughtError);
            }
        } catch (SettingException e) {
            Log.logException(e);
        }
    }

    public static Setting<Boolean> getDbStopIfCaughtErrorSetting() {
        final SettingPath displaysettingsPath = getEditorDisplaySettingsPath();
        try {
            // A null path from getEditorDisplaySettingsPath is passed straight into the
            // constructor. Any SettingException is logged, and null is returned instead of
            // throwing.
            return new Setting<>(displaysettingsPath, Boolean.class, SHOW_DB_IF_CAUGHT_ERROR_SETTING);
        } catch (SettingException e) {
            Log.logException(e);
        }
        return null;
    }

    private static Disposable createListenerDisposable(TSToolSetContents.Tool errorHandlingGroup, TSToolSetContents.Tool stopIfCaughtError) {
        // Register a listener on the setting (called when the preference is modified): If the new preference value is to exclude the
        // caught error option, remove it. If the new value is to include the caught error option, add it.
        Setting<Boolean> showDbStopIfCaughtErrorSetting = getDbStopIfCaughtErrorSetting();
        final SettingListener settingListener = createSettingListener(errorHandlingGroup, stopIfCaughtError);
        try {
            // The listener is registered only when the setting could be built; a
            // SettingNotFoundException is logged, and the returned Disposable is still handed back
            // to the caller.
            if (showDbStopIfCaughtErrorSetting != null) {
                showDbStopIfCaughtErrorSetting.addListener(settingListener);
            }
        } catch (SettingNotFoundException e) {
            Log.logException(e);
        }

        // Return a disposable to remove the setting listener
        return new Disposable() {
            @Override
            public void dispose() {
                try {
                    if (showDbStopIfCaughtErrorSetting != null) {
                        showDbStopIfCaughtErrorSetting.removeListener(settingListener);
                    }
                } catch (SettingNotFoundException e) {
                    Log.logException(e);
                }
            }
        };
    }

    private static SettingListener createSettingListener(final TSToolSetContents.Tool errorHandlingGroup, final TSToolSetContents.Tool stopIfCaughtError) {
        return new SettingAdapter() {
            @Override
            public void settingChanged(SettingChangeEvent e) {
                // Re-reads the setting rather than using the event, so the group always follows
                // the current stored value, and a read failure counts as "hide".
                if (!shouldShowDbStopIfCaughtError()) {
                    if (stopIfCaughtError != null) {
                        errorHandlingGroup.removeChild(stopIfCaughtError);
                    }
                } else {
                    // Appends at the end, so a caught-error entry re-added by the listener lands
                    // after the other checkboxes, as in the initial layout. Nothing here checks
                    // whether it is already a child before adding it.
                    errorHandlingGroup.addChild(errorHandlingGroup.getChildren().size(), stopIfCaughtError);
                }
            }
        };
    }

}
