// Stand-in for the platform's font widgets (com.mathworks.widgets.fonts), written from its callers.
package com.mathworks.widgets.fonts;

import java.awt.BorderLayout;
import java.awt.Font;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** Shows sample text in a font. */
public class FontSamplePanel {
    private final JPanel fPanel = new JPanel(new BorderLayout());
    private final JLabel fLabel = new JLabel("AaBbCcXxYyZz 0123456789");
    private boolean fAntialiased;

    public FontSamplePanel() {
        fPanel.setBorder(BorderFactory.createTitledBorder("Sample"));
        fPanel.add(fLabel, BorderLayout.CENTER);
    }

    public JPanel getPanel() { return fPanel; }
    public void setSampleFont(Font f) { fLabel.setFont(f); }
    public void setAntialiased(boolean a) { fAntialiased = a; fLabel.repaint(); }
    public void setLabelName(String name) { fLabel.setName(name); }
}
