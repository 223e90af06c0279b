package com.mathworks.mlwidgets.tabcompletion;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.MPopup;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.mwswing.WindowUtils.TextPopupLocation;
import com.mathworks.services.KeyboardPrefs;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.tooltip.TooltipUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Segment;

import org.apache.commons.lang.Validate;

public class TabCompletionView {

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mlwidgets.tabcompletion.resources.RES_TabComp"); //$NON-NLS-1$

    public static final String POPUP_WINDOW_NAME = "TabCompletionPopup"; //$NON-NLS-1$

    // Index returned when no list entry matches.
    private static final int NO_SELECTION = -1;

    // A negative number that represents cleanup needed.
    static final int CLEANUP = -2;

    // A negative number that represents "Narrowing is underway"
    static final int NARROW = -3;

    private TabCompletionJList fListComponent = new TabCompletionJList();
    private MJScrollPane fScrollPane;
    private MPopup fPopup;
    private CaretListener fParentCaretListener;
    private DocumentListener fDocListener;
    private ComponentAdapter fComponentAdapter;
    private MouseListener fJListMouseListener;
    private ListSelectionListener fLSL;

    private TabFocusListener fFocusListener;

    private TabCompletionInterface fTabCompletionImpl;

    /**
     * Hold onto the last index the search found. This enables us to resume the search instead of
     * starting over each time.
     */
    private int fLastStartIndex;

    // Caret position of the last search in the list.
    private int fLastDot;

    // StartOffset is where the last incoming word began before tab was pressed.
    // It is used to verify that we have not deleted the word that triggered
    // tab completion.
    private int fStartOffset;

    // WordOffset is where the last incoming word began before tab was pressed.
    private int fWordOffset;

    // Earlier, we don't know whether there will be completions back.
    // This is a flag to indicate the same.
    private boolean fWaitingForCompletions = false;

    // Caret position when the popup was shown or narrowing last ran.
    private int fNarrowDotPos;

    private MJAbstractAction fTabFinishListener;
    private EnterAction fEnterAction = new EnterAction();
    private NarrowAction fNarrowAction = new NarrowAction();
    private String fMatcher;

