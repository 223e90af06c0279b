/*
 * Direct lookup whose entity types are fixed at construction from a caller-supplied collection,
 * copied so later changes to that collection do not reach requests.
 */
package com.mathworks.mlwidgets.help.reference;

import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.reference.RefEntityType;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;

/**
 * Directly searches with explicitly supplied ref entity types.
 * 
 */
public class ExplicitRefTypesStrategy extends DirectLookupStrategy {
    
    private final Collection<RefEntityType> iTypes;
    
    public ExplicitRefTypesStrategy(String topic, DocSetItem docSetItem, Collection<RefEntityType> refTypes){
        super(topic, docSetItem);
        // EnumSet.copyOf throws IllegalArgumentException for an empty collection that is not an
        // EnumSet, and NullPointerException for null.
        iTypes = EnumSet.copyOf(refTypes);
    }
    
    @Override 
    protected Collection<RefEntityType> getRefEntityTypes(){
        return Collections.unmodifiableCollection(iTypes);
    }
}
