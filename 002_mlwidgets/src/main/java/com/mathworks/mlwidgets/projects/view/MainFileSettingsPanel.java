/*
 * Preferences panel for choosing a project's main file and the input arguments it runs with. The
 * constructor lays out labels, two text fields, a browse button and an example line, then fills
 * the fields from the default file or the current project's settings. Each edit to the file name
 * calls updateEnablement, which enables controls only when the current project has runnable files
 * and enables the arguments field only when the project reports a runner that accepts arguments
 * for the chosen file. Through the preferences editor contract, validateChanges rejects files that
 * are missing or cannot be run, and commitChanges stores the file and arguments on the current
 * project.
 */
package com.mathworks.mlwidgets.projects.view;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.hints.FileIntelliHints;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.projects.DefaultProjectRunContext;
import com.mathworks.mlwidgets.projects.ProjectController;
import com.mathworks.mlwidgets.projects.ProjectFileRunner;
import com.mathworks.mlwidgets.projects.model.Project;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.widgets.prefs.PrefsEditorPanelV1;
import com.mathworks.widgets.prefs.PrefsHelp;
import com.mathworks.widgets.prefs.PrefsNode;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public final class MainFileSettingsPanel extends MJPanel implements PrefsEditorPanelV1 {

    /**
     * Directory used to resolve a bare file name typed into the field; may be null, in which case
     * names are taken as given.
     */
    private final File fDefaultDirectory;

    private final MJTextField fFileName;
    private final MJButton fDot;
    private final MJLabel fMainLabel;
    private final MJLabel fArgsLabel;
    private final MJLabel fExample;
    private final MJTextField fArgs;

    private final PanelBuilder fBuilder;
    private final MJMultilineLabel fErrorLabel;

    /**
     * Shared by every instance for labels, tooltips and error messages.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.projects.view.resources.RES_Project");
    private static PrefsHelp sHelp = new PrefsHelp(MLHelpServices.getDocRoot() + "/techdoc/env_csh/env_csh.map",
                                                   "desktop_project_main_file_set");

    public MainFileSettingsPanel(){
       this(null);
    }

    public MainFileSettingsPanel(File defaultFile){
       this(null, defaultFile);
    }

    /**
     * With no current project the fields are disabled.
     */
    public MainFileSettingsPanel(File defaultDirectory, File defaultFile){
       setName("MainFileSettingsPanel");
       MJUtilities.initJIDE();

       this.fDefaultDirectory = defaultDirectory;

       fMainLabel = new MJLabel(sRes.getString("main.filename"));
       fMainLabel.setName("FileNameLabel");

       fArgsLabel = new MJLabel(sRes.getString("main.input"));
       fArgsLabel.setName("InputLabel");

       fExample = new MJLabel(sRes.getString("main.example"));
       fExample.setName("InputExampleLabel");

       fFileName = new MJTextField(20);
       fFileName.setName("FileNameField");

       fErrorLabel = new MJMultilineLabel(sRes.getString("main.noMFiles"), true);

       FileIntelliHints intelliHints = new FileIntelliHints(fFileName);
       // File-name completion hints are attached to the name field, configured with folder-only
       // set to true.
       intelliHints.setFolderOnly(true);
       fArgs = new MJTextField(20);
       fDot = new MJButton(new DotDotDotAction(sRes.getString("main.dotdotdot"), sRes.getString("main.dotdottip")));

       // Columns are label, gap, growing field, gap, button; rows are main file, arguments,
       // example, and a last row kept for the error message.
       FormLayout layout = new FormLayout(
             "pref, 2dlu, pref:grow, 3dlu, pref",
             "pref, 3dlu, pref, 2dlu, pref, 8dlu, pref");

       fBuilder = new PanelBuilder(layout);
       fBuilder.setDefaultDialogBorder();
       CellConstraints cc = new CellConstraints();

       fBuilder.add(fMainLabel, cc.xy(1, 1));
       fBuilder.add(fArgsLabel, cc.xy(1, 3));
       fBuilder.add(fFileName, cc.xy(3, 1));
       fBuilder.add(fArgs, cc.xy(3, 3));
       fBuilder.add(fDot, cc.xy(5, 1));
       // The example text spans the field and button columns under the arguments row.
       fBuilder.add(fExample, cc.xywh(3, 5, 3, 1));

       setLayout(new BorderLayout());
       add(fBuilder.getPanel(), BorderLayout.NORTH);

       final Project currentProject = ProjectController.getCurrentProject();

       // defaultFile wins when there is no project, when the project has no main file, or when it
       // differs from the set main file.
       if(defaultFile != null && (currentProject == null || currentProject.getMainFile() == null ||
             !currentProject.getMainFile().equals(defaultFile)))
       {
            fFileName.setText(defaultFile.getAbsolutePath());
       }
       else if(currentProject != null && currentProject.getMainFile() != null)
       {
            fFileName.setText(ProjectController.getCurrentProject().getMainFile().getAbsolutePath());
            fArgs.setText(ProjectController.getCurrentProject().getMainFileArgs());
       }

       // Every insertion, removal or attribute change in the name field recomputes which controls
       // are enabled, so the arguments field follows the text as it is typed.
       fFileName.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
               updateEnablement();
            }

            public void removeUpdate(DocumentEvent e) {
               updateEnablement();
            }

            public void changedUpdate(DocumentEvent e) {
               updateEnablement();
            }
         });

       // Runs once after the fields are filled so the starting state matches the current project.
       updateEnablement();
    }

    private void updateEnablement() {

       final Project currentProject = ProjectController.getCurrentProject();

       // With no current project or no runnable files, every control is disabled and the error
       // message is shown.
       final boolean hasFiles = currentProject != null && currentProject.hasAnyRunnableFiles();
       fMainLabel.setEnabled(hasFiles);
       fArgsLabel.setEnabled(hasFiles);
       fFileName.setEnabled(hasFiles);
       fArgs.setEnabled(hasFiles);
       fDot.setEnabled(hasFiles);
       fExample.setEnabled(hasFiles);

       final File selectedFile = getSelectedFile();
       // Arguments stay disabled for an empty field, a path that does not exist, or a directory,
       // even when the other controls are enabled.
       if(currentProject == null || selectedFile == null || !selectedFile.exists() || selectedFile.isDirectory()) {
          fArgs.setEnabled(false);
       }
       else{
          final DefaultProjectRunContext context = new DefaultProjectRunContext();
          context.setIsMainFile(true);
          final ProjectFileRunner runner = currentProject.getFileRunner(selectedFile, context);
          // The context is marked as a main-file run and passed to the project's runner lookup;
          // the field is enabled only when a runner comes back and the context then reports
          // arguments enabled.
          fArgs.setEnabled((runner != null) && context.argumentsEnabled());
       }

       if (hasFiles) {
          // Removing a label that is not on the panel has no effect, so this is harmless on
          // repeated calls; the add branch, though, runs on every call while there are no files.
          fBuilder.getPanel().remove(fErrorLabel);
       } else {
          CellConstraints cc = new CellConstraints();
          fBuilder.add(fErrorLabel, cc.xywh(3, 7, 3, 1));
       }
    }

    private File getSelectedFile() {
       // A field of only whitespace counts as no selection; callers treat null as nothing to
       // validate or commit.
       if (fFileName.getText().trim().length() == 0) {
           return null;
       }
       File selectedFile = new File(fFileName.getText());
       // A bare name such as run.m that does not exist relative to the working directory is
       // resolved inside fDefaultDirectory; a name containing the separator is always taken as
       // typed.
       if((fDefaultDirectory != null) && !selectedFile.exists() && fFileName.getText().indexOf(File.separator) == -1) {
          selectedFile = new File(fDefaultDirectory, fFileName.getText());
       }
       return selectedFile;
    }

    public PrefsHelp getHelp() {
       return sHelp;
    }

    public void doHelp() {
       PrefsHelp prefsHelp = getHelp();
       MLHelpServices.displayTopic(prefsHelp.getHelpMapPath(), prefsHelp.getHelpTopicKey());
    }

    public void cancelChanges(PrefsNode prefsNode) {
    }

    /**
     * Pending edits are not tracked, so the editor cannot ask this panel whether anything changed.
     */
    public boolean canDetectPendingEdits(PrefsNode prefsNode) {
       return false;
    }

    public boolean hasPendingEdits(PrefsNode prefsNode) {
       return false;
    }

    public JComponent getComponent(PrefsNode prefsNode){
       // Enablement is refreshed each time the editor shows the panel, since the current project
       // may have changed since construction.
       updateEnablement();
       return this;
    }

    public boolean validateChanges(PrefsNode prefsNode) {
       File file = getSelectedFile();
       // An empty field passes validation and leaves the project's main file untouched.
       if(file != null) {
          // Assumes a current project exists whenever a file is entered; the check runs after the
          // existence test, so canRun only sees files that exist.
          if(!file.exists() || !ProjectController.getCurrentProject().canRun(file)){
             MJOptionPane.showMessageDialog(this, sRes.getString("main.cannotRunError"), sRes.getString("main.errorTitle"), JOptionPane.ERROR_MESSAGE);
             return false;
          }
       }

       return true;
    }

    public void commitChanges(PrefsNode prefsNode) {
       try {
          File f = getSelectedFile();
          if(f != null) {
             String args = null;
             // Arguments are saved only when their field is enabled; otherwise null is passed with
             // the file.
             if(fArgs.isEnabled()) {
                 args = fArgs.getText();
             }
             ProjectController.getCurrentProject().setMainFile(f,args);
          }
       } catch (Project.FileNotInProjectException e) {
          // Raised when the chosen file is not part of the project; the dialog is shown without a
          // parent component.
          MJOptionPane.showMessageDialog(null, sRes.getString("main.fileError"), sRes.getString("main.name"),
                JOptionPane.ERROR_MESSAGE);
       }
    }

    private class DotDotDotAction extends MJAbstractAction {
       public DotDotDotAction(String name, String tip) {
          super(name);
          setTip(tip);
          setComponentName("BrowseAction");
       }

       public void actionPerformed(final ActionEvent ev) {
          // Opens a chooser limited to runnable project files and copies the chosen file's
          // absolute path into the name field, which in turn triggers updateEnablement through the
          // document listener.
          ProjectFilteredFileChooser.showDialog(MainFileSettingsPanel.this,
                                                ProjectFilteredFileChooser.Type.RUNNABLE_FILES,
                                                null,
                                                sRes.getString("mainFile.prompt"),
                                                new ParameterRunnable<File>()
          {
             public void run(File file) {
                 fFileName.setText(file.getAbsolutePath());
              }
          });
       }
    }
}
