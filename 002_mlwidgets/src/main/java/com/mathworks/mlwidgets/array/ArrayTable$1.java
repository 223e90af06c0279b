/*
 * Declares an empty package-private class with no members.
 */
package com.mathworks.mlwidgets.array;

class ArrayTable$1 {}
