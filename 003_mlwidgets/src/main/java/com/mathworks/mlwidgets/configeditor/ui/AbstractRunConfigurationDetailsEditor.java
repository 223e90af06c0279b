/*
 * Binds a run configuration's name and MATLAB expression to a text field and a syntax-highlighted
 * pane, and leaves the layout to a subclass. edit() loads a configuration into both widgets.
 * Document listeners then write user edits back into that configuration, while the editor listens
 * for the configuration's property changes to refresh the name field. The fShouldPropogateEvents
 * flag is cleared whenever the code itself sets widget text, so those updates are not written back
 * as if the user had typed them. cleanup() removes the listeners this class installed and cleans
 * up the syntax pane.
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

/**
 * Generic over E so a subclass can edit a narrower RunConfiguration subtype. The instance is also
 * the PropertyChangeListener registered on the configuration being edited.
 */
public abstract class AbstractRunConfigurationDetailsEditor<E extends RunConfiguration> implements ComponentDetailsEditor<E>, PropertyChangeListener
{
    protected MJPanel fEditorComponent;
    /**
     * The configuration being edited. It is null before the first edit() and after edit(null), and
     * both document listeners write into it.
     */
    private E fCurrentConfiguration;
    protected final ValidatableTextField fName;
    protected final SyntaxTextPane fMatlabExpression;
    private DocumentListener fNameDocumentListener;
    private DocumentListener fMatlabExpressionDocumentListener;
    /**
     * Starts false, so document events fired before the first edit() never dereference a null
     * fCurrentConfiguration. It is also cleared while edit() and propertyChange() set widget text.
     */
    private boolean fShouldPropogateEvents;
    
    /**
     * Creates a AbstractRunConfigurationDetailsEditor.
     */
    public AbstractRunConfigurationDetailsEditor() 
    {
        this.fEditorComponent = new MJPanel();
        this.fName = new ValidatableTextField(new DefaultValidatable(Validity.WARNING));
        this.fMatlabExpression = new SyntaxTextPane();
        this.fShouldPropogateEvents = false;
        // init() runs from this constructor, so a subclass's initLayout() runs before that
        // subclass's field initializers and constructor body and must not rely on them.
        init();
    }
    
    /**
     * Initializes the view.
     */
    protected void init() 
    {
        // The syntax pane is set up first, because setting its content type can replace its
        // document, and initListeners must attach to the document that stays.
        initSyntaxTextPane();
        initNames();
        initListeners();
        initLayout();
    }
    
    private void initSyntaxTextPane() 
    {
        // The kit is registered under the same MIME type that setContentType selects next, so the
        // pane uses CustomMKit.
        fMatlabExpression.registerEditorKit(SyntaxTextPane.M_MIME_TYPE, new CustomMKit());
        fMatlabExpression.setContentType(SyntaxTextPane.M_MIME_TYPE);
        fMatlabExpression.setShowLineNumbers(false, false);
    }
    
    private void initNames() 
    {
        fEditorComponent.setName("ConfigurarationDetailsPanel");
        fName.setName("NameField");
        fMatlabExpression.setName("MATLABExpressionTextArea");
    }
    
    private void initListeners() 
    {
        fNameDocumentListener = new DocumentListener() 
        {
            // changedUpdate reports attribute changes only, not text changes, so it is ignored.
            public void changedUpdate(DocumentEvent event) {}

            public void insertUpdate(DocumentEvent event) 
            {
                doConfigurationNameChanged();
            }

            public void removeUpdate(DocumentEvent event) 
            {
                doConfigurationNameChanged();
            }
        };
        fName.getDocument().addDocumentListener(fNameDocumentListener);
        
        fMatlabExpressionDocumentListener = new DocumentListener() 
        {
            public void changedUpdate(DocumentEvent event) {}

            public void insertUpdate(DocumentEvent event) 
            {
                doMATLABExpressionChanged();
            }

            public void removeUpdate(DocumentEvent event) 
            {
                doMATLABExpressionChanged();
            }
        };
        fMatlabExpression.getDocument().addDocumentListener(fMatlabExpressionDocumentListener);
    }
    
