/*
 * A singleton factory that hands out state managers by module. The editor and syntax-text-pane
 * managers are fetched once and cached in a static map; every other module is passed on to
 * STPStateManagerFactory on each call, without caching. getEditorStateManager casts the editor
 * module's manager to EditorStateManager.
 */
package com.mathworks.mde.editor;

import com.mathworks.widgets.STPStateManagerFactory;
import com.mathworks.widgets.STPStateManagerImpl;
import com.mathworks.widgets.StateConstants;
import com.mathworks.widgets.StateManager;

import java.util.HashMap;
import java.util.Map;

public class EditorStateManagerFactory {
    private static EditorStateManagerFactory fFactoryInstance = new EditorStateManagerFactory();
    /**
     * The map holds at most two entries, EDITOR and SYNTAX_TEXT_PANE, because only those modules
     * are stored.
     */
    private static Map<StateConstants.Module, StateManager> fModule2StateManager =
                                             new HashMap<StateConstants.Module, StateManager>();

    private EditorStateManagerFactory() {

    }

    public static EditorStateManagerFactory getInstance() {
        return fFactoryInstance;
    }

    /**
     * A null moduleID throws NullPointerException at the first equals call.
     */
    public StateManager getStateManager(StateConstants.Module moduleID) {
        StateManager stateManager = null;
        if (moduleID.equals(StateConstants.Module.EDITOR)) {
            stateManager = fModule2StateManager.get(moduleID);
            if (stateManager == null) {
                stateManager = EditorStateManagerImpl.getInstance();
                fModule2StateManager.put(moduleID, stateManager);
            }
        } else if (moduleID.equals(StateConstants.Module.SYNTAX_TEXT_PANE)) {
            stateManager = fModule2StateManager.get(moduleID);
            if (stateManager == null) {
                stateManager = STPStateManagerImpl.getInstance();
                fModule2StateManager.put(moduleID, stateManager);
            }
        } else {
            stateManager = STPStateManagerFactory.getInstance().getStateManager(moduleID);
        }
    
        return stateManager;
    }

    public static EditorStateManager getEditorStateManager() {
        // The cast throws ClassCastException if the cached editor manager does not implement
        // EditorStateManager.
        return (EditorStateManager) (EditorStateManagerFactory.getInstance().getStateManager(StateConstants.Module.EDITOR));
    }
}
