// Stand-in for the host engine's request channel that ignores breakpoints (com.mathworks.jmi); Octave runs its requests the same way.
package com.mathworks.jmi;

public class MatlabMCRNoBreakpoints extends MatlabMCR {
    public MatlabMCRNoBreakpoints(String name) {
        super(name);
    }
}
