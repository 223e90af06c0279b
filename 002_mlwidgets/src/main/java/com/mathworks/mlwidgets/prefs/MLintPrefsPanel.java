/*
 * Builds a Swing preference panel where the user picks a message configuration file, ticks or
 * unticks individual messages in a check-box tree marked by severity colour, and sets the editor
 * display options. Configuration state lives in an MLintPrefsHelper. Tree edits flow through
 * updateMessageConfiguration into the helper's configuration. refresh and
 * refreshModifiedAndReadOnly then read the state back to update the title, the read-only mode and
 * the restore button. The static entry points act on the panel most recently built by
 * createPrefsPanel, so createPrefsPanel must run before commitPrefsChanges or validatePrefsPanel.
 */
package com.mathworks.mlwidgets.prefs;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.mwswing.ComboBoxItem;
import com.mathworks.mwswing.FilePatternFilter;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.TreeUtils;
import com.mathworks.mwswing.checkboxtree.CheckBoxTree;
import com.mathworks.mwswing.checkboxtree.CheckBoxTreeListener;
import com.mathworks.mwswing.checkboxtree.DefaultCheckBoxNode;
import com.mathworks.mwswing.checkboxtree.SelectionState;
import com.mathworks.services.Prefs;
import com.mathworks.util.FileUtils;
import com.mathworks.util.Log;
import com.mathworks.widgets.Dialogs;
import com.mathworks.widgets.FileComboBox;
import com.mathworks.widgets.HyperlinkLabel;
import com.mathworks.widgets.SettingsChooser;
import com.mathworks.widgets.text.EditorPrefsAccessor;
import com.mathworks.widgets.text.mcode.MLint;
import com.mathworks.widgets.text.mcode.MLintConfiguration;
import com.mathworks.widgets.text.mcode.MLintPrefsUtils;
import com.mathworks.widgets.text.mcode.MLintUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import static com.mathworks.widgets.text.mcode.MLintPrefsUtils.DEFAULT_SETTINGS;
import static com.mathworks.widgets.text.mcode.MLintPrefsUtils.DEFAULT_SETTINGS_FILE;
import static com.mathworks.widgets.text.mcode.MLintPrefsUtils.DEFAULT_SETTINGS_MODIFIED;

/**
 * Preference panel for configuring MLint messages
 */
public class MLintPrefsPanel extends MJPanel
{
    /**
     * Panel most recently built by createPrefsPanel; commitPrefsChanges and validatePrefsPanel
     * dereference it, so one of those calls before any panel exists would fail.
     */
    private static MLintPrefsPanel singleton;
    /**
     * Pixel gap between the group-by row and the scroll pane holding the tree.
     */
    private static final int VGAP = 5;
    /**
     * Pixel gap between the group-by label and its combo box.
     */
    private static final int HGAP = 6;
    
    private final CheckBoxTree fTree;
    private final FileComboBox fConfigurationCombo;
    private final MJCheckBox fEnableInEditor;
    private final MJComboBox fUnderlining;
    /**
     * Owns the current configuration, the tree model, the grouping order and the modified state
     * that every refresh reads.
     */
    private final MLintPrefsHelper fHelper;
    private final MJLabel fTreeTitle;
    private final HyperlinkLabel fHyperlink;
    /**
     * Stays null until the background license check succeeds, which is why refresh tests it before
     * use.
     */
    private JCheckBox fDeploymentCheckBox;
    private final MJAbstractAction fRestoreDefaults;
    /**
     * This field and the two below are assigned while buildTreePanel runs, not directly in the
     * constructor, so they cannot be final.
     */
    private MJScrollPane fScrollPane;
    private MJComboBox fGroupByCombo;
    private JComponent fCheckBoxPanel;

    /**
     * Draws a coloured square beside message nodes, with the colour taken from the message
     * severity; category nodes get no icon.
     */
    private static class SeverityCellRenderer extends DefaultTreeCellRenderer
    {
        /**
         * A single icon is recoloured before each row is returned, because a tree renderer paints
         * one cell at a time.
         */
        private final SeverityIcon fIcon = new SeverityIcon();

