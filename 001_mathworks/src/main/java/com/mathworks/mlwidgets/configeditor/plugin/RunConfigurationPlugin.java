/*
 * Keeps run configurations, each a named MATLAB expression tied to a file, and runs them through
 * MLExecuteServices. The nested persistence class stores them in run_commands.m in the preferences
 * directory. Each block there is a header from writeOutRunConfigurationHeader followed by the raw
 * expression and a blank line. Reading rebuilds the list along with a map from each file to its
 * most recently run configuration. This plugin keeps no state of its own beyond what is loaded, so
 * the first load is just an empty list and an empty map.
 */
package com.mathworks.mlwidgets.configeditor.plugin;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;

import com.mathworks.common.icons.FileTypeIcon;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlservices.MatlabExecutionErrorHandler;
import com.mathworks.mlwidgets.configeditor.data.RunConfiguration;
import com.mathworks.mlwidgets.configeditor.plugin.PersistenceUtils.Annotation;
import com.mathworks.mlwidgets.configeditor.ui.ComponentDetailsEditor;
import com.mathworks.mlwidgets.configeditor.ui.RunConfigurationDetailsEditor;
import com.mathworks.mlwidgets.configeditor.ui.UiSupport;
import com.mathworks.services.Prefs;

import java.awt.Component;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

import static com.mathworks.mlwidgets.configeditor.ConfigurationUtils.lookup;
import static com.mathworks.mlwidgets.configeditor.plugin.PersistenceUtils.readOverFileHeader;
import static com.mathworks.mlwidgets.configeditor.plugin.PersistenceUtils.readUntilStartOfConfiguration;
import static com.mathworks.mlwidgets.configeditor.plugin.PersistenceUtils.writeOutRunConfigurationHeader;
import static com.mathworks.mlwidgets.configeditor.plugin.PersistenceUtils.writePlainCommentAndNewLine;

public class RunConfigurationPlugin extends ConfigurationPlugin<RunConfiguration> {

    public RunConfigurationPlugin() {
        super(RunConfiguration.TYPE,
                lookup("runConfiguration.name"), // NON-NLS
                50);
    }

    @Override
    public LoadBundle<RunConfiguration> pluginsFirstLoad() {
        // Empty list and map; run configurations need no built-in entries.
        return new LoadBundle<RunConfiguration>(new BasicEventList<RunConfiguration>(), new HashMap<File, RunConfiguration>());
    }

    @Override
    public void doConfigurationAction(final RunConfiguration configuration, final Component context, @Nullable MatlabExecutionErrorHandler handler) {
        // The handler is optional: without one the single-argument overload runs the command. Both
        // paths run getMatlabExpressionToRun, not the stored expression shown in the tooltip.
        if (handler == null) {
            MLExecuteServices.executeCommand(configuration.getMatlabExpressionToRun());
        } else {
            MLExecuteServices.executeCommand(configuration.getMatlabExpressionToRun(), handler);
        }
    }

    @Override
    public RunConfigurationUiSupport createUISupport() {
        return new RunConfigurationUiSupport();
    }

    @Override
    public RunConfigurationPlugin.PersistenceSupport createPersistenceSupport() {
        // The simple name here resolves to the private nested class below, which extends the base
        // ConfigurationPlugin.PersistenceSupport.
        return new PersistenceSupport();
    }

    /**
     * UI support for Run Configurations
     */
    public static class RunConfigurationUiSupport implements UiSupport<RunConfiguration> {
        @Override
        public String getDisplayName(final RunConfiguration configuration) {
            return configuration.getName();
        }

        @Override
        public Icon getIcon(final RunConfiguration configuration) {
            return FileTypeIcon.RUN_CONFIGURATION.getIcon();
        }

        @Override
        public Font getFont(final Font font, final RunConfiguration configuration) {
            return font;
        }

        @Override
        public String getActionString() {
            return lookup("edit.configurations.dynamicMenuitem.run"); // NON-NLS
        }

        @Override
        public String getActionName() {
            return lookup("run.button"); // NON-NLS
        }

        @Override
        public String getIncorrectExtensionErrorMessage() {
            return lookup("run.language.error"); // NON-NLS
        }

        @Override
        public String getInvalidNameErrorMessage() {
            return lookup("run.language.name.error"); // NON-NLS
        }

        @Override
        public String getTooltip(final RunConfiguration configuration) {
            return "<html>" + // NON-NLS
                    "<div style=\"margin: 2px;\"><b>" + lookup("matlabExpression.tooltip.title") + "</b><br>" + // NON-NLS
                    "<div style=\"margin: 3px;\"><pre style=\"margin: 0px;\">" + configuration.getMatlabExpression() + "</pre></div>" + // NON-NLS
                    "</div></html>"; // NON-NLS
        }

