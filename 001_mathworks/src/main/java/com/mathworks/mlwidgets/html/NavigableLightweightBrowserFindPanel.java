/*
 * Builds a find-in-page toolbar for a navigable lightweight browser and turns user input into find
 * requests sent to that browser. The text field is made in the constructor, but the toolbar around
 * it is built only on the first getComponent call, which is asserted to run on the event dispatch
 * thread. Typing, Enter, Shift+Enter, the arrow buttons, the match-case toggle and the toolbar
 * becoming visible all lead to findNext or findPrevious. These pass the current text and one
 * shared option set to the browser's find-in-page service. Results come back through a single
 * listener that enables or disables the arrows and tints the field on failure, and closing is
 * handed to whatever close listener was set.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.common.icons.MiscellaneousIcon;
import com.mathworks.html.FindOption;
import com.mathworks.html.FindPanel;
import com.mathworks.html.HtmlDataListener;
import com.mathworks.html.NavigableLightweightBrowser;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.WindowsWidgetFactory;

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
import java.util.Collection;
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

class NavigableLightweightBrowserFindPanel implements FindPanel {
    /**
     * Background given to the text field when a search for nonblank text reports no match; see
     * determineBackgroundColor.
     */
    private static final Color FIND_FAILED_BG_COLOR = new Color(204, 102, 102);
    /**
     * Prefix for the Swing component names given to the field and buttons, e.g.
     * "HtmlFindPanel:TextField".
     */
    private static final String COMPONENT_NAME_PREFIX = "HtmlFindPanel:";

    private final NavigableLightweightBrowser fBrowser;
    /**
     * Options shared by every find call. MATCH_CASE follows the toggle button, while
     * SEARCH_BACKWARDS is added or removed just before each request, so it always reflects the
     * direction of the latest search.
     */
    private final Set<FindOption> fFindOptions = EnumSet.noneOf(FindOption.class);
    private final JTextField fTextField;
    /**
     * Captured in the constructor, before buildFindComponent may replace the field's background,
     * so the failure tint can later be reverted to this color.
     */
    private final Color fDefaultBgColor;

    /**
     * Built once by getComponent and then reused, so every caller receives the same toolbar
     * instance.
     */
    private JComponent fFindComponent;
    /**
     * Null until setCloseListener is called; CloseAction does nothing while it is null.
     */
    private ActionListener fCloseListener;
    /**
     * Stays null until the toolbar is built, which is why updateMatchCaseToolTipText checks it.
     */
    private JToggleButton fMatchCaseButton;

    private final FindNextAction fFindNextAction = new FindNextAction();
    private final FindPreviousAction fFindPreviousAction = new FindPreviousAction();
    /**
     * One callback serves both directions, so forward and backward results update the buttons and
     * color in the same way.
     */
    private final HtmlDataListener<Boolean> fFindSuccessListener = new FindTextSuccessListener();

    NavigableLightweightBrowserFindPanel(NavigableLightweightBrowser browser) {
        fBrowser = browser;
        fTextField = buildTextField();
        fDefaultBgColor = fTextField.getBackground();
    }

    @Override
    public Component getComponent() {
        // This class is NOT thread-safe. The find component must always be
        // created on the event dispatch thread.
        assert SwingUtilities.isEventDispatchThread()
                : "Find panel should be created on the event dispatch thread";

        // The first call builds the toolbar and registers its listeners; later calls return the
        // same component, so those listeners are not added twice.
        if (fFindComponent == null) {
            fFindComponent = buildComponent();
        }
        return fFindComponent;
    }

    @Override
    public void requestFocusInTextField() {
        fTextField.requestFocusInWindow();
    }

    @Override
    public void setCloseListener(ActionListener listener) {
        fCloseListener = listener;
    }

    private JComponent buildComponent() {
        //Initialize toolbar
        final MJToolBar findToolBar = new MJToolBar();
        findToolBar.setLayout(new BoxLayout(findToolBar, BoxLayout.X_AXIS));
        findToolBar.setFloatable(false);

        JComponent searchComponent = buildFindComponent();
        // The document listener is attached only when the toolbar is built, so text set before the
        // first getComponent call does not start a search.
        fTextField.getDocument().addDocumentListener(new FindTextChangeListener());
        findToolBar.add(searchComponent);

        //Add previous and next buttons
        addToolBarButton(findToolBar, fFindNextAction, "NextButton", "find.tooltip.next");
        addToolBarButton(findToolBar, fFindPreviousAction, "PreviousButton", "find.tooltip.previous");

        findToolBar.add(Box.createHorizontalStrut(4)); //add a small amount of horizontal space between the match-case & close buttons, and the other buttons

        //Add match case button
        createMatchCaseButton(findToolBar);

        findToolBar.add(Box.createHorizontalStrut(4)); //add a small amount of horizontal space between the match-case & close buttons, and the other buttons

        //Add close button
        final CloseAction closeAction = new CloseAction();
        addToolBarButton(findToolBar, closeAction, "CloseButton", "find.tooltip.close");

        // Escape pressed in any focused descendant of the toolbar, including the text field, runs
        // the same CloseAction as the close button.
        findToolBar.getActionMap().put("close-find-panel", closeAction);
        findToolBar.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "close-find-panel");

        //Add listener to handle findoperation when find panel is shown
        findToolBar.addHierarchyListener(new HierarchyListener() {
            @Override
            public void hierarchyChanged(HierarchyEvent hierarchyEvent) {
                // Runs on any hierarchy change while the toolbar is showing, for example when it
                // is placed into a message bar or popup, so reopening the panel searches again for
                // the text still in the field.
                if (hierarchyEvent.getComponent().isShowing()) {
                        findNext();
                }
            }
        });

        return findToolBar;
    }

    // Creates the component that appears in the find toolbar that the user can
    // type into
    private JComponent buildFindComponent() {
        // When the platform check accepts this macOS version, the field uses the native search
        // variant with its own cancel action and is returned as it is; on other platforms it is
        // wrapped in a panel with a separate search-and-clear button.
        if (PlatformInfo.isMacOSLeopardOrLater()) {
            fTextField.putClientProperty("JTextField.variant",  //$NON-NLS-1$
                    "search"); //$NON-NLS-1$
            fTextField.putClientProperty("JTextField.Search.CancelAction",  //$NON-NLS-1$
                    new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // Clearing the text fires the document listener, which disables the
                            // arrows, resets the color and runs a find on the empty string.
                            fTextField.setText(""); //$NON-NLS-1$
                        }
                    });
            return fTextField;
        }

        JComponent panel = new MJPanel(new BorderLayout());

        // Insert text field
        panel.add(fTextField, BorderLayout.CENTER);

        // Build and insert find clear button
        JButton findClearButton = WindowsWidgetFactory.createSearchAndClearButton(
                fTextField, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fTextField.setText(""); //$NON-NLS-1$
            }
        });
        panel.add(findClearButton, BorderLayout.EAST);

        // Make the text field look like it is part of the panel.
        Insets insets = fTextField.getInsets();
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(),
                fTextField.getBorder()));
        panel.setBackground(new Color(fTextField.getBackground().getRGB()));

        fTextField.setBorder(BorderFactory.createEmptyBorder(insets.top, insets.left,
                insets.bottom, insets.right));
        // A null background makes the field use its parent's color, so the field and the clear
        // button look like a single control.
        fTextField.setBackground(null);

        return panel;
    }

    private JTextField buildTextField() {
        JTextField textField = new MJTextField() {
            @Override
            public Dimension getMinimumSize() {
                Dimension ret = super.getMinimumSize();
                // Minimum width is fixed at 72 pixels whatever the content; the height still comes
                // from the superclass.
                ret.width = 72;
                return ret;
            }

            @Override
            public Dimension getPreferredSize() {
                Dimension preferredSize = super.getPreferredSize();
                String searchText = getText();
                // Example: with text present and a 100-pixel base width, the width becomes 112;
                // the ten-'M' floor below can still raise it.
                if (searchText != null && !searchText.isEmpty()) {
                    // Leave some spare room at the right when the field is not empty
                    preferredSize.width = preferredSize.width + 12;
                }

                // At least 10 chars wide
                int minCharWidth = 10 * this.getFontMetrics(this.getFont()).charWidth('M');
                // Example: if 'M' is 8 pixels wide the floor is 80, so an empty field with a
                // 40-pixel base width is widened to 80.
                if (preferredSize.width < minCharWidth) {
                    preferredSize.width = minCharWidth;
                }
                return preferredSize;
            }
        };
        // Enter and Shift+Enter start searches; see KeyboardShortcutListener.
        textField.addKeyListener(new KeyboardShortcutListener());
        textField.setName(COMPONENT_NAME_PREFIX + "TextField"); //$NON-NLS-1$
        return textField;
    }

    private static void addToolBarButton(MJToolBar findToolBar, MJAbstractAction action, String componentNamePrefix, String tooltipKey) {
        // JToolBar.add(Action) creates the button from the action, so the button's icon and
        // enabled state follow that action.
        JButton findButton = findToolBar.add(action);
        findButton.setName(COMPONENT_NAME_PREFIX + componentNamePrefix);
        // The tooltip is looked up by key in the package resource bundle.
        findButton.setToolTipText(HTMLUtils.sRes.getString(tooltipKey));
    }

    /**
     * Starts disabled and is enabled only by a successful find result; FindTextSuccessListener and
     * onTextChange switch it on and off.
     */
    private class FindNextAction extends MJAbstractAction {
        private FindNextAction() {
            super("", MiscellaneousIcon.CLOSE_ARROW.getIcon());
            this.setEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            findNext();
        }
    }

    /**
     * Works like FindNextAction but searches backwards; both are always enabled and disabled
     * together.
     */
    private class FindPreviousAction extends MJAbstractAction {
        private FindPreviousAction() {
            super("", MiscellaneousIcon.OPEN_ARROW.getIcon());
            this.setEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            findPrevious();
        }
    }

    /**
     * Never disabled; it only forwards the event to the close listener when one has been set.
     */
    private class CloseAction extends MJAbstractAction {
        private CloseAction() {
            super("", MiscellaneousIcon.CANCEL_15x15.getIcon());
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (fCloseListener != null) {
                fCloseListener.actionPerformed(e);
            }
        }
    }

    // Builds the match-case button for the find toolbar.
    private void createMatchCaseButton(MJToolBar findToolBar) {
        // addToggle returns the created toggle button, which is kept for restyling and tooltip
        // updates; both icons are loaded from this package's resource folder.
        fMatchCaseButton = findToolBar.addToggle(new MatchCaseAction());
        fMatchCaseButton.setIcon(getIcon("case_sensitive.png")); //$NON-NLS-1$
        fMatchCaseButton.setSelectedIcon(getIcon("case_sensitive_selected.png")); //$NON-NLS-1$
        fMatchCaseButton.setBorder(null);
        fMatchCaseButton.setMargin(new Insets(0, 0, 0, 0));
        fMatchCaseButton.setName(COMPONENT_NAME_PREFIX + "MatchCaseButton"); //$NON-NLS-1$

        // Sets the first tooltip from the button's current selection state.
        updateMatchCaseToolTipText(fMatchCaseButton.isSelected());
    }

    private class MatchCaseAction extends MJAbstractAction {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Copies the toggle state into the shared option set, then runs a forward search again
            // so the result reflects the new case rule.
            boolean selected = this.isSelected();

            if (selected) {
                fFindOptions.add(FindOption.MATCH_CASE);
            } else {
                fFindOptions.remove(FindOption.MATCH_CASE);
            }

            updateMatchCaseToolTipText(selected);
            findNext();
        }
    }

    private void updateMatchCaseToolTipText(final boolean selected) {
        if (fMatchCaseButton != null) {
            // When selected, the key is find.tooltip.disable-match-case, otherwise
            // find.tooltip.enable-match-case, so the tooltip names what a click would do.
            String key = String.format("find.tooltip.%s-match-case", //$NON-NLS-1$
                    selected ? "disable" : "enable"); //$NON-NLS-1$ //$NON-NLS-2$
            String tooltip = HTMLUtils.sRes.getString(key);
            fMatchCaseButton.setToolTipText(tooltip);
        }
    }

    private static ImageIcon getIcon(String iconName) {
        return IconEnumerationUtils.getIcon("/com/mathworks/mlwidgets/html/resources", iconName); //$NON-NLS-1$
    }

    private void findNext() {
        // Removes any direction flag left by an earlier backward search before the shared options
        // are sent.
        fFindOptions.remove(FindOption.SEARCH_BACKWARDS);
        findInPage(fBrowser, fTextField.getText(), fFindOptions, fFindSuccessListener);
    }

    private void findPrevious() {
        // The flag stays in the shared set until the next findNext removes it.
        fFindOptions.add(FindOption.SEARCH_BACKWARDS);
        findInPage(fBrowser, fTextField.getText(), fFindOptions, fFindSuccessListener);
    }

    private class FindTextSuccessListener implements HtmlDataListener<Boolean> {
        @Override
        public void dataRetrieved(Boolean success) {
            // Both arrows share one success flag, so after a failed search neither arrow is
            // enabled until a later search succeeds.
            fFindNextAction.setEnabled(success);
            fFindPreviousAction.setEnabled(success);
            setBackgroundColor(success);
        }
    }

    private void setBackgroundColor(boolean success) {
        Color color = determineBackgroundColor(success);
        fTextField.setBackground(color);
    }

    private Color determineBackgroundColor(boolean success) {
        String text = fTextField.getText();
        // Blank text or success keeps the default color. For example, "   " with success false
        // still gets the default, while "abc" with false gets the failure color.
        if (null == text || text.trim().isEmpty() || success) {
            return fDefaultBgColor;
        }

        return FIND_FAILED_BG_COLOR;
    }

    /**
     * Listens for changes to the find text and runs a find operation.
     */
    private class FindTextChangeListener implements DocumentListener {
        @Override
        public void insertUpdate(DocumentEvent documentEvent) {
            onTextChange();
        }

        @Override
        public void removeUpdate(DocumentEvent documentEvent) {
            onTextChange();
        }

        @Override
        public void changedUpdate(DocumentEvent documentEvent) {
            onTextChange();
        }

        private void onTextChange() {
            String text = fTextField.getText();

            // Blank text disables navigation and resets the color at once, but a find is still run
            // with that text, and its result callback may change the state again.
            if (null == text || text.trim().isEmpty()) {
                fFindNextAction.setEnabled(false);
                fFindPreviousAction.setEnabled(false);
                setBackgroundColor(false);
            }

            findNext();
        }
    }

    private class KeyboardShortcutListener extends KeyAdapter {
        @Override
        public void keyPressed(KeyEvent e) {
            // Tests the typed character rather than the key code, so any key press that produces a
            // newline starts a search; holding Shift reverses the direction.
            if (e.getKeyChar() == '\n') {
                if (e.isShiftDown()) {
                    findPrevious();
                } else {
                    findNext();
                }
            }
        }
    }

    private static void findInPage(NavigableLightweightBrowser browser, String searchString,
            Collection<FindOption> options, HtmlDataListener<Boolean> listener) {
        // The result is not returned here; it is delivered to the given listener.
        browser.getHtmlFindInPage().find(searchString, options, listener);
    }
}
