package com.mathworks.mde.editor.gotomenu;

import com.mathworks.desktop.overlay.OverlayManager;
import com.mathworks.desktop.overlay.OverlayManagers;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.services.Prefs;
import com.mathworks.toolstrip.components.PopupListener;
import com.mathworks.toolstrip.components.popups.ListActionEvent;
import com.mathworks.toolstrip.components.popups.ListActionListener;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.toolstrip.factory.TSFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.ScrollPaneConstants;

/**
 * Abstract class that is used by dependent subclasses to share the building blocks of a "go to" popup:
 * the dropdown panel, the popup listener, the functions/sections list with its header and the
 * maximum number of visible items in the popup.
 * 
 * Rules for defining a new subclass, MyClass extending this abstract class:
 *      1. To create the appearance of dropdown panel, use MyClass.createDropdownPanel.
 *      2. To create the default contents of the popup, implement MyClass.createPopupContent.
 *      3. To create listener for the popup, use MyClass.createPopupListener.
 *      4. To create the header panel for popup, use MyClass.createFunctionsAndSectionsHeader method.
 * 
 */
public abstract class AbstractGoToMenu {
    
    
    /**
     * Upper bound on the list's visible row count; a list with more items scrolls instead of
     * growing the popup taller.
     */
    private static final int MAX_GOTO_ITEMS = 20;
    /**
     * Appended to the caller's toolset prefix to name the list, so each toolset's list gets its
     * own component name.
     */
    private static final String POPUPLIST_TOOL_SUFFIX = ":functionSectionList";
    
    /**
     * Target that the dropdown panel forwards focus requests to; null means the panel keeps focus
     * itself.
     */
    private JComponent fFocusComponent; 
    
    /** Clickable "Show x" label in header. */
    private GoToCustomLabel fToggleLabel;
    
    /** Label showing "Functions" or "Sections". */
    private GoToMenuHeaderLabel fHeaderLabel;
    private MJScrollPane fScrollPane;
    
    /** Holds all items and "Show x". */
    protected MJPanel fPanel;
    
    /** Holds list of functions or sections depending on fShowingFunctions. */
    protected PopupList fFunctionsSectionsPopupList;
    
    /**
     * Subclasses must set both models before building the header or the list, since both read them
     * without a null check.
     */
    protected ListModel fSectionsModel;    
    protected ListModel fFunctionsModel;
    
    /** Tracks which items are displayed. */
    protected boolean fShowingFunctions;    
    /**
     * The event called when the popup is displayed.
     * 
     */
    protected abstract MJPanel createPopupContent();
    protected void setFocus(JComponent component) {
        fFocusComponent = component;
    }
    
    protected JComponent getFocusedComponent() {
        return fFocusComponent;
    }
    
    
    /**
     * Sets the focus component of dropdown panel so that in case the dropdown panel gets focus
     * in any event, we forward the focus to the set focused component.
     *  
     */
    
    protected MJPanel createDropdownPanel(){
        // Focus requests on the panel are forwarded to fFocusComponent when one is set.
        // requestFocus still calls super afterwards, but requestFocusInWindow returns the
        // forwarded result and skips super.
        final MJPanel dropppanel = new MJPanel(new BorderLayout(0, 0)){
            @Override
            public void requestFocus(){
                if (fFocusComponent != null) {  
                    fFocusComponent.requestFocus();
                }
                super.requestFocus();
            }
            
            @Override
            public boolean requestFocusInWindow() {
                if (fFocusComponent != null) {
                    return fFocusComponent.requestFocusInWindow();
                }  
                return super.requestFocusInWindow();
            }
        };
        return dropppanel;
    }
    
    
    /**
     * It acts as a responder to the popup event on a particular component.
     * Constructs the content of the popup when the component is clicked, using
     * {@link #createPopupContent()}.
     * 
     */
    protected PopupListener createPopupListener() {
        
        return new PopupListener() {
            public void onPopupEvent(JComponent instance, PopupCallback callback) {
                
                // The content is rebuilt on every popup event, so each time the popup opens it
                // reflects the current models and view.
                callback.show(createPopupContent());
                
            }
            
        };
    }
        
    
    
