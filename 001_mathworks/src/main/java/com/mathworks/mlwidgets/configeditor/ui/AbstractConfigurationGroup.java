/*
 * Builds the tree model pieces for one grouping of configurations: subclasses supply the UI
 * support and the tree format, and the getters create each on first request and then reuse it. The
 * format sorts configurations by file name at every depth and lets only grouping configurations
 * hold children. The expansion model reports every node as expanded and ignores requests to change
 * that, so the tree is always fully open.
 */
package com.mathworks.mlwidgets.configeditor.ui;

import ca.odell.glazedlists.TreeList;

import com.mathworks.mlwidgets.configeditor.data.AbstractFileConfiguration;
import com.mathworks.mlwidgets.configeditor.data.RunConfiguration;

import java.io.File;
import java.util.List;

public abstract class AbstractConfigurationGroup<E extends AbstractConfigurationGroup.GroupingConfiguration> {
    
    private UiSupport<E> fUiSupport;
    private ConfigurationGroupTreeFormat fTreeFormat;
    private DefaultTreeExpansionModel fExpansionModel = new DefaultTreeExpansionModel();
    
    public AbstractConfigurationGroup() {
    }
    
    public abstract UiSupport<E> createUiSupport();
    public abstract ConfigurationGroupTreeFormat createTreeFormat();
    
    /**
     * createUiSupport runs only on the first call; every later call returns that same instance.
     */
    public UiSupport<E> getUiSupport() {
        if (fUiSupport == null) {
            fUiSupport = createUiSupport();
        }
        return fUiSupport;
    }
    
    /**
     * Built the same lazy way; the returned format decides how configurations nest in the tree.
     */
    public TreeList.Format<AbstractFileConfiguration> getTreeFormat() {
        if (fTreeFormat == null) {
            fTreeFormat = createTreeFormat();
        }
        return fTreeFormat;
    }
    
    public DefaultTreeExpansionModel getTreeExpansionModel() {
        return fExpansionModel;
    }
    
    public static abstract class ConfigurationGroupTreeFormat implements TreeList.Format<AbstractFileConfiguration> {
        // Configurations are kept in file name order (the comparator the explorer's tree uses).
        public java.util.Comparator<? super AbstractFileConfiguration> getComparator(int depth) {
            return new ConfigurationGroupByFile.FileNameComparator();
        }

        /**
         * Only grouping configurations may have children, so plain run configurations always end
         * up as leaves.
         */
        public boolean allowsChildren(final AbstractFileConfiguration configuration) {
            return configuration instanceof GroupingConfiguration;
        }
    }
    
    public static abstract class GroupingConfiguration extends RunConfiguration {
        /**
         * The file's absolute path goes in as the first constructor argument, so a file at
         * /work/a.m passes "/work/a.m".
         */
        public GroupingConfiguration(File file) {
            super(file.getAbsolutePath(), file, "");
        }
    }
    
    private static class DefaultTreeExpansionModel implements TreeList.ExpansionModel<AbstractFileConfiguration> {
        /**
         * Every node reads as expanded whatever the list holds, and setExpanded does nothing, so a
         * collapse request never takes effect.
         */
        public boolean isExpanded(AbstractFileConfiguration configuration, List<AbstractFileConfiguration> list) {
            return true;
        }
        
        public void setExpanded(AbstractFileConfiguration configuration, List<AbstractFileConfiguration> list, boolean b) {}
    }
}
