/*
 * Builds an integer spinner whose arrow buttons run the opposite way: the model's next value is
 * one step lower and its previous value one step higher. A custom editor swaps in its own
 * formatted text field, which shows a resource text in place of the minimum unless the spinner is
 * told to show it. Typed text is checked and clamped on Enter, or when a global mouse listener,
 * set up by a click in the field, sees a press outside the spinner. cleanup removes the editor's
 * listeners when the spinner is discarded.
 */
package com.mathworks.mlwidgets.importtool;

import com.mathworks.mwswing.MJFormattedTextField;
import com.mathworks.mwswing.MJSpinner;

import java.awt.AWTEvent;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
* An JSpinner that assigns the meaning of the increment and decrement buttons to mean their opposite meanings.
*/
public class ReverseSpinner extends MJSpinner {

    private ReverseSpinnerNumberModel fModel;
    /**
     * When false, the minimum is shown as the "toolstrip.variablenamesnone" resource text rather
     * than as a number; the text field reads it on every setValue, and validation reads it too.
     */
    private boolean fShowMinimumValue = false;
    private ReverseSpinnerEditor fReverseSpinnerEditor;

    public ReverseSpinner(int value, int min, int max, int step, boolean showMinimumValue) {
        super();

        // Set before the editor is built, because the editor's constructor calls the text field's
        // setValue, which reads this flag.
        fShowMinimumValue = showMinimumValue;
        fModel = new ReverseSpinnerNumberModel(value, min, max, step);
        // The model must be installed before the editor, since the text field casts the spinner's
        // model to ReverseSpinnerNumberModel whenever a value is set.
        this.setModel(fModel);
        fReverseSpinnerEditor = new ReverseSpinnerEditor(this);
        this.setEditor(fReverseSpinnerEditor);
    }

    public boolean getShowMinimumValue() {
        return fShowMinimumValue;
    }

    public void setShowMinimumValue(boolean showMinimumValue) {
        fShowMinimumValue = showMinimumValue;
    }

    public class ReverseSpinnerNumberModel extends SpinnerNumberModel {

        public ReverseSpinnerNumberModel(int value, int minimum, int maximum, int stepSize) {
            super(value, minimum, maximum, stepSize);
        }

        /**
         * Adds dir steps to the current value in the value's own numeric type, then returns null
         * if the result lies outside the bounds, which leaves the spinner unchanged. Example:
         * value 0, step 1, minimum 0: incrValue(-1) gives -1, min.compareTo(-1) > 0, so null.
         * Integer types use long arithmetic and are narrowed back by a cast.
         */
        private Number incrValue(int dir) {
            Number value = (Number) getValue();
            Number stepSize = getStepSize();
            Number newValue;
            Comparable max, min;

            max = (Comparable) getMaximum();
            min = (Comparable) getMinimum();

            if (((value instanceof Float) || (value instanceof Double))) {
                // Determine value for next or previous step
                double v = value.doubleValue() + dir * stepSize.doubleValue();
                if (value instanceof Double) {
                    newValue = Double.valueOf(v);
                } else {
                    newValue = Float.valueOf((float) v);
                }
            } else {
                // Determine value for next or previous step
                long v = value.longValue() + dir * stepSize.longValue();
                if (value instanceof Long) {
                    newValue = Long.valueOf(v);
                } else if (value instanceof Integer) {
                    newValue = Integer.valueOf((int) v);
                } else if (value instanceof Short) {
                    newValue = Short.valueOf((short) v);
                } else {
                    newValue = Byte.valueOf((byte) v);
                }
            }

            // Check new value is inside bounds
            if (max != null && max.compareTo(newValue) < 0) {
                return null;
            }
            if (min != null && min.compareTo(newValue) > 0) {
                return null;
            }

            return newValue;
        }

        /**
         * Returns the number one step below the current value,
         * or <code>null</code> if it lies outside the bounds.
         *
         * @return the next <code>Number</code> in the reversed sequence,
         *         or <code>null</code>
         */
        public Object getNextValue() {
            // JSpinner's increment arrow asks for the next value, so with this override that arrow
            // lowers the number.
            return incrValue(-1);
        }

