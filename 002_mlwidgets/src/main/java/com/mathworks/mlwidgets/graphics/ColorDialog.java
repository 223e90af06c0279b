package com.mathworks.mlwidgets.graphics;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * The ColorDialog handles all the details with the dialog.
 */
public final class ColorDialog {

    private MJDialog fBasicColorDialog;
    private Color fSelectedColor;
    private Color fCurrentColor;
    private MJButton fOKButton;
    private SwatchPanel.ColorRadioButton fLastSelectedButton;
    private String fTitle;
    private boolean fApproved;
    private Hashtable<Color, JComponent> fColorComponentHash;
    // Associate colors to buttons using a hashtable

    private final SwatchPanel fColorSwatchPanel;
    private final JPanel fOkCancelButtonBar;

    // Static private fields
    private static ColorPicker.ColorSwatch[] sBasicSwatches =
            ColorPicker.getSwatches();
    private static Color[] sBasicColors =
            ColorPicker.getColors();
    /**
     * Static, so the replacement in the shared table happens once per JVM, not once per dialog.
     */
    private static boolean sBasicColorsModified = false;  // set once Color(80,80,80) has been replaced


    /**
     * Default constructor for the ColorDialog.
     *
     */
    public ColorDialog() {
        fApproved = false;
        fColorComponentHash = new Hashtable<Color, JComponent>();
        fSelectedColor = null;
        fCurrentColor = null;
        fLastSelectedButton = null;
        fTitle = ColorPickerResources.getBundle().getString("dialog.title");
        fApproved = false;

        // Initialize the color swatch panel.
        fColorSwatchPanel = new SwatchPanel();
        fColorSwatchPanel.setName("SwatchPanel");

        // Initialize the button bar.
        fOkCancelButtonBar = createOKCancelPanel();
        fOkCancelButtonBar.setName("ButtonBar");
    }

    /**
     * Constructor for the ColorDialog.
     *
     * @param title String to display as the title on the dialog
     */
    public ColorDialog(final String title) {
        this();
        fTitle = title;
    }

    /**
     * Shows the dialog and reports whether the user canceled the dialog or
     * selected a color.
     *
     * @param parent A parent for this color dialog.
     * @return The selected color - returns null if the dialog was canceled.
     */
    public Color showDialog(final Component parent) {
        fApproved = false;
        final Window parentWindow;
        if (parent == null) {
            parentWindow = null;
        } else if (parent instanceof Window) {
            parentWindow = (Window) parent;
        } else {
            parentWindow = SwingUtilities.getWindowAncestor(parent);
        }
        // Dialogs need a Frame or Dialog owner; any other or missing window yields an ownerless
        // dialog.
        if (parentWindow instanceof Frame) {
            fBasicColorDialog = new MJDialog((Frame) parentWindow, fTitle, true);
        } else if (parentWindow instanceof Dialog) {
            fBasicColorDialog = new MJDialog((Dialog) parentWindow, fTitle, true);
        } else {
            // The null cast picks the Frame overload of the constructor.
            fBasicColorDialog = new MJDialog((Frame) null, fTitle, true);
        }
        fBasicColorDialog.setCloseOnEscapeEnabled(true);
        fBasicColorDialog.setResizable(false);

        // Pack the swatches and buttons.
        final Container contentPane = fBasicColorDialog.getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(fColorSwatchPanel);
        contentPane.add(fOkCancelButtonBar, BorderLayout.SOUTH);

        // Set the dialog's visibility.
        fBasicColorDialog.pack();
        WindowUtils.positionUnderneathParentTitle(fBasicColorDialog.getOwner(), fBasicColorDialog);

        // Try to focus on the current color - if possible.
        try {
            // A missing entry for fCurrentColor, including a null current color, makes button null
            // and throws, which falls back to focusing OK.
            SwatchPanel.ColorRadioButton button = (SwatchPanel.ColorRadioButton) fColorComponentHash.get(fCurrentColor);
            button.requestFocusInWindow();
        } catch (NullPointerException e) {
            fOKButton.requestFocusInWindow();
        }

        // Display the dialog to the user.
        fBasicColorDialog.show();

        // Analyze the user's response.
        return fApproved ? fSelectedColor : null;
    }

