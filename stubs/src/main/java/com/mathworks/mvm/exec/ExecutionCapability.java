// Stand-in for the host engine's capabilities of the current request (com.mathworks.mvm.exec): this desktop is a local Swing client.
package com.mathworks.mvm.exec;

import com.mathworks.capabilities.Capability;

import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class ExecutionCapability {
    private final List<Capability> fCapabilities;

    private ExecutionCapability(List<Capability> capabilities) {
        fCapabilities = capabilities;
    }

    /** Every request comes from the local Java desktop. */
    public static ExecutionCapability getCurrent() {
        return new ExecutionCapability(Collections.singletonList(Capability.LocalClient));
    }

    public Enumeration elements() {
        return Collections.enumeration(fCapabilities);
    }
}
