package com.mathworks.mlwidgets.help;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJAbstractAction;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ComponentInputMap;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * This class manages the context-sensitive help activation and interaction
 * process for a window.
 */
public class ContextHelpDispatcher extends MouseInputAdapter {

    /** Listen only to this frame */
    private JFrame fFrame;

    /** Listen only to this dialog */
    private JDialog fDialog;

    /** Action that toggles the help state on/off */
    private MJAbstractAction fToggleAction;

    /** Keystroke catcher */
    private InputMap fInputMap;

    /** The glass pane used to generate events and show some feedback. */
    private JComponent fGlassPane;

    /** Reference to contentPane of fFrame or fDialog */
    private Component fContentPane;

    /** Saved glass pane that we replace */
    private Component fSaveGlassPane;

    /** State flag that indicates whether help mode is currently on/off */
    private boolean fIsActive;

    /** State flag that indicates whether help was found (i.e., if we've changed the cursor for it */
    private boolean fHelpFound;

    /** Saved visibility state of the glass pane */
    private boolean fSaveGlassVisible;

    /** Were there any heavyweight components that needed special listening? */
    private boolean fAnyHeavyweights;

    /** Store/restore original cursors for heavyweight components */
    private List fSavedCursors;

    /** Iterator for saved cursors */
    private Iterator fCursorsIterator;

    /** The special cursor used to prompt for help selection */
    private static Cursor sHelpCursor;

    /** The special cursor used to indicate help was found */
    private static Cursor sHelpFoundCursor;

    /** Icon for button displays of the toggle action */
    private static Icon sHelpIcon;

    /** Default keyboard input mapping that enables help mode */
    private static final KeyStroke ACTIVATION_STROKE =
        KeyStroke.getKeyStroke(KeyEvent.VK_F1, KeyEvent.SHIFT_MASK);    
    
