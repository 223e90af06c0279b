/*
 * A modal dialog asks whether a function name goes into the Command Window or into one of the open
 * editors. The constructor builds a warning icon, the question, and two radio buttons with the
 * command line preselected, and below them a combo of open editors that is enabled only while the
 * editor option is chosen. build fills that combo and selects the active editor. OK inserts the
 * name into the chosen target and brings that target forward; Cancel only hides the dialog.
 * insertToCommandWindow and isTargetAmbiguous are static, so they can be used without a dialog.
 */
package com.mathworks.mde.functionbrowser;

import com.mathworks.common.icons.DialogIcon;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mde.cmdwin.CmdWinDocument;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.widgets.desk.Desktop;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.text.BadLocationException;

// Asks whether to insert a function name into the Command Window or an open Editor

public class TargetDialog extends MJDialog {
    /**
     * The text inserted on OK; build sets it.
     */
    private String            fFunctionName;
    private MJComboBox        fEditorCombo;
    private MJRadioButton     fCmdLineRadio;

    /**
     * The platform path separator; stripPath uses it to cut a file path down to its last element.
     */
    private static final String FILESEP = System.getProperty("file.separator");
    private static final String resStr  = "com.mathworks.mde.functionbrowser.resources.RES_FunctionBrowser";
    private static final String key     = "TargetDialog.";
    private static ResourceBundle resources = ResourceBundle.getBundle(resStr);


    TargetDialog ( Dialog dlgMaster, String functionName )
    {
        // Modal and owned by dlgMaster, so input to the owner is blocked until the dialog is
        // hidden.
        super ( dlgMaster, "MATLAB", true );
        setName("TargetDialog");

        JPanel iconPanel = new MJPanel ( new BorderLayout() );
        iconPanel.add ( new MJLabel ( DialogIcon.WARNING_48x48.getIcon() ), BorderLayout.NORTH );
            iconPanel.setBorder ( BorderFactory.createEmptyBorder ( 10, 5, 5, 5 ) );
        getContentPane().add ( iconPanel, BorderLayout.WEST );

        JPanel panel = new MJPanel ( new BorderLayout (5, 5) );
        getContentPane().add ( panel, BorderLayout.CENTER );
        panel.setBorder ( BorderFactory.createEmptyBorder ( 10, 5, 5, 5 ) );
        // add description label
        String question = resources.getString ( key + "Question" );
        panel.add ( new MJLabel ( question ), BorderLayout.NORTH );
        // add radio buttons
        JPanel radioPanel =  new MJPanel();
        radioPanel.setLayout( new BoxLayout(radioPanel, BoxLayout.PAGE_AXIS) );
        ButtonGroup radioGroup = new ButtonGroup();
        fCmdLineRadio = new MJRadioButton ( resources.getString ( key + "CmdLineOption" ) );
        fCmdLineRadio.setAlignmentX(Component.LEFT_ALIGNMENT);
        // The command line is the default target; the combo starts disabled to match it.
        fCmdLineRadio.setSelected(true);
        fCmdLineRadio.setName("TargetDialog.CmdLineRadio");
        MJRadioButton editRadio = new MJRadioButton ( resources.getString ( key + "EditorOption" ) );
        editRadio.setAlignmentX(Component.LEFT_ALIGNMENT);
        editRadio.setSelected(false);
        editRadio.setName("TargetDialog.EditorRadio");
        radioGroup.add(fCmdLineRadio);
        radioGroup.add(editRadio);
        radioPanel.add ( fCmdLineRadio );
        radioPanel.add ( editRadio );

        JPanel comboPanel = new MJPanel ( new FlowLayout(FlowLayout.LEFT) );
        comboPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        fEditorCombo = new MJComboBox();
        // build clears and fills fEditorCombo, so it must run after the combo is created and
        // before the renderer and tooltip use its items.
        build (functionName);
        fEditorCombo.setRenderer (new EditorComboRenderer());
        fEditorCombo.setEnabled(false);
        fEditorCombo.setName("TargetDialog.EditorCombo");
        comboPanel.add(Box.createHorizontalStrut(10));
        comboPanel.add ( fEditorCombo );
        // Tweak to width to be same width as radio button box.
        fEditorCombo.setPreferredSize(new Dimension(editRadio.getPreferredSize().width, 
        		fEditorCombo.getPreferredSize().height));
        radioPanel.add ( comboPanel );
        
        panel.add ( radioPanel, BorderLayout.CENTER );
        
        // combo box is enabled only if editor radio button is selected
        fCmdLineRadio.addActionListener( new ActionListener() {
        	public void actionPerformed( final ActionEvent e ) {
        		fEditorCombo.setEnabled(!fCmdLineRadio.isSelected());
        	}
        });
        // Both radios apply the same rule: the combo is enabled exactly when the command line
        // option is not selected. The ButtonGroup clears the other button, so either click leaves
        // the combo state correct.
        editRadio.addActionListener( new ActionListener() {
        	public void actionPerformed( final ActionEvent e ) {
                fEditorCombo.setEnabled(!fCmdLineRadio.isSelected());
        	}
        });
        // Reads the selected item's toString, so it depends on build having filled and selected
        // the combo. The tooltip is set once here and is not changed when the selection changes.
        setFilePathToolTip();

        // add buttons
        panel = new MJPanel();
        MJButton okButton = new MJButton ( resources.getString ( key + "OK" ) );
        okButton.setName("TargetDialog.OK");
        okButton.addActionListener(
            new ActionListener() {
                public void actionPerformed ( ActionEvent evt ) {
                    // The editor branch inserts the name at the selected Editor's caret. It then
                    // brings forward the first "Editor" group client whose title begins with the
                    // item's toString (indexOf == 0 is a prefix test). If no title matches, it
                    // shows the client named by the path-stripped string.
                    if (!fCmdLineRadio.isSelected()) {
                        String targetFile = fEditorCombo.getSelectedItem().toString();
                        ((Editor)fEditorCombo.getSelectedItem()).insertAndFormatTextAtCaret (fFunctionName);
                        Desktop d = MatlabDesktopServices.getDesktop();
                        boolean alreadyShowing = false;
                        Component[] eds = d.getGroupMembers ("Editor");
                        for (int i = 0; i < eds.length; i++) {
                            String name = d.getTitle(eds[i]);
                            if (name.indexOf(targetFile) == 0) {
                                d.showClient(name, "Editor");
                                alreadyShowing = true;
                                break;
                            }
                        }
                        if (!alreadyShowing)
                            d.showClient (stripPath(targetFile), "Editor");
                    } else
                        insertToCommandWindow (fFunctionName);
                    // Runs after either branch, so OK always closes the dialog. The dialog is
                    // hidden, not disposed.
                    setVisible (false);
                }   // public void actionPerformed ( ActionEvent evt )
            }   // new ActionListener
        ); // okButton.addActionListener ( new ActionListener() )
        panel.add ( okButton );
        MJButton cancelButton = new MJButton ( resources.getString ( key + "Cancel" ) );
        cancelButton.setName("TargetDialog.Cancel");
        cancelButton.addActionListener(
            new ActionListener() {
                public void actionPerformed ( ActionEvent evt ) {
                    setVisible (false);
                }   // public void actionPerformed ( ActionEvent evt )
            }   // new ActionListener
        ); // cancelButton.addActionListener ( new ActionListener() )
        panel.add ( cancelButton );
        getContentPane().add ( panel, BorderLayout.SOUTH );
        pack ();
    }
    
