/*
 * Builds the MATLAB page of the editor preferences and writes its choices back to the preference
 * stores. build() creates widgets seeded from the current comment-wrapping, function-indenting and
 * variable-quick-rename settings. It then hands them to the base panel as extra titled sections, a
 * smart-indenting component and a link to the color preferences. commit() lets the base class
 * commit first, then stores each widget's state. build() has to run before commit(), because
 * commit() reads the widget fields that build() fills.
 */
package com.mathworks.mde.editor.plugins.matlab;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorSyntaxHighlighting;
import com.mathworks.mde.editor.EditorOptions;
import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJSpinner;
import com.mathworks.widgets.HyperlinkTextLabel;
import com.mathworks.widgets.text.AbstractEditorLanguagePanel;
import com.mathworks.widgets.text.MWKit;
import com.mathworks.widgets.text.matlab.MatlabFunctionIndentingScheme;
import com.mathworks.widgets.text.matlab.comment.CommentWrappingPreferences;
import com.mathworks.widgets.text.mcode.MLanguage;
import com.mathworks.widgets.text.mcode.MSyntaxHighlighting;
import com.mathworks.widgets.text.mcode.variables.VariableHighlightPrefs;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.SpinnerNumberModel;

/**
 * MATLAB preferences panel.
 * 
 */
public class MPreferencesPanel extends AbstractEditorLanguagePanel {
    // GUI component names
    public static final String MAX_COMMENT_WIDTH_SPINNER_NAME = "MaxWidthSpinner";
    public static final String VARIABLE_QUICK_RENAME_NAME = "VariableQuickRename";
    public static final String AUTOWRAP_COMMENTS_CHECKBOX_NAME = "AutowrapCommentsCheckBox";
    public static final String FUNCTION_INDENTING_COMBOBOX_NAME = "FunctionIndentingComboBox";
    public static final String START_AT_COMMENT_RADIOBUTTON_NAME = "StartAtCommentRadioButton";
    public static final String START_AT_LINE_RADIOBUTTON_NAME = "StartAtLineRadioButton";
    public static final String COLOR_PREFS_HYPERLINK_NAME = "ColorPrefLink";
    
    /**
     * Supplies the localized labels and section titles for this panel, loaded from the resources
     * package next to this class.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(MPreferencesPanel.class.getPackage().getName() + ".resources.RES_matlab"); //$NON-NLS-1$
    /**
     * Used only to look up the name of the colors area that the hyperlink opens in the preferences
     * dialog.
     */
    private static final ResourceBundle PREFS_BUNDLE = ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");
    
    //Comment formatting
    private static final int MIN_COMMENT_WIDTH = 1;         // Set minimum comment width in wrapping preferences panel.
    /**
     * Together with the minimum and step, this bounds the spinner to 1..500; from a stored width
     * of 75 the arrows move it to 80 or 70.
     */
    private static final int MAX_COMMENT_WIDTH = 500;       // Set max comment width in preferences panel.
    private static final int MAX_COMMENT_STEP = 5;          // Step size of the comment width spinner
    
    //Formatting preferences
    private MJComboBox fFunctionComboBox;

    //Comment formatting preferences
    private MJSpinner fMaxCommentWidthSpinner;
    private MJRadioButton fStartAtLineRadioButton;
    private MJRadioButton fStartAtCommentRadioButton;
    private MJCheckBox fAutowrapCheckbox;

    //Refactoring preferences
    private MJCheckBox fVariableQuickRename;
 
