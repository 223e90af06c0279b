package com.mathworks.mlwidgets.inspector;

import com.mathworks.util.IconUtils;
import com.mathworks.util.ResolutionUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

/**
 * Central point to manage all of the look and feel elements.
 */
public final class InspectorUIResources 
{
    // ------------------------
    // Constants
    // ------------------------
   /** Default width for left column (name) */
    private static int DEFAULT_NAME_COLUMN_WIDTH = ResolutionUtils.scaleSize(150);
    /** Default padding for the left column. */
    private static int DEFAULT_NAME_PADDING = ResolutionUtils.scaleSize(10);
   /** Default horizontal offset for icons. */
    private static int DEFAULT_ICON_OFFSET       = ResolutionUtils.scaleSize(30);
    /**
     * Every size here is scaled once, when the class loads, by the display scaling in effect then.
     */
    private static int DEFAULT_ICONBUTTON_WIDTH  = ResolutionUtils.scaleSize(22);
    /** Default cell height */
    private static int DEFAULT_CELL_HEIGHT       = ResolutionUtils.scaleSize(21);
    /** Default menu bar font size */
    private static int DEFAULT_MENU_BAR_FONT_SIZE = ResolutionUtils.scaleSize(14);    
    /** Default padding to left of value icon etc. */
    private static int DEFAULT_ICONBUTTON_PADDING = ResolutionUtils.scaleSize(6);
    /** Default width for right value column */
    private static int DEFAULT_VALUE_COLUMN_WIDTH = ResolutionUtils.scaleSize(170);
    /** Default gray "disabled" color used to show property disabled values**/
    public static Color VALUE_DISABLED_COLOR = Color.GRAY;
    /**
     * Fully transparent, since the alpha is 0.
     */
    public static Color TRANSPARENT = new Color(0, 0, 0, 0);
    /** Default grayish color for left column */
    private static Color DEFAULT_NAME_COLUMN_COLOR = new Color(0.88f, 0.88f, 0.88f);
    /** Default shadow color for button borders */
    private static Color DEFAULT_BUTTON_SHADOW = new Color(0.6f, 0.6f, 0.6f);
    
    /** Default bright line colors for button borders */
    private static Color DEFAULT_BUTTON_HIGHLIGHT = Color.WHITE;
    /** Default color for right value column */
    private static Color DEFAULT_VALUE_COLUMN_COLOR = new Color(0.95f, 0.95f, 0.95f);
    /** Default color for group borders */
    private static Color DEFAULT_GROUP_BORDER_COLOR = new Color(0.7f, 0.7f, 0.7f);
    /** Default color for group text */
    private static Color DEFAULT_GROUP_TEXT_COLOR   = new Color(0.2f, 0.2f, 0.2f);
    /** Default color for table cell selection color */
    private static Color DEFAULT_SELECTION_BACKGROUND = UIManager.getColor("Table.selectionBackground");
    
    /**
     * Can be null if the look and feel does not define this key.
     */
    private static Color DEFAULT_SELECTION_FOREGROUND = UIManager.getColor("TextField.selectionForeground");
    
    static Font NAME_COLUMN_FONT  = new Font("SansSerif", Font.PLAIN,12);
    static Font VALUE_COLUMN_FONT = new Font("SansSerif", Font.PLAIN,12);

    /** String bundle */
    private static ResourceBundle sBundle = 
        ResourceBundle.getBundle("com.mathworks.mlwidgets.inspector.resources.RES_PropView");

    private static final String DROPDOWN_ICON  = "/com/mathworks/mlwidgets/inspector/resources/ui_dropdown.gif";
    private static final String EDIT_ICON      = "/com/mathworks/mlwidgets/inspector/resources/ui_edit.gif";
    public static final String  HELP_ICON16x16 = "resources/help16x16.png";

    // ------------------------
    // Implementation
    // ------------------------
    
    private static Icon getIcon(final String name) 
    {
        final java.net.URL resourceLocation = InspectorUIResources.class.getResource(name);
        // A missing resource trips this assertion when assertions are on; otherwise the ImageIcon
        // constructor gets a null URL.
        assert(resourceLocation != null);

        final ImageIcon image = new ImageIcon(resourceLocation);

        if (ResolutionUtils.scalingEnabled())
            return IconUtils.createScaledIcon(image,
                    ResolutionUtils.scaleSize(image.getIconWidth()),
                    ResolutionUtils.scaleSize(image.getIconHeight()));
        else
            return image;
    }
    
    // ========================================================================
    // Shared access api
    // ========================================================================
    
    static int getNameColumnPadding() 
    {
        return DEFAULT_NAME_PADDING;
    }

    static int getIconButtonPadding() 
    {
        return DEFAULT_ICONBUTTON_PADDING;
    }
    
    static int getIconButtonWidth() 
    {
        return DEFAULT_ICONBUTTON_WIDTH;
    }
    
    /** Gets the default cell height */
    static int getCellHeight() 
    {
        return DEFAULT_CELL_HEIGHT;
    }
    
    /** Gets the icon horizontal offset */
    static int getIconHorizontalOffset() 
    {
        return DEFAULT_ICON_OFFSET;
    }

    /** Gets the width of the left column */    
    static int getNameColumnWidth() 
    {
        return DEFAULT_NAME_COLUMN_WIDTH;
    }
    
    static int getValueColumnWidth() 
    {
        return DEFAULT_VALUE_COLUMN_WIDTH;
    }

    static Color getEditTextBackground() 
    {
        return Color.WHITE;
    }
    
    /** Gets the left column color */    
    static Color getNameColumnColor() 
    {
        return DEFAULT_NAME_COLUMN_COLOR;
    }
    
    /** Gets the right column color */    
    static Color getValueColumnColor() 
    {
        return DEFAULT_VALUE_COLUMN_COLOR;
    }
    
    static Color getButtonHighlight() 
    {
        return DEFAULT_BUTTON_HIGHLIGHT;
    }    

    static Color getButtonShadow() 
    {
        return DEFAULT_BUTTON_SHADOW;
    }

    static Color getGroupBorderColor() 
    {
        return DEFAULT_GROUP_BORDER_COLOR;
    }
    
    static Color getGroupTextColor() 
    {
        return DEFAULT_GROUP_TEXT_COLOR;
    }

    static Color getSelectionBackground() 
    {
        return DEFAULT_SELECTION_BACKGROUND;
    }

    static Color getSelectionForeground() 
    {
        return DEFAULT_SELECTION_FOREGROUND;
    }

    static Icon getDropDownIcon() 
    {
        return getIcon(DROPDOWN_ICON);
    }

    static Icon getEditIcon() 
    {
        return getIcon(EDIT_ICON);
    }

    public static int getMenuBarFontSize() 
    {
        return DEFAULT_MENU_BAR_FONT_SIZE;
    }
    
    public static Dimension getPreferredSize() 
    {
        // Not scaled, unlike the other sizes here.
        return new Dimension(250, 500);
    }
    /**
     * @return display label for cell help button
     */
    public static String getContextHelpLabel() 
    {
        return sBundle.getString("help.contexthelplabel");
    }
    
    
    public static String getMixedValueDisplay()
    {
        // Text shown when the selected objects hold different values.
        return "Multi"; //$NON-NLS-1$
    }
}
