/*
 * Groups configurations in the explorer tree under one node per associated file and defines how
 * those file nodes look and behave. The tree format gives each configuration a two-element path: a
 * grouping node for its file, then the configuration itself. FileGroupUiSupport supplies the name,
 * icon, bold font, tooltip and details editor for those grouping nodes. FileNameComparator orders
 * configurations by file name, with the full path as tie-breaker.
 */
package com.mathworks.mlwidgets.configeditor.ui;

import com.mathworks.common.icons.DialogIcon;
import com.mathworks.mlwidgets.configeditor.ConfigurationUtils;
import com.mathworks.mlwidgets.configeditor.data.AbstractFileConfiguration;

import java.awt.Font;
import java.io.File;
import java.text.MessageFormat;
import java.util.Comparator;
import java.util.List;

import javax.swing.Icon;

/**
 * Groups configurations by file.
 */
public class ConfigurationGroupByFile extends AbstractConfigurationGroup {
    /**
     * Each call returns a new format instance.
     */
    public ConfigurationGroupTreeFormat createTreeFormat() {
        return new FileGroupTreeFormat();
    }

    public UiSupport<FileGroupingConfiguration> createUiSupport() {
        return new FileGroupUiSupport();
    }

    /**
     * The grouping class which defines the node on which all configurations for a single file are
     * attached in the file tree
     */
    public static class FileGroupingConfiguration extends GroupingConfiguration {

        /**
         * Type of the grouping node; create builds a node for a given file, and the returned name
         * string identifies the type.
         */
        public static Type<GroupingConfiguration> TYPE = new Type<GroupingConfiguration>() {
            public String getName() {
                return "file_grouping_configuration";
            }

            public GroupingConfiguration create(File associatedFile) {
                return new FileGroupingConfiguration(associatedFile);
            }
        };

        public FileGroupingConfiguration(File associatedFile) {
            super(associatedFile);
        }

        public Type getType() {
            return TYPE;
        }
    }

    private static class FileGroupTreeFormat extends ConfigurationGroupTreeFormat {
        /**
         * Adds a fresh grouping node for the element's file and then the element, placing the
         * configuration one level below its file node.
         */
        public void getPath(List<AbstractFileConfiguration> list,
                AbstractFileConfiguration element) {
            list.add(new FileGroupingConfiguration(element.getAssociatedFile()));
            list.add(element);
        }
    }

    private static class FileGroupUiSupport implements UiSupport<FileGroupingConfiguration> {
        public String getDisplayName(FileGroupingConfiguration configuration) {
            return configuration.getAssociatedFileName();
        }
        
        /**
         * A valid file gets no icon; an error icon marks a group whose file is not valid.
         */
        public Icon getIcon(FileGroupingConfiguration configuration) {
            return configuration.isFileValid() ? null : DialogIcon.ERROR_12x12.getIcon();
        }

        /**
         * Group nodes are always drawn bold, derived from the font the tree passes in.
         */
        public Font getFont(Font fontToModify, FileGroupingConfiguration configuration) {
            return fontToModify.deriveFont(Font.BOLD);
        }

        /**
         * Grouping nodes have no action text or validation messages, so this and the next three
         * getters return null.
         */
        public String getActionString() {
            return null;
        }

        public String getActionName() {
            return null;
        }

        public String getIncorrectExtensionErrorMessage() {
            return null;
        }

        public String getInvalidNameErrorMessage() {
            return null;
        }

        public String getTooltip(FileGroupingConfiguration configuration) {
            String tooltip;
            // An empty file name is checked first and gets the no-file message; otherwise a valid
            // file shows its full path and an invalid one a not-found message with the file name.
            if (configuration.getAssociatedFile().getName().length() == 0)
                tooltip = ConfigurationUtils.lookup("group.settings.noFileSpecified.tooltip");
            else if (configuration.isFileValid())
                tooltip = configuration.getAssociatedPathAndFileName();
            else
                tooltip = MessageFormat.format(ConfigurationUtils.lookup("group.settings.fileNotFound.shortMessage"), configuration.getAssociatedFileName());
            return tooltip;
        }

        public ComponentDetailsEditor<FileGroupingConfiguration> createEditorComponent() {
            return new ConfigurationGroupByFileDetailsEditor();
        }

        public String getHelpKey() {
            return "desktop_config_assoc_mfile";
        }
    }

    public static class FileNameComparator implements Comparator<AbstractFileConfiguration> {
        public int compare(AbstractFileConfiguration o1, AbstractFileConfiguration o2) {
            // Compares by file name first; for two configurations tied to run.m in different
            // folders the names compare as 0 and the full File comparison decides.
            int fileNameCompare = o1.getAssociatedFileName()
                .compareTo(o2.getAssociatedFileName());
            int filePathCompare = o1.getAssociatedFile().compareTo(o2.getAssociatedFile());
            // Both comparisons are always computed, but the path result is used only on a name
            // tie.
            return fileNameCompare == 0 ? filePathCompare : fileNameCompare;
        }
    }
}
