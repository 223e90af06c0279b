/*
 * Runs the single function-hint popup shared by every editor, with all state held in static
 * fields. Typing reaches openFunctionHints, which filters keys and cancels stale work. When the
 * code ends in a trigger character, it starts a one-shot timer. When the timer fires, or at once
 * if the popup is already showing, the request goes to a QueuedMatlabWorker. triggerPopup then
 * records the host, content and call, sizes and places the window below the trigger point, and
 * attaches listeners that hide it. hidePopup, hidePopupWindow and cleanUp undo this by removing
 * those listeners and clearing sHost, so only one host is tracked at a time.
 */
package com.mathworks.mde.functionhints;

import com.mathworks.mlwidgets.help.HelpUtils;
import com.mathworks.mlwidgets.help.functioncall.MFunctionCall;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.services.FontPrefs;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.desk.DTRootPane;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.text.JTextComponent;

public class FunctionHints {

    private static MFunctionCall sFunctionCall;
    /**
     * Set true only once triggerPopup has shown the window, and false in hidePopupWindow; every
     * isOpen check reads it.
     */
    private static boolean sIsVisible = false;
    private static FocusAdapter sFocusListener = null;
    private static AncestorListener sAncestorListener = null;
    private static ComponentListener sComponentListener = null;
    private static MouseListener sMouseListener = null;
    /**
     * Screen point near which the popup is placed; it stays at (0, 0) until the first
     * triggerPopup.
     */
    private static Point sLastTriggerPoint = new Point(0, 0);
    private static String sMCode;
    /**
     * Editor the popup is attached to; getLineHeight and cleanUp read it, so it must be set while
     * the popup is open.
     */
    static JTextComponent sHost;
    private static FunctionHintsContent sCurrentPopupPanel;
    private static QueuedMatlabWorker sQueuedMatlabWorker;

    private static PopupTimer sTimer = null;
    private static int TIMERDELAY = 1100;
    /**
     * Maximum popup height in code-font lines; the window is clipped to this many line heights in
     * triggerPopup.
     */
    private static int MAXLINES = 14;

    private static char[] TRIGGER_CHARS = {'('};
    private static int[] NAVIGATION_IDS = {KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT,
            KeyEvent.VK_KP_LEFT, KeyEvent.VK_KP_RIGHT, KeyEvent.VK_ENTER,
            KeyEvent.VK_BACK_SPACE, KeyEvent.VK_DELETE};

    private static int[] ACTION_IDS = {KeyEvent.VK_ESCAPE, KeyEvent.VK_END, KeyEvent.VK_HOME, KeyEvent.VK_TAB};

