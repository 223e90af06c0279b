// Stand-in for the platform's grouped-table widget (com.mathworks.widgets.grouptable), written from its callers.
package com.mathworks.widgets.grouptable;

import com.mathworks.util.Converter;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/** Typing the start of an item's name selects the next row whose name begins with it. */
public class SelectOnTypeHandler<T> {
    private static final long RESET_MILLIS = 1000;

    private final GroupingTable<T> fTable;
    private final KeyListener fListener;
    private final StringBuilder fTyped = new StringBuilder();
    private long fLastKey;

    public SelectOnTypeHandler(final GroupingTable<T> table, final Converter<T, String> names) {
        fTable = table;
        fListener = new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                char c = e.getKeyChar();
                if (Character.isISOControl(c) || e.isControlDown() || e.isMetaDown() || e.isAltDown()
                        || table.isEditing()) {
                    return;
                }
                long now = e.getWhen();
                if (now - fLastKey > RESET_MILLIS) {
                    fTyped.setLength(0);
                }
                fLastKey = now;
                fTyped.append(Character.toLowerCase(c));
                String prefix = fTyped.toString();
                int rows = table.getRowCount();
                int start = Math.max(0, table.getSelectedRow());
                for (int k = 0; k < rows; k++) {
                    int row = (start + k) % rows;
                    T item = table.getGroupingModel().getItem(row);
                    if (item != null && names.convert(item).toLowerCase().startsWith(prefix)) {
                        table.getSelectionModel().setSelectionInterval(row, row);
                        table.scrollRowToVisible(row);
                        return;
                    }
                }
            }
        };
        table.addKeyListener(fListener);
    }

    public void destroy() {
        fTable.removeKeyListener(fListener);
    }
}
