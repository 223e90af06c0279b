package com.mathworks.mlwidgets.configeditor.ui;

import ca.odell.glazedlists.TreeList;

import com.mathworks.mlwidgets.configeditor.data.AbstractFileConfiguration;
import com.mathworks.mlwidgets.configeditor.data.RunConfiguration;

import java.io.File;
import java.util.List;

/**
 * This class is intended to be extended to provide different grouping behaviors for different configuration plugins.  A GroupingConfiguration and TreeFormat is required, but it might
 * be necessary in the future to customize other parts of this class.
 * 
 */
public abstract class AbstractConfigurationGroup<E extends AbstractConfigurationGroup.GroupingConfiguration> {
    /**
     * Cached instances of the various required elements.
     */
    private UiSupport<E> fUiSupport;
    
    private ConfigurationGroupTreeFormat fTreeFormat;
    
    private DefaultTreeExpansionModel fExpansionModel = new DefaultTreeExpansionModel();

    /**
     * An instance of an AbstractFileConfiguration must be specified with some associated
     * file.  That value is set to be the folder it groups.  The extended GroupingConfiguration
     * class should adjust the display information to reflect that it is a grouping object.
     */
    public abstract static class GroupingConfiguration extends RunConfiguration {
        public GroupingConfiguration(File associatedFolder) {
            super(associatedFolder.getAbsolutePath(), associatedFolder, ""); //$NON-NLS-1$
        }
    }
    
    public abstract UiSupport<E> createUiSupport();
    
    public abstract ConfigurationGroupTreeFormat createTreeFormat();
    
    public UiSupport<E> getUiSupport() {
        if (fUiSupport == null) {
            fUiSupport = createUiSupport();
        }
        
        return fUiSupport;
    }
    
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

        /**
         * Only grouping nodes may have children in the tree.
         */
        public boolean allowsChildren(AbstractFileConfiguration element) {
            return element instanceof GroupingConfiguration;
        }
        
    }
    
    /**
     * Every node is always expanded, and requests to collapse are ignored.
     */
    private static class DefaultTreeExpansionModel implements TreeList.ExpansionModel<AbstractFileConfiguration> {

        public boolean isExpanded(AbstractFileConfiguration element, List<AbstractFileConfiguration> path) {
            return true;
        }

        public void setExpanded(AbstractFileConfiguration element, List<AbstractFileConfiguration> path,
                boolean expanded) {
            //Nothing to be done
        }
        
    }
}
