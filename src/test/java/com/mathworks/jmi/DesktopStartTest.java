package com.mathworks.jmi;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import com.mathworks.mde.cmdwin.CmdWinDocument;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.toolstrip.ToolstripTab;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.swing.SwingUtilities;
import org.junit.Test;

/** Issue 13: the desktop starts on the engine stand-in; a command typed into the Command Window shows its result. */
public class DesktopStartTest {

    private static boolean within(long ms, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) return true;
            Thread.sleep(200);
        }
        return condition.getAsBoolean();
    }

    private static String commandWindowText() {
        String[] text = new String[1];
        try {
            SwingUtilities.invokeAndWait(() -> {
                CmdWinDocument doc = CmdWinDocument.getInstance();
                try {
                    text[0] = doc.getText(0, doc.getLength());
                } catch (javax.swing.text.BadLocationException e) {
                    text[0] = "";
                }
            });
        } catch (Exception e) {
            return "";
        }
        return text[0];
    }

    // jobs 0, 25: the frame opens with its tabs, tool sets and layout tools; a typed command shows its result or the engine's error
    @Test
    public void typedCommandShowsItsResultAndAnUnknownNameTheEnginesError() throws Exception {
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        DesktopStart.main(new String[0]);
        assertTrue("the main frame opens", within(120_000, () -> MLDesktop.getInstanceNoCreate() != null
                && MLDesktop.getInstanceNoCreate().hasMainFrame() && Matlab.isReady()));
        MLDesktop desktop = MLDesktop.getInstanceNoCreate();
        List<String> tabs = new ArrayList<>();
        for (ToolstripTab tab : desktop.getMainFrame().getToolstrip().getModel()) tabs.add(tab.getName());
        assertTrue(tabs.toString(), tabs.containsAll(Arrays.asList("home", "plot", "apps")));
        for (String toolSet : new String[] {"editor", "array_editor_toolset"})
            assertNotNull(toolSet, desktop.getToolstripRegistry().getToolSet(toolSet));
        for (String tool : new String[] {"Command Window", "Command History", "Current Directory", "Workspace"})
            assertTrue(tool, desktop.isClientShowing(tool));

        MLExecuteServices.executeCommand("x = 1 + 2");
        assertTrue(commandWindowText(), within(30_000, () -> commandWindowText().contains("x = 3")));

        MLExecuteServices.executeCommand("no_such_name_42");
        assertTrue(commandWindowText(), within(30_000, () -> commandWindowText().contains("'no_such_name_42' undefined")));
    }
}
