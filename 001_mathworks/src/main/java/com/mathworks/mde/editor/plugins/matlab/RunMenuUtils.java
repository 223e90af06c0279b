package com.mathworks.mde.editor.plugins.matlab;

import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.desktop.overlay.OverlayManager;
import com.mathworks.desktop.overlay.OverlayManagers;
import com.mathworks.fileutils.MatlabPath;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mde.liveeditor.LiveEditorClient;
import com.mathworks.mlservices.MatlabExecutionErrorHandler;
import com.mathworks.mlwidgets.configeditor.data.AbstractFileConfiguration;
import com.mathworks.mlwidgets.configeditor.data.ConfigurationManager;
import com.mathworks.mlwidgets.configeditor.data.RunConfiguration;
import com.mathworks.mwswing.FontUtils;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolstrip.plaf.TSListCellRenderer;
import com.mathworks.toolstrip.plaf.ToolstripTheme;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.datamodel.FileStorageLocation;
import com.mathworks.widgets.datamodel.FutureFileStorageLocation;
import com.mathworks.widgets.datamodel.StorageLocationUtils;
import com.mathworks.widgets.text.mcode.MDocumentUtils;
import com.mathworks.widgets.text.mcode.MTree;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTextField;

import org.netbeans.editor.BaseDocument;

/**
 *  Utility class to support construction and display of the popup run menu.
 */
public class RunMenuUtils {

    private RunMenuUtils() {}

    /**
     * Utility method to return the list of configurations to display in the
     * Run Button. 
     */
    static List<RunConfiguration> getConfigurations(Editor editor, boolean forRunButton) {
        List<RunConfiguration> configurationList;
        // An unnamed new file has no backing file to look up configurations for, so the menu gets
        // an empty list rather than asking the configuration manager about a file that does not
        // exist.
        if (editor.getStorageLocation() instanceof FutureFileStorageLocation){
            //the case where an un-named new file is in focus 
            //(not bufferStorageLocation but FutureFileStorageLocation)
            configurationList = Collections.emptyList();
        }
        else {
            File file = MatlabPluginUtils.getBackingFile(editor);
            configurationList = getConfigurationsForFile(file);
            // The run button always needs something to run, so an empty saved list is replaced by
            // a one-element list holding the default configuration for the file.
            if (forRunButton){
                //return default config if list is empty
                configurationList = configurationList.isEmpty() ?
                    Arrays.asList(ConfigurationManager.
                    getInstance().
                    getDefaultConfigurationForFile(file,
                        RunConfiguration.TYPE, true))
                    :configurationList;
            }
            else {
                // The popup menu gets the most recently run configuration first; this list is
                // never empty because that call falls back to the default.
                configurationList = getConfigurationsStartingWithMostRecentlyUsed(configurationList, file);
            }
        }
        return configurationList;
    }

    /**
     * 
     * @param file instance
     * @return the list of saved run configuration for given file.
     */
    public static List<RunConfiguration> getConfigurationsForFile(File file) {
        // Copied into a new ArrayList so callers can reorder or add to the result without touching
        // the list the manager returned.
        return new ArrayList<RunConfiguration>(ConfigurationManager.getInstance().getConfigurationsForFile(file, RunConfiguration.TYPE));
    }
    
    /**
     * Input a list of configurations and return an ordered list,
     * where the most recently run config is first, and the rest are in the same order as the input list.
     * @param configurationList saved configurations
     * @param file to be run
     * @return the list with most recently run configuration first.
     */
    public static List<RunConfiguration> getConfigurationsStartingWithMostRecentlyUsed(List<RunConfiguration> configurationList, File file) {
        List<RunConfiguration> reorderedConfigurationsList = new ArrayList<RunConfiguration>();
        // Falls back to the default configuration when nothing has been run yet, so the first slot
        // is always filled by this call's result.
        RunConfiguration mostRecentlyRunConfig = ConfigurationManager.getInstance().getMostRecentlyActionedConfigurationForFileOrDefault(file, RunConfiguration.TYPE);
        reorderedConfigurationsList.add(mostRecentlyRunConfig);
        //add the rest, provided they are not equal to the first
        for (RunConfiguration config : configurationList){
            // Skipping the entry equal to the first one keeps it from appearing twice; for saved
            // [A, B, C] with B most recent the result is [B, A, C].
            if (!config.equals(mostRecentlyRunConfig)){
                reorderedConfigurationsList.add(config);
            }
        }
        return reorderedConfigurationsList;
    }

    /**
     *  Attempt to retrieve the window that contains this tool strip, and close the
     *  popup menu if it is visible.
     */
    static void closeRunMenu(Component component) {
        OverlayManager overlayManager;
        // A component not inside an overlay-managed window has no manager, and then there are no
        // popups to remove.
        if ((overlayManager = OverlayManagers.get(component)) != null) {
            overlayManager.removePopups();
        }
    }