        public Component getTreeCellRendererComponent(JTree tree,
                                                      Object value,
                                                      boolean sel,
                                                      boolean expanded,
                                                      boolean leaf,
                                                      int row,
                                                      boolean hasFocus)
        {
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            // Assumes every node in the model is a DefaultMutableTreeNode; any other node type
            // would throw ClassCastException here.
            Object userObject = ((DefaultMutableTreeNode) value).getUserObject();
            if (userObject instanceof MLint.MessageDefinition) {
                MLint.MessageDefinition messageDefinition = (MLint.MessageDefinition) userObject;
                Color severityColor = MLintUtils.getColorForSeverity(messageDefinition.getSeverity());
                fIcon.setColor(severityColor);
                setIcon(fIcon);
            } else {
                // The renderer component is reused for every row, so without this a category row
                // would keep the square of the message row drawn before it.
                setIcon(null);
            }
            return (this);
        }
    }

    /**
     * Fixed 10 by 10 pixel square filled with whatever colour was last set.
     */
    private static class SeverityIcon implements Icon
    {
        private Color fColor;

        public void setColor(Color color)
        {
            fColor = color;
        }

        public int getIconHeight()
        {
            return (10);
        }

        public int getIconWidth()
        {
            return (10);
        }

        public void paintIcon(Component component, Graphics graphics, int x, int y)
        {
            graphics.setColor(fColor);
            graphics.fillRect(x, y, getIconWidth(), getIconHeight());
        }
    }

    /**
     * Each call replaces the shared instance, so later commit and validate calls act on the newest
     * panel.
     */
    public static synchronized MJPanel createPrefsPanel()
    {
        singleton = new MLintPrefsPanel();
        return (singleton);
    }

    /**
     * Returns the help map file name followed by the topic identifier for this page.
     */
    public static String[] getHelpInfo()
    {
        return (new String[] {
            MLHelpServices.getMapfileName("matlab", "matlab_env"),
            "matlab_env_mlint_prefs"
        });
    }

    /**
     * With applyEditorPrefs false, only the configuration file list is stored. Any Throwable is
     * swallowed, and its stack trace is printed only when logging is on.
     */
    public static synchronized void commitPrefsChanges(boolean applyEditorPrefs)
    {
        try {
            singleton.doCommit(applyEditorPrefs);
        } catch (Throwable t) {
            if (Log.isLogging()) {
                t.printStackTrace();
            }
        }
    }

    public static boolean validatePrefsPanel()
    {
        return (singleton.doValidate());
    }

    /**
     * Validation fails only when the user edited a configuration whose file is read-only; the
     * error dialog names that file.
     */
    private boolean doValidate()
    {
        boolean success = true;
        if (fHelper.isModified() && fHelper.getConfiguration().isReadOnly()) {
            showDialog("mlint.msg.fileReadOnly", fHelper.getConfiguration().getFile(), null);
            success = false;
        }
        return (success);
    }

