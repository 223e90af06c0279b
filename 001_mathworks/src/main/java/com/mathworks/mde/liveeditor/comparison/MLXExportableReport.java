package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.comparisons.merge.MergeModeNotifier;
import com.mathworks.comparisons.report.toolstrip.ToolstripConfiguration;
import com.mathworks.fileutils.MatlabPath;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparison;
import com.mathworks.toolbox.rptgenxmlcomp.gui.XMLComparisonReportCustomization;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FilenameUtils;

//  MLXExportableReport
//  =========================================================
//  Report to display a comparison of two live files. The
//  customizations on this report are limited; mainly to add
//  an option to export the comparison as an HTML browser page.
public class MLXExportableReport extends MLXReportCustomizationDecorator {
    /**
     * Key under which the HTML export message carries the report markup; it must match the key
     * used by the sender of the message.
     */
    private final String HTML_EXPORT_KEY = "htmlContent";

    private final static String JS_EXPORT_ACTION_ID = "live_code_export";
    private final String HTML_FILE_EXTENSION = "html";
    private final String HTML_EXPORT_DEFAULT_FILENAME = "comparisonReport.html";
    private final static ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.liveeditor.comparison.resources.RES_MLX_Comparison");

    /**
     * Guards against overlapping Save As dialogs. It is set when a message is accepted and cleared
     * in finishExport, whether the user saves, cancels or the write fails.
     */
    private AtomicBoolean SaveAsProcessing = new AtomicBoolean(false);
    /**
     * Last file written. Later exports open the chooser at this file instead of the default name
     * in the current folder.
     */
    private File persistenceFile ;


    //  MLXExportableReport
    //  --------------------------------------------------------
    //! Constructor.
    //
    public MLXExportableReport(XMLComparisonReportCustomization<XMLComparison> customization,
                               MergeModeNotifier mergeModeNotifier,
                               LiveCodeComparisonActionManager manager,
                               MLXComparisonMessageService messageService) {
        // Export-only reports pass no executor, dispatcher or document source, so this class must
        // not rely on the superclass features that need them.
        super(customization, manager, mergeModeNotifier, /*Executor Service*/ null, /*Comparison EventDispatcher*/ null, /*Document Source*/ null );
        persistenceFile = null;

        addExportAction();
        messageService.addHTMLExportSubscriber(createHTMLExportSubscriber());
    }

    //  getToolstripConfiguration
    //  --------------------------------------------------------
    //! Override to add the Live Code Export Tab to the toolstrip
    //  configuration.
    @Override
    public ToolstripConfiguration getToolstripConfiguration(ToolstripConfiguration toolstripConfiguration) {
        ToolstripConfiguration config = super.getToolstripConfiguration(toolstripConfiguration);

        LiveCodeExportConfigurationFactory factory = new LiveCodeExportConfigurationFactory(toolstripConfiguration.getTabConfiguration("Main"),
                getMergeModeNotifier(), getActionManager());
        config.addTab(factory.createConfiguration());

        return config;
    }

    //  addExportAction
    //  --------------------------------------------------------
    //!  Add an export action to the live code action manager.
    //
    private void addExportAction() {
        // Add the export HTML action to the live code action manager
        MJAbstractAction exportAction = createExportAction(JS_EXPORT_ACTION_ID);
        getActionManager().registerActions(JS_EXPORT_ACTION_ID, "export", exportAction);
    }

