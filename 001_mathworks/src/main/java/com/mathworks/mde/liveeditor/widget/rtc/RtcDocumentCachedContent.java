/*
 * Keeps two independently cached forms of a document's content, a string and a map, where null
 * means not cached; callers check the has methods before the getters, and clear drops both.
 */
package com.mathworks.mde.liveeditor.widget.rtc;

import java.util.Map;

// Caches content that can be retrieved later, to avoid having to recompute it.
public class RtcDocumentCachedContent  {
    
    private Map<String, Object> mlxContent = null;
    private String mContent = null;

    public boolean hasCachedMContent() {
        return mContent != null;
    }

    public boolean hasCachedMlxContent() {
        return mlxContent != null;
    }

    /**
     * Passing null empties this entry, so hasCachedMContent then returns false.
     */
    public void cacheMContent(String content) {
        mContent = content;
    }

    public void cacheMlxContent(Map<String, Object> content) {
        mlxContent = content;
    }

    public String getMContent() {
        return mContent;
    }

    public Map<String, Object> getMlxContent() {
        return mlxContent;
    }
    public void clear() {
        mlxContent = null;
        mContent = null;
    }

}
