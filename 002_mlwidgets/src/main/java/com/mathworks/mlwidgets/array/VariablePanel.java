/*
 * Shows one variable as a stack of cards in a CardLayout, picking the card from the shared array
 * model's status and type. The constructor always builds the "Array" card and adds any other card
 * lazily. Each model change reruns the same choice in resortCards and flips cards through
 * showAndHandleFocus. The visible card's menu bar and tool bar client properties are mirrored onto
 * this panel, and focus requests are forwarded to that card. Font, colors, editability and
 * Enter-motion settings are pushed down to child panels; cleanup tears everything down and ends
 * use of the instance.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.desk.DTClientProperty;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class VariablePanel extends MJPanel {
    
    private ArrayPanel fArrayPanel;
    private ArrayTable fArrayTable;
    
    private StructurePanel fStructurePanel;
    private CellPanel fCellPanel;
    private ObjArrayPanel fObjArrayPanel;
    private UnsupportedClassPanel fUnsupportedPanel;
    private CellTable fCellTable;
    private StructureTable fStructureTable;
    
    private CardLayout fCardLayout;
    /**
     * Every child card created so far, used only to push font and colors down; it is null until
     * the constructor body runs, and cleanup empties it.
     */
    private Vector fComponents;
    
    /**
     * The card that should own focus and whose menu bar and tool bar this panel republishes.
     */
    private JComponent fDesiredFocusOwner;
    /**
     * Model shared by the Array card and the Unsupported card; the Cell and ObjArray models are
     * built from its variable data.
     */
    private MatlabArrayTableModel fMod;
    
    private int fFormat;
    private boolean fMotionOnEnter;
    private int fMotionOnEnterDirection;
    
    private boolean fEditable;
    
    private MenuChangeListener fMenuChangeListener;
    
    private String fVarName;
    
    private boolean fCleanupInitiated;
    
    private static final String RESDIR = "/com/mathworks/mlwidgets/array/resources/";
    
    public VariablePanel(String varName) {
        this(varName, true);
    }
    
    public VariablePanel(String varName, boolean editable) {
        fVarName = varName;
        
        fCardLayout = new CardLayout();
        setLayout(fCardLayout);
        
        fComponents = new Vector(5);
        
        // The model is queried right away for status, type and size, so it must exist before any
        // card is chosen.
        fMod = new MatlabArrayTableModel(varName, editable);
        fArrayTable = new ArrayTable(fMod);
        
        fArrayPanel = new ArrayPanel(fArrayTable);
        fComponents.add(fArrayPanel);
        
        fMenuChangeListener = new MenuChangeListener();
        setDesiredFocusOwner(fArrayPanel);
        // Set before the lazy getters run below, because each new card copies this panel's font
        // and colors.
        setFont(new Font("Dialog", Font.PLAIN, 12));
        
        // CardLayout shows the first component added, so the card picked by the checks below is
        // added ahead of "Array" to be the one visible at first.
        if (useUnsupported()) {
            add(getUnsupportedPanel(), "Default");
            updateUnsupportedPanel();
            add(fArrayPanel, "Array");
            setDesiredFocusOwner(fUnsupportedPanel);
        } else {
            int type = fMod.getType();
            // Type 2 splits on size: a 1-by-1 value goes to the Structure card, while 2-by-1 or
            // 1-by-3 goes to the ObjArray card.
            if (type == 2 && (fMod.getVarWidth() > 1 || fMod.getVarHeight() > 1)) {
                add(getObjArrayPanel(), "ObjArray");
                add(fArrayPanel, "Array");
                setDesiredFocusOwner(fObjArrayPanel);
            } else if (type == 2) {
                add(getStructurePanel(), "Structure");
                add(fArrayPanel, "Array");
                setDesiredFocusOwner(fStructurePanel);
            } else if (type == 1) {
                add(getCellPanel(), "Cell");
                add(fArrayPanel, "Array");
                setDesiredFocusOwner(fCellPanel);
            } else {
                add(fArrayPanel, "Array");
                setDesiredFocusOwner(fArrayPanel);
            }
        }
        
        // One listener re-sorts the cards on every model change and forwards focus that lands on
        // this panel to the desired owner.
        VPListeners l = new VPListeners();
        fMod.addTableModelListener(l);
        addFocusListener(l);
        
        // Called last because getStructurePanel and getObjArrayPanel above read fEditable while it
        // still holds its default false; this call corrects both.
        setEditable(editable);
    }
    
    /**
     * Builds the Cell card and its table once, on first need; later calls return the same
     * instance. Creating it also registers it in fComponents for styling.
     */
    private CellPanel getCellPanel() {
        if (fCellPanel == null) {
            MatlabCellTableModel mod = new MatlabCellTableModel(fMod.getMatlabVariableData());
            fCellTable = new CellTable(mod);
            CellPanel ep = new CellPanel(fCellTable);
            
            ep.setFont(getFont());
            ep.setForeground(getForeground());
            ep.setBackground(getBackground());
            
            fCellPanel = ep;
            fComponents.add(ep);
        }
        
        return fCellPanel;
    }
    
    /**
     * Unlike the Cell card, the Structure card gets its own model built from the variable name,
     * not from the shared model's data.
     */
    private StructurePanel getStructurePanel() {
        if (fStructurePanel == null) {
            fStructureTable = new StructureTable(new MatlabStructureModel(fVarName));
            StructurePanel sp = new StructurePanel(fStructureTable);
            sp.setFont(getFont());
            sp.setForeground(getForeground());
            sp.setBackground(getBackground());
            sp.setEditable(fEditable);
            
            fStructurePanel = sp;
            fComponents.add(sp);
        }
        
        return fStructurePanel;
    }
    
    /**
     * The Unsupported card shares fMod directly, so its update and clear calls read the same state
     * that triggered the re-sort.
     */
    private UnsupportedClassPanel getUnsupportedPanel() {
        if (fUnsupportedPanel == null) {
            UnsupportedClassPanel ip = new UnsupportedClassPanel(fMod);
            ip.setFont(getFont());
            ip.setForeground(getForeground());
            ip.setBackground(getBackground());
            
            fUnsupportedPanel = ip;
            fComponents.add(ip);
        }
        return fUnsupportedPanel;
    }
    
    private ObjArrayPanel getObjArrayPanel() {
        if (fObjArrayPanel == null) {
            ObjArrayPanel ap = new ObjArrayPanel(new MatlabObjArrayTableModel(fMod.getMatlabVariableData()));
            ap.setFont(getFont());
            ap.setForeground(getForeground());
            ap.setBackground(getBackground());
            ap.setEditable(fEditable);
            
            fObjArrayPanel = ap;
            fComponents.add(ap);
        }
        return fObjArrayPanel;
    }
    
    /**
     * Moves the menu listener from the old owner to the new one, so only the current card's menu
     * or tool bar changes reach this panel.
     */
    private void setDesiredFocusOwner(JComponent focusOwner) {
        if (fDesiredFocusOwner != null) {
            fDesiredFocusOwner.removePropertyChangeListener(fMenuChangeListener);
        }
        
        fDesiredFocusOwner = focusOwner;
        
        if (focusOwner != null) {
            focusOwner.addPropertyChangeListener(fMenuChangeListener);
            
            // need to change the menubar and toolbar presences here
            putClientProperty(DTClientProperty.MENU_BAR,
                    focusOwner.getClientProperty(DTClientProperty.MENU_BAR));
            putClientProperty(DTClientProperty.TOOL_BAR,
                    focusOwner.getClientProperty(DTClientProperty.TOOL_BAR));
        }
    }
    
    /**
     * Keeps this panel's MENU_BAR and TOOL_BAR client properties equal to the desired owner's as
     * that owner changes them; other property names are ignored.
     */
    class MenuChangeListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent e) {
            if (e.getPropertyName().equals(DTClientProperty.MENU_BAR.toString())) {
                putClientProperty(DTClientProperty.MENU_BAR, e.getNewValue());
            } else if (e.getPropertyName().equals(DTClientProperty.TOOL_BAR.toString())) {
                putClientProperty(DTClientProperty.TOOL_BAR, e.getNewValue());
            }
        }
    }
    
    @Override
    public void setForeground(Color fg) {
        // fComponents is checked because super constructors can call this override before the
        // field is assigned.
        super.setForeground(fg);
        if (fComponents != null) {
            for (int i = 0; i < fComponents.size(); i++) {
                ((JComponent) fComponents.elementAt(i)).setForeground(fg);
            }
        }
    }
    
    @Override
    public void setBackground(Color bg) {
        super.setBackground(bg);
        if (fComponents != null) {
            for (int i = 0; i < fComponents.size(); i++) {
                ((JComponent) fComponents.elementAt(i)).setBackground(bg);
            }
        }
    }
    
    class VPListeners implements TableModelListener, FocusListener {
        // from TableModelListener
        public void tableChanged(TableModelEvent evt) {
            resortCards();
        }
        
        // from FocusListener
        public void focusGained(FocusEvent evt) {
            // Requests on this container are passed on, so focus always lands in the current card
            // and not on the panel itself.
            if (VariablePanel.this.fDesiredFocusOwner != null) {
                VariablePanel.this.fDesiredFocusOwner.requestFocus();
                }
        }
        public void focusLost(FocusEvent evt) {
        }
    }
    
    private void updateUnsupportedPanel() {
        if (fUnsupportedPanel != null) {
            fUnsupportedPanel.update();
        }
    }
    
    private void updateStructurePanel() {
        if (fStructurePanel != null) {
            fStructurePanel.updateData();
        }
    }
    
    private void clearUnsupportedPanel() {
        if (fUnsupportedPanel != null) {
            fUnsupportedPanel.clear();
        }
    }
    
    // Recursively checks whether any descendant of the container owns the focus.
    private boolean anyChildHasFocus(Container container) {
        Component[] children = container.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (children[i].isFocusOwner()) {
                return true;
            } else if (children[i] instanceof Container) {
                if (anyChildHasFocus((Container) children[i])) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Repeats the constructor's card choice after a model change, adding a card only if it does
     * not exist yet; the "Array" card was added in the constructor and is never re-added.
     */
    private void resortCards() {
        if (useUnsupported()) {
            if (fUnsupportedPanel == null) {
                add(getUnsupportedPanel(), "Default");
            }
            updateUnsupportedPanel();
            // The card name "Default" is the one the Unsupported card was added under.
            showAndHandleFocus("Default", fUnsupportedPanel);
        } else {
            int type = fMod.getType();
            if (type == 2 && (fMod.getVarWidth() > 1 || fMod.getVarHeight() > 1)) {
                if (fObjArrayPanel == null) {
                    add(getObjArrayPanel(), "ObjArray");
                }
                showAndHandleFocus("ObjArray", fObjArrayPanel);
            } else if (type == 2) {
                if (fStructurePanel == null) {
                    add(getStructurePanel(), "Structure");
                }
                
                showAndHandleFocus("Structure", fStructurePanel);
                // Refreshed after the switch so the Structure card reloads its data even when it
                // was already showing.
                updateStructurePanel();
            } else if (type == 1) {
                if (fCellPanel == null) {
                    add(getCellPanel(), "Cell");
                }
                showAndHandleFocus("Cell", fCellPanel);
            } else {
                showAndHandleFocus("Array", fArrayPanel);
            }
            // Every supported branch passes through here, so the Unsupported card is emptied
            // whenever a supported view is shown.
            clearUnsupportedPanel();
        }
    }
    
    // Switches cards, keeping the focus inside this panel if the old card had it.
    private void showAndHandleFocus(String cardName, JComponent newFocusHavingComponent) {
        // Does nothing if the card is already current, so repeated model events for the same kind
        // of value cause no focus churn.
        if (fDesiredFocusOwner != newFocusHavingComponent) {
            // Only descendants of the old card are checked; focus on the old card itself does not
            // count.
            boolean transferFocus = anyChildHasFocus(fDesiredFocusOwner);
            
            if (transferFocus) {
                // Focus is parked on this panel before its holder is hidden, and the second
                // request after the switch reaches the new card through focusGained.
                requestFocus();
            }
            fCardLayout.show(this, cardName);
            setDesiredFocusOwner(newFocusHavingComponent);
            if (transferFocus) {
                requestFocus();
            }
        }
    }
    
    /**
     * Status 4, 8, 5, 9 and 2 always give the Unsupported card. Status 3 gives it too, except for
     * type 2 with more than one row or column: status 3 with type 2 and size 1-by-3 returns false,
     * so the ObjArray card is used. For any other status, type 2 with a zero dimension (for
     * example 0-by-5) also gives the Unsupported card.
     */
    private boolean useUnsupported() {
        int status = fMod.getStatus();
        int type = fMod.getType();
        if (status == 4) {
            return true;
        } else if (status == 8 ||
                status == 5 ||
                status == 9 ||
                status == 2) {
            return true;
        } else if (status == 3) {
            if (type == 2 && (fMod.getVarWidth() > 1 || fMod.getVarHeight() > 1)) {
                return false;
            } else {
                return true;
            }
        } else if (type == 2 && (fMod.getVarWidth() == 0 || fMod.getVarHeight() == 0)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Always the Array card, whichever card is showing.
     */
    public Object getActionProvider() {
        return fArrayPanel;
    }
    
    @Override
    public void setFont(Font font) {
        super.setFont(font);
        if (fComponents != null) {
            for (int i = 0; i < fComponents.size(); i++) {
                ((JComponent) fComponents.elementAt(i)).setFont(font);
            }
        }
    }
    
    /**
     * Only the Array card gets the display format; the value is stored so getFormat can report it.
     */
    public void setFormat(int format) {
        fFormat = format;
        if (fArrayPanel != null) {
            fArrayPanel.setFormat(fFormat);
        }
    }
    
    public int getFormat() {
        return fFormat;
    }
    
    public int getMotionOnEnterDirection() {
        return fMotionOnEnterDirection;
    }
    
    /**
     * Applied only to the Array, Cell and ObjArray cards that exist at the time of the call.
     */
    public void setMotionOnEnterDirection(int dir) {
        fMotionOnEnterDirection = dir;
        if (fArrayPanel != null) {
            fArrayPanel.setMotionOnEnterDirection(fMotionOnEnterDirection);
        }
        if (fCellPanel != null) {
            fCellPanel.setMotionOnEnterDirection(fMotionOnEnterDirection);
        }
        if (fObjArrayPanel != null) {
            fObjArrayPanel.setMotionOnEnterDirection(fMotionOnEnterDirection);
        }
    }
    
    public boolean isMotionOnEnter() {
        return fMotionOnEnter;
    }
    
    public void setMotionOnEnter(boolean motionOnEnter) {
        fMotionOnEnter = motionOnEnter;
        if (fArrayPanel != null) {
            fArrayPanel.setMotionOnEnter(fMotionOnEnter);
        }
        if (fCellPanel != null) {
            fCellPanel.setMotionOnEnter(fMotionOnEnter);
        }
        if (fObjArrayPanel != null) {
            fObjArrayPanel.setMotionOnEnter(fMotionOnEnter);
        }
    }
    
    /**
     * fArrayPanel is dereferenced without a check, so this must not be called after cleanup has
     * nulled it.
     */
    public void setEditable(boolean editable) {
        fEditable = editable;
        fArrayPanel.setEditable(editable);
        if (fStructurePanel != null) {
            fStructurePanel.setEditable(editable);
        }
        if (fObjArrayPanel != null) {
            fObjArrayPanel.setEditable(editable);
        }
    }
    
    public boolean isEditable() {
        return fEditable;
    }
    
    private static void setEditableViaIntrospection(Object panel, boolean editable) {
        Class[] args = new Class[1];
        args[0] = Boolean.TYPE;
        
        try {
            Method m = panel.getClass().getMethod("setEditable", args);
            if (m != null) {
                Boolean [] p = new Boolean[1];
                p[0] = editable ? Boolean.TRUE : Boolean.FALSE;
                m.invoke(panel, p);
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * Once this has run the instance is unusable, since the model and panels are nulled;
     * isCleanupInitiated lets callers check that.
     */
    public void cleanup() {
        // Clear the menubar and toolbar client properties.
        fCleanupInitiated = true;
        putClientProperty(DTClientProperty.MENU_BAR, null);
        putClientProperty(DTClientProperty.TOOL_BAR, null);
        
        // Replaced with an empty vector so later font or color calls reach no discarded child.
        fComponents = new Vector(0);
        
        if (fUnsupportedPanel != null) {
            remove(fUnsupportedPanel);
        }
        if (fStructurePanel != null) {
            remove(fStructurePanel);
            fStructurePanel.cleanup();
            fStructureTable.cleanup();
        }
        if (fCellPanel != null) {
            remove(fCellPanel);
            fCellPanel.cleanup();
            fCellTable.cleanup();
        }
        if (fObjArrayPanel != null) {
            remove(fObjArrayPanel);
        }
        remove(fArrayPanel);
        fArrayPanel.cleanup();
        fArrayTable.cleanup();
        
        // Removes every focus listener, including the one from the constructor, so focus is no
        // longer forwarded to the nulled owner.
        FocusListener[] focusListeners = getFocusListeners();
        for (int i = 0; i < focusListeners.length; i++) {
            removeFocusListener(focusListeners[i]);
        }
        
        fUnsupportedPanel = null;
        fStructurePanel = null;
        fStructureTable = null;
        fObjArrayPanel = null;
        fCellPanel = null;
        fCellTable = null;
        fArrayPanel = null;
        fArrayTable = null;
        fDesiredFocusOwner = null;
        // The model is cleaned up last, after the panels and tables built on it.
        fMod.cleanup();
        fMod = null;
    }
    
    public boolean isCleanupInitiated() {
        return fCleanupInitiated;
    }
}
