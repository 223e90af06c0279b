package com.mathworks.mlwidgets.projects.view;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.swing.SearchableUtils;
import com.mathworks.common.icons.ProjectIcon;
import com.mathworks.jmi.MLFileIconUtils;
import com.mathworks.mlwidgets.projects.ProjectController;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.MouseUtils;
import com.mathworks.mwswing.dialog.MJFolderChooser;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.widgets.FileHierarchy;
import com.mathworks.widgets.jide.QuickListFilterField;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * ProjectFilteredFileChooser is a dialog that allows the user to select a file (or folder) 
 * whose name matches a specific extension (if any). If there are no folders in the project then
 * the user will be directed to the dialog to select folders instead.
 */
public class ProjectFilteredFileChooser extends MJDialog {

    private final MJList fList;

    /**
     * Each constant's filter is combined with an optional name-suffix test by getFilter.
     */
    public enum Type {FILES(new FileFilter() {public boolean accept(File argF) {return !argF.isDirectory();}}),
                      FOLDERS(new FileFilter() {public boolean accept(File argF) {return argF.isDirectory();}}),
                      /**
                       * Requires an open project when the filter runs. showDialog checks for one
                       * before building the dialog.
                       */
                      RUNNABLE_FILES(new FileFilter() {public boolean accept(File argF) {return !argF.isDirectory() && ProjectController.getCurrentProject().canRun(argF);}});

        private final FileFilter fFilter;

        private Type(FileFilter argFileFilter) {
            fFilter = argFileFilter;
        }

        public FileFilter getFilter(final String argExtension) {
            // A null extension matches every name. The suffix test is case-sensitive, so ".M" does
            // not match "a.m".
            return new FileFilter() {public boolean accept(File argF) {return fFilter.accept(argF) && (argExtension == null || argF.getName().endsWith(argExtension));}};
        }
    }

    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.projects.view.resources.RES_Project");

    /**
     * Store the result of the dialog options.
     */
    private File fChosenFile;
    
