// Stand-in for the platform's message classes (com.mathworks.services.message), written from their callers.
package com.mathworks.services.message;

public class MWMessage {
    private final java.util.Map<String, Object> fFields = new java.util.HashMap<String, Object>();
    public Object get(java.lang.String key) { return fFields.get(key); }
    public void put(java.lang.String key, Object value) { fFields.put(key, value); }
}
