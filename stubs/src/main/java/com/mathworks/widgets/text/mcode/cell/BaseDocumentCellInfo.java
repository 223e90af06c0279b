// Stand-in for the platform's code widgets (com.mathworks.widgets.text.mcode.cell): the code sections of a document, which start at lines that begin with "%%".
package com.mathworks.widgets.text.mcode.cell;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;

public class BaseDocumentCellInfo {
    /** One section: its start offset and its length. */
    public static class BaseDocumentCell {
        private final int fStart, fLength;
        public BaseDocumentCell(int start, int length) { fStart = start; fLength = length; }
        public int getStartPosition() { return fStart; }
        public int getLength() { return fLength; }
    }

    private final Document fDocument;
    private int[] fLastCell;

    public BaseDocumentCellInfo() { this(com.mathworks.widgets.text.EditorPreferencesLookup.newDocument("text/plain")); }
    public BaseDocumentCellInfo(Document document) { fDocument = document; }
    public BaseDocumentCellInfo(org.netbeans.editor.BaseDocument document) { this((Document) document); }

    public org.netbeans.editor.BaseDocument getDocument() { return (org.netbeans.editor.BaseDocument) fDocument; }

    private String line(int i) {
        Element e = fDocument.getDefaultRootElement().getElement(i);
        try {
            return fDocument.getText(e.getStartOffset(), e.getEndOffset() - e.getStartOffset());
        } catch (BadLocationException ex) {
            return "";
        }
    }

    private static boolean isTitle(String line) {
        String t = line.trim();
        return t.equals("%%") || t.startsWith("%% ") || t.startsWith("%%\t");
    }

    /** Zero-based lines that start a section. */
    public int[] getTitleLines() {
        int n = fDocument.getDefaultRootElement().getElementCount();
        java.util.List<Integer> l = new java.util.ArrayList<Integer>();
        for (int i = 0; i < n; i++) if (isTitle(line(i))) l.add(i);
        int[] r = new int[l.size()];
        for (int i = 0; i < r.length; i++) r[i] = l.get(i);
        return r;
    }

    public boolean isOneImplicitCell() { return getTitleLines().length == 0; }

    /** Zero-based start lines of the sections (line 0 begins the first one). */
    public int[] getAllCellStarts() {
        int[] t = getTitleLines();
        if (t.length > 0 && t[0] == 0) return t;
        int[] r = new int[t.length + 1];
        System.arraycopy(t, 0, r, 1, t.length);
        return r;
    }

    /** Start and end line of each section, in pairs. */
    public int[] getAllCellStartsAndEnds() {
        int[] s = getAllCellStarts();
        int last = fDocument.getDefaultRootElement().getElementCount() - 1;
        int[] r = new int[s.length * 2];
        for (int i = 0; i < s.length; i++) {
            r[2 * i] = s[i];
            r[2 * i + 1] = i + 1 < s.length ? s[i + 1] - 1 : last;
        }
        return r;
    }

    /** Start and end lines of the section around an offset. */
    public int[] getStartAndEndOfCell(int offset) {
        int line = fDocument.getDefaultRootElement().getElementIndex(offset);
        int[] se = getAllCellStartsAndEnds();
        for (int i = 0; i < se.length; i += 2) {
            if (line >= se[i] && line <= se[i + 1]) return new int[] {se[i], se[i + 1]};
        }
        return new int[] {0, fDocument.getDefaultRootElement().getElementCount() - 1};
    }

    /** Start and end offsets of the section around an offset. */
    private int[] offsets(int offset) {
        Element root = fDocument.getDefaultRootElement();
        int[] se = getStartAndEndOfCell(offset);
        return new int[] {root.getElement(se[0]).getStartOffset(), Math.min(root.getElement(se[1]).getEndOffset(), fDocument.getLength())};
    }

    public BaseDocumentCell getCellAtCaret(int offset) {
        int[] se = offsets(offset);
        return new BaseDocumentCell(se[0], se[1] - se[0]);
    }

    public String getCellTextAtCaret(int offset) {
        int[] se = offsets(offset);
        try {
            return fDocument.getText(se[0], se[1] - se[0]);
        } catch (BadLocationException e) {
            return "";
        }
    }

    /** Start line of the section before the one at an offset. */
    public int getPrevCellStartLine(int offset) {
        int line = fDocument.getDefaultRootElement().getElementIndex(offset);
        int[] s = getAllCellStarts();
        int cur = 0;
        for (int i = 0; i < s.length; i++) if (s[i] <= line) cur = i;
        return s[Math.max(0, cur - 1)];
    }

    /** Start line of the section after the one at an offset. */
    public int getNextCellStartLine(int offset) {
        int line = fDocument.getDefaultRootElement().getElementIndex(offset);
        for (int s : getAllCellStarts()) if (s > line) return s;
        return line;
    }

    public void storeCurrentCell(int offset) { fLastCell = getStartAndEndOfCell(offset); }

    public boolean isCellSameAsLast(int offset) { return fLastCell != null && java.util.Arrays.equals(fLastCell, getStartAndEndOfCell(offset)); }
}
