/*
 * Publish options that start as a copy of a base set's property values and keep a reference to
 * that base, so each property can be checked for divergence from it. The base can be replaced
 * later with a change event, but the values are not copied again then.
 */
package com.mathworks.mlwidgets.configeditor.data;

import com.jidesoft.grid.Property;
import com.jidesoft.introspector.BeanProperty;

public class DerivedPublishOptions extends PublishOptions {

    private BasePublishOptions fDerivedFrom;
    
    public static final String BASE_PUBLISH_OPTIONS = "basePublishOptions";
    
    public DerivedPublishOptions(BasePublishOptions basePublishOptions) {
        if (basePublishOptions == null) {
            throw new IllegalArgumentException("The derivedFrom PublishOptions cannot be null.");
        }
        fDerivedFrom = basePublishOptions;
        init();
    }
    
    private void init() {
        // Copies by property name, so each base property needs a same-named property on this
        // object.
        for (Property baseProperty : fDerivedFrom.getBeanProperties()) {
            getBeanProperty(baseProperty.getName()).setValue(baseProperty.getValue());
        }
    }
    
    public boolean hasPropertyBeenModified(Property derivedProp) {
        boolean modified = false;
        BeanProperty baseProp = fDerivedFrom.getBeanProperty(derivedProp.getName());
        if (baseProp != null) {
            // A property counts as modified only when the base has it and the values differ; two
            // nulls match, so base "html" against derived "pdf" is modified, while null against
            // null is not.
            boolean nullNullMatch = baseProp.getValue() == null && derivedProp.getValue() == null;
            boolean valueMatch = baseProp.getValue() != null && baseProp.getValue().equals(derivedProp.getValue());
            modified = !nullNullMatch && !valueMatch;
        }
        return modified;
    }
    
    public boolean haveAnyPropertiesBeenModified() {
        boolean modified = false;
        // Stops at the first modified property.
        for (Property property : getBeanProperties()) {
            if (hasPropertyBeenModified(property)) {
                modified = true;
                break;
            }
        }
        return modified;
    }
    
    // Bean Properties
    public BasePublishOptions getBasePublishOptions() {
        return fDerivedFrom;
    }
    
    public void setBasePublishOptions(BasePublishOptions basePublishOptions) {
        BasePublishOptions oldBasePublishOptions = fDerivedFrom;
        fDerivedFrom = basePublishOptions;
        getSupport().firePropertyChange(BASE_PUBLISH_OPTIONS, oldBasePublishOptions, fDerivedFrom);
    }
}
