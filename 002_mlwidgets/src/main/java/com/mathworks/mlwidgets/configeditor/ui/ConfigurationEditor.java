/*
 * Builds the configuration editor window: an explorer and a details container side by side in a
 * split pane, above a bar with Close, action and Help buttons. Explorer selection events set the
 * action button's label and enabled state, and the action button passes the selected configuration
 * and the frame to the ActionRequestListener. When the window loses focus, configurations are
 * persisted. Closing it disposes the frame, which triggers cleanup to detach every listener and
 * clean up the explorer and details. fShouldActionButtonBeEnabled lets a caller stop later
 * selections from enabling the action button.
 */
package com.mathworks.mlwidgets.configeditor.ui;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.configeditor.ConfigurationUtils;
import com.mathworks.mlwidgets.configeditor.data.AbstractFileConfiguration;
import com.mathworks.mlwidgets.configeditor.data.ConfigurationManager;
import com.mathworks.mlwidgets.configeditor.data.ConfigurationSelectionListener;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJHelpButton;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.PlatformInfo;

import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public class ConfigurationEditor {
    private final MJFrame fFrame = new MJFrame(ConfigurationUtils.lookup("window.title"));
    private final ConfigurationExplorer fExplorer = new ConfigurationExplorer(ConfigurationManager.getInstance().getObservedConfigurations());
    /**
     * Must be declared after fExplorer, because field initializers run in order and the container
     * registers listeners on the explorer in its constructor.
     */
    private final ConfigurationDetailsContainer fDetails = new ConfigurationDetailsContainer(fExplorer);
    private final MJSplitPane fSplitPane = new MJSplitPane(MJSplitPane.HORIZONTAL_SPLIT, fExplorer, fDetails);
    private final MJButton fHelpButton = new MJHelpButton();
    private final MJButton fCloseButton = new MJButton(ConfigurationUtils.lookup("close.button"));
    private final MJButton fActionButton = new MJButton();
    private JPanel fButtonPanel;
    /**
     * Combined with a non-null selection in the selection listener; set through
     * setActionButtonEnabled.
     */
    private boolean fShouldActionButtonBeEnabled = true;
    private ActionRequestListener fActionRequestListener;
    private ConfigurationSelectionListener fConfigurationSelectionListener;
    private ConfigurationGroupSelectionListener fConfigurationGroupSelectionListener;
    private ActionListener fCloseButtonListener;
    private ActionListener fActionButtonListener;
    private ActionListener fHelpButtonListener;
    private WindowAdapter fWindowListener;

    public ConfigurationEditor(ActionRequestListener listener) {
        fActionRequestListener = listener;
        init();
    }
    
    /**
     * fButtonPanel must be built before the layout below adds it to the content pane.
     */
    private void init() {
        initNames();
        initButtonPanel();
        initListeners();
        
        fCloseButton.requestFocusInWindow();
        // Pressing Enter in the frame triggers Close.
        fFrame.getRootPane().setDefaultButton(fCloseButton);

        fSplitPane.setBorder(null);
        fSplitPane.setDividerLocation(0.27);
        fSplitPane.setContinuousLayout(true);

        if (!PlatformInfo.isMacintosh()) {
            // Set the divider width on non-Mac platforms
            fSplitPane.setDividerSize(8);
            
            // Remove divider border on non-Mac platforms
            ((BasicSplitPaneUI) fSplitPane.getUI()).getDivider().setBorder(BorderFactory.createEmptyBorder());
        }
        
        // One growing column; the rows are the split pane (which takes any extra height), a 5dlu
        // gap, and the button bar at its preferred height.
        final FormLayout mainLayout = new FormLayout("d:grow", "d:grow 5dlu d");
        final CellConstraints cc = new CellConstraints();
        final PanelBuilder mainPanelBuilder = new PanelBuilder(mainLayout, (JPanel) fFrame.getContentPane());
        mainPanelBuilder.setDefaultDialogBorder();
        mainPanelBuilder.add(fSplitPane, cc.xywh(1, 1, 1, 1, "fill, fill"));
        mainPanelBuilder.add(fButtonPanel, cc.xywh(1, 3, 1, 1, "fill, center"));

        fFrame.setSize(725, 525);
        // A null reference centres the frame on the screen.
        fFrame.setLocationRelativeTo(null);
        // Disposing fires windowClosed, which runs cleanup; Escape and the Close button also end
        // up disposing the frame.
        fFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        fFrame.setCloseOnEscapeEnabled(true);
    }

    private void initNames() {
        fFrame.setName("ConfigurationEditorPanel");
        fHelpButton.setName("HelpButton");
        fActionButton.setName("RunButton");
        fCloseButton.setName("DoneButton");
        fSplitPane.setName("SplitPane");
        fExplorer.setName("Explorer");
        fDetails.setName("DetailsPanel");
    }

    private void initButtonPanel() {
        // On Mac, buildHelpBar keeps Help apart from Close and action; on other platforms all
        // three are right-aligned, with Help last.
        if (PlatformInfo.isMacintosh()) {
            fButtonPanel = ButtonBarFactory.buildHelpBar(fHelpButton, fCloseButton, fActionButton);
        } else {
            fButtonPanel = ButtonBarFactory.buildRightAlignedBar(fCloseButton, fActionButton, fHelpButton);
        }
    }

    private void initListeners() {
        fCloseButtonListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fFrame.dispose();
            }
        };
        fCloseButton.addActionListener(fCloseButtonListener);

        fActionButtonListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The null check matters because cleanup clears fActionRequestListener.
                if (fActionRequestListener != null) {
                    fActionRequestListener.actionRequested(fExplorer.getSelectedConfiguration(), fFrame);
                }
            }
        };
        fActionButton.addActionListener(fActionButtonListener);

        fHelpButtonListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                final AbstractFileConfiguration config = fExplorer.getSelectedConfiguration();
                // The help topic depends on the selected configuration through getHelpKey.
                final String cshTag = ConfigurationUiUtils.getHelpKey(config);
                MLHelpServices.cshDisplayTopic(fFrame, MLHelpServices.getMapfileName("matlab", "matlab_env_csh"), cshTag);
            }
        };
        fHelpButton.addActionListener(fHelpButtonListener);

        fConfigurationSelectionListener = new ConfigurationSelectionListener() {
            public void configurationSelected(AbstractFileConfiguration config) {
                // Enabled only when there is a selection and the caller has not turned the button
                // off; a null selection keeps the previous label, because the text is only updated
                // for a non-null config.
                fActionButton.setEnabled(config != null && fShouldActionButtonBeEnabled);
                if (config != null) {
                    fActionButton.setText(ConfigurationUiUtils.getConfigurationActionName(config.getType()));
                }
            }
        };
        fExplorer.addConfigurationSelectionListener(fConfigurationSelectionListener);

        fConfigurationGroupSelectionListener = new ConfigurationGroupSelectionListener() {
            public void configurationGroupSelected(final AbstractConfigurationGroup.GroupingConfiguration configurationGroup) {
                // Group selections always disable the action button, whatever
                // fShouldActionButtonBeEnabled holds.
                fActionButton.setEnabled(false);
            }
        };
        fExplorer.addConfigurationGroupSelectionListener(fConfigurationGroupSelectionListener);

        fWindowListener = new WindowAdapter() {
            public void windowDeactivated(final WindowEvent event) {
                // Runs every time the window loses focus, so edits are persisted without the
                // window having to be closed.
                ConfigurationManager.getInstance().persist(false);
            }

            public void windowClosed(final WindowEvent event) {
                cleanup();
            }
        };
        fFrame.addWindowListener(fWindowListener);
    }

    /**
     * Runs from windowClosed. Clearing the request listener first means the action button can no
     * longer reach the caller. The explorer and details are cleaned up last, after this class has
     * detached its own listeners from them.
     */
    private void cleanup() {
        fActionRequestListener = null;
        
        fFrame.removeWindowListener(fWindowListener);
        
        fCloseButton.removeActionListener(fCloseButtonListener);
        fActionButton.removeActionListener(fActionButtonListener);
        fHelpButton.removeActionListener(fHelpButtonListener);

        fExplorer.removeConfigurationSelectionListener(fConfigurationSelectionListener);
        fExplorer.removeConfigurationGroupListSelectionListener(fConfigurationGroupSelectionListener);
        fExplorer.cleanup();
        fDetails.cleanup();
    }

    /**
     * Return the configuration editor frame
     * 
     * @return the editor frame
     */
    public JFrame getFrame() {
        return fFrame;
    }

    /**
     * Uses the most recently actioned or default configuration for the file; if there is none, a
     * new one is created and added. The explorer is then filtered by the file's name and narrowed
     * to that file before the configuration is selected.
     */
    public <E extends AbstractFileConfiguration> void showConfigurationsForFile(final File file, final AbstractFileConfiguration.Type<E> type) {
        AbstractFileConfiguration config = ConfigurationManager.getInstance().getMostRecentlyActionedConfigurationForFileOrDefault(file, type, false, false);
        if (config == null) {
            config = ConfigurationManager.getInstance().createAndAddConfigurationForFile(file, type);
        }
        fExplorer.setFilterText(file.getName());
        fExplorer.showConfigurationsForFile(file);
        setSelectedConfiguration(config);
    }

    public AbstractFileConfiguration getSelectedConfiguration() {
        return fExplorer.getSelectedConfiguration();
    }

    public void setSelectedConfiguration(AbstractFileConfiguration configuration) {
        fExplorer.setSelectedConfiguration(configuration);
    }

    /**
     * The flag is stored at once on the calling thread and only affects later selection events;
     * the button change itself is posted to the event dispatch thread, so callers can be off it.
     */
    public void setActionButtonEnabled(final boolean enabled) {
        fShouldActionButtonBeEnabled = enabled;
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                fActionButton.setEnabled(enabled);
            }
        });
    }
    
    // Twice the height of one line of text in the default label font
    static int getSubPanelHeight() {
        final JLabel blank = new JLabel();
        final FontMetrics metrics = blank.getFontMetrics(blank.getFont());
        // For example, a font line height of 16 pixels gives 32.
        return metrics.getHeight() * 2;
    }
}
