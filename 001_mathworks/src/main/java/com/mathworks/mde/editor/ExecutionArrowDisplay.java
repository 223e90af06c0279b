/*
 * Paints a narrow margin beside an editor that shows debugger execution arrows and bookmark
 * markers, and keeps the bookmark line list in step with document edits. Each ViewProviderKey gets
 * one lazily created, cached ExecutionPanel. When a panel paints, it walks the visible lines and
 * asks every registered ExecutionDisplayAdapter for that line's debug state, and it checks the
 * shared bookmark list. A document listener shifts or drops bookmarks on insert and remove, and
 * the adapters' shared repaint listener repaints every panel. Mouse presses and drags on a panel
 * move the editor caret to whole-line boundaries, and dispose detaches all listeners and disposes
 * the adapters.
 */
package com.mathworks.mde.editor;

import com.mathworks.matlab.api.debug.ExecutionArrowMargin;
import com.mathworks.matlab.api.debug.ExecutionDisplayAdapter;
import com.mathworks.matlab.api.debug.LineDebugState;
import com.mathworks.matlab.api.debug.ViewProvider;
import com.mathworks.matlab.api.debug.ViewProviderKey;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.text.MWEditorUI;
import com.mathworks.widgets.text.MWEditorUIUtils;
import com.mathworks.widgets.text.STPInterface;
import com.mathworks.widgets.text.ViewHierarchyChangeEvent;
import com.mathworks.widgets.text.ViewHierarchyChangeListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.View;

import org.apache.commons.lang.Validate;

/**
 * Displays the current execution line with the green arrow in the debugger
 * and displays the bookmark lines.
 */
public class ExecutionArrowDisplay implements ViewProvider, ExecutionArrowMargin {

    //Constants
    private static final int REPAINT_DELAY = 5;

    /**
     * Zero-based line indices, since paintComponent matches them against element indices.
     * Navigation, toggling and edit adjustment all assume ascending order.
     */
    private List<Integer> fBookmarks = new ArrayList<>();
    private STPInterface fSyntaxPane;
    private TextEventHandler fTextListener = new TextEventHandler();
    private GutterClicker fGutterClicker = new GutterClicker();
    /**
     * These colours are static, so they are shared by every display; setColors changes the border
     * colour for all instances at once.
     */
    private static Color sArrowColor = Color.green;
    private static Color sBookmarkColor = Color.cyan;
    private static Color sBorderColor = Color.black;
    private Color fBackgroundColor;
    /**
     * One panel per view key; the map's size when a panel is created decides its component name.
     */
    private Map<ViewProviderKey, ExecutionPanel> fExecutionPanels = new HashMap<ViewProviderKey, ExecutionPanel>();
    private ViewHierarchyChangeListener viewHierarchyChangeListener;
    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor registers the first adapter.
     */
    private final ExecutionDisplayAdapter.RepaintListener fRepaintListener = createRepaintListener();
    /**
     * Keyed by the adapter's runtime class, so at most one adapter per concrete class can be
     * registered.
     */
    private Map<Class<? extends ExecutionDisplayAdapter>, ExecutionDisplayAdapter> fExecutionDisplayAdapterDecorations =
            new HashMap<Class<? extends ExecutionDisplayAdapter>, ExecutionDisplayAdapter>();

    /**
     * Validate.notNull throws IllegalArgumentException for a null pane or adapter, before any
     * listener is attached.
     */
    public ExecutionArrowDisplay (STPInterface fSyntaxPane, ExecutionDisplayAdapter debugAdapter) {
        Validate.notNull(fSyntaxPane, "STPInterface should not be null");
        Validate.notNull(debugAdapter, "debugAdapter should not be null");
        this.fSyntaxPane = fSyntaxPane;
        this.fSyntaxPane.getDocument().addDocumentListener(fTextListener);
        addExecutionDisplayAdapter(debugAdapter);

        registerViewHierarchyListener();
    }

    private void registerViewHierarchyListener() {
        // The listener is built once and reused; cleanUpViewHierarchyListener nulls it, so
        // registering again afterwards builds a fresh one.
        if (viewHierarchyChangeListener == null) {
            viewHierarchyChangeListener = new ViewHierarchyChangeListener() {
                public void viewHierarchyChanged(ViewHierarchyChangeEvent vhce) {
                    // The event source is used as the panel key, so only the panel for the changed
                    // view is repainted.
                    final Component panel = fExecutionPanels.get(vhce.getSource());
                    if (panel != null) {
                        panel.repaint(REPAINT_DELAY);
                    }
                }
            };
        }
        fSyntaxPane.addViewHierarchyChangeListener(viewHierarchyChangeListener);
    }

