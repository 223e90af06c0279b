// Stand-in for the host engine's current-MVM context (com.mathworks.mvm.context), written from its callers.
package com.mathworks.mvm.context;

import com.mathworks.mvm.MVM;
import com.mathworks.mvm.MvmFactory;

public final class MvmContext {
    private MvmContext() {
    }

    public static MVM get() {
        return MvmFactory.getCurrentMVM();
    }
}
