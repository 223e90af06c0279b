/*
 * Holds a MATLAB command taken from a "matlab:" URL and turns it into a string for MATLAB to
 * evaluate. Building strips leading whitespace, replaces $browser with a browser reference when a
 * registry ID is given, and rewrites a leading "name?data" form into a call whose data is a quoted
 * argument. Before running, isAllowedRequest asks the user to confirm only when the referrer
 * counts as external and the external-link preference is off.
 */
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
 * This class stores a URL with the MATLAB protocol type and has methods to build the URL into a command string for
 * evaluation in MATLAB.
 */
public class MatlabRequestUrl
{
    /**
     * Group 1 matches a leading run of word characters and dots, which must be followed directly
     * by '?'.
     */
    private static final Pattern MATLAB_FORM_DATA_PATTERN = Pattern.compile("^([\\w.]+)\\?");
    private static final Pattern SPACE_PATTERN = Pattern.compile("\\s");
    private final String fMatlabCommandString;
    /**
     * Holds the raw command, not the cleaned eval string, and is what the confirmation dialog
     * shows.
     */
    private final String fMatlabCommandForDialog;

    public MatlabRequestUrl(CustomProtocolUrl customProtocolUrl)
    {
        fMatlabCommandString = getMatlabCommandFromUrl(customProtocolUrl);
        fMatlabCommandForDialog = fMatlabCommandString;
    }

    MatlabRequestUrl(String matlabCommandString)
    {
        fMatlabCommandString = matlabCommandString;
        fMatlabCommandForDialog = fMatlabCommandString;
    }

    /**
     * @return The string to evaluate, based on the input MATLAB command
     */
    public String buildMatlabEvalString()
    {
        // -1 fails the registryId >= 0 check, so $browser is left as written.
        return buildMatlabEvalString(-1);
    }

    public String buildMatlabEvalString(int registryId)
    {
        String matlabString = cleanUpMatlabUrlCommand(fMatlabCommandString);

        // Replace the $browser placeholder with a reference to the registered browser
        if (registryId >= 0) {
            // For example, "disp($browser)" with ID 3 becomes
            // "disp(matlab.internal.web.Browser(3))".
            matlabString = matlabString.replaceAll("\\$browser", "matlab.internal.web.Browser(" + String.valueOf(registryId) + ")");
        }

        // Substitution runs before sanitizing, so a command that starts with $browser? never
        // matches the form pattern.
        return sanitizeCommandString(matlabString);
    }

    private static String sanitizeCommandString(String commandString)
    {
        int formDataStartIndex = getMatlabUrlFormDataStart(commandString);
        if (formDataStartIndex > -1) {
            String formData = commandString.substring(formDataStartIndex);
            return buildMatlabFormEvalString(commandString.substring(0, formDataStartIndex), formData);
        } else {
            return commandString;
        }
    }

    private static String getMatlabCommandFromUrl(CustomProtocolUrl url)
    {
        String queryString = url.getQueryString();
        // For example, command "foo" with query "a=1" gives "foo?a=1"; a blank or null query gives
        // "foo" alone.
        if (queryString == null || queryString.trim().isEmpty()) {
            return url.getCommand();
        } else {
            // Rebuild GET parameters, for URLs like matlab:command?param1=Foo&param2=Bar
            return url.getCommand() + '?' + queryString;
        }
    }

    private static int getMatlabUrlFormDataStart(String commandString)
    {
        Matcher matcher = MATLAB_FORM_DATA_PATTERN.matcher(commandString);
        if (matcher.find()) {
            // end(1) is the index of the '?', so the form data keeps its leading '?'.
            return matcher.end(1);
        } else {
            return -1;
        }
    }

    private static String buildMatlabFormEvalString(String functionName, String formData)
    {
        if (SPACE_PATTERN.matcher(functionName).find()) {
            // If there are spaces in the function name, use command syntax.
            return functionName + " " + formData;
        } else {
            // Otherwise construct function syntax with quotes
            return buildFunctionSyntaxEvalString(functionName, formData);
        }
    }

    private static String buildFunctionSyntaxEvalString(String functionName, String formData)
    {
        StringBuilder result = new StringBuilder(functionName);
        // Single quotes are doubled to stay inside the MATLAB string literal; for example,
        // "f?x='y'" becomes f('?x=''y''').
        result.append("('").append(formData.replace("'", "''")).append("')");
        return result.toString();
    }

    private static String cleanUpMatlabUrlCommand(String command)
    {
        // Only leading whitespace is removed; trailing whitespace is kept.
        return command.replaceFirst("^\\s+", "");
    }

    private static boolean showSecurityDialog(Component htmlComponent, String command)
    {
        int ret = MJOptionPane.showConfirmDialog(
                SwingUtilities.windowForComponent(htmlComponent),
                new CommandInfoPanel(command),
                HTMLUtils.sRes.getString("alert.security_warning_title"),
                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

        // Any answer other than Yes, including closing the dialog, counts as a refusal.
        return (ret == JOptionPane.YES_OPTION) ? true : false;
    }

    public boolean isAllowedRequest(Component htmlComponent, String location){
        boolean allowedRequest = true;
        // No dialog appears for a local referrer or when the preference allows external links; in
        // both cases the request is allowed.
        if (isReferrerExternal(location) && !HTMLPrefs.isExternalLinkIsOk()) {
            allowedRequest =  showSecurityDialog(htmlComponent, fMatlabCommandForDialog);
        }
        return allowedRequest;
    }

    public static boolean isReferrerExternal(String referrer)
    {
        // A null referrer counts as local, but a referrer that fails to parse counts as external.
        if (referrer == null) {
            return false;
        }
        try {
            Url url = Url.parse(referrer);
            return new ExternalReferrerTransformer().transformUrl(url);

        } catch (Exception e){
            // MalformedURI, NPE...
            // a referrer that cannot be resolved is not known to be local
            return true;
        }
    }
}
