// Stand-in for the platform's resources folder utilities (com.mathworks.resources_folder), written from its callers.
package com.mathworks.resources_folder;

/** The name of the folder beside code that holds its resources. */
public class ResourcesFolderUtils {
    public static String getResourcesFolderName() {
        return "resources";
    }
}
