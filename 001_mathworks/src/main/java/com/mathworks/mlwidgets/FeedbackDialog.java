package com.mathworks.mlwidgets;

import com.mathworks.html.HtmlPanel;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJTextPane;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.SystemUtils;

/**
 *
 * FeedbackDialog allows the user to send feedback (typically on the Toolstrip implementation)
 * and gives the user an option to send a screen capture of the image for clarification.
 *
 */
public class FeedbackDialog extends MJDialog {
    // class members
    private MJTextPane fFeedbackField;
    private MJTextField fEmailAddress;
    private static Frame sParentFrame;
    private MJTextField fSubjectLine;

    // static members
    private static FeedbackDialog sDialog = null;
    private static final MatlabMCR MATLABMCR = new MatlabMCR("SendFeedbackDialog");
    private static final String BETA_SHAREPOINT_PAGE =
            "<a href=\"http://intranet.example/dev/ltc/toolstrip/beta/default.aspx\">Toolstrip Beta SharePoint page</a>";
    private static final String BETA_SHAREPOINT_LINK =
            "http://intranet.example/dev/ltc/toolstrip/beta/default.aspx";
    private static final String EMAIL_PREF_KEY = "ToolstripBetaEmailAddr";

    // static final constants
    private static final String EMAIL_TO = "toolstrip-beta@company.example";
    private static final String DIALOG_TITLE = "Feedback for Toolstrip Internal Beta";
    private static final String DEFAULT_SUBJECT = "Internal Beta Feedback";

    // dialog labels
    private static final String CHECKBOX_LABEL = "Send snapshot of entire desktop";
    private static final String SUBJECT_LABEL = "Subject Line:";
    private static final String FEEDBACK_LABEL = "Enter feedback about your Desktop and Doc Center usage: ";
    private static final String INFO_PANEL_LABEL = "Information:";
    private static final String EMAIL_LABEL = "Email:";
    private static final String SEND_BUTTON_LABEL = "&Send";
    private static final String CANCEL_BUTTON_LABEL = "Cancel";

    // error label & message constants
    private static final String ERR_BLANK_FEEDBACK = "Please enter your feedback";
    private static final String BLANK_FEEDBACK_LABEL = "Empty feedback field";
    private static final String ERR_BLANK_EMAIL = "Please enter your email address";
    private static final String BLANK_EMAIL_LABEL = "Email address";

