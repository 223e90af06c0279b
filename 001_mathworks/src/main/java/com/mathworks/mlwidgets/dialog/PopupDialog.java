/*
 * Shows a panel of collapsible titled sections and an OK/Cancel bar inside a popup menu. While
 * fLocked is set, the menu ignores visibility changes, so it stays open while a child dialog or
 * file chooser takes focus. The OK button, the cancel button and dismissal of the popup share the
 * fOkRan and fCancelRan flags, so only one of the two callbacks ever runs, and only once. Call
 * addSection first, then addOkCancelButtons, then show; setOkEnabled needs the buttons to exist.
 */
package com.mathworks.mlwidgets.dialog;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.mathworks.common.icons.DocumentIcon;
import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFileChooser;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.util.tree.TreeUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class PopupDialog {
    /**
     * Used for the container and for every section panel, so the sections blend into the popup.
     */
    private static final Color BACKGROUND_COLOR = ColorUtils.convertToCurrentColorScheme(new Color(242,
                                                                                                  241,
                                                                                                  246),
                                                                                        UIManager.getColor("control"));
    /**
     * Shared constraints for the single column; gridy goes up after each row, so sections and then
     * the button bar stack downward.
     */
    private final GridBagConstraints fConstraints;

    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.dialog.resources.RES_dialog");

    private final MJPanel fComponent;
    /**
     * While locked, every setVisible call is ignored, so the popup can be neither hidden nor
     * shown.
     */
    private final MJPopupMenu fMenu = new MJPopupMenu() {
        public void setVisible(boolean b) {
            if (!fLocked) {
                super.setVisible(b);
            }
        }
    };

    private MJButton fOkButton;
    /**
     * Makes sure the content panel is added to the menu only once, however often show is called.
     */
    private boolean fAdded;

    /**
     * Neither flag is ever reset, so OK or cancel code runs at most once per instance.
     */
    private boolean fCancelRan;
    private boolean fOkRan;

    private boolean fLocked;

    public PopupDialog() {
        fComponent = new MJPanel(new GridBagLayout());
        fComponent.setBackground(BACKGROUND_COLOR);
        fConstraints = new GridBagConstraints();
        fConstraints.gridx = 0;
        fConstraints.gridy = 0;
        fConstraints.anchor = GridBagConstraints.WEST;
        fConstraints.insets = new Insets(4, 4, 4, 4);
        fConstraints.weightx = 1;
        fConstraints.weighty = 0;
        fConstraints.fill = GridBagConstraints.HORIZONTAL;
    }

    /**
     * Each section adds two rows: the label at left inset 4, and the panel indented to 21 so it
     * sits under the label text. For example, the first call fills rows 0 and 1 and the second
     * call fills rows 2 and 3.
     */
    public void addSection(String label, MJPanel panel) {
        panel.setBackground(BACKGROUND_COLOR);
        fComponent.add(new SectionLabel(label,panel), fConstraints);
        fConstraints.gridy++;

        fConstraints.insets = new Insets(4, 21, 4, 4);
        fComponent.add(panel, fConstraints);
        fConstraints.insets = new Insets(4, 4, 4, 4);
        fConstraints.gridy++;
    }

    /**
     * windowClosed fires only once the dialog is disposed, so a dialog that is merely hidden
     * leaves the popup locked.
     */
    public void showWithoutClosing(MJDialog dialog) {
        fLocked = true;
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent event) {
                fLocked = false;
            }
        });
        dialog.show();
    }

    /**
     * Creates a file chooser that keeps the popup menu locked open while its dialog is shown.
     */
    public MJFileChooser createFileChooser() {
        return new MJFileChooser() {
            public int showDialog(final Component parent, final String approveButtonText) {
                fLocked = true;
                // The super call blocks until the chooser closes, so the lock covers the whole
                // time the chooser is shown.
                final int actionValue = super.showDialog(parent, approveButtonText);
                fLocked = false;
                return actionValue;
            }

        };

    }

    protected void lock() {
        fLocked = true;
    }
    protected void unlock() {
        fLocked = false;
    }

    /**
     * Enter is bound only on components that already exist, so every section must be added before
     * this call.
     */
    public void addOkCancelButtons(final Runnable argOkCode, final Runnable argCancelCode) {
        final MJAbstractAction okAction = new MJAbstractAction(sRes.getString("button.ok")) {
            public void actionPerformed(final ActionEvent event) {
                if (!fOkRan && !fCancelRan) {
                    fOkRan = true;
                    // The lock is cleared before the callback runs, so the callback can hide the
                    // popup.
                    fLocked = false;

                    argOkCode.run();
                }
            }
        };

        fOkButton = new MJButton(okAction);
        final MJButton cancelButton = new MJButton(sRes.getString("button.cancel"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                if (!fCancelRan && !fOkRan) {
                    fCancelRan = true;
                    fLocked = false;

                    argCancelCode.run();
                }
            }
        });

        final JComponent buttonBar =
            ButtonBarFactory.buildOKCancelBar(fOkButton, cancelButton);
        buttonBar.setOpaque(false);

        fComponent.add(buttonBar, fConstraints);
        fConstraints.gridy++;

        // popupMenuCanceled fires when the popup is dismissed without a button, and that is
        // treated as cancel under the same run-once guard.
        fMenu.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(final PopupMenuEvent e) {
            }

            public void popupMenuWillBecomeInvisible(final PopupMenuEvent e) {
            }

            public void popupMenuCanceled(final PopupMenuEvent e) {
                if (!fCancelRan && !fOkRan) {
                    fCancelRan = true;
                    fLocked = false;

                    argCancelCode.run();
                }
            }
        });

        // Bind Enter to the OK action on every component in the panel
        for (final JComponent component :
                (Collection<JComponent>) (Collection) TreeUtils.findComponents(fComponent, JComponent.class)) {
            // The binding goes into each component's focused input map, so Enter triggers OK only
            // while one of these components has focus.
            component.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                               "ok");
            component.getActionMap().put("ok", okAction);
        }

    }

    /**
     * Clicking the label shows or hides its panel. The arrow icon follows the panel's visibility,
     * and the popup is resized to fit.
     */
    private class SectionLabel extends MJLabel {
        SectionLabel(String text, final MJPanel argPanel) {
            setFont(getFont().deriveFont(Font.BOLD, 12));
            setText(text);
            setIcon(DocumentIcon.BLACK_DOWN_ARROW.getIcon());

            argPanel.addComponentListener(new ComponentAdapter() {
                public void componentShown(final ComponentEvent event) {
                    setIcon(DocumentIcon.BLACK_DOWN_ARROW.getIcon());
                    // The popup is sized to the content's preferred size plus a 6 by 4 pixel
                    // margin; for example, 300 by 200 gives 306 by 204.
                    fMenu.setPopupSize(new Dimension((int)(fComponent.getPreferredSize().getWidth() + 6), (int)(fComponent.getPreferredSize().getHeight() + 4)));

                }

                public void componentHidden(final ComponentEvent event) {
                    setIcon(DocumentIcon.BLACK_RIGHT_ARROW.getIcon());
                    fMenu.setPopupSize(new Dimension((int)(fComponent.getPreferredSize().getWidth() + 6), (int)(fComponent.getPreferredSize().getHeight() + 4)));
                }
            });
            addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent event) {
                    if(argPanel.isVisible()) {
                        argPanel.setVisible(false);
                    }
                    else {
                        argPanel.setVisible(true);
                    }
                }
            });
        }
    }

    public void show(final Component invoker, final int x, final int y) {
        // The content is added on the first show, so every section and the buttons must be added
        // before then.
        if (!fAdded) {
            fMenu.add(fComponent);
            fAdded = true;
        }

        fMenu.show(invoker, x, y);
    }

    /**
     * Returns the popup menu itself, not the content panel.
     */
    public JComponent getComponent() {
        return fMenu;
    }

    public void hide() {
        // Has no effect while the popup is locked.
        fMenu.setVisible(false);
    }

    public void setOkEnabled(final boolean argOptionEnabled) {
        if (fOkButton == null) {
            throw new IllegalStateException("You must add ok/cancel buttons before " +
                                            "enabling or disabling the OK button");
        }

        fOkButton.setEnabled(argOptionEnabled);
    }
}
