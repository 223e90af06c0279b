/*
 * Plugs run configurations into the configuration editor: running one sends its MATLAB expression
 * to the command console, and the UI support supplies its name, icon, HTML tooltip and details
 * editor. The nested persistence support stores every configuration as plain text in
 * run_configurations.m under the preferences directory: a commented file header, then for each
 * entry an annotated header followed by its expression. The same support reads that file back into
 * a list plus a map from each associated file to its most recently actioned configuration. On the
 * plugin's first load, an older serialized Configuration.ser is converted into this format, saved,
 * and deleted.
 */
package com.mathworks.mlwidgets.configeditor.plugin;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;

import com.mathworks.common.icons.FileTypeIcon;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlwidgets.configeditor.ConfigurationUtils;
import com.mathworks.mlwidgets.configeditor.data.Configuration;
import com.mathworks.mlwidgets.configeditor.data.RunConfiguration;
import com.mathworks.mlwidgets.configeditor.ui.ComponentDetailsEditor;
import com.mathworks.mlwidgets.configeditor.ui.RunConfigurationDetailsEditor;
import com.mathworks.mlwidgets.configeditor.ui.UiSupport;
import com.mathworks.services.Prefs;

import java.awt.Component;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

import org.apache.commons.io.IOUtils;

public class RunConfigurationPlugin extends ConfigurationPlugin<RunConfiguration> {
    
    public RunConfigurationPlugin() {
        super(RunConfiguration.TYPE, ConfigurationUtils.lookup("runConfiguration.name"), 50);
    }

    public LoadBundle<RunConfiguration> pluginsFirstLoad() {
        // The cast is what gives the outer class access to the nested class's private conversion
        // method.
        final PersistenceSupport ps = (PersistenceSupport) getPersistenceSupport();
        // Yields an empty bundle when there is no old file to convert or reading it fails.
        return ps.convertOldConfigurationsToNewConfigurationsIfNecessary();
    }
    
    public void doConfigurationAction(RunConfiguration c, Component inWhichToDisplayMessages) {
        MLExecuteServices.consoleEval(c.getMatlabExpression(), 1024);
    }

    public RunConfigurationUiSupport createUISupport() {
        return new RunConfigurationUiSupport();
    }
    
    public static class RunConfigurationUiSupport implements UiSupport<RunConfiguration> {
        public String getDisplayName(RunConfiguration c) {return c.getName();}
        public Icon getIcon(RunConfiguration c) {return FileTypeIcon.RUN_CONFIGURATION.getIcon();}
        public Font getFont(Font inputFont, RunConfiguration c) {return inputFont;}
        public String getActionName() {return ConfigurationUtils.lookup("run.button");}

        public String getTooltip(RunConfiguration c) {
            StringBuilder tooltip = new StringBuilder();
            // Builds a bold localized title followed by the expression inside a pre block, so the
            // expression's line breaks and spacing show in the tooltip.
            tooltip.append("<html><div style=\"margin: 2px;\"><b>");
            tooltip.append(ConfigurationUtils.lookup("matlabExpression.tooltip.title"));
            tooltip.append("</b><br>");
            tooltip.append("<div style=\"margin: 3px;\">");
            tooltip.append("<pre style=\"margin: 0px;\">");
            tooltip.append(c.getMatlabExpression());
            tooltip.append("</pre></div></div></html>");
            return tooltip.toString();
        }

        public ComponentDetailsEditor<RunConfiguration> createEditorComponent() {
            return new RunConfigurationDetailsEditor();
        }

        public String getHelpKey() {
            return "desktop_run_config";
        }
    }
    
    public PersistenceSupport createPersistenceSupport() {
        return new PersistenceSupport();
    }
    
    private static class PersistenceSupport extends ConfigurationPlugin.PersistenceSupport<RunConfiguration> {
        private PersistenceSupport() {
            // Every load and save of this support works on this one text file in the preferences
            // directory.
            super(new File(Prefs.getPropertyDirectory(), "run_configurations.m"));
        }

        protected LoadBundle<RunConfiguration> retrieve(FileReader input) throws Exception {
            EventList<RunConfiguration> retrievedListInstance = new BasicEventList<RunConfiguration>();
            Map<File, RunConfiguration> retrievedMap = new HashMap<File, RunConfiguration>();
            BufferedReader br = new BufferedReader(input);
            // The file header has to be consumed first so the loop below starts at the first
            // configuration header.
            PersistenceUtils.readOverFileHeader(br);
            Map<PersistenceUtils.Annotation, String> annotations;
            while (br.ready()) {
                try {
                    annotations = PersistenceUtils.readConfigurationHeader(br);
                    String retrievedName = annotations.get(PersistenceUtils.Annotation.NAME);
                    File retrievedFile = new File(annotations.get(PersistenceUtils.Annotation.ASSOCIATED_FILE));
                    // Boolean.valueOf gives true only for "true" in any letter case, so a missing
                    // or other value counts as not most recently actioned.
                    Boolean mostRecentlyActioned = Boolean.valueOf(annotations.get(PersistenceUtils.Annotation.MOST_RECENTLY_ACTIONED_ANNOTATION));
                    String uniqueID = annotations.get(PersistenceUtils.Annotation.UNIQUE_ID);
                    if (retrievedName == null || retrievedFile == null || mostRecentlyActioned == null || uniqueID == null) {
                        throw new Exception("Annotations were missing from the configuration's header.");
                    }
                
                    String retrievedMatlabExpression = PersistenceUtils.readInMatlabExpression(br);
                    RunConfiguration c = new RunConfiguration(retrievedName, retrievedFile, retrievedMatlabExpression, uniqueID);
                    retrievedListInstance.add(c);
                    // Only flagged entries go into the map, keyed by associated file; if two
                    // flagged entries share a file, the later one replaces the earlier.
                    if (mostRecentlyActioned.booleanValue()) {
                        retrievedMap.put(retrievedFile, c);
                    }
                } catch (Exception ignored) {
                    PersistenceUtils.readUntilStartOfConfiguration(br);
                }
            }
            
            return new LoadBundle<RunConfiguration>(retrievedListInstance, retrievedMap);
        }
        
