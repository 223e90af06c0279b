/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.mathworks.mlwidgets.explorertree;

class DefaultItemAutoExpander$1 {
}
