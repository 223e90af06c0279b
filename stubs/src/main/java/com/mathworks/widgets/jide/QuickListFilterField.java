// Stand-in for the platform's JIDE wrappers (com.mathworks.widgets.jide): a field that filters a list, written from its callers.
package com.mathworks.widgets.jide;

import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractListModel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A text field whose text filters a list model: the display model holds the items whose text
 * contains the typed text (ignoring case), in the model's order.
 */
public class QuickListFilterField extends JTextField {
    private final ListModel fModel;
    private final DisplayModel fDisplay = new DisplayModel();
    private JList fList;

    public QuickListFilterField(ListModel model) {
        fModel = model;
        fDisplay.refilter();
        getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { fDisplay.refilter(); }
            public void removeUpdate(DocumentEvent e) { fDisplay.refilter(); }
            public void changedUpdate(DocumentEvent e) { fDisplay.refilter(); }
        });
        model.addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent e) { fDisplay.refilter(); }
            public void intervalRemoved(ListDataEvent e) { fDisplay.refilter(); }
            public void contentsChanged(ListDataEvent e) { fDisplay.refilter(); }
        });
    }

    public ListModel getDisplayListModel() {
        return fDisplay;
    }

    /** The list that shows the display model; its first row is selected after each filtering. */
    public void setList(JList list) {
        fList = list;
    }

    private class DisplayModel extends AbstractListModel {
        private List<Object> fShown = new ArrayList<Object>();

        void refilter() {
            String text = getText() == null ? "" : getText().toLowerCase();
            List<Object> shown = new ArrayList<Object>();
            for (int i = 0; i < fModel.getSize(); i++) {
                Object item = fModel.getElementAt(i);
                if (text.isEmpty() || String.valueOf(item).toLowerCase().contains(text)) shown.add(item);
            }
            int old = fShown.size();
            fShown = shown;
            if (old > 0) fireIntervalRemoved(this, 0, old - 1);
            if (!shown.isEmpty()) fireIntervalAdded(this, 0, shown.size() - 1);
            if (fList != null && !shown.isEmpty()) fList.setSelectedIndex(0);
        }

        public int getSize() { return fShown.size(); }

        public Object getElementAt(int index) { return fShown.get(index); }
    }
}
