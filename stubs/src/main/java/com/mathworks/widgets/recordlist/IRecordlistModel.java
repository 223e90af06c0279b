// Stand-in for the platform's record-list table widget (com.mathworks.widgets.recordlist), written from its callers.
package com.mathworks.widgets.recordlist;

public interface IRecordlistModel
{
    int getRecordCount();

    int getFieldCount();

    String getFieldName(int field);

    Class getFieldClass(int field);

    Object getValueAt(int record, int field);

    int getPrimaryFieldIndex();

    Object getSemaphore();

    int getPresortFieldIndex();

    int getPresortFieldOrder();

    void addRecordlistListener(RecordlistListener listener);

    void removeRecordlistListener(RecordlistListener listener);

    /** True while a record's values are not yet known and must not be computed on. */
    default boolean blockCalculation(int record)
    {
        return false;
    }
}
