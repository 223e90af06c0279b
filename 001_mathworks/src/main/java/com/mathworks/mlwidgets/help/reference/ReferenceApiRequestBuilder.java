/*
 * Turns one ReferenceRequestInfo into a ReferenceEntityRequest, using IGNORE_PACKAGE precision
 * unless another is passed in. createRequest chooses between a request limited to the info's doc
 * set item and one across all doc sets, depending on its flags and on whether a doc set item
 * exists.
 */
package com.mathworks.mlwidgets.help.reference;

import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.reference.RefEntityType;
import com.mathworks.helpsearch.reference.ReferenceEntityRequest;
import com.mathworks.helpsearch.reference.ReferenceRequest;

import java.util.Collection;

/**
 * Constructs a request given a desired topic and reference type.
 * 
 */
public class ReferenceApiRequestBuilder implements RefRequestBuilder<ReferenceRequest> {
    private static final ReferenceEntityRequest.Precision DEFAULT_PRECISION = ReferenceEntityRequest.Precision.IGNORE_PACKAGE;
    
    private final ReferenceRequestInfo fRefRequestInfo;
    private final ReferenceEntityRequest.Precision fPrecision;
   
    public ReferenceApiRequestBuilder(ReferenceRequestInfo refRequestInfo){
        this(refRequestInfo, DEFAULT_PRECISION);
    }
    
    public ReferenceApiRequestBuilder(ReferenceRequestInfo refRequestInfo, ReferenceEntityRequest.Precision precision){
        fRefRequestInfo = refRequestInfo;
        fPrecision = precision;
    }

    @Override
    public ReferenceRequest createRequest(boolean isSkipDocSetFilter, boolean isMatchCase) {
        final DocSetItem docSetItem = fRefRequestInfo.getDocSetItem();
        final String topic = fRefRequestInfo.getTopic();
        final Collection<RefEntityType> refEntityTypes = fRefRequestInfo.getRefEntityTypes();
        
        final ReferenceRequest refRequest;
        // Any of the three conditions drops the doc set filter: isMatchCase true with a doc set
        // item present still searches all doc sets. Match case is set only in this branch; the
        // filtered request leaves it at the request's default.
        if (isSkipDocSetFilter || docSetItem == null || isMatchCase){
            final ReferenceEntityRequest entityRequest = new ReferenceEntityRequest(topic, fPrecision, refEntityTypes);
            entityRequest.setMatchCase(isMatchCase);
            refRequest = entityRequest;
        }else{
            refRequest = new ReferenceEntityRequest(topic, fPrecision, docSetItem, refEntityTypes);
        }
        return refRequest;
    }
}
