/*
 * Provides a find-in-page toolbar for a JxBrowser Browser, with a search field, next and previous
 * buttons, a match-case toggle and a close button. Every search goes through
 * JxBrowserChromiumBrowserUtils.findInPage with the current text and a shared option set.
 * FindTextSuccessListener then enables or disables the navigation buttons and tints the field on a
 * failed match. Searches start on typing, on Enter or Shift+Enter, on the buttons, on toggling
 * match case, and when the toolbar becomes visible. The text field exists from construction, but
 * the toolbar is built lazily by the first getComponent call on the EDT. Closing is forwarded to a
 * listener set by the owner.
 */
package com.mathworks.mlwidgets.help.lightweight;

import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.common.icons.MiscellaneousIcon;
import com.mathworks.html.FindOption;
import com.mathworks.html.FindPanel;
import com.mathworks.html.HtmlDataListener;
import com.mathworks.mlwidgets.html.HTMLUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.WindowsWidgetFactory;
import com.teamdev.jxbrowser.chromium.Browser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.EnumSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * JxBrowser implementation of the {@link FindPanel} interface, built on MJ components.
 */
class LightweightMJHtmlFindPanel implements FindPanel {
    /**
     * Background shown for a failed search on non-blank text.
     */
    private static final Color FIND_FAILED_BG_COLOR = new Color(204, 102, 102);

    /**
     * Prefix for the name of each child component set here, for example HtmlFindPanel:TextField.
     */
    private static final String COMPONENT_NAME_PREFIX = "HtmlFindPanel:";

    private final Browser fBrowser;
    /**
     * A single mutable set passed to every search. findNext and findPrevious toggle
     * SEARCH_BACKWARDS, and MatchCaseAction toggles MATCH_CASE.
     */
    private final Set<FindOption> fFindOptions = EnumSet.noneOf(FindOption.class);

    private final JTextField fTextField;
    /**
     * Captured right after the field is built. It is restored whenever a search succeeds or the
     * text is blank.
     */
    private final Color fDefaultBgColor;

    /**
     * Stays null until the first getComponent call builds the toolbar.
     */
    private JComponent fFindComponent;
    private ActionListener fCloseListener;
    /**
     * Created eagerly, so the result listener can enable or disable them even before the toolbar
     * exists.
     */
    private final FindNextAction fFindNextAction = new FindNextAction();
    private final FindPreviousAction fFindPreviousAction = new FindPreviousAction();
    private final HtmlDataListener<Boolean> fFindSuccessListener = new FindTextSuccessListener();
    private JToggleButton fMatchCaseButton;

    LightweightMJHtmlFindPanel(Browser browser) {
        fBrowser = browser;
        fTextField = buildTextField();
        fDefaultBgColor = fTextField.getBackground();
    }

    public Component getComponent() {
        assert SwingUtilities
                .isEventDispatchThread() : "Find panel should be created on the event dispatch thread";
        // Built once; later calls return the same toolbar instance.
        if (fFindComponent == null) {
            fFindComponent = buildComponent();
        }
        return fFindComponent;
    }

    public void requestFocusInTextField() {
        fTextField.requestFocusInWindow();
    }

    public void setCloseListener(ActionListener closeListener) {
        // Each call replaces the previous listener. While it is null, the close button and Escape
        // do nothing.
        fCloseListener = closeListener;
    }

    private JComponent buildComponent() {
        MJToolBar toolBar = new MJToolBar();
        toolBar.setLayout(new BoxLayout(toolBar, BoxLayout.X_AXIS));
        toolBar.setFloatable(false);

        // Search field row
        JComponent findComponent = buildFindComponent();
        // The document listener is attached only here, so text typed before the toolbar is built
        // starts no search.
        fTextField.getDocument().addDocumentListener(new FindTextChangeListener());
        toolBar.add(findComponent);

        // The order of the add calls sets the left-to-right layout: field, next, previous, gap,
        // match case, gap, close.
        addToolBarButton(toolBar, fFindNextAction, "NextButton", "find.tooltip.next");
        addToolBarButton(toolBar, fFindPreviousAction, "PreviousButton", "find.tooltip.previous");
        toolBar.add(Box.createHorizontalStrut(4));
        createMatchCaseButton(toolBar);

        toolBar.add(Box.createHorizontalStrut(4));
        CloseAction closeAction = new CloseAction();
        addToolBarButton(toolBar, closeAction, "CloseButton", "find.tooltip.close");

        // Escape closes the panel whenever the focus is anywhere inside the toolbar.
        toolBar.getActionMap().put("close-find-panel", closeAction);
        toolBar.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "close-find-panel");

