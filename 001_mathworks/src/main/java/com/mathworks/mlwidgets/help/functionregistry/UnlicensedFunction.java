/*
 * Immutable value holding a function name, its product display name and its help path, with
 * equality and hashing over all three.
 */
package com.mathworks.mlwidgets.help.functionregistry;

public class UnlicensedFunction {
    private final String fName;
    private final String fProductName;
    private final String fHelpPath;
    
    public UnlicensedFunction(String name, String productName, String helpPath) {
        fName = name;
        fProductName = productName;
        fHelpPath = helpPath;
    }
    
    public String getName() {
        return fName;
    }
    
    public String getProductName() {
        return fProductName;
    }
    
    public String getHelpPath() {
        return fHelpPath;
    }
    
    @Override
    public int hashCode() {
        // Summing the three field hashes is consistent with equals. A null field throws
        // NullPointerException here, as it does in equals.
        return fName.hashCode() + fProductName.hashCode() + fHelpPath.hashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (obj instanceof UnlicensedFunction) {
            UnlicensedFunction f = (UnlicensedFunction) obj;
            return fName.equals(f.fName)
              && fProductName.equals(f.fProductName)
              && fHelpPath.equals(f.fHelpPath);
        } else {
            return false;
        }
    }
}
