// Stand-in for the platform's com.mathworks.helpsearch.json.util class JsonObjectReader, written from its callers.
package com.mathworks.helpsearch.json.util;

public class JsonObjectReader {
    public com.mathworks.helpsearch.json.JsonArray getArrayProperty(java.lang.String name) { return null; }
    public JsonObjectReader() {}
    public JsonObjectReader(com.mathworks.helpsearch.json.JsonObject jsonObject) {}
    public java.lang.String getStringProperty(java.lang.String name) { return null; }
    public com.mathworks.helpsearch.json.util.JsonObjectReader getObjectReaderProperty(java.lang.String name) { return null; }
}
