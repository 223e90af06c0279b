// Stand-in for the platform's grouped-table widget (com.mathworks.widgets.grouptable), written from its callers.
package com.mathworks.widgets.grouptable;

import com.mathworks.util.Converter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GroupingTableUtils {
    private GroupingTableUtils() {
    }

    /** One group per distinct converted value, in the order the values first occur. */
    public static <T> List<Group<T>> generateDirectGrouping(List<T> items, Converter<T, String> converter) {
        Map<String, Group<T>> groups = new LinkedHashMap<String, Group<T>>();
        for (T item : items) {
            String value = converter.convert(item);
            if (value == null) {
                value = "";
            }
            Group<T> group = groups.get(value);
            if (group == null) {
                group = new Group<T>(value, value);
                groups.put(value, group);
            }
            group.addItem(item);
        }
        return new ArrayList<Group<T>>(groups.values());
    }

    /** The groups that have items. */
    public static <T> List<Group<T>> getNonEmptyGroups(List<Group<T>> groups) {
        List<Group<T>> result = new ArrayList<Group<T>>();
        for (Group<T> group : groups) {
            if (!group.getItems().isEmpty()) {
                result.add(group);
            }
        }
        return result;
    }
}
