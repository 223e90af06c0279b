// Stand-in for the platform's com.mathworks.webservices.client.core.http class MathWorksHttpClient, written from its callers.
package com.mathworks.webservices.client.core.http;

public class MathWorksHttpClient {
}
