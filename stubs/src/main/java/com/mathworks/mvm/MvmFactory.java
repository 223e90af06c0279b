// Stand-in for the host engine's MVM factory (com.mathworks.mvm), written from its callers.
package com.mathworks.mvm;

public final class MvmFactory {
    private MvmFactory() {
    }

    public static MVM getCurrentMVM() {
        return MVM.instance();
    }
}