        /**
         * Returns the number one step above the current value,
         * or <code>null</code> if it lies outside the bounds.
         *
         * @return the previous <code>Number</code> in the reversed sequence,
         *         or <code>null</code>
         */
        public Object getPreviousValue() {
            return incrValue(+1);
        }
    }

    public class ReverseSpinnerEditor extends JSpinner.DefaultEditor {

        ReverseSpinner fSpinner;

        /**
         * One shared action that is never enabled, placed over the text field's increment and
         * decrement bindings.
         */
        private final Action DISABLED_ACTION = new DisabledAction();

        private ReverseSpinnerTextField fReverseSpinnerTextField;

        private SpinnerMouseFocusLostListener fMouseFocusLostListener;

        public ReverseSpinnerEditor(ReverseSpinner s) {
            super(s);
            fSpinner = s;
            // Drops the default field so the custom one added below is the editor's first child;
            // DefaultEditor's getTextField returns that first child, so later calls reach the
            // custom field.
            remove(getTextField());

            fReverseSpinnerTextField = new ReverseSpinnerTextField(fSpinner);
            fReverseSpinnerTextField.setName("Spinner.formattedTextField");
            fReverseSpinnerTextField.setValue(fSpinner.getValue());
            // Registers the editor as the field's property listener so values committed in the
            // field reach the spinner, as DefaultEditor does for its own field.
            fReverseSpinnerTextField.addPropertyChangeListener(this);
            fReverseSpinnerTextField.setEditable(true);
            fReverseSpinnerTextField.setInheritsPopupMenu(true);

            String toolTipText = fSpinner.getToolTipText();
            if (toolTipText != null) {
                fReverseSpinnerTextField.setToolTipText(toolTipText);
            }

            add(fReverseSpinnerTextField);
            // DefaultEditor is its own layout manager; setting it again lays out the newly added
            // field.
            setLayout(this);

            ActionMap m = fReverseSpinnerTextField.getActionMap();
            if (m != null) { //If the LAF supports a "increase/decrease" disable those actions.
                m.put("increment", DISABLED_ACTION);
                m.put("decrement", DISABLED_ACTION);
            }

            fReverseSpinnerTextField.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent evt) {
                    super.keyPressed(evt);
                    // Enter validates at once instead of waiting for a press outside the spinner.
                    if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                        validateSpinnerData(fSpinner, fReverseSpinnerTextField);
                    }
                }
            });

            // Each click registers a global mouse listener, replacing any earlier one. It is removed
            // after a press outside the spinner, or once the spinner is no longer showing.
            fReverseSpinnerTextField.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent evt) {
                    super.mouseClicked(evt);

                    // Toolkit ignores a null listener, so this removal does nothing on the first
                    // click.
                    Toolkit.getDefaultToolkit().removeAWTEventListener(fMouseFocusLostListener);
                    fMouseFocusLostListener = new SpinnerMouseFocusLostListener(fSpinner);
                    Toolkit.getDefaultToolkit().addAWTEventListener(fMouseFocusLostListener, AWTEvent.MOUSE_EVENT_MASK);
                }
            });
        }

        /**
         * Receives every mouse event in the application while registered with the Toolkit, not
         * only events aimed at the spinner.
         */
        public class SpinnerMouseFocusLostListener implements AWTEventListener {

            ReverseSpinner fSpinner;

            public SpinnerMouseFocusLostListener(ReverseSpinner spinner) {
                fSpinner = spinner;
            }

            @Override
            public void eventDispatched(AWTEvent event) {

                // Any exception raised here is swallowed, so it never escapes into the
                // application's event dispatch.
                try {
                    MouseEvent mouseEvent = (MouseEvent) event;

                    // Checked first because getLocationOnScreen below needs the spinner to be on
                    // screen.
                    if (!fSpinner.isShowing()) {
                        Toolkit.getDefaultToolkit().removeAWTEventListener(this);
                        return;
                    }

                    if (fSpinner.isVisible()) {
                        if (mouseEvent.getClickCount() > 0) {
                            if (mouseEvent.getID() == MouseEvent.MOUSE_PRESSED) {
                                Point point = mouseEvent.getLocationOnScreen();
                                // getBounds gives the size in parent coordinates; replacing its
                                // origin with the screen location puts the rectangle in the same
                                // screen coordinates as the press point.
                                Rectangle r = fSpinner.getBounds();
                                Point p = fSpinner.getLocationOnScreen();
                                r.x = p.x;
                                r.y = p.y;

                                if (!r.contains(point)) {
                                    Toolkit.getDefaultToolkit().removeAWTEventListener(this);
                                    // The editor's text field is the custom field, because it is
                                    // the editor's first child.
                                    validateSpinnerData(fSpinner, ((ReverseSpinnerEditor) fSpinner.getEditor()).getTextField());
                                    fSpinner.repaint();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }

        /**
         * The AWT listener belongs to the Toolkit, so it stays registered until removed here or
         * until it removes itself.
         */
        public void cleanup() {
            fReverseSpinnerTextField.removePropertyChangeListener(this);
            Toolkit.getDefaultToolkit().removeAWTEventListener(fMouseFocusLostListener);
        }

        /**
         * Parses the field text as an integer, clamps it to the model's range, then rewrites the
         * text to match. Text equal to the resource text, ignoring case, counts as the minimum.
         * Example with minimum 0 and maximum 10: "15" sets 10; "-3" sets 0 and shows the resource
         * text unless the minimum is shown; "abc" throws and restores the current value's text.
         */
        private void validateSpinnerData(ReverseSpinner fSpinner, JTextField jtf) {
            ReverseSpinnerNumberModel tempModel;

            tempModel = (ReverseSpinnerNumberModel) fSpinner.getModel();

            try {
                String value = jtf.getText();
                int maxTest;

                if (value.toLowerCase().equals(ImportToolUtils.getResourceString("toolstrip.variablenamesnone").toLowerCase())) {
                    maxTest = (Integer) tempModel.getMinimum();
                } else {
                    maxTest = Integer.valueOf(value);
                }

                if (maxTest > (Integer) tempModel.getMaximum()) {
                    fSpinner.setValue(tempModel.getMaximum());
                    jtf.setText(fSpinner.getValue().toString());
                } else if (maxTest <= (Integer) tempModel.getMinimum()) {
                    fSpinner.setValue((Integer) tempModel.getMinimum());

                    if (!fSpinner.getShowMinimumValue()) {
                        jtf.setText(ImportToolUtils.getResourceString("toolstrip.variablenamesnone"));
                    } else {
                        jtf.setText(tempModel.getMinimum().toString());
                    }
                } else {
                    fSpinner.setValue(maxTest);
                    jtf.setText(fSpinner.getValue().toString());
                }
            } catch (Exception e) {
                jtf.setText(fSpinner.getValue().toString());
            }
        }
    }

    public class ReverseSpinnerTextField extends MJFormattedTextField {

        ReverseSpinner fSpinner;

        public ReverseSpinnerTextField(ReverseSpinner spinner) {
            fSpinner = spinner;
            setEditable(true);
        }

        @Override
        public void setValue(Object value) {
            // Every value the spinner pushes to its editor passes through here; only a non-null
            // value equal to the minimum, with the flag off, is replaced by the resource text.
            ReverseSpinnerNumberModel tempModel = (ReverseSpinnerNumberModel) fSpinner.getModel();

            if ((value != null) && value.equals(tempModel.getMinimum()) && !fShowMinimumValue) {
                super.setValue(ImportToolUtils.getResourceString("toolstrip.variablenamesnone"));
            } else {
                super.setValue(value);
            }
        }
    }

    public void cleanup() {
        // Delegates to the editor, which holds every listener this spinner registers.
        fReverseSpinnerEditor.cleanup();
    }

    /**
     * Every method does nothing and isEnabled is always false, so keys bound to it have no effect.
     */
    private static class DisabledAction implements Action {

        public Object getValue(String key) {
            return null;
        }

        public void putValue(String key, Object value) {
        }

        public void setEnabled(boolean b) {
        }

        public boolean isEnabled() {
            return false;
        }

        public void addPropertyChangeListener(PropertyChangeListener listener) {
        }

        public void removePropertyChangeListener(PropertyChangeListener listener) {
        }

        public void actionPerformed(ActionEvent ae) {
        }
    }
}
