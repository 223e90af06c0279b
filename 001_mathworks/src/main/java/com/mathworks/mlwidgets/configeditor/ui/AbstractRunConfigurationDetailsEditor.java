/*
 * Binds a run configuration both ways to a panel with a validated name field and an M-syntax
 * expression pane. edit detaches from the previous configuration, loads the new values with
 * propagation switched off, enables the fields only when a configuration was given, then switches
 * propagation back on and listens to the configuration. Document listeners copy typed edits into
 * the configuration, and propertyChange copies outside name changes back into the field with
 * propagation off so the update does not echo. Subclasses place the components in initLayout,
 * which the constructor reaches through init.
 */
package com.mathworks.mlwidgets.configeditor.ui;

import com.mathworks.mlwidgets.configeditor.data.RunConfiguration;
import com.mathworks.mlwidgets.text.mcode.MatlabMKit;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.validation.DefaultValidatable;
import com.mathworks.mwswing.validation.ValidatableTextField;
import com.mathworks.mwswing.validation.Validity;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.text.MWEditorUI;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.netbeans.editor.Utilities;

public abstract class AbstractRunConfigurationDetailsEditor<E extends RunConfiguration>
    implements ComponentDetailsEditor<E>, PropertyChangeListener {

    protected MJPanel fEditorComponent = new MJPanel();
    private E fCurrentConfiguration;

    protected final ValidatableTextField fName;
    protected final SyntaxTextPane fMatlabExpression;

    private DocumentListener fNameDocumentListener;
    private DocumentListener fMatlabExpressionDocumentListener;
    
    /**
     * Guard flag: it is false while the editor writes into its own fields, so the document events
     * those writes raise are not copied back into the configuration. It starts false, so nothing
     * is written before the first edit call.
     */
    private boolean fShouldPropogateEvents = false;

    public AbstractRunConfigurationDetailsEditor() {
        fName = new ValidatableTextField(new DefaultValidatable(Validity.WARNING));
        fMatlabExpression = new SyntaxTextPane();
        // init runs inside this constructor, after both fields are assigned, so an overriding
        // initLayout sees them set, but a subclass's own field initializers have not run yet.
        init();
    }

    protected void init() {
        // The kit has to be registered before setContentType, which selects a kit by that MIME
        // type.
        initSyntaxTextPane();
        initNames();
        initListeners();
        initLayout();
    }

    private void initSyntaxTextPane() {
        fMatlabExpression.registerEditorKit(SyntaxTextPane.M_MIME_TYPE, new CustomMKit());
        fMatlabExpression.setContentType(SyntaxTextPane.M_MIME_TYPE);
        fMatlabExpression.setShowLineNumbers(false, false);
    }

    private void initNames() {
        fEditorComponent.setName("ConfigurarationDetailsPanel");
        fName.setName("NameField");
        fMatlabExpression.setName("MATLABExpressionTextArea");
    }

    private void initListeners() {
        // changedUpdate reports attribute changes only, so text edits arrive through insertUpdate
        // and removeUpdate alone.
        fNameDocumentListener = new DocumentListener() {
            public void changedUpdate(final DocumentEvent documentEvent) {
                // Nothing
            }

            public void insertUpdate(final DocumentEvent documentEvent) {
                doConfigurationNameChanged();
            }

            public void removeUpdate(final DocumentEvent documentEvent) {
                doConfigurationNameChanged();
            }
        };
        fName.getDocument().addDocumentListener(fNameDocumentListener);

        fMatlabExpressionDocumentListener = new DocumentListener() {
            public void changedUpdate(final DocumentEvent documentEvent) {
                // Nothing
            }

            public void insertUpdate(final DocumentEvent documentEvent) {
                doMATLABExpressionChanged();
            }

            public void removeUpdate(final DocumentEvent documentEvent) {
                doMATLABExpressionChanged();
            }
        };
        fMatlabExpression.getDocument().addDocumentListener(fMatlabExpressionDocumentListener);
    }

    protected abstract void initLayout();
    
    /**
     * Returns the preferred pixel width of the editor UI's right panel. The cast requires the
     * pane's editor UI to be an MWEditorUI.
     */
    public int getMLintBarWidthIncludingSpacer_px() {
        MWEditorUI editorUI = (MWEditorUI)Utilities.getEditorUI(fMatlabExpression);
        return editorUI.getRightPanel().getPreferredSize().width;
    }
    
    /**
     * Both handlers write only while propagation is on; otherwise text set by edit or
     * propertyChange would loop back into the configuration.
     */
    private void doConfigurationNameChanged() { if (fShouldPropogateEvents) fCurrentConfiguration.setName(fName.getText()); }
    private void doMATLABExpressionChanged() { if (fShouldPropogateEvents) fCurrentConfiguration.setMatlabExpression(fMatlabExpression.getText()); }
    
    private void uninstallPropertyChangeListener() { if (fCurrentConfiguration != null) fCurrentConfiguration.removePropertyChangeListener(this); }
    
    /**
     * Detaches from the current configuration and from both documents, then cleans up the
     * expression pane.
     */
    public void cleanup() {
        uninstallPropertyChangeListener();
        fName.getDocument().removeDocumentListener(fNameDocumentListener);
        fMatlabExpression.getDocument().removeDocumentListener(fMatlabExpressionDocumentListener);
        fMatlabExpression.cleanup();
    }
    
    /**
     * The old configuration's listener is removed before the field is replaced, or it would keep
     * notifying this editor. Propagation is off during setText so the loaded text is not written
     * back; with a null configuration, a written event would call a method on null. A null
     * configuration clears both fields and leaves them read-only and disabled.
     */
    public void edit(final E configuration) {
        uninstallPropertyChangeListener();
        fCurrentConfiguration = configuration;
        fShouldPropogateEvents = false;
        fName.setText((configuration == null) ? "" : configuration.getName(), configuration != null);
        fMatlabExpression.setText((configuration == null) ? "" : configuration.getMatlabExpression());
        fName.setEditable(configuration != null);
        fName.setEnabled(configuration != null);
        fMatlabExpression.setEditable(configuration != null);
        fMatlabExpression.setEnabled(configuration != null);
        fShouldPropogateEvents  = true;
        if (fCurrentConfiguration != null) fCurrentConfiguration.addPropertyChangeListener(this);
    }

    public Component getEditorComponent() { return fEditorComponent; }
    
    /**
     * Only "name" events are handled. The field is rewritten only when its text differs, and
     * propagation is off meanwhile so setText does not call setName back. Events come only from
     * the configuration registered in edit, which is the one held in fCurrentConfiguration.
     */
    public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        fShouldPropogateEvents = false;
        if (propertyChangeEvent.getPropertyName().equals("name") && !fName.getText().equals(fCurrentConfiguration.getName())) {
            fName.setText(fCurrentConfiguration.getName());
        }
        fShouldPropogateEvents = true;
    }

    /**
     * Reports the M MIME type so that it matches the type it is registered under in
     * initSyntaxTextPane.
     */
    private static class CustomMKit extends MatlabMKit {
        public String getContentType() { return SyntaxTextPane.M_MIME_TYPE; }
    }
}
