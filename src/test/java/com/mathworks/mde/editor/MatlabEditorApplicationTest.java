/*
 * Runs the editor application end to end: opening and saving files, painting the text view,
 * applying preference pages, asking before closing, the text and tab menus, tab labels, find and
 * replace, Save As, recent files, and stops in the Octave debugger. Tests that need a desktop or
 * octave-cli are skipped through Assume when those are missing. Swing work runs inside
 * invokeAndWait, with results passed out through small arrays. An action that opens a modal window
 * is posted with invokeLater instead, while the test thread polls Window.getWindows until the
 * window shows or a timeout passes. Preferences go to a private folder set once before the tests,
 * and tests that change preferences remove them again in finally.
 */
package com.mathworks.mde.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mathworks.matlab.api.editor.Editor;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import javax.swing.SwingUtilities;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MatlabEditorApplicationTest {
    @Rule
    public TemporaryFolder fFolder = new TemporaryFolder();

    /**
     * Runs once before any test. The property is set only when it is absent, so a folder given
     * from outside is kept; deleteOnExit can remove the folder only if it is empty by then.
     */
    @org.junit.BeforeClass
    public static void usePrivatePrefsFolder() throws Exception {
        if (System.getProperty("prefs.dir") == null) {
            File dir = Files.createTempDirectory("editor-prefs").toFile();
            dir.deleteOnExit();
            System.setProperty("prefs.dir", dir.getPath());
        }
    }

    // the editor application opens a file in the desktop once (opening it again gives the same editor), its text view paints the file's lines, Ctrl+S saves its edit to the file, Ctrl+Z undoes typing, Ctrl+W closes it; the opened file joins the autosave timer
    @Test
    public void fileOpensOnceInTheDesktopAndSaves() throws Exception {
        Assume.assumeFalse("the editor group is a desktop window", GraphicsEnvironment.isHeadless());
        final File file = fFolder.newFile("opened.m");
        Files.write(file.toPath(), "a = 1;\n".getBytes(StandardCharsets.UTF_8));
        // Slots: 0 the first editor, 1 the second open, 2 listed as open, 3 clean after Ctrl+S, 4
        // first line painted, 5 still open after Ctrl+W, 6 the autosave count change.
        final Object[] seen = new Object[7];
        SwingUtilities.invokeAndWait(() -> {
            try {
                MatlabEditorApplication app = MatlabEditorApplication.getInstance();
                // Counting before the open lets seen[6] hold only what this open added, which must
                // be exactly 1.
                int autoSaved = com.mathworks.mde.autosave.AutoSaveTimer.getInstance().getAutoSaveImplementorCount();
                Editor first = app.openEditor(file);
                seen[6] = com.mathworks.mde.autosave.AutoSaveTimer.getInstance().getAutoSaveImplementorCount() - autoSaved;
                seen[0] = first;
                seen[1] = app.openEditor(file);
                seen[2] = app.getOpenEditors().contains(first);
                seen[4] = com.mathworks.widgets.PaintedText.paintsLine(first.getTextComponent(), 0);
                // This edit makes the document dirty; it is the one the saved file must contain.
                first.getDocument().insertString(0, "% note\n", null);
                javax.swing.text.JTextComponent text = first.getTextComponent();
                // a slip typed, then Ctrl+Z takes it back
                first.getDocument().insertString(0, "x", null);
                // processKeyBindings runs the text's key bindings at once on this thread, with no
                // need for window focus; Ctrl+Z must undo only the "x", as the file check at the
                // end shows.
                SwingUtilities.processKeyBindings(new java.awt.event.KeyEvent(text, java.awt.event.KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                        java.awt.event.InputEvent.CTRL_DOWN_MASK, java.awt.event.KeyEvent.VK_Z, java.awt.event.KeyEvent.CHAR_UNDEFINED));
                // the user presses Ctrl+S in the text
                SwingUtilities.processKeyBindings(new java.awt.event.KeyEvent(text, java.awt.event.KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                        java.awt.event.InputEvent.CTRL_DOWN_MASK, java.awt.event.KeyEvent.VK_S, java.awt.event.KeyEvent.CHAR_UNDEFINED));
                // Read right after Ctrl+S; true means the save cleared the dirty state.
                seen[3] = !first.isDirty();
                // then Ctrl+W: the saved file closes
                SwingUtilities.processKeyBindings(new java.awt.event.KeyEvent(text, java.awt.event.KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                        java.awt.event.InputEvent.CTRL_DOWN_MASK, java.awt.event.KeyEvent.VK_W, java.awt.event.KeyEvent.CHAR_UNDEFINED));
                // Must be false: Ctrl+W closed the saved file without asking.
                seen[5] = first.isOpen();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // assertSame shows that opening the same file again returned the same editor instead of a
        // second one.
        assertSame(seen[0], seen[1]);
        assertEquals(1, seen[6]);
        assertTrue((Boolean) seen[2]);
        assertTrue((Boolean) seen[3]);
        assertTrue("the text view paints the file's first line", (Boolean) seen[4]);
        assertEquals(false, seen[5]);
        // The file holds the note but no "x", so the save came after the undo.
        assertEquals("% note\na = 1;\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    // the editor numbers the lines, draws keywords in their colour, shades the caret's row and the current section
    // (as the preferences ask) and draws a divider above each section; Split Top Bottom shows a second view of the file
    @Test
    public void editorDrawsLineNumbersColoursCaretRowAndSectionsAndSplits() throws Exception {
        final File file = fFolder.newFile("view.m");
        Files.write(file.toPath(), "%% One\nfor k = 1:3\nend\n%% Two\nb = 2;\nc = 3;\n".getBytes(StandardCharsets.UTF_8));
        // Set to true before the editor is built, and removed in finally so later tests start from
        // the defaults.
        final String[] asked = {"EditorShowLineNumbers", "Editorhighlight-caret-row-boolean", "EditorCodepadHighVisible", "EditorCodeBlockDividers"};
        for (String pref : asked) com.mathworks.services.Prefs.setBooleanPref(pref, true);
        final javax.swing.text.JTextComponent[] text = new javax.swing.text.JTextComponent[1];
        // Pixel counts: 0 gutter, 1 keyword colour, 2 caret-row shade, 3 section shade, 4 divider,
        // 5 text views of the document after the split.
        final int[] seen = new int[6];
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    com.mathworks.widgets.datamodel.TextFileBackingStore store = com.mathworks.widgets.datamodel.TextFileBackingStore.createWithExistentBackingFile(file);
                    text[0] = new EditorViewClient(store, new TextFileUiInfoProvider(store)).getEditor().getTextComponent();
                    // The text is not in a window, so it is given a size here for painting and
                    // modelToView2D to have an area.
                    text[0].setSize(300, 200);
                    // The file ends "c = 3;\n", so length - 3 falls on the "3" of the last line,
                    // inside the "%% Two" section.
                    text[0].setCaretPosition(text[0].getDocument().getLength() - 3);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            SwingUtilities.invokeAndWait(() -> {
                try {
                    javax.swing.text.JTextComponent t = text[0];
                    // first is the view rectangle of offset 0; two is the start of the "%% Two"
                    // line.
                    java.awt.Rectangle first = t.modelToView2D(0).getBounds(), two = t.modelToView2D(t.getText().indexOf("%% Two")).getBounds();
                    // The mask drops the alpha byte, so background is compared with the other
                    // colours by RGB alone, as each predicate here is.
                    int background = t.getBackground().getRGB() & 0xffffff;
                    // The strip runs from x = 0 to where the first line's text starts, at that
                    // line's height, so any non-background pixel there is gutter drawing.
                    seen[0] = com.mathworks.widgets.PaintedText.pixels(t, new java.awt.Rectangle(0, first.y, first.x, first.height), rgb -> rgb != background);
                    seen[1] = com.mathworks.widgets.PaintedText.pixels(t, t.getBounds(), rgb -> rgb == (com.mathworks.services.ColorPrefs.getColorPref("Colors_M_Keywords").getRGB() & 0xffffff));
                    seen[2] = com.mathworks.widgets.PaintedText.pixels(t, t.getBounds(), rgb -> rgb == (com.mathworks.widgets.text.EditorPrefsAccessor.getHighlightCaretRowColor().getRGB() & 0xffffff));
                    seen[3] = com.mathworks.widgets.PaintedText.pixels(t, t.getBounds(), rgb -> rgb == (com.mathworks.widgets.text.mcode.codepad.CodepadOptions.getHighlightingColor().getRGB() & 0xffffff));
                    // A one-pixel-high strip, 100 wide, at the top of the "%% Two" line, counting
                    // pixels that are neither background nor section shade; more than 50 are
                    // required.
                    seen[4] = com.mathworks.widgets.PaintedText.pixels(t, new java.awt.Rectangle(first.x, two.y, 100, 1), rgb -> rgb != background && rgb != (com.mathworks.widgets.text.mcode.codepad.CodepadOptions.getHighlightingColor().getRGB() & 0xffffff));
                    com.mathworks.widgets.SyntaxTextPaneMultiView view = (com.mathworks.widgets.SyntaxTextPaneMultiView) SwingUtilities.getAncestorOfClass(com.mathworks.widgets.SyntaxTextPaneMultiView.class, t);
                    // The action ignores its event here, so null is passed.
                    view.getSplitScreenActions().getSplitTopBottomAction().actionPerformed(null);
                    // After Split Top Bottom, each text component sharing t's document is one view
                    // of the file, and exactly two are expected.
                    for (java.awt.Component c : allIn(view))
                        if (c instanceof javax.swing.text.JTextComponent && ((javax.swing.text.JTextComponent) c).getDocument() == t.getDocument()) seen[5]++;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
        } finally {
            for (String pref : asked) com.mathworks.services.Prefs.remove(pref);
        }
        assertTrue("line numbers left of the text", seen[0] > 0);
        assertTrue("keywords in their colour", seen[1] > 0);
        assertTrue("the caret's row", seen[2] > 0);
        assertTrue("the current section", seen[3] > 0);
        assertTrue("a divider above the section", seen[4] > 50);
        assertEquals("two views of the file", 2, seen[5]);
    }

    // the Tab and Display pages' settings take effect in the editor at OK: tabs are drawn Tab Size wide, the text limit
    // line shows at its column in its colour, Tab inserts spaces to the next tab stop (or, Emacs style, indents the line), Increase Indent moves by the Indent Size
    @Test
    public void tabIndentAndLimitSettingsApplyAtOk() throws Exception {
        final File file = fFolder.newFile("tabs.m");
        Files.write(file.toPath(), "\tx = 1;\nif x\ny = 2;\nend\n".getBytes(StandardCharsets.UTF_8));
        // Prefixes for the cleanup in finally, which removes any preference key that starts with
        // one of them.
        final String[] asked = {"EditorSpacesPerTab", "EditorSpacesPerIndent", "EditorTabsToSpaces", "EditorEmacsTab", "EditorRightText"};
        // A colour chosen to stand apart from the editor's others, so its pixels can only come
        // from the limit line.
        final java.awt.Color limit = new java.awt.Color(0xB0, 0x30, 0xC0);
        final Object[] seen = new Object[4];
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    com.mathworks.widgets.datamodel.TextFileBackingStore store = com.mathworks.widgets.datamodel.TextFileBackingStore.createWithExistentBackingFile(file);
                    javax.swing.text.JTextComponent t = new EditorViewClient(store, new TextFileUiInfoProvider(store)).getEditor().getTextComponent();
                    t.setSize(400, 200);
                    java.awt.Component tabs = EditorPrefsTabPanel.createPrefsPanel();
                    ((javax.swing.JTextField) named(tabs, "TabSizeInputField")).setText("3");
                    ((javax.swing.JTextField) named(tabs, "IndentSizeInputField")).setText("2");
                    ((javax.swing.AbstractButton) named(tabs, "TabSpaceCheckbox")).setSelected(true);
                    ((javax.swing.AbstractButton) named(tabs, "EmacsStyleTabCheckbox")).setSelected(false);
                    EditorPrefsTabPanel.commitPrefsChanges(true);
                    // Every button in the RightHand container is selected, every spinner is set to
                    // column 20, and every colour picker is set to limit.
                    java.util.List<java.awt.Component> margin = allIn((java.awt.Container) named(EditorPrefsDisplayPanel.createPrefsPanel(), "RightHand"));
                    margin.stream().filter(c -> c instanceof javax.swing.AbstractButton).forEach(c -> ((javax.swing.AbstractButton) c).setSelected(true));
                    margin.stream().filter(c -> c instanceof javax.swing.JSpinner).forEach(c -> ((javax.swing.JSpinner) c).setValue(20));
                    margin.stream().filter(c -> c instanceof com.mathworks.widgets.color.ColorPicker).forEach(c -> ((com.mathworks.widgets.color.ColorPicker) c).setValue(limit));
                    EditorPrefsDisplayPanel.commitPrefsChanges(true);
                    int m = t.getFontMetrics(t.getFont()).charWidth('m'), left = t.modelToView2D(0).getBounds().x;
                    // Offset 1 comes right after the leading tab, so its x minus left, divided by
                    // the width of 'm', gives the tab's width in columns; with Tab Size 3 that is
                    // 3.
                    seen[0] = (t.modelToView2D(1).getBounds().x - left) / m;
                    // A strip 5 pixels wide around x = left + 20 * m, the left edge of column 20,
                    // over the full height; more than 50 pixels in the limit colour are required.
                    seen[1] = com.mathworks.widgets.PaintedText.pixels(t, new java.awt.Rectangle(left + 20 * m - 2, 0, 5, t.getHeight()), rgb -> rgb == (limit.getRGB() & 0xffffff));
                    // Tab at the start of "y = 2;", then Increase Indent
                    t.setCaretPosition(t.getText().indexOf("y = 2;"));
                    // When is 0 and the key char is '\t'; the binding for Tab handles the press.
                    SwingUtilities.processKeyBindings(new java.awt.event.KeyEvent(t, java.awt.event.KeyEvent.KEY_PRESSED, 0, 0, java.awt.event.KeyEvent.VK_TAB, '\t'));
                    ((com.mathworks.widgets.SyntaxTextPaneMultiView) SwingUtilities.getAncestorOfClass(com.mathworks.widgets.SyntaxTextPaneMultiView.class, t)).getIndentAction().actionPerformed(null);
                    // Expected "     y = 2;": Tab from column 0 inserts 3 spaces up to the next
                    // tab stop, then Increase Indent adds the Indent Size of 2.
                    seen[2] = t.getText();
                    // Emacs style: Tab within the line indents it to its block's depth
                    tabs = EditorPrefsTabPanel.createPrefsPanel();
                    ((javax.swing.AbstractButton) named(tabs, "EmacsStyleTabCheckbox")).setSelected(true);
                    EditorPrefsTabPanel.commitPrefsChanges(true);
                    // The caret sits inside the line, past its indent; an Emacs-style Tab indents
                    // the whole line wherever the caret is.
                    t.setCaretPosition(t.getText().indexOf("= 2;"));
                    SwingUtilities.processKeyBindings(new java.awt.event.KeyEvent(t, java.awt.event.KeyEvent.KEY_PRESSED, 0, 0, java.awt.event.KeyEvent.VK_TAB, '\t'));
                    // Expected "  y = 2;": the line is set to its block's depth of 2 spaces,
                    // replacing the 5 left by the earlier step.
                    seen[3] = t.getText();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
        } finally {
            // Keys are matched by prefix, so a key whose name extends one of the asked names is
            // removed as well.
            for (String pref : com.mathworks.services.Prefs.getKeysStartingWith("Editor"))
                if (java.util.Arrays.stream(asked).anyMatch(pref::startsWith)) com.mathworks.services.Prefs.remove(pref);
        }
        // a tab 3 columns wide; the limit line's pixels at column 20; Tab then Increase Indent: 3 + 2 spaces; Emacs-style Tab: the block's 2
        assertEquals(java.util.Arrays.asList(3, true, "\tx = 1;\nif x\n     y = 2;\nend\n", "\tx = 1;\nif x\n  y = 2;\nend\n"),
                java.util.Arrays.asList(seen[0], (Integer) seen[1] > 50, seen[2], seen[3]));
    }

    private static java.awt.Component named(java.awt.Component c, String name) {
        // Returns the first match in allIn's pre-order. get() throws when no component has the
        // name, which fails the test; c must be a Container.
        return allIn((java.awt.Container) c).stream().filter(k -> name.equals(k.getName())).findFirst().get();
    }

    /**
     * Lists every descendant of c in pre-order, each parent before its children, leaving c itself
     * out.
     */
    private static java.util.List<java.awt.Component> allIn(java.awt.Container c) {
        java.util.List<java.awt.Component> all = new java.util.ArrayList<java.awt.Component>();
        for (java.awt.Component k : c.getComponents()) {
            all.add(k);
            if (k instanceof java.awt.Container) all.addAll(allIn((java.awt.Container) k));
        }
        return all;
    }

    // closing a changed file asks whether to save it; Cancel keeps it open, No closes it unsaved
    @Test
    public void closingAChangedFileAsksToSave() throws Exception {
        Assume.assumeFalse("the editor group is a desktop window", GraphicsEnvironment.isHeadless());
        final File file = fFolder.newFile("changed.m");
        Files.write(file.toPath(), "a = 1;\n".getBytes(StandardCharsets.UTF_8));
        final Editor[] editor = new Editor[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                editor[0] = MatlabEditorApplication.getInstance().openEditor(file);
                editor[0].getDocument().insertString(0, "b = 2;\n", null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // Cancel comes first, because it must leave the editor open for the No round to close it.
        for (int answer : new int[]{javax.swing.JOptionPane.CANCEL_OPTION, javax.swing.JOptionPane.NO_OPTION}) {
            // Posted without waiting: the save question is modal and would hold the event thread
            // while it is open.
            SwingUtilities.invokeLater(() -> {
                com.mathworks.widgets.desk.Desktop desktop = EditorStartup.getParentDesktop();
                for (com.mathworks.widgets.desk.DTClient c : desktop.getClients()) {
                    // Closes each desktop client whose component contains the editor's text, which
                    // brings up the save question.
                    if (c.getComponent() != null && SwingUtilities.isDescendingFrom(editor[0].getTextComponent(), c.getComponent())) desktop.closeClient(c);
                }
            });
            javax.swing.JOptionPane question = null;
            // Polls every 100 ms, with the sleep in the loop's update, for up to ten seconds.
            for (long end = System.currentTimeMillis() + 10000; question == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
                for (java.awt.Window w : java.awt.Window.getWindows()) {
                    // The question is a showing dialog whose content pane has a JOptionPane as its
                    // first component.
                    if (w.isShowing() && w instanceof javax.swing.JDialog && ((javax.swing.JDialog) w).getContentPane().getComponent(0) instanceof javax.swing.JOptionPane) {
                        question = (javax.swing.JOptionPane) ((javax.swing.JDialog) w).getContentPane().getComponent(0);
                    }
                }
            }
            assertTrue("a question is asked", question != null);
            // The message is also the failure text, so a wrong question shows what was asked.
            assertTrue(String.valueOf(question.getMessage()), String.valueOf(question.getMessage()).contains("changed.m"));
            final javax.swing.JOptionPane asked = question;
            // Sets the pane's value to this round's answer, as a press of that button would.
            SwingUtilities.invokeAndWait(() -> asked.setValue(answer));
            // A fixed half second for the close to finish before isOpen is read.
            Thread.sleep(500);
            final boolean[] open = new boolean[1];
            SwingUtilities.invokeAndWait(() -> open[0] = editor[0].isOpen());
            // The editor must be open after Cancel and closed after No.
            assertEquals(answer == javax.swing.JOptionPane.CANCEL_OPTION, open[0]);
        }
        // Neither answer saves, so the file keeps its original text.
        assertEquals("a = 1;\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    // a right-click in the text shows the Editor's menu (its groups parted, its items in words), whose
    // Smart Indent indents the selected code by its blocks; a right-click on the file's tab shows the tab's menu, with Open as Live Script
    @Test
    public void rightClicksShowTheTextAndTabMenus() throws Exception {
        Assume.assumeFalse("the editor group is a desktop window", GraphicsEnvironment.isHeadless());
        final File file = fFolder.newFile("menus.m");
        // Mixed indentation; Smart Indent must give four spaces for each block level, as the
        // expected text at the end shows.
        Files.write(file.toPath(), "for k = 1:3\nif k > 1\nm = k;\n  else\nm = 0;\n      end\nend\n".getBytes(StandardCharsets.UTF_8));
        final java.util.List<String> textMenu = new java.util.ArrayList<String>();
        final java.util.List<String> tabMenu = new java.util.ArrayList<String>();
        final String[] indented = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            Editor editor = MatlabEditorApplication.getInstance().openEditor(file);
            javax.swing.text.JTextComponent text = editor.getTextComponent();
            // The whole text is selected, so Smart Indent applies to every line.
            text.selectAll();
            text.getComponentPopupMenu().show(text, 5, 5);
            // Read while the popup shows, since shownMenu collects only showing popups.
            textMenu.addAll(shownMenu());
            for (java.awt.Component item : text.getComponentPopupMenu().getComponents())
                if (item instanceof javax.swing.JMenuItem && "Smart Indent".equals(((javax.swing.JMenuItem) item).getText())) ((javax.swing.JMenuItem) item).doClick();
            text.getComponentPopupMenu().setVisible(false);
            indented[0] = text.getText();
            java.awt.Component tab = text;
            while (!(tab.getParent() instanceof javax.swing.JTabbedPane)) tab = tab.getParent();
            javax.swing.JTabbedPane tabs = (javax.swing.JTabbedPane) tab.getParent();
            java.awt.Rectangle r = tabs.getBoundsAt(tabs.indexOfComponent(tab));
            // A right-button press with popupTrigger true, sent straight to the tabbed pane 5
            // pixels inside the tab's bounds.
            tabs.dispatchEvent(new java.awt.event.MouseEvent(tabs, java.awt.event.MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
                    r.x + 5, r.y + 5, 1, true, java.awt.event.MouseEvent.BUTTON3));
            tabMenu.addAll(shownMenu());
            // closeNoPrompt discards the Smart Indent edit without asking.
            editor.closeNoPrompt();
        });
        assertTrue(textMenu.toString(), textMenu.containsAll(java.util.Arrays.asList("Cut", "Copy", "Paste", "Comment")));
        // The first separator must come after the first item and before Cut, so a group comes
        // ahead of the edit items.
        assertTrue(textMenu.toString(), textMenu.indexOf("-") > 0 && textMenu.indexOf("-") < textMenu.indexOf("Cut"));
        assertTrue(textMenu.toString(), textMenu.containsAll(java.util.Arrays.asList("Smart Indent", "Run Section", "Insert Text Markup")));
        assertEquals("for k = 1:3\n    if k > 1\n        m = k;\n    else\n        m = 0;\n    end\nend\n", indented[0]);
        assertTrue(tabMenu.toString(), tabMenu.contains("Open menus.m as Live Script"));
    }

    // a file's tab is labelled with its name, not its path (seven open files stacked seven rows of tabs); its tip is the
    // path (two files of one name in two folders are told apart)
    @Test
    public void tabsShowTheFileNames() throws Exception {
        Assume.assumeFalse("the editor group is a desktop window", GraphicsEnvironment.isHeadless());
        // The folder some/folder makes the path differ from the bare name.
        final File file = new File(fFolder.newFolder("some", "folder"), "named.m");
        Files.write(file.toPath(), "n = 1;\n".getBytes(StandardCharsets.UTF_8));
        com.mathworks.jmi.DesktopStart.main(new String[0]);
        final String[] label = new String[2];
        SwingUtilities.invokeAndWait(() -> {
            Editor editor = MatlabEditorApplication.getInstance().openEditor(file);
            java.awt.Component tab = editor.getTextComponent();
            while (tab != null && !(tab.getParent() instanceof javax.swing.JTabbedPane)) tab = tab.getParent();
            javax.swing.JTabbedPane tabs = tab == null ? null : (javax.swing.JTabbedPane) tab.getParent();
            label[0] = tabs == null ? null : tabs.getTitleAt(tabs.indexOfComponent(tab));
            label[1] = tabs == null ? null : tabs.getToolTipTextAt(tabs.indexOfComponent(tab));
            editor.closeNoPrompt();
        });
        assertEquals("named.m", label[0]);
        assertEquals(file.getAbsolutePath(), label[1]);
    }

    /** The items of the menus that show ("-" for a separator). */
    private static java.util.List<String> shownMenu() {
        java.util.List<String> items = new java.util.ArrayList<String>();
        // Covers popups in every window, whichever window holds them.
        for (java.awt.Window w : java.awt.Window.getWindows()) collectMenu(w, items);
        return items;
    }

    private static void collectMenu(java.awt.Component c, java.util.List<String> items) {
        // Only showing popups count; any other container is searched through its children.
        if (c instanceof javax.swing.JPopupMenu && c.isShowing()) {
            for (java.awt.Component item : ((javax.swing.JPopupMenu) c).getComponents())
                if (item.isVisible()) items.add(item instanceof javax.swing.JSeparator ? "-" : item instanceof javax.swing.AbstractButton ? ((javax.swing.AbstractButton) item).getText() : "");
        } else if (c instanceof java.awt.Container) {
            for (java.awt.Component child : ((java.awt.Container) c).getComponents()) collectMenu(child, items);
        }
    }

    // Ctrl+F in the text opens the find dialog; its Replace All replaces each match in the text
    @Test
    public void findDialogReplacesInTheText() throws Exception {
        Assume.assumeFalse("the editor group is a desktop window", GraphicsEnvironment.isHeadless());
        final File file = fFolder.newFile("found.m");
        Files.write(file.toPath(), "x = 1;\ny = x + x;\n".getBytes(StandardCharsets.UTF_8));
        final Object[] seen = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                Editor editor = MatlabEditorApplication.getInstance().openEditor(file);
                javax.swing.text.JTextComponent text = editor.getTextComponent();
                // Each focus listener is told the text gained focus, without asking the window
                // system for focus.
                for (java.awt.event.FocusListener l : text.getFocusListeners()) l.focusGained(new java.awt.event.FocusEvent(text, java.awt.event.FocusEvent.FOCUS_GAINED));
                SwingUtilities.processKeyBindings(new java.awt.event.KeyEvent(text, java.awt.event.KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                        java.awt.event.InputEvent.CTRL_DOWN_MASK, java.awt.event.KeyEvent.VK_F, java.awt.event.KeyEvent.CHAR_UNDEFINED));
                // This runs in the same event as the key press, so it finds only a find dialog
                // already showing when the binding returns.
                for (java.awt.Window w : java.awt.Window.getWindows()) {
                    if (w instanceof com.mathworks.widgets.find.FindDialog && w.isShowing()) {
                        java.awt.Container pane = ((javax.swing.JDialog) w).getContentPane();
                        ((javax.swing.JTextField) pane.getComponent(1)).setText("x");
                        ((javax.swing.JTextField) pane.getComponent(3)).setText("w");
                        ((javax.swing.JButton) pane.getComponent(9)).doClick();
                        w.dispose();
                    }
                }
                // Every "x" must become "w": "x = 1;\ny = x + x;\n" gives "w = 1;\ny = w + w;\n".
                seen[0] = editor.getText();
                editor.closeNoPrompt();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals("w = 1;\ny = w + w;\n", seen[0]);
    }

    // Save As proposes a saved file's own name, and an untitled function's name for new code
    @Test
    public void saveAsProposesTheFilesName() throws Exception {
        Assume.assumeFalse("the editor group is a desktop window", GraphicsEnvironment.isHeadless());
        final File file = fFolder.newFile("kept.m");
        final Editor[] editors = new Editor[2];
        SwingUtilities.invokeAndWait(() -> editors[0] = MatlabEditorApplication.getInstance().openEditor(file));
        // New code with no file; its Save As must propose "myfun.m", after the function's name.
        editors[1] = MatlabEditorApplication.getInstance().newEditor("function r = myfun(x)\nr = x;\nend\n");
        java.util.List<String> proposed = new java.util.ArrayList<String>();
        for (Editor editor : editors) {
            // Posted without waiting, because Save As shows a modal file chooser.
            SwingUtilities.invokeLater(() -> ((EditorViewClient) editor.getComponent()).getEditorView().getActionManager()
                    .getAction(EditorAction.SAVE_AS).actionPerformed(new java.awt.event.ActionEvent(editor, 0, "")));
            javax.swing.JFileChooser chooser = null;
            // Searches each showing window for a JFileChooser, every 100 ms for up to ten seconds.
            for (long end = System.currentTimeMillis() + 10000; chooser == null && System.currentTimeMillis() < end; Thread.sleep(100))
                for (java.awt.Window w : java.awt.Window.getWindows())
                    for (java.awt.Component c : w.isShowing() ? allIn(w) : new java.util.ArrayList<java.awt.Component>())
                        if (c instanceof javax.swing.JFileChooser) chooser = (javax.swing.JFileChooser) c;
            // null is recorded when no chooser appeared, so the list comparison fails.
            proposed.add(chooser == null ? null : chooser.getSelectedFile().getName());
            // Cancelled so that nothing is written.
            if (chooser != null) SwingUtilities.invokeAndWait(chooser::cancelSelection);
            SwingUtilities.invokeAndWait(editor::closeNoPrompt);
        }
        assertEquals(java.util.Arrays.asList("kept.m", "myfun.m"), proposed);
    }

    // Save As of a file that is neither M nor Simscape code offers "All files", which lists the folder's files
    @Test
    public void saveAsOfACFileListsTheFoldersFiles() throws Exception {
        Assume.assumeFalse("the editor group is a desktop window", GraphicsEnvironment.isHeadless());
        final File file = fFolder.newFile("hello.c");
        final File other = fFolder.newFile("notes.txt");
        final Editor[] editor = new Editor[1];
        SwingUtilities.invokeAndWait(() -> editor[0] = MatlabEditorApplication.getInstance().openEditor(file));
        SwingUtilities.invokeLater(() -> ((EditorViewClient) editor[0].getComponent()).getEditorView().getActionManager()
                .getAction(EditorAction.SAVE_AS).actionPerformed(new java.awt.event.ActionEvent(editor[0], 0, "")));
        javax.swing.JFileChooser chooser = null;
        for (long end = System.currentTimeMillis() + 10000; chooser == null && System.currentTimeMillis() < end; Thread.sleep(100))
            for (java.awt.Window w : java.awt.Window.getWindows())
                for (java.awt.Component c : w.isShowing() ? allIn(w) : new java.util.ArrayList<java.awt.Component>())
                    if (c instanceof javax.swing.JFileChooser) chooser = (javax.swing.JFileChooser) c;
        // The chooser's current filter must accept both the .c file and the .txt file.
        boolean[] accepted = {chooser != null && chooser.getFileFilter().accept(file), chooser != null && chooser.getFileFilter().accept(other)};
        if (chooser != null) SwingUtilities.invokeAndWait(chooser::cancelSelection);
        SwingUtilities.invokeAndWait(editor[0]::closeNoPrompt);
        assertTrue(accepted[0] && accepted[1]);
    }

    // choosing a file from the recent-files menu opens it in the editor
    @Test
    public void recentFileItemOpensItsFile() throws Exception {
        Assume.assumeFalse("the editor group is a desktop window", GraphicsEnvironment.isHeadless());
        final File file = fFolder.newFile("recent.m");
        Files.write(file.toPath(), "r = 1;\n".getBytes(StandardCharsets.UTF_8));
        final Object[] seen = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            // The item is built from the path and its label; the event's source is the test
            // itself.
            new MRUFileAction(file.getPath(), "1 recent.m").actionPerformed(new java.awt.event.ActionEvent(this, 0, ""));
            // findEditor returns null when the file is not open, which the assertion then catches.
            Editor opened = MatlabEditorApplication.getInstance().findEditor(new com.mathworks.widgets.datamodel.FileStorageLocation(file));
            seen[0] = opened == null ? null : opened.getText();
            if (opened != null) opened.closeNoPrompt();
        });
        assertEquals("r = 1;\n", seen[0]);
    }

    /**
     * Polls every 100 ms, up to 100 times, for an open editor on the file, sleeping before each
     * look; returns null if none appears in that time.
     */
    private static Editor editorOf(File file) throws Exception {
        final Editor[] editor = new Editor[1];
        for (int i = 0; i < 100 && editor[0] == null; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> editor[0] = MatlabEditorApplication.getInstance().findEditor(
                    new com.mathworks.widgets.datamodel.FileStorageLocation(file)));
        }
        return editor[0];
    }

    // where the engine stops at a breakpoint, it waits at its debug prompt and the file is opened at the stopping line;
    // the editor's Continue is the run key's action there; Step In opens the called function's file, in front, with the arrow at its line
    @Test
    public void debuggerStopOpensTheFileAtTheLine() throws Exception {
        Assume.assumeFalse("the editor group is a desktop window", GraphicsEnvironment.isHeadless());
        Assume.assumeTrue("octave-cli is needed", com.mathworks.jmi.OctaveEngine.isAvailable());
        final File file = fFolder.newFile("stopped.m");
        Files.write(file.toPath(), "function stopped()\na = 1;\ncallee();\nend\n".getBytes(StandardCharsets.UTF_8));
        final File callee = fFolder.newFile("callee.m");
        Files.write(callee.toPath(), "function callee()\nc = 3;\nend\n".getBytes(StandardCharsets.UTF_8));
        com.mathworks.jmi.DesktopStart.main(new String[0]);
        EditorStartup.getInDebugMode();
        com.mathworks.jmi.OctaveEngine.consoleEval("addpath('" + file.getParent() + "'); dbstop in stopped at 3");
        // Run through post so that the test thread is not held while stopped() waits at the debug
        // prompt.
        com.mathworks.jmi.OctaveEngine.post(() -> com.mathworks.jmi.OctaveEngine.consoleEval("stopped()"));
        final Editor[] editor = {editorOf(file), null};
        assertTrue(EditorStartup.getInDebugMode());
        final Object[] seen = new Object[4];
        // Waits up to ten seconds for the run key's "debug-continue" entry to become the
        // debugger's Continue action.
        for (int i = 0; i < 100 && seen[1] != com.mathworks.widgets.debug.DebuggerManager.getInstance().getContinueActionNoEcho(); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                // The zero-based caret line, expected to be 2 at the stop.
                seen[0] = editor[0].getDocument().getDefaultRootElement().getElementIndex(editor[0].getCaretPosition());
                seen[1] = ((javax.swing.JComponent) ((EditorViewClient) editor[0].getComponent()).getEditorView().getSyntaxTextPane()).getActionMap().get("debug-continue");
            });
        }
        assertEquals(2, seen[0]);
        assertSame(com.mathworks.widgets.debug.DebuggerManager.getInstance().getContinueActionNoEcho(), seen[1]);
        com.mathworks.widgets.debug.DebuggerManager.getInstance().getStepInActionNoEcho().actionPerformed(null);
        editor[1] = editorOf(callee);
        for (int i = 0; i < 100 && seen[3] == null; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                ExecutionArrowDisplay arrow = (ExecutionArrowDisplay) ((MatlabEditor) editor[1]).getExecutionArrowMargin();
                // The first execution adapter gives the arrow's line; at most 0 is taken as not
                // set yet.
                int at = ((com.mathworks.widgets.text.mcode.MExecutionDisplayAdapter) arrow.getExecutionAdapters().get(0)).getCurrentLine();
                if (at > 0) seen[3] = at;
                seen[2] = editor[1].getComponent().isShowing();
            });
        }
        // The engine leaves the debugger and the editors close before the assertions, so a failure
        // does not leave them stopped or open.
        com.mathworks.jmi.OctaveEngine.consoleEval("dbquit");
        SwingUtilities.invokeAndWait(() -> { editor[0].closeNoPrompt(); editor[1].closeNoPrompt(); });
        // 2 is the line of "c = 3;" in callee.m, counted from one.
        assertEquals(2, seen[3]);
        assertEquals(true, seen[2]);
    }
    // running the stopped file again enters Octave's nested debug level: the desktop stays at the debug prompt and shows no level marks
    @Test
    public void runningTheStoppedFileAgainStaysInTheDebugger() throws Exception {
        Assume.assumeTrue("octave-cli is needed", com.mathworks.jmi.OctaveEngine.isAvailable());
        final File file = fFolder.newFile("again.m");
        Files.write(file.toPath(), "a = 1;\nb = 2;\n".getBytes(StandardCharsets.UTF_8));
        com.mathworks.jmi.OctaveEngine.consoleEval("addpath('" + file.getParent() + "'); dbstop in again at 2");
        com.mathworks.jmi.OctaveEngine.consoleEval("again");
        // The second run, made while stopped, enters a nested debug level.
        com.mathworks.jmi.OctaveEngine.consoleEval("again");
        // The output at that level must be exactly "y = 3\n", with no level marks.
        com.mathworks.jmi.OctaveEngine.Result r = com.mathworks.jmi.OctaveEngine.consoleEval("y = 3");
        boolean debugging = com.mathworks.mlservices.MatlabDebugServices.isDebugging();
        // "dbquit all" leaves every debug level, not just the innermost one.
        com.mathworks.jmi.OctaveEngine.consoleEval("dbquit all");
        assertTrue(debugging);
        assertEquals("y = 3\n", r.output);
    }

    // under dbstop if error an uncaught error stops where it happened, its message printed as before; the Editor opens the file at that line
    @Test
    public void stopIfErrorStopsAtTheError() throws Exception {
        Assume.assumeFalse("the editor group is a desktop window", GraphicsEnvironment.isHeadless());
        Assume.assumeTrue("octave-cli is needed", com.mathworks.jmi.OctaveEngine.isAvailable());
        final File file = fFolder.newFile("failing.m");
        Files.write(file.toPath(), "function failing()\na = 1;\nb = undefined_q42 + a;\nend\n".getBytes(StandardCharsets.UTF_8));
        com.mathworks.jmi.DesktopStart.main(new String[0]);
        com.mathworks.jmi.OctaveEngine.consoleEval("addpath('" + file.getParent() + "'); dbstop if error");
        // With "dbstop if error" set, the error's message comes back in r.error.
        com.mathworks.jmi.OctaveEngine.Result r = com.mathworks.jmi.OctaveEngine.consoleEval("failing()");
        boolean debugging = com.mathworks.mlservices.MatlabDebugServices.isDebugging();
        final Editor editor = editorOf(file);
        final int[] line = {-1};
        for (int i = 0; i < 100 && line[0] != 2; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> line[0] = editor.getDocument().getDefaultRootElement().getElementIndex(editor.getCaretPosition()));
        }
        com.mathworks.jmi.OctaveEngine.consoleEval("dbquit");
        // Clears the error stop so later tests do not stop on their errors.
        com.mathworks.jmi.OctaveEngine.consoleEval("dbclear if error");
        SwingUtilities.invokeAndWait(editor::closeNoPrompt);
        assertTrue(r.error, r.error.contains("error: 'undefined_q42' undefined"));
        assertTrue(debugging);
        assertEquals(2, line[0]);
    }

    /**
     * Asks the workspace for the short form of one variable, and the callback completes the future
     * with the value. The wait ends after 30 seconds with a TimeoutException; an array is shown
     * with deepToString and anything else with String.valueOf.
     */
    private static String shortValue(String name) throws Exception {
        java.util.concurrent.CompletableFuture<Object> value = new java.util.concurrent.CompletableFuture<Object>();
        com.mathworks.mlwidgets.workspace.WorkspaceCommands.getVariableShortObjects(new String[] {name}, (status, v) -> value.complete(v));
        Object v = value.get(30, java.util.concurrent.TimeUnit.SECONDS);
        return v instanceof Object[] ? java.util.Arrays.deepToString((Object[]) v) : String.valueOf(v);
    }

    private static com.mathworks.mlwidgets.stack.StackComboBox stackBox(java.awt.Component c) {
        // Only a stack box holding exactly three entries matches; boxes with other counts are
        // passed over and the search goes on depth-first.
        if (c instanceof com.mathworks.mlwidgets.stack.StackComboBox && ((javax.swing.JComboBox<?>) c).getItemCount() == 3) return (com.mathworks.mlwidgets.stack.StackComboBox) c;
        if (c instanceof java.awt.Container) for (java.awt.Component k : ((java.awt.Container) c).getComponents()) {
            com.mathworks.mlwidgets.stack.StackComboBox found = stackBox(k);
            if (found != null) return found;
        }
        return null;
    }

    // stopped in a function, the Workspace shows its values; the Editor tab's call-stack selector lists the stack, and choosing the caller shows the caller's
    @Test
    public void stackSelectorSwitchesTheWorkspace() throws Exception {
        Assume.assumeFalse("the editor group is a desktop window", GraphicsEnvironment.isHeadless());
        Assume.assumeTrue("octave-cli is needed", com.mathworks.jmi.OctaveEngine.isAvailable());
        final File file = fFolder.newFile("inner42.m");
        Files.write(file.toPath(), "function r = inner42(x)\ny = x + 1;\nr = y;\nend\n".getBytes(StandardCharsets.UTF_8));
        // outer42 sets q = 7 and calls inner42(7).
        Files.write(new File(file.getParent(), "outer42.m").toPath(), "function outer42()\nq = 7;\nw = inner42(q);\nend\n".getBytes(StandardCharsets.UTF_8));
        com.mathworks.jmi.DesktopStart.main(new String[0]);
        com.mathworks.jmi.OctaveEngine.consoleEval("addpath('" + file.getParent() + "'); dbstop in inner42 at 3");
        com.mathworks.jmi.OctaveEngine.consoleEval("outer42");
        // Read while stopped in inner42, so its y must contain "8".
        String inner = shortValue("y");
        final com.mathworks.mlwidgets.stack.StackComboBox[] box = new com.mathworks.mlwidgets.stack.StackComboBox[1];
        for (int i = 0; i < 100 && box[0] == null; i++) {
            Thread.sleep(100);
            // Searches each showing window until a box is found, every 100 ms for up to ten
            // seconds.
            SwingUtilities.invokeAndWait(() -> { for (java.awt.Window w : java.awt.Window.getWindows()) if (box[0] == null && w.isShowing()) box[0] = stackBox(w); });
        }
        // the user picks the caller's frame
        SwingUtilities.invokeAndWait(() -> {
            // Index 1 is taken as the caller's frame, which the q check below confirms.
            box[0].setSelectedIndex(1);
            for (java.awt.event.ActionListener l : box[0].getActionListeners())
                l.actionPerformed(new java.awt.event.ActionEvent(box[0], java.awt.event.ActionEvent.ACTION_PERFORMED, "comboBoxChanged", java.awt.event.InputEvent.BUTTON1_DOWN_MASK));
        });
        String outer = "";
        // Polls q until its value shows the caller's 7, sleeping in the loop's update, for up to
        // 100 tries.
        for (int i = 0; i < 100 && !outer.contains("7"); i++, Thread.sleep(100)) outer = shortValue("q");
        // The engine leaves the debugger before the assertions, so a failure does not leave it
        // stopped.
        com.mathworks.jmi.OctaveEngine.consoleEval("dbquit");
        assertTrue(inner, inner.contains("8"));
        assertTrue(outer, outer.contains("7"));
    }
}
