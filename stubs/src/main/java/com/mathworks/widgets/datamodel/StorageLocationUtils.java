// Stand-in for the platform's data model widgets (com.mathworks.widgets.datamodel): tests on storage locations.
package com.mathworks.widgets.datamodel;

public class StorageLocationUtils {
    public static boolean isBackedByFile(com.mathworks.matlab.api.datamodel.StorageLocation location) {
        return location instanceof FileStorageLocation;
    }
    public static boolean isOrWillBeBackedByFile(com.mathworks.matlab.api.datamodel.StorageLocation location) {
        return location instanceof FileStorageLocation || location instanceof FutureFileStorageLocation;
    }
}
