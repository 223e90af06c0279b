/*
 * Builds a four-page new-project wizard on a JIDE WizardDialog, shows it, and returns the
 * WizardData that the pages fill in. The constructor creates one WizardData and hands it to every
 * page, so each page writes its part into the same object (name and location, file list, state
 * contexts) and the summary page reads it back. showWizard must follow the constructor: it sets
 * the wizard style, builds the dialog over the page list, wires Finish, Cancel and window closing,
 * then sizes, centers and shows the dialog. cleanup drops the shared data and disposes the dialog;
 * Cancel and window closing call it, while Finish only hides the dialog.
 */
package com.mathworks.mlwidgets.projects.view.wizard;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.PageList;
import com.jidesoft.wizard.AbstractWizardPage;
import com.jidesoft.wizard.WizardDialog;
import com.jidesoft.wizard.WizardStyle;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.mwswing.window.MJFullWindowRegistry;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

public class NewProjectWizard
{
    /**
     * The same bundle name is also loaded in the page classes, so titles, labels and messages all
     * come from one resource set.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.projects.view.wizard.resources.RES_Wizard");
    private final PageList fModel = new PageList();
    /**
     * This field is static, so it is shared by every instance. Each construction replaces it, and
     * cleanup sets this field to null; a reference the caller already holds is not changed.
     */
    private static WizardData fWizData;
    /**
     * This field is null until showWizard runs, and null again after cleanup.
     */
    private ProjectWizardDialog fWizard;
    
    static {
        // JIDE is initialized once, when the class loads, before any dialog or page is built.
        MJUtilities.initJIDE();
    }

    public NewProjectWizard()
    {        
        fWizData = new WizardData();
        
        // The wizard steps through the pages in this order. The summary comes last so that it
        // reads values the earlier pages have already written.
        ProjectAbstractWizardPage pages[] =
            { new WizardPanelNameLocation(fWizData, sRes.getString("panel1.title"), sRes.getString("panel1.desc")),
              new WizardPanelFiles(fWizData, sRes.getString("panel2.title"), sRes.getString("panel2.desc")),
              new WizardPanelState(fWizData, sRes.getString("panel3.title"), sRes.getString("panel3.desc")),
              new WizardSummary(fWizData, sRes.getString("panel4.title"), sRes.getString("panel4.desc")) };
        
        for (AbstractWizardPage pg : pages) {
            fModel.append(pg);
        }
    }

