/*
 * Builds the shared Import Tool toolstrip tab. The protected init methods append four sections to
 * the tab model in a fixed order: selection (range box and header-row spinner), imported data
 * (output-type combo and text options button), unimportable-cell rules (scrollable rule list) and
 * import. The import section holds either a split button with a code-generation menu or a plain
 * button, chosen by fShowCodeGeneration when the section is built. Import and code-generation
 * requests go to the Importer given through setImporter. importData disables the tab and shows a
 * wait cursor, and a later setEnabled(true) undoes that.
 */
package com.mathworks.mlwidgets.importtool;

import static com.jgoodies.forms.layout.CellConstraints.CENTER;
import static com.jgoodies.forms.layout.CellConstraints.FILL;
import static com.jgoodies.forms.layout.CellConstraints.RIGHT;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJSpinner;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolstrip.DefaultToolstripTab;
import com.mathworks.toolstrip.ToolstripSection;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.components.ButtonOrientation;
import com.mathworks.toolstrip.components.PopupListener;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.components.TSComboBox;
import com.mathworks.toolstrip.components.TSLabel;
import com.mathworks.toolstrip.components.TSScrollPane;
import com.mathworks.toolstrip.components.TSSplitButton;
import com.mathworks.toolstrip.components.popups.ListActionEvent;
import com.mathworks.toolstrip.components.popups.ListActionListener;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.toolstrip.plaf.LAFUtil;
import com.mathworks.toolstrip.sections.SectionBuilder;
import com.mathworks.toolstrip.sections.ToolstripSections;
import com.mathworks.util.ResolutionUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.text.JTextComponent;

/**
 * Basic components and functionality common to the import tabs in the Import Tool
 * toolstrip.
 */

public abstract class ImportToolstripTab extends DefaultToolstripTab implements ImportDataSource {

    /***********************************************************************
     * Common state
     **********************************************************************/
    protected WorksheetRangeEditBox fRangeEditBox;

    /**
     * Built by addUnimportableCellsSection; importData commits it and setEnabled toggles it.
     */
    protected WorksheetRuleList fWorksheetRuleList;

    /**
     * Split import button, built only when fShowCodeGeneration is true as the import section is
     * added; otherwise it stays null.
     */
    protected TSSplitButton fImportSBtn;

    /**
     * Plain import button, built only when fShowCodeGeneration is false as the import section is
     * added; otherwise it stays null.
     */
    protected TSButton fImportBtn;

    /**
     * Receives every import and code-generation call; stays null until setImporter, so it must be
     * set before any button is used.
     */
    protected Importer fImporter;

    /**
     * The three generation actions exist only in code-generation mode, and the import popup lists
     * an entry only while its action is enabled.
     */
    protected MJAbstractAction fGenerateScript;

    protected MJAbstractAction fGenerateLiveScript;

    protected MJAbstractAction fGenerateFunction;

    /**
     * Created empty and disabled in addImportedDataSection; no items are added in this class.
     */
    protected TSComboBox fTargetComboBox;
    
    /**
     * Spinner for the header row, limited to 1..1000 by setupHeaderRowSpinner.
     */
    protected ReverseSpinner fHeaderRowSpinner;

    /**
     * Read by addImportSection to pick the button, and again by every method that later reaches
     * that button.
     */
    protected boolean fShowCodeGeneration = true;

    /**
     * Kept so updateUnimportableSection can validate and repaint the built rules section.
     */
    private ToolstripSection fUnimportableToolstripSection;

    private TSScrollPane fUnimportableScrollPane;

    /**
     * Never assigned in this class; getMoreOptionsComboBox returns whatever a subclass stores, or
     * null.
     */
    protected MoreOptionsDropDownButton fMoreOptionsCombo;

    protected MoreOptionsDropDownButton fTextOptionsDropDown;
    
    public ImportToolstripTab() {
        // The title resource is read twice: once with the mnemonic marker excised for display, and
        // once below to pull out the mnemonic character.
        super("importData", MJUtilities.exciseMnemonic(ImportToolUtils.getResourceString("toolstrip.importtabtitle")));
        // Set the mnemonic if there is one
        char mnemonicChar = MJUtilities.findMnemonic(ImportToolUtils.getResourceString("toolstrip.importtabtitle"));
        // findMnemonic yields 0 when the title has no mnemonic, and then no attribute is set.
        if (mnemonicChar != 0)
        { 
            this.setAttribute(ToolstripTab.MNEMONIC, String.valueOf(mnemonicChar));
        }
    }

