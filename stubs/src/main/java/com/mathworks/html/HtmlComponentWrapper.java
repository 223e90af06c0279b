// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

import java.util.Collection;
import javax.swing.JComponent;

/** An HTML component that hands every call to the component it wraps. */
public abstract class HtmlComponentWrapper<T extends HtmlComponent> extends HtmlComponent {

    private final T fWrapped;

    protected HtmlComponentWrapper(T wrapped) {
        fWrapped = wrapped;
    }

    public T getWrappedComponent() {
        return fWrapped;
    }

    public JComponent getComponent() {
        return fWrapped.getComponent();
    }

    public HtmlComponentIdentifier getId() {
        return fWrapped.getId();
    }

    public void setCurrentLocation(String location) {
        fWrapped.setCurrentLocation(location);
    }

    public String getCurrentLocation() {
        return fWrapped.getCurrentLocation();
    }

    public void setHtmlText(String html) {
        fWrapped.setHtmlText(html);
    }

    public String getHtmlText() {
        return fWrapped.getHtmlText();
    }

    public String getTitle() {
        return fWrapped.getTitle();
    }

    public void getSelectedText(HtmlDataListener<String> listener) {
        fWrapped.getSelectedText(listener);
    }

    public void findInPage(String text, Collection<FindOption> options, HtmlDataListener<Boolean> listener) {
        fWrapped.findInPage(text, options, listener);
    }

    public void executeScript(String script, HtmlDataListener<String> listener) {
        fWrapped.executeScript(script, listener);
    }

    public void print(HtmlDataListener<Boolean> listener) {
        fWrapped.print(listener);
    }

    public void addPageChangedListener(PageChangedListener listener) {
        fWrapped.addPageChangedListener(listener);
    }

    public void removePageChangedListener(PageChangedListener listener) {
        fWrapped.removePageChangedListener(listener);
    }

    public void addStatusTextListener(StatusTextListener listener) {
        fWrapped.addStatusTextListener(listener);
    }

    public void removeStatusTextListener(StatusTextListener listener) {
        fWrapped.removeStatusTextListener(listener);
    }

    public HtmlActions getActions() {
        return fWrapped.getActions();
    }

    public void setActions(HtmlActions actions) {
        fWrapped.setActions(actions);
    }

    public void dispose() {
        fWrapped.dispose();
    }
    public java.lang.Object disableNavigation() { return null; }
}
