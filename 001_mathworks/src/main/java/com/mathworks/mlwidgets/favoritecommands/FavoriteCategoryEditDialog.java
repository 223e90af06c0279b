/*
 * A frame for creating or editing one favorite-command category, with at most one open window per
 * category name tracked in a static map. Save sends the pane's result to FavoriteCommands as an
 * add when the original properties have no name, or as an update otherwise, then disposes.
 * Disposal by any path removes the map entry, and closing the window through its frame control
 * stores its size for the next dialog.
 */
package com.mathworks.mlwidgets.favoritecommands;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.HelpUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.services.Prefs;
import com.mathworks.util.ResolutionUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

/**
 * Dialog for editing properties of a Favorite Command category.
 */
public class FavoriteCategoryEditDialog extends MJFrame {

    private final FavoriteCategoryEditPane fEditPane;
    private final FavoriteCategoryProperties fOriginalProperties;

    /**
     * Keyed by the category name at construction; a new category with a null name uses the null
     * key, so only one new-category dialog can be open at a time.
     */
    static Map<String, FavoriteCategoryEditDialog> sDialogMap = new HashMap<String,
                                                                FavoriteCategoryEditDialog>();

    FavoriteCategoryEditDialog(JFrame frame, FavoriteCategoryProperties properties) {
        fEditPane = new FavoriteCategoryEditPane();
        fOriginalProperties = properties;

        setName("FavoriteCategoryEditDialog");
        getRootPane().putClientProperty("keep-popups-open", true);
        getAccessibleContext().setAccessibleName(FavoriteCommandResources.getString("title.CategoryEditDialog"));
        setDefaultCloseOperation(MJFrame.DISPOSE_ON_CLOSE);
        setCloseOnEscapeEnabled(true);
        // The pane gets a separate object built from properties, while fOriginalProperties keeps
        // the passed reference for the add-or-update choice and the map key.
        fEditPane.setFavoriteCategoryProperties(new FavoriteCategoryProperties(properties));
        getContentPane().add(fEditPane.getComponent(), BorderLayout.CENTER);

        final MJButton saveButton = new MJButton(new SaveAction());
        saveButton.setName("saveButton");
        saveButton.getAccessibleContext().setAccessibleName(FavoriteCommandResources.getString("accessible.Save"));
        // Save starts enabled only for a non-empty label; afterwards the pane's validity callback
        // decides.
        saveButton.setEnabled(properties.getLabel() != null && !properties.getLabel().isEmpty());
        fEditPane.setValidityListener(new FavoriteCategoryEditPane.ValidityListener() {
            public void validityUpdate(boolean valid) {
                saveButton.setEnabled(valid);
            }
        });

        MJButton cancelButton = new MJButton(new CancelAction());
        cancelButton.setName("CancelButton");
        cancelButton.getAccessibleContext().setAccessibleName(FavoriteCommandResources.getString("accessible.Cancel"));

        MJButton helpButton = new MJButton(new HelpAction());
        helpButton.setName("helpButton");
        helpButton.getAccessibleContext().setAccessibleName(FavoriteCommandResources.getString("accessible.Help"));

        MJPanel buttonPanel = new MJPanel(new FlowLayout());
        buttonPanel.add(saveButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(helpButton);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        // Only a window-system close fires windowClosing; Save and Cancel call dispose directly,
        // so they do not store the size.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                Prefs.setIntegerPref(EDITOR_PREF + WIDTH_KEY, FavoriteCategoryEditDialog.this.getWidth());
                Prefs.setIntegerPref(EDITOR_PREF + HEIGHT_KEY, FavoriteCategoryEditDialog.this.getHeight());
            }
        });

        // A saved size wins; otherwise 360 by 200, scaled for screen resolution, is used.
        int width = Prefs.getIntegerPref(EDITOR_PREF + WIDTH_KEY, ResolutionUtils.scaleSize(360));
        int height = Prefs.getIntegerPref(EDITOR_PREF + HEIGHT_KEY, ResolutionUtils.scaleSize(200));
        setSize(width, height);
        if (frame != null) {
            WindowUtils.setChildLocationWithinParent(frame, this);
        } else {
            // Without a parent the dialog is centered, e.g. a 1920x1080 screen and a 360x200
            // dialog give location (780, 440).
            Dimension vs = Toolkit.getDefaultToolkit().getScreenSize();
            int x = (vs.width - width) / 2;
            int y = (vs.height - height) / 2;
            setLocation(x, y);
        }
        // Registered last, once the window is set up; invoke uses this entry to bring an existing
        // dialog forward instead of opening a second one.
        sDialogMap.put(properties.getName(), this);
    }

    public void dispose() {
        // Uses the original name, the same key used at registration, so a rename made in the pane
        // cannot leave a stale entry.
        sDialogMap.remove(fOriginalProperties.getName());
        super.dispose();
    }

    public static void invoke(Component component, FavoriteCategoryProperties properties) {
        invoke(component, properties, FavoriteCommandResources.getString("title.CategoryEditDialog"));
    }

    static void invoke(Component component, FavoriteCategoryProperties properties, String title) {
        // A hit only raises the open dialog; the title and properties passed now are ignored.
        FavoriteCategoryEditDialog dialog = sDialogMap.get(properties.getName());
        if (dialog != null) {
            dialog.toFront();
        } else {
            JFrame frame = (JFrame) WindowUtils.getTopmostWindow(component);
            dialog = new FavoriteCategoryEditDialog(frame, properties);
            dialog.setTitle(title);
            dialog.setVisible(true);
        }
    }

    private class SaveAction extends MJAbstractAction {
        private SaveAction() {
            super(FavoriteCommandResources.getString("label.Save"));
        }

        public void actionPerformed(ActionEvent e) {
            FavoriteCategoryProperties newProperties = fEditPane.getFavoriteCategoryProperties();
            // A null original name means the dialog was opened to create a category, so the result
            // is added rather than matched to an existing one.
            if (fOriginalProperties.getName() == null) {
                FavoriteCommands.getInstance().addCategory(newProperties);
            } else {
                FavoriteCommands.getInstance().updateCategory(fOriginalProperties, newProperties);
            }
            FavoriteCategoryEditDialog.this.dispose();
        }
    }

    private class CancelAction extends MJAbstractAction {
        private CancelAction() {
            super(FavoriteCommandResources.getString("label.Cancel"));
        }

        public void actionPerformed(ActionEvent e) {
            FavoriteCategoryEditDialog.this.dispose();
        }
    }

    /**
     * Static because it needs no dialog state; it always opens the same help topic.
     */
    private static class HelpAction extends MJAbstractAction {
        private HelpAction() {
            super(FavoriteCommandResources.getString("label.Help"));
        }

        public void actionPerformed(ActionEvent e) {
            MLHelpServices.cshDisplayTopic(HelpUtils.getMapfileName("matlab", "matlab_env"), "favorite_category_creating");
        }
    }

    private static final String EDITOR_PREF = "FavoriteCategoryEditor";
    private static final String WIDTH_KEY = "Width";
    private static final String HEIGHT_KEY = "Height";
}