    /**
     *  Extract the function name from the editor information.
     */
    static String getFunctionName(Editor editor) {
        // A file-backed editor takes its name from the file's location on the path, so a package
        // or class folder yields a qualified name.
        if (StorageLocationUtils.isBackedByFile(editor.getStorageLocation())) {
            return MatlabPath.getQualifiedFunctionOrMethodName(
                    ((FileStorageLocation) editor.getStorageLocation()).getFile());
        }
        // If the backing file doesn't exist and we are on Macintosh we may be able to get the function name
        else if (editor instanceof LiveEditorClient && PlatformInfo.isMacintosh()) {
            LiveEditorClient lec = (LiveEditorClient) editor;
            final RunMenuInfoCache.RunInfoData runDataStorage = RunMenuInfoCache.getData(lec.getUniqueKey());
            if (runDataStorage == null) {
                return null;
            }
            return runDataStorage.getDefaultFilename();
        }
        else { // Untitled file
            // An untitled plain file derives its default name from the parsed code.
            MTree tree = MDocumentUtils.getMTree((BaseDocument) editor.getDocument());
            return MDocumentUtils.getDefaultFilename(tree);
        }
    }


    /**
     *  Extract the function header for insertion in the expression text field.
     */
    static String getFunctionHeader(final Editor editor) {
        String functionHeader = getFunctionName(editor);
        // If the backing file doesn't exist and we are on Macintosh we may be able to get the function header
        if (editor instanceof LiveEditorClient && PlatformInfo.isMacintosh()) {
            LiveEditorClient lec = (LiveEditorClient) editor;
            final RunMenuInfoCache.RunInfoData runDataStorage = RunMenuInfoCache.getData(lec.getUniqueKey());
            if (runDataStorage == null) {
                return null;
            }
            else if (runDataStorage.getSignature() == null) {
                return functionHeader;
            }
            return runDataStorage.getSignature();
        }
        MTree tree = MDocumentUtils.getMTree((BaseDocument) editor.getDocument());
        // Determine if tree contains functions
        boolean containsFunctions = false;
        // Only top-level nodes are scanned, so nested functions do not count toward a function
        // file.
        for (MTree.Node child : tree.getRoot().getListOfNextNodes()) {
            if (child.getType().isFunction()) {
                containsFunctions = true;
                break;
            }
        }
        // Determine if tree contains class definition
        boolean containsClassdef = false;
        for (MTree.Node child : tree.getRoot().getListOfNextNodes()) {
            if (child.getType().isClass()) {
                containsClassdef = true;
                break;
            }
        }
        // Functions take priority over a class definition when choosing whose arguments to show. A
        // script gets the bare name with no parentheses, while a function with no arguments gets
        // "name()". For a first function with inputs a and b the header becomes "name(a, b)".
        if (containsFunctions || containsClassdef) {
            // A null name from getFunctionName is concatenated here as the text "null".
            functionHeader += "(";
            // Get arguments from function or class
            List<String> args = null;
            if (containsFunctions) {
                args = MDocumentUtils.getFirstFunctionArgumentList(tree);
            } else if (containsClassdef) {
                args = MDocumentUtils.getClassConstructorArgumentList(tree);
            }
            if (args != null) {
                for (int i = 0; i < args.size(); i++) {
                    functionHeader += args.get(i);
                    if (i != args.size() - 1) {
                        functionHeader += ", ";
                    }
                }
            }
            functionHeader += ")";
        }
        return functionHeader;
    }

    /**
     *  Calculate the dimension of a label
     */
    static Dimension getTSLabelDimension(final String label) {
        final FontMetrics fontMetrics = FontUtils.getFontMetrics(ToolstripTheme.getInstance().getPopupDescriptionFont());
        // Width is the text width plus the renderer's left and right gaps, so the label lines up
        // with toolstrip list items.
        final int width = TSListCellRenderer.LEFT_TEXT_GAP + fontMetrics.stringWidth(label) + TSListCellRenderer.RIGHT_TEXT_GAP;
        // The vertical gap is applied above and below the text.
        final int height = fontMetrics.getHeight() + TSListCellRenderer.VERTICAL_TEXT_GAP * 2;
        return new Dimension(width, height);
    }

    /**
     *  Apply Toolstrip style to the passed in label
     */
    static void applyTSStyle(final JComponent component) {
        component.setFont(ToolstripTheme.getInstance().getPopupDescriptionFont());
        component.setForeground(ToolstripTheme.getInstance().getPopupDescriptionColor());
        component.setBackground(ToolstripTheme.getInstance().getPopupNonSelectedBackgroundColor());
    }

    /**
     * Returns if two configurations are the same
     */
    static boolean areConfigurationsEqual(final RunConfiguration previousConfiguration, final AbstractFileConfiguration runConfiguration) {
        return runConfiguration.equals(previousConfiguration);
    }
    
