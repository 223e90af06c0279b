/*
 * Shows and edits one Configuration's name and MATLAB expression in a form panel, keeping the
 * fields and the object in sync in both directions. Document listeners on the name field and the
 * syntax pane write user edits into the current Configuration. The panel also listens for the
 * Configuration's property changes and copies a changed name back into the field. The flag
 * fShouldPropogateEvents is cleared while text is set from code, so those writes are not echoed
 * back. setCurrentConfiguration swaps the target and moves the property listener, and cleanup
 * detaches the listeners.
 */
package com.mathworks.mlwidgets.configeditor.ui;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mlwidgets.configeditor.ConfigurationUtils;
import com.mathworks.mlwidgets.configeditor.data.Configuration;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.validation.DefaultValidatable;
import com.mathworks.mwswing.validation.ValidatableTextField;
import com.mathworks.mwswing.validation.Validity;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.text.MWEditorUI;
import com.mathworks.widgets.text.mcode.MKit;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.netbeans.editor.Utilities;

public class ConfigurationDetails extends MJPanel implements PropertyChangeListener {

    private Configuration fCurrentConfiguration;

    private final ValidatableTextField fName;
    private final SyntaxTextPane fMatlabExpression;

    private DocumentListener fNameDocumentListener;
    private DocumentListener fMatlabExpressionDocumentListener;

    /**
     * Starts false, and init's closing call to setCurrentConfiguration(null) turns it on, so
     * typing only reaches a Configuration once one is set.
     */
    private boolean fShouldPropogateEvents = false;

    public ConfigurationDetails() {
        fName = new ValidatableTextField(new DefaultValidatable(Validity.WARNING));
        fMatlabExpression = new SyntaxTextPane();
        init();
    }

    private void init() {
        // The editor kit is installed before the MLint bar width is measured below, because that
        // width comes from the pane's editor UI.
        initSyntaxTextPane();
        initNames();
        initListeners();

        int mlintBarWidthIncludingSpacer_px = getMLintBarWidthIncludingSpacer_px();
        MJLabel fNameLabel = new MJLabel(ConfigurationUtils.lookup("details.name.label"));
        MJLabel fMatlabExpressionLabel = new MJLabel(ConfigurationUtils.lookup("details.matlabExpression.label"));

        // The last column is exactly as wide as the MLint bar, and the name field spans only
        // columns 3 and 4. The name field therefore stops short of the area where the expression
        // pane shows its bar.
        FormLayout layout = new FormLayout(
                "d 3dlu d:grow 2dlu d " + mlintBarWidthIncludingSpacer_px + "px", // Column Spec
                "2dlu d 10dlu d 3dlu d:grow"); // Row Spec

        setLayout(layout);

        CellConstraints cc = new CellConstraints();
        final PanelBuilder builder = new PanelBuilder(layout, this);

        builder.add(fNameLabel, cc.xywh(1, 2, 1, 1, "left, center"));
        builder.add(fName, cc.xywh(3, 2, 2, 1, "fill, center"));
        builder.add(fMatlabExpressionLabel, cc.xywh(1, 4, 2, 1, "left, top"));
        
        builder.add(fMatlabExpression.getDisplayComponent(), cc.xywh(1, 6, 6, 1, "fill, fill"));

        // Leaves both fields empty and disabled until a real Configuration is supplied.
        setCurrentConfiguration(null);
    }

    private void initSyntaxTextPane() {
        fMatlabExpression.registerEditorKit("text/m-MATLAB", new CustomMKit());
        fMatlabExpression.setContentType("text/m-MATLAB");
        fMatlabExpression.setShowLineNumbers(false, false);
    }

    private void initNames() {
        setName("ConfigurarationDetailsPanel");
        fName.setName("NameField");
        fMatlabExpression.setName("MATLABExpressionTextArea");
    }

    private void initListeners() {
        fNameDocumentListener = new DocumentListener() {
            public void changedUpdate(DocumentEvent documentEvent) {
                // Ignore this type of event.
            }

            public void insertUpdate(DocumentEvent documentEvent) {
                doConfigurationNameChanged();
            }

            public void removeUpdate(DocumentEvent documentEvent) {
                doConfigurationNameChanged();
            }
        };
        fName.getDocument().addDocumentListener(fNameDocumentListener);

        fMatlabExpressionDocumentListener = new DocumentListener() {
            public void changedUpdate(DocumentEvent documentEvent) {
                // Ignore this type of event.
            }

            public void insertUpdate(DocumentEvent documentEvent) {
                doMATLABExpressionChanged();
            }

            public void removeUpdate(DocumentEvent documentEvent) {
                doMATLABExpressionChanged();
            }
        };
        fMatlabExpression.getDocument().addDocumentListener(fMatlabExpressionDocumentListener);
    }