    /**
     * Constructs a new instance of the dialog and builds the user interface.
     *  
     * @param argType the type of the object to get.
     * @param argExtension the extension that the object name should have or null if there is no
     *        specific extension it needs.
     * @param argPrompt the message to show the user
     */
    private ProjectFilteredFileChooser(Type argType, final String argExtension, String argPrompt) {

        MJUtilities.initJIDE();
        
        // Build the list of files to choose from.
        DefaultListModel listModel = new DefaultListModel();
        // Only files listed explicitly in the project are offered, filtered by type and extension.
        File[] files = ProjectController.getCurrentProject().getFiles().filter(FileHierarchy.Mode.EXPLICIT, argType.getFilter(argExtension)).getAll();
        for (File file : files) {
            listModel.addElement(file);
        }
        
        // Create the filter list field with which the user can restrict the available selections.
        final QuickListFilterField filter = new QuickListFilterField(listModel);
        filter.setColumns(20);
        fList = new MJList(filter.getDisplayListModel());
        fList.setVisibleRowCount(20);
        // The list shows the filter field's view model, so typing narrows the rows without
        // changing listModel.
        filter.setList(fList);
        SearchableUtils.installSearchable(fList);
        
        // Create the prompt (Name="PromptLabel").
        MJLabel prompt = new MJLabel(argPrompt);
        prompt.setName("PromptLabel");
        
        // If there is at least one item in the list then select the first one by default.
        if (listModel.getSize() > 0) {
            fList.setSelectedIndex(0);
        }
        
        // Define the OK and cancel actions and buttons and ensure that the
        // OK button is enabled appropriately (list selection).
        OKAction ok = new OKAction(MJUtilities.intlString("labelOK"));
        CancelAction cancel = new CancelAction(MJUtilities.intlString("labelCancel"));
        // With an empty list nothing is selected, so OK starts disabled and only Cancel can close
        // the dialog.
        ok.setEnabled(fList.getSelectedIndex() >= 0);
        JPanel buttons = ButtonBarFactory.buildOKCancelBar(new MJButton(ok), new MJButton(cancel));
        
        // Build the dialog layout. Then add the prompt, filter field, list and buttons.
        MJPanel mainPanel = new MJPanel(new FormLayout(
            "4dlu, p:grow, 4dlu",
            "4dlu, p, 4dlu, p, 4dlu, p:grow, 4dlu, p, 4dlu"
        ));
        CellConstraints cc = new CellConstraints();
        mainPanel.add(new MJLabel(argPrompt), cc.xy(2, 2));
        mainPanel.add(filter, cc.xy(2, 4));
        mainPanel.add(new MJScrollPane(fList), cc.xy(2, 6));
        mainPanel.add(buttons, cc.xy(2, 8));
        setContentPane(mainPanel);

        // Set the title. If this is for folders then use "folder" as the noun rather than file.
        setTitle(MessageFormat.format(sRes.getString("main.filterFrameTitle"),
                                      argType == Type.FOLDERS ? sRes.getString("main.folderTitle") : 
                                      (argExtension == null ? "" : argExtension.toUpperCase() + " ") +
                                      sRes.getString("main.fileTitle")));

        // Add a renderer that displays the absolute path of the file rather than a java.io.File
        // instance and adds an icon depending on whether it is a file or a folder.
        fList.setCellRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // Safe to cast, because the model only ever holds File objects.
                File file = (File)value;
                setText(file.getAbsolutePath());
                if (file.isDirectory()) {
                    setIcon(ProjectIcon.FOLDER_CLOSED.getIcon());
                } else {
                    setIcon(MLFileIconUtils.getFileIcon(file, false));
                }
                if (isSelected) {
                    setBackground(list.getSelectionBackground());
                    setForeground(list.getSelectionForeground());
                } else {
                    setBackground(list.getBackground());
                    setForeground(list.getForeground());
                }
                setEnabled(list.isEnabled());
                setFont(list.getFont());
                setOpaque(true);
                return this;
            }
        });
        
        // Ensure that the OK button is enabled when it should be.
        fList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent argE) {
                ok.setEnabled(fList.getSelectedIndex() >= 0);
            }
        });
        
        // Set the chosen file to be the double clicked value and close the dialog if there was
        // a double click on the list.
        fList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent argE) {
                // If this was a double click then choose the selected item and close the dialog.
                if (MouseUtils.isDoubleClickEvent(argE) && fList.getSelectedIndex() >= 0) {
                    setChosenFile();
                    closeDialog();
                }
            }
        });

        // Ensure that the dialog is modal and sized appropriately.
        setModal(true);
        pack();

        // Position the dialog horizontally centered with the vertical 1/3 of the way down the screen.
        Rectangle screenRect = MJUtilities.getScreenBounds();
        // For example, screen 1200x900 and dialog 400x300 give x=400 and y=200. A result below 0
        // is clamped to 0 when the dialog is larger than the screen.
        screenRect.x = Math.max(0, (screenRect.width - getSize().width) / 2);
        screenRect.y = Math.max(0, (screenRect.height - getSize().height) / 3);
        java.awt.Point location = new Point(screenRect.x, screenRect.y);
        setCloseOnEscapeEnabled(true);
        setLocation(location);
    }
    
    /**
     * Sets the chosen file to the value selected in the list.
     */
    private void setChosenFile() {
        fChosenFile = (File)fList.getSelectedValue();
    }

    /**
     * Show a "choose a file" dialog where the filter is asked to the user by offering a list
     * of files with a specific extension. This is modal and blocks the current thread.
     *
     * @param argParentComponent the component that should be used as the parent for the dialog
     * @param argType the type of the object to get.
     * @param argExtension the extension that the object name should have or null if there is no
     *        specific extension it needs.
     * @param argPrompt the message to show the user
     */
    public static void showDialog(Component argParentComponent, Type argType, String argExtension, String argPrompt, final ParameterRunnable<File> argHandler) {
        // Fails fast instead of hitting a null project inside the Type filters.
        if (ProjectController.getCurrentProject() == null) {
            throw new IllegalStateException("Project filtered file chooser cannot be shown when no project is open");
        }
        // With no project folders there is nothing to list. FOLDERS falls back to a system folder
        // browser, and any other type is rejected.
        if (ProjectController.getCurrentProject().getFiles().getAllFolders().length == 0) {
            if (argType != Type.FOLDERS) {
                throw new IllegalStateException("Only a folder chooser can be created when the project has no folders");
            }
            MJFolderChooser.browseForFolder(argParentComponent, argPrompt, new ActionListener() {
                public void actionPerformed(ActionEvent argE) {
                    // Not checked for a cancelled browse. If adding the folder throws
                    // FileNotFoundException, the error is swallowed and argHandler is never
                    // called.
                    File f = new File(argE.getActionCommand());
                    try {
                        ProjectController.getCurrentProject().add(f);
                        MJUtilities.runOnEventDispatchThread(argHandler, f);
                    } catch (FileNotFoundException ex) {}
                }
            });
        } else {
            ProjectFilteredFileChooser dlg = new ProjectFilteredFileChooser(argType, argExtension, argPrompt);
            // Modal, so this blocks until closeDialog. fChosenFile stays null after Cancel, Escape
            // or closing the window, and the handler is then skipped.
            dlg.show();
            if (dlg.fChosenFile != null) {
                MJUtilities.runOnEventDispatchThread(argHandler, dlg.fChosenFile);
            }
        }
    }

    /**
     * Action that is executed when the user presses "OK" that saves the selected value and
     * closes the dialog.
     */
    private class OKAction
        extends MJAbstractAction {
        public OKAction(String argName) {
            super(argName);
        }

        public void actionPerformed(ActionEvent argE) {
            setChosenFile();
            closeDialog();
        }
    }

    /**
     * Action that is executed when the user presses "Cancel" that ignores the values selected
     * and closes the dialog.
     */
    private class CancelAction
        extends MJAbstractAction {
        public CancelAction(String argName) {
            super(argName);
        }

        public void actionPerformed(ActionEvent argE) {
            closeDialog();
        }
    }
    
    /**
     * Closes the dialog and disposes of the resources created for it.
     */
    private void closeDialog() {
        // hide() runs first so that the modal show() call returns before resources are released.
        hide();
        dispose();
    }
}
