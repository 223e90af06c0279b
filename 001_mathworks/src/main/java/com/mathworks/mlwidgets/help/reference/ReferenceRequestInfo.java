/*
 * Holds the topic, entity types and doc set item for one reference lookup; the strategies produce
 * these and ReferenceApiRequestBuilder reads them.
 */
package com.mathworks.mlwidgets.help.reference;

import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.reference.RefEntityType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Encapsulates some of the information needed to make a reference entity request or similar.
 * 
 */
public class ReferenceRequestInfo {
    private final String fTopic;
    private final Collection<RefEntityType> fTypes;
    private final DocSetItem fDocSetItem;
    
    public ReferenceRequestInfo(String topic, Collection<RefEntityType> types, DocSetItem docSetItem){
        fTopic = topic;
        // Copying into a new list detaches this object from the caller's collection; a null types
        // collection throws NullPointerException here.
        fTypes = new ArrayList<>(types);
        fDocSetItem = docSetItem;
    }

    public String getTopic() {
        return fTopic;
    }

    public Collection<RefEntityType> getRefEntityTypes() {
        return Collections.unmodifiableCollection(fTypes);
    }

    public DocSetItem getDocSetItem() {
        return fDocSetItem;
    }
}
