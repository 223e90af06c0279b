/*
 * Adds navigation and find tools to a base toolstrip tab for the live code comparison viewer.
 * createConfiguration keeps the base tab name and adds a layout factory that merges in one of two
 * navigation layouts, chosen by whether MergeModeNotifier reports merge mode when it runs. Its
 * tool sets are the base factories, then a navigation tool set, then a find tool set. Navigation
 * tools are bound to actions looked up by the names of the comparison action IDs, and find tools
 * to actions looked up by literal names. The find tool set is built once per getToolSetFactories
 * call, and its factory hands out that same instance.
 */
package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.comparisons.decorator.actionid.ActionIDNext;
import com.mathworks.comparisons.decorator.actionid.ActionIDPrevious;
import com.mathworks.comparisons.decorator.actionid.ActionIDRefresh;
import com.mathworks.comparisons.decorator.actionid.ActionIDSwapSides;
import com.mathworks.comparisons.merge.MergeModeNotifier;
import com.mathworks.comparisons.report.DisabledAction;
import com.mathworks.comparisons.report.toolstrip.ComparisonToolstripTabConfiguration;
import com.mathworks.comparisons.report.toolstrip.ComparisonToolstripUtils;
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

import javax.swing.Action;

/**
 * The factory makes a connection between viewer toolstrip items and actions defined in viewer.
 */
public class LiveCodeNavigateConfigurationFactory implements ToolstripTabConfigurationFactory {
    private final ToolstripTabConfiguration localTabConfiguration;
    private final LiveCodeComparisonActionManager localActionManager;
    private final MergeModeNotifier localMergeModeNotifier;

    private static final String MERGE_MODE_TOOLS_FILE = "MLXMergeModeNavigationTools.xml";
    private static final String COMPARISON_MODE_TOOLS_FILE = "MLXNavigationTools.xml";

    /**
     * Constructor
     *
     * @param localTabConfiguration tab configuration to decorate
     */
    public LiveCodeNavigateConfigurationFactory(
        final ToolstripTabConfiguration localTabConfiguration,
        final MergeModeNotifier localMergeModeNotifier,
        final LiveCodeComparisonActionManager localActionManager)
    {
        this.localTabConfiguration = localTabConfiguration;
        this.localActionManager = localActionManager;
        this.localMergeModeNotifier = localMergeModeNotifier;
    }
    /**
     * {@inheritDoc}
     * <p>
     * Creates {@link ComparisonToolstripTabConfiguration} as the actual configuration, but using this local
     * configuration as a delegate.
     *
     * @return actual configuration
     * @see ComparisonToolstripTabConfiguration
     */
    @Override
    public ToolstripTabConfiguration createConfiguration()
    {
        return new ComparisonToolstripTabConfiguration(localTabConfiguration.getTabName(),
                                                       this.getTSTabConfigurationFactory(),
                                                       this.getToolSetFactories());
    }

    /**
     * Creates an appropriate {@link TSTabConfigurationFactory} for this local configuration.
     *
     * @return factory load the navigation tools
     */
    private TSTabConfigurationFactory getTSTabConfigurationFactory()
    {
        return new TSTabConfigurationFactory()
        {
            @Override
            public TSTabConfiguration createConfiguration()
            {
                TSTabConfiguration tabConfig = localTabConfiguration.createTSTabConfiguration();
                String configurationsFile;
                // Unlike the export, merge and finish factories, this one always merges in a
                // layout; only the choice of file depends on the mode read at the time this runs.
                if (localMergeModeNotifier.isMergeMode()) {
                    configurationsFile  = MERGE_MODE_TOOLS_FILE;
                } else {
                    configurationsFile  = COMPARISON_MODE_TOOLS_FILE;
                }
                TSTabConfiguration mergeTabConfig = ComparisonToolstripUtils.readTabConfiguration(
                    LiveCodeNavigateConfigurationFactory.class, configurationsFile);
                // The base layout is passed first and the chosen navigation layout second.
                tabConfig = ComparisonToolstripUtils.mergeTSTabConfigurations(tabConfig, mergeTabConfig);
                return tabConfig;
            }
        };
    }

