/*
 * Stacks WorksheetRulePanel rows vertically in one panel and keeps them mirrored in a list, with a
 * prompt panel shown in their place when the list is emptied. Rows are added through
 * addWorksheetRulePanel, which matches rule target combo widths and renumbers component names.
 * Drag feedback works in edge indexes: getHoverWorksheetRulePanelEdge maps a point to an edge,
 * setHighlightedEdge and scrollEdgeToVisible show it, and moveWorksheetRulePanel reorders. The
 * prompt panel is created lazily, sized from an existing row when one is available.
 */
package com.mathworks.mlwidgets.importtool;

import com.mathworks.mwswing.MJPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

public class WorksheetRuleList extends MJPanel {
    
    /**
     * Rows in display order; moveWorksheetRulePanel inserts at the same index here and in the
     * container, so the two orders must agree.
     */
    private List<WorksheetRulePanel> fWorksheetRulePanels = new ArrayList<WorksheetRulePanel>();
    private List<WorksheetRuleListener> fWorksheetRuleListeners = new ArrayList();
    private WorksheetRulePanel.PromptPanel fPromptPanel;
    
    /**
     * Removing first keeps one entry per listener; registering it again moves it to the end of the
     * notification order.
     */
    void addWorksheetRuleListener(WorksheetRuleListener wrl) {
        fWorksheetRuleListeners.remove(wrl);
        fWorksheetRuleListeners.add(wrl);
    }
    
    void removeWorksheetRuleListener(WorksheetRuleListener wrl) {
        fWorksheetRuleListeners.remove(wrl);
    }
    
    /**
     * The flag is ignored; this behaves exactly like the no-argument constructor.
     */
    WorksheetRuleList(boolean autoGenerateRuleEnabled) {
        this();
    }

    WorksheetRuleList() {
        super(new ListLayout());
        this.setName("WorksheetRuleList");
        this.setAutoscrolls(true);
    }
    
    /**
     * Every row gets the full prototype list. The prompt panel is created only once, so later
     * calls reuse it even if the prototypes differ; it is added only when rules is empty.
     */
    void setWorksheetRuleList(List<WorksheetRule> rules,List<WorksheetRule> prototypes) {
        removeAllWorksheetRulePanels();
        for (WorksheetRule rule : rules) {
            addWorksheetRulePanel(new WorksheetRulePanel(this,rule,prototypes));
        }
        if (rules.isEmpty()) {
            if (fPromptPanel == null) {
                createPromptPanel(null, prototypes);
            }
            add(fPromptPanel);
        } else if (fPromptPanel == null) {
            createPromptPanel(fWorksheetRulePanels.get(0), prototypes);
        }
        revalidate();
        repaint();
    }
    
    /**
     * Unlike setWorksheetRuleList, each row's prototypes are a one-element list holding its own
     * rule, and the prompt panel is not touched.
     */
    private void privSetWorksheetRuleList(List<WorksheetRule> rules) {
        removeAllWorksheetRulePanels();
        for (WorksheetRule rule : rules) {
            List ruleList = new ArrayList();
            ruleList.add(rule);
            addWorksheetRulePanel(new WorksheetRulePanel(this,rule,ruleList));
        }
        revalidate();
        repaint();
    }
    
    void setColumnExcludeRulesTransparent(boolean bln) {
        if (fWorksheetRulePanels == null) {
            return;
        } else {
            for (WorksheetRulePanel wp : fWorksheetRulePanels) {
                wp.setColumnExcludeRulesTransparent(bln);
            }
        }
    }
    
    /**
     * The prompt panel appears only once the last row is gone; removeWorksheetRulePanel creates it
     * from wrp beforehand if it did not exist yet.
     */
    void removeWorksheetRulePanelWithPrompt(WorksheetRulePanel wrp) {
        removeWorksheetRulePanel(wrp);
        if (fWorksheetRulePanels.size() == 0) {
            add(fPromptPanel);
        }
        revalidate();
        repaint();
    }
    
    // sets the prompt panel text; the plus button is only enabled for non-empty text
    void setPromptLabelText(String string) {
        if (fPromptPanel != null) { 
            fPromptPanel.setPromptLabelText(string);
            // string must be non-null, since isEmpty is called on it.
            fPromptPanel.getPlusButton().setEnabled(!string.isEmpty());
        }
        revalidate();
        repaint();        
    }
    
    void removeAllWorksheetRulePanelsWithPrompt() {
        removeAllWorksheetRulePanels();
        // removeAll also removes an earlier prompt panel, so it is added back here.
        add(fPromptPanel);
        revalidate();
        repaint();        
    }
    
    void commit() {
        for (WorksheetRulePanel wp : fWorksheetRulePanels) {
            wp.commit();
        }
    }
    
