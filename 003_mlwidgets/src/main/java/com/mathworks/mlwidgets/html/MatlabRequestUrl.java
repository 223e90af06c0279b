package com.mathworks.mlwidgets.html;

import com.mathworks.html.CustomProtocolUrl;
import com.mathworks.html.Url;
import com.mathworks.mwswing.MJOptionPane;

import java.awt.Component;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Construct MATLAB command from a MATLAB URL.
 */
public class MatlabRequestUrl {
    /**
     * Matches a leading name of word characters and dots immediately followed by '?'. The end of
     * group 1 is the index of '?', so form data keeps the '?': "myfun?a=1" gives offset 5 and
     * "myfun('?a=1')".
     */
    private static final Pattern MATLAB_FORM_DATA_PATTERN = Pattern.compile("^([\\w.]+)\\?");

    private static final Pattern SPACE_PATTERN = Pattern.compile("\\s");
    private final String fMatlabCommandString;
    private final String fMatlabCommandForDialog;

    public MatlabRequestUrl(CustomProtocolUrl url) {
        fMatlabCommandString = getMatlabCommandFromUrl(url);
        // The dialog shows the command as received, before trimming and $browser substitution.
        fMatlabCommandForDialog = fMatlabCommandString;
    }

    MatlabRequestUrl(String matlabCommandString) {
        fMatlabCommandString = matlabCommandString;
        fMatlabCommandForDialog = matlabCommandString;
    }

    String buildMatlabEvalString() {
        return buildMatlabEvalString(-1);
    }

    String buildMatlabEvalString(int browserIndex) {
        String matlabUrlCommand = cleanUpMatlabUrlCommand(fMatlabCommandString);
        // -1 means no browser index, and "$browser" is left untouched. With index 2, "$browser.x"
        // becomes "webutils.Browser(2).x".
        if (browserIndex > -1) {
            matlabUrlCommand = matlabUrlCommand.replaceAll("\\$browser", "webutils.Browser(" + browserIndex + ")");
        }
        // Form detection runs after the leading whitespace is removed, because the pattern is
        // anchored at the start.
        return sanitizeCommandString(matlabUrlCommand);
    }

    private static String sanitizeCommandString(String matlabUrlCommand) {
        int formDataOffset = getMatlabUrlFormDataStart(matlabUrlCommand);
        if (formDataOffset > -1) {
            String formData = matlabUrlCommand.substring(formDataOffset);
            return buildMatlabFormEvalString(matlabUrlCommand.substring(0, formDataOffset), formData);
        } else {
            return matlabUrlCommand;
        }
    }

    /**
     * Returns the command string from a MATLAB handler URL so that MATLAB can evaluate it.
     *
     * @param url Custom protocol handler object for MATLAB requests.
     * @return Command string.
     */
    private static String getMatlabCommandFromUrl(CustomProtocolUrl url) {
        String command;
        String queryPart = url.getQueryString();
        // get the query section of the URL
        if (queryPart == null || queryPart.trim().isEmpty()) {
            // the original form that sends commands
            command = url.getCommand();
        } else {
            // the one with the appended form content
            command = url.getCommand() + '?' + queryPart;
        }
        return command;
    }

    /**
     * Finds out whether the MATLAB URL contains embedded form data to append.
     *
     * @param searchString MATLAB URL command string.
     * @return Index where the form data starts.
     */
    private static int getMatlabUrlFormDataStart(String searchString) {
        int formDataOffset;
        Matcher m = MATLAB_FORM_DATA_PATTERN.matcher(searchString);
        if (m.find()) {
            // Attached form data is found
            formDataOffset = m.end(1);
        } else {
            // No attached form data
            formDataOffset = -1;
        }
        return formDataOffset;

    }

    /**
     * Builds form data to append to MATLAB URL part.
     *
     * @param matlabCommandUrl URL formatted according to MATLAB protocol.
     * @param formData         Form data.
     * @return Command string that MATLAB can evaluate.
     */
    private static String buildMatlabFormEvalString(String matlabCommandUrl, String formData) {
        boolean noSpacesFound = !SPACE_PATTERN.matcher(matlabCommandUrl).find();
        return noSpacesFound ? buildFunctionSyntaxEvalString(matlabCommandUrl, formData)
                : matlabCommandUrl + " " + formData;
    }

    /**
     * Builds a string that MATLAB can evaluate in function-call format.
     *
     * @param functionName Name of the function.
     * @param formData     Optional arguments.
     * @return Complete function call.
     */
    private static String buildFunctionSyntaxEvalString(String functionName, String formData) {
        final StringBuilder commandBuilder = new StringBuilder(functionName);
        // Single quotes are doubled for a MATLAB char literal: "?a='x'" becomes
        // "myfun('?a=''x''')".
        commandBuilder.append("('").append(formData.replace("'", "''")).append("')");
        return commandBuilder.toString();
    }

    private static String cleanUpMatlabUrlCommand(String matlabUrlString) {
        // Removes user-added blank space in front of command.
        return matlabUrlString.replaceFirst("^\\s+", "");
    }

    private static boolean showSecurityDialog(Component browserComponent, String matlabCommand) {
        final int retval = MJOptionPane.showConfirmDialog(SwingUtilities.windowForComponent(browserComponent),
                                                          new CommandInfoPanel(matlabCommand),
                                                          HTMLUtils.sRes.getString("alert.security_warning_title"),
                                                          JOptionPane.YES_NO_OPTION,
                                                          JOptionPane.WARNING_MESSAGE);
        // Any answer other than Yes, including closing the dialog, refuses the request.
        return retval == JOptionPane.YES_OPTION;
    }

    boolean isAllowedRequest(Component browserComponent, String currentLocation) {
        // Parsed as (!external || pref) ? true : dialog. The dialog appears only for an external
        // referrer when the preference does not allow external links.
        return !isReferrerExternal(currentLocation) || HTMLPrefs.isExternalLinkIsOk() ? true : showSecurityDialog(browserComponent, fMatlabCommandForDialog);
    }

    public static boolean isReferrerExternal(final String referringUrl) {
        try {
            final Url referrer = Url.parse(referringUrl);
            final ExternalReferrerTransformer transformer = new ExternalReferrerTransformer();
            // Any exception, including one from the transform or the Boolean unboxing, falls
            // through to true.
            return (Boolean) transformer.transformUrl(referrer);
        } catch (Exception e) {
            // A referrer that cannot be parsed is treated as external.
        }
        return true;
    }

}
