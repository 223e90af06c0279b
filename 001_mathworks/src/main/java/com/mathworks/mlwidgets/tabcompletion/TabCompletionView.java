/*
 * Shows tab-completion candidates for the text component of a TabCompletionInterface in a popup
 * list and keeps that list in step with the user's typing. A caller sets the start and word
 * offsets and marks the view as waiting, then passes results to showPopup, which inserts a unique
 * match or common completion directly, or builds the popup, attaches caret, document, component,
 * focus and mouse listeners, and selects the first entry matching the typed prefix. Caret moves
 * re-run that prefix search through findInList, while key bindings and mouse clicks route to
 * processCompletionSelection, NarrowAction or cleanup. Outcomes reach the one tab-finish listener
 * as an action command holding a list index or the CLEANUP or NARROW code, and cleanup detaches
 * the popup's listeners and resets the offsets, all on the event dispatch thread.
 */
package com.mathworks.mlwidgets.tabcompletion;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.tabcompletion.CompletionResult;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.MPopup;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.services.KeyboardPrefs;
import com.mathworks.util.Log;
import com.mathworks.widgets.tooltip.TooltipUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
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
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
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
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Segment;

import org.apache.commons.lang.Validate;

public class TabCompletionView {
    /**
     * Holds the localized accessible name given to the list.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mlwidgets.tabcompletion.resources.RES_TabComp"); //NON-NLS
    public static final String POPUP_WINDOW_NAME = "TabCompletionPopup";
    public static final String POPUP_LIST_NAME= "TabCompletionList";
    /**
     * Returned by findIndexInList when no entry matches; CLEANUP and NARROW are also negative, so
     * none of them can be mistaken for a list index in the action command sent to the finish
     * listener.
     */
    private static final int NO_SELECTION = -1;
    static final int CLEANUP = -2;
    static final int NARROW = -3;
    /**
     * Created once; each showPopup call replaces its model with a new TabCompletionModel.
     */
    private TabCompletionJList fListComponent = new TabCompletionJList();
    private MJScrollPane fScrollPane;
    /**
     * Null whenever no popup is open; cleanup hides and clears it, and showPopup reuses a non-null
     * one.
     */
    private MPopup fPopup;
    private CaretListener fParentCaretListener;
    private DocumentListener fDocListener;
    private ComponentAdapter fComponentAdapter;
    private MouseListener fJListMouseListener;
    private ListSelectionListener fLSL;
    private TabFocusListener fFocusListener;
    private TabCompletionInterface fTabCompletionImpl;
    /**
     * Together with fLastDot, caches the last prefix search so that typing one more character
     * resumes the search at the previous match instead of at row 0.
     */
    private int fLastStartIndex;
    private int fLastDot;
    /**
     * Caret position when the completion was requested; showPopup drops results if the caret is no
     * longer here.
     */
    private int fStartOffset;
    /**
     * Document offset where the word being completed begins; the text from here to the caret is
     * the prefix matched against the list.
     */
    private int fWordOffset;
    /**
     * Caret position at the last narrow request, so a second Tab without moving the caret does not
     * narrow again.
     */
    private int fNarrowDotPos;
    /**
     * Must be true for checkReadyForCompletions to pass; cleanup clears it so results that arrive
     * late are discarded.
     */
    private boolean fWaitingForCompletions = false;
    /**
     * Keeps setDocumentListener from adding fDocListener twice; cleanup removes the listener and
     * resets this flag.
     */
    private boolean fDocumentListenerAdded;
    // Notified when a completion is selected, narrowed or cleaned up
    private MJAbstractAction fTabFinishListener;
    /**
     * Bound to Enter, and to Tab when narrowing is off.
     */
    private EnterAction fEnterAction = new EnterAction();
    private NarrowAction fNarrowAction = new NarrowAction();