    public static boolean isTrigger(char ch) {
        for (char eachChar : TRIGGER_CHARS) {
            if (eachChar == ch) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNavigation(int keyId) {
        for (int eachKey : NAVIGATION_IDS) {
            if (eachKey == keyId) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAction(int keyId) {
        for (int eachKey : ACTION_IDS) {
            if (eachKey == keyId) {
                return true;
            }
        }
        return false;
    }

    public static String[] getClassNames() {
        return new String[0];
    }

    public static void openFunctionHints(final JTextComponent textAreaHost, String currentCode, ActionEvent e) {

        if (!HelpUtils.isDocInstalled()) {
            return;
        }

        // Same host, same code and already showing means nothing new to show.
        if (sHost == textAreaHost && currentCode != null && currentCode.equals(sMCode) && isOpen()) {
            return;
        }

        int keyId = -1;
        String command = null;
        if (e != null) {
            command = e.getActionCommand();
        }
        if (command != null && command.length() > 0) {
            // The first character of the action command is taken as a key code, so a typed Enter
            // arrives as "\n" with value 10 and matches KeyEvent.VK_ENTER.
            keyId = command.charAt(0);
        }
        // Navigation and action keys only suppress the popup while it is closed; while it is open
        // they fall through, so the hint can be refreshed.
        if (keyId >= 0 && !isOpen()) {
            if (command != null && (isAction(keyId) || isNavigation(keyId)
                    || command.equals("caret-backward") || command.equals("caret-forward"))) {
                hidePopup();
                return;
            }
        }

        // Escape closes the popup whether or not it is open, and also stops any pending timer or
        // worker.
        if (keyId == KeyEvent.VK_ESCAPE) {
            hidePopup();
            return;
        }

        if (sQueuedMatlabWorker != null && sQueuedMatlabWorker.isBusy()) {
            // A busy worker for the same code and host is left to finish. Different input cancels
            // it so stale results are not shown. A null currentCode matches only a null worker code.
            if (!(currentCode == null ? sQueuedMatlabWorker.getMCode() == null : currentCode.equals(sQueuedMatlabWorker.getMCode()))
                    || sQueuedMatlabWorker.getTextAreaHost() != textAreaHost) {
                sQueuedMatlabWorker.cancel();
            } else {
                return;
            }
        }

        // One timer is reused for all hosts; setProperties retargets it to the latest host and
        // code.
        if (sTimer == null) {
            sTimer = new PopupTimer(textAreaHost, currentCode);
        } else {
            sTimer.setProperties(textAreaHost, currentCode);
        }

        // An open popup is refreshed at once without the delay. A closed one is only scheduled
        // when the code ends in a trigger character such as "(", and any other input stops a
        // pending schedule.
        if (isOpen()) {
            sTimer.stop();
            updatePopupAsynchronous(textAreaHost, currentCode);
        } else {
            if (currentCode == null || currentCode.length() <= 0 || !isTrigger(currentCode.charAt(currentCode.length() - 1))) {
                sTimer.stop();
            } else {
                sTimer.restart();
            }
        }
    }

    public static void openFunctionHints(final JTextComponent textAreaHost, String currentCode) {
        openFunctionHints(textAreaHost, currentCode, null);
    }

    /**
     * Acts as a toggle: a call while the popup is open just closes it. Otherwise it skips the
     * timer and cancels any busy worker before the synchronous update.
     */
    public static void openFunctionHintsSynchronously(final JTextComponent textAreaHost, String currentCode) {
        if (isOpen()) {
            hidePopup();
            return;
        }

        if (!HelpUtils.isDocInstalled()) {
            return;
        }

        if (sTimer != null) {
            sTimer.stop();
        }

        if (currentCode != null && currentCode.equals(sMCode) && sHost == textAreaHost && isOpen()) {
            return;
        }

        if (sQueuedMatlabWorker != null && sQueuedMatlabWorker.isBusy()) {
            sQueuedMatlabWorker.cancel();
        }

        updatePopupSynchronous(textAreaHost, currentCode);
    }

    /**
     * Cancels in-flight work and the pending timer before closing the window, so neither can
     * reopen the popup afterwards.
     */
    public static void hidePopup() {
        if (sQueuedMatlabWorker != null && sQueuedMatlabWorker.isBusy()) {
            sQueuedMatlabWorker.cancel();
        }
        if (sTimer != null) {
            sTimer.stop();
        }
        if (isOpen()) {
            hidePopupWindow();
        }
    }

    public static boolean isOpen() {
        return sIsVisible;
    }

    /**
     * A running timer counts as opening, because the popup will be requested when it fires.
     */
    public static boolean isOpenOrOpening() {
        return (sTimer != null && sTimer.isRunning()) || isOpen();
    }

    public static void dispatchKeyEventToScrollPane(ActionEvent e) {
        int keyCode;
        if (e.getActionCommand().equals("page-down")) {
            keyCode = KeyEvent.VK_PAGE_DOWN;
        } else if (e.getActionCommand().equals("page-up")) {
            keyCode = KeyEvent.VK_PAGE_UP;
        } else {
            return;
        }
        dispatchKeyEventToScrollPane(e, keyCode);
    }

    /**
     * Looks up the action the popup's scroll pane binds to the unmodified key, retargets the event
     * to the scroll pane and runs that action, so the popup scrolls by a page. Closed popups are
     * ignored.
     */
    public static void dispatchKeyEventToScrollPane(ActionEvent e, int keyCode) {
        if (!isOpen()) {
            return;
        }
        ActionListener al = sCurrentPopupPanel.getScrollPane().
                getActionForKeyStroke(KeyStroke.getKeyStroke(keyCode, 0));
        e.setSource(sCurrentPopupPanel.getScrollPane());
        al.actionPerformed(e);
    }

    static String getFunctionName() {
        if (sFunctionCall != null) {
            return sFunctionCall.getFunctionName();
        }
        return null;
    }

    static String getFullyQualifiedFuncionName() {
        if (sFunctionCall != null) {
            return sFunctionCall.getFullyQualifiedFuncionName();
        }
        return null;
    }

    static MFunctionCall getMFunctionCall() {
        return sFunctionCall;
    }

    static Point getLastTriggerPoint() {
        return sLastTriggerPoint;
    }

    static Point getLocation() {
        if (sIsVisible) {
            return sCurrentPopupPanel.getPopupWindow().getLocation();
        }
        return null;
    }

    static String getContent() {
        if (sIsVisible) {
            return sCurrentPopupPanel.getContent();
        }
        return null;
    }

    private static int getLineHeight() {
        Font f = FontPrefs.getCodeFont();
        // Needs sHost to be set, so it is only valid while a popup is being shown.
        return sHost.getFontMetrics(f).getHeight();
    }

    static void triggerPopup(JTextComponent textAreaHost, FunctionHintsContent functionPanel,
                             MFunctionCall functionCall, String mCode, Point lastTriggerPoint, boolean force) {
        // A pending timer means newer input is waiting, so this older result is dropped.
        if (sTimer != null && sTimer.isRunning()) {
            return;
        }
        sHost = textAreaHost;
        sCurrentPopupPanel = functionPanel;
        sMCode = mCode;
        sLastTriggerPoint = lastTriggerPoint;
        sFunctionCall = functionCall;

        // Showing needs either force or the host to still own focus; otherwise the state is
        // recorded but no window appears and sIsVisible stays false.
        if (force || (sHost != null && sHost.isFocusOwner())) {

            sCurrentPopupPanel.createPopup(sHost);

            Window f = sCurrentPopupPanel.getPopupWindow();
            Rectangle size = f.getBounds();
            Dimension d;
            // Caps the height at MAXLINES line heights; with a 17-pixel line the cap is 238, so a
            // 300-pixel window is cut to 238 and the scroll pane takes the rest.
            if (size.height > MAXLINES * getLineHeight()) {
                d = new Dimension(size.width, MAXLINES * getLineHeight());
                f.setSize(d);
            } else {
                d = new Dimension(size.width, size.height);
            }
            // Fits the window on the screen nearest the trigger point, preferring the area below
            // it, with the line height used as the offset from the text line.
            Rectangle bounds = WindowUtils.computeTextPopupBounds(WindowUtils.
                    getScreenBoundsWithOrNearestToPoint(
                            sLastTriggerPoint), d, d,
                    new Point(sLastTriggerPoint.x, sLastTriggerPoint.y),
                    getLineHeight(),
                    WindowUtils.TextPopupLocation.BELOW_PREFERRED);

            f.setLocation(bounds.x, bounds.y);
            f.show();
            // The flag is set before the listeners are attached; each of them checks or triggers
            // hidePopup, which depends on it.
            sIsVisible = true;
            addFunctionHintsFocusListener();
            addFunctionHintsAncestorListener();
            addFunctionHintsComponentListener();
            addFunctionHintsMouseListener();
        }
    }

    static void hidePopupWindow() {
        // cleanUp runs first and clears sHost, so the host's listeners are gone before the window
        // is disposed.
        cleanUp();
        if (sCurrentPopupPanel != null && sCurrentPopupPanel.getPopupWindow() != null) {
            sCurrentPopupPanel.getPopupWindow().setVisible(false);
            sCurrentPopupPanel.getPopupWindow().dispose();
        }
        sIsVisible = false;
        sCurrentPopupPanel = null;
    }

    private static void updatePopupAsynchronous(final JTextComponent textAreaHost, final String currentCode) {
        if (sQueuedMatlabWorker == null) {
            sQueuedMatlabWorker = new QueuedMatlabWorker();
        }
        // A busy worker gets the request queued behind its current job instead of starting a
        // second one.
        if (sQueuedMatlabWorker.isBusy()) {
            sQueuedMatlabWorker.queueAsynchronous(currentCode, textAreaHost);
        } else {
            sQueuedMatlabWorker.startAsynchronous(currentCode, textAreaHost);
        }
    }

    private static void updatePopupSynchronous(final JTextComponent textAreaHost, final String currentCode) {
        if (sQueuedMatlabWorker == null) {
            sQueuedMatlabWorker = new QueuedMatlabWorker();
        }
        if (sQueuedMatlabWorker.isBusy()) {
            sQueuedMatlabWorker.cancel();
        }
        // startSynchronous is called on the class rather than the instance, after any busy job has
        // been cancelled.
        QueuedMatlabWorker.startSynchronous(currentCode, textAreaHost);
    }

    private static void addFunctionHintsFocusListener() {
        if (sFocusListener == null) {
            sFocusListener = new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    if (!isOpen()) {
                        return;
                    }
                    // Focus moving into the popup itself, or into one of its children, is not a
                    // reason to close it.
                    Window f = sCurrentPopupPanel.getPopupWindow();
                    Component c = e.getOppositeComponent();
                    // On Linux a temporary focus loss with no opposite component is ignored and
                    // leaves the popup open.
                    if (c == null && e.isTemporary() && PlatformInfo.isLinux()) {
                        return;
                    }
                    if (c == null || (c != f && !SwingUtilities.isDescendingFrom(c, f))) {
                        // On macOS, focus that moves to a DTRootPane also leaves the popup open.
                        if (!(c instanceof DTRootPane) || !PlatformInfo.isMacintosh()) {
                            if (sQueuedMatlabWorker != null && sQueuedMatlabWorker.isBusy()) {
                                sQueuedMatlabWorker.cancel();
                            }
                            hidePopup();
                        }
                    }
                }
            };
        }
        // Removing the listener before adding it keeps exactly one copy registered, even across
        // repeated shows.
        sHost.removeFocusListener(sFocusListener);
        sHost.addFocusListener(sFocusListener);
    }

    private static void addFunctionHintsMouseListener() {

        if (sMouseListener == null) {
            sMouseListener = new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    hidePopup();
                }
            };
        }
        // The mouse, component and ancestor listeners are added only when they are not already on
        // the host, so a press, a move or resize, or an ancestor change each calls hidePopup once.
        MouseListener[] listeners = sHost.getMouseListeners();
        for (MouseListener listener : listeners) {
            if (listener == sMouseListener) {
                return;
            }
        }
        sHost.addMouseListener(sMouseListener);
    }

