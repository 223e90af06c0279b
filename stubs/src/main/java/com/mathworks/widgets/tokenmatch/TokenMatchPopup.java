// Stand-in for the platform's token match popup (com.mathworks.widgets.tokenmatch), written from its callers.
package com.mathworks.widgets.tokenmatch;

public class TokenMatchPopup {

    /** Told when the match indication should go and when the user clicks the popup. */
    public interface TokenMatchListener {
        void clearMatchIndications(java.awt.Rectangle glyphAnchorPointRect);

        void userClickedOnPopup();
    }

    private static final TokenMatchPopup sInstance = new TokenMatchPopup();
    private static final int DELAY = 1000;
    private javax.swing.Timer fTimer;
    private javax.swing.JWindow fPopup;

    public static TokenMatchPopup getInstance() {
        return sInstance;
    }

    public static java.awt.Color getHighlightBackgroundColor() {
        return new java.awt.Color(194, 233, 255);
    }

    /** After a delay, the listener clears the match indication. */
    public void startTimer(javax.swing.text.JTextComponent c, final TokenMatchListener listener) {
        stop();
        fTimer = new javax.swing.Timer(DELAY, new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                stop();
                listener.clearMatchIndications(null);
            }
        });
        fTimer.setRepeats(false);
        fTimer.start();
    }

    /**
     * As startTimer; when the mate (range[0]..range[1]) is scrolled out of view, a popup above the
     * component shows the mate's line; clicking it tells the listener.
     */
    public void startTimerAndShowPopupIfNecessary(final javax.swing.text.JTextComponent c, int[] range, boolean underline, int line,
                                                  final TokenMatchListener listener, com.mathworks.widgets.Tokenizer tokenizer) {
        startTimer(c, listener);
        try {
            java.awt.Rectangle r = c.modelToView(range[0]);
            if (r == null || c.getVisibleRect().contains(r) || !c.isShowing()) return;
            javax.swing.text.Element root = c.getDocument().getDefaultRootElement();
            javax.swing.text.Element el = root.getElement(root.getElementIndex(range[0]));
            String text = c.getDocument().getText(el.getStartOffset(), el.getEndOffset() - el.getStartOffset()).trim();
            javax.swing.JLabel label = new javax.swing.JLabel(text);
            label.setFont(c.getFont());
            label.setOpaque(true);
            label.setBackground(getHighlightBackgroundColor());
            label.addMouseListener(new java.awt.event.MouseAdapter() {
                public void mouseClicked(java.awt.event.MouseEvent e) {
                    hidePopup();
                    listener.userClickedOnPopup();
                }
            });
            fPopup = new javax.swing.JWindow(javax.swing.SwingUtilities.getWindowAncestor(c));
            fPopup.getContentPane().add(label);
            fPopup.pack();
            java.awt.Point p = c.getVisibleRect().getLocation();
            javax.swing.SwingUtilities.convertPointToScreen(p, c);
            fPopup.setLocation(p);
            fPopup.setVisible(true);
        } catch (javax.swing.text.BadLocationException e) {
            // no popup
        }
    }

    private void stop() {
        if (fTimer != null) fTimer.stop();
        fTimer = null;
        hidePopup();
    }

    private void hidePopup() {
        if (fPopup != null) fPopup.dispose();
        fPopup = null;
    }
}
