/*
 * Supplies keyboard mnemonics for a desktop frame, on top of what the base provider gathers. At
 * the top level of the main frame it adds the login ("O") and search ("D") mnemonics and the
 * notification button's mnemonic, and on every frame it adds an invisible "F". Choosing "F" shows
 * a message overlay, and the next level offers the File letters plus "X" on the main frame. A
 * letter at that second level is looked up in a map of menu-item proxies whose actions are run
 * directly. The overlay shown for "F" stays up until an action runs or cancel is called, and both
 * of those remove it through hideMessage.
 */
package com.mathworks.mde.desk;

import com.mathworks.desktop.mnemonics.Mnemonic;
import com.mathworks.desktop.mnemonics.MnemonicPath;
import com.mathworks.desktop.mnemonics.MnemonicsManagers;
import com.mathworks.desktop.overlay.AnchorPosition;
import com.mathworks.desktop.overlay.Overlay;
import com.mathworks.desktop.overlay.OverlayConstraints;
import com.mathworks.desktop.overlay.OverlayManager;
import com.mathworks.desktop.overlay.OverlayManagers;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.components.TSUtil;
import com.mathworks.toolstrip.factory.ContextTargetingManager;
import com.mathworks.util.async.Status;
import com.mathworks.widgets.desk.DTFrame;
import com.mathworks.widgets.desk.DTMenuMergeTag;
import com.mathworks.widgets.desk.DTMnemonicsProvider;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class MLMnemonicsProvider extends DTMnemonicsProvider {

    // If a mnemonic appears here, it is handled specially by this class.
    private final static String[] FILE_MNEMONIC_TEXT = {
            "O",
            "C",
            "S",
            "A",
            "I",
            "W",
            "F",
            "H",
            "G",
            "P",
            "T"
    };

    // Action names the File menu mnemonics above are registered under; null entries have no named action.
    private final static String[] ACTION_NAME = {
            null, // Open is registered separately in the constructor.
            DTMenuMergeTag.CLOSE.toString(),
            DTMenuMergeTag.SAVE.toString(),
            DTMenuMergeTag.SAVE_AS.toString(),
            null,
            null,
            null,
            null,
            DTMenuMergeTag.PAGE_SETUP.toString(),
            DTMenuMergeTag.PRINT.toString(),
            DTMenuMergeTag.PRINT_SELECTION.toString()};

    /**
     * Maps a second-level letter to the proxy whose action runs for it; later puts replace the
     * loop's placeholders for "O", "I", "W", "F" and "H".
     */
    private Map<String, ItemProxy> fItemProxyMap = new HashMap<String, ItemProxy>();
    /**
     * Kept so dispose can unregister the Open proxy from the same manager it was registered with.
     */
    private ContextTargetingManager fTargetingManager;
    /**
     * Message overlay shown after "F"; null whenever no message is showing.
     */
    private Overlay fMessageOverlay;

    /**
     * The two static arrays are parallel: index i pairs a letter with the action name its proxy is
     * registered under, so both must keep the same length and order.
     */
    MLMnemonicsProvider(final DTFrame frame) {
        super(frame);

        // Put all of the possible menu items into the mnemonic system, this sets up the needed
        // mappings between desired mnemonic and action in the menu.
        for (int i = 0; i < FILE_MNEMONIC_TEXT.length; i++) {
            // A placeholder proxy carries a disabled no-op action, so select ignores its letter
            // unless that action gets replaced by an enabled one.
            ItemProxy itemProxy = new ItemProxy();
            frame.getTargetingManager().register(ACTION_NAME[i], itemProxy);
            fItemProxyMap.put(FILE_MNEMONIC_TEXT[i], itemProxy);
        }

        // Open is a toolstrip action, so register the desktop's open action so it can get found.
        final MLDesktop desk = (MLDesktop) frame.getDesktop();
        // Wraps the desktop's real Open action, so "O" works without any menu item.
        ItemProxy openProxy = new ItemProxy(desk.getOpenAction());
        fTargetingManager = frame.getTargetingManager();
        fTargetingManager.register(DTMenuMergeTag.OPEN.toString(), openProxy);
        fItemProxyMap.put("O", openProxy);

        fItemProxyMap.put("I", new ItemProxy(desk.getImportAction()));
        fItemProxyMap.put("W", new ItemProxy(desk.getSaveWorkspaceAction()));
        fItemProxyMap.put("F", new ItemProxy(desk.getPreferencesAction()));
        fItemProxyMap.put("H", new ItemProxy(desk.getSetPathAction()));

        // Only the main frame gets the Exit mnemonic.
        if (frame.isMainFrame()) {
            // Without this entry, "X" finds no proxy in select and falls through to the base
            // class.
            fItemProxyMap.put("X", new ItemProxy(desk.getQuitAction()));
        }
    }

    /**
     * Removes only the Open registration; the proxies registered in the constructor's loop stay
     * with the targeting manager.
     */
    public void dispose() {
        fTargetingManager.unregister(DTMenuMergeTag.OPEN.toString(), fItemProxyMap.get("O"));
    }

    @Override
    protected void gatherMnemonics(@NotNull MnemonicPath path, List<Mnemonic> mnemonics) {
        // Base mnemonics come first; the ones added below are appended after them.
        super.gatherMnemonics(path, mnemonics);

        // Conditionally add the login, search and notification mnemonics
        if (path.isEmpty() && fFrame.isMainFrame()) {
            if (LoginStatusIndicator.getInstanceNoCreate() != null) {
                final JComponent loginButtonsPanel = LoginStatusIndicator.getInstanceNoCreate().getComponent();
                mnemonics.add(new Mnemonic() {
                    @Override
                    @NotNull
                    public String getMnemonic() {
                        return "O";
                    }

                    @Nullable
                    public Point getLocationOnComponent() {
                        // Places the hint 12 pixels in from the left, at the panel's bottom edge.
                        return new Point(12, loginButtonsPanel.getHeight());
                    }

                    @Override
                    @NotNull
                    public JComponent getComponent() {
                        return loginButtonsPanel;
                    }
                });
            }
            final JComponent searchField = ((MLMainFrame) fFrame).getSearchComponent();
            if (searchField != null) {
                mnemonics.add(new Mnemonic() {
                    @Override
                    @NotNull
                    public String getMnemonic() {
                        return "D";
                    }

                    @NotNull
                    public Point getLocationOnComponent() {
                        return new Point(12, searchField.getHeight());
                    }


                    @Override
                    @NotNull
                    public JComponent getComponent() {
                        return searchField;
                    }
                });
            }
            TSButton notificationButton = ((MLMainFrame) fFrame).getNotificationButton();
            if (notificationButton != null) {
                mnemonics.add(notificationButton.getComponentMnemonic());
            }
        }

        if (path.isEmpty()) {
            // The invisible "F" has no location and points at the root pane, so choosing it is
            // recognised later only by its type.
            mnemonics.add(new InvisibleMnemonic("F"));
        } else if (path.getPath().size() == 1 && path.getPath().get(0) instanceof InvisibleMnemonic) {
            for (String mnemonicText : FILE_MNEMONIC_TEXT) {
                mnemonics.add(new InvisibleMnemonic(mnemonicText));
            }
            if (fFrame.isMainFrame()) {
                mnemonics.add(new InvisibleMnemonic("X"));
            }
        }
    }

    @Override
    @NotNull
    public Status<Component> select(@NotNull MnemonicPath path) {
        List<Mnemonic> mnemonics = path.getPath();
        // First in on the path: handle the top-level mnemonics; for "F" present a text message
        // to the user and grab the keyboard for input.
        if (mnemonics.size() == 1) {
            Mnemonic mnemonic = mnemonics.get(0);
            // Only the first character is switched on; letters not handled below fall through to
            // the base class's select.
            char mnenomic = mnemonic.getMnemonic().charAt(0);
            switch (mnenomic) {
                case 'D':
                    // Returns the search field in a Fail status; only "F" returns Success at this
                    // level.
                    return new Status.Fail<Component>(mnemonic.getComponent());
                case 'N':
                    // "N" is not added by gatherMnemonics here, so it arrives through the
                    // notification button's own mnemonic.
                    TSUtil.clickButton(((MLMainFrame) fFrame).getNotificationButton(), KeyStroke.getKeyStroke('N'));
                    return new Status.Fail<Component>(mnemonic.getComponent());
                case 'O':
                    // The login panel's first child is clicked only when it is visible and
                    // enabled, and is cast to AbstractButton to do so.
                    final Component c = mnemonic.getComponent().getComponents()[0];
                    if (c != null && c.isVisible() && c.isEnabled()) {
                        TSUtil.clickButton(((AbstractButton) c), KeyStroke.getKeyStroke('O'));
                    }
                    return new Status.Fail<Component>(mnemonic.getComponent());
                case 'F':
                    // If the root pane has no overlay manager, no message appears but "F" still
                    // returns Success, so the File letters are still offered.
                    final OverlayManager overlayManager = OverlayManagers.get(fFrame.getRootPane());
                    if (overlayManager != null) {
                        final LegacyMessagePanel overlayPanel = new LegacyMessagePanel();
                        final Dimension preferredSize = overlayPanel.getPreferredSize();
                        fMessageOverlay = overlayManager.addOverlay(
                                overlayPanel,
                                new OverlayConstraints(fFrame.getRootPane(),
                                        AnchorPosition.NORTHWEST, 0, 0,
                                        preferredSize.width, preferredSize.height, 1000, Overlay.Mode.AUTO));
                        // Focus goes to the message text area, so the next keystroke is typed
                        // there.
                        overlayPanel.requestFocusInWindow();
                    }
                    return new Status.Success<Component>(mnemonic.getComponent());
            }
            // Second in on the path, run the action of the selected menu item.
        } else if (mnemonics.size() == 2 && mnemonics.get(0) instanceof InvisibleMnemonic) {
            Mnemonic mnemonic = mnemonics.get(1);
            // For example, Alt+F then S finds the proxy registered under the SAVE name; a letter
            // with no entry, or with a disabled action, goes to the base class.
            ItemProxy itemProxy = fItemProxyMap.get(mnemonic.getMnemonic());
            if (itemProxy != null) {
                Action action = itemProxy.getAction();
                if (action != null && action.isEnabled()) {
                    // Tell the toolstrip the action was processed before running it.
                    TSUtil.toolstripActionProcessed(mnemonic.getComponent());
                    hideMessage();
                    action.actionPerformed(new ActionEvent(fFrame, ActionEvent.ACTION_FIRST, ""));
                    // A Fail with no component is returned once the action has run.
                    return new Status.Fail<Component>(null);
                }
            }
        }
        return super.select(path);
    }

    /**
     * Removes the message and clears the shared mnemonics manager, whatever path was active.
     */
    public Status<Component> cancel(@NotNull MnemonicPath path) {
        hideMessage();
        MnemonicsManagers.get().clear();
        return new Status.Success<Component>();
    }

    /**
     * A JMenuItem only so it can be registered with the targeting manager; its Action is what
     * select reads.
     */
    private class ItemProxy extends JMenuItem {
        private ItemProxy(Action action) {
            setAction(action);
        }

        private ItemProxy() {
            this(new MJAbstractAction() {
                public void actionPerformed(ActionEvent e) {
                }
            });
            getAction().setEnabled(false);
        }
    }

    /**
     * Marks the File level: gatherMnemonics and select both recognise that level by checking for
     * this type.
     */
    private class InvisibleMnemonic implements Mnemonic {
        private final String iMnemonicText;

        private InvisibleMnemonic(String aMnemonicText) {
            iMnemonicText = aMnemonicText;
        }

        @NotNull
        public String getMnemonic() {
            return iMnemonicText;
        }

        @Nullable
        public Point getLocationOnComponent() {
            // No location, so no on-screen position is given for this mnemonic.
            return null;
        }

        @NotNull
        public JComponent getComponent() {
            return fFrame.getRootPane();
        }
    }

    /**
     * Safe to call repeatedly: the reference is cleared even when the overlay manager is gone, so
     * a second call does nothing.
     */
    private void hideMessage() {
        if (fMessageOverlay != null) {
            OverlayManager overlayManager = OverlayManagers.get(fFrame.getRootPane());
            if (overlayManager != null) {
                overlayManager.removeOverlay(fMessageOverlay);
            }
            fMessageOverlay = null;
        }
    }

    /**
     * Panel shown for "F": a bold "Alt+F:" heading above a read-only text area filled from the
     * resource string.
     */
    private class LegacyMessagePanel extends MJPanel {
        private final JTextArea iMessageArea;

        private LegacyMessagePanel() {
            super(new BorderLayout());
            setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createLineBorder(Color.darkGray),
                    BorderFactory.createEmptyBorder(4, 6, 4, 6)));
            final JLabel heading = new MJLabel("Alt+F:");
            heading.setFont(heading.getFont().deriveFont(Font.BOLD));
            heading.setOpaque(false);
            add(heading, BorderLayout.NORTH);
            iMessageArea = new MJTextArea();
            iMessageArea.setText(MLDesktop.sMLRes.getString("message.LegacyMnemonics"));
            iMessageArea.setEditable(false);
            iMessageArea.setOpaque(false);

            // The new map's arrow bindings shadow those in the parent, the area's original map, so
            // arrow keys don't move the caret while every other key keeps its original binding.
            InputMap inputMap = new InputMap();
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "noop");
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "noop");
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "noop");
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "noop");

            inputMap.setParent(iMessageArea.getInputMap(WHEN_FOCUSED));
            iMessageArea.setInputMap(WHEN_FOCUSED, inputMap);
            add(iMessageArea, BorderLayout.CENTER);
        }

        @Override
        public boolean requestFocusInWindow() {
            // Focus goes to the text area, where the arrow-key bindings are installed.
            return iMessageArea.requestFocusInWindow();
        }

        @Override
        public void paintComponent(final Graphics graphics) {
            // Fills the whole panel with a vertical gradient from (240,240,240) at the top to
            // (216,216,216) at the bottom, without calling super.
            Graphics2D g2d = (Graphics2D) graphics;
            g2d.setPaint(new GradientPaint(
                    0.0f, 0.0f, new Color(240, 240, 240),
                    0.0f, getHeight(), new Color(216, 216, 216)));
            g2d.fillRect(0, 0, getWidth(), getHeight());
        }
    }
}
