package com.mathworks.mlwidgets.array.brushing;

import com.jidesoft.plaf.basic.ThemePainter;
import com.jidesoft.swing.ButtonStyle;
import com.jidesoft.swing.JideToggleSplitButton;
import com.mathworks.mlwidgets.array.ArrayEditorProvider;
import com.mathworks.mlwidgets.graphics.ColorPickerPanel;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.UIManager;

/**
 * This toggle button will keep track of the current color and be
 * capable of setting/returning whether or not brushing is activated.
 * Selecting the action will either enable or disable brushing depending on
 * its previous state.  The drop-down part shows a color picker for
 * choosing the brush color.
 */
public class BrushingToggleButton extends JideToggleSplitButton
{
    static{
        // This runs once, before any instance of this JIDE-based button exists.
        MJUtilities.initJIDE();
    }

    // The color selector for the split button
    private SplitColorChooser fColorChooser;

    // The icon of this button, and the hotspot for the brush color
    private ColorIcon fIcon;

    // List of listeners for the color selection drop-down
    private Vector<ActionListener> fColorSelectionListeners = new Vector<ActionListener>();

    // Listener for toggle state changes
    private ActionListener fSelectionListener;

    // Listener for color selection action
    private ActionListener fColorSelectionListener;

    /**
     * Constructor that ties the button to the brush mode of a provider.
     * 
     * @param arrayEditorProvider provider whose brush mode this button controls
     */
    public BrushingToggleButton(final ArrayEditorProvider arrayEditorProvider){
        setText("");
        // The brush color is painted into a 5x5 square at offset (10,10) of the brush image.
        fIcon = new ColorIcon(new ImageIcon(BrushingToggleButton.class.getResource("/com/mathworks/page/datamgr/resources/tool_data_brush.png")), new Rectangle(10, 10, 5, 5));
        setIcon(fIcon);
        // Add our color selector to this button
        fColorChooser = new SplitColorChooser();
        add(fColorChooser);

        fSelectionListener = new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    // The provider receives both the toggle state and the current color on every
                    // toggle.
                    arrayEditorProvider.setBrushMode( isButtonSelected(),
                                                      getCurrentColor() );
                }
            };

        fColorSelectionListener = new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    // Choosing a color always turns brush mode on, whatever the toggle state was
                    // before.
                    arrayEditorProvider.setBrushMode( true,
                                                      getCurrentColor() );
                }
            };

        addActionListener(fSelectionListener);
        addColorSelectionAction( fColorSelectionListener );
        init();
        // This keeps the button in step with the provider's shared brush mode action. The new
        // "mode" value is unboxed, so it must be a non-null Boolean.
        arrayEditorProvider.getBrushModeAction().addPropertyChangeListener( new PropertyChangeListener() {
                public void propertyChange( PropertyChangeEvent evt ) { 
                    if( "mode".equals(evt.getPropertyName()) ){
                        setButtonSelected( (Boolean) evt.getNewValue() );
                    }
                }
            });
    }

    /**
     * This form creates no color chooser, color icon or listeners, so fColorChooser and fIcon stay
     * null and the button starts disabled.
     */
    public BrushingToggleButton() {
        setIcon(new ImageIcon(BrushingToggleButton.class.getResource("/com/mathworks/page/datamgr/resources/tool_data_brush.png")));
        setEnabled(false);
        init();
    }

    /**
     * A new action is returned on every call, each bound to this button's listener and icon.
     */
    public Action getAction() {
        return new ExpansionMenuAction();
    }

    /**
     * Falls back to a plain button UI if the default UI cannot be installed.
     */
    public void updateUI() {
        // If installing the split button UI throws an Error, a plain JButton UI is used so the
        // button can still be shown.
        try {
            super.updateUI();
        } catch (Error e) {
            setUI(UIManager.getUI(new JButton()));
            invalidate();
        }
    }

    /**
     * Initialize our look and feel of the button
     */
    private void init()
    {
        // The button style depends on the platform.
        if (PlatformInfo.isMacintosh()){
            setButtonStyle( ButtonStyle.TOOLBAR_STYLE );
        } else{
            setButtonStyle( ButtonStyle.FLAT_STYLE );
        }
        setBackgroundOfState( ThemePainter.STATE_ROLLOVER, SystemColor.control );
        setRolloverEnabled( false );
        setToolTipText( ResourceBundle.getBundle( "com.mathworks.page.datamgr.resources.RES_LinkedPlots").getString( "BrushModeButton.Tooltip" ) );
        setButtonSelected(false);
    }

    /**
     * This method should be called when this component will no longer
     * be used.  It clears references to listeners to allow for it to
     * be garbage collected correctly.
     */
    public void cleanup(){
        // After cleanup, ExpansionMenuAction does nothing because fSelectionListener is null.
        removeActionListener(fSelectionListener);
        rmColorSelectionAction( fColorSelectionListener );
        fSelectionListener = null;
        fColorSelectionListener = null;
    }

    /**
     * Return the current color being used for brushing
     * 
     * @return Color brushing color
     */
    public Color getCurrentColor()
    {
        return fColorChooser.getCurrentColor();
    }

    /**
     * Add a color selection listener
     */
    private void addColorSelectionAction( ActionListener listener )
    {
        fColorSelectionListeners.add( listener );
    }
        
    /**
     * Remove a color selection listener
     */
    private void rmColorSelectionAction( ActionListener listener )
    {
        fColorSelectionListeners.remove( listener );
    }

    // Extend the ColorPickerPanel so that selecting a swatch color causes
    // the split button to be depressed
    private class SplitColorChooser extends ColorPickerPanel
    {
        /**
         * The steps run in this order: update the icon color, press the split button, select it,
         * notify the listeners, then repaint. Selecting a color therefore always leaves the button
         * selected.
         */
        protected void setMatlabColor(Color color) {
            fIcon.setColor(color);
            doClickOnMenu();
            setButtonSelected(true);
            for( int i = 0; i < fColorSelectionListeners.size(); ++i ){
                fColorSelectionListeners.elementAt( i ).actionPerformed(
                    new ActionEvent(this, ActionEvent.ACTION_PERFORMED, 
                                    "ColorSelect") );            
            }
            repaint();
        }

        // On the Mac, a mouse click on a swatch button selects its color
        protected void addSwatchSelectionListener(MJButton button){
            if( PlatformInfo.isMacintosh() ) { 
                button.addMouseListener(new MouseAdapter() {                
                        public void mouseClicked(MouseEvent e){
                            // fCurrentColor is set before setMatlabColor so it already holds the
                            // chosen color while the listeners run.
                            fCurrentColor =
                                ((com.mathworks.widgets.color.ColorPickerPanel.SwatchButton)e.getSource()).getColor();
                            setMatlabColor(fCurrentColor);
                        }
                    });
            } else {
                super.addSwatchSelectionListener(button);
            }
        }

        // On the Mac, a mouse click on the more colors button opens the
        // color dialog
        protected void addMoreColorsButtonListener( MJButton button ){
            if( PlatformInfo.isMacintosh() ) { 
                button.addMouseListener(new MouseAdapter() {
                        public void mouseClicked(MouseEvent e){
                            showColorDialog();
                        }
                    });
            } else {
                super.addMoreColorsButtonListener( button );
            }
        }
    }
    
    /**
     * Icon that paints the brush color over a hot spot of a base image
     */
    private class ColorIcon implements Icon
    {
        private ImageIcon fBaseImage;
        /**
         * Red is shown until a color is picked.
         */
        private Color fColor = Color.red;
        private Rectangle fHotSpot;

        public ColorIcon( final ImageIcon baseImage, Rectangle hotSpot )
        {
            fBaseImage = baseImage;
            fHotSpot = hotSpot;
        }

        public void setColor( Color col )
        {
            fColor = col;
        }

        public int getIconHeight()
        {
            return fBaseImage.getIconHeight();
        }

        public int getIconWidth()
        {
            return fBaseImage.getIconWidth();
        }

        public void paintIcon( Component c, Graphics g, int x, int y )
        {
            // The base image is drawn first and the square on top. The hot spot is relative to the
            // icon origin, so an icon painted at (4,2) fills a 5x5 square at (14,12).
            fBaseImage.paintIcon(c,g,x,y);
            g.setColor(fColor);
            g.fillRect( fHotSpot.x + x, fHotSpot.y + y,
                        fHotSpot.width, fHotSpot.height );
        }
    }
            
    /**
     * Inner class for making the action listener for the expansion button
     */
    private class ExpansionMenuAction extends AbstractAction {
        public ExpansionMenuAction() {
            super("", fIcon);
        }

        public void actionPerformed(ActionEvent e) {
            // The selection is flipped before the listener runs, so the listener reads the new
            // state.
            if (fSelectionListener != null) {
                setButtonSelected(!isButtonSelected());
                fSelectionListener.actionPerformed(e);
            }
        }
    }
}