        // This fires on any hierarchy change while the toolbar is showing, not only on first
        // display. Each time, it reruns the forward search so the current text is highlighted
        // again.
        toolBar.addHierarchyListener(new HierarchyListener() {
            public void hierarchyChanged(HierarchyEvent event) {
                if (event.getComponent().isShowing()) {
                    findNext();
                }
            }
        });

        return toolBar;
    }

    /* Builds the search field together with a platform-appropriate button that clears the text.
     */
    private JComponent buildFindComponent() {
        // On Mac the native search field variant supplies the clear button.
        // Elsewhere a clear button is added on the right of the text field.
        if (PlatformInfo.isMacOSLeopardOrLater()) { // Use the search field variant on Mac OS X Leopard and newer
            // These client properties are read by the Aqua look and feel to draw a search-style
            // field with its own cancel button, which clears the text.
            fTextField.putClientProperty("JTextField.variant", "search");
            fTextField.putClientProperty("JTextField.Search.CancelAction",
                    new ActionListener() {
                        public void actionPerformed(ActionEvent event) {
                            fTextField.setText("");
                        }
                    });
            return fTextField;
        } else { // Use a custom search field elsewhere
            // The field and a clear button share a panel, with the button on the right.
            JComponent panel = new MJPanel(new BorderLayout());

            panel.add(fTextField, BorderLayout.CENTER);
            panel.add(WindowsWidgetFactory.createSearchAndClearButton(fTextField, new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    fTextField.setText("");
                }
            }), BorderLayout.EAST);

            // Hide the textfield's border and background and apply it to the whole panel instead
            Insets oldInsets = fTextField.getInsets();
            // The field's border moves to the panel, so the clear button appears to sit inside the
            // field. An empty border with the old insets keeps the text spacing the same.
            panel.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createEmptyBorder(),
                    fTextField.getBorder()));
            // The panel gets a plain Color copy of the field's original background.
            panel.setBackground(new Color(fTextField.getBackground().getRGB()));
            fTextField.setBorder(BorderFactory.createEmptyBorder(oldInsets.top, oldInsets.left, oldInsets.bottom, oldInsets.right));
            // With a null background, the field takes its background from the panel.
            fTextField.setBackground(null);

            return panel;
        }
    }

    private JTextField buildTextField() {
        MJTextField textField = new MJTextField() {
            public Dimension getMinimumSize() {
                Dimension minimumSize = super.getMinimumSize();
                // The minimum width is fixed at 72 pixels, whatever the text.
                minimumSize.width = 72;
                return minimumSize;
            }

            // Dynamically adjust the preferred width of the text box to keep it
            // 12 pixels wider than the entered text.
            public Dimension getPreferredSize() {
                // For example, if the width of M is 8, the floor is 80. A super width of 40 with
                // text becomes 52, which is then raised to 80. A super width of 100 with text
                // becomes 112.
                Dimension preferredSize = super.getPreferredSize();
                String rtc = this.getText();
                if ((rtc != null) && (!rtc.isEmpty())) {
                    preferredSize.width += 12;
                }
                // Set minimum text size to 10 M-sized characters
                int minimumSize = 10 * this.getFontMetrics(getFont()).charWidth('M');
                if (preferredSize.width < minimumSize)
                    preferredSize.width = minimumSize;
                return preferredSize;
            }
        };

        // Handles Enter and Shift+Enter inside the field.
        textField.addKeyListener(new KeyboardShortcutListener());
        textField.setName(COMPONENT_NAME_PREFIX + "TextField");
        return textField;
    }

    private static void addToolBarButton(MJToolBar toolBar, MJAbstractAction action,
            String buttonName, String tooltipKey) {
        // toolBar.add creates the button for the action; only its name and tooltip are set here.
        JButton button = toolBar.add(action);
        button.setName(COMPONENT_NAME_PREFIX + buttonName);
        button.setToolTipText(HTMLUtils.sRes.getString(tooltipKey));
    }

    private class FindNextAction extends MJAbstractAction {
        private FindNextAction() {
            super("", MiscellaneousIcon.CLOSE_ARROW.getIcon());
            // Stays disabled until a search reports a match.
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {
            findNext();
        }
    }

    private class FindPreviousAction extends MJAbstractAction {
        private FindPreviousAction() {
            super("", MiscellaneousIcon.OPEN_ARROW.getIcon());
            // Stays disabled until a search reports a match.
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {
            findPrevious();
        }
    }

    private class CloseAction extends MJAbstractAction {
        private CloseAction() {
            super("", MiscellaneousIcon.CANCEL_15x15.getIcon());
        }

        public void actionPerformed(ActionEvent e) {
            // Does nothing until setCloseListener has been given a non-null listener.
            if (fCloseListener != null) {
                fCloseListener.actionPerformed(e);
            }
        }
    }

    private void createMatchCaseButton(MJToolBar toolBar) {
        // A toggle button whose icons come from the HTML resources folder, with a separate icon
        // for the selected state.
        fMatchCaseButton = toolBar.addToggle(new MatchCaseAction());
        fMatchCaseButton.setIcon(getIcon("case_sensitive.png"));
        fMatchCaseButton.setSelectedIcon(getIcon("case_sensitive_selected.png"));
        fMatchCaseButton.setBorder(null);
        fMatchCaseButton.setMargin(new Insets(0, 0, 0, 0));
        fMatchCaseButton.setName(COMPONENT_NAME_PREFIX + "MatchCaseButton");
        // fMatchCaseButton is already assigned at this point, so the null guard passes and the
        // initial tooltip is set.
        updateMatchCaseToolTipText(fMatchCaseButton.isSelected());
    }

    private class MatchCaseAction extends MJAbstractAction {
        public void actionPerformed(ActionEvent e) {
            // Copies the action's selected state into MATCH_CASE, then searches forward again with
            // the new option.
            final boolean selected = isSelected();
            if (selected) {
                fFindOptions.add(FindOption.MATCH_CASE);
            } else {
                fFindOptions.remove(FindOption.MATCH_CASE);
            }
            updateMatchCaseToolTipText(selected);
            findNext();
        }
    }

    private void updateMatchCaseToolTipText(boolean selected) {
        // Skipped before the toggle exists.
        if (fMatchCaseButton != null) {
            // A selected toggle gives find.tooltip.disable-match-case; an unselected one gives
            // find.tooltip.enable-match-case.
            final String key = String.format("find.tooltip.%s-match-case", (selected ? "disable"
                    : "enable"));
            String text = HTMLUtils.sRes.getString(key);
            fMatchCaseButton.setToolTipText(text);
        }
    }

    private static ImageIcon getIcon(String filename) {
        // Loads the named image from the HTML resources folder.
        return IconEnumerationUtils.getIcon("/com/mathworks/mlwidgets/html/resources", filename);
    }

    /**
     * Searches forward in the browser while retaining the current find options.
     */
    private void findNext() {
        // The option set is shared, so the backward flag left by findPrevious must be cleared
        // before a forward search.
        fFindOptions.remove(FindOption.SEARCH_BACKWARDS);
        JxBrowserChromiumBrowserUtils.findInPage(fBrowser, fTextField.getText(), fFindOptions,
                fFindSuccessListener);
    }

    private void findPrevious() {
        // The backward flag stays set until the next findNext clears it.
        fFindOptions.add(FindOption.SEARCH_BACKWARDS);
        JxBrowserChromiumBrowserUtils.findInPage(fBrowser, fTextField.getText(), fFindOptions,
                fFindSuccessListener);
    }

    private class FindTextSuccessListener implements HtmlDataListener<Boolean> {
        public void dataRetrieved(Boolean found) {
            // Both navigation buttons follow the latest result, and the field color is updated
            // from the same value.
            fFindNextAction.setEnabled(found);
            fFindPreviousAction.setEnabled(found);
            setBackgroundColor(found);
        }
    }

    private void setBackgroundColor(boolean success) {
        Color backgroundColor = determineBackgroundColor(success);
        fTextField.setBackground(backgroundColor);
    }

    private Color determineBackgroundColor(boolean success) {
        String searchText = fTextField.getText();

        // Only a failed search for non-blank text gets the failure color.
        if (searchText == null || searchText.trim().isEmpty() || success) {
            return fDefaultBgColor;
        }

        return FIND_FAILED_BG_COLOR;
    }

    // Searches again whenever the search text changes
    private class FindTextChangeListener implements DocumentListener {
        public void insertUpdate(DocumentEvent event) {
            onTextChange();
        }

        public void removeUpdate(DocumentEvent event) {
            onTextChange();
        }

        public void changedUpdate(DocumentEvent event) {
            onTextChange();
        }

        private void onTextChange() {
            String searchText = fTextField.getText();

            // Blank text disables the navigation buttons and clears the failure color
            if (searchText == null || searchText.trim().isEmpty()) {
                fFindNextAction.setEnabled(false);
                fFindPreviousAction.setEnabled(false);
                setBackgroundColor(false);
            }
            findNext();
        }
    }

    private class KeyboardShortcutListener extends KeyAdapter {
        public void keyPressed(KeyEvent event) {
            // Enter searches forward; with Shift held it searches backward. Other keys are ignored
            // here.
            if (event.getKeyChar() == KeyEvent.VK_ENTER) {
                if (event.isShiftDown()) {
                    findPrevious();
                } else {
                    findNext();
                }
            }
        }
    }
}
