/*
 * Builds a toolbar split button that switches data brushing on and off and lets the user choose
 * the brush colour from its drop-down panel. Toggling the button, or choosing a colour from the
 * panel, passes the selection state and the chooser's current colour to the array editor provider,
 * and a colour choice always turns brushing on. A property listener on the provider's brush mode
 * action sends "mode" changes back into the button's selected state, so the two stay in step. The
 * icon repaints a small square in the chosen colour over the brush image, and cleanup() detaches
 * both listeners.
 */
package com.mathworks.mlwidgets.array.brushing;

import com.jidesoft.swing.JideToggleSplitButton;
import com.mathworks.mlwidgets.array.ArrayEditorProvider;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.color.ColorPickerPanel;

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
import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.UIManager;

public class BrushingToggleButton extends JideToggleSplitButton {

  private SplitColorChooser fColorChooser; //the menu
  private ColorIcon fIcon; //The brush + color swatch
  /**
   * Listeners told of colour picks, each with an ActionEvent whose id 1001 is
   * ActionEvent.ACTION_PERFORMED; only the provider constructor registers one.
   */
  private Vector<ActionListener> fColorSelectionListeners = new Vector<ActionListener>();
  private ActionListener fSelectionListener;
  private ActionListener fColorSelectionListener;

  static {
    MJUtilities.initJIDE();
  }

  public BrushingToggleButton() {
    URL res = BrushingToggleButton.class.getResource(
            "/com/mathworks/mlwidgets/array/resources/tool_data_brush.png");
    // A missing resource gives an empty ImageIcon instead of passing null to the ImageIcon
    // constructor.
    setIcon(res == null ? new ImageIcon() : new ImageIcon(res));
    setEnabled(false);
    init();
  }

