/*
 * Holds the raw response body from the reference service as read, and returns it from
 * getReferenceData without parsing.
 */
package com.mathworks.mlwidgets.help.webserviceclient;

import com.mathworks.webservices.client.core.MathWorksServiceResponse;

public class HelpReferenceServiceResponse extends MathWorksServiceResponse
{
    private String fResponseBody;

    public HelpReferenceServiceResponse(String responseBodyArg)
    {
        fResponseBody = responseBodyArg;
    }

    public String getReferenceData()
    {
        return fResponseBody;
    }
}
