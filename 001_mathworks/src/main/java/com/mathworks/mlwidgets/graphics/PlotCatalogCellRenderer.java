/*
 * Draws each row of the plot catalog list by reconfiguring the single shared fPlotActionRenderer
 * component, and tracks two hit areas per row: a swap button and the plot icon. The mouse
 * callbacks record which area is hovered or pressed in fCurrentButton and fCurrentButtonState,
 * then repaint. Rendering reads that state to pick icons, but only for the selected row. A click
 * on the swap area toggles the row's swapped flag, and a left click on an enabled icon logs the
 * action and executes the plot, in swapped order when allowed. Legacy style hides the swap label,
 * keeps the icon inactive and ignores those clicks.
 */
package com.mathworks.mlwidgets.graphics;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.UIManager;

/* package */
final class PlotCatalogCellRenderer extends PlotItemCellRenderer implements ListCellRenderer
{
    /**
     * PRESSED and HIGHLIGHTED select the pressed and hover artwork; NONE selects the plain button
     * or watermark.
     */
    public enum ButtonState { PRESSED, HIGHLIGHTED, NONE };
    
    private boolean fLegacyStyle = false;
    
    private static final String PLOTBUTTON_NAME = "Plot.Button";
    
    /**
     * One state shared by every row. Rendering consults it only for the selected row, and only for
     * the button it names.
     */
    private CurrentButton fCurrentButton = CurrentButton.NONE;
    private ButtonState fCurrentButtonState = ButtonState.NONE;

    /**
     * @param value turn on or off legacy plotter rendering 
     */
    /* package */ void setLegacyStyle(boolean value)
    {
        // When true, labels always draw enabled, the swap label is hidden, the icon stays
        // INACTIVE, and clicks on the swap and icon areas do nothing.
        fLegacyStyle = value;
    }
    
    /** Prepare cell to be drawn (with text/icon/etc). */
    public Component getListCellRendererComponent(JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus)
    {
        // Fetch model object to be rendered.
        ListModel model = list.getModel();
        // Reads the element by index rather than from value. Every model element must be a
        // PlotCatalogSignature whose state node holds a PlotInfo, or the casts fail.
        PlotCatalogPanel.PlotCatalogSignature plotSignature = (PlotCatalogPanel.PlotCatalogSignature)model.getElementAt(index);
        StateNode currentPlot = plotSignature.getStateNode();
        PlotInfo plotInfo = (PlotInfo)currentPlot.getUserObject();
        
        // Swapping is offered only when the plot is enabled under both the unswapped and the
        // swapped variable order.
        boolean swappingAllowed = currentPlot.isEnabledByUnswappedVariables() && currentPlot.isEnabledBySwappedVariables();
        boolean drawSwapped = plotSignature.isSwapped();
        
        // The same component is reused for every row, so state left over from the previous row
        // must be reset first.
        fPlotActionRenderer.resetLabelsForeground();
       
        // Set label properties.
        fPlotActionRenderer.setEnabled(fLegacyStyle || currentPlot.isEnabled());
        fPlotActionRenderer.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        fPlotActionRenderer.setIcon((ImageIcon)plotInfo.getIcon());
        fPlotActionRenderer.setDescription(plotInfo.getDescription());
        
        //If we have customLabelText, it takes precedence as it's
        //a variable override
        if(currentPlot.getCustomLabelText() != null && currentPlot.getCustomLabelText().length() > 0) {
            fPlotActionRenderer.setPlotName(currentPlot.getCustomLabelText());
        }
        //Show the swapped label when swapping is allowed and active
        else if (swappingAllowed && drawSwapped) {
          fPlotActionRenderer.setPlotName(plotInfo.getSwappedPlotLabel(fVarNames));
        }
        //Other times, we show the regular label
        else {
          fPlotActionRenderer.setPlotName(plotInfo.getPlotLabel(fVarNames));
        }
        
        // Unselected rows show the YX or XY watermark. The selected row shows the pressed, hover
        // or plain button according to the shared state, with YX or XY chosen by drawSwapped.
        if ( fLegacyStyle || (!swappingAllowed) )
            fPlotActionRenderer.getSwapLabel().setVisible(false);
        else
        {
            if ( !isSelected )
                fPlotActionRenderer.getSwapLabel().setIcon(drawSwapped ? YX_WATERMARK : XY_WATERMARK);
            else if(fCurrentButton == CurrentButton.SWAP && fCurrentButtonState == ButtonState.PRESSED)
              fPlotActionRenderer.getSwapLabel().setIcon(drawSwapped ? YX_BUTTONPRESSED : XY_BUTTONPRESSED);
            else if(fCurrentButton == CurrentButton.SWAP && fCurrentButtonState == ButtonState.HIGHLIGHTED)
              fPlotActionRenderer.getSwapLabel().setIcon(drawSwapped ? YX_BUTTONHOVER : XY_BUTTONHOVER);
            else
              fPlotActionRenderer.getSwapLabel().setIcon(drawSwapped ? YX_BUTTON : XY_BUTTON);
            
            fPlotActionRenderer.getSwapLabel().setVisible(true);
        }
        // The icon shows PRESSED or HOVER only on the selected row when the shared state names the
        // icon; otherwise it shows UP, or INACTIVE when legacy or unselected.
        if ( fLegacyStyle || (!isSelected) )
            ((PlotPickerRenderer.PlotIcon)fPlotActionRenderer.getIconLabel().getIcon()).setState(PlotPickerRenderer.PlotIcon.INACTIVE);
        else
        {
            if(fCurrentButton == CurrentButton.ICON && fCurrentButtonState == ButtonState.PRESSED)
              ((PlotPickerRenderer.PlotIcon)fPlotActionRenderer.getIconLabel().getIcon()).setState(PlotPickerRenderer.PlotIcon.PRESSED);
            else if(fCurrentButton == CurrentButton.ICON && fCurrentButtonState == ButtonState.HIGHLIGHTED)
              ((PlotPickerRenderer.PlotIcon)fPlotActionRenderer.getIconLabel().getIcon()).setState(PlotPickerRenderer.PlotIcon.HOVER);
            else
              ((PlotPickerRenderer.PlotIcon)fPlotActionRenderer.getIconLabel().getIcon()).setState(PlotPickerRenderer.PlotIcon.UP);
        }
        
        // Set label color.
        if (isSelected)
        {
            // A selected row in a focused list uses the look-and-feel selection colours, and an
            // unfocused selected row uses SELECTION_COLOR. High contrast always uses white on
            // black.
            if (list.hasFocus())
            {
                if (!sIsHighContrast)
                {
                    fPlotActionRenderer.setBackground(UIManager.getColor("List.selectionBackground"));
                    fPlotActionRenderer.setForeground(UIManager.getColor("List.selectionForeground"));
                }
                else
                {
                    fPlotActionRenderer.setBackground(Color.black);
                    fPlotActionRenderer.setForeground(Color.white);
                }
            }
            else
            {
                if (sIsHighContrast)
                {
                    fPlotActionRenderer.setForeground(Color.white);
                    fPlotActionRenderer.setBackground(Color.black);                        
                }
                else
                {
                    fPlotActionRenderer.setBackground(SELECTION_COLOR);
                    fPlotActionRenderer.setForeground(FOREGROUND_COLOR);
                }
            }
        }
        else
        {
            if (sIsHighContrast)
            {
                fPlotActionRenderer.setForeground(Color.white);
                fPlotActionRenderer.setBackground(Color.black);                        
            }
            else
            {
                fPlotActionRenderer.setForeground(FOREGROUND_COLOR);
                fPlotActionRenderer.setBackground(Color.white);
            }
        }

        // clearhilight runs only for the selected row of a focused list; every other row gets
        // hilight.
        if (list.hasFocus() && isSelected)
            clearhilight();
        else
            hilight();
        
        // Return the renderer as a component.
        return fPlotActionRenderer;
    }
    
