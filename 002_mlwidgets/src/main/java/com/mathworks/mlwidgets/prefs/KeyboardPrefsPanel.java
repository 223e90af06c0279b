/*
 * Builds the keyboard preferences page: command window and editor key-binding schemes, tab
 * completion, function hints, and links to the tab and indent settings on other preference pages.
 * The constructor loads every current value from KeyboardPrefs into radio buttons and checkboxes,
 * and enables or disables them depending on whether the Java command window is initialized and
 * whether MATLAB is available. createPrefsPanel builds a fresh panel and keeps it in a static
 * field. commitPrefsChanges later writes that panel's state back through saveOptions. Saving
 * compares each widget with the stored preference and calls a setter only where the two differ.
 */
package com.mathworks.mlwidgets.prefs;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLCommandWindowServices;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.services.KeyboardPrefs;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.HyperlinkLabel;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.border.EmptyBorder;

public class KeyboardPrefsPanel extends MJPanel {
    
    /**
     * Both bundles load the same resource name; sRes supplies widget labels, while sPrefsRes
     * supplies the area.* strings that name preference-dialog pages for the hyperlinks.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");//$NON-NLS-1$
    private static ResourceBundle sPrefsRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");//$NON-NLS-1$
    
    /**
     * Holds the panel most recently built by createPrefsPanel; commitPrefsChanges saves from this
     * one instance only, so an older panel's edits are never written.
     */
    private static KeyboardPrefsPanel sPrefsPanel = null;
    
    private MJRadioButton fCWEmacsRadio;
    private MJRadioButton fCWWindowsRadio;
    /**
     * Created only on Macintosh and otherwise left null; saving does not read it directly, because
     * the command window's choice method treats "neither Windows nor Emacs selected" as the Mac
     * code 2.
     */
    private MJRadioButton fCWMacRadio;
    
    private MJRadioButton fEditorEmacsRadio;
    private MJRadioButton fEditorWindowsRadio;
    /**
     * Also Macintosh-only; the editor's choice method maps "neither Windows nor Emacs selected" to
     * the Mac code 3.
     */
    private MJRadioButton fEditorMacRadio;
    
    /**
     * Each checkbox mirrors one boolean KeyboardPrefs setting: it is loaded in the constructor and
     * compared against that same getter in saveOptions.
     */
    private MJCheckBox fCWTabCompletionCheckbox;
    private MJCheckBox fEditorTabCompletionCheckbox;
    private MJCheckBox fTabNarrowsCheckbox;
    private MJCheckBox fCWFunctionHintsCheckbox;
    private MJCheckBox fEditorFunctionHintsCheckbox;
    
