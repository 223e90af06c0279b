package com.mathworks.mlwidgets.help.lightweight;

import com.mathworks.html.HtmlDataListener;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.teamdev.jxbrowser.chromium.Browser;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Base for actions that operate on the browser's text selection. Subclasses implement execute,
 * which receives only trimmed, non-empty text.
 */
abstract class LightweightMatlabSelectedTextAction extends MJAbstractAction {
    /**
     * Context menu property added to lightweight browser context menu to record the text that was
     * selected when the context menu was shown.
     */
    private static final String SELECTED_TEXT_MENU_PROPERTY = "LightweightBrowser.SelectedText";

    private final Browser fBrowser;

    LightweightMatlabSelectedTextAction(Browser browser, String keyBindingActionId) {
        this(browser);

        // Uses the same HTMLRenderer context as the decorated standard actions, so bindings for
        // both live in one place.
        MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(LightweightMatlabHtmlActionUtils.HTML_RENDERER_CONTEXT,
                                                                  keyBindingActionId,
                                                                  this);
    }

    private LightweightMatlabSelectedTextAction(Browser browser) {
        fBrowser = browser;
    }

    public void actionPerformed(ActionEvent e) {
        final HtmlDataListener<String> listener = new HtmlDataListener<String>() {
            public void dataRetrieved(String selectedText) {
                // A null, empty or whitespace-only selection does nothing; execute is never called
                // with blank text.
                if (selectedText != null) {
                    selectedText = selectedText.trim();

                    if (!selectedText.isEmpty()) {
                        execute(selectedText);
                    }
                }
            }
        };

        getSelectedTextForEvent(e, fBrowser, listener);
    }

    protected abstract void execute(String selectedText);

    /**
     * Retrieve the "currently selected" text. This is either the text that was selected when the
     * current right-click occurred or the global selection with the lightweight browser, if this
     * action was invoked from a key binding or the main menu.
     */
    private static void getSelectedTextForEvent(ActionEvent e,
            Browser browser,
            HtmlDataListener<String> listener) {
        // The context-menu snapshot holds the text selected at right-click time, so it is
        // preferred over the browser's current selection.
        final String selectedText = getSelectedTextFromEvent(e);
        if (selectedText != null) {
            // Invoked from lightweight browser context menu, use the cached selection.
            listener.dataRetrieved(selectedText);
        } else {
            // Invoked from key binding or main menu -- use the global selection in browser. 
            JxBrowserChromiumBrowserUtils.getSelectedText(browser, listener);
        }
    }

    /**
     * Returns the text that was selected when the context menu was displayed or null if not invoked
     * from a context menu or no text was selected.
     *
     * @param e Event we're attempting to get selected text from.
     * @return Selected text or null.
     */
    private static String getSelectedTextFromEvent(ActionEvent e) {
        String text = null;
        final Object source = e.getSource();

        // The instanceof test alone already excludes a null source.
        if (source != null && source instanceof JComponent) {
            final JPopupMenu popupMenu = findPopupMenu((JComponent)source);
            if (popupMenu != null) {
                text = getSelectedTextFromContextMenu(popupMenu);
            }
        }

        return text;
    }

    private static String getSelectedTextFromContextMenu(JPopupMenu popupMenu) {
        String selectedText;
        final Object selectedTextProperty = popupMenu.getClientProperty(SELECTED_TEXT_MENU_PROPERTY);

        if (selectedTextProperty == null) {
            // User right clicked but there wasn't actually any selected text
            selectedText = null;
        } else {
            // User right clicked and we have snapshot of the selected text
            selectedText = selectedTextProperty.toString();
        }
        return selectedText;
    }

    private static JPopupMenu findPopupMenu(JComponent component) {
        // Menu items inside a popup have the JPopupMenu as an ancestor. Toolbar, menu bar or key
        // binding sources give null.
        return (JPopupMenu)SwingUtilities.getAncestorOfClass(JPopupMenu.class, component);
    }

    private static String correctSelectedTextWhitespace(String selection) {
        return selection == null ? "" : selection.replace('\u00A0', ' ');
    }
}