    /**
     * Swap is tested before the icon, so a point inside both bounds counts as the swap button.
     */
    private CurrentButton getHoverButton(JList list, Point p) {
      if(isMouseInHoverButton(list, fSwapLabelBounds, p))
        return CurrentButton.SWAP;
      else if(isMouseInHoverButton(list, fIconLabelBounds, p))
        return CurrentButton.ICON;
      
      return CurrentButton.NONE;
    }
    
    void clearButtonState() {
      fCurrentButton = CurrentButton.NONE;
      fCurrentButtonState = ButtonState.NONE;
    }
    
    private void setButtonState(CurrentButton newButton, ButtonState newButtonState) {
      fCurrentButton = newButton;
      fCurrentButtonState = newButtonState;
    }

    // Mouse Listener callbacks
    void mouseMovedCallback(JList list, MouseEvent e)
    {
        int x = e.getPoint().x;
        int y = e.getPoint().y;
        int index = list.locationToIndex(new Point(x,y));
        
        if(index < 0) //If we're off the list, return early
          return;
        
        CurrentButton hoverButton = getHoverButton(list, e.getPoint());
        if(hoverButton == fCurrentButton && fCurrentButtonState == ButtonState.HIGHLIGHTED)
          return; //If we haven't changed our highlighted state, we can just return.
        
        ListModel model = list.getModel();
        PlotCatalogPanel.PlotCatalogSignature plotSignature = (PlotCatalogPanel.PlotCatalogSignature)model.getElementAt(index);
        StateNode state = plotSignature.getStateNode();
        PlotInfo plotInfo = (PlotInfo)state.getUserObject();
        
        // Hovering over a disabled plot's icon is treated as hovering over no button, so that icon
        // never highlights.
        if(hoverButton == CurrentButton.NONE || (hoverButton == CurrentButton.ICON && !state.isEnabled()))
          clearButtonState();
        else
          setButtonState(hoverButton, ButtonState.HIGHLIGHTED);
        
        // The tooltip appears only where the hovered action is available: swap when both orders
        // are enabled, icon when the plot is enabled.
        switch(hoverButton)
        {
            case SWAP:
              if (state.isEnabledByUnswappedVariables() && state.isEnabledBySwappedVariables()) {
                list.setToolTipText(ModelStateFactory.getResourceString("PlotPickerCellRenderer", "SwitchOrder"));
              }
              else {
                 list.setToolTipText(null);
              }
              break;
            case ICON:
              if(state.isEnabled()) {
                  list.setToolTipText(ModelStateFactory.getResourceString("PlotPickerCellRenderer", "Create"));
              }
              else
                list.setToolTipText(null);
              break;
            case NONE:
                list.setToolTipText(null);
                break;
        }
        
        //Set the mouse cursor unless a wait cursor is showing
        if(((Component)e.getSource()).getCursor().getType() != Cursor.WAIT_CURSOR) {
          // Shows a hand cursor over the row body and the default cursor over either button,
          // leaving a wait cursor untouched.
          if(hoverButton == CurrentButton.NONE)
            list.setCursor(new Cursor(java.awt.Cursor.HAND_CURSOR));
          else
            list.setCursor(new Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        }
        
        // Repaints so the renderer redraws the icons from the new shared state.
        list.repaint();
    }
    
    void mousePressedCallback(JList list, MouseEvent e) 
    {
      ListModel model = list.getModel();
      int index = list.locationToIndex(e.getPoint());
      if(index < 0)
        return;
      PlotCatalogPanel.PlotCatalogSignature plotSignature = (PlotCatalogPanel.PlotCatalogSignature)model.getElementAt(index);
      StateNode state = plotSignature.getStateNode();
      
      // A press on a disabled row is ignored entirely, including on its swap area.
      if(!state.isEnabled())
        return;
      
      // Records PRESSED against whatever area is under the pointer, which may be NONE.
      setButtonState(getHoverButton(list, e.getPoint()), ButtonState.PRESSED);
      list.repaint();
    }
    
    void mouseReleasedCallback(JList list, MouseEvent e)
    {
      // Release clears the state wherever it happens, and does not repaint here.
      clearButtonState();
    }

    
    void mouseClickedCallback(final PlotCatalogPanel pcp, final MouseEvent e) 
    {
        /*
         * Clicking the swap button toggles the variable order; a single left
         * click on the icon creates the plot.
         */
        
        JList list = pcp.fPlotTypeList;
        
        int x = e.getPoint().x;
        int y = e.getPoint().y;
        int index = list.locationToIndex(new Point(x,y));
        if(index < 0)
          return;
        
        ListModel model = list.getModel();
        PlotCatalogPanel.PlotCatalogSignature plotSignature = (PlotCatalogPanel.PlotCatalogSignature)model.getElementAt(index);
        StateNode state = plotSignature.getStateNode();
        PlotInfo plotInfo = (PlotInfo)state.getUserObject();
        
        boolean swappingAllowed = state.isEnabledByUnswappedVariables() && state.isEnabledBySwappedVariables();
        boolean drawSwapped = plotSignature.isSwapped();
        
        // The swap area is checked first. Toggling the signature's flag changes both the label and
        // icons drawn next and the order used by a later icon click.
        if ( !fLegacyStyle && swappingAllowed && isMouseInHoverButton(list, fSwapLabelBounds, e.getPoint()) )
        {
          plotSignature.setSwapped(!plotSignature.isSwapped());
          //Repaint the list so that the icons rotate
          list.repaint();
        }
        else if ( !fLegacyStyle && state.isEnabled() && isMouseInHoverButton(list, fIconLabelBounds, e.getPoint()) )
        {
          if(e.getButton() == MouseEvent.BUTTON1) { //Left button only
              pcp.logDDUXData(PLOTBUTTON_NAME, plotInfo.getFunctionName());
              // drawSwapped was read before any toggle in this click. Passing true executes the
              // plot with the variables in swapped order.
              if (swappingAllowed && drawSwapped)
              {
                  plotInfo.execute(pcp.fPlottedVars, true, list);
              }
              else
              {
                  plotInfo.execute(pcp.fPlottedVars, list);
              }
          }
        }
    } 
    
    /**
     * @return whether the point lies within the given button bounds of the cell under it
     */
    static protected boolean isMouseInHoverButton(final JList list, final Rectangle boundsInRect, final Point where)
    {
        // Hit-tests the point against button bounds stored relative to a cell. For example, if the
        // cell starts at (0,40) and the stored bounds are (200,4,16,16), the tested rectangle is
        // (200,44,16,16).
        int idxLeadCol = list.locationToIndex(where);
        
        Rectangle boundsInCell = null;
        if ( boundsInRect != null )
        {
            boundsInCell = list.getCellBounds(idxLeadCol, idxLeadCol);
        }
        else
        {
            // Null bounds never match.
            return false;
        }
        
        // A null cell rectangle, for example when the index has no cell, falls through to false.
        if ( boundsInCell != null )
        {
            // Move rect to location within cell
            boundsInCell.x += boundsInRect.x;
            boundsInCell.y += boundsInRect.y;
            
            // Set rect's actual size
            boundsInCell.width = boundsInRect.width;
            boundsInCell.height = boundsInRect.height;

            if ( boundsInCell.contains(where) )
            {
                // clicked within valid button area
                return true;
            }
        }
        
        // not within valid button area
        return false;
    }
}
