/*
 * Base for lookup strategies that pass the topic and doc set item through unchanged as one request
 * and leave only the reference entity types to subclasses. getReferenceRequestInfos is final, so a
 * subclass shapes the request only through getRefEntityTypes, which is called only when the topic
 * has non-whitespace text.
 */
package com.mathworks.mlwidgets.help.reference;

import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.reference.RefEntityType;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Just passes through the topic and doc set item with no other modification.
 * 
 */
public abstract class DirectLookupStrategy implements RefEntityLookupStrategy {
    
    private final String fTopic;
    private final DocSetItem fDocSetItem;
    
    public DirectLookupStrategy(String topic, DocSetItem docSetItem){
        fTopic = topic;
        fDocSetItem = docSetItem;
    }
    
    @Override
    public final List<ReferenceRequestInfo> getReferenceRequestInfos() {
        // A null, empty or all-whitespace topic such as "  " yields an empty list and never
        // consults getRefEntityTypes; a non-blank topic is stored and sent untrimmed.
        if (fTopic != null && !fTopic.trim().isEmpty()){
            final Collection<RefEntityType> types = getRefEntityTypes();
            final ReferenceRequestInfo info = new ReferenceRequestInfo(fTopic, types, fDocSetItem);
            return Arrays.asList(info);
        }
        
        return Collections.emptyList();
    }
    
    protected abstract Collection<RefEntityType> getRefEntityTypes();

    protected DocSetItem getDocSetItem() {
        return fDocSetItem;
    }
}
