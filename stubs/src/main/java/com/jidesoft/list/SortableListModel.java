// Stand-in for a commercial list library (com.jidesoft.list), written from its callers.
package com.jidesoft.list;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/** A view of a list model that a list can sort; until sorted it shows the model's order and follows its changes. */
public class SortableListModel extends AbstractListModel {
    private final ListModel fModel;

    public SortableListModel(ListModel model) {
        fModel = model;
        model.addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent e) { fireIntervalAdded(SortableListModel.this, e.getIndex0(), e.getIndex1()); }
            public void intervalRemoved(ListDataEvent e) { fireIntervalRemoved(SortableListModel.this, e.getIndex0(), e.getIndex1()); }
            public void contentsChanged(ListDataEvent e) { fireContentsChanged(SortableListModel.this, e.getIndex0(), e.getIndex1()); }
        });
    }

    public int getSize() {
        return fModel.getSize();
    }

    /**
     * This stub never sorts: element i is always the wrapped model's element i, unlike the
     * library's model, which can reorder them.
     */
    public Object getElementAt(int index) {
        return fModel.getElementAt(index);
    }
}
