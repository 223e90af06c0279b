package com.mathworks.mlwidgets.help.reference;

import java.util.List;

/**
 * A strategy for determining which reference entity request(s) to send to the reference
 * service.
 * 
 */
public interface RefEntityLookupStrategy {
    /**
     * Order matters: callers get the requests in the order they should be tried.
     */
    public List<ReferenceRequestInfo> getReferenceRequestInfos();
}
