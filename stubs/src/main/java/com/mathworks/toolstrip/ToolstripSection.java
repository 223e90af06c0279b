// Stand-in for the platform's toolstrip (com.mathworks.toolstrip), written from its callers.
package com.mathworks.toolstrip;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import com.mathworks.desktop.attr.Attribute;
import com.mathworks.desktop.attr.Attributes;
import com.mathworks.desktop.client.Client;

/** A titled group of tools in a tab. */
public class ToolstripSection implements Client {
    public static final Attribute<String> ALTERNATE_TITLE = new Attribute<String>("AlternateTitle", String.class);
    public static final Attribute<String> TITLE = Client.TITLE;

    private final String fName;
    private final JPanel fComponent = new JPanel();
    private final Attributes fAttributes = new Attributes(this);

    public ToolstripSection(String name, String title) {
        fName = name;
        fComponent.setName(name);
        fComponent.setLayout(new BoxLayout(fComponent, BoxLayout.X_AXIS));
        setAttribute(TITLE, title);
        fComponent.setBorder(BorderFactory.createTitledBorder(title == null ? name : title));
    }

    public String getName() { return fName; }
    public JComponent getComponent() { return fComponent; }
    public void add(JComponent tool) { fComponent.add(tool); fComponent.revalidate(); }
    public boolean isEmpty() { return fComponent.getComponentCount() == 0; }

    public <T> T getAttribute(Attribute<T> key) { return fAttributes.getAttribute(key); }

    public <T> void setAttribute(Attribute<T> key, T value) {
        fAttributes.setAttribute(key, value);
        if (key == ALTERNATE_TITLE || key == TITLE) {
            String shown = getAttribute(ALTERNATE_TITLE) != null ? getAttribute(ALTERNATE_TITLE) : getAttribute(TITLE);
            fComponent.setBorder(BorderFactory.createTitledBorder(shown == null ? fName : shown));
        }
    }
}
