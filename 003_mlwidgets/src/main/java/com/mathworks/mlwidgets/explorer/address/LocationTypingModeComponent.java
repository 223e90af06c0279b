package com.mathworks.mlwidgets.explorer.address;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.matlab.api.explorer.DocumentLocation;
import com.mathworks.mlwidgets.explorer.widgets.address.DocumentIntelliHints;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.model.DocumentNavigationListener;
import com.mathworks.mlwidgets.explorer.model.InvalidLocationException;
import com.mathworks.mlwidgets.explorer.model.SearchCriteria;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.text.TextContextMenu;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.PopupMenuCustomizer;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * The LocationTypingModeComponent class is responsible for displaying and managing the "Edit the
 * folder to display" mode of AddressBars.
 */
final class LocationTypingModeComponent implements AddressBarModeComponent {
    private final AddressBar fAddressBar;
    private final MJPanel fComponent;
    private final MJTextField fTextField;
    private final IconLabel fIconLabel;
    private final CustomTextContextMenu fContextMenu;

    // While the user is working with the context menu (like trying to perform a paste operation),
    // our focus lost code should not fire.
    private boolean fSuppressFocusLostReaction;

    /**
     * Creates a LocationTypingModeComponent for a AddressBar object.
     *
     * @param addressBar the AddressBar this mode component will belong to.
     */
    LocationTypingModeComponent(AddressBar addressBar) {
        fAddressBar = addressBar;

        // Create components.
        fComponent = new MJPanel(new FormLayout("center:20px, fill:d:grow, fill:d", "p"));

        // The text field is shown without a border.
        fTextField = new MJTextField();
        fTextField.setName("AddressBarTextField");
        fIconLabel = new IconLabel();
        fIconLabel.getComponent().setName("CurrentLocationIcon");
        fContextMenu = new CustomTextContextMenu(fAddressBar.getContextMenuCustomizer());
        fTextField.addContextMenu(fContextMenu);
        fTextField.setBorder(null);

        // Add and lay out the components.
        AddressBarButtonPanel buttonPanel = new AddressBarButtonPanel();
        buttonPanel.add(AddressBarButtonUtils.createHistoryButton(fComponent, fAddressBar));
        CellConstraints cc = new CellConstraints();
        fComponent.setBackground(UIManager.getColor("TextArea.background"));
        fComponent.add(fIconLabel.getComponent(), cc.xy(1, 1));
        fComponent.add(fTextField, cc.xy(2, 1));
        fComponent.add(buttonPanel.getComponent(), cc.xy(3, 1));

        // Configure the components.
        navigateAndSwitchModeOnEnterPress();
        AddressBarTextFieldUtils.switchModeOnEscapePress(fTextField, fAddressBar);
        switchModeOnFocusLoss();
        installHints();
        updateTextAndSwitchModeOnNavigationChange();
        updateDisplay();
    }

    /**
     * Fetches the JComponent belong to this mode. This component is the user interface that will be
     * displayed when the associated AddressBar enters this mode.
     *
     * @return the layout container that organizes all the widgets of this mode.
     */
    @Override
    public JComponent getComponent() {
        return fComponent;
    }

    /**
     * Notifies this mode that it has resized. If necessary, the mode can resize it's widgets
     * according to it's space that has been allotted.
     */
    @Override
    public void notifyResized() {
    }

    /**
     * Notifies this mode that its data has changed. If necessary, the mode can update it's
     * widgets accordingly.
     */
    @Override
    public void notifyDataChanged() {
    }

