// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class MJUtilities {

    public static boolean isRightMouseButton(java.awt.event.MouseEvent e) {
        return javax.swing.SwingUtilities.isRightMouseButton(e);
    }

    public static void runOnEventDispatchThread(Runnable r) {
        if (java.awt.EventQueue.isDispatchThread()) r.run();
        else java.awt.EventQueue.invokeLater(r);
    }

    public static boolean isPopupPrecursor(java.awt.event.MouseEvent e) {
        return e.getID() == java.awt.event.MouseEvent.MOUSE_PRESSED && javax.swing.SwingUtilities.isRightMouseButton(e);
    }

    public static boolean isMacintoshPopupTrigger(java.awt.event.MouseEvent e) {
        return e.isControlDown() && javax.swing.SwingUtilities.isLeftMouseButton(e) && System.getProperty("os.name", "").startsWith("Mac");
    }

    public static int getCaretBlinkRate() {
        Object rate = javax.swing.UIManager.get("TextArea.caretBlinkRate");
        return rate instanceof Integer ? (Integer) rate : 500;
    }

    public static boolean isHighContrast() {
        Object hc = java.awt.Toolkit.getDefaultToolkit().getDesktopProperty("win.highContrast.on");
        return Boolean.TRUE.equals(hc);
    }

    /** The label for a common key, e.g. "labelHelp" gives "Help". */
    public static String intlString(String key) {
        return java.util.ResourceBundle.getBundle("com.mathworks.mwswing.resources.RES_Labels").getString(key);
    }

    public static int getRadioButtonIndent() {
        return 20;
    }
    public static void initJIDE() {}
    /** The label without a bracketed mnemonic such as "(&R)" and without mnemonic ampersands ("&&" stays one "&"). */
    public static java.lang.String exciseBracketMnemonic(java.lang.String text) {
        return text == null ? null : exciseAmpersand(text.replaceAll("\\s*[(\\[]&[^)\\]]*[)\\]]", ""));
    }
    /** The width of a check box's box and gap, so text below can line up with its label. */
    public static int getCheckBoxIndent() {
        javax.swing.Icon icon = javax.swing.UIManager.getIcon("CheckBox.icon");
        return (icon != null ? icon.getIconWidth() : 13) + 4;
    }
    /** The label without its mnemonic marker ("&Send" gives "Send"). */
    public static java.lang.String exciseMnemonic(java.lang.String text) { return exciseAmpersand(text); }
    /** The character that follows the label's single "&", or 0 when it has none. */
    public static char findMnemonic(java.lang.String text) {
        int i = text == null ? -1 : text.replace("&&", "\u0000\u0000").indexOf('&');
        return i >= 0 && i + 1 < text.length() ? text.charAt(i + 1) : 0;
    }
    public static void assertIsEventThread() {  }
    /** The label without its mnemonic ampersands ("&&" stands for one "&"). */
    public static java.lang.String exciseAmpersand(java.lang.String text) {
        return text == null ? null : text.replace("&&", "\u0000").replace("&", "").replace("\u0000", "&");
    }

    /** True when the screen devices are more than one monitor. */
    public static boolean hasMultipleMonitors() {
        return !java.awt.GraphicsEnvironment.isHeadless()
                && java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices().length > 1;
    }

    /** Runs the runnable with the parameter on the Swing event thread, at once when already there. */
    public static <T> void runOnEventDispatchThread(final com.mathworks.util.ParameterRunnable<T> runnable, final T parameter) {
        runOnEventDispatchThread(new Runnable() {
            public void run() {
                runnable.run(parameter);
            }
        });
    }

    /** Page Up and Page Down move the selection of the list (the keys the Mac look leaves unbound). */
    public static void addPageKeyBindingsToMacJList(javax.swing.JList list) {
        list.getInputMap().put(javax.swing.KeyStroke.getKeyStroke("PAGE_UP"), "scrollUp");
        list.getInputMap().put(javax.swing.KeyStroke.getKeyStroke("PAGE_DOWN"), "scrollDown");
    }

    /** True when an assistive technology (e.g. a screen reader) is configured for the JVM. */
    public static boolean isAssistiveTechAvailable() {
        String at = System.getProperty("javax.accessibility.assistive_technologies");
        return at != null && !at.trim().isEmpty();
    }

    /** The component's key bindings follow the manager's bindings of the context (as the manager gives them now). */
    public static void registerWithKeyBindingManager(javax.swing.JComponent c, com.mathworks.mwswing.binding.KeyBindingManager manager, String context) {
        manager.addKeyBindingsWithTag(context, "Component", c.getInputMap());
    }

    public static void invokeLater(Runnable r) {
        javax.swing.SwingUtilities.invokeLater(r);
    }

    /** The bounds of the default screen without its task bars. */
    public static java.awt.Rectangle getScreenBounds() {
        if (java.awt.GraphicsEnvironment.isHeadless()) return new java.awt.Rectangle(0, 0, 1024, 768);
        return java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
    }
    /** The point moved so that a window of the size, less the margin, lies on the screen. */
    public static java.awt.Point ensureOnScreen(java.awt.Point p, java.awt.Dimension size, int margin) {
        java.awt.Rectangle s = getScreenBounds();
        int x = Math.max(s.x + margin, Math.min(p.x, s.x + s.width - size.width - margin));
        int y = Math.max(s.y + margin, Math.min(p.y, s.y + s.height - size.height - margin));
        return new java.awt.Point(x, y);
    }
    /** Sounds the system beep. */
    public static void beep() { java.awt.Toolkit.getDefaultToolkit().beep(); }
}
