package com.mathworks.mlwidgets.array.brushing;

import com.mathworks.mwswing.MJMenu;

import java.awt.Color;

import javax.swing.Action;

/**
 * Interface to allow brushing information to be requested.
 */
public interface IBrushableInfoProvider
{
    /**
     * Add brushing actions to the menu.
     */
    public void addBrushingActions( MJMenu menu );

    /**
     * Set the brush mode
     */
    public void setBrushMode( boolean brushMode, Color color );
    
    /**
     * Get the global action that controls the brush mode
     */
    public Action getBrushModeAction();
}
