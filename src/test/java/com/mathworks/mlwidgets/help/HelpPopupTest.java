/*
 * Drives the F1 help popup in a real window against the help engine. A frame holds a text area
 * with code, HelpPopup.showHelp is called on the event thread with the caret inside a function
 * name, and the tests poll for a showing dialog named HelpPopup. Each test then reads the popup's
 * page through the component tree and checks the help text, a toolbox reference page, the
 * documentation's first page, closing by Escape or by a click elsewhere, and that Open in the help
 * browser follows Back. Every test skips without a display or engine, points prefs.dir at a
 * temporary folder and disposes every window at the end.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.jmi.OctaveEngine;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingPath;
import org.junit.Assume;
import org.junit.Test;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The F1 help popup for the function at the caret. */
public class HelpPopupTest {

    /**
     * Scans all windows on the event thread and returns the last showing JDialog named HelpPopup,
     * or null; the one-element array carries the result out of the lambda.
     */
    private static JDialog shownPopup() throws Exception {
        final JDialog[] popup = new JDialog[1];
        EventQueue.invokeAndWait(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && "HelpPopup".equals(w.getName()) && w.isShowing()) popup[0] = (JDialog) w;
        });
        return popup[0];
    }

    /** The text of the first editor pane under the component (the page the popup shows), or "". */
    private static String pageText(Component c) {
        // Depth-first search: an editor pane answers its own text, otherwise the first non-empty
        // text among the children wins, so an empty pane does not end the search.
        if (c instanceof JEditorPane) {
            try {
                return ((JEditorPane) c).getText();
            } catch (IndexOutOfBoundsException stillLoading) {
                // the page is being read in while its HTML is written out: not there yet
                return "";
            }
        }
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) {
                String text = pageText(child);
                if (!text.isEmpty()) return text;
            }
        return "";
    }

    /**
     * Depth-first search for the first component whose name equals name, checking the component
     * itself before its children; null when none matches.
     */
    private static Component named(Component c, String name) {
        if (name.equals(c.getName())) return c;
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) {
                Component found = named(child, name);
                if (found != null) return found;
            }
        return null;
    }

    /** The popup once it shows (within ten seconds), or null. */
    private static JDialog waitForPopup() throws Exception {
        // Checks every 100 ms, at most 100 times, so the wait ends after about ten seconds or as
        // soon as a popup shows.
        for (int i = 0; i < 100 && shownPopup() == null; i++) Thread.sleep(100);
        return shownPopup();
    }

    /** The text of the first link of the HTML pane, or null. */
    private static String linkText(Component pane) {
        // The pane must hold an HTMLDocument or the cast fails; the iterator over A tags starts at
        // the document's first link.
        javax.swing.text.html.HTMLDocument d = (javax.swing.text.html.HTMLDocument) ((JEditorPane) pane).getDocument();
        javax.swing.text.html.HTMLDocument.Iterator a = d.getIterator(javax.swing.text.html.HTML.Tag.A);
        try {
            // Reads the characters between the link's start and end offsets, so the answer is the
            // visible link text, not its href.
            return a.isValid() ? d.getText(a.getStartOffset(), a.getEndOffset() - a.getStartOffset()) : null;
        } catch (javax.swing.text.BadLocationException e) {
            return null;
        }
    }

    // F1 on a function name asks the engine for its help and shows it in the popup (a dialog that does not block);
    // with the default JavaScript help browser setting the page comes through the connector.
    @Test
    public void helpPopupShowsForTheFunctionAtTheCaret() throws Exception {
        // showsHelpFor puts the caret two characters into numel, inside the name.
        showsHelpFor("x = 1;\nnumel(x)", "numel");
    }

    // with the JavaScript help browser setting off, the help text is written to a file and the panel resolves it to a file URL.
    @Test
    public void helpPopupShowsTheHelpTextFromAFile() throws Exception {
        Assume.assumeFalse("the popup needs a display", java.awt.GraphicsEnvironment.isHeadless());
        usePrefsDir();
        // Turning the setting off sends the popup down the file route; the finally block turns it
        // back on so later tests keep the default.
        Setting<Boolean> useJs = new Setting<Boolean>(new SettingPath(new SettingPath(), "matlab", "help"), Boolean.class, "UseJavaScriptHelpBrowser");
        useJs.set(false);
        try {
            showsHelpFor("y = zeros(2);", "zeros");
        } finally {
            useJs.set(true);
        }
    }

    // F1 on a toolbox function with a reference page (the page doc NAME opens) shows that page, and its
    // "Open in the help browser" opens it
    @Test
    public void helpPopupShowsAToolboxFunctionsReferencePage() throws Exception {
        Assume.assumeFalse("the popup needs a display", java.awt.GraphicsEnvironment.isHeadless());
        Assume.assumeTrue("octave-cli is needed", OctaveEngine.isAvailable());
        usePrefsDir();
        // A minimal toolbox in a temporary folder: info.xml names html as its help location,
        // html/tinyref.html is its reference page, and tinyref.m is a function with a help
        // comment.
        File tb = Files.createTempDirectory("helppopup-tb").toFile();
        new File(tb, "html").mkdir();
        Files.write(new File(tb, "info.xml").toPath(), "<productinfo><name>Tiny</name><help_location>html</help_location></productinfo>".getBytes());
        Files.write(new File(tb, "html/tinyref.html").toPath(), "<html><body><p>The reference page of tinyref.</p></body></html>".getBytes());
        Files.write(new File(tb, "tinyref.m").toPath(), "function y = tinyref(x)\n% TINYREF doubles x\ny = 2*x;\n".getBytes());
        // The folder goes on the engine's path so that tinyref resolves as a function.
        com.mathworks.jmi.Matlab.mtEval("addpath('" + tb + "')");
        final JFrame frame = new JFrame("Editor");
        final JTextArea text = new JTextArea("y = tinyref(1)");
        try {
            EventQueue.invokeAndWait(() -> {
                frame.add(text);
                frame.setSize(400, 300);
                frame.setVisible(true);
                // Offset 6 falls inside tinyref in "y = tinyref(1)", whose t is at offset 4, so
                // the popup is asked about that name.
                text.setCaretPosition(6);
                HelpPopup.showHelp(text, (KeyStroke) null);
            });
            final JDialog shown = waitForPopup();
            assertNotNull("no help popup", shown);
            // The page loads after the dialog appears, so its text is polled for up to ten
            // seconds.
            for (int i = 0; i < 100 && !pageText(shown).contains("reference page"); i++) Thread.sleep(100);
            assertTrue("the popup does not show the reference page: " + pageText(shown), pageText(shown).contains("The reference page of tinyref"));
            EventQueue.invokeAndWait(() -> {
                JEditorPane link = (JEditorPane) named(shown, "HelpLink");
                // Fires an ACTIVATED hyperlink event with the description "open" on the HelpLink
                // pane, as a click on Open in the help browser would, without moving the mouse.
                link.fireHyperlinkUpdate(new javax.swing.event.HyperlinkEvent(link, javax.swing.event.HyperlinkEvent.EventType.ACTIVATED, null, "open"));
            });
            String shownInBrowser = null;
            // The browser's location is polled until it ends in tinyref.html or about ten seconds
            // pass.
            for (int i = 0; i < 100 && (shownInBrowser == null || !shownInBrowser.endsWith("tinyref.html")); i++) {
                Thread.sleep(100);
                shownInBrowser = com.mathworks.mlservices.MLHelpServices.getCurrentLocation();
            }
            // The path must end in the toolbox folder's own name plus html/tinyref.html, so the
            // page opened is this toolbox's page and not another of the same name.
            assertTrue("the help browser shows " + shownInBrowser, shownInBrowser != null && shownInBrowser.endsWith(tb.getName() + "/html/tinyref.html"));
        } finally {
            EventQueue.invokeAndWait(() -> {
                // Disposes every window Window.getWindows returns, so none stays open into the
                // next test.
                for (Window w : Window.getWindows()) w.dispose();
            });
        }
    }

    // F1 at an empty prompt at the help's first use, while the engine still runs the user's command, shows the documentation's
    // first page once the engine serves it (the popup doesn't load a page again)
    @Test
    public void helpPopupAtAnEmptyPromptShowsTheDocumentationsFirstPage() throws Exception {
        Assume.assumeFalse("the popup needs a display", java.awt.GraphicsEnvironment.isHeadless());
        Assume.assumeTrue("octave-cli is needed", OctaveEngine.isAvailable());
        usePrefsDir();
        final JFrame frame = new JFrame("Command Window");
        final JTextArea text = new JTextArea("");
        try {
            // the help's settings and the search path, which the desktop reads at its start
            HelpPrefs.getDocRoot();
            com.mathworks.jmi.MatlabPath.getPath();
            // the user's command still runs as F1 is pressed
            new com.mathworks.jmi.Matlab().evalConsoleOutput("pause(3)");
            EventQueue.invokeAndWait(() -> {
                frame.add(text);
                frame.setSize(400, 300);
                frame.setVisible(true);
                HelpPopup.showHelp(text, (KeyStroke) null);
            });
            JDialog popup = waitForPopup();
            assertNotNull("no help popup", popup);
            final JDialog shown = popup;
            String page = "";
            // Polls up to 200 times, about twenty seconds and longer than the three-second pause,
            // and stops early on a closing heading or a Cannot show message, so a failure page
            // also ends the wait.
            for (int i = 0; i < 200 && !page.contains("</h1>") && !page.contains("Cannot show"); i++) {
                Thread.sleep(100);
                final String[] shownText = new String[1];
                // pageText reads Swing components, so each read is made on the event thread.
                EventQueue.invokeAndWait(() -> shownText[0] = pageText(shown));
                page = shownText[0];
            }
            assertTrue("the popup does not show the documentation's first page: " + page, page.contains("<title>Documentation</title>"));
        } finally {
            EventQueue.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) w.dispose();
            });
        }
    }

    // Escape closes the popup (wherever the focus is, the popup or the text it was asked from), and the keys typed next go to the text
    @Test
    public void escapeClosesThePopup() throws Exception {
        Assume.assumeFalse("the popup needs a display", java.awt.GraphicsEnvironment.isHeadless());
        Assume.assumeTrue("octave-cli is needed", OctaveEngine.isAvailable());
        usePrefsDir();
        final JFrame frame = new JFrame("Editor");
        final JTextArea text = new JTextArea("y = numel(1)");
        try {
            EventQueue.invokeAndWait(() -> {
                frame.add(text);
                frame.setSize(400, 300);
                frame.setVisible(true);
                text.requestFocus();
            });
            // Waits up to five seconds for the text area to own the focus, so the F1 request and
            // the keys after it start from the text.
            for (int i = 0; i < 50 && !text.isFocusOwner(); i++) Thread.sleep(100);
            EventQueue.invokeAndWait(() -> {
                // Two characters into numel, so the q typed later lands between nu and mel.
                text.setCaretPosition(text.getText().indexOf("numel") + 2);
                HelpPopup.showHelp(text, KeyStroke.getKeyStroke("F1"));
            });
            JDialog popup = waitForPopup();
            assertNotNull("no help popup", popup);
            // the keys go where the focus has settled: in the popup or in the text's window
            for (int i = 0; i < 50; i++) {
                java.awt.Window focused = java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow();
                if (focused == popup || focused == frame) break;
                Thread.sleep(100);
            }
            // Robot sends real key events to whichever window holds the focus, which is why the
            // focus was settled first.
            java.awt.Robot robot = new java.awt.Robot();
            robot.keyPress(java.awt.event.KeyEvent.VK_ESCAPE);
            robot.keyRelease(java.awt.event.KeyEvent.VK_ESCAPE);
            for (int i = 0; i < 50 && shownPopup() != null; i++) Thread.sleep(100);
            assertTrue("Escape leaves the popup open", shownPopup() == null);
            // Q is typed once the popup is gone; if the focus went back to the text, the caret
            // still sits after nu and the text becomes y = nuqmel(1).
            robot.keyPress(java.awt.event.KeyEvent.VK_Q);
            robot.keyRelease(java.awt.event.KeyEvent.VK_Q);
            for (int i = 0; i < 50 && !text.getText().contains("q"); i++) Thread.sleep(100);
            assertEquals("y = nuqmel(1)", text.getText());
        } finally {
            EventQueue.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) w.dispose();
            });
        }
    }

    // a click on another tool in the same window closes the popup
    @Test
    public void aClickOnAnotherToolClosesThePopup() throws Exception {
        Assume.assumeFalse("the popup needs a display", java.awt.GraphicsEnvironment.isHeadless());
        Assume.assumeTrue("octave-cli is needed", OctaveEngine.isAvailable());
        usePrefsDir();
        final JFrame frame = new JFrame("Desktop");
        final JTextArea text = new JTextArea("y = numel(1)");
        final JTextArea other = new JTextArea("another tool");
        try {
            EventQueue.invokeAndWait(() -> {
                // Two text areas side by side in a wide frame give the other tool room outside the
                // popup.
                frame.getContentPane().setLayout(new java.awt.GridLayout(1, 2));
                frame.add(text);
                frame.add(other);
                frame.setBounds(0, 0, 1200, 800);
                frame.setVisible(true);
                text.setCaretPosition(text.getText().indexOf("numel") + 2);
                HelpPopup.showHelp(text, KeyStroke.getKeyStroke("F1"));
            });
            JDialog popup = waitForPopup();
            assertNotNull("no help popup", popup);
            final java.awt.Point[] at = new java.awt.Point[1];
            EventQueue.invokeAndWait(() -> {
                // The click point is 10 pixels in from the other area's lower right corner on
                // screen, computed on the event thread; it must lie outside the popup, or the
                // click would land on the popup itself.
                at[0] = other.getLocationOnScreen();
                at[0].translate(other.getWidth() - 10, other.getHeight() - 10);
            });
            assertFalse("the popup covers the other tool", popup.getBounds().contains(at[0]));
            java.awt.Robot robot = new java.awt.Robot();
            robot.mouseMove(at[0].x, at[0].y);
            robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
            robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
            for (int i = 0; i < 50 && shownPopup() != null; i++) Thread.sleep(100);
            assertTrue("a click on another tool leaves the popup open", shownPopup() == null);
        } finally {
            EventQueue.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) w.dispose();
            });
        }
    }

    // after links in the popup and Back, "Open in the help browser" opens the page the popup shows (a page of the documentation)
    @Test
    public void openInTheHelpBrowserAfterBackOpensThePageShown() throws Exception {
        Assume.assumeFalse("the popup needs a display", java.awt.GraphicsEnvironment.isHeadless());
        Assume.assumeTrue("octave-cli is needed", OctaveEngine.isAvailable());
        usePrefsDir();
        File docs = Files.createTempDirectory("helppopup-docs").toFile();
        // Three pages link in a cycle, first to second to third and back to first, each titled by
        // its own name.
        for (String[] page : new String[][] {{"first", "second"}, {"second", "third"}, {"third", "first"}})
            Files.write(new File(docs, page[0] + ".html").toPath(), ("<html><head><title>" + page[0] + "</title></head><body><a href=\"" + page[1] + ".html\">" + page[1] + "</a></body></html>").getBytes());
        // The folder is served under static/help/ through the connector, and the popup is opened
        // straight at the served first.html rather than at a function.
        com.mathworks.matlabserver.connector.api.Connector.serveFolder("static/help/", docs.getPath());
        final java.net.URL first = new java.net.URL(com.mathworks.matlabserver.connector.api.Connector.getUrl("static/help/first.html"));
        final JFrame frame = new JFrame("Editor");
        final JTextArea text = new JTextArea("first");
        try {
            EventQueue.invokeAndWait(() -> {
                frame.add(text);
                frame.setSize(400, 300);
                frame.setVisible(true);
                // This form of showHelp takes a rectangle for the popup and the URL to open first.
                HelpPopup.showHelp(text, null, new java.awt.Rectangle(100, 100, 400, 300), first);
            });
            JDialog popup = waitForPopup();
            assertNotNull("no help popup", popup);
            final JDialog shown = popup;
            // The page pane is the viewport view of the scroll pane that is the first child of the
            // component named HTMLRenderer.
            final JEditorPane pane = (JEditorPane) ((javax.swing.JScrollPane) ((Container) named(shown, "HTMLRenderer")).getComponent(0)).getViewport().getView();
            // Two link clicks go from first to second to third; each waits until a link is
            // readable, fires it with that link's href and waits for the next page's title.
            for (String next : new String[] {"second", "third"}) {
                for (int i = 0; i < 100 && linkText(pane) == null; i++) Thread.sleep(100);
                EventQueue.invokeAndWait(() -> {
                    javax.swing.text.html.HTMLDocument d = (javax.swing.text.html.HTMLDocument) pane.getDocument();
                    String href = d.getIterator(javax.swing.text.html.HTML.Tag.A).getAttributes().getAttribute(javax.swing.text.html.HTML.Attribute.HREF).toString();
                    pane.fireHyperlinkUpdate(new javax.swing.event.HyperlinkEvent(pane, javax.swing.event.HyperlinkEvent.EventType.ACTIVATED, null, href));
                });
                for (int i = 0; i < 100 && !pageText(shown).contains("<title>" + next); i++) Thread.sleep(100);
            }
            // Back leaves third and returns to second, and the pane is then polled for second's
            // title.
            EventQueue.invokeAndWait(() -> ((javax.swing.AbstractButton) button(shown, "Back")).doClick());
            for (int i = 0; i < 100 && !pageText(shown).contains("<title>second"); i++) Thread.sleep(100);
            Thread.sleep(500);
            EventQueue.invokeAndWait(() -> {
                JEditorPane link = (JEditorPane) named(shown, "HelpLink");
                link.fireHyperlinkUpdate(new javax.swing.event.HyperlinkEvent(link, javax.swing.event.HyperlinkEvent.EventType.ACTIVATED, null, "open"));
            });
            String shownInBrowser = null;
            for (int i = 0; i < 100 && (shownInBrowser == null || !shownInBrowser.endsWith("second.html")); i++) {
                Thread.sleep(100);
                shownInBrowser = com.mathworks.mlservices.MLHelpServices.getCurrentLocation();
            }
            // The browser must show second.html at exactly the connector's URL, not the third page
            // the history went past.
            assertEquals(com.mathworks.matlabserver.connector.api.Connector.getUrl("static/help/second.html"), shownInBrowser);
        } finally {
            EventQueue.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) w.dispose();
            });
        }
    }

    // F1 on one function and then on another, Back: "Open in the help browser" opens the first function's page, the page shown
    @Test
    public void openInTheHelpBrowserAfterBackOpensTheFunctionShown() throws Exception {
        Assume.assumeFalse("the popup needs a display", java.awt.GraphicsEnvironment.isHeadless());
        Assume.assumeTrue("octave-cli is needed", OctaveEngine.isAvailable());
        usePrefsDir();
        final JFrame frame = new JFrame("Editor");
        // The code holds both names, fliplr at offset 0 and triu at offset 7, so each F1 press
        // lands inside one name.
        final JTextArea text = new JTextArea("fliplr(triu(2))");
        try {
            JDialog popup = null;
            for (String function : new String[] {"fliplr", "triu"}) {
                EventQueue.invokeAndWait(() -> {
                    // Each pass adds the same text area again, which Swing moves rather than
                    // duplicates, and puts the caret two characters into that pass's name.
                    frame.add(text);
                    frame.setSize(400, 300);
                    frame.setVisible(true);
                    text.setCaretPosition(text.getText().indexOf(function) + 2);
                    HelpPopup.showHelp(text, (KeyStroke) null);
                });
                popup = waitForPopup();
                assertNotNull("no help popup", popup);
                // Waits for the usage line of this pass's function before going on, so the second
                // request follows a page already shown.
                for (int i = 0; i < 100 && !pageText(popup).contains(function + " ("); i++) Thread.sleep(100);
            }
            final JDialog shown = popup;
            // Back is clicked only after it is enabled, polled for up to ten seconds.
            for (int i = 0; i < 100 && !button(shown, "Back").isEnabled(); i++) Thread.sleep(100);
            EventQueue.invokeAndWait(() -> ((javax.swing.AbstractButton) button(shown, "Back")).doClick());
            for (int i = 0; i < 100 && !pageText(shown).contains("fliplr ("); i++) Thread.sleep(100);
            assertTrue("Back shows the first function's page", pageText(shown).contains("fliplr ("));
            Thread.sleep(500);
            EventQueue.invokeAndWait(() -> {
                JEditorPane link = (JEditorPane) named(shown, "HelpLink");
                link.fireHyperlinkUpdate(new javax.swing.event.HyperlinkEvent(link, javax.swing.event.HyperlinkEvent.EventType.ACTIVATED, null, "open"));
            });
            String shownInBrowser = null;
            for (int i = 0; i < 100 && (shownInBrowser == null || !shownInBrowser.contains("fliplr.html")); i++) {
                Thread.sleep(100);
                shownInBrowser = com.mathworks.mlservices.MLHelpServices.getCurrentLocation();
            }
            // The check uses contains, so a location with more text after fliplr.html still
            // passes.
            assertTrue("the help browser shows " + shownInBrowser, shownInBrowser != null && shownInBrowser.contains("fliplr.html"));
        } finally {
            EventQueue.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) w.dispose();
            });
        }
    }

    /**
     * Depth-first search for the first AbstractButton whose text equals label; null when none
     * matches.
     */
    private static Component button(Component c, String label) {
        if (c instanceof javax.swing.AbstractButton && label.equals(((javax.swing.AbstractButton) c).getText())) return c;
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) {
                Component found = button(child, label);
                if (found != null) return found;
            }
        return null;
    }

    private static void usePrefsDir() throws Exception {
        // Sets prefs.dir to a fresh temporary folder only once per JVM, so every test after the
        // first shares that folder; the folder is marked for deletion at exit.
        if (System.getProperty("prefs.dir") == null) {
            File prefs = Files.createTempDirectory("helppopup-prefs").toFile();
            prefs.deleteOnExit();
            System.setProperty("prefs.dir", prefs.getPath());
        }
    }

    private static void showsHelpFor(String code, String function) throws Exception {
        // The shared checks for a function's help: skip without a display or engine, ask for help
        // with the caret inside the name, then check that the popup is modeless, remembers the
        // function, shows the usage line and offers the open link.
        Assume.assumeFalse("the popup needs a display", java.awt.GraphicsEnvironment.isHeadless());
        Assume.assumeTrue("octave-cli is needed", OctaveEngine.isAvailable());
        usePrefsDir();
        final JFrame frame = new JFrame("Editor");
        final JTextArea text = new JTextArea(code);
        try {
            EventQueue.invokeAndWait(() -> {
                frame.add(text);
                frame.setSize(400, 300);
                frame.setVisible(true);
                text.setCaretPosition(text.getText().indexOf(function) + 2);
                HelpPopup.showHelp(text, (KeyStroke) null);
            });
            JDialog popup = waitForPopup();
            assertNotNull("no help popup", popup);
            assertFalse(popup.isModal());
            // getInitialFunction answers the name the popup was asked about, so a wrong caret
            // offset would show up here.
            assertEquals(function, HelpPopup.getInitialFunction());
            // the page holds the engine's help text for the function (its usage line "-- name (...)")
            String page = "";
            for (int i = 0; i < 100 && !page.contains(function + " ("); i++) {
                Thread.sleep(100);
                final JDialog shown = popup;
                final String[] shownText = new String[1];
                EventQueue.invokeAndWait(() -> shownText[0] = pageText(shown));
                page = shownText[0];
            }
            assertTrue("the popup does not show the help text: " + page, page.contains(function + " ("));
            // its "Open in the help browser" is a link the user can click
            final JDialog shown = popup;
            final String[] link = new String[1];
            EventQueue.invokeAndWait(() -> link[0] = linkText(named(shown, "HelpLink")));
            // The expected label is the localized helppopup.openHelpBrowser string with every HTML
            // tag stripped by the regex, because linkText returns only the document's text.
            assertEquals(HelpUtils.getLocalizedString("helppopup.openHelpBrowser").replaceAll("<[^>]*>", ""), link[0]);
        } finally {
            EventQueue.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) w.dispose();
            });
        }
    }
}
