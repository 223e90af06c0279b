// Stand-in for the platform's widget library (com.mathworks.widgets): a panel that shows a syntax text pane, with a left panel for margins, split into two views of its document on demand.
package com.mathworks.widgets;

import com.mathworks.mwswing.MJAbstractAction;

public class SyntaxTextPaneMultiView extends javax.swing.JPanel implements com.mathworks.widgets.text.STPInterface {
    protected SyntaxTextPane fPrimaryPane;
    private final javax.swing.JPanel fLeftPanel = new javax.swing.JPanel(new java.awt.BorderLayout());
    private final javax.swing.JScrollPane fScrollPane;
    private double fDividerLocation = 0.5;
    private int fSplitMode;
    /** The second view of a split, and the view that last had the focus. */
    private SyntaxTextPane fSecondPane;
    private SyntaxTextPane fActivePane;
    /** The panes show line numbers and the caret's row as the Editor's display preferences say. */
    private final com.mathworks.services.PrefListener fDisplayPrefs = e -> showDisplayPrefs();

    public SyntaxTextPaneMultiView() { this(null); }

    public SyntaxTextPaneMultiView(SyntaxTextPane pane) {
        super(new java.awt.BorderLayout());
        fPrimaryPane = pane != null ? pane : createPrimarySTP();
        pane = fPrimaryPane;
        fActivePane = pane;
        pane.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override public void focusGained(java.awt.event.FocusEvent e) { fActivePane = fPrimaryPane; }
        });
        showDisplayPrefs();
        javax.swing.JPanel view = new javax.swing.JPanel(new java.awt.BorderLayout());
        view.add(fLeftPanel, java.awt.BorderLayout.WEST);
        view.add(pane, java.awt.BorderLayout.CENTER);
        fScrollPane = new javax.swing.JScrollPane(view);
        add(fScrollPane, java.awt.BorderLayout.CENTER);
        // The view carries the actions of its text pane (caret moves, paging, editing).
        javax.swing.ActionMap paneActions = pane.getActionMap();
        Object[] names = paneActions.allKeys();
        if (names != null) for (Object name : names) getActionMap().put(name, paneActions.get(name));
    }

    /** The keys that the editor binds on this view (its focused-state map) serve while its text pane has the focus. */
    protected boolean processKeyBinding(javax.swing.KeyStroke ks, java.awt.event.KeyEvent e, int condition, boolean pressed) {
        return super.processKeyBinding(ks, e, condition, pressed)
                || condition == WHEN_ANCESTOR_OF_FOCUSED_COMPONENT && super.processKeyBinding(ks, e, WHEN_FOCUSED, pressed);
    }

    /** The pane of a view (the primary view's, or a split's second). */
    protected SyntaxTextPane createPrimarySTP() { return new SyntaxTextPane(); }

    public SyntaxTextPane getPrimarySTP() { return fPrimaryPane; }
    public javax.swing.text.JTextComponent getActiveTextComponent() { return fActivePane; }
    /** The view's calls act on the primary pane: it keeps the document's edits, saved state and listeners, whichever view has the focus. */
    public SyntaxTextPane stp() { return fPrimaryPane; }

    private java.util.List<SyntaxTextPane> panes() {
        return fSecondPane == null ? java.util.Arrays.asList(fPrimaryPane) : java.util.Arrays.asList(fPrimaryPane, fSecondPane);
    }

    private void showDisplayPrefs() {
        for (SyntaxTextPane p : panes()) {
            p.setShowLineNumbers(com.mathworks.widgets.text.EditorPrefsAccessor.getShowLineNumbers(), false);
            p.setHighlightCaretRow(com.mathworks.widgets.text.EditorPrefsAccessor.isHighlightCaretRow(), false);
        }
    }

    @Override
    public void addNotify() {
        super.addNotify();
        com.mathworks.services.Prefs.addListener(fDisplayPrefs, "EditorShowLineNumbers");
        com.mathworks.services.Prefs.addListener(fDisplayPrefs, "Editorhighlight-caret-row-boolean");
        showDisplayPrefs();
    }

    @Override
    public void removeNotify() {
        com.mathworks.services.Prefs.removeListener(fDisplayPrefs);
        super.removeNotify();
    }

    // ----- the section lines show in both views
    public void setHighlightedLines(int[] lines) { for (SyntaxTextPane p : panes()) p.setHighlightedLines(lines); }
    public void setBoldLines(int[] lines) { for (SyntaxTextPane p : panes()) p.setBoldLines(lines); }
    public void setDrawAboveLines(int[] lines) { for (SyntaxTextPane p : panes()) p.setDrawAboveLines(lines); }
    public java.awt.Component getDisplayComponent() { return this; }

    public void addToLeftPanel(Object component, String position) {
        java.awt.Component c = component instanceof java.awt.Component ? (java.awt.Component) component
                : component instanceof com.mathworks.matlab.api.debug.ViewProvider ? ((com.mathworks.matlab.api.debug.ViewProvider) component).getView(fPrimaryPane) : null;
        if (c != null) { fLeftPanel.add(c, position); fLeftPanel.revalidate(); }
    }

    public void removeFromLeftPanel(Object component) {
        java.awt.Component c = component instanceof java.awt.Component ? (java.awt.Component) component
                : component instanceof com.mathworks.matlab.api.debug.ViewProvider ? ((com.mathworks.matlab.api.debug.ViewProvider) component).clearView(fPrimaryPane) : null;
        if (c != null) { fLeftPanel.remove(c); fLeftPanel.revalidate(); }
    }

    public void setContentType(Object type) { fPrimaryPane.setContentType(type); }
    public void setAccessibleName(String name) { fPrimaryPane.getAccessibleContext().setAccessibleName(name); }
    public void setUndoManagerLimit(int limit) { fPrimaryPane.setUndoManagerLimit(limit); }
    public void setUniqueKeyProvider(SyntaxTextPane.UniqueKeyProvider provider) { fPrimaryPane.setUniqueKeyProvider(provider); }
    public com.mathworks.mwswing.MJPopupMenu getContextMenu() { return fPrimaryPane.getContextMenu(); }
    public void printDocument(String title, int start, int end) { fPrimaryPane.printDocument(title, start, end); }
    public void cleanup() { fPrimaryPane.cleanup(); }
    public void requestFocus() { fPrimaryPane.requestFocus(); }
    public boolean requestFocusInWindow() { return fPrimaryPane.requestFocusInWindow(); }
    public void addKeyListener(java.awt.event.KeyListener l) { fPrimaryPane.addKeyListener(l); }
    public void removeKeyListener(java.awt.event.KeyListener l) { fPrimaryPane.removeKeyListener(l); }
    public void addMouseWheelListener(java.awt.event.MouseWheelListener l) { fPrimaryPane.addMouseWheelListener(l); }
    public void removeMouseWheelListener(java.awt.event.MouseWheelListener l) { fPrimaryPane.removeMouseWheelListener(l); }

    // ----- split screen: left/right (mode 1) or top/bottom (mode 2), a second view of the same document; none (mode 0)
    public int getSplitScreenMode() { return fSplitMode; }

    public void splitAndSetDividerLocation(int mode, double location) {
        fSplitMode = mode;
        fDividerLocation = location;
        removeAll();
        if (mode == 0) {
            if (fSecondPane != null) fSecondPane.cleanup();
            fSecondPane = null;
            fActivePane = fPrimaryPane;
            add(fScrollPane, java.awt.BorderLayout.CENTER);
        } else {
            if (fSecondPane == null) {
                fSecondPane = createSecondPane();
                showDisplayPrefs();
            }
            final javax.swing.JSplitPane split = new javax.swing.JSplitPane(mode == 1 ? javax.swing.JSplitPane.HORIZONTAL_SPLIT : javax.swing.JSplitPane.VERTICAL_SPLIT,
                    fScrollPane, new javax.swing.JScrollPane(fSecondPane));
            split.setResizeWeight(location);
            split.addPropertyChangeListener(javax.swing.JSplitPane.DIVIDER_LOCATION_PROPERTY, e -> {
                int size = split.getOrientation() == javax.swing.JSplitPane.HORIZONTAL_SPLIT ? split.getWidth() : split.getHeight();
                if (size > split.getDividerSize()) fDividerLocation = (double) split.getDividerLocation() / (size - split.getDividerSize());
            });
            add(split, java.awt.BorderLayout.CENTER);
            // the location is a share of the size, which the split has once it is laid out
            javax.swing.SwingUtilities.invokeLater(() -> split.setDividerLocation(location));
        }
        revalidate();
        repaint();
    }

    /** The second view: a pane of the same kind on the primary pane's document, with its look and section lines. */
    private SyntaxTextPane createSecondPane() {
        final SyntaxTextPane pane = createPrimarySTP();
        pane.setContentType(fPrimaryPane.getContentType());
        pane.setDocument(fPrimaryPane.getDocument());
        // the primary pane's undo manager keeps the document's edits; the second keeps none
        pane.cleanup();
        pane.setFilename(fPrimaryPane.getFilename());
        pane.setFont(fPrimaryPane.getFont());
        pane.setForeground(fPrimaryPane.getForeground());
        pane.setBackground(fPrimaryPane.getBackground());
        pane.setEditable(fPrimaryPane.isEditable());
        pane.setHighlightedLines(fPrimaryPane.fHighlightedLines);
        pane.setBoldLines(fPrimaryPane.fBoldLines);
        pane.setDrawAboveLines(fPrimaryPane.fDrawAboveLines);
        pane.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override public void focusGained(java.awt.event.FocusEvent e) { fActivePane = pane; }
        });
        return pane;
    }

    public double getSplitDividerLocation() { return fDividerLocation; }
    public void setSplitLocation(double location) { fDividerLocation = location; }
    public SplitScreenActions getSplitScreenActions() { return new SplitScreenActions(this); }

    // ----- editing actions on the active pane
    private MJAbstractAction action(String name, java.util.function.Consumer<SyntaxTextPane> body) {
        return new MJAbstractAction(name) {
            public void actionPerformed(java.awt.event.ActionEvent e) { body.accept(fActivePane); }
        };
    }
    private static void lines(SyntaxTextPane p, java.util.function.UnaryOperator<String> f) {
        try { linesAt(p, f); } catch (javax.swing.text.BadLocationException e) { }
    }
    private static void linesAt(SyntaxTextPane p, java.util.function.UnaryOperator<String> f) throws javax.swing.text.BadLocationException {
        int s = p.getLineStart(p.getLineFromPos(p.getSelectionStart()));
        int e = p.getLineEnd(p.getLineFromPos(Math.max(p.getSelectionStart(), p.getSelectionEnd() - (p.isSelectionEmpty() ? 0 : 1))));
        String text = p.getTextStartEnd(s, e);
        StringBuilder out = new StringBuilder();
        for (String l : text.split("(?<=\n)", -1)) if (!l.isEmpty()) out.append(f.apply(l));
        p.replace(s, e, out.toString());
    }

    public MJAbstractAction getCutAction() { return action("Cut", SyntaxTextPane::cut); }
    public MJAbstractAction getCopyAction() { return action("Copy", SyntaxTextPane::copy); }
    public MJAbstractAction getPasteAction() { return action("Paste", SyntaxTextPane::paste); }
    public MJAbstractAction getSelectAllAction() { return action("Select All", SyntaxTextPane::selectAll); }
    public MJAbstractAction getDeleteAction() { return action("Delete", p -> p.replaceSelection("")); }
    public MJAbstractAction getUndoAction() { return keyed("undo", action("Undo", p -> { if (fPrimaryPane.getUndoManager().canUndo()) fPrimaryPane.getUndoManager().undo(); })); }
    public MJAbstractAction getRedoAction() { return keyed("redo", action("Redo", p -> { if (fPrimaryPane.getUndoManager().canRedo()) fPrimaryPane.getUndoManager().redo(); })); }
    /** The Editor's text action under its id: the key set's key for it becomes the action's key (its Edit menu item's, which works in the Editor). */
    private static MJAbstractAction keyed(String id, MJAbstractAction a) {
        com.mathworks.services.binding.MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABEditor", id, a);
        return a;
    }
    public MJAbstractAction getIndentAction() { return action("Increase Indent", p -> p.getIndentAction().actionPerformed(null)); }
    public MJAbstractAction getUnindentAction() { return action("Decrease Indent", p -> p.getUnindentAction().actionPerformed(null)); }
    public MJAbstractAction getCommentAction() { return action("Comment", p -> lines(p, l -> "%" + l)); }
    public MJAbstractAction getUncommentAction() { return action("Uncomment", p -> lines(p, l -> l.replaceFirst("^(\\s*)%", "$1"))); }
    /**
     * Wrap Comments has an empty body in this stub, so choosing it leaves the text unchanged,
     * unlike the MATLAB Editor, where the command rewraps the selected comment lines to the
     * comment width.
     */
    public MJAbstractAction getWrapCommentsAction() { return action("Wrap Comments", p -> { }); }
    public MJAbstractAction getToUpperCaseAction() { return action("Upper Case", p -> { if (!p.isSelectionEmpty()) p.replaceSelection(p.getSelectedText().toUpperCase()); }); }
    public MJAbstractAction getToLowerCaseAction() { return action("Lower Case", p -> { if (!p.isSelectionEmpty()) p.replaceSelection(p.getSelectedText().toLowerCase()); }); }
    public MJAbstractAction getNextJumpAction() { return action("Next", p -> { }); }
    public MJAbstractAction getPrevJumpAction() { return action("Previous", p -> { }); }
    /**
     * Collapse All, Expand All, Expand, Collapse and Code Folding have empty bodies in this stub,
     * so no code ever folds or unfolds, unlike the MATLAB Editor, which collapses and expands
     * blocks of code such as functions.
     */
    public MJAbstractAction getCollapseAllFoldsAction() { return action("Collapse All", p -> { }); }
    public MJAbstractAction getExpandAllFoldsAction() { return action("Expand All", p -> { }); }
    public MJAbstractAction getExpandFoldAction() { return action("Expand", p -> { }); }
    public MJAbstractAction getCollapseFoldAction() { return action("Collapse", p -> { }); }
    public MJAbstractAction getCodeFoldingMenuAction() { return action("Code Folding", p -> { }); }
}