    /**
     * constructor for FeedbackDialog
     */
    private FeedbackDialog() {
        // The dialog is non-modal, so the desktop stays usable while feedback is typed.
        super(MatlabDesktopServices.getDesktop().getMainFrame(), DIALOG_TITLE, false);
        // Kept in a static field because the error messages and the link dialog use it as their
        // parent.
        sParentFrame = MatlabDesktopServices.getDesktop().getMainFrame();

        // subject line panel
        MJPanel subjectLinePanel = new MJPanel(new BorderLayout(0, 0));
        subjectLinePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        MJLabel subjectLineLabel = new MJLabel(SUBJECT_LABEL);
        fSubjectLine = new MJTextField(DEFAULT_SUBJECT, 80);
        subjectLinePanel.add(subjectLineLabel, BorderLayout.NORTH);
        subjectLinePanel.add(fSubjectLine, BorderLayout.SOUTH);

        // vertical panel for label & text area
        MJPanel displayPanel = new MJPanel(new BorderLayout(0, 0));
        displayPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        MJLabel feedbackLabel = new MJLabel(FEEDBACK_LABEL);

        // add text pane in scroll pane
        fFeedbackField = new MJTextPane();
        MJScrollPane feedbackScrollPane = new MJScrollPane(fFeedbackField);

        displayPanel.add(feedbackLabel, BorderLayout.NORTH);
        displayPanel.add(feedbackScrollPane, BorderLayout.CENTER);

        // set e-mail address panel
        MJLabel emailAddressLabel = new MJLabel(EMAIL_LABEL);
        // e-mail address field -- remember previous address if previously set
        String defaultEmailAddress = Prefs.getStringPref(EMAIL_PREF_KEY, "");
        // With no saved address, the login name is offered since the field only holds the part
        // before the fixed suffix.
        if (defaultEmailAddress.isEmpty()) {
            defaultEmailAddress = System.getProperty("user.name");
        }
        fEmailAddress = new MJTextField(defaultEmailAddress, 10);
        MJLabel addrSuffixLabel = new MJLabel("@company.example   ");
        HyperlinkTextLabel hyperLinkLabel = new HyperlinkTextLabel(BETA_SHAREPOINT_PAGE,
                new HyperlinkTextLabel.HyperlinkHandler() {
                    @Override
                    public void processHyperlink(String url) {
                        MJDialog dialog = new MJDialog(sParentFrame, "Toolstrip Beta SharePoint page", false);
                        HtmlPanel htmlPanel = new HtmlPanel();
                        htmlPanel.setCurrentLocation(BETA_SHAREPOINT_LINK);
                        dialog.add(htmlPanel.getComponent());
                        dialog.setSize(900, 600);
                        dialog.setVisible(true);
                    }
                },
                false, "betaPageLink", "Link to beta SharePoint page.");

        // snapshot (screenshot) checkbox
        final MJCheckBox snapshotCheckBox = new MJCheckBox(CHECKBOX_LABEL, true);
        // group e-mail label, text field, address suffix and link in a panel
        MJPanel addrPanel = new MJPanel(new FlowLayout(java.awt.FlowLayout.LEFT));
        // The negative left inset cancels the FlowLayout gap so the email label lines up with the
        // labels above it.
        addrPanel.setBorder(BorderFactory.createEmptyBorder(0, -5, 0, 0));
        addrPanel.add(emailAddressLabel);
        addrPanel.add(fEmailAddress);
        addrPanel.add(addrSuffixLabel);
        addrPanel.add(hyperLinkLabel.getComponent());

        MJPanel optionalInfoPanel = new MJPanel(new BorderLayout());
        optionalInfoPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        optionalInfoPanel.add(new MJLabel(INFO_PANEL_LABEL), BorderLayout.NORTH);
        // The snapshot checkbox is shown only on Windows; elsewhere it is never added but stays
        // selected, so Send still passes true.
        if (PlatformInfo.isWindows()) {
            optionalInfoPanel.add(addrPanel, BorderLayout.CENTER);
            optionalInfoPanel.add(snapshotCheckBox, BorderLayout.SOUTH);
        } else {
            optionalInfoPanel.add(addrPanel, BorderLayout.SOUTH);
        }
        // build buttons panel
        MJButton sendButton = new MJButton(SEND_BUTTON_LABEL);
        sendButton.addActionListener(
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // feedback field cannot be empty
                        if (fFeedbackField.getText().trim().isEmpty()) {
                            // show the error dialog and then refocus in feedback field
                            MJOptionPane.showMessageDialog(sParentFrame, ERR_BLANK_FEEDBACK,
                                    BLANK_FEEDBACK_LABEL, JOptionPane.WARNING_MESSAGE);
                            // Clearing drops any whitespace-only text the user typed before focus
                            // returns.
                            fFeedbackField.setText("");
                            fFeedbackField.grabFocus();
                            fFeedbackField.requestFocus();
                            return;
                        }
                        // check for empty email address
                        String emailAddress = fEmailAddress.getText().trim();
                        if (emailAddress.isEmpty()) {
                            // show the error dialog and then refocus in email address field
                            MJOptionPane.showMessageDialog(sParentFrame, ERR_BLANK_EMAIL,
                                    BLANK_EMAIL_LABEL, JOptionPane.WARNING_MESSAGE);
                            fEmailAddress.setText("");
                            fEmailAddress.grabFocus();
                            fEmailAddress.requestFocus();
                            return;
                        }
                        // once the form is valid, save the e-mail address;
                        Prefs.setStringPref(EMAIL_PREF_KEY, emailAddress);

                        // Hidden before the MATLAB call, so the next getInstance() sees it as not
                        // visible and clears the fields.
                        FeedbackDialog.this.hide();

                        // forward to the MATLAB routine that sends the feedback
                        doSendFeedback(EMAIL_TO,
                                fSubjectLine.getText().trim(),
                                fFeedbackField.getText().trim(),
                                fEmailAddress.getText().trim(),
                                snapshotCheckBox.isSelected());
                    }
                }
        );
        MJButton cancelButton = new MJButton(CANCEL_BUTTON_LABEL);
        cancelButton.addActionListener(
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        FeedbackDialog.this.hide();
                    }
                }
        );

        // This panel is filled but never added; Swing lets a component have one parent, so the
        // later adds move both buttons into mainButtonPanel.
        MJPanel buttonPanel = new MJPanel(new FlowLayout(java.awt.FlowLayout.CENTER));
        buttonPanel.add(sendButton);
        buttonPanel.add(cancelButton);

        // add main section to dialog
        MJPanel mainPanel = new MJPanel(new BorderLayout(0, 0));
        mainPanel.add(subjectLinePanel, BorderLayout.NORTH);
        mainPanel.add(displayPanel, BorderLayout.CENTER);
        mainPanel.add(optionalInfoPanel, BorderLayout.SOUTH);

        // add send and cancel buttons to panel
        MJPanel mainButtonPanel = new MJPanel(new FlowLayout(java.awt.FlowLayout.CENTER));
        mainButtonPanel.add(sendButton);
        mainButtonPanel.add(cancelButton);

        MJPanel dialogContent = new MJPanel(new BorderLayout(0, 0));
        dialogContent.add(mainPanel, BorderLayout.CENTER);
        dialogContent.add(mainButtonPanel, BorderLayout.SOUTH);

        this.getContentPane().add(dialogContent, BorderLayout.CENTER);
        this.setSize(450, 400);
        this.setResizable(true);
        // position the dialog relative to the parent frame
        this.setLocationRelativeTo(sParentFrame);
        this.setCloseOnEscapeEnabled(true);
    }

    /**
     * Retrieve the instance of the dialog, showing it with cleared fields if it is not visible.<br>
     * Any changes to the instance may be affected by other calls to this method.
     */
    public static synchronized FeedbackDialog getInstance() {
        // Built lazily once; later calls reuse the same dialog and keep the email field as last
        // typed.
        if (sDialog == null) {
            sDialog = new FeedbackDialog();
        }
        // Fields are reset only when hidden, so calling this while the dialog is open keeps the
        // draft text.
        if (!sDialog.isVisible()) {
            sDialog.fFeedbackField.setText("");
            sDialog.fSubjectLine.setText(DEFAULT_SUBJECT);
            sDialog.setVisible(true);
        }
        return sDialog;
    }

    /**
     * adjustedFeedbackForMATLAB takes the comment "feedback" and
     * turns it into a MATLAB string expression:
     * ['feedback']
     * specifying any single quotes in "feedback" as two single quotes and
     * replacing line separators with a ' 10 '
     */
    public static String adjustedFeedbackForMATLAB(String feedback) {
        // Quotes are doubled first so the text stays inside one MATLAB literal: it's becomes
        // ['it''s'].
        String quotedFeedback = "['" + StringUtils.quoteSingleQuotes(feedback) + "']";
        // This converts the line separators into "' 10 '" so that Matlab will accept this string.
        return quotedFeedback.replaceAll(SystemUtils.LINE_SEPARATOR, "' 10 '");
    }

    /**
     * doSendFeedback forwards the Toolstrip feedback to the MATLAB routine
     * that will send out the e-mail message.
     * @param to String
     * @param subject String
     * @param body String
     * @param from String
     * @param attachment boolean
     */
    private static void doSendFeedback(String to, String subject, String body, String from, boolean attachment) {

        // MATLAB gets the flag as a numeric literal, 1 or 0, not as a string.
        String attachmentStr;
        if (attachment) {
            attachmentStr = "1";
        } else {
            attachmentStr = "0";
        }
        // In the next statement, the substring "' 10 '" represents newlines
        // re: each 'string' is surrounded by single quotes in MATLAB.
        String cmd = "sendToolstripFeedback('" + StringUtils.quoteSingleQuotes(to) + "', "
                + "'" + StringUtils.quoteSingleQuotes(subject) + "', "
                + adjustedFeedbackForMATLAB(body)
                + ", '" + StringUtils.quoteSingleQuotes(from) + "', " + attachmentStr + ")";
        // The command runs without output; any failure inside the MATLAB routine is not reported
        // back here.
        MATLABMCR.evalNoOutput(cmd);
    }

    /**
     * Creates a unique file which is guaranteed not to exist.
     *
     * @return file name or null
     * @param dir String that is output directory (must exist)
     */
    public static String getUniqueFile(String dir) {
        File directory = new File(dir + File.separatorChar);
        File f = null;
        try {
            // createTempFile adds a random part between prefix and suffix and creates the file, so
            // the name cannot clash with an existing file.
            f = File.createTempFile("beta", "matlab.jpg", directory);
        }
        catch(java.io.IOException e) {
          // Callers get null when the directory is missing or not writable.
          return null;
        }
        if (f == null) return null;
        return f.getAbsolutePath();
    }

    /**
     * Test harness
     * @param args String[]
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // display for testing
                FeedbackDialog.getInstance();
            }
        });
    }
}