    boolean getShowCodeGeneration() {
        return fShowCodeGeneration;
    }

    /**
     * Must be called before init, because the import section reads the flag only once to decide
     * which button to build.
     */
    void setShowCodeGeneration(boolean codeGeneration) {
        fShowCodeGeneration = codeGeneration;
    }

    /** Add a combo box for selecting the data type of the imported variable(s). */
    protected void addImportedDataSection()
    {
        // Starts disabled; setEnabled(true) is what enables it.
        fTargetComboBox = new TSComboBox();
        fTargetComboBox.setRenderer(new TargetCellRenderer());    
        fTargetComboBox.setName("WorkspaceToolstrip:ImportAsCombo");
        String tooltip = ImportToolUtils.getResourceString("toolstrip.targettooltip");
        fTargetComboBox.setToolTipText(tooltip);
        fTargetComboBox.setEnabled(false);

        SectionBuilder importedDataSection = ToolstripSections.newSectionBuilder("importedData", ImportToolUtils
                .getResourceString("toolstrip.importdatalabel"));
        importedDataSection.add(new TSLabel(ImportToolUtils.getResourceString("toolstrip.outputType")));
        importedDataSection.add(fTargetComboBox);

        //add a text options button
        fTextOptionsDropDown = new MoreOptionsDropDownButton(ImportToolUtils.getResourceString("toolstrip.textOptions"), false, false, true, "TextOptionsButton");
        fTextOptionsDropDown.setCloseOnSelection(true);
        // The width is the label's pixel width plus 40 pixels of padding, scaled for screen
        // resolution: a 60-pixel label gives 100 before scaling. The height is copied unscaled
        // from the combo so both controls line up.
        FontMetrics fontMetrics = fTargetComboBox.getFontMetrics(fTargetComboBox.getFont());
        int buttonWidth = fontMetrics.stringWidth(ImportToolUtils.getResourceString("toolstrip.textOptions")) + 40;
        //make button height the same as the combo box
        int buttonHeight = fTargetComboBox.getPreferredSize().height;
        Dimension buttonDimension = new Dimension(ResolutionUtils.scaleSize(buttonWidth), buttonHeight);
        fTextOptionsDropDown.setPreferredSize(buttonDimension);
        importedDataSection.add(fTextOptionsDropDown);

        // Sections are appended to the model in call order, so the order of calls in init sets
        // their order on screen.
        getModel().add(importedDataSection.build());
    }


    /**
     * Draws each ImportClient.Target with its icon before the text, using fixed black text and a
     * grey or white background in place of the look-and-feel colours.
     */
    private static class TargetCellRenderer extends DefaultListCellRenderer {
        TargetCellRenderer() {
            this.setHorizontalTextPosition(SwingConstants.TRAILING);
            this.setIconTextGap(4);
            this.setBorder(BorderFactory.createEmptyBorder(4, 2, 4, 0));
        }

        public Component getListCellRendererComponent(final JList list, final Object value, final int index,
                final boolean isSelected, final boolean cellHasFocus) {
            JLabel component = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            // A null value keeps the default rendering; any other value must be an
            // ImportClient.Target, or the cast throws ClassCastException.
            if (value != null) {
                component.setText(value.toString());
                component.setIcon(((ImportClient.Target) value).getIcon());
            }
            // Made opaque so the fixed background below is actually painted.
            component.setOpaque(true);
            component.setForeground(Color.BLACK);
            if (isSelected) {
                component.setBackground(new Color(0xC5C5C5));
            } else {
                component.setBackground(Color.WHITE);
            }
            return component;
        }
    }

