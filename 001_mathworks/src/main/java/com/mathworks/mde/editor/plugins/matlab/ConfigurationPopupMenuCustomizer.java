package com.mathworks.mde.editor.plugins.matlab;

import com.jidesoft.swing.JideMenu;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mde.editor.EditorStartup;
import com.mathworks.mlwidgets.configeditor.data.AbstractFileConfiguration;
import com.mathworks.mlwidgets.configeditor.data.ConfigurationSelectionListener;
import com.mathworks.mlwidgets.configeditor.ui.ConfigurationUiUtils;
import com.mathworks.widgets.PopupMenuCustomizer;
import com.mathworks.widgets.datamodel.FileStorageLocation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JPopupMenu;

/**
 * Encapsulates customizing a popup menu with the list of configurations that are applicable given the
 * backing file of an editor. Besides the configurations listed in the menu, it contains an
 * "Edit Configuration..." action that allows the user to
 * show the configuration editor to modify the configurations associated with an editor.
 *
 */
public class ConfigurationPopupMenuCustomizer implements PopupMenuCustomizer, JideMenu.PopupMenuCustomizer {
    private Editor fEditor;
    private AbstractFileConfiguration.Type<?> fConfigurationType;
    private ConfigurationSelectionListener fConfigurationListener;

    /**
     * Construct a new ConfigurationPopupMenuCustomizer.
     *
     * @param editor the backing editor for the menu.
     * @param configurationListener an action to take when a configurations on the menu is selected by the user
     * @param configurationType the type (e.g., RUN or PUBLISH) of configurations to put on the menu
     */
    public ConfigurationPopupMenuCustomizer(Editor editor, ConfigurationSelectionListener configurationListener,
                                            AbstractFileConfiguration.Type<?> configurationType) {
        this.fEditor = editor;
        this.fConfigurationListener = configurationListener;
        this.fConfigurationType = configurationType;
    }


    /**
     * Rebuilds the menu on every call. removeAll runs first so that entries don't pile up across
     * showings.
     */
    @Override
    public void customize(JPopupMenu m) {

        // Only the edit-configurations action opens the configuration editor here; other actions
        // go to fConfigurationListener.
        final ActionListener editListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (ConfigurationUiUtils.isEditConfigurationsAction(e)) {
                    EditorSaveRunAndPublishUtils.showConfigurationEditor(fEditor, fConfigurationType);
                }
            }
        };

        m.removeAll();
        // A buffer passes the assertion without a file, so null is passed as the file. The
        // assertion is only checked when assertions are enabled.
        final boolean isAssociatedWithFile = fEditor.getStorageLocation() instanceof FileStorageLocation;
        final boolean isBuffer = fEditor.isBuffer();
        assert isAssociatedWithFile || isBuffer : "The ConfigurationPopupMenuCustomizer is only appropriate for files";
        final File file = isAssociatedWithFile ? ((FileStorageLocation) fEditor.getStorageLocation()).getFile() : null;
        // The boolean passed is false while in debug mode.
        ConfigurationUiUtils.fillPopupMenuWithConfigurationsForFile(m, !EditorStartup.getInDebugMode(), file,
            fConfigurationListener, editListener, fConfigurationType);

    }

}
