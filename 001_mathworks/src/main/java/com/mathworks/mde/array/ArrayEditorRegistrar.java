/*
 * Serves as both the registrar and the editor it hands out, keeping no state and forwarding every
 * call to static ArrayEditor methods. The deprecated name-based overloads wrap the name in a
 * WorkspaceVariableAdaptor and delegate to the WorkspaceVariable overloads.
 */
package com.mathworks.mde.array;

import com.mathworks.mlservices.MLArrayEditor;
import com.mathworks.mlservices.MLArrayEditorRegistrar;
import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.mlservices.WorkspaceVariableAdaptor;

/**
 * Opens an ArrayEditor on a workspace variable or sets variable editability
 */
public final class ArrayEditorRegistrar implements MLArrayEditorRegistrar, MLArrayEditor {
    
    /**
     * Returns this same instance, so registrar and editor are one object.
     */
    public MLArrayEditor getArrayEditor() {
        return this;
    }
    
    @Deprecated
    public void openVariable(final String name) {
        openVariable(new WorkspaceVariableAdaptor(name));
    }
    
    public void openVariable(final WorkspaceVariable variable) {
        ArrayEditor.showEditor(variable);
    }
    
    @Deprecated
    public void setEditable(final String name, final boolean enabled) {
        setEditable(new WorkspaceVariableAdaptor(name), enabled);
    }
    
    public void setEditable(final WorkspaceVariable variable, final boolean enabled) {
        ArrayEditor.setEditable(variable, enabled);
    }
    
    @Deprecated
    public boolean isEditable(final String name) {
        return isEditable(new WorkspaceVariableAdaptor(name));
    }
    
    public boolean isEditable(final WorkspaceVariable variable) {
        return ArrayEditor.isEditable(variable);
    }
}
