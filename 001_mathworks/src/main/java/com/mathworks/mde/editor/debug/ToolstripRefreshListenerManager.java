/*
 * Lets callers subscribe to a refresher's refreshes: onRefresh passes the refresher, its toolstrip
 * tabs and the options to every registered listener.
 */
package com.mathworks.mde.editor.debug;

import com.mathworks.matlab.api.editor.EditorToolstripOptions;
import com.mathworks.toolstrip.ToolstripTab;

import java.util.HashSet;
import java.util.List;

public class ToolstripRefreshListenerManager {

    /**
     * A HashSet ignores duplicate registrations, and listeners are called in no defined order.
     */
    private HashSet<RefreshListener> listeners = new HashSet<RefreshListener> ();
    
    public static interface RefreshListener {
        public void handleRefresh(ToolstripRefresher s, List<ToolstripTab> components,
                EditorToolstripOptions options);
    }
        
    public final void addRefreshListener(RefreshListener listener) {
        this.listeners.add(listener);
    }
    
    public final void removeRefreshListener(RefreshListener listener) {
        this.listeners.remove(listener);
    }
    
    public final void onRefresh(ToolstripRefresher refreshed, List<ToolstripTab> components,
            EditorToolstripOptions options) {
        
        // Listeners run one after another on the caller's thread.
        for (RefreshListener listener : this.listeners) {
            listener.handleRefresh (refreshed, components, options);
        }    
    }
}