    /**
     * @return list of factories to construct the deciding toolset
     */
    private List<ToolSetFactory> getToolSetFactories()
    {
        final List<ToolSetFactory> toolSetFactories = new ArrayList<ToolSetFactory>();
        toolSetFactories.addAll(localTabConfiguration.getToolSetFactories());

        toolSetFactories.add(
            new ToolSetFactory()
            {
                @Override
                public TSToolSet createToolSet()
                {
                    final TSToolSet set = new TSToolSet(
                        TSToolSetContents.readToolSetContents(LiveCodeNavigateConfigurationFactory.class,
                                                              "resources/MLXNavigationToolSet.xml"));
                    // The tool keys are literal strings, but the action names come from getName on
                    // the ActionID singletons, so each lookup follows whatever name its ID
                    // reports.
                    set.configureAndAdd("next", localActionManager.getAction(
                            ActionIDNext.getInstance().getName()));
                    set.configureAndAdd("previous", localActionManager.getAction(
                            ActionIDPrevious.getInstance().getName()));
                    set.configureAndAdd("refresh", localActionManager.getAction(
                            ActionIDRefresh.getInstance().getName()));
                    set.configureAndAdd("swap_sides", localActionManager.getAction(
                            ActionIDSwapSides.getInstance().getName()));
                    return set;
                }
            }
        );
        // Unlike the other tool sets, this one is created eagerly here rather than inside a
        // createToolSet call. LiveCodeFindToolSetFactory first fills its five keys with disabled
        // placeholder actions.
        final TSToolSet findToolSet = new LiveCodeFindToolSetFactory().createToolSet();
        // Two separate ChildAction instances wrap the same "find" action, so "find" and
        // "default_find" are configured with distinct Action objects.
        Action findAction = new ChildAction(localActionManager.getAction("find"));
        Action defaultFindAction = new ChildAction(localActionManager.getAction("find"));
        findToolSet.configureAndAdd("find", findAction);
        // The short description is cleared on findAction only after it has been passed to
        // configureAndAdd.
        findAction.putValue(Action.SHORT_DESCRIPTION, null);
        findToolSet.configureAndAdd("default_find", defaultFindAction);
        // These three keys are configured a second time, now with the action manager's actions in
        // place of the disabled placeholders.
        findToolSet.configureAndAdd("find_next", localActionManager.getAction("find_next"));
        findToolSet.configureAndAdd("find_previous", localActionManager.getAction("find_previous"));
        findToolSet.configureAndAdd("find_selection", localActionManager.getAction("find_selection"));

        // Each createToolSet call returns the same findToolSet built above rather than a new one.
        toolSetFactories.add(new ToolSetFactory() {
            @Override
            public TSToolSet createToolSet() {
                return findToolSet;
            }
        });


        return toolSetFactories;
    }

    /**
     * Builds a find tool set whose five tools are all bound to new disabled actions, which the
     * outer method then configures over with real actions.
     */
    private class LiveCodeFindToolSetFactory implements ToolSetFactory {
        /**
         * Read relative to LiveCodeComparisonTabConfigurationFactory rather than this class, once
         * for each instance of this inner factory.
         */
        private final TSToolSetContents TOOLSET_CONTENTS =
                TSToolSetContents.readToolSetContents(LiveCodeComparisonTabConfigurationFactory.class, "resources/LiveCodeComparisonFindToolset.xml");

        public LiveCodeFindToolSetFactory() {
        }
        public TSToolSet createToolSet() {
            final TSToolSet toolSet = new TSToolSet(this.TOOLSET_CONTENTS);
            toolSet.configureAndAdd("find",
                    new ChildAction(new DisabledAction()));
            toolSet.configureAndAdd("default_find",
                    new ChildAction(new DisabledAction()));
            // The last three placeholders pass "MATLABEditor" and a command string to
            // DisabledAction, while find and default_find use its no-argument form.
            toolSet.configureAndAdd("find_next",
                    new ChildAction(new DisabledAction("MATLABEditor", "find-next")));
            toolSet.configureAndAdd("find_previous",
                    new ChildAction(new DisabledAction("MATLABEditor", "find-previous")));
            toolSet.configureAndAdd("find_selection",
                    new ChildAction(new DisabledAction("MATLABEditor", "find-selection")));
            return toolSet;
        }
    }
}
