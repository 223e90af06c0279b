/*
 * Package-private checked exception that carries only a message.
 */
package com.mathworks.mlwidgets.explorer.extensions.matlab;

final class MATAPIReadException extends Exception {

    MATAPIReadException(final String message) {
        super(message);
    }

}
