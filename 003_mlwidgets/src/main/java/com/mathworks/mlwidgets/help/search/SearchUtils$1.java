/*
 * Declares an empty package-private class with no fields, constructors or methods.
 */
package com.mathworks.mlwidgets.help.search;

class SearchUtils$1 {
}
