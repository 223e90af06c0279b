// Stand-in for the platform's VariableIcon (com.mathworks.common.icons), written from its callers.
package com.mathworks.common.icons;

import java.awt.image.BufferedImage;
import javax.swing.ImageIcon;

/** The icons of variable kinds: each a blank 16x16 placeholder named after its kind. */
public class VariableIcon {
    public static final VariableIcon MATRIX = new VariableIcon("matrix");
    public static final VariableIcon CHAR = new VariableIcon("char");
    public static final VariableIcon STRING = new VariableIcon("string");
    public static final VariableIcon CELL = new VariableIcon("cell");
    public static final VariableIcon STRUCT = new VariableIcon("struct");
    public static final VariableIcon SPARSE = new VariableIcon("sparse");
    public static final VariableIcon OBJECT = new VariableIcon("object");
    public static final VariableIcon LOGIC = new VariableIcon("logical");
    public static final VariableIcon TIMESERIES = new VariableIcon("timeseries");
    public static final VariableIcon TIMETABLE = new VariableIcon("timetable");
    public static final VariableIcon TALL = new VariableIcon("tall");
    public static final VariableIcon CATEGORICAL = new VariableIcon("categorical");
    public static final VariableIcon DATETIME = new VariableIcon("datetime");
    public static final VariableIcon DURATION = new VariableIcon("duration");
    public static final VariableIcon CALENDAR_DURATION = new VariableIcon("calendarDuration");
    public static final VariableIcon DICTIONARY = new VariableIcon("dictionary");
    public static final VariableIcon DATASET = new VariableIcon("dataset");
    public static final VariableIcon NONEXISTENT = new VariableIcon("nonexistent");
    public static final VariableIcon NEW = new VariableIcon("new");
    public static final VariableIcon DELETE = new VariableIcon("delete");
    public static final VariableIcon SAVE_WORKSPACE = new VariableIcon("saveWorkspace");
    public static final VariableIcon PROPERTY_PUBLIC = new VariableIcon("propertyPublic");
    public static final VariableIcon PROPERTY_PROTECTED = new VariableIcon("propertyProtected");
    public static final VariableIcon PROPERTY_PRIVATE = new VariableIcon("propertyPrivate");
    public static final VariableIcon PROPERTY_ACESSLIST = new VariableIcon("propertyAccessList");

    private final String fName;
    private ImageIcon fIcon;

    private VariableIcon(String name) {
        fName = name;
    }

    public synchronized ImageIcon getIcon() {
        if (fIcon == null)
            fIcon = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), fName);
        return fIcon;
    }
}
