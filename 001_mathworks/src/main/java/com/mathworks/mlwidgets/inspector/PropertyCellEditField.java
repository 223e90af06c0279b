/*
 * Inspector cell that shows a property as a text label and edits it in a text field. Both
 * components are created lazily and wrapped in a panel with a left spacer and, for editable cells
 * without children, a pencil button. Every value passes through doFormat. For properties named
 * red, green or blue, doFormat parses the text as a US number, keeps it only within 0 to 1 and
 * reformats it with one to three fraction digits; other properties pass unchanged. When values are
 * mixed, the label shows a placeholder and the field shows it in grey until a key is pressed.
 * updateTarget writes typed text back to the editor and restores the old text when it is rejected.
 */
package com.mathworks.mlwidgets.inspector;

import com.mathworks.beans.editors.MWPropertyEditorSupport;
import com.mathworks.beans.editors.MWPropertyEditorUtils;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyEditor;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * PropertyCellEditField
 */
class PropertyCellEditField extends PropertyCell {
    /**
     * Null until createEditorPanel runs; updateComponent_EventThread and updateTarget check this
     * before using it.
     */
    public PromptTextField fEditField;
    /**
     * Color number format, created once by getNumberFormat.
     */
    private NumberFormat format;
    public MJLabel fLabel;

    private MJPanel fRendererPanel;
    private MJPanel fEditorPanel;

    /**
     * Only renderer text goes through mixed-value substitution; editor text is shown as formatted.
     */
    private enum CellType {
        renderer, editor
    }

    PropertyCellEditField(final JComponent owner,
                          final PropertyTarget target,
                          final int edittingCol,
                          final int cellRow,
                          final NamedEditor prop) {
        super(owner, target, edittingCol, cellRow, prop);
    }

    /**
     * updateComponent
     */
    void updateComponent_EventThread() {
        // Must run on the Swing event thread unless the MATLAB engine is unavailable.
        assert SwingUtilities.isEventDispatchThread() || !Matlab.isMatlabAvailable();
        // Only components already created are refreshed; uncreated ones take current values when
        // built.
        if (fEditField != null) {
            if (PropertyView.DEBUG) {
                String tmp = "PropertyCelleDITfIELD.updateComponent_EventThread:fEditField.setEditTextAndPrompt" + getAsTextAndFormat(CellType.editor);
                MLExecuteServices.consoleEval("disp('" + tmp + "')");
                System.out.println(tmp);
            }
            fEditField.setEditTextAndPrompt(getAsTextAndFormat(CellType.editor));
        }
        if (fLabel != null) {
            fLabel.setText(getAsTextAndFormat(CellType.renderer));
        }
    }

    MJPanel getRendererComponent() {
        if (fRendererPanel == null) {
            fRendererPanel = createRendererPanel();
        }
        return fRendererPanel;
    }

    MJPanel getEditorComponent() {

        // A cell not editable at top level, or not editable at all, returns the label panel, so it
        // cannot be typed into.
        if (MWPropertyEditorUtils.isTopLevelEditable(getEditor()) && isEditable()) {
            if (fEditorPanel == null) {
                fEditorPanel = createEditorPanel();
            }
            return fEditorPanel;
        } else {
            return getRendererComponent();
        }
    }

    /**
     * createRendererPanel
     */
    protected MJPanel createRendererPanel() {
        fLabel = createRendererComponent();
        return createMainPanel(fLabel);
    }

    /**
     * createEditorPanel
     */
    protected MJPanel createEditorPanel() {
        fEditField = createEditorComponent();
        return createMainPanel(fEditField);
    }

    /**
     * createRendererComponent
     */
    protected final MJLabel createRendererComponent() {
        // see if the editor has a custom renderer
        PropertyEditor propEditor = getEditor();

        // check in custom renderer is of type MJLabel
        if (propEditor instanceof MWPropertyEditorSupport && ((MWPropertyEditorSupport) propEditor).getInspectorRenderer() != null && ((MWPropertyEditorSupport) propEditor).getInspectorRenderer() instanceof MJLabel) {
            // The editor's renderer is reused when it is an MJLabel, so any custom styling of that
            // label is kept.
            fLabel = (MJLabel) ((MWPropertyEditorSupport) propEditor).getInspectorRenderer();
        } else {
            // not custom Label so create a normal label.
            fLabel = new MJLabel();
        }
        // Transparent so the row background shows behind the text.
        fLabel.setOpaque(false);
        if (!isEditable()) {
            fLabel.setForeground(InspectorUIResources.VALUE_DISABLED_COLOR);
        }
        // The label starts with the formatted, mixed-aware value.
        fLabel.setText(getAsTextAndFormat(CellType.renderer));
        return fLabel;
    }