        /**
         * Writes the header comments, a version 2 annotation, three disclaimer lines and a blank
         * line, then for each configuration its header, a blank line, its expression and two more
         * line breaks, the layout retrieve reads back.
         */
        protected void persist(EventList<RunConfiguration> configurationsToPersist, Map<File, RunConfiguration> mostRecentlyActionedConfigurations, FileWriter output) throws Exception {
            BufferedWriter bw = new BufferedWriter(output);
            PersistenceUtils.writePlainCommentAndNewLine(bw, ConfigurationUtils.lookup("runConfigurations.storage.file.header"));
            PersistenceUtils.writePlainCommentAndNewLine(bw, PersistenceUtils.Annotation.VERSION + " 2");
            PersistenceUtils.writePlainCommentAndNewLine(bw, ConfigurationUtils.lookup("storage.file.disclaimer.1"));
            PersistenceUtils.writePlainCommentAndNewLine(bw, ConfigurationUtils.lookup("storage.file.disclaimer.2"));
            PersistenceUtils.writePlainCommentAndNewLine(bw, ConfigurationUtils.lookup("storage.file.disclaimer.3"));
            bw.newLine();
            for (RunConfiguration c : configurationsToPersist) {
                // The flag is set only when the configuration equals the map's entry for its own
                // file; with configurations A and B both on file f and the map holding f to B,
                // only B is flagged.
                PersistenceUtils.writeOutRunConfigurationHeader(bw, c, c.equals(mostRecentlyActionedConfigurations.get(c.getAssociatedFile())));
                bw.newLine();
                bw.write(c.getMatlabExpression());
                bw.newLine();
                bw.newLine();
            }

            // Closing the buffered writer also closes the FileWriter passed in.
            bw.close();
        }
        
        /**
         * This method checks if there are any old R2007b-style configurations to convert to the new-style configurations.  If
         * so, these are converted and returned, and the old configurations file is deleted.
         * 
         *  @return LoadBundle containing list and map of converted configurations
         */
        private LoadBundle<RunConfiguration> convertOldConfigurationsToNewConfigurationsIfNecessary() {
            boolean converted = false;
            File oldConfigurationsStorageFile = new File(Prefs.getPropertyDirectory() + File.separator + "Configuration.ser");
            // This empty bundle is what the caller gets when no old file exists.
            LoadBundle<RunConfiguration> loadedConfigurations = new LoadBundle<RunConfiguration>(new BasicEventList<RunConfiguration>(), new HashMap<File, RunConfiguration>());
            FileInputStream input = null;
            
            try {
                // An absent old file throws FileNotFoundException here, leaving the empty bundle
                // in place.
                input = new FileInputStream(oldConfigurationsStorageFile);
                loadedConfigurations = retreiveR2007bConfigurations(input);
                persist(loadedConfigurations.getConfiguraitonsList(), loadedConfigurations.getMostRecentlyActionedConfigurations(), createWriter());
                // Set only after both reading and saving succeed, so the old file is deleted only
                // when its contents now live in the new file.
                converted = true;
            } catch (FileNotFoundException ignored) {
            } catch (Exception e) {
            } finally {
                // closeQuietly also copes with input still being null when the open failed.
                IOUtils.closeQuietly(input);
            }
            
            if (converted) {
                oldConfigurationsStorageFile.delete();
            }
            
            return loadedConfigurations;
        }

        @SuppressWarnings("unchecked")
        private LoadBundle<RunConfiguration> retreiveR2007bConfigurations(InputStream input) throws Exception {
            EventList<RunConfiguration> configurationsListRetrievedInstance = new BasicEventList<RunConfiguration>();
            Map<File, RunConfiguration> configurationsMapRetrievedInstance = new HashMap<File, RunConfiguration>();

            // The stream must hold the configuration list first and the file map second, matching
            // the order of the two reads.
            ObjectInputStream ois = new ObjectInputStream(input);
            EventList<Configuration> old = (EventList<Configuration>) ois.readObject();
            HashMap<File, Configuration> oldMap = (HashMap<File, Configuration>) ois.readObject();

            Map<Configuration, RunConfiguration> oldToNew = new HashMap<Configuration, RunConfiguration>();

            // Each old entry becomes a new run configuration built from name, file and expression,
            // with no unique ID passed, and the old-to-new map records the pairing.
            for (Configuration c : old) {
                RunConfiguration n = new RunConfiguration(c.getName(), c.getAssociatedMFile(), c.getMatlabExpression());
                oldToNew.put(c, n);
                configurationsListRetrievedInstance.add(n);
            }
            
            for (File f : oldMap.keySet()) {
                // Each map value is translated through that pairing; an old value that is not in
                // the list becomes null.
                configurationsMapRetrievedInstance.put(f, oldToNew.get(oldMap.get(f)));
            }

            return new LoadBundle<RunConfiguration>(configurationsListRetrievedInstance, configurationsMapRetrievedInstance);
        }
    }
}