    private void cleanUpViewHierarchyListener() {
        if (fSyntaxPane != null) {
            fSyntaxPane.removeViewHierarchyChangeListener(viewHierarchyChangeListener);
            viewHierarchyChangeListener = null;
        }
    }

    /**
     * Creates and caches a panel on first request for a key. Later calls with the same key return
     * the same panel.
     */
    public Component getView(ViewProviderKey key) {
        if (fExecutionPanels.containsKey(key)) {
            return fExecutionPanels.get(key);
        } else {
            final ExecutionPanel panel = new ExecutionPanel(key, fExecutionPanels.size());
            fExecutionPanels.put(key, panel);
            return panel;
        }
    }

    /**
     * Returns null for an unknown key. The null result passes through the cast unchanged, and
     * cleanup is skipped.
     */
    public Component clearView(ViewProviderKey key) {
        final Object view = fExecutionPanels.remove(key);
        if (view instanceof ExecutionPanel) {
            ((ExecutionPanel) view).cleanup();
        }
        return (Component) view;
    }

    /**
     * The background is kept per instance and applied to panels created later; the border colour
     * is static and affects every display.
     */
    public void setColors(Color bgColor, Color borderColor) {
        fBackgroundColor = bgColor;
        sBorderColor = borderColor;

        for (ExecutionPanel panel : fExecutionPanels.values()) {
            panel.setBackground(bgColor);
            panel.repaint();
        }
    }

    private void repaintAll(int delay) {
        for (ExecutionPanel panel : fExecutionPanels.values()) {
            panel.repaint(delay);
        }
    }

    /**
     * Detaches the view and document listeners, disposes all adapters, and strips mouse listeners
     * from each panel before the map is emptied.
     */
    public void dispose() {
        cleanUpViewHierarchyListener();
        cleanAllExecutionDisplayAdapterDecorations();
        if (fSyntaxPane != null) {
            fSyntaxPane.getDocument().removeDocumentListener(fTextListener);
            fTextListener = null;
        }

        for (ExecutionPanel panel : fExecutionPanels.values()) {
            panel.cleanup();
        }

        fExecutionPanels.clear();
        fGutterClicker = null;
    }

    /**
     * Keeps the given order, so callers must pass ascending lines. Lines at or past the document's
     * line count are dropped: with 10 lines, 9 is kept and 10 is not. A null list throws
     * NullPointerException.
     */
    public void setBookmarks(List<Integer> bookmarks) {
        fBookmarks = new ArrayList<Integer>();
        for (int i = 0; i != bookmarks.size(); i++) {
            int nbrLines = fSyntaxPane.getNumLines();
            Integer line = bookmarks.get(i);
            if (line < nbrLines) {
                fBookmarks.add(line);
            }
        }
        repaintAll(REPAINT_DELAY);
    }

    /**
     * A read-only view of the current list: later edit adjustments show through it, but a later
     * setBookmarks swaps in a new list that this view does not see.
     */
    public List<Integer> getBookmarks() {
        return Collections.unmodifiableList(fBookmarks);
    }

