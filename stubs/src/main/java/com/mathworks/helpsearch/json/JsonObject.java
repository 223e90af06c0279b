// Stand-in for the platform's com.mathworks.helpsearch.json class JsonObject, written from its callers.
package com.mathworks.helpsearch.json;

public class JsonObject extends com.mathworks.helpsearch.json.JsonEntity {
    public void addStringProperty(java.lang.String a0, java.lang.String a1) {}
    public void addJsonProperty(java.lang.String a0, com.mathworks.helpsearch.json.JsonArray a1) {}
    public void addJsonProperty(java.lang.String a0, com.mathworks.helpsearch.json.JsonObject a1) {}
    public void addJsonProperty(java.lang.String a0, com.mathworks.helpsearch.json.JsonPrimitive a1) {}
    public void addJsonProperty(java.lang.String a0, com.mathworks.helpsearch.json.JsonString a1) {}
}
