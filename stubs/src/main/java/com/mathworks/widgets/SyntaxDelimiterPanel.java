// Stand-in for the platform's widgets (com.mathworks.widgets): the delimiter matching options, written from its callers.
package com.mathworks.widgets;

import java.awt.GridLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** Whether and how matching delimiters are shown while typing and while moving the caret. */
public class SyntaxDelimiterPanel extends JPanel {
    private static final String[] TYPES = {"None", "Underline", "Highlight", "Beep"};
    private final JCheckBox fTyping = new JCheckBox("Match delimiters while typing");
    private final JComboBox<String> fTypingMatch = new JComboBox<String>(TYPES);
    private final JComboBox<String> fTypingMismatch = new JComboBox<String>(TYPES);
    private final JCheckBox fMousing = new JCheckBox("Match delimiters on arrow key");
    private final JComboBox<String> fMousingMatch = new JComboBox<String>(TYPES);
    private final JComboBox<String> fMousingMismatch = new JComboBox<String>(TYPES);

    public SyntaxDelimiterPanel(boolean typing, int typingMatch, int typingMismatch, boolean mousing, int mousingMatch, int mousingMismatch) {
        super(new GridLayout(0, 3, 4, 4));
        fTyping.setSelected(typing);
        fTypingMatch.setSelectedIndex(clamp(typingMatch));
        fTypingMismatch.setSelectedIndex(clamp(typingMismatch));
        fMousing.setSelected(mousing);
        fMousingMatch.setSelectedIndex(clamp(mousingMatch));
        fMousingMismatch.setSelectedIndex(clamp(mousingMismatch));
        add(new JLabel()); add(new JLabel("Match")); add(new JLabel("Mismatch"));
        add(fTyping); add(fTypingMatch); add(fTypingMismatch);
        add(fMousing); add(fMousingMatch); add(fMousingMismatch);
    }

    public SyntaxDelimiterPanel(boolean typing, boolean mousing) {
        this(typing, 1, 2, mousing, 1, 2);
    }

    private static int clamp(int i) { return Math.max(0, Math.min(TYPES.length - 1, i)); }

    public boolean isDelimMatchingWhileTyping() { return fTyping.isSelected(); }
    public int getDelimMatchTypeWhileTyping() { return fTypingMatch.getSelectedIndex(); }
    public int getDelimMismatchTypeWhileTyping() { return fTypingMismatch.getSelectedIndex(); }
    public boolean isDelimMatchingWhileMousing() { return fMousing.isSelected(); }
    public int getDelimMatchTypeWhileMousing() { return fMousingMatch.getSelectedIndex(); }
    public int getDelimMismatchTypeWhileMousing() { return fMousingMismatch.getSelectedIndex(); }
}
