// Stand-in for the platform's grouped-table widget (com.mathworks.widgets.grouptable), written from its callers.
package com.mathworks.widgets.grouptable;

import com.mathworks.util.Converter;

import java.awt.Component;
import java.util.Comparator;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/** A column of a grouping table: how to get an item's value, edit, sort and group it. */
public class GroupingTableColumn<T> {
    private final String fKey;
    private final String fName;
    private final boolean fIncludedByDefault;
    private final Class<?> fType;
    private final Icon fHeaderIcon;
    private final Converter<T, ?> fConverter;
    private final GroupingTableEditor<T> fEditor;
    private final Comparator<T> fComparator;
    private final GroupingMode<T>[] fGroupingModes;

    @SuppressWarnings("unchecked")
    public GroupingTableColumn(String key, String name, boolean includedByDefault, Class<?> type, Icon headerIcon,
                               Converter<T, ?> converter, GroupingTableEditor<T> editor, Comparator<T> comparator,
                               GroupingMode... groupingModes) {
        fKey = key;
        fName = name;
        fIncludedByDefault = includedByDefault;
        fType = type;
        fHeaderIcon = headerIcon;
        fConverter = converter;
        fEditor = editor;
        fComparator = comparator;
        fGroupingModes = groupingModes == null ? new GroupingMode[0] : groupingModes;
    }

    public GroupingTableColumn(String key, String name, boolean includedByDefault, Converter<T, ?> converter) {
        this(key, name, includedByDefault, Object.class, null, converter, null, null, new GroupingMode[0]);
    }

    public String getKey() {
        return fKey;
    }

    public String getName() {
        return fName;
    }

    public boolean isIncludedByDefault() {
        return fIncludedByDefault;
    }

    public Class<?> getType() {
        return fType;
    }

    public Icon getHeaderIcon() {
        return fHeaderIcon;
    }

    public Object getValue(T item) {
        return fConverter == null ? null : fConverter.convert(item);
    }

    public GroupingTableEditor<T> getEditor() {
        return fEditor;
    }

    public Comparator<T> getComparator() {
        return fComparator;
    }

    public GroupingMode<T>[] getGroupingModes() {
        return fGroupingModes;
    }

    public GroupingMode<T> getGroupingModeByKey(String key) {
        for (GroupingMode<T> mode : fGroupingModes) {
            if (mode.getKey().equals(key)) {
                return mode;
            }
        }
        return null;
    }

    /** The renderer of the column's cells: icons as icons, IconAndText as both, the rest as text. */
    public TableCellRenderer getCellRenderer(boolean isGroupRow, boolean isFirstColumn) {
        return new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean selected,
                                                           boolean focused, int row, int column) {
                JLabel label = (JLabel) super.getTableCellRendererComponent(table, null, selected, focused, row, column);
                if (value instanceof Icon) {
                    label.setIcon((Icon) value);
                    label.setText("");
                } else if (value instanceof IconAndText) {
                    label.setIcon(((IconAndText) value).getIcon());
                    label.setText(((IconAndText) value).getText());
                } else {
                    label.setIcon(null);
                    label.setText(value == null ? "" : value.toString());
                }
                return label;
            }
        };
    }

    @Override
    public String toString() {
        return fKey;
    }
}
