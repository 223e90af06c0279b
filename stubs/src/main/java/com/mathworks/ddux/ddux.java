// Stand-in for the platform's ddux (com.mathworks.ddux), written from its callers.
package com.mathworks.ddux;

public class ddux {
    public static void logHelpPageView(java.lang.Object context, java.lang.String product, java.lang.String relativeUrl) {}
    public static void logDocSearch(java.lang.String searchText, java.util.Map<java.lang.String,java.lang.String> facets, int resultCount) {}
    public static void logHelpBrowserConfig(java.util.Map<java.lang.String,java.lang.String> config) {}
    /** The kinds of UI element that an event is logged for. */
    public enum ElementType { NONE, BUTTON, MENU_ITEM, TABLE }

    /** The kinds of UI event that are logged. */
    public enum EventType { CLICK, OPENED, CLOSED, UNDOCKED, RESTORE, SCROLL, SELECTION_CHANGED, DESELECTED,
        CELL_EDIT, COLUMN_DRAGGED, COLUMN_SORT, OPEN_VARIABLE, SET_DESCRIPTION, SET_UNITS,
        SELECTED, DOCKED, MINIMIZE, MAXIMIZE }
    public static void logSearchResultView(java.lang.String searchText, java.lang.String product, java.lang.String relativeUrl, int resultIndex) {}

    /** Usage data collection is off in this program: nothing is recorded. */
    public static void logUIEvent(String product, String scope, String id, ElementType element, EventType event,
                                  java.util.Map<String, String> values) {
    }

    /** Usage data collection is off in this program: the record is dropped. */
    public static void logDduxData(DduxRequest request, DduxData data, Object callback) {
    }

    public static void logUIEvent(String product, String scope, String id, ElementType element, EventType event) {
    }
    /** Usage data of a setting's state: this stand-in sends no usage data. */
    public static void logSettingState(String product, String settingName) {}
}
