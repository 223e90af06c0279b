package com.mathworks.mde.liveeditor.debug;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;

/** The debugger's events for a live script are forwarded to the file that runs it, while forwarding lasts. */
public class LiveEditorDebugEventTranslatorTest {
    /**
     * While forwarding, the script's path maps to the run file's path, and the workspace named
     * after the script maps to the run file's base name ("analysis" to "analysis_run"); after
     * endForwarding both map to themselves.
     */
    @Test
    public void forwardsPathsAndWorkspaceNamesOnlyWhileForwarding() {
        File script = new File("/tmp/scripts/analysis.mlx");
        File runFile = new File("/tmp/run/analysis_run.m");
        LiveEditorDebugEventTranslator translator = new LiveEditorDebugEventTranslator();

        translator.beginForwarding(script, runFile);
        assertEquals(runFile.getPath(), translator.translatePath(script.getPath()));
        assertEquals("analysis_run", translator.translateWorkspaceName(script.getPath(), "analysis"));
        // a workspace of another function keeps its name
        assertEquals("helper", translator.translateWorkspaceName(script.getPath(), "helper"));

        translator.endForwarding(script, runFile);
        assertEquals(script.getPath(), translator.translatePath(script.getPath()));
        assertEquals("analysis", translator.translateWorkspaceName(script.getPath(), "analysis"));
    }
}
