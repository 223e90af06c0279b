/*
 * Builds a "NewBrowserActions" group holding two Swing actions, New Tab and New Window, with
 * labels taken from a resource bundle. When fired, each action fetches the new-browser listener
 * from the browser's new-window handler. It then passes a user-requested NewBrowserEvent of its
 * own type to LightweightBrowserPanel.requestNewBrowser. The browser is captured when the action
 * is built, so the actions always act on that one browser.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.html.HtmlActionGroup;
import com.mathworks.html.NavigableLightweightBrowser;
import com.mathworks.html.NewBrowserEvent;
import com.mathworks.html.NewLightweightBrowserListener;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;

class LightweightBrowserNewBrowserActionGroup extends HtmlActionGroup
{
    /**
     * Loaded once when the class initializes. A missing bundle makes class loading fail, and a
     * missing key makes getLabel throw.
     */
    private static final ResourceBundle fResBundle =
        ResourceBundle.getBundle("com.mathworks.html.resources.RES_HtmlPanel");

    LightweightBrowserNewBrowserActionGroup(NavigableLightweightBrowser browser)
    {
        super("NewBrowserActions", createNewBrowserActionGroup(browser));
    }

    private static Map<String, Action> createNewBrowserActionGroup(NavigableLightweightBrowser browser)
    {
        Map<String, Action> actions = new HashMap<String, Action>();

        Action newTabAction =
            new NewTabAction(getLabel("NewTab"), browser);
        Action newWindowAction =
            new NewWindowAction(getLabel("NewWindow"), browser);

        // These keys are also the ids passed to getLabel, so renaming one changes which bundle
        // entry labels the action.
        actions.put("NewTab", newTabAction);
        actions.put("NewWindow", newWindowAction);
        
        return actions;
    }

    private static String getLabel(String id)
    {
        // For example, "NewTab" becomes the key "action.label.newtab". Locale.ENGLISH keeps the
        // lowercasing the same under any default locale, such as Turkish, where "I" would
        // otherwise lowercase to a dotless i.
        return fResBundle.getString("action.label." + id.toLowerCase(Locale.ENGLISH));
    }
    
    private static class NewTabAction extends AbstractAction
    {
        private final NavigableLightweightBrowser iBrowser;

        private NewTabAction(String s, NavigableLightweightBrowser browser)
        {
            super(s);
            iBrowser = browser;
        }

        public void actionPerformed(ActionEvent ae)
        {
            doNewBrowserAction(NewBrowserEvent.NewBrowserType.NEW_TAB, iBrowser);
        }
    }

    private static class NewWindowAction extends AbstractAction
    {
        private final NavigableLightweightBrowser iBrowser;

        private NewWindowAction(String s, NavigableLightweightBrowser browser)
        {
            super(s);
            iBrowser = browser;
        }

        @Override
        public void actionPerformed(ActionEvent ae)
        {
            doNewBrowserAction(NewBrowserEvent.NewBrowserType.NEW_WINDOW, iBrowser);
        }
    }
    
    private static void doNewBrowserAction(NewBrowserEvent.NewBrowserType type, NavigableLightweightBrowser browser)
    {
        final NewLightweightBrowserListener listener =
           browser.getLightWeightNewWindowHandler().getLightweightNewBrowserListener();

        // If the handler has no listener, the action silently does nothing.
        if (listener != null)
        {
            LightweightBrowserPanel.requestNewBrowser(new NewBrowserEvent(null, type, NewBrowserEvent.RequestType.USER_REQUEST, true), listener);
        }
    }
}
