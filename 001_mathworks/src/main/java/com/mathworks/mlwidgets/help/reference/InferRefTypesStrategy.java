/*
 * Direct lookup whose entity types come from one of two RefTypeGroup sets picked once at
 * construction: MUPAD when isMuPad is true, EXCLUDE_MUPAD otherwise.
 */
package com.mathworks.mlwidgets.help.reference;

import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.reference.RefEntityType;
import com.mathworks.mlwidgets.help.RefTypeGroup;

import java.util.Collection;

/**
 * Chooses the ref entity types depending on whether the lookup is for MuPAD.
 * 
 */
public class InferRefTypesStrategy extends DirectLookupStrategy {
    
    private final RefTypeGroup fRefTypeGroup;
    
    public InferRefTypesStrategy(String topic, DocSetItem docSetItem, boolean isMuPad){
        super(topic, docSetItem);
        
        fRefTypeGroup = (isMuPad? RefTypeGroup.MUPAD : RefTypeGroup.EXCLUDE_MUPAD);
    }
    
    @Override 
    protected Collection<RefEntityType> getRefEntityTypes(){
        // Returns the group's collection as given; ReferenceRequestInfo copies it.
        return fRefTypeGroup.getTypes();
    }
}
