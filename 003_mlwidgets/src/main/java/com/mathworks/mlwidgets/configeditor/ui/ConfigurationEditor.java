/*
 * Builds the configuration editor window: a frame with a split pane holding a
 * ConfigurationExplorer and a details container above a bar with Help, Close and action buttons.
 * Explorer selection events set the action button's label and enabled state. Pressing the action
 * button hands the selected configuration and the frame to the ActionRequestListener passed to the
 * constructor. Deactivating the window persists configurations through the ConfigurationManager
 * singleton. Closing it disposes the frame and runs cleanup(), which removes the listeners this
 * class added and cleans up the explorer and details. The window size is derived from font
 * metrics, so it follows the UI font.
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

public class ConfigurationEditor
{
    private final MJFrame fFrame;
    private final ConfigurationExplorer fExplorer;
    private final ConfigurationDetailsContainer fDetails;
    private final MJSplitPane fSplitPane;
    private final MJButton fHelpButton;
    private final MJButton fCloseButton;
    private final MJButton fActionButton;
    private JPanel fButtonPanel;
    /**
     * Gate set by setActionButtonEnabled. While it is false, selecting a configuration leaves the
     * action button disabled.
     */
    private boolean fShouldActionButtonBeEnabled;
    
    /**
     * May be null, in which case the action button does nothing. cleanup() also nulls it so the
     * closed editor drops the caller's listener.
     */
    private ActionRequestListener fActionRequestListener;
    private ConfigurationSelectionListener fConfigurationSelectionListener;
    private ConfigurationGroupSelectionListener fConfigurationGroupSelectionListener;
    private ActionListener fCloseButtonListener;
    private ActionListener fActionButtonListener;
    private ActionListener fHelpButtonListener;
    private WindowAdapter fWindowListener;
    
    /**
     * Creates a ConfigurationEditor. <code>listener</code>, if non-null, has
     * <code>actionRequested()</code> called on it when the action button is pressed.
     */
    public ConfigurationEditor(ActionRequestListener listener) 
    {
        this.fFrame = new MJFrame(ConfigurationUtils.lookup("window.title"));
        this.fExplorer = new ConfigurationExplorer(ConfigurationManager.getInstance().getObservedConfigurations());
        this.fDetails = new ConfigurationDetailsContainer(fExplorer);
        this.fSplitPane = new MJSplitPane(JSplitPane.HORIZONTAL_SPLIT, fExplorer, fDetails);
        this.fHelpButton = new MJHelpButton();
        this.fCloseButton = new MJButton(ConfigurationUtils.lookup("close.button"));
        // Created without text, because its label comes from the type of the selected
        // configuration.
        this.fActionButton = new MJButton();
        this.fShouldActionButtonBeEnabled = true;
        this.fActionRequestListener = listener;
        init();
    }
    
    private void init() 
    {
        initNames();
        initButtonPanel();
        initListeners();
        
        // Close is focused and made the root pane's default button, so Enter closes the window.
        fCloseButton.requestFocusInWindow();
        fFrame.getRootPane().setDefaultButton(fCloseButton);
        
        fSplitPane.setBorder(null);
        // The explorer gets about 27% of the split pane's width.
        fSplitPane.setDividerLocation(0.27);
        fSplitPane.setContinuousLayout(true);
        // On platforms other than Mac the divider is 8 px wide with an empty border.
        if (!PlatformInfo.isMacintosh())
        {
            fSplitPane.setDividerSize(8);
            ((BasicSplitPaneUI)fSplitPane.getUI()).getDivider().setBorder(BorderFactory.createEmptyBorder());
        }
        
        // One growing column. The rows are the split pane (which takes the spare height), a 5 dlu
        // gap and the button bar at its default height.
        FormLayout layout = new FormLayout("d:grow",
                "d:grow, 5dlu, d");
        CellConstraints constraints = new CellConstraints();
        PanelBuilder builder = new PanelBuilder(layout, (JPanel) fFrame.getContentPane());
        builder.setDefaultDialogBorder();
        builder.add(fSplitPane, constraints.xywh(1, 1, 1, 1, "fill, fill"));
        builder.add(fButtonPanel, constraints.xywh(1, 3, 1, 1, "fill, center"));
        
        // The size is set before setLocationRelativeTo(null), so centering on screen uses the
        // final size.
        setConfigurationEditorSize(fFrame);
        fFrame.setLocationRelativeTo(null);
        // Disposing on close makes windowClosed fire, which runs cleanup(). The Close button and
        // Escape end up on the same path.
        fFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        fFrame.setCloseOnEscapeEnabled(true);
    }
    
    private void initNames() 
    {
        fFrame.setName("ConfigurationEditorPanel");
        fHelpButton.setName("HelpButton");
        fActionButton.setName("RunButton");
        fCloseButton.setName("DoneButton");
        fSplitPane.setName("SplitPane");
        fExplorer.setName("Explorer");
        fDetails.setName("DetailsPanel");
    }
    
    private void initButtonPanel() 
    {
        // The Mac help bar places Help apart from Close and the action button. Other platforms use
        // a right-aligned bar with Help last.
        if (PlatformInfo.isMacintosh()) 
        {
            fButtonPanel = ButtonBarFactory.buildHelpBar(fHelpButton, fCloseButton, fActionButton);
        }
        else 
        {
            fButtonPanel = ButtonBarFactory.buildRightAlignedBar(fCloseButton, fActionButton, fHelpButton);
        }
    }
    
    private void initListeners() 
    {
        fCloseButtonListener = new ActionListener() 
        {
            public void actionPerformed(ActionEvent event) 
            {
                fFrame.dispose();
            }
        };
        fCloseButton.addActionListener(fCloseButtonListener);
        
        fActionButtonListener = new ActionListener() 
        {
            public void actionPerformed(ActionEvent event) 
            {
                if (fActionRequestListener != null) 
                {
                    // The button is disabled unless a configuration is selected and the gate is
                    // true, so a press normally passes a non-null selection.
                    fActionRequestListener.actionRequested(fExplorer.getSelectedConfiguration(), fFrame);
                }
            }
        };
        fActionButton.addActionListener(fActionButtonListener);
        
        fHelpButtonListener = new ActionListener() 
        {
            public void actionPerformed(ActionEvent actionEvent) 
            {                
                // The help topic key comes from the selected configuration and is looked up in the
                // "matlab_env_csh" map file.
                String key = ConfigurationUiUtils.getHelpKey(fExplorer.getSelectedConfiguration());
                MLHelpServices.cshDisplayTopic(fFrame, MLHelpServices.getMapfileName("matlab", "matlab_env_csh"), key);
            }
        };
        fHelpButton.addActionListener(fHelpButtonListener);
        
        fConfigurationSelectionListener = new ConfigurationSelectionListener() 
        {
            public void configurationSelected(AbstractFileConfiguration configuration) 
            {
                // Enabled only when a configuration is selected and the gate allows it. The label
                // changes only for a non-null selection, so clearing the selection keeps the old
                // text.
                fActionButton.setEnabled(configuration != null && fShouldActionButtonBeEnabled);
                if (configuration != null) 
                {
                    fActionButton.setText(ConfigurationUiUtils.getConfigurationActionName(configuration.getType()));
                }
            }
        };
        fExplorer.addConfigurationSelectionListener(fConfigurationSelectionListener);
        
        fConfigurationGroupSelectionListener = new ConfigurationGroupSelectionListener() 
        {
            public void configurationGroupSelected(AbstractConfigurationGroup.GroupingConfiguration configuration) 
            {
                // Selecting a group always disables the action button, whatever the gate says.
                fActionButton.setEnabled(false);
            }
        };
        fExplorer.addConfigurationGroupSelectionListener(fConfigurationGroupSelectionListener);
        
        fWindowListener = new WindowAdapter() 
        {
            @Override
            public void windowDeactivated(WindowEvent event) 
            {
                // When the window is deactivated, persist the configurations.
                ConfigurationManager.getInstance().persist(false);
            }
            
            @Override
            public void windowClosed(WindowEvent event) 
            {
                // windowClosed follows dispose(), so cleanup() runs once per window, however it
                // was closed.
                cleanup();
            }
        };
        fFrame.addWindowListener(fWindowListener);
    }
    
    private void cleanup() 
    {
        fActionRequestListener = null;
        // The window listener is removed first, then every listener that initListeners added,
        // before the child components clean up.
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
     * Gets the JFrame.
     */
    public JFrame getFrame() 
    {
        return fFrame;
    }
    
    /**
     * Focuses the editor on configurations associated with <code>file</code>,
     * selecting the most recent one of the specified <code>type</code>.
     */
    public <E extends AbstractFileConfiguration> void showConfigurationsForFile(File file, AbstractFileConfiguration.Type<E> type) 
    {
        // Get the most recent configuration.
        AbstractFileConfiguration config = ConfigurationManager.getInstance().getMostRecentlyActionedConfigurationForFileOrDefault(file, type, false, false);

        // If we don't have a configuration yet, create one.
        if (config == null) 
        {
            // When the file has no configuration of this type, one is created and added to the
            // manager, so that there is something to select.
            config = ConfigurationManager.getInstance().createAndAddConfigurationForFile(file, type);
        }

        // Set filter text and refresh displayed configurations.
        fExplorer.setFilterText(file.getName());
        // The explorer is narrowed to the file before selecting, so the chosen configuration is
        // among those shown.
        fExplorer.showConfigurationsForFile(file);
        this.setSelectedConfiguration(config);
    }
    
    /**
     * Gets the selected configuration.
     */
    public AbstractFileConfiguration getSelectedConfiguration() 
    {
        return fExplorer.getSelectedConfiguration();
    }
    
    /**
     * Sets the selected configuration to <code>configuration</code>.
     */
    public void setSelectedConfiguration(AbstractFileConfiguration configuration)
    {
        fExplorer.setSelectedConfiguration(configuration);
    }
    
    /**
     * Enables or disables the action button according to <code>enable</code>.
     * While <code>enable</code> is <code>false</code>, selecting a configuration
     * does not enable the button.
     */
    public void setActionButtonEnabled(final boolean enable) 
    {
        // The gate is stored at once on the caller's thread so later selection events see it. The
        // button change is posted to the event dispatch thread, where Swing components must be
        // changed.
        fShouldActionButtonBeEnabled = enable;
        MJUtilities.runOnEventDispatchThread(new Runnable() 
        { 
            public void run() 
            {
                fActionButton.setEnabled(enable);
            }
        });
    }
    
    private static void setConfigurationEditorSize(Window window) 
    {
        FontMetrics metrics = window.getFontMetrics(UIManager.getFont("Panel.font"));
        // The width is measured in widths of "M" and the height in line heights. For example, with
        // an 8 px "M" and 16 px lines, a non-Mac window is 90*8 by 38*16 = 720 x 608 px.
        int windowWidth_X_WIDTHS = PlatformInfo.isMacintosh() ? 66 : 90;
        int windowHeight_X_HEIGHTS = PlatformInfo.isMacintosh() ? 34 : 38;
        
        window.setSize(metrics.stringWidth("M") * windowWidth_X_WIDTHS,
                metrics.getHeight() * windowHeight_X_HEIGHTS);
    }
    
    /**
     * 2 * FONT_HEIGHT px
     */
    static int getSubPanelHeight() 
    {
        // Uses a fresh JLabel's default font. With a 15 px line height the result is 30.
        JLabel label = new JLabel();
        FontMetrics m = label.getFontMetrics(label.getFont());
        return 2 * m.getHeight();
    }
}
