package com.mathworks.mlwidgets.graphics;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JColorChooser;
import javax.swing.SwingUtilities;

public class ColorPickerPanel extends MJPanel {
	/**
	 * One shared swatch per entry of ColorPicker.COLORS, built once for the class; every panel's
	 * buttons use these same icon instances, and getSwatches hands out this array itself.
	 */
	protected final static HighlightColorSwatch[] COLOR_SWATCHES = new HighlightColorSwatch[ColorPicker.COLORS.length];
	protected final static HighlightColorSwatch[] ROLLOVER_COLOR_SWATCHES;
	static {
		for (int i = 0; i < ColorPicker.COLORS.length; i++) {
			COLOR_SWATCHES[i] = new HighlightColorSwatch(ColorPicker.COLORS[i]);			
		}
		// A second set of swatches in the same order, all marked selected, so a button's rollover
		// icon draws the blue outline while its normal icon never does.
		ROLLOVER_COLOR_SWATCHES = new HighlightColorSwatch[ColorPicker.COLORS.length];
		for (int i = 0; i < ColorPicker.COLORS.length; i++) {
			ROLLOVER_COLOR_SWATCHES[i] = new HighlightColorSwatch(ColorPicker.COLORS[i]);
			ROLLOVER_COLOR_SWATCHES[i].setSelected(true);
		}
	}
	
	protected Color fCurrentColor = Color.red;
	
	public ColorPickerPanel() {
		super(new BorderLayout());
		setName("ColorPickerPanel");
		
		// swatches laid out in a table
		MJPanel panel = new MJPanel(new GridBagLayout());
        GridBagConstraints gridbagconstraints = new GridBagConstraints();
        gridbagconstraints.insets = new Insets(1, 1, 1, 1);
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridwidth = 1;
        
		for (int i = 0; i < ColorPicker.COLORS.length; i++) {
			// Starts a new row every ColorPicker.NUM_COLS swatches; gridy begins at 0 and is
			// bumped before the first swatch, so the first row sits at gridy 1.
			if (i % ColorPicker.NUM_COLS == 0) {
				gridbagconstraints.gridy++;
				gridbagconstraints.gridx = 0;
				// Entries 16 and 32 that begin a row get one extra empty row above them; e.g. with
				// NUM_COLS 8, entry 16 moves from gridy 3 to gridy 4.
				if (i == 16 || i == 32) // skip a line for these
					gridbagconstraints.gridy++;
			}
			else {
				gridbagconstraints.gridx++;
			}
			SwatchButton swatchButton = 
				new SwatchButton(COLOR_SWATCHES[i], ROLLOVER_COLOR_SWATCHES[i]);
			addSwatchSelectionListener(swatchButton);
                    
			panel.add(swatchButton, gridbagconstraints);
		}
		
		add(panel, BorderLayout.CENTER);
		
        MJButton moreColorsButton = new MJButton(ColorPickerResources.getBundle().getString("label.morecolors"));
        addMoreColorsButtonListener(moreColorsButton);
        add(moreColorsButton, BorderLayout.SOUTH);
	}
	
	protected void addSwatchSelectionListener(final MJButton button) {
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The color comes from the clicked button's own field, so one listener body serves
				// every swatch.
				fCurrentColor = ((SwatchButton)e.getSource()).getColor();
				setMatlabColor(fCurrentColor);
			}
		} );
	}
	
    protected void addMoreColorsButtonListener(final MJButton moreColorsButton) {
        moreColorsButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                showColorDialog();
            }
        });
    }	
    
    /**
     * Only records the color here; subclasses may override this to pass the choice on, and both
     * swatch clicks and the dialog route through it.
     */
    protected void setMatlabColor(Color c) {
    	fCurrentColor = c;
    }
    
    public Color getCurrentColor() {
    	return fCurrentColor;
    }
    

    /**
     * Button class to include a "highlighted" version of the icon (a
     * slightly bigger one with a blue rectangle) as its rollover icon
     */
    protected class SwatchButton extends MJButton {
        
        protected Color fColor;
        
        public SwatchButton(HighlightColorSwatch swatch, HighlightColorSwatch rolloverIcon) {
            super(swatch);
            fColor = swatch.getColor();
            setContentAreaFilled(false);
//          set the border to empty - empty space around color swatch icon
            setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

            setRolloverIcon(rolloverIcon);
            setToolTipText(ColorPicker.createToolTipText(fColor));
        }
        
        public Color getColor() { return fColor; }
    }
    
    /**
     * The dialog is modal, so the parent popup is hidden only after the user has closed it.
     */
    protected void showColorDialog() {
		createColorDialog();
//		 hide the popup
		getParent().setVisible(false);
    }
    
	/**
	 * JColorChooser.showDialog returns null when the dialog is cancelled, so a cancel keeps the
	 * current color.
	 */
	protected void createColorDialog() {
		Color c = 
			JColorChooser.showDialog(SwingUtilities.getWindowAncestor(this), 
									 ColorPickerResources.getBundle().getString("label.morecolors"),
                                     fCurrentColor);
		if (c != null) {
			fCurrentColor = c;
			setMatlabColor(c);
		}
	}	
    
    /**
	 * Extends ColorSwatch to add a selected field
	 * that determines whether the icon is in the "selected"
	 * state or not, which determines, for example, whether a 
	 * border is drawn around it.
	 */
	public static class HighlightColorSwatch extends ColorPicker.ColorSwatch implements Icon {
		boolean fSelected = false;
		HighlightColorSwatch(Color c) {
			super(c);
		}
		
		public void setSelected(boolean selected) { this.fSelected = selected; }
		/**
		 * A swatch with a null color paints nothing at all, not even its outline.
		 */
		@Override
		public void paintIcon(Component component, Graphics graphics, int x, int y) {
			if (color == null) return;
			
			super.paintIcon(component, graphics, x, y);
			// Unselected swatches stop after the plain fill; only the rollover set reaches the
			// outline.
			if (!fSelected) return;

            graphics.setColor(Color.blue);

            // draw two blue lines around the outside of the icon
            // (a line inside and a line outside)
            graphics.drawRect(x, y, width - 1, height - 1);
            // The second rectangle lies one pixel outside the icon bounds, which the button's
            // 1-pixel empty border leaves room for.
            graphics.drawRect(x - 1, y- 1, width + 1, height + 1);
		}
	}
	/**
	 * Gets the array of colors for this ColorPickerPanel.
	 */
	public static Color[] getColors() {
		return ColorPicker.COLORS; 
	}
	
	public static HighlightColorSwatch[] getSwatches() {
		return COLOR_SWATCHES; 
	}	
}
