/*
 * Holds the attributes of a class's properties as parallel arrays indexed by property position,
 * with each getter reading one slot of one array. The constructor stores the caller's arrays
 * directly and scans the get-access array once to cache whether any property's get access is not
 * PUBLIC. isWritable combines two arrays, while isVirtual treats a null or short array as false. A
 * shared empty instance serves as a default.
 */
package com.mathworks.mlwidgets.array.mcos;

import com.mathworks.util.ArrayUtils;

/**
 * Represents the attributes of a class's properties.
 */
public class PropertyAttributes {
    /**
     * Sets length(), and the other arrays are read at the same index, so callers must supply
     * arrays at least this long.
     */
    private String[] fNames;
    private Access[] fGetAccesses;
    private Access[] fSetAccesses;
    private boolean[] fConstants;
    private boolean[] fWritablesBasedOnContext;
    private boolean[] fTransients;
    private boolean[] fDependents;
    private String[] fDescriptions;
    private String[] fDetails;
    private boolean[] fVirtual;
    /**
     * Computed once in the constructor, so later changes to the caller's get-access array do not
     * update it.
     */
    private boolean fHasNonPublicGetAccess = false;

    //Note that a "private" instance is not immutable as the arrays are
    //themselves mutable.
    private static final PropertyAttributes EMPTY_INSTANCE =
        new PropertyAttributes(ArrayUtils.EmptyObjects.STRING, new Access[0], new Access[0], 
                               ArrayUtils.EmptyPrimitives.BOOLEAN, ArrayUtils.EmptyPrimitives.BOOLEAN,
                               ArrayUtils.EmptyPrimitives.BOOLEAN, ArrayUtils.EmptyPrimitives.BOOLEAN,
                               ArrayUtils.EmptyObjects.STRING, ArrayUtils.EmptyObjects.STRING);

    public PropertyAttributes(String[] names, Access[] getAccesses, Access[] setAccesses,
                              boolean[] constants, boolean[] writablesBasedOnContext,
                              boolean[] transients, boolean[] dependents,
                              String[] descriptions, String[] details) {
        // Passes null for virtual, which isVirtual reads as false for every property.
        this(names, getAccesses, setAccesses, constants,
            writablesBasedOnContext, transients, dependents,
            descriptions, details, null /* default all false */);
    }

    public PropertyAttributes(String[] names, Access[] getAccesses, Access[] setAccesses,
                              boolean[] constants, boolean[] writablesBasedOnContext,
                              boolean[] transients, boolean[] dependents, String[] descriptions,
                              String[] details, boolean[] virtual) {
        fNames = names;
        fGetAccesses = getAccesses;
        fSetAccesses = setAccesses;
        fConstants = constants;
        fWritablesBasedOnContext = writablesBasedOnContext;
        fTransients = transients;
        fDependents = dependents;
        fDescriptions = descriptions;
        fDetails = details;
        fVirtual = virtual;

        // Stops at the first non-PUBLIC entry; e.g. accesses {PUBLIC, PRIVATE, PUBLIC} set the
        // flag at index 1. With zero names the loop never runs and the flag stays false.
        for (int i = 0; i < fNames.length; i++) {
            if (fGetAccesses[i] != Access.PUBLIC) {
                fHasNonPublicGetAccess = true;
                break;
            }
        }
    }
    
    public String getName(int i) {
    	return fNames[i];
    }

    /**
     * Returns the same shared empty instance on every call, whose length() is 0.
     */
    public static PropertyAttributes getInstance() {
        return EMPTY_INSTANCE;
    }
    
    public Access getGetAccess(int i) {
    	return fGetAccesses[i];
    }
    
    public Access getSetAccess(int i) {
    	return fSetAccesses[i];
    }
    
    public boolean isConstant(int i) {
    	return fConstants[i];
    }
    
    public boolean isTransient(int i) {
    	return fTransients[i];
    }
    
    public boolean isDependent(int i) {
    	return fDependents[i];
    }
    
    public String getDescription(int i) {
    	return fDescriptions[i];
    }
    
    public String getDetailedDescription(int i) {
    	return fDetails[i];
    }

    /**
     * A constant property is never writable, whatever the context flag says; e.g. context true and
     * constant true gives false.
     */
    public boolean isWritable(int i) {
        return fWritablesBasedOnContext[i] && !fConstants[i];
    }
    
    public int length() {
    	return fNames.length;
    }

    /**
     * Indicates whether the "GetAccess" for any of the properties belonging to the associated
     * class is non-public.
     *
     * @return Whether any property's "GetAccess" is non-public.
     */
    public boolean hasNonPublicGetAccess() {
        return fHasNonPublicGetAccess;
    }

    public boolean isVirtual(final int i) {
        // A null virtual array, or an index past its end, yields false instead of throwing.
        return (fVirtual != null && fVirtual.length > i) ? fVirtual[i] : false;
    }
}
