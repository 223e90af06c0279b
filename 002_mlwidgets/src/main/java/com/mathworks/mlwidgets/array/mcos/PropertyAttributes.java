/*
 * Holds the attributes of a set of properties as parallel arrays, where index i in every array
 * describes the same property. The constructor keeps the given arrays and computes once whether
 * any property lacks public get access. Each accessor reads one array at the caller's index. A
 * shared empty instance with no properties is also available.
 */
package com.mathworks.mlwidgets.array.mcos;

import com.mathworks.util.ArrayUtils;

public class PropertyAttributes {
    private String[] fNames;
    private Access[] fGetAccesses;
    private Access[] fSetAccesses;
    private boolean[] fConstants;
    private boolean[] fWritablesBasedOnContext;
    private boolean[] fTransients;
    private String[] fDescriptions;
    private String[] fDetails;
    /**
     * Stays false when there are no properties.
     */
    private boolean fHasNonPublicGetAccess = false;

    /**
     * Zero properties, so length() is 0 and hasNonPublicGetAccess() is false.
     */
    private static final PropertyAttributes EMPTY_INSTANCE = new PropertyAttributes(ArrayUtils.EmptyObjects.STRING,
                                                                                    new Access[0],
                                                                                    new Access[0],
                                                                                    ArrayUtils.EmptyPrimitives.BOOLEAN,
                                                                                    ArrayUtils.EmptyPrimitives.BOOLEAN,
                                                                                    ArrayUtils.EmptyPrimitives.BOOLEAN,
                                                                                    ArrayUtils.EmptyObjects.STRING,
                                                                                    ArrayUtils.EmptyObjects.STRING);
    
    /**
     * getAccesses must have at least names.length entries, because the loop below indexes it at
     * every name position.
     */
    public PropertyAttributes(String[] names,
                            Access[] getAccesses,
                            Access[] setAccesses,
                            boolean[] constants,
                            boolean[] writablesBasedOnContext,
                            boolean[] transients,
                            String[] descriptions,
                            String[] details) {
        fNames = names;
        fGetAccesses = getAccesses;
        fSetAccesses = setAccesses;
        fConstants = constants;
        fWritablesBasedOnContext = writablesBasedOnContext;
        fTransients = transients;
        fDescriptions = descriptions;
        fDetails = details;

        // Stops at the first non-public entry; for example, get accesses {PUBLIC, PROTECTED,
        // PUBLIC} set the flag at index 1.
        for (int i=0; i < fNames.length; i++) {
            if (fGetAccesses[i] != Access.PUBLIC) {
                fHasNonPublicGetAccess = true;
                break;
            }
        }
    }

    /**
     * Returns the same shared empty object on every call.
     */
    public static PropertyAttributes getInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * As with every accessor here, i must lie in [0, length()).
     */
    public String getName(int i) {
        return fNames[i];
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

    public String getDescription(int i) {
        return fDescriptions[i];
    }

    public String getDetailedDescription(int i) {
        return fDetails[i];
    }

    public boolean isWritable(int i) {
        // A constant is never writable; for example, writable-by-context true with constant true
        // gives false.
        return fWritablesBasedOnContext[i] && !fConstants[i];
    }

    public int length() {
        // The count comes from the names array alone.
        return fNames.length;
    }

    public boolean hasNonPublicGetAccess() {
        return fHasNonPublicGetAccess;
    }
}
