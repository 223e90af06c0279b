// Stand-in for the platform's record-list table widget (com.mathworks.widgets.recordlist), written from its callers.
package com.mathworks.widgets.recordlist;

public interface IVirtualRecordContainer
{
    /** True for a record that stands for something not (yet) there. */
    default boolean isVirtual(int record)
    {
        return false;
    }
}
