package com.mathworks.mlwidgets.graphics;

/**
 * Interface implemented by classes that can open and show PlotPicker.
 */
public interface PlotPickerOpener {

   /**
    * Opens and shows PlotPicker.
    */
   public void openPlotPicker();

}
