// Stand-in for the platform's toolstrip (com.mathworks.toolstrip), written from its callers.
package com.mathworks.toolstrip;

import javax.swing.JComponent;
import com.mathworks.desktop.attr.Attribute;
import com.mathworks.desktop.client.Client;
import com.mathworks.desktop.client.ClientCollection;

/** A tab of a toolstrip: a row of sections. */
public interface ToolstripTab extends Client {
    Attribute<String> TITLE = Client.TITLE;
    Attribute<String> MNEMONIC = new Attribute<String>("Mnemonic", String.class);

    ClientCollection<ToolstripSection> getModel();
    JComponent getComponent();
    void add(ToolstripSection section);
    void remove(ToolstripSection section);
    <T> T getAttribute(Attribute<T> key);
    <T> void setAttribute(Attribute<T> key, T value);
    Toolstrip getToolstrip();
}
