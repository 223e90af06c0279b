/*
 * Builds a form for editing one favorite category: a label text field, an icon combo box with a
 * browse button, and two toolbar checkboxes on a four-row grid. The caller loads a
 * FavoriteCategoryProperties object with setFavoriteCategoryProperties, which fills the widgets
 * and keeps that object. getFavoriteCategoryProperties later writes the widget values back into
 * that same object and returns it, so the setter must run first. The combo box lists every factory
 * icon followed by the custom icons cached so far, and browsing for an image file adds or selects
 * a custom icon. An optional ValidityListener hears, on each edit of the label, whether the
 * trimmed label is non-empty.
 */
package com.mathworks.mlwidgets.favoritecommands;

import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class FavoriteCategoryEditPane implements ComponentBuilder {
    // member data

    private JComponent fComponent;
    /**
     * Edits the category label; its document also drives the ValidityListener registered through
     * setValidityListener.
     */
    private MJTextField fLabelField;
    /**
     * Holds IconItem entries, not raw icons, so every read from it casts back to IconItem.
     */
    private MJComboBox fIconComboBox;
    private MJButton fIconBrowseButton;
    private MJCheckBox fQuickAccessCheckBox; // add to quick access toolbar checkbox
    /**
     * Enabled only while fQuickAccessCheckBox is checked, kept in step by a change listener set up
     * in the constructor.
     */
    private MJCheckBox fShowLabelCheckBox;   // show toolstrip button label checkbox

    /**
     * The object passed to setFavoriteCategoryProperties; getFavoriteCategoryProperties mutates
     * and returns this same instance, so it stays null until the setter has run.
     */
    private FavoriteCategoryProperties fCategoryProperties;

    // static constants
    private static final String[] ICON_EXTENSIONS = new String[]{"jpg", "png", "gif"};      // valid file extensions for icons
    // constructor for this object

    FavoriteCategoryEditPane() {
        // set up the topology of the panel

        fComponent = new MJPanel();
        GridBagLayout gridBag = new GridBagLayout();
        fComponent.setLayout(gridBag);
        // One constraints object is reused for every component, so each later block resets only
        // the fields it needs and values such as fill, insets and gridwidth carry over from the
        // block before.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        gridBagConstraints.weightx = 0;
        gridBagConstraints.weighty = 0;
        gridBagConstraints.gridwidth = 1;

        // the labels for the two items

        MJLabel nameLabel = new MJLabel(FavoriteCommandResources.getString("label.Label"));
        nameLabel.setOpaque(false);
        MJLabel iconLabel = new MJLabel(FavoriteCommandResources.getString("label.Icon"));
        iconLabel.setOpaque(false);

        // position and add the labels

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBag.setConstraints(nameLabel, gridBagConstraints);
        fComponent.add(nameLabel);

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 1;
        gridBag.setConstraints(iconLabel, gridBagConstraints);
        fComponent.add(iconLabel);

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 3;


        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        gridBagConstraints.anchor = GridBagConstraints.WEST;

        // create text editing fields

        fLabelField = new MJTextField();
        fLabelField.setEditable(true);
        fLabelField.setSize(200, 5);
        fLabelField.setName("LabelTextField");
        fLabelField.getAccessibleContext().setAccessibleName(FavoriteCommandResources.getString("accessible.Label"));

        final List<IconItem> iconList = new ArrayList<IconItem>();

        // Factory icons come first, in the order of getFactoryNames, then whatever custom icons
        // have been cached so far, each wrapped in an IconItem.
        for (String stockIconName : FavoriteCategoryIcons.getFactoryNames()) {
            iconList.add(new IconItem(FavoriteCategoryIcons.getFactoryIcon(stockIconName)));
        }

        for (FavoriteIconContainer customIcon : FavoriteCategoryIcons.getCustomIcons()) {
            iconList.add(new IconItem(customIcon));
        }

        fIconComboBox = new MJComboBox(iconList);
        fIconComboBox.setName("IconTextField");
        fIconComboBox.getAccessibleContext().setAccessibleName(FavoriteCommandResources.getString("accessible.Icon"));
        fIconComboBox.setRenderer(new IconRenderer());
        fIconComboBox.setSelectedItem(FavoriteCategoryIcons.DEFAULT_NAME);

        // fields restricted to first text row

        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.weightx = 1;

        // position text editing fields

        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBag.setConstraints(fLabelField, gridBagConstraints);
        fComponent.add(fLabelField);

        fIconBrowseButton = new IconBrowseButton(new IconBrowseAction());
        fIconBrowseButton.setName("...");
        fIconBrowseButton.getAccessibleContext().setAccessibleName(FavoriteCommandResources.getString("tip.BrowseforIcon"));
        fIconBrowseButton.setDefaultCapable(false);

        // icon combo box on the second row, widening with the panel
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 1;
        // RELATIVE ends the combo box just before the last cell of row 1, leaving column 2 for the
        // browse button, and weightx 1 gives the combo box all extra width.
        gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;
        gridBag.setConstraints(fIconComboBox, gridBagConstraints);
        fComponent.add(fIconComboBox);

        // final field on second row spans to end
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        // A zero left inset puts the button right against the combo box, and weightx 0 keeps it at
        // the preferred size computed by IconBrowseButton.
        gridBagConstraints.insets = new Insets(3, 0, 3, 3);
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.weightx = 0;
        gridBag.setConstraints(fIconBrowseButton, gridBagConstraints);
        fComponent.add(fIconBrowseButton);


        fQuickAccessCheckBox = new MJCheckBox(FavoriteCommandResources.getString("label.AddToQuickAccess"));

        // quick access checkbox on the third row
        gridBagConstraints.gridx = 1;
        // gridwidth is still REMAINDER from the button, so the checkbox spans columns 1 and 2.
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.weighty = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // Top inset only here and bottom inset only on the next checkbox, so the two checkboxes
        // sit together as a tight pair.
        gridBagConstraints.insets = new Insets(3, 0, 0, 3);

        gridBag.setConstraints(fQuickAccessCheckBox, gridBagConstraints);
        fComponent.add(fQuickAccessCheckBox);


        fShowLabelCheckBox = new MJCheckBox(FavoriteCommandResources.getString("label.ShowLabel"));
        // The checkbox starts unchecked, so show label starts disabled; the listener below keeps
        // it in step, including when setFavoriteCategoryProperties calls setSelected on the quick
        // access checkbox.
        fShowLabelCheckBox.setEnabled(fQuickAccessCheckBox.isSelected());

        fQuickAccessCheckBox.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                fShowLabelCheckBox.setEnabled(fQuickAccessCheckBox.isSelected());
            }
        });

        // show label checkbox on the fourth row
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.weighty = 0;

        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 3, 3);

        gridBag.setConstraints(fShowLabelCheckBox, gridBagConstraints);
        fComponent.add(fShowLabelCheckBox);
    }

    // return the component (JComponent form) - required by the interface

    public JComponent getComponent() {
        return fComponent;
    }

    // set up the panel from the given category properties

    void setFavoriteCategoryProperties(FavoriteCategoryProperties favCatProps) {
        // set each field in turn, then the properties

        fLabelField.setText(favCatProps.getLabel());

        // Selects the first item whose name and path match the properties by
        // FavoriteCommandUtilities.iconsMatch; if none match, the current selection is left as it
        // was.
        for (int i = 0; i < fIconComboBox.getItemCount(); ++i) {
            IconItem item = (IconItem) fIconComboBox.getItemAt(i);

            if (FavoriteCommandUtilities.iconsMatch(item.getName(), item.getPath(), favCatProps.getIconName(), favCatProps.getIconPath())) {
                fIconComboBox.setSelectedIndex(i);
                break;
            }
        }

        fQuickAccessCheckBox.setSelected(favCatProps.getIsOnQuickAccessToolBar());
        fShowLabelCheckBox.setSelected(favCatProps.getIsShowingLabelOnToolBar());

        // Keeps the caller's object itself, not a copy, as the target that
        // getFavoriteCategoryProperties writes into.
        fCategoryProperties = favCatProps;
    }

    // return the current panel contents as category properties

    FavoriteCategoryProperties getFavoriteCategoryProperties() {
        // copy each field into the properties in turn

        fCategoryProperties.setLabel(fLabelField.getText());

        IconItem iconItem = (IconItem) fIconComboBox.getSelectedItem();

        // Name and path are copied as a pair from the chosen IconItem, the same pair
        // setFavoriteCategoryProperties compared when choosing the selection.
        fCategoryProperties.setIconName(iconItem.getName());
        fCategoryProperties.setIconPath(iconItem.getPath());
        fCategoryProperties.setIsOnQuickToolBar(fQuickAccessCheckBox.isSelected());
        fCategoryProperties.setIsShowingLabelOnToolBar(fShowLabelCheckBox.isSelected());

        return fCategoryProperties;
    }

    /**
     * Validity is reported only from document events on the label field, so nothing is sent until
     * the label is first edited; a label of two spaces trims to an empty string and reports false.
     */
    void setValidityListener(final ValidityListener validityListener) {
        fLabelField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent pEvent) {
                updateValidity();
            }

            public void removeUpdate(DocumentEvent pEvent) {
                updateValidity();
            }

            public void changedUpdate(DocumentEvent pEvent) {
                updateValidity();
            }

            private void updateValidity() {
                validityListener.validityUpdate(!fLabelField.getText().trim().isEmpty());
            }

        });
    }

    // add the given FavoriteIconContainer to the end of the list of icons
    // if it hasn't been added yet. Set the given icon as the currently
    // selected icon in the combo-box

    private void addIconToComboBox(FavoriteIconContainer icon) {
        // Compares by identity, which finds existing entries because
        // FavoriteCategoryIcons.getCustomIcon returns the cached container for a path it has seen,
        // and those same instances fill the list at construction; browsing twice to one file
        // selects the first entry instead of adding a second.
        for (int i = 0; i < fIconComboBox.getItemCount(); ++i) {
            IconItem item = (IconItem) fIconComboBox.getItemAt(i);

            if (item.getFavoriteCategoryIcon() == icon) {
                fIconComboBox.setSelectedIndex(i);
                return;
            }
        }

        IconItem newIconItem = new IconItem(icon);
        fIconComboBox.addItem(newIconItem);
        fIconComboBox.setSelectedItem(newIconItem);
    }


    /**
     * Opens a file chooser filtered to jpg, png and gif files and acts as its change listener, so
     * the chooser's outcome arrives through stateChanged rather than as a return value.
     */
    private class IconBrowseAction extends MJAbstractAction implements ChangeListener {
        MJFileChooserPerPlatform iChooser;        // opening JFileChooser

        private IconBrowseAction() {
            super("..."); //NON-NLS

            setTip(FavoriteCommandResources.getString("tip.BrowseforIcon"));
        }

        public void actionPerformed(ActionEvent event) {
            // A new chooser for each click; the field keeps it so stateChanged and its retry can
            // read the state and the selected file.
            iChooser = new MJFileChooserPerPlatform();
            iChooser.addChoosableFileFilter(new FileExtensionFilter(FavoriteCommandResources.getString("FilterDescription"), ICON_EXTENSIONS, true));
            iChooser.showOpenDialog(fIconBrowseButton, this);
        }

        // called when the user makes a choice in the file chooser

        public void stateChanged(ChangeEvent event) {
            // Any other state, such as a cancel, does nothing.
            if (iChooser.getState() == JFileChooser.APPROVE_OPTION) { // Something was selected
                final ImageIcon previewIcon = new ImageIcon(iChooser.getSelectedFile().getAbsolutePath());

                // The load status is checked in a later event-dispatch task; on ERRORED the user
                // sees an error and the chooser reopens with this same listener, otherwise the
                // file path becomes a cached custom icon that is then selected.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (previewIcon.getImageLoadStatus() == MediaTracker.ERRORED) {
                            MJOptionPane.showMessageDialog(null, FavoriteCommandResources.getString("message.UnableToLoadIcon"),
                                    FavoriteCommandResources.getString("title.UnableToLoadIcon"), JOptionPane.ERROR_MESSAGE);

                            iChooser.showOpenDialog(fIconBrowseButton, IconBrowseAction.this);
                        } else {
                            // getCustomIcon falls back to the default factory icon when no custom
                            // icon can be created from the path, so that default entry is selected
                            // in that case.
                            addIconToComboBox(FavoriteCategoryIcons.getCustomIcon(iChooser.getSelectedFile().getAbsolutePath()));
                        }
                    }
                });
            }
        }
    }

    private class IconBrowseButton extends MJButton {
        private IconBrowseButton(Action action) {
            super(action);
        }

        /**
         * Height copies the combo box's preferred height so the two line up on row 1; width is the
         * pixel width of the padded string " ...  " in the button's font, not taken from the
         * action text.
         */
        public Dimension getPreferredSize() {
            Dimension defaultDimension = getMinimumSize();

            defaultDimension.height = fIconComboBox.getPreferredSize().height;
            defaultDimension.width = getFontMetrics(getFont()).stringWidth(" ...  ");

            return defaultDimension;
        }
    }

    // class for representing an Icon

    private static class IconItem {
        /**
         * Wraps a FavoriteIconContainer for the combo box and forwards each getter;
         * getFavoriteCategoryIcon exposes the wrapped instance for the identity check in
         * addIconToComboBox.
         */
        private FavoriteIconContainer fIcon;

        public IconItem(FavoriteIconContainer icon) {
            fIcon = icon;
        }

        public Icon getIcon() {
            return fIcon.getIcon();
        }

        public String getDescription() {
            return fIcon.getLabel();
        }

        public String getName() {
            return fIcon.getName();
        }

        public String getPath() {
            return fIcon.getPath();
        }

        public FavoriteIconContainer getFavoriteCategoryIcon() {
            return fIcon;
        }
    }

    // class for displaying an Icon

    private static class IconRenderer extends MJLabel implements ListCellRenderer {
        /**
         * A single label instance is reused for every cell, so each call resets the colors from
         * the list's selection or normal colors before returning itself.
         */
        private IconRenderer() {
            setOpaque(true);
            setVerticalAlignment(SwingConstants.CENTER);
            setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
        }

        public Component getListCellRendererComponent(JList list,
                                                      Object value,            // item to display
                                                      int index,               // list index
                                                      boolean isSelected,      // selection state
                                                      boolean cellHasFocus)    // focussed
        {
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }

            // The cast relies on every entry being an IconItem, as built in the constructor and in
            // addIconToComboBox.
            IconItem item = ((IconItem) value);

            if (item.getDescription() != null) {
                setText(item.getDescription());
            }

            setIcon(item.getIcon());
            return (this);
        }
    }

    /**
     * Implemented by the caller of setValidityListener; pIsValid is true while the trimmed label
     * text is non-empty.
     */
    interface ValidityListener {
        void validityUpdate(boolean pIsValid);
    }
}
