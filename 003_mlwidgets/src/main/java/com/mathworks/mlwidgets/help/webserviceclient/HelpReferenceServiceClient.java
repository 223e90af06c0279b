package com.mathworks.mlwidgets.help.webserviceclient;

import com.mathworks.webservices.client.core.MathWorksWebServiceClient;
import com.mathworks.webservices.client.core.http.HttpMethodName;
import com.mathworks.webservices.client.core.http.HttpRequest;
import com.mathworks.webservices.client.core.http.MathWorksHttpClient;
import com.mathworks.webservices.client.core.http.ResponseHandler;

import java.util.Map;

/**
 * Client to query Web Service for Function Reference Documentation
 */
public class HelpReferenceServiceClient extends MathWorksWebServiceClient
{
    public HelpReferenceServiceClient(MathWorksHttpClient httpClient, ResponseHandler responseHandler)
    {
        super(httpClient, responseHandler);
    }

    /**
     * Perform a GET request to the Function Reference Documentation endpoint
     *
     * @param info provides the resource route and request parameters for this Get request
     * @return the json represented by a HelpReferenceServiceResponse object
     */
    public HelpReferenceServiceResponse getReferences(final HelpReferenceServiceRequestInfo info)
    {
        final HttpRequest request =
            new HttpRequest(HttpMethodName.GET, endpoint, info.getRequestResourcesRoute());

        // Parameters are added in the map's iteration order; the request info keeps them in
        // insertion order.
        for (Map.Entry<String,String> param : info.getParams().entrySet()) {
            request.withParameter(param.getKey(), param.getValue());
        }

        // Tags the request with this client's identifier.
        request.setClientString("HELP_REFERENCE");

        // The cast holds only while the client's response handler builds
        // HelpReferenceServiceResponse objects, as JsonReferenceResponseHandler does.
        return (HelpReferenceServiceResponse) executeRequest(request);
    }
}