    /**
     * Are we in the configuration that is created automatically when the file is first run? 
     * This is the first time the file has ever been run.
     * 
     */
    static boolean isAutoGeneratedConfiguration(RunConfiguration runConfiguration, List<RunConfiguration>configurations, Editor editor) {
        boolean isOnlyConfig = configurations.size() == 1;
        RunConfiguration previouslyActionedConfig =  getMostRecentlyActionedConfiguration(editor);
        // True only when a most recently actioned configuration exists and differs from the one
        // passed in.
        boolean hasPreviouslyActionedConfig = previouslyActionedConfig!=null && !previouslyActionedConfig.equals(runConfiguration);
        return runConfiguration!=null && isOnlyConfig &&  hasPreviouslyActionedConfig;
    }

    static RunConfiguration getMostRecentlyActionedConfiguration(Editor editor){
        return ConfigurationManager
            .getInstance().getMostRecentlyActionedConfigurationForFileOrDefault(MatlabPluginUtils.getBackingFile(editor) , RunConfiguration.TYPE);
    }

    /**
     * Returns configuration for the input expression, or null if no configuration matches the passed in expression.
     */
    static RunConfiguration getConfigurationWithSameExpression(String expression, Editor editor) {
        List<RunConfiguration> currentConfigurations = getConfigurationsForFile(MatlabPluginUtils.getBackingFile(editor));
        RunConfiguration previousConfig = null;
        for (RunConfiguration config : currentConfigurations){
            // Only the first configuration whose expression matches exactly is returned, and later
            // duplicates are ignored.
            if (config.getMatlabExpressionToRun().equals(expression)){
                previousConfig = config;
                break;
            }
        }
        return previousConfig;
    }
    
    static RunConfiguration createConfiguration(String expression, Editor editor) {
        // The cast requires a file-backed editor; an unsaved buffer makes it throw
        // ClassCastException.
        File file = ((FileStorageLocation) editor.getStorageLocation()).getFile();
        RunConfiguration runConfiguration = RunConfiguration.TYPE.create(file);
        runConfiguration.setMatlabExpression(expression);
        return runConfiguration;
    }

    public static void setSelectionInExpression(JTextField expressionTextField) {
        String expressionText = expressionTextField.getText();
        // The +1 places the start just after the opening parenthesis, so it is never -1. With no
        // '(' the start becomes 0 and only a missing ')' triggers the whole-text fallback.
        int selectionStart = expressionText.indexOf('(') + 1;
        // For "foo(a, b)" the selection covers "a, b", indices 4 to 8, so typing replaces just the
        // arguments.
        int selectionEnd = expressionText.lastIndexOf(')');
        if (selectionStart == -1 || selectionEnd == -1) {
            selectionStart = 0;
            selectionEnd = expressionText.length();
        }
        expressionTextField.setSelectionStart(selectionStart);
        expressionTextField.setSelectionEnd(selectionEnd);
    }
    static MJLabel createNonEditableMenuItemLabel(String text){
        final MJLabel label = new MJLabel(text);
        applyTSStyle(label);
        // Set the left gap of the menu item to match toolstrip menu items
        label.setBorder(BorderFactory.createEmptyBorder(0, TSListCellRenderer.LEFT_TEXT_GAP, 0, 0));
        return label;
    }

    static FormLayout getMenuLayout(int numberOfMenuItems){
        // one row, plus one more row per menu item
        String rows = "pref";
        for (int i = 0; i < numberOfMenuItems; i++){
            rows += ",pref";
        }
        return new FormLayout("fill:pref:grow", rows);
    }
    static void dismissMenuAndRunConfiguration(RunConfiguration configuration, final MJPanel menu, Editor editor, MatlabExecutionErrorHandler errorHandler) {
        // The menu is closed before the save and run starts, so it is not left open while the file
        // runs.
        closeRunMenu(menu);
        EditorSaveRunAndPublishUtils.saveFileAndDoConfigurationAction(editor, configuration, RunConfiguration.TYPE, errorHandler);
    }

    /**
     * Repaints the menu so that only the item at the given index is highlighted.
     */
    static void adjustPaintedSelection(MJPanel menu, int indexOfSelectedItem) {
        Component[] menuComponents = menu.getComponents();
        //un-highlight all menu items
        for (Component runOption : menuComponents) {
            ((RunMenuItemSelectionManager.SelectableMenuItem)runOption).getFocusableComponent().setBackground(ToolstripTheme.getInstance().getPopupNonSelectedBackgroundColor());
        } 
        //highlight the new index
        if (indexOfSelectedItem >= 0 && indexOfSelectedItem < menu.getComponentCount() && menu.getComponentCount() > 0) {
            ((RunMenuItemSelectionManager.SelectableMenuItem)menu.getComponent(indexOfSelectedItem)).getFocusableComponent().setBackground(ToolstripTheme.getInstance().getPopupItemHoverFocusColor());
        }
    }
}
