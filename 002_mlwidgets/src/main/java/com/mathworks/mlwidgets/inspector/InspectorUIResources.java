package com.mathworks.mlwidgets.inspector;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

/**
 * Manages all of the UI resources for the PropertyViewTable.
 */
public final class InspectorUIResources {
    // Constants
    private static int DEFAULT_NAME_COLUMN_WIDTH = 150;
    /**
     * Pixel sizes below are fixed values; every getter returns them unchanged, so there is no
     * per-look-and-feel scaling.
     */
    private static int DEFAULT_NAME_PADDING = 10;
    private static int DEFAULT_ICON_OFFSET = 30;
    private static int DEFAULT_ICONBUTTON_WIDTH = 22;
    private static int DEFAULT_CELL_HEIGHT = 21;
    private static int DEFAULT_MENU_BAR_FONT_SIZE = 14;
    private static int DEFAULT_ICONBUTTON_PADDING = 6;
    /**
     * Name column 150 plus value column 170 gives a 320 pixel table, wider than the 250 pixel
     * preferred size returned by getPreferredSize.
     */
    private static int DEFAULT_VALUE_COLUMN_WIDTH = 170;

    public static Color VALUE_DISABLED_COLOR = Color.GRAY;
    /**
     * Alpha of zero makes this fully see-through, whatever the RGB parts hold.
     */
    public static Color TRANSPARENT = new Color(0, 0, 0, 0);

    // Colors
    private static Color DEFAULT_NAME_COLUMN_COLOR = new Color(0.88f, 0.88f, 0.88f);
    private static Color DEFAULT_BUTTON_SHADOW = new Color(0.6f, 0.6f, 0.6f);
    private static Color DEFAULT_BUTTON_HIGHLIGHT = Color.WHITE;
    private static Color DEFAULT_VALUE_COLUMN_COLOR = new Color(0.95f, 0.95f, 0.95f);
    private static Color DEFAULT_GROUP_BORDER_COLOR = new Color(0.7f, 0.7f, 0.7f);
    private static Color DEFAULT_GROUP_TEXT_COLOR = new Color(0.2f, 0.2f, 0.2f);
    /**
     * Read from the look and feel once, when the class loads; a later look-and-feel change is not
     * picked up, and a key the look and feel lacks yields null.
     */
    private static Color DEFAULT_SELECTION_BACKGROUND = UIManager.getColor("Table.selectionBackground");
    /**
     * The foreground comes from the text field key while the background comes from the table key,
     * so the two may come from different component styles.
     */
    private static Color DEFAULT_SELECTION_FOREGROUND = UIManager.getColor("TextField.selectionForeground");

    // Icon resources
    private static final String DROPDOWN_ICON = "/com/mathworks/mlwidgets/inspector/resources/ui_dropdown.gif";
    private static final String EDIT_ICON = "/com/mathworks/mlwidgets/inspector/resources/ui_edit.gif";

    // Fonts
    static Font NAME_COLUMN_FONT = new Font("SansSerif", Font.PLAIN, 12);
    static Font VALUE_COLUMN_FONT = new Font("SansSerif", Font.PLAIN, 12);

    /**
     * Loaded when the class initializes; if the bundle is missing, class loading fails and no
     * getter here can be used.
     */
    private static ResourceBundle sBundle =
        ResourceBundle.getBundle("com.mathworks.mlwidgets.inspector.resources.RES_PropView"); //NON-NLS

    /**
     * Returns an icon from the specified resource path.
     */
    private static Icon getIcon(final String aPath) {
        // Paths start with "/", so they resolve from the classpath root rather than relative to
        // this package.
        URL resource = InspectorUIResources.class.getResource(aPath);
        // Checked only with assertions enabled; otherwise a missing resource reaches the ImageIcon
        // constructor as null.
        assert resource != null;
        return new ImageIcon(resource);
    }

    /**
     * What is the padding, in pixels, before the icon button
     * in the name column?
     */
    static int getNameColumnPadding() {
        return DEFAULT_NAME_PADDING;
    }

    /**
     * What is the extra width, in pixels, added to the icon of the button associated with each cell editor?
     */
    static int getIconButtonPadding() {
        return DEFAULT_ICONBUTTON_PADDING;
    }

    /**
     *  What is the width, in pixels, of the button associated with each cell editor?
     */
    static int getIconButtonWidth() {
        return DEFAULT_ICONBUTTON_WIDTH;
    }

    /**
     * Each cell is rendered and edited with a row HEIGHT of pixels.
     */
    static int getCellHeight() {
        return DEFAULT_CELL_HEIGHT;
    }

    /**
     * Return the padding offset for icon inside the cell. This is relative to the cell column.
     */
    static int getIconHorizontalOffset() {
        return DEFAULT_ICON_OFFSET;
    }

    /**
     * @return the name column width in pixels
     */
    static int getNameColumnWidth() {
        return DEFAULT_NAME_COLUMN_WIDTH;
    }

    /**
     * @return the value column width in pixels
     */
    static int getValueColumnWidth() {
        return DEFAULT_VALUE_COLUMN_WIDTH;
    }

    /**
     * What is the color of the text field background when editing?
     */
    static Color getEditTextBackground() {
        return Color.WHITE;
    }

    /**
     * When the property name is being rendered, what is the background color?
     */
    static Color getNameColumnColor() {
        return DEFAULT_NAME_COLUMN_COLOR;
    }

    /**
     * When the property value is being rendered, what is the background color?
     */
    static Color getValueColumnColor() {
        return DEFAULT_VALUE_COLUMN_COLOR;
    }

    /**
     * What is the highlight color to be used for the 3D rendering of buttons?
     */
    static Color getButtonHighlight() {
        return DEFAULT_BUTTON_HIGHLIGHT;
    }

    /**
     * What is the shadow color to be used for the 3D rendering of buttons?
     */
    static Color getButtonShadow() {
        return DEFAULT_BUTTON_SHADOW;
    }

    /**
     * Color for the group-by node light-ish outline color.
     */
    static Color getGroupBorderColor() {
        return DEFAULT_GROUP_BORDER_COLOR;
    }

    /**
     * In the name column, what is the default group-by text?
     */
    static Color getGroupTextColor() {
        return DEFAULT_GROUP_TEXT_COLOR;
    }

    /**
     * When a property is  selected, what is the background color?
     */
    static Color getSelectionBackground() {
        return DEFAULT_SELECTION_BACKGROUND;
    }

    /**
     * When a property is selected, what is the foreground color?
     */
    static Color getSelectionForeground() {
        return DEFAULT_SELECTION_FOREGROUND;
    }

    /**
     * @return the drop down icon to be used upon the enum editor
     */
    static Icon getDropDownIcon() {
        // A new Icon is built on each call, so callers do not share one instance.
        return getIcon(DROPDOWN_ICON);
    }

    /**
     * @return the edit button icon to be used upon the custom enum editor
     */
    static Icon getEditIcon() {
        return getIcon(EDIT_ICON);
    }

    /**
     * @return the size of the MJMenuBar font
     */
    public static int getMenuBarFontSize() {
        return DEFAULT_MENU_BAR_FONT_SIZE;
    }

    /**
     * @return the preferred size of an Inspector instance.
     */
    public static Dimension getPreferredSize() {
        // A new Dimension on each call, so a caller may change it without affecting others.
        return new Dimension(250,500);
    }

    public static String getContextHelpLabel() {
        // Throws MissingResourceException if the bundle lacks this key.
        return  sBundle.getString("help.contexthelplabel");
    }
}