  public BrushingToggleButton(final ArrayEditorProvider arrayEditorProvider) {
    setText("");

    final ImageIcon baseIcon = new ImageIcon(BrushingToggleButton.class.getResource(
            "/com/mathworks/mlwidgets/array/resources/tool_data_brush.png"));
    // The 5x5 colour swatch sits 10 pixels right and 10 pixels down from the icon's top-left
    // corner.
    fIcon = new ColorIcon(baseIcon, new Rectangle(10, 10, 5, 5));

    setIcon(fIcon);
    fColorChooser = new SplitColorChooser();

    add(fColorChooser);

    fSelectionListener = new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        arrayEditorProvider.setBrushMode(isButtonSelected(), getCurrentColor());
      }
    };

    fColorSelectionListener = new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        arrayEditorProvider.setBrushMode(true, getCurrentColor());
      }
    };

    addActionListener(fSelectionListener);
    addColorSelectionAction(fColorSelectionListener);
    init();

    arrayEditorProvider.getBrushModeAction().addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        if ("mode".equals(evt.getPropertyName())) {
          setButtonSelected((Boolean) evt.getNewValue());
        }
      }
    });
  }

  public Action getAction() {
    return new ExpansionMenuAction();
  }

  /**
   * If the JIDE delegate throws an Error while installing, the button takes a plain JButton's UI
   * and is invalidated so layout runs again.
   */
  public void updateUI() {
    try {
      super.updateUI();
    } catch (Error error) {
      setUI(UIManager.getUI(new JButton()));
      invalidate();
    }
  }

  private void init() {
    // The Mac gets a different split-button style constant from other platforms.
    if (PlatformInfo.isMacintosh()) {
      setButtonStyle(0);
    } else {
      setButtonStyle(2);
    }

    this.setBackgroundOfState(2, SystemColor.control);
    setRolloverEnabled(false);

    // If the resource bundle or key is missing, the tooltip falls back to a fixed English string.
    try {
      setToolTipText(ResourceBundle.getBundle("com.mathworks.page.datamgr.resources.RES_LinkedPlots")
              .getString("BrushModeButton.Tooltip"));
    } catch (final MissingResourceException ex) {
      //Don't worry about nls for this
      setToolTipText("Brushing");
    }

    this.setButtonSelected(false);
  }

  /**
   * Once the selection listener is null, ExpansionMenuAction stops toggling, so actions already
   * handed out do nothing after cleanup.
   */
  public void cleanup() {
    removeActionListener(fSelectionListener);
    rmColorSelectionAction(fColorSelectionListener);
    fSelectionListener = null;
    fColorSelectionListener = null;
  }

  public Color getCurrentColor() {
    return fColorChooser.getCurrentColor();
  }

  private void addColorSelectionAction(ActionListener l) {
    fColorSelectionListeners.add(l);
  }

  private void rmColorSelectionAction(ActionListener l) {
    fColorSelectionListeners.remove(l);
  }

  private class SplitColorChooser extends ColorPickerPanel {
    /**
     * Updates the swatch before the listeners run, and marks the button selected so its state
     * agrees with the brush mode the colour listener turns on.
     */
    protected void setMatlabColor(Color c) {
      fIcon.setColor(c);
      BrushingToggleButton.this.doClickOnMenu();
      BrushingToggleButton.this.setButtonSelected(true);

      //Notify the color selection listeners
      for (int i = 0; i < fColorSelectionListeners.size(); i++) {
        ((ActionListener)fColorSelectionListeners.elementAt(i)).actionPerformed(
                new ActionEvent(this, 1001, "ColorSelect"));
      }

      this.repaint();
    }

    //On the Mac, colors are selected through mouse clicks
    protected void addSwatchSelectionListener(MJButton b) {
      // On the Mac a swatch click is handled by a mouse listener that stores the colour in
      // fCurrentColor before applying it.
      if (PlatformInfo.isMacintosh()) {
        b.addMouseListener(new MouseAdapter() {
          public void mouseClicked(MouseEvent evt) {
            fCurrentColor = ((SwatchButton)evt.getSource()).getColor();
            setMatlabColor(fCurrentColor);
          }
        });
      } else {
        super.addSwatchSelectionListener(b);
      }
    }

    protected void addMoreColorsButtonListener(MJButton b) {
      if (PlatformInfo.isMacintosh()) {
        b.addMouseListener(new MouseAdapter() {
          public void mouseClicked(MouseEvent evt) {
            showColorDialog();
          }
        });
      } else {
        super.addMoreColorsButtonListener(b);
      }
    }
  }

  /**
   * The colour defaults to red until setColor is called.
   */
  private static class ColorIcon implements Icon {
    private ImageIcon fBaseImage;
    private Color fColor = Color.red;
    private Rectangle fHotSpot;

    ColorIcon(final ImageIcon img, final Rectangle hotSpot) {
      fBaseImage = img;
      fHotSpot = hotSpot;
    }

    public void setColor(Color c) {
      fColor = c;
    }

    public int getIconHeight() {
      return fBaseImage.getIconHeight();
    }

    public int getIconWidth() {
      return fBaseImage.getIconWidth();
    }

    /**
     * Draws the swatch relative to where the icon is painted: drawn at (4, 3), the square fills
     * (14, 13) to (18, 17).
     */
    public void paintIcon(Component c, Graphics g, int x, int y) {
      fBaseImage.paintIcon(c, g, x, y);

      g.setColor(fColor);
      g.fillRect(fHotSpot.x + x, fHotSpot.y + y, fHotSpot.width, fHotSpot.height);
    }
  }

  /**
   * getAction() builds a new instance on each call; all of them share this button's listeners.
   */
  private class ExpansionMenuAction extends AbstractAction {
    ExpansionMenuAction() {
      super("", fIcon);
    }

    public void actionPerformed(ActionEvent evt) {
      if (fSelectionListener != null) {
        // Flips the selection first, so the selection listener reads the new state through
        // isButtonSelected().
        setButtonSelected(!isButtonSelected());
        fSelectionListener.actionPerformed(evt);
      }
    }
  }
}
