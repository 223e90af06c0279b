// Stand-in for the platform's com.mathworks.webservices.client.core.http class HttpRequest, written from its callers.
package com.mathworks.webservices.client.core.http;

public class HttpRequest {
    public void withParameter(java.lang.String a0, java.lang.String a1) {}
    public void setClientString(java.lang.String a0) {}
    public HttpRequest() {}
    public HttpRequest(com.mathworks.webservices.client.core.http.HttpMethodName a0, java.lang.String a1, java.lang.String a2) {}
}
