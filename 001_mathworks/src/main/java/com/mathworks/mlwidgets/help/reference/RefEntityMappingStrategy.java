/*
 * Wraps another lookup strategy and expands each of its requests through ReferenceEntityMap: every
 * mapping result for a request's topic becomes an extra request with that entity's single type and
 * the result's own doc set item. The wrapped requests are always kept, placed after the mapped
 * ones when preferMappedEntities is true and before them otherwise, and the combined list is
 * returned read-only.
 */
package com.mathworks.mlwidgets.help.reference;

import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.reference.RefEntityType;
import com.mathworks.helpsearch.reference.ReferenceEntity;
import com.mathworks.helpsearch.reference.map.ReferenceEntityMappingResult;
import com.mathworks.mlwidgets.help.ReferenceEntityMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A wrapper strategy that takes a real strategy and maps the 
 * resulting topic to different topics (e.g. class.method) 
 * 
 */
public class RefEntityMappingStrategy implements RefEntityLookupStrategy {
    
    private final RefEntityLookupStrategy iRealStrategy;
    private final boolean iPreferMappedEntities;
    
    public RefEntityMappingStrategy(RefEntityLookupStrategy realStrategy, boolean preferMappedEntities){
        iRealStrategy = realStrategy;
        iPreferMappedEntities = preferMappedEntities;
    }
    
    @Override
    public List<ReferenceRequestInfo> getReferenceRequestInfos(){
        final List<ReferenceRequestInfo> refReqList = new ArrayList<ReferenceRequestInfo>();
        
        final List<ReferenceRequestInfo> realReqList = iRealStrategy.getReferenceRequestInfos();

        final ReferenceEntityMap refEntMap = ReferenceEntityMap.getInstance();
        for (final ReferenceRequestInfo realReq : realReqList){
            // Each topic is mapped separately, so mapped requests follow the order of the wrapped
            // requests that produced them; a topic with no mappings adds nothing.
            final List<ReferenceEntityMappingResult> mapResults = refEntMap.mapEntity(realReq.getTopic());
            
            //add in the mapping results
            if (!mapResults.isEmpty()) {
                for (final ReferenceEntityMappingResult mapResult : mapResults){
                    final ReferenceEntity refEntity = mapResult.getReferenceEntity();
                    final String topic = refEntity.getName();
                    final List<RefEntityType> refTypes = Arrays.asList(refEntity.getType());
                    final DocSetItem docSetItem = mapResult.getDocSetItem();
                    refReqList.add(new ReferenceRequestInfo(topic, refTypes, docSetItem));
                } 
            }
        }
        
        //mapped requests come first when preferred, otherwise the real requests come first
        if (iPreferMappedEntities){
            refReqList.addAll(realReqList);
        }else{
            // Inserting at index 0 keeps the wrapped list's own order; for wrapped [A] with
            // mappings [M1, M2] this gives [A, M1, M2], while the other branch gives [M1, M2, A].
            refReqList.addAll(0, realReqList);
        }

        return Collections.unmodifiableList(refReqList);
    }
}