    /**
     * Two passes: find the widest preferred combo, then give every combo that width while keeping
     * its own height. For example, widths 80 and 120 both become 120.
     */
    void synchronizePreferredSizes() {
        // get the max preferred width of the rule target combos
        int width = 0;
        for (WorksheetRulePanel wrp : fWorksheetRulePanels) {
            width = width < wrp.getRuleTargetCombo().getPreferredSize().width ? wrp.getRuleTargetCombo().getPreferredSize().width : width;
        }
        for (WorksheetRulePanel wrp : fWorksheetRulePanels) {
            wrp.getRuleTargetCombo().setPreferredSize(new Dimension(width, wrp.getRuleTargetCombo().getPreferredSize().height));
            wrp.getRuleTargetCombo().invalidate();
        }
        
    }
    
    void addWorksheetRulePanel(WorksheetRulePanel wrp) {
        add(wrp);
        fWorksheetRulePanels.add(wrp);
        
        this.synchronizePreferredSizes();
        
        // Names are renumbered from 1 in list order on every add; moves and removals do not
        // renumber.
        int count = 1;
        for (WorksheetRulePanel wrp2 : fWorksheetRulePanels) {
            wrp2.setName("WorksheetRulePanel"+Integer.toString(count));
            count++;
        }
        revalidate();
        repaint();
    }
    
    /**
     * edge is a boundary from 0 to the row count: edge i lies above row i, and the count lies
     * below the last row. Moving A (index 0) to edge 3 in A,B,C gives removeIndex 2, so B,C,A
     * results; moving C to edge 0 gives C,A,B.
     */
    void moveWorksheetRulePanel(WorksheetRulePanel wrp,int edge) {
        int panelIndex = -1;
        for (int i = 0; i < fWorksheetRulePanels.size(); i++) {
            if (fWorksheetRulePanels.get(i)==wrp) {
                panelIndex = i;
                break;
            }
        }
        // Edges directly above or below the row leave the order unchanged. An unknown row has
        // index -1, so edge 0 also returns here.
        if (edge == panelIndex || edge == panelIndex+1) {
            return;
        }
        int removeIndex;
        if (edge > panelIndex) {
            removeIndex = edge - 1;
        } else {
            removeIndex = edge;
        }
        // This may create the prompt panel but never adds it.
        removeWorksheetRulePanel(wrp);
        add(wrp,removeIndex);
        fWorksheetRulePanels.add(removeIndex,wrp);
        fireWorksheetRuleChanged();
        revalidate();
        repaint();
    }
    
    private void createPromptPanel(WorksheetRulePanel wrp, List<WorksheetRule> prototypes) {
        fPromptPanel = new WorksheetRulePanel.PromptPanel(this, prototypes);
        // With no template row, the prompt keeps default sizes; otherwise the plus button is made
        // square with the row's height as its side.
        if (wrp != null) {
            fPromptPanel.setMinimumSize(wrp.getPreferredSize());
            fPromptPanel.getPlusButton().setPreferredSize(new Dimension(wrp.getPreferredSize().height,wrp.getPreferredSize().height));
        }
    }
    
    /**
     * The prompt panel is built from wrp before removal so that a row is still available for
     * sizing.
     */
    void removeWorksheetRulePanel(WorksheetRulePanel wrp) {
        if (fPromptPanel == null && wrp != null) {
            createPromptPanel(wrp, wrp.getRulePrototypes());
        }
        remove(wrp);
        fWorksheetRulePanels.remove(wrp);
        revalidate();
        repaint();
    }
    
    void removeAllWorksheetRulePanels() {
        // The first row serves as the sizing template only if no prompt exists yet.
        if (fPromptPanel == null && !fWorksheetRulePanels.isEmpty()) {
            createPromptPanel(fWorksheetRulePanels.get(0), fWorksheetRulePanels.get(0).getRulePrototypes());
        }
        removeAll();
        fWorksheetRulePanels.clear();
        revalidate();
        repaint();
    }
    
    int getWorksheetRulePanelCount() {
        return fWorksheetRulePanels.size();
    }
    
    /**
     * Returns the index of the first row whose vertical midpoint lies below point.y. With rows 30
     * high at y 0, 30 and 60, y 40 gives 1 and y 100 gives 3. An empty list gives -1.
     */
    int getHoverWorksheetRulePanelEdge(Point point) {
        if (fWorksheetRulePanels == null || fWorksheetRulePanels.isEmpty()) {
            return -1;
        } else {
            if (fWorksheetRulePanels.get(0).getBounds().y+fWorksheetRulePanels.get(0).getBounds().height/2 > point.y) {
                return 0;
            }
            for (int i = 1; i < fWorksheetRulePanels.size(); i++) {
                if (fWorksheetRulePanels.get(i).getBounds().y+fWorksheetRulePanels.get(i).getBounds().height/2 > point.y) {
                    return i;
                }
            }
            
        }
        return fWorksheetRulePanels.size();
    }
    
