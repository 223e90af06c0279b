// Stand-in for the platform's toolstrip (com.mathworks.toolstrip), written from its callers.
package com.mathworks.toolstrip.accessories;

import java.awt.FlowLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolstrip.components.PopupListener;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.components.TSDropDownButton;
import com.mathworks.toolstrip.factory.ContextTargetingManager;
import com.mathworks.toolstrip.factory.QuickAccessConfiguration;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.toolstrip.factory.TSRegistry;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;

/** The small bar of favorite tools above the toolstrip. */
public class QuickAccessToolBar {
    private final JPanel fComponent = new JPanel(new FlowLayout(FlowLayout.TRAILING, 1, 0));
    private final ContextTargetingManager fTargeting;
    private final TSDropDownButton fDropDown = new TSDropDownButton("\u25BE");
    private QuickAccessConfiguration fConfiguration = new QuickAccessConfiguration();
    private TSRegistry fRegistry;
    private int fGrowthEnd;
    // the bar shows each change of its configuration, and tools whose tool set comes later
    private final javax.swing.event.ChangeListener fConfigurationListener = new javax.swing.event.ChangeListener() {
        public void stateChanged(javax.swing.event.ChangeEvent e) { MJUtilities.runOnEventDispatchThread(QuickAccessToolBar.this::rebuild); }
    };
    private final TSRegistry.Listener fRegistryListener = new TSRegistry.Listener() {
        public void registryUpdated(TSRegistry.UpdateEvent e) {
            if (!(e.getChanged() instanceof TSToolSet)) return;
            for (QuickAccessConfiguration.Tool t : fConfiguration.getTools())
                if (((TSToolSet) e.getChanged()).getName().equals(t.getPath().getToolSetName())) { MJUtilities.runOnEventDispatchThread(QuickAccessToolBar.this::rebuild); return; }
        }
    };

    public QuickAccessToolBar(ContextTargetingManager targeting) {
        fTargeting = targeting;
        fComponent.setName("QuickAccessToolBar");
    }

    public JComponent getComponent() { return fComponent; }
    public QuickAccessConfiguration getConfiguration() { return fConfiguration; }
    public int getGrowthEnd() { return fGrowthEnd; }
    public void setGrowthEnd(int end) { fGrowthEnd = end; }

    /** Shows the configured tools, taken from the registry's tool sets. */
    public void setConfiguration(QuickAccessConfiguration configuration, TSRegistry registry) {
        fConfiguration.removeChangeListener(fConfigurationListener);
        if (fRegistry != null) fRegistry.removeListener(fRegistryListener);
        fConfiguration = configuration == null ? new QuickAccessConfiguration() : configuration;
        fRegistry = registry;
        fConfiguration.addChangeListener(fConfigurationListener);
        if (fRegistry != null) fRegistry.addListener(fRegistryListener);
        rebuild();
    }

    public void setDropDownListener(PopupListener listener) {
        fDropDown.setPopupListener(listener);
        rebuild();
    }

    void rebuild() {
        fComponent.removeAll();
        if (fRegistry != null) {
            for (QuickAccessConfiguration.Tool t : fConfiguration.getTools()) {
                TSToolSet ts = fRegistry.getToolSet(t.getPath().getToolSetName());
                JComponent c = TSFactory.createTool(ts, t.getPath().getToolName(), TSToolSet.ToolLocation.QUICK_ACCESS_BAR, t.isLabelVisible());
                // a common tool without an action of its own (save, cut, copy, ...) runs the focused tool's action of its name
                if (c == null && ts != null && ts.getTool(t.getPath().getToolName()) != null) c = targetedTool(ts.getTool(t.getPath().getToolName()));
                if (c != null) fComponent.add(c);
            }
        }
        if (fDropDown.getPopupListener() != null) fComponent.add(fDropDown);
        fComponent.revalidate();
        fComponent.repaint();
    }

    /** A button that runs the focused tool's action of the tool's name; it takes no focus, so that tool keeps it. */
    private static JComponent targetedTool(final TSToolSetContents.Tool tool) {
        TSButton b = new TSButton(new javax.swing.AbstractAction(tool.getLabel(), tool.getIcon()) {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                javax.swing.Action a = ContextTargetingManager.getFocusedAction(tool.getName());
                if (a != null && a.isEnabled()) a.actionPerformed(new java.awt.event.ActionEvent(
                        java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner(), java.awt.event.ActionEvent.ACTION_PERFORMED, tool.getName()));
            }
        });
        b.setFocusable(false);
        b.setName(tool.getName());
        return b;
    }
}
