/*
 * The final wizard page, which shows a read-only text summary of WizardData: name, location,
 * files, and the selected state items grouped by category. refreshSummary builds the text with a
 * PrintWriter over a StringWriter and puts it into the text pane. It runs when the content is
 * created and again on every page event, so the text reflects edits made on earlier pages when the
 * user comes back to this page.
 */
package com.mathworks.mlwidgets.projects.view.wizard;

import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageListener;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.projects.ProjectUtils;
import com.mathworks.mlwidgets.util.productinfo.ProjectStateItem;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextPane;

import java.awt.BorderLayout;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JComponent;

public class WizardSummary extends ProjectAbstractWizardPage
{
    private final WizardData fData;
    private final MJTextPane fText;
    private final MJScrollPane fScrollPane;
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.projects.view.wizard.resources.RES_Wizard");

    WizardSummary(WizardData data, String title, String desc) 
    {
        super(title, desc);
        fData = data;
        fText = new MJTextPane();
        fText.setName("SummaryText");
        fText.getAccessibleContext().setAccessibleName("Project summary");
        // The summary cannot be edited, and long lines wrap instead of scrolling sideways.
        fText.setEditable(false);
        fText.setWrapping(true);
        fScrollPane = new MJScrollPane(fText);
        
        addPageListener(new PageListener() {
            public void pageEventFired(PageEvent evt) {
                refreshSummary();
            }
        });
    }

    public JComponent createWizardContent() 
    {
        refreshSummary();
        MJPanel rv = new MJPanel(new BorderLayout());
        rv.add(fScrollPane, BorderLayout.CENTER);
        return rv;
    }

    private void refreshSummary()
    {
        StringWriter s = new StringWriter();
        PrintWriter p = new PrintWriter(s);
        
        String[] files = fData.getFiles();
        // Only the keys of the state-context map are shown, grouped by category through
        // ProjectUtils. The chosen contexts themselves do not appear in the summary.
        Map<String, List<ProjectStateItem>> sortedItems = ProjectUtils.groupByCategory(fData.getStateContexts().keySet());

        p.println(sRes.getString("sum.projname")+" "+fData.getName());
        p.println(sRes.getString("sum.projloc")+" "+fData.getLocation());
        p.println();
        p.println(sRes.getString("sum.folders"));
        // A null or empty file array prints the no-folders line instead of a list.
        if (files != null && files.length != 0) {
            for (String f : files) {
                p.println("\t"+f);
            }
        } else {
            p.println("\t"+sRes.getString("sum.nofolders"));
        }
        p.println();
        p.println(sRes.getString("sum.stateItems"));
        // Categories print with one tab and their items with two tabs, in the order of the map
        // that groupByCategory returns.
        for (Map.Entry<String, List<ProjectStateItem>> entry : sortedItems.entrySet()) {
            p.println("\t"+entry.getKey());
            for (ProjectStateItem item : entry.getValue()) {
                p.println("\t\t"+item.getName());
            }
        }
        // Closing flushes the PrintWriter, so the StringWriter holds all of the text before it is
        // read.
        p.close();

        fText.setText(s.toString());
        // Moving the caret to position 0 scrolls the pane back to the top, so the project name
        // shows first.
        fText.setCaretPosition(0);
    }

    public void setupWizardButtons() 
    {
        // Set the state of each wizard button for this page
        fireButtonEvent(7001, "BACK");
        // NEXT receives a code here that no other page sends to it; this is the last page in the
        // list.
        fireButtonEvent(7000, "NEXT");
        fireButtonEvent(7001, "FINISH");
        fireButtonEvent(6999, "CANCEL");
        fireButtonEvent(6999, "HELP");
    }

    /**
     * Gets help doc map path
     * 
     * @return map path
     */
    public String getDocMapPath() {
        return MLHelpServices.getDocRoot() + "/techdoc/env_csh/env_csh.map";
    }

    /**
     * Gets help topic key
     * 
     * @return map key
     */
    public String getHelpTopicKey() {
        return "desktop_project_wizard_summary";
    }
}
