// Stand-in for the platform's com.mathworks.helpsearch.json class JsonPrimitive, written from its callers.
package com.mathworks.helpsearch.json;

public class JsonPrimitive {
    public JsonPrimitive() {}
    public JsonPrimitive(boolean value) {}
}