    /**
     * Adds four stacked sections to this panel in a fixed order: key bindings, tab completion,
     * function hints, then tabs and indents. The enable states that depend on the running
     * environment are applied at the end.
     */
    public KeyboardPrefsPanel() {

        // Set parameters of *this* panel itself.
        this.setLayout(new MGridLayout(0, 1, 6, 5, 131072));
        this.setName("KeyboardPrefPanel");
        this.getAccessibleContext().setAccessibleName("Keyboard Prefs Panel");
        
        //
        // Build the Key Bindings panel.
        //
        
        MJPanel keyBindingsPanel = new MJPanel( new GridLayout( 1, 2, 6, 5 ) );

        // Build the Command Window key bindings box.
        // Command Window scheme values: Emacs 0, Windows 1, Mac 2.
        ButtonGroup keyBindingsGroup = new ButtonGroup();
        
        // The Mac button is built before the titled box and joins the group first, but it is added
        // to the box after Emacs and Windows, so it appears last.
        if ( PlatformInfo.isMacintosh() ) {
            fCWMacRadio = new MJRadioButton(sRes.getString("cwkp.keybinding.mac"));
            // A radio is selected only when the stored scheme equals its code; if the stored value
            // matches no button that exists on this platform, the group starts with nothing
            // selected.
            fCWMacRadio.setSelected(KeyboardPrefs.getCmdWinKeybindingScheme() == 2);
            fCWMacRadio.setName("CmdWinMacKeyRadio");
            keyBindingsGroup.add(fCWMacRadio);
            // Uses the same Java command window check that is applied to the Emacs and Windows
            // radios at the end of the constructor.
            fCWMacRadio.setEnabled(MLCommandWindowServices.isJavaCWInitialized());
        }

        MJPanel cmdWinKeybindingsPanel = new MJPanel(new MGridLayout(0, 1, 6, 5, 196608, 
                                                                     new Float(0.0f), null ));            
        cmdWinKeybindingsPanel.setBorder(BorderFactory.createTitledBorder
            (sRes.getString("cwkp.keybindings.groupbox")));
        cmdWinKeybindingsPanel.setName("KeybindingsPanel");
        cmdWinKeybindingsPanel.getAccessibleContext().setAccessibleName
                                            (sRes.getString("cwkp.keybindings.groupbox"));
        
        fCWEmacsRadio = new MJRadioButton(sRes.getString("cwkp.keybinding.emacs"));
        // The three command window radios test codes 0, 1 and 2; the ButtonGroup lets at most one
        // of them stay selected.
        fCWEmacsRadio.setSelected(KeyboardPrefs.getCmdWinKeybindingScheme() == 0);
        fCWEmacsRadio.setName("CmdWinEmacsKeyRadio");
        keyBindingsGroup.add(fCWEmacsRadio);
        fCWWindowsRadio = new MJRadioButton(sRes.getString("cwkp.keybinding.windows"));
        fCWWindowsRadio.setSelected(KeyboardPrefs.getCmdWinKeybindingScheme() == 1);
        fCWWindowsRadio.setName("CmdWinWindowsKeyRadio");
        keyBindingsGroup.add(fCWWindowsRadio);
        
        cmdWinKeybindingsPanel.add(fCWEmacsRadio);
        cmdWinKeybindingsPanel.add(fCWWindowsRadio);
        
        // Guarded because the Mac button exists only when the Macintosh branch above ran.
        if ( fCWMacRadio != null ) {
            cmdWinKeybindingsPanel.add(fCWMacRadio);
        }

        // Add the box to the outer panel.
        keyBindingsPanel.add(cmdWinKeybindingsPanel);

        // Build the Editor key bindings box.
        // Editor scheme values: Windows 1, Emacs 2, Mac 3.
        ButtonGroup editorKeyBindingsGroup = new ButtonGroup();
        
        if (PlatformInfo.isMacintosh()) {
            fEditorMacRadio = new MJRadioButton(sRes.getString("cwkp.keybinding.mac"));
            // The editor's Mac code is 3, not the command window's 2;
            // getEditorKeyBindingRadioChoice must return this same value.
            fEditorMacRadio.setSelected(KeyboardPrefs.getEditorKeybindingScheme() == 3);
            fEditorMacRadio.setName("EditorMacKeyRadio");
            editorKeyBindingsGroup.add(fEditorMacRadio);
        }
        
        MJPanel editorKeybindingsPanel = new MJPanel(new MGridLayout(0, 1, 6, 5, 196608, 
                                                                     new Float(0.0f), null ));            
        editorKeybindingsPanel.setBorder(BorderFactory.createTitledBorder
                                        (sRes.getString("editor.keybindings.groupbox")));
        editorKeybindingsPanel.setName("EditorKeybindingsPanel");
        editorKeybindingsPanel.getAccessibleContext().setAccessibleName
                                        (sRes.getString("editor.keybindings.groupbox"));
        
        fEditorEmacsRadio = new MJRadioButton(sRes.getString("editor.keybinding.emacs"));
        // The editor's Emacs code is 2, whereas the command window uses 0 for Emacs; mixing the
        // two mappings would save the wrong scheme.
        fEditorEmacsRadio.setSelected(KeyboardPrefs.getEditorKeybindingScheme() == 2);
        fEditorEmacsRadio.setName("EditorEmacsKeyRadio");
        editorKeyBindingsGroup.add(fEditorEmacsRadio);
        fEditorWindowsRadio = new MJRadioButton(sRes.getString("cwkp.keybinding.windows"));
        fEditorWindowsRadio.setSelected(KeyboardPrefs.getEditorKeybindingScheme() == 1);
        fEditorWindowsRadio.setName("EditorWindowsKeyRadio");
        editorKeyBindingsGroup.add(fEditorWindowsRadio);
        
        editorKeybindingsPanel.add(fEditorEmacsRadio);
        editorKeybindingsPanel.add(fEditorWindowsRadio);
        
        if ( fEditorMacRadio != null ) {
            editorKeybindingsPanel.add(fEditorMacRadio);
        }

        // Add the box to the outer panel.
        keyBindingsPanel.add(editorKeybindingsPanel);

        // Add the outer panel to the main panel.
        add(keyBindingsPanel);
        
        //
        // Build the Tab Key Completion panel.
        //
        
        MJPanel tabCompletionPanel = new MJPanel(new MGridLayout(0, 1, 6, 5, 131072));
        tabCompletionPanel.setName("TabKeyPanel");
        tabCompletionPanel.getAccessibleContext().setAccessibleName
                                        (sRes.getString("cwkp.tabkey.groupbox"));
        tabCompletionPanel.setBorder
        	(BorderFactory.createTitledBorder(sRes.getString("cwkp.tabkey.groupbox")));
       
        fCWTabCompletionCheckbox = new MJCheckBox(sRes.getString("cwkp.tabcompletion.check"));
        fCWTabCompletionCheckbox.setSelected(KeyboardPrefs.isCmdWinTabCompletionEnabled());
        fCWTabCompletionCheckbox.setName("CWTabCompletionCheckbox");
        
        fEditorTabCompletionCheckbox = new MJCheckBox(sRes.getString("editor.tabcompletion.check"));
        fEditorTabCompletionCheckbox.setSelected(KeyboardPrefs.isEditorTabCompletionEnabled());
        fEditorTabCompletionCheckbox.setName("EditorTabCompletionCheckbox");
        // Tab completions activated on the editor under MATLAB only
        fEditorTabCompletionCheckbox.setEnabled(Matlab.isMatlabAvailable());
        
        fTabNarrowsCheckbox = new MJCheckBox(sRes.getString("cwkp.tabnarrows"));
        fTabNarrowsCheckbox.setSelected(KeyboardPrefs.isTabCompletionNarrowing());
        fTabNarrowsCheckbox.setName("TabCompletionNarrowsCheckbox");
        // Tab completion narrowing available under MATLAB only
        fTabNarrowsCheckbox.setEnabled(Matlab.isMatlabAvailable());
        
        // Put the widgets together.
        tabCompletionPanel.add(fCWTabCompletionCheckbox);
        tabCompletionPanel.add(fEditorTabCompletionCheckbox);
        tabCompletionPanel.add(fTabNarrowsCheckbox);
        add(tabCompletionPanel);
        
        //
        // Build the Function Hints panel.
        //
        
        MJPanel functionHintsPanel = new MJPanel(new MGridLayout(0, 1, 6, 5, 131072));
        functionHintsPanel.setName("FuncHintsKeyPanel");
        functionHintsPanel.setBorder
    	    (BorderFactory.createTitledBorder(sRes.getString("cwkp.functionhints.groupbox")));
        
        fCWFunctionHintsCheckbox = new MJCheckBox(sRes.getString("cwkp.functionhints.check"));
        fCWFunctionHintsCheckbox.setSelected(KeyboardPrefs.isCmdWinFunctionHintsEnabled());
        fCWFunctionHintsCheckbox.setName("CWFunctionHintsCheckbox");
        functionHintsPanel.add(fCWFunctionHintsCheckbox);
        
        fEditorFunctionHintsCheckbox = new MJCheckBox(sRes.getString("editor.functionhints.check"));
        fEditorFunctionHintsCheckbox.setSelected(KeyboardPrefs.isEditorFunctionHintsEnabled());
        fEditorFunctionHintsCheckbox.setName("EditorFunctionHintsCheckbox");
        functionHintsPanel.add(fEditorFunctionHintsCheckbox);
        
        add(functionHintsPanel);

        //
        // Build the Tabs and Indents panel.
        //
        
        MJPanel tabIndentsPanel = new MJPanel(new MGridLayout(0, 1, 6, 5, 131072));
        // This plain inset is replaced by the compound border set just below, which keeps the same
        // inset inside the titled frame.
        tabIndentsPanel.setBorder( new EmptyBorder( 0, 6, 5, 0 ) );
        tabIndentsPanel.setName("TabsAndIndentsPanel");
        tabIndentsPanel.getAccessibleContext().setAccessibleName
                                        (sRes.getString("tabindents.groupbox"));
        tabIndentsPanel.setBorder
        (BorderFactory.createCompoundBorder
            ( BorderFactory.createTitledBorder(sRes.getString("tabindents.groupbox")), 
              new EmptyBorder( 0, 6, 5, 0 ) ));
        
        // Build two HyperlinkLabels, one for each tab and assign actions.
        
        HyperlinkLabel.HyperlinkItem hLink1 = new HyperlinkLabel.HyperlinkItem
            (sPrefsRes.getString("area.commandwindow") +
             " " + sRes.getString("tabindents.message.link"), //$NON-NLS-1$ //$NON-NLS-2$
             new ActionListener() {
                 // Opens the preferences dialog on the page named by the command window area
                 // string, the same string shown as the link text.
                 public void actionPerformed(ActionEvent event) {
                     MLPrefsDialogServices.showPrefsDialog(sPrefsRes.getString("area.commandwindow"));
                 }
             },
             "CWPrefLink", 
             "Link to Command Window tab prefs.");
        
        HyperlinkLabel.HyperlinkItem hLink2 = new HyperlinkLabel.HyperlinkItem
            (sPrefsRes.getString("area.editordebugger") +
             " " + sRes.getString("tabindents.message.link"), //$NON-NLS-1$ //$NON-NLS-2$
             new ActionListener() {
                 // Opens the dialog on a sub-page. Its path is built from the editor/debugger area
                 // name, a dot, then the keyboard-and-indenting name, for example "A.B" when the
                 // two strings are A and B.
                 public void actionPerformed(ActionEvent event) {
                     MLPrefsDialogServices.showPrefsDialog
                            (sPrefsRes.getString("area.editordebugger")
                              + "." + sPrefsRes.getString("area.editordebugger.keyboardandindenting"));
                 }
             }, 
             "EditorPrefLink",
             "Link to Editor tab prefs.");
        
        // Both labels show the same message text, and each carries exactly one link item, so they
        // differ only in their target page.
        HyperlinkLabel controlPanelLink1 = new HyperlinkLabel
            (sRes.getString("tabindents.message"), new HyperlinkLabel.HyperlinkItem[] { hLink1 });
        
        HyperlinkLabel controlPanelLink2 = new HyperlinkLabel
            (sRes.getString("tabindents.message"), new HyperlinkLabel.HyperlinkItem[] { hLink2 });
        
        // Put the widgets together.
        if ( Matlab.isMatlabAvailable() ) {
             // The command window link appears only when MATLAB is available; the editor link
             // below is always added.
             tabIndentsPanel.add(controlPanelLink1); 
        }

        tabIndentsPanel.add(controlPanelLink2);
        add( tabIndentsPanel );
        
        // Disable certain items depending on what the user currently has running.
        
        fCWEmacsRadio.setEnabled(MLCommandWindowServices.isJavaCWInitialized());
        fCWWindowsRadio.setEnabled(MLCommandWindowServices.isJavaCWInitialized());
        // Command window tab completion needs both conditions: the Java command window must be
        // initialized and MATLAB must be available.
        fCWTabCompletionCheckbox.setEnabled( MLCommandWindowServices.isJavaCWInitialized() && 
                                             Matlab.isMatlabAvailable() );
    }
                                        
    
    /**
     * Each call drops any earlier instance and builds a new panel, so the widgets reread
     * KeyboardPrefs and later saves come from this newest panel.
     */
    public static MJPanel createPrefsPanel() {
        
        if ( sPrefsPanel != null ) {
            sPrefsPanel = null;
        }
        
        sPrefsPanel = new KeyboardPrefsPanel();
        return sPrefsPanel;
    }
    
