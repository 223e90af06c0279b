package com.mathworks.mlwidgets.actionbrowser;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.SwingUtilities;

/**
 * Implementation detail to determine if the mouse is moving in the direction of the floating
 * popup.
 */
class MouseDirectionFinder {

    private Point fLastMousePos;
    private long fTime;
    private static int TIMING_INTERVAL = 100;

    MouseDirectionFinder() {
        fLastMousePos = null;
        fTime = 0;
    }

    /**
     * Check if the mouse is moving directly towards the tooltip popup.
     */
    boolean isInTooltipCone(int tooltipPosition, Component parent, Dimension tooltipSize) {

        Point pointerMousePos = MouseInfo.getPointerInfo().getLocation();
        if(pointerMousePos.equals(fLastMousePos)) {
            // No movement.
            return true;
        }
        java.awt.Window window = SwingUtilities.getWindowAncestor(parent);
        Rectangle bounds = window.getBounds();
        double xDifference, slopeLowerBound, slopeUpperBound, slope, xPointPerpDifference;

        if (bounds == null || fLastMousePos == null) {
            return false;
        }
        if (tooltipPosition == SwingUtilities.RIGHT) {
            xDifference = bounds.x + bounds.width - fLastMousePos.x;
        } else {
            xDifference = -bounds.x + fLastMousePos.x;
        }
        slopeUpperBound = tooltipSize.getHeight();
        slopeLowerBound = -tooltipSize.getHeight();
        slopeUpperBound = xDifference != 0 ? slopeUpperBound / xDifference : 0;
        slopeLowerBound = xDifference != 0 ? slopeLowerBound / xDifference : 0;
        if (tooltipPosition == SwingUtilities.RIGHT) {
            xPointPerpDifference = pointerMousePos.x - fLastMousePos.x;
        } else {
            xPointPerpDifference = -pointerMousePos.x + fLastMousePos.x;
        }
        //This value is multiplied by -1 because we are actually looking in quadrant 3 of a regular Cartesian
        //grid. This is so we can make comparisons between coordinates in a screen where y=0 is at the top of
        //the screen and increases as you move down towards the bottom. Also generally the y-axis of a Cartesian
        //graph increases as you go up and decreases as you go down.
        double yPointPerpDifference = -(pointerMousePos.y - fLastMousePos.y);

        slope = xPointPerpDifference != 0 ? yPointPerpDifference / xPointPerpDifference : 0;

        //The mouse has to be approaching the tooltip and not stay still or move away from the
        //tooltip.
        return (Math.abs(yPointPerpDifference) < 0.5) || xPointPerpDifference >= 1
                && (slope < slopeUpperBound && slope > slopeLowerBound);
    }

    /**
     * Updates the relative position of the mouse throttling back on updates.
     */
    void update() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - fTime < TIMING_INTERVAL) {
            return;
        }
        fLastMousePos = MouseInfo.getPointerInfo().getLocation();
        fTime = System.currentTimeMillis();
    }
}
