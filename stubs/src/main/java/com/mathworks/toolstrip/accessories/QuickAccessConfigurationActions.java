// Stand-in for the platform's toolstrip (com.mathworks.toolstrip), written from its callers.
package com.mathworks.toolstrip.accessories;

import java.awt.event.ActionEvent;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolstrip.factory.TSToolPath;

/** Actions that change the tools of a quick access bar. */
public class QuickAccessConfigurationActions {
    /** Adds the tool to the bar, or takes it off when it is there. */
    public static class ToggleToolAction extends MJAbstractAction {
        private final QuickAccessToolBar fBar;
        private final TSToolPath fPath;
        private final int fIndex;

        public ToggleToolAction(QuickAccessToolBar bar, String label, TSToolPath path, int index) {
            super(label);
            fBar = bar;
            fPath = path;
            fIndex = index;
            setSelected(bar.getConfiguration().containsTool(path));
        }

        public void actionPerformed(ActionEvent e) {
            if (fBar.getConfiguration().containsTool(fPath)) {
                fBar.getConfiguration().removeTool(fPath);
                setSelected(false);
            } else {
                if (fIndex < 0) fBar.getConfiguration().addTool(fPath);
                else fBar.getConfiguration().insertTool(fIndex, fPath);
                setSelected(true);
            }
        }
    }
}
