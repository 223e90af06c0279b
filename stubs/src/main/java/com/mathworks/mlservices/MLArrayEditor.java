// Stand-in for the desktop services layer (com.mathworks.mlservices), written from its callers.
package com.mathworks.mlservices;

/** The Variables editor as the services layer sees it. */
public interface MLArrayEditor {

    void openVariable(String name);

    void openVariable(WorkspaceVariable variable);

    void setEditable(String name, boolean enabled);

    void setEditable(WorkspaceVariable variable, boolean enabled);

    boolean isEditable(String name);

    boolean isEditable(WorkspaceVariable variable);
}