    public MLintPrefsPanel()
    {
        super();
        setName("MLintPrefsPanel");
        // The helper must exist before buildTree, which reads its model. fUnderlining must exist
        // before buildEnableInEditorCheckBox, which enables or disables it.
        fHelper = new MLintPrefsHelper();
        fTree = buildTree();
        fConfigurationCombo = buildConfigurationCombo();
        fTreeTitle = buildTreeTitle();
        fUnderlining = buildUnderliningComboBox();
        fEnableInEditor = buildEnableInEditorCheckBox();
        // Clears the tree selection before the reset, then refreshes the view and gives focus back
        // to the tree.
        fRestoreDefaults = new MJAbstractAction(MLintPrefsHelper.intlString("button.restoreDefaults")) {
            public void actionPerformed(ActionEvent e)
            {
                fTree.clearSelection();
                fHelper.restoreDefaults();
                refresh();
                fTree.requestFocus();
            }
        };
        // Removes the action's tooltip.
        fRestoreDefaults.setTip(null);

        fHyperlink = new HyperlinkLabel(MLintPrefsHelper.intlString("hyperlink.autofixColor"),
                                        new ActionListener() {
                                            public void actionPerformed(ActionEvent e)
                                            {
                                                // Opens the preferences dialog at the fonts and
                                                // colours area, where the autofix highlight colour
                                                // is set.
                                                MLPrefsDialogServices.showPrefsDialog(MLintPrefsHelper.BUNDLE.getString("area.general.fontandcolors"));
                                            }
                                        },
                                        "autofixHyperlink",
                                        "Hyperlink to color preferences");

        setLayout(new BorderLayout());
        // buildTopPanel needs fHyperlink and fRestoreDefaults, so both are created above it.
        // buildTreePanel sets fScrollPane, fGroupByCombo and fCheckBoxPanel, which later code
        // relies on.
        add(buildTopPanel(), BorderLayout.NORTH);
        add(buildTreePanel(), BorderLayout.CENTER);

        // Selects the helper's current file in the combo first, so that refresh computes the title
        // and the read-only state for that file.
        fConfigurationCombo.setSelectedItem(fHelper.getConfiguration().getFile());
        refresh();

        // The license lookup runs on the MATLAB thread; the result comes back as a Boolean on the
        // event dispatch thread, where Swing may be touched.
        if (Matlab.isMatlabAvailable()) {
            new MatlabWorker() {
                public Object runOnMatlabThread() throws Exception
                {
                    MLintPrefsHelper.populateCompilerLicense();
                    return (MLintPrefsHelper.hasCompilerLicense());
                }

                public void runOnAWTEventDispatchThread(Object val)
                {
                    if ((Boolean) val) {
                        fDeploymentCheckBox = buildDeploymentCheckBox();
                        // fCheckBoxPanel already exists because buildTreePanel ran earlier in the
                        // constructor.
                        fCheckBoxPanel.add(fDeploymentCheckBox);
                        revalidate();
                        // The tree model is rebuilt once the license is known, and refresh then
                        // sets the new check box from the helper's deployment state.
                        fHelper.rebuildTreeModel();
                        refresh();
                    }
                }
            }.start();
        }
    }

