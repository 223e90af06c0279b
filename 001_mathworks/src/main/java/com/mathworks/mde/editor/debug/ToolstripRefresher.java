/*
 * Contract for a toolstrip that redraws from given options and exposes its refresh listener
 * registry.
 */
package com.mathworks.mde.editor.debug;

import com.mathworks.matlab.api.editor.EditorToolstripOptions;

public interface ToolstripRefresher {

    public void refreshToolstrip (EditorToolstripOptions options);
    
    public ToolstripRefreshListenerManager getToolstripRefreshListenerManager();
}
