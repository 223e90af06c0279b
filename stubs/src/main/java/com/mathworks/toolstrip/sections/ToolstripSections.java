// Stand-in for the platform's toolstrip (com.mathworks.toolstrip), written from its callers.
package com.mathworks.toolstrip.sections;

import java.util.List;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import com.mathworks.desktop.overlay.Overlay;
import com.mathworks.toolstrip.components.popups.ListActionListener;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.components.popups.PopupList;

/** Helpers that make sections and popup lists. */
public class ToolstripSections {
    public static SectionBuilder newSectionBuilder(String name, String title) { return new SectionBuilder(name, title); }
    /** A section builder; the column count is left to the section's own layout. */
    public static SectionBuilder newSectionBuilder(String name, String title, int columns) { return new SectionBuilder(name, title); }

    public static PopupList createList(List<ListItem> items, ListActionListener listener, ListStyle style) {
        DefaultListModel<ListItem> model = new DefaultListModel<ListItem>();
        for (ListItem i : items) model.addElement(i);
        PopupList list = new PopupList(model);
        list.setListStyle(style);
        if (listener != null) list.addListActionListener(listener);
        return list;
    }

    public static PopupList createList(ListItem[] items, ListActionListener listener, ListStyle style) {
        return createList(java.util.Arrays.asList(items), listener, style);
    }

    /** Shows the list in a popup below the component. */
    public static Overlay showPopup(JComponent component, PopupList list) {
        JPopupMenu menu = new JPopupMenu();
        menu.add(list);
        if (component.isShowing()) menu.show(component, 0, component.getHeight());
        return null;
    }
}
