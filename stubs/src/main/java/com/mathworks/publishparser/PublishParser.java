// Stand-in for the platform's publishparser classes (com.mathworks.publishparser), written from their callers.
package com.mathworks.publishparser;

public class PublishParser {
    public static com.mathworks.services.opc.OpcPackage convertMToRichScript(java.io.File a0, java.lang.String a1) { return null; }
    public static com.mathworks.services.opc.OpcPackage convertMToRichScript(java.io.File a0) { return null; }
    public static java.lang.String convertMToRichScript(java.lang.String folder, java.lang.String contents) { return null; }
}
