// Stand-in for the commercial combo box base class (com.jidesoft.combobox), written from its callers.
package com.jidesoft.combobox;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverter;
import com.jidesoft.converter.ObjectConverterManager;
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.event.EventListenerList;

/**
 * A combo box made of an editor component and an arrow button that pops up a panel
 * (createPopupComponent) to choose the value from.
 */
public abstract class AbstractComboBox extends JPanel implements ActionListener {
    private EditorComponent fEditor;
    private PopupPanel fPopupPanel;
    private JPopupMenu fPopup;
    private JButton fArrow;
    private Object fSelectedItem;
    private boolean fEditable = true;
    private ObjectConverter fConverter;
    private ConverterContext fConverterContext;
    private final EventListenerList fActionListeners = new EventListenerList();

    protected AbstractComboBox() {
        super(new BorderLayout());
    }

    /** Builds the editor and the arrow button; subclasses call it once their own fields are set. */
    protected void initComponent() {
        fEditor = createEditorComponent();
        add(fEditor, BorderLayout.CENTER);
        fArrow = new JButton("\u25be");
        fArrow.setMargin(new java.awt.Insets(0, 2, 0, 2));
        fArrow.setFocusable(false);
        fArrow.addActionListener(e -> togglePopup());
        add(fArrow, BorderLayout.LINE_END);
    }

    public abstract PopupPanel createPopupComponent();

    public abstract EditorComponent createEditorComponent();

    public EditorComponent getEditor() { return fEditor; }

    public PopupPanel getPopupPanel() { return fPopupPanel; }

    public Object getSelectedItem() { return fSelectedItem; }

    /** Selects the item, shows it in the editor and tells the action listeners. */
    public void setSelectedItem(Object item) {
        setSelectedItem(item, true);
    }

    /** Selects the item and shows it in the editor; with fireEvent, tells the action listeners. */
    public void setSelectedItem(Object item, boolean fireEvent) {
        fSelectedItem = item;
        if (fEditor != null) fEditor.setItem(item);
        if (!fireEvent) return;
        ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "comboBoxChanged");
        for (ActionListener l : fActionListeners.getListeners(ActionListener.class)) l.actionPerformed(e);
    }

    public void addActionListener(ActionListener l) { fActionListeners.add(ActionListener.class, l); }

    public void removeActionListener(ActionListener l) { fActionListeners.remove(ActionListener.class, l); }

    /** Shows or hides the arrow button (a renderer shows the value only). */
    public void setButtonVisible(boolean visible) {
        if (fArrow != null) fArrow.setVisible(visible);
    }

    public boolean isEditable() { return fEditable; }

    public void setEditable(boolean editable) {
        fEditable = editable;
        if (fEditor != null) fEditor._textField.setEditable(editable);
    }

    public ObjectConverter getConverter() { return fConverter; }

    public void setConverter(ObjectConverter converter) { fConverter = converter; }

    public ConverterContext getConverterContext() { return fConverterContext; }

    public void setConverterContext(ConverterContext context) { fConverterContext = context; }

    String toText(Object item, Class<?> type) {
        if (item == null) return "";
        if (fConverter != null) return fConverter.toString(item, fConverterContext);
        return ObjectConverterManager.toString(item, type, fConverterContext);
    }

    Object fromText(String text, Class<?> type) {
        if (fConverter != null) return fConverter.fromString(text, fConverterContext);
        return ObjectConverterManager.fromString(text, type, fConverterContext);
    }

    /** The arrow button, or the editor on a null event: shows or hides the popup. */
    public void actionPerformed(ActionEvent e) { togglePopup(); }

    public boolean isPopupVisible() { return fPopup != null && fPopup.isVisible(); }

    public void showPopup() {
        fPopupPanel = createPopupComponent();
        fPopupPanel.setSelectedObject(getSelectedItem(), false);
        fPopupPanel.addItemListener(e -> { setSelectedItem(e.getItem()); hidePopup(); });
        fPopup = new JPopupMenu();
        fPopup.add(fPopupPanel);
        if (isShowing()) fPopup.show(this, 0, getHeight());
    }

    public void hidePopup() {
        if (fPopup != null) fPopup.setVisible(false);
        fPopup = null;
    }

    private void togglePopup() {
        if (isPopupVisible()) hidePopup(); else showPopup();
    }

    /** The editor of a combo box: a text field that shows the item as text and reads it back. */
    public class EditorComponent extends JPanel {
        protected JTextField _textField = new JTextField();
        private final Class<?> fType;
        private Object fItem;

        public EditorComponent(AbstractComboBox comboBox, Class<?> type) {
            super(new BorderLayout());
            fType = type;
            add(_textField, BorderLayout.CENTER);
            _textField.addActionListener(e -> AbstractComboBox.this.setSelectedItem(getItem()));
        }

        /** The item that the text stands for; the last item set when the text does not convert. */
        public Object getItem() {
            Object converted = fromText(_textField.getText(), fType);
            return converted != null ? converted : fItem;
        }

        public void setItem(Object item) {
            fItem = item;
            _textField.setText(toText(item, fType));
        }
    }
}
