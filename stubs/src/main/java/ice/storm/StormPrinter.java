// Stand-in for the ICEbrowser engine (commercial renderer): hands on to Swing's JEditorPane, written from its callers.
package ice.storm;

import java.awt.Graphics;
import java.awt.Graphics2D;
import javax.swing.JEditorPane;

/** Prints a page in slices of the page size: layoutNextPage moves to the next slice while there is one. */
public class StormPrinter {

    private final JEditorPane fPane;
    private int fWidth;
    private int fHeight;
    private int fPage = -1;

    StormPrinter(JEditorPane pane) {
        fPane = pane;
    }

    public void setPageSize(int width, int height) {
        fWidth = width;
        fHeight = height;
        fPage = -1;
    }

    public boolean layoutNextPage() {
        if (fHeight <= 0) {
            return false;
        }
        if (fWidth > 0 && fPane.getWidth() != fWidth) {
            fPane.setSize(fWidth, fPane.getPreferredSize().height);
        }
        int total = Math.max(fPane.getPreferredSize().height, 1);
        if ((fPage + 1) * fHeight >= total) {
            return false;
        }
        fPage++;
        return true;
    }

    public void printPage(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.clipRect(0, 0, fWidth, fHeight);
            g2.translate(0, -Math.max(fPage, 0) * fHeight);
            fPane.printAll(g2);
        } finally {
            g2.dispose();
        }
    }
}
