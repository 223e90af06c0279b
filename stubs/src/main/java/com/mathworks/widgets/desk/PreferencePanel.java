// Stand-in for the platform's desktop docking framework (com.mathworks.widgets.desk), written from its callers.
package com.mathworks.widgets.desk;

import java.util.ArrayList;
import java.util.List;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;

/** Preference panels that a contributed tool set names. */
public class PreferencePanel {
    /** One contributed preference panel. */
    public static class Tool {
        private final String fId, fI18nPath, fCodeType;

        public Tool(String id, String i18nPath, String codeType) { fId = id; fI18nPath = i18nPath; fCodeType = codeType; }

        public String getiId() { return fId; }
        public String getiI18nPath() { return fI18nPath; }
        public String getiCodeType() { return fCodeType; }
    }

    /** The panels of {@code <preferencePanel id="" i18nPath="" codeType=""/>} elements. */
    public static List<Tool> getTools(SimpleElement toolSetElement) {
        List<Tool> tools = new ArrayList<Tool>();
        if (toolSetElement == null) return tools;
        SimpleNodeList list = toolSetElement.getChildrenByTagName("preferencePanel");
        for (int i = 0; i < list.getLength(); i++) {
            SimpleElement e = (SimpleElement) list.item(i);
            tools.add(new Tool(e.getAttribute("id"), e.getAttribute("i18nPath"), e.getAttribute("codeType")));
        }
        return tools;
    }
}
