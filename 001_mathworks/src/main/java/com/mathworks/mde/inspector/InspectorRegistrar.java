package com.mathworks.mde.inspector;

import com.mathworks.mlservices.MLInspector;
import com.mathworks.mlservices.MLInspectorRegistrar;
import com.mathworks.services.ObjectRegistry;

/**
 * <b>InspectorRegistrar</b> is a simple implementation of MLInspectorRegistrar
 * and MLInspector that forwards its calls to the Inspector.
 *
 * @see com.mathworks.mlservices.MLInspectorRegistrar
 * @see com.mathworks.mlservices.MLInspector
 */
public final class InspectorRegistrar implements MLInspectorRegistrar, MLInspector {

    /**
     * Returns this registrar as an MLInspector
     * @return the MLInspector
     */
    public MLInspector getInspector() {
        return this;
    }

    /**
     * Launches the inspector
     */
    public void invoke() {
        Inspector.activateInspector();
    }

    /**
     * Inspects a single object
     * @param aObject the object to inspect
     */
    public void inspectObject(Object aObject)
    {
        Inspector.inspectObject( aObject );
    }

    /**
     * Inspects an arrary of objects
     * @param aObjectArray the array of objects to inspect
     */
    public void inspectObjectArray(Object[] aObjectArray)
    {
        Inspector.inspectObjectArray( aObjectArray );
    }

    public void inspectObject(Object aObject, boolean aBringToFront)
    {
        Inspector.inspectObject( aObject, aBringToFront );
    }

    /**
     * Inspects an array of objects
     * @param aObjectArray the array of objects to inspect
     */
    public void inspectObjectArray(Object[] aObjectArray, boolean aBringToFront)
    {
        Inspector.inspectObjectArray( aObjectArray, aBringToFront );
    }

    /**
     * Returns the inspector's object registry
     * @return the ObjectRegistry
     */
    public ObjectRegistry getRegistry() {
        // This creates the inspector if needed, so asking for the registry opens an inspector as a
        // side effect.
        return Inspector.getInspector().getRegistry();
    }

    /**
     * Selects the property for the specified property name.
     */
    public void selectProperty(String aPropertyName) {
        // This creates the inspector if needed before selecting the property.
        Inspector.getInspector().selectProperty(aPropertyName);
    }

    /**
     * If the inspector is already launched, reselects its current objects.
     */
    public void refreshIfOpen() {
        Inspector.refreshIfOpen();
    }

    /**
     * Makes the object the selected object of the inspector's registry.
     * @param aObject the object to inspect
     */
    public void inspectIfOpen(Object aObject)
    {
        Inspector.inspectIfOpen( aObject );
    }

    /**
     * Activates the inspector
     */
    public void activateInspector()
    {
        Inspector.activateInspector();
    }


    /**
     * True if inspector is currently open
     */
    public boolean isInspectorOpen()
    {
        return Inspector.isInspectorOpen();
    }

    /**
     * Brings the inspector to the front
     */
    public void toFront() {
        // The null check avoids creating an inspector just to raise or close one that does not
        // exist.
        Inspector instance = Inspector.getInstance();
        if (instance != null) {
            instance.toTheFront();
        }
    }

    /**
     * Closes the inspector
     */
    public void closeWindow() {
        Inspector instance = Inspector.getInstance();
        if (instance != null) {
            instance.closeWindow();
        }
    }

    public void setShowReadOnly(boolean aShowReadOnly) {
        // This creates the inspector if needed. The flag is stored on that instance only.
        Inspector.getInspector().setShowReadOnly(aShowReadOnly);
    }

    public String getMixedValueDisplay() {
        return Inspector.getMixedValueDisplay();
    }

    public void setAutoUpdate(boolean aVal) {
        // The return value is discarded. The call only makes sure an inspector exists before the
        // static PropertyView setting is changed.
        Inspector.getInspector();
        Inspector.setAutoUpdate(aVal);
    }

    public boolean isAutoUpdate()
    {
        // This also creates the inspector before reading the static setting.
        Inspector.getInspector();
        return Inspector.isAutoUpdate();
    }
}
