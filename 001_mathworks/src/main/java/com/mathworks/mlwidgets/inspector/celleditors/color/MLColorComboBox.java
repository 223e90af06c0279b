/*
 * A color combo box whose popup and text editor understand StyledColor. The popup is built each
 * time it is created: a StyledColor selection gets a chooser offering its styles, and any other
 * value gets a plain chooser. The editor component adds a swatch that draws a style as a crossed
 * gray box, and mouse presses on it call actionPerformed(null). Only that null event reaches the
 * superclass's action handling, with invalid text reverted first.
 */
package com.mathworks.mlwidgets.inspector.celleditors.color;

import com.jidesoft.combobox.AbstractComboBox;
import com.jidesoft.combobox.ColorChooserPanel;
import com.jidesoft.combobox.ColorComboBox;
import com.jidesoft.combobox.PopupPanel;
import com.mathworks.mlwidgets.inspector.guiutils.InvalidInput;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.util.StyledColor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

@SuppressWarnings("serial")
class MLColorComboBox extends ColorComboBox {

    /**
     * Fixed preferred size applied to every chooser the popup creates.
     */
    private final static int DEFAULT_WIDTH = ResolutionUtils.scaleSize(150);
    private final static int DEFAULT_HEIGHT = ResolutionUtils.scaleSize(130);

    @Override
    public PopupPanel createPopupComponent() {
        final Color color = getSelectedColor();
        ColorChooserPanel chooser;
        // Style-capable values get their allowed styles and no default-color option; other values
        // keep this box's default-color setting.
        if (color instanceof StyledColor) {
            chooser = MLColorChooserPanel.newInstance(getColorMode(), isAllowMoreColors(), ((StyledColor) color).getAllowedStyles());
        } else {
            chooser = new MLColorChooserPanel(getColorMode(), isAllowMoreColors(), isAllowDefaultColor());
        }
        chooser.setPreferredSize(new Dimension(DEFAULT_WIDTH, DEFAULT_HEIGHT));
        return chooser;
    }

    @Override
    public EditorComponent createEditorComponent() {
        // Swaps in the subclass that adds the style-aware swatch, copying the value-visibility
        // setting so the layout matches this box.
        final ColorEditorComponent comp = new StyledColorEditorComponent(Color.class);
        comp.setColorValueVisible(isColorValueVisible());
        return comp;
    }

    /**
     * Ignores non-null events; only the null event sent by the editor's mouse
     * listener is handled. An invalid text entry is reverted before the event
     * is passed on.
     */
    @Override
    public void actionPerformed(final ActionEvent e) {
        // Only the null event from the editor's mouse listener is handled.
        if (e != null) {
            return;
        }

        assert getEditor() != null;
        final Object b = getEditor().getItem();

        assert b != null;

        // An InvalidInput in the editor means the text could not be parsed; the editor is reset to
        // the current selection before the superclass handles the event.
        if (b instanceof InvalidInput) {
            revertTextFieldEdit();
        }
        super.actionPerformed(e);
    }

    /**
     * Puts the selected item back into the editor when the editor holds a different object. The
     * check compares by identity, so an equal but distinct object is also replaced. If reading
     * throws, the editor gets whatever was read so far, which is null when getSelectedItem itself
     * threw.
     */
    private void revertTextFieldEdit() {
        Object item = null;
        Object currentObject = null;
        try {
            currentObject = getSelectedItem(); // may throw; the editor is then reset to the selection
            item = getEditor().getItem();
        } catch (final Exception e) {
            getEditor().setItem(currentObject);
        }

        if (item != currentObject) {
            getEditor().setItem(currentObject);
        }
    }

    private final class StyledColorEditorComponent extends ColorEditorComponent {
        private final ColorLabel colorLabel;

