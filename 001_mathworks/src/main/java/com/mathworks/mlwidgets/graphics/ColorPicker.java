/*
 * Extends the base color picker's popup menu with optional text entries (no color, automatic,
 * flat, interp, texturemap), chosen by the PickerOption passed at construction. customizeMenu
 * builds the menu top to bottom in a fixed order: no-color/automatic, a separator, the base
 * class's color swatches, a separator, the colormap entries, a final separator, then the base
 * class's more-colors item. Every text entry reports its choice through the inherited
 * fStringValueListener, using an action command. The int constants mirror the enum ordinals for
 * the deprecated int-based constructor.
 */
package com.mathworks.mlwidgets.graphics;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * A combination of {@link com.mathworks.widgets.color.ColorPicker} with additional color options.
 */
public class ColorPicker extends com.mathworks.widgets.color.ColorPicker {

    /**
     * Loaded during class initialization, so the label constants below are read then; a missing
     * key makes getString throw MissingResourceException and class loading fails.
     */
    static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mlwidgets." +
                                                                  "graphics.resources.RES_ColorPicker");

    // These values track the ones in PickerOption, and must remain in sync
    public static final int NO_OPTIONS = PickerOption.NO_OPTIONS.ordinal();
    /**
     * Each value is the enum's position, e.g. AUTO is 1 and MARKER is 2; reordering PickerOption
     * renumbers these and changes what the deprecated constructor picks.
     */
    public static final int AUTO = PickerOption.AUTO.ordinal();
    public static final int MARKER = PickerOption.MARKER.ordinal();
    public static final int SURFACE_AND_PATCH = PickerOption.SURFACE_AND_PATCH.ordinal();
    public static final int SURFACE_FACECOLOR = PickerOption.SURFACE_FACECOLOR.ordinal();
    public static final int FUNCTION_SURFACE_FACECOLOR = PickerOption.FUNCTION_SURFACE_FACECOLOR.ordinal();
    public static final int SURFACE_MARKER = PickerOption.SURFACE_MARKER.ordinal();
    public static final int NONE = PickerOption.NONE.ordinal();
    public static final int BARAREA = PickerOption.BARAREA.ordinal();
    public static int SCATTER_EDGECOLOR = PickerOption.SCATTER_EDGECOLOR.ordinal();

    // Enum maps each option to booleans controlling which extra menu items appear
    public static enum PickerOption {
        /**
         * Flag order is none, auto, flat, interp, texturemap. For example, SURFACE_AND_PATCH
         * (true, false, true, true, false) yields No color, separator, swatches, separator, Flat,
         * Interp.
         */
        NO_OPTIONS(false, false, false, false, false),
        AUTO(false, true, false, false, false),
        MARKER(true, true, false, false, false),
        SURFACE_AND_PATCH(true, false, true, true, false),
        SURFACE_FACECOLOR(true, false, true, true, true),
        FUNCTION_SURFACE_FACECOLOR(false, false, false, true, false),
        SURFACE_MARKER(true, true, true, false, false),
        BARAREA(true, false, true, false, false),
        NONE(true, false, false, false, false),
        SCATTER_EDGECOLOR(true, false, false, false, false);

        private final boolean fShowNone;
        private final boolean fShowAuto;
        private final boolean fShowCmapFlat;
        private final boolean fShowCmapInterp;
        private final boolean fShowCmapTexturemap;

        /**
         * Argument order must match the flag columns in the constant list above, since each flag
         * is read back by its matching accessor.
         */
        PickerOption(boolean showNone, boolean showAuto, boolean showCmapFlat,
                     boolean showCmapInterp, boolean showCmapTexturemap) {
            fShowNone = showNone;
            fShowAuto = showAuto;
            fShowCmapFlat = showCmapFlat;
            fShowCmapInterp = showCmapInterp;
            fShowCmapTexturemap = showCmapTexturemap;
        }

        public boolean showNone() { return fShowNone; }
        public boolean showAuto() { return fShowAuto; }
        public boolean showCmapFlat() { return fShowCmapFlat; }
        public boolean showCmapInterp() { return fShowCmapInterp; }
        public boolean showCmapTexturemap() { return fShowCmapTexturemap; }
    }

    // Labels of the optional menu items
    public static final String NO_COLOR_LABEL =
        BUNDLE.getString("label.nocolor");
    public static final String AUTOMATIC_LABEL =
        BUNDLE.getString("label.automatic");
    public static final String FLAT_LABEL =
        BUNDLE.getString("label.flat");
    public static final String INTERP_LABEL =
        BUNDLE.getString("label.interp");
    public static final String TEXTUREMAP_LABEL =
        BUNDLE.getString("label.texturemap");
    /**
     * Action commands are what fStringValueListener receives, so a choice is identified by these
     * fixed strings rather than by the localized labels.
     */
    public static final String COMMAND_NONE = "none";
    public static final String COMMAND_AUTO = "auto";
    public static final String COMMAND_FLAT = "flat";
    public static final String COMMAND_INTERP = "interp";
    public static final String COMMAND_TEXTUREMAP = "texturemap";

    /**
     * Set once in the constructor; it decides every optional item customizeMenu adds.
     */
    private final PickerOption fWhichOptions; // Thread-safe; immutable

    /**
     * @deprecated Use {@link #ColorPicker(PickerOption, com.mathworks.widgets.color.ColorPicker.PickerIcon)} instead.
     */
    @Deprecated
    public ColorPicker(int whichOptions, int iconIndex, String imageName) {
        // Both ints index values() directly, so 2 selects MARKER, and a value outside the enum
        // range throws ArrayIndexOutOfBoundsException.
        this(PickerOption.values()[whichOptions], PickerIcon.values()[iconIndex]);
    }

    public ColorPicker(final PickerOption whichOptions, final com.mathworks.widgets.color.ColorPicker.PickerIcon icon) {
        super(icon);

        fWhichOptions = whichOptions;
    }

    /**
     * Each add is followed by gbc.gridy++ so the next component lands on its own row; the same
     * constraints object is handed to addColorSwatchMenuItems and addMoreColorsMenuItem so their
     * rows continue the sequence.
     */
    protected void customizeMenu(final JPopupMenu menu, final GridBagConstraints gbc) {
        if (fWhichOptions.showNone()) {
            menu.add(makeStringMenuItem(NO_COLOR_LABEL, KeyEvent.VK_N, COMMAND_NONE), gbc);
            gbc.gridy++;
        }

        // Automatic
        if (fWhichOptions.showAuto()) {
            menu.add(makeStringMenuItem(AUTOMATIC_LABEL, KeyEvent.VK_A, COMMAND_AUTO), gbc);
            gbc.gridy++;
        }

        // The top separator is added only when a no-color or automatic entry exists, so NO_OPTIONS
        // starts directly with the swatches.
        if (fWhichOptions.showAuto() || fWhichOptions.showNone()) {
            menu.add(new JSeparator(), gbc);
            gbc.gridy++;
        }

        addColorSwatchMenuItems(menu, gbc);

        // Likewise, the separator after the swatches appears only if at least one colormap entry
        // follows.
        if (fWhichOptions.showCmapFlat() || fWhichOptions.showCmapInterp() || fWhichOptions.showCmapTexturemap()) {
            menu.add(new JSeparator(), gbc);
            gbc.gridy++;
        }

        // Zero insets apply to everything added from here on: the colormap entries, the last
        // separator and the more-colors item.
        gbc.insets = new Insets(0, 0, 0, 0);

        if (fWhichOptions.showCmapFlat()) {
            menu.add(makeStringMenuItem(FLAT_LABEL, KeyEvent.VK_F, COMMAND_FLAT), gbc);
            gbc.gridy++;
        }

        if (fWhichOptions.showCmapInterp()) {
            menu.add(makeStringMenuItem(INTERP_LABEL, KeyEvent.VK_B, COMMAND_INTERP), gbc);
            gbc.gridy++;
        }

        if (fWhichOptions.showCmapTexturemap()) {
            menu.add(makeStringMenuItem(TEXTUREMAP_LABEL, KeyEvent.VK_T, COMMAND_TEXTUREMAP), gbc);
            gbc.gridy++;
        }

        // This separator is unconditional, so even NO_OPTIONS gets one between the swatches and
        // the more-colors item.
        menu.add(new JSeparator(), gbc);
        gbc.gridy++;

        addMoreColorsMenuItem(menu, gbc);
    }

    /**
     * Left alignment keeps the more-colors item in line with the text entries made by
     * makeStringMenuItem.
     */
    protected JMenuItem setMoreColorsAlignment(final JMenuItem item) {
        // The additional menu items have their text left aligned.
        item.setHorizontalAlignment(SwingConstants.LEFT);

        return item;
    }

    /**
     * Builds the item through the inherited createPanelMenuItem. It uses the label as the
     * component name and adds the mnemonic and action command. It attaches the shared string-value
     * listener, which tells choices apart by the command.
     */
    private JMenuItem makeStringMenuItem(final String label, final int mnemonic, final String command) {
        final JMenuItem menuItem = createPanelMenuItem(label);

        menuItem.setName(label);
        menuItem.setHorizontalAlignment(SwingConstants.LEFT);
        menuItem.setMnemonic(mnemonic);
        menuItem.setActionCommand(command);
        menuItem.addActionListener(fStringValueListener);

        return menuItem;
    }
}
