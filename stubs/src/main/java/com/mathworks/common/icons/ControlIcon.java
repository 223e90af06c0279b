// Stand-in for the platform's icon sets (com.mathworks.common.icons), written from its callers.
package com.mathworks.common.icons;

import javax.swing.ImageIcon;

/** Icons of this set: each a blank placeholder, sized by the number at the end of its name (16 when none). */
public class ControlIcon implements IconContainer {
    public static final ControlIcon UNKNOWN = new ControlIcon("UNKNOWN");
    public static final ControlIcon MULTIPLE_CONTROLS = new ControlIcon("MULTIPLE_CONTROLS");
    public static final ControlIcon PUSHBUTTON = new ControlIcon("PUSHBUTTON");
    public static final ControlIcon SCROLLBAR = new ControlIcon("SCROLLBAR");
    public static final ControlIcon RADIOBUTTON = new ControlIcon("RADIOBUTTON");
    public static final ControlIcon CHECKBOX = new ControlIcon("CHECKBOX");
    public static final ControlIcon TEXTEDIT = new ControlIcon("TEXTEDIT");
    public static final ControlIcon LABEL = new ControlIcon("LABEL");
    public static final ControlIcon FRAME = new ControlIcon("FRAME");
    public static final ControlIcon COMBOBOX = new ControlIcon("COMBOBOX");
    public static final ControlIcon LISTBOX = new ControlIcon("LISTBOX");
    public static final ControlIcon TOGGLEBUTTON = new ControlIcon("TOGGLEBUTTON");
    public static final ControlIcon CONTAINER = new ControlIcon("CONTAINER");
    public static final ControlIcon PANEL = new ControlIcon("PANEL");
    public static final ControlIcon BUTTONGROUP = new ControlIcon("BUTTONGROUP");

    private final String fName;
    private ImageIcon fIcon;

    private ControlIcon(String name) {
        fName = name;
    }

    public synchronized ImageIcon getIcon() {
        if (fIcon == null) {
            fIcon = IconEnumerationUtils.placeholder(fName);
        }
        return fIcon;
    }
}
