// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

/** An HTML component that shows no HTML: it keeps the text and location it is given in a text area. */
public class DummyHtmlComponent extends HtmlComponent {

    public static final HtmlComponentIdentifier ID = new HtmlComponentIdentifier() {
        public String getUniqueId() {
            return "DUMMY";
        }

        public boolean isSupported() {
            return true;
        }

        public boolean beforeSetAsDefault() {
            return true;
        }
    };

    private final JComponent fComponent;
    private final JTextComponent fText;
    private final List<PageChangedListener> fPageListeners = new CopyOnWriteArrayList<PageChangedListener>();
    private String fLocation = "";

    public DummyHtmlComponent(Component component, JTextComponent text) {
        if (component instanceof JComponent) {
            fComponent = (JComponent) component;
        } else {
            fComponent = new JPanel(new BorderLayout());
            fComponent.add(component, BorderLayout.CENTER);
        }
        fText = text;
    }

    public JComponent getComponent() {
        return fComponent;
    }

    public HtmlComponentIdentifier getId() {
        return ID;
    }

    public void setCurrentLocation(String location) {
        fLocation = location;
        fText.setText(location);
        firePageChanged();
    }

    public String getCurrentLocation() {
        return fLocation;
    }

    public void setHtmlText(String html) {
        fLocation = "";
        fText.setText(html);
        firePageChanged();
    }

    private void firePageChanged() {
        PageChangedEvent e = new PageChangedEvent(getTitle(), Url.parseSilently(fLocation));
        for (PageChangedListener l : fPageListeners) {
            l.pageChanged(e);
        }
    }

    public String getHtmlText() {
        return fText.getText();
    }

    public String getTitle() {
        return fLocation;
    }

    public void getSelectedText(HtmlDataListener<String> listener) {
        if (listener != null) {
            listener.dataRetrieved(fText.getSelectedText());
        }
    }

    public void findInPage(String text, Collection<FindOption> options, HtmlDataListener<Boolean> listener) {
        boolean found = text != null && !text.isEmpty() && fText.getText().contains(text);
        if (listener != null) {
            listener.dataRetrieved(found);
        }
    }

    public void executeScript(String script, HtmlDataListener<String> listener) {
        if (listener != null) {
            listener.dataRetrieved(null);
        }
    }

    public void print(HtmlDataListener<Boolean> listener) {
        if (listener != null) {
            listener.dataRetrieved(false);
        }
    }

    public void addPageChangedListener(PageChangedListener listener) {
        fPageListeners.add(listener);
    }

    public void removePageChangedListener(PageChangedListener listener) {
        fPageListeners.remove(listener);
    }

    public void addStatusTextListener(StatusTextListener listener) {
    }

    public void removeStatusTextListener(StatusTextListener listener) {
    }
}
