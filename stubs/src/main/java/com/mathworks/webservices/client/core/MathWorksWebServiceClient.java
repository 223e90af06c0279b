// Stand-in for the platform's com.mathworks.webservices.client.core class MathWorksWebServiceClient, written from its callers.
package com.mathworks.webservices.client.core;

public class MathWorksWebServiceClient {
    public MathWorksWebServiceClient() {}
    public MathWorksWebServiceClient(com.mathworks.webservices.client.core.http.MathWorksHttpClient a0, com.mathworks.webservices.client.core.http.ResponseHandler a1) {}
    public java.lang.Object executeRequest(com.mathworks.webservices.client.core.http.HttpRequest a0) { return null; }
    public void setEndpoint(java.lang.String a0) { endpoint = a0; }
    protected String endpoint;
}
