// Stand-in for the ICEbrowser engine (commercial renderer): hands on to Swing's JEditorPane, written from its callers.
package ice.storm;

import java.awt.Rectangle;
import javax.swing.JEditorPane;

/** The scrolling pane of a page. */
public class DocPane {

    private final JEditorPane fPane;

    DocPane(JEditorPane pane) {
        fPane = pane;
    }

    public int getScrollY() {
        return fPane.getVisibleRect().y;
    }

    public int getScrollMaxY() {
        return Math.max(0, fPane.getHeight() - fPane.getVisibleRect().height);
    }

    public void setScrollPosition(int x, int y) {
        Rectangle r = fPane.getVisibleRect();
        fPane.scrollRectToVisible(new Rectangle(x, y, r.width, r.height));
    }

    public void reqFocus() {
        fPane.requestFocusInWindow();
    }
}