    /**
     * Used to create the list panel for the Popup creation. The list shows functions or
     * sections depending on the current view.
     * 
     */
    
    
    protected JComponent createFunctionsAndSectionsPopupList(final String toolsetPrefix, 
            final String intendedFunctionHeaderBody, 
            final String intendedSectionHeaderBody, 
            final String showFunctionLink, 
            final String showSectionsLink) throws NullPointerException{
        
        // Create list and resize scroll pane.
        Objects.requireNonNull(toolsetPrefix, "'editorToolsetPrefix' can not be null");
        // A new list and scroll pane replace the previous ones on each call. updateList then works
        // on these new instances.
        fFunctionsSectionsPopupList = new PopupList ();
        fFunctionsSectionsPopupList.setName(toolsetPrefix + POPUPLIST_TOOL_SUFFIX);
        fFunctionsSectionsPopupList.addListActionListener(createListActionListener());
        
        // Horizontal scrolling is turned off so long entries cannot widen the popup. Only vertical
        // scrolling appears, once the model holds more rows than the visible row count.
        fScrollPane = new MJScrollPane(fFunctionsSectionsPopupList, 
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, 
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        fScrollPane.setBorder(BorderFactory.createEmptyBorder());
        
        // Apply the header texts and the model of the current view.
        updateList(intendedFunctionHeaderBody, intendedSectionHeaderBody, 
                showFunctionLink, showSectionsLink);
       
        
        return fScrollPane; 

    }
    
    /**
     * Updates the model of {@code PopupList} depending upon whether {@code PopupList} intends to display
     * functions or sections, updates the header texts, and resizes the popup whenever the user toggles
     * between the two views.
     * 
     */
    private void updateList(final String functionHeaderBody, 
            final String sectionHeaderBody, 
            final String showFunctionsLink, 
            final String showSectionsLink) throws NullPointerException {
        // fHeaderLabel is set only by createFunctionsAndSectionsHeader, so the header must be
        // built before the list or this throws NullPointerException.
        fHeaderLabel.setText(fShowingFunctions ?
                functionHeaderBody :
                    sectionHeaderBody);
        // The toggle label is null when the unshown view had no items at the time the header was
        // built.
        if (fToggleLabel != null) {
            fToggleLabel.setText(fShowingFunctions ? showSectionsLink : showFunctionsLink);
        }
        fFunctionsSectionsPopupList.setModel(fShowingFunctions ? fFunctionsModel : fSectionsModel);
        // With 5 items the list shows 5 rows; with 30 it shows 20 and scrolls. An empty model
        // gives a row count of 0.
        fFunctionsSectionsPopupList.setVisibleRowCount(Math.min(fFunctionsSectionsPopupList.getModel().getSize(), MAX_GOTO_ITEMS));
        final OverlayManager overlayManager = OverlayManagers.get(fPanel);
        
        // If the popup is of overlay type && the user toggles the header, update the height of
        // popup accordingly to correctly size the popup.        
        if (overlayManager != null) {
            // In an overlay the pane gets 2 pixels of padding and the overlay is repacked so its
            // height follows the new row count. Otherwise the pane gets 12 pixels and nothing is
            // repacked.
            resizeScrollPane(fFunctionsSectionsPopupList, fScrollPane, 2);
            overlayManager.packOverlay(fPanel);
        }
        else {
            resizeScrollPane(fFunctionsSectionsPopupList, fScrollPane, 12);
        }        
    }
    
    /**
     * This creates the header for the Function/Sections view in the Popup
     * which is composed of Header name and the second part, which toggles between the other
     * views of Popup depending upon the context of previous view.
     * 
     */
    
    protected JComponent createFunctionsAndSectionsHeader(final String showFunctionsPref, 
            final String intendedFunctionHeaderBody, 
            final String intendedSectionHeaderBody, 
            final String showFunctionLabelText, 
            final String showSectionsLabelText) throws NullPointerException {
        // Build order matters: fHeaderLabel is created here, and updateList needs it when the list
        // is created.
        final JPanel panel = new GoToHeaderPanel(new BorderLayout(0, 0));
        fHeaderLabel = new GoToMenuHeaderLabel();
        panel.add(fHeaderLabel, BorderLayout.WEST);
        // The toggle label is only added when the view that is not shown has items;
        // otherwise there is nothing to toggle to.
        if (getUnshownModel().getSize() > 0) {
            fToggleLabel = new GoToCustomLabel();
            fToggleLabel.setName("gotoToggleButton");
            fToggleLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    toggleList (showFunctionsPref, intendedFunctionHeaderBody, 
                            intendedSectionHeaderBody, 
                            showFunctionLabelText, 
                            showSectionsLabelText);
                }
            });
            panel.add(fToggleLabel, BorderLayout.EAST);
            
            
            
        }        
        return panel;
    }

    /**
     * Returns the model for the view that is not currently shown, so it depends on
     * fShowingFunctions being set first.
     */
    private ListModel getUnshownModel() {
        return fShowingFunctions ? fSectionsModel : fFunctionsModel;
    }
    
    private void toggleList(final String persistedPreference, 
            final String intendedFunctionHeaderBody, 
            final String intendedSectionHeaderBody, 
            final String showFunctionLabeltext, 
            final String showSectionLabeltext) throws NullPointerException {
        // This gets the call whenever the user clicks on the toggle button.
        // The chosen view is persisted in the preference.
        Objects.requireNonNull(persistedPreference, "'showFunctionsPreference' can not be null");
        // The flag is flipped before it is persisted, so the preference stores the view that is
        // now visible.
        fShowingFunctions = !fShowingFunctions;
        Prefs.setBooleanPref(persistedPreference, fShowingFunctions);
        updateList(intendedFunctionHeaderBody, intendedSectionHeaderBody, showFunctionLabeltext, showSectionLabeltext);
    }
    
    
    /**
     * This method creates UI items using {@link TSFactory} and actions specified. Additional description is set.
     * 
     */
    protected static void addToModel(final DefaultListModel model, final String description, final MJAbstractAction action) 
            throws NullPointerException {
        // Only the model and the action are checked; a null description is stored on the item
        // unchanged.
        Objects.requireNonNull(model, "model can not be null");
        Objects.requireNonNull(action, "action can not be null");
        // Code for adding item with description from actions
        final ListItem item = TSFactory.createListItemFromAction(action, ListStyle.SINGLE_LINE_DESCRIPTION);
        item.getAttributes().setAttribute(ListItem.DESCRIPTION, description);
        model.addElement(item);
    }
    
    /**
     * Resizes the scroll pane to the preferred viewport size of the list plus the given padding.
     * 
     */
    private static void resizeScrollPane(final PopupList popupList, final MJScrollPane scrollPane, final int padding) throws NullPointerException {
        Objects.requireNonNull(popupList, "popupList can not be null");
        Objects.requireNonNull(scrollPane, "scrollPane can not be null");
        // The list's preferred viewport size follows its visible row count, so setVisibleRowCount
        // must come first. Only the height gets the padding; the width is unchanged.
        final Dimension resizeDim = popupList.getPreferredScrollableViewportSize();
        
        resizeDim.height += padding;
        popupList.setMinimumSize(resizeDim);
        scrollPane.setPreferredSize(resizeDim);
    }
    
    
    
    
    
    /**
     * Selecting an item runs the action stored under TSFactory.ACTION_ATTRIBUTE. Items must come
     * from addToModel or otherwise carry that attribute, or the cast or the call fails.
     */
    protected static ListActionListener createListActionListener() {
        return new ListActionListener() {
            
            @Override
            public void listItemSelected(final ListActionEvent event) {
                ((Action) event.getListItem().getAttributes().getAttribute(TSFactory.ACTION_ATTRIBUTE)).actionPerformed(event);
            }
           
        };
    }
    
    
    
}
