package com.mathworks.mlwidgets.configeditor.ui;

import com.mathworks.mlwidgets.configeditor.data.RunConfiguration;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.validation.DefaultValidatable;
import com.mathworks.mwswing.validation.ValidatableTextField;
import com.mathworks.mwswing.validation.Validity;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.text.MWEditorUI;
import com.mathworks.widgets.text.mcode.MKit;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;


/**
 * Binds the name and expression fields to the configuration being edited in both directions; the
 * flag below stops model updates made by the editor itself from being written back.
 */
public abstract class AbstractRunConfigurationDetailsEditor<E extends RunConfiguration> implements ComponentDetailsEditor<E>, PropertyChangeListener {

    /**
     * Main component for this class.
     */
    protected MJPanel fEditorComponent;

    /**
     * Tracking of what the current configuration is.
     */
    private E fCurrentConfiguration;

    /**
     * Text field containing configuration name.
     */
    protected final ValidatableTextField fName;

    /**
     * Text field containing MATLAB expression.
     */
    protected final SyntaxTextPane fMatlabExpression;

    /**
     * Document listeners.
     */
    private DocumentListener fNameDocumentListener;
    private DocumentListener fMatlabExpressionDocumentListener;

    /**
     * Flag to prevent events being propagated back to the model.
     */
    private boolean fShouldPropogateEvents;

    /**
     * Constructor.
     */
    public AbstractRunConfigurationDetailsEditor() {
        this.fEditorComponent = new MJPanel();
        this.fShouldPropogateEvents = false;
        this.fMatlabExpression = new SyntaxTextPane();
        this.fName = new ValidatableTextField(new DefaultValidatable(Validity.WARNING));
        // init runs from the constructor, before any subclass fields are initialized, so a
        // subclass initLayout must not depend on its own fields.
        init();
    }

    /**
     * Initialize components.
     * 
     */
    protected void init() {
        initSyntaxTextPane();
        initNames();
        initListeners();
        initLayout();
    }

    private void initSyntaxTextPane() {
        // The custom kit is registered before the content type is set, so the content type
        // resolves to it.
        fMatlabExpression.registerEditorKit(CustomMKit.MIME_TYPE, new CustomMKit());
        fMatlabExpression.setContentType(CustomMKit.MIME_TYPE);
        fMatlabExpression.setShowLineNumbers(false, false);
    }

    private void initNames() {
        fEditorComponent.setName("ConfigurarationDetailsPanel"); //$NON-NLS-1$
        fName.setName("NameField"); //$NON-NLS-1$
        fMatlabExpression.setName("MATLABExpressionTextArea"); //$NON-NLS-1$
    }

    private void initListeners() {
        fNameDocumentListener = new DocumentListener() {
            // Attribute changes do not alter the text, so only insertions and removals are synced.
            public void changedUpdate(DocumentEvent e) {
                // empty
            }

            public void insertUpdate(DocumentEvent e) {
                doConfigurationNameChanged();
            }

            public void removeUpdate(DocumentEvent e) {
                doConfigurationNameChanged();
            }
        };
        fName.getDocument().addDocumentListener(fNameDocumentListener);

        fMatlabExpressionDocumentListener = new DocumentListener() {
            public void changedUpdate(DocumentEvent e) {
                // empty
            }

            public void insertUpdate(DocumentEvent e) {
                doMATLABExpressionChanged();
            }

            public void removeUpdate(DocumentEvent e) {
                doMATLABExpressionChanged();
            }
        };
        fMatlabExpression.getDocument().addDocumentListener(fMatlabExpressionDocumentListener);
    }

    /**
     * This method is called from the init() method to do layout and add any special
     * any additional action listeners beyond what is specified in this class.
     * 
     */
    protected abstract void initLayout();

