/*
 * Supplies the help UI with toolbars, icon-only buttons and icons for standard browser actions,
 * built from the shared MJ Swing components and the common icon sets.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.common.icons.CommonIcon;
import com.mathworks.common.icons.MiscellaneousIcon;
import com.mathworks.help.helpui.ComponentHelper;
import com.mathworks.html.StandardHtmlActionId;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJToolBar;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToolBar;

public class HelpComponentHelper implements ComponentHelper {

    @Override
    public JToolBar createToolbar() {
        return new MJToolBar();
    }

    @Override
    public JButton createButton(Action action) {
        MJButton button = new MJButton(action);
        // Only the action's icon shows on the button, and the toolbar helper then applies toolbar
        // button styling.
        button.setHideActionText(true);
        MJToolBar.configureButton(button);
        
        return button;
    }

    @Override
    public Icon getIcon(StandardHtmlActionId actionId, String fallbackResource) {
        // Each listed browser action maps to a fixed common icon; view-source uses the XML icon.
        // Any other id returns null, and the fallback resource name is not read here.
        switch (actionId) {
            case COPY:
                return CommonIcon.COPY.getIcon();
            case FIND:
                return CommonIcon.FIND.getIcon();
            case GO_BACK:
                return CommonIcon.BACKWARD.getIcon();
            case GO_FORWARD:
                return CommonIcon.FORWARD.getIcon();
            case HOME:
                return CommonIcon.HOME.getIcon();
            case PRINT:
                return CommonIcon.PRINT.getIcon();
            case RELOAD:
                return CommonIcon.REFRESH.getIcon();
            case SAVE_AS:
                return CommonIcon.SAVE_AS.getIcon();
            case VIEW_SOURCE:
                return MiscellaneousIcon.VIEW_XML.getIcon();
            default:
                return null;
        }
    }
}