    /**
     * Subclasses must initialize the layout of the view.
     */
    protected abstract void initLayout();
    
    public int getMLintBarWidthIncludingSpacer_px() 
    {
        // Returns the preferred width in pixels of the editor UI's right panel. This assumes the
        // pane's editor UI is an MWEditorUI.
        return ((MWEditorUI)Utilities.getEditorUI(fMatlabExpression)).getRightPanel().getPreferredSize().width;
    }
    
    private void doConfigurationNameChanged() 
    {
        if (fShouldPropogateEvents) 
        {
            // Every insert or removal writes the whole field text back. If that fires a "name"
            // change, propertyChange finds the texts already equal and leaves the field alone.
            fCurrentConfiguration.setName(fName.getText());
        }
    }
    
    private void doMATLABExpressionChanged() 
    {
        if (fShouldPropogateEvents) 
        {
            fCurrentConfiguration.setMatlabExpression(fMatlabExpression.getText());
        }
    }
    
    private void uninstallPropertyChangeListener() 
    {
        if (fCurrentConfiguration != null) 
        {
            fCurrentConfiguration.removePropertyChangeListener(this);
        }
    }
    
    public void cleanup() 
    {
        // Stops listening to the current configuration so it no longer holds a reference to this
        // editor.
        uninstallPropertyChangeListener();
        
        fName.getDocument().removeDocumentListener(fNameDocumentListener);
        
        fMatlabExpression.getDocument().removeDocumentListener(fMatlabExpressionDocumentListener);
        fMatlabExpression.cleanup();
    }
    
    public void edit(E configuration) 
    {
        // Detaches from the previous configuration first, so that its later changes no longer
        // reach these fields.
        uninstallPropertyChangeListener();

        fCurrentConfiguration = configuration;
        // setText fires remove and insert document events, and clearing the flag keeps the loaded
        // values from being written back into the configuration.
        fShouldPropogateEvents = false;
        
        fName.setText(configuration == null ? "" : configuration.getName(), configuration != null);
        fMatlabExpression.setText(configuration == null ? "" : configuration.getMatlabExpression());

        // A null configuration leaves both widgets empty, read-only and disabled.
        fName.setEditable(configuration != null);
        fName.setEnabled(configuration != null);
        fMatlabExpression.setEditable(configuration != null);
        fMatlabExpression.setEnabled(configuration != null);
        fShouldPropogateEvents = true;
        
        // The listener is added only after both widgets hold the configuration's current values.
        if (fCurrentConfiguration != null) 
        {
            fCurrentConfiguration.addPropertyChangeListener(this);
        }
    }
    
    public Component getEditorComponent() 
    {
        return fEditorComponent;
    }
    
    // PropertyChangeListener
    public void propertyChange(PropertyChangeEvent event) 
    {
        fShouldPropogateEvents = false;  // <-- turn off, since not user code that changes the state
        
        // Only the "name" property is mirrored, and the expression pane is not refreshed here. The
        // equality check skips a reset when the change came from the user's own typing.
        // fCurrentConfiguration is non-null here, because the listener is only registered on a
        // non-null configuration.
        if (event.getPropertyName().equals("name") && !fName.getText().equals(fCurrentConfiguration.getName())) 
        {
            fName.setText(fCurrentConfiguration.getName());
        }

        fShouldPropogateEvents = true; // <-- done the change, so turn back on again
    }
    
    /**
     * MatlabMKit subclass that reports M_MIME_TYPE as its content type, matching the key it is
     * registered under.
     */
    private static class CustomMKit extends MatlabMKit 
    {
        @Override
        public String getContentType() 
        {
            return SyntaxTextPane.M_MIME_TYPE;
        }
    }
}
