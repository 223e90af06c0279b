/*
 * Drives the started desktop's Live Editor through Swing and checks what each page shows, its
 * dirty flag and the saved files. The class rule's temporary folder holds the preferences
 * directory and each test's file, and startTheDesktop brings the desktop up once before all tests.
 * Each test writes a script, opens it through an editor entry point, acts on the page or toolstrip
 * on the event thread with invokeAndWait, and then polls with waitFor until the content built in
 * the background matches. The find and button helpers walk the component tree depth first, and
 * clientOf matches open clients by bare file name, so each test's file gets a name no other test
 * uses.
 */
package com.mathworks.mde.liveeditor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import com.mathworks.jmi.DesktopStart;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.editor.EditorUtils;
import com.mathworks.publishparser.PublishParser;
import com.mathworks.services.mlx.MlxFileUtils;
import com.mathworks.services.mlx.OpcUtils;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.components.TSDropDownButton;
import com.mathworks.widgets.desk.DTProperty;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The Live Editor on the started desktop: a live script opens, shows its content, is edited and saved. */
public class LiveEditorOpenSaveTest {
    /**
     * Static, so the folder exists before startTheDesktop runs and is deleted only after every
     * test in the class has finished.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startTheDesktop() throws Exception {
        // On a headless JVM the failed assumption skips the whole class instead of failing it.
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        // preferences of its own: the files opened here stay out of the run's recent files
        System.setProperty("prefs.dir", folder.newFolder("prefs").getPath());
        DesktopStart.main(new String[0]);
        // getInstanceNoCreate is used so the poll itself does not create a desktop; it stays null
        // until DesktopStart has made one.
        waitFor(() -> MLDesktop.getInstanceNoCreate() != null && MLDesktop.getInstanceNoCreate().hasMainFrame());
    }

    /** Waits until the condition holds; a file read while it is still being written (an IOException) does not hold yet. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 100 ms for at most 60 seconds; a condition that throws anything other than
        // IOException ends the wait at once.
        long end = System.currentTimeMillis() + 60_000;
        while (!holds(condition) && System.currentTimeMillis() < end) Thread.sleep(100);
        // The final call runs outside holds, so an IOException here fails the test. Conditions
        // that fill array slots run once more on success, which leaves those slots set.
        assertTrue(condition.call());
    }

    /**
     * Only IOException counts as "not yet". BadLocationException from text() or a
     * NullPointerException still propagates.
     */
    private static boolean holds(Callable<Boolean> condition) throws Exception {
        try {
            return condition.call();
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /**
     * Checks each child before its descendants, in child order, and returns the first match or
     * null. Applied to a page, the first JTextArea found is taken as its code box.
     */
    private static <T extends Component> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) return type.cast(child);
            T found = child instanceof Container ? find((Container) child, type) : null;
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Returns null while no LiveEditorGroup exists rather than creating one. Only the name is
     * compared, so the first client with a file of that name in any folder matches.
     */
    private static LiveEditorClient clientOf(File file) {
        if (!LiveEditorGroup.hasInstance()) return null;
        for (LiveEditorClient c : LiveEditorGroup.getInstance().getOpenLiveEditorClients()) {
            if (c.getLiveEditor().getFile() != null && c.getLiveEditor().getFile().getName().equals(file.getName())) return c;
        }
        return null;
    }

    /**
     * Reads the whole document; a concurrent change of length can throw BadLocationException,
     * which waitFor does not treat as "not yet".
     */
    private static String text(JEditorPane page) throws Exception {
        return page.getDocument().getText(0, page.getDocument().getLength());
    }

    // a live script that can't be read says so and its tab goes, taken away on the event thread (the tabs paint without errors)
    @Test
    public void aCorruptLiveScriptSaysSoAndItsTabGoes() throws Exception {
        File bad = folder.newFile("corrupt.mlx");
        // Plain text bytes in place of a live script's package, so the open has to fail.
        Files.write(bad.toPath(), "not a live script".getBytes(StandardCharsets.UTF_8));
        // Synchronized because AWT listeners may be called from any thread. Each entry records
        // whether one removal ran on the event thread.
        java.util.List<Boolean> removals = java.util.Collections.synchronizedList(new java.util.ArrayList<Boolean>());
        java.awt.event.AWTEventListener tabs = e -> {
            // Only removals of a LiveEditorClient from a JTabbedPane count; other container events
            // are ignored.
            if (e.getID() == java.awt.event.ContainerEvent.COMPONENT_REMOVED && ((java.awt.event.ContainerEvent) e).getContainer() instanceof javax.swing.JTabbedPane
                    && ((java.awt.event.ContainerEvent) e).getChild() instanceof LiveEditorClient) removals.add(SwingUtilities.isEventDispatchThread());
        };
        // The listener is global to the toolkit, so the finally block must remove it or it would
        // keep recording during later tests.
        java.awt.Toolkit.getDefaultToolkit().addAWTEventListener(tabs, java.awt.AWTEvent.CONTAINER_EVENT_MASK);
        try {
            SwingUtilities.invokeAndWait(() -> EditorUtils.openFileInAppropriateEditor(bad));
            javax.swing.JOptionPane[] error = new javax.swing.JOptionPane[1];
            waitFor(() -> {
                // Scans every window and keeps the last showing dialog whose first content
                // component is a JOptionPane.
                for (java.awt.Window w : java.awt.Window.getWindows())
                    if (w instanceof javax.swing.JDialog && w.isShowing() && ((javax.swing.JDialog) w).getContentPane().getComponent(0) instanceof javax.swing.JOptionPane)
                        error[0] = (javax.swing.JOptionPane) ((javax.swing.JDialog) w).getContentPane().getComponent(0);
                return error[0] != null;
            });
            // The message doubles as the assertion text; String.valueOf turns a null message into
            // "null" rather than throwing.
            assertTrue(String.valueOf(error[0].getMessage()), String.valueOf(error[0].getMessage()).contains("corrupt.mlx"));
            // Setting OK_OPTION as the pane's value stands for pressing OK and ends the dialog.
            SwingUtilities.invokeAndWait(() -> error[0].setValue(javax.swing.JOptionPane.OK_OPTION));
            // Both conditions are needed: a recorded removal alone could come from another tab,
            // and the missing client confirms the corrupt file's tab is gone.
            waitFor(() -> !removals.isEmpty() && clientOf(bad) == null);
            // Any false entry means a tab was removed off the event thread; the list is printed
            // when the assertion fails.
            assertTrue(removals.toString(), !removals.contains(false));
        } finally {
            java.awt.Toolkit.getDefaultToolkit().removeAWTEventListener(tabs);
        }
    }

    // Open as Live Script opens a code file's sections, text and code in a new live script
    @Test
    public void openAsLiveScriptShowsTheCodeFilesContent() throws Exception {
        File code = new File(folder.getRoot(), "gamma.m");
        // A code line, then a section titled Sum with a text line and a second code line, all of
        // which must reach the page.
        Files.write(code.toPath(), "x = 1:5;\n%% Sum\n% Add them up.\ns = sum(x)\n".getBytes(StandardCharsets.UTF_8));
        LiveEditorClient[] client = new LiveEditorClient[1];
        // Runs on the event thread; the returned client is kept in a one-element array because the
        // lambda cannot assign a local.
        SwingUtilities.invokeAndWait(() -> client[0] = LiveEditorApplication.openAsLiveCode(null, code));
        assertNotNull(client[0]);
        JEditorPane page = find(client[0].getRichTextComponent(), JEditorPane.class);
        waitFor(() -> text(page).contains("Add them up."));
        assertTrue(text(page), text(page).contains("Sum") && text(page).contains("s = sum(x)") && text(page).contains("x = 1:5;"));
        // The converted page has never been saved as a live script, so it must end up dirty.
        waitFor(() -> client[0].isDirty());
    }

    // Open as Live Script of a file ending in a line break, as nearly every file does, adds no empty code line at its end
    @Test
    public void openAsLiveScriptAddsNoEmptyLineForTheFilesLastLineBreak() throws Exception {
        File code = new File(folder.getRoot(), "theta.m");
        Files.write(code.toPath(), "x = 1\n".getBytes(StandardCharsets.UTF_8));
        LiveEditorClient[] client = new LiveEditorClient[1];
        SwingUtilities.invokeAndWait(() -> client[0] = LiveEditorApplication.openAsLiveCode(null, code));
        JEditorPane page = find(client[0].getRichTextComponent(), JEditorPane.class);
        // Waits only for the prefix, then checks exact equality below: "x = 1\n" in the box would
        // mean an empty code line was added.
        waitFor(() -> find(page, JTextArea.class) != null && find(page, JTextArea.class).getText().startsWith("x = 1"));
        assertTrue(find(page, JTextArea.class).getText(), find(page, JTextArea.class).getText().equals("x = 1"));
    }

    // a live script opened as edit/open/the Current Folder open it shows its heading, text and code;
    // an edit on its page marks it changed and is saved into the file
    @Test
    public void aLiveScriptOpensShowsItsContentAndSavesAnEdit() throws Exception {
        File file = new File(folder.getRoot(), "alpha.mlx");
        // convertMToRichScript turns the M text into rich script content, which MlxFileUtils
        // writes as the live script's package.
        MlxFileUtils.write(file, PublishParser.convertMToRichScript("", "%% Alpha analysis\n% Make a square.\na = magic(3)"));
        SwingUtilities.invokeAndWait(() -> EditorUtils.openFileInAppropriateEditor(file));
        LiveEditorClient[] client = new LiveEditorClient[1];
        // The assignment inside the condition captures the client as soon as clientOf finds it.
        waitFor(() -> (client[0] = clientOf(file)) != null);
        JEditorPane page = find(client[0].getRichTextComponent(), JEditorPane.class);
        assertNotNull(page);
        waitFor(() -> page.getDocument().getText(0, page.getDocument().getLength()).contains("Make a square."));
        String shown = page.getDocument().getText(0, page.getDocument().getLength());
        assertTrue(shown, shown.contains("Alpha analysis") && shown.contains("a = magic(3)"));

        // the client's Live Editor tab holds its table drop-down
        waitFor(() -> client[0].getClientProperty(DTProperty.TOOLSTRIP_TABS) != null);
        ToolstripTab liveTab = null;
        // The last tab titled "Live Editor" wins; the tabs are only read after the poll above sees
        // the property set.
        for (ToolstripTab tab : (ToolstripTab[]) client[0].getClientProperty(DTProperty.TOOLSTRIP_TABS)) {
            if ("Live Editor".equals(tab.getAttribute(ToolstripTab.TITLE))) liveTab = tab;
        }
        assertNotNull(liveTab);
        assertNotNull(find(liveTab.getComponent(), TSDropDownButton.class));

        waitFor(() -> find(page, JTextArea.class) != null);
        // Appends a new code line to the end of the existing box text.
        SwingUtilities.invokeAndWait(() -> find(page, JTextArea.class).append("\nb = a * 2"));
        JButton[] save = new JButton[1];
        SwingUtilities.invokeAndWait(() -> {
            // Looks only at the page's direct children. A child that is itself a JButton overrides
            // any button found inside it, and the last one whose text contains lowercase "save" is
            // clicked.
            for (Component c : page.getComponents()) {
                JButton b = c instanceof Container ? find((Container) c, JButton.class) : null;
                if (c instanceof JButton) b = (JButton) c;
                if (b != null && b.getText().contains("save")) save[0] = b;
            }
            save[0].doClick();
        });
        // Worked case: "a = magic(3)" joined by "\n" to the appended "b = a * 2" must end the
        // saved code.
        waitFor(() -> OpcUtils.getMATLABCode(MlxFileUtils.read(file)).endsWith("a = magic(3)\nb = a * 2"));
        // The heading and text lines ahead of the edit must survive the save unchanged.
        assertTrue(OpcUtils.getMATLABCode(MlxFileUtils.read(file)).startsWith("%% Alpha analysis\n% Make a square."));
        waitFor(() -> !client[0].isDirty());

        // a second live script, opened a while later in a client made ahead, shows its own text
        File second = new File(folder.getRoot(), "beta.mlx");
        MlxFileUtils.write(second, PublishParser.convertMToRichScript("", "%% Beta\n% Count up.\nb = 1:4"));
        Thread.sleep(31_000);
        SwingUtilities.invokeAndWait(() -> EditorUtils.openFileInAppropriateEditor(second));
        waitFor(() -> clientOf(second) != null);
        // clientOf is called again instead of being captured, so it is the second file's client at
        // this moment.
        JEditorPane secondPage = find(clientOf(second).getRichTextComponent(), JEditorPane.class);
        waitFor(() -> text(secondPage).contains("Count up.") && text(secondPage).contains("b = 1:4"));
    }

    // a new live script, its text edited, saves with the page's save key (Ctrl+S) under the name
    // chosen in the Save dialog, and then closes
    @Test
    public void aNewLiveScriptSavesWithTheSaveKeyAndCloses() throws Exception {
        LiveEditorClient[] client = new LiveEditorClient[1];
        // A new client has no file, so the save below has to go through the Save dialog.
        SwingUtilities.invokeAndWait(() -> client[0] = LiveEditorApplication.getInstance().newLiveEditorClient());
        JEditorPane page = find(client[0].getRichTextComponent(), JEditorPane.class);
        waitFor(() -> find(page, JTextArea.class) != null);
        SwingUtilities.invokeAndWait(() -> {
            JTextArea box = find(page, JTextArea.class);
            // setText replaces the whole box, so the expected saved code is exactly these three
            // lines.
            box.setText("%% Delta\n% Halve it.\nd = 8 / 2");
            // processKeyBindings runs the box's Ctrl+S binding directly, with no real key press
            // and no need for focus.
            SwingUtilities.processKeyBindings(new KeyEvent(box, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                    InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_S, KeyEvent.CHAR_UNDEFINED));
        });
        JFileChooser[] chooser = new JFileChooser[1];
        // The chooser may sit in any showing window, so all of them are searched.
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && (chooser[0] = find(w, JFileChooser.class)) != null) return true;
            }
            return false;
        });
        File file = new File(folder.getRoot(), "delta.mlx");
        SwingUtilities.invokeAndWait(() -> {
            // Selecting the file and approving it stands for typing the name and pressing Save.
            chooser[0].setSelectedFile(file);
            chooser[0].approveSelection();
        });
        waitFor(() -> file.exists() && OpcUtils.getMATLABCode(MlxFileUtils.read(file)).equals("%% Delta\n% Halve it.\nd = 8 / 2"));
        waitFor(() -> !client[0].isDirty());
        // Closing only after the dirty flag clears means the close follows a finished save.
        SwingUtilities.invokeAndWait(() -> MatlabDesktopServices.getDesktop().closeClient(client[0]));
        waitFor(() -> !LiveEditorGroup.getInstance().getOpenLiveEditorClients().contains(client[0]));
    }

    // "Apply the changes" with no edit leaves a live script unchanged (its code ends in an empty line)
    @Test
    public void applyingTheUneditedTextLeavesTheScriptUnchanged() throws Exception {
        File file = new File(folder.getRoot(), "epsilon.mlx");
        // The code ends in "\n\n", so the applied box text must match that trailing empty line for
        // the page to stay clean.
        MlxFileUtils.write(file, PublishParser.convertMToRichScript("", "e = 2.5\n\n"));
        SwingUtilities.invokeAndWait(() -> EditorUtils.openFileInAppropriateEditor(file));
        LiveEditorClient[] client = new LiveEditorClient[1];
        waitFor(() -> (client[0] = clientOf(file)) != null);
        JEditorPane page = find(client[0].getRichTextComponent(), JEditorPane.class);
        waitFor(() -> find(page, JTextArea.class) != null);
        // Kept so the wait below can tell when applying has replaced the box with a new instance.
        JTextArea box = find(page, JTextArea.class);
        SwingUtilities.invokeAndWait(() -> {
            for (Component c : page.getComponents()) {
                // Takes a direct JButton child or the first JButton inside each child, and clicks
                // each one labeled exactly "Apply the changes".
                JButton b = c instanceof JButton ? (JButton) c : c instanceof Container ? find((Container) c, JButton.class) : null;
                if (b != null && b.getText().equals("Apply the changes")) b.doClick();
            }
        });
        waitFor(() -> find(page, JTextArea.class) != null && find(page, JTextArea.class) != box);
        // Staying clean fires no event to wait on, so a fixed pause gives a late dirty mark time
        // to appear before the check.
        Thread.sleep(1000);
        assertFalse(client[0].isDirty());
    }

    // the Insert tab's Section Break acts on the page: the live script gets a section break at its end, after
    // its text too, saved with it; Text then adds a text line in that section
    @Test
    public void theInsertTabsSectionBreakActsOnThePage() throws Exception {
        File file = new File(folder.getRoot(), "zeta.mlx");
        MlxFileUtils.write(file, PublishParser.convertMToRichScript("", "z = 1\n%% Zeta\n% Note."));
        SwingUtilities.invokeAndWait(() -> EditorUtils.openFileInAppropriateEditor(file));
        LiveEditorClient[] client = new LiveEditorClient[1];
        waitFor(() -> (client[0] = clientOf(file)) != null);
        JEditorPane page = find(client[0].getRichTextComponent(), JEditorPane.class);
        waitFor(() -> find(page, JTextArea.class) != null);
        // Slot 0 holds Section Break and slot 1 holds Text; only Section Break is checked for
        // being enabled.
        AbstractButton[] insert = new AbstractButton[2];
        waitFor(() -> {
            Object tabs = client[0].getClientProperty(DTProperty.TOOLSTRIP_TABS);
            // A client whose tabs are not set yet yields an empty array, so the poll retries
            // instead of throwing.
            for (ToolstripTab tab : tabs == null ? new ToolstripTab[0] : (ToolstripTab[]) tabs) {
                if ("Insert".equals(tab.getAttribute(ToolstripTab.TITLE))) {
                    insert[0] = button(tab.getComponent(), "Section Break");
                    insert[1] = button(tab.getComponent(), "Text");
                }
            }
            return insert[0] != null && insert[0].isEnabled();
        });
        SwingUtilities.invokeAndWait(() -> insert[0].doClick());
        // The break lands at the end of the box, after the text line, as "%%".
        waitFor(() -> find(page, JTextArea.class) != null && find(page, JTextArea.class).getText().endsWith("%%"));
        SwingUtilities.invokeAndWait(() -> insert[1].doClick());
        waitFor(() -> client[0].isDirty());
        // Called on the test thread; the poll below waits for the file to be written.
        client[0].save();
        waitFor(() -> OpcUtils.getMATLABCode(MlxFileUtils.read(file)).contains("Note.\n%"));
        // Worked case: "z = 1\n%% Zeta\n% Note." plus "\n%%" from Section Break plus "\n%" from
        // Text gives exactly this string.
        assertTrue(OpcUtils.getMATLABCode(MlxFileUtils.read(file)), OpcUtils.getMATLABCode(MlxFileUtils.read(file)).equals("z = 1\n%% Zeta\n% Note.\n%%\n%"));
    }

    // the Insert tab's Code at the end gives the text box an empty last line, so what is typed there is a code line of its own
    @Test
    public void theInsertTabsCodeGivesTheTextBoxAnEmptyLine() throws Exception {
        File file = new File(folder.getRoot(), "eta.mlx");
        MlxFileUtils.write(file, PublishParser.convertMToRichScript("", "v = 3\nw = v * 2"));
        SwingUtilities.invokeAndWait(() -> EditorUtils.openFileInAppropriateEditor(file));
        LiveEditorClient[] client = new LiveEditorClient[1];
        waitFor(() -> (client[0] = clientOf(file)) != null);
        JEditorPane page = find(client[0].getRichTextComponent(), JEditorPane.class);
        AbstractButton[] code = new AbstractButton[1];
        waitFor(() -> {
            Object tabs = client[0].getClientProperty(DTProperty.TOOLSTRIP_TABS);
            for (ToolstripTab tab : tabs == null ? new ToolstripTab[0] : (ToolstripTab[]) tabs) {
                if ("Insert".equals(tab.getAttribute(ToolstripTab.TITLE))) code[0] = button(tab.getComponent(), "Code");
            }
            // The page's box must exist before the click, so the box captured below is the old
            // instance.
            return code[0] != null && code[0].isEnabled() && find(page, JTextArea.class) != null;
        });
        JTextArea box = find(page, JTextArea.class);
        SwingUtilities.invokeAndWait(() -> code[0].doClick());
        waitFor(() -> find(page, JTextArea.class) != null && find(page, JTextArea.class) != box);
        // "v = 3\nw = v * 2" gains one trailing "\n", the empty line where typing becomes its own
        // code line.
        assertTrue(find(page, JTextArea.class).getText(), find(page, JTextArea.class).getText().equals("v = 3\nw = v * 2\n"));
    }

    // Home > New > Live Function opens a page holding the new-file template's function
    @Test
    public void aNewLiveFunctionHoldsTheTemplatesFunction() throws Exception {
        // A copied snapshot of the open clients, or an empty list when no group exists yet, so the
        // new client can be told apart.
        java.util.List<LiveEditorClient> before = new java.util.ArrayList<>(LiveEditorGroup.hasInstance()
                ? LiveEditorGroup.getInstance().getOpenLiveEditorClients() : java.util.Collections.emptyList());
        // The action is invoked with a null event, on the event thread.
        SwingUtilities.invokeAndWait(() -> MLDesktop.getInstance().getNewLiveFunctionFileAction().actionPerformed(null));
        LiveEditorClient[] client = new LiveEditorClient[1];
        waitFor(() -> {
            for (LiveEditorClient c : LiveEditorGroup.getInstance().getOpenLiveEditorClients()) {
                // Keeps the last client not in the snapshot, in list order.
                if (!before.contains(c)) client[0] = c;
            }
            return client[0] != null;
        });
        JEditorPane page = find(client[0].getRichTextComponent(), JEditorPane.class);
        // (?s) lets the trailing \s* take line breaks; the function name is any word and
        // indentation may vary.
        waitFor(() -> find(page, JTextArea.class) != null && find(page, JTextArea.class).getText().matches("(?s)function z = \\w+\\(x, y\\)\\n\\s*z = x \\+ y;\\n\\s*end\\s*"));

        // the live function saves as a live code file, which holds the function
        File file = new File(folder.getRoot(), "plus.mlx");
        // invokeLater does not block the test thread. An exception wrapped here goes to the event
        // thread's handler, not to the test, which only sees the file appear.
        SwingUtilities.invokeLater(() -> {
            try {
                client[0].saveAs(file.getPath());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        waitFor(() -> file.exists() && OpcUtils.getMATLABCode(MlxFileUtils.read(file)).matches("(?s)function z = \\w+\\(x, y\\)\\n\\s*z = x \\+ y;\\n\\s*end\\s*"));
    }

    /**
     * Depth first, like find, but matches an AbstractButton whose text equals the label exactly;
     * returns the first match or null.
     */
    private static AbstractButton button(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) return (AbstractButton) child;
            AbstractButton found = child instanceof Container ? button((Container) child, text) : null;
            if (found != null) return found;
        }
        return null;
    }
}
