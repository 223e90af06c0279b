// Stand-in for the platform's widget library (com.mathworks.widgets), written from its callers.
package com.mathworks.widgets;

public class HyperlinkLabel extends javax.swing.JPanel {

    /** One link: its text, what a click does, its name and accessible description. */
    public static class HyperlinkItem {
        private final String fText;
        private final java.awt.event.ActionListener fAction;
        private final String fName;
        private final String fDescription;

        public HyperlinkItem(String text, java.awt.event.ActionListener action, String name, String description) {
            fText = text;
            fAction = action;
            fName = name;
            fDescription = description;
        }

        public String getText() {
            return fText;
        }
    }

    /**
     * A line of text in which {0}, {1}, ... are links: each shows its item's text underlined in the
     * link colour, and a click runs the item's action.
     */
    public HyperlinkLabel(String pattern, HyperlinkItem[] items) {
        super(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));
        setOpaque(false);
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{(\\d+)\\}").matcher(pattern);
        int last = 0;
        while (m.find()) {
            if (m.start() > last) add(new javax.swing.JLabel(pattern.substring(last, m.start())));
            int i = Integer.parseInt(m.group(1));
            if (i < items.length) add(link(items[i]));
            last = m.end();
        }
        if (last < pattern.length()) add(new javax.swing.JLabel(pattern.substring(last)));
    }

    private javax.swing.JComponent link(final HyperlinkItem item) {
        final javax.swing.JLabel l = new javax.swing.JLabel("<html><u>" + item.fText + "</u></html>");
        l.setForeground(com.mathworks.services.ColorPrefs.getHyperlinkColor());
        l.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
        if (item.fName != null) l.setName(item.fName);
        if (item.fDescription != null) l.getAccessibleContext().setAccessibleDescription(item.fDescription);
        l.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent e) {
                if (item.fAction != null) item.fAction.actionPerformed(new java.awt.event.ActionEvent(l, java.awt.event.ActionEvent.ACTION_PERFORMED, item.fText));
            }
        });
        return l;
    }

    public void setFont(java.awt.Font font) {
        super.setFont(font);
        for (java.awt.Component c : getComponents()) c.setFont(font);
    }

    /** A label whose text is one link that runs the action. */
    public HyperlinkLabel(String text, java.awt.event.ActionListener action, String name, String description) {
        this("{0}", new HyperlinkItem(text, action, name, description));
    }

    public HyperlinkLabel(String pattern, HyperlinkItem item) {
        this(pattern, new HyperlinkItem[]{item});
    }
}
