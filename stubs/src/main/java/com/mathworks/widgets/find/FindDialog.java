// Stand-in for the platform's find dialog (com.mathworks.widgets.find), written from its callers.
package com.mathworks.widgets.find;

public class FindDialog extends javax.swing.JDialog {
    

    private static boolean sReparenting;

    /** True while the dialog moves between windows (docking), when focus events are not the user's. */
    public static boolean isReparenting() {
        return sReparenting;
    }

    private static FindDialog sInstance;
    private final javax.swing.JTextField fFindField = new javax.swing.JTextField(24);
    private final javax.swing.JTextField fReplaceField = new javax.swing.JTextField(24);
    private final javax.swing.JCheckBox fMatchCase = new javax.swing.JCheckBox("Match case");
    private final javax.swing.JCheckBox fWholeWord = new javax.swing.JCheckBox("Whole word");
    private FindClientInterface fClient;

    private FindDialog(java.awt.Window owner) {
        super(owner, "Find", ModalityType.MODELESS);
        javax.swing.JPanel p = new javax.swing.JPanel(new java.awt.GridLayout(0, 2, 4, 4));
        p.add(new javax.swing.JLabel("Find what:"));
        p.add(fFindField);
        p.add(new javax.swing.JLabel("Replace with:"));
        p.add(fReplaceField);
        p.add(fMatchCase);
        p.add(fWholeWord);
        javax.swing.JButton next = new javax.swing.JButton("Find Next");
        javax.swing.JButton previous = new javax.swing.JButton("Find Previous");
        javax.swing.JButton replace = new javax.swing.JButton("Replace");
        javax.swing.JButton replaceAll = new javax.swing.JButton("Replace All");
        next.addActionListener(e -> { if (fClient != null) fClient.findForward(event(false)); });
        previous.addActionListener(e -> { if (fClient != null) fClient.findBack(event(true)); });
        replace.addActionListener(e -> { if (fClient != null) fClient.replace(event(false)); });
        replaceAll.addActionListener(e -> { if (fClient != null) fClient.replaceAll(event(false)); });
        p.add(next);
        p.add(previous);
        p.add(replace);
        p.add(replaceAll);
        p.setBorder(javax.swing.BorderFactory.createEmptyBorder(8, 8, 8, 8));
        setContentPane(p);
        getRootPane().setDefaultButton(next);
        pack();
    }

    /** The request the fields make: options bit 1 match case, 2 wrap round (always), 4 whole word, 8 backwards (kept as the find options). */
    private FindEvent event(boolean backwards) {
        FindPrefs.sOptions = 2 | (fMatchCase.isSelected() ? 1 : 0) | (fWholeWord.isSelected() ? 4 : 0);
        int options = FindPrefs.sOptions | (backwards ? 8 : 0);
        return new FindEvent(fFindField.getText(), fReplaceField.getText(), options);
    }

    /** Shows the find dialog for the client, with the text to find and the option bits. */
    /** As invoke(FindClientInterface, String, int), for callers whose values are typed loosely. */
    public static FindDialog invoke(java.lang.Object client, java.lang.Object text, java.lang.Object options) {
        return invoke((FindClientInterface) client, text == null ? null : text.toString(), options instanceof Number ? ((Number) options).intValue() : 0);
    }

    public static synchronized FindDialog invoke(FindClientInterface client, String text, int options) {
        java.awt.Component invoker = client.getInvoker();
        java.awt.Window owner = invoker == null ? null : javax.swing.SwingUtilities.getWindowAncestor(invoker);
        if (sInstance == null || sInstance.getOwner() != owner) {
            if (sInstance != null) sInstance.dispose();
            sInstance = new FindDialog(owner);
        }
        sInstance.fClient = client;
        if (text != null) sInstance.fFindField.setText(text);
        sInstance.fMatchCase.setSelected((options & 1) != 0);
        sInstance.fWholeWord.setSelected((options & 4) != 0);
        if (!java.awt.GraphicsEnvironment.isHeadless()) {
            sInstance.setLocationRelativeTo(invoker);
            sInstance.setVisible(true);
        }
        return sInstance;
    }

    /** The text to find. */
    public String getText() {
        return fFindField.getText();
    }
}
