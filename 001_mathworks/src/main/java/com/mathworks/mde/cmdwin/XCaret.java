package com.mathworks.mde.cmdwin;

import com.mathworks.mde.cmdhist.AltHistory;
import com.mathworks.mlservices.MLExecutionEvent;
import com.mathworks.mlservices.MLExecutionListener;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.datatransfer.DragAndDropUtilities;
import com.mathworks.util.PlatformInfo;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultCaret;
import javax.swing.text.JTextComponent;

/**
 * Caret for the command window.
 * <ul>
 * <li>If the caret is after the prompt, it acts normal.
 * <li>If it is not after the prompt, it allows selection but not insertion.  The
 * insertion point is recorded and saved so an insertion can be placed at the correct
 * location.
 * </ul>
 * <p>
 * The caret is also a document listener.  This allows the command window's document to
 * only have a single listener which simplifies the the pain of dealing with an arbitrary
 * set of listeners listening to the document changes.
 *
 */
public class XCaret extends DefaultCaret implements CaretListener,
        MLExecutionListener, DocumentListener {

    /**
     * The view and document are shared by all instances and set by the first install only.
     */
    private static XCmdWndView sCWView = null;

    private static CmdWinDocument sCWDoc;
    private int fInsertDot;
    private static volatile boolean sMatlabBusy = false;

    private boolean fAfterThePrompt = true;
    private boolean fFlashVisible = false;
    private Timer fBlinky = null;
    /**
     * This is read once when the class loads. A value of 0 turns off both the caret blinking and
     * the placeholder timer.
     */
    private static int BLINK_RATE = MJUtilities.getCaretBlinkRate();
    private boolean fGainingFocus = false;
    private int fVisibilityWidth = 10;
    protected char[] dotChar = {' '};
    private static boolean sAdjustToViewPrompt = false;
    private static XCaret sXCaret = new XCaret(); // Singleton XCaret.

    private static volatile boolean sDoNotAdjustCaret;
    private static final String XCARET_CHANGELISTENER_PROPERTY = "xcaret.changelistener.";

    private XCaret() { }

    /**
     *
     * Adjust the selection so any selection ends up below the prompt.
     */
    static void adjustSelection(Caret caret) {

        // The constructor is private and only sXCaret is created, so an XCaret here is the
        // singleton. Its instance version also pulls a selection lying wholly before the prompt
        // back to the insert point.
        if (caret instanceof XCaret) {
            sXCaret.adjustSelection();
            return;
        }

        XCaret xCaret = sXCaret;

        if (!XCaret.hasSelection(caret)) {
            return;
        }

        int caretDot = caret.getDot();
        int caretMark = caret.getMark();

        boolean dotBPShandler = sCWDoc.isInOrBeforeThePrompt(caretDot);
        boolean markBPSHandler = sCWDoc.isInOrBeforeThePrompt(caretMark);

        // nothing to do
        if (!dotBPShandler && !markBPSHandler) {
            return;
        }

        // Nothing to do if the selection all before the prompt.
        if (dotBPShandler && markBPSHandler) {
            return;
        }

        // Selection spans the prompt so reset to after the prompt.
        int adjustMark = (dotBPShandler) ? caretMark : caretDot;
        // For a caret other than the XCaret, only a selection crossing the prompt changes. Its
        // mark goes to the end of the prompt and its dot to whichever end was after it; e.g. dot
        // 50, mark 120 and the prompt ending at 100 give mark 100, dot 120.
        caret.setDot(sCWDoc.getAfterThePrompt());
        caret.moveDot(adjustMark);
    }

    void adjustSelection() {

        int caretDot = getDot();
        int caretMark = getMark();

        boolean dotBPShandler = sCWDoc.isInOrBeforeThePrompt(caretDot);
        boolean markBPShandler = sCWDoc.isInOrBeforeThePrompt(caretMark);

        // Nothing to do if neither is in or before the prompt.
        if (!dotBPShandler && !markBPShandler) {
            return;
        }

        // Both are in or before the prompt: return the caret to the insert point.
        if (dotBPShandler && markBPShandler) {
            combineCarets();
            return;
        }
        int insertDot = getInsertDot();

        // One is before the prompt and one is after it.
        int aboveDot = (dotBPShandler) ? caretDot : caretMark;
        int aboveMark = (dotBPShandler) ? caretMark : caretDot;

        // If the insert point is past the end after the prompt, just move there.
        if (insertDot > aboveMark) {
            setDot(insertDot);
            return;
        }
        setDot(sCWDoc.getAfterThePrompt());
        moveDot(aboveMark);
    }


    protected void adjustVisibility(Rectangle nloc) {
        // This is set while a scroll bar is dragged during a busy command, so new output does not
        // pull the view back to the caret. It is cleared in stateChanged once MATLAB is idle.
        if (sDoNotAdjustCaret) return;

        // If the history popup is showing don't allow any scrolling for keystroke movement.
        if (AltHistory.isPopupShowing() && AltHistory.getRecalledCount() > 1) {
            return;
        }

        Rectangle r = new Rectangle(nloc);
        // Scrolling to x = 0 keeps the prompt text in view when the caret sits right after a
        // non-empty prompt.
        if (getDot() == sCWDoc.getAfterThePrompt() && sCWDoc.getInUsePromptLength() != 0) {
            r.x = 0;
        } else if (sAdjustToViewPrompt) {
            // The caret may have just crossed the prompt line. If it has go to the left margin.
            if (sCWDoc.isAfterThePrompt(getDot())) {
                r.x = 0;
            }
            // The flag set by combineCarets is one-shot: it is cleared after one adjustment
            // whether or not x was reset.
            sAdjustToViewPrompt = false;
        } else if (r.width < fVisibilityWidth && getDot() == getMark()) {
            // With no selection and a narrow caret, a band twice fVisibilityWidth wide around it
            // is kept in view, clamped at the left edge; e.g. caret at x 5 with fVisibilityWidth
            // 10 shows 0..20.
            r.width = fVisibilityWidth * 2;
            r.x -= fVisibilityWidth;
            if (r.x < 0) {
                r.x = 0;
            }
        }
        super.adjustVisibility(r);
    }

    public void caretUpdate(CaretEvent caretEvent) {
        int p = caretEvent.getDot();

        // The insert point only follows the caret while the caret is after the prompt.
        if (sCWDoc.isAfterThePrompt(p)) {
            if (fBlinky != null) {
                repaintPlaceHolder();
            }
            fInsertDot = p;
        }

        checkForMoveAcrossPrompt(p);
    }

    public void changedUpdate(DocumentEvent e) {
    }

    /**
     * fAfterThePrompt records which side of the prompt the dot was on when last checked. Nothing
     * changes without focus, so focusGained rechecks. After the prompt the real caret blinks in
     * the foreground color. Before it, the real caret is solid and fBlinky flashes a placeholder
     * at the insert point instead. With a blink rate of 0 the caret is never greyed and no timer
     * is made.
     */
    void checkForMoveAcrossPrompt(int p) {
        // Guard against execution with out focus causing trouble.
        if (!sCWView.isFocusOwner()) {
            return;
        }

        // Anytime dot crosses the prompt, switch the caret between the foreground
        // color and the disabled text color.
        if (fAfterThePrompt != sCWDoc.isAfterThePrompt(p)) {
            if (sCWDoc.isAfterThePrompt(p)) {
                // Moving back to the prompt. Change color.
                sCWView.setCaretColor(sCWView.getFgColor());

                // Repaint caret at current location to get color changed appears immediately.
                try {
                    damage(sCWView.modelToView(p));
                } catch (BadLocationException e) {
                    /* the caret should always work in its location */
                }
                // Turn caret on until we stop blinking.
                setBlinkRate(BLINK_RATE);
                setVisible(true);
                // Turn blinky off if on.
                if (fBlinky != null) {
                    fFlashVisible = false;
                    repaintPlaceHolder();
                    fBlinky.stop();
                }
            } else {
                // Set caret in disabled text color.
                if (BLINK_RATE > 0) {
                    sCWView.setCaretColor(sCWView.getDisabledTextColor());
                }
                // Stop the caret blinking until the user moves back to the prompt.
                setBlinkRate(0);
                setVisible(true);

                // Repaint caret at current location to get color changed appears immediately.
                try {
                    damage(sCWView.modelToView(p));
                } catch (BadLocationException e) {
                    /* the caret should always work in its location */
                }

                // Create blinky if not yet created.
                if (fBlinky == null && BLINK_RATE > 0) {
                    // The timer is created once, lazily. Each tick toggles fFlashVisible, which
                    // paint checks before drawing the placeholder.
                    fBlinky = new Timer(BLINK_RATE,
                            new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                    fFlashVisible = !fFlashVisible;
                                    repaintPlaceHolder();
                                }
                            });
                }
                // Start blinking if all set up.
                if (BLINK_RATE > 0 && fBlinky != null) {
                    fBlinky.start();
                }
            }
            fAfterThePrompt = sCWDoc.isAfterThePrompt(p);
        }
    }

    /**
     * Transfer support will call this when the drag ends.
     */
    static void dragDropEnd() {
        DragAndDropUtilities.dragDropEndSendEvent(sCWView);

        combineCarets();
    }

    /**
     * This collapses any selection onto the insert point and makes the next adjustVisibility
     * scroll to the left margin. A caret other than an XCaret keeps its dot and just loses its
     * selection.
     */
    static void combineCarets() {
        sAdjustToViewPrompt = true;
        Caret caret = sCWView.getCaret();
        if (caret instanceof XCaret) {
            XCaret xCaret = (XCaret) caret;
            xCaret.setDot(xCaret.getInsertDot());
        } else {
            caret.setDot(caret.getDot());
        }
    }

    private void doHyperLinkCheck(MouseEvent evt) {
        // If the user clicked on a link then navigate.
        if (evt.getButton() == MouseEvent.BUTTON1 && sCWDoc.isClickInHyperLink(evt.getPoint())) {
            sCWDoc.goToHyperLink(evt.getPoint());
        }
    }

    public void focusGained(FocusEvent e) {
        checkForMoveAcrossPrompt(getDot());
        super.focusGained(e);
    }


    public void focusLost(FocusEvent e) {
        setVisible(false);
    }


    static boolean hasSelection(Caret caret) {
        return caret.getDot() != caret.getMark();
    }


    public static XCaret getInstance() {
        return sXCaret;
    }

    int getInsertDot() {
        return fInsertDot;
    }

    public void install(JTextComponent component) {
        // The document listener is added before super.install. Only the first install fills the
        // shared statics and adds the scroll listeners. Every install resets the insert point, to
        // the committed text length when an input method context exists.
        component.getDocument().addDocumentListener(this);
        super.install(component);
        if (sCWView == null) {
            sCWView = (XCmdWndView) getComponent();
            sCWDoc = (CmdWinDocument) sCWView.getDocument();
            fVisibilityWidth = sCWView.getFontMetrics(sCWView.getFont()).getMaxAdvance();
            installScrollListeners();
        }
        if (component.getInputContext() != null) {
            fInsertDot = sCWView.getInputMethodRequests().getCommittedTextLength();
        } else {
            fInsertDot = getDot();
        }
        sCWView.addCaretListener(this);
        setBlinkRate(BLINK_RATE);
    }

    private static void installScrollListeners() {
        MJScrollPane scrollPane = sCWView.getScrollPane();
        installScrollBarListener(scrollPane.getVerticalScrollBar());
        installScrollBarListener(scrollPane.getHorizontalScrollBar());
    }

    private static void deinstallScrollListeners() {
        MJScrollPane scrollPane = sCWView.getScrollPane();
        deinstallScrollBarListener(scrollPane.getVerticalScrollBar());
        deinstallScrollBarListener(scrollPane.getHorizontalScrollBar());
    }

    private static void installScrollBarListener(final JScrollBar scrollBar) {
        if (scrollBar != null) {
            ChangeListener cl = new ChangeListener() {
                boolean fAdjusting;

                public void stateChanged(ChangeEvent event) {
                    // Only changes of valueIsAdjusting are passed on, so one drag calls
                    // setScrollBarsAdjusting once at its start and once at its end.
                    boolean isAdjusting = scrollBar.getModel().getValueIsAdjusting();

                    if (isAdjusting != fAdjusting) {
                        fAdjusting = isAdjusting;
                        XCaret.setScrollBarsAdjusting(fAdjusting);
                    }
                }
            };

            scrollBar.getModel().addChangeListener(cl);
            // Save it in case deinstall is called.
            scrollBar.putClientProperty(XCARET_CHANGELISTENER_PROPERTY +
                    scrollBar.getOrientation(), cl);
        }
    }

    private static void deinstallScrollBarListener(JScrollBar scrollBar) {
        if (scrollBar != null) {
            ChangeListener cl = (ChangeListener) scrollBar.getClientProperty(
                    XCARET_CHANGELISTENER_PROPERTY +
                            scrollBar.getOrientation());
            if (cl != null) {
                scrollBar.getModel().removeChangeListener(cl);
            }
        }
    }

    public void deinstall(JTextComponent component) {
        deinstallScrollListeners();
        sCWView.removeCaretListener(this);
        setVisible(false);
        super.deinstall(component);
        sCWDoc.removeDocumentListener(this);
    }

    public void insertUpdate(DocumentEvent e) {
        // While the dot is after the prompt the insert point just follows it. Otherwise only text
        // added in or before the prompt shifts the insert point, and the caret then jumps back to
        // it; e.g. insert point 120 and 5 characters inserted at 40 give 125. Text added after the
        // prompt leaves it unchanged.
        int p = e.getOffset();
        int currentPos = getDot();

        if (sCWDoc.isAfterThePrompt(currentPos))
            fInsertDot = currentPos;

        // Before the prompt insert point moves to the end of the text which is
        // after the insert.
        else if (sCWDoc.isInOrBeforeThePrompt(p)) {
            // fInsertDot must be updated before combineCarets() uses it.
            fInsertDot += e.getLength();
            combineCarets();
        }
    }


    boolean isSelectionEditable() {
	return selectionBelowPrompt();
    }

    public void mouseClicked(MouseEvent evt){
	//ignore middle-button clicks on X Windows
	if ((evt.getModifiers() & InputEvent.BUTTON2_MASK) != 0
				    && PlatformInfo.isXWindows())
	    return;
	//ignore double and triple clicks
	if (evt.getClickCount() == 2 || evt.getClickCount() == 3)
		return;
	// A link is followed before the default caret handling of the same click.
	doHyperLinkCheck(evt);
	super.mouseClicked(evt);
    }

    public void mouseMoved(MouseEvent evt) {
        if (sCWDoc.isClickInHyperLink(evt.getPoint())) {
            sCWView.setLinkCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR), sCWDoc.getLinks(evt.getPoint()));
        }
        else if (XCaret.hasSelection(this) && sCWView.getRecognizer().isClickInSelection(evt)) {
            sCWView.setLinkCursor(Cursor.getDefaultCursor(), "");
	}
        else
        {
            sCWView.setLinkCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR), "");
        }
        super.mouseMoved(evt);
    }


    /**
     * Returning before super for popup triggers keeps a context-menu press from moving the caret
     * or clearing the selection.
     */
    public void mousePressed(MouseEvent evt) {
        // Ignore popup triggers.
        if (evt.isPopupTrigger()) {
            return;
        }

        // Remember that this press is bringing focus to the view.
        if (!evt.getComponent().isFocusOwner()) {
            fGainingFocus = true;
        }
        super.mousePressed(evt);
    }

    /**
     * As in mousePressed, a popup trigger release skips the default handling.
     */
    public void mouseReleased(MouseEvent evt) {
        // Ignore popup triggers.
        if (evt.isPopupTrigger()) {
            return;
        }

        fGainingFocus = false;
        super.mouseReleased(evt);
    }


    /**
     * The argument is ignored, so the selection stays painted when focus is lost.
     */
    public void setSelectionVisible(boolean v) {
        // Always want to set it visible.
        super.setSelectionVisible(true);
    }


    /**
     * The real caret is drawn as a block only in overwrite mode with the dot after the prompt and
     * on the insert point. The placeholder at the insert point is drawn only while fFlashVisible
     * is on and the dot is before the prompt.
     */
    public void paint(Graphics g) {
        if (!isVisible()) {
            return;
        }

        int insertDot = getInsertDot();
        int caretDot = getDot();

        if (sCWView.isOverwriteMode() && sCWDoc.isAfterThePrompt(getDot()) &&
                insertDot == caretDot) {
            drawBlockCaret(caretDot, g);
        } else {
            super.paint(g);
        }

        if (!fFlashVisible) {
            return;
        }

        if (insertDot != caretDot) {
            // No rendering is neeed if dot is after the prompt.
            if (sCWDoc.isAfterThePrompt(caretDot)) {
                return;
            }
            Rectangle loc = null;
            try {
                loc = sCWView.modelToView(insertDot);
            } catch (Exception aex) {
                return;
            }
            // There are conditions this can be null and calling draw line with
            // null values is very bad. So trap here.
            if (loc == null) {
                return;
            }
            if (!sCWView.isOverwriteMode()) {
                g.setColor(sCWView.getFgColor());
                g.drawLine(loc.x, loc.y,
                        loc.x, loc.y + loc.height - 1);
            } else {
                drawBlockCaret(insertDot, g);
            }
        }
    }

    private void drawBlockCaret(int offset, Graphics g) {
        JTextComponent c = getComponent();

        try {
            Rectangle loc = sCWView.modelToView(offset);
            // There are conditions this can be null and calling draw line with
            // null values is very bad. So trap here.
            if (loc == null) {
                return;
            }

            // The caret's own width is the font's max advance.
            width = sCWView.getFontMetrics(sCWView.getFont()).getMaxAdvance();
            dotChar[0] = sCWView.getText(offset, 1).charAt(0);

            g.setColor(c.getCaretColor());

            // The block is drawn with the width of the character under the caret
            // in the display font.
            int charWidth = g.getFontMetrics().charWidth(dotChar[0]);
            // some characters don't have an advance width
            if (charWidth == 0) {
                charWidth = g.getFontMetrics().charWidth(' ');
            }


            g.setColor(sCWView.getFgColor());
            g.fillRect(loc.x, loc.y,
                    charWidth, height);
            if (!Character.isWhitespace(dotChar[0])) {
                g.setColor(sCWView.getBackground());
                int baseline = g.getFontMetrics(sCWView.getFont()).getAscent();
                g.drawChars(dotChar, 0, 1, loc.x, loc.y + baseline);
            }

        } catch (BadLocationException e) {
            e.printStackTrace();
        }
    }

    /**
     * In overwrite mode after the prompt, the caret's own bounds are set to a block one max
     * advance wide at r and repainted, then moved to the insert point and repainted again, so both
     * spots redraw. Afterwards x, y and height describe the insert point.
     */
    protected synchronized void damage(Rectangle r) {
        // In overwrite mode after the prompt, repaint the block caret and the insert dot location
        if (!sCWDoc.isAfterThePrompt(getDot()) || !sCWView.isOverwriteMode()) {
            super.damage(r);
        } else if (r != null) {
            int width = sCWView.getFontMetrics(sCWView.getFont()).getMaxAdvance();
            x = r.x;
            y = r.y;
            this.width = width;
            this.height = r.height;
            repaint();

            // set the damaged rectangle to the insert dot location, painting generates a
            // paint(Graphics) call which then has access to the insert dot location
            try {
                r = sCWView.modelToView(getInsertDot());
                this.x = r.x;
                this.y = r.y;
                this.height = r.height;
                repaint();
            } catch (BadLocationException e) {
            }
        }
    }


    private void removeInstalledHighlight() {
        sCWView.getHighlighter().removeAllHighlights();
        // setDot(getDot()) drops the selection in place, and only when this caret is the one
        // installed in the view.
        if (this == sCWView.getCaret()) {
            setDot(getDot());
        }
    }

    void removeSelection() {
        removeInstalledHighlight();
    }


    public void removeUpdate(DocumentEvent e) {
        // This only acts while the dot is in or before the prompt, since otherwise caretUpdate
        // keeps the insert point. A removal ending at or before the insert point shifts it back,
        // e.g. removing 10..15 with the insert point at 120 gives 115. Any other removal puts it
        // at the removal start p0.
        int p0 = e.getOffset();
        int p1 = p0 + e.getLength();
        int currentPos = getDot();

        if (sCWDoc.isInOrBeforeThePrompt(currentPos)) {
            // If before the insert point, set back to deletion point
            // otherwise stay where we are.
            fInsertDot = (p1 <= fInsertDot) ? fInsertDot - e.getLength() : p0;
        }
    }

    private void repaintPlaceHolder() {
        // Repaint the area of the insert point placeholder caret later on the event thread.
        SwingUtilities.invokeLater(
                new Runnable() {
                    // The insert point is read when this runs, not when it is posted. The line
                    // caret area is 10 wide and starts 4 left of the offset.
                    public void run() {
                        int pos = getInsertDot();
                        Rectangle r = null;
                        try {
                            r = sCWView.modelToView(pos);
                            // There are conditions this can be null and calling draw line with
                            // null values is very bad. So trap here.
                            if (r == null) {
                                return;
                            }

                            // A block caret uses the max advance; a line caret uses a fixed width
                            // with a little extra to get the line drawn.
                            int width = (sCWView.isOverwriteMode()) ?
                                    sCWView.getFontMetrics(sCWView.getFont()).getMaxAdvance() : 10;

                            if (sCWView.isOverwriteMode()) {
                                sCWView.repaint(r.x, r.y, width, r.height);
                            } else {
                                // Need extra off the front to clean up the line caret.
                                sCWView.repaint(r.x - 4, r.y, width, r.height);
                            }
                        } catch (Exception error) {
                            /* the caret should always be valid */
                            return;
                        }
                    }
                });
    }

    /**
     * An empty selection is never editable; both ends must lie after the prompt.
     */
    private boolean selectionBelowPrompt() {
        int dot = getDot();
        int mark = getMark();
        if (dot == mark) {
            return false;
        }
        return (sCWDoc.isAfterThePrompt(dot) && sCWDoc.isAfterThePrompt(mark));
    }


    /**
     * Also starts or stops the placeholder blinking to match the visibility.
     *
     */
    public void setVisible(boolean visible) {
        // Stopping also repaints the placeholder area with fFlashVisible off, so a flashed
        // placeholder is erased. A timer with delay 0 is never started.
        super.setVisible(visible);
        if (fBlinky != null) {
            fFlashVisible = visible;
            if (visible && fBlinky.getDelay() != 0) {
                fBlinky.start();
            } else {
                fBlinky.stop();
                repaintPlaceHolder();
            }
        }
    }

    public void stateChanged(ChangeEvent cce) {
        MLExecutionEvent we = (MLExecutionEvent) cce;
        // Hide the caret while MATLAB is busy, only if the view has focus.
        if (sMatlabBusy != we.isCommandBusy() || CmdWinMLIF.isInBangMode()) {
            // The visibility change is posted to the event thread and reads sMatlabBusy when it
            // runs. In bang mode the command never counts as busy, and this block runs on every
            // event.
            sMatlabBusy = we.isCommandBusy() && !CmdWinMLIF.isInBangMode();
            SwingUtilities.invokeLater(
                    new Runnable() {
                        public void run() {
                            if (sCWView.isFocusOwner()) {
                                setVisible(!sMatlabBusy);
                            }
                        }
                    }
            );
        }
	// Allow caret auto-adjustment again once MATLAB is idle.
	if (!sMatlabBusy) sDoNotAdjustCaret = false;
    }

    /**
     * This only ever sets the flag. Ending the drag does not clear it; only an idle execution
     * event does.
     */
    private static void setScrollBarsAdjusting(boolean adjusting) {
	// Suppress caret auto-adjustment when the user scrolls while MATLAB is busy.
	if (sMatlabBusy && adjusting) sDoNotAdjustCaret = true;
    }
}
