/*
 * Immutable pairing of an event type with a payload whose kind depends on the type.
 */
package com.mathworks.mlwidgets.projects;

public final class ProjectEvent {

    public static enum Type {
        MAIN_FILE_CHANGED,
        FILE_ADDED,
        FILES_ADDED,
        NEW_FILE_ADDED,
        FILE_RENAMED,
        FILE_REMOVED,
        FILE_DELETED,
        PROJECT_CREATED,
        PROJECT_OPENED,
        PROJECT_OPEN_FAILED,
        PROJECT_CLOSED,
        /**
         * The payload is the ProjectControllerState in force before the change; read
         * getCurrentState for the new one.
         */
        PROJECT_CONTROLLER_STATE_CHANGED,
        PROJECT_SAVED,
        /**
         * PROJECT_OPEN_FAILED and PROJECT_SAVE_FAILED carry the ProjectReadWriteException, and the
         * controller treats PROJECT_CLOSED's payload as the closed Project.
         */
        PROJECT_SAVE_FAILED,
        PLUGIN_ACTIVATED,
        PLUGIN_DEACTIVATED,
        SAVE_STARTED,
        SAVE_FINISHED,
        SAVING_ITEM,
        PROJECT_RENAMED
    };

    private final Type fType;
    private final Object fObject;

    public ProjectEvent(Type type, Object object) {
        fType = type;
        fObject = object;
    }

    public Type getType() {
        return fType;
    }

    public Object getChangedObject() {
        return fObject;
    }
}
