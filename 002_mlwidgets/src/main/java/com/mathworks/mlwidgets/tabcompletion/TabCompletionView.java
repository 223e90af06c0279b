/*
 * Shows a Swing popup list of completions under a text component, keeps its selection in step with
 * what is typed, and reports the outcome through a single finish action. showPopup stores the
 * candidates, may insert the common found string, positions and shows the popup, and attaches
 * document, caret and component listeners to the text component. Those listeners, the list's key
 * bindings, focus and mouse listeners then call findInList, processCompletionSelection or cleanup.
 * cleanup detaches everything and sends CLEANUP; a chosen row's index and a NARROW request go
 * through the same finish action. Match counts come from the static CWTabContext, where negative
 * values mean a message is shown instead of candidates.
 */
package com.mathworks.mlwidgets.tabcompletion;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MPopup;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.services.KeyboardPrefs;
import com.mathworks.util.Assert;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Segment;

/**
 * The view component for the tab completion.
 */
public class TabCompletionView {

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mlwidgets.tabcompletion." +
        "resources.RES_TabComp");

    /**
     * Static No Matches String Array
     */
    private static String[] sNOCOMPLETES = new String[] { null };

    /**
     * JList. It needs access from this class for controlling the selection
     * and adding/removing listSelectionListener.
     */
    private CWJList fJList = new CWJList();

    /**
     * Scroll pane that will be used as the view of the pop menu
     */
    private MJScrollPane fScrollPane;

    /**
     * Popup component of tab completion
     */
    private MPopup fPopup;

    /**
     * listener attached to parent text component so caret changes
     * will affect popup
     */
    private CaretListener fParentCaretListener;

    /**
     * listener to monitor document changes, needed to cleanup if
     * text before dot is changed by something other than Tab-completion
     */

    private DocumentListener fDocListener;

    /**
     * Adapter to monitor Component changes, needed to cleanup if
     * parent component is moved, resized or hidden
     */
    private ComponentAdapter fComponentAdapter;

    /**
     * Listener for double clicks and presses on the list
     */
    private MouseListener fJListMouseListener;

    /**
     * ListSelectionListener to make sure that
     * selection wasn't accidentally done in singleton
     * case
     */

    private ListSelectionListener fLSL;

    /**
     * FocusListener to make sure that we know when focus
     * leaves.
     */
    private TabFocusListener fFocusList;

    /**
     * Supplies the text component, its enclosing scroll pane and a key forwarder; null only after
     * removeTabFinishListenerAndCleanup, which makes cleanup return early.
     */
    private TabCompletionInterface fTabCompInt;

    /**
     * Rows shown in the list: either the candidates or the lines of a message; findIndexInList and
     * maybeFixUpTokenBoundary search it case-insensitively.
     */
    private String[] fData;

    /**
     * Index of the last row findIndexInList matched, reused as the search start when the caret
     * advances by exactly one character.
     */
    private int fLastStartIndex;

    /**
     * Caret position of the previous findIndexInList call; set to -1 in showPopup so the first
     * search always starts at row 0.
     */
    private int fLastDot;

    /**
     * Caret position the completion began at; findInList closes the popup if the caret goes left
     * of it, and the found string is only inserted while the caret is still there.
     */
    private int fStartOffset;

    /**
     * Document offset where the word being completed begins; the text from here to the caret is
     * what gets matched against the rows.
     */
    private int fWordOffset;

    /**
     * Caret position when the popup was last shown or narrowed; NarrowAction only fires if the
     * caret has moved since.
     */
    private int fNarrowDotPos;

    /**
     * Tab completion finishing listener
     */
    private MJAbstractAction fTabFinishListener;

    /**
     * Return pressed action for the JList
     */
    private EnterAction fEnterAction = new EnterAction();

    /**
     * Narrow action for the JList
     */
    private NarrowAction fNarrowAction = new NarrowAction();

    /**
     * Internal result of findIndexInList meaning nothing matches, so the selection is cleared but
     * the popup stays.
     */
    private static final int NOSELECTION = -1;

    /**
     * Sent as the action command of the finish event when the popup closes; CLEANUP and NARROW are
     * negative so they cannot collide with a row index, which is also sent as a command.
     */
    static final int CLEANUP = -2;

    static final int NARROW = -3;

    /**
     * Constructor to setup the components
     */
    public TabCompletionView(TabCompletionInterface input) {
        fTabCompInt = input;

        fJList.setBackground(UIManager.getColor("ToolTip.background")); //$NON-NLS-1$
        fJList.setForeground(UIManager.getColor("ToolTip.foreground")); //$NON-NLS-1$
        fJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // The list is its own focus cycle root and has focus traversal keys disabled, so Tab
        // reaches the list's input map instead of moving focus away.
        fJList.getAccessibleContext().setAccessibleName(BUNDLE.getString("cwtc.acc.tabcompl"));
        fJList.setFocusCycleRoot(true);

        // never paint the focus border on cells
        fJList.setCellRenderer(new DefaultListCellRenderer() {
            // Passes false for cellHasFocus so only the selection highlight is drawn.
            public Component getListCellRendererComponent(JList list,
                                                          Object value,
                                                          int index,
                                                          boolean isSelected,
                                                          boolean cellHasFocus) {
                return super.getListCellRendererComponent(list, value, index, isSelected, false);
            }
        });

        fJList.setFocusTraversalKeysEnabled(false);

        fFocusList = new TabFocusListener();

        // add scrollpane to a popup
        fScrollPane = new MJScrollPane(fJList,
                                       JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                       JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // A 4-pixel border in the list's background colour pads the rows inside the tooltip-styled
        // border.
        fScrollPane.setViewportBorder(BorderFactory.createLineBorder(fJList.getBackground(), 4));
        fScrollPane.setBorder(UIManager.getBorder("ToolTip.border")); //$NON-NLS-1$

        registerActions();

        fJListMouseListener = new JListMouseListener();

        // While a message is shown (negative match count) any caret move closes the popup;
        // otherwise a caret after position 0 updates the selection, and a caret at 0 closes the
        // popup.
        fParentCaretListener = new CaretListener() {
            public void caretUpdate(CaretEvent ce) {
                if (CWTabContext.getNumMatches() < 0) {
                    cleanup();
                } else if (ce.getDot() > 0) {
                    findInList(ce.getDot());
                } else {
                    cleanup();
                }
            }
        };

        fDocListener = new DocumentListener() {
            /*
             * (non-Javadoc)
             * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
             */
            public void insertUpdate(DocumentEvent e) {
                cleanupIfTextBeforeTabChanged(e);
            }

            /*
             * (non-Javadoc)
             * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
             */
            public void removeUpdate(DocumentEvent e) {
                cleanupIfTextBeforeTabChanged(e);
            }

            /*
             * (non-Javadoc)
             * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
             */
            public void changedUpdate(DocumentEvent e) {
            }
        };
    }

    /**
     * An edit at an offset before the completion start invalidates the word being completed.
     * cleanup is queued with invokeLater, so it runs after the current document notification
     * finishes; edits at or after the start offset leave the popup open.
     */
    private void cleanupIfTextBeforeTabChanged(final DocumentEvent e) {
        boolean textBeforeTabChanged = e.getOffset() < fTabCompInt.getTabCompletionStartOffset();
        if (textBeforeTabChanged) {
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    cleanup();
                }
            });
        }
    }

    /**
     * Do necessary cleanup to the JList state and get the focus back to the
     * parent text component
     */
    void cleanup() {
        cleanup(true);
    }

    /**
     * Does nothing once fTabCompInt or its component is null. Hides and drops the popup, so the
     * next showPopup creates a new one, then detaches every listener showPopup attached, resets
     * both offsets to 0 and sends CLEANUP. The finish action is invoked without a null check, so
     * addTabFinishListener must have been called first; requestFocus is false when focus should
     * stay where it went.
     */
    void cleanup(boolean requestFocus) {

        if (fTabCompInt == null || fTabCompInt.getComponent() == null) {
            return;
        }

        //remove focus listener
        fJList.removeFocusListener(fFocusList);
        if (fPopup != null) {
            fPopup.hide();
            fPopup = null;
        }

        if (requestFocus) {
            fTabCompInt.getComponent().requestFocus();
        }

        fJList.removeMouseListener(fJListMouseListener);

        //detach listeners from parent text component
        fTabCompInt.getComponent().getDocument().removeDocumentListener(fDocListener);
        fTabCompInt.getComponent().removeCaretListener(fParentCaretListener);
        fTabCompInt.getComponent().removeComponentListener(fComponentAdapter);

        JComponent viewPort = fTabCompInt.getScrollPane();
        if (viewPort != null) {
            viewPort.removeComponentListener(fComponentAdapter);
        }

        fJList.removeListSelectionListener(fLSL);

        fStartOffset = 0;
        fWordOffset = 0;
        //tell the finish listener that the tab completion was closed
        fTabFinishListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, new Integer(CLEANUP).toString()));
    }

    /**
     * Scroll to the desired element in the JList based
     * on the caret contents
     * @param dot int caret location
     */
    private void findInList(int dot) {
        assert fWordOffset >= 0 : "Word Offset is negative " + fWordOffset;
        assert dot > 0 : "dot is not greater than zero:" + dot;

        if (dot < fStartOffset || fWordOffset < 0 || (dot - fWordOffset) < 0) {
            cleanup();
            return;
        }

        // A negative count means a message is listed, so there is nothing to select.
        if (CWTabContext.getNumMatches() < 0) {
            return;
        }

        Segment output = new Segment();
        
        try {
            fTabCompInt.getComponent().getDocument().getText(fWordOffset,
                                                       dot - fWordOffset,
                                                       output);
        } catch (BadLocationException ble) {
            Log.logException(ble);
            cleanup();
            return;
        }
        
        String input = output.toString();
        int index;

        try {
            index = findIndexInList(input, dot);
        } catch (Exception e) {
            Log.logException(e);
            cleanup();
            return;
        }

        if (index == NOSELECTION) {
            fJList.clearSelection();
        } else if (index == CLEANUP) {
            cleanup();
        } else {
            setSelectedIndexOnEventThread(index);
        }
    }

    /**
     * Display this string in the list if it's found in the fData
     * otherwise just return -1
     * @param searchString text to match with the last chars
     * @param currentDotLocation current location of the dot (caret)
     */
    int findIndexInList(String searchString, int currentDotLocation) {
        // Searches from the cached row only when the caret moved forward by one, since typing one
        // more character can only move the first prefix match down. Example: rows abs, acos,
        // acosh; "AC" at caret 10 returns 1; typing "o" moves the caret to 11, so the scan starts
        // at row 1 and returns 1 again. Any other caret move, such as a backspace, rescans from
        // row 0.
        int offset = 0;

        if (currentDotLocation == (fLastDot + 1)) {
            offset = fLastStartIndex;
        }

        fLastDot = currentDotLocation;

        String text = searchString.toUpperCase();

        for (int i = offset; i < fData.length; i++) {
            if (fData[i].toUpperCase().startsWith(text)) {
                fLastStartIndex = i;
                return i;
            }
        }

        //if we get here then we might have to do some more processing
        int theLength = text.length();

        // With no prefix match, a word ended by space, '(', '.' or quote means the completion was
        // typed out in full. Example: "acos(" fails every prefix test, ends in '(' and "ACOS"
        // equals the last matched row, so CLEANUP is returned; "acox" returns NOSELECTION.
        if (theLength > 0) {
            char charVal = text.charAt(theLength - 1);
            boolean isSpaceOrBracketOrDot = (charVal == ' ' || charVal == '(' ||
                charVal == '.' || charVal == '\'');

            // fLastStartIndex is a valid index into fData here; showPopup resets it to 0 when fData
            // is replaced.
            if (isSpaceOrBracketOrDot &&
                fData[fLastStartIndex].toUpperCase().equals(text.substring(0,
                                                                           theLength -
                                                                           1))) {
                return CLEANUP;
            }
        }

        return NOSELECTION;
    }

    /**
     * Set the selected index in the list on the event dispatch thread.
     * @param theIndex index to select
     */
    private void setSelectedIndexOnEventThread(final int theIndex) {
        // List changes must happen on the event dispatch thread; from any other thread the call
        // re-posts itself and runs there.
        if (SwingUtilities.isEventDispatchThread()) {
            fJList.setSelectedIndex(theIndex);
            fJList.ensureIndexIsVisible(theIndex);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setSelectedIndexOnEventThread(theIndex);
                }
            });
        }
    }

    /**
     * Registers keyboard actions for the JList 
     */
    private void registerActions() {

        StopTabComplAction sa = new StopTabComplAction();

        fJList.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_C,
                                                        Event.CTRL_MASK),
                                 "ctrlc");
        fJList.getActionMap().put("ctrlc", sa);

        fJList.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                                 "esc");
        fJList.getActionMap().put("esc", sa);

        //setup insert of word
        fJList.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                                 "return");
        fJList.getActionMap().put("return", fEnterAction);

        //left,right bound to stop tab complete
        fJList.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0),
                                 "left");
        fJList.getActionMap().put("left", sa);

        fJList.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0),
                                 "right");
        fJList.getActionMap().put("right", sa);

        //setup for control-p(up)/control-n(down)
        Action arrowUp =
            (Action)fJList.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_UP,
                                                                        0));
        fJList.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_P,
                                                        Event.CTRL_MASK),
                                 "prev");
        fJList.getActionMap().put("prev", arrowUp);

        Action arrowDown =
            (Action)fJList.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,
                                                                        0));
        fJList.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_N,
                                                        Event.CTRL_MASK),
                                 "next");
        fJList.getActionMap().put("next", arrowDown);

        // On Mac, Page Up and Page Down are mapped to the list's own scrollUp and scrollDown
        // actions.
        if (PlatformInfo.isMacintosh()) {
            ActionMap actionMap = fJList.getActionMap();

            Action pageupAction = actionMap.get("scrollUp");
            fJList.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP,
                                                            0),
                                     "pageup");
            fJList.getActionMap().put("pageup", pageupAction);

            Action pagedownAction = actionMap.get("scrollDown");
            fJList.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN,
                                                            0),
                                     "pagedown");
            fJList.getActionMap().put("pagedown", pagedownAction);
        }

        // Always install a tab key action, because the preference may change
        fJList.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "tab");
        setTabKeyAction();
    }

    /**
     * Tab runs NarrowAction when the narrowing preference is on and EnterAction otherwise; calling
     * this again after the preference changes swaps the action, because the Tab key itself is
     * always bound.
     */
    void setTabKeyAction() {
        if (KeyboardPrefs.isTabCompletionNarrowing()) {
            fJList.getActionMap().put("tab", fNarrowAction);
        } else {
            fJList.getActionMap().put("tab", fEnterAction);
        }
    }
    
    /**
     * Holds one action only; a second call replaces the first. It receives CLEANUP, NARROW or a
     * selected row index as the action command.
     */
    void addTabFinishListener(MJAbstractAction action) {
        fTabFinishListener = action;
    }

    /**
     * Closes the popup, then drops the listeners, the list, the scroll pane and the interface;
     * afterwards cleanup returns at once, so the view is not reused.
     */
    void removeTabFinishListenerAndCleanup() {
        cleanup();

        fDocListener = null;
        fParentCaretListener = null;
        fTabFinishListener = null;
        fScrollPane.removeAll();
        fJList.getActionMap().remove("ctrlc");
        fJList.getActionMap().remove("esc");
        fJList.getActionMap().remove("return");
        fJList.getActionMap().remove("tab");
        fJList.removeFocusListener(fFocusList);
        fJList.removeMouseListener(fJListMouseListener);
        fJListMouseListener = null;
        fJList.removeListSelectionListener(fLSL);
        fJList = null;
        fScrollPane = null;
        fLSL = null;
        fFocusList = null;
        fTabCompInt = null;
    }

    JList getList() {
        return fJList;
    }

    /**
     * True only while a popup exists and the list is on screen.
     */
    boolean isActiveList() {
        return fPopup != null && fJList.isShowing();
    }

    /**
     * If there is only zero or one items then do nothing, otherwise insert
     * the selected item into the parent text component.
     */
    private void processCompletionSelection() {
        // Inserts nothing when no row is selected or a message is listed. With more than one
        // match, the selected index is read before cleanup, then sent after the CLEANUP event, so
        // the finish listener sees the close first. With zero or one match it does nothing.
        if (getList().isSelectionEmpty()) {
            cleanup();
            return;
        }

        if (CWTabContext.getNumMatches() < 0) {
            cleanup();
            return;
        }

        if (CWTabContext.getNumMatches() > 1) {

            int index = getList().getSelectedIndex();

            Assert._assert(index != -1);
            Assert._assert(fTabCompInt.getComponent() != null);

            cleanup();

            fTabFinishListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, new Integer(index).toString()));

        }
    }

    /**
     * Must be set before showPopup, because insertStringOnEventThread compares the caret with this
     * value.
     */
    void setStartOffset(int startOffset) {
        fStartOffset = startOffset;
    }

    void setWordOffset(int offset) {
        assert offset >= 0 : "setWordOffset: offset is negative";
        fWordOffset = offset;
    }

    /**
     * Show a popup menu with the completions and insert the segment
     * @param inData completions to list
     * @param dot caret location
     */
    void showPopup(String[] inData, int dot) {
        // New data invalidates the search cache: the start index returns to 0 and the last dot to
        // -1.
        fData = inData;
        fLastStartIndex = 0;
        fLastDot = -1;

        // The count is read once into a local. The message setters change CWTabContext, but this
        // method keeps using the original count, so a 0 or -4 count still takes the message path
        // below.
        int numberOfMatches = CWTabContext.getNumMatches();
        // A count of -1 skips this block, so the current fData is listed as is; 0 lists the
        // no-completions message, -4 the too-many message, and any other count inserts the common
        // found string first.
        if (numberOfMatches != -1) {
            if (hasNoMatches(numberOfMatches)) {
                setNoCompletionMsg();
            } else if (isTooManyMatches(numberOfMatches)) {
                setTooManyMsg();
            } else {
                String foundStr = CWTabContext.getFoundString();
                if (foundStr != null && foundStr.length() != 0) {
                    insertStringOnEventThread(foundStr);
                }

            }

            // A single match closes the popup here, so it is never shown for one candidate.
            if (numberOfMatches == 1) {
                cleanup();
                return;
            }

            // A null candidate array closes any popup and sets the no-completions state but shows
            // nothing.
            if (fData == null) {
                cleanup();
                setNoCompletionMsg();
                return;
            }
        }

        fJList.setFont(fTabCompInt.getComponent().getFont());
        fJList.removeFocusListener(fFocusList);
        fJList.addFocusListener(fFocusList);
        fJList.setListData(fData);
        fScrollPane.getViewport().setView(fJList); //setup new scroll view
        fNarrowDotPos = fTabCompInt.getComponent().getCaret().getDot();

        Dimension scrollDimension = fScrollPane.getPreferredSize();
        Point popupPoint = computePopupLocation(scrollDimension);

        // A new popup is created only when none is open; an open one is resized and moved
        // vertically, keeping its x position.
        if (fPopup == null) {
            
            if (!PlatformInfo.isSolaris()){
                fPopup = MPopup.getResizablePopup(fTabCompInt.getComponent(),
                                                  fScrollPane,
                                                  popupPoint.x,
                                                  popupPoint.y);
            } else {
                fPopup = MPopup.getPopup(fTabCompInt.getComponent(),
                                         fScrollPane,
                                         popupPoint.x,
                                         popupPoint.y);
            }
            
        } else {
            try {
                fPopup.setSize(fScrollPane.getPreferredSize());
                Point p = fPopup.getLocation();
                fPopup.setLocation(p.x, popupPoint.y);
            }
            catch (IllegalStateException ise) {
                ise.printStackTrace();
            }
        }

        // The popup window is made focusable so the list can take focus at the end of this method.
        Window w = SwingUtilities.windowForComponent(fScrollPane);
        if (w != null) {
            w.setFocusableWindowState(true);
        }

        fPopup.show();

        if (PlatformInfo.isSolaris()) { // shown a second time on Solaris
            fPopup.show(); 
        }
        
        // With several candidates the word start is adjusted and the current prefix selected at
        // once. Messages and other counts get a listener that clears any selection, so message
        // lines cannot be picked.
        if (numberOfMatches > 1) {
            maybeFixUpTokenBoundary(dot);
            findInList(dot);
        } else {
            if (fLSL == null) {
                fLSL = new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent e) {
                        fJList.clearSelection();
                    }
                };
            }
            fJList.removeListSelectionListener(fLSL);
            fJList.addListSelectionListener(fLSL);
        }

        if (fComponentAdapter == null) {
            fComponentAdapter = new ComponentAdapter() {
                public void componentResized(ComponentEvent e) {
                    cleanup();
                }

                public void componentMoved(ComponentEvent e) {
                    cleanup();
                }

                public void componentHidden(ComponentEvent e) {
                    cleanup();
                }
            };
        }

        // Each listener is removed before being added, so repeated showPopup calls while the popup
        // is open never register it twice.
        fTabCompInt.getComponent().getDocument().removeDocumentListener(fDocListener);
        fTabCompInt.getComponent().getDocument().addDocumentListener(fDocListener);
        final JComponent scrollPane = fTabCompInt.getScrollPane();
        fTabCompInt.getComponent().removeCaretListener(fParentCaretListener);
        fTabCompInt.getComponent().addCaretListener(fParentCaretListener);
        fTabCompInt.getComponent().removeComponentListener(fComponentAdapter);
        fTabCompInt.getComponent().addComponentListener(fComponentAdapter);
        if (scrollPane != null) {
            scrollPane.removeComponentListener(fComponentAdapter);
            scrollPane.addComponentListener(fComponentAdapter);
        }
        fJList.removeMouseListener(fJListMouseListener);
        fJList.addMouseListener(fJListMouseListener);

        fJList.requestFocus();
    }

    private static boolean hasNoMatches(int numberOfMatches) {
        return numberOfMatches == 0;
    }

    private static boolean isTooManyMatches(int numberOfMatches) {
        return numberOfMatches == -4;
    }

    /**
     * Inserts the found string only if the caret is still at fStartOffset; if the caret moved, or
     * the insert fails, the popup is closed. Called off the event dispatch thread, it re-posts
     * itself there.
     */
    private void insertStringOnEventThread(final String foundStr) {
        if (SwingUtilities.isEventDispatchThread()) {
            int currDot = fTabCompInt.getComponent().getCaret().getDot();
            if (currDot == fStartOffset) {
                try {
                    fTabCompInt.getComponent().getDocument().insertString(currDot,
                                                                    foundStr,
                                                                    null);
                } catch (Exception e) {
                    cleanup();
                }
            } else {
                cleanup();
            }
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    insertStringOnEventThread(foundStr);
                }
            });
        }
    }

    /**
     * Uses the popup's preferred size and asks WindowUtils for a spot near the caret, above the
     * text when it fits.
     */
    private Point computePopupLocation(Dimension popupSize) {
        // Prefer placing the popup above the text
        Rectangle r = WindowUtils.computeTextPopupBounds(popupSize,
                                                         popupSize,
                                                         fTabCompInt.getComponent(),
                                                         WindowUtils.TextPopupLocation.ABOVE_PREFERRED);
        return r.getLocation();
    }

    /**
     * Advance the word offset until the text up to the caret is a prefix
     * of the first completion.
     * @param dot Caret location
     */
    private void maybeFixUpTokenBoundary(int dot) {
        // Moves fWordOffset right one character at a time until the text up to the caret is a
        // case-insensitive prefix of the first row. Example: the word starts at 5, the caret is at
        // 9 and the text "x.ab" is not a prefix of "abs"; the offset moves to 6, 7 and then 7,
        // where "ab" matches. If the offset reaches the caret, the empty text ends the loop. A
        // failed read is logged and the offset still advances.
        while (dot != fWordOffset) {
            try {
                Segment segment = new Segment();
                fTabCompInt.getComponent().getDocument().getText(fWordOffset, dot - fWordOffset,
                                                           segment);
                if (fData[0].toUpperCase().startsWith(segment.toString().toUpperCase())) {
                    // found it
                    return;
                }
            } catch (BadLocationException e) {
                Log.logException(e);
            }
            fWordOffset++;
        }
    } // maybeFixUpTokenBoundary


    /**
     * Sets the match count to -1, which the caret, mouse and selection paths treat as a message
     * being shown, and clears the found completion.
     */
    void setNoCompletionMsg() {
        if (sNOCOMPLETES[0] == null) {
            sNOCOMPLETES[0] = BUNDLE.getString("cwtc.nocompletes");
        }
        fData = sNOCOMPLETES;
        CWTabContext.setNumberOfMatches(-1);
        CWTabContext.setFoundCompletion(null);
    }

    private boolean isNoCompletions() {
        return fData == sNOCOMPLETES;
    }

    /**
     * The bundle pattern gets the warning level as argument {0}; each line of the result becomes
     * one list row. The match count is left as it is.
     */
    void setTooManyMsg() {
        Object[] arguments = {
            TabCompletionPrefs.getTabCompletionWarningLevel()
        };
        String tooMany = BUNDLE.getString("cwtc.toomany");
        String msg = MessageFormat.format(tooMany, arguments);
        fData = msg.split("\n");
        CWTabContext.setFoundCompletion(null);
    }

    //Extends the JList so unhandled keys are passed on to the parent text component
    public class CWJList extends MJList {
        public CWJList() {
            super();
        }

        /**
         * The visible height grows with the rows up to eight; longer lists scroll, and an empty
         * list asks for zero rows.
         */
        public int getVisibleRowCount() {
            int numElements = getModel().getSize();
            //show at most 8 rows
            if (numElements > 8) {
                return 8;
            }
            return numElements;
        }

        public void processKeyEvent(KeyEvent keyEvent) {

            // While the no-completions message is shown, up and down go to the text component and
            // close the popup, so arrow keys keep working there. Other keys are handled by the
            // list first, and any key the list does not consume is passed on to the text
            // component.
            if (isNoCompletions() &&
                (keyEvent.getKeyCode() == KeyEvent.VK_UP || keyEvent.
                 getKeyCode() == KeyEvent.VK_DOWN)) {
                fTabCompInt.processKey(keyEvent);
                cleanup();
                return;
            }

            super.processKeyEvent(keyEvent);
            
            if (!keyEvent.isConsumed()) {
                fTabCompInt.processKey(keyEvent);
            }
        }

    }

    /**
     * An Abstract Action to stop tab complete
     */
    private class StopTabComplAction extends MJAbstractAction {
        public void actionPerformed(ActionEvent e) {
            cleanup();
        }
    }

    /**
     * An Abstract Action to handle <enter>
     */
    private class EnterAction extends MJAbstractAction {
        public void actionPerformed(ActionEvent e) {
            processCompletionSelection();
        }
    }

    /**
     * An Abstract Action to handle <tab>
     */
    private class NarrowAction extends MJAbstractAction {
        public void actionPerformed(ActionEvent e) {
            // Narrows only if the caret moved since the last show or narrow, so pressing Tab again
            // without typing does nothing. On Solaris the popup is closed before the NARROW event
            // is sent.
            if (fTabCompInt.getComponent().getCaret().getDot() !=
                fNarrowDotPos) {

                if (PlatformInfo.isSolaris()) {
                    cleanup();
                }

                fNarrowDotPos =
                        fTabCompInt.getComponent().getCaret().getDot();
                ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, new Integer(NARROW).toString());
                fTabFinishListener.actionPerformed(ae);
            }
        }
    }

    /**
     * A FocusListener to listener to the focus of popup and remove
     * the tab completion popup menu
     */
    private class TabFocusListener extends FocusAdapter {
        public void focusLost(FocusEvent fe) {

            // A null opposite component leaves the popup open. Focus moving to the text component
            // closes it and requests focus back there; focus moving anywhere else closes it
            // without taking focus away.
            if (fe.getOppositeComponent() != null) {
                cleanup(fTabCompInt.getComponent() == fe.getOppositeComponent());
            }
        }

    }

    /**
     * A MouseListener to listener to the mouse clicks on the popup menu
     * and do the appropriate action
     */
    private class JListMouseListener extends MouseAdapter {
        public void mouseClicked(MouseEvent me) {
            // A double click inserts the selected row just like Enter.
            if (me.getClickCount() > 1) {
                processCompletionSelection();
            }
        }

        public void mousePressed(MouseEvent e) {
            //remove the popup if we have
            //nothing to display
            if (CWTabContext.getNumMatches() < 0) {
                cleanup();
            }
        }

    }

}
