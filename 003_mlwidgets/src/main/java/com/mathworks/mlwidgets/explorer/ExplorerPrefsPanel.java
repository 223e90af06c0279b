/*
 * Builds the preferences page for the current-folder browser: file history size, automatic
 * refresh, the path-status colouring with a live preview table, and a hidden-files option that is
 * laid out, loaded and saved only on Unix. The constructor builds one sub-panel per group and then
 * calls cancelChanges, so each control starts from the stored settings. Every sub-panel offers
 * load, save and restoreDefaults, and this class calls them in the same fixed order. commitChanges
 * writes the controls back through the shared get and set helpers. The restore button only refills
 * the controls from factory-level values, and nothing is stored until a commit.
 */
package com.mathworks.mlwidgets.explorer;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.common.icons.DocumentIcon;
import com.mathworks.common.icons.FileTypeIcon;
import com.mathworks.jmi.MLFileIconUtils;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.explorer.model.DetailPanelReceiver;
import com.mathworks.mlwidgets.explorer.model.Document;
import com.mathworks.matlab.api.explorer.ExtraInfo;
import com.mathworks.matlab.api.explorer.FileWithAttributes;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.cwd.CwdComponentSet;
import com.mathworks.mlwidgets.explorer.model.ExplorerPrefs;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.model.table.PathAffordance;
import com.mathworks.mlwidgets.explorer.util.PrefUtils;
import com.mathworks.mwswing.IconUtils;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJSlider;
import com.mathworks.mwswing.MJSpinner;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingAdapter;
import com.mathworks.services.settings.SettingChangeEvent;
import com.mathworks.services.settings.SettingException;
import com.mathworks.services.settings.SettingLevel;
import com.mathworks.util.MulticastChangeListener;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.ClosableToolTipData;
import com.mathworks.widgets.grouptable.Affordance;
import com.mathworks.widgets.grouptable.ColorStyle;
import com.mathworks.widgets.grouptable.DisplayEffects;
import com.mathworks.widgets.grouptable.GroupingTable;
import com.mathworks.widgets.grouptable.GroupingTableColumn;
import com.mathworks.widgets.grouptable.GroupingTableConfiguration;
import com.mathworks.widgets.grouptable.GroupingTableModel;
import com.mathworks.widgets.grouptable.GroupingTablePair;
import com.mathworks.widgets.grouptable.GroupingTableTransaction;
import com.mathworks.widgets.grouptable.NonRectangularCellRenderer;
import com.mathworks.widgets.grouptable.ToolTipSupport;
import com.mathworks.widgets.prefs.PrefsEditorPanelV1;
import com.mathworks.widgets.prefs.PrefsHelp;
import com.mathworks.widgets.prefs.PrefsNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Implements the preferences-editor contract by sending each call to the sub-panels. The PrefsNode
 * argument is never read.
 */
public class ExplorerPrefsPanel implements PrefsEditorPanelV1 {

    /**
     * The GridBagLayout given here is replaced by a FormLayout in the constructor, so only that
     * later layout decides placement.
     */
    private final MJPanel fComponent = new MJPanel(new GridBagLayout());
    private final HistoryPanel fHistoryPanel;
    private final RefreshPanel fRefreshPanel;
    private final PathAffordancePanel fPathAffordancePanel;
    private final HiddenFilesPanel fHiddenFilesPanel;

    /**
     * The sample rows are static, so every preview pane shows the same three Document objects.
     * Only the not-on-path folder is greyed by PreviewAffordance, because its on-path flag is
     * false.
     */
    private final static Document sSampleMFile = new PreviewDocument(ExplorerResources.getString("prefs.sample.mfile"), false, true);
    private final static Document sOnPathFolder = new PreviewDocument(ExplorerResources.getString("prefs.sample.onpath"), true, true);
    private final static Document sNotOnPathFolder = new PreviewDocument(ExplorerResources.getString("prefs.sample.notonpath"), true, false);

    /**
     * Read from the desktop resource bundle when the class loads. It is also passed to
     * PrefUtils.manageFonts as the preview table's font key.
     */
    public final static String I18N_NAME = ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Desktop").getString("title.CurrentDirectory");

