// Stand-in for the platform's com.mathworks.helpsearch.json class JsonObject, written from its callers.
package com.mathworks.helpsearch.json;

/** A JSON object: its properties' names and JSON texts, in the order added. */
public class JsonObject extends com.mathworks.helpsearch.json.JsonEntity {
    private final java.util.Map<String, String> fProperties = new java.util.LinkedHashMap<String, String>();
    public void addStringProperty(java.lang.String a0, java.lang.String a1) { fProperties.put(a0, new com.google.gson.Gson().toJson(a1)); }
    public void addJsonProperty(java.lang.String a0, com.mathworks.helpsearch.json.JsonArray a1) { fProperties.put(a0, a1 == null ? "null" : a1.getJsonString()); }
    public void addJsonProperty(java.lang.String a0, com.mathworks.helpsearch.json.JsonObject a1) { fProperties.put(a0, a1 == null ? "null" : a1.getJsonString()); }
    public void addJsonProperty(java.lang.String a0, com.mathworks.helpsearch.json.JsonPrimitive a1) {}
    public void addJsonProperty(java.lang.String a0, com.mathworks.helpsearch.json.JsonString a1) {}
    @Override public java.lang.String getJsonString() {
        StringBuilder json = new StringBuilder("{");
        for (java.util.Map.Entry<String, String> p : fProperties.entrySet())
            json.append(json.length() > 1 ? "," : "").append(new com.google.gson.Gson().toJson(p.getKey())).append(':').append(p.getValue());
        return json.append('}').toString();
    }
}
