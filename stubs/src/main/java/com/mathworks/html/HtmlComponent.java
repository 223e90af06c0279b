// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

import java.util.Collection;
import javax.swing.JComponent;

/** An HTML browser component. */
public abstract class HtmlComponent {

    private HtmlActions fActions;

    public abstract JComponent getComponent();

    public abstract HtmlComponentIdentifier getId();

    public abstract void setCurrentLocation(String location);

    public abstract String getCurrentLocation();

    public abstract void setHtmlText(String html);

    public abstract String getHtmlText();

    public abstract String getTitle();

    public abstract void getSelectedText(HtmlDataListener<String> listener);

    public abstract void findInPage(String text, Collection<FindOption> options, HtmlDataListener<Boolean> listener);

    public void executeScript(String script) {
        executeScript(script, null);
    }

    public abstract void executeScript(String script, HtmlDataListener<String> listener);

    public abstract void print(HtmlDataListener<Boolean> listener);

    public abstract void addPageChangedListener(PageChangedListener listener);

    public abstract void removePageChangedListener(PageChangedListener listener);

    public abstract void addStatusTextListener(StatusTextListener listener);

    public abstract void removeStatusTextListener(StatusTextListener listener);

    /** The component's actions: those set on it, else the basic ones (back, forward, reload, copy, print). */
    public HtmlActions getActions() {
        if (fActions == null) fActions = new BasicHtmlActions(this, new DefaultHtmlActionLabels(), null);
        return fActions;
    }

    public void setActions(HtmlActions actions) {
        fActions = actions;
    }

    public void dispose() {
    }
    /** Shows the page at the given address. */
    public void setCurrentLocation(Url url) {
        setCurrentLocation(url.toString());
    }
}