        @Override
        public ComponentDetailsEditor<RunConfiguration> createEditorComponent() {
            return new RunConfigurationDetailsEditor();
        }

        @Override
        public String getHelpKey() {
            return "desktop_run_config"; // NON-NLS
        }
    }

    /**
     * Static, so it shares no state with the plugin instance.
     */
    private static class PersistenceSupport extends ConfigurationPlugin.PersistenceSupport<RunConfiguration> {

        private PersistenceSupport() {
            super(new File(Prefs.getPropertyDirectory(), "run_commands.m")); // NON-NLS
        }

        @Override
        protected LoadBundle<RunConfiguration> retrieve(final InputStreamReader isr) throws Exception {
            EventList<RunConfiguration> runConfigurations = new BasicEventList<RunConfiguration>();
            Map<File, RunConfiguration> fileMapping = new HashMap<File, RunConfiguration>();
            Boolean mostRecentlyRun;
            String configName;
            File associatedFile;
            String uniqueID;
            BufferedReader reader = new BufferedReader(isr);
            // skip over our file header.
            readOverFileHeader(reader);

            // Any failure in a block is dropped without logging, and reading resumes at the next
            // block start.
            while (reader.ready()) {
                try {
                    final Map<Annotation, String> annotations = PersistenceUtils.readConfigurationHeader(reader);
                    configName = annotations.get(Annotation.NAME);
                    associatedFile = new File(annotations.get(Annotation.ASSOCIATED_FILE));
                    // Boolean.valueOf gives false for a missing annotation, so a block without the
                    // flag counts as not most recently run.
                    mostRecentlyRun = Boolean.valueOf(annotations.get(Annotation.MOST_RECENTLY_ACTIONED_ANNOTATION));
                    uniqueID = annotations.get(Annotation.UNIQUE_ID);
                    if (configName == null || associatedFile == null || mostRecentlyRun == null || uniqueID == null) {
                        throw new Exception("Annotations were missing from the configuration's header.");
                    }

                    // Everything after the header up to the block's end is read back as the
                    // expression.
                    String matlabExpression = PersistenceUtils.readInMatlabExpression(reader);

                    // The stored unique ID is passed in, so a configuration keeps the same ID
                    // across loads.
                    RunConfiguration config = new RunConfiguration(configName, associatedFile, matlabExpression, uniqueID);
                    runConfigurations.add(config);

                    // If two flagged configurations share a file, the one read later replaces the
                    // earlier one in the map.
                    if (mostRecentlyRun) {
                        fileMapping.put(associatedFile, config);
                    }
                } catch (Exception e) {
                    readUntilStartOfConfiguration(reader);
                }
            }
            return new LoadBundle<RunConfiguration>(runConfigurations, fileMapping);
        }

        @Override
        protected void persist(final EventList<RunConfiguration> list,
                               final Map<File, RunConfiguration> fileMapping,
                               final OutputStreamWriter outputWriter) throws Exception {
            BufferedWriter bufWriter = new BufferedWriter(outputWriter);

            // File Header
            writePlainCommentAndNewLine(bufWriter, lookup("runConfigurations.storage.file.header")); // NON-NLS
            // Writes the file's version annotation, set to 3 for this format.
            writePlainCommentAndNewLine(bufWriter, Annotation.VERSION + " 3"); // NON-NLS
            writePlainCommentAndNewLine(bufWriter, lookup("run.storage.file.disclaimer.1")); // NON-NLS
            writePlainCommentAndNewLine(bufWriter, lookup("run.storage.file.disclaimer.2")); // NON-NLS
            writePlainCommentAndNewLine(bufWriter, lookup("run.storage.file.disclaimer.3")); // NON-NLS
            bufWriter.newLine();

            for (final RunConfiguration config : list) {
                // The flag is true only when the file mapping's entry for this configuration's
                // file is this configuration.
                writeOutRunConfigurationHeader(bufWriter, config,
                        config.equals(fileMapping.get(config.getAssociatedFile())));
                // write out matlab expression (rest of block)
                bufWriter.newLine();
                // The expression is written as it is, and readInMatlabExpression reads it back on
                // load.
                bufWriter.write(config.getMatlabExpression());
                bufWriter.newLine();
                // The blank line ends the block before the next header.
                bufWriter.newLine();
            }

            // Closing flushes the buffered text. Without it, the end of the file could stay in the
            // buffer and never reach the output.
            bufWriter.close();
        }
    }
}
