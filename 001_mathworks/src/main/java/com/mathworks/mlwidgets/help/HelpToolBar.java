/*
 * Help browser toolbar that passes the standard HTML actions, component helper and custom buttons
 * on to HelpBrowserToolBar, then tags its Swing component with a client property that points back
 * at this object.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.ComponentHelper;
import com.mathworks.help.helpui.HelpBrowserToolBar;
import com.mathworks.html.StandardHtmlActionId;
import com.mathworks.mwswing.MJButton;
import com.mathworks.widgets.ComponentBuilder;

import java.util.Collection;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JComponent;

public class HelpToolBar extends HelpBrowserToolBar implements ComponentBuilder {

    public HelpToolBar(Map<StandardHtmlActionId, ? extends Action> standardHtmlActions, ComponentHelper componentHelper, Collection<MJButton> customButtons) {
        super((Map) standardHtmlActions, componentHelper, customButtons);
        // Lets code that holds only the Swing component reach this toolbar through the
        // mwjavaguitest.instance property.
        getComponent().putClientProperty("mwjavaguitest.instance", this);
    }

    @Override
    public JComponent getComponent() {
        return super.getComponent();
    }
}