    //  createExportAction
    //  --------------------------------------------------------
    //!  Create an action that will, when it's performed, execute
    //   the actionID through the action data service.
    // params
    //  [in String actionID]:
    // return
    //  MJAbstractAction
    //
    private MJAbstractAction createExportAction(final String actionID) {
        return new MJAbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The action only forwards to the action data service. The HTML is sent back later
                // through the message subscriber rather than returned here.
                getActionManager().getActionDataService().executeAction(actionID, null);
            }
        };
    }

    //  createHTMLExportSubscriber
    //  --------------------------------------------------------
    //!  Create a message subscriber which will handle notifications
    //   that the Comparison HTML for a given mlx file is available.
    //
    private Subscriber createHTMLExportSubscriber() {
        return new Subscriber() {
            @SuppressWarnings( "unchecked" )
            @Override
            public void handle(Message message) {
                // The data is expected to be a map holding the HTML under HTML_EXPORT_KEY. Any
                // other payload throws a ClassCastException, and a missing key yields null, so the
                // printed file contains "null".
                final String HTMLcontent = (String) ((HashMap<String, Object>) message.getData()).get(HTML_EXPORT_KEY);
                // A request that arrives while a dialog is open is dropped, not queued.
                if(SaveAsProcessing.get()) {
                    // Prevent user from making multiple SaveAs requests
                    return;
                }

                SaveAsProcessing.set(true);
                try {
                    // The file chooser has to run on the event dispatch thread. invokeAndWait
                    // would throw if it were called from that thread, so the dialog is opened
                    // directly in that case.
                    if(SwingUtilities.isEventDispatchThread()) {
                        negotiateSaveAs(HTMLcontent);
                    } else {
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                negotiateSaveAs(HTMLcontent);
                            }
                        });

                    }
                } catch (InterruptedException | InvocationTargetException e) {
                    // With assertions disabled this failure is silent. If negotiateSaveAs never
                    // ran, finishExport is never reached and the flag remains set, which blocks
                    // every later export.
                    assert false : "Save As failed due to :" + e;
                }
            }
        };
    }

    //  negotiateSaveAs
    //  --------------------------------------------------------
    //!  Up to this point, the handling of HTML content is not
    //   synchronous, as it arrives through messaging.
    //   To ensure proper UX, we use this synchronous method which
    //   should block the end-user for the time they interract with
    //   the file selector.
    // params
    //  [in String HTMLcontent] : the HTML source code of the
    //                        comparison being exported.
    private void negotiateSaveAs(String HTMLcontent) {
        File selectedFile = selectFile();
        if(selectedFile != null) {
            // Update persistenceFile only after the extension has been fixed, so that the next
            // dialog suggests the name that was really written.
            File saveAsFile = setHTMLExtension(selectedFile);
            persistenceFile = saveAsFile;
            try {
                saveAsFile.createNewFile();
                // Passing false opens the file for overwrite rather than append, so an existing
                // report is replaced. println adds one trailing line separator.
                PrintWriter pw = new PrintWriter(new FileOutputStream(saveAsFile, false));
                pw.println(HTMLcontent);
                pw.close();

            } catch (IOException e) {
                // Write errors are only printed and the user gets no feedback. The finishExport
                // call below still runs.
                e.printStackTrace();
            }
        }
        // Called on every path, including cancel, so that a later export can proceed.
        finishExport();
    }

    //  setHTMLExtension
    //  --------------------------------------------------------
    //!  Ensure that the name end with an HTML file extension.
    // params
    //  [in File selectedFile]:
    // return
    //  File with a name that ends with html file extension.
    //
    private File setHTMLExtension(File selectedFile) {
        String extension = FilenameUtils.getExtension(selectedFile.getName());
        // The comparison ignores case, so "a.HTML" is kept as it is. "a.htm" becomes "a.htm.html",
        // and "a" becomes "a.html".
        if(!extension.equalsIgnoreCase(HTML_FILE_EXTENSION)) {
            selectedFile = new File(selectedFile.toString() + "." + HTML_FILE_EXTENSION);
        }
        return selectedFile;
    }

    //  selectFile
    //  --------------------------------------------------------
    //!  Launch a SaveAs file selector and return the selected File
    //   through the platform file chooser dialog.
    //
    private File selectFile() {
        final MJFileChooserPerPlatform fileChooser = new MJFileChooserPerPlatform();

        File selectedFile;
        if(isPersistenceLocationSet()) {
            selectedFile = persistenceFile;
        } else {
            final File currentDirectory = MatlabPath.getCurrentDirectory();
            selectedFile = new File(currentDirectory, HTML_EXPORT_DEFAULT_FILENAME);
        }
        fileChooser.setSelectedFile(selectedFile);

        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setIncludeFilterExtension(true);
        fileChooser.addChoosableFileFilter(new FileExtensionFilter("HTML", HTML_FILE_EXTENSION, true));
        fileChooser.setDialogTitle(BUNDLE.getString("ExportHTMLDialog.Title"));
        // showSaveDialog blocks until the user closes the chooser, so the state is final when it
        // is read below.
        fileChooser.showSaveDialog(getCentralComponent());

        if (fileChooser.getState() == JFileChooser.APPROVE_OPTION) {
            selectedFile = fileChooser.getSelectedFile();
        } else {
            selectedFile = null;
        }
        return selectedFile;
    }

    private boolean isPersistenceLocationSet() {
        return persistenceFile != null;
    }

    //  finishExport
    //  --------------------------------------------------------
    //!  Clean up service states after an export.
    //
    private void finishExport() {
        SaveAsProcessing.set(false);
    }

}
