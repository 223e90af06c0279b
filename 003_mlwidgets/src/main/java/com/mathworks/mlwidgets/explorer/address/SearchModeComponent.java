/*
 * Provides the search mode of the address bar: a panel holding an icon cell, a borderless text
 * field and a button panel with a pause button. Edits to the field are passed on as change events
 * to registered search-text listeners. Search start and end events from the context switch the
 * panel between two layouts. While a search runs, it shows a busy indicator and the pause button;
 * otherwise it shows only the location icon. fSuppressSelectAllOnFocus is set by notifyActivated
 * or suppressSelectAllOnFocus and used up by the next focus gain. When focus leaves the field
 * while it still holds the default search box text, the bar goes back to its default mode, unless
 * focus went to the search button.
 */
package com.mathworks.mlwidgets.explorer.address;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.matlab.api.explorer.DocumentLocation;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.model.DocumentNavigationListener;
import com.mathworks.mlwidgets.explorer.model.SearchCriteria;
import com.mathworks.mlwidgets.explorer.model.SearchResults;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.MulticastChangeListener;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.widgets.BusyAffordance;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class SearchModeComponent implements AddressBarModeComponent {
    private final AddressBar fAddressBar;
    private final MJPanel fComponent;
    private final MJTextField fTextField;
    private final MulticastChangeListener fListeners;
    private final AddressBarButtonPanel fButtons;
    private final AddressBarButton fPauseButton;
    private final IconLabel fIconLabel;
    private final BusyAffordance fBusyAffordance;
    /**
     * When true, the next focusGained skips selectAll; focusGained clears it every time, so one
     * suppression covers exactly one focus gain.
     */
    private boolean fSuppressSelectAllOnFocus;

    SearchModeComponent(AddressBar addressBar) {
        fAddressBar = addressBar;
        // Column 1 is a centered 20px slot for the icon or busy indicator, column 2 a 1dlu gap,
        // column 3 the growing text field and column 4 the button panel at preferred width; the
        // single row fills the height.
        fComponent = new MJPanel(new FormLayout("center:20px, 1dlu, fill:d:grow, fill:d",
                                                "fill:p:grow"));
        fListeners = new MulticastChangeListener();

        // The busy indicator shares column 1 with the icon label, and the layout code keeps only
        // one of them in the panel at a time.
        fBusyAffordance = fAddressBar.createBusyAffordance();
        fIconLabel = new IconLabel();

        final CellConstraints cellConstraints = new CellConstraints();

        fComponent.setBackground(UIManager.getColor("TextArea.background"));

        fTextField = new MJTextField();
        // The field's own select-all on focus is turned off; the focus listener below does it
        // instead, so it can honor fSuppressSelectAllOnFocus.
        fTextField.setSelectAllOnFocus(false);
        fTextField.setBorder(null);
        fComponent.add(fIconLabel.getComponent(), cellConstraints.xy(1, 1));
        fComponent.add(fTextField, cellConstraints.xy(3, 1));

        fButtons = new AddressBarButtonPanel();
        // The button passes its new paused state to the context's current search results; if no
        // search is running (null results), a click has no effect on any search.
        fPauseButton = new AddressBarButton(fAddressBar,
                                            AddressBarIcon.getPauseIcon(),
                                            new ParameterRunnable<Boolean>() {
                public void run(Boolean paused) {
                    SearchResults searchResults = fAddressBar.getContext().getSearchResults();
                    if (searchResults != null) {
                        searchResults.setPaused(paused);
                    }
                }
            });
        fButtons.add(fPauseButton);

        AddressBarTextFieldUtils.switchModeOnEscapePress(fTextField, fAddressBar);

        //Listeners
        fTextField.getDocument().addDocumentListener(new DocumentListener() {
                // Attribute-only changes are ignored; each insert or removal sends one ChangeEvent
                // with this component as its source.
                public void changedUpdate(DocumentEvent e) {}

                public void insertUpdate(DocumentEvent e) {
                    fListeners.stateChanged(new ChangeEvent(SearchModeComponent.this));
                }

                public void removeUpdate(DocumentEvent e) {                    
                    fListeners.stateChanged(new ChangeEvent(SearchModeComponent.this));
                }
            });

        // Start and end of a search drive the layout switch; location changes are ignored here.
        fAddressBar.getContext().addNavigationListener(new DocumentNavigationListener() {
                public void searchStarted(SearchCriteria criteria) {
                    rebuildInActiveMode();
                }

                public void searchEnded() {
                    rebuildInInactiveMode();
                }

                public void navigationChange(DocumentLocation previousLocation,
                                             DocumentLocation currentLocation) {}
            });

        // focus processing
        fTextField.addFocusListener(new FocusAdapter() {
                public void focusGained(FocusEvent e) {
                    if (!fSuppressSelectAllOnFocus) {
                        fTextField.selectAll();
                    }
                    fSuppressSelectAllOnFocus = false;
                }

                public void focusLost(FocusEvent e) {
                    // The search button's component is compared with the component receiving
                    // focus.
                    if (fAddressBar.getSearchButton().getComponent().equals(e.getOppositeComponent())) {
                        // search button was just clicked; do nothing (so we don't change mode)
                        return;
                    }

                    // Only the untouched default text sends the bar back to the default mode; any
                    // text the user typed keeps search mode after focus leaves.
                    if (fTextField.getText().equals(ExplorerResources.getString("searchbox.default"))) {
                        fAddressBar.setMode(fAddressBar.getDefaultMode());
                    }
                }
            });

        rebuildInInactiveMode();
    }

    public JComponent getComponent() {
        return fComponent;
    }

    public void notifyResized() {
        // do nothing
    }

    /**
     * Puts the busy indicator in column 1 while the work monitor is busy, and the icon otherwise.
     * Both are removed first, so column 1 never holds the two at once, whatever was shown before.
     */
    public void notifyDataChanged() {
        boolean isBusy = fAddressBar.getWorkMonitor().isBusy();

        fComponent.remove(fIconLabel.getComponent());
        fComponent.remove(fBusyAffordance.getComponent());
        fComponent.revalidate();
        fComponent.repaint();

        final CellConstraints cellConstraints = new CellConstraints();

        if (isBusy) {
            fComponent.add(fBusyAffordance.getComponent(), cellConstraints.xy(1, 1));
        } else {
            fComponent.add(fIconLabel.getComponent(), cellConstraints.xy(1, 1));
        }

        fComponent.revalidate();
        fComponent.repaint();
    }

    public void notifyActivating(MouseEvent e) {}

    /**
     * Resets the pause button to NORMAL, fills the field with the default text and takes the icon
     * from the current location. It then rebuilds the inactive layout, which also queues a focus
     * request that runs focusGained with the flag set here.
     */
    public void notifyActivated(boolean suppressSelectAll) {
        fSuppressSelectAllOnFocus = suppressSelectAll;
        fPauseButton.setState(AddressBarButtonState.NORMAL);
        fTextField.setText(ExplorerResources.getString("searchbox.default"));

        DocumentLocation location = fAddressBar.getContext().getLocation();
        fIconLabel.setIcon(location.getIcon());

        rebuildInInactiveMode();

        // after some mouse presses appear to trigger a focus gained, and after others they
        // don't, if we tried to select the text here it would cause a selection
        // in one case and a caret change in the others.  So yet again we will play the
        // game of invokeLater...
        if (fSuppressSelectAllOnFocus) {
            // Deferred to a later event so it runs after the pending focus handling. For a default
            // text of length n, the selection becomes n..n and the caret sits at n, leaving
            // nothing selected.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    String text = fTextField.getText();
                    fTextField.setSelectionStart(text.length());
                    fTextField.setSelectionEnd(text.length());
                    fTextField.setCaretPosition(text.length());
                }
            });
        }
    }

    /**
     * Arms the flag for the next focus gain only; focusGained clears it again.
     */
    public void suppressSelectAllOnFocus() {
        fSuppressSelectAllOnFocus = true;
    }

    /**
     * Runs on the event thread. It removes the buttons, the busy indicator and the icon, then puts
     * back only the icon in column 1. It is called on construction, on activation, when a search
     * ends and from the completion runnable of rebuildInActiveMode.
     */
    private void rebuildInInactiveMode() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                fComponent.remove(fButtons.getComponent());
                fComponent.remove(fBusyAffordance.getComponent());
                fComponent.remove(fIconLabel.getComponent());

                fComponent.revalidate();
                fComponent.repaint();

                final CellConstraints cc = new CellConstraints();

                fComponent.add(fIconLabel.getComponent(), cc.xy(1, 1));

                fComponent.revalidate();
                fComponent.repaint();

                // The focus request is queued after the layout change, so the field gets focus
                // once the rebuilt panel is in place; this triggers the select-all logic in
                // focusGained.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        fTextField.requestFocus();
                    }
                });
            }
        });
    }

    /**
     * Changes the layout only when the context has search results. With null results the panel
     * keeps its current layout, and no completion runnable is registered.
     */
    private void rebuildInActiveMode() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                // keep a reference to the associated search results object to determine if the
                // search finishes (results object is set to null), or if the search is aborted
                // in the mean time and a new search is started.  we reference the search results
                // object for the appropriate search so, in the completion runnable, if the search
                // results objects are equivalent, the original search object has completed and we can
                // safely restore the inactive mode; otherwise, a new search is in progress
                final SearchResults results = fAddressBar.getContext().getSearchResults();

                if (results != null) {
                    results.getStatus().addCompletionOrCancellationRunnable(new Runnable() {
                        public void run() {
                            // this call is made only if the search finishes (or is cancelled)

                            // only restore mode if the search hasn't been aborted with a new search started
                            if (results == fAddressBar.getContext().getSearchResults()) {
                                rebuildInInactiveMode();
                            }
                        }
                    });

                    // The icon and buttons are removed before re-adding, so column 1 ends up with
                    // the busy indicator and column 4 with the button panel holding the pause
                    // button.
                    fComponent.remove(fIconLabel.getComponent());
                    fComponent.remove(fButtons.getComponent());

                    final CellConstraints cc = new CellConstraints();

                    fComponent.revalidate();
                    fComponent.repaint();

                    fComponent.add(fBusyAffordance.getComponent(), cc.xy(1, 1));
                    fComponent.add(fButtons.getComponent(), cc.xy(4, 1));

                    fComponent.revalidate();
                    fComponent.repaint();
                }
            }
        });
    }

    public void addSearchTextListener(ChangeListener listener) {
        fListeners.addChangeListener(listener);
    }

    public void removeSearchTextListener(ChangeListener listener) {
        fListeners.removeChangeListener(listener);
    }

    /**
     * Trims before comparing, so "  abc " yields "abc". Null means the field still shows the
     * default text, while an empty field yields "" and not null.
     */
    public String getText() {
        String text = fTextField.getText().trim();
        if (text.equals(ExplorerResources.getString("searchbox.default"))) {
            return null;
        } else {
            return text;
        }
    }

    /**
     * The text is set without trimming; the change goes through the document, so the listener
     * above notifies search-text listeners.
     */
    public void setText(String text) {
        fTextField.setText(text);
    }
}
