// Stand-in for the platform's grouped-table widget (com.mathworks.widgets.grouptable), written from its callers.
package com.mathworks.widgets.grouptable;

/** Stores a table's configuration (grouping, sorting, columns) and restores it. */
public interface TableConfigurationSerializer<T> {
    void save(GroupingTableConfiguration<T> configuration);

    void load(GroupingTableConfiguration<T> configuration);
}
