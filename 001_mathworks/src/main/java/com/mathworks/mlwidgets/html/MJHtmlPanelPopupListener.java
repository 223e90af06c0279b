package com.mathworks.mlwidgets.html;

import com.mathworks.html.HtmlContainer;
import com.mathworks.html.HtmlPanel;
import com.mathworks.html.NewBrowserEvent;
import com.mathworks.html.NewBrowserListener;

/**
 * Base class for listening for pop-up requests.
 * Sub-class MJHtmlPanelPopupListener when you need to override the default popup handler.
 * The sub-class must implement afterNewBrowserCreated.
 */
public abstract class MJHtmlPanelPopupListener implements NewBrowserListener {
        
    /**
     * Wraps the newly created panel in an MJHtmlPanel and passes it on to the sub-class.
     */
    public final HtmlContainer afterNewBrowserCreated(NewBrowserEvent event, HtmlPanel htmlPanel) {
        // This also registers the new panel and queues its deferred setup.
        MJHtmlPanel mjHtmlPanel = MJHtmlPanel.createBrowser(htmlPanel);
                
        return afterNewBrowserCreated(event, mjHtmlPanel);
    }
   
    /**
     * You need to return an HtmlContainer from this method when overriding the default popup handler.
     * @param event Event that triggers the popup.
     * @param mjHtmlPanel Default created html panel for this pop-up.
     * @return The handle of a web browser to which the event can be directed.
     */
    protected abstract HtmlContainer afterNewBrowserCreated(NewBrowserEvent event, MJHtmlPanel mjHtmlPanel);

}