    public void build() {
        // Create GUI widgets
        fMaxCommentWidthSpinner = createMaxWidthSpinner();
        // Sharing one group makes the two radio buttons exclusive. Their initial states are a flag
        // and its negation, so exactly one starts selected.
        ButtonGroup buttonGroup = new ButtonGroup();
        fStartAtLineRadioButton = createMaxWidthStartAtLineRadioButton(buttonGroup);
        fStartAtCommentRadioButton = createMaxWidthStartAtCommentRadioButton(buttonGroup);
        fFunctionComboBox = createFunctionIndentComboBox();
        fAutowrapCheckbox = createAutoWrapCheckBox();
        setSyntaxHighlightingComponent(createColorPreferencesHyperlink());
        
        // Lay out GUI components.
        Map additionalSections = new HashMap();
        additionalSections.put(BUNDLE.getString("prefs.commentFormatting"),createCommentFormattingSection()); //$NON-NLS-1$
        // Building this section also assigns fVariableQuickRename as a side effect, which commit()
        // depends on.
        additionalSections.put(BUNDLE.getString("prefs.refactoringSupport"),createRefactoringSection()); //$NON-NLS-1$
        setAdditionalSections(additionalSections);
        // The combo box created above is placed in a one-row form next to its label.
        setAdditionalSmartIndentingComponent(createFunctionIndentingFormatSection());
    }
    
    private static JComponent createColorPreferencesHyperlink() {
        HyperlinkTextLabel colorPreferencesLink = new HyperlinkTextLabel(
            BUNDLE.getString("prefs.setColors"), new HyperlinkTextLabel.HyperlinkHandler() { //$NON-NLS-1$

                // The url argument is ignored, so any click opens the preferences dialog at the
                // colors area.
                public void processHyperlink(String url) {
                    MLPrefsDialogServices.showPrefsDialog(PREFS_BUNDLE.getString("area.colors"));
                }
            });

        colorPreferencesLink.getComponent().setName(COLOR_PREFS_HYPERLINK_NAME);
        return colorPreferencesLink.getComponent();
    }
    
    private JComponent createCommentFormattingSection() {
        // Columns are a 2dlu margin, the label, a gap, the spinner, a gap and the radio buttons.
        // Rows hold the line option, the comment option beneath it, a 3dlu spacer and the autowrap
        // checkbox.
        PanelBuilder builder = new PanelBuilder(new FormLayout(
                "2dlu, pref, 3dlu, pref, 3dlu, pref",
                "pref, pref, 3dlu, pref"));
        CellConstraints cc = new CellConstraints();
        
        builder.addLabel(BUNDLE.getString("prefs.maxWidth"), cc.xy(2,1)); //$NON-NLS-1$
        builder.add(fMaxCommentWidthSpinner, cc.xy(4,1));
        builder.add(fStartAtLineRadioButton, cc.xy(6,1));
        builder.add(fStartAtCommentRadioButton, cc.xy(6,2));
        // The checkbox spans all six columns, starting in the margin column.
        builder.add(fAutowrapCheckbox, cc.xyw(1,4,6));
        return builder.getPanel();
    }
    
    private JComponent createRefactoringSection() {
        MJPanel refactorPanel = new MJPanel(new BorderLayout());
        fVariableQuickRename = new MJCheckBox(BUNDLE.getString("prefs.VariableQuickRename"), VariableHighlightPrefs.isVariableQuickRename());
        fVariableQuickRename.setName(VARIABLE_QUICK_RENAME_NAME);
        refactorPanel.add(fVariableQuickRename, BorderLayout.WEST);
        return refactorPanel;
    }
    
    private static MJRadioButton createMaxWidthStartAtLineRadioButton(ButtonGroup buttonGroup) {
        MJRadioButton maxWidthStartAtLineRadioButton = new MJRadioButton(BUNDLE.getString("prefs.startFromLine")); //$NON-NLS-1$
        maxWidthStartAtLineRadioButton.setName(START_AT_LINE_RADIOBUTTON_NAME);
        // This button is selected when wrapping is not measured from the start of the comment.
        maxWidthStartAtLineRadioButton.setSelected(!CommentWrappingPreferences.isWrapFromStartOfComment());
        buttonGroup.add(maxWidthStartAtLineRadioButton);
        return maxWidthStartAtLineRadioButton;
    }

    private static MJRadioButton createMaxWidthStartAtCommentRadioButton(ButtonGroup buttonGroup) {
        MJRadioButton maxWidthStartAtCommentRadioButton = new MJRadioButton(BUNDLE.getString("prefs.startFromComment")); //$NON-NLS-1$
        maxWidthStartAtCommentRadioButton.setName(START_AT_COMMENT_RADIOBUTTON_NAME);
        maxWidthStartAtCommentRadioButton.setSelected(CommentWrappingPreferences.isWrapFromStartOfComment());
        buttonGroup.add(maxWidthStartAtCommentRadioButton);
        return maxWidthStartAtCommentRadioButton;
    }

