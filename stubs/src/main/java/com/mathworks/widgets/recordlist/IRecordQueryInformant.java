// Stand-in for the platform's record-list table widget (com.mathworks.widgets.recordlist), written from its callers.
package com.mathworks.widgets.recordlist;

public interface IRecordQueryInformant
{
    /** The records the view is about to ask for, around the given one. */
    int[] getForthcomingRequestRegion(int record);
}
