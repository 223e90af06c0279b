/*
 * Puts the help browser toolbar behind the ComponentBuilder interface and tags its component with
 * the instance under the "mwjavaguitest.instance" client property.
 */
package com.mathworks.mlwidgets.graphics;

import com.mathworks.help.helpui.ComponentHelper;
import com.mathworks.help.helpui.HelpBrowserToolBar;
import com.mathworks.html.StandardHtmlActionId;
import com.mathworks.mwswing.MJButton;
import com.mathworks.widgets.ComponentBuilder;

import java.util.Collection;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JComponent;

class HelpToolBar extends HelpBrowserToolBar implements ComponentBuilder {

    HelpToolBar(Map<StandardHtmlActionId, ? extends Action> actions, ComponentHelper ch, Collection<MJButton> buttons) {
        // The raw Map cast lets the wildcard-typed map pass to the superclass constructor.
        super((Map) actions, ch, buttons);
        getComponent().putClientProperty("mwjavaguitest.instance", this);
    }

    /**
     * Public override that hands back the superclass component, meeting the ComponentBuilder
     * contract.
     */
    public JComponent getComponent() {
        return super.getComponent();
    }
}
