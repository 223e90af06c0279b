/*
 * Checks ConfigurationManager end to end: run and publish configurations are created, stored as
 * preference files, read back through their plug-ins, run or published in the Octave engine,
 * deleted with undo, and moved when their file is renamed. Each test fetches the same singleton
 * manager, so configurations one test adds stay visible to the next unless it removes them. The
 * two tests that drive the engine are skipped through Assume when octave-cli is not available, and
 * they poll because the work can finish after doConfigurationAction returns.
 */
package com.mathworks.mlwidgets.configeditor.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.OctaveEngine;
import com.mathworks.mlwidgets.configeditor.plugin.ConfigurationPlugin;
import com.mathworks.mlwidgets.configeditor.plugin.ConfigurationPluginUtils;
import java.io.File;
import java.nio.file.Files;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

public class ConfigurationManagerTest {

    /**
     * Runs once before any test and points the prefs.dir system property at a fresh temporary
     * folder unless the run already supplies one. deleteOnExit removes the folder at JVM exit only
     * if it is empty by then.
     */
    @BeforeClass
    public static void usePrivatePrefsFolder() throws Exception {
        if (System.getProperty("prefs.dir") == null) {
            File dir = Files.createTempDirectory("configeditor-prefs").toFile();
            dir.deleteOnExit();
            System.setProperty("prefs.dir", dir.getPath());
        }
    }

    // a run configuration made for a file and marked most recent is stored and read back with its expression
    @Test
    public void runConfigurationIsStoredAndReadBack() throws Exception {
        File file = new File(Files.createTempDirectory("cfg").toFile(), "stored.m");
        ConfigurationManager manager = ConfigurationManager.getInstance();
        // The file is never created on disk; the configuration only needs the File as its key.
        RunConfiguration made = manager.createAndAddConfigurationForFile(file, RunConfiguration.TYPE);
        made.setMatlabExpression("% run it twice\nstored(1);\nstored(2);");
        // Marking the configuration most recent is what makes it appear in the loaded bundle's
        // most-recent map looked up below.
        manager.setMostRecentlyActionedConfigurationForFile(made);
        // Loads the run plug-in's configurations afresh, so the values compared below come from
        // what was stored, not from the object in memory.
        ConfigurationPlugin.LoadBundle<RunConfiguration> read = ConfigurationPluginUtils.getPluginManager().getPlugin(RunConfiguration.TYPE).load();
        RunConfiguration back = read.getMostRecentlyActionedConfigurations().get(file);
        assertEquals(made.getName(), back.getName());
        assertEquals(made.getMatlabExpression(), back.getMatlabExpression());
        assertTrue(read.getConfiguraitonsList().contains(back));
        // The manager must hand back the same configuration it made, compared with equals, not a
        // default one.
        assertEquals(made, manager.getMostRecentlyActionedConfigurationForFileOrDefault(file, RunConfiguration.TYPE));
    }

    // publishing options as the options editor stores them (capture method, width, a switch) are read back into their types
    @Test
    public void publishOptionsAreReadBack() throws Exception {
        // Writes the preference file the publish plug-in reads, in its own layout: a header
        // comment, then a section opened by a %% @name line holding publish_options assignments.
        Files.write(new File(com.mathworks.services.Prefs.getPropertyDirectory(), "publish_configurations.m").toPath(), ("% Publish configurations\n\n"
                + "%% @name Mine\n\npublish_options.figureCaptureMethod='print';\npublish_options.maxWidth=300;\npublish_options.showCode=false;\n\n").getBytes("UTF-8"));
        com.mathworks.mlwidgets.configeditor.plugin.PublishConfigurationPlugin plugin = (com.mathworks.mlwidgets.configeditor.plugin.PublishConfigurationPlugin)
                ConfigurationPluginUtils.getPluginManager().getPlugin(PublishConfiguration.TYPE);
        // load must run before getBasePublishOptions, or the section named Mine written above
        // would not have been read.
        plugin.load();
        BasePublishOptions mine = plugin.getBasePublishOptions("Mine", false);
        assertEquals(PublishOptions.FigureCaptureMethod.PRINT, mine.getFigureCaptureMethod());
        assertEquals(Integer.valueOf(300), mine.getMaxWidth());
        assertEquals(Boolean.FALSE, mine.getShowCode());
    }