    /**
     * createEditorComponent
     */
    protected final PromptTextField createEditorComponent() {
        // create the component.
        fEditField = createTextField();

        // The field takes the shared edit background so it matches the cell.
        fEditField.setBackground(InspectorUIResources.getEditTextBackground());

        // align text to the left
        fEditField.setHorizontalAlignment(SwingConstants.LEFT);
        return fEditField;
    }

    /**
     * getPencilButton
     */
    protected final MJButton getPencilButton() {
        return PropertyCell.createRightSideButton(InspectorUIResources.getEditIcon());
    }

    /**
     * Create a main panel for this component such that the left side of the
     * panel has a buffer, and the Center of the panel contains
     * the text field/label
     */
    protected final MJPanel createMainPanel(JComponent rendererEditorComponent) {

        MJPanel mainPanel = new MJPanel(new BorderLayout());
        mainPanel.setOpaque(false);

        // The pencil appears only on editable cells that have no children.
        if (isEditable() && !hasChildren()) {
            // Put the pencil in the east
            mainPanel.add(getPencilButton(), BorderLayout.EAST);
        }

        // put the label in the center
        mainPanel.add(rendererEditorComponent, BorderLayout.CENTER);

        // Create a buffer in the west
        int buffer = InspectorUIResources.getIconHorizontalOffset();
        // The left spacer is one icon offset wide and one cell high, so the text lines up with
        // icon-bearing cells.
        int height = InspectorUIResources.getCellHeight();
        MJPanel jPanel = new MJPanel();
        jPanel.setBackground(InspectorUIResources.getEditTextBackground());
        jPanel.setOpaque(false);
        jPanel.setPreferredSize(new Dimension(buffer, height));
        mainPanel.add(jPanel, BorderLayout.WEST);
        return mainPanel;
    }

    /**
     * Get this as text suitably formated
     */
    private String getAsTextAndFormat(CellType type) {
        // A null value gives an empty string instead of the text "null".
        String value = "";
        if (getEditor().getValue() != null) {
            // For a color property, "1" becomes "1.0" and "0.12345" becomes "0.123".
            value = doFormat(getEditor().getAsText());
        }
        if (type == CellType.renderer) {
            // Only the renderer swaps in the mixed-value text; the editor handles that itself in
            // setEditTextAndPrompt.
            return handleMixedValues(value, getEditor().getValue());
        }
        return value;
    }

    /**
     * createTextField
     */
    private PromptTextField createTextField() {
        PromptTextField field = new PromptTextField();

        // No border and opaque, so the field fills the cell cleanly with its own background.
        field.setBorder(null);
        field.setOpaque(true);

        field.setEditTextAndPrompt(getAsTextAndFormat(CellType.editor));
        return field;
    }

    /**
     * handleMixedValues
     */
    private String handleMixedValues(String theValue, Object aValue) {
        // A mixed property with no common value, or the text "null", shows the mixed placeholder
        // instead.
        if (isMixed()) {
            if (aValue == null || theValue.equals("null")) {
                return InspectorUIResources.getMixedValueDisplay();
            }
        }
        return theValue;
    }

    /**
     * Push the edited text into the editor, reverting the field if it is rejected
     */
    public void updateTarget() {
        if (PropertyView.DEBUG) {
            MLExecuteServices.consoleEval("disp('PropertyCellEditField.updateTarget')");
            System.out.println("PropertyCellEditField.updateTarget");
        }
        // A field still showing the grey placeholder holds no user input, so nothing is pushed.
        if (fEditField != null && !fEditField.isPrompting()) {
            // Null for color properties whose text is not a number or lies outside 0 to 1.
            String newstring = doFormat(fEditField.getText());
            String oldstring = "";
            if (getEditor().getValue() != null) {
                oldstring = doFormat(getEditor().getAsText());
            }


            if (PropertyView.DEBUG) {
                String tmp = "PropertyCellEditField.updateTarget::newstring" + newstring;
                MLExecuteServices.consoleEval("disp('" + tmp + "')");
                System.out.println(tmp);
                tmp = "PropertyCellEditField.updateTarget::oldstring" + oldstring;
                MLExecuteServices.consoleEval("disp('" + tmp + "')");
                System.out.println(tmp);
            }

            // Rejected text is replaced by the editor's current formatted value.
            if (newstring == null) {
                // Revert to the old string
                fEditField.setEditTextAndPrompt(oldstring);
                // Identical formatted text means no setAsText call, so unchanged values are never
                // written back.
                return;
            } else if (oldstring == null || newstring.equals(oldstring)) {
                // Nothing changed.
                return;
            } else {
                // The label is updated only after setAsText succeeds.
                try {
                    getEditor().setAsText(newstring);
                    fLabel.setText(newstring);
                } catch (Exception e) {
                    // Revert to the old string
                    if (PropertyView.DEBUG) {
                        String tmp = "PropertyCellEditField.updateTarget::Exception" + e.toString();
                        MLExecuteServices.consoleEval("disp('" + tmp + "')");
                        System.out.println(tmp);
                    }
                    // An editor that throws leaves its value as it was, and the field shows that
                    // value again.
                    fEditField.setEditTextAndPrompt(oldstring);
                }
            }
        }
    }

