package com.mathworks.mlwidgets.configeditor.ui;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mlwidgets.configeditor.ConfigurationUtils;
import com.mathworks.mlwidgets.configeditor.data.ConfigurationManager;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.io.File;
import java.text.MessageFormat;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Panel which provides details of a file that has at least one configuration associated with it.
 */
public class ConfigurationGroupDetails extends MJPanel {

    /** Users may reassociate {@code mFileName} which keeps track of the file that has been associated. */
    private File fCurrentFile;

    private MJLabel fUserMessageTitle = new MJLabel();
    private MJLabel fUserMessage = new MJLabel();
    private ValidateableTextFieldWithEllipsisButton fTextFieldWithEllipsis = new ValidateableTextFieldWithEllipsisButton();
    /**
     * Stays false until the first setCurrentConfigurationGroup call completes. While false,
     * document events only refresh the message and do not reassociate configurations.
     */
    private boolean fShouldPropogateEvents = false;
    
    /** Constructs a {@code ConfigurationGroupDetails} instance. */
    public ConfigurationGroupDetails() {
        init();
    }

    /**
     * Initialize the layout and UI components of this class. Also ensures that names are provided
     * for the UI components.
     */
    private void init() {
        initNames();
        initListeners();
        
        // Initialize UI components.
        final MJLabel mFileLabel = new MJLabel(ConfigurationUtils.lookup("details.mFileName.label"));

        // Initialize layout.
        final FormLayout layout = new FormLayout("d 3dlu d:grow 2dlu d",
                                                 "d 8dlu d 3dlu d:grow");
        setLayout(layout);
        final CellConstraints cc = new CellConstraints();
        final PanelBuilder panelBuilder = new PanelBuilder(layout, this);
        panelBuilder.add(mFileLabel, cc.xywh(1, 1, 1, 1, "right, center"));
        panelBuilder.add(fTextFieldWithEllipsis.getMFileName(), cc.xywh(3, 1, 1, 1, "fill, center"));
        panelBuilder.add(fTextFieldWithEllipsis.getMFileNameEllipsis(), cc.xywh(5, 1, 1, 1, "fill, fill"));
        
        panelBuilder.add(fUserMessageTitle, cc.xywh(3, 3, 3, 1, "left, center"));
        panelBuilder.add(fUserMessage, cc.xywh(3, 5, 3, 1, "fill, top"));
        // Starting with null leaves the field empty and the message cleared. It also turns
        // propagation on, so later user edits reassociate.
        setCurrentConfigurationGroup(null);
    }

    /** Ensures that names are provided for each UI component of this class. */
    private void initNames() {
        setName("ConfigurarationGroupDetailsPanel");
    }
    
    /**
     * Initialize listeners on any UI components so that we can update the UI and propagate 
     * Document changes when the user reassociates files.
     */
    private void initListeners() {
        // Insert and remove cover every text edit. changedUpdate reports only attribute changes,
        // so it is ignored.
        fTextFieldWithEllipsis.getMFileName().getDocument().addDocumentListener(new DocumentListener() {
            public void changedUpdate(final DocumentEvent e) {}
            public void insertUpdate(final DocumentEvent e) {
                doMFileNameViewChanged();
            }
            public void removeUpdate(final DocumentEvent e) {
                doMFileNameViewChanged();
            }
        });
    }

    protected void setCurrentConfigurationGroup(final File configurationGroupFile) {
        // Cleared before setText so the document events fired by the programmatic text change do
        // not reassociate configurations. It is restored once the UI matches the new file.
        fShouldPropogateEvents = false;
        fTextFieldWithEllipsis.getMFileName().setText(configurationGroupFile == null ? "" : configurationGroupFile.getPath());
        fCurrentFile = configurationGroupFile;
        doUpdateUserMessage();
        fShouldPropogateEvents = true;
    }

    private void doMFileNameViewChanged() {
        if (fShouldPropogateEvents) {
            // Reassociation runs on every insert or remove, from the previous file to the text as
            // typed. fCurrentFile then advances, so each later edit moves configurations on from
            // the last typed path.
            final File currentFileView = new File(fTextFieldWithEllipsis.getMFileName().getText());
            ConfigurationManager.getInstance().reassociateConfigurations(fCurrentFile, currentFileView);
            fCurrentFile = currentFileView;
        }
        doUpdateUserMessage();
    }

    /* Updates the UI with any relevant messaging back to the user. */
    private void doUpdateUserMessage() {
        if(fCurrentFile == null) {
            fUserMessage.setText("");
        }
        else if(fTextFieldWithEllipsis.getMFileName().isTextValid()) {
            // Only the file name is shown, not the full path. Text validity of the field picks the
            // info or file-not-found message.
            final String nMessage = MessageFormat.format(ConfigurationUtils.lookup("group.settings.infoMessage"), fCurrentFile.getName());                
            fUserMessageTitle.setText("");
            fUserMessage.setText(nMessage);
        }
        else {
            final String nMessage = MessageFormat.format(ConfigurationUtils.lookup("group.settings.fileNotFound"), fCurrentFile.getName());
            fUserMessageTitle.setText(ConfigurationUtils.lookup("group.settings.fileNotFound.title"));
            fUserMessage.setText(nMessage);
        }
    }
}