    /**
     * Shifts bookmarks by the number of lines an edit added or removed. Its early returns skip the
     * repaint at the end.
     */
    private void adjustBookmarks(DocumentEvent e, boolean isInsert) {
        if (fBookmarks == null || fBookmarks.isEmpty()) {
            return;
        }

        int minLine = fSyntaxPane.getMinLineFromDocEvent(e);
        int maxLine = fSyntaxPane.getMaxLineFromDocEvent(e);
        // Worked example for an insert: bookmarks [2,5,8] with minLine 4 and maxLine 7 gives
        // deltaLines 3. Then 8 becomes 11, 5 becomes 8, and 2 ends the walk, giving [2,8,11].
        int deltaLines = maxLine - minLine;

        if (deltaLines == 0) {
            return;  // No lines added or removed in the change.
        }

        if (isInsert) {
            // Walks from the last bookmark backward; the list is ascending, so the first bookmark
            // before minLine ends the walk.
            for (int i = fBookmarks.size() - 1; i >= 0; i--) {
                int currentLine = fBookmarks.get(i);

                if (currentLine < minLine) {
                    break;
                }

                char charAtEndOffset = 0;
                char charAtBeginOffset = 0;
                try {
                    // Only single-character inserts are inspected. The first character is the
                    // inserted one and the second is what follows it in the updated document.
                    if (e.getLength() == 1) {
                        charAtEndOffset = fSyntaxPane.getCharAt(e.getOffset() + e.getLength());
                        charAtBeginOffset = fSyntaxPane.getCharAt(e.getOffset());
                    }
                } catch (BadLocationException be) {
                    if (Boolean.getBoolean("netbeans.debug.exceptions")) {
                        be.printStackTrace();
                    }
                }

                // Bookmarks past the edited range move down by the number of inserted lines.
                if (maxLine < currentLine) {
                    fBookmarks.set(i, currentLine + deltaLines);
                } else if (charAtEndOffset == '\n' && charAtBeginOffset == '\n' && maxLine != currentLine) {
                    continue;
                } else {
                    fBookmarks.set(i, currentLine + deltaLines);
                }
            }
        } else {
            // Removing it.
            int deltaRange = -deltaLines;
            // Forward walk; i is stepped back after each removal so the element that slides into
            // slot i is still visited.
            for (int i = 0; i < fBookmarks.size(); i++) {
                int currentLine = fBookmarks.get(i);

                if (currentLine < minLine) {
                    continue;
                }

                // When more than one line is removed, bookmarks on the deleted lines are dropped.
                // Example: [3,6] with minLine 3 and maxLine 5 loses 3, then 6 shifts to 4, giving
                // [4].
                if (currentLine >= minLine && currentLine < maxLine && deltaRange != -1) {
                    // The bookmark has to be removed since it's on a line that has been deleted.
                    fBookmarks.remove(i);
                    i--;
                } else if (deltaRange == -1 && currentLine == minLine) {
                    // don't do anything!
                } else {
                    // -999 stands for "no previous bookmark" in the collision check below.
                    int prevBmLine = -999;
                    if (i > 0) {
                        prevBmLine = fBookmarks.get(i - 1);
                    }

                    // Drop the bookmark if it would land on the previous bookmark's line.
                    if (prevBmLine == currentLine + deltaRange) {
                        fBookmarks.remove(i);
                        i--;
                    } else {
                        fBookmarks.set(i, currentLine + deltaRange);
                    }
                }
            }
        }
        // Repaints only after a real line-count change, since the earlier returns skip this.
        repaintAll(REPAINT_DELAY);
    }

    /**
     * Does not repaint; panels show the cleared list on their next paint.
     */
    public void clearBookmarks() {
        if (fBookmarks != null) {
            fBookmarks.clear();
        }
    }

    public int prevBookmark(int currentLine) {
        int retval = -1;
        if (fBookmarks != null) {
            int arraySize = fBookmarks.size();
            if (arraySize > 0) {
                for (int i = arraySize - 1; i >= 0; i--) {
                    int bookmarkLine = fBookmarks.get(i);
                    if (currentLine > bookmarkLine) {
                        retval = bookmarkLine;
                        break;
                    }
                }
                if (retval == -1) {
                    retval = fBookmarks.get(arraySize - 1);
                }
            }
        }
        return retval;
    }

    public int nextBookmark(int currentLine) {
        int retval = -1;
        if (fBookmarks != null) {
            int arraySize = fBookmarks.size();
            if (arraySize > 0) {
                for (int i = 0; i < arraySize; i++) {
                    int bookmarkLine = fBookmarks.get(i);
                    if (currentLine < bookmarkLine) {
                        retval = bookmarkLine;
                        break;
                    }
                }
                if (retval == -1) {
                    retval = fBookmarks.get(0);
                }
            }
        }

        return retval;
    }

    /**
     * Adds or removes a line while keeping ascending order; the line is not checked against the
     * document length.
     */
    public void toggleBookmark(int line) {
        int numBookmarks = fBookmarks.size();

        if (numBookmarks != 0) {

            int i = 0;
            // With [2,5,8]: toggling 5 removes it; toggling 6 inserts before 8; toggling 9 runs
            // past the end and is appended below.
            for (; i < numBookmarks; i++) {
                int currBM = fBookmarks.get(i);
                if (line > currBM) {
                    continue;
                } else if (currBM == line) {
                    fBookmarks.remove(i);
                } else {
                    fBookmarks.add(i, line);
                }
                break;
            }
            // A removal or insert breaks early with i below numBookmarks, so only a full pass
            // reaches this append.
            if (i == numBookmarks) {
                // Reached the end of the list without anything being inserted.
                fBookmarks.add(line);
            }
        } else {
            fBookmarks.add(line);
        }
        repaintAll(REPAINT_DELAY);
    }