    /**
     * Create the OK/Cancel button panel.
     *
     * @return the panel
     */
    private JPanel createOKCancelPanel() {

        // OK button
        fOKButton = new MJButton(MJUtilities.intlString("labelOK"));
        fOKButton.setName("OKButton");
        fOKButton.requestFocusInWindow();
        fOKButton.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent evt) {
                    setSelectedColor();
                }
            });

        // Cancel button
        final MJButton cancelBtn = new MJButton(MJUtilities.intlString("labelCancel"));
        cancelBtn.setName("CancelButton");
        cancelBtn.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent evt) {
                    close();
                }
            });
        return ButtonBarFactory.buildOKCancelBar(fOKButton, cancelBtn);
    }

    //Helper method to close the dialog
    private void close() {
        // Cancel can fire only after showDialog, but the guard keeps close harmless before a
        // dialog exists.
        if (fBasicColorDialog == null) {
            return;                 /*If the dialog was never shown*/
        } else {
            fBasicColorDialog.setVisible(false);
        }
        fBasicColorDialog.dispose();
    }

    /**
     * The SwatchPanel contains ColorRadioButtons
     *
     */
    public class SwatchPanel extends MJPanel {
        private MJPanel colorPalette = new MJPanel();

        /**
         * Constructor for the SwatchPanel
         *
         */
        public SwatchPanel() {

            // Construct the top level swatch panel.
            setLayout(new BorderLayout());
            colorPalette = new MJPanel();
            colorPalette.setBorder(BorderFactory.createTitledBorder(null, ""));
            colorPalette.setName("ColorPalette");
            // Nine rows of eight swatches with 2px horizontal and 4px vertical gaps.
            final GridLayout grid = new GridLayout(9, 8, 2, 4);
            colorPalette.setLayout(grid);
            // Relies on sBasicSwatches being at least as long as sBasicColors; buttons are indexed
            // in parallel.
            for(int i2 = 0; i2 < sBasicColors.length; i2++){
                // Replace the first Color(80,80,80) in the shared color table
                // with the nearly identical Color(80,81,80), only once.
                if (!sBasicColorsModified && sBasicColors[i2].equals(new Color(80,80,80))){
                    // Colors are hash keys in fColorComponentHash, so two equal colors would map
                    // to one button; changing one entry keeps every swatch reachable by its color.
                    // This edits the shared array returned by ColorPicker.getColors.
                    sBasicColors[i2] = new Color(80,81,80);
                    sBasicColorsModified = true;
                }
                
                // Create Button
                ColorRadioButton rb = new ColorRadioButton(sBasicColors[i2],
                                                           sBasicSwatches[i2]);
                rb.setName("ColorRadioButton" + i2);
                
                // Add to the panel
                colorPalette.add(rb);
                
                // Add button to hash table for focus and button arrangement.
                fColorComponentHash.put(sBasicColors[i2], rb);
            }
            add(colorPalette);

            final MJPanel tempPanel = new MJPanel();
            tempPanel.setName("MoreButtonPanel");
            // Create More Colors Button.
            final MJButton moreBtn = new MJButton(ColorPickerResources.getBundle().getString("label.morecolors"));
            moreBtn.setName("MoreButton");
            moreBtn.setHorizontalAlignment(SwingConstants.CENTER);
            moreBtn.setMnemonic(KeyEvent.VK_M);
            moreBtn.addActionListener(new MoreColorsListener());
            tempPanel.add(moreBtn);
            add(tempPanel, BorderLayout.SOUTH);
        }

        // Internal classes
        /**
         * ActionListener for the Custom Color Button.
         *
         */
        private class MoreColorsListener implements ActionListener {
            public void actionPerformed(final ActionEvent e) {
                // Starting from the current color preloads the chooser; if the chooser throws, the
                // current color is kept and then selected.
                Color newColor = fCurrentColor; // select the current color as default

                try {
                    //Cancel button does not cancel the main dialog.
                    newColor =
                        JColorChooser.showDialog(SwingUtilities.getWindowAncestor(fColorSwatchPanel),
                                                 ColorPickerResources.getBundle().getString("dialog.title"),
                                                 newColor);
                } catch (final Exception ex) {
                    System.out.println(ColorPickerResources.getBundle().getString("dialog.error") + ex);
                }
                // The chooser returns null when cancelled, in which case this dialog stays open.
                if (null != newColor) {
                    // If the user chooses new color, set it as current and close the dialog
                    fCurrentColor = newColor;
                    // The custom color may have no swatch, so it is applied through fCurrentColor
                    // directly rather than via a button.
                    setSelectedColor();   // close the dialog and set the color
                }
            }
        }
        /**
         * The ColorRadioButton represents the swatches - The
         * Button consists of an activated border (highlight) and an icon
         *
         */
        private class ColorRadioButton extends MJRadioButton {
            private Border fHighlightBorder = null;
            private Color fColor = null;

            ColorRadioButton(final Color color, final ColorPicker.ColorSwatch swatch) {        
                // Set the default structural values.
                setBorderPainted(true);
                setColor(color);
                setHorizontalAlignment(SwingConstants.CENTER);
                setPreferredSize(new Dimension(14, 20));

                // Set the button's icon.
                setIcon(swatch);

                // Initialize with no highlighting
                removeHighlighting();
                
                // fColor must be set before this line since the tooltip name is computed from it.
                final String colorName = createToolTipText(fColor);

                // Add a tool tip displaying the color name
                setToolTipText(colorName);
                setName(colorName);
                
                // Add listeners.
                addFocusListener(new SwatchHighlightListener());
                addKeyListener(new KeyAdapter() {
                    public void keyPressed(final KeyEvent evt) {
                        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                            setSelectedColor();
                        }
                    }
                });             
            }
            
            // Helper method for the tooltip text
            private String createToolTipText(final Color color) {              
                final Enumeration colorNameEnum = ColorPicker.BUILTIN_COLORS.keys();
                while (colorNameEnum.hasMoreElements()) {
                    final String colorName = (String)colorNameEnum.nextElement();
                    final Object builtinColor = ColorPicker.BUILTIN_COLORS.get(colorName);
                    // Uses the first name in hash order that matches, so colors with several names
                    // get an unspecified one.
                    if (color.equals(builtinColor)) { return colorName; }          
                }
                
                // Locale.US keeps the RGB text free of locale-specific separators; components are
                // integers, so the fraction digit limit has no effect, e.g. "80, 81, 80".
                final NumberFormat nf = NumberFormat.getInstance(Locale.US);
                nf.setMaximumFractionDigits(2);
                return nf.format(color.getRed())+", "+nf.format(color.getGreen())+", "+nf.format(color.getBlue());
            }           
            // Private helper functions for the button

            /**
             * Paint highlight border around the button
             *
             */
            public void addHighlighting() {
                if (null == fHighlightBorder) {
                    fHighlightBorder = BorderFactory.createLineBorder(Color.BLACK, 1);
                }
                setBorder(fHighlightBorder);
            }

            /**
             * Remove the highlight for the button
             *
             */
            public void removeHighlighting() {
                setBorder(null);
            }

            // Getters and Setters for the class
            /**
             * Get the button color
             *
             * @return Color of the button
             */
            public Color getColor() {
                return fColor;
            }

            /**
             * Set the button color
             *
             */
            public void setColor(final Color color) {
                fColor = color;
            }

            /**
             * Get the color as a string representation
             *
             * @return String RGB of the button
             */
            @Override public String toString() {
                if (null != fColor) {
                    return fColor.toString();
                } else {
                    return "null";
                }
            }
        } // end of ColorRadioButton Class

        /**
         * FocusListener for the ColorRadioButton. Adds and removes highlight
         * from the button
         *
         */
        private class SwatchHighlightListener implements FocusListener {

            public void focusLost(final FocusEvent e) {
            }

            // We are only interested in focus gaining. We make sure if there was
            // previous button highlighted "turn off" the highlighting. Then get
            // the data from this button, highlight the button and store it.
            public void focusGained(final FocusEvent e) {
                // Only ColorRadioButtons register this listener, so the cast holds.
                final ColorRadioButton button = (ColorRadioButton) e.getSource();
                setCurrentColor(button);
            }
        }
    } /*End of SwatchPanel class*/

    /**
     * Sets the dialog's title.
     *
     */
    public void setTitle(final String title) {
        fTitle = title;
    }

    /**
     * Helps manage button highlighting when a button is pressed
     * Checks to see if there was last button selected
     * if so it turns off highlighting for that button. Sets current
     * color from the supplied radio button and highlights the new button.
     *
     * @param button ColorRadioButton to select
     * @pre button != null
     */
    private void setCurrentColor(final SwatchPanel.ColorRadioButton button) {
        // This sets fLastSelectedButton from the hash, so a null afterwards means the button's
        // color has no entry in the table.
        setCurrentColor(button.getColor());
        if (null == fLastSelectedButton) {
            System.err.println("Hashmap is out of sync");
        }
    }

    /**
     * Sets the current color to the referenced color. Handling the highlighting of the button.
     * @param color the color to set.
     */
    private void setCurrentColor(final Color color) {
        // if there was the last button pressed, we need to remove highlighting
        if (null != fLastSelectedButton) {
            // Unhighlight before changing fCurrentColor so at most one swatch is highlighted at a
            // time.
            fLastSelectedButton.removeHighlighting();
        }

        // keep track of the value of the currentColor
        // we need this to initialize the more colors dialog
        fCurrentColor = color;
        if (null != fCurrentColor) {
            // save this button as the last one referenced.
            fLastSelectedButton = (SwatchPanel.ColorRadioButton) fColorComponentHash.get(fCurrentColor);

            // Notify the button to highlight itself.
            if (null != fLastSelectedButton) {
                fLastSelectedButton.addHighlighting();
            }
        }
    }

    /**
     * Helper method to close the dialog and set the color
     *
     */
    private void setSelectedColor() {
        // Flag and color must be set before close() because close ends the modal show() in
        // showDialog, which reads them.
        fApproved = true;
        fSelectedColor = fCurrentColor;
        close();
    }

    /**
     * Sets the initial color for the color dialog.
     *
     * @param color color to pre-populate the dialog.
     */
    public void setInitialColor(final Color color) {
        // Only stored; highlighting and focus come later in showDialog, so call this before
        // showing.
        fCurrentColor = color;
    }

}
