// Stand-in for the platform's com.mathworks.webservices.client.core class MathWorksWebServiceClient, written from its callers.
package com.mathworks.webservices.client.core;

public class MathWorksWebServiceClient {
    public MathWorksWebServiceClient() {}
    public MathWorksWebServiceClient(com.mathworks.webservices.client.core.http.MathWorksHttpClient httpClient, com.mathworks.webservices.client.core.http.ResponseHandler responseHandler) {}
    public java.lang.Object executeRequest(com.mathworks.webservices.client.core.http.HttpRequest request) { return null; }
    public void setEndpoint(java.lang.String url) { endpoint = url; }
    protected String endpoint;
}
