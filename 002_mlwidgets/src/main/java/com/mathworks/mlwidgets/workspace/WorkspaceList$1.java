/*
 * Declares an empty package-private class with no members or behaviour.
 */
package com.mathworks.mlwidgets.workspace;

class WorkspaceList$1 {
}