    /**
     * Notifies this mode that the AddressBar will be chaning to it. This gives this mode a chance
     * to update it's widget content before it is displayed.
     *
     * @param mouseEvent the MouseEvent that initiated this mode change, if any. Otherwise, this
     * parameter will be null.
     */
    @Override
    public void notifyActivating(final MouseEvent mouseEvent) {
        // This code prevents a focus lost event from firing while updateDisplay is executing.
        fSuppressFocusLostReaction = true;
        // The flag stays set until notifyActivated clears it on a later event-queue pass, so focus
        // changes caused by refreshing the text are ignored.
        updateDisplay();
        if (mouseEvent != null) {
            // Deferred so the mouse event is evaluated after the mode switch has put the text
            // field on screen.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // On the Mac only the platform popup trigger opens the menu; elsewhere a right
                    // click does.
                    if (MJUtilities.isMacintoshPopupTrigger(mouseEvent) || !PlatformInfo.isMacintosh()
                            && SwingUtilities.isRightMouseButton(mouseEvent)) {
                        final Point point = mouseEvent.getPoint();
                        // The point is converted in place, so the menu later opens at the click
                        // position in text-field coordinates.
                        SwingUtilities.convertPoint(fComponent, point, fTextField);
                        // The click that activated this mode will move the caret; the menu waits
                        // for that move so it is not covered or closed by it.
                        fTextField.addCaretListener(new CaretListener() {
                            @Override
                            public void caretUpdate(CaretEvent e) {
                                // Show the context menu once, after the caret has been updated.
                                SwingUtilities.invokeLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The mode may have been left before this runs; showing a
                                        // popup on a hidden field is skipped.
                                        if (fTextField.isShowing()) {
                                            fContextMenu.show(fTextField, (int) point.getX(), (int) point.getY());
                                        }
                                    }
                                });
                                // Removed on first use so the menu appears once per activating
                                // click, not on every later caret move.
                                fTextField.removeCaretListener(this);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Notifies this mode that it is now the current mode of the address bar.
     *
     * @param wasAlreadyActive if the address bar was already displayed using another mode.
     */
    @Override
    public void notifyActivated(boolean wasAlreadyActive) {
        // A single request can be lost while the component is still being made visible, hence the
        // second, deferred request.
        fTextField.requestFocus();
        // Request focus again once the pending events have been handled.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                fTextField.requestFocus();
            }
        });
        // Queued after the deferred focus request, so focus events produced by activation arrive
        // while suppression is still on.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                fSuppressFocusLostReaction = false;
            }
        });
    }

    /**
     * Indicates if the text displayed in this mode's text field appears to be something the user
     * wants to search.
     *
     * @return true if the text looks like it should be searched, false if it looks like text
     * intended for the address bar namespace.
     */
    private boolean isCurrentTextForSearching() {
        if (!fAddressBar.isModeSupported(AddressBarMode.SEARCH_MODE)) {
            return false;
        }

        // Any text the namespace can resolve is treated as a location; only text it rejects counts
        // as search text.
        try {
            fAddressBar.getContext().getNamespace().getLocationByPath(fTextField.getText());
            return false;
        } catch (InvalidLocationException invalidLocationException) {
            return true;
        }
    }

    /**
     * Adds a KeyListener to this mode's text field so it navigates to the typed location, or
     * starts a search, if the ENTER key is pressed.
     */
    private void navigateAndSwitchModeOnEnterPress() {
        fTextField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent keyEvent) {
                if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
                    if (isCurrentTextForSearching()) {
                        // The mode is switched before the text is passed, so the search mode
                        // receives it once it is active.
                        fAddressBar.setMode(AddressBarMode.SEARCH_MODE, true);
                        fAddressBar.setSearchText(fTextField.getText());
                    } else {
                        try {
                            // The mode changes only after the path was accepted; on failure the
                            // user stays in typing mode to correct it.
                            fAddressBar.getContext().setByPathString(fTextField.getText());
                            fAddressBar.setMode(fAddressBar.getDefaultMode());
                        } catch (InvalidLocationException ex) {
                            // The modal dialog takes focus from the field; without the flag that
                            // would leave typing mode and discard the typed text.
                            fSuppressFocusLostReaction = true;
                            String messageFormat = ExplorerResources.getString("changedir.error");
                            // Quotes are added around the typed path inside the formatted message.
                            String message = MessageFormat.format(messageFormat, "'" + fTextField.getText() + "'");
                            MJOptionPane.showMessageDialog(fComponent, message, ExplorerResources.getString("changedir.error.title"), MJOptionPane.WARNING_MESSAGE);
                            fSuppressFocusLostReaction = false;
                        }
                    }
                }
            }
        });
    }

    /**
     * Adds a FocusListener to this mode's text field so it switches to the default mode when
     * focus is lost.
     */
    private void switchModeOnFocusLoss() {
        fTextField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent focusEvent) {
                if (fSuppressFocusLostReaction) {
                    return;
                }

                // A field with no parent is no longer displayed, and another mode may already be
                // active; in both cases the mode is left alone.
                if (fTextField.getParent() != null && fAddressBar.getMode() == AddressBarMode.LOCATION_TYPING_MODE) {
                    fAddressBar.setMode(fAddressBar.getDefaultMode());
                }
            }
        });
    }

    /**
     * Installs location hints on this mode's text field.
     */
    private void installHints() {
        DocumentIntelliHints.install(fAddressBar.getContext(), fTextField, new ParameterRunnable<String>() {
            @Override
            public void run(final String x) {
                // Hint selections may arrive off the event dispatch thread, and Swing state must
                // change on it.
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    @Override
                    public void run() {
                        fAddressBar.setMode(fAddressBar.getDefaultMode());
                        try {
                            // An invalid hint is dropped silently; the bar has already returned to
                            // the default mode.
                            fAddressBar.getContext().setByPathString(x);
                        } catch (InvalidLocationException e) {
                            return;
                        }
                    }
                });
            }
        });
    }

    /**
     * Adds a NavigationListener that updates the mode's text field display and mode when the
     * Namespace to change locations.
     */
    private void updateTextAndSwitchModeOnNavigationChange() {
        fAddressBar.getContext().addNavigationListener(new DocumentNavigationListener() {
            @Override
            public void navigationChange(DocumentLocation newLocation, DocumentLocation oldLocation) {
                // Navigation notifications can come from any thread, so the UI update is moved to
                // the event dispatch thread.
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    @Override
                    public void run() {
                        updateDisplay();
                        // Navigating elsewhere ends any edit in progress, so the bar falls back to
                        // its default mode.
                        if (fAddressBar.getMode().equals(AddressBarMode.LOCATION_TYPING_MODE)) {
                            fAddressBar.setMode(fAddressBar.getDefaultMode());
                        }
                    }
                });
            }

            @Override
            public void searchStarted(SearchCriteria criteria) {
            }

            @Override
            public void searchEnded() {
            }
        });
    }

    /**
     * Updates this mode's widgets to the values contained in the associated Namespace.
     */
    private void updateDisplay() {
        DocumentLocation currentLocation = fAddressBar.getContext().getLocation();
        fIconLabel.setIcon(currentLocation.getIcon());
        // A trailing separator is added so the user can type a child name directly; for example
        // path /home/u shows as /home/u/ on Unix.
        fTextField.setText(currentLocation.getPath() + File.separator);
    }

    private class CustomTextContextMenu extends TextContextMenu {
        CustomTextContextMenu(PopupMenuCustomizer customizer) {
            // A null customizer leaves the standard text menu unchanged.
            if (customizer != null) {
                customizer.customize(this);
            }
        }

        @Override
        public void show(Component invoker, int x, int y) {
            // Suppress the focus lost reaction while the context menu is being shown; the flag
            // is cleared later so that pending focus events are ignored too.
            fSuppressFocusLostReaction = true;
            super.show(invoker, x, y);
            // Cleared on a later event so focus-lost events already queued by opening the popup
            // are still ignored.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    fSuppressFocusLostReaction = false;
                }
            });
        }
    }
}
