/*
 * Provides the address bar mode in which the user edits the current location as text, in a panel
 * holding a location icon, a text field and a history button. Pressing Enter sends the text down
 * one of three paths: search mode, an error dialog, or navigation to the case-corrected path
 * followed by a return to the default mode. Losing focus, picking a typed-path hint, or any
 * navigation change also returns the bar to its default mode. The fSuppressFocusLostReaction flag
 * is shared by activation, the error dialog and the context menu, so that focus moves they cause
 * themselves do not end the mode early.
 */
package com.mathworks.mlwidgets.explorer.widgets.address;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.SearchCriteria;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.model.navigation.InvalidLocationException;
import com.mathworks.mlwidgets.explorer.model.navigation.NavigationListener;
import com.mathworks.mlwidgets.explorer.util.MLFileSystemUtils;
import com.mathworks.mlwidgets.explorer.util.MacEncodingBugWorkaround;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.PopupMenuCustomizer;
import com.mathworks.mwswing.text.TextContextMenu;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

final class LocationTypingModeComponent implements AddressBarModeComponent {
    private final AddressBar fAddressBar;
    private final MJPanel fComponent;
    private final MJTextField fTextField;
    private final IconLabel fIconLabel;
    private final CustomTextContextMenu fContextMenu;
    /**
     * When true, the focus listener ignores focus loss. It is set before activation, dialogs and
     * menu display, and cleared afterwards, in most cases by a task queued on the event dispatch
     * thread.
     */
    private boolean fSuppressFocusLostReaction;

    LocationTypingModeComponent(AddressBar addressBar) {
        fAddressBar = addressBar;
        // Three columns in one row: a fixed 20px cell for the centred icon, a growing cell for the
        // text field, and a preferred-width cell for the buttons.
        fComponent = new MJPanel(new FormLayout("center:20px, fill:d:grow, fill:d", "p"));
        fTextField = new MJTextField();
        MJUtilities.registerWithKeyBindingManager(fTextField, MatlabKeyBindings.getManager(), "Explorer");
        fTextField.setName("AddressBarTextField");
        fIconLabel = new IconLabel();
        fIconLabel.getComponent().setName("CurrentLocationIcon");
        fContextMenu = new CustomTextContextMenu(addressBar.getContextMenuCustomizer());
        fTextField.addContextMenu(fContextMenu);
        fTextField.setBorder(null);

        AddressBarButtonPanel buttons = new AddressBarButtonPanel();
        AddressBarButton historyButton = AddressBarButtonUtils.createHistoryButton(fComponent, fAddressBar);
        buttons.add(historyButton);

        final CellConstraints constraints = new CellConstraints();
        fComponent.setBackground(UIManager.getColor("TextArea.background"));
        fComponent.add(fIconLabel.getComponent(), constraints.xy(1, 1));
        fComponent.add(fTextField, constraints.xy(2, 1));
        fComponent.add(buttons.getComponent(), constraints.xy(3, 1));

        // Each of these helpers registers a listener on the field, the bar or the context.
        // updateDisplay then fills in the icon and text for the current location.
        navigateAndSwitchModeOnEnterPress();
        AddressBarTextFieldUtils.switchModeOnEscapePress(fTextField, addressBar);
        switchModeOnFocusLoss();
        installHints();
        updateTextAndSwitchModeOnNavigationChange();
        updateDisplay();
    }

    @Override
    public JComponent getComponent() {
        return fComponent;
    }

    @Override
    public void notifyResized() {
    }

    @Override
    public void notifyDataChanged() {
    }

    @Override
    public void notifyActivating(final MouseEvent e) {
        // The flag stays set until the task queued by notifyActivated runs, so focus changes that
        // happen while the mode is being swapped in do not switch it straight back.
        fSuppressFocusLostReaction = true;
        updateDisplay();

        if(e != null) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // A right-click is recognised through MJUtilities on every platform, and also
                    // through SwingUtilities except on the Mac.
                    if (MJUtilities.isRightMouseButton(e) || ((!PlatformInfo.isMacintosh()) && SwingUtilities.isRightMouseButton(e))) {
                        final Point point = e.getPoint();
                        SwingUtilities.convertPoint(fComponent, point, fTextField);
                        // The caret moves once the click reaches the new field. The listener
                        // reacts to that first caret event, queues the menu display and then
                        // removes itself, so the menu opens only once per activation.
                        fTextField.addCaretListener(new CaretListener() {
                            @Override
                            public void caretUpdate(CaretEvent e) {
                                //caret will have moved after the component has been created
                                //so we need to run on the event dispatch thread again
                                SwingUtilities.invokeLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        // If the field has already left the screen by the time the
                                        // queued task runs, the menu is not shown.
                                        if(fTextField.isShowing()) {
                                            fContextMenu.show(fTextField, (int) point.getX(), (int) point.getY());
                                        }
                                    }
                                });
                                fTextField.removeCaretListener(this);
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void notifyActivated(boolean suppressSelectAll) {
        // Try to proactively get focus, then try to do the same thing from
        // the event dispatch thread.
        fTextField.requestFocus();
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                    fTextField.requestFocus();
            }
        });

