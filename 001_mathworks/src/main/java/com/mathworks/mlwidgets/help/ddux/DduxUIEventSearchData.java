/*
 * Carries the fields of a search UI event: the fixed scope Search, a BUTTON element type, a CLICK
 * event type, an element id chosen from an enum, and a copy of the given values. The fields are
 * read back through the same getters as DduxUIEventData.
 */
package com.mathworks.mlwidgets.help.ddux;

import com.mathworks.ddux.ddux;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DduxUIEventSearchData
{
    private static final String UI_SCOPE = "Search";
    
    /**
     * Element ids for search-source events; getText gives the string logged as the element id.
     */
    public static enum SearchSourceElementId
    {
        SOURCE_CHANGE_AVAILABLE("SourceChangeAvailable"),
        SOURCE_CHANGED("SourceChanged");
        
        private final String fText;

        private SearchSourceElementId(final String text)
        {
            fText = text;
        }
        
        String getText()
        {
            return fText;
        }
    }
    
    private static final ddux.ElementType ELEMENT_TYPE = ddux.ElementType.BUTTON;
    private static final ddux.EventType EVENT_TYPE = ddux.EventType.CLICK;
    
    private final SearchSourceElementId fSearchSourceElementId;
    private final Map<String, String> fValues;
    
    /**
     * Copies the given values, so later changes to the caller's map do not affect the event; null
     * or empty leaves the copy empty.
     */
    public DduxUIEventSearchData(final SearchSourceElementId searchSourceElementId, final Map<String, String> values)
    {
        fValues = new HashMap<String, String>();
        fSearchSourceElementId = searchSourceElementId;
        
        if(values != null && !values.isEmpty())
        {
            fValues.putAll(values);
        }
    }

    public String getUiScope()
    {
        return UI_SCOPE;
    }

    public String getElementId()
    {
        return fSearchSourceElementId.getText();
    }

    public ddux.ElementType getElementType()
    {
        return ELEMENT_TYPE;
    }

    public ddux.EventType getEventType()
    {
        return EVENT_TYPE;
    }

    public Map<String, String> getValues()
    {
        return Collections.unmodifiableMap(fValues);
    }
}
