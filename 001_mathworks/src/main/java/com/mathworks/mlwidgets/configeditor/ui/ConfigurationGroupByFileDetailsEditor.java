/*
 * Edits the file that a file grouping node is associated with, through a text field with an
 * ellipsis button and two message labels below it. When the user types, a File is rebuilt from the
 * text, the configuration manager moves the configurations from the old file to the new one, and
 * then the node itself is updated. The fShouldPropogateEvents flag separates user typing from the
 * text set by edit, so loading a node into the editor never reassociates anything. cleanup removes
 * the document listener from the field.
 */
package com.mathworks.mlwidgets.configeditor.ui;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mlwidgets.configeditor.ConfigurationUtils;
import com.mathworks.mlwidgets.configeditor.data.ConfigurationManager;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.Component;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ConfigurationGroupByFileDetailsEditor implements ComponentDetailsEditor<ConfigurationGroupByFile.FileGroupingConfiguration> {
    private MJPanel fEditorComponent = new MJPanel();
    /**
     * Node being edited, or null when nothing is loaded; file changes are written straight into
     * it.
     */
    private AbstractConfigurationGroup.GroupingConfiguration fCurrentConfiguration;
    private MJLabel fUserMessageTitle = new MJLabel();
    private MJLabel fUserMessage = new MJLabel();
    private ValidateableTextFieldWithEllipsisButton fTextFieldWithEllipsis = new ValidateableTextFieldWithEllipsisButton();
    /**
     * False while edit fills the text field, so those document events only refresh the messages.
     */
    private boolean fShouldPropogateEvents = false;
    private DocumentListener fFileNameDocumentListener;

    public ConfigurationGroupByFileDetailsEditor() {
        init();
    }

    private void init() {
        initNames();
        initListeners();
        MJLabel mFileFieldLabel = new MJLabel(ConfigurationUtils.lookup("details.mFileName.label"));
        FormLayout layout = new FormLayout("d, 3dlu, d:grow, 2dlu, d", "d, 8dlu, d, 3dlu, d:grow");
        CellConstraints cons = new CellConstraints();
        PanelBuilder panelBuilder = new PanelBuilder(layout, fEditorComponent);
        panelBuilder.add(mFileFieldLabel, cons.xywh(1, 1, 1, 1, CellConstraints.RIGHT, CellConstraints.CENTER));
        panelBuilder.add(fTextFieldWithEllipsis.getMFileName(), cons.xywh(3, 1, 1, 1, CellConstraints.FILL, CellConstraints.CENTER));
        panelBuilder.add(fTextFieldWithEllipsis.getMFileNameEllipsis(), cons.xywh(5, 1, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
        panelBuilder.add(fUserMessageTitle, cons.xywh(3,3,3,1, CellConstraints.LEFT, CellConstraints.CENTER));
        panelBuilder.add(fUserMessage, cons.xywh(3,5,3,1, CellConstraints.FILL, CellConstraints.TOP));
        // Starts with nothing loaded: the field is cleared and no message is shown.
        edit(null);
    }

    private void initNames() {
        fEditorComponent.setName("ConfigurarationGroupDetailsPanel");
    }

    private void initListeners() {
        fFileNameDocumentListener = new DocumentListener() {
            public void removeUpdate(DocumentEvent e) {
                doMFileNameViewChanged();
            }

            public void insertUpdate(DocumentEvent e) {
                doMFileNameViewChanged();
            }

            // Attribute-only changes leave the text as it is, so they are ignored.
            public void changedUpdate(DocumentEvent e) {
            }
        };
        fTextFieldWithEllipsis.getMFileName().getDocument().addDocumentListener(fFileNameDocumentListener);
    }

    private void doMFileNameViewChanged() {
        // Both conditions must hold, so programmatic text changes and an empty editor never
        // reassociate configurations.
        if (fShouldPropogateEvents && fCurrentConfiguration != null) {
            File newFile = new File(fTextFieldWithEllipsis.getMFileName().getText());
            // Reassociation reads the old file still stored on the node, so it must happen before
            // the node is updated on the next step.
            ConfigurationManager.getInstance().reassociateConfigurations(
                    fCurrentConfiguration.getAssociatedFile(), newFile);
            fCurrentConfiguration.setAssociatedFile(newFile);
        }
        // Messages are refreshed even when propagation is suppressed, so the labels follow every
        // text change.
        doUpdateUserMessage();
    }

    /**
     * Picks the message from the field's own validity: a valid field gives an information message
     * with the file name and an empty title, an invalid one a not-found title with either a
     * no-file or a file-not-found message.
     */
    private void doUpdateUserMessage() {
        if (fCurrentConfiguration == null) {
            fUserMessage.setText("");
        } else {
            if (fTextFieldWithEllipsis.getMFileName().isTextValid()) {
                String userMessage = MessageFormat.format(ConfigurationUtils.lookup("group.settings.infoMessage"), fCurrentConfiguration.getAssociatedFile().getName());
                fUserMessageTitle.setText("");
                fUserMessage.setText(userMessage);
            } else {
                // Not found
                String userMessage = fCurrentConfiguration.getAssociatedFile().getName().equals("") ? ConfigurationUtils.lookup("group.settings.noFileSpecified") : MessageFormat.format(ConfigurationUtils.lookup("group.settings.fileNotFound"), fCurrentConfiguration.getAssociatedFile().getName());
                fUserMessageTitle.setText(ConfigurationUtils.lookup("group.settings.fileNotFound.title"));
                fUserMessage.setText(userMessage);
            }
        }
    }

    public void cleanup() {
        fTextFieldWithEllipsis.getMFileName().getDocument().removeDocumentListener(
                fFileNameDocumentListener);
    }

    /**
     * Suppresses propagation, loads the text, switches the node and refreshes the message; setText
     * fires remove and insert events that only update messages while the flag is false.
     */
    public void edit(ConfigurationGroupByFile.FileGroupingConfiguration configuration) {
        fShouldPropogateEvents = false;
        fTextFieldWithEllipsis.getMFileName().setText(
                configuration == null ? "" : configuration.getAssociatedFile().getPath());
        // Set after setText, so messages shown during those text events still refer to the
        // previous node; the explicit refresh below corrects them.
        fCurrentConfiguration = configuration;
        doUpdateUserMessage();
        // From here on, user edits reassociate configurations.
        fShouldPropogateEvents = true;
    }

    public Component getEditorComponent() {
        return fEditorComponent;
    }
}
