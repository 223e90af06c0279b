// Stand-in for a commercial wizard dialog library (com.jidesoft.wizard), written from its callers.
package com.jidesoft.wizard;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.ButtonListener;
import com.jidesoft.dialog.ButtonNames;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageList;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A dialog that walks through the pages of a page list with Back and Next, and ends with the
 * Finish or Cancel action. The buttons are named BACK, NEXT, FINISH and CANCEL; the page showing
 * sets them through its button events.
 */
public class WizardDialog extends JDialog {
    private PageList fPages;
    private final JLabel fTitle = new JLabel();
    private final JPanel fCards = new JPanel(new CardLayout());
    private ButtonPanel fButtonPanel;
    private AbstractDialogPage fCurrent;
    private final JButton fBack = button(ButtonNames.BACK, "< Back");
    private final JButton fNext = button(ButtonNames.NEXT, "Next >");
    private final JButton fFinish = button(ButtonNames.FINISH, "Finish");
    private final JButton fCancel = button(ButtonNames.CANCEL, "Cancel");

    /** A page's button event, in the wizard's numbering (6999 show, 7000 hide, 7001 enable, 7002 disable, 7007 default), sets the button of that name. */
    private final ButtonListener fButtonEvents = e -> {
        Component b = fButtonPanel.getButtonByName(e.getButtonName());
        if (b == null) return;
        switch (e.getID()) {
            case 6999: b.setVisible(true); break;
            case 7000: b.setVisible(false); break;
            case 7001: b.setEnabled(true); break;
            case 7002: b.setEnabled(false); break;
            case 7007: if (b instanceof JButton) getRootPane().setDefaultButton((JButton) b); break;
        }
    };

    /** Where the dialog was placed last (null: not placed). */
    private Point fPlaced;

    public WizardDialog(Frame owner, String title) {
        super(owner, title, true);
        // Without a window manager, X reports the bounds that pack gave (0, 0) after a placing
        // that follows pack at once, and the dialog then takes itself for being at 0, 0 while it
        // shows where it was placed: the menus of its buttons would open at the top of the
        // screen. Once open, the dialog takes the place it was given again.
        addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                if (fPlaced != null && !fPlaced.equals(getLocation())) setLocation(fPlaced.x, fPlaced.y);
            }
        });
        fBack.setAction(new AbstractAction("< Back") {
            public void actionPerformed(ActionEvent e) { move(-1); }
        });
        fNext.setAction(new AbstractAction("Next >") {
            public void actionPerformed(ActionEvent e) { move(1); }
        });
        fBack.setName(ButtonNames.BACK);
        fNext.setName(ButtonNames.NEXT);
        getContentPane().setLayout(new BorderLayout());
        fTitle.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        getContentPane().add(fTitle, BorderLayout.NORTH);
        getContentPane().add(fCards, BorderLayout.CENTER);
    }

    public void setLocation(int x, int y) {
        fPlaced = new Point(x, y);
        super.setLocation(x, y);
    }

    private static JButton button(String name, String text) {
        JButton b = new JButton(text);
        b.setName(name);
        return b;
    }

    /** The dialog's buttons: Back, Next, Finish, Cancel. */
    public ButtonPanel createButtonPanel() {
        ButtonPanel panel = new ButtonPanel();
        panel.addButton(fBack);
        panel.addButton(fNext);
        panel.addButton(fFinish);
        panel.addButton(fCancel, ButtonPanel.CANCEL_BUTTON);
        return panel;
    }

    public void setPageList(PageList pages) {
        fPages = pages;
    }

    public PageList getPageList() {
        return fPages;
    }

    public AbstractDialogPage getCurrentPage() {
        return fCurrent;
    }

    public void setFinishAction(Action action) {
        fFinish.setAction(action);
        fFinish.setName(ButtonNames.FINISH);
    }

    public void setCancelAction(Action action) {
        fCancel.setAction(action);
        fCancel.setName(ButtonNames.CANCEL);
    }

    public void setContentSize(Dimension size) {
        fCards.setPreferredSize(size);
    }

    /** Tells the page showing that it closes; true (a page of this wizard cannot refuse). */
    public boolean closeCurrentPage() {
        if (fCurrent != null) {
            fCurrent.firePageEvent(PageEvent.PAGE_CLOSING);
            fCurrent.firePageEvent(PageEvent.PAGE_CLOSED);
        }
        return true;
    }

    public void pack() {
        if (fButtonPanel == null) {
            fButtonPanel = createButtonPanel();
            fButtonPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
            getContentPane().add(fButtonPanel, BorderLayout.SOUTH);
        }
        if (fCurrent == null && fPages != null && fPages.getPageCount() > 0) show(fPages.getPage(0));
        super.pack();
    }

    private void move(int step) {
        if (fPages == null || fCurrent == null) return;
        int next = fPages.getPageIndexByFullTitle(fCurrent.getFullTitle()) + step;
        if (next < 0 || next >= fPages.getPageCount()) return;
        closeCurrentPage();
        show(fPages.getPage(next));
    }

    private void show(AbstractDialogPage page) {
        if (fCurrent != null && fButtonPanel != null) fCurrent.removeButtonListener(fButtonEvents);
        fCurrent = page;
        fPages.setCurrentPage(page);
        page.initialize();
        String key = page.getFullTitle();
        if (page.getParent() != fCards) fCards.add(page, key);
        ((CardLayout) fCards.getLayout()).show(fCards, key);
        fTitle.setText(page.getTitle());
        int index = fPages.getPageIndexByFullTitle(key);
        fBack.setEnabled(index > 0);
        fNext.setEnabled(index < fPages.getPageCount() - 1);
        // a button that the last page hid shows again on the page before it
        fBack.setVisible(true);
        fNext.setVisible(true);
        fFinish.setVisible(true);
        if (fButtonPanel != null) page.addButtonListener(fButtonEvents);
        page.firePageEvent(PageEvent.PAGE_OPENED);
        if (page instanceof AbstractWizardPage) ((AbstractWizardPage) page).setupWizardButtons();
    }
}
