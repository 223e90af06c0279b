/*
 * Event carrying an owner and the value specification of one cell; its name, row, column and sheet
 * getters all read through that specification.
 */
package com.mathworks.mde.dataimport;

import java.util.EventObject;

public class VariablePreviewEvent extends EventObject {
   
    private ValueSpecification fSpec;
    private IVariableContentsOwner fOwner;
   
    VariablePreviewEvent(Object source, IVariableContentsOwner owner, ValueSpecification spec) {
       super(source);
       fSpec = spec;
       fOwner = owner;
    }
   
    public IVariableContentsOwner getOwner() {
        return fOwner;
    }
   
    /**
     * Each of these getters dereferences fSpec, so a null spec passed to the constructor fails
     * here rather than at construction.
     */
    public String getVariableName() {
        return fSpec.getVariableName();
    }
   
    public int getRow() {
        return fSpec.getRow();
    }
  
    public int getColumn() {
        return fSpec.getColumn();
    }
  
    public String getSheetName() {
        return fSpec.getSheetName();
    }
}
