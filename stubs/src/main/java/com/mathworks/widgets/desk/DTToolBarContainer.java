// Stand-in for the platform's desktop docking framework (com.mathworks.widgets.desk), written from its callers.
package com.mathworks.widgets.desk;

import java.awt.FlowLayout;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/** The row of tool bars below the toolstrip. */
public class DTToolBarContainer extends JPanel {
    private final Map<String, JToolBar> fToolBars = new LinkedHashMap<String, JToolBar>();

    public DTToolBarContainer() {
        super(new FlowLayout(FlowLayout.LEADING, 0, 0));
    }

    public void addToolBar(JToolBar toolBar, String title) { addToolBar(toolBar, title, null); }

    public void addToolBar(JToolBar toolBar, String title, String groupTitle) {
        String key = groupTitle == null ? title : groupTitle + "/" + title;
        removeToolBar(title, groupTitle);
        fToolBars.put(key, toolBar);
        add(toolBar);
        revalidate();
    }

    public void removeToolBar(String title, String groupTitle) {
        JToolBar old = fToolBars.remove(groupTitle == null ? title : groupTitle + "/" + title);
        if (old != null) {
            remove(old);
            revalidate();
        }
    }

    public int getToolBarCount() { return fToolBars.size(); }
}
