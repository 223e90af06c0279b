/*
 * Carries a message plus an IOSTATE code naming the kind of project read or write failure; the
 * constructor is package-private, so only this package creates it.
 */
package com.mathworks.mlwidgets.projects.model;

/**
 * Exception thrown in the case of a project save/load failure.
 */
public class ProjectReadWriteException extends Exception {

    public enum IOSTATE {
        SUCCESS,
        WRITE_UNKNOWN,
        READ_UNKNOWN,
        READ_FILE_NOT_FOUND,
        READ_SAX_PARSE
    }

    private IOSTATE iState = IOSTATE.SUCCESS;

    ProjectReadWriteException(final String message, final IOSTATE state) {
        super(message);
        iState = state;
    }

    public IOSTATE getState() {
        return iState;
    }
}
