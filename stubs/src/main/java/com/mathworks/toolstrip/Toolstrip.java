// Stand-in for the platform's toolstrip (com.mathworks.toolstrip), written from its callers.
package com.mathworks.toolstrip;

import javax.swing.JComponent;
import com.mathworks.desktop.attr.Attribute;
import com.mathworks.desktop.attr.AttributeChangeListener;
import com.mathworks.desktop.client.ClientCollection;

/** A row of tabs, each with sections of tools. */
public interface Toolstrip {
    /** How the toolstrip shows. */
    enum State { EXPANDED, COLLAPSED, EXPANDED_AS_POPUP }

    Attribute<State> STATE = new Attribute<State>("State", State.class);
    Attribute<Boolean> COLLAPSABLE = new Attribute<Boolean>("Collapsable", Boolean.class);
    Attribute<Boolean> NO_TABS = new Attribute<Boolean>("NoTabs", Boolean.class);
    Attribute<String> SELECTED_TAB = new Attribute<String>("SelectedTab", String.class);

    ClientCollection<ToolstripTab> getModel();
    JComponent getComponent();
    String getCurrentTab();
    void setCurrentTab(String name);
    void addTabNeighbor(JComponent component, int gap);
    <T> T getAttribute(Attribute<T> key);
    <T> void setAttribute(Attribute<T> key, T value);
    void addAttributeChangeListener(AttributeChangeListener l);
    void removeAttributeChangeListener(AttributeChangeListener l);
    void addAll(java.util.Collection<? extends ToolstripTab> tabs);
}
