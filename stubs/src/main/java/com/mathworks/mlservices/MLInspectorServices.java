// Stand-in for the desktop services layer (com.mathworks.mlservices): the property inspector service, written from its callers.
package com.mathworks.mlservices;

/**
 * Hands the engine's inspect requests to the inspector of the registrar that the desktop
 * registers (com.mathworks.mde.inspector.InspectorRegistrar, found by name as the services layer
 * finds its registrars).
 */
public final class MLInspectorServices {
    private MLInspectorServices() {
    }

    private static MLInspector getInspector() {
        try {
            return ((MLInspectorRegistrar) Class.forName("com.mathworks.mde.inspector.InspectorRegistrar")
                    .getDeclaredConstructor().newInstance()).getInspector();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No property inspector is registered", e);
        }
    }

    public static void invoke() {
        getInspector().invoke();
    }

    public static void inspectObject(Object object) {
        getInspector().inspectObject(object);
    }

    public static void inspectObjectArray(Object[] objects) {
        getInspector().inspectObjectArray(objects);
    }

    public static void selectProperty(String propertyName) {
        getInspector().selectProperty(propertyName);
    }

    public static void toFront() {
        getInspector().toFront();
    }

    public static void closeWindow() {
        getInspector().closeWindow();
    }
}
