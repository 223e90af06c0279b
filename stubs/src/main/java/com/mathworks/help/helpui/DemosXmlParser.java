// Stand-in for the platform's com.mathworks.help.helpui class DemosXmlParser, written from its callers.
package com.mathworks.help.helpui;

public class DemosXmlParser {
    public DemosXmlParser() {}
    public DemosXmlParser(java.io.File demosXmlFile) {}
    public java.util.Map<com.mathworks.html.RelativeUrl,java.lang.String> parse() { return new java.util.HashMap<>(); }
}
