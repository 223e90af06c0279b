/*
 * Abstract link-click handler that joins the help UI handler base with the LinkClickedHandler
 * interface and adds no members.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.HelpLinkClickedHandler;
import com.mathworks.mlwidgets.html.LinkClickedHandler;

public abstract class HelpPanelLinkClickedHandler extends HelpLinkClickedHandler implements LinkClickedHandler {

}
