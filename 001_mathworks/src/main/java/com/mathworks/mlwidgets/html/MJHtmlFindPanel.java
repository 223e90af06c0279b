package com.mathworks.mlwidgets.html;

import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.common.icons.MiscellaneousIcon;
import com.mathworks.html.FindOption;
import com.mathworks.html.FindPanel;
import com.mathworks.html.HtmlComponent;
import com.mathworks.html.HtmlDataListener;
import com.mathworks.html.HtmlPanel;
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
import java.util.EnumSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Find bar for an HtmlComponent: text field, next/previous, match case and close. Search runs on
 * every edit.
 */
class MJHtmlFindPanel implements FindPanel {

    private static final Color FIND_FAILED_BG_COLOR = new Color(0xCC, 0x66, 0x66);

    private static final String COMPONENT_NAME_PREFIX = "HtmlFindPanel:";

    /** The HtmlComponent* that gives us access to the HTML browser's findInPage() method*/
    private final HtmlComponent fHtmlComponent;
    /** Flags to track whether the given search is case sensitive or not*/
    private final Set<FindOption> fFindOptions = EnumSet.noneOf(FindOption.class);
    /** The component that contains the search text*/
    private final JTextField fTextField;
    /** the background color associated with fTextField*/
    private final Color fDefaultBgColor;
    /** The component associated with this search panel*/
    private JComponent fFindComponent;
    /** The ActionListener to respond when the close button is pressed*/
    private ActionListener fCloseListener;
    /** The toggle button used to indicate or change whether the search text is case sensitive or not*/
    private JToggleButton fMatchCaseButton;

    /**
     * Both start disabled and are enabled only by the result of a search.
     */
    private final FindNextAction fFindNextAction;
    private final FindPreviousAction fFindPreviousAction;
    private final HtmlDataListener<Boolean> fFindSuccessListener = new FindTextSuccessListener();


    MJHtmlFindPanel(final HtmlPanel htmlComponent) {
        fFindNextAction = new FindNextAction();
        fFindPreviousAction = new FindPreviousAction();
        fHtmlComponent = htmlComponent;
        fTextField = buildTextField();
        fDefaultBgColor = fTextField.getBackground();
    }

    public Component getComponent() {
        // The component is built lazily, once, on the first call.
        assert SwingUtilities.isEventDispatchThread() : "Find panel should be created on the event dispatch thread";
        if (fFindComponent == null) {
            fFindComponent = buildComponent();
        }
        return fFindComponent;
    }

    public void requestFocusInTextField() {
        fTextField.requestFocusInWindow();
    }

    public void setCloseListener(final ActionListener closeListener) {
        fCloseListener = closeListener;
    }

    private JComponent buildComponent() {
        MJToolBar toolbar = new MJToolBar();
        toolbar.setLayout(new BoxLayout(toolbar, BoxLayout.X_AXIS));
        toolbar.setFloatable(false);

        JComponent textField = buildFindComponent();
        // Added here, not in the constructor, so typing searches only after the component is
        // built.
        fTextField.getDocument().addDocumentListener(new FindTextChangeListener());

        toolbar.add(textField);
        addToolBarButton(toolbar, fFindNextAction, "NextButton", "find.tooltip.next");
        addToolBarButton(toolbar, fFindPreviousAction, "PreviousButton", "find.tooltip.previous");

        toolbar.add(Box.createHorizontalStrut(4));
        createMatchCaseButton(toolbar);
        toolbar.add(Box.createHorizontalStrut(4));

        CloseAction closeAction = new CloseAction();
        addToolBarButton(toolbar, closeAction, "CloseButton", "find.tooltip.close");
        toolbar.getActionMap().put("close-find-panel", closeAction);
        int conditionWhenFocused = JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;
        InputMap inputMap = toolbar.getInputMap(conditionWhenFocused);
        KeyStroke escKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        // Escape closes the panel while focus is anywhere inside the toolbar.
        inputMap.put(escKeyStroke, "close-find-panel");

        toolbar.addHierarchyListener(new HierarchyListener() {
            public void hierarchyChanged(final HierarchyEvent e) {
                // find next when the find window is re-opened so that search term is highlighted correctly
                if (e.getComponent().isShowing()) {
                    findNext();
                }
            }
        });

        return toolbar;
    }