    private MJCheckBox buildDeploymentCheckBox()
    {
        final MJCheckBox result = new MJCheckBox(MLintPrefsHelper.intlString("checkbox.showDeployment"));
        result.setName("DeploymentCheckBox");
        result.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                // Enabling the category also switches grouping to categories and scrolls to the
                // "MCC" node, then updates the title and the restore button.
                fHelper.setDeploymentCategoryEnabled(result.isSelected());
                scrollTreeToCategory("MCC");
                refreshModifiedAndReadOnly();
            }
        });
        return (result);
    }

    private MJCheckBox buildEnableInEditorCheckBox()
    {
        final MJCheckBox checkbox = new MJCheckBox(MLintPrefsHelper.intlString("checkbox.enableInEditor"));
        checkbox.setName("MLintEnableInEditorCheckBox");
        // Starts from the stored editor preference; the underlining combo follows this state, both
        // here and on every click.
        checkbox.setSelected(EditorPrefsAccessor.isMLintEnabled());
        checkbox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                fUnderlining.setEnabled(checkbox.isSelected());
            }
        });
        fUnderlining.setEnabled(checkbox.isSelected());
        return (checkbox);
    }

    private static MJLabel buildTreeTitle()
    {
        MJLabel mjLabel = new MJLabel();
        mjLabel.setName("MLintConfigurationTreeTitle");
        mjLabel.setBackground(UIManager.getColor("Tree.background"));
        mjLabel.setOpaque(true);
        mjLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        mjLabel.setFont(mjLabel.getFont().deriveFont(Font.BOLD));
        return (mjLabel);
    }

    private static MJComboBox buildUnderliningComboBox()
    {
        MJComboBox mjComboBox = new MJComboBox();
        mjComboBox.setName("MLintUnderliningComboBox");
        mjComboBox.getAccessibleContext().setAccessibleName(MLintPrefsHelper.intlString("acc.underline"));
        // Each label carries the integer that doCommit writes to the underlining preference; the
        // select call below picks the item matching the stored value.
        mjComboBox.addItem(new ComboBoxItem(MLintPrefsHelper.intlString("underline.all"), 2));
        mjComboBox.addItem(new ComboBoxItem(MLintPrefsHelper.intlString("underline.errors"), 1));
        mjComboBox.addItem(new ComboBoxItem(MLintPrefsHelper.intlString("underline.none"), 0));
        ComboBoxItem.select(mjComboBox, EditorPrefsAccessor.getMLintUnderlining());
        return (mjComboBox);
    }

    private CheckBoxTree buildTree()
    {
        // The tree shares the helper's model, so the helper's rebuildTreeModel and setSortBy calls
        // change what the tree shows.
        CheckBoxTree checkBoxTree = new CheckBoxTree(fHelper.getMessageTreeModel(), true, new SeverityCellRenderer());
        checkBoxTree.addCheckBoxListener(new CheckBoxTreeListener() {
            public void itemsChanged(Set selections)
            {
                // The configuration is updated before the refresh, so the modified flag and the
                // title already reflect this change.
                updateMessageConfiguration(selections);
                refreshModifiedAndReadOnly();
            }
        });
        checkBoxTree.setName("MLintConfigurationTree");
        checkBoxTree.setShowsRootHandles(true);
        checkBoxTree.setRootVisible(false);
        checkBoxTree.setShowDefaultIcons(false);
        TreeUtils.expandAllNodes(checkBoxTree);
        return (checkBoxTree);
    }

    /**
     * Only message-definition nodes change the configuration; category nodes in the set are
     * skipped. NOT_SELECTED disables a message, and any other state enables it again at its
     * defined severity.
     */
    private void updateMessageConfiguration(Set<DefaultCheckBoxNode> selections)
    {
        for (DefaultCheckBoxNode selection : selections) {
            if (selection.getUserObject() instanceof MLint.MessageDefinition) {
                MLint.MessageDefinition messageDefinition = (MLint.MessageDefinition) selection.getUserObject();
                if (selection.getSelectionState().equals(SelectionState.NOT_SELECTED)) {
                    fHelper.getConfiguration().disableMessage(messageDefinition.getTag(), MLintUtils.defaultSelectionValue(messageDefinition));
                } else {
                    fHelper.getConfiguration().enableMessage(messageDefinition.getTag(), messageDefinition.getSeverity(), MLintUtils.defaultSelectionValue(messageDefinition));
                }
            }
        }
    }

    /**
     * Returns true when the file switch may go ahead. Dialog result 0 saves: the default settings
     * go to their default file, and any other file is saved in place by passing null. Result 1
     * discards the edits, and any other result cancels the switch.
     */
    private boolean askUserToSaveChanges(Object currentSelection)
    {
        boolean success = true;
        final boolean defaultSettings = currentSelection.equals(DEFAULT_SETTINGS_FILE);
        int savePrefs = Dialogs.showSaveDirtyFile(this, defaultSettings
                                                            ? DEFAULT_SETTINGS
                                                            : ((File) currentSelection).getName(),
                                                  MLintPrefsHelper.intlString("dialogTitle"));
        switch (savePrefs) {
            case 0:
                if (defaultSettings) {
                    success = saveFile(DEFAULT_SETTINGS_FILE);
                } else {
                    success = saveFile(null);
                }
                break;

            case 1:
                success = true;
                break;

            default:
                success = false;
        }
        return (success);
    }

    private FileComboBox buildConfigurationCombo()
    {
        // acceptChange prompts only when the helper reports modifications; fileChosen loads the
        // new file and saveAs writes the current configuration to the chosen file.
        FileComboBox.FileChosenCallback callback = new FileComboBox.FileChosenCallback() {
            public boolean saveAs(File selectedFile)
            {
                return (saveFile(selectedFile));
            }

            public boolean acceptChange(Object originalFile, Object nextFile)
            {
                if (!fHelper.isModified()) {
                    return (true);
                }
                return (askUserToSaveChanges(originalFile));
            }

            public boolean fileChosen(File selectedFile)
            {
                return (loadFile(selectedFile));
            }

            public void otherItemChosen(Object item)
            {
                assert (false);
            }
        };
        // Limits the file chooser to text documents matching *.txt.
        final FilePatternFilter filter = new FilePatternFilter() {
            public String getDescription()
            {
                return (MLintPrefsHelper.intlString("chooser.textDocuments"));
            }

            public String[] getPatterns()
            {
                return new String[] { "*.txt" };
            }
        };
        // The default-settings entry is shown by its label rather than its path, with the modified
        // label once the defaults have been changed.
        FileComboBox.FilenameCellRenderer cellRenderer = new FileComboBox.FilenameCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
            {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value.equals(MLintPrefsUtils.DEFAULT_SETTINGS_FILE)) {
                    setText(fHelper.areDefaultsChanged()
                                ? DEFAULT_SETTINGS_MODIFIED
                                : DEFAULT_SETTINGS);
                }
                return (this);
            }
        };

        // The default-settings file is the fixed entry; the stored list of configuration files is
        // added after it.
        FileComboBox fileComboBox = new FileComboBox(callback, new Object[] { DEFAULT_SETTINGS_FILE }) {
            protected void prepareChooser(MJFileChooserPerPlatform chooser)
            {
                chooser.addChoosableFileFilter(filter);
            }
        };
        fileComboBox.setRenderer(cellRenderer);
        fileComboBox.addFileList(MLintPrefsUtils.getConfigurationFileList());
        fileComboBox.setNewFileStartPosition(1);
        fileComboBox.getComboBox().setName("MLintSettingsComboBox");
        fileComboBox.getSaveAsButton().setName("MLintSaveAsButton");
        return (fileComboBox);
    }

    /**
     * A null argument saves to the current file, and any other file is a save-as. On an exception
     * it reports the problem and returns false.
     */
    private boolean saveFile(File fileToSaveAs)
    {
        boolean success = false;
        try {
            if (fileToSaveAs == null) {
                fHelper.doSave();
            } else {
                fHelper.doSaveAs(fileToSaveAs);
            }
            success = true;
        } catch (Exception e) {
            showDialog("mlint.msg.problemSaving", fileToSaveAs, e);
        }
        return (success);
    }

    private boolean loadFile(File fileToLoad)
    {
        // For the default settings file, success starts out true, so the selection is accepted
        // even if that file is missing or unreadable. Any other file returns true only after a
        // successful read.
        boolean success = false;
        if (fileToLoad.equals(DEFAULT_SETTINGS_FILE)) {
            success = true;
        }
        if (!fileToLoad.exists()) {
            showDialog("mlint.msg.fileNoLongerExists", fileToLoad, null);
        } else {
            try {
                MLintConfiguration configuration = MLintConfiguration.read(fileToLoad);
                // The selection is cleared before the configuration is swapped, and refresh then
                // expands the tree and applies the new file's read-only state.
                fTree.clearSelection();
                fHelper.setConfiguration(configuration);
                refresh();
                success = true;
            } catch (Exception e) {
                showDialog("mlint.msg.problemReading", fileToLoad, e);
            }
        }
        return (success);
    }

    /**
     * The dialog is deferred with invokeLater, so it appears after the current event (for example,
     * a combo callback) has finished.
     */
    private void showDialog(final String key, final File file, final Exception ex)
    {
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                MLintUtils.showErrorDialog(MLintPrefsPanel.this, key, file, ex);
            }
        });
    }

    private void doCommit(boolean applyUIChanges)
    {
        // The file list is stored on every commit. The editor preferences and the configuration
        // file are written only when applyUIChanges is true.
        MLintPrefsUtils.setConfigurationFileList(fConfigurationCombo.getFileListAsString());
        if (applyUIChanges) {
            Prefs.setBooleanPref("Editormlint-display",
                                 fEnableInEditor.isSelected());
            Prefs.setIntegerPref("Editormlint-underlining",
                                 (Integer) ((ComboBoxItem) fUnderlining.getSelectedItem()).getValue());
            try {
                fHelper.commitFile(fConfigurationCombo.getSelectedFile());
            } catch (Exception e) {
                showDialog("mlint.msg.problemSaving", fConfigurationCombo.getSelectedFile(), e);
            }
        }
    }

    private void refresh()
    {
        TreeUtils.expandAllNodes(fTree);
        // A 1 by 1 rectangle at the title's origin scrolls the viewport back to the top, because
        // the title sits above the tree.
        fTreeTitle.scrollRectToVisible(new Rectangle(0, 0, 1, 1));
        final boolean readOnly = fHelper.getConfiguration().isReadOnly();
        fTree.setReadOnly(readOnly);
        refreshModifiedAndReadOnly();
        if (fDeploymentCheckBox != null) {
            fDeploymentCheckBox.setSelected(fHelper.isDeploymentCategoryEnabled());
            fDeploymentCheckBox.setEnabled(!readOnly);
        }
    }

    /**
     * Restore is enabled only when the default settings are selected, they have been changed, and
     * they are not read-only. Other files show their path cut to 50 characters, with the full path
     * as the tooltip. A read-only configuration appends a marker to whichever title applies.
     */
    private void refreshModifiedAndReadOnly()
    {
        final boolean currentFileIsDefaults = fConfigurationCombo.getSelectedItem().equals(DEFAULT_SETTINGS_FILE);
        final boolean defaultsModified = currentFileIsDefaults && fHelper.areDefaultsChanged();
        final boolean readOnly = fHelper.getConfiguration().isReadOnly();
        fRestoreDefaults.setEnabled(defaultsModified && !readOnly);
        if (defaultsModified) {
            fTreeTitle.setText(DEFAULT_SETTINGS_MODIFIED);
        } else if (currentFileIsDefaults) {
            fTreeTitle.setText(DEFAULT_SETTINGS);
        } else {
            String selectedVal = fConfigurationCombo.getSelectedItem().toString();
            fTreeTitle.setText(FileUtils.truncatePathname(selectedVal, 50));
            fTreeTitle.setToolTipText(selectedVal);
        }
        if (readOnly) {
            fTreeTitle.setText(fTreeTitle.getText() + " " + MLintPrefsHelper.intlString("readOnly"));
        }
        // Repainting the combo lets its renderer pick up a change between the default and modified
        // labels.
        fConfigurationCombo.getComboBox().repaint();
    }

    private JComponent buildTopPanel()
    {
        // Columns are the check-box indent in pixels, labels, a 3dlu gap and a growing field
        // column. Rows 1, 3, 5 and 9 hold content and the others are spacing. The enable check box
        // spans all four columns from column 1, so the labels in column 2 sit indented under it.
        FormLayout layout = new FormLayout(MJUtilities.getCheckBoxIndent() + "px pref 3dlu p:grow", "p 4dlu p 3dlu p 6dlu p 3dlu p 12dlu");
        PanelBuilder topPanel = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();
        topPanel.add(fEnableInEditor, cc.xywh(1, 1, 4, 1));
        topPanel.add(new MJLabel(MLintPrefsHelper.intlString("label.underlining")), cc.xy(2, 3));
        topPanel.add(fUnderlining, cc.xy(4, 3));
        topPanel.add(new MJLabel(MLintPrefsHelper.intlString("label.autofix")), cc.xy(2, 5));
        topPanel.add(fHyperlink, cc.xy(4, 5));
        SettingsChooser settingsChooser = new SettingsChooser(
                fConfigurationCombo,
                fRestoreDefaults
        );
        topPanel.add(settingsChooser.getPanel(), cc.xywh(1, 9, 4, 1));
        return (topPanel.getPanel());
    }

    private JComponent buildTreePanel()
    {
        MJPanel mjPanel = new MJPanel(new BorderLayout(0, VGAP));
        mjPanel.add(buildSortByPanel(), BorderLayout.NORTH);
        JPanel treePanel = new ScrollablePanel(fTreeTitle, fTree);
        fScrollPane = new MJScrollPane(treePanel);
        fScrollPane.setName("MLintConfigurationScrollPane");
        // Matches the viewport background to the tree, so the empty area below a short tree blends
        // with it.
        fScrollPane.getViewport().setBackground(fTree.getBackground());
        // A 1 by 1 preferred size stops the scroll pane from asking for the tree's full height; it
        // takes whatever the centre region of the BorderLayout gives it.
        fScrollPane.setPreferredSize(new Dimension(1, 1));
        mjPanel.add(fScrollPane);
        fCheckBoxPanel = new Box(BoxLayout.Y_AXIS);
        mjPanel.add(fCheckBoxPanel, BorderLayout.SOUTH);
        return (mjPanel);
    }

    /**
     * Stacks the title above the tree inside the scroll pane and hands every Scrollable query to
     * the tree, so scrolling behaves as if the tree were the view.
     */
    private static class ScrollablePanel extends JPanel implements Scrollable
    {
        private final JTree fTree;

        private ScrollablePanel(JComponent component, JTree tree)
        {
            super(new BorderLayout());
            add(component, BorderLayout.NORTH);
            add(tree);
            fTree = tree;
        }

        public boolean getScrollableTracksViewportHeight()
        {
            return fTree.getScrollableTracksViewportHeight();
        }

        public boolean getScrollableTracksViewportWidth()
        {
            return fTree.getScrollableTracksViewportWidth();
        }

        public Dimension getPreferredScrollableViewportSize()
        {
            return (fTree.getPreferredScrollableViewportSize());
        }

        public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
        {
            return (fTree.getScrollableBlockIncrement(visibleRect, orientation, direction));
        }

        public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
        {
            return (fTree.getScrollableUnitIncrement(visibleRect, orientation, direction));
        }
    }

    /**
     * Scroll the tree to ensure a given category is visible
     */
    private void scrollTreeToCategory(String category)
    {
        // If the grouping changes, the group-by item listener runs at once, so the tree is already
        // grouped by category when the path bounds are read.
        fGroupByCombo.setSelectedItem(MLintPrefsHelper.BY_MLINT_CATEGORY);
        Rectangle bounds = fTree.getPathBounds(fHelper.getPathTo(category));
        // Scrolls only when the tree is taller than the viewport. The offset adds the title's
        // height because the title sits above the tree in the scrolled panel: a category at y 120
        // with a 24-pixel title gives view position 144.
        if (bounds != null && fTree.getBounds().height > fScrollPane.getViewport().getBounds().height) {
            fScrollPane.getViewport().setViewPosition(new Point(0, bounds.y + fTreeTitle.getHeight()));
        }
    }

    private JComponent buildSortByPanel()
    {
        Box box = new Box(BoxLayout.X_AXIS);
        box.add(new MJLabel(MLintPrefsHelper.intlString("message.adjustSettings")));
        box.add(Box.createHorizontalGlue());
        box.add(new MJLabel(MLintPrefsHelper.intlString("label.groupBy")));
        box.add(Box.createHorizontalStrut(HGAP));
        // The maximum size is capped at the preferred size so the BoxLayout does not stretch the
        // combo; the glue before the label pushes this group to the right edge.
        fGroupByCombo = new MJComboBox(MLintPrefsHelper.getSortByList());
        fGroupByCombo.setName("MLintGroupByComboBox");
        fGroupByCombo.setSelectedItem(fHelper.getSortBy());
        fGroupByCombo.setMaximumSize(fGroupByCombo.getPreferredSize());
        fGroupByCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e)
            {
                // A selection change also fires DESELECTED for the old item, so only SELECTED is
                // handled, to avoid rebuilding twice.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    fTree.clearSelection();
                    fHelper.setSortBy((MLintPrefsHelper.MessageSorter) fGroupByCombo.getSelectedItem());
                    refresh();
                }
            }
        });
        box.add(fGroupByCombo);
        return (box);
    }
}
