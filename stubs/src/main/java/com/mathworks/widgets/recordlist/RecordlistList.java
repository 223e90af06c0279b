// Stand-in for the platform's record-list table widget (com.mathworks.widgets.recordlist): the one-column list form, written from its callers.
package com.mathworks.widgets.recordlist;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJList;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * A list of the records of an IRecordlistModel, one row per record showing its primary field,
 * with the record's icon where the model provides one. It follows the model's changes; after
 * prepSelectionTrackerForCreate the records that the next change adds become the selection.
 */
public class RecordlistList extends MJList
{
    private final IRecordlistModel fModel;
    private final RecordsListModel fListModel;
    private MJAbstractAction fDeletionAction;
    private Set<Object> fValuesBeforeCreate;

    public RecordlistList(IRecordlistModel model)
    {
        fModel = model;
        fListModel = new RecordsListModel();
        setModel(fListModel);
        setCellRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focus) {
                super.getListCellRendererComponent(list, value, index, selected, focus);
                if (fModel instanceof IRecordIconProvider)
                    setIcon(((IRecordIconProvider) fModel).getRecordIcon(index));
                return this;
            }
        });
        model.addRecordlistListener(new RecordlistListener() {
            public void recordlistChanged(RecordlistModelEvent event) {
                modelChanged();
            }
        });
        if (model instanceof IRecordDeleter) {
            fDeletionAction = new MJAbstractAction(RecordlistResources.getBundle().getString("Action.delete-record.Label")) {
                public void actionPerformed(ActionEvent e) {
                    int[] recs = getSelectedIndices();
                    IRecordDeleter deleter = (IRecordDeleter) fModel;
                    if (recs.length > 0 && deleter.areRecordsDeletable(recs))
                        deleter.deleteRecords(recs, new ObserverAdapter(null));
                }
            };
            fDeletionAction.setComponentName("Delete");
        }
    }

    public int getRecordCount()
    {
        return fModel.getRecordCount();
    }

    /** The list's action of the given id (20: delete the selected records), or null. */
    public MJAbstractAction getAction(int id)
    {
        return id == 20 ? fDeletionAction : null;
    }

    /** Remembers the records that stand now, so the ones the next change adds get selected. */
    public void prepSelectionTrackerForCreate()
    {
        fValuesBeforeCreate = new HashSet<Object>(values());
    }

    private List<Object> values()
    {
        List<Object> values = new ArrayList<Object>();
        for (int i = 0; i < fListModel.getSize(); i++)
            values.add(fListModel.getElementAt(i));
        return values;
    }

    private void modelChanged()
    {
        List<Object> selected = Arrays.asList(getSelectedValues());
        fListModel.changed();
        List<Object> values = values();
        List<Integer> indices = new ArrayList<Integer>();
        for (int i = 0; i < values.size(); i++) {
            Object v = values.get(i);
            if (fValuesBeforeCreate != null ? !fValuesBeforeCreate.contains(v) : selected.contains(v))
                indices.add(i);
        }
        if (fValuesBeforeCreate != null && indices.isEmpty())
            return;   // the change that adds the records is still to come
        fValuesBeforeCreate = null;
        int[] sel = new int[indices.size()];
        for (int i = 0; i < sel.length; i++)
            sel[i] = indices.get(i);
        setSelectedIndices(sel);
    }

    private class RecordsListModel extends AbstractListModel
    {
        private int fSize = fModel.getRecordCount();

        public int getSize()
        {
            return fModel.getRecordCount();
        }

        public Object getElementAt(int index)
        {
            return fModel.getValueAt(index, fModel.getPrimaryFieldIndex());
        }

        void changed()
        {
            int old = fSize;
            fSize = getSize();
            if (old > 0)
                fireIntervalRemoved(this, 0, old - 1);
            if (fSize > 0)
                fireIntervalAdded(this, 0, fSize - 1);
        }
    }
}
