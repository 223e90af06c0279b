// Stand-in for the platform's datamodel classes (com.mathworks.matlab.api.datamodel), written from their callers.
package com.mathworks.matlab.api.datamodel;

public interface StorageLocation {
    boolean isTheSameAs(java.lang.Object other);
}