    /**
     * Attribute-only changes cannot move lines, so only insert and remove adjust bookmarks.
     */
    private class TextEventHandler implements DocumentListener {

        public void changedUpdate(DocumentEvent e) {
            // i.e styles modified
        }

        public void insertUpdate(DocumentEvent e) {
            adjustBookmarks(e, true);
        }

        public void removeUpdate(DocumentEvent e) {
            adjustBookmarks(e, false);
        }
    }

    private class GutterClicker extends MouseAdapter {

        /**
         * The cast holds because this handler is attached only to ExecutionPanel instances in
         * their constructor.
         */
        public void mousePressed(final MouseEvent finalEv) {
            ((ExecutionPanel) finalEv.getSource()).getiKey().requestFocusInWindow();
            if (SwingUtilities.isLeftMouseButton(finalEv)) {
                // The caret change is deferred until after the current mouse event is handled.
                // Shift extends the selection to the end of the clicked row including its line
                // break; a plain click puts the caret at the row start.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        try {
                            if (finalEv.isShiftDown()) {
                                fSyntaxPane.getCaret().moveDot(rowEndWithEOLFromEvent(finalEv));
                            } else {
                                fSyntaxPane.getCaret().setDot(rowStartFromEvent(finalEv));
                            }
                        } catch (BadLocationException ble) {
                            // Do nothing.
                        }
                    }
                });
            }
        }

        /**
         * Dragging keeps moving the caret's dot while the mark stays, so sweeping down the margin
         * selects whole lines.
         */
        public void mouseDragged(MouseEvent e) {
            if (SwingUtilities.isLeftMouseButton(e)) {
                try {
                    fSyntaxPane.getCaret().moveDot(rowEndWithEOLFromEvent(e));
                } catch (BadLocationException ble) {
                    // ignore
                }
            }
        }

        public void mouseMoved(MouseEvent e) {
        }

        /**
         * Finishes the line selection the same way as a drag, then hands keyboard focus back to
         * the syntax pane.
         */
        public void mouseReleased(MouseEvent e) {
            if (SwingUtilities.isLeftMouseButton(e)) {
                try {
                    fSyntaxPane.getCaret().moveDot(rowEndWithEOLFromEvent(e));
                } catch (BadLocationException ble) {
                    // ignore
                }
            }

            fSyntaxPane.requestFocus();
        }


        /**
         * Maps the click point to an offset through the pane's currently active text component.
         */
        private int rowStartFromEvent(MouseEvent e) throws BadLocationException {
            return MWEditorUIUtils.getRowStartFromPoint(e.getPoint(), fSyntaxPane.getActiveTextComponent());
        }

        private int rowEndWithEOLFromEvent(MouseEvent e) throws BadLocationException {
            return MWEditorUIUtils.getRowEndWithEOLFromPoint(e.getPoint(), fSyntaxPane.getActiveTextComponent());
        }
    }

    /**
     * One margin strip per editor view, painting arrows and bookmarks for the view identified by
     * iKey.
     */
    private class ExecutionPanel extends MJPanel {

        private ViewProviderKey iKey;


        /**
         * The first panel is named plainly and later ones get a suffix; a panelCount of 1 gives
         * "ExecutionArrowDisplay2".
         */
        private ExecutionPanel(ViewProviderKey key, int panelCount) {
            iKey = key;
            getAccessibleContext().setAccessibleName(EditorUtils.lookup("editor.acc.executionArrow"));
            if (panelCount == 0) {
                this.setName("ExecutionArrowDisplay");
            } else {
                this.setName("ExecutionArrowDisplay" + (panelCount + 1));
            }

            this.addMouseListener(fGutterClicker);
            this.addMouseMotionListener(fGutterClicker);

            if (fBackgroundColor != null) {
                setBackground(fBackgroundColor);
            }
        }

        public ViewProviderKey getiKey() {
            return iKey;
        }

        /**
         * Detaches the shared mouse handler so a removed panel no longer drives the caret.
         */
        private void cleanup() {
            this.removeMouseListener(fGutterClicker);
            this.removeMouseMotionListener(fGutterClicker);
        }

        /**
         * Half the line height rounded up to even, never below 10: line height 17 gives 8, so 10,
         * and line height 26 gives 13, so 14.
         */
        private int getArrowWidth() {
            assert(fSyntaxPane != null);
            int stpLineHeight = fSyntaxPane.getLineHeight() / 2;
            return Math.max(10, stpLineHeight % 2 == 0 ? stpLineHeight : stpLineHeight + 1);
        }

        /**
         * Width is the arrow plus 4 pixels, leaving 2 on each side when drawArrowAt centres it;
         * the height comes from the superclass.
         */
        public Dimension getPreferredSize() {
            final int width = getArrowWidth() + 4;
            final Dimension d = new Dimension();
            d.setSize(width, super.getPreferredSize().getHeight());
            return d;
        }


        /**
         * The arrow's reference y is the line's converted y plus one line height. One shape is
         * drawn for each state in the set.
         */
        private void drawArrowAt(Graphics g, int lineNbr, EnumSet<LineDebugState> lineState, int forcedWidth) {

            // x and y are the reference coordinates of the arrow
            int x = (forcedWidth - getArrowWidth()) / 2;
            int y;
            try {
                y = MWEditorUIUtils.convertLineNbrToY(lineNbr, iKey.getEditorUI()) + fSyntaxPane.getLineHeight();
            } catch (BadLocationException e) {
                Log.logThrowable(e);
                y = lineNbr * fSyntaxPane.getLineHeight();
            }

            if (y == -1) { // Don't show if this line is outside of the visible area
                return;
            }

            for (LineDebugState stackState : lineState) {
                drawArrow(g, x, y, stackState);
            }
        }

        /**
         * w is a quarter of the arrow width, rounded down, so an arrow width of 10 gives w 2 and a
         * straight arrow spanning 8 by 8 pixels.
         */
        private void drawArrow(Graphics g, int x, int y, LineDebugState stackState) {
            int w = (getArrowWidth() / 4);
            // The set of points which define an arrow:
            //  -----4----|-5 x.                       \[8]
            //  -----\----|---\-------------------------\----------------------------
            //  \--0--------1\                           \
            //  /-7----------2/----------------------   --\------------------
            //  -----/-----------------------6------------\-----------------
            //  ----/-----------------------------------------\--------------
            // The bent arrow used for tip of the stack:
            //
            //   -----------/---------/[0]
            //  ----------1/--0 --- /--------------
            //  ---------/-------- /---------------
            //  --------/-------- /-----------------
            //  ------- 2 ------- 3   --------------
            //  -------4/---------[1]----------------
            //  -----5----------------------------------
            int[] awtArrowX = new int[]{0, 2 * w, 2 * w, 4 * w, 2 * w, 2 * w, 0, 0};
            // Offsets are relative to (x, yReference). The straight arrow spans y from -5w to -w,
            // so it sits above the reference line.
            int[] awtArrowY = new int[]{-2 * w, -2 * w, -w, -3 * w, -5 * w, -4 * w, -4 * w, -2 * w};
            int[] xStackBent = new int[]{0, w, w, 3 * w, 3 * w, 4 * w, 2 * w, 0};
            int[] yStackBent = new int[]{2 * w, 2 * w, w / 2, w / 2, 2 * w, 2 * w, 4 * w + w / 2, 2 * w};
            final int[] xPoints;
            final int[] yPoints;
            final int yReference;

            // The exiting-stack state uses the bent shape and its own vertical anchor. Every other
            // state uses the straight arrow, centred using the arrow width: for line height 20 and
            // width 10, yReference is y minus 4.
            if (stackState == LineDebugState.EXITING_STACK) {
                yReference = y - (fSyntaxPane.getLineHeight() / 2 - 4);
                xPoints = xStackBent;
                yPoints = yStackBent;
            } else {
                yReference = y - ((fSyntaxPane.getLineHeight() - getArrowWidth()) / 2 - 1);
                xPoints = awtArrowX;
                yPoints = awtArrowY;
            }

            // x is 0 only when the panel is less than 2 pixels wider than the arrow; it is then
            // nudged one pixel right.
            if (x == 0) {
                x += 1;
            }
            final int[] arrowX = new int[xPoints.length];
            final int[] arrowY = new int[yPoints.length];
            for (int i = 0, len = arrowX.length; i < len; i++) {
                arrowX[i] = xPoints[i] + x;
                arrowY[i] = yPoints[i] + yReference;
            }

            // Calling-stack lines show only an outline; any other state is filled with the arrow
            // colour and then outlined.
            if (stackState == LineDebugState.IN_STACK) {
                g.setColor(sBorderColor);
                g.drawPolygon(arrowX, arrowY, arrowX.length);
            } else {
                g.setColor(sArrowColor);
                g.fillPolygon(arrowX, arrowY, arrowX.length);
                g.setColor(sBorderColor);
                g.drawPolygon(arrowX, arrowY, arrowX.length);
            }
        }

        // Draws a bookmark at center of the line
        private void drawBookmarkAt(Graphics g, int lineNbr, int w) {
            RenderingHints.Key hintKey = RenderingHints.KEY_ANTIALIASING;
            Object hintVal = RenderingHints.VALUE_ANTIALIAS_ON;

            // x and y are the coordinates of the bookmark
            int x = 0;
            int y;
            try {
                y = MWEditorUIUtils.convertLineNbrToY(lineNbr, iKey.getEditorUI());
            } catch (BadLocationException e) {
                Log.logThrowable(e);
                y = lineNbr * fSyntaxPane.getLineHeight();
            }
            if (y == -1) { // Don't show if this line is outside of the visible area
                return;
            }
            // Example: a 14-pixel panel gives w 13 and h (14*3)>>2 = 10. On a 16-pixel line the
            // box starts (16-10+1)/2 = 3 pixels down.
            w -= 1;
            int h = ((w + 1) * 3) >> 2;
            int lineHeight = fSyntaxPane.getLineHeight();
            if (h > lineHeight) {
                h = lineHeight;
            }
            y += (lineHeight - h + 1) / 2;
            g.setColor(sBookmarkColor);
            Object hintOld = null;
            // Antialiasing is switched on only off macOS and only when a hint is already set; that
            // old hint is restored after drawing.
            if (!PlatformInfo.isMacintosh()) {
                hintOld = ((Graphics2D)g).getRenderingHint(hintKey);
                if (hintOld != null) {
                    ((Graphics2D)g).setRenderingHint(hintKey, hintVal);
                }
            }
            int arc = 6;
            g.fillRoundRect(x, y, w, h, arc, arc);
            g.setColor(sBorderColor);
            g.drawRoundRect(x, y, w, h, arc, arc);
            if (!PlatformInfo.isMacintosh() && hintOld != null) {
                ((Graphics2D)g).setRenderingHint(hintKey, hintOld);
            }
        }

        /**
         * Paints only the lines inside the clip, from the view at the clip's top downward.
         */
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            g.setFont(getFont());
            Rectangle clipBounds = g.getClipBounds();
            MWEditorUI editorUI = (MWEditorUI) iKey.getEditorUI();

            if (editorUI != null && editorUI.getComponent() != null) {
                final JTextComponent tComp = editorUI.getComponent();
                final View rootView = MWEditorUIUtils.getRootView(tComp);

                if (rootView != null) {
                    final Element root = rootView.getElement();
                    final AbstractDocument doc = (AbstractDocument) tComp.getDocument();
                    // The document's read lock is held while views and elements are walked so
                    // their structure cannot change mid-paint; the finally block always releases
                    // it.
                    doc.readLock();

                    try {
                        Rectangle viewRect = null;
                        int nbrViews = 0;

                        try {
                            // If locating the first visible view fails, painting restarts from
                            // view 0 with y counted from 0.
                            nbrViews = MWEditorUIUtils.getViewIndexFromY(clipBounds.y, iKey.getEditorUI());
                            final View view = rootView.getView(nbrViews);
                            final int viewOffset = view.getStartOffset();
                            viewRect = tComp.getUI().modelToView(tComp, viewOffset);
                        } catch (BadLocationException e) {
                            Log.logThrowable(e);
                            nbrViews = 0;
                        }

                        final int viewCount = rootView.getViewCount();
                        int currY = viewRect == null ? 0 : viewRect.y;
                        int clipY = clipBounds.y + clipBounds.height;

                        for (int ind = nbrViews; ind < viewCount; ind++) {
                            final View view = rootView.getView(ind);
                            final int start = view.getStartOffset();
                            // Element indices are zero-based, matching the bookmark list; adapters
                            // are queried with the one-based number below.
                            final int lineNbr = root.getElementIndex(start);
                            if (isBookMarkExist(lineNbr)) {
                                drawBookmarkAt(g, lineNbr, getWidth());
                            }
                            for (ExecutionDisplayAdapter adapter : getExecutionAdapters()) {
                                // Lines whose state includes NOT_ON_STACK get no arrow from that
                                // adapter. Adapters come from a HashMap, so their drawing order is
                                // not fixed.
                                if (!adapter.getLineDebugState(lineNbr + 1).contains(LineDebugState.NOT_ON_STACK)) {
                                    drawArrowAt(g, lineNbr, adapter.getLineDebugState(lineNbr + 1), getWidth());
                                }
                            }
                            // Counts one line height per view and stops once the running y reaches
                            // the clip's bottom edge.
                            currY += iKey.getEditorUI().getLineHeight();
                            if (currY >= clipY) {
                                break;
                            }
                        }
                    } finally {
                        doc.readUnlock();
                    }
                }
            }
        }

        /**
         * A linear scan of the bookmark list, done once per painted line.
         */
        private boolean isBookMarkExist(int lineNbr) {
            return fBookmarks.contains(lineNbr);
        }
    }

    /**
     * Throws IllegalStateException if an adapter of the same runtime class is already registered;
     * otherwise stores it and subscribes the shared repaint listener.
     */
    public void addExecutionDisplayAdapter(ExecutionDisplayAdapter debugArrowAdapter) {
        if (hasExecutionDisplayAdapterDecoration(debugArrowAdapter.getClass())) {
            throw new IllegalStateException("ExecutionArrowDisplay is already decorated with " +
                    "ExecutionDisplayAdapter of type: " + debugArrowAdapter.getClass());
        }
        fExecutionDisplayAdapterDecorations.put(debugArrowAdapter.getClass(), debugArrowAdapter);
        registerRepaintListener(debugArrowAdapter);
    }

    /**
     * The inverse precondition of add: an adapter of this class must already be present. The old
     * one is disposed before the new one replaces it and is subscribed.
     */
    public void replaceExecutionDisplayAdapter(ExecutionDisplayAdapter newDebugDecoratorAdapter) throws IllegalStateException {
        if (!hasExecutionDisplayAdapterDecoration(newDebugDecoratorAdapter.getClass())) {
            throw new IllegalStateException("ExecutionArrowDisplay is not yet decorated with " +
                    "ExecutionDisplayAdapter of type: " + newDebugDecoratorAdapter.getClass());
        }
        fExecutionDisplayAdapterDecorations.get(newDebugDecoratorAdapter.getClass()).dispose();
        fExecutionDisplayAdapterDecorations.put(newDebugDecoratorAdapter.getClass(), newDebugDecoratorAdapter);
        registerRepaintListener(newDebugDecoratorAdapter);
    }

    /**
     * Matches the exact class only; a subclass of a registered adapter's class is a different key.
     */
    public boolean hasExecutionDisplayAdapterDecoration(Class<? extends ExecutionDisplayAdapter> clazz) {
        return fExecutionDisplayAdapterDecorations.containsKey(clazz);
    }

    /**
     * Iterates over a copy from getExecutionAdapters, then empties the map, so no adapter remains
     * registered afterwards.
     */
    public void cleanAllExecutionDisplayAdapterDecorations() {
        for (ExecutionDisplayAdapter adapter : getExecutionAdapters()) {
            adapter.dispose();
        }
        fExecutionDisplayAdapterDecorations.clear();
    }

    private ExecutionDisplayAdapter.RepaintListener createRepaintListener() {
        return new ExecutionDisplayAdapter.RepaintListener() {
            // Any adapter's repaint request repaints every panel, not only the one showing that
            // adapter's file.
            public void repaintNeeded() {
                repaintAll(REPAINT_DELAY);
            }
        };
    }

    private void registerRepaintListener(ExecutionDisplayAdapter debugArrowAdapter) {
        debugArrowAdapter.addListener(fRepaintListener);
    }

    /**
     * Returns a new list each call, so callers can iterate while adapters are added or removed.
     */
    public List<ExecutionDisplayAdapter> getExecutionAdapters() {
        return new ArrayList<ExecutionDisplayAdapter>(fExecutionDisplayAdapterDecorations.values());
    }

}
