package com.mathworks.mlwidgets.graphics;

import javax.swing.Action;

/**
 * Implemented by views that can ask registered openers to show the plot picker.
 */
public interface IPlotPickerDisplayTrigger
{
    void addPlotPickerOpener(PlotPickerOpener opener);

    /**
     * Undoes addPlotPickerOpener for the same opener.
     */
    void removePlotPickerOpener(PlotPickerOpener opener);

    Action getPlotPickerAction();
}
