// Stand-in for the platform's desktop docking framework (com.mathworks.widgets.desk), written from its callers.
package com.mathworks.widgets.desk;

/** Lets the user rename a client through its title: the menu item label, the characters allowed and the rename itself. */
public interface DTTitleChangeHandler {
    String getEditTitleMenuItemLabel();

    boolean isPermissibleTitleCharacter(char c);

    /** Renames to the given title; false if the rename failed and the old title stays. */
    boolean updateTitle(String title);
}
