/*
 * Builds the visible body of a function hint. The HTML hint text sits in a read-only editor pane,
 * styled from the code font and wrapped in a scroll pane without horizontal scrolling. A grey
 * stripe below it holds a link that opens a help popup for the fully qualified function name.
 * createPopup places the panel into a resizable MPopup whose window is not focusable, so typing
 * stays in the editor. Clicking the text makes the window focusable and moves focus into it.
 */
package com.mathworks.mde.functionhints;

import com.mathworks.mlwidgets.help.HelpPopup;
import com.mathworks.mlwidgets.help.functioncall.MFunctionCall;
import com.mathworks.mwswing.MJEditorPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MPopup;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.mwswing.binding.ActionData;
import com.mathworks.mwswing.binding.DefaultKeyBindingSet;
import com.mathworks.mwswing.binding.KeyStrokeList;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.widgets.HyperlinkLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;
import javax.swing.text.html.HTMLDocument;

class FunctionHintsPanel extends MJPanel implements FunctionHintsContent {

    private JScrollPane fScrollPane;
    private String fContent;

    private enum FontStyle
    {
        PLAIN("font-style: normal; font-weight: normal;"),
        BOLD("font-style: normal; font-weight: bold;"),
        ITALIC("font-style: italic; font-weight: normal;"),
        BOLD_ITALIC("font-style: italic; font-weight: bold;");

        String iStyle;

        private FontStyle(String style) {
            iStyle = style;
        }

        @Override public String toString() {
            return iStyle;
        }

        /**
         * The enum order matches the Font style bits: PLAIN 0, BOLD 1, ITALIC 2, BOLD plus ITALIC
         * 3. Any value from 4 upward falls back to PLAIN.
         */
        public static String getFontStyleString(int styleConstant)
        {
            return (styleConstant < FontStyle.values().length) ? FontStyle.values()[styleConstant].toString() : PLAIN.toString();
        }
    }

    /**
     * Size used for the help popup opened from the link.
     */
    private static Dimension HELPONSELECTIONSIZE = new Dimension(520, 380);
    private static final Color HELP_STRIPE_COLOR = new Color(240, 240, 240);

    private static final String resStr = "com.mathworks.mde.functionhints.resources.RES_FunctionHints";
    private static final String key = "FunctionHintsPanel.";
    private static ResourceBundle resources = ResourceBundle.getBundle(resStr);

