/*
 * Static helpers for the action browser: splitting a search string into keywords and wrapping
 * their matches in highlight markup, rewriting loosely written "file:" addresses as proper file
 * URLs, and opening a help popup for a selected action. Both showHelpOnSelection overloads follow
 * the same path. They hide the table's tooltip and place the popup with getHelpPopupBounds, which
 * is clamped against getVirtualScreenBounds. They then pass the first global Emacs key binding for
 * help-on-selection as the popup's accelerator.
 */
package com.mathworks.mlwidgets.actionbrowser;

import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mlwidgets.help.HelpPopup;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.mwswing.binding.ActionData;
import com.mathworks.mwswing.binding.DefaultKeyBindingSet;
import com.mathworks.mwswing.binding.KeyStrokeList;
import com.mathworks.services.binding.MatlabKeyBindings;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.net.URL;
import java.util.List;

public final class ActionBrowserUtils {

    /**
     * A search wrapped in double quotes loses the quotes and keeps its case. A search with
     * punctuation gives two keywords, itself and a copy with each punctuation character turned
     * into a space, e.g. "a.b" gives {"a.b", "a b"}. Any other search is lowercased and split on
     * single spaces, so "Plot Data" gives {"plot", "data"} and a double space yields an empty
     * keyword. A null search throws NullPointerException from matches.
     */
    public static String[] getKeywordArray(final String search){
        String searchStr;
        if(search.matches("^\".*\"$")){
            searchStr = search.substring(1, search.length()-1);
            // The punctuation rule still applies inside the quotes, so "\"x-y\"" gives {"x-y", "x
            // y"}.
            if(searchStr.matches(".*\\p{Punct}+.*")){
                final String[] keywordArray = {searchStr, searchStr.replaceAll("\\p{Punct}", " ")};
                return keywordArray;
            }
            final String[] keywordArray = {searchStr};
            return keywordArray;
            
        }else if(search.matches(".*\\p{Punct}+.*")){
            final String[] keywordArray = {search, search.replaceAll("\\p{Punct}", " ")};
            return keywordArray;
        }else{
            final String searchstrlc = search.toLowerCase(); // to preserve case of original search criteria
            return searchstrlc.split(" ");
        }
    }
    
    
    /**
     * Content comes back unchanged when it is null, or when the search is null or shorter than two
     * characters. Otherwise each keyword is wrapped in a FONT tag with a cyan background, one
     * replacement after another on the same string.
     */
    public static String hiliteKeyword(String content, final String search) {
        String keyword = "";
        if ((content == null) || (search == null) || search.length() < 2) {
            return content;
        }       
        final String[] keywordArray = getKeywordArray(search);
        for (final String element : keywordArray) {
            keyword = element;

            // Skips empty and one-letter keywords, including the empty pieces that repeated spaces
            // leave after the split.
            if (keyword.trim().length() < 2) {
                continue;
            }

            // Three forms are marked for each keyword: the whole search in upper case, the keyword
            // as given, and the keyword with its first letter capitalised. E.g. search "plot data"
            // with keyword "plot" marks "PLOT DATA", "plot" and "Plot". A keyword is never empty
            // here, because of the length check above.
            final String upperkeyword = keyword.substring(0, 1).toUpperCase() + keyword.substring(1);
            final String upperkeywordComplete = search.toUpperCase();          
            content = content.replace(upperkeywordComplete,
                    "<FONT style='BACKGROUND-COLOR: #99FFFF'>" + upperkeywordComplete + "</FONT>");
          
            content = content.replace(keyword, "<FONT style='BACKGROUND-COLOR: #99FFFF'>" + keyword + "</FONT>");
            content = content.replace(upperkeyword, "<FONT style='BACKGROUND-COLOR: #99FFFF'>" + upperkeyword + "</FONT>");

        }
        return content;
    }
    
    /**
     * Opens the help popup showing the given HTML near bounds. Its parent is the launcher's
     * component when there is one, otherwise the root pane of the desktop's main frame.
     */
    public static void showHelpOnSelection(final String html,
            final Rectangle bounds,
            final AbstractActionTable table,
            final HelpPopupLauncher parentComponentLauncher) {
        final Rectangle helpPopUpBounds = getHelpPopupBounds(bounds);
        if (table != null) {
            table.hideActionToolTip();
        }
        if (parentComponentLauncher != null && parentComponentLauncher.getParentComponent() != null) {
            HelpPopup.showHelp(parentComponentLauncher.getParentComponent(),
                    ActionBrowserUtils.getHOSAccel(), helpPopUpBounds,
                    html);
        } else {
            HelpPopup.showHelp(MatlabDesktopServices.getDesktop().getMainFrame().getRootPane(),
                    ActionBrowserUtils.getHOSAccel(),
                    helpPopUpBounds, html);
        }
    }

