// Stand-in for the platform's breakpoints classes (com.mathworks.widgets.editor.breakpoints), written from their callers.
package com.mathworks.widgets.editor.breakpoints;

/**
 * The breakpoint margin beside one text view: a dot at each line that has breakpoints (red, yellow
 * when conditional, grey when out of step with the engine; a ring when all of them are disabled); a click on a line hands it to the
 * margin's click listener, which sets or clears a breakpoint there; a right-click shows the margin's menu for the line.
 */
public class BreakpointView<T> extends javax.swing.JComponent {
    /** The margin's background, beside a text pane. */
    public static class Background extends javax.swing.JPanel {
        public Background() { setPreferredSize(new java.awt.Dimension(16, 0)); }
        public Background(com.mathworks.widgets.text.STPInterface pane) { this(); }
    }

    private com.mathworks.matlab.api.debug.BreakpointModel<T> fModel;
    private com.mathworks.matlab.api.debug.ContextMenuListener fClickListener;
    private javax.swing.text.JTextComponent fText;
    private com.mathworks.matlab.api.debug.BreakpointUiInfoProvider<T> fUiInfo;
    private com.mathworks.matlab.api.debug.BreakpointMarginPopUpMenu<T> fPopup;

    public BreakpointView() { }

    @SuppressWarnings("unchecked")
    public BreakpointView(java.lang.Object model, java.lang.Object clickListener, java.lang.Object syntaxPane, java.lang.Object cmdManager, com.mathworks.matlab.api.debug.ViewProviderKey key, java.lang.Object uiInfo, com.mathworks.matlab.api.debug.BreakpointMarginPopUpMenu popupMenu) {
        fModel = (com.mathworks.matlab.api.debug.BreakpointModel<T>) model;
        fClickListener = (com.mathworks.matlab.api.debug.ContextMenuListener) clickListener;
        fText = key instanceof javax.swing.text.JTextComponent ? (javax.swing.text.JTextComponent) key : null;
        fUiInfo = (com.mathworks.matlab.api.debug.BreakpointUiInfoProvider<T>) uiInfo;
        fPopup = popupMenu;
        setPreferredSize(new java.awt.Dimension(16, 0));
        setOpaque(true);
        setBackground(java.awt.Color.WHITE);
        addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mousePressed(java.awt.event.MouseEvent e) {
                int line = lineAt(e.getY());
                if (line >= 0 && javax.swing.SwingUtilities.isLeftMouseButton(e) && fClickListener != null) fClickListener.respondToClick(line);
                if (line >= 0 && javax.swing.SwingUtilities.isRightMouseButton(e) && fPopup != null && fModel != null) {
                    javax.swing.JPopupMenu menu = fPopup.buildPopupMenu(line, fModel.getBreakpointsAt(line), fModel.getNumberOfPossibleInLineBreakpoints(line));
                    if (menu != null) menu.show(BreakpointView.this, e.getX(), e.getY());
                }
            }
        });
        setToolTipText("");
    }

    private javax.swing.text.Element root() {
        return fText.getDocument().getDefaultRootElement();
    }

    private int lineAt(int y) {
        if (fText == null) return -1;
        int pos = fText.viewToModel2D(new java.awt.Point(0, y));
        return pos < 0 ? -1 : root().getElementIndex(pos);
    }

    @Override
    public String getToolTipText(java.awt.event.MouseEvent e) {
        int line = lineAt(e.getY());
        java.util.Collection<T> at = line < 0 || fModel == null ? null : fModel.getBreakpointsAt(line);
        return at == null || at.isEmpty() || fUiInfo == null ? null : fUiInfo.generateToolTipText(at, true, false);
    }

    @Override
    protected void paintComponent(java.awt.Graphics g) {
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        if (fText == null || fModel == null) return;
        ((java.awt.Graphics2D) g).setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
        for (int line = 0; line < root().getElementCount(); line++) {
            java.util.Collection<T> at = fModel.getBreakpointsAt(line);
            if (at == null || at.isEmpty()) continue;
            try {
                java.awt.geom.Rectangle2D r = fText.modelToView2D(root().getElement(line).getStartOffset());
                if (r == null) continue;
                boolean live = fModel.areBreakpointsLive();
                Object style = fUiInfo == null ? DefaultBreakpointStyle.SINGLE : fUiInfo.getBreakpointStyle(at, live);
                g.setColor(style == DefaultBreakpointStyle.OUT_OF_SYNC ? java.awt.Color.GRAY
                        : style == DefaultBreakpointStyle.CONDITIONAL ? new java.awt.Color(0xE0A000) : new java.awt.Color(0xD02020));
                int d = Math.min(10, (int) r.getHeight() - 2);
                boolean enabled = false;
                for (T b : at) enabled |= !(b instanceof com.mathworks.matlab.api.debug.Breakpoint) || ((com.mathworks.matlab.api.debug.Breakpoint) b).isEnabled();
                if (enabled) g.fillOval((getWidth() - d) / 2, (int) (r.getY() + (r.getHeight() - d) / 2), d, d);
                else g.drawOval((getWidth() - d) / 2, (int) (r.getY() + (r.getHeight() - d) / 2), d - 1, d - 1);
            } catch (javax.swing.text.BadLocationException e) {
                // the line went away while painting
            }
        }
    }
}