    private JComponent buildFindComponent() {

        // On recent macOS the native search field variant provides its own cancel button, so no
        // wrapper is needed.
        if (PlatformInfo.isMacOSLeopardOrLater()) {
            fTextField.putClientProperty("JTextField.variant", "search");
            fTextField.putClientProperty("JTextField.Search.CancelAction", new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    fTextField.setText("");
                }
            });
            return fTextField;
        }

        JComponent fTextFieldComp = new MJPanel(new BorderLayout());
        fTextFieldComp.add(fTextField, BorderLayout.CENTER);

        // Add a button to clear the text box
        JComponent clearButton = WindowsWidgetFactory.createSearchAndClearButton(fTextField,
                                                                                 new ActionListener() {
                                                                                     public void actionPerformed(final ActionEvent e) {
                                                                                         fTextField.setText("");
                                                                                     }
                                                                                 });

        fTextFieldComp.add(clearButton, BorderLayout.EAST);

        // Make sure the wrapper component and text field looks the same as if the component was in isolation.
        Insets inset = fTextField.getInsets();
        // The wrapper takes over the field's border and background, and the field gets an empty
        // border of the same insets so the pair looks like one field.
        fTextFieldComp.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(), fTextField.getBorder()));
        // Copy colors to avoid same color reference problem.
        fTextFieldComp.setBackground(new Color(fTextField.getBackground().getRGB()));
        // Read before the border is replaced, since the insets come from the original border.
        fTextField.setBorder(BorderFactory.createEmptyBorder(inset.top, inset.left, inset.bottom, inset.right));
        fTextField.setBackground(null);
        return fTextFieldComp;
    }

    private JTextField buildTextField() {
        MJTextField textField = new MJTextField() {
            public Dimension getMinimumSize() {
                Dimension dim = super.getMinimumSize();
                // Fixed minimum width of 72 pixels, whatever the content.
                dim.width = 72;
                return dim;
            }

            public Dimension getPreferredSize() {
                Dimension dim = super.getPreferredSize();

                // Check to see if the text field is empty, when it is we do not
                // require a trailing button. If it has text then we assume that a
                // trailing button is needed to clear the text. We need to adjust
                // the calculated size requirement to accommodate.
                final String value = getText();
                if (value != null && !value.isEmpty()) {
                    // 12 extra pixels make room for the clear button shown when there is text.
                    dim.width += 12;
                }

                // Set a minimum width of 10 times the width of the M character.
                // This is an arbitrary way of making sure that the text box never
                // get too small.
                final int minWidth = 10 * getFontMetrics(getFont()).charWidth('M');
                // E.g. if 'M' is 8 pixels wide the preferred width is never under 80.
                if (dim.width < minWidth) {
                    dim.width = minWidth;
                }
                return dim;
            }
        };

        textField.addKeyListener(new KeyboardShortcutListener());
        // Set a name for the toolbar so it can be found by automated testing frameworks
        textField.setName(COMPONENT_NAME_PREFIX + "TextField");

        return textField;
    }
    private static void addToolBarButton(final MJToolBar toolbar, final MJAbstractAction action, final String name, final String toolTipId) {
        JButton button = toolbar.add(action);
        button.setName(COMPONENT_NAME_PREFIX + name);
        button.setToolTipText(HTMLUtils.sRes.getString(toolTipId));
    }

    private class FindNextAction extends MJAbstractAction {
        private FindNextAction() {
            super("", MiscellaneousIcon.CLOSE_ARROW.getIcon());
            setEnabled(false);
        }

        public void actionPerformed(final ActionEvent event) {
            findNext();
        }
    }

    private class FindPreviousAction extends MJAbstractAction {
        private FindPreviousAction() {
            super("", MiscellaneousIcon.OPEN_ARROW.getIcon());
            setEnabled(false);
        }

        public void actionPerformed(final ActionEvent event) {
            findPrevious();
        }
    }

    private class CloseAction extends MJAbstractAction {
        private CloseAction() {
            super("", MiscellaneousIcon.CANCEL_15x15.getIcon());
        }

        public void actionPerformed(final ActionEvent event) {
            // Notify the listener that the close button was clicked so that it can respond appropriately
            if (fCloseListener != null) {
                fCloseListener.actionPerformed(event);
            }
        }
    }

    private void createMatchCaseButton(final MJToolBar toolbar) {
        fMatchCaseButton = toolbar.addToggle(new MatchCaseAction());

        fMatchCaseButton.setIcon(getIcon("case_sensitive.png"));
        fMatchCaseButton.setSelectedIcon(getIcon("case_sensitive_selected.png"));
        fMatchCaseButton.setBorder(null);
        fMatchCaseButton.setMargin(new Insets(0, 0, 0, 0));
        fMatchCaseButton.setName(COMPONENT_NAME_PREFIX + "MatchCaseButton");

        // update the tool tip text depending on the initial selection state of the button
        updateMatchCaseToolTipText(fMatchCaseButton.isSelected());
    }

    private class MatchCaseAction extends MJAbstractAction {

        public void actionPerformed(final ActionEvent event) {
            // The toggle's state decides the MATCH_CASE option, then the search is repeated.
            final boolean matchCase = isSelected();
            if (matchCase) {
                fFindOptions.add(FindOption.MATCH_CASE);
            } else {
                fFindOptions.remove(FindOption.MATCH_CASE);
            }

            updateMatchCaseToolTipText(matchCase);

            // perform search immediately
            findNext();
        }
    }

    private void updateMatchCaseToolTipText(final boolean matchCase) {
        if (fMatchCaseButton != null) {// extra paranoia
            // Tool tip describes the action a click would perform, hence "disable" while selected.
            final String toolTipResourceKey = String.format("find.tooltip.%s-match-case", matchCase ? "disable" :
                    "enable");
            final String tooltip = HTMLUtils.sRes.getString(toolTipResourceKey);
            fMatchCaseButton.setToolTipText(tooltip);
        }
    }

    private static ImageIcon getIcon (final String icon) {
        return IconEnumerationUtils.getIcon("/com/mathworks/mlwidgets/html/resources", icon);
    }

    private void findNext() {
        // SEARCH_BACKWARDS is cleared here and set in findPrevious, so the shared option set
        // always reflects the last direction.
        fFindOptions.remove(FindOption.SEARCH_BACKWARDS);
        fHtmlComponent.findInPage(fTextField.getText(), fFindOptions, fFindSuccessListener);
    }

    private void findPrevious() {
        fFindOptions.add(FindOption.SEARCH_BACKWARDS);
        fHtmlComponent.findInPage(fTextField.getText(), fFindOptions, fFindSuccessListener);
    }

    private class FindTextSuccessListener implements HtmlDataListener<Boolean> {
        public void dataRetrieved(final Boolean success) {
            // enable/disable the find/prev buttons if the find succeeded/failed
            fFindNextAction.setEnabled(success);
            fFindPreviousAction.setEnabled(success);
            // change text background if the search failed (=red)/succeeded(=default).
            setBackgroundColor(success);
        }
    }

    private void setBackgroundColor(final boolean findSuccess) {
        Color bgColor = determineBackgroundColor(findSuccess);
        fTextField.setBackground(bgColor);
    }

    private Color determineBackgroundColor(final boolean findSuccess) {
        String text = fTextField.getText();
        // Blank text never shows the failure colour even if the search reports no match.
        if (text != null && !text.trim().isEmpty() && !findSuccess) {
            return FIND_FAILED_BG_COLOR;
        }
        return fDefaultBgColor;
    }

    private class FindTextChangeListener implements DocumentListener {
        public void insertUpdate(final DocumentEvent event) {
            onTextChange();
        }

        public void removeUpdate(final DocumentEvent event) {
            onTextChange();
        }

        public void changedUpdate(final DocumentEvent event) {
            onTextChange();
        }

        private void onTextChange() {
            String text = fTextField.getText();
            // if the text field is empty then this is a failed search
            if (text == null || text.trim().isEmpty()) {
                // Blank text disables both buttons right away, without waiting for a search
                // result.
                fFindNextAction.setEnabled(false);
                fFindPreviousAction.setEnabled(false);
                // set bg color to default if the existing search text was valid.
                setBackgroundColor(false);
            }
            // always start another search
            findNext();
        }
    }

    private class KeyboardShortcutListener extends KeyAdapter {
        public void keyPressed(final KeyEvent keyEvent) {
            // Enter searches forward; Shift+Enter searches backward.
            if (keyEvent.getKeyChar() == '\n') {
                if (keyEvent.isShiftDown()) {
                    findPrevious();
                } else {
                    findNext();
                }
            }
        }
    }

}
