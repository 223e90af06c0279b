/*
 * Lays out a horizontal split with a file preview selector on the left and a tabbed pane of
 * per-variable tabs on the right. DataPreviewWidgetBuilder picks the selector: spreadsheet or
 * text. The constructor's build steps run in a fixed order so that both halves exist before the
 * split pane joins them. Callers then replace the right side's tabs with cleanupTabbedPane
 * followed by addTab or addNoDataTab. Colors are pushed through setPreviewForeground and
 * setPreviewBackground to the selector, the two message panes and the current tabs.
 */
package com.mathworks.mde.dataimport;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.mwswing.MJTextArea;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JSplitPane;

public class DataPreviewPanel extends MJPanel {
    private MJTabbedPane fFilePreviewTabbedPane;

    /**
     * Read-only message shown when no data is recognized; its scroll pane is reused as the tab
     * added by addNoDataTab.
     */
    private MJTextArea fNotRecognizedText;

    private MJScrollPane fNotRecognizedSSP;

    /**
     * Read-only message shown as the first tab when preview loading has already started at
     * construction.
     */
    private MJTextArea fCreatingPreviewText;

    private MJScrollPane fCreatingPreviewSSP;

    private DataPreviewSelector fDataPreviewSelector;

    /**
     * Shared message font, also applied to the selector's child component by DataPreviewSelector.
     */
    public final static Font MSG_FONT = new Font("Dialog", Font.PLAIN, 13); //$NON-NLS-1$

    /**
     * Constructs data preview panel
     * @param aImportProxy The ImportProxy
     * @param aHasStartedLoadingPreviewData HasStartedLoadingPreviewData
     * @param aIWC ImportWizardContents
     */
    DataPreviewPanel(ImportProxy aImportProxy,
                     boolean aHasStartedLoadingPreviewData,
                     ImportWizardContents aIWC) {
        // Order matters: the tab built by buildTabbedPane needs both message panes, and
        // buildSplitPane needs both the selector and the tabbed pane.
        setLayout(new BorderLayout());
        buildDataPreviewWidget(aIWC, aImportProxy);
        buildFilePreviewTabbedPane();
        buildNotRecognizedPane();
        buildCreatingPreviewPane();
        // True selects the creating-preview message, false the not-recognized message; both appear
        // under the same no-data header.
        buildTabbedPane(aHasStartedLoadingPreviewData);
        buildSplitPane();
    }

    private void buildDataPreviewWidget(ImportWizardContents aIWC, ImportProxy aImportProxy) {
        fDataPreviewSelector = DataPreviewWidgetBuilder.makeWidget(aIWC, aImportProxy);
        // Names the selector scroll pane itself; the builder has already named its child
        // component.
        fDataPreviewSelector.setName("FilePreviewScrollPane");
    }

    private void buildFilePreviewTabbedPane() {
        fFilePreviewTabbedPane = new MJTabbedPane();
        fFilePreviewTabbedPane.setName("FilePreviewTabbedPane");
    }

    private void buildNotRecognizedPane() {
        fNotRecognizedText = new MJTextArea(ImportUtils.getResource("dssp.noRecognized"));
        fNotRecognizedText.setName("NoRecognizedDataTextPane");
        // Messages are display-only, so editing is turned off.
        fNotRecognizedText.setEditable(false);
        fNotRecognizedSSP = new MJScrollPane(fNotRecognizedText);
        fNotRecognizedSSP.setName("NoRecognizedDataScrollPane");
        fNotRecognizedText.setFont(MSG_FONT);
    }

    private void buildCreatingPreviewPane() {
        fCreatingPreviewText = new MJTextArea(ImportUtils.getResource("dssp.creatingPreview"));
        fCreatingPreviewText.setName("CreatingPreviewDataTextPane");
        fCreatingPreviewText.setEditable(false);
        fCreatingPreviewSSP = new MJScrollPane(fCreatingPreviewText);
        fCreatingPreviewSSP.setName("CreatingPreviewDataScrollPane");
        fCreatingPreviewText.setFont(MSG_FONT);
    }

    private void buildTabbedPane(boolean aCreatingPreview) {
        fFilePreviewTabbedPane.addTab(ImportUtils.getResource("all.noDataTabHeader"),
                                      aCreatingPreview ? fCreatingPreviewSSP : fNotRecognizedSSP);
    }