    void scrollEdgeToVisible(int edge) {
        if (fWorksheetRulePanels == null || fWorksheetRulePanels.isEmpty() || edge < 0) {
            return;
        } 
        // For edges past the last row, a 1x1 rectangle at the bottom of the last row is scrolled
        // into view.
        if (edge < fWorksheetRulePanels.size()) {
            Rectangle alignBounds = fWorksheetRulePanels.get(edge).getBounds();
            scrollRectToVisible(new Rectangle(alignBounds.x,alignBounds.y,1,1));
        } else {
            Rectangle alignBounds = fWorksheetRulePanels.get(fWorksheetRulePanels.size()-1).getBounds();
            scrollRectToVisible(new Rectangle(alignBounds.x,alignBounds.y+alignBounds.height,1,1));
        }
    }
    
    void setHighlightedEdge(int edge) {
        // All highlights are cleared first, so an out-of-range edge leaves nothing highlighted.
        for (WorksheetRulePanel wrp : fWorksheetRulePanels) {
            wrp.setHighlightedEdge(WorksheetRulePanel.HighlightedEdge.NONE);
        }
        if (fWorksheetRulePanels == null || fWorksheetRulePanels.isEmpty() || edge < 0) {
            return;
        }
        if (edge == 0) {
            fWorksheetRulePanels.get(0).setHighlightedEdge(WorksheetRulePanel.HighlightedEdge.UPPER);
        } else if (edge < fWorksheetRulePanels.size()) {
            // The boundary between rows edge-1 and edge is drawn on the upper row's lower border.
            fWorksheetRulePanels.get(edge-1).setHighlightedEdge(WorksheetRulePanel.HighlightedEdge.LOWER);
        } else if (edge == fWorksheetRulePanels.size()) {
            fWorksheetRulePanels.get(edge-1).setHighlightedEdge(WorksheetRulePanel.HighlightedEdge.LOWER);
        }
        
        
    }
    
    void fireWorksheetRuleChanged() {
        // Iterating over a copy lets a listener add or remove listeners during ruleChanged without
        // disturbing this loop.
        ArrayList<WorksheetRuleListener> listenerCopies =
                new ArrayList<WorksheetRuleListener>(fWorksheetRuleListeners);
        for (WorksheetRuleListener wrl : listenerCopies) {
            // getRules runs once per listener, so each listener receives its own list.
            wrl.ruleChanged(getRules());
        }
    }
    
    public List<WorksheetRule> getRules() {
        ArrayList returnRules = new ArrayList();
        for (WorksheetRulePanel wrp : fWorksheetRulePanels) {
            WorksheetRule newRule = wrp.getWorksheetRule();
            // Rows that produce no rule are skipped, so the result can be shorter than
            // getWorksheetRulePanelCount.
            if (newRule != null) {
                returnRules.add(newRule);
            }
        }
        return returnRules;
    }
    
    /**
     * Gives each child the parent's full width and its own preferred height, stacked from the top.
     */
    static class ListLayout implements LayoutManager {

        /**
         * Nothing is recorded here, because each layout reads parent.getComponents afresh.
         */
        public void addLayoutComponent(String name, Component comp) {

        }

        public void layoutContainer(Container parent) {
            int y = 0;
            for (Component c : parent.getComponents()) {
                // Children are placed without regard to the parent's height, so any overflow
                // relies on an enclosing scroll pane.
                c.setBounds(0, y, parent.getWidth(), c.getPreferredSize().height);
                y += c.getPreferredSize().height;

            }
        }

        public Dimension minimumLayoutSize(Container parent) {

            int maxHeight = 0;

            int totalHeight = 0;

            int maxWidth = 0;

            for (Component c : parent.getComponents()) {

                maxHeight = maxHeight<c.getMinimumSize().height ? c.getMinimumSize().height : maxHeight;
                totalHeight+=c.getMinimumSize().height;

                maxWidth = maxWidth < c.getMinimumSize().width ? c.getMinimumSize().width : maxWidth;

            }

            // The height is at least three times the tallest child, so a single child 25 high asks
            // for 75. No children gives 0 by 0.
            totalHeight = totalHeight < 3*maxHeight ? 3*maxHeight : totalHeight;
            
            return new Dimension(maxWidth, totalHeight);

        }

        public Dimension preferredLayoutSize(Container parent) {
            
            // The preferred size never falls below the minimum size in either dimension.
            Dimension min = minimumLayoutSize(parent);
            
            int maxHeight = 0;

            int totalHeight = 0;

            int maxWidth = min.width;

            for (Component c : parent.getComponents()) {

                maxHeight = maxHeight<c.getPreferredSize().height ? c.getPreferredSize().height : maxHeight;
                totalHeight+=c.getPreferredSize().height;

                maxWidth = maxWidth < c.getPreferredSize().width ? c.getPreferredSize().width : maxWidth;

            }

            totalHeight = totalHeight < 3*maxHeight ? 3*maxHeight : totalHeight;
            
            totalHeight = totalHeight < min.height ? min.height : totalHeight;

            return new Dimension(maxWidth, totalHeight);
            
        }

        public void removeLayoutComponent(Component comp) {

        }

    }
    
}