    protected void addSelectionSection(String placeholder) {
        // The columns are the right-aligned label, a 5px gap and an 80px field. The rows are a 5px
        // gap, range, a 5px gap and header row, so labels and controls sit in rows 2 and 4.
        FormLayout selectionPanelLayout = new FormLayout("left:pref,5px,80px", "5px,pref,5px,pref");
        MJPanel selectionPanel = new MJPanel(selectionPanelLayout);
        CellConstraints cc = new CellConstraints();

        selectionPanel.add(new TSLabel(ImportToolUtils.getResourceString("toolstrip.rangelabel")), cc.xy(1, 2, RIGHT, CENTER));
        selectionPanel.add(new TSLabel(ImportToolUtils.getResourceString("toolstrip.variablenameslabel")), cc.xy(1, 4,
                RIGHT, CENTER));

        // The placeholder argument is handed straight to the range box.
        fRangeEditBox = new WorksheetRangeEditBox(placeholder);
        fRangeEditBox.setComponentNames("WorksheetToolstrip:Range");
        selectionPanel.add(fRangeEditBox, cc.xy(3, 2, FILL, CENTER));
        fHeaderRowSpinner = setupHeaderRowSpinner();

        selectionPanel.add(fHeaderRowSpinner, cc.xy(3, 4, FILL, CENTER));

        SectionBuilder selectionSection = ToolstripSections.newSectionBuilder("selection",
                ImportToolUtils.getResourceString("toolstrip.selectionheading"));
        selectionSection.add(selectionPanel);

        getModel().add(selectionSection.build());
    }

    protected void addUnimportableCellsSection(boolean autoGenerateRuleEnabled) {

        // The auto-generate flag comes from the three-argument init and is false through the
        // shorter overloads.
        fWorksheetRuleList = new WorksheetRuleList(autoGenerateRuleEnabled);
        fUnimportableScrollPane = new TSScrollPane(fWorksheetRuleList);
        // The vertical scrollbar is always shown, so the section width stays the same as rules are
        // added or removed.
        fUnimportableScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        
        SectionBuilder unimportableRulesSection = ToolstripSections.newSectionBuilder("unimportableCells",
                ImportToolUtils.getResourceString("toolstrip.rulesheading"));
        unimportableRulesSection.add(fUnimportableScrollPane);
        // Built before it is added to the model so the field can be kept for later relayout.
        fUnimportableToolstripSection = unimportableRulesSection.build();
        getModel().add(fUnimportableToolstripSection);
        
        /**
         * Add a listener to the rule list which redraws the rule section when the rules in the rules table change.
         */
        fWorksheetRuleList.addWorksheetRuleListener(new WorksheetRuleListener() {
            
            // The rule list passed in is ignored; every change just triggers a relayout.
            public void ruleChanged(List<WorksheetRule> rules) {
                /* update the rule section. */
                updateUnimportableSection();
            }
        });
    }

    /**
     * Relayout runs from the inside out: scroll pane, then the rules section, then the whole tab,
     * so a size change in the list reaches the outer container. It needs
     * addUnimportableCellsSection to have run first.
     */
    void updateUnimportableSection() {
        fUnimportableScrollPane.revalidate();
        fUnimportableScrollPane.repaint();
        /* Update the internal components. */
        fUnimportableToolstripSection.getComponent().validate();
        fUnimportableToolstripSection.getComponent().repaint();
        /* Update the components of the outer container. */
        getComponent().revalidate();
        getComponent().repaint();
    }

    protected void addImportSection(String importbtntooltip) {
        if (fShowCodeGeneration) {
            addImportSectionWithCodeGeneration(importbtntooltip);
        } else {
            addImportSectionWithNoCodeGeneration(importbtntooltip);
        }
    }

