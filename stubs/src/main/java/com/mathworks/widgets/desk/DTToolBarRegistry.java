// Stand-in for the platform's desktop docking framework (com.mathworks.widgets.desk), written from its callers.
package com.mathworks.widgets.desk;

import java.util.LinkedHashMap;
import java.util.Map;

/** The tool bars that the desktop's frames know, by name. */
public class DTToolBarRegistry {
    private final Map<String, DTToolBarInfo> fInfos = new LinkedHashMap<String, DTToolBarInfo>();

    public void register(String name, DTToolBarInfo info) { fInfos.put(name, info); }
    public DTToolBarInfo get(String name) { return fInfos.get(name); }
    public java.util.Set<String> getNames() { return fInfos.keySet(); }
}