    /**
     * A "file:" address whose path is not in URL form (backslashes, spaces, too few slashes) is
     * rewritten as the file's proper URL; other addresses come back unchanged.
     */
    public static String correctUrlForFileProtocol(final String url) {
        if (url == null || !url.regionMatches(true, 0, "file:", 0, 5)) {
            return url;
        }
        String path = url.substring(5).replace('\\', '/');
        // Collapses any run of leading slashes to one, so "file:" followed by one, two or three
        // slashes before "home" all give the path "/home".
        while (path.startsWith("//")) {
            path = path.substring(1);
        }
        String anchor = "";
        int hash = path.indexOf('#');
        // Removes the anchor before decoding and converting, so the '#' is not escaped into the
        // path, and appends it unchanged at the end.
        if (hash >= 0) {
            anchor = path.substring(hash);
            path = path.substring(0, hash);
        }
        try {
            // URLDecoder turns '+' into a space, so plus signs are escaped first to survive as
            // literal '+'. Escapes such as %20 become their characters, and File.toURI re-escapes
            // them later.
            path = java.net.URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            // not a well-formed escaped path; use it as given
        }
        return new java.io.File(path).toURI().toString().replaceFirst("^file:/", "file:///") + anchor;
    }

    /**
     * Same flow as the HTML overload, except that the popup loads its content from url.
     */
    public static void showHelpOnSelection(final URL url,
            final Rectangle bounds,
            final AbstractActionTable table,
            final HelpPopupLauncher parentComponentLauncher) {
        final Rectangle helpPopUpBounds = ActionBrowserUtils.getHelpPopupBounds(bounds);
        if (table != null) {
            table.hideActionToolTip();
        }
        if (parentComponentLauncher != null && parentComponentLauncher.getParentComponent() != null) {
            HelpPopup.showHelp(parentComponentLauncher.getParentComponent(), 
                    ActionBrowserUtils.getHOSAccel(),
                    helpPopUpBounds, url);
        } else {
            HelpPopup.showHelp(MatlabDesktopServices.getDesktop().getMainFrame().getRootPane(),
                    ActionBrowserUtils.getHOSAccel(),
                    helpPopUpBounds, url);
        }
    }

    /**
     * Returns the first key binding for help-on-selection in the Emacs default set, or null when
     * that set binds none. The list is raw, so its element is cast.
     */
    private static KeyStrokeList getHOSAccel() {
        final ActionData actionData = MatlabKeyBindings.getManager().getActionData("help-on-selection");
        final List hosList = DefaultKeyBindingSet.EMACS.getActionGlobalKeyBindings(actionData);
        if (!hosList.isEmpty()) {
            return (KeyStrokeList) hosList.get(0);
        } else {
            return null;
        }
    }

    /**
     * Gives a fixed 520 by 380 popup its bottom edge at the target's top. If that goes above the
     * virtual screen, the popup moves below the target instead. If its right edge passes the
     * screen's right edge, it shifts left to end there. E.g. a target at y=100 first gives y=-280,
     * and with the screen top at 0 this becomes 100 plus the target's height.
     */
    private static Rectangle getHelpPopupBounds(final Rectangle target) {
        final Dimension helpPopUpDimensions = new Dimension(520, 380);
        final Rectangle virtualBounds = ActionBrowserUtils.getVirtualScreenBounds();
        final Rectangle helpPopUpBounds = new Rectangle(target.x, target.y - helpPopUpDimensions.height,
                helpPopUpDimensions.width, helpPopUpDimensions.height);

        if (helpPopUpBounds.y < virtualBounds.y) {
            helpPopUpBounds.y = target.y + target.height;
        }
        if ((helpPopUpBounds.x + helpPopUpBounds.width) > (virtualBounds.x + virtualBounds.width)) {
            helpPopUpBounds.x = (virtualBounds.x + virtualBounds.width) - helpPopUpBounds.width;
        }
        return helpPopUpBounds;
    }
    
    /**
     * Get the virtual screen bounds, with the height limited to the screen height.
     * @return the virtual screen bounds
     */
    static Rectangle getVirtualScreenBounds() {
        final Rectangle graphicsConfigBounds =
            WindowUtils.getVirtualScreenBounds();
        final Rectangle screenBounds = WindowUtils.getScreenBounds();
        // x, y and width come unchanged from the combined bounds. Only the height is limited.
        return new Rectangle(
                   graphicsConfigBounds.x,
                   graphicsConfigBounds.y,
                   graphicsConfigBounds.width,
                   screenBounds.height < graphicsConfigBounds.height ? screenBounds.height : graphicsConfigBounds.height);
    }


}
