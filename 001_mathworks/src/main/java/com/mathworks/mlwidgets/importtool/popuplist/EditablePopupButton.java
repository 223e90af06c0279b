/*
 * Implements a drop-down button for a toolstrip: a bordered panel that shows a text label
 * (optionally with an icon on the left) and an arrow, and owns an EditablePopupList that opens and
 * closes when either label is pressed. The list reports selection and item changes back into this
 * class. This class refreshes its label, text field and tooltip from the selection, then re-fires
 * the changes to its own listeners as EditablePopupEvent objects. When editable, pressing the
 * label swaps it for a text field. Enter, a permanent focus loss or a mouse press elsewhere on
 * screen saves the typed text as a selected item, and Escape restores the earlier text. The shared
 * fIsAdjusting flag stops these paths from re-entering each other.
 */
package com.mathworks.mlwidgets.importtool.popuplist;

import com.mathworks.mlwidgets.importtool.ImportToolUtils;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.toolstrip.components.TSLabel;
import com.mathworks.toolstrip.components.TSPanel;
import com.mathworks.toolstrip.components.TSTextField;
import com.mathworks.util.ResolutionUtils;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

/**
 * EditablePopupButton creates a button with a text label above an
 * EditablePopupList
 *
 */
public class EditablePopupButton extends TSPanel implements EditablePopupList.EditablePopupListSelectionListener, EditablePopupList.EditablePopupListComponent{

    /**
     * Static, so every instance shares these icons, and each constructor call replaces both with a
     * scaled copy of their current image.
     */
    static ImageIcon downArrow = new ImageIcon(ImportToolUtils.class.getResource("/com/mathworks/mlwidgets/importtool/resources/popupListButtonArrow.png"));
    static ImageIcon upArrow = new ImageIcon(ImportToolUtils.class.getResource("/com/mathworks/mlwidgets/importtool/resources/popupListButtonArrow.png"));

    /**
     * Global AWT mouse listener, registered only while the editor is open (see enableEditor) and
     * removed by removeFocusListener.
     */
    private PopupButtonMouseFocusLostListener fPopupButtonMouseFocusLostListener = new PopupButtonMouseFocusLostListener();
    
    protected TSLabel fLabel;

    /**
     * Shows the up or down arrow that listVisibilityChanged switches, and toggles the list when
     * pressed.
     */
    private TSLabel fIconLabel;
    /**
     * Exists only when an icon was given to the constructor or setIcon; otherwise null, which
     * getIcon reports as a null icon.
     */
    private TSLabel fOptionalIconLabel;
    // Used for manually editing the label of the button
    protected TSTextField fTextField;
    // If coalescing, controls if multiple selections are shown as a string 
    private boolean fCoalesceSelection = false;
    // Stores all changes to the button name set by the user 
    private String fInitialText = "";
    
    /**
     * Created in the constructor with this button as its owning component, so the list can query
     * getComponentScreenBounds and getRootFrame and can call listVisibilityChanged.
     */
    protected EditablePopupList fList;

    /**
     * Listeners of this class's own nested interfaces, which receive an EditablePopupEvent rather
     * than the list and item the list itself passes.
     */
    private List<EditablePopupListSelectionListener> fSelectionListeners = new ArrayList<EditablePopupListSelectionListener>();
    private List<EditablePopupListItemListener> fItemListeners = new ArrayList<EditablePopupListItemListener>();

    /**
     * Re-entrancy guard shared by the label press handler, saveAndDisableEditor and
     * selectionChanged; while it is true, saveAndDisableEditor and selectionChanged return without
     * doing anything.
     */
    protected boolean fIsAdjusting = false;
    /**
     * When true, selectionChanged hides the list after each handled selection change.
     */
    protected boolean fCloseOnSelection = false;
    /**
     * When false, selectionChanged re-selects an item whose deselection would leave nothing
     * selected.
     */
    protected boolean fAllowEmptySelection = true;
    /**
     * Makes a label press open the text editor instead of toggling the list, and makes
     * getCoalescedString return the stored text instead of the selection.
     */
    protected boolean fEditable = false;
    /**
     * When true, selecting an item deselects every other selected item.
     */
    protected boolean fSingleSelectionEnabled = false;
    /**
     * When false, saving or cancelling keeps the text field in place of the label, so isEditing
     * stays true.
     */
    protected boolean fStopEditingOnFocusLost = true;