    private void buildSplitPane() {
        // The selector sits on the left and the variable tabs on the right.
        final MJSplitPane previewSplitPane = new MJSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                                                             fDataPreviewSelector,
                                                             fFilePreviewTabbedPane);
        previewSplitPane.setName("FilePreviewSplitPane");

        add(previewSplitPane, BorderLayout.CENTER);
        // The selector supplies the ratio as a fraction of the split width; for example, 0.4
        // places the divider at 40%.
        previewSplitPane.setDividerLocation(fDataPreviewSelector.getPreviewPaneRatio());
        // Extra width from resizing is shared equally between the two sides.
        previewSplitPane.setResizeWeight(0.5);
    }

    /**
     * Sets title
     * @param aTitle The new title
     */
    void setTitle(String aTitle) {
        // An empty border carries only the title text, so no frame line is drawn around the panel.
        setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), aTitle));
    }
    
     /**
     * Cleans up tabbed pane 
     */
    void cleanupTabbedPane() {
		// Viewer tabs get cleanup before removeAll, so each viewer can release what it holds;
		// other tab components are simply removed.
		for (int i = 0; i < fFilePreviewTabbedPane.getTabCount(); i++) {
			Component comp = fFilePreviewTabbedPane.getComponentAt(i);
			if (comp instanceof VariableContentsViewer) {
				((VariableContentsViewer) comp).cleanup();
			}
        }
        fFilePreviewTabbedPane.removeAll();
    }
    /**
     * Adds tab 
     */
    void addTab(String aHeader, Component aComp) {
        fFilePreviewTabbedPane.addTab(aHeader, aComp);   
    }
    /**
     * Insures that at least one tab exist.  This is for unrecognized data or if there is an
     * exception.
     */
    void addNoDataTab() {
        // Reuses the single not-recognized scroll pane; callers run cleanupTabbedPane first, so
        // the pane is not already in a tab.
        fFilePreviewTabbedPane.addTab(ImportUtils.getResource("all.noDataTabHeader"),
                                      fNotRecognizedSSP);   
    }

    /**
     * Set preview text contents
     * @param aPreviewText The preview text
     * @param aErrLines The error lines 
     */   
    void setPreviewTextContents(String aPreviewText, String[] aErrLines) {
        // The base DataPreviewSelector passes only the text to setText and drops the error lines,
        // unless a subclass overrides this method.
        fDataPreviewSelector.setPreviewTextContents(aPreviewText, aErrLines);
    }
    /**
     * Set preview foreground color
     * @param aFG The new foreground color
     */
    void setPreviewForeground(Color aFG) {
        fDataPreviewSelector.setChildForeground(aFG);
            
        // The two message panes and their text areas are colored even when they are not currently
        // shown in a tab.
        fNotRecognizedSSP.setForeground(aFG);
        fCreatingPreviewSSP.setForeground(aFG);
        fNotRecognizedText.setForeground(aFG);
        fCreatingPreviewText.setForeground(aFG);

        // Viewer tabs recompute their own colors through resetColors rather than taking aFG
        // directly.
        for (int i = 0; i < fFilePreviewTabbedPane.getTabCount(); i++) {
            Component comp = fFilePreviewTabbedPane.getComponentAt(i);
            if (comp instanceof VariableContentsViewer) {
                ((VariableContentsViewer) comp).resetColors();
            } else {
                comp.setForeground(aFG);
                comp.setBackground(aFG);
            }
        }
    }
    /**
     * Set preview background color
     * @param aBG The new background color
     */
    void setPreviewBackground(Color aBG) {
        // Unlike the foreground pass, the current tabs are not touched here.
        fDataPreviewSelector.setChildBackground(aBG);
        fNotRecognizedSSP.setBackground(aBG);
        fCreatingPreviewSSP.setBackground(aBG);
        fNotRecognizedText.setBackground(aBG);
        fCreatingPreviewText.setBackground(aBG);
    }
    /*** 
     * Cleans up data preview panel 
     ***/
    void cleanup() {
        cleanupTabbedPane();
        // After cleanup the tabbed pane reference is null, so the tab methods of this panel cannot
        // be used again.
        fFilePreviewTabbedPane = null;
    }
    /**
     * @return the current worksheetName
     */
    String getCurrentWorksheetName(){
        // Returns the selector's z-order value, which DataPreviewSelector turns into an empty
        // string when it is unset.
        return fDataPreviewSelector.getZOrder();
    }
}