    /**
     * Construct a view for the supplied tab completion interface.
     * 
     * @param anInterface
     *            provides the text component the completions are for.
     */
    public TabCompletionView (TabCompletionInterface anInterface) {
        Validate.notNull(anInterface, "Need a non-null TabCompletion interface");
        fTabCompletionImpl = anInterface;

        fListComponent.setBackground(TooltipUtils.getTooltipBackground());
        fListComponent.setForeground(TooltipUtils.getTooltipFontColor());

        // The JList handles selection and navigation, so don't allow any
        // extra JList based selection.
        fListComponent.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fListComponent.getAccessibleContext().setAccessibleName(BUNDLE.getString("cwtc.acc.tabcompl")); //$NON-NLS-1$
        fListComponent.setFocusCycleRoot(true); // This prevents the tab from changing focus.
        fListComponent.setCellRenderer(new TabCompletionListRenderer());
        fListComponent.setFocusTraversalKeysEnabled(false);
        fFocusListener = new TabFocusListener();

        fScrollPane = new MJScrollPane(fListComponent, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // Pad the list with a border in the list's background color.
        fScrollPane.setViewportBorder(BorderFactory.createLineBorder(fListComponent.getBackground(), 4));
        fScrollPane.setBorder(UIManager.getBorder("ToolTip.border")); // Use the default tooltip's border
        // Add the keyboard listeners to the JList to handle
        // keyboard popup navigation.
        registerActions();

        fJListMouseListener = new JListMouseListener();

        // Track caret moves to update the selection or dismiss the popup.
        fParentCaretListener = new CaretListener() {
            public void caretUpdate (final CaretEvent event) {
                // An error-message model has nothing to select, so any caret move dismisses it.
                if (getModel().hasNoMatches()) {
                    cleanup();
                } else if (event.getDot() > 0) {
                    try {
                        findInList(event.getDot());
                    } catch (BadLocationException e) {
                        Log.logException(e);
                    }
                } else {
                    // Caret through BOL, so clean up
                    cleanup();
                }
            }
        };

        // If characters are inserted or deleted before where
        // tab completion was triggered, then clean up.
        fDocListener = new DocumentListener() {
            public void insertUpdate (DocumentEvent e) {
                cleanupIfTextBeforeTabChanged(e);
            }

            public void removeUpdate (DocumentEvent e) {
                cleanupIfTextBeforeTabChanged(e);
            }

            public void changedUpdate (DocumentEvent e) {
            }
        };

        fTabCompletionImpl.getComponent().getDocument().addDocumentListener(fDocListener);
    }

    private void cleanupIfTextBeforeTabChanged (DocumentEvent event) {
        // Defer the cleanup so the document listener isn't removed while it is running.
        boolean offsetViolated = event.getOffset() < fStartOffset;

        if (offsetViolated) {
            // The listener being notified is itself removed inside cleanup, so removal is deferred
            // until document notification has finished.
            EventQueue.invokeLater(new Runnable() {
                public void run () {
                    cleanup();
                }

            });

        }
    }

    /** Dismiss the popup and return the focus to the editor. */
    void cleanup () {
        cleanup(true);
    }

    /** Dismiss the popup and optionally change the focus. */
    void cleanup (boolean changeFocusToEditor) {
        // If anything triggers a cleanup after the view has been torn down,
        // the interface or its text component will be null.
        if (fTabCompletionImpl == null || fTabCompletionImpl.getComponent() == null) {
            return;
        }
        fListComponent.removeFocusListener(fFocusListener);
        if (null != fPopup) {
            fPopup.hide();
            fPopup = null;
        }

        if (changeFocusToEditor) {
            // When focus moved to some other component, focus is not pulled back to the editor.
            fTabCompletionImpl.getComponent().requestFocus();
        }

        // Remove the listeners added while showing the popup.
        fListComponent.removeMouseListener(fJListMouseListener);
        fTabCompletionImpl.getComponent().getDocument().removeDocumentListener(fDocListener);
        fTabCompletionImpl.getComponent().removeCaretListener(fParentCaretListener);
        fTabCompletionImpl.getComponent().removeComponentListener(fComponentAdapter);
        JComponent parentScrollPane = fTabCompletionImpl.getScrollPane();
        if (parentScrollPane != null) {
            parentScrollPane.removeComponentListener(fComponentAdapter);
        }
        fListComponent.removeListSelectionListener(fLSL);
        fStartOffset = 0;
        fWordOffset = 0;
        // The finish listener must already be set; cleanup tells it that completion ended by
        // passing CLEANUP as the command string.
        fTabFinishListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "" + CLEANUP)); //$NON-NLS-1$
    }

    private void findInList (final int dot) throws BadLocationException {
        if (!fWaitingForCompletions) {
            cleanup();
            return;
        }
        
        // The position of at which we are checking can't be past the word break
        // that generated it earlier, and can't be before our starting offset.
        if ((dot < fStartOffset) || (fWordOffset < 0) || ((dot - fWordOffset) < 0)) {
            cleanup();
            return;
        }

        // Offsets may get out of sync while the popup is displayed; verify them.

        checkWordOffset();
        checkOffset(dot);

        if (getModel().hasNoMatches()) {
            return;
        }

        // The segment spans from the word start to the caret, so it holds the text typed so far.
        final Segment s = getSegment(dot);
        int index = findIndexInList(s.toString(), dot);
        if (index == NO_SELECTION) {
            fListComponent.clearSelection();
        } else if (index == CLEANUP) {
            cleanup();
        } else if (index >= 0) {
            // Selection is always posted through the event-thread helper, because caret updates
            // and showPopup call this on whatever thread reports them.
            setSelectedIndexOnEventThread(index);
        }

    }

    private Segment getSegment (final int dot) {
        final Segment s = new Segment();
        try {
            fTabCompletionImpl.getComponent().getDocument().getText(fWordOffset, dot - fWordOffset, s);
        } catch (BadLocationException e) {
            Log.logException(e);
        }
        return s;
    }

    int findIndexInList (final String token, final int dot) {
        int startIndex = 0;

        // If the caret advanced by one since the last search, resume where we left off.
        if (dot == fLastDot + 1) {
            startIndex = fLastStartIndex;
        }

        fLastDot = dot;
        final String upperCaseInput = token.toUpperCase(Locale.US);

        boolean foundKey = false;
        for (int i = startIndex; i < getModel().getSize(); i++) {
            // Matching is a case-insensitive prefix test on the US-locale upper-case form, so
            // "PLO" matches a "plot" entry.
            if (getModel().getUpperCaseString(i).startsWith(upperCaseInput)) {
                fLastStartIndex = i;
                return i;
            }
        }

        // A terminating character typed right after a complete match ends completion.
        final int length = upperCaseInput.length();
        if (length > 0) {
            final char ch = upperCaseInput.charAt(length - 1);

            // Example: with "plot" matched last and "PLOT(" typed, the prefix minus the trailing
            // '(' equals the last match exactly. The caller then sees CLEANUP and dismisses the
            // popup instead of clearing the selection.
            if ((ch == ' ' || ch == '(' || ch == '.' || ch == '\'')
                && getModel().getUpperCaseString(fLastStartIndex).equals(upperCaseInput.substring(0, length - 1))) {
                foundKey = true;
            }
        }

        // Both results are negative, so findInList never treats them as a row index.
        return foundKey ? CLEANUP : NO_SELECTION;
    }

    private void setSelectedIndexOnEventThread (final int index) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run () {
                fListComponent.setSelectedIndex(index);
                fListComponent.ensureIndexIsVisible(index);

            }
        });
    }

    private void registerActions () {
        final StopTabComplAction stopTabCompl = new StopTabComplAction();
        fListComponent.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK), "ctrlc");
        fListComponent.getActionMap().put("ctrlc", stopTabCompl);

        fListComponent.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "esc");
        fListComponent.getActionMap().put("esc", stopTabCompl);
        
        fListComponent.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "return");
        fListComponent.getActionMap().put("return", fEnterAction);


        fListComponent.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "left");
        fListComponent.getActionMap().put("left", stopTabCompl);
        fListComponent.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "right");
        fListComponent.getActionMap().put("right", stopTabCompl);


        Action tempAction = (Action)fListComponent.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0));
        fListComponent.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK), "prev");
        fListComponent.getActionMap().put("prev", tempAction);
        tempAction = (Action) fListComponent.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0));
        fListComponent.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK), "next");
        // Ctrl+N reuses whatever action the list's own Down binding resolves to, so it behaves the
        // same as Down.
        fListComponent.getActionMap().put("next", tempAction);

        if (PlatformInfo.isMacintosh()) {
            final ActionMap actionMap = fListComponent.getActionMap();
            tempAction = actionMap.get("scrollUp");
            fListComponent.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0), "pageup");
            fListComponent.getActionMap().put("pageup", tempAction);

            tempAction = actionMap.get("scrollDown");
            fListComponent.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0), "pagedown");
            fListComponent.getActionMap().put("pagedown", tempAction);
        }

        // Tab is bound on the JList itself; focus traversal keys are disabled
        // on the list so that tab reaches this binding.
        fListComponent.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "tab");
        setTabKeyAction();
        
    }
    
    void setTabKeyAction() {
        if (KeyboardPrefs.isTabCompletionNarrowing())
            fListComponent.getActionMap().put("tab", fNarrowAction);
        else
            fListComponent.getActionMap().put("tab", fEnterAction);
    }

    /**
     * Only one tab-finish listener can be set at a time. The old listener is removed if there is
     * one
     * 
     * @return The already installed listener or null if there was no listener installed.
     */
    public MJAbstractAction addTabFinishListener (final MJAbstractAction listener) {
        // At most one listener is held; installing a new one replaces the old one, which is
        // returned.
        final MJAbstractAction old = fTabFinishListener;
        fTabFinishListener = listener;
        return old;
    }

    /** Remove the tab finish listener and dismiss the popup. */
    void removeTabFinishListenerAndCleanup () {
        cleanup();
        // Help out GC
        fDocListener = null;
        fParentCaretListener = null;
        fTabFinishListener = null;
        fScrollPane.removeAll();

        // Unregister the keyboard listeners.
        fListComponent.getActionMap().remove("ctrlc");
        fListComponent.getActionMap().remove("esc");
        fListComponent.getActionMap().remove("return");
        fListComponent.getActionMap().remove("tab");
        fListComponent.removeFocusListener(fFocusListener);
        fListComponent.removeMouseListener(fJListMouseListener);
        fJListMouseListener = null;
        
        fListComponent.removeListSelectionListener(fLSL);

        // The view can't be shown again after this; getModel and cleanup would fail on the null
        // fields.
        fListComponent = null;

        fScrollPane = null;
        fLSL = null;
        fFocusListener = null;

        fTabCompletionImpl = null;
    }

    TabCompletionModel getModel () {
        return (TabCompletionModel) getList().getModel();
    }

    private JList getList () {
        return fListComponent;
    }

    private void processCompletionSelection () {
        // An empty selection or an error row commits nothing; the popup is simply dismissed.
        if (getList().isSelectionEmpty() || getModel().showingErrorMessage()) {
            cleanup();
        } else if (getModel().hasMoreThanOneMatch()) {
            final int index = getList().getSelectedIndex();
            assert index != NO_SELECTION;
            assert fTabCompletionImpl.getComponent() != null;
            // Cleanup sends CLEANUP first and then the selected index is sent, so the listener
            // sees the index after the popup is gone.
            cleanup();
            fTabFinishListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "" + index)); //$NON-NLS-1$
        }
    }

    void setStartOffset (final int newOffset) {
        fStartOffset = newOffset;
    }

    /**
     * Set the offset at which the word being completed begins.
     */
    void setWordOffset (final int newOffset) {
        // The new offset is checked before it is stored; the check is only an assertion.
        checkOffset(newOffset);
        fWordOffset = newOffset;
    }

    /**
     * Show the popup.
     * Event thread.
     */
    void showPopup (final List<TabCompletionResult> command, final List<TabCompletionResult> info, final int newDot) {

        final Document editorDocument = fTabCompletionImpl.getComponent().getDocument();
        final int editorDocumentLength = editorDocument.getLength();

        // It appears that text can be removed on the EDT after this event has been
        // queued. Make sure that we won't go out of bounds.
        final int dot = Math.min(newDot, editorDocumentLength);
        // The stored word start is clamped the same way, so later getText calls stay within the
        // document.
        fWordOffset = Math.min(fWordOffset, editorDocumentLength);

        checkWordOffset();
        // A request that is no longer awaited, for example one cancelled while results were
        // computing, only tidies up.
        if (!fWaitingForCompletions) {
            cleanup();
            return;
        }
        final TabCompletionModel tempModel = new TabCompletionModel(command, info);

        // The shared prefix is inserted even when the list is then shown. With a unique match,
        // this insertion completes the word and no popup appears.
        if (tempModel.allMatchesHaveCommonPrefix()) {
            final String commonPrefix = tempModel.getCommonPrefix();
            assert commonPrefix.length() != 0 : "Should only have valid common prefix";
            insertStringOnEventThread(commonPrefix);
        }

        // cleanup sends CLEANUP to the finish listener, ending the session.
        if (tempModel.hasUniqueMatch()) {
            cleanup();
            return;
        }

        fListComponent.setFont(fTabCompletionImpl.getComponent().getFont());
        fListComponent.removeFocusListener(fFocusListener);
        fListComponent.addFocusListener(fFocusListener);
        fListComponent.setModel(tempModel);
        fLastStartIndex = 0;
        fLastDot = -1;

        // Put the list into the scroll pane's viewport.
        fScrollPane.getViewport().setView(fListComponent);

        // Remember where the caret position is at the start
        fNarrowDotPos = fTabCompletionImpl.getComponent().getCaret().getDot();

        final Point loc = computePopupLocation(fScrollPane.getPreferredSize());

        if (null == fPopup) {
            fPopup = MPopup.getResizablePopup(fTabCompletionImpl.getComponent(), fScrollPane, loc.x, loc.y);
            fPopup.setName(POPUP_WINDOW_NAME);
        } else {
            try {
                fPopup.setSize(fScrollPane.getPreferredSize());
                // Keep the current X location and only move vertically.
                final Point loc1 = fPopup.getLocation();
                fPopup.setLocation(loc1.x, loc.y);
            } catch (IllegalStateException e) {
                Log.logException(e);
            }
        }
        Window window = SwingUtilities.windowForComponent(fScrollPane);
        if (window != null) {
            // The popup window must be focusable, or the list's requestFocus below would fail and
            // key bindings would not fire.
            window.setFocusableWindowState(true);
        }

        fPopup.show();

        // If there is only one match, don't try to highlight it
        if (tempModel.hasMoreThanOneMatch()) {
            try {
                // Move the word start so the typed text is a prefix of the first completion.
                maybeFixUpTokenBoundary(dot);
                findInList(dot);
            } catch (BadLocationException e) {
                Log.logException(e);
                cleanup();
                return;
            }
        } else {
            // Keep the list without a selection by clearing any new selection.
            if (fLSL == null) {
                fLSL = new ListSelectionListener() {
                    public void valueChanged (ListSelectionEvent e) {
                        fListComponent.clearSelection();
                    }
                };
            }
            fListComponent.removeListSelectionListener(fLSL);
            fListComponent.addListSelectionListener(fLSL);
        }

        if (fComponentAdapter == null) {
            fComponentAdapter = new ComponentAdapter() {
                @Override
                public void componentResized (ComponentEvent e) {
                    // Any resize, move or hide of the editor or its scroll pane would leave the
                    // popup misplaced, so it is dismissed.
                    cleanup();
                }

                @Override
                public void componentMoved (ComponentEvent e) {
                    cleanup();
                }

                @Override
                public void componentHidden (ComponentEvent e) {
                    cleanup();
                }
            };
        }
        final JComponent parentScrollPane = fTabCompletionImpl.getScrollPane();
        // These listeners are added on every show and removed in cleanup; each is removed first,
        // so a show on an open popup does not add it twice.
        fTabCompletionImpl.getComponent().removeCaretListener(fParentCaretListener);
        fTabCompletionImpl.getComponent().addCaretListener(fParentCaretListener);
        fTabCompletionImpl.getComponent().removeComponentListener(fComponentAdapter);
        fTabCompletionImpl.getComponent().addComponentListener(fComponentAdapter);
        if (parentScrollPane != null) {
            parentScrollPane.removeComponentListener(fComponentAdapter);
            parentScrollPane.addComponentListener(fComponentAdapter);
        }
        editorDocument.removeDocumentListener(fDocListener);
        editorDocument.addDocumentListener(fDocListener);

        // A double click commits the selection.
        fListComponent.removeMouseListener(fJListMouseListener);
        fListComponent.addMouseListener(fJListMouseListener);

        // The JList takes the focus so that its key bindings handle the keys.
        fListComponent.requestFocus();
    }

    public boolean isWaitingForCompletions () {
        return fWaitingForCompletions;
    }

    public void setWaitingForCompletions (boolean fWaitingForCompletions) {
        this.fWaitingForCompletions = fWaitingForCompletions;
    }

    /**
     * Insert the string by placing it in the event queue to ensure it goes in properly.
     */
    private void insertStringOnEventThread (final String completion) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run () {
                final int dot = fTabCompletionImpl.getComponent().getCaret().getDot();
                // Insertion happens only if the caret is still where completion started; otherwise
                // the text changed and the popup is dismissed.
                if (dot == fStartOffset) {
                    try {
                        fTabCompletionImpl.getComponent().getDocument().insertString(dot, completion, null);
                    } catch (Exception e) {
                        // Discard the failure and dismiss the popup
                        cleanup();
                    }
                } else {
                    cleanup();
                }
            }
        });
    }

    /**
     * Compute the location at which the popup should appear, in screen coordinates.
     */
    private Point computePopupLocation(Dimension sizeRequest) {
        Rectangle popupBounds = WindowUtils.computeTextPopupBounds(sizeRequest,sizeRequest,
                fTabCompletionImpl.getComponent(), TextPopupLocation.ABOVE_PREFERRED);
        return popupBounds.getLocation();
    }
    
    private static class TabCompletionListRenderer extends DefaultListCellRenderer {

        @Override
        public Component getListCellRendererComponent (JList list, Object value, int index, boolean isSelected,
                                                       boolean cellHasFocus) {
            // Always have the rendering as not having focus

            return super.getListCellRendererComponent(list, ((TabCompletionResult) value).getString(), index, isSelected,
                false);
        }

    }

    private class StopTabComplAction extends MJAbstractAction {
        public StopTabComplAction () {

        }

        public void actionPerformed (ActionEvent e) {
            cleanup();
        }
    }

    private class EnterAction extends MJAbstractAction {
        public void actionPerformed (ActionEvent e) {
            processCompletionSelection();
        }
    }

    // Disregard until the caret moves, then signal narrowing to the finish listener.
    // If the caret hasn't moved and an error is shown, dismiss the popup.
    private class NarrowAction extends MJAbstractAction {
        public NarrowAction () {
        }

        public void actionPerformed (ActionEvent e) {
            // Disregard if the caret has not moved.
            if (fTabCompletionImpl.getComponent().getCaret().getDot() != fNarrowDotPos) {
                // Remember the new caret position and notify that narrowing is underway.
                fNarrowDotPos = fTabCompletionImpl.getComponent().getCaret().getDot();
                // NARROW tells the finish listener to recompute completions for the text as it now
                // stands.
                fTabFinishListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "" + NARROW)); //$NON-NLS-1$
            } else if (getModel().showingErrorMessage()) {
                cleanup();
            }
        }
    }

    private class TabFocusListener extends FocusAdapter {
        @Override
        public void focusLost (FocusEvent focusevent) {
            // A null opposite component means focus left the application window; the popup is kept
            // open then.
            if (focusevent.getOppositeComponent() != null) {
                cleanup(fTabCompletionImpl.getComponent() == focusevent.getOppositeComponent());
            }
        }
    }

    private class JListMouseListener extends MouseAdapter {

        @Override
        public void mouseClicked (MouseEvent mouseevent) {
            if (mouseevent.getClickCount() > 1) {
                processCompletionSelection();
            }
        }

        @Override
        public void mousePressed (MouseEvent e) {
            // A negative match count from the context means no real completions are listed, so any
            // press dismisses.
            if (MatlabTabContext.getNumMatches() < 0) {
                cleanup();
            }
        }
    }

    private void checkWordOffset () {
        checkOffset(fWordOffset);
    }

    private void checkOffset (int offset) {
        final int documentLength = fTabCompletionImpl.getComponent().getDocument().getLength();
        assert offset >= 0 : "Offset " + offset + " is < zero";
        assert offset <= documentLength : " Offset " + offset + " is > document length of " + documentLength;
    }

    public class TabCompletionJList extends MJList {

        private static final int MAXIMUM_COMPLETIONS_SHOWN_AT_ONCE = 8;

        public TabCompletionJList () {
            super(new TabCompletionModel());
        }

        @Override
        public int getVisibleRowCount () {
            // The list shows at most 8 rows before it scrolls, and fewer when the model is
            // smaller.
            return Math.min(MAXIMUM_COMPLETIONS_SHOWN_AT_ONCE, getModel().getSize());
        }

        @Override
        public void processKeyEvent (KeyEvent e) {
            // getModel().hasNoMatches() is so that when in
            // "no matches" mode, the user can select up/down through
            // the commands in the CW. If another key is pressed then
            // the CW will try to do something strange like select the
            // error message and move the caret via CTRL-backspace or
            // backspace.
            if (TabCompletionView.this.getModel().hasNoMatches() && (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN)) {
                fTabCompletionImpl.processKey(e);
                cleanup();
                return;
            }
            
            super.processKeyEvent(e);
            
            // Keys the list does not bind, such as typed letters, are passed on so typing
            // continues in the editor.
            if (!e.isConsumed()) {
                fTabCompletionImpl.processKey(e);
            }
        }

    }
    
    public void setMatcher(String matcher) {
        Validate.notNull(matcher, "need a non-null matcher");
        fMatcher = matcher;
    }

    /**
     * Advance the word offset until the text between it and the caret is a prefix
     * of the first completion, or until it reaches the caret.
     * 
     * @param dot the caret position.
     * @throws BadLocationException 
     */
    private void maybeFixUpTokenBoundary (int dot) throws BadLocationException {
        checkWordOffset();
        assert fWordOffset <= dot: "fWordOffset " +fWordOffset + " is not <= dot " + dot;
    
        // The loop ends at the caret at the latest, where the empty segment is a prefix of any
        // entry. Example: offset 3, caret 7, text "a.pl" with first entry "plot": the offset moves
        // to 5.
        while (fWordOffset != dot) {
            final Segment s = getSegment(dot);

            // Only entry 0 is compared, so the boundary is set by the first completion alone.
            if (getModel().getUpperCaseString(0).startsWith(s.toString().toUpperCase(Locale.US))) {
                break;
            }
            fWordOffset++;
        }
      checkWordOffset();  
    }

    /**
     * Ready the selection by inserting any additional text that might be needed
     * to fully qualify a command or filename.
     * @param observer notified when the completion string is ready.
     * @param index the index of the selected completion.
     */
    void readySelectionForInsertion (CompletionObserver observer, final int index) {
        getModel().completeString(observer, index);
    }
}
