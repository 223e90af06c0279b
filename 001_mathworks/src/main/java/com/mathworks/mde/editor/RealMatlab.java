/*
 * Implements the editor's MATLAB bridge by forwarding each evaluation to one of two shared MATLAB
 * connections, one honoring breakpoints and one not, and forwarding path requests to MatlabPath.
 * The choice is made per call from a static flag, so every instance sees the same setting; only
 * evalConsoleOutputHonoringBreakpoints ignores the flag.
 */
package com.mathworks.mde.editor;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.jmi.MatlabMCRNoBreakpoints;
import com.mathworks.jmi.MatlabPath;

import java.io.File;

/**
 * Evaluates commands in MATLAB, honoring breakpoints only when requested.
 *
 * @see MatlabMCR#MatlabMCR
 */
public class RealMatlab implements EditorMatlab {
    /**
     * Both connections and the flag are static and shared by all instances; the flag starts false,
     * so evaluations skip breakpoints until honorBreakpointsDuringEvals(true) is called.
     */
    private static final MatlabMCR MATLAB = new MatlabMCR("Editor");
    private static final MatlabMCR MATLAB_NO_BREAKPOINTS = new MatlabMCRNoBreakpoints("Editor");
    private static boolean sHonorAllBreakpoints = false;

    @Override
    public void evalConsoleOutputHonoringBreakpoints(final String command, final CompletionObserver co, final int flags) {
        // Passes true directly, so this call honors breakpoints even while the shared flag is
        // false.
        getMatlabInstance(true).evalConsoleOutput(command, co, flags);
    }

    @Override
    public void evalConsoleOutput(final String command, final CompletionObserver co) {
        getMatlabInstance(sHonorAllBreakpoints).evalConsoleOutput(command, co);
    }

    @Override
    public void eval(final String command, final CompletionObserver co, final int flags) {
        getMatlabInstance(sHonorAllBreakpoints).eval(command, co, flags);
    }

    @Override
    public void eval(final String command, final MatlabListener ml) {
        getMatlabInstance(sHonorAllBreakpoints).eval(command, ml);
    }

    @Override
    public void eval(final String command, final CompletionObserver co) {
        getMatlabInstance(sHonorAllBreakpoints).eval(command, co);
    }

    @Override
    public void evalConsoleOutput(final String command) {
        getMatlabInstance(sHonorAllBreakpoints).evalConsoleOutput(command);
    }

    @Override
    public void feval(final String methodName, final Object[] args, final CompletionObserver co) {
        getMatlabInstance(sHonorAllBreakpoints).feval(methodName, args, co);
    }

    @Override
    public void feval(final String methodName, final Object[] args, final int flags, final CompletionObserver co) {
        getMatlabInstance(sHonorAllBreakpoints).feval(methodName, args, flags, co);
    }

    @Override
    public void fevalConsoleOutput(final String methodName, final Object[] args, final int flags, final CompletionObserver co) {
        getMatlabInstance(sHonorAllBreakpoints).fevalConsoleOutput(methodName, args, flags, co);
    }

    @Override
    public void callFSChange(final String path) {
        // The path is first adjusted for P-files and made absolute before MATLAB is told of the
        // file-system change.
        final File fPath = MFilePathUtil.accountForPFilesAndMakeAbsolute(new File(path)).toFile();
        MatlabPath.callFSChange(fPath);
    }

    @Override
    public void callRehashToolboxIfToolboxFile(final File file) {
        MatlabPath.callRehashToolboxIfToolboxFile(file);
    }

    @Override
    public void clearBreakpointsInMatlab(final File file) {
        MatlabPath.dbclearFunction(file);
    }

    @Override
    public void callClear(final File file) {
        MatlabPath.clearFunction(file);
    }

    @Override
    public void honorBreakpointsDuringEvals(final boolean honorBreakpoints) {
        // Changes the connection picked by every later call that reads the flag, across all
        // instances.
        sHonorAllBreakpoints = honorBreakpoints;
    }

    private static MatlabMCR getMatlabInstance(final boolean honorBreakpoints) {
        // True picks the breakpoint-honoring connection, false the one built as
        // MatlabMCRNoBreakpoints.
        return honorBreakpoints ?  MATLAB : MATLAB_NO_BREAKPOINTS;
    }

}
