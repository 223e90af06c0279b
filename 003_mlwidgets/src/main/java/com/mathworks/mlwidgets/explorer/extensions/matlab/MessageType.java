/*
 * Kinds of UI update message, each rendered as its wire name.
 */
package com.mathworks.mlwidgets.explorer.extensions.matlab;

enum MessageType {

    SHOW_REPORT {
        @Override
        public String toString() {
            return "showReport";
        }
    }

}