    /**
     * Does nothing when actuallySave is false or no panel has been created yet; otherwise it hands
     * off to the current panel.
     */
    public static void commitPrefsChanges( boolean actuallySave ) {
        
        if ( actuallySave && sPrefsPanel != null ) {
            sPrefsPanel.saveOptions();
        }
    }
    
    /**
     * Writes only changed settings. For example, with a stored command window scheme of 0 and the
     * Windows radio selected, the choice is 1, which differs from 0, so
     * setCmdWinKeybindingScheme(1) is called. Untouched settings produce no setter calls.
     */
    private void saveOptions() {
        
        int cwKeyBindingChoice = getCWKeyBindingRadioChoice();
        
        if ( cwKeyBindingChoice != KeyboardPrefs.getCmdWinKeybindingScheme() ) {
            KeyboardPrefs.setCmdWinKeybindingScheme( cwKeyBindingChoice );
        }
        
        int editorKeyBindingChoice = getEditorKeyBindingRadioChoice();
        
        if ( editorKeyBindingChoice != KeyboardPrefs.getEditorKeybindingScheme() ) {
            KeyboardPrefs.setEditorKeybindingScheme( editorKeyBindingChoice );
        }
        
        // A disabled checkbox keeps the value loaded in the constructor, so unless it is changed
        // it matches the stored value and causes no write.
        if ( fCWTabCompletionCheckbox.isSelected() != KeyboardPrefs.isCmdWinTabCompletionEnabled() ) {
            KeyboardPrefs.setCmdWinTabCompletionEnabled( fCWTabCompletionCheckbox.isSelected() );
        }

        if ( fEditorTabCompletionCheckbox.isSelected() != KeyboardPrefs.isEditorTabCompletionEnabled() ) {
            KeyboardPrefs.setEditorTabCompletionEnabled( fEditorTabCompletionCheckbox.isSelected() );
        }
        
        if ( fTabNarrowsCheckbox.isSelected() != KeyboardPrefs.isTabCompletionNarrowing() ) {
            // The narrowing checkbox is read through isTabCompletionNarrowing but written through
            // setTabNarrows; both calls must refer to the same setting.
            KeyboardPrefs.setTabNarrows( fTabNarrowsCheckbox.isSelected() );
        }
        
        if ( fCWFunctionHintsCheckbox.isSelected() != KeyboardPrefs.isCmdWinFunctionHintsEnabled() ) {
            KeyboardPrefs.setCmdWinFunctionHintsEnabled( fCWFunctionHintsCheckbox.isSelected() );
        }
        
        if ( fEditorFunctionHintsCheckbox.isSelected() != KeyboardPrefs.isEditorFunctionHintsEnabled() ) {
            KeyboardPrefs.setEditorFunctionHintsEnabled( fEditorFunctionHintsCheckbox.isSelected() );
        }
    }
    
