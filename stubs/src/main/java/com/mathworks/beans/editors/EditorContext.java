// Stand-in for the platform's bean editors (com.mathworks.beans.editors), written from their callers: named values that an editor is given before it opens.
package com.mathworks.beans.editors;

public class EditorContext {
    private final java.util.Map<String, Object> fValues = new java.util.HashMap<String, Object>();

    public void setValue(String key, Object value) { fValues.put(key, value); }
    public Object getValue(String key) { return fValues.get(key); }
    public boolean hasValue(String key) { return fValues.containsKey(key); }
}
