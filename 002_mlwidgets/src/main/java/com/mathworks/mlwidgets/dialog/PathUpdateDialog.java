/*
 * Builds and shows a modal option dialog that tells the user a file is not on the search path or
 * is shadowed by another file, and returns which remedy they chose. The constructors check their
 * arguments and turn the file-situation code into a formatted problem message and a flag saying
 * whether "add to path" is offered. showDialogCustomCancel then builds the message panel and the
 * button list, runs the dialog until it closes, and maps the pressed option back to a CHOICE
 * constant. The help button calls showHelp, which uses the fDialog set by the dialog currently
 * showing.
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
import javax.swing.JPanel;

public class PathUpdateDialog
{
    /**
     * Shared by all instances; every dialog string below is looked up under a key beginning with
     * PREFIX, except the help button label.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.dialog.resources.RES_dialog");

    private static final String PREFIX = "PathUpdateDialog.";

    /**
     * Codes returned by the show methods; they are the only values those methods return.
     */
    public static final int CHOICE_CHANGEPATH = 1;
    public static final int CHOICE_ADDPATHTOP = 2;
    public static final int CHOICE_CANCEL = 4;

    /**
     * Shared option objects: the pane shows each one's toString text, and CHANGE_DIR_OPTION is
     * also passed as the pane's initial value, which makes it the default button.
     */
    private static final Option ADD_TO_PATH_OPTION = new Option(
        sRes.getString(PREFIX + "button.addToPath"), CHOICE_ADDPATHTOP);
    private static final Option CHANGE_DIR_OPTION = new Option(
        sRes.getString(PREFIX + "button.changeDirectory"), CHOICE_CHANGEPATH);

    /**
     * Only FILE_NOT_ON_PATH, FILE_SHADOWED_BY_TBX and FILE_SHADOWED_BY_PWD are accepted by the
     * constructors; the other codes end in IllegalArgumentException.
     */
    public static final int FILE_NOT_ON_PATH = 0;
    public static final int FILE_WILL_RUN = 1;
    public static final int FILE_SHADOWED_BY_PWD = 2;
    public static final int FILE_SHADOWED_BY_TBX = 3;
    public static final int FILE_SHADOWED_BY_PFILE = 4;
    public static final int FILE_SHADOWED_BY_MEXFILE = 5;

    public static final String HELP_TOPIC_NOT_ON_PATH = "ml_env_ed_notonpath";
    public static final String HELP_TOPIC_SHADOWED = "ml_env_ed_shadowed";

    /**
     * Wrap widths in columns for insertLineBreaks; the bold problem text is wrapped narrower than
     * the solution text.
     */
    private static final int MESSAGE_COLUMNS = 80;
    private static final int BOLD_MESSAGE_COLUMNS = 65;

    private static final int LARGE_VERTICAL_GAP = 12;

    private final String fProblem;
    private final String fTitle;
    private final String fSolutionStart;
    private final String fHelpTopic;
    private final Frame fParentFrame;
    private final boolean fEnableAddPath;

    /**
     * Assigned on each show and used as the parent of the help window, so it stays null until the
     * first show.
     */
    private JDialog fDialog;

    /**
     * @param aParentFrame
     *            the frame over which the dialog should be centered.
     * @param aTitle
     *            dialog title - e.g. "File Not Found".
     * @param aFilename
     *            e.g. "foo.bar".
     * @param aSolutionStart
     *            e.g. "Please change the location of foo.bar to".
     * @param aWhichFile
     *            possible values are FILE_NOT_ON_PATH, FILE_SHADOWED_BY_PWD,
     *            or FILE_SHADOWED_BY_TBX.
     **/
    public PathUpdateDialog(Frame aParentFrame,
                            String aTitle,
                            String aFilename,
                            String aSolutionStart,
                            int aWhichFile)
    {
        // getHelpTopic runs before the checking constructor, so with assertions enabled an
        // unsupported code fails its assert first; with them off, such a code maps to the shadowed
        // topic and is then rejected by the switch.
        this(aParentFrame, aTitle, aFilename, aSolutionStart, getHelpTopic(aWhichFile), aWhichFile);
    }

    private static String getHelpTopic(int aWhichFile)
    {
        assert(aWhichFile == FILE_NOT_ON_PATH ||
               aWhichFile == FILE_SHADOWED_BY_TBX ||
               aWhichFile == FILE_SHADOWED_BY_PWD);
        // For example, FILE_SHADOWED_BY_PWD and FILE_SHADOWED_BY_TBX both give
        // HELP_TOPIC_SHADOWED.
        return aWhichFile == FILE_NOT_ON_PATH ? HELP_TOPIC_NOT_ON_PATH : HELP_TOPIC_SHADOWED;
    }

    /**
     * @param aParentFrame
     *            the frame over which the dialog should be centered.
     * @param aTitle
     *            dialog title - e.g. "File Not Found".
     * @param aFilename
     *            e.g. "foo.bar".
     * @param aSolutionStart
     *            e.g. "Please change the location of foo.bar to".
     * @param aHelpTopic
     *            the help topic to be associated with this dialog.
     * @param aWhichFile
     *            possible values are FILE_NOT_ON_PATH, FILE_SHADOWED_BY_PWD,
     *            or FILE_SHADOWED_BY_TBX.
     **/
    public PathUpdateDialog(Frame aParentFrame,
                            String aTitle,
                            String aFilename,
                            String aSolutionStart,
                            String aHelpTopic,
                            int aWhichFile)
    {
        if (aParentFrame == null)
        {
            throw new IllegalArgumentException("'frame' cannot be null");
        }
        if (aTitle == null)
        {
            throw new IllegalArgumentException("'title' cannot be null");
        }
        if (aFilename == null)
        {
            throw new IllegalArgumentException("'filename' cannot be null");
        }
        if (aSolutionStart == null)
        {
            throw new IllegalArgumentException("'solutionStart' cannot be null");
        }

        fTitle = aTitle;
        fParentFrame = aParentFrame;
        final String messageKey;
        // Chooses the message pattern; for example, FILE_SHADOWED_BY_TBX resolves to
        // "PathUpdateDialog.message.shadowedByPath".
        switch (aWhichFile)
        {
            case FILE_NOT_ON_PATH:
                messageKey = "message.notOnPath";
                break;
            case FILE_SHADOWED_BY_TBX:
                messageKey = "message.shadowedByPath";
                break;
            case FILE_SHADOWED_BY_PWD:
                messageKey = "message.shadowedByPwd";
                break;
            default:
                throw new IllegalArgumentException("'option' must be one of FILE_NOT_ON_PATH, " +
                                                   "FILE_SHADOWED_BY_PWD, or FILE_SHADOWED_BY_TBX");
        }
        final String messageKeyResolved = PREFIX + messageKey;
        // The filename is shortened by truncatePathname with a limit of 45 and then substituted as
        // argument {0} of the resource pattern.
        fProblem = MessageFormat.format(sRes.getString(messageKeyResolved),
                                        new String[] { FileUtils.truncatePathname(aFilename, 45) });
        fHelpTopic = aHelpTopic;
        // "Add to path" is offered for the not-on-path and toolbox-shadowing cases, but not when
        // the current folder shadows the file.
        fEnableAddPath = aWhichFile != FILE_SHADOWED_BY_PWD;
        fSolutionStart = aSolutionStart;
    }

    /**
     * Shows the dialog with a 'Cancel' button.
     *
     * @return
     *      one of CHOICE_ADDPATHTOP, CHOICE_CHANGEPATH, or CHOICE_CANCEL.
     */
    public int showDialog()
    {
        return showDialogCustomCancel(MJOptionPane.CANCEL_STRING);
    }

    /**
     * Shows the dialog with a 'Cancel' button with custom text.
     *
     * @param aCancel The custom text to be used on the 'Cancel' button.
     *
     * @return
     *      one of CHOICE_ADDPATHTOP, CHOICE_CHANGEPATH, or CHOICE_CANCEL.
     */
    public int showDialogCustomCancel(final String aCancel)
    {
        // The panel and the options are rebuilt on every call, so one instance can show the dialog
        // more than once.
        final JComponent panel = buildPanel();
        final Object[] options = buildOptions(aCancel);

        final MJOptionPane pane =
                new MJOptionPane(panel, MJOptionPane.INFORMATION_MESSAGE,
                                 MJOptionPane.OK_CANCEL_OPTION,
                                 null,
                                 options, CHANGE_DIR_OPTION);

        // show() on this modal dialog returns only after the dialog closes, so getValue below
        // reads the user's final choice.
        fDialog = pane.createDialog(fParentFrame, fTitle);
        fDialog.setResizable(false);
        fDialog.show();
        fDialog.dispose();
        final Object valueField = pane.getValue();
        // A null or Integer value means the window was closed without pressing an Option, and that
        // counts as cancel; any other value is one of the Option objects passed to the pane.
        final int result = (valueField == null || valueField instanceof Integer)
                           ? CHOICE_CANCEL : ((Option)valueField).getChoice();
        return result;
    }

    private JComponent buildPanel()
    {
        // The 12-pixel vertical gap separates the problem text from the solution text, and the
        // bottom border adds the same space above the buttons.
        final JPanel panel = new JPanel(new BorderLayout(0, LARGE_VERTICAL_GAP));
        panel.setBorder(BorderFactory.createEmptyBorder(0, 0, LARGE_VERTICAL_GAP, 0));

        final MJMultilineLabel label;
        label = createSizedLabel(fProblem, BOLD_MESSAGE_COLUMNS);
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        panel.add(label, BorderLayout.NORTH);

        final String solutionKeyResolved;
        // The solution wording depends on fEnableAddPath, and fSolutionStart is filled in as
        // argument {0} of either pattern.
        if (fEnableAddPath)
        {
            solutionKeyResolved = PathUpdateDialog.PREFIX + "label.solutionChangeOrAdd";
        }
        else
        {
            solutionKeyResolved = PathUpdateDialog.PREFIX + "label.solutionChangeDir";
        }
        final String solution = MessageFormat.format(sRes.getString(solutionKeyResolved),
                                                new String[] { fSolutionStart });
        panel.add(createSizedLabel(solution, MESSAGE_COLUMNS), BorderLayout.CENTER);
        return panel;
    }

    private static MJMultilineLabel createSizedLabel(final String aString, final int aColumns)
    {
        return new MJMultilineLabel(StringUtils.insertLineBreaks(aString, aColumns), false);
    }

    private Object[] buildOptions(final String aCancel)
    {
        // Cancel is a new Option carrying the caller's text with CHOICE_CANCEL. Help is a real
        // button with its own action, so clicking it opens help instead of returning a choice.
        final Option cancelOption = new Option(aCancel, CHOICE_CANCEL);
        final MJButton helpButton = new MJButton(new MJAbstractAction(MJUtilities.intlString("labelHelp")) {
            @Override
            public void actionPerformed(ActionEvent aEvent) {
                PathUpdateDialog.this.showHelp();
            }
        });

        final List<Object> options = new ArrayList<Object>();
        // The button order depends on the platform. For a not-on-path file on a non-Mac system it
        // is Change Directory, Add to Path, Cancel, Help; on a Mac it is Help, Add to Path, Change
        // Directory, Cancel.
        if (PlatformInfo.isMacintosh())
        {
            options.add(helpButton);
            if (fEnableAddPath)
            {
                options.add(ADD_TO_PATH_OPTION);
            }
            options.add(CHANGE_DIR_OPTION);
            options.add(cancelOption);
        }
        else
        {
            options.add(CHANGE_DIR_OPTION);
            if (fEnableAddPath)
            {
                options.add(ADD_TO_PATH_OPTION);
            }
            options.add(cancelOption);
            options.add(helpButton);
        }
        return options.toArray();
    }

    private void showHelp()
    {
        // The help topic is looked up in the "matlab_env" map file of "matlab" and shown over the
        // current dialog.
        MLHelpServices.cshDisplayTopic(fDialog,
                                       MLHelpServices.getMapfileName("matlab", "matlab_env"),
                                       fHelpTopic);
    }

    /**
     * Pairs a button label with its choice code; toString supplies the text that the option pane
     * shows on the button.
     */
    private static class Option
    {
        private final String fLabel;
        private final int fChoice;

        public Option(String aLabel, int aChoice)
        {
            fLabel = aLabel;
            fChoice = aChoice;
        }

        public int getChoice()
        {
            return fChoice;
        }

        @Override
        public String toString()
        {
            return fLabel;
        }
    }
}
