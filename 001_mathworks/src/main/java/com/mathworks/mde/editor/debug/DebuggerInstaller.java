package com.mathworks.mde.editor.debug;

import com.mathworks.mde.editor.DebugFileOpeningService;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.eventmgr.MvmListener;
import com.mathworks.mvm.eventmgr.prompt.DebugLoopEvent;
import com.mathworks.util.ImplementorsCacheFactory;
import com.mathworks.widgets.debug.DebuggerManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Class which manages MVM-related debug actions, and installs them
 * into the {@link DebuggerManager}.
 * Also responsible for the initialization of MVM-related debugging things
 *
 */
public class DebuggerInstaller {

    //Flag for only initializing once
    private static boolean fHasInitialized = false;

    /**
     * Static-only holder; no instances.
     */
    private DebuggerInstaller() {}

    /**
     * Initialize MVM-related debugging stuff, and set up listeners and
     * services appropriately.
     */
    public static void init() {
        //Only initialize once
        if (fHasInitialized) {
            return;
        }
        DebugFileOpeningService.initialize();
        //Install appropriate debugger actions into the Editor DebuggerManager
        Collection<DebuggerActionsProvider> debuggerActionsProviders =
                ImplementorsCacheFactory.getInstance().getImplementors(DebuggerActionsProvider.class);
        // Providers are looked up once here, so implementors registered after init are never
        // consulted.
        MvmContext.get().getEventMgr().addMvmListener(createMvmListener(debuggerActionsProviders),
                DebugLoopEvent.class);

        // Set only after the listener is added; there is no locking, so two threads calling init
        // at once could both register a listener.
        fHasInitialized = true;
    }

    private static MvmListener<DebugLoopEvent>
    createMvmListener(final Collection<DebuggerActionsProvider> actionsProviders) {
        return new MvmListener<DebugLoopEvent>() {
            // Runs for both entering and leaving a debug loop; the same provider must match both
            // events so the push and pop stay paired.
            public void mvmChanged(DebugLoopEvent dle) {
                //Check which providers have actions which must be used,
                //as a result of this event
                List<DebuggerActionsProvider> applicableProviders = new ArrayList<DebuggerActionsProvider>();
                for (DebuggerActionsProvider provider : actionsProviders) {
                    if (provider.isApplicable(dle)) {
                        applicableProviders.add(provider);
                    }
                }
                //Embedded MATLAB debugging is handled here directly
                EmlDebuggerActionsProvider provider = new EmlDebuggerActionsProvider();
                if (provider.isApplicable(dle)) {
                    applicableProviders.add(provider);
                }
                // With assertions off, two matches fall through silently and nothing is pushed or
                // popped.
                assert applicableProviders.size() <= 1 : "There should be no more than 1 applicable DebuggerProvider";
                if (applicableProviders.size() == 1) {
                    if (DebugLoopEvent.LoopState.ENTERED.equals(dle.getState())) {
                        DebuggerManager.addDebuggerToTop(applicableProviders.get(0).getActions());
                    } else { //Loop left
                        // Any state other than ENTERED is treated as leaving the loop and pops the
                        // top debugger of this actions class.
                        DebuggerManager.removeTopDebugger(applicableProviders.get(0).getActions().getClass());
                    }
                }
            }
        };
    }
}