    /** Default keyboard input mapping that exits help mode */
    private static final KeyStroke DEACTIVATION_STROKE =
        KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);

    /** Name used for a toggle help state action */
    private static final String TOGGLE_HELP_ACTION = "toggle-help-action";

    /**
     * Constructs a dispatcher associated with a JFrame.  The dispatcher
     * handles all events and only shows help requests for components in
     * the given frame.
     * @param frame the JFrame to manage help for.
     */
    public ContextHelpDispatcher(JFrame frame) {
        fFrame = frame;
        addKeyBindings(frame.getRootPane());
    }

    /**
     * Constructs a dispatcher associated with a JDialog.  The dispatcher
     * handles all events and only shows help requests for components in
     * the given dialog.
     * @param dialog the JDialog to manage help for.
     */
    public ContextHelpDispatcher(JDialog dialog) {
        fDialog = dialog;
        addKeyBindings(dialog.getRootPane());
    }

    /**
     * Adds keyboard bindings to the dispatcher
     */
    private void addKeyBindings(JComponent keyReceiver) {
        // Create the new input map as a child of the old one
        InputMap baseMap = keyReceiver.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        fInputMap = new ComponentInputMap(keyReceiver);
        fInputMap.setParent(baseMap);

        // Add the initial keystrokes
        fInputMap.put(ACTIVATION_STROKE, TOGGLE_HELP_ACTION);
        keyReceiver.setInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW, fInputMap);

        // Now map the toggle action into place
        keyReceiver.getActionMap().put(TOGGLE_HELP_ACTION, getToggleAction());
    }

    /**
     * Sets Context Sensitive Help to the active or inactive state.
     * @param active <code>true</code> to enable help mode,
     *                         <code>false</code> to disable help mode
     */
    public void setActive(boolean active) {
        // Repeated calls with the same state do nothing, so nothing is saved twice or restored
        // twice.
        if (active == fIsActive) return;
        if (active) {
            
            // Now assign keybindings
            fInputMap.remove(ACTIVATION_STROKE);
            fInputMap.put(DEACTIVATION_STROKE, TOGGLE_HELP_ACTION);
            
            // Cancel CSH mode if the frame that goes inactive is the current one
            WindowAdapter wa = new WindowAdapter() {
                public void windowDeactivated(WindowEvent e) {
                    setActive(false);
                    if (fFrame != null) {
                        fFrame.removeWindowListener(this);
                    } else if (fDialog != null) {
                        fDialog.removeWindowListener(this);
                    }
                }
            };
            if (fFrame != null) {
                fFrame.addWindowListener(wa);
            } else if (fDialog != null) {
                fDialog.addWindowListener(wa);
            }
            
            // Set the glass pane
            if (fFrame != null) {
                // The existing glass pane and its visibility are saved so deactivation can put
                // them back exactly.
                fSaveGlassPane = fFrame.getGlassPane();
            } else if (fDialog != null) {
                fSaveGlassPane = fDialog.getGlassPane();
            }
            if (fSaveGlassPane != null) {
                fSaveGlassVisible = fSaveGlassPane.isVisible();
            }

            // Create the glass pane for the FIRST time only
            if (fGlassPane == null) {
                fGlassPane = new JPanel();
                fGlassPane.setOpaque(false);
                fGlassPane.addMouseListener(this);
                fGlassPane.addMouseMotionListener(this);
            }

            if (fFrame != null) {
                fFrame.setGlassPane(fGlassPane);
                fContentPane = fFrame.getContentPane();
            } else if (fDialog != null) {
                fDialog.setGlassPane(fGlassPane);
                fContentPane = fDialog.getContentPane();
            }
            fGlassPane.setVisible(true);

            // Ensure that we have the desired cursor set
            fGlassPane.setCursor(getHelpCursor());
            fHelpFound = false;

            // Fix: Be sure to listen to any heavyweight widgets
            // and that they have clean cursor changes
            fAnyHeavyweights = addHeavyweightListeners(fContentPane, false);

        } else {
            // Remove keystrokes
            fInputMap.remove(DEACTIVATION_STROKE);

            // Add back initial keystroke(s)
            fInputMap.put(ACTIVATION_STROKE, TOGGLE_HELP_ACTION);

            // Reset the glass pane and listeners
            if (fFrame != null) {
                fFrame.setGlassPane(fSaveGlassPane);
            } else if (fDialog != null) {
                fDialog.setGlassPane(fSaveGlassPane);
            }
            if (fSaveGlassPane != null) {
                fSaveGlassPane.setVisible(fSaveGlassVisible);
                fSaveGlassPane = null;
            }

            // Fix: reset listeners/cursors on heavyweights
            if (fAnyHeavyweights) {
                // Removal walks the tree in the same order as adding did, so the saved cursors are
                // read back in the same sequence. This breaks if the component tree changes while
                // help mode is active.
                fCursorsIterator = fSavedCursors.iterator();
                removeHeavyweightListeners(fContentPane, false);
                fSavedCursors.clear();
            }
        }

        // Set the new state
        fIsActive = active;

        // Set the state of the toggle action in case the state change was
        // requested programmatically
        if (fToggleAction != null) {
            // Keeps a bound toggle button or menu item in step when the state is changed from
            // code.
            fToggleAction.setSelected(active);
        }
    }

    /**
     * @return <code>true</code> if the dispatcher is active.
     */
    public boolean isActive() {
        return fIsActive;
    }

    /**
     * Gets the action associated with activating/deactivating context-sensitive help.
     * @return the action associated with activating/deactivating context-sensitive help.
     */
    public MJAbstractAction getToggleAction() {
        if (fToggleAction == null) {
            fToggleAction = new ToggleAction();
        }
        return fToggleAction;
    }

    /**
     * Dispatches help in response to a MouseEvent.  The appropriate
     * component item is found for the mouse coordinate specified in <code>event</code>,
     * and that item is asked for context sensitive help, which is then displayed.
     * The event is assumed to have occurred in <code>component</code>.
     * @param component The origin that the event is relative to.  Usually, but not
     *   necessarily, this is the component that originated the event.
     * @param x location in x (horizontal) coordinates.
     * @param y location in y (vertical) coordinates.
     */
    static void showHelp(Component component, int x, int y) {
        final ContextHelpProvider provider = getHelpProvider(component, x, y);
        if (provider != null) {
            final String mapLoc = provider.getTopicMap(component, x, y);
            final String id = provider.getTopicKey(component, x, y);
            if (mapLoc != null && id != null) {
                MLHelpServices.cshDisplayTopic(SwingUtilities.windowForComponent(component), mapLoc, id);
            }
        }
    }

    /**
     * Finds the nearest help provider, starting at the component and walking up its parents,
     * that has help for the given location.
     * @param component the component the location is relative to
     * @param x location in x (horizontal) coordinates.
     * @param y location in y (vertical) coordinates.
     * @return the help provider, or null if none was found
     */
    static ContextHelpProvider getHelpProvider(final Component component, final int x, final int y) {
        ContextHelpProvider provider = null;

        // Search up hierarchy looking for objects the implement
        // ContextHelpProvider, or JComponents with clientProperty
        // set to ContextHelpProvider.
        Component c = component;
        while (c != null && provider == null) {
            if (c instanceof ContextHelpProvider) {
                provider = (ContextHelpProvider) c;
            } else if (c instanceof JComponent) {
                // The client property lets a JComponent name a separate provider object instead of
                // implementing the interface itself.
                Object obj = ((JComponent) c).getClientProperty("Context Help Provider");
                if (obj instanceof ContextHelpProvider) {
                    provider = (ContextHelpProvider) obj;
                }
            }

            if (provider != null && !provider.hasHelp(component, x, y)) {
                provider = null;
            }
            c = c.getParent();
        }
        return provider;
    }

    /**
     *
     * Add listeners for all heavyweight components
     */
    private boolean addHeavyweightListeners(Component component, boolean inHeavyContainer) {
        boolean heavyAdded = false;
        // Despite its name, curLightweight is true for heavyweight components. Once a heavyweight
        // is found, all of its descendants are handled as well.
        boolean curLightweight = !component.isLightweight();
        if (curLightweight || inHeavyContainer) {
            // HACK: add our listeners
            component.addMouseListener(this);
            component.addMouseMotionListener(this);
            // Fix: for most components this remembers what the cursor should
            // be to set it right after exiting getHelpCursor() cursor.
            if (fSavedCursors == null) {
                fSavedCursors = new ArrayList();
            }
            // Each cursor is saved in traversal order, so the removal pass can restore it by
            // position.
            fSavedCursors.add(component.getCursor());
            component.setCursor(getHelpCursor());
            // Fix: HACK for workarounds for scrollbar buttons
            if (!curLightweight) {
                // Fix: Ensure that any scrollpanes are disabled.
                Container hwParent = getHeavyAncestor(component);
                hwParent.setEnabled(false);
            }
            heavyAdded = true;
            inHeavyContainer = true;
        }
        if (component instanceof Container) {
            Container container = (Container) component;
            int numChildren = container.getComponentCount();
            for (int i = 0; i < numChildren; i++) {
                Component child = container.getComponent(i);
                if (addHeavyweightListeners(child, inHeavyContainer)) {
                    heavyAdded = true;
                }
            }
        }
        return heavyAdded;
    }

    /**
     *
     * Remove listeners for all heavyweight components
     */
    private void removeHeavyweightListeners(Component component, boolean inHeavyContainer) {
        boolean curLightweight = !component.isLightweight();
        if (curLightweight || inHeavyContainer) {
            // HACK: remove our listeners
            component.removeMouseListener(this);
            component.removeMouseMotionListener(this);
            // Restore the cursor back to normal...as long as its not getHelpCursor()
            if (fCursorsIterator.hasNext()) {
                Cursor c = (Cursor) fCursorsIterator.next();
                // If a help cursor was the one saved, it is replaced by null, so the component
                // inherits its parent's cursor instead of keeping the help cursor.
                if (c != sHelpCursor && c != sHelpFoundCursor) {
                    component.setCursor(c);
                } else {
                    component.setCursor(null);
                }
            }
            // Fix: HACK for workarounds for scrollbar buttons
            if (!curLightweight) {
                // Restore any disabled/enabled hwParents
                Container hwParent = getHeavyAncestor(component);
                hwParent.setEnabled(true);
            }
            inHeavyContainer = true;
        }
        if (component instanceof Container) {
            Container container = (Container) component;
            int numChildren = container.getComponentCount();
            for (int i = 0; i < numChildren; i++) {
                removeHeavyweightListeners(container.getComponent(i), inHeavyContainer);
            }
        }
    }

    /**
     * Fix: Workarounds for scrollbar arrow getting hung.
     * @param component the heavyweight component
     * @return the heavyweight ancestor
     */
    private Container getHeavyAncestor(Component component) {
        Container parent = component.getParent();
        while (parent.isLightweight() && parent != null) {
            parent = parent.getParent();
        }
        return parent;
    }

    /*
     *  Intercept mouse movements in the window and set the mouse
     *  cursor to the help cursor.
     */
    public void mouseMoved(MouseEvent e) {
        // Events on the glass pane are redirected to the deepest component under the pointer, so
        // providers see their own coordinates.
        boolean overGlassPane = e.getComponent() == fGlassPane;
        MouseEvent ne = overGlassPane ? translateEvent(e) : e;

        boolean foundHelp = (getHelpProvider(ne.getComponent(), ne.getX(), ne.getY()) != null);
        // The cursor is changed only when the help-found state flips, not on every move.
        if (foundHelp != fHelpFound) {
            fHelpFound = foundHelp;
            if (overGlassPane) {
                fGlassPane.setCursor(fHelpFound ? getHelpFoundCursor() : getHelpCursor());
            } else {
                // More fixes, applying glass pane semantics to the component itself
                // if the heavyweight is somehow getting in the way.
                ne.getComponent().setCursor(fHelpFound ? getHelpFoundCursor() : getHelpCursor());
            }
        }
    }

    /**
     * Listen to mouse presses and trigger help whenever a press occurs.
     */
    public void mousePressed(MouseEvent ev) {
        MouseEvent e = ev.getComponent() == fGlassPane ? translateEvent(ev) : ev;
        showHelp(e.getComponent(), e.getX(), e.getY());
        // The press is consumed so the clicked component does not also act on it. Help mode then
        // ends after a single selection.
        ev.consume();
        setActive(false);
    }

    /**
     * Translates a mouse event from the glass pane to a mouse event for
     * the proper item.
     * @param glassEvent the mouse event from the glass pane.
     */
    MouseEvent translateEvent(MouseEvent glassEvent) {
        Point ptGlass = glassEvent.getPoint();
        // The point is converted to content-pane coordinates first, because getDeepestComponentAt
        // needs coordinates relative to the container it searches.
        Point ptContent = SwingUtilities.convertPoint(fGlassPane, ptGlass, fContentPane);
        Component origin = SwingUtilities.getDeepestComponentAt(fContentPane, ptContent.x, ptContent.y);

        return SwingUtilities.convertMouseEvent(fGlassPane, glassEvent, origin);
    }

    /**
     * Loads, and returns a cursor to signal that a context help
     * selection operation is ready.
     */
    private static Cursor getHelpCursor() {
        if (sHelpCursor == null) {
            ImageIcon cursorIcon = new ImageIcon(ContextHelpDispatcher.class.getResource("resources/help_cursor.gif"));
            // The hotspot is the top-left pixel of the cursor image.
            sHelpCursor = Toolkit.getDefaultToolkit().createCustomCursor(cursorIcon.getImage(),
                                new Point(0, 0), "Help Cursor");
        }
        return sHelpCursor;
    }

    /**
     * Loads, and returns a cursor to signal that a context help
     * has been found and can be selected.
     */
    private static Cursor getHelpFoundCursor() {
        if (sHelpFoundCursor == null) {
            ImageIcon cursorIcon = new ImageIcon(ContextHelpDispatcher.class.getResource("resources/help_found_cursor.gif"));
            sHelpFoundCursor = Toolkit.getDefaultToolkit().createCustomCursor(cursorIcon.getImage(),
                                new Point(0, 0), "Help Found Cursor");
        }
        return sHelpFoundCursor;
    }

    /**
     * This class represents the action to toggle the "help mode." This action can
     * be added to a JToggleButton or a JMenuItem.
     */
    private class ToggleAction extends MJAbstractAction {

        /**
         * Constructs the action
         */
        ToggleAction() {
            super(ResourceBundle.getBundle("com.mathworks.mlwidgets.help.resources.RES_HelpInfo").getString(
                        "action.ContextSensitiveHelp"));

            if (sHelpIcon == null) {
                sHelpIcon = new ImageIcon(ContextHelpDispatcher.class.getResource("resources/context_help.gif"));
            }
            setButtonOnlyIcon(sHelpIcon);

            // Set the state of the action the first time.  This is typically
            // only used when we create a button programatically.
            setSelected(fIsActive);
        }

        /**
         * Action to activate/deactivate the context-sensitive help state.
         * @param ev ActionEvent for the action
         */
        public void actionPerformed(ActionEvent ev) {
            // Just toggle the state
            setActive(!fIsActive);
        }
    }
}