        public StyledColorEditorComponent(final Class colorClass) {
            super(MLColorComboBox.this, colorClass);
            colorLabel = new ColorLabel(MLColorComboBox.this) {

                // A style is drawn as a gray frame crossed by its diagonals. With the color
                // value shown, the width follows the golden ratio of the height; otherwise
                // the whole label width is used.
                private static final int MARGIN = 2;
                private static final double RATIO = 1.618;

                @Override
                protected void paintComponent(final Graphics g) {
                    final Color color = getColor();
                    if (color instanceof StyledColor && ((StyledColor) color).isStyle()) {
                        // With height 20 and the value shown, the width is (int)(20*1.618) = 32.
                        // The frame then spans x 2 to 30 and y 2 to 17, with diagonals from corner
                        // to corner.
                        final int h = getHeight();
                        final int w = MLColorComboBox.this.isColorValueVisible() ? (int) (h * RATIO) : getWidth();
                        g.setColor(Color.gray);
                        g.drawRect(MARGIN, MARGIN, w - 2 * MARGIN, h - 2 * MARGIN - 1);
                        g.drawLine(MARGIN, MARGIN, w - MARGIN, h - MARGIN - 1);
                        g.drawLine(MARGIN, h - MARGIN - 1, w - MARGIN, MARGIN);
                    } else {
                        super.paintComponent(g);
                    }
                }

            };

            final MouseAdapter listener = new MouseAdapter() {
                @Override
                public void mousePressed(final MouseEvent e) {
                    // A press with click count 2 is ignored, so the second press of a double click
                    // does not fire the action again.
                    if (e.getClickCount() == 2) {
                        return;
                    }

                    // A left press on an enabled box moves focus into the text field if it is
                    // showing, otherwise onto the box itself. When the text is not editable or is
                    // hidden, the press also fires actionPerformed(null), the only event the
                    // override handles.
                    if (SwingUtilities.isLeftMouseButton(e) && MLColorComboBox.this.isEnabled()) {
                        if (_textField.isShowing()) {
                            _textField.requestFocus();
                        } else {
                            MLColorComboBox.this.requestFocus();
                        }

                        if (!MLColorComboBox.this.isEditable() || !MLColorComboBox.this.isColorValueVisible()) {
                            MLColorComboBox.this.actionPerformed(null);
                        }
                    }
                }
            };

            // The same listener serves both the swatch and the text field.
            colorLabel.addMouseListener(listener);
            _textField.addMouseListener(listener);

            colorLabel.setOpaque(false);
            add(colorLabel, BorderLayout.BEFORE_LINE_BEGINS);
        }

        /**
         * Builds the layout from the outer box's icon and value flags, not from arguments; when
         * both flags are off, both parts are still shown. The two setters below call this, so the
         * layout always follows those flags.
         */
        public void updateVisible() {
            if (MLColorComboBox.this.isColorIconVisible() && MLColorComboBox.this.isColorValueVisible()) {
                add(colorLabel, BorderLayout.BEFORE_LINE_BEGINS);
                add(_textField, BorderLayout.CENTER);
            } else if (MLColorComboBox.this.isColorIconVisible() && !MLColorComboBox.this.isColorValueVisible()) {
                add(colorLabel, BorderLayout.CENTER);
                remove(_textField);
            } else if (!MLColorComboBox.this.isColorIconVisible() && MLColorComboBox.this.isColorValueVisible()) {
                add(_textField, BorderLayout.CENTER);
                remove(colorLabel);
            } else {
                add(colorLabel, BorderLayout.BEFORE_LINE_BEGINS);
                add(_textField, BorderLayout.CENTER);
            }
            revalidate();
        }

        @Override
        public void setColorValueVisible(final boolean colorValueVisible) {
            updateVisible();
        }

        public void setColorIconVisible(final boolean colorIconVisible) {
            updateVisible();
        }

        @Override
        public void setItem(Object color) {
            // Only a Color or null updates the swatch; any other item, such as an InvalidInput,
            // leaves the last color showing.
            super.setItem(color);

            if (color instanceof Color) {
                colorLabel.setColor((Color) color);
                colorLabel.repaint();
            } else if (color == null) {
                colorLabel.setColor(null);
                colorLabel.repaint();
            }
        }
    }
}
