/*
 * Declares an empty package-private class that has no fields or methods.
 */
package com.mathworks.mlwidgets.prefs;

class ConfirmationDialogPrefsPanel$1 {
}
