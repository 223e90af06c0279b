// Stand-in for the host engine's event listener (com.mathworks.mvm.eventmgr), written from its callers.
package com.mathworks.mvm.eventmgr;

public interface MvmListener<T> extends java.util.EventListener {
    void mvmChanged(T event);
}