    // running a configuration runs its expression in the engine
    @Test
    public void runningAConfigurationRunsItsExpression() throws Exception {
        Assume.assumeTrue("octave-cli is needed", OctaveEngine.isAvailable());
        // The File only names the configuration; ran.m does not have to exist.
        RunConfiguration c = RunConfiguration.TYPE.create(new File("ran.m"));
        c.setMatlabExpression("% set\nran_value = 6 * 7;");
        ConfigurationManager.getInstance().doConfigurationAction(c, null);
        // The command may go through the Command Window's queue, so the value is awaited.
        String value = null;
        // Polls every 50 ms for at most 20 s: exist('ran_value') gives 1 once the variable is set,
        // so the text is "42"; before that it gives 0 and the text is "0". On timeout the
        // assertion below fails with the last value read.
        for (long end = System.currentTimeMillis() + 20000; !"42".equals(value) && System.currentTimeMillis() < end; Thread.sleep(50)) {
            value = String.valueOf(OctaveEngine.call(() -> OctaveEngine.evalValue("num2str(exist('ran_value') * 42)", 1)).value());
        }
        assertEquals("42", value);
    }

    // publishing a configuration whose options leave out the code writes the document with the output only, and warns of no option
    @Test
    public void publishingUsesTheConfigurationsOptions() throws Exception {
        Assume.assumeTrue("octave-cli is needed", OctaveEngine.isAvailable());
        StringBuilder console = new StringBuilder();
        OctaveEngine.addConsoleListener((text, isError) -> console.append(text));
        File file = new File(Files.createTempDirectory("pub").toFile(), "pubbed.m");
        Files.write(file.toPath(), "disp(6 * 7)\n".getBytes("UTF-8"));
        // Adds the temporary folder to the engine's path so the script can be found by its name
        // when it is published.
        OctaveEngine.call(() -> OctaveEngine.eval("addpath('" + file.getParent() + "')"));
        PublishConfiguration c = PublishConfiguration.TYPE.create(file);
        c.getPublishOptions().setShowCode(false);
        ConfigurationManager.getInstance().doConfigurationAction(c, null);
        File page = new File(file.getParent(), "html/pubbed.html");
        String html = "";
        // Polls every 100 ms for at most 30 s until the closing tag is present, so a page that is
        // still being written is not checked; a page that is not yet there reads as an empty
        // string.
        for (long end = System.currentTimeMillis() + 30000; !html.contains("</html>") && System.currentTimeMillis() < end; Thread.sleep(100)) {
            html = page.exists() ? new String(Files.readAllBytes(page.toPath()), "UTF-8") : "";
        }
        // The printed 42 must sit in the output block, and no code block may appear, since
        // showCode was set to false.
        assertTrue(html.contains("oct-code-output\">42") && !html.contains("class=\"oct-code\""));
        // The collected console text is the failure message, so any warning the engine printed
        // shows up in the report.
        assertFalse(console.toString(), console.toString().contains("warning"));
    }

    // deleting a file's configurations can be undone, and only the last deletion is kept
    @Test
    public void deletionIsUndoneOnce() {
        File file = new File("undo_me.m");
        ConfigurationManager manager = ConfigurationManager.getInstance();
        RunConfiguration c = manager.createAndAddConfigurationForFile(file, RunConfiguration.TYPE);
        manager.removeAllConfigurationsForFile(file);
        assertTrue(!manager.getConfigurations().contains(c));
        // Undo returns the configurations it restored: one here, for the single one deleted.
        assertEquals(1, manager.undoLastDelete().size());
        assertTrue(manager.getConfigurations().contains(c));
        // A second undo restores nothing, because the deletion is no longer kept once it has been
        // undone.
        assertEquals(0, manager.undoLastDelete().size());
        // Removes the configuration again so it does not stay in the shared singleton.
        manager.removeConfiguration(c);
    }

    // renaming a file with two run configurations moves both to the new file
    @Test
    public void renamingAFileMovesAllItsConfigurations() {
        File oldFile = new File("renamed_from.m");
        File newFile = new File("renamed_to.m");
        ConfigurationManager manager = ConfigurationManager.getInstance();
        RunConfiguration a = manager.createAndAddConfigurationForFile(oldFile, RunConfiguration.TYPE);
        RunConfiguration b = manager.createAndAddConfigurationForFile(oldFile, RunConfiguration.TYPE);
        manager.reassociateConfigurations(oldFile, newFile);
        assertEquals(newFile, a.getAssociatedFile());
        assertEquals(newFile, b.getAssociatedFile());
        // Cleans both moved configurations out of the shared manager.
        manager.removeAllConfigurationsForFile(newFile);
    }
}
