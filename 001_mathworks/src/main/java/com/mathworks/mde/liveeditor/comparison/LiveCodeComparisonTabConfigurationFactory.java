/*
 * Builds the main toolstrip tab for the comparison window. createConfiguration returns a
 * configuration named Main whose tab factory asks the shared MergeModeNotifier each time it runs,
 * so the tab gets the id merge or comparison and a label from the matching bundle key. Its only
 * tool set is a help tool set built from contents loaded once per class, and each build adds a new
 * help action that points at the live code comparison help topic.
 */
package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.comparisons.decorator.impl.HelpAction;
import com.mathworks.comparisons.merge.MergeModeNotifier;
import com.mathworks.comparisons.report.toolstrip.ComparisonTabConfigurationFactory;
import com.mathworks.comparisons.report.toolstrip.ComparisonToolstripTabConfiguration;
import com.mathworks.comparisons.report.toolstrip.TSTabConfigurationFactory;
import com.mathworks.comparisons.report.toolstrip.ToolSetFactory;
import com.mathworks.comparisons.report.toolstrip.ToolstripTabConfiguration;
import com.mathworks.comparisons.report.toolstrip.ToolstripTabConfigurationFactory;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

public class LiveCodeComparisonTabConfigurationFactory implements ToolstripTabConfigurationFactory {
    public static final String MAIN_TAB_NAME = "Main"; //$NON-NLS-1$
    /**
     * Loaded during class initialization; if the bundle is missing, getBundle throws
     * MissingResourceException and the class fails to initialize.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.liveeditor.comparison.resources.RES_MLX_Comparison"); //$NON-NLS-1$
    private static final String MERGE_TAB_NAME = "merge"; //$NON-NLS-1$
    private static final String COMPARISON_TAB_NAME = "comparison"; //$NON-NLS-1$

    /**
     * Read from the resources of the ComparisonTabConfigurationFactory package, not this one, and
     * shared by every help tool set built here.
     */
    private static final TSToolSetContents HELP_TOOLSET_CONTENTS = TSToolSetContents.readToolSetContents(ComparisonTabConfigurationFactory.class, "resources/HelpComparisonToolset.xml"); //$NON-NLS-1$
    private final MergeModeNotifier localMergeModeNotifier;

    public LiveCodeComparisonTabConfigurationFactory(MergeModeNotifier localMergeModeNotifier) {
        this.localMergeModeNotifier = localMergeModeNotifier;
    }

    @Override
    public ToolstripTabConfiguration createConfiguration() {
        return new ComparisonToolstripTabConfiguration(MAIN_TAB_NAME, new TSTabConfigurationFactory() {
            @Override
            public TSTabConfiguration createConfiguration() {
                // For example, in merge mode the tab id is merge and its label comes from
                // Tab.merge.Label.
                String mergeMode = localMergeModeNotifier.isMergeMode() ? MERGE_TAB_NAME : COMPARISON_TAB_NAME;
                String tabLabel = getTabLabel();
                return new TSTabConfiguration(mergeMode, tabLabel);
            }
            private String getTabLabel() {
                return localMergeModeNotifier.isMergeMode() ?
                        BUNDLE.getString("Tab.merge.Label") : BUNDLE.getString("Tab.comparison.Label"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }, createToolsetFactories());
    }

    private List<ToolSetFactory> createToolsetFactories() {
        List<ToolSetFactory> factories = new ArrayList<ToolSetFactory>();

        factories.add(new ToolSetFactory() {
            @Override
            public TSToolSet createToolSet() {
                TSToolSet helpToolSet = new TSToolSet(HELP_TOOLSET_CONTENTS);
                // Each new tool set gets its own HelpAction, wrapped in a ChildAction before it is
                // attached under the help key.
                HelpAction helpAction = new HelpAction("/matlab/helptargets.map", "matlab_env_livecodecomparison"); //$NON-NLS-1$ //$NON-NLS-2$
                helpToolSet.configureAndAdd("help", new ChildAction(helpAction)); //$NON-NLS-1$
                return helpToolSet;
            }
        });

        return factories;
    }
}
