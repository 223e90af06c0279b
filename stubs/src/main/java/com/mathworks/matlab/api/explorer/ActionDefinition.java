// Stand-in for the platform's Current Folder extension API (com.mathworks.matlab.api.explorer), written from its callers.
package com.mathworks.matlab.api.explorer;

import javax.swing.Icon;

/** The identity of an action: its id, label, icon, menu section and key-binding support. */
public class ActionDefinition {
    private final String fId;
    private final boolean fSupportsKeyBinding;
    private final MenuSection fMenuSection;
    private final String fLabel;
    private final Icon fIcon;
    private final String fToolbarId;
    private final boolean fGloballyBound;

    public ActionDefinition(String id, boolean supportsKeyBinding, MenuSection menuSection, String label, Icon icon,
                            String toolbarId, boolean globallyBound) {
        fId = id;
        fSupportsKeyBinding = supportsKeyBinding;
        fMenuSection = menuSection;
        fLabel = label;
        fIcon = icon;
        fToolbarId = toolbarId;
        fGloballyBound = globallyBound;
    }

    public ActionDefinition(String id, boolean supportsKeyBinding, MenuSection menuSection, String label, Icon icon,
                            String toolbarId) {
        this(id, supportsKeyBinding, menuSection, label, icon, toolbarId, false);
    }

    public ActionDefinition(String id, boolean supportsKeyBinding, MenuSection menuSection, String label,
                            boolean globallyBound) {
        this(id, supportsKeyBinding, menuSection, label, null, null, globallyBound);
    }

    public ActionDefinition(String id, boolean supportsKeyBinding, MenuSection menuSection, String label) {
        this(id, supportsKeyBinding, menuSection, label, null, null, false);
    }

    public ActionDefinition(String id, MenuSection menuSection, String label, Icon icon) {
        this(id, false, menuSection, label, icon, null, false);
    }

    public ActionDefinition(String id, MenuSection menuSection, String label) {
        this(id, false, menuSection, label, null, null, false);
    }

    public ActionDefinition(String id, boolean supportsKeyBinding, String label) {
        this(id, supportsKeyBinding, null, label, null, null, false);
    }

    public ActionDefinition(String id, boolean supportsKeyBinding) {
        this(id, supportsKeyBinding, null, id, null, null, false);
    }

    public String getId() {
        return fId;
    }

    public boolean supportsKeyBinding() {
        return fSupportsKeyBinding;
    }

    public MenuSection getMenuSection() {
        return fMenuSection;
    }

    public String getLabel() {
        return fLabel;
    }

    public Icon getIcon() {
        return fIcon;
    }

    public String getToolbarId() {
        return fToolbarId;
    }

    public boolean isGloballyBound() {
        return fGloballyBound;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ActionDefinition && fId.equals(((ActionDefinition) obj).fId);
    }

    @Override
    public int hashCode() {
        return fId.hashCode();
    }

    @Override
    public String toString() {
        return fId;
    }
}
