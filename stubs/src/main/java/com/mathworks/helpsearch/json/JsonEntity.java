// Stand-in for the platform's com.mathworks.helpsearch.json class JsonEntity, written from its callers.
package com.mathworks.helpsearch.json;

public class JsonEntity {
    public java.lang.String getJsonString() { return null; }

    /** The entity as plain objects (maps, lists, strings, numbers), parsed from its JSON text. */
    public java.lang.Object toObject() {
        String json = getJsonString();
        return json == null ? null : new com.google.gson.Gson().fromJson(json, java.lang.Object.class);
    }
}
