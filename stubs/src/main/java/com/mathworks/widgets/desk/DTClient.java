// Stand-in for the platform's desktop docking framework (com.mathworks.widgets.desk), written from its callers.
package com.mathworks.widgets.desk;

import java.awt.Component;

/** A desktop client: one tool component, placed in a group or on its own. */
public class DTClient extends DTOccupant {
    private Component fComponent;
    private String fComponentClassName;
    private String fGroupName;
    private boolean fSingleton;
    private boolean fMinimized;
    private boolean fMaximized;
    private boolean fAnchored;
    private int fColumn;

    public DTClient(Desktop desktop, String name, String title) {
        super(desktop, name, title);
    }

    public Component getComponent() { return fComponent; }
    void setComponent(Component c) {
        fComponent = c;
        // a client property that the component sets is the client's, so those listening to the client hear of it
        if (c != null) c.addPropertyChangeListener(e -> { DTClientProperty p = DTClientProperty.named(e.getPropertyName()); if (p != null && fComponent == c) setProperty(p, e.getNewValue()); });
    }
    public String getComponentClassName() { return fComponentClassName != null ? fComponentClassName : fComponent != null ? fComponent.getClass().getName() : null; }
    public void setComponentClassName(String name) { fComponentClassName = name; }
    public String getGroupName() { return fGroupName; }
    void setGroupName(String name) { fGroupName = name; }
    public DTGroup getGroup() { return fGroupName == null || getDesktop() == null ? null : getDesktop().getGroup(fGroupName); }
    public boolean isSingleton() { return fSingleton; }
    void setSingleton(boolean singleton) { fSingleton = singleton; }
    public boolean isDockable() { return getBooleanProperty(DTClientProperty.PERMIT_USER_UNDOCK, true); }
    boolean isMinimized() { return fMinimized; }
    void setMinimized(boolean m) { fMinimized = m; }
    boolean isMaximized() { return fMaximized; }
    void setMaximized(boolean m) { fMaximized = m; }
    boolean isAnchored() { return fAnchored; }
    void setAnchored(boolean a) { fAnchored = a; }
    /** The column of the frame that the layout puts the client in (1 is the first); 0: a column of its own. */
    int getColumn() { return fColumn; }
    void setColumn(int column) { fColumn = column; }

    /** A property that the component makes when asked (a lazy one, as a document tab's menu) is made now. */
    @Override
    public Object getProperty(Object key) {
        if (key instanceof DTProperty && fComponent instanceof DTClientBase && ((DTClientBase) fComponent).isLazyProperty((DTProperty) key))
            return ((DTClientBase) fComponent).getLazyProperty((DTProperty) key);
        return super.getProperty(key);
    }

    /** Makes sure the client has its component before it is shown. */
    public void prepareToShow() {
        if (fComponent == null && getDesktop() != null) {
            Component c = getDesktop().createClientComponent(this);
            if (c != null) {
                setComponent(c);
                getDesktop().fComponentToClientMap.put(c, this);
                if (c instanceof DTClientBase) ((DTClientBase) c).setParentDesktop(getDesktop());
            }
        }
    }
}