    /**
     * Windows is tested before Emacs, and any other state returns 2. For example, on a platform
     * without the Mac button and a stored scheme of 2, nothing is selected, so the method returns
     * 2. That equals the stored value, and saveOptions writes nothing.
     */
    private int getCWKeyBindingRadioChoice() {
        
        if ( fCWWindowsRadio.isSelected() ) {
            return 1;
        }
        else if ( fCWEmacsRadio.isSelected() ) {
            return 0;
        }
        else {
            return 2;
        }
    }
    
    /**
     * Follows the editor's codes: Windows 1, Emacs 2, and any other state 3.
     */
    private int getEditorKeyBindingRadioChoice() {
        
        if ( fEditorWindowsRadio.isSelected() ) {
            return 1;
        }
        else if ( fEditorEmacsRadio.isSelected() ) {
            return 2;
        }
        else {
            return 3;
        }
    }
    
    /**
     * Returns a two-element array: the help map file name looked up for "matlab" and "matlab_env",
     * followed by the topic id for this keyboard preferences page.
     */
    public static String[] getHelpInfo() {
        String output[] = { MLHelpServices.getMapfileName("matlab", "matlab_env"), //$NON-NLS-1$
            "matlab_env_keyboard_prefs" }; //$NON-NLS-1$
        return output;
    }
}
