// Stand-in for the platform's Swing wrappers (com.mathworks.mwswing.checkboxlist): a list of check boxes, written from its callers.
package com.mathworks.mwswing.checkboxlist;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Set;
import java.util.TreeSet;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;

/** A list whose items the user checks and unchecks by clicking their boxes. */
public class CheckBoxList extends JList<Object> {
    /** Which indices are checked. */
    public class CheckModel {
        private final Set<Integer> fChecked = new TreeSet<Integer>();

        public void checkIndex(int i) { fChecked.add(i); repaint(); }
        public void uncheckIndex(int i) { fChecked.remove(i); repaint(); }
        public boolean isIndexChecked(int i) { return fChecked.contains(i); }
        public void uncheckAll() { fChecked.clear(); repaint(); }
    }

    private final CheckModel fCheckModel = new CheckModel();

    public CheckBoxList() { this(new DefaultListModel<Object>()); }

    public CheckBoxList(ListModel<Object> model) {
        super(model);
        setCellRenderer(new ListCellRenderer<Object>() {
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
                JCheckBox box = new JCheckBox(String.valueOf(value), fCheckModel.isIndexChecked(index));
                box.setOpaque(selected);
                if (selected) box.setBackground(list.getSelectionBackground());
                return box;
            }
        });
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                int i = locationToIndex(e.getPoint());
                if (i < 0) return;
                if (fCheckModel.isIndexChecked(i)) fCheckModel.uncheckIndex(i); else fCheckModel.checkIndex(i);
            }
        });
    }

    public CheckModel getCheckModel() { return fCheckModel; }

    /** The checked indices, in order. */
    public int[] getCheckedIndicies() {
        return fCheckModel.fChecked.stream().mapToInt(Integer::intValue).toArray();
    }
}