    private static MJSpinner createMaxWidthSpinner() {
        // SpinnerNumberModel throws IllegalArgumentException when the stored width lies outside
        // 1..500. The stored preference must therefore already be within those bounds.
        final MJSpinner spinner = new MJSpinner(new SpinnerNumberModel(CommentWrappingPreferences.getMaximumCommentWidth(),
                MIN_COMMENT_WIDTH, MAX_COMMENT_WIDTH, MAX_COMMENT_STEP));
        // This sets an accessible name for the spinner's text field, in addition to the component
        // name used for lookup.
        spinner.setDefaultEditorAccessibleName("Maximum comment width spinner");
        spinner.setName(MAX_COMMENT_WIDTH_SPINNER_NAME);
        return spinner;
    }


    private static MJCheckBox createAutoWrapCheckBox() {
        MJCheckBox autoWrapCheckBox = new MJCheckBox(BUNDLE.getString("prefs.autoWrapComments"), //$NON-NLS-1$
                CommentWrappingPreferences.isAutowrappingComments());
        autoWrapCheckBox.setName(AUTOWRAP_COMMENTS_CHECKBOX_NAME);
        return autoWrapCheckBox;
    }
    
    private JComponent createFunctionIndentingFormatSection() {
        PanelBuilder builder = new PanelBuilder(new FormLayout(
                "2dlu, pref, 3dlu, pref",
                "pref"));
        CellConstraints cc = new CellConstraints();
        
        builder.addLabel(BUNDLE.getString("prefs.functionIndentingFormat"), cc.xy(2,1)); //$NON-NLS-1$
        builder.add(fFunctionComboBox, cc.xy(4,1));
        return builder.getPanel();
    }
    
    private static MJComboBox createFunctionIndentComboBox() {
        // The combo box lists every MatlabFunctionIndentingScheme value, and the stored scheme is
        // selected as the starting item.
        MJComboBox functionComboBox = new MJComboBox(MatlabFunctionIndentingScheme.values());
        functionComboBox.getAccessibleContext().setAccessibleName("Function indenting format");
        functionComboBox.setName(FUNCTION_INDENTING_COMBOBOX_NAME);
        functionComboBox.setSelectedItem(EditorOptions.getMatlabIndentingScheme());
        return functionComboBox;
    }

    /**
     * No editable kit is supplied for this language page.
     */
    public MWKit getModifiableKit() {
        return null;
    }

    /**
     * No sample code is supplied for this language page.
     */
    public String getSampleCode() {
        return null;
    }

    public EditorSyntaxHighlighting getSyntaxHighlighting() {
        return MSyntaxHighlighting.INSTANCE;
    }

    public EditorLanguage getLanguage() {
        return MLanguage.INSTANCE;
    }
    
    @Override
    public void commit() {
        // The base class stores its shared settings first, then the MATLAB-specific values follow.
        super.commit();
        // Set common editor preferences.
        EditorOptions.setMatlabIndentingScheme((MatlabFunctionIndentingScheme)fFunctionComboBox.getSelectedItem());
        // The model was built from int arguments, so the spinner's value is an Integer, kept
        // within 1..500 by the model.
        CommentWrappingPreferences.setMaximumCommentWidth(((Integer)fMaxCommentWidthSpinner.getValue()).intValue());
        CommentWrappingPreferences.setAutowrappingComments(fAutowrapCheckbox.isSelected());
        // Only the comment button is read, because the line button is always its opposite within
        // the shared group.
        CommentWrappingPreferences.setWrapFromStartOfComment(fStartAtCommentRadioButton.isSelected());
        // The field stays null if the refactoring section was never built, and in that case quick
        // rename is stored as false.
        VariableHighlightPrefs.setVariableQuickRename(fVariableQuickRename != null && fVariableQuickRename.isSelected());
    }
}
