package com.mathworks.mde.desk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mathworks.mvm.MvmFactory;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import javax.swing.Action;
import org.junit.Test;

/** The code report action of the Home tab, and project actions that load only where their product is. */
public class CodeReportActionProviderTest {

    // "Analyze code" runs the engine's code analyzer report
    @Test
    public void analyzeCodeRunsTheCodeAnalyzer() throws Exception {
        File dir = Files.createTempDirectory("reports").toFile();
        File ran = new File(dir, "ran.txt");
        // This codeAnalyzer only creates ran.txt. Its folder is made current and added to the
        // front of the engine's path.
        Files.write(new File(dir, "codeAnalyzer.m").toPath(), ("function codeAnalyzer()\n"
                + "  fclose(fopen('" + ran.getPath() + "', 'w'));\nend\n").getBytes(StandardCharsets.UTF_8));
        MvmFactory.getCurrentMVM().eval("cd('" + dir.getPath() + "'); addpath('" + dir.getPath() + "');").get();

        List<Action> actions = CodeReportActionProvider.getActions();
        // Exactly one action is offered.
        assertEquals(1, actions.size());
        actions.get(0).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "analyze"));

        // The action can return before the engine runs the code, so this polls for up to 60 s.
        long end = System.currentTimeMillis() + 60_000;
        while (!ran.exists() && System.currentTimeMillis() < end) Thread.sleep(100);
        assertTrue(ran.exists());
        MvmFactory.getCurrentMVM().eval("rmpath('" + dir.getPath() + "');").get();
    }

    // a project action whose product is absent is not offered
    @Test
    public void anAbsentProjectActionIsNotOffered() {
        // An absent product gives null, not a disabled action.
        assertNull(ProjectActionFactory.getAction("NewDeploymentProjectAction"));
    }
}
