// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The listeners of a lightweight browser: page, status text and title changes. */
public class LightweightBrowserEvents {

    private final List<PageChangedListener> fPage = new CopyOnWriteArrayList<PageChangedListener>();
    private final List<StatusTextListener> fStatus = new CopyOnWriteArrayList<StatusTextListener>();
    private final List<HtmlDataListener<String>> fTitle = new CopyOnWriteArrayList<HtmlDataListener<String>>();

    public void addPageChangedListener(PageChangedListener l) {
        fPage.add(l);
    }

    public void removePageChangedListener(PageChangedListener l) {
        fPage.remove(l);
    }

    public void addStatusTextListneer(StatusTextListener l) {
        fStatus.add(l);
    }

    public void removeStatusTextListener(StatusTextListener l) {
        fStatus.remove(l);
    }

    public void addTitleChangeListener(HtmlDataListener<String> l) {
        fTitle.add(l);
    }

    /** The title changes first, then the page (whose listeners may shorten the title of an address). */
    public void firePageChanged(String title, Url url) {
        for (HtmlDataListener<String> l : fTitle) {
            l.dataRetrieved(title);
        }
        PageChangedEvent e = new PageChangedEvent(title, url);
        for (PageChangedListener l : fPage) {
            l.pageChanged(e);
        }
    }

    public void fireStatusChanged(String text) {
        StatusTextChangedEvent e = new StatusTextChangedEvent(text);
        for (StatusTextListener l : fStatus) {
            l.statusChanged(e);
        }
    }
}
