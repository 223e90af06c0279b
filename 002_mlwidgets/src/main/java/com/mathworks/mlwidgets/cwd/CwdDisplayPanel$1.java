/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.mathworks.mlwidgets.cwd;

class CwdDisplayPanel$1 {
}
