// Stand-in for the platform's com.mathworks.webservices.client.core.http class ResponseHandler, written from its callers.
package com.mathworks.webservices.client.core.http;

public interface ResponseHandler {
    default com.mathworks.webservices.client.core.MathWorksServiceResponse handleResponse(java.io.InputStream content) { return null; }
}
