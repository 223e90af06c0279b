// Stand-in for the platform's widget library (com.mathworks.widgets): the syntax text pane, a JEditorPane over a NetBeans BaseDocument.
package com.mathworks.widgets;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;

public class SyntaxTextPane extends javax.swing.JEditorPane implements com.mathworks.widgets.text.STPInterface, com.mathworks.matlab.api.debug.ViewProviderKey {
    public static final String M_MIME_TYPE = "text/m-MATLAB";

    /** Names the document of a pane, for the state that is kept per document. */
    public interface UniqueKeyProvider {
        String provideUniqueKey();
    }

    /** The editor kit of a content type: its documents are NetBeans BaseDocuments, shown by the pane's code view. */
    public static class BaseDocumentKit extends javax.swing.text.DefaultEditorKit {
        private final String fType;
        public BaseDocumentKit(String type) { fType = type; }
        public String getContentType() { return fType; }
        public Document createDefaultDocument() { return com.mathworks.widgets.text.EditorPreferencesLookup.newDocument(fType); }
        public javax.swing.text.ViewFactory getViewFactory() { return CodeView::new; }
    }

    /** The undo manager of a pane: counts the edits since the clean marker, so the pane knows whether it is dirty, and tells listeners when that changes. */
    public final class CountingUndoManager extends javax.swing.undo.UndoManager {
        private final java.util.List<com.mathworks.mwswing.api.DirtyStateChangeListener> fDirtyListeners = new java.util.concurrent.CopyOnWriteArrayList<>();
        public synchronized boolean addEdit(javax.swing.undo.UndoableEdit edit) {
            boolean was = isDirty();
            javax.swing.undo.UndoableEdit before = editToBeUndone();
            boolean added = super.addEdit(edit);
            // typing that the document merges with the last edit (a word) takes that edit's place: no edit of its own
            if (fBlockDepth == 0 && lastEdit() == edit && (before == null || edits.contains(before))) fEditCount++;
            fireIfChanged(was);
            return added;
        }
        public synchronized void undo() { boolean was = isDirty(); super.undo(); fEditCount--; fireIfChanged(was); }
        public synchronized void redo() { boolean was = isDirty(); super.redo(); fEditCount++; fireIfChanged(was); }
        public void addDirtyStateChangeListener(com.mathworks.mwswing.api.DirtyStateChangeListener l) { fDirtyListeners.add(l); }
        public void removeDirtyStateChangeListener(com.mathworks.mwswing.api.DirtyStateChangeListener l) { fDirtyListeners.remove(l); }
        void fireIfChanged(boolean was) {
            boolean now = isDirty();
            if (now != was) {
                for (com.mathworks.mwswing.api.DirtyStateChangeListener l : fDirtyListeners) l.dirtyStateChanged(now);
                for (com.mathworks.mwswing.undo.UndoManagerListener l : fUndoListeners) l.dirtyStateChanged(now);
            }
            for (com.mathworks.mwswing.undo.UndoManagerListener l : fUndoListeners) { l.undoabilityChanged(canUndo()); l.redoabilityChanged(canRedo()); }
        }
    }

    private final java.util.Map<String, javax.swing.text.EditorKit> fKits = new java.util.HashMap<String, javax.swing.text.EditorKit>();
    private final java.util.List<com.mathworks.mwswing.undo.UndoManagerListener> fUndoListeners = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final CountingUndoManager fUndoManager = new CountingUndoManager();
    private final javax.swing.event.UndoableEditListener fUndoListener = e -> {
        if (this.fCompound != null) this.fCompound.addEdit(e.getEdit()); else this.fUndoManager.addEdit(e.getEdit());
    };
    private javax.swing.undo.CompoundEdit fCompound;
    private int fBlockDepth;
    private int fEditCount;
    private int fCleanCount;
    private UniqueKeyProvider fUniqueKeyProvider;
    private String fFilename;
    private Object fClientStatusBar;
    private boolean fShowLineNumbers;
    private boolean fHighlightCaretRow;
    /** The content types whose syntax highlighting is turned off. */
    private final java.util.Set<String> fPlainTypes = new java.util.HashSet<String>();
    int[] fHighlightedLines = new int[0];
    int[] fBoldLines = new int[0];
    int[] fDrawAboveLines = new int[0];
    /** The tokens of the lines of code tokenized so far (a line's last token carries an open block comment into the next); dropped at each change. */
    private final java.util.List<Tokenizer.TokenInfo[]> fLineTokens = new java.util.ArrayList<Tokenizer.TokenInfo[]>();
    private final javax.swing.event.DocumentListener fTextListener = new javax.swing.event.DocumentListener() {
        public void insertUpdate(javax.swing.event.DocumentEvent e) { textChanged(); }
        public void removeUpdate(javax.swing.event.DocumentEvent e) { textChanged(); }
        public void changedUpdate(javax.swing.event.DocumentEvent e) { textChanged(); }
    };
    /** Paints the rows' backgrounds under the text (a highlight of the pane's highlighter, drawn before the text and the selection). */
    private final javax.swing.text.Highlighter.HighlightPainter fRowPainter = (g, p0, p1, bounds, c) -> paintRows(g, bounds.getBounds());
    /** Lays out and repaints when a preference of the drawing changes (the code colours, the caret row's and the section's colours, the tab size, the text limit line). */
    private final com.mathworks.services.PrefListener fColorListener = e -> { revalidate(); repaint(); };
    /** Repaints when a kit's coloring is set (a sample's section colour). */
    private final java.beans.PropertyChangeListener fColoringListener = e -> repaint();
    private final com.mathworks.mwswing.MJPopupMenu fContextMenu = new com.mathworks.mwswing.MJPopupMenu();
    private final java.util.List<com.mathworks.widgets.text.ViewHierarchyChangeListener> fViewListeners = new java.util.ArrayList<>();
    private final java.util.List<java.util.Observer> fIncSearchObservers = new java.util.ArrayList<>();
    private org.netbeans.editor.EditorUI fEditorUI;
    private javax.swing.JScrollPane fScrollPane;