    /**
     * fContent is HTML; it is both shown in the pane and returned unchanged by getContent.
     */
    FunctionHintsPanel(final JTextComponent textAreaHost, final MFunctionCall funcCall, final String fContent) {
        super(new BorderLayout(5, 0));

        this.fContent = fContent;
        final MJEditorPane tipLabel = new MJEditorPane();
        tipLabel.setEditable(false);
        tipLabel.setContentType("text/html");
        tipLabel.setText(fContent);
        tipLabel.setName("FunctionHints:HintLabel");

        tipLabel.setBackground(UIManager.getColor("ToolTip.background"));
        tipLabel.setForeground(UIManager.getColor("ToolTip.foreground"));

        tipLabel.setFocusable(true);
        tipLabel.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent e) {
                tipLabel.setCursor(new Cursor(Cursor.TEXT_CURSOR));
            }
            public void mousePressed(MouseEvent e) {
                mouseReleased(e);
            }
            // A click makes the popup window focusable and gives the text focus, which allows
            // selecting and copying inside the hint; until then the window stays non-focusable.
            public void mouseReleased(MouseEvent e) {
                getPopupWindow().setFocusableWindowState(true);
                tipLabel.grabFocus();
            }
        });

        Font f = FontPrefs.getCodeFont();
        // One point smaller than the code font, but never below 10: a 12-point font gives 11, and
        // a 10-point font gives 10 because 9 is under the floor.
        Font f1 = f.deriveFont(Font.PLAIN, (float) ((f.getSize() - 1.0) >= 10.0 ?
                f.getSize() - 1.0 : 10.0));
        // The family and size come from the derived plain font, while the bold or italic style is
        // taken from the original code font.
        String rule = "body { font-family: " + f1.getFamily() + "; " +
                FontStyle.getFontStyleString(f.getStyle()) +
                "font-size: " + f1.getSize() + "pt; }";
        ((HTMLDocument) tipLabel.getDocument()). getStyleSheet().addRule(rule);

        tipLabel.setBorder(BorderFactory.createEmptyBorder(0, 3, 3, 3));

        this.fScrollPane = new MJScrollPane(tipLabel);
        fScrollPane.setHorizontalScrollBarPolicy(
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        fScrollPane.getViewport().setBackground(UIManager.getColor(
                "ToolTip.background"));
        fScrollPane.setBackground(UIManager.getColor("ToolTip.background"));
        fScrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        final MJPanel helpPanel = new MJPanel(new BorderLayout(5, 5));

        HyperlinkLabel helpOnSelection = new HyperlinkLabel(
                "{0}", new HyperlinkLabel.HyperlinkItem[]{
                new HyperlinkLabel.HyperlinkItem(resources.getString(key + "HOSLink"),
                        new ActionListener() {
                            public void actionPerformed(final ActionEvent actionEvent) {
                                // The help popup is sized from HELPONSELECTIONSIZE and placed
                                // preferably above the editor rather than relative to the hint.
                                final Rectangle r = WindowUtils.
                                        computeTextPopupBounds(
                                                HELPONSELECTIONSIZE, HELPONSELECTIONSIZE, textAreaHost,
                                                WindowUtils.TextPopupLocation.ABOVE_PREFERRED);

                                HelpPopup.showHelp(textAreaHost, getHOSAccel(), r,
                                        funcCall.getFullyQualifiedFuncionName());
                            }
                        }, "FunctionHints:HelpHyperlink", "")});

        helpOnSelection.setBackground(HELP_STRIPE_COLOR);
        // The link text is two points smaller than the code font.
        helpOnSelection.setFont(fScrollPane.getFont().deriveFont((float) (f.getSize() - 2.0)));

        helpPanel.add(helpOnSelection, BorderLayout.EAST);
        helpPanel.setBorder(BorderFactory.createEmptyBorder(1, 3, 1, 3));
        helpPanel.setBackground(HELP_STRIPE_COLOR);
        this.setBorder(BorderFactory.createEmptyBorder(3, 3, 0, 0));
        this.setBackground(UIManager.getColor("ToolTip.background"));

        this.setBorder(BorderFactory.createLineBorder(Color.darkGray));
        this.add(fScrollPane, BorderLayout.CENTER);
        add(helpPanel, BorderLayout.SOUTH);
        // Neither the panel nor the scroll pane takes focus, so the editor keeps it until the text
        // pane is clicked.
        fScrollPane.setFocusable(false);
        this.setFocusable(false);
    }

    public JScrollPane getScrollPane() {
        return fScrollPane;
    }

    /**
     * The top-level ancestor exists only after createPopup has put the panel into a popup window.
     */
    public Window getPopupWindow() {
        return (Window) this.getTopLevelAncestor() ;
    }

    public String getContent() {
        return fContent;
    }

    public void createPopup(JTextComponent textAreaHost) {
        MPopup popup = MPopup.getResizablePopup(textAreaHost,
                this, 0, 0);
        popup.setSize(this.getPreferredSize());
        popup.setName("FunctionHints");
        // Runs after the popup is built so that a window exists; keeping it non-focusable lets
        // keystrokes continue to reach the editor.
        this.getPopupWindow().setFocusableWindowState(false);
    }

    /**
     * Takes the first global key binding the EMACS default set gives the help-on-selection action,
     * or null when there is none.
     */
    private static KeyStrokeList getHOSAccel() {
        ActionData ad = MatlabKeyBindings.getManager().getActionData(
                "help-on-selection");
        List actionGlobalKeyBindings = DefaultKeyBindingSet.EMACS.getActionGlobalKeyBindings(ad);
        if(!actionGlobalKeyBindings.isEmpty()) {
            return (KeyStrokeList) actionGlobalKeyBindings.get(0);
        } else {
            return null;
        }
    }
}
