// Stand-in for the platform's data model widgets (com.mathworks.widgets.datamodel): the location of data that a file will back once saved.
package com.mathworks.widgets.datamodel;

public class FutureFileStorageLocation implements com.mathworks.matlab.api.datamodel.StorageLocation {
    private final Object fStore;

    public FutureFileStorageLocation(Object store) { fStore = store; }

    public boolean isTheSameAs(Object other) {
        return other instanceof FutureFileStorageLocation && ((FutureFileStorageLocation) other).fStore == fStore;
    }
}
