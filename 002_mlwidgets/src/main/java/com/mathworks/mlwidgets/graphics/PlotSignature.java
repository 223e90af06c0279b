package com.mathworks.mlwidgets.graphics;

import java.net.URL;

/**
 * 
 * Immutable class for holding descriptors of plot functions
 * (plot, scatter, contour, etc.) that can appear in the plot
 * selection panel.
 *
 */
public class PlotSignature implements Comparable {
    private String              fName;
    private String              fCommand;
    private URL                 fSmallIconURL;
    private URL                 fLargeIconURL;
    /**
     * Each inner array is one accepted set of primary arguments; getPrimaryArgs returns index 0.
     */
    private PlotArgDescriptor[][] fArgs;
    private boolean             fReturnsHandle;
    // True if the plot command lists things in a legend by the display name
    // of the thing plotted rather than a numerical index.
    private boolean             fUsesDisplayName;

    /**
     * Constructs a plot signature descriptor.  The icon URLs can
     * be null.
     */
    public PlotSignature(String plotFunctionName,
                         String commandName,
                         URL smallIconURL,
                         URL largeIconURL,
                         PlotArgDescriptor[][] primaryArgDescriptors,
                         boolean usesDisplayName,
                         boolean returnsHandle) {
        fName = plotFunctionName;
        fCommand = commandName;
        fSmallIconURL = smallIconURL;
        fLargeIconURL = largeIconURL;
        // The array is stored as given, so callers must not modify it afterwards.
        fArgs = primaryArgDescriptors;
        fUsesDisplayName = usesDisplayName;
        fReturnsHandle = returnsHandle;
    }

    /**
     * Constructor with just one set of primary arg descriptors.  Easier to
     * use than the full-blown constructor when only one descriptor is needed.
     */
    public PlotSignature(String plotFunctionName,
                         String commandName,
                         URL smallIconURL,
                         URL largeIconURL,
                         PlotArgDescriptor[] primaryArgDescriptors,
                         boolean usesDisplayName,
                         boolean returnsHandle) {
        // Wraps the single descriptor set as the only alternative of the two-dimensional form.
        this(plotFunctionName, commandName, smallIconURL, largeIconURL,
                new PlotArgDescriptor[][]{primaryArgDescriptors},
                usesDisplayName, returnsHandle);
    }

    /**
     * Constructor.  Calls the other constructor with returnsHandle = true.
     */
    public PlotSignature(String plotFunctionName,
                         String commandName,
                         URL smallIconURL,
                         URL largeIconURL,
                         PlotArgDescriptor[] primaryArgDescriptors,
                         boolean legendByDisplayName) {
        this(plotFunctionName, commandName, smallIconURL, largeIconURL,
                primaryArgDescriptors, legendByDisplayName, true);
    }

    /**
     * Constructor -- WARNING: plot icons will not appear in the selection
     * panel if the command was created using this constructor!
     */
    public PlotSignature(String plotFunctionName,
                         String commandName,
                         PlotArgDescriptor[] primaryArgDescriptors) {
        // Null icon URLs, no legend by display name, and the command returns a handle.
        this(plotFunctionName, commandName, null, null,
                primaryArgDescriptors, false, true);
    }

    /**
     * Same defaults as the single-set form without icons: no icon URLs, legend by index, returns a
     * handle.
     */
    public PlotSignature(String plotFunctionName,
                         String commandName,
                         PlotArgDescriptor[][] primaryArgDescriptors) {
        this(plotFunctionName, commandName, null, null,
                primaryArgDescriptors, false, true);
    }


    /**
     * Accessor for the plot function's name.
     */
    public String getName() {
        return fName;
    }

    public String getCommand() {
        return fCommand;
    }

    public URL getSmallIconURL() {
        return fSmallIconURL;
    }

    public URL getLargeIconURL() {
        return fLargeIconURL;
    }

    /**
     * Accessor for the primary arg descriptors.
     */
    public PlotArgDescriptor[][] getArgs() {
        return fArgs;
    }

    /**
     * Use this instead of getArgs() if you've only got one set of values.
     */
    public PlotArgDescriptor[] getPrimaryArgs() {
        // Throws if the signature was built with an empty outer array.
        return fArgs[0];
    }

    /**
     * Accessor for the object handle flag
     */
    public boolean isReturnsHandle() {
        return fReturnsHandle;
    }

    /**
     * Accessor for the legend-by-name flag
     */
    public boolean isUsingDisplayName() {
        return fUsesDisplayName;
    }

    /**
     * Get special flags for this command (bar/barh only).
     */
    public String[] getExtraFlags() {
        // Only the stacked bar and barh variants add a flag; callers must handle null for all
        // others.
        if (fName.equals(PlotCommandDescriptor.BAR_STACKED) ||
            fName.equals(PlotCommandDescriptor.BARH_STACKED))
        {
            return new String[]{ "stacked" };
        } else {
            return null;
        }
    }

    public String toString() {
        return fName;
    }

    /**
     * Compares this command against the other signature's command, or against the other object's
     * toString() when it is not a PlotSignature.
     */
    public int compareTo(Object o) {
        if (o instanceof PlotSignature) {
            return fCommand.compareTo(((PlotSignature) o).getCommand());
        }
        return fCommand.compareTo(o.toString());
    }

}
