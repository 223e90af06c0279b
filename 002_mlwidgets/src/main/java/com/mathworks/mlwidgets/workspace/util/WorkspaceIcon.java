/*
 * Supplies Swing icons for workspace variables, loaded from image resources under one classpath
 * directory. The numeric icon loads when the class initializes; each other icon loads on its first
 * request and is then kept in a static field. getIcon chooses an icon by testing a type string
 * against a fixed sequence of rules, relying on WorkspaceCommands for the numeric, char and
 * timeseries checks.
 */
package com.mathworks.mlwidgets.workspace.util;

import com.mathworks.mlwidgets.workspace.WorkspaceCommands;

import javax.swing.ImageIcon;

/**
 * Icons for workspace items.
 *
 */
public final class WorkspaceIcon {

    /**
     * The leading slash makes Class.getResource resolve this path from the classpath root rather
     * than relative to this package.
     */
    private static final String RESDIR = "/com/mathworks/mlwidgets/workspace/resources/";

    /**
     * Loaded eagerly because the numeric, default and fallback paths all return it.
     */
    private static final ImageIcon sNumericIcon = getIconFromFile("variable_matrix.png");
    private static ImageIcon sCharIcon;
    private static ImageIcon sCellIcon;
    private static ImageIcon sStructureIcon;
    private static ImageIcon sObjectIcon;
    private static ImageIcon sSparseIcon;
    private static ImageIcon sLogicalIcon;
    private static ImageIcon sTimeseriesIcon;

    private static ImageIcon getIconFromFile(final String fileName) {
        return new ImageIcon(WorkspaceIcon.class.getResource(RESDIR + fileName));
    }

    //get icon for numeric types
    public static ImageIcon getNumericIcon() {
        return sNumericIcon;
    }

    //get icon for char type
    public static ImageIcon getCharIcon() {
        // Lazy load: the file is read only on the first call, and later calls return the cached
        // icon.
        if (sCharIcon == null) {
            sCharIcon = getIconFromFile("variable_string.png"); // NOI18N
        }
        return sCharIcon;
    }

    //get icon for cell type
    public static ImageIcon getCellIcon() {
        if (sCellIcon == null) {
            sCellIcon = getIconFromFile("variable_cell.png"); // NOI18N
        }
        return sCellIcon;
    }

    //get icon for struct type
    public static ImageIcon getStructureIcon() {
        if (sStructureIcon == null) {
            sStructureIcon = getIconFromFile("variable_struct.png"); // NOI18N
        }
        return sStructureIcon;
    }

    //get icon for sparse types
    public static ImageIcon getSparseIcon() {
        if (sSparseIcon == null) {
            sSparseIcon = getIconFromFile("variable_sparse.png"); // NOI18N
        }
        return sSparseIcon;
    }

    //get icon for class types
    public static ImageIcon getObjectIcon() {
        if (sObjectIcon == null) {
            sObjectIcon = getIconFromFile("variable_object.png"); // NOI18N
        }
        return sObjectIcon;
    }

    //get icon for logical types
    public static ImageIcon getLogicalIcon() {
        if (sLogicalIcon == null) {
            sLogicalIcon = getIconFromFile("variable_logic.png"); // NOI18N
        }
        return sLogicalIcon;
    }

    //get icon for timeseries types
    public static ImageIcon getTimeseriesIcon() {
        if (sTimeseriesIcon == null) {
            sTimeseriesIcon = getIconFromFile("variable_timeseries.png"); // NOI18N
        }
        return sTimeseriesIcon;
    }

    //get default icon for workspace items
    public static ImageIcon getDefaultIcon() {
        return sNumericIcon;
    }

    //get icon for workspace based on its type
    public static ImageIcon getIcon(final String type) {
        // A null type gets the numeric icon, the same as the default.
        if (type == null) {
            return getNumericIcon();
        } else if (type.endsWith("(sparse)")) {        // NOI18N
            return getSparseIcon();
        } else if (WorkspaceCommands.isBuiltinNumericType(type)) {
            return getNumericIcon();
        } else if (WorkspaceCommands.isBuiltinCharType(type)) {
            return getCharIcon();
        } else if (type.equals("logical") || type.startsWith("logical ")) {     //NOI18N
            return getLogicalIcon();
        } else if (type.equals("cell") || type.startsWith("cell ")) {       //NOI18N
            return getCellIcon();
        } else if (type.equals("struct") || type.startsWith("struct ")) {   //NOI18N
            return getStructureIcon();
        } else if (WorkspaceCommands.isTimeseriesType(type)) {
            return getTimeseriesIcon();
        } else if (type.indexOf(" object") != -1) {       //NOI18N
            return getObjectIcon();
        } else if (type.length() == 0) {
            return getNumericIcon();
        } else {
            // A single word with no space, such as "myclass", gets the object icon; a string with
            // a space that matched no earlier rule, such as "foo bar", falls through to the
            // numeric icon.
            final int s = type.indexOf(" ");       // NOI18N
            if (s == -1) {
                return getObjectIcon();
            }
        }
        return getNumericIcon();

    }

    //maximum icon height
    public static int getMaxIconHeight() {
        // A fixed value; it is not measured from the loaded images.
        return 16;
    }

    private WorkspaceIcon() {
    }
}