    /**
     * Looks at the preferred size of the MLint bar.
     * @return the width of the MLint bar (including the spacer between the MLint bar and the text
     *         pane).
     */
    public int getMLintBarWidthIncludingSpacer_px() {
        MWEditorUI service = (MWEditorUI)Utilities.getEditorUI(fMatlabExpression);
        // Uses the right panel's preferred width, which includes the spacer beside the bar, rather
        // than its current size, because this runs before the panel is laid out.
        return service.getRightPanel().getPreferredSize().width;
    }

    /**
     * Push changes in the name field back to the Configuration object.
     */
    private void doConfigurationNameChanged() {
        // Ignores edits made by setCurrentConfiguration or propertyChange. Once a null
        // configuration is set, the fields are disabled, so no edit can reach the null reference
        // here.
        if (fShouldPropogateEvents == false) {
            return;
        }
        fCurrentConfiguration.setName(fName.getText());
    }

    /** Serves as the document listener for fMatlabExpression */
    private void doMATLABExpressionChanged() {
        if (fShouldPropogateEvents == false) {
            return;
        }
        fCurrentConfiguration.setMatlabExpression(fMatlabExpression.getText());
    }

    private void uninstallPropertyChangeListener() {
        if (fCurrentConfiguration != null) {
            fCurrentConfiguration.removePropertyChangeListener(this);
        }
    }

    public void setCurrentConfiguration(Configuration theConfig) {
        // Detaches from the old Configuration first, or its later changes would still update this
        // panel's fields.
        uninstallPropertyChangeListener();

        fCurrentConfiguration = theConfig;

        // change all the text fields and disable the text fields if theConfig is null
        fShouldPropogateEvents = false;

        fName.setText(fCurrentConfiguration == null ? "" : fCurrentConfiguration.getName(), fCurrentConfiguration != null);

        fMatlabExpression.setText(fCurrentConfiguration == null ? "" : fCurrentConfiguration.getMatlabExpression());

        fName.setEditable(fCurrentConfiguration != null);
        fName.setEnabled(fCurrentConfiguration != null);

        fMatlabExpression.setEditable(fCurrentConfiguration != null);
        fMatlabExpression.setEnabled(fCurrentConfiguration != null);

        // Re-enabled only after both texts are replaced, so user typing propagates again.
        fShouldPropogateEvents = true;

        // The listener is added last, so the setup above raises no callbacks.
        if (fCurrentConfiguration != null) {
            fCurrentConfiguration.addPropertyChangeListener(this);
        }
    }

    // Gets called when the properties in a Configuration change.
    public void propertyChange(PropertyChangeEvent theEvent) {
        // Clearing the flag stops the setText below from calling setName back on the
        // Configuration.
        fShouldPropogateEvents = false; // might not be needed, but ensures we never get an infinite loop

        // Only the name is copied back, and only when it differs. For example, if the user types
        // "a", setName("a") runs, any resulting event finds the field already reads "a", and the
        // text is left untouched.
        if (theEvent.getPropertyName().equals("name")
                && fName.getText().equals(fCurrentConfiguration.getName()) == false) {
            fName.setText(fCurrentConfiguration.getName());
        }

        fShouldPropogateEvents = true;
    }

    // MATLAB editor kit that always follows the MLint preference.
    private static class CustomMKit extends MKit {

        @Override
        public String getContentType() {
            // Matches the MIME type registered and selected in initSyntaxTextPane.
            return "text/m-MATLAB";
        }

        protected boolean isFollowingMLintPreference() {
            return true;
        }

    }

    /**
     * Undoes every listener installed by initListeners and setCurrentConfiguration, then lets the
     * syntax pane release its own resources.
     */
    void cleanup() {
        uninstallPropertyChangeListener();
        fName.getDocument().removeDocumentListener(fNameDocumentListener);
        fMatlabExpression.getDocument().removeDocumentListener(fMatlabExpressionDocumentListener);
        fMatlabExpression.cleanup();
    }

}
