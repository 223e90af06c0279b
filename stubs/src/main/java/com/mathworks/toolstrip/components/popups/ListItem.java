// Stand-in for the platform's toolstrip (com.mathworks.toolstrip), written from its callers.
package com.mathworks.toolstrip.components.popups;

import javax.swing.Icon;
import com.mathworks.desktop.attr.Attribute;
import com.mathworks.desktop.attr.Attributes;

/** An item of a popup list: a name, a label, an icon and attributes. */
public class ListItem {
    public static final Attribute<String> DESCRIPTION = new Attribute<String>("Description", String.class);
    public static final Attribute<Boolean> HAS_SEPARATOR = new Attribute<Boolean>("HasSeparator", Boolean.class);
    public static final Attribute<Boolean> HAS_CHECKBOX = new Attribute<Boolean>("HasCheckbox", Boolean.class);
    public static final Attribute<Boolean> CHECKVALUE_STATE = new Attribute<Boolean>("CheckValueState", Boolean.class);
    public static final Attribute<Boolean> ENABLED_STATE = new Attribute<Boolean>("EnabledState", Boolean.class);
    public static final Attribute<String> SHORTCUT_KEY = new Attribute<String>("ShortcutKey", String.class);
    public static final Attribute<Boolean> IS_HEADER = new Attribute<Boolean>("IsHeader", Boolean.class);

    private final String fName;
    private final String fLabel;
    private final Icon fIcon;
    private final Attributes fAttributes = new Attributes(this);

    public ListItem(String name, String label, Icon icon) {
        fName = name;
        fLabel = label;
        fIcon = icon;
    }

    public static ListItem newItem(String name, String label, Icon icon) { return new ListItem(name, label, icon); }
    public static ListItem newItem(String name, String label) { return new ListItem(name, label, null); }

    public static ListItem newHeader(String label) {
        ListItem item = new ListItem(label, label, null);
        item.setAttribute(IS_HEADER, true);
        item.setAttribute(ENABLED_STATE, false);
        return item;
    }

    public static ListItem newSeparator() {
        ListItem item = new ListItem("separator", "", null);
        item.setAttribute(HAS_SEPARATOR, true);
        return item;
    }

    public String getName() { return fName; }
    public String getLabel() { return fLabel; }
    public Icon getIcon() { return fIcon; }
    public Attributes getAttributes() { return fAttributes; }
    public <T> void setAttribute(Attribute<T> key, T value) { fAttributes.setAttribute(key, value); }
    public <T> T getAttribute(Attribute<T> key) { return fAttributes.getAttribute(key); }
    public String toString() { return fLabel; }

    /** An item with a description line under its label. */
    public static ListItem newItem(String name, String label, String description, Icon icon) {
        ListItem item = new ListItem(name, label, icon);
        item.setAttribute(DESCRIPTION, description);
        return item;
    }
}
