/*
 * The first wizard page: it collects the project name and parent folder, shows the resulting full
 * path, and records whether to start from the existing state or a blank one. Each caret change in
 * either text field, and each folder-browse result, runs updateFullPath. That method rebuilds the
 * path label, recomputes validity, updates Next and Finish, and writes location and name into the
 * shared WizardData. The radio buttons write the existing-state flag into the same object, which
 * the files page reads. createWizardContent lays the controls out with a JGoodies FormLayout.
 */
package com.mathworks.mlwidgets.projects.view.wizard;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.hints.FileIntelliHints;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.projects.ProjectUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.dialog.MJFolderChooser;
import com.mathworks.util.FileUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileFilter;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class WizardPanelNameLocation extends ProjectAbstractWizardPage
{
    private boolean fCreateFromState = false;
    private boolean fShowSettings = false;
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.projects.view.wizard.resources.RES_Wizard");
    private MJTextField fNameField;
    private MJTextField fLocField;
    private MJMultilineLabel fFullPath;
    /**
     * True only when both text fields hold at least one character. updateNextButton reads it to
     * choose the events it sends to Next and Finish.
     */
    private boolean fValid = false;
    private WizardData fData;
    /**
     * The buttons are created with the page, so the item listener can read the selection at any
     * time.
     */
    private final JRadioButton fExistingStateButton = new JRadioButton(sRes.getString("label.existingState"));
    private final JRadioButton fBlankStateButton = new JRadioButton(sRes.getString("label.blankState"));

    WizardPanelNameLocation(WizardData data, String title, String description) {
        super(title, description);
        this.setName(title);
        
        fData = data;
    }
    
    public JComponent createWizardContent() 
    {      
        ButtonGroup stateButtonGroup = new ButtonGroup();
        stateButtonGroup.add(fExistingStateButton);
        stateButtonGroup.add(fBlankStateButton);
        // Blank is selected before the listener is attached, so no event fires here. WizardData
        // keeps its default false, which matches Blank.
        fBlankStateButton.setSelected(true);
        
        // One listener serves both buttons. Each selection change writes the current state of the
        // Existing button into WizardData.
        ItemListener l = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                fData.setExistingState(fExistingStateButton.isSelected());
            }
        };
        fBlankStateButton.addItemListener(l);
        fExistingStateButton.addItemListener(l);
        
        MJButton dotdotdotButton = new MJButton(new DotDotDotAction());
        TypingListener listener = new TypingListener();

        // The default directory serves both as the initial location text and as the folder in
        // which FileUtils picks the initial name based on Untitled.
        String defaultProjectDirString = ProjectUtils.getDefaultProjectDirectory().getAbsolutePath();

        /** Project Location Panel **/
        MJLabel nameLabel = new MJLabel(sRes.getString("label.name"));
        nameLabel.setName("ProjectNameLabel");
        // Only the file name part of the returned File becomes the initial text in the name field.
        fNameField = new MJTextField(FileUtils.getNextNamedFile(new File(defaultProjectDirString), "Untitled", "", new FileFilter[0]).getName());
        fNameField.setColumns(20);
        // A caret listener also fires on plain cursor moves, so updateFullPath runs on typing as
        // well as on navigation.
        fNameField.addCaretListener(listener);
        fNameField.setName("ProjectNameField");
        fNameField.getAccessibleContext().setAccessibleName("Project name");

        MJLabel locLabel = new MJLabel(sRes.getString("label.location"));
        locLabel.setName("ProjectLocationLabel");
        fLocField = new MJTextField(defaultProjectDirString);
        fLocField.setColumns(20);
        fLocField.addCaretListener(listener);
        fLocField.setName("ProjectLocationField");
        fLocField.getAccessibleContext().setAccessibleName("Project location");

        // Folder-only completion hints are attached on every platform except Macintosh.
        if (!PlatformInfo.isMacintosh()) {
            new FileIntelliHints(fLocField).setFolderOnly(true);
        }

        fFullPath = new MJMultilineLabel(true);
        fFullPath.setName("ProjectFullPathLabel");
        // Runs once now, so the label, validity and WizardData reflect the defaults even if the
        // user never types.
        updateFullPath();

        // Columns are label, gap, growing field, gap, browse button. Rows 1, 3, 5, 7 and 9 hold
        // components, and the rows between them are spacing.
        FormLayout layout = new FormLayout(
                "pref, 3dlu, pref:grow, 3dlu, pref",
                "pref, 1dlu, pref, 3dlu, pref, 8dlu, pref, 3dlu, pref");

        PanelBuilder builder = new PanelBuilder(layout);
        builder.setDefaultDialogBorder();
        CellConstraints cc = new CellConstraints();
        builder.add(nameLabel,  cc.xy  (1, 1));
        builder.add(locLabel,   cc.xy  (1, 3));
        builder.add(fNameField,     cc.xy  (3, 1));
        builder.add(fLocField,      cc.xy  (3, 3));
        builder.add(dotdotdotButton,cc.xy  (5, 3));
        builder.add(fFullPath,      cc.xywh(1, 5, 5, 1));
        builder.add(fExistingStateButton, cc.xywh(1, 7, 5, 1));
        builder.add(fBlankStateButton, cc.xywh(1, 9, 5, 1));

        // The form is placed at NORTH so it keeps its preferred height and any extra space stays
        // below it.
        MJPanel jp = new MJPanel(new BorderLayout());
        jp.add(builder.getPanel(), BorderLayout.NORTH);
        
        return jp;
    }
    
    /**
     * Ends with updateNextButton, so Next and Finish follow the current validity instead of the
     * fixed codes sent just before.
     */
    public void setupWizardButtons() {
        // Set the state of each wizard button for this page
        fireButtonEvent(7002, "BACK");
        fireButtonEvent(7002, "NEXT");
        fireButtonEvent(7002, "FINISH");
        fireButtonEvent(6999, "CANCEL");
        fireButtonEvent(6999, "HELP");
        updateNextButton();
    }
    
    /**
     * Returns the typed project name, not the title the constructor passed to setName.
     */
    public String getName()
    {
        return fNameField.getText();
    }

    public File getProjectLocation()
    {
        return new File(fLocField.getText());
    }
    
    public boolean isCreateFromState()
    {
        return fCreateFromState;
    }
    
    public boolean shouldShowSettings()
    {
        return fShowSettings;
    }
    
    private final class TypingListener implements CaretListener {
        public void caretUpdate(CaretEvent e) {
            updateFullPath();
        }
    }
    
    private void updateFullPath()
    {
        // Builds the full path with a trailing separator. For example, location C:\work and name
        // proj on Windows give C:\work\proj\. This full project folder, not its parent, is what
        // WizardData stores as the location.
        String fullPath = fLocField.getText()+File.separator+fNameField.getText()+File.separator;
        fFullPath.setText(sRes.getString("label.completePath")+" "+fullPath);
        
        fValid = fNameField.getText() != null && fNameField.getText().length() > 0
            && fLocField.getText() != null && fLocField.getText().length() > 0;
        updateNextButton();
        
        // Written on every call, so WizardData always holds the latest text of both fields.
        fData.setLocation(fullPath);
        fData.setName(fNameField.getText());
    }

    private void updateNextButton()
    {
        // When valid, NEXT receives two events in a row and FINISH one. When not valid, both
        // receive the same code that setupWizardButtons sends first.
        if (fValid) {
            fireButtonEvent(7001, "NEXT");
            fireButtonEvent(7007, "NEXT");
            fireButtonEvent(7001, "FINISH");
        } else {
            fireButtonEvent(7002, "NEXT");
            fireButtonEvent(7002, "FINISH");
        }
    }
    
    public MJMultilineLabel getFullPath()
    {
        return fFullPath;
    }
    
    public MJTextField getNameField()
    {
        return fNameField;
    }
    
    private class DotDotDotAction extends MJAbstractAction
    {
        public DotDotDotAction() 
        {
            super(sRes.getString("label.browse"));
            setName("...");
            setTip(sRes.getString("label.browse"));
            setComponentName("BrowseButton");
        }

        /**
         * Opens the folder chooser at the current location text; the chosen folder comes back
         * through BrowseDoneAction.
         */
        public void actionPerformed(ActionEvent ae)
        {
            MJFolderChooser.browseForFolder((Component)ae.getSource(), sRes.getString("label.locationBrowse"), 
                    new BrowseDoneAction(), new File(fLocField.getText()));
        }
    }

    public class BrowseDoneAction extends MJAbstractAction
    {
        public void actionPerformed(ActionEvent ae)
        {
            // The chosen path arrives as the action command. Null paths and paths one character or
            // shorter are ignored; for example, / is ignored.
            final String path = ae.getActionCommand();
            if (path != null && path.length() > 1) {
                // The field update and path refresh are deferred to the event dispatch thread,
                // after the chooser's callback returns.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run()
                    {
                        fLocField.setText(path);
                        updateFullPath();
                    }
                });
            }
        }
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
        return "desktop_project_wizard_name";
    }
}
