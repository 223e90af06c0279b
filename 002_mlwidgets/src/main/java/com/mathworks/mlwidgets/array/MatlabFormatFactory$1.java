/*
 * An empty package-private class with no members or behavior.
 */
package com.mathworks.mlwidgets.array;

class MatlabFormatFactory$1 {}
