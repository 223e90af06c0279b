// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Shows a find bar above an HTML panel and hides it when the bar asks to close. */
public class FindPanelHandler implements FindInPageHandler {

    private final HtmlPanel fPanel;
    private final FindPanel fFindPanel;

    private FindPanelHandler(HtmlPanel panel, FindPanel findPanel) {
        fPanel = panel;
        fFindPanel = findPanel;
        fFindPanel.setCloseListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                closeFindInPage();
            }
        });
    }

    public static FindPanelHandler getFindPanelHandler(HtmlPanel panel, FindPanel findPanel) {
        return new FindPanelHandler(panel, findPanel);
    }

    public void openFindInPage() {
        Container c = fPanel.getComponent();
        if (fFindPanel.getComponent().getParent() != c) {
            c.add(fFindPanel.getComponent(), BorderLayout.NORTH);
            c.revalidate();
        }
        fFindPanel.requestFocusInTextField();
    }

    public void closeFindInPage() {
        Container c = fPanel.getComponent();
        c.remove(fFindPanel.getComponent());
        c.revalidate();
        c.repaint();
    }
}