    /**
     * doFormat
     */
    private String doFormat(String origStr) {
        // Stays null when a color value fails to parse or is out of range; callers treat null as
        // invalid input.
        String str = null;
        if (isColor()) {
            NumberFormat f = getNumberFormat();
            try {
                // The parse reads the longest numeric prefix, so "0.5x" yields 0.5 while "x"
                // throws and leaves str null.
                double value = f.parse(origStr).doubleValue();
                // For example, "2" gives 2.0, which fails this check and is returned as null.
                if (value >= 0 && value <= 1.0)
                    str = f.format(value);
            }
            catch (ParseException e) {
            }

        } else {
            str = origStr;
        }

        return str;

    }

    /**
     * Color detection is by exact property name only: "red", "blue" or "green".
     */
    private boolean isColor() {
        String n = getName();

        if (n.equals("red") || n.equals("blue") || n.equals("green"))
            return true;
        return false;

    }


    private NumberFormat getNumberFormat() {
        if (format == null) {
            // We've never done this before? So create a number format object
            format = NumberFormat.getInstance(java.util.Locale.US);
            format.setParseIntegerOnly(false);
            // One to three fraction digits, so 1 shows as "1.0" and 0.12345 as "0.123".
            format.setMinimumFractionDigits(1);
            format.setMaximumFractionDigits(3);
            // No grouping separators; values never reach four digits.
            format.setGroupingUsed(false);

        }
        return format;
    }
    // --
    // INNER CLASS
    // --

    /**
     * Prompt text field.
     * This allows us to easily allow the user to see they've got a mixed value and not
     * have to deal with modifying the model in any way.
     */
    class PromptTextField extends MJTextField implements KeyListener {
        /**
         * Placeholder text shown in grey while the field is prompting.
         */
        private String iPromptText;
        /**
         * True while the field shows the placeholder rather than user text; updateTarget ignores
         * the field while it is true.
         */
        private boolean iIsPrompting = false;

        PromptTextField() {
            super();
            // The field listens to its own keys so that typing can clear the placeholder.
            this.addKeyListener(this);
        }

        /**
         * setPromptText
         */
        void setPromptText(String aPromptText) {
            iPromptText = aPromptText;
            // Reapplies color and text so the new prompt takes effect at once.
            reset();
        }

        void setIsPrompting(boolean isPrompting) {
            iIsPrompting = isPrompting;
            reset();
        }

        boolean isPrompting() {
            return iIsPrompting;
        }

        /**
         * reset foreground and prompt
         */
        private void reset() {
            // show the text in grey, not black for the prompt.
            if (iPromptText != null && iIsPrompting) {
                // Grey marks the text as a placeholder, not a real value.
                this.setForeground(Color.gray);

                super.setText(iPromptText);
            } else {
                // Any non-prompting state shows normal black text.
                this.setForeground(Color.black);
            }
        }

        public void keyReleased(KeyEvent e) {

        }

        public void keyTyped(KeyEvent e) {

        }

        /**
         * The first key press empties the field and leaves prompt mode, so the user types into an
         * empty field instead of after the placeholder.
         */
        public void keyPressed(KeyEvent e) {
            // if the user starts typing clear our the text field.
            if (iPromptText != null && iIsPrompting) {
                super.setText("");
                iIsPrompting = false;
                reset();
            }
        }

        /**
         * The value is set first, then replaced by the placeholder when the property is mixed and
         * the value is "null" or already the mixed text.
         */
        void setEditTextAndPrompt(String value) {
            this.setText(value);
            if (value != null && isMixed() && (value.equals("null") || value.equals(InspectorUIResources.getMixedValueDisplay()))) {
                setPromptText(InspectorUIResources.getMixedValueDisplay());
                setIsPrompting(true);
            } else {
                // The prompt text is cleared so a later reset cannot bring back an old
                // placeholder.
                setPromptText("");
                setIsPrompting(false);
            }
        }

        public void setText(String value) {
            super.setText(value);

        }

    }
}
