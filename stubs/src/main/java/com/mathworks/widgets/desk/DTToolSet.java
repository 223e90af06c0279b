// Stand-in for the platform's desktop framework (com.mathworks.widgets.desk): the actions and components of a tool bar, by name.
package com.mathworks.widgets.desk;

public class DTToolSet {
    private final java.util.Map<String, Object> fItems = new java.util.LinkedHashMap<String, Object>();
    public Object add(String name, Object action) { return fItems.put(name, action); }
    public void add(String name, String label, Object component, Object icon) { fItems.put(name, component); }
    public void add(String name, String label, Object component, Object icon, Object extra) { fItems.put(name, component); }
    public Object get(String name) { return fItems.get(name); }
    public java.util.Set<String> getNames() { return fItems.keySet(); }
}
