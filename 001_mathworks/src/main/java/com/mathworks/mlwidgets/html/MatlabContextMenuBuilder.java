package com.mathworks.mlwidgets.html;

import com.mathworks.html.DefaultContextMenuBuilder;
import com.mathworks.html.HtmlComponent;
import com.mathworks.mlwidgets.MatlabHtmlActionsDecorator;
import com.mathworks.mwswing.MJAbstractAction;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * This class customises the HtmlContextMenuBuilder that is provided by MATLAB for the
 * MATLAB specific context menu actions.
 * 
 * Different HTML components needs different behaviour so this class provides hooks to allow
 * the specific behaviour to be overridden.
 **/
public class MatlabContextMenuBuilder extends DefaultContextMenuBuilder {
    private final HtmlComponent fHtmlPanel;

    public MatlabContextMenuBuilder(HtmlComponent htmlPanel, OpenBrowserStrategies defaultBrowserStrategies) {
        this(htmlPanel, defaultBrowserStrategies, null);
    }

    public MatlabContextMenuBuilder(HtmlComponent htmlPanel, OpenBrowserStrategies defaultBrowserStrategies, MatlabContextMenuCustomAction customAction) {
        // The panel must be assigned before the wrapper is built, because the wrapper reads its
        // current location.
        fHtmlPanel = htmlPanel;

        //For empty space within the HTML we allow the integrating API to provide custom actions
        Action customerEmptyAction = getCustomEmptyActionWrapper(customAction);

        //This is the set of actions that open the URL location/resource that the user
        //right-clicked on within the HTML
        fHtmlActionDecorator = new MatlabHtmlActionsDecorator(defaultBrowserStrategies,customerEmptyAction);
    }

    //If the MatlabContextMenuCustomAction is available then:
    //
    //1) Create an MJAbstractAction using the objects label
    //2) Have it call doAction with the current location
    //3) Set enabled based the result of enableAction
    //4) Return the new Action
    //otherwise return null
    private Action getCustomEmptyActionWrapper(final MatlabContextMenuCustomAction matlabContextMenuCustomAction) {
        // The location is read from the panel each time it is needed, so both doAction and the
        // enabled state use the location at the time of the click.
        if (matlabContextMenuCustomAction != null) {
            MJAbstractAction customEmptyAction = new MJAbstractAction(matlabContextMenuCustomAction.getLabel()) {
                public void actionPerformed(ActionEvent e) {
                    matlabContextMenuCustomAction.doAction(fHtmlPanel.getCurrentLocation());
                }

                public boolean isEnabled() {
                    return matlabContextMenuCustomAction.enableAction(fHtmlPanel.getCurrentLocation());
                }

                public String getComponentName() {
                    return matlabContextMenuCustomAction.getComponentName();
                }
            };
            customEmptyAction.setEnabled(matlabContextMenuCustomAction.enableAction(fHtmlPanel.getCurrentLocation()));
            return customEmptyAction;
        }
        // A null custom action means no extra item is offered for empty space.
        return null;
    }
}
