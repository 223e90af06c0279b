package com.mathworks.mlwidgets.text.mcode;

import com.mathworks.mlwidgets.AbstractMatlabHyperlinkStatusBarHandler;

import java.util.ResourceBundle;

/**
 * Maps hyperlink targets in code analyzer messages to status bar text; link types are matched
 * case-sensitively.
 */
public class MLintStatusBarHandler extends AbstractMatlabHyperlinkStatusBarHandler {
    private static final ResourceBundle BUNDLE =
            ResourceBundle.getBundle("com.mathworks.mlwidgets.text.mcode.resources.RES_mcode"); // NOI18N

    /**
     * Determines the status text for the given HyperLink target.
     *
     * @return the status text for the given hyperlink target
     */
    @Override
    protected String getStatusText(String linkString) {
        // String.split drops trailing empty tokens, so a bare "shrink:" or "matlab:" yields one
        // token and falls through to the expand message.
        final String[] tokens = linkString.split(":"); // NOI18N
       // Expect colon-delimited links; "matlab:" echoes out the MATLAB command, "shrink:" shrinks, anything else expands
        final boolean hasColon = (tokens.length > 1);
        if (hasColon) { //If we have a colon...
            final String linkType = tokens[0];
            if (linkType.equals("matlab")) { // NOI18N
                // The whole link, prefix included, becomes the status text.
                return linkString;
            } else if (linkType.equals("shrink")) { // NOI18N
                return BUNDLE.getString("mlint.statusbar.shrinkMessage"); //$NON-NLS-1$
            }
        }
        // Everything else just expands the code.
        return BUNDLE.getString("mlint.statusbar.expandMessage"); //$NON-NLS-1$
    }
}
