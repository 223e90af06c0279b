/*
 * Holds one plot type's display name, command, optional icon URLs, argument patterns and two
 * flags; signatures are ordered by command. Every shorter constructor delegates to the full one. A
 * single pattern becomes a one-row array, icons default to null, display-name use defaults to
 * false, and returning a handle defaults to true.
 */
package com.mathworks.mlwidgets.graphics;

import java.net.URL;

/**
 * A description of a particular signature for a plot graph.
 * <p>
 * A signature is uniquely specific and includes the graph name and information of its arg patterns.
 * Each arg pattern is conveyed as an array of PlotArgDescriptor objects.
 * <p>
 * 
 * @see PlotArgDescriptor
 */
public class PlotSignature implements Comparable {

    private String fName;

    private String fCommand;

    private URL fSmallIconURL;

    private URL fLargeIconURL;

    /**
     * Each row is one accepted argument pattern; row 0 is the primary one.
     */
    private PlotArgDescriptor[][] fArgs;

    private boolean fReturnsHandle;

    private boolean fUsesDisplayName = false;

    public PlotSignature(final String name, final String command, final URL smallIconURL,
            final URL largeIconURL, final PlotArgDescriptor[][] argDescriptor,
            final boolean usesDisplayName, final boolean returnsHandle) {
        fName = name;
        fCommand = command;
        fSmallIconURL = smallIconURL;
        fLargeIconURL = largeIconURL;
        fArgs = argDescriptor;
        fUsesDisplayName = usesDisplayName;
        fReturnsHandle = returnsHandle;
    }

    public PlotSignature(final String name, final String command, final URL smallIconURL,
            final URL largeIconURL, final PlotArgDescriptor[] argDescriptor,
            final boolean usesDisplayName, final boolean returnsHandle) {
        // Wraps the single pattern as the only row.
        this(name, command, smallIconURL, largeIconURL, new PlotArgDescriptor[][] { argDescriptor },
                usesDisplayName, returnsHandle);
    }

    public PlotSignature(final String name, final String command, final URL smallIconURL,
            final URL largeIconURL, final PlotArgDescriptor[] argDescriptor,
            final boolean usesDisplayName) {
        // Same as the full constructor with returnsHandle set to true.
        this(name, command, smallIconURL, largeIconURL, new PlotArgDescriptor[][] { argDescriptor },
                usesDisplayName, true);
    }

    public PlotSignature(final String name, final String command,
            final PlotArgDescriptor[] argDescriptor) {
        this(name, command, null, null, new PlotArgDescriptor[][] { argDescriptor }, false, true);
    }

    public PlotSignature(final String name, final String command,
            final PlotArgDescriptor[][] argDescriptor) {
        this(name, command, null, null, argDescriptor, false, true);
    }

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
     * Returns the stored array itself, so changes a caller makes show up in this signature.
     */
    public PlotArgDescriptor[][] getArgs() {
        return fArgs;
    }

    public PlotArgDescriptor[] getPrimaryArgs() {
        // Throws when fArgs is null or has no rows, since it indexes row 0 directly.
        return fArgs[0];
    }

    public boolean isReturnsHandle() {
        return fReturnsHandle;
    }

    public boolean isUsingDisplayName() {
        return fUsesDisplayName;
    }

    /**
     * Keyed on the name, not the command. The two stacked bar names get the single flag "stacked";
     * every other name gets null rather than an empty array.
     */
    public String[] getExtraFlags() {
        return fName.equals(PlotCommandDescriptor.BAR_STACKED)
                || fName.equals(PlotCommandDescriptor.BARH_STACKED) ? new String[] { "stacked" }
                : null;
    }

    @Override
    public String toString() {
        // Returns the name, while compareTo orders by command, so sorted order can differ from the
        // alphabetical order of the displayed text.
        return fName;
    }

    /**
     * Compares this command with the other signature's command, or with the other object's
     * toString() when it is not a PlotSignature. A null argument throws.
     */
    @Override
    public int compareTo(final Object arg1) {

        if (arg1 instanceof PlotSignature) {
            return fCommand.compareTo(((PlotSignature) arg1).getCommand());
        }
        return fCommand.compareTo(arg1.toString());
    }

}