    private void addImportSectionWithCodeGeneration(String importbtntooltip) {
        // Icon loaded from the classpath resource; the button shows the title above it once set
        // vertical.
        fImportSBtn = new TSSplitButton(ImportToolUtils.getResourceString("toolstrip.importbtntitle"), new ImageIcon(
                ImportToolstripTab.class.getResource("/com/mathworks/mlwidgets/importtool/resources/import.png")));

        fImportSBtn.setToolTipText(importbtntooltip);
        fImportSBtn.setName("WorksheetToolstrip:fImportBtn");
        fImportSBtn.setFocusable(true);
        // Starts disabled until setImportButtonEnabled or setEnabled turns it on.
        fImportSBtn.setEnabled(false);

        // Listeners
        fGenerateScript = new MJAbstractAction(ImportToolUtils.getResourceString("toolstrip.scriptmenulabel")) {
            public void actionPerformed(ActionEvent e) {
                generateScript();
            }
        };
        // The component names let each action be found by name; the actions are reached only
        // through the popup list below.
        fGenerateScript.setComponentName("WorksheetToolstrip:GenerateScriptMenu");

        fGenerateLiveScript = new MJAbstractAction(ImportToolUtils.getResourceString("toolstrip.livescriptmenulabel")) {
            public void actionPerformed(ActionEvent e) {
                generateLiveScript();
            }
        };
        fGenerateLiveScript.setComponentName("WorksheetToolstrip:GenerateLiveScriptMenu");

        fGenerateFunction = new MJAbstractAction(ImportToolUtils.getResourceString("toolstrip.functionmenulabel")) {
            public void actionPerformed(ActionEvent e) {
                generateFunction();
            }
        };
        fGenerateFunction.setComponentName("WorksheetToolstrip:GenerateFunctionMenu");

        // The arrow part opens the list from ImportPopupListener, while a click on the main part
        // goes straight to importData.
        fImportSBtn.setPopupListener(new ImportPopupListener());
        fImportSBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                importData();
            }
        });

        SectionBuilder importSection = ToolstripSections.newSectionBuilder("ImportButton",
                ImportToolUtils.getResourceString("toolstrip.importheading"),1);
        // Vertical orientation puts the large icon above the label.
        fImportSBtn.setOrientation(ButtonOrientation.VERTICAL);
        importSection.add(fImportSBtn);

        getModel().add(importSection.build());
    }

    /**
     * In this mode the generation actions are never created, so their getters return null.
     */
    private void addImportSectionWithNoCodeGeneration(String importbtntooltip) {
        fImportBtn = new TSButton(ImportToolUtils.getResourceString("toolstrip.importbtntitle"), new ImageIcon(
                ImportToolstripTab.class.getResource("/com/mathworks/mlwidgets/importtool/resources/import.png")));

        fImportBtn.setToolTipText(importbtntooltip);
        fImportBtn.setName("WorksheetToolstrip:fImportBtn");
        fImportBtn.setFocusable(true);
        fImportBtn.setEnabled(false);

        fImportBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                importData();
            }
        });

        SectionBuilder importSection = ToolstripSections.newSectionBuilder("ImportButton",
                ImportToolUtils.getResourceString("toolstrip.importheading"),1);
        fImportBtn.setOrientation(ButtonOrientation.VERTICAL);
        importSection.add(fImportBtn);

        getModel().add(importSection.build());
    }

    /**
     * Needs the selection section to have been built, since both fields are created there.
     */
    public void cleanup() {
        fHeaderRowSpinner.cleanup();
        fRangeEditBox.cleanup();       
    }

    MoreOptionsDropDownButton getMoreOptionsComboBox() {
        return fMoreOptionsCombo;
    }

    MoreOptionsDropDownButton getTextOptionsComboBox() {
        return fTextOptionsDropDown;
    }

    /**
     * Builds a new popup list each time it opens, so the current enabled state of the generation
     * actions is read on every popup. Each constant is both the item name and its resource key.
     */
    private class ImportPopupListener implements PopupListener, ListActionListener {

        static final String TOOLSTRIP_SCRIPT_MENU_LABEL = "toolstrip.scriptmenulabel";

        static final String TOOLSTRIP_LIVESCRIPT_MENU_LABEL = "toolstrip.livescriptmenulabel";

        static final String TOOLSTRIP_FUNCTION_MENU_LABEL = "toolstrip.functionmenulabel";

        static final String TOOLSTRIP_IMPORT_MENU_LABEL = "toolstrip.importmenulabel";

        public void onPopupEvent(JComponent component, PopupListener.PopupCallback callback) {
            callback.show(createList());
        }

        private PopupList createList() {
            ArrayList<ListItem> items = new ArrayList<ListItem>();

            // Import is always the first entry. The others follow in the order live script,
            // script, function, each only if its action is enabled: with only the script action
            // enabled the list is Import, Script.
            items.add(ListItem.newItem(TOOLSTRIP_IMPORT_MENU_LABEL, ImportToolUtils
                    .getResourceString(TOOLSTRIP_IMPORT_MENU_LABEL)));
            if (fGenerateLiveScript.isEnabled()) {
                items.add(ListItem.newItem(TOOLSTRIP_LIVESCRIPT_MENU_LABEL, ImportToolUtils
                        .getResourceString(TOOLSTRIP_LIVESCRIPT_MENU_LABEL)));
            }
            if (fGenerateScript.isEnabled()) {
                items.add(ListItem.newItem(TOOLSTRIP_SCRIPT_MENU_LABEL, ImportToolUtils
                        .getResourceString(TOOLSTRIP_SCRIPT_MENU_LABEL)));
            }
            if (fGenerateFunction.isEnabled()) {
                items.add(ListItem.newItem(TOOLSTRIP_FUNCTION_MENU_LABEL, ImportToolUtils
                        .getResourceString(TOOLSTRIP_FUNCTION_MENU_LABEL)));
            }

            // The list registers this listener, so a selection comes back to listItemSelected.
            PopupList list = new PopupList(items.toArray(new ListItem[items.size()]));
            list.setListStyle(ListStyle.TEXT_ONLY);
            list.addListActionListener(this);
            list.setName("WorksheetToolstrip:ImportDataMenu");
            return list;
        }

        /**
         * Dispatches on the item name, which equals the resource key constant used to build it;
         * any other name does nothing.
         */
        public void listItemSelected(ListActionEvent e) {
            switch (e.getListItem().getName()) {
            case TOOLSTRIP_IMPORT_MENU_LABEL:
                importData();
                break;
            case TOOLSTRIP_SCRIPT_MENU_LABEL:
                generateScript();
                break;
            case TOOLSTRIP_FUNCTION_MENU_LABEL:
                generateFunction();
                break;
            case TOOLSTRIP_LIVESCRIPT_MENU_LABEL:
                generateLiveScript();
                break;
            }
        }
    }

    public MJSpinner getHeaderSpinner() {
        return fHeaderRowSpinner;
    }

    MJAbstractAction getScriptGenerationAction() {
        return fGenerateScript;
    }

    MJAbstractAction getFunctionGenerationAction() {
        return fGenerateFunction;
    }

    MJAbstractAction getLiveScriptGenerationAction() {
        return fGenerateLiveScript;
    }

    JComboBox getTargetComboBox() {
        return fTargetComboBox;
    }

    protected void init(String placeholder) {
        // The default import tooltip comes from the resource bundle.
        this.init(placeholder, ImportToolUtils.getResourceString("toolstrip.importbtntooltip"));
    }

    protected void init(String placeholder, String importbtntooltip) {
        // Rule auto-generation defaults to off.
        this.init(placeholder, importbtntooltip, false);
    }

    /**
     * Builds every section and sets every control field, so the other methods that touch those
     * fields need it to have run. The order here is the left-to-right order of the sections.
     */
    protected void init(String placeholder, String importbtntooltip, boolean autoGenerateRuleEnabled) {
        addSelectionSection(placeholder);
        addImportedDataSection();
        addUnimportableCellsSection(autoGenerateRuleEnabled);
        addImportSection(importbtntooltip);
    }

    /**
     * Generate the imported data as a script.
     */
    protected void generateScript() {
        // Needs setImporter to have been called; the same holds for the other generation methods.
        fImporter.generateMatlabScript();
    }

    /**
     * Generate the imported data as a live script.
     */
    protected void generateLiveScript() {
        fImporter.generateMatlabLiveScript();
    }

    /**
     * Generate the imported data as a function.
     */
    protected void generateFunction() {
        // Picks a function name not already on the MATLAB path on the MATLAB thread, then passes
        // it to the importer on the event dispatch thread.
        MatlabWorker<String> worker = new MatlabWorker<String>() {
            /**
             * Check whether a file with the given name exists on the MATLAB path.
             */
            private boolean fileExistsOnPath(final String fname) {
                try {
                    // exist(name, "file") returns 2 for a file on the path. Any other value, a
                    // result that is not a single number, or an exception all count as not found.
                    double[] found = (double[]) Matlab.mtFeval("exist", new Object[] { fname, "file" }, 1);
                    if (found != null && found.length == 1) {
                        return 2 == ((int) found[0]);
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            public String runOnMatlabThread() {
                // Candidates are importfile, importfile1, importfile2, and so on. If importfile
                // and importfile1 both exist, the loop moves on once and again and returns
                // importfile2.
                String baseName = "importfile";
                String candidateName = baseName;
                int counter = 1;
                while (fileExistsOnPath(candidateName)) {
                    candidateName = baseName + Integer.toString(counter);
                    counter++;
                }
                return candidateName;
            }

            @Override
            public void runOnAWTEventDispatchThread(String fname) {
                fImporter.generateMatlabFunction(fname);
            }
        };
        // Without MATLAB there is no path to search, so the base name is used directly on the
        // calling thread.
        if (Matlab.isMatlabAvailable()) {
            worker.start();
        } else {
            worker.runOnAWTEventDispatchThread("importfile");
        }
    }

    static void editGeneratedCode(final String codeStr, final String title) {
        // Does nothing when MATLAB is unavailable or there is no code.
        if (!Matlab.isMatlabAvailable() || codeStr == null) {
            return;
        }
        // The call waits until MATLAB is idle and then passes the code string to openCodeInEditor;
        // the title argument is not passed on.
        Matlab.whenMatlabIdle(new Runnable() {
            public void run() {
                try {
                    Matlab.mtFeval("internal.matlab.importtool.server.TextCodeGenerator.openCodeInEditor", new Object[]{codeStr},0);                                
                } catch (Exception e) {
                }
            }
        });
    }

    private static void makeSelectionAfterFilename(String mlSpec, int locationOfFilename, JTextComponent dialogTextField) {
        int locationOfPercent = locationOfFilename + mlSpec.substring(locationOfFilename).indexOf('%');
        dialogTextField.setSelectionStart(locationOfPercent + 1);
        dialogTextField.setSelectionEnd(mlSpec.length());
    }

    private static int makeSelectionBeforeFilename(String mlSpec, String filename, JTextComponent dialogTextField) {

        int locationOfFilename = mlSpec.indexOf(filename);
        String beforeFileName = mlSpec.substring(0, locationOfFilename);
        int locationOfPercent = beforeFileName.lastIndexOf('%');
        dialogTextField.setSelectionStart(0);
        int selectionEnd = locationOfPercent - 6;
        dialogTextField.setSelectionEnd(selectionEnd);

        return locationOfFilename;
    }

    public void setImporter(Importer importer) {
        fImporter = importer;
    }

    /**
     * Picks the button from the current flag, so it must match the one init built.
     */
    void setImportButtonEnabled(boolean enabled) {
        if (fShowCodeGeneration) {
            fImportSBtn.setEnabled(enabled);
        } else {
            fImportBtn.setEnabled(enabled);
        }
    }

    void setImportButtonIcon(boolean enabled) {
        // The icon is reloaded on every call, and the disabled look is derived from it by LAFUtil.
        ImageIcon anIcon = new ImageIcon(getClass().getResource("/com/mathworks/mlwidgets/importtool/resources/import.png"));
        if (fShowCodeGeneration) {
            if (enabled) {
                fImportSBtn.setIcon(anIcon);
            } else {
                fImportSBtn.setIcon(LAFUtil.getDisabledIcon(fImportSBtn, anIcon));
            }
        } else {
            if (enabled) {
                fImportBtn.setIcon(anIcon);
            } else {
                fImportBtn.setIcon(LAFUtil.getDisabledIcon(fImportBtn, anIcon));
            }
        }
    }

    void setPromptLabelText(String string) {
        fWorksheetRuleList.setPromptLabelText(string);
    }

    public WorksheetRangeEditBox getRangeEditBox() {
        return fRangeEditBox;
    }
    
    protected void importData() {
        // Pending edits in the range box and rule list are committed first so the importer reads
        // the latest values.
        fRangeEditBox.commit();
        fWorksheetRuleList.commit();
        // Disables the controls and shows the wait cursor; nothing here re-enables the tab.
        setEnabled(false);
        // Passes this tab as the ImportDataSource.
        fImporter.importData(this);
    }

    public JComponent getImportingComponent() {
        // Returns whichever button init built for the current mode.
        if (fShowCodeGeneration) {
            return fImportSBtn;
        } else {
            return fImportBtn;
        }
    }

    /**
     * Covers the target combo, import button and its icon, rule list and range box. The header
     * spinner and text options button are left unchanged.
     */
    public void setEnabled(boolean enable) {
        fTargetComboBox.setEnabled(enable);
        setImportButtonEnabled(enable);
        setImportButtonIcon(enable);
        fWorksheetRuleList.setEnabled(enable);
        fRangeEditBox.setEnabled(enable);

        /* Use the cursor to disable the entire toolstrip. */
        if (enable) {
            // A null cursor makes the component inherit its parent's cursor again, which clears
            // the wait cursor.
            getComponent().setCursor(null);
        } else {
            getComponent().setCursor(new Cursor(Cursor.WAIT_CURSOR));
        }
    }
    
    public WorksheetRuleList getWorksheetRuleList() {
        return fWorksheetRuleList;
    }

    public static ReverseSpinner setupHeaderRowSpinner() {
        final int minimum = 1;
        final int maximum = 1000;
        final int stepSize = 1;
        // The value starts at 1, within a range of 1 to 1000 with a step of 1.
        return new ReverseSpinner(minimum, minimum, maximum, stepSize, true);
    }
}
