// Stand-in for the platform's com.mathworks.webservices.client.core.http class HttpMethodName, written from its callers.
package com.mathworks.webservices.client.core.http;

public class HttpMethodName {
    public static final HttpMethodName GET = new HttpMethodName();
}