    /**
     * Width of the MLint bar on the right side of the expression editor, including its spacer.
     */
    public int getMLintBarWidthIncludingSpacer_px() {
        // Requires the pane to use an MWEditorUI; any other editor UI causes a ClassCastException.
        MWEditorUI editorUi = (MWEditorUI) fMatlabExpression.getEditorUI();
        return editorUi.getRightPanel().getPreferredSize().width;
    }

    /**
     * This is the document listener to sync the actual configuration name with the name text field.
     */
    private void doConfigurationNameChanged() {
        if (fShouldPropogateEvents) {
            // Each single insertion or removal pushes the whole field text to the model.
            fCurrentConfiguration.setName(fName.getText());
        }
    }

    /**
     * This is the document listener to sync the actual configuration's MATLAB expression with the MATLAB expression
     * text area.
     */
    private void doMATLABExpressionChanged() {
        if (fShouldPropogateEvents) {
            fCurrentConfiguration.setMatlabExpression(fMatlabExpression.getText());
        }
    }

    /**
     * Uninstall the property change listener.
     */
    private void uninstallPropertyChangeListener() {
        if (fCurrentConfiguration != null) {
            fCurrentConfiguration.removePropertyChangeListener(this);
        }
    }

    /**
     * Cleanup resources and free memory for detail editor sections that need it.
     */
    public void cleanup() {
        uninstallPropertyChangeListener();
        fName.getDocument().removeDocumentListener(fNameDocumentListener);
        fMatlabExpression.getDocument().removeDocumentListener(fMatlabExpressionDocumentListener);
        // After cleanup the editor must not be used again, because its document listeners are
        // gone.
        fMatlabExpression.cleanup();
    }

    /**
     * Change which configuration is being edited and update the editor.
     * 
     * @param configurationToBeEdited
     *            The config to be edited.
     */
    public void edit(E configurationToBeEdited) {
        // Remove old listener
        uninstallPropertyChangeListener();

        // Change to new configuration
        fCurrentConfiguration = configurationToBeEdited;

        // Update the display with the configuration's values
        fShouldPropogateEvents = false;
        fName.setText(fCurrentConfiguration == null ? "" : fCurrentConfiguration.getName(), (fCurrentConfiguration != null)); //$NON-NLS-1$
        fMatlabExpression.setText(fCurrentConfiguration == null ? "" : fCurrentConfiguration.getMatlabExpression()); //$NON-NLS-1$
        fName.setEditable(fCurrentConfiguration != null);
        fName.setEnabled(fCurrentConfiguration != null);
        fMatlabExpression.setEditable(fCurrentConfiguration != null);
        fMatlabExpression.setEnabled(fCurrentConfiguration != null);
        fShouldPropogateEvents = true;

        // Add the property change listener
        if (fCurrentConfiguration != null) {
            // The listener is added after the fields are filled, so a name change from outside
            // refreshes the name field.
            fCurrentConfiguration.addPropertyChangeListener(this);
        }
    }

    /**
     * Gets the main component of this editor which can be used in a UI.
     * 
     * @return {@link Component} The ui container component.
     */
    public Component getEditorComponent() {
        return fEditorComponent;
    }

    /**
     * Only name changes are mirrored into the field. The text is compared first to avoid redundant
     * document events, and the flag keeps the refresh from looping back into the model.
     */
    public void propertyChange(PropertyChangeEvent e) {
        fShouldPropogateEvents = false;
        if (e.getPropertyName().equals("name")) { //$NON-NLS-1$
            if (!fName.getText().equals(fCurrentConfiguration.getName())) {
                fName.setText(fCurrentConfiguration.getName());
            }
        }
        fShouldPropogateEvents = true;
    }

    private static class CustomMKit extends MKit {
        private static final String MIME_TYPE = "text/m-MATLAB"; //$NON-NLS-1$

        public String getContentType() {
            return MIME_TYPE;
        }

        /**
         * Overridden so that MLint is always on, whatever the preference says.
         */
        protected boolean isFollowingMLintPreference() {
            // Always show mlint
            return true;
        }
    }

}