    public SyntaxTextPane() {
        setContentType(M_MIME_TYPE);
        setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 12));
        setComponentPopupMenu(fContextMenu);
        addRowPainter();
        getActionMap().put(javax.swing.text.DefaultEditorKit.insertTabAction, action("Tab", () -> { try { tabKey(); } catch (BadLocationException e) { } }));
        addCaretListener(e -> { if (fHighlightCaretRow) repaint(); });
        addFocusListener(new java.awt.event.FocusAdapter() {
            @Override public void focusGained(java.awt.event.FocusEvent e) { SyntaxTextPaneUtilities.sLastActive = SyntaxTextPane.this; }
        });
    }

    // ----- kits and documents
    public void registerEditorKit(String type, javax.swing.text.EditorKit kit) { fKits.put(type, kit); }
    public void registerEditorKit(Object type, Object kit) {
        if (type instanceof String && kit instanceof javax.swing.text.EditorKit) registerEditorKit((String) type, (javax.swing.text.EditorKit) kit);
    }
    /** Shows the pane's text of that highlighting kind in the given colour (a preview; the preference is not written). */
    public void setSyntaxColor(com.mathworks.matlab.api.editor.EditorSyntaxHighlighting highlighting,
                               com.mathworks.matlab.api.editor.SyntaxHighlightingColor color, java.awt.Color value) {
        @SuppressWarnings("unchecked")
        java.util.Map<String, java.awt.Color> colors = (java.util.Map<String, java.awt.Color>) getClientProperty("SyntaxColors");
        if (colors == null) {
            colors = new java.util.HashMap<String, java.awt.Color>();
            putClientProperty("SyntaxColors", colors);
        }
        colors.put(color.getPreferenceKey(), value);
        repaint();
    }
    /** Sets an editor setting of the kit for this pane (a colour or flag the preview shows). */
    public void setValue(javax.swing.text.EditorKit kit, String name, Object value) {
        putClientProperty("Setting." + name, value);
        repaint();
    }
    public void setupDefaultKits() { }
    protected void addKitToStore(String type, javax.swing.text.EditorKit kit) { fKits.put(type, kit); }

    public javax.swing.text.EditorKit getEditorKitForContentType(String type) {
        javax.swing.text.EditorKit kit = fKits.get(type);
        return kit != null && !(kit instanceof org.netbeans.editor.BaseKit) ? kit : new BaseDocumentKit(type);
    }

    public void setContentType(Object type) { if (type != null) setContentType(type.toString()); }

    /** A NetBeans kit is kept for its content type; the pane itself edits through a plain kit over a BaseDocument. */
    public void setEditorKit(javax.swing.text.EditorKit kit) {
        if (kit instanceof org.netbeans.editor.BaseKit) {
            if (fKits != null) fKits.put(kit.getContentType(), kit);
            kit = new BaseDocumentKit(kit.getContentType());
        }
        super.setEditorKit(kit);
    }

    public static String getContentTypeFromFilename(String filename) {
        String f = filename == null ? "" : filename.toLowerCase();
        if (f.endsWith(".m")) return M_MIME_TYPE;
        if (f.endsWith(".java")) return "text/x-java";
        if (f.endsWith(".xml")) return "text/xml";
        if (f.endsWith(".c") || f.endsWith(".cpp") || f.endsWith(".h")) return "text/x-c++";
        return "text/plain";
    }

    public void setDocument(Document doc) {
        Document old = getDocument();
        if (old != null && fUndoListener != null) old.removeUndoableEditListener(fUndoListener);
        if (old != null && fTextListener != null) old.removeDocumentListener(fTextListener);
        super.setDocument(doc);
        if (doc != null && fUndoListener != null) doc.addUndoableEditListener(fUndoListener);
        if (doc != null && fTextListener != null) { doc.addDocumentListener(fTextListener); textChanged(); }
        if (fUndoManager != null) { fUndoManager.discardAllEdits(); fEditCount = 0; fCleanCount = 0; }
    }

    // ----- text and lines
    public int getLength() { return getDocument().getLength(); }
    public void setText(Object text) { setText(text == null ? "" : text.toString()); }

    public void insert(int pos, String text) throws javax.swing.text.BadLocationException {
        try { getDocument().insertString(pos, text, null); } catch (BadLocationException e) { throw new IllegalArgumentException(e); }
    }
    public void delete(int start, int end) throws javax.swing.text.BadLocationException {
        try { getDocument().remove(start, end - start); } catch (BadLocationException e) { throw new IllegalArgumentException(e); }
    }
    public void replace(int start, int end, String text) throws javax.swing.text.BadLocationException {
        startBlockEdit();
        try { delete(start, end); insert(start, text); } finally { endBlockEdit(); }
    }

    private Element root() { return getDocument().getDefaultRootElement(); }
    public int getNumLines() { return root().getElementCount(); }
    public int getLineFromPos(int pos) throws javax.swing.text.BadLocationException { return root().getElementIndex(pos); }
    public int getLineStart(int line) throws javax.swing.text.BadLocationException { return line < 0 ? 0 : line >= getNumLines() ? getLength() : root().getElement(line).getStartOffset(); }
    public int getLineEnd(int line) { return line < 0 || line >= getNumLines() ? getLength() : Math.min(root().getElement(line).getEndOffset(), getLength()); }
    public String getLineText(int line) throws javax.swing.text.BadLocationException { return getTextStartEnd(getLineStart(line), getLineEnd(line)); }
    public String getLineTextNoEOL(int line) throws javax.swing.text.BadLocationException { return getTextStartEnd(getLineStart(line), getLineEndNoEOL(line)); }
    public char getCharAt(int pos) throws javax.swing.text.BadLocationException { String s = getTextStartEnd(pos, pos + 1); return s.isEmpty() ? 0 : s.charAt(0); }
    public String getTerminator() { return "\n"; }

    public int getFirstNonWhitespace(int line) throws javax.swing.text.BadLocationException {
        int pos = getLineStart(line), end = getLineEndNoEOL(line);
        String s = getTextStartEnd(pos, end);
        int i = 0;
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        return i < s.length() ? pos + i : -1;
    }

    public int getTotalWidthInChars(int start, int end) throws javax.swing.text.BadLocationException {
        String s = getTextStartEnd(start, end);
        int w = 0;
        int tab = com.mathworks.widgets.text.EditorPrefsAccessor.getSpacesPerTab();
        for (char c : s.toCharArray()) w = c == '\t' ? (w / tab + 1) * tab : w + 1;
        return w;
    }

    public int getMinLineFromDocEvent(javax.swing.event.DocumentEvent e) { return root().getElementIndex(e.getOffset()); }
    public int getMaxLineFromDocEvent(javax.swing.event.DocumentEvent e) { return root().getElementIndex(Math.min(e.getOffset() + e.getLength(), getLength())); }

    // ----- selection and caret
    public int getSelectionDot() { return getCaret().getDot(); }
    public int getSelectionMark() { return getCaret().getMark(); }
    public boolean isSelectionEmpty() { return getSelectionStart() == getSelectionEnd(); }
    public boolean isComposing() { return false; }

    public void selectAndCenterIfNotVisible(int start, int end) {
        select(start, end);
        try {
            java.awt.geom.Rectangle2D r = modelToView2D(start);
            if (r != null && !getVisibleRect().contains(r.getBounds())) scrollRectToVisible(r.getBounds());
        } catch (BadLocationException e) { }
    }

    public void setCursorPercentFromTop(int percent) { }
    public java.awt.Rectangle getExtentBounds() { return getVisibleRect(); }
    public int getLineHeight() { return getFontMetrics(getFont()).getHeight(); }

    // ----- undo and dirty state
    public CountingUndoManager getUndoManager() { return fUndoManager; }
    public void setUndoManagerLimit(int limit) { fUndoManager.setLimit(limit); }
    public void setUndoCleanMarker() {
        // what is typed after the saved state is an edit of its own, not merged into the one before it
        if (getDocument() instanceof org.netbeans.editor.BaseDocument) ((org.netbeans.editor.BaseDocument) getDocument()).resetUndoMerge();
        boolean was = isDirty(); fCleanCount = fEditCount; fUndoManager.fireIfChanged(was); }
    public void setUndoDirtyMarker() { boolean was = isDirty(); fCleanCount = Integer.MIN_VALUE; fUndoManager.fireIfChanged(was); }
    public boolean isDirty() { return fEditCount != fCleanCount; }

    public void startBlockEdit() {
        if (fBlockDepth++ == 0) fCompound = new javax.swing.undo.CompoundEdit();
    }
    public void endBlockEdit() {
        if (fBlockDepth > 0 && --fBlockDepth == 0) {
            javax.swing.undo.CompoundEdit c = fCompound;
            fCompound = null;
            c.end();
            if (c.canUndo()) fUndoManager.addEdit(c);
        }
    }

    // ----- look and state
    public void setShowLineNumbers(boolean show, boolean save) { fShowLineNumbers = show; revalidate(); repaint(); }
    public void setHighlightCaretRow(boolean highlight, boolean save) { fHighlightCaretRow = highlight; repaint(); }
    public void enableDelimiterMatchForArrows(boolean enable, boolean save) { }
    public void setSyntaxHighlightingEnabled(com.mathworks.matlab.api.editor.EditorLanguage language, boolean enabled) {
        if (enabled) fPlainTypes.remove(language.getMimeType()); else fPlainTypes.add(language.getMimeType());
        repaint();
    }
    public void setTextColor(Object color, boolean save) { if (color instanceof java.awt.Color) setForeground((java.awt.Color) color); }
    public void setBackgroundColor(Object color, boolean save) { if (color instanceof java.awt.Color) setBackground((java.awt.Color) color); }
    public void setFont(Object font, boolean save) { if (font instanceof java.awt.Font) setFont((java.awt.Font) font); }
    public void setHighlightedLines(int[] lines) { fHighlightedLines = lines == null ? new int[0] : lines.clone(); repaint(); }
    public void setBoldLines(int[] lines) { fBoldLines = lines == null ? new int[0] : lines.clone(); repaint(); }
    public void setDrawAboveLines(int[] lines) { fDrawAboveLines = lines == null ? new int[0] : lines.clone(); repaint(); }
    public com.mathworks.mwswing.MJPopupMenu getContextMenu() { return fContextMenu; }
    public void setContextMenuEnabled(boolean enabled) { setComponentPopupMenu(enabled ? fContextMenu : null); }
    public void validateCodeFoldActions() { }

    public void setUniqueKeyProvider(UniqueKeyProvider provider) { fUniqueKeyProvider = provider; }
    public String getUniqueKey() { return fUniqueKeyProvider == null ? null : fUniqueKeyProvider.provideUniqueKey(); }
    public String getFilename() { return fFilename; }
    public void setFilename(Object filename) { fFilename = filename == null ? null : filename.toString(); }
    public Object setClientStatusBar(Object statusBar) { Object old = fClientStatusBar; fClientStatusBar = statusBar; return old; }

    private com.mathworks.mwswing.MJAbstractAction fSmartIndentAction;

    /** Smart Indent, labelled and keyed by the key binding manager under its id: re-indents the selected lines (or the caret's line) of code. */
    public com.mathworks.mwswing.MJAbstractAction getSmartIndentAction() {
        if (fSmartIndentAction == null) {
            fSmartIndentAction = action(null, () -> { try { smartIndent(); } catch (BadLocationException e) { } });
            com.mathworks.services.binding.MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABEditor", "smart-indent", fSmartIndentAction);
        }
        return fSmartIndentAction;
    }

    /**
     * Indents each selected line of code by its block depth, the preferences' indent size a level: a line
     * opening a block (function, if, for, while, switch, try, parfor, spmd, classdef, properties, methods,
     * events, enumeration) indents what follows, end closes it; else, elseif, case, otherwise and catch stand
     * one level out. Function bodies indent as the preferences' function indenting scheme says.
     */
    private void smartIndent() throws BadLocationException {
        if (!M_MIME_TYPE.equals(getContentType())) return;
        int first = getLineFromPos(getSelectionStart());
        int last = getLineFromPos(Math.max(getSelectionStart(), getSelectionEnd() - (isSelectionEmpty() ? 0 : 1)));
        int size = com.mathworks.widgets.text.EditorPrefsAccessor.getSpacesPerIndent();
        com.mathworks.widgets.text.matlab.MatlabFunctionIndentingScheme scheme = com.mathworks.widgets.text.EditorPrefsAccessor.getMatlabIndentingScheme();
        String[] lines = getTextStartEnd(0, getLineEnd(last)).split("\n", -1);
        java.util.Deque<int[]> blocks = new java.util.ArrayDeque<int[]>(); // each open block: {levels it indents, 1 for a function}
        int level = 0;
        startBlockEdit();
        try {
            for (int i = 0; i <= last; i++) {
                String line = lines[i].trim();
                String word = line.startsWith("%") ? "" : line.replaceAll("^([A-Za-z]+).*", "$1");
                if (word.equals("end") && !blocks.isEmpty()) level -= blocks.pop()[0];
                int indent = word.matches("else|elseif|case|otherwise|catch") ? Math.max(0, level - 1) : level;
                if (i >= first) {
                    int lead = lines[i].length() - lines[i].replaceAll("^[ \t]+", "").length();
                    String pad = line.isEmpty() ? "" : " ".repeat(indent * size);
                    if (!lines[i].substring(0, lead).equals(pad)) replace(getLineStart(i), getLineStart(i) + lead, pad);
                }
                if (word.matches("function|if|for|while|switch|try|parfor|spmd|classdef|properties|methods|events|enumeration")
                        && !line.matches(".*[;,]\\s*end\\s*;?$")) {
                    boolean function = word.equals("function");
                    boolean nested = blocks.stream().anyMatch(b -> b[1] == 1);
                    int adds = !function || scheme == com.mathworks.widgets.text.matlab.MatlabFunctionIndentingScheme.INDENT_ALL
                            || (nested && scheme == com.mathworks.widgets.text.matlab.MatlabFunctionIndentingScheme.INDENT_NESTED) ? 1 : 0;
                    blocks.push(new int[]{adds, function ? 1 : 0});
                    level += adds;
                }
            }
        } finally {
            endBlockEdit();
        }
    }

    public org.netbeans.editor.EditorUI getEditorUI() {
        if (fEditorUI == null) fEditorUI = new com.mathworks.widgets.text.MWEditorUI(this);
        return fEditorUI;
    }

    public void addViewHierarchyChangeListener(com.mathworks.widgets.text.ViewHierarchyChangeListener l) { fViewListeners.add(l); }
    public void removeViewHierarchyChangeListener(com.mathworks.widgets.text.ViewHierarchyChangeListener l) { fViewListeners.remove(l); }
    public void addIncSearchObserver(java.util.Observer o) { fIncSearchObservers.add(o); }
    public void removeIncSearchObserver(java.util.Observer o) { fIncSearchObservers.remove(o); }

    public javax.swing.text.JTextComponent getActiveTextComponent() { return this; }

    /** The pane inside its scroll pane, as it is put on screen. */
    public java.awt.Component getDisplayComponent() {
        if (fScrollPane == null) fScrollPane = new javax.swing.JScrollPane(this);
        return fScrollPane;
    }

    public void printDocument(String title, int start, int end) {
        try {
            print(new java.text.MessageFormat(title), null);
        } catch (java.awt.print.PrinterException e) {
            throw new IllegalStateException(e);
        }
    }

    public void cleanup() {
        Document d = getDocument();
        if (d != null) d.removeUndoableEditListener(fUndoListener);
    }

    /** The context menu is on or off; the second flag asks for the code (evaluate) items, which this pane's menu does not have. */
    public void setContextMenuEnabled(boolean enabled, boolean withCodeItems) {
        setContextMenuEnabled(enabled);
    }

    private boolean fShowRightMargin = true;

    /** The right-hand text limit line is shown where the editor's preference turns it on, or (show false) not at all; the second flag is not read. */
    public void setShowRightMargin(boolean show, boolean followPreference) {
        fShowRightMargin = show;
        repaint();
    }

    /** Forgets the edits so far: they can no longer be undone. */
    public void discardAllUndoEdits() {
        getUndoManager().discardAllEdits();
    }

    /** The component that shows the pane (the pane in its scroll pane, if any). */
    public static javax.swing.JComponent getDisplayComponent(SyntaxTextPane pane) {
        java.awt.Component c = pane.getDisplayComponent();
        return c instanceof javax.swing.JComponent ? (javax.swing.JComponent) c : pane;
    }

    public void addUndoManagerListener(com.mathworks.mwswing.undo.UndoManagerListener l) { fUndoListeners.add(l); }
    public void removeUndoManagerListener(com.mathworks.mwswing.undo.UndoManagerListener l) { fUndoListeners.remove(l); }

    /** Reads the text of a stream into a new document of the given content type. */
    public void read(java.io.InputStream in, Object desc, String contentType) throws java.io.IOException {
        if (contentType != null) setContentType(contentType);
        String text = new String(in.readAllBytes(), java.nio.charset.Charset.defaultCharset());
        setText(text);
        fUndoManager.discardAllEdits();
        setUndoCleanMarker();
    }

    // ----- drawing: code colours, line numbers, the caret's row and the sections

    /** Draws the lines of text: on a bold line (a section's title) in bold, code's tokens in their colours. */
    private static final class CodeView extends javax.swing.text.PlainView {
        CodeView(Element root) { super(root); }

        @Override
        protected void drawLine(int line, java.awt.Graphics2D g, float x, float y) {
            java.awt.Font font = g.getFont();
            if (getContainer() instanceof SyntaxTextPane && java.util.Arrays.stream(((SyntaxTextPane) getContainer()).fBoldLines).anyMatch(l -> l == line)) g.setFont(font.deriveFont(java.awt.Font.BOLD));
            super.drawLine(line, g, x, y);
            g.setFont(font);
        }

        @Override
        protected float drawUnselectedText(java.awt.Graphics2D g, float x, float y, int p0, int p1) throws BadLocationException {
            Tokenizer.TokenInfo[] tokens = getContainer() instanceof SyntaxTextPane ? ((SyntaxTextPane) getContainer()).tokensOfLine(getElement().getElementIndex(p0)) : null;
            if (tokens == null) return super.drawUnselectedText(g, x, y, p0, p1);
            SyntaxTextPane pane = (SyntaxTextPane) getContainer();
            java.awt.Color plain = pane.isEnabled() ? pane.getForeground() : pane.getDisabledTextColor();
            int start = getElement().getElement(getElement().getElementIndex(p0)).getStartOffset();
            int pos = p0;
            for (Tokenizer.TokenInfo t : tokens) {
                int end = Math.min(p1, start + t.getOffset() + t.getLength());
                if (end <= pos) continue;
                java.awt.Color color = pane.colorOf(t);
                x = draw(g, x, y, pos, end, color != null ? color : plain);
                pos = end;
            }
            return pos < p1 ? draw(g, x, y, pos, p1, plain) : x;
        }

        private float draw(java.awt.Graphics2D g, float x, float y, int p0, int p1, java.awt.Color color) throws BadLocationException {
            javax.swing.text.Segment s = new javax.swing.text.Segment();
            getDocument().getText(p0, p1 - p0, s);
            g.setColor(color);
            return javax.swing.text.Utilities.drawTabbedText(s, x, y, g, this, p0);
        }

        /** The tab stops are the Tab Size preference's number of columns apart, from the text's left edge. */
        @Override
        public float nextTabStop(float x, int tabOffset) {
            java.awt.Container c = getContainer();
            float tab = com.mathworks.widgets.text.EditorPrefsAccessor.getSpacesPerTab() * c.getFontMetrics(c.getFont()).charWidth('m');
            int left = c.getInsets().left;
            return left + ((float) Math.floor((x - left) / tab) + 1) * tab;
        }
    }

    /** The tokens of a line of code, or null where the pane draws plain text (a language without a tokenizer, or highlighting turned off). */
    Tokenizer.TokenInfo[] tokensOfLine(int line) {
        Tokenizer tokenizer = TokenizerFactory.getTokenizer(getContentType());
        if (tokenizer == null || fPlainTypes.contains(getContentType())) return null;
        try {
            while (fLineTokens.size() <= line) {
                Tokenizer.TokenInfo[] before = fLineTokens.isEmpty() ? new Tokenizer.TokenInfo[0] : fLineTokens.get(fLineTokens.size() - 1);
                fLineTokens.add(tokenizer.tokenize(getLineTextNoEOL(fLineTokens.size()).toCharArray(),
                        before.length == 0 ? null : before[before.length - 1]));
            }
        } catch (BadLocationException e) {
            return null;
        }
        return fLineTokens.get(line);
    }

    /** The colour of a token: the one the pane previews for its kind, else the colour preference's; null for plain text. */
    java.awt.Color colorOf(Tokenizer.TokenInfo token) {
        Object preview = getClientProperty("SyntaxColors");
        java.awt.Color c = preview instanceof java.util.Map ? (java.awt.Color) ((java.util.Map<?, ?>) preview).get(token.getColorPreferenceName()) : null;
        return c != null ? c : token.getColor();
    }

    private void textChanged() {
        fLineTokens.clear();
        // the line numbers' margin widens with the number of digits
        if (fShowLineNumbers) revalidate();
        repaint();
    }

    private void addRowPainter() {
        try {
            getHighlighter().addHighlight(0, 0, fRowPainter);
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new look's highlighter gets the rows' painter too. */
    @Override
    public void updateUI() {
        super.updateUI();
        if (fRowPainter != null) addRowPainter();
    }

    @Override
    public void addNotify() {
        super.addNotify();
        com.mathworks.services.Prefs.addListener(fColorListener, "Colors");
        com.mathworks.services.Prefs.addListener(fColorListener, "Editorhighlight");
        com.mathworks.services.Prefs.addListener(fColorListener, "EditorSpacesPerTab");
        com.mathworks.services.Prefs.addListener(fColorListener, "EditorRightText");
        org.netbeans.editor.SettingsAdapter.addPropertyChangeListener(fColoringListener);
    }

    @Override
    public void removeNotify() {
        com.mathworks.services.Prefs.removeListener(fColorListener);
        org.netbeans.editor.SettingsAdapter.removePropertyChangeListener(fColoringListener);
        super.removeNotify();
    }

    /** Shades the current section's rows, the caret's row and the marked variable's uses, and draws the dividers above the lines that have them and the text limit line at its column. */
    private void paintRows(java.awt.Graphics g, java.awt.Rectangle area) {
        // A sample (a pane that takes no focus) shades its section in its kit's coloring where a preference page set one; as
        // every pane here edits through the one BaseDocumentKit class, the Editor's panes keep the stored colour until OK.
        org.netbeans.editor.Coloring section = isFocusable() ? null : org.netbeans.editor.SettingsAdapter.getColoring(getEditorKit().getClass(), "highlight-lines");
        g.setColor(section != null ? section.getBackColor() : com.mathworks.widgets.text.mcode.codepad.CodepadOptions.getHighlightingColor());
        for (int line : fHighlightedLines) fillRow(g, area, line);
        if (fHighlightCaretRow) {
            g.setColor(com.mathworks.widgets.text.EditorPrefsAccessor.getHighlightCaretRowColor());
            fillRow(g, area, root().getElementIndex(getCaretPosition()));
        }
        if (fEditorUI instanceof com.mathworks.widgets.text.MWEditorUI)
            ((com.mathworks.widgets.text.mcode.variables.VariableHighlightingLayer) ((com.mathworks.widgets.text.MWEditorUI) fEditorUI).getLayer("Variable Highlighting Layer")).paint(g, this);
        g.setColor(java.awt.Color.LIGHT_GRAY);
        for (int line : fDrawAboveLines) {
            java.awt.Rectangle r = row(line);
            if (r != null) g.drawLine(area.x, r.y, area.x + area.width, r.y);
        }
        if (fShowRightMargin && com.mathworks.widgets.text.EditorPrefsAccessor.isTextLimitOn()) {
            g.setColor(com.mathworks.widgets.text.EditorPrefsAccessor.getTextLimitLineColor());
            g.fillRect(area.x + com.mathworks.widgets.text.EditorPrefsAccessor.getTextLimit() * getFontMetrics(getFont()).charWidth('m'),
                    area.y, com.mathworks.widgets.text.EditorPrefsAccessor.getTextLimitLineWidth(), area.height);
        }
    }

    private void fillRow(java.awt.Graphics g, java.awt.Rectangle area, int line) {
        java.awt.Rectangle r = row(line);
        if (r != null) g.fillRect(area.x, r.y, area.width, r.height);
    }

    /** Where a line's row is; the line after the last is the row below it. */
    private java.awt.Rectangle row(int line) {
        int n = getNumLines();
        if (line < 0 || line > n) return null;
        try {
            java.awt.geom.Rectangle2D r = modelToView2D(root().getElement(Math.min(line, n - 1)).getStartOffset());
            if (r == null) return null;
            java.awt.Rectangle row = r.getBounds();
            if (line == n) row.y += row.height;
            return row;
        } catch (BadLocationException e) {
            return null;
        }
    }

    /** The width of the line numbers' margin. */
    private int lineNumberWidth() {
        return getFontMetrics(getFont()).charWidth('0') * Math.max(2, String.valueOf(getNumLines()).length()) + 12;
    }

    /** The line numbers' margin is part of the pane's left inset. */
    @Override
    public java.awt.Insets getInsets() {
        java.awt.Insets i = super.getInsets();
        return fShowLineNumbers ? new java.awt.Insets(i.top, i.left + lineNumberWidth(), i.bottom, i.right) : i;
    }

    @Override
    public java.awt.Insets getInsets(java.awt.Insets insets) {
        java.awt.Insets i = super.getInsets(insets);
        if (fShowLineNumbers) i.left += lineNumberWidth();
        return i;
    }

    @Override
    protected void paintComponent(java.awt.Graphics g) {
        super.paintComponent(g);
        if (fShowLineNumbers) paintLineNumbers(g);
    }

    /** Draws the numbers of the lines in view, right-aligned in the margin left of the text. */
    private void paintLineNumbers(java.awt.Graphics g) {
        java.awt.Rectangle clip = g.getClipBounds() != null ? g.getClipBounds() : getVisibleRect();
        java.awt.FontMetrics fm = getFontMetrics(getFont());
        int right = super.getInsets().left + lineNumberWidth() - 6;
        int first = root().getElementIndex(viewToModel2D(new java.awt.Point(right, clip.y)));
        int last = root().getElementIndex(viewToModel2D(new java.awt.Point(right, clip.y + clip.height)));
        g.setFont(getFont());
        g.setColor(java.awt.Color.GRAY);
        for (int line = first; line <= last; line++) {
            java.awt.Rectangle r = row(line);
            if (r == null) continue;
            String number = String.valueOf(line + 1);
            g.drawString(number, right - fm.stringWidth(number), r.y + fm.getAscent());
        }
    }

    // ----- editing actions
    private com.mathworks.mwswing.MJAbstractAction action(String name, Runnable body) {
        return new com.mathworks.mwswing.MJAbstractAction(name) {
            public void actionPerformed(java.awt.event.ActionEvent e) { body.run(); }
        };
    }
    private void changeLines(java.util.function.UnaryOperator<String> f) {
        try { changeLinesAt(f); } catch (BadLocationException e) { }
    }
    private void changeLinesAt(java.util.function.UnaryOperator<String> f) throws BadLocationException {
        int s = getLineStart(getLineFromPos(getSelectionStart()));
        int e = getLineEnd(getLineFromPos(Math.max(getSelectionStart(), getSelectionEnd() - (isSelectionEmpty() ? 0 : 1))));
        StringBuilder out = new StringBuilder();
        for (String l : getTextStartEnd(s, e).split("(?<=\n)", -1)) if (!l.isEmpty()) out.append(f.apply(l));
        replace(s, e, out.toString());
    }
    private void changeSelection(java.util.function.UnaryOperator<String> f) {
        if (!isSelectionEmpty()) replaceSelection(f.apply(getSelectedText()));
    }
    public com.mathworks.mwswing.MJAbstractAction getUndoAction() { return action("Undo", () -> { if (fUndoManager.canUndo()) fUndoManager.undo(); }); }
    public com.mathworks.mwswing.MJAbstractAction getRedoAction() { return action("Redo", () -> { if (fUndoManager.canRedo()) fUndoManager.redo(); }); }
    public com.mathworks.mwswing.MJAbstractAction getCutAction() { return action("Cut", this::cut); }
    public com.mathworks.mwswing.MJAbstractAction getCopyAction() { return action("Copy", this::copy); }
    public com.mathworks.mwswing.MJAbstractAction getPasteAction() { return action("Paste", this::paste); }
    public com.mathworks.mwswing.MJAbstractAction getDeleteAction() { return action("Delete", () -> replaceSelection("")); }
    public com.mathworks.mwswing.MJAbstractAction getSelectAllAction() { return action("Select All", this::selectAll); }
    public com.mathworks.mwswing.MJAbstractAction getCommentAction() { return action("Comment", () -> changeLines(l -> "%" + l)); }
    public com.mathworks.mwswing.MJAbstractAction getUncommentAction() { return action("Uncomment", () -> changeLines(l -> l.replaceFirst("^(\\s*)%", "$1"))); }
    public com.mathworks.mwswing.MJAbstractAction getIndentAction() { return action("Increase Indent", () -> changeLines(l -> " ".repeat(com.mathworks.widgets.text.EditorPrefsAccessor.getSpacesPerIndent()) + l)); }
    public com.mathworks.mwswing.MJAbstractAction getUnindentAction() { return action("Decrease Indent", () -> changeLines(l -> l.replaceFirst("^( {1," + com.mathworks.widgets.text.EditorPrefsAccessor.getSpacesPerIndent() + "}|\t)", ""))); }

    /** The Tab key: in Emacs style indents the code's line to its block's depth; else inserts spaces to the next tab stop, or a tab, as the preferences say. */
    private void tabKey() throws BadLocationException {
        if (!isEditable()) return;
        int tab = com.mathworks.widgets.text.EditorPrefsAccessor.getSpacesPerTab(), pos = getSelectionStart();
        if (com.mathworks.widgets.text.EditorPrefsAccessor.isEmacsStyleTab() && M_MIME_TYPE.equals(getContentType())) smartIndent();
        else replaceSelection(com.mathworks.widgets.text.EditorPrefsAccessor.isTabChangedToSpaces() ? " ".repeat(tab - getTotalWidthInChars(getLineStart(getLineFromPos(pos)), pos) % tab) : "\t");
    }
    public com.mathworks.mwswing.MJAbstractAction getToUpperCaseAction() { return action("Upper Case", () -> changeSelection(String::toUpperCase)); }
    public com.mathworks.mwswing.MJAbstractAction getToLowerCaseAction() { return action("Lower Case", () -> changeSelection(String::toLowerCase)); }
    public com.mathworks.mwswing.MJAbstractAction getReverseCaseAction() {
        return action("Reverse Case", () -> changeSelection(t -> {
            StringBuilder b = new StringBuilder();
            for (char c : t.toCharArray()) b.append(Character.isUpperCase(c) ? Character.toLowerCase(c) : Character.toUpperCase(c));
            return b.toString();
        }));
    }
}
