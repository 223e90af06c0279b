// Stand-in for the platform's toolstrip (com.mathworks.toolstrip), written from its callers.
package com.mathworks.toolstrip;

import java.awt.FlowLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import com.mathworks.desktop.attr.Attribute;
import com.mathworks.desktop.attr.Attributes;
import com.mathworks.desktop.client.ClientCollection;

/** A tab that lays its sections out left to right. */
public class DefaultToolstripTab implements ToolstripTab {
    private final String fName;
    private final ClientCollection<ToolstripSection> fModel = new ClientCollection<ToolstripSection>();
    private final Attributes fAttributes = new Attributes(this);
    private final JPanel fComponent = new JPanel(new FlowLayout(FlowLayout.LEADING, 2, 2));
    private Toolstrip fToolstrip;

    public DefaultToolstripTab(String name) {
        fName = name;
        fComponent.setName(name);
        fModel.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                fComponent.removeAll();
                for (ToolstripSection s : fModel) fComponent.add(s.getComponent());
                fComponent.revalidate();
            }
        });
    }

    public DefaultToolstripTab(String name, String title) {
        this(name);
        setAttribute(TITLE, title);
    }

    public String getName() { return fName; }
    public ClientCollection<ToolstripSection> getModel() { return fModel; }
    public JComponent getComponent() { return fComponent; }
    public void add(ToolstripSection section) { fModel.add(section); }
    public void remove(ToolstripSection section) { fModel.remove(section); }
    public <T> T getAttribute(Attribute<T> key) { return fAttributes.getAttribute(key); }
    public <T> void setAttribute(Attribute<T> key, T value) { fAttributes.setAttribute(key, value); }
    public Toolstrip getToolstrip() { return fToolstrip; }
    public void setToolstrip(Toolstrip toolstrip) { fToolstrip = toolstrip; }
    public String toString() { return fName; }
}