    public ExplorerPrefsPanel(Dimension dimension) {
        fComponent.getAccessibleContext().setAccessibleName(ExplorerResources.getString("prefacc.PrefPanel"));
        fComponent.setName("CurrentDirectoryPrefsPanel");
        // The single column grows to fill the width. Rows alternate gaps and panels. On Unix an
        // extra "p, 3dlu" pair is inserted: history 2, refresh 4, path 6, hidden files 8, buttons
        // 10, then a growing gap at 11. Elsewhere the buttons land on row 8. The row indices used
        // below must match this spec.
        fComponent.setLayout(new FormLayout("fill:d:grow", "3dlu, p, 3dlu, p, 3dlu, p, 3dlu, " + (PlatformInfo.isUnix() ? "p, 3dlu, ":"") + "p, 3dlu:grow"));

        // Create the panels
        fHistoryPanel = new HistoryPanel();
        // The panel constructors read no stored values, except the transparency PreviewAffordance
        // picks up and the tooltip flag read while building the path panel. The cancelChanges call
        // at the end loads the rest.
        fRefreshPanel = new RefreshPanel();
        fPathAffordancePanel = new PathAffordancePanel();
        fHiddenFilesPanel = new HiddenFilesPanel();

        // Create the restore button
        MJButton restoreButton = new MJButton(ExplorerResources.getString("prefs.button.restore"));
        // Refills the controls only. The settings are untouched until commitChanges, and
        // cancelChanges brings the stored values back. The hidden-files panel is reset on every
        // platform, but it is only shown and saved on Unix.
        restoreButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                fHistoryPanel.restoreDefaults();
                fRefreshPanel.restoreDefaults();
                fPathAffordancePanel.restoreDefaults();
                fHiddenFilesPanel.restoreDefaults();
            }
        });

        // Wraps the single restore button in a left-aligned button bar.
        JPanel buttonBar = ButtonBarFactory.buildLeftAlignedBar(restoreButton);

        // Add the panels and button to the panel
        CellConstraints cc = new CellConstraints();
        fComponent.add(fHistoryPanel, cc.xy(1, 2));
        fComponent.add(fRefreshPanel, cc.xy(1, 4));
        fComponent.add(fPathAffordancePanel, cc.xy(1, 6));
        if (PlatformInfo.isUnix()) {
            fComponent.add(fHiddenFilesPanel, cc.xy(1, 8));
        }
        // This row must match the spec above: 10 when the hidden-files row exists, otherwise 8.
        fComponent.add(buttonBar, cc.xy(1, PlatformInfo.isUnix() ? 10 : 8));

        // cancelChanges ignores its argument, so null is enough here. It performs the first load
        // of stored values into the controls.
        cancelChanges(null);
    }

    /**
     * Writes each group in the same order as load. The hidden-files setting is written only on
     * Unix, where its checkbox is actually shown.
     */
    public void commitChanges(PrefsNode prefsNode) {
        fHistoryPanel.save();
        fRefreshPanel.save();
        fPathAffordancePanel.save();
        if (PlatformInfo.isUnix()) {
            fHiddenFilesPanel.save();
        }
    }

    /**
     * No cross-field checks are made. The spinner models and the slider bound the numeric inputs.
     */
    public boolean validateChanges(PrefsNode prefsNode) {
        return true;
    }

    /**
     * Reloads from the current settings and drops unsaved edits, including any factory values the
     * restore button put in the controls.
     */
    public void cancelChanges(PrefsNode prefsNode) {
        fHistoryPanel.load();
        fRefreshPanel.load();
        fPathAffordancePanel.load();
        if (PlatformInfo.isUnix()) {
            fHiddenFilesPanel.load();
        }
    }

    public boolean canDetectPendingEdits(PrefsNode prefsNode) {
        // Pending edits are not tracked by this panel.
        return false;
    }

    public boolean hasPendingEdits(PrefsNode prefsNode) {
        // Edits can't be detected, so always report them as pending.
        return true;
    }

    public JComponent getComponent(PrefsNode prefsNode) {
        return fComponent;
    }

    /**
     * A new PrefsHelp is built on each call. doHelp uses its map path and topic key to open the
     * help topic.
     */
    public PrefsHelp getHelp() {
        return new PrefsHelp(MLHelpServices.getMapfileName("matlab", "matlab_env"), "matlab_env_currentdirectory_prefs");
    }

    public void doHelp() {
        PrefsHelp helpInfo = getHelp();
        MLHelpServices.displayTopic(helpInfo.getHelpMapPath(), helpInfo.getHelpTopicKey());
    }

    public void dispose() {
    }

    /**
     * The size spinner is saved only on commit. The clear button acts at once, outside the commit
     * and cancel cycle.
     */
    private static class HistoryPanel extends MJPanel {

        private MJSpinner iHistorySizeField;

        HistoryPanel() {
            super();
            setName("HistoryPanel");
            getAccessibleContext().setAccessibleName(ExplorerResources.getString("prefacc.HistoryPanel"));
            setBorder(BorderFactory.createTitledBorder(ExplorerResources.getString("prefs.history.title")));

            // The initial value of 10, range 1 to 100, step 1. load overwrites the value right
            // away.
            final SpinnerNumberModel historySizeModel = new SpinnerNumberModel(10, 1, 100, 1);
            iHistorySizeField = new MJSpinner(historySizeModel);
            iHistorySizeField.setName("HistorySizeField");
            iHistorySizeField.setDefaultEditorAccessibleName(ExplorerResources.getString("prefs.history.label"));

            final MJButton historyClearButton = new MJButton(ExplorerResources.getString("prefs.history.clear"));
            historyClearButton.setName("HistoryClearButton");
            historyClearButton.getAccessibleContext().setAccessibleName(ExplorerResources.getString("prefs.history.clear"));
            // Clears the stored history and the component sets' history immediately. Cancelling
            // the dialog does not undo this.
            historyClearButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent actionEvent) {
                    set(ExplorerPrefs.History, new String[0]);
                    CwdComponentSet.clearHistory();
                }
            });

            // Keeps the clear button enabled only while the stored history is non-empty. The state
            // is recomputed on each change to the History setting, such as the clear at the line
            // above.
            SettingAdapter changeListener = new SettingAdapter() {
                public void settingChanged(SettingChangeEvent changeEvent) {
                    historyClearButton.setEnabled(get(ExplorerPrefs.History).length > 0);
                }
            };
            // A registration failure turns into an unchecked exception, so the panel fails to
            // construct.
            try {
                ExplorerPrefs.History.addListener(changeListener);
            } catch (SettingException e) {
                throw new RuntimeException(e);
            }

            // Columns: gap, label (2), spinner (4), a growing gap that pushes the clear button (6)
            // to the right edge, then a final gap.
            setLayout(new FormLayout("3dlu, fill:d, 3dlu, fill:d, 3dlu:grow, fill:d, 3dlu", "3dlu, p, 3dlu"));

            CellConstraints cellConstraints = new CellConstraints();
            add(new MJLabel(ExplorerResources.getString("prefs.history.label")), cellConstraints.xy(2, 2));
            add(iHistorySizeField, cellConstraints.xy(4, 2));
            add(historyClearButton, cellConstraints.xy(6, 2));
        }

        /**
         * The cast holds because the spinner model was built from int values, so it produces
         * Integer values.
         */
        void save() {
            set(ExplorerPrefs.HistorySize, (Integer) iHistorySizeField.getValue());
        }

        void load() {
            // Sets the spinner from the current value of the HistorySize setting. Nothing is
            // validated here.
            iHistorySizeField.setValue(get(ExplorerPrefs.HistorySize));
        }

        void restoreDefaults() {
            // Reads the factory-level value, not the user's, and only shows it in the spinner.
            iHistorySizeField.setValue(get(ExplorerPrefs.HistorySize, SettingLevel.FACTORY));
        }
    }

    /**
     * A checkbox switches automatic refresh on or off. The interval spinner and its label are
     * enabled only while the box is checked.
     */
    private static class RefreshPanel extends MJPanel {

        private final MJCheckBox iAutoRefreshCheck;
        private final MJSpinner iRefreshIntervalField;

        private RefreshPanel() {
            setName("RefreshPanel");
            getAccessibleContext().setAccessibleName(ExplorerResources.getString("prefacc.RefreshPanel"));
            setBorder(BorderFactory.createTitledBorder(ExplorerResources.getString("prefs.autorefresh.title")));

            iAutoRefreshCheck = new MJCheckBox(ExplorerResources.getString("prefs.autorefresh.check"));
            iAutoRefreshCheck.setName("AutoRefreshCheck");
            iAutoRefreshCheck.getAccessibleContext().setAccessibleName(ExplorerResources.getString("prefs.autorefresh.check"));

            // Interval range 3 to 120, step 1. The initial 3 is replaced by load.
            final SpinnerNumberModel refreshIntervalModel = new SpinnerNumberModel(3, 3, 120, 1);
            iRefreshIntervalField = new MJSpinner(refreshIntervalModel);
            iRefreshIntervalField.setName("AutoRefreshIntervalField");
            iRefreshIntervalField.setDefaultEditorAccessibleName(ExplorerResources.getString("prefs.autorefresh.label"));

            setLayout(new FormLayout("3dlu, fill:d, 3dlu:grow", "3dlu, p, 3dlu, p, 3dlu"));
            final CellConstraints cellConstraints = new CellConstraints();

            final MJLabel refreshIntervalLabel = new MJLabel(ExplorerResources.getString("prefs.autorefresh.label"));

            add(iAutoRefreshCheck, cellConstraints.xy(2, 2));
            add(createIndentedPair(refreshIntervalLabel, iRefreshIntervalField), cellConstraints.xy(2, 4));
            // The label and spinner start disabled, since the box is unchecked at this point. The
            // listener added here then re-enables them whenever load or restore checks the box.
            dependOnCheckBox(iAutoRefreshCheck, refreshIntervalLabel, iRefreshIntervalField);
        }

        /**
         * Both values are written even when auto-refresh is off, so the chosen interval is kept
         * for later.
         */
        void save() {
            set(ExplorerPrefs.AutoRefresh, iAutoRefreshCheck.isSelected());
            set(ExplorerPrefs.AutoRefreshInterval, (Integer) iRefreshIntervalField.getValue());
        }

        void load() {
            iAutoRefreshCheck.setSelected(get(ExplorerPrefs.AutoRefresh));
            iRefreshIntervalField.setValue(get(ExplorerPrefs.AutoRefreshInterval));
        }

        void restoreDefaults() {
            iAutoRefreshCheck.setSelected(get(ExplorerPrefs.AutoRefresh, SettingLevel.FACTORY));
            iRefreshIntervalField.setValue(get(ExplorerPrefs.AutoRefreshInterval, SettingLevel.FACTORY));
        }
    }

    /**
     * A single checkbox for ShowHiddenFiles. The outer class adds, loads and saves it only on
     * Unix.
     */
    private static class HiddenFilesPanel extends MJPanel {

        private final MJCheckBox iHiddenFilesCheck = new MJCheckBox(ExplorerResources.getString("prefs.hiddenfiles.check"));

        private HiddenFilesPanel() {
            iHiddenFilesCheck.setName("HiddenFilesCheck");
            iHiddenFilesCheck.getAccessibleContext().setAccessibleName(ExplorerResources.getString("prefs.hiddenfiles.check"));

            final CellConstraints cc = new CellConstraints();
            setLayout(new FormLayout("3dlu, fill:d, 3dlu:grow", "3dlu, p, 3dlu"));
            add(iHiddenFilesCheck, cc.xy(2, 2));
            setBorder(BorderFactory.createTitledBorder(ExplorerResources.getString("prefs.hiddenfiles.title")));
        }

        void save() {
            set(ExplorerPrefs.ShowHiddenFiles, iHiddenFilesCheck.isSelected());
        }

        void load() {
            iHiddenFilesCheck.setSelected(get(ExplorerPrefs.ShowHiddenFiles));
        }

        void restoreDefaults() {
            iHiddenFilesCheck.setSelected(get(ExplorerPrefs.ShowHiddenFiles, SettingLevel.FACTORY));
        }

    }

    /**
     * The master checkbox controls whether the colouring is used at all. It enables the
     * transparency slider, its label and the tooltip checkbox, and it turns the affordance and
     * tooltip on or off in the preview.
     */
    private static class PathAffordancePanel extends MJPanel {

        private final MJCheckBox iCheckBox;
        private final MJCheckBox iToolTipCheckBox;
        private final MJSlider iTransparencySlider;
        private final MJLabel iTransparencyLabel;
        private final PreviewPane iPreviewPane;

        PathAffordancePanel() {
            setBorder(new TitledBorder(ExplorerResources.getString("prefs.color.title")));
            iCheckBox = new MJCheckBox(ExplorerResources.getString("prefs.path.affordance"));
            iCheckBox.setName("currentfolder.path.affordance.ColorPicker");
            // Widens the preview to at least the tooltip checkbox's width. The null check is
            // needed because this can run before iToolTipCheckBox is assigned further down in this
            // constructor.
            iPreviewPane = new PreviewPane() {
                @Override
                public Dimension getPreferredSize() {
                    if (iToolTipCheckBox == null) {
                        return super.getPreferredSize();
                    }
                    return new Dimension((int) Math.max(super.getPreferredSize().getWidth(), iToolTipCheckBox.getPreferredSize().getWidth()),
                            (int) super.getPreferredSize().getHeight());
                }
            };
            iTransparencyLabel = new MJLabel(ExplorerResources.getString("prefs.path.affordance.transparency"));

            // Range 0 to 90, starting at 40. The preferred width is |tooltip checkbox width −
            // label width| − 3, so the label and slider row ends near the tooltip checkbox's right
            // edge. For example, 200 and 80 give a width of 117.
            iTransparencySlider = new MJSlider(0, 90, 40) {
                @Override
                public Dimension getPreferredSize() {
                    if (iToolTipCheckBox == null) {
                        return super.getPreferredSize();
                    }
                    return new Dimension(
                            (int) Math.abs(iToolTipCheckBox.getPreferredSize().getWidth() - iTransparencyLabel.getPreferredSize().getWidth()) - 3,
                            (int) super.getPreferredSize().getHeight());
                }
            };
            iTransparencySlider.setName("TransparencyField");
            iTransparencySlider.getAccessibleContext().setAccessibleName(
                    ExplorerResources.getString("prefs.path.affordance.transparency"));
            // Sends every slider move straight to the preview, so the fade is shown before
            // anything is saved.
            iTransparencySlider.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent event) {
                    iPreviewPane.setPercent(iTransparencySlider.getValue());
                }
            });

            iToolTipCheckBox = new MJCheckBox(ExplorerResources.getString("prefs.path.affordance.tooltip"));
            // Its tooltip setting is kept by PathAffordance rather than in ExplorerPrefs, and load
            // reads it again the same way.
            iToolTipCheckBox.setSelected(PathAffordance.isToolTipEnabled());
            iToolTipCheckBox.setName("currentfolder.path.affordance.tooltip");
            // The preview tooltip is shown only when both this box and the master box are checked.
            iToolTipCheckBox.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent event) {
                    iPreviewPane.setToolTipVisible(iCheckBox.isSelected() && iToolTipCheckBox.isSelected());
                }
            });

            // Rows: master checkbox (2), indented label and slider (4), indented tooltip checkbox
            // (6), indented preview (8), then a growing gap.
            setLayout(new FormLayout("3dlu, fill:d, 3dlu", "3dlu, p, 3dlu, p, 3dlu, p, 3dlu, p, 3dlu:grow"));

            CellConstraints cc = new CellConstraints();
            add(iCheckBox, cc.xy(2, 2));

            add(createIndentedPair(iTransparencyLabel, iTransparencySlider), cc.xy(2, 4));
            add(indent(iToolTipCheckBox), cc.xy(2, 6));
            add(indent(iPreviewPane), cc.xy(2, 8));
            // The body mirrors the explicit updates in load. Changes to one should be made in the
            // other as well.
            iCheckBox.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent event) {
                    iTransparencySlider.setEnabled(iCheckBox.isSelected());
                    iToolTipCheckBox.setEnabled(iCheckBox.isSelected());
                    iTransparencyLabel.setEnabled(iCheckBox.isSelected());
                    iPreviewPane.setAffordanceVisible(iCheckBox.isSelected());
                    iPreviewPane.setToolTipVisible(iCheckBox.isSelected() && iToolTipCheckBox.isSelected());
                }
            });
        }

        /**
         * The tooltip choice is stored through PathAffordance, while enabled and transparency go
         * to ExplorerPrefs.
         */
        void save() {
            set(ExplorerPrefs.PathAffordanceEnabled, iCheckBox.isSelected());
            set(ExplorerPrefs.PathAffordanceTransparency, iTransparencySlider.getValue());
            PathAffordance.setToolTipEnabled(iToolTipCheckBox.isSelected());
        }

        /**
         * setSelected fires the item listener only when the state changes, so the enabled states
         * and preview flags are set explicitly here as well.
         */
        void load() {
            iCheckBox.setSelected(get(ExplorerPrefs.PathAffordanceEnabled));
            iTransparencyLabel.setEnabled(iCheckBox.isSelected());
            iTransparencySlider.setEnabled(iCheckBox.isSelected());
            iToolTipCheckBox.setEnabled(iCheckBox.isSelected());
            // Setting the slider fires its change listener, which passes the loaded transparency
            // to the preview.
            iTransparencySlider.setValue(get(ExplorerPrefs.PathAffordanceTransparency));
            iPreviewPane.setAffordanceVisible(iCheckBox.isSelected());
            iPreviewPane.setToolTipVisible(iCheckBox.isSelected() && iToolTipCheckBox.isSelected());
            // Applied last. If this changes the selection, the tooltip listener recomputes the
            // preview flag set just above from the new state.
            iToolTipCheckBox.setSelected(PathAffordance.isToolTipEnabled());
        }

        /**
         * The tooltip default is a fixed true, not a factory-level setting. The item and change
         * listeners carry each new value into the preview.
         */
        void restoreDefaults() {
            iCheckBox.setSelected(get(ExplorerPrefs.PathAffordanceEnabled, SettingLevel.FACTORY));
            iTransparencySlider.setValue(get(ExplorerPrefs.PathAffordanceTransparency, SettingLevel.FACTORY));
            iToolTipCheckBox.setSelected(true);
        }
    }

    /**
     * A disabled grouping table holding the three sample rows. It shows the path affordance and
     * paints a tooltip icon over itself.
     */
    private static class PreviewPane extends MJPanel {

        private final GroupingTable<Document> iTable;

        private final PreviewAffordance iPathAffordance = new PreviewAffordance();

        /**
         * null until setToolTipVisible is first called. Until then, paint falls back to the stored
         * PathAffordance tooltip preference.
         */
        private Boolean iToolTipVisible;

        PreviewPane() {
            // Two columns, icon and name, each reading its cell from a Document method reference
            // and listed together as one GroupingTablePair.
            final GroupingTableColumn<Document> icon = new GroupingTableColumn<Document>("icon", "", true, Document::getIcon);
            final GroupingTableColumn<Document> name = new GroupingTableColumn<Document>("name", ExplorerResources.getString("table.name"), true, Document::getName);
            final List<GroupingTableColumn> columns = Arrays.asList(icon, name);
            final List<GroupingTablePair> pairs = Arrays.asList(new GroupingTablePair(icon, name));

            GroupingTableConfiguration configuration = new GroupingTableConfiguration(columns, pairs);
            configuration.addAffordance(iPathAffordance);
            // The grouping model is built from this configuration, which already has the preview
            // affordance added.
            GroupingTableModel model = new GroupingTableModel(configuration, null);
            iTable = new GroupingTable<Document>(model) {
                @Override
                public void paint(Graphics graphics) {
                    super.paint(graphics);
                    int tooltipIconPosition = 0;
                    for (int i = 0; i < iTable.getRowCount(); i++) {
                        NonRectangularCellRenderer renderer = (NonRectangularCellRenderer) iTable.getCellRenderer(i, iTable.getColumnCount() - 1);
                        int j = 0;
                        int height = (int) iTable.getCellRect(0, iTable.getColumnCount() - 1, true).getHeight() / 2;
                        boolean found = false;
                        for (j = 0; j < iTable.getWidth(); j += 5) {
                            final boolean onAffordance = renderer.allowRightClickSelection(new Point(j, height));
                            if (!onAffordance && found) {
                                break;
                            }
                            found |= onAffordance;
                        }
                        tooltipIconPosition = Math.max(tooltipIconPosition, j + 20);
                    }
                    // Clamps the icon so it ends 2 pixels inside the right edge. This also covers
                    // rows where no hit was found and j ran past the width.
                    tooltipIconPosition = Math.min(tooltipIconPosition,
                            iTable.getWidth() - DocumentIcon.TOOLTIP.getIcon().getIconWidth() - 2);
                    // Drawn at y = 2 when visibility was set to true, or, if it was never set,
                    // when the stored tooltip preference is on.
                    if ((iToolTipVisible == null && PathAffordance.isToolTipEnabled()) || (iToolTipVisible != null && iToolTipVisible)) {
                        DocumentIcon.TOOLTIP.getIcon().paintIcon(this, graphics, tooltipIconPosition, 2);
                    }
                }
            };
            // Tooltips are removed and the table is disabled, so the sample rows only show the
            // effect and do not react to the user.
            ToolTipSupport.uninstall(iTable);
            iTable.setEnabled(false);
            // One transaction adds all three sample documents, and the change is applied to the
            // model in a single step.
            GroupingTableTransaction transaction = new GroupingTableTransaction();
            transaction.add(GroupingTableTransaction.Type.ADD, sNotOnPathFolder);
            transaction.add(GroupingTableTransaction.Type.ADD, sOnPathFolder);
            transaction.add(GroupingTableTransaction.Type.ADD, sSampleMFile);
            iTable.getGroupingModel().change(transaction);

            setLayout(new BorderLayout());
            add(iTable, BorderLayout.CENTER);
            // Passes the table to PrefUtils for font, text colour and background handling, with
            // I18N_NAME as the font key.
            PrefUtils.manageFonts(iTable, I18N_NAME);
            PrefUtils.manageTextColor(iTable);
            PrefUtils.manageBackgroundColor(iTable);
        }

        /**
         * The pane reports the table's size, so the layout sizes the preview to its rows.
         */
        @Override
        public Dimension getPreferredSize() {
            return iTable.getPreferredSize();
        }

        public void setPercent(int value) {
            iPathAffordance.setPercent(value);
        }

        /**
         * Once the pane joins a displayable hierarchy, it asks for layout and paint again so its
         * size and the tooltip icon are recomputed.
         */
        @Override
        public void addNotify() {
            super.addNotify();
            revalidate();
            repaint();
        }

        /**
         * Removing first means repeated true calls leave a single registration, and false leaves
         * none.
         */
        public void setAffordanceVisible(boolean b) {
            iTable.getConfiguration().removeAffordance(iPathAffordance);
            if (b) {
                iTable.getConfiguration().addAffordance(iPathAffordance);
            }
        }

        /**
         * Only stores the flag and asks for layout and paint. The overridden table paint reads the
         * flag when it runs again.
         */
        public void setToolTipVisible(boolean b) {
            iToolTipVisible = b;
            revalidate();
            repaint();
        }
    }

    /**
     * The preview's path affordance: it always shows, has no special tooltip, and grays out the
     * sample rows not on the path (their own flag, not the real search path) by the chosen
     * transparency. The cast relies on the table holding only PreviewDocument rows.
     */
    private static class PreviewAffordance implements Affordance<Document> {
        /**
         * Fans change events out to the listeners registered through addChangeListener. setPercent
         * fires them so the rows are re-styled.
         */
        private final MulticastChangeListener fListener = new MulticastChangeListener();
        /**
         * Starts from the stored transparency when the pane is built. Each slider move then
         * replaces it through setPercent.
         */
        private int fPercent = get(ExplorerPrefs.PathAffordanceTransparency);
        private final ColorStyle fGrayedOutStyle = new ColorStyle() {
            // Moves each colour channel from the foreground towards the background by fPercent.
            // For example, foreground 0 and background 255 at 40 give 102.
            public Color getForegroundColor(JComponent c) {
                Color fore = c.getForeground();
                Color back = c.getBackground();
                return new Color(fade(fore.getRed(), back.getRed()), fade(fore.getGreen(), back.getGreen()), fade(fore.getBlue(), back.getBlue()));
            }

            // The same percentage ghosts the icon. A null default icon stays null.
            public Icon getIcon(JComponent c, Icon defaultIcon) {
                return defaultIcon == null ? null : IconUtils.createGhostedIcon(defaultIcon, fPercent);
            }
        };

        /**
         * Multiplying before dividing keeps precision. Integer division truncates towards zero.
         * For example, from 200 to 50 at 40 gives 200 + (−150·40)/100 = 140, and 0 leaves the
         * colour unchanged.
         */
        private int fade(int from, int to) {
            return from + (to - from) * fPercent / 100;
        }

        /**
         * Only documents flagged off the path get an entry. On-path rows have no effect and draw
         * normally.
         */
        public Map<Document, DisplayEffects> getDisplayEffects(List<Document> documents) {
            Map<Document, DisplayEffects> effects = new HashMap<Document, DisplayEffects>();
            for (Document document : documents) {
                if (!((PreviewDocument) document).isOnPath()) {
                    effects.put(document, new DisplayEffects((ClosableToolTipData) null, fGrayedOutStyle));
                }
            }
            return effects;
        }

        /**
         * Stores the new percentage and fires a change event through fListener, so the rows are
         * styled again with the new fade.
         */
        void setPercent(int percent) {
            fPercent = percent;
            fListener.stateChanged(new ChangeEvent(this));
        }

        public void addChangeListener(ChangeListener listener) {
            fListener.addChangeListener(listener);
        }

        public void removeChangeListener(ChangeListener listener) {
            fListener.removeChangeListener(listener);
        }
    }

    /**
     * The dependent components follow the checkbox's selected state, both right away and after
     * each item event.
     */
    private static void dependOnCheckBox(final MJCheckBox argCheck, final Component... argDependents) {
        // Start out depending properly
        for (Component component : argDependents) {
            component.setEnabled(argCheck.isSelected());
        }

        // Add item listener to update things when checked changes
        argCheck.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                for (Component component : argDependents) {
                    component.setEnabled(argCheck.isSelected());
                }
            }
        });
    }

    // Puts a leading indent before the given component.
    private static JComponent indent(JComponent lowerComponent) {
        // A 12dlu leading column, with the component in the second column.
        final MJPanel parent = new MJPanel(new FormLayout("12dlu, fill:d", "p"));
        parent.add(lowerComponent, new CellConstraints().xy(2, 1));
        return parent;
    }

    // Similar to the other indent function, but doesn't nest the components
    // in separate containers
    private static JComponent createIndentedPair(MJLabel label, JComponent component) {
        // A 14dlu indent, then the label, a 3dlu gap and the component, all in one row.
        final MJPanel panel = new MJPanel(new FormLayout("14dlu, fill:d, 3dlu, fill:d", "p"));
        final CellConstraints constr = new CellConstraints();
        panel.add(label, constr.xy(2, 1));
        panel.add(component, constr.xy(4, 1));
        return panel;
    }

    // The settings' checked exceptions are rethrown unchecked, as the settings' other callers do.
    private static <T> T get(Setting<T> setting, SettingLevel... level) {
        try {
            // Only the first level is used. Without one, the setting's current value is returned.
            return level.length == 0 ? setting.get() : setting.get(level[0]);
        } catch (SettingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes the value to the setting. A SettingException is rethrown unchecked, like in get
     * above.
     */
    private static <T> void set(Setting<T> setting, T value) {
        try {
            setting.set(value);
        } catch (SettingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A fixed sample row with a name and two flags. The Document methods return constants or
     * values built from those fields.
     */
    private static class PreviewDocument implements Document {
        private final String fName;
        private final Icon fIcon;
        private final boolean fDirectory;
        private final boolean fOnPath;

        PreviewDocument(String name, boolean argDirectory, boolean argOnPath) {
            fName = name;
            // Folders take the icon of the folder returned by Matlab.matlabRoot(). Files take the
            // FileTypeIcon.M icon.
            fIcon =  argDirectory ? MLFileIconUtils.getFileIcon(new File(Matlab.matlabRoot()), true) : FileTypeIcon.M.getIcon();
            fDirectory = argDirectory;
            fOnPath = argOnPath;
        }

        boolean isOnPath() {
            return fOnPath;
        }

        public String getName() {
            return fName;
        }

        public Icon getOpenIcon() {
            return fIcon;
        }

        public Icon getIcon() {
            return fIcon;
        }

        public String getDescription() {
            return "";
        }

        public Date getDateModified() {
            // A new date is taken from the current time on each call.
            return Calendar.getInstance().getTime();
        }

        public long getSize() {
            return 0;
        }

        public String getTypeName() {
            return "";
        }

        public File getFile() {
            // A File built from the display name alone, so it is a relative path named after the
            // sample text.
            return new File(fName);
        }

        public boolean isDirectory() {
            return fDirectory;
        }

        public boolean exists() {
            return true;
        }

        public boolean isAppropriateOnPath() {
            return true;
        }

        public String getSpecialPathToolTipText() {
            return null;
        }

        public ExtraInfo getExtraInfo() {
            return null;
        }

        public void getDetailPanel(DetailPanelReceiver callback) {
            // The callback gets a null panel with COMPLETED status straight away, on the caller's
            // thread.
            callback.receive(null, Status.COMPLETED);
        }

        public FileWithAttributes getFileWithAttributes() {
            // Size 0, the current time as modified date, and the directory flag from the
            // constructor.
            return new FileWithAttributes(getFile(), 0, getDateModified().getTime(), fDirectory);
        }
    }
}