    public TabCompletionView(final TabCompletionInterface tabCompletion) {
        // Validate.notNull throws IllegalArgumentException with this message when the argument is
        // null.
        Validate.notNull(tabCompletion, "Need a non-null TabCompletion interface");
        fTabCompletionImpl = tabCompletion;
        fListComponent.setBackground(TooltipUtils.getTooltipBackground());
        fListComponent.setForeground(TooltipUtils.getTooltipFontColor());
        fListComponent.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fListComponent.getAccessibleContext().setAccessibleName(BUNDLE.getString("cwtc.acc.tabcompl")); // NON-NLS
        fListComponent.setFocusCycleRoot(true);
        fListComponent.setCellRenderer(new TabCompletionListRenderer());
        // Without this, Tab would move focus out of the list instead of reaching the "tab" binding
        // in its input map.
        fListComponent.setFocusTraversalKeysEnabled(false);
        fListComponent.setName(POPUP_LIST_NAME);
        fFocusListener = new TabFocusListener();
        fScrollPane = new MJScrollPane(fListComponent, MJScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, MJScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // A 4-pixel border in the list's own background colour acts as padding inside the
        // tooltip-styled border.
        fScrollPane.setViewportBorder(BorderFactory.createLineBorder(fListComponent.getBackground(), 4));
        fScrollPane.setBorder(UIManager.getBorder("ToolTip.border"));
        registerActions();
        fJListMouseListener = new JListMouseListener();
        // Closes the popup when there are no matches or the caret is at the document start;
        // otherwise it re-filters the selection, and findInList returning true means the popup
        // should close.
        fParentCaretListener = new CaretListener() {
            public void caretUpdate(final CaretEvent evt) {
                if (getModel().hasNoMatches() || evt.getDot() <= 0) {
                    cleanup();
                    return;
                }
                try {
                    if (!findInList(evt.getDot())) {
                        return;
                    }
                    cleanup();
                } catch (final BadLocationException e) {
                    Log.logException(e);
                }
            }
        };
        // Edits placed before the completion start offset make the stored offsets stale, so both
        // inserts and removals are checked.
        fDocListener = new DocumentListener() {
            public void changedUpdate(final DocumentEvent evt) {
                /* nothing doing */
            }

            public void insertUpdate(final DocumentEvent evt) {
                cleanupIfTextBeforeTabChanged(evt);
            }

            public void removeUpdate(final DocumentEvent evt) {
                cleanupIfTextBeforeTabChanged(evt);
            }
        };
        // Attached at construction, so edits made before the popup first appears are also watched.
        setDocumentListener();
    }

    /**
     * Leaves fTabCompletionImpl null; cleanup then only resets its counters and returns before
     * touching any component.
     */
    public TabCompletionView() { }

    /**
     * Only adds the listener when it is not already attached; since cleanup detaches it, callers
     * call this again before the next completion.
     */
    void setDocumentListener() {
        if (!fDocumentListenerAdded) {
            fTabCompletionImpl.getComponent().getDocument().addDocumentListener(fDocListener);
            fDocumentListenerAdded = true;
        }
    }

    /**
     * Edits at or after the start offset are ignored; earlier ones schedule cleanup with
     * invokeLater so it runs after the current document event has been delivered.
     */
    private void cleanupIfTextBeforeTabChanged(final DocumentEvent evt) {
        if (evt.getOffset() < fTabCompletionImpl.getTabCompletionStartOffset()) {
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    cleanup();
                }
            });
        }
    }

    /**
     * Returns keyboard focus to the text component.
     */
    void cleanup() {
        cleanup(true);
    }

    /**
     * The search cache and waiting flag are reset first, so results arriving later are dropped
     * even when the text component is gone. A finish listener must be registered, since the
     * CLEANUP code is always sent once the component exists.
     */
    void cleanup(final boolean givePanelFocus) {
        MJUtilities.assertIsEventThread();
        fLastStartIndex = 0;
        fLastDot = 0;
        fWaitingForCompletions = false;
        if (fTabCompletionImpl == null || fTabCompletionImpl.getComponent() == null) {
            return;
        }
        // Removed before hiding the popup and moving focus, so the resulting focusLost does not
        // re-enter cleanup.
        fListComponent.removeFocusListener(fFocusListener);
        if (fPopup != null) {
            fPopup.hide();
            fPopup = null;
        }
        if (givePanelFocus) {
            fTabCompletionImpl.getComponent().requestFocus();
        }

        fListComponent.removeMouseListener(fJListMouseListener);
        fTabCompletionImpl.getComponent().getDocument().removeDocumentListener(fDocListener);
        fDocumentListenerAdded = false;
        fTabCompletionImpl.getComponent().removeCaretListener(fParentCaretListener);
        fTabCompletionImpl.getComponent().removeComponentListener(fComponentAdapter);

        final JComponent tabScrollBar = fTabCompletionImpl.getScrollPane();
        if (tabScrollBar != null) {
            tabScrollBar.removeComponentListener(fComponentAdapter);
        }

        final Frame containingFrame = WindowUtils.getFrameForComponent(fTabCompletionImpl.getComponent());
        if (containingFrame != null) {
            containingFrame.removeComponentListener(fComponentAdapter);
        }

        fListComponent.removeListSelectionListener(fLSL);
        setStartOffset(0);
        fWordOffset = 0;
        // The action command carries "-2", the CLEANUP code.
        fTabFinishListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, String.valueOf(CLEANUP)));
    }

    /**
     * Uses the caret's current dot as the position to check.
     */
    private boolean checkReadyForCompletions() {
        final int dot = fTabCompletionImpl.getComponent().getCaret().getDot();
        return checkReadyForCompletions(dot);
    }

    /**
     * False when no completion is pending, when the caret sits before the start offset, or when
     * the word offset is negative or past the caret; for example a start offset of 10 with the
     * caret at 9 fails. The offset assertions run only when Java assertions are enabled.
     */
    private boolean checkReadyForCompletions(final int dot){
        if (!fWaitingForCompletions) {
            return false;
        }
        if (dot < fStartOffset || fWordOffset < 0 || dot - fWordOffset < 0) {
            // Some of our assumptions have been violated. What to do here?
            return false;
        }
        checkWordOffset();
        checkOffset(dot);
        return true;
    }


    /**
     * Returns true when the popup should close: not ready, no matches, or findIndexInList
     * reporting CLEANUP. A lone quote character with no match selects the first row; any other
     * prefix without a match clears the selection.
     */
    private boolean findInList(final int dot) throws BadLocationException {
        if (!checkReadyForCompletions(dot)) {
            return true;
        }
        if (getModel().hasNoMatches()) {
            return true;
        }
        final String prefix = getSegment(dot).toString();
        final int index = findIndexInList(prefix, dot);
        if (index == NO_SELECTION) {
            if (prefix.equals("\"") || prefix.equals("'")) {
                setSelectedIndexOnEventThread(0);
            }
            else {
                fListComponent.clearSelection();
            }
        }
        else if (index == CLEANUP) {
            return true;
        }
        else {
            setSelectedIndexOnEventThread(index);
        }
        return false;
    }

    /**
     * Reads the prefix from the word offset to the caret; on a bad location the exception is
     * logged and an empty segment is returned.
     */
    private Segment getSegment(final int dot) {
        final Segment seg = new Segment();
        try {
            fTabCompletionImpl.getComponent().getDocument().getText(fWordOffset, dot - fWordOffset, seg);
        }
        catch (final BadLocationException e) {
            Log.logException(e);
        }
        return seg;
    }

    /**
     * Case-insensitive prefix search using US-locale upper-casing. Example: with rows "ABS",
     * "ACOS", "ACOSH", prefix "ac" at dot 12 (not one past fLastDot) searches from 0 and returns
     * 1; then "aco" at dot 13 resumes at row 1. Resuming is correct only when no row before the
     * last match can match the longer prefix.
     */
    int findIndexInList(final String prefix, final int dot) {
        final int lastPrefixIndex;
        if (dot == fLastDot + 1) {
            lastPrefixIndex = fLastStartIndex;
        }
        else {
            lastPrefixIndex = 0;
        }
        fLastDot = dot;
        final String upperCasePrefix = prefix.toUpperCase(Locale.US);
        // Search for the prefix in the list and return its index
        for (int i = lastPrefixIndex; i < getModel().getSize(); i++) {
            if (getModel().getUpperCaseString(i).startsWith(upperCasePrefix)) {
                fLastStartIndex = i;
                return fLastStartIndex;
            }
        }
        // No row matches; if the last typed character is a space, '(', '.' or quote and the
        // previous match equals the prefix without it, the word was typed in full. Example: last
        // match "ABS", prefix "ABS(" gives CLEANUP.
        final int len = upperCasePrefix.length();
        if (len > 0) {
            final char prevChar = upperCasePrefix.charAt(len-1);
            final String upperCasePrefixWithoutLastChar = upperCasePrefix.substring(0, len-1);
            if (
                   (prevChar == ' ' || prevChar == '(' || prevChar == '.' || prevChar == '\'')
                && getModel().getUpperCaseString(fLastStartIndex).equals(upperCasePrefixWithoutLastChar)
                ) {
                return CLEANUP;
            }
        }
        return NO_SELECTION;
    }

    /**
     * Runs directly when already on the event thread, otherwise on it, and scrolls the chosen row
     * into view.
     */
    private void setSelectedIndexOnEventThread(final int index) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                fListComponent.setSelectedIndex(index);
                fListComponent.ensureIndexIsVisible(index);
            }
        });
    }

    /**
     * Ctrl+C, Escape, Left and Right close the popup, Enter accepts the selection, and Tab depends
     * on the narrowing preference.
     */
    private void registerActions() {
        final StopTabComplAction stopComplAction = new StopTabComplAction();
        fListComponent.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK), "ctrlc");
        fListComponent.getActionMap().put("ctrlc", stopComplAction);
        fListComponent.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "esc");
        fListComponent.getActionMap().put("esc", stopComplAction);
        fListComponent.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "return");
        fListComponent.getActionMap().put("return", fEnterAction);
        fListComponent.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "left");
        fListComponent.getActionMap().put("left", stopComplAction);
        fListComponent.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "right");
        fListComponent.getActionMap().put("right", stopComplAction);

        //Map up arrow to CTRL+P
        final Action upArrow = (Action) fListComponent.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0));
        // Ctrl+P reuses the list's own up-arrow action taken from its existing key binding.
        fListComponent.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK), "prev");
        fListComponent.getActionMap().put("prev", upArrow);

        //Map down arrow to CTRL+N
        final Action downArrow = (Action) fListComponent.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0));
        // Ctrl+N likewise reuses the list's down-arrow action.
        fListComponent.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK), "next");
        fListComponent.getActionMap().put("next", downArrow);

        MJUtilities.addPageKeyBindingsToMacJList(fListComponent);
        fListComponent.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "tab");
        setTabKeyAction();
    }

    /**
     * Only replaces the action behind the "tab" key, so it can be called again when the narrowing
     * preference changes.
     */
    void setTabKeyAction() {
        if (KeyboardPrefs.isTabCompletionNarrowing()) {
            fListComponent.getActionMap().put("tab", fNarrowAction);
        }
        else {
            fListComponent.getActionMap().put("tab", fEnterAction);
        }
    }

    /**
     * Replaces rather than adds: one listener is held, and the previous one is returned so the
     * caller can restore it. The listener receives a selected row index, "-2" for cleanup or "-3"
     * for narrowing as the action command.
     */
    public MJAbstractAction addTabFinishListener(final MJAbstractAction tabFinishListener) {
        final MJAbstractAction old = fTabFinishListener;
        fTabFinishListener = tabFinishListener;
        return old;
    }

    /**
     * cleanup runs first because it needs the finish listener and the text component; afterwards
     * these fields are null and the view can no longer be used.
     */
    void removeTabFinishListenerAndCleanup() {
        cleanup();
        fDocListener = null;
        fParentCaretListener = null;
        fTabFinishListener = null;

        // Remove components and their listeners so these objects don't linger around.
        fScrollPane.removeAll();
        fListComponent.getActionMap().remove("ctrlc");
        fListComponent.getActionMap().remove("esc");
        fListComponent.getActionMap().remove("return");
        fListComponent.getActionMap().remove("tab");
        fListComponent.removeFocusListener(fFocusListener);
        fListComponent.removeMouseListener(fJListMouseListener);
        fJListMouseListener = null;
        fListComponent.removeListSelectionListener(fLSL);
        fListComponent = null;
        fScrollPane = null;
        fLSL = null;
        fFocusListener = null;
        fTabCompletionImpl = null;
    }

    /**
     * The cast holds because the constructor and showPopup only install TabCompletionModel
     * instances.
     */
    TabCompletionModel getModel() {
        return (TabCompletionModel)getList().getModel();
    }

    private JList getList() {
    return fListComponent;
    }

    /**
     * Closes the popup when nothing is selected or the model shows an error message. The chosen
     * index is sent only when more than one match exists; with fewer, showPopup's selection
     * listener keeps the selection empty, so the first branch closes the popup.
     */
    private void processCompletionSelection() {
        if (getList().isSelectionEmpty() || getModel().showingErrorMessage()) {
            cleanup();
            return;
        }

        if (getModel().hasMoreThanOneMatch()) {
            final int index = getList().getSelectedIndex();
            assert index != NO_SELECTION;
            assert fTabCompletionImpl.getComponent() != null;
            fTabFinishListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, String.valueOf(index)));
        }
    }

    private class StopTabComplAction extends MJAbstractAction {
        public void actionPerformed(final ActionEvent ignored) {
            cleanup();
        }
    }

    private class EnterAction extends MJAbstractAction {
        public void actionPerformed(final ActionEvent ignored) {
            processCompletionSelection();
        }
    }

    /**
     * The first Tab at a new caret position sends the NARROW code and records the position;
     * another Tab there does nothing unless the model shows an error message, which closes the
     * popup. Example: popup at dot 15, two characters typed so dot is 17, Tab narrows; a second
     * Tab at 17 has no effect.
     */
    private class NarrowAction extends MJAbstractAction {
        public void actionPerformed(final ActionEvent ignored) {
            if (fTabCompletionImpl.getComponent().getCaret().getDot() != fNarrowDotPos) {
                fNarrowDotPos = fTabCompletionImpl.getComponent().getCaret().getDot();
                fTabFinishListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, String.valueOf(NARROW)));
            }
            else if (getModel().showingErrorMessage()) {
                cleanup();
            }
        }
    }

    private class TabFocusListener extends FocusAdapter {
        public void focusLost(final FocusEvent e) {
            // Focus goes back to the text component only when it is the component receiving focus,
            // so focus moving elsewhere is not taken back.
            cleanup(fTabCompletionImpl.getComponent() == e.getOppositeComponent());
        }
    }

    private class JListMouseListener extends MouseAdapter {
        public void mouseClicked(final MouseEvent e) {
            // A double click accepts the selected row, like Enter.
            if (e.getClickCount() > 1) {
                processCompletionSelection();
            }
        }

        public void mousePressed(final MouseEvent e) {
            // A press closes the popup when the shared tab context reports a negative match count.
            if (MatlabTabContext.getNumMatches() < 0) {
                cleanup();
            }
        }
    }

    /**
     * Any overlap counts; the popup need not lie fully inside the bounds.
     */
    public static boolean isWithinParentBounds(final Rectangle parentBounds,
                                               final MPopup popup) {
        return parentBounds.intersects(popup.getBounds());
    }

    void showPopup(final List<TabCompletionResult> completions) {
        MJUtilities.assertIsEventThread();
        int dot = fTabCompletionImpl.getComponent().getCaret().getDot();
        // Results are stale when the caret has moved since the request or no completion is
        // pending.
        if (fStartOffset != dot || !checkReadyForCompletions(dot)) {
            // Another completion has started.
            // Don't let this one's results stay on the screen.
            cleanup();
            return;
        }
        final int docLen = fTabCompletionImpl.getComponent().getDocument().getLength();
        // Clamps the word offset to the document length before it is asserted.
        fWordOffset = Math.min(fWordOffset, docLen); // It would be nicer to avoid incrementing this in the first place.
        checkWordOffset();
        final TabCompletionModel model = new TabCompletionModel(completions);
        final CompletionResult tcResult = MatlabTabContext.getTabCompletionResult();
        // A unique match is inserted directly and no popup is shown.
        if (model.hasUniqueMatch()) {
            insertString(tcResult);
            cleanup();
            return;
        }
        else if (tcResult != null) {
            insertString(tcResult);
            dot = fTabCompletionImpl.getComponent().getCaret().getDot();
            fStartOffset = dot;
            fWordOffset = dot - tcResult.getCompletion().length();
        }
        fListComponent.setFont(fTabCompletionImpl.getComponent().getFont());
        // Removing before adding keeps exactly one copy of the listener when the popup is reused;
        // the same pattern is used for the listeners below.
        fListComponent.removeFocusListener(fFocusListener);
        fListComponent.addFocusListener(fFocusListener);
        fListComponent.setModel(model);
        fScrollPane.getViewport().setView(fListComponent);
        // The first Tab at the position where the popup opens therefore does not narrow.
        fNarrowDotPos = dot;
        final Point location = computePopupLocation(fScrollPane.getPreferredSize());
        if (fPopup == null) {
            fPopup = MPopup.getResizablePopup(fTabCompletionImpl.getComponent(), // comp
                                              fScrollPane, // contents
                                              location.x, // x
                                              location.y); // y
            fPopup.setName(POPUP_WINDOW_NAME);
        }
        else {
            // A reused popup is resized and keeps its x position; only y follows the newly
            // computed location.
            try {
                fPopup.setSize(fScrollPane.getPreferredSize());
                final Point currentLocation = fPopup.getLocation();
                fPopup.setLocation(currentLocation.x, location.y);
            } catch (IllegalStateException e) {
                Log.logException(e);
            }
        }

        final Window ancestor = SwingUtilities.windowForComponent(fScrollPane);
        if (ancestor != null) {
            // The popup window must be focusable for the list to take focus at the end of this
            // method.
            ancestor.setFocusableWindowState(true);
        }

        fPopup.show();

        if (model.hasMoreThanOneMatch()) {
            try {
                // With several matches, the row matching the current prefix is selected, or the
                // popup closes when findInList asks for it.
                if (findInList(fStartOffset)) {
                    cleanup();
                    return;
                }
            } catch (BadLocationException e) {
                Log.logException(e);
                cleanup();
                return;
            }
        }
        else {
            // With one match or none, any selection is cleared at once, so no row can be accepted.
            if (fLSL == null) {
                fLSL = new ListSelectionListener() {
                    public void valueChanged(final ListSelectionEvent ignored) {
                        fListComponent.clearSelection();
                    }
                };
            }
            fListComponent.removeListSelectionListener(fLSL);
            fListComponent.addListSelectionListener(fLSL);
        }

        // Created once and shared by the text component, its frame and its scroll pane.
        if (fComponentAdapter == null) {
            fComponentAdapter = new ComponentAdapter() {
                // A resize repositions the popup and closes it when it no longer overlaps the text
                // component's grandparent on screen.
                public void componentResized(final ComponentEvent ignored) {
                    if (fPopup != null) {
                        final Point location = computePopupLocation(fScrollPane.getPreferredSize());
                        try {
                            fPopup.setLocation(location.x, location.y);
                        } catch (IllegalStateException e) {
                            Log.logException(e);
                        }
                        if (fTabCompletionImpl.getComponent() != null &&
                            fTabCompletionImpl.getComponent().getParent() != null &&
                            fTabCompletionImpl.getComponent().getParent().getParent() != null) {
                            final Component grandParent = fTabCompletionImpl.getComponent().getParent().getParent();
                            final Rectangle bounds = new Rectangle(grandParent.getLocationOnScreen(), grandParent.getSize());
                            if (!isWithinParentBounds(bounds, fPopup)) {
                                cleanup();
                            }
                        }
                    }
                }

                // Moving or hiding any watched component closes the popup.
                public void componentMoved(final ComponentEvent ignored) {
                    cleanup();
                }

                public void componentHidden(final ComponentEvent ignored) {
                    cleanup();
                }
            };
        }

        final JComponent tabScrollbar = fTabCompletionImpl.getScrollPane();

        fTabCompletionImpl.getComponent().removeCaretListener(fParentCaretListener);
        fTabCompletionImpl.getComponent().addCaretListener(fParentCaretListener);
        fTabCompletionImpl.getComponent().removeComponentListener(fComponentAdapter);
        fTabCompletionImpl.getComponent().addComponentListener(fComponentAdapter);

        final Frame containingFrame = WindowUtils.getFrameForComponent(fTabCompletionImpl.getComponent());
        if (containingFrame != null) {
            containingFrame.removeComponentListener(fComponentAdapter);
            containingFrame.addComponentListener(fComponentAdapter);
        }

        if (tabScrollbar != null) {
            tabScrollbar.removeComponentListener(fComponentAdapter);
            tabScrollbar.addComponentListener(fComponentAdapter);
        }

        fListComponent.removeMouseListener(fJListMouseListener);
        fListComponent.addMouseListener(fJListMouseListener);
        // The list takes focus so its key bindings apply; keys it does not consume are passed on
        // to the text component.
        fListComponent.requestFocus();
    }

    /**
     * Not checked against the document; unlike setWordOffset it may be set to any value.
     */
    void setStartOffset(final int startOffset) {
        fStartOffset = startOffset;
    }

    void setWordOffset(final int wordOffset) {
        // Asserts the offset is within the document before storing it.
        checkOffset(wordOffset);
        fWordOffset = wordOffset;
    }

    private void checkWordOffset() {
        checkOffset(fWordOffset);
    }

    /**
     * Both checks are assertions, so they are active only when assertions are enabled.
     */
    private void checkOffset(final int offset) {
        final int docLen = fTabCompletionImpl.getComponent().getDocument().getLength();
        assert(offset >= 0) : "Offset " + offset + " is < zero"; //NON-NLS
        assert(offset <= docLen) : " Offset " + offset + " is > document length of " + docLen; //NON-NLS
    }

    public boolean isWaitingForCompletions() {
        return fWaitingForCompletions;
    }

    public void setWaitingForCompletions(boolean waitingForCompletions) {
        fWaitingForCompletions = waitingForCompletions;
    }

    /**
     * Inserts only while a completion is pending and the offsets are valid, but closes the popup
     * in every case.
     */
    public void tryInsertCompletion(CompletionResult complRes) {
        MJUtilities.assertIsEventThread();
        if (checkReadyForCompletions()) {
            insertString(complRes);
        }
        cleanup();
    }

    /**
     * Replaces text from the completion's start up to the larger of caret and mark with the
     * completion text. Example: start offset 12 and completion start offset 3 give begin 9; with
     * dot and mark at 12, the 3 characters from 9 to 12 are replaced. The replacement is skipped
     * when end precedes begin or passes the document end.
     */
    private void insertString(final CompletionResult completion) {
        final int dot = fTabCompletionImpl.getComponent().getCaret().getDot();
        final int pt = fTabCompletionImpl.getComponent().getCaret().getMark();
        int end = getEndOffset(dot, pt);
        final int begin = getStartOffset(completion);
        if (dot < pt) {
            end = pt;
        }
        final AbstractDocument doc = (AbstractDocument)fTabCompletionImpl.getComponent().getDocument();
        if (end >= begin && end <= doc.getLength()) {
            try {
                doc.replace(begin, end - begin, completion.getCompletion(), null);
            } catch (final BadLocationException e) {
                Log.log("endOffset: " +  end + "\ndocLength: " +  doc.getLength() +
                        "\nstartOffset: " +  begin + "\nCompletionResultStartOffset: " +
                        completion.getStartOffset()  + "\n");
                Log.logException(e);
            }
        }
    }

    /**
     * Returns the larger of dot and mark, so a selection extending past the caret is replaced too.
     */
    private int getEndOffset(int dot, int pt) {
        int tempOffset = dot;
        if (dot < pt) {
            tempOffset = pt;
        }
        return tempOffset;
    }

    /**
     * The completion's start offset counts back from fStartOffset; a result below zero breaks the
     * assertion.
     */
    private int getStartOffset(final CompletionResult completion) {
        final int offset = fStartOffset - completion.getStartOffset();
        assert offset >= 0 : "Start offset should always be greater than or equal to zero: " + offset; // NON-NLS
        return offset;
    }

    /**
     * The preferred size is passed as both sizes, and the popup is placed above the text when
     * possible.
     */
    private Point computePopupLocation(final Dimension scrollPanePreferredSize) {
        final Rectangle positionRectangle = WindowUtils.computeTextPopupBounds(scrollPanePreferredSize,
                                                                               scrollPanePreferredSize,
                                                                               fTabCompletionImpl.getComponent(),
                                                                               WindowUtils.TextPopupLocation.ABOVE_PREFERRED);
        return positionRectangle.getLocation();
     }

    /**
     * Shows up to 8 rows at a time: 3 entries give 3 rows, 20 entries give 8 rows with a scroll
     * bar.
     */
    public class TabCompletionJList extends MJList {
        private static final int MAXIMUM_COMPLETIONS_SHOWN_AT_ONCE = 8;

        public TabCompletionJList() {
            super(new TabCompletionModel(Collections.<TabCompletionResult>emptyList()));
        }

        public int getVisibleRowCount() {
            return Math.min(MAXIMUM_COMPLETIONS_SHOWN_AT_ONCE, getModel().getSize());
        }

        /**
         * Keys the list does not consume go to the text component, so typing continues while the
         * list has focus; Up or Down in an empty list is forwarded and the popup closes.
         */
        @Override
        public void processKeyEvent(final KeyEvent e) {
            if (TabCompletionView.this.getModel().hasNoMatches() && (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN)) {
                // If we're trying to scroll up or down in an empty list, kill the popup
                // and give the event to the text component.
                fTabCompletionImpl.processKey(e);
                cleanup();
            }
            else {
                super.processKeyEvent(e);
                if (!e.isConsumed()) {
                    fTabCompletionImpl.processKey(e);
                }
            }
        }
    }

    /**
     * Displays each result's getString text and never draws the cell focus border, since false is
     * passed for cellHasFocus.
     */
    private static class TabCompletionListRenderer extends DefaultListCellRenderer {
        @Override
        public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
            return super.getListCellRendererComponent(list, ((TabCompletionResult)value).getString(), index, isSelected, false);
        }
    }

    /**
     * Hands the observer and the count of new completions to the current model.
     */
    void readySelectionForInsertion(CompletionObserver completionObserver, int numNewCompletions) {
        getModel().completeString(completionObserver, numNewCompletions);
    }
}
