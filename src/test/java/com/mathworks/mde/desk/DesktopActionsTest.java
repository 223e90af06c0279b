/*
 * Drives the started desktop through its Swing actions, toolstrip, quick access bar, menus and
 * status bar, and checks each effect in the component tree or in the engine. A one-time class
 * setup writes a small app into a temporary apps folder, starts the desktop if no main frame
 * exists yet, and waits up to two minutes for the engine; every test then shares the static
 * desktop. Most UI work runs on the event thread through invokeAndWait, and effects that arrive
 * later are polled with within. Recursive helpers find components by name, button text, label or
 * type, and shadow puts recording engine functions on the path that the After method takes off
 * again.
 */
package com.mathworks.mde.desk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import com.mathworks.jmi.DesktopStart;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLExecutionEvent;
import com.mathworks.mvm.MvmFactory;
import com.mathworks.toolstrip.factory.TSToolSet;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The desktop's layouts and the Home tab's tools, on the started desktop. */
public class DesktopActionsTest {
    /**
     * Set once by startTheDesktop and read by every test and helper; it stays null until that
     * setup has confirmed a main frame and a ready engine.
     */
    private static MLDesktop desktop;

    /**
     * Polls the condition every 100 ms until the deadline and returns true at the first success;
     * the last check after the loop means a condition that became true during the final sleep
     * still counts. For example, with ms = 250 the condition is checked at about 0, 100 and 200
     * ms, then once more after the deadline. Callers wrap the result in assertTrue, so a false
     * result fails the test.
     */
    private static boolean within(long ms, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) return true;
            Thread.sleep(100);
        }
        return condition.getAsBoolean();
    }

    @BeforeClass
    public static void startTheDesktop() throws Exception {
        // On a headless machine the whole class is skipped rather than failed, since every test
        // needs real windows.
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        // an installed app, in the apps folder
        File app = new File(Files.createTempDirectory("apps").toFile(), "sixbyseven");
        // The app gets its own folder, named sixbyseven, inside a fresh temporary directory; its
        // function prints 6*7, and anInstalledAppRunsFromTheAppsGallery looks for 42 in the
        // console output.
        app.mkdirs();
        Files.write(new File(app, "sixbyseven.m").toPath(), "function sixbyseven\n  disp(6*7)\nend\n".getBytes(StandardCharsets.UTF_8));
        // The apps folder is the temporary directory holding the app's folder, and the property is
        // set before any desktop start below.
        System.setProperty("apps.dir", app.getParent());
        // A desktop that already has a main frame in this JVM is reused; DesktopStart runs only
        // when there is no instance or it has no main frame.
        if (MLDesktop.getInstanceNoCreate() == null || !MLDesktop.getInstanceNoCreate().hasMainFrame()) {
            DesktopStart.main(new String[0]);
        }
        // Uses getInstanceNoCreate while polling so that waiting never creates a desktop itself;
        // all three conditions must hold within 120000 ms.
        assertTrue(within(120_000, () -> MLDesktop.getInstanceNoCreate() != null
                && MLDesktop.getInstanceNoCreate().hasMainFrame() && Matlab.isReady()));
        // getInstance is called only after the wait has shown that an instance exists.
        desktop = MLDesktop.getInstance();
    }

    /**
     * Looks up the named tool in the Home tool set, fails with the tool's name if it has no
     * action, and fires that action on the event thread with the main frame as source and the tool
     * name as command. invokeAndWait returns once the action has returned; anything the action
     * hands to the engine may still be running, which is why callers poll afterwards.
     */
    private static void home(String tool) throws Exception {
        TSToolSet home = desktop.getToolstripRegistry().getToolSet("home_toolset");
        assertNotNull(tool, home.getAction(tool));
        SwingUtilities.invokeAndWait(() -> home.getAction(tool).actionPerformed(
                new ActionEvent(desktop.getMainFrame(), ActionEvent.ACTION_PERFORMED, tool)));
    }

    // Quit posts the exit to the engine, whose call back to the desktop (the exit starting) runs once the Quit has returned, as
    // the host's queue takes it (run at once, it could come before the Quit noted it as posted, and Quit then hung); the user cancels
    // (an exit predicate refuses), and the next Quit asks again
    @Test(timeout = 60000)
    public void quitAfterACancelledExitAsksAgain() throws Exception {
        Matlab.mtEval("quit8 = 1;");
        java.util.concurrent.atomic.AtomicInteger asked = new java.util.concurrent.atomic.AtomicInteger();
        // The predicate counts each time it is consulted and always refuses, since the count after
        // incrementing is never below zero: the first call takes it from 0 to 1 and returns false.
        // The count therefore says how many exits were started.
        Matlab.registerExitStartPredicate(() -> asked.incrementAndGet() < 0);
        // The shutdown helper's static flag shows whether an exit start has been posted and is
        // still pending; setAccessible lets getBoolean read it whatever its declared access.
        java.lang.reflect.Field posted = MLDesktopShutdownHelper.class.getDeclaredField("sExitStartingPosted");
        posted.setAccessible(true);
        boolean[] postedWhenQuitReturns = new boolean[1];
        // The Quit and the check run in one event-thread task, so anything the Quit queues on the
        // event thread cannot run before the task ends. After the one-second sleep the flag must
        // still be set, which shows the exit-start callback has not run ahead of the Quit
        // returning.
        SwingUtilities.invokeAndWait(() -> {
            desktop.getQuitAction().actionPerformed(new ActionEvent(desktop.getMainFrame(), ActionEvent.ACTION_PERFORMED, "Quit"));
            try {
                Thread.sleep(1000);
                postedWhenQuitReturns[0] = posted(posted);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        assertTrue("the exit started before the Quit returned", postedWhenQuitReturns[0]);
        // Once the task is over the queued callback runs: the predicate is consulted exactly once
        // and the flag is cleared again.
        assertTrue("the exit started", within(10_000, () -> asked.get() == 1 && !posted(posted)));
        // A second Quit must post a new exit start; if the flag had stayed set the count would
        // stay at 1 and the wait below would time out.
        SwingUtilities.invokeAndWait(() -> desktop.getQuitAction().actionPerformed(
                new ActionEvent(desktop.getMainFrame(), ActionEvent.ACTION_PERFORMED, "Quit")));
        assertTrue("the second Quit asks again", within(10_000, () -> asked.get() == 2));
    }

    /**
     * Reads the static field with a null receiver; the checked exception is rewrapped as unchecked
     * so the helper can be called inside the BooleanSupplier passed to within.
     */
    private static boolean posted(java.lang.reflect.Field field) {
        try {
            return field.getBoolean(null);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    // the Command Window Only layout hides the other tools; the default layout brings them back; Two and Three Column arrange them
    @Test
    public void layoutsShowAndHideTheTools() throws Exception {
        // Layout changes run on the event thread; the visibility checks follow once the change has
        // returned.
        SwingUtilities.invokeAndWait(desktop::setCommandOnlyLayout);
        assertTrue(desktop.isClientShowing("Command Window"));
        assertFalse(desktop.isClientShowing("Workspace"));
        SwingUtilities.invokeAndWait(desktop::setDefaultLayout);
        assertTrue(desktop.isClientShowing("Command Window"));
        assertTrue(desktop.isClientShowing("Workspace"));

        // Two Column and Three Column (the one the screen's layouts offer) place the four tools in as many columns
        for (String layout : new String[] {"Two Column", "Three Column"}) {
            // Layouts the library does not offer are skipped, so the test passes whichever of the
            // two the screen's layouts provide.
            if (!desktop.getLayoutLibrary().getFactoryLayoutNames().contains(layout)) continue;
            // Each tool's on-screen x is added to a set; tools stacked in one column share an x,
            // so the set's size is the number of columns.
            java.util.Set<Integer> columns = new java.util.HashSet<Integer>();
            SwingUtilities.invokeAndWait(() -> {
                desktop.getLayoutLibrary().restoreFactoryLayout(layout);
                // validate lays the frame out after the restore so that the locations read next
                // reflect the new layout.
                desktop.getMainFrame().validate();
                for (String tool : new String[] {"Current Directory", "Command Window", "Workspace", "Command History"})
                    columns.add(desktop.getClient(tool).getLocationOnScreen().x);
            });
            // Names starting with Two expect 2 distinct x values, the other expects 3.
            assertEquals(layout, layout.startsWith("Two") ? 2 : 3, columns.size());
        }
        // Puts the default layout back so that later tests find the usual tools showing.
        SwingUtilities.invokeAndWait(desktop::setDefaultLayout);
    }

    // Home > Layout lists the layouts, then the Show group's items; choosing Titles hides the sections' titles, again shows them
    @Test
    public void theLayoutDropDownShowsTheShowItems() throws Exception {
        List<String> items = new ArrayList<String>();
        List<String> titles = new ArrayList<String>();
        SwingUtilities.invokeAndWait(() -> {
            // The Layout drop-down is found by its component name, and its parent's TitledBorder
            // is the section title that the Titles item hides and shows.
            com.mathworks.toolstrip.components.TSDropDownButton layout = (com.mathworks.toolstrip.components.TSDropDownButton)
                    named(desktop.getMainFrame().getToolstrip().getComponent(), "layout");
            javax.swing.border.TitledBorder environment = (javax.swing.border.TitledBorder)
                    ((javax.swing.JComponent) layout.getParent()).getBorder();
            // Two passes: each opens the popup through its listener, records every item, chooses
            // Titles (which toggles the titles) and then records the border's title. Items are
            // cleared each pass, so only the last pass's list is checked.
            for (int pass = 0; pass < 2; pass++) {
                items.clear();
                layout.getPopupListener().onPopupEvent(layout, content -> {
                    com.mathworks.toolstrip.components.popups.PopupList list = (com.mathworks.toolstrip.components.popups.PopupList) content;
                    for (int i = 0; i < list.getModel().getSize(); i++) items.add(String.valueOf(list.getModel().getElementAt(i)));
                    list.choose(items.indexOf("Titles"));
                });
                titles.add(environment.getTitle());
            }
        });
        // Checks the order Default before Show before Titles, and that Below Toolstrip is listed.
        assertTrue(items.toString(), items.indexOf("Default") >= 0 && items.indexOf("Default") < items.indexOf("Show")
                && items.indexOf("Show") < items.indexOf("Titles") && items.contains("Below Toolstrip"));
        // After the first toggle the title is null or empty; after the second it has text again.
        assertTrue(titles.toString(), (titles.get(0) == null || titles.get(0).isEmpty()) && titles.get(1).length() > 0);
    }

    /** An engine function of that name that writes the arguments it gets to a file, ahead on the engine's path. */
    private static File shadow(String function) throws Exception {
        // Writes function.m into a fresh temporary directory; the function writes each argument
        // followed by a space to function.txt. For example, a call with a and -browser writes "a
        // -browser ".
        File dir = Files.createTempDirectory(function).toFile();
        File out = new File(dir, function + ".txt");
        Files.write(new File(dir, function + ".m").toPath(), ("function " + function + "(varargin)\n"
                + "  fid = fopen('" + out.getPath() + "', 'w'); fprintf(fid, '%s ', varargin{:}); fclose(fid);\nend\n")
                .getBytes(StandardCharsets.UTF_8));
        // cd and addpath put the directory ahead on the engine's path so this function answers
        // calls meant for the engine's own; get() waits until the eval has finished.
        MvmFactory.getCurrentMVM().eval("cd('" + dir.getPath() + "'); addpath('" + dir.getPath() + "');").get();
        // Recorded so that removeTheShadows takes the directory off the path after the test.
        shadows.add(dir);
        return out;
    }

    /**
     * Filled by shadow during a test and emptied after each test, so directories never pile up
     * across tests.
     */
    private static final List<File> shadows = new ArrayList<File>();

    @After
    public void removeTheShadows() throws Exception {
        // Each shadow directory is taken off the engine's path, waiting for every rmpath to finish
        // before the next test runs.
        for (File dir : shadows) MvmFactory.getCurrentMVM().eval("rmpath('" + dir.getPath() + "');").get();
        shadows.clear();
    }

    // Home > Accessibility opens the page in the system browser through the engine's web function
    @Test
    public void webLinksGoToTheEnginesWebFunction() throws Exception {
        // Shadows the engine's web function so that the arguments the Accessibility tool sends are
        // written to a file.
        File out = shadow("web");
        home("accessibility");
        // The file only appears once the engine has run the shadowed call, so its existence is
        // polled.
        assertTrue(within(30_000, out::exists));
        String call = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
        // The first argument must be an http address and -browser a separate argument, set off by
        // the spaces the recording writes.
        assertTrue(call, call.startsWith("http") && call.contains(" -browser "));
    }

    // Home > Run and Time runs the engine's profiler command
    @Test
    public void runAndTimeRunsTheProfiler() throws Exception {
        // Only the call matters here, so the test waits for the recording file and does not read
        // it.
        File out = shadow("profiler");
        home("launch_profiler");
        assertTrue(within(30_000, out::exists));
    }

    // the main frame's menu bar holds File (with Set Path and Preferences), Edit, Debug, Window and Help, their items labelled
    @Test
    public void theMainFrameHasTheClassicMenus() throws Exception {
        // The frame's bar must be the desktop's own MLMenuBar class, checked before it is cast
        // below.
        JMenuBar bar = ((JFrame) desktop.getMainFrame()).getJMenuBar();
        assertTrue(String.valueOf(bar), bar instanceof MLMenuBar);
        // the frame fills its bar when it takes it (a no-op here once the stand-in frame does so)
        SwingUtilities.invokeAndWait(((MLMenuBar) bar)::populateIfNecessary);
        // Menu titles are collected in bar order and the File menu is picked out by its component
        // name, not by its text.
        List<String> menus = new ArrayList<String>();
        JMenu file = null;
        for (int i = 0; i < bar.getMenuCount(); i++) {
            menus.add(bar.getMenu(i).getText());
            if ("DesktopFileMenu".equals(bar.getMenu(i).getName())) file = bar.getMenu(i);
        }
        // Expected titles come from the resource bundles, so the check holds in any language the
        // bundles provide.
        for (String title : new String[]{desktop.getString("menu.File"), desktop.getString("menu.Edit"),
                MLDesktop.sMLRes.getString("menu.Debug"), MLDesktop.sMLRes.getString("menu.Help")}) {
            assertTrue(menus.toString(), menus.contains(title));
        }
        // getItem returns null for entries that are not menu items, such as separators, so those
        // are skipped.
        List<Action> items = new ArrayList<Action>();
        for (int i = 0; i < file.getItemCount(); i++) {
            if (file.getItem(i) != null) items.add(file.getItem(i).getAction());
        }
        assertTrue(items.contains(desktop.getSetPathAction()));
        assertTrue(items.contains(desktop.getPreferencesAction()));
        // the Help menu holds Check for Updates and the Licensing and Tutorials menus, which fill when opened
        JMenu help = null;
        // The Help menu is picked out by component name; the loop keeps the last match.
        for (int i = 0; i < bar.getMenuCount(); i++) if ("DesktopHelpMenu".equals(bar.getMenu(i).getName())) help = bar.getMenu(i);
        List<Object> helpItems = new ArrayList<Object>();
        JMenu tutorials = null;
        // Both actions and component names go into one list, so one contains check serves for the
        // Check for Updates action and another for the Licensing menu's name.
        for (int i = 0; i < help.getItemCount(); i++) {
            if (help.getItem(i) == null) continue;
            helpItems.add(help.getItem(i).getAction());
            helpItems.add(help.getItem(i).getName());
            if ("DesktopTutorialsMenu".equals(help.getItem(i).getName())) tutorials = (JMenu) help.getItem(i);
        }
        assertTrue(helpItems.contains(desktop.getCheckForUpdatesAction()));
        assertTrue(helpItems.toString(), helpItems.contains("DesktopLicensingMenu") && tutorials != null);
        JMenu opened = tutorials;
        // Selecting and then deselecting the menu fires its menu listeners as an opening does,
        // which fills Tutorials; it must then hold exactly 2 items.
        SwingUtilities.invokeAndWait(() -> { opened.setSelected(true); opened.setSelected(false); });
        assertEquals(2, opened.getItemCount());
        // as the user opens them: File, Edit and Debug show labelled items, the Window menu lists the tools
        List<String> seen = new ArrayList<String>();
        // Every menu is opened and closed the same way so items filled on opening are present, and
        // each item is recorded as "Menu: Item".
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < bar.getMenuCount(); i++) {
                JMenu menu = bar.getMenu(i);
                menu.setSelected(true);
                menu.setSelected(false);
                for (int k = 0; k < menu.getItemCount(); k++) {
                    if (menu.getItem(k) != null) seen.add(menu.getText() + ": " + menu.getItem(k).getText());
                }
            }
        });
        for (String item : seen) {
            // Each item must have a label: not empty, not the text null, and with no hyphen.
            assertTrue(seen.toString(), !item.endsWith(": ") && !item.endsWith("null") && !item.contains("-"));
        }
        // Each expected item must appear as the label after some menu's ": ", whichever menu holds
        // it.
        for (String item : new String[]{"Set Path...", "Preferences...", "Quit", "Paste", "Step In", "Command Window"}) {
            assertTrue(item + " in " + seen, seen.toString().contains(": " + item));
        }
    }

    /**
     * Returns the titles of the main toolstrip's tabs in the order of its model.
     */
    private static List<String> toolstripTabs() {
        List<String> titles = new ArrayList<String>();
        for (com.mathworks.toolstrip.ToolstripTab t : desktop.getMainFrame().getToolstrip().getModel()) {
            titles.add(t.getAttribute(com.mathworks.toolstrip.ToolstripTab.TITLE));
        }
        return titles;
    }

    // selecting an open file's Editor puts its Editor, Publish and View tabs on the main toolstrip (Editor current); selecting the Command Window takes them away
    @Test
    public void selectingTheEditorShowsItsTabs() throws Exception {
        // The temporary code file is removed when the JVM exits.
        File file = File.createTempFile("tabs", ".m");
        file.deleteOnExit();
        Files.write(file.toPath(), "x = 1;\n".getBytes(StandardCharsets.UTF_8));
        List<List<String>> seen = new ArrayList<List<String>>();
        String[] current = new String[1];
        java.awt.Component[] goTo = new java.awt.Component[1];
        Action[] pageSetup = new Action[2];
        // Opening, selecting, reading the tabs and closing all run in one event-thread task, so
        // each reading sees the state straight after the step before it.
        SwingUtilities.invokeAndWait(() -> {
            com.mathworks.matlab.api.editor.Editor editor = com.mathworks.mde.editor.MatlabEditorApplication.getInstance().openEditor(file);
            // Finds the desktop client that contains the Editor's text component and brings it to
            // the front, selecting it.
            for (com.mathworks.widgets.desk.DTClient c : desktop.getClients()) {
                if (c.getComponent() != null && SwingUtilities.isDescendingFrom(editor.getTextComponent(), c.getComponent())) desktop.toFront(c.getComponent());
            }
            seen.add(toolstripTabs());
            current[0] = desktop.getMainFrame().getToolstrip().getCurrentTab();
            // Go To drops down its list
            goTo[0] = named(desktop.getMainFrame().getToolstrip().getComponent(), "goto");
            // The File menu's Page Setup is read while the Editor is selected and again after the
            // Command Window is selected.
            pageSetup[0] = pageSetup();
            desktop.setClientSelected("Command Window", null, true);
            seen.add(toolstripTabs());
            pageSetup[1] = pageSetup();
            // Closes without a save prompt, which would otherwise block the event thread.
            editor.closeNoPrompt();
        });
        // With the Editor selected, its three tabs are on the toolstrip and the current tab's name
        // mentions editor; with the Command Window selected, Editor and Publish are gone.
        assertTrue(seen.toString(), seen.get(0).containsAll(java.util.Arrays.asList("Editor", "Publish", "View")));
        assertTrue(current[0], current[0].toLowerCase().contains("editor"));
        assertFalse(seen.toString(), seen.get(1).contains("Editor") || seen.get(1).contains("Publish"));
        assertTrue(String.valueOf(goTo[0]), goTo[0] instanceof com.mathworks.toolstrip.components.TSDropDownButton);
        // the selected Editor's own Page Setup takes the File menu's disabled one's place, which comes back after
        assertTrue(pageSetup[0].isEnabled() && pageSetup[0] != pageSetup[1] && !pageSetup[1].isEnabled());
    }

    /**
     * Finds the File menu by its merge tag and returns the action of the first item tagged
     * PAGE_SETUP; returns null when no item carries that tag.
     */
    private static Action pageSetup() {
        JMenu file = com.mathworks.widgets.desk.DTMenuBar.findMenu(((JFrame) desktop.getMainFrame()).getJMenuBar(), com.mathworks.widgets.desk.DTMenuMergeTag.FILE);
        for (int i = 0; i < file.getItemCount(); i++) {
            Action a = file.getItem(i) == null ? null : file.getItem(i).getAction();
            if (com.mathworks.widgets.desk.DTMenuMergeTag.getTag(a) == com.mathworks.widgets.desk.DTMenuMergeTag.PAGE_SETUP) return a;
        }
        return null;
    }

    // the Home tab shows the Favorites drop-down and the Plots tab the plot gallery, which
    // offers the engine's plots (from the tool set file under the engine root)
    @Test
    public void theHomeTabHasFavoritesAndThePlotsTabItsGallery() throws Exception {
        // The Favorites drop-down is found by component name anywhere in the toolstrip.
        java.awt.Container strip = desktop.getMainFrame().getToolstrip().getComponent();
        assertTrue(named(strip, "favorite_commands") instanceof com.mathworks.toolstrip.components.TSDropDownButton);
        java.awt.Component gallery = null;
        // Every section of every tab is searched for a component named plots; the last match is
        // kept.
        for (com.mathworks.toolstrip.ToolstripTab tab : desktop.getMainFrame().getToolstrip().getModel()) {
            for (com.mathworks.toolstrip.ToolstripSection section : tab.getModel()) {
                if (named(section.getComponent(), "plots") != null) gallery = named(section.getComponent(), "plots");
            }
        }
        assertTrue(gallery instanceof java.awt.Container);
        java.awt.Container plots = (java.awt.Container) gallery;
        // The gallery is filled later from the tool set file, so the plot, bar and scatter buttons
        // are polled for up to 60 s.
        assertTrue(within(60_000, () -> shows(plots, "plot") && shows(plots, "bar") && shows(plots, "scatter")));
    }

    // the quick access bar's Switch Windows lists the desktop's tools
    @Test
    public void switchWindowsListsTheTools() throws Exception {
        // The click and the scan of every window run in one task, so the popup the click opens is
        // read on the event thread.
        List<String> items = new ArrayList<String>();
        SwingUtilities.invokeAndWait(() -> {
            ((javax.swing.AbstractButton) named(desktop.getMainFrame().getQuickAccessBar().getComponent(), "switch_windows")).doClick();
            // menuItems records the items of each showing popup and hides it again.
            for (java.awt.Window w : java.awt.Window.getWindows()) menuItems(w, items);
        });
        assertTrue(items.toString(), items.containsAll(java.util.Arrays.asList("Command Window", "Workspace", "Current Folder")));
    }

    // the quick access bar's Copy, Paste and Save act on the focused tool: on the Editor's text and file, and Paste on the Command Window's line
    @Test
    public void theQuickAccessBarsCommonToolsActOnTheFocusedTool() throws Exception {
        // The temporary file starts with one statement, which the test copies and pastes after
        // itself.
        File file = File.createTempFile("bar", ".m");
        file.deleteOnExit();
        Files.write(file.toPath(), "y = 2;".getBytes(StandardCharsets.UTF_8));
        java.awt.Container bar = desktop.getMainFrame().getQuickAccessBar().getComponent();
        com.mathworks.matlab.api.editor.Editor[] editor = new com.mathworks.matlab.api.editor.Editor[1];
        SwingUtilities.invokeAndWait(() -> {
            editor[0] = com.mathworks.mde.editor.MatlabEditorApplication.getInstance().openEditor(file);
            editor[0].getTextComponent().requestFocus();
        });
        javax.swing.text.JTextComponent text = editor[0].getTextComponent();
        // requestFocus does not take effect at once, and Copy, Paste and Save act on the focused
        // tool, so the test waits until the text holds permanent focus.
        assertTrue(within(10_000, () -> java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner() == text));
        // Select all, copy, move the caret to the end, paste and save: the saved file must read "y
        // = 2;y = 2;".
        SwingUtilities.invokeAndWait(() -> {
            text.selectAll();
            ((javax.swing.AbstractButton) button(bar, "Copy")).doClick();
            text.setCaretPosition(text.getDocument().getLength());
            ((javax.swing.AbstractButton) button(bar, "Paste")).doClick();
            ((javax.swing.AbstractButton) button(bar, "Save")).doClick();
        });
        // A read error counts as not yet saved, so polling goes on.
        assertTrue(within(10_000, () -> {
            try { return "y = 2;y = 2;".equals(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)); } catch (java.io.IOException e) { return false; }
        }));
        SwingUtilities.invokeAndWait(editor[0]::closeNoPrompt);
        com.mathworks.mde.cmdwin.XCmdWndView view = com.mathworks.mde.cmdwin.XCmdWndView.getInstance();
        // Focus moves to the Command Window, and Paste must put the clipboard's "y = 2;" at the
        // end of its text.
        SwingUtilities.invokeAndWait(view::requestFocus);
        assertTrue(within(10_000, () -> java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner() == view));
        SwingUtilities.invokeAndWait(((javax.swing.AbstractButton) button(bar, "Paste"))::doClick);
        assertTrue(within(10_000, () -> view.getText().endsWith("y = 2;")));
        // An Escape key press is dispatched to the Command Window after the pasted text has been
        // checked.
        SwingUtilities.invokeAndWait(() -> view.dispatchEvent(new java.awt.event.KeyEvent(view, java.awt.event.KeyEvent.KEY_PRESSED, 0, 0, java.awt.event.KeyEvent.VK_ESCAPE, java.awt.event.KeyEvent.CHAR_UNDEFINED)));
    }

    // the quick access bar's Undo, Redo and a Find ticked onto it act on the Editor as its Edit menu's do
    @Test
    public void theQuickAccessBarsUndoRedoAndFindActOnTheEditor() throws Exception {
        File file = File.createTempFile("undo", ".m");
        file.deleteOnExit();
        // Find is added to the quick access configuration for this test only and removed again at
        // the end.
        com.mathworks.toolstrip.factory.TSToolPath find = new com.mathworks.toolstrip.factory.TSToolPath("common_tab", "common_section").appendTool("find", "common_tools", true);
        java.awt.Container bar = desktop.getMainFrame().getQuickAccessBar().getComponent();
        com.mathworks.matlab.api.editor.Editor[] editor = new com.mathworks.matlab.api.editor.Editor[1];
        SwingUtilities.invokeAndWait(() -> {
            desktop.getMainFrame().getQuickAccessBar().getConfiguration().addTool(find);
            editor[0] = com.mathworks.mde.editor.MatlabEditorApplication.getInstance().openEditor(file);
            editor[0].getTextComponent().requestFocus();
        });
        javax.swing.text.JTextComponent text = editor[0].getTextComponent();
        assertTrue(within(10_000, () -> java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner() == text));
        String[] seen = new String[2];
        SwingUtilities.invokeAndWait(() -> {
            // Typing into the new empty file: Undo must leave an empty text, Redo must restore "z
            // = 3;".
            text.replaceSelection("z = 3;");
            ((javax.swing.AbstractButton) button(bar, "Undo")).doClick();
            seen[0] = text.getText();
            ((javax.swing.AbstractButton) button(bar, "Redo")).doClick();
            seen[1] = text.getText();
            ((javax.swing.AbstractButton) button(bar, "Find")).doClick();
        });
        assertEquals("", seen[0]);
        assertEquals("z = 3;", seen[1]);
        // The Find dialog opens as a separate window, so all windows are polled for a showing
        // FindDialog.
        assertTrue(within(10_000, () -> java.util.Arrays.stream(java.awt.Window.getWindows()).anyMatch(w -> w instanceof com.mathworks.widgets.find.FindDialog && w.isShowing())));
        SwingUtilities.invokeAndWait(() -> {
            // Disposes every Find dialog, takes Find off the bar and closes the Editor without a
            // prompt.
            for (java.awt.Window w : java.awt.Window.getWindows()) if (w instanceof com.mathworks.widgets.find.FindDialog) w.dispose();
            desktop.getMainFrame().getQuickAccessBar().getConfiguration().removeTool(find);
            editor[0].closeNoPrompt();
        });
    }

    /**
     * Walks the component tree; for a showing popup menu it records the text of each direct button
     * child and hides the popup, without descending further. Hidden popups are passed over, and
     * other containers are searched recursively.
     */
    private static void menuItems(java.awt.Component c, List<String> items) {
        if (c instanceof javax.swing.JPopupMenu && c.isShowing()) {
            for (java.awt.Component item : ((javax.swing.JPopupMenu) c).getComponents())
                if (item instanceof javax.swing.AbstractButton) items.add(((javax.swing.AbstractButton) item).getText());
            c.setVisible(false);
        } else if (c instanceof java.awt.Container) {
            for (java.awt.Component child : ((java.awt.Container) c).getComponents()) menuItems(child, items);
        }
    }

    // a variable selected in the Workspace is named in the Plots tab's SELECTION section
    @Test
    public void thePlotsTabNamesTheSelectedVariable() throws Exception {
        // Creates the variable through the execution services; selectInWorkspace then waits until
        // the SELECTION section names it.
        com.mathworks.mlservices.MLExecuteServices.executeCommand("plotme = magic(3);");
        // Clearing the selection afterwards leaves the gallery offering every plot to later tests.
        SwingUtilities.invokeAndWait(selectInWorkspace("plotme")::clearSelection); // the gallery offers every plot again
    }

    // the Plots tab's stem draws the selected variable's stems
    @Test
    public void theGallerysStemDrawsTheSelectedVariable() throws Exception {
        com.mathworks.mlservices.MLExecuteServices.executeCommand("stemme = [1 3 2];");
        // The variable is selected in the Workspace so that the gallery's stem acts on it.
        javax.swing.JTable table = selectInWorkspace("stemme");
        java.awt.Component[] stem = new java.awt.Component[1];
        // The stem button is looked up again on each poll and must be enabled, since it becomes
        // enabled only once the selection reaches the toolstrip.
        assertTrue(within(30_000, () -> (stem[0] = button(desktop.getMainFrame().getToolstrip().getComponent(), "stem")) != null && stem[0].isEnabled()));
        SwingUtilities.invokeAndWait(((javax.swing.AbstractButton) stem[0])::doClick);
        // the stems' heads are drawn at the variable's values
        Object heads = null;
        // Polls the engine every 300 ms for up to 30 s: the y data of line objects with circle
        // markers, formatted with mat2str, must read "[1 3 2]", the variable's values.
        for (long end = System.currentTimeMillis() + 30_000; !"[1 3 2]".equals(heads) && System.currentTimeMillis() < end; Thread.sleep(300))
            heads = Matlab.mtEval("mat2str(get(findobj(0, 'type', 'line', 'marker', 'o'), 'ydata'))", 1);
        assertEquals("[1 3 2]", heads);
        SwingUtilities.invokeAndWait(table::clearSelection);
    }

    /** The user clicks the variable's row in the Workspace, then sees its name in the Plots tab's SELECTION section. */
    private static javax.swing.JTable selectInWorkspace(String name) throws Exception {
        // The first JTable found in the Workspace client is taken as its variable listing.
        javax.swing.JTable table = find((java.awt.Container) desktop.getClient("Workspace"), javax.swing.JTable.class);
        java.awt.Container[] selection = new java.awt.Container[1];
        // The SELECTION section is the section containing a component named variable_1.
        for (com.mathworks.toolstrip.ToolstripTab tab : desktop.getMainFrame().getToolstrip().getModel())
            for (com.mathworks.toolstrip.ToolstripSection section : tab.getModel())
                if (named(section.getComponent(), "variable_1") != null) selection[0] = section.getComponent();
        assertNotNull(selection[0]);
        // the user clicks the variable's row in the Workspace (again, while the listing still refreshes)
        for (long end = System.currentTimeMillis() + 30_000; !labelled(selection[0], name) && System.currentTimeMillis() < end; Thread.sleep(300)) {
            SwingUtilities.invokeAndWait(() -> {
                desktop.setClientSelected("Workspace", null, true);
                for (int r = 0; r < table.getRowCount(); r++) if (name.equals(String.valueOf(table.getValueAt(r, 0)))) table.setRowSelectionInterval(r, r);
            });
        }
        assertTrue(labelled(selection[0], name));
        return table;
    }

    /**
     * Searches depth first for a JLabel whose text equals the given text exactly; since && binds
     * tighter than ||, a child counts either as such a label or as a container whose subtree holds
     * one.
     */
    private static boolean labelled(java.awt.Container c, String text) {
        for (java.awt.Component k : c.getComponents())
            if (k instanceof javax.swing.JLabel && text.equals(((javax.swing.JLabel) k).getText()) || k instanceof java.awt.Container && labelled((java.awt.Container) k, text)) return true;
        return false;
    }

    /**
     * Depth-first search in child order; a matching child is returned before its own descendants
     * are searched, and null means no match.
     */
    private static <T extends java.awt.Component> T find(java.awt.Container c, Class<T> type) {
        for (java.awt.Component child : c.getComponents()) {
            if (type.isInstance(child)) return type.cast(child);
            T found = child instanceof java.awt.Container ? find((java.awt.Container) child, type) : null;
            if (found != null) return found;
        }
        return null;
    }

    // a second browser (web -new) shows in front in the browsers' window; closing the last browser takes that window away
    @Test
    public void aNewBrowserShowsInFrontAndTheLastCloseTakesItsWindow() throws Exception {
        // Two browsers created in separate tasks; the second must end up showing and the first
        // hidden behind it.
        com.mathworks.mde.webbrowser.WebBrowser[] web = new com.mathworks.mde.webbrowser.WebBrowser[2];
        SwingUtilities.invokeAndWait(() -> web[0] = com.mathworks.mde.webbrowser.WebBrowser.createBrowser());
        SwingUtilities.invokeAndWait(() -> web[1] = com.mathworks.mde.webbrowser.WebBrowser.createBrowser());
        assertTrue(within(30_000, () -> web[1].isShowing() && !web[0].isShowing()));
        java.awt.Window window = SwingUtilities.getWindowAncestor(web[1]);
        // The browsers' window is distinct from the main frame.
        assertTrue(window != desktop.getMainFrame());
        // Both browsers close in one task; the window must then stop being displayable.
        SwingUtilities.invokeAndWait(() -> { web[1].close(); web[0].close(); });
        assertTrue(within(10_000, () -> !window.isDisplayable()));
    }

    // a tool put in the quick access configuration (as a favorite's quick access tick box does) shows on the bar at once and goes when taken out
    @Test
    public void theQuickAccessBarFollowsItsConfiguration() throws Exception {
        // A Home tool, Run and Time, is added to the desktop's quick access configuration and must
        // appear on the bar without a restart.
        com.mathworks.toolstrip.factory.TSToolPath path = new com.mathworks.toolstrip.factory.TSToolPath("home", "code").appendTool("launch_profiler", "home_toolset");
        java.awt.Container bar = desktop.getMainFrame().getQuickAccessBar().getComponent();
        SwingUtilities.invokeAndWait(() -> desktop.getQuickAccessConfiguration().addTool(path));
        assertTrue(within(10_000, () -> shows(bar, "Run and Time")));
        SwingUtilities.invokeAndWait(() -> desktop.getQuickAccessConfiguration().removeTool(path));
        // Taking the path out must remove the button again.
        assertTrue(within(10_000, () -> !shows(bar, "Run and Time")));
        // a tool chosen in the bar's own drop-down leaves the bar (its choice runs once, not twice)
        com.mathworks.toolstrip.components.popups.PopupList[] list = new com.mathworks.toolstrip.components.popups.PopupList[1];
        SwingUtilities.invokeAndWait(() -> {
            // The bar's last component is its own drop-down.
            com.mathworks.toolstrip.components.TSDropDownButton drop = (com.mathworks.toolstrip.components.TSDropDownButton) bar.getComponent(bar.getComponentCount() - 1);
            // The popup's content is either the PopupList itself or a container holding one, which
            // find then locates.
            drop.getPopupListener().onPopupEvent(drop, content -> list[0] = content instanceof com.mathworks.toolstrip.components.popups.PopupList
                    ? (com.mathworks.toolstrip.components.popups.PopupList) content : find((java.awt.Container) content, com.mathworks.toolstrip.components.popups.PopupList.class));
            // Choosing the item named Help must take the Help tool off the bar, checked below.
            for (int i = 0; i < list[0].getModel().getSize(); i++)
                if ("Help".equals(list[0].getModel().getElementAt(i).getName())) list[0].choose(i);
        });
        assertTrue(within(10_000, () -> !shows(bar, "Help")));
    }

    // a favorite put on the quick access bar with "Show label" off shows its label there (its icon draws nothing)
    @Test
    public void aFavoriteWithItsLabelOffShowsItOnTheBar() throws Exception {
        // A favorite placed on the quick access bar with its label turned off.
        com.mathworks.mlwidgets.favoritecommands.FavoriteCommandProperties p = new com.mathworks.mlwidgets.favoritecommands.FavoriteCommandProperties();
        p.setLabel("Label off 35").setCode("disp(35)").setIconName("favorite_command").setIsOnQuickToolBar(true).setIsShowingLabelOnToolBar(false);
        com.mathworks.mlwidgets.favoritecommands.FavoriteCommands.getInstance().addCommand(p);
        // The bar must still hold a button with the favorite's label as its text.
        assertTrue(within(10_000, () -> shows(desktop.getMainFrame().getQuickAccessBar().getComponent(), "Label off 35")));
    }

    // Preferences > Toolbars (where the Favorites' Quick Access button leads) lists the quick access bar's tools
    @Test
    public void theToolbarsPageListsTheQuickAccessTools() throws Exception {
        List<String> listed = new ArrayList<String>();
        SwingUtilities.invokeAndWait(() -> {
            // Builds a fresh Toolbars page and reads the labels of the first tree it contains;
            // only rows currently visible in the tree are counted.
            javax.swing.JTree tree = find((java.awt.Container) new MLToolBarPrefsPanel(null).getComponent(null), javax.swing.JTree.class);
            for (int i = 0; i < tree.getRowCount(); i++) listed.add(String.valueOf(tree.getPathForRow(i).getLastPathComponent()));
        });
        assertTrue(listed.toString(), listed.contains("Switch Windows"));
    }

    // on the Toolbars page a common tool unticked is dropped at Cancel, leaves the bar at OK (and the next start's bar), and ticked again comes back at OK after Save
    @Test
    public void theToolbarsPageChangesTheBarsCommonToolsAtOk() throws Exception {
        // Cut in the common tools is the tool being unticked and ticked again.
        java.awt.Container bar = desktop.getMainFrame().getQuickAccessBar().getComponent();
        com.mathworks.toolstrip.factory.TSToolPath cut = new com.mathworks.toolstrip.factory.TSToolPath("common_tab", "common_section").appendTool("cut", "common_tools");
        MLToolBarPrefsPanel[] page = new MLToolBarPrefsPanel[1];
        SwingUtilities.invokeAndWait(() -> page[0] = new MLToolBarPrefsPanel(null));
        // The tick box is found on the page by its text, Cut.
        javax.swing.AbstractButton box = (javax.swing.AbstractButton) button((java.awt.Container) page[0].getComponent(null), "Cut");
        // Unticking then cancelling must leave the box ticked and Cut on the bar.
        SwingUtilities.invokeAndWait(() -> { box.doClick(); page[0].cancelChanges(null); });
        assertTrue(box.isSelected() && shows(bar, "Cut"));
        // Unticking then OK must take Cut off the bar.
        SwingUtilities.invokeAndWait(() -> { box.doClick(); page[0].commitChanges(null); });
        assertTrue(within(10_000, () -> !shows(bar, "Cut")));
        // The configuration kept in preferences under the desktop's name plus QuickAccessTools
        // must no longer hold Cut, so the next start's bar lacks it too.
        assertFalse(com.mathworks.toolstrip.factory.QuickAccessConfiguration.keptInPreferences(desktop.getName() + "QuickAccessTools", new com.mathworks.toolstrip.factory.QuickAccessConfiguration()).containsTool(cut));
        // Ticking again with OK must bring Cut back.
        SwingUtilities.invokeAndWait(() -> { box.doClick(); page[0].commitChanges(null); });
        assertTrue(within(10_000, () -> shows(bar, "Cut")));
        // Cut comes back directly after Save: its index equals Save's index plus one.
        assertEquals(desktop.getQuickAccessConfiguration().indexOfTool(new com.mathworks.toolstrip.factory.TSToolPath("common_tab", "common_section").appendTool("save", "common_tools")) + 1, desktop.getQuickAccessConfiguration().indexOfTool(cut));
    }

    // an installed app shows in the Apps tab's gallery and a click runs it
    @Test
    public void anInstalledAppRunsFromTheAppsGallery() throws Exception {
        // The gallery is filled asynchronously, so the app's button is polled for up to 60 s.
        java.awt.Component[] app = new java.awt.Component[1];
        assertTrue(within(60_000, () -> (app[0] = button(desktop.getMainFrame().getToolstrip().getComponent(), "sixbyseven")) != null));
        List<String> out = new java.util.concurrent.CopyOnWriteArrayList<String>();
        // Console text arrives on another thread, so it is collected in a CopyOnWriteArrayList
        // that the polling thread can read while text is still being added.
        com.mathworks.jmi.OctaveEngine.addConsoleListener((text, isError) -> out.add(text));
        SwingUtilities.invokeAndWait(((javax.swing.AbstractButton) app[0])::doClick);
        // The app prints 6*7, so the joined output must contain 42.
        assertTrue(within(30_000, () -> String.join("", out).contains("42")));
    }

    /**
     * Depth-first search for an AbstractButton whose text equals the given text exactly; a
     * non-matching button's children are searched too. Returns null when nothing matches.
     */
    private static java.awt.Component button(java.awt.Container c, String text) {
        for (java.awt.Component k : c.getComponents()) {
            if (k instanceof javax.swing.AbstractButton && text.equals(((javax.swing.AbstractButton) k).getText())) return k;
            if (k instanceof java.awt.Container && button((java.awt.Container) k, text) != null) return button((java.awt.Container) k, text);
        }
        return null;
    }

    /**
     * True when such a button is anywhere in the tree; it does not check that the button is
     * visible.
     */
    private static boolean shows(java.awt.Container c, String text) {
        return button(c, text) != null;
    }

    // the status bar says Busy while the engine runs a command, Pausing once a pause is asked for, and leaves
    // them when the engine is back at the prompt
    @Test
    public void theStatusBarFollowsTheEngine() throws Exception {
        MLMainFrame frame = (MLMainFrame) desktop.getMainFrame();
        String busy = MLDesktop.sMLRes.getString("status.Busy");
        String pausing = MLDesktop.sMLRes.getString("status.Pausing");
        // pause(5) keeps the engine busy for five seconds, long enough to see Busy and to ask for
        // a pause.
        com.mathworks.mlservices.MLExecuteServices.executeCommand("pause(5)");
        assertTrue(frame.getMatlabStatusText(), within(20_000, () -> busy.equals(frame.getMatlabStatusText())));
        String[] shown = new String[1];
        // The pause request and the read of the status text share one task, so the text is read
        // before anything later on the event thread can change it.
        SwingUtilities.invokeAndWait(() -> {
            com.mathworks.mlservices.MatlabDebugServices.doPause();
            shown[0] = frame.getMatlabStatusText();
        });
        assertEquals(pausing, shown[0]);
        // After the pause the text must be neither Busy nor Pausing.
        assertTrue(frame.getMatlabStatusText(), within(20_000, () -> !busy.equals(frame.getMatlabStatusText())
                && !pausing.equals(frame.getMatlabStatusText())));
    }

    // a run that the editor marks as executing shows Busy, and marking it done brings back the status the desktop had
    @Test
    public void anEditorRunMarkedDoneGivesBackTheStatusBefore() throws Exception {
        MLMainFrame frame = (MLMainFrame) desktop.getMainFrame();
        String busy = MLDesktop.sMLRes.getString("status.Busy");
        // The engine must first be idle, so the status to be given back is IDLE.
        assertTrue(within(20_000, () -> desktop.getMatlabStatus() == MLExecutionEvent.InterpretedStatus.IDLE));
        com.mathworks.mde.embeddedoutputs.RegionEvaluator.markEditorAsExecuting();
        // Marking the Editor as executing sets BUSY at once, before the method returns.
        assertEquals(MLExecutionEvent.InterpretedStatus.BUSY, desktop.getMatlabStatus());
        com.mathworks.mde.embeddedoutputs.RegionEvaluator.markEditorAsDoneExecuting();
        // Marking it done restores IDLE at once, and the status text leaves Busy within 20 s.
        assertEquals(MLExecutionEvent.InterpretedStatus.IDLE, desktop.getMatlabStatus());
        assertTrue(frame.getMatlabStatusText(), within(20_000, () -> !busy.equals(frame.getMatlabStatusText())));
    }

    // without the add-ons product its Home tools do nothing, and with the licence refusing sign-in no login indicator is made
    @Test
    public void addOnsAndLoginStayOffWithoutTheirProducts() throws Exception {
        // Each call must find its action in the Home tool set and return without throwing.
        home("add_ons");
        home("manage_add_ons");
        home("package_toolbox");
        // Initialising the loader must not create the login status indicator.
        LoginStatusIndicatorLoader.initLoginStatusIndicatorLoader();
        assertTrue(LoginStatusIndicator.getInstanceNoCreate() == null);
    }

    /**
     * Depth-first search by component name; the first match in pre-order wins, and null means no
     * match.
     */
    private static java.awt.Component named(java.awt.Container c, String name) {
        for (java.awt.Component k : c.getComponents()) {
            if (name.equals(k.getName())) return k;
            if (k instanceof java.awt.Container) {
                java.awt.Component found = named((java.awt.Container) k, name);
                if (found != null) return found;
            }
        }
        return null;
    }

    // the notification badge beside the toolstrip tabs is enabled once the engine is ready
    @Test
    public void theNotificationBadgeIsEnabledWhenTheEngineIsReady() throws Exception {
        // The badge is found by name in the main frame's content pane; it must exist at once and
        // be enabled within 30 s.
        java.awt.Component badge = named(((JFrame) desktop.getMainFrame()).getContentPane(), "ntfbadge");
        assertNotNull(badge);
        assertTrue(within(30_000, badge::isEnabled));
    }

    // Home > Open shows a file chooser in the current folder; the chosen code file opens in the Editor (the engine's uiopen)
    @Test
    public void openSendsTheChosenFileToUiopen() throws Exception {
        // A fresh folder with one code file is made the engine's current folder, where the chooser
        // must start.
        File dir = Files.createTempDirectory("open").toFile();
        File chosen = new File(dir, "opened.m");
        Files.write(chosen.toPath(), "x = 42;\n".getBytes(StandardCharsets.UTF_8));
        MvmFactory.getCurrentMVM().eval("cd('" + dir.getPath() + "');").get();
        TSToolSet home = desktop.getToolstripRegistry().getToolSet("home_toolset");
        // invokeLater lets the test thread go on while the action shows its chooser; invokeAndWait
        // would keep the test thread waiting until the action returned.
        SwingUtilities.invokeLater(() -> home.getAction("open").actionPerformed(
                new ActionEvent(desktop.getMainFrame(), ActionEvent.ACTION_PERFORMED, "open")));
        try {
            javax.swing.JFileChooser[] chooser = new javax.swing.JFileChooser[1];
            // Looks for a showing dialog whose content pane directly holds a JFileChooser.
            assertTrue(within(30_000, () -> {
                for (java.awt.Window w : java.awt.Window.getWindows()) {
                    if (w.isShowing() && w instanceof javax.swing.JDialog) {
                        for (java.awt.Component k : ((javax.swing.JDialog) w).getContentPane().getComponents()) {
                            if (k instanceof javax.swing.JFileChooser) chooser[0] = (javax.swing.JFileChooser) k;
                        }
                    }
                }
                return chooser[0] != null;
            }));
            // Canonical files are compared so that different spellings of the same temporary path
            // still match.
            assertEquals(dir.getCanonicalFile(), chooser[0].getCurrentDirectory().getCanonicalFile());
            SwingUtilities.invokeAndWait(() -> {
                // Selecting the file and approving closes the chooser and hands the choice on.
                chooser[0].setSelectedFiles(new File[]{chosen});
                chooser[0].approveSelection();
            });
            com.mathworks.mde.editor.MatlabEditorApplication editors = com.mathworks.mde.editor.MatlabEditorApplication.getInstance();
            // The file must open in an Editor with its short name and its contents.
            assertTrue(within(30_000, () -> {
                for (com.mathworks.matlab.api.editor.Editor e : editors.getOpenEditors()) {
                    if (e.getShortName().equals("opened.m") && e.getText().contains("x = 42;")) return true;
                }
                return false;
            }));
        } finally {
            // Disposes any dialog still showing, even when the test fails, so that no chooser is
            // left open for later tests.
            SwingUtilities.invokeAndWait(() -> {
                for (java.awt.Window w : java.awt.Window.getWindows()) {
                    if (w instanceof javax.swing.JDialog && w.isShowing()) w.dispose();
                }
            });
        }
    }
}