	/**
	 * The offset cwd.getLength() appends the text at the end of the Command Window document, after
	 * which the Command Window is shown. If insertString throws BadLocationException, the window
	 * is not shown.
	 */
	public static void insertToCommandWindow(String target) {
    	CmdWinDocument cwd = CmdWinDocument.getInstance ();
        try {
            cwd.insertString ( cwd.getLength(), target, null );
            MatlabDesktopServices.showCommandWindow();
        } catch (BadLocationException ble) { }
    }

    /**
     * True when at least one editor is open, that is, whenever an editor could be chosen as the
     * target instead of the Command Window.
     */
    static boolean isTargetAmbiguous() {
        return !MLEditorServices.getEditorApplication().getOpenEditors().isEmpty();
    }

    /**
     * Every call starts from an empty combo. With no open editors it forces the command line
     * option, disables the combo and returns, which leaves the combo empty.
     */
    void build( String functionName ) {
        fFunctionName = functionName;
        fEditorCombo.removeAllItems();
        if (MLEditorServices.getEditorApplication().getOpenEditors().isEmpty()) {
            // nothing in editor; go right to command window
            fCmdLineRadio.setSelected (true);
            fEditorCombo.setEnabled(false);
            return;
        }
        Editor active = MLEditorServices.getEditorApplication().getActiveEditor ();
        // The raw double cast treats each element of getOpenEditors as an Editor; the renderer and
        // the OK handler rely on that.
        for (Editor ed : (List<Editor>) (List) MLEditorServices.getEditorApplication().getOpenEditors() )
            fEditorCombo.addItem(ed);
        // Selects the active editor; JComboBox changes the selection only when an item equals that
        // value.
        fEditorCombo.setSelectedItem ( active );
    }


    /**
     * Lists each Editor by its short name and shows its long name as the tooltip of that row.
     */
    class EditorComboRenderer extends BasicComboBoxRenderer {

        public Component getListCellRendererComponent ( JList list, Object value,
            int index, boolean isSelected, boolean cellHasFocus )
        {
            Editor editor = (Editor) value;
            super.getListCellRendererComponent ( list, editor.getShortName(), index, isSelected, cellHasFocus );
            setToolTipText ( editor.getLongName() );
            return this;
        }   // public Component getListCellRendererComponent ( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus )
    }   // class EditorComboRenderer extends BasicComboBoxRenderer


    private void setFilePathToolTip () {
        fEditorCombo.setToolTipText ( fEditorCombo.getSelectedItem().toString() );
    }
    /**
     * Keeps only the text after the last separator: "/a/b/f.m" with "/" gives "f.m", and a name
     * without a separator is returned unchanged.
     */
    private static String stripPath ( String longName ) {                   // strip path from longName
        int index = longName.lastIndexOf(FILESEP);
        if ( index < 0 )
            return longName;
        return longName.substring(index + 1);
    }

}   // public class TargetDialog extends MJDialog
