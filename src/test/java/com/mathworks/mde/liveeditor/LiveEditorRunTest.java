package com.mathworks.mde.liveeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;
import static org.junit.Assume.assumeTrue;

import com.mathworks.jmi.DesktopStart;
import com.mathworks.jmi.OctaveEngine;
import com.mathworks.mde.cmdwin.XCmdWndView;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.editor.EditorUtils;
import com.mathworks.mlservices.MatlabDebugAdapter;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.publishparser.PublishParser;
import com.mathworks.services.mlx.MlxFileUtils;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.widgets.desk.DTProperty;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The Live Editor's run buttons have the engine run the live script; a stop in it is told as a stop in the live script. */
public class LiveEditorRunTest {
    /**
     * One folder serves the whole class. Every test uses its own file and folder names because
     * newFile and newFolder throw when the name already exists.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startTheDesktop() throws Exception {
        // A failed assumption here skips every test of the class instead of failing it.
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        assumeTrue("needs octave-cli", OctaveEngine.isAvailable());
        // Set before DesktopStart.main so the property is already in place when the desktop
        // starts.
        System.setProperty("prefs.dir", folder.newFolder("prefs").getPath());
        DesktopStart.main(new String[0]);
        // The desktop start can return before the main frame exists, so the tests wait for the
        // frame.
        waitFor(() -> MLDesktop.getInstanceNoCreate() != null && MLDesktop.getInstanceNoCreate().hasMainFrame());
    }

    /**
     * Polls every 100 ms for up to 60 s. The condition is called once more afterwards, so a
     * timeout fails the assertion. Conditions are called many times and must only read state.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.call() && System.currentTimeMillis() < end) Thread.sleep(100);
        assertTrue(condition.call());
    }

    /**
     * Depth-first search of the descendants for the first button with exactly this text. It
     * returns null when there is none, and a relabelled button is not found.
     */
    private static AbstractButton button(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) return (AbstractButton) child;
            AbstractButton found = child instanceof Container ? button((Container) child, text) : null;
            if (found != null) return found;
        }
        return null;
    }

    /** The execution arrow's lines that each live script's data service sends its page. */
    private static final Map<String, Object> ARROWS = new java.util.concurrent.ConcurrentHashMap<String, Object>();

    /** Opens the live script made of this code and presses the button of its Live Editor tab once it is enabled. */
    private static void openAndPress(String name, String code, String buttonText) throws Exception {
        File file = new File(folder.getRoot(), name);
        // The live script is built from plain code. Its "%%" lines become section headings, which
        // Run and Advance relies on.
        MlxFileUtils.write(file, PublishParser.convertMToRichScript("", code));
        // invokeAndWait only waits for the open call. The editor may still be loading, so press
        // waits for the button.
        SwingUtilities.invokeAndWait(() -> EditorUtils.openFileInAppropriateEditor(file));
        // The subscription is made in the step before the click, so the run's first arrow message
        // is not missed. Only the TOP_OF_STACK entry of the message's data map is kept.
        press(name, buttonText, m -> MessageServiceFactory.getMessageService().subscribe("/liveeditor/editordataservice/"
                + m.getLiveEditor().getRichDocument().getUniqueKey() + "/featureData/matlab.debug.executionarrow",
                e -> ARROWS.put(name, ((Map<?, ?>) ((Map<?, ?>) e.getData()).get("data")).get("TOP_OF_STACK"))));
    }

    /** Presses the button of the open live script's Live Editor tab once it is enabled (after the step before). */
    private static LiveEditorClient press(String name, String buttonText, java.util.function.Consumer<LiveEditorClient> before) throws Exception {
        // One-element arrays, because a lambda can only assign to captured arrays, not to locals.
        AbstractButton[] run = new AbstractButton[1];
        LiveEditorClient[] client = new LiveEditorClient[1];
        waitFor(() -> {
            for (LiveEditorClient c : LiveEditorGroup.getInstance().getOpenLiveEditorClients()) {
                // Only the client whose file has this name counts. An unsaved client has no file
                // and is skipped.
                Object tabs = c.getLiveEditor().getFile() != null && c.getLiveEditor().getFile().getName().equals(name)
                        ? c.getClientProperty(DTProperty.TOOLSTRIP_TABS) : null;
                for (ToolstripTab tab : tabs == null ? new ToolstripTab[0] : (ToolstripTab[]) tabs) {
                    // The client is taken from any tab, but the button only from the "Live Editor"
                    // tab. The wait ends once that button exists and is enabled.
                    if ("Live Editor".equals(tab.getAttribute(ToolstripTab.TITLE))) run[0] = button(tab.getComponent(), buttonText);
                    client[0] = c;
                }
            }
            return run[0] != null && run[0].isEnabled();
        });
        // Runs after the wait and before the click.
        before.accept(client[0]);
        SwingUtilities.invokeAndWait(() -> run[0].doClick());
        return client[0];
    }

    /** The variable's value in the engine's workspace as text, or null where it has none. */
    private static Object value(String name) {
        OctaveEngine.Result r = OctaveEngine.evalValue("num2str(" + name + ")", 1);
        // An undefined variable makes the evaluation fail, which gives null.
        return r.failed ? null : r.values[0];
    }

    // Run runs the live script's code in the base workspace; Run and Advance runs the current section only
    @Test
    public void runPutsTheLiveScriptsVariablesInTheWorkspace() throws Exception {
        openAndPress("gamma.mlx", "%% One\nga = 6 * 7\n%% Two\ngb = ga + 1", "Run");
        // Run runs both sections: ga = 42, gb = 43.
        waitFor(() -> "43".equals(value("gb")));
        OctaveEngine.call(() -> OctaveEngine.eval("clear ga gb"));
        openAndPress("delta.mlx", "%% One\nda = 6 * 7\n%% Two\ndb = da + 1", "Run and Advance");
        // Run and Advance runs only section One, so da is 42 and db is never defined.
        waitFor(() -> "42".equals(value("da")));
        assertEquals(null, value("db"));
    }

    // a live function saved in the current folder answers by its name in the Command Window
    @Test
    public void aSavedLiveFunctionAnswersByItsName() throws Exception {
        File functions = folder.newFolder("functions");
        MlxFileUtils.write(new File(functions, "addsq.mlx"), PublishParser.convertMToRichScript("", "function z = addsq(x, y)\n  z = x^2 + y^2;\nend"));
        // The folder becomes current, so the function is found by its name.
        OctaveEngine.consoleEval("cd(" + OctaveEngine.literal(functions.getPath()) + ")");
        OctaveEngine.Result r = OctaveEngine.consoleEval("addsq(3, 4)");
        // 3^2 + 4^2 = 25.
        assertTrue(r.error, !r.failed && r.output.contains("25"));
    }

    // a saved live function that calls another saved live function answers before that one has been typed
    @Test
    public void aLiveFunctionCallingAnotherAnswers() throws Exception {
        File functions = folder.newFolder("calls");
        MlxFileUtils.write(new File(functions, "sqsum.mlx"), PublishParser.convertMToRichScript("", "function c = sqsum(a, b)\n  c = a^2 + b^2;\nend"));
        MlxFileUtils.write(new File(functions, "hyp.mlx"), PublishParser.convertMToRichScript("", "function d = hyp(a, b)\n  d = sqrt(sqsum(a, b));\nend"));
        OctaveEngine.consoleEval("cd(" + OctaveEngine.literal(functions.getPath()) + ")");
        // hyp needs sqsum, which has not been called in the console yet. sqrt(9 + 16) = 5.
        OctaveEngine.Result r = OctaveEngine.consoleEval("hyp(3, 4)");
        assertTrue(r.error, !r.failed && r.output.contains("5"));
    }

    // the engine begins forwarding the run's debugger events to the live script: a stop at its keyboard statement is a stop in it
    @Test
    public void aStopInTheRunIsAStopInTheLiveScript() throws Exception {
        String[] stop = new String[1];
        MatlabDebugServices.addDefaultObserverListener(new MatlabDebugAdapter() {
            @Override
            public void doDBStop(String file, int line) {
                stop[0] = file + ":" + line;
            }
        });
        openAndPress("epsilon.mlx", "%% Stop\nea = 1\nkeyboard\neb = ea + 1", "Run");
        waitFor(() -> new File(folder.getRoot(), "epsilon.mlx").getPath().concat(":3").equals(stop[0]));
        // the Command Window's stop message names the live script and its line, not the engine's run file
        String message = "stopped in " + new File(folder.getRoot(), "epsilon.mlx").getPath() + " at line 3";
        waitFor(() -> {
            String[] text = new String[1];
            SwingUtilities.invokeAndWait(() -> text[0] = XCmdWndView.getInstance().getText());
            // The message must not name the engine's run file.
            return text[0].contains(message) && !text[0].contains("engine-live-scripts");
        });
        // stopped there, the Live Editor tab's Continue is enabled and goes on
        press("epsilon.mlx", "Continue", c -> { });
        // The run goes on after keyboard: eb = ea + 1 = 2.
        waitFor(() -> "2".equals(value("eb")));
    }

    // a new live script saved for the first time, then run, stops in the saved file at its line, and Continue goes on
    @Test
    public void aNewLiveScriptSavedOnceStopsInItsFile() throws Exception {
        String[] stop = new String[1];
        MatlabDebugServices.addDefaultObserverListener(new MatlabDebugAdapter() {
            @Override
            public void doDBStop(String file, int line) {
                stop[0] = file + ":" + line;
            }
        });
        LiveEditorClient[] client = new LiveEditorClient[1];
        SwingUtilities.invokeAndWait(() -> client[0] = LiveEditorApplication.getInstance().newLiveEditorClient());
        javax.swing.JEditorPane page = find(client[0].getRichTextComponent(), javax.swing.JEditorPane.class);
        // The text area inside the page appears only after the page has loaded.
        waitFor(() -> find(page, javax.swing.JTextArea.class) != null);
        SwingUtilities.invokeAndWait(() -> {
            find(page, javax.swing.JTextArea.class).setText("ha = 1\nkeyboard\nhb = ha + 1");
            button(page, "Apply the changes").doClick();
        });
        // Waits for the edit to reach the client before saving.
        waitFor(() -> client[0].isDirty());
        File file = new File(folder.getRoot(), "eta.mlx");
        SwingUtilities.invokeAndWait(() -> {
            try {
                // Runnable cannot throw checked exceptions, so a failed save is rethrown
                // unchecked.
                client[0].saveAs(file.getPath());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        press("eta.mlx", "Run", c -> { });
        waitFor(() -> file.getPath().concat(":2").equals(stop[0]));
        press("eta.mlx", "Continue", c -> { });
        waitFor(() -> "2".equals(value("hb")));
    }

    /**
     * Depth-first search of the descendants only; the container itself is never matched. It
     * returns the first match, or null.
     */
    private static <T extends Component> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) return type.cast(child);
            T found = child instanceof Container ? find((Container) child, type) : null;
            if (found != null) return found;
        }
        return null;
    }

    // stopped in a live script, the execution arrow feature of its data service sends the page the stop's line, and none after it goes on
    @Test
    public void theExecutionArrowFollowsTheStop() throws Exception {
        openAndPress("zeta.mlx", "%% Stop\nza = 1\nkeyboard\nzb = 2", "Run");
        waitFor(() -> Collections.singletonList(2).equals(ARROWS.get("zeta.mlx")));
        // Continues from the engine directly, not through the Continue button. The arrow's line
        // list then becomes empty.
        OctaveEngine.call(() -> OctaveEngine.eval("dbcont"));
        waitFor(() -> Collections.emptyList().equals(ARROWS.get("zeta.mlx")));
    }
}
