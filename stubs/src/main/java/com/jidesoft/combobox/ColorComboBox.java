// Stand-in for the commercial colour combo box (com.jidesoft.combobox), written from its callers.
package com.jidesoft.combobox;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import javax.swing.JComponent;

/** A combo box whose value is a colour: a swatch and the colour's text, and a swatch popup. */
public class ColorComboBox extends AbstractComboBox {
    private int fColorMode = 0;
    private boolean fAllowMoreColors = true;
    private boolean fAllowDefaultColor = false;
    private boolean fColorValueVisible = true;
    private boolean fColorIconVisible = true;

    public ColorComboBox() {
        initComponent();
    }

    public PopupPanel createPopupComponent() {
        return new ColorChooserPanel(fColorMode, fAllowMoreColors, fAllowDefaultColor);
    }

    public EditorComponent createEditorComponent() {
        return new ColorEditorComponent(this, Color.class);
    }

    public Color getSelectedColor() {
        Object o = getSelectedItem();
        return o instanceof Color ? (Color) o : null;
    }

    public void setSelectedColor(Color c) { setSelectedItem(c); }

    public int getColorMode() { return fColorMode; }

    public void setColorMode(int mode) { fColorMode = mode; }

    public boolean isAllowMoreColors() { return fAllowMoreColors; }

    public void setAllowMoreColors(boolean allow) { fAllowMoreColors = allow; }

    public boolean isAllowDefaultColor() { return fAllowDefaultColor; }

    public void setAllowDefaultColor(boolean allow) { fAllowDefaultColor = allow; }

    public boolean isColorValueVisible() { return fColorValueVisible; }

    /**
     * Only the flag is stored, and the editor's text and swatch stay as they are, whereas JIDE's
     * combo box hides the colour's text when this is false.
     */
    public void setColorValueVisible(boolean visible) { fColorValueVisible = visible; }

    public boolean isColorIconVisible() { return fColorIconVisible; }

    /**
     * The flag is stored and nothing else changes, unlike JIDE, where false hides the colour icon.
     */
    public void setColorIconVisible(boolean visible) { fColorIconVisible = visible; }

    /** The editor of a colour combo box. */
    public class ColorEditorComponent extends EditorComponent {
        public ColorEditorComponent(AbstractComboBox comboBox, Class<?> colorClass) {
            super(comboBox, colorClass);
        }

        public void setColorValueVisible(boolean visible) {
            _textField.setVisible(visible);
        }
    }

    /** A swatch of the combo box's colour. */
    public class ColorLabel extends JComponent {
        private Color fColor;

        public ColorLabel(ColorComboBox comboBox) {
            setPreferredSize(new Dimension(16, 12));
        }

        public Color getColor() { return fColor; }

        public void setColor(Color c) { fColor = c; }

        protected void paintComponent(Graphics g) {
            if (fColor != null) {
                g.setColor(fColor);
                g.fillRect(2, 2, getWidth() - 4, getHeight() - 4);
                g.setColor(Color.gray);
                g.drawRect(2, 2, getWidth() - 5, getHeight() - 5);
            }
        }
    }
}
