/*
 * Reads a whole response stream as text and wraps it in a HelpReferenceServiceResponse, leaving
 * any JSON parsing to the caller.
 */
package com.mathworks.mlwidgets.help.webserviceclient;

import com.mathworks.webservices.client.core.MathWorksServiceResponse;
import com.mathworks.webservices.client.core.http.ResponseHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class JsonReferenceResponseHandler implements ResponseHandler
{
    @Override
    public MathWorksServiceResponse handleResponse(InputStream inputStream)
    {
        String responseBody = null;
        try {
            // With no charset given, the bytes are decoded with the platform default.
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder responseBodyBuilder = new StringBuilder();
            String currentLine;
            while ((currentLine = br.readLine()) != null) {
                // readLine strips line endings, so each line gets one "\n" back; a "\r\n" source
                // becomes "\n", and a non-empty body always ends with "\n".
                responseBodyBuilder.append(currentLine).append("\n");
            }
            br.close();
            responseBody = responseBodyBuilder.toString();
        }
        catch (IOException e) {
            // On a read failure the stack trace is printed and the body stays null, so the caller
            // gets a response whose getReferenceData is null.
            e.printStackTrace();
        }
        return new HelpReferenceServiceResponse(responseBody);
    }
}
