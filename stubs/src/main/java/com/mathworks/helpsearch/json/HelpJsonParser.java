// Stand-in for the platform's com.mathworks.helpsearch.json class HelpJsonParser, written from its callers.
package com.mathworks.helpsearch.json;

public class HelpJsonParser {
    public HelpJsonParser() {}
    public HelpJsonParser(java.lang.String json) {}
    public com.mathworks.helpsearch.json.JsonEntity parse() { return null; }
}
