// Stand-in for the platform's com.mathworks.helpsearch.json class JsonArray, written from its callers.
package com.mathworks.helpsearch.json;

public class JsonArray {
    public void addEntity(com.mathworks.helpsearch.json.JsonEntity a0) {}
    public java.lang.String getJsonString() { return null; }
    public void addEntity(com.mathworks.helpsearch.json.JsonObject a0) {}
    public void addEntity(com.mathworks.helpsearch.reference.ReferenceDataJsonEntity a0) {}
    public int size() { return 0; }
    public void addString(java.lang.String a0) {}
}
