// Stand-in for the platform's message bar (com.mathworks.widgets.messagepanel), written from its callers.
package com.mathworks.widgets.messagepanel;

/**
 * A narrow vertical bar beside a document: a summary square at the top, then a mark for each
 * message at the height of its line. Clicking a mark or the square tells the listeners.
 */
public class MessagePanel<T> extends javax.swing.JPanel {
    public static final int PANEL_WIDTH = 14;
    private static final int SUMMARY_SIZE = 10;
    private static final int TOP = SUMMARY_SIZE + 8;
    private static final int MARK_HEIGHT = 3;

    private final MessageModel<T> fModel;
    private final MessagePanelPainter<T> fPainter;
    private final java.util.List<MessagePanelListener<T>> fListeners = new java.util.concurrent.CopyOnWriteArrayList<MessagePanelListener<T>>();
    private boolean fValid = true;

    public MessagePanel(MessageModel<T> model, MessagePanelPainter<T> painter) {
        fModel = model;
        fPainter = painter;
        setPreferredSize(new java.awt.Dimension(PANEL_WIDTH, 100));
        setToolTipText("");
        model.addChangeListener(e -> repaint());
        addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent e) {
                if (isOverSummary(e)) {
                    for (MessagePanelListener<T> l : fListeners) l.summarySquareClicked(true);
                    return;
                }
                int index = messageAt(e.getY());
                if (index >= 0) for (MessagePanelListener<T> l : fListeners) l.messageClicked(fModel.getMessageAt(index));
            }
        });
    }

    public void addListener(MessagePanelListener<T> listener) {
        fListeners.add(listener);
    }

    public void removeListener(MessagePanelListener<T> listener) {
        fListeners.remove(listener);
    }

    /** An invalid panel (the model is being rebuilt) paints no marks. */
    public void setPanelValid(boolean valid) {
        fValid = valid;
        repaint();
    }

    public boolean isOverSummary(java.awt.event.MouseEvent e) {
        return e.getY() < TOP;
    }

    /** The y of the mark at the fraction of the document (0 top, 1 bottom), from the top of the mark area. */
    public int getMessageBarPercentage(double itemFraction) {
        return (int) ((getHeight() - TOP - MARK_HEIGHT) * itemFraction);
    }

    private int markY(int index) {
        int lines = Math.max(1, fModel.getLineCount());
        return TOP + getMessageBarPercentage(fModel.getLineNumberAt(index) / (double) lines);
    }

    private int messageAt(int y) {
        for (int i = 0; i < fModel.getMessageCount(); i++) {
            int my = markY(i);
            if (y >= my - 2 && y <= my + MARK_HEIGHT + 2) return i;
        }
        return -1;
    }

    protected void paintComponent(java.awt.Graphics g) {
        super.paintComponent(g);
        java.awt.Graphics2D g2 = (java.awt.Graphics2D) g;
        g2.setPaint(fPainter.getPaintForSummary(fModel));
        g2.fillRect((getWidth() - SUMMARY_SIZE) / 2, 4, SUMMARY_SIZE, SUMMARY_SIZE);
        if (!fValid) return;
        for (int i = 0; i < fModel.getMessageCount(); i++) {
            g2.setPaint(fPainter.getPaintForMessage(fModel.getMessageAt(i)));
            g2.fillRect(2, markY(i), getWidth() - 4, MARK_HEIGHT);
        }
    }
}
