package com.mathworks.mlwidgets.importtool;

import com.mathworks.mlwidgets.actionbrowser.ActionToolTip;
import com.mathworks.mlwidgets.actionbrowser.HelpPopupLauncher;

/**
 * Interface for components to show tool tip on mouse prompt
 */
public interface ICustomActionTooltipComponent {
    /**
     * Implementations supply the help launcher and function name used for the tooltip.
     */
    HelpPopupLauncher getHelpPopupLauncher();
    
    String getFunctionName();
    
    void setTooltipComponent(ActionToolTip component);
    
    void hideOtherComponents();
}
