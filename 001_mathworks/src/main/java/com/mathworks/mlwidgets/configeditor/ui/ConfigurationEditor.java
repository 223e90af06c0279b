/*
 * Builds and runs the configuration editor window: a frame with a horizontal split pane, the
 * explorer on the left and the details container on the right, above a row of help, close and
 * action buttons. The explorer is the hub, and its selection events drive the details container as
 * well as the action button's state and label here. The action button hands the selected
 * configuration and the frame to the ActionRequestListener given to the constructor, help opens a
 * topic keyed by the selection, and close disposes the frame. Deactivating the window persists the
 * configuration manager, and closing it runs cleanup, which removes every listener added in
 * initListeners and cleans up the explorer and details.
 */
package com.mathworks.mlwidgets.configeditor.ui;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mlwidgets.configeditor.ConfigurationUtils;
import com.mathworks.mlwidgets.configeditor.data.AbstractFileConfiguration;
import com.mathworks.mlwidgets.configeditor.data.ConfigurationManager;
import com.mathworks.mlwidgets.configeditor.data.ConfigurationSelectionListener;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJHelpButton;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.desk.Desktop;

import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * View Class
 */
public class ConfigurationEditor {
    
    // Following fields define the main components of the UI:
    private final MJFrame fFrame 						= new MJFrame(ConfigurationUtils.lookup("window.title"));
    private final ConfigurationExplorer fExplorer 				= new ConfigurationExplorer(ConfigurationManager.getInstance().getObservedConfigurations());
    /**
     * Has to follow the explorer in field order, since the container subscribes to the explorer's
     * selection events in its constructor.
     */
    private final ConfigurationDetailsContainer fDetails 		= new ConfigurationDetailsContainer(fExplorer);
    /**
     * Takes both panes, so it too has to be declared after them.
     */
    private final MJSplitPane fSplitPane 						= new MJSplitPane(JSplitPane.HORIZONTAL_SPLIT , fExplorer, fDetails);
    private final MJButton fHelpButton 							= new MJHelpButton();
    private final MJButton fCloseButton 							= new MJButton(ConfigurationUtils.lookup("close.button"));
    /**
     * Starts without text; the label is set from the type of each selected configuration.
     */
    private final MJButton fActionButton 						= new MJButton();
    
    private JPanel fButtonPanel;
    
    // Other fields
    private boolean fShouldActionButtonBeEnabled                        = true;
    private ActionRequestListener fActionRequestListener;

	
    // Following listener declarations are required for propper component cleanup:
    private ConfigurationSelectionListener fConfigurationSelectionListener; // ~ConfigExplorer
    private ConfigurationGroupSelectionListener fConfigurationGroupSelectionListener; // ~ConfigExplorer
    private ActionListener fCloseButtonListener; // ~ActionButtons
    private ActionListener fActionButtonListener;
    private ActionListener fHelpButtonListener;
    private WindowAdapter fWindowListener; // ~JFrame
    
	// Constructor
	public ConfigurationEditor(final ActionRequestListener actionRequestListener) {
		this.fActionRequestListener = actionRequestListener;
		init();
	}
	
    /**
     * initButtonPanel has to run before the layout code below adds fButtonPanel.
     */
    private void init() {
        initNames();
        initButtonPanel();
        initListeners();

        // Set focus and default button
        fCloseButton.requestFocusInWindow();
        // Enter then activates Close, which disposes the frame.
        fFrame.getRootPane().setDefaultButton(fCloseButton);

        fSplitPane.setBorder(null);
        // The divider is placed as a fraction of the pane width, 0.27, so the explorer gets
        // roughly a quarter.
        fSplitPane.setDividerLocation( 0.27d );
        fSplitPane.setContinuousLayout(true);
        
		// Thinner, borderless divider on non-Mac platforms.
        if (!PlatformInfo.isMacintosh()) {
            fSplitPane.setDividerSize(8);
            ((BasicSplitPaneUI)fSplitPane.getUI()).getDivider().setBorder(BorderFactory.createEmptyBorder());
        }
                
        // One growing column. The rows are the growing split pane, a 5 dlu gap and the
        // default-height button bar, so the split pane sits in row 1 and the buttons in row 3.
        FormLayout layout = new FormLayout("d:grow","d:grow, 5dlu, d");
        CellConstraints cc = new CellConstraints();
        // The builder fills the frame's content pane directly, and the cast requires that content
        // pane to be a JPanel.
        PanelBuilder builder = new PanelBuilder(layout, (JPanel)fFrame.getContentPane());
        builder.setDefaultDialogBorder();
        builder.add(fSplitPane, cc.xywh(1,1,1,1,"fill, fill"));

        // add the button bar
        builder.add(fButtonPanel, cc.xywh(1,3,1,1,"fill, center"));
        
        // Frame configuration:
        setConfigurationEditorSize(fFrame);
        // Disposing the frame makes windowClosed fire, and windowClosed runs cleanup.
        fFrame.setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE );
        fFrame.setCloseOnEscapeEnabled( true ); // Enables ESC to close frame
        Desktop desktop = MatlabDesktopServices.getDesktop();
        // With no desktop or no main frame, a null parent is passed for placement.
        Frame mainFrame = desktop != null && desktop.hasMainFrame() ? desktop.getMainFrame() : null;
        WindowUtils.setChildLocationWithinParent( mainFrame, fFrame );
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

    /**
     * The same three buttons appear in a different order: on Mac help comes first in a help bar,
     * and elsewhere they are right-aligned with help last.
     */
    private void initButtonPanel() {
        // organize the bottom button panel based on OS.
        if ( PlatformInfo.isMacintosh() ) {
            fButtonPanel = ButtonBarFactory.buildHelpBar( fHelpButton , fCloseButton, fActionButton );
        } else {
            fButtonPanel = ButtonBarFactory.buildRightAlignedBar( fCloseButton , fActionButton , fHelpButton );
        }
    }