    /**
     * Coalescing is on by default, and only this constructor makes the panel focusable.
     */
    public EditablePopupButton(String text) {
        this(text, true);
        this.setFocusable(true);
    }

    public EditablePopupButton(String text, boolean coalesce) {
        this(text, coalesce, null);
    }

    /**
     * Builds the layout and creates the list, then wires the mouse, key, action and focus handlers
     * that drive toggling and editing.
     */
    public EditablePopupButton(String text, boolean coalesce, Icon icon) {

        // Scales by ResolutionUtils.scaleSize so the 9 by 6 arrow keeps its apparent size on
        // high-resolution displays.
        Image img = downArrow.getImage();
        Image newimg = img.getScaledInstance(ResolutionUtils.scaleSize(9), ResolutionUtils.scaleSize(6), java.awt.Image.SCALE_SMOOTH);
        downArrow = new ImageIcon(newimg);

        img = upArrow.getImage();
        newimg = img.getScaledInstance(ResolutionUtils.scaleSize(9), ResolutionUtils.scaleSize(6), java.awt.Image.SCALE_SMOOTH);
        upArrow = new ImageIcon(newimg);

        // The initial text is both the label text and what getCoalescedString returns until items
        // are selected.
        fInitialText = text;
        fCoalesceSelection = coalesce;

        BevelBorder border = new BevelBorder(BevelBorder.LOWERED);
        this.setBorder(border);

        fLabel = new TSLabel(text, null, SwingConstants.LEADING);
        this.setBackground(Color.white);
        this.setOpaque(true);

        fIconLabel = new TSLabel(downArrow);
        fTextField = new TSTextField(text);

        fLabel.setHorizontalAlignment(SwingConstants.LEADING);
        fLabel.setHorizontalTextPosition(SwingConstants.LEADING);

        // For text "Delimiter", the label is named "EditablePopupButton:Delimiter:label" and the
        // panel "EditablePopupButton:Delimiter:panel".
        setComponentNames("EditablePopupButton:" + text);

        // CENTER holds either fLabel or fTextField, and enableEditor and the save/cancel paths
        // swap between them.
        this.setLayout(new BorderLayout(2, 1));
        this.add(fLabel, BorderLayout.CENTER);
        this.add(fIconLabel, BorderLayout.EAST);
        if (icon != null) {
            fOptionalIconLabel = new TSLabel(icon);
            this.add(fOptionalIconLabel, BorderLayout.WEST);
        }

        // The height is the text field's preferred height plus the border's top and bottom insets,
        // so swapping the label for the editor does not change the button's height.
        Insets borderInsets = border.getBorderInsets(this);
        this.setPreferredSize(new Dimension(getPreferredSize().width, fTextField.getPreferredSize().height + borderInsets.top + borderInsets.bottom));

        fList = new EditablePopupList(this);
        fList.addSelectionListener(this);
        // Every list-side item change is forwarded to this button's item listeners after
        // refreshing the displayed text, except description changes, which leave the text as it
        // is.
        fList.addItemListener(new EditablePopupList.EditablePopupListItemListener() {
            @Override
            public void itemAdded(EditablePopupList list, EditablePopupListItem item) {
            updateDisplayText();
            fireItemAddedEvent(list, item);
            }

            @Override
            public void itemRemoved(EditablePopupList list, EditablePopupListItem item) {
                updateDisplayText();
                fireItemRemovedEvent(list, item);
            }

            @Override
            public void itemNameModified(EditablePopupList list, EditablePopupListItem item, String oldName){
                updateDisplayText();
                fireItemNameModifiedEvent(list, item, oldName);
            }

            @Override
            public void itemDescriptionModified(EditablePopupList list, EditablePopupListItem item, String originalDescription) {
                fireItemDescriptionModifiedEvent(list, item, originalDescription);
            }
        });

        // fIsAdjusting is held true across enableEditor so that a saveAndDisableEditor triggered
        // while the editor is being shown, for example by focus moving, returns at once.
        fLabel.addMouseListener(new MouseAdapter() {
                @Override
            public void mousePressed(MouseEvent e){
                if (EditablePopupButton.this.isEnabled()) {

                    if (fEditable && !fIsAdjusting) {
                        fIsAdjusting = true;
                        enableEditor();
                        fIsAdjusting = false;
                    } else {

                        // When the button is not editable, or is already adjusting, a label press
                        // toggles the list like the arrow does.
                        if (fList.isVisible()) {
                            fList.setVisible(false);
                        } else {
                            fList.setVisible(true);
                        }
                    }
                }
            }
        });

        fIconLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    if (EditablePopupButton.this.isEnabled()) {
                        if (fList.isVisible()) {
                            fList.setVisible(false);
                        } else {
                            fList.setVisible(true);
                        }
                    }
                }
            });

        // Shows the edit cursor over the label only when the button is editable, and the default
        // cursor everywhere else on the panel.
        this.addMouseMotionListener(new MouseAdapter() {
                @Override
                public void mouseMoved(MouseEvent e) {
                    if (fEditable && fLabel.contains(e.getPoint())) {
                        EditablePopupButton.this.setCursor( EditablePopupListItem.EDIT_CURSOR);
                    } else {
                        EditablePopupButton.this.setCursor(EditablePopupListItem.DEFAULT_CURSOR);
                    }
                }
            });

        // Enter can reach saveAndDisableEditor through both this action listener and the key
        // listener below.
        fTextField.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    saveAndDisableEditor();
                }
            });

        fTextField.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent ke) {
                // Escape restores fInitialText, the text captured when editing began.
                if (ke.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    cancelAndDisableEditor();
                } else if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
                    saveAndDisableEditor();
                }
            }
            });

        fTextField.addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent evt) {
                    // Called once a user clicks off the textfield
                    // during editing
                    if (!evt.isTemporary()) {
                        // Temporary focus losses, such as to another window, keep the editor open.
                        saveAndDisableEditor();
                    }
                }
            });
    }
    
    /**
     * Removes every focus, key and action listener from the text field, including ones added
     * elsewhere. After this call fTextField is null and most methods dereference it, so the button
     * must not be used again.
     */
    public void cleanup(){
        for(FocusListener f:fTextField.getFocusListeners())
            this.fTextField.removeFocusListener(f);
        for(KeyListener k:fTextField.getKeyListeners())
            this.fTextField.removeKeyListener(k);
        for(ActionListener a:fTextField.getActionListeners())
            this.fTextField.removeActionListener(a);
        
        this.fTextField.getCaret().setVisible(false);
        this.fTextField = null;
        
        if(fList != null){
            this.fList.setVisible(false);
            for(EditablePopupListItem item:fList.getItems())
                item.cleanup();
        }
        
        // Unregisters the global mouse listener in case the editor was still open.
        removeFocusListener();
        
        if(getParent() != null)
            getParent().remove(this);
    }

    /**
     * Allow to uniquely name component
     * @param name
     */
    public void setComponentNames(String name) {
        fLabel.setName(name + ":label");
        fTextField.setName(name + ":textfield");
        fIconLabel.setName(name + ":iconlabel");
        this.setName(name + ":panel");
    }

    public Icon getIcon(){
        if(fOptionalIconLabel == null)
            return null;
        else
            return fOptionalIconLabel.getIcon();
    }
    
    /**
     * Removes any previous icon label before adding the new one, so at most one sits in the WEST
     * slot; a null icon just removes it.
     */
    public void setIcon(Icon icon){

        if(fOptionalIconLabel != null)
            this.remove(fOptionalIconLabel);

        fOptionalIconLabel = null;
        if(icon != null ){
            fOptionalIconLabel = new TSLabel(icon);
            this.add(fOptionalIconLabel, BorderLayout.WEST);
            repaint();
        }
    }
    
    /**
     * True while the text field occupies the panel, which can remain the case after saving when
     * fStopEditingOnFocusLost is false.
     */
    public boolean isEditing(){
        return this.equals(fTextField.getParent());
    }

    protected TSLabel getLabel() {
        return fLabel;
    }

    protected TSLabel getIconLabel() {
        return fIconLabel;
    }

    public boolean isCoalescingSelection() {
        return fCoalesceSelection;
    }

    public void setCoalesceSelection(boolean coalesce) {
        fCoalesceSelection = coalesce;
    }
    
    /**
     * Hiding the list before disabling means a disabled button never leaves its popup open, since
     * the press handlers ignore a disabled button.
     */
    @Override
    public void setEnabled(boolean enabled){

        if(!enabled && fList.isVisible())
            fList.setVisible(false);

        fLabel.setEnabled(enabled);
        fIconLabel.setEnabled(enabled);
        if(fOptionalIconLabel != null)
            fOptionalIconLabel.setEnabled(enabled);
            
        super.setEnabled(enabled);

    }

    public int getItemCount() {
        return fList.getItemCount();
    }

    public TSTextField getEditor() {
        return fTextField;
    }

    public EditablePopupList getItemList(){
        return fList;
    }
    
    /**
     * Indexes the list's item list directly, so an index out of range fails as that list's get
     * would.
     */
    public EditablePopupListItem getItemAt(int index) {
        return fList.getItems().get(index);
    }

    public void addItem(EditablePopupListItem item) {
        fList.addItem(item);
    }

    /**
     * Uses the name for both the first and second constructor arguments and creates a PLAIN item;
     * returns the item so callers such as saveAndDisableEditor can select it.
     */
    public EditablePopupListItem addItem(String name){
        EditablePopupListItem item = new EditablePopupListItem(name, name, EditablePopupListItem.ITEM_TYPE.PLAIN, false);
        fList.addItem(item);
        return item;
    }

    public void addItemAt(EditablePopupListItem item, int index) {
        fList.addItemAt(item, index);
    }

    public void addItemAt(String name, int index){
        EditablePopupListItem item = new EditablePopupListItem(name, name, EditablePopupListItem.ITEM_TYPE.PLAIN, false);
        fList.addItemAt(item, index);
    }

    public void removeItem(EditablePopupListItem obj) {
        fList.removeItem(obj);
    }

    /**
     * Matches on getValue and stops at the first match, so at most one item is removed.
     */
    public void removeItem(String value){

        for(EditablePopupListItem item:fList.getItems()){
            if(item.getValue().equals(value)){
                fList.removeItem(item);
                break;
            }
        }
    }

    public void removeItemAt(int index) {
        fList.removeItemAt(index);
    }

    public void removeAllItems() {
        fList.removeAllItems();
    }

    /**
     * Updates the stored text as well, so it becomes the text that a cancel restores and that
     * getCoalescedString falls back to.
     */
    public void setText(String text) {
        try {
            fInitialText = text;
            fLabel.setText(text);
            fTextField.setText(text);
        } catch (Exception e) {
        }

        this.repaint();
    }

    /**
     * Set the text while in the editor
     *
     * Does not update label and marks no item in the list as selected
     * @warning must call setText to set the label text
     * @param text The editor text
     */
    public void setEditText(String text){
        fTextField.setText(text);
        repaint();
    }

    /**
     * Reads the text field, which updateDisplayText and setText keep equal to the label outside of
     * editing.
     */
    public String getText() {
        //make sure we account for any updated text
        return fTextField.getText();
    }

    /**
     * Gives the same text the label shows when no editing is in progress.
     */
    @Override
    public String toString() {
        return getCoalescedString();
    }

    /**
     * Inner class, so each instance is tied to an enclosing button; the fire methods always pass
     * that button as fButton.
     */
    public class EditablePopupEvent {

        private EditablePopupButton fButton;
        private EditablePopupList fList;
        private EditablePopupListItem fItem;
        /**
         * Holds the item's display name for selection, add and remove events, the previous name
         * for rename events, and the original description for description events.
         */
        private String fOldValue;

        public EditablePopupEvent(EditablePopupButton button, EditablePopupList list, EditablePopupListItem item, String oldValue){
            this.fButton = button;
            this.fList = list;
            this.fItem = item;
            this.fOldValue = oldValue;
        }

        public EditablePopupButton getButton(){
            return fButton;
        }

        public EditablePopupList getList(){
            return this.fList;
        }

        public EditablePopupListItem getItem(){
            return this.fItem;
        }

        public String getOldValue(){
            return this.fOldValue;
        }
    }

    /*
     * Enable editing in the label and update the editor with the
     * label's current text
     *
     *
     */
    private void enableEditor() {
        // Captures the current field text as the value a later cancel restores, then puts the
        // field in the label's CENTER slot.
        fInitialText = fTextField.getText();
        this.remove(fLabel);
        this.add(fTextField, BorderLayout.CENTER);
        fTextField.setText(fInitialText);

        this.validate();
        this.repaint();

        // Selecting all text lets the first keystroke replace the whole name.
        fTextField.selectAll();
        fTextField.requestFocusInWindow();
        fTextField.requestFocus();
        fTextField.getCaret().setVisible(true);

        // Clears any earlier registration of the same listener before adding it for mouse events
        // only.
        removeFocusListener();
        Toolkit.getDefaultToolkit().addAWTEventListener(fPopupButtonMouseFocusLostListener, AWTEvent.MOUSE_EVENT_MASK);
    }

    public boolean getStopEditingOnFocusLost() {
        return fStopEditingOnFocusLost;
    }

    public void setStopEditingOnFocusLost(boolean stopEditOnFocusLost) {
        this.fStopEditingOnFocusLost = stopEditOnFocusLost;
    }

    /**
     * Both the field and the label go back to fInitialText, the value captured by enableEditor or
     * the last successful save.
     */
    private void cancelAndDisableEditor() {
        fTextField.setText(fInitialText);
        fLabel.setText(fInitialText);

        if(fStopEditingOnFocusLost) {
            this.remove(fTextField);
            this.add(fLabel, BorderLayout.CENTER);
        }

        removeFocusListener();

        this.validate();
        this.repaint();
    }

    /**
     * Has nothing to do with focus listeners: it unregisters the global AWT mouse listener.
     */
    protected void removeFocusListener(){

        Toolkit.getDefaultToolkit().removeAWTEventListener(fPopupButtonMouseFocusLostListener);
    }

    /**
     * Ends editing on any mouse press outside this panel, since a press elsewhere does not always
     * move keyboard focus away from the text field.
     */
    public class PopupButtonMouseFocusLostListener implements AWTEventListener{

        @Override
        public void eventDispatched(AWTEvent event){

            try{
                MouseEvent e = (MouseEvent) event;
                // Presses on menu items are ignored, so choosing from a menu does not end editing.
                if(EditablePopupButton.this.isVisible() &&
                        e.getClickCount() > 0 &&
                        e.getID() == MouseEvent.MOUSE_PRESSED && !(e.getSource() instanceof MJMenuItem)){

                    Point m = e.getLocationOnScreen();

                    // getBounds is relative to the parent, so its origin is replaced with the
                    // screen location. For a panel at screen (100, 200) sized 120 by 24, a press
                    // at (230, 210) lies outside and saves, while (150, 210) lies inside and does
                    // nothing.
                    Rectangle popupBounds = EditablePopupButton.this.getBounds();
                    Point p = EditablePopupButton.this.getLocationOnScreen();
                    popupBounds.x = p.x;
                    popupBounds.y = p.y;

                    if(!popupBounds.contains(m)){
                        saveAndDisableEditor();
                    }
                }
            }
            catch(Exception e){
            }
        }
    }

    /**
     * Commits the typed text as the button name and as a selected list item, adding an item when
     * needed. The guard makes repeated triggers from Enter, focus loss and outside presses no-ops
     * while one save is running.
     */
    protected void saveAndDisableEditor() {

        if(!fIsAdjusting){
            fIsAdjusting = true;

            // Don't allow an empty string as a button name
            if(this.fTextField.getText().isEmpty()){
                // The flag must be reset here, because the early return skips the reset at the
                // end.
                cancelAndDisableEditor();
                fIsAdjusting = false;
                return;
            }

            fInitialText = fTextField.getText();
            fLabel.setText(fInitialText);
            // The lookup calls each item's equals with the typed string. If no item matches, a new
            // PLAIN item is added and selected. Any selectionChanged call made during this step is
            // ignored because fIsAdjusting is still true.
            if(!this.containsItem(fInitialText))
                addItem(fInitialText).setSelected(true);
            else
                getItem(fInitialText).setSelected(true);

            if(fStopEditingOnFocusLost) {
                this.remove(fTextField);
                this.add(fLabel, BorderLayout.CENTER);
            }

            this.validate();
            this.repaint();

            fIsAdjusting = false;
            // The global mouse listener is removed only after a non-empty save or a cancel; a call
            // made while adjusting leaves it registered.
            removeFocusListener();
        }
    }

    /**
     * Opens the editor without the fIsAdjusting guard that the label press handler applies.
     */
    public void edit(){
        enableEditor();
    }

    // EditablePopupListSelectionListener methods
    @Override
    public void selectionChanged(EditablePopupList list, EditablePopupListItem item) {

        // Ensure that we don't get into a recursion
        if (!fIsAdjusting) {
            // Callbacks caused by the setSelected calls below re-enter this method and are ignored
            // while the flag is set.
            fIsAdjusting = true;

            // When empty selection is forbidden and this change left nothing selected, the item is
            // re-selected and no event is fired.
            if(!fAllowEmptySelection && (getSelectedItems() == null || getSelectedItems().length == 0)){
                item.setSelected(true);
            }
            else
                fireSelectionChangedEvent(list, item);

            // Ensure only one item is selected at a time
            if(getSelectedItems().length > 1 &&
                    this.fSingleSelectionEnabled &&
                    item.isSelected()){

                // Example: A and B are selected and the user selects C with single selection on.
                // An event is fired for C, then A and B are deselected with one event each.
                List<EditablePopupListItem> items = this.fList.getItems();

                for(int i=0;i<items.size();i++){
                    if(!items.get(i).equals(item) && items.get(i).isSelected()){
                        items.get(i).setSelected(false);
                        this.fireSelectionChangedEvent(list, items.get(i));
                    }
                }
            }

            updateDisplayText();
            fIsAdjusting = false;

            // The list is hidden only after the flag is cleared and the text refreshed.
            if(fCloseOnSelection && this.fList.isVisible())
                fList.setVisible(false);
        }

    }

    // EditablePopupListSelectionListener methods
    @Override
    public void temporarySelectionChanged(EditablePopupList list, EditablePopupListItem item) {
        // Temporary changes are forwarded without touching the display text or the fIsAdjusting
        // flag.
        fireTemporarySelectionChangedEvent(list, item);
    }

    /**
     * The label, editor and tooltip all receive the same coalesced string.
     */
    protected void updateDisplayText() {

        String coalescedText = getCoalescedString();
        try{
            fLabel.setText(coalescedText);
            fTextField.setText(coalescedText);
            this.setToolTipText(coalescedText);
        }
        catch(Exception e){
        }
        
        this.validate();
        this.repaint();

    }

    public boolean isListVisible() {
        return fList.isVisible();
    }

    public EditablePopupListItem[] getSelectedItems() {
        return fList.getSelectedItems();
    }

    /**
     * With coalescing on and editing off, display names of selected items "A", "B" and "C" give
     * "A,B,C". When nothing is selected, coalescing is off or the button is editable, the stored
     * initial text is returned.
     */
    public String getCoalescedString() {
        if (fCoalesceSelection && !fEditable) {
            EditablePopupListItem[] items = fList.getSelectedItems();
            if (items != null && items.length > 0) {
                StringBuilder itemsText = new StringBuilder();
                for (int i = 0; i < items.length; i++) {
                    if (i > 0) {
                        itemsText.append(",");
                    }
                    itemsText.append(items[i].getDisplayName());
                }
                
                return itemsText.toString();
            }
        }

        return fInitialText;
    }

    /**
     * Delegates to the list, which owns the close-on-focus-lost behaviour.
     */
    public boolean getCloseOnFocusLost(){
        return fList.getCloseOnFocusLost();
    }

    public void setCloseOnFocusLost(boolean closeOnFocusLost){
        fList.setCloseOnFocusLost(closeOnFocusLost);
    }

    public boolean getCloseOnSelection() {
        return fCloseOnSelection;
    }

    public void setCloseOnSelection(boolean closeOnSelection) {
        fCloseOnSelection = closeOnSelection;
    }

    /**
     * Lets listeners tell whether a call is arriving during an internal adjustment.
     */
    public boolean getSelectionAdjusting() {
        return fIsAdjusting;
    }

    public boolean getAllowEmptySelection(){
        return this.fAllowEmptySelection;
    }

    public void setAllowEmptySelection(boolean allowEmptySelection){
        this.fAllowEmptySelection = allowEmptySelection;
    }

    public boolean isEditable(){
        return this.fEditable;
    }

    public void setEditable(boolean editable){
        this.fEditable = editable;
    }

    public boolean isSingleSelectionEnabled(){
        return this.fSingleSelectionEnabled;
    }

    /**
     * Use this method to ensure only a single element in the list
     * is selected at a time
     *
     * @param singleSelection
     */
    public void setSingleSelectionEnabled(boolean singleSelection){
        this.fSingleSelectionEnabled = singleSelection;
    }

     /**
      * Detaches this button from the list's selection events while it changes selection, so
      * selectionChanged's rules do not run. It fires its own event for each item it selects, and
      * for each selected item it clears.
      */
     public void setSelectedItem(EditablePopupListItem item){

         this.fList.removeSelectionListener(this);
         for(EditablePopupListItem tempItem:this.getItemList().getItems()){
             if(tempItem.equals(item)){
                 tempItem.setSelected(true);
                 fireSelectionChangedEvent(this.fList, tempItem);
             }
             else if(tempItem.isSelected()){
                 tempItem.setSelected(false);
                 fireSelectionChangedEvent(this.fList, tempItem);
             }
         }

         // Re-attaches and refreshes the text once, after all items are updated.
         this.fList.addSelectionListener(this);
         updateDisplayText();
     }
     
     /**
      * Unlike the item overload, fires no selection events. When getItem finds no match,
      * itemToSelect is null and every item ends up deselected.
      */
     public void setSelectedItem(String item){

         this.fList.removeSelectionListener(this);
         EditablePopupListItem itemToSelect = getItem(item);
         for(EditablePopupListItem tempItem:this.getItemList().getItems()){
             if(tempItem.equals(itemToSelect)){
                 tempItem.setSelected(true);
             }
             else if(tempItem.isSelected()){
                 tempItem.setSelected(false);
             }
         }

         this.fList.addSelectionListener(this);
         updateDisplayText();
     }

     /**
      * Linear scan using each list item's equals.
      */
     public boolean containsItem(EditablePopupListItem item){
         for(EditablePopupListItem tempItem:this.getItemList().getItems()){
             if(tempItem.equals(item)){
                 return true;
             }
         }
         return false;
     }
     
     /**
      * Compares each item with a String through the item's equals, so the result depends on that
      * method accepting strings.
      */
     public boolean containsItem(String item){
         for(EditablePopupListItem tempItem:this.getItemList().getItems()){
             if(tempItem.equals(item)){
                 return true;
             }
         }
         return false;
     }

     /**
      * Returns the first item whose equals accepts the string, or null when none does.
      */
     public EditablePopupListItem getItem(String item){
         for(EditablePopupListItem tempItem:this.getItemList().getItems()){
             if(tempItem.equals(item)){
                 return tempItem;
             }
         }
         return null;
     }

     public void setWaitCursorEnabled(boolean enabled){
         fList.setWaitCursorEnabled(enabled);
     }
     
    public void addSelectionListener(EditablePopupListSelectionListener listener) {
        fSelectionListeners.add(listener);
    }

    public void removeSelectionListener(EditablePopupListSelectionListener listener) {
        fSelectionListeners.remove(listener);
    }

    public List<EditablePopupListSelectionListener> getSelectionListeners() {
        return fSelectionListeners;
    }

    public void addItemListener(EditablePopupListItemListener listener) {
        fItemListeners.add(listener);
    }

    public void removeItemListener(EditablePopupListItemListener listener) {
        fItemListeners.remove(listener);
    }

    /**
     * Casts the root of this component's hierarchy, which is null when the button is not attached
     * to one.
     */
    @Override
    public JFrame getRootFrame(){
        return (JFrame) SwingUtilities.getRoot(this);
    }
    
    @Override
    public Component getComponent(){
        return this;
    }
    
    /**
     * Returns the button's size positioned at its screen location, which the list can use to place
     * itself.
     */
    @Override
    public Rectangle getComponentScreenBounds() {

        Rectangle compRect = this.getBounds();
        // A button that is not visible reports its origin as (-1, -1).
        Point p = new Point(-1, -1);
        // With a root and visible, the true screen location is used. Otherwise, for a visible
        // button, its parent-relative location is converted through this component's coordinate
        // space.
        if(SwingUtilities.getRoot(this) != null && this.isVisible())
            p = this.getLocationOnScreen();
        else if( this.isVisible() ){
            p = this.getLocation();
            SwingUtilities.convertPointToScreen(p, this);
        }

        compRect.x = p.x;
        compRect.y = p.y;

        return compRect;
    }
    
    /**
     * Swaps the arrow icon to match whether the list is open.
     */
    @Override
    public void listVisibilityChanged(boolean visible){
        if (visible)
            fIconLabel.setIcon(upArrow);
        else
            fIconLabel.setIcon(downArrow);
        fIconLabel.repaint();
    }

    /**
     * Button-level selection interface, distinct from the list's interface of the same simple name
     * that this class implements.
     */
    public static interface EditablePopupListSelectionListener {

        void selectionChanged(EditablePopupEvent evt);

        void temporarySelectionChanged(EditablePopupEvent evt);
    }

    /**
     * Each listener gets its own new event, with the item's current display name as the old value.
     */
    private void fireSelectionChangedEvent(EditablePopupList list, EditablePopupListItem item) {
        for (EditablePopupListSelectionListener listener : fSelectionListeners) {
            listener.selectionChanged(new EditablePopupEvent(this, list, item, item.getDisplayName()));
        }
    }

    private void fireTemporarySelectionChangedEvent(EditablePopupList list, EditablePopupListItem item) {
        for (EditablePopupListSelectionListener listener : fSelectionListeners) {
            listener.temporarySelectionChanged(new EditablePopupEvent(this, list, item, item.getDisplayName()));
        }
    }

     /**
     * Interface for listening for button item changes
     *
     */
    public static interface EditablePopupListItemListener {

        void itemAdded(EditablePopupEvent evt);

        void itemRemoved(EditablePopupEvent evt);

        void itemNameModified(EditablePopupEvent evt);

        void itemDescriptionModified(EditablePopupEvent evt);

    }

    private void fireItemAddedEvent(EditablePopupList list, EditablePopupListItem item) {
        for (EditablePopupListItemListener listener : fItemListeners) {
            listener.itemAdded(new EditablePopupEvent(this, list, item, item.getDisplayName()));
        }
    }

    private void fireItemRemovedEvent(EditablePopupList list, EditablePopupListItem item) {

        for (EditablePopupListItemListener listener : fItemListeners) {
            listener.itemRemoved(new EditablePopupEvent(this, list, item, item.getDisplayName()));
        }
    }

    /**
     * Passes the name from before the change, as reported by the list, as the event's old value.
     */
    private void fireItemNameModifiedEvent(EditablePopupList list, EditablePopupListItem item, String oldName) {

        for (EditablePopupListItemListener listener : fItemListeners) {
            listener.itemNameModified(new EditablePopupEvent(this, list, item, oldName));
        }
    }

    /**
     * Passes the original description as the event's old value.
     */
    private void fireItemDescriptionModifiedEvent(EditablePopupList list, EditablePopupListItem item, String originalDescription) {

        for (EditablePopupListItemListener listener : fItemListeners) {
            listener.itemDescriptionModified(new EditablePopupEvent(this, list, item, originalDescription));
        }
    }

}
