// Stand-in for the platform's Current Folder extension API (com.mathworks.matlab.api.explorer), written from its callers.
package com.mathworks.matlab.api.explorer;

/** A section of the context menu, possibly nested in a parent section as a submenu. */
public class MenuSection {
    private final String fId;
    private final String fName;
    private final MenuSection fParent;
    private final boolean fSubMenuAllowed;
    private final boolean fSubMenuForced;

    public MenuSection(String id) {
        this(id, null, null, false, false);
    }

    public MenuSection(String id, String name, MenuSection parent, boolean subMenuAllowed, boolean subMenuForced) {
        fId = id;
        fName = name;
        fParent = parent;
        fSubMenuAllowed = subMenuAllowed;
        fSubMenuForced = subMenuForced;
    }

    public String getId() {
        return fId;
    }

    public String getName() {
        return fName;
    }

    public MenuSection getParent() {
        return fParent;
    }

    public boolean isSubMenuAllowed() {
        return fSubMenuAllowed;
    }

    public boolean isSubMenuForced() {
        return fSubMenuForced;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof MenuSection && fId.equals(((MenuSection) obj).fId);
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