    private void initListeners() {
        fCloseButtonListener = new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                ConfigurationEditor.this.fFrame.dispose();
            }
        };
        fCloseButton.addActionListener(fCloseButtonListener);

        // The null check covers a null listener from the constructor and the one cleanup sets.
        fActionButtonListener = new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                if (ConfigurationEditor.this.fActionRequestListener != null) {
                    ConfigurationEditor.this.fActionRequestListener.actionRequested(ConfigurationEditor.this.fExplorer.getSelectedConfiguration(), ConfigurationEditor.this.fFrame);
                }
            }
        };
        fActionButton.addActionListener(fActionButtonListener);

        fHelpButtonListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The help topic key is chosen from the current explorer selection.
                final String key = ConfigurationUiUtils.getHelpKey(fExplorer.getSelectedConfiguration());
                MLHelpServices.cshDisplayTopic(fFrame, MLHelpServices.getMapfileName("matlab", "env_csh"), key);
            }
        };
        fHelpButton.addActionListener(fHelpButtonListener);
        
        // The button is enabled only when something is selected and no outside caller has disabled
        // it. The label changes only for a non-null selection, so clearing the selection keeps the
        // previous text.
        fConfigurationSelectionListener = new ConfigurationSelectionListener() {
            public void configurationSelected(final AbstractFileConfiguration configuration) {
                fActionButton.setEnabled(configuration != null && fShouldActionButtonBeEnabled);
                if (configuration != null) {
                    fActionButton.setText(ConfigurationUiUtils.getConfigurationActionName(configuration.getType()));
                }
            }
        };
        fExplorer.addConfigurationSelectionListener(fConfigurationSelectionListener);
        
        // A group selection always disables the action button.
        fConfigurationGroupSelectionListener = new ConfigurationGroupSelectionListener() {
            public void configurationGroupSelected(final AbstractConfigurationGroup.GroupingConfiguration configuration) {
                fActionButton.setEnabled(false);
            }
        };
        fExplorer.addConfigurationGroupSelectionListener(fConfigurationGroupSelectionListener);

        fWindowListener = new WindowAdapter() {
            // Persists whenever the window loses activation, for example when the user switches to
            // another window.
            public void windowDeactivated(WindowEvent windowEvent) {
                ConfigurationManager.getInstance().persist(false);
            }

            // clean up when the frame closes
            public void windowClosed(final WindowEvent e) {
                cleanup();
            }
        };
        fFrame.addWindowListener(fWindowListener);
    }
    
    /**
     * Runs from windowClosed. It removes the window listener first, and it drops the action
     * request listener, which makes the action button do nothing.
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
    
    public JFrame getFrame() {
        return fFrame;
    }
    
    /**
     * Initialize the configuration editor to display a given file. If no configuration
     * exists for the file, create a default one.
     */
    public <E extends AbstractFileConfiguration> void showConfigurationsForFile(final File file, AbstractFileConfiguration.Type<E> type) {
        // When this lookup yields null, a new configuration is created for the file and added.
        AbstractFileConfiguration configuration = ConfigurationManager.getInstance().getMostRecentlyActionedConfigurationForFileOrDefault(file, type, false, false);
        if (configuration == null) {
            configuration = ConfigurationManager.getInstance().createAndAddConfigurationForFile(file, type);
        }
        // Filters the explorer by the file's name, e.g. "foo.m" for /work/foo.m, before showing
        // that file's configurations and selecting one.
        fExplorer.setFilterText(file.getName());
        fExplorer.showConfigurationsForFile(file);
        setSelectedConfiguration(configuration);
    }
    
    /**
	 * Returns the configuration selected in the explorer.
	 */
	public AbstractFileConfiguration getSelectedConfiguration() {
		return fExplorer.getSelectedConfiguration();
	}

    public void setSelectedConfiguration(AbstractFileConfiguration configuration) {
        fExplorer.setSelectedConfiguration(configuration);
    }
    
    /**
     * The flag is stored at once on the calling thread, while the button change goes through
     * MJUtilities.runOnEventDispatchThread so the Swing state is set there.
     */
    public void setActionButtonEnabled(final boolean enabled) {
        fShouldActionButtonBeEnabled = enabled;
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                fActionButton.setEnabled(enabled);
            }
        });
    }
    
    // Utility method to set the ConfigurationEditor size based on the related font metric.
    private static void setConfigurationEditorSize(final Window window) {
        // Calcluate how big we want the frame to be
        FontMetrics fm = window.getFontMetrics(UIManager.getFont("Panel.font"));
        // The width is the width of "M" times 66 on Mac or 90 elsewhere, and the height is the
        // font's line height times 34 or 38. For example, on Windows with a 10-pixel "M" and
        // 15-pixel lines the frame becomes 900 by 570.
        int width_in_chars = PlatformInfo.isMacintosh() ? 66 : 90;
        int height_in_lines = PlatformInfo.isMacintosh() ? 34 : 38;
        window.setSize(fm.stringWidth("M")*width_in_chars, fm.getHeight()*height_in_lines);
    }

    // Utility method to return height of edit fields in pixels on your platform:
    static int getSubPanelHeight() {
		// Twice the height of the default label font, in pixels.
        final JLabel tempField = new JLabel();
        // A throwaway label provides the default label font; a 16-pixel font height gives 32.
        return tempField.getFontMetrics(tempField.getFont()).getHeight() * 2;
    }
	
}
