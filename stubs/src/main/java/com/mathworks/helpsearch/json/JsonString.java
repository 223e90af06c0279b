// Stand-in for the platform's com.mathworks.helpsearch.json class JsonString, written from its callers.
package com.mathworks.helpsearch.json;

public class JsonString {
    public JsonString() {}
    public JsonString(java.lang.String value) {}
}
