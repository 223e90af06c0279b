/*
 * Holds icon paths and resource-bundle keys for the inspector, and loads the property-view
 * resource bundle once, in the static initializer, so callers share it through getBundle. If the
 * bundle cannot be found, the exception is caught and the shared field stays null. With assertions
 * enabled, that failure is printed and then trips the null assertion.
 */
package com.mathworks.mlwidgets.inspector;

import com.mathworks.util.DebugUtils;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class Resources {

    // Checkbox icon
    public static final String CHECK_ICON16x16 = "resources/check2_16x16.png";

    // Array editor icons
    public static final String DELETE_ICON16x16 = "resources/delete16x16.png";
    public static final String ADD_ICON16x16 = "resources/add16x16.png";
    public static final String ARROW_UP_GREEN_ICON16x16 = "resources/arrow_up_green16x16.png";
    public static final String ARROW_DOWN_GREEN_ICON16x16 = "resources/arrow_down_green16x16.png";

    // Array icon
    public static final String COLORARRAY_ICON16x16 = "resources/ColorArrayIconColor16.gif";

    // Alert icon
    public static final String ALERT_CLOSE_ICON = "resources/alert_close.png";
    
    // Refresh icon
    public static final String REFRESH_ICON16x16 = "resources/refresh16x16shadow.png";

    // Keys to the resource bundle
    public static final String COLORARRAYEDITOR_TABLE = "colorarrayeditor.table";
    public static final String COLORARRAYEDITOR_DIALOG = "colorarrayeditor.dialog";
    public static final String COLORARRAYEDITOR_OK_BUTTON = "colorarrayeditor.ok";
    public static final String COLORARRAYEDITOR_CANCEL_BUTTON = "colorarrayeditor.cancel";
    public static final String COLORARRAYEDITOR_HELP_BUTTON = "colorarrayeditor.help";
    public static final String COLORARRAYEDITOR_ADDCOLOR_BUTTON = "colorarrayeditor.addcolor";
    public static final String COLORARRAYEDITOR_REMOVECOLOR_BUTTON = "colorarrayeditor.removecolor";
    public static final String COLORARRAYEDITOR_MOVEUP_BUTTON = "colorarrayeditor.moveup";
    public static final String COLORARRAYEDITOR_MOVEDOWN_BUTTON = "colorarrayeditor.movedown";
    public static final String PROPERTYINSPECTOR_REFRESH_BUTTON = "propertyinspector.refresh";
    /**
     * Unlike the dotted keys above, these four plain names equal the component names PropertyView
     * gives its toolbar buttons through setName, so they can be used to find those buttons.
     */
    public static final String PROPERTYINSPECTOR_COLLAPSE_BUTTON = "Collapse";
    public static final String PROPERTYINSPECTOR_EXPAND_BUTTON = "Expand";
    public static final String PROPERTYINSPECTOR_GROUP_BUTTON = "Group";
    public static final String PROPERTYINSPECTOR_LIST_BUTTON = "List";

    // Custom editor button
    public static final String PROPERTYINSPECTOR_CUSTOM_EDITOR_BUTTON = "propertyinspector.invokecustomeditor";

    private static final ResourceBundle resBundle;
    static {
        ResourceBundle resBandle = null;

        // Locate the resource bundle
        try {
        	resBandle = ResourceBundle.getBundle("com.mathworks.mlwidgets.inspector.resources.RES_PropView");
        } catch (MissingResourceException e) {
            // The call sits inside the assert, so it runs only when assertions are enabled;
            // otherwise the missing-bundle exception is dropped without output.
            assert DebugUtils.outputException(e);
        }
        assert (null != resBandle);

        // Set internal resource bundle variable
        resBundle = (null != resBandle) ? resBandle : null;
    }

    /**
     * Returns null when the bundle failed to load, so callers must check before looking up keys.
     */
    public static ResourceBundle getBundle() {
        return resBundle;

    }

    /**
     * The private constructor keeps the class from being instantiated; it holds only static
     * members.
     */
    private Resources() { }
}