        // Queued after the second focus request, so it runs after that request in FIFO order.
        // Focus losses up to that point are still ignored.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                fSuppressFocusLostReaction = false;
            }
        });
    }

    /**
     * Treated as search text only when the bar supports search mode and FileLocation accepts the
     * text as neither a path nor a URL. Without search support, such text falls through to
     * navigation.
     */
    private boolean isCurrentTextForSearching() {
        return fAddressBar.isModeSupported(AddressBarMode.SEARCH_MODE) &&
                !FileLocation.isPathString(fTextField.getText()) &&
                !FileLocation.isUrlString(fTextField.getText());
    }

    private void navigateAndSwitchModeOnEnterPress() {
        fTextField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    if(isCurrentTextForSearching()) {
                        fAddressBar.setMode(AddressBarMode.SEARCH_MODE, true);
                        fAddressBar.setSearchText(fTextField.getText());
                    } else if(FileLocation.isUrlString(fTextField.getText())){
                        changeDirError();
                    } else {
                        try {
                            //Navigate to the case-correct form of the typed path.
                            fAddressBar.getContext().setLocation(new FileLocation(MLFileSystemUtils.getCaseCorrectFile(fTextField.getText())));
                            // Reached only if setLocation did not throw. On failure the mode stays
                            // as it is and the text stays available for correction.
                            fAddressBar.setMode(fAddressBar.getDefaultMode());
                        } catch(InvalidLocationException x) {
                            changeDirError();
                        }
                    }
                }
            }
        });
    }

    private void changeDirError() {
        // The warning dialog takes focus from the field. The flag keeps that focus loss from
        // leaving typing mode, and it is reset once the call returns.
        fSuppressFocusLostReaction = true;
        MJOptionPane.showMessageDialog(
                fComponent,
                MessageFormat.format(ExplorerResources.getString("changedir.error"), "'" + fTextField.getText() + "'"),
                ExplorerResources.getString("changedir.error.title"),
                MJOptionPane.WARNING_MESSAGE);
        fSuppressFocusLostReaction = false;
    }

    private void switchModeOnFocusLoss() {
        fTextField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // Switches back only when the flag is clear, the field still has a parent, and the
                // bar is still in typing mode. This keeps a focus loss that comes after another
                // mode change from overriding that change.
                if(!fSuppressFocusLostReaction &&
                        fTextField.getParent() != null &&
                        fAddressBar.getMode() == AddressBarMode.LOCATION_TYPING_MODE) {
                    fAddressBar.setMode(fAddressBar.getDefaultMode());
                }
            }
        });
    }

    private void installHints() {
        // When a hint is chosen, the bar goes back to default mode first and then navigates. An
        // invalid hinted location is ignored, so the bar simply stays in default mode.
        DocumentIntelliHints.install(fAddressBar.getContext(), fTextField, new ParameterRunnable<String>() {
            public void run(final String x) {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        fAddressBar.setMode(fAddressBar.getDefaultMode());

                        try {
                            fAddressBar.getContext().setLocation(new FileLocation(x));
                        } catch (InvalidLocationException x) {
                            // Nothing to do here.
                        }

                    }
                });
            }
        });
    }

    private void updateTextAndSwitchModeOnNavigationChange() {
        fAddressBar.getContext().addNavigationListener(new NavigationListener() {
            @Override
            public void navigationChange(final FileLocation oldLocation, final FileLocation newLocation) {
                // The listener may be called off the event dispatch thread, so the Swing updates
                // are routed onto it.
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        updateDisplay();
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

    private void updateDisplay() {
        FileLocation currentLocation = fAddressBar.getContext().getLocation();
        fIconLabel.setIcon(MacEncodingBugWorkaround.getIconUsingPath(currentLocation));
        // Replaces any typed text with the current location. Because notifyActivating calls this
        // method, each editing session starts from the current path.
        fTextField.setText(currentLocation.toString());
    }

    private class CustomTextContextMenu extends TextContextMenu {

        CustomTextContextMenu(PopupMenuCustomizer customizer) {
            super(MatlabKeyBindings.getManager(), "Explorer", customizer);
        }

        @Override
        public void show(Component c, int x, int y) {
            // Opening the popup takes focus from the field. The flag stays set until the queued
            // reset runs after show returns.
            fSuppressFocusLostReaction = true;
            super.show(c, x, y);
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    fSuppressFocusLostReaction = false;
                }
            });
        }
    }
}
