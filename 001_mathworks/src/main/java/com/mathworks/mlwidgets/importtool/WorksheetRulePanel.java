/*
 * Builds one editable row of a worksheet import rule list: a colored drag handle, a rule type
 * combo, a target combo, the current rule's own editor, and minus and plus buttons. Picking a type
 * rebuilds the target combo from clones of the matching prototypes, and picking a target swaps the
 * current rule, so fWorksheetRule always follows the latest selection. Every change ends with
 * fireWorksheetRuleChanged on the owning WorksheetRuleList, and the cached drag snapshot is
 * dropped so it is redrawn. Dragging the handle shows a floating image of the row and, on mouse
 * release, asks the list to move the row to the hovered edge. PromptPanel is a placeholder row
 * whose plus button swaps itself for a new rule panel.
 */
package com.mathworks.mlwidgets.importtool;

import com.mathworks.desktop.overlay.OverlayManager;
import com.mathworks.desktop.overlay.OverlayManagers;
import com.mathworks.mlwidgets.importtool.WorksheetRule.RuleType;
import com.mathworks.mlwidgets.importtool.WorksheetRulePanelComboBox.Prompt;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.plaf.TSLookAndFeel;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.basic.BasicComboBoxUI;

public class WorksheetRulePanel extends MJPanel implements WorksheetRuleListener {
    /**
     * Replaced by a new combo each time popupateRuleTargetCombo runs, so other code must always
     * read it through this field or getRuleTargetCombo rather than keep an old reference.
     */
    private JComboBox fRuleTargetCombo;
    private JComboBox fRuleTypeCombo;
    /**
     * The editor component of the current rule, shown after the target combo; it is only replaced
     * when the new rule supplies an editor of its own.
     */
    private Component fRuleEditor;
    /**
     * The rule this row currently represents; it is reset to the first target of a rebuilt combo
     * and then replaced by whatever target the user selects.
     */
    private WorksheetRule fWorksheetRule;
    private MJPanel fInnerPanel;
    private WorksheetRuleList fWorksheetRuleList;
    private RuleTypeIcon fRuleTypeIcon;
    /**
     * Shared prototype rules; each rebuild clones the ones of the chosen type, so the prototypes
     * themselves are never placed in a combo.
     */
    private List<WorksheetRule> fWorksheetRulePrototypes;
    /**
     * Kept in a field so it can be detached from the old target combo and attached to each rebuilt
     * one.
     */
    private ItemListener fItemListener;
    private HighlightedEdge fHighlightedEdge = HighlightedEdge.NONE;
    private DragAndDropListener fDragAndDropListener;

    /**
     * When true, column exclude rows draw their icon as an outline with no fill.
     */
    private boolean fColumnExcludeRulesTransparent = false;
    
    // Flag to control using only one replacement rule.
    private boolean fLimitReplacementRules = false;

    /**
     * Which border of this row shows the black drop indicator while another row is dragged over
     * it.
     */
    static enum HighlightedEdge {UPPER, LOWER, NONE};

    /**
     * Placeholder row with a gray prompt label and a plus button; pressing the button removes this
     * row from the list and adds a real rule panel in its place.
     */
    static class PromptPanel extends MJPanel {
        private WorksheetRuleList iWorksheetRuleList;
        private TSButton fPlusButton;
        private MJLabel iPromptLabel;
        private List<WorksheetRule> iWorksheetRulePrototypes;
        
        TSButton getPlusButton(){
            return fPlusButton;
        }
        
