/*
 * Shows a modal message dialog for a file or package that cannot be run as is, and returns which
 * remedy button the user pressed. The constructor checks its arguments, turns the problem code
 * into a formatted message and decides which action buttons apply. Each showDialog call builds a
 * new message panel and button list, then blocks on an option pane. When the pane closes, the
 * Option wrapper behind the pressed button is mapped back to a CHOICE_ constant. A help button is
 * added only when a help topic was given, and it opens help over the dialog that is currently
 * shown.
 */
package com.mathworks.mlwidgets.dialog;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.FileUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class PathUpdateDialog
{
    /**
     * All user-visible text comes from this bundle, under keys made from PREFIX plus a suffix.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.dialog.resources.RES_dialog");
    private static final String PREFIX = "PathUpdateDialog.";
    /**
     * Each solution key is this prefix plus an action and a remedy, e.g.
     * "PathUpdateDialog.label.solutionToRunChangeOrAdd".
     */
    private static final String SOLUTION_LABEL_PREFIX = "PathUpdateDialog.label.solutionTo";

    // Return values for showDialog.
    public static final int CHOICE_CHANGEPATH = 1;
    public static final int CHOICE_ADDPATHTOP = 2;

    /**
     * Also returned when the dialog is closed without pressing an action button.
     */
    public static final int CHOICE_CANCEL = 4;
    public static final int CHOICE_INSTALLPACKAGE = 8;

    /**
     * These options are static, so all dialogs share them; a missing resource key makes class
     * initialization fail.
     */
    private static final Option ADD_TO_PATH_OPTION =
        new Option(sRes.getString(PREFIX + "button.addToPath"), CHOICE_ADDPATHTOP);
    private static final Option CHANGE_DIR_OPTION =
        new Option(sRes.getString(PREFIX + "button.changeDirectory"), CHOICE_CHANGEPATH);
    private static final Option INSTALL_PACKAGE_OPTION =
        new Option(sRes.getString(PREFIX + "button.installPackage"), CHOICE_INSTALLPACKAGE);

    // Values to pass to the constructor as the error type parameter
    public static final int FILE_NOT_ON_PATH = 0;
    /**
     * The constructor accepts only FILE_NOT_ON_PATH, FILE_SHADOWED_BY_PWD, FILE_SHADOWED_BY_TBX
     * and NOT_INSTALLED_PKG; any other value here makes it throw.
     */
    public static final int FILE_WILL_RUN = 1;
    public static final int FILE_SHADOWED_BY_PWD = 2;
    public static final int FILE_SHADOWED_BY_TBX = 3;
    public static final int FILE_SHADOWED_BY_PFILE = 4;
    public static final int FILE_SHADOWED_BY_MEXFILE = 5;
    public static final int FILE_SHADOWED_BY_MLXFILE = 6;
    public static final int FILE_SHADOWED_BY_MLAPPFILE = 7;
    public static final int INVALID_FILENAME_FOR_EXECUTION = 8;
    public static final int IN_FOLDER_NAMED_PRIVATE = 9;
    public static final int INVALID_PKG_DEF = 10;
    public static final int IN_PKG_REPOSITORY = 11;
    public static final int OUT_OF_DATE_PKG = 12;
    public static final int PKG_PRIVATE_FILE = 13;
    public static final int INCOMPATIBLE_PKG = 14;
    public static final int NOT_EXECUTABLE_PKG = 15;
    public static final int MODULAR_PKGS_NOT_SUPPORTED = 16;
    public static final int SHADOWED_BY_VAR = 17;
    public static final int NOT_INSTALLED_PKG = 18;
    public static final int NOT_INSTALLED_PKG_SHADOWED_BY_PWD = 19;

    // Values to pass to the constructor as a label type
    public static final int MSG_TO_RUN = 0;
    /**
     * buildPanel uses the label type to pick the solution sentence; a value outside 0 to 4 leaves
     * that sentence null.
     */
    public static final int MSG_TO_PUBLISH = 1;
    public static final int MSG_TO_SHOW_REPORT = 2;
    public static final int MSG_TO_VIEW_HELP = 3;
    public static final int MSG_TO_ACTIVATE = 4;

    /**
     * getHelpTopic uses the not-on-path topic for FILE_NOT_ON_PATH and the shadowed topic for
     * every other option.
     */
    public static final String HELP_TOPIC_NOT_ON_PATH = "ml_env_ed_notonpath";
    public static final String HELP_TOPIC_SHADOWED = "ml_env_ed_shadowed";

    /**
     * Wrap widths in characters; the bold problem line wraps at 65, narrower than the 80 used for
     * the solution text.
     */
    private static final int MESSAGE_COLUMNS = 80;
    private static final int BOLD_MESSAGE_COLUMNS = 65;
    /**
     * Pixel gap between the problem and solution labels, also used as the bottom border of the
     * panel.
     */
    private static final int LARGE_VERTICAL_GAP = 12;

    private final String fProblem;
    private final String fTitle;
    private final int fLabelType;
    private final String fHelpTopic;

    private final Frame fParentFrame;
    private final boolean fEnableAddPath;
    private final boolean fEnableInstallPackage;

    /**
     * Set on each show and used by showHelp as the parent of the help window; it is null until the
     * first show.
     */
    private JDialog fDialog;


    /**
     * @param frame The frame parent for this dialog
     * @param title The title for this dialog
     * @param filename The filename that is not yet run
     * @param label An integer used to select the proper label in the dialog.
     * One of the MSG_ constants
     * @param option One of the FILE_ values. Must be
     * FILE_NOT_ON_PATH, FILE_SHADOWED_BY_PWD, or
     * FILE_SHADOWED_BY_TBX.
     */
    public PathUpdateDialog(Frame frame, String title, String filename, int label,
                            int option)
    {
        // The help topic is computed from option before the main constructor validates option, and
        // getHelpTopic never returns null, so this constructor always gives the dialog a help
        // button.
        this(frame, title, filename, label, getHelpTopic(option), option);
    }

    /**
     * Returns the default help topic to be associated with the dialog based on error type
     */
    private static String getHelpTopic(int option) {
        // The assertion runs only when assertions are enabled; otherwise any option other than
        // FILE_NOT_ON_PATH gets the shadowed topic.
        assert (option == FILE_NOT_ON_PATH || option == FILE_SHADOWED_BY_TBX || option == FILE_SHADOWED_BY_PWD);
        return (option == FILE_NOT_ON_PATH ? HELP_TOPIC_NOT_ON_PATH : HELP_TOPIC_SHADOWED);
    }

    /**
     * @param frame The frame parent for this dialog
     * @param title The title for this dialog
     * @param filename The filename that is not yet run or shadowed
     * @param label An integer used to select the proper label in the dialog.  One of the
     * MSG_ constants
     * @param option FILE_NOT_ON_PATH, FILE_SHADOWED_BY_PWD, FILE_SHADOWED_BY_TBX, or
     * NOT_INSTALLED_PKG
     * @param helpTopic If non-null, a help button with the topic will be shown on the dialog.
     * If null, no help button is shown
     */
    public PathUpdateDialog(Frame frame, String title, String filename, int label,
                            String helpTopic, int option)
    {
        if (frame == null) {
            throw new IllegalArgumentException("'frame' cannot be null");
        }

        if (title == null) {
            throw new IllegalArgumentException("'title' cannot be null");
        }

        if (filename == null) {
            throw new IllegalArgumentException("'filename' cannot be null");
        }

        fTitle = title;
        fParentFrame = frame;

        final String problemKey;
        // The option picks the message key suffix; every other FILE_ or package code falls to the
        // default case and throws.
        switch (option)
        {
        case FILE_NOT_ON_PATH:
            problemKey = "message.notOnPath";
            break;
        case FILE_SHADOWED_BY_PWD:
            problemKey = "message.shadowedByPwd";
            break;
        case FILE_SHADOWED_BY_TBX:
            problemKey = "message.shadowedByPath";
            break;
        case NOT_INSTALLED_PKG:
            problemKey = "message.notInstalledPkg";
            break;
        default:
            throw new IllegalArgumentException("'option' must be one of FILE_NOT_ON_PATH, " +
                                               "FILE_SHADOWED_BY_PWD, FILE_SHADOWED_BY_TBX, or " +
                                               "NOT_INSTALLED_PKG");
        }

        // dont truncate pkg names
        if (option != NOT_INSTALLED_PKG) {
            // Only file paths go through FileUtils.truncatePathname, with a limit of 45, to keep
            // the bold message short; package names stay whole.
            filename = FileUtils.truncatePathname(filename, 45);
        }

        // The name becomes argument {0} of the message pattern.
        fProblem =
            MessageFormat.format(sRes.getString(PREFIX + problemKey),
                new String[]{ filename }
                                                                           );
        fHelpTopic = helpTopic;

        // Button rules: NOT_INSTALLED_PKG gives install package only; FILE_SHADOWED_BY_PWD gives
        // change directory only; FILE_NOT_ON_PATH and FILE_SHADOWED_BY_TBX give both add to path
        // and change directory.
        fEnableInstallPackage = (option == NOT_INSTALLED_PKG);
        fEnableAddPath = ! fEnableInstallPackage && (option != FILE_SHADOWED_BY_PWD);

        fLabelType = label;
    }

    /**
     * Displays the dialog.
     * @return a CHOICE_ constant indicating which button was pressed.
     */
    public int showDialog()
    {
        return showDialogCustomCancel(MJOptionPane.CANCEL_STRING);
    }

    /**
     * The cancel button shows cancelLabel. The panel and buttons are rebuilt on every call, so the
     * same object can be shown more than once.
     */
    public int showDialogCustomCancel(String cancelLabel)
    {
        final JComponent panel = buildPanel();
        Object[] options = buildOptions(cancelLabel);
        // CHANGE_DIR_OPTION is passed as the pane's initial value.
        final MJOptionPane opPane = new MJOptionPane(panel,
                                                     JOptionPane.INFORMATION_MESSAGE,
                                                     JOptionPane.OK_CANCEL_OPTION,
                                                     null,
                                                     options,
                                                     CHANGE_DIR_OPTION);
        fDialog = opPane.createDialog(fParentFrame, fTitle);
        fDialog.setResizable(false);
        // show() blocks until the dialog closes, because option-pane dialogs are modal; dispose
        // then frees the window.
        fDialog.show();
        fDialog.dispose();

        final Object value = opPane.getValue();
        // A null value means the window was closed with no button; an Integer value is one of the
        // pane's own codes. Both map to CHOICE_CANCEL, and an Option maps to its own choice.
        final int choice = (value == null || value instanceof Integer) ? CHOICE_CANCEL :
            ((Option)value).getChoice();

        return choice;
    }

    private JComponent buildPanel()
    {
        final JPanel panel = new JPanel(new BorderLayout(0, LARGE_VERTICAL_GAP));
        panel.setBorder(BorderFactory.createEmptyBorder(0, 0, LARGE_VERTICAL_GAP, 0));

        MJMultilineLabel problemLabel =
            createSizedLabel(fProblem, BOLD_MESSAGE_COLUMNS);
        problemLabel.setFont(
            problemLabel.getFont().deriveFont(Font.BOLD));

        panel.add(problemLabel, BorderLayout.NORTH);

        // Example: FILE_NOT_ON_PATH with MSG_TO_PUBLISH enables add to path, so the key becomes
        // "PathUpdateDialog.label.solutionToPublishChangeOrAdd".
        final String solution;
        if (fEnableInstallPackage) {
            solution = sRes.getString(SOLUTION_LABEL_PREFIX + "InstallPackage");
        }
        else if (fEnableAddPath) {
            switch (fLabelType) {
                case MSG_TO_RUN: solution = sRes.getString(SOLUTION_LABEL_PREFIX + "RunChangeOrAdd"); break;
                case MSG_TO_PUBLISH: solution = sRes.getString(SOLUTION_LABEL_PREFIX + "PublishChangeOrAdd"); break;
                case MSG_TO_SHOW_REPORT: solution = sRes.getString(SOLUTION_LABEL_PREFIX + "ShowReportChangeOrAdd"); break;
                case MSG_TO_VIEW_HELP: solution = sRes.getString(SOLUTION_LABEL_PREFIX + "ViewHelpChangeOrAdd"); break;
                case MSG_TO_ACTIVATE: solution = sRes.getString(SOLUTION_LABEL_PREFIX + "ActivateChangeOrAdd"); break;
                default: solution = null; break;
            }
        } else {
            switch (fLabelType) {
                case MSG_TO_RUN: solution = sRes.getString(SOLUTION_LABEL_PREFIX + "RunChangeDir"); break;
                case MSG_TO_PUBLISH: solution = sRes.getString(SOLUTION_LABEL_PREFIX + "PublishChangeDir"); break;
                case MSG_TO_SHOW_REPORT: solution = sRes.getString(SOLUTION_LABEL_PREFIX + "ShowReportChangeDir"); break;
                case MSG_TO_VIEW_HELP: solution = sRes.getString(SOLUTION_LABEL_PREFIX + "ViewHelpChangeDir"); break;
                case MSG_TO_ACTIVATE: solution = sRes.getString(SOLUTION_LABEL_PREFIX + "ActivateChangeDir"); break;
                default: solution = null; break;
            }
        }

        panel.add(createSizedLabel(solution, MESSAGE_COLUMNS),
                  BorderLayout.CENTER);

        return panel;
    }

    private static MJMultilineLabel createSizedLabel(String text, int widthInChars)
    {
        // Line breaks are inserted at the given width, and the multiline label shows each piece as
        // its own line.
        final String sizedText = StringUtils.insertLineBreaks(text, widthInChars);
        return new MJMultilineLabel(sizedText, false);
    }

    /**
     * On Macintosh the button order is help first, then the action buttons, then cancel; on other
     * platforms help comes after cancel. Within the action buttons, add to path comes before
     * change directory.
     */
    private Object[] buildOptions(String cancelLabel)
    {
        final Option cancel = new Option(cancelLabel, CHOICE_CANCEL);
        // The help button goes into the options as a ready-made component, not an Option, so
        // pressing it runs showHelp without closing the pane or setting its value.
        final MJButton helpButton = new MJButton(new MJAbstractAction(MJUtilities.intlString("labelHelp")) {
            public void actionPerformed(ActionEvent e) {
                showHelp();
            }
        });

        final List options = new ArrayList();
        if (PlatformInfo.isMacintosh()) {
            if (fHelpTopic != null) options.add(helpButton);
            if (fEnableInstallPackage) {
                options.add(INSTALL_PACKAGE_OPTION);
            }
            else {
                if (fEnableAddPath) options.add(ADD_TO_PATH_OPTION);
                options.add(CHANGE_DIR_OPTION);
            }
            options.add(cancel);

        }
        else {
            if (fEnableInstallPackage) {
                options.add(INSTALL_PACKAGE_OPTION);
            }
            else {
                if (fEnableAddPath) options.add(ADD_TO_PATH_OPTION);
                options.add(CHANGE_DIR_OPTION);
            }
            options.add(cancel);
            if (fHelpTopic != null) options.add(helpButton);
        }

        return options.toArray();
    }

    private void showHelp()
    {
        // Guards the lookup, although the help button is only added when a topic exists.
        if (fHelpTopic != null) {
            MLHelpServices.cshDisplayTopic(fDialog,
                                           MLHelpServices.getMapfileName("matlab", "matlab_env"),
                                           fHelpTopic);
        }
    }

    /**
     * A simple mapping between a button option and the choice it yields
     */
    private static class Option
    {
        private final String fLabel;
        private final int fChoice;
        public Option(String label, int choice) {
            fLabel = label;
            fChoice = choice;
        }

        public int getChoice() {
            return fChoice;
        }

        /**
         * The option pane labels each non-component option with its toString, so this becomes the
         * button text.
         */
        public String toString() {
            return fLabel;
        }
    }
}
