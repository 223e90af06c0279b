// Stand-in for the platform's com.mathworks.webservices.client.core class MathWorksServiceResponse, written from its callers.
package com.mathworks.webservices.client.core;

public class MathWorksServiceResponse {
}
