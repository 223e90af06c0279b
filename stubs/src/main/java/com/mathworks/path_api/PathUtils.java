// Stand-in for the platform's PathUtils (com.mathworks.path_api), written from its callers.
package com.mathworks.path_api;

public class PathUtils {
}