    private static void addFunctionHintsComponentListener() {

        if (sComponentListener == null) {
            sComponentListener = new ComponentAdapter() {
                public void componentMoved(ComponentEvent e) {
                    hidePopup();
                }

                public void componentResized(ComponentEvent e) {
                    hidePopup();
                }
            };
        }
        ComponentListener[] listeners = sHost.getComponentListeners();
        for (ComponentListener listener : listeners) {
            if (listener == sComponentListener) {
                return;
            }
        }
        sHost.addComponentListener(sComponentListener);
    }

    private static void addFunctionHintsAncestorListener() {

        if (sAncestorListener == null) {
            sAncestorListener = new AncestorListener() {
                public void ancestorAdded(AncestorEvent e) {
                }

                public void ancestorMoved(AncestorEvent e) {
                    hidePopup();
                }

                public void ancestorRemoved(AncestorEvent e) {
                    hidePopup();
                }
            };
        }
        AncestorListener[] listeners = sHost.getAncestorListeners();
        for (AncestorListener listener : listeners) {
            if (listener == sAncestorListener) {
                return;
            }
        }
        sHost.addAncestorListener(sAncestorListener);
    }

    /**
     * Detaches every listener from the host and nulls the shared instances, so the next show
     * builds fresh ones. sHost must be non-null on entry.
     */
    private static void cleanUp() {

        sHost.removeFocusListener(sFocusListener);
        sHost.removeAncestorListener(sAncestorListener);
        sHost.removeComponentListener(sComponentListener);
        sHost.removeMouseListener(sMouseListener);
        sFocusListener = null;
        sAncestorListener = null;
        sComponentListener = null;
        sMouseListener = null;
        sHost = null;
    }

    /**
     * Single-shot timer that fires TIMERDELAY milliseconds (1100) after its last restart, and
     * remembers the host and code of the most recent request.
     */
    private static class PopupTimer extends Timer {

        private JTextComponent iTextAreaHost;
        private String iMCode;

        public PopupTimer(final JTextComponent textAreaHost, String currentCode) {
            super(TIMERDELAY, null);
            setRepeats(false);
            iTextAreaHost = textAreaHost;
            iMCode = currentCode;
            addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent actionEvent) {
                    openPopup();
                }
            });
        }

        void setProperties(JTextComponent textAreaHost, String currentCode) {
            iTextAreaHost = textAreaHost;
            iMCode = currentCode;
        }

        void openPopup() {

            // An open popup is always refreshed. A closed one is only requested when MFunctionCall
            // accepts the code as a valid opening string.
            if (isOpen() || MFunctionCall.isValidOpeningString(iMCode)) {
                FunctionHints.updatePopupAsynchronous(iTextAreaHost, iMCode);
            }
        }
    }
}