        PromptPanel(WorksheetRuleList worksheetRuleList, List<WorksheetRule> worksheetRulePrototypes){
            super(new BorderLayout());

            iWorksheetRulePrototypes = worksheetRulePrototypes;
            
            setName("PromptPanel");

            iWorksheetRuleList = worksheetRuleList;
           
            iPromptLabel = new MJLabel(ImportToolUtils.getResourceString("rulepanel.promptlabel"));
            iPromptLabel.setName("WorksheetRulePanel.PromptLabel");
            iPromptLabel.setForeground(Color.gray);

            add(iPromptLabel, BorderLayout.WEST);

            fPlusButton = new TSButton(new ImageIcon(WorksheetRulePanel.class.getResource("/com/mathworks/mlwidgets/importtool/resources/plus.png")));
            fPlusButton.setToolTipText(ImportToolUtils.getResourceString("ruletooltip.addruleempty"));
            fPlusButton.setBorderPainted(true);
            // Square button whose sides equal the prompt label's height.
            fPlusButton.setPreferredSize(new Dimension(iPromptLabel.getPreferredSize().height, iPromptLabel.getPreferredSize().height));
            fPlusButton.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 1, 1, 0, Color.lightGray),
                    BorderFactory.createEmptyBorder(0, 0, -1, 0)));
            fPlusButton.setContentAreaFilled(false);

            fPlusButton.addActionListener(new ActionListener(){

                public void actionPerformed(ActionEvent e) {

                    // Lets the overlay manager, if any, treat the button as part of a
                    // multi-selection before the row is swapped.
                    setupMultiselectForButton(fPlusButton);
                    
                    iWorksheetRuleList.remove(PromptPanel.this);

                    // New rows start with a NonNumericReplacementRule; this panel is built without
                    // the replacement limit flag.
                    iWorksheetRuleList.addWorksheetRulePanel(new WorksheetRulePanel(iWorksheetRuleList, new NonNumericReplacementRule(), iWorksheetRulePrototypes));

                    iWorksheetRuleList.revalidate();
                    iWorksheetRuleList.repaint();

                    // Listeners run only after the new row is in the list and laid out, so they
                    // see the updated rule set.
                    iWorksheetRuleList.fireWorksheetRuleChanged();

                }

            });

            add(fPlusButton, BorderLayout.EAST);

        }

        void setPromptLabelText(String promptLabelText){
            iPromptLabel.setText(promptLabelText);
        }
    
    
    }
    
    WorksheetRulePanel(WorksheetRuleList worksheetRuleList, WorksheetRule worksheetRule,
            List<WorksheetRule> worksheetRulePrototypes){

        this(worksheetRuleList, worksheetRule, worksheetRulePrototypes, false);
        
    }
    
    /**
     * Builds the row and leaves it in a consistent state: fWorksheetRule holds the passed rule, or
     * the first target of its type if no target's text matches it, and the matching editor is
     * shown. When limitReplacementRules is true, later type changes may share and lock the
     * replacement number of existing replace rules.
     */
    WorksheetRulePanel(WorksheetRuleList worksheetRuleList, WorksheetRule worksheetRule,
            List<WorksheetRule> worksheetRulePrototypes, boolean limitReplacementRules){

        super(new BorderLayout());
        
        setBorder( BorderFactory.createMatteBorder( 0, 0, 1, 0, Color.lightGray ) );

        fInnerPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

        fWorksheetRuleList = worksheetRuleList;

        fWorksheetRulePrototypes = worksheetRulePrototypes;
        
        // Save the flag to limit the use of replacement rules
        fLimitReplacementRules = limitReplacementRules;

        // The look and feel is installed before any toolstrip button is created below.
        TSLookAndFeel.install();
        
        // Create the rule type combo
        fRuleTypeCombo = new MJComboBox();
        fRuleTypeCombo.setName("WorksheetRulePanel:fRuleTypeCombo");

        // Set the UI to use a custom drop arrow
        fRuleTypeCombo.setUI((ComboBoxUI) PlainComboBoxUI.createUI(fRuleTypeCombo));
        
        // Unset the border after installing the custom UI
        fRuleTypeCombo.setBorder(null);
        
        fRuleTypeCombo.setToolTipText(ImportToolUtils.getResourceString("ruletooltip.ruletreatment"));
        // REPLACE, ROWEXCLUDE and COLUMNEXCLUDE are always offered; CONVERT appears only if at
        // least one prototype has that type, and then only once because of the break.
        fRuleTypeCombo.addItem(RuleType.REPLACE);
        // Would be nice to iterate over the rule types here
        for( final WorksheetRule rule : fWorksheetRulePrototypes ){
            if(RuleType.CONVERT == rule.getType()){
                fRuleTypeCombo.addItem(rule.getType());
                break;
            }

        }
        fRuleTypeCombo.addItem(RuleType.ROWEXCLUDE);
        fRuleTypeCombo.addItem(RuleType.COLUMNEXCLUDE);
        // The initial type is selected before the item listener is attached, so it does not
        // trigger a rebuild during construction.
        fRuleTypeCombo.setSelectedItem(worksheetRule.getType());
        fRuleTypeCombo.addItemListener(new ItemListener(){
            public void itemStateChanged(ItemEvent e) {

                // Clears the rule before the rebuild; popupateRuleTargetCombo then sets it to the
                // first target of the new type, which the next lines rely on for the icon color.
                fWorksheetRule = null;
                // Current list rules are passed so the rebuild can detect existing replace rules;
                // a missing list passes null and skips that check.
                popupateRuleTargetCombo((RuleType) e.getItem(), fWorksheetRuleList == null ? null : fWorksheetRuleList.getRules());
                
                fRuleTypeIcon.setTransparent(fWorksheetRule.getType() == RuleType.COLUMNEXCLUDE && fColumnExcludeRulesTransparent);
                fRuleTypeIcon.setFillColor(fWorksheetRule.getType().getColor());
                
                
                revalidate();
                repaint();
                
                fDragAndDropListener.clearDragImage();
                
                if(fWorksheetRuleList != null){
                    fWorksheetRuleList.fireWorksheetRuleChanged();
                }
            }
        });

        fItemListener = new ItemListener(){
            public void itemStateChanged(ItemEvent e) {

                // A combo selection change fires DESELECTED for the old item and SELECTED for the
                // new one; only the second is handled.
                if(e.getStateChange() == ItemEvent.DESELECTED){
                    return;
                }

                // Prompt entries are hints, not rules, and leave the current rule unchanged.
                if(e.getItem() instanceof Prompt){
                    return;
                }

                if(e.getItem() instanceof WorksheetRule){
                    // When switching between two replacement rules, the number the user typed
                    // moves to the new rule and its text field, so a change of target does not
                    // reset it.
                    if(fWorksheetRule instanceof WorksheetReplacementRule      && 
                            e.getItem() instanceof WorksheetReplacementRule){
                        // Carry the replacement number over to the newly selected rule
                        double replacementNumber = ((WorksheetReplacementRule)fWorksheetRule).getReplacementNumber();
                        fWorksheetRule = (WorksheetRule) e.getItem();
                        ((WorksheetReplacementRule)fWorksheetRule).setReplacementNumber(replacementNumber);
                        ((JTextField)fWorksheetRule.getEditor()).setText(Double.toString(replacementNumber));
                    } else {
                        fWorksheetRule = (WorksheetRule) e.getItem();
                    }

                } else if (e.getItem() instanceof WorksheetRulePanelComboBox.EditableTarget) {

                    // Typed text becomes a fresh StringReplacementRule targeting that string,
                    // keeping the previous replacement number when the old rule had one.
                    StringReplacementRule replacementRule = new StringReplacementRule();

                    replacementRule.setTargetString(e.getItem().toString());

                    if(fWorksheetRule instanceof WorksheetReplacementRule){
                        replacementRule.setReplacementNumber(((WorksheetReplacementRule)fWorksheetRule).getReplacementNumber());
                    }

                    fWorksheetRule = replacementRule;

                }

                // The editor is swapped before relayout so the row shows the new rule's editor.
                updateWorksheetRuleEditor(fWorksheetRule);

                revalidate();
                repaint();

                fDragAndDropListener.clearDragImage();
                
                if(fWorksheetRuleList != null){
                    fWorksheetRuleList.fireWorksheetRuleChanged();
                }
            }
        };

        // A first target combo is built here only so plusBtn and minusBtn can take its height;
        // popupateRuleTargetCombo replaces it further down.
        fRuleTargetCombo = createRuleTargetCombo(fItemListener, fWorksheetRulePrototypes, worksheetRule.getType());
        fRuleTargetCombo.setName("WorksheetRulePanel:fRuleTargetCombo");

        fInnerPanel.setBorder(null);
        
        fRuleTypeIcon = new RuleTypeIcon();

        MJLabel iconLabel = new MJLabel(fRuleTypeIcon);

        // The icon label doubles as the drag handle, so it shows a resize cursor and receives the
        // drag listener.
        iconLabel.setCursor(new Cursor(Cursor.N_RESIZE_CURSOR));
        iconLabel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        iconLabel.setToolTipText(ImportToolUtils.getResourceString("ruletooltip.unimportabledata"));

        fDragAndDropListener = new DragAndDropListener();
        iconLabel.addMouseMotionListener(fDragAndDropListener);
        
        fInnerPanel.add(iconLabel);

        fInnerPanel.add(fRuleTypeCombo);
        fInnerPanel.add(fRuleTargetCombo);

        add(fInnerPanel, BorderLayout.WEST);

        MJPanel plusPanel = new MJPanel(new GridLayout(1, 2, 0, 0));

        plusPanel.setBorder(null);

        TSButton plusBtn;

        ImageIcon plusIcon;
        if(MJUtilities.isHighContrast()) {
            plusIcon = new ImageIcon(WorksheetRulePanel.class.getResource("/com/mathworks/mlwidgets/importtool/resources/plus_hc.png"));
        } else {
            plusIcon = new ImageIcon(WorksheetRulePanel.class.getResource("/com/mathworks/mlwidgets/importtool/resources/plus.png"));
        }
        plusBtn = new TSButton(plusIcon);

        plusBtn.setToolTipText(ImportToolUtils.getResourceString("ruletooltip.addrule"));

        plusBtn.setName("WorksheetRulePanel:plus");
        plusBtn.setBorderPainted(false);
        // Square buttons whose sides equal the target combo's preferred height.
        plusBtn.setPreferredSize(new Dimension(fRuleTargetCombo.getPreferredSize().height, fRuleTargetCombo.getPreferredSize().height));
        plusBtn.setContentAreaFilled(true);
        plusBtn.addActionListener(new ActionListener(){

            public void actionPerformed(ActionEvent e) {

                setupMultiselectForButton(plusBtn);                
                
                // The new row inherits this row's replacement limit flag.
                WorksheetRulePanel worksheetRulePanel = new WorksheetRulePanel(fWorksheetRuleList,  new NonNumericReplacementRule(), fWorksheetRulePrototypes, fLimitReplacementRules);

                // Selects the first type entry, REPLACE, on the new row.
                worksheetRulePanel.getRuleTypeCombo().setSelectedIndex(0);

                fWorksheetRuleList.addWorksheetRulePanel(worksheetRulePanel);

                fWorksheetRuleList.revalidate();
                fWorksheetRuleList.repaint();

                fWorksheetRuleList.fireWorksheetRuleChanged();

            }

        });

        ImageIcon minusIcon;
        if(MJUtilities.isHighContrast()) {
            minusIcon = new ImageIcon(WorksheetRulePanel.class.getResource("/com/mathworks/mlwidgets/importtool/resources/minus_hc.png"));
        } else {
            minusIcon = new ImageIcon(WorksheetRulePanel.class.getResource("/com/mathworks/mlwidgets/importtool/resources/minus.png"));
        }
        TSButton minusBtn = new TSButton(minusIcon);
        minusBtn.setName("WorksheetRulePanel:minus");
        minusBtn.setBorderPainted(false);
        minusBtn.setContentAreaFilled(false);
        minusBtn.setToolTipText(ImportToolUtils.getResourceString("ruletooltip.removerule"));

        minusBtn.addActionListener(new ActionListener(){

            public void actionPerformed(ActionEvent e) {

                // The list removes this row and, judging by the method name, may show a prompt row
                // in its place; the change is then announced.
                fWorksheetRuleList.removeWorksheetRulePanelWithPrompt(WorksheetRulePanel.this);

                fWorksheetRuleList.fireWorksheetRuleChanged();

            }

        });

        minusBtn.setPreferredSize(new Dimension(fRuleTargetCombo.getPreferredSize().height, fRuleTargetCombo.getPreferredSize().height));

        plusPanel.add(minusBtn);
        plusPanel.add(plusBtn);

        add(plusPanel, BorderLayout.EAST);

        // Set before popupateRuleTargetCombo, which reads its type and then resets it to the first
        // target of that type.
        fWorksheetRule = worksheetRule;

        popupateRuleTargetCombo(fWorksheetRule.getType(), fWorksheetRuleList != null ? fWorksheetRuleList.getRules() : null);

        // Select the default target, which should be the rule that was passed in.
        for(int i=0; i<fRuleTargetCombo.getItemCount(); i++){
            if(fRuleTargetCombo.getItemAt(i).toString().equals(worksheetRule.toString())){
                fRuleTargetCombo.setSelectedIndex(i);
                break;
            }
        }

        fRuleTypeIcon.setFillColor(fWorksheetRule.getType().getColor());
        
        // Minimum height is two pixels more than the target combo; minimum width is the preferred
        // width at construction.
        setMinimumSize(new Dimension(getPreferredSize().width, fRuleTargetCombo.getPreferredSize().height + 2));

    }

    // Sets up plus buttons with multi-select 
    private static void setupMultiselectForButton(TSButton plusButton){
        OverlayManager manager = OverlayManagers.get(plusButton);
        if(manager != null) { 
            manager.setAllowMultiSelect(plusButton, true);
        }
        
    }
    
    /**
     * Only a COLUMNEXCLUDE row repaints, and only when the icon's transparency actually changes;
     * the flag is still stored for later type changes.
     */
    void setColumnExcludeRulesTransparent(boolean transparent){
        fColumnExcludeRulesTransparent = transparent;
        if(fWorksheetRule.getType() == RuleType.COLUMNEXCLUDE && fRuleTypeIcon.isTransparent() != transparent){
            fRuleTypeIcon.setTransparent(transparent);
            repaint();
        }           
    }
    
    List<WorksheetRule> getRulePrototypes(){
        return fWorksheetRulePrototypes;
    }

    JComboBox getRuleTargetCombo(){
        return fRuleTargetCombo;
    }

    JComboBox getRuleTypeCombo(){
        return fRuleTypeCombo;
    }

    Component getRuleEditor(){
        return fRuleEditor;
    }

    /**
     * Does nothing when the edge is unchanged, so repeated drag events over the same row do not
     * relayout the list. NONE restores the normal light gray bottom separator; UPPER and LOWER
     * draw a black line on the top or bottom.
     */
    void setHighlightedEdge(HighlightedEdge highlightedEdge){
        if(fHighlightedEdge != highlightedEdge){
            switch (highlightedEdge){
                case NONE:
                    setBorder( BorderFactory.createMatteBorder( 0, 0, 1, 0, Color.lightGray ) );
                    break;
                case UPPER:
                    setBorder( BorderFactory.createMatteBorder( 1, 0, 0, 0, Color.black ) );
                    break;
                case LOWER:
                    setBorder( BorderFactory.createMatteBorder( 0, 0, 1, 0, Color.black ) );
                    break;
            }

            fHighlightedEdge = highlightedEdge;
            fWorksheetRuleList.revalidate();
            fWorksheetRuleList.repaint();
        }
    }

    public WorksheetRule getWorksheetRule(){
        return fWorksheetRule;
    }

    /**
     * Replaces the target combo with a new one for ruleType and makes its first item the current
     * rule. The old combo loses the item listener first, and the new one gets it only after any
     * editable target is selected, so these programmatic changes do not fire the listener.
     */
    private void popupateRuleTargetCombo(RuleType ruleType, List<WorksheetRule> existingRules){

        fInnerPanel.remove(fRuleTargetCombo);

        if(fRuleTargetCombo != null){
            fRuleTargetCombo.removeItemListener(fItemListener);
        }

        fRuleTargetCombo = createRuleTargetCombo(null, fWorksheetRulePrototypes, ruleType);
        
        // Ensure the current rule is updated properly based upon the new combo box
        fWorksheetRule = (WorksheetRule) fRuleTargetCombo.getItemAt(0);
        
        fInnerPanel.add(fRuleTargetCombo);

        // When replacement rules are limited for text and spreadsheet imports, count the
        // existing replace rules and take over their replacement number.
        int numberOfNonNumericReplacementRules = 0;
        // Applies only when limiting is on, a readtable spreadsheet or text import is active, the
        // new rule is a replace rule and the list's rules are known. Each existing replace rule
        // overwrites the number in turn, so the last one in the list decides it, and any match
        // leads to the editor being locked below.
        if(fLimitReplacementRules && (ImportTable.usingReadtableSpreadsheet(false) || ImportTable.usingReadtableText(false)) && fWorksheetRule.isReplaceType() && existingRules != null){
            
        for(final WorksheetRule worksheetRuleInSet : existingRules){
                if(worksheetRuleInSet.isReplaceType()) {
                    numberOfNonNumericReplacementRules++;
                    double replacementNumber = ((WorksheetReplacementRule)worksheetRuleInSet).getReplacementNumber();
                    ((NonNumericReplacementRule)fWorksheetRule).setReplacementNumber(replacementNumber);
                }
            }
        }
        
        // If this is a replacement rule, then need to update the text field with the
        // actual target string.
        if(fWorksheetRule instanceof StringReplacementRule){
            ((WorksheetRulePanelComboBox)fRuleTargetCombo).addAndSelectEditableItem(((StringReplacementRule)fWorksheetRule).getTargetString());
        }

        fRuleTargetCombo.addItemListener(fItemListener);

        // The old editor is removed and the new one appended after the new combo, which keeps the
        // order icon, type combo, target combo, editor.
        updateWorksheetRuleEditor(fWorksheetRule);
            
        // Disable the editor when a replace rule already exists
        if(numberOfNonNumericReplacementRules > 0){
            // With a replace rule already present, the shared number is shown but cannot be edited
            // in this row.
            fRuleEditor.setEnabled(false);
        }


        if(fWorksheetRuleList != null){
            // Widths of the combos may change with the new items, so the list aligns all rows
            // again.
            fWorksheetRuleList.synchronizePreferredSizes();
        }

    }

    /**
     * Paints the whole row at its current bounds into an image, used as the floating drag picture.
     */
    private BufferedImage createPanelImage(){
        Rectangle bounds = getBounds();
        BufferedImage image = (BufferedImage) createImage(bounds.width, bounds.height);

        Graphics graphic = image.createGraphics();

        print(graphic);

        return image;
    }

    /**
     * 11 by 11 square filled with the rule type's color and outlined in black; when transparent
     * only the outline is drawn.
     */
    private static class RuleTypeIcon implements Icon {

        private Color iColor = Color.red;
        private boolean iIsTransparent = false;
        
        void setFillColor(Color fillColor){
            iColor = fillColor;
        }

        public int getIconHeight() {
            return 11;
        }

        public int getIconWidth() {
            return 11;
        }

        public void paintIcon(Component c, Graphics graphic, int x , int y) {

            // Works on a copy of the Graphics so color changes do not leak into the caller, and
            // disposes it afterwards.
            Graphics2D g2d = (Graphics2D) graphic.create();

            g2d.setColor(iColor);
            
            if(!iIsTransparent){
                g2d.fillRect(x, y, getIconWidth(), getIconHeight());
            }

            g2d.setColor(Color.black);
            g2d.drawRect(x, y, getIconWidth(), getIconHeight());

            g2d.dispose();

        }


        private void setTransparent(boolean transparent){
            iIsTransparent  = transparent;
        }

        private boolean isTransparent(){
            return iIsTransparent;
        }
        
        
    }

    /**
     * Removes the previous editor from the row, then shows the new rule's editor if it has one.
     * The listener is removed before being added so a rule already shown here is not registered
     * twice and ruleChanged fires once per change.
     */
    private void updateWorksheetRuleEditor(WorksheetRule worksheetRule){
        if(fRuleEditor != null){
            fInnerPanel.remove(fRuleEditor);
        }
        if(worksheetRule != null && worksheetRule.getEditor() != null){
            fRuleEditor = worksheetRule.getEditor();
            fRuleEditor.setVisible(true);
            fInnerPanel.add(fRuleEditor);
            worksheetRule.removeWorksheetRuleListener(this);
            worksheetRule.addWorksheetRuleListener(this);
        }
    }

    /**
     * Pushes pending edits into the rule: the target combo ends editing, then every focus listener
     * of the editor gets a synthetic focus-lost event, as if the user had tabbed away.
     */
    void commit(){
        if(fRuleTargetCombo instanceof WorksheetRulePanelComboBox){
            ((WorksheetRulePanelComboBox)fRuleTargetCombo).editingStopped();
        }
        if(fRuleEditor != null){
            for(FocusListener focusListener: fRuleEditor.getFocusListeners()){
                focusListener.focusLost(new FocusEvent(fRuleEditor, FocusEvent.FOCUS_LOST));
            }
        }
    }

    // Given a set of working rules from the import table and a rule type and return the set of of working rules for specified type
    private static List<WorksheetRule> createWorksheetRules(List<WorksheetRule> existingRules, RuleType ruleType){
        WorksheetRule additionalRule;
        List<WorksheetRule> workingRulesForSpecifiedType = new ArrayList<WorksheetRule>();
        for(WorksheetRule existingRule : existingRules){
            if(ruleType == existingRule.getType()){
                additionalRule = (WorksheetRule) existingRule.clone();
                workingRulesForSpecifiedType.add(additionalRule);
            }
        }
        return workingRulesForSpecifiedType;
    }

    // When this event is fired from a WorksheetRule give the event to the rule list.
    public void ruleChanged(List<WorksheetRule> existingRules) {
        
        fDragAndDropListener.clearDragImage();
        
        if(fWorksheetRuleList != null){
            fWorksheetRuleList.fireWorksheetRuleChanged();
        }
    }

    /**
     * The rule type builds the combo from the cloned rules; a null listener leaves the combo
     * without one, as popupateRuleTargetCombo needs.
     */
    private static JComboBox createRuleTargetCombo(ItemListener itemListner, List<WorksheetRule> workingRulesForWorksheet, RuleType ruleType){
        JComboBox ruleTargetCombo = ruleType.createRuleTargetCombo(createWorksheetRules(workingRulesForWorksheet, ruleType));
        if(itemListner != null){
            ruleTargetCombo.addItemListener(itemListner);
        }
        return ruleTargetCombo;
    }
    
    // Custom drop arrow for the rule type combo
    static class PlainComboBoxUI extends BasicComboBoxUI {
        /**
         * Swing calls this static factory to create the UI; each combo gets its own instance.
         */
        public static ComponentUI createUI(JComponent c) {
            return new PlainComboBoxUI();
        }

        // Use an image button as the combo arrow
        protected JButton createArrowButton() {
            JButton button = new JButton(new ImageIcon(WorksheetRulePanel.class.getResource("/com/mathworks/mlwidgets/importtool/resources/downarrow.gif")));
            button.setUI(new BasicButtonUI());
            // Negative top and bottom insets let the arrow button extend one pixel past its bounds
            // vertically, with a light gray line on its right.
            button.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(-1, 0, -1, 0), BorderFactory.createMatteBorder(0, 0, 0, 1, Color.lightGray)));
            button.setBorderPainted(true);
            button.setOpaque(false);
            return button;
        }

    }
    
    // For display purposes we will use a drawn image when a drag event occurs
    private class DragAndDropListener  extends MouseAdapter implements AWTEventListener{
        
        /**
         * Built lazily from a snapshot of the row and reused across drags until clearDragImage
         * discards it after the row changes.
         */
        private DragWindow iDragWindow;

        @Override
        public void mouseDragged(MouseEvent e) {

            if(iDragWindow == null){
                iDragWindow = new DragWindow(WorksheetRulePanel.this, createPanelImage());
            }
            // The global listener is added only when the window first becomes visible, so each
            // drag registers it once.
            if(!iDragWindow.isVisible()){
                iDragWindow.show();
                Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.MOUSE_EVENT_MASK);
            }

            Point point = e.getPoint();
            point = SwingUtilities.convertPoint(WorksheetRulePanel.this, point, fWorksheetRuleList);
            // Maps the pointer to the list, finds the row edge under it, scrolls that edge into
            // view and highlights it.
            int hoverWorksheetRulePanelEdge = fWorksheetRuleList.getHoverWorksheetRulePanelEdge(point);
            fWorksheetRuleList.scrollEdgeToVisible(hoverWorksheetRulePanelEdge);
            fWorksheetRuleList.setHighlightedEdge(hoverWorksheetRulePanelEdge);

            Point dragWindowPoint = e.getPoint();
            SwingUtilities.convertPointToScreen(dragWindowPoint, e.getComponent());
            // The window sits ten pixels right of and below the pointer in screen coordinates,
            // keeping it out from under the cursor.
            iDragWindow.setLocation(dragWindowPoint.x + 10, dragWindowPoint.y + 10);

        }

        public void eventDispatched(AWTEvent event) {

            // Only releases matter; press, click, enter and exit events arriving through the
            // global listener are ignored.
            if(event.getID() == MouseEvent.MOUSE_RELEASED){

                if(iDragWindow != null && iDragWindow.isVisible()){
                    // Removes the edge highlight with -1 and hides the window before moving this
                    // row to the edge under the release point.
                    fWorksheetRuleList.setHighlightedEdge(-1);
                    iDragWindow.hide();

                    Point point = ((MouseEvent)event).getPoint();
                    point = SwingUtilities.convertPoint(WorksheetRulePanel.this, point, fWorksheetRuleList);
                    int hoverWorksheetRulePanelEdge = fWorksheetRuleList.getHoverWorksheetRulePanelEdge(point);
                    fWorksheetRuleList.moveWorksheetRulePanel(WorksheetRulePanel.this, hoverWorksheetRulePanelEdge);
                }
                // Remove this listener once the mouse is released
                Toolkit.getDefaultToolkit().removeAWTEventListener(this);
            }
        }
        
        /**
         * Drops the cached window so the next drag takes a new snapshot that matches the row's
         * current content.
         */
        void clearDragImage(){
            iDragWindow = null;
        }

    }
    

}
