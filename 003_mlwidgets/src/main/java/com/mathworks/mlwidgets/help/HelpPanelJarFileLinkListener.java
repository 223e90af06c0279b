/*
 * Turns a link target into an HTML path for the help panel. When the link comes from inside a
 * help.jar archive, it rebuilds a file path next to that archive from the jar path and the
 * relative link. Otherwise it canonicalizes the link as a URL, or uses it unchanged when there is
 * no jar path. Every result passes through HelpUtils.getPrefixForHtmlPath.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.mlwidgets.html.HTMLUtils;
import com.mathworks.mlwidgets.html.JarFileLinkListener;

public class HelpPanelJarFileLinkListener implements JarFileLinkListener {

    @Override
    public String getRealFilename(String jarfilePath, String relativePath) {
        String realFilename = "";
        String lastFileNameInPath = "";
        String filename = "";

        if (jarfilePath != null) {

            int helpJarIndex = jarfilePath.indexOf("help.jar");

            if (helpJarIndex != -1 && !relativePath.startsWith("file://localhost")) {
                // Starts nine characters after the help.jar match, one past the eight-character
                // name, so the separator after it is skipped; the folder part of this remainder,
                // up to its last slash, is appended directly to the text running from index nine
                // to the character before help.jar.
                realFilename = jarfilePath.substring(helpJarIndex + 9) ;
                lastFileNameInPath = jarfilePath.substring(9, helpJarIndex - 1);
                filename = lastFileNameInPath + realFilename.substring(0, realFilename.lastIndexOf('/'));
                if (relativePath.startsWith("file:")) {
                    // A leading file: scheme is dropped before the link is joined to the folder
                    // with a slash.
                    relativePath = relativePath.substring(5);
                }
                filename = filename + "/" + relativePath;
                realFilename = HTMLUtils.getCanonicalFilepath(filename);
            } else {
                realFilename = HTMLUtils.getCanonicalUrl(relativePath);
            }
        } else {
            realFilename = relativePath;
        }

        return HelpUtils.getPrefixForHtmlPath(realFilename);
    }

    protected HelpInfoItem getHelpInfoItemForShortName(String shortName) {
        return HelpInfo.getHelpInfoItemByShortName(shortName);
    }

    protected String getProductHelpPage(HelpInfoItem helpInfoItem, String targetString) {
        return HelpUtils.getProductHelpPage(helpInfoItem, targetString);
    }

}
