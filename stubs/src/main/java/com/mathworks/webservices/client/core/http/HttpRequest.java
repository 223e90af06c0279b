// Stand-in for the platform's com.mathworks.webservices.client.core.http class HttpRequest, written from its callers.
package com.mathworks.webservices.client.core.http;

public class HttpRequest {
    public void withParameter(java.lang.String name, java.lang.String value) {}
    public void setClientString(java.lang.String clientString) {}
    public HttpRequest() {}
    public HttpRequest(com.mathworks.webservices.client.core.http.HttpMethodName method, java.lang.String endpoint, java.lang.String resourcePath) {}
}