    /**
     * Returns the same WizardData object that the pages were given. The wizard style is set before
     * the dialog is constructed.
     */
    public WizardData showWizard(Frame owner, boolean blockParent, int wizardStyle)
    {
        WizardStyle.setStyle(wizardStyle);
        
        fWizard = new ProjectWizardDialog(owner, sRes.getString("title"));
        fWizard.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Closing the window from its frame runs cleanup, so it ends the same way as Cancel.
        fWizard.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                super.windowClosing(e);
                cleanup();
            }
        });
        
        fWizard.setPageList(fModel);
        
        fWizard.setFinishAction(new MJAbstractAction(sRes.getString("finish")) {
            {
                setComponentName("FinishAction");
            }
            // Makes sure the project folder exists and confirms before replacing an existing
            // project file. Declining either prompt returns and leaves the wizard open. For
            // example, with location C:\p\Untitled\ and C:\p missing, the user is asked; Yes
            // creates both folders with mkdirs.
            public void actionPerformed(ActionEvent e) {
                File dir = new File(fWizData.getLocation());

                if (!dir.exists()) {
                    if (!dir.getParentFile().exists()) {
                        int result = MJOptionPane.showConfirmDialog(fWizard, 
                            MessageFormat.format(sRes.getString("error.parentDoesNotExist"), fWizData.getLocation()), 
                            sRes.getString("title"), JOptionPane.YES_NO_OPTION);

                        switch (result) {
                            case JOptionPane.YES_OPTION :
                                dir.mkdirs();
                                break;
                            default :
                                return;
                        }
                    } else {
                        // Parent directory exists (we must be creating
                        // the project directory).  Go for it.
                        dir.mkdirs();
                    }
                }

                // The project file is the name plus .mlprj inside the location folder; for
                // example, name Untitled gives Untitled.mlprj.
                File prjFile = new File(new File(fWizData.getLocation()), fWizData.getName() + ".mlprj");

                // Only Yes continues. No, or closing the prompt, returns without finishing.
                if (prjFile.exists()) {
                    int result = MJOptionPane.showConfirmDialog(fWizard, 
                        MessageFormat.format(sRes.getString("error.projectExists"), prjFile.getName()), 
                        sRes.getString("title"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

                    switch (result) {
                        case JOptionPane.YES_OPTION :
                            break;
                        default :
                            return;
                    }
                }
                // Finish hides the dialog instead of disposing it, and does not call cleanup, so
                // the dialog and its data stay available to the caller.
                fWizard.closeCurrentPage();
                fWizard.setVisible(false);
            }
        });
        
        fWizard.setCancelAction(new MJAbstractAction(sRes.getString("cancel")) {
            {
                setComponentName("CancelAction");
            }
            public void actionPerformed(ActionEvent e) {
                // cleanup runs only if the current page agrees to close; otherwise the wizard
                // stays open.
                if (fWizard.closeCurrentPage()) {
                    cleanup();
                }
            }
        });
        
        // The content size is fixed at 700 by 300 before pack, and resizing is turned off
        // afterwards, so the layout keeps this size.
        fWizard.setContentSize(new Dimension(700, 300));
        fWizard.pack();
        
        fWizard.setResizable(false);
        WindowUtils.centerWindowOnScreen(fWizard);
        fWizard.setVisible(true);
        return fWizData;
    }

    public void cleanup()
    {
        fWizData = null;
        // The null check lets cleanup be called more than once, for example from Cancel and then
        // from window closing, without disposing twice.
        if (fWizard != null) {
            fWizard.dispose();
            fWizard = null;
        }
    }
    
    private static class ProjectWizardDialog extends WizardDialog
    {

        /**
         * Holds the most recently constructed dialog. HelpAction reads the current page through
         * it.
         */
        private static ProjectWizardDialog iDialog;

        ProjectWizardDialog(Frame frame, String title)
        {
            super(frame, title);
            iDialog = this;
            setName("NewProjectWizardDialog");
        }

        /**
         * Appends a Help button named HELP, which is the name the pages pass to fireButtonEvent.
         */
        public ButtonPanel createButtonPanel()
        {
            ButtonPanel bp = super.createButtonPanel();
            MJButton b = new MJButton(new HelpAction());
            b.setName("HELP");
            bp.addButton(b);
            return bp; 
        }
        
        private class HelpAction extends MJAbstractAction 
        {
            HelpAction()
            {
                super(sRes.getString("help"));
                setComponentName("HelpAction");
            }
            public void actionPerformed(ActionEvent ae)
            {
                // The cast relies on every page in the list being a ProjectAbstractWizardPage,
                // which holds for the four pages the constructor appends. Each page supplies its
                // own help map path and topic key.
                ProjectAbstractWizardPage currentPg = (ProjectAbstractWizardPage)iDialog.getCurrentPage();
                MLHelpServices.cshDisplayTopic(ProjectWizardDialog.this, currentPg.getDocMapPath(), currentPg.getHelpTopicKey());
            }
        }
        
        public void addNotify()
        {
            // Registration happens after the peer exists, and unregistration in removeNotify
            // happens before it is torn down, so registry membership matches the window's native
            // lifetime.
            super.addNotify();
            MJFullWindowRegistry.register(this);
        }

        public void removeNotify()
        {
            MJFullWindowRegistry.unregister(this);
            super.removeNotify();
        }
    }
}
