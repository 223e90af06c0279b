package com.mathworks.mde.editor;

import com.mathworks.mde.desk.MLMainFrame;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.widgets.desk.DTFrame;
import com.mathworks.widgets.desk.Desktop;
import com.mathworks.widgets.text.mcode.variables.VariableStatusBarUtils;

public class EditorVariableHighlightingStatusInfoProvider implements VariableStatusBarUtils.VariableHighlightingLayerStatusInfoProvider {

    /**
     * Returns true iff the given value is equal to MATLAB's current status text.
     * @param value The value to compare to MATLAB's status text.
     * @return True iff the given value is equal to MATLAB's current status text.
     */
    public boolean matchesMatlabStatusText(String value) {
        // False when there is no desktop, the main frame is not an MLMainFrame, or MATLAB has no
        // status text. A null value therefore never matches.
        boolean match = false;
        final Desktop desktop = MatlabDesktopServices.getDesktop();
        if (desktop != null) {
            DTFrame frame = desktop.getMainFrame();
            if (frame != null && frame instanceof MLMainFrame) {
                MLMainFrame mlFrame = (MLMainFrame)frame;
                String status = mlFrame.getMatlabStatusText();
                if (status != null) {
                    match = status.equals(value);
                }
            }
        }

        return match;
    }
    
}
